/*
 * Runs a point-of-sale ticket screen as chains of asynchronous steps that hand control to one
 * another through callbacks. Opening a new ticket runs licence and server-version checks, an
 * optional fiscal-device check and optional TipoServicio and tariff popups before cDBTicket
 * creates it; the customer and comensales prompts follow. Adding a product goes from
 * AddProductoGeneric onto the main thread, through age, pack, variant, weight, price and stock
 * checks, into an AddProductoThread whose main-thread follow-up is serialised by one shared fair
 * semaphore. Actions that need a ticket while none is loaded register a one-shot
 * onInternalNewTicketListener, create the ticket with the zone, post and till stored by
 * PreCreateNewTicket, and resume when it reports. Line edits from the keyboard panel and from the
 * long-press popup are bracketed by Freeze and UnFreeze on the line.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioNombre;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import com.zenvatix.siodroid.helpers.cVentaTextoCocina;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaTarifa;
import com.zenvatix.siodroid.helpers.cVentaTipoServicio;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBTicket;
import java.util.List;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import android.util.Log;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.helpers.cVentaDiferenciaciones;
import com.zenvatix.siodroid.helpers.cVentaPacks;
import java.text.DecimalFormat;
import android.widget.Button;
import com.zenvatix.siobase.common.pImage;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import com.zenvatix.siodroid.pLoginNew;
import android.os.Bundle;
import com.zenvatix.siodroid.pMantenimientosSelector;
import com.zenvatix.siodroid.helpers.cVentaComensales;
import java.util.TimerTask;
import android.os.Message;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.database.cDBProductos;

/**
 * Ticket view: builds the ticket header and line list inside a parent view, drives the customer
 * display, and runs the checks and popups needed before a new ticket is created.
 *
 * Fills the ticket header views from a cTicketAdapterV2 and clears them for an empty ticket. It
 * caches looked-up views, the last parsed date and the last user so repeated refreshes only redo
 * what changed.
 *
 * Holds the ticket shown on screen: it saves, locks and unlocks it through cDBTicket tasks, and
 * builds the long-press action popup for its lines.
 *
 * Holds the ticket that the nested recalculation and insertion code works on, so TICKET must be
 * set before any of it runs. mLanguage is the language passed to article lookups.
 */
public class cTicketVista {
	/**
	 * Static, so it is shared by every cTicketVista instance. setProgress holds it while appending
	 * a new line to TICKET, numbering it and recalculating taxes and totals, so two add tasks
	 * cannot interleave those steps.
	 */
	private static Object sRecalculaLock = new Object();
    ///////////////////////////////////////
    /// VARIABLES INTERNAS
    ///////////////////////////////////////

	private static final Object IOBOBJECT = new Object();
	/**
	 * Action bar built by the latest ShowLongClickPopup and replaced on each long press. DoAction
	 * hides it after most actions, and the inc/dec discard path in AddProductoThread hides it too;
	 * it is null until the first long press.
	 */
	gsActionBar ABAR;
	/**
	 * Used only by InitProcLastItemLegacy, which cancels and replaces it on every call, so only
	 * the most recently scheduled selection runs.
	 */
	private Timer TIMER;
	/**
	 * Till, post and zone stored by PreCreateNewTicket. Every path that has to create a ticket
	 * before continuing (adding a product, setCliente, the tariff, TipoServicio, comensales and
	 * price popups) passes these to CreateNewTicket; they stay null until PreCreateNewTicket runs.
	 */
	private String ___CAJA;
	private String ___PUESTO;
    //El zona,puesto y caja
	private String ___ZONA;
    //El mCurrentOrdenCocina
	private String mCurrentOrdenCocina;
    //endregion ///////////////////////////////////////////////////////////////////////////////

    //GRID
	private ListView gridTicket;
    //El adapter
    // private members
	cTicketAdapterV2 ticketAdapter = null;
    //El ticket en curso
    ///////////////////////////////////////////////////////////////////////////////
    //region GLOBAL VARIABLES

	public sdTicket TICKET;

    //El estado
    // public members
	public Boolean ReadOnly = true;
	/**
	 * Together with ReadOnly, blocks the header tap and the user-photo login tap wired in
	 * CreateVisualComponent; either flag being true is enough to block them.
	 */
	public Boolean CabeceraReadOnly = false;
    /**
     * IsPack and IsKiosk are unboxed in CreateVisualComponent and must be non-null before it runs.
     */
    //Propósito del ticket...
	public Boolean IsPack = false;
	/**
	 * In kiosk mode the smaller kiosk header layout and ShowCabecera_Kiosk are used, list dividers
	 * get zero height and the scrollbar stays visible. The flag is also copied into each adapter
	 * and passed to the suplementos, modificadores and pack popups.
	 */
	public Boolean IsKiosk = false;
	/**
	 * Copied onto each new cTicketAdapterV2 when a ticket is shown; this class reads it nowhere
	 * else.
	 */
	public String PRODUCT_ONLY = null;
	/**
	 * Optional detail views for one line. Both are cleared when a ticket is read or a line
	 * deleted, and pointed at the line an add task produced once the main-thread follow-up runs.
	 */
	public dProductoLinea PRODUCTOLINEA = null;
	public dPadLinea PADLINEA = null;
	public int mLanguage = -1;
	/**
	 * Called at the start of both ShowCabecera variants with TICKET, before the layout null check,
	 * so it fires even when no header view has been created and may receive null.
	 */
	private iShowCabeceraCallback onShowCabeceraCallback;
	/**
	 * Asked to reload families and products after a customer, tariff or TipoServicio change has
	 * updated the ticket's tariff and cCore.CURRENT_TARIFA.
	 */
	private iRefreshCallback onRefreshCallback;
    //Botonera del teclado
	public cBotoneraTicket cMV;
	/**
	 * Lets the host mirror the header elsewhere; showCabecera receives the current TICKET on every
	 * ShowCabecera call, including while it is null.
	 */
	public interface iShowCabeceraCallback {
		void showCabecera(sdTicket parentTicket);
	}

	/**
	 * Single hook used after the ticket's tariff may have changed, so the host can rebuild its
	 * product lists for the new tariff.
	 */
	public interface iRefreshCallback {
		void onForceFamiliasProducts();
	}

	/**
	 * Notified when an increment or decrement brings a line to zero units and AddProductoThread
	 * marks it D; the call comes from the add task's worker thread, not the main thread.
	 */
	public interface OnLineaDescartadaListener {
		void LineaDescartada(sdTicketLinea Linea);
	}

	/**
	 * Optional; while null, discarded lines are not reported.
	 */
	OnLineaDescartadaListener onLineaDescartada = null;

	/**
	 * Lets the host veto deleting a particular line. A false return shows the articuloobligatorio
	 * toast, and DeleteLinea stops before the permission checks and before any question.
	 */
	public interface OnCanDeleteLineListener {
		boolean CanDelete(sdTicketLinea Linea);
	}

	OnCanDeleteLineListener onCanDelete = null;

    /**
     * onTicketReaded receives null when new-ticket creation is refused by the licence, version or
     * fiscal-device checks.
     */
//region interfaces
	public interface OnTicketListener {
		/**
		 * Returning true consumes the click: the adapter's onClick handlers then neither switch
		 * the keyboard panel to the line page nor adjust its keys, and report the click as not
		 * handled.
		 */
		boolean onLineClicked(sdTicketLinea linea);

		/**
		 * Called from ShowPopupCabecera right after remarkCabecera has given the header its
		 * highlighted background; nothing in this class calls unRemarkCabecera to restore it.
		 */
		boolean onCabeceraClicked();

		/**
		 * Raised when opening the journey reports syLOCKJOURNEY, instead of showing the ticket,
		 * and also after ticket creation fails for that same reason.
		 */
		void onJornadaClosed();

		/**
		 * Raised after the adapter reports a change, once TICKET has been replaced by the
		 * adapter's ticket and the header redrawn.
		 */
		void onTicketChanged(sdTicket Ticket);

		/**
		 * ShowTicket_Internal also raises this with whatever TICKET holds when it ends, which is
		 * null when it was given no ticket or when the load threw.
		 */
		void onTicketReaded(sdTicket Ticket);

		void onTicketSaved();
	}

	private OnTicketListener onTicketListener = null;
	/**
	 * Host timer control. The suplementos, modificadores and pack popups call StopAutopark as they
	 * open and StartAutopark when they close, so the host's timer is paused while one of them is
	 * open.
	 */
	public interface OnActionsListener {
		void onStartTimer();

		void onStopTimer();
	}

    //Listeners
	private OnActionsListener onActionsListener;

	public interface OnNewTicketListener {
		void onNewTicketCreated(sdTicket parentTicket);
	}

	OnNewTicketListener onNewTicketListener = null;

    /**
     * Receives null on the same refused-creation paths as onTicketReaded.
     *
     * setCliente registers this to continue once a ticket has been created; t is null if creation
     * produced no ticket.
     */
	public interface OnInternalNewTicketListener {
		/**
		 * Holds at most one pending continuation; setting a new one replaces the old. The
		 * continuations registered in this class clear it with
		 * setOnInternalNewTicketListener(null) once they run, so each fires once.
		 */
		void onNewTicketCreated(sdTicket parentTicket);
	}

	OnInternalNewTicketListener onInternalNewTicketListener = null;

	DataSetObserver DSO = new DataSetObserver() {
		@Override
		public void onInvalidated() {
		}

		@Override
		public void onChanged() {
		}
	};

	/**
	 * True until the first VFD_Display after a ticket is shown; it is passed as the first-entry
	 * flag to Command_ShowSaleLine and cleared afterwards. ShowTicket_Internal and
	 * ShowTicket_Internal_1 set it back to true.
	 */
	boolean FIRSTENTRY = true;
	/**
	 * Customer display and scale loaded once in the constructor. A null value means the device is
	 * absent; VFD_Clear, the VFD_Display overloads and the weight path each check for null before
	 * use.
	 */
	gsDeviceVFD DeviceVFD;
	gsDeviceSCA DeviceSCA;

	RelativeLayout cabeceraTicket;
    //Componentes visuales
	private View viewCabecera;
	/**
	 * Header container created in CreateVisualComponent. Both ShowCabecera variants return early
	 * while it is null, and VFD_Clear posts its command through it.
	 */
	private LinearLayout layoutCabecera;
	/**
	 * Whether adding a tipo 1 article merges into an existing matching line. It is re-read from
	 * CLNT/CONSOLIDARSINO in CreateVisualComponent, so it stays true until that method runs.
	 */
	private Boolean CONSOLIDAR = true;

	Object SYNC_ADD_LINEA = new Object();
	/**
	 * A binary, fair semaphore: one holder at a time, with waiting threads served in arrival
	 * order.
	 *
     * The same semaphore is handed to every AddProductoThread started here.
	 */
	private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);

	/**
	 * Busy indicator shown by ShowPack. It is read and written only inside synchronized
	 * (IOBOBJECT) blocks, so a second ShowPack reuses an indicator still on screen instead of
	 * opening another.
	 */
	inoutBusy IOB = null;

	// ////////////////////////////////////////////////////////////////////////
	// Especificos para las propiedades de la cabecera
	private TextView tv_cabeceracodigo = null;
	/**
	 * Each of these views is looked up lazily the first time a ShowCabecera method needs it and
	 * then reused; ShowEmptyTicket looks the same ids up directly each time instead.
	 */
	private TextView tv_cabecerafecha = null;
	private TextView tv_cabeceraimporte = null;
	private TextView tv_cabecerabruto = null;
	private TextView tv_cabeceradescuento = null;
	private TextView tv_cabeceratextodescuento = null;
	private TextView tv_cabeceracliente = null;
	private TextView tv_cabeceratarifa = null;
	private TextView tv_cabeceraservicio = null;
	private TextView tv_cabecerapuesto = null;
	private TextView tv_cabecerazona = null;
	/**
	 * Row containers whose visibility ShowCabecera_Regular switches between VISIBLE and INVISIBLE,
	 * so a hidden row still keeps its space in the header.
	 */
	private LinearLayout tv_cabeceralcliente = null;
	private LinearLayout tv_cabeceraltarifa = null;
	private LinearLayout tv_cabeceralservicio = null;
	private LinearLayout tv_cabeceralpuesto = null;
	private LinearLayout tv_cabeceralzona = null;
	// ////////////////////////////////////////////////////////////////////////////////////

	public cTicketVista(Context context) {
		// Only the context is kept here; views are built later by CreateVisualComponent, which
		// must run before VFD_Clear or any ShowCabecera output.
		this.mContext = context;
		// Devices are loaded once per view instance; a null result disables display output or
		// scale reading for this view.
		DeviceVFD = dDevices.LoadDeviceVFD();
		DeviceSCA = dDevices.LoadDeviceSCA();
	}

	/**
	 * Parses FechaCreacion strings with the same yyyyMMddHHmmss pattern that AddProductoThread
	 * uses to stamp new lines; used only by the ShowCabecera methods.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Cache of the last parsed creation date: the raw string, its Date and its toLocaleString
	 * text. ShowCabecera parses again only when the header's string differs from fCreacionString.
	 */
	Date fCreacion = null;
	String fCreacionString = null;
	String fCreacionLocale = "";
	/**
	 * Code of the creation user whose photo is on screen. The photo is reloaded only when the
	 * header's user differs; starting empty makes the first real user load it.
	 */
	private String Last_Usuario_Codigo = "";

	/**
	 * When set, the long-press action bar is built with this context instead of mContext.
	 */
	public Context POPUPCONTEXT = null;

	/**
	 * One listener added to every action made by CreateAction; it forwards each tap to DoAction
	 * with the tapped action.
	 */
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction action, String group, String page) {
			DoAction(action);
		}

		@Override
		public void onChangeEnabled(gsAction action) {

		}
	};

	/**
	 * When set, ShowLongClickPopup hands the filled action bar to OnShow and does not create or
	 * show it itself.
	 */
	public interface CreatePopupViewListener {
		void OnShow(gsActionBar actionBar);
	}

	CreatePopupViewListener onCreatePopupViewListener = null;
    //El contexto
	Context mContext;

	/**
	 * WindowClosed receives true when a customer was chosen in the selector and false for any
	 * other outcome, including a declined or accepted removal.
	 */
	public interface IShowViewClientesCallback {
		public void WindowClosed(boolean CUSTOMER_FORM_CLOSED);
	}

	/**
	 * One-shot wrapper set by ShowViewClientes(callback) and cleared after it fires;
	 * onActivityResult for request 100 calls it.
	 */
	private IShowViewClientesCallback mShowViewClientesCallback;

	/**
	 * Activity used to start the customer and discount selectors; while it is null, the
	 * ShowViewClientes and ShowViewDescuentos methods do nothing.
	 */
	public Activity PARENTACTIVITY = null;
    //Flag que indica si estamos leyendo el botón para hacer login
	public boolean IS_LOGEANDO_NOW = false;
    //Listener para el panel de teclado
	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {
		// Acts only on Custom keys while a line is selected. Every button code is compared in turn
		// rather than in a switch, so one press runs at most the single matching block and unknown
		// codes do nothing.
		@Override
		public void onKeyPress(String BtnId, gsKeyboardPanelKey button) {
			if (button != null) {
				if (button.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
					if (ticketAdapter != null) {
						if (ticketAdapter.getSelectedElement() != null) {
							// Quantity +
							if (pBasics.isEquals(button.getCode(), "Plus")) {
								// Plus on a line at -1 units would bring it to 0, which
								// AddProductoThread treats as discarding the line. So users
								// without UP_BORRARLINEAS get the not-authorised toast there, and
								// any other line is incremented.
								if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)) {
									if (ticketAdapter.getSelectedElement() != null) {
										if (ticketAdapter.getSelectedElement()
												.getUnidades() == -1) {
											gsSioToast.ShowErrorToast(cCommon
													.getLanguageString(R.string.usuarionoautorizado));
										} else {
											IncProducto(
													ticketAdapter
															.getSelectedElement(),
													1.0f);
										}
									} else {
										IncProducto(
												ticketAdapter
														.getSelectedElement(), 1.0f);
									}
								} else {
									IncProducto(ticketAdapter
											.getSelectedElement(), 1.0f);
								}
							}
							// Quantity -
							if (pBasics.isEquals(button.getCode(), "Minus")) {
								// Mirror of the Plus rule: from 1 unit a decrement reaches 0 and
								// discards the line, so it needs UP_BORRARLINEAS. For example 3
								// units down to 2 is allowed for everyone.
								if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)) {
									if (ticketAdapter.getSelectedElement() != null) {
										if (ticketAdapter.getSelectedElement()
												.getUnidades() == 1) {
											gsSioToast.ShowErrorToast(cCommon
													.getLanguageString(R.string.usuarionoautorizado));
										} else {
											IncProducto(
													ticketAdapter
															.getSelectedElement(),
													-1.0f);
										}
									} else {
										IncProducto(
												ticketAdapter
														.getSelectedElement(),
												-1.0f);
									}
								} else {
									IncProducto(
											ticketAdapter.getSelectedElement(),
											-1.0f);
								}
							}

							// Borrar linea
							if (pBasics.isEquals(button.getCode(), "Delete")) {
								// DeleteLinea applies its own host veto, permission check and
								// confirmation question before anything is changed.
								DeleteLinea(ticketAdapter.getSelectedElement());
							}

							// Suplementos
							if (pBasics.isEquals(button.getCode(),
									"Suplementos")) {
								// Paused before the popup opens and restarted from its
								// value-button handler when it closes.
								StopAutopark();
								// The popup edits suplementos of the selected line inside TICKET;
								// TarifaActual is taken from the line itself, not from the ticket
								// header.
								final cVentaSuplementos suplemento = new cVentaSuplementos(
										mContext, mContext, IsKiosk);
								suplemento.TicketActual = TICKET;
								suplemento.LineaActual = ticketAdapter
										.getSelectedElement();
								suplemento.TarifaActual = ticketAdapter
										.getSelectedElement().getTarifa();
								suplemento.Master = ticketAdapter
										.getSelectedElement()
										.getCodigoArticulo();
								suplemento.mLanguage = mLanguage;
								suplemento
										.setCardCaption(cCommon
												.getLanguageString(R.string.Suplementos));
								suplemento.setCardKind(pEnum.CardKind.Unbound);
								suplemento.setCardParent(mContext);
								suplemento.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									@Override
									public Boolean ValueButtonClick(
											Object sender, final int ActionID,
											final ArrayList<String> Result) {
										// Whatever ActionID the popup reports, the host timer is
										// restarted and true returned.
										StartAutopark();
										return true;
									}

								});
								suplemento.CreateLayout("main");
							}

							// Modificadores
							if (pBasics.isEquals(button.getCode(),
									"Modificadores")) {
								StopAutopark();
								// Same flow as the suplementos popup, with no tariff passed.
								final cVentaModificadores suplemento = new cVentaModificadores(
										mContext, mContext, IsKiosk);
								suplemento.TicketActual = TICKET;
								suplemento.LineaActual = ticketAdapter
										.getSelectedElement();
								suplemento.Master = ticketAdapter
										.getSelectedElement()
										.getCodigoArticulo();
								suplemento.mLanguage = mLanguage;
								suplemento
										.setCardCaption(cCommon
												.getLanguageString(R.string.Modificadores));
								suplemento.setCardKind(pEnum.CardKind.Unbound);
								suplemento.setCardParent(mContext);
								suplemento.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									@Override
									public Boolean ValueButtonClick(
											Object sender, final int ActionID,
											final ArrayList<String> Result) {
										StartAutopark();
										return true;
									}
								});
								suplemento.CreateLayout("main");
							}

							// Packs
							if (pBasics.isEquals(button.getCode(), "Packs")) {
								// Opens the pack editor for the selected line; with a null
								// listener nothing is signalled when it closes apart from the
								// adapter rebuild done by ShowPack.
								ShowPack(ticketAdapter.getSelectedElement(),
										null);
							}

							// Invitar
							if (pBasics.isEquals(button.getCode(), "Invitar")) {
								// Invitar toggles. A line without the S mark gets a question first
								// and is then set to S with 100% discount; a line already marked
								// is reverted to no mark and 0% without asking.
								if (!pBasics.isEquals(ticketAdapter
										.getSelectedElement().getInvitacion(),
										"S")) {
									pQuestion
											.RunNoModal(
													cCommon.getLanguageString(R.string.Informacion_al_usuario),
													cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__),
													mContext,
													new pQuestion.OnDialogResult() {
														@Override
														public void onResult(
																Object sender,
																pQuestion.DialogResult dialogresult) {
															if (dialogresult == pQuestion.DialogResult.OK) {
																if (ticketAdapter != null) {
																	// The selected line is fetched again when the answer
																	// arrives.
																	sdTicketLinea aux = ticketAdapter
																			.getSelectedElement();
																	// Every line edit in this class is bracketed by
																	// Freeze and UnFreeze on the line, with all setters
																	// called in between.
																	aux.Freeze();
																	aux.setInvitacion("S");
																	aux.setPorcentajeDescuento(100.0f);
																	aux.UnFreeze();
																}
															}
														}
													});
								} else {
									sdTicketLinea aux = ticketAdapter
											.getSelectedElement();
									aux.Freeze();
									aux.setInvitacion("");
									aux.setPorcentajeDescuento(0.0f);
									aux.UnFreeze();
								}
							}

							// Cambiar nombre
							if (pBasics.isEquals(button.getCode(), "Nombre")) {
								// Nombre also toggles: an empty name opens the rename popup, while
								// an existing name is cleared straight away without a popup.
								if (!pBasics.isNotNullAndEmpty(ticketAdapter
										.getSelectedElement().getNombre())) {
									final cVentaCambioNombre cAMS = new cVentaCambioNombre(
											mContext, mContext);
									cAMS.NombreActual = ticketAdapter
											.getSelectedElement().getNombre();
									cAMS.setCardCaption(cCommon
											.getLanguageString(R.string.Cambiar_Nombre));
									cAMS.setCardKind(pEnum.CardKind.Unbound);
									cAMS.setCardParent(mContext);
									cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
										@Override
										public Boolean ValueButtonClick(
												Object sender,
												final int ActionID,
												final ArrayList<String> Result) {
											// ActionID 0 stores the typed name; any other ID
											// leaves the line unchanged.
											if (ActionID == 0) {
												String cambionombre = cAMS
														.GetCurrentValue();
												sdTicketLinea aux = ticketAdapter
														.getSelectedElement();
												aux.Freeze();
												aux.setNombre(cambionombre);
												aux.UnFreeze();
											}
											return true;
										}
									});
									cAMS.CreateLayout("main");
								} else {
									sdTicketLinea aux = ticketAdapter
											.getSelectedElement();
									aux.Freeze();
									aux.setNombre("");
									aux.UnFreeze();
								}
							}

							// Texto Cocina
							if (pBasics.isEquals(button.getCode(), "Cocina")) {
								// Texto cocina popup starting from the line's current text:
								// ActionID 0 stores the typed text, ActionID 1 asks before
								// clearing it.
								final cVentaTextoCocina cAMS = new cVentaTextoCocina(
										mContext, mContext);
								cAMS.TextoActual = ticketAdapter
										.getSelectedElement().getTextoCocina();
								cAMS.setCardCaption(cCommon
										.getLanguageString(R.string.Texto_Cocina));
								cAMS.setCardKind(pEnum.CardKind.Unbound);
								cAMS.setCardParent(mContext);
								cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									@Override
									public Boolean ValueButtonClick(
											Object sender, final int ActionID,
											final ArrayList<String> Result) {
										// Typed text replaces the line's TextoCocina as entered.
										if (ActionID == 0) {
											String cambionombre = cAMS
													.GetCurrentValue();
											sdTicketLinea aux = ticketAdapter
													.getSelectedElement();
											aux.Freeze();
											aux.setTextoCocina(cambionombre);
											aux.UnFreeze();
										} else {
											// Clearing needs a second confirmation; the line is
											// emptied only on OK.
											if (ActionID == 1) {
												pQuestion
														.RunNoModal(
																cCommon.getLanguageString(R.string.Informacion_al_usuario),
																cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__),
																mContext,
																new pQuestion.OnDialogResult() {
																	@Override
																	public void onResult(
																			Object sender,
																			pQuestion.DialogResult dialogresult) {
																		if (dialogresult == pQuestion.DialogResult.OK) {
																			sdTicketLinea aux = ticketAdapter
																					.getSelectedElement();
																			aux.Freeze();
																			aux.setTextoCocina("");
																			aux.UnFreeze();
																		}
																	}
																});
											}
										}
										return true;
									}
								});
								cAMS.CreateLayout("main");
							}

							// Cambiar Precio
							if (pBasics.isEquals(button.getCode(), "Precio")) {
								// The popup starts from the line's ImporteArticulo. EnTarifa is
								// false here as in ShowViewChangePriceAutoInternal; only the
								// tariff variant sets it true and also writes the price into the
								// tariff.
								final cVentaCambioImporte cAMS = new cVentaCambioImporte(
										mContext, mContext);
								cAMS.PrecioActual = ticketAdapter
										.getSelectedElement()
										.getImporteArticulo();
								cAMS.setCardCaption(cCommon
										.getLanguageString(R.string.Cambiar_Precio));
								cAMS.EnTarifa = false;
								cAMS.setCardKind(pEnum.CardKind.Unbound);
								cAMS.setCardParent(mContext);
								cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									@Override
									public Boolean ValueButtonClick(
											Object sender, int ActionID,
											ArrayList<String> Result) {
										if (ActionID == 0) {

											// Any exception in this block, a non-numeric entry or
											// a failed article lookup alike, ends in the
											// invalid-value message and a false return.
											try {
												String cambioimporte = cAMS
														.GetCurrentValue();
												Float cambiodecimal = Float
														.parseFloat(cambioimporte);
												sdTicketLinea aux = ticketAdapter
														.getSelectedElement();
												aux.Freeze();
												// Sin IVA incluido en la tarifa se recalcula el importe con impuestos
												if (cCacheTarifa
														.GetTarifaIVAINCLUIDO(TICKET
																.GetCabecera()
																.getTarifa()))
													aux.setImporteArticulo(cambiodecimal);
												else {
													// When the tariff does not include VAT,
													// getImporteConImpuestos converts the typed net
													// value using the article's UnidadValor, the
													// ticket's tax type and the line's units; with VAT
													// included the typed value is stored unchanged.
													ContentValues tempVal = cTicket
															.GetArticuloByCodigo(aux
																	.getCodigoArticulo());
													aux.setImporteArticulo(cCacheImpuestos
															.getImporteConImpuestos(
																	aux.getCodigoArticulo(),
																	TICKET.GetCabecera()
																			.getTarifa(),
																	cambiodecimal,
																	TICKET.GetCabecera()
																			.getTipoImpuesto(),
																	aux.getUnidades(),
																	tempVal.getAsFloat("UnidadValor")));
												}
												aux.UnFreeze();

											} catch (Exception ex) {

												String string1;

												string1 = cCommon
														.getLanguageString(R.string.El_valor_introducido_no_es_correcto_);

												pMessage.ShowMessage(
														mContext,
														cCommon.getLanguageString(R.string.Informacion_al_usuario),
														string1);
												// false is returned only when the entry could not be
												// applied; every other outcome returns true.
												return false;
											}

										}
										return true;
									}
								});
								cAMS.CreateLayout("main");
							}
						}
					}
				}
			}
		}

		// Leaving the line page drops the selection, so Custom keys ignore presses until a line is
		// clicked again.
		@Override
		public void onPageSelected(String group, String page) {
			// Fuera de la pagina de linea se quita la seleccion
			if (!pBasics.isEquals("line", page)) {
				if (ticketAdapter != null) {
					ticketAdapter.setSelectedElement(null);
					ticketAdapter.setSelectedElementNumber(0);
				}
			}
		}
	};

    /**
     * Stored for ShowPack, which passes it to the pack popup's CreateLayout.
     */
    public void setCurrentOrdenCocina(String orden){
        this.mCurrentOrdenCocina = orden;
    }

    /**
     * Registers OKP as the panel's second listener; keyboard Custom keys reach this view only
     * after this call.
     */
    public void setBotonera(cBotoneraTicket cMV){
        this.cMV = cMV;
        this.cMV.setOnKeyboardPanelListener2(OKP);
    }

    public void setOnActionsListener(OnActionsListener onActionsListener) {
        this.onActionsListener = onActionsListener;
    }

    /**
     * No-op without a listener.
     */
    private void StartAutopark(){
        if (this.onActionsListener != null){
            this.onActionsListener.onStartTimer();
        }
    }

    private void StopAutopark(){
        if (this.onActionsListener != null){
            this.onActionsListener.onStopTimer();
        }
    }

    public void setOnTicketListener(OnTicketListener onTicketListener) {
        this.onTicketListener = onTicketListener;
    }

    public void setOnNewTicketListener(OnNewTicketListener onNewTicketListener) {
        this.onNewTicketListener = onNewTicketListener;
    }

    /**
     * Replaces any pending one-shot continuation; passing null cancels it.
     */
    public void setOnInternalNewTicketListener(OnInternalNewTicketListener onNewTicketListener) {
        this.onInternalNewTicketListener = onNewTicketListener;
    }

    public void setOnLineaDescartadaListener(OnLineaDescartadaListener onLineaDescartada){ this.onLineaDescartada = onLineaDescartada; }

    public void setOnCanDeleteLineListener(OnCanDeleteLineListener onCanDelete){ this.onCanDelete = onCanDelete; }

    //Visor del cliente
    public void VFD_Clear() {
        // Posted through the header layout so the clear runs on the view's UI thread; skipped
        // entirely when no display is configured.
        if (DeviceVFD != null) {
            layoutCabecera.post(new Runnable() {
                @Override
                public void run() {
                    DeviceVFD.Command_SendClear();
                }
            });
        }
    }

    /**
     * Derives Importe as Cantidad times Precio, e.g. 2 units at 3.50 gives 7.00. Both boxed
     * arguments are unboxed here and must be non-null.
     */
    public void VFD_Display(double Linea, Float Cantidad, String Texto, Float Precio, String Extra) {
        VFD_Display(Linea, Cantidad, Texto, Precio, Float.valueOf(Cantidad.floatValue() * Precio.floatValue()), Extra);
    }

    /**
     * With a display present TICKET must be set, since the header total is sent with the line.
     * FIRSTENTRY is cleared even when no display is configured.
     */
    public void VFD_Display(double Linea, Float Cantidad, String Texto, Float Precio, Float Importe, String Extra) {
        if (DeviceVFD != null) {
            DeviceVFD.Command_ShowSaleLine(Linea, Cantidad, Texto, Precio, Importe, Extra, TICKET.GetCabecera().getImporte(), FIRSTENTRY, cMain.uFormat, cMain.nFormatNoSymbol);
        }
        FIRSTENTRY = false;
    }

    /**
     * Shows an amount alone, without a line or the ticket total.
     */
    public void VFD_Display(Float Importe) {
        if (DeviceVFD != null) {
            DeviceVFD.Command_ShowSaleLine(Importe, cMain.uFormat, cMain.nFormatNoSymbol);
        }
    }

    /**
     * The header container, null until CreateVisualComponent runs.
     */
    public View getCabeceraComponent() {
        return layoutCabecera;
    }

    //El layout principal de comandera
    public void CreateVisualComponent(ViewGroup Parent) {
        //Creamos los componentes visuales sobre el padre que nos den...
        //El layer para la vista del ticket
        if(!IsPack)
            Parent.setBackgroundColor(Color.WHITE);
        else
            Parent.setBackgroundColor(0xFFFFFF);

        // Header first, then the list, are added to Parent in that order.
        layoutCabecera = new LinearLayout(mContext);

        // The two branches inflate different header layouts. Only the regular one wires the photo
        // login and header-tap listeners and sets fonts for the cliente, tarifa and puesto fields.
        if (!IsKiosk) {

            layoutCabecera.setPadding(0, 0, 0, 0);

            // inflate with a root attaches the layout to layoutCabecera and returns that root,
            // from which the inner header view is then found.
            viewCabecera = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistaticket_cabecera, layoutCabecera).findViewById(R.id.vistaticket_cabecera1);
            viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));

            Parent.addView(layoutCabecera);

            // The user photo is both shown by ShowCabecera_Regular and used as a login button.
            // IS_LOGEANDO_NOW is set before DoLogin starts the login activity and is not cleared
            // in this class.
            ImageView cabecera_fotousuario = (ImageView) layoutCabecera.findViewById(R.id.cabecera_fotousuario);
            cabecera_fotousuario.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ReadOnly && !CabeceraReadOnly) {
                        IS_LOGEANDO_NOW = true;
                        DoLogin();
                    }
                }
            });

            // A tap elsewhere on the header goes to ShowPopupCabecera, which does nothing unless
            // onTicketListener is set.
            layoutCabecera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ReadOnly && !CabeceraReadOnly)
                        ShowPopupCabecera();
                }
            });

            // Amounts and the ticket code use the bold face, the other fields the normal one.
            TextView txt = null;
            // Set de custom font for some fields
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_importe));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_bruto));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_importe_descuento));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_texto_descuento));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_codigo));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_fecha));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_cliente));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_tarifa));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_puesto));
            txt.setTypeface(psCommon.tf_Normal);

        } else {

            layoutCabecera.setPadding(0, 0, 0, 0);

            // Kiosk header layout; only the amount, discount, code and date fonts are set for it.
            viewCabecera = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistakiosk_cabecera, layoutCabecera).findViewById(R.id.vistakiosk_cabecera);
            viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabecerakioskticket", ""));

            Parent.addView(layoutCabecera);

            //En modo pack se oculta la cabecera
            if (IsPack) {
                // In pack mode the kiosk header stays in the layout but is GONE, so it takes no
                // space.
                viewCabecera.setVisibility(View.GONE);
            }

            TextView txt = null;
            // Set de custom font for some fields
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_importe));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_bruto));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_importe_descuento));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_texto_descuento));
            txt.setTypeface(psCommon.tf_Normal);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_codigo));
            txt.setTypeface(psCommon.tf_Bold);
            txt = ((TextView) viewCabecera.findViewById(R.id.cabecera_fecha));
            txt.setTypeface(psCommon.tf_Normal);
        }

        //El grid para el ticket
        gridTicket = new ListView(mContext);
        // The list fills the parent in both directions.
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridTicket.setLayoutParams(prms);

        if (IsKiosk) {
            // Keeps the scrollbar permanently visible instead of fading it in kiosk mode.
            gridTicket.setScrollbarFadingEnabled(false);
        }

        gridTicket.setDivider(cCommon.getDrawable( R.drawable.my_closedborderseparadorlineaticket_v2));

        if (IsKiosk) {
            // Kiosk hides dividers by giving them zero height; the regular view uses 3 pixels.
            gridTicket.setDividerHeight(0);
        } else {
            gridTicket.setDividerHeight(3);
        }

        gridTicket.setPadding(10, 0, 10, 0);
        // Colour 0 is fully transparent, so Parent's background shows through the list.
        gridTicket.setBackgroundColor(0);
        Parent.addView(gridTicket);
        //Ver si consolidar
        if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO"), "S")) {
            // Read once here; a later change to CLNT/CONSOLIDARSINO has no effect until
            // CreateVisualComponent runs again.
            CONSOLIDAR = true;
        } else {
            CONSOLIDAR = false;
        }
    }

    /**
     * Invalidates the list before destroying the adapter and drops the reference; TICKET is left
     * as it is.
     */
    public void CloseView() {
        if(ticketAdapter != null)
        {
            ticketAdapter.notifyDataSetInvalidated();
            ticketAdapter.Destroy();
            ticketAdapter = null;
        }
    }

    /**
     * Only records where new tickets go. No ticket is created until an action needs one and calls
     * CreateNewTicket with these values.
     */
    public void PreCreateNewTicket(String Zona, String Puesto, String Caja){
        ___ZONA = Zona;
        ___PUESTO = Puesto;
        ___CAJA = Caja;
    }


    public void CreateNewTicket(final String Zona, final String Puesto, final String Caja) {
        if (cMain.currentPragma.ISCLI) {
            //Verificar tarjeta
            cDBCli.cCommIsValid cmdIsValid = new cDBCli.cCommIsValid();

            // Refusals are posted to the main looper because they show a modal message; the
            // success branch continues directly on whichever thread delivers the result.
            cmdIsValid.setOnListener(new cDBCli.cCommIsValid.OnListener() {
                @Override
                public void onResult(syClientes.syResult result, boolean Valid) {
                    if (Valid) {
                        //Verificar versión
                        cDBCli.cCommIsVersionOK cmdIsVersionOK = new cDBCli.cCommIsVersionOK();

                        cmdIsVersionOK.setOnListener(new cDBCli.cCommIsVersionOK.OnListener() {
                            @Override
                            public void onResult(syClientes.syResult result, boolean Valid) {
                                if (Valid) {
                                    CreateNewTicket_Internal_0(Zona, Puesto, Caja);
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Version_servidor_incompatible"));

                                            if (onTicketListener != null) {
                                                onTicketListener.onTicketReaded(null);
                                            }

                                            if (onInternalNewTicketListener != null) {
                                                onInternalNewTicketListener.onNewTicketCreated(null);
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        cmdIsVersionOK.execute();
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));

                                if (onTicketListener != null) {
                                    onTicketListener.onTicketReaded(null);
                                }

                                if (onInternalNewTicketListener != null) {
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                                }
                            }
                        });
                    }
                }
            });

            // The licence check receives this device's hardware id.
            cmdIsValid.execute(new pUniqueID(mContext).getHardwareId());
        } else {
            //Verificar versión
            cDBCli.cCommIsVersionOK cmdIsVersionOK = new cDBCli.cCommIsVersionOK();

            cmdIsVersionOK.setOnListener(new cDBCli.cCommIsVersionOK.OnListener() {
                @Override
                public void onResult(syClientes.syResult result, boolean Valid) {
                    if (Valid) {
                        CreateNewTicket_Internal_0(Zona, Puesto, Caja);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Version_servidor_incompatible"));

                                if (onTicketListener != null) {
                                    onTicketListener.onTicketReaded(null);
                                }

                                if (onInternalNewTicketListener != null) {
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                                }
                            }
                        });
                    }
                }
            });

            cmdIsVersionOK.execute();
        }
    }

    /**
     * Only the Belgium fiscal engine checks the fiscal device here; other engines go straight to
     * the next step. A status of OK or WARNING lets creation continue, any other status stops it
     * with a message and null reports.
     */
    public void CreateNewTicket_Internal_0(String Zona, String Puesto, String Caja) {
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            // Verificamos si el equipo fiscal está encendido
            cPrintParser.OnFiscalizeStatus externCallBack = new cPrintParser.OnFiscalizeStatus() {

                @Override
                public void onStatus(Transmission.Status status) {
                    if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
                        // The status callback may arrive on any thread, so each branch either runs
                        // directly when already on the main thread or posts the same work there.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            CreateNewTicket_Internal_1(Zona, Puesto, Caja);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    CreateNewTicket_Internal_1(Zona, Puesto, Caja);
                                }
                            });
                        }
                    } else {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            if (cMV != null) {
                                // Switches the keyboard panel to page "*" before the modal
                                // message.
                                cMV.setPage("*");
                            }

                            pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                            if (onTicketListener != null) {
                                onTicketListener.onTicketReaded(null);
                            }

                            if (onInternalNewTicketListener != null) {
                                onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cMV != null) {
                                        cMV.setPage("*");
                                    }

                                    pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                                    if (onTicketListener != null) {
                                        onTicketListener.onTicketReaded(null);
                                    }

                                    if (onInternalNewTicketListener != null) {
                                        onInternalNewTicketListener.onNewTicketCreated(null);
                                    }
                                }
                            });
                        }
                    }
                }
            };

            cPrintParser.IsFiscalDeviceOnline(externCallBack);
        } else {
            CreateNewTicket_Internal_1(Zona, Puesto, Caja);
        }
    }

    /**
     * When CAJA/TIPOSERVICIOSINO is S the TipoServicio popup is shown, pre-selecting the
     * configured default, and cannot be cancelled. Otherwise the configured default is used
     * directly, or null when it is empty.
     */
    public void CreateNewTicket_Internal_1(final String Zona, final String Puesto, final String Caja) {
        if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "TIPOSERVICIOSINO"))) {
            cVentaTipoServicio PopupTipoServicio = new cVentaTipoServicio(mContext,mContext);
            PopupTipoServicio.ServicioActual = gsConfigData.GetConfig("CAJA","TIPOSERVICIOPORDEFECTO");
            PopupTipoServicio.setCardCaption(cCommon.getLanguageString(R.string.TIPOS_SERVICIO));
            PopupTipoServicio.setCardKind(pEnum.CardKind.Unbound);
            PopupTipoServicio.setCardParent(mContext);
            PopupTipoServicio.UNBOUND_CAN_CANCEL = false;
            PopupTipoServicio.setOnSetValueButtonClickHandler(new cVentaTipoServicio.OnSetValueButtonClickTarifasHandler() {

                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonKind, String ButtonText) {

                    // ButtonKind 0 accepts the chosen TipoServicio and continues; 2 reruns this
                    // same step; any other kind shows the must-select message and returns false.
                    if (ButtonKind == 0) {
                        CreateNewTicket_Internal_11(Zona, Puesto, Caja, ButtonText);

                        return true;
                    } else if (ButtonKind == 2) {
                        CreateNewTicket_Internal_1(Zona, Puesto, Caja);

                        return true;
                    } else {
                        //Mal
                        pMessage.ShowMessage(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("MUST_SELECT_TIPO_SERVICIO"));

                        return false;
                    }
                }
            });
            PopupTipoServicio.CreateLayout("main");
        } else {
            String SERVICIOPORDEFECTO = gsConfigData.GetConfig("CAJA", "TIPOSERVICIOPORDEFECTO");

            // An empty configured default becomes null, so no TipoServicio tariff is looked up in
            // the next step.
            if (pBasics.isNotNullAndEmpty(SERVICIOPORDEFECTO))
                CreateNewTicket_Internal_11(Zona, Puesto, Caja, SERVICIOPORDEFECTO);
            else
                CreateNewTicket_Internal_11(Zona, Puesto, Caja, null);
        }
    }

    /**
     * A TipoServicio with a linked tariff supplies defTarifa. With CAJA/ASKFORTARIFF set to S the
     * tariff popup starts on that tariff and cannot be cancelled; otherwise defTarifa goes on
     * unchanged.
     */
    public void CreateNewTicket_Internal_11(final String Zona, final String Puesto, final String Caja, final String TipoServicio) {

        String defTarifa = null;

        if (pBasics.isNotNullAndEmpty(TipoServicio))
            defTarifa = cPersistTiposServicio.GetTipoServicioTarifa(TipoServicio);

        if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "ASKFORTARIFF"))) {
            cVentaTarifa PopupTarifa = new cVentaTarifa(mContext,mContext);
            PopupTarifa.TarifaActual = defTarifa;
            PopupTarifa.setCardCaption(cCommon.getLanguageString(R.string.Tarifas));
            PopupTarifa.setCardKind(pEnum.CardKind.Unbound);
            PopupTarifa.setCardParent(mContext);
            PopupTarifa.UNBOUND_CAN_CANCEL = false;
            PopupTarifa.setOnSetValueButtonClickHandler(new cVentaTarifa.OnSetValueButtonClickTarifasHandler() {

                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonKind, String ButtonText) {

                    // ButtonKind 0 continues with the chosen tariff; 2 reruns this step with the
                    // same TipoServicio; other kinds show the must-select message and return
                    // false.
                    if (ButtonKind == 0) {
                        CreateNewTicket_Internal_2(Zona, Puesto, Caja, TipoServicio, ButtonText);

                        return true;
                    } else if (ButtonKind == 2) {
                        CreateNewTicket_Internal_11(Zona, Puesto, Caja, TipoServicio);

                        return true;
                    } else {
                        //Mal
                        pMessage.ShowMessage(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("MUST_SELECT_TARIFF"));

                        return false;
                    }
                }
            });
            PopupTarifa.CreateLayout("main");
        } else {
            // Without the popup the TipoServicio's tariff, possibly null, is passed on;
            // CreateNewTicket_Internal_2 then falls back to the zone's tariff or the current one.
            CreateNewTicket_Internal_2(Zona, Puesto, Caja, TipoServicio, defTarifa);
        }
    }

    /**
     * Continue is posted to the main looper after the ticket is shown; it is not called when the
     * journey is locked.
     */
    private interface IShowTicketListener {
        void Continue(boolean ok);
    }

    /**
     * Last creation step. An explicit TARIFA wins, then the tariff linked to ZONA, then
     * cMain.TARIFAACTUAL. On success the header is completed and shown, then the customer and
     * comensales prompts follow; on failure the keyboard resets and both ticket listeners receive
     * null.
     */
    public void CreateNewTicket_Internal_2(String ZONA, String PUESTO, String CAJA, final String TipoServicio, String TARIFA) {

        cDBTicket.cCommCreateTicket comm = new cDBTicket.cCommCreateTicket();
        cDBTicket.cCommCreateTicketData param = new cDBTicket.cCommCreateTicketData();

        // Training mode travels with the request, as it does with every save and unlock in this
        // class.
        param.TRAINING = cMain.TRAINING;
        param.ZONA = ZONA;
        param.PUESTO = PUESTO;
        if (!pBasics.isNotNullAndEmpty(TARIFA)) {
            // For example, with no TARIFA given and a zone that has a linked tariff row, that
            // row's Codigo is used.
            ContentValues tarifa = cTicket.GetTarifaByZona(ZONA);

            // Si tenemos una tarifa asociada a la zona la cogemos
            if (tarifa != null) {
                param.TARIFA = tarifa.getAsString("Codigo");
            }
            // si no cogemos la tarifa actual
            else {
                param.TARIFA = cMain.TARIFAACTUAL;
            }
        } else {
            param.TARIFA = TARIFA;
        }
        param.CAJA = CAJA;

        comm.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {

            @Override
            public void onNewTicketCreated(syTickets.syResult result, final sdTicket elemento) {
                if (result == syTickets.syResult.syOK) {
                    // All header fields below are set within one Freeze/UnFreeze pair on the new
                    // ticket.
                    elemento.Freeze();
                    elemento.GetCabecera().setTipoServicio(TipoServicio);
                    // The tariff and post rows are looked up by code to fill display names and the
                    // ImpuestoIncluido flag; a missing row leaves those fields unset.
                    ContentValues ctTarifa = cTicket.GetTarifaByCodigo(elemento.GetCabecera().getTarifa());
                    ContentValues ctPuesto = cTicket.GetPuestoByCodigo(elemento.GetCabecera().getZona(), elemento.GetCabecera().getPuesto());
                    if (ctTarifa != null) {
                        elemento.GetCabecera().setTarifa(ctTarifa.getAsString("Codigo"));
                        elemento.GetCabecera().setTarifa_Nombre(ctTarifa.getAsString("Nombre"));

                        // Ponemos a S si el impuesto mostrado es S o N
                        if (cCacheTarifa.GetTarifaIVAINCLUIDO(ctTarifa.getAsString("Codigo")))
                            elemento.GetCabecera().setImpuestoIncluido("S");
                        else
                            elemento.GetCabecera().setImpuestoIncluido("N");
                    }

                    // The company's local id is copied onto every new header.
                    elemento.GetCabecera().setIdLocal(cTicket.GetEmpresaIdLocal());
                    if (ctPuesto != null) {
                        elemento.GetCabecera().setPuesto_Nombre(ctPuesto.getAsString("Nombre"));
                    }
                    elemento.UnFreeze();
                    // ShowTicket checks the journey again; the follow-up below runs only if it is
                    // open, posted to the main looper.
                    ShowTicket(elemento, new IShowTicketListener() {
                        @Override
                        public void Continue(boolean ok) {
                            if (ok) {

                                if (null != cMV)
                                    cMV.setPage("*");


                                //Marcamos en el historico.
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());

                                // The tariff row is read again for DefaultComensales and
                                // AskComensales.
                                ContentValues ctTarifa = cTicket.GetTarifaByCodigo(elemento.GetCabecera().getTarifa());
                                // Ponemos por defecto...
                                try {
                                    // Any exception while applying the tariff's DefaultComensales
                                    // falls back to 1.
                                    if (null != ctTarifa)
                                        elemento.GetCabecera().setComensales(ctTarifa.getAsInteger("DefaultComensales"));
                                } catch (Exception e) {
                                    // Excepcion por si acaso..
                                    elemento.GetCabecera().setComensales(1);
                                }
                                // Sin tarifa se piden los comensales
                                boolean FFORZED_COM = null == ctTarifa || pBasics.isEquals("S", ctTarifa.getAsString("AskComensales"));

                                // Ahora necesitamos que pida el cliente... o no..
                                if (CreateNewTicket_Internal_SetCustomer(elemento.GetCabecera().getTarifa())) {

                                    // The customer selector opens first and the comensales
                                    // decision waits until it closes. Either way comensales are
                                    // asked when CLNT/COMENSALESSINO is S or the tariff forces it
                                    // (no tariff row, or AskComensales S); otherwise the
                                    // configured auto article is added for 1 unit.
                                    ShowViewClientes(new IShowViewClientesCallback() {

                                        @Override
                                        public void WindowClosed(boolean forceComms) {

                                            // No los tenemos que pedir?
                                            if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "COMENSALESSINO"), "S") && !FFORZED_COM) {
                                                // Intentamos poner de primero un articulo generico que hayan predefinido..
                                                IntroAutoArticulo(new Float(1));

                                            } else {

                                                ShowComensales();
                                            }

                                        }
                                    });

                                } else {

                                    // No los tenemos que pedir?
                                    if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "COMENSALESSINO"), "S") && !FFORZED_COM) {
                                        // Intentamos poner de primero un articulo generico que hayan predefinido..
                                        IntroAutoArticulo(new Float(1));
                                    } else {

                                        ShowComensales();
                                    }
                                }
                            }
                        }

                    });
                } else {
                    // Any non-OK result first returns the keyboard panel to page "*".
                    if (null != cMV)
                        cMV.setPage("*");

                    // A locked journey reports null to both listeners first, then shows the
                    // closed-journey message and raises onJornadaClosed.
                    if (result == syTickets.syResult.syLOCKJOURNEY) {
                        if (onTicketListener != null)
                            onTicketListener.onTicketReaded(null);

                        // Notificamos
                        if (null != onInternalNewTicketListener)
                            onInternalNewTicketListener.onNewTicketCreated(null);
                        pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
                        if (onTicketListener != null) onTicketListener.onJornadaClosed();
                    } else {


                        // Other failures choose the server or local error text from
                        // cCore.ConnectionKind, then report null to both listeners.
                        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
                            pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticketserver));
                        else
                            pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticket));

                        // Notificamos
                        if (onTicketListener != null)
                            onTicketListener.onTicketReaded(null);


                        // Notificamos
                        if (null != onInternalNewTicketListener)
                            onInternalNewTicketListener.onNewTicketCreated(null);

                    }
                }
            }
        });

        // Runs asynchronously; nothing after this line waits for the result.
        comm.execute(param);

    }


    /**
     * True only when the tariff row exists and its AskCustomer is S; an unknown tariff does not
     * ask for a customer.
     */
    public boolean CreateNewTicket_Internal_SetCustomer(String TARIFA) {

        ContentValues ctTarifa = cTicket.GetTarifaByCodigo(TARIFA);

        // Se pide cliente?
        if (null != ctTarifa && pBasics.isEquals("S", ctTarifa.getAsString("AskCustomer"))) {
            return true;
        } else {
            return false;
        }
    }


    public void LinkGridEvents() {
        if (null != gridTicket) {

            gridTicket.setOnScrollListener(new ListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }
            });
        }
    }


    /**
     * Opens a stored ticket by till and number. With ISCLI the licence is checked first, and a
     * refusal reports null to both ticket listeners just as creation does.
     */
    public void ShowTicket(final String CAJA, final Integer CODIGO) {

        // Validate CLI license.
        if (cMain.currentPragma.ISCLI) {
            cDBCli.cCommIsValid comm = new cDBCli.cCommIsValid();
            comm.setOnListener(new cDBCli.cCommIsValid.OnListener() {
                @Override
                public void onResult(syClientes.syResult result, boolean CLIValid) {
                    if (CLIValid) {
                        ShowTicket_Internal_0(CAJA, CODIGO);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));

                                // Notificamos
                                if (onTicketListener != null)
                                    onTicketListener.onTicketReaded(null);

                                // Notificamos
                                if (null != onInternalNewTicketListener)
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        });
                    }
                }
            });
            comm.execute(new pUniqueID(mContext).getHardwareId());
        } else {
            ShowTicket_Internal_0(CAJA, CODIGO);
        }
    }

    /**
     * Confirms the journey is open before loading. A locked journey shows cZReport's sales-blocked
     * messages and raises onJornadaClosed; the ticket is not loaded and onTicketReaded is not
     * raised.
     */
    public void ShowTicket_Internal_0(final String CAJA, final Integer CODIGO) {

        cDBTicket.cCommOpenJourney comm = new cDBTicket.cCommOpenJourney();
        comm.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {

            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {

                    cZReport.CanEnterNewSalesOnlyMessages(true, false);

                    if (onTicketListener != null) onTicketListener.onJornadaClosed();

                } else {
                    ShowTicket_Internal_1(CAJA, CODIGO);
                }
            }
        });

        comm.execute(null);
    }

    /**
     * Replaces any current adapter with one that loads the ticket itself through go(caja, codigo).
     * TICKET is cleared only when an old adapter existed, and is set again when the adapter
     * reports the read.
     */
    public void ShowTicket_Internal_1(String caja, Integer codigo) {

        FIRSTENTRY = true;
        if (null != ticketAdapter) {
            ticketAdapter.Destroy();
            ticketAdapter = null;
            TICKET = null;
        }
        // The adapter receives ReadOnly, IsKiosk, IsPack and PRODUCT_ONLY as they are at this
        // moment.
        ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
        ticketAdapter.IsKiosk = this.IsKiosk;
        ticketAdapter.IsPackEdit = this.IsPack;
        ticketAdapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
        if (null != gridTicket)
            gridTicket.setAdapter(ticketAdapter);
        // Unlike the adapter listener in ShowTicket_Internal, this one sets TICKET from the read
        // and forwards it to onTicketListener, including a null ticket.
        ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

            @Override
            public void onTicketReaded(sdTicket mTicket) {
                // El ticked si existe lo propagamos a las propiedades
                if (mTicket != null) {
                    TICKET = mTicket;
                    // The current user becomes the creation user unless the view is read-only.
                    if (!ReadOnly)
                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    ShowCabecera();
                    if (onTicketListener != null) onTicketListener.onTicketReaded(TICKET);

                    // Ponemos los valores en blanco
                    if (null != PRODUCTOLINEA)
                        PRODUCTOLINEA.setLinea(null);
                    // Line detail views start empty on a freshly read ticket.
                    if (null != PADLINEA)
                        PADLINEA.setLinea(null);
                } else {
                    TICKET = mTicket;
                    if (onTicketListener != null) onTicketListener.onTicketReaded(TICKET);


                    // Ponemos los valores en blanco
                    if (null != PRODUCTOLINEA)
                        PRODUCTOLINEA.setLinea(null);
                    if (null != PADLINEA)
                        PADLINEA.setLinea(null);
                }
            }

            @Override
            public void onTicketChanged(sdTicket mTicket) {
                TICKET = mTicket;
                ShowCabecera();
                if (onTicketListener != null) onTicketListener.onTicketChanged(TICKET);
            }

        });
        ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {

            @Override
            public void onLineChangeOrder(cTicketAdapterItemV2 elemento) {
                // Lets the user pick a production order for the line.
                ShowOrderCocinaSelection(elemento);
            }

            @Override
            public void onLineDelete(final cTicketAdapterItemV2 elemento) {

                // Deletion is posted to the main looper because DeleteLinea shows a toast or a
                // question.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeleteLinea(elemento.ticketLinea);
                    }
                });
            }

            @Override
            public boolean onClick(cTicketAdapterItemV2 elemento) {
                boolean result = false;
                // Clicks are ignored in read-only mode and on discarded (D) lines.
                if (!ReadOnly && null != elemento && null != elemento.getTicketLinea() && !pBasics.isEquals(elemento.getTicketLinea().getEstado(), "D")) {

                    // A host that consumes the click makes this return false, so the adapter sees
                    // the click as not handled here.
                    if (onTicketListener != null && onTicketListener.onLineClicked(elemento.getTicketLinea())) {
                        return result;
                    }

                    // While text is being typed on the keyboard, line clicks leave the panel
                    // alone.
                    if (null != cMV && !cMV.isTextEntered()) {

                        // Editando un pack, las lineas de tipo 2 no se tocan
                        if (IsPack && pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")) {
                            return result;
                        }

                        // gestionamos el estado de los botones por linea
                        if (pBasics.isEquals(elemento.getTicketLinea().getTipo(), "1")) {
                            // Only tipo 1 lines get Plus, Minus and Delete here; DoAdjustKeyboard
                            // below recomputes all line keys, including these three, with
                            // permissions applied.
                            cMV.setKeyState("line", "Plus", true);
                            cMV.setKeyState("line", "Minus", true);
                            cMV.setKeyState("line", "Delete", true);
                        } else {
                            cMV.setKeyState("line", "Plus", false);
                            cMV.setKeyState("line", "Minus", false);
                            cMV.setKeyState("line", "Delete", false);
                        }
                        cMV.setPage("line");
                        result = true;
                        DoAdjustKeyboard(elemento.getTicketLinea());
                        // Runs 400 ms later and rechecks both fields, since CloseView or a new
                        // ShowTicket can clear the adapter or list in between.
                        gridTicket.postDelayed(new Runnable() {
                            public void run() {
                                if (null != gridTicket && null != ticketAdapter)
                                    gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
                            }
                        }, 400);
                    }
                }
                return result;
            }

            @Override
            public boolean onLongClick(cTicketAdapterItemV2 elemento) {
                return false;
            }
        });

        LinkGridEvents();

        // Starts the asynchronous read; the listeners above fire when it completes.
        ticketAdapter.go(caja, codigo);

    }

    /**
     * Lists production orders by name in mLanguage. The chosen name is mapped back to its code
     * through cPersistOrden's name lookup, and the code is written straight onto the line.
     */
    protected void ShowOrderCocinaSelection(final cTicketAdapterItemV2 elemento) {
        List<String> grp = new ArrayList<String>();
        for (cPersistOrden.cOrden orden : cPersistOrden.getOrders(mLanguage)) {
            grp.add(orden.nombre);
        }

        final String[] grpname = grp.toArray(new String[grp.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
        // -1 leaves no item preselected; a choice writes the code and dismisses the dialog, with
        // no separate confirm button.
        builder.setSingleChoiceItems(grpname, -1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        String codigo = cPersistOrden.getCodigo(cPersistOrden.getPositionByName(grpname[item]));
                        if (null != elemento && null != elemento.getTicketLinea()) {
                            elemento.getTicketLinea().setOrderCocina(codigo);
                        }

                        dialog.dismiss();
                    }

                });

        AlertDialog alert = builder.create();

        alert.show();
    }


    /**
     * Shows an already loaded ticket once the journey is confirmed open; a locked journey only
     * raises onJornadaClosed.
     */
    public void ShowTicket(final sdTicket ticket) {

        cDBTicket.cCommOpenJourney comm = new cDBTicket.cCommOpenJourney();
        comm.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {

            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {

                    cZReport.CanEnterNewSalesOnlyMessages(true, false);

                    if (onTicketListener != null) onTicketListener.onJornadaClosed();

                } else {
                    ShowTicket_Internal(ticket);

                }
            }
        });

        comm.execute(null);
    }

    /**
     * Shows the ticket without the journey check.
     */
    public void ShowTicketNoCheckJourney(sdTicket ticket) {
        ShowTicket_Internal(ticket);
    }

    /**
     * Like ShowTicket(sdTicket) plus a Continue(true) posted to the main looper afterwards;
     * Continue is never given false here.
     */
    public void ShowTicket(final sdTicket ticket, final IShowTicketListener listener) {

        cDBTicket.cCommOpenJourney comm = new cDBTicket.cCommOpenJourney();
        comm.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {

            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {

                    cZReport.CanEnterNewSalesOnlyMessages(true, false);

                    if (onTicketListener != null) onTicketListener.onJornadaClosed();

                } else {

                    ShowTicket_Internal(ticket);

                    if (null != listener) {

                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.Continue(true);
                            }

                        });
                    }
                }
            }
        });

        comm.execute(null);

    }

    public interface AddProductoThreadListener {
        /**
         * GeneratedNewLine and lineagenerada are passed unchanged to the iProductGenericAdded
         * callback.
         *
         * On failure sucess is false and linea is null.
         */
        public void OnFinish(boolean error, sdTicketLinea newline);
    }

	
	// interfaces
    public interface iProductGenericAdded {
        /**
         * Delivered false with a null line on refusals in the add chain. It can run on the add
         * task's worker thread, for early refusals inside AddProductoThread, or on the main
         * looper, after the line is placed.
         */
        public void completed(boolean success, sdTicketLinea linea);
    }

    /**
     * Pack context for a child line: the pack code, its group and group name, and the pack's
     * master line.
     *
	 * This is an inner, non-static class, so instances need an enclosing cTicketVista.
     *
     * Ties a pack component to its pack. The line number of lineamaster becomes PerteneceA of each
     * component, codigopack becomes TipoPack and grupopack becomes GrupoPack.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLinea lineamaster;
    }


    ///////////////////////////////////////
    ///CLASS STRUCTURES
    ///////////////////////////////////////


    private class AddProductoTaskInfo {
        /**
         * Describes one add task. For a plain add, producto, unidades, price and CV define the
         * product; ipc marks a pack component; isIncDec with liIncDec and vaIncDec turns it into a
         * unit change of an existing line.
         */
        public String producto;
        public Float unidades;
        public String nombre;
        public cPersistArticulos.cArticulo CV = null;
        public InfoPackChildren ipc = null;
        /**
         * When set, a consolidated line must already have this ImporteArticulo to be merged and
         * then keeps it; null merges regardless of price.
         */
        public Float price = null;
        public Float pricebase = null;
        /**
         * Empty means the article's own OrderCocina; the value also has to match for a line to be
         * consolidated.
         */
        public String ordercocina;
        /**
         * When true the task changes liIncDec by vaIncDec units instead of adding a product.
         */
        public Boolean isIncDec = false;
        public sdTicketLinea liIncDec;
        public Float vaIncDec;
        /**
         * When true the task only recalculates ipc's pack group and adds nothing.
         */
        public boolean onlyrecalculatepackgroup = false;
    }

    /**
     * Synchronously swaps in an adapter bound to TI and redraws the header; a null TI shows the
     * empty ticket. Exceptions are swallowed, and both ticket listeners are then told with TICKET
     * in every case, which is how pending creation continuations resume.
     */
    public void ShowTicket_Internal(sdTicket TI) {

        FIRSTENTRY = true;

        try {
            if (ticketAdapter != null) {
                ticketAdapter.Destroy();
                ticketAdapter = null;
                TICKET = null;
            }

            TICKET = TI;

            if (TICKET != null) {

                // The current user becomes the creation user unless the view is read-only.
                if (!this.ReadOnly) {
                    TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                }

                ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
                ticketAdapter.IsKiosk = this.IsKiosk;
                ticketAdapter.IsPackEdit = this.IsPack;
                ticketAdapter.PRODUCT_ONLY = this.PRODUCT_ONLY;

                if (this.gridTicket != null) {
                    this.gridTicket.setAdapter(ticketAdapter);
                }

                // TICKET already holds TI, so this read callback only refreshes the header and
                // clears the line detail views.
                ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
                    @Override
                    public void onTicketReaded(sdTicket ticket) {
                        ShowCabecera();
                        if (PRODUCTOLINEA != null)
                            PRODUCTOLINEA.setLinea(null);

                        if (PADLINEA != null)
                            PADLINEA.setLinea(null);
                    }

                    @Override
                    public void onTicketChanged(sdTicket ticket) {
                        TICKET = ticket;
                        ShowCabecera();
                        if (onTicketListener != null)
                            onTicketListener.onTicketChanged(TICKET);
                    }
                });

                ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {
                    @Override
                    public void onLineDelete(final cTicketAdapterItemV2 elemento) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DeleteLinea(elemento.ticketLinea);
                            }
                        };

                        mainHandler.post(myRunnable);
                    }

                    @Override
                    public void onLineChangeOrder(cTicketAdapterItemV2 elemento) {
                        ShowOrderCocinaSelection(elemento);
                    }

                    @Override
                    public boolean onLongClick(cTicketAdapterItemV2 item) {
                        return false;
                    }

                    // Same gating as the handler in ShowTicket_Internal_1, except that every key
                    // state comes from DoAdjustKeyboard and a consumed click returns false.
                    @Override
                    public boolean onClick(cTicketAdapterItemV2 item) {
                        if (ReadOnly) return false;
                        if (onTicketListener != null)
                            if (onTicketListener.onLineClicked(item.getTicketLinea()))
                                return false;

                        if (cMV == null)
                            return false;

                        if (cMV.isTextEntered())
                            return false;

                        if (IsPack && pBasics.isEquals(item.getTicketLinea().getTipo(), "2"))
                            return false;

                        cMV.setPage("line");
                        DoAdjustKeyboard(item.getTicketLinea());

                        if (ticketAdapter != null && gridTicket != null) {
                            gridTicket.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (gridTicket != null && ticketAdapter != null) {
                                        gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
                                    }
                                }
                            }, 400);
                        }

                        return true;
                    }
                });

                LinkGridEvents();

                // Binds the adapter to the ticket already in memory rather than reading one by
                // code.
                ticketAdapter.go(TI);

                // Cabecera
                ShowCabecera();
            } else {
                // Clears the header and list when no ticket was given.
                ShowEmptyTicket();
            }
        } catch (Exception e) {
        }

        // Both listeners run even after an exception, so a caller waiting on creation always
        // resumes.
        if (onTicketListener != null) {
            onTicketListener.onTicketReaded(TICKET);
        }

        if (onInternalNewTicketListener != null) {
            onInternalNewTicketListener.onNewTicketCreated(TICKET);
        }
    }

    public cTicketAdapterV2 GetAdapter() {
        return ticketAdapter;
    }

    /**
     * Deletes with a confirmation question.
     */
    public void DeleteLinea(sdTicketLinea linea) {
        DeleteLinea(linea, true);
    }

    /**
     * Checks in order: host veto, permissions, then the optional question. Deleting marks the line
     * and every line whose PerteneceA is its number as D with the current user and date; lines
     * stay in the ticket list.
     */
    public void DeleteLinea(final sdTicketLinea TL, boolean QUESTION) {
        if (TL == null) return;

        if ((onCanDelete != null) && (!onCanDelete.CanDelete(TL))) {
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.articuloobligatorio));
            return;
        }

        // Allowed with UP_BORRARLINEAS, or with UP_DELETEIFNOTORDERED when no units of the line
        // have gone to the kitchen yet. For example UnidadesCocina 0 and only the second
        // permission: allowed; UnidadesCocina 2 and only that permission: refused.
        if ((!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS))&&
            (!((cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED)&&(TL.getUnidadesCocina() == 0))))) {
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

        if (QUESTION) {
            // The question is shown with cMain.context rather than mContext.
            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.deseaeliminarlinea),
                    cMain.context,
                    cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object list, pQuestion.DialogResult result) {
                            if (result != pQuestion.DialogResult.OK)
                                return;

                            // Si hay packs nos cargamos todas las lineas pertenecientes a los packs o sus
                            // menús
                            synchronized (TICKET.lineasLockObject) {
                                // Children first: any line whose PerteneceA equals this line's
                                // number, such as the components of a pack line, is discarded
                                // under the ticket's line lock.
                                for (sdTicketLinea li : TICKET.GetLineasTicket()) {
                                    if (li.getPerteneceA() == TL.getLinea()) {
                                        li.Freeze();
                                        li.setEstado("D");
                                        li.setUsuarioDescarte(cMain.USUARIO);
                                        li.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
                                        li.UnFreeze();
                                    }
                                }
                            }

                            // Then the line itself is discarded.
                            TL.Freeze();
                            TL.setEstado("D");
                            TL.setUsuarioDescarte(cMain.USUARIO);
                            TL.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
                            TL.UnFreeze();

                            // A discarded pack component (tipo 3) changes its pack's completeness,
                            // so the master line (tipo 2) whose number is this line's PerteneceA
                            // is rechecked.
                            if (pBasics.isEquals(TL.getTipo(), "3")) {

                                synchronized (TICKET.lineasLockObject) {
                                    for (sdTicketLinea li : TICKET.GetLineasTicket()) {
                                        if (li.getLinea() != TL.getPerteneceA())
                                            continue;

                                        if (pBasics.isEquals(li.getTipo(), "2")) {
                                            li.Freeze();
                                            if (cPersistPacks.IsPackComplete(TICKET, li))
                                                li.setIsPackComplete(true);
                                            else
                                                li.setIsPackComplete(false);
                                            li.UnFreeze();

                                            // Solo queremos recalcular precio del pack y sus impuestos
                                            AddProductoTaskInfo INFO = new AddProductoTaskInfo();
                                            // This task carries no product:
                                            // onlyrecalculatepackgroup makes AddProductoThread
                                            // only recalculate the deleted component's GrupoPack
                                            // under the master line.
                                            INFO.nombre = null;
                                            INFO.producto = null;
                                            INFO.unidades = null;
                                            INFO.price = null;
                                            INFO.CV = null;

                                            InfoPackChildren IPC = new InfoPackChildren();
                                            IPC.codigopack = li.getTipoPack();
                                            IPC.grupopack = TL.getGrupoPack();
                                            IPC.grupopacknombre = TL.getGrupoPackNombre();
                                            IPC.lineamaster = li;

                                            INFO.ipc = IPC;
                                            INFO.ordercocina = null;
                                            INFO.onlyrecalculatepackgroup = true;

                                            // Started while the line lock is still held. The task
                                            // takes the same lock in checkValues and
                                            // RecalculaGrupoPack, so it waits until this loop has
                                            // finished.
                                            final AddProductoThread thread = new AddProductoThread(
                                                    INFO,
                                                    ADD_PRODUCT_THREAD_SEMAPHORE,
                                                    new AddProductoThreadListener() {
                                                        @Override
                                                        public void OnFinish(boolean error, sdTicketLinea newline) {

                                                        }
                                                    });
                                            thread.setPriority(Thread.NORM_PRIORITY);
                                            thread.start();
                                        }
                                    }
                                }
                            }

                            // Log
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
                                    "Ticket line deleted",
                                    "Product=" + TL.getCodigoArticulo());

                            // Objetos dependientes
                            if (PRODUCTOLINEA != null)
                                PRODUCTOLINEA.setLinea(null);
                            if (PADLINEA != null)
                                PADLINEA.setLinea(null);
                            // Selection and keyboard page are reset, since the selected line may
                            // be the one just discarded.
                            if (ticketAdapter != null) {
                                ticketAdapter.setSelectedElement(null);
                                ticketAdapter.setSelectedElementNumber(0);
                            }
                            if (cMV != null) {
                                cMV.setPage("*");
                            }
                        }
                    });
        } else {

            // Without the question the same marking happens at once. This branch rechecks pack
            // completeness but starts no group recalculation task.
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea li : TICKET.GetLineasTicket()) {
                    if (li.getPerteneceA() == TL.getLinea()) {
                        li.Freeze();
                        li.setEstado("D");
                        li.setUsuarioDescarte(cMain.USUARIO);
                        li.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
                        li.UnFreeze();
                    }
                }
            }

            TL.Freeze();
            TL.setEstado("D");
            TL.setUsuarioDescarte(cMain.USUARIO);
            TL.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
            TL.UnFreeze();

            if (pBasics.isEquals(TL.getTipo(), "3")) {

                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLinea li : TICKET.GetLineasTicket()) {
                        if (li.getLinea() != TL.getPerteneceA())
                            continue;

                        if (pBasics.isEquals(li.getTipo(), "2")) {
                            li.Freeze();
                            if (cPersistPacks.IsPackComplete(TICKET, li))
                                li.setIsPackComplete(true);
                            else
                                li.setIsPackComplete(false);
                            li.UnFreeze();
                        }
                    }
                }
            }

            // Log
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
                    "Ticket line deleted",
                    "Product=" + TL.getCodigoArticulo());

            // Objetos dependientes
            if (PRODUCTOLINEA != null)
                PRODUCTOLINEA.setLinea(null);
            if (PADLINEA != null)
                PADLINEA.setLinea(null);
            if (ticketAdapter != null) {
                ticketAdapter.setSelectedElement(null);
                ticketAdapter.setSelectedElementNumber(0);
            }
            if (cMV != null) {
                cMV.setPage("*");
            }
        }
    }

    /**
     * Entry point for adding a product from any thread. On the main thread it continues directly;
     * otherwise it posts the same call to the main looper and returns at once, before any check
     * has run.
     */
    public void AddProductoGeneric(final String producto, final Float unidades, final String nombre
            , final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO
            , final String OrderCocina
            , final iProductGenericAdded callback) {

        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (myLooper == mainLooper)
        {
            // check AGEV (Age Verification)
            AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
        }
        else
        {
            // Looper.prepare throws when this thread already has a looper; that exception is
            // ignored.
            try {
                Looper.prepare();
            }
            catch (Exception e)
            {
                // do nothing
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
                }
            };
            mainHandler.post(myRunnable);
        }
    }


    /**
     * Runs on the main thread. It requires cTicket.getzTicket(), asks the age question when
     * needed, and then makes sure a ticket exists, creating one with the stored zone, post and
     * till and resuming from the one-shot listener.
     */
    public void AddProductoGenericMainThread(final String producto, final Float unidades, final String nombre
            , final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO
            , final String OrderCocina
            , final iProductGenericAdded callback)
    {
        pMessage.logDiffTime("AddProductoGeneric", "just called", false);

        // Without the ticket helper nothing can be added; the callback reports failure straight
        // away.
        if (cTicket.getzTicket() == null)
        {
            if (callback != null) callback.completed(false, null);
            return;
        }

        boolean ageverification = false;

        // The age question is asked only while TICKET has no age verification entered and the
        // article, from ARTICULO or looked up by producto, requires it.
        if (!cTicket.getzTicket().isAGEVEntered(TICKET))
        {
            // check AGEV (Age Verification)
            if (ARTICULO != null) {
                if (pBasics.isEquals("S", ARTICULO.ageverification)) {
                    ageverification = true;
                }
            }
            else
            {
                ageverification = cTicket.GetArticuloAgeVerificationByCodigo(producto);
            }

            if (ageverification) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AGEV_QUESTION), mContext,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object list, pQuestion.DialogResult result) {
                                // Only OK continues the add; the answer may arrive off the main
                                // thread, so that case is posted to the main looper.
                                if (result == pQuestion.DialogResult.OK) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        if (TICKET == null) {
                                            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                                                @Override
                                                public void onNewTicketCreated(sdTicket TICKET) {
                                                    // The parameter shadows the TICKET field. A null
                                                    // parameter means creation was refused, and nothing
                                                    // is added.
                                                    if (TICKET != null)
                                                        AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);

                                                    setOnInternalNewTicketListener(null);
                                                }
                                            });

                                            CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
                                        } else {
                                            // Log
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
                                                    "Ticket line add product",
                                                    "Product=" + producto);

                                            AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
                                        }
                                    } else {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        Runnable myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                if (TICKET == null) {
                                                    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                                                        @Override
                                                        public void onNewTicketCreated(sdTicket TICKET) {
                                                            if (TICKET != null)
                                                                AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);

                                                            setOnInternalNewTicketListener(null);
                                                        }
                                                    });

                                                    CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
                                                } else {
                                                    // Log
                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
                                                            "Ticket line add product",
                                                            "Product=" + producto);

                                                    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
                                                }
                                            }
                                        };
                                        mainHandler.post(myRunnable);
                                    }
                                }
                                else // cancelled
                                {
                                    // Cancelling still creates a missing ticket, but clears any
                                    // pending continuation first so nothing is added.
                                    if (TICKET == null) {
                                        setOnInternalNewTicketListener(null);
                                        CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
                                    }
                                }
                            }
                        }
                );
                // The rest of the add continues from the dialog handler.
                return;
            }
        }

        // A missing ticket is created first and the add resumes from the one-shot listener; an
        // existing ticket logs the add and continues at once.
        if (TICKET == null) {
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket TICKET) {
                    if (TICKET != null)
                        AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);

                    setOnInternalNewTicketListener(null);
                }
            });

            CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
        } else {
            // Log
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
                    "Ticket line add product",
                    "Product=" + producto);

            AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
        }
    }

    ///////////////////////////////////////
    /// CALLBACKS
    ///////////////////////////////////////

    protected interface AvailableStockListener {
        /**
         * true lets the sale go ahead; it is also delivered whenever stocks are not checked or the
         * units sum to 0.
         */
        void resultDelivery(boolean AvailableStock);
    }

    /**
     * Completed fires when the pack popup closes.
     */
    interface OnShowPackListener {
        void Completed();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /// Comprueba si se puede agregar el producto (grupo de pack, diferenciaciones, peso, cambio de precio, stock)
    /// y, si procede, lo agrega al ticket mediante un hilo de ejecución

    private void AddProductoGenericInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price,
                                            final cPersistArticulos.cArticulo CV, final String OrderCocina, final iProductGenericAdded callback) {

        // A null CV means no article matched: the callback reports failure and the not-found
        // message is shown.
        if (CV != null) {
            // For a pack component the group must not already be at its maximum under the master
            // line; a plain product skips that check.
            if ((ipc == null) || !(cPersistPacks.IsPackGroupMaxComplete(TICKET, ipc.lineamaster, ipc.grupopack))) {
                // Packs (tipo 2) may be added only one unit at a time, plus or minus; for example
                // 2 units are refused. unidades is unboxed by the comparison and must be non-null
                // here.
                if (pBasics.isEquals("2", CV.tipo) && (unidades != 1) && (unidades != -1)) {
                    pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.No_packs_distinto_1_unidad));
                    if (callback != null) callback.completed(false, null);
                    return;
                }

                // Articles with children open the differentiation picker. The chosen child
                // restarts AddProductoGeneric with its own generated article and every other
                // argument unchanged.
                if (CV.haschildren) {
                    //ENTRAR SI HAY DEFINIDAS DIFERENCIACIONES

                    cVentaDiferenciaciones CVD = new cVentaDiferenciaciones(mContext, mContext);
                    CVD.TicketActual = TICKET;
                    CVD.Master = producto;

                    CVD.setCardCaption(cCommon.getLanguageString(R.string.Diferenciaciones));
                    CVD.setCardKind(pEnum.CardKind.Unbound);
                    CVD.setCardParent(mContext);

                    CVD.setOnSetValueButtonClickHandler(new cVentaDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler() {
                        @Override
                        public boolean ValueButtonClick(Object Text, int DirectClose, ContentValues RItem) {
                            // DirectClose 0 is a selection; a null RItem then adds nothing and the
                            // callback is not called. Any other DirectClose value reports failure.
                            if (DirectClose == 0) {
                                if (RItem != null) {
                                    AddProductoGeneric(RItem.getAsString("Codigo"), unidades, nombre, ipc, price,
                                            cPersistArticulos.generateArticulo(RItem.getAsString("Codigo")), OrderCocina, callback);
                                }
                            } else {
                                if (callback != null) callback.completed(false, null);
                            }
                            return true;
                        }
                    });
                    CVD.CreateLayout("main");

                } else {
                    // CHECK SI ES PRODUCTO CON PESO
                    if (CV.haspeso) {
                        // Weight articles read the scale when one is configured. Each failure
                        // (port, read, null or zero weight) shows a message and reports failure;
                        // read failures also close and dispose the port.
                        if (DeviceSCA != null) {
                            int mc = DeviceSCA.OpenPort();
                            // 0 is the success code for both OpenPort and Command_ReadValue.
                            if (mc == 0) {


                                // The SCA00001 model gets a read command that carries the unit
                                // price; other models use the plain read.
                                if (pBasics.isEquals("SCA00001", DeviceSCA.getDeviceModel().getDeviceCode())) {
                                    //En el caso de la bascula serde componemos el comando con el valor a leer
                                    String comando = "000.00";
                                    // The price is formatted as three integer and two decimal
                                    // digits, e.g. 4.5 becomes 004.50. DecimalFormat uses the
                                    // default locale's decimal separator, which is why both '.'
                                    // and ',' are stripped next.
                                    DecimalFormat unitFormater = new DecimalFormat("000.00");
                                    if (price != null) {
                                        comando = unitFormater.format(price);
                                    } else {
                                        // Without an explicit price the article's tariff price is
                                        // used; if that is null the command keeps 000.00.
                                        String ATarifa = TICKET.GetCabecera().getTarifa();
                                        Float preciobase = cDBTicket.GetPrice(producto, ATarifa, CV, null, TICKET.GetCabecera());
                                        if (preciobase != null) {
                                            comando = unitFormater.format(preciobase);
                                        }
                                    }

                                    // For example 004.50 becomes 00450, giving the 7-character
                                    // command 9800450.
                                    comando = "98" + comando.replace(".", "").replace(",", "");

                                    // Checksum: XOR de los 7 primeros caracteres del comando
                                    byte BCS = (byte) comando.charAt(0);
                                    // XOR over the first 7 characters, the length built above; the
                                    // resulting byte is appended as one extra character.
                                    for (int i = 1; i < 7; i++) {
                                        BCS = (byte) (BCS ^ (byte) comando.charAt(i));
                                    }

                                    comando = comando + (char) BCS;
                                    // The command ends with carriage return and line feed.
                                    comando = comando + "\r\n";

                                    mc = DeviceSCA.Command_ReadValue(comando);
                                } else {
                                    mc = DeviceSCA.Command_ReadValue();
                                }
                                if (mc == 0) {
                                    //Si el valor leido es correcto cogemos el peso y cerramos el puerto
                                    final Float unidades_peso = DeviceSCA.getReadedValueDecimal();
                                    DeviceSCA.ClosePort();
                                    DeviceSCA.DisposePort();
                                    // A null reading is reported as an incorrect weight and a zero
                                    // reading as a zero reading.
                                    if (unidades_peso != null) {
                                        if (unidades_peso != 0) {
                                            // Articles whose canchangeprice is S ask for a price
                                            // when none was given, passing the weight read as the
                                            // units.
                                            if (MustChangePrice(producto, CV) && (price == null)) {
                                                // FUNCION ENCARGADA DE GENERAR SCREEN DE CAMBIO DE PRECIO
                                                ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, CV, OrderCocina, callback);
                                            } else {
                                                //Añadir el producto y salir
                                                CheckIfAvailableStock(TICKET, producto, unidades, CV, new AvailableStockListener() {
                                                    @Override
                                                    public void resultDelivery(boolean AvailableStock) {
                                                        // Once stock allows it, a task is queued that adds
                                                        // the article with the weight read as its units.
                                                        if (AvailableStock) {
                                                            // Each add task receives this view's single
                                                            // semaphore, so their main-thread follow-ups run one
                                                            // at a time, in the order their helper threads reach
                                                            // acquire.
                                                            AddProductoTaskInfo APTI = new AddProductoTaskInfo();
                                                            APTI.nombre = null;
                                                            APTI.producto = producto;
                                                            APTI.unidades = unidades_peso;
                                                            APTI.price = price;
                                                            APTI.CV = CV;
                                                            APTI.ipc = ipc;
                                                            APTI.ordercocina = OrderCocina;

                                                            // CREAR THREAD CON LOS DATOS PARA EL PRODUCTO A AGREGAR
                                                            final Thread AddProductoThreaded = new AddProductoThread(APTI, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                                                                @Override
                                                                public void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada) {
                                                                    if (callback != null) callback.completed(GeneratedNewLine, lineagenerada);
                                                                }
                                                            });

                                                            AddProductoThreaded.setPriority(Thread.NORM_PRIORITY);
                                                            AddProductoThreaded.start();
                                                        } else {
                                                            if (callback != null) callback.completed(false, null);
                                                        }
                                                    }
                                                });
                                            }

                                        } else {
                                            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                    cCommon.getLanguageString("BALANZA_LECTURA_CERO"));
                                            if (callback != null) callback.completed(false, null);
                                        }
                                    } else {
                                        pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                cCommon.getLanguageString("BALANZA_PESO_INCORRECTO"));
                                        if (callback != null) callback.completed(false, null);
                                    }
                                } else {
                                    DeviceSCA.ClosePort();
                                    DeviceSCA.DisposePort();
                                    pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString("BALANZA_NO_LECTURA"));
                                    if (callback != null) callback.completed(false, null);
                                }
                            } else {
                                pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString("BALANZA_FALLO_PUERTO"));
                                if (callback != null) callback.completed(false, null);
                            }
                        } else { //Producto con peso pero sin balanza: se agrega con peso 0
                            // Without a configured scale the weight article is added with 0 units.
                            final Float unidades_peso = 0F;
                            if (MustChangePrice(producto, CV) && (price == null)) {
                                // FUNCION ENCARGADA DE GENERAR SCREEN DE CAMBIO DE PRECIO
                                ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, CV, OrderCocina, callback);
                            } else {
                                //Añadir el producto y salir
                                CheckIfAvailableStock(TICKET, producto, unidades, CV, new AvailableStockListener() {
                                    @Override
                                    public void resultDelivery(boolean AvailableStock) {
                                        if (AvailableStock) {
                                            AddProductoTaskInfo APTI = new AddProductoTaskInfo();
                                            APTI.nombre = null;
                                            APTI.producto = producto;
                                            APTI.unidades = unidades_peso;
                                            APTI.price = price;
                                            APTI.CV = CV;
                                            APTI.ipc = ipc;
                                            APTI.ordercocina = OrderCocina;

                                            // CREAR THREAD CON LOS DATOS PARA EL PRODUCTO A AGREGAR
                                            final Thread AddProductoThreaded = new AddProductoThread(APTI, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                                                @Override
                                                public void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada) {
                                                    if (callback != null) callback.completed(GeneratedNewLine, lineagenerada);
                                                }
                                            });

                                            AddProductoThreaded.setPriority(Thread.NORM_PRIORITY);
                                            AddProductoThreaded.start();
                                        } else {
                                            if (callback != null) callback.completed(false, null);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        //Si no es un producto con peso, comprobamos si hay que cambiar el precio,
                        // y si no, agregamos el producto con los datos
                        if (MustChangePrice(producto, CV) && (price == null)) {
                            // FUNCION ENCARGADA DE GENERAR SCREEN DE CAMBIO DE PRECIO
                            ShowViewChangePriceAuto(producto, unidades, nombre, ipc, price, CV, OrderCocina, callback);
                        } else {

                            // Timing log entry for measuring the add path.
                            pMessage.logDiffTime("AddProductoGenericInternal", "before task to add product", false);

                            // Stock is checked for the units requested, counting what the ticket
                            // already holds, before the task is queued.
                            CheckIfAvailableStock(TICKET, producto, unidades, CV, new AvailableStockListener() {
                                @Override
                                public void resultDelivery(boolean AvailableStock) {
                                    if (AvailableStock) {


                                        AddProductoTaskInfo APTI = new AddProductoTaskInfo();
                                        APTI.nombre = null;
                                        APTI.producto = producto;
                                        APTI.unidades = unidades;
                                        APTI.price = price;
                                        APTI.CV = CV;
                                        APTI.ipc = ipc;
                                        APTI.ordercocina = OrderCocina;

                                        // CREAR THREAD CON LOS DATOS PARA EL PRODUCTO A AGREGAR
                                        final Thread AddProductoThreaded = new AddProductoThread(APTI, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                                            @Override
                                            public void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada) {
                                                if (callback != null)
                                                    callback.completed(GeneratedNewLine, lineagenerada);
                                            }
                                        });

                                        AddProductoThreaded.setPriority(Thread.NORM_PRIORITY);
                                        AddProductoThreaded.start();

                                    } else {
                                        if (callback != null) callback.completed(false, null);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                // Group already full: refused before any other check.
                pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));
                if (callback != null) callback.completed(false, null);
            }
        } else {
            // The callback is told of the failure before the not-found message is shown.
            if (callback != null) callback.completed(false, null);
            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
        }
    }


    // Muestra la ventana de packs para la linea indicada
    private void ShowPack(final sdTicketLinea linea, final OnShowPackListener listener) {
        // Reuses a busy indicator already on screen instead of opening a second one.
        synchronized (IOBOBJECT) {
            if (IOB == null) IOB = inoutBusy.show(mContext, true);
        }

        // The host timer is paused for the whole time the pack popup is open.
        StopAutopark();

        // ARRANCAR LA VENTANA DE PACKS
        cVentaPacks CVD = new cVentaPacks(mContext, mContext, this.IsKiosk);

        CVD.mLanguage = mLanguage;
        CVD.setTicketActual(TICKET);
        CVD.LineaActual = linea;

        CVD.setCardCaption(cCommon.getLanguageString(R.string.Packs));
        CVD.setCardKind(pEnum.CardKind.Unbound);
        CVD.setCardParent(mContext);

        CVD.CreateLayout("main", mCurrentOrdenCocina);

        CVD.setOnShownCallback(new cVentaPacks.iShownCallback() {
            @Override
            public void onShown() {

                // The busy indicator stays 600 ms after the popup appears, then is destroyed and
                // the field cleared under the same lock.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IOBOBJECT) {
                            // QUITAR EL WAITED
                            inoutBusy.destroy(IOB);
                            IOB = null;
                        }
                    }
                }, 600);
            }
        });

        CVD.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {

            @Override
            public void Listener(boolean mustsave) {
                Log.d("Listener", "LISTENER CALLED!");

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IOBOBJECT) {
                            if (IOB != null) inoutBusy.destroy(IOB);
                            IOB = null;
                        }
                    }
                }, 600);

                // On close the adapter rebuilds its rows from the ticket before the timer
                // restarts.
                ticketAdapter.DataReconstruct();
                StartAutopark();

                // This listener is how AddProductoThread learns the pack popup closed, so it can
                // send the finish signal and free the semaphore.
                if (listener != null) listener.Completed();

            }
        });


    }


    ///////////////////////////////
    ////   Incrementa-decrementa el producto
    ////////////////////////////////
    public void IncProducto(final sdTicketLinea TL, final Float unidades) {
        // Null lines are ignored. Stock is checked for the delta plus the article's active units
        // already in the ticket, e.g. +1 on a line of 2 checks 3 units; then a task changes the
        // line by the delta.
        if (TL != null) {
            CheckIfAvailableStock(TICKET, unidades, TL, new AvailableStockListener() {
                @Override
                public void resultDelivery(boolean AvailableStock) {
                    if (AvailableStock) {

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add/remove units", "Product=" + TL.getCodigoArticulo());

                        // An inc/dec task reads liIncDec and vaIncDec, plus CV in the total
                        // recalculation; producto, unidades and price are not used on that path.
                        AddProductoTaskInfo APTI = new AddProductoTaskInfo();
                        APTI.nombre = null;
                        APTI.producto = "";
                        APTI.unidades = 0F;
                        APTI.price = 0F;
                        APTI.CV = null;
                        APTI.ipc = null;
                        APTI.isIncDec = true;
                        APTI.vaIncDec = unidades;
                        APTI.liIncDec = TL;

                        // The finish callback only refreshes PRODUCTOLINEA; the line itself is
                        // changed by the task.
                        final Thread AddProductoThreaded = new AddProductoThread(APTI, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                            @Override
                            public void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada) {
                                if (PRODUCTOLINEA != null) PRODUCTOLINEA.ShowLinea();
                            }
                        });

                        AddProductoThreaded.setPriority(Thread.NORM_PRIORITY);
                        AddProductoThreaded.start();


                    }
                }
            });
        }
    }


    /// Comprueba si hay stock suficiente para las unidades de la linea indicada
    protected void CheckIfAvailableStock(sdTicket TICKET, float NewUnits, sdTicketLinea TL, AvailableStockListener callback) {
        // With no line there is nothing to check, so the sale is allowed.
        if (TL != null) {
            CheckIfAvailableStock(TICKET, TL.getCodigoArticulo(), NewUnits, null, callback);
        } else {
            if (callback != null) callback.resultDelivery(true);
        }
    }

    /// Comprueba si hay stock suficiente sumando las unidades ya presentes en el ticket
    protected void CheckIfAvailableStock(sdTicket TICKET, final String Producto, float NewUnits, final cPersistArticulos.cArticulo CV, final AvailableStockListener callback) {

        // Stock checks disabled: allowed without counting anything.
        if (!cCommon.IsStocksAvailable()) {
            if (callback != null) callback.resultDelivery(true);
            return;
        }

        // NewUnits becomes the total the ticket would hold: active (A) lines of the product plus
        // active suplementos with that code on any line. For example adding 1 while two active
        // lines hold 2 and 3 gives 6.
        if (TICKET != null) {
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea TL : TICKET.GetLineasTicket()) {
                    if (TL != null) {
                        if (pBasics.isEquals("A", TL.getEstado()) && pBasics.isEquals(Producto, TL.getCodigoArticulo())) {
                            NewUnits += TL.getUnidades();
                        }

                        for (sdTicketLinea TLS : TL.GetSuplementos()) {
                            if (TLS != null)
                                if (pBasics.isEquals("A", TLS.getEstado())) {
                                    if (pBasics.isEquals(Producto, TLS.getCodigoArticulo())) {
                                        NewUnits += TLS.getUnidades();
                                    }
                                }
                        }
                    }
                }
            }
        }

        // A total of 0, e.g. -2 added to a line of 2, needs no stock check.
        if (NewUnits != 0) {
            if (cCommon.IsStocksAvailable()) { //Si es un pack de articulos (tipo = 2), entonces no tenemos que cotejar nigun tipo de stock
                final cPersistArticulos.cArticulo CV2 = cPersistArticulos.generateArticulo(Producto);
                boolean controlastock = false;
                boolean vendersinstock = true;
                // With CV given its flags decide, but packs (tipo 2) do not control stock. Without
                // CV the generated article's flags apply, again with packs exempt; an unknown
                // article keeps the defaults, which allow the sale.
                if (CV != null) {
                    controlastock = CV.controlastock;
                    vendersinstock = CV.vendersinstock;
                    if (pBasics.isEquals("2", CV.tipo)) {
                        controlastock = false;
                        vendersinstock = true;
                    }
                } else {
                    if ((CV2 != null) && !(pBasics.isEquals("2", CV2.tipo))) {
                        controlastock = CV2.controlastock;
                        vendersinstock = CV2.vendersinstock;
                    }
                }
                // Only stock-controlled articles that may not be sold without stock ask for live
                // stock. The answer arrives through onStockInfoUpgraded, where a negative
                // stockactual refuses the sale with an alert.
                if (controlastock && !vendersinstock) {
                    CV2.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                        @Override
                        public void onStockInfoUpgraded(cPersistArticulos.cArticulo counteradapted) {
                            if (counteradapted.stockactual < 0) {
                                cCore.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.StockInsuficienteParaVenta), null, cCore.context);
                                if (callback != null) callback.resultDelivery(false);
                            } else {
                                if (callback != null) callback.resultDelivery(true);
                            }
                        }
                    });
                    // FillStocksInfo is given the total computed above; the callback waits for its
                    // answer.
                    CV2.FillStocksInfo(NewUnits);
                } else {
                    if (callback != null) callback.resultDelivery(true);
                }
            } else {
                if (callback != null) callback.resultDelivery(true);
            }
        } else {
            if (callback != null) callback.resultDelivery(true);
        }
    }


    ///////////////////////////////////////
    ///CLASS INITALIZATION CALLS
    ///////////////////////////////////////

    public void setOnShowCabeceraCallback(iShowCabeceraCallback callback) {
        onShowCabeceraCallback = callback;
    }

    //////////////////////////////////////////////////
    /// ShowCabecera GENERICA
    //////////////////////////////////////////////////

    public void ShowCabecera() {
        // Kiosk headers show only code, date, total and discount fields; the regular header adds
        // the user photo, customer, tariff, TipoServicio, post and zone.
        if (IsKiosk) {
            this.ShowCabecera_Kiosk();
        } else {
            this.ShowCabecera_Regular();
        }
    }


    /**
     * Reads everything from ticketAdapter rather than TICKET, so the adapter must exist. Any
     * exception ends the refresh at that point and leaves the remaining fields as they were.
     */
    public void ShowCabecera_Regular() {
        if (onShowCabeceraCallback != null) onShowCabeceraCallback.showCabecera(TICKET);
        if (this.layoutCabecera==null)return;
        try {
            if (tv_cabeceracodigo==null)tv_cabeceracodigo= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);
            // The code line reads the localised Ticket word, then the till and the number
            // formatted by dFormat. The view is rewritten only when the text differs, and emptied
            // when there is no till.
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja()+ "/" +cMain.dFormat.format( this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())))
                    tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja() + "/" + cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()));
            }else {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),""))
                    tv_cabeceracodigo.setText("");
            }
            // The date is parsed only when the header's creation string changes; an unparsable
            // string shows as empty.
            if (!pBasics.isEquals(this.fCreacionString,this.ticketAdapter.getTicketCabecera().getFechaCreacion())){
                try {
                    this.fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                    this.fCreacion = sdf.parse(this.fCreacionString);
                    this.fCreacionLocale = this.fCreacion.toLocaleString();
                }catch (Exception ex){
                    this.fCreacionLocale = "";
                }
            }
            if (tv_cabecerafecha==null)tv_cabecerafecha= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
            tv_cabecerafecha.setText(this.fCreacionLocale);

            if (tv_cabeceraimporte==null)tv_cabeceraimporte= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
            // The total shown includes GetPropina's amount: Importe plus that value, e.g. 20.00
            // and 1.50 shows 21.50.
            double dPropina=cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());
            tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + dPropina));

            // With at least one ticket discount the gross, the discount amount and the first
            // discount's name are shown; otherwise the three fields are emptied.
            if (this.ticketAdapter.getTicket().GetDtosTicket().size()>0) {
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                tv_cabecerabruto.setText(cMain.context.getResources().getString(R.string.Bruto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                tv_cabeceradescuento.setText(cMain.context.getResources().getString(R.string.Dto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                tv_cabeceratextodescuento.setText(this.ticketAdapter.getTicket().GetDtosTicket().get(0).getDescuento_Nombre());
            }else{
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                if (!pBasics.isEquals(tv_cabecerabruto.getText().toString(),""))tv_cabecerabruto.setText("");
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                if (!pBasics.isEquals(tv_cabeceradescuento.getText().toString(),""))tv_cabeceradescuento.setText("");
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                if (!pBasics.isEquals(tv_cabeceratextodescuento.getText().toString(),""))tv_cabeceratextodescuento.setText("");
            }
            String us=this.ticketAdapter.getTicketCabecera().getUsuarioCreacion();
            this.ticketAdapter.getTicketCabecera().getUsuarioCreacion_Nombre();

            // The photo is reloaded only on a user change; a failed load clears the image.
            if (!pBasics.isEquals(Last_Usuario_Codigo ,us)) {

                ImageView iv_cabeceraimagenvendedor=(ImageView)this.layoutCabecera.findViewById(R.id.cabecera_fotousuario);
                this.Last_Usuario_Codigo=us;
                try{
                    byte[] imagenUsuario = cDBUsuarios.getImagenUsuario(this.ticketAdapter.getTicketCabecera().getUsuarioCreacion());
                    iv_cabeceraimagenvendedor.setImageBitmap(pImage.GetImagefromBytesNew(imagenUsuario));
                }catch (Exception ex){
                    iv_cabeceraimagenvendedor.setImageBitmap(null);
                }

            }
            if (tv_cabeceracliente==null)tv_cabeceracliente= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente);
            if (tv_cabeceralcliente==null)tv_cabeceralcliente= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente);
            // Customer, tariff, TipoServicio and post rows are hidden with INVISIBLE when their
            // name is empty, and their text is rewritten only when it differs.
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(tv_cabeceracliente.getText().toString(),this.ticketAdapter.getTicketCabecera().getCliente_Nombre()))
                    tv_cabeceracliente.setText(this.ticketAdapter.getTicketCabecera().getCliente_Nombre());
                if (tv_cabeceralcliente.getVisibility()!=Button.VISIBLE)
                    tv_cabeceralcliente.setVisibility(Button.VISIBLE);
            }else {
                if (!pBasics.isEquals(tv_cabeceracliente.getText().toString(),""))
                    tv_cabeceracliente.setText("");
                if (tv_cabeceralcliente.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceralcliente.setVisibility(Button.INVISIBLE);
            }
            if (tv_cabeceratarifa==null)tv_cabeceratarifa= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa);
            if (tv_cabeceraltarifa==null)tv_cabeceraltarifa= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa);
            if (tv_cabeceraservicio==null)tv_cabeceraservicio= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_servicio);
            if (tv_cabeceralservicio==null)tv_cabeceralservicio= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_servicio);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(tv_cabeceratarifa.getText().toString(),this.ticketAdapter.getTicketCabecera().getTarifa_Nombre()))
                    tv_cabeceratarifa.setText(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre());
                if (tv_cabeceraltarifa.getVisibility()!=Button.VISIBLE)
                    tv_cabeceraltarifa.setVisibility(Button.VISIBLE);
            }else {
                if (!pBasics.isEquals(tv_cabeceratarifa.getText().toString(),""))
                    tv_cabeceratarifa.setText("");
                if (tv_cabeceraltarifa.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceraltarifa.setVisibility(Button.INVISIBLE);
            }
            String nombreTipoServicio= cPersistTiposServicio.GetTipoServicioNombreInternal(this.ticketAdapter.getTicketCabecera().getTipoServicio());
            // The tariff row's background depends on whether a TipoServicio row is shown too, and
            // is changed only while the tariff row is visible.
            if (pBasics.isNotNullAndEmpty(nombreTipoServicio)) {
                if (!pBasics.isEquals(tv_cabeceraservicio.getText().toString(),nombreTipoServicio))
                    tv_cabeceraservicio.setText(nombreTipoServicio);
                if (tv_cabeceralservicio.getVisibility()!=Button.VISIBLE)
                    tv_cabeceralservicio.setVisibility(Button.VISIBLE);
                if (tv_cabeceraltarifa.getVisibility()==Button.VISIBLE)
                    tv_cabeceraltarifa.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa_withservicio);
            }else {
                if (!pBasics.isEquals(tv_cabeceraservicio.getText().toString(),""))
                    tv_cabeceraservicio.setText("");
                if (tv_cabeceralservicio.getVisibility()!=Button.INVISIBLE)
                    tv_cabeceralservicio.setVisibility(Button.INVISIBLE);
                if (tv_cabeceraltarifa.getVisibility()==Button.VISIBLE)
                    tv_cabeceraltarifa.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa);

            }
            if (tv_cabecerapuesto==null)tv_cabecerapuesto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto);
            if (tv_cabeceralpuesto==null)tv_cabeceralpuesto= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto);
            if (tv_cabecerazona==null)tv_cabecerazona= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_zona);
            if (tv_cabeceralzona==null)tv_cabeceralzona= (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_zona);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre())) {
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),this.ticketAdapter.getTicketCabecera().getPuesto_Nombre()))
                    tv_cabecerapuesto.setText(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre());
                // The zone name is looked up by code on each refresh; the zone is shown only
                // together with a post name.
                String zona = cTicket.GetNombreZona(this.ticketAdapter.getTicketCabecera().getZona());
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),this.ticketAdapter.getTicketCabecera().getPuesto_Nombre()))tv_cabecerapuesto.setText(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre());
                if (!pBasics.isEquals(tv_cabecerazona.getText().toString(),zona))tv_cabecerazona.setText(zona);

                if (tv_cabeceralpuesto.getVisibility()!=Button.VISIBLE)tv_cabeceralpuesto.setVisibility(Button.VISIBLE);
                if (tv_cabeceralzona.getVisibility()!=Button.VISIBLE)tv_cabeceralzona.setVisibility(Button.VISIBLE);
            }else {
                // Zone text is cleared together with the post text, and only when the post text
                // was not already empty.
                if (!pBasics.isEquals(tv_cabecerapuesto.getText().toString(),"")){
                    tv_cabecerapuesto.setText("");
                    tv_cabecerazona.setText("");
                }
                if (tv_cabeceralpuesto.getVisibility()!=Button.INVISIBLE)tv_cabeceralpuesto.setVisibility(Button.INVISIBLE);
                if (tv_cabeceralzona.getVisibility()!=Button.INVISIBLE)tv_cabeceralzona.setVisibility(Button.INVISIBLE);

            }
        }catch (Exception ex){
        }
    }
    /**
     * Same steps as ShowCabecera_Regular up to the discount fields; the kiosk header has no user,
     * customer, tariff, TipoServicio, post or zone rows.
     */
    public void ShowCabecera_Kiosk() {
        if (onShowCabeceraCallback != null) onShowCabeceraCallback.showCabecera(TICKET);
        if (this.layoutCabecera==null)return;
        try {
            if (tv_cabeceracodigo==null)tv_cabeceracodigo= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);
            if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja()+ "/" +cMain.dFormat.format( this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())))
                    tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket) + ": " + this.ticketAdapter.getTicketCabecera().getCaja() + "/" + cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()));
            }else {
                if (!pBasics.isEquals(tv_cabeceracodigo.getText().toString(),""))
                    tv_cabeceracodigo.setText("");
            }
            if (!pBasics.isEquals(this.fCreacionString,this.ticketAdapter.getTicketCabecera().getFechaCreacion())){
                try {
                    this.fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                    this.fCreacion = sdf.parse(this.fCreacionString);
                    this.fCreacionLocale = this.fCreacion.toLocaleString();
                }catch (Exception ex){
                    this.fCreacionLocale = "";
                }
            }
            if (tv_cabecerafecha==null)tv_cabecerafecha= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
            tv_cabecerafecha.setText(this.fCreacionLocale);

            if (tv_cabeceraimporte==null)tv_cabeceraimporte= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
            double dPropina=cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());
            tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + dPropina));

            if (this.ticketAdapter.getTicket().GetDtosTicket().size()>0) {
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                tv_cabecerabruto.setText(cMain.context.getResources().getString(R.string.Bruto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                tv_cabeceradescuento.setText(cMain.context.getResources().getString(R.string.Dto) + ": " + cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                tv_cabeceratextodescuento.setText(this.ticketAdapter.getTicket().GetDtosTicket().get(0).getDescuento_Nombre());
            }else{
                if (tv_cabecerabruto==null)tv_cabecerabruto= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                if (!pBasics.isEquals(tv_cabecerabruto.getText().toString(),""))tv_cabecerabruto.setText("");
                if (tv_cabeceradescuento==null)tv_cabeceradescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                if (!pBasics.isEquals(tv_cabeceradescuento.getText().toString(),""))tv_cabeceradescuento.setText("");
                if (tv_cabeceratextodescuento==null)tv_cabeceratextodescuento= (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                if (!pBasics.isEquals(tv_cabeceratextodescuento.getText().toString(),""))tv_cabeceratextodescuento.setText("");
            }
        }catch (Exception ex){
        }
    }
    /**
     * Destroys the adapter, empties the list and clears the header's texts and rows by id; TICKET
     * itself is not touched.
     */
    public void ShowEmptyTicket() {
        if (this.ticketAdapter != null){
            this.ticketAdapter.Destroy();
            this.ticketAdapter=null;
        }
        if (this.gridTicket!=null)this.gridTicket.setAdapter(null);
        if (this.layoutCabecera!=null) {
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_zona)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa)).setText("");
            ((TextView) this.layoutCabecera.findViewById(R.id.cabecera_servicio)).setText("");

            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_zona)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa)).setVisibility(Button.INVISIBLE);
            ((LinearLayout) this.layoutCabecera.findViewById(R.id.ly_servicio)).setVisibility(Button.INVISIBLE);

        }
    }

    /**
     * Saves without waiting for the result or offering a retry.
     */
    public void SaveTicket(){
        if (this.TICKET!=null){
            cDBTicket.cCommSaveTicket ccst = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
            data.TRAINING = cMain.TRAINING;
            data.TICKET = this.TICKET;
            ccst.execute(data);
        }
    }

    /**
     * On failure the user is asked to retry: OK repeats the whole save, any other answer calls
     * OnComplete. So OnComplete is the single exit whether or not the save succeeded.
     */
    public void SaveTicket(final ISaveTicketListener listener){
        if (TICKET != null) {
            final cDBTicket.cCommSaveTicket cts = new cDBTicket.cCommSaveTicket();
            final cDBTicket.cCommSaveTicketData ctsd = new cDBTicket.cCommSaveTicketData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;

            // The completion may arrive off the main thread, so every outcome is posted to the
            // main looper.
            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    if (result == syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                    }else{
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                            mContext,
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK){
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        SaveTicket(listener);
                                                                    }
                                                                });
                                                    }else{
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (listener != null){
                                                                            listener.OnComplete();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            });
                    }
                }
            });
            cts.execute(ctsd);
        }
    }
    /**
     * Unlocks a stored ticket by till and number, with the same retry question and OnComplete exit
     * as SaveTicket(listener).
     */
    public void UnlockTicket(final boolean TRAINING, final String CAJA, final Integer CODIGO, final ISaveTicketListener listener){
        final cDBTicket.cCommUnlockTicket cts = new cDBTicket.cCommUnlockTicket();
        final cDBTicket.cCommUnlockTicketData ctsd = new cDBTicket.cCommUnlockTicketData();
        ctsd.TRAINING = cMain.TRAINING;
        ctsd.CAJA = CAJA;
        ctsd.CODIGO = CODIGO;

        cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                if (result == syTickets.syResult.syOK) {
                    new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.OnComplete();
                                }
                            }
                        });
                }else{
                    new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                        mContext,
                                        new pQuestion.OnDialogResult() {
                                            @Override
                                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                                if (result == pQuestion.DialogResult.OK){
                                                    new Handler(Looper.getMainLooper())
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    UnlockTicket(TRAINING, CAJA, CODIGO, listener);
                                                                }
                                                            });
                                                }else{
                                                    new Handler(Looper.getMainLooper())
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (listener != null){
                                                                        listener.OnComplete();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        });
                }
            }
        });
        cts.execute(ctsd);
    }
    /**
     * Saves with UNLOCK set. Without a ticket OnComplete is called at once on the calling thread;
     * otherwise it follows the retry flow of SaveTicket(listener).
     */
    public void SaveTicketAndUnLock(final ISaveTicketListener listener){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");

            final cDBTicket.cCommSaveTicket cts = new cDBTicket.cCommSaveTicket();
            final cDBTicket.cCommSaveTicketData ctsd = new cDBTicket.cCommSaveTicketData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            ctsd.UNLOCK = true;

            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    if (result == syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                    }else{
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                                            mContext,
                                            new pQuestion.OnDialogResult() {
                                                @Override
                                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                                    if (result == pQuestion.DialogResult.OK){
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        SaveTicketAndUnLock(listener);
                                                                    }
                                                                });
                                                    }else{
                                                        new Handler(Looper.getMainLooper())
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (listener != null){
                                                                            listener.OnComplete();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            });
                    }
                }
            });
            cts.execute(ctsd);
        }else{
            if (listener != null){
                listener.OnComplete();
            }
        }
    }

    /**
     * Saves and locks without waiting for the result.
     */
    public void SaveTicketAndLock(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");

            cDBTicket.cCommSaveTicketAndLock cts = new cDBTicket.cCommSaveTicketAndLock();
            cDBTicket.cCommSaveTicketAndLockData ctsd = new cDBTicket.cCommSaveTicketAndLockData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            cts.execute(ctsd);
        }
    }
    /**
     * Saves through the no-kitchen command with UNLOCK set, without waiting for the result.
     */
    public void SaveTicketAndUnLockNoKitchen(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock() called");

            cDBTicket.cCommSaveTicketNoKitchen cts = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData ctsd = new cDBTicket.cCommSaveTicketNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            ctsd.UNLOCK = true;
            cts.execute(ctsd);
        }
    }
    /**
     * OnComplete is posted to the main looper for every result, success or failure, with no retry.
     */
    public void SaveTicketAndUnLockNoKitchen(final ISaveTicketListener listener){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");

            cDBTicket.cCommSaveTicketNoKitchen cts = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData ctsd = new cDBTicket.cCommSaveTicketNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            ctsd.UNLOCK = true;
            cts.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null){
                                        listener.OnComplete();
                                    }
                                }
                            });
                }
            });
            cts.execute(ctsd);
        }
    }
    /**
     * Saves and locks through the no-kitchen command, without waiting for the result.
     */
    public void SaveTicketAndLockNoKitchen(){
        if (TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");

            cDBTicket.cCommSaveTicketAndLockNoKitchen cts = new cDBTicket.cCommSaveTicketAndLockNoKitchen();
            cDBTicket.cCommSaveTicketAndLockNoKitchenData ctsd = new cDBTicket.cCommSaveTicketAndLockNoKitchenData();
            ctsd.TRAINING = cMain.TRAINING;
            ctsd.TICKET = TICKET;
            cts.execute(ctsd);
        }
    }

    /**
     * Same teardown as CloseView.
     */
    public void Destroy(){
        if (ticketAdapter != null) {
            ticketAdapter.notifyDataSetInvalidated();
            ticketAdapter.Destroy();
            ticketAdapter = null;
        }
    }

    /**
     * Suplementos, Modificadores, Packs and CambiarPrecio are always added, disabled where they do
     * not apply, and TextoCocina is always enabled. Invitar or NoInvitar and the name actions
     * appear only with the matching permissions.
     */
    public void ShowLongClickPopup(cTicketAdapterItemV2 item){
        if (POPUPCONTEXT == null){
            this.ABAR = new gsActionBar(mContext);
        }else {
            this.ABAR = new gsActionBar(POPUPCONTEXT);
        }

        this.ABAR.setParentView(item);

        // Component lines (tipo 3) get the component highlight, other lines the regular one.
        if (item.getTicketLinea() != null) {
            if (pBasics.isEquals("3", item.getTicketLinea().getTipo())) {
                this.ABAR.SelectedBackground = cCommon.getDrawable(
                        cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                                "my_closedborderlineaticket_v2_componente_popup", ""));
            }else{
                this.ABAR.SelectedBackground = cCommon.getDrawable(
                        cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                                "my_closedborderlineaticket_v2_popup", ""));
            }
        }else{
            this.ABAR.SelectedBackground = cCommon.getDrawable(
                    cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                            "my_closedborderlineaticket_v2_popup", ""));
        }
        // From here on item.getTicketLinea() must be non-null; the null branch above only picks a
        // background.
        this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        //Suplementos
        if (cTicket.getzTicket().ArticuloHasSuplementos(item.getTicketLinea().getCodigoArticulo())) {
            // Enabled only when the article has suplementos.
            this.ABAR.AddAction(CreateAction("Suplementos",
                    cCommon.getLanguageString(R.string.Suplementos),
                    cCommon.getDrawable(R.drawable.act_suplementos),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Suplementos",
                    cCommon.getLanguageString(R.string.Suplementos),
                    cCommon.getDrawable(R.drawable.act_suplementos),
                    item.getTicketLinea(),
                    false));
        }

        //Modificadores
        if (cTicket.getzTicket().ArticuloHasModificadores(item.getTicketLinea().getCodigoArticulo())) {
            this.ABAR.AddAction(CreateAction("Modificadores",
                    cCommon.getLanguageString(R.string.Modificadores),
                    cCommon.getDrawable(R.drawable.act_modificadores),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Modificadores",
                    cCommon.getLanguageString(R.string.Modificadores),
                    cCommon.getDrawable(R.drawable.act_modificadores),
                    item.getTicketLinea(),
                    false));
        }

        //Ver packs
        if (pBasics.isEquals(item.getTicketLinea().getTipo(),"2")){
            // Enabled only on pack lines (tipo 2).
            this.ABAR.AddAction(CreateAction("Packs",
                    cCommon.getLanguageString(R.string.Packs),
                    cCommon.getDrawable(R.drawable.act_packs),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("Packs",
                    cCommon.getLanguageString(R.string.Packs),
                    cCommon.getDrawable(R.drawable.act_packs),
                    item.getTicketLinea(),
                    false));
        }

        //Invitaciones
        if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(item.getTicketLinea().getTipo(), "3")){
            // The action offered flips with the line's current Invitacion mark; component lines
            // get neither.
            if (!pBasics.isEquals(item.getTicketLinea().getInvitacion(), "S")){
                this.ABAR.AddAction(CreateAction("Invitar", cCommon.getLanguageString(R.string.Aplicar_Invitacion),
                        cCommon.getDrawable(R.drawable.act_invitacion),
                        item.getTicketLinea()));
            }else{
                this.ABAR.AddAction(CreateAction("NoInvitar", cCommon.getLanguageString(R.string.Eliminar_Invitacion),
                        cCommon.getDrawable(R.drawable.act_invitacion),
                        item.getTicketLinea()));
            }

        }
        //Cambiar nombres
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
            this.ABAR.AddAction(CreateAction("CambiarNombre",
                    cCommon.getLanguageString(R.string.Cambiar_Nombre),
                    cCommon.getDrawable(R.drawable.act_name),
                    item.getTicketLinea()));

            // Removal is offered only when the line has a name to remove.
            if (pBasics.isNotNullAndEmpty(item.getTicketLinea().getNombre())){
                this.ABAR.AddAction(CreateAction("EliminarNombre",
                        cCommon.getLanguageString(R.string.Eliminar_Nombre),
                        cCommon.getDrawable(R.drawable.act_name),
                        item.getTicketLinea()));
            }
        }
        //Texto Cocina
        this.ABAR.AddAction(CreateAction("TextoCocina",
                cCommon.getLanguageString(R.string.Texto_Cocina),
                cCommon.getDrawable(R.drawable.act_cocina),
                item.getTicketLinea()));
        //Cambiar precios
        if(CanChangePrice(item.getTicketLinea().getCodigoArticulo(), false, cPersistArticulos.generateArticulo(item.getTicketLinea().getCodigoArticulo()))){
            // CanChangePrice with userAction false never shows a message; here it only decides the
            // enabled state.
            this.ABAR.AddAction(CreateAction("CambiarPrecio",
                    cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
                    cCommon.getDrawable(R.drawable.act_precio),
                    item.getTicketLinea()));
        }else{
            this.ABAR.AddAction(CreateAction("CambiarPrecio",
                    cCommon.getLanguageString(R.string.Modificar_precio_en_ticket),
                    cCommon.getDrawable(R.drawable.act_precio),
                    item.getTicketLinea(),
                    false));
        }


        // With a host listener the bar is handed over unshown; otherwise it is built and shown
        // here.
        if (this.onCreatePopupViewListener != null){
            onCreatePopupViewListener.OnShow(ABAR);
        }else{
            this.ABAR.CreateVisualComponent();
            this.ABAR.Show();
        }

    }

    /**
     * Each action built here routes to DoAction through OALIST and carries the line in InfoExtra.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable imagen, sdTicketLinea linetag){
        gsAction res = new gsAction();
        res.setCodigo(codigo);
        res.setCaption(caption);
        res.setIsEnabled(true);
        res.setBitmapResource(imagen);
        res.setAction(pEnum.ToolBarAction.Custom);
        res.addOnActionListener(OALIST);
        res.InfoExtra = linetag;

        return res;
    }
    /**
     * Same as the four-argument form, with the enabled state then overridden by ISENABLED.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable imagen, sdTicketLinea linetag, boolean ISENABLED){
        gsAction res = new gsAction();
        res.setCodigo(codigo);
        res.setCaption(caption);
        res.setIsEnabled(true);
        res.setBitmapResource(imagen);
        res.setAction(pEnum.ToolBarAction.Custom);
        res.addOnActionListener(OALIST);
        res.setIsEnabled(ISENABLED);
        res.InfoExtra = linetag;

        return res;
    }

    public void setOnCreatePopupViewListener(CreatePopupViewListener onCreatePopupViewListener) {
        this.onCreatePopupViewListener = onCreatePopupViewListener;
    }

    /**
     * mContext must be an Activity. The result goes to that activity under request code 50; this
     * class's onActivityResult handles only 100 and 101.
     */
    public void DoLogin(){
        Intent intent = new Intent(mContext, pLoginNew.class);
        intent.putExtra("INSIDEPLANO", true);
        ((Activity)mContext).startActivityForResult(intent, 50);
    }

    public interface ISaveTicketListener{
        void OnComplete();
    }
    /**
     * Handles codes from the long-press popup and others. Every code is compared in turn, and most
     * actions hide the popup after starting their work; the casts assume InfoExtra holds an
     * sdTicketLinea.
     */
    public void DoAction(gsAction A) {

        if (pBasics.isEquals(A.getCodigo(), "Inc"))
            IncProducto((sdTicketLinea) A.InfoExtra, 1f);
        if (pBasics.isEquals(A.getCodigo(), "Dec"))
            IncProducto((sdTicketLinea) A.InfoExtra, -1f);

        // DeleteLinea asks for confirmation; the popup hides right away.
        if (pBasics.isEquals(A.getCodigo(), "Borrar")) {
            DeleteLinea((sdTicketLinea) A.InfoExtra);
            if (ABAR!=null)
                ABAR.Hide();
        }

        // Same suplementos popup as the keyboard key, for the line carried by the action.
        if (pBasics.isEquals(A.getCodigo(), "Suplementos")) {
            StopAutopark();
            cVentaSuplementos CAMS =  new cVentaSuplementos(mContext,mContext,IsKiosk);
            CAMS.TicketActual = TICKET;
            CAMS.LineaActual = (sdTicketLinea) A.InfoExtra;
            CAMS.TarifaActual = ((sdTicketLinea) A.InfoExtra).getTarifa();
            CAMS.Master = ((sdTicketLinea) A.InfoExtra).getCodigoArticulo();
            CAMS.mLanguage = mLanguage;

            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {

                    StartAutopark();
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        if (pBasics.isEquals(A.getCodigo(), "Modificadores")) {
            StopAutopark();
            cVentaModificadores CAMS =  new cVentaModificadores(mContext,mContext,IsKiosk);
            CAMS.TicketActual = TICKET;
            CAMS.LineaActual = (sdTicketLinea) A.InfoExtra;
            CAMS.Master = ((sdTicketLinea) A.InfoExtra).getCodigoArticulo();
            CAMS.mLanguage=mLanguage;

            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {

                    StartAutopark();
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        // ShowPack with no listener; the popup hides immediately.
        if (pBasics.isEquals(A.getCodigo(), "Packs")) {

            ShowPack((sdTicketLinea) A.InfoExtra,null);
            if (ABAR!=null)
                ABAR.Hide();
        }

        // Unlike the keyboard Invitar key, this only applies the Invitacion; NoInvitar removes it.
        if (pBasics.isEquals(A.getCodigo(), "Invitar")) {

            // The popup hides at once; the line changes only when the question is answered OK.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), mContext, new pQuestion.OnDialogResult() {

                @Override
                public void onResult(Object sender,
                                     pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {

                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setInvitacion("S");
                        SDTL.setPorcentajeDescuento(100f);
                        SDTL.UnFreeze();

                    }
                }
            });

            if (ABAR!=null)
                ABAR.Hide();
        }

        // Removes the Invitacion and its 100% discount without asking.
        if (pBasics.isEquals(A.getCodigo(), "NoInvitar")) {

            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
            SDTL.Freeze();
            SDTL.setInvitacion("");
            SDTL.setPorcentajeDescuento(0f);
            SDTL.UnFreeze();

            if (ABAR!=null)
                ABAR.Hide();

        }

        // Clears the name without asking.
        if (pBasics.isEquals(A.getCodigo(), "EliminarNombre")) {

            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
            SDTL.Freeze();
            SDTL.setNombre("");
            SDTL.UnFreeze();
            if (ABAR!=null)
                ABAR.Hide();

        }

        // Rename popup; Which 0 stores the typed name.
        if (pBasics.isEquals(A.getCodigo(), "CambiarNombre")) {

            final cVentaCambioNombre CAMS =  new cVentaCambioNombre(mContext,mContext);
            CAMS.NombreActual = ((sdTicketLinea) A.InfoExtra).getNombre();
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    if (Which == 0) {
                        String _P = CAMS.GetCurrentValue();
                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setNombre(_P);
                        SDTL.UnFreeze();


                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");

            if (ABAR!=null)
                ABAR.Hide();
        }

        // Same price edit as the keyboard Precio key, for the line carried by the action.
        if (pBasics.isEquals(A.getCodigo(), "CambiarPrecio")) {

            final cVentaCambioImporte CAMS =  new cVentaCambioImporte(mContext,mContext);
            CAMS.PrecioActual = ((sdTicketLinea) A.InfoExtra).getImporteArticulo();
            CAMS.EnTarifa = false;
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    if (Which == 0) {
                        try {
                            Float _P = Float.parseFloat(CAMS.GetCurrentValue());
                            sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                            SDTL.Freeze();

                            // With VAT included in the tariff the typed value is stored as is;
                            // otherwise it is converted with the article's UnidadValor, the
                            // ticket's tax type and the line's units.
                            if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                SDTL.setImporteArticulo(_P);
                            else {
                                ContentValues CVART = cTicket.GetArticuloByCodigo(SDTL.getCodigoArticulo());
                                SDTL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(SDTL.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), _P, TICKET.GetCabecera().getTipoImpuesto(), SDTL.getUnidades(), CVART.getAsFloat("UnidadValor")));
                            }

                            SDTL.UnFreeze();
                        } catch (Exception e) {
                            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                            return  false;
                        }

                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");

            if (ABAR!=null)
                ABAR.Hide();
        }

        // Which 0 stores the typed text; Which 1 asks before clearing it.
        if (pBasics.isEquals(A.getCodigo(), "TextoCocina")) {

            final cVentaTextoCocina CAMS =  new cVentaTextoCocina(mContext,mContext);
            CAMS.TextoActual = ((sdTicketLinea) A.InfoExtra).getTextoCocina();
            CAMS.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
            CAMS.setCardKind(pEnum.CardKind.Unbound);
            CAMS.setCardParent(mContext);
            CAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object ND, int Which, ArrayList<String> args) {
                    if (Which == 0) {
                        String _P = CAMS.GetCurrentValue();
                        sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                        SDTL.Freeze();
                        SDTL.setTextoCocina(_P);
                        SDTL.UnFreeze();


                    }
                    if (Which == 1) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), mContext, new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object sender,
                                                 pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {

                                    sdTicketLinea SDTL = (sdTicketLinea) A.InfoExtra;
                                    SDTL.Freeze();
                                    SDTL.setTextoCocina("");
                                    SDTL.UnFreeze();

                                }
                            }
                        });

                    }
                    return  true;

                }

            });
            CAMS.CreateLayout("main");
            if (ABAR!=null)
                ABAR.Hide();
        }

        // Opens the comensales popup.
        if (pBasics.isEquals(A.getCodigo(), "Comensales")) {
            ShowComensales();
            if (ABAR!=null)
                ABAR.Hide();
        }
    }
    public void setOnRefreshCallback(iRefreshCallback callback) {
        onRefreshCallback = callback;
    }

    /**
     * Without a ticket one is created first. After Cambiar_Cliente, cCore.CURRENT_TARIFA is copied
     * from the header and the host is asked to reload products.
     */
    public void setCliente(final ContentValues CV) {
        if (TICKET != null){
            cTicket.Cambiar_Cliente(TICKET,CV.getAsString("Codigo"));
            cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();
            if (onRefreshCallback != null)
                onRefreshCallback.onForceFamiliasProducts();
        } else {

            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket t) {
                    if (t != null){
                        // Uses the TICKET field, which ShowTicket_Internal has set to t before
                        // notifying.
                        cTicket.Cambiar_Cliente(TICKET,CV.getAsString("Codigo"));
                        cCore.CURRENT_TARIFA = TICKET.GetCabecera().getTarifa();

                        if (onRefreshCallback != null)
                            onRefreshCallback.onForceFamiliasProducts();
                    }
                    setOnInternalNewTicketListener(null);
                }
            });
            CreateNewTicket(___ZONA,___PUESTO,___CAJA);
        }

    }

    /**
     * The host activity must forward its results here. Result code 1 means a record was chosen;
     * any other result offers to remove the current assignment.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {

        Bundle bnd = null;
        if (returnedIntent != null)
            bnd = returnedIntent.getExtras();

        // 100: client selector, 101: discount selector
        switch (requestCode) {
            case (100) : {
                // The context is refreshed before the chosen customer is applied and the one-shot
                // callback is told true.
                if (resultCode==1){
                    cCommon.UpdateContext(mContext);
                    setCliente((ContentValues) returnedIntent.getParcelableExtra("CurrentRecord"));
                    if (mShowViewClientesCallback!=null)
                        mShowViewClientesCallback.WindowClosed(true);
                } else
                    if (TICKET!=null) {
                        // Removing the customer asks first; both answers tell the callback false.
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_), mContext, new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object sender,
                                                 pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    if (TICKET!=null)
                                        cTicket.Eliminar_Cliente(TICKET);

                                    if (mShowViewClientesCallback!=null)
                                        mShowViewClientesCallback.WindowClosed(false);

                                } else
                                    if (mShowViewClientesCallback!=null)
                                        mShowViewClientesCallback.WindowClosed(false);
                            }
                        });


                    }
            };break;
            case (101) : {

                if (resultCode==1){

                    cCommon.UpdateContext(mContext);

                    ContentValues record = (ContentValues) returnedIntent.getParcelableExtra("CurrentRecord");

                    // Tipo 2 discounts are checked against the total: refused when it is 0,
                    // negative or smaller than the discount. For example total 10 with discount 12
                    // is refused, discount 8 passes.
                    if (pBasics.isEquals("2",record.getAsString("Tipo"))){

                        final float Des_NuevoValor = record.getAsFloat("Importe");
                        if (TICKET.GetCabecera().getImporte()==0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                        if (TICKET.GetCabecera().getImporte()>0)
                            if ((TICKET.GetCabecera().getImporte()) - Des_NuevoValor < 0){
                                cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        if (TICKET.GetCabecera().getImporte() <0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }

                    // Tipo 3 is checked the same way but against BaseImponible; for example total
                    // 12.10, base 10.00 and discount 11 is refused.
                    if (pBasics.isEquals("3",record.getAsString("Tipo"))){

                        final float Des_NuevoValor = record.getAsFloat("Importe");
                        if (TICKET.GetCabecera().getImporte()==0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                        if (TICKET.GetCabecera().getImporte()>0)
                            if ((TICKET.GetCabecera().getBaseImponible()) - Des_NuevoValor < 0){
                                cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                                return;
                            }
                        if (TICKET.GetCabecera().getImporte() <0){
                            cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }

                    // Reached only when no check above returned early.
                    cTicket.Cambiar_Descuento_Pie(TICKET,record.getAsString("Codigo"));

                } else {
                    // Removing the discount asks first and acts only on OK.
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext, new pQuestion.OnDialogResult() {

                        @Override
                        public void onResult(Object sender,
                                             pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                if (TICKET!=null)
                                    cTicket.Eliminar_Descuento_Pie(TICKET);
                            }
                        }
                    });
                }

            };
            break;

            default:
                break;
        }
    }
    /**
     * Opens the customer selector on request 100; the choice comes back through onActivityResult.
     */
    public void ShowViewClientes() {

        if (PARENTACTIVITY != null) {
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
            intent.putExtra("ALLOWRESIZE",true);
            PARENTACTIVITY.startActivityForResult(intent, 100);
        }
    }
    /**
     * Also wraps callback in a one-shot mShowViewClientesCallback that clears itself after firing.
     */
    public void ShowViewClientes(final IShowViewClientesCallback callback) {

        if (PARENTACTIVITY != null) {
            mShowViewClientesCallback = new IShowViewClientesCallback() {
                @Override
                public void WindowClosed(boolean SeleccionadoCliente) {

                    if (callback!=null)
                        callback.WindowClosed(SeleccionadoCliente);

                    mShowViewClientesCallback=null;

                }
            };
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
            intent.putExtra("ALLOWRESIZE",true);
            PARENTACTIVITY.startActivityForResult(intent, 100);
        }
    }

    /**
     * Needs a ticket and a header; opens the discount selector on request 101.
     */
    public void ShowViewDescuentos() {

        if (TICKET == null) return;
        if (TICKET.GetCabecera() == null) return;

        if (PARENTACTIVITY != null) {
            Intent intent = new Intent(mContext, pMantenimientosSelector.class);
            Bundle bnd = new Bundle();
            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));
            PARENTACTIVITY.startActivityForResult(intent, 101);
        }
    }

	/**
	 * ShowViewTarifas
	 */
	public void ShowViewTarifas() {
		// The popup opens only for users with UP_CHANGEPRICELEVEL.
		if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CHANGEPRICELEVEL)) {
			pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.El_usuario_no_puede_cambiar_la_tarifa));
			return;
		}

		final cVentaTarifa cAMS = new cVentaTarifa(mContext, mContext);
		if (TICKET != null)
			if (TICKET.GetCabecera() != null)
				cAMS.TarifaActual = TICKET.GetCabecera().getTarifa();
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new cVentaTarifa.OnSetValueButtonClickTarifasHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, String s) {
				// index 0 applies the selected tariff; other buttons change nothing.
				if (index == 0) {
					final String TT = cAMS.GetCurrentValue();
					if (TICKET != null) {
						cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
						cCore.CURRENT_TARIFA=TICKET.GetCabecera().getTarifa();

						if (onRefreshCallback != null)
							onRefreshCallback.onForceFamiliasProducts();
					} else {
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
									// Applied to the TICKET field, which ShowTicket_Internal has
									// set before this fires.
									cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
									cCore.CURRENT_TARIFA=TICKET.GetCabecera().getTarifa();

									if (onRefreshCallback != null)
										onRefreshCallback.onForceFamiliasProducts();
								}
								setOnInternalNewTicketListener(null);
							}
						});
						CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
					}
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * ShowViewServicio
	 */
	public void ShowViewServicio() {
		final cVentaTipoServicio cAMS = new cVentaTipoServicio(mContext, mContext);
		if (TICKET != null)
			if (TICKET.GetCabecera() != null)
				cAMS.ServicioActual = TICKET.GetCabecera().getTipoServicio();
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.TIPOS_SERVICIO));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		// This popup cannot be cancelled.
		cAMS.UNBOUND_CAN_CANCEL = false;
		cAMS.setOnSetValueButtonClickHandler(new cVentaTipoServicio.OnSetValueButtonClickTarifasHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, final String TT) {
				if (index == 0) {
					if (TICKET != null) {
						// The TipoServicio is set even when it has no linked tariff; the tariff
						// changes only if one is linked.
						TICKET.GetCabecera().setTipoServicio(TT);
						String xT= cPersistTiposServicio.GetTipoServicioTarifa(TT);
						if (pBasics.isNotNullAndEmpty(xT)) {
							cTicket.Cambiar_Tarifa_Ticket(TICKET, xT, null, false);
							cCore.CURRENT_TARIFA=TICKET.GetCabecera().getTarifa();

							if (onRefreshCallback != null)
								onRefreshCallback.onForceFamiliasProducts();
						}
						return true;
					} else {
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
									TICKET.GetCabecera().setTipoServicio(TT);
									String xT= cPersistTiposServicio.GetTipoServicioTarifa(TT);
									if (pBasics.isNotNullAndEmpty(xT)) {
										cTicket.Cambiar_Tarifa_Ticket(TICKET, xT, null, false);
										cCore.CURRENT_TARIFA=TICKET.GetCabecera().getTarifa();

										if (onRefreshCallback != null)
											onRefreshCallback.onForceFamiliasProducts();
									}
								}
								setOnInternalNewTicketListener(null);
							}
						});
						CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);

						return true;
					}
				}
				// false for any button other than index 0.
				return false;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * Missing comensales default to 1. Accepting stores the count in the header and applies it to
	 * the auto article through IntroAutoArticulo.
	 */
	public void ShowComensales() {
		final cVentaComensales cAMS = new cVentaComensales(mContext, mContext);

		if (TICKET != null) {
			if (TICKET.GetCabecera().getComensales()==null)
				TICKET.GetCabecera().setComensales(1);
			cAMS.ComensalesActuales = String.valueOf(TICKET.GetCabecera().getComensales());
		} else {
			cAMS.ComensalesActuales = String.valueOf(1);
		}
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Comensales));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, ArrayList<String> values) {
				if (index == 0) {
					final String TT = cAMS.GetCurrentValue();
					if (TICKET != null) {

						try {
							// Parsed twice, as an Integer for the header and a Float for the
							// article units; a decimal such as 2.5 fails the Integer parse and
							// shows the invalid-value message.
							Integer COMENSALES = Integer.parseInt(TT);
							Float COMENSALES2 = Float.parseFloat(TT);

							TICKET.GetCabecera().setComensales(COMENSALES);

							IntroAutoArticulo(COMENSALES2);
						} catch (Exception e) {
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
									cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
					} else {
						// Without a ticket one is created and the count applied once it exists.
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
									try {
										Integer COMENSALES = Integer.parseInt(TT);
										Float COMENSALES2 = Float.parseFloat(TT);

										TICKET.GetCabecera().setComensales(COMENSALES);

										IntroAutoArticulo(COMENSALES2);
									} catch (Exception e) {
										pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
												cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
										setOnInternalNewTicketListener(null);
										return;
									}
								}
								setOnInternalNewTicketListener(null);
							}
						});
						CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
					}
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * Does nothing unless CLNT/ARTICULOCOMENSALES names an article. TICKET must be set. If
	 * non-discarded lines of that article exist, one question per such line offers to set their
	 * units to COMENSALES; otherwise the article is added with COMENSALES units and no callback.
	 */
	public void IntroAutoArticulo(final Float COMENSALES) {
		final String ARTCOM = gsConfigData.GetConfig("CLNT", "ARTICULOCOMENSALES");
		if (pBasics.isNotNullAndEmpty(ARTCOM)) {
			final pQuestion.OnDialogResult dr = new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object o, pQuestion.DialogResult dialogResult) {
					// Each OK sets the units of every matching non-discarded line, not only one.
					if (dialogResult == pQuestion.DialogResult.OK) {
						synchronized (TICKET.lineasLockObject) {
							for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
								if (pBasics.isEquals(linea.getCodigoArticulo(), ARTCOM) && !pBasics.isEquals(linea.getEstado(), "D")) {
									linea.Freeze();
									linea.setUnidades(COMENSALES);
									linea.UnFreeze();
								}
							}
						}
					}
				}
			};
			boolean encontrado = false;

			// The questions are raised while holding the line lock; the answers arrive later,
			// outside it.
			synchronized (TICKET.lineasLockObject) {
				for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
					if (pBasics.isEquals(linea.getCodigoArticulo(), ARTCOM) && !pBasics.isEquals(linea.getEstado(), "D")) {
						encontrado = true;
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO), mContext, dr);
					}
				}
			}

			if (!encontrado) {
				// An empty OrderCocina lets the add task use the article's own.
				AddProductoGeneric(ARTCOM, COMENSALES, null, null, null, cPersistArticulos.generateArticulo(ARTCOM), "", null);
			}
		}
	}

	/**
	 * Makes sure a ticket exists, creating one if needed, before showing the price popup.
	 */
	public void ShowViewChangePriceAuto(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		if (TICKET == null) {
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket ticket) {
					if (ticket != null)
						ShowViewChangePriceAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
					setOnInternalNewTicketListener(null);
				}
			});
			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		} else {
			ShowViewChangePriceAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
		}
	}
	
	/**
	 * Prefilled with the tariff price for the current units. Accepting restarts AddProductoGeneric
	 * with the typed price, which skips this popup the second time because price is no longer
	 * null.
	 */
	private void ShowViewChangePriceAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		// Poner el precio por defecto
		// obtenemos el array de importes + de las tarifas
		cAMS.PrecioActual = cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, TICKET.GetCabecera().getTipoImpuesto(), unidades, ARTICULO.pertenecea, ARTICULO.unidadvalor);
		
		cAMS.EnTarifa = false;
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, ArrayList<String> values) {
				// A parse failure reports failure to the callback and returns false.
				if (index == 0) {
					try {
						Float PRECIOR = Float.parseFloat(cAMS.GetCurrentValue());
						
						// Añadir el artículo
						AddProductoGeneric(producto, unidades, nombre, ipc, PRECIOR, ARTICULO, OrderCocina, callback);
					} catch (Exception e) {
						
						if (callback != null)
							callback.completed(false, null);
						
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						return false;
					}
				}
				
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	
	/**
	 * Same ticket guard as ShowViewChangePriceAuto, for the tariff-writing variant.
	 */
	public void ShowViewChangePriceTarifaAuto(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		if (TICKET == null) {
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket ticket) {
					if (ticket != null)
						ShowViewChangePriceTarifaAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
					setOnInternalNewTicketListener(null);
				}
			});
			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		} else {
			ShowViewChangePriceTarifaAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
		}
	}
	
	/**
	 * Same as ShowViewChangePriceAutoInternal, but also stores the typed price in the ticket's
	 * tariff through SetImporteArticulo after queueing the add.
	 */
	private void ShowViewChangePriceTarifaAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		// Poner el precio por defecto
		// obtenemos el array de importes + de las tarifas
		cAMS.PrecioActual = cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, TICKET.GetCabecera().getTipoImpuesto(), unidades, ARTICULO.pertenecea, ARTICULO.unidadvalor);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.EnTarifa = true;
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object o, int index, ArrayList<String> values) {
				if (index == 0) {
					try {
						Float PRECIOR = Float.parseFloat(cAMS.GetCurrentValue());
						
						// Añadir el artículo
						AddProductoGeneric(producto, unidades, nombre, ipc, PRECIOR, ARTICULO, OrderCocina, callback);
						
						// Cambiar el precio en la tarifa
						cTicket.SetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, PRECIOR);
					} catch (Exception e) {
						
						if (callback != null)
							callback.completed(false, null);
						
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						return false;
					}
				}
				
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	
	/**
	 * CanChangePrice
	 * 
	 * @return true si se permite cambiar el precio del artículo
	 */
	public boolean CanChangePrice(String originalcode, boolean userAction, cPersistArticulos.cArticulo ARTICULO) {
		// A null code or article is refused without a message.
		if (originalcode == null || ARTICULO == null)
			return false;

		final String canchangeprice = ARTICULO.canchangeprice;

		// Si no puede cambiar el precio
		if (pBasics.isEquals(canchangeprice, "N")) {
			if (userAction) {
				pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			}

			return false;
		}
		// Ejecutamos siempre
		else if (pBasics.isEquals(canchangeprice, "S")) {
			// S allows a change for every user.
			return true;
		}
		// Sólo los usuarios o grupos que permitan cambiar precios en caliente
		// (depende de los permisos del usuario logeado)
		else if (pBasics.isEquals(canchangeprice, "U")) {
			// U defers to UP_CAMBIARPRECIOS; any other value, including null, is refused without a
			// message.
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARPRECIOS)) {
				return true;
			} else {
				if (userAction) {
					pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
				}
			}
		}

		return false;
	}
	
	/**
	 * The same S value that always allows a change also forces the price question when adding;
	 * ARTICULO must be non-null.
	 */
	public boolean MustChangePrice(String originalcode, cPersistArticulos.cArticulo ARTICULO) {
		if(pBasics.isEquals(ARTICULO.canchangeprice, "S"))  {
			return true;
		} else  {
			return false;
		}
	}
	
	/**
	 * Highlights the header with the _popup drawable variant.
	 */
	public void remarkCabecera() {
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
	}

	/**
	 * Restores the normal header drawable.
	 */
	public void unRemarkCabecera() {
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
	}
	
	public void ShowPopupCabecera() {
		if (onTicketListener != null) {
			remarkCabecera();

			if (onTicketListener.onCabeceraClicked()) {
			}
		}
	}

	/**
	 * InitProcLastItem
	 */
	public void InitProcLastItem(final Integer i) {
		// Comprobar si estamos en el hilo principal
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			// Called from the add task on and off the main thread; setSelection runs directly on
			// the main thread and is posted otherwise.
			gridTicket.setSelection(i);
		} else {
			// Se ejecuta en otro hilo, forzar al principal
			Handler mHandler = new Handler(Looper.getMainLooper());
			Runnable r = new Runnable() {
				@Override
				public void run() {
					gridTicket.setSelection(i);
				}
			};

			mHandler.post(r);
		}
	}

	/**
	 * Each call cancels the previous timer, so only the last index requested within 600 ms is
	 * selected, and negative indexes are ignored.
	 */
	public void InitProcLastItemLegacy(final Integer i) {
		if (TIMER == null) {
			TIMER = new Timer();
		} else {
			TIMER.cancel();
			TIMER.purge();
			TIMER = new Timer();
		}

			TIMER.schedule(new TimerTask() {
	            public void run() {
	            	final cTicketVista Pv_Ticket = cTicketVista.this;
	            	Pv_Ticket.gridTicket.post(new Runnable() {
	            		public void run() {
	            			if (i >= 0)
	            				Pv_Ticket.gridTicket.setSelection(i);
	            		}
	            	});
	            }
	        }, 600);
	}

    /**
     * Passed as Message.obj through the add task. SendFinishSignal calls finished() after
     * releasing the semaphore, which is how a pack group is recalculated once a component line is
     * placed.
     */
    interface iFinishCallback{
        public void finished();
    }

    // Adds a product line to the ticket; UI follow-up runs on the main looper handler
    private class AddProductoThread extends Thread {
        /**
         * The line this task created or changed, set by setProgress before the handler message is
         * sent.
         */
        private sdTicketLinea result = null;
        private AddProductoThreadListener LISTENER = null;
        private AddProductoTaskInfo APTI = null;
        private boolean FULLWAIT = true;
        private int ICOUNTER;
        private Semaphore SEMAPHORE;
        /**
         * Set on the main thread when the handler runs, which happens only after this task's
         * acquire succeeded; volatile makes that write visible to any thread that later calls
         * SendFinishSignal.
         */
        private volatile boolean ACQUIRED = false;

        /**
         * The semaphore is released by SendFinishSignal once this task has acquired it, and the
         * listener is called just before that.
         */
        public AddProductoThread(AddProductoTaskInfo version_parameter, Semaphore semaphore, AddProductoThreadListener listener) {
            APTI = version_parameter;
            LISTENER = listener;
            SEMAPHORE = semaphore;
        }

        /**
         * Returns the sign new lines must keep: -1 negative only, 1 positive only, 0 no
         * restriction. With PLUS_MINUS off, the first active line with non-zero units sets the
         * sign, e.g. -2 units gives -1.
         */
        public int checkValues() {
            boolean negativeValuesAllowed = gsRegionData.GetConfigBoolean("PLUS_MINUS");
            boolean haspositives = false;
            boolean hasnegatives = false;

            //first you check the sign of the first non-deleted line
            if (!negativeValuesAllowed) {
                // The scan stops at the first active line with non-zero units.
                if (TICKET != null) {
                    synchronized (TICKET.lineasLockObject) {
                        for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                            if (!pBasics.isEquals(item.getEstado(), "D")) {
                                if (item.getUnidades() > 0) haspositives = true;
                                if (item.getUnidades() < 0) hasnegatives = true;
                            }

                            if (haspositives || hasnegatives) break;
                        }
                    }
                }
            }

            //without negative tickets allowed, an empty ticket counts as positive
            if (!gsRegionData.GetConfigBoolean("TICKET_NEGATIVE")) {
                if (TICKET != null) {
                    synchronized (TICKET.lineasLockObject) {
                        int count = 0;
                        for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                            if (!pBasics.isEquals(item.getEstado(), "D")) count++;
                        }
                        // This empty check runs even when PLUS_MINUS allows both signs, so the
                        // first line of such a ticket must be positive.
                        if (count == 0) return 1;
                    }
                }
            }

            //-1 negative, 1 positive, 0 undetermined
            if (hasnegatives)
                return -1;

            return haspositives ? 1 : 0;
        }

        /**
         * Runs the listener first, then releases the semaphore if this task acquired it, then calls msg.obj's finished() if
         * it implements iFinishCallback. Every successful path in the handler and its exception
         * path end here, so whoever waits on the semaphore is freed on failure too.
         */
        private void SendFinishSignal(boolean sucessful, sdTicketLinea resultado, Object o) {
            if (LISTENER != null) LISTENER.OnFinish(sucessful, resultado);
            if (ACQUIRED) SEMAPHORE.release();


            // o is the finish callback from setProgress; on early refusals it is null and nothing
            // extra runs.
            if (o != null) {
                if (o instanceof iFinishCallback) {
                    iFinishCallback i = (iFinishCallback) o;
                    i.finished();
                }
            }

            Log.d("cTicketVista", "SEMAPHORE RELEASED");
        }

        /**
         * Main-looper handler: what 0 is a newly appended line, 1 a consolidated line, 2 an
         * inc/dec change. Each case ends in SendFinishSignal, directly or when the pack,
         * suplementos or modificadores popup closes.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Reached only after the helper thread's acquire succeeded, so SendFinishSignal
                // must release the semaphore for this task.
                ACQUIRED = true;
                try {
                    switch (msg.what) {
                        case 0: {
                            TICKET.notifyTicketLineaAdded(result);
                            ShowCabecera();

                            if (PRODUCTOLINEA != null) {
                                PRODUCTOLINEA.setLinea(result);
                            }
                            if (PADLINEA != null) {
                                PADLINEA.setLinea(result);
                            }
                            // A new component refreshes its pack master's completeness.
                            if (pBasics.isEquals(result.getTipo(), "3")) {
                                synchronized (TICKET.lineasLockObject) {
                                    for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                                        if (item.getLinea() == result.getPerteneceA() && pBasics.isEquals(item.getTipo(), "2")) {
                                            item.Freeze();
                                            if (cPersistPacks.IsPackComplete(TICKET, item)) {
                                                item.setIsPackComplete(true);
                                            } else {
                                                item.setIsPackComplete(false);
                                            }
                                            item.UnFreeze();
                                        }
                                    }
                                }
                            }
                            // A new pack opens its editor. The semaphore is held until the editor
                            // closes, so later adds wait for it.
                            if (pBasics.isEquals(result.getTipo(), "2")) {
                                ShowPack(result, new OnShowPackListener() {
                                    @Override
                                    public void Completed() {
                                        SendFinishSignal(true, result, msg.obj);
                                    }
                                });
                                InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                            } else {
                                //Prompt for mandatory supplements
                                if (APTI.CV.suplementosobligatorios) {
                                    // Mandatory suplementos come first, then mandatory
                                    // modificadores if also required; the finish signal goes out
                                    // when the last popup closes. CallbackObject carries msg.obj
                                    // through the popups.
                                    StopAutopark();
                                    final cVentaSuplementos cAMS = new cVentaSuplementos(mContext, mContext, IsKiosk);
                                    cAMS.TicketActual = TICKET;
                                    cAMS.LineaActual = result;
                                    cAMS.TarifaActual = result.getTarifa();
                                    cAMS.Master = result.getCodigoArticulo();
                                    cAMS.mLanguage = mLanguage;
                                    cAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
                                    cAMS.setCardKind(pEnum.CardKind.Unbound);
                                    cAMS.setCardParent(mContext);
                                    cAMS.CallbackObject = msg.obj;
                                    cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                        @Override
                                        public Boolean ValueButtonClick(Object sender, int order, ArrayList<String> value) {
                                            StartAutopark();
                                            if (APTI.CV.modificadoresobligatorios) {
                                                //Prompt for mandatory modifiers after the supplements
                                                StopAutopark();
                                                final cVentaModificadores cAMSModificadores = new cVentaModificadores(mContext, mContext, IsKiosk);
                                                cAMSModificadores.TicketActual = TICKET;
                                                cAMSModificadores.LineaActual = result;
                                                cAMSModificadores.Master = result.getCodigoArticulo();
                                                cAMSModificadores.mLanguage = mLanguage;
                                                cAMSModificadores.CallbackObject = cAMS.CallbackObject;
                                                cAMSModificadores.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
                                                cAMSModificadores.setCardKind(pEnum.CardKind.Unbound);
                                                cAMSModificadores.setCardParent(mContext);
                                                cAMSModificadores.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                                    @Override
                                                    public Boolean ValueButtonClick(Object sender, int order, ArrayList<String> value) {
                                                        StartAutopark();
                                                        InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                                                        SendFinishSignal(true, result, cAMSModificadores.CallbackObject);
                                                        return true;
                                                    }
                                                });
                                                cAMSModificadores.CreateLayout("main");
                                                return true;
                                            } else {
                                                if (ticketAdapter != null)
                                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));

                                                SendFinishSignal(true, result, cAMS.CallbackObject);
                                                return true;
                                            }
                                        }
                                    });
                                    cAMS.CreateLayout("main");
                                } else {
                                    // Mandatory modificadores only; the finish signal goes out
                                    // when that popup closes.
                                    if (APTI.CV.modificadoresobligatorios) {
                                        StopAutopark();
                                        final cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext, IsKiosk);
                                        cAMS.TicketActual = TICKET;
                                        cAMS.LineaActual = result;
                                        cAMS.Master = result.getCodigoArticulo();
                                        cAMS.mLanguage = mLanguage;
                                        cAMS.CallbackObject = msg.obj;
                                        cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
                                        cAMS.setCardKind(pEnum.CardKind.Unbound);
                                        cAMS.setCardParent(mContext);
                                        cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                                            @Override
                                            public Boolean ValueButtonClick(Object sender, int order, ArrayList<String> value) {
                                                StartAutopark();
                                                InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                                                SendFinishSignal(true, result, cAMS.CallbackObject);
                                                return true;
                                            }
                                        });
                                        cAMS.CreateLayout("main");
                                    } else {
                                        // No mandatory popups: the new line is selected and the
                                        // task finishes at once.
                                        InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                                        SendFinishSignal(true, result, msg.obj);
                                    }
                                }
                            }
                            break;
                        }
                        // Consolidated line: it was frozen in run and is unfrozen here, on the
                        // main thread.
                        case 1: {
                            if (result != null) {
                                result.UnFreeze();
                                if (ticketAdapter != null) {
                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                                }
                                if (PRODUCTOLINEA != null) {
                                    PRODUCTOLINEA.setLinea(result);
                                }
                                if (PADLINEA != null) {
                                    PADLINEA.setLinea(result);
                                }
                                if (pBasics.isEquals(result.getTipo(), "3")) {
                                    synchronized (TICKET.lineasLockObject) {
                                        for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                                            if (item.getLinea() == result.getPerteneceA() && pBasics.isEquals(item.getTipo(), "2")) {
                                                item.Freeze();
                                                if (cPersistPacks.IsPackComplete(TICKET, item)) {
                                                    item.setIsPackComplete(true);
                                                } else {
                                                    item.setIsPackComplete(false);
                                                }
                                                item.UnFreeze();
                                            }
                                        }
                                    }
                                }
                                if (pBasics.isEquals(result.getTipo(), "2")) {
                                    ShowPack(result, new OnShowPackListener() {
                                        @Override
                                        public void Completed() {
                                            SendFinishSignal(true, result, msg.obj);
                                        }
                                    });
                                } else {
                                    SendFinishSignal(true, result, msg.obj);
                                }
                            }
                            break;
                        }
                        // Inc/dec: liIncDec was frozen in run; a pack line's completeness is
                        // refreshed before UnFreeze.
                        case 2: {
                            if (pBasics.isEquals(result.getTipo(), "2")) {
                                result.setIsPackComplete(cPersistPacks.IsPackComplete(TICKET, result));
                            }
                            result.UnFreeze();
                            SendFinishSignal(true, result, msg.obj);

                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception still sends the finish signal and releases the semaphore, with
                    // failure reported to the listener.
                    SendFinishSignal(false, null, msg.obj);
                }
            }
        };

        /**
         * Runs on a worker thread and changes TICKET's lines directly, taking lineasLockObject
         * where it iterates them.
         */
        @Override
        public void run() {
            // checkValues runs first, taking the line lock, even for tasks that only recalculate.
            int resultInc = checkValues();

            // Recalculation-only task: RecalculaGrupoPack posts per-line work to the main looper,
            // and the finish signal is sent without acquiring the semaphore.
            if (APTI.onlyrecalculatepackgroup) {
                RecalculaGrupoPack(TICKET, APTI.ipc.lineamaster, APTI.ipc.grupopack);
                SendFinishSignal(false, null, null);
                return;
            }

            //IncDec
            if (APTI.isIncDec) {
                // Sign rule on the new units times the unit price. For example a positive-only
                // ticket, a line at 1 unit and 5.00, and a delta of -2 gives -5.00 and is refused.
                if (resultInc != 0) {
                    if (resultInc > 0) {
                        if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }


                // Frozen here and unfrozen by the handler's case 2.
                APTI.liIncDec.Freeze();

                //Cuando va en negativo, deja 2 líneas, la original y una nueva descartada
                if (APTI.vaIncDec < 0
                        && ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0)) {

                    // For example a line of 3 reduced by 1 stays at 2 while a discarded copy with
                    // 1 unit is appended; a decrement that reaches 0 appends no copy.
                    sdTicketLinea lii = new sdTicketLinea();
                    lii.Freeze();
                    cTicket.getzTicket().DuplicateLinea(APTI.liIncDec, lii);
                    lii.setEstado("D");
                    lii.setUnidades(-APTI.vaIncDec);
                    lii.Freeze();
                    // The copy is numbered by the list size after insertion, which is its 1-based
                    // position.
                    TICKET.AddTicketLineaNoNotifyCreation(lii);
                    lii.setLinea(TICKET.GetLineasTicket().size());
                    lii.setEstado("D");
                    lii.UnFreezeNoMessage();

                }

                // A non-zero result updates units and the total, using the unit price when the
                // tariff includes VAT and ImporteArticuloBase otherwise.
                if (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0)) {
                    APTI.liIncDec.setUnidades(APTI.liIncDec.getUnidades() + APTI.vaIncDec);

                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(APTI.liIncDec.TicketRef.GetCabecera().getTarifa()))
                        APTI.liIncDec.setImporteTotal(cDBTicket.GetPriceTotal(APTI.liIncDec.getCodigoArticulo(), APTI.liIncDec.TicketRef.GetCabecera().getTarifa(), APTI.CV, APTI.liIncDec.getImporteArticulo(), APTI.liIncDec.TicketRef.GetCabecera(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getPorcentajeDescuento()));
                    else
                        APTI.liIncDec.setImporteTotal(cDBTicket.GetPriceTotal(APTI.liIncDec.getCodigoArticulo(), APTI.liIncDec.TicketRef.GetCabecera().getTarifa(), APTI.CV, APTI.liIncDec.ImporteArticuloBase, APTI.liIncDec.TicketRef.GetCabecera(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getPorcentajeDescuento()));

                    if (APTI.liIncDec.TicketRef != null)
                        APTI.liIncDec.TicketRef.GetCabecera();

                } else {

                    // Reaching zero discards the line: negative units are clamped to 0, the state
                    // becomes D, the listener is told and the popup is hidden on the main thread.
                    if (APTI.liIncDec.getUnidades() < 0) {
                        APTI.liIncDec.setUnidades(0F);
                    }

                    APTI.liIncDec.setEstado("D");
                    if (onLineaDescartada != null) onLineaDescartada.LineaDescartada(APTI.liIncDec);

                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (ABAR != null) ABAR.Hide();
                    } else
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (ABAR != null) ABAR.Hide();
                            }
                        });

                }

                // With isIncDec set, setProgress waits for the semaphore and delivers case 2.
                setProgress(APTI.liIncDec, false, null);

                return;
            }

            // Pack component path: a tipo 3 line linked to the master line, priced by the
            // component's kind of increment.
            if (APTI.ipc != null) {
                sdTicketLinea li = new sdTicketLinea();

                li.Freeze();
                li.setUsuarioCreacion(cMain.USUARIO);
                li.setTarifa(TICKET.GetCabecera().getTarifa());
                li.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                li.setCodigoArticulo(APTI.producto);
                li.setUnidades(APTI.unidades);

                if (!pBasics.isNotNullAndEmpty(APTI.ordercocina)) {
                    if (APTI.CV != null) li.setOrderCocina(APTI.CV.ordercocina);
                    else li.setOrderCocina(cTicket.getOrderCocinaProducto(APTI.producto));
                } else li.setOrderCocina(APTI.ordercocina);

                Float price = null;
                String kindofincrement = cDBProductos.GetPackComponentKindOfIncrement("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto);

                switch (kindofincrement) {
                    case "I":
                        price = cDBProductos.GetPackComponentPriceIncrement("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto);
                        li.setAfectaImporte("S");
                        break;

                    case "T":
                        li.setAfectaImporte("S");
                        break;

                    default:
                        price = 0f;
                        li.setAfectaImporte("N");
                }

                li.setModoImpresion(cDBProductos.GetPackComponentModoImpresion("", APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), APTI.producto));
                cDBTicket.FillLinea(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, price, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
                li.setImporteArticuloCalculado(li.getImporteArticulo());
                if (!pBasics.isEquals("I", kindofincrement) && !pBasics.isEquals("T", kindofincrement)) {
                    cDBTicket.FillLineaImporteCalculado(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, price, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
                }

                // Same sign rule on units times price as for other lines.
                if (resultInc != 0) {
                    if (resultInc > 0) {
                        if (li.getUnidades() * li.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if (li.getUnidades() * li.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }

                li.setInvitacion("");
                li.setGrupoPack(APTI.ipc.grupopack);
                li.setGrupoPackNombre(APTI.ipc.grupopacknombre);
                // The master's line number links the component to its pack.
                li.setPerteneceA(APTI.ipc.lineamaster.getLinea());
                li.setTipoPack(APTI.ipc.codigopack);
                li.setTipo("3");

                // With VAT included the total uses the line price; otherwise it uses the price
                // computed above, which is null for kind T.
                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, li.getImporteArticulo(), TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));
                else
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));

                //Impuestos
                cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), li, APTI.CV);

                // Once the child line is in place, the pack group is recalculated
                setProgress(li, true, new iFinishCallback() {
                    @Override
                    public void finished() {
                        // Runs after the component line is placed and the semaphore released, so
                        // the group recalculation sees the new component.
                        RecalculaGrupoPack(cTicketVista.this.TICKET, APTI.ipc.lineamaster, APTI.ipc.grupopack);
                    }
                });
                return;
            }

            //resetting data
            if (!pBasics.isNotNullAndEmpty(APTI.ordercocina))
                APTI.ordercocina = cTicket.getOrderCocinaProducto(APTI.producto);

            Boolean found = false;
            // Only tipo 1 articles are consolidated, and only while CONSOLIDAR is on.
            Boolean consolidando = CONSOLIDAR && ((APTI.CV != null) && (pBasics.isEquals(APTI.CV.tipo, "1")));

            if (consolidando)
                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
                        // A match is a non-discarded, non-component line with the same code, the
                        // same OrderCocina and the same price unless none was given; two adds of
                        // one article at the tariff price end in one line with 2 units.
                        if (!linea.getEstado().equals("D") && !pBasics.isEquals(linea.getTipo(), "3")) {
                            if (linea.getCodigoArticulo().equals(APTI.producto)) {
                                if (pBasics.isEquals(APTI.ordercocina, linea.getOrderCocina())) {
                                    if (linea.getImporteArticulo().equals(APTI.price) || APTI.price == null) {
                                        //Hemos encontrado la línea. Ahora comprobamos si las unidades nos llevan a una línea positiva o negativa
                                        if (resultInc != 0) {
                                            if (resultInc > 0) {
                                                if ((linea.getUnidades() + APTI.unidades) * linea.getImporteArticulo() < 0) {
                                                    cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                                                    SendFinishSignal(false, null, null);
                                                    return;
                                                }
                                            }
                                            if (resultInc < 0) {
                                                if ((linea.getUnidades() + APTI.unidades) * linea.getImporteArticulo() > 0) {
                                                    cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                                                    SendFinishSignal(false, null, null);
                                                    return;
                                                }
                                            }
                                        }

                                        //Incrementamos unidades
                                        linea.Freeze();
                                        // Frozen here; case 1 of the handler unfreezes it on the
                                        // main thread.
                                        linea.setUnidades(linea.getUnidades() + APTI.unidades);
                                        if (APTI.price != null) linea.setImporteArticulo(APTI.price);

                                        if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                            linea.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, linea.getImporteArticulo(), TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));
                                        else
                                            linea.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, linea.ImporteArticuloBase, TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));

                                        // found is false at this point, so setProgress takes the
                                        // branch that sends case 1 without appending a line.
                                        setProgress(linea, found, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

            if (!found) {
                Log.d("cTicketVista->AddProductThread()->run()", "Begin inserting procedure");

                // New tipo 1 line stamped with the current user, the ticket's tariff and the
                // current time.
                sdTicketLinea li = new sdTicketLinea();

                li.Freeze();
                li.setUsuarioCreacion(cMain.USUARIO);
                li.setTarifa(TICKET.GetCabecera().getTarifa());
                li.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                li.setCodigoArticulo(APTI.producto);
                li.setTipo("1");
                li.setUnidades(APTI.unidades);

                if (!pBasics.isNotNullAndEmpty(APTI.ordercocina)) {
                    if (APTI.CV != null) li.setOrderCocina(APTI.CV.ordercocina);
                    else li.setOrderCocina(cTicket.getOrderCocinaProducto(APTI.producto));
                } else li.setOrderCocina(APTI.ordercocina);

                cDBTicket.FillLinea(li, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                if (resultInc != 0) {
                    if (resultInc > 0) {
                        if (li.getUnidades() * li.getImporteArticulo() < 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas positivas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                    if (resultInc < 0) {
                        if (li.getUnidades() * li.getImporteArticulo() > 0) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir l\u00edneas negativas"), null, cCore.context);
                            SendFinishSignal(false, null, null);
                            return;
                        }
                    }
                }

                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, APTI.price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));
                else
                    li.setImporteTotal(cDBTicket.GetPriceTotal(APTI.producto, TICKET.GetCabecera().getTarifa(), APTI.CV, APTI.price, TICKET.GetCabecera(), APTI.unidades, li.getPorcentajeDescuento()));

                //Impuestos
                cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), li, APTI.CV);

                // Appended and numbered by setProgress, not here.
                setProgress(li, true, null);
                return;
            }

            setProgress(null, true, null);
        }

        /**
         * Posts one component's recalculation to the main looper. RecalculaGrupoPack calls this
         * while holding the line lock, so the work runs after that lock is released.
         */
        private void RecalculaGrupoPackElemento(final sdTicketLinea mLinea, final boolean forcetarifaincrement) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecalculaGrupoPackElementoThreadSafe(mLinea, forcetarifaincrement);
                }
            });
        }

        /**
         * Reprices one component of APTI.ipc's group. With forcetarifaincrement the component is
         * priced like kind T, a null price affecting the amount, whatever its configured kind.
         */
        private void RecalculaGrupoPackElementoThreadSafe(sdTicketLinea linea, boolean forcetarifaincrement) {

            cPersistArticulos.cArticulo art = cPersistArticulos.generateArticulo(linea.getCodigoArticulo(), mLanguage);

            //Identificar la tupla de configuración del pack
            String origintarifa = "";
            //Obtenemos si se trata de una reducción o de nuevo precio (no importa regla de tarifa)
            String debousarreduccion = cDBProductos.GetPackComponentKindOfIncrement(origintarifa, APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), linea.getCodigoArticulo());
            Float elimporte = null;
            switch (debousarreduccion) {
                case "I":
                    elimporte = cDBProductos.GetPackComponentPriceIncrement(origintarifa, APTI.ipc.grupopack, APTI.ipc.lineamaster.getCodigoArticulo(), linea.getCodigoArticulo());
                    linea.setAfectaImporte("S");
                    break;
                case "T":
                    elimporte = null; //Lo averiguaremos más tarde a través del parámetro.
                    linea.setAfectaImporte("S");
                    break;
                default:
                    elimporte = 0f;
                    linea.setAfectaImporte("N");
                    break;
            }

            if (forcetarifaincrement) {
                elimporte = null; //Lo averiguaremos más tarde a través del parámetro.
                linea.setAfectaImporte("S");
            }


            cDBTicket.FillLinea(linea, TICKET.GetCabecera().getTarifa(), linea.getNombre(), art, elimporte, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
            linea.setImporteArticuloCalculado(linea.getImporteArticulo());
            if (!pBasics.isEquals("I", debousarreduccion) && !pBasics.isEquals("T", debousarreduccion)) {
                cDBTicket.FillLineaImporteCalculado(linea, TICKET.GetCabecera().getTarifa(), linea.getNombre(), art, elimporte, TICKET.GetCabecera(), APTI.ipc.lineamaster, APTI.ipc.codigopack, APTI.ipc.grupopack);
            }
            linea.setInvitacion("");
            linea.setGrupoPack(APTI.ipc.grupopack);
            linea.setGrupoPackNombre(APTI.ipc.grupopacknombre);
            linea.setPerteneceA(APTI.ipc.lineamaster.getLinea());
            linea.setTipoPack(APTI.ipc.codigopack);
            linea.setTipo("3");


            // With VAT included the total uses the line price; otherwise it uses elimporte, which
            // is null for kind T and forced components.
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), art, linea.getImporteArticulo(), TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));
            else
                linea.setImporteTotal(cDBTicket.GetPriceTotal(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), art, elimporte, TICKET.GetCabecera(), linea.getUnidades(), linea.getPorcentajeDescuento()));

            cCacheImpuestos.fillTicketArticuloImpuestos(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), linea, art);


        }

        /**
         * Counts active components of the group under the master line. Up to UnidIncluidas keep
         * their configured pricing; the extra ones are repriced like kind T, chosen by the group's
         * PoliticaCalculo.
         */
        private void RecalculaGrupoPack(sdTicket ticket, sdTicketLinea linea, String grupopack) {

            //Obtener la definición del componente padre para obtener las unidades incluidas y la cantidad de articulos con esa definicion
            cPersistPacks.PackGroupDefinition pgd = cPersistPacks.fillPackGroupDefinition(linea.getTipoPack(), grupopack);
            int unidadesIncluidas = pgd.UnidIncluidas;
            int esteGrupoCuantos = 0;

            //Contar las lineas activas de este grupo del pack
            String eltipo = "A";//Cualquier linea dentro del pack activa
            synchronized (ticket.lineasLockObject) {
                for (sdTicketLinea li : ticket.GetLineasTicket())
                    if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack()))
                        esteGrupoCuantos++;
            }

            // Within the included count every component is repriced normally; for example 2
            // included and 2 chosen.
            if (esteGrupoCuantos <= unidadesIncluidas) {
                synchronized (ticket.lineasLockObject) {
                    //Recalcular todos los elementos del grupo sin incremento de tarifa
                    for (sdTicketLinea li : ticket.GetLineasTicket())
                        if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack()))
                            RecalculaGrupoPackElemento(li, false);
                }
            } else {
                /*Caso complejo donde tenemos que recalcular los precios de los elementos en cuestión,
                * para ello primero recuperaremos el precio de tarifa de cada uno y guardaremos las lineas.
                * */
                //Precios tarifa de cada elemento
            /*AGENDA DE LINEAS (EL ESTABLO) Creamos una estructura donde tendremos las lineas que generan la concurrencia
            * en este grupo padre, y contiene el precio de tarifa, y si se ha forzado la tarifa del elemento cuando N>.
            * */
                ArrayList<LineaAjuste> elestablo = new ArrayList<LineaAjuste>();

                //El primer paso, llenar ese establo recuperando los precios de tarifa de cada linea.
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLinea li : ticket.GetLineasTicket())
                        if (pBasics.isEquals(eltipo, li.getEstado()) && pBasics.isEquals("3", li.getTipo()) && pBasics.isEquals(li.getPerteneceA(), linea.getLinea()) && pBasics.isEquals(grupopack, li.getGrupoPack())) {
                            LineaAjuste aj = new LineaAjuste();
                            aj.TL = li;
                            // Each candidate's tariff price is fetched for its units, with no
                            // parent code and a unidadvalor of 1.
                            aj.ImporteTarifa = cTicket.GetImporteArticulo(ticket.GetCabecera().getTarifa(), li.getCodigoArticulo(), ticket.GetCabecera().getTipoImpuesto(), li.getUnidades(), null, 1.0f).floatValue();
                            aj.forzartarifa = false;
                            elestablo.add(aj);
                        }
                }

                switch (pgd.PoliticaCalculo) {
                    case PrecioMasBajo:
                        //Recalcular de mas bajo a mas alto el (esteGrupoCuantos - unidadesIncluidas)
                        for (int i = 0; i < esteGrupoCuantos - unidadesIncluidas; i++) {
                            // The cheapest components become the extras: with 2 included and 3
                            // chosen at 4, 6 and 5, the one at 4 is repriced like kind T and the
                            // others normally.
                            double minimo = 99999999;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa < minimo)
                                    minimo = aj.ImporteTarifa;

                            //Seleccionamos que elemento tiene el importe mas bajo
                            LineaAjuste aseleccionado = null;
                            // With equal prices the last such line in the list is chosen.
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa == minimo)
                                    aseleccionado = aj;

                            if (aseleccionado != null) {
                                RecalculaGrupoPackElemento(aseleccionado.TL, true);
                                elestablo.remove(aseleccionado);
                            }

                        }
                        break;
                    case PrecioMasAlto:
                        //Recalcular de mas alto a mas bajo el (esteGrupoCuantos - unidadesIncluidas)
                        for (int i = 0; i < esteGrupoCuantos - unidadesIncluidas; i++) {
                            // Mirror case: the most expensive components become the extras.
                            double maximo = -99999999;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa > maximo)
                                    maximo = aj.ImporteTarifa;

                            //Seleccionamos que elemento tiene el importe mas alto
                            LineaAjuste aseleccionado = null;
                            for (LineaAjuste aj : elestablo)
                                if (aj.ImporteTarifa == maximo)
                                    aseleccionado = aj;

                            if (aseleccionado != null) {
                                RecalculaGrupoPackElemento(aseleccionado.TL, true);
                                elestablo.remove(aseleccionado);
                            }
                        }
                        break;
                    // Other policies select no extras, so every component gets normal pricing
                    // below.
                    default:
                        break;
                }

                //Recalcular el resto de lineas sin tarifa de incremento
                if (elestablo.size() > 0) {
                    // The remaining components keep their configured pricing.
                    for (LineaAjuste lj : elestablo)
                        RecalculaGrupoPackElemento(lj.TL, false);
                }


            }

        }

        /**
         * One candidate component with its tariff price, used to pick the extras.
         */
        private class LineaAjuste {
            public sdTicketLinea TL;
            public boolean forzartarifa;
            public double ImporteTarifa;

        }

        /**
         * Queues the main-thread follow-up for li. With no line it finishes at once; otherwise a
         * helper thread waits on the shared semaphore and sends message 2 for inc/dec, 0 for a
         * line appended now or 1 for a consolidated line.
         */
        private void setProgress(final sdTicketLinea li, final Boolean AddToTicket, final iFinishCallback finish) {


            if (li == null) {
                // No line: finishes with failure without acquiring the semaphore.
                SendFinishSignal(false, null, finish);
            } else {
                result = li;
                if (APTI.isIncDec) {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE1");

                    // The acquire blocks this helper thread, not the add task's thread, which
                    // returns right after starting it.
                    new Thread() {
                        @Override
                        public void run() {

                            if (FULLWAIT) {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                    Message mss = new Message();
                                    mss.what = 2;
                                    mss.obj = finish;
                                    mHandler.sendMessage(mss);
                                } catch (InterruptedException e) {
                                    // An interrupted wait ends the task as failed; nothing was
                                    // acquired, so nothing is released.
                                    SendFinishSignal(false, null, finish);
                                }
                            } else {
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {

                                                ICOUNTER = -10;

                                                Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                                Message mss = new Message();
                                                mss.what = 2;
                                                mss.obj = finish;
                                                mHandler.sendMessage(mss);
                                            }
                                        }
                                    });
                                    if (ICOUNTER > 0) {

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ICOUNTER == 1) {

                                        SendFinishSignal(false, null, finish);
                                    }
                                    ICOUNTER--;

                                }
                            }
                        }
                    }.start();

                } else {

                    if (AddToTicket) {
                        // A line not yet in a ticket is appended under the static lock, numbered
                        // by its 1-based position, and taxes and totals are recalculated before
                        // the display shows it.
                        if (li.TicketRef == null) {
                            synchronized (sRecalculaLock) {
                                li.Freeze();
                                TICKET.AddTicketLineaNoNotifyCreation(li);
                                li.setLinea(TICKET.GetLineasTicket().size());
                                li.UnFreezeNoMessage();
                                TICKET.RecalculaImpuestos();
                                TICKET.RecalculaTotales();
                                // The display price follows the header's ImpuestoIncluido: the
                                // unit price when S, ImporteArticuloBase otherwise; the ticket
                                // number is passed as the display's line argument.
                                if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S"))
                                    VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.getImporteArticulo(), li.getCodigoArticulo());
                                else
                                    VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.ImporteArticuloBase, li.getCodigoArticulo());

                            }

                        }
                        Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE2");


                        new Thread() {
                            @Override
                            public void run() {

                                if (FULLWAIT) {
                                    try {
                                        SEMAPHORE.acquire();
                                        Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                        Message mss = new Message();
                                        mss.what = 0;
                                        mss.obj = finish;
                                        mHandler.sendMessage(mss);
                                    } catch (InterruptedException e) {
                                        SendFinishSignal(false, null, finish);
                                    }
                                } else {
                                    ICOUNTER = 10;
                                    while (ICOUNTER > 0) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SEMAPHORE.tryAcquire()) {

                                                    ICOUNTER = -10;

                                                    Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                                    Message mss = new Message();
                                                    mss.what = 0;
                                                    mss.obj = finish;
                                                    mHandler.sendMessage(mss);
                                                }
                                            }
                                        });
                                        if (ICOUNTER > 0) {

                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ICOUNTER == 1) {

                                            SendFinishSignal(false, null, finish);
                                        }
                                        ICOUNTER--;

                                    }
                                }
                            }
                        }.start();

                    } else {
                        // Consolidated line: it is already in the ticket, so only the display is
                        // updated before waiting.
                        Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE3");
                        if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S"))
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.getImporteArticulo(), li.getCodigoArticulo());
                        else
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, li.getNombreArticulo(), li.ImporteArticuloBase, li.getCodigoArticulo());

                        new Thread() {
                            @Override
                            public void run() {

                                if (FULLWAIT) {
                                    try {
                                        SEMAPHORE.acquire();
                                        Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                        Message mss = new Message();
                                        mss.what = 1;
                                        mss.obj = finish;
                                        mHandler.sendMessage(mss);
                                    } catch (InterruptedException e) {
                                        SendFinishSignal(false, null, finish);
                                    }
                                } else {
                                    ICOUNTER = 10;
                                    while (ICOUNTER > 0) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SEMAPHORE.tryAcquire()) {

                                                    ICOUNTER = -10;

                                                    Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                                    Message mss = new Message();
                                                    mss.what = 1;
                                                    mss.obj = finish;
                                                    mHandler.sendMessage(mss);
                                                }
                                            }
                                        });
                                        if (ICOUNTER > 0) {

                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ICOUNTER == 1) {

                                            SendFinishSignal(false, null, finish);
                                        }
                                        ICOUNTER--;

                                    }
                                }
                            }
                        }.start();


                    }
                }
                if (psCommon.isExtendedLog) {
                    Log.d("cTicketVista->AddProductThread()->setProgress()", "End inserting procedure");
                }


            }

        }


        final cTicketVista getOuterTicketVista() {
            return cTicketVista.this;
        }
    }

    /**
     * Sets every line-page key from the line's tipo, the user's permissions and the article, then
     * redraws. Type rules come first, so the permission checks after them can only switch Plus,
     * Minus and Delete off.
     */
    protected void DoAdjustKeyboard(sdTicketLinea Linea) {
        if (Linea != null) {
            if (cMV != null) {
                if (pBasics.isEquals(Linea.getTipo(), "1")) {
                    cMV.setKeyState("line", "Plus", true);
                    cMV.setKeyState("line", "Minus", true);
                    cMV.setKeyState("line", "Delete", true);
                } else {
                    cMV.setKeyState("line", "Plus", false);
                    cMV.setKeyState("line", "Minus", false);
                    // Lines other than tipo 1 never get Plus or Minus; Delete stays for packs, and
                    // for any line while editing a pack.
                    if (pBasics.isEquals(Linea.getTipo(), "2")) {
                        cMV.setKeyState("line", "Delete", true);
                    } else if (IsPack) {
                        cMV.setKeyState("line", "Delete", true);
                    } else {
                        cMV.setKeyState("line", "Delete", false);
                    }
                }
                if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                    cMV.setKeyState("line", "Plus", false);
                    cMV.setKeyState("line", "Minus", false);
                }
                if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)) {
                    cMV.setKeyState("line", "Delete", false);
                }
                // Suplementos and Modificadores follow what the article has defined.
                if (cTicket.getzTicket().ArticuloHasSuplementos(Linea.getCodigoArticulo())) {
                    cMV.setKeyState("line", "Suplementos", true);
                } else
                    cMV.setKeyState("line", "Suplementos", false);

                if (cTicket.getzTicket().ArticuloHasModificadores(Linea.getCodigoArticulo())) {
                    cMV.setKeyState("line", "Modificadores", true);
                } else
                    cMV.setKeyState("line", "Modificadores", false);

                if (pBasics.isEquals(Linea.getTipo(), "2"))
                    cMV.setKeyState("line", "Packs", true);
                else
                    cMV.setKeyState("line", "Packs", false);

                // Invitar needs UP_INVITACIONES and is never offered on component lines.
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(Linea.getTipo(), "3"))
                    cMV.setKeyState("line", "Invitar", true);
                else
                    cMV.setKeyState("line", "Invitar", false);

                // Nombre needs both the region's CAMBIAR_NOMBRE setting and UP_CAMBIARNOMBRE.
                if (gsRegionData.GetConfigBoolean("CAMBIAR_NOMBRE")) {
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE))
                        cMV.setKeyState("line", "Nombre", true);
                    else
                        cMV.setKeyState("line", "Nombre", false);
                } else
                    cMV.setKeyState("line", "Nombre", false);

                // Precio follows CanChangePrice without messages.
                if (CanChangePrice(Linea.getCodigoArticulo(), false, cPersistArticulos.generateArticulo(Linea.getCodigoArticulo()))) {
                    cMV.setKeyState("line", "Precio", true);
                } else
                    cMV.setKeyState("line", "Precio", false);

                // Key states take effect only after this redraw.
                cMV.refreshCurrentKeyboard();
            }
        }
    }

    public void ChangeOneRow() {

    }

    public void RefreshTicketView() {

    }

}
