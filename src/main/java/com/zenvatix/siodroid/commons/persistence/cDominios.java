/*
 * Gives the app its named value lists for settings and record fields, each filed under an id in
 * the shared collection. Initialize runs the framework's gsCommonDomains.Initialize and then every
 * builder here in a fixed sequence. ReloadTiposPago is the only other entry point, and it rebuilds
 * just the two payment-kind lists: their builders delete the old entry by id before adding, so the
 * hotel option follows gsConfigData at the time of the call. A few lists also depend on state read
 * while they are built, such as cCore._Version for article kinds. Database lookups only record a
 * connection name and SQL text; no query runs in this code. Several SQL filters reuse the letter
 * codes of the static lists, for example tm_Tarifas.Tipo '1' and '2' against DM_TIPO_TARIFA.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import static com.zenvatix.siobase.persistence.gsCommonDomains.DomainCollection;

// Each Create_Domain_* helper builds one lookup domain with its fixed values and registers it
// in gsCommonDomains.DomainCollection.
//
// Builds this module's lookup domains and appends each one to the shared
// gsCommonDomains.DomainCollection. Static lists store one-letter codes under "Key" and show the
// "Value" text. Database lists read "Codigo" and show "Nombre" from the "main" connection. Every
// builder sets the lookup name equal to the domain id.
//
// Builds static lookup data domains and registers each one in gsCommonDomains.DomainCollection.
//
// Builds the shared lookup domains and adds each one to gsCommonDomains.DomainCollection. Every
// builder follows the same pattern. LookupData domains pair with a BBDD lookup that names a
// connection and a query. LookupStatic domains pair with a List lookup whose entries are created
// in code and read through the "Key" and "Value" source fields. The lookup name always repeats the
// domain id, so change both together.
//
// Builds lookup domain definitions and registers each one in the shared
// gsCommonDomains.DomainCollection, where they are found by their domain id.
//
// Builds lookup domains and appends each one to the shared DomainCollection. Each method adds a
// new object without checking whether its Id is already present. Running one twice therefore
// leaves two entries with the same Id.
//
// Builds the lookup domains for this module and registers each one in the shared static
// DomainCollection. Each method makes a fresh gsDataDomain, configures it, and adds it as its
// final step.
//
// Static builders of lookup domains in two shapes. The NEXT_* domains are database lookups, each
// selecting one column from a table on the "main" connection. DM_COCINA1 to DM_COCINA3 are static
// lists with two fixed entries each.
//
// Registers the application's fixed lookup domains in the shared gsCommonDomains.DomainCollection.
// Each method builds one gsDataDomain, fills its lookup and appends it, and every domain here
// passes its own id as the lookup name.
//
// Private static methods that build individual data domains (lookup lists and database lookups)
// and register them in gsCommonDomains.DomainCollection.
public class cDominios {

    /**
     * Registers the framework's base domains (gsCommonDomains) and then every domain of this
     * class, in the order they are written, so gsDataDomainWrapper.InstanciaDomain finds them.
     */
    public static void Initialize() {
        // Called first, so whatever the framework registers is in place before any of this
        // module's domains are appended.
        gsCommonDomains.Initialize();
        // Each call below appends one finished domain. A builder that throws stops Initialize at
        // that point, and every domain after it stays unregistered, so a failing query string or
        // setter here takes a large part of the lookups with it.
        Create_Domain_PAX_Bauds();
        Create_Domain_TranDevice_Kind();
        Create_Domain_Tarifa_CambiarPrecios();
        Create_Domain_Pedir_Comensales();
        Create_Domain_Pedir_Customers();
        Create_Domain_Print_Tariff();
        Create_Domain_Print_Tax();
        Create_Domain_German_Work();
        Create_Domain_German_WorkAct();
        Create_Domain_Mano_Usuario();
        Create_Domain_DarkTheme();
        Create_Domain_Calculo_Tips();
        Create_Domain_Usuario_Perfil();
        Create_Domain_ZEmail();
        Create_Domain_Tipo_ImpresionCodBarImporte();
        Create_Domain_Tipo_PostAuth();
        Create_Domain_Tipo_StatusPostAuth();
        Create_Domain_PostAuth_Selector();
        Create_Domain_PostAuth_Never_Selector();
        Create_Domain_PrintVoucher_Selector();
        Create_Domain_Divisas();
        // These two builders remove any domain with their own id before adding one. That makes
        // them the only builders here that can run a second time without leaving a duplicate
        // entry, and ReloadTiposPago relies on it.
        Create_Domain_Tipo_Pago();
        Create_Domain_Tipo_Pago_NO_FEE();
        Create_Domain_Tipo_CobroRapido();
        Create_Domain_Tipos_Servicio_Pos();
        Create_Domain_Tarifas_Venta();
        Create_Domain_Tarifas_Compra();
        Create_Domain_Descuentos();
        Create_Domain_Usuarios();
        Create_Domain_Recargo();
        Create_Domain_TipoFees();
        Create_Domain_SiNo();
        Create_Domain_SiNoMesas();
        Create_Domain_Usuarios_Tipo_Acceso();
        Create_Domain_Usuarios_Tipo_Acceso_No_Training();
        Create_Domain_Impresoras_Cocina();
        Create_Domain_Alineacion_Divisa();
        // The entries of DM_TIPO_ARTICULO depend on cCore._Version at this moment. Changing that
        // value afterwards does not rebuild the list, because nothing here calls this builder
        // again.
        Create_Domain_Articulos_Tipo();
        Create_Domain_Imprimir_Ticket();
        Create_Domain_Imprimir();
        Create_Domain_Abrir_Cajon();
        Create_Domain_Visible();
        Create_Domain_Favorito();
        Create_Domain_Activo();
        Create_Domain_AutoManual();
        Create_Domain_FamiliaVisible();
        Create_Domain_Articulos_Balanza();
        Create_Domain_UsaCabeceraLibre();
        Create_Domain_Familias();
        Create_Domain_Idiomas();
        Create_Domain_Idiomas_Parametros();
        Create_Domain_Catalog_Categorias();
        Create_Domain_Catalog_Imagenes();
        Create_Domain_Permisos();
        Create_Domain_Orden_Familias();
        Create_Domain_Orden_Articulos();
        Create_Domain_Tipo_Descuentos();
        Create_Domain_Tipo_Recargo();
        Create_Domain_AutoInsercion();
        Create_Domain_Tipo_Ticket();
        Create_Domain_Tipo_Servicio();
        Create_Domain_Tipo_Servicio_Ambito();
        Create_Domain_Tipo_Puesto();
        Create_Domain_Agrupable();
        Create_Domain_PagoEnBarra();
        Create_Domain_Zonas();
        Create_Domain_MediosPago();
        Create_Domain_MediosPago_Tarjeta();
        Create_Domain_MediosPago_Propinas();
        Create_Domain_MediosPago_Fees();
        Create_Domain_MediosPago_NoPropinasNoVales();
        Create_Domain_MediosPago_NoPropinasNoFee();
        Create_Domain_Articulos();
        Create_Domain_ArticulosAlfabetico();
        Create_Domain_Articulos_Parametros();
        Create_Domain_Articulos_Familias();
        Create_Domain_Nombre_Clientes();
        Create_Domain_Nombre_Clientes_Activos();
        Create_Domain_Nombre_Proveedores();
        Create_Domain_Nombre_Proveedores_Activos();
        Create_Domain_Nombre_Familias();
        Create_Domain_Nombre_Usuarios();
        Create_Domain_Stock_Articulo_Normal();
        Create_Domain_Stock_Articulo_Training();
        Create_Domain_Tarifas();
        Create_Domain_Estado_Partes();
        Create_Domain_Tipo_Lineas_Partes();
        Create_Domain_Descripcion_Grupos();
        Create_Domain_Descripcion_Lineas_Partes();
        Create_Domain_Descripcion_Lineas_Partes_Training();
        Create_Domain_Propiedades();
        Create_Domain_PropiedadesValores();
        Create_Domain_Modificadores();
        Create_Domain_Packs();
        Create_Domain_GruposProduccion();
        Create_Domain_Diferenciaciones();
        Create_Domain_PrecioLibre();
        Create_Domain_PrecioLibreNever();
        Create_Domain_Marcajes();
        Create_Domain_CierreZ();
        Create_Domain_EstadoDocumento();
        Create_Domain_TipoTarifa();
        Create_Domain_Impuestos();
        // From here to the NEXT_DIVISA builder, each domain's query returns a code column aliased
        // NEXT from one table, next to the ordinary Codigo/Nombre lookups above.
        Create_Domain_Next_Idioma();
        Create_Domain_Next_Cliente();
        Create_Domain_Next_Proveedor();
        Create_Domain_Next_Tarifa();
        Create_Domain_Next_Zona();
        Create_Domain_Next_Descuento();
        Create_Domain_Next_TipoTicket();
        Create_Domain_Next_TipoServicio();
        Create_Domain_Next_Puesto();
        Create_Domain_Next_Orden_Familias();
        Create_Domain_Next_Orden_Articulos();
        Create_Domain_Next_Orden();
        Create_Domain_Next_Familia();
        Create_Domain_Next_Articulo();
        Create_Domain_Next_Propiedad();
        Create_Domain_Next_PropiedadesValor();
        Create_Domain_Next_Modificador();
        Create_Domain_Next_ModificadoresValor();
        Create_Domain_Next_Pack();
        Create_Domain_Next_PacksValor();
        Create_Domain_Next_Diferenciacion();
        Create_Domain_Next_Diferenciacion_PosCodigo();
        Create_Domain_Next_Diferenciacion_PosCodigoBarra();
        Create_Domain_Next_DiferenciacionesValor();
        Create_Domain_Next_Usuario();
        Create_Domain_Next_Medios();
        Create_Domain_Next_GruposProduccion();
        Create_Domain_Next_Impuestos();
        Create_Domain_Next_Divisas();
        Create_Domain_Cocina1();
        Create_Domain_Cocina2();
        Create_Domain_Cocina3();
        Create_Domain_Cocina4();
        Create_Domain_Cocina5();
        Create_Domain_Cocina6();
        Create_Domain_ControlaStock();
        Create_Domain_MediosImpresora();
        Create_Domain_Devolucion();
        Create_Domain_FuerzaModificadores();
        Create_Domain_FuerzaSuplementos();
        Create_Domain_Iva_Tarifas();
        Create_Domain_Demo();
        Create_Domain_TipoImpuestoEntidades_ConRecargo();
        Create_Domain_TipoImpuestoEntidades_SinRecargo();
        Create_Domain_Tarifa_Impuesto_Incluido();
        Create_Domain_ImpuestosCalculo();
        Create_Domain_Tipo_Impuestos();
        Create_Domain_ImpuestosFinales();
        Create_Domain_Unidades();
        Create_Domain_Estado_Duplicar();
        Create_Domain_Estado_Abrir();
        Create_Domain_Tipo_Ticket_Cocina();
        Create_Domain_Tipo_Impresion_Ticket_Cocina();
        Create_Domain_Show_Last_Receipt_Payment();
        Create_Domain_Dallas_Behavior();
        Create_Domain_Named_Tendered_Receipt();
        Create_Domain_Kitchen_Order_Length();
        Create_Domain_JSON_EXPORT_ESTADO();
        Create_Domain_JSON_EXPORT_SFTP_ESTADO();
        Create_Domain_JSON_EXPORT_SFTP_MODO();
        Create_Domain_Monitores();
        Create_Domain_Ordenes();
        Create_Domain_Round_Products();
    }

    /**
     * Two serial speeds, each stored and shown as the same digit text; for example, "115200" is
     * both the Key and the Value. The translation flag is false here, as it is for
     * DM_MEDIOS_IMPRESORA, which suits labels that are plain numbers. 9600 is the entry given the
     * True status. The six-character key fits easily in the 20-character field.
     */
    private static void Create_Domain_PAX_Bauds() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PAXBAUDS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(false);
        Domain.setDomain_FieldSize(20);

        // The stored value is the Key column, so the label could change without touching saved
        // data, while changing a key would leave older stored values without a match.
        Domain.getDomain_Lookup().CreateValue("9600", "9600", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("115200", "115200", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PAXBAUDS");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_TranDevice_Kind() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TRANDEVICE_KIND");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Conexion_Serie", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("I", "Red_Ip_Fija", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("D", "Red_Ip_Dinamica", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TRANDEVICE_KIND");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Price-change behaviour for rates: P Preguntar, S Siempre, N Nunca. None of the three carries
     * True. S means always here, while in DM_SINO the same letter means yes, so the meaning of a
     * stored letter depends on which domain the column is bound to.
     */
    private static void Create_Domain_Tarifa_CambiarPrecios() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TARIFA_CAMBIOPRECIOS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("P", "Preguntar", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("S", "Siempre", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("N", "Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TARIFA_CAMBIOPRECIOS");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Whether to ask for the number of diners, with S to ask and N not to. S carries True. The
     * labels are token strings such as Pedir_Comensales, which the translation flag lets the
     * framework replace.
     */
    private static void Create_Domain_Pedir_Comensales() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PEDIR_COMENSALES");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Pedir_Comensales", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "No_pedir_Comensales", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PEDIR_COMENSALES");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * The same S/N pattern as the diners setting, but for asking for a customer. The domain id is
     * DM_PEDIR_CLIENTE even though the builder's name says Customers, so look it up by the id
     * string.
     */
    private static void Create_Domain_Pedir_Customers() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PEDIR_CLIENTE");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Pedir_Cliente", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "No_pedir_Cliente", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PEDIR_CLIENTE");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);

    }

    /**
     * Where a rate is printed: N never, T on the ticket, C on the kitchen order, B on both. N
     * carries True. B is the combined case, so a check for printing on the ticket has to accept
     * both T and B.
     */
    private static void Create_Domain_Print_Tariff() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PRINTTARIFF");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("N", "PTA_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("T", "PTA_TICKET", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("C", "PTA_KITCHEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("B", "PTA_TICKET_KITCHEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PRINTTARIFF");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Where tax detail is printed: N never, T ticket, P proforma, B both. Unlike DM_PRINTTARIFF,
     * the combined option B is the one with True here, and P stands for proforma, not kitchen.
     */
    private static void Create_Domain_Print_Tax() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PRINTTAX");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("N", "PTX_NEVER", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("T", "PTX_TICKET", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("P", "PTX_PROFORMA", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("B", "PTX_TICKET_PROFORMA", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PRINTTAX");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * A German-specific work request setting stored as A and M, with A carrying True. The labels
     * PEDIR_WORK_GERMAN and NOPEDIR_WORK_GERMAN are translation tokens, so the letters, not the
     * text, are what stored data holds.
     */
    private static void Create_Domain_German_Work() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_GERMANWORK");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("A", "PEDIR_WORK_GERMAN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("M", "NOPEDIR_WORK_GERMAN", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_GERMANWORK");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    private static void Create_Domain_German_WorkAct() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_GERMANWORKACT");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("A", "GERMAN_WORK_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("I", "GERMAN_WORK_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_GERMANWORKACT");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Handedness of the user: L ZURDO and R DIESTRO, with R carrying True even though L is listed
     * first. The order entries are added in and the True mark are independent.
     */
    private static void Create_Domain_Mano_Usuario() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_MANO_USUARIO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("L", "ZURDO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("R", "DIESTRO", pEnum.gsDataDomainLookUpValueStatEnum.True);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_MANO_USUARIO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Theme choice: C Tema_Claro and O Tema_Oscuro, with O, the dark theme, carrying True. The key
     * for dark is the letter O, not the digit zero.
     */
    private static void Create_Domain_DarkTheme() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_DARKTHEME");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("C", "Tema_Claro", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("O", "Tema_Oscuro", pEnum.gsDataDomainLookUpValueStatEnum.True);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_DARKTHEME");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * When tips are calculated relative to tax: A ANTES_TAX (before) and D DESPUES_TAX (after). A
     * carries True.
     */
    private static void Create_Domain_Calculo_Tips() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_CALCULO_TIPS");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("A", "ANTES_TAX", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("D", "DESPUES_TAX", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_CALCULO_TIPS");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * User profile, U Acceso_Usuario and A Acceso_Admin, with U carrying True. A means admin here,
     * while in many other lists of this class A means active or automatic.
     */
    private static void Create_Domain_Usuario_Perfil() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_PERFIL_USUARIO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("U", "Acceso_Usuario", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("A", "Acceso_Admin", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_PERFIL_USUARIO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Whether a Z report email was sent, S sent and N not sent, with S True. These labels contain
     * spaces rather than token underscores but still go through the translation flag.
     */
    private static void Create_Domain_ZEmail() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_ZEMAIL_ENVIADO");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("S", "Email Enviado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("N", "Email no Enviado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_ZEMAIL_ENVIADO");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Where an amount barcode is printed: N none, T ticket, P proforma, A ticket and proforma. N
     * carries True. A is the combined option here, where DM_PRINTTAX uses B for the same idea.
     */
    private static void Create_Domain_Tipo_ImpresionCodBarImporte() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_CODBARRIMPORTE");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("N", "Ninguno", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("T", "Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("P", "Proforma", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("A", "Ticket y Proforma", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_CODBARRIMPORTE");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }

    /**
     * Post-authorisation filter with P pending, D denied and T all. P carries True. T is a
     * catch-all, so code filtering records by this value must treat T as "no filter" rather than
     * as a status.
     */
    private static void Create_Domain_Tipo_PostAuth() {
        gsDataDomain Domain = new gsDataDomain();
        Domain.setDomain_Id("DM_TIPOPOSTAUTH");
        Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
        Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Domain.setMustBeTranstated(true);
        Domain.setDomain_FieldSize(20);

        Domain.getDomain_Lookup().CreateValue("P", "Pendientes", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Domain.getDomain_Lookup().CreateValue("D", "Denegados", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Domain.getDomain_Lookup().CreateValue("T", "Todos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Domain.getDomain_Lookup().setLookupName("DM_TIPOPOSTAUTH");
        Domain.getDomain_Lookup().setLookupSourceKey("Key");
        Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Domain);
    }


    /**
     * Post-authorisation status: S Pendiente, N Aprobado, D Denegado. S carries True. S means
     * pending and N means approved here, the reverse of a plain yes/no reading, so compare against
     * these exact keys.
     */
    private static void Create_Domain_Tipo_StatusPostAuth() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TIPOSTATUSPOSTAUTH");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("S", "Pendiente", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("N", "Aprobado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("D", "Denegado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPOSTATUSPOSTAUTH");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * When post-authorisation applies: S always, N never, T only at tables, with S True.
     * DM_POSTAUTH_NEVER_SELECTOR below offers only N from this same set.
     */
    private static void Create_Domain_PostAuth_Selector() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_POSTAUTH_SELECTOR");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("S", "PostAuth_Siempre", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("N", "PostAuth_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "PostAuth_Mesas", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_POSTAUTH_SELECTOR");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Single-entry variant holding only N PostAuth_Nunca, with the False status. A field bound to
     * it can only be given N, and a stored S or T has no matching entry here.
     */
    private static void Create_Domain_PostAuth_Never_Selector() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_POSTAUTH_NEVER_SELECTOR");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("N", "PostAuth_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_POSTAUTH_NEVER_SELECTOR");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Voucher printing: S always, N never, C consolidated. S carries True. The labels follow the
     * PrintVoucher_ token pattern for translation.
     */
    private static void Create_Domain_PrintVoucher_Selector() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_PRINTVOUCHER_SELECTOR");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("S", "PrintVoucher_Siempre", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("N", "PrintVoucher_Nunca", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("C", "PrintVoucher_Consolidado", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_PRINTVOUCHER_SELECTOR");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Currency lookup over tm_Divisas on the main connection, keyed by Codigo, labelled by Nombre
     * and sorted by name. Unlike most database lookups above it, it also records the table name,
     * as DM_IMPUESTOS and the NEXT_* builders do.
     */
    private static void Create_Domain_Divisas() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_DIVISAS");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_DIVISAS");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        // The query returns every column plus codigo again under the alias value. The lookup
        // itself is set to Codigo and Nombre, so the extra column only matters to code that reads
        // rows by that alias.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT *, codigo \"value\" FROM tm_Divisas order by Nombre");
        gsDataDomain.getDomain_Lookup().setTableName("tm_Divisas");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Rebuilds only DM_TIPO_PAGO and DM_TIPO_PAGO_NO_FEE; every other domain is left as it is. The
     * only variable content in either list is the hotel entry, so a reload changes something only
     * when gsConfigData's hotel setting differs from the last build. The builders create new
     * objects, so anything already holding the earlier gsDataDomain keeps seeing its old entries.
     */
    public static void ReloadTiposPago() {
        Create_Domain_Tipo_Pago();
        Create_Domain_Tipo_Pago_NO_FEE();
    }

    /**
     * Comprueba si el pago con hab de hotel activo
     * @return : boolean
     */
    private static boolean IsPagoHotelEnabled(){
        // Returns the value of gsConfigData.INTERFACES_IsGHotelEnabled, read again on every call.
        // The payment builders therefore see the setting as it is when they run, not as it was
        // when the class loaded.
        if(gsConfigData.INTERFACES_IsGHotelEnabled()) return true;

        return false;
    }

    /**
     * Payment kinds keyed by letter: C Contado, Q Cheque, T Tarjeta, A Aplazado, R Ticket
     * Restaurant, V Vale, P Propina, F Fee, M Mobile_Payment, plus H Hotel_Payment only when the
     * hotel interface is on. That gives 10 entries with it on and 9 with it off. T, P, F and V are
     * the same letters the tm_MediosPago queries below filter on.
     */
    private static void Create_Domain_Tipo_Pago() {

        gsDataDomain gsDataDomain;

        // Para que se vuelva a calcular:
        gsCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO");

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TIPO_PAGO");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("F", "Fee", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // Hotel_Payment is appended last, so whether it is present does not shift the position of
        // the nine fixed entries.
        if (IsPagoHotelEnabled()) gsDataDomain.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPO_PAGO");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Same list as DM_TIPO_PAGO minus F Fee: 8 fixed entries, or 9 with the hotel interface on.
     * Each builder writes its letters out separately, so a new payment kind has to be added to
     * both builders to keep them in step.
     */
    private static void Create_Domain_Tipo_Pago_NO_FEE() {

        gsDataDomain gsDataDomain;

        // Para que se vuelva a calcular:
        gsCommonDomains.RemoveDataDomainById("DM_TIPO_PAGO_NO_FEE");

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TIPO_PAGO_NO_FEE");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The same condition as in DM_TIPO_PAGO is evaluated again here. Both lists agree as long
        // as the setting does not change between the two builder calls.
        if (IsPagoHotelEnabled()) gsDataDomain.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPO_PAGO_NO_FEE");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Quick-charge choices limited to C Contado and T Tarjeta, using the same letters as
     * DM_TIPO_PAGO. C carries True.
     */
    private static void Create_Domain_Tipo_CobroRapido() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TIPOCOBRORAPIDO");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(20);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("C", "Contado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPOCOBRORAPIDO");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Active service types (Estado 'A') whose Ambito is 'P' or 'B', which are the letters
     * DM_TIPO_SERVICIO_AMBITO uses for TS_POS and TS_BOTH. Rows scoped 'K' or 'N' are left out.
     * The parentheses around the OR are needed; without them, an inactive row with Ambito 'B'
     * would pass.
     */
    private static void Create_Domain_Tipos_Servicio_Pos() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TIPOS_SERVICIO_POS");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPOS_SERVICIO_POS");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Active rate tables with Tipo '1', the DM_TIPO_TARIFA key labelled Venta. The purchase
     * variant below differs only in Tipo '2', and DM_TARIFAS lists both.
     */
    private static void Create_Domain_Tarifas_Venta() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TARIFAS_VENTA");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TARIFAS_VENTA");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);

    }

    /**
     * Active rate tables with Tipo '2', the DM_TIPO_TARIFA key labelled Compra, sorted by name
     * like the sale variant.
     */
    private static void Create_Domain_Tarifas_Compra() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_TARIFAS_COMPRA");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TARIFAS_COMPRA");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Every row of tm_Descuentos, active or not, because the query has no Estado condition, sorted
     * by Nombre.
     */
    private static void Create_Domain_Descuentos() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_DESCUENTOS");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_DESCUENTOS");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Descuentos order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);

    }

    /**
     * Only active users (Estado 'A'). DM_NOMBREUSUARIOS further down reads the same table without
     * that filter, so choose between them by whether inactive users must still resolve to a name.
     */
    private static void Create_Domain_Usuarios() {

        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_USUARIOS");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        gsDataDomain.setDomain_FieldSize(60);

        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_USUARIOS");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        gsDataDomain.getDomain_Lookup().setDataConnection("main");
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Usuarios where Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Surcharge yes or no, with N Sin Recargo and S Con Recargo, and S carrying True. The field
     * size of 1 matches the one-letter keys, so a longer key would not fit the declared size.
     */
    private static void Create_Domain_Recargo() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_RECARGO");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(1);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("N", "Sin Recargo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("S", "Con Recargo", pEnum.gsDataDomainLookUpValueStatEnum.True);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_RECARGO");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    private static void Create_Domain_TipoFees() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_FEESKIND");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        gsDataDomain.setDomain_FieldSize(1);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("I", "Fee_Importe_Fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("P", "Fee_Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Fee_Table", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_FEESKIND");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }


    /**
     * Generic yes/no list, N No and S Si, with field size 1. S carries True even though N is added
     * first.
     */
    private static void Create_Domain_SiNo() {

        //DM_SINO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_SINO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(1);
        Tmp.getDomain_Lookup().CreateValue("N", "No", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("S", "Si", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_SINO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_SINO
    }

    /**
     * Same N and S keys as DM_SINO, but the labels say whether something applies on every ticket
     * (N) or only at tables (S), and S carries True. Code writing into either domain stores the
     * same letters, so only the bound domain tells the meaning apart.
     */
    private static void Create_Domain_SiNoMesas() {

        //DM_SINOMESAS
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_SINOMESAS");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(1);
        Tmp.getDomain_Lookup().CreateValue("N", "En todos los tickes", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("S", "Solo en mesas", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_SINOMESAS");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_SINOMESAS
    }

    /**
     * Access kinds N Normal and T Training, with N True. DM_TIPO_ACCESO_NO_TRAINING below repeats
     * N alone, so a stored N resolves in both domains while T resolves only here.
     */
    private static void Create_Domain_Usuarios_Tipo_Acceso() {
        //DM_TIPO_ACCESO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_TIPO_ACCESO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("T", "Training", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_TIPO_ACCESO
    }

    /**
     * A field bound to this domain can only be given N Normal. A stored T has no matching entry in
     * this list.
     */
    private static void Create_Domain_Usuarios_Tipo_Acceso_No_Training() {
        //DM_TIPO_ACCESO_NO_TRAINING
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_TIPO_ACCESO_NO_TRAINING");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ACCESO_NO_TRAINING");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_TIPO_ACCESO_NO_TRAINING
    }

    /**
     * Kitchen printers keyed by the digit strings "1" to "6". The keys are text, so the lookup
     * holds "1", not the number 1, and an integer column has to be converted before it is
     * compared.
     */
    private static void Create_Domain_Impresoras_Cocina() {
        //DM_IMPRESORAS_COCINA
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRESORAS_COCINA");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("1", "Impresora Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("2", "Impresora Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("3", "Impresora Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("4", "Impresora Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("5", "Impresora Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().CreateValue("6", "Impresora Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRESORAS_COCINA");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRESORAS_COCINA
    }

    /**
     * Currency symbol alignment, with S for Derecha (right) and N for Izquierda (left). The
     * letters read as yes/no answers rather than as initials of the sides. S carries True.
     */
    private static void Create_Domain_Alineacion_Divisa() {
        //DM_ALINEACION_DIVISA
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ALINEACION_DIVISA");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Derecha", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Izquierda", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ALINEACION_DIVISA");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ALINEACION_DIVISA
    }

    /**
     * Article kinds keyed "1" Normal, "2" Pack, "3" Suplemento. Which of them exist depends on
     * cCore._Version when this builder runs.
     */
    private static void Create_Domain_Articulos_Tipo() {
        //DM_TIPO_ARTICULO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_TIPO_ARTICULO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        // With _Version equal to 0, only Normal is offered, so an article already stored as "2" or
        // "3" has no matching entry. Any other value, 1 for example, yields all three keys. Both
        // branches add "1" first with True, so Normal resolves either way.
        if (cCore._Version==0) {
            Tmp.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        } else {
            Tmp.getDomain_Lookup().CreateValue("1", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
            Tmp.getDomain_Lookup().CreateValue("2", "Pack", pEnum.gsDataDomainLookUpValueStatEnum.False);
            Tmp.getDomain_Lookup().CreateValue("3", "Suplemento", pEnum.gsDataDomainLookUpValueStatEnum.False);
        }
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_TIPO_ARTICULO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_TIPO_ARTICULO
    }

    /**
     * Ticket printing switch, S Imprimir Ticket and N No Imprimir Ticket, with S True.
     */
    private static void Create_Domain_Imprimir_Ticket() {
        //DM_IMPRIMIR_TICKET
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRIMIR_TICKET");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Imprimir Ticket", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRIMIR_TICKET");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRIMIR_TICKET
    }

    /**
     * Same S and N keys as DM_IMPRIMIR_TICKET with shorter labels. The two are separate domains,
     * so editing one leaves the other unchanged.
     */
    private static void Create_Domain_Imprimir() {
        //DM_IMPRIMIR
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_IMPRIMIR");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Imprimir", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_IMPRIMIR");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_IMPRIMIR
    }

    /**
     * Cash drawer switch, S to open and N not to, with S True. The labels contain accented text
     * and pass through the translation flag like the others.
     */
    private static void Create_Domain_Abrir_Cajon() {
        //DM_ABRIR_CAJON
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ABRIR_CAJON");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Abrir Cajón", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Abrir Cajón", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ABRIR_CAJON");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ABRIR_CAJON
    }

    /**
     * Visibility with S Visible and N Oculto. DM_FAMILIAVISIBLE expresses the same choice with A
     * and I, so stored values of the two are not interchangeable.
     */
    private static void Create_Domain_Visible() {
        //DM_VISIBLE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_VISIBLE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_VISIBLE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_VISIBLE
    }

    /**
     * Favourite flag keyed S and N but labelled Activo and Inactivo, the same labels DM_ACTIVO
     * uses. Only the domain id tells the two apart.
     */
    private static void Create_Domain_Favorito() {
        //DM_FAVORITO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_FAVORITO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_FAVORITO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_FAVORITO
    }

    /**
     * Active flag keyed S and N with S True. Other active/inactive pairs in this class use A and
     * I, for example DM_GERMANWORKACT and DM_MARCAJES, and the SQL filters check Estado = 'A', so
     * check which domain a column uses before comparing letters.
     */
    private static void Create_Domain_Activo() {
        //DM_ACTIVO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_ACTIVO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_ACTIVO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_ACTIVO
    }

    /**
     * Automatic or manual, A and M, with A True. DM_CIERREZ and JSON_EXPORT_SFTP_MODO use the same
     * two letters with their own labels.
     */
    private static void Create_Domain_AutoManual() {
        //DM_AUTOMANUAL
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_AUTOMANUAL");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("A", "Auto", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("M", "Manual", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_AUTOMANUAL");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_AUTOMANUAL
    }

    /**
     * Family visibility stored as A Visible and I Oculto, with A True. This is the A/I counterpart
     * of the S/N DM_VISIBLE list.
     */
    private static void Create_Domain_FamiliaVisible() {
        //DM_FAMILIAVISIBLE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_FAMILIAVISIBLE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("A", "Visible", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("I", "Oculto", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_FAMILIAVISIBLE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_FAMILIAVISIBLE
    }

    /**
     * Scale article flag, S for Balanza and N for No Balanza, with S True.
     */
    private static void Create_Domain_Articulos_Balanza() {
        //DM_BALANZA_ARTICULO
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_BALANZA_ARTICULO");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Balanza", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "No Balanza", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_BALANZA_ARTICULO");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

//Fin DM_BALANZA_ARTICULO
    }

    /**
     * Receipt header choice: S uses the free header and N the standard one. S carries True.
     */
    private static void Create_Domain_UsaCabeceraLibre() {
        //DM_USACABECERALIBRE
        gsDataDomain Tmp = null;
        Tmp = new gsDataDomain();

        Tmp.setDomain_Id("DM_USACABECERALIBRE");
        Tmp.setDomain_Align(pEnum.DataDomainAlign.Left);
        Tmp.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Tmp.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Tmp.setMustBeTranstated(true);
        Tmp.setDomain_FieldSize(20);
        Tmp.getDomain_Lookup().CreateValue("S", "Usa cabecera libre", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Tmp.getDomain_Lookup().CreateValue("N", "Usa cabecera estándar", pEnum.gsDataDomainLookUpValueStatEnum.False);
        Tmp.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Tmp.getDomain_Lookup().setLookupName("DM_USACABECERALIBRE");
        Tmp.getDomain_Lookup().setLookupSourceKey("Key");
        Tmp.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(Tmp);

        //Fin DM_USACABECERALIBRE
    }


	/**
	 * Every family from tm_Familias on the main connection, keyed by Codigo, labelled by Nombre
	 * and sorted by name. DM_NOMBREFAMILIAS reads the same table sorted by code and built with the
	 * true constructor argument, so the two differ only in ordering and setup.
	 */
	private static void Create_Domain_Familias() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_FAMILIA");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(60);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_FAMILIA");
		Domain.getDomain_Lookup().setLookupSourceKey("Codigo");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		Domain.getDomain_Lookup().setDataConnection("main");
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Familias order by Nombre");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Language lookup read from the separate "language" connection rather than "main".
	 */
	private static void Create_Domain_Idiomas() {
		// Only rows with Status 'A' are offered, sorted by LanguageId, with LanguageId stored and
		// Name shown. It is the only database lookup in this class that sets the translation flag
		// to true.
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_IDIOMAS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(60);
		Domain.setMustBeTranstated(true);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_IDIOMAS");
		Domain.getDomain_Lookup().setLookupSourceKey("LanguageId");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Name");
		Domain.getDomain_Lookup().setDataConnection("language");
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM Idiomas where Status = 'A' order by LanguageId");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Fixed list of 22 language codes stored as text keys; none carries True. The keys skip some
	 * numbers, so they cannot serve as a dense index into an array. Unlike DM_IDIOMAS, this list
	 * does not come from a database.
	 */
	private static void Create_Domain_Idiomas_Parametros() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_IDIOMAS_PARAMETROS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		// The keys are strings, so in a text comparison "10" sorts before "4". Entries are added
		// here in numeric order, and that is the only ordering this code gives them.
		Domain.getDomain_Lookup().CreateValue("0", "Español", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("1", "Català", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("4", "English", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("5", "Français", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("6", "Deustch", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("8", "Portugues", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("9", "lChinesse", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("10", "Nederlands", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("11", "lRussian", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("12", "English USA", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("13", "Portugues Brasil", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("14", "Norsk", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("15", "Hebrew", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("16", "lTurkce", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("17", "Arabic", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("18", "Japonés", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("19", "Espanol Perú", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("20", "English_AU", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("22", "Danes", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("23", "Indonesian", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("24", "ChinoTradicional", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("25", "Thai", pEnum.gsDataDomainLookUpValueStatEnum.False);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_IDIOMAS_PARAMETROS");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Categories from the separate catalog connection. Key and display are both the categoria
	 * column, so the stored value is the category text itself. The field size of 100 leaves room
	 * for names longer than the 60 used by most code lookups.
	 */
	private static void Create_Domain_Catalog_Categorias() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_CATALOG_CATEGORIAS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(100);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_CATALOG_CATEGORIAS");
		Domain.getDomain_Lookup().setLookupSourceKey("categoria");
		Domain.getDomain_Lookup().setLookupSourceDisplay("categoria");
		Domain.getDomain_Lookup().setDataConnection("catalog");
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM categorias order by categoria");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Images from the catalog connection, keyed by nombre and showing the imagen column, sorted by
	 * nombre. It is built with the true constructor argument, like the article and name lookups.
	 */
	private static void Create_Domain_Catalog_Imagenes() {
		gsDataDomain Domain = new gsDataDomain(true);
		
		Domain.setDomain_Id("DM_CATALOG_IMAGENES");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(100);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_CATALOG_IMAGENES");
		Domain.getDomain_Lookup().setLookupSourceKey("nombre");
		Domain.getDomain_Lookup().setLookupSourceDisplay("imagen");
		Domain.getDomain_Lookup().setDataConnection("catalog");
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM imagenes order by nombre");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Permission rows from ts_Permisos on main, sorted by Codigo rather than by Nombre, with
	 * subscripting turned off.
	 */
	private static void Create_Domain_Permisos() {
		gsDataDomain Domain = new gsDataDomain(true);
		
		Domain.setDomain_Id("DM_PERMISOS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(100);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_PERMISOS");
		Domain.getDomain_Lookup().setLookupSourceKey("Codigo");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		Domain.getDomain_Lookup().setDataConnection("main");
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Permisos order by Codigo");
		Domain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(Domain);
	}	
	/**
	 * Autoinc domain whose query returns the single largest Orden in tm_Familias. No source key or
	 * display column is set; Orden is registered as a field key instead. DM_NEXT_ORDEN_FAMILIAS
	 * further down runs the same MAX but aliases it NEXT.
	 */
	private static void Create_Domain_Orden_Familias() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_ORDEN_FAMILIAS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(20);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_ORDEN_FAMILIAS");
		Domain.getDomain_Lookup().setDataConnection("main");
		// Under SQL rules, MAX over an empty table returns one row holding NULL. With no families,
		// the value read is therefore NULL, not 0.
		Domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Familias");
        Domain.getDomain_Lookup().AddFieldKey("Orden");
        Domain.setDomain_IsSubscripted(false);
		
		gsCommonDomains.DomainCollection.add(Domain);
	}	
	/**
	 * Same shape as DM_ORDEN_FAMILIAS but over tm_Articulos: the query returns one row with the
	 * highest Orden, and Orden is registered as the field key.
	 */
	private static void Create_Domain_Orden_Articulos() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_ORDEN_ARTICULOS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Autoinc);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
		Domain.setDomain_FieldSize(20);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
		Domain.getDomain_Lookup().setLookupName("DM_ORDEN_ARTICULOS");
		Domain.getDomain_Lookup().setDataConnection("main");
		// Like the family version, the query returns NULL rather than 0 when tm_Articulos has no
		// rows.
		Domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
        Domain.getDomain_Lookup().AddFieldKey("Orden");
        Domain.setDomain_IsSubscripted(false);
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Discount kinds keyed "1" percentage, "2" amount with taxes, "3" amount without taxes. The
	 * keys are digit strings, and "1" carries True.
	 */
	private static void Create_Domain_Tipo_Descuentos() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_DESCUENTO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("1", "Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
		Domain.getDomain_Lookup().CreateValue("2", "Importe con impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("3", "Importe sin impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_DESCUENTO");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Pack surcharge kinds: N PACK_SIN_RECARGO, I PACK_RECARGO_IMPORTE, T PACK_RECARGO_TARIFA. N
	 * carries True. The labels are translation tokens.
	 */
	private static void Create_Domain_Tipo_Recargo() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_RECARGO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("N", "PACK_SIN_RECARGO", pEnum.gsDataDomainLookUpValueStatEnum.True);
		Domain.getDomain_Lookup().CreateValue("I", "PACK_RECARGO_IMPORTE", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("T", "PACK_RECARGO_TARIFA", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_RECARGO");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * How a pack's article is put into the ticket: N not by itself, A by itself and removable, F
	 * by itself and fixed (cPersistPacks.GetPrecreateElements reads A and F).
	 */
	private static void Create_Domain_AutoInsercion() {
		// Of the three keys, only N carries True. A fourth insertion mode would also need changes
		// in every reader that checks for A or F by letter.
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_AUTOINSERCION");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("N", "No", pEnum.gsDataDomainLookUpValueStatEnum.True);
		Domain.getDomain_Lookup().CreateValue("A", "Automatico", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("F", "Fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);

		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_AUTOINSERCION");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Ticket kinds N Normal, B Abonado, A Abono; none carries True. B and A have similar labels,
	 * so compare keys exactly rather than by label.
	 */
	private static void Create_Domain_Tipo_Ticket() {
		gsDataDomain Domain = new gsDataDomain();
		
		Domain.setDomain_Id("DM_TIPO_TICKET");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("B", "Abonado", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("A", "Abono", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_TICKET");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	
	/**
	 * Service kinds I TAKE_IN, O TAKE_OUT, D OWN_DELIVERY, C COMPANY_DELIVERY. None carries True,
	 * and the labels are upper-case translation tokens.
	 */
	private static void Create_Domain_Tipo_Servicio() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_SERVICIO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("I", "TAKE_IN", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("O", "TAKE_OUT", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("D", "OWN_DELIVERY", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("C", "COMPANY_DELIVERY", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_SERVICIO");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Where a service type applies: N none, P POS, K kiosk, B both. DM_TIPOS_SERVICIO_POS filters
	 * tm_TiposServicio on P or B from this set, so renaming these keys would also require changing
	 * that query.
	 */
	private static void Create_Domain_Tipo_Servicio_Ambito() {
		gsDataDomain Domain = new gsDataDomain();
		
		Domain.setDomain_Id("DM_TIPO_SERVICIO_AMBITO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("N", "TS_NONE", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("P", "TS_POS", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("K", "TS_KIOSK", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("B", "TS_BOTH", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_SERVICIO_AMBITO");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Place kinds keyed PTO, DEC and FLO, the only multi-letter alphabetic keys in this class.
	 * They fit in the 20-character field. PTO carries True.
	 */
	private static void Create_Domain_Tipo_Puesto() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_PUESTO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("PTO", "Puesto", pEnum.gsDataDomainLookUpValueStatEnum.True);
		Domain.getDomain_Lookup().CreateValue("DEC", "Decoración", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("FLO", "Pavimento", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_PUESTO");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Whether lines can be grouped: S Agrupable and N No Agrupable, with S True.
	 */
	private static void Create_Domain_Agrupable() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_AGRUPABLE");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		Domain.getDomain_Lookup().CreateValue("S", "Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.True);
		Domain.getDomain_Lookup().CreateValue("N", "No Agrupable", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_AGRUPABLE");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}


    /**
     * Bar payment permission, S to allow and N not to, with S True. It uses the statically
     * imported enum names instead of the pEnum-qualified ones; both spellings refer to the same
     * constants.
     */
    private static void Create_Domain_PagoEnBarra()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_PAGOENBARRA");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupStatic);
        _cdominio.setMustBeTranstated(true);
        _cdominio.setDomain_FieldSize(20);

        _cdominio.getDomain_Lookup().CreateValue("S", "Permitir_pago_barra", gsDataDomainLookUpValueStatEnum.True);
        _cdominio.getDomain_Lookup().CreateValue("N", "No_Permitir_pago_barra", gsDataDomainLookUpValueStatEnum.False);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        _cdominio.getDomain_Lookup().setLookupName("DM_PAGOENBARRA");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Key");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * All zones from tm_Zonas, active or not, since there is no Estado condition, sorted by
     * Nombre.
     */
    private static void Create_Domain_Zonas()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_ZONAS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ZONAS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Zonas order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Every payment method from tm_MediosPago, whatever its Tipo or Estado, sorted by name. The
     * filtered variants below narrow this same table.
     */
    private static void Create_Domain_MediosPago()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Active (Estado 'A') payment methods of Tipo 'T', the DM_TIPO_PAGO letter for Tarjeta.
     */
    private static void Create_Domain_MediosPago_Tarjeta()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO_TARJETA");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_TARJETA");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");


        // Both conditions are joined with AND, so an inactive card method is excluded even though
        // its Tipo matches.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'T' and Estado = 'A' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Active payment methods of Tipo 'P', the letter DM_TIPO_PAGO uses for Propina.
     */
    private static void Create_Domain_MediosPago_Propinas()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO_PROPINAS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_PROPINAS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");


        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'P' and Estado = 'A' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Payment methods of Tipo 'F'. Unlike the card and tip variants there is no Estado condition,
     * so inactive fee methods are listed too.
     */
    private static void Create_Domain_MediosPago_Fees()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO_FEES");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_FEES");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");


        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'F' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * All payment methods except tips (P) and vouchers (V), active or not, sorted by name.
     */
    private static void Create_Domain_MediosPago_NoPropinasNoVales()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_NOPROPINAS_NOVALES");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");


        // Under SQL comparison rules, a row whose Tipo is NULL fails both <> tests, so it is
        // dropped along with the tips and vouchers.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'V') order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * All payment methods except tips (P) and fees (F); vouchers stay. The id NOPROPINASNOFEES
     * lacks the underscore the previous id has between its parts, so look it up exactly as
     * written.
     */
    private static void Create_Domain_MediosPago_NoPropinasNoFee()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_MEDIOSPAGO_NOPROPINASNOFEES");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(60);

        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_MEDIOSPAGO_NOPROPINASNOFEES");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");


        // The same NULL rule as the previous filter applies: rows with no Tipo are excluded as
        // well.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F') order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Every article, including inactive ones and rows that belong to another article, returned as
     * six named columns sorted by Codigo. Familia, Tipo, Estado and PerteneceA travel with each
     * row even though only Codigo and Nombre are the key and display.
     */
    private static void Create_Domain_Articulos()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_ARTICULOS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ARTICULOS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Identical to DM_ARTICULOS except that rows are ordered by Nombre, which gives an
     * alphabetical picker over the same six columns.
     */
    private static void Create_Domain_ArticulosAlfabetico()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_ARTICULOS_ALFA");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ARTICULOS_ALFA");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Nombre");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Only active articles (Estado 'A'), with just Codigo and Nombre, ordered by name, for
     * parameter fields.
     */
    private static void Create_Domain_Articulos_Parametros() {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_ARTICULOS_PARAMETROS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ARTICULOS_PARAMETROS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Articles joined to their family. The key is the article code aliased ACodigo, but the
     * display is the family name FNombre, so a chosen article shows as its family's name.
     */
    private static void Create_Domain_Articulos_Familias()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_ARTICULOSFAMILIAS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ARTICULOSFAMILIAS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("ACodigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("FNombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        // The query carries a literal %% marker between the join condition and ORDER BY, which
        // standard SQL would reject as it stands. Keep the marker in place and do not move clauses
        // across it when editing.
        _cdominio.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% order by A.Codigo");
        // Registers A.Codigo, the table-qualified form of the ACodigo key, in the lookup's SQL key
        // list. If the alias or table letter in the query changes, this entry has to change with
        // it.
        _cdominio.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }


    /**
     * All customers, active or not, sorted by Codigo rather than by name.
     */
    private static void Create_Domain_Nombre_Clientes()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_NOMBRECLIENTES");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_NOMBRECLIENTES");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Clientes order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Customers with Estado 'A' only, sorted by Codigo. This is the filtered counterpart of
     * DM_NOMBRECLIENTES.
     */
    private static void Create_Domain_Nombre_Clientes_Activos()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_NOMBRECLIENTES_ACTIVOS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_NOMBRECLIENTES_ACTIVOS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * All suppliers from tm_Proveedores, sorted by Codigo, with subscripting off.
     */
    private static void Create_Domain_Nombre_Proveedores()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_NOMBREPROVEEDORES");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_NOMBREPROVEEDORES");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Proveedores order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Supplier lookup registered under its own id, keyed by Codigo, labelled by Nombre and sorted
     * by code, with subscripting off.
     */
    private static void Create_Domain_Nombre_Proveedores_Activos()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_NOMBREPROVEEDORES_ACTIVOS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_NOMBREPROVEEDORES_ACTIVOS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Proveedores order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Families sorted by Codigo, built with the true constructor argument. DM_FAMILIA reads the
     * same rows sorted by name.
     */
    private static void Create_Domain_Nombre_Familias()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_NOMBREFAMILIAS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_NOMBREFAMILIAS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Familias order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }


	/**
	 * Every user, active or not, with only Codigo and Nombre returned. It is registered through
	 * the statically imported DomainCollection, which is the same gsCommonDomains field the other
	 * builders name in full.
	 */
	private static void Create_Domain_Nombre_Usuarios() {
		
		gsDataDomain pDomain = new gsDataDomain(true);
		
		pDomain.setDomain_Id("DM_NOMBREUSUARIOS");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(100);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_NOMBREUSUARIOS");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
	
	/**
	 * Per-article stock totals on main, restricted to articles whose ControlaStock is 'S', the
	 * DM_CONTROLASTOCK key for controlled stock. The key is the article code and the display is
	 * the SUMA alias, with a three-decimal numeric kind.
	 */
	private static void Create_Domain_Stock_Articulo_Normal() {
		
		gsDataDomain pDomain = new gsDataDomain(true);
		
		pDomain.setDomain_Id("DM_STOCKNORMAL");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(100);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_STOCKNORMAL");
		pDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		// The INNER JOIN drops stock rows whose article is missing from tm_Articulos. With two
		// rows for one article holding 2.5 and -1 units, SUMA reads 1.5 for that article. Articles
		// with no stock rows do not appear at all.
		pDomain.getDomain_Lookup().setDataQuery("SELECT td_Stocks.Articulo, SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks INNER JOIN tm_Articulos ON td_Stocks.Articulo = tm_Articulos.Codigo WHERE (tm_Articulos.ControlaStock = 'S') GROUP BY td_Stocks.Articulo ORDER BY td_Stocks.Articulo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Stock totals read from the training connection. Unlike DM_STOCKNORMAL, there is no join to
	 * tm_Articulos, so every article present in td_Stocks is summed whether or not it controls
	 * stock.
	 */
	private static void Create_Domain_Stock_Articulo_Training() {
		
		gsDataDomain pDomain = new gsDataDomain(true);
		
		pDomain.setDomain_Id("DM_STOCKTRAINING");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(100);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_STOCKTRAINING");
		pDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		pDomain.getDomain_Lookup().setDataConnection ("training");
		pDomain.getDomain_Lookup().setDataQuery("SELECT Articulo, sum(Unidades) \"SUMA\" FROM td_Stocks group by Articulo order by Articulo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Active rates of both kinds, sorted by name. DM_TARIFAS_VENTA and DM_TARIFAS_COMPRA split
	 * this same set by Tipo.
	 */
	private static void Create_Domain_Tarifas() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_TARIFAS");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_TARIFAS");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Report states A Cerrado and P Abierto, with A True. A means closed here, not active.
	 */
	private static void Create_Domain_Estado_Partes() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_ESTADO_PARTES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		pDomain.getDomain_Lookup().CreateValue("A","Cerrado",gsDataDomainLookUpValueStatEnum.True);
		pDomain.getDomain_Lookup().CreateValue("P","Abierto",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_ESTADO_PARTES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		// AttachBinding runs after the key and display fields are set and before the domain is
		// registered. Every builder here that uses it follows the same order.
		pDomain.getDomain_Lookup().AttachBinding();
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Report line kinds P Pago and I Ingreso, with P True. AttachBinding is called last on the
	 * lookup, as for DM_ESTADO_PARTES.
	 */
	private static void Create_Domain_Tipo_Lineas_Partes() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_TIPO_LINEA_PARTE");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		pDomain.getDomain_Lookup().CreateValue("P","Pago",gsDataDomainLookUpValueStatEnum.True);
		pDomain.getDomain_Lookup().CreateValue("I","Ingreso",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_TIPO_LINEA_PARTE");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		pDomain.getDomain_Lookup().AttachBinding();
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Distinct group names from tm_ArticulosPacks, aliased Nombre. Key and display are both
	 * Nombre, so the stored value is the group text itself.
	 */
	private static void Create_Domain_Descripcion_Grupos() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_NOMBRES_GRUPOS");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_NOMBRES_GRUPOS");
		pDomain.getDomain_Lookup().setLookupSourceKey("Nombre");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");
		DomainCollection.add(pDomain);
	}
	
	
	/**
	 * Distinct line names from td_LineasParte on main, sorted. The query returns only the Nombre
	 * column.
	 */
	private static void Create_Domain_Descripcion_Lineas_Partes() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_NOMBRESPARTES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_NOMBRESPARTES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * The same distinct-name query, run against the training connection, so names from training
	 * data are kept apart from the main list.
	 */
	private static void Create_Domain_Descripcion_Lineas_Partes_Training() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_NOMBRESPARTES_TRAINING");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_NOMBRESPARTES_TRAINING");
		pDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("training");
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * All properties from t0_Propiedades on main, keyed by Codigo and sorted by Nombre.
	 */
	private static void Create_Domain_Propiedades() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PROPIEDADES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_PROPIEDADES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Propiedades order by Nombre");
		DomainCollection.add(pDomain);
	}	
	
	/**
	 * All property values from t0_PropiedadesValores, keyed by Codigo and sorted by Nombre, with
	 * no filter by owning property.
	 */
	private static void Create_Domain_PropiedadesValores() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PROPIEDADES_VALORES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_PROPIEDADES_VALORES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_PropiedadesValores order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * All modifiers from t0_Modificadores, keyed by Codigo and sorted by name.
	 */
	private static void Create_Domain_Modificadores() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_MODIFICADORES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_MODIFICADORES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Modificadores order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * All packs from t0_Packs, keyed by Codigo and sorted by name.
	 */
	private static void Create_Domain_Packs() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PACKS");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_PACKS");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Packs order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Production groups from tm_GruposProduccion, keyed by Codigo and sorted by Nombre, with no
	 * Estado condition.
	 */
	private static void Create_Domain_GruposProduccion() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_GRUPOS_PRODUCCION");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_GRUPOS_PRODUCCION");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_GruposProduccion order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * All differentiations from t0_Diferenciaciones, keyed by Codigo and sorted by Nombre.
	 */
	private static void Create_Domain_Diferenciaciones() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_DIFERENCIACIONES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(60);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_DIFERENCIACIONES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
		DomainCollection.add(pDomain);
	}	
	
	/**
	 * Free-price rule: S Siempre, N Nunca, U Usuario, with none carrying True. U stands for a
	 * per-user choice rather than a yes/no.
	 */
	private static void Create_Domain_PrecioLibre() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PRECIOLIBRE");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		pDomain.getDomain_Lookup().CreateValue("S","Siempre",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().CreateValue("N","Nunca",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().CreateValue("U","Usuario",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		DomainCollection.add(pDomain);
	}
	
	/**
	 * Only N Nunca is offered. A stored S or U has no matching entry in this domain.
	 */
	private static void Create_Domain_PrecioLibreNever() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PRECIOLIBRE_NEVER");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		pDomain.getDomain_Lookup().CreateValue("N","Nunca",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE_NEVER");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		DomainCollection.add(pDomain);
	}

	/**
	 * Time-clock marking on or off, A Activado and I Desactivado, with A True.
	 */
	private static void Create_Domain_Marcajes() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_MARCAJES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		pDomain.getDomain_Lookup().CreateValue("A","Activado",gsDataDomainLookUpValueStatEnum.True);
		pDomain.getDomain_Lookup().CreateValue("I","Desactivado",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_MARCAJES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		DomainCollection.add(pDomain);
	}

	/**
	 * Z closing mode, A Automático or M Manual, with A True, using the same letters as
	 * DM_AUTOMANUAL.
	 */
	private static void Create_Domain_CierreZ() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_CIERREZ");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		domain.setDomain_FieldSize(20);

		domain.getDomain_Lookup().CreateValue("A", "Automático", gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("M", "Manual", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_CIERREZ");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		DomainCollection.add(domain);
	}

	/**
	 * Document states A Normal, C Cerrado, D Descartado; none carries True. A means normal here,
	 * not active.
	 */
	private static void Create_Domain_EstadoDocumento() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_ESTADO_DOCUMENTO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		domain.setDomain_FieldSize(20);

		domain.getDomain_Lookup().CreateValue("A", "Normal", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("C", "Cerrado", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("D", "Descartado", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_ESTADO_DOCUMENTO");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		DomainCollection.add(domain);
	}

	/**
	 * Rate kind "1" Venta or "2" Compra, with field size 1. The tm_Tarifas queries above filter
	 * Tipo on these same digit strings.
	 */
	private static void Create_Domain_TipoTarifa() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_TIPO_TARIFA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		domain.setDomain_FieldSize(1);

		domain.getDomain_Lookup().CreateValue("1", "Venta", gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("2", "Compra", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_TIPO_TARIFA");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		DomainCollection.add(domain);
	}

	/**
	 * All taxes from tm_Impuestos, sorted by name, with the table name recorded.
	 * DM_IMPUESTOS_FINALES is the same list without group taxes.
	 */
	private static void Create_Domain_Impuestos() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_IMPUESTOS");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("DM_IMPUESTOS");
		domain.getDomain_Lookup().setLookupSourceKey("Codigo");
		domain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos order by Nombre");
		domain.getDomain_Lookup().setTableName("tm_Impuestos");

		DomainCollection.add(domain);
	}

	/**
	 * Codes of t0_IdiomasTextos returned under the alias NEXT, with no filter or order. The query
	 * yields one row per text, not a single value, and no table name is set.
	 */
	private static void Create_Domain_Next_Idioma() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_IDIOMA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_IDIOMA");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_IdiomasTextos");

		DomainCollection.add(domain);
	}

	/**
	 * Every customer code returned as NEXT from tm_Clientes, without ordering and without a table
	 * name.
	 */
	private static void Create_Domain_Next_Cliente() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_CLIENTE");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_CLIENTE");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Clientes");

		DomainCollection.add(domain);
	}

	/**
	 * Every supplier code returned as NEXT from tm_Proveedores, without ordering and without a
	 * table name.
	 */
	private static void Create_Domain_Next_Proveedor() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_PROVEEDOR");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_PROVEEDOR");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Proveedores");

		DomainCollection.add(domain);
	}

	/**
	 * Every rate code returned as NEXT from tm_Tarifas. Sale and purchase rates both count, since
	 * there is no Tipo condition.
	 */
	private static void Create_Domain_Next_Tarifa() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_TARIFA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_TARIFA");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Tarifas");

		domain.getDomain_Lookup().setTableName("tm_Clientes");

		DomainCollection.add(domain);
	}

	/**
	 * Every zone code returned as NEXT from tm_Zonas, with no filter or ordering.
	 */
	private static void Create_Domain_Next_Zona() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_ZONA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_ZONA");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Zonas");

		domain.getDomain_Lookup().setTableName("tm_Clientes");

		DomainCollection.add(domain);
	}

	/**
	 * Every discount code returned as NEXT from tm_Descuentos, with no filter or ordering.
	 */
	private static void Create_Domain_Next_Descuento() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_DESCUENTO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_DESCUENTO");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Descuentos");

		domain.getDomain_Lookup().setTableName("tm_Clientes");

		DomainCollection.add(domain);
	}

	/**
	 * Every ticket-type code returned as NEXT, with the table name set to tm_TiposTicket, the same
	 * table the query reads.
	 */
	private static void Create_Domain_Next_TipoTicket() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_TIPOTICKET");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_TIPOTICKET");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_TiposTicket");

		domain.getDomain_Lookup().setTableName("tm_TiposTicket");

		DomainCollection.add(domain);
	}

	/**
	 * All service-type codes, whatever their Estado or Ambito, unlike DM_TIPOS_SERVICIO_POS, which
	 * keeps only active POS or both-scope rows.
	 */
	private static void Create_Domain_Next_TipoServicio() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_TIPOSERVICIO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_TIPOSERVICIO");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_TiposServicio");

		domain.getDomain_Lookup().setTableName("tm_TiposServicio");

		DomainCollection.add(domain);
	}

	/**
	 * Codes of places in tm_PuestosConsumo returned as NEXT, with the zone column alongside.
	 */
	private static void Create_Domain_Next_Puesto() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_PUESTO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_PUESTO");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		// Zona_Codigo comes back with each code, so each returned code can be tied to its zone.
		// Only NEXT is named as the display column.
		domain.getDomain_Lookup().setDataQuery("select Zona_Codigo, Codigo \"NEXT\" from tm_PuestosConsumo");

		domain.getDomain_Lookup().setTableName("tm_Clientes");

		DomainCollection.add(domain);
	}

	///////////////////////////////////////////////////////////////
	//
	// Ordenes autoincrmentales
	//
	///////////////////////////////////////////////////////////////
	private static void Create_Domain_Next_Orden_Familias() {
		// Autoinc domain giving MAX(Orden) of tm_Familias under the NEXT alias, with the table
		// name recorded. DM_ORDEN_FAMILIAS runs the same aggregate with a field key instead.
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_NEXT_ORDEN_FAMILIAS");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(20);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("DM_NEXT_ORDEN_FAMILIAS");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		// Exactly one row comes back, holding NULL when the table is empty. With orders 3, 7 and 5
		// stored, NEXT reads 7; the query itself adds nothing to reach a new order number.
		domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Familias");
		domain.getDomain_Lookup().setTableName("tm_Familias");

		DomainCollection.add(domain);
	}

	/**
	 * Article counterpart of DM_NEXT_ORDEN_FAMILIAS: one row with MAX(Orden) of tm_Articulos as
	 * NEXT, NULL on an empty table.
	 */
	private static void Create_Domain_Next_Orden_Articulos() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_NEXT_ORDEN_ARTICULOS");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.Autoinc);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(20);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("DM_NEXT_ORDEN_ARTICULOS");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Articulos");
		domain.getDomain_Lookup().setTableName("tm_Articulos");

		DomainCollection.add(domain);
	}

	/**
	 * Every order code returned as NEXT from tm_Orders, the table DM_ORDENPRODUCCION also reads.
	 */
	private static void Create_Domain_Next_Orden() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_ORDEN");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_ORDEN");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");

		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Orders");
		domain.getDomain_Lookup().setTableName("tm_Orders");

		DomainCollection.add(domain);
	}

	/**
	 * Every family code returned as NEXT from tm_Familias, with no filter or ordering.
	 */
	private static void Create_Domain_Next_Familia() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_FAMILIA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_FAMILIA");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Familias");
		domain.getDomain_Lookup().setTableName("tm_Familias");

		DomainCollection.add(domain);
	}

	/**
	 * Article codes returned as NEXT, but only for articles that do not belong to another one.
	 */
	private static void Create_Domain_Next_Articulo() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_ARTICULO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_ARTICULO");
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		// Both tests are needed: a NULL PerteneceA does not satisfy = '' in SQL, and an empty
		// string does not satisfy IS NULL.
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Articulos where (PerteneceA is null or PerteneceA = '')");
		domain.getDomain_Lookup().setTableName("tm_Articulos");

		DomainCollection.add(domain);
	}

    /**
     * Definiciones de dominio: Next_Propiedad
     */
    private static void Create_Domain_Next_Propiedad() {
        // The query text is joined from literals into select Codigo "NEXT" from t0_Propiedades. It
        // has the same shape as the single-string NEXT_* queries above.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_PROPIEDAD");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_PROPIEDAD");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_Propiedades");
        newDomain.getDomain_Lookup().setTableName("t0_Propiedades");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_PropiedadesValor
     */
    private static void Create_Domain_Next_PropiedadesValor() {
        // Concatenates to select Codigo "NEXT" from t0_PropiedadesValores, which returns all value
        // codes regardless of the property they belong to.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_PROPIEDADES_VALOR");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_PROPIEDADES_VALOR");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_PropiedadesValores");
        newDomain.getDomain_Lookup().setTableName("t0_PropiedadesValores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Modificador
     */
    private static void Create_Domain_Next_Modificador() {
        // Concatenates to select Codigo "NEXT" from t0_Modificadores, with the table name set to
        // the same table.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_MODIFICADOR");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_MODIFICADOR");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_Modificadores");
        newDomain.getDomain_Lookup().setTableName("t0_Modificadores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_ModificadoresValor
     */
    private static void Create_Domain_Next_ModificadoresValor() {
        // Concatenates to select Codigo "NEXT" from t0_ModificadoresValores, which covers every
        // modifier value with no filter by parent modifier.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_MODIFICADORES_VALOR");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_MODIFICADORES_VALOR");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_ModificadoresValores");
        newDomain.getDomain_Lookup().setTableName("t0_ModificadoresValores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Pack
     */
    private static void Create_Domain_Next_Pack() {
        // Concatenates to select Codigo "NEXT" from t0_Packs, with the table name matching.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_PACK");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_PACK");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_Packs");
        newDomain.getDomain_Lookup().setTableName("t0_Packs");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_PacksValor
     */
    private static void Create_Domain_Next_PacksValor() {
        // Concatenates to select Codigo "NEXT" from t0_PacksValores, which returns the codes of
        // every pack value.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_PACKS_VALOR");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_PACKS_VALOR");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_PacksValores");
        newDomain.getDomain_Lookup().setTableName("t0_PacksValores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Diferenciacion
     */
    private static void Create_Domain_Next_Diferenciacion() {
        // Concatenates to select Codigo "NEXT" from t0_Diferenciaciones. The next two builders
        // read other columns of the same table.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_DIFERENCIACION");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_Diferenciaciones");
        newDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Diferenciacion.PosCodigo
     */
    private static void Create_Domain_Next_Diferenciacion_PosCodigo() {
        // Reads the PosCodigo column of t0_Diferenciaciones instead of Codigo, so this sequence is
        // separate from NEXT_DIFERENCIACION even though both use one table.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_DIFERENCIACION_POSCODIGO");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION_POSCODIGO");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "PosCodigo" + " \"NEXT\" from " + "t0_Diferenciaciones");
        newDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Diferenciacion.PosCodigoBarra
     */
    private static void Create_Domain_Next_Diferenciacion_PosCodigoBarra() {
        // The third sequence over t0_Diferenciaciones, this time over its barcode column.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_DIFERENCIACION_POSCODIGOBARRA");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACION_POSCODIGOBARRA");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        // The column is spelled PosCodBarra, shorter than the PosCodigoBarra of the domain id.
        // Keep the SQL spelling when editing.
        newDomain.getDomain_Lookup().setDataQuery("select " + "PosCodBarra" + " \"NEXT\" from " + "t0_Diferenciaciones");
        newDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_DiferenciacionesValor
     */
    private static void Create_Domain_Next_DiferenciacionesValor() {
        // Concatenates to select Codigo "NEXT" from t0_DiferenciacionesValores, covering all
        // values.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_DIFERENCIACIONES_VALOR");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_DIFERENCIACIONES_VALOR");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_DiferenciacionesValores");
        newDomain.getDomain_Lookup().setTableName("t0_DiferenciacionesValores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Usuario
     */
    private static void Create_Domain_Next_Usuario() {
        // Every user code from ts_Usuarios, active or not, returned as NEXT.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_USUARIO");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_USUARIO");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "ts_Usuarios");
        newDomain.getDomain_Lookup().setTableName("ts_Usuarios");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Medio
     */
    private static void Create_Domain_Next_Medios() {
        // The id is NEXT_MEDIO, singular, although the builder name is plural. It returns every
        // payment method code from tm_MediosPago.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_MEDIO");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_MEDIO");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "tm_MediosPago");
        newDomain.getDomain_Lookup().setTableName("tm_MediosPago");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_GruposProduccion
     */
    private static void Create_Domain_Next_GruposProduccion() {
        // The id is NEXT_GRUPOPRODUCCION, singular and without an underscore between the words. It
        // returns all production group codes.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_GRUPOPRODUCCION");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_GRUPOPRODUCCION");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "tm_GruposProduccion");
        newDomain.getDomain_Lookup().setTableName("tm_GruposProduccion");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Impuesto
     */
    private static void Create_Domain_Next_Impuestos() {
        // The id is NEXT_IMPUESTO, singular. It returns every tax code from tm_Impuestos, group
        // taxes included.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_IMPUESTO");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_IMPUESTO");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "tm_Impuestos");
        newDomain.getDomain_Lookup().setTableName("tm_Impuestos");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Divisa
     */
    private static void Create_Domain_Next_Divisas() {
        // The id is NEXT_DIVISA, singular. It returns every currency code from tm_Divisas.
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("NEXT_DIVISA");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_DIVISA");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        newDomain.getDomain_Lookup().setDataConnection("main");
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "tm_Divisas");
        newDomain.getDomain_Lookup().setTableName("tm_Divisas");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Cocina1
     */
    private static void Create_Domain_Cocina1() {
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("DM_COCINA1");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        newDomain.setMustBeTranstated(true);
        newDomain.setDomain_FieldSize(20);
        newDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        newDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.False);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        newDomain.getDomain_Lookup().setLookupName("DM_COCINA1");
        newDomain.getDomain_Lookup().setLookupSourceKey("Key");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Cocina2
     */
    private static void Create_Domain_Cocina2() {
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("DM_COCINA2");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        newDomain.setMustBeTranstated(true);
        newDomain.setDomain_FieldSize(20);
        newDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.True);
        newDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 2", pEnum.gsDataDomainLookUpValueStatEnum.False);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        newDomain.getDomain_Lookup().setLookupName("DM_COCINA2");
        newDomain.getDomain_Lookup().setLookupSourceKey("Key");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Cocina3
     */
    private static void Create_Domain_Cocina3() {
        gsDataDomain newDomain = new gsDataDomain();

        newDomain.setDomain_Id("DM_COCINA3");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        newDomain.setMustBeTranstated(true);
        newDomain.setDomain_FieldSize(20);
        newDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.True);
        newDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 3", pEnum.gsDataDomainLookUpValueStatEnum.False);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        newDomain.getDomain_Lookup().setLookupName("DM_COCINA3");
        newDomain.getDomain_Lookup().setLookupSourceKey("Key");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    private static void Create_Domain_Cocina4() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA4");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA4");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Cocina5() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA5");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 5", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA5");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Cocina6() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_COCINA6");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 6", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_COCINA6");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Stock control flag, S and N with S True. DM_STOCKNORMAL's query counts only articles whose
     * ControlaStock is 'S'.
     */
    private static void Create_Domain_ControlaStock() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_CONTROLASTOCK");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Controla Stock", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Controla Stock", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_CONTROLASTOCK");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Ten entries with keys "0" to "9", shown as two-digit text "00" to "09"; none carries True.
     * The translation flag is false here, as for DM_PAXBAUDS.
     */
    private static void Create_Domain_MediosImpresora() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_MEDIOS_IMPRESORA");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(false);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("0", "00", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("1", "01", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("2", "02", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("3", "03", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("4", "04", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("5", "05", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("6", "06", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("7", "07", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("8", "08", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("9", "09", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_MEDIOS_IMPRESORA");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Whether returns are allowed, S Permite Devolución and N No Permite Devolución, with S True.
     */
    private static void Create_Domain_Devolucion() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_DEVOLUCION");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Permite Devolución", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Permite Devolución", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_DEVOLUCION");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Whether modifiers must be chosen, S to force them and N not to, with S True.
     */
    private static void Create_Domain_FuerzaModificadores() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_FUERZAMODIFICADORES");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Forzar Modificadores", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Forzar Modificadores", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_FUERZAMODIFICADORES");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Whether supplements must be chosen, S to force them and N not to, with S True; it pairs with
     * DM_FUERZAMODIFICADORES.
     */
    private static void Create_Domain_FuerzaSuplementos() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_FUERZASUPLEMENTOS");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Forzar Suplementos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "No Forzar Suplementos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_FUERZASUPLEMENTOS");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Which tax slot a rate uses: "1" Impuesto 1 or "2" Impuesto 2, with "1" True. AttachBinding
     * is called on the lookup before registration.
     */
    private static void Create_Domain_Iva_Tarifas() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_IVA_TARIFAS");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Impuesto 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Impuesto 2", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_IVA_TARIFAS");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        DM.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Licence state, L Licenciado or D Demo, with L True. The field size is 1, so the keys must
     * stay single characters.
     */
    private static void Create_Domain_Demo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_DEMO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(1);
        DM.getDomain_Lookup().CreateValue("L", "Licenciado", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("D", "Demo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_DEMO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        DM.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Entity tax treatment: "1" apply taxes, "2" exempt, "3" taxes plus surcharges. "1" carries
     * True.
     */
    private static void Create_Domain_TipoImpuestoEntidades_ConRecargo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("3", "Impuestos y recargos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * The same keys as the surcharge variant minus "3". A stored "3" has no matching entry in this
     * domain.
     */
    private static void Create_Domain_TipoImpuestoEntidades_SinRecargo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("2", "Exento impuestos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Whether rate prices include tax: S included and N added on top, with S True.
     */
    private static void Create_Domain_Tarifa_Impuesto_Incluido() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TARIFA_IMPUESTO_INCLUIDO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("S", "Impuestos incluidos", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("N", "Impuestos añadidos", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TARIFA_IMPUESTO_INCLUIDO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * A single entry, B Misma base, carrying True, so this domain offers exactly one calculation
     * mode.
     */
    private static void Create_Domain_ImpuestosCalculo() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO_CALCULO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("B", "Misma base", pEnum.gsDataDomainLookUpValueStatEnum.True);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_CALCULO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    private static void Create_Domain_Tipo_Impuestos() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_TIPO_IMPUESTO");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        DM.setMustBeTranstated(true);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().CreateValue("N", "Normal", pEnum.gsDataDomainLookUpValueStatEnum.True);
        DM.getDomain_Lookup().CreateValue("I", "Importe x cantidad", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("F", "Importe fijo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        DM.getDomain_Lookup().CreateValue("G", "Grupo", pEnum.gsDataDomainLookUpValueStatEnum.False);

        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        DM.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO");
        DM.getDomain_Lookup().setLookupSourceKey("Key");
        DM.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(DM);
    }
    /**
     * Taxes other than group taxes. The field size is 20 here, where DM_IMPUESTOS uses 60 for the
     * same table.
     */
    private static void Create_Domain_ImpuestosFinales() {
        gsDataDomain DM = new gsDataDomain();

        DM.setDomain_Id("DM_IMPUESTOS_FINALES");
        DM.setDomain_Align(pEnum.DataDomainAlign.Left);
        DM.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        DM.setDomain_Kind(pEnum.DataDomainKind.LookupData);

        DM.setDomain_FieldSize(20);
        DM.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        DM.getDomain_Lookup().setLookupName("DM_IMPUESTOS_FINALES");
        DM.getDomain_Lookup().setLookupSourceKey("Codigo");
        DM.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        DM.getDomain_Lookup().setDataConnection("main");
        // Under SQL rules, a row whose TIPO_IMPUESTO is NULL fails the != 'G' test and is excluded
        // too.
        DM.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Impuestos where TIPO_IMPUESTO != 'G' order by Nombre");
        DM.getDomain_Lookup().setTableName("tm_Impuestos");

        gsCommonDomains.DomainCollection.add(DM);
    }


    /**
     * Domain of unit kinds.
     */
    private static void Create_Domain_Unidades() {
        // Unit kinds U units, P weight, V volume, M measure, T time, with U True. The field size
        // of 60 is larger than the other static lists, and AttachBinding runs last.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_UNIDADES");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(60);

        NewDomain.getDomain_Lookup().CreateValue("U", "UNIT_UNIDADES", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("P", "UNIT_PESO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("V", "UNIT_VOLUMEN", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("M", "UNIT_MEDIDA", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("T", "UNIT_TIEMPO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_UNIDADES");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the duplicate / not duplicate state.
     */
    private static void Create_Domain_Estado_Duplicar() {
        // Duplicate flag, A DUPLICATE and I NOT_DUPLICATE, with A True. AttachBinding is called
        // before registration.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_DUPLICAR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "NOT_DUPLICATE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_DUPLICAR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the open / not open state.
     */
    private static void Create_Domain_Estado_Abrir() {
        // Open flag, A OPEN and I NOT_OPEN, with A True. It has the same shape as DM_DUPLICAR.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ABRIR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "OPEN", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "NOT_OPEN", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_ABRIR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the kitchen ticket kind: per order or per item.
     */
    private static void Create_Domain_Tipo_Ticket_Cocina() {
        // Kitchen ticket grouping, P one ticket per order and A one per article, with P True. A
        // means per article here, not active.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_TIPOTICKETCOCINA");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("P", "TICKET_POR_PEDIDO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("A", "TICKET_POR_ARTICULO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_TIPOTICKETCOCINA");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the kitchen receipt print kind.
     */
    private static void Create_Domain_Tipo_Impresion_Ticket_Cocina() {
        // Kitchen print layout, D default and L large, with D True.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_TIPOIMPRESIONTICKETCOCINA");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("D", "IMPRESION_COCINA_DEFECTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("L", "IMPRESION_COCINA_LARGE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_TIPOIMPRESIONTICKETCOCINA");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the show last receipt payment.
     */
    private static void Create_Domain_Show_Last_Receipt_Payment() {
        // When the last receipt's payment is shown: N never, C on normal charges, A always. N
        // carries True.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_SHOWLASTRECEIPTPAYMENT");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("N", "NO_MOTRAR_NUNCA", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("C", "MOSTRAR_COBRO_NORMAL", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("A", "MOSTRAR_SIEMPRE", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_SHOWLASTRECEIPTPAYMENT");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the dallas behavior.
     */
    private static void Create_Domain_Dallas_Behavior() {
        // Two behaviours, P DALLAS_PARK_RECEIPT and T DALLAS_TENDER_RECEIPT, with P True.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_DALLASBEHAVIOR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("P", "DALLAS_PARK_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("T", "DALLAS_TENDER_RECEIPT", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_DALLASBEHAVIOR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the named tendered receipt.
     */
    private static void Create_Domain_Named_Tendered_Receipt() {
        // Naming of tendered receipts: N none, "0" numeric, A alphanumeric, with N True. The
        // middle key is the digit zero, not the letter O.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_NAMEDTENDEREDRECEIPT");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("N", "NAMED_TENDERED_NO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("0", "NAMED_TENDERED_NUM", pEnum.gsDataDomainLookUpValueStatEnum.False);
        NewDomain.getDomain_Lookup().CreateValue("A", "NAMED_TENDERED_ALFA", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_NAMEDTENDEREDRECEIPT");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in the kitchen order length.
     */
    private static void Create_Domain_Kitchen_Order_Length() {
        // Kitchen order number length: F full or "2" two digits, with F True. The keys mix a
        // letter and a digit.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_KITCHENORDERLENGTH");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("F", "KITCHEN_ORDER_LENGTH_FULL", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("2", "KITCHEN_ORDER_LENGTH_2DIGITS", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_KITCHENORDERLENGTH");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        NewDomain.getDomain_Lookup().AttachBinding();

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain for the JSON export state.
     */
    private static void Create_Domain_JSON_EXPORT_ESTADO() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("JSON_EXPORT_ESTADO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "JSON_EXPORT_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_ESTADO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);


    }

    
    /**
     * Domain for the JSON export SFTP state.
     */
    private static void Create_Domain_JSON_EXPORT_SFTP_ESTADO() {
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("JSON_EXPORT_SFTP_ESTADO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_SFTP_ACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("I", "JSON_EXPORT_SFTP_INACTIVO", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_ESTADO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);


    }

    
    /**
     * Domain for the JSON export SFTP mode.
     */
    private static void Create_Domain_JSON_EXPORT_SFTP_MODO() {
        // SFTP export mode, A automatic and M manual with A True, using the same letters as
        // DM_AUTOMANUAL.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("JSON_EXPORT_SFTP_MODO");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);

        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("A", "JSON_EXPORT_SFTP_AUTO", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("M", "JSON_EXPORT_SFTP_MANUAL", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("JSON_EXPORT_SFTP_MODO");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in any of the monitors dimension
     */
    private static void Create_Domain_Monitores() {
        // Monitors from tm_Monitors whose Modo is 1 or 2, keyed by Codigo and sorted by name. Modo
        // is compared as a number here, not as a quoted string.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_MONITOR");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        NewDomain.getDomain_Lookup().setLookupName("DM_MONITOR");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        NewDomain.getDomain_Lookup().setDataConnection("main");
        NewDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Monitors where Modo = 1 or Modo = 2 order by Nombre");
        NewDomain.getDomain_Lookup().setTableName("tm_Monitors");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

    
    /**
     * Domain to use in any of the orders dimension
     */
    private static void Create_Domain_Ordenes() {
        // All orders from tm_Orders, keyed by Codigo and sorted by Orden ascending rather than by
        // name. NEXT_ORDEN reads the same table.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ORDENPRODUCCION");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        NewDomain.getDomain_Lookup().setLookupName("DM_ORDENPRODUCCION");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        NewDomain.getDomain_Lookup().setDataConnection("main");
        NewDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Orders order by Orden asc");

        NewDomain.getDomain_Lookup().setTableName("tm_Orders");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }


    /**
     * Domain to use in any of the round_products dimension
     */
    private static void Create_Domain_Round_Products() {
        // Product button shape, N Rectangulares or R Circulares, with N True.
        gsDataDomain NewDomain = new gsDataDomain();
        NewDomain.setDomain_Id("DM_ROUNDPRODUCTS");
        NewDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        NewDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        NewDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        NewDomain.setMustBeTranstated(true);
        NewDomain.setDomain_FieldSize(20);

        NewDomain.getDomain_Lookup().CreateValue("N", "Rectangulares", pEnum.gsDataDomainLookUpValueStatEnum.True);
        NewDomain.getDomain_Lookup().CreateValue("R", "Circulares", pEnum.gsDataDomainLookUpValueStatEnum.False);

        NewDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        NewDomain.getDomain_Lookup().setLookupName("DM_ROUNDPRODUCTS");
        NewDomain.getDomain_Lookup().setLookupSourceKey("Key");
        NewDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(NewDomain);
    }

}
