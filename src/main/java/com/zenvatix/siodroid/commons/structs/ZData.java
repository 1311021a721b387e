/*
 * Holds the figures and lists for one report: header strings, Float totals and counters, and
 * ArrayLists of small row objects. Those rows are declared as inner classes here. Code outside
 * fills and reads the public fields directly, and uses the helper methods to append rows, count
 * them, or find-or-create a row by key. Most list categories come in pairs: a plain list and a
 * Training twin, each with its own helpers, and nothing here moves data between the two. Count
 * getters treat a null list as empty, and the add helpers create a missing list on first use. This
 * lets objects built by constructors that skip list allocation still be filled safely.
 */
package com.zenvatix.siodroid.commons.structs;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;

public class ZData {

	/**
	 * The inner classes are not static, so each instance is tied to a ZData instance. Code outside
	 * must write outerInstance.new ZEntData(), while the helper methods here can just call new.
	 * The same row type backs the Medios, Tips, Fees and CashDiscounts lists at both report and
	 * seller level.
	 */
	public class ZEntData {
		public String codigo = null;
		public String medio_pago = null;
		/**
		 * These boxed Floats start at 0F rather than null, so callers can accumulate with +=
		 * straight away. If one is set to null, the next += unboxes it and throws
		 * NullPointerException.
		 */
		public Float importe = 0F;
		public Float unidades = 0F;
		
		public ZEntData(){}
		public ZEntData(String codigo){}
	}
	
	/**
	 * Row type for the Articulos and ArticulosTraining lists. There is no lookup helper for it, so
	 * AddArticulos appends even when a row with the same codigo already exists.
	 */
	public class ZArtData {
		public String codigo = null;
		public String articulo = null;
		public Float unidades = 0F;
		public Float importe = 0F;
		
		public ZArtData(){}
		public ZArtData(String codigo){}
	}
	
	/**
	 * Row type for Familias and FamiliasTraining. CreateFamilia and CreateFamiliaTraining match on
	 * codigo to keep one row per code.
	 */
	public class ZFamData {
		public String codigo = null;
		public String familia = null;
		public Float unidades = 0F;
		public Float importe = 0F;
		
		public ZFamData(){}
		public ZFamData(String codigo){}
	}
	
	/**
	 * Row type for the Tramos lists. Like ZArtData, it has no lookup helper, so each AddTramos
	 * call adds a separate row.
	 */
	public class ZTramData {
		public String tramo = null;
		public Float unidades = 0F;
		public Float importe = 0F;
		
		public ZTramData(){}
		public ZTramData(String tramo){}
	}
	
	/**
	 * Row type shared by four lists: Imps, ImpsTraining, Imps_NS and Imps_NR. porcentaje is kept
	 * as a String while the base and quota are Float.
	 */
	public class ZImpData {
		public String codigo_impuesto = null;
		public Float base_imponible = 0F;
		public String porcentaje = null;
		public Float cuota_impuesto = 0F;
		
		/**
		 * These two start as empty strings rather than null, so reading them before assignment
		 * yields "" instead of null.
		 */
		public String nombre_impuesto = "";
		public String letra_impuesto = "";
		
		public ZImpData(){}
		public ZImpData(String codigo){}
	}
	
	/**
	 * Of the one-argument constructors in this file, only this one and ZRangosData's two-argument
	 * form store what they are given. AddCabecera(String) relies on that to keep the text.
	 */
	public class ZCabData {
		public String texto = null;
		
		public ZCabData(){}
		public ZCabData(String txt){
			texto = txt;
		}
	}

	/**
	 * Row type for discount totals at report and seller level. Every find-or-create helper for
	 * discounts matches on codigo_descuento.
	 */
	public class ZDtoData {
		public String codigo_descuento = null;
		public String nombre_descuento = null;
		public Float unidades_descuento = 0F;
		public Float importe_descuento = 0F;
		
		public ZDtoData(){}
		public ZDtoData(String codigo_descuento){}
	}
	
	/**
	 * The pair (serie, caja) is the key used by every CreateRangos...PorSerieCaja method. Those
	 * methods build new rows with the two-argument constructor, which sets both key fields, so a
	 * later lookup with the same pair finds the row.
	 */
	public class ZRangosData {
		public String serie = null;
		public String caja = null;
		
		public String defecha = null;
		public String afecha = null;
		
		public String defechafield = null;
		public String afechafield = null;
		
		public String denumero = null;
		public String anumero = null;
		
		/**
		 * numtickets is a Float like the amount beside it, so counts here can be incremented with
		 * += just as amounts are.
		 */
		public Float numtickets = 0F;
		public Float imptickets = 0F;
		
		public ZRangosData(){
		}
		
		public ZRangosData(String _serie) {
		}
		
		public ZRangosData(String _serie, String _caja) {
			serie = _serie;
			caja = _caja;
		}
		
	}

	/**
	 * Per-seller bucket that mirrors several report-level categories: payment methods, tips, fees,
	 * cash discounts, ranges, in/out records and discounts. Its lists are separate objects from
	 * the outer ZData lists of the same name. Adding to a seller's Medios leaves the report-level
	 * Medios unchanged, and vice versa.
	 */
	public class ZVenData {
		public String codigovendedor = null;
		public String vendedor = null;
		
		public Float importe = 0F;
		public Float tickets = 0F;
		
		public ArrayList<ZEntData> Medios = null;
		public ArrayList<ZEntData> Tips = null;
		public ArrayList<ZEntData> Fees = null;
		public ArrayList<ZEntData> CashDiscounts = null;
		
		public Float ticketsdescartados = 0F;
		public Float lineasdescartadas = 0F;
		
		public Float ticketsdescartadosimporte = 0F;
		public Float lineasdescartadasimporte = 0F;
				
		public Float tipammount = 0F;
		public Float tipunits = 0F;
		
		public Float feeamount = 0F;
		public Float feeunits = 0F;
		
		public Float cashdiscountamount = 0F;
		public Float cashdiscountunits = 0F;
		
		public Float aperturasCajon = 0F;
		
		public String insz = "";
		public String horasTrabajadasStr = null;
		public Float horasTrabajadas= 0F;
		
        public ArrayList<ZRangosData> Rangos = null;
				
		public ArrayList<ZWInWOutData> WinWout = null;
		
		public Float TOTAL_NUMERO_DESCUENTOS = 0F;
		public Float TOTAL_IMPORTE_DESCUENTOS = 0F;
		
		public ArrayList<ZDtoData> DescuentosVendedor = null;
		
		/**
		 * Allocates all seven seller lists up front, so code can iterate them right after
		 * construction without null checks.
		 */
		public ZVenData() {
			Medios = new ArrayList<ZEntData>();
			Tips = new ArrayList<ZEntData>();
			Fees = new ArrayList<ZEntData>();
			CashDiscounts = new ArrayList<ZEntData>();
			
			Rangos = new ArrayList<ZRangosData>();
			
			WinWout = new ArrayList<ZWInWOutData>();

			DescuentosVendedor = new ArrayList<ZDtoData>();
		}

		/**
		 * This constructor allocates none of the lists, so each stays null until the matching Add
		 * helper creates it. The count getters report 0 in the meantime. Iterating a field such as
		 * Medios directly on an instance built here throws NullPointerException.
		 */
		public ZVenData(String _codigo) {
		}

		/**
		 * Appends without checking for an existing code, then returns the argument. This lets
		 * AddDescuentosPorDescuento hand back the new row in one expression.
		 */
		public ZDtoData AddDescuentos(ZDtoData Descuento) {
			if (DescuentosVendedor == null)
				DescuentosVendedor = new ArrayList<ZDtoData>();
			
			DescuentosVendedor.add(Descuento);
			
			return Descuento;
		}

		/**
		 * Find-or-create: scans DescuentosVendedor in order and returns the first row whose
		 * codigo_descuento matches by pBasics.isEquals. Otherwise it appends a new row carrying
		 * that code. For example, with one row "D1", a call with "D1" returns it and the size
		 * stays 1, while a call with "D2" appends and the size becomes 2. Callers then add to the
		 * returned row's fields. The scan is linear in the list size.
		 */
		public ZDtoData AddDescuentosPorDescuento(String codigo_descuento) {
			if (DescuentosVendedor == null)
				DescuentosVendedor = new ArrayList<ZDtoData>();
			
			for (ZDtoData zdto : DescuentosVendedor){
				if (pBasics.isEquals(zdto.codigo_descuento, codigo_descuento))
					return zdto;
			}
			
			ZDtoData nuevo = new ZDtoData();
			nuevo.codigo_descuento = codigo_descuento;
			return AddDescuentos( nuevo );
		}

        /**
         * Plain append with no duplicate check. CreateRangosPorSerieCaja is the path that keeps
         * one row per key.
         */
        public ZRangosData AddRangos(ZRangosData Rango) {
            if (Rangos == null)
                Rangos = new ArrayList<ZRangosData>();

            Rangos.add(Rango);

            return Rango;
        }

        /**
         * A row matches only if both serie and caja match. With a row ("A","1") present, a call
         * with ("A","1") returns it, but ("A","2") appends a second row, since matching the serie
         * alone is not enough.
         */
        public ZRangosData CreateRangosPorSerieCaja(String serie, String caja) {
            if (Rangos == null)
                Rangos = new ArrayList<ZRangosData>();

            for (ZRangosData zdto : Rangos){
                if ( (pBasics.isEquals(zdto.serie, serie)) && (pBasics.isEquals(zdto.caja, caja)))
                    return zdto;
            }

            return AddRangos(new ZRangosData(serie, caja));
        }

		/**
		 * Returns 0 when the list is null, which happens after the one-argument constructor until
		 * AddMedios runs.
		 */
		public int getMediosCount() {
			return Medios == null ? 0 : Medios.size();
		}

		public void AddMedios(ZEntData zpago) {
			if (Medios == null)
				Medios = new ArrayList<ZData.ZEntData>();

			Medios.add(zpago);
		}

		/**
		 * Builds the row through ZEntData's one-argument constructor and appends it with no
		 * lookup. Each call adds a new row.
		 */
		public void MediosEnt(String string) {
			AddMedios(new ZEntData(string));
		}

		public int getTipsCount() {
			return Tips == null ? 0 : Tips.size();
		}

		public void AddTips(ZEntData zpago) {
			if (Tips == null)
				Tips = new ArrayList<ZData.ZEntData>();

			Tips.add(zpago);
		}

		public int getFeesCount() {
			return Fees == null ? 0 : Fees.size();
		}

		public void AddFees(ZEntData zpago) {
			if (Fees == null)
				Fees = new ArrayList<ZData.ZEntData>();

			Fees.add(zpago);
		}

		public int getCashDiscountsCount() {
			return CashDiscounts == null ? 0 : CashDiscounts.size();
		}

		/**
		 * Same lazy-create-then-append pattern as AddMedios, applied to the cash-discount list.
		 */
		public void AddCashDiscounts(ZEntData zpago) {
			if (CashDiscounts == null)
				CashDiscounts = new ArrayList<ZData.ZEntData>();

			CashDiscounts.add(zpago);
		}

		public void FeesEnt(String string) {
			AddFees(new ZEntData(string));
		}

		public void CashDiscountsEnt(String string) {
			AddCashDiscounts(new ZEntData(string));
		}

		public void TipsEnt(String string) {
			AddTips(new ZEntData(string));
		}
	}
	
	public class ZTicketDescartadoData {
		public String caja = null;
		public String ticket = null;
		public String usuario = null;
		public String fecha = null;
		public String fechafield = null;
		public Float total = 0F;
		
		public ZTicketDescartadoData(){}
		public ZTicketDescartadoData(String caja){}
	}
	
	public class ZLineaDescartadaData {
		public String caja = null;
		public String ticket = null;
		public String usuario = null;
		public String fecha = null;
		public String fechafield = null;
		public String articulo = null;
		public Float unidades = 0F;
		public Float total = 0F;
		
		public ZLineaDescartadaData(){}
		public ZLineaDescartadaData(String caja){}
	}
	
	public class ZPagosData {
		public String fecha = null;
		public String fechafield = null;
		public String concepto = null;
		public String mediopago = null;
		public Float total = 0F;
		
		public ZPagosData(){}
		public ZPagosData(String fecha){}
	}
	
	public class ZIngresosData {
		public String fecha = null;
		public String fechafield = null;
		public String concepto = null;
		public String mediopago = null;
		public Float total = 0F;
		
		public ZIngresosData(){}
		public ZIngresosData(String fecha){}
	}
	
	public class ZWInWOutData {
		public String fecha = null;
		public String hora = null;
		public String fechafield = null;
		public String tipo = null; // In o Out
		
		public ZWInWOutData(){}
		public ZWInWOutData(String fecha){}
	}
	
	public class ZTerminalesData {
		public String caja = null;
		public String descripcion = null;
		public String estado = null;
		public String serialnumber = null;
		public String ubicacion = null;
		
		public String manufacturer = null;
		public String product = null;
		public String model = null;
		public String os_kind = null;
		public String os_version = null;
		public String li_kind = null;
		public String li_license = null;
		public String li_persistence = null;
		public String li_connection = null;
		public String sw_version = null;
		public String sw_build = null;
	}
	
	/**
	 * Report header values, all public and unset until the caller assigns them.
	 */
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
	public String NumParte = null;
	public byte[] Logotipo = null;
	public String Fecha = null;
	public String FechaInforme = null;
	public String CODIGO_Z = null;
	/**
	 * Each of these paired strings is an independent field. Nothing in the class keeps one
	 * consistent with its counterpart, so the caller must set both.
	 */
	public String ISTRAINING = null;
	public String ISNOTTRAINING = null;
	public String INCLUDETRAINING = null;
	
	public String imprimir_lineas_articulos = null;
	public String imprimir_tramos = null;
	public String imprimir_ticketsdescartados = null;
	public String imprimir_lineasdescartadas = null;
	
	/**
	 * The plain and Training totals are separate counters, and nothing here sums one into the
	 * other.
	 */
	public Float total = 0F;
	public Float totalTraining = 0F;

	/**
	 * Every list from here to Descuentos has a Training twin, except Imps_NS, Imps_NR and Cabs.
	 * Callers choose which list of a pair to fill.
	 */
	public ArrayList<ZEntData> Medios = null;
	public ArrayList<ZEntData> MediosTraining = null;
	public ArrayList<ZEntData> Tips = null;
	public ArrayList<ZEntData> TipsTraining = null;
	public ArrayList<ZEntData> Fees = null;
	public ArrayList<ZEntData> FeesTraining = null;
	public ArrayList<ZEntData> CashDiscounts = null;
	public ArrayList<ZEntData> CashDiscountsTraining = null;
	
	public ArrayList<ZTramData> Tramos = null;
	public ArrayList<ZTramData> TramosTraining = null;
	
	public ArrayList<ZArtData> Articulos = null;
	public ArrayList<ZArtData> ArticulosTraining = null;
	
	public ArrayList<ZImpData> Imps = null;
	public ArrayList<ZImpData> ImpsTraining = null;
	public ArrayList<ZImpData> Imps_NS = null;
	public ArrayList<ZImpData> Imps_NR = null;
	
	public ArrayList<ZVenData> Vendedores = null;
	public ArrayList<ZVenData> VendedoresTraining = null;
	
	public ArrayList<ZFamData> Familias = null;
	public ArrayList<ZFamData> FamiliasTraining = null;
	
	public ArrayList<ZCabData> Cabs = null;
	
	public ArrayList<ZRangosData> Rangos = null;
	public ArrayList<ZRangosData> RangosTraining = null;
	
	public ArrayList<ZTicketDescartadoData> TDescartados = null;
	public ArrayList<ZLineaDescartadaData> LDescartadas = null;
	
	public ArrayList<ZTicketDescartadoData> TDescartadosTraining = null;
	public ArrayList<ZLineaDescartadaData> LDescartadasTraining = null;
	
	public ArrayList<ZPagosData> Pagos = null;
	public ArrayList<ZIngresosData> Ingresos = null;
	
	public ArrayList<ZPagosData> PagosTraining = null;
	public ArrayList<ZIngresosData> IngresosTraining = null;
	
	public ArrayList<ZDtoData> Descuentos = null;
	public ArrayList<ZDtoData> DescuentosTraining = null;
	
	/**
	 * The only report-level list the constructor leaves unallocated. It stays null until the first
	 * AddTerminal call, and getTerminalesCount returns 0 until then.
	 */
	public ArrayList<ZTerminalesData> Terminales = null;
	
	public String ISIVAINCLUIDO = null;
	public String ISNOTIVAINCLUIDO = null;
	public String ISCABECERALIBRE = null;
	public String ISNOTCABECERALIBRE = null;
		
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;
	
	public String ISTIPENABLED = null;
	
	public String cargar_logotipo = null;
	
	/**
	 * Like the row fields, these totals start at 0F so callers can accumulate with += without
	 * unboxing null.
	 */
	public Float valesemitidos = 0F;
	public Float valesrecibidos = 0F;
	public Float totalingresos = 0F;
	public Float totalpagos = 0F;
	
	public Float valesemitidostraining = 0F;
	public Float valesrecibidostraining = 0F;
	public Float totalingresostraining = 0F;
	public Float totalpagostraining = 0F;
	
	public Float totalAperturasCajon = 0F;
	public Float totalAperturasCajonTraining = 0F;
	public Float totalCashInDrawer = 0F;
	public Float totalCashInDrawerTraining = 0F;
	
	public Float tipamount = 0F;
	public Float tipunits = 0F;
	public Float feeamount = 0F;
	public Float feeunits = 0F;
	public Float cashdiscountamount = 0F;
	public Float cashdiscountunits = 0F;
	
	public Float tipamounttraining = 0F;
	public Float tipunitstraining = 0F;
	public Float feeamounttraining = 0F;
	public Float feeunitstraining = 0F;
	public Float cashdiscountamounttraining = 0F;
	public Float cashdiscountunitstraining = 0F;
	
	/**
	 * Each _TOTAL and _COUNT pair is independent. Counts are stored as Float, the same as amounts.
	 */
	public Float NS_TOTAL = 0F;
	public Float NS_COUNT = 0F;
	
	public Float NR_TOTAL = 0F;
	public Float NR_COUNT = 0F;
	
	public Float PS_TOTAL = 0F;
	public Float PS_COUNT = 0F;
	
	public Float PR_TOTAL = 0F;
	public Float PR_COUNT = 0F;
	
	public Float TS_TOTAL = 0F;
	public Float TS_COUNT = 0F;
	
	public Float TR_TOTAL = 0F;
	public Float TR_COUNT = 0F;
	
	public Float NS_DISCOUNT_COUNT = 0F;
	public Float NS_DISCOUNT_TOTAL = 0F;
	public Float NR_DISCOUNT_COUNT = 0F;
	public Float NR_DISCOUNT_TOTAL = 0F;
	
	public Float LINEAS_ANULADAS_COUNT = 0F;
	public Float LINEAS_ANULADAS_TOTAL = 0F;
	
	public Float TICKETS_ANULADOS_COUNT = 0F;
	public Float TICKETS_ANULADOS_TOTAL = 0F;

	public Float TOTAL_NUMERO_DESCUENTOS = 0F;
	public Float TOTAL_NUMERO_DESCUENTOS_TRAINING = 0F;

	public Float TOTAL_IMPORTE_DESCUENTOS = 0F;
	public Float TOTAL_IMPORTE_DESCUENTOS_TRAINING = 0F;
	
	public String ExtraParam0 = null;
	public String ExtraParam1 = null;
	
	public String ZVERSION = null;
	
	public String FROMDATE = null;
	public String TODATE = null;
	public String REFDATE = null;

	/**
	 * Allocates every list except Terminales, so most lists can be iterated right after
	 * construction. The add helpers also recreate any list a caller has set to null.
	 */
	public ZData(){
		Medios = new ArrayList<ZEntData>();
		MediosTraining = new ArrayList<ZEntData>();
		
		Tips = new ArrayList<ZEntData>();
		TipsTraining = new ArrayList<ZEntData>();
		
		Fees = new ArrayList<ZEntData>();
		FeesTraining = new ArrayList<ZEntData>();
		
		CashDiscounts = new ArrayList<ZEntData>();
		CashDiscountsTraining = new ArrayList<ZEntData>();
		
		Tramos = new ArrayList<ZTramData>();
		TramosTraining = new ArrayList<ZTramData>();
		
		Articulos = new ArrayList<ZArtData>();
		ArticulosTraining = new ArrayList<ZArtData>();
		
		Imps = new ArrayList<ZImpData>();
		ImpsTraining = new ArrayList<ZImpData>();
		Imps_NS = new ArrayList<ZImpData>();
		Imps_NR = new ArrayList<ZImpData>();
		
		Vendedores = new ArrayList<ZVenData>();
		VendedoresTraining = new ArrayList<ZVenData>();
		
		Familias = new ArrayList<ZFamData>();
		FamiliasTraining = new ArrayList<ZFamData>();
		
		Cabs = new ArrayList<ZCabData>();
		
		Rangos = new ArrayList<ZRangosData>();
		RangosTraining = new ArrayList<ZRangosData>();
		
		TDescartados = new ArrayList<ZTicketDescartadoData>();
		LDescartadas = new ArrayList<ZLineaDescartadaData>();
		
		TDescartadosTraining = new ArrayList<ZTicketDescartadoData>();
		LDescartadasTraining = new ArrayList<ZLineaDescartadaData>();
		
		Pagos = new ArrayList<ZPagosData>();
		Ingresos = new ArrayList<ZIngresosData>();
		PagosTraining = new ArrayList<ZPagosData>();
		IngresosTraining = new ArrayList<ZIngresosData>();
		
		Descuentos = new ArrayList<ZDtoData>();
		DescuentosTraining = new ArrayList<ZDtoData>();
}

	/**
	 * Returns 0 for a null Descuentos, so callers can test the count before iterating.
	 */
	public int getDescuentosCount() {
		return Descuentos == null ? 0 : Descuentos.size();
	}

	/**
	 * Appends and returns the argument, with no duplicate check. AddDescuentosPorDescuento calls
	 * it only after its scan finds no match.
	 */
	public ZDtoData AddDescuentos(ZDtoData Descuento) {
		if (Descuentos == null)
			Descuentos = new ArrayList<ZDtoData>();
		
		Descuentos.add(Descuento);
		
		return Descuento;
	}

	/**
	 * Adds a new row on every call with no lookup. Mixing this with AddDescuentosPorDescuento for
	 * the same code can therefore give more than one row for it.
	 */
	public void DescuentosEnt(String codigo_descuento) {
		AddDescuentos( new ZDtoData(codigo_descuento) );
	}
	
	/**
	 * Same find-or-create as the seller-level version, but over the report-level Descuentos. The
	 * first row whose codigo_descuento matches is returned, so later rows with the same code are
	 * never reached by this method.
	 */
	public ZDtoData AddDescuentosPorDescuento(String codigo_descuento) {
		if (Descuentos == null)
			Descuentos = new ArrayList<ZDtoData>();
		
		for (ZDtoData zdto : Descuentos){
			if (pBasics.isEquals(zdto.codigo_descuento, codigo_descuento))
				return zdto;
		}
		
		ZDtoData nuevo = new ZDtoData();
		nuevo.codigo_descuento = codigo_descuento;
		return AddDescuentos( nuevo );
	}


	public int getDescuentosTrainingCount() {
		return DescuentosTraining == null ? 0 : DescuentosTraining.size();
	}

	public ZDtoData AddDescuentosTraining(ZDtoData Descuento) {
		if (DescuentosTraining == null)
			DescuentosTraining = new ArrayList<ZDtoData>();
		
		DescuentosTraining.add(Descuento);
		
		return Descuento;
	}

	public void DescuentosTrainingEnt(String codigo_descuento) {
		AddDescuentosTraining( new ZDtoData(codigo_descuento) );
	}
	
	/**
	 * Training counterpart of AddDescuentosPorDescuento. It scans and appends only to
	 * DescuentosTraining, so the same code can have one row in each list.
	 */
	public ZDtoData AddDescuentosTrainingPorDescuento(String codigo_descuento) {
		if (DescuentosTraining == null)
			DescuentosTraining = new ArrayList<ZDtoData>();
		
		for (ZDtoData zdto : DescuentosTraining){
			if (pBasics.isEquals(zdto.codigo_descuento, codigo_descuento))
				return zdto;
		}
		
		ZDtoData nuevo = new ZDtoData();
		nuevo.codigo_descuento = codigo_descuento;
		return AddDescuentosTraining( nuevo );
	}

	public int getRangosCount() {
		return Rangos == null ? 0 : Rangos.size();
	}

	/**
	 * Returns its argument so CreateRangosPorSerieCaja can return the row it appended.
	 */
	public ZRangosData AddRangos(ZRangosData RangosPorCaja) {
		if (Rangos == null)
			Rangos = new ArrayList<ZRangosData>();
		
		Rangos.add(RangosPorCaja);
		
		return RangosPorCaja;
	}

	/**
	 * Appends a row built by the one-argument constructor with no lookup. Rows added this way are
	 * separate from those found by serie and caja.
	 */
	public void RangosEnt(String serie) {
		AddRangos( new ZRangosData(serie) );
	}
	
	/**
	 * Report-level find-or-create keyed on both serie and caja, as in ZVenData. It works over
	 * Rangos only, not over any seller's Rangos.
	 */
	public ZRangosData CreateRangosPorSerieCaja(String serie, String caja) {
		if (Rangos == null)
			Rangos = new ArrayList<ZRangosData>();
		
		for (ZRangosData zdto : Rangos){
			if ( (pBasics.isEquals(zdto.serie, serie)) && (pBasics.isEquals(zdto.caja, caja)))
				return zdto;
		}
		
		return AddRangos( new ZRangosData(serie, caja) );
	}


	public int getRangosTrainingCount() {
		return RangosTraining == null ? 0 : RangosTraining.size();
	}

	public ZRangosData AddRangosTraining(ZRangosData RangosPorCaja) {
		if (RangosTraining == null)
			RangosTraining = new ArrayList<ZRangosData>();
		
		RangosTraining.add(RangosPorCaja);
		
		return RangosPorCaja;
	}

	public void RangosTrainingEnt(String serie) {
		AddRangosTraining( new ZRangosData(serie) );
	}
	
	/**
	 * Training counterpart. It searches and grows RangosTraining only, so the same (serie, caja)
	 * pair may have a row in each list.
	 */
	public ZRangosData CreateRangosTrainingPorSerieCaja(String serie, String caja) {
		if (RangosTraining == null)
			RangosTraining = new ArrayList<ZRangosData>();
		
		for (ZRangosData zdto : RangosTraining){
			if ( (pBasics.isEquals(zdto.serie, serie)) && (pBasics.isEquals(zdto.caja, caja)))
				return zdto;
		}
		
		return AddRangosTraining( new ZRangosData(serie, caja) );
	}
	
	public int getTerminalesCount() {
		return Terminales == null ? 0 : Terminales.size();
	}
	/**
	 * Creates the list on first use, which matters here because the constructor never allocates
	 * Terminales.
	 */
	public void AddTerminal(ZTerminalesData t) {
		if (Terminales == null)
			Terminales = new ArrayList<ZData.ZTerminalesData>();
		
		Terminales.add(t);
	}
	
	public int getMediosCount() {
		return Medios == null ? 0 : Medios.size();
	}

	/**
	 * Lazy-create-then-append. It re-creates Medios if a caller has set it to null, and discards
	 * nothing already in a non-null list.
	 */
	public void AddMedios(ZEntData zpago) {
		if (Medios == null)
			Medios = new ArrayList<ZData.ZEntData>();
		
		Medios.add(zpago);
	}

	public void MediosEnt(String medio_pago) {
		AddMedios(new ZEntData(medio_pago));
	}

	public int getMediosTrainingCount() {
		return MediosTraining == null ? 0 : MediosTraining.size();
	}

	public void AddMediosTraining(ZEntData zpago) {
		if (MediosTraining == null)
			MediosTraining = new ArrayList<ZData.ZEntData>();
		
		MediosTraining.add(zpago);
	}
	
	/**
	 * Appends to MediosTraining only. The plain Medios list and the total field are untouched.
	 */
	public void MediosTrainingEnt(String medio_pago) {
		AddMediosTraining(new ZEntData(medio_pago));
	}
	
	public int getTipsCount() {
		return Tips == null ? 0 : Tips.size();
	}

	public void AddTips(ZEntData ztip) {
		if (Tips == null)
			Tips = new ArrayList<ZData.ZEntData>();
		
		Tips.add(ztip);
	}

	/**
	 * No lookup on the code, so each call adds a separate tip row.
	 */
	public void TipsEnt(String tipCode) {
		AddTips(new ZEntData(tipCode));
	}

	public int getTipsTrainingCount() {
		return TipsTraining == null ? 0 : TipsTraining.size();
	}

	public void AddTipsTraining(ZEntData ztip) {
		if (TipsTraining == null)
			TipsTraining = new ArrayList<ZData.ZEntData>();
		
		TipsTraining.add(ztip);
	}

	public void TipsTrainingEnt(String tipCode) {
		AddTipsTraining(new ZEntData(tipCode));
	}
	
	public int getFeesCount() {
		return Fees == null ? 0 : Fees.size();
	}

	public void AddFees(ZEntData zfee) {
		if (Fees == null)
			Fees = new ArrayList<ZData.ZEntData>();
		
		Fees.add(zfee);
	}

	/**
	 * Same pattern as TipsEnt, applied to the fee list.
	 */
	public void FeesEnt(String feeCode) {
		AddFees(new ZEntData(feeCode));
	}
	
	public int getFeesTrainingCount() {
		return FeesTraining == null ? 0 : FeesTraining.size();
	}

	public void AddFeesTraining(ZEntData zfee) {
		if (FeesTraining == null)
			FeesTraining = new ArrayList<ZData.ZEntData>();
		
		FeesTraining.add(zfee);
	}

	public void FeesTrainingEnt(String feeCode) {
		AddFeesTraining(new ZEntData(feeCode));
	}

	public int getCashDiscountsCount() {
		return CashDiscounts == null ? 0 : CashDiscounts.size();
	}

	public void AddCashDiscounts(ZEntData zcashdiscount) {
		if (CashDiscounts == null)
			CashDiscounts = new ArrayList<ZData.ZEntData>();
		
		CashDiscounts.add(zcashdiscount);
	}

	/**
	 * Appends a new cash-discount row with no lookup, the same way the other Ent helpers do.
	 */
	public void CashDiscountsEnt(String cashdiscountCode) {
		AddCashDiscounts(new ZEntData(cashdiscountCode));
	}

	public int getCashDiscountsTrainingCount() {
		return CashDiscountsTraining == null ? 0 : CashDiscountsTraining.size();
	}

	public void AddCashDiscountsTraining(ZEntData zcashdiscount) {
		if (CashDiscountsTraining == null)
			CashDiscountsTraining = new ArrayList<ZData.ZEntData>();
		
		CashDiscountsTraining.add(zcashdiscount);
	}

	public void CashDiscountsTrainingEnt(String cashdiscountCode) {
		AddCashDiscountsTraining(new ZEntData(cashdiscountCode));
	}

	public int getTramosCount() {
		return Tramos == null ? 0 : Tramos.size();
	}

	public void AddTramos(ZTramData ztramo) {
		if (Tramos == null)
			Tramos = new ArrayList<ZData.ZTramData>();
		
		Tramos.add(ztramo);
	}

	/**
	 * Appends a new ZTramData with no lookup. There is no find-or-create for Tramos.
	 */
	public void TramosEnt(String tramo) {
		AddTramos(new ZTramData(tramo));
	}

	public int getTramosTrainingCount() {
		return TramosTraining == null ? 0 : TramosTraining.size();
	}

	public void AddTramosTraining(ZTramData ztramo) {
		if (TramosTraining == null)
			TramosTraining = new ArrayList<ZData.ZTramData>();
		
		TramosTraining.add(ztramo);
	}

	public void TramosTrainingEnt(String tramo) {
		AddTramosTraining(new ZTramData(tramo));
	}
	
	public int getArticulosCount() {
		return Articulos == null ? 0 : Articulos.size();
	}
	
	public void AddArticulos(ZArtData zart){
		if (Articulos == null)
			Articulos = new ArrayList<ZData.ZArtData>();
		
		Articulos.add(zart);
	}

	/**
	 * Each call appends a new article row even if one with the same codigo is already present.
	 */
	public void ArticulosEnt(String codigo) {
		AddArticulos(new ZArtData(codigo));
	}

	public int getArticulosTrainingCount() {
		return ArticulosTraining == null ? 0 : ArticulosTraining.size();
	}
	
	public void AddArticulosTraining(ZArtData zart){
		if (ArticulosTraining == null)
			ArticulosTraining = new ArrayList<ZData.ZArtData>();
		
		ArticulosTraining.add(zart);
	}
	
	public void ArticulosTrainingEnt(String codigo) {
		AddArticulosTraining(new ZArtData(codigo));
	}
	
	public int getFamiliasCount() {
		return Familias == null ? 0 : Familias.size();
	}

	/**
	 * Returns the argument so CreateFamilia can return the appended row directly.
	 */
	public ZFamData AddFamilias(ZFamData fam) {
		if (Familias == null)
			Familias = new ArrayList<ZData.ZFamData>();
		
		Familias.add(fam);
		
		return fam;
	}

	public void FamiliasEnt(String codigo) {
		AddFamilias( new ZFamData(codigo) );
	}
	
	/**
	 * Find-or-create by codigo, compared with pBasics.isEquals. For example, calling with "F1"
	 * twice gives one row: the first call appends, the second returns the same object. Callers
	 * then add to its unidades and importe.
	 */
	public ZFamData CreateFamilia(String codigo) {
		if (Familias == null)
			Familias = new ArrayList<ZData.ZFamData>();
		
		for (ZFamData zdto : Familias){
			if (pBasics.isEquals(zdto.codigo, codigo))
				return zdto;
		}
		
		ZFamData nueva = new ZFamData();
		nueva.codigo = codigo;
		return AddFamilias( nueva );
	}

	public int getFamiliasTrainingCount() {
		return FamiliasTraining == null ? 0 : FamiliasTraining.size();
	}

	public ZFamData AddFamiliasTraining(ZFamData fam) {
		if (FamiliasTraining == null)
			FamiliasTraining = new ArrayList<ZData.ZFamData>();
		
		FamiliasTraining.add(fam);
		
		return fam;
	}

	public void FamiliasTrainingEnt(String codigo) {
		AddFamiliasTraining( new ZFamData(codigo) );
	}
	
	/**
	 * Training counterpart of CreateFamilia, searching and growing only FamiliasTraining.
	 */
	public ZFamData CreateFamiliaTraining(String codigo) {
		if (FamiliasTraining == null)
			FamiliasTraining = new ArrayList<ZData.ZFamData>();
		

		for (ZFamData zdto : FamiliasTraining){
			if (pBasics.isEquals(zdto.codigo, codigo))
				return zdto;
		}
		
		ZFamData nueva = new ZFamData();
		nueva.codigo = codigo;
		return AddFamiliasTraining( nueva );
	}

	public int getVendedoresCount() {
		return Vendedores == null ? 0 : Vendedores.size();
	}
	
	/**
	 * There is no find-or-create for sellers, so callers must keep track of existing ZVenData rows
	 * themselves. Each call appends.
	 */
	public void AddVendedores(ZVenData vendedor){
		if (Vendedores == null)
			Vendedores = new ArrayList<ZData.ZVenData>();
		
		Vendedores.add(vendedor);
	}
	
	/**
	 * Uses the ZVenData(String) constructor, which leaves the seller's lists null. Its Add helpers
	 * and count getters still work because they handle null.
	 */
	public void VendedoresEnt(String codigovendedor) {
		AddVendedores(new ZVenData(codigovendedor));
	}
	
	public int getVendedoresTrainingCount() {
		return VendedoresTraining == null ? 0 : VendedoresTraining.size();
	}
	
	public void AddVendedoresTraining(ZVenData vendedor){
		if (VendedoresTraining == null)
			VendedoresTraining = new ArrayList<ZData.ZVenData>();
		
		VendedoresTraining.add(vendedor);
	}

	public void VendedoresTrainingEnt(String codigovendedor) {
		AddVendedoresTraining(new ZVenData(codigovendedor));
	}

	public int getImpsCount() {
		return Imps == null ? 0 : Imps.size();
	}
	
	public void AddImps(ZImpData zimp){
		if (Imps == null)
			Imps = new ArrayList<ZData.ZImpData>();
		
		Imps.add(zimp);
	}
	
	public void ImpsEnt(String codigo) {
		AddImps(new ZImpData(codigo));
	}
	
	public int getImpsTrainingCount() {
		return ImpsTraining == null ? 0 : ImpsTraining.size();
	}
	
	public void AddImpsTraining(ZImpData zimp){
		if (ImpsTraining == null)
			ImpsTraining = new ArrayList<ZData.ZImpData>();
		
		ImpsTraining.add(zimp);
	}
	
	public void ImpsTrainingEnt(String codigo) {
		AddImpsTraining(new ZImpData(codigo));
	}
	
	public int getImpsNSCount() {
		return Imps_NS == null ? 0 : Imps_NS.size();
	}
	
	/**
	 * Imps_NS and Imps_NR have no Training twins, unlike Imps.
	 */
	public void AddImpsNS(ZImpData zimp){
		if (Imps_NS == null)
			Imps_NS = new ArrayList<ZData.ZImpData>();
		
		Imps_NS.add(zimp);
	}

	public void ImpsNSEnt(String codigo) {
		AddImpsNS(new ZImpData(codigo));
	}

	public int getImpsNRCount() {
		return Imps_NR == null ? 0 : Imps_NR.size();
	}
	
	public void AddImpsNR(ZImpData zimp){
		if (Imps_NR == null)
			Imps_NR = new ArrayList<ZData.ZImpData>();
		
		Imps_NR.add(zimp);
	}

	public void ImpsNREnt(String codigo) {
		AddImpsNR(new ZImpData(codigo));
	}

	public int getTicketsDescartadosCount() {
		return TDescartados == null ? 0 : TDescartados.size();
	}
	
	/**
	 * Appends a row with no duplicate check. The count getter above reports the list size, or 0 if
	 * the list is null.
	 */
	public void AddTicketDescartado(ZTicketDescartadoData Zt){
		if (TDescartados == null)
			TDescartados = new ArrayList<ZData.ZTicketDescartadoData>();
		
		TDescartados.add(Zt);
	}

	public int getTicketsDescartadosTrainingCount() {
		return TDescartadosTraining == null ? 0 : TDescartadosTraining.size();
	}
	
	public void AddTicketDescartadoTraining(ZTicketDescartadoData Zt){
		if (TDescartadosTraining == null)
			TDescartadosTraining = new ArrayList<ZData.ZTicketDescartadoData>();
		
		TDescartadosTraining.add(Zt);
	}

	public int getLineasDescartadasCount() {
		return LDescartadas == null ? 0 : LDescartadas.size();
	}
	
	/**
	 * Appends to LDescartadas only. The related count and total fields elsewhere in the class are
	 * not updated here.
	 */
	public void AddLineaDescartada(ZLineaDescartadaData Zl){
		if (LDescartadas == null)
			LDescartadas = new ArrayList<ZData.ZLineaDescartadaData>();
		
		LDescartadas.add(Zl);
	}
	
	public int getLineasDescartadasTrainingCount() {
		return LDescartadasTraining == null ? 0 : LDescartadasTraining.size();
	}
	
	public void AddLineaDescartadaTraining(ZLineaDescartadaData Zl){
		if (LDescartadasTraining == null)
			LDescartadasTraining = new ArrayList<ZData.ZLineaDescartadaData>();
		
		LDescartadasTraining.add(Zl);
	}
	
	public int getPagosCount() {
		return Pagos == null ? 0 : Pagos.size();
	}
	
	/**
	 * Appends the payment row only. totalpagos is a separate field that the caller must update.
	 */
	public void AddPago(ZPagosData payment){
		if (Pagos == null)
			Pagos = new ArrayList<ZData.ZPagosData>();
		
		Pagos.add(payment);
	}

	public int getPagosTrainingCount() {
		return PagosTraining == null ? 0 : PagosTraining.size();
	}
	
	public void AddPagoTraining(ZPagosData payment){
		if (PagosTraining == null)
			PagosTraining = new ArrayList<ZData.ZPagosData>();
		
		PagosTraining.add(payment);
	}

	public int getIngresosCount() {
		return Ingresos == null ? 0 : Ingresos.size();
	}
	
	/**
	 * Appends the income row only. totalingresos is not updated here.
	 */
	public void AddIngreso(ZIngresosData payment){
		if (Ingresos == null)
			Ingresos = new ArrayList<ZData.ZIngresosData>();
		
		Ingresos.add(payment);
	}
	
	public int getIngresosTrainingCount() {
		return IngresosTraining == null ? 0 : IngresosTraining.size();
	}
	
	public void AddIngresoTraining(ZIngresosData payment){
		if (IngresosTraining == null)
			IngresosTraining = new ArrayList<ZData.ZIngresosData>();
		
		IngresosTraining.add(payment);
	}
	
	public int getCabecerasCount() {
		return Cabs == null ? 0 : Cabs.size();
	}
	
	public void AddCabecera(ZCabData Zc){
		if (Cabs == null)
			Cabs = new ArrayList<ZData.ZCabData>();
		
		Cabs.add(Zc);
	}
	
	/**
	 * This overload wraps the text in a ZCabData and delegates. A bare null literal argument does
	 * not compile, because it matches both overloads, so cast it to pick one.
	 */
	public void AddCabecera(String texto){
		AddCabecera(new ZCabData(texto));
	}
}
