/*
 * Holder used by bindWemob; it adds nothing to AdViewHolder.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class WemobViewHolder extends AdViewHolder {
    public WemobViewHolder(View root) {
        super(root);
    }
}
