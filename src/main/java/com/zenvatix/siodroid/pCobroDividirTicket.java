/*
 * Splits the ticket being charged into two tickets. One cTicketVista shows a copy of
 * cMain.TICKET_COBRO, and a second view shows a new ticket that is created on the first move.
 * Tapping a type 1 or type 2 line moves one whole unit, or the whole fractional quantity, to the
 * other ticket; a type 2 pack line also takes its type 3 content lines with it through
 * MoverContenidoPack and MoveLinePack. Charging backs up cMain.TICKET_COBRO, replaces it with the
 * new ticket and starts pCobro with request 23. The result then either finishes this screen with
 * code 1 or restores the backup, and discarding finishes with code 2.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

/**
 * The screen is rebuilt on every configuration change, so the view fields below are replaced then,
 * while the ticket fields keep their state.
 */
public class pCobroDividirTicket extends cSiodroidActivity {

	private Context context;
	private boolean LOADED = false;	
	
	/**
	 * Intent extras read in onCreate and passed unchanged to pCobro by AceptarCambios; CODIGO is 0
	 * when the extra is absent.
	 */
	private String CAJA;
	private String ZONA;
	private String PUESTO;
	private Integer CODIGO;

	CirclePageIndicator indicator;
	cCustomViewPager vPager;
	sliderPagerAdapter vPageAdapter;
	protected Intent callingIntent;
	
	/**
	 * The two pages of the small-screen pager: index 0 holds the current-ticket view and index 1
	 * the new-ticket view. Both stay null when isPlus8Inch is true.
	 */
	LinearLayout [] LL = new LinearLayout [2];
	
	gsActionBar ABAR = null;
	LinearLayout rootView;
		
	/**
	 * Copy of cMain.TICKET_COBRO taken by AceptarCambios just before the new ticket is written
	 * over it. onActivityResult copies it back when the charge did not complete.
	 */
	private sdTicket BACKTICKET;
	
	/**
	 * TicketActual is where lines start and TicketNuevo is the ticket being split off. Both are
	 * set by the views' onTicketReaded callbacks, and TicketNuevo is also set when MoveLine or
	 * MoveLinePack creates it while moving from the current ticket.
	 */
	sdTicket TicketActual;
	sdTicket TicketNuevo;
	
	/**
	 * Replaced with new instances each time SetScreenView runs.
	 */
	cTicketVista CTICKETACTUAL;
	cTicketVista CTICKETNUEVO;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);

		context = this;
		SetTitle(R.string.tituloventa);
		
		this.CAJA = this.getIntent().getStringExtra("CAJA");		
		this.ZONA = this.getIntent().getStringExtra("ZONA");		
		this.PUESTO = this.getIntent().getStringExtra("PUESTO");
		this.CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
		
		// Vista principal
		SetScreenView();
				
		LOADED = false;

		// Iniciar nuevo cTicket		
		final cMain ApplicationVar = (cMain) context.getApplicationContext();
		// The current-ticket view shows TICKET_COBRO_DIVIDIR, filled from TICKET_COBRO by
		// DuplicarTicketCompleto, rather than TICKET_COBRO itself.
		cMain.TICKET_COBRO_DIVIDIR = new com.zenvatix.siodroid.commons.persistence.sdTicket();
		cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, cMain.TICKET_COBRO_DIVIDIR);

		CTICKETACTUAL.ShowTicket(cMain.TICKET_COBRO_DIVIDIR);
		
		SetActionBar();	
	}

	@Override
	public void onStop() {	
		Log.i(TAG, "pVenta: onStop()");
		super.onStop();
	}

	@Override
	public void onRestart() {	
		Log.i(TAG, "pVenta: onRestart()");
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
		
    // The "Back" key asks whether to discard the split.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	DescartarCambios();
            // Returning true consumes the key, so the default back handling does not close the
            // screen; only a confirmed DescartarCambios does.
            return true;			
        }
        else
        {
        	return super.onKeyDown(keyCode, event);			
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras = null;
		if (data != null)
			extras = data.getExtras();

		//COBRO
		if (requestCode == 23)
		{
			// A result without extras is ignored entirely.
			if (extras == null) return;

			// Charged: what is left in TicketActual becomes TICKET_COBRO_DIVIDIR, and the caller
			// gets result code 1 with an empty CAJA and CODIGO 0.
			if (Boolean.valueOf(extras.getBoolean("COBRADO")))
			{
				final cMain ApplicationVar = (cMain) context.getApplicationContext();
				this.callingIntent = new Intent();
				this.callingIntent.putExtra("CAJA", "");
				this.callingIntent.putExtra("CODIGO", 0);
				cMain.TICKET_COBRO_DIVIDIR = TicketActual;

				// Return Intent
				setResult(1, this.callingIntent);
				finish();
			}
			else
			{
				// Not charged: TICKET_COBRO is restored from the backup taken in AceptarCambios,
				// and the screen stays open so the split can go on.
				final cMain ApplicationVar = (cMain) context.getApplicationContext();
				cTicket.getzTicket().DuplicarTicketCompleto(BACKTICKET, cMain.TICKET_COBRO);
			}
				
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilding the layout creates new cTicketVista instances, so both tickets must be shown
		// again in them.
		super.onConfigurationChanged(newConfig);
		SetScreenView();		
		
		CTICKETACTUAL.ShowTicket(TicketActual);
		CTICKETNUEVO.ShowTicket(TicketNuevo);
		
	}
	
	/**
	 * Builds the header, the two ticket views and the action bar. With isPlus8Inch the views sit
	 * side by side; otherwise they are two swipeable pages with a dot indicator.
	 */
	private void SetScreenView()
	{	
		
		if (pBasics.IsFullSize() == false)
		{
			setContentView(R.layout.divisionticket);				
		}
		else
		{
			setContentView(R.layout.divisionticket);				
		}
		
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

		int currentOrientation = cMain.context.getResources().getConfiguration().orientation;

		RelativeLayout OUTLL = null;
		if (pBasics.IsFullSize() == false)
			OUTLL = (RelativeLayout) this.findViewById(R.layout.divisionticket);
		else
			OUTLL = (RelativeLayout) this.findViewById(R.layout.divisionticket);

		OUTLL.setBackgroundColor(0xff000080);
		
		//Background
		if (currentOrientation != Configuration.ORIENTATION_PORTRAIT && currentOrientation != Configuration.ORIENTATION_SQUARE)
			OUTLL.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
		else
			OUTLL.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));

		//Cabecera
		LinearLayout LLCABECERA = (LinearLayout) this.findViewById(R.id.divisionticket_cabecera);
		MountCabecera(context, LLCABECERA);		
		
		//Body
		LinearLayout LLBODY = (LinearLayout) this.findViewById(R.id.divisionticket_body);
		LLBODY.setPadding(8, 8, 8, 8);		
		
		// Large screens get two equal panels, each with width 0 and weight 5 so the weights decide
		// the width, and a fixed 8 px spacer between them.
		if (pBasics.isPlus8Inch())
		{
			LinearLayout LLLEFT = new LinearLayout (context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,5.0f);
			LLLEFT.setLayoutParams(lp);
			LLLEFT.setPadding(10, 10, 10, 10);
			LLLEFT.setOrientation(LinearLayout.VERTICAL);
			LLLEFT.setBackgroundResource(R.drawable.my_closedborderproducto);
			LLBODY.addView(LLLEFT);

			
			LinearLayout LLCENTER = new LinearLayout (context);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(8, LinearLayout.LayoutParams.MATCH_PARENT);
			LLCENTER.setLayoutParams(lp2);
			LLCENTER.setOrientation(LinearLayout.VERTICAL);
			LLBODY.addView(LLCENTER);

			
			LinearLayout LLRIGHT = new LinearLayout (context);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,5.0f);
			LLRIGHT.setLayoutParams(lp3);
			LLRIGHT.setPadding(10, 10, 10, 10);
			LLRIGHT.setOrientation(LinearLayout.VERTICAL);
			LLRIGHT.setBackgroundResource(R.drawable.my_closedborderproducto);
			LLBODY.addView(LLRIGHT);
			
			// Taps on the current-ticket view move lines to the new ticket (pFrom true).
			CTICKETACTUAL = new cTicketVista(context);
			CTICKETACTUAL.ReadOnly = false;
			CTICKETACTUAL.CreateVisualComponent(LLLEFT);
			CTICKETACTUAL.setOnTicketListener(new cTicketVista.OnTicketListener() {				
				@Override
				public void onTicketSaved() {
				}
				
				@Override
				public void onTicketReaded(sdTicket pTICKET) {
					TicketActual = pTICKET;
					
				}
				
				@Override
				public void onJornadaClosed() {
				}
				
				@Override
				public boolean onLineClicked(sdTicketLinea ticketlinea) {
					// Only type 1 and type 2 lines move on a tap; type 3 pack content moves only
					// with its pack. Every tap returns true, whether or not a line moved.
					if (pBasics.isEquals(ticketlinea.getTipo(), "1") == true || pBasics.isEquals(ticketlinea.getTipo(), "2") == true)
					{
						MoveLine(ticketlinea, true);
					}
					return true;
				}
				
				@Override
				public void onTicketChanged(sdTicket pTICKET) {
				}
				
				@Override
				public boolean onCabeceraClicked() {
					return false;
				}
			});
			
			// Taps on the new-ticket view move lines back to the current ticket (pFrom false).
			CTICKETNUEVO = new cTicketVista(context);
			CTICKETNUEVO.ReadOnly = false;
			CTICKETNUEVO.CreateVisualComponent(LLRIGHT);
			CTICKETNUEVO.setOnTicketListener(new cTicketVista.OnTicketListener() {				
				@Override
				public void onTicketSaved() {
				}
				
				@Override
				public void onTicketReaded(sdTicket pTICKET) {
					TicketNuevo = pTICKET;
				}
				
				@Override
				public void onJornadaClosed() {
				}
				
				@Override
				public boolean onLineClicked(sdTicketLinea ticketlinea) {
					if (pBasics.isEquals(ticketlinea.getTipo(), "1") == true || pBasics.isEquals(ticketlinea.getTipo(), "2") == true)
					{
						MoveLine(ticketlinea, false);
					}
					return true;
				}
				
				@Override
				public void onTicketChanged(sdTicket pTICKET) {
										
				}
				
				@Override
				public boolean onCabeceraClicked() {
					return false;
				}
			});
		}
		else
		{
			// Small screens stack the indicator above a pager whose two pages are the
			// LinearLayouts in LL.
			LLBODY.setOrientation(LinearLayout.VERTICAL);
			
			indicator = new CirclePageIndicator(context);            
	        indicator.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));	        	        
	        indicator.setPadding(0, 0, 0, 8);
	        indicator.setBackgroundColor(Color.TRANSPARENT);
	        indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
			
			vPageAdapter = new sliderPagerAdapter ();
	        vPager = new cCustomViewPager(context);            
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
	        vPager.setLayoutParams(params);
	        vPager.setAdapter(vPageAdapter);   		        
	        indicator.setViewPager(vPager);
	        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
	        
	        LLBODY.addView(indicator);
	        LLBODY.addView(vPager);
			
	        // Page 0 hosts the current-ticket view, which is wired the same way as in the
	        // large-screen branch.
	        LL[0] = new LinearLayout(context);
	        LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));        
	        LL[0].setOrientation(LinearLayout.VERTICAL);
	        LL[0].setPadding(10, 0, 10, 0);
			
			CTICKETACTUAL = new cTicketVista(context);
			CTICKETACTUAL.ReadOnly = false;
			CTICKETACTUAL.CreateVisualComponent(LL[0]);
			CTICKETACTUAL.setOnTicketListener(new cTicketVista.OnTicketListener() {				
				@Override
				public void onTicketSaved() {
				}
				
				@Override
				public void onTicketReaded(sdTicket pTICKET) {
					TicketActual = pTICKET;
					
				}
				
				@Override
				public void onJornadaClosed() {
				}
				
				@Override
				public boolean onLineClicked(sdTicketLinea ticketlinea) {
					if (pBasics.isEquals(ticketlinea.getTipo(), "1") == true || pBasics.isEquals(ticketlinea.getTipo(), "2") == true)
					{
						MoveLine(ticketlinea, true);
					}
					return true;
				}
				
				@Override
				public void onTicketChanged(sdTicket pTICKET) {
				}
				
				@Override
				public boolean onCabeceraClicked() {
					return false;
				}
			});
			
	        // Page 1 hosts the new-ticket view.
	        LL[1] = new LinearLayout(context);
	        LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));        
	        LL[1].setOrientation(LinearLayout.VERTICAL);
	        LL[1].setPadding(10, 0, 10, 0);
			
			CTICKETNUEVO = new cTicketVista(context);
			CTICKETNUEVO.ReadOnly = false;
			CTICKETNUEVO.CreateVisualComponent(LL[1]);			
			CTICKETNUEVO.setOnTicketListener(new cTicketVista.OnTicketListener() {				
				@Override
				public void onTicketSaved() {
				}
				
				@Override
				public void onTicketReaded(sdTicket pTICKET) {
					TicketNuevo = pTICKET;										
				}
				
				@Override
				public void onJornadaClosed() {
				}
				
				@Override
				public boolean onLineClicked(sdTicketLinea ticketlinea) {
					if (pBasics.isEquals(ticketlinea.getTipo(), "1") == true || pBasics.isEquals(ticketlinea.getTipo(), "2") == true)
					{
						MoveLine(ticketlinea, false);
					}
					return true;
				}
				
				@Override
				public void onTicketChanged(sdTicket pTICKET) {
										
				}
				
				@Override
				public boolean onCabeceraClicked() {
					return false;
				}
			});
		}
		
		//Actions
		SetVentaActions();
		
	}

	/**
	 * Creates a new anchored action bar on each call, which happens on every screen rebuild. It
	 * holds Continuar and Cobrar, and Cobrar is forced to show both icon and text.
	 */
	public void SetVentaActions()
	{
		
		ABAR = new gsActionBar(context);			
		this.ABAR.ActivityMenu = this.ActivityMenu;						

		this.ABAR.setParentView(layoutActionsPDA);			
		this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		
		this.ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

		this.ABAR.AddAction(CreateAction("Cobrar", cCommon.getLanguageString(R.string.KB_FINALIZE_RECEIPT), "aa_finalizar"))
				.setForceShow(gsAction.ForceShowEnum.IconText);


		this.ABAR.CreateVisualComponent();
		
		this.ABAR.Show();
		
	}

	/**
	 * DoAction compares action codes with "continuar" and "cobrar" ignoring case. Cobrar goes
	 * ahead only when TicketNuevo exists and both tickets still have at least one active line.
	 * TicketNuevo is tested first, so its line count never runs on null.
	 */
	@Override
	protected void DoAction(gsAction aACTION) {
		if (
					(aACTION.getCodigo().equalsIgnoreCase("continuar")) 
			    )
		{
			DescartarCambios();
		}
		else if (
					(aACTION.getCodigo().equalsIgnoreCase("cobrar"))
				)
		{
			if (TicketNuevo != null && getTicketNuevoLineasCount() > 0 && getTicketActualLineasCount() > 0)
				AceptarCambios();							
		}
	}
	
	/**
	 * Counts lines in state A while holding the ticket's line lock. Lines emptied by a move are
	 * set to D and drop out; for example, states A, D, A give 2.
	 */
	public int getTicketNuevoLineasCount()
	{
		int LINEAS = 0;
		
		synchronized (TicketNuevo.lineasLockObject)
		{
			for (sdTicketLinea tLINEA: TicketNuevo.GetLineasTicket())
			{
				if (pBasics.isEquals(tLINEA.getEstado(), "A") == true)
					LINEAS++;				
			}						
		}
		
		return LINEAS;
	}
	
	/**
	 * Same count for TicketActual. There is no null check, so it depends on TicketActual having
	 * been set.
	 */
	public int getTicketActualLineasCount()
	{
		int LINEAS = 0;
		
		synchronized (TicketActual.lineasLockObject)
		{
			for (sdTicketLinea tLINEA: TicketActual.GetLineasTicket())
			{
				if (pBasics.isEquals(tLINEA.getEstado(), "A") == true)
					LINEAS++;				
			}						
		}
		
		return LINEAS;
	}
	
	/**
	 * Builds the split-off ticket from TicketActual's header and form discounts, shows it in the
	 * new-ticket view and returns it.
	 */
	protected sdTicket CrearNuevoTicket()
	{
		sdTicket NuevoTicket = new sdTicket();

		NuevoTicket.GetCabecera().Freeze();
		// The cash desk comes from config CAJA/CAJA, with "01" used when that value is empty. The
		// ticket number is the next one for that desk.
		String caja2use = gsConfigData.GetConfig("CAJA", "CAJA");
		if (pBasics.isNotNullAndEmpty(caja2use) == false)
			caja2use = "01";

		NuevoTicket.GetCabecera().setCaja(caja2use);
		NuevoTicket.GetCabecera().setNumticket(cTicket.getzTicket().NextTicket(caja2use));
		// The new ticket starts in state P with type N, zero prints and one diner. Creator, rate,
		// customer, zone, post, tax and sale-type fields are copied from TicketActual.
		NuevoTicket.GetCabecera().setEstado("P");
		NuevoTicket.GetCabecera().setTipo("N");							
		NuevoTicket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));							
		NuevoTicket.GetCabecera().setUsuarioCreacion(this.TicketActual.GetCabecera().getUsuarioCreacion());							
		NuevoTicket.GetCabecera().setUsuarioCreacion_Nombre(this.TicketActual.GetCabecera().getUsuarioCreacion_Nombre());							
		NuevoTicket.GetCabecera().setUsuarioCreacion_Foto(this.TicketActual.GetCabecera().getUsuarioCreacion_Foto());							
		NuevoTicket.GetCabecera().setTarifa(this.TicketActual.GetCabecera().getTarifa());							
		NuevoTicket.GetCabecera().setTarifa_Nombre(this.TicketActual.GetCabecera().getTarifa_Nombre());						
		NuevoTicket.GetCabecera().setCliente(this.TicketActual.GetCabecera().getCliente());							
		NuevoTicket.GetCabecera().setCliente_Nombre(this.TicketActual.GetCabecera().getCliente_Nombre());						
		NuevoTicket.GetCabecera().setNumImpresiones((float) 0);							
		NuevoTicket.GetCabecera().setZona(this.TicketActual.GetCabecera().getZona());							
		NuevoTicket.GetCabecera().setPuesto(this.TicketActual.GetCabecera().getPuesto());							
		NuevoTicket.GetCabecera().setPuesto_Nombre(this.TicketActual.GetCabecera().getPuesto_Nombre());						
		NuevoTicket.GetCabecera().setTipoImpuesto(this.TicketActual.GetCabecera().getTipoImpuesto());											
		NuevoTicket.GetCabecera().setTipoTicket(this.TicketActual.GetCabecera().getTipoTicket());	
		NuevoTicket.GetCabecera().setTipoServicio(this.TicketActual.GetCabecera().getTipoServicio());	
		NuevoTicket.GetCabecera().setTipoVenta(this.TicketActual.GetCabecera().getTipoVenta());	
		NuevoTicket.GetCabecera().IVAINCLUIDO = this.TicketActual.GetCabecera().IVAINCLUIDO;						
		NuevoTicket.GetCabecera().setImpuestoIncluido(this.TicketActual.GetCabecera().getImpuestoIncluido());
		NuevoTicket.GetCabecera().setComensales(1);	
		
		NuevoTicket.GetCabecera().UnFreeze();

		//Copiar Descuentos de Forma
		{
			// Only discounts of type 1 are carried over to the new ticket.
			for (sdTicketDto DESC: this.TicketActual.GetDtosTicket())
			{
				if (pBasics.isEquals(DESC.getTipo(), "1") == true)
				{
					sdTicketDto nNEWDESC = NuevoTicket.AddLineaDto();
					nNEWDESC.setDescuento(DESC.getDescuento());
					nNEWDESC.setDescuento_Importe(DESC.getDescuento_Importe());
					nNEWDESC.setDescuento_Nombre(DESC.getDescuento_Nombre());
					nNEWDESC.setDescuento_Percent(DESC.getDescuento_Percent());
					nNEWDESC.setTipo(DESC.getTipo());	
				}
			}				
		}

		// The ticket is shown in the new-ticket view even when it was created for a move with
		// pFrom false.
		CTICKETNUEVO.ShowTicket(NuevoTicket);

		return NuevoTicket;
	}
	
	/**
	 * True only when config CLNT/CONSOLIDARSINO is exactly "S"; any other value, or none, keeps
	 * moved units on separate lines.
	 */
	public boolean ConsolidarLineas()
	{
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO"), "S"))
			return true;
		else
			return false;
		
	}
	
	/**
	 * Moves one type 1 or type 2 line between the tickets. pFrom true moves from TicketActual to
	 * TicketNuevo, and false moves the other way. A missing destination is created first. For type
	 * 2, the pack's content follows and the destination pack is then checked for completeness.
	 */
	void MoveLine(sdTicketLinea ticketlinea, boolean pFrom)
	{
		sdTicket Origen = null;
		sdTicket Destino = null;
		
		if (pFrom == true)
		{
			Origen 	= this.TicketActual;
			Destino = this.TicketNuevo;
		}
		else
		{
			Origen 	= this.TicketNuevo;
			Destino = this.TicketActual;
		}

		// Without a source ticket or a line nothing happens. A missing destination is not a stop
		// condition; it is created below.
		if (Origen == null || ticketlinea == null)
			return;
		
		
		//Mover línea
		if (pBasics.isEquals(ticketlinea.getTipo(), "1") == true)
		{
			//Linea no pack
			if (Destino == null)
			{
				// The created ticket is stored in TicketNuevo only when pFrom is true.
				Destino = CrearNuevoTicket();
				if (pFrom == true)
				{
					TicketNuevo = Destino;
				}
			}
			
			sdTicketLinea destinoLinea = null;
			
			// With consolidation on, a destination line with the same article and type receives
			// the units instead of a new line being added.
			if (ConsolidarLineas() == true)
			{															
				//Buscar linea con mismo artículo
				destinoLinea = Destino.GetLineaTicketByArticulo(ticketlinea.getCodigoArticulo(), ticketlinea.getTipo());
			}								
			
			//Determinar unidades y unidadescocina
			float NEWUNIDADESCOCINA = 0.0f;
			// At most one kitchen unit moves with each step, and only when the source line has
			// any.
			if (ticketlinea.getUnidadesCocina() > 0)
			{
				NEWUNIDADESCOCINA = 1.0f;
			}

			if (destinoLinea != null)
			{
				//Consolidar
				if (isExact(ticketlinea.getUnidades()))
				{
					destinoLinea.setUnidades(destinoLinea.getUnidades() + 1.0f);
					destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + NEWUNIDADESCOCINA);						
				}
				else
				{
					destinoLinea.setUnidades(destinoLinea.getUnidades() + ticketlinea.getUnidades());
					destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + ticketlinea.getUnidadesCocina());						
				}
				
			}										
			else
			{
				//Nueva linea
				destinoLinea = Destino.AddLineaTicket();
				
				Destino.Freeze();
				
				//Datos copiados
				cTicket.getzTicket().DuplicateLinea(ticketlinea, destinoLinea);
				
				//Renumerar
				destinoLinea.setLinea(Destino.GetNextLineaCode());
				
				//Unidades
				if (isExact(ticketlinea.getUnidades()))
				{
					destinoLinea.setUnidades(1.0f);
					destinoLinea.setUnidadesCocina(NEWUNIDADESCOCINA);
				}
				else
				{
					destinoLinea.setUnidades(ticketlinea.getUnidades());
					destinoLinea.setUnidadesCocina(ticketlinea.getUnidadesCocina());
				}								

				Destino.UnFreeze();
			}

			//Restar una a la linea del ticket original
			if (isExact(ticketlinea.getUnidades()))
			{
				ticketlinea.setUnidades(ticketlinea.getUnidades() - 1.0f);
				ticketlinea.setUnidadesCocina(ticketlinea.getUnidadesCocina() - NEWUNIDADESCOCINA);
			}
			else
			{
				ticketlinea.setUnidades(0.0f);
				ticketlinea.setUnidadesCocina(0.0f);
			}

			//Si ticketlinea (el original) queda con 0 unidades -> Borrar
			if (ticketlinea.getUnidades() == 0.0f)
			{
				ticketlinea.setEstado("D");				
			}
			
		}
		
		//Mover línea pack
		if (pBasics.isEquals(ticketlinea.getTipo(), "2") == true)
		{
			//Linea pack
			if (Destino == null)
			{
				Destino = CrearNuevoTicket();
				if (pFrom == true)
				{
					TicketNuevo = Destino;
				}
			}
			
			{
				sdTicketLinea destinoLinea = null;
				
				if (ConsolidarLineas() == true)
				{															
					//Buscar linea con mismo artículo
					destinoLinea = Destino.GetLineaTicketByArticulo(ticketlinea.getCodigoArticulo(), ticketlinea.getTipo());
				}								
				
				//Determinar unidades y unidadescocina
				float NEWUNIDADESCOCINA = 0.0f;
				if (ticketlinea.getUnidadesCocina() > 0)
				{
					NEWUNIDADESCOCINA = 1.0f;
				}
	
				if (destinoLinea != null)
				{
					//Consolidar
					if (isExact(ticketlinea.getUnidades()))
					{
						destinoLinea.setUnidades(destinoLinea.getUnidades() + 1.0f);
						destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + NEWUNIDADESCOCINA);						
					}
					else
					{
						destinoLinea.setUnidades(destinoLinea.getUnidades() + ticketlinea.getUnidades());
						destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + ticketlinea.getUnidadesCocina());						
					}
					
				}										
				else
				{
					//Nueva linea
					destinoLinea = Destino.AddLineaTicket();
					
					Destino.Freeze();
					
					//Datos copiados
					cTicket.getzTicket().DuplicateLinea(ticketlinea, destinoLinea);
					
					//Renumerar
					destinoLinea.setLinea(Destino.GetNextLineaCode());
					
					//Unidades
					if (isExact(ticketlinea.getUnidades()))
					{
						destinoLinea.setUnidades(1.0f);
						destinoLinea.setUnidadesCocina(NEWUNIDADESCOCINA);
					}
					else
					{
						destinoLinea.setUnidades(ticketlinea.getUnidades());
						destinoLinea.setUnidadesCocina(ticketlinea.getUnidadesCocina());
					}								
	
					Destino.UnFreeze();
				}
	
				// For pack lines, the change to the source line is made between Origen's Freeze
				// and UnFreeze.
				Origen.Freeze();
				//Restar una a la linea del ticket original
				if (isExact(ticketlinea.getUnidades()))
				{
					ticketlinea.setUnidades(ticketlinea.getUnidades() - 1.0f);
					ticketlinea.setUnidadesCocina(ticketlinea.getUnidadesCocina() - NEWUNIDADESCOCINA);
				}
				else
				{
					ticketlinea.setUnidades(0.0f);
					ticketlinea.setUnidadesCocina(0.0f);
				}
				Origen.UnFreeze();

				// The content moves after destinoLinea exists, because new content lines are
				// attached to its line number. Content is found by ORIGENPACK's line number, which
				// the unit change above does not alter.
				MoverContenidoPack(Origen, Destino, ticketlinea, destinoLinea, pFrom);
				
				// The completeness flag is worked out again after the content has moved.
				if (cPersistPacks.IsPackComplete(Destino, destinoLinea))
					destinoLinea.setIsPackComplete(true);
				else
					destinoLinea.setIsPackComplete(false);

				//Si ticketlinea (el original) queda con 0 unidades -> Borrar
				if (ticketlinea.getUnidades() == 0.0f)
				{
					ticketlinea.setEstado("D");				
				}
			}
			
		}

		
	}
	
	/**
	 * Moves one content line per pack group. It reads the groups of the pack's TipoPack from
	 * t0_PacksValores in Orden order. For each group it moves the first active type 3 line in that
	 * group whose PerteneceA is the source pack's line number. Nothing happens when the pack
	 * article is not found. Only Origen is used here, because MoveLinePack works out the tickets
	 * again from pFrom.
	 */
	protected void MoverContenidoPack(sdTicket Origen, sdTicket Destino, sdTicketLinea ORIGENPACK, sdTicketLinea DESTINOPACK, boolean pFrom)
	{
		gsGenericDataSource VALORESPACK;
		
		ContentValues pack = cTicket.GetArticuloByCodigo(ORIGENPACK.getCodigoArticulo());
		ContentValues packs;
		
		//Order Packs
		if (pack != null)
		{
			VALORESPACK = new gsGenericDataSource(null);
			VALORESPACK.setConnectionId("main");
			VALORESPACK.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + pack.getAsString("TipoPack") + "' order by Orden");
			VALORESPACK.ActivateDataConnection(false);
			
			// Walks every group row of the pack once, in Orden order.
			for (VALORESPACK.GetCursor().moveToFirst(); !VALORESPACK.GetCursor().getCursor().isAfterLast(); VALORESPACK.GetCursor().moveToNext() )
			{
				packs = pBasics.getRecord(VALORESPACK.GetCursor().getCursor());
				
				synchronized (Origen.lineasLockObject)
				{
					for (sdTicketLinea packlinea: Origen.GetLineasTicket())
					{
						if (pBasics.isEquals(packlinea.getTipo(), "3") == true)
						if (pBasics.isEquals(packlinea.getGrupoPack(), packs.getAsString("Codigo")) == true)
						{
							if (pBasics.isEquals(packlinea.getPerteneceA(), ORIGENPACK.getLinea()) == true)
							{
								if (pBasics.isEquals(packlinea.getEstado(), "A") == true)
								{
									MoveLinePack(packlinea, DESTINOPACK, pFrom);
									// Stopping right after the move means at most one line per
									// group moves. It also means the scan does not go on after
									// MoveLinePack has changed a line of the list being iterated.
									break;
								}
									
							}
						} 
					}											
				}
				
			}
			
			//Close Query Packs
			VALORESPACK.CloseDataConnection();
			
			VALORESPACK.Destroy();
		
		}
	}
	
	/**
	 * Moves one unit of a type 3 content line into the destination pack line linea2DLOne, with the
	 * same unit rules as MoveLine. Other line types are ignored.
	 */
	protected void MoveLinePack(sdTicketLinea linea, sdTicketLinea linea2DLOne, boolean pFrom)
	{
		sdTicket Origen = null;
		sdTicket Destino = null;
		
		if (pFrom == true)
		{
			Origen 	= this.TicketActual;
			Destino = this.TicketNuevo;
		}
		else
		{
			Origen 	= this.TicketNuevo;
			Destino = this.TicketActual;
		}

		if (Origen == null || linea == null)
			return;
		
		if (pBasics.isEquals(linea.getTipo(), "3") == true)
		{
			//Linea de contenido de pack
			if (Destino == null)
			{
				Destino = CrearNuevoTicket();
				if (pFrom == true)
				{
					TicketNuevo = Destino;
				}
			}
			
			sdTicketLinea destinoLinea = null;
			
			if (ConsolidarLineas() == true)
			{															
				//Buscar linea con mismo artículo
				destinoLinea = Destino.GetLineaTicketByArticuloInPack(linea.getCodigoArticulo(), linea2DLOne);
			}								
			
			//Determinar unidades y unidadescocina
			float NEWUNIDADESCOCINA = 0.0f;
			if (linea.getUnidadesCocina() > 0)
			{
				NEWUNIDADESCOCINA = 1.0f;
			}

			if (destinoLinea != null)
			{
				//Consolidar
				Destino.Freeze();
				if (isExact(linea.getUnidades()))
				{
					destinoLinea.setUnidades(destinoLinea.getUnidades() + 1.0f);
					destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + NEWUNIDADESCOCINA);						
				}
				else
				{
					destinoLinea.setUnidades(destinoLinea.getUnidades() + linea.getUnidades());
					destinoLinea.setUnidadesCocina(destinoLinea.getUnidadesCocina() + linea.getUnidadesCocina());						
				}
				Destino.UnFreeze();
				
			}										
			else
			{
				//Nueva linea
				destinoLinea = Destino.AddLineaTicket();
				
				Destino.Freeze();
				
				//Datos copiados
				cTicket.getzTicket().DuplicateLinea(linea, destinoLinea);
				
				//Renumerar
				destinoLinea.setLinea(Destino.GetNextLineaCode());
				// The new content line is attached to the destination pack line rather than to the
				// source pack's number.
				destinoLinea.setPerteneceA(linea2DLOne.getLinea());
				
				//Unidades
				if (isExact(linea.getUnidades()))
				{
					destinoLinea.setUnidades(1.0f);
					destinoLinea.setUnidadesCocina(NEWUNIDADESCOCINA);
				}
				else
				{
					destinoLinea.setUnidades(linea.getUnidades());
					destinoLinea.setUnidadesCocina(linea.getUnidadesCocina());
				}								

				Destino.UnFreeze();
			}

			Origen.Freeze();
			//Restar una a la linea del ticket original
			if (isExact(linea.getUnidades()))
			{
				linea.setUnidades(linea.getUnidades() - 1.0f);
				linea.setUnidadesCocina(linea.getUnidadesCocina() - NEWUNIDADESCOCINA);
			}
			else
			{
				linea.setUnidades(0.0f);
				linea.setUnidadesCocina(0.0f);
			}
			Origen.UnFreeze();

			//Si linea (la original) queda con 0 unidades -> Borrar
			if (linea.getUnidades() == 0.0f)
			{
				linea.setEstado("D");				
			}
			
		}
	}

	/**
	 * Only after the user confirms, it finishes with result code 2 and leaves the cMain tickets as
	 * they are.
	 */
	public void DescartarCambios()
	{
		if (pQuestion.Run(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_deshacer_la_separacion_del_ticket_), context) == true)
		{
			sdTicket oRET = this.TicketNuevo;
			this.callingIntent = new Intent();

			// Return Intent
			setResult(2, this.callingIntent);
			finish();
		}
		
	}

	/**
	 * Backs up cMain.TICKET_COBRO before overwriting it with TicketNuevo, so pCobro charges only
	 * the split-off lines and onActivityResult can restore the original. CODIGO -1 and the other
	 * extras are passed as fixed values.
	 */
	public void AceptarCambios()
	{
		final cMain ApplicationVar = (cMain) context.getApplicationContext();

		Intent cobroIntent = new Intent(pCobroDividirTicket.this, pCobro.class);

		cobroIntent.putExtra("CAJA", CAJA);
		cobroIntent.putExtra("CODIGO", new Integer(-1));
		cobroIntent.putExtra("ZONA", ZONA);
		cobroIntent.putExtra("PUESTO", PUESTO);
		cobroIntent.putExtra("FAST", false);
		cobroIntent.putExtra("FASTIMPORTE", (float) 0);
		cobroIntent.putExtra("COBROCAJA", "");
		cobroIntent.putExtra("COBROCODIGO", 0);
		cobroIntent.putExtra("RECOBRO", false);
		
		BACKTICKET = new sdTicket();
		cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO, BACKTICKET);
		cTicket.getzTicket().DuplicarTicketCompleto(TicketNuevo, cMain.TICKET_COBRO);
					
		startActivityForResult(cobroIntent, 23);
	}

	/**
	 * Math.round(float) returns an int, which is compared back as a float. For example, 2.0 gives
	 * true, 2.5 rounds to 3 and gives false, and 0.0 gives true.
	 */
	boolean isExact(float num)
	{
		float rounded = Math.round(num); 
		return (rounded == num); 
	}

	@Override
	protected void MenuCreated() {
	}
	
	/**
	 * Serves the two fixed pages held in LL. Pages are only attached to and detached from the
	 * pager, never created here.
	 */
	private class sliderPagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// Always 2, the length of LL.
			return LL.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LinearLayout w = LL[position];

			((ViewPager) collection).addView(w,0);

			return w;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((LinearLayout) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches its key only when it is the same instance.
			return arg0 == ((LinearLayout) arg1);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; the pages are rebuilt by SetScreenView instead.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}

	}
    

}
