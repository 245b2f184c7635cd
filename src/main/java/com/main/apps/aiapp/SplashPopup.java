/*
 * Shows a custom dialog with a title and text only when on is 1; the submit button closes it and
 * then runs callback, while the later button only closes it.
 */
package com.main.apps.aiapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Server-driven notice shown when popup_on is 1; its button runs the caller's action.
 */
public class SplashPopup {

    public static void show(int on, String title, String text, Activity activity, Runnable callback) {
        if (on != 1) return;

        View popupView = LayoutInflater.from(activity).inflate(R.layout.splash_popup, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(popupView).create();

        ((TextView) popupView.findViewById(R.id.title)).setText(title);
        ((TextView) popupView.findViewById(R.id.txt_content)).setText(text);

        popupView.findViewById(R.id.btn_submit).setOnClickListener(click -> {
            alertDialog.dismiss();
            // The dialog is dismissed before callback runs, so the action starts with the dialog
            // already gone.
            callback.run();
        });
        popupView.findViewById(R.id.btn_later).setOnClickListener(click -> alertDialog.dismiss());

        alertDialog.show();
    }
}
