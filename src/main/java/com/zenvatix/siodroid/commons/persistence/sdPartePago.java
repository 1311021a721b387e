/*
 * Holds one payment of a parte (payment method, currency, amount in base and in currency, state,
 * method image) and reports changes to up to two listeners. Setters store the value and call
 * doMessage, which marks the payment modified and, unless frozen, calls the listener given to
 * setOnPartePagoListener and then the public onPartePagoListenerINTERNAL, each only if set.
 * Payments sort by linea through compareTo.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPartePago implements Comparable<sdPartePago>
{
	private int linea;
	private String medioPago;
	private String medioPago_Nombre;
	private String divisa;
	private String divisa_Nombre;
	private Float importe;
	/**
	 * The chained assignment sets both importe and importeDivisa to 0.0, so neither getter returns
	 * null on a new payment.
	 */
	private Float importeDivisa = importe = 0.0f;
	private String estado;
	private byte[] medioPago_Imagen;

	private OnPartePagoListener onPartePagoListener = null;
	/**
	 * Replaces any earlier listener rather than adding to it; passing null stops these
	 * notifications.
	 */
	public void setOnPartePagoListener(OnPartePagoListener onPartePagoListener)
	{
		this.onPartePagoListener = onPartePagoListener;
	}
	public OnPartePagoListener onPartePagoListenerINTERNAL = null;

    public int getLinea()
	{
		return linea;
	}
	/**
	 * Does not call doMessage, so changing the line number is neither flagged as a modification
	 * nor reported.
	 */
	public void setLinea(int linea)
	{
		this.linea = linea;
	}
	public String getMedioPago()
	{
		return medioPago;
	}
	public void setMedioPago(String medioPago)
	{
		this.medioPago = medioPago;
		doMessage();
	}
	public String getDivisa()
	{
		return divisa;
	}
	public void setDivisa(String divisa)
	{
		this.divisa = divisa;
		doMessage();
	}
	public Float getImporte()
	{
		return importe;
	}
	public void setImporte(final Float importe)
	{
		this.importe = importe;
		doMessage();
	}
	public Float getImporteDivisa()
	{
		return importeDivisa;
	}
	public void setImporteDivisa(final Float importeDivisa)
	{
		this.importeDivisa = importeDivisa;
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
	public String getMedioPago_Nombre()
	{
		return medioPago_Nombre;
	}
	public void setMedioPago_Nombre(String medioPago_Nombre)
	{
		this.medioPago_Nombre = medioPago_Nombre;
		doMessage();
	}
	public String getDivisa_Nombre()
	{
		return divisa_Nombre;
	}
	public void setDivisa_Nombre(String divisa_Nombre)
	{
		this.divisa_Nombre = divisa_Nombre;
		doMessage();
	}
	public byte[] getMedioPago_Imagen()
	{
		return medioPago_Imagen;
	}
	public void setMedioPago_Imagen(byte[] medioPago_Imagen)
	{
		this.medioPago_Imagen = medioPago_Imagen;
		doMessage();
	}
	
	// While frozen, changes are not notified to listeners
	private Boolean IsFreezed = false;
	public void Freeze(){
		this.IsFreezed = true;
	}
	public void UnFreeze(){
		this.IsFreezed = false;
		doMessage();
	}
	public void UnFreezeNoMessage(){
		this.IsFreezed = false;
	}
	public Boolean IsModified = true;
	private void doMessage(){
		IsModified = true;
		if (this.onPartePagoListener!=null)
			if (!IsFreezed)
				this.onPartePagoListener.onPartePagoChanged(this);
		if (this.onPartePagoListenerINTERNAL!=null)
			if (!IsFreezed)
				this.onPartePagoListenerINTERNAL.onPartePagoChanged(this);
	}
	public static interface OnPartePagoListener {
		public abstract void onPartePagoChanged(sdPartePago pl);
	}
	@Override
	public int compareTo(sdPartePago o) throws ClassCastException {
		if (!(o instanceof sdPartePago))
			throw new ClassCastException("A sdPartePago object expected.");

		int otra = o.getLinea();

		return this.linea - otra ;
	}
}
