package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class TicketData {
	public class SplittedData {
		public String texto = null;

		public SplittedData() {
		}

		public SplittedData(String _texto) {
			texto = _texto;
		}
	}

	public class SplittedDataList extends ArrayList<SplittedData> {
	}

	/**
	 * Created eagerly, unlike the other lists. It is still a public field, so addFiscalNotice
	 * re-checks it for null.
	 */
	public SplittedDataList fiscal_notice = new SplittedDataList();

	/**
	 * Appends one line in call order. A null or repeated text is stored as is and is not filtered.
	 */
	public void addFiscalNotice(String _texto) {

		if (fiscal_notice == null)
			fiscal_notice = new SplittedDataList();

		SplittedData oSplittedData = new SplittedData(_texto);
		this.fiscal_notice.add(oSplittedData);

	}

	public SplittedDataList germanwork_param1;
	public String germanwork_caption_param1;
	public SplittedDataList germanwork_param2;
	public String germanwork_caption_param2;
	public SplittedDataList germanwork_param3;
	public String germanwork_caption_param3;
	public SplittedDataList germanwork_param4;
	public String germanwork_caption_param4;
	public String germanwork_caption_param5;

	/**
	 * The germanwork lists start null. Each add method creates its own list on the first call, so
	 * a never-filled parameter stays null, not empty.
	 */
	public void addGermanWork_param1(String _texto) {
		if (germanwork_param1 == null)
			germanwork_param1 = new SplittedDataList();
		SplittedData oSplittedData = new SplittedData(_texto);
		this.germanwork_param1.add(oSplittedData);
	}

	public void addGermanWork_param2(String _texto) {
		if (germanwork_param2 == null)
			germanwork_param2 = new SplittedDataList();
		SplittedData oSplittedData = new SplittedData(_texto);
		this.germanwork_param2.add(oSplittedData);
	}

	public void addGermanWork_param3(String _texto) {
		if (germanwork_param3 == null)
			germanwork_param3 = new SplittedDataList();
		SplittedData oSplittedData = new SplittedData(_texto);
		this.germanwork_param3.add(oSplittedData);
	}

	public void addGermanWork_param4(String _texto) {
		if (germanwork_param4 == null)
			germanwork_param4 = new SplittedDataList();
		SplittedData oSplittedData = new SplittedData(_texto);
		this.germanwork_param4.add(oSplittedData);
	}

	public SplittedDataList totaltickettexto;

	/**
	 * Creates the list on the first call. Lines keep the order in which they were added.
	 */
	public void addTotaltickettexto(String _texto) {

		if (totaltickettexto == null)
			totaltickettexto = new SplittedDataList();

		SplittedData oSplittedData = new SplittedData(_texto);
		this.totaltickettexto.add(oSplittedData);

	}

	public String HONDURAS_RANGO_DESDE;
	public String HONDURAS_RANGO_HASTA;
	public String HONDURAS_FECHA_LIMITE;
	public String HONDURAS_CAI;
	public SplittedDataList HONDURAS_SUCURSAL;

	/**
	 * Creates the branch list on the first call; it stays null if no line is added.
	 */
	public void addHONDURAS_SUCURSAL(String _texto) {
		if (HONDURAS_SUCURSAL == null)
			HONDURAS_SUCURSAL = new SplittedDataList();
		SplittedData oSplittedData = new SplittedData(_texto);
		this.HONDURAS_SUCURSAL.add(oSplittedData);

	}

	public String COLOMBIA_RANGO_DESDE;
	public String COLOMBIA_RANGO_HASTA;
	public String COLOMBIA_FECHA_LIMITE;
	public String COLOMBIA_CAI;
	public SplittedDataList COLOMBIA_SUCURSAL;

	/**
	 * Creates the branch list on the first call; it stays null if no line is added.
	 */
	public void addCOLOMBIA_SUCURSAL(String _texto) {

		if (COLOMBIA_SUCURSAL == null)
			COLOMBIA_SUCURSAL = new SplittedDataList();

		SplittedData oSplittedData = new SplittedData(_texto);
		this.COLOMBIA_SUCURSAL.add(oSplittedData);

	}

	public class ReceiptImpData {
		public Float base_imponible = 0f;
		public String porcentaje = null;
		public Float cuota_impuesto = 0f;
		public String nombre_impuesto = null;
		public String porcentaje_recargo = null;
		public Float recargo_impuesto = 0f;
		public String RECARGOPRESENT = null;

		public ReceiptImpData() {
		}

		public ReceiptImpData(String _Texto) {
		}
	}

	public class ReceiptImpDataList extends ArrayList<ReceiptImpData> {
	}

	public class ReceiptEntData {
		public String medio_pago = null;
		public Float importe = 0f;
		public String importe_cadena = null;

		public ReceiptEntData() {
		}

		public ReceiptEntData(String _Texto) {
		}
	}

	public class ReceiptEntDataList extends ArrayList<ReceiptEntData> {
	}

	public class ReceiptPieData {
		public String texto = null;

		public ReceiptPieData() {
		}

		public ReceiptPieData(String _texto) {
			texto = _texto;
		}
	}

	public class ReceiptPieDataList extends ArrayList<ReceiptPieData> {
	}

	public class ReceiptDtoData {
		public String Label_Descuento = null;
		public Float Descuento = 0f;
		public String Letra_Impuesto = null;

		public ReceiptDtoData() {
		}

		public ReceiptDtoData(String _Texto) {
		}
	}

	public class ReceiptDtoDataList extends ArrayList<ReceiptDtoData> {
	}

	public class ReceiptCabeceraData {
		public String texto = null;

		public ReceiptCabeceraData() {
		}

		public ReceiptCabeceraData(String _texto) {
			texto = _texto;
		}
	}

	public class ReceiptCabeceraDataList extends ArrayList<ReceiptCabeceraData> {
	}

	public class NombresArticulos {
		public String Nombre_Articulo_S;

		public NombresArticulos() {
		}

		public NombresArticulos(String _Nombre_Articulo_S) {
			Nombre_Articulo_S = _Nombre_Articulo_S;
		}
	}

	public class ReceiptSuplementosData {
		public String texto = null;
		public String Nombre_Articulo;
		public Float Unidades;
		public Float Precio_Bruto;
		public Float Precio_Unitario;
		public Float Precio_Total;
		public String Codigo_Articulo;
		public String Letra_Impuesto;
		public ArrayList<NombresArticulos> Nombres_Articulo;

		/**
		 * Creates the name list that AddNombreArticulo appends to.
		 */
		public ReceiptSuplementosData() {
			Nombres_Articulo = new ArrayList<NombresArticulos>();
		}

		public ReceiptSuplementosData(String _texto) {
			this();
			texto = _texto;
		}

		public void AddNombreArticulo(String _Articulo) {
			this.Nombres_Articulo.add(new NombresArticulos(_Articulo));
		}
	}

	public class ReceiptSuplementosDataList extends ArrayList<ReceiptSuplementosData> {
	}

	/**
	 * Non-static inner class, like most item types here, so it needs an enclosing ticket: create
	 * it as ticket.new ReceiptLegData(). Every leg is tied to the TicketData it was created from.
	 */
	public class ReceiptLegData {

		public String TicketDescription = null; // dato para los tickets sin
												// importe
		public String Nombre_Articulo;
		/**
		 * These Float fields have no initializer and start null, unlike the ticket totals that
		 * start at 0f. Unboxing one before it is set throws NullPointerException.
		 */
		public Float Unidades;
		public Float Precio_Bruto;
		public Float Precio_Unitario;
		public Float Precio_Total;
		public String imprime_descuento = null;
		public String Porcentaje_Descuento;
		public String TextoUnidades;
		public Float Importe_Descuento;
		public String Texto_Bruto = null;
		public String Codigo_Articulo;
		public String Letra_Impuesto;
		public String ISWITHDECIMALS;
		public String ISWITHOUTDECIMALS;
		/**
		 * The flags are kept as a pair of opposite "Yes"/"No" strings. The defaults agree (not a
		 * discount), so change both together.
		 */
		public String Is_Descuento = "No";
		public String Is_Not_Descuento = "Yes";
		public ReceiptSuplementosDataList Suplementos = null;
		public ArrayList<NombresArticulos> Nombres_Articulo;

		/**
		 * Returns 0 when no supplement was ever added, because the list is created lazily.
		 */
		public int getSuplementosCount() {
			if (this.Suplementos == null)
				return 0;
			return this.Suplementos.size();
		}

		/**
		 * Creates the list on first use. Supplements keep insertion order, and duplicates and null
		 * entries are stored as given.
		 */
		public void AddSuplemento(ReceiptSuplementosData oSuplemento) {
			if (this.Suplementos == null)
				this.Suplementos = new ReceiptSuplementosDataList();

			this.Suplementos.add(oSuplemento);
		}

		public void AddSuplemento(String oSuplemento) {
			AddSuplemento(new ReceiptSuplementosData(oSuplemento));
		}

		public void AddNombreArticulo(String _Articulo) {
			this.Nombres_Articulo.add(new NombresArticulos(_Articulo));
		}

		/**
		 * Creates the name list that AddNombreArticulo appends to.
		 */
		public ReceiptLegData() {
			Nombres_Articulo = new ArrayList<NombresArticulos>();
		}

		public ReceiptLegData(String _Texto) {
			this.TicketDescription = _Texto;
		}

	}

	public class ReceiptLegDataList extends ArrayList<ReceiptLegData> {
	}
	
	//GRATUITYSUGGESTION Params
	public class ReceiptGrtHeaderData {
		public String texto = null;

		public ReceiptGrtHeaderData() {
		}

		public ReceiptGrtHeaderData(String _texto) {
			texto = _texto;
		}
	}
	
	/**
	 * The list class is static, but its element type is not, so each ReceiptGrtHeaderData still
	 * needs a TicketData to be created.
	 */
	public static class ReceiptGrtHeaderDataList extends ArrayList<ReceiptGrtHeaderData> {
	}
	
	/**
	 * Static, unlike the other item classes, so gratuity suggestions can be built with new
	 * TicketData.ReceiptGrtData() and no ticket instance.
	 */
	public static class ReceiptGrtData {
		public Float percentage = 0f;
		public Float amount = 0f;
	}
	
	public static class ReceiptGrtDataList extends ArrayList<ReceiptGrtData> {
	}

	// Campos necesarios del ticket
	public String BetType = null; // Si hay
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
	public String FechaHora = null; // Si hay
	public Float Total = 0f; // Si hay
	public String Fecha = null; // Si hay
	public String Hora = null; // Si hay
	public String Empleado = null; // Si hay
	public String Articulos = null;
	public String Gracias = null;
	public byte[] Logotipo = null;
	public String imprimir_descuento = null;
	public String cortar_papel = null;
	public String cargar_logotipo = null;
	public String label_cliente = null;
	public String nombre_cliente = null; // Si hay
	public String nif_cliente = null; // Si hay
	public String nif2_cliente = null; // Si hay
	public String direccion_cliente = null; // Si hay
	public String poblacion_cliente = null; // Si hay
	public String cpostal_cliente = null; // Si hay
	public String provincia_cliente = null; // Si hay
	public String telefono_cliente = null; // Si hay
	public String is_nif2_cliente = null; // Si hay
	public String isnot_nif2_cliente = null; // Si hay
	public String label_articulos = null;
	public Float total_subtotal = 0f; // Si hay
	public Float total_subtotal_con_descuento = 0f; // Si hay
	public Float total_descuento = 0f; // Si hay
	public String label_descuento = null; // Si hay
	public String label_impuesto = null;
	public Float total_entregado = 0f; // Si hay
	public Float total_cambio = 0f; // Si hay
	public Float total_cuota = 0f; // Si hay
	public String imprimir_cliente = null; // Si hay
	public String no_imprimir_cliente = null; // Si hay
	public String imprimir_puesto = null; // Si hay
	public String nombre_puesto = null; // Si hay
	public String label_facturaabono = null; // SOLO SI ES UNA FACTURA
	/**
	 * All these lists stay null until the first Add call on them. Read them through the matching
	 * get...Count() or a null check.
	 */
	public ArrayList<ReceiptLegData> Legs = null;
	public ReceiptImpDataList Imps = null;
	public ReceiptEntDataList Ents = null;
	public ReceiptPieDataList Pies = null;
	public ReceiptCabeceraDataList Cabs = null;
	public ReceiptDtoDataList Dtos = null;
	public String imprimir_comensales = null; // SOLO SI ESTA ACTIVADO
	public String imprimir_division = null; // SOLO SI ESTA ACTIVADO
	public Float comensales = 0f; // SOLO SI ESTA ACTIVADO
	public Float dividirentre = 0f; // SOLO SI ESTA ACTIVADO
	public Float importedividir = 0f; // SOLO SI ESTA ACTIVADO
	public String ISIVAINCLUIDO = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTIVAINCLUIDO = null; // SOLO SI ESTA ACTIVADO
	public String ISCABECERALIBRE = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTCABECERALIBRE = null; // SOLO SI ESTA ACTIVADO
	public String MUSTPRINTLOGOTIPOCABECERA = null; // SOLO SI ESTA ACTIVADO
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null; // SOLO SI ESTA ACTIVADO
	public String MUSTPRINTLOGOTIPOPIE = null; // SOLO SI ESTA ACTIVADO
	public String MUSTNOTPRINTLOGOTIPOPIE = null; // SOLO SI ESTA ACTIVADO
	public String MUSTPRINTSALEBARCODE = "No"; // SOLO SI ESTA ACTIVADO
	public String salebarcode = ""; // SOLO SI ESTA ACTIVADO
	public String MUSTPRINTCODEBARCODE = "No"; // SOLO SI ESTA ACTIVADO
	public String MUSTPRINTCODEQR = "No"; // SOLO SI ESTA ACTIVADO
	public String codebarcode = ""; // SOLO SI ESTA ACTIVADO
	public String IMPRIMIRNUMCOCINA = null; // SOLO SI ESTA ACTIVADO
	public String NOIMPRIMIRNUMCOCINA = null; // SOLO SI ESTA ACTIVADO
	public String codigobarras = null; // SOLO SI ESTA ACTIVADO
	public Float tips_ammount = 0f;
	public Float total_with_tips = 0f;
	public String tips_name = null;
	public Float fees_ammount = 0f;
	public Float total_with_fees = 0f;
	public Float total_with_fees_tips = 0f;
	public String fees_name = null;
	public String ISFEESENTERED = null;
	public String ISFEESNOTENTERED = null;
	public String ISFEESENABLED = null;
	public String ISFEESNOTENABLED = null;
	public String ISTIPENABLED = null;
	public String ISTIPENTERED = null;
	public String ISTIPNOTENTERED = null;
	public String ISCASHDISCOUNTENABLED = null;
	public String ISNOTCASHDISCOUNTENABLED = null;
	public String ISCASHDISCOUNTENTERED = null;
	public String ISNOTCASHDISCOUNTENTERED = null;
	public Float cashdiscount_amount = 0f;
	public String cashdiscount_name = null;
	public Float total_with_fees_cashdiscount = 0f;
	public Float total_with_fees_cashdiscount_tips = 0f;
	public String imprimir_ss_empleado = null; // SOLO SI ESTA ACTIVADO
	public String ss_puesto = null; // SOLO SI ESTA ACTIVADO
	public String be_signature = null; // SOLO SI ESTA ACTIVADO
	public String plu_count = null; // SOLO SI ESTA ACTIVADO
	public String plu_hash = null; // SOLO SI ESTA ACTIVADO
	public String be_date = null; // SOLO SI ESTA ACTIVADO
	public String be_time = null; // SOLO SI ESTA ACTIVADO
	public String be_numticket = null; // SOLO SI ESTA ACTIVADO
	public String be_totaltickets = null; // SOLO SI ESTA ACTIVADO
	public String br_serialnumber = null; // SOLO SI ESTA ACTIVADO
	public String br_kindofticket = null; // SOLO SI ESTA ACTIVADO
	public String br_sioversion = null; // SOLO SI ESTA ACTIVADO
	public String br_controlemodule = null; // SOLO SI ESTA ACTIVADO
	public String br_vatsigningcard = null; // SOLO SI ESTA ACTIVADO
	public String br_num_plus_total_tickets = null; // SOLO SI ESTA ACTIVADO
	public String trainingticket = null; // SOLO SI ESTA ACTIVADO
	public String CajaCobro = null; // Si hay
	public String NumFacturaSinCaja = null; // Si hay
	public String ExtraParam0 = null; // Si hay
	public String ExtraParam1 = null; // Si hay
	public String ISGERMANWORK = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTGERMANWORK = null; // SOLO SI ESTA ACTIVADO
	public String ISGERMANWORKFILLED = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTGERMANWORKFILLED = null; // SOLO SI ESTA ACTIVADO
	public String ISHONDURASSUCURSAL = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTHONDURASSUCURSAL = null; // SOLO SI ESTA ACTIVADO
	public String ISCOLOMBIASUCURSAL = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTCOLOMBIASUCURSAL = null; // SOLO SI ESTA ACTIVADO
	public String ISPRIMERAIMPRESION = null; // SOLO SI ESTA ACTIVADO
	public String ISNOTPRIMERAIMPRESION = null; // SOLO SI ESTA ACTIVADO
	public String printterminal = null; // SOLO SI ESTA ACTIVADO
	/**
	 * Opposite pair: full code printing is on by default. Setting only one of the two leaves them
	 * contradicting each other.
	 */
	public String ISFULLCODEPRINTING = "Yes"; // SOLO SI ESTA ACTIVADO
	public String ISNOTFULLCODEPRINTING = "No"; // SOLO SI ESTA ACTIVADO
	/**
	 * Opposite pair, defaulting to not named; update both values together.
	 */
	public String ISNAMED = "No"; // SOLO SI ESTA ACTIVADO
	public String ISNOTNAMED = "Yes"; // SOLO SI ESTA ACTIVADO
	//GRATUITYSUGGESTION Data
	public String ISGRATUITYSUGGESTION = "No"; // SOLO SI ESTA ACTIVADO
	public ReceiptGrtHeaderDataList GRATUITYSUGGESTIONHEADER = null; //Si hay
	/**
	 * This class has no Add method for this list; callers must assign a ReceiptGrtDataList here
	 * before adding suggestions.
	 */
	public ReceiptGrtDataList GRATUITYSUGGESTIONS = null; //Si hay
	//TARIFA
	public String MUSTPRINTTARIFA = null; // SOLO SI ESTA ACTIVADO
	public String MUSTNOTPRINTTARIFA = null; // SOLO SI ESTA ACTIVADO
	public String tarifa = null; // SOLO SI ESTA ACTIVADO
	//QRCODE VALE
	public String ISVALEUSINGQRCODE = "No"; // SOLO SI ESTA ACTIVADO
	public String ISVALENOTUSINGQRCODE = "Yes"; // SOLO SI ESTA ACTIVADO
	public String fiscal_qrcode = null;
	public String fiscal_hash = null;

	/**
	 * A null list counts as 0, so callers can loop up to this count without checking Legs for
	 * null.
	 */
	public int getLegsCount() {
		return (Legs == null) ? 0 : Legs.size();
	}

	/**
	 * Creates Legs on the first call. Legs keep insertion order and are not deduplicated.
	 */
	public void AddLeg(ReceiptLegData oLeg) {
		if (Legs == null)
			Legs = new ArrayList<ReceiptLegData>();

		Legs.add(oLeg);
	}

	/**
	 * Builds a leg that has only TicketDescription set. Its price, unit and discount fields stay
	 * at their defaults, so Float fields are null.
	 */
	public void AddLeg(String oLeg) {
		AddLeg(new ReceiptLegData(oLeg));
	}

	public int getImpsCount() {
		return (Imps == null) ? 0 : Imps.size();
	}

	/**
	 * Creates Imps on the first call and appends in call order.
	 */
	public void AddImp(ReceiptImpData oImp) {
		if (Imps == null)
			Imps = new ReceiptImpDataList();

		Imps.add(oImp);
	}

	public void AddImp(String oImp) {
		AddImp(new ReceiptImpData(oImp));
	}

	public int getEntsCount() {
		return (Ents == null) ? 0 : Ents.size();
	}

	/**
	 * Creates Ents on the first call and appends in call order.
	 */
	public void AddEnt(ReceiptEntData oEnt) {
		if (Ents == null)
			Ents = new ReceiptEntDataList();

		Ents.add(oEnt);
	}

	public void AddEnt(String oEnt) {
		AddEnt(new ReceiptEntData(oEnt));
	}

	public int getPiesCount() {
		return (Pies == null) ? 0 : Pies.size();
	}

	/**
	 * Creates Pies on the first call and appends in call order.
	 */
	public void AddPie(ReceiptPieData oPie) {
		if (Pies == null)
			Pies = new ReceiptPieDataList();

		Pies.add(oPie);
	}

	public void AddPie(String oPie) {
		AddPie(new ReceiptPieData(oPie));
	}

	public int getDtosCount() {
		return (Dtos == null) ? 0 : Dtos.size();
	}

	/**
	 * Creates Dtos on the first call and appends in call order.
	 */
	public void AddDto(ReceiptDtoData oDto) {
		if (Dtos == null)
			Dtos = new ReceiptDtoDataList();

		Dtos.add(oDto);
	}

	public void AddDto(String oDto) {
		AddDto(new ReceiptDtoData(oDto));
	}

	public int getCabecerasCount() {
		return (Cabs == null) ? 0 : Cabs.size();
	}

	/**
	 * Creates Cabs on the first call and appends in call order.
	 */
	public void AddCabecera(ReceiptCabeceraData oCabecera) {
		if (Cabs == null)
			Cabs = new ReceiptCabeceraDataList();

		Cabs.add(oCabecera);
	}

	public void AddCabecera(String oCabecera) {
		AddCabecera(new ReceiptCabeceraData(oCabecera));
	}
	
	/**
	 * Creates the header list on the first call. Each call wraps the text in a new
	 * ReceiptGrtHeaderData, which needs this ticket as its enclosing instance.
	 */
	public void AddGratuityHeaderLine(String oGratuityHeaderLine) {
		if (GRATUITYSUGGESTIONHEADER == null)
			GRATUITYSUGGESTIONHEADER = new ReceiptGrtHeaderDataList();
		GRATUITYSUGGESTIONHEADER.add(new ReceiptGrtHeaderData(oGratuityHeaderLine));
	}
}
