/*
 * Shows a six-digit number passed in by the caller under the company banner and closes itself
 * after ten seconds or when cancel is pressed. The number and language come from intent extras
 * read in onCreate, which also starts the timer. SetScreenView inflates and styles the layout,
 * formats the number and calls AdjustSizes, and runs again on configuration changes. onDestroy
 * cancels the timer.
 */
package com.zenvatix.siodroid.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class pKioskNumber extends cSiodroidActivity {

    public static final String TAG = "Menu";

    /**
     * Number from the "NUMBER" extra, -1 when absent; shown zero-padded.
     */
    private int mNumber;
    private int mLanguage;

    private Context context;

    /**
     * Timer that closes the screen; created once in onCreate and cancelled in onDestroy.
     */
    private Timer timer;

    LinearLayout BT_CANCEL;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Log.d(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);

        cCommon.UpdateContext(this);


        context = this;

        Intent intent = getIntent();
        this.mLanguage = intent.getIntExtra("LANGUAGE", -1);
        this.mNumber = intent.getIntExtra("NUMBER", -1);

        SetTitle(R.string.Seleccion_del_IDIOMA);
        super.sHelpCaption = "AYUDA_LANGUAGES";
        super.sHelpBody= cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

        SetScreenView();

        // Close the screen automatically after 10 seconds
        timer = new Timer();
        // The task runs on the timer's own background thread 10000 ms after scheduling; it is not
        // scheduled again on configuration changes, so the countdown keeps running across a
        // rotation.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }

        }, 10000);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Re-inflating rebuilds every view, so the number is formatted and the sizes applied again
        // for the new configuration.
        SetScreenView();
    }


    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Cancelling discards the pending task, so a screen closed early by cancel does not
            // get a later finish call.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            Bundle bundle = data.getExtras();
        }

    }

    private void SetScreenView(){
        // All lookups below rely on this layout being inflated first.
        setContentView(R.layout.kiosk_number);


        RelativeLayout MainLayout =
                (RelativeLayout) findViewById(R.id.kiosk_number_main_layout);
        MainLayout
                .setBackgroundColor(
                    cInterface.getColorElement(
                        cMain.currentPragma.PRAGMAKIND,
                        "splashbackgroundcolor",
                        ""));

        ((TextView)findViewById(R.id.kiosk_text_banner))
                .setShadowLayer(20, -2, 2, Color.BLACK);
        ((TextView)findViewById(R.id.kiosk_text_banner))
                .setText(cTicket.GetEmpresaNombreComercial());

        ((LinearLayout) findViewById(R.id.kiosk_layout_valuenumbercocinainner))
                .setBackgroundResource(
                     cInterface.getDrawableElementAsResource(
                            cMain.currentPragma.PRAGMAKIND,
                            "kiosk_number_cocina_text_rounded",
                             ""));

        // Pads to at least six digits: 42 becomes "000042", and the default -1 becomes "-000001".
        DecimalFormat formatter = new DecimalFormat("000000");
        String numberText="";
        try {
            // If formatting throws, the text stays empty rather than failing the screen.
            numberText=formatter.format(this.mNumber);
        } catch (Exception ignore) {}
        ((TextView)findViewById(R.id.kiosk_text_valuenumbercocina))
                .setText(numberText);

        BT_CANCEL = (LinearLayout) findViewById(R.id.kiosk_button_cancel);
        BT_CANCEL
                .setBackgroundResource(
                        cInterface.getDrawableElementAsResource(
                                cMain.currentPragma.PRAGMAKIND,
                                "kiosk_button_sales_cancel",
                                ""));
        BT_CANCEL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel closes the screen before the timer does.
                finish();
            }
        });

        AdjustSizes();

        //region Cargado de imagenes de la configuracion del kiosko
        cPersistKiosk.cKioskImages images =cPersistKiosk.getDefinedImages();
        // Only the banner image is used here; a null set or null banner leaves the layout's
        // default.
        if (images!=null)
        {

            if(images.banner!=null)
            {
                ((ImageView)findViewById(R.id.kiosk_image_banner))
                        .setImageDrawable(pImage.GetImagefromBytes(images.banner, this));
                // Elevation is only available from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ((CardView)findViewById(R.id.kiosk_card_banner)).setElevation(15);
                }
            }

        }
        //endregion
    }

    private void AdjustSizes(){
        // Portrait on the standard kiosk also resizes the cancel button; portrait on the larger
        // variant keeps the layout's sizes; landscape sets only the three texts.
        if(pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                ((TextView) findViewById(R.id.kiosk_text_banner))
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) findViewById(R.id.kiosk_text_captionnumbercocina))
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                ((TextView) findViewById(R.id.kiosk_text_valuenumbercocina))
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);

                ((ImageView) findViewById(R.id.kiosk_button_cancel_image))
                        .setLayoutParams(
                        new LinearLayout.LayoutParams(
                                pBasics.dpToPx(
                                        this,
                                        35), pBasics.dpToPx(this, 35)));
                ((TextView) findViewById(R.id.kiosk_button_cancel_text))
                            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }else {
            ((TextView) findViewById(R.id.kiosk_text_banner))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            ((TextView) findViewById(R.id.kiosk_text_captionnumbercocina))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            ((TextView) findViewById(R.id.kiosk_text_valuenumbercocina))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
        }
    }


    //region Controles botones
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent e)
    {
        // Key handling is delegated unchanged to the base activity.
        if(super.onKeyDown(keyCode, e))
            return true;
        else
            return false;
    }
    //endregion


}
