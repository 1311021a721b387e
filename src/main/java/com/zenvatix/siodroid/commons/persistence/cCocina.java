package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.structs.CocinaData;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorProduction;
import com.zenvatix.siodroid.server.functions.fTicket;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Kitchen orders: what the production printers (CO1 to CO6) are sent and how the order number
 * is shown.
 */
public class cCocina {

	/** How the kitchen order number is printed (CLNT/KITCHENORDERLENGTH): all digits or the last two. */
	public enum KitchenCodeKindEnum { Full, TwoDigits }

	public static KitchenCodeKindEnum GetKitchenCodeKind() {
		if (pBasics.isEquals("2", gsConfigData.GetConfig("CLNT", "KITCHENORDERLENGTH")))
			return KitchenCodeKindEnum.TwoDigits;
		return KitchenCodeKindEnum.Full;
	}

	/**
	 * True when the kitchen gets only charged tickets (CLNT/KITCHEN_ONLY_TENDERED "S"): the order
	 * is then called by a preparation code taken when the ticket is charged.
	 */
	public static boolean MustEnterCodeForTenderedTicket() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "KITCHEN_ONLY_TENDERED"));
	}

	/**
	 * Makes the production printers load the logo again on their next order; like every
	 * gsDevicePRT they go by the shared printer-initialized mark.
	 */
	public static void ClearPrintersLogo() {
		cTicket.setPRINTERINITIALIZED(false);
	}

	/**
	 * Brings a ticket made from another one (a refund or a rectification) in line with the
	 * kitchen: its lines count as already sent, so no new kitchen order is printed for them.
	 */
	public static void ConcileTicket(sdTicket ticket) {
		if (ticket == null || ticket.GetLineasTicket() == null)
			return;
		for (sdTicketLinea linea : ticket.GetLineasTicket()) {
			linea.setUnidadesCocina(linea.getUnidades());
			if (linea.GetSuplementos() != null)
				for (sdTicketLinea sup : linea.GetSuplementos())
					sup.setUnidadesCocina(sup.getUnidades());
		}
	}

	/**
	 * The save-with-kitchen step: each line's units not yet sent (units less UnidadesCocina; a
	 * deleted line that was sent is cancelled) are printed, in course order, through Cocina.xml on
	 * the printers CO1 to CO6 switched on (Impresora1 to 6 = "A") in the production group of its
	 * article. The lines sent then record their units, the ticket gets its kitchen number on the
	 * first send, and the order goes to the kitchen monitor when a MON device is set up (the monitor
	 * takes every line). Nothing happens when no pending line reaches a printer or a monitor, nor,
	 * with KITCHEN_ONLY_TENDERED, before the ticket is charged (Estado "A"). The line's production
	 * group sets its slip: Agrupado "A" one slip per article ("P" one per order), TipoImpresion "L"
	 * large lines, Precios and Cabecera "A" the prices and the company header; COMENSALESPRCOCINA
	 * "S" prints the diners, and a preparation code (CODE_KITCHEN) replaces the order number.
	 */
	public static void SendTicket(boolean training, sdTicket ticket) {
		if (ticket == null || ticket.GetLineasTicket() == null || MustEnterCodeForTenderedTicket() && !pBasics.isEquals("A", ticket.GetCabecera().getEstado()))
			return;
		ArrayList<sdTicketLinea> pendientes = new ArrayList<sdTicketLinea>();
		synchronized (ticket.lineasLockObject) {
			for (sdTicketLinea linea : ticket.GetLineasTicket())
				if (Pendientes(linea) != 0)
					pendientes.add(linea);
		}
		if (pendientes.size() == 0)
			return;
		// course order: lines without one go last
		java.util.Collections.sort(pendientes, (a, b) -> Orden(a).compareTo(Orden(b)));

		sdTicketCabecera cab = ticket.GetCabecera();
		gsDevicePRT[] devices = new gsDevicePRT[6];
		// one slip per printer (the key's first digit) and production group, or per article too
		LinkedHashMap<String, CocinaData> datos = new LinkedHashMap<String, CocinaData>();
		LinkedHashMap<String, ArrayList<sdTicketLinea>> lineas = new LinkedHashMap<String, ArrayList<sdTicketLinea>>();
		boolean monitor = cSiomonitorCommon.isDeviceConfigured();
		// the monitor gets every line; a printer only those of its production groups
		ArrayList<sdTicketLinea> enviadas = monitor ? pendientes : new ArrayList<sdTicketLinea>();
		for (sdTicketLinea linea : pendientes) {
			ContentValues grupo = cTicket.QueryFirst("main", "SELECT * FROM tm_GruposProduccion where Codigo = ?", cTicket.GetGrupoProduccion(linea.getCodigoArticulo()));
			for (int n = 0; grupo != null && n < 6; n++) {
				if (!pBasics.isEquals("A", grupo.getAsString("Impresora" + (n + 1))))
					continue;
				if (devices[n] == null && (devices[n] = LoadDeviceCO(n + 1)) == null)
					continue;
				String clave = n + "/" + grupo.getAsString("Codigo") + (pBasics.isEquals("A", grupo.getAsString("Agrupado")) ? "/" + pendientes.indexOf(linea) : "");
				if (!datos.containsKey(clave)) {
					datos.put(clave, Cabecera(cab, grupo));
					lineas.put(clave, new ArrayList<sdTicketLinea>());
				}
				datos.get(clave).AddLeg(Leg(datos.get(clave), linea));
				lineas.get(clave).add(linea);
				if (!enviadas.contains(linea))
					enviadas.add(linea);
			}
		}
		// no kitchen printer nor monitor for these lines: nothing is sent, nothing recorded
		if (enviadas.size() == 0)
			return;

		if (cab.getCodigoCocina() == null || cab.getCodigoCocina() == 0) {
			try {
				cab.setCodigoCocina(Integer.parseInt(new fTicket().GetNextCocina(training ? "S" : "N")));
			} catch (Exception e) {
				Log.e("cCocina", "no kitchen number", e);
			}
		}
		String num = String.valueOf(cab.getCodigoCocina() == null ? 0 : cab.getCodigoCocina());
		if (GetKitchenCodeKind() == KitchenCodeKindEnum.TwoDigits && num.length() > 2)
			num = num.substring(num.length() - 2);
		sdTicketInfoExtra codigo = ticket.GetInfoExtraTicket("CODE_KITCHEN");
		if (codigo != null && pBasics.isNotNullAndEmpty(codigo.getValor()))
			num = codigo.getValor();
		for (String clave : datos.keySet()) {
			int n = clave.charAt(0) - '0';
			datos.get(clave).NumCocina = num;
			try {
				cTicket.getzTicket(training).PrintData(datos.get(clave), "Cocina.xml", devices[n], cCore.LanguageIdPrinter);
			} catch (Exception e) {
				Log.e("cCocina", "CO" + (n + 1), e);
				// not printed: these lines stay pending for the next send
				enviadas.removeAll(lineas.get(clave));
			}
		}

		synchronized (ticket.lineasLockObject) {
			for (sdTicketLinea linea : enviadas) {
				boolean activa = pBasics.isEquals(linea.getEstado(), "A");
				linea.setUnidadesCocina(activa ? linea.getUnidades() : 0f);
				if (linea.GetSuplementos() != null)
					for (sdTicketLinea sup : linea.GetSuplementos())
						sup.setUnidadesCocina(activa ? sup.getUnidades() : 0f);
			}
		}

		if (monitor)
			cSiomonitorProduction.syncOrderWithsiomonitor(ticket);
	}

	private static float Pendientes(sdTicketLinea linea) {
		float unidades = pBasics.isEquals(linea.getEstado(), "A") && linea.getUnidades() != null ? linea.getUnidades() : 0f;
		return unidades - (linea.getUnidadesCocina() == null ? 0f : linea.getUnidadesCocina());
	}

	private static String Orden(sdTicketLinea linea) {
		return pBasics.isNotNullAndEmpty(linea.getOrderCocina()) ? linea.getOrderCocina() : "\uffff";
	}

	private static CocinaData Cabecera(sdTicketCabecera cab, ContentValues grupo) {
		CocinaData data = new CocinaData();
		Date ahora = new Date();
		data.nombre_puesto_preparacion = grupo.getAsString("Nombre");
		data.ISPRINTLARGE = pBasics.isEquals("L", grupo.getAsString("TipoImpresion")) ? "Yes" : "No";
		data.ISPRINTPRECIOS = pBasics.isEquals("A", grupo.getAsString("Precios")) ? "Yes" : "No";
		data.ISNOTPRINTPRECIOS = pBasics.isEquals("A", grupo.getAsString("Precios")) ? "No" : "Yes";
		boolean comensales = pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "COMENSALESPRCOCINA")) && cab.getComensales() != null && cab.getComensales() > 0;
		data.IMPRIMIRCOMENSALES = comensales ? "Yes" : "No";
		data.NOIMPRIMIRCOMENSALES = comensales ? "No" : "Yes";
		data.comensales = comensales ? cab.getComensales() : 0;
		ContentValues emp = pBasics.isEquals("A", grupo.getAsString("Cabecera")) ? cTicket.QueryFirst("main", "SELECT * FROM t0_Empresa") : null;
		data.ISPRINTCABECERA = emp != null ? "Yes" : "No";
		if (emp != null && pBasics.isEquals(emp.getAsString("UsaCabeceraLibre"), "S"))
			for (String s : pBasics.StringToArrayList(emp.getAsString("CabeceraLibre")))
				data.AddCabecera(s);
		else if (emp != null) {
			data.NombreEmpresa = emp.getAsString("NombreComercial");
			data.Direccion = emp.getAsString("Direccion");
			data.NIF = emp.getAsString("NIF");
		}
		data.NumFactura = cab.getCaja() + "/" + cab.getNumticket();
		data.FechaHora = pBasics.getStringFromDate(ahora) + " " + pBasics.getStringFromTime(ahora);
		data.Empleado = cab.getUsuarioCreacion_Nombre();
		data.imprimir_puesto = pBasics.isNotNullAndEmpty(cab.getPuesto()) ? "Yes" : "No";
		data.nombre_zona = cTicket.GetNombreZona(cab.getZona());
		data.nombre_puesto = pBasics.isNotNullAndEmpty(cab.getPuesto_Nombre()) ? cab.getPuesto_Nombre() : cab.getPuesto();
		return data;
	}

	private static CocinaData.CocinaLegData Leg(CocinaData data, sdTicketLinea linea) {
		CocinaData.CocinaLegData leg = data.new CocinaLegData();
		float unidades = Math.abs(Pendientes(linea));
		leg.Codigo_Articulo = linea.getCodigoArticulo();
		leg.Nombre_Articulo = pBasics.isNotNullAndEmpty(linea.getNombre()) ? linea.getNombre() : linea.getNombreArticulo();
		leg.Unidades = unidades;
		leg.TextoUnidades = cCore.unidadesFormat != null ? cCore.unidadesFormat.format(unidades) : String.valueOf(unidades);
		boolean decimales = unidades != Math.floor(unidades);
		leg.ISWITHDECIMALS = decimales ? "Yes" : "No";
		leg.ISWITHOUTDECIMALS = decimales ? "No" : "Yes";
		leg.Precio_Unitario = linea.getImporteArticulo();
		leg.ISPRINTPRECIOS = data.ISPRINTPRECIOS;
		leg.ISNOTPRINTPRECIOS = data.ISNOTPRINTPRECIOS;
		leg.IsDelete = Pendientes(linea) < 0 ? "Yes" : "No";
		leg.TextoCocina = linea.getTextoCocina();
		leg.IsTextoCocina = pBasics.isNotNullAndEmpty(linea.getTextoCocina()) ? "Yes" : "No";
		if (linea.GetModificadores() != null)
			for (sdTicketLineaModificador mod : linea.GetModificadores()) {
				CocinaData.CocinaModificadoresData m = data.new CocinaModificadoresData();
				m.Modificador = mod.getNombreModificador() + ": " + mod.getNombreModificadorValor();
				leg.AddModificador(m);
			}
		if (linea.GetSuplementos() != null)
			for (sdTicketLinea sup : linea.GetSuplementos()) {
				CocinaData.CocinaSuplementosData s = data.new CocinaSuplementosData();
				s.Nombre_Articulo = sup.getNombreArticulo();
				s.Precio_Unitario = sup.getImporteArticulo();
				s.ISPRINTPRECIOS = data.ISPRINTPRECIOS;
				s.ISNOTPRINTPRECIOS = data.ISNOTPRINTPRECIOS;
				leg.AddSuplemento(s);
			}
		return leg;
	}

	private static gsDevicePRT LoadDeviceCO(int n) {
		switch (n) {
			case 1: return dDevices.LoadDeviceCO1();
			case 2: return dDevices.LoadDeviceCO2();
			case 3: return dDevices.LoadDeviceCO3();
			case 4: return dDevices.LoadDeviceCO4();
			case 5: return dDevices.LoadDeviceCO5();
			default: return dDevices.LoadDeviceCO6();
		}
	}
}
