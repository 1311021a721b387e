package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class cTicketVista {

    public cBotoneraTicket cMV;
    public sdTicket TICKET = null;
    public Boolean IsPack;
    public Boolean IsKiosk;
    public dProductoLinea PRODUCTOLINEA;
    public dPadLinea PADLINEA;
    public int mLanguage = 0;
    Context mContext;
    cTicketAdapterV2 ticketAdapter = null;

    /**
     * Input for one add-product task. CV must be non-null when a type other than "2" reaches case
     * 0, because its mandatory supplement and modifier flags are read there.
     */
    private class AddProductoTaskInfo {
        public cPersistArticulos.cArticulo CV = null;
        public String producto;
        public String nombre;
        public Float unidades;
        public Float vaIncDec;
        public sdTicketLinea liIncDec;
        public String ordercocina;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Float pricebase = null;
        public Boolean isIncDec = false;
        public boolean onlyrecalculatepackgroup = false;
    }

    public interface iRefreshCallback {
        public void onForceFamiliasProducts();
    }

    public interface iShowCabeceraCallback {
        public void showCabecera(sdTicket ticket);
    }

    public interface AddProductoThreadListener {
        /**
         * On failure sucess is false and linea is null.
         */
        public void OnFinish(boolean sucess, sdTicketLinea linea);
    }

    public interface ISaveTicketListener {
        public void OnComplete();
    }

    public interface IShowViewClientesCallback {
        public void WindowClosed(boolean CustomerSelected);
    }


    public interface CreatePopupViewListener {
        public void OnShow(gsActionBar actionbar);
    }

    interface iFinishCallback{
        public void finished();
    }

    interface OnShowPackListener{
        public void Completed();
    }

    // Adds a product line to the ticket; UI follow-up runs on the main looper handler
    private class AddProductoThread extends Thread {
        private sdTicketLinea result = null;
        private AddProductoThreadListener LISTENER = null;
        private AddProductoTaskInfo APTI = null;
        private boolean FULLWAIT = true;
        private int ICOUNTER;
        private Semaphore SEMAPHORE;

        /**
         * The semaphore is released on each call to SendFinishSignal, and the listener is called
         * just before that.
         */
        public AddProductoThread(AddProductoTaskInfo version_parameter, Semaphore semaphore, AddProductoThreadListener listener) {
            APTI = version_parameter;
            LISTENER = listener;
            SEMAPHORE = semaphore;
        }

        /**
         * Sign of the ticket: -1 if a non-deleted line has negative units, 1 if one has positive
         * units, else 0. With PLUS_MINUS on, the sign scan is skipped, so the result is 1 for a
         * ticket with no live lines (when TICKET_NEGATIVE is off) and 0 otherwise.
         */
        public int checkValues() {
            boolean negativeValuesAllowed = gsRegionData.GetConfigBoolean("PLUS_MINUS");
            boolean haspositives = false;
            boolean hasnegatives = false;

            //first you check the sign of the first non-deleted line
            if (!negativeValuesAllowed) {
                if (TICKET != null) {
                    synchronized (TICKET.lineasLockObject) {
                        for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                            if (!pBasics.isEquals(item.getEstado(), "D")) {
                                if (item.getUnidades() > 0) haspositives = true;
                                if (item.getUnidades() < 0) hasnegatives = true;
                            }

                            // Stops at the first non-deleted line with non-zero units. Lines with
                            // zero units are passed over and the scan goes on. So for units 0, -2,
                            // 5 the result is -1.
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
                        // Deleted ("D") lines do not count, so a ticket holding only deleted lines
                        // is treated as empty here.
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
         * Runs the listener first, then releases the semaphore, then calls msg.obj's finished() if
         * it implements iFinishCallback. Every successful path in the handler and its exception
         * path end here, so whoever waits on the semaphore is freed on failure too.
         */
        private void SendFinishSignal(boolean sucessful, sdTicketLinea resultado, Object o) {
            if (LISTENER != null) LISTENER.OnFinish(sucessful, resultado);
            SEMAPHORE.release();


            if (o != null) {
                if (o instanceof iFinishCallback) {
                    iFinishCallback i = (iFinishCallback) o;
                    i.finished();
                }
            }

            Log.d("cTicketVista", "SEMAPHORE RELEASED");
        }

        /**
         * Bound to the main looper so that the notifications, pack dialog and supplement or
         * modifier cards below are built on the UI thread, whatever thread posts the message.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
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
                            // A type "3" line belongs to the type "2" line whose Linea equals its
                            // PerteneceA. Adding one can change whether that pack is complete, so
                            // the flag is recomputed under the lines lock.
                            if (pBasics.isEquals(result.getTipo(), "3")) {
                                synchronized (TICKET.lineasLockObject) {
                                    for (sdTicketLinea item : TICKET.GetLineasTicket()) {
                                        if (item.getLinea() == result.getPerteneceA() && pBasics.isEquals(item.getTipo(), "2")) {
                                            // Freeze and UnFreeze bracket the change to the pack
                                            // line's completeness flag.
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
                                // A pack line defers the finish signal until the pack dialog
                                // reports Completed. InitProcLastItem below runs at once and does
                                // not wait for it.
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
                                    // Autopark stays stopped while a card is open and is restarted
                                    // in each confirm handler. A card that is never confirmed
                                    // leaves it stopped and sends no finish signal.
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
                                    // The original msg.obj is carried through CallbackObject so
                                    // the iFinishCallback still reaches the caller once the card
                                    // chain ends.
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
                                                // Passes on the object taken from the supplements
                                                // card, which is the original msg.obj.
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
                                                // Only this branch checks ticketAdapter before
                                                // InitProcLastItem. The other branches call it even
                                                // when ticketAdapter is null.
                                                if (ticketAdapter != null)
                                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));

                                                SendFinishSignal(true, result, cAMS.CallbackObject);
                                                return true;
                                            }
                                        }
                                    });
                                    cAMS.CreateLayout("main");
                                } else {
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
                                        InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
                                        SendFinishSignal(true, result, msg.obj);
                                    }
                                }
                            }
                            break;
                        }
                        // Unlike case 0, this path gives no supplement or modifier prompts and
                        // does not call notifyTicketLineaAdded or ShowCabecera. It unfreezes the
                        // line and refreshes the views and pack state.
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
                        // Recomputes completeness on the result line itself when it is a pack,
                        // then unfreezes it and signals. No views are refreshed.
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
                    // Any exception in the steps above is reported as a failure with a null line,
                    // and the semaphore is still released.
                    SendFinishSignal(false, null, msg.obj);
                }
            }
        };
    }

    /**
     * Sets the line keyboard for the selected line and does nothing when Linea or cMV is null.
     * Each key is set on every call, so no state is left over from the line shown before.
     */
    protected void DoAdjustKeyboard(sdTicketLinea Linea) {
        if (Linea != null) {
            if (cMV != null) {
                // Only type "1" lines get Plus and Minus. Delete is also allowed on type "2" pack
                // lines, and on any line while IsPack is true.
                if (pBasics.isEquals(Linea.getTipo(), "1")) {
                    cMV.setKeyState("line", "Plus", true);
                    cMV.setKeyState("line", "Minus", true);
                    cMV.setKeyState("line", "Delete", true);
                } else {
                    cMV.setKeyState("line", "Plus", false);
                    cMV.setKeyState("line", "Minus", false);
                    if (pBasics.isEquals(Linea.getTipo(), "2")) {
                        cMV.setKeyState("line", "Delete", true);
                    } else if (IsPack) {
                        cMV.setKeyState("line", "Delete", true);
                    } else {
                        cMV.setKeyState("line", "Delete", false);
                    }
                }
                // The permission checks come after the type-based settings, so they can only turn
                // keys off. Moving them earlier would let the type rules turn the keys back on.
                if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                    cMV.setKeyState("line", "Plus", false);
                    cMV.setKeyState("line", "Minus", false);
                }
                if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)) {
                    cMV.setKeyState("line", "Delete", false);
                }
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

                // Invitation needs the permission, and is never offered on type "3" lines.
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(Linea.getTipo(), "3"))
                    cMV.setKeyState("line", "Invitar", true);
                else
                    cMV.setKeyState("line", "Invitar", false);

                // Rename needs both the CAMBIAR_NOMBRE setting and the user permission.
                if (gsRegionData.GetConfigBoolean("CAMBIAR_NOMBRE")) {
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE))
                        cMV.setKeyState("line", "Nombre", true);
                    else
                        cMV.setKeyState("line", "Nombre", false);
                } else
                    cMV.setKeyState("line", "Nombre", false);

                // The article is rebuilt from the line's article code to decide whether Precio is
                // enabled.
                if (CanChangePrice(Linea.getCodigoArticulo(), false, cPersistArticulos.generateArticulo(Linea.getCodigoArticulo()))) {
                    cMV.setKeyState("line", "Precio", true);
                } else
                    cMV.setKeyState("line", "Precio", false);

                // The key states above are only shown once this refresh runs.
                cMV.refreshCurrentKeyboard();
            }
        }
    }

    public void ChangeOneRow() {

    }

    public void RefreshTicketView() {

    }
}
