/*
 * Plain cover page with its image and texts in its own layout. The whole page opens the edition
 * through the click listener that its parent attaches in onCreateView.
 */
package com.zaltafen.pmx_client.fragments.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.UiUtils;

public class PromotionViewPagerCoverItemFragment extends BasePromotionViewPagerCoverItemFragment {

    /**
     * Builds the fragment by class name and attaches the cover's fields as arguments. The parent
     * reads them in onCreate, before any view exists.
     */
    public static PromotionViewPagerCoverItemFragment instantiateWithCover(Context context, Cover cover) {
        PromotionViewPagerCoverItemFragment fragment = (PromotionViewPagerCoverItemFragment) instantiate(context, PromotionViewPagerCoverItemFragment.class.getName());

        Bundle args = getBundle(cover);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.promotion_view_pager_cover_item_layout;
    }

    /**
     * The image starts loading before the texts are set, and both read the fields filled from the
     * arguments.
     */
    @Override
    protected void initViews(View view) {
        setUpImage(view);
        setUpTexts(view);
    }

    /**
     * With a null URL, or while the image loads, the cover_default drawable is shown.
     */
    private void setUpImage(View view) {
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.promotion_view_pager_cover_item_image);
        imageView.setDefaultImageResId(R.drawable.cover_default);
        imageView.setImageUrl(mImageUrl, PMXApplication.getImageLoader());
    }

    /**
     * The title is set and then made bold through UiUtils. A null title or description leaves the
     * view empty but visible, unlike the blurred page, which hides empty views.
     */
    private void setUpTexts(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_title);
        TextView descriptionView = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_description);
        titleView.setText(mTitle);
        UiUtils.setTextBold(titleView);
        descriptionView.setText(mDescription);

    }
}
