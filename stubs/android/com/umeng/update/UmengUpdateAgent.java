// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no package
// registry serves. The check answers as an update server with no newer version would: status 1
// ("no update") to the listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Status 1 of Umeng's UpdateStatus: no newer version. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	/** The stand-in never shows a dialog of its own, so the flag is not used. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Starts the check; the listener registered at this moment is called once, later, on the
	 * main thread.
	 */
	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	/**
	 * Only meant for status 0 (update available), which the stand-in never reports: does nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
