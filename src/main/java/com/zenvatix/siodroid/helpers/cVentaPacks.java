package com.zenvatix.siodroid.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistPacks;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItemSimple;
import com.zenvatix.siodroid.components.cVentaProductosPack;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;

/**
 * Runs as an unbound card on the generic data base class; the base table and key set in the
 * constructor are the only data binding, because every data and field hook below is left empty.
 */
public class cVentaPacks extends gsGenericData
{
    /**
     * The base is constructed with no parent data, and the card size is derived from screen size
     * in kiosk mode or fixed otherwise. Worked example: a mini kiosk forced to landscape on a
     * 1920x1080 screen gets a card of 1920/1.5 = 1280 wide by 1080/1.2 = 900 high; a non-kiosk
     * terminal always gets 660x660.
     */
    public cVentaPacks(Object windowParent, Context icontext, boolean iskiosk) {
        super(null);
        DataTable = "tm_Familias";
        Claves.add("Codigo");

        context = icontext;
        setWindowParent(windowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // Both the public IsKiosk flag and the inherited isKiosk flag are raised for kiosks; for a
        // non-kiosk the inherited flag and fullScreen keep whatever the base class set.
        IsKiosk=iskiosk;
        if(IsKiosk) {
            fullScreen = false;
            isKiosk=true;
        }

        setHelpCaption("");
        setHelpMessage("");

        if (isKiosk) {
            if (pBasics.isPlusMiniKiosk()) {
                if(pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2F));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5F));
                }
                else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.5F));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.1F));
                }
            } else {
                if(pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2F));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.2F));
                }
                else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2F));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.1F));
                }
            }
        } else {
            setCardHeight(660);
            setCardWidth(660);
        }

        // TheCard_OnButtonClick is an instance field initializer, so it is already assigned when
        // the constructor body reaches this line.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        // Large screens show everything on one page; smaller screens get two layers, which hold
        // the ticket body component (0) and the product body component (1) added by the
        // small-screen branch of ManuallyCreateComponents.
        if(pBasics.isPlus8Inch()) {
            PageLayout = pEnum.pageLayout.Single_Not_Scroll;
        }
        else {
            AddLayer(false, -1, false);
            AddLayer(false, -1, false);
            PageLayout = pEnum.pageLayout.Manual;
        }

        // The scratch ticket starts empty; CreateTicketItems fills it later, and setTicketActual
        // copies header pricing into it.
        TicketDummy = new sdTicket();

    }

    /**
     * Copies the tariff and both tax-included flags into the scratch ticket header so that
     * products added to the pack are priced the same way as in the real ticket. It has to run
     * before ManuallyCreateComponents, which reads the scratch tariff for the product grid, and
     * before CreateTicketItems, which locks and reads TicketActual.
     */
    public void setTicketActual(sdTicket o) {
        TicketActual = o;
        if(TicketDummy != null) {
            TicketDummy.GetCabecera().setTarifa(TicketActual.GetCabecera().getTarifa());
            TicketDummy.GetCabecera().setImpuestoIncluido(TicketActual.GetCabecera().getImpuestoIncluido());
            TicketDummy.GetCabecera().IVAINCLUIDO = TicketActual.GetCabecera().IVAINCLUIDO;
        }
    }

    /**
     * The generic-data hooks for fields, filter bar, data connection, data initialization,
     * actions, toolbar and footer are left empty because the whole body is built by hand in
     * ManuallyCreateComponents.
     */
    @Override
    public void CreateFields()
    {

    }

    @Override
    public void CreateFilterBar()
    {

    }

    @Override
    public void CreateDataConnection()
    {

    }

    @Override
    public void DataInitialized()
    {

    }

    /**
     * Marks each pack group in the product grid as completed or not by checking the ticket shown
     * in the view against the master copy at index 0 of the scratch ticket. It needs
     * CreateTicketItems to have added that master line; on an empty scratch ticket, get(0) throws.
     */
    protected void InitializeEstadoGrupos() {
        ArrayList<String> grupos = CPRODUCTOS.GetAllGrupos();
        for (String grupo : grupos) {
            if (cPersistPacks.IsPackGroupComplete(CTICKET.TICKET, TicketDummy.GetLineasTicket().get(0),grupo)) {
                CPRODUCTOS.setFamiliaCompleted(grupo);
            }
            else {
                CPRODUCTOS.setFamiliaIncompleted(grupo);
            }
        }
    }

    /**
     * Shows on each product of the current group how many units of it are already in the pack. It
     * sums only active ("A") lines in the viewed ticket that point to the master copy's line
     * number and carry the same article code. Example: two active child lines of one article with
     * 1 and 2 units give that product 3, while a line in any other state adds nothing. Products
     * with no matching line are reset to 0.
     */
    protected void InitializeEstadoProductos() {
        // With no ticket in the view there is nothing to count, so the product units are left as
        // they are.
        if (CTICKET.TICKET == null) {
            return;
        }
        ArrayList<cVentaProductosAdapterItemSimple> productos = CPRODUCTOS.GetAllProductsInCurrentGroup();
        if (productos != null) {
            for (cVentaProductosAdapterItemSimple producto : productos) {
                double cantidad=0;
                // The viewed ticket's lines are read under its lock so the sum is not taken while
                // another thread adds or removes lines.
                synchronized (CTICKET.TICKET.lineasLockObject) {
                    for (sdTicketLinea linea : CTICKET.TICKET.GetLineasTicket()) {
                        // The master copy in the scratch ticket is numbered 0, so this keeps only
                        // child lines whose PerteneceA is 0.
                        if (TicketDummy.GetLineasTicket().get(0).getLinea().equals(linea.getPerteneceA())) {
                            if ("A".equals(linea.getEstado())) {
                                if (pBasics.isEquals(linea.getCodigoArticulo(), producto.getCodigo())) {
                                    cantidad+=linea.getUnidades();
                                }
                            }
                        }
                    }
                }
                producto.setUnidades(cantidad);
            }
        }
    }

    /**
     * On screens that are not full size, the card moves to page 1, which holds the product grid in
     * the two-layer layout. CreateTicketItems then fills and shows the scratch ticket, which needs
     * CPRODUCTOS and CTICKET from ManuallyCreateComponents. Any failure while selecting the first
     * group is ignored.
     */
    @Override
    public void ViewInitialized()
    {
        if (false == pBasics.IsFullSize()) {
            if(null != TheCardUnbound)
                TheCardUnbound.setCurrentPage(1);
        }
        CreateTicketItems();
        try {
            CPRODUCTOS.FirstGrupo();
        } catch (Exception e) {

        }
    }

    private LinearLayout venta_lyticket, venta_lyactions;

    /**
     * Kitchen order handed to the product grid through SetCurrentOrdenCocina when the components
     * are built.
     */
    private String CurrentOrdenCocina;
    /**
     * Stores the kitchen order first and then delegates to the single-argument base CreateLayout.
     */
    public void CreateLayout(String listatarifas, String ordencocina){
        CurrentOrdenCocina=ordencocina;
        CreateLayout(listatarifas);
    }

    gsEditor jADFamilias;
    /**
     * Optional listener told when the dialog has been shown; it stays null unless
     * setOnShownCallback is called.
     */
    private iShownCallback mShownCallback;

    /**
     * Button panel for ticket actions; it is created in ManuallyCreateComponents but only drawn
     * one second later.
     */
    private cBotoneraTicket cMV;

    @Override
    public void CreateActions()
    {

    }

    @Override
    public void CreateToolBar()
    {

    }

    @Override
    public void CreateFooterBar() {

    }

    public interface iShownCallback {
        void onShown();
    }

    public void setOnShownCallback(iShownCallback o) {
        mShownCallback=o;
    }

    /**
     * Passes the base class's shown notification to the registered callback, if there is one.
     */
    @Override
    protected void DialogShown() {
        if(null != mShownCallback)
            mShownCallback.onShown();
    }


    /**
     * Receives the dialog outcome: id 0 after the pack has been written back on OK, id 1 after a
     * cancel or a pack deletion. This class always passes null as the record.
     */
    public interface OnSetValueButtonClickDiferenciacionesHandler {
        boolean ValueButtonClick(Object Sender, int id, ContentValues currentrecord);
    }
    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;
    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler o) {
        onSetValueButtonClickHandler = o;
    }
    /**
     * Returns the handler's answer, or false when no handler is registered.
     */
    protected boolean OnSetValueButtonClick(int id,ContentValues currentrecord){
        if(null != onSetValueButtonClickHandler){
            return onSetValueButtonClickHandler.ValueButtonClick(this,id,currentrecord);
        }
        else
            return false;
    }

    public ContentValues RESULTADO = null;
    /**
     * The pack master line in the real ticket. Its line number anchors the child lines, its code
     * selects the pack articles, and its units are used for each added product. It must be set
     * before the components are built.
     */
    public sdTicketLinea LineaActual;
    /**
     * Scratch ticket edited by the dialog: index 0 is a copy of the master, numbered 0 with
     * PerteneceA -1, followed by the child copies numbered from 1.
     */
    public sdTicket TicketDummy;
    public String Master;

    /**
     * Real ticket that holds LineaActual; it is only changed in ProcesaGeneracion.
     */
    private sdTicket TicketActual;
    private cTicketVista CTICKET;
    private cVentaProductosPack CPRODUCTOS;
    /**
     * Line editor with plus, minus and void buttons, created only in the small-screen layout and
     * left null otherwise.
     */
    private dProductoLinea LPRODUCTO;
    sdTicket.OnTicketListener LListener;

    protected Boolean ProcesaGeneracion(){
        //Eliminamos todas
        Boolean again = true;
        // Deleting inside the indexed loop moves the next line into the current index, where i++
        // skips it, so the whole scan repeats until a pass deletes nothing.
        while(again){
            again = false;
            synchronized (TicketActual.lineasLockObject) {
                for (int i = 0; i < TicketActual.GetLineasTicket().size(); i++) {
                    if (pBasics.isEquals(TicketActual.GetLineasTicket().get(i).getTipo(), "3")) {
                        if (TicketActual.GetLineasTicket().get(i).getPerteneceA() == LineaActual.getLinea()) {
                            TicketActual.DeleteLineaTicket(TicketActual.GetLineasTicket().get(i).getLinea());
                            again = true;
                        }
                    }
                }
            }
        }
        // Units and the pack-complete flag may have changed on the master copy during editing, so
        // they are copied back onto the real master line.
        LineaActual.setUnidades(TicketDummy.GetLineasTicket().get(0).getUnidades());
        LineaActual.setIsPackComplete(TicketDummy.GetLineasTicket().get(0).getIsPackComplete());

        //Lanzamos las nuevas
        //El primero es la linea principal (con el mismo izdentificador que esta)
        synchronized (TicketActual.lineasLockObject) {
            // Every line numbered after the master, and every reference to such a line, is moved
            // up by the scratch ticket size so the inserted children cannot clash with existing
            // numbers.
            for (int i = 0; i < TicketActual.GetLineasTicket().size(); i++) {
                if (TicketActual.GetLineasTicket().get(i).getLinea() > LineaActual.getLinea()) {
                    TicketActual.GetLineasTicket().get(i).setLinea(TicketActual.GetLineasTicket().get(i).getLinea() + TicketDummy.GetLineasTicket().size());
                }
                if (TicketActual.GetLineasTicket().get(i).getPerteneceA() != null && TicketActual.GetLineasTicket().get(i).getPerteneceA() > LineaActual.getLinea()) {
                    TicketActual.GetLineasTicket().get(i).setPerteneceA(TicketActual.GetLineasTicket().get(i).getPerteneceA() + TicketDummy.GetLineasTicket().size());
                }
            }
        }
        // Both tickets are locked, the real one first, while the children are copied over.
        synchronized (TicketActual.lineasLockObject) {
        synchronized (TicketDummy.lineasLockObject) {
            // Index 0 is skipped because it is the master copy; the real master line already
            // exists and was updated above.
            for (int i = 1; i < TicketDummy.GetLineasTicket().size(); i++) {
                sdTicketLinea difLinea = TicketActual.AddLineaTicket();
                DuplicateLinea(TicketDummy.GetLineasTicket().get(i), difLinea);
                // Children are numbered directly after the master in scratch order: master+1,
                // master+2 and so on.
                difLinea.setLinea(LineaActual.getLinea() + i);
                difLinea.setPerteneceA(LineaActual.getLinea());
            }
            // Sorting puts the new children in place, since AddLineaTicket may have added them at
            // the end of the list.
            TicketActual.SortLineasTicket();
        }
        }
        TicketActual.doMessage();
        return true;
    }

    protected void CreateTicketItems() {
        TicketDummy.Freeze();
        sdTicketLinea mLineaMaster = TicketDummy.AddLineaTicket();
        DuplicateLinea(LineaActual, mLineaMaster);
        // DuplicateLinea does not copy Linea or PerteneceA, so the numbering is set here: the
        // master copy is number 0 and belongs to no line.
        mLineaMaster.setPerteneceA(-1);
        mLineaMaster.setLinea(0);
        synchronized (TicketActual.lineasLockObject) {
            for (sdTicketLinea linea : TicketActual.GetLineasTicket()) {
                // Only type "3" lines hanging from the real master become children; lines of other
                // types that point at it are not copied.
                if (linea.getPerteneceA() == LineaActual.getLinea()) {
                    if (pBasics.isEquals(linea.getTipo(), "3")) {
                        sdTicketLinea NuevaLinea = TicketDummy.AddLineaTicket();
                        DuplicateLinea(linea, NuevaLinea);
                        // The new child takes its position in the scratch list as its number, so
                        // children count up from 1 after the master.
                        NuevaLinea.setLinea(TicketDummy.GetLineasTicket().size()-1);
                        NuevaLinea.setPerteneceA(mLineaMaster.getLinea());
                    }
                }
            }
        }
        // Points the product grid at the scratch ticket and at its master copy in a single chained
        // assignment.
        CPRODUCTOS.TICKETLINEA = (CPRODUCTOS.TICKET = TicketDummy).GetLineasTicket().get(0);
        TicketDummy.Initialize();
        TicketDummy.UnFreeze();
        CTICKET.ShowTicketNoCheckJourney(TicketDummy);
        // The line editor exists only in the small-screen layout, so large screens skip it.
        if (!pBasics.isPlus8Inch()) {
            if(null != LPRODUCTO)
                LPRODUCTO.setTicket(TicketDummy);
        }
        PrecreateForzedItems();
    }

    /**
     * Automatic items of the pack; filled only when the pack had no children in the real ticket,
     * and consulted by CanDeleteLine.
     */
    ArrayList<cPersistPacks.PrecreateElement> ELEMENTOS_AUTOINSERCION;
    /**
     * Adds the pack's automatic items only when opening a pack that has no children yet; if the
     * real ticket already has any type "3" child of the master, it returns at once. Each automatic
     * item is added with the master's units into its own group, with an empty group name, in
     * autocreation mode. With no automatic items the grid simply moves to the first group.
     */
    protected void PrecreateForzedItems() {
        synchronized (TicketActual.lineasLockObject) {
            boolean IsEmpty = true;
            for (sdTicketLinea linea : TicketActual.GetLineasTicket()) {
                if (linea.getPerteneceA() == LineaActual.getLinea()) {
                    if (pBasics.isEquals(linea.getTipo(), "3")) {
                        IsEmpty = false;
                        break;
                    }
                }
            }
            if (IsEmpty == false)
                return;
        }
        //El pack puede tener inserciones automaticas. Para esto fluiria por todos los score articulopacks insercion automatica
        ELEMENTOS_AUTOINSERCION = cPersistPacks.GetPrecreateElements(LineaActual.getCodigoArticulo());
        if ((null != ELEMENTOS_AUTOINSERCION) && (ELEMENTOS_AUTOINSERCION.size() > 0)) {
            for (cPersistPacks.PrecreateElement element : ELEMENTOS_AUTOINSERCION) {
                AddProductoPackGeneric(element.CodigoProducto, LineaActual.getUnidades(), null, null, element.Grupo, "",true);
            }
        }
        else {
            CPRODUCTOS.FirstGrupo();
        }
    }

    /**
     * Decides whether the ticket view may delete a line. Null gives false. The first automatic
     * item whose code matches the line decides, allowing deletion only with the PermiteBorrar
     * policy; a line with no matching item, or a pack with no automatic items, can always be
     * deleted.
     */
    protected boolean CanDeleteLine(sdTicketLinea linea) {
        if (null == linea)
            return false;
        if ((null != ELEMENTOS_AUTOINSERCION) && (ELEMENTOS_AUTOINSERCION.size() > 0)) {
            for (cPersistPacks.PrecreateElement element : ELEMENTOS_AUTOINSERCION) {
                if (pBasics.isEquals(element.CodigoProducto,linea.getCodigoArticulo())) {
                    return (element.PoliticaInsercion == cPersistPacks.PoliticaInsercionEnum.PermiteBorrar);
                }
            }
        }
        return true;
    }

    /**
     * Copies article, price, tax, pack and kitchen data from one line to another while the target
     * is frozen. Linea and PerteneceA are not copied, so each caller numbers and parents the copy
     * itself.
     */
    protected void DuplicateLinea(sdTicketLinea linea, sdTicketLinea difLinea) {
        difLinea.Freeze();
        difLinea.setCodigoArticulo(linea.getCodigoArticulo());
        difLinea.setCodigoImpuesto(linea.getCodigoImpuesto());
        difLinea.setEstado(linea.getEstado());
        difLinea.setFechaCreacion(linea.getFechaCreacion());
        difLinea.setImagenArticulo(linea.getImagenArticulo());
        difLinea.setUnidades(linea.getUnidades());
        difLinea.setImporteArticulo(linea.getImporteArticulo());
        difLinea.setNombreArticulo(linea.getNombreArticulo());
        difLinea.setNombre(linea.getNombre());
        difLinea.setPorcentajeDescuento(linea.getPorcentajeDescuento());
        difLinea.setPorcentajeIva(linea.getPorcentajeIva());
        difLinea.setPorcentajeRecargo(linea.getPorcentajeRecargo());
        difLinea.setTarifa(linea.getTarifa());
        difLinea.setUsuarioCreacion(linea.getUsuarioCreacion());
        difLinea.setTipo(linea.getTipo());
        difLinea.setSuplementos(linea.getSuplementos());
        difLinea.setInvitacion(linea.getInvitacion());
        difLinea.setModificadores(linea.getModificadores());
        difLinea.setGrupoPack(linea.getGrupoPack());
        difLinea.setGrupoPackNombre(linea.getGrupoPackNombre());
        difLinea.setTipoPack(linea.getTipoPack());
        difLinea.setIsPackComplete(linea.getIsPackComplete());
        difLinea.setUnidadesCocina(linea.getUnidadesCocina());
        difLinea.setTextoCocina(linea.getTextoCocina());
        difLinea.setInfoExtra(linea.getInfoExtra());
        difLinea.setOrderCocina(linea.getOrderCocina());
        difLinea.setLineaId(linea.getLineaId());
        difLinea.setAfectaImporte(linea.getAfectaImporte());
        difLinea.setModoImpresion(linea.getModoImpresion());
        difLinea.setImporteArticuloCalculado(linea.getImporteArticuloCalculado());
        difLinea.ImporteArticuloBase = linea.ImporteArticuloBase;
        difLinea.ImporteTotalBase = linea.ImporteTotalBase;
        difLinea.setImporteTotal(linea.getImporteTotal());
        difLinea.setImpuestos(linea.getImpuestos());
        difLinea.UnFreeze();
    }

    /**
     * Language index handed to the product grid, the ticket view, article generation and the
     * explanation text; it is copied into the components when they are built, so later changes do
     * not reach them.
     */
    public int mLanguage = -1;

    /**
     * Adds a user-picked product into the group currently shown in the grid, with autocreation off
     * so a full group advances to the next group.
     */
    protected void AddProductoPackGeneric(String codigo, Float unidades, String codigoventarapida, String textoventarapida) {
        AddProductoPackGeneric(codigo, unidades, codigoventarapida, textoventarapida, CPRODUCTOS.GRUPO, CPRODUCTOS.NOMBREGRUPO,false);
    }

    /**
     * Adds one product as a pack child through the ticket view, tagged with its group and the
     * scratch master line. When the add succeeds and the group is at its maximum, that family is
     * marked completed. A fully complete pack at its maximum is flagged complete and the card is
     * forced to accept; otherwise the grid moves on. A group below its maximum only moves on when
     * its skip condition is raised. Autocreation goes back to the first group instead of
     * advancing. A failed add changes nothing.
     */
    protected void AddProductoPackGeneric(final String codigo, Float unidades, final String codigoventarapida, final String textoventarapida, final String grupopack, final String grupopacknombre,final boolean autocreation)
    {
        if (null != CTICKET) {
            final cTicketVista.InfoPackChildren IPC = CTICKET.new InfoPackChildren();
            IPC.grupopack = grupopack;
            IPC.grupopacknombre = grupopacknombre;
            IPC.lineamaster = TicketDummy.GetLineasTicket().get(0);
            // The pack code is taken from the master copy's TipoPack, not from its article code.
            IPC.codigopack = TicketDummy.GetLineasTicket().get(0).getTipoPack();
            // Any exception while detaching the previous ticket listener is ignored so that the
            // product is still added.
            try {
                if (null != LListener)
                    CTICKET.TICKET.removeOnTicketListener(LListener);
            } catch (Exception e) {

            }
            CTICKET.AddProductoGeneric(codigo, unidades, codigoventarapida, IPC, null, cPersistArticulos.generateArticulo(codigo, mLanguage), textoventarapida, new cTicketVista.iProductGenericAdded() {
                @Override
                public void completed(boolean success, sdTicketLinea linea) {
                    if (success) {
                        if (cPersistPacks.IsPackGroupMaxComplete(CTICKET.TICKET, IPC.lineamaster, IPC.grupopack)) {
                            CPRODUCTOS.setFamiliaCompleted();
                            if (cPersistPacks.IsPackComplete(CTICKET.TICKET, IPC.lineamaster)) {
                                if (cPersistPacks.IsPackMaxComplete(CTICKET.TICKET, IPC.lineamaster)) {
                                    TicketDummy.GetLineasTicket().get(0).setIsPackComplete(true);
                                    Force_Method_Unbound_Ok("main");
                                }
                                else {
                                    if(autocreation)
                                        CPRODUCTOS.FirstGrupo();
                                    else
                                        CPRODUCTOS.NextGrupo();
                                }
                            }
                            else {
                                if(autocreation)
                                    CPRODUCTOS.FirstGrupo();
                                else
                                    CPRODUCTOS.NextGrupo();
                            }
                        }
                        else {
                            if(cPersistPacks.IsPackGroupSaltoRaised(CTICKET.TICKET, IPC.lineamaster, IPC.grupopack))
                                if(autocreation)
                                    CPRODUCTOS.FirstGrupo();
                                else
                                    CPRODUCTOS.NextGrupo();
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the card's buttons by editor name and returns true for any other button. BTOK with
     * at least one active child writes the pack back, reports id 0 and closes. BTOK on an empty
     * pack and BTCANCEL both ask first and return false; if the user agrees, the card reports id
     * 1, closes and tells the close listener false.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor sender) {
            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
                int Contador = 0;
                // Counts only active ("A") type "3" lines, so voided children do not count as pack
                // content.
                synchronized (TicketDummy.lineasLockObject) {
                    for (sdTicketLinea linea : TicketDummy.GetLineasTicket()) {
                        if ((pBasics.isEquals("3", linea.getTipo())) && pBasics.isEquals("A", linea.getEstado())) {
                            Contador++;
                        }
                    }
                }
                if(Contador < 1) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_pack_cero_lineas), context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                // Deleting an empty pack marks the real master line with state
                                // "D"; none of its children are written back.
                                cVentaPacks.this.LineaActual.setEstado("D");
                                OnSetValueButtonClick(1, null);
                                BeforeClose();
                                Close();
                                TheCardUnbound.Dismiss();
                                if (onWindowCloseListener != null)
                                    onWindowCloseListener.Listener(false);
                            }
                        }
                    });
                    return false;
                }

                ProcesaGeneracion();
                OnSetValueButtonClick(0, null);
                BeforeClose();
                Close();
                TheCardUnbound.Dismiss();
            }
            if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                // On a normal terminal, cancel only drops the scratch changes and keeps the real
                // pack. In a kiosk, cancel deletes the whole pack by marking its master line "D".
                if (!IsKiosk) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_en_el_pack_), context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                OnSetValueButtonClick(1, null);
                                BeforeClose();
                                Close();
                                TheCardUnbound.Dismiss();
                                if (onWindowCloseListener != null)
                                    onWindowCloseListener.Listener(false);
                            }
                        }
                    });
                }
                else {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_pack_), context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                cVentaPacks.this.LineaActual.setEstado("D");
                                OnSetValueButtonClick(1, null);
                                BeforeClose();
                                Close();
                                TheCardUnbound.Dismiss();
                                if (onWindowCloseListener != null)
                                    onWindowCloseListener.Listener(false);
                            }
                        }
                    });
                }
                return false;
            }
            return true;
        }
    };

    public boolean IsKiosk;
    /**
     * Builds one of three layouts: a large-screen kiosk with title and explanation above a
     * products|ticket split, a large-screen terminal with the same split and a thin divider, or a
     * small screen with the ticket on body page 0 and products plus a line editor on page 1. All
     * three wire the grid and the ticket view to the same refresh and add methods. The action
     * panel is created last and drawn one second later.
     */
    @Override
    public void ManuallyCreateComponents()
    {
        if(pBasics.isPlus8Inch()) {
            if(IsKiosk) {
                LinearLayout Layout1 = new LinearLayout(context);
                LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                Layout1.setLayoutParams(LP);
                Layout1.setOrientation(LinearLayout.VERTICAL);
                TheCardUnbound.AddBodyComponent(Layout1,0);

                TextView rLyTitulo = new TextView(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rLyTitulo.setLayoutParams(LP);
                // Mini kiosks use larger text: 30 dp for the title and 20 dp for the explanation,
                // against 20 and 14 elsewhere.
                if(pBasics.isPlusMiniKiosk()) rLyTitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                else rLyTitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                rLyTitulo.setTypeface(psCommon.tf_Bold);
                rLyTitulo.setTextColor(Color.BLACK);
                rLyTitulo.setPadding(0, 0, 0, 20);
                rLyTitulo.setText(LineaActual.getNombreArticulo());
                Layout1.addView(rLyTitulo);

                TextView rLyExplica = new TextView(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rLyExplica.setLayoutParams(LP);
                if(pBasics.isPlusMiniKiosk()) rLyExplica.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                else rLyExplica.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rLyExplica.setGravity(Gravity.CENTER);
                // Opaque mid grey (144,144,144) for the explanatory text.
                rLyExplica.setTextColor(Color.argb(255, 144, 144, 144));
                rLyExplica.setTypeface(psCommon.tf_Normal);
                rLyExplica.setPadding(0, 0, 0, 30);
                rLyExplica.setText(psCommon.getMasterLanguageString("Packs_Explanation", mLanguage));
                Layout1.addView(rLyExplica);

                LinearLayout Layout3 = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                Layout3.setLayoutParams(LP);
                Layout3.setOrientation(LinearLayout.HORIZONTAL);
                Layout3.setWeightSum((float) 10.0);
                Layout1.addView(Layout3);
                
                LinearLayout Layout2 = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // The row has a weight sum of 10. In a portrait kiosk the products take 5.5,
                // leaving 4.5 for the ticket; otherwise 6.0 and 4.0.
                if (isKiosk && pBasics.isForcedPortrait())
                    LP.weight = (float) 5.5;
                else
                    LP.weight = (float) 6.0;
                Layout2.setLayoutParams(LP);
                Layout2.setOrientation(LinearLayout.VERTICAL);
                Layout3.addView(Layout2);

                LinearLayout Layout4 = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // The ticket side takes the weight left over by the products side
                LP.weight = (float) 10.0 - ((LinearLayout.LayoutParams) Layout2.getLayoutParams()).weight;
                Layout4.setLayoutParams(LP);
                Layout4.setPadding(8, 0, 0, 0);
                Layout4.setOrientation(LinearLayout.VERTICAL);
                Layout3.addView(Layout4);

                CPRODUCTOS = new cVentaProductosPack(context, IsKiosk);
                CPRODUCTOS.mLanguage = mLanguage;
                // The grid asks for unit counts again, for example after changing group, and they
                // are recomputed from the viewed ticket.
                CPRODUCTOS.setRequestForUpgradeProductUnits(new cVentaProductosPack.IRequestForUpgradeProductUnits() {
                    @Override
                    public void Request() {
                        InitializeEstadoProductos();
                    }
                });
                CPRODUCTOS.setImagesVisibility(true);
                // The grid loads the pack's articles from the master's code and prices them with
                // the scratch tariff, which setTicketActual must already have set.
                CPRODUCTOS.ARTICULO = LineaActual.getCodigoArticulo();
                CPRODUCTOS.TARIFA = TicketDummy.GetCabecera().getTarifa();
                CPRODUCTOS.CreateVisualComponent(Layout2, (Activity) context);
                CPRODUCTOS.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                    @Override
                    public void onArticuloSelect(String codigo, String codigoventarapida) {
                        // Every picked product is added with the master's unit count, so a pack
                        // sold twice adds 2 units of each chosen product.
                        AddProductoPackGeneric(codigo, LineaActual.getUnidades(), null, codigoventarapida);
                    }

                    @Override
                    public void onFamiliaSelect(String codigo) {

                    }
                });
                CPRODUCTOS.SetCurrentOrdenCocina(CurrentOrdenCocina);


                venta_lyticket = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                venta_lyticket.setLayoutParams(LP);
                venta_lyticket.setPadding(0, 0, 0, 0);
                venta_lyticket.setOrientation(LinearLayout.VERTICAL);

                venta_lyactions = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                venta_lyactions.setLayoutParams(LP);
                venta_lyactions.setPadding(0, 0, 0, 0);
                venta_lyactions.setOrientation(LinearLayout.VERTICAL);

                Layout4.addView(venta_lyticket);
                Layout4.addView(venta_lyactions);

                // Lines can be edited but the header cannot, and pack mode is on, so the view
                // treats its ticket as a pack's children.
                CTICKET = new cTicketVista(context);
                CTICKET.ReadOnly=false;
                CTICKET.CabeceraReadOnly=true;
                CTICKET.IsKiosk = IsKiosk;
                CTICKET.mLanguage = mLanguage;
                CTICKET.IsPack = true;
                CTICKET.CreateVisualComponent(venta_lyticket);
                // Both change and read events rebuild group completion and product counts, so the
                // grid stays in step with the scratch lines.
                CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket ticket) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }

                    @Override
                    public void onTicketReaded(sdTicket ticket) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }

                    @Override
                    public boolean onLineClicked(sdTicketLinea linea) {
                        return false;
                    }

                    @Override
                    public boolean onCabeceraClicked() {
                        return false;
                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }
                });
                // Discarding a line can reopen a completed group, so the states are refreshed here
                // too.
                CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
                    @Override
                    public void LineaDescartada(sdTicketLinea linea) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }
                });
                // Deletions asked for by the view follow the automatic-item policy in
                // CanDeleteLine.
                CTICKET.setOnCanDeleteLineListener(new cTicketVista.OnCanDeleteLineListener() {
                    @Override
                    public boolean CanDelete(sdTicketLinea linea) {
                        return CanDeleteLine(linea);
                    }
                });
            }
            else {
                LinearLayout Layout1 = new LinearLayout(context);
                LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                Layout1.setLayoutParams(LP);
                Layout1.setOrientation(LinearLayout.HORIZONTAL);
                Layout1.setWeightSum((float) 10.0);
                Layout1.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
                TheCardUnbound.AddBodyComponent(Layout1,0);

                LinearLayout Layout2 = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                if (isKiosk && pBasics.isForcedPortrait())
                    LP.weight = (float) 5.5;
                else
                    LP.weight = (float) 6.0;
                Layout2.setLayoutParams(LP);
                Layout2.setOrientation(LinearLayout.VERTICAL);
                Layout2.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
                Layout1.addView(Layout2);

                LinearLayout Layout3 = new LinearLayout(context);
                Layout3.setOrientation(LinearLayout.HORIZONTAL);
                LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // The ticket side takes the weight left over by the products side
                LP.weight = (float) 10.0 - ((LinearLayout.LayoutParams) Layout2.getLayoutParams()).weight;
                Layout3.setLayoutParams(LP);
                Layout1.addView(Layout3);

                LinearLayout Laylout0 = new LinearLayout(context);
                Laylout0.setOrientation(LinearLayout.HORIZONTAL);
                // A 1-pixel-wide dark grey bar with 150 dp top and bottom margins, drawn as a
                // short divider between products and ticket.
                LP = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                LP.setMargins(pBasics.DPtoPixels(10), pBasics.DPtoPixels(10), pBasics.DPtoPixels(10), pBasics.DPtoPixels(10));
                LP.topMargin = pBasics.DPtoPixels(150);
                LP.bottomMargin = pBasics.DPtoPixels(150);
                Laylout0.setLayoutParams(LP);
                Laylout0.setBackgroundColor(Color.DKGRAY);
                Layout3.addView(Laylout0);

                LinearLayout Laylout1 = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                Laylout1.setLayoutParams(LP);
                Laylout1.setPadding(0, 0, 0, 0);
                Laylout1.setOrientation(LinearLayout.VERTICAL);
                Laylout1.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
                Layout3.addView(Laylout1);

                venta_lyticket = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                venta_lyticket.setLayoutParams(LP);
                venta_lyticket.setPadding(0, 0, 0, 0);
                venta_lyticket.setOrientation(LinearLayout.VERTICAL);

                venta_lyactions = new LinearLayout(context);
                LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                venta_lyactions.setLayoutParams(LP);
                venta_lyactions.setPadding(0, 0, 0, 0);
                venta_lyactions.setOrientation(LinearLayout.VERTICAL);

                Laylout1.addView(venta_lyticket);
                Laylout1.addView(venta_lyactions);

                CPRODUCTOS = new cVentaProductosPack(context, IsKiosk);
                CPRODUCTOS.mLanguage = mLanguage;
                CPRODUCTOS.setRequestForUpgradeProductUnits(new cVentaProductosPack.IRequestForUpgradeProductUnits() {
                    @Override
                    public void Request() {
                        InitializeEstadoProductos();
                    }
                });
                CPRODUCTOS.setImagesVisibility(true);
                CPRODUCTOS.ARTICULO = LineaActual.getCodigoArticulo();
                CPRODUCTOS.TARIFA = TicketDummy.GetCabecera().getTarifa();
                CPRODUCTOS.CreateVisualComponent(Layout2, (Activity) context);
                CPRODUCTOS.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                    @Override
                    public void onArticuloSelect(String codigo, String codigoventarapida) {
                        AddProductoPackGeneric(codigo, LineaActual.getUnidades(), null, codigoventarapida);
                    }

                    @Override
                    public void onFamiliaSelect(String codigo) {

                    }
                });
                CPRODUCTOS.SetCurrentOrdenCocina(CurrentOrdenCocina);


                CTICKET = new cTicketVista(context);
                CTICKET.ReadOnly=false;
                CTICKET.CabeceraReadOnly=true;
                CTICKET.IsPack=true;
                CTICKET.IsKiosk = IsKiosk;
                CTICKET.mLanguage = mLanguage;
                CTICKET.CreateVisualComponent(venta_lyticket);
                CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
                    @Override
                    public void onTicketChanged(sdTicket ticket) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }

                    @Override
                    public void onTicketReaded(sdTicket ticket) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }

                    @Override
                    public boolean onLineClicked(sdTicketLinea linea) {
                        return false;
                    }

                    @Override
                    public boolean onCabeceraClicked() {
                        return false;
                    }

                    @Override
                    public void onJornadaClosed() {

                    }

                    @Override
                    public void onTicketSaved() {

                    }

                });
                CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
                    @Override
                    public void LineaDescartada(sdTicketLinea linea) {
                        InitializeEstadoGrupos();
                        InitializeEstadoProductos();
                    }
                });
                CTICKET.setOnCanDeleteLineListener(new cTicketVista.OnCanDeleteLineListener() {
                    @Override
                    public boolean CanDelete(sdTicketLinea linea) {
                        return CanDeleteLine(linea);
                    }
                });
            }
        }
        else {
            LinearLayout Layout1 = new LinearLayout(context);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            Layout1.setLayoutParams(LP);
            Layout1.setOrientation(LinearLayout.VERTICAL);
            Layout1.setWeightSum((float) 10.0);

            LinearLayout Layout2 = new LinearLayout(context);
            LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            Layout2.setLayoutParams(LP);
            Layout2.setOrientation(LinearLayout.VERTICAL);

            LinearLayout Layout3 = new LinearLayout(context);
            LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            Layout3.setLayoutParams(LP);
            Layout3.setOrientation(LinearLayout.VERTICAL);

            venta_lyticket = new LinearLayout(context);
            LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            venta_lyticket.setLayoutParams(LP);
            venta_lyticket.setPadding(0, 0, 0, 0);
            venta_lyticket.setOrientation(LinearLayout.VERTICAL);

            venta_lyactions = new LinearLayout(context);
            LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            venta_lyactions.setLayoutParams(LP);
            venta_lyactions.setPadding(0, 0, 0, 0);
            venta_lyactions.setOrientation(LinearLayout.VERTICAL);

            Layout3.addView(venta_lyticket);
            Layout3.addView(venta_lyactions);

            // Ticket on body page 0 and products on page 1, matching the two layers added in the
            // constructor.
            TheCardUnbound.AddBodyComponent(Layout3,0);
            TheCardUnbound.AddBodyComponent(Layout2,1);

            // Inflated without attaching to Layout2 and then added explicitly, so Layout2 is its
            // parent once.
            RelativeLayout VistaProducto = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.productos, Layout2, false);
            Layout2.addView(VistaProducto);
            LPRODUCTO = new dProductoLinea(context, (RelativeLayout) VistaProducto.findViewById(R.id.productos_linea));
            // The line editor's plus, minus and void buttons act through the ticket view, so the
            // same listeners fire and refresh the pack state.
            LPRODUCTO.setLineOptions(new dProductoLinea.iLineOptions() {
                @Override
                public void onLinePlus(sdTicketLinea linea) {
                    CTICKET.IncProducto(linea, 1.0f);
                }

                @Override
                public void onLineMinus(sdTicketLinea linea) {
                    CTICKET.IncProducto(linea, -1.0f);
                }

                @Override
                public void onLineVoid(sdTicketLinea linea) {
                    CTICKET.DeleteLinea(linea);
                }
            });
            LPRODUCTO.Initialize();
            CPRODUCTOS = new cVentaProductosPack(context, isKiosk);
            CPRODUCTOS.mLanguage = mLanguage;
            CPRODUCTOS.setRequestForUpgradeProductUnits(new cVentaProductosPack.IRequestForUpgradeProductUnits() {
                @Override
                public void Request() {
                    InitializeEstadoProductos();
                }
            });
            // Only this layout lets the grid ask whether a group is complete. It answers false
            // until a viewed ticket and the scratch master exist, and otherwise uses the same
            // check as InitializeEstadoGrupos.
            CPRODUCTOS.setRequestForUpgradeCompletedFamilia(new cVentaProductosPack.IRequestForUpgradeCompletedFamilia() {
                @Override
                public boolean Request(String grupo) {
                    if ((CTICKET.TICKET==null) || (TicketDummy == null) || (TicketDummy.GetLineasTicket().get(0) == null))
                        return false;
                    return cPersistPacks.IsPackGroupComplete(CTICKET.TICKET, TicketDummy.GetLineasTicket().get(0),grupo);
                }
            });
            CPRODUCTOS.ARTICULO = LineaActual.getCodigoArticulo();
            CPRODUCTOS.TARIFA = TicketDummy.GetCabecera().getTarifa();
            CPRODUCTOS.SetTicket(null);
            CPRODUCTOS.CreateVisualComponent((LinearLayout) VistaProducto.findViewById(R.id.productos_grid), (Activity) context);
            CPRODUCTOS.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                @Override
                public void onArticuloSelect(String codigo, String codigoventarapida) {
                    AddProductoPackGeneric(codigo, LineaActual.getUnidades(), null, codigoventarapida);
                }

                @Override
                public void onFamiliaSelect(String codigo) {

                }
            });
            CPRODUCTOS.SetCurrentOrdenCocina(CurrentOrdenCocina);


            CTICKET = new cTicketVista(context);
            CTICKET.ReadOnly = false;
            CTICKET.CabeceraReadOnly = true;
            CTICKET.IsPack = true;
            CTICKET.IsKiosk = IsKiosk;
            CTICKET.mLanguage = mLanguage;
            CTICKET.CreateVisualComponent(venta_lyticket);
            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
                @Override
                public void onTicketChanged(sdTicket ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }

                @Override
                public boolean onLineClicked(sdTicketLinea linea) {
                    return false;
                }

                @Override
                public boolean onCabeceraClicked() {
                    return false;
                }

                @Override
                public void onJornadaClosed() {

                }

                @Override
                public void onTicketSaved() {

                }

            });
            CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
                @Override
                public void LineaDescartada(sdTicketLinea linea) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
            });
            CTICKET.setOnCanDeleteLineListener(new cTicketVista.OnCanDeleteLineListener() {
                @Override
                public boolean CanDelete(sdTicketLinea linea) {
                    return CanDeleteLine(linea);
                }
            });
            // Links the line editor to the ticket view so that the two work on the same lines.
            CTICKET.PRODUCTOLINEA = LPRODUCTO;

        }

        cMV = new cBotoneraTicket(context, "VENTA", true);
        cMV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cMV.isMaxi = false;

        // A core license without the advanced-upgrade add-on switches off the "Cocina" key on the
        // "line" page.
        if ((false != cLicenseManager.isLicenseCore()) && (false == cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)))
            cMV.setKeyState("line", "Cocina", false);

        cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
            @Override
            public void onKeyPress(String mPage, gsKeyboardPanelKey Key) {
                String TAG = "cBotoneraTicket";
                Log.v(TAG, "TECLA PULSADA id " + this);
                cCommon.ClearSIOTOAST();
                if (null != Key) {
                    if (Key.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
                        // The two park keys clear the header highlight and close the panel page.
                        if (pBasics.isEquals(Key.getCode(), "Park1")) {
                            if (null != CTICKET)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("none");
                        }
                        if (pBasics.isEquals(Key.getCode(), "Park2")) {
                            if (null != CTICKET)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("none");
                        }
                    }

                }
            }

            // Leaving the header page clears its highlight, and any page other than "line" or
            // "none" is closed at once, so only the line page can stay open here.
            @Override
            public void onPageSelected(String oldpage, String newpage) {
                if (!pBasics.isEquals("header", newpage)) {
                    if (null != CTICKET)
                        CTICKET.unRemarkCabecera();
                }
                if(!pBasics.isEquals("line", newpage) && !pBasics.isEquals("none", newpage)) {
                    cMV.setPage("none");
                }
            }
        });
        
        // Draws the panel on the main thread 1000 ms later, inside the actions layout under the
        // ticket. The window parent must be an AppCompatActivity, and the view gets the panel only
        // after it has been drawn.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cMV.CreateVisualComponent(venta_lyactions, (AppCompatActivity) getWindowParent(),"none", venta_lyticket);
                if (null != CTICKET)
                    CTICKET.setBotonera(cMV);
            }
        },1000);

        // Kiosks hide the panel; the visibility is set now, before the delayed drawing runs.
        if (IsKiosk) {
            cMV.setVisibility(View.GONE);
        }
    }
}
