/*
 * Loads an image on its own thread, downloading it into FilePath.CACHE only when no cached file
 * exists, then hands the drawable to the callback on the main thread.
 */
package com.solritra.words4.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.util.FilePath;

import java.io.File;

/**
 * 异步加载图片：下载的图片以URL的文件名存在FilePath.CACHE下，已缓存的不再下载；结果在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Bound to the main looper, so callbacks can touch views whichever thread created the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			public void run() {
				// The cache name is the text after the last '/', so two URLs ending in the same
				// name share one file.
				final String path = FilePath.CACHE + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
				if (!new File(path).exists()) {
					DownloadFile.downLoad(imageUrl, path);
				}
				// If the file is missing or cannot be decoded this is null, and the callback still
				// runs with null.
				final Drawable drawable = Drawable.createFromPath(path);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
	}
}
