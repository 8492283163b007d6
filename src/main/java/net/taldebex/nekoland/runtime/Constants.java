/*
 * Holds the log tag that the runtime's Log calls share.
 */
package net.taldebex.nekoland.runtime;

public class Constants {
	public static final String TAG = "nekoland.runtime";
}
