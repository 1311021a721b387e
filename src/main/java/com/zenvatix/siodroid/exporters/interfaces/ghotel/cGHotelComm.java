/*
 * Sends requests to a GHotel server through cSocketComm and reports each outcome through one of
 * three callback interfaces. Test uses an address passed in by the caller. GetHabitacionInfo and
 * ProcessReceipt read the address and port from the CAJA configuration, check them on the caller's
 * thread, and report parameter errors there immediately. Each request then runs on a new thread
 * that creates its own cSocketComm, disconnects as soon as the reply arrives, and interprets the
 * reply text, so result callbacks arrive on that worker thread. A null callback is accepted and
 * skipped.
 */
package com.zenvatix.siodroid.exporters.interfaces.ghotel;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;

import java.util.Date;

public class cGHotelComm {

    /**
     * On success the text is null and the last four arguments carry the fields of an OCUPADA
     * reply. On failure the text holds the message and all four fields are empty strings.
     */
    public interface iGHotelInfoCallback {
        void result(boolean op, String text, String client, String codi, String y, String d);
    }
    /**
     * op is true only for a Success outcome. op2 carries the reply text from GetVersion in both
     * reported cases.
     */
    public interface iGHotelTestCallback {
        void result(boolean op, String op2);
    }
    /**
     * Every call hands back the habitacir value given to ProcessReceipt, so the caller can match
     * the result to its request. op2 is null on success.
     */
    public interface iGHotelReceiptCallback {
        void result(boolean op, String op2, int habitacir);
    }

    /**
     * Takes the address directly and does no validation. The callback fires only for Success and
     * GHOTELNotFound, so any other ConnectionResult reports nothing.
     */
    public static void Test(String ip, int port, iGHotelTestCallback callback) {

        new Thread(() -> {

            cSocketComm SC = new cSocketComm(ip, port);

            SC.GetVersion(new cSocketComm.iSocketCommCallback() {
                @Override
                public void result(cSocketComm.ConnectionResult op, String o2) {
                    // Disconnecting before the switch releases the connection whichever branch is
                    // taken. The other two requests follow the same pattern.
                    SC.Disconnect();

                    switch (op) {

                        case Success:
                        {
                            if (callback != null) callback.result(true, o2);
                            break;
                        }

                        case GHOTELNotFound:
                        {
                            if (callback != null) callback.result(false, o2);
                            break;
                        }
                    }

                }
            });

        }).start();
    }
    /**
     * Parameter problems are reported on the calling thread before any worker thread starts. After
     * that, every reply is reported from the worker thread.
     */
    public static void GetHabitacionInfo(int habitacion, iGHotelInfoCallback callback) {

        String ip = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_IP");

        String sPort = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_PORT");
        int port = 0;
        // Integer.valueOf throws for a missing or non-numeric setting, for example null or "abc".
        // A stored "0" parses without error and is rejected by the port check below.
        try {
            port = Integer.valueOf(sPort);
        } catch (Exception e) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), "", "", "", "");
            return;
        }

        if (!pBasics.isNotNullAndEmpty(ip)) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), "", "", "", "");
            return;
        }
        if (port == 0) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), "", "", "", "");
            return;
        }

        // The lambda needs an effectively final copy because port is reassigned inside the try
        // block.
        final int finalport = port;
        new Thread(() -> {

            cSocketComm SC = new cSocketComm(ip, finalport);

            SC.GetHabitacion(habitacion, new cSocketComm.iSocketCommCallback() {
                @Override
                public void result(cSocketComm.ConnectionResult op, String o2) {
                    SC.Disconnect();

                    switch (op) {

                        case Success:
                        {
                            // This empty check must come first, because the equality and
                            // startsWith tests below would fail on a null reply.
                            if (!pBasics.isNotNullAndEmpty(o2)) {
                                if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), "", "", "", "");
                                return;
                            }
                            // A reply that is exactly lliure, in any letter case, maps to the
                            // GHOTEL_HABITACION_LIBRE message and counts as a failure.
                            if (pBasics.isEqualsIgnoreCase("lliure", o2)) {
                                if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_HABITACION_LIBRE"), "", "", "", "");
                                return;
                            }

                            // Server error text is passed on unchanged instead of being replaced
                            // by a language-table message.
                            if (o2.startsWith("ERROR")) {
                                if (callback != null) callback.result(false, o2, "", "", "", "");
                                return;
                            }
                            if (o2.startsWith("OCUPADA")) {
                                // substring(8) skips the seven-letter prefix plus one separator,
                                // so "OCUPADA|A|B|C|D" gives A, B, C, D. Four fields are expected,
                                // and trailing empty ones are kept.
                                String[] hab = o2.substring(8).split("\\|", -1);
                                if (callback != null) callback.result(true, null, hab[0], hab[1], hab[2], hab[3]);
                                return;
                            }

                            // Any other non-empty reply, such as one starting with OK, is reported
                            // as GHOTEL_ERROR_RESPONSE.
                            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), "", "", "", "");
                            break;
                        }

                        case GHOTELNotFound:
                        {
                            // The reply text o2 is passed on as the failure message.
                            if (callback != null) callback.result(false, o2, "", "", "", "");
                            break;
                        }

                    }

                }
            });

        }).start();

    }
    /**
     * Posts the ticket's header data and tax lines against the given habitacir. The message is
     * built on the caller's thread, so the ticket and the configuration are read before the worker
     * starts; the worker only sends the message and interprets the reply.
     */
    public static void ProcessReceipt(int habitacir, sdTicket ticket, iGHotelReceiptCallback callback) {

        String ip = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_IP");

        String sPort = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_PORT");
        int port = 0;
        try {
            port = Integer.valueOf(sPort);
        } catch (Exception e) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), habitacir);
            return;
        }

        if (!pBasics.isNotNullAndEmpty(ip)) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), habitacir);
            return;
        }
        if (port == 0) {
            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), habitacir);
            return;
        }

        final int finalport = port;

        cSocketComm.cTicket myticket = new cSocketComm.cTicket();
        myticket.HABITACIO = String.valueOf(habitacir);
        myticket.CAMBRER = ticket.GetCabecera().getUsuarioCobro();
        // DATA and HORA both come from the same charge date, formatted as DDMMYYYY and HHMMSS.
        Date fcobro = pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro());
        myticket.DATA = pBasics.getStringFromDateDDMMYYYY(fcobro);
        myticket.HORA = pBasics.getStringFromTimeHHMMSS(fcobro);
        String Sf = ticket.GetCabecera().getSerieFiscal();
        String Cf = ticket.GetCabecera().getCajaFiscal();
        // FACTURA is built by cTicket.ObtenerInvoice from the fiscal series, the local id, the
        // fiscal cash register and the fiscal number.
        myticket.FACTURA = cTicket.ObtenerInvoice(Sf, ticket.GetCabecera().getIdLocal(), Cf, ticket.GetCabecera().getNumfiscal().intValue());
        myticket.TAULA = ticket.GetCabecera().getPuesto();
        myticket.MENJADOR = gsConfigData.GetConfig("CAJA", "IFC_GHOTEL_COMEDOR");
        myticket.TERMINAL = gsConfigData.GetTerminal();
        myticket.TOTAL = String.valueOf(ticket.GetCabecera().getImporte());
        // A null tax list is skipped. Otherwise one cImpost is appended for each tax line, holding
        // percentage, taxable base and quota as strings.
        if (ticket.GetImpuestosTicket() != null) {
            for (sdTicketImpuesto item : ticket.GetImpuestosTicket()) {
                myticket.IMPOSTOS.add(new cSocketComm.cTicket.cImpost(String.valueOf(item.getPorcentaje()), String.valueOf(item.getBase_Imponible()), String.valueOf(item.getCuota())));
            }
        }

        new Thread(() -> {

            cSocketComm SC = new cSocketComm(ip, finalport);

            SC.SetTicket(habitacir, myticket, new cSocketComm.iSocketCommCallback() {
                @Override
                public void result(cSocketComm.ConnectionResult op, String o2) {
                    SC.Disconnect();

                    switch (op) {

                        case Success:
                        {

                            if (!pBasics.isNotNullAndEmpty(o2)) {
                                if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), habitacir);
                                return;
                            }

                            if (o2.startsWith("ERROR")) {
                                if (callback != null) callback.result(false, o2, habitacir);
                                return;
                            }
                            // Only a reply starting with OK counts as success. ERROR is checked
                            // before it, and any other text becomes GHOTEL_ERROR_RESPONSE.
                            if (o2.startsWith("OK")) {
                                if (callback != null) callback.result(true, null, habitacir);
                                return;
                            }

                            if (callback != null) callback.result(false, psCommon.getMasterLanguageString("GHOTEL_ERROR_RESPONSE"), habitacir);
                            break;
                        }

                        case GHOTELNotFound:
                        {
                            if (callback != null) callback.result(false, o2, habitacir);
                            break;
                        }

                    }

                }
            });

        }).start();

    }

}
