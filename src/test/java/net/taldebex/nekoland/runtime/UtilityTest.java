/*
 * Tests Utility's static helpers. Before each test a MainActivity is created, and Utility's
 * results are compared with that activity's cache directory and system services. Folder tests work
 * inside a temporary folder. deviceID sets phone and Wi-Fi values in the shadows and checks the
 * order in which Utility falls back between them.
 */
package net.taldebex.nekoland.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	/**
	 * Gives a fresh directory for each test that is removed afterwards, so folder sizes start from
	 * empty.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
	}

	@Test
	public void paths() {
		assertEquals(activity.getCacheDir().getAbsolutePath(), Utility.getCacheDir());
		assertEquals("/data/data/net.nekoland.game5237/files/", Utility.getResourceDir());
		// Joins with the platform separator and adds no trailing one.
		assertEquals("a" + File.separator + "b", Utility.pathCombine("a", "b"));
	}

	@Test
	public void folders() throws IOException {
		String root = tmp.getRoot().getPath();
		// Creates the nested a/b under root, which must exist before a/b/y is written.
		Utility.dirChecker(root, "a/b");
		Files.write(new File(root, "x").toPath(), new byte[3]);
		Files.write(new File(root, "a/b/y").toPath(), new byte[4]);
		// The size sums file bytes recursively: 3 from x plus 4 from a/b/y gives 7.
		assertEquals(7, Utility.getFolderSize(root));
		Utility.deleteFolder(root + "/a");
		assertFalse(new File(root, "a").exists());
		assertEquals(3, Utility.getFolderSize(root));
		// A folder that no longer exists reports 0 rather than failing.
		assertEquals(0, Utility.getFolderSize(root + "/a"));
	}

	@Test
	public void deviceID() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Setting the info object back makes later lookups return this same instance, so the MAC
		// changes below reach Utility.
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(phone).setDeviceId("350000000000002");
		// MD5 of "350000000000002," is 0476...: the leading zero is dropped
		assertEquals("476131b2a0e4b66fd5ee4459525068d", Utility.getDeviceID());
		// With no device ID, the hash falls back to the MAC without its colons.
		shadowOf(phone).setDeviceId(null);
		assertEquals("cda1a893b61c3f48484848bb97a1be9c", Utility.getDeviceID()); // "aabbccddeeff,"
		shadowOf(info).setMacAddress(null);
		// With both the device ID and the MAC null, the fixed fallback string is returned.
		assertEquals("NO_DEVICE_HASH", Utility.getDeviceID());
	}

	@Test
	public void contentDisposition() {
		// Spaces around "=" and the quotes are stripped; the next case has no spaces or quotes.
		assertEquals("a.zip", Utility.parseContentDisposition("attachment; filename = \"a.zip\""));
		assertEquals("a.zip", Utility.parseContentDisposition("attachment;filename=a.zip"));
		// A header with no filename part yields null.
		assertNull(Utility.parseContentDisposition("inline"));
	}
}
