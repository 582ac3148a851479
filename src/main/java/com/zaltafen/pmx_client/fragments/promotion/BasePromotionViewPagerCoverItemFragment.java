/*
 * Shared base for the promotion pager's cover pages. A cover's edition id, image URL, title and
 * description travel through the fragment arguments. getBundle writes them, onCreate reads them
 * back into protected fields, and onCreateView inflates the subclass layout, makes the whole page
 * post an OpenCoverEvent and hands the view to initViews. Subclasses supply the layout id and fill
 * the views from those fields.
 */
package com.zaltafen.pmx_client.fragments.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltafen.pmx_client.fragments.base.BaseFragment;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ottoevents.OpenCoverEvent;

public abstract class BasePromotionViewPagerCoverItemFragment extends BaseFragment {

    private static final String BUNDLE_KEY_EDITION_ID         = "bundle_key_edition_id";
    private static final String BUNDLE_KEY_IMAGE_URL          = "bundle_key_image_url";
    private static final String BUNDLE_KEY_TITLE              = "bundle_key_title";
    private static final String BUNDLE_KEY_DESCRIPTION        = "bundle_key_description";

    protected long mEditionId;
    protected String mImageUrl;
    protected String mTitle;
    protected String mDescription;


    /**
     * Builds the arguments for a new page, and its keys must match the ones read in initArguments.
     */
    protected static Bundle getBundle(Cover cover) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_EDITION_ID, cover.mEditionId);
        args.putString(BUNDLE_KEY_IMAGE_URL, cover.mImageUrl);
        args.putString(BUNDLE_KEY_TITLE, cover.mTitle);
        args.putString(BUNDLE_KEY_DESCRIPTION, cover.mDescription);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgumentsIfNeeded();
    }

    /**
     * Without arguments the fields keep their defaults: an edition id of 0 and null strings.
     */
    private void initArgumentsIfNeeded() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            initArguments(arguments);
        }
    }

    /**
     * Overrides that add their own keys must call super so that the four shared fields are still
     * read.
     */
    protected void initArguments(Bundle arguments) {
        mEditionId  = arguments.getLong(BUNDLE_KEY_EDITION_ID);
        mImageUrl   = arguments.getString(BUNDLE_KEY_IMAGE_URL);
        mTitle      = arguments.getString(BUNDLE_KEY_TITLE);
        mDescription = arguments.getString(BUNDLE_KEY_DESCRIPTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        setUpViewEditionClickListener(view);
        initViews(view);
        return view;
    }

    /**
     * The listener reads mEditionId on each click, so it posts the value set in onCreate.
     */
    private void setUpViewEditionClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusProvider.getInstance().post(new OpenCoverEvent(mEditionId));
            }
        });
    }

    public abstract int getLayoutResId();

    protected abstract void initViews(View view);
}
