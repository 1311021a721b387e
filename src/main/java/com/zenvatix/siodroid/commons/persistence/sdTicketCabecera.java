/*
 * Holds the header values of one ticket in boxed fields and reports changes to at most one
 * registered listener. Every setter except setIdLocal and setInfoExtra stores its value and then
 * calls doMessage. doMessage invokes onTicketCabeceraChanged with this object only when a listener
 * is set and the object is not frozen. Freeze and UnFreeze let a caller batch several setter
 * calls: values set while frozen are stored silently, and UnFreeze then sends a single
 * notification. IdLocal and SerieFiscal are normalised through pBasics.isNotNullAndEmpty, so any
 * value it rejects becomes an empty string.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

public class sdTicketCabecera {

	/**
	 * Numeric fields start at zero rather than null, so their getters return a usable value until
	 * a caller explicitly sets null.
	 */
	private Float DividirEntre = new Float (0);
	private Float TotalDividir = new Float (0);
	private Integer Numticket = new Integer (0);
	private String	FechaTicket;
	private Integer Numfiscal = new Integer (0);
	private String UsuarioCreacion;
	private String UsuarioCobro;
	private String UsuarioTips;
	private Float Importe = new Float (0);
	private Float BaseImponible = new Float (0);
	private Float Impuestos = new Float (0);
	private String Cliente;
	private String FechaCreacion = null;
	private String FechaCobro = null;
	private String FechaModificacion = null;
	private String Caja;
	private String Zona = "";
	private String Puesto = "";
	private String Tarifa;
	private String Tipo;
	private String TipoTicket = "1";
	private String TipoServicio = "";
	private String JornadaTxt;
	private String Jornada;
	private String Estado;
	private String UsuarioCreacion_Nombre;
	private String UsuarioCobro_Nombre;
	private String Cliente_Nombre;
	private String Puesto_Nombre;
	private String Tarifa_Nombre;
	private Float Importe_Bruto = new Float (0);
	private Float Importe_Descuentos = new Float (0);
	/**
	 * The setter keeps the caller's array and the getter returns that same array, so changing its
	 * bytes afterwards changes this ticket's photo without any listener call.
	 */
	private byte[] UsuarioCreacion_Foto;
	private String CajaAbono;
	private Integer CodigoAbono = new Integer (0);
	private Integer CodigoCocina = new Integer (0);
	private String NombreParking;
	private Float NumImpresiones = new Float (0);
	/**
	 * Comensales and Comensales_originales both start at 1 but are set independently; nothing in
	 * this class keeps them in step.
	 */
	private Integer Comensales = new Integer (1);
	private Integer Comensales_originales = 1;
	private String Owner = "";
	private String CajaFiscal = "";
	private String SerieFiscal = "";
	private String IdLocal = "";
	private String TipoVenta = "00";
	private String TipoImpuesto = "1";
	private String ImpuestoIncluido = "S";
	private Integer ReportZ =  new Integer (0);
	private String InfoExtra;
	
	public boolean IVAINCLUIDO = true;
	
	/**
	 * While true, setters still store their values but doMessage sends nothing; only UnFreeze
	 * clears it.
	 */
	private Boolean IsFreezed = false;
	
	/**
	 * Transient, so Java serialization skips the listener.
	 */
	transient OnTicketCabeceraListener onTicketCabeceraListener = null;
	/**
	 * Only one listener is held, so registering a new one replaces the previous one.
	 */
	public void setOnTicketCabeceraListener( OnTicketCabeceraListener listener ) {
		this.onTicketCabeceraListener = listener;
	}
	/**
	 * After this, every doMessage call does nothing until a new listener is set.
	 */
	public void clearAllListeners(){
		this.onTicketCabeceraListener = null;
	}
	public interface OnTicketCabeceraListener {
		public void onTicketCabeceraChanged (sdTicketCabecera cabecera);
	}
	/**
	 * Repairs the field before returning: when pBasics.isNotNullAndEmpty rejects the stored value,
	 * setIdLocal rewrites it to an empty string, and no change notification is sent.
	 */
	public String getIdLocal () {
		if (!(pBasics.isNotNullAndEmpty(IdLocal))) {
			setIdLocal("");
		}
		return IdLocal;
	}
	/**
	 * Unlike most setters here, this stores the value without calling doMessage, so the listener
	 * is not told about IdLocal changes.
	 */
	public void setIdLocal (String value) {
		if (!(pBasics.isNotNullAndEmpty(value))) {
			IdLocal = "";
		}else{
			IdLocal = value;
		}
	}
	
	public String getInfoExtra () {
		return InfoExtra;
	}
	/**
	 * Also stores without calling doMessage.
	 */
	public void setInfoExtra (String value) {
		InfoExtra = value;
	}
	
	public Integer getReportZ () {
		return ReportZ;
	}
	/**
	 * Like the setters below, this assigns first and notifies afterwards, so the listener already
	 * sees the new value; a null argument is stored as is.
	 */
	public void setReportZ (Integer value) {
		ReportZ = value;
		doMessage();
	}
	
	public String getJornadaTxt () {
		return JornadaTxt;
	}
	public void setJornadaTxt (String value) {
		JornadaTxt = value;
		doMessage();
	}

	
	public String getJornada () {
		return Jornada;
	}
	public void setJornada (String value) {
		Jornada = value;
		doMessage();
	}

	public String getTipoVenta () {
		return TipoVenta;
	}
	public void setTipoVenta (String value) {
		TipoVenta = value;
		doMessage();
	}
	
	public String getTipoImpuesto () {
		return TipoImpuesto;
	}
	public void setTipoImpuesto (String value) {
		TipoImpuesto = value;
		doMessage();
	}
	
	public String getImpuestoIncluido () {
		return ImpuestoIncluido;
	}
	public void setImpuestoIncluido (String value) {
		ImpuestoIncluido = value;
		doMessage();
	}
	
	public Float getDividirEntre () {
		return DividirEntre;
	}
	public void setDividirEntre (Float value) {
		DividirEntre = value;
		doMessage();
	}
	
	public Float getTotalDividir () {
		return TotalDividir;
	}
	public void setTotalDividir (Float value) {
		TotalDividir = value;
		doMessage();
	}
	
	public Integer getNumticket () {
		return Numticket;
	}
	public void setNumticket (Integer value) {
		Numticket = value;
		doMessage();
	}
	
	public String getFechaTicket () {
		return FechaTicket;
	}
	public void setFechaTicket (String value) {
		FechaTicket = value;
		doMessage();
	}
	
	public Integer getNumfiscal () {
		return Numfiscal;
	}
	public void setNumfiscal (Integer value) {
		Numfiscal = value;
		doMessage();
	}
	
	public String getUsuarioCreacion () {
		return UsuarioCreacion;
	}
	public void setUsuarioCreacion (String value) {
		UsuarioCreacion = value;
		doMessage();
	}
	
	public String getUsuarioCobro () {
		return UsuarioCobro;
	}
	public void setUsuarioCobro (String value) {
		UsuarioCobro = value;
		doMessage();
	}
	
	public String getUsuarioTips () {
		return UsuarioTips;
	}
	public void setUsuarioTips (String value) {
		UsuarioTips = value;
		doMessage();
	}
	
	public Float getImporte () {
		return Importe;
	}
	public void setImporte (Float value) {
		Importe = value;
		doMessage();
	}
	
	public Float getBaseImponible () {
		return BaseImponible;
	}
	public void setBaseImponible (Float value) {
		BaseImponible = value;
		doMessage();
	}
	
	public Float getImpuestos () {
		return Impuestos;
	}
	public void setImpuestos (Float value) {
		Impuestos = value;
		doMessage();
	}
	
	public String getCliente () {
		return Cliente;
	}
	public void setCliente (String value) {
		Cliente = value;
		doMessage();
	}
	
	public String getFechaCreacion () {
		return FechaCreacion;
	}
	public void setFechaCreacion (String value) {
		FechaCreacion = value;
		doMessage();
	}
	
	public String getFechaCobro () {
		return FechaCobro;
	}
	public void setFechaCobro (String value) {
		FechaCobro = value;
		doMessage();
	}
	
	public String getFechaModificacion () {
		return FechaModificacion;
	}
	public void setFechaModificacion (String value) {
		FechaModificacion = value;
		doMessage();
	}
	
	public String getCaja () {
		return Caja;
	}
	public void setCaja (String value) {
		Caja = value;
		doMessage();
	}
	
	public String getZona () {
		return Zona;
	}
	public void setZona (String value) {
		Zona = value;
		doMessage();
	}
	
	public String getPuesto () {
		return Puesto;
	}
	public void setPuesto (String value) {
		Puesto = value;
		doMessage();
	}
	
	public String getTarifa () {
		return Tarifa;
	}
	public void setTarifa (String value) {
		Tarifa = value;
		doMessage();
	}
	
	public String getTipo () {
		return Tipo;
	}
	public void setTipo (String value) {
		Tipo = value;
		doMessage();
	}
	
	public String getTipoTicket () {
		return TipoTicket;
	}
	public void setTipoTicket (String value) {
		TipoTicket = value;
		doMessage();
	}
	
	public String getTipoServicio () {
		return TipoServicio;
	}
	public void setTipoServicio (String value) {
		TipoServicio = value;
		doMessage();
	}
	
	public String getEstado () {
		return Estado;
	}
	public void setEstado (String value) {
		Estado = value;
		doMessage();
	}
	
	public String getUsuarioCreacion_Nombre () {
		return UsuarioCreacion_Nombre;
	}
	public void setUsuarioCreacion_Nombre (String value) {
		UsuarioCreacion_Nombre = value;
		doMessage();
	}
	
	public String getUsuarioCobro_Nombre () {
		return UsuarioCobro_Nombre;
	}
	public void setUsuarioCobro_Nombre (String value) {
		UsuarioCobro_Nombre = value;
		doMessage();
	}
	
	public String getCliente_Nombre () {
		return Cliente_Nombre;
	}
	public void setCliente_Nombre (String value) {
		Cliente_Nombre = value;
		doMessage();
	}
	
	public String getPuesto_Nombre () {
		return Puesto_Nombre;
	}
	public void setPuesto_Nombre (String value) {
		Puesto_Nombre = value;
		doMessage();
	}
	
	public String getTarifa_Nombre () {
		return Tarifa_Nombre;
	}
	public void setTarifa_Nombre (String value) {
		Tarifa_Nombre = value;
		doMessage();
	}
	
	public Float getImporte_Bruto () {
		return Importe_Bruto;
	}
	public void setImporte_Bruto (Float value) {
		Importe_Bruto = value;
		doMessage();
	}
	
	public Float getImporte_Descuentos () {
		return Importe_Descuentos;
	}
	public void setImporte_Descuentos (Float value) {
		Importe_Descuentos = value;
		doMessage();
	}
	
	public byte[] getUsuarioCreacion_Foto () {
		return UsuarioCreacion_Foto;
	}
	public void setUsuarioCreacion_Foto (byte[] value) {
		UsuarioCreacion_Foto = value;
		doMessage();
	}	
	
	public String getCajaAbono () {
		return CajaAbono;
	}
	public void setCajaAbono (String value) {
		CajaAbono = value;
		doMessage();
	}
	
	public Integer getCodigoAbono () {
		return CodigoAbono;
	}
	public void setCodigoAbono (Integer value) {
		CodigoAbono = value;
		doMessage();
	}
	
	public Integer getCodigoCocina () {
		return CodigoCocina;
	}
	public void setCodigoCocina (Integer value) {
		CodigoCocina = value;
		doMessage();
	}
	
	public String getNombreParking () {
		return NombreParking;
	}
	public void setNombreParking (String value) {
		NombreParking = value;
		doMessage();
	}	
	
	public Float getNumImpresiones () {
		return NumImpresiones;
	}
	public void setNumImpresiones (Float value) {
		NumImpresiones = value;
		doMessage();
	}	
	
	public Integer getComensales () {
		return Comensales;
	}
	public void setComensales (Integer value) {
		Comensales = value;
		doMessage();
	}	
	
	public Integer getComensales_originales () {
		return Comensales_originales;
	}
	public void setComensales_originales (Integer value) {
		Comensales_originales = value;
		doMessage();
	}
	
	public String getOwner () {
		return Owner;
	}
	public void setOwner (String value) {
		Owner = value;
		doMessage();
	}

	public String getCajaFiscal () {
		return CajaFiscal;
	}
	public void setCajaFiscal (String value) {
		CajaFiscal = value;
		doMessage();
	}
	
	/**
	 * Same repair as getIdLocal, but it assigns the field directly, so no notification is sent.
	 */
	public String getSerieFiscal () {
		if (!(pBasics.isNotNullAndEmpty(SerieFiscal))) {
			SerieFiscal = "";
		}
		return SerieFiscal;
	}
	/**
	 * Normalises like setIdLocal but, unlike it, notifies afterwards, even when the stored result
	 * is an empty string.
	 */
	public void setSerieFiscal (String value) {
		if (!(pBasics.isNotNullAndEmpty(value))) {
			SerieFiscal = "";
		}else{
			SerieFiscal = value;
		}
		doMessage();		
	}
	
	/**
	 * Starts a batch: setters called after this update fields silently. Freeze does not nest, so
	 * one UnFreeze ends any number of earlier Freeze calls.
	 */
	public void Freeze () {
		IsFreezed = true;
	}
	/**
	 * Ends the batch with one notification covering everything changed while frozen. For example,
	 * Freeze, setImporte, setImpuestos, UnFreeze calls the listener once instead of twice; it
	 * notifies even if nothing changed.
	 */
	public void UnFreeze () {
		IsFreezed = false;
		doMessage();
	}
	
	/**
	 * Runs synchronously inside the setter. The listener receives this object itself and reads its
	 * current values, and any setter the listener calls on it enters doMessage again.
	 */
	private void doMessage() {
		if (this.onTicketCabeceraListener != null) {
			if (!(IsFreezed)) {
				this.onTicketCabeceraListener.onTicketCabeceraChanged(this);	
			}
		}
	}
}
