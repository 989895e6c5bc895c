/*
 * Runs the login screen: onCreate fills the party, user and password boxes from the last saved
 * account or the configured defaults, lets intent extras override the party, and on a logout entry
 * clears the cache and stops the reminder service. The login button goes through doAuth when the
 * certificate setting is "1", otherwise straight to login, which sends the credentials and device
 * ids asynchronously. A server answer of nck "1" routes through getAuthCodeBuffer, whose dialog
 * calls login again with the typed code; any other success opens the next screen, saves the
 * account and starts the reminder service. The setting fields and url are shared state that
 * readSetting fills and refreshes when the settings screen returns OK.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.Map;

/**
 * 登录界面
 * <p>Opened by ActivityMClient at start (startFlag true; with getAuthCode and partyId when the
 * automatic login needs a captcha) and by the root menu on logout (startFlag false). A successful
 * login opens the main menu the way ActivityMClient.login does and finishes this screen; when the server
 * sends a dynamic password by SMS (nck "2") it opens ActivitySMSReceiver, which returns here on logout.
 */
public class ActivityLogin extends ActivityBase {
	// 选项菜单项，也是startActivityForResult的请求码
	private static final int MENU_SETTING = 0;
	private static final int MENU_EXIST_USER = 1;
	private static final int MENU_DEMO = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_TEL_INFO = 4;

	private EditText partyIdText;
	private EditText userIdText;
	private EditText passwordText;

	/**
	 * Setting flags are kept as the strings readSetting gets back; the code below treats only "1"
	 * as on for isSaveUserInfo, isGridMenu and isDigitalCert.
	 */
	private String isSaveUserInfo;// 缓存用户信息
	private String isSavepsd;//缓存密码
	private String isGridMenu;//是否以九宫格显示主菜单
	private String isHD;//是否高清显示
	private String isDigitalCert;
	/**
	 * Interval handed to ServicePopMessage after login; "0" means the service is not started, and
	 * any other value must parse as an int at the parseInt call.
	 */
	private String msgInterval;
	/**
	 * Server address for login, cache and saved accounts; readSetting takes it from the settings,
	 * but picking an existing account replaces it with the address saved with that account.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		partyIdText = (EditText) findViewById(R.id.partyId);
		userIdText = (EditText) findViewById(R.id.userId);
		passwordText = (EditText) findViewById(R.id.password);
		setSkin();

		// Must run before any click can reach login or doAuth, since both read url, isDigitalCert
		// and the other setting fields.
		readSetting();
		// 上次登录的用户信息，没有时用高级设置中的默认会员名、用户名
		Map lastUserInfo = MServerSettingInfoDAO.getInstance().getLastUserInfo(getFilesDir());
		// When the saved map has a partyId, it is taken to also hold userId and password;
		// otherwise only party and user get defaults and the password stays empty.
		if (lastUserInfo.containsKey("partyId")) {
			partyIdText.setText(lastUserInfo.get("partyId").toString());
			userIdText.setText(lastUserInfo.get("userId").toString());
			passwordText.setText(lastUserInfo.get("password").toString());
		} else {
			partyIdText.setText(MServerSettingInfoDAO.getInstance().getDefPartyId(this));
			userIdText.setText(MServerSettingInfoDAO.getInstance().getDefUserId());
		}

		// Defaults for a launch without extras: a normal start that needs no captcha.
		boolean startFlag = true;
		boolean getAuthCode = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			startFlag = extras.getBoolean("startFlag", true);
			getAuthCode = extras.getBoolean("getAuthCode", false);
			// The party from the intent replaces the prefilled one, so the captcha request below
			// is made for the party the automatic login used.
			if (extras.containsKey("partyId")) {
				partyIdText.setText(extras.getString("partyId"));
			}
		}
		// 从菜单注销而来：与注销返回103时相同，清除缓存文件，停止待办提醒，通知服务器注销
		if (!startFlag) {
			MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
			stopService(new Intent(this, ServicePopMessage.class));
			MServerDAO.getInstance().logout(new DAOAsyncListener());
		}

		Button loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityLogin.this);
				//判断是否数字证书登录
				if (isDigitalCert.equals("1")) {
					doAuth();
				} else {
					login("");
				}
			}
		});
		findViewById(R.id.menuButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		// 自动登录时服务器要求验证码
		if (getAuthCode) {
			// Reads the party box after the extras override, then shows the captcha dialog whose
			// confirm button calls login with the code.
			getAuthCodeBuffer(partyIdText.getText().toString().trim());
		}
	}

	/**
	 * 读取设置信息
	 */
	private void readSetting() {
		url = MServerSettingInfoDAO.getInstance().getUrl();
		isSaveUserInfo = MServerSettingInfoDAO.getInstance().getSaveUserInfo();
		isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();
		isGridMenu = MServerSettingInfoDAO.getInstance().getGridMenu();
		isHD = MServerSettingInfoDAO.getInstance().getHD();
		isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
		msgInterval = MServerSettingInfoDAO.getInstance().getMsgInterval();
		// Only the setting "1" turns on a 40 vibrate time; any other value sets it to 0.
		if (MServerSettingInfoDAO.getInstance().getVibrated().equals("1")) {
			MClientFunction.setVibrateTime(40);
		} else {
			MClientFunction.setVibrateTime(0);
		}
	}

	/**
	 * 按当前皮肤设置登录界面的背景和按钮
	 */
	private void setSkin() {
		UICreator.setLoginBodybackground(this);
		UICreator.setLoginTableBackground(this);
		UICreator.setLoginLineBackground(this);
		UICreator.createLoginButton(this, false);
	}

	/**
	 * 执行登录
	 * 
	 * @param authCode 验证码，不需要时为空串
	 */
	private void login(String authCode) {
		final String partyId = partyIdText.getText().toString().trim();
		final String userId = userIdText.getText().toString().trim();
		// Unlike party and user, the password is not trimmed, so leading or trailing spaces are
		// sent as typed.
		final String password = passwordText.getText().toString();
		//用户信息判断
		if (partyId.equals("")) {
			Toast.makeText(getApplicationContext(), "会员名不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (userId.equals("")) {
			Toast.makeText(getApplicationContext(), "用户名不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), null, null, null, null, null, null, null, null, null, null, url);
		// 获取手机IMEI号，IMSI号
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telMgr.getDeviceId();
		String simSerial = telMgr.getSimSerialNumber();
		// A missing device id or SIM serial becomes an empty string, so loginAsync and
		// sendLoginInfoAsync always get non-null ids.
		final String imei = deviceId == null ? "" : deviceId;
		final String imsi = simSerial == null ? "" : simSerial;
		// Not cancelable; both onSuccess and onError dismiss it before anything else is shown.
		MClientProgressDialog.show(this, "正在登录...", false, null);
		MServerDAO.getInstance().loginAsync(partyId, userId, password, imei, imsi, authCode, new DAOAsyncListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				Map<String, Object> res = (Map<String, Object>) returnObject.getReturnObject();
				MClientProgressDialog.dismiss();
				//判断鉴权码是否为空
				if (res.get("nck") != null && "1".equals(res.get("nck"))) {
					getAuthCodeBuffer(partyId);
					return;
				}
				setLoginStatus(partyId, userId, res);
				//cache初始化
				MServerCacheDAO.getInstance().loadCacheFromStore(getFilesDir(), (String) res.get("ldt"), url, partyId, userId);
				// 服务器以短信发送动态密码(nck "2")：打开短信接收界面，验证通过后由它打开主菜单
				boolean smsLogin = "2".equals(res.get("nck"));
				Intent intent;
				// The SMS screen wins over the grid or list choice; with nck "2" the menu setting
				// is not consulted.
				if (smsLogin) {
					intent = new Intent(ActivityLogin.this, ActivitySMSReceiver.class);
				} else if (isGridMenu.equals("1")) {
					//应用九宫格方式显示
					intent = new Intent(ActivityLogin.this, ActivityGridMenu.class);
				} else {
					//应用列表方式显示
					intent = new Intent(ActivityLogin.this, ActivityMenu.class);
				}
				ArrayList<Map<String, Object>> apps = (ArrayList<Map<String, Object>>) res.get("app");
				ArrayList<Map<String, Object>> sct = (ArrayList<Map<String, Object>>) res.get("sct");
				if (returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals("")) {
					intent.putExtra("menuList", apps);
				} else {
					intent.putExtra("menuList", "");
				}
				// Shortcuts go into fields inherited from ActivityBase; more than four sets
				// hasMoreShortcutItem, e.g. 5 gives true and 4 gives false, and a missing or empty
				// list clears all three.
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
				intent.putExtra("isHD", isHD);
				intent.putExtra("isApp", true);
				intent.putExtra("title", "主菜单");
				intent.putExtra("startFlag", true);
				startActivity(intent);
				// Saved after the next screen is started; isSavepsd is passed through with the
				// password, and the last argument is always "0".
				if (isSaveUserInfo.equals("1")) {
					MServerSettingInfoDAO.getInstance().addUserInfo(getFilesDir(), url, partyId, userId, password, isSavepsd, "0");
				}
				// 短信登录注销时回到本界面
				if (!smsLogin) {
					finish();
				}
				String version = getResources().getString(R.string.version);
				// Keeps the text after the last "Build" (five characters long) in the version
				// resource, which is then reported to the server.
				version = version.substring(version.lastIndexOf("Build") + 5, version.length());
				MServerDAO.getInstance().sendLoginInfoAsync(partyId, userId, url, imei, imsi, version);
				if (!"0".equals(msgInterval)) {
					Intent pintent = new Intent(ActivityLogin.this, ServicePopMessage.class);
					pintent.putExtra("interval", Integer.parseInt(msgInterval));
					startService(pintent);
				}
			}

			@Override
			public void onError(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				// The form stays open with its values, so the user can correct them and tap login
				// again.
				showError(returnObject.getReturnMessage());
			}

			@Override
			public void setProgressMessage(String message) {
				// Lets the DAO replace the "正在登录..." text while the request runs.
				MClientProgressDialog.setMessage(message);
			}
		});
	}

	/**
	 * 执行数字证书鉴定，通过后登录
	 */
	private void doAuth() {
		// The stored PIN and whether a certificate was already imported decide how
		// getAuthentication checks the certificate.
		String p12CertPIN = MServerSettingInfoDAO.getInstance().getP12PIN(this);
		boolean hasImportCert = MServerSettingInfoDAO.getInstance().hasImportCert(this);
		MServerDAO.getInstance().getAuthentication(hasImportCert, p12CertPIN, new DAOAsyncListener() {
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				// A non-zero return code also arrives through onSuccess, so it is shown as an
				// error here instead of logging in.
				if (returnObject.getReturnCode() == 0) {
					// Marks the certificate as imported so later attempts pass true for
					// hasImportCert, then logs in without a captcha.
					MServerSettingInfoDAO.getInstance().setImportCert(ActivityLogin.this, true);
					login("");
				} else {
					showError(returnObject.getReturnMessage());
				}
			}

			@Override
			public void onError(DAOReturnObject returnObject) {
				showError(returnObject.getReturnMessage());
			}
		});
	}

	/**
	 * 获取验证码图片，显示输入验证码的对话框，确定后带验证码重新登录
	 */
	private void getAuthCodeBuffer(String partyId) {
		MClientProgressDialog.show(this, "正在获取验证码...", false, null);
		MServerDAO.getInstance().getLoginAuthCodeAsync(partyId, new DAOAsyncListener() {
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				// The reply is the captcha image as bytes, decoded into the bitmap that UICreator
				// places in the dialog view.
				byte[] buffer = (byte[]) returnObject.getReturnObject();
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				LinearLayout linearlayout = UICreator.createAuthCodeDialogView(ActivityLogin.this, bitmap);
				// The input box of UICreator's captcha view is found by its fixed id 1000.
				final EditText editText = (EditText) linearlayout.findViewById(1000);
				// Cancel just closes the dialog; no login is retried until the user taps the login
				// button again.
				new AlertDialog.Builder(ActivityLogin.this).setTitle("登录验证").setView(linearlayout)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								login(editText.getText().toString().trim());
							}
						}).setNegativeButton("取消", null).show();
			}

			@Override
			public void onError(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				showError(returnObject.getReturnMessage());
			}
		});
	}

	private void showError(String message) {
		new AlertDialog.Builder(this).setTitle("错误信息").setMessage(message).setNeutralButton("确定", null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item uses its constant as both id and order, so the menu shows in constant order
		// and the same ids drive onOptionsItemSelected.
		menu.add(0, MENU_SETTING, MENU_SETTING, "高级设置").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_EXIST_USER, MENU_EXIST_USER, "已有帐号").setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, MENU_DEMO, MENU_DEMO, "应用体验").setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_ABOUT, MENU_ABOUT, "关于").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_TEL_INFO, MENU_TEL_INFO, "手机信息").setIcon(android.R.drawable.ic_menu_call);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		switch (item.getItemId()) {
		case MENU_SETTING:
			// The menu id doubles as the request code, so onActivityResult tells the returning
			// screens apart by the same constants.
			startActivityForResult(new Intent(this, ActivitySetting.class), MENU_SETTING);
			break;
		case MENU_EXIST_USER:
			startActivityForResult(new Intent(this, ActivityExistUserInfo.class), MENU_EXIST_USER);
			break;
		case MENU_DEMO:
			startActivityForResult(new Intent(this, ActivityDemo.class), MENU_DEMO);
			break;
		case MENU_ABOUT:
			new AlertDialog.Builder(this).setTitle("关于").setIcon(R.drawable.mclient_about)
					.setView(UICreator.createAboutInfoView(this)).setNeutralButton("确定", null).show();
			break;
		case MENU_TEL_INFO:
			// Unlike login, null device id or SIM serial values are passed to the info view
			// unchanged.
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			new AlertDialog.Builder(this).setTitle("手机信息")
					.setView(UICreator.createTelInfoView(this, telMgr.getDeviceId(), telMgr.getSimSerialNumber()))
					.setNeutralButton("确定", null).show();
			break;
		default:
			break;
		}
		// Every item, known or not, counts as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled settings, account or demo screen leaves the fields, url and skin untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case MENU_SETTING:
			// 高级设置已保存：重新读取设置，按新皮肤设置背景
			readSetting();
			setSkin();
			break;
		case MENU_EXIST_USER:
		case MENU_DEMO:
			// 选中的帐号填入登录框：已有帐号用它保存时的服务器地址，体验帐号用高级设置中的地址
			Bundle extras = data.getExtras();
			// For example, an existing account brings back the address stored with it, while a
			// demo account logs in to the address in the settings.
			url = requestCode == MENU_EXIST_USER ? extras.getString("url") : MServerSettingInfoDAO.getInstance().getUrl();
			partyIdText.setText(extras.getString("partyId"));
			userIdText.setText(extras.getString("userId"));
			passwordText.setText(extras.getString("password"));
			break;
		default:
			break;
		}
	}
}
