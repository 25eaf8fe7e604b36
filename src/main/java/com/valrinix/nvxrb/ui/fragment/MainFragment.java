/*
 * Shows the time, full date and battery state on the lock screen and refreshes all of them in
 * update(). update() runs once when the view is made, then on each broadcast the receiver gets
 * between onStart and onStop. It reads the battery from BatteryInfo, not from the broadcast's
 * extras.
 */
package com.valrinix.nvxrb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.BatteryInfo;
import com.valrinix.nvxrb.util.TimeFormatter;

import java.text.DateFormat;
import java.util.Date;

/**
 * The lock screen page: clock, date, battery percent and charging state, kept current by the
 * minute tick and the battery broadcast.
 */
public class MainFragment extends Fragment {
    private TextView clockText;
    private TextView dateText;
    private TextView percentText;
    private TextView stateText;

    /**
     * One receiver serves both the minute tick and battery changes, and either of them just
     * redraws everything.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public static Fragment create() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_main, container, false);
        clockText = view.findViewById(R.id.lock_clock);
        dateText = view.findViewById(R.id.lock_date);
        percentText = view.findViewById(R.id.lock_battery_percent);
        stateText = view.findViewById(R.id.lock_battery_state);
        update();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_TIME_TICK reaches only receivers registered at run time, once a minute.
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // update() runs again right away.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        // Paired with onStart's registration, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        super.onStop();
    }

    private void update() {
        long now = System.currentTimeMillis();
        clockText.setText(TimeFormatter.format(now));
        dateText.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(now)));
        BatteryInfo bi = BatteryInfo.get();
        // With no battery info the clock and date still change, while percent and state keep their
        // last text.
        if (bi == null) {
            return;
        }
        percentText.setText(bi.getPercent() + "%");
        if (!bi.isCharging()) {
            stateText.setText(R.string.battery_discharging);
        } else if (bi.getPercent() >= 100) {
            stateText.setText(R.string.battery_charge_complete);
        } else {
            stateText.setText(R.string.battery_charging);
        }
    }
}
