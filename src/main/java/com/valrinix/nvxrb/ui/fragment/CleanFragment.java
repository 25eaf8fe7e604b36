/*
 * Starts one worker thread per created view that calls ScanManager's clean, then posts the freed
 * amount back to the main thread to fill the result text.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.ScanManager;
import com.valrinix.nvxrb.util.SizeFormatter;

/**
 * Deletes the selected junk on a worker thread, then shows how much was freed, or that the phone is
 * clean when nothing was.
 */
public class CleanFragment extends Fragment {

    public static CleanFragment newInstance() {
        return new CleanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean, container, false);
        final TextView result = view.findViewById(R.id.clean_result);
        // Views may only be touched on the main thread, so the result is handed back through this
        // handler.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long freed = ScanManager.getInstance().clean();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any freed value above 0 is formatted by SizeFormatter into the
                        // junk_freed text; 0 or less shows phone_clean.
                        result.setText(freed > 0 ? result.getResources().getString(R.string.junk_freed, SizeFormatter.format(freed)) : result.getResources().getString(R.string.phone_clean));
                    }
                });
            }
        }).start();
        return view;
    }
}
