package com.zenvatix.siodroid.components;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.database.cDBTicket;
import java.util.ArrayList;
import java.util.List;

public class cTicketVista {

    ///////////////////////////////////////////////////////////////////////////////
    //region GLOBAL VARIABLES

    public sdTicket TICKET;
    public Boolean ReadOnly;
    //endregion ///////////////////////////////////////////////////////////////////////////////

    //GRID
    private ListView gridTicket;
    cTicketAdapterV2 ticketAdapter = null;

    //Propósito del ticket...
    public Boolean IsPack;
    public Boolean IsKiosk;
    public String PRODUCT_ONLY;

    public dProductoLinea PRODUCTOLINEA;
    public dPadLinea PADLINEA;

    public int mLanguage;

    private OnTicketListener onTicketListener;
    public cBotoneraTicket cMV;
    OnInternalNewTicketListener onInternalNewTicketListener;
    boolean FIRSTENTRY;

    Context mContext;

    public interface IShowViewClientesCallback {
        void WindowClosed(boolean forceComms);
    }

    private interface IShowTicketListener {
        void Continue(boolean ok);
    }

    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket mTicket);
    }

    /**
     * Creates a ticket for the zone, post and terminal. On success the header gets the service
     * type, tariff name, tax-included flag, local id and post name, then the ticket is shown and
     * the customer and diners steps follow. On failure the listeners receive null.
     */
    public void CreateNewTicket_Internal_2(String ZONA, String PUESTO, String CAJA, final String TipoServicio, String TARIFA) {

        cDBTicket.cCommCreateTicket comm = new cDBTicket.cCommCreateTicket();
        cDBTicket.cCommCreateTicketData param = new cDBTicket.cCommCreateTicketData();

        param.TRAINING = cMain.TRAINING;
        param.ZONA = ZONA;
        param.PUESTO = PUESTO;
        // Tariff precedence: an explicit TARIFA wins. Otherwise the zone's tariff Codigo is used,
        // and failing that cMain.TARIFAACTUAL.
        if (!pBasics.isNotNullAndEmpty(TARIFA)) {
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
                    // The header is edited between Freeze and UnFreeze. Keep every header change
                    // inside this pair and make sure UnFreeze is reached before ShowTicket is
                    // called.
                    elemento.Freeze();
                    elemento.GetCabecera().setTipoServicio(TipoServicio);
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

                    elemento.GetCabecera().setIdLocal(cTicket.GetEmpresaIdLocal());
                    if (ctPuesto != null) {
                        elemento.GetCabecera().setPuesto_Nombre(ctPuesto.getAsString("Nombre"));
                    }
                    elemento.UnFreeze();
                    ShowTicket(elemento, new IShowTicketListener() {
                        @Override
                        public void Continue(boolean ok) {
                            if (ok) {

                                // The button panel returns to its "*" page once the new ticket is
                                // on screen.
                                if (null != cMV)
                                    cMV.setPage("*");


                                //Marcamos en el historico.
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());

                                // The tariff is read again after the ticket is shown. Its
                                // DefaultComensales sets the diner count, and any exception there
                                // falls back to one diner. With no tariff the count is left as it
                                // is, and diners are forced to be asked.
                                ContentValues ctTarifa = cTicket.GetTarifaByCodigo(elemento.GetCabecera().getTarifa());
                                // Ponemos por defecto...
                                try {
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

                                    // The customer window comes first, and the diners or auto
                                    // article step runs only once it closes. That decision does
                                    // not read forceComms.
                                    ShowViewClientes(new IShowViewClientesCallback() {

                                        @Override
                                        public void WindowClosed(boolean forceComms) {

                                            // No los tenemos que pedir?
                                            if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "COMENSALESSINO"), "S") && !FFORZED_COM) {
                                                // Intentamos poner de primero un articulo generico que hayan predefinido..
                                                IntroAutoArticulo(new Float(1));

                                            } else {

                                                // Diners are asked when config CLNT/COMENSALESSINO
                                                // is "S" or the tariff forces it. Otherwise
                                                // IntroAutoArticulo adds the predefined article with
                                                // quantity 1.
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
                    // The panel is reset to "*" on failure as well, so it does not stay on a
                    // creation page.
                    if (null != cMV)
                        cMV.setPage("*");

                    // On a closed journey both listeners get null before the modal message is
                    // shown, and onJornadaClosed fires after it. Callers waiting for a ticket must
                    // handle the null.
                    if (result == syTickets.syResult.syLOCKJOURNEY) {
                        if (onTicketListener != null)
                            onTicketListener.onTicketReaded(null);

                        // Notificamos
                        if (null != onInternalNewTicketListener)
                            onInternalNewTicketListener.onNewTicketCreated(null);
                        pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
                        if (onTicketListener != null) onTicketListener.onJornadaClosed();
                    } else {


                        // Any other failure shows a server error message unless the connection is
                        // local, then notifies both listeners with null.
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

        comm.execute(param);

    }


    /**
     * Returns true only when the tariff exists and its AskCustomer is "S"; an unknown tariff never
     * asks.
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


    /**
     * Both scroll callbacks are empty, so attaching them changes no behaviour.
     */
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
                        // The message and listener calls are posted to the main looper so they run
                        // on the UI thread, whichever thread delivers the license result.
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
     * A closed journey only shows the Z report message and fires onJornadaClosed, and no ticket is
     * loaded. Otherwise the ticket is loaded by terminal and code.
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
     * Any previous adapter is destroyed and TICKET is cleared before the new adapter is built. The
     * kiosk, pack and product flags are copied onto it before go() loads the ticket.
     */
    public void ShowTicket_Internal_1(String caja, Integer codigo) {

        FIRSTENTRY = true;
        if (null != ticketAdapter) {
            ticketAdapter.Destroy();
            ticketAdapter = null;
            TICKET = null;
        }
        // ReadOnly and IsPack are Boolean objects and are unboxed when a ticket is read or a line
        // clicked, so they must be set to non-null values before showing a ticket.
        ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
        ticketAdapter.IsKiosk = this.IsKiosk;
        ticketAdapter.IsPackEdit = this.IsPack;
        ticketAdapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
        if (null != gridTicket)
            gridTicket.setAdapter(ticketAdapter);
        ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

            @Override
            public void onTicketReaded(sdTicket mTicket) {
                // El ticked si existe lo propagamos a las propiedades
                if (mTicket != null) {
                    TICKET = mTicket;
                    // The creating user is stamped only when the ticket is editable.
                    if (!ReadOnly)
                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    ShowCabecera();
                    if (onTicketListener != null) onTicketListener.onTicketReaded(TICKET);

                    // Ponemos los valores en blanco
                    if (null != PRODUCTOLINEA)
                        PRODUCTOLINEA.setLinea(null);
                    if (null != PADLINEA)
                        PADLINEA.setLinea(null);
                } else {
                    // A null ticket clears TICKET and blanks the line editors, but the header is
                    // not refreshed.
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
                ShowOrderCocinaSelection(elemento);
            }

            @Override
            public void onLineDelete(final cTicketAdapterItemV2 elemento) {

                // Deletion is posted to the main looper rather than run inside the adapter
                // callback.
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
                // Clicks are ignored when read-only, when there is no line, or when the line's
                // Estado is "D".
                if (!ReadOnly && null != elemento && null != elemento.getTicketLinea() && !pBasics.isEquals(elemento.getTicketLinea().getEstado(), "D")) {

                    // If the listener consumes the click, false is returned and the button panel
                    // is left alone.
                    if (onTicketListener != null && onTicketListener.onLineClicked(elemento.getTicketLinea())) {
                        return result;
                    }

                    // Line handling only happens when no text has been typed in the button panel.
                    if (null != cMV && !cMV.isTextEntered()) {

                        // Editando un pack, las lineas de tipo 2 no se tocan
                        if (IsPack && pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")) {
                            return result;
                        }

                        // gestionamos el estado de los botones por linea
                        if (pBasics.isEquals(elemento.getTicketLinea().getTipo(), "1")) {
                            // Plus, Minus and Delete are enabled only for lines of Tipo "1".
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
                        // The scroll waits 400 ms and re-checks the grid and adapter, since the
                        // adapter may have been replaced meanwhile.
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

        ticketAdapter.go(caja, codigo);

    }

    protected void ShowOrderCocinaSelection(final cTicketAdapterItemV2 elemento) {
        List<String> grp = new ArrayList<String>();
        for (cPersistOrden.cOrden orden : cPersistOrden.getOrders(mLanguage)) {
            grp.add(orden.nombre);
        }

        final String[] grpname = grp.toArray(new String[grp.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
        // -1 leaves no order preselected.
        builder.setSingleChoiceItems(grpname, -1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is mapped back through its name, so two orders with the same
                        // name resolve to whichever position getPositionByName returns.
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
     * Same journey check as above, but for a ticket object that is already loaded.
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
     * Shows the ticket without checking whether the journey is open.
     */
    public void ShowTicketNoCheckJourney(sdTicket ticket) {
        ShowTicket_Internal(ticket);
    }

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

                    // Continue is posted to the main looper after ShowTicket_Internal has run. It
                    // is only ever called with true, and it is not called at all when the journey
                    // is closed, so the caller's follow-up steps never run in that case.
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
}
