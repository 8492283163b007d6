/*
 * Checks MainActivity's two outcomes through Launch.start. With the player registered, it sends
 * one VIEW intent and finishes 15 s later. Without it, an install dialog appears: the button opens
 * a page chosen by locale, and cancelling finishes the activity.
 */
package net.taldebex.nekoland.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsPlayerThenFinishesAfter15s() throws Exception {
		MainActivity activity = Launch.start(true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("nekoland://launch?id=5237&type=standalone", intent.getDataString());
		assertEquals(Launch.PLAYER, intent.getComponent());
		// The flags must equal exactly NEW_TASK | CLEAR_TASK, with no other bits set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
		// Splitting the wait into 14999 ms and 1 ms pins the finish delay to exactly 15000 ms of
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14999));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(activity.isFinishing());
	}

	/** With the player absent: checks the dialog, presses Install and returns the page opened. */
	private String install() throws Exception {
		MainActivity activity = Launch.start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sample Adventure", shadowOf(dialog).getTitle());
		assertEquals("This game needs the player app. Install it now?", shadowOf(dialog).getMessage());
		assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}

	@Test
	public void installOpensStorePageForLocale() throws Exception {
		assertEquals("https://applink.example/?link=https://launch?standaloneId=5237&apn=net.taldebex.nekoland&efr=1",
				install());
		// The first call runs in the test's default locale and the second in Locale.CHINA, which
		// shows the install page is picked from the default locale.
		Locale.setDefault(Locale.CHINA);
		assertEquals("https://www.taptap.com/app/141039", install());
	}

	@Test
	public void cancelFinishes() throws Exception {
		MainActivity activity = Launch.start(false);
		// Cancelling without pressing a button must still finish the activity; idle runs the
		// cancel handling.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
