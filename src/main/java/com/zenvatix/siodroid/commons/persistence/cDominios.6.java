package com.zenvatix.siodroid.commons.persistence;

import static com.zenvatix.siobase.persistence.gsCommonDomains.DomainCollection;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Builds lookup domains and appends each one to the shared DomainCollection. Each method adds a
 * new object without checking whether its Id is already present. Running one twice therefore
 * leaves two entries with the same Id.
 */
public class cDominios{

	private static void Create_Domain_Nombre_Usuarios() {
		
		// The first three domains use the constructor taking true and also set IsSubscripted to
		// false. The others use the default constructor and leave it unset.
		gsDataDomain pDomain = new gsDataDomain(true);
		
		// In every domain here the Id and the lookup name are the same string. Keep both in step
		// when renaming.
		pDomain.setDomain_Id("DM_NOMBREUSUARIOS");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(100);
		// The BBDD lookups fill their list from the query and connection below. The static domains
		// instead use CreateValue.
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_NOMBREUSUARIOS");
		pDomain.getDomain_Lookup().setLookupSourceKey("Codigo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Nombre");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		// The key Codigo and the display Nombre must be column names returned by this query.
		pDomain.getDomain_Lookup().setDataQuery("SELECT Codigo, Nombre FROM ts_Usuarios order by Codigo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
	
	private static void Create_Domain_Stock_Articulo_Normal() {
		
		gsDataDomain pDomain = new gsDataDomain(true);
		
		pDomain.setDomain_Id("DM_STOCKNORMAL");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		// The summed units are shown with three decimals, so stock rows of 2.5 and 1.25 units
		// display as 3.750.
		pDomain.setDomain_InfoKind(DataDomainInfoKind.Numeric_3_Dec);
		pDomain.setDomain_Kind(DataDomainKind.LookupData);
		pDomain.setDomain_FieldSize(100);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.BBDD);
		pDomain.getDomain_Lookup().setLookupName("DM_STOCKNORMAL");
		pDomain.getDomain_Lookup().setLookupSourceKey("Articulo");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("SUMA");
		pDomain.getDomain_Lookup().setDataConnection ("main");
		// Only articles flagged ControlaStock = 'S' are summed here, one row per article. An
		// article with no td_Stocks rows gets no entry at all. The quoted alias "SUMA" must match
		// the display column set above.
		pDomain.getDomain_Lookup().setDataQuery("SELECT td_Stocks.Articulo, SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks INNER JOIN tm_Articulos ON td_Stocks.Articulo = tm_Articulos.Codigo WHERE (tm_Articulos.ControlaStock = 'S') GROUP BY td_Stocks.Articulo ORDER BY td_Stocks.Articulo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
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
		// This is the same table as the stock lookup but read through the "training" connection.
		// The figures come from the training data, not from "main".
		pDomain.getDomain_Lookup().setDataConnection ("training");
		// This query has no join to tm_Articulos, unlike DM_STOCKNORMAL. Every article with stock
		// rows in the training connection is summed, whatever its ControlaStock flag.
		pDomain.getDomain_Lookup().setDataQuery("SELECT Articulo, sum(Unidades) \"SUMA\" FROM td_Stocks group by Articulo order by Articulo");
		pDomain.setDomain_IsSubscripted(false);
		DomainCollection.add(pDomain);
	}
	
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
		// SELECT * depends on tm_Tarifas having the Codigo and Nombre columns named below. Only
		// rows with Estado 'A' are offered, sorted by name rather than by code.
		pDomain.getDomain_Lookup().setDataQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");
		DomainCollection.add(pDomain);
	}
	
	private static void Create_Domain_Estado_Partes() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_ESTADO_PARTES");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		// The keys are what gets stored and must fit the 20-character field size. The texts are
		// flagged for translation by setMustBeTranstated(true). Only one entry in this list
		// carries the True state.
		pDomain.getDomain_Lookup().CreateValue("A","Cerrado",gsDataDomainLookUpValueStatEnum.True);
		pDomain.getDomain_Lookup().CreateValue("P","Abierto",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_ESTADO_PARTES");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		// AttachBinding comes after the values and the Key/Value column names are set. It is the
		// last lookup step before the domain is registered.
		pDomain.getDomain_Lookup().AttachBinding();
		DomainCollection.add(pDomain);
	}
	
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
		// The alias exposes the distinct Grupo values as a column called Nombre. That column is
		// both key and display, so a group is identified by its text alone.
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Grupo) \"Nombre\" FROM tm_ArticulosPacks order by Grupo");
		DomainCollection.add(pDomain);
	}
	
	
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
		// distinct collapses repeated descriptions into one entry each, listed alphabetically.
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");
		DomainCollection.add(pDomain);
	}
	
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
		// The query is identical to DM_NOMBRESPARTES and only the connection differs. The two
		// lists can therefore hold different names.
		pDomain.getDomain_Lookup().setDataQuery("SELECT distinct(Nombre) \"Nombre\" FROM td_LineasParte order by Nombre");
		DomainCollection.add(pDomain);
	}
	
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
	
	private static void Create_Domain_PrecioLibre() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PRECIOLIBRE");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		// All three entries carry the False state, unlike the status lists, where one entry is
		// True.
		pDomain.getDomain_Lookup().CreateValue("S","Siempre",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().CreateValue("N","Nunca",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().CreateValue("U","Usuario",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		DomainCollection.add(pDomain);
	}
	
	private static void Create_Domain_PrecioLibreNever() {
		
		gsDataDomain pDomain = new gsDataDomain();
		
		pDomain.setDomain_Id("DM_PRECIOLIBRE_NEVER");
		pDomain.setDomain_Align(DataDomainAlign.Left);
		pDomain.setDomain_InfoKind(DataDomainInfoKind.String);
		pDomain.setDomain_Kind(DataDomainKind.LookupStatic);
		pDomain.setMustBeTranstated(true);
		pDomain.setDomain_FieldSize(20);
		// This uses the same "N" key as DM_PRECIOLIBRE, so a stored value reads the same under
		// either domain. Here it is the only choice offered.
		pDomain.getDomain_Lookup().CreateValue("N","Nunca",gsDataDomainLookUpValueStatEnum.False);
		pDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
		pDomain.getDomain_Lookup().setLookupName("DM_PRECIOLIBRE_NEVER");
		pDomain.getDomain_Lookup().setLookupSourceKey("Key");
		pDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		DomainCollection.add(pDomain);
	}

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
}
