/*
 * Callback that receives a view once its layout is ready, as passed to
 * UiUtils.waitForLayoutPrepared.
 */
package com.zaltafen.pmx_client.listener;

import android.view.View;

public interface LayoutPreparedListener {

	void onLayoutPrepared(View preparedView);
}
