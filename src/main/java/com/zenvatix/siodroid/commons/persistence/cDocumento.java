/*
 * Saves, loads, deletes, numbers and prints documents of classes such as PC, AC, AV, IN and PP,
 * keeping each one as a header row plus line, tax and discount rows. It also looks up suppliers,
 * clients, articles and tariff prices, and keeps per-article stock movements and a consolidated
 * stock figure. All state is static. Four master data sources and three latest-line queries are
 * built by CreateDatabaseConnections and torn down by CloseDatabaseConnections, and connectionId
 * picks the database for document and stock tables. On save, BorrarStock removes the stored
 * version's movements, SaveDocumento rewrites the four tables, and AcumularStock re-inserts the
 * movements. Each movement change reruns ConsolidaStock.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.DocumentData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every member is static, so the open data sources and connectionId are shared by all callers in
 * the process. A change made through setConnectionId affects every later call.
 */
public class cDocumento {
    /**
     * The four master data sources are opened against "main" by CreateDatabaseConnections and set
     * to null by CloseDatabaseConnections. Code that reads them must run between those two calls.
     */
    public static gsGenericDataSource gds_Impuestos;
    public static gsGenericDataSource gds_Descuentos;
    /**
     * Holds the active tariffs ordered by Nombre. GetImporteArticulo walks this cursor for class
     * PP, so its position changes during pricing.
     */
    public static gsGenericDataSource gds_Tarifas;

    public static gsGenericDataSource gds_FormasDePago;

    /**
     * Selects the database for the document, stock and latest-line tables; the set methods only
     * assign "main" or "training". Article, supplier, client, tariff and company lookups name
     * "main" directly, so they never follow this value.
     */
    public static String connectionId = "";

    /**
     * Rebuilds the shared data sources only when the derived id differs from the current one, so
     * repeated calls with the same flag do nothing. The id that remains afterwards is the one
     * CreateDatabaseConnections derives from cCore._TrainingUsuario.
     */
    public static void setConnectionId(boolean training){
        String newId = "";

        if (training)
            newId = "training";
        else
            newId = "main";

        // When the id is unchanged, the open sources are kept as they are and no queries are run
        // again.
        if (!pBasics.isEquals(connectionId, newId)) {
            // Closing first also destroys the three latest-line queries, which were opened on the
            // old connectionId.
            CloseDatabaseConnections();

            // The new id must be stored before CreateDatabaseConnections runs, because the
            // latest-line queries it builds read connectionId.
            connectionId = newId;

            CreateDatabaseConnections();
        }
    }

    /**
     * Opens the tariff, discount, tax and payment-method queries on "main" and sets connectionId
     * from the user's training flag. It then builds the latest-line queries, which use
     * connectionId. Calling it again without CloseDatabaseConnections replaces the field
     * references and leaves the earlier sources open.
     */
    public static void CreateDatabaseConnections() {
        gds_Tarifas = new gsGenericDataSource(null);
        gds_Tarifas.setConnectionId("main");
        gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre");
        gds_Tarifas.ActivateDataConnection(false);

        gds_Descuentos = new gsGenericDataSource(null);
        gds_Descuentos.setConnectionId("main");
        gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
        gds_Descuentos.ActivateDataConnection(false);

        gds_Impuestos = new gsGenericDataSource(null);
        gds_Impuestos.setConnectionId("main");
        gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        gds_Impuestos.ActivateDataConnection(false);

        gds_FormasDePago = new gsGenericDataSource(null);
        gds_FormasDePago.setConnectionId("main");
        gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_FormasDePago.ActivateDataConnection(false);

        // connectionId has to be set before CreateConsultas, because the three latest-line data
        // sources take whatever id is current at creation.
        if(!cCore._TrainingUsuario)
            connectionId = "main";
        else
            connectionId = "training";

        // The latest-line queries are created last, so they open on the connection chosen just
        // above.
        CreateConsultas();
    }

    /**
     * Each source is closed, destroyed and set to null only if it exists, so this may run before
     * any create. DestroyConsultas then handles the latest-line queries the same way.
     */
    public static void CloseDatabaseConnections() {
        if(gds_Impuestos != null) {
            gds_Impuestos.CloseDataConnection();

            gds_Impuestos.Destroy();
            gds_Impuestos = null;
        }

        if(gds_Descuentos != null) {
            gds_Descuentos.CloseDataConnection();

            gds_Descuentos.Destroy();
            gds_Descuentos = null;
        }

        if(gds_Tarifas != null) {
            gds_Tarifas.CloseDataConnection();

            gds_Tarifas.Destroy();
            gds_Tarifas = null;
        }

        if(gds_FormasDePago != null) {
            gds_FormasDePago.CloseDataConnection();

            gds_FormasDePago.Destroy();
            gds_FormasDePago = null;
        }

        DestroyConsultas();
    }

    /**
     * Re-runs the four master queries so they see changed rows. The fields are dereferenced
     * without null checks, so this needs CreateDatabaseConnections to have run.
     */
    public static void ReloadDatabaseConnections() {
        gds_Tarifas.RefreshCursor();
        gds_Descuentos.RefreshCursor();
        gds_Impuestos.RefreshCursor();
        gds_FormasDePago.RefreshCursor();
    }
    /**
     * Re-runs only the discount query and leaves the other master cursors as they are.
     */
    public static void ReloadDatabaseConnectionsMini() {
        gds_Descuentos.RefreshCursor();
    }
    /**
     * Runs a one-off query on "main" and returns the first matching supplier row as ContentValues.
     * It returns null when no row matches, and the source is closed before returning. The code is
     * passed through pBasics.Normalize before it is placed inside the quoted literal.
     */
    public static ContentValues GetProveedorByCodigo(String codigo){
        ContentValues res = null;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Proveedores where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection(false);
        // The row count is checked first, so getRecord is only called when the cursor has a row to
        // read.
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * Returns every supplier row in the order the query yields them. On an empty table the Android
     * cursor reports isAfterLast straight away, so the list comes back empty.
     */
    public static ArrayList<ContentValues> GetProveedores(){
        ArrayList<ContentValues> res = new ArrayList<ContentValues>();
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Proveedores");
        gds.ActivateDataConnection(false);

        gds.GetCursor().moveToFirst();
        while (!(gds.GetCursor().getCursor().isAfterLast())) {
            res.add(pBasics.getRecord(gds.GetCursor().getCursor()));

            gds.GetCursor().moveToNext();
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * count(*) always yields one row, so the result is the supplier count, with 0 as the default
     * when the value is null.
     */
    public static int GetNumeroProveedores(){
        int res = 0;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT count(*) FROM tm_Proveedores");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0))
                res = gds.GetCursor().getInt(0);
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * Same one-row lookup as the supplier version, but on tm_Clientes. Returns null when the code
     * is unknown.
     */
    public static ContentValues GetClienteByCodigo(String codigo){
        ContentValues res = null;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Clientes where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * Looks up an article by its Codigo on "main", with the data source marked read-only. Prices,
     * stock, images and child lookups in this class all depend on it, and null means the code is
     * not known.
     */
    public static ContentValues GetArticuloByCodigo(String codigo){
        ContentValues res = null;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setIsReadOnly(true);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * Matches the CodBarras column rather than Codigo. If several articles share a barcode, only
     * the first row the query returns is used.
     */
    public static ContentValues GetArticuloByCodigoBarras(String codigo){
        ContentValues res = null;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Articulos where CodBarras = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }
    /**
     * Deletes the document's rows from the header, line, tax and discount tables on the current
     * connectionId. The header is matched on Clase/Codigo and the child tables on
     * CodigoClase/CodigoDocumento. Values are bound as selection arguments: the class after
     * Normalize and the number as String.valueOf. All four sources are closed only after all four
     * deletes.
     */
    public static void DeleteDocumento(sdDocumento doc) {
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        gds.ActivateDataConnection(false);
        gds.Delete("td_CabecerasDocumento", "Clase = ? and Codigo = ?",
                new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});

        gsGenericDataSource gds1 = new gsGenericDataSource(null);
        gds1.setConnectionId(connectionId);
        gds1.ActivateDataConnection(false);
        gds1.Delete("td_LineasDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});

        gsGenericDataSource gds2 = new gsGenericDataSource(null);
        gds2.setConnectionId(connectionId);
        gds2.ActivateDataConnection(false);
        gds2.Delete("td_ImpuestosDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});

        gsGenericDataSource gds3 = new gsGenericDataSource(null);
        gds3.setConnectionId(connectionId);
        gds3.ActivateDataConnection(false);
        gds3.Delete("td_DescuentosDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});

        gds.CloseDataConnection();
        gds.Destroy();

        gds1.CloseDataConnection();
        gds1.Destroy();

        gds2.CloseDataConnection();
        gds2.Destroy();

        gds3.CloseDataConnection();
        gds3.Destroy();
    }
    /**
     * Replaces the stored document completely: it deletes all four tables' rows for this class and
     * number, then writes the header and every line, tax and discount held in memory. Returns true
     * on success. On any exception it shows the error with its stack trace and returns false, and
     * the tables may then be left partly written.
     */
    public static boolean SaveDocumento(sdDocumento doc) {
        boolean res = true;

        try {
            // Datasources
            gsGenericDataSource gds = new gsGenericDataSource(null);

            // Deleting existing records
            gds = new gsGenericDataSource(null);
            // Each delete uses its own short-lived data source, which is closed right away, before
            // the tables are read again below.
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            gds.Delete("td_CabecerasDocumento", "Clase = ? and Codigo = ?",
                    new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});
            gds.CloseDataConnection();
            gds.Destroy();

            gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            gds.Delete("td_LineasDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                    new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});
            gds.CloseDataConnection();
            gds.Destroy();

            gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            gds.Delete("td_ImpuestosDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                    new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});
            gds.CloseDataConnection();
            gds.Destroy();

            gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.ActivateDataConnection(false);
            gds.Delete("td_DescuentosDocumento", "CodigoClase = ? and CodigoDocumento = ?",
                    new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});
            gds.CloseDataConnection();
            gds.Destroy();

            // Recreating existing records
            gsGenericDataSource gds1 = new gsGenericDataSource(null);
            gds1.setConnectionId(connectionId);
            // These selects are opened after the deletes, so their cursors reflect the tables
            // without this document. The header cursor is still the one used to choose between
            // insert and update.
            gds1.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(doc.GetCabecera().getClase()) + "' and Codigo = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
            gds1.ActivateDataConnection(false);

            gsGenericDataSource gds2 = new gsGenericDataSource(null);
            gds2.setConnectionId(connectionId);
            gds2.setQuery("SELECT * FROM td_LineasDocumento where CodigoClase = '" + pBasics.Normalize(doc.GetCabecera().getClase()) + "' and CodigoDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
            gds2.ActivateDataConnection(false);

            gsGenericDataSource gds3 = new gsGenericDataSource(null);
            gds3.setConnectionId(connectionId);
            gds3.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(doc.GetCabecera().getClase()) + "' and CodigoDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
            gds3.ActivateDataConnection(false);

            gsGenericDataSource gds4 = new gsGenericDataSource(null);
            gds4.setConnectionId(connectionId);
            gds4.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(doc.GetCabecera().getClase()) + "' and CodigoDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
            gds4.ActivateDataConnection(false);

            // insertar becomes true when getRecord gives null for the header cursor; otherwise
            // Modify rewrites the row matched by Clase and Codigo.
            gds1.GetCursor().moveToFirst();
            ContentValues values = pBasics.getRecord(gds1.GetCursor().getCursor());
            boolean insertar = false;
            if (values == null) {
                insertar = true;
                values = new ContentValues();
            }

            // The header keeps its Clase and Codigo keys. Amounts are copied exactly as held in
            // the header object, with no recalculation here.
            values.put("Clase", doc.GetCabecera().getClase());
            values.put("Codigo", doc.GetCabecera().getNumDocumento());
            values.put("CodigoFiscal", doc.GetCabecera().getNumfiscal());
            values.put("FechaCreacion", doc.GetCabecera().getFechaCreacion());
            values.put("UsuarioCreacion", doc.GetCabecera().getUsuarioCreacion());
            values.put("Importe", doc.GetCabecera().getImporte());
            values.put("Bruto", doc.GetCabecera().getImporte_Bruto());
            values.put("Descuento", doc.GetCabecera().getImporte_Descuentos());
            values.put("BaseImponible", doc.GetCabecera().getBaseImponible());
            values.put("Impuestos", doc.GetCabecera().getImpuestos());
            values.put("Tarifa", doc.GetCabecera().getTarifa());
            values.put("Analitica", doc.GetCabecera().getAnalitica());
            values.put("Estado", doc.GetCabecera().getEstado());

            if (insertar) {
                gds1.Insert("td_CabecerasDocumento", values);
            } else {
                gds1.Modify("td_CabecerasDocumento", values, "Clase = ? and Codigo = ?",
                        new String[]{pBasics.Normalize(doc.GetCabecera().getClase()), String.valueOf(doc.GetCabecera().getNumDocumento())});
            }

            ContentValues values2;
            // Each child table is written inside its own transaction on its own data source, and
            // each transaction is committed after its loop. The line rows are therefore committed
            // before the tax rows start.
            gds2.StartTransaction();
            for (sdDocumentoLinea linea : doc.GetLineasDocumento()) {
                values2 = new ContentValues();

                values2.put("CodigoClase", doc.GetCabecera().getClase());
                values2.put("CodigoDocumento", doc.GetCabecera().getNumDocumento());
                values2.put("Linea", linea.getLinea());
                values2.put("FechaCreacion", linea.getFechaCreacion());
                values2.put("UsuarioCreacion", linea.getUsuarioCreacion());
                values2.put("Articulo", linea.getCodigoArticulo());
                values2.put("Nombre", linea.getNombreArticulo());
                values2.put("Unidades", linea.getUnidades());
                values2.put("ImporteUnitario", linea.getImporteArticulo());
                values2.put("ImporteTotal", linea.getImporteTotal());
                values2.put("PorcentajeDescuento", linea.getPorcentajeDescuento());
                values2.put("Impuesto", linea.getCodigoImpuesto());
                values2.put("PorcentajeIVA", linea.getPorcentajeIva());
                values2.put("PorcentajeRECARGO", linea.getPorcentajeRecargo());
                values2.put("Tarifa", linea.getTarifa());
                // A header in state "D" forces every line to "D"; otherwise each line keeps its
                // own state. GetDocumentoByCodigo and the stock code later read the lines back in
                // that state.
                if (!pBasics.isEquals(doc.GetCabecera().getEstado(),"D"))
                   values2.put("Estado", linea.getEstado());
                else
                   values2.put("Estado","D");

                gds2.Insert("td_LineasDocumento", values2);
            }
            gds2.CommitTransaction();

            gds3.StartTransaction();
            ContentValues values3;
            for (sdDocumentoImpuesto dto : doc.GetImpuestosDocumento()) {
                values3 = new ContentValues();

                values3.put("CodigoClase", doc.GetCabecera().getClase());
                values3.put("CodigoDocumento", doc.GetCabecera().getNumDocumento());
                // indexOf gives a zero-based list position, so for distinct entries the third tax
                // row is stored with LineaImpuesto 2, whatever line number the object holds
                // itself.
                values3.put("LineaImpuesto", doc.GetImpuestosDocumento().indexOf(dto));
                values3.put("Impuesto", dto.getCodigo_Impuesto());
                values3.put("BaseCalculo", dto.getBase_Imponible());
                values3.put("ImporteCuota", dto.getCuota());
                values3.put("ImporteRecargo", dto.getRecargo());

                gds3.Insert("td_ImpuestosDocumento", values3);
            }
            gds3.CommitTransaction();

            gds4.StartTransaction();
            ContentValues values4;
            for (sdDocumentoDto dto : doc.GetDtosDocumento()) {
                values4 = new ContentValues();

                values4.put("CodigoClase", doc.GetCabecera().getClase());
                values4.put("CodigoDocumento", doc.GetCabecera().getNumDocumento());
                // As with taxes, LineaDescuento is the entry's list position, starting at 0. The
                // Linea set on the discount object is not stored.
                values4.put("LineaDescuento", doc.GetDtosDocumento().indexOf(dto));
                values4.put("Descuento", dto.getDescuento());
                values4.put("Tipo", dto.getTipo());
                values4.put("Percent", dto.getDescuento_Percent());
                values4.put("Importe", dto.getDescuento_Importe());

                gds4.Insert("td_DescuentosDocumento", values4);
            }
            gds4.CommitTransaction();

            // Closing datasources
            gds1.CloseDataConnection();
            // The four readers are closed only on the success path, after all three transactions
            // have committed.
            gds1.Destroy();

            gds2.CloseDataConnection();
            gds2.Destroy();

            gds3.CloseDataConnection();
            gds3.Destroy();

            gds4.CloseDataConnection();
            gds4.Destroy();
        }
        catch(Exception e) {
            // The method never throws. Failure is reported through the message box and the false
            // result.
            res = false;

            // A NullPointerException gets fixed text in place of getMessage(); every other
            // exception shows its own message.
            if (e instanceof NullPointerException)
                cCore.ShowMessage(pEnum.MensajeKind.Error,"Null pointer exception", e.getStackTrace(), cCore.context);
            else
                cCore.ShowMessage(pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace(), cCore.context);
        }

        return res;
    }

    /**
     * Rebuilds a document from the four tables on connectionId. Lines are ordered by Linea, taxes
     * by LineaImpuesto and discounts by LineaDescuento. The object stays frozen while it is filled
     * and is unfrozen only after FillSpecialValues adds the looked-up names. Returns null when no
     * header matches, when getRecord gives null, or after reporting an exception.
     */
    public static sdDocumento GetDocumentoByCodigo(String clase, Integer num) {
        try {
            gsGenericDataSource gds;

            gds = new gsGenericDataSource(null);
            gds.setConnectionId(connectionId);
            gds.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(clase) + "' and Codigo = " + String.valueOf(num));
            gds.ActivateDataConnection(false);

            gsGenericDataSource gds_LineasDoc;

            // On the "main" connection a single join also brings each line's article Imagen and
            // PerteneceA. On any other connection only the line columns are read, and article data
            // is fetched line by line from "main" further down.
            if(connectionId == "main") {
                gds_LineasDoc = new gsGenericDataSource(null);
                gds_LineasDoc.setConnectionId(connectionId);
                gds_LineasDoc.setQuery("SELECT LD.*, AR.Imagen, AR.PerteneceA FROM td_LineasDocumento LD LEFT OUTER JOIN tm_Articulos AR on Codigo=Articulo where CodigoClase = '" + pBasics.Normalize(clase) + "' and CodigoDocumento = " + String.valueOf(num) + " order by Linea");
                gds_LineasDoc.ActivateDataConnection(false);
            }
            else {
                gds_LineasDoc = new gsGenericDataSource(null);
                gds_LineasDoc.setConnectionId(connectionId);
                gds_LineasDoc.setQuery("SELECT LD.* FROM td_LineasDocumento LD where CodigoClase = '" + pBasics.Normalize(clase) + "' and CodigoDocumento = " + String.valueOf(num) + " order by Linea");
                gds_LineasDoc.ActivateDataConnection(false);
            }

            gsGenericDataSource gds_ImpuestosDoc = new gsGenericDataSource(null);
            gds_ImpuestosDoc.setConnectionId(connectionId);
            gds_ImpuestosDoc.setQuery("SELECT * FROM td_ImpuestosDocumento where CodigoClase = '" + pBasics.Normalize(clase) + "' and CodigoDocumento = " + String.valueOf(num) + " order by LineaImpuesto");
            gds_ImpuestosDoc.ActivateDataConnection(false);

            gsGenericDataSource gds_DescuentosDoc = new gsGenericDataSource(null);
            gds_DescuentosDoc.setConnectionId(connectionId);
            gds_DescuentosDoc.setQuery("SELECT * FROM td_DescuentosDocumento where CodigoClase = '" + pBasics.Normalize(clase) + "' and CodigoDocumento = " + String.valueOf(num) + " order by LineaDescuento");
            gds_DescuentosDoc.ActivateDataConnection(false);

            // With no header row the method returns null, even if orphan lines, taxes or discounts
            // exist for that class and number.
            if (gds.GetCursor().getCount() > 0) {
                gds.GetCursor().moveToFirst();
                ContentValues values = pBasics.getRecord(gds.GetCursor().getCursor());

                if (values == null)
                    return null;

                sdDocumento res = new sdDocumento();
                // Freezing comes before any setter and unfreezing after FillSpecialValues, so all
                // the header, line, tax and discount changes happen while the document is frozen.
                res.Freeze();

                res.GetCabecera().setClase(values.getAsString("Clase"));
                // Codigo and CodigoFiscal are read as Integers, so a null column gives a null
                // number to the setter.
                res.GetCabecera().setNumDocumento(values.getAsInteger("Codigo"));
                res.GetCabecera().setNumfiscal(values.getAsInteger("CodigoFiscal"));
                res.GetCabecera().setFechaCreacion(values.getAsString("FechaCreacion"));
                res.GetCabecera().setUsuarioCreacion(values.getAsString("UsuarioCreacion"));
                res.GetCabecera().setImporte(values.getAsFloat("Importe"));
                res.GetCabecera().setImporte_Bruto(values.getAsFloat("Bruto"));
                res.GetCabecera().setImporte_Descuentos(values.getAsFloat("Descuento"));
                res.GetCabecera().setBaseImponible(values.getAsFloat("BaseImponible"));
                res.GetCabecera().setImpuestos(values.getAsFloat("Impuestos"));
                res.GetCabecera().setTarifa(values.getAsString("Tarifa"));
                res.GetCabecera().setAnalitica(values.getAsString("Analitica"));
                res.GetCabecera().setEstado(values.getAsString("Estado"));

                // Each line row is turned into ContentValues and copied field by field into a new
                // line object, in the ORDER BY Linea sequence.
                gds_LineasDoc.GetCursor().moveToFirst();
                while (!(gds_LineasDoc.GetCursor().getCursor().isAfterLast())) {
                    values = pBasics.getRecord(gds_LineasDoc.GetCursor().getCursor());

                    sdDocumentoLinea linea = res.AddLineaDocumento();
                    linea.setLinea(values.getAsInteger("Linea"));
                    linea.setFechaCreacion(values.getAsString("FechaCreacion"));
                    linea.setCodigoArticulo(values.getAsString("Articulo"));
                    linea.setNombreArticulo(values.getAsString("Nombre"));
                    linea.setUsuarioCreacion(values.getAsString("UsuarioCreacion"));
                    linea.setUnidades(values.getAsFloat("Unidades"));
                    linea.setImporteArticulo(values.getAsFloat("ImporteUnitario"));
                    linea.setImporteTotal(values.getAsFloat("ImporteTotal"));
                    linea.setPorcentajeDescuento(values.getAsFloat("PorcentajeDescuento"));
                    linea.setCodigoImpuesto(values.getAsString("Impuesto"));
                    linea.setPorcentajeIva(values.getAsFloat("PorcentajeIVA"));
                    linea.setPorcentajeRecargo(values.getAsFloat("PorcentajeRECARGO"));
                    linea.setTarifa(values.getAsString("Tarifa"));
                    linea.setEstado(values.getAsString("Estado"));

                    // This must follow the same branch as the query above, because the PerteneceA
                    // and Imagen columns only exist in the joined result.
                    if(connectionId == "main") {
                        linea.ArticuloPertenece = values.getAsString("PerteneceA");
                        linea.setImagenArticulo(values.getAsByteArray("Imagen"));
                    }
                    else {
                        // When the article code is unknown, GetArticuloByCodigo returns null and
                        // the line keeps no image and no parent code.
                        ContentValues imgrow = GetArticuloByCodigo(linea.getCodigoArticulo());
                        if (imgrow != null) {
                            linea.setImagenArticulo(imgrow.getAsByteArray("Imagen"));
                            linea.ArticuloPertenece = imgrow.getAsString("PerteneceA");
                        }
                    }

                    gds_LineasDoc.GetCursor().moveToNext();
                }

                // Tax rows are rebuilt with their stored line number, code, base, quota and
                // surcharge. The percentage is not read here.
                gds_ImpuestosDoc.GetCursor().moveToFirst();
                while (!(gds_ImpuestosDoc.GetCursor().getCursor().isAfterLast())) {
                    values = pBasics.getRecord(gds_ImpuestosDoc.GetCursor().getCursor());

                    sdDocumentoImpuesto impuesto = res.AddImpuestoDocumento();
                    impuesto.setLinea(values.getAsInteger("LineaImpuesto"));
                    impuesto.setCodigo_Impuesto(values.getAsString("Impuesto"));
                    impuesto.setBase_Imponible(values.getAsFloat("BaseCalculo"));
                    impuesto.setCuota(values.getAsFloat("ImporteCuota"));
                    impuesto.setRecargo(values.getAsFloat("ImporteRecargo"));

                    gds_ImpuestosDoc.GetCursor().moveToNext();
                }

                // Discount rows come back without names; FillSpecialValues fills them in from the
                // discount master afterwards.
                gds_DescuentosDoc.GetCursor().moveToFirst();
                while (!(gds_DescuentosDoc.GetCursor().getCursor().isAfterLast())) {
                    values = pBasics.getRecord(gds_DescuentosDoc.GetCursor().getCursor());

                    sdDocumentoDto dto = res.AddDtoDocumento();
                    dto.setLinea(values.getAsInteger("LineaDescuento"));
                    dto.setDescuento(values.getAsString("Descuento"));
                    dto.setTipo(values.getAsString("Tipo"));
                    dto.setDescuento_Percent(values.getAsFloat("Percent"));
                    dto.setDescuento_Importe(values.getAsFloat("Importe"));

                    gds_DescuentosDoc.GetCursor().moveToNext();
                }

                // The readers are closed before FillSpecialValues, which opens its own short-lived
                // lookups.
                gds.CloseDataConnection();
                gds.Destroy();

                gds_LineasDoc.CloseDataConnection();
                gds_LineasDoc.Destroy();

                gds_ImpuestosDoc.CloseDataConnection();
                gds_ImpuestosDoc.Destroy();

                gds_DescuentosDoc.CloseDataConnection();
                gds_DescuentosDoc.Destroy();

                // Calculated values
                FillSpecialValues(res);

                res.UnFreeze();

                return res;
            } else {
                return null;
            }
        }
        catch(Exception e) {
            if (e instanceof NullPointerException)
                cCore.ShowMessage(pEnum.MensajeKind.Error,"Null pointer exception", e.getStackTrace(), cCore.context);
            else
                cCore.ShowMessage(pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace(), cCore.context);

            return null;
        }
    }

    /**
     * Finds the header with the given fiscal number, comparing against a quoted string literal,
     * and takes the first match's Codigo. It closes its source before delegating to
     * GetDocumentoByCodigo. Returns null when nothing matches.
     */
    public static sdDocumento GetDocumentoByFiscal(String clase,Integer codigofiscal){
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        gds.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(clase) + "' and CodigoFiscal = '" + String.valueOf(codigofiscal) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            // Only Codigo is needed, because the full document is loaded again by class and
            // number.
            Integer cod = gds.GetCursor().getInt("Codigo");
            gds.CloseDataConnection();
            gds.Destroy();

            return GetDocumentoByCodigo(clase,cod);
        }
        else {
            gds.CloseDataConnection();
            gds.Destroy();
        }

        return null;
    }
    /**
     * Fills in display values that are not stored with the document: the creator's name and photo,
     * the supplier name for PC and AC, the client name for AV, and each discount's name. A lookup
     * that returns null leaves that value unset.
     */
    private static void FillSpecialValues(sdDocumento doc) {
        ContentValues values;

        values = cTicket.GetUsuarioByCodigo(doc.GetCabecera().getUsuarioCreacion());
        if (values != null) {
            doc.GetCabecera().setUsuarioCreacion_Nombre(values.getAsString("Nombre"));
            doc.GetCabecera().setUsuarioCreacion_Foto(values.getAsByteArray("Imagen"));
        }

        // Proveedor (if is needed)
        if (pBasics.isEquals(doc.GetCabecera().getClase(),"PC") || (pBasics.isEquals(doc.GetCabecera().getClase(),"AC"))) {
            // For purchase classes the Analitica field holds a supplier code; for AV it holds a
            // client code, looked up in the next block.
            values = GetProveedorByCodigo(doc.GetCabecera().getAnalitica());
            if (values != null)
                doc.GetCabecera().setAnalitica_Nombre(values.getAsString("Nombre"));
        }

        // Cliente (if is needed)
        if (pBasics.isEquals(doc.GetCabecera().getClase(),"AV")){
            values = GetClienteByCodigo(doc.GetCabecera().getAnalitica());
            if (values != null)
                doc.GetCabecera().setAnalitica_Nombre(values.getAsString("Nombre"));
        }

        // Calculated Names
        for (sdDocumentoDto dto : doc.GetDtosDocumento()) {
            values = cTicket.GetDescuentoByCodigo(dto.getDescuento());
            if (values != null)
                dto.setDescuento_Nombre(values.getAsString("Nombre"));
        }
    }

    /**
     * Returns the highest stored Codigo for the class plus one, so codes 3 and 7 give 8. Gaps are
     * not reused, and a class with no documents starts at 1.
     */
    public static Integer NextDocumento(String clase){
        gsGenericDataSource gds = new gsGenericDataSource(null);
        Integer res = 0;

        gds.setConnectionId(connectionId);
        gds.setQuery("SELECT max(Codigo) FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(clase) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            // MAX over no rows still returns one row holding NULL, so this check keeps res at 0
            // and the result becomes 1.
            if(!gds.GetCursor().isNull(0)) {
                res = gds.GetCursor().getInt(0);
            }
        }
        res = res + 1;
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * Same rule for fiscal numbers: the highest CodigoFiscal of the class plus one, or 1 when the
     * class has none.
     */
    public static Integer NextFiscal(String clase){
        gsGenericDataSource gds = new gsGenericDataSource(null);
        Integer res = 0;

        gds.setConnectionId(connectionId);
        gds.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasDocumento where Clase = '" + pBasics.Normalize(clase) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            if(!gds.GetCursor().isNull(0)) {
                res = gds.GetCursor().getInt(0);
            }
        }
        res = res + 1;
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * Fills a DocumentData from the first company row, the document header, lines, taxes and
     * Analitica party. It loads a character map and a region-specific template and prints through
     * CustomPrinterEngine only when a printer device is configured. It always marks the printer as
     * initialized at the end. Opening the assets can throw IOException, which goes to the caller.
     */
    public static void PrintDocumento(sdDocumento doc, int tipo) throws IOException {
        String tipo_impresion = "multiple";

        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * from t0_Empresa");
        gds.ActivateDataConnection(false);
        // empresa_cursor is the data source's own cursor, not a copy, so it is valid only until
        // gds is closed as the method's last step.
        Cursor empresa_cursor = null;
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            empresa_cursor = gds.GetCursor().getCursor();
        }

        TemplateManager TemplatePrinter = new TemplateManager();
        gsDevicePRT devprt = dDevices.LoadDevicePRT();
        // Without a configured device the default character map asset is used; otherwise the
        // device names its own map file.
        if(devprt == null ){
            TemplatePrinter.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        }
        else {
            TemplatePrinter.Init(cCore.context.getAssets().open(devprt.Get_Command_Characters()));
        }
        TemplatePrinter.DevicePRT = devprt;

        // The region prefix and the device, which may be null, together pick which Documento.xml
        // asset is loaded.
        String regionString = cTicket.getRegionPrefixForPrinting();

        InputStream templateFile = cCore.context.getAssets().open(gsDevicePRT.constructPath(devprt, "Documento.xml",regionString ));

        String langString = "ES";
        String printer = "PruebaReceipt";
        // The language "ES" and printer name "PruebaReceipt" given here are passed again to Print,
        // so the template and the print job refer to the same entry.
        TemplatePrinter.LoadTemplate(templateFile, langString, printer);

        DocumentData data = new DocumentData();

        data.BetType = tipo_impresion;

        if(empresa_cursor != null) {
            //Cabecera
            if(!cTicket.getPRINTERINITIALIZED(devprt)) {
                data.Logotipo = empresa_cursor.getBlob(empresa_cursor.getColumnIndex("Imagen"));
                data.cargar_logotipo = "Yes";
            }else{
                data.Logotipo = null;
                data.cargar_logotipo = "No";
            }

            // A device that disables logo printing overrides the choice above, even on the first
            // print.
            if(devprt != null && !devprt.Get_Command_PrintLogotipo()){
                data.Logotipo = null;
                data.cargar_logotipo = "No";
            }

            // "S" selects the free-text header: CabeceraLibre is split by StringToArrayList and
            // each part becomes one header line. Any other value prints the structured company
            // fields.
            if (pBasics.isEquals(empresa_cursor.getString(empresa_cursor.getColumnIndex("UsaCabeceraLibre")), "S")) {
                data.ISCABECERALIBRE = "Yes";
                data.ISNOTCABECERALIBRE = "No";


                String cad = empresa_cursor.getString(empresa_cursor.getColumnIndex("CabeceraLibre"));

                ArrayList<String> cabecera = pBasics.StringToArrayList(cad);
                for(String clinea : cabecera)
                    data.AddCabecera(clinea);
            } else {
                data.ISCABECERALIBRE = "No";
                data.ISNOTCABECERALIBRE = "Yes";

                data.NombreFiscal = empresa_cursor.getString(empresa_cursor.getColumnIndex("NombreFiscal"));
                data.NombreEmpresa = empresa_cursor.getString(empresa_cursor.getColumnIndex("NombreComercial"));
                data.Direccion = empresa_cursor.getString(empresa_cursor.getColumnIndex("Direccion"));
                data.Poblacion = empresa_cursor.getString(empresa_cursor.getColumnIndex("Poblacion"));
                data.CPostal = empresa_cursor.getString(empresa_cursor.getColumnIndex("CPostal"));
                data.Provincia = empresa_cursor.getString(empresa_cursor.getColumnIndex("Provincia"));
                data.Telefono = empresa_cursor.getString(empresa_cursor.getColumnIndex("Telefono"));
                data.Fax = empresa_cursor.getString(empresa_cursor.getColumnIndex("Fax"));
                data.Email = empresa_cursor.getString(empresa_cursor.getColumnIndex("Email"));
                // The tax identifier is printed, with its translated label, only when the region
                // configuration enables NIF; otherwise it is blank.
                if (gsRegionData.GetConfigBoolean("NIF"))
                    data.NIF = cCore.getMasterLanguageString("NIF:") + " " + empresa_cursor.getString(empresa_cursor.getColumnIndex("NIF"));
                else
                    data.NIF = "";
            }

            // The document number is formatted through cCore.dFormat as a double.
            data.NumFactura = cCore.dFormat.format(doc.GetCabecera().getNumDocumento().doubleValue()) ;

            // If FechaCreacion cannot be parsed, the current date is printed; the time below falls
            // back to now in the same way.
            try {
                data.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(doc.GetCabecera().getFechaCreacion()));
            } catch (Exception e) {
                data.Fecha = pBasics.getStringFromDate(new Date());
            }

            try {
                data.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(doc.GetCabecera().getFechaCreacion()));
            } catch (Exception e) {
                data.Hora = pBasics.getStringFromTime(new Date());
            }

            data.Empleado = "";

        }else{
            // Without a company row only the header-choice flags are set, and the number, date and
            // company fields stay empty.
            data.ISCABECERALIBRE = "No";
            data.ISNOTCABECERALIBRE = "Yes";
        }

        data.label_articulos = cCore.getMasterLanguageString("Artículos:");

        // Each known class gets its translated title. A class not listed, such as AV or any other
        // code, leaves Class unset.
        if (pBasics.isEquals(doc.GetCabecera().getClase(),"PC"))
            data.Class = cCore.getMasterLanguageString("Pedido Compra:");

        if (pBasics.isEquals(doc.GetCabecera().getClase(),"AC"))
            data.Class = cCore.getMasterLanguageString("Albarán Compra:");

        if (pBasics.isEquals(doc.GetCabecera().getClase(),"AV"))
            data.Class = cCore.getMasterLanguageString("Albarán Venta:");

        if (pBasics.isEquals(doc.GetCabecera().getClase(),"IN"))
            data.Class = cCore.getMasterLanguageString("Inventario:");

        if (pBasics.isEquals(doc.GetCabecera().getClase(),"PP"))
            data.Class = cCore.getMasterLanguageString("Propuesta Pedido:");

        // Valores Descuento
        if (doc.GetDtosDocumento().size() > 0) {
            // Only the first discount's name is printed. The subtotal and discount amount come
            // from the header totals, not from the discount entries.
            data.imprimir_descuento = "Yes";

            data.total_subtotal = doc.GetCabecera().getImporte_Bruto();
            data.total_descuento = doc.GetCabecera().getImporte_Descuentos();

            data.label_descuento = doc.GetDtosDocumento().get(0).getDescuento_Nombre();
        } else
            data.imprimir_descuento = "No";

        DocumentData.DocumentLegData ldata;
        for (sdDocumentoLinea linea : doc.GetLineasDocumento()) {
            // Lines in state "D" and lines with zero units are left off the printout but are still
            // counted in the header totals.
            if(!pBasics.isEquals(linea.getEstado(),"D")){

            if (linea.getUnidades() != 0){
                ldata = data.new DocumentLegData();

                ldata.Codigo_Articulo = linea.getCodigoArticulo();
                ldata.Nombre_Articulo = linea.getNombreArticulo();
                ldata.Unidades = linea.getUnidades();
                ldata.Precio_Unitario = linea.getImporteArticulo();
                // The gross amount is recomputed as units times unit price, so 3 units at 2.50
                // give 7.50, while the net total is printed as stored.
                ldata.Precio_Bruto = linea.getUnidades() * linea.getImporteArticulo();
                ldata.Precio_Total = linea.getImporteTotal();

                if (linea.getPorcentajeDescuento() != 0) {
                    ldata.imprime_descuento = "Yes";
                    // The percentage is negated before formatting, so a stored 10 is printed from
                    // -10 through percentFormat, followed by "%".
                    ldata.Porcentaje_Descuento = cCore.percentFormat.format(linea.getPorcentajeDescuento() * (-1)) + "%";
                } else {
                    // Spaces keep the column width when a line has no discount.
                    ldata.Porcentaje_Descuento = "       ";
                    ldata.imprime_descuento = "No";
                }

                data.AddLeg(ldata);
            }
        }
        }

        data.Total = doc.GetCabecera().getImporte();

        // Valores Impuesto
        DocumentData.DocumentImpData ididata;
        // One tax block per stored tax entry. Its percentage comes from the tax object's
        // getPorcentaje, which GetDocumentoByCodigo does not fill in.
        for (sdDocumentoImpuesto impuesto : doc.GetImpuestosDocumento()) {
            ididata = data.new DocumentImpData();

            ididata.base_imponible = impuesto.getBase_Imponible();
            ididata.porcentaje =  cCore.percentFormat.format(impuesto.getPorcentaje()) + "%";
            ididata.cuota_impuesto = impuesto.getCuota();

            data.AddImp(ididata);
        }

        // The party block is printed only when Analitica is set: a supplier for PC and AC, a
        // client for AV. Class "IV" turns it off. Other classes with Analitica set leave
        // imprimir_analitica unset.
        if (pBasics.isNotNullAndEmpty(doc.GetCabecera().getAnalitica())) {
            // analitica compra
            if (pBasics.isEquals(doc.GetCabecera().getClase(), "PC") || (pBasics.isEquals(doc.GetCabecera().getClase(), "AC"))) {
                ContentValues prors = GetProveedorByCodigo(doc.GetCabecera().getAnalitica());
                data.imprimir_analitica = "Yes";
                data.ClassAnalitica =  cCore.getMasterLanguageString("PROVEEDOR:");

                if (prors != null) {
                    data.nombre_cliente = prors.getAsString("Nombre");
                    data.direccion_cliente = prors.getAsString("Direccion");
                    data.poblacion_cliente = prors.getAsString("Poblacion");
                    data.cpostal_cliente = prors.getAsString("CPostal");
                    data.provincia_cliente = prors.getAsString("Provincia");
                    data.nif_cliente = prors.getAsString("NIF");
                }else{
                    // When the code does not resolve, translated placeholder labels and
                    // zero-filled postcode and NIF are printed in place of real data.
                    data.nombre_cliente = cCore.getMasterLanguageString("Nombre del Cliente");
                    data.direccion_cliente = cCore.getMasterLanguageString("Dirección del Cliente");
                    data.poblacion_cliente = cCore.getMasterLanguageString("Población del Cliente");
                    data.cpostal_cliente = "00000";
                    data.provincia_cliente = cCore.getMasterLanguageString("Provincia del Cliente");
                    data.nif_cliente = "000000000";
                }
            }

            // analitica venta
            if (pBasics.isEquals(doc.GetCabecera().getClase(), "AV")) {
                ContentValues clterow = GetClienteByCodigo(doc.GetCabecera().getAnalitica());
                data.imprimir_analitica = "Yes";
                data.ClassAnalitica = cCore.getMasterLanguageString("CLIENTE:");

                if (clterow != null) {
                    data.nombre_cliente = clterow.getAsString("Nombre");
                    data.direccion_cliente = clterow.getAsString("Direccion");
                    data.poblacion_cliente = clterow.getAsString("Poblacion");
                    data.cpostal_cliente = clterow.getAsString("CPostal");
                    data.provincia_cliente = clterow.getAsString("Provincia");
                    data.nif_cliente = clterow.getAsString("NIF");
                }else{
                    data.nombre_cliente = cCore.getMasterLanguageString("Nombre del Cliente");
                    data.direccion_cliente = cCore.getMasterLanguageString("Dirección del Cliente");
                    data.poblacion_cliente = cCore.getMasterLanguageString("Población del Cliente");
                    data.cpostal_cliente = "00000";
                    data.provincia_cliente = cCore.getMasterLanguageString("Provincia del Cliente");
                    data.nif_cliente = "000000000";
                }
            }

            if (pBasics.isEquals(doc.GetCabecera().getClase(), "IV")) {
                data.imprimir_analitica = "No";
            }
        }else{
            data.imprimir_analitica = "No";
            data.ClassAnalitica = "";
        }

        // Printing happens only with a configured device. Each logo setting fills a pair of
        // opposite Yes/No flags so the template can test either one.
        if(devprt != null){
            if(devprt.getPrintCabecera()) {
                data.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                data.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
            }else{
                data.MUSTPRINTLOGOTIPOCABECERA = "No";
                data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }

            if(devprt.getPrintPie()) {
                data.MUSTPRINTLOGOTIPOPIE = "Yes";
                data.MUSTNOTPRINTLOGOTIPOPIE = "No";
            }else{
                data.MUSTPRINTLOGOTIPOPIE = "No";
                data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }

            // The engine is built from the device's resolved port and its baud rate, which
            // pBasics.BaudFromEnum converts from the speed setting.
            CustomPrinterEngine printer1 = new CustomPrinterEngine(devprt.getResolvedPort(), pBasics.BaudFromEnum(devprt.getPortSpeed()), devprt);
            printer1.setDataToPrint(data);
            printer1.Print(TemplatePrinter, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
        }
        // The flag is set even when no device was present and nothing was printed.
        cTicket.setPRINTERINITIALIZED(true);

        gds.CloseDataConnection();
        gds.Destroy();
    }

    /**
     * Looks up the supplier by code; an unknown code leaves the document unchanged. For a known
     * supplier it sets the Analitica code and name and applies the supplier's tariff, which may
     * ask the user about repricing. It then replaces the footer discount only when the supplier
     * has a Descuento code.
     */
    public static void Cambiar_Analitica(sdDocumento doc, String value){
        ContentValues proveedor = GetProveedorByCodigo(value);

            if(proveedor != null){
                doc.GetCabecera().Freeze();

            doc.GetCabecera().setAnalitica(proveedor.getAsString("Codigo"));
            doc.GetCabecera().setAnalitica_Nombre(proveedor.getAsString("Nombre"));
            Cambiar_Tarifa_Documento(doc, proveedor.getAsString("Tarifa"));

            if (pBasics.isNotNullAndEmpty(proveedor.getAsString("Descuento"))) {
                Cambiar_Descuento_Pie(doc, proveedor.getAsString("Descuento"));
            }

            doc.GetCabecera().UnFreeze();
        }
    }

    /**
     * An unknown tariff code or a null document changes nothing. With no lines the tariff is set
     * directly. With lines the tariff is set only if it differs from the current one, and the user
     * is then asked whether to reprice the lines.
     */
    public static void Cambiar_Tarifa_Documento(sdDocumento doc, String value){

        if(doc != null) {

            ContentValues tarifa = cTicket.GetTarifaByCodigo(value);

            if (tarifa != null) {

                if (doc.GetLineasDocumento().size() == 0) {
                    doc.GetCabecera().Freeze();

                    doc.GetCabecera().setTarifa(tarifa.getAsString("Codigo"));
                    doc.GetCabecera().setTarifa_Nombre(tarifa.getAsString("Nombre"));

                    doc.GetCabecera().UnFreeze();

                } else {
                    if (!pBasics.isEquals(doc.GetCabecera().getTarifa(), tarifa.getAsString("Codigo"))) {

                        doc.GetCabecera().Freeze();

                        doc.GetCabecera().setTarifa(tarifa.getAsString("Codigo"));
                        doc.GetCabecera().setTarifa_Nombre(tarifa.getAsString("Nombre"));

                        doc.GetCabecera().UnFreeze();

                        if (doc.GetLineasDocumento().size() > 0) {

                            // Repricing happens only when the user answers yes; otherwise only the
                            // header tariff changes.
                            if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"),
                                    cCore.getMasterLanguageString("¿Desea actualizar el precio de las líneas con la nueva tarifa?"),
                                    cCore.context)) {

                                for (sdDocumentoLinea line : doc.GetLineasDocumento()) {

                                    // Lines with an empty tariff keep their price and tariff. Each
                                    // repriced line is frozen, along with the document, just while
                                    // its tariff and price are changed.
                                    if (pBasics.isNotNullAndEmpty(line.getTarifa())) {
                                        doc.Freeze();
                                        line.Freeze();
                                        line.setTarifa(tarifa.getAsString("Codigo"));
                                        // The new price comes from GetImporteArticulo for the
                                        // header's class, so for class IN it becomes 0 and for PP
                                        // it comes from the type-2 tariff scan.
                                        line.setImporteArticulo(cDocumento.GetImporteArticulo(tarifa.getAsString("Codigo"), line.getCodigoArticulo(), doc.GetCabecera().getClase()));
                                        line.UnFreeze();
                                        doc.UnFreeze();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Removes every footer discount, then adds one built from the discount master row for value.
     * An unknown code leaves the document with no discount at all. Null Porcentaje or Importe
     * values are stored as 0.
     */
    public static void Cambiar_Descuento_Pie(sdDocumento doc, String value){
        if(doc != null) {

            // Deletes the first entry by its Linea until the list is empty. This clearing runs
            // before doc.Freeze is called.
            while (doc.GetDtosDocumento().size() > 0)
                doc.DeleteDtoDocumento(doc.GetDtosDocumento().get(0).getLinea());

            ContentValues descuento = cTicket.GetDescuentoByCodigo(value);

            if (descuento != null) {

                        sdDocumentoDto dto = doc.AddDtoDocumento();

                        doc.Freeze();

                        // Linea is the list size plus one, read after AddDtoDocumento. When the
                        // document is saved, LineaDescuento is taken from the list position
                        // instead.
                        dto.setLinea(doc.GetDtosDocumento().size() + 1);
                        dto.setDescuento(value);
                        dto.setDescuento_Nombre(descuento.getAsString("Nombre"));
                        dto.setTipo(descuento.getAsString("Tipo"));
                        if (descuento.getAsFloat("Porcentaje") == null)
                           dto.setDescuento_Percent(0f);
                        else
                           dto.setDescuento_Percent(descuento.getAsFloat("Porcentaje"));
                        if (descuento.getAsFloat("Importe") == null)
                           dto.setDescuento_Importe(0f);
                        else
                           dto.setDescuento_Importe(descuento.getAsFloat("Importe"));

                        doc.UnFreeze();

            }
        }
    }

    /**
     * Same clearing loop as in Cambiar_Descuento_Pie, but here the document is frozen for the
     * whole removal. A null document is ignored.
     */
    public static void Eliminar_Descuento_Pie(sdDocumento doc){
        if(doc != null) {
            doc.Freeze();
            while (doc.GetDtosDocumento().size() > 0)
                doc.DeleteDtoDocumento(doc.GetDtosDocumento().get(0).getLinea());

            doc.UnFreeze();
        }
    }

    /**
     * Clears the Analitica code and name with empty strings and leaves tariff and discounts
     * unchanged. A null document is ignored.
     */
    public static void Eliminar_Analitica(sdDocumento doc){
        if(doc == null) return;
        doc.GetCabecera().Freeze();
        doc.GetCabecera().setAnalitica("");
        doc.GetCabecera().setAnalitica_Nombre("");
        doc.GetCabecera().UnFreeze();
    }

    /**
     * Returns the tm_TarifasArticulos row for the given tariff and article codes on "main", or
     * null when that article has no price in that tariff.
     */
    public static ContentValues GetPrecioArticuloRow(String codigo_tarifa, String codigo_articulo){
        ContentValues res = null;
        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '" + pBasics.Normalize(codigo_tarifa) + "' and Codigo_Articulo = '" + pBasics.Normalize(codigo_articulo) + "'");
        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }

        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * Adds VAT to the amount unless the tariff already includes it or the article has no known VAT
     * (an unknown article code, or no IVA2 tax row). With two currency decimals
     * decfactor is 100, so 10.00 at 21% becomes 10.00 + 2.10 = 12.10.
     */
    public static Float GetNormalizedImporte(String tarifa, String articulo, Float importe){
        Float res;

        ContentValues articulorow = cDocumento.GetArticuloByCodigo(articulo);
        ContentValues rowPATarifa;

        if (articulorow != null) {
            if ((articulorow.getAsString("PerteneceA") != null))
                rowPATarifa = cDocumento.GetPrecioArticuloRow(tarifa, articulorow.getAsString("PerteneceA"));
            else
                rowPATarifa = cDocumento.GetPrecioArticuloRow(tarifa, articulo);
        }else
            rowPATarifa= cDocumento.GetPrecioArticuloRow(tarifa, articulo);

        ContentValues impuestorow = articulorow != null ? cTicket.getImpuestoIva(articulorow.getAsString("IVA2")) : null;

        double decfactor = cCore.pow(10.0, cCore.currencyDecimals);

        // The tax part is rounded with decfactor before it is added, so only the tax amount is
        // rounded, not the input amount.
        if (!cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa) && impuestorow != null)
            res = importe + pBasics.round(importe * impuestorow.getAsFloat("PorImpuesto")/ 100, decfactor);
        else
            res = importe;
        return res;
    }

    /**
     * Price of an article for a document class, with VAT added unless the tariff includes it or the
     * article has no known VAT (an unknown article code, or no IVA2 tax row).
     * Returns 0 when no price is found, and always 0 for inventory documents ('IN').
     */
    public static Float GetImporteArticulo(String tarifa, String articulo, String className){
        Float res = 0.0f;

            // For "IN" the method returns 0 before the tariff scan, so of the two classes tested
            // below only "PP" reaches it.
            if (pBasics.isEquals("IN", className))
                return res;

            double decfactor = cCore.pow(10.0, cCore.currencyDecimals);

            ContentValues articulorow;
        ContentValues rowPATarifa;

        // The scan walks the shared gds_Tarifas cursor, so CreateDatabaseConnections must have
        // run, and the cursor's position is left changed. Whether VAT is added depends on the
        // tarifa argument, not on the tariff being scanned.
        if (pBasics.isEquals(className, "PP") || (pBasics.isEquals(className, "IN"))) {
            // first non-zero price among the tariffs of type 2
            articulorow = cDocumento.GetArticuloByCodigo(articulo);
            if (articulorow != null) {
                // A child article is priced under its parent's code, so every variant shares the
                // parent's tariff price.
                if ((articulorow.getAsString("PerteneceA") != null))
                    articulo = articulorow.getAsString("PerteneceA");
            }

            gds_Tarifas.GetCursor().moveToFirst();
            while (!gds_Tarifas.GetCursor().getCursor().isAfterLast()) {

                if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"),"2")) {
                    rowPATarifa = cDocumento.GetPrecioArticuloRow(gds_Tarifas.GetCursor().getString("Codigo"), articulo);

                    ContentValues impuestoIvaRow = articulorow != null ? cTicket.getImpuestoIva(articulorow.getAsString("IVA2")) : null;

                    if (rowPATarifa != null) {
                        Float precio = 0.0f;
                        if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa) || impuestoIvaRow == null)
                            precio = rowPATarifa.getAsFloat("Importe");
                        else
                            precio = rowPATarifa.getAsFloat("Importe") + pBasics.round(rowPATarifa.getAsFloat("Importe") * impuestoIvaRow.getAsFloat("PorImpuesto")/ 100, decfactor);

                        // A zero price is skipped and the scan moves on. If tariff A gives 0 and
                        // tariff B gives 4.00, the result is 4.00, plus VAT unless the tarifa
                        // argument includes it.
                        if (precio != 0) {
                            res = precio;
                            break;
                        }
                    }
                }

                gds_Tarifas.GetCursor().moveToNext();
            }
        }
        else{

            // For every other class, the given tariff alone decides the price, again using the
            // parent's code when PerteneceA is set. No price row leaves res at 0.
            articulorow = cDocumento.GetArticuloByCodigo(articulo);
            ContentValues rowPATarifa1;

            if (articulorow != null) {
                if ((articulorow.getAsString("PerteneceA") != null))
                    rowPATarifa1 = cDocumento.GetPrecioArticuloRow(tarifa, articulorow.getAsString("PerteneceA"));
                else
                    rowPATarifa1 = cDocumento.GetPrecioArticuloRow(tarifa, articulo);
            }else
                rowPATarifa1= cDocumento.GetPrecioArticuloRow(tarifa, articulo);

            ContentValues impuestoIvaRow = articulorow != null ? cTicket.getImpuestoIva(articulorow.getAsString("IVA2")) : null;

            if (rowPATarifa1 != null) {
                Float precio = 0.0f;
                if (cCacheTarifa.GetTarifaIVAINCLUIDO(tarifa) || impuestoIvaRow == null){
                    precio = rowPATarifa1.getAsFloat("Importe");}
                else
                    precio = rowPATarifa1.getAsFloat("Importe") + pBasics.round(rowPATarifa1.getAsFloat("Importe") * impuestoIvaRow.getAsFloat("PorImpuesto")/ 100, decfactor);

                    res = precio;
            }
        }
        return res;
    }

    /**
     * Sets Favorito to "S" on the matching article, then reads the row back, so the caller gets
     * the updated values. Returns null when the code is unknown.
     */
    public static ContentValues SetArticuloActivarFavorito(String codigo) {
        ContentValues values;
        ContentValues res = null;
        gsGenericDataSource gds;

        values = new ContentValues();
        values.put("Favorito","S");

            gds = new gsGenericDataSource(null);
            gds.setConnectionId("main");
            gds.ActivateDataConnection(false);
            gds.Modify("tm_Articulos", values, "Codigo = ?", new String[]{pBasics.Normalize(codigo)});
            gds.CloseDataConnection();
            gds.Destroy();

            gds = new gsGenericDataSource(null);
            gds.setConnectionId("main");
            gds.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
            gds.ActivateDataConnection(false);
            if (gds.GetCursor().getCursor().getCount() > 0) {
                gds.GetCursor().moveToFirst();
                res = pBasics.getRecord(gds.GetCursor().getCursor());
            }
            gds.CloseDataConnection();
            gds.Destroy();

        return res;
    }

    /**
     * Same as the activating version but stores "N". It also returns the re-read row, or null when
     * the code is unknown.
     */
    public static ContentValues SetArticuloDesactivarFavorito(String codigo) {
        ContentValues values;
        ContentValues res = null;
        gsGenericDataSource gds;

        values = new ContentValues();
        values.put("Favorito","N");

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.ActivateDataConnection(false);
        gds.Modify("tm_Articulos", values, "Codigo = ?", new String[]{pBasics.Normalize(codigo)});
        gds.CloseDataConnection();
        gds.Destroy();

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            res = pBasics.getRecord(gds.GetCursor().getCursor());
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * Updates the Importe of an existing tariff-article row only. No row is inserted when the pair
     * is missing. The given importe is returned whether or not a row changed.
     */
    public static Float SetImporteArticulo(String tarifa, String articulo, Float importe){

        gsGenericDataSource gds;

        gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.ActivateDataConnection(false);
        ContentValues values = new ContentValues();
        values.put("Importe", importe);
        gds.Modify("tm_TarifasArticulos",values,"Codigo_Tarifa = ? and Codigo_Articulo = ?",new String[]{tarifa, articulo});
        gds.CloseDataConnection();
        gds.Destroy();

        return importe;
    }

    /**
     * Builds the three latest-line queries on the current connectionId. For each article they
     * return the active lines of class PC, AC or IN whose FechaCreacion equals that article's
     * latest one. Lines sharing that latest timestamp all appear.
     */
    private static void CreateConsultas (){
        gds_LastDocumentoPCDate = new gsGenericDataSource(null);
        gds_LastDocumentoPCDate.setConnectionId(connectionId);
        gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoPCDate.ActivateDataConnection(false);

        gds_LastDocumentoACDate = new gsGenericDataSource(null);
        gds_LastDocumentoACDate.setConnectionId(connectionId);
        gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoACDate.ActivateDataConnection(false);

        gds_LastDocumentoINDate = new gsGenericDataSource(null);
        gds_LastDocumentoINDate.setConnectionId(connectionId);
        gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoINDate.ActivateDataConnection(false);
    }
    /**
     * Replaces the PC query with a new, unfiltered one on the current connectionId. This drops the
     * article filter that GetLastDocumentoDate leaves in it.
     */
    public static void RefreshConsultasPC(){
        if(gds_LastDocumentoPCDate != null) {
           gds_LastDocumentoPCDate.CloseDataConnection();
           gds_LastDocumentoPCDate.Destroy();
           gds_LastDocumentoPCDate = null;
        }
            gds_LastDocumentoPCDate = new gsGenericDataSource(null);
            gds_LastDocumentoPCDate.setConnectionId(connectionId);
            gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoPCDate.ActivateDataConnection(false);
    }
    /**
     * Same rebuild for the AC latest-line query.
     */
    public static void RefreshConsultasAC(){
        if(gds_LastDocumentoACDate != null) {
            gds_LastDocumentoACDate.CloseDataConnection();
            gds_LastDocumentoACDate.Destroy();
            gds_LastDocumentoACDate = null;
        }
        gds_LastDocumentoACDate = new gsGenericDataSource(null);
        gds_LastDocumentoACDate.setConnectionId(connectionId);
        gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoACDate.ActivateDataConnection(false);
    }
    /**
     * Same rebuild for the IN latest-line query.
     */
    public static void RefreshConsultasIN(){
        if(gds_LastDocumentoINDate != null) {
            gds_LastDocumentoINDate.CloseDataConnection();
            gds_LastDocumentoINDate.Destroy();
            gds_LastDocumentoINDate = null;
        }
        gds_LastDocumentoINDate = new gsGenericDataSource(null);
        gds_LastDocumentoINDate.setConnectionId(connectionId);
        gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha");
        gds_LastDocumentoINDate.ActivateDataConnection(false);
    }
    /**
     * Closes, destroys and nulls each latest-line query that exists, so it is safe to call when
     * none were created.
     */
    private static void DestroyConsultas(){
        if(gds_LastDocumentoPCDate != null) {
            gds_LastDocumentoPCDate.CloseDataConnection();
            gds_LastDocumentoPCDate.Destroy();
            gds_LastDocumentoPCDate = null;
        }

        if(gds_LastDocumentoACDate != null) {
            gds_LastDocumentoACDate.CloseDataConnection();
            gds_LastDocumentoACDate.Destroy();
            gds_LastDocumentoACDate = null;
        }

        if(gds_LastDocumentoINDate != null) {
            gds_LastDocumentoINDate.CloseDataConnection();
            gds_LastDocumentoINDate.Destroy();
            gds_LastDocumentoINDate = null;
        }
    }

    // internal variables
    static gsGenericDataSource gds_LastDocumentoPCDate;
    /**
     * These stay null until CreateConsultas runs; GetLastDocumentoDate dereferences them without
     * checks.
     */
    static gsGenericDataSource gds_LastDocumentoACDate;
    static gsGenericDataSource gds_LastDocumentoINDate;

    /**
     * Returns the creation date of the most recent active line for the article. Both PP and PC use
     * the PC query; AC and IN use their own queries. Returns null for any other class, when the
     * article has no such line, or when the date field is null or empty.
     */
    public static Date GetLastDocumentoDate(String articulo, String clase){
        Date res = null;

        if (pBasics.isEquals(clase, "PP") || pBasics.isEquals(clase, "PC")) {
            // Busco último pedido
            gds_LastDocumentoPCDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'PC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" + pBasics.Normalize(articulo) + "'");
            gds_LastDocumentoPCDate.RefreshCursor();
            if (gds_LastDocumentoPCDate.GetCursor().getCount() > 0) {
                gds_LastDocumentoPCDate.GetCursor().moveToFirst();

                // Index 2 is FechaCreacion, the third column of the select list.
                if (!gds_LastDocumentoPCDate.GetCursor().getCursor().isNull(2)) {
                    if (pBasics.isNotNullAndEmpty(gds_LastDocumentoPCDate.GetCursor().getCursor().getString(2)))
                        res = pBasics.getDateFromField(gds_LastDocumentoPCDate.GetCursor().getCursor().getString(2));
                }

            }
        } else {
            if (pBasics.isEquals(clase, "AC")) {
                // Busco último albarán
                gds_LastDocumentoACDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'AC' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" + pBasics.Normalize(articulo) + "'");
                gds_LastDocumentoACDate.RefreshCursor();
                if (gds_LastDocumentoACDate.GetCursor().getCount() > 0) {
                    gds_LastDocumentoACDate.GetCursor().moveToFirst();

                    if (!gds_LastDocumentoACDate.GetCursor().getCursor().isNull(2)) {
                        if (pBasics.isNotNullAndEmpty(gds_LastDocumentoACDate.GetCursor().getCursor().getString(2)))
                            res = pBasics.getDateFromField(gds_LastDocumentoACDate.GetCursor().getCursor().getString(2));
                    }

                }
            }else{
                if (pBasics.isEquals(clase, "IN")) {
                    // Busco última INVENTARIO
                    gds_LastDocumentoINDate.setQuery("SELECT rh.Articulo, rh.Unidades, rh.FechaCreacion FROM td_LineasDocumento AS rh INNER JOIN (SELECT MAX(FechaCreacion) AS MaxFecha, Articulo FROM td_LineasDocumento WHERE (CodigoClase = 'IN' and Estado = 'A') GROUP BY Articulo) AS maxresults ON rh.Articulo = maxresults.Articulo AND rh.FechaCreacion = maxresults.MaxFecha and rh.Articulo = '" + pBasics.Normalize(articulo) + "'");
                    gds_LastDocumentoINDate.RefreshCursor();
                    if (gds_LastDocumentoINDate.GetCursor().getCount() > 0) {
                        gds_LastDocumentoINDate.GetCursor().moveToFirst();

                        if (!gds_LastDocumentoINDate.GetCursor().getCursor().isNull(2)) {
                            if (pBasics.isNotNullAndEmpty(gds_LastDocumentoINDate.GetCursor().getCursor().getString(2)))
                                res = pBasics.getDateFromField(gds_LastDocumentoINDate.GetCursor().getCursor().getString(2));
                        }

                    }
                }
            }
        }

        return res;
    }

    /**
     * Sums the units on active ticket lines whose active ticket header has a FechaCobro strictly
     * after date. A null date sums all time. SUM over no rows yields NULL, which leaves the result
     * at 0.
     */
    public static Float GetVentasAfterDate(String articulo, Date date){
        Float res = 0f;
        gsGenericDataSource gds = new gsGenericDataSource(null);

        gds.setConnectionId(connectionId);
        if (date != null) {
            gds.setQuery("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '" + pBasics.Normalize(articulo) + "' and CT.FechaCobro > '" + pBasics.getFieldFromDate(date) + "'");
        }
        else{
            gds.setQuery("SELECT Sum(LT.Unidades) from td_LineasTicket LT, td_CabecerasTicket CT where CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and LT.Estado = 'A' and CT.Estado = 'A' and LT.Articulo = '" + pBasics.Normalize(articulo) + "'");
        }
        gds.ActivateDataConnection(false);
        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0))
                {res = gds.GetCursor().getFloat(0);}
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * Uses the current connectionId for the stock table; the article itself is still looked up on
     * "main".
     */
    public static Float GetArticuloStock(String codigo) {
            return GetArticuloStock(codigo,connectionId);
    }

    /**
     * For an article marked HasChildren "S" the result is the sum of its children's stock,
     * computed recursively on the same connection, and its own td_Stocks row is ignored. Children
     * with stock 3 and 5 give 8. Otherwise it returns the Unidades of its td_Stocks row, or 0 when
     * there is none.
     */
    public static Float GetArticuloStock(String codigo, String conn) {

        ContentValues articulorow = cDocumento.GetArticuloByCodigo(codigo);

        Float res = 0f;
        if(articulorow != null && pBasics.isEquals(articulorow.getAsString("HasChildren"), "S")) {
            ArrayList<ContentValues> arrsoneofactive = cDocumento.GetArticuloChildrens(codigo);

            for (ContentValues tnewrow : arrsoneofactive) {
                Float sonestock = cDocumento.GetArticuloStock(tnewrow.getAsString("Codigo"), conn);
                res += sonestock;
            }

            return res;
        }

        res = 0f;
        gsGenericDataSource gds = new gsGenericDataSource(null);

        gds.setConnectionId(conn);
        gds.setQuery("SELECT * FROM td_Stocks where Articulo = '" + pBasics.Normalize(codigo) + "'");
        gds.ActivateDataConnection();
        if (gds.GetCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();
            if (!gds.GetCursor().isNull("Unidades"))
                {res = gds.GetCursor().getFloat("Unidades");}
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    // Toda la maquinaria de stocks
    private static gsGenericDataSource gds_ImputarStocks;

    /**
     * For PP, PC, AC and IN it removes stock movements based on the stored copy, saves the
     * document, then re-creates the movements from the newly stored copy. Any other class, such as
     * AV, is not saved at all. The order matters: BorrarStock must read the old stored lines
     * before SaveDocumento overwrites them.
     */
    public static void AccionGuardar(String clase, sdDocumento doc){
        gds_ImputarStocks = new gsGenericDataSource(null);
        gds_ImputarStocks.setConnectionId(connectionId);
        gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + clase + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
        gds_ImputarStocks.ActivateDataConnection(false);


        switch (clase) {
            case "PP":
                // BorrarStock and AcumularStock only change stock for AC and IN, so for PP and PC
                // this sequence in effect just saves the document.
                BorrarStock(clase, doc, false);
                cDocumento.SaveDocumento(doc);
                AcumularStock(clase, doc);
                break;

            case "PC":
                BorrarStock(clase, doc, false);
                cDocumento.SaveDocumento(doc);
                AcumularStock(clase, doc);
                break;

            case "AC":
                BorrarStock(clase, doc, false);
                cDocumento.SaveDocumento(doc);
                AcumularStock(clase, doc);
                break;

            case "IN":
                BorrarStock(clase, doc, false);
                cDocumento.SaveDocumento(doc);
                AcumularStock(clase, doc);
                break;

        }


        gds_ImputarStocks.RefreshCursor();
        gds_ImputarStocks.CloseDataConnection();
        gds_ImputarStocks.Destroy();
        gds_ImputarStocks = null;
    }

    /**
     * Does nothing for a null document. When pregunta is true and the class is PP, PC, AC or IN,
     * it removes the document's stock movements and deletes its rows. Otherwise only the tracking
     * source is opened and closed.
     */
    public static void AccionDescartar(String clase, sdDocumento doc, boolean pregunta){
        if (doc == null)
            return;

        gds_ImputarStocks = new gsGenericDataSource(null);
        gds_ImputarStocks.setConnectionId(connectionId);
        gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + clase + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
        gds_ImputarStocks.ActivateDataConnection(false);

        switch (clase) {
            case "PP":
                if (pregunta == true) {
                    BorrarStock(clase, doc, true);
                    cDocumento.DeleteDocumento(doc);
                }
                break;

            case "PC":
                if (pregunta == true) {
                    BorrarStock(clase, doc, true);
                    cDocumento.DeleteDocumento(doc);
                }
                break;

            case "AC":
                if (pregunta == true) {
                    BorrarStock(clase, doc, true);
                    cDocumento.DeleteDocumento(doc);
                }
                break;

            case "IN":
                if (pregunta == true) {
                    BorrarStock(clase, doc, true);
                    cDocumento.DeleteDocumento(doc);
                }
                break;
        }

        gds_ImputarStocks.RefreshCursor();
        gds_ImputarStocks.CloseDataConnection();
        gds_ImputarStocks.Destroy();
        gds_ImputarStocks = null;
    }

    /**
     * Removes the stored document's stock movements but leaves its header, line, tax and discount
     * rows in place.
     */
    public static void AccionBorrar(String clase, sdDocumento doc) {

        gds_ImputarStocks = new gsGenericDataSource(null);
        gds_ImputarStocks.setConnectionId(connectionId);
        gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = '" + clase + "' and Caja = 'dummy' and NumeroDocumento = " + String.valueOf(doc.GetCabecera().getNumDocumento()));
        gds_ImputarStocks.ActivateDataConnection(false);

        BorrarStock(clase, doc, true);

        gds_ImputarStocks.RefreshCursor();
        gds_ImputarStocks.CloseDataConnection();
        gds_ImputarStocks.Destroy();
        gds_ImputarStocks = null;

    }

    /**
     * Reloads the stored version by doc_ed's class and number and does nothing when none exists.
     * For each active line of an AC or IN document it deletes the matching movements and
     * reconsolidates. The number and date passed on come from doc_ed, while the articles come from
     * the stored lines.
     */
    private static void BorrarStock(String clase, sdDocumento doc_ed, boolean fwdincont){
        sdDocumento doc = cDocumento.GetDocumentoByCodigo(doc_ed.GetCabecera().getClase(), doc_ed.GetCabecera().getNumDocumento());
        if (doc == null)
            return;

        String clasedocumento = "";

        for (sdDocumentoLinea lin : doc.GetLineasDocumento()){

            if (pBasics.isEquals(lin.getEstado(),"A")) {

                clasedocumento = doc.GetCabecera().getClase();

                switch (clasedocumento) {
                    case "PC":
                        break;
                    case "PP":
                        break;
                    case "AC":
                        // The movement date is parsed from doc_ed's FechaCreacion. Only Clase,
                        // NumeroDocumento and Articulo are used to match rows for deletion.
                        ModificarStockArticulo("AC", doc_ed.GetCabecera().getNumDocumento(), pBasics.getDateFromField(doc_ed.GetCabecera().getFechaCreacion()), lin.getCodigoArticulo(), lin.getUnidades(), "Borra");
                        break;
                    case "AV":
                        break;
                    case "IN":
                        ModificarStockArticulo("IN", doc_ed.GetCabecera().getNumDocumento(), pBasics.getDateFromField(doc_ed.GetCabecera().getFechaCreacion()), lin.getCodigoArticulo(), lin.getUnidades(), "Borra");
                        break;
                }
            }
        }
    }

    /**
     * Mirror of BorrarStock, run after saving. Each active line of a stored AC or IN document
     * inserts one movement with that line's units.
     */
    private static void AcumularStock(String clase, sdDocumento doc_ed){
        sdDocumento doc = cDocumento.GetDocumentoByCodigo(doc_ed.GetCabecera().getClase(), doc_ed.GetCabecera().getNumDocumento());
        if (doc == null)
            return;

        String clasedocumento = "";

        for (sdDocumentoLinea lin : doc.GetLineasDocumento()){
            if (pBasics.isEquals(lin.getEstado(),"A")) {

                clasedocumento = doc.GetCabecera().getClase();

                switch (clasedocumento) {
                    case "PC":
                        break;
                    case "PP":
                        break;
                    case "AC":
                        ModificarStockArticulo("AC", doc_ed.GetCabecera().getNumDocumento(), pBasics.getDateFromField(doc_ed.GetCabecera().getFechaCreacion()), lin.getCodigoArticulo(), lin.getUnidades(), "Acumula");
                        break;
                    case "AV":
                        break;
                    case "IN":
                        ModificarStockArticulo("IN", doc_ed.GetCabecera().getNumDocumento(), pBasics.getDateFromField(doc_ed.GetCabecera().getFechaCreacion()), lin.getCodigoArticulo(), lin.getUnidades(), "Acumula");
                        break;
                }
            }
        }
    }

    /**
     * "Acumula" inserts one movement row with Caja "dummy". "Borra" deletes every movement of that
     * class, document and article, so when several lines share an article the first call removes
     * them all. Either way the article's consolidated stock is recalculated straight afterwards.
     */
    private static void ModificarStockArticulo(String clase, Integer doc_ed, Date fecha_ed, String articulo, Float unidades, String tipo) {

        switch (tipo) {
            case "Acumula":
                ContentValues values = new ContentValues();
                values.put("Clase", pBasics.Normalize(clase));
                values.put("Caja", "dummy");
                values.put("NumeroDocumento", doc_ed);
                values.put("Fecha", pBasics.getFieldFromDate(fecha_ed));
                values.put("Articulo", pBasics.Normalize(articulo));
                values.put("Unidades", unidades);

                gsGenericDataSource gds = new gsGenericDataSource(null);

                gds.setConnectionId(connectionId);
                gds.ActivateDataConnection(false);
                gds.Insert("td_StocksMovimientos", values);
                gds.CloseDataConnection();
                gds.Destroy();
                break;
            case "Borra":
                // gds is declared in the "Acumula" case, but switch cases share one scope in Java,
                // so the same variable is reused here without a new declaration.
                gds = new gsGenericDataSource(null);

                gds.setConnectionId(connectionId);
                gds.ActivateDataConnection(false);
                gds.Delete("td_StocksMovimientos", "Clase = ? and NumeroDocumento = ? and Articulo = ?", new String[]{clase, String.valueOf(doc_ed), articulo});
                gds.CloseDataConnection();
                gds.Destroy();
                break;
        }

        // Runs once per affected line. An article on several lines is therefore consolidated
        // several times, and each run recomputes the same total from scratch.
        ConsolidaStock(articulo);
    }

    /**
     * Recomputes an article's stock from its movements. The start is the latest IN movement date,
     * or 1980-01-01 when there is none. Stock is the IN units plus the AC units minus the TK units
     * on or after that start. For example, IN 10 on day 5, AC 4 on day 7 and TK 3 on day 8 give
     * 11, and an AC on day 1 is ignored.
     */
    private static void ConsolidaStock(String articulo) {
        Date datestart_ed;
        datestart_ed = pBasics.getDateFromField("19800101000000");
        Float stockdate;

        gsGenericDataSource gds_grp;
        stockdate = 0f;

        gds_grp = new gsGenericDataSource(null);
        gds_grp.setConnectionId(connectionId);
        gds_grp.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN'");
        gds_grp.ActivateDataConnection(false);

        if (gds_grp.GetCursor().getCursor().getCount() > 0) {
            gds_grp.GetCursor().moveToFirst();

            if (!gds_grp.GetCursor().isNull(0)) {
                String fldstart = gds_grp.GetCursor().getString(0);
                if (pBasics.isNotNullAndEmpty(fldstart)) {
                    datestart_ed = pBasics.getDateFromField(fldstart);
                }
            }

        }

        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

        gds_grp = new gsGenericDataSource(null);
        gds_grp.setConnectionId(connectionId);
        // The IN sum uses >= on the start, so every IN movement carrying the latest date counts,
        // not just one of them.
        gds_grp.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(datestart_ed) + "'");
        gds_grp.ActivateDataConnection(false);

        if (gds_grp.GetCursor().getCursor().getCount() > 0) {
            gds_grp.GetCursor().moveToFirst();

            if (!gds_grp.GetCursor().isNull(0)) {
                Float sumunidades = gds_grp.GetCursor().getFloat(0);
                stockdate += sumunidades;
            }

        }

        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

        gds_grp = new gsGenericDataSource(null);
        gds_grp.setConnectionId(connectionId);
        gds_grp.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(datestart_ed) + "'");
        gds_grp.ActivateDataConnection(false);

        if (gds_grp.GetCursor().getCursor().getCount() > 0) {
            gds_grp.GetCursor().moveToFirst();

            if (!gds_grp.GetCursor().isNull(0)) {
                Float sumunidades = gds_grp.GetCursor().getFloat(0);
                stockdate += sumunidades;
            }

        }

        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

        gds_grp = new gsGenericDataSource(null);
        gds_grp.setConnectionId(connectionId);
        // TK movements are subtracted. Any other movement class is not counted at all.
        gds_grp.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(datestart_ed) + "'");
        gds_grp.ActivateDataConnection(false);

        if (gds_grp.GetCursor().getCursor().getCount() > 0) {
            gds_grp.GetCursor().moveToFirst();

            if (!gds_grp.GetCursor().isNull(0)) {
                Float sumunidades = gds_grp.GetCursor().getFloat(0);
                stockdate -= sumunidades;
            }

        }

        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

        gds_grp = new gsGenericDataSource(null);
        gds_grp.setConnectionId(connectionId);
        gds_grp.ActivateDataConnection(false);
        // The old row is deleted and a new one inserted, so each article keeps a single td_Stocks
        // row, created even when the total is 0.
        gds_grp.Delete("td_Stocks", "Articulo = ?", new String[]{articulo});

        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

        ContentValues values = new ContentValues();
        values.put("Articulo", pBasics.Normalize(articulo));
        values.put("Unidades", stockdate);

        gds_grp = new gsGenericDataSource(null);

        gds_grp.setConnectionId(connectionId);
        gds_grp.ActivateDataConnection(false);
        gds_grp.Insert("td_Stocks", values);
        gds_grp.CloseDataConnection();
        gds_grp.Destroy();

    }

    /**
     * Stock in the window from the latest inventory before fecha up to fecha, excluding fecha
     * itself. It sums the IN and AC units and subtracts the TK units in that window, as
     * ConsolidaStock does. With no earlier inventory the window starts in 1980.
     */
    public static Float GetStockAntesInventario(String articulo, Date fecha) {
        Date datestart;
        datestart = pBasics.getDateFromField("19800101000000");

        Float res = 0f;

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        // The strict < means an inventory dated exactly at fecha is not chosen as the start, so
        // the result is the stock just before it.
        gds.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha < '" + pBasics.getFieldFromDate(fecha) + "'");
        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0)) {
                String fldstart = gds.GetCursor().getString(0);
                if (pBasics.isNotNullAndEmpty(fldstart)) {
                    datestart = pBasics.getDateFromField(fldstart);
                }
            }

        }

        gds.CloseDataConnection();
        gds.Destroy();

        gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        // Every sum covers the half-open window from the start up to fecha. With an inventory of
        // 10 on day 2 and an AC of 3 on day 4, fecha on day 6 gives 13.
        gds.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'IN' and Fecha >= '" + pBasics.getFieldFromDate(datestart) + "' and Fecha < '" + pBasics.getFieldFromDate(fecha) + "'");
        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0)) {
                Float sumunidades = gds.GetCursor().getFloat(0);
                res += sumunidades;
            }

        }

        gds.CloseDataConnection();
        gds.Destroy();

        gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        gds.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'AC' and Fecha >= '" + pBasics.getFieldFromDate(datestart) + "' and Fecha < '" + pBasics.getFieldFromDate(fecha) + "'");
        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0)) {
                Float sumunidades = gds.GetCursor().getFloat(0);
                res += sumunidades;
            }

        }

        gds.CloseDataConnection();
        gds.Destroy();

        gds = new gsGenericDataSource(null);
        gds.setConnectionId(connectionId);
        gds.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '" + pBasics.Normalize(articulo) + "' and Clase = 'TK' and Fecha >= '" + pBasics.getFieldFromDate(datestart) + "' and Fecha < '" + pBasics.getFieldFromDate(fecha) + "'");
        gds.ActivateDataConnection(false);

        if (gds.GetCursor().getCursor().getCount() > 0) {
            gds.GetCursor().moveToFirst();

            if (!gds.GetCursor().isNull(0)) {
                Float sumunidades = gds.GetCursor().getFloat(0);
                res -= sumunidades;
            }

        }

        gds.CloseDataConnection();
        gds.Destroy();

        return res;
    }

    /**
     * True when the supplier's tariff gives a non-zero PC price for the article. False for an
     * empty article or supplier code, or for an unknown supplier. Because only the zero test
     * matters, the VAT added to the price does not affect the result.
     */
    public static boolean IsArticuloOnProveedor(String articulo, String codigo_proveedor) {
        boolean res = false;

        if (pBasics.isNotNullAndEmpty(articulo) && pBasics.isNotNullAndEmpty(codigo_proveedor)) {
            ContentValues rowproveedor = cDocumento.GetProveedorByCodigo(codigo_proveedor);

            if (rowproveedor != null) {
                res = GetImporteArticulo(rowproveedor.getAsString("Tarifa"),articulo,"PC") != 0 ;
            }
        }

        return res;
    }

    /**
     * Returns every tm_Articulos row on "main" whose PerteneceA equals the code, or an empty list.
     * GetArticuloStock uses it to add up children's stock.
     */
    public static ArrayList<ContentValues> GetArticuloChildrens(String articulo) {
        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("main");
        gds.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(articulo) + "'");
        gds.ActivateDataConnection(false);
        ArrayList<ContentValues> rowsitemnewtax = new ArrayList<ContentValues>();
        gds.GetCursor().moveToFirst();
        while (!gds.GetCursor().getCursor().isAfterLast()) {
            ContentValues rowitem = pBasics.getRecord(gds.GetCursor().getCursor());
            rowsitemnewtax.add(rowitem);
            gds.GetCursor().moveToNext();
        }
        gds.CloseDataConnection();
        gds.Destroy();

        return rowsitemnewtax;
    }

    /**
     * Copies most fields from origen onto clon while clon is frozen. Linea, Unidades and
     * ArticuloPertenece are not copied, so the clone keeps its own values for them.
     */
    public static void DuplicateLinea(sdDocumentoLinea origen, sdDocumentoLinea clon) {
        clon.Freeze();
        clon.setCodigoArticulo(origen.getCodigoArticulo());
        clon.setCodigoImpuesto(origen.getCodigoImpuesto());
        clon.setEstado(origen.getEstado());
        clon.setFechaCreacion(origen.getFechaCreacion());
        clon.setImagenArticulo(origen.getImagenArticulo());
        clon.setImporteArticulo(origen.getImporteArticulo());
        clon.setNombreArticulo(origen.getNombreArticulo());
        clon.setPorcentajeDescuento(origen.getPorcentajeDescuento());
        clon.setPorcentajeIva(origen.getPorcentajeIva());
        clon.setPorcentajeRecargo(origen.getPorcentajeRecargo());
        clon.setTarifa(origen.getTarifa());
        clon.setUsuarioCreacion(origen.getUsuarioCreacion());
        clon.setImporteTotal(origen.getImporteTotal());
        clon.UnFreeze();
    }

    public static void RenumerateLineas(sdDocumento doc, ArrayList<Object> lineas_to_delete) {
    }
}
