/*
 * Runs the sales pad screen, which is a two-page pager: page 0 holds a family carousel, a product
 * grid and a line editor, and page 1 holds the editable ticket view. onCreate reads the cash desk,
 * zone, post and ticket code from the intent and builds the views. It may stop early on a daily
 * opening limit, and otherwise creates or loads the ticket. The ticket view's read callback stores
 * TICKET and only then attaches the family and product adapters, because product refreshes need
 * the ticket's tariff. Picking a family refreshes the grid, and adding a product sends it to the
 * ticket view. Closing stops the database adapters, saves the ticket or releases its lock, and
 * returns CAJA and CODIGO with result code 1.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cAdSales;
import com.zenvatix.siodroid.components.cPadFamiliasAdapterImages;
import com.zenvatix.siodroid.components.cPadFamiliasAdapterImagesDB;
import com.zenvatix.siodroid.components.cPadProductosAdapter;
import com.zenvatix.siodroid.components.cPadProductosAdapterDB;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.dPadLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBFamilias;
import com.zenvatix.siodroid.database.cDBProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pPad extends cSiodroidActivity {
	public static final String TAG = "Pad";

	private Context context;

	/**
	 * Both are replaced each time SetScreenView runs, so code must read them again after a layout
	 * rebuild and not keep older references.
	 */
	cCustomViewPager vPager;
	sliderPagerAdapter vPageAdapter;

	CirclePageIndicator indicator;
	/**
	 * Carrusel familias
	 */
	public String FAMILIA = "";
	/**
	 * Filled by SetNombreFamilia through cDBFamilias and shown as the family line in the product
	 * info popup.
	 */
	public String NOMBREFAMILIA = "";
	/**
	 * Adaptador para el grid de productos
	 */
	private cPadProductosAdapter productosAdapter = null;
	/**
	 * Created in onStart, and StartDB binds each one to its view adapter; onResume,
	 * onConfigurationChanged and both close methods depend on them existing.
	 */
	private cPadProductosAdapterDB productosAdapterDB = null;
	/**
	 * Adaptador para el carrusel de familias
	 */
	private cPadFamiliasAdapterImages familiasAdapter = null;
	private cPadFamiliasAdapterImagesDB familiasAdapterDB = null;
	/**
	 * Visor de Ticket
	 */
	private cTicketVista CTICKET;
	/**
	 * Ticket cargado en el visor
	 */
	private sdTicket TICKET = null;

	/**
	 * CAJA, ZONA, PUESTO and CODIGO come from the calling intent and are returned or used to
	 * unlock the ticket on close.
	 */
	private String CAJA;
	private String ZONA;
	private String PUESTO;
	/**
	 * -1 means a new ticket is created; any other value is loaded by CAJA and CODIGO, and a
	 * missing extra defaults to 0.
	 */
	private Integer CODIGO;

	/**
	 * Set when Back is pressed so SelectListener ignores carousel events while the adapters are
	 * being cleared.
	 */
	boolean SALIENDO = false;

	/**
	 * Ventana de informacion de producto
	 */
	PopupWindow Popup;
	/**
	 * The last product shown in the popup, kept so the popup can be rebuilt with the new screen
	 * size after a rotation.
	 */
	private String _PRODUCTO;
	private String _NOMBREPRODUCTO;

	LinearLayout rootView;
	
	/**
	 * The two pager pages: index 0 holds products, index 1 holds the ticket; sliderPagerAdapter
	 * reports its length as the page count.
	 */
	LinearLayout[] LL = new LinearLayout[2];

    /**
     * ActionBar para pantalla
     */
    gsActionBar ABAR = null;
    private int focusedPage = 0;
    private dPadLinea PLINEA;
	/**
	 * The line last chosen in the line editor, passed back through setLinea each time the layout
	 * is rebuilt so the selection survives a rotation.
	 */
	private sdTicketLinea LINEA = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		// Stored because anonymous listeners and helper components below need a Context after
		// onCreate returns.
		context = this;

		// Screen Title
		SetTitle(R.string.menupad);
		// Assign arguments
		FAMILIA = getIntent().getStringExtra("FAMILIA");

		// Adapters assignment
		familiasAdapter = new cPadFamiliasAdapterImages(this);
		// Both adapters must exist before SetScreenView, whose ticket callback attaches them, and
		// before onStart hands them to their database companions.
		productosAdapter = new cPadProductosAdapter(context, FAMILIA);

		// Initial screen view
		SetScreenView();

		// Assign the objectpass parameter
		CAJA = getIntent().getStringExtra("CAJA");
		ZONA = getIntent().getStringExtra("ZONA");
		PUESTO = getIntent().getStringExtra("PUESTO");
		// SetScreenView has already created CTICKET, which the ticket creation or loading further
		// down relies on.
		CODIGO = getIntent().getIntExtra("CODIGO", 0);

		// CHECK IF DEMO
		if (cMain.isDemo && (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)) {
			//Read the today year/month/day
			SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
			// The yyyyMMdd string is the preferences key, so each calendar day keeps its own
			// counter.
			String hoy = SDF.format(new Date()).toString();
			
			//Daily demo ticket counter
			SharedPreferences pref = cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);

			int imap_c = 1;
			// The first opening of the day stores 1; later openings read the stored value and add
			// 1, so the third opening stores 3; every opening counts, whether or not a ticket is
			// saved.
			if (!pref.contains(hoy)) {
				//Store the counter
				SharedPreferences.Editor editor = pref.edit();
    			editor.putInt(hoy, imap_c);
    			editor.commit();
			} else {
				imap_c = pref.getInt(hoy, 0) + 1;

				//Store the counter
				SharedPreferences.Editor editor = pref.edit();
    			editor.putInt(hoy, imap_c);
    			editor.commit();
			}
			
			// On the 21st opening the message is shown and its callback force-closes the screen;
			// the early return skips ticket creation and the expiry check.
			if (imap_c > 20) {
				pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
					@Override
					public void MessageCallback() {
						ForceCerrarPantalla();
					}
				});
				pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
				SetActionBar();
				return;
			}
		}
		
		// Create or load ticket
		if (CODIGO == -1) {
			// New ticket
			CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
		} else if (TICKET == null) {
			// Ticket from BD
			Log.i(TAG, "Ticket = null");
			// TICKET is still null on a fresh instance, so an existing code is loaded by cash desk
			// and ticket number.
			CTICKET.ShowTicket(CAJA, CODIGO);
		} else {
			Log.i(TAG, "Ticket != null");
			CTICKET.ShowTicket(TICKET);
		}

		// Registered before CheckExpireDemo so the answer is received; it removes itself first so
		// it reacts only once.
		cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
			@Override
			public void ExpiredDemoChecked(boolean Valid) {
				cCommon.removeOnCheckExpiredDemoCallback();
				if (!Valid) {
					if (cMain.currentPragma.ONLYDEMO) {
						// Three choices: OK ends the process, CANCEL opens the sales website and
						// then ends it, and NEUTRAL opens pBackupRestore with request 33333, whose
						// result also ends the process.
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								cCommon.getLanguageString(R.string.BUY_APP_QUESTION), context,
								cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString("Boton_Comprar"), cCommon.getLanguageString("Boton_Copias"),
								new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object Owner, pQuestion.DialogResult result) {
									switch(result){
										case OK:
											//Salir sin mas
											android.os.Process.killProcess(android.os.Process.myPid());
											break;
										case CANCEL:
											cAdSales.GotoWebpage(context, cCommon.GetSalesWebsite());
								             //Salir sin mas
							             	final int PID = android.os.Process.myPid();
							             	android.os.Process.killProcess(PID);

											break;
										case NEUTRAL:
											Intent intent = new Intent(pPad.this, pBackupRestore.class);
	        					            intent.putExtra("PERMISOS", 0);
	        					            startActivityForResult(intent, 33333);
											break;
										default:
											break;
									}
								}
							});
					} else {
						// Two choices: OK opens the licence page of pMantenimientosLauncher with
						// request 32; any other answer ends the process.
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__), context,
								new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object Owner, pQuestion.DialogResult result) {
									if (result == pQuestion.DialogResult.OK) {
										Intent intent = new Intent(context, pMantenimientosLauncher.class);
										Bundle extras = new Bundle();
										intent.putExtra("LAUNCH", cCommon.AssistPagesEnum.Licencia.value());
										startActivityForResult(intent, 32);
									} else {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}
							});
					}
				}
			}
		});
		cCommon.CheckExpireDemo(this, false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
		}

		// Only request 33333 is acted on; returning from the licence page with request 32 leaves
		// the screen running.
		switch (requestCode) {
			case 33333:
				// Salir al volver de la pantalla de copias
				android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}
	
	/**
	 * *************************************************************************
	 * NOTIFICACIONES E INTERCOMUNICACION
	 * *************************************************************************
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		familiasAdapterDB.AssignDB();
		int page = 0;
		// The current page is read before SetScreenView replaces the pager, then restored without
		// animation; a failure is ignored.
		page = vPager.getCurrentItem();

		SetScreenView();

		try {
			vPager.setCurrentItem(page, false);
		} catch (Exception Ex) {
		}

		try {
			// Re-selects the current family in the new carousel; a missing view or code throws,
			// which is swallowed so a rotation never fails here.
			for (int i = 0; i < familiasAdapter.getCount(); i++) {
				if (familiasAdapter.getItemCodigo(i).equals(FAMILIA)) {
					Gallery g = (Gallery) findViewById(R.id.familias_carousel);
					g.setSelection(i);
					break;
				}
			}
		} catch (Exception Ex) {
		}

		// Both orientations do the same thing: an open popup is rebuilt so its size follows the
		// new display dimensions.
		if (IsDisplayPortrait()) {
			// Orientacion portrait
			if (Popup != null) {
				if (Popup.isShowing()) {
					Popup.dismiss();
					ShowPopup(_PRODUCTO, _NOMBREPRODUCTO);
				}
			}
		} else {
			if (Popup != null) {
				if (Popup.isShowing()) {
					Popup.dismiss();
					ShowPopup(_PRODUCTO, _NOMBREPRODUCTO);
				}
			}
		}

		// The rebuilt layout has a new ticket view, so the in-memory ticket is shown again instead
		// of being reloaded.
		CTICKET.ShowTicket(TICKET);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The listener re-selects FAMILIA in the carousel only after the family data finishes
		// loading, because before that the adapter has no items to match.
		familiasAdapterDB.AssignDB();
		familiasAdapterDB.setOnPadFamiliasAdapterImagesDBListener(new cPadFamiliasAdapterImagesDB.OnPadFamiliasAdapterImagesDBListener() {
			@Override
			public void onCompleted() {
				try {
					for (int i = 0; i < familiasAdapter.getCount(); i++) {
						if (familiasAdapter.getItemCodigo(i).equals(FAMILIA)) {
							Gallery g = (Gallery) findViewById(R.id.familias_carousel);
							g.setSelection(i);
							break;
						}
					}
				} catch (Exception Ex) {
				}
			}
		});
		// Refreshes products for the current family; if the ticket has not been read yet, the
		// exception is swallowed inside SetNombreFamilia.
		SetNombreFamilia();
	}

	/**
	 * *************************************************************************
	 * OPERACIONES
	 * *************************************************************************
	 */

	@Override
	public void onStart() {
		super.onStart();

		// New database companions are made on every start, before onResume uses them; the close
		// methods call StopDB on them.
		familiasAdapterDB = new cPadFamiliasAdapterImagesDB();
		familiasAdapterDB.StartDB(familiasAdapter, this);
		productosAdapterDB = new cPadProductosAdapterDB();
		productosAdapterDB.StartDB(productosAdapter, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// SALIENDO is set before closing; returning true consumes Back, and CerrarPantalla
				// finishes the screen itself, sometimes only after a name dialog.
				SALIENDO = true;
				CerrarPantalla();
			} catch (Exception ex) {
				Log.e(TAG, "PAD State: onStop(ERROR)");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Método que completa la pantalla
	 */
	private void SetScreenView() {
		// Replaces the whole view hierarchy, so every view, the ticket view, the line editor and
		// the action bar below are created again.
		setContentView(R.layout.pad);

		RelativeLayout sp = (RelativeLayout) findViewById(R.layout.pad);
		sp.setBackgroundColor(0xFF000080);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Configuration config = cMain.context.getResources().getConfiguration();
		int orientation = config.orientation;

		LinearLayout lv = (LinearLayout) findViewById(R.id.pad_cabecera);
		MountCabecera(context, lv);

		LinearLayout lv3 = (LinearLayout) findViewById(R.id.pad_body);

		indicator = new CirclePageIndicator(context);
		indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		indicator.setPadding(0, 0, 0, 8);

		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));

		vPageAdapter = new sliderPagerAdapter();
		vPager = new cCustomViewPager(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		vPager.setLayoutParams(lp);

		vPager.setAdapter(vPageAdapter);

		indicator.setViewPager(vPager);
		// When pBasics.isPlus30() is false, swiping is off on page 0 and on for other pages, so
		// code such as onShowTicket has to move off the products page.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (!pBasics.isPlus30()) {
					if (arg0 == 0)
						vPager.setPagingEnabled(false);
					else 
						vPager.setPagingEnabled(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		// Matches the starting page 0 for the same case as the listener above.
		if (!pBasics.isPlus30())
			vPager.setPagingEnabled(false);
		
		lv3.addView(indicator);
		lv3.addView(vPager);

		LL[0] = new LinearLayout(context);
		LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		LL[0].setOrientation(LinearLayout.VERTICAL);
		LL[0].setPadding(10, 0, 10, 0);
		
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		View y = li.inflate(R.layout.pad_slide_products, null);

		Gallery g = (Gallery) y.findViewById(R.id.familias_carousel);
		g.setCallbackDuringFling(false);
		g.setSpacing(5);
		g.setHorizontalScrollBarEnabled(true);
		g.setUnselectedAlpha(1.0f);
		// The carousel height is fixed at 200 pixels, with spacing 5 and fully opaque unselected
		// items.
		g.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));

		g.setOnItemSelectedListener(new SelectListener());

		// Products grid
		GridView gridView = (GridView) y.findViewById(R.id.pad_grid);
		gridView.setDrawingCacheEnabled(true);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setVerticalScrollBarEnabled(true);

		// The grid uses one column in portrait and two in landscape; the layout is rebuilt on
		// rotation, so the count follows the orientation.
		if (IsDisplayPortrait()) {
			gridView.setNumColumns(1);
		} else {
			gridView.setNumColumns(2);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Toast.makeText(pPad.this, (String) parent.getItemAtPosition(position), Toast.LENGTH_SHORT).show();
			}
		});

		// The line editor wraps the pad_linea layout of page 0; onShowTicket scrolls to the ticket
		// page and onSelectLinea remembers the chosen line in LINEA.
		PLINEA = new dPadLinea(context, (RelativeLayout) y.findViewById(R.id.pad_linea));
		PLINEA.Initialize();

		PLINEA.setOnPadLineaListener(new dPadLinea.OnPadLineaListener() {
			
			@Override
			public void onShowTicket() {
				vPager.setCurrentItem(1, true);
			}
			
			@Override
			public void onSelectLinea(sdTicketLinea linea) {
				//Gotta set selected line
				LINEA = linea;
			}
		});
		
		// Restores the line selected before the rebuild.
		PLINEA.setLinea(LINEA);		
		LL[0].addView(y);
		
		LL[1] = new LinearLayout(context);
		LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LL[1].setOrientation(LinearLayout.VERTICAL);
		LL[1].setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		LL[1].setPadding(10, 0, 10, 0);

		LinearLayout lticket = new LinearLayout(context);
		// On screens of 8 inches or more the ticket column width comes from
		// pBasics.setMaxWidthInDP(4); otherwise it fills the page.
		if (!pBasics.isPlus8Inch()) {
			lticket.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else {
			lticket.setLayoutParams(new LinearLayout.LayoutParams(pBasics.setMaxWidthInDP(4), LinearLayout.LayoutParams.MATCH_PARENT));	
		}
		lticket.setOrientation(LinearLayout.VERTICAL);
		LL[1].addView(lticket);
		// Ticket Vista
		CTICKET = new cTicketVista(context);
		// The ticket is editable here, so products added from the grid can be written to it.
		CTICKET.ReadOnly = false;
		CTICKET.CreateVisualComponent(lticket);
		
		// Only onTicketReaded has a body: it stores the ticket, shares it with the line editor,
		// sets a title ending in cash desk / number formatted by cMain.dFormat, and then attaches
		// the carousel and grid adapters.
		CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener(){

			@Override
			public void onTicketReaded(sdTicket ReadedTicket) {
				TICKET = ReadedTicket;
				PLINEA.setTicket(ReadedTicket);
				SetTitle(getResources().getString(R.string.menupad) + " - " + getResources().getString(R.string.Ticket) + ": " + ReadedTicket.GetCabecera().getCaja() + "/" + cMain.dFormat.format(ReadedTicket.GetCabecera().getNumticket().doubleValue()));
				g.setAdapter(familiasAdapter);
				gridView.setAdapter(productosAdapter);
			}

			@Override
			public boolean onCabeceraClicked() {
				return false;
			}

			@Override
			public void onJornadaClosed() {
			}

			@Override
			public void onTicketChanged(sdTicket ModifiedTicket) {

			}

			@Override
			public boolean onLineClicked(sdTicketLinea selectedTicketPosition) {
				return false;
			}

			@Override
			public void onTicketSaved() {
			}

		});
		// The ticket view gets the same line editor instance used on page 0.
		CTICKET.PADLINEA = this.PLINEA;

		// The action bar is rebuilt with every layout because its parent view belongs to the
		// replaced hierarchy.
		SetPadActions();
	}

	public void SetPadActions(){	
    	ABAR = new gsActionBar(context);
    	ABAR.ActivityMenu = ActivityMenu;
    	ABAR.setParentView(layoutActionsPDA);
    	ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
    	// The only action; DoAction compares codes ignoring case, so the code "Continuar" matches
    	// "continuar" and closes the screen.
    	ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
    	ABAR.CreateVisualComponent();
    	ABAR.Show();
	}

	
	
	@Override
	protected void DoAction(gsAction ActionEntity)
	{
		
		if (ActionEntity.getCodigo().equalsIgnoreCase("continuar")){
			CerrarPantalla();
		}
	}
	
	@Override
	protected void MenuCreated() {
	}
	
	/**
	 * Selección de familia
	 */

	protected void ExecuteFamiliaSeleccion() {
		SetNombreFamilia();
	}

	/**
	 * Reloads the grid for FAMILIA at the ticket's tariff and replaces the product listener on
	 * every call; if TICKET is null, the exception skips everything, including the name lookup.
	 */
	protected void SetNombreFamilia() {

		// Refresh the products of the selected family
		try {
			productosAdapterDB.RefreshDB(FAMILIA, TICKET.GetCabecera().getTarifa());
			productosAdapter.setOnProductoListener(new cPadProductosAdapter.OnProductoListener() {
				@Override
				public void onProductoAdd(String ProductCode, String ProductDescription) {
					// Each tap adds one unit of the product to the ticket.
					CTICKET.AddProductoGeneric(ProductCode, 1F, ProductDescription, null, null, cPersistArticulos.generateArticulo(ProductCode), "", null);
				}
				
				@Override
				public void onProductoInfo(String ProductCode, String ProductDescription) {
					// Any popup already showing is closed first, so only one is open at a time.
					if (Popup != null)
						if (Popup.isShowing())
							Popup.dismiss();
					
					ShowPopup(ProductCode, ProductDescription);
				}
			});
			NOMBREFAMILIA = cDBFamilias.GetFamiliaName(FAMILIA);
		} catch (Exception ex) {
		}
	}
	
	protected void ShowPopup(String CodigoProducto, String NombreProducto) {
		// The product is remembered before building the view so onConfigurationChanged can call
		// ShowPopup again.
		_PRODUCTO = CodigoProducto;
		_NOMBREPRODUCTO = NombreProducto;
		
		// Inflate the info layout
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		View p = li.inflate(R.layout.infoproducto, null);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		//Obtenemos el ancho y el alto
    	int width = display.getWidth();
    	// The popup is the display size minus fixed margins; for example, a 1280 x 800 display
    	// gives a 1230 x 650 popup.
    	int height = display.getHeight();
    	
		Popup = new PopupWindow(p, width - 50, height - 150);
		Popup.setOutsideTouchable(false);

		// Closes the popup window on any touch.
		Popup.setTouchInterceptor(new View.OnTouchListener() {
			// Any touch closes the popup and clears the field, as the close button does.
			public boolean onTouch(View v, MotionEvent event) {
				Popup.dismiss();
				Popup = null;
				return true;
			}
		});
		
		Button btclose = (Button) p.findViewById(R.id.btsalir);
		btclose.setTypeface(cMain.tf_bi);
		btclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Popup.dismiss();
				Popup = null;
			}
		});
 		
		// Escape quotes so the product code cannot alter the query
		String codigoSql = CodigoProducto == null ? null : CodigoProducto.replace("'", "''");
		// The quotes in the product code are doubled before it is concatenated, so O'X is queried
		// as O''X.
		gsGenericDataSource gd = new gsGenericDataSource(null);
		gd.setConnectionId("main");
		gd.setQuery("SELECT * from tm_ArticulosPad where Codigo = '" + codigoSql + "'");
		gd.ActivateDataConnection();
		// The cursor and the connection are released in the finally block even when filling the
		// view throws.
		Cursor dr = gd.GetCursor().getCursor();
		try {
		
		// With no matching row the popup still opens, showing only the inflated layout.
		if (dr.getCount() > 0) {
			dr.moveToFirst();
						
			ImageView iv = (ImageView) p.findViewById(R.id.infoproducto_imagen);		
			if (dr.getBlob(dr.getColumnIndex("Imagen")) != null){				
				iv.setImageDrawable(pImage.GetImagefromBytes(dr.getBlob(dr.getColumnIndex("Imagen")), cCore.context));
			}
			
			TextView tv_producto = (TextView) p.findViewById(R.id.infoproducto_producto);		
			tv_producto.setText(NombreProducto);
			tv_producto.setTypeface(cMain.tf_bi);

			tv_producto = (TextView) p.findViewById(R.id.infoproducto_familia);		
			tv_producto.setText(NOMBREFAMILIA);
			tv_producto.setTypeface(cMain.tf_ni);
			
			tv_producto = (TextView) p.findViewById(R.id.infoproducto_importe);
			// The price uses the ticket's tariff, so this line requires TICKET to be non-null.
			tv_producto.setText(cMain.nFormat.format(cDBProductos.GetProductoImporte(CodigoProducto, TICKET.GetCabecera().getTarifa(), null)));
			tv_producto.setTypeface(cMain.tf_bi);

			WebView infoweb = (WebView) p.findViewById(R.id.infoweb);	
			
			if (pBasics.isPlus30())
				infoweb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        
	        // Links clicked in the description load inside the same WebView.
	        infoweb.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) 
	            {
	                view.loadUrl(url);
	                return true;
	            }
	        });

			// With no Info column content, a fixed sample HTML description is used instead.
			String infotext = "";
			
			
			if (dr.getBlob(dr.getColumnIndex("Info")) != null) {
				byte[] b = dr.getBlob(dr.getColumnIndex("Info"));

				// The bytes are decoded with the platform's default charset, and one trailing NUL
				// character is dropped, so "<p>a</p>\0" becomes "<p>a</p>".
				infotext = new String(b);

				// Drop a trailing null terminator
                if (infotext.length() > 0 && infotext.substring(infotext.length()-1).toCharArray()[0] == 0) {
                    infotext = infotext.substring(0, infotext.length()-1);
                }

			}
			else
				infotext = "<p>Esto es un ejemplo de descripci\u00f3n de las las caracter\u00edsticas de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en It\u00e1lica</em> y <u>Textos Subrayados</u>.</p><p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>";
			
			String SheetStyle = "";
			
			// The body font size depends on the screen: 24px when full size, 16px when large, and
			// 12px otherwise.
			if (pBasics.IsFullSize())
				SheetStyle = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-size: 24px; font-style: italic;}</style></head><body>";
			else
			if (IsLarge())
				SheetStyle = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-size: 16px; font-style: italic;}</style></head><body>";
			else
				SheetStyle = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-size: 12px; font-style: italic;}</style></head><body>";

			
			String SS = SheetStyle + infotext + "</body>";
			
			infoweb.setBackgroundColor(Color.TRANSPARENT);
			// The HTML is loaded as inline data with no base URL.
			infoweb.loadDataWithBaseURL(null, SS, "text/html", "utf-8", "about:blank");
		}
		} finally {
			dr.close();
			gd.CloseDataConnection();
			gd.Destroy();
		}
			
		// The popup is focusable and centred over the header view, shifted 30 pixels down.
		Popup.setFocusable(true);
		Popup.showAtLocation((View) findViewById(R.id.pad_cabecera), android.view.Gravity.CENTER, 0, 30);
	}

	protected void ShowSincronizarForm() {
		Intent sincInterval = new Intent(this, pSincronizar.class);
		startActivity(sincInterval);
	}

	/**
	 * Closes without saving or releasing the lock and returns the original CAJA and CODIGO; it is
	 * used when the daily limit stops the screen.
	 */
	protected void ForceCerrarPantalla() {
		familiasAdapterDB.StopDB();
		productosAdapterDB.StopDB();

		CTICKET.setOnTicketListener(null);

		familiasAdapter = null;
		productosAdapter = null;

		// A fresh result intent carries the extras; the field is shared with CerrarPantalla.
		callingIntent = new Intent();

		callingIntent.putExtra("CAJA", CAJA);
		callingIntent.putExtra("CODIGO", CODIGO);

		TICKET = null;
		if (CTICKET != null) {
			CTICKET.CloseView();
			CTICKET.Destroy();
		}
		CTICKET = null;

		setResult(1, callingIntent);
		finish();
	}

	/**
	 * A field rather than a local, because the name dialog's callback in CerrarPantalla builds and
	 * sends it later.
	 */
	protected Intent callingIntent;
	protected void CerrarPantalla() {
		// The database companions are stopped and the adapters dropped before the ticket is
		// handled, so no refresh reaches them during close.
		familiasAdapterDB.StopDB();
		productosAdapterDB.StopDB();

		CTICKET.setOnTicketListener(null);

		familiasAdapter = null;
		productosAdapter = null;

		if (CTICKET != null) {
			// A ticket with an empty zone first asks for a name, and the screen finishes only when
			// a dialog button is pressed; other tickets close at once.
			if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())){
				// Ticket without zone: ask for its name
				cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
				cAMS.setCardParent(context);
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
				
				cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
				
					@Override
					public Boolean ValueButtonClick(Object Owner, int Position, ArrayList<String> ReturnValues) {
						
						// Only button 0 applies the typed name, after freezing the header; any
						// button then saves and closes.
						if (Position == 0) {
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}
						
						callingIntent = new Intent();

						// A read ticket is saved and its cash desk and number are returned;
						// otherwise an existing code (CODIGO above -1) is unlocked and an empty
						// cash desk with 0 is returned.
						if (TICKET != null) {
							CTICKET.SaveTicket();
							callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
							callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
						} else {
							// Unlock ticket lock
							if (CODIGO > -1) {
								// The unlock request is started through execute, and the screen
								// finishes without waiting for its result.
								cDBTicket.cCommUnlockTicket CTL = new cDBTicket.cCommUnlockTicket();
								cDBTicket.cCommUnlockTicketData CTLD = new cDBTicket.cCommUnlockTicketData();
								CTLD.TRAINING = cMain.TRAINING;
								CTLD.CAJA = CAJA;
								CTLD.CODIGO = CODIGO;
								CTL.execute(CTLD);
							}

							callingIntent.putExtra("CAJA", "");
							callingIntent.putExtra("CODIGO", 0);
						}

						TICKET = null;
						if (CTICKET != null) {
							CTICKET.CloseView();
							CTICKET.Destroy();
						}
						CTICKET = null;

						setResult(1, callingIntent);
						finish();
						
						return true;
					}
				});
				cAMS.CreateLayout("main");			
			} else {
				// The same save-or-unlock path, used when the ticket has a zone or no ticket was
				// read.
				callingIntent = new Intent();

				if (TICKET != null) {
					CTICKET.SaveTicket();

					callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
					callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
				} else {
					// Unlock ticket lock
					if (CODIGO > -1) {
						cDBTicket.cCommUnlockTicket CTL = new cDBTicket.cCommUnlockTicket();
						cDBTicket.cCommUnlockTicketData CTLD = new cDBTicket.cCommUnlockTicketData();
						CTLD.TRAINING = cMain.TRAINING;
						CTLD.CAJA = CAJA;
						CTLD.CODIGO = CODIGO;
						CTL.execute(CTLD);
					}

					callingIntent.putExtra("CAJA", "");
					callingIntent.putExtra("CODIGO", 0);
				}

				TICKET = null;
				if (CTICKET != null) {
					CTICKET.CloseView();
					CTICKET.Destroy();
				}
				CTICKET = null;

				setResult(1, callingIntent);
				finish();
			}
		}
	}

	/**
	 * Handles carousel selection: it stores the family code of the new position, scales the chosen
	 * item with the grow animation, and refreshes the grid.
	 */
	private class SelectListener implements AdapterView.OnItemSelectedListener {
		private Animation grow;
		private Animation ungrow;

		/**
		 * The position selected before, used to clear the previous item's animation.
		 */
		private int last = 0;

		public SelectListener() {
			grow = AnimationUtils.loadAnimation(pPad.this, R.anim.scalegalleryup);
			ungrow = AnimationUtils.loadAnimation(pPad.this, R.anim.scalegallerydown);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Selections fired while the screen is closing are ignored, because the adapters are
			// being set to null.
			if (SALIENDO) {
				return;
			}

			Gallery g = (Gallery) findViewById(R.id.familias_carousel);
			if (g != null && g.getAdapter() != null) {
				try {
					// If the code cannot be read, the family becomes empty.
					FAMILIA = ((cPadFamiliasAdapterImages) g.getAdapter()).getItemCodigo(position);
				} catch (Exception ex) {
					FAMILIA = "";
				}
				View previous = parent.findViewById(last);
				// The previous item's animation is cleared only when the selection actually moved.
				if (previous != null && (last != position)) {
					previous.clearAnimation();
				}

				if (v != null) {
					v.startAnimation(grow);
				}
				last = position;

				ExecuteFamiliaSeleccion();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Records the page index in focusedPage when a page is selected.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}
	}

	/**
	 * Serves the two prebuilt LL layouts as pager pages; each page view is its own key object, and
	 * no state is saved or restored.
	 */
	private class sliderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return LL.length;
		}

		public Object instantiateItem(View pager, int position) {

			// Pages are not created here; the existing layout for the position is added to the
			// pager.
			LinearLayout view = LL[position];

			((ViewPager) pager).addView(view, 0);

			return view;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// A view matches its key only when both are the same object.
			return pager == ((LinearLayout) obj);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((LinearLayout) arg2);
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

}
