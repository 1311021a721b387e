/*
 * Builds an alert dialog holding a single text field with OK and Cancel buttons, both routed to
 * this object's onClick. Subclasses implement onOkClicked to receive the entered text.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Generates a dialog with a text entry to be used for inserting text.
 */
public abstract class pInputDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private final EditText input;

    public pInputDialog(Context context, int title, int message) {
        super(context);

        setTitle(title);
        setMessage(message);

        input = new EditText(context);
        setView(input);

        setPositiveButton(psCommon.getLanguageString(R.string.Aceptar), this);
        setNegativeButton(psCommon.getLanguageString(R.string.Cancelar), this);
    }

    public abstract boolean onOkClicked(String input);

    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After OK, the dialog is dismissed only when onOkClicked returns true. Any other button
        // goes to onCancelClicked, which subclasses may override.
        if (which == AlertDialog.BUTTON_POSITIVE) {

            if (onOkClicked(input.getText().toString())) {
                dialog.dismiss();
            }

        } else {
            onCancelClicked(dialog);
        }
    }
}
