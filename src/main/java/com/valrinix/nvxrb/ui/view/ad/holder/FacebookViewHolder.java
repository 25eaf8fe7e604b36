/*
 * Holder used by bindFacebook; it adds nothing to AdViewHolder.
 */
package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;

public class FacebookViewHolder extends AdViewHolder {
    public FacebookViewHolder(View root) {
        super(root);
    }
}
