/*
 * Holds one row of values ordered by Linea: a Codigo_Impuesto string and four Float amounts. Each
 * setter stores its value first and then calls the single registered listener, if there is one,
 * with this object, so the listener already sees the new value. There is no freeze, so every
 * setter call produces exactly one notification.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDocumentoImpuesto implements
		Comparable<sdDocumentoImpuesto> {
	
	private Integer Linea;
	private String Codigo_Impuesto;
	private Float Porcentaje;
	private Float Recargo;
	private Float Cuota;
	private Float Base_Imponible;
	
	/**
	 * Sorts ascending by Linea, and both objects need a non-null Linea for unboxing. A null
	 * argument fails the instanceof test and throws ClassCastException, not NullPointerException.
	 */
	public int compareTo(sdDocumentoImpuesto o) {
        if (o instanceof sdDocumentoImpuesto) {
            return Linea - o.getLinea();
        } else {
                throw new ClassCastException("A sdDocumentoImpuesto object expected.");
        }
	}
	
	/**
	 * Only one listener is kept at a time, and it starts as null.
	 */
	transient OnDocumentoImpuestoListener onDocumentoImpuestoListener = null;
	public interface OnDocumentoImpuestoListener{
		public void onDocumentoImpuestoChanged(sdDocumentoImpuesto ob);
	}
	/**
	 * Replaces any earlier listener. Passing null stops notifications, as clearAllListeners does.
	 */
	public void setOnDocumentoLineaListener(OnDocumentoImpuestoListener callback) {
		onDocumentoImpuestoListener = callback;
    }
	public void clearAllListeners(){
		onDocumentoImpuestoListener = null;
	}
	
	public Integer getLinea() {
		return Linea;
	}
	public void setLinea(Integer linea) {
		Linea = linea;
		LaunchEvent();
	}
	public String getCodigo_Impuesto() {
		return Codigo_Impuesto;
	}
	public void setCodigo_Impuesto(String codigo_Impuesto) {
		Codigo_Impuesto = codigo_Impuesto;
		LaunchEvent();
	}
	public Float getPorcentaje() {
		return Porcentaje;
	}
	public void setPorcentaje(Float porcentaje_Impuesto) {
		Porcentaje = porcentaje_Impuesto;
		LaunchEvent();
	}
	public Float getRecargo() {
		return Recargo;
	}
	public void setRecargo(Float porcentaje_Impuesto_Recargo) {
		Recargo = porcentaje_Impuesto_Recargo;
		LaunchEvent();
	}
	public Float getCuota() {
		return Cuota;
	}
	public void setCuota(Float cuota) {
		Cuota = cuota;
		LaunchEvent();
	}
	public Float getBase_Imponible() {
		return Base_Imponible;
	}
	public void setBase_Imponible(Float base_Imponible) {
		Base_Imponible = base_Imponible;
		LaunchEvent();
	}
	private void LaunchEvent()
	{
		if(onDocumentoImpuestoListener!=null){
			onDocumentoImpuestoListener.onDocumentoImpuestoChanged(this);
		}
	}
}
