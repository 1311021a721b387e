/*
 * Exports rows from the local "main" database as a text script of T-SQL style statements, running
 * off the UI thread as an AsyncTask while a progress dialog shows which table is being processed.
 * doInBackground chooses the table set and the target file(s). For each table, doExportTable
 * writes a DELETE line and then one INSERT per row, each followed by a GO batch separator, to the
 * shared outputStream that openFile and closeFile manage. Column lists and value lists are built
 * per row by parallel methods that skip the same columns, so they stay aligned. The sioges
 * platform additionally drops some columns, changes some numeric kinds and reformats date strings.
 */
package com.zenvatix.siodroid.components;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The AsyncTask type arguments are a parameter object, String progress messages and a Boolean
 * overall result. theContext must be set before execute(), because onPreExecute builds the dialog
 * from it.
 */
public class cBulkExport extends AsyncTask<cBulkExport.cBulkExportParams, String, Boolean> {

    /**
     * Only the first element passed to execute() is read. filename is the full output path; for
     * demo exports a platform prefix is inserted before its last path segment.
     */
    public static class cBulkExportParams {
        public ExportKind exportkind;
        public ExportPlatform exportplatform;
        public String filename;
    }

    public enum ExportKind {
        demo,
        programming
    }

    public enum ExportPlatform {
        siodroid,
        sioges
    }

    public interface OnTaskCompleted {
        void TaskCompleted(Boolean result);
    }

    /**
     * Invoked from onPostExecute on the UI thread with the same Boolean that doInBackground
     * returned; left null, no callback happens.
     */
    public OnTaskCompleted onTaskCompleted = null;

    public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
        this.onTaskCompleted = onTaskCompleted;
    }

    /**
     * Kept for the duration of doInBackground; only its exportkind, exportplatform and filename
     * are read.
     */
    private cBulkExportParams PARAMS;
    public Context theContext;

    private ProgressDialog dialog;
    /**
     * Path currently written to; openFile reads it, so each assignment must come before the
     * matching openFile call.
     */
    public String mFilename;

    /**
     * Shows an indeterminate dialog on the UI thread before doInBackground starts;
     * onProgressUpdate and onPostExecute both assume it exists.
     */
    protected void onPreExecute() {
        dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.GENDIALOGMAINMESSAGE), true);
    }

    /**
     * Each publishProgress call from doExportTable replaces the message with the single text it
     * sent, for example "Generando ... tm_Articulos" with the localized word.
     */
    protected void onProgressUpdate(String... values) {
        dialog.setMessage(values[0]);
    }

    /**
     * Inserts prefix right after the last "/" so it lands on the file name, not on a folder.
     * Example: "/data/out.sql" with "sioges-" gives lastIndexOf 5, then 6, giving
     * "/data/sioges-out.sql". Without a slash, -1 becomes 0 and "out.sql" becomes
     * "sioges-out.sql". A null or empty filename yields the bare prefix.
     */
    protected String addFileNamePrefix(String filename, String prefix) {
        String rdo = prefix;
        if (pBasics.isNotNullAndEmpty(filename)){
            int i = filename.lastIndexOf("/");
            if (i<=filename.length()) ++i;
            rdo = filename.substring(0,i) + prefix + filename.substring(i);
        }
        return rdo;
    }

    /**
     * Runs on the worker thread. Returns false when the parameter object is null; otherwise the
     * result depends on exportkind.
     */
    protected Boolean doInBackground(cBulkExportParams... prms) {
        Boolean rdo = false;

        PARAMS = prms[0];
        if (PARAMS != null)
            switch (PARAMS.exportkind) {
                case demo:
                    // Demo exports always produce two files from the same data, one per platform,
                    // each named by prefixing the requested file name.
                    mFilename = addFileNamePrefix(PARAMS.filename, "siodroid-");
                    openFile();
                    // The siodroid result is stored rather than combined at once, so the sioges
                    // file is still written even when this pass fails.
                    Boolean doDroid = doExportDemo(ExportPlatform.siodroid);
                    closeFile();

                    mFilename = addFileNamePrefix(PARAMS.filename, "sioges-");
                    openFile();
                    Boolean doGes = doExportDemo(ExportPlatform.sioges);
                    closeFile();

                    // True only when both platform passes report success.
                    rdo = doDroid && doGes;
                    break;

                case programming:
                    // Programming exports write a single file at the path as given, for the
                    // platform chosen by the caller.
                    mFilename = PARAMS.filename;
                    openFile();
                    rdo = doExportProgramming(PARAMS.exportplatform);
                    closeFile();

                    // The task only reports true when every table of doExportProgramming succeeds.
                    break;
            }

        return rdo;
    }

    /**
     * Exports the full table set for one platform into the currently open file. Each call uses the
     * non-short-circuit &=, so every table is still attempted after an earlier one fails and the
     * result is false if any failed.
     */
    protected boolean doExportDemo(ExportPlatform platform) {
        boolean rdo = true;

        rdo &= doExportTable("t0_Configuracion", platform);
        rdo &= doExportTable("t0_Diferenciaciones", platform);
        rdo &= doExportTable("t0_DiferenciacionesValores", platform);
        rdo &= doExportTable("t0_Dispositivos", platform);
        rdo &= doExportTable("t0_Empresa", platform);
        // t0_IdiomasTextos is left out of the sioges file only.
        if (platform != ExportPlatform.sioges)
            rdo &= doExportTable("t0_IdiomasTextos", platform);
        rdo &= doExportTable("t0_Modificadores", platform);
        rdo &= doExportTable("t0_ModificadoresValores", platform);
        rdo &= doExportTable("t0_Packs", platform);
        rdo &= doExportTable("t0_PacksValores", platform);
        rdo &= doExportTable("t0_Propiedades", platform);
        rdo &= doExportTable("t0_PropiedadesValores", platform);

        rdo &= doExportTable("td_CabecerasDocumento", platform);
        rdo &= doExportTable("td_CabecerasParte", platform);
        rdo &= doExportTable("td_CabecerasTicket", platform);
        rdo &= doExportTable("td_CobrosTicket", platform);
        rdo &= doExportTable("td_DescuentosDocumento", platform);
        rdo &= doExportTable("td_DescuentosTicket", platform);
        rdo &= doExportTable("td_ImpuestosDocumento", platform);
        rdo &= doExportTable("td_ImpuestosTicket", platform);
        rdo &= doExportTable("td_InfoExtraTicket", platform);
        rdo &= doExportTable("td_InformesZ", platform);
        rdo &= doExportTable("td_LineasDocumento", platform);
        rdo &= doExportTable("td_LineasDocumentoImpuestos", platform);
        rdo &= doExportTable("td_LineasParte", platform);
        rdo &= doExportTable("td_LineasTicket", platform);
        rdo &= doExportTable("td_LineasTicketImpuestos", platform);
        rdo &= doExportTable("td_LineasTicketModificadores", platform);
        rdo &= doExportTable("td_MediosParte", platform);
        rdo &= doExportTable("td_PartesCaja", platform);
        rdo &= doExportTable("td_Stocks", platform);
        rdo &= doExportTable("td_StocksMovimientos", platform);

        rdo &= doExportTable("tm_Articulos", platform);
        rdo &= doExportTable("tm_ArticulosDiferenciaciones", platform);
        rdo &= doExportTable("tm_ArticulosModificadores", platform);
        rdo &= doExportTable("tm_ArticulosPacks", platform);
        rdo &= doExportTable("tm_ArticulosPropiedades", platform);
        rdo &= doExportTable("tm_ArticulosSuplementos", platform);
        rdo &= doExportTable("tm_ArticulosPad", platform);
        rdo &= doExportTable("tm_Clientes", platform);
        rdo &= doExportTable("tm_Descuentos", platform);
        rdo &= doExportTable("tm_Divisas", platform);
        rdo &= doExportTable("tm_Familias", platform);
        rdo &= doExportTable("tm_FamiliasPad", platform);
        rdo &= doExportTable("tm_FicheRepas", platform);
        rdo &= doExportTable("tm_GruposProduccion", platform);
        rdo &= doExportTable("tm_Impuestos", platform);
        rdo &= doExportTable("tm_MediosPago", platform);
        rdo &= doExportTable("tm_Presence", platform);
        rdo &= doExportTable("tm_Proveedores", platform);
        rdo &= doExportTable("tm_PuestosConsumo", platform);
        rdo &= doExportTable("tm_Tarifas", platform);
        rdo &= doExportTable("tm_TarifasArticulos", platform);
        rdo &= doExportTable("tm_TiposTicket", platform);
        rdo &= doExportTable("tm_Unidades", platform);
        rdo &= doExportTable("tm_Traducciones", platform);
        rdo &= doExportTable("tm_TraduccionesPad", platform);

        rdo &= doExportTable("tm_Orders", platform);
        rdo &= doExportTable("tm_Monitors", platform);
        rdo &= doExportTable("tm_Fees", platform);
        rdo &= doExportTable("tm_Zonas", platform);

        rdo &= doExportTable("ts_PermisosUsuario", platform);
        rdo &= doExportTable("ts_Usuarios", platform);

        // The file is closed here as well as by doInBackground after this method returns.
        closeFile();

        return rdo;
    }

    /**
     * Same pattern as doExportDemo, but over a smaller set: configuration, catalogue and master
     * tables only, with no td_ tables and no user or device tables.
     */
    protected boolean doExportProgramming(ExportPlatform platform) {
        boolean rdo = true;

        rdo &= doExportTable("t0_Configuracion", platform);
        rdo &= doExportTable("t0_Diferenciaciones", platform);
        rdo &= doExportTable("t0_DiferenciacionesValores", platform);
        rdo &= doExportTable("t0_IdiomasTextos", platform);
        rdo &= doExportTable("t0_Modificadores", platform);
        rdo &= doExportTable("t0_ModificadoresValores", platform);
        rdo &= doExportTable("t0_Packs", platform);
        rdo &= doExportTable("t0_PacksValores", platform);
        rdo &= doExportTable("t0_Propiedades", platform);
        rdo &= doExportTable("t0_PropiedadesValores", platform);
        rdo &= doExportTable("tm_Articulos", platform);
        rdo &= doExportTable("tm_ArticulosDiferenciaciones", platform);
        rdo &= doExportTable("tm_ArticulosModificadores", platform);
        rdo &= doExportTable("tm_ArticulosPacks", platform);
        rdo &= doExportTable("tm_ArticulosPropiedades", platform);
        rdo &= doExportTable("tm_ArticulosSuplementos", platform);
        rdo &= doExportTable("tm_ArticulosPad", platform);
        rdo &= doExportTable("tm_Clientes", platform);
        rdo &= doExportTable("tm_Descuentos", platform);
        rdo &= doExportTable("tm_Divisas", platform);
        rdo &= doExportTable("tm_Familias", platform);
        rdo &= doExportTable("tm_FicheRepas", platform);
        rdo &= doExportTable("tm_GruposProduccion", platform);
        rdo &= doExportTable("tm_Impuestos", platform);
        rdo &= doExportTable("tm_MediosPago", platform);
        rdo &= doExportTable("tm_Proveedores", platform);
        rdo &= doExportTable("tm_Tarifas", platform);
        rdo &= doExportTable("tm_TarifasArticulos", platform);
        rdo &= doExportTable("tm_TiposTicket", platform);
        rdo &= doExportTable("tm_Unidades", platform);
        rdo &= doExportTable("tm_Traducciones", platform);

        closeFile();

        return rdo;
    }

    protected boolean doExportTable(String tablename, ExportPlatform platform) {
        return doExportTable(tablename, platform, true);
    }

    /**
     * Writes one table's statements to the open file and reports whether every write succeeded.
     * Any exception while querying or reading returns false after closing and destroying the data
     * source. delete_at_start is accepted but not read here.
     */
    protected boolean doExportTable(String tablename, ExportPlatform platform, boolean delete_at_start) {
        boolean rdo = false;

        gsGenericDataSource sdsLines = null;
        try {
            publishProgress(cCommon.getLanguageString(R.string.Generando) + " ... " + tablename);

            // A fresh data source is created and released for every table, each bound to the
            // "main" connection.
            sdsLines = new gsGenericDataSource(null);
            sdsLines.setConnectionId("main");
            // Only rows with Clase = 'CLNT' are exported from t0_Configuracion, matching the
            // filtered DELETE that doGenerateDeleteLine writes for it.
            if (pBasics.isEqualsIgnoreCase(tablename, "t0_Configuracion"))
                sdsLines.setQuery("SELECT * FROM " + tablename + " where Clase = 'CLNT'");
            else
                sdsLines.setQuery("SELECT * FROM " + tablename);

            sdsLines.ActivateDataConnection();

            boolean written = true;
            // t0_Dispositivos is skipped entirely: no DELETE and no INSERT lines are written, and
            // the table still counts as a success.
            if (!pBasics.isEquals("t0_Dispositivos", tablename)) {
                // The DELETE goes first so that, when the script is replayed, the target table is
                // emptied before the INSERT lines refill it.
                written = doGenerateDeleteLine(tablename);

                sdsLines.GetCursor().moveToFirst();
                if (sdsLines.GetCursor().getCount()>0)
                {
                    while (!sdsLines.GetCursor().getCursor().isAfterLast()) {

                        // The column caption is rebuilt for every row because null columns are
                        // left out per row, so two rows of the same table can list different
                        // columns.
                        written &= doGenerateTextLine(tablename, sdsLines.GetCursor().getCursor(), getColumnsCaptionString(sdsLines.GetCursor().getCursor(), tablename, platform), platform);
                        sdsLines.GetCursor().moveToNext();

                    }
                }
            }

            sdsLines.CloseDataConnection();
            sdsLines.Destroy();

            rdo = written;
        } catch (Exception e) {
            if (sdsLines != null) {
                try {
                    sdsLines.CloseDataConnection();
                    sdsLines.Destroy();
                } catch (Exception ignored) {}
            }
        }

        return rdo;
    }

    /**
     * Writes the statement followed by CRLF, GO and CRLF. Returns false when no file is open or
     * the write throws, so a missing or unopened file makes the whole table fail.
     */
    protected boolean doGenerateDeleteLine(String tablename) {
        String querydelete = pBasics.isEqualsIgnoreCase(tablename, "t0_Configuracion") ? "DELETE FROM [" + tablename + "] where Clase = 'CLNT'" : "DELETE FROM [" + tablename + "]";

        // version directa en fichero
        if (outputStream != null) {
            try {
                outputStream.write((querydelete).getBytes());
                outputStream.write(("\r\n").getBytes());
                outputStream.write(("GO").getBytes());
                outputStream.write(("\r\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;

        return true;
    }

    /**
     * Combines the bracketed column list with the values produced for the same cursor row into one
     * INSERT statement, then writes it with the same CRLF and GO framing as the DELETE line.
     * columnscapion and the values must come from the same row and platform, or the two lists fall
     * out of step.
     */
    protected boolean doGenerateTextLine(String tablename, advCursor curRecord, String columnscapion, ExportPlatform platform) {
        String columnsvalues;

        String queryinsert = "INSERT INTO [" + tablename + "] (" + columnscapion + ") values (";

        columnsvalues = getColumnsValuesString(curRecord, tablename, platform);
        queryinsert += columnsvalues;
        queryinsert += ")";

        // version directa en fichero
        if (outputStream != null) {
            try {
                outputStream.write((queryinsert).getBytes());
                outputStream.write(("\r\n").getBytes());
                outputStream.write(("GO").getBytes());
                outputStream.write(("\r\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;

        return true;
    }

    /**
     * siodroid keeps every column. For sioges, listed table and column pairs, compared
     * case-insensitively, are excluded. Caption and value building both call this, which keeps the
     * two lists the same length.
     */
    protected boolean isColumnSuitable(String columnName, String tableName, ExportPlatform platform) {
        if (platform == ExportPlatform.siodroid) return true;

        if (pBasics.isEqualsIgnoreCase("td_CobrosTicket", tableName)) {
            if (pBasics.isEqualsIgnoreCase("TransactionOrder", columnName)) return false;
            if (pBasics.isEqualsIgnoreCase("TransactionDateTime", columnName)) return false;
            if (pBasics.isEqualsIgnoreCase("TransactionSignature", columnName)) return false;
        }

        if (pBasics.isEqualsIgnoreCase("tm_Articulos", tableName)) {
            if (pBasics.isEqualsIgnoreCase("AgeVerification", columnName)) return false;
        }
        if (pBasics.isEqualsIgnoreCase("tm_Clientes", tableName)) {
            if (pBasics.isEqualsIgnoreCase("PrintTicket", columnName)) return false;
            if (pBasics.isEqualsIgnoreCase("SendEmail", columnName)) return false;
        }

        return true;
    }

    /**
     * Builds "[Col1],[Col2]" for the current row, including only non-null, suitable columns whose
     * type code is 1 to 4, the android.database.Cursor FIELD_TYPE values. It returns "" for an
     * empty cursor, for a cursor before its first row, or when pBasics.isPlus30() is false.
     */
    protected String getColumnsCaptionString(advCursor curRecord, String tableName, ExportPlatform platform) {
        String rdo = "";

        ContentValues CV = new ContentValues();

        if (curRecord.getCount() == 0) return "";
        if (curRecord.getPosition() < 0) return "";

        int ii;
        for (ii = 0; ii < curRecord.getColumnCount(); ii++) {
            if (pBasics.isPlus30()) {
                if (!curRecord.isNull(ii)) {
                    if (isColumnSuitable(curRecord.getColumnName(ii), tableName, platform)) {
                        int ftype = curRecord.getType(ii);
                        switch (ftype) {
                            case 0://FIELD_TYPE_NULL:
                                break;
                            case 1://FIELD_TYPE_INTEGER  :
                                rdo += "[" + curRecord.getColumnName(ii) + "],";
                                break;
                            case 2://FIELD_TYPE_FLOAT        :
                                rdo += "[" + curRecord.getColumnName(ii) + "],";
                                break;
                            case 3://FIELD_TYPE_STRING        :
                                rdo += "[" + curRecord.getColumnName(ii) + "],";
                                break;
                            case 4://FIELD_TYPE_BLOB        :
                                rdo += "[" + curRecord.getColumnName(ii) + "],";
                                break;
                        }
                    }
                }
            }
        }

        CV = null;

        // Drops the trailing comma. Example: "[Id],[Nombre]," becomes "[Id],[Nombre]".
        if (rdo.length() > 0)
            rdo = rdo.substring(0, rdo.length() - 1);

        return rdo;
    }

    /**
     * Returns the cursor type code to use when reading a value. Only tm_Articulos under sioges is
     * changed; for every other table and platform the code passes through unchanged.
     */
    protected int getColumnKind (String columnname, String tableName, ExportPlatform platform, int columnkind) {
        if (platform == ExportPlatform.siodroid)
            return columnkind;

        // For sioges, these tm_Articulos columns are forced to code 2, so they are read with
        // getDouble and written as decimals even when stored as integers.
        if (pBasics.isEqualsIgnoreCase("tm_Articulos", tableName)) {
            if (pBasics.isEqualsIgnoreCase("UVendidas", columnname))
                return 2;
            if (pBasics.isEqualsIgnoreCase("StMax", columnname))
                return 2;
            if (pBasics.isEqualsIgnoreCase("StMin", columnname))
                return 2;
        }

        return columnkind;
    }

    /**
     * Mirrors getColumnsCaptionString column by column and applies the same skips, so the nth
     * value matches the nth caption. Integers are read with getInt, floats as decimals, strings
     * are quoted per platform and blobs become 0x hex literals.
     */
    protected String getColumnsValuesString(advCursor curRecord, String tableName, ExportPlatform platform) {
        String rdo = "";

        ContentValues CV = new ContentValues();

        if (curRecord.getCount() == 0) return "";
        if (curRecord.getPosition() < 0) return "";

        int ii;
        for (ii = 0; ii < curRecord.getColumnCount(); ii++) {
            if (pBasics.isPlus30()) {
                if (!curRecord.isNull(ii)) {
                    if (isColumnSuitable(curRecord.getColumnName(ii), tableName, platform)) {

                        // The kind may be changed from the stored type, but it stays nonzero, so a
                        // column this method writes is also one the caption included.
                        int ftype = getColumnKind(curRecord.getColumnName(ii), tableName, platform, curRecord.getType(ii));

                        switch (ftype) {
                            case 0://FIELD_TYPE_NULL:
                                break;
                            case 1://FIELD_TYPE_INTEGER  :
                                rdo += curRecord.getInt(ii);
                                rdo += ",";
                                break;
                            case 2://FIELD_TYPE_FLOAT        :
                                // A value stored from a Float is written as that float, so it
                                // keeps its short text; a wider value keeps all its digits.
                                double valor = curRecord.getDouble(ii);
                                // Example: a stored 2.5 survives the float round trip and is
                                // written as "2.5".
                                rdo += ((float) valor == valor) ? String.valueOf((float) valor) : String.valueOf(valor);
                                rdo += ",";
                                break;
                            case 3://FIELD_TYPE_STRING        :
                                if (platform == ExportPlatform.siodroid) {
                                    // siodroid strings use plain single quotes and pass -1 as the
                                    // length argument.
                                    rdo += "'" + pBasics.NormalizeAndEnter(curRecord.getString(ii),-1) + "'";
                                    rdo += ",";
                                } else {
                                    if (!IsDateField(tableName, curRecord.getColumnName(ii))) {
                                        int maxlen = -1;
                                        // Only TEXTOCOCINA in td_LineasTicket gets 40 as the
                                        // length argument; every other sioges text column gets -1.
                                        if  (pBasics.isEqualsIgnoreCase("td_lineasticket", tableName) && pBasics.isEqualsIgnoreCase("textococina", curRecord.getColumnName(ii))) maxlen = 40;

                                        // The N prefix marks a Unicode string literal in T-SQL.
                                        rdo += "N'" + pBasics.NormalizeAndEnter(curRecord.getString(ii),maxlen) + "'";
                                        rdo += ",";
                                    } else {
                                        // date fields are converted to the sioges date format
                                        String str = pBasics.NormalizeAndEnter(curRecord.getString(ii),-1);
                                        // An empty or null stored date is written as '' instead of
                                        // being converted.
                                        str = pBasics.isNotNullAndEmpty(str) ? pBasics.getSiogesFieldFromDate(pBasics.getDateFromField(str)) : "";
                                        rdo += "'" + str + "'";
                                        rdo += ",";
                                    }
                                }
                                break;
                            case 4://FIELD_TYPE_BLOB        :
                                // Blob bytes are written as an unquoted 0x hex literal, for
                                // example bytes 0x01 0xFF become 0x01FF.
                                rdo += "0x" + bytesToHex(curRecord.getBlob(ii));
                                rdo += ",";
                                break;
                        }
                    }
                }
            }
        }

        CV = null;

        if (rdo.length() > 0)
            rdo = rdo.substring(0, rdo.length() - 1);

        return rdo;
    }

    /**
     * Lists, by case-insensitive table and column name, the text columns that hold dates.
     * getColumnsValuesString reads it only for sioges, to route those values through date
     * conversion.
     */
    protected boolean IsDateField (String _table, String _column) {
        if (pBasics.isEqualsIgnoreCase("td_CabecerasDocumento", _table))
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
        if (pBasics.isEqualsIgnoreCase("td_CabecerasParte", _table)) {
            if (pBasics.isEqualsIgnoreCase("FechaApertura", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("FechaCierre", _column))
                return true;
        }
        if (pBasics.isEqualsIgnoreCase("td_CabecerasTicket", _table)) {
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("FechaCobro", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("FechaModificacion", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("Jornada", _column))
                return true;
        }
        if (pBasics.isEqualsIgnoreCase("td_CobrosTicket", _table))
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
        if (pBasics.isEqualsIgnoreCase("td_LineasDocumento", _table))
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
        if (pBasics.isEqualsIgnoreCase("td_LineasParte", _table))
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
        if (pBasics.isEqualsIgnoreCase("td_LineasTicket", _table)) {
            if (pBasics.isEqualsIgnoreCase("FechaCreacion", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("FechaDescarte", _column))
                return true;
        }
        if (pBasics.isEqualsIgnoreCase("td_PartesCaja", _table)) {
            if (pBasics.isEqualsIgnoreCase("FechaApertura", _column))
                return true;
            if (pBasics.isEqualsIgnoreCase("FechaCierre", _column))
                return true;
        }
        if (pBasics.isEqualsIgnoreCase("td_StocksMovimientos", _table))
            if (pBasics.isEqualsIgnoreCase("Fecha", _column))
                return true;

        return false;
    }

    /**
     * Uppercase hex digits indexed by nibble value 0 to 15.
     */
    protected char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF keeps negative bytes
     * in range: byte -1 gives 255, giving "FF". An empty array gives "".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Produces "0x" followed by two characters per byte, mapping values above 9 to 55 plus the
     * value, i.e. 'A' to 'F', and others to 48 plus the value, the digits. Example: byte 0x2C
     * gives 2 and 12, giving "0x2C".
     */
    protected String HexStr_(byte[] data) {
        byte byte_;

        int s = 0;
        char[] ob = new char[data.length * 2 + 2];
        int i;

        ob[s++] = '0';    // 0x
        ob[s++] = 'x';

        for (i = 0; i < data.length; i++) {
            byte_ = (byte) (data[i] >> 4);
            ob[s++] = (char) (((byte_ > 9) ? (55 + byte_) : (48 + byte_)));
            byte_ = (byte) (data[i] & (byte) 0x0F);
            ob[s++] = (char) ((byte_ > 9) ? (55 + byte_) : (48 + byte_));
        }

        String ret = new String(ob);

        return ret;
    }

    /**
     * Single stream shared by every writer method; whichever file openFile last opened receives
     * all lines until closeFile.
     */
    FileOutputStream outputStream;
    /**
     * Opens or truncates mFilename. On an empty name or a FileNotFoundException no new stream is
     * assigned; the error is only printed and outputStream keeps its previous value.
     */
    protected void openFile() {
        if (pBasics.isNotNullAndEmpty(mFilename)) {
            try {
                outputStream = new FileOutputStream(mFilename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Flushes and closes the current stream; errors are printed, not reported. The field is not
     * cleared afterwards.
     */
    protected void closeFile() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog.cancel();

        if (onTaskCompleted != null) {
            onTaskCompleted.TaskCompleted(result);
        }
    }

}
