package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds the shared lookup domains and adds each one to gsCommonDomains.DomainCollection. Every
 * builder follows the same pattern. LookupData domains pair with a BBDD lookup that names a
 * connection and a query. LookupStatic domains pair with a List lookup whose entries are created
 * in code and read through the "Key" and "Value" source fields. The lookup name always repeats the
 * domain id, so change both together.
 */
public class cDominios {

	/**
	 * Family lookup on the "main" connection. The query selects every column, so tm_Familias must
	 * keep the Codigo and Nombre columns that the source key and display refer to.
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
	 * Language lookup read from the separate "languages" connection rather than "main".
	 */
	private static void Create_Domain_Idiomas() {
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
		Domain.getDomain_Lookup().setDataConnection("languages");
		// Only rows with Status 'A' are offered, and they are ordered by LanguageId rather than by
		// the Name shown.
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM Idiomas where Status = 'A' order by LanguageId");

		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Fixed language list. Keys are strings, so "10" is matched as text, not as a number, and a
	 * number absent from this list has no display entry.
	 */
	private static void Create_Domain_Idiomas_Parametros() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_IDIOMAS_PARAMETROS");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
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
	 * Key and display are the same column, so the category text itself is the value kept. Renaming
	 * a row in categorias leaves values that held the old text without a match.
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
	 * Keyed by nombre but displays the imagen column. This domain is built with the
	 * gsDataDomain(true) constructor, as is DM_PERMISOS.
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
		// Ordered by Codigo, unlike DM_FAMILIA, which sorts by Nombre.
		Domain.getDomain_Lookup().setDataQuery("SELECT * FROM ts_Permisos order by Codigo");
		// Only this domain and the two Orden domains set IsSubscripted, and all of them set it to
		// false.
		Domain.setDomain_IsSubscripted(false);

		gsCommonDomains.DomainCollection.add(Domain);
	}	
	/**
	 * Autoinc domain. Instead of a key and display pair, it reads the current maximum of Orden in
	 * tm_Familias through the field key "Orden".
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
		// MAX over an empty table returns one row holding NULL, not zero rows, so an empty
		// tm_Familias yields NULL rather than 0.
		Domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Familias");
        Domain.getDomain_Lookup().AddFieldKey("Orden");
        Domain.setDomain_IsSubscripted(false);
		
		gsCommonDomains.DomainCollection.add(Domain);
	}	
	/**
	 * Mirrors DM_ORDEN_FAMILIAS for tm_Articulos. The two differ only in id, lookup name and
	 * table, so keep them in step.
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
		// An empty tm_Articulos yields a single NULL, as with families.
		Domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) FROM tm_Articulos");
        Domain.getDomain_Lookup().AddFieldKey("Orden");
        Domain.setDomain_IsSubscripted(false);
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	/**
	 * Discount type. The key, not the text, is what the field holds, so renumbering "1" to "3"
	 * changes the meaning of values already stored.
	 */
	private static void Create_Domain_Tipo_Descuentos() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_DESCUENTO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		// Only "Porcentaje" is marked True in this list.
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
	 * Surcharge type with single-letter keys. "N" is marked True.
	 */
	private static void Create_Domain_Tipo_Recargo() {
		gsDataDomain Domain = new gsDataDomain();

		Domain.setDomain_Id("DM_TIPO_RECARGO");
		Domain.setDomain_Align(pEnum.DataDomainAlign.Left);
		Domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		Domain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		Domain.setMustBeTranstated(true);
		Domain.setDomain_FieldSize(20);
		// The display values here are uppercase tokens rather than readable text, and
		// MustBeTranstated is set for this list.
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
	 * Ticket type. No entry here is marked True, unlike the discount and surcharge lists.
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
		// "B" maps to Abonado and "A" maps to Abono, so the two are easy to swap by mistake.
		Domain.getDomain_Lookup().CreateValue("B", "Abonado", pEnum.gsDataDomainLookUpValueStatEnum.False);
		Domain.getDomain_Lookup().CreateValue("A", "Abono", pEnum.gsDataDomainLookUpValueStatEnum.False);
		
		Domain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
		Domain.getDomain_Lookup().setLookupName("DM_TIPO_TICKET");
		Domain.getDomain_Lookup().setLookupSourceKey("Key");
		Domain.getDomain_Lookup().setLookupSourceDisplay("Value");
		
		gsCommonDomains.DomainCollection.add(Domain);
	}
	
	/**
	 * Service type. No entry here is marked True. "I" is also a key in DM_TIPO_RECARGO, but a key
	 * only has meaning within its own domain.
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
	 * Service scope. "N" and "B" also appear as keys in DM_TIPO_TICKET, with unrelated meanings.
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
	 * Post type with three-letter keys, well within the field size of 20. "PTO" is marked True.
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
	 * Two-value list keyed "S" and "N", with "S" marked True.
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
}
