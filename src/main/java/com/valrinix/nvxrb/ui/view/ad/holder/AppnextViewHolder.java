/*
 * Holder used by bindAppnext; it adds nothing to AdViewHolder.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class AppnextViewHolder extends AdViewHolder {
    public AppnextViewHolder(View root) {
        super(root);
    }
}
