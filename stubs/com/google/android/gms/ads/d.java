package com.google.android.gms.ads;

/**
 * Stand-in for the outside ad library's ad size, passed on to the ad placements as is.
 */
public final class d {
    public static final d e = new d();

    private d() {
    }
}
