// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no package registry serves.
// Sharing goes through Android's own share chooser (see OnekeyShare), so there is nothing to
// set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Does nothing; safe to call before every share. */
	public static void initSDK(Context context) {
	}
}
