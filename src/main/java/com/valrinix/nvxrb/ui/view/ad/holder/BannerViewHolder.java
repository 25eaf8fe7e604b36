/*
 * Holder used by bindBanner; it adds nothing to AdViewHolder.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class BannerViewHolder extends AdViewHolder {
    public BannerViewHolder(View root) {
        super(root);
    }
}
