package com.m123.chat.android.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader, one per application: downloads a picture on a background thread, keeps it in a
 * memory cache (profile pictures and album contents apart) and shows it in an ImageView.
 */
public class PictureLoader {

	private static PictureLoader instance;

	private final Map<String, Bitmap> pictureCache = new HashMap<>();
	private final Map<String, Bitmap> albumCache = new HashMap<>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private PictureLoader() {
	}

	public static synchronized PictureLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PictureLoader();
		}
		return instance;
	}

	/**
	 * Drops the instance (and its caches); the next getInstance creates a new one.
	 */
	public static synchronized void clearInstance() {
		if (instance != null) {
			instance.executor.shutdownNow();
		}
		instance = null;
	}

	public void clearPictureCache() {
		synchronized (pictureCache) {
			pictureCache.clear();
		}
	}

	public void clearAlbumCache() {
		synchronized (albumCache) {
			albumCache.clear();
		}
	}

	/**
	 * Shows the picture at url in imageView: from the cache, otherwise downloaded on a background
	 * thread. The view keeps the url as its tag, so a recycled view does not get an old picture.
	 *
	 * @param album true for an album content (album cache), false for a profile picture
	 */
	public void loadImage(final String url, final ImageView imageView, boolean album) {
		final Map<String, Bitmap> cache = album ? albumCache : pictureCache;
		imageView.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows an album content (its url already asks for the size) in imageView. Used by profile.
	 *
	 * @param sizePx the size in pixels the url asks for
	 * @param defaultResId drawable shown until the picture arrives, -1 for none
	 */
	public void displayImage(String url, ImageView imageView, int sizePx, int defaultResId) {
		if (defaultResId > 0) {
			imageView.setImageResource(defaultResId);
		}
		loadImage(url, imageView, true);
	}

	/**
	 * Downloads the picture at url into the profile picture cache unless it is there (blocking: call
	 * on a worker thread). Used by contacts (PictureUtils.preLoadProfilePicture).
	 */
	public void preloadImage(String url) {
		synchronized (pictureCache) {
			if (pictureCache.containsKey(url)) {
				return;
			}
		}
		Bitmap bitmap = download(url);
		if (bitmap != null) {
			synchronized (pictureCache) {
				pictureCache.put(url, bitmap);
			}
		}
	}

	private static Bitmap download(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}
}
