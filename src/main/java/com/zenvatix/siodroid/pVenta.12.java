package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {

	/**
	 * Bloqueo para el acceso al indicador IOB
	 */
	private static final Object IOBOBJECT;
	static {
		IOBOBJECT = new Object();
	}

	private Context context;

	/**
	 * Variable a cierto si estan cargados los datos
	 */
	private boolean LOADED = false;
	/**
	 * Ticket que se esta mostrando
	 */
	private sdTicket TICKET;
	/**
	 * Caja del Ticket, Ticket y Caja con la que se abre la pVenta
	 */
	private String CAJA;
	private Integer CODIGO;
	/**
	 * Vista que se esta mostrando
	 */
	private cTicketVista CTICKET = null;
	/**
	 * Indicator de acciones por IOB
	 */
	inoutBusy IOB = null;

	protected Intent callingIntent;

	private cBotoneraTicket cMV;

	/**
	 * With the Belgian fiscal engine, the ticket is saved only when the fiscal device reports OK
	 * or WARNING. Any other status shows a message and leaves the ticket untouched.
	 */
	protected void SaveTicketAndRecover(final String _caja, final int _codigo) {
		final pVenta _this = this;
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {

				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
						// The status callback may arrive on another thread. Saving and showing
						// dialogs touch the UI, so they are run on the main looper.
						if (Looper.myLooper() == Looper.getMainLooper())
							_this.SaveTicketAndRecover_Internal(_caja, _codigo);
						else
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									_this.SaveTicketAndRecover_Internal(_caja, _codigo);
								}
							});
					} else {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});
						}
					}
				}
			});

		} else
			_this.SaveTicketAndRecover_Internal(_caja, _codigo);
	}

	/**
	 * Null-safe: a null ticket or a null line list counts as having no lines.
	 */
	protected boolean AreLinesEntered(sdTicket _ticket) {
		if (_ticket != null && _ticket.GetLineasTicket() != null && _ticket.GetLineasTicket().size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * A ticket with lines and no zone first asks for a name. A ticket with no lines is deleted
	 * rather than saved. With no ticket, the lock on CAJA/CODIGO is released. In every case the
	 * view then shows _caja/_codigo.
	 */
	protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo) {
		final Context _base_context = context;
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && this.AreLinesEntered(TICKET)) {

			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, _base_context);

			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();

			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

				@Override
				public Boolean ValueButtonClick(Object ctr, int button, ArrayList<String> _values) {
					// Button 1 closes the dialog without saving or switching ticket. Button 0
					// stores the typed name before saving, and any other button saves without
					// renaming.
					if (button != 1) {

						if (button == 0) {
							//Actualizar el ticket
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}
						callingIntent = new Intent();

						if (TICKET != null) {
							CTICKET.SaveTicket();
							CTICKET.ShowTicket(_caja, _codigo);
						} else {

							if (CODIGO > -1) {
								cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
								cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
								_data.TRAINING = cMain.TRAINING;
								_data.CAJA = CAJA;
								_data.CODIGO = CODIGO;
								_cmdUnlockTicket.execute(_data);
							}

							CTICKET.ShowTicket(_caja, _codigo);

						}
					}
					return true;
				}
			});
			cAMS.CreateLayout("main");

		} else if (TICKET != null) {

			if (this.AreLinesEntered(TICKET))
				CTICKET.SaveTicket();
			else {

				cDBTicket.cCommDeleteTicket _cmdDTicket = new cDBTicket.cCommDeleteTicket();

				cDBTicket.cCommDeleteTicketData _data = new cDBTicket.cCommDeleteTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = TICKET.GetCabecera().getCaja();
				_data.CODIGO = TICKET.GetCabecera().getNumticket();
				_data.USUARIO = cMain.USUARIO;

				// ONLYOWNER depends on whether the user holds the permission to override ticket
				// locks.
				String _params = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));

				_data.ONLYOWNER = _params;

				_cmdDTicket.execute(_data);
			}

			CTICKET.ShowTicket(_caja, _codigo);

		} else {

			// A CODIGO of -1 or less means no ticket is locked, so there is nothing to unlock.
			if (CODIGO > -1) {
				cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
				cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = CAJA;
				_data.CODIGO = CODIGO;
				_cmdUnlockTicket.execute(_data);

			}

			CTICKET.ShowTicket(_caja, _codigo);

		}
	}

	/**
	 * The table variant of SaveTicketAndRecover, with the same fiscal-device gate and main-thread
	 * handoff.
	 */
	protected void SaveTicketAndRecoverTable(final String mesa) {
		final pVenta _this = this;
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {

				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
						if (Looper.myLooper() == Looper.getMainLooper())
							_this.SaveTicketAndRecoverTable_Internal(mesa);
						else
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									_this.SaveTicketAndRecoverTable_Internal(mesa);
								}
							});
					} else {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
								}
							});
						}
					}
				}
			});

		} else
			_this.SaveTicketAndRecoverTable_Internal(mesa);
	}

	/**
	 * Unlike SaveTicketAndRecover_Internal, the name is asked for any zoneless ticket, even one
	 * without lines, and empty tickets are saved, not deleted. The table is recovered only after
	 * the save or unlock reports syOK. On failure the current ticket stays on screen.
	 */
	protected void SaveTicketAndRecoverTable_Internal(final String mesa) {
		final Context _base_context = context;
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {

			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, _base_context);

			if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getNombreParking()))
				cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente_Nombre()))
				cAMS.NombreActual = TICKET.GetCabecera().getCliente_Nombre();

			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);
			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

				@Override
				public Boolean ValueButtonClick(Object ctr, int button, ArrayList<String> _values) {
					if (button != 1) {

						if (button == 0) {
							//Actualizar el ticket
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}
						callingIntent = new Intent();

						if (TICKET != null) {

							cDBTicket.cCommSaveTicket _cmd = new cDBTicket.cCommSaveTicket();
							cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
							data.TRAINING = cMain.TRAINING;
							data.TICKET = TICKET;
							_cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

								@Override
								public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
									if (_sdResult == syTickets.syResult.syOK) {
										RecoverOrCreateTicket(mesa);
									}
								}
							});
							_cmd.execute(data);

						} else {

							if (CODIGO > -1) {
								cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
								cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
								_data.TRAINING = cMain.TRAINING;
								_data.CAJA = CAJA;
								_data.CODIGO = CODIGO;
								_cmdUnlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

									@Override
									public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
										if (_sdResult == syTickets.syResult.syOK) {
											RecoverOrCreateTicket(mesa);
										}
									}
								});
								_cmdUnlockTicket.execute(_data);

							}
						}
					}
					return true;
				}
			});
			cAMS.CreateLayout("main");

		} else if (TICKET != null) {

			cDBTicket.cCommSaveTicket _cmd = new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
			data.TRAINING = cMain.TRAINING;
			data.TICKET = TICKET;

			_cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

				@Override
				public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
					if (_sdResult == syTickets.syResult.syOK) {
						RecoverOrCreateTicket(mesa);
					}
				}
			});
			_cmd.execute(data);

		} else {

			if (CODIGO > -1) {
				cDBTicket.cCommUnlockTicket _cmdUnlockTicket = new cDBTicket.cCommUnlockTicket();
				cDBTicket.cCommUnlockTicketData _data = new cDBTicket.cCommUnlockTicketData();
				_data.TRAINING = cMain.TRAINING;
				_data.CAJA = CAJA;
				_data.CODIGO = CODIGO;
				_cmdUnlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {

					@Override
					public void onCompleted(syTickets.syResult _sdResult, sdTicket _retVal) {
						if (_sdResult == syTickets.syResult.syOK) {
							RecoverOrCreateTicket(mesa);
						}
					}
				});
				_cmdUnlockTicket.execute(_data);

			} else {
				RecoverOrCreateTicket(mesa);
			}

		}
	}

	/**
	 * Adds an article using its default units, or the units and price typed on the keypad, then
	 * clears the keypad so the next entry starts empty.
	 */
	protected void AddProducto(String CODARTICULO, cPersistArticulos.cArticulo artObject, String CODPADRE) {
		cCommon.ClearSIOTOAST();
		if (TICKET == null) {
			LOADED = false;
			// The lock keeps the null check and the show together, so only one busy indicator is
			// created.
			synchronized (IOBOBJECT) {
				if (IOB == null)
					IOB = inoutBusy.show(this, true);
			}
		}

		float UNIDADES;

		if (artObject != null)
			UNIDADES = artObject.unidaddefecto;
		else
			UNIDADES = cTicket.GetArticuloUnidadDefectoByCodigo(CODARTICULO);

		// A default of zero units means the article is not added.
		if (UNIDADES == 0)
			return;

		Float KBPRICE = null;

		if (!this.KB_IsEmpty()) {
			if (this.KB_IsUnits())
				UNIDADES = this.KB_GetUnits();

			if (KB_IsPrice()) {
				// Check if we can change the price
				if (!CTICKET.CanChangePrice(CODARTICULO, true, artObject)) {
					this.KB_Clear();
					if (TICKET == null) {
						LOADED = true;
					}

					synchronized (IOBOBJECT) {
						inoutBusy.destroy(IOB);
						IOB = null;
					}
					return;
				}
				KBPRICE = this.KB_GetPrice();
			} else
				KBPRICE = null;
		}

		this.KB_Clear();

		if (CTICKET != null)
			CTICKET.AddProductoGeneric(CODARTICULO, UNIDADES, null, null, KBPRICE, artObject, CODPADRE, null);
	}

	public void ShowViewClientes() {

		Intent i = new Intent(context, pMantenimientosLauncher.class);
		Bundle extras = new Bundle();
		i.putExtra("LAUNCH", cCommon.AssistPagesEnum.Clientes.value());
		// Opens the customers maintenance page. The result comes back with request code 100.
		startActivityForResult(i, 100);
	}

	// /////////////////////////////////////////////////////
	// Teclado
	// /////////////////////////////////////////////////////

	protected void KB_Clear() {
		if (cMV != null)
			cMV.clearValue();
	}

	protected boolean KB_IsEmpty() {
		return (cMV == null || !pBasics.isNotNullAndEmpty(cMV.getValueAsString()));
	}

	protected boolean KB_IsPercent() {
		return (cMV != null && pBasics.isNotNullAndEmpty(cMV.getValueAsString()) && cMV.getValueAsString().contains("%"));
	}

	/**
	 * Reads the part before "%" as a percentage, e.g. "10%" gives 10. A value that fails to parse
	 * gives 0.
	 */
	protected float KB_GetPercent() {
		if (KB_IsPercent()) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("%")));
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Keypad syntax is "units*price". The value is a price when it has no "*" ("2.5"), or when
	 * something follows the "*" ("3*2.5" or "*2.5"). "3*" is units only.
	 */
	protected boolean KB_IsPrice() {
		if (KB_IsEmpty() || KB_IsPercent())
			return false;

		// A lone "-" is rewritten in the keypad itself to "-1*", meaning one negative unit. The
		// same rewrite is repeated in the other KB_ methods, so whichever runs first changes the
		// stored value.
		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") == -1)
			return true;
		if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length() - 1)
			return true;

		return false;
	}

	/**
	 * Returns the text after "*", or the whole value when there is no "*". For "3*" the empty
	 * remainder fails to parse and gives 0, so callers check KB_IsPrice first.
	 */
	protected float KB_GetPrice() {
		if (KB_IsEmpty() || KB_IsPercent())
			return 0;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") == -1) {
			try {
				return Float.parseFloat(cMV.getValueAsString());
			} catch (Exception ex) {
				return 0;
			}
		}
		if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length()) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1));
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Units need a "*" at position 1 or later. "*2.5" is a price with no units, and "3*" is three
	 * units.
	 */
	protected boolean KB_IsUnits() {
		if (KB_IsEmpty() || KB_IsPercent())
			return false;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		return (cMV.getValueAsString().indexOf("*") > 0) ? true : false;
	}

	/**
	 * Returns the number before "*", e.g. "3*2.5" gives 3. It defaults to 1 when no units are
	 * typed or they do not parse.
	 */
	protected float KB_GetUnits() {
		if (KB_IsEmpty() || KB_IsPercent())
			return 1;

		if (pBasics.isEquals(cMV.getValueAsString(), "-"))
			cMV.setValue("-1*");

		if (cMV.getValueAsString().indexOf("*") > 0) {
			try {
				return Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
			} catch (Exception ex) {
				return 1;
			}
		}
		return 1;
	}

}
