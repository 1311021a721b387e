/*
 * Loads a cash-box record (sdParte) by the CAJA and CODIGO intent extras, lets the user type
 * amounts on a keypad and assign them to payment methods, and compares the accumulated ticket
 * total with the entered total before the record is closed. onCreate reads the extras and the
 * current user from cMain, then SetScreenView builds one of two layouts: a wide one with every
 * panel on screen, or, when isPlus8Inch is false, a three-page ViewPager holding keypad, payment
 * lines and preview. AddLineaPago, ShowInfoParte and the payment-deleted callback keep the totals
 * panel in step with PARTE. Continuar finishes with result code 2 and CERRADO false. Finalizar
 * asks for confirmation, then FinalizarInterno saves and closes the record, creates two tickets
 * and finishes with result 1 and CERRADO true.
 */
package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;
import com.zenvatix.siodroid.components.cBotoneraCaja;
import com.zenvatix.siodroid.components.cMediosPago;
import com.zenvatix.siodroid.components.cMenuCobro;
import com.zenvatix.siodroid.components.cParteLineasCobro;
import com.zenvatix.siodroid.components.cPartePreview;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

public class cCajaCierre extends cSiodroidActivity {
	public static final String TAG = "Cierre";
	/**
	 * Record being closed, loaded in SetScreenView from CAJA and CODIGO and read by ShowInfoParte,
	 * Continuar and Finalizar; ShowInfoParte has a separate branch for null.
	 */
	public sdParte PARTE;
	public sdParte PARTEREF;
	/**
	 * Result intent handed to setResult on each exit path; it always carries the boolean CERRADO
	 * extra.
	 */
	protected Intent callingIntent;
	static Integer ACTIVITY_CREATE = 0;
	/**
	 * CAJA and CODIGO identify the record to close. They are read from the launching intent in
	 * onCreate, with CODIGO defaulting to 0 when the extra is absent, and are echoed back in the
	 * result intent after a successful close.
	 */
	private String CAJA;
	private Integer CODIGO;
	private Context context;
	private String FAMILIA = "";
	private cParteLineasCobro CLINEASCOBRO;
	private cMenuCobro CMENUCOBRO;
	private cPartePreview CPARTEPREVIEW;
	private cMediosPago CMEDIOSPAGO;
	/**
	 * Keypad panel whose entered value becomes the amount of each new payment line; its Finalizar
	 * key also starts the close.
	 */
	private cBotoneraCaja CBOTONERACAJA;
	// GENERALES
	private TextView val_importeTicket;
	/**
	 * Label of the difference row; ShowInfoParte switches its text between deficit, balanced,
	 * surplus and pending messages.
	 */
	private TextView lit_importePendiente;
	private TextView val_importePendiente;
	private TextView val_importeCobrado;
	/**
	 * Snapshot of the signed-in user, taken from cMain in onCreate; FinalizarInterno reads the
	 * code back as the closing user.
	 */
	private String codigo_Usuario;
	private String nombre_Usuario;
	private byte[] foto_Usuario;
	private boolean training_Usuario;

	
	public String getCodigo_Usuario() {
		return codigo_Usuario;
	}

	public void setCodigo_Usuario(String codigo_Usuario) {
		this.codigo_Usuario = codigo_Usuario;
	}

	public byte[] getFoto_Usuario() {
		return foto_Usuario;
	}

	public void setFoto_Usuario(byte[] foto_Usuario) {
		this.foto_Usuario = foto_Usuario;
	}

	
	
	
	public String getNombre_Usuario() {
		return nombre_Usuario;
	}

	public void setNombre_Usuario(String nombre_Usuario) {
		this.nombre_Usuario = nombre_Usuario;
	}


	public boolean getTraining_Usuario() {
		return training_Usuario;
	}

	public void setTraining_Usuario(boolean training_Usuario) {
		this.training_Usuario = training_Usuario;
	}
	/**
	 * Attached to the keypad panel in both layouts. A key whose code equals Finalizar, compared
	 * ignoring case, starts the close confirmation; every other key is ignored here.
	 */
	gsKeyboardPanel.OnKeyboardPanelListener OKPL = new gsKeyboardPanel.OnKeyboardPanelListener() {

		@Override
		public void onPageSelected(String arg0, String arg1) {
		}

		@Override
		public void onKeyPress(String arg0, gsKeyboardPanelKey key) {
			if (pBasics.isEqualsIgnoreCase("Finalizar", key.getCode())) {
				Finalizar();
			}
		}

	};
	/**
	 * Built in SetCobroActions; its actions are dispatched through DoAction.
	 */
	gsActionBar ABAR = null;

	/**
	 * Editor-button handler: BTOK runs Finalizar, BTCANCEL runs Continuar, and it returns true in
	 * every case.
	 */
	protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {

		@Override
		public Boolean Listener(gsEditor editor) {
			if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
				Finalizar();
			}
			if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
				Continuar();
			}
			return true;
		}
	};

    @Override
	public void onCreate(Bundle icicle) {
		// CAJA and CODIGO must be set before SetScreenView runs, because that method loads PARTE
		// from them.
		CAJA = this.getIntent().getStringExtra("CAJA");
		CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(icicle);
		this.context = this;
		this.SetTitle(R.string.Arqueo_de_Caja);
		this.setCodigo_Usuario(cMain.USUARIO);
		this.setNombre_Usuario(cMain.USUARIO_NOMBRE);
		this.setFoto_Usuario(cMain.USUARIO_FOTO);
		this.setTraining_Usuario(cMain.TRAINING);

		SetScreenView();
		SetActionBar();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is consumed and routed to Continuar, so leaving the screen goes through the same
		// confirmation and result as the Continuar action.
		case KeyEvent.KEYCODE_BACK:
			Continuar();
			return true;
		}
		// Other keys go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole screen, which also reloads PARTE by CAJA and CODIGO and recreates
		// every component and the action bar.
		SetScreenView();
	}

	public void SetScreenView(){
			// Screens that are not full size get the cierresimple layout; full-size screens get
			// the cierre layout.
			if (!pBasics.IsFullSize())
				setContentView(R.layout.cierresimple);
			else setContentView(R.layout.cierre);
		RelativeLayout rl = null;
		// Both branches look up the same id. If the lookup or cast throws, the user sees a
		// resolution notice and the activity ends with result 2 and CERRADO false before any
		// component is built.
		try {
			if (!pBasics.IsFullSize()) {
				rl = (RelativeLayout) this.findViewById(R.layout.cobro);
			} else {
				rl = (RelativeLayout) this.findViewById(R.layout.cobro);
			}
		} catch (Exception ex) {
			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
			this.callingIntent = new Intent();
			callingIntent.putExtra("CERRADO", false);
			this.setResult(2, callingIntent);
			finish();
			return;
		}
		
		// Each region is themed only if the chosen layout contains it. API 16 and later use
		// setBackground; older versions use setBackgroundDrawable with the same drawable.
		final View vtotalticket = this.findViewById(R.id.ll_totalticket);
		if (vtotalticket != null){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				vtotalticket.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			else vtotalticket.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawablepaymentregion1", "")));
		}
		
		final View vtotalentregado = this.findViewById(R.id.ll_totalentregado);
		if (vtotalentregado != null){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				vtotalentregado.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
			else vtotalentregado.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
		}
		
		// The payment-method area uses the second region drawable, unlike the two totals regions
		// above.
		final View vmedios = this.findViewById(R.id.cobro_lymedios);
		if (vmedios != null){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				vmedios.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
			else vmedios.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
		}
		
		int orientacion = cMain.context.getResources().getConfiguration().orientation;
		
		// CABECERA
		LinearLayout lycabecera = (LinearLayout) this
				.findViewById(R.id.cobro_cabecera);
		MountCabecera(context, lycabecera);

		// PARTE must be loaded here, before the components below, because FillParteParaCerrar, the
		// preview and the lines panel all receive it.
		PARTE = cParte.GetParteByCodigo(CAJA, CODIGO);
		
		// MEDIOS DE PAGO
		CMEDIOSPAGO = new cMediosPago(context);
		// Configured as simple and without tips. Choosing a method adds a payment line through
		// AddLineaPago.
		CMEDIOSPAGO.setSimple(true);
		CMEDIOSPAGO.setPropinas(false);
		CMEDIOSPAGO.CreateVisualComponent(
				(LinearLayout) findViewById(R.id.cobro_lymedios),
				(Activity) context);
		CMEDIOSPAGO
				.setOnMediosPagoListener(new cMediosPago.OnMediosPagoListener() {

					@Override
					public void onDivisaSelect() {

					}

					@Override
					public void onMedioPagoSelect(String code) {
						AddLineaPago(code);
					}

					@Override
					public void onOtherActionSelect(String action_code) {

					}
				});
		

		//Si estamos en una tableta pequeña, el funcionamiento de la actividad es distinto
		boolean IsFullSize7 = pBasics.IsFullSize();
		// Large screens place every panel side by side in the inflated layout. Other screens move
		// keypad, lines and preview into the three pages of LL inside a ViewPager.
		if (pBasics.isPlus8Inch()){
			// LINEAS DE PARTE
			CLINEASCOBRO = new cParteLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
			CLINEASCOBRO.setOnLineasCobroListener(new cParteLineasCobro.OnLineasCobroListener() {
				@Override
				public void onParteSaved() {
				}
	
				@Override
				public void onParteChanged(sdParte parte) {

				}
	
				@Override
				public void onPagoDeleted(sdPartePago pago) {
					// Deleting a payment changes the entered total, so the totals panel is
					// refreshed.
					ShowInfoParte();

				}

				@Override
				public void onParteReaded(sdParte parte) {

				}
	
			});
			
			CBOTONERACAJA = new cBotoneraCaja(context, "CAJA");
			CBOTONERACAJA.setOnKeyboardPanelListener(OKPL);
			CBOTONERACAJA.CreateVisualComponent(
					(LinearLayout) findViewById(R.id.cobro_botonera),
					(AppCompatActivity) context, "default", null);


			// get the height from a viewtree observer
			final ViewTreeObserver vto = ((RelativeLayout)findViewById(R.id.cobro_panels)).getViewTreeObserver();
					// The height of cobro_panels is only known after layout, so the resize waits
					// for a pre-draw pass. While the height is still 0, the listener stays
					// registered and the draw proceeds. Once the height is non-zero, the listener
					// unregisters itself (through a fresh observer if the captured one is no
					// longer alive) and sets the lines area to height / 2.2; for example, 660 px
					// gives 300 px.
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						// force the load after the layout is done
						@Override
						public boolean onPreDraw() {
						// now we can retrieve the width and height
							int height = ((RelativeLayout) findViewById(R.id.cobro_panels)).getHeight();
							if (height == 0) return true;
							if (vto.isAlive())
								vto.removeOnPreDrawListener(this);
							else if (((RelativeLayout)findViewById(R.id.cobro_panels))!=null)
								((RelativeLayout)findViewById(R.id.cobro_panels)).getViewTreeObserver().removeOnPreDrawListener(this);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout)findViewById(R.id.cobro_lylineas)).getLayoutParams();
							params.height = (int) (height / 2.2f);
							((LinearLayout)findViewById(R.id.cobro_lylineas)).setLayoutParams(params);
							return true;
						}
					});				


			//Partepreview
			CPARTEPREVIEW = new cPartePreview(context);
			CPARTEPREVIEW.CreateVisualComponent((LinearLayout) this.findViewById(R.id.cobro_preview));

			try {
				// Users without UP_VERARQUEO get an empty preview, so the expected totals stay
				// hidden. An exception from the permission check or the preview is only logged.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)) CPARTEPREVIEW.ShowParte(PARTE, null);
				else CPARTEPREVIEW.ShowParte(null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Prepares PARTE for closing before the lines panel displays it.
			cParte.FillParteParaCerrar(PARTE);
			CLINEASCOBRO.ShowParte(PARTE);

		} else {
			// Small-screen path: three pages are built by hand into LL in the order keypad,
			// payment lines, preview, and are served by sliderPagerAdapter.
			rootView = (LinearLayout) findViewById(R.id.cobro_slider);

			LL[0] = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams p0 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			LL[0].setLayoutParams(p0);
			LL[0].setOrientation(android.widget.LinearLayout.VERTICAL);
			int padd = 10;
			LL[0].setPadding(padd, 0, padd, 0);

			CBOTONERACAJA = new cBotoneraCaja(context, "CAJA");
			CBOTONERACAJA.setOnKeyboardPanelListener(OKPL);
			CBOTONERACAJA.CreateVisualComponent(LL[0],(AppCompatActivity) context, "default", null);

			LL[1] = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams p1 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			LL[1].setLayoutParams(p1);
			int padd2 = 5;
			LL[1].setPadding(padd2, 0, padd2, 0);

			CLINEASCOBRO = new cParteLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent(LL[1]);
			CLINEASCOBRO
					.setOnLineasCobroListener(new cParteLineasCobro.OnLineasCobroListener() {
						@Override
						public void onParteSaved() {
						}

						@Override
						public void onParteChanged(sdParte parte) {

						}

						@Override
						public void onPagoDeleted(sdPartePago pago) {
							ShowInfoParte();

						}

						@Override
						public void onParteReaded(sdParte parte) {

						}

					});

			LL[2] = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams p2 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			LL[2].setLayoutParams(p2);
			int padd3 = 10;
			LL[2].setPadding(padd3, 0, padd3, 0);

			// As on large screens, the record is prepared before the lines panel shows it; here
			// the preview is created afterwards.
			cParte.FillParteParaCerrar(PARTE);
			CLINEASCOBRO.ShowParte(this.PARTE);
			CPARTEPREVIEW = new cPartePreview(context);
			CPARTEPREVIEW.CreateVisualComponent(LL[2]);

			try {
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)) CPARTEPREVIEW.ShowParte(PARTE, null);
				else CPARTEPREVIEW.ShowParte(null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The indicator is added above the pager in rootView and is bound only after the
			// adapter is set, because CirclePageIndicator.setViewPager requires a pager that
			// already has an adapter.
			indicator = new CirclePageIndicator(context);

			android.widget.LinearLayout.LayoutParams p3 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			indicator.setLayoutParams(p3);

			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(0);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));

			vPageAdapter = new sliderPagerAdapter();
			vPager = new ViewPager(context);
			// Records the visible page in focusedPage.
			vPager.setOnPageChangeListener(new MyPageChangeListener());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vPager.setLayoutParams(params);
			
			rootView.addView(indicator);
			rootView.addView(vPager);

			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);
		}

		// GENERALES
		val_importeTicket = (TextView) findViewById(R.id.cobro_ed_totalticket);
		val_importeCobrado = (TextView) findViewById(R.id.cobro_ed_totalentregado);
		val_importePendiente = (TextView) findViewById(R.id.cobro_ed_totalpendiente);

		lit_importePendiente = (TextView) findViewById(R.id.cobro_lb_totalpendiente);

		// DETALLES DE LO PAGADO
		ShowInfoParte();
		
		SetCobroActions();

	}

	/**
	 * Index of the page shown on small screens, from 0 to 2, set by MyPageChangeListener.
	 */
	private int focusedPage = 0;
	CirclePageIndicator indicator;
	/**
	 * Pages of the small-screen pager. There are always three entries, which is also the count the
	 * adapter reports.
	 */
	LinearLayout[] LL = new LinearLayout[3];
	ViewPager vPager;
	LinearLayout rootView;
	sliderPagerAdapter vPageAdapter;

	/**
	 * Serves the prebuilt LL pages instead of creating views. instantiateItem adds the stored page
	 * at index 0 of the pager and returns that page as its key, destroyItem removes it again, and
	 * isViewFromObject matches by identity. saveState returns null, so no pager state survives
	 * recreation.
	 */
	private class sliderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout wiv = LL[position];
			((ViewPager) container).addView(wiv, 0);
			return wiv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}
	}

	/**
	 * Builds the anchored action bar with codes that DoAction matches ignoring case. On large
	 * screens it also wires the layout's own Salir and Finalizar buttons, when present, to
	 * Continuar and Finalizar.
	 */
	public void SetCobroActions(){
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = this.ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		ABAR.AddAction(this.CreateAction("Finalizar", cCommon.getLanguageString(R.string.Finalizar), "aa_finalizar"));
		if (pBasics.isPlus8Inch()){
			final Button buttonsalir =(Button)this.findViewById(R.id.buttonSalir);
			final Button buttonfinalizar =(Button)this.findViewById(R.id.buttonFinalizar);
			
			if (buttonsalir != null){
				buttonsalir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Continuar();
					}
				});
			}
			
			if (buttonfinalizar != null){
				buttonfinalizar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Finalizar();
					}
				});
			}
		}

		// The drawer action is added after the button wiring, so it comes third in the bar.
		ABAR.AddAction(this.CreateAction("AbrirCajon", cCommon.getLanguageString(R.string.Cajon), "aa_cajon"));
		ABAR.CreateVisualComponent();
		ABAR.Show();

	}

	@Override
	protected void MenuCreated() {
	}

	@Override
	protected void DoAction(gsAction action) {
		// Codes other than these three are ignored.
		if (action.getCodigo().equalsIgnoreCase("continuar"))
			Continuar();
		else if (action.getCodigo().equalsIgnoreCase("finalizar"))
			Finalizar();
		else if (action.getCodigo().equalsIgnoreCase("abrircajon"))
			AbrirCajon();
	}

	// LAS ACCIONES
	private void AddLineaPago(String medio) {
		// Without a keypad, a fixed 12.0 line is added and the method returns before
		// ShowInfoParte. With a keypad, a zero value adds nothing. Otherwise the value becomes the
		// line amount and the keypad is cleared, so the next method starts from empty; for
		// example, entering 50 and tapping a method adds a 50.0 line and refreshes the totals.
		if (CBOTONERACAJA == null) {
			CLINEASCOBRO.AddProducto(medio, 12.0f);
			return;
		} else {
			if (CBOTONERACAJA.getValueAsFloat() == 0)
				return;
			CLINEASCOBRO.AddProducto(medio, CBOTONERACAJA.getValueAsFloat());
			CBOTONERACAJA.clearValue();
		}
		
		ShowInfoParte();
	}

	/**
	 * Fills the totals panel from PARTE's header. The entered total (getImporteParte) is always
	 * shown; the ticket total and the difference need UP_VERARQUEO. The sign of tickets minus
	 * entered picks the state: positive is a deficit, zero is balanced, negative is a surplus. The
	 * shown amount is the absolute value, so tickets 100 with entered 80 shows a deficit of 20,
	 * and entered 120 shows a surplus of 20.
	 */
	private void ShowInfoParte() {
		if (PARTE != null) {
			val_importeCobrado.setText(cMain.nFormat.format(PARTE
					.GetCabecera().getImporteParte()));
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))
			{
				float acumuladoArqueo = PARTE.GetCabecera().getImporteTickets();
				val_importeTicket.setText(cMain.nFormat.format(acumuladoArqueo));
				if (PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte() > 0) {
					final View v = this.findViewById(R.id.ll_totalpendiente);
					if (v != null) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
							v.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
							"drawablepaymentregionpending", "")));
						else v.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
							"drawablepaymentregionpending", "")));
					}
					lit_importePendiente.setText(R.string.Deficit_de_caja_);
					// Label and value always receive the same colour int; the deficit state uses
					// one value, the balanced and surplus states another.
					lit_importePendiente.setTextColor(-4246004);
					val_importePendiente.setTextColor(-4246004);

				} else {
					final View v = this.findViewById(R.id.ll_totalpendiente);
					if (v!= null) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
							v.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
							"drawablepaymentregioncovered", "")));
						else v.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
							"drawablepaymentregioncovered", "")));
					}
					// Balanced requires exact float equality; any nonzero negative difference
					// shows the surplus message.
					if (PARTE.GetCabecera().getImporteTickets() - PARTE.GetCabecera().getImporteParte() == 0){
						lit_importePendiente
						.setText(R.string.Caja_Cuadrada_);
					} else {
						lit_importePendiente
						.setText(R.string.Sobrante_de_Caja_);
					}
					lit_importePendiente.setTextColor(-14983648);
					val_importePendiente.setTextColor(-14983648);
				}
				val_importePendiente.setText(cMain.nFormat.format(Math
					.abs((float) PARTE.GetCabecera().getImporteTickets()
							- (float) PARTE.GetCabecera().getImporteParte())));
			} else {
				// Without permission, the ticket total, difference and label stay blank, so the
				// expected amount is not revealed.
				val_importeTicket.setText("");
				val_importePendiente.setText("");
				lit_importePendiente.setText("");
			}
		} else {
			// With no record, every amount is blank; only users with UP_VERARQUEO see the pending
			// label.
			val_importeTicket.setText("");
			val_importeCobrado.setText("");
			val_importePendiente.setText("");
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO)) lit_importePendiente.setText(R.string.Falta_por_Pagar_);
			else lit_importePendiente.setText("");
			lit_importePendiente.setTextColor(-4780273);
			val_importePendiente.setTextColor(-4780273);
		}

	}

	/**
	 * Requires UP_ABRIRCAJON. With it, the drawer opens through a short-lived device connection
	 * and cTicket records the opening; without it, a non-modal notice is shown.
	 */
	public void AbrirCajon() {

		if (cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
			this.DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else {
			pMessage.ShowMessage(
					context,
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.No_tiene_permiso_para_abrir_el_cajon_));
		}
	}

	public void Continuar() {
		// With at least one payment line, the user must confirm, since cancelling discards the
		// entered lines. The listener is empty, so the decision comes from SC.Run's return value.
		// A confirmed cancel and the no-lines case both finish with result 2 and CERRADO false.
		if (PARTE.GetPagosParte().size() > 0) {
			pQuestion SC = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.Si_cancela_el_cierre__se_eliminaran_todas_las_lineas_de_parte_introducidas_),
					context);
			SC.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult result) {
				}
			});
			if (SC.Run()) {
				this.callingIntent = new Intent();
				callingIntent.putExtra("CERRADO", false);
				this.setResult(2, callingIntent);
				finish();
			} else return;
		} else {
			this.callingIntent = new Intent();
			callingIntent.putExtra("CERRADO", false);
			this.setResult(2, callingIntent);
			finish();
		}

	}
	
	/**
	 * Users with UP_VERARQUEO whose ticket total exceeds the entered total are warned of a
	 * deficit; everyone else gets the general irreversible-close question. Only an OK result
	 * proceeds, and FinalizarInterno is run through runOnUiThread, so it always touches the
	 * activity on the UI thread.
	 */
	public void Finalizar() {

		Float pendiente = (float) 0;
		if ((cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_VERARQUEO))&&(PARTE
				.GetCabecera().getImporteTickets() > PARTE.GetCabecera()
				.getImporteParte())) {
			pQuestion SCPEND = new pQuestion(
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.Va_a_cerrar_el_parte_con_deficit_de_caja__Es_correcto__),
					context);
			SCPEND.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult result) {
					if (result == pQuestion.DialogResult.OK) {
						cCajaCierre.this.runOnUiThread(new Runnable() {
							public void run() {
								FinalizarInterno();
							}
						});
					}
				}
			});
			SCPEND.Run();
		} else {
			pQuestion SC = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string._Desea_cerrar_el_parte_de_caja__Esta_operacion_no_se_puede_deshacer_),
					context);
			SC.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult result) {
					if (result == pQuestion.DialogResult.OK) {
						cCajaCierre.this.runOnUiThread(new Runnable() {
							public void run() {
								FinalizarInterno();
							}
						});
					}
				}
			});
			SC.Run();
		}

	}
	
	/**
	 * Commits the close. An exception from the persistence calls propagates before setResult, so
	 * the activity then stays open.
	 */
	private void FinalizarInterno(){
	
	// CERRAMOS EL PARTE
	PARTE.GetCabecera().setEstado("A");
	PARTE.GetCabecera().setFechaCierre(
			pBasics.getFieldFromDate(new Date()));
	PARTE.GetCabecera().setUsuarioCierre(
			getCodigo_Usuario());

	cParte.AjustaFechaInicioParte(PARTE);
	cParte.SaveParte(PARTE);

	// CERRAMOS EL PARTE
	cParte.CerrarParte(PARTE);
	//CREAMOS EL TIKET
	cTicket.Create_Parte_Caja(
			true);
	//Creamos el ticket de arqueo
	cTicket.Create_Parte_Caja(
			false);

	// Two tickets are created, with true and then false, before the result is built. The
	// successful result uses code 1 and returns CAJA and CODIGO so the caller can identify the
	// closed record.
	this.callingIntent = new Intent();
	this.callingIntent.putExtra("CERRADO", true);
	this.callingIntent.putExtra("CAJA", CAJA);
	this.callingIntent.putExtra("CODIGO", CODIGO);
	this.setResult(1, this.callingIntent);
	finish();
	
	}

	// Device connections

	gsDeviceDRA DeviceDRA;

	// For load the devices

	public void LoadDevices() {
		// Device Initialization
		DeviceDRA = dDevices.LoadDeviceDRA();
	}

	/**
	 * Closes and disposes the port only when a device was loaded.
	 */
	public void CloseDevices() {
		if (DeviceDRA != null) {
			DeviceDRA.ClosePort();
			DeviceDRA.DisposePort();
		}
	}

	/**
	 * Drops the reference, so the next LoadDevices starts from a new device object.
	 */
	public void UnloadDevices() {
		DeviceDRA = null;
	}

	public void InitializeDevices() {
	}

	
	/**
	 * Each drawer opening runs a full load, command, close and unload cycle, so no port stays open
	 * between uses. If LoadDeviceDRA yields null, the command is skipped and the cleanup does
	 * nothing.
	 */
	public void DRA_OpenDrawer() {
		LoadDevices();
		InitializeDevices();
		if (this.DeviceDRA != null) {
			this.DeviceDRA.Command_OpenDrawer();
		}
		CloseDevices();
		UnloadDevices();
	}

}
