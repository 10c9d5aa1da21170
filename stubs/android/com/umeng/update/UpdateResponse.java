// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse), which no package registry
// serves: the update server's answer. The app only passes it back to
// UmengUpdateAgent.showUpdateDialog, so it holds nothing.
package com.umeng.update;

public class UpdateResponse {
}
