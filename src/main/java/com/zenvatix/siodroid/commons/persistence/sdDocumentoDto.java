/*
 * Header discount record: as sdDocumento reads it, Tipo "1" marks a percentage held in
 * Descuento_Percent and "2" a fixed amount held in Descuento_Importe. Every setter notifies the
 * single listener, with no freeze flag here, and instances sort by Linea.
 */
package com.zenvatix.siodroid.commons.persistence;

/**
*
* Clase contenedora de los datos de un descuento de cabecera de un documento.
* A través de setOnDocumentoDtoListener se notificarán los cambios
* mediante el evento onDocumentoDtoChanged()
*
*/


public class sdDocumentoDto  implements Comparable<sdDocumentoDto>{

	public sdDocumentoDto()
		{
		super();
		}

	/**
	 * Orders ascending by Linea through subtraction; a null argument fails the instanceof test and
	 * throws ClassCastException, and a null Linea on either side throws NullPointerException when
	 * unboxed.
	 */
	@Override
	public int compareTo(sdDocumentoDto obj) {
		
		 if (!(obj instanceof sdDocumentoDto))
	          throw new ClassCastException("A sdDocumentoDto object expected.");
		 int anotherLineObjInt = obj.getLinea();
	     int thisLineObjInt=this.Linea.intValue();

	 return thisLineObjInt-anotherLineObjInt;

	}
	

	/**
	*
	* Evento que se invocará cuando cambien las propiedades
	*
	*/
	public interface OnDocumentoDtoListener{
	 void onDocumentoDtoChanged(sdDocumentoDto dto);
	}
	
	transient OnDocumentoDtoListener onDocumentoDtoListener= null;
	
	/**
	* Añadiremos nuestra clase como listener de eventos
	*/
	public void setOnDocumentoDtoListener(OnDocumentoDtoListener l) {
	this.onDocumentoDtoListener = l;
	} 
	public void clearAllListeners() {
		this.onDocumentoDtoListener = null;
	} 
	
	//Campo
	private Integer Linea;
		public Integer getLinea() {return Linea;}
		public void setLinea(Integer data){this.Linea=data;this.LaunchEvent();};
	private String Tipo;
		public String getTipo() {return Tipo;}
		public void setTipo(String data){this.Tipo=data;this.LaunchEvent();};
	private Float Descuento_Percent;
		public Float getDescuento_Percent() {return Descuento_Percent;}
		public void setDescuento_Percent(Float data){this.Descuento_Percent=data;this.LaunchEvent();};
	private Float Descuento_Importe;
		public Float getDescuento_Importe() {return Descuento_Importe;}
		public void setDescuento_Importe(Float data){this.Descuento_Importe=data;this.LaunchEvent();};
	private String Descuento;
		public String getDescuento() {return Descuento;}
		public void setDescuento(String data){this.Descuento=data;this.LaunchEvent();};
	private String Descuento_Nombre;
		public String getDescuento_Nombre() {return Descuento_Nombre;}
		public void setDescuento_Nombre(String data){this.Descuento_Nombre=data;this.LaunchEvent();};
	  
		
/**
 * Fires on every setter call, even while the owning document is frozen; the document's handler
 * then checks its own flag.
 */
private void LaunchEvent(){
	if (this.onDocumentoDtoListener!=null)
		this.onDocumentoDtoListener.onDocumentoDtoChanged(this);
	}
}
