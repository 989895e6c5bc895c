/*
 * Drives the menu screens under Robolectric against a test server. Each test logs in, taps rows,
 * tiles or menu items of the list or grid screens, and then asserts the labels, started
 * activities, result codes, toasts, alerts, notifications and server-side data that follow. Small
 * helpers read and tap the adapter view with id 10001, confirm the latest dialog, and check the
 * session by polling the message endpoint with the cookies the app holds. Tests that open a
 * sub-menu hand its result back to the parent with returnResult before asserting on the parent, so
 * that call order matters.
 */
package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerJsonDAO;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mserver.Records;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Main menus, password, sign-out and pushed messages. */
public class MenuTest extends AppTestBase {

	/** Logs in as demo1 with the grid, phone-disk and message-interval settings set on the settings screen. */
	private <T extends Activity> T logInWith(boolean grid, boolean hd, int msgInterval, Class<T> menu) {
		// Settings are changed from the login screen and saved back to it before logIn is called,
		// and the menu class passed in must match the grid checkbox: the tests pair grid true with
		// ActivityGridMenu and grid false with ActivityMenu.
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		// The server address is typed first so the login that follows talks to the test server.
		// msgInterval is a spinner position, not a time; the polling test passes 1 and then
		// advances five minutes between polls.
		type(setting, R.id.url, server.url());
		((CheckBox) setting.findViewById(R.id.isGridMenu)).setChecked(grid);
		((CheckBox) setting.findViewById(R.id.isHD)).setChecked(hd);
		((Spinner) setting.findViewById(R.id.msg_pick)).setSelection(msgInterval);
		saveSettings(login, setting);
		return logIn(login, "demo", "demo1", "123456", menu);
	}

	/** Taps the row/tile at position of the menu screen's list or grid (id 10001). */
	private static void tap(Activity menu, int position) {
		// The tests use this same id for both the grid and the list menus, so a single cast to
		// AdapterView serves both.
		AdapterView<?> view = (AdapterView<?>) menu.findViewById(10001);
		// A real row view is built from the adapter and passed with the position as both the
		// position and the id, so the click listener receives what a user tap would give it.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static List<String> labels(Activity menu) {
		List<String> labels = new ArrayList<String>();
		AdapterView<?> view = (AdapterView<?>) menu.findViewById(10001);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each adapter item is read as a Map and its itemTitle entry is taken as the label, so
			// the list keeps the on-screen order, e.g. [移动办公, 客户管理, 我的工作] for the root.
			labels.add((String) ((Map<?, ?>) view.getAdapter().getItem(i)).get("itemTitle"));
		}
		return labels;
	}

	private static void confirm() {
		((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the caller asserts
		// on the next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForAlert(final String message) {
		waitUntil("an alert " + message, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// This matches only a dialog that is still showing and whose message equals the
				// text exactly.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
	}

	/** Whether the server still knows the app's session (a message poll with the app's cookies). */
	private boolean sessionAlive() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/beapp/message").openConnection();
		// Each cookie from the app's cookie store is sent as its own Cookie header, so the request
		// carries the session the app logged in with.
		for (Cookie k : MServerJsonDAO.getCookieStore().getCookies()) {
			c.addRequestProperty("Cookie", k.getName() + "=" + k.getValue());
		}
		InputStream in = c.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// A code of "0" in the JSON reply counts as a live session; any other code makes this
		// return false.
		return "0".equals(new JSONObject(body).getString("code"));
	}

	private void waitForLogout() {
		// The session check is handed to waitUntil rather than asserted once, so a logout request
		// still in flight when the screen changes does not fail the test.
		waitUntil("the session ended", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !sessionAlive();
			}
		});
	}

	@Test
	public void gridMenuOpensSubMenusFromTheServerAndKeepsThemInTheCache() {
		ActivityGridMenu root = logInAsMember();
		assertEquals("[移动办公, 客户管理, 我的工作]", labels(root).toString());
		// Tapping index 0 and then index 1 walks down to the approval sub-menu, whose title extra
		// is the label of the tapped row.
		tap(root, 0);
		ActivityGridMenu apps = next(root, ActivityGridMenu.class);
		assertEquals("[通讯录, 审批]", labels(apps).toString());
		tap(apps, 1);
		ActivityGridMenu approvals = next(apps, ActivityGridMenu.class);
		assertEquals("[待办审批, 已办审批]", labels(approvals).toString());
		assertEquals("审批", approvals.getIntent().getStringExtra("title"));
		// The menus fetched along the way are expected to be in the cache under the keys the test
		// server gives them.
		assertNotNull(MServerCacheDAO.getInstance().getMenuOfApp("100"));
		assertNotNull(MServerCacheDAO.getInstance().getSubMenu("120"));
	}

	@Test
	public void subMenuRowsShowTheirCountAndRunTheirUrlsWithTheRowsParameters() throws Exception {
		ActivityGridMenu root = logInAsMember();
		tap(root, 2);
		final ActivityGridMenu work = next(root, ActivityGridMenu.class);
		assertEquals("[公告, 北京供应商, 删除停用供应商]", labels(work).toString());
		// The expected badge is recomputed from the server's supplier records rather than
		// hard-coded. Each record whose data.city.value is 北京 adds one, so changing the store
		// changes the expected count without editing the test.
		int beijing = 0;
		JSONArray suppliers = Records.object(server.store(), "t_supplier").getJSONArray("records");
		for (int i = 0; i < suppliers.length(); i++) {
			beijing += "北京".equals(suppliers.getJSONObject(i).getJSONObject("data").getJSONObject("city").optString("value")) ? 1 : 0;
		}
		final String count = String.valueOf(beijing);
		final GridView grid = (GridView) work.findViewById(10001);
		// The badge is read from a freshly built view of position 1 and polled until it matches,
		// because the count is only filled in after the grid first shows.
		waitUntil("the count badge", () -> count.equals(
				((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.BadgeText)).getText().toString()));

		tap(work, 1);
		// The test waits until a started activity is queued before it takes that activity.
		waitUntil("the list", () -> shadowOf(work).peekNextStartedActivity() != null);
		Intent list = shadowOf(work).getNextStartedActivity();
		assertEquals(ActivityList.class.getName(), list.getComponent().getClassName());
		assertEquals("t_supplier", list.getStringExtra("dataObjectName"));

		// a delete row needs the parameters that the grid builds (it used to get none and threw)
		tap(work, 2);
		waitForAlert("已删除1条供应商记录");
		// Once the alert reports one deleted record, the store must no longer hold S4.
		assertNull(Records.find(server.store(), "t_supplier", "S4"));
	}

	@Test
	public void listMenuWhenTheGridSettingIsOff() {
		// With the grid box unchecked, the login ends on ActivityMenu, and the same roots and
		// sub-menus appear as in the grid.
		ActivityMenu root = logInWith(false, false, 0, ActivityMenu.class);
		assertEquals("[移动办公, 客户管理, 我的工作]", labels(root).toString());
		tap(root, 0);
		ActivityMenu apps = next(root, ActivityMenu.class);
		assertEquals("[通讯录, 审批]", labels(apps).toString());
		tap(apps, 1);
		assertEquals("[待办审批, 已办审批]", labels(next(apps, ActivityMenu.class)).toString());
	}

	@Test
	public void phoneDiskRowOpensTheDiskScreen() {
		ActivityGridMenu root = logInWith(true, true, 0, ActivityGridMenu.class);
		// With the phone-disk setting on, a fourth tile follows the three rows that come from the
		// server.
		assertEquals("手机硬盘", labels(root).get(3));
		tap(root, 3);
		Intent disk = shadowOf(root).getNextStartedActivity();
		assertEquals(ActivityHDFileTab.class.getName(), disk.getComponent().getClassName());
	}

	@Test
	public void changedPasswordReplacesTheOldOne() {
		ActivityGridMenu root = logInAsMember();
		// Menu item 99 opens the password form. The form is then tried in order: an empty new
		// password, a mismatched confirmation, and finally a valid pair.
		shadowOf(root).clickMenuItem(99);
		ActivityModifyPassword form = next(root, ActivityModifyPassword.class);
		type(form, R.id.opwd, "123456");
		form.findViewById(R.id.RightButton).performClick();
		assertEquals("新密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.pwd, "abc789");
		type(form, R.id.cpwd, "abc788");
		form.findViewById(R.id.RightButton).performClick();
		assertEquals("两次输入密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		// A mismatch also clears the confirmation field, which is why it is typed again below.
		assertEquals("", ((EditText) form.findViewById(R.id.cpwd)).getText().toString());
		type(form, R.id.cpwd, "abc789");
		form.findViewById(R.id.RightButton).performClick();
		waitUntil("the form finished", () -> form.isFinishing());
		// The finished form's result is handed back to root, and root shows the success toast only
		// then.
		returnResult(root, form);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());

		// A fresh login checks the change on the server: the old password now gets the
		// wrong-credentials alert, and the new one reaches the grid menu.
		ActivityLogin login = startWithServerAddress();
		type(login, R.id.partyId, "demo");
		type(login, R.id.userId, "demo1");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitForAlert("用户名或密码错误!");
		assertNotNull(logIn(login, "demo", "demo1", "abc789", ActivityGridMenu.class));
	}

	@Test
	public void wrongOldPasswordIsRefusedAndKeepsTheForm() {
		ActivityGridMenu root = logInAsMember();
		shadowOf(root).clickMenuItem(99);
		ActivityModifyPassword form = next(root, ActivityModifyPassword.class);
		type(form, R.id.opwd, "000000");
		type(form, R.id.pwd, "abc789");
		type(form, R.id.cpwd, "abc789");
		form.findViewById(R.id.RightButton).performClick();
		waitForAlert("原密码错误!");
		// A wrong old password leaves the form open so the user can retry.
		assertFalse(form.isFinishing());
	}

	@Test
	public void homeFromASubMenuReturnsToTheRoot() {
		ActivityGridMenu root = logInAsMember();
		tap(root, 0);
		ActivityGridMenu apps = next(root, ActivityGridMenu.class);
		// Item 101 finishes the sub-menu; once its result reaches root, root stays open.
		shadowOf(apps).clickMenuItem(101);
		assertTrue(apps.isFinishing());
		returnResult(root, apps);
		assertFalse(root.isFinishing());
	}

	@Test
	public void logoutAtTheRootGoesToTheLoginScreenAndEndsTheSession() throws Exception {
		ActivityGridMenu root = logInAsMember();
		assertTrue(sessionAlive());
		shadowOf(root).clickMenuItem(102);
		// Item 102 asks for confirmation before logging out.
		confirm();
		ActivityLogin login = next(root, ActivityLogin.class);
		assertTrue(root.isFinishing());
		// The default of true in this lookup makes the assertion fail if the startFlag extra is
		// missing.
		assertFalse(login.getIntent().getBooleanExtra("startFlag", true));
		waitForLogout();
	}

	@Test
	public void logoutInASubMenuUnwindsToTheRoot() {
		ActivityGridMenu root = logInAsMember();
		tap(root, 0);
		ActivityGridMenu apps = next(root, ActivityGridMenu.class);
		shadowOf(apps).clickMenuItem(102);
		confirm();
		// In a sub-menu, logout does not open the login screen itself. It sets result code 103,
		// and root acts on that code once the result is returned.
		assertEquals(103, shadowOf(apps).getResultCode());
		returnResult(root, apps);
		next(root, ActivityLogin.class);
		assertTrue(root.isFinishing());
	}

	@Test
	public void exitStopsTheMessageServiceAndLogsOut() throws Exception {
		ActivityGridMenu root = logInAsMember();
		shadowOf(root).clickMenuItem(103);
		confirm();
		assertTrue(root.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// The stopped service is read from the application's queue of stopped services.
		assertEquals(ServicePopMessage.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitForLogout();
	}

	@Test
	public void signOutOfTheListMenuSwitchesTheApnAndLogsOut() throws Exception {
		ActivityMenu root = logInWith(false, false, 0, ActivityMenu.class);
		// The list menu's right title button signs out. After confirmation, the shadow resolver
		// has recorded an insert of a cmnet carrier row followed by an update of the preferred
		// APN.
		root.findViewById(R.id.RightButton).performClick();
		confirm();
		ShadowContentResolver resolver = shadowOf(root.getContentResolver());
		ShadowContentResolver.InsertStatement added = resolver.getInsertStatements().get(0);
		assertEquals("content://telephony/carriers", added.getUri().toString());
		assertEquals("cmnet", added.getContentValues().getAsString("apn"));
		ShadowContentResolver.UpdateStatement preferred = resolver.getUpdateStatements().get(0);
		assertEquals("content://telephony/carriers/preferapn", preferred.getUri().toString());
		// Only a non-negative apn_id is checked, not a particular value.
		assertTrue(preferred.getContentValues().getAsInteger("apn_id") >= 0);
		next(root, ActivityLogin.class);
		waitForLogout();
	}

	@Test
	public void listMenuPassesResultCodesUpToTheRoot() {
		ActivityMenu root = logInWith(false, false, 0, ActivityMenu.class);
		tap(root, 0);
		ActivityMenu apps = next(root, ActivityMenu.class);
		tap(apps, 1);
		next(apps, ActivityMenu.class);
		// a changed user (1006) travels up and the root rebuilds its rows
		shadowOf(apps).receiveResult(shadowOf(apps).getNextStartedActivityForResult().intent, 1006, null);
		assertTrue(apps.isFinishing());
		// Root receives the same 1006 code and, unlike the sub-menu, stays open with its rows
		// rebuilt.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, 1006, null);
		assertFalse(root.isFinishing());
		assertEquals("[移动办公, 客户管理, 我的工作]", labels(root).toString());
		// exit (104) from a sub-menu ends at the root: message service stopped, logged out
		tap(root, 0);
		ActivityMenu again = next(root, ActivityMenu.class);
		shadowOf(again).clickMenuItem(103);
		confirm();
		// Exit in a sub-menu sets 104 instead of acting directly; the stop and the logout happen
		// at root.
		assertEquals(104, shadowOf(again).getResultCode());
		returnResult(root, again);
		assertTrue(root.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(ServicePopMessage.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitForLogout();
	}

	@Test
	public void listMenuHandlesHomePasswordAndLogoutResults() {
		ActivityMenu root = logInWith(false, false, 0, ActivityMenu.class);
		tap(root, 0);
		ActivityMenu apps = next(root, ActivityMenu.class);
		shadowOf(apps).clickMenuItem(101);
		assertTrue(apps.isFinishing());
		returnResult(root, apps);
		assertFalse(root.isFinishing());

		shadowOf(root).clickMenuItem(99);
		next(root, ActivityModifyPassword.class);
		// Result code 10000 arriving from the password form is enough to make the list menu show
		// the success toast; the form itself is never filled in here.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, 10000, null);
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());

		tap(root, 0);
		ActivityMenu again = next(root, ActivityMenu.class);
		shadowOf(again).clickMenuItem(102);
		confirm();
		assertEquals(103, shadowOf(again).getResultCode());
		returnResult(root, again);
		assertFalse(next(root, ActivityLogin.class).getIntent().getBooleanExtra("startFlag", true));
		assertTrue(root.isFinishing());
	}

	@Test
	public void messageServicePollsWithTheSessionAndNotifiesOnlyNewMessages() throws Exception {
		// The interval spinner is set to position 1. The login is expected to start
		// ServicePopMessage, and the test then runs that intent through Robolectric itself.
		ActivityGridMenu root = logInWith(true, false, 1, ActivityGridMenu.class);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServicePopMessage.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ServicePopMessage.class, started).create().startCommand(0, 1);
		final ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitUntil("a notification", () -> notifications.getNotification(1) != null);
		// Notification 1 carries number 2 after the first poll.
		assertEquals(2, notifications.getNotification(1).number);

		// a message arrives on the server; the next poll (five minutes later) brings only that one
		JSONObject messages = server.store().object("messages.json");
		messages.getJSONArray("demo").put(new JSONObject()
				.put("title", "新任务").put("time", "2024-05-03 08:00:00").put("content", "请处理").put("url", ""));
		server.store().write("messages.json", messages);
		// Advancing the main looper five minutes triggers the next poll. A number of 1 on the same
		// notification shows that messages already seen are not counted again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitUntil("the second notification", () -> notifications.getNotification(1).number != 2);
		Notification second = notifications.getNotification(1);
		assertEquals(1, second.number);

		// The notification's content intent is replayed to open the message list. The list holds
		// only the new message, and tapping it flips to the detail child.
		ActivityPopMessage pop = launch(ActivityPopMessage.class, shadowOf(second.contentIntent).getSavedIntent());
		ListView list = (ListView) pop.findViewById(R.id.message_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("请处理", ((TextView) pop.findViewById(R.id.content_text)).getText().toString());
		assertEquals(1, ((ViewFlipper) pop.findViewById(R.id.messageg_fliper)).getDisplayedChild());
		assertNotNull(root);
	}

	@Test
	public void shortcutBarRunsItsUrlsAndShowsTheRestUnderMore() {
		ActivityGridMenu root = logInAsMember();
		// The shortcut bar (id 100002) has four cells. Cell 2 starts a report with reportDefId
		// r_dzgg_all, and cell 3 opens a popup listing two more shortcuts.
		AdapterView<?> bar = (AdapterView<?>) root.findViewById(100002);
		assertEquals(4, bar.getAdapter().getCount());
		bar.performItemClick(bar.getAdapter().getView(2, null, bar), 2, 2);
		assertEquals("r_dzgg_all", shadowOf(root).getNextStartedActivity().getStringExtra("reportDefId"));
		bar.performItemClick(bar.getAdapter().getView(3, null, bar), 3, 3);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		AdapterView<?> rest = (AdapterView<?>) more.getContentView().findViewById(R.id.shortcutBar);
		assertEquals(2, rest.getAdapter().getCount());
		rest.performItemClick(rest.getAdapter().getView(0, null, rest), 0, 0);
		Intent report = shadowOf(root).getNextStartedActivity();
		assertEquals(ActivityReport.class.getName(), report.getComponent().getClassName());
		assertEquals("r_dzgg_stat", report.getStringExtra("reportDefId"));
	}

	@Test
	public void pushedUrlRunsWhenLoggedIn() throws Exception {
		logInAsMember();
		Application app = RuntimeEnvironment.getApplication();
		File pushed = new File(app.getFilesDir(), "push.json");
		// The pushed payload is written to a file and passed by its path in the fileName extra;
		// its url object names a report action and a report id.
		Files.write(pushed.toPath(), "{\"url\": {\"actionType\": \"report\", \"rptid\": \"r_dzgg_all\"}}".getBytes("UTF-8"));
		ActivityReceivePushMessage push = launch(ActivityReceivePushMessage.class,
				new Intent(app, ActivityReceivePushMessage.class).putExtra("fileName", pushed.getPath()));
		assertEquals("你有新的消息", ((TextView) push.findViewById(R.id.push_message)).getText().toString());
		// Confirming the prompt starts ActivityReport with the pushed rptid as its reportDefId.
		push.findViewById(R.id.push_sure).performClick();
		Intent report = shadowOf(push).getNextStartedActivity();
		assertEquals(ActivityReport.class.getName(), report.getComponent().getClassName());
		assertEquals("r_dzgg_all", report.getStringExtra("reportDefId"));
	}
}
