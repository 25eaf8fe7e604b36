/*
 * Holder for the content ad layout; it only passes root along.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class AanContentViewHolder extends AdViewHolder {
    public AanContentViewHolder(View root) {
        super(root);
    }
}
