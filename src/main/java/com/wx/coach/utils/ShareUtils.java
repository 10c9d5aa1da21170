/*
 * Opens ShareSDK's one-key share dialog. The text argument fills the title link, body, comment and
 * site name, imgUrl is a local image path, and the link and site URL are fixed values.
 */
package com.wx.coach.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.wx.coach.R;

public class ShareUtils {

	public static void showShare(Context context,String text,String imgUrl) {
		// initSDK runs on each call, before the OnekeyShare is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(context.getString(R.string.share));
		// titleUrl 跳转链接
		oks.setTitleUrl(text);
		// text是分享文本
		oks.setText(text);
		// imagePath是图片的本地路径
		oks.setImagePath(imgUrl);
		oks.setUrl("http://sharesdk.cn");
		// comment是对这条分享的评论
		oks.setComment(text);
		// site是分享此内容的网站名称
		oks.setSite(text);
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(context);
	}
	
	
}
