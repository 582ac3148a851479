/*
 * Blurs a bitmap off the main thread and hands the result to a listener on the main thread. The
 * blur runs as two one-dimensional passes over an ARGB pixel array: rows go into a second buffer,
 * and columns go back into the first. Only two arrays are allocated, however large the radius.
 */
package com.zaltafen.pmx_client.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zaltafen.pmx_client.listener.AutomatikInvokerTaskListener;

/**
 * A box blur in plain Java: each channel is averaged over the 2 * radius + 1 neighbours along the
 * rows, then along the columns; past the edges the border pixel repeats.
 */
public class Blur {

	public static void getBitmapBlurredWithMathAsync(final Bitmap bitmap, final int radius,
			final AutomatikInvokerTaskListener<Bitmap> listener) {
		Utils.executeBackgroundTask(new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmapBlurredWithMath(bitmap, radius);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				listener.onTaskFinished(result);
			}
		});
	}

	private static Bitmap getBitmapBlurredWithMath(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] rowsBlurred = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Row pass: a line is one row (step 1), and lines start one row width apart.
		blurLines(pixels, rowsBlurred, width, height, 1, width, radius);
		// Column pass: a line is one column (step width), and lines start one pixel apart; the
		// result lands back in pixels.
		blurLines(rowsBlurred, pixels, height, width, width, 1, radius);
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Blurs lines of length pixels that lie step apart in the array; lines start lineStep apart.
	 */
	private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
		int count = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int alpha = 0, red = 0, green = 0, blue = 0;
				for (int k = i - radius; k <= i + radius; k++) {
					int pixel = in[start + Math.min(length - 1, Math.max(0, k)) * step];
					// The unsigned shift keeps alpha between 0 and 255 even though an opaque pixel
					// is a negative int.
					alpha += pixel >>> 24;
					red += (pixel >> 16) & 0xff;
					green += (pixel >> 8) & 0xff;
					blue += pixel & 0xff;
				}
				// Integer division truncates: with radius 3, three black and four white neighbours
				// give 4 * 255 / 7 = 145 per colour.
				out[start + i * step] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
			}
		}
	}
}
