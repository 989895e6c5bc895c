/*
 * Base activity that applies the skin and keeps login state in static fields shared by every
 * activity. doLogin checks its input, stores the credentials in instance fields and calls
 * loginAsync. If the reply asks for a verification code, getAuthCodeBuffer fetches the image bytes
 * and posts them to handler. The handler shows a dialog whose confirm button calls doLogin again
 * with the typed code. A normal reply updates the login status, loads the cache, sets the
 * shortcut-bar flags, optionally saves the user's details and sends device information.
 * getShortcutBarListener builds the click handling for that shortcut bar.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Activity基类。All in One。
 */
public class ActivityBase extends Activity implements
		ActivityNavigationInterface {

	/**
	 * hasShortcutBar, hasMoreShortcutItem and shortcutField are set together after each successful
	 * login, from the "sct" list in the reply.
	 */
	public static boolean hasShortcutBar = false;
	public static boolean hasMoreShortcutItem = false;
	public static List<Map<String, Object>> shortcutField = null;

	/**
	 * Each map is replaced by the whole login reply for its role; the map for the other role keeps
	 * its last value.
	 */
	public static Map<String, Object> guestAppField = new HashMap<String, Object>();
	public static Map<String, Object> memberAppField = new HashMap<String, Object>();
	// 0未登陆 1Member 2Guest
	public static int currentStatus = 0;
	/**
	 * Holds the status from before the latest setLoginStatus call, using the same codes as
	 * currentStatus.
	 */
	public static int lastStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置皮肤
		SkinUtil.setThemeBySkin(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * These navigation methods do nothing in this class.
	 */
	@Override
	public void replaceAndGoActivity(final Map in) {

	}

	@Override
	public void refreshActivity() {

	}

	@Override
	public void backAndRefreshActivity() {

	}

	/**
	 * If there was no previous status (0), lastStatus takes the role now logging in. So a first
	 * guest login gives last 2 and current 2, while a member (1) switching to guest gives last 1
	 * and current 2.
	 */
	public void setLoginStatus(String partyId, String userId, Map<String, Object> res) {
		// 记录当前状态和上一个状态
		lastStatus = currentStatus;
		if (lastStatus == 0) {
			lastStatus = "guest".equals(userId) ? 2 : 1;
		}
		if ("guest".equals(userId)) {
			currentStatus = 2;
			guestAppField = res;
		} else {
			currentStatus = 1;
			memberAppField = res;
		}
		MClientFunction.setCurrentPartyId(partyId);
	}

	/**
	 * The credentials are stored in fields so the captcha dialog can call this method again.
	 */
	public void doLogin(final String url, final String partyId, final String userId, final String password, String authCode) {
		final String isSaveUserInfo;
		final String isSavepsd;
		TelephonyManager telMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
		// 获得IMEI
		final String imei = telMgr.getDeviceId();
		// 获得IMSI
		final String imsi = telMgr.getSimSerialNumber();
		// Both settings are read before the request and captured by the listener, so a setting
		// change during the request does not affect this login.
		isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();
		isSaveUserInfo = MServerSettingInfoDAO.getInstance()
				.getSaveUserInfo();
		// Checks run in order: empty party id, then empty user id, then a guest login while
		// already guest. Each failure only shows a toast and sends no request. partyId and userId
		// must not be null, because equals is called on them.
		if (partyId.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "会员名不能为空!",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (userId.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "用户名不能为空!",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if ((ActivityBase.currentStatus == 2) && userId.equals("guest")) {
			Toast toast = Toast.makeText(getApplicationContext(), "当前已经是游客身份!",
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// Only input that passed the checks is stored; the verification-code dialog reuses
			// these values.
			this.url = url;
			this.partyId = partyId;
			this.userId = userId;
			this.password = password;
			String dialogStr;
			// 再面板按钮上使用注销
			if ("guest".equals(userId)) {
				dialogStr = "正在注销...";
			} else {
				dialogStr = "正在登录...";
			}
			MClientProgressDialog.show(this, dialogStr, false, null);
			// A null IMEI or IMSI is sent as an empty string here, but sendLoginInfoAsync later
			// receives the raw values.
			MServerDAO.getInstance().loginAsync(partyId, userId, password,
					imei == null ? "" : imei,
					imsi == null ? "" : imsi,
					authCode, new DAOAsyncListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(DAOReturnObject returnObject) {
							Map<String, Object> res = (Map<String, Object>) returnObject
									.getReturnObject();
							// When "nck" is "1", nothing from this reply is recorded. The progress
							// dialog is closed and the code image is fetched instead, so the login
							// finishes only on the retry.
							if (res.get("nck") != null && "1".equals(res.get("nck"))) {
								// 显示提示验证码的Dialog
								MClientProgressDialog.dismiss();
								getAuthCodeBuffer(partyId);
							} else {
								setLoginStatus(partyId, userId, res);
								MServerCacheDAO.getInstance().loadCacheFromStore(getFilesDir(),(String) res.get("ldt"), url, partyId, userId);

								ArrayList<String> list = (ArrayList<String>) res
										.get("app");
								ArrayList<Map<String, Object>> sct = (ArrayList) res
										.get("sct");
								// Six entries give a bar plus a "more" item; three entries give a
								// bar only; a null or empty list clears all three fields.
								if (sct != null && sct.size() > 0) {
									shortcutField = sct;
									hasShortcutBar = true;
									if (sct.size() > 4) {
										hasMoreShortcutItem = true;
									} else {
										hasMoreShortcutItem = false;
									}
								} else {
									shortcutField = null;
									hasShortcutBar = false;
									hasMoreShortcutItem = false;
								}

								// 是否保存用户信息
								if (isSaveUserInfo.equals("1")) {
									MServerSettingInfoDAO
											.getInstance()
											.addUserInfo(
													getFilesDir(),
													url,
													partyId,
													userId,
													password,
													isSavepsd, "0");
								}
								// 资源释放
								MClientProgressDialog.dismiss();
								// 发送设备信息
								String version = getResources().getString(R.string.version);
								// Keeps the text after the last "Build". For example, "V1.0 Build
								// 57" has "Build" at index 5, so substring(10) gives " 57", with
								// its leading space.
								version = version.substring(version.lastIndexOf("Build") + 5, version.length());
								MServerDAO.getInstance().sendLoginInfoAsync(partyId, userId, url, imei, imsi, version);
								// A guest login is reported as a logout, matching the progress
								// text chosen earlier.
								if ("guest".equals(userId)) {
									Toast toast = Toast.makeText(getApplicationContext(), "注销成功",
											Toast.LENGTH_SHORT);
									toast.show();
								} else {
									Toast toast = Toast.makeText(getApplicationContext(), "登陆成功",
											Toast.LENGTH_SHORT);
									toast.show();
								}

							}
						}

						@Override
						public void onError(DAOReturnObject returnObject) {
							// On failure, the server's message is shown in a dialog whose button
							// only closes it; no login state changes.
							MClientProgressDialog.dismiss();
							new AlertDialog.Builder(ActivityBase.this).setTitle(
									"错误信息").setMessage(
									returnObject.getReturnMessage())
									.setNeutralButton("确定",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dlg,
														int sumthin) {

												}
											}).show();
						}

						@Override
						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}

					});
		}
	}

	/**
	 * Shows progress while the code image is fetched. The bytes are passed to handler so that the
	 * dialog is built there, not inside the listener.
	 */
	private void getAuthCodeBuffer(String partyId) {
		MClientProgressDialog.show(this, "正在获取验证码...", false, null);
		MServerDAO.getInstance().getLoginAuthCodeAsync(partyId, new DAOAsyncListener() {

			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				byte[] buffer = (byte[]) returnObject.getReturnObject();
				Message message = new Message();
				message.obj = buffer;
				handler.sendMessage(message);
				MClientProgressDialog.dismiss();
			}

			@Override
			public void onError(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				new AlertDialog.Builder(ActivityBase.this)
				.setTitle("错误信息")
				.setMessage(returnObject.getReturnMessage())
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dlg, int sumthin) {

					}
				}).show();
			}
		});
	}

	/**
	 * 处理验证码确认
	 */		
	Handler handler = new Handler() {
        // Decodes the image bytes into a bitmap and builds the dialog view with UICreator; the
        // input box is found by id 1000. Confirm trims the input and repeats doLogin with the
        // stored credentials. Cancel does nothing, which leaves the login unfinished.
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	byte[] m = (byte[]) msg.obj;
        	Bitmap bitmap = BitmapFactory.decodeByteArray(m, 0, m.length);
        	LinearLayout linearlayout = UICreator
					.createAuthCodeDialogView(ActivityBase.this,
							bitmap);
			final EditText editText = (EditText) linearlayout
					.findViewById(1000);
        	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
    		builder.setTitle("登录验证")
    		.setView(linearlayout)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int whichButton) {
    				String authCode = editText.getText().toString().trim();
    				doLogin(ActivityBase.this.url, ActivityBase.this.partyId,
    						ActivityBase.this.userId, ActivityBase.this.password, authCode);
    			}
    		});

    		builder.setNegativeButton("取消",
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,
								int whichButton) {
						
						}
    				});

    		builder.show();
        	
        }
    };
    /**
     * These keep the values from the most recent doLogin call that passed its checks, including
     * the password, held in memory.
     */
    private String partyId;
	private String userId;
	private String password;
	private String url;

	/**
	 * The returned listener creates its popup on the first "more" click and keeps it for later
	 * clicks. It passes itself to the popup, so items inside the popup are handled by this same
	 * code.
	 */
	public AdapterView.OnItemClickListener getShortcutBarListener(final Activity context, final View parentView) {
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			// 更多条目的Pop
			PopupWindow pop = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fourth slot (position 3) tagged "more" toggles the popup. Any other item's
				// tag is treated as a shortcut map, and its "url" map is run through UrlAction.
				if (position == 3 && "more".equals(view.getTag())) {
					if (pop == null) {
						pop = UICreator.createShortcutPop(context, shortcutField, this);
					}
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						// The popup is centred horizontally and placed 60 pixels above the bottom
						// of the window that holds parentView.
						pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
					}
				} else {
					// 处理跳转到下个Activity
					@SuppressWarnings("unchecked")
					Map<String, Object> shortcutItem = (Map<String, Object>) view.getTag();
					UrlAction.doAction(context,
							   (Map<String, Object>) shortcutItem.get("url"),
							   new HashMap<String, Object>());
				}
			}
		};

		return itemClickListener;
	}
}
