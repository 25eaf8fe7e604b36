package com.pmgn.qwhtu.ad;

/**
 * Stand-in for the outside ad SDK's loaded ad: the fields the screens read. The stand-in
 * AdManager serves no ad, so none is ever made here.
 */
public class AdResult {
    public String channel;
    public String type;
    public Object ad;
    public Object view;
    public Object extra;

    public void destroy() {
        ad = null;
        view = null;
    }
}
