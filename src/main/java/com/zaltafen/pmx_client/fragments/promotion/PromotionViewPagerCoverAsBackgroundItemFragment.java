/*
 * Concrete cover page that shows the cover image as the background behind the texts. It adds image
 * loading to the texts and click target that its parent sets up.
 */
package com.zaltafen.pmx_client.fragments.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.profile.Cover;

public class PromotionViewPagerCoverAsBackgroundItemFragment extends BasePromotionViewPagerCoverAsBackgroundItemFragment {

    /**
     * Creates the fragment by class name through Fragment.instantiate and attaches the cover's
     * fields as arguments, so they are kept with the fragment.
     */
    public static PromotionViewPagerCoverAsBackgroundItemFragment instantiateWithCover(Context context, Cover cover) {
        PromotionViewPagerCoverAsBackgroundItemFragment fragment = (PromotionViewPagerCoverAsBackgroundItemFragment) instantiate(context,
                PromotionViewPagerCoverAsBackgroundItemFragment.class.getName());

        Bundle args = getBundle(cover);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.promotion_view_pager_cover_as_background_item_layout;
    }

    /**
     * super runs first to fill the texts and the click target, and the image is loaded after that.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setUpImage(view);
    }

    /**
     * The cover_default drawable is shown while the URL loads or when it is null, using the
     * application's shared image loader.
     */
    private void setUpImage(View view) {
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.promotion_view_pager_cover_as_background_item_image);
        imageView.setDefaultImageResId(R.drawable.cover_default);
        imageView.setImageUrl(mImageUrl, PMXApplication.getImageLoader());
    }

}
