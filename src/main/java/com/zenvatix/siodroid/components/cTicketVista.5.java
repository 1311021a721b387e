package com.zenvatix.siodroid.components;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaDiferenciaciones;
import com.zenvatix.siodroid.helpers.cVentaPacks;

import java.text.DecimalFormat;
import java.util.concurrent.Semaphore;

public class cTicketVista {
    ///////////////////////////////////////
    /// VARIABLES INTERNAS
    ///////////////////////////////////////

    private static final Object IOBOBJECT = new Object();

    public int mLanguage;
    public Boolean IsKiosk;
    public sdTicket TICKET;
    private iShowCabeceraCallback onShowCabeceraCallback;
    public dProductoLinea PRODUCTOLINEA;
    Context mContext;
    cTicketAdapterV2 ticketAdapter = null;
    gsDeviceSCA DeviceSCA;
    inoutBusy IOB;
    /**
     * The same semaphore is handed to every AddProductoThread started here.
     */
    private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE;

    /**
     * The kitchen order passed to the pack window when it is built.
     */
    private String mCurrentOrdenCocina;

    ///////////////////////////////////////
    /// CALLBACKS
    ///////////////////////////////////////

    protected interface AvailableStockListener {
        /**
         * true lets the add go ahead. false means it is refused, or an insufficient-stock alert
         * has already been shown.
         */
        void resultDelivery(boolean AvailableStock);
    }

    public interface iShowCabeceraCallback {
        void showCabecera(sdTicket TICKET);
    }

    interface OnShowPackListener {
        void Completed();
    }

    public interface AddProductoThreadListener {
        /**
         * GeneratedNewLine and lineagenerada are passed unchanged to the iProductGenericAdded
         * callback.
         */
        void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada);
    }

    public interface iProductGenericAdded {
        void completed(boolean added, sdTicketLinea addedticketlinea);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////
    ///CLASS STRUCTURES
    ///////////////////////////////////////


    private class AddProductoTaskInfo {

        /**
         * One add or increment/decrement request, handed to AddProductoThread.
         */
        public String producto;
        public Float unidades;
        public String nombre;
        public cPersistArticulos.cArticulo CV = null;
        public sdTicketLinea liIncDec;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Float pricebase = null;
        public Boolean isIncDec = false;
        public Float vaIncDec;
        public String ordercocina;
        /**
         * Stays false for every task built here.
         */
        public boolean onlyrecalculatepackgroup = false;

    }

    public class InfoPackChildren {
        /**
         * Data that ties a product to a group of the pack on lineamaster.
         */
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLinea lineamaster;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /// Comprueba si se puede agregar el producto (grupo de pack, diferenciaciones, peso, cambio de precio, stock)
    /// y, si procede, lo agrega al ticket mediante un hilo de ejecución

    private void AddProductoGenericInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price,
                                            final cPersistArticulos.cArticulo CV, final String OrderCocina, final iProductGenericAdded callback) {

        if (CV != null) {
            // The pack-group limit applies only to children added into a pack (ipc set). A group
            // already at its maximum refuses the product.
            if ((ipc == null) || !(cPersistPacks.IsPackGroupMaxComplete(TICKET, ipc.lineamaster, ipc.grupopack))) {
                // A pack article is accepted only as exactly +1 or -1 units. unidades is unboxed
                // here, so it must be non-null for pack articles.
                if (pBasics.isEquals("2", CV.tipo) && (unidades != 1) && (unidades != -1)) {
                    pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.No_packs_distinto_1_unidad));
                    if (callback != null) callback.completed(false, null);
                    return;
                }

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
                            // DirectClose 0 with a chosen item re-enters AddProductoGeneric with
                            // the chosen child code, so the child goes through every check again.
                            // Any other value is a cancel and reports nothing added.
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
                        if (DeviceSCA != null) {
                            int mc = DeviceSCA.OpenPort();
                            if (mc == 0) {


                                // This model must be sent the unit price inside the read command.
                                // Every other model is read without a command.
                                if (pBasics.isEquals("SCA00001", DeviceSCA.getDeviceModel().getDeviceCode())) {
                                    //En el caso de la bascula serde componemos el comando con el valor a leer
                                    String comando = "000.00";
                                    DecimalFormat unitFormater = new DecimalFormat("000.00");
                                    if (price != null) {
                                        comando = unitFormater.format(price);
                                    } else {
                                        // With no explicit price, the price from the ticket's
                                        // tariff is sent. If none is found, the command carries
                                        // zero.
                                        String ATarifa = TICKET.GetCabecera().getTarifa();
                                        Float preciobase = cDBTicket.GetPrice(producto, ATarifa, CV, null, TICKET.GetCabecera());
                                        if (preciobase != null) {
                                            comando = unitFormater.format(preciobase);
                                        }
                                    }

                                    // The scale gets the price as digits only, prefixed with "98".
                                    // For example, 12.5 formats as "012.50", becomes "01250", and
                                    // the command is "9801250", seven characters. Both '.' and ','
                                    // are stripped because DecimalFormat uses the device locale's
                                    // decimal separator.
                                    comando = "98" + comando.replace(".", "").replace(",", "");

                                    // Checksum: XOR de los 7 primeros caracteres del comando
                                    byte BCS = (byte) comando.charAt(0);
                                    // Seven characters is the command length only while the price
                                    // formats with three integer digits, so from 0 to 999.99. A
                                    // longer price leaves its last digit outside the checksum.
                                    for (int i = 1; i < 7; i++) {
                                        BCS = (byte) (BCS ^ (byte) comando.charAt(i));
                                    }

                                    // The characters '9', '8' and '0' to '9' are all below 0x80,
                                    // so their XOR stays in ASCII and the cast appends exactly one
                                    // plain character before the CRLF terminator.
                                    comando = comando + (char) BCS;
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
                                    if (unidades_peso != null) {
                                        // A null reading and a zero reading get different
                                        // messages, and both abort the add.
                                        if (unidades_peso != 0) {
                                            // The price dialog opens only when the caller passed
                                            // no price, and it receives the weight as the
                                            // quantity.
                                            if (MustChangePrice(producto, CV) && (price == null)) {
                                                // FUNCION ENCARGADA DE GENERAR SCREEN DE CAMBIO DE PRECIO
                                                ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, CV, OrderCocina, callback);
                                            } else {
                                                //Añadir el producto y salir
                                                CheckIfAvailableStock(TICKET, producto, unidades, CV, new AvailableStockListener() {
                                                    @Override
                                                    public void resultDelivery(boolean AvailableStock) {
                                                        if (AvailableStock) {
                                                            // Every add builds its own task. Name is always left
                                                            // null, so the thread works from the article data.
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
                            // With no scale configured, a weighed product is added with 0 units.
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

                            pMessage.logDiffTime("AddProductoGenericInternal", "before task to add product", false);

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
                pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));
                if (callback != null) callback.completed(false, null);
            }
        } else {
            // The callback is answered before the message is shown.
            if (callback != null) callback.completed(false, null);
            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
        }
    }


    // Muestra la ventana de packs para la linea indicada
    private void ShowPack(final sdTicketLinea linea, final OnShowPackListener listener) {
        // IOB is shared across threads and guarded by the static lock. The overlay is created only
        // when none exists, so repeated calls do not stack overlays.
        synchronized (IOBOBJECT) {
            if (IOB == null) IOB = inoutBusy.show(mContext, true);
        }

        // Autopark stays stopped while the pack window is open and restarts only when that window
        // closes.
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

                // The busy overlay is removed 600 ms after the pack window reports it is shown, on
                // the main thread.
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

                // Closing also clears the overlay. IOB is null-checked because the shown callback
                // may already have removed it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IOBOBJECT) {
                            if (IOB != null) inoutBusy.destroy(IOB);
                            IOB = null;
                        }
                    }
                }, 600);

                // The lines are rebuilt after the pack window because the pack contents may have
                // changed.
                ticketAdapter.DataReconstruct();
                StartAutopark();

                // The listener runs after the rebuild and the autopark restart. The overlay
                // removal may still be pending at that point.
                if (listener != null) listener.Completed();

            }
        });


    }


    ///////////////////////////////
    ////   Incrementa-decrementa el producto
    ////////////////////////////////
    public void IncProducto(final sdTicketLinea TL, final Float unidades) {
        if (TL != null) {
            // The change itself is checked as new units, added to everything already on the ticket
            // for that code. For example, a line of 3 plus 1 checks 4. If stock is refused,
            // nothing runs and PRODUCTOLINEA is not refreshed.
            CheckIfAvailableStock(TICKET, unidades, TL, new AvailableStockListener() {
                @Override
                public void resultDelivery(boolean AvailableStock) {
                    if (AvailableStock) {

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add/remove units", "Product=" + TL.getCodigoArticulo());

                        AddProductoTaskInfo APTI = new AddProductoTaskInfo();
                        APTI.nombre = null;
                        APTI.producto = "";
                        APTI.unidades = 0F;
                        APTI.price = 0F;
                        APTI.CV = null;
                        APTI.ipc = null;
                        // isIncDec marks the task as a change of vaIncDec units on liIncDec. The
                        // product fields hold fixed placeholders.
                        APTI.isIncDec = true;
                        APTI.vaIncDec = unidades;
                        APTI.liIncDec = TL;

                        final Thread AddProductoThreaded = new AddProductoThread(APTI, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                            @Override
                            public void OnFinish(boolean GeneratedNewLine, sdTicketLinea lineagenerada) {
                                // The product panel is refreshed whether or not a new line was
                                // generated.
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
        // Without a line there is nothing to check, so the change is accepted.
        if (TL != null) {
            CheckIfAvailableStock(TICKET, TL.getCodigoArticulo(), NewUnits, null, callback);
        } else {
            if (callback != null) callback.resultDelivery(true);
        }
    }

    /// Comprueba si hay stock suficiente sumando las unidades ya presentes en el ticket
    protected void CheckIfAvailableStock(sdTicket TICKET, final String Producto, float NewUnits, final cPersistArticulos.cArticulo CV, final AvailableStockListener callback) {

        // With stock handling disabled, every request is accepted before the ticket is scanned.
        if (!cCommon.IsStocksAvailable()) {
            if (callback != null) callback.resultDelivery(true);
            return;
        }

        if (TICKET != null) {
            // The line list is read under lineasLockObject so that add threads cannot change it
            // during the sum.
            synchronized (TICKET.lineasLockObject) {
                for (sdTicketLinea TL : TICKET.GetLineasTicket()) {
                    if (TL != null) {
                        if (pBasics.isEquals("A", TL.getEstado()) && pBasics.isEquals(Producto, TL.getCodigoArticulo())) {
                            // This adds the units already on active ("A") lines of the same code
                            // to the request. For example, with 2 units on the ticket and 1
                            // requested, 3 units are checked. Supplements count too, so a product
                            // sold both as a line and as a supplement is totalled across both.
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

        // A total of zero needs no stock lookup and is accepted. This happens, for example, when a
        // decrement cancels out the units on the ticket.
        if (NewUnits != 0) {
            if (cCommon.IsStocksAvailable()) { //Si es un pack de articulos (tipo = 2), entonces no tenemos que cotejar nigun tipo de stock
                final cPersistArticulos.cArticulo CV2 = cPersistArticulos.generateArticulo(Producto);
                boolean controlastock = false;
                boolean vendersinstock = true;
                if (CV != null) {
                    controlastock = CV.controlastock;
                    vendersinstock = CV.vendersinstock;
                    // Packs carry no stock of their own, so a pack is never checked even if its
                    // article record says otherwise.
                    if (pBasics.isEquals("2", CV.tipo)) {
                        controlastock = false;
                        vendersinstock = true;
                    }
                } else {
                    // Without an article from the caller, the stored article is used, unless it is
                    // a pack or cannot be found. In both of those cases the defaults accept the
                    // sale.
                    if ((CV2 != null) && !(pBasics.isEquals("2", CV2.tipo))) {
                        controlastock = CV2.controlastock;
                        vendersinstock = CV2.vendersinstock;
                    }
                }
                // Only articles that control stock and may not be sold without it need a live
                // stock read. That result arrives later through the listener, while every other
                // branch answers the callback immediately, so callers must not assume either
                // timing.
                if (controlastock && !vendersinstock) {
                    CV2.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                        @Override
                        public void onStockInfoUpgraded(cPersistArticulos.cArticulo counteradapted) {
                            // A negative stockactual after FillStocksInfo refuses the sale and
                            // shows a non-modal alert. Zero still allows it.
                            if (counteradapted.stockactual < 0) {
                                cCore.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.StockInsuficienteParaVenta), null, cCore.context);
                                if (callback != null) callback.resultDelivery(false);
                            } else {
                                if (callback != null) callback.resultDelivery(true);
                            }
                        }
                    });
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
        // IsKiosk is unboxed here, so it must be set before ShowCabecera is called.
        if (IsKiosk) {
            this.ShowCabecera_Kiosk();
        } else {
            this.ShowCabecera_Regular();
        }
    }


}
