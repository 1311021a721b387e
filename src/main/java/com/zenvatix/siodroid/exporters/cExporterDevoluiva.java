/*
 * Builds an XML document from an sdTicket using Simple XML annotated classes: a root Ticket
 * holding a supplier, an array of ticketLine and an array of tax. convertTicketToXML first calls
 * convertTicketToInternalClass, which copies header totals, reformats the creation timestamp,
 * fills supplier data from CLNT configuration, then adds the flattened lines and the ticket's tax
 * summary, before the Persister writes the tree out. The tax type label is chosen from the CLNT
 * REGION value, and isActive requires both a CLNT switch and a region flag.
 */
package com.zenvatix.siodroid.exporters;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class cExporterDevoluiva extends cExporterSkeleton {

	/**
	 * Convertir el ticket pasado como parametro en un formato interno al programa para ser luego serializado.
	 */
	private Ticket convertTicketToInternalClass(sdTicket Ticket){
		
		// A null ticket gives a null internal object, which convertTicketToXML passes on as a null
		// string.
		if(Ticket != null){
			Ticket returnValue=new Ticket();
			
			returnValue.TicketNumber = Ticket.GetCabecera().getNumticket().toString();
			
			// Without the DEVOLUIVA_CUSTOMER extra info, CustomerId is an empty string rather than
			// null.
			if(Ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
				returnValue.CustomerId = Ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
			else
				returnValue.CustomerId="";
			
			returnValue.ServiceType = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SERVICE_TYPE");

			// The header stores creation time as a compact yyyyMMddHHmmss string, which is split
			// here into a yyyy/MM/dd date and an HH:mm:ss time.
			java.text.SimpleDateFormat input = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			java.util.Date inputfecha = null;
			
			try {
				inputfecha = input.parse(Ticket.GetCabecera().getFechaCreacion());
			} catch (ParseException e) {
				// An unparseable timestamp does not abort the export; Date and Time are both
				// written as empty strings instead.
				inputfecha = null;
			}
			
			if (inputfecha != null){
				SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd");
				returnValue.Date = new StringBuilder(output.format(inputfecha)).toString();

				output = new SimpleDateFormat("HH:mm:ss");
				returnValue.Time = new StringBuilder(output.format(inputfecha)).toString();
			} else{
				returnValue.Date = "";
				returnValue.Time = "";
			}
			
			returnValue.PosId = Ticket.GetCabecera().getCajaFiscal();
			returnValue.Subtotal = Ticket.GetCabecera().getBaseImponible();
			returnValue.Tax = Ticket.GetCabecera().getImpuestos();
			returnValue.Total = Ticket.GetCabecera().getImporte();
			returnValue.TaxIncluded = Ticket.GetCabecera().getImpuestoIncluido();
			returnValue.Supplier = new Ticket.supplier();
			// fillSupplierInfo fills the object it is given and returns that same object, or null
			// if it was given null.
			returnValue.Supplier = fillSupplierInfo(returnValue.Supplier);
			
			ArrayList<ticketLine> listTicketLine = new ArrayList<ticketLine>();
			// The list is filled and returned by the helper, then turned into an array because the
			// Lines field is mapped with ElementArray.
			listTicketLine = fillTicketLines(Ticket, listTicketLine);
			returnValue.Lines = listTicketLine.toArray(new ticketLine[listTicketLine.size()]);
			
			ArrayList<tax> listTax = new ArrayList<tax>();
			listTax = fillTicketTaxes(Ticket, listTax);
			returnValue.TaxSummary = listTax.toArray(new tax[listTax.size()]);
			
			return returnValue;
		} else
			return null;
	}
	
	/**
	 * Serializar el ticket pasado como parametro y devolverlo en un String XML.
	 */
	@Override
	protected String convertTicketToXML(sdTicket Ticket){
		Ticket internalClass = convertTicketToInternalClass(Ticket);
		
		if(internalClass != null){
			Serializer serializer = new Persister();
			String returnValue;
			ByteArrayOutputStream write_stream = new ByteArrayOutputStream();
			
			try {
				// Any serialization error is printed and turns into a null result, so callers must
				// handle null as well as a valid XML string.
				serializer.write(internalClass, write_stream);
				// ByteArrayOutputStream.toString() decodes the bytes with the platform default
				// charset.
				returnValue = write_stream.toString();
			} catch (Exception e) {
				returnValue = null;
				e.printStackTrace();
			}

			return returnValue;
		} else 
			return null;
	}
	
	/**
	 * Rellenar la info del nodo Supplier con los datos de configuracion.
	 */
	private Ticket.supplier fillSupplierInfo(Ticket.supplier supplier){
		if(supplier != null){
			// Each supplier value is read from the CLNT configuration group, one key per XML
			// element.
			supplier.Id = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID");
			supplier.Name = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_NAME");
			supplier.CompanyName = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COMPANYNAME");
			supplier.TaxId = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_TAXID");
			supplier.Address = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ADDRESS");
			supplier.City = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_CITY");
			supplier.Province = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_PROVINCE");
			supplier.ZipCode = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ZIPCODE");
			supplier.Country = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COUNTRY");
			return supplier;
		}else
			return null;
	}
	
	/**
	 * Extraer la info de las lineas de ticket dentro de ticket en un formato interno del programa.
	 */
	private ArrayList<ticketLine> fillTicketLines(sdTicket Ticket, ArrayList<ticketLine> listTicketLine){
		String RegionConfigValue = gsConfigData.GetConfig("CLNT", "REGION");
		listTicketLine.clear();
		// The ticket's lineasLockObject is held for the whole walk over lines and supplements, so
		// code that uses the same lock cannot change the lines while they are being copied.
		synchronized (Ticket.lineasLockObject) {
			for (sdTicketLinea element : Ticket.GetLineasTicket()) {
				ticketLine line = new ticketLine();
				
				// The description is the line's own name when that is set, and otherwise the
				// article name.
				if(pBasics.isNotNullAndEmpty(element.getNombre()))
					line.Description = element.getNombre();
				else
					line.Description = element.getNombreArticulo();
				
				line.Quantity = element.getUnidades();
				line.UnitType = "Unidades";
				line.UnitPrice = element.getImporteArticulo();
				line.LineTotal = element.getImporteTotal();
				
				line.TaxRate = Float.valueOf(0);
				line.TaxAmount = Float.valueOf(0);
				
				// Only the first tax entry of a line is used: its percentage becomes TaxRate, and
				// TaxAmount is total minus the base, e.g. total 12.10 and base 10.00 give 2.10.
				// Lines without taxes keep rate and amount at 0.
				if(element.GetImpuestos() != null && element.GetImpuestos().size() > 0){
					sdTicketLineaImpuesto TicketLineImp = element.GetImpuestos().get(0);
					if (TicketLineImp != null){
						line.TaxRate = TicketLineImp.getPorcentajeIVA();
						line.TaxAmount = element.getImporteTotal() - element.ImporteTotalBase;
					}
				}
				
				// REGION "1" labels the tax IVA, "2" labels it IGIC, and any other value,
				// including null, gives OTHER.
				if(pBasics.isEquals(RegionConfigValue, "1"))
					line.TaxType = "IVA";
				else if(pBasics.isEquals(RegionConfigValue, "2"))
					line.TaxType = "IGIC";
				else
					line.TaxType = "OTHER";
				
				listTicketLine.add(line);
				
				// Each supplement becomes its own line right after its parent line, built with the
				// same name, tax and region rules as the parent.
				if(element.getSuplementos() != null){
					for (sdTicketLinea LineaSuplemento : element.GetSuplementos()) {
						ticketLine lineSuplemento = new ticketLine();
						
						if(pBasics.isNotNullAndEmpty(LineaSuplemento.getNombre()))
							lineSuplemento.Description = LineaSuplemento.getNombre();
						else
							lineSuplemento.Description = LineaSuplemento.getNombreArticulo();
						
						lineSuplemento.Quantity = LineaSuplemento.getUnidades();
						lineSuplemento.UnitType = "Unidades";
						lineSuplemento.UnitPrice = LineaSuplemento.getImporteArticulo();
						lineSuplemento.LineTotal = LineaSuplemento.getImporteTotal();
						
						lineSuplemento.TaxRate = Float.valueOf(0);
						lineSuplemento.TaxAmount = Float.valueOf(0);
						
						if (LineaSuplemento.GetImpuestos() != null && LineaSuplemento.GetImpuestos().size() > 0){
							sdTicketLineaImpuesto TicketLineaSupImp = LineaSuplemento.GetImpuestos().get(0);
							if (TicketLineaSupImp != null){
								lineSuplemento.TaxRate = TicketLineaSupImp.getPorcentajeIVA();
								lineSuplemento.TaxAmount = LineaSuplemento.getImporteTotal() - LineaSuplemento.ImporteTotalBase;
							}
						}
						
						if(pBasics.isEquals(RegionConfigValue, "1"))
							lineSuplemento.TaxType = "IVA";
						else if(pBasics.isEquals(RegionConfigValue, "2"))
							lineSuplemento.TaxType = "IGIC";
						else
							lineSuplemento.TaxType = "OTHER";
						
						listTicketLine.add(lineSuplemento);
					}
				}
			}
		}
		return listTicketLine;
	}
	
	/**
	 * Extraer la info de los impuestos del ticket.
	 */
	private ArrayList<tax> fillTicketTaxes(sdTicket Ticket, ArrayList<tax> listTax){
		// The passed list is emptied first, so it ends up holding only this ticket's tax entries.
		listTax.clear();
		for (sdTicketImpuesto TicketImp : Ticket.GetImpuestosTicket()) {
			
			tax TicketTax = new tax();
			
			// The region is read again for every tax entry and mapped to the same labels used for
			// the lines.
			String RegionConfigValue = gsConfigData.GetConfig("CLNT", "REGION");
			if(pBasics.isEquals(RegionConfigValue, "1"))
				TicketTax.Type = "IVA";
			else if(pBasics.isEquals(RegionConfigValue, "2"))
				TicketTax.Type = "IGIC";
			else
				TicketTax.Type = "OTHER";
			
			// Base, percentage and amount are copied unchanged from each ticket tax entry, one
			// summary element per entry.
			TicketTax.TaxableAmount = TicketImp.getBase_Imponible();
			TicketTax.Rate = TicketImp.getPorcentaje();
			TicketTax.Amount = TicketImp.getCuota();
			listTax.add(TicketTax);
		}
		return listTax;
	}

	@Override
	protected void defineFields() {}
	
	public static boolean isActive() {
		// Any value other than "S", including a missing one, is set to "N", so only "S" passes
		// this check.
		String configValue = gsConfigData.GetConfig("CLNT","DEVOLUIVA_ACTIVADO");
		if (!pBasics.isEquals(configValue,"S"))
			configValue="N";
		if (pBasics.isEquals(configValue,"S")) {
			// The exporter is active only when the CLNT switch is "S" and the region's DEVOLUIVA
			// flag is true as well.
			if (gsRegionData.GetConfigBoolean("DEVOLUIVA"))
				return true;
		}
		return false;
	}

	@Override
	protected String getFieldHeader() {
		// This prefix is returned as the field header for this exporter.
		return "DIVA_";
	}

	@Override
	public String getConfigurationCaption() {
		// This exporter returns null as its configuration caption.
		return null;
	}
	
	/**
	 * The XML root element is named Ticket, and its children are written in field order from the
	 * annotations below.
	 */
	@Root(name="Ticket")
	public static class Ticket{
		@Element(name="TicketNumber")
		String TicketNumber;
		@Element(name="CustomerId")
		String CustomerId;
		@Element(name="ServiceType")
		String ServiceType;
		@Element(name="Date")
		String Date;
		@Element(name="Time")
		String Time;
		@Element(name="PosId")
		String PosId;
		@Element(name="Subtotal")
		Float Subtotal;
		@Element(name="Tax")
		Float Tax;
		@Element(name="Total")
		Float Total;
		@Element(name="TaxIncluded")
		String TaxIncluded;
		@Element(name="Supplier")
		supplier Supplier;
		@ElementArray(name="Lines")
		ticketLine[] Lines;
		@ElementArray(name="TaxSummary")
		tax[] TaxSummary;
		
		/**
		 * The supplier is nested inside Ticket and is filled only from configuration values, never
		 * from the ticket itself.
		 */
		public static class supplier{
			@Element(name="Name")
			String Name;
			@Element(name="TaxId")
			String TaxId;
			@Element(name="Address")
			String Address;
			@Element(name="CompanyName")
			String CompanyName;
			@Element(name="City")
			String City;
			@Element(name="Province")
			String Province;
			@Element(name="ZipCode")
			String ZipCode;
			@Element(name="Country")
			String Country;
			@Element(name="Id")
			String Id;
		}
	}
	
	/**
	 * There is one TicketLine element for each sale line and for each supplement, all inside the
	 * Lines array.
	 */
	@Root(name="TicketLine")
	public static class ticketLine{
		@Element(name="Description")
		String Description;
		@Element(name="Quantity")
		Float Quantity;
		@Element(name="UnitType")
		String UnitType;
		@Element(name="UnitPrice")
		Float UnitPrice;
		@Element(name="TaxType")
		String TaxType;
		@Element(name="LineTotal")
		Float LineTotal;
		@Element(name="TaxRate")
		Float TaxRate;
		@Element(name="TaxAmount")
		Float TaxAmount;
	}
	
	/**
	 * There is one Tax element for each ticket tax entry, inside the TaxSummary array.
	 */
	@Root(name="Tax")
	public static class tax{
		@Element(name="Type")
		String Type;
		@Element(name="TaxableAmount")
		Float TaxableAmount;
		@Element(name="Rate")
		Float Rate;
		@Element(name="Amount")
		Float Amount;
	}
}
