package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.ScanManager;

/**
 * Shows the scan in progress and runs ScanManager's scan on a worker thread; the scan posts
 * ScanManager.ScanFinishedEvent when it ends.
 */
public class CsFragment extends Fragment {

    public static CsFragment newInstance() {
        return new CsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanManager.getInstance().scan();
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cs, container, false);
    }
}
