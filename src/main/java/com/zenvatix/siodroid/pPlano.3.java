package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cBotoneraPlanoInferior;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCurrentTurno;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorNextTurno;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cTurnoData;
import com.zenvatix.siodroid.helpers.cBusqueda;

public class pPlano extends cSiodroidActivity {

    private cTicketVista CTICKET;
    private Context context;
    public String ZONA = "";
    gsActionBar BBAR;
    gsDeviceSCN DeviceSCN;
    cBotoneraPlanoInferior cMI;

    gsActionBar ABAR = null;

    protected void CreateVisualComponent() {

        //Ponemos la botonera inferior.
        if (pBasics.isPlus8Inch()) {
            cMI = new cBotoneraPlanoInferior(this.context, "LOWER");
            cMI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // This must be set before the keyboard is built in the pre-draw listener below.
            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                cMI.isMaxi = true;

            // Anything other than true hides the key, matching the popup, which adds REIMPRIMIR
            // only when this is true.
            if (gsRegionData.GetConfigBoolean("REPRINT_TICKET") != true)
                cMI.setKeyState("default", "PrintLastSale", false);
            if (gsRegionData.GetConfigBoolean("TICKET_REGALO") != true)
                cMI.setKeyState("default", "Regalo", false);
            // When FORZARMESASINO is "S", the NewTicket key is disabled.
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "FORZARMESASINO")))
                cMI.setKeyState("default", "NewTicket", false);

            cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
                @Override
                public void onPageSelected(String kbName, String keyRegionName) {

                }

                @Override
                public void onKeyPress(String kbName, gsKeyboardPanelKey currentKey) {
                    // Each key code matches at most one branch. An unknown code does nothing.
                    if (pBasics.isEquals(currentKey.getCode(), "OpenCashD"))
                        Accion_AbrirCajon();
                    if (pBasics.isEquals(currentKey.getCode(), "PrintLastSaleGer"))
                        Accion_ReimprimirGermany();
                    if (pBasics.isEquals(currentKey.getCode(), "PrintLastSale"))
                        Accion_Reimprimir();
                    if (pBasics.isEquals(currentKey.getCode(), "EmailLastSale"))
                        Accion_EmailLastTicket();
                    if (pBasics.isEquals(currentKey.getCode(), "DailyCash"))
                        Accion_AddMovimientoCaja();
                    if (pBasics.isEquals(currentKey.getCode(), "Regalo"))
                        Accion_Regalo();
                    if (pBasics.isEquals(currentKey.getCode(), "NewTicket"))
                        CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
                    if (pBasics.isEquals(currentKey.getCode(), "NextTurno"))
                        Accion_NextTurno();
                }
            });

            // The lower keyboard is built in a one-shot pre-draw listener, once plano_lyadmob has
            // been laid out. By then the isMaxi flag and the key states set above are already in
            // place.
            final ViewTreeObserver vtokeyb = ((LinearLayout) this.findViewById(R.id.plano_lyadmob)).getViewTreeObserver();
            vtokeyb.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the keyboard is built only
                            // once. If the captured observer is no longer alive, the view's
                            // current observer is used instead. Otherwise this would run on every
                            // frame.
                            if (vtokeyb.isAlive())
                                vtokeyb.removeOnPreDrawListener(this);
                            else if ((LinearLayout) findViewById(R.id.plano_lyadmob) != null)
                                ((LinearLayout) findViewById(R.id.plano_lyadmob)).getViewTreeObserver().removeOnPreDrawListener(this);


                            try {
                                String defaultKeyboard = cMI.getDefaultKeyboard();
                                cMI.CreateVisualComponent(((LinearLayout) findViewById(R.id.plano_lyadmob)), pPlano.this, defaultKeyboard, ((LinearLayout) findViewById(R.id.plano_center)));
                            } catch (Exception e) {
                                // A failure while building the keyboard is only logged, so the
                                // screen stays up without the lower keyboard.
                                e.printStackTrace();
                            }
                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    });
        }

        // This runs on every screen size, so CURRENT_TURNO is also ready for the NEXTTURNO caption
        // in the small-screen popup.
        if (cSiomonitorCommon.isTurnoActivated())
            Accion_CurrentTurno();
    }

    public void SetPlanoActions() {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = this.ActivityMenu;
        ABAR.setParentView(this.layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        gsAction PA = ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        PA.setForceShow(gsAction.ForceShowEnum.IconText);

        gsDeviceSCN DeviceSCN = dDevices.LoadDeviceSCN();
        if (DeviceSCN != null) {
            if (DeviceSCN.IsCamera() || DeviceSCN.IsTriggered()) {
                PA = ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras"));
                PA.setForceShow(gsAction.ForceShowEnum.IconText);
            }
        }
        // Buscar is offered only for the pad license and never for neo_cli_market.
        if (cCore.LicenseKind == cCore.LicenseKindEnum.pad && psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            PA = ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar"));
            PA.setForceShow(gsAction.ForceShowEnum.IconText);
        }

        // Small screens have no lower keyboard, so they get the Acciones popup with the same
        // actions instead.
        if (!pBasics.isPlus8Inch() && psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
            PA = ABAR.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones"));
            PA.setForceShow(gsAction.ForceShowEnum.IconText);
        }

        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    @Override
    protected void DoAction(gsAction PA) {
        // Any open SIO toast is cleared before any action is handled.
        cCommon.ClearSIOTOAST();
        // The shared static adapter is invalidated and dropped before leaving, and the ticket view
        // is closed before finish().
        if (PA.getCodigo().equalsIgnoreCase("continuar")) {
            cMain main = (cMain) context.getApplicationContext();
            if (cMain.ventaFamiliasAdapter != null) {
                cMain.ventaFamiliasAdapter.notifyDataSetInvalidated();
                cMain.ventaFamiliasAdapter = null;
            }
            // CTICKET may be null, so it is closed only when set.
            if (CTICKET != null)
                CTICKET.CloseView();
            finish();
        }
        if (PA.getCodigo().equalsIgnoreCase("CodBarras")) {
            if (DeviceSCN.IsCamera()) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String barcode) {
                        // The barcode callback clears itself before handling the code, so each
                        // TakeBarcode delivers one read to this screen.
                        pPipes.setOnBarcodeReaded(null);
                        ExternalBarcodeReaded(barcode);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (DeviceSCN.IsTriggered()) {
                DeviceSCN.fireTrigger();
            }
        }
        if (PA.getCodigo().equalsIgnoreCase("Buscar")) {
            // The menu license is turned away here as well as by the gating in SetPlanoActions.
            if (cCore.LicenseKind == cCore.LicenseKindEnum.menu)
                return;
            // Without the search permission the user gets a message and no search is opened.
            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            //Si pulsamos buscar
            cBusqueda CB = new cBusqueda(this.context, this.context);
            CB.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
            CB.setCardKind(pEnum.CardKind.Unbound);
            CB.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyTik;
            CB.setCardParent(this.context);
            CB.setOnArticuloButtonClickListener(
                    new cBusqueda.OnArticuloButtonClickListener() {
                        @Override
                        public Boolean ArticuloButtonClick(int id, String caption, ContentValues values) {
                            return true;
                        }
                    });
            CB.setOnTicketButtonClickListener(
                    new cBusqueda.OnTicketButtonClickListener() {
                        @Override
                        public Boolean TicketButtonClick(int id, String caja, int codigo, String expedient) {
                            // Only ids 0 (recover) and 3 (charge) are handled. Any other id is
                            // ignored, but true is still returned.
                            switch (id) {
                                //Recuperamos el ticket seleccionado
                                case 0:
                                    RecoverTicket(caja, codigo, null);
                                    break;
                                //Cobramos el ticket seleccionado
                                case 3:
                                    cMain main = (cMain) context.getApplicationContext();
                                    sdTicket t = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);

                                    Intent cobro = new Intent(pPlano.this, pCobro.class);
                                    cobro.putExtra("CAJA", caja);
                                    // A charge from search passes CODIGO -1 with RECOBRO true. The
                                    // ticket itself goes to pCobro through cMain.TICKET_COBRO, not
                                    // through the extras.
                                    cobro.putExtra("CODIGO", Integer.valueOf(-1));
                                    cobro.putExtra("ZONA", ZONA);
                                    cobro.putExtra("PUESTO", "");
                                    cobro.putExtra("FAST", false);
                                    cobro.putExtra("FASTIMPORTE", 0F);
                                    cobro.putExtra("COBROCAJA", "");
                                    cobro.putExtra("COBROCODIGO", 0);
                                    cobro.putExtra("RECOBRO", true);
                                    // This must be assigned before startActivity so it is set when
                                    // pCobro starts.
                                    cMain.TICKET_COBRO = t;
                                    startActivity(cobro);
                                    break;
                            }
                            return true;
                        }
                    });
            CB.CreateLayout("tickets");
        }

        // The Acciones action is added only on small screens, so this popup opens only there.
        if (PA.getCodigo().equalsIgnoreCase("Acciones")) {
            ShowActionsPopup();
        }
    }

    public void ShowActionsPopup() {
        BBAR = new gsActionBar(context);
        BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
        BBAR.setParentView(findActionBar(this));
        BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        //Abrir cajon
        BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon),
                cCommon.getDrawable(R.drawable.act_cajon), ""));

        // The popup entries follow the same config flags that hide the matching keys on the lower
        // keyboard.
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
            BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir),
                    cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja),
                cCommon.getDrawable(R.drawable.act_movcaja), ""));

        if (gsRegionData.GetConfigBoolean("TICKET_REGALO"))
            BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo),
                    cCommon.getDrawable(R.drawable.act_ticketregalo), ""));

        if (cSiomonitorCommon.isTurnoActivated())
            BBAR.AddAction(CreateAction("NEXTTURNO", CURRENT_TURNO + " " + cCommon.getLanguageString(R.string.KB_NEXT_TURNO),
                    cCommon.getDrawable(R.drawable.act_x), ""));


        BBAR.CreateVisualComponent();
        BBAR.Show();
    }

    /**
     * This builds a custom toolbar action whose presses go to OALIST and then to DoPopupAction.
     * InfoExtra carries the help image name.
     */
    public gsAction CreateAction(String Code, String Caption, Drawable icono, String ImagenHelp) {
        gsAction result;
        result = new gsAction();
        result.setCodigo(Code);
        result.setCaption(Caption);
        result.setIsEnabled(true);
        result.setBitmapResource(icono);
        result.setAction(pEnum.ToolBarAction.Custom);
        result.addOnActionListener(OALIST);
        result.InfoExtra = ImagenHelp;
        return result;
    }

    /**
     * setIsEnabled is called twice, and the last call wins, so the action ends up enabled only
     * when active is true.
     */
    public gsAction CreateAction(String Code, String Caption, Drawable icono, String ImagenHelp,
                                 boolean active) {
        gsAction result;
        result = new gsAction();
        result.setCodigo(Code);
        result.setCaption(Caption);
        result.setIsEnabled(true);
        result.setBitmapResource(icono);
        result.setAction(pEnum.ToolBarAction.Custom);
        result.addOnActionListener(OALIST);
        result.setIsEnabled(active);
        result.InfoExtra = ImagenHelp;
        return result;
    }

    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        //Gestionamos las acciones del popup al pulsarlas
        @Override
        public void onDoAction(gsAction action, String codigo, String caption) {
            DoPopupAction(action);
        }

        @Override
        public void onChangeEnabled(gsAction action) {
        }
    };

    /**
     * Each branch hides the popup after running its action. BBAR is set, because these codes only
     * come from ShowActionsPopup.
     */
    protected void DoPopupAction(gsAction action) {
        //Acción abrir cajon
        if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {
            Accion_AbrirCajon();
            BBAR.Hide();
        }
        //Acción reimprimir
        if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {
            Accion_Reimprimir();
            BBAR.Hide();
        }
        //Acción movimiento de caja
        if (pBasics.isEquals(action.getCodigo(), "CAJA")) {
            Accion_AddMovimientoCaja();
            BBAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {
            Accion_Regalo();
            BBAR.Hide();
        }
        if (pBasics.isEquals(action.getCodigo(), "NEXTTURNO")) {
            Accion_NextTurno();
            BBAR.Hide();
        }
    }

    private String CURRENT_TURNO = "";

    /**
     * This asks for the current turn and shows it on the NextTurno key. On failure it stores
     * "#error#" and shows an error toast.
     */
    private void Accion_CurrentTurno() {
        final cSiomonitorCurrentTurno callTurno = new cSiomonitorCurrentTurno(pPlano.this, new cSiomonitorCurrentTurno.iSiomonitorCurrentTurnoCallback() {
            @Override
            public void Finalized(boolean ok, cTurnoData data) {
                if (ok) {
                    CURRENT_TURNO = data.TurnCode;
                    // Key updates and toasts are posted to the main looper so they run on the UI
                    // thread, whatever thread delivers Finalized.
                    Handler handler = new Handler(Looper.getMainLooper());
                    final cTurnoData finalData1 = data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // cMI exists only on screens of 8 inches or more. Its buttons may not
                            // exist yet if the pre-draw build has not run, so nothing is drawn
                            // then.
                            if (cMI == null || cMI.getButtons() == null) return;
                            for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                if (pBasics.isEquals("NextTurno", key.getCode())) {
                                    key.setReadableText(finalData1.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                    key.RedrawButton();
                                }
                            }
                        }
                    });
                } else {
                    // CURRENT_TURNO also feeds the popup caption, so a failure shows there as
                    // "#error#" too.
                    CURRENT_TURNO = "#error#";
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cMI != null && cMI.getButtons() != null) {
                                for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                    if (pBasics.isEquals("NextTurno", key.getCode())) {
                                        key.setReadableText("#error#");
                                        key.RedrawButton();
                                    }
                                }
                            }
                            gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                        }
                    });

                }
            }
        });

        callTurno.perform();
    }

    /**
     * This advances to the next turn and updates the NextTurno key the same way
     * Accion_CurrentTurno does.
     */
    private void Accion_NextTurno() {
        final cSiomonitorNextTurno callTurno = new cSiomonitorNextTurno(pPlano.this, new cSiomonitorNextTurno.iSiomonitorNextTurnoCallback() {
            @Override
            public void Finalized(boolean ok, Object resultData) {
                if (ok) {
                    // On success resultData is expected to be a cTurnoData. On failure it may be a
                    // String code.
                    CURRENT_TURNO = ((cTurnoData) resultData).TurnCode;
                    Handler handler = new Handler(Looper.getMainLooper());
                    final cTurnoData finalData1 = ((cTurnoData) resultData);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cMI == null || cMI.getButtons() == null) return;
                            for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                if (pBasics.isEquals("NextTurno", key.getCode())) {
                                    key.setReadableText(finalData1.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                    key.RedrawButton();
                                }
                            }
                        }
                    });
                } else {
                    CURRENT_TURNO = "#error#";
                    // A "105" result gets the NEXT_TURN_NOMORE warning. Any other failure,
                    // including a non-String result, gets the generic error toast. Both mark the
                    // key "#error#".
                    if (resultData instanceof String && pBasics.isEquals("105", (String) resultData)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cMI != null && cMI.getButtons() != null) {
                                    for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.RedrawButton();
                                        }
                                    }
                                }
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                            }
                        });

                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cMI != null && cMI.getButtons() != null) {
                                    for (gsKeyboardPanelKey key : cMI.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", key.getCode())) {
                                            key.setReadableText("#error#");
                                            key.RedrawButton();
                                        }
                                    }
                                }
                                gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        });

        callTurno.perform();
    }

    /**
     * The drawer-open action is recorded only when the drawer is actually opened. An unauthorised
     * user just gets a warning toast.
     */
    void Accion_AbrirCajon() {
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else {
            //Si el usuario no tiene permiso para hacerlo
            //Ventana informativa que lo indique.
            gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    public void DRA_OpenDrawer() {
        // With no drawer device configured this does nothing. Otherwise the port is opened, used
        // and disposed on every call, so no port stays held between openings.
        gsDeviceDRA dra = dDevices.LoadDeviceDRA();
        if (dra != null) {
            dra.OpenPort();
            dra.Command_OpenDrawer();
            dra.ClosePort();
            dra.DisposePort();
        }
    }

    void Accion_EmailLastTicket() {
        // A LastCobroCodigo of 0 means there is no previous sale to send. If the ticket lookup
        // returns null, nothing is sent and no message is shown.
        if (cMain.LastCobroCodigo == 0) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
            if (ticket != null)
                cCobroRapido.SendTicketEmail(ticket, "", null);
        }
    }

}
