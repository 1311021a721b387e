/*
 * Shows a modal busy indicator: a Dialog styled with NewDialog whose only content is a spinning
 * ProgressBar. Every static show overload forwards to the full one and fills in defaults such as
 * the dark tint. The dialog is already visible when returned, so callers keep the reference and
 * pass it to destroy to close it.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zenvatix.siobase.components.R;

public class inoutBusy extends Dialog {
    /**
     * Tint used by the overloads that take no style argument; true selects the dark grey spinner.
     */
    private static boolean default_dark = true;

    public static inoutBusy show1s(Context context){
        return show(context,"","",false,false,null,default_dark);
    }

    public static inoutBusy show(final Context context, boolean _style_dark) {
        return show(context, "", "", false, false, null, _style_dark);
    }

    public static inoutBusy show(final Context context, CharSequence title, final CharSequence message) {
        return show(context, title, message, false, false, null, default_dark);
    }

    public static inoutBusy show(final Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null, default_dark);
    }


    public static inoutBusy show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null, default_dark);
    }

    public static inoutBusy show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener, boolean _style_dark) {
        inoutBusy dialog = null;
        dialog = new inoutBusy(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        ProgressBar innerprogress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        // Multiplying by white leaves the spinner colours unchanged for the light style. The dark
        // style multiplies each channel by 0x42/0xFF, so a white pixel becomes 66,66,66.
        if (!_style_dark)
            innerprogress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
        else
            innerprogress.getIndeterminateDrawable().setColorFilter(0xFF424242, android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.addContentView(innerprogress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();
        return dialog;
    }

    public inoutBusy(Context context) {
        super(context, R.style.NewDialog);
    }

    /**
     * Null is ignored, and any exception from dismiss is swallowed, so this call never throws.
     */
    public static void destroy(inoutBusy _dialog){
        try{
            if (_dialog != null)
                _dialog.dismiss();
        }
        catch (Exception e){

        }
    }
}
