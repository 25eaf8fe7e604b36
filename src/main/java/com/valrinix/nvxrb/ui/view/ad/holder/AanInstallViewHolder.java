/*
 * Holder for the app install ad layout; it only passes root along.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class AanInstallViewHolder extends AdViewHolder {
    public AanInstallViewHolder(View root) {
        super(root);
    }
}
