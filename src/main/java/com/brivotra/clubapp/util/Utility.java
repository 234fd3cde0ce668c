package com.brivotra.clubapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class Utility {

    public static void ShowLongNotification(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows message with an Ok button; listener runs when Ok is pressed and may be null. context
     * must be an Activity.
     */
    public static void dialog(String message, Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", listener)
                .show();
    }
}
