/*
 * Shows one configuration-assistant page inside a single activity. The int extra "LAUNCH" selects
 * a cCommon.AssistPagesEnum value, CreateOption builds the matching page object into mainLayout,
 * and each page shares the activity's layoutActionsPDA. A footer, built once, holds a help button
 * and a close button, and their widget classes depend on pBasics.isPlus8Inch(). Closing, by the
 * button or the back key, goes through DestroyOption: the current page is asked CanClose() and
 * only then closed, and the activity finishes with RESULT_CANCELED. SetScreenView binds the layout
 * containers and, once a page is showing, calls ExecuteSequenceRefresh so that page redraws.
 * AssistPage records which page is live; besides its initial None, only onCreate and
 * Switch_devices assign it.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aBorradoParcial;
import com.zenvatix.siodroid.assist.aBorradoTotal;
import com.zenvatix.siodroid.assist.aCambiarPasswordAdmin;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDemos;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevicesSimple;
import com.zenvatix.siodroid.assist.aDevoluiva;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aExport;
import com.zenvatix.siodroid.assist.aFees;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aIdiomasTextos;
import com.zenvatix.siodroid.assist.aImport;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aKiosk;
import com.zenvatix.siodroid.assist.aLicenciaJSON;
import com.zenvatix.siodroid.assist.aLicenciaJSONUpgrade;
import com.zenvatix.siodroid.assist.aLicenciasCLI;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aOrden;
import com.zenvatix.siodroid.assist.aOrdenSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aParametrosExporters;
import com.zenvatix.siodroid.assist.aParametrosFiscalization;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSFTP;
import com.zenvatix.siodroid.assist.aSioMonitor;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasWide;
import com.zenvatix.siodroid.assist.aTerminales;
import com.zenvatix.siodroid.assist.aTipoLicencia;
import com.zenvatix.siodroid.assist.aTiposServicio;
import com.zenvatix.siodroid.assist.aTiposTicket;
import com.zenvatix.siodroid.assist.aTips;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.assist.interfaces.aGHotel;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cLoginPassword;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;

/**
 * Each page kind has its own field below. A field is set by CreateOption or Switch_devices and
 * cleared by a successful DestroyOption for that kind. CreateOption does not close the page built
 * before it. The exception is the licensing callbacks, which destroy the licence page before
 * building the Fiscalization page.
 */
public class pMantenimientosLauncher extends cSiodroidActivity {

    private aBienvenida 					aBIE=null;
    private aLicenciaJSON 					aLICJSON;
    private aLicenciaJSONUpgrade            aLICJSONUPG;
    private aLicenciasCLI 					aLICSCLI;
    private aDemos 							aDEM;
    private aTipoLicencia 					aTLI;
    private aInstalacion                    aINS;
    private aParametros 					aPAR;
    private aRegiones 						aREG;
    private aModelos 						aMOD;
    private aDivisas 						aDIV;
    private aMediosPago 					aMED;
    private aImpuestos 						aIMP;
    private aDataInfoEmpresa 				aIEM;
    private aDevices 						aDEV;
    private aDevicesSimple 					aDSI;
    private aUsuarios 						aUSR;
    private aDiferenciacionesSINO			aDSN;
    private aDiferenciaciones 				aDIF;
    private aClasificacionesSINO 			aCSN;
    private aClasificaciones 				aCLA;
    private aModificadoresSINO 				aMSN;
    private aModificadores 					aMDF;
    private aPacksSINO 						aPSN;
    private aPacks 							aPAC;
    private aImpresorasProduccionSINO 		aASN;
    private aImpresorasProduccion 			aIPP;
    private aTarifas 						aTAR;
    private aArticulos 						aART;
    private aZonasPuestosSINO 				aZSN;
    private aPuestos 						aPUE;
    private aDescuentos 					aDES;
    private aClientes  						aCLI;
    private aProveedores 					aPRO;
    private aFin 							aFIN;
    private aTarifasWide 					aTWI;
    private aSiodroidServer 				aSDR;
    private aSiogesServer                   aSIO;
    private aCambiarPasswordAdmin 			aCAM;
    private aBorradoParcial 				aBPA;
    private aBorradoTotal 					aBTO;
    private aExport 						aEXP;
    private aImport 						aIMM;
    private aIdiomasTextos               	aIDI;
    private aDevoluiva                   	aDEIVA;
    private aParametrosExporters            aPAEXP;
    private aTips                           aTIP;
    private aFees                           aFEE;
    private aParametrosFiscalization        aFIS;
    private aTerminales                     aTER;
    private aSFTP                           aSFT;
    private aSioMonitor                     aSMON;
    private aOrden                          aORDEN;
    private aOrdenSINO                      aORDENSINO;
    aTiposTicket                            aTTI;
    private aTiposServicio                  aTSER;
    private aKiosk                          aKIOSK;
    private aGHotel                         aGHOTEL;

    /**
     * Starts as None, so the first SetScreenView call in onCreate skips the page refresh. It is
     * then set from the LAUNCH extra before CreateOption runs. DestroyOption and
     * ExecuteSequenceRefresh are called with this value by the close button, the back key and
     * SetScreenView, so it must name the page whose field is live.
     */
    private cCommon.AssistPagesEnum AssistPage=cCommon.AssistPagesEnum.None;

    /**
     * Container every page is built into, through the (mainLayout, this, this) constructors. It is
     * assigned in SetScreenView and stays null until that has run, which is why onCreate calls
     * SetScreenView before CreateOption.
     */
    protected LinearLayout mainLayout;
    /**
     * Footer container that CreateFooter fills. It is also assigned in SetScreenView, so
     * CreateFooter must not run before that call.
     */
    protected LinearLayout footerLayout;
    /**
     * Set to the activity itself in onCreate. It serves as the Android context for the footer
     * views and the password card, and as the route to the cMain application object when the app
     * is restarted.
     */
    protected Context context;

    /**
     * Typed Object because CreateFooter stores either a Button, when pBasics.isPlus8Inch() is
     * true, or an ImageButton otherwise. Every use in this class casts by repeating that same
     * test, so the test must give one answer for the whole run.
     */
    public Object btAyuda;
    /**
     * Holds the close button, with the same Button or ImageButton split and casting rule as
     * btAyuda.
     */
    public Object btCerrar;

    protected void MenuCreated() {
    }

    public void onCreate(Bundle savedInstanceState) {

        TAG="Assist";

        super.onCreate(savedInstanceState);
        context=this;

        // The title comes from R.string.configassist. Only the Descuentos and Clientes cases in
        // CreateOption replace it later.
        SetTitle(R.string.configassist);

        // The content view must be set before SetScreenView, which looks up the header, main and
        // footer containers by id in this layout.
        setContentView(R.layout.assist);

        // At this point AssistPage is still None, so this call only applies the background, mounts
        // the header and binds mainLayout and footerLayout. CreateFooter and CreateOption both
        // depend on those two fields.
        SetScreenView();

        CreateFooter();

        SetActionBar();

        createNfcDispatchSystem();

        Intent intent = getIntent();

        // If the LAUNCH extra is missing, getIntExtra returns 0, and that value is passed to
        // getByIndex like any other index. The enum alone decides which page index 0 maps to.
        AssistPage=cCommon.AssistPagesEnum.getByIndex(intent.getIntExtra("LAUNCH", 0));

        // Builds the chosen page. A kind with no case in CreateOption leaves mainLayout empty, but
        // AssistPage still holds that kind.
        CreateOption(AssistPage);

    }


    /**
     * Only forwards to the base class. Nothing here reacts to the request code 9901 used for the
     * backup activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each time this callback is delivered, SetScreenView re-applies the themed background,
     * remounts the header, rebinds the containers and asks the live page to redraw for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Applies the themed background and mounts the header into assist_cabecera. It then rebinds
     * mainLayout and footerLayout from the content view and refreshes the current page unless
     * AssistPage is None. It runs once in onCreate and again on every configuration change.
     */
    private void SetScreenView() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        RelativeLayout mainLayoutAssist = (RelativeLayout) findViewById(R.layout.assist);
        mainLayoutAssist.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
        LinearLayout mainCabecera = (LinearLayout) findViewById(R.id.assist_cabecera);
        // The header is mounted again on every call, so configuration changes also redraw it with
        // the current context.
        MountCabecera(context, mainCabecera);
        mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
        footerLayout = (LinearLayout) findViewById(R.id.assist_footer);

        // AssistPage is None only during the first call from onCreate. After that,
        // ExecuteSequenceRefresh calls RefreshView on the field for AssistPage without a null
        // check, so that page object must exist when a configuration change arrives.
        if (AssistPage != cCommon.AssistPagesEnum.None) {
            ExecuteSequenceRefresh(AssistPage);

        }
    }

    public void CreateFooter() {
        // Needs footerLayout, so SetScreenView must have run first.
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "assistfooterdrawable", ""));

        RelativeLayout actionbar = new RelativeLayout(context);
        RelativeLayout.LayoutParams bvl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        actionbar.setLayoutParams(bvl);

        // setPadding takes raw pixels, not dp. Large screens get 8 px left and right plus 4 px top
        // and bottom; smaller screens keep the 8 px sides and have no vertical padding.
        if (pBasics.isPlus8Inch()) {
            actionbar.setPadding(8, 4, 8, 4);
        } else {
            actionbar.setPadding(8, 0, 8, 0);
        }

        // The bar goes into the footer before the buttons exist. Both buttons are children of this
        // RelativeLayout, not of footerLayout, which is what lets the alignment rules below place
        // them.
        footerLayout.addView(actionbar);

		/*
		Buttons AYUDA
		 */
        if (pBasics.isPlus8Inch()) {
            // The class chosen here decides every cast that follows. The second isPlus8Inch test
            // must agree with this one, or the casts would fail with ClassCastException.
            btAyuda = new Button(context);
        } else {
            btAyuda = new ImageButton(context);
        }

        // Text-button branch: a white 12-unit label in cMain.tf_Normal, with the nav_help drawable
        // above the text and the button_assist_drawable background.
        if (pBasics.isPlus8Inch()) {
            ((Button) btAyuda).setOnClickListener(ClickAyuda);

            ((Button) btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""), 0, 0);
            // No alignment rule is added, so the help button sits at the start of the bar. The
            // help button receives id 100 in both branches and the close button id 101, which
            // gives the two views distinct ids inside the bar.
            RelativeLayout.LayoutParams btBack2layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            ((Button) btAyuda).setId(100);
            ((Button) btAyuda).setTextColor(Color.WHITE);

            ((Button) btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);

            ((Button) btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
            ((Button) btAyuda).setTextSize(12);
            ((Button) btAyuda).setTypeface(cMain.tf_Normal);

            ((Button) btAyuda).setLayoutParams(btBack2layoutParams);
            actionbar.addView((Button) btAyuda);

        } else {
            ((ImageButton) btAyuda).setOnClickListener(ClickAyuda);

            // The height is fixed at 65 dp converted to pixels by pBasics.DPtoPixels, and the
            // width wraps the image. setAdjustViewBounds lets the image keep its aspect ratio
            // within that height.
            RelativeLayout.LayoutParams btBack2layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));

            // The 5 dp start and end margins keep the icon button off the bar's edge. They are set
            // with setMarginStart and setMarginEnd, so they follow the layout direction.
            btBack2layoutParams.setMarginStart(pBasics.DPtoPixels(5));
            btBack2layoutParams.setMarginEnd(pBasics.DPtoPixels(5));

            ((ImageButton) btAyuda).setId(100);

            ((ImageButton) btAyuda).setAdjustViewBounds(true);
            ((ImageButton) btAyuda).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""));

            ((ImageButton) btAyuda).setLayoutParams(btBack2layoutParams);

            ((ImageButton) btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);

            // The small-screen button uses the button_assist_drawable_pad background instead of
            // the text version.
            actionbar.addView((ImageButton) btAyuda);

        }

		/*
		Buttons CERRAR
		 */
        if (pBasics.isPlus8Inch()) {
            // Same class split as the help button, chosen with the same isPlus8Inch test.
            btCerrar = new Button(context);
        } else {
            btCerrar = new ImageButton(context);
        }

        // Text-button branch for closing. It is labelled with R.string.Menu and shows the nav_back
        // drawable above the label.
        if (pBasics.isPlus8Inch()) {
            ((Button) btCerrar).setOnClickListener(ClickCerrar);

            ((Button) btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back", ""), 0, 0);
            // Laid out like the help button except for ALIGN_PARENT_END, which pins this button to
            // the far side of the bar. In a right-to-left layout the two buttons swap sides.
            RelativeLayout.LayoutParams btBack2layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            btBack2layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            ((Button) btCerrar).setId(101);
            ((Button) btCerrar).setTextColor(Color.WHITE);

            ((Button) btCerrar).setBackgroundResource(R.drawable.button_assist_drawable);

            ((Button) btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
            ((Button) btCerrar).setTextSize(12);
            ((Button) btCerrar).setTypeface(cMain.tf_Normal);

            ((Button) btCerrar).setLayoutParams(btBack2layoutParams);
            actionbar.addView((Button) btCerrar);

        } else {
            ((ImageButton) btCerrar).setOnClickListener(ClickCerrar);

            // Icon-only variant with the same 65 dp height and 5 dp margins as the help button,
            // plus end alignment, so the two icons sit at opposite ends of the bar.
            RelativeLayout.LayoutParams btBack2layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
            btBack2layoutParams.setMarginStart(pBasics.DPtoPixels(5));
            btBack2layoutParams.setMarginEnd(pBasics.DPtoPixels(5));

            btBack2layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            ((ImageButton) btCerrar).setId(101);

            ((ImageButton) btCerrar).setAdjustViewBounds(true);
            ((ImageButton) btCerrar).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back", ""));

            ((ImageButton) btCerrar).setLayoutParams(btBack2layoutParams);

            ((ImageButton) btCerrar).setBackgroundResource(R.drawable.button_assist_drawable_pad);

            actionbar.addView((ImageButton) btCerrar);

        }

	}

    /**
     * The activity finishes only if DestroyOption agrees. If the live page refuses CanClose, the
     * click has no effect and the page stays up. Every finish() call in this class first sets
     * RESULT_CANCELED with the launching intent, so callers never see RESULT_OK from this screen.
     */
    public View.OnClickListener ClickCerrar = new View.OnClickListener() {
        public void onClick(View vv) {
            if (DestroyOption(AssistPage)) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        }
    };

    /**
     * The help button only delegates to ShowHelp, which is not defined in this class. No page
     * state is passed along.
     */
    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        public void onClick(View vv) {
            ShowHelp();
        }
    };

    /**
     * Back is always consumed, and true is returned even when the page refuses to close, so the
     * system's own back handling never runs here. Example: on the Tarifas page, aTAR.CanClose()
     * returns false, DestroyOption returns false, nothing finishes, and the key is still reported
     * as handled. Other keys go to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DestroyOption(AssistPage)) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;

    }

    /**
     * Flips between the full and the simple device page. It closes the current one without asking
     * CanClose, builds the other into the same mainLayout and updates AssistPage. Each new page's
     * switch listener calls back into this method, so the user can go back and forth repeatedly:
     * Devices leads to DispositivosSimple, which leads back to Devices. For any other AssistPage
     * the switch matches nothing and the method does nothing.
     */
    public void Switch_devices() {
        switch(AssistPage) {

            case Devices:

                // The null check lets the switch run even if the device page was already
                // destroyed. In that case the simple page is still built.
                if (aDEV!=null) {
                    aDEV.Close();
                    aDEV=null;
                }

                // Updated so that later calls to DestroyOption and ExecuteSequenceRefresh address
                // the page now on screen, not the one just closed.
                AssistPage=cCommon.AssistPagesEnum.DispositivosSimple;

                aDSI=new aDevicesSimple(mainLayout, this, this);
                // Pages built by a switch are flagged isOnAsistente. CreateOption does not set
                // this flag when it builds either device page.
                aDSI.isOnAsistente=true;
                aDSI.layoutActionsPDA=layoutActionsPDA;
                aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDSI.CreateLayout("main");
                break;

            case DispositivosSimple:

                if (aDSI!=null) {
                    aDSI.Close();
                    aDSI=null;
                }

                // Same bookkeeping in the opposite direction: the simple page is closed and its
                // field cleared before the full device page takes its place.
                AssistPage=cCommon.AssistPagesEnum.Devices;

                aDEV=new aDevices(mainLayout, this, this);
                aDEV.isOnAsistente=true;
                aDEV.layoutActionsPDA=layoutActionsPDA;
                // The listener calls Switch_devices instead of holding a reference to the other
                // page, so the switch always reads the current AssistPage.
                aDEV.setOnSwitchAction(new aDevices.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDEV.CreateLayout("main");

                break;
        }
    }

    /**
     * Builds the page for the given kind into mainLayout and stores it in that kind's field. It
     * does not update AssistPage. Most cases follow the same three steps: construct with
     * (mainLayout, this, this), hand over layoutActionsPDA, then call CreateLayout("main"). Some
     * cases also attach a listener that finishes the activity, restarts the app or replaces the
     * page. Kinds with no case fall to the default and build nothing.
     */
    public void CreateOption(cCommon.AssistPagesEnum _AssistPage) {
        switch (_AssistPage) {

            case Bienvenido:
                aBIE=new aBienvenida(mainLayout, this, this);
                aBIE.layoutActionsPDA=layoutActionsPDA;
                aBIE.CreateLayout("main");
                break;

            // Built without the isOnAsistente flag, unlike the Switch_devices path. Its switch
            // listener routes to Switch_devices.
            case Devices:
                aDEV=new aDevices(mainLayout, this, this);
                aDEV.layoutActionsPDA=layoutActionsPDA;
                aDEV.setOnSwitchAction(new aDevices.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDEV.CreateLayout("main");
                break;

            case DispositivosSimple:
                aDSI=new aDevicesSimple(mainLayout, this, this);
                aDSI.layoutActionsPDA=layoutActionsPDA;
                aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDSI.CreateLayout("main");
                break;

            case Licencia:
                aLICJSON=new aLicenciaJSON(mainLayout, this, this);
                aLICJSON.layoutActionsPDA=layoutActionsPDA;
                // When licensing completes in the Belgium region, the licence page is destroyed
                // and the Fiscalization page is built into the same mainLayout. AssistPage is not
                // changed by this callback.
                aLICJSON.setOnLicenseCompletedListener(new aLicenciaJSON.OnLicenseCompletedListener() {
                    @Override
                    public void onLicensedOnBelgiumRegion(Object sender) {
                        DestroyOption(cCommon.AssistPagesEnum.Licencia);

                        CreateOption(cCommon.AssistPagesEnum.Fiscalization);
                    }
                });
                aLICJSON.CreateLayout("main");
                break;

            case LicenciaUpgrade:
                aLICJSONUPG=new aLicenciaJSONUpgrade(mainLayout, this, this);
                aLICJSONUPG.layoutActionsPDA=layoutActionsPDA;
                // This listener has two callbacks. Region completion opens the Fiscalization page
                // as in the Licencia case. An abort destroys this upgrade page but leaves the
                // activity open, with nothing rebuilt in mainLayout.
                aLICJSONUPG.setOnLicenseCompletedListener(new aLicenciaJSONUpgrade.OnLicenseCompletedListener() {
                    @Override
                    public void onLicensedOnBelgiumRegion(Object sender) {
                        DestroyOption(cCommon.AssistPagesEnum.Licencia);

                        CreateOption(cCommon.AssistPagesEnum.Fiscalization);
                    }

                    @Override
                    public void onLicenseActionAborted() {
                        DestroyOption(cCommon.AssistPagesEnum.LicenciaUpgrade);
                    }
                });
                aLICJSONUPG.CreateLayout("main");
                break;

            case LicenciasCli:
                aLICSCLI=new aLicenciasCLI(mainLayout, this, this);
                aLICSCLI.layoutActionsPDA=layoutActionsPDA;
                aLICSCLI.CreateLayout("main");
                break;

            case Demo:
                aDEM=new aDemos(mainLayout, this, this);
                aDEM.layoutActionsPDA=layoutActionsPDA;
                // The flag is set to false before CreateLayout, so the page is laid out with it
                // already cleared.
                aDEM.isAsistente=false;

                aDEM.setOnDemoLoadedListener(new aDemos.OnDemoLoadedListener() {
                    @Override
                    public void onDemoLoaded(Object sender, boolean success) {
                        // Only a successful demo load marks the assistant finished and leads to a
                        // restart. A failed load leaves the page open, and nothing else happens
                        // here.
                        if (success) {
                            // Stores "S" under ASISTENTEFINALIZADO in the CLNT config section, so
                            // the flag is already saved before the restart sequence starts.
                            gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");

                            // The result of CanClose is not checked here; Close runs in either
                            // case.
                            aDEM.CanClose();
                            aDEM.Close();

                            // The callback is registered before ShowMessage, so it is already in
                            // place when pMessage calls it. It unregisters itself first, so one
                            // message leads to one restart and later messages do not restart the
                            // app.
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    pMessage.setOnMessageCallback(null);
                                    // The application object is cast to cMain to reach RestartApp,
                                    // which is given this activity.
                                    cMain baseGlobal = (cMain)context.getApplicationContext();
                                    baseGlobal.RestartApp(pMantenimientosLauncher.this);
                                }
                            });

                            pMessage.ShowMessage(pMantenimientosLauncher.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
                        }
                    }
                });

                aDEM.CreateLayout("main");
                break;

            case TipoLicencia:
                aTLI=new aTipoLicencia(mainLayout, this, this);
                aTLI.layoutActionsPDA=layoutActionsPDA;
                aTLI.CreateLayout("main");
                break;

            case TipoInstalacion:
                aINS=new aInstalacion(mainLayout, this, this);
                aINS.layoutActionsPDA=layoutActionsPDA;
                aINS.CreateLayout("main");
                break;

            case Parametros:
                aPAR=new aParametros(mainLayout, this, this);
                aPAR.layoutActionsPDA=layoutActionsPDA;
                aPAR.CreateLayout("main");
                // The close listener is attached after CreateLayout. Its onClose finishes the
                // activity with RESULT_CANCELED directly, without going through DestroyOption.
                aPAR.setOnCloseActions(new aParametros.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;

            case Region:
                aREG=new aRegiones(mainLayout, this, this);
                aREG.layoutActionsPDA=layoutActionsPDA;
                aREG.CreateLayout("main");
                break;

            case Modelo:
                aMOD=new aModelos(mainLayout, this, this);
                aMOD.layoutActionsPDA=layoutActionsPDA;
                aMOD.CreateLayout("main");
                break;

            case Divisas:
                aDIV=new aDivisas(mainLayout, this, this);
                aDIV.layoutActionsPDA=layoutActionsPDA;
                aDIV.CreateLayout("main");
                break;

            case MediosPago:
                aMED=new aMediosPago(mainLayout, this, this);
                aMED.layoutActionsPDA=layoutActionsPDA;
                aMED.CreateLayout("main");
                break;

            case Impuestos:
                aIMP=new aImpuestos(mainLayout, this, this);
                aIMP.layoutActionsPDA=layoutActionsPDA;
                aIMP.CreateLayout("main");
                break;

            case InfoEmpresa:
                aIEM=new aDataInfoEmpresa(mainLayout, this, this);
                aIEM.layoutActionsPDA=layoutActionsPDA;
                aIEM.CreateLayout("main");
                break;

            case Usuarios:
                aUSR=new aUsuarios(mainLayout, this, this);
                aUSR.layoutActionsPDA=layoutActionsPDA;
                aUSR.CreateLayout("main");
                break;

            case DiferenciacionesSINO:
                aDSN=new aDiferenciacionesSINO(mainLayout, this, this);
                aDSN.layoutActionsPDA=layoutActionsPDA;
                aDSN.CreateLayout("main");
                break;

            case Diferenciaciones:
                aDIF=new aDiferenciaciones(mainLayout, this, this);
                aDIF.layoutActionsPDA=layoutActionsPDA;
                aDIF.CreateLayout("main");
                break;

            case ClasificacionesSINO:
                aCSN=new aClasificacionesSINO(mainLayout, this, this);
                aCSN.layoutActionsPDA=layoutActionsPDA;
                aCSN.CreateLayout("main");
                break;

            case Clasificaciones:
                aCLA=new aClasificaciones(mainLayout, this, this);
                aCLA.layoutActionsPDA=layoutActionsPDA;
                aCLA.CreateLayout("main");
                break;

            case ModificadoresSINO:
                aMSN=new aModificadoresSINO(mainLayout, this, this);
                aMSN.layoutActionsPDA=layoutActionsPDA;
                aMSN.CreateLayout("main");
                break;

            case Modificadores:
                aMDF=new aModificadores(mainLayout, this, this);
                aMDF.layoutActionsPDA=layoutActionsPDA;
                aMDF.CreateLayout("main");
                break;

            case PacksSINO:
                aPSN=new aPacksSINO(mainLayout, this, this);
                aPSN.layoutActionsPDA=layoutActionsPDA;
                aPSN.CreateLayout("main");
                break;

            case Packs:
                aPAC=new aPacks(mainLayout, this, this);
                aPAC.layoutActionsPDA=layoutActionsPDA;
                aPAC.CreateLayout("main");
                break;

            case ProduccionSINO:
                aASN=new aImpresorasProduccionSINO(mainLayout, this, this);
                aASN.layoutActionsPDA=layoutActionsPDA;
                aASN.CreateLayout("main");
                break;

            case Produccion:
                aIPP=new aImpresorasProduccion(mainLayout, this, this);
                aIPP.layoutActionsPDA=layoutActionsPDA;
                aIPP.CreateLayout("main");
                break;

            case Tarifas:
                aTAR=new aTarifas(mainLayout, this, this);
                aTAR.layoutActionsPDA=layoutActionsPDA;
                aTAR.CreateLayout("main");
                break;

            case Articulos:
                aART=new aArticulos(mainLayout, this, this);
                aART.layoutActionsPDA=layoutActionsPDA;
                aART.CreateLayout("main");
                break;

            case ZonasSINO:
                aZSN=new aZonasPuestosSINO(mainLayout, this, this);
                aZSN.layoutActionsPDA=layoutActionsPDA;
                aZSN.CreateLayout("main");
                break;

            case Puestos:
                aPUE=new aPuestos(mainLayout, this, this);
                aPUE.layoutActionsPDA=layoutActionsPDA;
                aPUE.CreateLayout("main");
                break;

            case Descuentos:
                // The title is replaced with the selection prompt before the page is built. This
                // and the Clientes case are the only ones that change the title set in onCreate.
                SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Descuento));
                aDES=new aDescuentos(mainLayout, this, this);
                aDES.layoutActionsPDA=layoutActionsPDA;
                aDES.CreateLayout("main");
                break;

            case Clientes:
                SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Cliente));
                aCLI=new aClientes(mainLayout, this, this);
                aCLI.layoutActionsPDA=layoutActionsPDA;
                aCLI.CreateLayout("main");
                break;

            case Proveedores:
                aPRO=new aProveedores(mainLayout, this, this);
                aPRO.layoutActionsPDA=layoutActionsPDA;
                aPRO.CreateLayout("main");
                break;

            case End:
                aFIN=new aFin(mainLayout, this, this);
                aFIN.layoutActionsPDA=layoutActionsPDA;
                aFIN.CreateLayout("main");
                break;

            case TarifasAvanzadas:
                aTWI=new aTarifasWide(mainLayout, this, this);
                aTWI.layoutActionsPDA=layoutActionsPDA;
                aTWI.CreateLayout("main");
                break;

            case SiodroidServer:
                aSDR=new aSiodroidServer(mainLayout, this, this);
                aSDR.layoutActionsPDA=layoutActionsPDA;
                // Here the close listener is attached before CreateLayout. It finishes the
                // activity directly, like the Parametros listener.
                aSDR.setOnCloseActions(new aSiodroidServer.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                aSDR.CreateLayout("main");
                break;

            case SiogesServer:
                aSIO=new aSiogesServer(mainLayout, this, this);
                aSIO.layoutActionsPDA=layoutActionsPDA;
                // Same close handling as the Siodroid server page: the page's own close action
                // ends the activity with RESULT_CANCELED.
                aSIO.setOnCloseActions(new aSiogesServer.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                aSIO.CreateLayout("main");
                break;

            case PasswordAdmin:
                aCAM=new aCambiarPasswordAdmin(mainLayout, this, this);
                aCAM.layoutActionsPDA=layoutActionsPDA;
                aCAM.CreateLayout("main");
                break;

            case BorradoVentas:
                aBPA=new aBorradoParcial(mainLayout, this, this);
                aBPA.layoutActionsPDA=layoutActionsPDA;
                // The deletion pages request a restart through this event, and the app is
                // restarted at once. Unlike the Demo and import paths, no message is shown and no
                // config flag is written.
                aBPA.setOnRestartEvent(new aBorradoParcial.OnRestartEvent() {
                    @Override
                    public void OnRestart() {
                        cMain baseGlobal = (cMain)context.getApplicationContext();
                        baseGlobal.RestartApp(pMantenimientosLauncher.this);
                    }
                });
                aBPA.CreateLayout("main");
                break;

            case BorradoTotal:
                aBTO=new aBorradoTotal(mainLayout, this, this);
                aBTO.layoutActionsPDA=layoutActionsPDA;
                // Total deletion uses the same immediate restart as partial deletion.
                aBTO.setOnRestartEvent(new aBorradoTotal.OnRestartEvent() {
                    @Override
                    public void OnRestart() {
                        cMain baseGlobal = (cMain)context.getApplicationContext();
                        baseGlobal.RestartApp(pMantenimientosLauncher.this);
                    }
                });
                aBTO.CreateLayout("main");
                break;

            case ExportarDatos:
                aEXP=new aExport(mainLayout, this, this);
                aEXP.layoutActionsPDA=layoutActionsPDA;
                aEXP.CreateLayout("main");
                break;

            case ImportarDatos:
                aIMM=new aImport(mainLayout, this, this);
                aIMM.layoutActionsPDA=layoutActionsPDA;
                aIMM.setOnDataLoadedListener(new aImport.OnDataLoadedListener() {
                    @Override
                    public void onDataLoaded(Object sender, boolean success) {
                        if (success) {

                            // Same completion sequence as the Demo case: mark the assistant
                            // finished, close the page, then show a message whose one-shot
                            // callback restarts the app. A failed import does nothing here.
                            gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");

                            aIMM.CanClose();
                            aIMM.Close();


                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    pMessage.setOnMessageCallback(null);
                                    cMain baseGlobal = (cMain)context.getApplicationContext();
                                    baseGlobal.RestartApp(pMantenimientosLauncher.this);
                                }
                            });

                            pMessage.ShowMessage(pMantenimientosLauncher.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
                        }
                    }
                });
                aIMM.CreateLayout("main");
                break;

            case Idiomas:
                aIDI=new aIdiomasTextos(mainLayout, this, this);
                aIDI.layoutActionsPDA=layoutActionsPDA;
                aIDI.CreateLayout("main");
                break;

            case Devoluiva:
                aDEIVA=new aDevoluiva(mainLayout, this, this);
                aDEIVA.layoutActionsPDA=layoutActionsPDA;
                aDEIVA.CreateLayout("main");
                break;

            case PaymentGateway:
                // This constructor also receives the page kind, PaymentGateway, as a fourth
                // argument.
                aPAEXP=new aParametrosExporters(mainLayout, this, this, cCommon.AssistPagesEnum.PaymentGateway);
                aPAEXP.layoutActionsPDA=layoutActionsPDA;
                aPAEXP.CreateLayout("main");
                break;

            case Propinas:
                aTIP=new aTips(mainLayout, this, this);
                aTIP.layoutActionsPDA=layoutActionsPDA;
                aTIP.CreateLayout("main");
                break;

            case Fees:
                aFEE = new aFees(mainLayout, this, this);
                aFEE.layoutActionsPDA = layoutActionsPDA;
                aFEE.CreateLayout("main");
                break;

            case Fiscalization:
                // Unlike the other pages, layoutActionsPDA is passed into the constructor and this
                // case makes no CreateLayout call. The close listener ends the activity directly.
                aFIS = new aParametrosFiscalization(mainLayout, this, this, layoutActionsPDA);
                aFIS.setOnCloseActions(new aParametrosFiscalization.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;

            case Backup:
                // No page object is created for this kind. The work happens in the pBackupRestore
                // activity, started with request code 9901. The callback is kept in the inherited
                // OnBackupReturnOnMenu field and clears that field before finishing this activity
                // with RESULT_CANCELED, so it acts at most once per assignment.
                OnBackupReturnOnMenu=new onBackupReturn() {
                    @Override
                    public void onCompleted() {
                        OnBackupReturnOnMenu=null;

                        setResult(RESULT_CANCELED, getIntent());
                        finish();                    }
                };

                Intent nIntento = new Intent(this, pBackupRestore.class);

                // Demo licences send PERMISOS 0 and all others send 2. What each level allows is
                // decided by the receiving activity.
                if (cLicenseManager.isDemo()) {
                    nIntento.putExtra("PERMISOS", 0);
                } else {
                    nIntento.putExtra("PERMISOS", 2);
                }
                startActivityForResult(nIntento, 9901);

                break;

            case Terminales:
                aTER=new aTerminales(mainLayout, this, this);
                aTER.layoutActionsPDA=layoutActionsPDA;
                aTER.CreateLayout("main");
                break;

            case SFTP:

                // The SFTP settings sit behind a password card. The aSFTP page is built only after
                // the entered value matches the stored setting, so until then aSFT stays null.
                final cLoginPassword cAMS=new cLoginPassword(context, context);
                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_json));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);
                // Reuses the handler interface from aArticulosHelper. A tag of 0 runs the password
                // check; any other tag finishes the activity with RESULT_CANCELED.
                cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int tag, ArrayList<String> values) {
                        // neg only holds false. result becomes false after a wrong password or an
                        // exception, and stays true after a successful check or a cancel.
                        Boolean result=true;
                        Boolean neg=false;

                        if (tag==0) {
                            try {
                                // Compares the typed value with CAJA/SFTP_SETTINGS_PASSWORD from
                                // the config data, using the third argument when that key is
                                // missing. pBasics.isEquals performs the comparison.
                                if (pBasics.isEquals(cAMS.GetCurrentValue(), gsConfigData.GetConfigWithDefault("CAJA", "SFTP_SETTINGS_PASSWORD", "887887"))) {
                                    aSFT=new aSFTP(mainLayout, pMantenimientosLauncher.this, pMantenimientosLauncher.this);
                                    aSFT.layoutActionsPDA=layoutActionsPDA;
                                    aSFT.CreateLayout("main");
                                } else {
                                    // On a mismatch the user sees an error toast, the input is
                                    // cleared for another try, and false is returned so the card
                                    // knows the value was rejected.
                                    gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
                                    cAMS.ClearCurrentValue();
                                    result=neg;
                                }
                            } catch (Exception ex) {
                                gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
                                cAMS.ClearCurrentValue();
                                result=neg;
                            }
                        } else {
                            setResult(RESULT_CANCELED, getIntent());
                            finish();
                        }
                        return result;
                    }

                });
                // The card is laid out only after its handler is attached, so a button press can
                // never arrive before the handler exists.
                cAMS.CreateLayout("main");
                break;

            case Siomonitor:
                aSMON=new aSioMonitor(mainLayout, this, this);
                aSMON.layoutActionsPDA=layoutActionsPDA;
                aSMON.CreateLayout("main");
                // The close listener is attached after CreateLayout, as for Parametros, and
                // finishes the activity directly.
                aSMON.setOnCloseAction(new aSioMonitor.OnCloseAction() {
                    @Override
                    public void onClose() {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;

            case OrdenPreparacion:
                aORDEN=new aOrden(mainLayout, this, this);
                aORDEN.layoutActionsPDA=layoutActionsPDA;
                aORDEN.CreateLayout("main");
                break;

            case OrdenPreparacionSINO:
                aORDENSINO=new aOrdenSINO(mainLayout, this, this);
                aORDENSINO.layoutActionsPDA=layoutActionsPDA;
                aORDENSINO.CreateLayout("main");
                break;

            // Built like the simple pages. ExecuteSequenceRefresh has no case for this kind, so a
            // configuration change does not refresh it.
            case TiposTicket:
                aTTI=new aTiposTicket(mainLayout, this, this);
                aTTI.layoutActionsPDA=layoutActionsPDA;
                aTTI.CreateLayout("main");
                break;

            case TiposServicio:
                aTSER=new aTiposServicio(mainLayout, this, this);
                aTSER.layoutActionsPDA=layoutActionsPDA;
                aTSER.CreateLayout("main");
                break;

            case Kiosko:
                aKIOSK=new aKiosk(mainLayout, this, this);
                aKIOSK.layoutActionsPDA=layoutActionsPDA;
                aKIOSK.CreateLayout("main");
                break;

            case GHOTEL:
                aGHOTEL=new aGHotel(mainLayout, this, this);
                aGHOTEL.layoutActionsPDA=layoutActionsPDA;
                aGHOTEL.CreateLayout("main");
                break;

            default :

                break;

        }

    }

    /**
     * Asks the page of the given kind whether it can close. If it can, the page is closed and its
     * field set to null so it can be rebuilt later. The method returns false only when a page
     * exists and refuses CanClose; None and kinds without a case return true. Callers treat true
     * as permission to finish the activity.
     */
    public boolean DestroyOption(cCommon.AssistPagesEnum _AssistPage) {
        switch (_AssistPage) {

            // Each case follows the same rule: skip if the field is null, otherwise close only
            // after CanClose agrees. Clearing the field is what lets CreateOption build that kind
            // again.
            case Bienvenido:
                if (aBIE!=null) {
                    if (aBIE.CanClose()) {
                        aBIE.Close();
                        aBIE=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Devices:
                if (aDEV!=null) {
                    if (aDEV.CanClose()) {
                        aDEV.Close();
                        aDEV=null;
                    } else {
                        return false;
                    }
                }
                break;

            case DispositivosSimple:
                if (aDSI!=null) {
                    if (aDSI.CanClose()) {
                        aDSI.Close();
                        aDSI=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Licencia:
                if (aLICJSON!=null) {
                    if (aLICJSON.CanClose()) {
                        aLICJSON.Close();
                        aLICJSON=null;
                    } else {
                        return false;
                    }
                }
                break;

            case LicenciaUpgrade:
                if (aLICJSONUPG!=null) {
                    if (aLICJSONUPG.CanClose()) {
                        aLICJSONUPG.Close();
                        aLICJSONUPG=null;
                    } else {
                        return false;
                    }
                }
                break;

            case LicenciasCli:
                if (aLICSCLI!=null) {
                    if (aLICSCLI.CanClose()) {
                        aLICSCLI.Close();
                        aLICSCLI=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Demo:
                if (aDEM!=null) {
                    if (aDEM.CanClose()) {
                        aDEM.Close();
                        aDEM=null;
                    } else {
                        return false;
                    }
                }
                break;

            case TipoLicencia:
                if (aTLI!=null) {
                    if (aTLI.CanClose()) {
                        aTLI.Close();
                        aTLI=null;
                    } else {
                        return false;
                    }
                }
                break;

            case TipoInstalacion:
                if (aINS!=null) {
                    if (aINS.CanClose()) {
                        aINS.Close();
                        aINS=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Parametros:
                if (aPAR!=null) {
                    if (aPAR.CanClose()) {
                        aPAR.Close();
                        aPAR=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Region:
                if (aREG!=null) {
                    if (aREG.CanClose()) {
                        aREG.Close();
                        aREG=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Modelo:
                if (aMOD!=null) {
                    if (aMOD.CanClose()) {
                        aMOD.Close();
                        aMOD=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Divisas:
                if (aDIV!=null) {
                    if (aDIV.CanClose()) {
                        aDIV.Close();
                        aDIV=null;
                    } else {
                        return false;
                    }
                }
                break;

            case MediosPago:
                if (aMED!=null) {
                    if (aMED.CanClose()) {
                        aMED.Close();
                        aMED=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Impuestos:
                if (aIMP!=null) {
                    if (aIMP.CanClose()) {
                        aIMP.Close();
                        aIMP=null;
                    } else {
                        return false;
                    }
                }
                break;

            case InfoEmpresa:
                if (aIEM!=null) {
                    if (aIEM.CanClose()) {
                        aIEM.Close();
                        aIEM=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Usuarios:
                if (aUSR!=null) {
                    if (aUSR.CanClose()) {
                        aUSR.Close();
                        aUSR=null;
                    } else {
                        return false;
                    }
                }
                break;

            case DiferenciacionesSINO:
                if (aDSN!=null) {
                    if (aDSN.CanClose()) {
                        aDSN.Close();
                        aDSN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Diferenciaciones:
                if (aDIF!=null) {
                    if (aDIF.CanClose()) {
                        aDIF.Close();
                        aDIF=null;
                    } else {
                        return false;
                    }
                }
                break;

            case ClasificacionesSINO:
                if (aCSN!=null) {
                    if (aCSN.CanClose()) {
                        aCSN.Close();
                        aCSN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Clasificaciones:
                if (aCLA!=null) {
                    if (aCLA.CanClose()) {
                        aCLA.Close();
                        aCLA=null;
                    } else {
                        return false;
                    }
                }
                break;

            case ModificadoresSINO:
                if (aMSN!=null) {
                    if (aMSN.CanClose()) {
                        aMSN.Close();
                        aMSN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Modificadores:
                if (aMDF!=null) {
                    if (aMDF.CanClose()) {
                        aMDF.Close();
                        aMDF=null;
                    } else {
                        return false;
                    }
                }
                break;

            case PacksSINO:
                if (aPSN!=null) {
                    if (aPSN.CanClose()) {
                        aPSN.Close();
                        aPSN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Packs:
                if (aPAC!=null) {
                    if (aPAC.CanClose()) {
                        aPAC.Close();
                        aPAC=null;
                    } else {
                        return false;
                    }
                }
                break;

            case ProduccionSINO:
                if (aASN!=null) {
                    if (aASN.CanClose()) {
                        aASN.Close();
                        aASN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Produccion:
                if (aIPP!=null) {
                    if (aIPP.CanClose()) {
                        aIPP.Close();
                        aIPP=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Tarifas:
                if (aTAR!=null) {
                    if (aTAR.CanClose()) {
                        aTAR.Close();
                        aTAR=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Articulos:
                if (aART!=null) {
                    if (aART.CanClose()) {
                        aART.Close();
                        aART=null;
                    } else {
                        return false;
                    }
                }
                break;

            case ZonasSINO:
                if (aZSN!=null) {
                    if (aZSN.CanClose()) {
                        aZSN.Close();
                        aZSN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Puestos:
                if (aPUE!=null) {
                    if (aPUE.CanClose()) {
                        aPUE.Close();
                        aPUE=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Descuentos:
                if (aDES!=null) {
                    if (aDES.CanClose()) {
                        aDES.Close();
                        aDES=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Clientes:
                if (aCLI!=null) {
                    if (aCLI.CanClose()) {
                        aCLI.Close();
                        aCLI=null;
                    } else {
                        return false;
                    }
                }
                break;

            // From this case on, several kinds return true right after closing instead of
            // breaking. On that success path the result is the same true the method returns at its
            // end.
            case Proveedores:
                if (aPRO!=null) {
                    if (aPRO.CanClose()) {
                        aPRO.Close();
                        aPRO=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case End:
                if (aFIN!=null) {
                    if (aFIN.CanClose()) {
                        aFIN.Close();
                        aFIN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case TarifasAvanzadas:
                if (aTWI!=null) {
                    if (aTWI.CanClose()) {
                        aTWI.Close();
                        aTWI=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case SiodroidServer:
                if (aSDR!=null) {
                    if (aSDR.CanClose()) {
                        aSDR.Close();
                        aSDR=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            // This case and the ones from OrdenPreparacion onward go back to the break form and
            // reach the final return true.
            case SiogesServer:
                if (aSIO!=null) {
                    if (aSIO.CanClose()) {
                        aSIO.Close();
                        aSIO=null;
                    } else {
                        return false;
                    }
                }
                break;

            case PasswordAdmin:
                if (aCAM!=null) {
                    if (aCAM.CanClose()) {
                        aCAM.Close();
                        aCAM=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case BorradoVentas:
                if (aBPA!=null) {
                    if (aBPA.CanClose()) {
                        aBPA.Close();
                        aBPA=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case BorradoTotal:
                if (aBTO!=null) {
                    if (aBTO.CanClose()) {
                        aBTO.Close();
                        aBTO=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case ExportarDatos:
                if (aEXP!=null) {
                    if (aEXP.CanClose()) {
                        aEXP.Close();
                        aEXP=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case ImportarDatos:
                if (aIMM!=null) {
                    if (aIMM.CanClose()) {
                        aIMM.Close();
                        aIMM=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Idiomas:
                if (aIDI!=null) {
                    if (aIDI.CanClose()) {
                        aIDI.Close();
                        aIDI=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Devoluiva:
                if (aDEIVA!=null) {
                    if (aDEIVA.CanClose()) {
                        aDEIVA.Close();
                        aDEIVA=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case PaymentGateway:
                if (aPAEXP!=null) {
                    if (aPAEXP.CanClose()) {
                        aPAEXP.Close();
                        aPAEXP=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Propinas:
                if (aTIP!=null) {
                    if (aTIP.CanClose()) {
                        aTIP.Close();
                        aTIP=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Fees:
                if (aFEE!=null) {
                    if (aFEE.CanClose()) {
                        aFEE.Close();
                        aFEE=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            // The Fiscalization page may have been built by the licensing callbacks, not only by a
            // Fiscalization launch. Closing it here depends only on its own CanClose.
            case Fiscalization:
                if (aFIS!=null) {
                    if (aFIS.CanClose()) {
                        aFIS.Close();
                        aFIS=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Terminales:
                if (aTER!=null) {
                    if (aTER.CanClose()) {
                        aTER.Close();
                        aTER=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            // aSFT is null while the password card is still showing, because it is set only after
            // the password was accepted.
            case SFTP:
                if (aSFT!=null) {
                    if (aSFT.CanClose()) {
                        aSFT.Close();
                        aSFT=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case Siomonitor:
                if (aSMON!=null) {
                    if (aSMON.CanClose()) {
                        aSMON.Close();
                        aSMON=null;
                        return true;
                    } else {
                        return false;
                    }
                }

            case OrdenPreparacion:
                if (aORDEN!=null) {
                    if (aORDEN.CanClose()) {
                        aORDEN.Close();
                        aORDEN=null;
                    } else {
                        return false;
                    }
                }
                break;

            case OrdenPreparacionSINO:
                if (aORDENSINO!=null) {
                    if (aORDENSINO.CanClose()) {
                        aORDENSINO.Close();
                        aORDENSINO=null;
                    } else {
                        return false;
                    }
                }
                break;

            case TiposTicket:
                if (aTTI!=null) {
                    if (aTTI.CanClose()) {
                        aTTI.Close();
                        aTTI=null;
                    } else {
                        return false;
                    }
                }
                break;

            case TiposServicio:
                if (aTSER!=null) {
                    if (aTSER.CanClose()) {
                        aTSER.Close();
                        aTSER=null;
                    } else {
                        return false;
                    }
                }
                break;

            case Kiosko:
                if (aKIOSK!=null) {
                    if (aKIOSK.CanClose()) {
                        aKIOSK.Close();
                        aKIOSK=null;
                    } else {
                        return false;
                    }
                }
                break;

            // Last page kind handled here. None and the default below perform no work and leave
            // the result true.
            case GHOTEL:
                if (aGHOTEL!=null) {
                    if (aGHOTEL.CanClose()) {
                        aGHOTEL.Close();
                        aGHOTEL=null;
                    } else {
                        return false;
                    }
                }
                break;

            case None:
                break;

            default :
                break;

        }

        // Every path that did not return false ends here with true.
        return true;

    }

    /**
     * Calls RefreshView on the page object for the given kind. SetScreenView uses it after a
     * configuration change. The field is used without a null check, so for a listed kind it must
     * hold a live page. None and kinds without a case do nothing.
     */
    public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum _AssistPage) {
        switch (_AssistPage) {

            case Bienvenido:
                aBIE.RefreshView();
                break;

            // Switch_devices keeps AssistPage in step with whichever device page exists, so the
            // field read by these two cases is the one currently on screen.
            case Devices:
                aDEV.RefreshView();
                break;

            case DispositivosSimple:
                aDSI.RefreshView();
                break;

            // After the licensing callback replaces the licence page with Fiscalization, aLICJSON
            // is null while AssistPage stays Licencia.
            case Licencia:
                aLICJSON.RefreshView();
                break;

            case Demo:
                aDEM.RefreshView();
                break;

            case TipoLicencia:
                aTLI.RefreshView();
                break;

            case TipoInstalacion:
                aINS.RefreshView();
                break;

            case Parametros:
                aPAR.RefreshView();
                break;

            case Region:
                aREG.RefreshView();
                break;

            case Modelo:
                aMOD.RefreshView();
                break;

            case Divisas:
                aDIV.RefreshView();
                break;

            case MediosPago:
                aMED.RefreshView();
                break;

            case Impuestos:
                aIMP.RefreshView();
                break;

            case InfoEmpresa:
                aIEM.RefreshView();
                break;

            case Usuarios:
                aUSR.RefreshView();
                break;

            case DiferenciacionesSINO:
                aDSN.RefreshView();
                break;

            case Diferenciaciones:
                aDIF.RefreshView();
                break;

            case ClasificacionesSINO:
                aCSN.RefreshView();
                break;

            case Clasificaciones:
                aCLA.RefreshView();
                break;

            case ModificadoresSINO:
                aMSN.RefreshView();
                break;

            case Modificadores:
                aMDF.RefreshView();
                break;

            case PacksSINO:
                aPSN.RefreshView();
                break;

            case Packs:
                aPAC.RefreshView();
                break;

            case ProduccionSINO:
                aASN.RefreshView();
                break;

            case Produccion:
                aIPP.RefreshView();
                break;

            case Tarifas:
                aTAR.RefreshView();
                break;

            case Puestos:
                aPUE.RefreshView();
                break;

            // The selection pages keep the title set in CreateOption; refreshing does not touch
            // the title.
            case Descuentos:
                aDES.RefreshView();
                break;

            case Clientes:
                aCLI.RefreshView();
                break;

            case Proveedores:
                aPRO.RefreshView();
                break;

            case TarifasAvanzadas:
                aTWI.RefreshView();
                break;

            case SiodroidServer:
                aSDR.RefreshView();
                break;

            case SiogesServer:
                aSIO.RefreshView();
                break;

            case PasswordAdmin:
                aCAM.RefreshView();
                break;

            case BorradoVentas:
                aBPA.RefreshView();
                break;

            case BorradoTotal:
                aBTO.RefreshView();
                break;

            case ExportarDatos:
                aEXP.RefreshView();
                break;

            case ImportarDatos:
                aIMM.RefreshView();
                break;

            case Idiomas:
                aIDI.RefreshView();
                break;

            case Devoluiva:
                aDEIVA.RefreshView();
                break;

            case PaymentGateway:
                aPAEXP.RefreshView();
                break;

            case Propinas:
                aTIP.RefreshView();
                break;

            case Fees:
                aFEE.RefreshView();
                break;

            // aFIS can come from a Fiscalization launch or from the licensing callbacks.
            case Fiscalization:
                aFIS.RefreshView();
                break;

            case Terminales:
                aTER.RefreshView();
                break;

            // aSFT is set only after the SFTP password was accepted.
            case SFTP:
                aSFT.RefreshView();
                break;

            case Siomonitor:
                aSMON.RefreshView();
                break;

            case OrdenPreparacion:
                aORDEN.RefreshView();
                break;

            case OrdenPreparacionSINO:
                aORDENSINO.RefreshView();
                break;

            case TiposServicio:
                aTSER.RefreshView();
                break;

            case Kiosko:
                aKIOSK.RefreshView();
                break;

            case GHOTEL:
                aGHOTEL.RefreshView();
                break;

            // None is the state before a page is chosen; nothing is refreshed.
            case None:
                break;

            default :
                break;

        }

    }


}
