/*
 * Builds and shows a two-button message dialog and reports which button closed it. The dialog is
 * built from an inflated layout: the message kind picks the icon, background and title, the
 * message fills the body, and the OK and Cancel labels come from defaults or from
 * setTextYes/setTextNo. Callers set the fields through the constructor and setters, then call
 * RunNoModal or RunModal. RunNoModal shows the dialog and returns at once, so the result arrives
 * only through the OnDialogResult listener. RunModal shows the dialog on a new worker thread that
 * has its own Looper, blocks the caller on a CountDownLatch, and returns the value that the
 * closing handler stored in MODAL_RESULTADO. Both methods report true without showing anything
 * when the message or the context is null.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.R;
import com.zenvatix.siobase.common.pAbstractMessage;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.util.concurrent.CountDownLatch;

/**
 * Every call to Run, RunModal or RunNoModal builds a new dialog from the field values current at
 * that moment, so a setter called after a run affects only later runs.
 */
public class inoutMessageBox {



    /**
     * Receives the message box itself as source. Result is true for OK and false for Cancel,
     * Neutral or a cancel of the dialog. It is also true when no dialog is shown: a null message
     * or context, and in RunModal a failed show or a missing context.
     */
    public interface OnDialogResult {
        void onResult(Object source, Boolean result);
    }

    /**
     * The return value of RunModal. The worker thread writes it just before it counts the latch
     * down, and the caller reads it only after await returns. It is never reset between calls, so
     * it keeps the last value written.
     */
    private boolean MODAL_RESULTADO;
    /**
     * Chooses the title key, the icon and background through FillMessageStyle, and in the market
     * layout it is also passed to FillMessageButtons. The constructor leaves it null, and a switch
     * on a null enum throws NullPointerException, so setKind must be called before running.
     */
    private pEnum.MensajeKind kind;
    /**
     * Shown as the title only for the Custom kind, and then as given with no lookup. Every other
     * kind takes a fixed, localized title.
     */
    private String caption;
    private String message;
    /**
     * This field and extendedInfo are only stored and returned by their accessors; no other method
     * in this class reads them.
     */
    private StackTraceElement[] stackTraceInt;
    private String extendedInfo;

    public pEnum.MensajeKind getKind() {
        return kind;
    }

    public void setKind(pEnum.MensajeKind kind) {
        this.kind = kind;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StackTraceElement[] getStackTraceInt() {
        return stackTraceInt;
    }

    public void setStackTraceInt(StackTraceElement[] stackTraceInt) {
        this.stackTraceInt = stackTraceInt;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }


    /**
     * Sets only the caption, the message and the context. The kind stays null, the language stays
     * at -1 and both button texts stay null until their setters are called.
     */
    public inoutMessageBox(String aCaption, String aMessage, Context aContext) {
        setCaption(aCaption);
        setMessage(aMessage);
        this.context = aContext;
    }

    /**
     * -1 means the language lookups are made without a language argument. Any other value is
     * passed as the language to the cComponentsCommon.getMasterLanguageString overloads for titles
     * and labels.
     */
    protected int language = -1;

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage(){
        return language;
    }


    /**
     * null keeps the default Aceptar/Cancelar label. "*HIDE*" removes the button. Any other value
     * is treated as a key, and the label is its master-language lookup rather than the text as
     * given.
     */
    private String mTextYes = null;
    private String mTextNo = null;


    public void setTextYes(String textYes) {
        mTextYes = textYes;
    }

    public void setTextNo(String textNo) {
        mTextNo = textNo;
    }


    /**
     * Same as RunModal, so it blocks the calling thread until the dialog closes.
     */
    public boolean Run() {
        return RunModal();
    }

    /**
     * Shows the dialog and returns without waiting. The click and cancel handlers report the
     * result later through DialogResult, on the thread that runs the dialog's events.
     */
    public void RunNoModal() {
        // Nothing to show or nothing to show it with, so the result is reported as an acceptance
        // at once.
        if (message == null || context == null) {
            DialogResult(this, true);
            return;
        }

        AlertDialog.Builder builder;

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                builder = new AlertDialog.Builder(context
                        , R.style.DialogForPopup_FPOS);
                break;
            default:
                builder = new AlertDialog.Builder(context
                        , R.style.DialogForPopup);
                break;
        }

        //Obtenemos la vista personalizada
        LayoutInflater inflater = pBasics.GetLayoutInflater(context);

        // The market layout supplies a buttonLayout container that FillMessageButtons fills. The
        // general layout has fixed ok, cancel and neutral buttons, which are set up in the default
        // branch further down.
        View layout = null;
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                layout = inflater.inflate(R.layout.common_question_fpos, null);
                break;
            default:
                layout = inflater.inflate(R.layout.common_question, null);
                break;
        }

        // Colours the icon and the background area to match the kind before the view is attached
        // to the builder.
        pAbstractMessage.FillMessageStyle(kind,
                (ImageView) layout.findViewById(R.id.common_question_icon),
                (LinearLayout) layout.findViewById(R.id.common_question_back)
        );

        builder.setView(layout);

        //Rellenamos el título
        if (getLanguage() == -1) {
            // Without an explicit language, the title keys are resolved in the current language.
            // Question and Alert share one title key, and Custom shows the caption as it is.
            switch (getKind()) {
                case Question:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                    break;
                case Alert:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                    break;
                case Error:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error"));
                    break;
                case Information:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n"));
                    break;
                case Custom:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(getCaption());
                    break;
            }

        } else {
            // Same title choice as above, but each lookup carries the configured language.
            switch (getKind()) {
                case Question:
                case Alert:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                    break;
                case Error:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error", getLanguage()));
                    break;
                case Information:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n", getLanguage()));
                    break;
                case Custom:
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(getCaption());
                    break;
            }

        }

        // Long bodies get a smaller font. A 256-character message is set to 13sp, while one of 255
        // characters keeps the size from the layout. A null message is skipped here, though the
        // early return has already ruled it out.
        if (getMessage() != null && getMessage().length() > 255) {
            ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_body)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        }

        //Rellenamos el mensaje
        ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_body)).setText(getMessage());

        // Default labels: resource strings when the language is -1, otherwise the same words
        // looked up in the chosen language.
        String ok = null;
        String cancel = null;

        if (getLanguage() == -1) {
            ok = psCommon.getLanguageString(com.zenvatix.siobase.components.R.string.Aceptar);
            cancel = psCommon.getLanguageString(com.zenvatix.siobase.components.R.string.Cancelar);
        } else {
            ok = cComponentsCommon.getMasterLanguageString("Aceptar", getLanguage());
            cancel = cComponentsCommon.getMasterLanguageString("Cancelar", getLanguage());
        }

        // A custom OK label replaces the default. The "*HIDE*" sentinel is kept as is so the
        // button setup below can recognise it, and any other text is translated as a key.
        if (mTextYes != null) {
            if (pBasics.isEquals("*HIDE*", mTextYes))
                ok = mTextYes;
            else {
                if (getLanguage() == -1)
                    ok = psCommon.getMasterLanguageString(mTextYes);
                else
                    ok = cComponentsCommon.getMasterLanguageString(mTextYes, getLanguage());
            }
        }

        // Same rule as for the OK label, applied to the Cancel label.
        if (mTextNo != null) {
            if (pBasics.isEquals("*HIDE*", mTextNo))
                cancel = mTextNo;
            else {
                if (getLanguage() == -1)
                    cancel = psCommon.getMasterLanguageString(mTextNo);
                else
                    cancel = cComponentsCommon.getMasterLanguageString(mTextNo, getLanguage());
            }
        }

        // The cancel listener reports a refusal (false) and then closes the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The message box itself is passed as the sender to onResult. The same holds for
                // every DialogResult call made from a handler below.
                DialogResult(inoutMessageBox.this, false);

                dialog.dismiss();
            }
        });

        // With cancelable off, the back key does not cancel the dialog, so this listener runs only
        // when cancel() is called on the dialog directly.
        builder.setCancelable(false);

        // Looper.prepare throws when the thread already has a Looper, as the main thread does, and
        // the empty catch turns that case into a no-op. On a thread without one, it gives the
        // dialog a Looper to attach its handler to.
        try {
            Looper.prepare();
        } catch (Exception e) {
        }

        //Y mostramos el diálogo
        final AlertDialog alertDialog = builder.create();
        // The buttons are set up after show. This works because the layout was already given to
        // the builder, and because FillMessageButtons needs the context of the dialog that was
        // created.
        alertDialog.show();

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market:
                // The neutral label is passed as null. OK reports true, while Cancel and Neutral
                // both report false, and every button dismisses the dialog after reporting.
                pAbstractMessage.FillMessageButtons(alertDialog.getContext(), this.kind,
                        (LinearLayout) layout.findViewById(R.id.buttonLayout), ok, cancel, null,
                        new pAbstractMessage.iButtonCallback() {
                            @Override
                            public void onButtonPress(pAbstractMessage.ButtonKind button) {
                                switch (button) {
                                    case OK:
                                        DialogResult(inoutMessageBox.this, true);
                                        alertDialog.dismiss();
                                        break;
                                    case CANCEL:
                                        DialogResult(inoutMessageBox.this, false);
                                        alertDialog.dismiss();
                                        break;
                                    case NEUTRAL:
                                        DialogResult(inoutMessageBox.this, false);
                                        alertDialog.dismiss();
                                        break;
                                }
                            }
                        }
                );
                break;
            default:
                // The button is styled and shown only when pBasics.isNotNullAndEmpty accepts the
                // label; otherwise it is removed from the layout.
                if (pBasics.isNotNullAndEmpty(ok)) {
                    // setBackground exists from API 16 (JELLY_BEAN) onward; older devices use the
                    // deprecated setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setBackground(
                                psCommon.getMasterDrawableTheme("btn_siodroid_thin_green")
                        );
                    else
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setBackgroundDrawable(
                                psCommon.getMasterDrawableTheme("btn_siodroid_thin_green")
                        );

                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.VISIBLE);
                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setText(ok);

                    // The sentinel label would otherwise appear as button text, so the button is
                    // shown and then hidden again. The net effect of "*HIDE*" is no OK button.
                    if (pBasics.isEquals("*HIDE*", ok))
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.GONE);
                } else
                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.GONE);

                // Same visibility, style and sentinel rules as the OK button, with the orange
                // background.
                if (pBasics.isNotNullAndEmpty(cancel)) {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setBackground(
                                psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange")
                        );
                    else
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setBackgroundDrawable(
                                psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange")
                        );

                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setText(cancel);

                    if (pBasics.isEquals("*HIDE*", cancel))
                        ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.GONE);
                } else
                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.GONE);

                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_neutral)).setVisibility(View.GONE);


                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The listener hears the result before the dialog closes, so its
                                // callback runs while the dialog is still on screen.
                                DialogResult(inoutMessageBox.this, true);

                                alertDialog.dismiss();
                            }
                        });

                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The Cancel button reports false, then closes the dialog.
                                DialogResult(inoutMessageBox.this, false);

                                alertDialog.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * Blocks the caller until the dialog closes and returns the chosen result. The dialog is
     * built, shown and run on a new thread with its own Looper. Each way the dialog can end
     * (button, cancel, failed show, missing context) stores the result, reports it and counts the
     * latch down once. Because the latch starts at 1, the first count releases the caller.
     */
    public boolean RunModal() {
        if (message == null || context == null) {
            DialogResult(this, true);
            return true;
        }
        // STEP 1: Make a counter that can only hit 0 once
        final CountDownLatch latch = new CountDownLatch(1);
        // STEP 2: Put the thing you want to do in a Thread,
        // not in the UI thread. Alternatively, put the waiting part in another Thread.
        Thread alertThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();//Mandatory Call to prepare Looper
                // Captured so the dismiss listener and the fallback paths can quit this thread's
                // loop, which ends Looper.loop at the bottom of run and lets the thread finish.
                final Looper looper = Looper.myLooper();
                if ((context == null ? cComponentsCommon.context : context) != null) {
                    // From here on, the steps match RunNoModal, except that each handler also
                    // stores MODAL_RESULTADO and releases the latch.
                    AlertDialog.Builder builder;
                    switch (psCommon.currentPragma.PRAGMAKIND) {
                        case factorypos_cashr_market:
                        case factorypos_market:
                            builder = new AlertDialog.Builder(context
                                    , R.style.DialogForPopup_FPOS);
                            break;
                        default:
                            builder = new AlertDialog.Builder(context
                                    , R.style.DialogForPopup);
                            break;
                    }

                    //Obtenemos la vista personalizada
                    LayoutInflater inflater = pBasics.GetLayoutInflater(context);

                    View layout = null;
                    switch (psCommon.currentPragma.PRAGMAKIND) {
                        case factorypos_cashr_market:
                        case factorypos_market:
                            layout = inflater.inflate(R.layout.common_question_fpos, null);
                            break;
                        default:
                            layout = inflater.inflate(R.layout.common_question, null);
                            break;
                    }

                    pAbstractMessage.FillMessageStyle(kind,
                            (ImageView) layout.findViewById(R.id.common_question_icon),
                            (LinearLayout) layout.findViewById(R.id.common_question_back)
                    );

                    builder.setView(layout);

                    //Rellenamos el título
                    if (getLanguage() == -1) {
                        switch (getKind()) {
                            case Question:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                                break;
                            case Alert:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                                break;
                            case Error:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error"));
                                break;
                            case Information:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n"));
                                break;
                            case Custom:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(getCaption());
                                break;
                        }

                    } else {
                        switch (getKind()) {
                            case Question:
                            case Alert:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                                break;
                            case Error:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error", getLanguage()));
                                break;
                            case Information:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n", getLanguage()));
                                break;
                            case Custom:
                                ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_caption)).setText(getCaption());
                                break;
                        }

                    }

                    // Same long-message rule as in RunNoModal: more than 255 characters switches
                    // the body to 13sp.
                    if (getMessage() != null && getMessage().length() > 255) {
                        ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_body)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
                    }

                    //Rellenamos el mensaje
                    ((TextView) layout.findViewById(com.zenvatix.siobase.components.R.id.common_question_body)).setText(getMessage());

                    String ok = null;
                    String cancel = null;

                    if (getLanguage() == -1) {
                        ok = psCommon.getLanguageString(com.zenvatix.siobase.components.R.string.Aceptar);
                        cancel = psCommon.getLanguageString(com.zenvatix.siobase.components.R.string.Cancelar);
                    } else {
                        ok = cComponentsCommon.getMasterLanguageString("Aceptar", getLanguage());
                        cancel = cComponentsCommon.getMasterLanguageString("Cancelar", getLanguage());
                    }

                    // Same label resolution as in RunNoModal. The hide case stores the literal
                    // sentinel for the button setup to detect.
                    if (mTextYes != null) {
                        if (pBasics.isEquals("*HIDE*", mTextYes))
                            ok = "*HIDE*";
                        else {
                            if (getLanguage() == -1)
                                ok = psCommon.getMasterLanguageString(mTextYes);
                            else
                                ok = cComponentsCommon.getMasterLanguageString(mTextYes, getLanguage());
                        }
                    }

                    if (mTextNo != null) {
                        if (pBasics.isEquals("*HIDE*", mTextNo))
                            cancel = "*HIDE*";
                        else {
                            if (getLanguage() == -1)
                                cancel = psCommon.getMasterLanguageString(mTextNo);
                            else
                                cancel = cComponentsCommon.getMasterLanguageString(mTextNo, getLanguage());
                        }
                    }

                    // Stores false, reports it, closes the dialog and then frees the waiting
                    // caller.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MODAL_RESULTADO = false;
                            DialogResult(inoutMessageBox.this, false);

                            dialog.dismiss();

                            // STEP 3: Release the waiting thread
                            latch.countDown();
                        }
                    });

                    builder.setCancelable(false);

                    // Every result path dismisses the dialog, so this is where the worker's
                    // message loop is stopped after the dialog closes.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            looper.quit();
                        }
                    });


                    //Y mostramos el diálogo
                    final AlertDialog alertDialog = builder.create();
                    // If the window cannot be shown, the run still ends as an acceptance: true is
                    // stored and reported, the caller is released and the loop is told to quit.
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        MODAL_RESULTADO = true;
                        DialogResult(inoutMessageBox.this, true);
                        // STEP 3: Release the waiting thread
                        latch.countDown();
                        looper.quit();
                    }


                    switch (psCommon.currentPragma.PRAGMAKIND) {
                        case factorypos_cashr_market:
                        case factorypos_market:
                            pAbstractMessage.FillMessageButtons(alertDialog.getContext(), kind,
                                    (LinearLayout) layout.findViewById(R.id.buttonLayout), ok, cancel, null,
                                    new pAbstractMessage.iButtonCallback() {
                                        @Override
                                        public void onButtonPress(pAbstractMessage.ButtonKind button) {
                                            switch (button) {
                                                case OK:
                                                    // The result is written before countDown.
                                                    // CountDownLatch guarantees that writes made before
                                                    // countDown are visible after await returns, so the
                                                    // caller reads this value.
                                                    MODAL_RESULTADO = true;
                                                    DialogResult(inoutMessageBox.this, true);

                                                    alertDialog.dismiss();

                                                    // STEP 3: Release the waiting thread
                                                    latch.countDown();
                                                    break;
                                                case CANCEL:
                                                    // The CANCEL and NEUTRAL branches end the same way:
                                                    // false is stored, reported and handed back to the
                                                    // caller.
                                                    MODAL_RESULTADO = false;
                                                    DialogResult(inoutMessageBox.this, false);

                                                    alertDialog.dismiss();

                                                    // STEP 3: Release the waiting thread
                                                    latch.countDown();
                                                    break;
                                                case NEUTRAL:
                                                    MODAL_RESULTADO = false;
                                                    DialogResult(inoutMessageBox.this, false);

                                                    alertDialog.dismiss();

                                                    // STEP 3: Release the waiting thread
                                                    latch.countDown();
                                                    break;
                                            }
                                        }
                                    }
                            );
                            break;
                        default:
                            // Same visibility and styling rules as in RunNoModal: the button is
                            // hidden for an empty label or the "*HIDE*" sentinel.
                            if (pBasics.isNotNullAndEmpty(ok)) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setBackground(
                                            psCommon.getMasterDrawableTheme("btn_siodroid_thin_green")
                                    );
                                else
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setBackgroundDrawable(
                                            psCommon.getMasterDrawableTheme("btn_siodroid_thin_green")
                                    );
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.VISIBLE);
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setText(ok);
                                if (pBasics.isEquals("*HIDE*", ok))
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.GONE);
                            } else
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok)).setVisibility(View.GONE);

                            if (pBasics.isNotNullAndEmpty(cancel)) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setBackground(
                                            psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange")
                                    );
                                else
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setBackgroundDrawable(
                                            psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange")
                                    );
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setText(cancel);
                                if (pBasics.isEquals("*HIDE*", cancel))
                                    ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.GONE);
                            } else
                                ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel)).setVisibility(View.GONE);

                            ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_neutral)).setVisibility(View.GONE);


                            ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_ok))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The OK button follows the same order as the market
                                            // OK branch: store true, report, dismiss, then release
                                            // the caller.
                                            MODAL_RESULTADO = true;
                                            DialogResult(inoutMessageBox.this, true);

                                            alertDialog.dismiss();

                                            // STEP 3: Release the waiting thread
                                            latch.countDown();
                                        }
                                    });

                            ((Button) layout.findViewById(com.zenvatix.siobase.components.R.id.common_button_cancel))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The Cancel button stores false before releasing the
                                            // caller, so RunModal returns false.
                                            MODAL_RESULTADO = false;
                                            DialogResult(inoutMessageBox.this, false);

                                            alertDialog.dismiss();

                                            // STEP 3: Release the waiting thread
                                            latch.countDown();
                                        }
                                    });
                            break;
                    }
                } else {
                    // Reports true without showing a dialog. Quitting before Looper.loop is
                    // reached makes loop return at once, so the thread ends right after the caller
                    // is released.
                    MODAL_RESULTADO = true;
                    DialogResult(inoutMessageBox.this, true);
                    looper.quit();

                    // STEP 3: Release the waiting thread
                    latch.countDown();
                }
                // Runs this thread's message queue, which delivers the dialog's clicks and dismiss
                // events, until looper.quit is called.
                Looper.loop();
            }
        };

        // The worker starts, and then the caller waits.
        alertThread.start();
        // STEP 4: Block on the latch until the Thread releases it
        try {

            // Returns after the first countDown from any result path. An interrupt ends the wait
            // early, and the method then returns whatever MODAL_RESULTADO holds.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return MODAL_RESULTADO;
    }

    /**
     * Used to build the dialog and inflate its layout. A null context makes both run methods
     * report true without showing anything.
     */
    protected Context context;

    /**
     * Events
     **/
    public OnDialogResult onDialogResult = null;

    /**
     * Holds one listener only; a new one replaces the previous one.
     */
    public void setOnDialogResult(OnDialogResult _onResult) {
        this.onDialogResult = _onResult;
    }

    /**
     * Forwards to the listener if one is set, and otherwise drops the result; RunModal still
     * returns its value either way. In RunModal this runs on the worker thread, so the listener is
     * not called on the caller's thread.
     */
    protected void DialogResult(Object sender, Boolean Result) {
        if (this.onDialogResult != null)
            this.onDialogResult.onResult(sender, Result);
    }

}
