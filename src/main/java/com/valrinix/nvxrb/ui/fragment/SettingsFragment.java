/*
 * Reads both switch states from SettingsStore when the view is made and writes each change back at
 * once, with one setter per switch.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;

/**
 * Switches for auto boost and the notification cleaner, stored through SettingsStore.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Final so that both listeners below can share this one store.
        final SettingsStore store = new SettingsStore(inflater.getContext());
        CompoundButton autoBoost = view.findViewById(R.id.switch_auto_boost);
        // The state is set before the listener is attached, so loading it writes nothing back to
        // the store.
        autoBoost.setChecked(store.isAutoBoostEnabled());
        autoBoost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                store.setAutoBoostEnabled(checked);
            }
        });
        CompoundButton notificationClean = view.findViewById(R.id.switch_notification_clean);
        notificationClean.setChecked(store.isNotificationCleanEnabled());
        notificationClean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                store.setNotificationCleanEnabled(checked);
            }
        });
        return view;
    }
}
