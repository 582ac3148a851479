/*
 * Decodes an image file off the main thread, then shows it in an ImageView with a short fade-in
 * and tells an optional listener.
 */
package com.zaltafen.pmx_client.utils.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zaltafen.pmx_client.listener.AutomatikInvokerTaskListener;
import com.zaltafen.pmx_client.utils.Utils;

public class BitmapLoader {

	private static final int FADE_IN_MS = 200;

	// the listener may be null
	public static void loadBitmapWithAnimation(final String path, final ImageView imageView,
			final AutomatikInvokerTaskListener<Bitmap> listener) {
		Utils.executeBackgroundTask(new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// Returns null when the file is missing or cannot be decoded; the ImageView then
				// shows nothing.
				return BitmapFactory.decodeFile(path);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(FADE_IN_MS);
				// The view fades from transparent to opaque, even when the bitmap is null.
				imageView.startAnimation(fadeIn);
				if (listener != null) {
					listener.onTaskFinished(bitmap);
				}
			}
		});
	}
}
