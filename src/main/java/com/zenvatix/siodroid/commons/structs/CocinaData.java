/*
 * Holds everything needed to lay out one kitchen ticket: business and customer header text, float
 * totals, string flags, and three item lists. Those lists are legs (lines), header lines and
 * footer lines. Each leg can carry its own lists of supplements, modifiers and item names. Every
 * list starts out null, and the matching Add method creates it on first use, while each count
 * getter returns 0 until that happens. The nested types are inner, non-static classes, so outside
 * code creates them through an instance, for example data.new CocinaLegData(). The String
 * overloads of the Add methods use this instance as the outer one.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class CocinaData
{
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
   public String NumCocina = null;
   public String FechaHora = null;
   public String Articulos = null;
   public String Gracias = null;
   public byte[] Logotipo = null;
   /**
    * The Float and Integer totals start at zero, not null, so reading them before they are
    * assigned is safe to unbox. The leg-level Float fields have no initializer and stay null until
    * they are set.
    */
   public Float Total = 0.0f;
   public String Fecha = null;
   public String Hora = null;
   public String Empleado = null;
   public String imprimir_descuento = null;
   public String cortar_papel = null;
   public String label_cliente = null;
   public String nombre_cliente = null;
   public String nif_cliente = null;
   public String nif2_cliente = null;
   public String direccion_cliente = null;
   public String poblacion_cliente = null;
   public String cpostal_cliente = null;
   public String provincia_cliente = null;
   public String telefono_cliente = null;
   public String label_articulos = null;
   public Float total_subtotal = 0.0f;
   public Float total_descuento = 0.0f;
   public String label_descuento = null;
   public String label_impuesto = null;
   public Float total_entregado = 0.0f;
   public Float total_cambio = 0.0f;
   public String imprimir_cliente = null;
   public String no_imprimir_cliente = null;
   public String is_nif2_cliente = null;
   public String isnot_nif2_cliente = null;
   public String imprimir_puesto = null;
   public String nombre_puesto = null;
   public String label_facturaabono = null;
   /**
    * Null until the first AddLeg call. Use getLegsCount instead of Legs.size() when no leg may
    * have been added yet.
    */
   public CocinaLegDataList Legs = null;
   public String imprimir_comensales = null;
   public String imprimir_division = null;
   public Integer comensales = 0;
   public Float dividirentre = 0.0f;
   public Float importedividir = 0.0f;
   /**
    * Defaults to "No", unlike most of the other String flags, which start out null.
    */
   public String cargar_logotipo = "No";
   //nombre del puesto donde se imprime
   public String nombre_impresora = null;
   public String nombre_puesto_preparacion;
   //nombre del lote de envío
    public String nombre_zona = null;

   public String ISIVAINCLUIDO = null;
   public String ISNOTIVAINCLUIDO = null;

   public String ISCABECERALIBRE = null;
   public String ISNOTCABECERALIBRE = null;
   public String MUSTPRINTLOGOTIPOCABECERA = null;
   public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
   public String MUSTPRINTLOGOTIPOPIE = null;
   public String MUSTNOTPRINTLOGOTIPOPIE = null;
   public String MUSTOPENDRAWER = null;
   public String IMPRIMIRCOMENSALES = null;
   public String NOIMPRIMIRCOMENSALES = null;
   public String MUSTBEEP = null;
   public String NAMEVALUE;
   public String NAMETITLE;
   /**
    * These two pairs start with opposite values ("Yes"/"No" and "No"/"Yes"). Updating one side
    * without the other leaves the pair reading the same on both sides.
    */
   public String ISFULLCODEPRINTING = "Yes";
   public String ISNOTFULLCODEPRINTING = "No";
   public String ISNAMED = "No";
   public String ISNOTNAMED = "Yes";
   public String MUSTPRINTTARIFA = null;
   public String MUSTNOTPRINTTARIFA = null;
   public String tarifa = null;
   public String INVERTED_ENABLED=null;
   public String INVERTED_DISABLED=null;
   public CocinaCabDataList Cabs = null;

   public CocinaPieDataList Pies = null;

   public String ISPRINTCABECERA = null;
   public String ISPRINTPRECIOS = null;
   public String ISNOTPRINTPRECIOS = null;
   public String ISPRINTLARGE = null;

   public CocinaData()
   {

   }

   /**
    * Returns 0 for a list that was never created and the list size otherwise. getCabecerasCount
    * and getPiesCount follow the same rule for Cabs and Pies.
    */
   public int getLegsCount()
   {
      if (Legs == null)
         return 0;
      return Legs.size();
   }
   /**
    * Creates Legs lazily, so the first call turns null into a one-element list. Adding null or the
    * same object twice is not rejected; both simply become extra entries.
    */
   public void AddLeg(CocinaLegData NewLeg)
   {
      if (Legs == null)
         Legs = new CocinaLegDataList();
      Legs.add(NewLeg);
   }
   /**
    * Wraps a description in a new leg, which sets only TicketDescription, and adds it through the
    * object overload.
    */
   public void AddLeg(String TicketDescription)
   {
      AddLeg(new CocinaLegData(TicketDescription));
   }

   public int getCabecerasCount()
   {
      if (Cabs == null)
         return 0;
      return Cabs.size();
   }
   public void AddCabecera(CocinaCabData NewCabecera)
   {
      if (Cabs == null)
         Cabs = new CocinaCabDataList();
      Cabs.add(NewCabecera);
   }
   public void AddCabecera(String TicketDescription)
   {
      AddCabecera(new CocinaCabData(TicketDescription));
   }

   public int getPiesCount()
   {
      if (Pies == null)
         return 0;
      return Pies.size();
   }
   public void AddPie(CocinaPieData NewPie)
   {
      if (Pies == null)
         Pies = new CocinaPieDataList();
      Pies.add(NewPie);
   }
   public void AddPie(String TicketDescription)
   {
      AddPie(new CocinaPieData(TicketDescription));
   }

   public class CocinaLegDataList extends ArrayList<CocinaLegData>
   {
   }
   
   /**
    * One ticket line. Its supplements and modifiers are kept in separate lazily created lists,
    * each with its own count getter.
    */
   public class CocinaLegData
   {

      public String Codigo_Articulo;
      public String Nombre_Articulo;
      /**
       * Filled through AddNombreArticulo, with each name wrapped in a NombresArticulos entry.
       */
      public ArrayList<NombresArticulos> Nombres_Articulo;
      public String TextoCocina;
      public Float Unidades;
      public String TextoUnidades;
      public Float Precio_Unitario;
      public String TicketDescription = null;

      public String IsDelete;
      public String IsTextoCocina;
      public String ISPRINTPRECIOS = null;
      public String ISNOTPRINTPRECIOS = null;
      public String ISWITHDECIMALS;
      public String ISWITHOUTDECIMALS;
      public CocinaSuplementosDataList Suplementos = null;
      public CocinaModificadoresDataList Modificadores = null;

      /**
       * Only this constructor creates Nombres_Articulo; Suplementos and Modificadores are left for
       * their Add methods to create.
       */
      public CocinaLegData()
      {
         Nombres_Articulo = new ArrayList<NombresArticulos>();
      }
      /**
       * Sets only TicketDescription. Nombres_Articulo, Suplementos and Modificadores all stay null
       * here.
       */
      public CocinaLegData(String TituloDescripcion)
      {
         TicketDescription = TituloDescripcion;
      }

      public int getSuplementosCount()
      {
         if (Suplementos == null)
            return 0;
         return Suplementos.size();
      }
      /**
       * Creates Suplementos on the first call and then appends. getSuplementosCount returns 0
       * until this has run once.
       */
      public void AddSuplemento(CocinaSuplementosData NewSuplementos)
      {
         if (Suplementos == null)
            Suplementos = new CocinaSuplementosDataList();
         Suplementos.add(NewSuplementos);
      }
      public void AddSuplemento(String TicketDescription)
      {
         AddSuplemento(new CocinaSuplementosData(TicketDescription));
      }

      public int getModificadoresCount()
      {
         if (Modificadores == null)
            return 0;
         return Modificadores.size();
      }
      /**
       * Same lazy creation as AddSuplemento, applied to Modificadores. The parameter name does not
       * change the type: it takes a CocinaModificadoresData.
       */
      public void AddModificador(CocinaModificadoresData NewSuplementos)
      {
         if (Modificadores == null)
            Modificadores = new CocinaModificadoresDataList();
         Modificadores.add(NewSuplementos);
      }
      public void AddModificador(String TicketDescription)
      {
         AddModificador(new CocinaModificadoresData(TicketDescription));
      }

      public void AddNombreArticulo(String Nombre){

         Nombres_Articulo.add(new NombresArticulos(Nombre));
      }

   }
   public class CocinaModificadoresDataList extends ArrayList<CocinaModificadoresData>
   {
   }
   public class CocinaSuplementosDataList extends ArrayList<CocinaSuplementosData>
   {
   }
   /**
    * Wraps one name string, so name lists hold objects that can gain fields later without changing
    * the list types.
    */
   public class NombresArticulos{
      public String Nombre_Articulo_S;
      public NombresArticulos(){}
      public NombresArticulos(String nombre){
         this.Nombre_Articulo_S = nombre;
      }
   }
   /**
    * Unlike the leg type, both of its constructors set up Nombres_Articulo, because the String one
    * chains to this().
    */
   public class CocinaSuplementosData
   {
      public String Codigo_Articulo;
      public String Nombre_Articulo;
      public ArrayList<NombresArticulos> Nombres_Articulo;
      public Float Unidades;
      public Float Precio_Unitario;
      public Float Precio_Total;
      /**
       * A supplement starts out with price printing off ("No") and its negation on ("Yes"),
       * independent of the leg's own price flags, which start out null.
       */
      public String ISPRINTPRECIOS = "No";
      public String ISNOTPRINTPRECIOS = "Yes";
      public String texto = null;
      public CocinaSuplementosData() {
         Nombres_Articulo = new ArrayList<NombresArticulos>();
      }
      public CocinaSuplementosData(String TexTo)
      {
         this();
         texto = TexTo;
      }
      public void AddNombreArticulo(String Nombre){
         Nombres_Articulo.add(new NombresArticulos(Nombre));
      }
   }
   /**
    * The String constructor calls this() first, so Nombres_Modificador exists before Modificador
    * is set, and AddNombreModificador works after either constructor.
    */
   public class CocinaModificadoresData
   {
      public String Modificador;
      public ArrayList<NombresArticulos> Nombres_Modificador;
      public CocinaModificadoresData(String Texto){
         this();
         Modificador = Texto;
      }
      public CocinaModificadoresData(){
         Nombres_Modificador = new ArrayList<NombresArticulos>();
      }
      public void AddNombreModificador(String Nombre){
         Nombres_Modificador.add(new NombresArticulos(Nombre));
      }
   }
   public class CocinaPieDataList extends ArrayList<CocinaPieData>
   {
   }

   /**
    * Footer and header entries (CocinaPieData, CocinaCabData) each hold one text line in texto,
    * filled by AddPie(String) and AddCabecera(String).
    */
   public class CocinaPieData
   {
      public String texto = null;

      public CocinaPieData() { }
      public CocinaPieData(String TexTo)
      {
         texto = TexTo;
      }
   }
   public class CocinaCabDataList extends ArrayList<CocinaCabData>
   {
   }

   public class CocinaCabData
   {
      public String texto = null;

      public CocinaCabData() { }
      public CocinaCabData(String TexTo)
      {
         texto = TexTo;
      }
   }

}
