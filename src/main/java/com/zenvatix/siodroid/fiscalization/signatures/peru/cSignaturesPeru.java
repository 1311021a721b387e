/*
 * Turns a sales ticket into a fiscal document payload, sends it through the REST request matching
 * its document type, and stores the returned hash and QR values back on the ticket.
 * fiscalizeTicket and fiscalizeAbono call processReceipt, which uses composeTipoDocumento to pick
 * "01", "03" or "07". processReceipt also reads the company and client tables, the ticket's tax
 * and line lists and a config key. One of the fiscalize* methods then runs a cRestfulSend*
 * request, and its onFinished hands the outcome to manageResult. preFiscalize* build the same
 * payload but only return it as JSON. For type "07", changeSign and changeItemSign negate amounts,
 * while the tax summary totals are forced positive through absolute.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pNumberToLetterSpanish;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.fiscalization.signatures.cSignatureSkeleton;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruDataExchange;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruDataExchangeResponse;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruElementosAdicionales;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cRucInformation;
import com.zenvatix.siodroid.fiscalization.signatures.peru.restful.cRestfulBase;
import com.zenvatix.siodroid.fiscalization.signatures.peru.restful.cRestfulGetRuc;
import com.zenvatix.siodroid.fiscalization.signatures.peru.restful.cRestfulSendBoleta;
import com.zenvatix.siodroid.fiscalization.signatures.peru.restful.cRestfulSendFactura;
import com.zenvatix.siodroid.fiscalization.signatures.peru.restful.cRestfulSendNotaCredito;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fiscal signature implementation whose outcome reaches callers only through iFiscalizeCallback,
 * because each request reports back asynchronously through its onFinished.
 */
public class cSignaturesPeru extends cSignatureSkeleton {

    /**
     * Drops both stored fiscal keys from every non-null ticket in the array; a null array or null
     * entries are skipped without error.
     */
    public static void removeHashes(sdTicket[] tickets) {
        if (tickets != null) {
            for (sdTicket ticket : tickets) {
                if (ticket != null) {
                    ticket.DeleteInfoExtraTicket("PERU_HASH_CODE");
                    ticket.DeleteInfoExtraTicket("PERU_QR_CODE");
                }
            }
        }
    }
    /**
     * Answers from the database instead of an in-memory ticket: it is true only when
     * td_InfoExtraTicket holds a PERU_HASH_CODE row for this till and ticket whose Valor passes
     * isNotNullAndEmpty.
     */
    public static boolean IsFiscalized(String codigoCaja, int codigoTicket) {
        boolean retornar = false;

        gsGenericDataSource dataSource = new gsGenericDataSource(null);
        dataSource.setIsReadOnly(true);
        dataSource.setConnectionId("main");
        // The till code is passed through pBasics.Normalize before it goes inside the quotes; the
        // ticket number is numeric, so it goes in unquoted.
        dataSource.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" + pBasics.Normalize(codigoCaja) + "' and CodigoTicket = " + String.valueOf(codigoTicket) + " and Clase = 'PERU_HASH_CODE'");
        dataSource.ActivateDataConnection(false);
        if (dataSource.GetCursor().getCount() > 0) {
            // Only the first matching row is examined, even if several rows exist.
            dataSource.GetCursor().moveToFirst();
            if (pBasics.isNotNullAndEmpty(dataSource.GetCursor().getString("Valor"))) {
                retornar = true;
            }
        }
        // Closing and destroying happen after the cursor is read, so the result must already be in
        // retornar at this point.
        dataSource.CloseDataConnection();
        dataSource.Destroy();

        return retornar;
    }

    @Override
    protected void cancelDialogAction() throws RemoteException { }
    @Override
    protected void onDismissDialog() throws RemoteException { }

    @Override
    public boolean siocloudRequired() {
        return false;
    }

    /**
     * Builds the payload without a source ticket, so a type "07" document sent this way carries no
     * related document or discrepancy entry.
     */
    @Override
    public void fiscalizeTicket(final sdTicket ticket, final boolean silenced, final iFiscalizeCallback callback) {
        if (ticket != null) {
            cPeruDataExchange receipt = processReceipt(ticket, null);

            // composeTipoDocumento returns only "01", "03" or "07", so exactly one branch runs and
            // no default case is needed.
            switch (receipt.TipoDocumento) {
                case "01":
                    fiscalizeFactura(ticket, receipt, silenced, callback);
                    break;
                case "03":
                    fiscalizeBoleta(ticket, receipt, silenced, callback);
                    break;
                case "07":
                    fiscalizeNotaCredito(ticket, receipt, silenced, callback);
                    break;
            }
        } else {
            // Unlike the request outcomes, which are posted to the main looper, this result is
            // delivered synchronously on the calling thread.
            if (callback != null)
                callback.processed(FiscalizeResult.ReceiptIsNull, null);
        }
    }

    /**
     * Same routing as fiscalizeTicket, but it passes ticketAbono so processReceipt can attach the
     * source document. The document type still comes from ticket, not ticketAbono.
     */
    @Override
    public void fiscalizeAbono(final sdTicket ticket, sdTicket ticketAbono, final boolean silenced, final iFiscalizeCallback callback) {
        if (ticket != null) {
            cPeruDataExchange receipt = processReceipt(ticket, ticketAbono);

            switch (receipt.TipoDocumento) {
                case "01":
                    fiscalizeFactura(ticket, receipt, silenced, callback);
                    break;
                case "03":
                    fiscalizeBoleta(ticket, receipt, silenced, callback);
                    break;
                case "07":
                    fiscalizeNotaCredito(ticket, receipt, silenced, callback);
                    break;
            }
        } else {
            if (callback != null)
                callback.processed(FiscalizeResult.ReceiptIsNull, null);
        }
    }

    /**
     * Builds exactly what fiscalizeTicket would send and serializes it with Gson, without any
     * network call or change to the ticket. A null ticket gives an empty string.
     */
    @Override
    public String preFiscalizeTicket(sdTicket ticket) {
        String returnValue = "";

        if (ticket != null) {
            cPeruDataExchange receipt = processReceipt(ticket, null);
            returnValue = new GsonBuilder().create().toJson(receipt, cPeruDataExchange.class);
        }

        return returnValue;
    }

    /**
     * JSON counterpart of fiscalizeAbono; with a "07" ticket and a non-null ticketAbono the output
     * includes the Relacionados and Discrepancias entries.
     */
    @Override
    public String preFiscalizeAbono(sdTicket ticket, sdTicket ticketAbono) {
        String returnValue = "";

        if (ticket != null) {
            cPeruDataExchange receipt = processReceipt(ticket, ticketAbono);
            returnValue = new GsonBuilder().create().toJson(receipt, cPeruDataExchange.class);
        }

        return returnValue;
    }

    /**
     * The dialog is shown only when not silenced and is dismissed inside onFinished before
     * manageResult. This ordering means it closes on every status, including errors.
     */
    protected void fiscalizeBoleta(final sdTicket ticket, final cPeruDataExchange receipt, final boolean silenced, final iFiscalizeCallback callback) {
        if (!silenced)
            showDialog();

        final cRestfulSendBoleta boleta = new cRestfulSendBoleta(receipt);
        boleta.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {
                if (!silenced)
                    dismissDialog();

                manageResult(ticket, callback, status, result);
            }
            @Override
            public void onStep(String step) {}
        });
        // The method returns nothing; success or failure is known only once onFinished reaches
        // manageResult.
        boleta.Run();
    }
    /**
     * Same flow as fiscalizeBoleta; only the request class differs.
     */
    protected void fiscalizeFactura(final sdTicket ticket, final cPeruDataExchange receipt, final boolean silenced, final iFiscalizeCallback callback) {
        if (!silenced)
            showDialog();

        final cRestfulSendFactura factura = new cRestfulSendFactura(receipt);
        factura.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {
                if (!silenced)
                    dismissDialog();

                manageResult(ticket, callback, status, result);
            }
            @Override
            public void onStep(String step) {}
        });
        factura.Run();
    }
    /**
     * Same flow as fiscalizeBoleta, using the credit-note request; the payload already carries
     * negated amounts from processReceipt.
     */
    protected void fiscalizeNotaCredito(final sdTicket ticket, final cPeruDataExchange receipt, final boolean silenced, final iFiscalizeCallback callback) {
        if (!silenced)
            showDialog();

        final cRestfulSendNotaCredito notaCredito = new cRestfulSendNotaCredito(receipt);
        notaCredito.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {
                if (!silenced)
                    dismissDialog();

                manageResult(ticket, callback, status, result);
            }
            @Override
            public void onStep(String step) {}
        });
        notaCredito.Run();
    }

    /**
     * Maps a request status to a FiscalizeResult. Every branch posts its work to the main looper,
     * so ticket updates and callbacks run on the main thread whatever thread onFinished used.
     */
    protected void manageResult(sdTicket ticket, iFiscalizeCallback callback, cRestfulBase.RequestResultStatus status, final Object result) {
        switch (status) {
            case Succesful:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // Only a cPeruDataExchangeResponse updates the ticket. Any other
                            // result, including null, still reaches the FiscalizedOK callback
                            // below without storing anything.
                            if (result instanceof cPeruDataExchangeResponse) {
                                // Old hash and QR lines are deleted before the new values are set,
                                // so a repeated fiscalization leaves the values from this
                                // response.
                                if (ticket.GetInfoExtraTicket() != null) {
                                    ticket.DeleteLineaInfoExtra("PERU_HASH_CODE");
                                    ticket.DeleteLineaInfoExtra("PERU_QR_CODE");
                                }

                                cPeruDataExchangeResponse response = (cPeruDataExchangeResponse) result;
                                ticket.SetInfoExtraTicket("PERU_HASH_CODE", response.CodigoHash);
                                ticket.SetInfoExtraTicket("PERU_QR_CODE", response.CodigoQr);
                            }
                        }

                        // FiscalizedOK is reported whenever the status is Succesful, whether or
                        // not hash and QR were stored.
                        if (callback != null)
                            callback.processed(FiscalizeResult.FiscalizedOK, null);
                    }
                });
                break;
            case Error:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The message is chosen by type. An Exception gives getMessage(), a String
                        // is used as is, any other object gives toString(), and null gives a null
                        // message. Exception is tested first so its message is preferred over its
                        // toString().
                        if (result instanceof Exception) {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, ((Exception) result).getMessage());
                        } else if (result instanceof String) {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, (String) result);
                        } else if (result != null) {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, result.toString());
                        } else {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, null);
                        }
                    }
                });
                break;
            case ServerNotFound:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The result object is forwarded as the message text for the
                        // ServerNotFound outcome.
                        if (callback != null)
                            callback.processed(FiscalizeResult.ServerNotFound, (String) result);
                    }
                });
                break;
            // Any status not handled above is reported as FiscalizationError, with the result's
            // toString() or a null message.
            default:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, result.toString());
                        } else {
                            if (callback != null)
                                callback.processed(FiscalizeResult.FiscalizationError, null);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads the hash from the ticket held in memory, not from the database as IsFiscalized does.
     * It returns "" when the ticket or the PERU_HASH_CODE entry is missing.
     */
    public static String retrieveHash(sdTicket cachedTicket) {
        String returnValue = "";

        if (cachedTicket != null) {
            sdTicketInfoExtra info = cachedTicket.GetInfoExtraTicket("PERU_HASH_CODE");
            if (info != null) {
                returnValue = info.getValor();
            }
        }

        return returnValue;
    }

    /**
     * Assembles the full payload from the ticket header, company row, client row, tax list, line
     * list and config. TipoDocumento is set early because every later changeSign and
     * changeItemSign call depends on it.
     */
    protected cPeruDataExchange processReceipt(sdTicket ticket, sdTicket ticketAbono) {
        cPeruDataExchange data = new cPeruDataExchange();

        // getNumfiscal().intValue() drops any fractional part before composeDocument formats the
        // number.
        data.IdDocumento = composeDocument(ticket.GetCabecera().getSerieFiscal(), ticket.GetCabecera().getIdLocal(), ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal().intValue());
        data.TipoDocumento = composeTipoDocumento(ticket);
        Date ticketDate = pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro());
        // Date and time come from the same collection timestamp. The English locale gives fixed
        // ASCII digits in both fields.
        data.FechaEmision = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(ticketDate);
        data.HoraEmision = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(ticketDate);
        data.Moneda = "PEN";
        data.TipoOperacion = "0101";

        // Info del emisor
        gsGenericDataSource dataSource = new gsGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery("SELECT * from t0_Empresa");
        dataSource.ActivateDataConnection();
        Cursor cursorData = dataSource.GetCursor().getCursor();
        // Only the first t0_Empresa row is used. If the table is empty, every Emisor field,
        // including TipoDocumento, keeps its default.
        if (cursorData.getCount()>0)
            cursorData.moveToFirst();
        else
            cursorData = null;
        if (cursorData != null) {
            data.Emisor.NombreLegal = cursorData.getString(cursorData.getColumnIndex("NombreFiscal"));
            data.Emisor.NombreComercial = cursorData.getString(cursorData.getColumnIndex("NombreComercial"));
            data.Emisor.NroDocumento = cursorData.getString(cursorData.getColumnIndex("NIF"));
            data.Emisor.Direccion = cursorData.getString(cursorData.getColumnIndex("Direccion"));
            data.Emisor.Departamento = cursorData.getString(cursorData.getColumnIndex("Poblacion"));
            data.Emisor.Provincia = cursorData.getString(cursorData.getColumnIndex("Provincia"));
            data.Emisor.Email = cursorData.getString(cursorData.getColumnIndex("Email"));
            data.Emisor.Ubigeo = cursorData.getString(cursorData.getColumnIndex("CPostal"));
            data.Emisor.Urbanizacion = cursorData.getString(cursorData.getColumnIndex("Urbanizacion"));
            data.Emisor.Distrito = cursorData.getString(cursorData.getColumnIndex("Distrito"));
            data.Emisor.TipoDocumento = "6";
        }
        dataSource.CloseDataConnection();
        dataSource.Destroy();

        // Info del Receptor
        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
            // Runs only when the header has a client code; its quotes are doubled so it stays
            // inside the SQL literal.
            dataSource = new gsGenericDataSource(null);
            dataSource.setConnectionId("main");
            dataSource.setQuery("SELECT * from tm_Clientes where Codigo = '" + ticket.GetCabecera().getCliente().replace("'", "''") + "'");
            dataSource.ActivateDataConnection();
            cursorData = dataSource.GetCursor().getCursor();
            if (cursorData.getCount()>0)
                cursorData.moveToFirst();
            else
                cursorData = null;
            if (cursorData != null) {
                data.Receptor.NombreLegal = cursorData.getString(cursorData.getColumnIndex("Nombre"));
                data.Receptor.NombreComercial = cursorData.getString(cursorData.getColumnIndex("Nombre"));
                // The NIF column takes priority. A client with NIF "20123" gets NroDocumento
                // "20123" and type "6"; a client with an empty NIF gets NIF2 and type "1".
                if (pBasics.isNotNullAndEmpty(cursorData.getString(cursorData.getColumnIndex("NIF")))) {
                    data.Receptor.NroDocumento = cursorData.getString(cursorData.getColumnIndex("NIF"));
                    data.Receptor.TipoDocumento = "6";
                } else {
                    data.Receptor.NroDocumento = cursorData.getString(cursorData.getColumnIndex("NIF2"));
                    data.Receptor.TipoDocumento = "1";
                }
                data.Receptor.Direccion = cursorData.getString(cursorData.getColumnIndex("Direccion"));
                data.Receptor.Departamento = cursorData.getString(cursorData.getColumnIndex("Poblacion"));
                data.Receptor.Provincia = cursorData.getString(cursorData.getColumnIndex("Provincia"));
                data.Receptor.Email = cursorData.getString(cursorData.getColumnIndex("Email"));
            }
            // If the client code matched no row, the Receptor fields stay at their defaults rather
            // than getting the generic values below.
            dataSource.CloseDataConnection();
            dataSource.Destroy();
        } else {
            // Without a client, the receptor gets this fixed document number, type "1" and a
            // generic name.
            data.Receptor.NroDocumento = "11111111";
            data.Receptor.TipoDocumento = "1";
            data.Receptor.NombreLegal = "Cliente varios";
            data.Receptor.NombreComercial = "Cliente varios";
        }

        // Info de impuestos globales
        synchronized (ticket.impuestosTicketLockObject) {
            // The tax list is read while holding impuestosTicketLockObject, so other code using
            // that lock cannot change it during the loop.
            if (ticket.GetImpuestosTicket() != null) {
                for (sdTicketImpuesto impuesto : ticket.GetImpuestosTicket()) {
                    // Codes "2" and "3" are matched first even though default is written first.
                    // Any other code goes to default, where a zero rate counts as Inafectas.
                    // Example: taxes at 18% with base 100, cuota 18 and base 50, cuota 9 give
                    // Gravadas 150, TotalIgv 27 and CalculoIgv 18.
                    switch (impuesto.getCodigo_Impuesto()) {
                        default:
                            if (impuesto.getPorcentaje().floatValue() == 0.0F) {
                                // changeSign followed by absolute makes these sums positive for
                                // every type. For "07", a base of 100 becomes -100 and then 100
                                // again.
                                data.Inafectas += absolute(changeSign(impuesto.getBase_Imponible().floatValue(), data.TipoDocumento));
                            } else {
                                data.Gravadas += absolute(changeSign(impuesto.getBase_Imponible().floatValue(), data.TipoDocumento));
                                data.TotalIgv += absolute(changeSign(impuesto.getCuota().floatValue(), data.TipoDocumento));
                                // The rate is overwritten per taxed entry, so the last non-zero
                                // rate in the list wins.
                                data.CalculoIgv = impuesto.getPorcentaje().floatValue();
                            }
                            break;
                        case "2":
                            data.Exoneradas += absolute(changeSign(impuesto.getBase_Imponible().floatValue(), data.TipoDocumento));
                            break;
                        case "3":
                            data.Inafectas += absolute(changeSign(impuesto.getBase_Imponible().floatValue(), data.TipoDocumento));
                            break;
                    }
                }
            }
        }

        // Info de las lineas
        synchronized (ticket.lineasLockObject) {
            // A line is sent unless its Estado is "D" or its ImporteTotal is zero. Its supplements
            // are checked separately, even when the parent line was skipped.
            if (ticket.GetLineasTicket() != null) {
                for (sdTicketLinea linea : ticket.GetLineasTicket()) {
                    if (!pBasics.isEquals("D", linea.getEstado()) && linea.getImporteTotal().floatValue() != 0.0F) {
                        // Passing the current list size makes Ids consecutive in add order. A
                        // parent added as Id 1 has its first supplement added as Id 2.
                        cPeruDataExchange.cItem newItem = composeItem(data.Items.size(), linea);
                        newItem = changeItemSign(newItem, data.TipoDocumento);
                        data.Items.add(newItem);
                    }

                    if (linea.getSuplementos() != null) {
                        for (sdTicketLinea lineaSuplemento : linea.getSuplementos()) {
                            // Supplements are filtered on a non-null ImporteTotal rather than a
                            // non-zero one, so zero-amount supplements are still sent.
                            if (!pBasics.isEquals("D", lineaSuplemento.getEstado()) && lineaSuplemento.getImporteTotal() != null) {
                                cPeruDataExchange.cItem newItem = composeItem(data.Items.size(), lineaSuplemento);
                                newItem = changeItemSign(newItem, data.TipoDocumento);
                                data.Items.add(newItem);
                            }
                        }
                    }
                }
            }
        }

        // The config value selects which additional elements are sent; each one becomes a code and
        // description pair, and a null list adds nothing.
        String adicionalesCodes = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_SELECT");
        ArrayList<cPeruElementosAdicionales.Elemento> adicionales = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(adicionalesCodes);
        if (adicionales != null) {
            for (cPeruElementosAdicionales.Elemento elemento : adicionales) {
                data.DatoAdicionales.add(new cPeruDataExchange.cDatosAdicionales(elemento.Codigo, elemento.Descripcion));
            }
        }

        // Header totals keep their sign, unlike the tax summaries. A "07" ticket with importe
        // 25.50 gets TotalVenta -25.50, and its amount in words is built from -25.50.
        data.DescuentoGlobal = changeSign(ticket.GetCabecera().getImporte_Descuentos().floatValue(), data.TipoDocumento);

        data.TotalVenta = changeSign(ticket.GetCabecera().getImporte().floatValue(), data.TipoDocumento);
        // changeSign(0, ...) gives 0.0, or -0.0 for "07", because negating a double zero flips its
        // sign bit.
        data.TotalOtrosTributos = changeSign(0, data.TipoDocumento);
        data.MontoEnLetras = importeEnLetras((float)changeSign(ticket.GetCabecera().getImporte().floatValue(), data.TipoDocumento));

        data.PlacaVehiculo = null;
        data.MontoPercepcion = changeSign(0, data.TipoDocumento);
        data.MontoDetraccion = changeSign(0, data.TipoDocumento);
        data.TipoDocAnticipio = null;
        data.MonedaAnticipo = null;
        data.MontoAnticipo = changeSign(0, data.TipoDocumento);
        data.DatosGuiaTransportista = null;
        data.OtrosDocumentosRelacionados = new String[]{};

        data.CalculoDetraccion = changeSign(0, data.TipoDocumento);
        // The branch code comes from cTicket.GetEmpresaIdLocal() rather than from this ticket's
        // header.
        data.CodigoSucursal = cTicket.GetEmpresaIdLocal();

        data.TotalIsc = changeSign(0, data.TipoDocumento);
        data.CalculoIsc = changeSign(0, data.TipoDocumento);

        data.Gratuitas = changeSign(0, data.TipoDocumento);

        // Info adicional relativa al documento si corresponde
        if (pBasics.isEquals("07", data.TipoDocumento) && (ticketAbono != null)) {
            // añadir el documento de origen como relacionado
            String relatedTipoDocumento = composeTipoDocumento(ticketAbono);
            // The related id uses the source ticket's serie, caja and number. Its document type
            // comes from composeTipoDocumento on the source ticket itself.
            String relatedIdDocument = composeDocument(ticketAbono.GetCabecera().getSerieFiscal(),
                    ticket.GetCabecera().getIdLocal(),
                    ticketAbono.GetCabecera().getCajaFiscal(),
                    ticketAbono.GetCabecera().getNumfiscal().intValue());
            data.Relacionados.add(new cPeruDataExchange.cRelacionado(relatedIdDocument, relatedTipoDocumento));
            // Every credit note with a source ticket gets this one fixed discrepancy code and
            // text.
            data.Discrepancias.add(new cPeruDataExchange.cDiscrepancias(relatedIdDocument, "03", "CORRECION POR ERROR EN LA DESCRIPCION"));
        }

        return data;
    }
    /**
     * Returns the serie, a dash and the number. With serie "B001" and 123.0 the result is
     * "B001-123", and a null or empty serie gives "-123". The "########" pattern has no fraction
     * digits, so the number is shown as a whole number. caja must parse with Integer.valueOf.
     */
    protected String composeDocument(String serie, String idLocal, String caja, double documento) {
        DecimalFormat formatterCaja = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        DecimalFormat formatterDocumento = new DecimalFormat("########", psCommon.siodroidDecimalFormatSymbols);

        String prefix = "";
        if (pBasics.isNotNullAndEmpty(serie))
            prefix = serie;

        // the caja is formatted but not part of the document id
        formatterCaja.format(Integer.valueOf(caja));

        return prefix + "-" + formatterDocumento.format(documento);
    }
    /**
     * Tipo "A" always gives "07". Otherwise a client with serie "B001" gives "03", a client with
     * serie "F001" gives "01", and no client gives "03". When a client is set, the serie must be
     * non-null because startsWith is called on it.
     */
    protected String composeTipoDocumento(sdTicket ticket) {
        if ((ticket.GetCabecera().getTipo() != null) && ticket.GetCabecera().getTipo().equals("A"))
            return "07";
        else if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
            if (ticket.GetCabecera().getSerieFiscal().startsWith("B"))
                return "03";
            else
                return "01";
        } else
            return "03";
    }
    /**
     * The rounding factor is 10 raised to cCore.currencyDecimals, which is 100 for two decimals.
     * The amount is rounded with it before being spelled out with the "SOLES" currency word.
     */
    protected String importeEnLetras(float importe) {
        double roundingFactor = cCore.pow(10.0, cCore.currencyDecimals);
        return pNumberToLetterSpanish.convertNumberToLetter(cCore.round(Float.valueOf(importe), roundingFactor).floatValue(), "SOLES", true);
    }

    /**
     * Copies one ticket line into a payload item. i is the zero-based position, so the first item
     * gets Id 1. Quantities and amounts are taken with their stored sign; changeItemSign adjusts
     * them afterwards.
     */
    protected cPeruDataExchange.cItem composeItem(int i, sdTicketLinea linea) {
        cPeruDataExchange.cItem item = new cPeruDataExchange.cItem();
        item.Id = i + 1;
        item.Cantidad = linea.getUnidades().floatValue();
        item.UnidadMedida = "NIU";
        item.CodigoItem = linea.getCodigoArticulo();
        item.Descripcion = linea.getNombreArticulo();
        item.PrecioUnitario = linea.getImporteArticulo().floatValue();
        item.PrecioReferencial = linea.ImporteArticuloBase.floatValue();
        item.TipoPrecio = "01";
        item.CodigoSunat = cTicket.GetArticuloIdFiscalByCodigo(linea.getCodigoArticulo());
        // Only the first tax of the line decides the type: "1" maps to "10", "2" to "20" and "3"
        // to "30". A line without taxes gets "10", and any other code leaves the item's default.
        if ((linea.getImpuestos() != null) && (linea.getImpuestos().size() > 0)) {
            switch (linea.getImpuestos().get(0).getImpuesto()) {
                case "1":
                    item.TipoImpuesto = "10";
                    break;
                case "2":
                    item.TipoImpuesto = "20";
                    break;
                case "3":
                    item.TipoImpuesto = "30";
                    break;
            }
        } else
            item.TipoImpuesto = "10";
        // Tax is the gap between total and base, so 118 and 100 give 18. A line without taxes
        // keeps the default.
        if ((linea.getImpuestos() != null) && (linea.getImpuestos().size() > 0))
            item.Impuesto = linea.getImporteTotal() - linea.ImporteTotalBase;

        item.ImpuestoSelectivo = 0;
        item.OtroImpuesto = 0;

        item.Descuento = linea.getPorcentajeDescuento().floatValue();
        // With 3 units at 10.00 and a line total of 27.00, the discount is 30.00 - 27.00 = 3.00.
        item.Descuento = linea.getUnidades() * linea.getImporteArticulo() - linea.getImporteTotal();     // esto es el descuento

        item.PlacaVehiculo = null;

        // TotalVenta and Suma both carry the line total, while ValorVenta below carries the line
        // base total.
        item.TotalVenta = linea.getImporteTotal().floatValue();
        item.Suma = linea.getImporteTotal().floatValue();

        item.ValorUnitario = linea.ImporteArticuloBase.floatValue();
        item.ValorVenta = linea.ImporteTotalBase.floatValue();

        return item;
    }
    /**
     * Changes the item in place and returns the same object. For "07" it negates quantity,
     * discount, sums and tax, but leaves the unit prices and reference price positive.
     */
    protected cPeruDataExchange.cItem changeItemSign(cPeruDataExchange.cItem item, String tipoDocumento) {
        if (pBasics.isEquals("07", tipoDocumento)) {
            item.Cantidad = -item.Cantidad;
            item.Descuento = -item.Descuento;
            item.Suma = -item.Suma;
            item.TotalVenta = -item.TotalVenta;
            item.ValorVenta = -item.ValorVenta;
            item.Impuesto = -item.Impuesto;
        }

        return item;
    }

    /**
     * Negates only for "07", so -5 stays -5 on "01" and becomes 5 on "07".
     */
    protected double changeSign(double value, String tipoDocumento) {
        if (pBasics.isEquals("07", tipoDocumento))
            return -value;
        else
            return value;
    }
    protected double absolute(double value) {
        return Math.abs(value);
    }

    /**
     * Receives the lookup outcome; on failure resultInformation is null.
     */
    public interface iRucInformationCallback {
        void completed(boolean success, cRucInformation resultInformation);
    }
    /**
     * A Succesful status passes the result cast to cRucInformation; any other status reports false
     * with null. Unlike manageResult, the callback is called directly on whatever thread runs
     * onFinished, not posted to the main looper.
     */
    public static void GetRucInCloud(final String rucNumber, final iRucInformationCallback callback) {
        cRestfulGetRuc tasker = new cRestfulGetRuc(rucNumber);
        tasker.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(cRestfulBase.RequestResultStatus completed, Object result) {
                switch (completed) {
                    case Succesful:
                        if (callback != null)
                            callback.completed(true, (cRucInformation) result);
                        break;
                    default:
                        if (callback != null)
                            callback.completed(false, (cRucInformation) null);
                        break;
                }
            }
            @Override
            public void onStep(String step) {}
        });
        tasker.Run();
    }
}
