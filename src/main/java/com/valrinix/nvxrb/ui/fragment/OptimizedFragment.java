/*
 * A static page with no state or logic: newInstance builds it with no arguments, and the view is
 * just the inflated fragment_optimized layout.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrinix.nvxrb.R;

/**
 * The battery saver's result: the phone is optimized.
 */
public class OptimizedFragment extends Fragment {

    public static OptimizedFragment newInstance() {
        return new OptimizedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_optimized, container, false);
    }
}
