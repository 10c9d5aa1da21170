/*
 * Downloads an image on a background thread, decodes and downsamples it through FileUitls, and
 * writes it as a JPEG into FileUitls.CASH_DIR. It then passes the saved file path to the caller's
 * ImageCallback through a Handler.
 */
package com.wx.coach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader {

	Context mContext;

	public interface ImageCallback {
		public void imageLoaded(String loadedImage);
	}

	public AsyncImageLoader(Context _mContext) {
		this.mContext = _mContext;
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// The no-argument Handler binds to the looper of the thread that calls loadDrawable, so
		// that thread needs a Looper, as the main thread has.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				imageCallback.imageLoaded(message.obj.toString());
			}
		};
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					URL url = new URL(imageUrl);
					is = (InputStream) url.getContent();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = FileUitls.getNetWorkBitmap(mContext, is);
				// The cache name is the text after the last slash, so .../a/b.jpg becomes b.jpg; a
				// URL with no slash keeps the whole string.
				String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				String path = FileUitls.CASH_DIR + fileName;

				FileUitls.saveBitmap(bitmap, path);

				// the cached file path is handed back on the handler's thread
				Message message = handler.obtainMessage(0, path);
				handler.sendMessage(message);
			}
		}.start();
		// Always null; the result arrives only through imageCallback.
		return null;
	}
}
