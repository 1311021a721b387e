/*
 * Holds one line of a parte (name, creation data, type, state, analitica, total amount and payment
 * method) and tells listeners when it changes. Setters store the value and call doMessage, which
 * marks the line modified and, unless frozen, calls onParteLineaChanged on each listener in
 * registration order; Freeze, UnFreeze and UnFreezeNoMessage batch or silence these calls. Lines
 * sort by their linea number through compareTo.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;

public class sdParteLinea implements Comparable<sdParteLinea>{
	private int linea;
	private String nombre;
	private String fechaCreacion;
	private String usuarioCreacion;
	private String tipo;
	private String estado;
	private String analitica;
	private Float importeTotal = new Float(0.0f);
	private String medioPago;
	private String medioPagoNombre;
	
    /**
     * Public and iterated directly by doMessage, so listeners must not change this list from
     * inside onParteLineaChanged.
     */
    public ArrayList<OnParteLineaListener> onParteLineaListener = new ArrayList<OnParteLineaListener>();
    public void addOnParteLineaListener(OnParteLineaListener listener){
    	if (!this.onParteLineaListener.contains(listener))
    		this.onParteLineaListener.add(listener);
    }
    public void removeOnParteLineaListener(OnParteLineaListener listener){
		this.onParteLineaListener.remove(listener);
    }
    public void clearOnParteLineaListener(OnParteLineaListener listener){
		this.onParteLineaListener.clear();
    }
	
	public int getLinea()
	{
		return linea;
	}
	/**
	 * Unlike the other setters this one skips doMessage, so renumbering a line neither sets
	 * IsModified nor notifies listeners.
	 */
	public void setLinea(int linea)
	{
		this.linea = linea;
	}
	public String getNombre()
	{
		return nombre;
	}
	public void setNombre(String nombre)
	{
		this.nombre = nombre;
		doMessage();
	}
	public String getFechaCreacion()
	{
		return fechaCreacion;
	}
	public void setFechaCreacion(String fechaCreacion)
	{
		this.fechaCreacion = fechaCreacion;
		doMessage();
	}
	public String getUsuarioCreacion()
	{
		return usuarioCreacion;
	}
	public void setUsuarioCreacion(String usuarioCreacion)
	{
		this.usuarioCreacion = usuarioCreacion;
		doMessage();
	}
	public Float getImporteTotal()
	{
		return importeTotal;
	}
	public void setImporteTotal(final Float importeTotal)
	{
		this.importeTotal = importeTotal;
		doMessage();
	}
	public String getTipo()
	{
		return tipo;
	}
	public void setTipo(String tipo)
	{
		this.tipo = tipo;
		doMessage();
	}
	public String getEstado()
    {
		return estado;
    }
	public void setEstado(String estado)
    {
		this.estado = estado;
		doMessage();
    }
	public String getAnalitica()
    {
		return analitica;
    }
	public void setAnalitica(final String analitica)
    {
		this.analitica = analitica;
		doMessage();
    }
	public String getMedioPago()
    {
		return medioPago;
    }
	public void setMedioPago(final String medioPago)
    {		
		this.medioPago = medioPago;
		doMessage();
    }
	public String getMedioPagoNombre()
    {
		return medioPagoNombre;
    }
	public void setMedioPagoNombre(final String medioPagoNombre)
    {
		this.medioPagoNombre = medioPagoNombre;
		doMessage();
    }

	// While frozen, changes are not notified to listeners
	private Boolean IsFreezed = false;
	public void Freeze(){
		// Suppresses only the listener calls; IsModified is still set by each setter.
		this.IsFreezed = true;
	}
	public void UnFreeze(){
		this.IsFreezed = false;
		doMessage();
	}
	public void UnFreezeNoMessage(){
		this.IsFreezed = false;
	}
	/**
	 * Starts true and is only ever set to true here; nothing in this class sets it back to false.
	 */
	public Boolean IsModified = true;
	private void doMessage(){
		IsModified = true;
		if (this.onParteLineaListener!=null)
			if (!IsFreezed)
				for (OnParteLineaListener i : this.onParteLineaListener)
				{
					i.onParteLineaChanged(this);
				}
	}
	public static interface OnParteLineaListener {
	    public abstract void onParteLineaChanged(sdParteLinea pl);
	}
	@Override
	public int compareTo(sdParteLinea o) throws ClassCastException {

        // A null argument fails this instanceof test, so compareTo(null) throws ClassCastException
        // rather than NullPointerException.
        if (!(o instanceof sdParteLinea))
            throw new ClassCastException("A sdParteLinea object expected.");

        int otra = o.getLinea();
		
        return this.linea - otra ;
	}
}
