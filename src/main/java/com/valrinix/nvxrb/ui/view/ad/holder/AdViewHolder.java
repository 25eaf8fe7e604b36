package com.valrinix.nvxrb.ui.view.ad.holder;

import android.view.View;
import android.widget.TextView;

import com.valrinix.nvxrb.R;

/**
 * The views of an ad layout that the binders fill: title, description and call to action.
 */
public class AdViewHolder {
    public final View root;
    public final TextView title;
    public final TextView description;
    public final TextView callToAction;

    public AdViewHolder(View root) {
        this.root = root;
        title = (TextView) root.findViewById(R.id.title);
        description = (TextView) root.findViewById(R.id.description);
        callToAction = (TextView) root.findViewById(R.id.calltoaction);
    }
}
