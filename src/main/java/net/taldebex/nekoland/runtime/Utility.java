/*
 * Static helpers for paths, folder size and deletion, Content-Disposition parsing and a hashed
 * device identifier. Those that use MainActivity.get() work only after that activity's onCreate
 * has set it.
 */
package net.taldebex.nekoland.runtime;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	/**
	 * Captures the filename after attachment; with optional surrounding quotes, e.g. attachment;
	 * filename="save.zip" yields save.zip; matching is case-sensitive.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN =
			Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");
	public static native void nativeSetEnv(String key, String value);

	public static String getCacheDir() {
		return MainActivity.get().getApplicationContext().getCacheDir().getAbsolutePath();
	}

	public static String getResourceDir() {
		return getResourceDir(MainActivity.get());
	}

	public static String getResourceDir(Context context) {
		// Builds the path from the package name rather than asking the context, e.g. package a.b
		// gives /data/data/a.b/files/ with a trailing slash.
		return "/data/data/" + context.getApplicationContext().getPackageName() + "/files/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getDeviceID() {
		StringBuilder deviceID = new StringBuilder();
		TelephonyManager phoneMgr = (TelephonyManager) MainActivity.get().getSystemService(
				Context.TELEPHONY_SERVICE);
		WifiManager wifiMgr = (WifiManager) MainActivity.get().getSystemService(
				Context.WIFI_SERVICE);

		if (phoneMgr.getDeviceId() != null
				&& phoneMgr.getDeviceId().length() > 0) {
			deviceID.append(phoneMgr.getDeviceId() + ","); //$NON-NLS-1$
		}

		// Fall back to the Wi-Fi MAC address, turning Wi-Fi on briefly if needed
		if (deviceID.length() == 0) {
			if (wifiMgr.getConnectionInfo().getMacAddress() != null
					&& wifiMgr.getConnectionInfo().getMacAddress().length() > 0) {
				// Colons are stripped and a comma appended, so MAC aa:bb:cc becomes aabbcc, before
				// hashing.
				deviceID.append(wifiMgr.getConnectionInfo().getMacAddress().replaceAll(":", "") //$NON-NLS-1$ //$NON-NLS-2$
							+ ","); //$NON-NLS-1$
			} else if (wifiMgr.setWifiEnabled(true)) {
				if (wifiMgr.getConnectionInfo().getMacAddress() != null
						&& wifiMgr.getConnectionInfo().getMacAddress().length() > 0) {
					deviceID.append(wifiMgr.getConnectionInfo().getMacAddress().replaceAll(":", "") //$NON-NLS-1$ //$NON-NLS-2$
								+ ","); //$NON-NLS-1$
				}
				// Wi-Fi is switched back off after the second read, whether or not that read found
				// an address.
				wifiMgr.setWifiEnabled(false);
			}
		}

		if (deviceID.length() == 0) {
			return "NO_DEVICE_HASH"; //$NON-NLS-1$
		}

		try {
			byte[] data = deviceID.toString().getBytes();
			MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			digest.update(data, 0, data.length);
			// Signum 1 keeps the value positive; toString(16) drops leading zeros, so the hex
			// string can be shorter than 32 characters.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sums file lengths recursively; a path that does not exist or lists no files counts as 0.
	 */
	public static long getFolderSize(String dir){
		File file = new File(dir);
		long size=0;
		if (file.exists()) {
			File[] fileList = file.listFiles();
			// listFiles returns null for a regular file, so passing a file path gives 0 rather
			// than its length.
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size += getFolderSize(fileList[i].getAbsolutePath());
				} else {
					size += fileList[i].length();
				}
			}
		}
		return size;
	}

	public static void deleteFolder(String path) {
		try {
			File f = new File(path);
			if (f.isDirectory()) {
				// Children go first because File.delete fails on a non-empty directory; any
				// exception is logged, not thrown.
				for (File c : f.listFiles())
					deleteFolder(c.getAbsolutePath());
			}
			f.delete();
		} catch (Exception e) {
			Log.w(Constants.TAG, e);
		}
	}

	public static void dirChecker(String sdcardPath, String dir) {
		dir = sdcardPath + "/" + dir; //$NON-NLS-1$

		File f = new File(dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			// find searches anywhere in the header, so text before attachment is ignored; no match
			// returns null.
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {}
		return null;
	}

	public static String pathCombine(String a, String b) {
		File f = new File(a);
		return new File(f, b).getPath();
	}
}
