/*
 * Hosts a single assistant page inside an Android activity and returns the outcome to the activity
 * that started it. onCreate reads flags and a page index from the launching intent, sets the
 * layout, builds the header and a three-button footer, then builds the matching assistant object
 * into the main layout through CreateOption. The footer and the back key end the activity through
 * DestroyOption, which asks the live assistant whether it may close, and then set a result. The
 * accept button first pulls the selected record through GetContentvalues and attaches it to the
 * result intent. SetScreenView must run before CreateFooter, since it assigns footerLayout, and a
 * configuration change reruns it to refresh the current page.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aArticulos.IArticuloCreated;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevoluiva;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aParametros.OnCloseActions;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasWide;
import com.zenvatix.siodroid.assist.aTips;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * The AssistPage field decides which of the assistant fields below is in use; every switch in this
 * class branches on it or on a page value passed in.
 */
public class pMantenimientosSelector extends cSiodroidActivity
{
	/**
	 * Raw string from the "DATAEXTRA" extra, null when the extra is absent; it is only handed on
	 * to the Articulos assistant as its AUTOCREATECODFAMILIA value.
	 */
	String DATAEXTRA;
	/**
	 * Both flags default to false and are copied only into the Articulos assistant; other pages
	 * ignore them.
	 */
	boolean AUTOCREATE = false;
	boolean AUTOMODIFY = false;
	/**
	 * Holds this activity; it is the context given to the footer views and to MountCabecera.
	 */
	protected Context context;
	/**
	 * mainLayout and footerLayout are looked up in SetScreenView, so they are null until it has
	 * run; the assistants draw into mainLayout.
	 */
	protected LinearLayout mainLayout;
	protected LinearLayout footerLayout;
	
	// ASSISTANTS OBJECTS //############################################################
	
	// - ASSIST OBJECTS
	private aBienvenida aBIE = null;
	/**
	 * One field per assistant page. onCreate fills only the field that matches the launched page,
	 * and DestroyOption sets a field back to null only after its assistant agreed to close and was
	 * closed.
	 */
	private aInstalacion aINS;
	private aParametros aPAR;
	private aRegiones aREG;
	private aModelos aMOD;
	private aDivisas aDIV;
	private aMediosPago aMED;
	private aDevices aDEV;
	private aImpuestos aIMP;
	private aDataInfoEmpresa aIEM;
	private aUsuarios aUSR;
	private aDiferenciacionesSINO aDSN;
	private aDiferenciaciones aDIF;
	private aClasificacionesSINO aCSN;
	private aClasificaciones aCLA;
	private aModificadoresSINO aMSN;
	private aModificadores aMDF;
	private aPacksSINO aPSN;
	private aPacks aPAC;
	private aImpresorasProduccionSINO aASN;
	private aImpresorasProduccion aIPP;
	private aTarifas aTAR;
	private aArticulos aART;
	private aZonasPuestosSINO aZSN;
	private aPuestos aPUE;
	private aDescuentos aDES;
	private aClientes aCLI;
	private aProveedores aPRO;
	private aFin aFIN;
	private aTarifasWide aTWI;
	private aSiodroidServer aSDR;
	private aSiogesServer aSIO;
	private aDevoluiva aDEIVA;
	private aTips aTIP;
	//- ASSIST PAGES
	private cCommon.AssistPagesEnum AssistPage = cCommon.AssistPagesEnum.None;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// Set before the first log call so the onCreate message carries this tag.
		TAG = "Assist";
		//Log
		Log.d(TAG, "Activity State: onCreate()");
		
		// These extras are read before super.onCreate, so ALLOW_RESIZE_ON_KEYBOARD and the flags
		// already hold the caller's values while the base class runs its own onCreate. All three
		// boolean extras default to false when absent.
		ALLOW_RESIZE_ON_KEYBOARD = this.getIntent().getBooleanExtra("ALLOWRESIZE", false);
		AUTOCREATE = this.getIntent().getBooleanExtra("AUTOCREATE", false);
		AUTOMODIFY = this.getIntent().getBooleanExtra("AUTOMODIFY", false);
		DATAEXTRA = this.getIntent().getStringExtra("DATAEXTRA");
		super.onCreate(savedInstanceState);
 
		context = this;
		
		// A non-empty FORZEDTITLE becomes the title; null or empty gives an empty title.
		String s = this.getIntent().getStringExtra("FORZEDTITLE");
		if(pBasics.isNotNullAndEmpty(s))
			SetTitle(s);
		else
			SetTitle("");
		
		// The layout must be set before SetScreenView, which looks up views by id in it.
		setContentView(R.layout.assist);
		
		// Load User Interface
		SetScreenView();
		// Needs footerLayout, which SetScreenView assigns just before; swapping these two calls
		// would leave footerLayout null here.
		CreateFooter();
		SetActionBar();
		createNfcDispatchSystem();
		
		// CREATES AN ASSIST OBJECT
		AssistPage = cCommon.AssistPagesEnum.getByIndex(this.getIntent().getIntExtra("LAUNCH", 0));
		// The "LAUNCH" index defaults to 0 when absent. SetScreenView has already run while
		// AssistPage was still None, so no refresh happened; the assistant builds its own layout
		// inside CreateOption instead.
		CreateOption(AssistPage);
		
	}
	
	/**
	 * Only delegates; any handling of child results is left to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rerunning SetScreenView mounts the header again and, because AssistPage is set by now,
		// refreshes the live assistant's view through ExecuteSequenceRefresh.
		super.onConfigurationChanged(newConfig);
		SetScreenView();
	}
	
	private void SetScreenView()
	{
		
		WindowManager wm = (WindowManager)getSystemService(cMain.context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int orientation = cMain.context.getResources().getConfiguration().orientation;
	
		RelativeLayout assistLayout = ((RelativeLayout)findViewById(R.layout.assist));
		assistLayout.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		
		// MountCabecera fills the header container on every call of this method, including each
		// configuration change.
		LinearLayout top = (LinearLayout)findViewById(R.id.assist_cabecera);
		MountCabecera(context, top);
		
		mainLayout = ((LinearLayout)findViewById(R.id.assist_mainlayout));
		footerLayout = ((LinearLayout)findViewById(R.id.assist_footer));

		// AssistPage is None only during the first call from onCreate, before the page index is
		// read; skipping then avoids calling RefreshView on an assistant that is not built yet.
		if(AssistPage!=cCommon.AssistPagesEnum.None)
			ExecuteSequenceRefresh(AssistPage);
		
	}
	
	// FOOTER // --------------------------------------------------------------------------------------------------------------------------------
	public Object btCerrar, btAyuda, btAplicar;
	
	/**
	 * Builds the footer row: help at the start, accept pinned to the end, and back placed to the
	 * left of accept. The three button fields are typed Object because they hold text Buttons when
	 * pBasics.isPlus8Inch is true and ImageButtons otherwise, so every use casts to the matching
	 * type.
	 */
	public void CreateFooter()
	{
		footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "assistfooterdrawable", ""));
    	
    	RelativeLayout relativeLayout = new RelativeLayout(context);
    	
		// A RelativeLayout fills the footer so the buttons can be positioned against its edges and
		// against each other.
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Larger screens get 4 px of vertical padding; smaller ones get none, keeping only the 8
		// px on each side.
		if(pBasics.isPlus8Inch())
			relativeLayout.setPadding(8, 4, 8, 4);
		else
			relativeLayout.setPadding(8, 0, 8, 0);
		
		footerLayout.addView(relativeLayout);
		
		if(pBasics.isPlus8Inch())
		{		
			btAyuda = new Button(context);
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""), 0, 0);
			
			// No rule is added to these params, so help sits at the top-start corner of the
			// footer.
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			((Button)btAyuda).setId(100);
			((Button)btAyuda).setTextColor(Color.WHITE);
			((Button)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);
			
			if(pBasics.isPlus8Inch())
			{
				((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
				((Button)btAyuda).setTextSize(12);
				((Button)btAyuda).setTypeface(cMain.tf_Normal);
			}
			
			((Button)btAyuda).setLayoutParams(relativeLayoutParams);
			
			relativeLayout.addView((Button)btAyuda);
			
			btAplicar = new Button(context);
			((Button)btAplicar).setOnClickListener(ClickAplicar);
			((Button)btAplicar).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_forward", ""), 0, 0);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Accept is pinned to the end edge; back is later placed to its left, so back and
			// accept sit together at the end while help stays at the start.
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			
			((Button)btAplicar).setId(101);
			((Button)btAplicar).setTextColor(Color.WHITE);
			((Button)btAplicar).setBackgroundResource(R.drawable.button_assist_drawable);
			
			if(pBasics.isPlus8Inch())
			{
				((Button)btAplicar).setText(cCommon.getLanguageString(R.string.Aceptar));
				((Button)btAplicar).setTextSize(12);
				((Button)btAplicar).setTypeface(cMain.tf_Normal);
			}
			
			((Button)btAplicar).setLayoutParams(relativeLayoutParams);
			
			relativeLayout.addView((Button)btAplicar);
			
			btCerrar = new Button(context);
			((Button)btCerrar).setOnClickListener(ClickCerrar);
			((Button)btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_salir", ""), 0, 0);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// LEFT_OF uses the id 101 already given to btAplicar, so btAplicar must have its id
			// before this rule is built.
			relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, ((Button)btAplicar).getId());
			
			((Button)btCerrar).setId(102);
			((Button)btCerrar).setTextColor(Color.WHITE);
			((Button)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable);
			
			if(pBasics.isPlus8Inch())
			{
				((Button)btCerrar).setText(cCommon.getLanguageString(R.string.Volver));
				((Button)btCerrar).setTextSize(12);
				((Button)btCerrar).setTypeface(cMain.tf_Normal);
			}
			
			((Button)btCerrar).setLayoutParams(relativeLayoutParams);
			
			relativeLayout.addView((Button)btCerrar);
		}
		else
		{
			// Image-only variant: each button is 65 dp tall with 5 dp start and end margins,
			// converted to pixels by pBasics.DPtoPixels, and adjustViewBounds lets the width
			// follow the image's aspect ratio.
			btAyuda = new ImageButton(context);
			((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
			
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
			relativeLayoutParams.setMarginStart(pBasics.DPtoPixels(5));
			relativeLayoutParams.setMarginEnd(pBasics.DPtoPixels(5));
			
			((ImageButton)btAyuda).setId(100);
			((ImageButton)btAyuda).setAdjustViewBounds(true);
			((ImageButton)btAyuda).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_help", ""));
			((ImageButton)btAyuda).setLayoutParams(relativeLayoutParams);
			((ImageButton)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			
			relativeLayout.addView((ImageButton)btAyuda);
			
			btAplicar = new ImageButton(context);
			((ImageButton)btAplicar).setOnClickListener(ClickAplicar);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.DPtoPixels(65));
			relativeLayoutParams.setMarginStart(pBasics.DPtoPixels(5));
			relativeLayoutParams.setMarginEnd(pBasics.DPtoPixels(5));
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			
			((ImageButton)btAplicar).setId(101);
			((ImageButton)btAplicar).setAdjustViewBounds(true);
			((ImageButton)btAplicar).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_forward", ""));
			((ImageButton)btAplicar).setLayoutParams(relativeLayoutParams);
			((ImageButton)btAplicar).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			
			relativeLayout.addView((ImageButton)btAplicar);
			
			btCerrar = new ImageButton(context);
			((ImageButton)btCerrar).setOnClickListener(ClickCerrar);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,pBasics.DPtoPixels(65));
			relativeLayoutParams.setMarginStart(pBasics.DPtoPixels(5));
			relativeLayoutParams.setMarginEnd(pBasics.DPtoPixels(5));
			// Same placement as the text variant: back to the left of accept, which is pinned to
			// the end.
			relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, ((ImageButton)btAplicar).getId());
			
			((ImageButton)btCerrar).setId(102);
			((ImageButton)btCerrar).setAdjustViewBounds(true);
			((ImageButton)btCerrar).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "nav_salir", ""));
			((ImageButton)btCerrar).setLayoutParams(relativeLayoutParams);
			((ImageButton)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			
			relativeLayout.addView((ImageButton)btCerrar);
		}
		
	}
	// FOOTER // --------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void MenuCreated()
    {
    	
    }
	
	/**
	 * The back key is consumed here, returning true, so the base class never receives it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// It closes assistant
        	DestroyOption(AssistPage);
        	// The result is set and the activity finishes even if the assistant refused to close
        	// in DestroyOption; the caller gets RESULT_CANCELED with its own launching intent.
        	setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return true;
        }
        // Every other key keeps the base class behaviour.
        return super.onKeyDown(keyCode, event);
    }
	
	public OnClickListener ClickAyuda = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	ShowHelp();
        }
    };
	
	public OnClickListener ClickAplicar = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	
        	// Only the Descuentos, Clientes and Proveedores pages return a record; on every other
        	// page this is null, the message below is shown and the activity stays open.
        	ContentValues element = GetContentvalues(AssistPage);
        	
        	if(element==null){
        		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_));
        		return;
        	}
        	
 			// getIntent returns the launching intent, so the record put here travels back with the
 			// setResult call below, which also passes getIntent.
 			Intent returnIntent = getIntent();
 	 		returnIntent.putExtra("CurrentRecord", element);
 	 		
 	 		// It closes assistant
 	 		DestroyOption(AssistPage);
 	 		
 			// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so callers must
 			// test for 1 to detect an accepted record.
 			setResult(1, getIntent());
 			finish();
        	
        }
    };
	public OnClickListener ClickCerrar = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// It closes assistant
        	DestroyOption(AssistPage);
        	// Same as the back key: finishes with RESULT_CANCELED whether or not DestroyOption
        	// closed the assistant.
        	setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    };
	
	// ASSISTANTS METHODS // ###########################################################
	
	public void CreateOption(cCommon.AssistPagesEnum ape)
	{
		
		// Every case builds the assistant on mainLayout with this activity, copies
		// layoutActionsPDA from this activity, then calls CreateLayout with "main". A page with no
		// case, such as None, builds nothing, so later refreshes or record reads for it would find
		// a null field.
		switch(ape)
		{
			case Bienvenido:
				aBIE = new aBienvenida(mainLayout, this, this);
				aBIE.layoutActionsPDA = layoutActionsPDA;
				aBIE.CreateLayout("main");
				break;
			case TipoInstalacion:
				aINS = new aInstalacion(mainLayout, this, this);
				aINS.layoutActionsPDA = layoutActionsPDA;
				aINS.CreateLayout("main");
				break;
			case Parametros:
				aPAR = new aParametros(mainLayout, this, this);
				aPAR.layoutActionsPDA = layoutActionsPDA;
				aPAR.CreateLayout("main");
				// The parameters page can end the activity itself; its close callback returns
				// RESULT_CANCELED with the launching intent.
				aPAR.setOnCloseActions(new OnCloseActions(){
                    @Override
                    public void onClose(){
						setResult(Activity.RESULT_CANCELED, getIntent());
 		            	finish();
                    }
                });
				break;
			case Region:
				aREG = new aRegiones(mainLayout, this, this);
				aREG.layoutActionsPDA = layoutActionsPDA;
				aREG.CreateLayout("main");
				break;
			case Modelo:
				aMOD = new aModelos(mainLayout, this, this);
				aMOD.layoutActionsPDA = layoutActionsPDA;
				aMOD.CreateLayout("main");
				break;
			case Divisas:
				aDIV = new aDivisas(mainLayout, this, this);
				aDIV.layoutActionsPDA = layoutActionsPDA;
				aDIV.CreateLayout("main");
				break;
			case MediosPago:
				aMED = new aMediosPago(mainLayout, this, this);
				aMED.layoutActionsPDA = layoutActionsPDA;
				aMED.CreateLayout("main");
				break;
			case Impuestos:
				aIMP = new aImpuestos(mainLayout, this, this);
				aIMP.layoutActionsPDA = layoutActionsPDA;
				aIMP.CreateLayout("main");
				break;
			case Devices:
				aDEV = new aDevices(mainLayout, this, this);
				aDEV.layoutActionsPDA = layoutActionsPDA;
				aDEV.CreateLayout("main");
				break;
			case InfoEmpresa:
				aIEM = new aDataInfoEmpresa(mainLayout, this, this);
				aIEM.layoutActionsPDA = layoutActionsPDA;
				aIEM.CreateLayout("main");
				break;
			case Usuarios:
				aUSR = new aUsuarios(mainLayout, this, this);
				aUSR.layoutActionsPDA = layoutActionsPDA;
				aUSR.CreateLayout("main");
				break;
			case DiferenciacionesSINO:
				aDSN = new aDiferenciacionesSINO(mainLayout, this, this);
				aDSN.layoutActionsPDA = layoutActionsPDA;
				aDSN.CreateLayout("main");
				break;
			case Diferenciaciones:
				aDIF = new aDiferenciaciones(mainLayout, this, this);
				aDIF.layoutActionsPDA = layoutActionsPDA;
				aDIF.CreateLayout("main");
				break;
			case ClasificacionesSINO:
				aCSN = new aClasificacionesSINO(mainLayout, this, this);
				aCSN.layoutActionsPDA = layoutActionsPDA;
				aCSN.CreateLayout("main");
				break;
			case Clasificaciones:
				aCLA = new aClasificaciones(mainLayout, this, this);
				aCLA.layoutActionsPDA = layoutActionsPDA;
				aCLA.CreateLayout("main");
				break;
			case ModificadoresSINO:
				aMSN = new aModificadoresSINO(mainLayout, this, this);
				aMSN.layoutActionsPDA = layoutActionsPDA;
				aMSN.CreateLayout("main");
				break;
			case Modificadores:
				aMDF = new aModificadores(mainLayout, this, this);
				aMDF.layoutActionsPDA = layoutActionsPDA;
				aMDF.CreateLayout("main");
				break;
			case PacksSINO:
				aPSN = new aPacksSINO(mainLayout, this, this);
				aPSN.layoutActionsPDA = layoutActionsPDA;
				aPSN.CreateLayout("main");
				break;
			case Packs:
				aPAC = new aPacks(mainLayout, this, this);
				aPAC.layoutActionsPDA = layoutActionsPDA;
				aPAC.CreateLayout("main");
				break;
			case ProduccionSINO:
				aASN = new aImpresorasProduccionSINO(mainLayout, this, this);
				aASN.layoutActionsPDA = layoutActionsPDA;
				aASN.CreateLayout("main");
				break;
			case Produccion:
				aIPP = new aImpresorasProduccion(mainLayout, this, this);
				aIPP.layoutActionsPDA = layoutActionsPDA;
				aIPP.CreateLayout("main");
				break;
			case Tarifas:
				aTAR = new aTarifas(mainLayout, this, this);
				aTAR.layoutActionsPDA = layoutActionsPDA;
				aTAR.CreateLayout("main");
				break;
			case Articulos:
				aART = new aArticulos(mainLayout, this, this);
				// The auto flags, DATAEXTRA and the completion listener are all assigned before
				// CreateLayout is called.
				aART.AUTOCREATEARTICULO=AUTOCREATE;
				aART.AUTOMODIFYARTICULO=AUTOMODIFY;
				aART.AUTOCREATECODFAMILIA=DATAEXTRA;
				aART.layoutActionsPDA = layoutActionsPDA;
				// When the article flow completes, the assistant is closed whatever CanClose
				// returns, and the activity ends with result 1 if an article was added or
				// RESULT_CANCELED otherwise; the aART field is not cleared here.
				aART.ArticuloCreatedListener = new IArticuloCreated(){
					@Override
					public void Completed(boolean added) {
						
						aART.CanClose();
						aART.Close();

						if(added){
							setResult(1, getIntent());
						}
						else{
							setResult(Activity.RESULT_CANCELED, getIntent());
						}

						finish();
					
					}
				};
				
				aART.CreateLayout("main");
				break;
			case ZonasSINO:
				aZSN = new aZonasPuestosSINO(mainLayout, this, this);
				aZSN.layoutActionsPDA = layoutActionsPDA;
				aZSN.CreateLayout("main");
				break;
			case Puestos:
				aPUE = new aPuestos(mainLayout, this, this);
				aPUE.layoutActionsPDA = layoutActionsPDA;
				aPUE.CreateLayout("main");
				break;
			case Descuentos:
				aDES = new aDescuentos(mainLayout, this, this);
				aDES.layoutActionsPDA = layoutActionsPDA;
				aDES.CreateLayout("main");
				break;
			case Clientes:
				aCLI = new aClientes(mainLayout, this, this);
				// OnlyActive is set only for the Clientes page.
				aCLI.OnlyActive = true;
				aCLI.layoutActionsPDA = layoutActionsPDA;
				aCLI.CreateLayout("main");
				break;
			case Proveedores:
				aPRO = new aProveedores(mainLayout, this, this);
				aPRO.layoutActionsPDA = layoutActionsPDA;
				aPRO.CreateLayout("main");
				break;
			case End:
				aFIN = new aFin(mainLayout, this, this);
				aFIN.layoutActionsPDA = layoutActionsPDA;
				aFIN.CreateLayout("main");
				break;
			case TarifasAvanzadas:
				aTWI = new aTarifasWide(mainLayout, this, this);
				aTWI.layoutActionsPDA = layoutActionsPDA;
				aTWI.CreateLayout("main");
				break;
			case SiodroidServer:
				aSDR = new aSiodroidServer(mainLayout, this, this);
				aSDR.layoutActionsPDA = layoutActionsPDA;
				aSDR.CreateLayout("main");
				break;
			case SiogesServer:
				aSIO = new aSiogesServer(mainLayout, this, this);
				aSIO.layoutActionsPDA = layoutActionsPDA;
				aSIO.CreateLayout("main");
				break;
			case Devoluiva:
				aDEIVA = new aDevoluiva(mainLayout, this, this);
				aDEIVA.layoutActionsPDA = layoutActionsPDA;
				aDEIVA.CreateLayout("main");
				break;
			case Propinas:
				aTIP = new aTips(mainLayout, this, this);
				aTIP.layoutActionsPDA = layoutActionsPDA;
				aTIP.CreateLayout("main");
				break;
		}
	}
	
	/**
	 * Closes the assistant for the given page only if it exists and its CanClose returns true,
	 * then clears its field; a refusal leaves both as they are, and nothing tells the caller which
	 * happened. A page with no case does nothing.
	 */
	public void DestroyOption(cCommon.AssistPagesEnum ape)
	{
		switch(ape)
		{
			case Bienvenido:
				if(aBIE!=null)if(aBIE.CanClose()){
					aBIE.Close();
					aBIE = null;
				}
				break;
			case TipoInstalacion:
				if(aINS!=null)if(aINS.CanClose()){
					aINS.Close();
					aINS = null;
				}
				break;
			case Parametros:
				if(aPAR!=null)if(aPAR.CanClose()){
					aPAR.Close();
					aPAR = null;
				}
				break;
			case Region:
				if(aREG!=null)if(aREG.CanClose()){
					aREG.Close();
					aREG = null;
				}
				break;
			case Modelo:
				if(aMOD!=null)if(aMOD.CanClose()){
					aMOD.Close();
					aMOD = null;
				}
				break;
			case Divisas:
				if(aDIV!=null)if(aDIV.CanClose()){
					aDIV.Close();
					aDIV = null;
				}
				break;
			case MediosPago:
				if(aMED!=null)if(aMED.CanClose()){
					aMED.Close();
					aMED = null;
				}
				break;
			case Impuestos:
				if(aIMP!=null)if(aIMP.CanClose()){
					aIMP.Close();
					aIMP = null;
				}
				break;
			case Devices:
				if(aDEV!=null)if(aDEV.CanClose()){
					aDEV.Close();
					aDEV = null;
				}
				break;
			case InfoEmpresa:
				if(aIEM!=null)if(aIEM.CanClose()){
					aIEM.Close();
					aIEM = null;
				}
				break;
			case Usuarios:
				if(aUSR!=null)if(aUSR.CanClose()){
					aUSR.Close();
					aUSR = null;
				}
				break;
			case DiferenciacionesSINO:
				if(aDSN!=null)if(aDSN.CanClose()){
					aDSN.Close();
					aDSN = null;
				}
				break;
			case Diferenciaciones:
				if(aDIF!=null)if(aDIF.CanClose()){
					aDIF.Close();
					aDIF = null;
				}
				break;
			case ClasificacionesSINO:
				if(aCSN!=null)if(aCSN.CanClose()){
					aCSN.Close();
					aCSN = null;
				}
				break;
			case Clasificaciones:
				if(aCLA!=null)if(aCLA.CanClose()){
					aCLA.Close();
					aCLA = null;
				}
				break;
			case ModificadoresSINO:
				if(aMSN!=null)if(aMSN.CanClose()){
					aMSN.Close();
					aMSN = null;
				}
				break;
			case Modificadores:
				if(aMDF!=null)if(aMDF.CanClose()){
					aMDF.Close();
					aMDF = null;
				}
				break;
			case PacksSINO:
				if(aPSN!=null)if(aPSN.CanClose()){
					aPSN.Close();
					aPSN = null;
				}
				break;
			case Packs:
				if(aPAC!=null)if(aPAC.CanClose()){
					aPAC.Close();
					aPAC = null;
				}
				break;
			case ProduccionSINO:
				if(aASN!=null)if(aASN.CanClose()){
					aASN.Close();
					aASN = null;
				}
				break;
			case Produccion:
				if(aIPP!=null)if(aIPP.CanClose()){
					aIPP.Close();
					aIPP = null;
				}
				break;
			case Tarifas:
				if(aTAR!=null)if(aTAR.CanClose()){
					aTAR.Close();
					aTAR = null;
				}
				break;
			case Articulos:
				if(aART!=null)if(aART.CanClose()){
					aART.Close();
					aART = null;
				}
				break;
			case ZonasSINO:
				if(aZSN!=null)if(aZSN.CanClose()){
					aZSN.Close();
					aZSN = null;
				}
				break;
			case Puestos:
				if(aPUE!=null)if(aPUE.CanClose()){
					aPUE.Close();
					aPUE = null;
				}
				break;
			case Descuentos:
				if(aDES!=null)if(aDES.CanClose()){
					aDES.Close();
					aDES = null;
				}
				break;
			case Clientes:
				if(aCLI!=null)if(aCLI.CanClose()){
					aCLI.Close();
					aCLI = null;
				}
				break;
			case Proveedores:
				// Unlike most cases, a refusal here returns at once, so End is never checked; on
				// success control continues into End. When only this page's assistant was created,
				// aFIN is null and that step does nothing.
				if(aPRO!=null){
					if(!aPRO.CanClose())
						return;
					aPRO.Close();
					aPRO = null;
				}
				// falls through to End
			case End:
				if(aFIN!=null)if(aFIN.CanClose()){
					aFIN.Close();
					aFIN = null;
				}
				break;
			case TarifasAvanzadas:
				// TarifasAvanzadas continues into SiodroidServer and then SiogesServer, and a
				// refusal at any step returns before the later ones are checked. Example: launched
				// as TarifasAvanzadas with aSDR and aSIO null, a successful close of aTWI makes
				// both later checks no-ops.
				if(aTWI!=null){
					if(!aTWI.CanClose())
						return;
					aTWI.Close();
					aTWI = null;
				}
				// falls through to SiodroidServer
			case SiodroidServer:
				if(aSDR!=null){
					if(!aSDR.CanClose())
						return;
					aSDR.Close();
					aSDR = null;
				}
				// falls through to SiogesServer
			case SiogesServer:
				if(aSIO!=null)if(aSIO.CanClose()){
					aSIO.Close();
					aSIO = null;
				}
				break;
			case Devoluiva:
				if(aDEIVA!=null)if(aDEIVA.CanClose()){
					aDEIVA.Close();
					aDEIVA = null;
				}
				break;
			case Propinas:
				if(aTIP!=null)if(aTIP.CanClose()){
					aTIP.Close();
					aTIP = null;
				}
				break;
		}
	}
	
	/**
	 * Calls RefreshView on the page's assistant without a null check, so that assistant must have
	 * been built by CreateOption and not yet cleared by DestroyOption. ZonasSINO, Articulos and
	 * End have no case and are never refreshed.
	 */
	public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum ape)
	{
		switch(ape)
		{
			case Bienvenido:
				aBIE.RefreshView();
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
			case Devices:
				aDEV.RefreshView();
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
			case Devoluiva:
				aDEIVA.RefreshView();
				break;
			case Propinas:
				aTIP.RefreshView();
				break;
		}
	}
	
	/**
	 * Reads the current record of the "main" view for the three pages that support selection;
	 * every other page goes to default and yields null, which ClickAplicar treats as nothing
	 * selected.
	 */
	public ContentValues GetContentvalues(cCommon.AssistPagesEnum ape){
		
		switch(ape)
		{
			case Descuentos:
				return aDES.GetCurrentRecordContentValues("main");
			case Clientes:
				return aCLI.GetCurrentRecordContentValues("main");
			case Proveedores:
				return aPRO.GetCurrentRecordContentValues("main");
			default:
				break;
		}
	
		return null;
	
	}
	
}
