/*
 * Computes ticket-line prices and runs ticket operations against syTickets off the main thread.
 * FillLinea and the GetPrice variants take an article's name, type, unit and price from either a
 * cached cPersistArticulos.cArticulo or the local tm_Articulos table, and add taxes through
 * cCacheImpuestos unless the tariff already includes IVA. Each cComm class wraps one syTickets
 * call, either as an AsyncTask or as a plain Thread running a matching _Inner Runnable that posts
 * its result back through a Handler on the main Looper. Raw replies are mapped to a
 * syTickets.syResult, then a matching *Completed method shows an error toast on any non-OK result,
 * and finally an optional listener is called. Callers fill a *Data object, set the listener, and
 * then call execute.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members: pricing helpers, completion handlers, and the nested task, Runnable,
 * data and listener types used by the screens that edit, save, delete and print tickets.
 */
public class cDBTicket {

    /**
     * Short overload for lines without a parent: lineaPadre is null, so the price lookup can use
     * the cached article's pertenecea redirect when an article is given.
     */
    public static void FillLinea(sdTicketLinea linea, String tarifa, String nombreArticulo, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera) {
        FillLinea(linea,tarifa, nombreArticulo, articulo,precio, cabecera, null, null, null);
    }

    /**
     * Works in two phases on the same line object. First it sets name, Tipo, TipoPack, PerteneceA
     * and unit fields from the cached article, or from a tm_Articulos query when articulo is null.
     * Then it sets ImporteArticulo: from the tariff lookup when precio is null, as given when the
     * tariff includes IVA, and otherwise with taxes added. The header supplies the tax type, and
     * linea.getUnidades() is read for the price, so units must be set before this is called.
     */
    public static void FillLinea(sdTicketLinea linea, String tarifa, String nombreArticulo, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera, sdTicketLinea lineaPadre, String padreCodigoArticulo, String padreNombreArticulo) {
        if (articulo == null) {
            // The query runs on the connection named "main" and is closed and destroyed at the end
            // of this branch, so no cursor outlives the call.
            gsGenericDataSource dsProductos = new gsGenericDataSource(null);
            dsProductos.setConnectionId("main");
            // Single quotes are doubled so the article code cannot break out of the SQL literal
            String codigoArticulo = linea.getCodigoArticulo() == null ? null : linea.getCodigoArticulo().replace("'", "''");
            dsProductos.setQuery("SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + codigoArticulo + "'");
            dsProductos.ActivateDataConnection();

            // Default type when the code is not found in tm_Articulos; in that case name,
            // PerteneceA and unit fields keep whatever the line already had.
            linea.setTipo("1");
            String IVA1 = null;
            String IVA2 = null;

            // Only the first matching row is read; a code that matches no row skips every
            // assignment below except the default Tipo.
            Cursor cur = dsProductos.GetCursor().getCursor();
            if (cur.getCount() > 0) {
                cur.moveToFirst();

                // A caller-supplied name wins over the stored one, so a renamed line keeps its
                // custom text while everything else is refreshed.
                if (nombreArticulo == null)
                    linea.setNombreArticulo(cur.getString(cur.getColumnIndex("Nombre")));
                else
                    linea.setNombreArticulo(nombreArticulo);
                IVA1 = cur.getString(cur.getColumnIndex("IVA"));
                IVA2 = cur.getString(cur.getColumnIndex("IVA2"));
                linea.setTipo(cur.getString(cur.getColumnIndex("Tipo")));

                // Types "1" and "2" both clear PerteneceA; any other type leaves the line's
                // existing PerteneceA as it was.
                if (pBasics.isEquals(cur.getString(cur.getColumnIndex("Tipo")), "1")) {
                    linea.setPerteneceA(null);
                }

                // Only type "2" copies TipoPack, so other types keep whatever TipoPack the line
                // held before.
                if (pBasics.isEquals(cur.getString(cur.getColumnIndex("Tipo")), "2")) {
                    linea.setTipoPack(cur.getString(cur.getColumnIndex("TipoPack")));
                    linea.setPerteneceA(null);
                }

                linea.setUnidadCodigo(cur.getString(cur.getColumnIndex("UnidadCodigo")));
                linea.setUnidadValor(cur.getFloat(cur.getColumnIndex("UnidadValor")));
            }
            // Closed before the price phase, which makes its own lookups through cTicket and does
            // not need this cursor.
            dsProductos.CloseDataConnection();
            dsProductos.Destroy();
        } else {
            // Mirrors the query branch field for field but reads from the in-memory article,
            // avoiding a database round trip per line.
            if (nombreArticulo == null)
                linea.setNombreArticulo(articulo.nombre);
            else
                linea.setNombreArticulo(nombreArticulo);

            String IVA1 = articulo.IVA1;
            String IVA2 = articulo.IVA2;
            linea.setTipo(articulo.tipo);

            if (pBasics.isEquals(articulo.tipo, "1")) {
                linea.setPerteneceA(null);
            }

            if (pBasics.isEquals(articulo.tipo, "2")) {
                linea.setTipoPack(articulo.tipopack);
                linea.setPerteneceA(null);
            }

            // Unit code and value come from the article here; UnidadValor is also passed to the
            // price functions below so they can scale by unit.
            linea.setUnidadCodigo(articulo.unidadcodigo);
            linea.setUnidadValor(articulo.unidadvalor);
        }//articulo==null


        // A null precio means the tariff is the source of the price; a non-null one is treated as
        // a base amount that may still need taxes added.
        if (precio == null) {
            //coger el precio del artículo
            if (lineaPadre == null) {
                if (articulo != null) {
                    // An article with a non-empty pertenecea is priced under that other code. For
                    // example, article B with pertenecea A gets A's tariff price, while a plain
                    // article is priced under its own code.
                    if (pBasics.isNotNullAndEmpty(articulo.pertenecea)) {
                        linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa, articulo.pertenecea, cabecera.getTipoImpuesto(), linea.getUnidades(), articulo.pertenecea, articulo.unidadvalor));
                    } else {
                        linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), articulo.pertenecea, articulo.unidadvalor));
                    }
                } else {
                    // Without a cached article, PerteneceA and UnidadValor are read through
                    // GetArticuloByCodigo; the article's own code is still the one looked up, not
                    // the PerteneceA one.
                    ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                    linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor")));
                }
            } else {
                // A line with a parent is always priced under its own code with fresh article
                // values, even when a cached article is passed in.
                ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                linea.setImporteArticulo(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor")));
            }
        } else {

            //SI LA TARIFA ES IVA INCLUIDO EL PRECIO NO SE INCREMENTA
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa)) {
                // precio is stored unchanged, whether or not there is a parent line or cached
                // article.
                linea.setImporteArticulo(precio);
            } else {

                //coger el precio a partir del artículo
                if (lineaPadre == null) {
                    if (articulo != null) {
                        // Taxes are added for the line's own code, header tax type, units and unit
                        // value. Unlike the tariff branch, there is no redirect to pertenecea
                        // here.
                        linea.setImporteArticulo(
                                cCacheImpuestos.getImporteConImpuestos(
                                        linea.getCodigoArticulo(),
                                        tarifa,
                                        precio,
                                        cabecera.getTipoImpuesto(),
                                        linea.getUnidades(),
                                        articulo.unidadvalor));
                    } else {
                        // The same tax calculation, but UnidadValor comes from a fresh article
                        // lookup because no cached article was given.
                        ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                        linea.setImporteArticulo(
                                cCacheImpuestos.getImporteConImpuestos(
                                        linea.getCodigoArticulo(),
                                        tarifa,
                                        precio,
                                        cabecera.getTipoImpuesto(),
                                        linea.getUnidades(),
                                        valoresArticulo.getAsFloat("UnidadValor")));
                    }

                } else {
                    // Lines with a parent always take UnidadValor from a fresh lookup, matching
                    // the tariff branch above.
                    ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                    linea.setImporteArticulo(
                            cCacheImpuestos.getImporteConImpuestos(
                                    linea.getCodigoArticulo(),
                                    tarifa,
                                    precio,
                                    cabecera.getTipoImpuesto(),
                                    linea.getUnidades(),
                                    valoresArticulo.getAsFloat("UnidadValor")));
                }
            }
        }


        // Emitted only when extended logging is on; the tag names the method loosely and is only
        // for log filtering.
        if (psCommon.isExtendedLog)
            Log.d("cDBTicket-FillLines()", "Price setted");
    }


    /**
     * Stores a tariff-derived price in ImporteArticuloCalculado and leaves ImporteArticulo and
     * every descriptive field alone. It follows the same branch chain as FillLinea's null-precio
     * path, so a maintainer changing one path should keep the other in step.
     */
    public static void FillLineaImporteCalculado(sdTicketLinea linea, String tarifa, String nombreArticulo, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera, sdTicketLinea lineaPadre, String padreCodigoArticulo, String padreNombreArticulo) {
        if (lineaPadre == null) {
            if (articulo != null) {
                // The same pertenecea redirect as in FillLinea: a cached article that belongs to
                // another code is priced under that code.
                if (pBasics.isNotNullAndEmpty(articulo.pertenecea)) {
                    linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa, articulo.pertenecea, cabecera.getTipoImpuesto(), linea.getUnidades(), articulo.pertenecea, articulo.unidadvalor));
                } else {
                    linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), articulo.pertenecea, articulo.unidadvalor));
                }

            } else {
                // No cached article: the line's own code is priced with PerteneceA and UnidadValor
                // from a fresh lookup.
                ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
                linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor")));
            }
        } else {
            // With a parent line the fresh lookup is used whatever articulo holds.
            ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
            linea.setImporteArticuloCalculado(cTicket.GetImporteArticulo(tarifa, linea.getCodigoArticulo(), cabecera.getTipoImpuesto(), linea.getUnidades(), valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor")));
        }
    }

    /**
     * Returns the tariff price through GetImporteArticuloNoChange. Only tarifa and codigoArticulo
     * reach the lookup; tax type, units, pertenecea and unit value are passed as null.
     */
    public static Float GetPriceAsIs(String codigoArticulo, String tarifa, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera) {

        return cTicket.GetImporteArticuloNoChange(tarifa, codigoArticulo, null, null, null, null);

    }

    /**
     * Unit price for an article outside any line: units are passed as 0f, and the tax type falls
     * back to "1" when there is no header. It follows the same precio, IVA-included and article
     * choices as FillLinea, but has no parent-line case.
     */
    public static Float GetPrice(String codigoArticulo, String tarifa, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera){
        Float result;
        String tipoImpuestoTicket = "1";
        // A null header is allowed only here and in GetPriceTotal; FillLinea dereferences the
        // header unconditionally.
        if(cabecera != null) tipoImpuestoTicket = cabecera.getTipoImpuesto();


        if(precio == null){

            if(articulo != null) {

                 if(pBasics.isNotNullAndEmpty(articulo.pertenecea )) {
                    // A cached article with a pertenecea is priced under that code, as in
                    // FillLinea.
                    result = cTicket.GetImporteArticulo(tarifa, articulo.pertenecea, tipoImpuestoTicket, 0f, articulo.pertenecea, articulo.unidadvalor);
                } else {
                    result = cTicket.GetImporteArticulo(tarifa, codigoArticulo, tipoImpuestoTicket, 0f, articulo.pertenecea, articulo.unidadvalor);
                }
            } else {
                // GetArticuloByCodigo supplies PerteneceA and UnidadValor when no cached article
                // is given.
                ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(codigoArticulo);
                result = cTicket.GetImporteArticulo(tarifa, codigoArticulo, tipoImpuestoTicket, 0f, valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor"));
            }
        } else {

            // With an IVA-included tariff the given price is returned as is, with no tax lookup.
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa)){
                result = precio;
            } else {

                if(articulo != null) {

                    // Taxes are added for codigoArticulo with zero units; the cached article
                    // contributes only its unit value.
                    result = cCacheImpuestos.getImporteConImpuestos(
                            codigoArticulo,
                            tarifa,
                            precio,
                            tipoImpuestoTicket,
                            0f,
                            articulo.unidadvalor);



                } else {
                    // Same as above, but the unit value comes from a database lookup because no
                    // cached article was given.
                    ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(codigoArticulo);
                    result = cCacheImpuestos.getImporteConImpuestos(
                            codigoArticulo,
                            tarifa,
                            precio,
                            tipoImpuestoTicket,
                            0f,
                            valoresArticulo.getAsFloat("UnidadValor"));

                }
            }
        }
        return result;
    }

    /**
     * Like GetPrice but for a quantity and an optional percentage discount. The tariff path
     * delegates to GetImporteArticuloTotal, the IVA-included path computes inline, and the other
     * path uses cCacheImpuestos.getImporteConImpuestosTotal.
     */
    public static Float GetPriceTotal(String codigoArticulo, String tarifa, cPersistArticulos.cArticulo articulo, Float precio, sdTicketCabecera cabecera, Float cantidad, Float descuento) {
        Float result;
        String tipoImpuestoTicket = "1";
        if(cabecera != null) tipoImpuestoTicket = cabecera.getTipoImpuesto();


        if(precio == null){
            if(articulo != null) {
                 if(pBasics.isNotNullAndEmpty(articulo.pertenecea )) {
                    // precio is null on this path and is passed through as null, so
                    // GetImporteArticuloTotal takes the price from the tariff itself.
                    result = cTicket.GetImporteArticuloTotal(tarifa, articulo.pertenecea, tipoImpuestoTicket, cantidad,  articulo.pertenecea, articulo.unidadvalor, descuento, precio);
                } else {
                    result = cTicket.GetImporteArticuloTotal(tarifa, codigoArticulo, tipoImpuestoTicket, cantidad, articulo.pertenecea, articulo.unidadvalor, descuento, precio);
                }
            } else {
                ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(codigoArticulo);
                result = cTicket.GetImporteArticuloTotal(tarifa, codigoArticulo, tipoImpuestoTicket, cantidad, valoresArticulo.getAsString("PerteneceA"), valoresArticulo.getAsFloat("UnidadValor"), descuento, precio);
            }
        } else {
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa)){
                if(descuento == null){
                    // cantidad must be non-null here because it is unboxed. A null descuento means
                    // no discount.
                    result = (precio) * (cantidad);
                } else {
                    // The discount is a percentage of the gross amount. For example, precio 10,
                    // cantidad 3 and descuento 10 give 30 − 30·10/100 = 27.
                    result = (precio) * (cantidad) -(precio) * (cantidad) * (descuento) / 100f;
                }

            } else {

                if(articulo != null) {

                    // The discount is handed to the tax function with the quantity rather than
                    // applied here, so the tax is computed on whatever basis that function uses.
                    result = cCacheImpuestos.getImporteConImpuestosTotal(
                            codigoArticulo,
                            tarifa,
                            precio,
                            tipoImpuestoTicket,
                            cantidad,
                            articulo.unidadvalor, descuento);

                } else {
                    ContentValues valoresArticulo = cTicket.GetArticuloByCodigo(codigoArticulo);
                    result = cCacheImpuestos.getImporteConImpuestosTotal(
                            codigoArticulo,
                            tarifa,
                            precio,
                            tipoImpuestoTicket,
                            cantidad,
                            valoresArticulo.getAsFloat("UnidadValor"), descuento);

                }
            }
        }
        return result;
    }

    /**
     * Refreshes the ticket list adapter if one exists. Any exception is swallowed, so a refresh
     * problem never stops the completion handler that called it.
     */
    private static void ForcePlanoUpdate(){
        try {
            if(cMain.LISTATICKETSADAPTER!=null){
                cMain.LISTATICKETSADAPTER.Refresh();
            }
        } catch (Exception e){

        }
    }


    /**
     * Runs on the main thread after every save variant. Whatever the result, it refreshes the list
     * and passes the saved header to cCommon.RefreshTicketSaved, so the UI reflects what was
     * attempted.
     */
    public static void SaveTicketCompleted(syTickets.syResult OPResult, String codigo, sdTicketCabecera cabecera){

        switch (OPResult) {
            case syOK:
                break;
            default:
                // codigo arrives as caja + "/" + the ticket number formatted with cMain.dFormat,
                // so the toast names the exact ticket that failed.
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }

        ForcePlanoUpdate();
        cCommon.RefreshTicketSaved(null, null, cabecera);
    }
    /**
     * caja and numero are passed on to cCommon.RefreshTicketDeleted. cCommSaveTicketAndDelete
     * calls this with "" and 0, while cCommDeleteTicket passes the real values.
     */
    public static void DeleteTicketCompleted(syTickets.syResult OPResult, String codigo, String caja, Integer numero){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.noeliminado));
                break;
        }
        ForcePlanoUpdate();
        cCommon.RefreshTicketDeleted(null, null, caja, numero);
    }
    /**
     * On failure, shows the unlock error toast; either way, refreshes the ticket list. No cCommon
     * notification is made here.
     */
    public static void UnlockTicketCompleted(syTickets.syResult OPResult, String codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.nodesbloqueado));
                break;
        }
        ForcePlanoUpdate();
    }
    /**
     * Proforma, print and gift-print failures share the same message text, and none of these three
     * refresh the ticket list.
     */
    public static void ProformaTicketCompleted(syTickets.syResult OPResult, String codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    public static void PrintTicketCompleted(syTickets.syResult OPResult, String codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    public static void PrintTicketRegaloCompleted(syTickets.syResult OPResult, String codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    /**
     * Uses the Vale string as the prefix instead of Ticket; the rest of the message matches the
     * print failures.
     */
    public static void ValeTicketCompleted(syTickets.syResult OPResult, String codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Vale) + " " + codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir));
                break;
        }
    }
    /**
     * The failure toast carries no ticket code, because creation can fail before a number has been
     * obtained.
     */
    public static void CreateTicketCompleted(syTickets.syResult OPResult, sdTicket ticket){

        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }

    /**
     * Shows a toast only when OK is false; OK must be non-null because it is unboxed.
     */
    public static void NextFiscalCompleted(Boolean OK){
        if(!OK) gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.NumeroFiscalIncorrecto));
    }

    /**
     * Returns the change amount for a ticket from its header total and its payments. Payments in
     * state "G" raise the amount due, payments in "A" or "T" count as tendered, and tendered
     * payments whose medium type is "C" or "V" also count as change-capable. A null ticket gives
     * 0.
     */
    public static float CalcularCambio(sdTicket ticket){
        float result = 0;
        if (ticket!=null) {
            // The amount due starts from the header total and grows with each "G" payment;
            // getEstado() must be non-null for every payment because equals is called on it.
            float totalATerminos = ticket.GetCabecera().getImporte();
            for (sdTicketPago pago : ticket.GetPagosTicket()){
                if (pago.getEstado().equals("G"))
                    totalATerminos += pago.getTotalRecibido();

            }
            Boolean hayVales = false;
            float totalImportes = 0;
            float totalCambios = 0;
            for (sdTicketPago pago : ticket.GetPagosTicket()){
                // Only states "A" and "T" are tendered; payments in any other state affect neither
                // sum.
                if (pago.getEstado().equals("A") || pago.getEstado().equals("T")) {

                    totalImportes += pago.getTotalRecibido();

                    // getTipoMedio may give null for an unknown medium, and that case is checked,
                    // so such a payment counts as tendered but not as change-capable.
                    String tipoMedioPago = cDBMediosPago.getTipoMedio(pago.getMedioPago());
                    if (tipoMedioPago != null && (tipoMedioPago.equals("C") || tipoMedioPago.equals("V"))) { //Medios de pago asignables como cambio (Cambios y vales)
                        totalCambios += pago.getTotalRecibido();
                        if (tipoMedioPago.equals("V"))
                            hayVales = true;
                    }
                }
            }

            // A positive gap means the tendered amount is short, and that shortfall is returned.
            // For example, a total of 50 with 30 tendered returns 20.
            float cambio = totalATerminos - totalImportes;
            // When overpaid, the excess is returned, capped at the change-capable sum only if a
            // voucher is among them. For example, total 50 with cash 100 and a 20 "V" voucher
            // gives cambio −70; since 70 > 20 and a voucher exists, 20 is returned.
            if (cambio > 0)
                return Math.abs(cambio);
            else if (Math.abs(cambio) > totalCambios && hayVales) //Si tiene vales, permitir sacar cambio de ellos
                return totalCambios;
            else
                return Math.abs(cambio);
        }
        return result;
    }

    /**
     * codigo is the raw Integer ticket number here, not the formatted caja/number string used by
     * the save handler.
     */
    public static void SaveTicketExtraCompleted(syTickets.syResult OPResult, Integer codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }

    /**
     * Same message and behaviour as SaveTicketExtraCompleted, shown when the print-count increment
     * fails.
     */
    public static void TicketIncrementaImpresionesCompleted(syTickets.syResult OPResult, Integer codigo){
        switch (OPResult) {
            case syOK:
                break;
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Ticket) + " " + codigo + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
        }
    }
    /**
     * The background half of cCommTicketIncrementaImpresiones. It runs on its own Thread, so the
     * syTickets call may block without freezing the UI.
     */
    private static class cCommTicketIncrementaImpresiones_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommTicketIncrementaImpresionesData DATA;
        private OncCommCompleted oncCommCompleted=null;

        public cCommTicketIncrementaImpresiones_Inner(cCommTicketIncrementaImpresionesData data, OncCommCompleted oncCommCompleted){
            this.DATA=data;
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){
            // A blocking call made on the worker thread; the result is stored in the field and
            // then handed to onPostExecute.
            OPResult = syTickets.addImpresiones(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        /**
         * An ordinary method, not an AsyncTask callback: it is called on the worker thread and
         * builds a Handler on the main Looper, so the posted Runnable always runs on the UI
         * thread.
         */
        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The handler runs before the listener, so any toast is queued before the
                    // caller reacts.
                    TicketIncrementaImpresionesCompleted(OPResult, DATA.CODIGO);
                    if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,null);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Front for the Runnable above. The listener must be set before execute, because execute hands
     * the current listener to a new Runnable and later calls to the setter do not reach a task
     * already started.
     */
    public static  class  cCommTicketIncrementaImpresiones {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        public void execute(cCommTicketIncrementaImpresionesData DATA) {
            // Each call starts a new thread, so calling it twice sends two increments.
            Thread cCommTicketIncrementaImpresiones = new Thread (new cCommTicketIncrementaImpresiones_Inner(DATA, oncCommCompleted));
            cCommTicketIncrementaImpresiones.start();
        }

        public void cCommTicketIncrementaImpresiones() {}
    }
    /**
     * Input for the print-count increment; CODIGO is also the value shown in a failure toast.
     */
    public static class cCommTicketIncrementaImpresionesData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }
    /**
     * The background half of cCommSaveTicketExtra, built like the print-count Runnable: a blocking
     * call on its own thread, then a post to the main Looper.
     */
    private static class cCommSaveTicketExtra_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommSaveTicketExtraData DATA;
        private OncCommCompleted oncCommCompleted=null;

        public cCommSaveTicketExtra_Inner(cCommSaveTicketExtraData data, OncCommCompleted oncCommCompleted){
            this.DATA=data;
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){
            // Sends the extra-info list for one ticket, identified by CAJA and CODIGO.
            OPResult = syTickets.saveTicketExtra(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, DATA.INFOEXTRA);

            onPostExecute(OPResult);
        }
        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The failure toast shows DATA.CODIGO, so CODIGO should be filled even though
                    // syTickets receives it separately.
                    SaveTicketExtraCompleted(OPResult, DATA.CODIGO);
                    if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,null);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * As with the other Thread fronts, the listener is captured when execute runs.
     */
    public static  class  cCommSaveTicketExtra {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        public void execute(cCommSaveTicketExtraData DATA) {
            Thread cCommSaveTicketExtra = new Thread (new cCommSaveTicketExtra_Inner(DATA, oncCommCompleted));
            cCommSaveTicketExtra.start();
        }

        public void cCommSaveTicketExtra() {}
    }
    /**
     * INFOEXTRA is handed to syTickets.saveTicketExtra as given.
     */
    public static class cCommSaveTicketExtraData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public List<sdTicketInfoExtra> INFOEXTRA;
    }

    /**
     * Marks the ticket with estado "d", saves and unlocks it, then deletes it with kitchen
     * printing enabled. The delete runs only if the save returned syOK.
     */
    public static class cCommSaveTicketAndDelete extends AsyncTask<cCommSaveTicketAndDeleteData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private Object RESULT_TMP;
        private cCommSaveTicketAndDeleteData DATA;
        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            // Fills in "N" when ONLYOWNER is null or empty, writing it back into the caller's data
            // object.
            if (!pBasics.isNotNullAndEmpty(DATA.ONLYOWNER)) DATA.ONLYOWNER = "N";

            // Sets estado on the caller's ticket before the save, so the in-memory ticket keeps
            // "d" even if the save or delete then fails.
            DATA.TICKET.GetCabecera().setEstado("d");
            OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING,DATA.TICKET);
            // On a failed save the delete is skipped, but onPostExecute still runs and
            // DeleteTicketCompleted shows the failure toast.
            if (OPResult!= syTickets.syResult.syOK) return OPResult;

            // The reply is mapped like this: null becomes syERROR, the string "IOERROR" (any case)
            // becomes syIOERROR, any other string becomes syERROR, a syResult passes through, and
            // any other object counts as syOK.
            RESULT_TMP = syTickets.deleteTicket(DATA.TRAINING,DATA.TICKET.GetCabecera().getCaja(),DATA.TICKET.GetCabecera().getNumticket(),DATA.USUARIO,DATA.ONLYOWNER, true);

            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else {
                if(RESULT_TMP instanceof syTickets.syResult){
                    OPResult = (syTickets.syResult) RESULT_TMP;
                } else {
                    OPResult = (syTickets.syResult.syOK);
                }
            }


            return OPResult;
        }


        /**
         * Only the first argument passed to execute is used.
         */
        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndDeleteData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // Reports through the delete handler, with caja "" and numero 0 passed to
            // cCommon.RefreshTicketDeleted; the toast still shows the real caja/number.
            cDBTicket.DeleteTicketCompleted(OPResult,DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())),"",0);

            // The listener gets no ticket back, even on success.
            if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommSaveTicketAndDeleteData{
        public Boolean TRAINING;
        public String USUARIO;
        public String ONLYOWNER;
        public sdTicket TICKET;
    }

    /**
     * Marks a voucher as used. The reply is mapped so that only the string "OK" (any case) or
     * Boolean true count as success.
     */
    public static class cCommSetValeUsado extends AsyncTask<cCommSetValeUsadoData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private Object RESULT_TMP;
        private cCommSetValeUsadoData DATA;
        private OncCommSetValeUsadoCompleted oncCommSetValeUsado=null;

        private syTickets.syResult RunThread(){

            // LEGACY and TIPO are passed through unchanged.
            RESULT_TMP = syTickets.setValeUsado(DATA.TRAINING, DATA.LEGACY, DATA.CAJA, DATA.CODIGO, DATA.TIPO);

            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else if ("OK".equalsIgnoreCase(r)) {
                    OPResult = syTickets.syResult.syOK;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else if(RESULT_TMP instanceof Boolean) {
                // Boolean false and any unexpected type both map to syERROR.
                if ((Boolean)RESULT_TMP)
                    OPResult = syTickets.syResult.syOK;
                else
                    OPResult = syTickets.syResult.syERROR;
            } else {
                OPResult = syTickets.syResult.syERROR;
            }

            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommSetValeUsadoData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommSetValeUsadoCompleted(final OncCommSetValeUsadoCompleted oncCommCompleted){
            this.oncCommSetValeUsado =oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);


            // No toast is shown for this task; the listener alone reports the result.
            if(oncCommSetValeUsado !=null) oncCommSetValeUsado.onCompleted(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommSetValeUsadoData{
        public Boolean TRAINING;
        public Boolean LEGACY;
        public String CAJA;
        public Integer CODIGO;
        public Integer TIPO;
    }
    public interface OncCommSetValeUsadoCompleted {
        void onCompleted(syTickets.syResult OPResult);
    }


    /**
     * Fetches a voucher as a payment record. Any reply that is neither null nor a String is cast
     * to sdTicketPago and stored in PAGO for the listener.
     */
    public static class cCommGetVale extends AsyncTask<cCommGetValeData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private Object RESULT_TMP;
        private cCommGetValeData DATA;
        private sdTicketPago PAGO = null;
        private OncCommGetValeCompleted oncCommGetVale=null;

        private syTickets.syResult RunThread(){

            RESULT_TMP = syTickets.getVale(DATA.TRAINING, DATA.LEGACY, DATA.CAJA, DATA.CODIGO, DATA.TIPO);

            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else {
                // This cast relies on syTickets.getVale returning only a String or an
                // sdTicketPago.
                PAGO = (sdTicketPago)RESULT_TMP;
                OPResult = syTickets.syResult.syOK;
            }

            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommGetValeData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommGetValeCompleted(final OncCommGetValeCompleted oncCommCompleted){
            this.oncCommGetVale =oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);


            // PAGO stays null on every failure path, so the listener must check OPResult before
            // using it.
            if(oncCommGetVale !=null) oncCommGetVale.onCompleted(OPResult,PAGO);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommGetValeData{
        public Boolean TRAINING;
        public Boolean LEGACY;
        public String CAJA;
        public Integer CODIGO;
        public Integer TIPO;
    }
    public interface OncCommGetValeCompleted {
        void onCompleted(syTickets.syResult OPResult, sdTicketPago pago);
    }


    /**
     * Loads the ticket at a zona/puesto. In read-only mode it only fetches it; otherwise it
     * fetches and locks it for this terminal and user.
     */
    public static class cCommGetTicketByPuesto extends AsyncTask<cCommGetTicketByPuestoData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private Object RESULT_TMP;
        private cCommGetTicketByPuestoData DATA;
        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            // ReadOnly defaults to true in the data class, so locking happens only when the caller
            // clears it.
            if (DATA.ReadOnly){
                RESULT_TMP = syTickets.getTicketByPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);
            } else {
                // The lock flag string comes from whether the current user may override ticket
                // locks; an empty or null reply is turned into "N".
                String userLock = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                if (!pBasics.isNotNullAndEmpty(userLock))
                    userLock="N";
                String usuario = cMain.USUARIO;
                // The lock is taken in the name of this terminal's CAJA setting and cMain.USUARIO.
                RESULT_TMP = syTickets.getTicketByPuestoAndLock(DATA.TRAINING, DATA.ZONA, DATA.PUESTO, gsConfigData.GetConfig("CAJA", "CAJA"), userLock, usuario);
            }

            // A null or String reply is a failure, and anything else is treated as a ticket.
            // IOERROR is kept apart so callers can tell a network failure from a refusal.
            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else {
                OPResult = syTickets.syResult.syOK;
            }

            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommGetTicketByPuestoData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute

         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);



            // With no reply at all the listener gets a null ticket and no message is shown.
            if(RESULT_TMP==null){
                if(oncCommCompleted!=null)
                    oncCommCompleted.onCompleted(result,null);
                return;
            }

            // Lock and not-found replies are shown as long warning toasts; any other string
            // reaches the listener silently.
            if(RESULT_TMP instanceof String) {

                if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK"))
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("USR_LOCK"));
                if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK"))
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("TERM_LOCK"));
                if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST"))
                    gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("NOT_EXISTS"));

                if(oncCommCompleted!=null)
                    oncCommCompleted.onCompleted(result, null);
            } else {
                // The ticket is initialized and unfrozen before it is handed over. If the cast or
                // either call throws, the listener gets null instead.
                try {
                    sdTicket ticket = (sdTicket) RESULT_TMP;
                    if (ticket!=null) {
                        ticket.Initialize();
                        ticket.UnFreeze();
                        if(oncCommCompleted!=null)
                            oncCommCompleted.onCompleted(result, ticket);
                    }
                } catch (Exception e) {
                    if(oncCommCompleted!=null)
                        oncCommCompleted.onCompleted(result, null);
                }

            }



        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    /**
     * Input for cCommGetTicketByPuesto; set ReadOnly to false to lock the ticket.
     */
    public static class cCommGetTicketByPuestoData{
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;

        public boolean ReadOnly = true;
    }
    /**
     * The same fetch-or-lock flow as cCommGetTicketByPuesto, but by caja and ticket number, run on
     * its own Thread with the result posted to the main Looper.
     */
    private static class cCommGetTicket_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommGetTicketData DATA;
        private Object RESULT_TMP;
        private OncCommCompleted oncCommCompleted=null;

        public cCommGetTicket_Inner(cCommGetTicketData data, OncCommCompleted oncCommCompleted){
            this.DATA=data;
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){

            if (DATA.ReadOnly){
                RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
            } else {
                // Same lock-flag fallback to "N" as the puesto variant.
                String userLock = cTicket.getzTicket().isUserLockEnabledString(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_OVERRIDETICKETLOCK));
                if (!pBasics.isNotNullAndEmpty(userLock))
                    userLock="N";

                String usuario = cMain.USUARIO;
                RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), userLock, usuario);
            }

            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else {
                OPResult = syTickets.syResult.syOK;
            }

            // Called on the worker thread; the UI work inside is deferred to the main Looper.
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    // Handles results the same way as cCommGetTicketByPuesto.onPostExecute, but
                    // runs inside the posted Runnable.
                    if(RESULT_TMP==null){
                        if(oncCommCompleted!=null)
                            oncCommCompleted.onCompleted(result,null);
                        return;
                    }

                    if(RESULT_TMP instanceof String) {

                        if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK"))
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("USR_LOCK"));
                        if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK"))
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("TERM_LOCK"));
                        if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST"))
                            gsSioToast.ShowWarningLongToast(psCommon.getMasterLanguageString("NOT_EXISTS"));

                        if(oncCommCompleted!=null)
                            oncCommCompleted.onCompleted(result, null);
                    } else {
                        // Initialize and UnFreeze run on the main thread here, after the network
                        // call has finished.
                        try {
                            sdTicket ticket = (sdTicket) RESULT_TMP;
                            if (ticket!=null) {
                                ticket.Initialize();
                                ticket.UnFreeze();
                                if(oncCommCompleted!=null)
                                    oncCommCompleted.onCompleted(result, ticket);
                            }
                        } catch (Exception e) {
                            if(oncCommCompleted!=null)
                                oncCommCompleted.onCompleted(result, null);
                        }

                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Front for cCommGetTicket_Inner; set the listener before execute.
     */
    public static  class  cCommGetTicket {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        public void execute(cCommGetTicketData data){
            Thread cCommGetTicket = new Thread (new cCommGetTicket_Inner(data, oncCommCompleted));
            cCommGetTicket.start();
        }

        public void cCommGetTicket() {}
    }
    /**
     * Shared callback for most tasks. TICKET is null for operations that return no ticket and on
     * every failure path.
     */
    public interface OncCommCompleted {
        void onCompleted(syTickets.syResult OPResult, sdTicket TICKET);
    }
    /**
     * Identifies a ticket by CAJA and CODIGO; ReadOnly true fetches without locking.
     */
    public static class cCommGetTicketData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;

        public boolean ReadOnly = true;
    }


    /**
     * Checks whether a zona/puesto has no tickets. A row count of zero or less means free, so 0
     * gives true and 2 gives false.
     */
    public static class cCommGetPuestoIsFree extends AsyncTask<cCommGetPuestoIsFreeData, String, Boolean> {

        private Boolean OPResult;
        private cCommGetPuestoIsFreeData DATA;
        public Integer VALOR;

        OnGetPuestoIsFreeListener onGetPuestoIsFreeListener = null;

        public void setOnGetPuestoIsFreeListener(OnGetPuestoIsFreeListener listener){
            this.onGetPuestoIsFreeListener = listener;
        }
        public interface OnGetPuestoIsFreeListener{
            void onGetPuestoIsFreeReceived(Boolean OPResult);
        }

        private Boolean RunThread(){

            // A blocking count made in doInBackground.
            int rowCount = syTickets.getTicketTableListByZonaPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);

            if (rowCount<=0) {
                OPResult = true;
                return true;
            } else {
                OPResult = false;
                return false;
            }
        }


        @Override
        protected Boolean doInBackground(cCommGetPuestoIsFreeData... datas) {
            DATA=datas[0];

            return this.RunThread();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The listener receives the same boolean the task computed; no toast is shown in
            // either case.
            if (result) {
                if (onGetPuestoIsFreeListener!=null)
                    onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(true);
            } else {
                if (onGetPuestoIsFreeListener!=null)
                    onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Input for the free-puesto check.
     */
    public static class cCommGetPuestoIsFreeData {
        public Boolean TRAINING;
        public String ZONA;
        public String PUESTO;
    }

    /**
     * Prefetches the next fiscal or amend number, depending on ISAMMEND, and parses the quoted
     * reply into VALOR.
     */
    public static class cCommPrefetchNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

        private Boolean OPResult;
        private cCommGetNextFiscalData DATA;
        public Integer VALOR;

        OnNextFiscalListener onNextFiscalListener = null;

        public void setOnNextFiscalListener(OnNextFiscalListener listener){
            this.onNextFiscalListener = listener;
        }
        public interface OnNextFiscalListener{
            void onNextFiscalReceived(Boolean OPResult, Integer Valor);
        }

        private Boolean RunThread(){

            String respuesta;
            // ISAMMEND defaults to false, so the fiscal sequence is used unless the caller asks
            // for amends.
            if (!DATA.ISAMMEND) {
                respuesta = syTickets.prefetchNextFiscal(DATA.TRAINING, DATA.SERIE, DATA.CAJA);
            } else {
                respuesta = syTickets.prefetchNextAmmend(DATA.TRAINING, DATA.SERIE, DATA.CAJA);
            }

            //Comprobación por si se la pifia
             if (respuesta.equals("\"ERROR\"\n")) {
                OPResult = false;
                return false;
            }

            // Quotes and newlines are stripped before parsing; a reply of "\"42\"\n" gives 42.
            // respuesta must be non-null, and a non-numeric reply throws NumberFormatException in
            // the background.
            VALOR = Integer.parseInt(respuesta.replaceAll("\"", "").replaceAll("\n",""));


            OPResult = true;
            return true;
        }
        @Override
        protected Boolean doInBackground(cCommGetNextFiscalData... datas) {
            DATA=datas[0];

            return this.RunThread();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the listener gets the number. On failure the error toast is shown and the
            // listener gets false with no number.
            if (result) {
                if (onNextFiscalListener!=null)
                    onNextFiscalListener.onNextFiscalReceived(true, VALOR);
            } else {
                NextFiscalCompleted(false);
                if (onNextFiscalListener!=null)
                    onNextFiscalListener.onNextFiscalReceived(false, null);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


    }

    /**
     * Gets the next amend number. On success the listener receives VALOR; on failure only the
     * error toast is shown and the listener is not called.
     */
    public static class cCommGetNextAmmend extends AsyncTask<cCommGetNextAmmendData, String, Boolean> {
        private Boolean OPResult;
        private cCommGetNextAmmendData DATA;
        public Integer VALOR;

        OnNextAmmendListener onNextAmmendListener = null;

        public void setOnNextAmmendListener(OnNextAmmendListener listener){
            this.onNextAmmendListener = listener;
        }
        public interface OnNextAmmendListener{
            void onNextAmmendReceived(Boolean OPResult, Integer Valor);
        }

        private Boolean RunThread(){

            // Same reply format and parsing as the fiscal tasks.
            String respuesta = syTickets.nextAmmend(DATA.TRAINING, DATA.SERIE, DATA.CAJA);

            //Comprobación por si se la pifia
            if (respuesta.equals("\"ERROR\"\n")) {
                OPResult = false;
                return false;
            }

            VALOR = Integer.parseInt(respuesta.replaceAll("\"", "").replaceAll("\n",""));

            OPResult = true;
            return true;
        }
        @Override
        protected Boolean doInBackground(cCommGetNextAmmendData... datas) {
            DATA=datas[0];

            return this.RunThread();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // OPResult is true here, so this call shows nothing.
                NextFiscalCompleted(OPResult);
                if (onNextAmmendListener!=null)
                    onNextAmmendListener.onNextAmmendReceived(true, VALOR);
            }else{
                NextFiscalCompleted(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
    /**
     * Input for the amend-number task.
     */
    public static class cCommGetNextAmmendData {
        public Boolean TRAINING;
        public String SERIE;
        public String CAJA;
    }

    /**
     * Gets the next fiscal number with syTickets.nextFiscal. ISAMMEND in the shared data class is
     * not read here; only cCommPrefetchNextFiscal branches on it.
     */
    public static class cCommGetNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

        private Boolean OPResult;
        private cCommGetNextFiscalData DATA;
        public Integer VALOR;

        OnNextFiscalListener onNextFiscalListener = null;

        public void setOnNextFiscalListener(OnNextFiscalListener listener){
            this.onNextFiscalListener = listener;
        }
        public interface OnNextFiscalListener{
            void onNextFiscalReceived(Boolean OPResult, Integer Valor);
        }

        private Boolean RunThread(){

            String respuesta = syTickets.nextFiscal(DATA.TRAINING, DATA.SERIE, DATA.CAJA);

            //Comprobación por si se la pifia
            if (respuesta.equals("\"ERROR\"\n")) {
                OPResult = false;
                return false;
            }

            // Parsing matches the other fiscal tasks: strip quotes and newlines, then parse as an
            // integer.
            VALOR = Integer.parseInt(respuesta.replaceAll("\"", "").replaceAll("\n",""));


            OPResult = true;
            return true;
        }
        @Override
        protected Boolean doInBackground(cCommGetNextFiscalData... datas) {
            DATA=datas[0];

            return this.RunThread();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // As in cCommGetNextAmmend, the listener is called only on success.
            if (result) {
                NextFiscalCompleted(OPResult);
                if (onNextFiscalListener!=null)
                    onNextFiscalListener.onNextFiscalReceived(true, VALOR);
            }else{
                NextFiscalCompleted(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    /**
     * Shared by cCommPrefetchNextFiscal and cCommGetNextFiscal; ISAMMEND matters only to the
     * prefetch task.
     */
    public static class cCommGetNextFiscalData {
        public Boolean TRAINING;
        public String SERIE;
        public String CAJA;

        public Boolean ISAMMEND = false;
    }

    /**
     * Asks whether auto-sync is on. For siodroid and sioges connections it first checks that the
     * server answers a version request; a version reply of ERROR or IOERROR ends the task with
     * that result.
     */
    private static class cCommAutoSync_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommAutoSync.OnCommAutoSyncListener oncCommCompleted=null;

        public cCommAutoSync_Inner(cCommAutoSync.OnCommAutoSyncListener oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){

            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    // Each failure path calls onPostExecute and returns, so the listener is
                    // notified exactly once.
                    String version = syAdmin.getJsonServerVersion();
                    if ("ERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    if ("IOERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syIOERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    break;
                default:
                    break;
            }

            // The reply is cast to String; only "YES" maps to syOK, and anything else, including
            // null, maps to syERROR.
            Object result = syTickets.getAutoSync();
            if (pBasics.isEquals("YES", (String)result))
                OPResult = syTickets.syResult.syOK;
            else
                OPResult = syTickets.syResult.syERROR;
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if(oncCommCompleted!=null) oncCommCompleted.onResult(result);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Front for the auto-sync Runnable. The datas argument is not passed on; only the listener set
     * beforehand reaches the thread.
     */
    public static  class  cCommAutoSync {
        private syTickets.syResult OPResult;


        public interface OnCommAutoSyncListener{
            public void onResult(syTickets.syResult OPResult);
        }

        OnCommAutoSyncListener onAutoSyncListener = null;

        public void setOnAutoSyncListener(final OnCommAutoSyncListener oncCommCompleted){
            this.onAutoSyncListener = oncCommCompleted;
        }

        public void execute(Object datas){
            Thread cCommGetAutoSync = new Thread (new cCommAutoSync_Inner(onAutoSyncListener));
            cCommGetAutoSync.start();

        }
    }

    /**
     * Checks whether the working journey is open, with the same server-version pre-check as
     * auto-sync.
     */
    private static class cCommOpenJourney_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommOpenJourney.OnOpenJourneyListener oncCommCompleted=null;

        public cCommOpenJourney_Inner(cCommOpenJourney.OnOpenJourneyListener oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){

            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    String version = syAdmin.getJsonServerVersion();
                    if ("ERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    if ("IOERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syIOERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Any reply other than "YES" maps to syLOCKJOURNEY rather than syERROR, so callers can
            // tell a closed journey from a failed request.
            Object result = syTickets.getJourneyIsOpen();
            if (pBasics.isEquals("YES", (String)result))
                OPResult = syTickets.syResult.syOK;
            else
                OPResult = syTickets.syResult.syLOCKJOURNEY;
            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if(oncCommCompleted!=null) oncCommCompleted.onResult(result);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Front for the journey check; set the listener first.
     */
    public static  class  cCommOpenJourney {
        private syTickets.syResult OPResult;


        public interface OnOpenJourneyListener{
            public void onResult(syTickets.syResult OPResult);
        }

        OnOpenJourneyListener onOpenJourneyListener = null;

        public void setOnOpenJourneyListener(final OnOpenJourneyListener oncCommCompleted){
            this.onOpenJourneyListener = oncCommCompleted;
        }

        public void execute(Object datas){
            Thread cCommOpenJourney = new Thread (new cCommOpenJourney_Inner(onOpenJourneyListener));
            cCommOpenJourney.start();

        }
    }

    /**
     * Creates a new ticket in order: server-version check, open-journey check, next number from
     * syTickets.nextTicket, a header built locally, then a save. Each failed step posts its result
     * and stops.
     */
    private static class cCommCreateTicket_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommCreateTicketData DATA;
        public sdTicket TICKET;
        cCommCreateTicket.OnNewTicketListener onNewTicketListener = null;


        public cCommCreateTicket_Inner(cCommCreateTicketData data, cCommCreateTicket.OnNewTicketListener oncCommCompleted){
            this.DATA=data;
            this.onNewTicketListener=oncCommCompleted;
        }

        public void setOnNewTicketListener(cCommCreateTicket.OnNewTicketListener oncCommCompleted){
            this.onNewTicketListener = oncCommCompleted;
        }

        private void RunThread(){

            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    String version = syAdmin.getJsonServerVersion();
                    if ("ERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    if ("IOERROR".equalsIgnoreCase(version)) {
                        OPResult = syTickets.syResult.syIOERROR;
                        onPostExecute(OPResult);
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Ticket creation is refused with syLOCKJOURNEY when the journey is not open.
            Object result = syTickets.getJourneyIsOpen();
            if (!pBasics.isEquals("YES", (String)result)) {
                OPResult = syTickets.syResult.syLOCKJOURNEY;
                onPostExecute(OPResult);
                return;
            }

            String respuesta = syTickets.nextTicket(DATA.TRAINING, DATA.CAJA);

            // Both a null reply and the ERROR reply end with syERROR before any ticket object
            // exists, so TICKET stays null for the listener.
            if (respuesta==null){
                OPResult = syTickets.syResult.syERROR;
                onPostExecute(OPResult);
                return;
            }

            //Comprobación por si se la pifia
            if (respuesta.equals("\"ERROR\"\n")) {
                OPResult = syTickets.syResult.syERROR;
                onPostExecute(OPResult);
                return;
            }



            //CLEAN RESULT
            String clean_result = respuesta.replaceAll("\"","");
            // The reply is stripped of quotes and newlines before parsing, as in the fiscal tasks.
            clean_result = clean_result.replaceAll("\n","");



            // The header starts with estado "P" and tipo "N", plus the creating user and the
            // tariff, zona, puesto and comensales from DATA.
            TICKET = new sdTicket();
            TICKET.GetCabecera().setCaja(DATA.CAJA);
            TICKET.GetCabecera().setNumticket(Integer.parseInt(clean_result));
            TICKET.GetCabecera().setEstado("P");
            TICKET.GetCabecera().setTipo("N");

            // The creation timestamp is 14 digits, running from year down to seconds, in the
            // device's local time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            TICKET.GetCabecera().setFechaCreacion(dateFormat.format(new Date()));

            TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
            TICKET.GetCabecera().setUsuarioTips(cMain.USUARIO);
            TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);

            TICKET.GetCabecera().setTarifa(DATA.TARIFA);
            TICKET.GetCabecera().setZona(DATA.ZONA);
            TICKET.GetCabecera().setPuesto(DATA.PUESTO);

            TICKET.GetCabecera().setComensales(DATA.COMENSALES);

            // siodroid and sioges save and unlock, then lock in a second call made only if the
            // save succeeded. local uses one save-and-lock call. Any other connection kind leaves
            // OPResult null, which the completion treats as failure.
            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, TICKET);
                    if (OPResult==syTickets.syResult.syOK)
                        OPResult = syTickets.lockTicket(DATA.TRAINING, DATA.CAJA, TICKET.GetCabecera().getNumticket(), cMain.USUARIO);
                    break;
                case local:
                    OPResult = syTickets.saveTicketAndLock(DATA.TRAINING, TICKET, cMain.USUARIO);
                    break;
            }

            // Set after the save call, so the photo is in the returned object but was not part of
            // what was just sent.
            TICKET.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);

            // Unfrozen so the caller can edit the new ticket straight away.
            TICKET.UnFreeze();

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // On failure the handler gets null but the listener still gets TICKET, which
                    // is null for early failures and the built ticket when only the save or lock
                    // failed.
                    if(result==syTickets.syResult.syOK) {
                        cDBTicket.CreateTicketCompleted(OPResult, TICKET);
                        if(onNewTicketListener!=null) onNewTicketListener.onNewTicketCreated(OPResult, TICKET);
                    } else {
                        cDBTicket.CreateTicketCompleted(OPResult, null);
                        if(onNewTicketListener!=null) onNewTicketListener.onNewTicketCreated(OPResult, TICKET);
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
        public interface OnNewTicketListener{
            public void onNewTicketCreated(syTickets.syResult OPResult, sdTicket TICKET);
        }
    }

    /**
     * Front for ticket creation; the listener is captured when execute is called.
     */
    public static class cCommCreateTicket {


        public interface OnNewTicketListener{
            public void onNewTicketCreated(syTickets.syResult OPResult, sdTicket TICKET);
        }

        OnNewTicketListener onNewTicketListener = null;

        public void setOnNewTicketListener(final OnNewTicketListener oncCommCompleted){
            this.onNewTicketListener = oncCommCompleted;
        }

        public void execute(cCommCreateTicketData data){
            Thread cCommCreateTicket = new Thread (new cCommCreateTicket_Inner(data, onNewTicketListener));
            cCommCreateTicket.start();

        }
    }
    /**
     * COMENSALES defaults to 1 and is copied into the header.
     */
    public static class cCommCreateTicketData{
        public Boolean TRAINING;
        public String CAJA;
        public String TARIFA;
        public String ZONA;
        public String PUESTO;
        public Integer COMENSALES = 1;
    }


    /**
     * Releases the lock on a ticket and reports through UnlockTicketCompleted, which refreshes the
     * list.
     */
    public static class cCommUnlockTicket extends AsyncTask<cCommUnlockTicketData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private cCommUnlockTicketData DATA;
        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.unlockTicket(DATA.TRAINING,DATA.CAJA,DATA.CODIGO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommUnlockTicketData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // CODIGO must be non-null because it is unboxed before formatting.
            cDBTicket.UnlockTicketCompleted(OPResult, DATA.CAJA+"/"+cMain.dFormat.format( ((double) DATA.CODIGO)));

            if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,null);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommUnlockTicketData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }


    /**
     * Deletes a ticket by caja and number. String replies are shown as dialogs; other replies go
     * through DeleteTicketCompleted.
     */
    public static class cCommDeleteTicket extends AsyncTask<cCommDeleteTicketData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private Object RESULT_TMP;
        private cCommDeleteTicketData DATA;
        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            if (!pBasics.isNotNullAndEmpty(DATA.ONLYOWNER)) DATA.ONLYOWNER = "N";

            // PRINTKITCHEN defaults to true in the data class; ONLYOWNER gets the same "N"
            // fallback as in save-and-delete.
            RESULT_TMP = syTickets.deleteTicket(DATA.TRAINING,DATA.CAJA,DATA.CODIGO, DATA.USUARIO,DATA.ONLYOWNER, DATA.PRINTKITCHEN);

            if(RESULT_TMP==null)
                OPResult = syTickets.syResult.syERROR;
            else if(RESULT_TMP instanceof String){
                String r=(String)RESULT_TMP;

                if("IOERROR".equalsIgnoreCase(r)){
                    OPResult = syTickets.syResult.syIOERROR;
                } else {
                    OPResult = syTickets.syResult.syERROR;
                }

            } else {
                // Unlike save-and-delete, a non-String reply is cast straight to syResult here.
                OPResult = (syTickets.syResult) RESULT_TMP;
            }


            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommDeleteTicketData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // String replies are shown in a modal message with pMessage, not a toast. This path
            // skips DeleteTicketCompleted, so the list is not refreshed.
            if(RESULT_TMP instanceof String){

                if (pBasics.isEquals((String) RESULT_TMP, "USRBLOCK"))
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("USR_LOCK"));
                if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK"))
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("TERM_LOCK"));
                if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST"))
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("NOT_EXISTS"));
                if (pBasics.isEquals((String)RESULT_TMP, "IOERROR"))
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));

                if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,null);
            } else {
                // A null CODIGO is replaced with 0 in the caller's data so the formatting and the
                // cCommon notification get a number.
                if(DATA.CODIGO==null) DATA.CODIGO = 0;
                cDBTicket.DeleteTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(((double) DATA.CODIGO)), DATA.CAJA, DATA.CODIGO);
                if (oncCommCompleted != null) oncCommCompleted.onCompleted(result, null);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommDeleteTicketData{
        public Boolean TRAINING;
        public String USUARIO;
        public String ONLYOWNER;
        public String CAJA;
        public Integer CODIGO;
        public boolean PRINTKITCHEN = true;
    }


    /**
     * Sends a voucher payment for a ticket. There is no listener; the only feedback is the failure
     * toast.
     */
    public static class cCommValeTicket extends AsyncTask<cCommValeTicketData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;
        private cCommValeTicketData DATA;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.valeTicket(DATA.TRAINING,DATA.TICKET, DATA.PAGO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommValeTicketData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);

            // The toast code is built from the ticket header, so TICKET and its header must be
            // non-null.
            cDBTicket.ValeTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())));

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    public static class cCommValeTicketData{
        public Boolean TRAINING;
        public sdTicket TICKET;
        public sdTicketPago PAGO;
    }


    /**
     * Asks the server to print a gift ticket; failure shows the shared print error toast.
     */
    public static class cCommPrintTicketRegalo extends AsyncTask<cCommPrintTicketRegaloData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommPrintTicketRegaloData DATA;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.printTicketRegalo(DATA.TRAINING,DATA.CAJA,DATA.CODIGO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommPrintTicketRegaloData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

/** ATENCION

 El resultado de la tarea retornándolo a través de onPostExecute


 **/
@Override
protected void onPostExecute(syTickets.syResult result) {
        super.onPostExecute(result);

        cDBTicket.PrintTicketRegaloCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));

        }

@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        }}
    public static class cCommPrintTicketRegaloData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }


    /**
     * Prints a ticket; REPRINT defaults to false and is passed straight to syTickets.printTicket.
     */
    public static class cCommPrintTicket extends AsyncTask<cCommPrintTicketData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommPrintTicketData DATA;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.printTicket(DATA.TRAINING,DATA.CAJA,DATA.CODIGO,DATA.REPRINT);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommPrintTicketData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

/** ATENCION

 El resultado de la tarea retornándolo a través de onPostExecute


 **/
@Override
protected void onPostExecute(syTickets.syResult result) {
        super.onPostExecute(result);

        cDBTicket.PrintTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));

        }

@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        }}
    public static class cCommPrintTicketData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
        public Boolean REPRINT = false;
    }


    /**
     * Prints a proforma. Unlike the other print tasks it also calls a listener, which receives
     * OPResult and no ticket.
     */
    public static class cCommProformaTicket extends AsyncTask<cCommProformaTicketData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommProformaTicketData DATA;

        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        private syTickets.syResult RunThread(){

            OPResult = syTickets.proformaTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommProformaTicketData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



/** ATENCION

 El resultado de la tarea retornándolo a través de onPostExecute


 **/
@Override
protected void onPostExecute(syTickets.syResult result) {
        super.onPostExecute(result);

        cDBTicket.ProformaTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
        if(oncCommCompleted!=null) oncCommCompleted.onCompleted(OPResult,null);

        }

@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        }}
    public static class cCommProformaTicketData{
        public Boolean TRAINING;
        public String CAJA;
        public Integer CODIGO;
    }



    /**
     * Saves and locks a ticket under cMain.USUARIO without kitchen printing, then reports through
     * SaveTicketCompleted.
     */
    public static class cCommSaveTicketAndLockNoKitchen extends AsyncTask<cCommSaveTicketAndLockNoKitchenData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommSaveTicketAndLockNoKitchenData DATA;

        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.saveTicketAndLockNoKitchen(DATA.TRAINING,DATA.TICKET, cMain.USUARIO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndLockNoKitchenData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

/** ATENCION

 El resultado de la tarea retornándolo a través de onPostExecute


 **/
@Override
protected void onPostExecute(syTickets.syResult result) {
        super.onPostExecute(result);


        cDBTicket.SaveTicketCompleted(OPResult,DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())),DATA.TICKET.GetCabecera());

        // The listener gets back the same ticket object that was sent, whatever the result.
        if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,DATA.TICKET);
        }

@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        }}
    public static class cCommSaveTicketAndLockNoKitchenData{
        public Boolean TRAINING;
        public sdTicket TICKET;
    }


    /**
     * Same as the no-kitchen variant but uses saveTicketAndLock; both report the same way.
     */
    public static class cCommSaveTicketAndLock extends AsyncTask<cCommSaveTicketAndLockData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommSaveTicketAndLockData DATA;

        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            OPResult = syTickets.saveTicketAndLock(DATA.TRAINING,DATA.TICKET, cMain.USUARIO);
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketAndLockData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;

        }

/** ATENCION

 El resultado de la tarea retornándolo a través de onPostExecute


 **/
@Override
protected void onPostExecute(syTickets.syResult result) {
        super.onPostExecute(result);


        cDBTicket.SaveTicketCompleted(OPResult,DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())),DATA.TICKET.GetCabecera());

        if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,DATA.TICKET);
        }

@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        }

@Override
protected void onCancelled() {
        super.onCancelled();
        }}
    public static class cCommSaveTicketAndLockData{
        public Boolean TRAINING;
        public sdTicket TICKET;
    }



    /**
     * Saves without kitchen printing. UNLOCK and PRINT select the call, as listed below.
     */
    public static class cCommSaveTicketNoKitchen extends AsyncTask<cCommSaveTicketNoKitchenData, String, syTickets.syResult>{

        private syTickets.syResult OPResult;

        private cCommSaveTicketNoKitchenData DATA;
        private OncCommCompleted oncCommCompleted=null;

        private syTickets.syResult RunThread(){

            // UNLOCK false uses a plain no-kitchen save, whatever PRINT is. UNLOCK true with PRINT
            // true uses saveTicketAndUnlockAndPrint, the same call cCommSaveTicket makes. UNLOCK
            // true with PRINT false uses saveTicketAndUnlockNoKitchen.
            if (!DATA.UNLOCK){
                OPResult = syTickets.saveTicketNoKitchen(DATA.TRAINING,DATA.TICKET);
            } else {
                if (DATA.PRINT)
                    OPResult = syTickets.saveTicketAndUnlockAndPrint(DATA.TRAINING, DATA.TICKET);
                else
                    OPResult = syTickets.saveTicketAndUnlockNoKitchen(DATA.TRAINING, DATA.TICKET);
            }
            return OPResult;
        }


        @Override
        protected syTickets.syResult doInBackground(cCommSaveTicketNoKitchenData... datas) {

            DATA=datas[0];
            return this.RunThread();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }


        /** ATENCION

         El resultado de la tarea retornándolo a través de onPostExecute


         **/
        @Override
        protected void onPostExecute(syTickets.syResult result) {
            super.onPostExecute(result);


            cDBTicket.SaveTicketCompleted(OPResult,DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())),DATA.TICKET.GetCabecera());

            if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,DATA.TICKET);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }}
    /**
     * Defaults are unlock without printing.
     */
    public static class cCommSaveTicketNoKitchenData{
        public Boolean TRAINING;
        public sdTicket TICKET;
        public boolean PRINT = false;
        public boolean UNLOCK = true;
    }
    /**
     * The Thread-based save. Its choices match cCommSaveTicketNoKitchen except that the no-print
     * calls are the kitchen-printing variants.
     */
    private static class cCommSaveTicket_Inner implements Runnable  {

        private syTickets.syResult OPResult;
        private cCommSaveTicketData DATA;
        private OncCommCompleted oncCommCompleted=null;

        public cCommSaveTicket_Inner(cCommSaveTicketData data, OncCommCompleted oncCommCompleted){
            this.DATA=data;
            this.oncCommCompleted=oncCommCompleted;
        }

        private void RunThread(){

            // UNLOCK false keeps the lock with a plain save; otherwise PRINT chooses between
            // unlock-and-print and plain unlock.
            if (!DATA.UNLOCK){
                OPResult = syTickets.saveTicket(DATA.TRAINING,DATA.TICKET);
            } else {
                if (DATA.PRINT)
                    OPResult = syTickets.saveTicketAndUnlockAndPrint(DATA.TRAINING, DATA.TICKET);
                else
                    OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, DATA.TICKET);
            }

            onPostExecute(OPResult);
        }

        @Override
        public void run() {
            RunThread();
        }

        protected void onPostExecute(final syTickets.syResult result) {
            // this is executed on the main thread after the process is over
            // update your UI here

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // On the main thread: the toast and list refresh run first, then the listener
                    // gets the same ticket object.
                    cDBTicket.SaveTicketCompleted(OPResult,DATA.TICKET.GetCabecera().getCaja()+"/"+cMain.dFormat.format( ((double) DATA.TICKET.GetCabecera().getNumticket())),DATA.TICKET.GetCabecera());
                    if(oncCommCompleted!=null) oncCommCompleted.onCompleted(result,DATA.TICKET);
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Front for cCommSaveTicket_Inner; the listener set before execute is the one the thread uses.
     */
    public static  class  cCommSaveTicket {
        private OncCommCompleted oncCommCompleted=null;

        public void SetOncCommCompleted(final OncCommCompleted oncCommCompleted){
            this.oncCommCompleted=oncCommCompleted;
        }

        public void execute(cCommSaveTicketData data){
            Thread cCommSaveTicket = new Thread (new cCommSaveTicket_Inner(data, oncCommCompleted));
            cCommSaveTicket.start();

        }

        public void cCommSaveTicket() {}
    }
    /**
     * Same defaults as the no-kitchen data class: unlock, no print.
     */
    public static class cCommSaveTicketData{
        public Boolean TRAINING;
        public sdTicket TICKET;
        public boolean PRINT = false;
        public boolean UNLOCK = true;
    }

}
