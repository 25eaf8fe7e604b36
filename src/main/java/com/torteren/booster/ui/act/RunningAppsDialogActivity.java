/*
 * Hosts a bottom sheet that lists the running apps from RunningAppStore horizontally, with the app
 * count on the left and their summed memory on the right. Dismissing the dialog in any way
 * finishes the activity. The close button, the right-hand text and the close button's count-down
 * all dismiss it. The last two also log a label and open MainActivity in a new task. The shared
 * dismissedByUser flag stops the count-down from acting after the user has already closed the
 * sheet.
 */
package com.torteren.booster.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;
import com.valrinix.nvxrb.app.db.mod.RunningAppStore;
import com.valrinix.nvxrb.util.SizeFormatter;
import com.valrinix.nvxrb.ui.adp.AppListAdapter;
import com.valrinix.nvxrb.ui.view.widgets.CountDownCloseButton;
import com.pmgn.qwhtu.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsDialogActivity extends BaseActivity {
	/**
	 * A copy of the store's list taken in onCreate; it feeds the adapter, the count and the memory
	 * sum.
	 */
	List<RunningAppInfo> runningApps;
	/**
	 * Set to true by the close button and the right-hand text, and read by the count-down callback
	 * to skip opening MainActivity.
	 */
	private boolean dismissedByUser = false;
	private BottomSheetDialog dialog = null;


	/**
	 * Logs the label and opens MainActivity in a new task with entry_point "BottomSheet".
	 */
	private void reportAndOpenHome(String eventLabel) {
		Analytics.logBottomSheetAction(this, eventLabel);
		Intent homeIntent = new Intent(this, MainActivity.class);
		homeIntent.putExtra("entry_point", "BottomSheet");
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(homeIntent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		overridePendingTransition(-1, -1);
		super.onCreate(savedInstanceState);
		dismissedByUser = false;
		runningApps = new ArrayList<>();
		runningApps.addAll(RunningAppStore.getRunningApps());
		this.dialog = new BottomSheetDialog(this);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet_apps, null);
		dialog.setContentView(view);

		// Every dismissal, including back or swipe-down, ends the activity through this listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});


		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_app);

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		TextView leftSideText = (TextView) view.findViewById(R.id.bottom_leftSide);



		CountDownCloseButton closeButton = (CountDownCloseButton) view.findViewById(R.id.btn_close);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Set before dismissing so a count-down finishing afterwards returns early.
					dismissedByUser = true;
					Analytics.logBottomSheetClosed(view.getContext());
					// Errors from dismiss are ignored so that finish still runs.
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						//ignore
					}
					finish();
				}
			});

			closeButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
				@Override
				public void onCountDownFinished() {
					if (dismissedByUser) {
						return;
					}
					// Only an unattended count-down reaches this line, and it reports "SkipOver"
					// as its label.
					reportAndOpenHome("SkipOver");

					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						//ignore
					}
					finish();
				}
			});
			closeButton.startCountDown();
		}


		SpannableStringBuilder spUsed = new SpannableStringBuilder();

		AppCompatTextView rightSideText = (AppCompatTextView) view.findViewById(R.id.bottom_rightSide);


		// Sums each app's memory field as an int. The total is scaled by 1024 as a long before
		// formatting, so the product cannot overflow. For example, 20480 plus 10240 gives 30720,
		// which becomes 31457280 for SizeFormatter.
		int size = 0;

		for (RunningAppInfo app : runningApps) {
			size += app.memory;
		}
		spUsed.append(getResources().getString(R.string.item_ram_used)).append(" ").append(SizeFormatter.format(size*1024L));

		rightSideText.setText(spUsed);

		rightSideText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissedByUser = true;
				reportAndOpenHome("ButtonClick");


				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					//ignore
				}
				finish();

			}
		});


		AppListAdapter adapter = new AppListAdapter(runningApps);
		recyclerView.setAdapter(adapter);




		if (dialog != null) {
			// Outside taps do not close the sheet, so the user must use one of the listed exits.
			dialog.setCanceledOnTouchOutside(false);

			// A dialog is not shown for an activity that is already finishing, and failures to
			// show are ignored.
			if (!isFinishing()) {
				try {
					dialog.show();
				} catch (Exception e) {
					//ignore
				}
			}

		}


		TextAppearanceSpan bigStyle = new TextAppearanceSpan(getApplicationContext(), R.style.RedScanTips_Destroyer_Large_Text);
		TextAppearanceSpan smallStyle = new TextAppearanceSpan(getApplicationContext(), R.style.RedScanTips_Destroyer_Normal_Text);

		// The count gets the large style and the message text the normal style. For example, with
		// 7 apps the "7" is large and the appended message is normal. INCLUSIVE_EXCLUSIVE means
		// later text is not pulled into the count's span.
		SpannableStringBuilder sp = new SpannableStringBuilder();
		int startIndex = sp.length();
		sp.append("" + runningApps.size());
		sp.setSpan(bigStyle, startIndex, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		startIndex = sp.length();
		sp.append(this.getApplicationContext().getResources().getString(R.string.dialog_apps_msg4));
		sp.setSpan(smallStyle, startIndex, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		leftSideText.setText(sp);

		Analytics.logBottomSheetShown(this.getApplicationContext());



	}


	/**
	 * Dismisses a still-showing dialog before the activity goes away, and clears the field so
	 * later callbacks find null.
	 */
	@Override
	protected void onDestroy() {
		overridePendingTransition(0, 0);
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// ignore
				}
			}
			dialog = null;
		}
		super.onDestroy();
	}



}
