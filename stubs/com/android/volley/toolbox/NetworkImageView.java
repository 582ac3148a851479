/*
 * Stand-in for Volley's NetworkImageView, which has no image-loaded callback in any served Volley;
 * it shadows the jar's class and loads through the real ImageLoader.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

	public interface OnImageLoadedListener {

		void onImageLoaded(Bitmap loadedBitmap);
	}

	private String mUrl;
	private ImageLoader mImageLoader;
	private int mDefaultImageResId;
	private ImageLoader.ImageContainer mImageContainer;
	private OnImageLoadedListener mOnImageLoadedListener;

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int defaultImageResId) {
		mDefaultImageResId = defaultImageResId;
	}

	public void setOnImageLoadedListener(OnImageLoadedListener listener) {
		mOnImageLoadedListener = listener;
	}

	// loads once the view has a size, so a listener set right after this call hears of the bitmap;
	// without this call the view is a plain ImageView
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary();
	}

	/**
	 * Volley's view also cancels its request and clears its image when detached from the window;
	 * this stub never does.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary();
	}

	private void loadImageIfNecessary() {
		// Volley's NetworkImageView still loads when both sides are wrap_content, but this stub
		// returns whenever width and height are both zero, whatever the layout params.
		if (mImageLoader == null || getWidth() == 0 && getHeight() == 0
				|| mImageContainer != null && mImageContainer.getRequestUrl().equals(mUrl)) {
			return;
		}
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		setImageResource(mDefaultImageResId);
		if (mUrl == null) {
			return;
		}
		mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					setImageBitmap(bitmap);
					if (mOnImageLoadedListener != null) {
						mOnImageLoadedListener.onImageLoaded(bitmap);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// the default image stays
			}
		});
	}
}
