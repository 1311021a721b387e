/*
 * Base for per-country fiscal signature engines, plus static helpers that map a
 * cCore.FISCAL_ENGINES value to the matching implementation; Peru is the only engine mapped.
 * Subclasses implement ticket fiscalization and abono fiscalization against a ticket, and report
 * the outcome through iFiscalizeCallback with a FiscalizeResult. The base also owns a progress
 * dialog. showDialog builds it unless mSilenced is set, and setDialogStatus and
 * setDialogStatusMain update its two text lines from any thread by posting to the main looper. An
 * optional cancel button asks for confirmation and then calls the subclass hooks onDismissDialog
 * and cancelDialogAction, in that order.
 */
package com.zenvatix.siodroid.fiscalization.signatures;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.fiscalization.signatures.peru.cSignaturesPeru;

public abstract class cSignatureSkeleton {

    /**
     * Null while no dialog is shown or when silenced; the status setters check for null, so they
     * do nothing without a dialog.
     */
    protected Dialog dialog;
    /**
     * When true, showDialog creates no dialog at all.
     */
    protected boolean mSilenced;
    /**
     * Read only while the dialog is being built, so it must be set before showDialog to take
     * effect.
     */
    protected boolean mAllowCancelTransaction;


    /**
     * Cleared by every showDialog call; subclasses raise it through setUSER_CANCEL_FLAG.
     */
    protected boolean USER_CANCEL_FLAG = false;

    /**
     * Selects the background colour of the status line: green for Normal, red for Error, orange
     * for High.
     */
    protected enum StatusKind { Normal, Error, High }

    public interface iFiscalizeCallback {
        public void processed(com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton.FiscalizeResult fiscalizeResult, String errorMessage);
    }

    /**
     * Outcome values passed to iFiscalizeCallback.processed together with a message.
     */
    public enum FiscalizeResult { ServerNotFound, ReceiptIsNull, FiscalizationError, FiscalizedOK }

    /**
     * Defaults leave the dialog visible with no cancel option; subclasses change the flags before
     * calling showDialog.
     */
    public cSignatureSkeleton() {
        mSilenced = false;
        mAllowCancelTransaction = false;
    }


    /**
     * Returns the shared static context from psCommon, which is used to build both the dialog and
     * the cancel confirmation question.
     */
    protected Context getContext()
    {
        return psCommon.context;
    }

    /**
     * Returns true only for the Peru engine; every other engine returns false.
     */
    public static boolean signatureMandatory(cCore.FISCAL_ENGINES fiscal_engine) {
        switch (fiscal_engine) {
            case Peru:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether communication with siocloud is required or not.
     * @return true or false
     */
    public abstract boolean siocloudRequired();

    public abstract String preFiscalizeTicket(sdTicket Ticket);
    public abstract String preFiscalizeAbono(sdTicket Ticket, sdTicket Abono);

    public abstract void fiscalizeTicket(sdTicket Ticket, boolean showprogress, iFiscalizeCallback callback);
    public abstract void fiscalizeAbono(sdTicket Ticket, sdTicket Abono, boolean showprogress, iFiscalizeCallback callback);

    /**
     * Returns null for any engine other than Peru, so callers must check the result before using
     * it.
     */
    public static cSignatureSkeleton instantiateSignature(cCore.FISCAL_ENGINES fiscal_engine) {
        switch (fiscal_engine) {
            case Peru:
                return new cSignaturesPeru();
            default:
                return null;
        }
    }

    /**
     * Delegates to the Peru hash lookup; any other engine gets an empty string.
     */
    public static String rerieveHash(cCore.FISCAL_ENGINES fiscal_engine, sdTicket ticket) {
        switch (fiscal_engine) {
            case Peru:
                return cSignaturesPeru.retrieveHash(ticket);
            default:
                return "";
        }
    }

    /**
     * Always delegates to the Peru implementation, whatever engine is configured.
     */
    public static void removeHashes(sdTicket[] tickets) {
        cSignaturesPeru.removeHashes(tickets);
    }


    protected void resetUSER_CANCEL_FLAG() {
        this.USER_CANCEL_FLAG = false;
    }

    protected void setUSER_CANCEL_FLAG() {
        this.USER_CANCEL_FLAG = true;
    }


    /**
     * The field is cleared after dismissing, so a second call, or a later status update, finds no
     * dialog.
     */
    protected void dismissDialog() {

        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * A repeated call resets the cancel flag and replaces any dialog already shown. The dialog
     * cannot be closed with the back key or by touching outside it, so the cancel button, when
     * enabled, is the user's only way out.
     */
    protected void showDialog() {

        this.resetUSER_CANCEL_FLAG();
        this.dismissDialog();

        if (!mSilenced) {

            this.dialog = new Dialog(getContext(), R.style.DialogForPopup);
            this.dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            this.dialog.setContentView(com.zenvatix.siodroid.fiscalization.R.layout.peru_transaction);
            this.dialog.setTitle(cCore.getMasterLanguageString("FISCALIZACION_DIALOG_CAPTION"));
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams wmlp;
            // When isPlus8Inch is true the dialog takes half the screen width, otherwise the full
            // width; both cases take half the height. Example: on a 1920 by 1200 screen it is 960
            // by 600 in the first case and 1920 by 600 in the second.
            if (pBasics.isPlus8Inch()) {
                wmlp = this.dialog.getWindow().getAttributes();
                wmlp.x = 0;   // x position
                wmlp.y = 0;   // y position
                wmlp.width = pBasics.getScreenWidth() / 2;   // width
                wmlp.height = pBasics.getScreenHeight() / 2;   // height
                wmlp.gravity = Gravity.CENTER_HORIZONTAL;
                wmlp.dimAmount = 0.0f;

            } else {
                wmlp = this.dialog.getWindow().getAttributes();
                wmlp.x = 0;   // x position
                wmlp.y = 0;   // y position
                wmlp.width = pBasics.getScreenWidth();   // width
                wmlp.height = pBasics.getScreenHeight() / 2;   // height
                wmlp.gravity = Gravity.CENTER_HORIZONTAL;
                wmlp.dimAmount = 0.0f;
            }


            // A confirmed cancel runs in a fixed order: onDismissDialog, then dismissDialog, then
            // cancelDialogAction. A RemoteException from the first is only printed, while one from
            // the last reopens the dialog and shows the error in red.
            if (mAllowCancelTransaction) {
                this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ask the user to confirm before cancelling the transaction.
                        pQuestion mPregunta = new pQuestion(
                                cComponentsCommon.getMasterLanguageString("Cancelar"),
                                cComponentsCommon.getMasterLanguageString("SURE_TO_CANCEL"),
                                getContext());
                        mPregunta.setOnDialogResult(new pQuestion.OnDialogResult() {
                                                        @Override
                                                        public void onResult(Object sender, pQuestion.DialogResult rslt) {
                                                            // Any answer other than OK leaves both the dialog
                                                            // and the transaction untouched.
                                                            if (rslt == pQuestion.DialogResult.OK) {
                                                                try {
                                                                    onDismissDialog();
                                                                } catch (RemoteException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                dismissDialog();
                                                                try {
                                                                    cancelDialogAction();
                                                                } catch (RemoteException e) {
                                                                    e.printStackTrace();
                                                                    // showDialog builds a fresh dialog, so the error
                                                                    // status has to be set after it, otherwise it would
                                                                    // find no dialog to write to.
                                                                    showDialog();
                                                                    setDialogStatus(e.toString(), StatusKind.Error);
                                                                }
                                                            }
                                                        }
                                                    }
                        );
                        mPregunta.Run();
                    }
                });
                // When cancelling is allowed, the button is shown in red with the PAYMENT_CANCEL
                // label.
                this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.cancelButton).setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.btn_siodroid_red);
                ((Button) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));
            } else {
                // Without cancel permission the button stays visible but disabled, and its label
                // comes from the PAYMENT_CANCEL_USING_RED_BUTTON language key.
                this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.cancelButton).setEnabled(false);
                ((Button) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL_USING_RED_BUTTON"));
            }

            // Both lines get default texts here; setDialogStatusMain later overwrites textAction
            // and setDialogStatus overwrites textAction1.
            final TextView textView = (TextView) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction);
            textView.setText(cCore.getMasterLanguageString("FISCALIZACION_DIALOG_TEXT"));

            final TextView textView1 = (TextView) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction1);
            textView1.setText(cCore.getMasterLanguageString("FISCALIZATION_DIALOG_WAIT_A_MINUTE"));

            this.dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            this.dialog.show();

        } else {
            // Keeping the field null makes the status setters do nothing while silenced.
            this.dialog = null;
        }

    }

    /**
     * Writes the secondary line (textAction1) and colours it by kind. On the main thread it
     * updates at once. From any other thread it posts a Runnable to the main looper, which reads
     * the dialog field only when it runs, so a dialog dismissed in between is skipped. Any
     * exception while updating is swallowed.
     */
    protected void setDialogStatus(final String theStatus, final StatusKind theStatusKind) {

        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (this.dialog != null) {
                try {
                    TextView textView1 = (TextView) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction1);
                    if (textView1 != null) {
                        textView1.setText(theStatus);
                        switch (theStatusKind) {
                            case Normal:
                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_green);
                                break;
                            case Error:
                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_red);
                                break;
                            case High:
                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_orange);
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        else
        {

            // A new Handler bound to the main looper is created on each call; the views belong to
            // the main thread, so the update is posted there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                    new Runnable() {
                        public void run() {
                            if (dialog != null) {
                                try {
                                    TextView textView1 = (TextView) dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction1);
                                    if (textView1 != null) {
                                        textView1.setText(theStatus);
                                        switch (theStatusKind) {
                                            case Normal:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_green);
                                                break;
                                            case Error:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_red);
                                                break;
                                            case High:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_orange);
                                                break;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Uses the same threading scheme as setDialogStatus, but writes the main line (textAction)
     * instead of textAction1.
     */
    protected void setDialogStatusMain(final String theStatus, final StatusKind theStatusKind) {

        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (this.dialog != null) {
                try {
                    TextView textView1 = (TextView) this.dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction);
                    if (textView1 != null) {
                        textView1.setText(theStatus);
                    }
                } catch (Exception e) {
                }
            }
        }
        else
        {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                    new Runnable() {
                        public void run() {
                            if (dialog != null) {
                                try {
                                    TextView textView1 = (TextView) dialog.findViewById(com.zenvatix.siodroid.fiscalization.R.id.textAction);
                                    if (textView1 != null) {
                                        textView1.setText(theStatus);
                                        switch (theStatusKind) {
                                            case Normal:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_green);
                                                break;
                                            case Error:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_red);
                                                break;
                                            case High:
                                                textView1.setBackgroundResource(com.zenvatix.siodroid.fiscalization.R.drawable.backgroudusbinfo_orange);
                                                break;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Called first when the user confirms the cancel, before the dialog is dismissed; a
     * RemoteException thrown here is only printed.
     */
    protected abstract void onDismissDialog() throws RemoteException;

    /**
     * Called after the dialog is dismissed; throwing RemoteException reopens the dialog with the
     * exception text as a red status.
     */
    protected abstract void cancelDialogAction() throws RemoteException;
}
