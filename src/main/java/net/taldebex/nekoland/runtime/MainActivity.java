/*
 * Launches the game in the separate player app: onCreate reads the bundled info.xml for the name
 * and short ID, then runGame starts the player through an explicit intent. If that fails, a dialog
 * offers a store page; otherwise this activity finishes after a delay. The static singleton set in
 * onCreate backs Utility's helpers.
 */
package net.taldebex.nekoland.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.nekoland.game5237.R;

import org.w3c.dom.Document;

public class MainActivity extends Activity {

	private static MainActivity singleton;

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static MainActivity get() {
		return singleton;
	}

	/**
	 * Reads the whole asset in one read sized by available() and decodes it with the platform
	 * default charset; returns null if opening or reading throws.
	 */
	private String readAsset(String filename) {
		AssetManager assets = getAssets();
		String res = null;
		try (InputStream is = assets.open(filename)) {
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			res = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	private String gameName;
	private String gameShortID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = this;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// A null from readAsset or a missing Name or ShortID element surfaces as an exception
			// here, so the catch below logs it and closes the activity.
			Document doc = db.parse(new ByteArrayInputStream(readAsset("info.xml").getBytes("UTF-8"))); //$NON-NLS-1$
			gameName = doc.getElementsByTagName("Name").item(0).getTextContent(); //$NON-NLS-1$
			gameShortID = doc.getElementsByTagName("ShortID").item(0).getTextContent(); //$NON-NLS-1$
			runGame();
		} catch (Exception e) {
			Log.w(Constants.TAG, e);
			finish();
		}
	}

	private void runGame() {
		String marketURL = "https://applink.example/?link=https://launch?standaloneId="+gameShortID+"&apn=net.taldebex.nekoland&efr=1"; //$NON-NLS-1$ //$NON-NLS-2$
		// Compares the full locale string, so only the zh_CN locale switches to the other store
		// page.
		if (Locale.getDefault().toString().equalsIgnoreCase("zh_CN"))
			marketURL = "https://www.taptap.com/app/141039"; //$NON-NLS-1$

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("nekoland://launch?id="+gameShortID+"&type=standalone")); //$NON-NLS-1$ //$NON-NLS-2$
			intent.setClassName("net.taldebex.nekoland", "net.taldebex.nekoland.MainActivity"); //$NON-NLS-1$ //$NON-NLS-2$
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Throws when no such component is installed, which is what sends control to the
			// install dialog.
			startActivity(intent);
			delayedFinish();
		} catch (Exception exc) {
			// The player app is not installed: offer to open the store page
			final String finalMarketURL = marketURL;
			new AlertDialog.Builder(this)
				.setTitle(gameName)
				.setMessage(getString(R.string.alert_install_player))
				.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse(finalMarketURL));
						startActivity(marketIntent);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
		}
	}

	private void delayedFinish() {
		// Runs on the thread that called runGame, finishing this activity 15000 ms (15 s) after
		// the player was launched.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		},15000);
	}
}
