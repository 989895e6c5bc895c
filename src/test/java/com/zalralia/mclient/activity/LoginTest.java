/*
 * These tests start the app, log in and check settings against the test server, using
 * startToLogin, startWithServerAddress and logIn from AppTestBase. A login is judged by the first
 * "label" in the "menuList" extra of the menu that follows, and by alerts found by their titles.
 * Static fields of ActivityBase and the MServerSettingInfoDAO singleton, whose data lives in the
 * files directory, persist across activity starts within a test. The automatic-login tests rely on
 * this when they call start() again. SMS logins are driven by broadcasting a hand-built
 * SMS-DELIVER PDU, which the app's receiver picks up.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and log in. */
public class LoginTest extends AppTestBase {

	@Test
	public void memberLogsInAndTheMainMenuShowsTheServersMenu() {
		ActivityGridMenu menu = logInAsMember();
		assertEquals("移动办公", firstLabel(menu));
		// A successful login starts the grid menu with the "isApp" extra set.
		assertTrue(menu.getIntent().getBooleanExtra("isApp", false));
	}

	@Test
	public void guestLogsInWithoutAPassword() {
		ActivityGridMenu menu = logIn(startWithServerAddress(), "demo", "guest", "", ActivityGridMenu.class);
		assertEquals("产品介绍", firstLabel(menu));
		// The guest logs in with an empty password and leaves currentStatus at 2.
		assertEquals(2, ActivityBase.currentStatus);
	}

	@Test
	public void anEmptyPartyIdOrUserIdIsRefusedWithAToast() {
		ActivityLogin login = startWithServerAddress();
		// An empty party id is refused before the user id is checked. Neither refusal starts an
		// activity.
		type(login, R.id.partyId, "");
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("会员名不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.partyId, "demo");
		type(login, R.id.userId, "");
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		ActivityLogin login = startWithServerAddress();
		tapLogin(login, "demo", "demo1", "654321");
		// The message of the server's refusal appears in an alert titled "错误信息".
		assertEquals("用户名或密码错误!", shadowOf(alert("错误信息")).getMessage());
	}

	@Test
	public void aCaptchaUserLogsInWithTheCodeOfTheImage() {
		ActivityLogin login = startWithServerAddress();
		tapLogin(login, "demo", "demo2", "123456");
		AlertDialog captcha = alert("登录验证");
		// While the captcha is pending, memberAppField's "nck" is not yet "1".
		assertFalse("1".equals(ActivityBase.memberAppField.get("nck")));
		((EditText) captcha.findViewById(1000)).setText(server.captchaOf("demo"));
		captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("移动办公", firstLabel(next(login, ActivityGridMenu.class)));
	}

	@Test
	public void aGuestLogsInAgainAsACaptchaUserFromTheMenu() {
		ActivityGridMenu menu = logIn(startWithServerAddress(), "demo", "guest", "", ActivityGridMenu.class);
		GridView grid = (GridView) menu.findViewById(10001);
		// Grid item 2 of the guest menu, titled "会员专区", asks the guest to log in again.
		assertEquals("会员专区", ((Map<?, ?>) grid.getAdapter().getItem(2)).get("itemTitle"));
		grid.performItemClick(null, 2, 2);
		AlertDialog relogin = alert("需要登录");
		((EditText) relogin.findViewById(R.id.userId)).setText("demo2");
		((EditText) relogin.findViewById(R.id.password)).setText("123456");
		relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog captcha = alert("登录验证");
		// Until the captcha is answered, the session stays at the guest's status 2. It becomes 1
		// only after the member login succeeds.
		assertEquals(2, ActivityBase.currentStatus);
		((EditText) captcha.findViewById(1000)).setText(server.captchaOf("demo"));
		captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the member login", () -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ActivityBase.currentStatus);
	}

	@Test
	public void theAccountIsSavedAndPickedFromTheSavedAccounts() {
		logInAsMember();
		ActivityLogin login = startToLogin();
		// The earlier member login prefills its user id but not its password, because saving the
		// password is not turned on.
		assertEquals("demo1", text(login, R.id.userId));
		assertEquals("", text(login, R.id.password));
		type(login, R.id.userId, "");
		// Menu item 1 opens the saved accounts. Position 1 is the account from the login above.
		shadowOf(login).clickMenuItem(1);
		ActivityExistUserInfo saved = next(login, ActivityExistUserInfo.class);
		ListView list = find(saved.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, 1, 1);
		returnResult(login, saved);
		assertEquals("demo", text(login, R.id.partyId));
		assertEquals("demo1", text(login, R.id.userId));
	}

	@Test
	public void aSavedAccountIsDeleted() {
		logInAsMember();
		ActivityLogin login = startToLogin();
		shadowOf(login).clickMenuItem(1);
		ActivityExistUserInfo saved = next(login, ActivityExistUserInfo.class);
		ListView list = find(saved.getWindow().getDecorView(), ListView.class);
		// View 3 in a saved account's row marks it for deletion. The right button applies the
		// change both to the list and to the file in the files directory.
		list.getAdapter().getView(1, null, list).findViewById(3).performClick();
		saved.findViewById(R.id.RightButton).performClick();
		assertEquals(0, saved.getExistUserInfoList().size());
		assertEquals(0, MServerSettingInfoDAO.getInstance().getExistUserInfo(saved.getFilesDir()).size());
	}

	@Test
	public void theNextStartLogsInAutomatically() {
		ActivityLogin login = startWithAutoLogin();
		logIn(login, "demo", "demo1", "123456", ActivityGridMenu.class);
		// After one manual login with automatic login on, a new launch goes straight to the grid
		// menu.
		assertEquals("移动办公", firstLabel(next(start(), ActivityGridMenu.class)));
	}

	/** The login screen with the server address typed and automatic login turned on in the settings. */
	private ActivityLogin startWithAutoLogin() {
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		type(setting, R.id.url, server.url());
		// Turns on automatic login and saves the settings before any login.
		setting.findViewById(R.id.isAutoLogin).performClick();
		saveSettings(login, setting);
		return login;
	}

	@Test
	public void anAutomaticLoginThatAsksForACaptchaKeepsTheLoginStatusUntilTheCodeIsTyped() {
		ActivityLogin login = startWithAutoLogin();
		tapLogin(login, "demo", "demo2", "123456");
		((EditText) alert("登录验证").findViewById(1000)).setText(server.captchaOf("demo"));
		alert("登录验证").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The captcha login succeeds. A new launch then shows the login screen instead of logging
		// in again, and "nck" is still not "1".
		next(login, ActivityGridMenu.class);
		next(start(), ActivityLogin.class);
		assertFalse("1".equals(ActivityBase.memberAppField.get("nck")));
	}

	@Test
	public void theSettingsAreSavedAndReadBack() {
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		type(setting, R.id.url, server.url());
		type(setting, R.id.def_pid, "demo");
		type(setting, R.id.def_uid, "demo2");
		// Each of these boxes is clicked once before saving.
		for (int box : new int[] {R.id.isSavepsd, R.id.isHD, R.id.isVibrated, R.id.isLbs, R.id.isGridMenu}) {
			setting.findViewById(box).performClick();
		}
		((Spinner) setting.findViewById(R.id.skin_pick)).setSelection(1);
		((Spinner) setting.findViewById(R.id.msg_pick)).setSelection(2);
		saveSettings(login, setting);
		ActivitySetting again = openSettings(login);
		assertEquals(server.url(), text(again, R.id.url));
		assertEquals("demo", text(again, R.id.def_pid));
		assertEquals("demo2", text(again, R.id.def_uid));
		// isSaveUserInfo was never clicked, yet it reads back as checked.
		int[] on = {R.id.isSaveUserInfo, R.id.isSavepsd, R.id.isHD, R.id.isVibrated, R.id.isLbs};
		for (int box : on) {
			assertTrue(((CheckBox) again.findViewById(box)).isChecked());
		}
		// isGridMenu was clicked once and reads back as unchecked. isAutoLogin was never clicked
		// and stays off.
		assertFalse(((CheckBox) again.findViewById(R.id.isGridMenu)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.isAutoLogin)).isChecked());
		assertEquals(1, ((Spinner) again.findViewById(R.id.skin_pick)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.msg_pick)).getSelectedItemPosition());
		// The default user id from the settings fills a new login screen.
		assertEquals("demo2", text(startToLogin(), R.id.userId));
	}

	@Test
	public void aDemoAccountFillsTheLoginFieldsAndLogsInToTheServerOfTheSettings() {
		ActivityLogin login = startWithServerAddress();
		// Menu item 2 opens the demo accounts. Position 1 fills in party, user and password.
		shadowOf(login).clickMenuItem(2);
		ActivityDemo demo = next(login, ActivityDemo.class);
		find(demo.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		returnResult(login, demo);
		assertEquals("demo", text(login, R.id.partyId));
		assertEquals("demo2", text(login, R.id.userId));
		assertEquals("123456", text(login, R.id.password));
		login.findViewById(R.id.loginButton).performClick();
		AlertDialog captcha = alert("登录验证");
		((EditText) captcha.findViewById(1000)).setText(server.captchaOf("demo"));
		captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("移动办公", firstLabel(next(login, ActivityGridMenu.class)));
		// Logging in with a demo account keeps the server address from the settings.
		assertEquals(server.url(), MServerSettingInfoDAO.getInstance().getUrl());
	}

	@Test
	public void anAccountWithCapitalsLogsInAgainWhenSavedAndAutomatically() throws Exception {
		// Adds party "NorthWind" with user "Dave" to the server's users, and gives it demo's menus
		// so the menu assertions hold.
		JSONObject users = server.store().object("users.json");
		users.put("NorthWind", new JSONObject().put("users", new JSONArray()
				.put(new JSONObject().put("userId", "Dave").put("password", "pw").put("role", "member"))));
		server.store().write("users.json", users);
		JSONObject menus = server.store().object("menus.json");
		menus.put("NorthWind", menus.get("demo"));
		server.store().write("menus.json", menus);
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		type(setting, R.id.url, server.url());
		setting.findViewById(R.id.isSavepsd).performClick();
		saveSettings(login, setting);
		logIn(login, "NorthWind", "Dave", "pw", ActivityGridMenu.class);
		login = startToLogin();
		shadowOf(login).clickMenuItem(1);
		ActivityExistUserInfo saved = next(login, ActivityExistUserInfo.class);
		find(saved.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		returnResult(login, saved);
		// The saved account shows the user id in lowercase, and logins with it still succeed, both
		// by hand and automatically.
		assertEquals("dave", text(login, R.id.userId));
		setting = openSettings(login);
		setting.findViewById(R.id.isAutoLogin).performClick();
		saveSettings(login, setting);
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("移动办公", firstLabel(next(login, ActivityGridMenu.class)));
		assertEquals("移动办公", firstLabel(next(start(), ActivityGridMenu.class)));
	}

	@Test
	public void theLoginStatisticsReachTheServerOfTheSettings() throws Exception {
		logInAsMember();
		// One login posts one statistics record carrying the user id and the server address.
		waitUntil("the login statistics", () -> server.statistics().size() == 1);
		JSONObject info = new JSONObject(server.statistics().get(0));
		assertEquals("demo1", info.getString("userId"));
		assertEquals(server.url(), info.getString("url"));
	}

	@Test
	public void withoutTheCertificateDeviceTheCertificateSettingFallsBackAndLoginGoesOnPlain() {
		// Stores "1" in the DAO's ninth initial value. After the login screen starts,
		// getDigitalCert reads back "0".
		MServerSettingInfoDAO.getInstance().setInitInfo(RuntimeEnvironment.getApplication().getFilesDir(),
				null, null, null, null, null, null, null, "1", null, null, null);
		ActivityLogin login = startToLogin();
		assertEquals("0", MServerSettingInfoDAO.getInstance().getDigitalCert());
		ActivitySetting setting = openSettings(login);
		type(setting, R.id.url, server.url());
		saveSettings(login, setting);
		assertEquals("移动办公", firstLabel(logIn(login, "demo", "demo1", "123456", ActivityGridMenu.class)));
	}

	@Test
	public void anSmsUserLogsInWithTheDynamicPasswordFromTheSms() throws Exception {
		ActivityLogin login = startWithServerAddress();
		tapLogin(login, "demo", "demo3", "123456");
		ActivitySMSReceiver waiting = next(login, ActivitySMSReceiver.class);
		// The SMS user gets the waiting screen, and its login button stays disabled until a code
		// arrives.
		assertFalse(waiting.findViewById(R.id.dynamicLoginButton).isEnabled());
		JSONArray sent = (JSONArray) server.store().read("sms.json");
		JSONObject sms = sent.getJSONObject(sent.length() - 1);
		// An SMS from a sender other than the one the server used is ignored, and no activity
		// starts.
		receiveSms("10010", sms.getString("body"));
		assertNull(shadowOf(waiting).getNextStartedActivity());
		receiveSms(sms.getString("from"), sms.getString("body"));
		// The matching SMS starts a new SMSReceiver with the code filled in and finishes the
		// waiting one.
		ActivitySMSReceiver taken = next(waiting, ActivitySMSReceiver.class);
		assertTrue(waiting.isFinishing());
		assertEquals(sms.getString("code"), text(taken, R.id.dynamicPwd));
		type(taken, R.id.dynamicPwd, "000000");
		taken.findViewById(R.id.dynamicLoginButton).performClick();
		AlertDialog refused = waitForAlert();
		assertEquals("动态密码错误，请重新输入!", shadowOf(refused).getMessage().toString());
		// The neutral button dismisses the refusal so that the right code can be typed.
		refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		type(taken, R.id.dynamicPwd, sms.getString("code"));
		taken.findViewById(R.id.dynamicLoginButton).performClick();
		// This login opens the list-style ActivityMenu with the shortcut bar, instead of the grid
		// menu.
		ActivityMenu menu = next(taken, ActivityMenu.class);
		assertEquals("移动办公", firstLabel(menu));
		assertTrue(ActivityBase.hasShortcutBar);
		assertEquals("demo3", MServerSettingInfoDAO.getInstance().getLastUserInfo(menu.getFilesDir()).get("userId"));
		waitUntil("the login statistics", () -> server.statistics().size() == 1);
		ListView rows = (ListView) menu.findViewById(10001);
		// Row 0 of the menu opens a submenu, whose row 0 opens a list that must load its contacts.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ActivityMenu apps = next(menu, ActivityMenu.class);
		rows = (ListView) apps.findViewById(10001);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final ActivityList contacts = next(apps, ActivityList.class);
		waitUntil("the contacts", () -> listView(contacts).getAdapter().getCount() > 1);
	}

	@Test
	public void anSmsAccountLoggedInAutomaticallyWaitsForTheCodeOfANewSms() throws Exception {
		final ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		type(setting, R.id.url, server.url());
		setting.findViewById(R.id.isAutoLogin).performClick();
		saveSettings(login, setting);
		// With automatic login on, the first login sends one SMS. The new start below sends a
		// second one.
		tapLogin(login, "demo", "demo3", "123456");
		// a new start is a new process: the first SMS screen is not there to take the new SMS
		waitUntil("the SMS screen", () -> shadowOf(login).getNextStartedActivity() != null);
		ActivitySMSReceiver waiting = next(start(), ActivitySMSReceiver.class);
		JSONArray sent = (JSONArray) server.store().read("sms.json");
		assertEquals(2, sent.length());
		// Only the newest SMS, at index 1, matches what the restarted waiting screen expects.
		JSONObject sms = sent.getJSONObject(1);
		receiveSms(sms.getString("from"), sms.getString("body"));
		ActivitySMSReceiver taken = next(waiting, ActivitySMSReceiver.class);
		// The code was filled in from the SMS, so the login button is pressed without typing.
		taken.findViewById(R.id.dynamicLoginButton).performClick();
		ActivityMenu menu = next(taken, ActivityMenu.class);
		ListView rows = (ListView) menu.findViewById(10001);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		next(menu, ActivityMenu.class);
	}

	// ---- helpers ----

	private ActivityMClient start() {
		// The package's launch intent starts ActivityMClient, the same way a tap on the app icon
		// does.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return launch(ActivityMClient.class, launch);
	}

	private static void tapLogin(ActivityLogin login, String partyId, String userId, String pwd) {
		type(login, R.id.partyId, partyId);
		type(login, R.id.userId, userId);
		type(login, R.id.password, pwd);
		login.findViewById(R.id.loginButton).performClick();
	}

	@SuppressWarnings("unchecked")
	private static Object firstLabel(Activity menu) {
		// The menu's "menuList" extra is a list of Maps. Index 0 is the first menu entry.
		return ((List<Map<String, Object>>) menu.getIntent().getSerializableExtra("menuList")).get(0).get("label");
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** The alert dialog with this title, once it shows. */
	private static AlertDialog alert(final String title) {
		// Waits until the latest alert is showing with this title. It then returns that same
		// latest alert.
		waitUntil("the dialog " + title, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Delivers an SMS as the system does: a broadcast of SMS_RECEIVED with its PDUs. */
	private static void receiveSms(String from, String body) {
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] {deliverPdu(from, body)});
		received.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		// Idling the main looper makes the receiver run before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from a national number, the text in UCS-2. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The length of the originating address counts its digits, not its bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two to a byte, the first of each pair in the low nibble, and an odd
		// count is padded with 0xF. For example, "10010" gives 0x01, 0x10, 0xF0. Only decimal
		// digits encode correctly.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		// A fixed seven-byte service-centre timestamp.
		byte[] time = {0x62, 0x21, (byte) 0x81, 0x11, 0x21, 0x00, 0x00};
		pdu.write(time, 0, time.length);
		// For UCS-2 the user-data length counts octets, two for each UTF-16 code unit of the body.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}
}
