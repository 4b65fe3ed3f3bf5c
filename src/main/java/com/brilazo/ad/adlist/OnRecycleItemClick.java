/*
 * Callback that reports a clicked view and its adapter position.
 */
package com.brilazo.ad.adlist;

import android.view.View;

public interface OnRecycleItemClick {
    void onItemClick(View view, int pos);
}
