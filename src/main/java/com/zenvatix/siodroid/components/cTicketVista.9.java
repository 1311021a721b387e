package com.zenvatix.siodroid.components;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaComensales;
import com.zenvatix.siodroid.helpers.cVentaTarifa;
import com.zenvatix.siodroid.helpers.cVentaTipoServicio;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class cTicketVista  {
	private String ___ZONA;
	private String ___PUESTO;
	private String ___CAJA;
	public sdTicket TICKET;
	private View viewCabecera;
	private ListView gridTicket;
	Context mContext;
	private OnTicketListener onTicketListener;
	private Timer TIMER;
	private iRefreshCallback onRefreshCallback;

	/**
	 * ShowViewTarifas
	 */
	public void ShowViewTarifas() {
		// A user without the price-level permission gets a message and no dialog.
		if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CHANGEPRICELEVEL)) {
			pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.El_usuario_no_puede_cambiar_la_tarifa));
			return;
		}

		final cVentaTarifa cAMS = new cVentaTarifa(mContext, mContext);
		// The current tariff is preselected only when a ticket and header exist.
		if (TICKET != null)
			if (TICKET.GetCabecera() != null)
				cAMS.TarifaActual = TICKET.GetCabecera().getTarifa();
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new cVentaTarifa.OnSetValueButtonClickTarifasHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, String s) {
				if (index == 0) {
					final String TT = cAMS.GetCurrentValue();
					if (TICKET != null) {
						// The tariff is changed first, and the global current tariff is then read
						// back from the header so both agree.
						cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
						cCore.CURRENT_TARIFA=TICKET.GetCabecera().getTarifa();

						// Families and products are reloaded so the prices on screen follow the
						// new tariff.
						if (onRefreshCallback != null)
							onRefreshCallback.onForceFamiliasProducts();
					} else {
						// With no ticket yet, a one-shot listener is registered before
						// CreateNewTicket so that creation can hand control back. The listener
						// reads the TICKET field, not its ticket argument, and clears itself once
						// it has run.
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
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
		// This dialog cannot be cancelled, so a service type must be chosen.
		cAMS.UNBOUND_CAN_CANCEL = false;
		cAMS.setOnSetValueButtonClickHandler(new cVentaTipoServicio.OnSetValueButtonClickTarifasHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, final String TT) {
				if (index == 0) {
					if (TICKET != null) {
						TICKET.GetCabecera().setTipoServicio(TT);
						// A service type may carry its own tariff. If it has none, only the
						// service type changes and the tariff stays as it was.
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
				return false;
			}
		});
		cAMS.CreateLayout("main");
	}

	public void ShowComensales() {
		final cVentaComensales cAMS = new cVentaComensales(mContext, mContext);

		if (TICKET != null) {
			// A null diner count is stored as 1 before display, so the header always holds a value
			// after opening.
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
							// The Integer parse runs first, so a value such as "2.5" is rejected
							// before the header or any line changes. "3" becomes 3 diners and 3.0
							// units.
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
						// This is the same deferred path as the tariff dialog. The diner count is
						// applied only after the new ticket exists.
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

	public void IntroAutoArticulo(final Float COMENSALES) {
		// The automatic diners article comes from config CLNT/ARTICULOCOMENSALES. If it is null or
		// empty, nothing is added or updated.
		final String ARTCOM = gsConfigData.GetConfig("CLNT", "ARTICULOCOMENSALES");
		if (pBasics.isNotNullAndEmpty(ARTCOM)) {
			final pQuestion.OnDialogResult dr = new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object o, pQuestion.DialogResult dialogResult) {
					if (dialogResult == pQuestion.DialogResult.OK) {
						// The lock is taken again here because the user answers later, after the
						// scan's lock has been released.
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

			synchronized (TICKET.lineasLockObject) {
				// Lines in state "D" are ignored. One question is raised for each matching line,
				// and each OK updates every matching line.
				for (sdTicketLinea linea : TICKET.GetLineasTicket()) {
					if (pBasics.isEquals(linea.getCodigoArticulo(), ARTCOM) && !pBasics.isEquals(linea.getEstado(), "D")) {
						encontrado = true;
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO), mContext, dr);
					}
				}
			}

			if (!encontrado) {
				// No matching line exists, so the article is added with units equal to the diner
				// count and a null price.
				AddProductoGeneric(ARTCOM, COMENSALES, null, null, null, cPersistArticulos.generateArticulo(ARTCOM), "", null);
			}
		}
	}

	public void ShowViewChangePriceAuto(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		if (TICKET == null) {
			// This wrapper guarantees TICKET is set before the internal dialog reads its header.
			// The dialog is opened either at once or after a new ticket is created.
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
	
	private void ShowViewChangePriceAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		// Poner el precio por defecto
		// obtenemos el array de importes + de las tarifas
		cAMS.PrecioActual = cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, TICKET.GetCabecera().getTipoImpuesto(), unidades, ARTICULO.pertenecea, ARTICULO.unidadvalor);
		
		// The entered price applies to the line only. The tariff-price variant sets this to true.
		cAMS.EnTarifa = false;
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object o, int index, ArrayList<String> values) {
				if (index == 0) {
					try {
						// A value that is not numeric fails here. The callback is then told
						// completed(false, null), so the caller hears of the failure as well as
						// the user.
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
	
	public void ShowViewChangePriceTarifaAuto(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO, final String OrderCocina, final iProductGenericAdded callback) {
		if (TICKET == null) {
			// This has the same ticket guarantee as ShowViewChangePriceAuto, but it leads to the
			// dialog that also rewrites the tariff price.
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
		// A null code or article is refused without a message, even when userAction is true.
		if (originalcode == null || ARTICULO == null)
			return false;

		final String canchangeprice = ARTICULO.canchangeprice;

		// Si no puede cambiar el precio
		if (pBasics.isEquals(canchangeprice, "N")) {
			// Messages appear only for user-initiated attempts, so automatic checks stay quiet.
			if (userAction) {
				pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			}

			return false;
		}
		// Ejecutamos siempre
		else if (pBasics.isEquals(canchangeprice, "S")) {
			return true;
		}
		// Sólo los usuarios o grupos que permitan cambiar precios en caliente
		// (depende de los permisos del usuario logeado)
		else if (pBasics.isEquals(canchangeprice, "U")) {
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
	 * This is true only for "S". ARTICULO must be non-null, since it is read without a check.
	 */
	public boolean MustChangePrice(String originalcode, cPersistArticulos.cArticulo ARTICULO) {
		if(pBasics.isEquals(ARTICULO.canchangeprice, "S"))  {
			return true;
		} else  {
			return false;
		}
	}
	
	public void remarkCabecera() {
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
	}

	public void unRemarkCabecera() {
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
	}
	
	public void ShowPopupCabecera() {
		if (onTicketListener != null) {
			// The header is highlighted before the listener runs. It is not unhighlighted here.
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

	public void InitProcLastItemLegacy(final Integer i) {
		// A cancelled Timer cannot schedule again, so a fresh one is made. Each call drops the
		// pending selection, and only the last call within 600 ms takes effect.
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
	            			// A negative index leaves the current selection as it is.
	            			if (i >= 0)
	            				Pv_Ticket.gridTicket.setSelection(i);
	            		}
	            	});
	            }
	        }, 600);
	}

	
	// interfaces
	public interface iProductGenericAdded  {
		public void completed(boolean result, sdTicketLinea LINEA);
	}

	public interface OnInternalNewTicketListener {
		public void onNewTicketCreated(final sdTicket ticket);
	}

	/**
	 * This is an inner, non-static class, so instances need an enclosing cTicketVista.
	 */
	public class InfoPackChildren {
		public String codigopack;
		public String grupopack;
		public String grupopacknombre;
		public sdTicketLinea lineamaster;
	}
}
