/*
 * Models one ticket line as an observable record: nearly every setter stores its value and then
 * calls doMessage, which marks the line modified and notifies registered OnTicketLineaListener
 * callbacks unless the line or its owning sdTicket is frozen. Quantity, price and discount setters
 * rebuild ImporteTotal through RecalculaTotal, and setImporteTotal applies currency rounding that
 * depends on psCommon.CURRENT_REGION. A line owns three child lists: modifiers, taxes and
 * supplements. Supplements are themselves sdTicketLinea objects that share TicketRef, receive
 * copies of the parent's quantity, discount, rate, state and creation fields, and bubble their
 * change events up to the parent. Renumbering through setLinea runs under the ticket's
 * lineasLockObject and repoints type "3" lines that referenced the old number.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.psCommon;

import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Natural ordering is by Linea, which SortSuplementos relies on before renumbering;
 * ArticuloComparator offers an alternative order by article code.
 */
public class sdTicketLinea implements Comparable<sdTicketLinea> {

    //region Public EVENT
    public transient ArrayList<OnTicketLineaListener> onTicketLineaListener = new ArrayList<OnTicketLineaListener>();

    /**
     * Receives the line that changed; fired from doMessage for this line's own setters and for
     * changes bubbled up from its children.
     */
    public interface OnTicketLineaListener { public abstract void onTicketLineaChanged(sdTicketLinea sender); }

    //Make possible to add multiples listeners
    public void addOnTicketLineaListener(OnTicketLineaListener l) {
        // The equals-based contains check ignores duplicates, so registering the same listener
        // twice still yields one callback per change.
        if (!this.onTicketLineaListener.contains(l))
            this.onTicketLineaListener.add(l);
    }

    //Remove from listeners
    public void removeOnTicketLineaListener(OnTicketLineaListener l) {
        // Removes one matching entry by equals; removing a listener that was never added leaves
        // the list unchanged.
        this.onTicketLineaListener.remove(l);
    }

    //Call to clear all listeners
    public void clearOnTicketLineaListener() {
        if(this.onTicketLineaListener != null)
            this.onTicketLineaListener.clear();
    }

    //Cleanup listeners too
    public void clearAllListeners(){
        // Only clears this line's own list; child items are untouched here.
        clearOnTicketLineaListener();
    }

    //Clears all listeners of this line and of its sub-items
    public void clearOnTicketLineaListener(OnTicketLineaListener l) {
        // Clears this line's list first, then asks every supplement, modifier and tax to clear its
        // own. For a supplement this drops the bubbling listener installed by AddSuplementoLinea,
        // so later supplement changes no longer reach this line; a supplement's clearAllListeners
        // does not descend into its own children.
        this.onTicketLineaListener.clear();

        if(this.Suplementos != null)
            for(sdTicketLinea sup : this.Suplementos)
                sup.clearAllListeners();

        if(this.Modificadores != null)
            for(sdTicketLineaModificador mod : this.Modificadores)
                mod.clearAllListeners();

        if(this.Impuestos != null)
            for(sdTicketLineaImpuesto imp : this.Impuestos)
                imp.clearAllListeners();
    }

    /**
     * Plain public amounts with no setter, so changing them fires no notification, and
     * RecalculaTotal does not read them.
     */
    public Float ImporteArticuloBase = new Float(0);
    public Float ImporteTotalBase = new Float(0);

    /**
     * Its setter stores the value without calling doMessage, unlike most setters, so listeners are
     * not told when it changes.
     */
    private Float ImporteArticuloCalculado = new Float(0);
    public Float getImporteArticuloCalculado() {return ImporteArticuloCalculado; }
    public void setImporteArticuloCalculado(Float value) { this.ImporteArticuloCalculado = value; }

    //endregion


    //region ModoImpresion
    private String ModoImpresion;
    public String getModoImpresion(){ return ModoImpresion; }
    public void setModoImpresion(String value){
        this.ModoImpresion = value;
    }
    //endregion

    //region AfectaImporte
    private String AfectaImporte;
    public String getAfectaImporte(){ return AfectaImporte; }
    public void setAfectaImporte(String value){
        this.AfectaImporte = value;
    }
    //endregion

    //region OrderCocina
    private String OrderCocina;
    public String getOrderCocina(){ return OrderCocina; }
    public void setOrderCocina(String value){
        this.OrderCocina = value;
        doMessage();
    }
    //endregion

    //region LineaId
    private String LineaId;
    public String getLineaId(){ return LineaId; }
    public void setLineaId(String value){
        this.LineaId = value;
    }
    //endregion

    //region InfoExtra
    private String InfoExtra;
    public String getInfoExtra(){ return InfoExtra; }
    public void setInfoExtra(String value){
        this.InfoExtra = value;
    }
    //endregion

    //region UsuarioDescarte
    private String UsuarioDescarte;
    public String getUsuarioDescarte(){ return UsuarioDescarte; }
    public void setUsuarioDescarte(String value){
        this.UsuarioDescarte = value;
    }
    //endregion

    //region FechaDescarte
    private String FechaDescarte;
    public String getFechaDescarte(){ return FechaDescarte; }
    public void setFechaDescarte(String value){
        this.FechaDescarte = value;
    }
    //endregion

    //region UnidadCodigo
    private String UnidadCodigo;
    public String getUnidadCodigo(){ return UnidadCodigo; }
    public void setUnidadCodigo(String value){
        this.UnidadCodigo = value;
    }
    //endregion

    //region UnidadValor
    private Float UnidadValor=new Float(0);
    public Float getUnidadValor(){ return UnidadValor; }
    public void setUnidadValor(Float value){
        this.UnidadValor = value;
        doMessage();
    }
    //endregion

    //region IsSinIva
    private boolean IsSinIva;
    public boolean getIsSinIva(){ return IsSinIva; }
    public void setIsSinIva(boolean value){
        this.IsSinIva = value;
    }
    //endregion

    //region TipoPack
    private String TipoPack;
    public String getTipoPack(){ return TipoPack; }
    public void setTipoPack(String value){
        this.TipoPack = value;
        doMessage();
    }
    //endregion

    //region GrupoPack
    private String GrupoPack;
    public String getGrupoPack(){ return GrupoPack; }
    public void setGrupoPack(String value){
        this.GrupoPack = value;
        doMessage();
    }
    //endregion

    //region GrupoPackNombre
    private String GrupoPackNombre;
    public String getGrupoPackNombre(){ return GrupoPackNombre; }
    public void setGrupoPackNombre(String value){
        this.GrupoPackNombre = value;
        doMessage();
    }
    //endregion

    //region Tipo
    private String Tipo="";
    /**
     * Starts as an empty string rather than null, which lets setLinea call Tipo.equals on lines
     * whose type was never set.
     */
    public String getTipo(){ return Tipo; }
    public void setTipo(String value){
        this.Tipo = value;
        doMessage();
    }
    //endregion

    //region PerteneceA
    private Integer PerteneceA=-1;
    /**
     * Defaults to -1; setLinea on another line rewrites this value when this line has Tipo "3" and
     * points at that line's old number.
     */
    public Integer getPerteneceA(){ return PerteneceA; }
    public void setPerteneceA(Integer value){
        this.PerteneceA = value;
        doMessage();
    }
    //endregion

    //region Linea
    private Integer Linea=-1;
    /**
     * Defaults to -1 until SortSuplementos or a caller assigns a position; compareTo subtracts
     * these values.
     */
    public Integer getLinea(){ return Linea; }
    //Dynamic line reassign
    public void setLinea(Integer value) {
        // Without a ticket there are no sibling lines to repoint, so the number is stored directly
        // after logging and reporting the condition.
        if (TicketRef == null) {
            Log.e("sdTicketLinea", "setLinea -- TicketRef IS NULL");
            pFabric.reportEvent("setLinea -- TicketRef IS NULL");
            this.Linea = value;
            return;
        }
        // Holds the ticket's line lock for the whole scan, retries included, so other code
        // synchronizing on lineasLockObject waits until the remap finishes.
        synchronized (TicketRef.lineasLockObject) {
            // Up to three passes; a successful pass sets intentos to 0. After three failures the
            // loop ends and Linea is still assigned below without a completed remap.
            int intentos = 3;
            while (intentos > 0) {
                try {
                    //Replace parent line if has sons
                    if (TicketRef.GetLineasTicket() != null)
                        for (sdTicketLinea l : TicketRef.GetLineasTicket()) {
                            // Compares against the old Linea because the field is assigned only
                            // after the loop. Example: renumbering 4 to 2 changes PerteneceA from
                            // 4 to 2 on every Tipo "3" line that had 4, and each such
                            // setPerteneceA fires that line's own notification.
                            if (l.getPerteneceA() != null && l.getPerteneceA().equals(Linea) && l.Tipo.equals("3"))
                                l.setPerteneceA(value);
                        }
                    else
                        pFabric.reportEvent("setLinea (inner) -- TicketRef IS NULL");

                    intentos = 0;
                } catch (Exception err) {
                    // Any exception from the scan, such as a null Tipo on a sibling line, is
                    // reported and the pass is retried after a 100 ms sleep taken while still
                    // holding the lock. Lines already updated in a failed pass no longer match the
                    // old number, so a retry only touches the rest.
                    pFabric.reportEvent(err);
                    intentos--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        this.Linea = value;
    }
    //endregion

    //region Unidades
    private Float Unidades=new Float(0);
    public Float getUnidades(){ return Unidades; }
    public void setUnidades(Float value){
        this.Unidades = value;
        // Order matters: supplements receive the new quantity first, then this line's total is
        // rebuilt, then listeners are told.
        ReplicateSuplementos();
        RecalculaTotal();
        doMessage();
    }
    //endregion

    //region CodigoArticulo
    private String CodigoArticulo;
    public String getCodigoArticulo(){ return CodigoArticulo; }
    public void setCodigoArticulo(String value){
        this.CodigoArticulo = value;
        doMessage();
    }
    //endregion

    //region NombreArticulo
    private String NombreArticulo;
    public String getNombreArticulo(){ return NombreArticulo; }
    public void setNombreArticulo(String value){
        this.NombreArticulo = value;
        doMessage();
    }
    //endregion

    //region ImporteArticulo
    private Float ImporteArticulo=new Float(0);
    public Float getImporteArticulo(){ return ImporteArticulo; }
    public void setImporteArticulo(Float value){
        // A null price is stored as 0 so RecalculaTotal can multiply without unboxing a null.
        if(value == null)
            this.ImporteArticulo = 0f;
        else
            this.ImporteArticulo = value;
        RecalculaTotal();
        doMessage();
    }
    //endregion

    //region CodigoImpuesto
    private String CodigoImpuesto;
    public String getCodigoImpuesto(){ return CodigoImpuesto; }
    public void setCodigoImpuesto(String value){
        this.CodigoImpuesto = value;
        doMessage();
    }
    //endregion

    //region PorcentajeIva
    private Float PorcentajeIva=new Float(0);
    public Float getPorcentajeIva(){ return PorcentajeIva; }
    public void setPorcentajeIva(Float value){
        this.PorcentajeIva = value;
        doMessage();
    }
    //endregion

    //region PorcentajeRecargo
    private Float PorcentajeRecargo=new Float(0);
    public Float getPorcentajeRecargo(){ return PorcentajeRecargo; }
    public void setPorcentajeRecargo(Float value){
        this.PorcentajeRecargo = value;
        doMessage();
    }
    //endregion

    //region FechaCreacion
    private String FechaCreacion;
    public String getFechaCreacion(){ return FechaCreacion; }
    public void setFechaCreacion(String value){
        this.FechaCreacion = value;
        ReplicateSuplementos();
        doMessage();
    }
    //endregion

    //region UsuarioCreacion
    private String UsuarioCreacion;
    public String getUsuarioCreacion(){ return UsuarioCreacion; }
    public void setUsuarioCreacion(String value){
        this.UsuarioCreacion = value;
        ReplicateSuplementos();
        doMessage();
    }
    //endregion

    //region ImporteTotal
    private Float ImporteTotal=new Float(0);
    public Float getImporteTotal(){ return ImporteTotal; }
    public void setImporteTotal(Float importe) {

        // Switching on a String throws NullPointerException if CURRENT_REGION is null. The region
        // codes listed below store the total exactly as given; every other region rounds it
        // through cCore.round with a factor derived from cCore.currencyDecimals.
        switch (psCommon.CURRENT_REGION) {
            //Regions whose totals are kept unrounded
            case "9":
            case "10":
            case "11":
            case "12":
            case "14":
            case "18":
            case "19":
            case "21":
            case "23":
            case "27":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
                break;
            default:
                double factor = cCore.pow(10, cCore.currencyDecimals);
                // A null total skips rounding and is stored as null.
                if(importe!=null)
                    importe = cCore.round(importe, factor);
                break;
        }
        this.ImporteTotal = importe;
        doMessage();
    }


    //endregion

    //region Tarifa
    private String Tarifa;
    public String getTarifa(){ return Tarifa; }
    public void setTarifa(String value){
        this.Tarifa = value;
        ReplicateSuplementos();
        doMessage();
    }
    //endregion

    //region Estado
    private String Estado;
    public String getEstado(){ return Estado; }
    public void setEstado(String value){
        this.Estado = value;
        ReplicateSuplementos();
        doMessage();
    }
    //endregion

    private byte[] ImagenArticulo;
    public byte[] getImagenArticulo(){ return ImagenArticulo; }
    public void setImagenArticulo(byte[] value){
        this.ImagenArticulo = value;
        doMessage();
    }

    /**
     * Transient, so only the byte array form of the image is kept with Java serialization; setting
     * it fires no notification.
     */
    private transient Drawable ImagenArticuloDrawable;
    public Drawable getImagenArticuloDrawable(){ return ImagenArticuloDrawable; }
    public void setImagenArticuloDrawable(Drawable value){
        this.ImagenArticuloDrawable = value;
    }

    //region IsPackComplete
    private Boolean IsPackComplete = false;
    public Boolean getIsPackComplete(){ return IsPackComplete; }
    public void setIsPackComplete(Boolean value){
        this.IsPackComplete = value;
        doMessage();
    }
    //endregion

    //region PorcentajeDescuento
    private Float PorcentajeDescuento=new Float(0);
    public Float getPorcentajeDescuento(){ return PorcentajeDescuento; }
    public void setPorcentajeDescuento(Float value){
        this.PorcentajeDescuento = value;
        ReplicateSuplementos();
        RecalculaTotal();
        doMessage();
    }
    //endregion

    //region Nombre
    private String Nombre=null;
    public String getNombre(){ return Nombre; }
    public void setNombre(String value){
        this.Nombre = value;
        doMessage();
    }
    //endregion

    //region Invitacion
    private String Invitacion=null;
    public String getInvitacion(){ return Invitacion; }
    public void setInvitacion(String value){
        this.Invitacion = value;
        ReplicateSuplementos();
        doMessage();
    }
    //endregion

    //region TextoCocina
    private String TextoCocina=null;
    public String getTextoCocina(){ return TextoCocina; }
    public void setTextoCocina(String value){
        this.TextoCocina = value;
        doMessage();
    }
    //endregion

    //region UnidadesCocina
    private Float UnidadesCocina=new Float(0);
    public Float getUnidadesCocina(){ return UnidadesCocina; }
    public void setUnidadesCocina(Float value){
        this.UnidadesCocina = value;
        doMessage();
    }
    //endregion

    //region Lista de modificadores
    private ArrayList<sdTicketLineaModificador> Modificadores;
    public ArrayList<sdTicketLineaModificador> getModificadores(){ return Modificadores; }
    /**
     * Replaces the list reference without registering listeners on its items. Items created by
     * AddModificadorLinea forward their changes to this line; items in a list passed here keep
     * whatever listener they already had.
     */
    public void setModificadores(ArrayList<sdTicketLineaModificador> value){
        this.Modificadores = value;
        doMessage();
    }
    //endregion

    //region Lista de Suplementos
    private ArrayList<sdTicketLinea> Suplementos;
    public ArrayList<sdTicketLinea> getSuplementos(){ return Suplementos; }
    /**
     * Same as the modifier list: supplements passed in here get neither the bubbling listener nor
     * replicated parent values.
     */
    public void setSuplementos(ArrayList<sdTicketLinea> value){
        this.Suplementos = value;
        doMessage();
    }
    //endregion

    //region Lista de Impuestos
    private ArrayList<sdTicketLineaImpuesto> Impuestos;
    public ArrayList<sdTicketLineaImpuesto> getImpuestos(){ return Impuestos; }
    public void setImpuestos(ArrayList<sdTicketLineaImpuesto> value){
        this.Impuestos = value;
        doMessage();
    }
    //endregion

    //region Constructor
    public sdTicketLinea() {

        // All three child lists start empty, so the Add, Get and Delete helpers can use them
        // without null checks until a setter replaces one with null.
        Modificadores = new ArrayList<sdTicketLineaModificador>();
        Suplementos = new ArrayList<sdTicketLinea>();
        Impuestos = new ArrayList<sdTicketLineaImpuesto>();

    }
    //endregion

    //TicketRef
    public transient sdTicket TicketRef;

    //Control event flow
    private transient Boolean IsFreezed = false;
    /**
     * Starts true and is set true by every doMessage call, even while frozen; nothing in this
     * class resets it.
     */
    public transient Boolean IsModified = true;

    /**
     * While frozen, setters still store values, replicate and recalculate, but notify nobody.
     */
    public void Freeze(){
        IsFreezed = true;
    }

    public void UnFreeze(){
        IsFreezed = false;
        // Sends a single notification to cover all changes made while frozen; UnFreezeNoMessage
        // skips it.
        doMessage();
    }

    public void UnFreezeNoMessage(){
        IsFreezed = false;
    }

    //Method to replicate fix values on suplementos
    private void ReplicateSuplementos(){
        // Copies all seven shared fields whenever any one of them changes. Each supplement setter
        // runs its own recalculation and doMessage, and each supplement notification bubbles to
        // this line's doMessage, so one parent change can trigger many callbacks unless frozen.
        if(getSuplementos()!=null) {
            for (sdTicketLinea supl : getSuplementos()) {
                supl.setUnidades(getUnidades());
                supl.setPorcentajeDescuento(getPorcentajeDescuento());
                supl.setTarifa(getTarifa());
                supl.setEstado(getEstado());
                supl.setInvitacion(getInvitacion());
                supl.setFechaCreacion(getFechaCreacion());
                supl.setUsuarioCreacion(getUsuarioCreacion());
            }
        }
    }

    //region RecalculaTotal
    private void RecalculaTotal(){
        Float importe = new Float(0);

        MathContext rn = null;

        try {
            rn = new MathContext(cCore.currencyDecimals, RoundingMode.HALF_DOWN);
        }catch (Exception e){
            rn = new MathContext(2, RoundingMode.HALF_DOWN);
        }
        rn = new MathContext(5, java.math.RoundingMode.HALF_DOWN);
        double factor = cCore.pow(10, 3);
        if (getImporteArticulo().equals(0)){
            setImporteTotal(new Float(0));
            return;
        }

        // Multiplies units by unit price and rounds with a factor from cCore.pow(10, 3); the
        // discount percentage is then taken off and the result rounded again. Example: 3 units at
        // 2.50 with a 10% discount gives 7.5, then 7.5 - 0.75 = 6.75, which setImporteTotal may
        // round further by region. A null Unidades or PorcentajeDescuento throws on unboxing.
        importe = cCore.round(getUnidades() * getImporteArticulo(), factor);
        if (!getPorcentajeDescuento().equals(0))
            importe = cCore.round(importe - ((importe * getPorcentajeDescuento() / 100)), factor);

        // Goes through setImporteTotal so regional rounding and the change notification both
        // apply.
        setImporteTotal(importe);
    }
    //endregion

    private void doMessage() {
        // IsModified is raised before the freeze check, so changes made while frozen are still
        // recorded.
        IsModified = true;
        if(onTicketLineaListener == null || IsFreezed) return;

        // A line without a ticket notifies directly; a line with one stays silent while the ticket
        // itself is frozen.
        if(TicketRef == null)
            for (OnTicketLineaListener l : onTicketLineaListener)
                l.onTicketLineaChanged(this);
        else if(!TicketRef.IsFreezed)
            for (OnTicketLineaListener l : onTicketLineaListener)
                l.onTicketLineaChanged(this);
    }


    /******************************************************************************
     *                      Subobjetos                                            *
     ******************************************************************************/
    public java.lang.Boolean HasModificadores() {
        // True only for a non-null, non-empty list.
        return getModificadores() != null && getModificadores().size() != 0;
    }

    public java.lang.Boolean HasSuplementos() {
        return getSuplementos() != null && getSuplementos().size() != 0;
    }

    /******************************************************************************
     *                               Modificadores                                *
     ******************************************************************************/
    public sdTicketLineaModificador AddModificadorLinea() {
        sdTicketLineaModificador result = new sdTicketLineaModificador();
        // The modifier's change callback forwards to this line's doMessage, so modifier edits
        // surface as line changes.
        result.setOnTicketLineaModificadorListener(new sdTicketLineaModificador.OnTicketLineaModificadorListener() {
            public void onTicketLineaModificadorChanged(sdTicketLineaModificador sender) {
                gsTI_TicketLineaModificadorRecordChanged(sender);
            }
        });
        // Appended without assigning a Linea; numbering happens only in SortModificadores.
        getModificadores().add(result);
        return result;
    }

    void gsTI_TicketLineaModificadorRecordChanged(sdTicketLineaModificador sender) {
        doMessage();
    }

    public sdTicketLineaModificador GetModificadorLinea(Integer Linea) {
        for (sdTicketLineaModificador item : getModificadores()) {
            if (item.getLinea() == Linea)
                return item;
        }
        return null;
    }

    public ArrayList<sdTicketLineaModificador> GetModificadores() {
        return getModificadores();
    }

    public void DeleteModificador(Integer Linea) {
        sdTicketLineaModificador item = GetModificadorLinea(Linea);
        if (item != null){
            getModificadores().remove(item);
            // After removal, positions are compacted so the remaining modifiers are numbered
            // 0..n-1 in sorted order.
            SortModificadores();
        }
    }

    public void ModifyModificador() {

    }

    public void SortModificadores() {
        Collections.sort(getModificadores());
        for (sdTicketLineaModificador subitem : getModificadores()) {
            // Renumbers each modifier to its index after sorting; indexOf scans the list, so the
            // cost grows quadratically with list size.
            subitem.setLinea(getModificadores().indexOf(subitem));
        }
    }


    /******************************************************************************
     *                               Suplementos                                  *
     ******************************************************************************/
    public sdTicketLinea AddSuplementoLinea() {
        sdTicketLinea result = new sdTicketLinea();
        //ASIGNAMOS EL TICKET PARA PODER REFERENCIARLO DESDE AQUI
        result.TicketRef = this.TicketRef;
        // Assigned to the field directly, so no notification fires and nothing is replicated; the
        // new supplement keeps Linea -1 and default quantity until a replicating setter on the
        // parent runs.
        result.Estado = "A";
        // Bubbles every supplement change up to this line's doMessage.
        result.addOnTicketLineaListener(new sdTicketLinea.OnTicketLineaListener() {
            @Override
            public void onTicketLineaChanged(sdTicketLinea sender) {
                gsTL_TicketLineaSuplementoRecordChanged(sender);
            }
        });

        getSuplementos().add(result);
        return result;
    }

    void gsTL_TicketLineaSuplementoRecordChanged(sdTicketLinea sender) {
        doMessage();
    }

    public sdTicketLinea GetSuplementoLinea(Integer Linea) {
        for (sdTicketLinea item : getSuplementos()) {
            // Null-safe match: a null argument finds a supplement whose Linea is null, otherwise
            // Integer.equals compares values.
            if (item.getLinea() == null ? Linea == null : item.getLinea().equals(Linea))
                return item;
        }
        return null;
    }

    public ArrayList<sdTicketLinea> GetSuplementos() {
        return getSuplementos();
    }

    public void DeleteSuplemento(Integer Linea) {
        sdTicketLinea item = GetSuplementoLinea(Linea);
        if (item != null){
            getSuplementos().remove(item);
            // Closes the gap left by the removed supplement; for example, removing number 1 from
            // 0, 1, 2 renumbers the last one from 2 to 1.
            SortSuplementos();
        }
    }

    public void ModifySuplemento() {

    }

    /**
     * Sorts by Linea and renumbers supplements 0..n-1 by position. Each setLinea takes the ticket
     * lock and moves type "3" ticket lines that belonged to the old number; without TicketRef it
     * only renumbers.
     */
    public void SortSuplementos() {
        Collections.sort(getSuplementos());
        for (sdTicketLinea subitem : getSuplementos()) {
            subitem.setLinea(getSuplementos().indexOf(subitem));
        }
    }


    /******************************************************************************
     *                               Impuestos                                    *
     ******************************************************************************/
    public sdTicketLineaImpuesto AddImpuestoLinea() {
        sdTicketLineaImpuesto result = new sdTicketLineaImpuesto();
        result.setOnTicketLineaImpuestoListener(new sdTicketLineaImpuesto.OnTicketLineaImpuestoListener() {
            public void onTicketLineaImpuestoChanged(sdTicketLineaImpuesto sender) {
                gsTI_TicketLineaImpuestoRecordChanged(sender);
            }
        });
        getImpuestos().add(result);
        return result;
    }

    void gsTI_TicketLineaImpuestoRecordChanged(sdTicketLineaImpuesto sender) {
        doMessage();
    }

    public sdTicketLineaImpuesto GetImpuestoLineaByImpuesto(String Impuesto) {
        for (sdTicketLineaImpuesto item : getImpuestos()) {
            // Returns the first tax whose code matches by pBasics.isEquals; any later entry with
            // the same code is not reached.
            if (pBasics.isEquals(item.getImpuesto(), Impuesto))
                return item;
        }
        return null;
    }

    public ArrayList<sdTicketLineaImpuesto> GetImpuestos() {
        return getImpuestos();
    }

    public void DeleteImpuesto(String Impuesto) {
        sdTicketLineaImpuesto item = GetImpuestoLineaByImpuesto(Impuesto);
        if (item != null){
            getImpuestos().remove(item);
            SortImpuestos();
        }
    }

    public void ModifyImpuesto() {

    }

    public void SortImpuestos() {
        // Taxes are only reordered, never renumbered, since they are looked up by code rather than
        // by position.
        Collections.sort(getImpuestos());
    }


    /******************************************************************************
     *                       Utility                                              *
     ******************************************************************************/
    @Override
    public int compareTo(sdTicketLinea tic) throws ClassCastException {
        if (!(tic instanceof sdTicketLinea))
            throw new ClassCastException("A sdTicketLinea object expected.");
        // Unboxing throws NullPointerException if the other line's Linea is null.
        int otherTicketLineaLinea = tic.getLinea();
        // Negative when this line's number is lower; for example, Linea 2 against 5 returns -3.
        return this.Linea - otherTicketLineaLinea;
    }

    public static Comparator<sdTicketLinea> ArticuloComparator = new Comparator<sdTicketLinea>() {

        public int compare(sdTicketLinea line1, sdTicketLinea line2) {

            // Upper-casing makes the order case-insensitive; a null CodigoArticulo throws
            // NullPointerException.
            String linea1 = line1.getCodigoArticulo().toUpperCase();
            String linea2 = line2.getCodigoArticulo().toUpperCase();

            //ascending order
            return linea1.compareTo(linea2);

        }};
}
