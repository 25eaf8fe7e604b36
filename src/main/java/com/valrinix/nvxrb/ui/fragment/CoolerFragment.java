/*
 * Chooses in onCreateView between showing the cooled text at once and starting a boost of the
 * running-app list with this fragment's handler. The handler counts BoostEngine's per-app messages
 * in closed against total, the list size taken before the boost, and postColor turns each count
 * into a colour fraction. The finished message forces the fraction to 1, saves the cool time and
 * shows the temperature.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.BoostManager;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;
import com.valrinix.nvxrb.app.db.mod.TemperatureMonitor;
import com.valrinix.nvxrb.app.db.mod.mm.BoostEngine;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;
import com.valrinix.nvxrb.event.CoolingDownEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The cooler. Cooled recently: shows the cooled state. Otherwise rescans and kills the running apps'
 * background processes, records the cool time and posts CoolingDownEvents whose colour moves from
 * dark blue to the cooled colour, one step per closed app, then shows the cooled result.
 */
public class CoolerFragment extends Fragment {
    private static final String ARG_COOLED = "cooled_recently";

    private TextView stateText;
    private SettingsStore store;
    /**
     * total is the number of apps handed to the boost; closed is the number reported killed so
     * far.
     */
    private int total;
    private int closed;
    private int hotColor;
    private int coolColor;

    /**
     * 4 arrives once per selected app killed and 5 once when the boost ends, all on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                closed++;
                postColor();
            } else if (msg.what == 5) {
                // Only selected apps send 4, so closed can end below total; setting it to total
                // makes the last colour the cooled one.
                closed = total;
                postColor();
                store.setLastCoolTime(System.currentTimeMillis());
                showCooled();
            }
        }
    };

    public static CoolerFragment newInstance(boolean cooledRecently) {
        CoolerFragment fragment = new CoolerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_COOLED, cooledRecently);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cooler, container, false);
        stateText = view.findViewById(R.id.tv_cooler_state);
        store = new SettingsStore(inflater.getContext());
        hotColor = ContextCompat.getColor(inflater.getContext(), R.color.dark_blue_500);
        coolColor = ContextCompat.getColor(inflater.getContext(), R.color.cooled_blue);
        if (getArguments() != null && getArguments().getBoolean(ARG_COOLED)) {
            showCooled();
        } else {
            BoostManager.getInstance().refresh();
            List<RunningAppInfo> apps = RunningAppStore.getRunningApps();
            total = apps.size();
            stateText.setText(R.string.cooler_cooling);
            BoostEngine.INSTANCE.boostApps(apps, handler);
        }
        return view;
    }

    private void postColor() {
        // With 4 apps and 3 closed the fraction is 0.75, three quarters of the way to coolColor;
        // an empty list goes straight to 1, avoiding a division by zero.
        float fraction = total == 0 ? 1f : Math.min(1f, closed / (float) total);
        EventBus.getDefault().post(new CoolingDownEvent((Integer) new ArgbEvaluator().evaluate(fraction, hotColor, coolColor)));
    }

    private void showCooled() {
        // The handler can deliver after the view is gone or the fragment is detached, where
        // getString would throw.
        if (stateText != null && isAdded()) {
            stateText.setText(getString(R.string.cooler_cooled, TemperatureMonitor.getInstance().getTemperature()));
        }
    }
}
