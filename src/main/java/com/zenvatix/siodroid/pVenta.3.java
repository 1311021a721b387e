package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Pantalla de venta. Cabecera + productos + ticket. Pantallas chica/grande.
 */
public class pVenta extends cSiodroidActivity {

	LinearLayout mCabecera;
	/**
	 * The last family selected in the product grid.
	 */
	private String FAMILIA = "";
    RelativeLayout MAINLAYOUT;
    private sdTicket TICKET;
    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    private dProductoLinea LPRODUCTO;
    private cBotoneraTicket cMV;
    /**
     * Stays false until a non-null ticket has been read.
     */
    private boolean LOADED = false;
    private Context context;

    inoutBusy IOB = null;
    /**
     * Static, so every instance of this screen shares one lock around IOB.
     */
    static final private Object IOBOBJECT = new Object();

    //Timer actions of the ticket view
    cTicketVista.OnActionsListener ParkActions = new cTicketVista.OnActionsListener() {
        @Override
        public void onStopTimer() {
            disableAutoCloseVentaTimer();
        }

        @Override
        public void onStartTimer() {
            resetAutoCloseVentaTimer();
        }
    };

	/*************
	 * Only Compact Screen
	 *///region Only Compact Screen
	CirclePageIndicator indicator;
	LinearLayout rootView;
	LinearLayout keyboardView;
	/**
	 * Pages of the compact slider: index 0 holds the ticket, index 1 holds the products.
	 */
	LinearLayout LL[] = new LinearLayout[2];
	sliderPagerAdapter vPageAdapter;
	cCustomViewPager vPager;
	/*************
	 * End Only Compact Screen
	 */
	//endregion

	/**
	 * Slider class adapter
	 * 
	 */
	private class sliderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// LL has a fixed length of 2, so the count is always 2.
			return LL.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Both entries of LL must be set before the pager instantiates a page, or a null view
			// is added.
			LinearLayout usuariolayout = LL[position];
			
			((ViewPager) collection).addView((View)usuariolayout,0);

			return (LinearLayout) usuariolayout;

		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (LinearLayout) object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	//This will inflate the views for the full size or the compact screen
	private boolean SetScreenView(){
    	//region Inflate layout
    	if (!pBasics.IsFullSize()){
    		setContentView(R.layout.ventasimple);
    	}else{
    		setContentView(R.layout.venta);
    	}
    	
    	//Get Orientation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

    	if (!pBasics.IsFullSize()){
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
    	}else{
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
    	}

		mCabecera = (LinearLayout) findViewById(R.id.venta_cabecera);
		MountCabecera(context,mCabecera);

        //endregion
    	
    	//region FULLSCREEN
	    if (pBasics.isPlus8Inch()){

            //region INITIALIZE KEYBOARD WITH PERSISTED CONFIG
	    	boolean bisLarge = pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S");
	    	//endregion

	    	//region Set FIXED WEIGHT
	    	//If Resolution is correct
	    	if (((findViewById(R.id.venta_lyarticulos) != null) && (findViewById(R.id.venta_lyopticket) != null)
	    			)){
	    		//recalculate
	    		if (bisLarge){
		    		try{
		    			((LinearLayout.LayoutParams) ((findViewById(R.id.venta_lyleft))).getLayoutParams()).weight = 6;
		    			((LinearLayout.LayoutParams) ((findViewById(R.id.venta_lyopticket))).getLayoutParams()).weight = 4;
		    		}catch (Exception e){
		    			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
		    			return false;
		    		}
	    		}
	    	}else{
    			pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
    			return false;
    	    	
	    	}
	    	//endregion

	    	//region Inicialize productos visualcomponent
	    	CPRODUCTOS = new cVentaProductos(context);
	    	
	    	CPRODUCTOS.setOrdenCocinaCallback(new cVentaProductos.iOrdenCocinaCallback(){
				@Override
				public void onSelect(String strSelected) {
					// Kitchen-order selections are ignored until the ticket view exists. In the
					// full-size path it is created after the product grid.
					if (CTICKET!=null) CTICKET.setCurrentOrdenCocina(strSelected);
				}
	    	});
	    	
	    	CPRODUCTOS.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyarticulos),this);
	    	//endregion
	    	
	    	//region Set ArticuloClick listener
	    	CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String strFamilia) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	FAMILIA = strFamilia;
                }
                
                @Override
                public void onArticuloSelect(String strArticuloCode,cPersistArticulos.cArticulo R,String strFlags) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	
                	if (LOADED){
                		AddProducto(strArticuloCode,R,strFlags);
                	}
                }
                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem VALUE,cPersistArticulos.cArticulo Ra) {
                	cCommon.ClearSIOTOAST();
                	resetAutoCloseVentaTimer();
                	
                	// Kiosk mode never opens the long-press popup.
                	if ((LOADED) && (!cMain.currentPragma.ISKIOSK)){
                		ShowLongClickPopup(VALUE,Ra);
                	}
                }
                
				@Override
				public void onCreateArticulo(String strArticuloCode) {
                	resetAutoCloseVentaTimer();

					CreateProducto(strArticuloCode);
				}
	    	});
	    	//endregion
	    	
			//region Timer to show families
			Handler timerHandler3 = new Handler(Looper.getMainLooper());
			timerHandler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CPRODUCTOS != null){
						try{
							CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
						}catch(Exception e) {}
					}
				}
			}, 300);
			//endregion
			
		    CTICKET = new cTicketVista(context);
        	CTICKET.PARENTACTIVITY = this;
        	CTICKET.ReadOnly=false;
        	
        	//region Set timer actions
        	CTICKET.setOnActionsListener(ParkActions);
        	//endregion
        	
        	CTICKET.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyticket));
	    	
    	    //region Force familias and products
        	CTICKET.setOnRefreshCallback(new cTicketVista.iRefreshCallback() {
				@Override
				public void onForceFamiliasProducts() {
					resetAutoCloseVentaTimer();
					ForceRefreshBotonera();
				}
        	});
    	    //endregion

    	    //region Set ticket Listener
        	CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
				@Override
				public boolean onLineClicked(sdTicketLinea linea) {
                	cCommon.ClearSIOTOAST();
					resetAutoCloseVentaTimer();

					// An empty keyboard returns false, so the click is not reported as handled.
					// With any entry, the keyboard is cleared and true is returned, even when
					// permission or a price check refuses the change.
					if (!KB_IsEmpty()){
						//If Percent
						if (KB_IsPercent()){
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								KB_Clear();
								
								return true;
							}
							
							// Discounts are accepted only from 0 to 100 inclusive. Anything else
							// is rejected and the entry is cleared.
							if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Descuento_No_Permitido));

								KB_Clear();
								
								return true;
							}
							
							// Lines marked as invitation ("S") keep their discount. The typed
							// percent is discarded.
							if (!pBasics.isEquals(linea.getInvitacion(),"S")){
								linea.Freeze();
								
				            	linea.setPorcentajeDescuento(KB_GetPercent());
								
								//ImporteNeto
				            	if (cCacheTarifa.GetTarifaIVAINCLUIDO(linea.TicketRef.GetCabecera().getTarifa()))
				            		linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								else
				            		linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.ImporteArticuloBase,TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								
								linea.UnFreeze();
							}
							KB_Clear();
							
							return true;
						}
						
						//If Units
						if (KB_IsUnits()){
							//Check permission
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
							}
							else{
								
								// A typed 0 units marks the line as deleted ("D") and does not set
								// units to 0. This needs UP_BORRARLINEAS on top of
								// UP_MODIFICARLINEAS.
								if (KB_GetUnits()==0){
									//Check if user can delete
									if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)){
										linea.Freeze();
										linea.setEstado("D");
										linea.UnFreeze();
									}else{
										pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
									}
								}else{
									
									//Check sign
									if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")){
										float total = TICKET.GetCabecera().getImporte();
										if ((total > 0) && (KB_GetUnits() * linea.getImporteArticulo() < 0)){
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
											
											// Returns without KB_Clear, so the typed entry stays
											// on the keyboard.
											return true;
										}else if ((total < 0) && (KB_GetUnits() * linea.getImporteArticulo() > 0)){
											cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
											
											return true;
										}
									}
									
									//If decreases duplicate line
									if (KB_GetUnits() < linea.getUnidades()){
										sdTicketLinea NewR = new sdTicketLinea();
										NewR.Freeze();
										cTicket.getzTicket().DuplicateLinea(linea, NewR);

										//the new line holds the removed units as deleted
										NewR.setEstado("D");
										NewR.setUnidades(linea.getUnidades()-KB_GetUnits());
										NewR.Freeze();
										TICKET.AddTicketLineaNoNotifyCreation(NewR);
										// The split line is numbered with the list size after it
										// was added, so it lands last. A ticket that had 4 lines
										// numbers it 5.
										NewR.setLinea(TICKET.GetLineasTicket().size());
										NewR.setEstado("D");
										NewR.UnFreezeNoMessage();
									}
									
                                    linea.Freeze();
									linea.setUnidades(KB_GetUnits());
									
									//ImporteNeto
                                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(linea.TicketRef.GetCabecera().getTarifa()))
                                        linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
                                    else
                                        linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.ImporteArticuloBase,TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
									
									linea.UnFreeze();
								}
							}
						}
						
						//If PRICE
                        if (KB_IsPrice()){
							cPersistArticulos.cArticulo R2  = cPersistArticulos.generateArticulo(linea.getCodigoArticulo());
							// CanChangePrice may refuse the change. The keyboard is still cleared
							// below.
							if (CTICKET.CanChangePrice(linea.getCodigoArticulo(), true, R2)){
								linea.Freeze();
								
								//Importe linea
								String tarifauuid = TICKET.GetCabecera().getTarifa();
                                // A tax-included tariff stores the typed price as is. Otherwise
                                // taxes are added to it, using the article's UnidadValor from its
                                // database row.
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifauuid)){
                                	//IVAINCUIDO
                                	linea.setImporteArticulo(KB_GetPrice());
                                }
                                else{
                                	//Get IVA
                                    ContentValues AR = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                    linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(linea.getCodigoArticulo(), tarifauuid, KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),linea.getUnidades(),AR.getAsFloat("UnidadValor")));
                                }
								
                                //Importe Neto
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,linea.getImporteArticulo(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
                                else
                                    linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(),null,KB_GetPrice(),TICKET.GetCabecera(),linea.getUnidades(),linea.getPorcentajeDescuento()));
								
								linea.UnFreeze();    			 
							}
						}
						
						KB_Clear();
						
						return true;
					}
					
					return false;
				}
				
				@Override
				public boolean onCabeceraClicked() {
					resetAutoCloseVentaTimer();
					
					// cMV may still be null when the header is clicked. The click is then consumed
					// with no page change.
					if (cMV!=null) cMV.setPage("header");
					
					return true;
				}
	    	    
				@Override
				public void onTicketReaded(sdTicket R) {
					resetAutoCloseVentaTimer();
                	
                	// IOB is released under the static lock before R is checked, so the busy
                	// indicator is gone whether or not a ticket arrived.
                	synchronized(IOBOBJECT){
            			inoutBusy.destroy(IOB);
            			IOB = null;
            		}
                	
                	// A null ticket closes the screen instead of selling on it.
                	if (R == null){
                		ForceCerrarPantalla();
                	}else{
                		TICKET = R;
                		
                		// LOADED gates AddProducto and the long-press popup. Product taps that
                		// arrive before the ticket is read are dropped.
                		LOADED = true;
                    	
                    	//Si tiene configurado verificar stock en venta
                    	if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) 
                    		cPersistFamilias.RecalculateStocks();

    		    		// The current tariff, register and ticket number are set before the
    		    		// product buttons are refreshed.
    		    		cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
    		    		
    		    		cCore.CURRENT_TICKET_CAJA = TICKET.GetCabecera().getCaja();
    		    		cCore.CURRENT_TICKET_NUMERO = TICKET.GetCabecera().getNumticket();
						
    		    		//Refresh botoneras
                    	ForceRefreshBotonera();

                	}
				}

				@Override
				public void onTicketSaved() {
					
				}

				@Override
				public void onTicketChanged(sdTicket R) {
					resetAutoCloseVentaTimer();
				}

				@Override
				public void onJornadaClosed() {
					ForceCerrarPantalla();
				}
	    	});
	    	//endregion
	    	
	    	//region Set ticket and actions height
	    	ViewTreeObserver vto = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver(); 
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	            @Override
	            public boolean onPreDraw() {
	            	// A height of 0 means layout has not happened yet. The listener stays
	            	// registered and tries again on the next pre-draw.
	            	int h = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getHeight(); //height is ready

	                if (h!=0){
		                // The captured observer may no longer be alive. In that case the listener
		                // is removed from the view's current observer instead.
		                if (vto.isAlive()) {
		                	vto.removeOnPreDrawListener(this);
		                } else {
		                    if (((LinearLayout)findViewById(R.id.venta_lyopticket)) != null) {
		                    		((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver().removeOnPreDrawListener(this);
		                    }
		                }
						
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyticket)).getLayoutParams();

						if (!pBasics.isForcedPortrait()){
                            // The ticket gets two thirds of the pane minus 20dp, and the actions
                            // get one third. Example: h = 900 px gives 600 px minus 20dp for the
                            // ticket and 300 px for the actions. In forced portrait, the ticket
                            // keeps its layout height.
                            lp.height = (int) ((float) h / 3 * 2) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						}																						   
						((LinearLayout)findViewById(R.id.venta_lyticket)).setLayoutParams(lp);
						//set actions height
						LinearLayout.LayoutParams lpA = (LinearLayout.LayoutParams) ((LinearLayout)findViewById(R.id.venta_lyactions)).getLayoutParams();
						lpA.height = (int) ((float) h / 3);																						   
						((LinearLayout)findViewById(R.id.venta_lyactions)).setLayoutParams(lpA);
	                }					
	                
	                // Always true, so the frame is drawn even before the height is known.
	                return true;
	            }
		    });		
	    	//endregion
    	}
    	//endregion
    	//region NOT FULLSCREEN
    	else{
    		//***********************
    		//region Build keyboard & ticket wrapper
    		
    		//region CREATE PAGE INDICATOR
    		indicator = new CirclePageIndicator(context);
    		indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		indicator.setPadding(0, 0, 0, 8);
    		indicator.setBackgroundColor(Color.TRANSPARENT);
    		indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
    		
    		//region Slider
    		//Inicialize slider adapter with 2 pages
    		vPageAdapter = new sliderPagerAdapter();
    		//Inicialize view pager which will contain the 2 pages
    		vPager = new cCustomViewPager(context);
    		
    		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT,
    				RelativeLayout.LayoutParams.MATCH_PARENT);

    		vPager.setLayoutParams(lp2);
    		
    		//Set adapter
    		vPager.setAdapter(vPageAdapter);
    		
    		//Set page indicator adapter
    		indicator.setViewPager(vPager);

    		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
    			@Override
    			public void onPageScrollStateChanged(int arg0) {
    			}

    			@Override
    			public void onPageScrolled(int arg0, float arg1, int arg2) {
    			}

    			@Override
    			public void onPageSelected(int arg0) {
    			}
    			
            });
    		
    		//Add indicator
    		((LinearLayout)findViewById(R.id.venta_lyticket)).addView(indicator);
    		//endregion
    		
    		//****************
    		rootView = new LinearLayout(context);
    		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		rootView.setOrientation(LinearLayout.VERTICAL);
    		
    		((LinearLayout)findViewById(R.id.venta_lyticket)).addView(rootView);
    		//****************
    		
    		rootView.addView(vPager);
    		//****************
    		
    		keyboardView = new LinearLayout(context);
    		keyboardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		keyboardView.setOrientation(LinearLayout.VERTICAL);
    		
    		rootView.addView(keyboardView);
    		//endregion
    		
    		//***********************
    		//region Ticket page
    		LL[0] = new LinearLayout(context);
    		LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		LL[0].setOrientation(LinearLayout.VERTICAL);
    		// Side padding is in raw pixels, not dp.
    		LL[0].setPadding(10, 0, 10, 0);
        	
        	CTICKET = new cTicketVista(context);
        	CTICKET.PARENTACTIVITY = this;
        	CTICKET.ReadOnly=false;
        	
        	//region Set timer actions
            CTICKET.setOnActionsListener(ParkActions);
        	//endregion

        	CTICKET.CreateVisualComponent(LL[0]);
        	
    	    //region Force familias and products
        	CTICKET.setOnRefreshCallback(new cTicketVista.iRefreshCallback() {
				@Override
				public void onForceFamiliasProducts() {
					resetAutoCloseVentaTimer();

					ForceRefreshBotonera();
				}
        	});
    	    //endregion
    	    
    	    //region Set ticket Listener
        	CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
				@Override
				public boolean onLineClicked(sdTicketLinea linea) {
					// This compact handler only sets the field. It does no sign check, no split
					// into a deleted line, and no ImporteTotal recalculation. Zero units is not
					// treated as a delete.
					resetAutoCloseVentaTimer();
					
                	cCommon.ClearSIOTOAST();

					if (!KB_IsEmpty()){
						//If Percent
						if (KB_IsPercent()){
							if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
								
								KB_Clear();
								
								return true;
							}
							
							if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Descuento_No_Permitido));

								KB_Clear();
								
								return true;
							}
							
							if (!pBasics.isEquals(linea.getInvitacion(),"S")){
								linea.Freeze();
								
				            	linea.setPorcentajeDescuento(KB_GetPercent());
								
								linea.UnFreeze();
							}
								
							KB_Clear();
							
							return true;
						}
						
						//If Units
						if (KB_IsUnits()){
							// Typed units are written as is, including 0, whenever
							// UP_MODIFICARLINEAS is granted.
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
								linea.Freeze();
								
								linea.setUnidades(KB_GetUnits());

								linea.UnFreeze();
							}else{
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
							}
						}
						
						//If PRICE
                        if (KB_IsPrice()){
							cPersistArticulos.cArticulo R2  = cPersistArticulos.generateArticulo(linea.getCodigoArticulo());
							if (CTICKET.CanChangePrice(linea.getCodigoArticulo(), true, R2)){
								linea.Freeze();
								
								//Importe linea
								String tarifauuid = TICKET.GetCabecera().getTarifa();
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifauuid)){
                                	//IVAINCUIDO
                                	linea.setImporteArticulo(KB_GetPrice());
                                }
                                else{
                                	//Get IVA
                                    ContentValues AR = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());

                                    linea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(linea.getCodigoArticulo(), tarifauuid, KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),linea.getUnidades(),AR.getAsFloat("UnidadValor")));
                                }
								
								linea.UnFreeze();    			 
							}
						}
						
						KB_Clear();
						
						return true;
					}
					
					return false;
				}
				
				@Override
				public boolean onCabeceraClicked() {
					// Unlike the full-size handler, this one does not reset the auto-close timer.
					if (cMV!=null) cMV.setPage("header");
					
					return true;
				}
	    	    
				@Override
				public void onTicketReaded(sdTicket R) {
					resetAutoCloseVentaTimer();
                	
                	synchronized(IOBOBJECT){
            			inoutBusy.destroy(IOB);
            			IOB = null;
            		}
                	
                	if (R == null){
                		ForceCerrarPantalla();
                	}else{
                		TICKET = R;
                		
                		LOADED = true;
                    	
                    	//to allow change product
                    	if (LPRODUCTO!=null) LPRODUCTO.setTicket(TICKET);
                    	
                    	//Si tiene configurado verificar stock en venta
                    	if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) 
                    		cPersistFamilias.RecalculateStocks();
                    	
    		    		cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
    		    		
    		    		cCore.CURRENT_TICKET_CAJA = TICKET.GetCabecera().getCaja();
    		    		cCore.CURRENT_TICKET_NUMERO = TICKET.GetCabecera().getNumticket();
    		    		
    		    		//Refresh botoneras
                    	ForceRefreshBotonera();
                	}
				}

				@Override
				public void onTicketChanged(sdTicket R) {
					resetAutoCloseVentaTimer();
				}

				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onJornadaClosed() {
					ForceCerrarPantalla();
				}
	    	});
	    	//endregion
	    	
	    	//*************
	    	//region Remove the pre-draw listener once drawn
		    ViewTreeObserver vto = LL[0].getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	            @Override
	            public boolean onPreDraw() {
	                // The listener is removed on the first pre-draw and does nothing else with the
	                // layout.
	                if (vto.isAlive()) {
	                	vto.removeOnPreDrawListener(this);
	                } else {
	                    if (LL[0] != null) {
	                    	LL[0].getViewTreeObserver().removeOnPreDrawListener(this);
	                    }
	                }
					
	                int h = LL[0].getHeight(); //height is ready
					
	            	return true;
	            }
		    });		
	    	//endregion
		    //****************
		    LL[1] = new LinearLayout(context);
		    LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    LL[1].setOrientation(LinearLayout.VERTICAL);
		    LL[1].setPadding(10, 0, 10, 0);

		    // Inflated with attachToRoot false so that LL[1] gets the view through the explicit
		    // addView.
		    final RelativeLayout mProductos = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.productos, LL[1], false);
		    LL[1].addView(mProductos);			
    		
			//region Create Productos Opts (linea.setProducto ++ --)
			LPRODUCTO = new dProductoLinea(context,(RelativeLayout)mProductos.findViewById(R.id.productos_linea));
			LPRODUCTO.setLineOptions(new dProductoLinea.iLineOptions(){

				@Override
				public void onLinePlus(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.IncProducto(R, 1);
				}

				@Override
				public void onLineMinus(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.IncProducto(R, -1);
				}
				
				@Override
				public void onLineVoid(sdTicketLinea R) {
					resetAutoCloseVentaTimer();
					
					CTICKET.DeleteLinea(R);
				}
				
			});
			LPRODUCTO.Initialize();
			//endregion
			
			CPRODUCTOS = new cVentaProductos(context);

	    	CPRODUCTOS.setOrdenCocinaCallback(new cVentaProductos.iOrdenCocinaCallback(){
				@Override
				public void onSelect(String strSelected) {
					if (CTICKET!=null) CTICKET.setCurrentOrdenCocina(strSelected);
				}
	    	});
	    	
			// The grid is handed whatever TICKET holds now. The read ticket is assigned later in
			// onTicketReaded.
			CPRODUCTOS.SetTicket(TICKET);
			
			// A failure building the grid is reported as an incorrect resolution and stops setup.
			try{
				CPRODUCTOS.CreateVisualComponent((LinearLayout)mProductos.findViewById(R.id.productos_grid),this);
				}catch (Exception e){
					pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
					return false;
			    }
	    	
	    	CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String strFamilia) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();

                	FAMILIA = strFamilia;
                }
                
                @Override
                public void onArticuloSelect(String strArticuloCode,cPersistArticulos.cArticulo R,String strFlags) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();

                	if (LOADED){
                		AddProducto(strArticuloCode,R,strFlags);
                	}
                }
                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem VALUE,cPersistArticulos.cArticulo Ra) {
                	resetAutoCloseVentaTimer();
                	
                	cCommon.ClearSIOTOAST();
                	
                	if ((LOADED) && (!cMain.currentPragma.ISKIOSK)){
                		ShowLongClickPopup(VALUE,Ra);
                	}
                }
                
				@Override
				public void onCreateArticulo(String strArticuloCode) {
					resetAutoCloseVentaTimer();

					CreateProducto(strArticuloCode);
				}
	    	});

            // Links the ticket view to the line-options panel so line selections can reach it.
            CTICKET.PRODUCTOLINEA = LPRODUCTO;

	    	//Show Familias
			CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
    	}
    	
    	// Both branches either created CTICKET or returned false, so it is non-null here.
    	CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLinea R) {
				resetAutoCloseVentaTimer();

            }
        });
    	
		CreateVisualComponents();
		
		SetVentaActions();
		
		return true;    	
	}
}
