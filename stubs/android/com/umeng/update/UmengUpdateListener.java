// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener), which no package
// registry serves: the callback of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * updateStatus as Umeng's UpdateStatus: 0 update available, 1 no update, 2 no Wi-Fi,
	 * 3 timeout.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
