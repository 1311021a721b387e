package com.zenvatix.siodroid.components;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cTicketVista {

    // private members
    cTicketAdapterV2 ticketAdapter = null;
    private ListView gridTicket;
    private String ___CAJA;
    private String ___PUESTO;
    private String ___ZONA;

    // public members
    public Boolean ReadOnly;
    public Boolean IsPack;
    public Boolean IsKiosk;
    public sdTicket TICKET;
    public cBotoneraTicket cMV;
    public String PRODUCT_ONLY;
    public dProductoLinea PRODUCTOLINEA;
    public dPadLinea PADLINEA;
    private OnTicketListener onTicketListener;
    OnInternalNewTicketListener onInternalNewTicketListener;
    OnCanDeleteLineListener onCanDelete;
    boolean FIRSTENTRY;
    private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE;
    Context mContext;

//region interfaces
    public interface OnTicketListener {
        public boolean onLineClicked(sdTicketLinea linea);

        public boolean onCabeceraClicked();

        public void onTicketSaved();

        public void onJornadaClosed();

        public void onTicketReaded(sdTicket ticket);

        public void onTicketChanged(sdTicket ticket);
    }

    public interface OnInternalNewTicketListener {
        public void onNewTicketCreated(sdTicket TICKET);
    }

    /**
     * Returning false blocks deletion and shows an error toast before any permission check.
     */
    public interface OnCanDeleteLineListener {
        public boolean CanDelete(sdTicketLinea linea);
    }

    public interface AddProductoThreadListener {
        public void OnFinish(boolean error, sdTicketLinea newline);
    }

    public interface iProductGenericAdded {
        public void completed(boolean success, sdTicketLinea linea);
    }

    /**
     * Pack context for a child line: the pack code, its group and group name, and the pack's
     * master line.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLinea lineamaster;
    }

    /**
     * Arguments for one AddProductoThread run. The isIncDec fields describe a quantity change to
     * an existing line instead of a new product.
     */
    private class AddProductoTaskInfo {
        public String producto;
        public Float unidades;
        public String nombre;
        public cPersistArticulos.cArticulo CV = null;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Float pricebase = null;
        public String ordercocina;
        public Boolean isIncDec = false;
        public sdTicketLinea liIncDec;
        public Float vaIncDec;
        public boolean onlyrecalculatepackgroup = false;
    }

    /**
     * Replaces the shown ticket. A null ticket shows the empty state and builds no adapter.
     */
    public void ShowTicket_Internal(sdTicket TI) {

        FIRSTENTRY = true;

        // The previous adapter is destroyed before the new one is built, so two adapters never
        // serve the grid at once.
        try {
            if (ticketAdapter != null) {
                ticketAdapter.Destroy();
                ticketAdapter = null;
                TICKET = null;
            }

            TICKET = TI;

            if (TICKET != null) {

                // The creation user is stamped only when the view is editable.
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
                        // Posted to the main looper because DeleteLinea may open a dialog and
                        // changes the adapter's selection.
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

                    // Returns true only when the line was taken for editing. A listener that
                    // returns true from onLineClicked handles the click itself, and lines of type
                    // "2" cannot be selected while editing a pack.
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
                            // Runs 400 ms later; both fields are checked again inside because they
                            // may be cleared before the runnable runs.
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

                ticketAdapter.go(TI);

                // Cabecera
                ShowCabecera();
            } else {
                ShowEmptyTicket();
            }
        } catch (Exception e) {
        }

        // These calls sit after the try block, so listeners are told even when TI is null or setup
        // throws. onNewTicketCreated fires on every call, not only for new tickets.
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

    public void DeleteLinea(sdTicketLinea linea) {
        DeleteLinea(linea, true);
    }

    public void DeleteLinea(final sdTicketLinea TL, boolean QUESTION) {
        if (TL == null) return;

        if ((onCanDelete != null) && (!onCanDelete.CanDelete(TL))) {
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.articuloobligatorio));
            return;
        }

        // Deletion is allowed with UP_BORRARLINEAS, or with UP_DELETEIFNOTORDERED when the line
        // has no kitchen units. A user holding only the second right can delete a line with 0
        // kitchen units but not one with 2.
        if ((!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS))&&
            (!((cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED)&&(TL.getUnidadesCocina() == 0))))) {
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

        // The dialog is non-modal, so DeleteLinea returns before the user answers. All changes
        // happen in onResult, and only when the result is OK.
        if (QUESTION) {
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

                            // For a type "3" line, the parent line (the one whose getLinea equals
                            // this line's getPerteneceA) is checked. If that parent is type "2",
                            // its pack-complete flag is recomputed after the child was discarded.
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

                                            // This runs on its own thread with the shared
                                            // ADD_PRODUCT_THREAD_SEMAPHORE. OnFinish is empty, so
                                            // the dialog callback goes on without waiting for the
                                            // result.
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

            // This path gets no dialog and starts no price recalculation thread; it only marks
            // lines and recomputes pack-complete flags.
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

    public void AddProductoGeneric(final String producto, final Float unidades, final String nombre
            , final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO
            , final String OrderCocina
            , final iProductGenericAdded callback) {

        // Work always ends on the main thread. From another thread the call is posted, so this
        // method returns before the product is added; use the callback to learn the outcome.
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (myLooper == mainLooper)
        {
            // check AGEV (Age Verification)
            AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO, OrderCocina, callback);
        }
        else
        {
            // Looper.prepare throws when the thread already has a looper; that case is ignored on
            // purpose, because only the main-looper handler is used.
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


    public void AddProductoGenericMainThread(final String producto, final Float unidades, final String nombre
            , final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO
            , final String OrderCocina
            , final iProductGenericAdded callback)
    {
        pMessage.logDiffTime("AddProductoGeneric", "just called", false);

        // Without a current zTicket nothing is added and the callback gets false with a null line.
        if (cTicket.getzTicket() == null)
        {
            if (callback != null) callback.completed(false, null);
            return;
        }

        boolean ageverification = false;

        // Age verification is asked at most once per ticket. The article's own flag "S" is used
        // when an article is given; otherwise the flag is looked up by product code.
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

            // The question is non-modal, so this method returns at once and the product is added
            // later from onResult.
            if (ageverification) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AGEV_QUESTION), mContext,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object list, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        if (TICKET == null) {
                                            // This one-shot listener is registered before
                                            // CreateNewTicket so it is in place when
                                            // onNewTicketCreated fires. It adds the product only
                                            // if a ticket was made, then unregisters itself. Its
                                            // parameter hides the TICKET field.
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
                                    } else {
                                        // If the dialog answers off the main thread, the same
                                        // steps are posted to the main looper.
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
                                    // On cancel the product is not added, but a ticket is still
                                    // created when none exists, with no pending add listener.
                                    if (TICKET == null) {
                                        setOnInternalNewTicketListener(null);
                                        CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
                                    }
                                }
                            }
                        }
                );
                return;
            }
        }

        // No age check needed here: if there is no ticket, one is created first and the product is
        // added from the one-shot listener. Otherwise the product is added at once.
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
}
