/*
 * Models one line whose setters notify a list of listeners; the Unidades, ImporteArticulo and
 * PorcentajeDescuento setters first recompute ImporteTotal. Each listener added through
 * addOnDocumentoLineaListener is called with this object after every change unless Freeze has been
 * called. UnFreeze then sends one catch-up notification, while UnFreezeNoMessage lifts the freeze
 * silently. Every setter raises IsModified, frozen or not, so callers can tell something changed
 * even when no event went out.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;
import java.util.Comparator;

public class sdDocumentoLinea implements Comparable<sdDocumentoLinea> {
	
	/**
	 * Orders lines by CodigoArticulo, ignoring case by upper-casing both codes. Both codes must be
	 * non-null.
	 */
	public static Comparator<sdDocumentoLinea> ArticuloComparator = new Comparator<sdDocumentoLinea>() {
		public int compare(sdDocumentoLinea e1, sdDocumentoLinea e2) {
			return e1.getCodigoArticulo().toUpperCase().compareTo(
					e2.getCodigoArticulo().toUpperCase());
		}
	};
	private Integer Linea;
	private String CodigoArticulo;
	private String NombreArticulo;
	/**
	 * Amounts start at zero rather than null, so RecalculaTotal can multiply before both Unidades
	 * and ImporteArticulo have been set.
	 */
	private Float Unidades=new Float(0);
	private Float ImporteArticulo=new Float(0);
	private Float PorcentajeIva=new Float(0);
	private Float PorcentajeRecargo=new Float(0);
	private String FechaCreacion;
	private String UsuarioCreacion;
	private Float ImporteTotal=new Float(0);
	private String Tarifa;
	private String Estado;
	private String CodigoImpuesto;
	private byte[] ImagenArticulo;
	
	public String ArticuloPertenece = null;
	
	@Override
	public int compareTo(sdDocumentoLinea o) throws ClassCastException {
        if (o instanceof sdDocumentoLinea) {
                return Linea - o.getLinea();
        } else {
                throw new ClassCastException("A sdDocumentoLinea object expected.");
        }
	}
	
	/**
	 * Because the field is transient, serializers that honour the modifier skip it. The null
	 * checks in clearOnDocumentoLineaListener, UnFreeze and LaunchEvent tolerate a null list.
	 */
	public transient ArrayList<OnDocumentoLineaListener> onDocumentoLineaListener = new ArrayList<OnDocumentoLineaListener>();
	public interface OnDocumentoLineaListener{
		public void onDocumentoLineaChanged(sdDocumentoLinea ob);
	}
	public void addOnDocumentoLineaListener(OnDocumentoLineaListener callback) {
		// A listener already in the list, by equals, is not added again, so each one is called
		// once per event.
		if (!onDocumentoLineaListener.contains(callback)) onDocumentoLineaListener.add(callback);
	}
	public void removeOnDocumentoLineaListener(OnDocumentoLineaListener callback) {
		onDocumentoLineaListener.remove(callback);
	}
	public void clearOnDocumentoLineaListener() {
		if(onDocumentoLineaListener!=null) onDocumentoLineaListener.clear();
	}
	
	public void clearAllListeners(){
		clearOnDocumentoLineaListener();
	}
	
	public byte[] getImagenArticulo() {
		return ImagenArticulo;
	}
	public void setImagenArticulo(byte[] imagenArticulo) {
		ImagenArticulo = imagenArticulo;
		LaunchEvent();
	}
	
	public String getCodigoImpuesto() {
		return CodigoImpuesto;
	}
	public void setCodigoImpuesto(String codigoImpuesto) {
		CodigoImpuesto = codigoImpuesto;
		LaunchEvent();
	}
	public Float getPorcentajeIva() {
		return PorcentajeIva;
	}
	public void setPorcentajeIva(Float porcentajeIva) {
		PorcentajeIva = porcentajeIva;
		LaunchEvent();
	}
	public Float getPorcentajeRecargo() {
		return PorcentajeRecargo;
	}
	public void setPorcentajeRecargo(Float porcentajeRecargo) {
		PorcentajeRecargo = porcentajeRecargo;
		LaunchEvent();
	}
	public String getFechaCreacion() {
		return FechaCreacion;
	}
	public void setFechaCreacion(String fechaCreacion) {
		FechaCreacion = fechaCreacion;
		LaunchEvent();
	}
	public String getUsuarioCreacion() {
		return UsuarioCreacion;
	}
	public void setUsuarioCreacion(String usuarioCreacion) {
		UsuarioCreacion = usuarioCreacion;
		LaunchEvent();
	}
	public Float getImporteTotal() {
		return ImporteTotal;
	}
	public void setImporteTotal(Float importeTotal) {
		ImporteTotal = importeTotal;
		LaunchEvent();
	}
	public String getTarifa() {
		return Tarifa;
	}
	public void setTarifa(String tarifa) {
		Tarifa = tarifa;
		LaunchEvent();
	}
	public String getEstado() {
		return Estado;
	}
	public void setEstado(String estado) {
		Estado = estado;
		LaunchEvent();
	}
	public Float getPorcentajeDescuento() {
		return PorcentajeDescuento;
	}
	public void setPorcentajeDescuento(Float porcentajeDescuento) {
		PorcentajeDescuento = porcentajeDescuento;
		// RecalculaTotal sends its own event through setImporteTotal, so listeners are told twice
		// for each call of this setter, and likewise for setImporteArticulo and setUnidades.
		RecalculaTotal();
		LaunchEvent();
	}

	/**
	 * This must stay non-null, because RecalculaTotal unboxes it to compare it with zero.
	 */
	private Float PorcentajeDescuento=Float.valueOf((float) 0);
	
	public Float getImporteArticulo() {
		return ImporteArticulo;
	}
	public void setImporteArticulo(Float importeArticulo) {
		ImporteArticulo = importeArticulo;
		RecalculaTotal();
		LaunchEvent();
	}
	public Integer getLinea() {
		return Linea;
	}
	public void setLinea(Integer linea) {
		Linea = linea;
		LaunchEvent();
	}
	public String getCodigoArticulo() {
		return CodigoArticulo;
	}
	public void setCodigoArticulo(String codigoArticulo) {
		CodigoArticulo = codigoArticulo;
		LaunchEvent();
	}
	public String getNombreArticulo() {
		return NombreArticulo;
	}
	public void setNombreArticulo(String nombreArticulo) {
		NombreArticulo = nombreArticulo;
		LaunchEvent();
	}
	public Float getUnidades() {
		return Unidades;
	}
	public void setUnidades(Float unidades) {
		Unidades = unidades;
		RecalculaTotal();
		LaunchEvent();
	}
	
	/**
	 * Sets ImporteTotal to Unidades times ImporteArticulo, minus PorcentajeDescuento percent. If
	 * either factor is null, the unboxing exception is swallowed and the total becomes 0.
	 */
	private void RecalculaTotal(){
		Float impTmp=Float.valueOf(0);
		
		try{
			impTmp=this.Unidades*this.ImporteArticulo;
		}catch (Exception ex){			
		}
		
		// Only a discounted total goes through cCore.round, with a factor of 10 to the power
		// cCore.currencyDecimals. For example, 3 units at 10 with a discount of 15 give 30 - 4.5 =
		// 25.5 before rounding, while with no discount 30 is stored as computed.
		if(this.PorcentajeDescuento!=0){
			impTmp=impTmp-(impTmp*this.PorcentajeDescuento)/100;
			setImporteTotal(cCore.round(impTmp, cCore.pow(10,cCore.currencyDecimals)));
		}else
			setImporteTotal(impTmp);
	}
	
	/**
	 * While this is true, LaunchEvent still sets IsModified but does not call the listeners.
	 */
	private boolean IsFreezed = false;
	public transient Boolean IsModified = true; 
	
	public void Freeze(){
		IsFreezed = true;
	}
	public void UnFreeze(){
		// Listeners are called even if nothing changed while frozen. They run while IsFreezed is
		// still true, so any setter they call fires no nested event.
		if(onDocumentoLineaListener!=null){
			for (OnDocumentoLineaListener event : onDocumentoLineaListener) {
				event.onDocumentoLineaChanged(this);
			}
		}
		IsFreezed = false;
	}
	public void UnFreezeNoMessage(){
		IsFreezed = false;
	}
	private void LaunchEvent()
	{
		// This is set before the freeze check, so changes made while frozen still count as
		// modifications.
		IsModified = true;
		if(onDocumentoLineaListener!=null && !IsFreezed){
			for (OnDocumentoLineaListener event : onDocumentoLineaListener) {
				event.onDocumentoLineaChanged(this);
			}
		}
	}

}
