/*
 * Restyles the two buttons of a dialog once it is shown: both keep the letter case of their text,
 * and the positive button gets a color from resources. The activity is held only to read that
 * color resource.
 */
package com.garnolix.networkanalyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.garnolix.iplan.R;

/**
 * Restyle the buttons of the exit confirmation dialog
 */
class AlertButtonStyleListener implements DialogInterface.OnShowListener {

    final OpenUrlActivity activity;
    final AlertDialog dialog;

    AlertButtonStyleListener(OpenUrlActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button exitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        exitButton.setAllCaps(false);
        Button continueButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        continueButton.setAllCaps(false);
        // Only the positive button is recolored; the negative button keeps its theme color.
        exitButton.setTextColor(activity.getResources().getColor(R.color.colorExitConfimationPosButton));
    }
}
