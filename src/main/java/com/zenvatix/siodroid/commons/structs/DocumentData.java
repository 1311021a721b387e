/*
 * Holds the content of one printed document: business and customer header text, float totals,
 * string flags, and three lazily created lists. These lists are item lines (Legs), tax breakdown
 * rows (Imps) and header lines (Cabs). The Add methods create their list on first use, and the
 * count getters return 0 while a list is still null. The nested types are inner classes, so
 * outside code builds them through an instance, for example doc.new DocumentLegData().
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class DocumentData
{
   /**
    * Class and ClassAnalitica are plain strings set by the caller. Nothing in this type reads
    * them.
    */
   public String Class = null;
   public String ClassAnalitica = null;

   public String BetType = null;
   public String NombreFiscal = null;
   public String NombreEmpresa = null;
   public String Direccion = null;
   public String Poblacion = null;
   public String Provincia = null;
   public String CPostal = null;
   public String Telefono = null;
   public String Fax = null;
   public String Email = null;
   public String NIF = null;
   public String NumFactura = null;
   public String FechaHora = null;
   public String Articulos = null;
   public String Gracias = null;
   public byte[] Logotipo = null;
   public Float Total = 0.0f;
   public String Fecha = null;
   public String Hora = null;
   public String Empleado = null;
   public String imprimir_descuento = null;
   public String label_cliente = null;
   public String nombre_cliente = null;
   public String nif_cliente = null;
   public String direccion_cliente = null;
   public String poblacion_cliente = null;
   public String cpostal_cliente = null;
   public String provincia_cliente = null;
   public String label_articulos = null;
   public Float total_subtotal = 0.0f;
   public Float total_descuento = 0.0f;
   public String label_descuento = null;
   public String label_impuesto = null;
   public Float total_entregado = 0.0f;
   public Float total_cambio = 0.0f;
   public String imprimir_analitica = null;
   public String cargar_logotipo = null;
   /**
    * Legs, Imps and Cabs stay null until their Add method first runs. Call the count getters
    * before iterating over them directly.
    */
   public DocumentLegDataList Legs = null;
   public DocumentImpDataList Imps = null;
   
   public String ISIVAINCLUIDO = null;
   public String ISNOTIVAINCLUIDO = null;
   public String ISCABECERALIBRE = null;
   public String ISNOTCABECERALIBRE = null;
   public String MUSTPRINTLOGOTIPOCABECERA = null;
   public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
   public String MUSTPRINTLOGOTIPOPIE = null;
   public String MUSTNOTPRINTLOGOTIPOPIE = null;
   public DocumentCabDataList Cabs = null;  

   public DocumentData()
   {

   }

   /**
    * Returns 0 when Legs was never created and its size otherwise. getImpsCount and
    * getCabecerasCount follow the same rule.
    */
   public int getLegsCount()
   {
      if (Legs == null)
         return 0;
      return Legs.size();
   }
   /**
    * Creates the list on first use and appends without any checks, so duplicate or null entries
    * are kept as given.
    */
   public void AddLeg(DocumentLegData NewLeg)
   {
      if (Legs == null)
         Legs = new DocumentLegDataList();
      Legs.add(NewLeg);
   }
   public void AddLeg(String TicketDescription)
   {
      AddLeg(new DocumentLegData(TicketDescription));
   }
   
   public int getImpsCount()
   {
      if (Imps == null)
         return 0;
      return Imps.size();
   }
   public void AddImp(DocumentImpData NewImp)
   {
      if (Imps == null)
         Imps = new DocumentImpDataList();
      Imps.add(NewImp);
   }
   public void AddImp(String TicketDescription)
   {
      AddImp(new DocumentImpData(TicketDescription));
   }

   public int getCabecerasCount()
   {
      if (Cabs == null)
         return 0;
      return Cabs.size();
   }
   public void AddCabecera(DocumentCabData NewCabecera)
   {
      if (Cabs == null)
         Cabs = new DocumentCabDataList();
      Cabs.add(NewCabecera);
   }
   public void AddCabecera(String TicketDescription)
   {
      AddCabecera(new DocumentCabData(TicketDescription));
   }

   public class DocumentLegDataList extends ArrayList<DocumentLegData>
   {
   }
   
   /**
    * One item line. Its Float amounts have no initializer and start as null, so they must be set
    * before they are unboxed. Porcentaje_Descuento is held as text, while Importe_Descuento is
    * numeric.
    */
   public class DocumentLegData
   {
      public String Codigo_Articulo;
      public String Nombre_Articulo;
      public Float Unidades;
      public Float Precio_Unitario;
      public Float Precio_Bruto;
      public String Porcentaje_Descuento;
      public Float Importe_Descuento;
      public Float Precio_Total;
      public String TicketDescription = null;
      
      public String imprime_descuento = null;
      
      public DocumentLegData() {}
      public DocumentLegData(String TituloDescripcion)
      {
         TicketDescription = TituloDescripcion;
      }
   }
   
   public class DocumentImpDataList extends ArrayList<DocumentImpData>
   {
   }

   /**
    * One tax breakdown row. base_imponible and cuota_impuesto start at 0.0f, so a row that is
    * created but never filled still has zero amounts.
    */
   public class DocumentImpData
   {
      
      public Float base_imponible = 0.0f;
      public String porcentaje = null;
      public Float cuota_impuesto = 0.0f;
      
      public DocumentImpData() { }
      public DocumentImpData(String TexTo)
      {
      }
   }
   
   public class DocumentCabDataList extends ArrayList<DocumentCabData>
   {
   }

   /**
    * Holds a single header text line, set by AddCabecera(String).
    */
   public class DocumentCabData
   {
      public String texto = null;

      public DocumentCabData() { }
      public DocumentCabData(String TexTo)
      {
         texto = TexTo;
      }
   }
}
