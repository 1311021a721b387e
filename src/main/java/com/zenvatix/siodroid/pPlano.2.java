package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.cAdvancedSpinner;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cZonasAdapter;
import com.zenvatix.siodroid.components.dListaTickets;
import com.zenvatix.siodroid.components.dPlano;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Screen that shows open tickets as a floor plan or as a list, filtered by zone. On full-size
 * screens it also shows the selected ticket beside them.
 */
public class pPlano extends cSiodroidActivity{
	/**
	 * Only created on full-size screens, so every use must allow it to be null.
	 */
	private cTicketVista CTICKET;
	private sdTicketCabecera LASTTICKET;
	String ORIGEN_CAJA;
	Integer ORIGEN_CODIGO;
	sdTicketCabecera ORIGEN_TICKET;
	PopupWindow Popup;
	private Context context;
	public cListaTicketsAdapter listaticketsAdapter;
	public String ZONA = "";
	
	private dPlano thePlano;
	private dListaTickets theListaTickets;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch reads the extras, so a result that comes back without an Intent is ignored
		// entirely, including request 50.
		if (data == null) return;
		
		Bundle extras = data.getExtras();
		
		switch (requestCode) {
		
			
			case 12:
				supportInvalidateOptionsMenu();
				
				if(pBasics.IsFullSize()){
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);	
					// getInt defaults to 0, so a missing CODIGO also empties the ticket view.
					if (CODIGO==0) {
						CTICKET.TICKET = null;
						CTICKET.ShowEmptyTicket();
					}
				}				
				
				break;
				
			case 10:
				// Marks the session as not logged in after a sale; request 50 sets it back to
				// true.
				ALREADY_LOGGED = false;	
				
				
				
				// Returning from a sale clears the globally held current ticket, so no later
				// screen sees it as still open.
				cCore.CURRENT_TICKET_CAJA = null;
				cCore.CURRENT_TICKET_NUMERO = null;
				
				Log.d("pPlano", "Returning from ACTIVITY_VENTA");
				
				SetPlanoActions();
				
				supportInvalidateOptionsMenu();
				
				if(pBasics.IsFullSize()){
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);
					String LASTACTION = extras.getString("LASTACTION");
					// Any CODIGO other than 0 means a ticket came back; 0, which is also the value
					// when the key is missing, empties the side ticket view.
					if (CODIGO!=0) LASTCOBRADO = false; else {
						if (CTICKET != null) {
							CTICKET.TICKET = null;
							CTICKET.ShowEmptyTicket();
						}
					}				

					// With USUARIOSINO set to "S", LASTCOBRADO only records whether the sale was
					// charged ("C"), and no ticket is opened here because the login result
					// (request 50) decides that.
					if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
						if (pBasics.isEquals(LASTACTION,"C")) LASTCOBRADO = true; else LASTCOBRADO = false;
					}
					else {
						if (pBasics.isEquals(LASTACTION,"C")) {
							LASTCOBRADO = true;

							String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
							// A new ticket opens by itself only when tables are not forced, there
							// is no default zone and MODELO is not "1", because those cases start
							// from the floor plan.
							if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
									&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
									&& !pBasics.isEquals("1",modelo)){
								CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
										false);
							}
						}
						else {
							LASTCOBRADO = false;
						}
					}
				}
				else {
					String CAJA = extras.getString("CAJA");
					Integer CODIGO = extras.getInt("CODIGO", 0);
					String LASTACTION = extras.getString("LASTACTION");
					
					if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
						if (pBasics.isEquals(LASTACTION,"C")) LASTCOBRADO = true; else LASTCOBRADO = false;
					}
					else {
						if (pBasics.isEquals(LASTACTION,"C")) {
							LASTCOBRADO = true;

							String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
							if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
									&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
									 && !pBasics.isEquals("1",modelo)){
								CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
										false);
							}
						}
						else {
							LASTCOBRADO = false;
						}
					}
				}				
				
				break;
				
			case 50:

				// Cancelling drops the shared family adapter held in cMain and closes the ticket
				// view before finishing.
				if (resultCode==Activity.RESULT_CANCELED) {
					final cMain MAIN = (cMain) (pPlano.this.context.getApplicationContext()); 
					if (cMain.ventaFamiliasAdapter!=null) { cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();cMain.ventaFamiliasAdapter = null; }
					if (CTICKET!=null) CTICKET.CloseView();
					finish();
					return;
				}
				
				ALREADY_LOGGED = true;
				
				SetPlanoActions();
				
				supportInvalidateOptionsMenu();
				
				// A new ticket or closing the screen after login only happens when the last sale
				// ended in a charge; otherwise the screen just stays open.
				if (!LASTCOBRADO) return;
				
				// Result 1 opens a new ticket; any other non-cancel result closes this screen the
				// same way a cancel does.
				if (resultCode==1) { // NUEVO TICKET
					String modelo = gsConfigData.GetConfig("CLNT", "MODELO");
					if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")
							&& !pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"))
							 && !pBasics.isEquals("1",modelo)){
						CreateTicket("","", gsConfigData.GetConfig("CAJA",	"CAJA"),
								false);
					}
				}
				else {
					final cMain MAIN = (cMain) (pPlano.this.context.getApplicationContext()); 
					if (cMain.ventaFamiliasAdapter!=null) { cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();cMain.ventaFamiliasAdapter = null; }
					if (CTICKET!=null) CTICKET.CloseView();
					finish();
				}
			break;
		}
	}

	/**
	 * Stays null here, so the zone spinner starts without an adapter until one is assigned
	 * elsewhere.
	 */
	private cZonasAdapter zonasAdapter = null;
	
	private void SetScreenView() {
		// Asignar vista
		if (!pBasics.IsFullSize())
			setContentView(R.layout.ticketsencursosimple);
		else
			setContentView(R.layout.ticketsencurso);	
		
		final Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay(); 
		final int differentiatingKey = cMain.context.getResources().getConfiguration().orientation;
		RelativeLayout rLayout;
		
		if(!pBasics.IsFullSize()){
			rLayout = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		}
		else
			rLayout = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		
        rLayout.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"loginbackgroundcolorforlogin", ""));        
        

        LinearLayout CABECERA = null;
        
		mCabecera = (LinearLayout) findViewById(R.id.plano_cabecera);
		CABECERA = mCabecera;
				
		
		// Montar cabecera para el diseño de esta Activity
		MountCabecera(context, CABECERA);		
		
		LinearLayout SURFACE = (LinearLayout) findViewById(R.id.plano_surface);

		// The plan and the list share this one adapter.
		listaticketsAdapter = new cListaTicketsAdapter(context);
		
		thePlano = new dPlano(context, listaticketsAdapter);		
		thePlano.ParentActivity = this;
		thePlano.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		thePlano.setPadding(0, 0, 0, 0);
		
		thePlano.setOnPlanoListener(new dPlano.OnPlanoListener() {
			
			@Override
			public void onPuestoSelect(String ZONA, String PUESTO, sdTicketCabecera TICKET) {
				if (TICKET!=null) {
					if(pBasics.IsFullSize()){
						LASTTICKET = TICKET;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET!=null) CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
					}					
				}
				else {
					if(pBasics.IsFullSize()){
						LASTTICKET = null;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET!=null) CTICKET.ShowEmptyTicket();	
					}
				}
				
			}
			
			@Override
			public void onTicketCobroRapido(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				CobroRapidoTicket(CAJA,CODIGO,TICKET);

			}

			@Override
			public void onTicketPreview(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA,CODIGO,TICKET);
				
			}

			@Override
			public void onTicketRecover(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				
				// Pad licences open the ticket directly, and other licences go through the MENU
				// variant.
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					RecoverTicket(CAJA,CODIGO, TICKET);
				else
					RecoverTicketMENU(CAJA,CODIGO, TICKET);
			}

			@Override
			public void onTicketDelete(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {		
				cCommon.ClearSIOTOAST();
				DeleteTicket(CAJA,CODIGO, TICKET);
			}
			
			@Override
			public void onTicketDesbloquea(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA,CODIGO, TICKET);	
			}

			@Override
			public void onTicketNew(String ZONA, String PUESTO, String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					CreateTicket(ZONA, PUESTO, CAJA, true);
				else
					CreateTicketMENU(ZONA, PUESTO, CAJA);
					
			}

			@Override
			public void onTicketProforma(String CAJA, Integer CODIGO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA,CODIGO,TICKET);
								
			}

			@Override
			public void onTicketBeginMove(String Caja, Integer Numero, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();				
				
				// The origin is kept until the drop so MoveTicket can be given the source ticket;
				// the cancel button leaves move mode without moving.
				ORIGEN_CAJA = Caja;
				ORIGEN_CODIGO = Numero;
				ORIGEN_TICKET = TICKET;
				setIsMooving(true);	
				
			}

			@Override
			public void onTicketEndMove(String Caja, Integer Numero, String ZONA, String PUESTO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();				
				
				// The move runs before move mode is switched off.
				MoveTicket(Caja,Numero,ZONA,PUESTO,TICKET);
				setIsMooving(false);
				
			}
			
		});
		
		// Both views start hidden; the stored vistalista below decides which one is shown.
		thePlano.setVisibility(View.GONE);
		SURFACE.addView(thePlano);
		
		
		theListaTickets = new dListaTickets(context, listaticketsAdapter);		
		theListaTickets.ParentActivity = this;
		theListaTickets.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		theListaTickets.setPadding(0, 0, 0, 0);
		
		theListaTickets.setOnListaTicketsListener(new dListaTickets.OnListaTicketsListener() {
			

			@Override
			public void onTicketSelect(sdTicketCabecera TICKET) {
				if (TICKET!=null) {
					if(pBasics.IsFullSize()){
						LASTTICKET = TICKET;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET!=null) CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());	
					}					
				}
				else {
					if(pBasics.IsFullSize()){
						LASTTICKET = null;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET!=null) CTICKET.ShowEmptyTicket();	
					}
				}
				
			}
			
			@Override
			public void onTicketCobroRapido(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				CobroRapidoTicket(CAJA,CODIGO,TICKET);

			}

			@Override
			public void onTicketPreview(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA,CODIGO,TICKET);
				
			}

			@Override
			public void onTicketRecover(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					RecoverTicket(CAJA,CODIGO, TICKET);
				else
					RecoverTicketMENU(CAJA,CODIGO, TICKET);
			}

			@Override
			public void onTicketDelete(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				DeleteTicket(CAJA,CODIGO, TICKET);
			}
			
			@Override
			public void onTicketDesbloquea(String CAJA, Integer CODIGO, sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA,CODIGO, TICKET);	
			}

			@Override
			public void onTicketNew(String ZONA, String PUESTO, String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad)
					CreateTicket(ZONA, PUESTO, CAJA, true);
				else
					CreateTicketMENU(ZONA, PUESTO, CAJA);	
			}

			@Override
			public void onTicketProforma(String CAJA, Integer CODIGO,
					sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA,CODIGO,TICKET);
				
			}
			
		});
		
		theListaTickets.setVisibility(View.GONE);
		SURFACE.addView(theListaTickets);
		
		cAdvancedSpinner spinnerZona = (cAdvancedSpinner)	findViewById(R.id.plano_toolbar_zona);
		spinnerZona.setAdapter(zonasAdapter);
		
		spinnerZona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	String SELECTED = parent.getItemAtPosition(pos).toString();
		    	// ZONA takes the selected item's text, which is then used to filter both views.
		    	ZONA = SELECTED;
		    	ExecuteZonaSeleccion();
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		    	 
		    }
		});
		
		
		spinnerZona.setSpinnerEventsListener(new cAdvancedSpinner.OnSpinnerEventsListener() {

		    @Override
		    public void onSpinnerOpened(Spinner spinner) {
		        // Keeps track of whether the zone dropdown is currently open.
		        SPINNER_OPEN = true;
		    }

		    @Override
		    public void onSpinnerClosed(Spinner spinner) {
		        SPINNER_OPEN = false;
		    }
		});
		
		Button BT_ZONA  = (Button) findViewById(R.id.plano_toolbar_zonabutton);		
		BT_ZONA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
	    		Spinner spinner = (Spinner)	findViewById(R.id.plano_toolbar_zona);
	    		spinner.performClick();
									
			}
		});
		
		final Button BT_GRID  = (Button) findViewById(R.id.plano_toolbar_gridbutton);		
		BT_GRID.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				cCommon.ClearSIOTOAST();
				// Cambiar vista en plano
				thePlano.setRejillaView(!thePlano.getRejillaView());
				// The label names the mode the button switches to, not the current one.
				if (!thePlano.getRejillaView()) 
					((Button)v).setText(cCommon.getLanguageString(R.string.CUADRICULA));
				else
					((Button)v).setText(cCommon.getLanguageString(R.string.REAL));
				
			}
		});
		
		
		final Button BT_VIEW  = (Button) findViewById(R.id.plano_toolbar_viewbutton);		
		BT_VIEW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				if (!vistalista) {
					vistalista = true;
					thePlano.setVisibility(View.GONE);
					theListaTickets.setVisibility(View.VISIBLE);
					theListaTickets.SetZonaAndRefresh(ZONA);
					((Button)v).setText(cCommon.getLanguageString(R.string.PLANO));
					// The grid/real toggle only affects the plan, so it is disabled while the list
					// is shown.
					BT_GRID.setEnabled(false);
				}
				else {
					vistalista = false;
					thePlano.setVisibility(View.VISIBLE);
					theListaTickets.setVisibility(View.GONE);
					thePlano.SetZonaAndRefresh(ZONA);
					((Button)v).setText(cCommon.getLanguageString(R.string.LISTA));
					BT_GRID.setEnabled(true);
				}
				
			}
		});
		

		bt_cancelmove = (Button) findViewById(R.id.plano_toolbar_cancelmove);		
		bt_cancelmove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				setIsMooving(false);				
			}
		});
		
		int TEXTCOLOR = Color.WHITE;
		bt_cancelmove.setTextColor(TEXTCOLOR);
		bt_cancelmove.setText(cCommon.getLanguageString(R.string.Cancelar));
		
		
		// Mostrar vista establecida actual
		if (vistalista) {
			// This repeats the toggle logic so the view chosen before is restored when the layout
			// is rebuilt.
			vistalista = true;
			thePlano.setVisibility(View.GONE);
			theListaTickets.setVisibility(View.VISIBLE);
			theListaTickets.SetZonaAndRefresh(ZONA);
			BT_VIEW.setText(cCommon.getLanguageString(R.string.PLANO));
			BT_GRID.setEnabled(false);
		}
		else {
			vistalista = false;
			thePlano.setVisibility(View.VISIBLE);
			theListaTickets.setVisibility(View.GONE);
			thePlano.SetZonaAndRefresh(ZONA);
			BT_VIEW.setText(cCommon.getLanguageString(R.string.LISTA));
			BT_GRID.setEnabled(true);
		}
		
		if (!thePlano.getRejillaView()) 
			BT_GRID.setText(cCommon.getLanguageString(R.string.CUADRICULA));
		else
			BT_GRID.setText(cCommon.getLanguageString(R.string.REAL));
		
	    if(pBasics.IsFullSize()){
	    	//Si es tablet, se muestran el plano y los tickets
			CTICKET = new cTicketVista(context);
			CTICKET.CreateVisualComponent((LinearLayout) (findViewById(R.id.ticket_surface)));
	    }
		

		// Both orientations apply the same popup sizing; it only resizes a popup that is already
		// showing.
		if (IsDisplayPortrait()) {
			if (Popup!=null) {
				if (Popup.isShowing()) {
					if(pBasics.IsFullSize()){
						// The popup width is the screen width minus 50, capped at 500, and its
						// height is the screen height minus 150; for example, 800 px gives 500 and
						// 480 px gives 430.
						int Width = display.getWidth()-50;
						if (Width>500) Width=500;
						Popup.update(Width,display.getHeight()-150);
					}
					else
						Popup.update(display.getWidth(),display.getHeight());
				}
			}
		}
		else {
			if (Popup!=null) {
				if (Popup.isShowing()) {
					if(pBasics.IsFullSize()){
						int Width = display.getWidth()-50;
						if (Width>500) Width=500;
						Popup.update(Width,display.getHeight()-150);
					}
					else
						Popup.update(display.getWidth(),display.getHeight());
				}
			}
		}
		
		// This runs after both views were refreshed above, so those calls used the previous ZONA;
		// SetNombreZona and the calls after it see the default zone.
		String ZONAPORDEFECTO = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO"); 
		if ( (pBasics.isNotNullAndEmpty(ZONAPORDEFECTO)) )  {			
			ZONA = ZONAPORDEFECTO;
		}
		
		
		SetNombreZona();
		CreateVisualComponent();
		SetPlanoActions();	
	}
	
	Button bt_cancelmove;
	
	private Boolean vistalista = false;
	
	/**
	 * Zone and seat of the last selection; list selections set them to empty strings.
	 */
	private String LASTZONA = "";
	private String LASTPUESTO = "";
	
	private boolean SPINNER_OPEN = false;
	/**
	 * Starts true so that the first login result can open a ticket or close the screen.
	 */
	boolean LASTCOBRADO = true;
	protected boolean ALREADY_LOGGED = false;
	LinearLayout mCabecera;
	
	
}
