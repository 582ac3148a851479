/*
 * Static view helpers for layout timing, margins, text style and bitmap memory, each acting
 * directly on the view passed in.
 */
package com.zaltafen.pmx_client.utils;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltafen.pmx_client.listener.LayoutPreparedListener;

public class UiUtils {

	// calls the listener once, at the first layout that gives the view a height
	public static void waitForLayoutPrepared(final View view, final LayoutPreparedListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (view.getHeight() > 0) {
					// Removing itself inside the callback keeps it from firing on later layouts;
					// layouts that leave the height at 0 keep it registered.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					listener.onLayoutPrepared(view);
				}
			}
		});
	}

	public static void setTopMargin(View view, int topMargin) {
		// Throws ClassCastException unless the parent gives margin layout params; setLayoutParams
		// requests a new layout.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = topMargin;
		view.setLayoutParams(params);
	}

	public static void setTextBold(TextView textView) {
		// Keeps the current typeface family and only adds bold to it.
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
	}

	public static void recycleBitmap(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				// The ImageView still holds the drawable, so it must get a new image before it
				// draws again.
				bitmap.recycle();
			}
		}
	}
}
