package com.zenvatix.siobase.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class pAbstractMessage {

    /**
     * Receives which button was pressed; FillMessageButtons accepts null here, and presses then do
     * nothing.
     */
    public interface iButtonCallback{
        void onButtonPress(ButtonKind bk);
    }

    public enum ButtonKind{
        OK,
        CANCEL,
        NEUTRAL
    }

    public static void FillMessageStyle(pEnum.MensajeKind Style, ImageView Image, LinearLayout Layout){
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                switch (Style) {
                    case Error:

                        // A null ImageView or LinearLayout is skipped, so callers may pass only
                        // one of them.
                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("stop"));

                        if(Layout!=null){

                            Layout.setBackgroundResource(R.drawable.dialog_background_error_fpos);

                        }
                        break;

                    case Alert:

                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("alert"));

                        if(Layout!=null){

                            Layout.setBackgroundResource(R.drawable.dialog_background_alert_fpos);

                        }
                        break;

                    case Question:

                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));

                        if(Layout!=null){

                            Layout.setBackgroundResource(R.drawable.dialog_background_question_fpos);

                        }
                        break;

                    // Custom shares the information icon and background.
                    case Information:
                    case Custom:
                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("info"));

                        if(Layout!=null){

                            Layout.setBackgroundResource(R.drawable.dialog_background_information_fpos);

                        }
                        break;

                    default:
                        break;

                }
                break;
            default:
                // Outside the market kinds the layout passed in is left untouched.
                switch (Style) {
                    case Error:

                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("stop"));

                        break;

                    case Alert:

                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("alert"));

                        break;

                    case Question:

                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("question_notif"));

                        break;

                    case Information:
                    case Custom:
                        if(Image!=null)
                            Image.setImageDrawable(psCommon.getMasterDrawableTheme("info"));

                        break;

                    default:
                        break;

                }
                break;
        }
    }

    /**
     * Style affects only the OK button's look, and the context is used to create every view.
     */
    public static void FillMessageButtons(Context context,pEnum.MensajeKind Style, LinearLayout Layout,
                                          final String TextoOk,final String TextoCancel,final String TextoNeutral,
                                          final iButtonCallback callback){

        // Clears earlier children so repeated calls do not stack rows.
        Layout.removeAllViews();

        int separadoresF=0;
        int numBotones=0;

        // Counts visible buttons with the same test that each block below uses to decide whether
        // to add its button.
        if(pBasics.isNotNullAndEmpty(TextoOk) && !pBasics.isEquals("*HIDE*",TextoOk))
            numBotones++;

        if(pBasics.isNotNullAndEmpty(TextoCancel) && !pBasics.isEquals("*HIDE*",TextoCancel))
            numBotones++;

        if(pBasics.isNotNullAndEmpty(TextoNeutral) && !pBasics.isEquals("*HIDE*",TextoNeutral))
            numBotones++;

        // Each button wrapper has weight 30 and each separator weight 1, so the sum matches the
        // children: three buttons give 3*30 + 2 = 92, and one button gives 30.
        Layout.setWeightSum((numBotones*30)+numBotones-1);

        // One separator goes between each pair of adjacent buttons.
        separadoresF=numBotones-1;

        if(pBasics.isNotNullAndEmpty(TextoOk) && !pBasics.isEquals("*HIDE*",TextoOk)) {
            LinearLayout layoutBut = new LinearLayout(context);
            layoutBut.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 30));
            layoutBut.setGravity(Gravity.CENTER);
            layoutBut.setClipToPadding(false);
            layoutBut.setClipChildren(false);
            // With fewer than three buttons the wrapper gets 15 pixels of side padding; with
            // three, the button itself is padded instead, further down.
            if (numBotones < 3)
                layoutBut.setPadding(15, 0, 15, 0);

            Button ButtonOk = new Button(context);
            ButtonOk.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ButtonOk.setText(TextoOk);
            ButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is checked at click time, not when the buttons are built.
                    if(callback!=null)
                        callback.onButtonPress(ButtonKind.OK);

                }
            });

            // The OK button's background and opaque text colour follow the message kind, while the
            // neutral and cancel buttons have fixed colours.
            switch (Style) {
                case Error:

                    ButtonOk.setBackgroundResource(R.drawable.dialog_button_fpos_red);
                    ButtonOk.setTextColor(0xffEF5350);

                    break;

                case Alert:

                    ButtonOk.setBackgroundResource(R.drawable.dialog_button_fpos_orange);
                    ButtonOk.setTextColor(0xffCD3117);

                    break;

                case Question:

                    ButtonOk.setBackgroundResource(R.drawable.dialog_button_fpos_green);
                    ButtonOk.setTextColor(0xff476625);


                    break;

                case Information:
                case Custom:

                    ButtonOk.setBackgroundResource(R.drawable.dialog_button_fpos_blue);
                    ButtonOk.setTextColor(0xff4A89DC);

                    break;

                default:
                    break;

            }

            ButtonOk.setLines(1);
            ButtonOk.setMaxLines(1);
            if (numBotones == 3)
                ButtonOk.setPadding(pBasics.DPixelsPto(10), pBasics.DPixelsPto(5), pBasics.DPixelsPto(10), pBasics.DPixelsPto(5));

            layoutBut.addView(ButtonOk);

            Layout.addView(layoutBut);
        }

        // The separator after OK is added only when OK is shown and another button follows.
        // Example: OK and cancel give one separator, which is counted down to zero here, so the
        // block before cancel adds none.
        if(separadoresF>0 && pBasics.isNotNullAndEmpty(TextoOk) && !pBasics.isEquals("*HIDE*",TextoOk)) {
            LinearLayout layoutSep = new LinearLayout(context);
            layoutSep.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            layoutSep.setGravity(Gravity.CENTER);
            // The separator wrapper fills the row height with 16 pixels of top and bottom padding,
            // and the 2-pixel-wide image stretches between them.
            layoutSep.setPadding(0, 16, 0, 16);

            ImageView separador = new ImageView(context);
            separador.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
            separador.setImageResource(R.drawable.dialog_separator);

            layoutSep.addView(separador);
            // Decremented so the second block adds a separator only when neutral and cancel both follow.
            separadoresF--;

            Layout.addView(layoutSep);
        }

        if(pBasics.isNotNullAndEmpty(TextoNeutral) && !pBasics.isEquals("*HIDE*",TextoNeutral)) {
            LinearLayout layoutBut = new LinearLayout(context);
            layoutBut.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 30));
            layoutBut.setGravity(Gravity.CENTER);
            layoutBut.setClipToPadding(false);
            layoutBut.setClipChildren(false);
            if (numBotones < 3)
                layoutBut.setPadding(15, 0, 15, 0);

            Button ButtonNeutral = new Button(context);
            ButtonNeutral.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ButtonNeutral.setText(TextoNeutral);
            ButtonNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback!=null)
                        callback.onButtonPress(ButtonKind.NEUTRAL);
                }
            });
            // The neutral button is always yellow, whatever the message kind.
            ButtonNeutral.setBackgroundResource(R.drawable.dialog_button_fpos_yellow);
            ButtonNeutral.setTextColor(0xffE9A00B);
            ButtonNeutral.setLines(1);
            ButtonNeutral.setMaxLines(1);
            if (numBotones == 3)
                ButtonNeutral.setPadding(pBasics.DPixelsPto(10), pBasics.DPixelsPto(5), pBasics.DPixelsPto(10), pBasics.DPixelsPto(5));

            layoutBut.addView(ButtonNeutral);
            Layout.addView(layoutBut);
        }

        // This is the second separator, placed before cancel. When OK is hidden nothing was
        // counted down, so neutral plus cancel still get one here, while OK plus neutral reach
        // zero and get none.
        if(separadoresF>0) {
            LinearLayout layoutSep = new LinearLayout(context);
            layoutSep.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            layoutSep.setGravity(Gravity.CENTER);
            layoutSep.setPadding(0, 16, 0, 16);

            ImageView separador = new ImageView(context);
            separador.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
            separador.setImageResource(R.drawable.dialog_separator);

            layoutSep.addView(separador);

            Layout.addView(layoutSep);
        }

        if(pBasics.isNotNullAndEmpty(TextoCancel) && !pBasics.isEquals("*HIDE*",TextoCancel)) {
            LinearLayout layoutBut = new LinearLayout(context);
            layoutBut.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 30));
            layoutBut.setGravity(Gravity.CENTER);
            layoutBut.setClipToPadding(false);
            layoutBut.setClipChildren(false);
            if (numBotones < 3)
                layoutBut.setPadding(15, 0, 15, 0);

            Button ButtonCancel = new Button(context);
            ButtonCancel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ButtonCancel.setText(TextoCancel);
            ButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback!=null)
                        callback.onButtonPress(ButtonKind.CANCEL);
                }
            });

            // Cancel always uses the orange style that an Alert OK button also uses.
            ButtonCancel.setBackgroundResource(R.drawable.dialog_button_fpos_orange);
            ButtonCancel.setTextColor(0xffCD3117);

            ButtonCancel.setLines(1);
            ButtonCancel.setMaxLines(1);
            // With three buttons, padding of 10 and 5 is passed through pBasics.DPixelsPto,
            // matching the OK and neutral buttons.
            if (numBotones == 3)
                ButtonCancel.setPadding(pBasics.DPixelsPto(10), pBasics.DPixelsPto(5), pBasics.DPixelsPto(10), pBasics.DPixelsPto(5));

            layoutBut.addView(ButtonCancel);
            Layout.addView(layoutBut);
        }

    }

}
