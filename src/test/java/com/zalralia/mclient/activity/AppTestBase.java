package com.zalralia.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import mserver.MServer;
import mserver.Records;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs the app as a device would: the stand-in server runs in-process, the app starts at its launcher
 * activity, and each activity that a screen starts is created in turn. The server address is set the way a
 * user sets it, on the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MServer server;

	@Before
	public void startServer() throws Exception {
		server = MServer.start(0, new File("stubs/mserver/data"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (background HTTP runs on real threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity to start another one, and creates it as the device would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return launch(expected, started[0]);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Hands the started-for-result activity's result back to the one that started it. */
	protected static void returnResult(Activity from, Activity to) {
		Intent request = shadowOf(from).peekNextStartedActivityForResult() != null
				? shadowOf(from).getNextStartedActivityForResult().intent : null;
		assertNotNull(request);
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Starts the app at its launcher activity and follows the splash screen to the login screen. */
	protected ActivityLogin startToLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityMClient start = launch(ActivityMClient.class, launch);
		return next(start, ActivityLogin.class);
	}

	/** The settings screen from the login screen's menu: the server address typed and saved. */
	protected ActivitySetting openSettings(ActivityLogin login) {
		shadowOf(login).clickMenuItem(0);
		return next(login, ActivitySetting.class);
	}

	protected static void saveSettings(ActivityLogin login, ActivitySetting setting) {
		setting.findViewById(R.id.RightButton).performClick();
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
	}

	protected ActivityLogin startWithServerAddress() {
		ActivityLogin login = startToLogin();
		ActivitySetting setting = openSettings(login);
		((EditText) setting.findViewById(R.id.url)).setText(server.url());
		saveSettings(login, setting);
		return login;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and returns the main menu screen that opens. */
	protected <T extends Activity> T logIn(ActivityLogin login, String partyId, String userId, String pwd,
			Class<T> menu) {
		type(login, R.id.partyId, partyId);
		type(login, R.id.userId, userId);
		type(login, R.id.password, pwd);
		((Button) login.findViewById(R.id.loginButton)).performClick();
		return next(login, menu);
	}

	protected ActivityGridMenu logInAsMember() {
		return logIn(startWithServerAddress(), "demo", "demo1", "123456", ActivityGridMenu.class);
	}

	/** The newest dialog, once it is showing. */
	protected static Dialog waitForDialog() {
		waitUntil("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The newest alert (not a progress dialog), once it is showing. */
	protected static AlertDialog waitForAlert() {
		waitUntil("an alert", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The first view of the type in the tree, depth first. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The options menu as the device builds it, and a tap on the item with this title
	 * (in a sub-menu too). */
	protected static void tapMenu(Activity a, String title) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				a.onOptionsItemSelected(item);
				return;
			}
			if (item.hasSubMenu()) {
				for (int j = 0; j < item.getSubMenu().size(); j++) {
					if (title.equals(item.getSubMenu().getItem(j).getTitle().toString())) {
						a.onOptionsItemSelected(item.getSubMenu().getItem(j));
						return;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The first ListView of the activity's window. */
	protected static ListView listView(Activity activity) {
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	/** Ticks the check box of the record with this key on the list's current page. */
	protected static void select(Activity list, int key) {
		ListView lv = listView(list);
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			if (String.valueOf(key).equals(((Map) lv.getAdapter().getItem(i)).get("key"))) {
				View row = lv.getAdapter().getView(i, null, lv);
				((CheckBox) row.findViewById(1000)).performClick();
				return;
			}
		}
		throw new AssertionError("no record " + key);
	}

	protected static View pageButton(Activity list, String label) {
		ViewGroup strip = (ViewGroup) list.findViewById(998);
		for (int r = 0; r < strip.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) strip.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				if (label.equals(((TextView) row.getChildAt(i)).getText().toString())) {
					return row.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no page button " + label);
	}

	/** The success message of a delete or service, closed. */
	protected static void done(String message) {
		AlertDialog done = waitForAlert();
		assertEquals("操作成功", shadowOf(done).getTitle().toString());
		assertEquals(message, shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String status(String key) throws Exception {
		return Records.value(Records.find(server.store(), "customer", key), "status");
	}

	protected static String value(Activity list, int key, String field) {
		Adapter adapter = listView(list).getAdapter();
		for (int i = 1; i < adapter.getCount(); i++) {
			Map record = (Map) adapter.getItem(i);
			if (String.valueOf(key).equals(record.get("key"))) {
				return (String) ((Map) ((Map) record.get("data")).get(field)).get("value");
			}
		}
		return null;
	}

	/** Robolectric's TabHost never puts a tab's content into the layout; the device's does. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
