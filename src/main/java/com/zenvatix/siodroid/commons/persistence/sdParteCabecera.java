/*
 * Holds the header of a parte (cash box, number, opening and closing data, state, closing user's
 * name and photo, and two amounts) and tells listeners when it changes. Every setter stores its
 * value and then calls doMessage, which marks the object modified and, unless frozen, calls
 * onParteCabeceraChanged on each registered listener in registration order. To set many fields
 * with one round of notifications, call Freeze, run the setters, then UnFreeze; UnFreezeNoMessage
 * ends the freeze with no notification at all.
 */
package com.zenvatix.siodroid.commons.persistence;

import java.util.ArrayList;

public class sdParteCabecera {
	
	private String caja;
	/**
	 * Starts at 0 rather than null, as do the two amounts below, so their getters return a number
	 * on a fresh object.
	 */
	private Integer numParte = new Integer(0);
	private String fechaApertura;
	private String usuarioCierre;
	private String fechaCierre = null;
	private String estado;
	private String usuarioCierre_Nombre;
	private byte[] usuarioCierre_Foto;
	private Float importeTickets = new Float(0.0f);
	private Float importeParte = new Float(0.0f);
	
    /**
     * Public and walked directly by doMessage, so a listener must not add or remove listeners on
     * this object from inside onParteCabeceraChanged, or the for-each loop throws
     * ConcurrentModificationException.
     */
    public ArrayList<OnParteCabeceraListener> onParteCabeceraListener = new ArrayList<OnParteCabeceraListener>();
    public void addOnParteCabeceraListener(OnParteCabeceraListener listener){
    	// contains compares with equals, so registering the same listener twice still gives one
    	// call per change.
    	if (!this.onParteCabeceraListener.contains(listener))
    		this.onParteCabeceraListener.add(listener);
    }
    public void removeOnParteCabeceraListener(OnParteCabeceraListener listener){
		this.onParteCabeceraListener.remove(listener);
    }
    public void clearOnParteCabeceraListener(OnParteCabeceraListener listener){
		this.onParteCabeceraListener.clear();
    }
    public String getCaja()
	{
		return caja;
	}
	public void setCaja(String caja)
	{
		this.caja = caja;
		doMessage();
	}
	public Integer getNumParte()
	{
		return numParte;
	}
	public void setNumParte(Integer numParte)
	{
		this.numParte = numParte;
		doMessage();
	}
	public String getFechaApertura()
	{
		return fechaApertura;
	}
	public void setFechaApertura(String fechaApertura)
	{
		this.fechaApertura = fechaApertura;
		doMessage();
	}
	public String getUsuarioCierre()
	{
		return usuarioCierre;
	}
	public void setUsuarioCierre(String usuarioCierre)
	{
		this.usuarioCierre = usuarioCierre;
		doMessage();
	}
	public String getFechaCierre()
	{
		return fechaCierre;
	}
	public void setFechaCierre(String fechaCierre)
	{
		this.fechaCierre = fechaCierre;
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
	public String getUsuarioCierre_Nombre()
    {
		return usuarioCierre_Nombre;
    }
	public void setUsuarioCierre_Nombre(String usuarioCierre_Nombre)
    {
		this.usuarioCierre_Nombre = usuarioCierre_Nombre;
		doMessage();
    }
	public byte[] getUsuarioCierre_Foto()
    {
		return usuarioCierre_Foto;
    }
	public void setUsuarioCierre_Foto(byte[] usuarioCierre_Foto)
    {
		// The array reference is kept as given, so later writes into the caller's array show
		// through the getter without any notification.
		this.usuarioCierre_Foto = usuarioCierre_Foto;
		doMessage();
    }
	public Float getImporteTickets()
    {
		return importeTickets;
    }
	public void setImporteTickets(final Float importeTickets)
    {		
		this.importeTickets = importeTickets;
		doMessage();
    }
	public Float getImporteParte()
    {
		return importeParte;
    }
	public void setImporteParte(final Float importeParte)
    {
		this.importeParte = importeParte;
		doMessage();
    }

	// While frozen, changes are not notified to listeners
	private Boolean IsFreezed = false;
	public void Freeze(){
		// Only the listener calls stop; doMessage still sets IsModified while frozen.
		this.IsFreezed = true;
	}
	public void UnFreeze(){
		this.IsFreezed = false;
		// Sends one round of notifications even if no setter ran during the freeze.
		doMessage();
	}
	public void UnFreezeNoMessage(){
		this.IsFreezed = false;
	}
	/**
	 * Starts true, so a new object already counts as modified; nothing in this class sets it back
	 * to false.
	 */
	public Boolean IsModified = true;
	private void doMessage(){
		IsModified = true;
		if (this.onParteCabeceraListener!=null)
			if (!IsFreezed)
				for (OnParteCabeceraListener i : this.onParteCabeceraListener)
				{
					i.onParteCabeceraChanged(this);
				}
	}
	public static interface OnParteCabeceraListener {
	    public abstract void onParteCabeceraChanged(sdParteCabecera pc);
	}
}
