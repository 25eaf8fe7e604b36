/*
 * Builds a two-button alert dialog; only the positive button writes to SettingsStore, turning auto
 * boost off.
 */
package com.valrinix.nvxrb.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.SettingsStore;

/**
 * Asks whether to turn auto boost off; confirming stores it off.
 */
public class DisableDialog extends DialogFragment {

    public static DisableDialog newInstance() {
        return new DisableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built in onCreateDialog so the DialogFragment can rebuild it after a configuration
        // change; the null cancel listener just closes the dialog and leaves the setting
        // unchanged.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disable_auto_boost)
                .setMessage(R.string.disable_auto_boost_text)
                .setPositiveButton(R.string.turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SettingsStore(getActivity()).setAutoBoostEnabled(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
