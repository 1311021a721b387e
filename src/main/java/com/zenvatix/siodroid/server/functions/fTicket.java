/*
 * Serves ticket requests from remote terminals and answers each one as a string. Each operation
 * picks one of two ticket stores, cTicket.getzTicket(true) when siData equals "S" and
 * getzTicket(false) otherwise, then hands the work to that store, to cCocina or to cPrintParser.
 * The result comes back as Gson JSON, the quoted "OK" with a newline, or one of the markers
 * "USRBLOCK", "TERMBLOCK", "Empty", "ERROR", "" or an exception message. Payload methods
 * Base64-decode their inputs, pass them through cCommon.ClearJSONString, check the syntax with
 * JSONObject and then map them with Gson. Tickets are locked for a terminal with TakeTicket and
 * released with UnlockTicket, which the SaveTicketAndUnlock variants call after saving.
 */
package com.zenvatix.siodroid.server.functions;

import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Declares no fields, so each call fetches its store again through cTicket.getzTicket and nothing
 * carries over between requests on the same instance.
 */
public class fTicket {

    /**
     * Returns the headers of the tickets in the selected store's TicketsAparcadosServer list as a
     * JSON array. A null list gives "", and an exception gives "ERROR".
     */
    public String GetTicketTableList(String siData) {
        try {
            // Only the exact string "S" selects the true store. A null, empty or lowercase value
            // falls to getzTicket(false), because "S".equals(null) is false rather than throwing.
            cTicket.zTicket tickets = ("S".equals(siData)) ? cTicket.getzTicket(true) : cTicket.getzTicket(false);

            List<sdTicketCabecera> ticketscabecera = null;

            ticketscabecera = new ArrayList<>();

            // This runs before the list is checked and read, so whatever it leaves in
            // TicketsAparcadosServer is what the loop below reports.
            tickets.FillTicketsAparcadosServer();

            if (tickets.TicketsAparcadosServer != null) {
                // Iterates while holding the list's own monitor. This only holds off other code
                // that synchronizes on the same list object.
                synchronized (tickets.TicketsAparcadosServer) {
                    for (sdTicket ticket : tickets.TicketsAparcadosServer) {
                        // ClearImages is called on the ticket objects held in the store's list,
                        // not on a private copy built here, so its effect outlasts this reply.
                        ticket.ClearImages();
                        ticketscabecera.add(ticket.GetCabecera());
                    }
                }

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                // Serializing as sdTicketCabecera[] turns an empty but non-null list into "[]",
                // which callers can tell apart from the "" returned for a null list.
                String result = gson.toJson(ticketscabecera.toArray(), sdTicketCabecera[].class);

                ticketscabecera.clear();
                ticketscabecera = null;

                return result;
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Same listing as GetTicketTableList, but keeps only headers whose zone matches zonaCodigo
     * under pBasics.isEquals. No matches give "[]", and an exception gives "" instead of "ERROR".
     */
    public String GetTicketTableListByZona(String siData, String zonaCodigo) {
        try {
            cTicket.zTicket tickets = ("S".equals(siData)) ? cTicket.getzTicket(true) : cTicket.getzTicket(false);

            List<sdTicketCabecera> ticketscabecera = null;

            ticketscabecera = new ArrayList<>();

            tickets.FillTicketsAparcadosServer();

            // Here the lock is taken before the null check. If the list is null, the synchronized
            // statement throws, and the catch below turns that into "".
            synchronized (tickets.TicketsAparcadosServer) {
                if (tickets.TicketsAparcadosServer != null) {
                    for (sdTicket ticket : tickets.TicketsAparcadosServer) {
                        // GetCabecera is called once for the zone test and again to add the
                        // header. Both calls go to the same ticket inside the same locked section.
                        if (pBasics.isEquals(ticket.GetCabecera().getZona(), zonaCodigo)) {
                            ticket.ClearImages();
                            ticketscabecera.add(ticket.GetCabecera());
                        }
                    }
                }
            }
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            String result = gson.toJson(ticketscabecera.toArray(), sdTicketCabecera[].class);

            ticketscabecera.clear();
            ticketscabecera = null;

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Answers "1" when the store counts at least one ticket for the zone and station pair, and "0"
     * otherwise. An exception also yields "0", so a failure reads the same as an empty station.
     */
    public String GetTicketTableListByZonaPuesto(String siData, String zonaCodigo, String puestoNumero) {
        try {
            cTicket.zTicket tickets = ("S".equals(siData)) ? cTicket.getzTicket(true) : cTicket.getzTicket(false);

            int iResult = tickets.GetNumTicketsByPuesto(zonaCodigo, puestoNumero);

            // Any non-zero count maps to "1". For example, 3 tickets at the station still give
            // "1", because only presence is reported.
            return (iResult != 0) ? "1" : "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns the next ticket sequence for the cash register cajaCodigo as decimal text. A value
     * of 42 becomes "42", and an exception gives "ERROR".
     */
    public String GetNextTicket(String siData, String cajaCodigo) {
        try {
            int secuencia = 0;
            // Only the branch picked by siData calls NextTicket, so the other store's counter is
            // not touched.
            secuencia = ("S".equals(siData)) ? secuencia = cTicket.getzTicket(true).NextTicket(cajaCodigo) : cTicket.getzTicket(false).NextTicket(cajaCodigo);
            return String.valueOf(secuencia);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Same pattern as GetNextTicket, but the counter is keyed by both cash register and series
     * through NextFiscal.
     */
    public String GetNextFiscal(String siData, String cajaCodigo, String serieCodigo) {
        try {
            int secuencia = 0;
            secuencia = ("S".equals(siData)) ? secuencia = cTicket.getzTicket(true).NextFiscal(cajaCodigo, serieCodigo) : cTicket.getzTicket(false).NextFiscal(cajaCodigo, serieCodigo);
            return String.valueOf(secuencia);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Asks the selected store for its NextCocina value, which takes no register or series key, and
     * returns it as text.
     */
    public String GetNextCocina(String siData) {
        try {
            int secuencia = 0;
            secuencia = ("S".equals(siData)) ? secuencia = cTicket.getzTicket(true).NextCocina() : cTicket.getzTicket(false).NextCocina();
            return String.valueOf(secuencia);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Same pattern as GetNextFiscal, but uses NextAbono with the same register and series key.
     */
    public String GetNextAbono(String siData, String cajaCodigo, String serieCodigo) {
        try {
            int secuencia = 0;
            secuencia = ("S".equals(siData)) ? secuencia = cTicket.getzTicket(true).NextAbono(cajaCodigo, serieCodigo) : cTicket.getzTicket(false).NextAbono(cajaCodigo, serieCodigo);
            return String.valueOf(secuencia);
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Marks a ticket rather than removing it. It sets the state to "D", records userAltaTicket as
     * the cobro user and the current time as the cobro date, then saves. A missing ticket or an
     * exception gives "ERROR". A non-numeric ticketNumero makes Integer.valueOf throw, which also
     * ends as "ERROR".
     */
    public String DeleteTicket(String siData, String cajaCodigo, String ticketNumero, String userAltaTicket, String itemRevision, String siData1) {

        try {
            if ("S".equals(siData)) {
                cTicket.zTicket tickets = cTicket.getzTicket(true);

                sdTicket ticket = tickets.GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    // When itemRevision is "S", only the user who created the ticket may delete
                    // it, and anyone else gets "USRBLOCK" with nothing changed. For any other
                    // itemRevision the creator is not checked.
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else {
                        ticket.GetCabecera().setEstado("D");
                        ticket.GetCabecera().setUsuarioCobro(userAltaTicket);
                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        // Only siData1 equal to "N" selects SaveTicket(ticket, true, false). Every
                        // other value, null included, selects the last flag true.
                        if (pBasics.isEquals("N", siData1)) {
                            // This fetches the store again with the same argument as the lookup
                            // above, so the save goes to the store the ticket came from.
                            cTicket.getzTicket(true).SaveTicket(ticket, true, false);
                        } else {
                            cTicket.getzTicket(true).SaveTicket(ticket, true, true);
                        }
                        return "\"OK\"\n";
                    }
                } else {
                    return "ERROR";
                }
            } else {
                // Mirrors the branch above for the store returned by getzTicket(false), with the
                // same checks, fields and replies.
                cTicket.zTicket tickets = cTicket.getzTicket(false);

                sdTicket ticket = tickets.GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else {
                        ticket.GetCabecera().setEstado("D");
                        ticket.GetCabecera().setUsuarioCobro(userAltaTicket);
                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        if (pBasics.isEquals("N", siData1)) {
                            cTicket.getzTicket(false).SaveTicket(ticket, true, false);
                        } else {
                            cTicket.getzTicket(false).SaveTicket(ticket, true, true);
                        }
                        return "\"OK\"\n";
                    }
                } else {
                    return "ERROR";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Serializes the TicketInfo the store builds for the register and number. Both a missing
     * ticket and an exception give "".
     */
    public String GetTicketInfo(String siData, String cajaCodigo, String ticketNumero) {
        try {
            cTicket.TicketInfo ticketInfo = ("S".equals(siData)) ? cTicket.getzTicket(true).GetTicketInfoByCodigo(cajaCodigo, Integer.valueOf(ticketNumero)) : cTicket.getzTicket(false).GetTicketInfoByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
            if (ticketInfo != null) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(ticketInfo, cTicket.TicketInfo.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the full ticket as JSON after ClearImages has been called on it. A missing ticket or
     * an exception gives "", so the two cases can't be told apart.
     */
    public String GetTicket(String siData, String cajaCodigo, String ticketNumero) {
        try {
            sdTicket ticket = ("S".equals(siData)) ? cTicket.getzTicket(true).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero)) : cTicket.getzTicket(false).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
            if (ticket != null) {
                ticket.ClearImages();
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(ticket, sdTicket.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks up a voucher payment by series, register and number. The register and number are
     * parsed as integers; for example, "07" becomes 7.
     */
    public String GetVale(String siData, String isFacturaTicket, String valeSerie, String valeCaja, String valeNumero) {
        try {
            // isFactura is true only for exactly "S"; null and other values pick the non-invoice
            // lookup.
            boolean isFactura = (pBasics.isEquals("S", isFacturaTicket));
            sdTicketPago vale = ("S".equals(siData)) ? cTicket.getzTicket(true).GetValeByCodigo(isFactura, valeSerie, Integer.valueOf(valeCaja), Integer.valueOf(valeNumero)) : cTicket.getzTicket(false).GetValeByCodigo(isFactura, valeSerie, Integer.valueOf(valeCaja), Integer.valueOf(valeNumero));
            if (vale != null) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(vale, sdTicketPago.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the store to mark the voucher as used. It replies with a bare "OK" (no quotes or
     * newline, unlike most replies here) on success, and "ERROR" when the store returns false or
     * something throws.
     */
    public String SetValeUsado(String siData, String isFacturaTicket, String valeSerie, String valeCaja, String valeNumero) {
        try {
            boolean isFactura = (pBasics.isEquals("S", isFacturaTicket));
            boolean result = ("S".equals(siData)) ? cTicket.getzTicket(true).SetValeUsado(isFactura, valeSerie, Integer.valueOf(valeCaja), Integer.valueOf(valeNumero)) : cTicket.getzTicket(false).SetValeUsado(isFactura, valeSerie, Integer.valueOf(valeCaja), Integer.valueOf(valeNumero));
            if (result) {
                return "OK";
            } else {
                return "ERROR";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Reads a ticket, checks the user and terminal rules, locks it for this terminal with
     * TakeTicket and returns it as JSON. A missing ticket gives "" and no lock is attempted.
     */
    public String GetTicketAndLock(String siData, String cajaCodigo, String ticketNumero, String terminal, String itemRevision, String userAltaTicket) {
        try {
            sdTicket ticket;
            if ("S".equals(siData)) {
                ticket = cTicket.getzTicket(true).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    // The user check comes first. For example, with itemRevision "S", creator
                    // "ana" and caller "luis", the reply is "USRBLOCK" even if the ticket is also
                    // held by another terminal.
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else if ((!pBasics.isEquals(ticket.GetCabecera().getOwner(), terminal)) && (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getOwner()))) {
                        return "TERMBLOCK";
                    } else {
                        // Receives the ticket object that was just read, and the reply below
                        // serializes that same object.
                        cTicket.getzTicket(true).TakeTicket(cajaCodigo, Integer.valueOf(ticketNumero), terminal, ticket);
                    }
                }
            } else {

                ticket = cTicket.getzTicket(false).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else if ((!pBasics.isEquals(ticket.GetCabecera().getOwner(), terminal)) && (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getOwner()))) {
                        return "TERMBLOCK";
                    } else {

                        cTicket.getzTicket(false).TakeTicket(cajaCodigo, Integer.valueOf(ticketNumero), terminal, ticket);
                    }
                }
            }

            // The reply is built after the branch, so both stores share the same ClearImages and
            // JSON steps.
            if (ticket != null) {
                ticket.ClearImages();
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(ticket, sdTicket.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Locks without reading the ticket first, so no user or owner check is made and TakeTicket
     * receives null for the ticket. The reply is the quoted "OK" unless something throws.
     */
    public String LockTicket(String siData, String cajaCodigo, String ticketNumero, String terminal) {
        try {
            if ("S".equals(siData)) {
                cTicket.getzTicket(true).TakeTicket(cajaCodigo, Integer.valueOf(ticketNumero), terminal, null);
            } else {
                cTicket.getzTicket(false).TakeTicket(cajaCodigo, Integer.valueOf(ticketNumero), terminal, null);

            }
            return "\"OK\"\n";
        } catch (Exception e) {
            e.printStackTrace();
            // The reply is the exception's message, which can be null for exceptions created
            // without one.
            return e.getMessage();
        }
    }

    /**
     * Releases the lock through UntakeTicket. The SaveTicketAndUnlock variants pass their reply
     * straight through, so its "OK" or message becomes theirs.
     */
    public String UnlockTicket(String siData, String cajaCodigo, String ticketNumero) {
        try {
            if ("S".equals(siData)) {
                cTicket.getzTicket(true).UntakeTicket(cajaCodigo, Integer.valueOf(ticketNumero));
            } else {
                cTicket.getzTicket(false).UntakeTicket(cajaCodigo, Integer.valueOf(ticketNumero));

            }
            return "\"OK\"\n";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Prints a voucher for a ticket and a payment, both sent as Base64 JSON. A null payment
     * payload gives "Empty", even when the ticket payload is present.
     */
    public String PrintValeTicket(String siData, String printLanguageEnc, String ticketJSONEnc, String pagoJSONEnc) {
        try {

            // siData and the language are decoded only when non-empty. Otherwise the raw value
            // stays, so a null siData falls to the false store.
            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));
            if (pBasics.isNotNullAndEmpty(printLanguageEnc)) printLanguageEnc = cCommon.ClearJSONString(new String(Base64.decode(printLanguageEnc, Base64.DEFAULT)));

            // The decoded language text is passed as the key to fCommon.printLanguageGetKeyValue,
            // which returns the int handed to PrintVale.
            int printLanguage = fCommon.printLanguageGetKeyValue(printLanguageEnc);

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                // An empty decoded payload leaves ticket null. The request then still answers "OK"
                // once a payment is present, but nothing is printed.
                if (!convJSON.equals("")) {
                    try {
                        // JSONObject checks that the text is a JSON object before Gson maps it. A
                        // parse failure is rethrown, and the outer catch replies with its message.
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }

                if (pagoJSONEnc != null){
                    convJSONCliente = pagoJSONEnc;
                    convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                    builder = new GsonBuilder();
                    gson = builder.create();
                    // An unreadable payment aborts the whole request
                    JSONObject objeto_json = new JSONObject(convJSON);
                    sdTicketPago pago = gson.fromJson(objeto_json.toString(), sdTicketPago.class);

                    if (ticket != null) {
                        gsConfigData.GetConfig("CLNT", "FORMATO");
                        if ("S".equals(siData)) {
                            cTicket.getzTicket(true).PrintVale(ticket, pago, printLanguage);
                        } else {
                            cTicket.getzTicket(false).PrintVale(ticket, pago, printLanguage);
                        }
                    }
                    // "OK" is returned whenever a payment payload was supplied, whether or not a
                    // ticket was printed.
                    return "\"OK\"\n";
                }
            }


            return "Empty";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Prints a proforma for a stored ticket using the configured CLNT/FORMATO format. A missing
     * ticket still answers "OK", and an exception gives the quoted "ERROR" with a newline.
     */
    public String PrintProformaTicket(String siData, String cajaCodigo, String ticketNumero) {
        // These two calls run before the try, so an exception from the config read or the language
        // lookup reaches the caller instead of becoming "ERROR".
        String formatoTicket = gsConfigData.GetConfig("CLNT", "FORMATO");
        // The print language is looked up with cajaCodigo as its key, the same key
        // TicketPrintLanguage can store a value under.
        int printLanguage = fCommon.printLanguageGetKeyValue(cajaCodigo);

        try {
            if ("S".equals(siData)) {
                sdTicket ticket = cTicket.getzTicket(true).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    // An empty or null FORMATO falls back to format 1, and "2" gives 2. A
                    // non-numeric value makes Integer.valueOf throw, which ends as the quoted
                    // "ERROR".
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                    cTicket.getzTicket(true).PrintProforma(ticket, iTicketFormat, true, printLanguage);
                }
            } else {
                sdTicket ticket = cTicket.getzTicket(false).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                    cTicket.getzTicket(false).PrintProforma(ticket, iTicketFormat, true, printLanguage);
                }
            }

            return "\"OK\"\n";
        } catch (Exception e) {
            e.printStackTrace();
            return "\"ERROR\"\n";
        }
    }

    /**
     * Prints a stored ticket through cPrintParser with the configured format and the language
     * stored for the register. A missing ticket still answers "OK".
     */
    public String PrintTicket(String siData, String cajaCodigo, String ticketNumero, String siPrintCopia) {
        String formatoTicket = gsConfigData.GetConfig("CLNT", "FORMATO");
        int printLanguage = fCommon.printLanguageGetKeyValue(cajaCodigo);

        try {
            if ("S".equals(siData)) {
                sdTicket ticket = cTicket.getzTicket(true).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket).intValue() : 1;
                    // The copy flag, the sixth argument, is true only for "Y" (not the "S" used by
                    // the other flags in this class). Every other value prints it as not a copy.
                    if (pBasics.isEquals("Y", siPrintCopia)) {
                        cPrintParser.PrintTicket(cTicket.getzTicket(true), ticket, iTicketFormat, true, false, true, printLanguage);
                    } else {
                        cPrintParser.PrintTicket(cTicket.getzTicket(true), ticket, iTicketFormat, true, false, false, printLanguage);
                    }
                }

            } else {
                sdTicket ticket = cTicket.getzTicket(false).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket).intValue() : 1;
                    if (pBasics.isEquals("Y", siPrintCopia)) {
                        cPrintParser.PrintTicket(cTicket.getzTicket(false), ticket, iTicketFormat, true, false, true, printLanguage);
                    } else {
                        cPrintParser.PrintTicket(cTicket.getzTicket(false), ticket, iTicketFormat, true, false, false, printLanguage);
                    }
                }
            }

            return "\"OK\"\n";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Prints the gift version of a stored ticket, using the same format default and language
     * lookup as PrintProformaTicket.
     */
    public String PrintTicketRegalo(String siData, String cajaCodigo, String ticketNumero) {
        String formatoTicket = gsConfigData.GetConfig("CLNT", "FORMATO");
        int printLanguage = fCommon.printLanguageGetKeyValue(cajaCodigo);

        try {
            if ("S".equals(siData)) {
                sdTicket ticket = cTicket.getzTicket(true).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                    cTicket.getzTicket(true).PrintTicketRegalo(ticket, iTicketFormat, true, printLanguage);
                }
            } else {
                sdTicket ticket = cTicket.getzTicket(false).GetTicketByCodigo(cajaCodigo, Integer.valueOf(ticketNumero));
                if (ticket != null) {
                    int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                    cTicket.getzTicket(false).PrintTicketRegalo(ticket, iTicketFormat, true, printLanguage);
                }
            }

            return "\"OK\"\n";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Decodes a ticket sent as Base64 JSON, sends it to cCocina and saves it with the one-argument
     * SaveTicket. A null payload answers "Empty", and an empty decoded payload still answers "OK"
     * without saving.
     */
    public String SaveTicket(String siData, String ticketJSONEnc) {

        try {

            // siData itself arrives Base64-encoded here and must decode to "S" to select the true
            // store. A raw "S" would decode to other text.
            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed payload is rethrown, so the outer catch logs it to
                        // Crashlytics and replies with the exception message.
                        throw e;
                    }
                }

                if (ticket != null) {
                    // The kitchen send happens before the save. If SendTicket throws, the ticket
                    // is not saved and the reply is the exception message.
                    cCocina.SendTicket("S".equals(siData), ticket);
                    if ("S".equals(siData)) {
                        cTicket.getzTicket(true).SaveTicket(ticket);
                    } else {
                        cTicket.getzTicket(false).SaveTicket(ticket);
                    }
                }

                return "\"OK\"\n";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Adds the extra information parsed from a cINFOEXTRA payload to a stored ticket. The
     * register, number and siData are all Base64-decoded first, so the caller must encode them
     * too.
     */
    public String SaveInfoExtraTicket(String siData, String cajaCodigo, String ticketNumero, String infoextraJSONEnc) {

        try {

            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));
            if (pBasics.isNotNullAndEmpty(cajaCodigo)) cajaCodigo = cCommon.ClearJSONString(new String(Base64.decode(cajaCodigo, Base64.DEFAULT)));
            // The decoded number must be integer text for Integer.valueOf below. Otherwise the
            // request fails with the exception message.
            if (pBasics.isNotNullAndEmpty(ticketNumero)) ticketNumero = cCommon.ClearJSONString(new String(Base64.decode(ticketNumero, Base64.DEFAULT)));

            String convJSONCliente, convJSON = "";

            if (infoextraJSONEnc != null){
                convJSONCliente = infoextraJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                syTickets.cINFOEXTRA ticketinfoextra = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticketinfoextra = gson.fromJson(objeto_json.toString(), syTickets.cINFOEXTRA.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }


                if (ticketinfoextra != null) {
                    if ("S".equals(siData)) {
                        // Only the TicketInfoExtra field of the parsed wrapper is passed on. An
                        // empty payload skips this call but still answers "OK".
                        cTicket.getzTicket(true).AddTicketInfoExtra(cajaCodigo, Integer.valueOf(ticketNumero), ticketinfoextra.TicketInfoExtra);
                    } else {
                        cTicket.getzTicket(false).AddTicketInfoExtra(cajaCodigo, Integer.valueOf(ticketNumero), ticketinfoextra.TicketInfoExtra);
                    }
                }

                return "\"OK\"\n";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Increments the print counter of the stored ticket. Unlike the save methods, siData is
     * compared raw here and not decoded.
     */
    public String AddImpresiones(String siData, String cajaCodigo, String ticketNumero) {

        try {

            if ("S".equals(siData)) {
                cTicket.getzTicket(true).IncNumImpresiones(cajaCodigo, Integer.valueOf(ticketNumero));
            } else {
                cTicket.getzTicket(false).IncNumImpresiones(cajaCodigo, Integer.valueOf(ticketNumero));
            }

            return "\"OK\"\n";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Same as SaveTicket but skips cCocina.SendTicket and saves with the flags (true, false), the
     * same pair DeleteTicket uses when siData1 is "N".
     */
    public String SaveTicketNoKitchen(String siData, String ticketJSONEnc) {

        try {

            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }

                if (ticket != null) {
                    if ("S".equals(siData)) {
                        cTicket.getzTicket(true).SaveTicket(ticket, true, false);
                    } else {
                        cTicket.getzTicket(false).SaveTicket(ticket, true, false);
                    }
                }

                return "\"OK\"\n";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Saves like SaveTicket, then releases the lock with UnlockTicket using the register and
     * number from the saved ticket's header.
     */
    public String SaveTicketAndUnlock(String siData, String ticketJSONEnc) {

        try {

            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        // Unlike SaveTicket, the parse error is swallowed here. A malformed
                        // payload leaves ticket null, and the method answers "ERROR" instead of
                        // the exception message.
                        e.printStackTrace();
                    }
                }

                if (ticket != null) {
                    cCocina.SendTicket("S".equals(siData), ticket);
                    if ("S".equals(siData)) {
                        cTicket.getzTicket(true).SaveTicket(ticket);
                    } else {
                        cTicket.getzTicket(false).SaveTicket(ticket);
                    }
                }

                // The number is turned back into text for UnlockTicket. A header with caja "01"
                // and numticket 15 leads to UnlockTicket(siData, "01", "15"), which parses the 15
                // again.
                return (ticket != null) ? UnlockTicket(siData, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket().toString()) : "ERROR";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Same as SaveTicketAndUnlock but without the kitchen send, and saving with the flags (true,
     * false).
     */
    public String SaveTicketAndUnlockNoKitchen(String siData, String ticketJSONEnc) {

        try {

            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ticket != null) {
                    if ("S".equals(siData)) {
                        cTicket.getzTicket(true).SaveTicket(ticket, true, false);
                    } else {
                        cTicket.getzTicket(false).SaveTicket(ticket, true, false);
                    }
                }

                return (ticket != null) ? UnlockTicket(siData, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket().toString()) : "ERROR";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Sends the ticket to the kitchen, saves it, prints it and then unlocks it. If the save or the
     * print throws, UnlockTicket is not reached and the reply is the exception message.
     */
    public String SaveTicketAndUnlockAndPrint(String siData, String printLanguageEnc, String ticketJSONEnc) {

        try {

            if (pBasics.isNotNullAndEmpty(siData)) siData = cCommon.ClearJSONString(new String(Base64.decode(siData, Base64.DEFAULT)));
            if (pBasics.isNotNullAndEmpty(printLanguageEnc)) printLanguageEnc = cCommon.ClearJSONString(new String(Base64.decode(printLanguageEnc, Base64.DEFAULT)));

            // The language comes from the decoded printLanguageEnc, as in PrintValeTicket, not
            // from a register key as in PrintTicket.
            int printLanguage = fCommon.printLanguageGetKeyValue(printLanguageEnc);

            String convJSONCliente, convJSON = "";

            if (ticketJSONEnc != null){
                convJSONCliente = ticketJSONEnc;
                convJSON = cCommon.ClearJSONString(new String(Base64.decode(convJSONCliente, Base64.DEFAULT)));

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                sdTicket ticket = null;
                if (!convJSON.equals("")) {
                    try {
                        JSONObject objeto_json = new JSONObject(convJSON);
                        ticket = gson.fromJson(objeto_json.toString(), sdTicket.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ticket != null) {
                    cCocina.SendTicket("S".equals(siData), ticket);
                    // The format is read only after a ticket has parsed, and it falls back to 1
                    // when empty, as in the other print methods.
                    String formatoTicket = gsConfigData.GetConfig("CLNT", "FORMATO");

                    if ("S".equals(siData)) {
                        cTicket.getzTicket(true).SaveTicket(ticket);

                        int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                        // The copy flag passed here is always false, so this path never prints a
                        // copy.
                        cPrintParser.PrintTicket(cTicket.getzTicket(true), ticket, iTicketFormat, true, false, false, printLanguage);
                    } else {
                        cTicket.getzTicket(false).SaveTicket(ticket);

                        int iTicketFormat = (pBasics.isNotNullAndEmpty(formatoTicket)) ? Integer.valueOf(formatoTicket) : 1;
                        cPrintParser.PrintTicket(cTicket.getzTicket(false), ticket, iTicketFormat, true, false, false, printLanguage);
                    }
                }

                return (ticket != null) ? UnlockTicket(siData, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket().toString()) : "ERROR";
            }

            return "Empty";
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Stores an int print language under codigoIO for later lookups. Non-numeric text makes
     * parseInt throw, which gives "ERROR" with no stack trace printed.
     */
    public String TicketPrintLanguage(String codigoIO, String printLanguage) {
        try {
            fCommon.printLanguageSetKeyValue(codigoIO, Integer.parseInt(printLanguage));
            return "OK";
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * Fetches the ticket for a zone and station through TakeTicketByPuesto and returns it as JSON
     * with no user or owner checks. No ticket, or an exception, gives "".
     */
    public String GetTicketByPuesto(String siData, String zonaPuesto, String codigoPuesto) {
        try {
            sdTicket ticket = null;

            if ("S".equals(siData)) {
                ticket = (sdTicket) cTicket.getzTicket(true).TakeTicketByPuesto(zonaPuesto, codigoPuesto);
            } else {
                ticket = (sdTicket) cTicket.getzTicket(false).TakeTicketByPuesto(zonaPuesto, codigoPuesto);
            }

            if (ticket != null) {
                ticket.ClearImages();

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(ticket, sdTicket.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Applies the same user and terminal rules as GetTicketAndLock to the ticket found for a zone
     * and station, then locks it through TakeTicketByPuestoAndLock.
     */
    public String GetTicketByPuestoAndLock(String siData, String zonaPuesto, String ownerPuesto, String terminal, String itemRevision, String userAltaTicket) {
        try {
            sdTicket ticket;

            if ("S".equals(siData)) {

                ticket = (sdTicket) cTicket.getzTicket(true).TakeTicketByPuesto(zonaPuesto, ownerPuesto);
                if (ticket != null) {
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else if ((!pBasics.isEquals(ticket.GetCabecera().getOwner(), terminal)) && (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getOwner()))) {
                        return "TERMBLOCK";
                    } else {
                        // The lock call repeats the zone and station lookup arguments, adds the
                        // terminal and user values, and is not given the ticket object read above.
                        cTicket.getzTicket(true).TakeTicketByPuestoAndLock(zonaPuesto, ownerPuesto, terminal, itemRevision, userAltaTicket);
                    }
                }
            } else {

                ticket = (sdTicket) cTicket.getzTicket(false).TakeTicketByPuesto(zonaPuesto, ownerPuesto);
                if (ticket != null) {
                    if ((pBasics.isEquals(itemRevision, "S")) && (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), userAltaTicket))) {
                        return "USRBLOCK";
                    } else if ((!pBasics.isEquals(ticket.GetCabecera().getOwner(), terminal)) && (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getOwner()))) {
                        return "TERMBLOCK";
                    } else {
                        cTicket.getzTicket(false).TakeTicketByPuestoAndLock(zonaPuesto, ownerPuesto, terminal, itemRevision, userAltaTicket);
                    }

                }
            }

            // The reply serializes the ticket from the first lookup, after ClearImages, for both
            // stores.
            if (ticket != null) {
                ticket.ClearImages();

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                return gson.toJson(ticket, sdTicket.class);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reports whether new sales may be entered, as "YES" or "NO", based on
     * cZReport.CanEnterNewSales(false, false). It gives "ERROR" when that check throws, and it
     * does not depend on siData.
     */
    public String CanCreateNewSales() {
        try {
            if (cZReport.CanEnterNewSales(false, false)) {
                return "YES";
            } else {
                return "NO";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

}
