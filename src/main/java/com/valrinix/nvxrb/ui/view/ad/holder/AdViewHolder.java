package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;

/**
 * The views of an ad layout that the binders fill: title, description, call to action and icon.
 */
public class AdViewHolder {
    public final View root;
    public final TextView title;
    public final TextView description;
    public final TextView callToAction;
    public final ImageView icon;

    public AdViewHolder(View root) {
        this.root = root;
        title = (TextView) root.findViewById(R.id.title);
        description = (TextView) root.findViewById(R.id.description);
        callToAction = (TextView) root.findViewById(R.id.calltoaction);
        icon = (ImageView) root.findViewById(R.id.icon);
    }
}
