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

public class cTicketVista {
	private static Object sRecalculaLock = new Object();
	private static final Object IOBOBJECT = new Object();
	gsActionBar ABAR;
	private Timer TIMER;
	private String ___CAJA;
	private String ___PUESTO;
	private String ___ZONA;
	private String mCurrentOrdenCocina;
	private ListView gridTicket;
	cTicketAdapterV2 ticketAdapter = null;
	public sdTicket TICKET;

	public Boolean ReadOnly = true;
	public Boolean CabeceraReadOnly = false;
	public Boolean IsPack = false;
	public Boolean IsKiosk = false;
	public String PRODUCT_ONLY = null;
	public dProductoLinea PRODUCTOLINEA = null;
	public dPadLinea PADLINEA = null;
	public int mLanguage = -1;
	private iShowCabeceraCallback onShowCabeceraCallback;
	private iRefreshCallback onRefreshCallback;
	public cBotoneraTicket cMV;
	public interface iShowCabeceraCallback {
		void showCabecera(sdTicket parentTicket);
	}

	public interface iRefreshCallback {
		void onForceFamiliasProducts();
	}

	public interface OnLineaDescartadaListener {
		void LineaDescartada(sdTicketLinea Linea);
	}

	OnLineaDescartadaListener onLineaDescartada = null;

	public interface OnCanDeleteLineListener {
		boolean CanDelete(sdTicketLinea Linea);
	}

	OnCanDeleteLineListener onCanDelete = null;

	public interface OnTicketListener {
		boolean onLineClicked(sdTicketLinea linea);

		boolean onCabeceraClicked();

		void onJornadaClosed();

		void onTicketChanged(sdTicket Ticket);

		void onTicketReaded(sdTicket Ticket);

		void onTicketSaved();
	}

	private OnTicketListener onTicketListener = null;
	public interface OnActionsListener {
		void onStartTimer();

		void onStopTimer();
	}

	private OnActionsListener onActionsListener;

	public interface OnNewTicketListener {
		void onNewTicketCreated(sdTicket parentTicket);
	}

	OnNewTicketListener onNewTicketListener = null;

	public interface OnInternalNewTicketListener {
		void onNewTicketCreated(sdTicket parentTicket);
	}

	OnInternalNewTicketListener onInternalNewTicketListener = null;

	/**
	 * Both observer callbacks are empty, so registering this observer has no effect on changes.
	 */
	DataSetObserver DSO = new DataSetObserver() {
		@Override
		public void onInvalidated() {
		}

		@Override
		public void onChanged() {
		}
	};

	boolean FIRSTENTRY = true;
	gsDeviceVFD DeviceVFD;
	gsDeviceSCA DeviceSCA;

	RelativeLayout cabeceraTicket;
	private View viewCabecera;
	private LinearLayout layoutCabecera;
	private Boolean CONSOLIDAR = true;

	Object SYNC_ADD_LINEA = new Object();
	/**
	 * A binary, fair semaphore: one holder at a time, with waiting threads served in arrival
	 * order.
	 */
	private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);

	inoutBusy IOB = null;

	// ////////////////////////////////////////////////////////////////////////
	// Especificos para las propiedades de la cabecera
	private TextView tv_cabeceracodigo = null;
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
	private LinearLayout tv_cabeceralcliente = null;
	private LinearLayout tv_cabeceraltarifa = null;
	private LinearLayout tv_cabeceralservicio = null;
	private LinearLayout tv_cabeceralpuesto = null;
	private LinearLayout tv_cabeceralzona = null;
	// ////////////////////////////////////////////////////////////////////////////////////

	public cTicketVista(Context context) {
		// The VFD and SCA devices are loaded once, at construction. Later device changes are not
		// seen by this instance.
		this.mContext = context;
		DeviceVFD = dDevices.LoadDeviceVFD();
		DeviceSCA = dDevices.LoadDeviceSCA();
	}

	/**
	 * Gives 14 digits, year to second, with no separators. A SimpleDateFormat instance must not be
	 * shared across threads without locking.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	Date fCreacion = null;
	String fCreacionString = null;
	String fCreacionLocale = "";
	private String Last_Usuario_Codigo = "";

	public Context POPUPCONTEXT = null;

	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction action, String group, String page) {
			// Every action from the bar goes to DoAction. Group and page are ignored.
			DoAction(action);
		}

		@Override
		public void onChangeEnabled(gsAction action) {

		}
	};

	public interface CreatePopupViewListener {
		void OnShow(gsActionBar paramAbar);
	}

	CreatePopupViewListener onCreatePopupViewListener = null;
	Context mContext;

	public interface IShowViewClientesCallback {
		public void WindowClosed(boolean CUSTOMER_FORM_CLOSED);
	}

	private IShowViewClientesCallback mShowViewClientesCallback;

	public Activity PARENTACTIVITY = null;
	public boolean IS_LOGEANDO_NOW = false;
	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {
		@Override
		public void onKeyPress(String BtnId, gsKeyboardPanelKey button) {
			if (button != null) {
				// Only Custom keys are handled, and only while a line is selected. The codes are
				// tested one after another, not with else-if, but each code is different, so at
				// most one block runs per key.
				if (button.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
					if (ticketAdapter != null) {
						if (ticketAdapter.getSelectedElement() != null) {
							// Quantity +
							if (pBasics.isEquals(button.getCode(), "Plus")) {
								// Without the line-deletion permission, a step that would bring
								// the line to zero units is refused: a line at -1 would reach 0 on
								// Plus. Any other count is increased by 1 as usual.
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
								// Same rule for Minus: without the line-deletion permission, a
								// line at 1 unit would reach 0, so it is refused. A line at 3
								// still drops to 2, and a line at 0 goes to -1.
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
								// Deletion is passed to DeleteLinea with no permission check here,
								// unlike Plus and Minus.
								DeleteLinea(ticketAdapter.getSelectedElement());
							}

							// Suplementos
							if (pBasics.isEquals(button.getCode(),
									"Suplementos")) {
								// Autopark is stopped while the dialog is open. The handler
								// restarts it whatever ActionID it receives.
								StopAutopark();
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
										StartAutopark();
										return true;
									}

								});
								suplemento.CreateLayout("main");
							}

							// Modificadores
							if (pBasics.isEquals(button.getCode(),
									"Modificadores")) {
								// Same pairing as Suplementos: autopark is stopped here and
								// restarted by the handler on any ActionID.
								StopAutopark();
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
								// The pack is opened for the selected line; the second argument is
								// null.
								ShowPack(ticketAdapter.getSelectedElement(),
										null);
							}

							// Invitar
							if (pBasics.isEquals(button.getCode(), "Invitar")) {
								// Invitar is a toggle. A line not yet marked "S" is asked about
								// first, then gets "S" and a 100% discount. A line already marked
								// is reset to "" and 0% at once, with no question.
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
																	// The line is read again when the answer arrives, so
																	// the invitation goes to whatever line is selected
																	// at that moment, not necessarily the one selected
																	// when the key was pressed.
																	sdTicketLinea aux = ticketAdapter
																			.getSelectedElement();
																	// Each change to a line is wrapped in
																	// Freeze/UnFreeze. Keep every setter between the two
																	// calls and keep the pair balanced on every path.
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
								// Nombre is also a toggle. The editor opens only when the line has
								// no name, so NombreActual always starts null or empty. A line
								// that already has a name gets it cleared without a dialog.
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
											// ActionID 0 saves the edited name. Any other action
											// leaves the line as it was.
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
										// ActionID 0 stores the edited kitchen text. ActionID 1
										// asks before clearing it, and any other action changes
										// nothing.
										if (ActionID == 0) {
											String cambionombre = cAMS
													.GetCurrentValue();
											sdTicketLinea aux = ticketAdapter
													.getSelectedElement();
											aux.Freeze();
											aux.setTextoCocina(cambionombre);
											aux.UnFreeze();
										} else {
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
								final cVentaCambioImporte cAMS = new cVentaCambioImporte(
										mContext, mContext);
								cAMS.PrecioActual = ticketAdapter
										.getSelectedElement()
										.getImporteArticulo();
								cAMS.setCardCaption(cCommon
										.getLanguageString(R.string.Cambiar_Precio));
								// EnTarifa is false because this edits one line's price, not the
								// tariff itself.
								cAMS.EnTarifa = false;
								cAMS.setCardKind(pEnum.CardKind.Unbound);
								cAMS.setCardParent(mContext);
								cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
									@Override
									public Boolean ValueButtonClick(
											Object sender, int ActionID,
											ArrayList<String> Result) {
										if (ActionID == 0) {

											try {
												String cambioimporte = cAMS
														.GetCurrentValue();
												// The text is parsed before the line is frozen, so
												// unparsable input reaches the catch without
												// touching the line. Float.parseFloat accepts
												// "12.50" but throws on "12,50", which shows the
												// error message instead.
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
													// The typed price is taken as net here and turned
													// into a price with taxes. The conversion uses the
													// article's UnidadValor, the line's units and the
													// header's tariff and tax type, so the article must
													// exist for this code.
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
												// Returning false tells the dialog handler the value
												// was rejected. Only ActionID 0 applies a price;
												// other actions return true with no change.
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

		@Override
		public void onPageSelected(String group, String page) {
			// Fuera de la pagina de linea se quita la seleccion
			if (!pBasics.isEquals("line", page)) {
				// The selection number goes back to 0 together with the null element, so both
				// always describe "no selection" at the same time.
				if (ticketAdapter != null) {
					ticketAdapter.setSelectedElement(null);
					ticketAdapter.setSelectedElementNumber(0);
				}
			}
		}
	};

}
