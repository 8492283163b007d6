/*
 * Runs MainActivity once under Robolectric, picks the scenario from system properties, and prints
 * which path the activity took. One path starts a player intent and advances time. The other shows
 * a dialog that the run may answer. start registers activities for nekoland and https VIEW intents
 * before it builds the activity, so what is registered decides whether MainActivity launches or
 * prompts. MainActivityTest reuses start and PLAYER.
 */
package net.taldebex.nekoland.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: runs the real MainActivity with Robolectric as its Android host and prints what it
 * did. The player app and a browser are stand-ins registered with Robolectric's package manager.
 * mvn test -Dtest=Launch [-Dplayer=absent] [-Danswer=install|cancel] [-Dlocale=zh_CN]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Registered for the nekoland scheme only when the player is present; MainActivityTest
	 * compares the launched intent's component with it.
	 */
	static final ComponentName PLAYER =
			new ComponentName("net.taldebex.nekoland", "net.taldebex.nekoland.MainActivity");

	@Test
	public void launch() throws Exception {
		// Sends Robolectric's log output to stdout so it appears between the printed results.
		ShadowLog.stream = System.out;
		// Takes the zh_CN form; the underscore becomes a hyphen, giving zh-CN, which
		// forLanguageTag accepts. It must run before start so the activity sees the locale.
		if (System.getProperty("locale") != null)
			Locale.setDefault(Locale.forLanguageTag(System.getProperty("locale").replace('_', '-')));
		// The player counts as present unless the property is exactly "absent"; an unset property
		// means present.
		MainActivity activity = start(!"absent".equals(System.getProperty("player")));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (intent != null) {
			System.out.println("Player intent: data=" + intent.getDataString() + " component="
					+ intent.getComponent().flattenToString() + " flags=0x" + Integer.toHexString(intent.getFlags()));
			// Advances the main looper by 15 s of virtual time so delayed work posted by the
			// activity runs; MainActivityTest pins the finish at exactly 15000 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			System.out.println("After 15 s:");
		} else if (dialog != null) {
			System.out.println("Dialog: title=" + shadowOf(dialog).getTitle() + " message=" + shadowOf(dialog).getMessage()
					+ " button=" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			// The empty default presses nothing, so the dialog stays open and only the finishing
			// state is printed.
			String answer = System.getProperty("answer", "");
			if (answer.equals("install"))
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			else if (answer.equals("cancel"))
				dialog.cancel();
			// Runs main-thread work queued by the click or cancel before the next started activity
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent page = shadowOf(activity).getNextStartedActivity();
			if (page != null)
				System.out.println("Opened page: " + page.getDataString());
		}
		System.out.println("Activity finishing: " + activity.isFinishing());
	}

	/** Starts MainActivity as a device would: starting an absent activity throws. */
	static MainActivity start(boolean player) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (player)
			register(app, PLAYER, "nekoland");
		register(app, new ComponentName("browser.standin", "browser.standin.Browser"), "https");
		// Makes startActivity throw when no registered activity resolves the intent. Without it
		// every intent would just be recorded, so registration has to happen before the activity
		// is built.
		shadowOf(app).checkActivities(true);
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	/** Registers a stand-in activity that takes VIEW intents of the scheme. */
	static void register(Application app, ComponentName component, String scheme) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents passed to startActivity resolve only against filters that carry
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}
}
