/*
 * Runs a dialog form that, once its view is initialized, asks the user whether to generate demo
 * data, lets them pick a file to write, and hands that path to a cBulkExport task of the demo
 * kind, then reports the outcome, dismisses the dialog and notifies the close listener. The nested
 * AsyncTask cCallExportDemo writes two SQL-style scripts from the "main" connection, one per
 * ExportKind, each holding a DELETE FROM statement per table followed by one INSERT INTO statement
 * per row, every statement ended by a GO line. The stream and file name it writes through are
 * fields, so openFile must run before any statement is written and closeFile after.
 */
package com.zenvatix.siodroid.forms;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.components.cBulkExport;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.zenvatix.siobase.common.pBasics.isEqualsIgnoreCase;

public class fGenerateDemo extends gsGenericData {

    /**
     * Callback fired on every exit path of the form: the Salir button, a finished export (success
     * or failure) and a cancelled file selection. All of these pass false for cancel.
     */
    public interface OnGenerateDemoCloseListener {
        void GenerateDemoClose(Object sender, boolean cancel);
    }

    /**
     * Null when nobody listens; each caller checks for null before invoking it.
     */
    public OnGenerateDemoCloseListener onGenerateDemoCloseListener=null;

    /**
     * Stores the owning activity, which later launches the file selector and the explorer, and
     * sets the dialog kind and the localized caption before the form is shown.
     */
    public fGenerateDemo(cSiodroidActivity activityForm) {
        super(null);

        ActivityForm=activityForm;

        this.setDialogKind(pEnum.sioDialogKind.WhatsNew);

        this.setCaption(cCommon.getLanguageString(R.string.GENDEMOCAPTION));

    }

    /**
     * The form only needs a footer with a close button, so the filter bar, tool bar, data
     * connection, fields and actions are all left empty.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {
        // Adds the single footer button, named BTSALIR, that the next lines look up by name to
        // attach its click handler and web class.
        this.FooterAdd("main", pEnum.EditorKindEnum.Button, "BTSALIR", null, 0, 0, -2, -2, cCommon.getLanguageString(R.string.Salir), null, null);
        GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // Closes the dialog before notifying, so the listener sees the form already gone.
                // The sender passed is the anonymous click handler, not the form.
                theDialog.Dismiss();

                if (onGenerateDemoCloseListener!=null)
                    onGenerateDemoCloseListener.GenerateDemoClose(this,false);
            }
        });
        GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setWebClass("CANCEL");

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {

    }

    @Override
    public void CreateActions() {

    }

    /**
     * Starts the generation flow as soon as the view is ready, so opening the form immediately
     * asks the question.
     */
    @Override
    protected void ViewInitialized() {
        GenerateDemoData();
    }

    /**
     * Opens the file explorer activity for result with request code 8500, so the answer arrives
     * through the activity's onActivityResult. The filename goes in the "InfoExtra" extra, and
     * "SelectFolderToSave" is added only when selectfolder is true.
     */
    public void LaunchFileExplorer(boolean selectfolder, String filename, Context context) {
        Intent launchFileExplorer = new Intent(context, SioFile_ExplorerActivity.class);

        if (selectfolder)
            launchFileExplorer.putExtra("SelectFolderToSave", true);

        launchFileExplorer.putExtra("InfoExtra", filename);

        ActivityForm.startActivityForResult(launchFileExplorer, 8500);
    }

    /**
     * Asks the question, then opens a file selector whose callback either starts the demo export
     * or, on any other result, just closes the form. Every completed path dismisses the dialog and
     * calls the close listener with cancel false.
     */
    private void GenerateDemoData() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_SETQUESTION), context);

        boolean fgenerate = question.Run();

        // When the user declines, the method returns without opening the selector, dismissing the
        // dialog or notifying the listener.
        if (!fgenerate)
            return;

        // Runs only after the user accepts, and before the selector opens.
        cSecuence.InitializePostDatabaseActions();

        ((cSiodroidActivity) ActivityForm).LaunchFileSelectorDirectory("demofile", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
              @Override
              public void FileSelected(int resultCode, String folder, String filename, String fullfilename) {
                  // Records whether the export was started; when it was, closing the form is left
                  // to the export's completion callback instead of the code below.
                  boolean lprunbulkimport = false;

                  // -1 is the value of Activity.RESULT_OK, so any other result, such as a
                  // cancelled selection, falls through to the plain close below.
                  if (resultCode == -1) {
                      lprunbulkimport = true;
                      // Joins folder and file by plain concatenation, so any path separator must
                      // already be part of folder.
                      filename = folder + filename;

                      cBulkExport.cBulkExportParams params = new cBulkExport.cBulkExportParams();
                      params.exportkind= cBulkExport.ExportKind.demo;
                      params.filename=filename;

                      cBulkExport callSave = new cBulkExport();

                      // The export needs a context before execute runs. The messages below are
                      // modal and shown before the dialog is dismissed.
                      callSave.theContext = getContext();
                      callSave.setOnTaskCompleted(new cBulkExport.OnTaskCompleted() {
                          @Override
                          public void TaskCompleted(Boolean ok) {
                              if (ok) {
                                  pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_DEMO_OK));

                                  theDialog.Dismiss();

                                  if (onGenerateDemoCloseListener != null)
                                      onGenerateDemoCloseListener.GenerateDemoClose(this, false);
                              }
                              else {
                                  pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_DEMO_KO));

                                  theDialog.Dismiss();

                                  if (onGenerateDemoCloseListener != null)
                                      onGenerateDemoCloseListener.GenerateDemoClose(this, false);
                              }
                          }
                      });

                      callSave.execute(params);
                  }

                  // Reached only when no export was started; it closes the form at once.
                  if (!lprunbulkimport) {
                      theDialog.Dismiss();

                      if (onGenerateDemoCloseListener != null)
                          onGenerateDemoCloseListener.GenerateDemoClose(this, false);
                  }
              }
          }
        );
    }

    public void setOnGenerateDemoCloseListener(OnGenerateDemoCloseListener OnGenerateDemoCloseListener) {
        onGenerateDemoCloseListener=OnGenerateDemoCloseListener;
    }



    /**
     * AsyncTask that writes two script files from one base path, prefixing the file name with
     * "siodroid-" and then "sioges-". The result is true only if both exports succeed. theContext
     * must be set before execute because onPreExecute builds the progress dialog from it.
     */
    public class cCallExportDemo extends AsyncTask<String, String, Boolean> {

        public Context theContext;

        public cCallExportDemo() {

        }

        private ProgressDialog dialog;

        public void setOnTaskCompleted(OnTaskCompleted onTaskCompletedlist) {
            onTaskCompleted = onTaskCompletedlist;
        }

        public OnTaskCompleted onTaskCompleted=null;

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog on the UI thread; onProgressUpdate and
            // onPostExecute rely on it being set here.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.GENDIALOGMAINMESSAGE), true);
        }

        @Override
        protected void onProgressUpdate(String... message) {
            // Shows only the first published string; doExportTable publishes one message per
            // table.
            dialog.setMessage(message[0]);
        }

        /**
         * Inserts prefix right after the last slash. For example, "/sdcard/demo.sql" with
         * "siodroid-" has its last slash at index 7, so last_piece becomes 8 and the result is
         * "/sdcard/siodroid-demo.sql". With no slash, lastIndexOf gives -1, last_piece becomes 0
         * and the prefix is put in front of the whole path. A null or empty path returns the
         * prefix alone.
         */
        protected String addFileNamePrefix(String path, String prefix)
        {
            String result = "";

            if ( pBasics.isNotNullAndEmpty(path) == false )
                return prefix;

            int last_piece = path.lastIndexOf("/");
            if ( last_piece <= path.length() )
            {
                last_piece++;
                result = path.substring(0, last_piece) + prefix + path.substring(last_piece);
            }
            else
                result = path.substring(0, last_piece+1) + prefix;
            return result;
        }

        /**
         * Only params[0] is read; it is the base path both file names are derived from.
         */
        protected Boolean doInBackground(String... params) {

            mFilename = addFileNamePrefix(params[0],"siodroid-");

            // If the file cannot be opened, the write methods return false for every statement, so
            // the matching export reports failure.
            openFile();

            boolean ok = doExport( ExportKind.siodroid ); // siodroid

            closeFile();

            mFilename = addFileNamePrefix(params[0],"sioges-");

            openFile();

            boolean oksioges = doExport( ExportKind.sioges ); // sioges

            closeFile();

            return ok && oksioges;
         }

         /**
          * Exports the fixed table list in order into the currently open file. Each call is on the
          * left of && ok, so every table is still attempted after an earlier one fails, and the
          * method returns false if any table failed.
          */
         protected Boolean doExport( ExportKind export_kind ) {

            Boolean ok = true;
            ok = doExportTable("t0_Configuracion", export_kind ) && ok;
            ok = doExportTable("t0_Diferenciaciones", export_kind) && ok;
            ok = doExportTable("t0_DiferenciacionesValores", export_kind ) && ok;
            ok = doExportTable("t0_Dispositivos", export_kind ) && ok;
            ok = doExportTable("t0_Empresa", export_kind ) && ok;
            // For sioges the || short-circuits: t0_IdiomasTextos is never read or written, and the
            // table counts as a success.
            ok = ((export_kind == ExportKind.sioges || doExportTable("t0_IdiomasTextos", export_kind))) && ok; // exportamos el idioma solamente si es siodroid
            ok = doExportTable("t0_Modificadores", export_kind ) && ok;
            ok = doExportTable("t0_ModificadoresValores", export_kind ) && ok;
            ok = doExportTable("t0_Packs", export_kind ) && ok;
            ok = doExportTable("t0_PacksValores", export_kind ) && ok;
            ok = doExportTable("t0_Propiedades", export_kind ) && ok;
            ok = doExportTable("t0_PropiedadesValores", export_kind ) && ok;

            ok = doExportTable("td_CabecerasDocumento", export_kind ) && ok;
            ok = doExportTable("td_CabecerasParte", export_kind ) && ok;
            ok = doExportTable("td_CabecerasTicket", export_kind ) && ok;
            ok = doExportTable("td_CobrosTicket", export_kind) && ok;
            ok = doExportTable("td_DescuentosDocumento", export_kind ) && ok;
            ok = doExportTable("td_DescuentosTicket", export_kind ) && ok;
            ok = doExportTable("td_ImpuestosDocumento", export_kind ) && ok;
            ok = doExportTable("td_ImpuestosTicket", export_kind ) && ok;
            ok = doExportTable("td_InfoExtraTicket", export_kind ) && ok;
            ok = doExportTable("td_InformesZ", export_kind, true) && ok;
            ok = doExportTable("td_LineasDocumento", export_kind ) && ok;
            ok = doExportTable("td_LineasDocumentoImpuestos", export_kind ) && ok;
            ok = doExportTable("td_LineasParte", export_kind ) && ok;
            ok = doExportTable("td_LineasTicket", export_kind ) && ok;
            ok = doExportTable("td_LineasTicketImpuestos", export_kind ) && ok;
            ok = doExportTable("td_LineasTicketModificadores", export_kind ) && ok;
            ok = doExportTable("td_MediosParte", export_kind ) && ok;
            ok = doExportTable("td_PartesCaja", export_kind ) && ok;
            ok = doExportTable("td_Stocks", export_kind ) && ok;
            ok = doExportTable("td_StocksMovimientos", export_kind ) && ok;

            ok = doExportTable("tm_Articulos", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosDiferenciaciones", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosModificadores", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosPacks", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosPropiedades", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosSuplementos", export_kind ) && ok;
            ok = doExportTable("tm_ArticulosPad", export_kind ) && ok;
            ok = doExportTable("tm_Clientes", export_kind ) && ok;
            ok = doExportTable("tm_Descuentos", export_kind ) && ok;
            ok = doExportTable("tm_Divisas", export_kind ) && ok;
            ok = doExportTable("tm_Familias", export_kind ) && ok;
            ok = doExportTable("tm_FamiliasPad", export_kind ) && ok;
            ok = doExportTable("tm_FicheRepas", export_kind ) && ok;
            ok = doExportTable("tm_GruposProduccion", export_kind ) && ok;
            ok = doExportTable("tm_Impuestos", export_kind ) && ok;
            ok = doExportTable("tm_MediosPago", export_kind ) && ok;
            ok = doExportTable("tm_Presence" ,export_kind ) && ok;
            ok = doExportTable("tm_Proveedores", export_kind ) && ok;
            ok = doExportTable("tm_PuestosConsumo", export_kind ) && ok;
            ok = doExportTable("tm_Tarifas", export_kind ) && ok;
            ok = doExportTable("tm_TarifasArticulos", export_kind ) && ok;
            ok = doExportTable("tm_TiposTicket", export_kind ) && ok;
            ok = doExportTable("tm_Unidades", export_kind ) && ok;
            ok = doExportTable("tm_Traducciones", export_kind ) && ok;
            ok = doExportTable("tm_TraduccionesPad", export_kind ) && ok;
            ok = doExportTable("tm_Orders", export_kind ) && ok;
            ok = doExportTable("tm_Monitors", export_kind ) && ok;
            ok = doExportTable("tm_Fees", export_kind ) && ok;
            ok = doExportTable("tm_Zonas", export_kind ) && ok;

            ok = doExportTable("ts_PermisosUsuario", export_kind ) && ok;
            ok = doExportTable("ts_Usuarios", export_kind ) && ok;

            closeFile();

             return ok;
         }

        /**
         * Convenience overload that passes true as exportmodified.
         */
        protected boolean doExportTable( String tablename, ExportKind export_kind ) {
            return doExportTable(tablename,export_kind,true);
        }

        /**
         * Reads the whole table with SELECT * on the "main" connection, writes its DELETE
         * statement, then one INSERT per row. The result is true only if every statement was
         * written. Any exception makes the result false and still tries to close and destroy the
         * data source.
         */
        protected boolean doExportTable( String tablename, ExportKind export_kind, boolean exportmodified ) {
            boolean ok = false;
            gsGenericDataSource table = null;

            try
            {
                // The progress text is the localized string, then " ... ", then the table name.
                publishProgress(cCommon.getLanguageString(R.string.Generando) + " ... " + tablename);

                table=new gsGenericDataSource(null);

                table.setConnectionId("main");

                String sql = "SELECT * FROM " + tablename;

                table.setQuery(sql);

                table.ActivateDataConnection();

                // The DELETE statement is written before the table's rows, so loading the script
                // clears each table before inserting into it.
                boolean written = doGenerateDeleteLine( tablename );

                // de los dispositivos solo se genera el borrado
                if ( pBasics.isEquals("t0_Dispositivos",tablename) == false )
                {
                    // The column list is rebuilt for every row, because columns holding null are
                    // left out per row and the lists can differ between rows.
                    table.GetCursor().moveToFirst();

                    int rows = table.GetCursor().getCount();

                    if ( rows > 0 )
                        while (table.GetCursor().getCursor().isAfterLast() == false) {

                            // doGenerateTextLine is called first, so a failed row does not stop
                            // the remaining rows from being written.
                            written = doGenerateTextLine(tablename, table.GetCursor().getCursor(), getColumnsCaptionString(table.GetCursor().getCursor(),tablename,export_kind), export_kind) && written;

                            table.GetCursor().moveToNext();
                        }
                }

                table.CloseDataConnection();

                table.Destroy();

                ok = written;
            }
            catch (Exception Ex)
            {
                ok = false;
                if (table != null) {
                    try {
                        table.CloseDataConnection();
                        table.Destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return ok;
        }

        /**
         * Writes "DELETE FROM [table]" followed by a GO line, with CRLF line endings. It returns
         * false without writing when no stream is open, or when a write throws.
         */
        protected boolean doGenerateDeleteLine( String tablename )
        {
            // DELETE FROM [table]

            String linetext = "DELETE FROM [" + tablename + "]";

            boolean ok = false;

            if ( outputStream != null ) {
                try {
                    outputStream.write(linetext.getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write("GO".getBytes());
                    outputStream.write("\r\n".getBytes());
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return ok;
        }

        /**
         * Builds "INSERT INTO [table] (columns) values (values)" and writes it with a GO line and
         * CRLF endings. columns_insert must list the same columns, in the same order, as
         * getColumnsValuesString produces for this row.
         */
        protected boolean doGenerateTextLine( String tablename, advCursor cursor, String columns_insert, ExportKind export_kind )
        {
            boolean ok = false;

            // INSERT INTO [table] (columns) values (values)
            String linetext = "INSERT INTO [" + tablename + "] (" + columns_insert + ") values (";
            linetext = linetext + getColumnsValuesString( cursor, tablename, export_kind);
            linetext = linetext + ")";

            // write the linetext to disk

            if ( outputStream != null ) {
                try {
                    outputStream.write(linetext.getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write("GO".getBytes());
                    outputStream.write("\r\n".getBytes());
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return ok;
        }

        /**
         * Filters columns by target: siodroid keeps every column, while sioges drops the named
         * columns of td_CobrosTicket, tm_Articulos and tm_Clientes. Table and column names are
         * compared ignoring case.
         */
        protected boolean isColumnSuitable( String column, String table_name, ExportKind export_kind )
        {
            if ( export_kind == ExportKind.siodroid )
                return true;

            // columnas que no se exportan a sioges
            if ( isEqualsIgnoreCase("td_CobrosTicket",table_name) )
            {
                if ( isEqualsIgnoreCase("TransactionOrder",column) )
                    return false;

                if ( isEqualsIgnoreCase("TransactionDateTime",column) )
                    return false;

                if ( isEqualsIgnoreCase("TransactionSignature",column) )
                    return false;
            }

            // verificacion de edad
            if ( isEqualsIgnoreCase("tm_Articulos",table_name) )
            {
                if ( isEqualsIgnoreCase("AgeVerification",column) )
                    return false;
            }

            if ( isEqualsIgnoreCase("tm_Clientes",table_name) )
            {
                if ( isEqualsIgnoreCase("PrintTicket",column) )
                    return false;

                if ( isEqualsIgnoreCase("SendEmail",column) )
                    return false;
            }

            return true;
        }

        /**
         * Lists the row's usable columns as "[name]," and drops the final comma. It applies
         * exactly the same filters as getColumnsValuesString (isPlus30, non-null value,
         * isColumnSuitable, NULL type skipped) so names and values pair up. Change both together.
         * An empty cursor or a position before the first row gives "".
         */
        protected String getColumnsCaptionString( advCursor cursor, String table_name, ExportKind export_kind )
        {
            String values = "";

            ContentValues rowValues = new ContentValues();

            if ( cursor.getCount() == 0 )
                return values;

            if ( cursor.getPosition() < 0 )
                return values;

            String separator = ",";

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if ( pBasics.isPlus30() && cursor.isNull(i) == false ) {
                    if ( isColumnSuitable(cursor.getColumnName(i),table_name,export_kind) == false)
                        continue;

                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_BLOB:
                            values = values + "[" + cursor.getColumnName(i) + "]" + separator;
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values = values + "[" + cursor.getColumnName(i) + "]" + separator;
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values = values + "[" + cursor.getColumnName(i) + "]" + separator;
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            continue;
                        case Cursor.FIELD_TYPE_STRING:
                            values = values + "[" + cursor.getColumnName(i) + "]" + separator;
                            break;
                    }
                }
            }

            // Removes the trailing separator; for example "[Id],[Nombre]," becomes
            // "[Id],[Nombre]".
            if ( values.length() > 0 )
                values = values.substring(0,values.length()-1);

            return values;
        }

        /**
         * Returns the cursor's stored type unchanged for siodroid. For sioges it forces the float
         * type for three tm_Articulos columns.
         */
        protected int getColumnKind( String column, String table_name, ExportKind export_kind, int column_kind )
        {
            if ( export_kind == ExportKind.siodroid )
                return column_kind;

            // en sioges estos valores se exportan como Float
            if ( isEqualsIgnoreCase("tm_Articulos",table_name) )
            {
                if ( isEqualsIgnoreCase("UVendidas",column) )
                    return Cursor.FIELD_TYPE_FLOAT;

                if ( isEqualsIgnoreCase("StMax",column) )
                    return Cursor.FIELD_TYPE_FLOAT;

                if ( isEqualsIgnoreCase("StMin",column) )
                    return Cursor.FIELD_TYPE_FLOAT;
            }

            return column_kind;
        }

        /**
         * Renders the current row's values in column order. Blobs become 0x followed by hex,
         * floats use getDouble and integers use getInt. Strings are quoted according to the target
         * and whether the column is a date.
         */
        protected String getColumnsValuesString( advCursor cursor, String table_name, ExportKind export_kind ) {
            String values = "";

            ContentValues rowValues = new ContentValues();

            if ( cursor.getCount() == 0 )
                return values;

            if ( cursor.getPosition() < 0 )
                return values;

            String separator = ",";

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if ( pBasics.isPlus30() && cursor.isNull(i) == false ) {
                    if ( isColumnSuitable(cursor.getColumnName(i),table_name,export_kind) == false)
                        continue;

                    // For sioges, getColumnKind can override the stored type. UVendidas, StMax and
                    // StMin in tm_Articulos are read with getDouble, so a stored 5 is written as
                    // 5.0.
                    switch (getColumnKind(cursor.getColumnName(i),table_name,export_kind,cursor.getType(i))) {
                        case Cursor.FIELD_TYPE_BLOB:
                            {
                                values = values + "0x" + bytesToHex(cursor.getBlob(i)) + separator;
                            }
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values = values + String.valueOf(cursor.getDouble(i)) + separator;
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values = values + String.valueOf(cursor.getInt(i)) + separator;
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            continue;
                        case Cursor.FIELD_TYPE_STRING:
                            boolean is_date = IsDateField( table_name, cursor.getColumnName(i) );
                            // siodroid strings are always single-quoted, with -1 as the size
                            // argument, and date columns get no special handling.
                            if ( export_kind == ExportKind.siodroid ) {
                                values = values + "'" + pBasics.NormalizeAndEnter(cursor.getString(i),-1) + "'" + separator;
                            }
                            else {
                                if (!is_date) {
                                    int size = -1;
                                    // Only td_lineasticket.textococina passes 40 instead of -1 as
                                    // the size argument to NormalizeAndEnter.
                                    if ( isEqualsIgnoreCase("td_lineasticket",table_name) && isEqualsIgnoreCase("textococina",cursor.getColumnName(i)) )
                                        size = 40;
                                    // Non-date sioges strings use the N'...' literal form.
                                    values = values + "N'" + pBasics.NormalizeAndEnter(cursor.getString(i), size) + "'" + separator;
                                } else {
                                    // las fechas se convierten al formato de sioges
                                    String originalvalue = pBasics.NormalizeAndEnter(cursor.getString(i),-1);
                                    // An empty normalized date is written as ''; otherwise it is
                                    // parsed with getDateFromField and re-rendered with
                                    // getSiogesFieldFromDate.
                                    if ( pBasics.isNotNullAndEmpty(originalvalue) == false )
                                        originalvalue = "";
                                    else
                                        originalvalue = pBasics.getSiogesFieldFromDate(pBasics.getDateFromField(originalvalue));

                                    values = values + "'" + originalvalue + "'" + separator;
                                }
                            }
                            break;
                    }
                }
            }

            if ( values.length() > 0 )
                values = values.substring(0,values.length()-1);

            return values;
        }

        /**
         * Names the text columns treated as dates for the sioges conversion, matched on table and
         * column ignoring case. Every other column returns false.
         */
        protected boolean IsDateField( String table_name, String column_name )
        {
            if ( isEqualsIgnoreCase("td_CabecerasDocumento",table_name) && isEqualsIgnoreCase("FechaCreacion",column_name) )
                return true;

            if ( isEqualsIgnoreCase("td_CabecerasParte",table_name) )
            {
                if ( isEqualsIgnoreCase("FechaApertura",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("FechaCierre",column_name) )
                    return true;
            }

            if ( isEqualsIgnoreCase("td_CabecerasTicket",table_name) )
            {
                if ( isEqualsIgnoreCase("FechaCreacion",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("FechaCobro",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("FechaModificacion",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("Jornada",column_name) )
                    return true;
            }

            if ( isEqualsIgnoreCase("td_CobrosTicket",table_name) && isEqualsIgnoreCase("FechaCreacion",column_name) )
                return true;

            if ( isEqualsIgnoreCase("td_LineasDocumento",table_name) && isEqualsIgnoreCase("FechaCreacion",column_name) )
                return true;

            if ( isEqualsIgnoreCase("td_LineasParte",table_name) && isEqualsIgnoreCase("FechaCreacion",column_name) )
                return true;

            if ( isEqualsIgnoreCase("td_LineasTicket",table_name) )
            {
                if ( isEqualsIgnoreCase("FechaCreacion",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("FechaDescarte",column_name) )
                    return true;
            }

            if ( isEqualsIgnoreCase("td_PartesCaja",table_name) )
            {
                if ( isEqualsIgnoreCase("FechaApertura",column_name) )
                    return true;
                if ( isEqualsIgnoreCase("FechaCierre",column_name) )
                    return true;
            }

            if ( isEqualsIgnoreCase("td_StocksMovimientos",table_name) && isEqualsIgnoreCase("Fecha",column_name) )
                return true;

            return false;
        }

        /**
         * Lookup table indexed by a 4-bit value (0 to 15) that gives its uppercase hex digit.
         */
        final protected char[] hexArray = "0123456789ABCDEF".toCharArray();
        /**
         * Two characters per byte, high nibble first. For example, byte -1 is masked to 255, 255
         * >>> 4 is 15 and 255 & 0x0F is 15, giving "FF". An empty array gives "".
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
         * Builds "0x" followed by two characters per byte, taken from the high and low nibble of
         * each byte.
         */
        protected String HexStr_( byte[] value )
        {
            String hexString = "0x";
            char[] cHexStr=new char[(value.length*2)+2];
            cHexStr[0]='0';
            cHexStr[1]='x';
            int aux=2;
            for (int i=0; i<value.length; i++)
            {
                byte nibbleHi= (byte) (value[i] >> 4);
                if (nibbleHi > 9)
                    nibbleHi+= 0x37;
                else
                    nibbleHi+= 0x30;
                cHexStr[aux++]= (char) nibbleHi;

                byte nibbleLo= (byte) (value[i] & 0x0F);
                if (nibbleLo > 9)
                    nibbleLo+= 0x37;
                else
                    nibbleLo+= 0x30;

                cHexStr[aux++]= (char) nibbleLo;
            }

            hexString = new String(cHexStr);
            return hexString;
        }

        /**
         * Stream shared by openFile, the write methods and closeFile; it stays null until openFile
         * succeeds.
         */
        FileOutputStream outputStream;
        /**
         * Set by doInBackground before each openFile call, once with each prefix.
         */
        public String mFilename;

        /**
         * Does nothing when mFilename is null or empty. FileOutputStream creates or truncates the
         * file, and a failure is only printed.
         */
        protected void openFile() {
            if ( pBasics.isNotNullAndEmpty(mFilename) ) {
                try {
                    outputStream = new FileOutputStream(mFilename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Flushes, then closes, the current stream; IO errors are only printed.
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

        /**
         * Runs on the UI thread after doInBackground, closing the progress dialog before passing
         * the combined result to the callback.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            dialog.cancel();

            if (onTaskCompleted!=null) { onTaskCompleted.TaskCompleted(result);}
        }
    }

    /**
     * Completion callback used by cCallExportDemo; ok is the combined result of both exports.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean ok);
    }

    /**
     * Selects the output target: siodroid keeps all columns and the original types, while sioges
     * filters columns, retypes some values and converts dates.
     */
    enum ExportKind
    {
        siodroid,
        sioges
    }
}
