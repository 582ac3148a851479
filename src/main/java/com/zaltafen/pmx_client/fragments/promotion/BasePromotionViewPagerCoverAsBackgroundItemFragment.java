/*
 * Base for cover pages whose texts sit over the cover image. It inflates the subclass layout,
 * fills in the title in bold and the description, and makes the texts container post an
 * OpenCoverEvent with the cover's edition id. The fields it reads are filled earlier, in the
 * parent's onCreate.
 */
package com.zaltafen.pmx_client.fragments.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.UiUtils;
import com.zaltafen.pmx_client.utils.ottoevents.OpenCoverEvent;

public abstract class BasePromotionViewPagerCoverAsBackgroundItemFragment extends BasePromotionViewPagerCoverItemFragment {

    /**
     * Replaces the parent's onCreateView without calling it, so the root view gets no click
     * listener here and only the texts container opens the edition.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initViews(view);
        return view;
    }

    /**
     * Subclasses that override this must call super, or they lose the texts and the click target.
     */
    @Override
    protected void initViews(View view) {
        setUpTexts(view);
        setUpViewEditionButton(view);
    }

    private void setUpTexts(View view) {
        TextView title = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_title);
        TextView description = (TextView) view.findViewById(R.id.promotion_view_pager_cover_item_description);
        title.setText(mTitle);
        UiUtils.setTextBold(title);
        description.setText(mDescription);
    }

    private void setUpViewEditionButton(View view) {
        View textsContainer = view.findViewById(R.id.promotion_view_pager_cover_item_texts_container);
        textsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusProvider.getInstance().post(new OpenCoverEvent(mEditionId));
            }
        });
    }
}
