/*
 * Shows the end-of-sale summary dialog. The caller fills the public invoice fields, optionally
 * registers an OnDialogResult listener, and then calls RunNoModal. RunNoModal inflates
 * R.layout.end_sale, writes the invoice number, the charged total and the returned amount, styles
 * and labels six buttons, and shows the dialog. Each button press is forwarded through
 * DialogResult to the listener with its own DialogResultEnum value. Only the close button
 * dismisses the dialog; the other buttons leave it open, so several actions can be run for the
 * same sale. The caption, message, stack trace and extended-info properties are plain getters and
 * setters with no effect on the dialog.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

public class cEndSaleBox {
    protected int language = -1;
    public String mInvoiceNumber;
    /**
     * Added to mInvoicePropina to give the charged amount shown in the dialog; for example 20.00
     * and 2.00 display the sum 22.00, with the exact text decided by cMain.nFormat.
     */
    public double mInvoiceAmount;
    /**
     * Shown as the returned amount, formatted by cMain.nFormat with nothing added to it.
     */
    public double mInvoiceReturn;
    public double mInvoicePropina;

    public String mTicketCaja;
    public int mTicketNumber;
    private String caption;
    private String message;
    private StackTraceElement[] stackTraceInt;
    private String extendedInfo;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        message = value;
    }

    public StackTraceElement[] getStackTraceInt() {
        return stackTraceInt;
    }

    public void setStackTraceInt(StackTraceElement[] value) {
        stackTraceInt = value;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String value) {
        extendedInfo = value;
    }

    protected Context context = null;

    /**
     * The context is used both for the dialog builder and for the layout inflater, so it must be
     * one that can host a dialog, such as an Activity.
     */
    public cEndSaleBox(Context context) {
        this.context = context;
    }

    public void setLanguage(int value) {
        language = value;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * Nothing is returned; results reach the caller only through the OnDialogResult listener. The
     * Looper.prepare step below lets this also be called from a background thread, because
     * AlertDialog creation needs a Looper on the calling thread.
     */
    public void RunNoModal() {
        AlertDialog.Builder b = new AlertDialog.Builder(context , R.style.DialogForPopup);
        View layout = pBasics.GetLayoutInflater(context).inflate(R.layout.end_sale, null);
        b.setView(layout);

        ((TextView) layout.findViewById(R.id.end_sale_invoice)).setText(cComponentsCommon.getMasterLanguageString("ULTIMA_FACTURA_COBRADA") + " " + this.mInvoiceNumber);
        ((TextView) layout.findViewById(R.id.end_sale_importe)).setText(
                Html.fromHtml(cComponentsCommon.getMasterLanguageString("ULTIMO_IMPORTE_COBRADO") + " <b>" + cMain.nFormat.format(this.mInvoiceAmount + this.mInvoicePropina) + "</b>")
        );
        ((TextView) layout.findViewById(R.id.end_sale_devolucion)).setText(
                Html.fromHtml(cComponentsCommon.getMasterLanguageString("ULTIMO_IMPORTE_DEVUELTO") + " <b>" + cMain.nFormat.format(this.mInvoiceReturn) + "</b>")
        );

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices need
        // setBackgroundDrawable; the same check is repeated for every button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
        ((Button) layout.findViewById(R.id.end_sale_button_ok)).setText(psCommon.getMasterLanguageString("Cerrar"));

        // The cash-drawer button gets the orange theme drawable; the reprint, email, work-print
        // and gift buttons below all get the blue one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_opencashd)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_opencashd)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
        ((Button) layout.findViewById(R.id.end_sale_button_opencashd)).setText(psCommon.getMasterLanguageString("Abrir_Cajon"));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_reprint  )).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_reprint  )).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        ((Button) layout.findViewById(R.id.end_sale_button_reprint  )).setText(psCommon.getMasterLanguageString("Reimprimir"));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_email    )).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_email    )).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        ((Button) layout.findViewById(R.id.end_sale_button_email    )).setText(psCommon.getMasterLanguageString("Email"));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setText(psCommon.getMasterLanguageString("ReimprimirWork"));

        // The work-print button is shown only when the region is Germany and the CAJA setting
        // FSC_TAX_GER_WORK_ACT equals "A". Otherwise it is set GONE, so it takes no space in the
        // layout rather than leaving a blank gap.
        if (cCommon.IsRegionGermany()&& pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT")))
            ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setVisibility(View.VISIBLE);
        else
            ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setVisibility(View.GONE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            ((Button) layout.findViewById(R.id.end_sale_button_gift)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        else
            ((Button) layout.findViewById(R.id.end_sale_button_gift)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_blue"));
        ((Button) layout.findViewById(R.id.end_sale_button_gift)).setText(psCommon.getMasterLanguageString("Ticket_Regalo"));

        // Because setCancelable(false) follows, the back key and outside touches do not cancel the
        // dialog. This listener therefore runs only if the dialog is cancelled from code, and it
        // then reports OK just like the close button.
        b.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogResult(this, DialogResultEnum.OK);
                        dialog.dismiss();
                    }
                });
        b.setCancelable(false);

        try {
            // On a thread without a Looper this creates one. On a thread that already has one,
            // such as the UI thread, Looper.prepare throws, and the empty catch lets the method
            // carry on.
            Looper.prepare();
        } catch (Exception e) {

        }//THIS IS FOR THE THREAD;
        // The dialog is created before the click listeners are attached because the close button's
        // listener needs this alertDialog reference to dismiss it.
        final AlertDialog alertDialog = b.create();

        ((Button) layout.findViewById(R.id.end_sale_button_ok)).setOnClickListener(new View.OnClickListener() {
                                                                                       @Override
                                                                                       public void onClick(View v) {
                                                                                           // The listener is told first, then the dialog is
                                                                                           // dismissed. The Sender passed here is this
                                                                                           // anonymous click listener, not the cEndSaleBox.
                                                                                           DialogResult(this, DialogResultEnum.OK);
                                                                                           alertDialog.dismiss();
                                                                                       }
                                                                                   }
        );
        ((Button) layout.findViewById(R.id.end_sale_button_opencashd)).setOnClickListener(new View.OnClickListener() {
                                                                                              @Override
                                                                                              public void onClick(View v) {
                                                                                                  // Unlike the close button, this one and the
                                                                                                  // remaining buttons only report their result and
                                                                                                  // leave the dialog open.
                                                                                                  DialogResult(this, DialogResultEnum.CashDrawer);
                                                                                              }
                                                                                          }
        );
        ((Button) layout.findViewById(R.id.end_sale_button_reprint  )).setOnClickListener(new View.OnClickListener() {
                                                                                              @Override
                                                                                              public void onClick(View v) {
                                                                                                  DialogResult(this, DialogResultEnum.Reprint);
                                                                                              }
                                                                                          }
        );
        ((Button) layout.findViewById(R.id.end_sale_button_email    )).setOnClickListener(new View.OnClickListener() {
                                                                                              @Override
                                                                                              public void onClick(View v) {
                                                                                                  DialogResult(this, DialogResultEnum.SendEmail);
                                                                                              }
                                                                                          }
        );
        ((Button) layout.findViewById(R.id.end_sale_button_germanw)).setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View v) {
                                                                                                DialogResult(this, DialogResultEnum.GermanPrint);
                                                                                            }
                                                                                        }
        );
        ((Button) layout.findViewById(R.id.end_sale_button_gift)).setOnClickListener(new View.OnClickListener() {
                                                                                              @Override
                                                                                              public void onClick (View v){
                                                                                                  DialogResult(this, DialogResultEnum.Gift);
                                                                                              }

                                                                                          }
        );


        // show() returns at once; the method does not wait for a button press, which is why
        // results come back only through the listener.
        alertDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////  ENVENTO OnDialogResult  //////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public interface OnDialogResult {
        void onResult (Object Sender, DialogResultEnum Result);
    }
    /**
     * One value per button: OK for close (and for cancel), plus CashDrawer, Reprint, SendEmail,
     * GermanPrint and Gift for the other five.
     */
    public enum DialogResultEnum {
        OK,
        Reprint,
        GermanPrint,
        Gift,
        CashDrawer,
        SendEmail
    }
    /**
     * Read at the moment a button is pressed, so it can be set any time before the first press;
     * while it is null, DialogResult drops every press.
     */
    public OnDialogResult onDialogResult = null;
    public void setOnDialogResult (OnDialogResult listener) {
        onDialogResult = listener;
    }
    /**
     * Forwards Sender and Result unchanged when a listener is registered, and does nothing
     * otherwise.
     */
    protected void DialogResult (Object Sender,final DialogResultEnum Result) {
        if (onDialogResult != null) {
            onDialogResult.onResult(Sender, Result);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////  ENVENTO OnDialogResult  //////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
}
