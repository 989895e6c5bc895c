/*
 * Shows a splash image at launch, seeds the default server url and reads the stored preferences,
 * then uses a worker thread to initialise CCITUtil and pick the next screen. A Handler made on the
 * UI thread carries that choice back: message 0 opens ActivityLogin, and message 1 signs in
 * automatically, going through doAuth first when certificate login is on. login reads the last
 * cached user info and checks it, then calls the server asynchronously. On success it records the
 * session, loads the cache, opens the SMS, grid or list menu and may start the message service.
 * The failure paths shown lead back to ActivityLogin with startFlag set.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apn.util.ApnUtility;
import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.Map;

/**
 * 入口函数
 */
public class ActivityMClient extends ActivityBase {
	/**
	 * Each setting flag holds "1" when switched on and is compared against that literal; all of
	 * them are read once in onCreate before the worker thread starts.
	 */
	private String isSaveUserInfo;// 缓存用户信息
	private String isSavepsd;//缓存密码
	private String isGridMenu;//是否以九宫格显示主菜单
	private String isHD;//是否高清显示
	private String isVibrated;//是否震动
	private String isAutoLogin;
	private String isDigitalCert;
    private String msgInterval;
    private String url;
    /**
     * These static credentials are shared by every instance of this activity; login fills them
     * from the cached user info, and the server callbacks read them later.
     */
    private static String partyId;
    private static String userId;
    private static String password;
    
	private ApnUtility apnutility= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup lands in the catch below, which sends the user to the login
		// screen instead of leaving the splash showing.
		try{
		    //设置默认连接地址
		    String defUrl=MClientFunction.getStrResById(ActivityMClient.this,R.string.url);
		    MClientFunction.getStrResById(ActivityMClient.this,R.string.partyId);
		    // Only the last argument of setInitInfo is given, the default url from resources; this
		    // runs before super.onCreate, so the setting is written before the base activity
		    // starts.
		    MServerSettingInfoDAO.getInstance().setDefUserId(this.getFilesDir(),null);
		    MServerSettingInfoDAO.getInstance().setInitInfo(this.getFilesDir(),null,null,null,null,null,null,null,null,null,null,defUrl);
		    
		    super.onCreate(savedInstanceState);
			// The display size and the files directory are stored in MClientFunction's static
			// state, where other code can read them.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			MClientFunction.setWidthPixels(dm.widthPixels);
			MClientFunction.setHeightPixels(dm.heightPixels);
			MClientFunction.setFileDir(getFilesDir());
			// The splash screen is a full-screen LinearLayout whose only child is an ImageView
			// showing the start drawable.
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.mclient_start);
			linearLayout.addView(imageView, layoutParams);
			setContentView(linearLayout);
			// 读取设置信息
			isSaveUserInfo = MServerSettingInfoDAO.getInstance().getSaveUserInfo();
			isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();
			isGridMenu = MServerSettingInfoDAO.getInstance().getGridMenu();
			isHD = MServerSettingInfoDAO.getInstance().getHD();
			isVibrated =MServerSettingInfoDAO.getInstance().getVibrated();
			isAutoLogin = MServerSettingInfoDAO.getInstance().getAutoLogin();
			isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
			msgInterval=MServerSettingInfoDAO.getInstance().getMsgInterval();
			SkinUtil.ChangeSkin(this);
			// Clears the key and current party id held by MClientFunction, so nothing from an
			// earlier session is carried into this start.
			MClientFunction.setPbSymmKey(null);
			MClientFunction.setCurrentPartyId(null);
			// Built on the UI thread, so handleMessage runs there; the worker thread only sends
			// message codes, and all screen changes and dialogs happen in this handler.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						Intent intent1 = new Intent(ActivityMClient.this, ActivityLogin.class);
						intent1.putExtra("startFlag", true);
						ActivityMClient.this.startActivity(intent1);
						ActivityMClient.this.finish();
						break;
					case 1:
						//直接登录
						if (ActivityMClient.this.isVibrated.equals("1")) {
							MClientFunction.setVibrateTime(40);
						} else {
							MClientFunction.setVibrateTime(0);
						}
						//判断是否数字证书登录
						if(isDigitalCert.equals("1")){
							doAuth();
						}else{
							login();
						}						           
						break;
					default:
					}

					super.handleMessage(msg);
				}

			};
			// If CCITUtil fails to initialise, or certificate login is on and the PIN login fails,
			// "0" is written as the ninth setInitInfo argument; getDigitalCert is then read again
			// so the handler acts on the stored value.
			new Thread() {
				@Override
				public void run() {
					try {
						// CCIT初始化
						if (CCITUtil.Initialize(getPackageName())) {
							if(isDigitalCert.equals("1")){
								if (!CCITUtil.Login(MServerSettingInfoDAO.getInstance().getUserPIN(ActivityMClient.this))) {
									MServerSettingInfoDAO.getInstance().setInitInfo(ActivityMClient.this.getFilesDir(),null,null,null,null,null,null,null,"0",null,null,null);
								}	
							}
						} else {
							MServerSettingInfoDAO.getInstance().setInitInfo(ActivityMClient.this.getFilesDir(),null,null,null,null,null,null,null,"0",null,null,null);
						}

						// Clears the stored cookies before any request is made in this run.
						MServerJsonDAO.setCookieStore(null);				
						isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();	
						// Auto-login sends message 1 at once; otherwise the thread sleeps 2000 ms
						// so the splash stays visible for about two seconds before the login
						// screen opens.
						if (isAutoLogin.equals("1")) {
							handler.sendEmptyMessage(1);
						} else {
							Thread.sleep(2000);
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// Any failure on the worker thread, including an interrupted sleep, falls
						// back to message 0.
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}

			}.start();			
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback for any failure during onCreate: opens the login screen with startFlag set
			// and closes this activity.
			Intent intent1 = new Intent(ActivityMClient.this, ActivityLogin.class);
			intent1.putExtra("startFlag", true);
			ActivityMClient.this.startActivity(intent1);
			ActivityMClient.this.finish();
		}
	}
	/**
	 * 设置APN
	 */
	private void editMobileApn() {
		Uri carrierUri = Uri.parse("content://telephony/carriers");
		ContentResolver cResolver = getContentResolver();

		// Queries the telephony carriers provider for rows whose apn matches the LIKE pattern;
		// only the first matching row is used.
		Cursor cr = cResolver.query(carrierUri, new String[] { "_id", "name", "apn" }, "apn like '%3gnet%'", null, null);

		if (cr != null && cr.moveToNext()) {
			// The _id column is read with getShort and then widened to int before it is passed to
			// setDefaultApn.
			int id = cr.getShort(cr.getColumnIndex("_id"));
			String name = cr.getString(cr.getColumnIndex("name"));
			String apn = cr.getString(cr.getColumnIndex("apn"));
			Log.v("APN", String.valueOf(id) + "" + name + "" + apn);
			Log.v("apn", "ok" + id);
			apnutility.setDefaultApn(id);
			Log.v("apn", "ok2=" + id);
		} else {
			Log.v("apn", "error11");
			// When no row matches, or the cursor is null, a new entry is added through
			// AddYidongApn and the value it returns becomes the default.
			apnutility.setDefaultApn(apnutility.AddYidongApn());
		}
	}

	/**
	 * 自动登录
	 */
	private void login() {
        // 获取缓存的用户信息
        Map lastUserInfo = MServerSettingInfoDAO.getInstance().getLastUserInfo(this.getFilesDir());
        //获取标识
        if (lastUserInfo.containsKey("url")) url = lastUserInfo.get("url").toString();
        // Each value is overwritten only when the key is present; a missing key leaves whatever
        // the static field already held, which may be null.
        if (lastUserInfo.containsKey("partyId")) partyId = lastUserInfo.get("partyId").toString();
        if (lastUserInfo.containsKey("userId")) userId = lastUserInfo.get("userId").toString();
        if (lastUserInfo.containsKey("password")) password = lastUserInfo.get("password").toString();
        try {
            MClientFunction.notifyClicked(ActivityMClient.this);
                    //用户信息判断
            if (partyId == null || partyId.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "会员名不能为空!", Toast.LENGTH_SHORT);
                toast.show();
                // 返回登录界面
                Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
                intent.putExtra("startFlag", true);
                ActivityMClient.this.startActivity(intent);
                ActivityMClient.this.finish();
            } else if (userId == null ||userId.equals("")) {
                Toast.makeText(getApplicationContext(), "用户名不能为空!", Toast.LENGTH_SHORT).show();
                // 返回登录界面
                Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
                intent.putExtra("startFlag", true);
                ActivityMClient.this.startActivity(intent);
                ActivityMClient.this.finish();
            } else {
                // Saves the url from the cached user info as the current server setting before the
                // login request is made.
                MServerSettingInfoDAO.getInstance().setInitInfo(this.getFilesDir(),null,null,null,null,null,null,null,null,null,null,url);
                // 获取手机IMEI号，IMSI号
                TelephonyManager telMgr = (TelephonyManager) ActivityMClient.this.getSystemService(Context.TELEPHONY_SERVICE);
                // imsi actually holds the SIM serial number; both device values are replaced with
                // "" when null, and tag is always "".
                String imei = telMgr.getDeviceId();
                String imsi = telMgr.getSimSerialNumber();
              //执行登录
                String tag = "";
                if (imei == null) {
                    imei = "";
                }
                if (imsi == null) {
                    imsi = "";
                }
                MServerDAO.getInstance().loginAsync(partyId, userId, password, imei, imsi, tag, new DAOAsyncListener() {
                            @Override
   public void onSuccess(DAOReturnObject returnObject) {
                               // The success payload is treated as a map of string keys; its
                               // "nck", "ldt", "app" and "sct" entries decide the next steps.
                               Map<String, Object> res = (Map<String, Object>) returnObject.getReturnObject();
                            //判断鉴权码是否为空
                            if (res.get("nck")!=null && "1".equals(res.get("nck"))) {
                               Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
                               intent.putExtra("getAuthCode", true);
                               intent.putExtra("startFlag", true);
                               intent.putExtra("partyId", partyId);
                               ActivityMClient.this.startActivity(intent);
                               ActivityMClient.this.finish();
                            //正常流程处理                            
                            } else {
                               setLoginStatus(partyId,userId,res);
                               //cache初始化
                               MServerCacheDAO.getInstance().loadCacheFromStore(ActivityMClient.this.getFilesDir(), (String) res.get("ldt"),url,partyId,userId);
                               Intent intent;
                               // nck "2" opens the SMS receiver screen; otherwise isGridMenu "1"
                               // picks the grid menu, and any other value picks the list menu.
                               if("2".equals(res.get("nck"))){
                                   //服务器以短信发送动态密码：打开短信接收界面，验证通过后由它打开主菜单
                                   intent = new Intent(ActivityMClient.this,ActivitySMSReceiver.class);
                               }else if(isGridMenu.equals("1")){
                                   //应用九宫格方式显示
                                   intent = new Intent(ActivityMClient.this,ActivityGridMenu.class);  
                               }else{
                                   //应用列表方式显示
                                   intent = new Intent(ActivityMClient.this,ActivityMenu.class);  
                               }
                               ArrayList<Map<String, Object>> apps = (ArrayList<Map<String, Object>>) res.get("app");
                               ArrayList<Map<String, Object>> sct= (ArrayList<Map<String, Object>>) res.get("sct");
                               // The app list is passed as menuList unless the return object is
                               // null or equals "", in which case menuList is "".
                               if(returnObject.getReturnObject()!=null&&!returnObject.getReturnObject().equals("")){
                                   intent.putExtra("menuList",apps);
                               }else{
                                   intent.putExtra("menuList","");
                               }
                               // A non-empty sct list turns on the shortcut bar, and more than
                               // four entries set the more-items flag: 5 entries give true, 4 give
                               // false.
                               if(sct!=null&&sct.size()>0){
                                   shortcutField=sct;
                                   hasShortcutBar=true;
                                   if(sct.size()>4){
                                       hasMoreShortcutItem=true;
                                   }else{
                                       hasMoreShortcutItem=false;
                                   }
                               }else{
                                   shortcutField=null;
                                   hasShortcutBar=false;
                                   hasMoreShortcutItem=false;
                               }
                               intent.putExtra("isHD",isHD);
                               
                               intent.putExtra("isApp", true);
                               intent.putExtra("title", "主菜单");
                               intent.putExtra("startFlag", true);
                               ActivityMClient.this.startActivity(intent);
                               // Credentials are stored only when isSaveUserInfo is "1", passing
                               // isSavepsd and "0" along with url, partyId, userId and password.
                               if (isSaveUserInfo.equals("1")) {
                                   MServerSettingInfoDAO.getInstance().addUserInfo(ActivityMClient.this.getFilesDir(), url, partyId,userId,password,isSavepsd,"0");
                               }                       
                               // finish only marks the activity to close; the login report and
                               // service start below still run in this callback.
                               ActivityMClient.this.finish();
                               // 获取手机IMEI号，IMSI号
                               TelephonyManager telMgr = (TelephonyManager) ActivityMClient.this.getSystemService(Context.TELEPHONY_SERVICE);
                               String imei = telMgr.getDeviceId();
                               String imsi = telMgr.getSimSerialNumber();
                               String version=ActivityMClient.this.getResources().getString(R.string.version);
                               // Keeps the text after the last "Build": for "1.0 Build123",
                               // lastIndexOf gives 4, plus 5 is 9, so version becomes "123".
                               version=version.substring(version.lastIndexOf("Build")+5, version.length());
                               MServerDAO.getInstance().sendLoginInfoAsync(partyId,userId,url,imei,imsi,version);   
                               // A msgInterval other than "0" is parsed as an int and passed to
                               // ServicePopMessage as its "interval" extra.
                               if (!"0".equals(msgInterval)) {
                                   Intent pintent = new Intent(ActivityMClient.this, ServicePopMessage.class);
                                   pintent.putExtra("interval",Integer.parseInt(msgInterval));
                                   ActivityMClient.this.startService(pintent);
                               }                               
                            }                            
                        }

                        @Override
                        public void onError(DAOReturnObject returnObject) {
                            // Shows the server message in a dialog; only its button sends the user
                            // to the login screen.
                            new AlertDialog.Builder(ActivityMClient.this).setTitle("错误信息")
                                    .setMessage(returnObject.getReturnMessage())
                                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 返回登录界面
                                            Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
                                            intent.putExtra("startFlag", true);
                                            ActivityMClient.this.startActivity(intent);
                                            ActivityMClient.this.finish();
                                        }
                                    }).show();
                        }

                        // No progress dialog is shown during auto-login, so progress messages are
                        // ignored.
                        @Override
                        public void setProgressMessage(String title) {
                        }

                    });

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while preparing the request also returns to the login screen.
            Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
            intent.putExtra("startFlag", true);
            ActivityMClient.this.startActivity(intent);
            ActivityMClient.this.finish();
        }
    }
    /**
     * 执行数字证书鉴定
     */
    public void doAuth() {
           // The stored P12 PIN and the flag saying whether a certificate was imported are both
           // passed to getAuthentication.
           String p12CertPIN = MServerSettingInfoDAO.getInstance().getP12PIN(this);
           final boolean hasImportCert = MServerSettingInfoDAO.getInstance().hasImportCert(this);
           MServerDAO.getInstance().getAuthentication(hasImportCert, p12CertPIN,new DAOAsyncListener() {
               @Override
               public void onSuccess(DAOReturnObject returnObject) {   
                   //进入登录
                   MServerSettingInfoDAO.getInstance().setImportCert(ActivityMClient.this, true);
                   if(returnObject.getReturnCode() == 0)
                   {
                       login();
                   }         
               }
               @Override
               public void onError(DAOReturnObject returnObject) { 
                   // An authentication error shows the returned message, and its button leads back
                   // to the login page.
                   new AlertDialog.Builder(ActivityMClient.this).setTitle(
                   "错误信息").setMessage(returnObject.getReturnMessage())
                   .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                   @Override
                           public void onClick(DialogInterface dialog, int which) {
                                   // 返回登录页面
                                    Intent intent = new Intent(ActivityMClient.this, ActivityLogin.class);
                                   intent.putExtra("startFlag", true);
                                    ActivityMClient.this.startActivity(intent);
                                   ActivityMClient.this.finish();
                           }
                           }).show();
               }            
           });                   
    }
}
