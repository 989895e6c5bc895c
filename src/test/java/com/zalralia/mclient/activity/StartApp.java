package com.zalralia.mclient.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program on Robolectric and does the device's part: starts the launcher activity that the manifest
 * names (MAIN/LAUNCHER), creates each activity that a screen starts from the intent it was started with, and
 * prints the screen it comes to rest on. Run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** How long no screen may start another one before the program counts as resting. */
	private static final long QUIET_MS = 5000;

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("started: " + type.getName());
			intent = nextStarted(screen);
		}
		TextView title = (TextView) screen.findViewById(R.id.TitleText);
		System.out.println("screen: " + screen.getClass().getName() + ", title: "
				+ (title != null ? title.getText() : screen.getTitle()));
	}

	/** The next activity that the program starts, or null when none starts for QUIET_MS. */
	private static Intent nextStarted(Activity from) throws InterruptedException {
		long end = System.currentTimeMillis() + QUIET_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
