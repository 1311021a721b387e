/*
 * Builds and shows custom-styled toasts whose background and icon depend on a ToastKind. Each
 * public wrapper fixes a kind and a short or long duration and calls showToastInternal. That
 * method inflates the siotoast layout, resolves drawable names through the two lookup switches,
 * anchors the toast at the bottom and records it in lastToast. CancelLastToast uses that shared
 * static field to remove the newest toast early.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;

public class gsSioToast {
    /**
     * Enumerado de tipo de Toast que ponemos en el SioApp
     * dependiendo del tipo de toast se formatea el layout del toast
     */
    public enum ToastKind {Agnostic, Information, Error, Login, Sale, Warning, Server };

    /**
     * Maps a kind to an icon drawable name. Agnostic matches no case and returns an empty string,
     * which showToastInternal treats as no icon and hides the image view.
     */
    private static String getIconResource(ToastKind _ToastKind){
        String response = "";
        switch (_ToastKind){
            case Information:
            case Server: response = "toast_icon_information"; break;
            case Error:
            case Warning: response = "toast_icon_error"; break;
            case Login: response = "toast_icon_user"; break;
            case Sale: response = "toast_icon_sale"; break;
        }
        return response;
    }

    /**
     * Maps a kind to a background drawable name. Server reuses the Information background, and
     * Error and Warning get separate ones, unlike the icon lookup where they share one. Agnostic
     * returns an empty string.
     */
    private static String getBackgroundResource(ToastKind _ToastKind){
        String response = "";
        switch (_ToastKind){
            case Information:
            case Server: response = "toast_bg_information"; break;
            case Error: response = "toast_bg_error"; break;
            case Warning: response = "toast_bg_warning"; break;
            case Login: response = "toast_bg_login"; break;
            case Sale: response = "toast_bg_sale"; break;
        }
        return response;
    }

    private static void showToastInternal(ToastKind _ToastKind, int _duration, String _message){

        // The layout is inflated with a null parent because a toast view has no container. The
        // same psCommon.contextMain later builds the Toast.
        LayoutInflater inflater = (LayoutInflater) psCommon.contextMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.siotoast, null);

        // setBackground only exists from API 16 (Jelly Bean), so older devices fall back to the
        // deprecated setBackgroundDrawable with the same drawable.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) layout.findViewById(R.id.toastMainLayout).setBackgroundDrawable(psCommon.getMasterDrawableTheme(getBackgroundResource(_ToastKind)));
        else layout.findViewById(R.id.toastMainLayout).setBackground(psCommon.getMasterDrawableTheme(getBackgroundResource(_ToastKind)));

        ImageView iconImageView = (ImageView) layout.findViewById(R.id.toastIcon);

        if(pBasics.isNotNullAndEmpty(getIconResource(_ToastKind))) iconImageView.setImageDrawable(psCommon.getMasterDrawable(getIconResource(_ToastKind)));
        else iconImageView.setVisibility(View.GONE);

        TextView textView = (TextView) layout.findViewById(R.id.toastMessage);
        textView.setText(_message);
        Toast toast = new Toast(psCommon.contextMain);
        // Anchored at the bottom and raised by the value pBasics.dpToPx returns for 90.
        toast.setGravity(Gravity.BOTTOM, 0, pBasics.dpToPx(psCommon.context, 90));
        toast.setDuration(_duration);
        toast.setView(layout);
        toast.show();
        // Only the newest toast is remembered; showing another overwrites the reference without
        // cancelling the earlier one.
        lastToast = toast;
    }

    /** The toast shown last, so it can be taken off the screen early. */
    private static Toast lastToast;

    /**
     * Cancels just the toast recorded last and clears the field, so a second call does nothing
     * until another toast is shown.
     */
    public static void CancelLastToast() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }


    // Métodos estáticos
    public static void ShowToast(String _message){ showToastInternal(ToastKind.Agnostic, Toast.LENGTH_SHORT, _message); }
    /**
     * Long variants pass Toast.LENGTH_LONG and the others Toast.LENGTH_SHORT; the kind only
     * decides styling.
     */
    public static void ShowLongToast(String _message){ showToastInternal(ToastKind.Agnostic, Toast.LENGTH_LONG, _message); }
    public static void ShowInformationToast(String _message){ showToastInternal(ToastKind.Information, Toast.LENGTH_SHORT, _message); }
    public static void ShowInformationLongToast(String _message){ showToastInternal(ToastKind.Information, Toast.LENGTH_LONG, _message); }
    public static void ShowErrorToast(String _message){ showToastInternal(ToastKind.Error, Toast.LENGTH_SHORT, _message); }
    public static void ShowErrorLongToast(String _message){ showToastInternal(ToastKind.Error, Toast.LENGTH_LONG, _message); }
    public static void ShowWarningToast(String _message){ showToastInternal(ToastKind.Warning, Toast.LENGTH_SHORT, _message); }
    public static void ShowWarningLongToast(String _message){ showToastInternal(ToastKind.Warning, Toast.LENGTH_LONG, _message); }
    public static void ShowLoginToast(String _message){ showToastInternal(ToastKind.Login, Toast.LENGTH_SHORT, _message); }
    public static void ShowLoginLongToast(String _message){ showToastInternal(ToastKind.Login, Toast.LENGTH_LONG, _message); }
    public static void ShowSaleToast(String _message){ showToastInternal(ToastKind.Sale, Toast.LENGTH_SHORT, _message); }
    public static void ShowSaleLongToast(String _message){ showToastInternal(ToastKind.Sale, Toast.LENGTH_LONG, _message); }
    public static void ShowServerToast(String _message){ showToastInternal(ToastKind.Server, Toast.LENGTH_SHORT, _message); }
    public static void ShowServerLongToast(String _message){ showToastInternal(ToastKind.Server, Toast.LENGTH_LONG, _message); }

}
