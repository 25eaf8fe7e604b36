/*
 * Builds one row per ScanManager result each time the view is created, and each check box writes
 * its choice straight into that result's JunkFile, so the choice outlives the view. Each change
 * posts a SelectedSizeEvent built with no arguments, so listeners must work out the selected size
 * from the results themselves.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.ScanManager;
import com.valrinix.nvxrb.event.SelectedSizeEvent;
import com.valrinix.nvxrb.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;

/**
 * The junk found by the last scan, one row each (path, size, check box). Checking or unchecking a
 * row posts SelectedSizeEvent.
 */
public class CsrFragment extends Fragment {

    public static CsrFragment newInstance() {
        return new CsrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_csr, container, false);
        ViewGroup list = view.findViewById(R.id.junk_list);
        for (final ScanManager.JunkFile junk : ScanManager.getInstance().getResults()) {
            // Inflated with attachToRoot false and added below, so the row gets its layout params
            // from the list.
            View row = inflater.inflate(R.layout.item_junk, list, false);
            ((TextView) row.findViewById(R.id.junk_path)).setText(junk.file.getPath());
            ((TextView) row.findViewById(R.id.junk_size)).setText(SizeFormatter.format(junk.size));
            CheckBox check = row.findViewById(R.id.junk_check);
            check.setChecked(junk.selected);
            // Set after setChecked, so restoring the saved choice posts no event.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    junk.selected = checked;
                    EventBus.getDefault().post(new SelectedSizeEvent());
                }
            });
            list.addView(row);
        }
        return view;
    }
}
