/*
 * Cover page that shows the cover image in front of a blurred copy of it. Besides the shared cover
 * fields, it carries a formatted publish date in its arguments. The background comes from a
 * blurred file on disk when one exists. Otherwise the plain image is loaded from the network, its
 * rendered pixels are blurred off the main thread, and the result is saved to disk and cross-faded
 * in. On small and normal screens only the title stays, moved to the bottom left, and both image
 * views are released in onDestroy.
 */
package com.zaltafen.pmx_client.fragments.promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.listener.AutomatikInvokerTaskListener;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.Blur;
import com.zaltafen.pmx_client.utils.UiUtils;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.io.BitmapLoader;
import com.zaltafen.pmx_client.utils.io.FileHelper;

import java.io.InvalidObjectException;

public class PromotionViewPagerCoverBlurredItemFragment extends BasePromotionViewPagerCoverItemFragment {

    private static final String LOG_TAG = PromotionViewPagerCoverBlurredItemFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_PUBLISH_DATE = "bundle_key_publish_date";

    private NetworkImageView mBackgroundImage;
    private NetworkImageView mCoverImage;
    private TextView mCoverTitleView;
    private TextView mPublishDateView;
    private TextView mDescriptionView;
    
    private String mPublishDate;

    /**
     * Read once when the fragment object is built, and used below to turn dp margins into pixels.
     */
    private double mDensity = PMXApplication.getDisplayMetrics().density;

    public static PromotionViewPagerCoverBlurredItemFragment instantiateWithCover(Context context, Cover cover) {
        PromotionViewPagerCoverBlurredItemFragment fragment = (PromotionViewPagerCoverBlurredItemFragment) instantiate(context,
                PromotionViewPagerCoverBlurredItemFragment.class.getName());

        Bundle args = getBundle(cover);
        tryAddPublishDateToArgs(cover, args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A date that Utils.formatDate rejects is logged and left out, so mPublishDate is null later
     * and the date view is hidden.
     */
    private static void tryAddPublishDateToArgs(Cover cover, Bundle args) {
        try {
            String publishDate = Utils.formatDate(cover.mPublishedAt);
            args.putString(BUNDLE_KEY_PUBLISH_DATE, publishDate);
        } catch (InvalidObjectException e) {
            Log.e(LOG_TAG, ":: tryAddPublishDateToArgs ::", e);
        }
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        mPublishDate = arguments.getString(BUNDLE_KEY_PUBLISH_DATE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.promotion_view_pager_cover_blurred_item_layout;
    }

    @Override
    protected void initViews(View view) {
        setUpTexts(view);
        setUpImages(view);
    }

    private void setUpTexts(View view) {
        mCoverTitleView = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_title);
        mPublishDateView = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_publish_date);
        mDescriptionView = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_description);

        handleSetText(mCoverTitleView, mTitle);
        handleSetText(mPublishDateView, mPublishDate);
        handleSetText(mDescriptionView, mDescription);

        handleTextsForPhoneScreens();
    }

    /**
     * Null or empty text hides the view with GONE and skips setText, so no blank line is left.
     */
    private void handleSetText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(ViewGroup.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Runs after handleSetText and overrides its visibility for the date and description. With
     * density 2.0 the title gets a 100 px bottom margin and 40 px side margins. LEFT_OF with
     * anchor 0 removes that rule, and the title is pinned to the parent's bottom-left corner.
     */
    private void handleTextsForPhoneScreens() {
        if (Utils.isSmallScreen(mContext) || Utils.isNormalScreen(mContext)) {
            mPublishDateView.setVisibility(ViewGroup.GONE);
            mDescriptionView.setVisibility(ViewGroup.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCoverTitleView.getLayoutParams();
            params.bottomMargin = (int) (50 * mDensity);
            params.leftMargin = (int) (20 * mDensity);
            params.rightMargin = (int) (20 * mDensity);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mCoverTitleView.setGravity(Gravity.LEFT);
        }
    }

    private void setUpImages(View view) {
        setUpCoverImage(view);
        setUpBackgroundImage(view);
    }

    private void setUpCoverImage(View view) {
        mCoverImage = (NetworkImageView) view.findViewById(R.id.promotion_view_pager_cover_blurred_item_image);
        setUpImage(mCoverImage);
    }

    private void setUpImage(NetworkImageView imageView) {
        imageView.setDefaultImageResId(R.drawable.cover_default);
        imageView.setImageUrl(mImageUrl, PMXApplication.getImageLoader());
    }

    /**
     * A cached blurred file skips both the network load and the blur. Otherwise the blur produced
     * in the else branch is saved, so later pages for the same image URL can find it.
     */
    private void setUpBackgroundImage(View view) {
        mBackgroundImage = (NetworkImageView) view.findViewById(R.id.promotion_view_pager_cover_blurred_item_background_image);

        String blurredCoverBackgroundPath = getPathToBlurredCoverBackground();
        if (FileHelper.isFile(blurredCoverBackgroundPath)) {
            BitmapLoader.loadBitmapWithAnimation(blurredCoverBackgroundPath, mBackgroundImage, null);
        } else {
            setUpImage(mBackgroundImage);
            blurImageWhenLoaded(mBackgroundImage);
        }
    }

    /**
     * When no file name can be taken from the URL, a fixed fallback name is returned instead of
     * throwing. It goes to FileHelper.isFile like any real path, and when it names no file the
     * network branch runs.
     */
    private String getPathToBlurredCoverBackground() {
        String pathToBlurredCoverBackground;
        try {
            pathToBlurredCoverBackground = FileHelper.getPathToBlurredCoverBackground(mImageUrl);
        } catch (FileNameExtractionException e) {
            Log.w(LOG_TAG, ":: getPathToBlurredCoverBackground ::" + e.getMessage());
            pathToBlurredCoverBackground = "no_blurred_cover_available";
        }
        return pathToBlurredCoverBackground;
    }

    /**
     * The blur waits for the load callback, because only then does the view hold the downloaded
     * image.
     */
    private void blurImageWhenLoaded(final NetworkImageView imageView) {
        imageView.setOnImageLoadedListener(new NetworkImageView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap loadedBitmap) {
                handleSetBlurredImage(imageView);
            }
        });
    }

    /**
     * Blurs the view's rendered pixels from its drawing cache, a bitmap the size of the view. The
     * fixed 10 is passed to Blur as given, and the listener gets the blurred copy once the async
     * work completes.
     */
    private void handleSetBlurredImage(final NetworkImageView imageView) {
        imageView.buildDrawingCache();
        final Bitmap fromBitmap = imageView.getDrawingCache();
        AutomatikInvokerTaskListener<Bitmap> listener = createBlurImageListener(imageView, fromBitmap);

        Blur.getBitmapBlurredWithMathAsync(fromBitmap, 10, listener);
    }

    /**
     * Keeps the unblurred source so the transition can start from what is on screen. Saving comes
     * before display, and both happen for each finished blur.
     */
    private AutomatikInvokerTaskListener<Bitmap> createBlurImageListener(final NetworkImageView imageView, final Bitmap fromBitmap) {
        return new AutomatikInvokerTaskListener<Bitmap>() {
            @Override
            public void onTaskFinished(Bitmap returnedBitmap) {
                trySaveBlurredBitmapOnDisk(returnedBitmap);
                setBitmapWithAnimation(fromBitmap, returnedBitmap, imageView);
            }
        };
    }

    /**
     * Writing is handed to FileHelper asynchronously. A URL with no extractable file name is only
     * logged, so the blurred image is still shown but not cached.
     */
    private void trySaveBlurredBitmapOnDisk(Bitmap returnedBitmap) {
        try {
            FileHelper.saveBitmapOnDiskIfNotExistAsync(returnedBitmap, FileHelper.getPathToBlurredCoverBackground(mImageUrl));
        } catch (FileNameExtractionException e) {
            Log.e(LOG_TAG, ":: trySaveBlurredBitmapOnDisk ::", e);
        }
    }

    /**
     * Cross-fades from the unblurred bitmap (layer 0) to the blurred one (layer 1) over 200 ms, so
     * the background softens instead of jumping.
     */
    private void setBitmapWithAnimation(Bitmap fromBitmap, Bitmap toBitmap, NetworkImageView imageView) {
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                new BitmapDrawable(mContext.getResources(), fromBitmap),
                new BitmapDrawable(PMXApplication.getInstance().getResources(), toBitmap) });
        imageView.setImageDrawable(td);
        td.startTransition(200);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearMemory();
    }

    /**
     * Works on the two views assigned in initViews, which runs from onCreateView.
     */
    public void clearMemory() {
        releaseImageView(mCoverImage);
        releaseImageView(mBackgroundImage);
    }

    /**
     * Hands the view to UiUtils.recycleBitmap, then clears its drawable and the drawing cache
     * built for the blur.
     */
    public void releaseImageView(ImageView imageView) {
        UiUtils.recycleBitmap(imageView);
        imageView.setImageDrawable(null);
        imageView.destroyDrawingCache();
    }

}
