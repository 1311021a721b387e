package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Static builders of lookup domains in two shapes. The NEXT_* domains are database lookups, each
 * selecting one column from a table on the "main" connection. DM_COCINA1 to DM_COCINA3 are static
 * lists with two fixed entries each.
 */
public class cDominios {
    /**
     * Definiciones de dominio: Next_Propiedad
     */
    private static void Create_Domain_Next_Propiedad() {
        // A new instance per method keeps the domains from sharing lookup settings with one
        // another.
        gsDataDomain newDomain = new gsDataDomain();

        // In every domain built here, the domain id and the lookup name hold the same string. Keep
        // them equal when adding a new domain.
        newDomain.setDomain_Id("NEXT_PROPIEDAD");
        newDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        newDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        newDomain.setDomain_Kind(pEnum.DataDomainKind.LookupData);
        // All NEXT_* database lookups use a field size of 60, while the DM_COCINA static lists use
        // 20.
        newDomain.setDomain_FieldSize(60);
        newDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.BBDD);
        newDomain.getDomain_Lookup().setLookupName("NEXT_PROPIEDAD");
        newDomain.getDomain_Lookup().setLookupSourceKey("");
        newDomain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
        // Every database lookup in this class reads from the "main" connection.
        newDomain.getDomain_Lookup().setDataConnection("main");
        // The selected column is aliased as "NEXT" to match the display source set two lines up,
        // so changing one without the other leaves the lookup with no matching display column. The
        // double quotes keep the alias spelled exactly as written under standard SQL quoting.
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_Propiedades");
        // This repeats the table named in the query above, so both must change together when the
        // domain is pointed at another table.
        newDomain.getDomain_Lookup().setTableName("t0_Propiedades");

        // Each method builds a fresh gsDataDomain and appends it to the shared static
        // DomainCollection. This class keeps no reference to the domain once it is added.
        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_PropiedadesValor
     */
    private static void Create_Domain_Next_PropiedadesValor() {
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
        // The Valor domains follow the same pattern as their parent domain, but read Codigo from
        // the matching Valores table.
        newDomain.getDomain_Lookup().setDataQuery("select " + "Codigo" + " \"NEXT\" from " + "t0_PropiedadesValores");
        newDomain.getDomain_Lookup().setTableName("t0_PropiedadesValores");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Modificador
     */
    private static void Create_Domain_Next_Modificador() {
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
        // This uses the same table as NEXT_DIFERENCIACION but reads PosCodigo instead of Codigo.
        // The three domains over t0_Diferenciaciones differ only in the selected column and their
        // ids.
        newDomain.getDomain_Lookup().setDataQuery("select " + "PosCodigo" + " \"NEXT\" from " + "t0_Diferenciaciones");
        newDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_Diferenciacion.PosCodigoBarra
     */
    private static void Create_Domain_Next_Diferenciacion_PosCodigoBarra() {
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
        // The column read here is PosCodBarra, while the id and lookup name spell POSCODIGOBARRA.
        // The query must use the table's column name, not the id.
        newDomain.getDomain_Lookup().setDataQuery("select " + "PosCodBarra" + " \"NEXT\" from " + "t0_Diferenciaciones");
        newDomain.getDomain_Lookup().setTableName("t0_Diferenciaciones");

        gsCommonDomains.DomainCollection.add(newDomain);
    }

    /**
     * Definiciones de dominio: Next_DiferenciacionesValor
     */
    private static void Create_Domain_Next_DiferenciacionesValor() {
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
        gsDataDomain newDomain = new gsDataDomain();

        // The id is the singular NEXT_MEDIO, although the method name is plural. Anything that
        // looks this domain up goes by the id string, not the method name.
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
        gsDataDomain newDomain = new gsDataDomain();

        // The id is NEXT_GRUPOPRODUCCION, singular and without the S of the method name.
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
        gsDataDomain newDomain = new gsDataDomain();

        // The id is the singular NEXT_IMPUESTO, not the plural used in the method name.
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
        gsDataDomain newDomain = new gsDataDomain();

        // The id is the singular NEXT_DIVISA, not the plural used in the method name.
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
        // MustBeTranstated is set only on the three static-list domains. The database lookups
        // never call it.
        newDomain.setMustBeTranstated(true);
        newDomain.setDomain_FieldSize(20);
        // Both entries carry the same display text, so only the key (A or I) and the True or False
        // stat tell them apart. The key source "Key" and the display source "Value" are set a few
        // lines below.
        newDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.True);
        newDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 1", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // List is paired here with the LookupStatic kind set above, whereas the NEXT_* domains
        // pair BBDD with LookupData. No query, connection or table is set for a List domain.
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
}
