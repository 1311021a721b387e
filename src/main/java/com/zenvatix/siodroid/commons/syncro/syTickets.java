/*
 * Routes the point-of-sale ticket operations (reading, locking, saving, deleting and printing
 * tickets, plus vouchers, extra info, numbering and journey checks) either to a remote server or
 * to the local ticket store, chosen per call by cCore.ConnectionKind. For the siodroid and sioges
 * kinds, each method builds a REST path under cCommon.URL, calls RestClient, cleans and checks the
 * body, and maps it with Gson or to a syResult. For the local kind, the same operation goes to
 * cTicket.getzTicket(training). Several methods return Object, mixing a parsed entity, null and
 * marker strings such as "IOERROR", "USRBLOCK" or "TERMBLOCK", so callers must test the type
 * before casting. The remote save methods serialize the ticket while holding its eight collection
 * locks, then refresh the kitchen number from the server and mirror the ticket into the local
 * store.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvatix.siodroid.commons.syncro.syTickets.syResult.*;

/**
 * Holds no state of its own and every method is static, so each call reads cCore.ConnectionKind
 * and psCommon.currentPragma as they stand at that moment; switching the connection kind takes
 * effect on the next call.
 */
public class syTickets {

   /**
    * Outcome codes for the operations. syIOERROR is returned only when the server body is
    * literally "IOERROR". For any other non-OK body, the save methods return sySERVERERROR while
    * the lock, print and voucher methods return syERROR.
    */
   public enum syResult {
      syOK,
      syERROR,
      sySERVERERROR,
      syIOERROR,
      syLOCKJOURNEY
   }

   /**
    * Asks whether the given zone and post has tickets and reports it as an int: the remote kinds
    * only ever produce 1 or 0, while the local kind returns the store's count unchanged.
    */
   public static int getTicketTableListByZonaPuesto(Boolean training, String Zona, String Puesto) {

      // training is unboxed here, so a null Boolean throws before any request; the server expects
      // the flag as "S" or "N" in the path, a convention every method in this class follows.
      String Training = training ? "S" : "N";

      switch (cCore.ConnectionKind) {
         case siodroid:
         case sioges:

            String surl = "tickets/gettickettablelistbyzonapuesto";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               surl = "tickets/gettickettablelistbyzonapuesto/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String ret = RestClient.doGet(cCommon.URL + surl + "/" + Training + "/" + Zona + "/" + Puesto);

            // Any body that contains the character 1 anywhere counts as a hit, so "1", "10" and
            // "0,1" all give 1, while "0", an empty body or a null from doGet give 0; toUpperCase
            // has no effect on digits.
            if (ret != null && ret.toUpperCase().contains("1")) {
               return 1;
            }
            else {
               return 0;
            }

         case local:

            // The local count is passed through as is, so a caller comparing the result with 1
            // sees different behaviour for two or more tickets in local mode than in remote mode.
            return cTicket.getzTicket(training).GetNumTicketsByPuesto(Zona, Puesto);
      }

      // Reached only when ConnectionKind matches none of the cases above.
      return 0;

   }

   /**
    * Fetches one ticket by till and number without locking it. It returns an sdTicket, null when
    * nothing is found or the body can't be parsed, or the string "IOERROR" from the remote path.
    */
   public static Object getTicket(Boolean training, String Caja, Integer NumTicket) {

      String Training = training ? "S" : "N";

      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "tickets/getticket/" + Training + "/" + Caja + "/" + NumTicket.toString());

            if (result != null) {
               // The body is cleaned first, so the empty and IOERROR checks below compare against
               // the stripped text rather than the raw response.
               result = cCommon.ClearJSONString(result);
               Gson gson = new GsonBuilder().create();
               // Check for empty json
               if (result.equals("")) {
                  return null;
               }
               // Check for IOerror
               if (result.equals("IOERROR")) {
                  return "IOERROR";
               }

               sdTicket ret = null;
               try {
                  // Going through JSONObject first rejects any body that is not a JSON object; the
                  // resulting JSONException is caught below and the method returns null instead of
                  // a half-built ticket.
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicket.class);
                  // FillSpecialValues is applied only after Gson has built the ticket, filling
                  // values that plain field mapping leaves unset before the ticket reaches the
                  // caller.
                  if (ret != null)
                     cTicket.getzTicket().FillSpecialValues(ret);
               }
               catch (Exception ex) {
                  // A parse failure is only printed; ret stays null, so the caller can't tell a
                  // malformed body from a ticket that doesn't exist.
                  ex.printStackTrace();
               }

               return ret;
            }
            else {
               return null;
            }

         case local:

            // The local store is queried directly, and its result is returned without the
            // special-value step used on the remote path.
            return cTicket.getzTicket(training).GetTicketByCodigo(Caja, NumTicket);

      }

      return null;

   }

   /**
    * Fetches a ticket and takes it for the given user, post and machine in a single step. The
    * result is an sdTicket, null, or one of the marker strings "USRBLOCK", "TERMBLOCK", "IOERROR"
    * and, locally, "NOTEXISTS".
    */
   public static Object getTicketAndLock(Boolean training, String Caja, Integer NumTicket,String User, String Puesto,String Maquina) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
            // The path segments are positional: training, till, number, user, post, machine.
            // Reordering the arguments changes what the server reads.
            String result = RestClient.doGet(cCommon.URL + "tickets/getticketandlock/" + Training + "/" + Caja + "/" + NumTicket.toString() + "/" + User + "/" + Puesto + "/" + Maquina);

            if (result != null) {
               result = cCommon.ClearJSONString(result);

               Gson gson = new GsonBuilder().create();
               // The marker checks run before JSON parsing because these bodies are plain words;
               // left to JSONObject they would throw, and the caller would get null instead of the
               // reason for the block.
               if (result.equals(""))
                  return null;
               if (result.equals("USRBLOCK"))
                  return "USRBLOCK";
               if (result.equals("TERMBLOCK"))
                  return "TERMBLOCK";
               if (result.equals("IOERROR"))
                  return "IOERROR";

               sdTicket ret = null;
               try {
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicket.class);
                  if (ret != null)
                     cTicket.getzTicket().FillSpecialValues(ret);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
               }

               return ret;
            }
            else {
               return null;
            }

         case local:

            // TakeTicket can return either a ticket or a String reason, which is why the result is
            // held as Object and inspected before the cast below.
            Object obj = cTicket.getzTicket(training).TakeTicket(Caja, NumTicket, User, Puesto,Maquina);
            // Local reasons are returned under the same markers the remote path uses, so callers
            // handle both modes alike; the store's "NOTEXIST" is reported to the caller as
            // "NOTEXISTS".
            if (obj instanceof String) {
               String block = (String)obj;
               if (pBasics.isEquals(block, "USRBLOCK"))
                  return "USRBLOCK";
               else if (pBasics.isEquals(block, "TERMBLOCK"))
                  return "TERMBLOCK";
               else if (pBasics.isEquals(block, "NOTEXIST"))
                  return "NOTEXISTS";
            }

            // Anything not handled as a String above is treated as a ticket, and a null from the
            // store passes through as null.
            sdTicket ret = (sdTicket)obj;
            if (ret!=null)
               return ret;
            else
               return null;
      }

      return null;
   }

   /**
    * Same contract as getTicketAndLock, but the ticket is selected by till, zone and post instead
    * of by number. The remote path segments are training, till, zone, post, user, machine.
    */
   public static Object getTicketByPuestoAndLock(Boolean training, String Caja, String Zona, String Puesto,String User, String Maquina) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
            String result = RestClient.doGet(cCommon.URL + "tickets/getticketbypuestoandlock/" + Training + "/" + Caja + "/" + Zona + "/" + Puesto + "/" + User + "/" + Maquina);

            if (result != null) {
               result = cCommon.ClearJSONString(result);

               Gson gson = new GsonBuilder().create();
               // Plain-word markers are checked before parsing; an empty cleaned body means no
               // ticket for that post.
               if (result.equals(""))
                  return null;
               if (result.equals("USRBLOCK"))
                  return "USRBLOCK";
               if (result.equals("TERMBLOCK"))
                  return "TERMBLOCK";
               if (result.equals("IOERROR"))
                  return "IOERROR";

               sdTicket ret = null;
               try {
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicket.class);
                  if (ret != null)
                     cTicket.getzTicket().FillSpecialValues(ret);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
               }

               return ret;
            }
            else {
               return null;
            }

         case local:

            // The local store resolves and takes the ticket for the post; the String reasons it
            // may return are mapped below exactly as in getTicketAndLock.
            Object obj = cTicket.getzTicket(training).TakeTicketByPuestoAndLock(Caja, Zona, Puesto, User, Maquina);
            if (obj instanceof String) {
               String block = (String)obj;
               if (pBasics.isEquals(block, "USRBLOCK"))
                  return "USRBLOCK";
               else if (pBasics.isEquals(block, "TERMBLOCK"))
                  return "TERMBLOCK";
               else if (pBasics.isEquals(block, "NOTEXIST"))
                  return "NOTEXISTS";
            }

            sdTicket ret = (sdTicket)obj;
            if (ret!=null)
               return ret;
            else
               return null;
      }

      return null;
   }

   /**
    * Fetches and takes the ticket attached to a post for a user, with the same return contract as
    * getTicketAndLock. The path carries only training, post and user, with no till.
    */
   public static Object getTicketByPuesto(Boolean training, String Puesto, String User) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
            String result = RestClient.doGet(cCommon.URL + "tickets/getticketbypuesto/" + Training + "/" + Puesto + "/" + User);

            if (result != null) {
               result = cCommon.ClearJSONString(result);

               Gson gson = new GsonBuilder().create();
               if (result.equals(""))
                  return null;
               if (result.equals("USRBLOCK"))
                  return "USRBLOCK";
               if (result.equals("TERMBLOCK"))
                  return "TERMBLOCK";
               if (result.equals("IOERROR"))
                  return "IOERROR";

               sdTicket ret = null;
               try {
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicket.class);
                  if (ret != null)
                     cTicket.getzTicket().FillSpecialValues(ret);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
               }

               return ret;
            }
            else {
               return null;
            }

         case local:

            // TakeTicketByPuesto returns a ticket or a String reason; the reason is turned into
            // the shared marker strings below.
            Object obj = cTicket.getzTicket(training).TakeTicketByPuesto(Puesto, User);
            if (obj instanceof String) {
               String block = (String)obj;
               if (pBasics.isEquals(block, "USRBLOCK"))
                  return "USRBLOCK";
               else if (pBasics.isEquals(block, "TERMBLOCK"))
                  return "TERMBLOCK";
               else if (pBasics.isEquals(block, "NOTEXIST"))
                  return "NOTEXISTS";
            }

            sdTicket ret = (sdTicket)obj;
            if (ret!=null)
               return ret;
            else
               return null;
      }

      return null;
   }

   /**
    * Marks a ticket as deleted (state "D"), stamping the date and user into the charge fields. It
    * returns a syResult, or the string "USRBLOCK" when the user may not delete it, so the return
    * type is Object.
    */
   public static Object deleteTicket(Boolean training, String Caja, Integer NumTicket, String User,String criteria, boolean borrarpagado) {

      String Training = training ? "S" : "N";
      String Borrarpagado = borrarpagado ? "S" : "N";
      // A missing criteria defaults to "N" (no creator check) and a missing user to "ADMIN", so
      // both path segments are always filled.
      if (!pBasics.isNotNullAndEmpty(criteria))
         criteria = "N";
      if (!pBasics.isNotNullAndEmpty(User))
         User = "ADMIN";

      // Without a till or number there is nothing to delete, and the method reports syOK without
      // touching the server or the store.
      if (!pBasics.isNotNullAndEmpty(Caja))
         return syOK;

      if (NumTicket==null)
         return syOK;

      if (!pBasics.isNotNullAndEmpty(NumTicket.toString()))
         return syOK;

      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            // The borrarpagado flag goes to the server as "S" or "N" in the last segment and is
            // also passed to the local SaveTicket below.
            String result = RestClient.doGet(cCommon.URL + "tickets/ticketdelete/" + Training + "/" + Caja + "/" + NumTicket.toString() + "/" + User + "/" + criteria + "/" + Borrarpagado);

            if (result != null) {

               // Unlike the read methods, the body is compared raw, without ClearJSONString, so
               // only an exact "USRBLOCK" (in any letter case) is recognised.
               if (result.toUpperCase().equals("USRBLOCK"))
                  return "USRBLOCK";
               else if (result.toUpperCase().equals("\"OK\"\n")) {

                  // It's OK, so change the order state to deleted locally
                  sdTicket _ret = cTicket.getzTicket(training).GetTicketByCodigo(Caja, NumTicket);
                  // After the server accepts the delete, the local copy, if there is one, gets the
                  // same state, date and user, so later local reads don't still show the ticket as
                  // live.
                  if (_ret!=null) {
                     _ret.GetCabecera().setEstado("D");
                     _ret.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                     _ret.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
                     cTicket.getzTicket(training).SaveTicket(_ret,true,borrarpagado);
                  }

                  return syOK;
               }
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }
               else {
                  return syERROR;
               }
            }

            // A null from doGet is reported as syERROR, not syIOERROR.
            return syERROR;

         case local:

            sdTicket ret = cTicket.getzTicket(training).GetTicketByCodigo(Caja, NumTicket);
            if (ret!=null) {

               // With criteria "S" only the ticket's creator may delete it; for example a ticket
               // created by U1 and a delete requested by U2 returns "USRBLOCK" and saves nothing.
               if (pBasics.isEquals(criteria,"S")) {
                  if (!pBasics.isEquals(ret.GetCabecera().getUsuarioCreacion(), User))
                     return "USRBLOCK";
               }

               // The delete date is written into the charge-date field through
               // pBasics.getFieldFromDate, and the charging user is taken from the logged-in
               // cCore._CodigoUsuario, not from the User argument.
               ret.GetCabecera().setEstado("D");
               ret.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
               ret.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
               cTicket.getzTicket(training).SaveTicket(ret,true,borrarpagado);
            }
            else
               return syERROR;
      }

      // Reached after a successful local delete, and when ConnectionKind matches none of the
      // cases.
      return syOK;

   }

   /**
    * Takes a ticket for a user without fetching it.
    */
   public static syResult lockTicket(Boolean training, String Caja, Integer NumTicket, String User) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "tickets/ticketlock/" + Training + "/" + Caja + "/" + NumTicket.toString() + "/" + User);

            if (result != null) {
               // Success is the exact body "OK" in double quotes followed by a newline, compared
               // after upper-casing; so a quoted "ok" plus newline passes, while a quoted "OK"
               // without the newline or a bare OK gives syERROR.
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:

            // The local take passes null for the post and ignores what the store returns, so this
            // path reports syOK even when the ticket is already taken.
            cTicket.getzTicket(training).TakeTicket(Caja, NumTicket, User, null);
            return syOK;

      }

      return syOK;
   }

   /**
    * Releases a ticket taken by lockTicket or one of the getTicket...AndLock methods.
    */
   public static syResult unlockTicket(Boolean training, String Caja, Integer NumTicket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "tickets/ticketunlock/" + Training + "/" + Caja + "/" + NumTicket.toString());

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            // Locally the release always reports syOK; the store's outcome is not inspected.
            cTicket.getzTicket(training).UntakeTicket(Caja, NumTicket);
            return syOK;

      }

      return syOK;

   }

   /**
    * Asks the server to print a stored ticket, optionally as a copy. In local mode this does
    * nothing and reports syOK.
    */
   public static syResult printTicket(Boolean training, String Caja, Integer NumTicket, Boolean Copia) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            // The printer-language request for the computed till is sent first, so it reaches the
            // server before the print request; its response is overwritten below without being
            // checked.
            String result = RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());

            boolean copia = Copia;

            // Copia is appended through string concatenation, so the server receives "true" or
            // "false" here, unlike the "S"/"N" used for training.
            result = RestClient.doGet(cCommon.URL + "tickets/ticketprint/" + Training + "/" + Caja + "/" + NumTicket.toString() + "/" + Copia);

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            return syOK;

      }

      return syOK;

   }

   /**
    * Asks the server to print the gift version of a stored ticket, after the same printer-language
    * request as printTicket; the local kind does nothing and reports syOK.
    */
   public static syResult printTicketRegalo(Boolean training, String Caja, Integer NumTicket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());

            result = RestClient.doGet(cCommon.URL + "tickets/ticketregalo/" + Training + "/" + Caja + "/" + NumTicket.toString());

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            return syOK;

      }

      return syOK;

   }

   /**
    * Asks the server for a proforma of a stored ticket; the local kind does nothing and reports
    * syOK.
    */
   public static syResult proformaTicket(Boolean training, String Caja, Integer NumTicket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            // The language request here carries the Caja argument rather than
            // cCore.getComputedCaja().
            String result = RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + Caja + "/" + cCore.getComputedPrinterLanguage());

            result = RestClient.doGet(cCommon.URL + "tickets/ticketproforma/" + Training + "/" + Caja + "/" + NumTicket.toString());

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            return syOK;

      }

      return syOK;

   }

   /**
    * Reads the server's info for a ticket and copies its kitchen number into the ticket header. It
    * does not check ConnectionKind and always calls the server, and in this class it is called
    * only from the remote branches of the save methods.
    */
   public static cTicket.TicketInfo getInfoTicket(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      // Ticket must be non-null with a header; the till and number sent to the server come from
      // that header.
      String Caja = Ticket.GetCabecera().getCaja();
      String Codigo = String.valueOf(Ticket.GetCabecera().getNumticket());

      String result = RestClient.doGet(cCommon.URL + "tickets/getinfoticket/" + Training + "/" + Caja + "/" + Codigo);

      if (result != null) {

         // Expected return is json ticketinfo
         // Clear JSON header.
         result = cCommon.ClearJSONString(result);

         Gson gson = new GsonBuilder().create();
         // Check for empty json
         if (result.equals("")) {
            return null;
         }
         // Check for IOerror
         if (result.equals("IOERROR")) {
            // Here an IOERROR body gives null, not the "IOERROR" marker, so callers can't tell it
            // apart from an empty body.
            return null;
         }

         cTicket.TicketInfo ret = null;
         try {
            JSONObject _result = new JSONObject(result);
            // ret is assigned before the kitchen number is parsed, so when Cocina is null or not
            // numeric the parse throws, the header keeps its old value, and the parsed info is
            // still returned.
            ret = gson.fromJson(_result.toString(), cTicket.TicketInfo.class);
            if (ret!=null)
               Ticket.GetCabecera().setCodigoCocina(Integer.parseInt(ret.Cocina));
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }

         // The save methods ignore this return value; they call this method only for its side
         // effect on Ticket's kitchen number.
         return ret;
      }

      return null;

   }

   /**
    * Sends the whole ticket to the server, then refreshes its kitchen number and saves it in the
    * local store. In local mode the ticket is sent to the kitchen through cCocina and saved. The
    * remote result is sySERVERERROR for any body other than OK or IOERROR.
    */
   public static syResult saveTicket(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            // Serialization runs while holding all eight of the ticket's collection locks, so no
            // line, payment or tax list changes halfway through toJson; the same nesting order is
            // used in every method here, and code that takes these locks in another order could
            // deadlock against it.
            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               // The ticket travels as a JSON string inside the holder, encoded twice, beside the
               // "S"/"N" training flag; a JSONException is only printed and the post still goes
               // out with whatever fields were set.
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            // neo_cli_market adds the till from config, defaulting to "01", as in the list
            // methods.
            String URN = "tickets/saveticket";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticket/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            // The key array names the holder fields to post, in the order the endpoint expects.
            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // update codigococina with the server's returned data
            getInfoTicket(training, Ticket);

            // The local save happens whatever the server answered, so on a failed post the local
            // store still holds the new version.
            cTicket.getzTicket(training).SaveTicket(Ticket);

            if (result != null) {
               // The OK and IOERROR checks run only after the local work above, so a failure
               // reported here doesn't undo it.
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }

               new Throwable("syTickets.saveTicket - jSon ERROR - " + result);
               Log.e("syTickets", "jSon(saveticket) -> " + result);
               return sySERVERERROR;
            }
            else
               return sySERVERERROR;

         case local:

            // Locally the kitchen send comes before the save, matching the server-side save that
            // also handles the kitchen.
            cCocina.SendTicket(training, Ticket);
            cTicket.getzTicket(training).SaveTicket(Ticket);
            return syOK;
      }

      // Reached only when ConnectionKind matches none of the cases; this syResult method returns
      // null there.
      return null;

   }

   /**
    * Same flow as saveTicket but against the no-kitchen endpoint, with no cCocina send in local
    * mode; both branches save locally with the three-argument SaveTicket(Ticket, true, false).
    */
   public static syResult saveTicketNoKitchen(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            String URN = "tickets/saveticketnokitchen";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticketnokitchen/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // update codigococina with the server's returned data
            getInfoTicket(training, Ticket);

            // The three-argument save is used in both branches here, unlike the one-argument form
            // in saveTicket.
            cTicket.getzTicket(training).SaveTicket(Ticket,true,false);

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n")) {
                  return syOK;
               }
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }

               new Throwable("syTickets.saveTicket - jSon ERROR - " + result);
               Log.e("syTickets", "jSon(saveticket) -> " + result);
               return sySERVERERROR;
            }
            else
               return sySERVERERROR;

         case local:

            cTicket.getzTicket(training).SaveTicket(Ticket,true,false);
            return syOK;
      }

      return null;

   }

   /**
    * Saves the ticket and releases it. Remotely the endpoint handles the release; locally the
    * owner is cleared and the ticket is saved and parked.
    */
   public static syResult saveTicketAndUnlock(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();
            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               new Throwable("syTickets.saveTicketAndUnlock - holder ERROR - ", e);
               e.printStackTrace();
            }

            String URN = "tickets/saveticketandunlock";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticketandunlock/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            // Posting happens before any local update; the local mirror below depends on the state
            // the ticket has at this point.
            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // Update codigococina with server data. save ticket locally. then unlock ticket
            if (pBasics.isEquals(Ticket.GetCabecera().getEstado(),"A")) {
               // Only a ticket in state "A" has its kitchen number refreshed, is saved locally and
               // is released from the local store; tickets in any other state are left unchanged
               // locally after the post.
               getInfoTicket(training, Ticket);
               cTicket.getzTicket(training).SaveTicket(Ticket);
               cTicket.getzTicket(training).UntakeTicket(Ticket.GetCabecera().getCaja(),Ticket.GetCabecera().getNumticket());
            }

            // The result is judged after the local mirror step, so an OK with a non-"A" ticket
            // changes nothing locally.
            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else {
                  new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + result);
                  Log.e("syTickets", "jSon(saveticketandunlock) -> " + result);
                  return sySERVERERROR;
               }
            }
            else
               return sySERVERERROR;

         case local:

            // The kitchen send runs before the owner is cleared, so cCocina still sees the ticket
            // as it was handed in.
            cCocina.SendTicket(training, Ticket);
            // In local mode the owner is cleared before the ticket is saved and freed (parked if unpaid).
            Ticket.GetCabecera().setOwner("");
            // A charged ticket takes its kitchen number here, as a client gets it from the server
            if (pBasics.isEquals(Ticket.GetCabecera().getEstado(), "A") && !(Ticket.GetCabecera().getCodigoCocina() != null && Ticket.GetCabecera().getCodigoCocina() > 0))
               Ticket.GetCabecera().setCodigoCocina(Integer.valueOf(nextCocina(training)));
            // Saving before parking means SetParkedTicket works on a ticket that already has its
            // final owner and kitchen number; for example a charged ticket with kitchen number 0
            // gets nextCocina's local value, say 7, before both calls.
            cTicket.getzTicket(training).SaveTicket(Ticket);
            cTicket.getzTicket(training).SetParkedTicket(Ticket);

            return syOK;
      }

      return null;

   }

   /**
    * No-kitchen variant of saveTicketAndUnlock: the same local mirroring for state "A" remotely,
    * and in local mode it clears the owner, saves with SaveTicket(Ticket, true, false) and parks,
    * with no kitchen send and no kitchen-number assignment.
    */
   public static syResult saveTicketAndUnlockNoKitchen(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();
            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               new Throwable("syTickets.saveTicketAndUnlocknokitchen - holder ERROR - ", e);
               e.printStackTrace();
            }

            // This endpoint path has no neo_cli_market till suffix, unlike the other save
            // endpoints.
            String result = RestClient.doPost(cCommon.URL + "tickets/saveticketandunlocknokitchen", holder, new String[]{"Training", "Ticket"});

            // Update codigococina with server data. save ticket locally. then unlock ticket
            if (pBasics.isEquals(Ticket.GetCabecera().getEstado(),"A")) {
               // As in saveTicketAndUnlock, only a charged ("A") ticket is refreshed, saved and
               // released locally.
               getInfoTicket(training, Ticket);
               cTicket.getzTicket(training).SaveTicket(Ticket,true,false);
               cTicket.getzTicket(training).UntakeTicket(Ticket.GetCabecera().getCaja(),Ticket.GetCabecera().getNumticket());
            }

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else {
                  new Throwable("syTickets.saveTicketAndUnlocknokitchen - jSon ERROR - " + result);
                  Log.e("syTickets", "jSon(saveticketandunlock) -> " + result);
                  return sySERVERERROR;
               }
            }
            else
               return sySERVERERROR;

         case local:

            // The owner is cleared before saving so the stored and parked copy shows the ticket as
            // free.
            Ticket.GetCabecera().setOwner("");
            cTicket.getzTicket(training).SaveTicket(Ticket,true,false);
            cTicket.getzTicket(training).SetParkedTicket(Ticket);

            return syOK;
      }

      return null;

   }

   /**
    * Saves the ticket while keeping it taken by User, then makes sure the local store holds it. It
    * posts to the plain saveticket endpoint, so the lock is carried by the Owner field inside the
    * payload.
    */
   public static syResult saveTicketAndLock(Boolean training, sdTicket Ticket, String User) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();
            // Clear images in Ticket before sending it
            Ticket.ClearImages();
            // The owner is set before serializing so the server receives the ticket already
            // assigned to User.
            Ticket.GetCabecera().setOwner(User);

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               new Throwable("syTickets.saveTicketAndLock - holder ERROR - ", e);
               e.printStackTrace();
            }

            String URN = "tickets/saveticket";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticket/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // Update codigococina with server data. save ticket locally and keep it locked
            Ticket.GetCabecera().setOwner(User);
            // The kitchen number is refreshed before the local save, so the stored copy carries
            // the server's value.
            getInfoTicket(training, Ticket);
            cTicket.getzTicket(training).SaveTicket(Ticket);
            // AddTicketIfNotExists runs after the save, so a ticket the local store has not seen
            // yet is also added to it.
            cTicket.getzTicket(training).AddTicketIfNotExists(Ticket);

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else {
                  new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + result);
                  Log.e("syTickets", "jSon(saveticketandunlock) -> " + result);
                  return sySERVERERROR;
               }
            }
            else
               return sySERVERERROR;

         case local:

            // Locally the kitchen send happens before the owner is set and the ticket is saved,
            // the same order as the other local save paths.
            cCocina.SendTicket(training, Ticket);
            Ticket.GetCabecera().setOwner(User);
            cTicket.getzTicket(training).SaveTicket(Ticket);
            cTicket.getzTicket(training).AddTicketIfNotExists(Ticket);
            return syOK;
      }

      return null;

   }

   /**
    * No-kitchen counterpart of saveTicketAndLock: it posts to saveticketnokitchen with the till
    * suffix under neo_cli_market and saves locally with SaveTicket(Ticket, true, false), sending
    * nothing to the kitchen in local mode.
    */
   public static syResult saveTicketAndLockNoKitchen(Boolean training, sdTicket Ticket, String User) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();
            // Clear images in Ticket before sending it
            Ticket.ClearImages();
            Ticket.GetCabecera().setOwner(User);

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as two json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               new Throwable("syTickets.saveTicketAndLocknokitchen - holder ERROR - ", e);
               e.printStackTrace();
            }

            String URN = "tickets/saveticketnokitchen";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticketnokitchen/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // Update codigococina with server data. save ticket locally and keep it locked
            Ticket.GetCabecera().setOwner(User);
            getInfoTicket(training, Ticket);
            // Both branches use the three-argument save before AddTicketIfNotExists, keeping the
            // owner that was set just above.
            cTicket.getzTicket(training).SaveTicket(Ticket,true,false);
            cTicket.getzTicket(training).AddTicketIfNotExists(Ticket);

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else {
                  new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + result);
                  Log.e("syTickets", "jSon(saveticketandunlocknokitchen) -> " + result);
                  return sySERVERERROR;
               }
            }
            else
               return sySERVERERROR;

         case local:

            Ticket.GetCabecera().setOwner(User);
            cTicket.getzTicket(training).SaveTicket(Ticket,true,false);
            cTicket.getzTicket(training).AddTicketIfNotExists(Ticket);
            return syOK;
      }

      return null;

   }

   /**
    * Saves, releases and prints a ticket in one server call. In local mode the ticket goes to the
    * kitchen, may receive a kitchen number, is saved and released, and nothing is printed.
    */
   public static syResult saveTicketAndUnlockAndPrint(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            // send data as three json fields
            JSONObject holder = new JSONObject();

            try {
               holder.put("Training", Training);
               // This holder has a third field, the computed till, which the plain save methods
               // don't send.
               holder.put("Caja", cCore.getComputedCaja());
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            // The printer-language request goes out before the save-and-print post, so it reaches
            // the server first; its response is ignored.
            RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());

            String URN = "tickets/saveticketandunlockandprint";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticketandunlockandprint/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            // The key array must list all three holder fields, or the till wouldn't be posted.
            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Caja", "Ticket"});

            // Update codigococina with server data.
            if (pBasics.isEquals(Ticket.GetCabecera().getEstado(),"A")) {
               // As in saveTicketAndUnlock, only state "A" triggers the local refresh, save and
               // release.
               getInfoTicket(training, Ticket);

               // update local database
               cTicket.getzTicket(training).SaveTicket(Ticket);

               // unlock ticket
               cTicket.getzTicket(training).UntakeTicket(Ticket.GetCabecera().getCaja(), Ticket.GetCabecera().getNumticket());
            }

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else {
                  new Throwable("syTickets.saveticketandunlockandprint - jSon ERROR - " + result);
                  Log.e("syTickets", "jSon(saveticketandunlockandprint) -> " + result);
                  return sySERVERERROR;
               }
            }
            else
               return sySERVERERROR;

         case local:
            // The kitchen send precedes the kitchen-number assignment, so cCocina receives the
            // ticket before that number is set here.
            cCocina.SendTicket(training, Ticket);
            // The local branch saves and unlocks without checking the ticket state.
            // A charged ticket takes its kitchen number here, as a client gets it from the server
            if (pBasics.isEquals(Ticket.GetCabecera().getEstado(), "A") && !(Ticket.GetCabecera().getCodigoCocina() != null && Ticket.GetCabecera().getCodigoCocina() > 0))
               Ticket.GetCabecera().setCodigoCocina(Integer.valueOf(nextCocina(training)));
            // Save before release, so the released ticket in the store carries the kitchen number
            // assigned above.
            cTicket.getzTicket(training).SaveTicket(Ticket);
            cTicket.getzTicket(training).UntakeTicket(Ticket.GetCabecera().getCaja(), Ticket.GetCabecera().getNumticket());
            return syOK;
      }

      return null;

   }

   /**
    * Posts a ticket together with one payment to the voucher endpoint for the computed till. The
    * local kind does nothing and reports syOK.
    */
   public static syResult valeTicket(Boolean training, sdTicket Ticket, sdTicketPago Pago) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            String _Pago = gson.toJson(Pago, sdTicketPago.class);

            // send data as four json fields
            JSONObject holder = new JSONObject();

            // Four fields: training, computed till, and the ticket and payment each encoded as a
            // JSON string; the payment is serialized without taking any of the ticket's locks.
            try {
               holder.put("Training", Training);
               holder.put("Caja", cCore.getComputedCaja());
               holder.put("Ticket", _Ticket);
               holder.put("Pago", _Pago);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());

            // This endpoint has no neo_cli_market till suffix; the till travels in the holder
            // instead.
            String result = RestClient.doPost(cCommon.URL + "tickets/ticketvale", holder, new String[]{"Training", "Caja", "Ticket", "Pago"});

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR"))
                  return syIOERROR;
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            // No local voucher handling exists, so local mode reports success without doing
            // anything.
            return syOK;

      }

      return syOK;

   }

   /**
    * Sends a full ticket through the save-and-unlock endpoint and reports syERROR rather than
    * sySERVERERROR on a bad body. Remotely it does no local mirroring; locally it saves and
    * releases the ticket.
    */
   public static syResult printTicket(Boolean training, sdTicket Ticket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            // Clear images in Ticket before sending it
            Ticket.ClearImages();

            String _Ticket;
            // lock
            synchronized (Ticket.lineasLockObject) {
               synchronized (Ticket.suplementosLockObject) {
                  synchronized (Ticket.modificadoresLockObject) {
                     synchronized (Ticket.impuestosLineasLockObject) {
                        synchronized (Ticket.impuestosTicketLockObject) {
                           synchronized (Ticket.descuentosLockObject) {
                              synchronized (Ticket.pagosLockObject) {
                                 synchronized (Ticket.infoextraLockObject) {
                                    _Ticket = gson.toJson(Ticket, sdTicket.class);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // unlock

            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Ticket", _Ticket);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            // The endpoint is the same one saveTicketAndUnlock uses, including the neo_cli_market
            // till suffix.
            String URN = "tickets/saveticketandunlock";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               URN = "tickets/saveticketandunlock/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doPost(cCommon.URL + URN, holder, new String[]{"Training", "Ticket"});

            // Unlike saveTicketAndUnlock, nothing is written to the local store after this post.
            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }
               else
                  return syERROR;
            }
            else
               return syERROR;

         case local:
            // Local save and release, with no kitchen send and no kitchen-number assignment.
            cTicket.getzTicket(training).SaveTicket(Ticket);
            cTicket.getzTicket(training).UntakeTicket(Ticket.GetCabecera().getCaja(), Ticket.GetCabecera().getNumticket());
            return syOK;

      }

      return syOK;

   }

   public static Object getJourneyIsOpen() {

      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            switch (psCommon.currentPragma.PRAGMAKIND) {

               case neo_cli_market:

                  // The neo_cli_market endpoint is addressed per computed till.
                  String result = RestClient.doGet(cCommon.URL + "tickets/cancreatenewsales/" + cCore.getComputedCaja());

                  if (result != null) {

                     // Expected return is a simple string or a json object

                     // Clear JSON header.
                     result = cCommon.ClearJSONString(result);

                     Gson gson = new GsonBuilder().create();
                     // Check for empty json
                     if (result.equals("")) {
                        return "NO";
                     }
                     // Check for IOerror
                     if (result.equals("IOERROR")) {
                        return "IOERROR";
                     }
                     // Check for direct return
                     if (pBasics.isEquals("YES", result) || pBasics.isEquals("NO", result)) {
                        // A plain "YES" or "NO" body is returned before any JSON parsing, so the
                        // counters are left unchanged.
                        return result;
                     }

                     boolean ret = false;
                     try {
                        // Escaped quotes are turned back into plain quotes first, so a body whose
                        // JSON arrives with backslash-escaped quotes still maps onto
                        // extendedCanCreateNewSales.
                        extendedCanCreateNewSales jsonInfo = gson.fromJson(result.replace("\\\"", "\""), extendedCanCreateNewSales.class);
                        if (jsonInfo != null) {
                           if (jsonInfo.data != null){

                              String _num;

                              _num = jsonInfo.data.firstOrderNumber;
                              // Sales are cleared before the counters are rewritten, and only on
                              // the path where the server returned data.
                              cTicket.ClearSales();
                              int nNumber = 1;
                              try {
                                 nNumber = Integer.valueOf(_num);
                              }
                              catch (Exception ex) { }
                              // The counter stores one less than the first number the server hands
                              // out; "125" is saved as "124", and a null or non-numeric value
                              // keeps the default 1 and saves "0".
                              nNumber = nNumber - 1;
                              _num = String.valueOf(nNumber);
                              // The key is built from the current till, for example "NTICKET03"
                              // for till "03", so each till keeps its own counter.
                              gsConfigData.SetConfig("CAJA","NTICKET" + gsConfigData.GetConfig("CAJA","CAJA"), _num);

                              // The invoice counter follows the same rule as the order counter and
                              // is stored under "NFISCAL" plus the till.
                              _num = jsonInfo.data.firstInvoiceNumber;
                              nNumber = 1;
                              try {
                                 nNumber = Integer.valueOf(_num);
                              }
                              catch (Exception ex) { }
                              nNumber = nNumber - 1;
                              _num = String.valueOf(nNumber);
                              gsConfigData.SetConfig("CAJA","NFISCAL" + gsConfigData.GetConfig("CAJA","CAJA"), _num);

                              ret = true;
                           }
                           else if (jsonInfo.error != null) {
                              // Show the server's error on the main thread
                              Handler handler = new Handler(Looper.getMainLooper());
                              // The error text is shown through a Handler on the main Looper,
                              // since this method runs on whatever thread called it and a toast
                              // must be shown from the main thread.
                              handler.post(new Runnable() {
                                 public void run() {
                                    gsSioToast.ShowErrorToast(jsonInfo.error.message);
                                 }
                              });
                              ret = false;
                           }
                        }
                     }
                     catch (Exception ex) {
                        ret = false;
                     }

                     // Any exception in parsing, and a reply with neither data nor error, both end
                     // as "NO".
                     return ret ? "YES" : "NO";
                  }
                  else {
                     return null;
                  }

               default:

                  // result is the variable declared in the neo_cli_market case; all cases of a
                  // switch share one scope, so here it is only assigned.
                  result = RestClient.doGet(cCommon.URL + "tickets/cancreatenewsales");

                  if (result != null) {

                     // Expected return is a simple string

                     // Clear JSON header.
                     result = cCommon.ClearJSONString(result);

                     Gson gson = new GsonBuilder().create();
                     // Check for empty json
                     if (result.equals("")) {
                        return "NO";
                     }
                     // Check for IOerror
                     if (result.equals("IOERROR")) {
                        return "IOERROR";
                     }
                     // Any other cleaned body is passed to the caller as is, so callers compare
                     // against "YES" themselves.
                     return result;
                  }
                  else {
                     return null;
                  }
            }

         case local:

            // Locally the answer comes from cZReport.CanEnterNewSales with both flags false.
            if (cZReport.CanEnterNewSales(false, false))
               return "YES";
            else
               return "NO";
      }

      return null;

   }

   public static Object getAutoSync() {

      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            switch (psCommon.currentPragma.PRAGMAKIND) {

               case neo_cli_market:

                  String result = RestClient.doGet(cCommon.URL + "sync/" + cCore.getComputedCaja());

                  if (result != null) {

                     // Expected return is a json object

                     // Clear JSON header.
                     result = cCommon.ClearJSONString(result);

                     Gson gson = new GsonBuilder().create();
                     // Check for empty json
                     if (result.equals("")) {
                        return "NO";
                     }
                     // Check for IOerror
                     if (result.equals("IOERROR")) {
                        return "IOERROR";
                     }

                     boolean ret = false;
                     try {
                        // The same quote un-escaping as in getJourneyIsOpen runs before mapping
                        // onto extendedAutoSync.
                        extendedAutoSync jsonInfo = gson.fromJson(result.replace("\\\"", "\""), extendedAutoSync.class);
                        if (jsonInfo != null) {
                           if (jsonInfo.data != null){
                              // Only data.force decides the answer; an error object in the reply
                              // is not read and leaves the answer as "NO".
                              ret = jsonInfo.data.force;
                           }
                        }
                     }
                     catch (Exception ex) {
                        ret = false;
                     }

                     return ret ? "YES" : "NO";
                  }
                  else {
                     return null;
                  }

               default:
                  return "NO";
            }

         case local:

            return "NO";
      }

      return null;

   }

   /**
    * Lists the headers of parked tickets. The remote result is an sdTicketCabecera array, null or
    * "IOERROR"; the local result is whatever GetTicketsAparcados returns.
    */
   public static Object getTicketTableList(Boolean training) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String surl = "tickets/gettickettablelist";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               surl = "tickets/gettickettablelist/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doGet(cCommon.URL + surl + "/" + Training);

            if (result != null) {
               result = cCommon.ClearJSONString(result);
               Gson gson = new GsonBuilder().create();
               if (result.equals(""))
                  return null;
               if (result.equals("IOERROR"))
                  return "IOERROR";

               sdTicketCabecera[] ret = null;
               try {
                  // The body must be a JSON array; anything else throws, and the method returns
                  // null.
                  JSONArray _result = new JSONArray(result);
                  ret = gson.fromJson(_result.toString(), sdTicketCabecera[].class);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  ret = null;
               }

               return ret;
            }
            else {
               return null;
            }

         case local:
            // The local list is returned without conversion, so its type is the store's.
            return cTicket.getzTicket(training).GetTicketsAparcados();
      }

      return null;

   }

   /**
    * Like getTicketTableList, but filtered by zone and typed as an array.
    */
   public static sdTicketCabecera[] getTicketTableListByZona(Boolean training, String zona) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String surl = "tickets/gettickettablelistbyzona";
            if (psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market) {
               String Caja = gsConfigData.GetConfig("CAJA","CAJA");
               surl = "tickets/gettickettablelistbyzona/" + (pBasics.isNotNullAndEmpty(Caja) ? Caja : "01");
            }

            String result = RestClient.doGet(cCommon.URL + surl + "/" + Training + "/" + zona);

            if (result != null) {
               result = cCommon.ClearJSONString(result);
               Gson gson = new GsonBuilder().create();
               // There is no IOERROR check here: an "IOERROR" body fails the array parse below and
               // ends as null.
               if (result.equals(""))
                  return null;

               sdTicketCabecera[] ret = null;
               try {
                  JSONArray _result = new JSONArray(result);
                  ret = gson.fromJson(_result.toString(), sdTicketCabecera[].class);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  ret = null;
               }

               return ret;
            }
            else {
               return null;
            }

         case local:
            // The local result is returned as the declared array type.
            return cTicket.getzTicket(training).GetTicketsAparcados(zona);
      }

      return null;

   }

   /**
    * Returns the next kitchen number as text.
    */
   public static String nextCocina(Boolean training) {

      String Training = training ? "S" : "N";
      String result;
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
            // The remote body is returned raw, without ClearJSONString, so callers parsing it get
            // whatever text the endpoint sends.
            result = RestClient.doGet(cCommon.URL + "tickets/ticketnextcocina/" + Training);
            if (result != null)
               return result;
            else
               return null;

         case local:
            // In local mode the number comes from the training-specific store counter.
            int next = cTicket.getzTicket(training).NextCocina();
            return String.valueOf(next);
      }

      return null;

   }

   public static String nextTicket(Boolean training, String Caja) {

      boolean btraining = training;
      switch (cCore.ConnectionKind) {

         // Remote connections also take the number from the local counter
         case siodroid:
         case sioges:
         case local:
            // Each connection kind takes the number from the local store's counter for the given
            // till.
            return String.valueOf(cTicket.getzTicket(training).NextTicket(Caja));
      }

      return null;

   }

   /**
    * Next invoice number for a till and series, always from the local store whatever the
    * connection kind, returned as text.
    */
   public static String nextFiscal(Boolean training, String Caja, String Serie) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
         case local:
            // NextFiscal is handed the till and series; getJourneyIsOpen writes the NFISCAL config
            // key that is named after the same till.
            int next = cTicket.getzTicket(training).NextFiscal(Caja, Serie);
            return String.valueOf(next);
      }

      return null;

   }

   /**
    * Next credit-note number for a till and series, always from the local store, returned as text.
    */
   public static String nextAmmend(Boolean training, String Caja, String Serie) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
         case local:
            // The store counter used here is NextAbono.
            int next = cTicket.getzTicket(training).NextAbono(Caja, Serie);
            return String.valueOf(next);
      }

      return null;

   }

   /**
    * Local-store prefetch counterpart of nextFiscal: it returns NextFiscalPrefetch for the till
    * and series as text, with no server call.
    */
   public static String prefetchNextFiscal(Boolean training, String Caja, String Serie) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
         case local:
            // All three connection kinds share this local call.
            int next = cTicket.getzTicket(training).NextFiscalPrefetch(Caja, Serie);
            return String.valueOf(next);
      }

      return null;

   }

   /**
    * Local-store prefetch counterpart of nextAmmend, returning NextAbonoPrefetch as text.
    */
   public static String prefetchNextAmmend(Boolean training, String Caja, String Serie) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:
         case local:
            // All three connection kinds share this local call.
            int next = cTicket.getzTicket(training).NextAbonoPrefetch(Caja, Serie);
            return String.valueOf(next);
      }

      return null;

   }

   /**
    * Looks up a voucher by till, voucher number and code, filtered by the activo flag. It returns
    * an sdTicketPago, null, or "IOERROR" from the remote path.
    */
   public static Object getVale(Boolean training, Boolean activo, String Caja, Integer NumVale, Integer Codigo) {

      String Training = training ? "S" : "N";
      String Activo = activo ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            // activo is sent as "S"/"N" beside training; Codigo is appended through concatenation,
            // so a null code becomes the text "null" in the path.
            String result = RestClient.doGet(cCommon.URL + "vales/get/" + Training + "/" + Activo + "/" + Caja + "/" + NumVale.toString() + "/" + Codigo);

            if (result != null) {
               result = cCommon.ClearJSONString(result);
               Gson gson = new GsonBuilder().create();
               // Check for empty json
               if (result.equals("")) {
                  return null;
               }
               // Check for IOerror
               if (result.equals("IOERROR")) {
                  return "IOERROR";
               }

               sdTicketPago ret = null;
               try {
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicketPago.class);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  ret = null;
               }
               // return the object or null
               return ret;
            }
            else {
               return null;
            }

         case local:

            // The local lookup receives activo as a Boolean, not as "S"/"N".
            return cTicket.getzTicket(training).GetValeByCodigo(activo,Caja, NumVale, Codigo);

      }

      return null;

   }

   /**
    * Marks a voucher as used and returns the voucher record in the same forms as getVale:
    * sdTicketPago, null or "IOERROR".
    */
   public static Object setValeUsado(Boolean training, Boolean activo, String Caja, Integer NumVale, Integer Codigo) {

      String Training = training ? "S" : "N";
      String Activo = activo ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "vales/setusado/" + Training + "/" + Activo + "/" + Caja + "/" + NumVale.toString() + "/" + Codigo);

            if (result != null) {
               result = cCommon.ClearJSONString(result);
               Gson gson = new GsonBuilder().create();
               // Check for empty json
               if (result.equals("")) {
                  return null;
               }
               // Check for IOerror
               if (result.equals("IOERROR")) {
                  return "IOERROR";
               }

               sdTicketPago ret = null;
               try {
                  JSONObject _result = new JSONObject(result);
                  ret = gson.fromJson(_result.toString(), sdTicketPago.class);
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  ret = null;
               }
               // return the object or null
               return ret;
            }
            else {
               return null;
            }

         case local:

            // Whatever the local store returns is passed straight to the caller.
            return cTicket.getzTicket(training).SetValeUsado(activo,Caja, NumVale, Codigo);

      }

      return null;

   }

   /**
    * Wrapper that gives the extra-info list a named root, so it serializes as an object whose
    * TicketInfoExtra field holds the list.
    */
   public static class cINFOEXTRA {
      public List<sdTicketInfoExtra> TicketInfoExtra;
   }

   /**
    * Stores extra info lines for a ticket on the server and then in the local store; locally only
    * the store is written.
    */
   public static syResult saveTicketExtra(Boolean training, String Caja, Integer Codigo, List<sdTicketInfoExtra> InfoExtraTicket) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {
         case siodroid:
         case sioges:

            Gson gson = new GsonBuilder().create();

            cINFOEXTRA ie = new cINFOEXTRA();
            ie.TicketInfoExtra = InfoExtraTicket;
            // The list is wrapped before serialization, so the endpoint receives an object rather
            // than a bare array.
            String _InfoExtraTicket = gson.toJson(ie, cINFOEXTRA.class);

            // send data as four json fields
            JSONObject holder = new JSONObject();
            try {
               holder.put("Training", Training);
               holder.put("Caja", Caja);
               // Codigo is put as a number, not a string, so a null code leaves that field out of
               // the holder.
               holder.put("Codigo", Codigo);
               holder.put("InfoExtraTicket", _InfoExtraTicket);
            }
            catch (JSONException e) {
               e.printStackTrace();
            }

            // Post first, then the local add, which runs whatever the server answered.
            String result = RestClient.doPost(cCommon.URL + "tickets/saveinfoextraticket", holder, new String[]{"Training", "Caja", "Codigo", "InfoExtraTicket"});
            cTicket.getzTicket(training).AddTicketInfoExtra(Caja, Codigo, InfoExtraTicket);

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n"))
                  return syOK;
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }

               new Throwable("syTickets.saveTicketExtra - jSon ERROR - " + result);
               Log.e("syTickets", "jSon(saveTicketExtra) -> " + result);
               return sySERVERERROR;
            }
            else
               return sySERVERERROR;

         case local:

            cTicket.getzTicket(training).AddTicketInfoExtra(Caja, Codigo, InfoExtraTicket);
            return syOK;
      }

      return null;

   }

   /**
    * Increments a ticket's print count on the server, or in the local store for the local kind.
    */
   public static syResult addImpresiones(Boolean training, String Caja, Integer Codigo) {

      String Training = training ? "S" : "N";
      switch (cCore.ConnectionKind) {

         case siodroid:
         case sioges:

            String result = RestClient.doGet(cCommon.URL + "tickets/addimpresiones/" + Training + "/" + Caja + "/" + Codigo.toString());

            if (result != null) {
               if (result.toUpperCase().equals("\"OK\"\n")) {
                  return syOK;
               }
               else if (result.toUpperCase().equals("IOERROR")) {
                  return syIOERROR;
               }

               new Throwable("syTickets.addImpresiones - jSon ERROR - " + result);
               Log.e("syTickets", "jSon(addImpresiones) -> " + result);
               return sySERVERERROR;
            }
            else
               return sySERVERERROR;

         case local:

            // Locally the count always reports syOK; the store's outcome is not inspected.
            cTicket.getzTicket(training).IncNumImpresiones(Caja, Codigo);
            return syOK;
      }

      return null;

   }

   /**
    * Gson target for the sync reply: a data part, an error part and two server fields that no
    * method here reads.
    */
   public class extendedAutoSync {
      public extendedAutoSyncInner data;
      public extendedAutoSyncError error;
      public String apiVersion;
      public String systemTime;
   }

   public class extendedAutoSyncInner {
      /**
       * The flag getAutoSync turns into "YES" or "NO".
       */
      public boolean force;
   }

   public class extendedAutoSyncError {
      public String code;
      public String message;
   }

   /**
    * Gson target for the neo_cli_market can-create-new-sales reply; getJourneyIsOpen reads data
    * when present, otherwise the error's message.
    */
   public class extendedCanCreateNewSales {
      public extendedCanCreateNewSalesInner data;
      public extendedCanCreateNewSalesError error;
      public String apiVersion;
      public String systemTime;
   }

   public class extendedCanCreateNewSalesInner {
      /**
       * Both numbers arrive as strings and are parsed with a fallback of 1 before being stored
       * minus one.
       */
      public String firstInvoiceNumber;
      public String firstOrderNumber;
   }

   /**
    * Only message is shown, in an error toast; code is not read.
    */
   public class extendedCanCreateNewSalesError {
      public String code;
      public String message;
   }

 }
