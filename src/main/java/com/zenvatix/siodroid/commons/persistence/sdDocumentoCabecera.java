/*
 * Header record of a document whose setters each store a value and notify a single listener slot
 * through onDocumentoCabeceraChanged unless frozen. Amount fields are boxed Floats that stay null
 * until set, while Numfiscal starts at 0. sdDocumento installs its header handler here and
 * detaches it while it writes computed totals, so its own writes do not trigger another
 * recalculation.
 */
package com.zenvatix.siodroid.commons.persistence;

/**
 *
 * Clase contenedora de los datos de cabecera de un documento.
 * A través de setOnDocumentoCabeceraListener se notificarán los cambios
 * mediante el evento onDocumentoCabeceraChanged()
 *
 */


public class sdDocumentoCabecera {

	
	/**
	 *
	 * Evento que se invocará cuando cambien las propiedades
	 *
	 */
	public interface OnDocumentoCabeceraListener{
	 void onDocumentoCabeceraChanged(sdDocumentoCabecera cabecera);
	}
	 
	/**
	 * One slot only: setting a listener replaces the previous one, and clearAllListeners empties
	 * it.
	 */
	transient OnDocumentoCabeceraListener onDocumentoCabeceraListener= null;
	 
	/**
	 * Añadiremos nuestra clase como listener de eventos
	 */
	public void setOnDocumentoCabeceraListener(OnDocumentoCabeceraListener l) {
		this.onDocumentoCabeceraListener = l;
	} 
	
	public void clearAllListeners() {
		this.onDocumentoCabeceraListener = null;
	} 
	
	//cabecera
	private String Serie;
		public String getSerie() {return Serie;}
		public void setSerie(String data){this.Serie=data;this.LaunchEvent();};

	private Integer NumDocumento;
		public Integer getNumDocumento() {return NumDocumento;}
		public void setNumDocumento(Integer data){this.NumDocumento=data;this.LaunchEvent();};
		
	private String FechaDocumento;
		public String getFechaDocumento() {return FechaDocumento;}
		public void setFechaDocumento(String data){this.FechaDocumento=data;this.LaunchEvent();};

		
		// Importes
		private Float Importe_Bruto; //sumatoria del importe de todas las lineas
		public Float getImporte_Bruto() {return Importe_Bruto;}
		public void setImporte_Bruto(Float data){this.Importe_Bruto = data;this.LaunchEvent();};
		
		private Float Importe_Descuentos; // Importe total descontado de las lineas
		public Float getImporte_Descuentos() {return Importe_Descuentos;}
		public void setImporte_Descuentos(Float data){this.Importe_Descuentos = data;this.LaunchEvent();};
	
	private Float Importe; //Importe_Bruto-Importe_Descuentos
		public Float getImporte() {return Importe;}
		public void setImporte(Float data){this.Importe=data;this.LaunchEvent();};
		
	private Float BaseImponible;
		public Float getBaseImponible() {return BaseImponible;}
		public void setBaseImponible(Float data){this.BaseImponible=data;this.LaunchEvent();};
	private Float Impuestos;
		public Float getImpuestos() {return Impuestos;}
		public void setImpuestos(Float data){this.Impuestos=data;this.LaunchEvent();};

		// Usuario de creación
		private String UsuarioCreacion;
		public String getUsuarioCreacion() {return UsuarioCreacion;}
		public void setUsuarioCreacion(String data){this.UsuarioCreacion=data;this.LaunchEvent();};
		private String UsuarioCreacion_Nombre;
		public String getUsuarioCreacion_Nombre() {return UsuarioCreacion_Nombre;}
		public void setUsuarioCreacion_Nombre(String data){this.UsuarioCreacion_Nombre=data;this.LaunchEvent();};
		/**
		 * The array reference is stored and returned as given; no copy is taken.
		 */
		private byte[] UsuarioCreacion_Foto;
		public byte[] getUsuarioCreacion_Foto() {return UsuarioCreacion_Foto;}
		public void setUsuarioCreacion_Foto(byte[] data){this.UsuarioCreacion_Foto=data;this.LaunchEvent();};

	/**
	 * Starts at 0, while the other fields start as null.
	 */
	private Integer Numfiscal = 0;
		public Integer getNumfiscal() {return Numfiscal;}
		public void setNumfiscal(Integer data){this.Numfiscal=data;this.LaunchEvent();};
	
	private String FechaCreacion = null;
		public String getFechaCreacion() {return FechaCreacion;}
		public void setFechaCreacion(String data){this.FechaCreacion=data;this.LaunchEvent();};
	
	private String Estado;
		public String getEstado() {return Estado;}
		public void setEstado(String data){this.Estado=data;this.LaunchEvent();};
	private String Clase;
		public String getClase() {return Clase;}
		public void setClase(String data){this.Clase=data;this.LaunchEvent();};
	
	//referencias
	private String Analitica;
		public String getAnalitica() {return Analitica;}
		public void setAnalitica(String data){this.Analitica=data;this.LaunchEvent();};

		private String Analitica_Nombre;
		public String getAnalitica_Nombre() {return Analitica_Nombre;}
		public void setAnalitica_Nombre(String data){this.Analitica_Nombre=data;this.LaunchEvent();};

	private String Tarifa;
		public String getTarifa() {return Tarifa;}
		public void setTarifa(String data){this.Tarifa=data;this.LaunchEvent();};

		private String Tarifa_Nombre;
		public String getTarifa_Nombre() {return Tarifa_Nombre;}
		public void setTarifa_Nombre(String data){this.Tarifa_Nombre=data;this.LaunchEvent();};


	/**
	 * Only gates LaunchEvent; setters still store their values while frozen.
	 */
	private boolean IsFreezed = false;
 
	//HELPERS
	public void Freeze(){
		this.IsFreezed = true;
		};
		
		/**
		 * Fires one change notification before clearing the flag, even when no setter ran while
		 * frozen; the listener runs while IsFreezed is still true, so setters it calls do not fire
		 * again.
		 */
		public void UnFreeze(){
			if (this.onDocumentoCabeceraListener!=null)
				this.onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);

			this.IsFreezed = false;
			};
			
	/**
	 * Single gate for every setter: fires only when a listener is present and the header is not
	 * frozen.
	 */
	private void LaunchEvent(){
		if (   this.onDocumentoCabeceraListener!=null 
				&& (this.IsFreezed == false)
				)
				this.onDocumentoCabeceraListener.onDocumentoCabeceraChanged(this);
		};
		
}
