/*
 * Keeps a single static wake lock for the process: acquire first releases any lock it holds, then
 * takes a new one that also wakes the screen, and release does nothing when no lock is held.
 */
package com.seltaza.dryvi;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock while a push message is shown.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dryv:push");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
