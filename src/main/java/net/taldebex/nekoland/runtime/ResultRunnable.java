/*
 * Callback interface that receives a single boolean outcome through run.
 */
package net.taldebex.nekoland.runtime;

public interface ResultRunnable {
	public void run(boolean result);
}
