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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pKioskKind extends cSiodroidActivity {

    public static final String TAG = "Menu";

    /**
     * Language index from the "LANGUAGE" extra, or -1 when the caller gave none; it is passed
     * unchanged to the name lookup and to the sales screen.
     */
    private int mLanguage;

    private Context context;

    /**
     * Cancel button of the current layout; reassigned on every SetScreenView because
     * setContentView creates new views.
     */
    LinearLayout BT_CANCEL;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Log.d(TAG, "Activity State: onCreate()");

        super.onCreate(savedInstanceState);

        cCommon.UpdateContext(this);


        context = this;

        Intent intent = getIntent();
        this.mLanguage = intent.getIntExtra("LANGUAGE", -1);

        // Title and help are set before the view is built; the help section used is the languages
        // one.
        SetTitle(R.string.Seleccion_del_IDIOMA);
        super.sHelpCaption = "AYUDA_LANGUAGES";
        super.sHelpBody= cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

        SetScreenView();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Rebuilding instead of keeping the old views lets the layout resources and the
        // portrait/landscape sizing be chosen again for the new configuration.
        SetScreenView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            Bundle bundle = data.getExtras();
        }
		
		// Returning from the sales screen closes this one as well
		if (requestCode == 1002){
			// Request code 1002 is the one used when a service button starts the sales screen, so
			// any return from it, whatever the result code, also closes this screen.
			finish();
		}		
    }

    private void SetScreenView(){
        // Every findViewById below depends on this inflation, so the steps that follow must stay
        // after it.
        setContentView(R.layout.kiosk_kind);

        RelativeLayout MainLayout = (RelativeLayout) findViewById(R.id.kiosk_idioma_main_layout);
        MainLayout.setBackgroundColor(
            cInterface.getColorElement(
                cMain.currentPragma.PRAGMAKIND,
                "splashbackgroundcolor",
                ""));


        ((TextView)findViewById(R.id.kiosk_text_banner)).setShadowLayer(20, -2, 2, Color.BLACK);
        ((TextView)findViewById(R.id.kiosk_text_banner)).setText(cTicket.GetEmpresaNombreComercial());

        BT_CANCEL = (LinearLayout) findViewById(R.id.kiosk_button_cancel);
        BT_CANCEL.setBackgroundResource(
                cInterface.getDrawableElementAsResource(
                        cMain.currentPragma.PRAGMAKIND,
                        "kiosk_button_sales_cancel",
                        ""));
        // Cancel only closes this screen, returning to whatever started it.
        BT_CANCEL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // Fixed widgets are resized before the dynamic service buttons are added; the two steps
        // touch different views.
        AdjustSizes();

        AdjustTiposServicio();

        //region Cargado de imagenes de la configuracion del kiosko
        cPersistKiosk.cKioskImages images =cPersistKiosk.getDefinedImages();
        // Either image may be absent; a missing one leaves the layout's default in place.
        if (images!=null) {

            if(images.banner!=null)
            {
                ((ImageView)findViewById(R.id.kiosk_image_banner)).setImageDrawable(pImage.GetImagefromBytes(images.banner, this));
                // setElevation exists only from API 21, so older devices keep the card flat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ((CardView)findViewById(R.id.kiosk_card_banner)).setElevation(15);
                }
            }

            if(images.background!=null)
            {
                ((ImageView)findViewById(R.id.kiosk_image_background)).setImageDrawable(pImage.GetImagefromBytes(images.background, this));
            }

        }
        //endregion
        
	}

    private void AdjustTiposServicio(){

        //region Tipos de servicio
        LinearLayout tiposServicioLayout = (LinearLayout) findViewById(R.id.kiosk_layout_tiposservicio);

        LinearLayout.LayoutParams lp = null;

        // Clears any children so repeated calls from configuration changes do not stack duplicate
        // buttons.
        tiposServicioLayout.removeAllViews();

        // This count only sizes the row; the buttons themselves come from the separate
        // GetTiposServicio list below.
        int allCount = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.kiosk);

        if(pBasics.isForcedPortrait()) {
            tiposServicioLayout.setPadding(pBasics.dpToPx(this, 40), 0, pBasics.dpToPx(this, 40), 0);
        }else {
            tiposServicioLayout.setPadding(pBasics.dpToPx(this, 100), 0, pBasics.dpToPx(this, 100), 0);
        }

        // Each box has weight 1, so a weight sum of at least 3 (portrait) or 4 (landscape) keeps
        // buttons from stretching when there are few types: in portrait with 2 types the sum is 3
        // and each box gets a third of the width, leaving a third empty; with 5 types the sum is 5
        // and each gets a fifth.
        if(pBasics.isForcedPortrait()) {
            if (allCount > 3)
                tiposServicioLayout.setWeightSum(allCount);
            else
                tiposServicioLayout.setWeightSum(3);
        }else {
            if (allCount > 4)
                tiposServicioLayout.setWeightSum(allCount);
            else
                tiposServicioLayout.setWeightSum(4);

        }

        String[] servicios = cPersistTiposServicio.GetTiposServicio(cPersistTiposServicio.AmbitoEnum.kiosk);

        // A null list leaves the row empty, showing no service buttons.
        if(servicios != null){

            for(String ts : servicios){

                LinearLayout mainBox = new LinearLayout(this);
                mainBox.setOrientation(LinearLayout.HORIZONTAL);
                mainBox.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 makes each box's width come only from its share of the
                // weight sum.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                mainBox.setLayoutParams(lp);


                LinearLayout buttonLayout = new LinearLayout(this);
                buttonLayout.setBackgroundResource(
                        cInterface.getDrawableElementAsResource(
                                cMain.currentPragma.PRAGMAKIND,
                                "kiosk_button_kind",
                                ""));
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                // The service code is stored as the tag so the shared click listener can tell
                // which service was pressed.
                buttonLayout.setTag(ts);
                buttonLayout.setGravity(Gravity.CENTER);
                // The larger kiosk variant uses 300dp buttons, the others 200dp.
                if(pBasics.isPlusMiniKiosk()) {
                    lp = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
                }else{
                    lp = new LinearLayout.LayoutParams(pBasics.dpToPx(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                buttonLayout.setLayoutParams(lp);


                // Icon size: 220dp portrait or 110dp landscape on the larger variant, 80dp in
                // either orientation otherwise.
                ImageView im = new ImageView(this);
                if(pBasics.isPlusMiniKiosk()) {
                    if(pBasics.isForcedPortrait())
                        im.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 220), pBasics.dpToPx(this, 220)));
                    else
                        im.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 110), pBasics.dpToPx(this, 110)));
                }else {
                    if(pBasics.isForcedPortrait()) {
                        im.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 80), pBasics.dpToPx(this, 80)));
                    }else {
                        im.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 80), pBasics.dpToPx(this, 80)));
                    }
                }
                im.setAdjustViewBounds(true);
                byte[] image = cPersistTiposServicio.GetTipoServicioImage(ts);
                if(image!=null)
                    im.setImageDrawable(pImage.GetImagefromBytes(image, this));

                TextView tv = new TextView(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Fixing the text at two lines gives every button the same height whether its name
                // wraps or not.
                tv.setLines(2);
                tv.setMaxLines(2);
                // In the dark theme the label is white; otherwise it keeps the default text color.
                if(cPersistKiosk.IsDarkTheme()) {
                    tv.setTextColor(Color.WHITE);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                tv.setPadding(0, pBasics.dpToPx(this, 10), 0, 0);
                // The name is looked up in the language received from the caller.
                tv.setText(cPersistTiposServicio.GetTipoServicioNombre(ts,mLanguage));

                buttonLayout.addView(im);
                buttonLayout.addView(tv);

                buttonLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view){

                        // The sales screen gets the configured till (defaulting to "CAJA"), code
                        // -1 and empty zone and post, plus the language and the tariff of the
                        // chosen service.
                        Intent pantallaVentas = new Intent(pKioskKind.this, pKioskSales.class);
                        pantallaVentas.putExtra("CAJA", gsConfigData.GetConfig("CAJA", "CAJA"));
                        pantallaVentas.putExtra("CODIGO", new Integer(-1));
                        pantallaVentas.putExtra("ZONA", "");
                        pantallaVentas.putExtra("PUESTO", "");
                        pantallaVentas.putExtra("LANGUAGE", mLanguage);

                        // The clicked view is the button layout, whose tag was set to the service
                        // code above.
                        String KindTag = (String)view.getTag();
                        String Tarifa = cPersistTiposServicio.GetTipoServicioTarifa(KindTag);
                        pantallaVentas.putExtra("TARIFA", Tarifa);

                        // Started for result with 1002 so onActivityResult can close this screen
                        // when the sales screen returns.
                        startActivityForResult(pantallaVentas, 1002);
                    }
                });


                mainBox.addView(buttonLayout);
                tiposServicioLayout.addView(mainBox);

            }

        }
        //endregion

    }

    private void AdjustSizes(){
        // Only portrait on the standard kiosk gets the larger cancel, take-in and take-away sizes
        // and extra padding; portrait on the larger variant keeps the layout's own sizes, and
        // landscape only sets the two banner texts.
        if(pBasics.isForcedPortrait()) {
            if (!pBasics.isPlusMiniKiosk()) {
                ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ((TextView) findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                ((ImageView) findViewById(R.id.kiosk_button_cancel_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 35), pBasics.dpToPx(this, 35)));
                ((TextView) findViewById(R.id.kiosk_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


                ((ImageView) findViewById(R.id.kiosk_button_takein_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160)));
                ((ImageView) findViewById(R.id.kiosk_button_takeaway_image)).setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this, 160), pBasics.dpToPx(this, 160)));

                ((LinearLayout) findViewById(R.id.kiosk_layout_kind)).setPadding(0, pBasics.dpToPx(this, 60), 0, pBasics.dpToPx(this, 80));
            }
        }else {
            ((TextView) findViewById(R.id.kiosk_text_banner)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            ((TextView) findViewById(R.id.kiosk_text_selectservicio)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        }
     	
        // Applied after the size changes so the dark-theme color holds in every orientation and
        // variant.
        if(cPersistKiosk.IsDarkTheme()) {
            ((TextView) findViewById(R.id.kiosk_text_selectservicio)).setTextColor(Color.WHITE);
        }
    }
	
	
	//region Controles botones
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent e)
    {
        // Key handling is left entirely to the base activity, returning its result as is.
        if(super.onKeyDown(keyCode, e))
            return true;
        else
            return false;
    }
    //endregion
	

}
