/*
 * Serves tickets to the rest of the program from two sides. Static helpers answer master-data
 * questions through Query and QueryFirst, which open the named connection on demand, copy every
 * row into ContentValues and close the cursor; prices, fees, tips and barcode splitting are worked
 * out from those rows and the CLNT or CAJA configuration. Stored tickets go through one zTicket
 * per database: getzTicket builds it lazily, and CreateDatabaseConnections discards it so the next
 * call rebuilds it. Inside zTicket, loading (CabeceraFromRow, LineaFromRow, PagoFromRow) and
 * saving (CabeceraToValues, LineaToValues, PagoToValues) map the same columns in both directions,
 * and document numbers come from CAJA counters guarded by the cTicket class monitor. Printing
 * builds a TicketData or VoucherData that PrintData sends through an XML template, with one logo
 * mark shared by all printers.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataLogger;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.commons.structs.VoucherData;
import com.zenvatix.siodroid.database.cDBTicket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Ticket service. The static part reads master data by code, prices articles by tariff, works out
 * totals, change, tips and fees, edits ticket headers, composes invoice numbers, carries payment
 * terminal data and splits weighed barcodes. The inner zTicket works on the stored tickets of one
 * database ("main" or "training"): load, save, lock, number, duplicate, void, vouchers and
 * printing. Master data is always read from "main".
 */
public class cTicket {

    /** Company row (t0_Empresa), opened by CreateDatabaseConnections. */
    public static gsGenericDataSource gds_Empresa;

    /**
     * One mark for all printers: getPRINTERINITIALIZED returns it for any non-null device, so once
     * one printer has loaded the logo the others skip the load too, until
     * cCocina.ClearPrintersLogo clears the mark.
     */
    private static boolean PRINTERINITIALIZED = false;

    /**
     * Built lazily by getzTicket(boolean), one per database; CreateDatabaseConnections sets both
     * back to null.
     */
    private static zTicket zTicketMain = null;
    /**
     * The training instance points at the "training" connection and uses the counter keys with the
     * "T" suffix.
     */
    private static zTicket zTicketTraining = null;

    /** Tax rows by code, kept until clearImpuestosIva. */
    private static final java.util.HashMap<String, ContentValues> impuestosIva = new java.util.HashMap<String, ContentValues>();

    //<editor-fold desc="Nested types">

    /** Data of a card transaction as a payment terminal reports it. */
    public static class PaymentStructCommon {
        public String terminalID = "";
        public String merchantID = "";
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String carholderType = "";
        public String carholderName = "";
        public String carholderNumber = "";
        public String carholderExpires = "";
        /**
         * Captured signature. BuildVoucherData stores it as PNG bytes, and a merchant copy asks
         * for a signature only when this is null.
         */
        public Bitmap carholderSignature = null;
        /**
         * Kept as text; BuildVoucherData reads it with parseFloat (comma or point accepted) to add
         * a gratuity, and unreadable text counts as 0.
         */
        public String transactionAmount = "";
        public String traceNumber = "";
        public String referenceNumber = "";
        public String authCode = "";
        public String RRN = "";
        public String AID = "";
        /**
         * Maps to PAYMENT_PREAUTH: SaveInfoPaymentToPago writes "S" when true, and only "S" reads
         * back as true.
         */
        public boolean onlyAuth = false;
        public String cardBrand = "";
        public String transactionType = "";
        public String transactionResult = "";
        /**
         * Stored as PAYMENT_DATETIME. When null, SaveInfoPaymentToPago stores the current time and
         * BuildVoucherData prints the current time.
         */
        public Date transactionTime;
        public String entryMethod = "";
        public String purchaseSequence = "";
        public String transactionSymbol = "";
        /**
         * Carried unchanged to and from PAYMENT_INFOEXTRA.
         */
        public String infoExtra;

        public PaymentStructCommon() {
        }
    }

    /** A weighed (scale) barcode split into article code, price and units. */
    public static class CBARPORPESOINFO {
        /**
         * Stays false unless the code has 13 digits and starts with one of the two configured
         * prefixes.
         */
        public boolean isValid = false;
        public String codigo = "";
        /**
         * Null for a weight code, whose article is then priced by tariff; set from the code for a
         * price code.
         */
        public Float precio = 0f;
        /**
         * Grams read as units for a weight code (01234 becomes 1.234); 1 for a price code.
         */
        public Float unidades = 0f;
    }

    /** Summary of a ticket as the server answers it. */
    public static class TicketInfo {
        public String Caja;
        public Integer Codigo;
        public String Estado;
        public String Owner;
        /**
         * CodigoCocina read as text, not as a number.
         */
        public String Cocina;
        public Float Importe;
        /**
         * Read as an integer here, while the ticket header holds the count as a float.
         */
        public Integer NumImpresiones;
    }

    /**
     * bothCopy prints the merchant copy first and then the cardholder copy, each as its own print
     * job.
     */
    public enum voucherKindEnum {bothCopy, merchantCopy, cardholderCopy}

    /** Told when a credit note (abono) for a ticket has been made. */
    public interface OnAbonarTicketListener {
        /**
         * AbonarTicket calls this once: with all three tickets (rectificativo null unless one was
         * asked for), or with three nulls when the original was not found. Saving them is left to
         * the listener.
         */
        void onAmmendTicket(sdTicket abono, sdTicket original, sdTicket rectificativo);
    }

    //</editor-fold>

    //<editor-fold desc="Connections and helpers">

    public static void CreateDatabaseConnections() {
        // The previous company source is closed and destroyed before a new one takes its place, so
        // repeated calls do not leave the old one open.
        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * FROM t0_Empresa");
        gds_Empresa.ActivateDataConnection(false);

        // Cached tax and tariff rows belong to the previous connection set, so both caches are
        // dropped.
        clearImpuestosIva();
        clearTarifasIva();

        // The zTicket instances are dropped too; getzTicket builds fresh ones on its next call.
        zTicketMain = null;
        zTicketTraining = null;
    }

    /** Runs a parameterised query on a connection and returns every row. */
    static ArrayList<ContentValues> Query(String connectionId, String sql, String... args) {
        // Failures before reading (unknown connection, null cursor) return this empty list, so
        // callers cannot tell them from a query that matched nothing.
        ArrayList<ContentValues> res = new ArrayList<ContentValues>();
        gsGenericDataConnection con = gsGenericDataConnections.GetDataConnectionById(connectionId);
        if (con == null)
            return res;
        // A closed connection is opened here and left open after the query.
        if (!con.IsConnectionOpened)
            con.OpenDataConnection();

        Cursor raw = gsGenericDataConnection.rawQuery(con.Database, sql, args);
        if (raw == null)
            return res;

        // Each row is copied by pBasics.getRecord, so the results outlive the cursor.
        advCursor cursor = new advCursor(raw, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                res.add(pBasics.getRecord(cursor));
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when reading a row throws; the exception still reaches the
            // caller.
            cursor.close();
        }
        return res;
    }

    /** First row of a parameterised query, or null. */
    static ContentValues QueryFirst(String connectionId, String sql, String... args) {
        // Query reads every matching row; only the first, in the order the SQL gives, is returned.
        ArrayList<ContentValues> rows = Query(connectionId, sql, args);
        if (rows.size() > 0)
            return rows.get(0);
        return null;
    }

    private static ContentValues GetByCodigo(String table, String codigo) {
        if (codigo == null)
            return null;
        // The table name is joined into the SQL text while the code is bound as a parameter; the
        // table names come from callers in this class.
        return QueryFirst("main", "SELECT * FROM " + table + " where Codigo = ?", codigo);
    }

    private static String GetNombre(ContentValues row) {
        if (row == null)
            return "";
        // A missing row and a null Nombre both give "", so display code need not test for null.
        String res = row.getAsString("Nombre");
        return res == null ? "" : res;
    }

    private static float toFloat(Float value) {
        // Null counts as 0; totals and print code rely on this for unset amounts.
        return value == null ? 0f : value.floatValue();
    }

    private static float parseFloat(String value) {
        if (!pBasics.isNotNullAndEmpty(value))
            return 0f;
        try {
            // A decimal comma is accepted, so "1,5" gives 1.5. Empty or unreadable text gives 0
            // rather than an exception.
            return Float.parseFloat(value.trim().replace(",", "."));
        } catch (Exception e) {
            return 0f;
        }
    }

    private static int parseInt(String value) {
        if (!pBasics.isNotNullAndEmpty(value))
            return 0;
        try {
            // Blank or non-numeric text gives 0, which counterNext turns into a first number of 1.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String nowField() {
        // Dates are stored as the text pBasics.getFieldFromDate produces; NumeroTicketsDiario
        // compares its first eight characters.
        return pBasics.getFieldFromDate(new Date());
    }

    private static String getCajaConfig() {
        String caja = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(caja))
            caja = "01";
        return caja;
    }

    //</editor-fold>

    //<editor-fold desc="Master data">

    public static ContentValues GetArticuloByCodigo(String codigo) {
        return GetByCodigo("tm_Articulos", codigo);
    }

    public static ContentValues GetArticuloByCodigoBarras(String codigo) {
        if (codigo == null)
            return null;
        // Lookup by barcode; when several articles share a barcode, the first row returned wins.
        return QueryFirst("main", "SELECT * FROM tm_Articulos where CodBarras = ?", codigo);
    }

    /** True when the article asks for an age check (AgeVerification 'S'). */
    public static boolean GetArticuloAgeVerificationByCodigo(String codigo) {
        ContentValues row = GetArticuloByCodigo(codigo);
        // An unknown article needs no age check.
        return row != null && pBasics.isEquals("S", row.getAsString("AgeVerification"));
    }

    /** The article's code for fiscal authorities (IdFiscal), or "" when it has none. */
    public static String GetArticuloIdFiscalByCodigo(String codigo) {
        ContentValues row = GetArticuloByCodigo(codigo);
        if (row == null || row.getAsString("IdFiscal") == null)
            return "";
        return row.getAsString("IdFiscal");
    }

    /** Default units of an article (UnidadDefecto), 1 when unset. */
    public static float GetArticuloUnidadDefectoByCodigo(String codigo) {
        ContentValues row = GetArticuloByCodigo(codigo);
        // Both an unset and a zero UnidadDefecto give 1, so this method does not return 0.
        if (row == null || row.getAsFloat("UnidadDefecto") == null || row.getAsFloat("UnidadDefecto") == 0)
            return 1f;
        return row.getAsFloat("UnidadDefecto");
    }

    public static ContentValues GetClienteByCodigo(String codigo) {
        return GetByCodigo("tm_Clientes", codigo);
    }

    public static ContentValues GetClienteByTarjeta(String tarjeta) {
        if (!pBasics.isNotNullAndEmpty(tarjeta))
            return null;
        // A blank card code returns null before any query.
        return QueryFirst("main", "SELECT * FROM tm_Clientes where CodigoTarjeta = ?", tarjeta);
    }

    public static ContentValues GetProveedorByCodigo(String codigo) {
        return GetByCodigo("tm_Proveedores", codigo);
    }

    public static ContentValues GetDescuentoByCodigo(String codigo) {
        return GetByCodigo("tm_Descuentos", codigo);
    }

    public static ContentValues GetFamiliaByCodigo(String codigo) {
        return GetByCodigo("tm_Familias", codigo);
    }

    public static ContentValues GetTarifaByCodigo(String codigo) {
        return GetByCodigo("tm_Tarifas", codigo);
    }

    /** The tariff of a zone, or null when the zone has none. */
    public static ContentValues GetTarifaByZona(String zona) {
        // The zone's Tarifa column names the tariff. An unknown zone and a blank Tarifa both give
        // null.
        ContentValues rowzona = GetByCodigo("tm_Zonas", zona);
        if (rowzona == null || !pBasics.isNotNullAndEmpty(rowzona.getAsString("Tarifa")))
            return null;
        return GetTarifaByCodigo(rowzona.getAsString("Tarifa"));
    }

    public static ContentValues GetImpuestoByCodigo(String codigo) {
        return GetByCodigo("tm_Impuestos", codigo);
    }

    /** Cached tax row; clearImpuestosIva empties the cache. */
    public static ContentValues getImpuestoIva(String codigo) {
        // A null code is neither looked up nor cached.
        if (codigo == null)
            return null;
        // The map is locked only around its reads and writes. The database query runs outside the
        // lock, so two callers may both query a code that is not yet cached.
        synchronized (impuestosIva) {
            if (impuestosIva.containsKey(codigo))
                return impuestosIva.get(codigo);
        }
        ContentValues row = GetImpuestoByCodigo(codigo);
        // Rows that are not found are not cached, so an unknown code is queried again on each
        // call.
        if (row != null)
            synchronized (impuestosIva) {
                impuestosIva.put(codigo, row);
            }
        return row;
    }

    /** Tax setting of a tariff (ImpuestoTarifa): "1" prices with the article's IVA, otherwise IVA2. */
    public static String getTarifaIva(String codigo) {
        // Read through cCacheTarifa, which clearTarifasIva resets.
        return cCacheTarifa.GetTarifaIMPUESTO(codigo);
    }

    public static void clearImpuestosIva() {
        synchronized (impuestosIva) {
            impuestosIva.clear();
        }
    }

    /** Drops the cached tariff rows. */
    public static void clearTarifasIva() {
        cCacheTarifa.IntializeCache();
    }

    public static ContentValues GetMedioPagoByCodigo(String codigo) {
        return GetByCodigo("tm_MediosPago", codigo);
    }

    public static String GetNombreMedioPagoByCodigo(String codigo) {
        return GetNombre(GetMedioPagoByCodigo(codigo));
    }

    /**
     * Alias of GetNombreMedioPagoByCodigo.
     */
    public static String getNombreMedio(String codigo) {
        return GetNombreMedioPagoByCodigo(codigo);
    }

    /** Tipo of a payment method ("C" cash, "V" voucher, "P" tip, "F" fee, "D" cash discount...), or "". */
    public static String getTipoMedio(String codigo) {
        // Unknown methods give "", which matches none of the kinds BuildTicketData tests for ("P",
        // "F").
        ContentValues row = GetMedioPagoByCodigo(codigo);
        if (row == null || row.getAsString("Tipo") == null)
            return "";
        return row.getAsString("Tipo");
    }

    public static String GetTipoMedioPagoByCodigo(String codigo) {
        return getTipoMedio(codigo);
    }

    public static byte[] GetImagenMedioPagoByCodigo(String codigo) {
        ContentValues row = GetMedioPagoByCodigo(codigo);
        // Raw image bytes of the payment method, or null when there is none.
        return row == null ? null : row.getAsByteArray("Imagen");
    }

    public static ContentValues GetUsuarioByCodigo(String codigo) {
        return GetByCodigo("ts_Usuarios", codigo);
    }

    public static ContentValues GetUsuarioByTarjeta(String tarjeta) {
        if (!pBasics.isNotNullAndEmpty(tarjeta))
            return null;
        return QueryFirst("main", "SELECT * FROM ts_Usuarios where CodigoTarjeta = ?", tarjeta);
    }

    public static String getNombreUsuario(String codigo) {
        return GetNombre(GetUsuarioByCodigo(codigo));
    }

    /** Social security number of a user (SSOC), or "". */
    public static String getSSOCUsuario(String codigo) {
        ContentValues row = GetUsuarioByCodigo(codigo);
        if (row == null || row.getAsString("SSOC") == null)
            return "";
        return row.getAsString("SSOC");
    }

    public static String GetNombreArticulo(String codigo) {
        return GetNombre(GetArticuloByCodigo(codigo));
    }

    public static String GetNombreFamilia(String codigo) {
        return GetNombre(GetFamiliaByCodigo(codigo));
    }

    public static String GetNombreImpuesto(String codigo) {
        return GetNombre(GetImpuestoByCodigo(codigo));
    }

    public static String GetNombreZona(String codigo) {
        // Zones have no getter of their own, so the table is named here.
        return GetNombre(GetByCodigo("tm_Zonas", codigo));
    }

    public static String GetNombreModificador(String codigo) {
        return GetNombre(GetByCodigo("t0_Modificadores", codigo));
    }

    public static String GetNombreModificadorValor(String modificador, String valor) {
        // A modifier value is keyed by modifier and value code together.
        return GetNombre(QueryFirst("main", "SELECT * FROM t0_ModificadoresValores where Modificador = ? and Codigo = ?", modificador, valor));
    }

    /** Kitchen order (course) of an article, "" when it has none. */
    public static String getOrderCocinaProducto(String codigo) {
        ContentValues row = GetArticuloByCodigo(codigo);
        if (row == null || row.getAsString("OrderCocina") == null)
            return "";
        return row.getAsString("OrderCocina");
    }

    /** Production group of an article, or "". */
    public static String GetGrupoProduccion(String articulo) {
        ContentValues row = GetArticuloByCodigo(articulo);
        if (row == null || row.getAsString("GrupoProd") == null)
            return "";
        return row.getAsString("GrupoProd");
    }

    /** Codes of the kitchen monitors that serve a production group. */
    public static String[] GetMonitorCocina(String grupoProduccion) {
        ArrayList<String> res = new ArrayList<String>();
        ContentValues row = GetByCodigo("tm_GruposProduccion", grupoProduccion);
        if (row != null) {
            // Monitor holds codes separated by ';' or ','. Blank parts are dropped, so "M1;
            // M2,,M3" gives M1, M2 and M3.
            String monitors = row.getAsString("Monitor");
            if (pBasics.isNotNullAndEmpty(monitors))
                for (String m : monitors.split("[;,]"))
                    if (pBasics.isNotNullAndEmpty(m.trim()))
                        res.add(m.trim());
        }
        return res.toArray(new String[0]);
    }

    public static ContentValues GetPuestoByCodigo(String zona, String puesto) {
        // A table is identified by zone and table code together.
        return QueryFirst("main", "SELECT * FROM tm_PuestosConsumo where Zona_Codigo = ? and Codigo = ?", zona, puesto);
    }

    public static boolean IsPuestoExists(String zona, String puesto) {
        return GetPuestoByCodigo(zona, puesto) != null;
    }

    public static boolean IsPuestoExists(String puesto) {
        // This overload matches the table code in any zone.
        return QueryFirst("main", "SELECT * FROM tm_PuestosConsumo where Codigo = ?", puesto) != null;
    }

    public static boolean isZonaExists(String zona) {
        return GetByCodigo("tm_Zonas", zona) != null;
    }

    public static ArrayList<ContentValues> GetZonasByCodigoPuesto(String puesto) {
        // Returns every zone that holds a table with this code, since the same table code may
        // exist in several zones.
        return Query("main", "SELECT Z.* FROM tm_Zonas Z, tm_PuestosConsumo P where P.Zona_Codigo = Z.Codigo and P.Codigo = ?", puesto);
    }

    /** ISO code of a currency (CurrencyCode), or the code itself when none is stored. */
    public static String GetCurrencyCodeFromDivisa(String divisa) {
        ContentValues row = GetByCodigo("tm_Divisas", divisa);
        if (row != null && pBasics.isNotNullAndEmpty(row.getAsString("CurrencyCode")))
            return row.getAsString("CurrencyCode");
        return divisa;
    }

    private static String GetEmpresaField(String field) {
        // t0_Empresa is read on each call, and only its first row is used.
        ContentValues row = QueryFirst("main", "SELECT * FROM t0_Empresa");
        if (row == null || row.getAsString(field) == null)
            return "";
        return row.getAsString(field);
    }

    public static String GetEmpresaNombreComercial() {
        return GetEmpresaField("NombreComercial");
    }

    public static String GetEmpresaDireccion() {
        return GetEmpresaField("Direccion");
    }

    public static String GetEmpresaIdLocal() {
        return GetEmpresaField("IdLocal");
    }

    public static void SetArticuloActivarFavorito(String codigo) {
        // Delegated to cDocumento, which keeps the favourite flag.
        cDocumento.SetArticuloActivarFavorito(codigo);
    }

    public static void SetArticuloDesactivarFavorito(String codigo) {
        cDocumento.SetArticuloDesactivarFavorito(codigo);
    }

    /** True when any ticket is stored, in main or training. */
    public static boolean AreAnyTicket() {
        // Both databases are probed; LIMIT 1 keeps each probe to one row.
        return QueryFirst("main", "SELECT Codigo FROM td_CabecerasTicket LIMIT 1") != null
                || QueryFirst("training", "SELECT Codigo FROM td_CabecerasTicket LIMIT 1") != null;
    }

    /** Empties every sale table of the current database. */
    public static void ClearSales() {
        // The database is chosen by the current user's training flag.
        String con = cCore._TrainingUsuario ? "training" : "main";
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId(con);
        gds.ActivateDataConnection(false);
        // Child tables are emptied together with the headers; shifts (td_CabecerasParte) are not
        // in this list.
        for (String table : new String[]{"td_CabecerasTicket", "td_LineasTicket", "td_LineasTicketImpuestos", "td_LineasTicketModificadores", "td_CobrosTicket", "td_ImpuestosTicket", "td_DescuentosTicket", "td_InfoExtraTicket"})
            gds.Clear(table);
        gds.CloseDataConnection();
        gds.Destroy();
        // The parked list of the current zTicket is emptied so it matches the cleared tables.
        getzTicket().TicketsAparcados.clear();
    }

    /** Records an opening of the cash drawer (logger class CDRA). */
    public static void AddCashDrawerOpenAction() {
        // Logged under class CDRA with action OPEN, the current user and the training flag.
        gsGenericDataLogger.addActionLog("CDRA", "OPEN", cCore._CodigoUsuario, cCore._TrainingUsuario);
    }

    //</editor-fold>

    //<editor-fold desc="Prices">

    /** Tariff price row of an article (tm_TarifasArticulos), or null. */
    private static ContentValues GetPrecioArticuloRow(String tarifa, String articulo) {
        // A null tariff or article gives null without a query.
        if (tarifa == null || articulo == null)
            return null;
        return QueryFirst("main", "SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = ? and Codigo_Articulo = ?", tarifa, articulo);
    }

    /**
     * Unit price of an article in a tariff, tax included. An article that belongs to another one
     * (pertenecea) with a unit value is priced as that many units of its parent, for example a box
     * of 6 at 1.50 each gives 9.00. Tariffs without tax included get the article's tax added
     * (its IVA when the tariff's tax setting is "1", IVA2 otherwise).
     */
    public static Float GetImporteArticulo(String tarifa, String articulo, String tipoImpuesto, Float unidades, String pertenecea, Float unidadvalor) {
        // A blank tariff falls back to the current tariff in cCore.
        if (!pBasics.isNotNullAndEmpty(tarifa))
            tarifa = cCore.CURRENT_TARIFA;
        if (articulo == null)
            return 0f;

        // decimals is the rounding factor: 100 for two currency decimals.
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        float factor = 1f;
        String codigo = articulo;
        ContentValues rowPrecio = GetPrecioArticuloRow(tarifa, articulo);
        // The parent article's price is used only when the article has no price row of its own in
        // this tariff, and not when the article names itself as its parent.
        if (rowPrecio == null && pBasics.isNotNullAndEmpty(pertenecea) && !pBasics.isEquals(pertenecea, articulo)) {
            codigo = pertenecea;
            rowPrecio = GetPrecioArticuloRow(tarifa, pertenecea);
            // A null or zero unit value keeps factor 1, so the parent's price is used as it is.
            if (unidadvalor != null && unidadvalor != 0)
                factor = unidadvalor;
        }
        if (rowPrecio == null || rowPrecio.getAsFloat("Importe") == null)
            return 0f;

        float precio = rowPrecio.getAsFloat("Importe") * factor;

        // For a tariff without tax included and a tax of 21%, a stored 10.00 becomes 10.00 + 2.10
        // = 12.10; the tax part is rounded on its own before being added.
        if (!cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa)) {
            ContentValues rowArticulo = GetArticuloByCodigo(codigo);
            if (rowArticulo != null) {
                // The tax code comes from the article whose price was used, which is the parent
                // when the fallback applied.
                String impuesto = pBasics.isEquals("1", getTarifaIva(tarifa)) ? rowArticulo.getAsString("IVA") : rowArticulo.getAsString("IVA2");
                ContentValues rowImpuesto = getImpuestoIva(impuesto);
                if (rowImpuesto != null && rowImpuesto.getAsFloat("PorImpuesto") != null)
                    precio = precio + cCore.round(precio * rowImpuesto.getAsFloat("PorImpuesto") / 100f, decimals);
            }
        }

        // The final rounding also applies to tax-included tariffs, where only the unit factor can
        // have added decimals.
        return cCore.round(precio, decimals);
    }

    /** The tariff price as stored, without tax or unit conversion. */
    public static Float GetImporteArticuloNoChange(String tarifa, String articulo, String tipoImpuesto, Float unidades, String pertenecea, Float unidadvalor) {
        // Only the article's own row or its parent's row is read; no tariff default, tax or unit
        // factor is applied.
        ContentValues rowPrecio = GetPrecioArticuloRow(tarifa, articulo);
        if (rowPrecio == null && pBasics.isNotNullAndEmpty(pertenecea))
            rowPrecio = GetPrecioArticuloRow(tarifa, pertenecea);
        if (rowPrecio == null || rowPrecio.getAsFloat("Importe") == null)
            return 0f;
        return rowPrecio.getAsFloat("Importe");
    }

    /**
     * Line total: the given price (or the tariff price when null) times the units, less the line
     * discount percentage, rounded to the currency decimals. 3 units at 2.50 with 10% give 6.75.
     */
    public static Float GetImporteArticuloTotal(String tarifa, String articulo, String tipoImpuesto, Float cantidad, String pertenecea, Float unidadvalor, Float descuento, Float precio) {
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        // An explicit price skips the tariff lookup, so a manual price stays as entered.
        float unit = precio != null ? precio : toFloat(GetImporteArticulo(tarifa, articulo, tipoImpuesto, cantidad, pertenecea, unidadvalor));
        // A null quantity counts as one unit.
        float total = unit * (cantidad == null ? 1f : cantidad);
        if (descuento != null && descuento != 0)
            total = total - total * descuento / 100f;
        return cCore.round(total, decimals);
    }

    /** Stores a new price for an article in a tariff, creating the row when missing. */
    public static void SetImporteArticulo(String tarifa, String articulo, Float importe) {
        ContentValues values = new ContentValues();
        values.put("Codigo_Tarifa", tarifa);
        values.put("Codigo_Articulo", articulo);
        values.put("Importe", importe);

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.ActivateDataConnection(false);
        // An existing price row, keyed by tariff and article, is modified in place; otherwise a
        // row is inserted.
        if (GetPrecioArticuloRow(tarifa, articulo) != null)
            gds.Modify("tm_TarifasArticulos", values, "Codigo_Tarifa = ? and Codigo_Articulo = ?", new String[]{tarifa, articulo});
        else
            gds.Insert("tm_TarifasArticulos", values);
        gds.CloseDataConnection();
        gds.Destroy();
    }

    //</editor-fold>

    //<editor-fold desc="Totals, change, tips and fees">

    /** Amount to collect: the ticket total (header Importe), 0 for no ticket. */
    public static double CalcularTotal(sdTicket ticket) {
        // Only the stored header amount is read; nothing is recalculated here.
        if (ticket == null || ticket.GetCabecera().getImporte() == null)
            return 0;
        return ticket.GetCabecera().getImporte();
    }

    /** Change to give back, or amount still due (always a magnitude); see cDBTicket.CalcularCambio. */
    public static float CalcularCambio(sdTicket ticket) {
        return cDBTicket.CalcularCambio(ticket);
    }

    /**
     * Automatic tip of a ticket: with tips on (CLNT TIPS_ACTIVATED "S") in automatic mode
     * (TIPS_MANUALAUTO "A"), TIPS_PORCENTAJE percent of the total once the diners reach
     * TIPS_COMENSALES, only for tickets on a table when TIPS_SOLOMESAS is not "N". 0 otherwise.
     */
    public static double GetPropina(sdTicketCabecera cabecera) {
        if (cabecera == null)
            return 0;
        // No automatic tip when tips are off or set to manual mode.
        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S"))
            return 0;
        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A"))
            return 0;
        try {
            // A missing or non-numeric setting throws here and ends in the catch, which gives 0.
            int comensales = Integer.parseInt(gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES"));
            float porcentaje = Float.parseFloat(gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE"));
            // With TIPS_COMENSALES 4 and TIPS_PORCENTAJE 10, a ticket of 5 diners totalling 80.00
            // gets 8.00, and one of 3 diners gets 0.
            if (cabecera.getComensales() == null || cabecera.getComensales() < comensales)
                return 0;
            // Unless TIPS_SOLOMESAS is "N", a ticket without a table (blank Puesto) gets no tip.
            if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS"), "N") && !pBasics.isNotNullAndEmpty(cabecera.getPuesto()))
                return 0;
            // The tip is not rounded here.
            return toFloat(cabecera.getImporte()) * porcentaje / 100.0F;
        } catch (Exception e) {
            return 0;
        }
    }

    /** First payment method of the tip kind ("P"), or null. */
    public static ContentValues GetFirstPropina() {
        // Only active methods of kind "P" count; the lowest code wins when there are several.
        return QueryFirst("main", "SELECT * FROM tm_MediosPago where Tipo = 'P' and Estado = 'A' order by Codigo");
    }

    public static boolean IsTipMedioPresent() {
        return GetFirstPropina() != null;
    }

    /** Payment method for tips: TIPS_CODIGOPAGO, or the first method of the tip kind. */
    public static String GetTipMedioPago() {
        // A configured code takes precedence; the first tip method is looked up only when the
        // setting is blank.
        String codigo = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
        if (pBasics.isNotNullAndEmpty(codigo))
            return codigo;
        ContentValues row = GetFirstPropina();
        return row == null ? null : row.getAsString("Codigo");
    }

    /** Tips go to the user who created the ticket (TIPS_USUARIO "C") rather than the one who charged it. */
    public static boolean isTipsOverCreationUser() {
        return pBasics.isEquals("C", gsConfigData.GetConfig("CLNT", "TIPS_USUARIO"));
    }

    public static boolean IsFeesEnabled() {
        return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "FEES_ACTIVATED"));
    }

    public static boolean IsFeeMedioPresent() {
        return QueryFirst("main", "SELECT * FROM tm_MediosPago where Tipo = 'F' and Estado = 'A'") != null;
    }

    /** Payment method the fee is charged over (FEES_CODIGOPAGO). */
    public static String GetFeeOverPaymentMethod() {
        return gsConfigData.GetConfig("CLNT", "FEES_CODIGOPAGO");
    }

    /** Payment method that carries the fee (FEES_CODIGOPAGO_FEE, else the first of the fee kind). */
    public static String GetFeePaymentMethod() {
        String codigo = gsConfigData.GetConfig("CLNT", "FEES_CODIGOPAGO_FEE");
        if (pBasics.isNotNullAndEmpty(codigo))
            return codigo;
        // The active fee method with the lowest code.
        ContentValues row = QueryFirst("main", "SELECT * FROM tm_MediosPago where Tipo = 'F' and Estado = 'A' order by Codigo");
        return row == null ? null : row.getAsString("Codigo");
    }

    /**
     * A fee applies when fees are on, the payment uses the fee's payment method and, for the
     * percentage kind "P", the amount reaches FEES_MINIMPORTE.
     */
    public static boolean MustApplyFee(String medioPago, Float importe) {
        if (!IsFeesEnabled())
            return false;
        // Fees apply only to payments made with the configured method.
        if (!pBasics.isEquals(medioPago, GetFeeOverPaymentMethod()))
            return false;
        float value = toFloat(importe);
        // A null, zero or negative amount carries no fee.
        if (value <= 0)
            return false;
        // For the percentage kind with FEES_MINIMPORTE 10, an amount of 9.99 carries no fee and
        // 10.00 does; the other kinds have no minimum.
        if (pBasics.isEquals("P", gsConfigData.GetConfig("CLNT", "FEES_KIND")))
            return value >= parseFloat(gsConfigData.GetConfig("CLNT", "FEES_MINIMPORTE"));
        return true;
    }

    /**
     * Fee for an amount: kind "P" is FEES_PORCENTAJE percent, kind "I" the fixed FEES_IMPORTE, kind
     * "T" the tm_Fees row with the highest Amount not above the amount (FlatFee plus Percentage
     * percent). Rounded to the currency decimals; 0 when no fee applies.
     */
    public static float GetFeeCalculatedAmount(String medioPago, float importe) {
        if (!MustApplyFee(medioPago, importe))
            return 0f;
        double decimals = cCore.pow(10.0, cCore.currencyDecimals);
        String kind = gsConfigData.GetConfig("CLNT", "FEES_KIND");
        float fee = 0f;
        if (pBasics.isEquals("P", kind)) {
            // With FEES_PORCENTAJE 3, an amount of 50.00 gives 1.50.
            fee = importe * parseFloat(gsConfigData.GetConfig("CLNT", "FEES_PORCENTAJE")) / 100f;
        } else if (pBasics.isEquals("I", kind)) {
            fee = parseFloat(gsConfigData.GetConfig("CLNT", "FEES_IMPORTE"));
        } else if (pBasics.isEquals("T", kind)) {
            // Tiers are read in Amount order, and each tier at or below the amount replaces the
            // previous one, so the highest matching tier remains. With tiers at 0 (0.20 flat, 1%)
            // and 50 (0.30 flat, 0.5%), 80.00 takes the 50 tier: 0.30 + 0.40 = 0.70.
            ContentValues tramo = null;
            for (ContentValues row : Query("main", "SELECT * FROM tm_Fees order by Amount")) {
                Float amount = row.getAsFloat("Amount");
                if (amount != null && amount <= importe)
                    tramo = row;
            }
            // When no tier is at or below the amount, the fee stays 0.
            if (tramo != null)
                fee = toFloat(tramo.getAsFloat("FlatFee")) + importe * toFloat(tramo.getAsFloat("Percentage")) / 100f;
        }
        // An unknown kind also ends here with 0.
        return cCore.round(fee, decimals);
    }

    //</editor-fold>

    //<editor-fold desc="Ticket edits">

    /** Sets the customer, its name and, when the customer has them, its tariff and tax kind. */
    public static void Cambiar_Cliente(sdTicket ticket, String cliente) {
        ContentValues row = GetClienteByCodigo(cliente);
        ticket.Freeze();
        ticket.GetCabecera().setCliente(cliente);
        ticket.GetCabecera().setCliente_Nombre(GetNombre(row));
        // The customer's tax kind is copied only when set; otherwise the ticket keeps its own.
        if (row != null && pBasics.isNotNullAndEmpty(row.getAsString("TipoImpuesto")))
            ticket.GetCabecera().setTipoImpuesto(row.getAsString("TipoImpuesto"));
        ticket.UnFreeze();
        // The tariff and discount changes run after UnFreeze, each with its own Freeze and
        // UnFreeze. Repricing goes through Cambiar_Tarifa_Ticket without keeping manual prices.
        if (row != null && pBasics.isNotNullAndEmpty(row.getAsString("Tarifa")))
            Cambiar_Tarifa_Ticket(ticket, row.getAsString("Tarifa"), null, false);
        // A customer discount replaces any footer discount already on the ticket.
        if (row != null && pBasics.isNotNullAndEmpty(row.getAsString("Descuento")))
            Cambiar_Descuento_Pie(ticket, row.getAsString("Descuento"));
    }

    public static void Eliminar_Cliente(sdTicket ticket) {
        ticket.Freeze();
        // Only the customer is removed; a tariff or discount it brought stays on the ticket.
        ticket.GetCabecera().setCliente(null);
        ticket.GetCabecera().setCliente_Nombre(null);
        ticket.UnFreeze();
    }

    public static void Cambiar_Tarifa_Ticket(sdTicket ticket, String tarifa, Object listener, boolean soloCabecera) {
        // This overload reprices manual prices too.
        Cambiar_Tarifa_Ticket(ticket, tarifa, listener, soloCabecera, false);
    }

    /**
     * Sets the tariff and reprices every active, non-invited line (and its supplements) that is
     * not a pack component. With soloCabecera only the header changes. keepManualPrices leaves
     * lines whose price differs from their old tariff price.
     */
    public static void Cambiar_Tarifa_Ticket(sdTicket ticket, String tarifa, Object listener, boolean soloCabecera, boolean keepManualPrices) {
        // The old tariff is read before the header changes, because RepriceLinea needs it to tell
        // manual prices from tariff prices.
        String anterior = ticket.GetCabecera().getTarifa();
        ticket.Freeze();
        ticket.GetCabecera().setTarifa(tarifa);
        ticket.GetCabecera().setTarifa_Nombre(GetNombre(GetTarifaByCodigo(tarifa)));
        if (!soloCabecera) {
            // Lines are walked under lineasLockObject so the list cannot change during repricing.
            synchronized (ticket.lineasLockObject) {
                for (sdTicketLinea linea : ticket.GetLineasTicket()) {
                    RepriceLinea(ticket, linea, anterior, tarifa, keepManualPrices);
                    // Supplements follow the same rules as their parent line.
                    for (sdTicketLinea suplemento : linea.GetSuplementos())
                        RepriceLinea(ticket, suplemento, anterior, tarifa, keepManualPrices);
                }
            }
        }
        ticket.UnFreeze();
    }

    private static void RepriceLinea(sdTicket ticket, sdTicketLinea linea, String anterior, String tarifa, boolean keepManualPrices) {
        // Inactive and invited lines keep their price.
        if (!pBasics.isEquals(linea.getEstado(), "A") || pBasics.isEquals(linea.getInvitacion(), "S"))
            return;
        // Lines that belong to another line (PerteneceA above 0) are skipped.
        if (linea.getPerteneceA() != null && linea.getPerteneceA() > 0)
            return;
        ContentValues rowArticulo = GetArticuloByCodigo(linea.getCodigoArticulo());
        // Parent article and unit value come from the article master, not from the line, so the
        // unit conversion follows current master data.
        String pertenecea = rowArticulo == null ? null : rowArticulo.getAsString("PerteneceA");
        Float unidadvalor = rowArticulo == null ? null : rowArticulo.getAsFloat("UnidadValor");
        if (keepManualPrices) {
            // A line whose price differs from its old tariff price by more than 0.0001 is kept as
            // a manual price; the tolerance absorbs float rounding.
            Float old = GetImporteArticulo(anterior, linea.getCodigoArticulo(), ticket.GetCabecera().getTipoImpuesto(), linea.getUnidades(), pertenecea, unidadvalor);
            if (Math.abs(toFloat(old) - toFloat(linea.getImporteArticulo())) > 0.0001f)
                return;
        }
        Float nuevo = GetImporteArticulo(tarifa, linea.getCodigoArticulo(), ticket.GetCabecera().getTipoImpuesto(), linea.getUnidades(), pertenecea, unidadvalor);
        // Each line is released with UnFreezeNoMessage; the ticket itself is unfrozen once by
        // Cambiar_Tarifa_Ticket.
        linea.Freeze();
        linea.setTarifa(tarifa);
        linea.setImporteArticulo(nuevo);
        linea.UnFreezeNoMessage();
    }

    /**
     * Replaces the footer discount by the discount with this code. Its Tipo "1" is a percentage,
     * "2" an amount; the row gives Porcentaje and Importe.
     */
    public static void Cambiar_Descuento_Pie(sdTicket ticket, String descuento) {
        ContentValues row = GetDescuentoByCodigo(descuento);
        // An unknown code returns before anything is cleared, so the current discount stays.
        if (row == null)
            return;
        ticket.Freeze();
        synchronized (ticket.descuentosLockObject) {
            // The footer list is emptied under its lock, so afterwards the ticket holds this one
            // footer discount.
            ticket.GetDtosTicket().clear();
        }
        sdTicketDto dto = ticket.AddLineaDto();
        dto.Freeze();
        dto.setLinea(0);
        dto.setDescuento(descuento);
        dto.setDescuento_Nombre(row.getAsString("Nombre"));
        String tipo = row.getAsString("Tipo");
        // An empty Tipo is treated as a percentage.
        dto.setTipo(pBasics.isNotNullAndEmpty(tipo) ? tipo : "1");
        dto.setDescuento_Percent(row.getAsFloat("Porcentaje") == null ? 0f : row.getAsFloat("Porcentaje"));
        dto.setDescuento_Importe(row.getAsFloat("Importe") == null ? 0f : row.getAsFloat("Importe"));
        dto.UnFreezeNoMessage();
        ticket.UnFreeze();
    }

    public static void Eliminar_Descuento_Pie(sdTicket ticket) {
        ticket.Freeze();
        synchronized (ticket.descuentosLockObject) {
            ticket.GetDtosTicket().clear();
        }
        ticket.UnFreeze();
    }

    //</editor-fold>

    //<editor-fold desc="Invoice numbers">

    public static String ObtenerInvoice(sdTicket ticket) {
        if (ticket == null)
            return "";
        sdTicketCabecera cab = ticket.GetCabecera();
        // Without a fiscal number, the text is the till and a 7-digit ticket number: till 01 and
        // ticket 42 give "01/0000042".
        if (cab.getNumfiscal() == null || cab.getNumfiscal() == 0)
            return cab.getCaja() + "/" + new DecimalFormat("0000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(cab.getNumticket() == null ? 0 : cab.getNumticket());
        // The fiscal till is used when set, else the ticket's till.
        String caja = pBasics.isNotNullAndEmpty(cab.getCajaFiscal()) ? cab.getCajaFiscal() : cab.getCaja();
        return ObtenerInvoice(cab.getSerieFiscal(), cab.getIdLocal(), caja, cab.getNumfiscal().doubleValue());
    }

    public static String ObtenerInvoice(String serie, String idlocal, String caja, Float numero) {
        // A null number is formatted as 0.
        return ObtenerInvoice(serie, idlocal, caja, numero == null ? 0d : numero.doubleValue());
    }

    public static String ObtenerInvoice(String serie, String idlocal, String caja, float numero) {
        return ObtenerInvoice(serie, idlocal, caja, (double) numero);
    }

    public static String ObtenerInvoice(String serie, String idlocal, String caja, int numero) {
        return ObtenerInvoice(serie, idlocal, caja, (double) numero);
    }

    private static String ObtenerInvoice(String serie, String idlocal, String caja, double numero) {
        // The format does not depend on the database; the current zTicket only supplies
        // ComponeCodigoFactura.
        return getzTicket().ComponeCodigoFactura(serie, idlocal, caja, numero);
    }

    //</editor-fold>

    //<editor-fold desc="Payment terminal data">

    public static PaymentStructCommon GetPaymentInfoFromPago(sdTicketPago pago) {
        PaymentStructCommon res = new PaymentStructCommon();
        GetPaymentInfoFromPago(pago, res);
        return res;
    }

    /** Fills the struct from the PAYMENT_* fields of a payment. */
    public static void GetPaymentInfoFromPago(sdTicketPago pago, PaymentStructCommon info) {
        if (pago == null || info == null)
            return;
        // Only these fields are filled; terminal, merchant, RRN, AID and the rest keep their empty
        // defaults.
        info.referenceNumber = pago.getPAYMENT_ID();
        info.transactionAmount = pago.getPAYMENT_AMOUNT();
        // Only "S" counts as an authorisation-only payment.
        info.onlyAuth = pBasics.isEquals("S", pago.getPAYMENT_PREAUTH());
        info.traceNumber = pago.getPAYMENT_ORDERID();
        info.authCode = pago.getPAYMENT_AUTHCODE();
        info.carholderName = pago.getPAYMENT_CARDHOLDERNAME();
        info.carholderNumber = pago.getPAYMENT_CARDHOLDERNUMBER();
        info.infoExtra = pago.getPAYMENT_INFOEXTRA();
        // An unreadable stored date leaves transactionTime null instead of failing.
        if (pBasics.isNotNullAndEmpty(pago.getPAYMENT_DATETIME())) {
            try {
                info.transactionTime = pBasics.getDateFromField(pago.getPAYMENT_DATETIME());
            } catch (Exception e) {
                info.transactionTime = null;
            }
        }
    }

    public static void SaveInfoPaymentToPago(PaymentStructCommon info, sdTicketPago pago) {
        // The preauth flag comes from onlyAuth: "S" or "N".
        SaveInfoPaymentToPago(info, pago, info != null && info.onlyAuth ? "S" : "N");
    }

    /** Stores the struct in the PAYMENT_* fields of a payment; preauth is "S" for an authorisation only. */
    public static void SaveInfoPaymentToPago(PaymentStructCommon info, sdTicketPago pago, String preauth) {
        if (info == null || pago == null)
            return;
        pago.setPAYMENT_ID(info.referenceNumber);
        pago.setPAYMENT_AMOUNT(info.transactionAmount);
        pago.setPAYMENT_PREAUTH(preauth);
        pago.setPAYMENT_ORDERID(info.traceNumber);
        pago.setPAYMENT_AUTHCODE(info.authCode);
        // Without a transaction time, the current time is stored.
        pago.setPAYMENT_DATETIME(pBasics.getFieldFromDate(info.transactionTime != null ? info.transactionTime : new Date()));
        pago.setPAYMENT_CARDHOLDERNAME(info.carholderName);
        pago.setPAYMENT_CARDHOLDERNUMBER(info.carholderNumber);
        pago.setPAYMENT_INFOEXTRA(info.infoExtra);
    }

    public static void DuplicateInfoPayment(PaymentStructCommon origen, PaymentStructCommon destino) {
        if (origen == null || destino == null)
            return;
        // All 24 fields are copied by assignment, so the signature Bitmap and the transaction Date
        // objects are shared by both structs.
        destino.terminalID = origen.terminalID;
        destino.merchantID = origen.merchantID;
        destino.transactionStringDate = origen.transactionStringDate;
        destino.transactionStringTime = origen.transactionStringTime;
        destino.carholderType = origen.carholderType;
        destino.carholderName = origen.carholderName;
        destino.carholderNumber = origen.carholderNumber;
        destino.carholderExpires = origen.carholderExpires;
        destino.carholderSignature = origen.carholderSignature;
        destino.transactionAmount = origen.transactionAmount;
        destino.traceNumber = origen.traceNumber;
        destino.referenceNumber = origen.referenceNumber;
        destino.authCode = origen.authCode;
        destino.RRN = origen.RRN;
        destino.AID = origen.AID;
        destino.onlyAuth = origen.onlyAuth;
        destino.cardBrand = origen.cardBrand;
        destino.transactionType = origen.transactionType;
        destino.transactionResult = origen.transactionResult;
        destino.transactionTime = origen.transactionTime;
        destino.entryMethod = origen.entryMethod;
        destino.purchaseSequence = origen.purchaseSequence;
        destino.transactionSymbol = origen.transactionSymbol;
        destino.infoExtra = origen.infoExtra;
    }

    //</editor-fold>

    //<editor-fold desc="Weighed barcodes">

    /**
     * Splits a scale barcode. The prefixes come from CLNT CBARPREFIJOPESO (weight, default "21")
     * and CBARPREFIJOPRECIO (price, default "22"); an EAN-13 is prefix(2) + article(5) + value(5) +
     * check digit. A weight value is in grams (01234 = 1.234 units), a price value in cents of the
     * currency (01234 = 12.34). Any other code gives isValid false.
     */
    public static CBARPORPESOINFO descomponeCodigoBarras(String codigo) {
        CBARPORPESOINFO res = new CBARPORPESOINFO();
        if (codigo == null)
            return res;
        codigo = codigo.trim();
        // Spaces around the code are trimmed first; anything other than exactly 13 digits keeps
        // isValid false.
        if (codigo.length() != 13 || !codigo.matches("[0-9]+"))
            return res;

        // The prefixes default to "21" (weight) and "22" (price) when unset.
        String prefijoPeso = gsConfigData.GetConfig("CLNT", "CBARPREFIJOPESO");
        if (!pBasics.isNotNullAndEmpty(prefijoPeso))
            prefijoPeso = "21";
        String prefijoPrecio = gsConfigData.GetConfig("CLNT", "CBARPREFIJOPRECIO");
        if (!pBasics.isNotNullAndEmpty(prefijoPrecio))
            prefijoPrecio = "22";

        // Positions 0-1 hold the prefix, 2-6 the article and 7-11 the value; the thirteenth digit
        // is not read.
        String prefijo = codigo.substring(0, 2);
        String articulo = codigo.substring(2, 7);
        // The regex above ensures five digits, which always fit an int.
        int valor = Integer.parseInt(codigo.substring(7, 12));

        if (pBasics.isEquals(prefijo, prefijoPeso)) {
            res.codigo = articulo;
            // 2112345012347 gives article 12345 and 1.234 units.
            res.unidades = valor / 1000f;
            // no price in a weight code: callers then price the article by its tariff
            res.precio = null;
            res.isValid = true;
        } else if (pBasics.isEquals(prefijo, prefijoPrecio)) {
            res.codigo = articulo;
            // The value is scaled by the currency decimals: with two, 01234 gives 12.34 for one
            // unit.
            res.precio = (float) (valor / cCore.pow(10.0, cCore.currencyDecimals));
            res.unidades = 1f;
            res.isValid = true;
        }
        return res;
    }

    //</editor-fold>

    //<editor-fold desc="Fiscal engine and printer state">

    /** The fiscal engine in use (cCore.fiscalEngineRunning), None when no fiscal law applies. */
    public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
        // A null engine reads as None.
        return cCore.fiscalEngineRunning == null ? cCore.FISCAL_ENGINES.None : cCore.fiscalEngineRunning;
    }

    /**
     * Template folder of the region's fiscal layout under xml/: "belgium" (Belgium's code opens a
     * folder of its own), or "" for the common templates.
     */
    public static String getRegionPrefixForPrinting() {
        cCore.FISCAL_ENGINES engine = getFiscalEngineInternal();
        if (engine == null)
            return "";
        // Only Belgium has its own folder; every other engine uses the common templates.
        switch (engine) {
            case Belgium:
                return "belgium";
            default:
                return "";
        }
    }

    /**
     * Serial number a Belgian fiscal box expects: "B", the terminal's licence serial digits
     * (CAJA LICENSE), padded to 11 characters.
     */
    public static String CompoundBelgiumSerialNumber() {
        String serial = gsConfigData.GetConfig("CAJA", "LICENSE");
        if (serial == null)
            serial = "";
        // Non-alphanumeric characters are dropped and letters upper-cased: "ab-12345" becomes
        // "AB12345", then "000AB12345", and the result is "B000AB12345".
        serial = serial.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
        // Longer serials keep their last 10 characters.
        if (serial.length() > 10)
            serial = serial.substring(serial.length() - 10);
        while (serial.length() < 10)
            serial = "0" + serial;
        return "B" + serial;
    }

    /** True once the logo was sent to this printer (a null device counts as initialised). */
    public static boolean getPRINTERINITIALIZED(gsDevicePRT device) {
        // A null device counts as initialised, so BuildTicketData with no device (the previews)
        // loads no logo.
        if (device == null)
            return true;
        return PRINTERINITIALIZED;
    }

    public static void setPRINTERINITIALIZED(boolean value) {
        // PrintData sets it true after a TicketData that loaded the logo;
        // cCocina.ClearPrintersLogo sets it false.
        PRINTERINITIALIZED = value;
    }

    //</editor-fold>

    //<editor-fold desc="Cash shift">

    public static String Get_Caja() {
        return getCajaConfig();
    }

    /** Number of the open shift (Estado 'P') of this till, 0 when none is open. */
    public static int Get_Parte_Caja_Open(Boolean training) {
        String con = (training != null && training) ? "training" : "main";
        // max() returns one row even when nothing matches, with a null Codigo, which gives 0.
        ContentValues row = QueryFirst(con, "SELECT max(Codigo) as Codigo FROM td_CabecerasParte where Caja = ? and Estado = 'P'", getCajaConfig());
        if (row == null || row.getAsInteger("Codigo") == null)
            return 0;
        return row.getAsInteger("Codigo");
    }

    /** Opens a new shift for this till in main or training, unless one is already open. */
    public static void Create_Parte_Caja(boolean training) {
        // One open shift per till: when one is open, nothing is done.
        if (Get_Parte_Caja_Open(training) != 0)
            return;
        String con = training ? "training" : "main";
        String caja = getCajaConfig();

        ContentValues max = QueryFirst(con, "SELECT max(Codigo) as Codigo FROM td_CabecerasParte where Caja = ?", caja);
        // The new number follows the highest shift of the till in any state; the first shift is 1.
        int next = (max == null || max.getAsInteger("Codigo") == null) ? 1 : max.getAsInteger("Codigo") + 1;

        ContentValues values = new ContentValues();
        values.put("Caja", caja);
        values.put("Codigo", next);
        values.put("FechaApertura", nowField());
        // 'P' marks the shift open, which is what Get_Parte_Caja_Open looks for.
        values.put("Estado", "P");

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId(con);
        gds.ActivateDataConnection(false);
        gds.Insert("td_CabecerasParte", values);
        gds.CloseDataConnection();
        gds.Destroy();
    }

    //</editor-fold>

    //<editor-fold desc="zTicket access">

    public static zTicket getzTicket() {
        // The database follows the current user's training flag; null counts as main.
        return getzTicket(cCore._TrainingUsuario != null && cCore._TrainingUsuario);
    }

    public static zTicket getzTicket(Boolean training) {
        return getzTicket(training != null && training.booleanValue());
    }

    /**
     * Static synchronized, so two threads cannot build two instances for the same database.
     */
    public static synchronized zTicket getzTicket(boolean training) {
        if (training) {
            if (zTicketTraining == null) {
                // zTicket is an inner class and needs a cTicket instance to be built; cTicket has
                // no instance fields, so that instance carries nothing.
                zTicketTraining = new cTicket().new zTicket();
                // InitializeMini overrides the connection the constructor took from the training
                // flag.
                zTicketTraining.InitializeMini("training");
            }
            return zTicketTraining;
        }
        if (zTicketMain == null) {
            zTicketMain = new cTicket().new zTicket();
            zTicketMain.InitializeMini("main");
        }
        return zTicketMain;
    }

    //</editor-fold>

    /**
     * Stored tickets of one database. Numbering counters live in the CAJA configuration, with a
     * "T" after the key in training.
     */
    public class zTicket {

        /**
         * Connection used by every ticket query and write of this instance; master-data lookups
         * still go to main.
         */
        private String connectionId = "main";

        /** Parked (open) tickets of this database, filled by GetTicketsAparcados. */
        public ArrayList<sdTicketCabecera> TicketsAparcados = new ArrayList<sdTicketCabecera>();

        /** Parked tickets as whole tickets, for the server functions. */
        public ArrayList<sdTicket> TicketsAparcadosServer = new ArrayList<sdTicket>();

        public zTicket() {
            // The default follows the user's training flag; getzTicket replaces it through
            // InitializeMini.
            this.connectionId = (cCore._TrainingUsuario != null && cCore._TrainingUsuario) ? "training" : "main";
        }

        /** Points this instance at a connection ("main" or "training"). */
        public void InitializeMini(String connectionId) {
            // A blank id keeps the current connection.
            if (pBasics.isNotNullAndEmpty(connectionId))
                this.connectionId = connectionId;
        }

        private boolean isTraining() {
            return pBasics.isEquals("training", connectionId);
        }

        /** Key suffix for counters: "T" in training. */
        private String trainingKey() {
            return isTraining() ? "T" : "";
        }

        /** Data of a card payment before and after it was voided. */
        public class VoidInfoPayment {
            /**
             * Card data before the void; ConcilePaymentInfo matches its referenceNumber against
             * the credit note's PAYMENT_ID.
             */
            public PaymentStructCommon infopaymentOriginal = null;
            /**
             * Card data after the void, written over the matching payment.
             */
            public PaymentStructCommon infopaymentNew = null;

            public VoidInfoPayment() {
            }
        }

        /** A voucher code split in its parts: kind ("0" ticket, "1" credit note), till and number. */
        public class ValeStruct {
            /**
             * All parts are strings; DOCUMENTO holds the number without leading zeros.
             */
            public String KIND = "0";
            public String CAJA = "";
            public String DOCUMENTO = "0";
            /**
             * True for codes read by the short-code branches of DesglosaCodigoVale.
             */
            public Boolean LEGACY = false;
        }

        //<editor-fold desc="Numbering">

        private int counterNext(String key) {
            // The read, increment and write happen under the class monitor, so two callers in this
            // process get different numbers.
            synchronized (cTicket.class) {
                // An unset or non-numeric counter reads as 0, so the first number is 1; a stored
                // "41" gives 42 and stores "42".
                int current = parseInt(gsConfigData.GetConfig("CAJA", key));
                int next = current + 1;
                gsConfigData.SetConfig("CAJA", key, String.valueOf(next));
                return next;
            }
        }

        private int counterPeek(String key) {
            // Reads without writing, so a later counterNext from another caller may take the
            // number shown.
            return parseInt(gsConfigData.GetConfig("CAJA", key)) + 1;
        }

        /** Gives a number back when it was the last one handed out. */
        private void counterRollback(String key, Integer number) {
            if (number == null)
                return;
            synchronized (cTicket.class) {
                // Only the last number handed out is given back: with the counter at 42, rolling
                // back 42 sets it to 41, and rolling back 41 changes nothing.
                int current = parseInt(gsConfigData.GetConfig("CAJA", key));
                if (current == number)
                    gsConfigData.SetConfig("CAJA", key, String.valueOf(number - 1));
            }
        }

        /** Next ticket number of a till (key NTICKET + caja, NTICKETT + caja in training). */
        public int NextTicket(String caja) {
            // For till 01 the key is NTICKET01, or NTICKETT01 in training.
            String key = "NTICKET" + trainingKey() + caja;
            int next = counterNext(key);
            // The counter never hands out a number a stored ticket already has.
            ContentValues max = QueryFirst(connectionId, "SELECT max(Codigo) as Codigo FROM td_CabecerasTicket where Caja = ?", caja);
            // A counter behind the stored tickets jumps past them: a counter giving 10 with a
            // stored ticket 15 gives 16 and stores 16.
            if (max != null && max.getAsInteger("Codigo") != null && max.getAsInteger("Codigo") >= next) {
                next = max.getAsInteger("Codigo") + 1;
                gsConfigData.SetConfig("CAJA", key, String.valueOf(next));
            }
            return next;
        }

        public String ComponeFiscalNumerationConfig(String serie, String empresa, String caja) {
            // Null parts are left out: series FA, local L1 and till 01 give NFISCALFAL101, or
            // NFISCALTFAL101 in training.
            return "NFISCAL" + trainingKey() + (serie == null ? "" : serie) + (empresa == null ? "" : empresa) + (caja == null ? "" : caja);
        }

        public String ComponeAbonoNumerationConfig(String serie, String empresa, String caja) {
            // Same layout as the fiscal key but with NABONO, so credit notes have their own number
            // series.
            return "NABONO" + trainingKey() + (serie == null ? "" : serie) + (empresa == null ? "" : empresa) + (caja == null ? "" : caja);
        }

        private String empresa() {
            // The local id from t0_Empresa takes part in the fiscal and credit-note keys.
            String res = GetEmpresaIdLocal();
            return res == null ? "" : res;
        }

        public int NextFiscal(String caja, String serie) {
            // The argument order here is (caja, serie), while CurrentFiscal and CurrentAbono take
            // (serie, caja).
            return counterNext(ComponeFiscalNumerationConfig(serie, empresa(), caja));
        }

        /** The fiscal number NextFiscal would give, without taking it. */
        public int NextFiscalReadOnly(String caja, String serie) {
            // Returns the counter plus one without storing it.
            return counterPeek(ComponeFiscalNumerationConfig(serie, empresa(), caja));
        }

        public int NextFiscalPrefetch(String caja, String serie) {
            return NextFiscalReadOnly(caja, serie);
        }

        public int CurrentFiscal(String serie, String caja) {
            // The last fiscal number given out, or 0 when none was.
            return parseInt(gsConfigData.GetConfig("CAJA", ComponeFiscalNumerationConfig(serie, empresa(), caja)));
        }

        public void RollbackFiscalNumber(String caja, String serie, Integer numero) {
            // Gives the number back only while it is still the latest one; see counterRollback.
            counterRollback(ComponeFiscalNumerationConfig(serie, empresa(), caja), numero);
        }

        public int NextAbono(String caja, String serie) {
            // AbonarTicket numbers credit notes with this, keyed by the original's series.
            return counterNext(ComponeAbonoNumerationConfig(serie, empresa(), caja));
        }

        public int NextAbonoPrefetch(String caja, String serie) {
            return counterPeek(ComponeAbonoNumerationConfig(serie, empresa(), caja));
        }

        public int CurrentAbono(String serie, String caja) {
            return parseInt(gsConfigData.GetConfig("CAJA", ComponeAbonoNumerationConfig(serie, empresa(), caja)));
        }

        public Integer NextProforma(String caja) {
            // Pro-forma numbers have one counter per till, without series or local id.
            return counterNext("NPROFORMA" + trainingKey() + caja);
        }

        public void RollbackProformaNumber(String caja, Integer numero) {
            counterRollback("NPROFORMA" + trainingKey() + caja, numero);
        }

        /** Next kitchen order number (NCOCINA, NCOCINAT in training). */
        public int NextCocina() {
            // One kitchen counter per database, shared by all tills.
            return counterNext("NCOCINA" + trainingKey());
        }

        /** Tickets charged today in this database. */
        public int NumeroTicketsDiario() {
            // The first eight characters of the date field are compared with the same slice of
            // FechaCobro, and only charged tickets (Estado 'A') are counted.
            String hoy = nowField().substring(0, 8);
            ContentValues row = QueryFirst(connectionId, "SELECT count(*) as N FROM td_CabecerasTicket where Estado = 'A' and substr(FechaCobro,1,8) = ?", hoy);
            if (row == null || row.getAsInteger("N") == null)
                return 0;
            return row.getAsInteger("N");
        }

        /**
         * Invoice text: series, then the local id, the till and the number with 7 digits, joined
         * by "-" where present; "FA-01-0000012" for series FA, till 01 and number 12.
         */
        public String ComponeCodigoFactura(String serie, String idlocal, String caja, double numero) {
            StringBuilder sb = new StringBuilder();
            // Each present part is followed by "-", so the number ends the text; without series or
            // local id, till 01 and number 12 give "01-0000012".
            if (pBasics.isNotNullAndEmpty(serie))
                sb.append(serie).append("-");
            if (pBasics.isNotNullAndEmpty(idlocal))
                sb.append(idlocal).append("-");
            if (pBasics.isNotNullAndEmpty(caja))
                sb.append(caja).append("-");
            // The number is padded to 7 digits; DecimalFormat rounds any fraction, and longer
            // numbers print in full.
            sb.append(new DecimalFormat("0000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(numero));
            return sb.toString();
        }

        //</editor-fold>

        //<editor-fold desc="Vouchers">

        /**
         * Voucher code: kind (1 digit), till (2 digits) and number (7 digits). Kind "0" is a
         * ticket voucher, "1" one from a credit note: ("0", "01", 123) gives "0010000123".
         */
        public String ComponeCodigoVale(String kind, String caja, double documento) {
            String c = caja == null ? "" : caja;
            // The till is padded to two digits; a longer till is kept whole, which makes the code
            // longer than 10 digits.
            while (c.length() < 2)
                c = "0" + c;
            // Only the first character of the kind is used; a blank kind means "0".
            return (pBasics.isNotNullAndEmpty(kind) ? kind.substring(0, 1) : "0") + c + new DecimalFormat("0000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(documento);
        }

        public ValeStruct DesglosaCodigoVale(double codigo) {
            // Written without decimals or grouping, so 10000123.0 becomes "10000123" before the
            // string overload splits it.
            return DesglosaCodigoVale(new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(codigo));
        }

        /**
         * Splits a voucher code made by ComponeCodigoVale. A numeric key-pad entry loses its
         * leading zeros, so 9 digits (till 10-99) and 8 digits (till 01-09) are read as kind "0".
         * Shorter codes are LEGACY: the number alone.
         */
        public ValeStruct DesglosaCodigoVale(String codigo) {
            ValeStruct res = new ValeStruct();
            if (codigo == null)
                return res;
            codigo = codigo.trim();
            // An 8-digit code gets two zeros and a 9-digit code one, so both reach 10 digits:
            // "10000123" becomes "0010000123".
            while (codigo.length() == 8 || codigo.length() == 9)
                codigo = "0" + codigo;
            // With ten or more digits, the first is the kind, the last seven are the number and
            // the rest is the till: "1010000456" gives kind 1, till 01, number 456.
            if (codigo.length() >= 10) {
                res.KIND = codigo.substring(0, 1);
                res.CAJA = codigo.substring(1, codigo.length() - 7);
                res.DOCUMENTO = trimZeros(codigo.substring(codigo.length() - 7));
                res.LEGACY = false;
            } else if (codigo.length() > 7) {
                res.KIND = "0";
                res.CAJA = codigo.substring(0, codigo.length() - 7);
                res.DOCUMENTO = trimZeros(codigo.substring(codigo.length() - 7));
                res.LEGACY = true;
            } else {
                // Seven digits or fewer are the number alone: "123" gives number 123 with no till.
                res.KIND = "0";
                res.CAJA = "";
                res.DOCUMENTO = trimZeros(codigo);
                res.LEGACY = true;
            }
            return res;
        }

        private String trimZeros(String s) {
            // All zeros give "0" rather than an empty string.
            String r = s.replaceFirst("^0+", "");
            return r.length() == 0 ? "0" : r;
        }

        private ContentValues findValeRow(String caja, Integer numero, Integer tipo, String estados) {
            // Kind 1 joins the header and looks only at payments of credit notes (header Tipo
            // 'A').
            if (tipo != null && tipo == 1)
                return QueryFirst(connectionId, "SELECT COB.* FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and CAB.Caja = ? and CAB.Codigo = ? and CAB.Tipo = 'A' and COB.Estado in (" + estados + ")", caja, String.valueOf(numero));
            // Any other kind reads the ticket's payments directly.
            return QueryFirst(connectionId, "SELECT * FROM td_CobrosTicket where CodigoCaja = ? and CodigoTicket = ? and Estado in (" + estados + ")", caja, String.valueOf(numero));
        }

        /**
         * The voucher (a payment in state 'G') issued by ticket caja/numero, or null: a used one
         * ('U') is not found. The first argument is the code's LEGACY flag (the server's
         * isFactura), not the voucher's state.
         */
        public sdTicketPago GetValeByCodigo(Boolean activo, String caja, Integer numero, Integer tipo) {
            // Only state 'G' is searched, so a used voucher gives null.
            ContentValues row = findValeRow(caja, numero, tipo, "'G'");
            if (row == null)
                return null;
            return PagoFromRow(row);
        }

        /** Marks a voucher as used (state 'U'); false when it is not found or already used. */
        public boolean SetValeUsado(Boolean activo, String caja, Integer numero, Integer tipo) {
            ContentValues row = findValeRow(caja, numero, tipo, "'G'");
            if (row == null)
                return false;
            ContentValues values = new ContentValues();
            values.put("Estado", "U");
            gsGenericDataSource gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            // The update is keyed by the row's till, ticket and payment line, so only that payment
            // changes.
            gds.Modify("td_CobrosTicket", values, "CodigoCaja = ? and CodigoTicket = ? and Linea = ?",
                    new String[]{row.getAsString("CodigoCaja"), row.getAsString("CodigoTicket"), row.getAsString("Linea")});
            gds.CloseDataConnection();
            gds.Destroy();
            return true;
        }

        //</editor-fold>

        //<editor-fold desc="Load">

        private sdTicketPago PagoFromRow(ContentValues v) {
            sdTicketPago pago = new sdTicketPago();
            // Fields are set while frozen and released with UnFreezeNoMessage; null amounts are
            // read as 0, and other fields are copied as stored.
            pago.Freeze();
            pago.setLinea(v.getAsInteger("Linea"));
            pago.setFechaCreacion(v.getAsString("FechaCreacion"));
            pago.setUsuarioCreacion(v.getAsString("UsuarioCreacion"));
            pago.setMedioPago(v.getAsString("MedioPago"));
            pago.setDivisa(v.getAsString("Divisa"));
            pago.setImporte(v.getAsFloat("Importe") == null ? 0f : v.getAsFloat("Importe"));
            pago.setImporteDivisa(v.getAsFloat("ImporteDivisa") == null ? 0f : v.getAsFloat("ImporteDivisa"));
            pago.setTotalRecibido(v.getAsFloat("TotalRecibido") == null ? 0f : v.getAsFloat("TotalRecibido"));
            pago.setEstado(v.getAsString("Estado"));
            pago.setCajaCobro(v.getAsString("CajaCobro"));
            pago.setCajaParte(v.getAsString("CajaParte"));
            pago.setCodigoParte(v.getAsInteger("CodigoParte"));
            pago.setVale(v.getAsString("Vale"));
            pago.setTransactionOrder(v.getAsString("TransactionOrder"));
            pago.setTransactionSignature(v.getAsByteArray("TransactionSignature"));
            pago.setTransactionDateTime(v.getAsString("TransactionDateTime"));
            pago.setPAYMENT_ID(v.getAsString("PAYMENT_ID"));
            pago.setPAYMENT_AMOUNT(v.getAsString("PAYMENT_AMOUNT"));
            pago.setPAYMENT_PREAUTH(v.getAsString("PAYMENT_PREAUTH"));
            pago.setPAYMENT_ORDERID(v.getAsString("PAYMENT_ORDERID"));
            pago.setPAYMENT_AUTHCODE(v.getAsString("PAYMENT_AUTHCODE"));
            pago.setPAYMENT_DATETIME(v.getAsString("PAYMENT_DATETIME"));
            pago.setPAYMENT_CARDHOLDERNAME(v.getAsString("PAYMENT_CARDHOLDERNAME"));
            pago.setPAYMENT_CARDHOLDERNUMBER(v.getAsString("PAYMENT_CARDHOLDERNUMBER"));
            pago.setPAYMENT_INFOEXTRA(v.getAsString("PAYMENT_INFOEXTRA"));
            pago.UnFreezeNoMessage();
            return pago;
        }

        /**
         * Column names differ from property names in places: Codigo is the ticket number,
         * CodigoFiscal the fiscal number, Bruto and Descuento the gross and discount amounts.
         * CabeceraToValues writes the same columns, so a change here needs the matching change
         * there.
         */
        private void CabeceraFromRow(sdTicketCabecera c, ContentValues v) {
            c.setCaja(v.getAsString("Caja"));
            c.setNumticket(v.getAsInteger("Codigo"));
            c.setNumfiscal(v.getAsInteger("CodigoFiscal"));
            c.setSerieFiscal(v.getAsString("SerieFiscal"));
            c.setCajaFiscal(v.getAsString("CajaFiscal"));
            c.setIdLocal(v.getAsString("IdLocal"));
            c.setTipo(v.getAsString("Tipo"));
            c.setTipoTicket(v.getAsString("TipoTicket"));
            c.setTipoVenta(v.getAsString("TipoVenta"));
            c.setTipoImpuesto(v.getAsString("TipoImpuesto"));
            c.setImpuestoIncluido(v.getAsString("ImpuestoIncluido"));
            c.setTipoServicio(v.getAsString("TipoServicio"));
            c.setEstado(v.getAsString("Estado"));
            c.setFechaTicket(v.getAsString("FechaTicket"));
            c.setFechaCreacion(v.getAsString("FechaCreacion"));
            c.setFechaCobro(v.getAsString("FechaCobro"));
            c.setFechaModificacion(v.getAsString("FechaModificacion"));
            c.setUsuarioCreacion(v.getAsString("UsuarioCreacion"));
            c.setUsuarioCobro(v.getAsString("UsuarioCobro"));
            c.setUsuarioTips(v.getAsString("UsuarioTips"));
            c.setImporte(v.getAsFloat("Importe") == null ? 0f : v.getAsFloat("Importe"));
            c.setImporte_Bruto(v.getAsFloat("Bruto") == null ? 0f : v.getAsFloat("Bruto"));
            c.setImporte_Descuentos(v.getAsFloat("Descuento") == null ? 0f : v.getAsFloat("Descuento"));
            c.setBaseImponible(v.getAsFloat("BaseImponible") == null ? 0f : v.getAsFloat("BaseImponible"));
            c.setImpuestos(v.getAsFloat("Impuestos") == null ? 0f : v.getAsFloat("Impuestos"));
            c.setCliente(v.getAsString("Cliente"));
            // Zone, table and owner become "" instead of null; other text fields may stay null.
            c.setZona(v.getAsString("Zona") == null ? "" : v.getAsString("Zona"));
            c.setPuesto(v.getAsString("Puesto") == null ? "" : v.getAsString("Puesto"));
            c.setTarifa(v.getAsString("Tarifa"));
            c.setCajaAbono(v.getAsString("CajaAbono"));
            c.setCodigoAbono(v.getAsInteger("CodigoAbono"));
            c.setCodigoCocina(v.getAsInteger("CodigoCocina"));
            c.setNombreParking(v.getAsString("NombreParking"));
            c.setNumImpresiones(v.getAsFloat("NumImpresiones") == null ? 0f : v.getAsFloat("NumImpresiones"));
            c.setComensales(v.getAsInteger("Comensales") == null ? 0 : v.getAsInteger("Comensales"));
            c.setComensales_originales(v.getAsInteger("ComensalesOriginales"));
            c.setOwner(v.getAsString("Owner") == null ? "" : v.getAsString("Owner"));
            c.setReportZ(v.getAsInteger("ReportZ"));
            c.setJornada(v.getAsString("Jornada"));
            c.setJornadaTxt(v.getAsString("JornadaTxt"));
            c.setInfoExtra(v.getAsString("InfoExtra"));
            c.setDividirEntre(v.getAsFloat("DividirEntre") == null ? 0f : v.getAsFloat("DividirEntre"));
            c.setTotalDividir(v.getAsFloat("TotalDividir") == null ? 0f : v.getAsFloat("TotalDividir"));
        }

        /**
         * Articulo is the article code, Nombre the article name and NombreLinea the line's own
         * name; LineaToValues writes them back under the same columns.
         */
        private void LineaFromRow(sdTicketLinea l, ContentValues v) {
            l.setLinea(v.getAsInteger("Linea"));
            l.setPerteneceA(v.getAsInteger("PerteneceA"));
            l.setTipo(v.getAsString("Tipo"));
            l.setTipoPack(v.getAsString("TipoPack"));
            l.setGrupoPack(v.getAsString("GrupoPack"));
            l.setGrupoPackNombre(v.getAsString("GrupoPackNombre"));
            l.setCodigoArticulo(v.getAsString("Articulo"));
            l.setNombreArticulo(v.getAsString("Nombre"));
            l.setNombre(v.getAsString("NombreLinea"));
            l.setUnidades(v.getAsFloat("Unidades") == null ? 0f : v.getAsFloat("Unidades"));
            l.setImporteArticulo(v.getAsFloat("ImporteUnitario") == null ? 0f : v.getAsFloat("ImporteUnitario"));
            l.setImporteTotal(v.getAsFloat("ImporteTotal") == null ? 0f : v.getAsFloat("ImporteTotal"));
            l.setPorcentajeDescuento(v.getAsFloat("PorcentajeDescuento") == null ? 0f : v.getAsFloat("PorcentajeDescuento"));
            l.setCodigoImpuesto(v.getAsString("Impuesto"));
            l.setPorcentajeIva(v.getAsFloat("PorcentajeIVA") == null ? 0f : v.getAsFloat("PorcentajeIVA"));
            l.setPorcentajeRecargo(v.getAsFloat("PorcentajeRECARGO") == null ? 0f : v.getAsFloat("PorcentajeRECARGO"));
            l.setTarifa(v.getAsString("Tarifa"));
            l.setEstado(v.getAsString("Estado"));
            l.setInvitacion(v.getAsString("Invitacion"));
            l.setFechaCreacion(v.getAsString("FechaCreacion"));
            l.setUsuarioCreacion(v.getAsString("UsuarioCreacion"));
            l.setFechaDescarte(v.getAsString("FechaDescarte"));
            l.setUsuarioDescarte(v.getAsString("UsuarioDescarte"));
            l.setTextoCocina(v.getAsString("TextoCocina"));
            l.setUnidadesCocina(v.getAsFloat("UnidadesCocina") == null ? 0f : v.getAsFloat("UnidadesCocina"));
            l.setOrderCocina(v.getAsString("OrderCocina"));
            l.setModoImpresion(v.getAsString("ModoImpresion"));
            l.setAfectaImporte(v.getAsString("AfectaImporte"));
            l.setLineaId(v.getAsString("LineaId"));
            l.setInfoExtra(v.getAsString("InfoExtra"));
            l.setUnidadCodigo(v.getAsString("UnidadCodigo"));
            l.setUnidadValor(v.getAsFloat("UnidadValor"));
        }

        private void LineaExtrasFromDB(sdTicketLinea l, String caja, String numero, String lineaKey) {
            for (ContentValues v : Query(connectionId, "SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = ? and CodigoTicket = ? and CodigoLinea = ? order by Linea", caja, numero, lineaKey)) {
                sdTicketLineaImpuesto imp = l.AddImpuestoLinea();
                imp.setImpuesto(v.getAsString("Impuesto"));
                imp.setTipoImpuesto(v.getAsString("TipoImpuesto"));
                imp.setTipoCalculo(v.getAsString("TipoCalculo"));
                imp.setPorcentajeIVA(v.getAsFloat("PorcentajeIVA") == null ? 0f : v.getAsFloat("PorcentajeIVA"));
                imp.setPorcentajeRECARGO(v.getAsFloat("PorcentajeRECARGO") == null ? 0f : v.getAsFloat("PorcentajeRECARGO"));
                imp.setImpuestoLINEAL(v.getAsFloat("ImpuestoLINEAL") == null ? 0f : v.getAsFloat("ImpuestoLINEAL"));
            }
            for (ContentValues v : Query(connectionId, "SELECT * FROM td_LineasTicketModificadores where CodigoCaja = ? and CodigoTicket = ? and CodigoLinea = ? order by Linea", caja, numero, lineaKey)) {
                sdTicketLineaModificador mod = l.AddModificadorLinea();
                mod.setLinea(v.getAsInteger("Linea"));
                mod.setCodigoModificador(v.getAsString("Modificador"));
                mod.setNombreModificador(v.getAsString("NombreModificador"));
                mod.setCodigoModificadorValor(v.getAsString("ModificadorValor"));
                mod.setNombreModificadorValor(v.getAsString("NombreModificadorValor"));
            }
        }

        /**
         * Loads a whole ticket: header, lines with their supplements, taxes and modifiers,
         * discounts, payments, taxes and extra info, then the display names. Null when none.
         */
        public sdTicket GetTicketByCodigo(String caja, Integer numero) {
            // Null keys give null without a query.
            if (caja == null || numero == null)
                return null;
            String num = String.valueOf(numero);
            ContentValues cab = QueryFirst(connectionId, "SELECT * FROM td_CabecerasTicket where Caja = ? and Codigo = ?", caja, num);
            if (cab == null)
                return null;

            sdTicket ticket = new sdTicket();
            ticket.Freeze();
            CabeceraFromRow(ticket.GetCabecera(), cab);

            // All line rows are read once; rows with LineaPadre set are supplements, attached
            // below to their parent.
            ArrayList<ContentValues> lineas = Query(connectionId, "SELECT * FROM td_LineasTicket where CodigoCaja = ? and CodigoTicket = ? order by Linea", caja, num);
            for (ContentValues v : lineas) {
                // Supplement rows are skipped here and picked up by the inner loop.
                if (v.getAsInteger("LineaPadre") != null)
                    continue;
                sdTicketLinea linea = ticket.AddLineaTicket();
                linea.Freeze();
                LineaFromRow(linea, v);
                LineaExtrasFromDB(linea, caja, num, String.valueOf(linea.getLinea()));
                // For each main line, the inner loop scans every row for a LineaPadre equal to
                // that line's number.
                for (ContentValues s : lineas) {
                    if (s.getAsInteger("LineaPadre") != null && s.getAsInteger("LineaPadre").equals(linea.getLinea())) {
                        sdTicketLinea sup = linea.AddSuplementoLinea();
                        sup.Freeze();
                        LineaFromRow(sup, s);
                        // A supplement's extras use the parent.supplement key.
                        LineaExtrasFromDB(sup, caja, num, linea.getLinea() + "." + sup.getLinea());
                        sup.UnFreezeNoMessage();
                    }
                }
                linea.UnFreezeNoMessage();
            }

            for (ContentValues v : Query(connectionId, "SELECT * FROM td_DescuentosTicket where CodigoCaja = ? and CodigoTicket = ? order by Linea", caja, num)) {
                sdTicketDto dto = ticket.AddLineaDto();
                dto.Freeze();
                dto.setLinea(v.getAsInteger("Linea"));
                dto.setDescuento(v.getAsString("Descuento"));
                dto.setTipo(v.getAsString("Tipo"));
                dto.setDescuento_Percent(v.getAsFloat("Percent") == null ? 0f : v.getAsFloat("Percent"));
                dto.setDescuento_Importe(v.getAsFloat("Importe") == null ? 0f : v.getAsFloat("Importe"));
                dto.UnFreezeNoMessage();
            }

            for (ContentValues v : Query(connectionId, "SELECT * FROM td_CobrosTicket where CodigoCaja = ? and CodigoTicket = ? order by Linea", caja, num)) {
                // The row is read into a standalone payment and then copied, so the payment in the
                // ticket is the one AddLineaPago created.
                sdTicketPago pago = PagoFromRow(v);
                sdTicketPago added = ticket.AddLineaPago();
                CopyPago(pago, added);
            }

            for (ContentValues v : Query(connectionId, "SELECT * FROM td_InfoExtraTicket where CodigoCaja = ? and CodigoTicket = ?", caja, num)) {
                sdTicketInfoExtra ie = ticket.AddLineaInfoExtra();
                ie.setClase(v.getAsString("Clase"));
                ie.setValor(v.getAsString("Valor"));
            }

            // Calculated fields are set up and display names filled while the ticket is still
            // frozen.
            ticket.InitializeCamposCalculados();
            FillSpecialValues(ticket);

            // Taxes and totals are recalculated from the lines; the stored figures are kept when
            // the ticket has no lines (e.g. a header-only record).
            if (ticket.GetLineasTicket().size() > 0)
                ticket.UnFreeze();
            else
                ticket.UnFreezeNoRecalc();
            return ticket;
        }

        private void CopyPago(sdTicketPago o, sdTicketPago d) {
            d.Freeze();
            d.setLinea(o.getLinea());
            d.setFechaCreacion(o.getFechaCreacion());
            d.setUsuarioCreacion(o.getUsuarioCreacion());
            d.setMedioPago(o.getMedioPago());
            d.setMedioPago_Nombre(o.getMedioPago_Nombre());
            d.setMedioPago_Imagen(o.getMedioPago_Imagen());
            d.setDivisa(o.getDivisa());
            d.setDivisa_Nombre(o.getDivisa_Nombre());
            d.setImporte(o.getImporte());
            d.setImporteDivisa(o.getImporteDivisa());
            d.setTotalRecibido(o.getTotalRecibido());
            d.setEstado(o.getEstado());
            d.setCajaCobro(o.getCajaCobro());
            d.setCajaParte(o.getCajaParte());
            d.setCodigoParte(o.getCodigoParte());
            d.setVale(o.getVale());
            d.setTransactionOrder(o.getTransactionOrder());
            d.setTransactionSignature(o.getTransactionSignature());
            d.setTransactionDateTime(o.getTransactionDateTime());
            d.setPAYMENT_ID(o.getPAYMENT_ID());
            d.setPAYMENT_AMOUNT(o.getPAYMENT_AMOUNT());
            d.setPAYMENT_PREAUTH(o.getPAYMENT_PREAUTH());
            d.setPAYMENT_ORDERID(o.getPAYMENT_ORDERID());
            d.setPAYMENT_AUTHCODE(o.getPAYMENT_AUTHCODE());
            d.setPAYMENT_DATETIME(o.getPAYMENT_DATETIME());
            d.setPAYMENT_CARDHOLDERNAME(o.getPAYMENT_CARDHOLDERNAME());
            d.setPAYMENT_CARDHOLDERNUMBER(o.getPAYMENT_CARDHOLDERNUMBER());
            d.setPAYMENT_INFOEXTRA(o.getPAYMENT_INFOEXTRA());
            d.UnFreezeNoMessage();
        }

        /** Ticket whose credit note is caja/abono (CajaAbono, CodigoAbono), or null. */
        public sdTicket GetTicketByAbono(String caja, int abono) {
            // Reverse lookup through the credit-note link stored on the original ticket.
            ContentValues row = QueryFirst(connectionId, "SELECT Caja, Codigo FROM td_CabecerasTicket where CajaAbono = ? and CodigoAbono = ?", caja, String.valueOf(abono));
            if (row == null)
                return null;
            return GetTicketByCodigo(row.getAsString("Caja"), row.getAsInteger("Codigo"));
        }

        public TicketInfo GetTicketInfoByCodigo(String caja, Integer numero) {
            // Only header columns are read; no lines are loaded.
            ContentValues row = QueryFirst(connectionId, "SELECT * FROM td_CabecerasTicket where Caja = ? and Codigo = ?", caja, String.valueOf(numero));
            if (row == null)
                return null;
            TicketInfo info = new TicketInfo();
            info.Caja = row.getAsString("Caja");
            info.Codigo = row.getAsInteger("Codigo");
            info.Estado = row.getAsString("Estado");
            info.Owner = row.getAsString("Owner");
            info.Cocina = row.getAsString("CodigoCocina");
            info.Importe = row.getAsFloat("Importe");
            info.NumImpresiones = row.getAsInteger("NumImpresiones");
            return info;
        }

        /** Display-only names: users, customer, tariff, place, payment methods and discounts. */
        public void FillSpecialValues(sdTicket ticket) {
            if (ticket == null)
                return;
            sdTicketCabecera cab = ticket.GetCabecera();
            // Display names are not stored in the ticket tables, so they are looked up on each
            // load.
            ContentValues v = GetUsuarioByCodigo(cab.getUsuarioCreacion());
            if (v != null) {
                cab.setUsuarioCreacion_Nombre(v.getAsString("Nombre"));
                cab.setUsuarioCreacion_Foto(v.getAsByteArray("Imagen"));
            }
            v = GetUsuarioByCodigo(cab.getUsuarioCobro());
            if (v != null)
                cab.setUsuarioCobro_Nombre(v.getAsString("Nombre"));
            if (pBasics.isNotNullAndEmpty(cab.getCliente()))
                cab.setCliente_Nombre(GetNombre(GetClienteByCodigo(cab.getCliente())));
            if (pBasics.isNotNullAndEmpty(cab.getTarifa()))
                cab.setTarifa_Nombre(GetNombre(GetTarifaByCodigo(cab.getTarifa())));
            if (pBasics.isNotNullAndEmpty(cab.getPuesto())) {
                // A table's name needs zone and table code together.
                ContentValues p = GetPuestoByCodigo(cab.getZona(), cab.getPuesto());
                if (p != null)
                    cab.setPuesto_Nombre(p.getAsString("Nombre"));
            }
            for (sdTicketPago pago : ticket.GetPagosTicket()) {
                // A payment whose method is unknown keeps the name and image it already had.
                ContentValues m = GetMedioPagoByCodigo(pago.getMedioPago());
                if (m != null) {
                    pago.setMedioPago_Nombre(m.getAsString("Nombre"));
                    pago.setMedioPago_Imagen(m.getAsByteArray("Imagen"));
                }
                if (pBasics.isNotNullAndEmpty(pago.getDivisa()))
                    pago.setDivisa_Nombre(GetNombre(GetByCodigo("tm_Divisas", pago.getDivisa())));
            }
            for (sdTicketDto dto : ticket.GetDtosTicket())
                if (pBasics.isNotNullAndEmpty(dto.getDescuento()))
                    dto.setDescuento_Nombre(GetNombre(GetDescuentoByCodigo(dto.getDescuento())));
            // Article images come from the article master.
            for (sdTicketLinea linea : ticket.GetLineasTicket()) {
                ContentValues a = GetArticuloByCodigo(linea.getCodigoArticulo());
                if (a != null)
                    linea.setImagenArticulo(a.getAsByteArray("Imagen"));
            }
        }

        //</editor-fold>

        //<editor-fold desc="Save">

        public void SaveTicket(sdTicket ticket) {
            // Full save: header included, and the payments of a deleted ticket keep their states.
            SaveTicket(ticket, true, false);
        }

        public void SaveTicket(sdTicket ticket, boolean conCabecera) {
            SaveTicket(ticket, conCabecera, false);
        }

        /**
         * Stores the ticket: the header is inserted or modified, and its lines, discounts,
         * payments, taxes and extra info are replaced. With conCabecera false the header row is
         * left as stored. A deleted ticket (state "D") keeps its payments only when borrarPagado
         * is false; with borrarPagado true its payments are marked "D" too. Parked tickets are
         * kept in TicketsAparcados.
         */
        public void SaveTicket(sdTicket ticket, boolean conCabecera, boolean borrarPagado) {
            if (ticket == null)
                return;
            sdTicketCabecera cab = ticket.GetCabecera();
            String caja = cab.getCaja();
            String num = String.valueOf(cab.getNumticket());
            String[] key = new String[]{caja, num};
            // A ticket in state "D" stores every line as "D", and every payment too when
            // borrarPagado is set.
            boolean borrado = pBasics.isEquals(cab.getEstado(), "D");

            gsGenericDataSource gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            try {
                // All the writes below share one transaction, so any exception rolls them all
                // back.
                gds.StartTransaction();

                if (conCabecera) {
                    // The modification time is also set on the in-memory header before it is
                    // written.
                    cab.setFechaModificacion(nowField());
                    ContentValues values = CabeceraToValues(cab);
                    // An existing header is modified and a new one inserted, keyed by till and
                    // number.
                    if (QueryFirst(connectionId, "SELECT Codigo FROM td_CabecerasTicket where Caja = ? and Codigo = ?", caja, num) != null)
                        gds.Modify("td_CabecerasTicket", values, "Caja = ? and Codigo = ?", key);
                    else
                        gds.Insert("td_CabecerasTicket", values);
                }

                // Child rows are replaced, not merged: every stored line, discount, payment, tax
                // and extra row of the ticket is deleted and written again from memory, so
                // anything removed in memory disappears from the database.
                gds.Delete("td_LineasTicket", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_LineasTicketImpuestos", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_LineasTicketModificadores", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_DescuentosTicket", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_CobrosTicket", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_ImpuestosTicket", "CodigoCaja = ? and CodigoTicket = ?", key);
                gds.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ?", key);

                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLinea linea : ticket.GetLineasTicket()) {
                        // A main line is stored with LineaPadre null and each supplement with its
                        // parent's line number, which GetTicketByCodigo uses to rebuild the tree.
                        gds.Insert("td_LineasTicket", LineaToValues(caja, num, linea, null, borrado));
                        SaveLineaExtras(gds, caja, num, linea, String.valueOf(linea.getLinea()));
                        for (sdTicketLinea sup : linea.GetSuplementos()) {
                            gds.Insert("td_LineasTicket", LineaToValues(caja, num, sup, linea.getLinea(), borrado));
                            SaveLineaExtras(gds, caja, num, sup, linea.getLinea() + "." + sup.getLinea());
                        }
                    }
                }

                // Each collection is written while holding its own lock object.
                synchronized (ticket.descuentosLockObject) {
                    for (sdTicketDto dto : ticket.GetDtosTicket()) {
                        ContentValues v = new ContentValues();
                        v.put("CodigoCaja", caja);
                        v.put("CodigoTicket", cab.getNumticket());
                        v.put("Linea", dto.getLinea());
                        v.put("Descuento", dto.getDescuento());
                        v.put("Tipo", dto.getTipo());
                        v.put("Percent", dto.getDescuento_Percent());
                        v.put("Importe", dto.getDescuento_Importe());
                        gds.Insert("td_DescuentosTicket", v);
                    }
                }

                synchronized (ticket.pagosLockObject) {
                    for (sdTicketPago pago : ticket.GetPagosTicket())
                        gds.Insert("td_CobrosTicket", PagoToValues(caja, cab.getNumticket(), pago, borrado && borrarPagado));
                }

                synchronized (ticket.impuestosTicketLockObject) {
                    for (sdTicketImpuesto imp : ticket.GetImpuestosTicket()) {
                        ContentValues v = new ContentValues();
                        v.put("CodigoCaja", caja);
                        v.put("CodigoTicket", cab.getNumticket());
                        v.put("Linea", imp.getLinea());
                        v.put("Impuesto", imp.getCodigo_Impuesto());
                        v.put("Tipo", imp.getTipo());
                        v.put("Porcentaje", imp.getPorcentaje());
                        v.put("PorcentajeRECARGO", imp.getPorcentajeRECARGO());
                        v.put("ImpuestoLineal", imp.getImpuestoLineal());
                        v.put("BaseCalculo", imp.getBase_Imponible());
                        v.put("ImporteCuota", imp.getCuota());
                        v.put("ImporteRecargo", imp.getRecargo());
                        v.put("DescuentoBase", imp.getDescuentoBase());
                        v.put("DescuentoTotal", imp.getDescuentoTotal());
                        gds.Insert("td_ImpuestosTicket", v);
                    }
                }

                synchronized (ticket.infoextraLockObject) {
                    for (sdTicketInfoExtra ie : ticket.GetInfoExtraTicket()) {
                        ContentValues v = new ContentValues();
                        v.put("CodigoCaja", caja);
                        v.put("CodigoTicket", cab.getNumticket());
                        v.put("Clase", ie.getClase());
                        v.put("Valor", ie.getValor());
                        gds.Insert("td_InfoExtraTicket", v);
                    }
                }

                gds.CommitTransaction();
            } catch (Exception e) {
                // On failure the transaction is rolled back and the error is shown; the exception
                // does not reach the caller.
                gds.RollbackTransaction();
                cCore.ShowMessage(pEnum.MensajeKind.Error, e.getMessage() == null ? "Null pointer exception" : e.getMessage(), e.getStackTrace(), cCore.context);
            } finally {
                // The data source is closed and destroyed on every path.
                gds.CloseDataConnection();
                gds.Destroy();
            }

            // The parked list is brought in line with the saved header.
            UpdateAparcado(cab);
        }

        private ContentValues CabeceraToValues(sdTicketCabecera c) {
            ContentValues v = new ContentValues();
            v.put("Caja", c.getCaja());
            v.put("Codigo", c.getNumticket());
            v.put("CodigoFiscal", c.getNumfiscal());
            v.put("SerieFiscal", c.getSerieFiscal());
            v.put("CajaFiscal", c.getCajaFiscal());
            v.put("IdLocal", c.getIdLocal());
            v.put("Tipo", c.getTipo());
            v.put("TipoTicket", c.getTipoTicket());
            v.put("TipoVenta", c.getTipoVenta());
            v.put("TipoImpuesto", c.getTipoImpuesto());
            v.put("ImpuestoIncluido", c.getImpuestoIncluido());
            v.put("TipoServicio", c.getTipoServicio());
            v.put("Estado", c.getEstado());
            v.put("FechaTicket", c.getFechaTicket());
            v.put("FechaCreacion", c.getFechaCreacion());
            v.put("FechaCobro", c.getFechaCobro());
            v.put("FechaModificacion", c.getFechaModificacion());
            v.put("UsuarioCreacion", c.getUsuarioCreacion());
            v.put("UsuarioCobro", c.getUsuarioCobro());
            v.put("UsuarioTips", c.getUsuarioTips());
            v.put("Importe", c.getImporte());
            v.put("Bruto", c.getImporte_Bruto());
            v.put("Descuento", c.getImporte_Descuentos());
            v.put("BaseImponible", c.getBaseImponible());
            v.put("Impuestos", c.getImpuestos());
            v.put("Cliente", c.getCliente());
            v.put("Zona", c.getZona());
            v.put("Puesto", c.getPuesto());
            v.put("Tarifa", c.getTarifa());
            v.put("CajaAbono", c.getCajaAbono());
            v.put("CodigoAbono", c.getCodigoAbono());
            v.put("CodigoCocina", c.getCodigoCocina());
            v.put("NombreParking", c.getNombreParking());
            // The print count is stored from the header's float.
            v.put("NumImpresiones", c.getNumImpresiones());
            v.put("Comensales", c.getComensales());
            v.put("ComensalesOriginales", c.getComensales_originales());
            v.put("Owner", c.getOwner());
            v.put("ReportZ", c.getReportZ());
            v.put("Jornada", c.getJornada());
            v.put("JornadaTxt", c.getJornadaTxt());
            v.put("InfoExtra", c.getInfoExtra());
            v.put("DividirEntre", c.getDividirEntre());
            v.put("TotalDividir", c.getTotalDividir());
            return v;
        }

        private ContentValues LineaToValues(String caja, String num, sdTicketLinea l, Integer padre, boolean borrado) {
            ContentValues v = new ContentValues();
            v.put("CodigoCaja", caja);
            v.put("CodigoTicket", num);
            v.put("Linea", l.getLinea());
            // Null for a main line; the parent's line number for a supplement.
            v.put("LineaPadre", padre);
            v.put("PerteneceA", l.getPerteneceA());
            v.put("Tipo", l.getTipo());
            v.put("TipoPack", l.getTipoPack());
            v.put("GrupoPack", l.getGrupoPack());
            v.put("GrupoPackNombre", l.getGrupoPackNombre());
            v.put("Articulo", l.getCodigoArticulo());
            v.put("Nombre", l.getNombreArticulo());
            v.put("NombreLinea", l.getNombre());
            v.put("Unidades", l.getUnidades());
            v.put("ImporteUnitario", l.getImporteArticulo());
            v.put("ImporteTotal", l.getImporteTotal());
            v.put("PorcentajeDescuento", l.getPorcentajeDescuento());
            v.put("Impuesto", l.getCodigoImpuesto());
            v.put("PorcentajeIVA", l.getPorcentajeIva());
            v.put("PorcentajeRECARGO", l.getPorcentajeRecargo());
            v.put("Tarifa", l.getTarifa());
            // A deleted ticket stores every line as deleted, whatever the line's own state.
            v.put("Estado", borrado ? "D" : l.getEstado());
            v.put("Invitacion", l.getInvitacion());
            v.put("FechaCreacion", l.getFechaCreacion());
            v.put("UsuarioCreacion", l.getUsuarioCreacion());
            v.put("FechaDescarte", l.getFechaDescarte());
            v.put("UsuarioDescarte", l.getUsuarioDescarte());
            v.put("TextoCocina", l.getTextoCocina());
            v.put("UnidadesCocina", l.getUnidadesCocina());
            v.put("OrderCocina", l.getOrderCocina());
            v.put("ModoImpresion", l.getModoImpresion());
            v.put("AfectaImporte", l.getAfectaImporte());
            v.put("LineaId", l.getLineaId());
            v.put("InfoExtra", l.getInfoExtra());
            v.put("UnidadCodigo", l.getUnidadCodigo());
            v.put("UnidadValor", l.getUnidadValor());
            return v;
        }

        private void SaveLineaExtras(gsGenericDataSource gds, String caja, String num, sdTicketLinea l, String lineaKey) {
            // Line taxes are numbered 0, 1, 2... in list order, while modifiers keep their own
            // line numbers.
            int i = 0;
            for (sdTicketLineaImpuesto imp : l.GetImpuestos()) {
                ContentValues v = new ContentValues();
                v.put("CodigoCaja", caja);
                v.put("CodigoTicket", num);
                v.put("CodigoLinea", lineaKey);
                v.put("Linea", i++);
                v.put("Impuesto", imp.getImpuesto());
                v.put("TipoImpuesto", imp.getTipoImpuesto());
                v.put("TipoCalculo", imp.getTipoCalculo());
                v.put("PorcentajeIVA", imp.getPorcentajeIVA());
                v.put("PorcentajeRECARGO", imp.getPorcentajeRECARGO());
                v.put("ImpuestoLINEAL", imp.getImpuestoLINEAL());
                gds.Insert("td_LineasTicketImpuestos", v);
            }
            for (sdTicketLineaModificador mod : l.GetModificadores()) {
                ContentValues v = new ContentValues();
                v.put("CodigoCaja", caja);
                v.put("CodigoTicket", num);
                v.put("CodigoLinea", lineaKey);
                v.put("Linea", mod.getLinea());
                v.put("Modificador", mod.getCodigoModificador());
                v.put("NombreModificador", mod.getNombreModificador());
                v.put("ModificadorValor", mod.getCodigoModificadorValor());
                v.put("NombreModificadorValor", mod.getNombreModificadorValor());
                gds.Insert("td_LineasTicketModificadores", v);
            }
        }

        private ContentValues PagoToValues(String caja, Integer num, sdTicketPago p, boolean borrado) {
            ContentValues v = new ContentValues();
            v.put("CodigoCaja", caja);
            v.put("CodigoTicket", num);
            v.put("Linea", p.getLinea());
            v.put("FechaCreacion", p.getFechaCreacion());
            v.put("UsuarioCreacion", p.getUsuarioCreacion());
            v.put("MedioPago", p.getMedioPago());
            v.put("Divisa", p.getDivisa());
            v.put("Importe", p.getImporte());
            v.put("ImporteDivisa", p.getImporteDivisa());
            v.put("TotalRecibido", p.getTotalRecibido());
            // The flag arrives already combined with borrarPagado, so payments are stored as "D"
            // only for a deleted ticket saved with borrarPagado.
            v.put("Estado", borrado ? "D" : p.getEstado());
            // A payment without a charging till gets this terminal's till.
            v.put("CajaCobro", pBasics.isNotNullAndEmpty(p.getCajaCobro()) ? p.getCajaCobro() : getCajaConfig());
            v.put("CajaParte", p.getCajaParte());
            v.put("CodigoParte", p.getCodigoParte());
            v.put("Vale", p.getVale());
            v.put("TransactionOrder", p.getTransactionOrder());
            v.put("TransactionSignature", p.getTransactionSignature());
            v.put("TransactionDateTime", p.getTransactionDateTime());
            v.put("PAYMENT_ID", p.getPAYMENT_ID());
            v.put("PAYMENT_AMOUNT", p.getPAYMENT_AMOUNT());
            v.put("PAYMENT_PREAUTH", p.getPAYMENT_PREAUTH());
            v.put("PAYMENT_ORDERID", p.getPAYMENT_ORDERID());
            v.put("PAYMENT_AUTHCODE", p.getPAYMENT_AUTHCODE());
            v.put("PAYMENT_DATETIME", p.getPAYMENT_DATETIME());
            v.put("PAYMENT_CARDHOLDERNAME", p.getPAYMENT_CARDHOLDERNAME());
            v.put("PAYMENT_CARDHOLDERNUMBER", p.getPAYMENT_CARDHOLDERNUMBER());
            v.put("PAYMENT_INFOEXTRA", p.getPAYMENT_INFOEXTRA());
            return v;
        }

        /** Adds or replaces the extra info entries of a stored ticket. */
        public void AddTicketInfoExtra(String caja, Integer numero, List<sdTicketInfoExtra> info) {
            // A null list does nothing. Each entry replaces any stored entry of the same class, so
            // a stored ticket holds one value per class.
            if (info == null)
                return;
            gsGenericDataSource gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            for (sdTicketInfoExtra ie : info) {
                // Deletes and inserts run one by one, without a transaction.
                gds.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ? and Clase = ?", new String[]{caja, String.valueOf(numero), ie.getClase()});
                ContentValues v = new ContentValues();
                v.put("CodigoCaja", caja);
                v.put("CodigoTicket", numero);
                v.put("Clase", ie.getClase());
                v.put("Valor", ie.getValor());
                gds.Insert("td_InfoExtraTicket", v);
            }
            gds.CloseDataConnection();
            gds.Destroy();
        }

        public void SaveTicketInfoExtra(sdTicket ticket) {
            // Uses the ticket's till, number and in-memory extra info.
            AddTicketInfoExtra(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), ticket.GetInfoExtraTicket());
        }

        /** Adds one to the print count of a stored ticket. */
        public void IncNumImpresiones(String caja, Integer numero) {
            // An unstored ticket is left alone.
            ContentValues row = QueryFirst(connectionId, "SELECT NumImpresiones FROM td_CabecerasTicket where Caja = ? and Codigo = ?", caja, String.valueOf(numero));
            if (row == null)
                return;
            ContentValues v = new ContentValues();
            // A null count reads as 0, so the first print makes it 1.
            v.put("NumImpresiones", (row.getAsFloat("NumImpresiones") == null ? 0f : row.getAsFloat("NumImpresiones")) + 1);
            ModifyCabecera(caja, numero, v);
        }

        private void ModifyCabecera(String caja, Integer numero, ContentValues v) {
            // Opens its own data source for the single update and closes it afterwards.
            gsGenericDataSource gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            gds.Modify("td_CabecerasTicket", v, "Caja = ? and Codigo = ?", new String[]{caja, String.valueOf(numero)});
            gds.CloseDataConnection();
            gds.Destroy();
        }

        /** Saves the ticket only when it is not stored yet. */
        public void AddTicketIfNotExists(sdTicket ticket) {
            if (ticket == null)
                return;
            // Checks by till and number; a stored ticket is not touched.
            if (QueryFirst(connectionId, "SELECT Codigo FROM td_CabecerasTicket where Caja = ? and Codigo = ?", ticket.GetCabecera().getCaja(), String.valueOf(ticket.GetCabecera().getNumticket())) == null)
                SaveTicket(ticket);
        }

        //</editor-fold>

        //<editor-fold desc="Locks and parked tickets">

        /** Locks a ticket for a terminal (header Owner) without any check. */
        public void TakeTicket(String caja, Integer numero, String terminal, sdTicket ticket) {
            // The lock is the Owner column: writing a terminal there claims the ticket, whoever
            // held it.
            ContentValues v = new ContentValues();
            v.put("Owner", terminal);
            ModifyCabecera(caja, numero, v);
            if (ticket != null)
                ticket.GetCabecera().setOwner(terminal);
            // Parked headers in memory are updated too, so lists show the new owner without
            // reloading.
            synchronized (TicketsAparcados) {
                for (sdTicketCabecera c : TicketsAparcados)
                    if (pBasics.isEquals(c.getCaja(), caja) && numero != null && numero.equals(c.getNumticket()))
                        c.setOwner(terminal);
            }
        }

        /**
         * Loads and locks a ticket for a terminal. Returns "NOTEXIST" when there is none,
         * "TERMBLOCK" when another terminal holds it and "USRBLOCK" when only its creator may take
         * it (onlyOwner "S") and the user is someone else.
         */
        public Object TakeTicket(String caja, Integer numero, String terminal, String onlyOwner, String usuario) {
            // The whole ticket is loaded, so a caller that gets through the checks receives it
            // locked.
            sdTicket ticket = GetTicketByCodigo(caja, numero);
            if (ticket == null)
                return "NOTEXIST";
            String owner = ticket.GetCabecera().getOwner();
            // The owner is trimmed before comparing, and the terminal that already holds the
            // ticket may take it again.
            if (pBasics.isNotNullAndEmpty(owner) && !pBasics.isEquals(owner.trim(), terminal))
                return "TERMBLOCK";
            // With onlyOwner "S", only the user who created the ticket passes.
            if (pBasics.isEquals(onlyOwner, "S") && !pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(), usuario))
                return "USRBLOCK";
            TakeTicket(caja, numero, terminal, ticket);
            // The return type is Object: callers test for one of the three strings or an sdTicket.
            return ticket;
        }

        public void UntakeTicket(String caja, Integer numero) {
            ContentValues v = new ContentValues();
            // An empty Owner frees the ticket; no in-memory ticket object is changed apart from
            // the parked headers.
            v.put("Owner", "");
            ModifyCabecera(caja, numero, v);
            synchronized (TicketsAparcados) {
                for (sdTicketCabecera c : TicketsAparcados)
                    if (pBasics.isEquals(c.getCaja(), caja) && numero != null && numero.equals(c.getNumticket()))
                        c.setOwner("");
            }
        }

        private ContentValues GetParkedRowByPuesto(String zona, String puesto) {
            // Only open tickets (state 'P'); when a table has several, the lowest number is taken.
            return QueryFirst(connectionId, "SELECT Caja, Codigo FROM td_CabecerasTicket where Estado = 'P' and Zona = ? and Puesto = ? order by Codigo", zona, puesto);
        }

        /** The open ticket of a table, or null. */
        public Object TakeTicketByPuesto(String zona, String puesto) {
            ContentValues row = GetParkedRowByPuesto(zona, puesto);
            if (row == null)
                return null;
            // Loaded without locking.
            return GetTicketByCodigo(row.getAsString("Caja"), row.getAsInteger("Codigo"));
        }

        /** The open ticket of a table, locked for the terminal; the same answers as TakeTicket. */
        public Object TakeTicketByPuestoAndLock(String caja, String zona, String puesto, String usuario, String terminal) {
            ContentValues row = GetParkedRowByPuesto(zona, puesto);
            if (row == null)
                return "NOTEXIST";
            // The creator check is off ("N") here; the terminal lock still applies.
            return TakeTicket(row.getAsString("Caja"), row.getAsInteger("Codigo"), terminal, "N", usuario);
        }

        /** 1 when the table has an open ticket, 0 otherwise. */
        public int GetNumTicketsByPuesto(String zona, String puesto) {
            ContentValues row = QueryFirst(connectionId, "SELECT count(*) as N FROM td_CabecerasTicket where Estado = 'P' and Zona = ? and Puesto = ?", zona, puesto);
            if (row == null || row.getAsInteger("N") == null)
                return 0;
            // The count is reduced to 0 or 1.
            return row.getAsInteger("N") > 0 ? 1 : 0;
        }

        public boolean isTicketOnTable(sdTicket ticket) {
            // A ticket is on a table when its Puesto is not blank.
            return ticket != null && pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto());
        }

        private sdTicketCabecera CabeceraOnly(ContentValues row) {
            // A throwaway ticket supplies a header object; it stays frozen and only its header is
            // returned.
            sdTicket t = new sdTicket();
            t.Freeze();
            CabeceraFromRow(t.GetCabecera(), row);
            return t.GetCabecera();
        }

        /** Open tickets (state 'P'), oldest first; also refreshes TicketsAparcados. */
        public sdTicketCabecera[] GetTicketsAparcados() {
            ArrayList<sdTicketCabecera> res = new ArrayList<sdTicketCabecera>();
            // Ordered by creation time, then by number.
            for (ContentValues row : Query(connectionId, "SELECT * FROM td_CabecerasTicket where Estado = 'P' order by FechaCreacion, Codigo"))
                res.add(CabeceraOnly(row));
            // The cached list is replaced as a whole while holding its lock.
            synchronized (TicketsAparcados) {
                TicketsAparcados.clear();
                TicketsAparcados.addAll(res);
            }
            return res.toArray(new sdTicketCabecera[0]);
        }

        public sdTicketCabecera[] GetTicketsAparcados(String zona) {
            // Unlike the overload above, this one leaves TicketsAparcados untouched.
            ArrayList<sdTicketCabecera> res = new ArrayList<sdTicketCabecera>();
            for (ContentValues row : Query(connectionId, "SELECT * FROM td_CabecerasTicket where Estado = 'P' and Zona = ? order by FechaCreacion, Codigo", zona))
                res.add(CabeceraOnly(row));
            return res.toArray(new sdTicketCabecera[0]);
        }

        public void FillTicketsAparcadosServer() {
            ArrayList<sdTicket> res = new ArrayList<sdTicket>();
            // Each parked ticket is loaded in full, one GetTicketByCodigo per ticket.
            for (ContentValues row : Query(connectionId, "SELECT Caja, Codigo FROM td_CabecerasTicket where Estado = 'P' order by FechaCreacion, Codigo")) {
                sdTicket t = GetTicketByCodigo(row.getAsString("Caja"), row.getAsInteger("Codigo"));
                if (t != null)
                    res.add(t);
            }
            synchronized (TicketsAparcadosServer) {
                TicketsAparcadosServer.clear();
                TicketsAparcadosServer.addAll(res);
            }
        }

        /** Keeps TicketsAparcados in step with a saved header. */
        private void UpdateAparcado(sdTicketCabecera cab) {
            synchronized (TicketsAparcados) {
                // Walked backwards so removing by index does not skip entries.
                for (int i = TicketsAparcados.size() - 1; i >= 0; i--) {
                    sdTicketCabecera c = TicketsAparcados.get(i);
                    if (pBasics.isEquals(c.getCaja(), cab.getCaja()) && cab.getNumticket() != null && cab.getNumticket().equals(c.getNumticket()))
                        TicketsAparcados.remove(i);
                }
                // The header is added back only while parked, so saving a charged or deleted
                // ticket drops it from the list.
                if (pBasics.isEquals(cab.getEstado(), "P"))
                    TicketsAparcados.add(cab);
            }
        }

        /** Frees a ticket; an unpaid one is parked (state 'P'), a charged one (state 'A') stays so. */
        public void SetParkedTicket(sdTicket ticket) {
            if (ticket == null)
                return;
            ticket.GetCabecera().setOwner("");
            ContentValues v = new ContentValues();
            // A charged ticket keeps state "A"; any other state becomes 'P'.
            if (!pBasics.isEquals(ticket.GetCabecera().getEstado(), "A"))
                v.put("Estado", "P");
            v.put("Owner", "");
            // Only the header's state and owner are written; lines and totals are not saved here.
            ModifyCabecera(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), v);
            UpdateAparcado(ticket.GetCabecera());
        }

        /** "S" when tickets are locked to their creator (CLNT BLOQUEO) and the user may not override it. */
        public String isUserLockEnabledString(Boolean allowedOverride) {
            // An override right switches the lock off for that user.
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "BLOQUEO")) && !(allowedOverride != null && allowedOverride))
                return "S";
            return "N";
        }

        //</editor-fold>

        //<editor-fold desc="Duplicate, split, void">

        /**
         * Copies a line into clon. Its number is not copied: each caller numbers the copy where it
         * adds it. A copy not yet in a ticket numbers its supplements in its origin's ticket.
         */
        public void DuplicateLinea(sdTicketLinea origen, sdTicketLinea clon) {
            if (clon.TicketRef == null)
                clon.TicketRef = origen.TicketRef;
            clon.Freeze();
            clon.setPerteneceA(origen.getPerteneceA());
            clon.setTipo(origen.getTipo());
            clon.setTipoPack(origen.getTipoPack());
            clon.setGrupoPack(origen.getGrupoPack());
            clon.setGrupoPackNombre(origen.getGrupoPackNombre());
            clon.setCodigoArticulo(origen.getCodigoArticulo());
            clon.setNombreArticulo(origen.getNombreArticulo());
            clon.setNombre(origen.getNombre());
            clon.setUnidades(origen.getUnidades());
            clon.setImporteArticulo(origen.getImporteArticulo());
            // ImporteArticuloBase is a plain field and is copied directly.
            clon.ImporteArticuloBase = origen.ImporteArticuloBase;
            clon.setIsSinIva(origen.getIsSinIva());
            clon.setImporteTotal(origen.getImporteTotal());
            clon.setPorcentajeDescuento(origen.getPorcentajeDescuento());
            clon.setCodigoImpuesto(origen.getCodigoImpuesto());
            clon.setPorcentajeIva(origen.getPorcentajeIva());
            clon.setPorcentajeRecargo(origen.getPorcentajeRecargo());
            clon.setTarifa(origen.getTarifa());
            clon.setEstado(origen.getEstado());
            clon.setInvitacion(origen.getInvitacion());
            clon.setFechaCreacion(origen.getFechaCreacion());
            clon.setUsuarioCreacion(origen.getUsuarioCreacion());
            clon.setFechaDescarte(origen.getFechaDescarte());
            clon.setUsuarioDescarte(origen.getUsuarioDescarte());
            clon.setTextoCocina(origen.getTextoCocina());
            // UnidadesCocina is copied, so the copy has sent to the kitchen what its origin had.
            clon.setUnidadesCocina(origen.getUnidadesCocina());
            clon.setOrderCocina(origen.getOrderCocina());
            clon.setModoImpresion(origen.getModoImpresion());
            clon.setAfectaImporte(origen.getAfectaImporte());
            clon.setLineaId(origen.getLineaId());
            clon.setInfoExtra(origen.getInfoExtra());
            clon.setUnidadCodigo(origen.getUnidadCodigo());
            clon.setUnidadValor(origen.getUnidadValor());
            clon.setImagenArticulo(origen.getImagenArticulo());
            for (sdTicketLineaImpuesto imp : origen.GetImpuestos()) {
                sdTicketLineaImpuesto n = clon.AddImpuestoLinea();
                n.setImpuesto(imp.getImpuesto());
                n.setTipoImpuesto(imp.getTipoImpuesto());
                n.setTipoCalculo(imp.getTipoCalculo());
                n.setPorcentajeIVA(imp.getPorcentajeIVA());
                n.setPorcentajeRECARGO(imp.getPorcentajeRECARGO());
                n.setImpuestoLINEAL(imp.getImpuestoLINEAL());
            }
            for (sdTicketLineaModificador mod : origen.GetModificadores()) {
                sdTicketLineaModificador n = clon.AddModificadorLinea();
                n.setLinea(mod.getLinea());
                n.setCodigoModificador(mod.getCodigoModificador());
                n.setNombreModificador(mod.getNombreModificador());
                n.setCodigoModificadorValor(mod.getCodigoModificadorValor());
                n.setNombreModificadorValor(mod.getNombreModificadorValor());
            }
            // Supplements are copied recursively and keep their origin's line numbers.
            for (sdTicketLinea sup : origen.GetSuplementos()) {
                sdTicketLinea n = clon.AddSuplementoLinea();
                DuplicateLinea(sup, n);
                n.setLinea(sup.getLinea());
            }
            clon.UnFreezeNoMessage();
        }

        /**
         * Display names and the creator's photo are copied too, so the copy can print without
         * FillSpecialValues.
         */
        private void CopyCabecera(sdTicketCabecera o, sdTicketCabecera d) {
            d.setCaja(o.getCaja());
            d.setNumticket(o.getNumticket());
            d.setNumfiscal(o.getNumfiscal());
            d.setSerieFiscal(o.getSerieFiscal());
            d.setCajaFiscal(o.getCajaFiscal());
            d.setIdLocal(o.getIdLocal());
            d.setTipo(o.getTipo());
            d.setTipoTicket(o.getTipoTicket());
            d.setTipoVenta(o.getTipoVenta());
            d.setTipoImpuesto(o.getTipoImpuesto());
            d.setImpuestoIncluido(o.getImpuestoIncluido());
            d.setTipoServicio(o.getTipoServicio());
            d.setEstado(o.getEstado());
            d.setFechaTicket(o.getFechaTicket());
            d.setFechaCreacion(o.getFechaCreacion());
            d.setFechaCobro(o.getFechaCobro());
            d.setFechaModificacion(o.getFechaModificacion());
            d.setUsuarioCreacion(o.getUsuarioCreacion());
            d.setUsuarioCreacion_Nombre(o.getUsuarioCreacion_Nombre());
            d.setUsuarioCreacion_Foto(o.getUsuarioCreacion_Foto());
            d.setUsuarioCobro(o.getUsuarioCobro());
            d.setUsuarioCobro_Nombre(o.getUsuarioCobro_Nombre());
            d.setUsuarioTips(o.getUsuarioTips());
            d.setImporte(o.getImporte());
            d.setImporte_Bruto(o.getImporte_Bruto());
            d.setImporte_Descuentos(o.getImporte_Descuentos());
            d.setBaseImponible(o.getBaseImponible());
            d.setImpuestos(o.getImpuestos());
            d.setCliente(o.getCliente());
            d.setCliente_Nombre(o.getCliente_Nombre());
            d.setZona(o.getZona());
            d.setPuesto(o.getPuesto());
            d.setPuesto_Nombre(o.getPuesto_Nombre());
            d.setTarifa(o.getTarifa());
            d.setTarifa_Nombre(o.getTarifa_Nombre());
            d.setCajaAbono(o.getCajaAbono());
            d.setCodigoAbono(o.getCodigoAbono());
            d.setCodigoCocina(o.getCodigoCocina());
            d.setNombreParking(o.getNombreParking());
            d.setNumImpresiones(o.getNumImpresiones());
            d.setComensales(o.getComensales());
            d.setComensales_originales(o.getComensales_originales());
            d.setOwner(o.getOwner());
            d.setReportZ(o.getReportZ());
            d.setJornada(o.getJornada());
            d.setJornadaTxt(o.getJornadaTxt());
            d.setInfoExtra(o.getInfoExtra());
            d.setDividirEntre(o.getDividirEntre());
            d.setTotalDividir(o.getTotalDividir());
        }

        /** Makes destino a full copy of origen: header, lines, discounts, payments and extra info. */
        public void DuplicarTicketCompleto(sdTicket origen, sdTicket destino) {
            if (origen == null || destino == null)
                return;
            destino.Freeze();
            CopyCabecera(origen.GetCabecera(), destino.GetCabecera());
            // Each collection of destino is emptied while holding its lock before the copies are
            // added.
            synchronized (destino.lineasLockObject) {
                destino.GetLineasTicket().clear();
            }
            // The origin's lines are walked through a snapshot list.
            for (sdTicketLinea l : new ArrayList<sdTicketLinea>(origen.GetLineasTicket())) {
                sdTicketLinea n = destino.AddLineaTicket();
                DuplicateLinea(l, n);
                n.setLinea(l.getLinea()); // a full copy keeps the line numbers
            }
            synchronized (destino.descuentosLockObject) {
                destino.GetDtosTicket().clear();
            }
            for (sdTicketDto dto : origen.GetDtosTicket()) {
                sdTicketDto n = destino.AddLineaDto();
                n.Freeze();
                n.setLinea(dto.getLinea());
                n.setDescuento(dto.getDescuento());
                n.setDescuento_Nombre(dto.getDescuento_Nombre());
                n.setTipo(dto.getTipo());
                n.setDescuento_Percent(dto.getDescuento_Percent());
                n.setDescuento_Importe(dto.getDescuento_Importe());
                n.UnFreezeNoMessage();
            }
            synchronized (destino.pagosLockObject) {
                destino.GetPagosTicket().clear();
            }
            for (sdTicketPago p : origen.GetPagosTicket())
                CopyPago(p, destino.AddLineaPago());
            synchronized (destino.infoextraLockObject) {
                destino.GetInfoExtraTicket().clear();
            }
            for (sdTicketInfoExtra ie : origen.GetInfoExtraTicket()) {
                sdTicketInfoExtra n = destino.AddLineaInfoExtra();
                n.setClase(ie.getClase());
                n.setValor(ie.getValor());
            }
            // Calculated fields are set up before UnFreeze, so the copy ends with its own totals.
            destino.InitializeCamposCalculados();
            destino.UnFreeze();
        }

        /**
         * A copy of a ticket. With negar the units are negated (a credit note); with sinPagos the
         * payments are left out; with fechaActual the dates become now.
         */
        public sdTicket DuplicarTicket(sdTicket origen, boolean negar, boolean sinPagos, boolean fechaActual) {
            sdTicket res = new sdTicket();
            DuplicarTicketCompleto(origen, res);
            res.Freeze();
            // Units of lines and supplements change sign, and only amount discounts are negated
            // while percentages stay: 2 units become -2 and a 5.00 discount -5.00.
            if (negar) {
                for (sdTicketLinea l : res.GetLineasTicket()) {
                    l.Freeze();
                    l.setUnidades(-toFloat(l.getUnidades()));
                    l.UnFreezeNoMessage();
                    for (sdTicketLinea s : l.GetSuplementos()) {
                        s.Freeze();
                        s.setUnidades(-toFloat(s.getUnidades()));
                        s.UnFreezeNoMessage();
                    }
                }
                for (sdTicketDto dto : res.GetDtosTicket()) {
                    dto.Freeze();
                    dto.setDescuento_Importe(-toFloat(dto.getDescuento_Importe()));
                    dto.UnFreezeNoMessage();
                }
            }
            // Payments are dropped after the full copy, so the copy starts with none.
            if (sinPagos)
                synchronized (res.pagosLockObject) {
                    res.GetPagosTicket().clear();
                }
            // Creation, ticket and charge dates all become now; the modification date keeps the
            // origin's.
            if (fechaActual) {
                String now = nowField();
                res.GetCabecera().setFechaCreacion(now);
                res.GetCabecera().setFechaTicket(now);
                res.GetCabecera().setFechaCobro(now);
            }
            res.UnFreeze();
            return res;
        }

        /** Moves the lines of a split-off ticket back into the original one. */
        public void DeshacerDivision(sdTicket original, sdTicket division) {
            if (original == null || division == null)
                return;
            original.Freeze();
            // Only active lines of the division come back; the others are dropped with the
            // division.
            for (sdTicketLinea l : division.GetLineasTicket()) {
                if (!pBasics.isEquals(l.getEstado(), "A"))
                    continue;
                sdTicketLinea destino = null;
                // A line merges into an active original line of the same article and unit price
                // (within 0.0001) when neither has supplements or modifiers: an original of 2
                // units at 2.00 plus a returned 1 unit gives 3.
                for (sdTicketLinea o : original.GetLineasTicket())
                    if (pBasics.isEquals(o.getEstado(), "A") && pBasics.isEquals(o.getCodigoArticulo(), l.getCodigoArticulo())
                            && Math.abs(toFloat(o.getImporteArticulo()) - toFloat(l.getImporteArticulo())) < 0.0001f
                            && o.GetSuplementos().size() == 0 && l.GetSuplementos().size() == 0 && o.GetModificadores().size() == 0 && l.GetModificadores().size() == 0) {
                        destino = o;
                        break;
                    }
                if (destino != null) {
                    destino.Freeze();
                    destino.setUnidades(toFloat(destino.getUnidades()) + toFloat(l.getUnidades()));
                    destino.UnFreezeNoMessage();
                } else {
                    // A line that cannot merge is copied and gets a fresh line number from the
                    // original.
                    sdTicketLinea n = original.AddLineaTicket();
                    DuplicateLinea(l, n);
                    n.setLinea(original.GetNextLineaCode());
                }
            }
            // The original is unfrozen once, after all lines are back.
            original.UnFreeze();
            division.Freeze();
            // The division keeps its header and payments; only its lines are removed.
            synchronized (division.lineasLockObject) {
                division.GetLineasTicket().clear();
            }
            division.UnFreeze();
        }

        /** Voids a ticket: state "D", voided by the current user now, and saved. */
        public void VoidTicket(sdTicket ticket) {
            if (ticket == null)
                return;
            ticket.Freeze();
            // The charge date and user record who voided the ticket and when.
            ticket.GetCabecera().setEstado("D");
            ticket.GetCabecera().setFechaCobro(nowField());
            ticket.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
            // UnFreezeNoRecalc keeps the stored totals of the voided ticket.
            ticket.UnFreezeNoRecalc();
            // Saved with its header; payments keep their states.
            SaveTicket(ticket, true, false);
        }

        /**
         * Makes the credit note of a charged ticket: a negated copy with its own ticket number,
         * type "A" and a credit-note number, linked to the original through CajaAbono and
         * CodigoAbono. With rectificar a third ticket is also made: a copy of the original with a
         * new number, open (state "P") and without fiscal number, to be corrected and charged
         * again. Nothing is saved here: the listener gets (abono, original, rectificativo) and
         * saves them; it gets three nulls when the ticket is not found.
         */
        public void AbonarTicket(String caja, int numero, OnAbonarTicketListener listener, boolean rectificar, Object extra) {
            sdTicket original = GetTicketByCodigo(caja, numero);
            if (original == null) {
                if (listener != null)
                    listener.onAmmendTicket(null, null, null);
                return;
            }
            // The credit note starts as a negated copy without payments, dated now.
            sdTicket abono = DuplicarTicket(original, true, true, true);
            abono.Freeze();
            // A ticket number and a credit-note number are taken here, so both counters advance
            // before the listener saves anything.
            abono.GetCabecera().setNumticket(NextTicket(caja));
            abono.GetCabecera().setTipo("A");
            abono.GetCabecera().setEstado("A");
            abono.GetCabecera().setOwner("");
            abono.GetCabecera().setUsuarioCreacion(cCore._CodigoUsuario);
            abono.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
            // The credit-note counter uses the original's series.
            abono.GetCabecera().setNumfiscal(NextAbono(caja, original.GetCabecera().getSerieFiscal()));
            // CajaAbono and CodigoAbono link both ways: the credit note points to the original
            // here, and the original to the credit note below.
            abono.GetCabecera().setCajaAbono(original.GetCabecera().getCaja());
            abono.GetCabecera().setCodigoAbono(original.GetCabecera().getNumticket());
            abono.GetCabecera().setNumImpresiones(0f);
            abono.UnFreeze();

            original.Freeze();
            original.GetCabecera().setCajaAbono(abono.GetCabecera().getCaja());
            original.GetCabecera().setCodigoAbono(abono.GetCabecera().getNumticket());
            // UnFreezeNoRecalc leaves the original's totals as they were.
            original.UnFreezeNoRecalc();

            sdTicket rectificativo = null;
            if (rectificar) {
                // The copy is made after the original got its link, which is why the link fields
                // are cleared again below. It keeps the original's payments and gets its own
                // ticket number from the same counter.
                rectificativo = DuplicarTicket(original, false, false, true);
                rectificativo.Freeze();
                rectificativo.GetCabecera().setNumticket(NextTicket(caja));
                rectificativo.GetCabecera().setEstado("P");
                // With fiscal number 0, ObtenerInvoice prints it by till and ticket number.
                rectificativo.GetCabecera().setNumfiscal(0);
                rectificativo.GetCabecera().setCajaAbono(null);
                rectificativo.GetCabecera().setCodigoAbono(null);
                rectificativo.GetCabecera().setOwner("");
                rectificativo.GetCabecera().setNumImpresiones(0f);
                rectificativo.UnFreeze();
            }

            if (listener != null)
                listener.onAmmendTicket(abono, original, rectificativo);
        }

        /**
         * Copies the data of voided card payments to the matching payments (same PAYMENT_ID) of
         * the credit note.
         */
        public void ConcilePaymentInfo(sdTicket abono, ArrayList<VoidInfoPayment> voidInfo) {
            if (abono == null || voidInfo == null)
                return;
            // Every payment is compared with every void entry; a match needs both structs and the
            // same reference.
            for (sdTicketPago pago : abono.GetPagosTicket())
                for (VoidInfoPayment vip : voidInfo)
                    if (vip.infopaymentOriginal != null && vip.infopaymentNew != null
                            && pBasics.isEquals(vip.infopaymentOriginal.referenceNumber, pago.getPAYMENT_ID()))
                        SaveInfoPaymentToPago(vip.infopaymentNew, pago);
        }

        /** Stamps the fiscal identity of the terminal on a ticket about to be charged. */
        public void FillFiscalInformation(sdTicket ticket) {
            if (ticket == null)
                return;
            sdTicketCabecera cab = ticket.GetCabecera();
            // Only blank fields are filled, so a ticket that already has a fiscal identity keeps
            // it.
            if (!pBasics.isNotNullAndEmpty(cab.getIdLocal()))
                cab.setIdLocal(GetEmpresaIdLocal());
            if (!pBasics.isNotNullAndEmpty(cab.getCajaFiscal()))
                cab.setCajaFiscal(getCajaConfig());
        }

        /** False when every payment of the ticket uses a method marked not to print (Imprimir 'N'). */
        public boolean IsTenderMediaPrintable(sdTicket ticket) {
            // No ticket, or no payments, counts as printable.
            if (ticket == null || ticket.GetPagosTicket().size() == 0)
                return true;
            for (sdTicketPago pago : ticket.GetPagosTicket()) {
                // Deleted payments are ignored, so a ticket whose payments are all deleted gives
                // false.
                if (pBasics.isEquals(pago.getEstado(), "D"))
                    continue;
                ContentValues medio = GetMedioPagoByCodigo(pago.getMedioPago());
                // An unknown payment method counts as printable.
                if (medio == null || !pBasics.isEquals("N", medio.getAsString("Imprimir")))
                    return true;
            }
            return false;
        }

        /**
         * Sends the charged articles to the vending machine device, when one is configured: one
         * "article;units" line per active line.
         */
        public void SendVendingMachine(sdTicket ticket) {
            com.zenvatix.siobase.components.devices.gsDeviceVMA vma = dDevices.LoadDeviceVMA();
            // Nothing is sent without a configured machine.
            if (vma == null || ticket == null)
                return;
            StringBuilder sb = new StringBuilder();
            // Only active lines go; units print as a float, so article A1 with 2 units gives
            // "A1;2.0".
            for (sdTicketLinea linea : ticket.GetLineasTicket())
                if (pBasics.isEquals(linea.getEstado(), "A"))
                    sb.append(linea.getCodigoArticulo()).append(";").append(toFloat(linea.getUnidades())).append("\n");
            vma.Command_SendData(sb.toString());
        }

        /** True when the ticket has no age-restricted article or its age check was entered (AGEV). */
        public boolean isAGEVEntered(sdTicket ticket) {
            if (ticket == null)
                return true;
            // Any AGEV entry settles the check, whatever value it holds.
            if (ticket.GetInfoExtraTicket("AGEV") != null)
                return true;
            // Otherwise any active line of an article that needs an age check gives false.
            for (sdTicketLinea linea : ticket.GetLineasTicket())
                if (pBasics.isEquals(linea.getEstado(), "A") && GetArticuloAgeVerificationByCodigo(linea.getCodigoArticulo()))
                    return false;
            return true;
        }

        public boolean ArticuloHasSuplementos(String articulo) {
            return QueryFirst("main", "SELECT * FROM tm_ArticulosSuplementos where Articulo = ?", articulo) != null;
        }

        public boolean ArticuloHasModificadores(String articulo) {
            return QueryFirst("main", "SELECT * FROM tm_ArticulosModificadores where Articulo = ?", articulo) != null;
        }

        //</editor-fold>

        //<editor-fold desc="Printing">

        public void ClearTemplateItems(ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> items) {
            if (items == null)
                return;
            for (com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem item : items) {
                // Bitmaps are recycled, so the items cannot be drawn after this; the list is
                // emptied as well.
                if (item._Image != null && !item._Image.isRecycled())
                    item._Image.recycle();
                if (item._TextImage != null && !item._TextImage.isRecycled())
                    item._TextImage.recycle();
                item._Image = null;
                item._TextImage = null;
            }
            items.clear();
        }

        private String fmt(Float value) {
            // With no number format set, two decimals with a point are used, so 3.5 gives "3.50"
            // and null gives "0.00".
            if (cCore.nFormat != null)
                return cCore.nFormat.format(toFloat(value));
            return String.format(Locale.ROOT, "%.2f", toFloat(value));
        }

        /** Fills the company part of the print data from t0_Empresa. */
        private void FillEmpresa(TicketData data, gsDevicePRT device) {
            ContentValues emp = QueryFirst("main", "SELECT * FROM t0_Empresa");
            if (emp == null)
                return;
            // The logo bytes are loaded only while the printer mark is clear; otherwise
            // cargar_logotipo "No" tells the template to skip the load.
            if (!getPRINTERINITIALIZED(device)) {
                data.Logotipo = emp.getAsByteArray("Imagen");
                data.cargar_logotipo = "Yes";
            } else {
                data.Logotipo = null;
                data.cargar_logotipo = "No";
            }
            // A free header (UsaCabeceraLibre "S") replaces the company fields with its own lines.
            if (pBasics.isEquals(emp.getAsString("UsaCabeceraLibre"), "S")) {
                data.ISCABECERALIBRE = "Yes";
                data.ISNOTCABECERALIBRE = "No";
                for (String s : pBasics.StringToArrayList(emp.getAsString("CabeceraLibre")))
                    data.AddCabecera(s);
            } else {
                data.ISCABECERALIBRE = "No";
                data.ISNOTCABECERALIBRE = "Yes";
                data.NombreFiscal = emp.getAsString("NombreFiscal");
                data.NombreEmpresa = emp.getAsString("NombreComercial");
                data.Direccion = emp.getAsString("Direccion");
                data.Poblacion = emp.getAsString("Poblacion");
                data.CPostal = emp.getAsString("CPostal");
                data.Provincia = emp.getAsString("Provincia");
                data.Telefono = emp.getAsString("Telefono");
                data.Fax = emp.getAsString("Fax");
                data.Email = emp.getAsString("Email");
                // The NIF line prints only when the region turns NIF on.
                data.NIF = gsRegionData.GetConfigBoolean("NIF") ? "NIF: " + emp.getAsString("NIF") : "";
            }
            // Free footer lines are added with either kind of header.
            if (pBasics.isNotNullAndEmpty(emp.getAsString("PieLibre")))
                for (String s : pBasics.StringToArrayList(emp.getAsString("PieLibre")))
                    data.AddPie(s);
        }

        /**
         * Print data of a ticket: company, numbers, customer, lines (with supplements), footer
         * discounts, taxes, payments and totals. A gift ticket (regalo) prints no prices.
         */
        private TicketData BuildTicketData(sdTicket ticket, gsDevicePRT device, boolean proforma, boolean regalo, boolean cutPaper) {
            TicketData data = new TicketData();
            sdTicketCabecera cab = ticket.GetCabecera();
            data.BetType = "multiple";
            FillEmpresa(data, device);

            // A pro-forma shows till/number; other tickets show the invoice text from
            // ObtenerInvoice.
            data.NumFactura = proforma ? cab.getCaja() + "/" + cab.getNumticket() : ObtenerInvoice(ticket);
            data.NumFacturaSinCaja = String.valueOf(cab.getNumticket());
            data.CajaCobro = cab.getCaja();
            // A credit note is labelled Abono; other tickets take the text of their ticket type.
            data.label_facturaabono = pBasics.isEquals("A", cab.getTipo()) ? cCore.getMasterLanguageString("Abono") : cPersistTiposTicket.getTextoTicket(cab.getTipoTicket());
            Date fecha;
            try {
                // The charge date is preferred, then the creation date; an unreadable or missing
                // date becomes now.
                fecha = pBasics.getDateFromField(pBasics.isNotNullAndEmpty(cab.getFechaCobro()) ? cab.getFechaCobro() : cab.getFechaCreacion());
            } catch (Exception e) {
                fecha = new Date();
            }
            if (fecha == null)
                fecha = new Date();
            data.Fecha = pBasics.getStringFromDate(fecha);
            data.Hora = pBasics.getStringFromTime(fecha);
            data.FechaHora = data.Fecha + " " + data.Hora;
            // The charging user is shown when known, else the creator.
            data.Empleado = pBasics.isNotNullAndEmpty(cab.getUsuarioCobro_Nombre()) ? cab.getUsuarioCobro_Nombre() : cab.getUsuarioCreacion_Nombre();
            data.cortar_papel = cutPaper ? "Yes" : "No";
            data.trainingticket = isTraining() ? "Yes" : "No";

            // The kitchen number prints only when above 0.
            if (cab.getCodigoCocina() != null && cab.getCodigoCocina() > 0) {
                data.IMPRIMIRNUMCOCINA = "Yes";
                data.NOIMPRIMIRNUMCOCINA = "No";
                data.NumCocina = String.valueOf(cab.getCodigoCocina());
            } else {
                data.IMPRIMIRNUMCOCINA = "No";
                data.NOIMPRIMIRNUMCOCINA = "Yes";
            }

            if (pBasics.isNotNullAndEmpty(cab.getPuesto())) {
                data.imprimir_puesto = "Yes";
                data.nombre_puesto = pBasics.isNotNullAndEmpty(cab.getPuesto_Nombre()) ? cab.getPuesto_Nombre() : cab.getPuesto();
            } else
                data.imprimir_puesto = "No";

            // Customer details are read from the master, not from the header, so current data
            // prints.
            ContentValues cli = pBasics.isNotNullAndEmpty(cab.getCliente()) ? GetClienteByCodigo(cab.getCliente()) : null;
            if (cli != null) {
                data.imprimir_cliente = "Yes";
                data.no_imprimir_cliente = "No";
                data.label_cliente = cCore.getMasterLanguageString("Cliente");
                data.nombre_cliente = cli.getAsString("Nombre");
                data.nif_cliente = cli.getAsString("NIF");
                data.direccion_cliente = cli.getAsString("Direccion");
                data.poblacion_cliente = cli.getAsString("Poblacion");
                data.cpostal_cliente = cli.getAsString("CPostal");
                data.provincia_cliente = cli.getAsString("Provincia");
                data.telefono_cliente = cli.getAsString("Telefono");
            } else {
                data.imprimir_cliente = "No";
                data.no_imprimir_cliente = "Yes";
            }

            if (pBasics.isNotNullAndEmpty(cab.getTarifa_Nombre())) {
                data.MUSTPRINTTARIFA = "Yes";
                data.MUSTNOTPRINTTARIFA = "No";
                data.tarifa = cab.getTarifa_Nombre();
            } else {
                data.MUSTPRINTTARIFA = "No";
                data.MUSTNOTPRINTTARIFA = "Yes";
            }

            // Only "N" marks tax as not included; any other value, null included, counts as
            // included.
            boolean incluido = !pBasics.isEquals("N", cab.getImpuestoIncluido());
            data.ISIVAINCLUIDO = incluido ? "Yes" : "No";
            data.ISNOTIVAINCLUIDO = incluido ? "No" : "Yes";

            for (sdTicketLinea linea : ticket.GetLineasTicket()) {
                // Only active lines print.
                if (!pBasics.isEquals(linea.getEstado(), "A"))
                    continue;
                TicketData.ReceiptLegData leg = data.new ReceiptLegData();
                leg.Codigo_Articulo = linea.getCodigoArticulo();
                leg.Nombre_Articulo = pBasics.isNotNullAndEmpty(linea.getNombre()) ? linea.getNombre() : linea.getNombreArticulo();
                leg.AddNombreArticulo(leg.Nombre_Articulo);
                leg.Unidades = toFloat(linea.getUnidades());
                leg.TextoUnidades = cCore.unidadesFormat != null ? cCore.unidadesFormat.format(leg.Unidades) : String.valueOf(leg.Unidades);
                boolean decimales = leg.Unidades != Math.floor(leg.Unidades);
                leg.ISWITHDECIMALS = decimales ? "Yes" : "No";
                leg.ISWITHOUTDECIMALS = decimales ? "No" : "Yes";
                // A gift ticket zeroes the prices and leaves Texto_Bruto unset.
                if (regalo) {
                    leg.Precio_Unitario = 0f;
                    leg.Precio_Bruto = 0f;
                    leg.Precio_Total = 0f;
                } else {
                    leg.Precio_Unitario = toFloat(linea.getImporteArticulo());
                    // Gross is unit price times units; the total is the stored line total after
                    // discount.
                    leg.Precio_Bruto = leg.Precio_Unitario * leg.Unidades;
                    leg.Precio_Total = toFloat(linea.getImporteTotal());
                    leg.Texto_Bruto = fmt(leg.Precio_Bruto);
                }
                if (!regalo && toFloat(linea.getPorcentajeDescuento()) != 0) {
                    leg.imprime_descuento = "Yes";
                    leg.Is_Descuento = "Yes";
                    leg.Is_Not_Descuento = "No";
                    leg.Porcentaje_Descuento = cCore.percentFormat != null ? cCore.percentFormat.format(linea.getPorcentajeDescuento()) : String.valueOf(linea.getPorcentajeDescuento());
                    // The discount amount is gross less total: 3 × 2.50 = 7.50 gross with a total
                    // of 6.75 gives 0.75.
                    leg.Importe_Descuento = leg.Precio_Bruto - leg.Precio_Total;
                } else
                    leg.imprime_descuento = "No";
                for (sdTicketLinea sup : linea.GetSuplementos()) {
                    // Inactive supplements are skipped.
                    if (!pBasics.isEquals(sup.getEstado(), "A"))
                        continue;
                    TicketData.ReceiptSuplementosData s = data.new ReceiptSuplementosData();
                    s.Codigo_Articulo = sup.getCodigoArticulo();
                    s.Nombre_Articulo = sup.getNombreArticulo();
                    s.AddNombreArticulo(sup.getNombreArticulo());
                    s.Unidades = toFloat(sup.getUnidades());
                    s.Precio_Unitario = regalo ? 0f : toFloat(sup.getImporteArticulo());
                    s.Precio_Bruto = s.Precio_Unitario * s.Unidades;
                    s.Precio_Total = regalo ? 0f : toFloat(sup.getImporteTotal());
                    leg.AddSuplemento(s);
                }
                // Modifiers print as extra indented name lines under the article.
                for (sdTicketLineaModificador mod : linea.GetModificadores())
                    leg.AddNombreArticulo("  " + mod.getNombreModificador() + ": " + mod.getNombreModificadorValor());
                data.AddLeg(leg);
            }

            if (!regalo) {
                data.total_subtotal = toFloat(cab.getImporte_Bruto());
                data.total_descuento = toFloat(cab.getImporte_Descuentos());
                data.total_subtotal_con_descuento = toFloat(cab.getImporte());
                data.imprimir_descuento = data.total_descuento != 0 ? "Yes" : "No";
                for (sdTicketDto dto : ticket.GetDtosTicket()) {
                    TicketData.ReceiptDtoData d = data.new ReceiptDtoData();
                    d.Label_Descuento = dto.getDescuento_Nombre();
                    // Percentage discounts (Tipo "1") show the percent; others show the amount.
                    d.Descuento = pBasics.isEquals("1", dto.getTipo()) ? toFloat(dto.getDescuento_Percent()) : toFloat(dto.getDescuento_Importe());
                    data.AddDto(d);
                }
                float cuota = 0f;
                for (sdTicketImpuesto imp : ticket.GetImpuestosTicket()) {
                    TicketData.ReceiptImpData i = data.new ReceiptImpData();
                    i.base_imponible = toFloat(imp.getBase_Imponible());
                    i.cuota_impuesto = toFloat(imp.getCuota());
                    i.recargo_impuesto = toFloat(imp.getRecargo());
                    i.porcentaje = cCore.percentFormat != null ? cCore.percentFormat.format(toFloat(imp.getPorcentaje())) : String.valueOf(imp.getPorcentaje());
                    i.porcentaje_recargo = String.valueOf(toFloat(imp.getPorcentajeRECARGO()));
                    i.nombre_impuesto = GetNombreImpuesto(imp.getCodigo_Impuesto());
                    i.RECARGOPRESENT = i.recargo_impuesto != 0 ? "Yes" : "No";
                    // The printed tax total adds the quota and surcharge of each tax row.
                    cuota += i.cuota_impuesto + i.recargo_impuesto;
                    data.AddImp(i);
                }
                data.total_cuota = cuota;
                data.Total = toFloat(cab.getImporte());

                float entregado = 0f;
                float tips = 0f;
                float fees = 0f;
                for (sdTicketPago pago : ticket.GetPagosTicket()) {
                    // Only payments in state A or T count.
                    if (!pBasics.isEquals(pago.getEstado(), "A") && !pBasics.isEquals(pago.getEstado(), "T"))
                        continue;
                    String tipo = getTipoMedio(pago.getMedioPago());
                    // Tip (P) and fee (F) payments are summed apart and left out of the delivered
                    // amount: a 20.00 cash payment and a 2.00 tip give total_entregado 20.00 and
                    // tips 2.00.
                    if (pBasics.isEquals(tipo, "P")) {
                        tips += toFloat(pago.getTotalRecibido());
                        data.tips_name = pago.getMedioPago_Nombre();
                        continue;
                    }
                    if (pBasics.isEquals(tipo, "F")) {
                        fees += toFloat(pago.getTotalRecibido());
                        data.fees_name = pago.getMedioPago_Nombre();
                        continue;
                    }
                    TicketData.ReceiptEntData e = data.new ReceiptEntData();
                    e.medio_pago = pBasics.isNotNullAndEmpty(pago.getMedioPago_Nombre()) ? pago.getMedioPago_Nombre() : GetNombreMedioPagoByCodigo(pago.getMedioPago());
                    e.importe = toFloat(pago.getTotalRecibido());
                    e.importe_cadena = fmt(e.importe);
                    entregado += e.importe;
                    data.AddEnt(e);
                }
                data.total_entregado = entregado;
                // The change comes from cDBTicket through CalcularCambio.
                data.total_cambio = CalcularCambio(ticket);
                data.tips_ammount = tips;
                data.fees_ammount = fees;
                data.ISTIPENTERED = tips != 0 ? "Yes" : "No";
                data.ISTIPNOTENTERED = tips != 0 ? "No" : "Yes";
                data.ISFEESENTERED = fees != 0 ? "Yes" : "No";
                data.ISFEESNOTENTERED = fees != 0 ? "No" : "Yes";
                // Tips and fees are added to the header amount: a total of 18.00 with a 2.00 tip
                // gives 20.00.
                data.total_with_tips = data.Total + tips;
                data.total_with_fees = data.Total + fees;
                data.total_with_fees_tips = data.Total + fees + tips;
            } else {
                data.imprimir_descuento = "No";
            }

            if (cab.getComensales() != null && cab.getComensales() > 0) {
                data.imprimir_comensales = "Yes";
                data.comensales = (float) cab.getComensales();
            } else
                data.imprimir_comensales = "No";
            // The split prints only for more than one part: 90.00 divided by 3 shows 30.00 each.
            if (toFloat(cab.getDividirEntre()) > 1) {
                data.imprimir_division = "Yes";
                data.dividirentre = toFloat(cab.getDividirEntre());
                data.importedividir = toFloat(cab.getImporte()) / data.dividirentre;
            } else
                data.imprimir_division = "No";

            // The stored print count sets the first-print flags; PrintTicket overrides them for a
            // reprint.
            boolean primera = toFloat(cab.getNumImpresiones()) == 0;
            data.ISPRIMERAIMPRESION = primera ? "Yes" : "No";
            data.ISNOTPRIMERAIMPRESION = primera ? "No" : "Yes";

            // The Belgian fiscal box's answer, as the fiscal callbacks store it with the ticket.
            for (sdTicketInfoExtra ie : ticket.GetInfoExtraTicket()) {
                if (pBasics.isEquals("FB_SIGNATURE", ie.getClase())) data.be_signature = ie.getValor();
                if (pBasics.isEquals("BFB_PRODUCTIONNUMBER", ie.getClase())) data.br_controlemodule = ie.getValor();
                if (pBasics.isEquals("BFB_VCSIDENTIFICATION", ie.getClase())) data.br_vatsigningcard = ie.getValor();
                if (pBasics.isEquals("BFB_DATE", ie.getClase())) data.be_date = ie.getValor();
                if (pBasics.isEquals("BFB_TIME", ie.getClase())) data.be_time = ie.getValor();
                if (pBasics.isEquals("BFB_VCSTICKETCOUNTER", ie.getClase())) data.be_numticket = ie.getValor();
                if (pBasics.isEquals("BFB_VCSTICKETCOUNTERTOTAL", ie.getClase())) data.be_totaltickets = ie.getValor();
            }

            // A device that cannot print a logo clears the logo FillEmpresa set, so it is not
            // loaded.
            if (device != null) {
                data.MUSTPRINTLOGOTIPOCABECERA = device.Get_Command_PrintLogotipo() ? "Yes" : "No";
                data.MUSTNOTPRINTLOGOTIPOCABECERA = device.Get_Command_PrintLogotipo() ? "No" : "Yes";
                data.MUSTPRINTLOGOTIPOPIE = device.getPrintPie() ? "Yes" : "No";
                data.MUSTNOTPRINTLOGOTIPOPIE = device.getPrintPie() ? "No" : "Yes";
                if (!device.Get_Command_PrintLogotipo()) {
                    data.Logotipo = null;
                    data.cargar_logotipo = "No";
                }
            }
            return data;
        }

        void PrintData(Object data, String template, gsDevicePRT device, int languageId) throws IOException {
            // Without a device nothing is printed and no error is raised.
            if (device == null)
                return;
            {
                TemplateManager tm = new TemplateManager();
                tm.PrintLanguage = languageId;
                // The character table named by the device is loaded before the template.
                tm.Init(cCore.context.getAssets().open(device.Get_Command_Characters()));
                tm.DevicePRT = device;
                // The template path depends on the device and the region's folder; an asset that
                // cannot be opened throws IOException to the caller.
                tm.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(device, template, getRegionPrefixForPrinting())), "ES", "PruebaReceipt");
                CustomPrinterEngine engine = new CustomPrinterEngine(device.getResolvedPort(), pBasics.BaudFromEnum(device.getPortSpeed()), device);
                engine.setDataToPrint(data);
                engine.Print(tm, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                // Only a TicketData that carried the logo sets the printer mark; vouchers and
                // other data leave it unchanged.
                if (data instanceof TicketData && pBasics.isEquals("Yes", ((TicketData) data).cargar_logotipo))
                    setPRINTERINITIALIZED(true);
            }
        }

        private ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewData(Object data, String template, int languageId) {
            try {
                com.zenvatix.siobase.components.viewlib.TemplateManager tm = new com.zenvatix.siobase.components.viewlib.TemplateManager();
                tm.PrintLanguage = languageId;
                gsDevicePRT device = dDevices.LoadDevicePRT();
                // Without a printer, the preview uses the international character table.
                if (device == null)
                    tm.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                else
                    tm.Init(cCore.context.getAssets().open(device.Get_Command_Characters()));
                tm.DevicePRT = device;
                String path = gsDevicePRT.constructPath(device, template, getRegionPrefixForPrinting());
                tm.LoadTemplate(cCore.context.getAssets().open(path), "ES", "PruebaReceipt", path);
                CustomViewEngine engine = new CustomViewEngine();
                engine.setDataToPrint(data);
                return engine.Print(tm, "ES", "PruebaReceipt");
            } catch (Exception e) {
                return new ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem>();
            }
        }

        public void PrintTicket(sdTicket ticket, int formato, boolean cutPaper) throws IOException {
            PrintTicket(ticket, formato, cutPaper, false, cCore.LanguageIdPrinter, false);
        }

        public void PrintTicket(sdTicket ticket, int formato, boolean cutPaper, boolean gatewayPayment) throws IOException {
            PrintTicket(ticket, formato, cutPaper, gatewayPayment, cCore.LanguageIdPrinter, false);
        }

        /** Prints a ticket on the ticket printer through the Ticket.xml template. */
        public void PrintTicket(sdTicket ticket, int formato, Boolean cutPaper, boolean gatewayPayment, int languageId, boolean reimpresion) throws IOException {
            if (ticket == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            // A null cutPaper means the paper is cut.
            TicketData data = BuildTicketData(ticket, device, false, false, cutPaper == null || cutPaper);
            // A reprint is not flagged as a first print, whatever the stored count says.
            if (reimpresion) {
                data.ISPRIMERAIMPRESION = "No";
                data.ISNOTPRIMERAIMPRESION = "Yes";
            }
            PrintData(data, "Ticket.xml", device, languageId);
        }

        public void PrintProforma(sdTicket ticket, int formato, boolean cutPaper) throws IOException {
            PrintProforma(ticket, formato, cutPaper, cCore.LanguageIdPrinter, false);
        }

        public void PrintProforma(sdTicket ticket, int formato, boolean cutPaper, int languageId) throws IOException {
            PrintProforma(ticket, formato, cutPaper, languageId, false);
        }

        /** Prints a pro-forma (bill before charging) through Proforma.xml. */
        public void PrintProforma(sdTicket ticket, int formato, boolean cutPaper, int languageId, boolean reimpresion) throws IOException {
            if (ticket == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            // Pro-forma data uses till/number instead of the invoice text.
            TicketData data = BuildTicketData(ticket, device, true, false, cutPaper);
            PrintData(data, "Proforma.xml", device, languageId);
        }

        public void PrintTicketRegalo(sdTicket ticket, int formato, boolean cutPaper) throws IOException {
            PrintTicketRegalo(ticket, formato, cutPaper, cCore.LanguageIdPrinter);
        }

        /** Prints a gift ticket (no prices) through TicketRegalo.xml. */
        public void PrintTicketRegalo(sdTicket ticket, int formato, boolean cutPaper, int languageId) throws IOException {
            if (ticket == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            // The gift flag zeroes every price and skips the totals block.
            TicketData data = BuildTicketData(ticket, device, false, true, cutPaper);
            PrintData(data, "TicketRegalo.xml", device, languageId);
        }

        public void PrintVale(sdTicket ticket, sdTicketPago pago) throws IOException {
            PrintVale(ticket, pago, cCore.LanguageIdPrinter);
        }

        /** Prints a voucher issued by a ticket (its code as a barcode) through Vale.xml. */
        public void PrintVale(sdTicket ticket, sdTicketPago pago, int languageId) throws IOException {
            if (ticket == null || pago == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            TicketData data = BuildTicketData(ticket, device, false, false, true);
            // A credit note issues a kind "1" voucher and any other ticket kind "0"; till 01 and
            // ticket 123 give "0010000123".
            String kind = pBasics.isEquals("A", ticket.GetCabecera().getTipo()) ? "1" : "0";
            data.codigobarras = ComponeCodigoVale(kind, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket());
            data.codebarcode = data.codigobarras;
            data.MUSTPRINTCODEBARCODE = "Yes";
            // The printed total is the voucher payment, not the ticket total.
            data.Total = toFloat(pago.getTotalRecibido());
            PrintData(data, "Vale.xml", device, languageId);
        }

        private VoucherData BuildVoucherData(sdTicket ticket, PaymentStructCommon info, voucherKindEnum kind, boolean embedded, Double gratuity) {
            VoucherData data = new VoucherData();
            // Company data is read for each voucher.
            ContentValues emp = QueryFirst("main", "SELECT * FROM t0_Empresa");
            if (emp != null) {
                data.NombreFiscal = emp.getAsString("NombreFiscal");
                data.NombreEmpresa = emp.getAsString("NombreComercial");
                data.Direccion = emp.getAsString("Direccion");
                data.Poblacion = emp.getAsString("Poblacion");
                data.CPostal = emp.getAsString("CPostal");
                data.Provincia = emp.getAsString("Provincia");
                data.Telefono = emp.getAsString("Telefono");
                data.NIF = emp.getAsString("NIF");
            }
            if (ticket != null)
                data.NumFactura = ObtenerInvoice(ticket);
            // Without a transaction time, the current time is printed.
            Date fecha = info.transactionTime != null ? info.transactionTime : new Date();
            data.Fecha = pBasics.getStringFromDate(fecha);
            data.Hora = pBasics.getStringFromTime(fecha);
            data.carholderNumber = info.carholderNumber;
            data.carholderType = info.carholderType;
            data.carholderName = info.carholderName;
            data.carholderExpires = info.carholderExpires;
            if (info.carholderSignature != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The signature is stored as PNG bytes at full quality.
                info.carholderSignature.compress(Bitmap.CompressFormat.PNG, 100, bos);
                data.carholderSignature = bos.toByteArray();
            }
            data.transactionAmount = info.transactionAmount;
            // A gratuity adds two lines: amount "20.00" with 2.5 gives "2.50" and "22.50"; an
            // unreadable amount counts as 0.
            if (gratuity != null && gratuity != 0) {
                data.transactionGratuity = String.format(Locale.ROOT, "%.2f", gratuity);
                data.transactionTotalWithGratuity = String.format(Locale.ROOT, "%.2f", parseFloat(info.transactionAmount) + gratuity);
            }
            data.authCode = info.authCode;
            data.RRN = info.RRN;
            data.AID = info.AID;
            data.cardBrand = info.cardBrand;
            data.transactionType = info.transactionType;
            data.transactionResult = info.transactionResult;
            data.referenceNumber = info.referenceNumber;
            data.merchantID = info.merchantID;
            data.terminalID = info.terminalID;
            data.traceNumber = info.traceNumber;
            data.transactionTime = pBasics.getStringFromTime(fecha);
            data.transactionStringDate = info.transactionStringDate;
            data.transactionStringTime = info.transactionStringTime;
            data.entryMethod = info.entryMethod;
            data.purchaseSequence = info.purchaseSequence;
            data.transactionSymbol = info.transactionSymbol;
            // Any kind other than the merchant copy is labelled as the cardholder copy.
            data.ownerLiteral = kind == voucherKindEnum.merchantCopy ? "MERCHANT COPY" : "CARDHOLDER COPY";
            // A signature line is asked for only on the merchant copy, and only when no signature
            // was captured.
            boolean firma = kind == voucherKindEnum.merchantCopy && info.carholderSignature == null;
            data.ISSIGNATURENEEDED = firma ? "Yes" : "No";
            data.ISNOTSIGNATURENEEDED = firma ? "No" : "Yes";
            data.ISEMBEDDED = embedded ? "Yes" : "No";
            data.ISNOTEMBEDDED = embedded ? "No" : "Yes";
            data.cortar_papel = "Yes";
            data.cargar_logotipo = "No";
            return data;
        }

        public void PrintVoucher(sdTicket ticket, PaymentStructCommon info, boolean reimpresion, voucherKindEnum kind, boolean embedded, boolean cutPaper, boolean force) throws IOException {
            PrintVoucher(ticket, info, reimpresion, kind, embedded, cutPaper, force, null);
        }

        public void PrintVoucher(sdTicket ticket, PaymentStructCommon info, boolean reimpresion, voucherKindEnum kind, boolean embedded, boolean cutPaper, boolean force, double gratuity) throws IOException {
            // The gratuity is boxed, and 0 prints no gratuity lines.
            PrintVoucher(ticket, info, reimpresion, kind, embedded, cutPaper, force, Double.valueOf(gratuity));
        }

        /** Prints the card voucher: a merchant and/or cardholder copy through Voucher.xml. */
        public void PrintVoucher(sdTicket ticket, PaymentStructCommon info, boolean reimpresion, voucherKindEnum kind, boolean embedded, boolean cutPaper, boolean force, Double gratuity) throws IOException {
            if (info == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            // With bothCopy, the merchant copy prints first and the cardholder copy second, each
            // as its own job.
            if (kind == voucherKindEnum.bothCopy || kind == voucherKindEnum.merchantCopy)
                PrintData(BuildVoucherData(ticket, info, voucherKindEnum.merchantCopy, embedded, gratuity), "Voucher.xml", device, cCore.LanguageIdPrinter);
            if (kind == voucherKindEnum.bothCopy || kind == voucherKindEnum.cardholderCopy)
                PrintData(BuildVoucherData(ticket, info, voucherKindEnum.cardholderCopy, embedded, gratuity), "Voucher.xml", device, cCore.LanguageIdPrinter);
        }

        public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewVoucher(sdTicket ticket, PaymentStructCommon info) {
            if (info == null)
                return new ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem>();
            // The preview shows the cardholder copy without gratuity.
            return PreviewData(BuildVoucherData(ticket, info, voucherKindEnum.cardholderCopy, false, null), "Voucher.xml", cCore.LanguageIdPrinter);
        }

        /** The ticket rendered on screen (format 2 is a pro-forma, 3 a gift ticket). */
        public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(sdTicket ticket, int formato, boolean fast, int languageId) {
            if (ticket == null)
                return new ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem>();
            boolean proforma = formato == 2;
            boolean regalo = formato == 3;
            // Built with no device, so FillEmpresa loads no logo and no device flags are set.
            TicketData data = BuildTicketData(ticket, null, proforma, regalo, false);
            data.Logotipo = null;
            data.cargar_logotipo = "No";
            // A language id of 0 means the printer language.
            return PreviewData(data, proforma ? "Proforma.xml" : (regalo ? "TicketRegalo.xml" : "Ticket.xml"), languageId == 0 ? cCore.LanguageIdPrinter : languageId);
        }

        /** Preview of a listed ticket: ref carries its Caja and Codigo; the stored ticket is used when found. */
        public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(ContentValues ref, sdTicket ticket, int formato, int languageId) {
            sdTicket t = ticket;
            // The stored ticket is used when ref names one that exists; otherwise the given ticket
            // is previewed.
            if (ref != null && ref.getAsString("Caja") != null && ref.getAsInteger("Codigo") != null) {
                sdTicket stored = GetTicketByCodigo(ref.getAsString("Caja"), ref.getAsInteger("Codigo"));
                if (stored != null)
                    t = stored;
            }
            return PreviewTicket(t, formato, false, languageId);
        }

        /** Prints the data-protection consent of a customer through LOPD.xml. */
        public void PrintLOPD(ContentValues cliente) throws IOException {
            if (cliente == null)
                return;
            gsDevicePRT device = dDevices.LoadDeviceTIKorPRT();
            // Only company, customer, date and time are filled; no ticket data is needed.
            TicketData data = new TicketData();
            data.BetType = "multiple";
            FillEmpresa(data, device);
            data.imprimir_cliente = "Yes";
            data.no_imprimir_cliente = "No";
            data.nombre_cliente = cliente.getAsString("Nombre");
            data.nif_cliente = cliente.getAsString("NIF");
            data.direccion_cliente = cliente.getAsString("Direccion");
            data.poblacion_cliente = cliente.getAsString("Poblacion");
            data.cpostal_cliente = cliente.getAsString("CPostal");
            data.provincia_cliente = cliente.getAsString("Provincia");
            data.telefono_cliente = cliente.getAsString("Telefono");
            data.Fecha = pBasics.getStringFromDate(new Date());
            data.Hora = pBasics.getStringFromTime(new Date());
            data.cortar_papel = "Yes";
            PrintData(data, "LOPD.xml", device, cCore.LanguageIdPrinter);
        }

        //</editor-fold>
    }
}
