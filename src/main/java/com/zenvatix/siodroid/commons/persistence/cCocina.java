package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;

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
}
