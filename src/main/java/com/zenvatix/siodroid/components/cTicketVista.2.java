package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposServicio;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaTarifa;
import com.zenvatix.siodroid.helpers.cVentaTipoServicio;

/**
 * Ticket view: builds the ticket header and line list inside a parent view, drives the customer
 * display, and runs the checks and popups needed before a new ticket is created.
 */
public class cTicketVista {

    //Botonera del teclado
    public cBotoneraTicket cMV;

    /**
     * onTicketReaded receives null when new-ticket creation is refused by the licence, version or
     * fiscal-device checks.
     */
    public interface OnTicketListener{
        void onTicketChanged(sdTicket Ticket);
        void onTicketReaded(sdTicket Ticket);
        void onTicketSaved();
        void onJornadaClosed();
        boolean onLineClicked(sdTicketLinea LineaTicket);
        boolean onCabeceraClicked();
    }

    public interface OnNewTicketListener{
        void onNewTicketCreated(sdTicket NewTicket);
    }

    /**
     * Receives null on the same refused-creation paths as onTicketReaded.
     */
    public interface OnInternalNewTicketListener{
        void onNewTicketCreated(sdTicket NewTicket);
    }

    public interface OnLineaDescartadaListener{
        void LineaDescartada(sdTicketLinea LineaTicket);
    }

    public interface OnCanDeleteLineListener{
        public boolean CanDelete(sdTicketLinea LineaTicket);
    }

    public interface OnActionsListener {
        void onStartTimer();
        void onStopTimer();
    }

    //El adapter
    cTicketAdapterV2 ticketAdapter = null;
    //El ticket en curso
    public sdTicket TICKET;
    //El estado
    public Boolean ReadOnly;
    /**
     * ReadOnly and CabeceraReadOnly are unboxed in the header click handlers, so they must be set
     * before the header can be clicked or a null throws.
     */
    public Boolean CabeceraReadOnly;
    /**
     * IsPack and IsKiosk are unboxed in CreateVisualComponent and must be non-null before it runs.
     */
    public Boolean IsPack;
    public Boolean IsKiosk;
    //El mCurrentOrdenCocina
    private String mCurrentOrdenCocina;
    //El zona,puesto y caja
    private String ___ZONA;
    private String ___PUESTO;
    private String ___CAJA;
    //Listeners
    private OnActionsListener onActionsListener;
    private OnTicketListener onTicketListener;
    OnNewTicketListener onNewTicketListener;
    OnInternalNewTicketListener onInternalNewTicketListener;
    OnLineaDescartadaListener onLineaDescartada;
    OnCanDeleteLineListener onCanDelete ;
    //Componentes visuales
    private View viewCabecera;
    private LinearLayout layoutCabecera;
    private ListView gridTicket;
    //Flag que indica si estamos leyendo el botón para hacer login
    public boolean IS_LOGEANDO_NOW;
    //Listener para el panel de teclado
    gsKeyboardPanel.OnKeyboardPanelListener OKP;
    //El contexto
    Context mContext;

    public void setCurrentOrdenCocina(String orden){
        this.mCurrentOrdenCocina = orden;
    }

    /**
     * Hands over whatever OKP holds at this moment; assigning OKP later does not reach a panel
     * that is already set.
     */
    public void setBotonera(cBotoneraTicket cMV){
        this.cMV = cMV;
        this.cMV.setOnKeyboardPanelListener2(OKP);
    }

    public void setOnActionsListener(OnActionsListener onActionsListener) {
        this.onActionsListener = onActionsListener;
    }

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

    public void setOnInternalNewTicketListener(OnInternalNewTicketListener onNewTicketListener) {
        this.onInternalNewTicketListener = onNewTicketListener;
    }

    public void setOnLineaDescartadaListener(OnLineaDescartadaListener onLineaDescartada){ this.onLineaDescartada = onLineaDescartada; }

    public void setOnCanDeleteLineListener(OnCanDeleteLineListener onCanDelete){ this.onCanDelete = onCanDelete; }

    gsDeviceVFD DeviceVFD;

    boolean FIRSTENTRY = false;

    //Visor del cliente
    public void VFD_Clear() {
        if (DeviceVFD != null) {
            // Needs layoutCabecera, so CreateVisualComponent must have run; the clear runs through
            // the header view's message queue.
            layoutCabecera.post(new Runnable() {
                @Override
                public void run() {
                    DeviceVFD.Command_SendClear();
                }
            });
        }
    }

    /**
     * Derives the line amount as quantity times price, e.g. 3 × 1.50 = 4.50. A null Cantidad or
     * Precio throws on unboxing.
     */
    public void VFD_Display(double Linea, Float Cantidad, String Texto, Float Precio, String Extra) {
        VFD_Display(Linea, Cantidad, Texto, Precio, Float.valueOf(Cantidad.floatValue() * Precio.floatValue()), Extra);
    }

    /**
     * With a display present, TICKET and its header must exist because the running total is read
     * from them.
     */
    public void VFD_Display(double Linea, Float Cantidad, String Texto, Float Precio, Float Importe, String Extra) {
        if (DeviceVFD != null) {
            DeviceVFD.Command_ShowSaleLine(Linea, Cantidad, Texto, Precio, Importe, Extra, TICKET.GetCabecera().getImporte(), FIRSTENTRY, cMain.uFormat, cMain.nFormatNoSymbol);
        }
        // Cleared even without a display, so only the first line shown after FIRSTENTRY is set
        // gets the first-entry flag.
        FIRSTENTRY = false;
    }

    public void VFD_Display(Float Importe) {
        if (DeviceVFD != null) {
            DeviceVFD.Command_ShowSaleLine(Importe, cMain.uFormat, cMain.nFormatNoSymbol);
        }
    }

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

        // In pack mode the parent gets 0xFFFFFF, whose alpha byte is 0, so it is fully transparent
        // rather than white.
        layoutCabecera = new LinearLayout(mContext);

        if (!IsKiosk) {

            layoutCabecera.setPadding(0, 0, 0, 0);

            // Inflating with a root attaches the layout to layoutCabecera and returns that root,
            // so findViewById is needed to reach the inner header view.
            viewCabecera = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistaticket_cabecera, layoutCabecera).findViewById(R.id.vistaticket_cabecera1);
            viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));

            Parent.addView(layoutCabecera);

            // Tapping the user photo starts a login; IS_LOGEANDO_NOW is raised before DoLogin so
            // code running during the login can tell it apart.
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

            // Tapping anywhere else on the header opens the header popup, unless the ticket or
            // header is read-only.
            layoutCabecera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ReadOnly && !CabeceraReadOnly)
                        ShowPopupCabecera();
                }
            });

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

            viewCabecera = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vistakiosk_cabecera, layoutCabecera).findViewById(R.id.vistakiosk_cabecera);
            viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabecerakioskticket", ""));

            Parent.addView(layoutCabecera);

            //En modo pack se oculta la cabecera
            if (IsPack) {
                // Only the kiosk header is hidden in pack mode; the normal header stays visible.
                // layoutCabecera is still added, so getCabeceraComponent never returns null after
                // this method.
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
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridTicket.setLayoutParams(prms);

        if (IsKiosk) {
            // The kiosk list keeps its scrollbar permanently visible.
            gridTicket.setScrollbarFadingEnabled(false);
        }

        gridTicket.setDivider(cCommon.getDrawable( R.drawable.my_closedborderseparadorlineaticket_v2));

        if (IsKiosk) {
            // Kiosk hides the divider by giving it zero height, even though the drawable is set
            // above.
            gridTicket.setDividerHeight(0);
        } else {
            gridTicket.setDividerHeight(3);
        }

        gridTicket.setPadding(10, 0, 10, 0);
        // Colour 0 is fully transparent, so the parent background shows through the list.
        gridTicket.setBackgroundColor(0);
        Parent.addView(gridTicket);
        //Ver si consolidar
        if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO"), "S")) {
            CONSOLIDAR = true;
        } else {
            CONSOLIDAR = false;
        }
    }

    private Boolean CONSOLIDAR;

    /**
     * Invalidates the list before destroying the adapter; clearing the field makes repeated calls
     * harmless.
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
     * Only stores zone, post and till; CreateNewTicket takes its own arguments and does not read
     * these fields.
     */
    public void PreCreateNewTicket(String Zona, String Puesto, String Caja){
        ___ZONA = Zona;
        ___PUESTO = Puesto;
        ___CAJA = Caja;
    }


    /**
     * In CLI mode the device licence is checked first and then the server version; otherwise only
     * the version is checked. Any failure shows a modal message on the main thread and reports a
     * null ticket to both listeners.
     */
    public void CreateNewTicket(final String Zona, final String Puesto, final String Caja) {
        if (cMain.currentPragma.ISCLI) {
            //Verificar tarjeta
            cDBCli.cCommIsValid cmdIsValid = new cDBCli.cCommIsValid();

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
                                    // Results may arrive off the main thread, so the dialog and
                                    // listener calls are posted to the main looper.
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

            // The licence is checked against this device's hardware id.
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

    public void CreateNewTicket_Internal_0(String Zona, String Puesto, String Caja) {
        // Only the Belgium fiscal engine needs the fiscal device online; other engines go straight
        // to the next step.
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            // Verificamos si el equipo fiscal está encendido
            cPrintParser.OnFiscalizeStatus externCallBack = new cPrintParser.OnFiscalizeStatus() {

                @Override
                public void onStatus(Transmission.Status status) {
                    // WARNING counts as online; any other status refuses the ticket.
                    if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
                        // The status callback may arrive on any thread, so UI work runs directly
                        // when already on the main thread and is posted otherwise.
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
                        if (cMV != null) {
                            cMV.setPage("*");
                        }

                        if (Looper.myLooper() == Looper.getMainLooper()) {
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

    public void CreateNewTicket_Internal_1(final String Zona, final String Puesto, final String Caja) {
        // When service types are enabled, the user must pick one, and the configured default is
        // preselected.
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

                    // 0 continues with the chosen text, 2 rebuilds the same popup from scratch,
                    // and any other kind is refused with a message and false.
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

            // An empty or missing default is passed on as null, so both mean no service type.
            if (pBasics.isNotNullAndEmpty(SERVICIOPORDEFECTO))
                CreateNewTicket_Internal_11(Zona, Puesto, Caja, SERVICIOPORDEFECTO);
            else
                CreateNewTicket_Internal_11(Zona, Puesto, Caja, null);
        }
    }

    public void CreateNewTicket_Internal_11(final String Zona, final String Puesto, final String Caja, final String TipoServicio) {

        String defTarifa = null;

        // The default tariff comes from the service type only when one is given; otherwise it
        // stays null.
        if (pBasics.isNotNullAndEmpty(TipoServicio))
            defTarifa = cPersistTiposServicio.GetTipoServicioTarifa(TipoServicio);

        // When asking for a tariff, the service type's tariff is preselected; otherwise it is used
        // as is and may be null.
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

                    if (ButtonKind == 0) {
                        CreateNewTicket_Internal_2(Zona, Puesto, Caja, TipoServicio, ButtonText);

                        return true;
                    } else if (ButtonKind == 2) {
                        // Rebuilds the tariff popup with the same service type, so defTarifa is
                        // looked up again.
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
            CreateNewTicket_Internal_2(Zona, Puesto, Caja, TipoServicio, defTarifa);
        }
    }

}
