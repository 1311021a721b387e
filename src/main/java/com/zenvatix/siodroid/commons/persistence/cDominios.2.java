package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds this module's lookup domains and appends each one to the shared
 * gsCommonDomains.DomainCollection. Static lists store one-letter codes under "Key" and show the
 * "Value" text. Database lists read "Codigo" and show "Nombre" from the "main" connection. Every
 * builder sets the lookup name equal to the domain id.
 */
public class cDominios {

    /**
     * Three states with keys S, N and D, and only S flagged True. The display texts are marked for
     * translation, so renaming one changes the label shown, not the stored code.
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
     * Keys S, N and T, with S flagged True. N uses the same PostAuth_Nunca text as the never-only
     * list below, so both lists show the same label for that code.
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
     * Offers only N and flags no value True, unlike every other static list in this class.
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
     * Keys S, N and C, with S flagged True. These letters only have meaning inside this list; C
     * here is not the C of the payment lists.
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
     * A database list read from tm_Divisas, ordered by name.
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
        // Besides all table columns, the query returns codigo again under the alias "value". This
        // is the only builder that also sets a table name.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT *, codigo \"value\" FROM tm_Divisas order by Nombre");
        gsDataDomain.getDomain_Lookup().setTableName("tm_Divisas");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Rebuilds both payment-type lists. A change in the hotel interface setting only reaches these
     * lists after this runs; the other domains are not touched here.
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
        if(gsConfigData.INTERFACES_IsGHotelEnabled()) return true;

        return false;
    }

    /**
     * Removes any earlier DM_TIPO_PAGO before adding. Repeated reloads then leave one entry that
     * reflects the current hotel setting, rather than a second domain under the same id.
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
        // Payment codes are single letters with C (Contado) flagged True. DM_TIPO_PAGO_NO_FEE
        // reuses the same letters, so keep both lists aligned when adding or changing a code.
        gsDataDomain.getDomain_Lookup().CreateValue("Q", "Cheque", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Tarjeta", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("A", "Aplazado", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("R", "Ticket Restaurant", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("V", "Vale", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("P", "Propina", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("F", "Fee", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gsDataDomain.getDomain_Lookup().CreateValue("M", "Mobile_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // H exists only while the hotel interface is enabled. When it is off, rows already stored
        // with H have no matching entry in this list.
        if (IsPagoHotelEnabled()) gsDataDomain.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPO_PAGO");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Same codes as DM_TIPO_PAGO except F (Fee), with identical letters so a code saved through
     * either list means the same payment type. It is also removed before being rebuilt, so
     * repeated reloads do not stack copies.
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
        // The same hotel condition as in DM_TIPO_PAGO, so both lists gain or lose H together on a
        // reload.
        if (IsPagoHotelEnabled()) gsDataDomain.getDomain_Lookup().CreateValue("H", "Hotel_Payment", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_TIPO_PAGO_NO_FEE");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Only cash C and card T, with C flagged True, using the same letters as the payment-type
     * lists.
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
        // Lists only active service types (Estado 'A') whose Ambito is P or B. Rows with any other
        // Ambito never appear.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Sale and purchase rates share tm_Tarifas and differ only by Tipo.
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
        // Tipo '1' here and '2' in DM_TARIFAS_COMPRA; both keep only active rows.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);

    }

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
        // Tipo '2' selects purchase rates; changing it to '1' would make this list duplicate
        // DM_TARIFAS_VENTA.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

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
        // No Estado filter, so every discount row is listed, unlike users, rates and service
        // types.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Descuentos order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);

    }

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
        // Only active users (Estado 'A') are offered.
        gsDataDomain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Usuarios where Estado = 'A' order by Nombre");

        //Añadelo a la lista
        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    private static void Create_Domain_Recargo() {
        gsDataDomain gsDataDomain;

        gsDataDomain = new gsDataDomain();
        gsDataDomain.setDomain_Id("DM_RECARGO");
        gsDataDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gsDataDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gsDataDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gsDataDomain.setMustBeTranstated(true);
        // Field size 1 fits the single-letter keys N and S.
        gsDataDomain.setDomain_FieldSize(1);

        //Cargamos los valores
        gsDataDomain.getDomain_Lookup().CreateValue("N", "Sin Recargo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // S, the surcharge option, is flagged True, even though N is created first.
        gsDataDomain.getDomain_Lookup().CreateValue("S", "Con Recargo", pEnum.gsDataDomainLookUpValueStatEnum.True);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_RECARGO");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

    /**
     * Fee kinds with keys I, P and T and a field size of 1 to match the one-letter keys.
     */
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
        // P is the only value flagged True in this list.
        gsDataDomain.getDomain_Lookup().CreateValue("P", "Fee_Porcentaje", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gsDataDomain.getDomain_Lookup().CreateValue("T", "Fee_Table", pEnum.gsDataDomainLookUpValueStatEnum.False);

        //Dominio Lista
        gsDataDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gsDataDomain.getDomain_Lookup().setLookupName("DM_FEESKIND");
        gsDataDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gsDataDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gsDataDomain);
    }

}
