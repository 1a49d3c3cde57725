/*
 * Loads pictures by URL. A cache hit is answered synchronously and also returned. A miss starts a
 * thread that downloads the image, saves a copy under tcwy on external storage, caches it and
 * posts the result to the main thread. Entries are soft references, so the system may clear them
 * under memory pressure, and the next request downloads again. A failed load delivers null to the
 * callback and is not cached.
 */
package com.teltazo.android.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 在后台线程下载图片，回到主线程交给回调；下载过的图片缓存在内存里，并在存储卡 tcwy 目录下留一份
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		// get() is checked because a soft reference can remain in the map after its drawable has
		// been cleared.
		if (softReference != null && softReference.get() != null) {
			imageCallback.imageLoaded(softReference.get(), imageUrl);
			return softReference.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		// null on a miss; the picture then arrives only through the callback.
		return null;
	}

	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			// 在存储卡 tcwy 目录下留一份，文件名同网上的：编辑页面不换图提交时上传的就是它
			File file = new File(Environment.getExternalStorageDirectory(), "tcwy/" + url.substring(url.lastIndexOf('/') + 1));
			// The saved file is named by the last path segment of the URL, so URLs ending in the
			// same name overwrite one another's copy.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes.toByteArray());
			out.close();
			// Decodes from the buffered bytes, since the network stream has already been consumed.
			return Drawable.createFromStream(new ByteArrayInputStream(bytes.toByteArray()), "src");
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
