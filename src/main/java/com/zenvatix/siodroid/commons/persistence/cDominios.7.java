package com.zenvatix.siodroid.commons.persistence;

import static com.zenvatix.siobase.persistence.gsCommonDomains.DomainCollection;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds the lookup domains for this module and registers each one in the shared static
 * DomainCollection. Each method makes a fresh gsDataDomain, configures it, and adds it as its
 * final step.
 */
public class cDominios {
	private static void Create_Domain_CierreZ() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_CIERREZ");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		domain.setDomain_FieldSize(20);

		// Only "A" is flagged True here, and so is "1" in DM_TIPO_TARIFA. DM_ESTADO_DOCUMENTO
		// flags none of its values.
		domain.getDomain_Lookup().CreateValue("A", "Automático", gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("M", "Manual", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_CIERREZ");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		// The add comes last, so if any setter above throws, nothing is registered and the
		// collection never holds a half-configured domain.
		DomainCollection.add(domain);
	}

	private static void Create_Domain_EstadoDocumento() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_ESTADO_DOCUMENTO");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		domain.setDomain_FieldSize(20);

		// All three states are created with False. This is the one static list here with no value
		// flagged True.
		domain.getDomain_Lookup().CreateValue("A", "Normal", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("C", "Cerrado", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().CreateValue("D", "Descartado", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_ESTADO_DOCUMENTO");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		DomainCollection.add(domain);
	}

	private static void Create_Domain_TipoTarifa() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_TIPO_TARIFA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupStatic);
		domain.setMustBeTranstated(true);

		// The size of 1 only fits single-character keys like "1" and "2". A key such as "10" would
		// not fit without raising this size.
		domain.setDomain_FieldSize(1);

		domain.getDomain_Lookup().CreateValue("1", "Venta", gsDataDomainLookUpValueStatEnum.True);
		domain.getDomain_Lookup().CreateValue("2", "Compra", gsDataDomainLookUpValueStatEnum.False);
		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		domain.getDomain_Lookup().setLookupName("DM_TIPO_TARIFA");
		domain.getDomain_Lookup().setLookupSourceKey("Key");
		domain.getDomain_Lookup().setLookupSourceDisplay("Value");

		DomainCollection.add(domain);
	}

	private static void Create_Domain_Impuestos() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("DM_IMPUESTOS");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		// Key and display name the columns Codigo and Nombre, so any change to the query below
		// must still return both. The SELECT * sorts rows by Nombre.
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

	private static void Create_Domain_Next_Idioma() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_IDIOMA");
		domain.setDomain_Align(DataDomainAlign.Left);
		domain.setDomain_InfoKind(DataDomainInfoKind.String);
		domain.setDomain_Kind(DataDomainKind.LookupData);

		domain.setDomain_FieldSize(60);

		domain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		domain.getDomain_Lookup().setLookupName("NEXT_IDIOMA");
		// This pattern is shared by every NEXT_ domain below. The source key is left empty, and
		// only the display column "NEXT" is named. Each query aliases Codigo as "NEXT", so the
		// alias and the display name must be changed together. The alias is double-quoted so SQL
		// keeps it as a case-exact identifier instead of folding its case.
		domain.getDomain_Lookup().setLookupSourceKey("");
		domain.getDomain_Lookup().setLookupSourceDisplay("NEXT");
		domain.getDomain_Lookup().setDataConnection("main");
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from t0_IdiomasTextos");

		DomainCollection.add(domain);
	}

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
		// This query also returns Zona_Codigo, but only the "NEXT" column is named as key or
		// display.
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
		// Autoinc domain built on max(Orden) rather than a list of codes. On an empty tm_Familias,
		// SQL still returns one row, but its NEXT is NULL, since max over no rows yields NULL. The
		// same holds for DM_NEXT_ORDEN_ARTICULOS.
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
		// The alias "NEXT" must match the display column set above. It also keeps the aggregate
		// result addressable by name, because an unaliased max(Orden) has no fixed column name.
		domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Familias");
		domain.getDomain_Lookup().setTableName("tm_Familias");

		DomainCollection.add(domain);
	}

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
		// Same shape as DM_NEXT_ORDEN_FAMILIAS, applied to tm_Articulos. An empty table again
		// yields a single NULL.
		domain.getDomain_Lookup().setDataQuery("SELECT max(Orden) \"NEXT\" FROM tm_Articulos");
		domain.getDomain_Lookup().setTableName("tm_Articulos");

		DomainCollection.add(domain);
	}

	private static void Create_Domain_Next_Orden() {
		gsDataDomain domain = new gsDataDomain();

		domain.setDomain_Id("NEXT_ORDEN");
		domain.setDomain_Align(DataDomainAlign.Left);
		// Despite the name, this domain is String-kind and lists Codigo values from tm_Orders. It
		// does not use max(Orden) like the two Autoinc domains above.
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
		// Both tests are needed because in SQL, NULL = '' is not true. A row with a NULL
		// PerteneceA passes only through the IS NULL branch. Rows whose PerteneceA holds any
		// non-empty value are left out of the list.
		domain.getDomain_Lookup().setDataQuery("select Codigo \"NEXT\" from tm_Articulos where (PerteneceA is null or PerteneceA = '')");
		domain.getDomain_Lookup().setTableName("tm_Articulos");

		DomainCollection.add(domain);
	}

}
