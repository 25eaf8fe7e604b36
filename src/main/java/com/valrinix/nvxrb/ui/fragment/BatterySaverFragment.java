/*
 * Builds its list from a fresh running-app scan in onCreateView and keeps that same list for the
 * save button, which hands it to BoostEngine. The boost runs on a worker thread and reports
 * through a main-looper Handler; only the finished message leads to marking the save and posting
 * the event. The ad, when one is asked for, goes through showAd whether it comes back from the
 * request call or later through the listener.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.ad.AdResult;
import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.BoostManager;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;
import com.valrinix.nvxrb.app.db.mod.mm.BoostEngine;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;
import com.valrinix.nvxrb.event.BatterySaverEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running apps; the save button stops them, marks the save and posts
 * {@link BatterySaverEvent}. With showAd it asks the BATTERY_EXTRA placement for its ad.
 */
public class BatterySaverFragment extends Fragment {
    /**
     * Bundle key for the newInstance flag that decides whether an ad is requested.
     */
    private static final String SHOW_AD = "show_ad";

    /**
     * Set in onCreateView and read by save, so the apps shown are the ones boosted.
     */
    private List<RunningAppInfo> apps;
    private ViewGroup adContainer;

    public static BatterySaverFragment newInstance(boolean showAd) {
        BatterySaverFragment fragment = new BatterySaverFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_AD, showAd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_saver, container, false);
        // Called before getRunningApps, the same order the cooler uses.
        BoostManager.getInstance().refresh();
        apps = RunningAppStore.getRunningApps();
        List<String> labels = new ArrayList<>();
        for (RunningAppInfo app : apps) {
            labels.add(app.label);
        }
        ((TextView) view.findViewById(R.id.running_count)).setText(getString(R.string.battery_running_apps, apps.size()));
        ((ListView) view.findViewById(R.id.app_list)).setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Disabled at once so a second tap can't start another boost run over the same
                // list.
                button.setEnabled(false);
                save();
            }
        });
        adContainer = view.findViewById(R.id.ad_container);
        if (getArguments() != null && getArguments().getBoolean(SHOW_AD)) {
            showAd(AdManager.get(getContext(), AdManager.BATTERY_EXTRA).requestAd(new AdManager.OnAdLoadedListener() {
                @Override
                public void onAdLoaded(AdResult adResult) {
                    showAd(adResult);
                }
            }));
        }
        return view;
    }

    private void showAd(AdResult adResult) {
        // Skips a null result, an ad that is not a View, and a late callback that arrives after
        // the fragment was detached.
        if (adResult != null && adResult.view instanceof View && isAdded()) {
            adContainer.addView((View) adResult.view);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private void save() {
        final SettingsStore settingsStore = new SettingsStore(getContext());
        // A Handler on the main looper, so the event is posted on the main thread even though
        // boostApps sends its messages from a worker.
        BoostEngine.INSTANCE.boostApps(apps, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 5 is BoostEngine's boost-finished message; 3 and 4 are ignored here.
                if (msg.what == 5) {
                    settingsStore.markBatterySaved();
                    EventBus.getDefault().post(new BatterySaverEvent());
                }
            }
        });
    }
}
