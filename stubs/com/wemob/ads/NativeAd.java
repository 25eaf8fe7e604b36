package com.wemob.ads;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the outside ad network's native ad: its texts, image addresses and click
 * registration. No ad is served here, so nothing makes one.
 */
public abstract class NativeAd {
    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getCoverUrl();

    public abstract String getIconUrl();

    public abstract void registerViewForInteraction(View view);

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);
}
