/*
 * Shows a bottom-sheet dialog listing the apps RunningAppStore reports as running, with a clean
 * button and a count-down close button, and ends the host activity when the dialog goes away.
 * onCreate wires every listener, shows the dialog, then fills the list; if the store has no apps,
 * the activity finishes right after showing. The userClosed flag is shared between the button
 * handlers and the count-down callback. A tap sets it, so a later count-down end does nothing,
 * while an untouched count-down opens the battery saver screen just as the clean button does.
 */
package com.torteren.booster.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;
import com.valrinix.nvxrb.ui.adp.AppListAdapter;
import com.valrinix.nvxrb.ui.view.widgets.CountDownCloseButton;
import com.pmgn.qwhtu.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts only the dialog; onCreate never calls setContentView, so the activity window has no layout
 * of its own.
 */
public class AdDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition override is requested before the superclass runs; onDestroy requests 0, 0
        // for the exit.
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        // Read by the count-down callback to tell a user close apart from a timeout.
        userClosed = false;
        dialog = new BottomSheetDialog(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_main_ad, null);
        dialog.setContentView(dialogLayout);
        // Any dismissal, whether back press or a dismiss() from the handlers below, finishes the
        // activity, so it does not outlive the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        recyclerView = (RecyclerView) dialogLayout.findViewById(R.id.dialog_applist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        summaryText = (TextView) dialogLayout.findViewById(R.id.dialog_applist_title);
        // The close button may be absent from the layout; without it there is no count-down and no
        // timeout path.
        countDownButton = (CountDownCloseButton) dialogLayout.findViewById(R.id.dialog_close);
        if (countDownButton != null) {
            countDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the finishing check so a count-down that ends afterward is
                    // ignored even when this tap returns early.
                    userClosed = true;
                    if (isFinishing()) {
                        return;
                    }
                    // A failing dismiss is swallowed so logging and finish() still run.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Analytics.logDialogClosed(v.getContext());
                    finish();
                }
            });
            countDownButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    // After either button tap userClosed is true, so only an untouched count-down
                    // reaches this branch.
                    if (!userClosed) {
                        if (isFinishing()) {
                            return;
                        }
                        Analytics.logDialogAction(AdDialogActivity.this, "SkipOver");
                        // A timeout is treated like a clean tap: it opens the battery saver screen
                        // but logs SkipOver instead of ButtonClick.
                        openBatterySaver();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        finish();
                    }
                }
            });
            countDownButton.startCountDown();
        }
        cleanButton = (AppCompatTextView) dialogLayout.findViewById(R.id.dialog_clean);
        if (cleanButton != null) {
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClosed = true;
                    if (isFinishing()) {
                        return;
                    }
                    Analytics.logDialogAction(v.getContext(), "ButtonClick");
                    openBatterySaver();
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
        }
        // With outside touches disabled, only the buttons or back can dismiss; show() is skipped
        // while finishing and a failing show is ignored.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
        // Copies the store's current snapshot into the list that is later handed to the adapter.
        runningApps.clear();
        runningApps.addAll(RunningAppStore.getRunningApps());
        // With no apps, the dialog has already been shown, so finishing here lets onDestroy
        // dismiss it, and no shown event is logged.
        if (runningApps.size() <= 0 || isFinishing()) {
            finish();
        } else {
            if (cleanButton != null) {
                // For example, with 5 running apps apps_clean is formatted with the phone label,
                // "5" and an empty string.
                cleanButton.setText(getString(R.string.apps_clean, getString(R.string.dialog_button_phone), String.valueOf(runningApps.size()), ""));
            }
            updateSummary(RunningAppStore.getBoostMemSize());
            recyclerView.setAdapter(new AppListAdapter(runningApps));
            Analytics.logDialogShown(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here also fires onDismiss; clearing the field afterward makes the handlers'
        // null checks skip any later dismiss.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            dialog = null;
        }
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    /**
     * Builds the summary from styled spans and does nothing once the activity is finishing.
     */
    private void updateSummary(int boostMemSize) {
        if (isFinishing()) {
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        TextAppearanceSpan summaryNormalText = new TextAppearanceSpan(this, R.style.text_regular);
        TextAppearanceSpan summaryBoostText;
        int textStart;
        int textEnd;
        // With a positive size the text is prefix, then the store's boost size as digits in
        // text_normal, then the boosted suffix; zero or a negative size gives only
        // dialog_summary_prefix_2 in text_regular.
        if (boostMemSize > 0) {
            summaryBoostText = new TextAppearanceSpan(this, R.style.text_normal);
            // Each start is the length before the append and each end the length after, so every
            // span covers exactly the appended segment.
            textStart = sb.length();
            textEnd = sb.append(getString(R.string.dialog_summary_prefix)).length();
            sb.setSpan(summaryNormalText, textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            textStart = sb.length();
            textEnd = sb.append(String.valueOf(RunningAppStore.getBoostMemSize())).length();
            sb.setSpan(summaryBoostText, textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            textStart = sb.length();
            textEnd = sb.append(getString(R.string.dialog_summary_boosted)).length();
            // A fresh span is needed because setting an already-attached span object again moves
            // it rather than adding a second range.
            sb.setSpan(new TextAppearanceSpan(this, R.style.text_regular), textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            textStart = sb.length();
            sb.append(getString(R.string.dialog_summary_prefix_2));
            textEnd = sb.length();
            sb.setSpan(summaryNormalText, textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (summaryText != null) {
            summaryText.setText(sb);
        }
    }

    /**
     * Asks MainActivity for its BatterySaver screen; SINGLE_TOP reuses an instance already on top
     * instead of stacking another.
     */
    private void openBatterySaver() {
        Intent batterySaver = new Intent(this, MainActivity.class);
        batterySaver.putExtra("intent_goto", "BatterySaver");
        batterySaver.putExtra("entry_point", "auto_battery_saver");
        batterySaver.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(batterySaver);
    }

    /**
     * Filled in onCreate and passed directly to AppListAdapter.
     */
    private List<RunningAppInfo> runningApps = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView summaryText;
    private AppCompatTextView cleanButton;
    private CountDownCloseButton countDownButton;

    private boolean userClosed = false;
    /**
     * Cleared in onDestroy; every handler checks for null before dismissing.
     */
    private BottomSheetDialog dialog = null;
}
