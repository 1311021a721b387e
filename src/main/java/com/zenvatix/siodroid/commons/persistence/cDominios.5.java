package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds lookup domain definitions and registers each one in the shared
 * gsCommonDomains.DomainCollection, where they are found by their domain id.
 */
public class cDominios {

    /**
     * Builds a fixed two-value list whose display texts are marked for translation.
     */
    private static void Create_Domain_PagoEnBarra()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        _cdominio.setDomain_Id("DM_PAGOENBARRA");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupStatic);
        _cdominio.setMustBeTranstated(true);
        // A size of 20 only needs to hold the one-letter keys above.
        _cdominio.setDomain_FieldSize(20);

        // Rows hold the keys "S" and "N", not the display texts, so renaming a key leaves rows
        // already saved with the old letter unmatched by this list.
        _cdominio.getDomain_Lookup().CreateValue("S", "Permitir_pago_barra", gsDataDomainLookUpValueStatEnum.True);
        _cdominio.getDomain_Lookup().CreateValue("N", "No_Permitir_pago_barra", gsDataDomainLookUpValueStatEnum.False);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        _cdominio.getDomain_Lookup().setLookupName("DM_PAGOENBARRA");

        // A static list has no table, so key and display point at the Key and Value of the entries
        // created above rather than at columns.
        _cdominio.getDomain_Lookup().setLookupSourceKey("Key");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    /**
     * Each table lookup here follows the same pattern: the domain id and lookup name are the same
     * string, and the data comes from the "main" connection.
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

        // The key and display names must be columns returned by the query below; SELECT * includes
        // Codigo and Nombre.
        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Zonas order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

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


        // Only card methods that are active appear here, so a method whose Estado is not 'A' drops
        // out of this list but stays in DM_MEDIOSPAGO.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'T' and Estado = 'A' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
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


        // Like the card list, this one keeps only active methods of type 'P'.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'P' and Estado = 'A' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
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


        // Unlike the card and 'P' lists, this one has no Estado filter, so inactive methods of
        // type 'F' are listed too.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where Tipo = 'F' order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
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


        // A row whose Tipo is NULL fails both <> tests in SQL and is left out, as are types 'P'
        // and 'V'. There is no Estado filter here.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'V') order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
    private static void Create_Domain_MediosPago_NoPropinasNoFee()
    {
        gsDataDomain _cdominio = new gsDataDomain();

        // This id has no underscore between NOPROPINAS and NOFEES, unlike
        // DM_MEDIOSPAGO_NOPROPINAS_NOVALES, and callers must use the exact spelling.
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


        // As with the list above, rows with a NULL Tipo are left out, and inactive methods are
        // kept.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F') order by Nombre");

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Article, client, supplier and family domains are built with gsDataDomain(true) and mark
     * themselves as not subscripted, unlike the payment-method domains.
     */
    private static void Create_Domain_Articulos()
    {
        gsDataDomain _cdominio = new gsDataDomain(true);

        _cdominio.setDomain_Id("DM_ARTICULOS");
        _cdominio.setDomain_Align(DataDomainAlign.Left);
        _cdominio.setDomain_InfoKind(DataDomainInfoKind.String);
        _cdominio.setDomain_Kind(DataDomainKind.LookupData);
        // Article, client, supplier and family lookups use a field size of 100, against 60 for the
        // payment-method lists.
        _cdominio.setDomain_FieldSize(100);
        _cdominio.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
        _cdominio.getDomain_Lookup().setLookupName("DM_ARTICULOS");

        _cdominio.getDomain_Lookup().setLookupSourceKey("Codigo");
        _cdominio.getDomain_Lookup().setLookupSourceDisplay("Nombre");
        _cdominio.getDomain_Lookup().setDataConnection("main");
        // The column list must keep Codigo and Nombre, because the lookup key and display read
        // them by name.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }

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
        // Same columns as DM_ARTICULOS; the only difference is that this list is sorted by Nombre
        // instead of Codigo.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre, Familia, Tipo, Estado, PerteneceA FROM tm_Articulos order by Nombre");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }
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
        // Only Codigo and Nombre are selected and only active articles are kept, so code reading
        // other article columns cannot use this domain.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM tm_Articulos where Estado = 'A' order by Nombre");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }

    /**
     * Joins each article to its family; the key is the article code and the display is the family
     * name.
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
        // The quoted aliases ACodigo and FNombre are what the lookup key and display above refer
        // to, so renaming an alias means changing those two setters as well. The %% marker is not
        // SQL; it sits after the join condition and before ORDER BY, so any text that replaces it
        // must fit in that position.
        _cdominio.getDomain_Lookup().setDataQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia %% order by A.Codigo");
        // This key is qualified with the alias A because both tm_Articulos and tm_familias supply
        // a Codigo column in this query, and a bare Codigo would be ambiguous.
        _cdominio.getDomain_Lookup().getLookupSQLKeys().add("A.Codigo");
        _cdominio.setDomain_IsSubscripted(false);
        gsCommonDomains.DomainCollection.add(_cdominio);
    }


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
        // Only clients whose Estado is 'A' are listed, still sorted by Codigo.
        _cdominio.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Codigo");
        _cdominio.setDomain_IsSubscripted(false);

        gsCommonDomains.DomainCollection.add(_cdominio);
    }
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
}
