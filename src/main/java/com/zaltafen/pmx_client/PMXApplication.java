/*
 * Holds the process-wide objects created once at startup: the database helper, a Volley request
 * queue, an image loader backed by a small in-memory bitmap cache, and a receiver that turns
 * connectivity broadcasts into bus events. onCreate stores the instance in a static field first,
 * and the static getters read that field. They therefore work only after the application has been
 * created; before that getInstance returns null and the other getters throw NullPointerException.
 * Other classes reach these objects only through the static accessors.
 */
package com.zaltafen.pmx_client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;

public class PMXApplication extends Application {

	private static PMXApplication sInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the helpers below are built, so the static getters see this instance from
		// here on.
		sInstance = this;
		DatabaseHelper.init(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, createImageCache());
		registerConnectivityReceiver();
	}

	private ImageLoader.ImageCache createImageCache() {
		// LruCache without an overridden sizeOf counts entries, so the limit is 50 bitmaps
		// whatever their byte size; the least recently used one is evicted first.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
		return new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		};
	}

	private void registerConnectivityReceiver() {
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The event carries no data, so subscribers must query the connectivity state
				// themselves.
				EventBusProvider.getInstance().post(new NetworkChangedEvent());
			}
		};
		// Registered on the application context rather than on a screen, so it keeps receiving for
		// as long as the process runs.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static PMXApplication getInstance() {
		return sInstance;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return sInstance.getResources().getDisplayMetrics();
	}

	public static ImageLoader getImageLoader() {
		return sInstance.mImageLoader;
	}

	public static RequestQueue getRequestQueue() {
		return sInstance.mRequestQueue;
	}
}
