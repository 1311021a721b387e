/*
 * Runs the setup assistant as a sequence of pages shown one at a time inside mainLayout, with a
 * footer of exit, help, back and next buttons. AssistPage names the current page, and one field
 * per page class holds its live page object. ExecuteSequence is the only path between pages: it
 * asks the current page whether it may close, picks the next or previous page with one of three
 * route families (standard, CLI, neo market), and builds that page. The routes read and write
 * shared configuration values under "CLNT" and "CAJA" (installation type, model, feature flags),
 * so the flags set by one page decide which pages follow. The activity finishes with
 * RESULT_FIRST_USER when setup completes and with RESULT_CANCELED when the user confirms leaving.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDemos;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevicesSimple;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aLicenciaCLI;
import com.zenvatix.siodroid.assist.aLicenciaJSON;
import com.zenvatix.siodroid.assist.aLicenciaJSONUpgrade;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aParametrosFiscalization;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasSimple;
import com.zenvatix.siodroid.assist.aTipoLicencia;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aUsuariosSimple;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.cCommon.AssistPagesEnum;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cCore.FISCAL_ENGINES;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.licensemgr.cLicenseManager.LicenseKind;

/**
 * Activity that owns the footer and the page fields. Only ExecuteSequence and Switch_devices
 * assign AssistPage, so the routing methods below always see the page that is on screen. A page
 * field is set when ExecuteSequence or Switch_devices builds that page and is set back to null
 * when the page closes.
 */
public class pAssist extends cSiodroidActivity {

     @Override
     public void onCreate(Bundle savedInstanceState) {
          // TAG is set before the first log call, so the state log carries the assistant's tag.
          TAG="Assist";
          Log.d(TAG, "Activity State: onCreate()");
          super.onCreate(savedInstanceState);

          // Kept in a field because CreateFooter and MountCabecera build views with it, and the
          // demo callback reaches the application object through it.
          context=this;

          SetTitle(R.string.configassist);

          // Must run before SetScreenView, because findViewById only finds the header, main and
          // footer layouts after the assist layout has been inflated.
          setContentView(R.layout.assist);

          // Assigns mainLayout and footerLayout. CreateFooter and every page constructor take
          // these layouts, so this call has to come before both.
          SetScreenView();
          CreateFooter();
          SetActionBar();

          // Set up before the first page is built, so it is ready while the assistant is open.
          createNfcDispatchSystem();

          //Ejecutamos todos los formularios del asistente haciendo 'previous'= false
          ExecuteSequence();
     }

     
     /**
      * Always the activity itself, since onCreate assigns it. Used as the Context for the footer
      * views and cast to reach the cMain application object in the demo restart callback.
      */
     protected Context context;
     /**
      * Only passes the call to the base activity; nothing in the assistant reacts to results from
      * other activities.
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
          // The activity handles the configuration change itself, so it is not recreated.
          // SetScreenView mounts the header again and refreshes the current page in place, keeping
          // that page's object and state.
          super.onConfigurationChanged(newConfig);

          SetScreenView();
     }

     /**
      * Shared by onCreate and onConfigurationChanged. It mounts the header, looks up the main and
      * footer layouts again, hides the lower bar in launcher mode, and redraws the current page
      * once one exists.
      */
     private void SetScreenView(){
          WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
          wm.getDefaultDisplay();


          Configuration c = cMain.context.getResources().getConfiguration();
          int orientation = c.orientation;  

          RelativeLayout relativeMainLayout = (RelativeLayout)findViewById(R.layout.assist);

          LinearLayout cabecera = (LinearLayout) findViewById(R.id.assist_cabecera);
          // Runs on every call, so the header is rebuilt after each configuration change as well
          // as at creation.
          MountCabecera(context, cabecera);

          // CREO VARIABLES PROPIAS AL LAYOUT
          mainLayout = (LinearLayout)findViewById(R.id.assist_mainlayout);
          footerLayout = (LinearLayout)findViewById(R.id.assist_footer);

          // Launcher builds hide the lower bar over the root layout, so the assistant fills the
          // screen.
          if(cMain.currentPragma.ISLAUNCHER)
          {
               pBasics.hideLowerBar(this, relativeMainLayout);
          }

          // On the call from onCreate no page exists yet and AssistPage is None; without this
          // guard ExecuteSequenceRefresh would be reached with every page field still null.
          if (AssistPage != AssistPagesEnum.None)
               ExecuteSequenceRefresh(AssistPage);
     }
     
     // FOOTER
     protected LinearLayout footerLayout;
     
     /**
      * The four button fields are typed Object because CreateFooter stores a Button on large
      * screens and an ImageButton otherwise. Every use casts to the type that CreateFooter chose.
      */
     public Object btSalir;
     public Object btAyuda;
     public Object btAnterior;
     public Object btSiguiente;
     
     /**
      * Builds one RelativeLayout inside footerLayout and places four buttons in it. Salir (id 99)
      * sits at the start edge and Ayuda (id 100) follows it. Siguiente (id 101) sits at the end
      * edge and Anterior (id 102) sits just before it. The RelativeLayout rules refer to ids 99
      * and 101, so changing either id means changing the END_OF or START_OF rule that points to
      * it.
      */
     public void CreateFooter()
     {
          footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "assistfooterdrawable",""));

    		RelativeLayout r = new RelativeLayout(context);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		r.setLayoutParams(lp);
    		
    		// setPadding takes raw pixels: 8 at the sides in both cases, plus 4 above and below
    		// only on large screens.
    		if (pBasics.isPlus8Inch())
    			r.setPadding(8, 4, 8, 4);
    		else
    			r.setPadding(8, 0, 8, 0);
    		
    		footerLayout.addView(r);


    		// Large screens get text Buttons with the icon drawn above the label. Smaller screens
    		// use the icon-only ImageButtons in the else branch.
    		if (pBasics.isPlus8Inch()) {

	         	this.btSalir = new Button(context);
	            ((Button)this.btSalir).setOnClickListener(ClickSalir);
	            ((Button)this.btSalir).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_salir",""), 0, 0);

	
            	RelativeLayout.LayoutParams lpBtLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Anchored to the start edge. Its id 99 is the anchor for Ayuda's END_OF rule
                // below.
                lpBtLeft.addRule(RelativeLayout.ALIGN_PARENT_START);
                ((Button)this.btSalir).setId(99);
                ((Button)this.btSalir).setTextColor(Color.WHITE);
                ((Button)this.btSalir).setBackgroundResource(R.drawable.button_assist_drawable);
		            if (pBasics.isPlus8Inch()) {
                    ((Button)this.btSalir).setText(cCommon.getLanguageString(R.string.Salir));
                    ((Button)this.btSalir).setTextSize(12);
                    ((Button)this.btSalir).setTypeface(cMain.tf_Normal);
		            } else ((Button)this.btSalir).setTextSize(0);
            	((Button)this.btSalir).setLayoutParams(lpBtLeft);
            	r.addView((Button)this.btSalir);
				
	            
	
	            	
	            // Help button. It uses id 100 and is placed directly after Salir.
	            this.btAyuda = new Button(context);
	            ((Button)this.btAyuda).setOnClickListener(ClickAyuda);
	            ((Button)this.btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help",""), 0, 0);
            	RelativeLayout.LayoutParams lpBtLeft1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // END_OF 99 puts help next to exit, so both sit together at the start side.
                lpBtLeft1.addRule(RelativeLayout.END_OF, 99);
                ((Button)this.btAyuda).setId(100);
                ((Button)this.btAyuda).setTextColor(Color.WHITE);
                ((Button)this.btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);
		            if (pBasics.isPlus8Inch()) {
                    ((Button)this.btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
                    ((Button)this.btAyuda).setTextSize(12);
                    ((Button)this.btAyuda).setTypeface(cMain.tf_Normal);
		            }
            	((Button)this.btAyuda).setLayoutParams(lpBtLeft1);
            	r.addView((Button)this.btAyuda);
            	
            	this.btSiguiente = new Button(context);
	            ((Button)this.btSiguiente).setOnClickListener(ClickSiguiente);
	            ((Button)this.btSiguiente).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_forward",""), 0, 0);
            	RelativeLayout.LayoutParams lpBtRight1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Anchored to the end edge. Its id 101 is the anchor for Anterior's START_OF rule.
                lpBtRight1.addRule(RelativeLayout.ALIGN_PARENT_END);
                ((Button)this.btSiguiente).setId(101);
                ((Button)this.btSiguiente).setTextColor(Color.WHITE);
                ((Button)this.btSiguiente).setBackgroundResource(R.drawable.button_assist_drawable);
		            if (pBasics.isPlus8Inch()) {
                    ((Button)this.btSiguiente).setText(cCommon.getLanguageString(R.string.Siguiente));
                    ((Button)this.btSiguiente).setTextSize(12);
                    ((Button)this.btSiguiente).setTypeface(cMain.tf_Normal);
		            }
            	((Button)this.btSiguiente).setLayoutParams(lpBtRight1);            	
            	r.addView((Button)this.btSiguiente);
            
            	this.btAnterior = new Button(context);
	            ((Button)this.btAnterior).setOnClickListener(ClickAnterior);
	            ((Button)this.btAnterior).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back",""), 0, 0);
            	RelativeLayout.LayoutParams lpBtRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // START_OF 101 puts back just before next, so the two navigation buttons sit
                // together at the end side.
                lpBtRight.addRule(RelativeLayout.START_OF, 101);
                ((Button)this.btAnterior).setId(102);
                ((Button)this.btAnterior).setTextColor(Color.WHITE);
                ((Button)this.btAnterior).setBackgroundResource(R.drawable.button_assist_drawable);
		            if (pBasics.isPlus8Inch()) {
                    ((Button)this.btAnterior).setText(cCommon.getLanguageString(R.string.Anterior));
                    ((Button)this.btAnterior).setTextSize(12);
                    ((Button)this.btAnterior).setTypeface(cMain.tf_Normal);
		            }
            	((Button)this.btAnterior).setLayoutParams(lpBtRight);            	
            	r.addView((Button)this.btAnterior);
            	
    		}
            else {
                    // Icon-only branch. It keeps the same ids and placement rules as the text
                    // branch, so both layouts arrange the buttons the same way.
                    this.btSalir = new ImageButton(context);
                    ((ImageButton)this.btSalir).setOnClickListener(ClickSalir);
                    // Each image button has a fixed height of 65 dp, converted to pixels, and
                    // margins of 5 dp. setAdjustViewBounds lets the icon scale to that height
                    // while keeping its aspect ratio.
                    RelativeLayout.LayoutParams lpBtLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
                    lpBtLeft.setMarginStart(pBasics.DPtoPixels(5));
                    lpBtLeft.setMarginEnd(pBasics.DPtoPixels(5));
                    lpBtLeft.addRule(RelativeLayout.ALIGN_PARENT_START);
                    ((ImageButton) this.btSalir).setImageResource(
                            cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_salir", ""));
                    ((ImageButton)this.btSalir).setId(99);
                    ((ImageButton)this.btSalir).setAdjustViewBounds(true);
                    ((ImageButton)this.btSalir).setLayoutParams(lpBtLeft);
                    ((ImageButton)this.btSalir).setBackgroundResource(R.drawable.button_assist_drawable_pad);
                    r.addView((ImageButton)this.btSalir);

                    this.btAyuda = new ImageButton(context);
                    ((ImageButton)this.btAyuda).setOnClickListener(ClickAyuda);
                    RelativeLayout.LayoutParams lpBtLeft1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
                    lpBtLeft1.setMarginStart(pBasics.DPtoPixels(5));
                    lpBtLeft1.setMarginEnd(pBasics.DPtoPixels(5));
                    lpBtLeft1.addRule(RelativeLayout.END_OF, 99);
                    ((ImageButton)this.btAyuda).setId(100);
                    ((ImageButton)this.btAyuda).setAdjustViewBounds(true);
                    ((ImageButton)this.btAyuda).setImageResource(
                            cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""));
                    ((ImageButton)this.btAyuda).setLayoutParams(lpBtLeft1);
                    ((ImageButton)this.btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);
                    r.addView((ImageButton)this.btAyuda);

                    this.btSiguiente = new ImageButton(context);
                    ((ImageButton)this.btSiguiente).setOnClickListener(ClickSiguiente);
                    RelativeLayout.LayoutParams lpBtRight1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
                    lpBtRight1.setMarginStart(pBasics.DPtoPixels(5));
                    lpBtRight1.setMarginEnd(pBasics.DPtoPixels(5));
                    lpBtRight1.addRule(RelativeLayout.ALIGN_PARENT_END);
                    ((ImageButton)this.btSiguiente).setId(101);
                    ((ImageButton)this.btSiguiente).setAdjustViewBounds(true);
                    ((ImageButton)this.btSiguiente).setImageResource(
                            cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_forward", ""));
                    ((ImageButton)this.btSiguiente).setLayoutParams(lpBtRight1);
                    ((ImageButton)this.btSiguiente).setBackgroundResource(R.drawable.button_assist_drawable_pad);
                    r.addView((ImageButton)this.btSiguiente);

                    this.btAnterior = new ImageButton(context);
                    ((ImageButton)this.btAnterior).setOnClickListener(ClickAnterior);
                    RelativeLayout.LayoutParams lpBtRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
                    lpBtRight.setMarginStart(pBasics.DPtoPixels(5));
                    lpBtRight.setMarginEnd(pBasics.DPtoPixels(5));
                    lpBtRight.addRule(RelativeLayout.START_OF, 101);
                    ((ImageButton)this.btAnterior).setId(102);
                    ((ImageButton)this.btAnterior).setAdjustViewBounds(true);
                    ((ImageButton)this.btAnterior).setImageResource(
                            cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_back", ""));
                    ((ImageButton)this.btAnterior).setLayoutParams(lpBtRight);
                    ((ImageButton)this.btAnterior).setBackgroundResource(R.drawable.button_assist_drawable_pad);
                    r.addView((ImageButton)this.btAnterior);
            }
     }

    /**
     * Exit asks for confirmation without blocking the UI. Only an OK answer ends the assistant.
     * Any other answer leaves the current page as it is.
     */
    public View.OnClickListener ClickSalir = new View.OnClickListener() {
         public void onClick(View v) {
              pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_) ,cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {

                   @Override
                   public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                             // SEND PARAMS
                             setResult(RESULT_CANCELED, getIntent());
                             finish();
                        }
                   }
              });
         }
    };
    /**
     * Help only delegates to the inherited ShowHelp; the current page and AssistPage are not
     * touched.
     */
    public View.OnClickListener ClickAyuda= new View.OnClickListener() {
         public void onClick(View v) {
              ShowHelp();
         }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if(keyCode == KeyEvent.KEYCODE_BACK)
         {
              pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_) ,cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {

                   @Override
                   public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                             // SEND PARAMS
                             setResult(RESULT_CANCELED, getIntent());
                             finish();
                        }
                   }
              });
              // Returning true consumes the key, so the default back action cannot close the
              // activity before the user answers.
              return true;
         }
         return super.onKeyDown(keyCode, event);
    }


    //MAIN LAYAOUT
    protected LinearLayout mainLayout;

    /**
     * One field per page class. ExecuteSequence sets a field when it builds that page and sets it
     * to null after Close. A null field in the close phase means there is nothing left to close,
     * so navigation continues.
     */
    private aArticulos aART;
    private aClasificaciones aCLA;
    private aClientes aCLI;
    private aClasificacionesSINO aCSN;
    private aDemos aDEM;
    private aDescuentos aDES;
    private aDiferenciaciones aDIF;
    private aDiferenciacionesSINO aDSN;
    private aDivisas aDIV;
    private aFin aFIN;
    private aParametrosFiscalization aFIS;
    private aDataInfoEmpresa aIEM;
    private aImpresorasProduccionSINO aASN;
    private aImpresorasProduccion aIPP;
    private aImpuestos aIMP;
    private aInstalacion aINS;
    private aLicenciaCLI aLICCLI;
    private aLicenciaJSON aLICJSON;
    private aLicenciaJSONUpgrade aLICUPG;
    private aMediosPago aMED;
    private aModelos aMOD;
    private aModificadores aMDF;
    private aModificadoresSINO aMSN;
    private aPacks aPAC;
    private aParametros aPAR;
    private aProveedores aPRO;
    private aPacksSINO aPSN;
    private aPuestos aPUE;
    private aRegiones aREG;
    private aSiodroidServer aSDR;
    private aSiogesServer aSIO;
    private aTarifas aTAR;
    private aTipoLicencia aTLI;
    private aUsuarios aUSR;
    private aZonasPuestosSINO aZSN;
    private aUsuariosSimple aUSI;
    private aTarifasSimple aTSI;
    private aDevices aDEV;
    private aDevicesSimple aDSI;

    private aBienvenida aBIE= null;
    /**
     * The current page. It starts at None, before any page exists. The close switch, the route
     * methods and the refresh on rotation all branch on it.
     */
    private AssistPagesEnum AssistPage = AssistPagesEnum.None;
    
    public View.OnClickListener ClickAnterior = new View.OnClickListener() {

		// Back button: runs the same close-and-navigate path with previous = true.
		public void onClick(View v) {
			ExecuteSequence(true);
		}
	};
	
	public View.OnClickListener ClickSiguiente = new View.OnClickListener() {
		// Next button: runs the same close-and-navigate path with previous = false.
		public void onClick(View v) {
			ExecuteSequence(false);
		}
	};

    /** FUNCION QUE ABRE LOS FORMULARIOS DEL ASISTENTE DEVOLVER RESOLT-DATA SI ESTAN TODOS LOS DATOS O RESULT-KO SI HA CANCELADO */
    public void ExecuteSequence() {
        // Overload without arguments that moves forward. From onCreate, where AssistPage is None,
        // it opens Bienvenido.
        ExecuteSequence(false);
    }
    /**
     * Toggles between the two device pages without using the route tables. It closes the current
     * device page without asking CanClose and builds the other one with the same setup. It
     * registers a switch callback that calls back here, so each page can toggle again. For any
     * other AssistPage it does nothing, and it leaves LAST_EXEC_ACTION unchanged.
     */
    public void Switch_devices(){/** se redirecciona a la ventana de dispositivos correspondiente */
        switch (AssistPage) {
            case Devices:
                if (aDEV != null) {
                    aDEV.Close();
                    aDEV = null;
                }
                // AssistPage is updated before the new page is built, so a later next or back
                // press closes and routes from the page now on screen.
                AssistPage = AssistPagesEnum.DispositivosSimple;
                aDSI = new aDevicesSimple(mainLayout, this, this);
                aDSI.isOnAsistente = true;
                aDSI.layoutActionsPDA = layoutActionsPDA;
                aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDSI.CreateLayout("main");
              break;
            case DispositivosSimple:
                if (aDSI != null) {
                    aDSI.Close();
                    aDSI = null;
                }
                AssistPage = AssistPagesEnum.Devices;
                aDEV = new aDevices(mainLayout, this, this);
                aDEV.isOnAsistente = true;
                aDEV.layoutActionsPDA = layoutActionsPDA;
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
     * The direction of the last navigation: true means back. Pages that close themselves
     * (Parametros, both server pages, Fiscalization) call ExecuteSequence with this value so they
     * continue in the direction the user was moving. For example, if back led to SiogesServer and
     * it closes itself, ExecuteSequence(true) continues to TipoInstalacion.
     */
    boolean // indica que se ha pulsado Siguiente o Anterior
            LAST_EXEC_ACTION;
    /** FUNCIONES QUE NAVEGAN ENTRE LAS PAGINAS, previous= true VA A LA PAG ANTERIOR, previous= false VA A LA PAG SIGUIENTE*/
    public void ExecuteSequence(boolean previous) {
        // Recorded first, even if the current page then refuses to close, so a later self-close
        // still uses the direction of this latest press.
        LAST_EXEC_ACTION= previous;
        /// COMPROBAMOS SI PUEDE CERRAR SI ES ASI LE CERRAMOS Y LIBERAMOS SU MEMORIA
        switch (AssistPage) {
            // Close phase. Each case asks the live page CanClose. A false answer returns at once,
            // so neither the page nor AssistPage changes, which lets the page block navigation.
            // When the field is already null, as after a self-close callback, the check is skipped
            // and navigation continues.
            case Devices:
                if (aDEV != null) {
                    if (!aDEV.CanClose()) return;
                    aDEV.Close();
                    aDEV = null;
                }
                break;
            case DispositivosSimple:
                if(aDSI != null){
                    if (!aDSI.CanClose()) return;
                    aDSI.Close();
                    aDSI = null;
                }
                break;
            case Bienvenido:
                if (aBIE != null) {
                    if (!aBIE.CanClose()) return;
                    aBIE.Close();
                    aBIE = null;
                }
                break;
            case Licencia:
                // The same ISCLI test that chose the licence page class at creation picks which of
                // the two fields to close.
                if(cMain.currentPragma.ISCLI){
                    if (aLICCLI != null) {
                        if (!aLICCLI.CanClose()) return;
                        aLICCLI.Close();
                        aLICCLI = null;
                    }
                }
                else {
                    if (aLICJSON != null) {
                        if (!aLICJSON.CanClose()) return;
                        aLICJSON.Close();
                        aLICJSON = null;
                    }
                }
                break;
            case LicenciaUpgrade:
                if (aLICUPG != null) {
                    if (!aLICUPG.CanClose()) return;
                    aLICUPG.Close();
                    aLICUPG = null;
                }
                break;
            // The demo page gets an extra check after closing, because its load callback can mark
            // the assistant as finished.
            case Demo:
                if (aDEM != null) {
                    if (!aDEM.CanClose()) return;
                    aDEM.Close();
                    aDEM = null;

                    // Si el asistente ya se ha finalizado cerramos sin pasar a otra pagina
                    String camalfa = gsConfigData.GetConfig("CLNT",  "ASISTENTEFINALIZADO");
                    // When ASISTENTEFINALIZADO is "S" (written by the demo load callback or by
                    // Comenzar), the assistant finishes with RESULT_FIRST_USER and does not route
                    // to another page.
                    if (pBasics.isEquals(camalfa,"S"))
                    {

                        setResult(RESULT_FIRST_USER, getIntent());
                        finish();
                        return;
                    }
                }
                break;
            case TipoLicencia:
                if (aTLI != null) {
                    if (!aTLI.CanClose()) return;
                    aTLI.Close();
                    aTLI = null;
                }
                break;
            case TipoInstalacion:
                if (aINS != null) {
                    if (!aINS.CanClose()) return;
                    aINS.Close();
                    aINS = null;
                }
                break;
            case Parametros:
                if (aPAR != null) {
                    if (!aPAR.CanClose()) return;
                    if (aPAR != null){
                        aPAR.Close();
                    }
                    aPAR = null;
                }
                break;
            case Region:
                if (aREG != null) {
                    if (!aREG.CanClose()) return;
                    aREG.Close();
                    aREG = null;
                }
                break;
            case Modelo:
                if (aMOD != null) {
                    if (!aMOD.CanClose()) return;
                    aMOD.Close();
                    aMOD = null;
                }
                break;
            case Divisas:
                if (aDIV != null) {
                    if (!aDIV.CanClose()) return;
                    aDIV.Close();
                    aDIV = null;
                }
                break;
            case MediosPago:
                if (aMED != null) {
                    if (!aMED.CanClose()) return;
                    aMED.Close();
                    aMED = null;
                }
                break;
            case Impuestos:
                if (aIMP != null) {
                    if (!aIMP.CanClose()) return;
                    aIMP.Close();
                    aIMP = null;
                }				
                break;
            case InfoEmpresa:
                if (aIEM != null) {
                    if (!aIEM.CanClose()) return;
                    aIEM.Close();
                    aIEM = null;
                }
                break;
            case Usuarios:
                if (aUSR != null) {
                    if (!aUSR.CanClose()) return;
                    aUSR.Close();
                    aUSR = null;
                }
                break;
            case Descuentos:
                if (aDES != null) {
                    if (!aDES.CanClose()) return;
                    aDES.Close();
                    aDES = null;
                }
                break;
            case DiferenciacionesSINO:
                if (aDSN != null) {
                    if (!aDSN.CanClose()) return;
                    aDSN.Close();
                    aDSN = null;
                }
                break;
            case Diferenciaciones:
                if (aDIF != null) {
                    if (!aDIF.CanClose()) return;
                    aDIF.Close();
                    aDIF = null;
                }
                break;
            case Clasificaciones:
                if (aCLA != null) {
                    if (!aCLA.CanClose()) return;
                    aCLA.Close();
                    aCLA = null;
                }
                break;
            case ClasificacionesSINO:
                if (aCSN != null) {
                    if (!aCSN.CanClose()) return;
                    aCSN.Close();
                    aCSN = null;
                }
                break;
            case ModificadoresSINO:
                if (aMSN != null) {
                    if (!aMSN.CanClose()) return;
                    aMSN.Close();
                    aMSN = null;
                }
                break;
            case Modificadores:
                if (aMDF != null) {
                    if (!aMDF.CanClose()) return;
                    aMDF.Close();
                    aMDF = null;
                }
                break;
            case PacksSINO:
                if (aPSN != null) {
                    if (!aPSN.CanClose()) return;
                    aPSN.Close();
                    aPSN = null;
                }
                break;
            case Packs:
                if (aPAC != null) {
                    if (!aPAC.CanClose()) return;
                    aPAC.Close();
                    aPAC = null;
                }
                break;
            case ProduccionSINO:
                if (aASN != null) {
                    if (!aASN.CanClose()) return;
                    aASN.Close();
                    aASN = null;
                }
                break;
            case Produccion:
                if (aIPP != null) {
                    if (!aIPP.CanClose()) return;
                    aIPP.Close();
                    aIPP = null;
                }
                break;
            case Tarifas:
                if (aTAR != null) {
                    if (!aTAR.CanClose()) return;
                    aTAR.Close();
                    aTAR = null;
                }
                break;
            case Articulos:
                if (aART != null) {
                    if (!aART.CanClose()) return;
                    aART.Close();
                    aART = null;
                }
                break;
            case ZonasSINO:
                if (aZSN != null) {
                    if (!aZSN.CanClose()) return;
                    aZSN.Close();
                    aZSN = null;
                }
                break;
             case Puestos:
                  if (aPUE != null) {
                       if (!aPUE.CanClose()) return;
                       aPUE.Close();
                       aPUE = null;
                  }

                  break;
            case Clientes:
                if (aCLI != null) {
                    if (!aCLI.CanClose()) return;
                    aCLI.Close();
                    aCLI = null;
                }
                break;
            case Proveedores:
                if (aPRO != null) {
                    if (!aPRO.CanClose()) return;
                    aPRO.Close();
                    aPRO = null;
                }
                // sin break: continua cerrando las paginas de servidor y final
            case SiodroidServer:
                if (aSDR != null) {
                    if (!aSDR.CanClose()) return;
                    aSDR.Close();
                    aSDR = null;
                }
                // sin break: continua cerrando las paginas siguientes
            case SiogesServer:
                if (aSIO != null) {
                    if (!aSIO.CanClose()) return;
                    aSIO.Close();
                    aSIO = null;
                }
                // sin break: continua cerrando la pagina final
            case End:
                // Reached directly from End or by falling through from the three cases above. Only
                // fields that are not null are closed, so the fall-through closes only pages that
                // still exist.
                if (aFIN != null) {
                    if (!aFIN.CanClose()) return;
                    aFIN.Close();
                    aFIN = null;
                }
                break;
            case Fiscalization:
                if (aFIS != null) {
                    if (!aFIS.CanClose()) return;
                    aFIS.Close();
                    aFIS = null;
                }				
                break;
            case UsuariosSimple:
                if (aUSI != null) {
					if (!aUSI.CanClose()) return;
					aUSI.Close();
					aUSI = null;
				}
                break;
            case TarifasSimple:
                if (aTSI != null) {
					if (!aTSI.CanClose()) return;
					aTSI.Close();
					aTSI = null;
				}
                break;
        }
        /** EN EL CASO QUE VALLAMOS HACINA ATRAS CREAMOS LA ANTERIOR PAGINA */
        if (pBasics.isMotherboardBased()) {
            if (previous) this.AssistPage = getPreviousPageNew();
            else this.AssistPage = getNextPageNew();
        }
        else if(cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
            if (previous) this.AssistPage = getPreviousPageNeo();
            else this.AssistPage = getNextPageNeo();
        }
        else if(cMain.currentPragma.ISCLI){
            if (previous) this.AssistPage = getPreviousPageCli();
            else this.AssistPage = getNextPageCli();
        }
        else if(previous) this.AssistPage = getPreviousPageNew();
        else this.AssistPage = getNextPageNew();

        /** generamos la página que proceda *******************************************************************************/
        switch (AssistPage){
            /** General **/
            case Devices:
                // Build phase. Each page is constructed on mainLayout with this activity as its
                // two other arguments, is marked as running inside the assistant, shares
                // layoutActionsPDA, and lays itself out into "main". Both device pages also get
                // the switch callback so they can hand over to each other.
                aDEV = new aDevices(mainLayout, this, this);
                aDEV.isOnAsistente = true;
                aDEV.layoutActionsPDA = layoutActionsPDA;
                aDEV.setOnSwitchAction(new aDevices.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDEV.CreateLayout("main");
                break;
            case DispositivosSimple:
                aDSI = new aDevicesSimple(mainLayout, this, this);
                aDSI.isOnAsistente = true;
                aDSI.layoutActionsPDA = layoutActionsPDA;
                aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        Switch_devices();
                    }
                });
                aDSI.CreateLayout("main");
                break;
            case Bienvenido:
                aBIE= new aBienvenida(mainLayout, this,this);
                aBIE.isOnAsistente	= true;
                aBIE.layoutActionsPDA= layoutActionsPDA;
                aBIE.CreateLayout("main");
                break;
            // Uses the same ISCLI test as the close phase, so the field that is set here is the
            // one that case closes later.
            case Licencia:
                if(cMain.currentPragma.ISCLI){
                    aLICCLI = new aLicenciaCLI(mainLayout, this,this);
                    aLICCLI.isOnAsistente= true;
                    aLICCLI.layoutActionsPDA= layoutActionsPDA;
                    aLICCLI.CreateLayout("main");
                }
                else {
                    aLICJSON = new aLicenciaJSON(mainLayout, this, this);
                    aLICJSON.isOnAsistente = true;
                    aLICJSON.layoutActionsPDA = layoutActionsPDA;
                    aLICJSON.CreateLayout("main");
                }
                break;
            case LicenciaUpgrade:
                aLICUPG = new aLicenciaJSONUpgrade(mainLayout, this,this);
                aLICUPG.isOnAsistente= true;
                aLICUPG.layoutActionsPDA= layoutActionsPDA;
                aLICUPG.CreateLayout("main");
                break;
            case Demo:
                aDEM= new aDemos(mainLayout, this,this);
                aDEM.isOnAsistente	= true;
                aDEM.layoutActionsPDA= layoutActionsPDA;
                // When the demo loads successfully, this closes the demo page and marks the
                // assistant as finished. It then shows a message whose callback restarts the app.
                // The callback clears itself first, so later messages do not trigger another
                // restart. A failed load leaves the demo page open.
                aDEM.setOnDemoLoadedListener(new aDemos.OnDemoLoadedListener() {
                    @Override
                    public void onDemoLoaded(Object sender, boolean result) {
                        if (result == true) {
                            if (aDEM != null) {
                                aDEM.CanClose();
                                aDEM.Close();
                            }
                            gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");

                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    pMessage.setOnMessageCallback(null);

                                    ((cMain) pAssist.this.context.getApplicationContext()).RestartApp(pAssist.this);
                                }
                            });
                            pMessage.ShowMessage(pAssist.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
                        }
                    }
                });
                aDEM.CreateLayout("main");
                break;
            case TipoLicencia:
                aTLI= new aTipoLicencia(mainLayout, this,this);
                aTLI.isOnAsistente = true;
                aTLI.layoutActionsPDA=	layoutActionsPDA;
                aTLI.CreateLayout("main");
                break;
            case TipoInstalacion:
                aINS= new aInstalacion(mainLayout, this,this);
                aINS.isOnAsistente = true;
                aINS.layoutActionsPDA=	layoutActionsPDA;
                aINS.CreateLayout("main");
                break;
            case Parametros:
                aPAR= new aParametros(mainLayout, this,this);
                aPAR.isOnAsistente	= true;
                aPAR.layoutActionsPDA= layoutActionsPDA;
                aPAR.CreateLayout("main");
                // Registered after CreateLayout. When the page reports that it wants to close, the
                // callback closes it and clears the field. It then moves on in the last direction
                // without a CanClose check, because the field is already null when ExecuteSequence
                // runs.
                aPAR.setOnCloseActions(new aParametros.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (aPAR != null)
                            aPAR.Close();
                        aPAR= null;
                        ExecuteSequence(LAST_EXEC_ACTION);
                    }
                });
                break;
            case Region:
                aREG= new aRegiones(mainLayout, this,this);
                aREG.isOnAsistente = true;
                aREG.layoutActionsPDA=	layoutActionsPDA;
                aREG.CreateLayout("main");
                break;
            case Modelo:
                aMOD= new aModelos(mainLayout, this,this);
                aMOD.isOnAsistente = true;
                aMOD.layoutActionsPDA=	layoutActionsPDA;
                aMOD.CreateLayout("main");
                break;
            case Divisas:
                    aDIV= new aDivisas(mainLayout, this,this);
                    aDIV.isOnAsistente= true;
                    aDIV.layoutActionsPDA= layoutActionsPDA;
                    aDIV.CreateLayout("main");
                break;
            case MediosPago:
                {
                    aMED = new aMediosPago(mainLayout, this, this);
                    aMED.isOnAsistente = true;
                    aMED.layoutActionsPDA = layoutActionsPDA;
                    aMED.CreateLayout("main");
                }
                break;
            case Impuestos:
                {
                    aIMP = new aImpuestos(mainLayout, this, this);
                    aIMP.isOnAsistente = true;
                    aIMP.layoutActionsPDA = layoutActionsPDA;
                    aIMP.CreateLayout("main");
                }
                break;
            case InfoEmpresa:
                aIEM = new aDataInfoEmpresa(mainLayout, this,this);
                aIEM.isOnAsistente = true;
                aIEM.layoutActionsPDA= layoutActionsPDA;
                aIEM.CreateLayout("main");
                break;
            case Usuarios:
                {
                    aUSR = new aUsuarios(mainLayout, this, this);
                    aUSR.isOnAsistente = true;
                    aUSR.layoutActionsPDA = layoutActionsPDA;
                    aUSR.CreateLayout("main");
                }
                break;
            case Descuentos:
                aDES = new aDescuentos(mainLayout, this,this);
                aDES.isOnAsistente = true;
                aDES.layoutActionsPDA= layoutActionsPDA;
                aDES.CreateLayout("main");
                break;
            case DiferenciacionesSINO:
                aDSN = new aDiferenciacionesSINO(mainLayout, this,this);
                aDSN.isOnAsistente = true;
                aDSN.layoutActionsPDA= layoutActionsPDA;
                aDSN.CreateLayout("main");
                break;
            case Diferenciaciones:
                aDIF= new aDiferenciaciones(mainLayout, this,this);
                aDIF.isOnAsistente = true;
                aDIF.layoutActionsPDA= layoutActionsPDA;
                aDIF.CreateLayout("main");
                break;
            case Clasificaciones:
                aCLA= new aClasificaciones(mainLayout, this,this);
                aCLA.isOnAsistente = true;
                aCLA.layoutActionsPDA= layoutActionsPDA;
                aCLA.CreateLayout("main");
                break;
            case ClasificacionesSINO:
                aCSN= new aClasificacionesSINO(mainLayout, this,this);
                aCSN.isOnAsistente = true;
                aCSN.layoutActionsPDA= layoutActionsPDA;
                aCSN.CreateLayout("main");
                break;
            case ModificadoresSINO:
                aMSN = new aModificadoresSINO(mainLayout, this,this);
                aMSN.isOnAsistente = true;
                aMSN.layoutActionsPDA= layoutActionsPDA;
                aMSN.CreateLayout("main");
                break;
            case Modificadores:
                aMDF = new aModificadores(mainLayout, this,this);
                aMDF.isOnAsistente = true;
                aMDF.layoutActionsPDA= layoutActionsPDA;
                aMDF.CreateLayout("main");
                break;
            case PacksSINO:
                aPSN= new aPacksSINO(mainLayout, this,this);
                aPSN.isOnAsistente = true;
                aPSN.layoutActionsPDA= layoutActionsPDA;
                aPSN.CreateLayout("main");
                break;
            case Packs:
                aPAC= new aPacks(mainLayout, this,this);
                aPAC.isOnAsistente = true;
                aPAC.layoutActionsPDA= layoutActionsPDA;
                aPAC.CreateLayout("main");
                break;
            case ProduccionSINO:
                aASN = new aImpresorasProduccionSINO(mainLayout, this,this);
                aASN.isOnAsistente = true;
                aASN.layoutActionsPDA= layoutActionsPDA;
                aASN.CreateLayout("main");
                break;
            case Produccion:
                aIPP= new aImpresorasProduccion(mainLayout, this,this);
                aIPP.isOnAsistente = true;
                aIPP.layoutActionsPDA= layoutActionsPDA;
                aIPP.CreateLayout("main");
                break;
            case Tarifas:
                {
                    aTAR = new aTarifas(mainLayout, this, this);
                    aTAR.isOnAsistente = true;
                    aTAR.layoutActionsPDA = layoutActionsPDA;
                    aTAR.CreateLayout("main");
                }
                break;
            case Articulos:
                    aART = new aArticulos(mainLayout, this, this);
                    aART.isOnAsistente = true;
                    aART.layoutActionsPDA = layoutActionsPDA;
                    aART.CreateLayout("main");
                break;
            case ZonasSINO:
                aZSN= new aZonasPuestosSINO(mainLayout, this,this);
                aZSN.isOnAsistente = true;
                aZSN.layoutActionsPDA= layoutActionsPDA;
                aZSN.CreateLayout("main");
                break;
            case Puestos:
                aPUE= new aPuestos(mainLayout, this,this);
                aPUE.isOnAsistente = true;
                aPUE.layoutActionsPDA= layoutActionsPDA;
                aPUE.CreateLayout("main");
                break;
            case Clientes:
                aCLI= new aClientes(mainLayout, this,this);
                aCLI.isOnAsistente = true;
                aCLI.layoutActionsPDA= layoutActionsPDA;
                aCLI.CreateLayout("main");
                break;
            case Proveedores:
                aPRO= new aProveedores(mainLayout, this,this);
                aPRO.isOnAsistente = true;
                aPRO.layoutActionsPDA= layoutActionsPDA;
                aPRO.CreateLayout("main");
                break;
            case SiodroidServer:
                aSDR = new aSiodroidServer(mainLayout, this,this);
                aSDR.isOnAsistente = true;
                aSDR.layoutActionsPDA= layoutActionsPDA;
                // Same self-close pattern as Parametros, but registered before CreateLayout.
                // Clearing aSDR before re-entering lets the fall-through close phase pass over
                // this page.
                aSDR.setOnCloseActions(new aSiodroidServer.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (aSDR != null)
                            aSDR.Close();
                        aSDR= null;
                        ExecuteSequence(LAST_EXEC_ACTION);
                    }
                });
                aSDR.CreateLayout("main");
                break;
            case SiogesServer:
                aSIO = new aSiogesServer(mainLayout, this,this);
                aSIO.isOnAsistente = true;
                aSIO.layoutActionsPDA= layoutActionsPDA;
                // Same self-close pattern for the other server page; it continues in the direction
                // stored in LAST_EXEC_ACTION.
                aSIO.setOnCloseActions(new aSiogesServer.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (aSIO != null)
                            aSIO.Close();
                        aSIO= null;
                        ExecuteSequence(LAST_EXEC_ACTION);
                    }
                });
                aSIO.CreateLayout("main");
                break;
            case End:
                aFIN = new aFin(mainLayout, this,this);
                aFIN.isOnAsistente = true;
                aFIN.layoutActionsPDA= layoutActionsPDA;
                aFIN.CreateLayout("main");
                break;
            case Fiscalization:
            	// Fiscalization receives layoutActionsPDA through its constructor, and this switch
            	// makes no CreateLayout call for it. It leaves only through its close callback,
            	// which clears the field and continues in the last direction.
            	aFIS = new aParametrosFiscalization(mainLayout, this,this, layoutActionsPDA);
            	aFIS.setOnCloseActions(new aParametrosFiscalization.OnCloseActions() {
                    @Override
                    public void onClose() {
                        aFIS.Close();
                        aFIS= null;
                        ExecuteSequence(LAST_EXEC_ACTION);
                    }
                });
                break;
            case UsuariosSimple:
                aUSI = new aUsuariosSimple(mainLayout, this,this);
                aUSI.isOnAsistente = true;
                aUSI.layoutActionsPDA= layoutActionsPDA;
                aUSI.CreateLayout("main");
                break;
            case TarifasSimple:
                aTSI = new aTarifasSimple(mainLayout, this,this);
                aTSI.isOnAsistente = true;
                aTSI.layoutActionsPDA= layoutActionsPDA;
                aTSI.CreateLayout("main");
                break;
            // Final step, which builds no page. It marks setup as finished and makes sure a caja
            // code exists. It creates two parte caja tickets (false, then true), checks the
            // permission table, and sets the printer active. Then it returns RESULT_FIRST_USER so
            // the caller can tell completion from an exit.
            case Comenzar:
                gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
                // Comprobamos que se ha definido una caja de lo contrario asignamos la 01 por defecto
                String caja = cCore.getComputedCaja(true);
                // When the computed caja is judged null or empty by pBasics.isNotNullAndEmpty,
                // "01" is stored so later steps have a caja to work with.
                if (!pBasics.isNotNullAndEmpty(caja))
                    gsConfigData.SetConfig("CAJA", "CAJA", "01");

                String ipservidor = gsConfigData.GetConfig("CAJA", "SERVIDORSIOGES");
                pBasics.isNotNullAndEmpty(ipservidor);
                cTicket.Create_Parte_Caja(false);
                cTicket.Create_Parte_Caja(true);

                cDBUsuarios.CheckPermissionTable();

                //Ponemos al impresora en modo Activa de defecto
                gsConfigData.SetConfig("CAJA",  "IMPRACTIVA", "S");

                // SEND PARAMS
                setResult(RESULT_FIRST_USER, getIntent());
                finish();
                break;
        }
	}

	/**
	 * Redraws the page that already exists after a configuration change, without building a new
	 * one. The field for the given page must be set, because a null field throws
	 * NullPointerException here. Pages with no case (LicenciaUpgrade, Articulos, ZonasSINO, End,
	 * TarifasSimple) keep their current views.
	 */
	public void ExecuteSequenceRefresh(AssistPagesEnum pageToRefresh){
		switch (pageToRefresh){
            /** General **/
            case Devices:
                aDEV.RefreshView();
                break;
            case DispositivosSimple:
                aDSI.RefreshView();
                break;
            case Bienvenido:
                aBIE.RefreshView();
                break;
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
            case Descuentos:
                aDES.RefreshView();
                break;
            case DiferenciacionesSINO:
                aDSN.RefreshView();
                break;
            case Diferenciaciones:
                aDIF.RefreshView();
                break;
            case Clasificaciones:
                aCLA.RefreshView();
                break;
            case ClasificacionesSINO:
                aCSN.RefreshView();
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
            case Clientes:
                aCLI.RefreshView();
                break;
            case Proveedores:
                aPRO.RefreshView();
                break;
            case SiodroidServer:
                aSDR.RefreshView();
                break;
            case SiogesServer:
                aSIO.RefreshView();
                break;
            case Fiscalization:
                aFIS.RefreshView();
                break;
            case UsuariosSimple:
                aUSI.RefreshView();
                break;
        }
	}

    /**
     * Forward route for standard and motherboard installs. A typical path is Bienvenido, Licencia,
     * TipoInstalacion, Region, Modelo, the currency/payment/tax pages, DispositivosSimple,
     * InfoEmpresa, users, tariffs, the optional catalogue pages, Articulos, Descuentos,
     * Parametros, End and Comenzar. Several branches write configuration, so calling this method
     * changes stored values as well as returning a page.
     */
    public AssistPagesEnum getNextPageNew(){
        switch (AssistPage) {
            case Devices:
            case DispositivosSimple:
                // Runs first so the modifier and production flags match the printers just
                // configured on the device page. Those flags steer the catalogue pages later in
                // the route.
                AdjustQuestions();
                String tipoInstalacion= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                // When a fiscal engine is set, Fiscalization comes first. Its own forward step
                // then makes the same TIPOINSTALACION test that the fallback lines here make.
                if(cCommon.getFiscalEngine()!=FISCAL_ENGINES.None)
                    return AssistPagesEnum.Fiscalization;
                else if (pBasics.isEquals(tipoInstalacion, "1")) return AssistPagesEnum.InfoEmpresa;
                else return AssistPagesEnum.Parametros;
            case Bienvenido:
                // With a forced licence, the demo follows when suitable. Otherwise installation
                // type "1" is written and TipoInstalacion is skipped. With ONLYDEMO the demo
                // follows. In other cases a demo licence leads to Licencia and any other licence
                // to LicenciaUpgrade.
                if(cMain.isForcedLicensed()){
                    if(cCommon.IsSuitableForDemo()) return AssistPagesEnum.Demo;
                    else {
                        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
                        return AssistPagesEnum.Region;
                    }
                }
                else if(cMain.currentPragma.ONLYDEMO) return AssistPagesEnum.Demo;
                else{
                    if(cLicenseManager.isDemo()) return AssistPagesEnum.Licencia;
                    else return AssistPagesEnum.LicenciaUpgrade;
                }
            case Licencia:
            case LicenciaUpgrade:
                // SIODROIDONE and SIODROIDSERVER licences write installation type "1" and go
                // straight to Region. Other licences choose the type on TipoInstalacion. A
                // suitable demo takes priority over both.
                if(cCommon.IsSuitableForDemo()) return AssistPagesEnum.Demo;
                else if ( cLicenseManager.getLicenseKind()==LicenseKind.SIODROIDONE ||
                        cLicenseManager.getLicenseKind()==LicenseKind.SIODROIDSERVER) {
                    gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
                    return AssistPagesEnum.Region;
                }
                else return AssistPagesEnum.TipoInstalacion;
            case Demo:
                // Uses the licence test from the case above plus isDemo, so a demo licence also
                // writes type "1" and skips TipoInstalacion.
                if ( cLicenseManager.getLicenseKind()==LicenseKind.SIODROIDONE ||
                        cLicenseManager.getLicenseKind()==LicenseKind.SIODROIDSERVER ||
                        cLicenseManager.isDemo()) {
                    gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
                    return AssistPagesEnum.Region;
                }
                else return AssistPagesEnum.TipoInstalacion;
            case TipoInstalacion:
                // "1" continues to Region, "2" to SiogesServer, and any other value, including an
                // unset one, to SiodroidServer.
                String camvend= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                if 		(pBasics.isEquals(camvend, "1")) return AssistPagesEnum.Region;
                else if (pBasics.isEquals(camvend, "2")) return AssistPagesEnum.SiogesServer;
                else 									 return AssistPagesEnum.SiodroidServer;
            case Region:
                return AssistPagesEnum.Modelo;

            case Modelo:
                // Model defaults are written before AdjustQuestions, so the printer check can
                // still turn modifiers and production off. Pages whose data already exists are
                // then skipped. For example, with currencies created and payment methods missing,
                // the next page is MediosPago. With all three present and taxes precreated, it is
                // DispositivosSimple.
                CreateModeloDefaultValues(); // CREAMOS LOS PARAMETROS DEL MODELO
                AdjustQuestions();

                if(!cCommon.isDivisasCreated()){
                    return AssistPagesEnum.Divisas; 
                }
                else if(!cCommon.isMediosPagoCreated()){
                    return AssistPagesEnum.MediosPago;
                }
                else if(cCommon.isTaxesPrecreated()){
                    return AssistPagesEnum.DispositivosSimple;
                }
                else return AssistPagesEnum.Impuestos;

            case Divisas:
                if(!cCommon.isMediosPagoCreated()){
                    return AssistPagesEnum.MediosPago;
                }
                else if(cCommon.isTaxesPrecreated()){
                    return AssistPagesEnum.DispositivosSimple;
                }
                else return AssistPagesEnum.Impuestos;

            case MediosPago:
                if(cCommon.isTaxesPrecreated()){
                    return AssistPagesEnum.DispositivosSimple;
                }
                else return AssistPagesEnum.Impuestos;

            case Impuestos:
                return AssistPagesEnum.DispositivosSimple;

            // After modifiers, the remaining optional pages follow in fixed order: Packs, then
            // Produccion, then Articulos.
            case Modificadores:
                if(isPacksActive())
                    return AssistPagesEnum.Packs;
                else if(isProduccionActive())
                    return AssistPagesEnum.Produccion;
                else return AssistPagesEnum.Articulos;
            case Produccion:
                return AssistPagesEnum.Articulos;
            case Tarifas:
            case TarifasSimple:
                // The optional catalogue pages follow in fixed order, and the first flag that
                // reads "S" wins. For example, with differentiations "N", modifiers "N" and packs
                // "S", the next page is Packs. With every flag off, the route goes straight to
                // Articulos.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"), "S"))
                    return AssistPagesEnum.Diferenciaciones;
                else if(isModificadoresActive())
                    return AssistPagesEnum.Modificadores;
                else if(isPacksActive())
                    return AssistPagesEnum.Packs;
                else if(isProduccionActive())
                    return AssistPagesEnum.Produccion;
                else return AssistPagesEnum.Articulos;
            case Articulos:
                // The Puestos page is shown only when ZONASPUESTOSSINO is "S"; otherwise the route
                // goes directly to discounts.
                if(isPuestosActive()) return AssistPagesEnum.Puestos;
                else return AssistPagesEnum.Descuentos;
                
            case Puestos:
                return AssistPagesEnum.Descuentos;
                
            case Descuentos:
                // In this family, discounts always lead to Parametros, then End, then Comenzar.
                return AssistPagesEnum.Parametros;

            case Parametros:
                return AssistPagesEnum.End;
            case Diferenciaciones:
                if(isModificadoresActive())
                    return AssistPagesEnum.Modificadores;
                else if(isPacksActive())
                    return AssistPagesEnum.Packs;
                else if(isProduccionActive())
                    return AssistPagesEnum.Produccion;
                else return AssistPagesEnum.Articulos;
            case Packs:
                if(isProduccionActive())
                    return AssistPagesEnum.Produccion;
                else return AssistPagesEnum.Articulos;

            /** Cliente/Servidor **/
            case SiogesServer:
                return AssistPagesEnum.DispositivosSimple;
            case SiodroidServer:
                return AssistPagesEnum.DispositivosSimple;

            //FINAL
            case End:
                return AssistPagesEnum.Comenzar;
            case Fiscalization:
            		// Matches the fallback in the device case: installation type "1" continues to
            		// company info, and other types skip the catalogue pages and go to Parametros.
            		String tipoInst= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
            		if (pBasics.isEquals(tipoInst, "1")) 	return AssistPagesEnum.InfoEmpresa;
            		else 									return AssistPagesEnum.Parametros;
            case InfoEmpresa:
                // The simple users page appears only when no users exist yet and the region is not
                // Belgium. In every other case the full users page is shown.
                if (!cCommon.isUsersCreated() && !cCommon.IsRegionBelgica()) {
                    return AssistPagesEnum.UsuariosSimple;
                }
                else
                    return AssistPagesEnum.Usuarios;
            case Usuarios:
            case UsuariosSimple:
                // The simple tariffs page appears only when no tariffs have been created yet.
                if(!cCommon.isTarifasCreated()) {
                    return AssistPagesEnum.TarifasSimple;
                }
                else return AssistPagesEnum.Tarifas;
            case Clasificaciones:
                // Breaks out to the final return, so a forward press on Clasificaciones builds the
                // same page again.
                break;

            case None:
                return AssistPagesEnum.Bienvenido;
            default:
        }
        // Reached by Clasificaciones and by pages without a case here (such as the SINO pages):
        // the current page is returned and rebuilt.
        return this.AssistPage;
    }

    /**
     * Back route for the same family. No history is kept, so each predecessor is worked out again
     * from the current configuration. If a page changed a flag on the way forward, back can land
     * on a different page from the one shown before.
     */
    public AssistPagesEnum getPreviousPageNew(){
        switch (AssistPage) {
            case Devices:
            case DispositivosSimple:
                String camvend= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                // For type "1", back goes to the last setup page that forward did not skip,
                // checking in reverse order. For example, with taxes precreated, payment methods
                // created and currencies missing, it returns Divisas.
                if(pBasics.isEquals(camvend, "1")){
                    if(!cCommon.isTaxesPrecreated()) return AssistPagesEnum.Impuestos;
                    else if(!cCommon.isMediosPagoCreated()) return AssistPagesEnum.MediosPago;
                    else if(!cCommon.isDivisasCreated()) return AssistPagesEnum.Divisas;
                    else return AssistPagesEnum.Modelo;
                }
                else if (pBasics.isEquals(camvend, "2")) return AssistPagesEnum.SiogesServer;
                else 									 return AssistPagesEnum.SiodroidServer;
            case Bienvenido:
                // The first page returns itself, so pressing back there closes and rebuilds the
                // welcome page.
                return AssistPagesEnum.Bienvenido;
            case Licencia:
            case LicenciaUpgrade:
                return AssistPagesEnum.Bienvenido;
            case Demo:
                if(cMain.isForcedLicensed()) return AssistPagesEnum.Bienvenido;
                else if(cMain.currentPragma.ONLYDEMO) return AssistPagesEnum.Bienvenido;
                else{
                    if(cLicenseManager.isDemo()) return AssistPagesEnum.Licencia;
                    else return AssistPagesEnum.LicenciaUpgrade;
                }
            case TipoInstalacion:
                if(cCommon.IsSuitableForDemo()) return AssistPagesEnum.Demo;
                else if(cMain.currentPragma.ONLYDEMO) return AssistPagesEnum.Bienvenido;
                else{
                    if(cLicenseManager.isDemo()) return AssistPagesEnum.Licencia;
                    else return AssistPagesEnum.LicenciaUpgrade;
                }
            case Region:
                // Mirrors the forward branches that led into Region: a forced licence comes back
                // to Demo or Bienvenido, and type "1" comes back through Demo, TipoInstalacion or
                // the licence pages, depending on the licence kind. Any other type returns to
                // TipoInstalacion.
                if(cMain.isForcedLicensed()){
                    if(cCommon.IsSuitableForDemo()) return AssistPagesEnum.Demo;
                    else return AssistPagesEnum.Bienvenido;
                }
                if(pBasics.isEquals("1", gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION"))){
                    if(cCommon.IsSuitableForDemo()) return AssistPagesEnum.Demo;
                    else if ( cLicenseManager.getLicenseKind() != LicenseKind.SIODROIDONE &&
                            cLicenseManager.getLicenseKind() != LicenseKind.SIODROIDSERVER)
                        return AssistPagesEnum.TipoInstalacion;
                    else{
                        if(cMain.currentPragma.ONLYDEMO) return AssistPagesEnum.Bienvenido;
                        else{
                            if(cLicenseManager.isDemo()) return AssistPagesEnum.Licencia;
                            else return AssistPagesEnum.LicenciaUpgrade;
                        }
                    }
                }
                else return AssistPagesEnum.TipoInstalacion;
             case Modelo:
                return AssistPagesEnum.Region;
            case Divisas:
                return AssistPagesEnum.Modelo;
            case MediosPago:
                if(!cCommon.isDivisasCreated()) return AssistPagesEnum.Divisas;
                else return AssistPagesEnum.Modelo;
            case Impuestos:
                if(!cCommon.isMediosPagoCreated()){
                    return AssistPagesEnum.MediosPago;
                }
                else if(!cCommon.isDivisasCreated()){
                    return AssistPagesEnum.Divisas;
                }
                else return AssistPagesEnum.Modelo;
            case Modificadores:
            	// Differentiations come before modifiers only when their flag is "S"; otherwise
            	// back returns to Tarifas.
            	if(isDiferenciacionesActive()) return AssistPagesEnum.Diferenciaciones;
            	return AssistPagesEnum.Tarifas;
            case Tarifas:
            case TarifasSimple:
                // Uses the same test as the forward InfoEmpresa case, so back returns to whichever
                // users page forward would have shown.
                if(!cCommon.isUsersCreated() && !cCommon.IsRegionBelgica())
                    return AssistPagesEnum.UsuariosSimple;
                return AssistPagesEnum.Usuarios;

            case Usuarios:
            case UsuariosSimple:
                return AssistPagesEnum.InfoEmpresa;
            case InfoEmpresa:
                // Company info is reached from Fiscalization when a fiscal engine is set,
                // otherwise from the simple devices page.
                if(cCommon.getFiscalEngine()!= FISCAL_ENGINES.None) return AssistPagesEnum.Fiscalization;
                else return AssistPagesEnum.DispositivosSimple;
            
            case Articulos:
            	// Checks the optional pages in reverse forward order: Produccion, Packs,
            	// Modificadores, then Diferenciaciones. With none active it returns Tarifas, never
            	// TarifasSimple. For example, with only modifiers on, back from Articulos lands on
            	// Modificadores.
            	if(isProduccionActive()) return AssistPagesEnum.Produccion;
	            if(isPacksActive()) return AssistPagesEnum.Packs;
	            if(isModificadoresActive()) return AssistPagesEnum.Modificadores;
	            if(isDiferenciacionesActive()) return AssistPagesEnum.Diferenciaciones;
	            return AssistPagesEnum.Tarifas;
	
            case Puestos:
                return AssistPagesEnum.Articulos;

            case Descuentos:
                if(isPuestosActive()) return AssistPagesEnum.Puestos;
                return AssistPagesEnum.Articulos;

            case Parametros:
                // Type "1" came through the catalogue pages, so back goes to Descuentos. Type "2"
                // and every other value return to Fiscalization when a fiscal engine exists,
                // otherwise to DispositivosSimple.
                String tipoInsta= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                if(pBasics.isEquals(tipoInsta, "1")){
                    return AssistPagesEnum.Descuentos;
                }
                else if (pBasics.isEquals(tipoInsta, "2")){
                    if (cCommon.getFiscalEngine() != FISCAL_ENGINES.None)
                        return AssistPagesEnum.Fiscalization;
                	else 
                		return AssistPagesEnum.DispositivosSimple;
                }
                else {
                	if (cCommon.getFiscalEngine() != FISCAL_ENGINES.None)
                        return AssistPagesEnum.Fiscalization;
                	else 
                		return AssistPagesEnum.DispositivosSimple;
                }
            case Diferenciaciones:
                return AssistPagesEnum.Tarifas;
            case Packs:
                if(isModificadoresActive()) return AssistPagesEnum.Modificadores;
                if(isDiferenciacionesActive()) return AssistPagesEnum.Diferenciaciones;
                return AssistPagesEnum.Tarifas;
            case Produccion:
                if(isPacksActive()) return AssistPagesEnum.Packs;
                if(isModificadoresActive()) return AssistPagesEnum.Modificadores;
                if(isDiferenciacionesActive()) return AssistPagesEnum.Diferenciaciones;
                return AssistPagesEnum.Tarifas;

            case SiogesServer:
                return AssistPagesEnum.TipoInstalacion;
            case SiodroidServer:
                return AssistPagesEnum.TipoInstalacion;

            case End:
                return AssistPagesEnum.Parametros;
            case Fiscalization:
                // Back from Fiscalization always lands on the simple devices page, never on
                // Devices.
                return AssistPagesEnum.DispositivosSimple;

            default:
                return this.AssistPage;
        }
    }

    /**
     * CLI route, with no licence, region or catalogue pages: Bienvenido, TipoInstalacion,
     * SiogesServer for "2" or SiodroidServer otherwise, DispositivosSimple, Fiscalization when an
     * engine exists, Parametros, End, Comenzar. Pages without a case return themselves.
     */
    public AssistPagesEnum getNextPageCli(){
        switch (AssistPage) {
            case Devices:
            case DispositivosSimple:
                AdjustQuestions();
                gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");

                if(cCommon.getFiscalEngine()!=FISCAL_ENGINES.None)
                    return AssistPagesEnum.Fiscalization;
                else return AssistPagesEnum.Parametros;

            case Bienvenido:
                return AssistPagesEnum.TipoInstalacion;

            case TipoInstalacion:
                String camvend= gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                if 		(pBasics.isEquals(camvend, "2")) return AssistPagesEnum.SiogesServer;
                else 									 return AssistPagesEnum.SiodroidServer;
            case Parametros:
                return AssistPagesEnum.End;

            case None:
                return AssistPagesEnum.Bienvenido;

            case SiodroidServer:
                return AssistPagesEnum.DispositivosSimple;
            case SiogesServer:
                return AssistPagesEnum.DispositivosSimple;

            case End:
                return AssistPagesEnum.Comenzar;
            case Fiscalization:
                gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION");
                return AssistPagesEnum.Parametros;

            default:
                return this.AssistPage;
        }
    }
    /**
     * Back route for CLI. It uses the same installation-type test to return from the devices page
     * to the server page that forward used.
     */
    public AssistPagesEnum getPreviousPageCli(){
        switch (AssistPage) {
            case Devices:
            case DispositivosSimple:
                if(pBasics.isEquals(gsConfigData.GetConfig("CAJA",  "TIPOINSTALACION"), "2")) return AssistPagesEnum.SiogesServer;
                else 									 return AssistPagesEnum.SiodroidServer;
            case Bienvenido:
                return AssistPagesEnum.Bienvenido;
            case TipoInstalacion:
                return AssistPagesEnum.Bienvenido;
            case Parametros:
                if (cCommon.getFiscalEngine() != FISCAL_ENGINES.None)
                    return AssistPagesEnum.Fiscalization;
                else
                    return AssistPagesEnum.DispositivosSimple;

            case SiogesServer:
                    return AssistPagesEnum.TipoInstalacion;
            case SiodroidServer:
                return AssistPagesEnum.TipoInstalacion;

            case End:
                return AssistPagesEnum.Parametros;

            case Fiscalization:
                return  AssistPagesEnum.DispositivosSimple;

            default:
                return this.AssistPage;
        }
    }

    /**
     * Neo market route: Bienvenido, Licencia, SiogesServer, DispositivosSimple, Fiscalization when
     * an engine exists, End, Comenzar. Parametros is not part of it, and AdjustQuestions still
     * runs after the device page.
     */
    public AssistPagesEnum getNextPageNeo(){
        switch (AssistPage) {
            case Devices:
            case DispositivosSimple:
                AdjustQuestions();
                if(cCommon.getFiscalEngine()!=FISCAL_ENGINES.None)
                    return AssistPagesEnum.Fiscalization;
                else return AssistPagesEnum.End;

            case Bienvenido:
                return AssistPagesEnum.Licencia;

            case End:
                return AssistPagesEnum.Comenzar;
            case Fiscalization:
                return AssistPagesEnum.End;
            case Licencia:
                // Leaving the licence page forward sets installation type "2" and switches the
                // static connection kind to sioges, so the server page that follows is always the
                // sioges one.
                gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "2");
                cCore.ConnectionKind = cCore.ConnectionKindEnum.sioges;
                return AssistPagesEnum.SiogesServer;

            case SiogesServer:
                return AssistPagesEnum.DispositivosSimple;

            case None:
                return AssistPagesEnum.Bienvenido;

            default:
                return this.AssistPage;
        }
    }
    /**
     * Back route for neo. Every devices page returns to SiogesServer and End checks for a fiscal
     * engine. Pages without a case return themselves.
     */
    public AssistPagesEnum getPreviousPageNeo(){
        switch (AssistPage) {
            case Bienvenido:
                return AssistPagesEnum.Bienvenido;
            case Devices:
            case DispositivosSimple:
                return AssistPagesEnum.SiogesServer;
            case SiogesServer:
                return AssistPagesEnum.Licencia;
            case Licencia:
                return AssistPagesEnum.Bienvenido;
            case Fiscalization:
                return AssistPagesEnum.DispositivosSimple;
            case End:
                 if (cCommon.getFiscalEngine() != FISCAL_ENGINES.None)
                    return AssistPagesEnum.Fiscalization;
                 else
                     return AssistPagesEnum.DispositivosSimple;

            default:
                return this.AssistPage;
        }
    }


    /** Funcion que crea los valores por defecto del Modelo */
    protected void CreateModeloDefaultValues(){
    	// Writes the five feature flags for the chosen MODELO, replacing earlier values. Model 1
    	// and model 4 turn on everything except differentiations. Model 2 turns on only
    	// differentiations, and not even those on a SIODROIDONE licence. Model 3 turns everything
    	// off. Model 5 matches model 4 except zones. Any other model leaves the flags unchanged.
    	String modelo= gsConfigData.GetConfig("CLNT", "MODELO");
    	if 		(pBasics.isEquals("1", modelo)){
    		gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "N");
    		gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
    		gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
    		gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", "S");
    	}
    	else if (pBasics.isEquals("2", modelo)){
            if(cLicenseManager.getLicenseKind()==LicenseKind.SIODROIDONE)
                gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            else gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
    		gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "N");
    		gsConfigData.SetConfig("CLNT", "PACKSSINO", "N");
    		gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", "N");
    	}
        else if (pBasics.isEquals("3", modelo)){
            gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "N");
            gsConfigData.SetConfig("CLNT", "PACKSSINO", "N");
            gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", "N");
        }
        else if (pBasics.isEquals("4", modelo)){
            gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
            gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
            gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", "S");
        }
        else if (pBasics.isEquals("5", modelo)){
            gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
            gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
            gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", "N");
        }
    }

    /** Funcion que adapta las preguntas de las paginas que utilizan las impresoras **/
    public void AdjustQuestions(){
        // When none of the six device checks reports a configured device, modifiers and production
        // are forced to "N". Otherwise both are reset from MODELO: "S" for models 1, 4 and 5, "N"
        // for models 2 and 3, and unchanged for unknown models. The forward routes read these two
        // flags when choosing the catalogue pages.
        if( !dDevices.IsDeviceConfiguredCO1() &&
            !dDevices.IsDeviceConfiguredCO2() &&
            !dDevices.IsDeviceConfiguredCO3() &&
            !dDevices.IsDeviceConfiguredCO4() &&
            !dDevices.IsDeviceConfiguredCO5() &&
            !dDevices.IsDeviceConfiguredCO6()
            ){
            gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "N");
            gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
        }
        else {
            String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
            if (pBasics.isEquals("1", modelo)) {
                gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
                gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            } else if (pBasics.isEquals("2", modelo)) {
                    gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "N");
                    gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            } else if (pBasics.isEquals("3", modelo)) {
                gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "N");
                gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            } else if (pBasics.isEquals("4", modelo)) {
                gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
                gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            } else if (pBasics.isEquals("5", modelo)) {
                gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
                gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            }
        }
	}

	/* colección de funciones utilizadas para cambiar como se muestran los formularios o el orden en que se muestran*/
    public static boolean isClasificacionesActive(){return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "CLASIFICACIONESSINO"));}
    /**
     * Each flag helper returns true only when the stored value equals "S". Any other value,
     * including "N", counts as inactive.
     */
    public static boolean isDiferenciacionesActive(){return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"));}
    public static boolean isModificadoresActive(){ return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "MODIFICADORESSINO")); }
    public static boolean isPacksActive(){ return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "PACKSSINO")); }
    public static boolean isProduccionActive(){ return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "GRUPOSPRODUCCIONSINO")); }
    /**
     * True only for models 1, 4 and 5, the same models for which AdjustQuestions turns production
     * on.
     */
    public static boolean isProduccionPossible(){
        String modelo= gsConfigData.GetConfig("CLNT", "MODELO");
        if 		(pBasics.isEquals("1", modelo)) return true;
        else if (pBasics.isEquals("4", modelo)) return true;
        else if (pBasics.isEquals("5", modelo)) return true;
        return false;
    }
    public static boolean isPuestosActive(){return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT",  "ZONASPUESTOSSINO"));}

    // Tips
    public void AdjustTips(){
    	// Regions covered by the USA-wide check get the tips defaults; every other region has the
    	// tips keys removed.
    	if(cCommon.IsRegionUsaAllCountry()) ActivateTips();
    	else DeactivateTips();
    }
    public void ActivateTips(){
    	// Writes default tips settings but leaves TIPS_ACTIVATED at "N", so the keys exist while
    	// tips stay off. It also sets manual mode "M", payment code "5", an empty percentage, "N"
    	// for tables only and a diner count of 1.
    	gsConfigData.SetConfig("CLNT",  "TIPS_ACTIVATED", "N");
    	gsConfigData.SetConfig("CLNT",  "TIPS_MANUALAUTO", "M");
    	gsConfigData.SetConfig("CLNT",  "TIPS_CODIGOPAGO", "5");
    	gsConfigData.SetConfig("CLNT",  "TIPS_PORCENTAJE", "");
    	gsConfigData.SetConfig("CLNT",  "TIPS_SOLOMESAS", "N");
    	gsConfigData.SetConfig("CLNT",  "TIPS_COMENSALES", "1");
    }
    public void DeactivateTips(){
    	// Deletes exactly the six keys that ActivateTips writes, so any key added there must also
    	// be deleted here.
    	gsConfigData.DelConfig("CLNT",  "TIPS_ACTIVATED");
    	gsConfigData.DelConfig("CLNT",  "TIPS_MANUALAUTO");
    	gsConfigData.DelConfig("CLNT",  "TIPS_CODIGOPAGO");
    	gsConfigData.DelConfig("CLNT",  "TIPS_PORCENTAJE");
    	gsConfigData.DelConfig("CLNT",  "TIPS_SOLOMESAS");
    	gsConfigData.DelConfig("CLNT",  "TIPS_COMENSALES");
    }
}
