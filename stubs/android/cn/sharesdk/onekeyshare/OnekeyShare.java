// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), which no package
// registry serves. show() hands the text, and the image file where it exists, to Android's own
// share chooser (Intent.ACTION_SEND) instead of ShareSDK's platform list.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public OnekeyShare() {
	}

	/** There is no SSO with the system chooser: does nothing. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * Opens the system share chooser with the text (subject: the title) and, where the image file
	 * exists, the image as EXTRA_STREAM.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		try {
			context.startActivity(chooser(context, send));
		} catch (RuntimeException e) {
			// Android 7+ refuses file:// URIs leaving the app (FileUriExposedException): share
			// the text alone.
			if (!send.hasExtra(Intent.EXTRA_STREAM)) {
				throw e;
			}
			send.removeExtra(Intent.EXTRA_STREAM);
			send.setType("text/plain");
			context.startActivity(chooser(context, send));
		}
	}

	private Intent chooser(Context context, Intent send) {
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return chooser;
	}
}
