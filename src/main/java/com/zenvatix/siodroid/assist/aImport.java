/*
 * Builds an import page with five option buttons and runs the chosen import on a background task.
 * The three table buttons and the spreadsheet button ask for confirmation, open the activity's
 * file selector and pass the picked file to ActivityBackExecute, which fills a cCallImportInfo and
 * starts cCallImport; the fifth button hands the file to cBulkImport instead. cCallImport either
 * reloads one table from a flat file (modes 1 to 3) or reads a workbook (mode 4) and dispatches
 * each sheet by name to a handler that upserts rows by code. Translation, extra-info and
 * per-tariff price columns are routed to shared text and price helpers. Database work goes through
 * gsGenericDataSource objects on the main connection, each created and destroyed inside the method
 * that uses it, and the outcome is shown to the user as a message from the task's completion
 * callback.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsGenericImportExport;
import com.zenvatix.siobase.data.gsGenericImportExport.XLSContent;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.components.cBulkImport;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Page object that plugs into the gsGenericData framework as a grid kind but builds its own
 * widgets by hand; the listener fields let the hosting code react when a programming import
 * finishes.
 */
public class aImport extends gsGenericData {

    /**
     * Holds what InstantiatePage's inflate call returns. Because inflate is given the parent and
     * attaches to it, this is the parent layout p itself, so Close empties the host container
     * rather than a child view.
     */
    private LinearLayout TMP;

    protected String ValorAnterior = "";

    protected gsAbstractEditGridView eGV;

    protected sioFileSelector sFS = null;

    public interface OnRestartEvent {
        public void OnRestart();
    }

    protected OnRestartEvent onRestartEvent = null;

    public void setOnRestartEvent(OnRestartEvent listener) {
        onRestartEvent = listener;
    }

    /**
     * The first argument must be a LinearLayout because it is cast and handed to InstantiatePage
     * as the container the page inflates into. Set-up runs in a fixed order: context first, then
     * the page frame, then help texts, layout and menu references taken from the activity, and
     * finally the data-action handler.
     */
    public aImport(Object p, Context owner, cSiodroidActivity activity) {
        // The base constructor gets null, so context is assigned by hand right after, before
        // anything reads it.
        super(null);
        context = owner;

        //Claves por codigo
        Claves.add("Codigo");

        // Must run after context is set, because InstantiatePage reads context to obtain the
        // layout inflater.
        InstantiatePage((LinearLayout) p, R.string.Importacion_de_Datos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help is registered on the activity twice: as string resource ids, and as a plain caption
        // plus the help section text for data import.
        activity.setHelpCaption(R.string.Ayuda);
        activity.setHelpMessage(R.string.HELPIMPORTAR);
        activity.setSHelpCaption("Ayuda");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataImport));

        pEnum.pageLayout tmp_PageLayout = PageLayout;
        // Forces a single-pane layout for this page; the value it had before is kept only in the
        // local just above.
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = activity.ActivityMenu;

        ActivityForm = activity;


        // ODAEL_MODULE is already non-null here: instance field initializers run after super()
        // returns and before the rest of the constructor body.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * The framework's building hooks are all left empty in this class; the page's widgets come
     * from ManuallyCreateComponents, which RefreshView calls.
     */
    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateFields() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void CreateDataConnection() {
    }

    /**
     * Data-action handler for this page; its switch has no cases, so it returns false for every
     * action it receives.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction a) {
            switch (a.getAction()) {
            }
            return false;
        }
    };


    /**
     * Inflates the shared assist page frame into p and sets its title. inflate with a non-null
     * root attaches the layout to p and returns p, which is why the result can be cast to
     * LinearLayout and why viewRoot is looked up inside it. The title text is resolved through
     * cCommon.getLanguageString and used both for the caption view and for setCardCaption.
     */
    public void InstantiatePage(LinearLayout p, int titolpage) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, p);


        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(titolpage));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(titolpage));

    }

    /**
     * Calls the base close first, then empties and drops the container held in TMP; the null check
     * makes a repeated Close skip this part.
     */
    @Override
    public void Close() {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Clears viewRoot before rebuilding; without this each refresh would inflate another copy of
     * the five buttons into the same body, since ManuallyCreateComponents appends to viewRoot.
     */
    @Override
    public void RefreshView() {
        if (viewRoot != null) {
            viewRoot.removeAllViews();
        }

        ManuallyCreateComponents();
    }

    /**
     * Inflates the import button panel into viewRoot and wires its five options. inflate attaches
     * to viewRoot and returns it, so the lookups below search the whole body. Styling is applied
     * in three passes: one shared background resource, an elevation on API 21 and above, and a
     * common icon whose maximum height depends on screen size.
     */
    @Override
    public void ManuallyCreateComponents() {

        LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = l.inflate(R.layout.importtables, viewRoot);

        final LinearLayout ll_import_familias = (LinearLayout) page.findViewById(R.id.ll_import_familias);
        final LinearLayout ll_import_articulos = (LinearLayout) page.findViewById(R.id.ll_import_articulos);
        final LinearLayout ll_import_tarifas = (LinearLayout) page.findViewById(R.id.ll_import_tarifas);
        final LinearLayout ll_import_excel = (LinearLayout) page.findViewById(R.id.ll_import_excel);
        final LinearLayout ll_import_programm = (LinearLayout) page.findViewById(R.id.ll_import_programm);

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_cashr_market:
            case factorypos_market: {
                ll_import_familias.setVisibility(View.GONE);
                ll_import_articulos.setVisibility(View.GONE);
                ll_import_tarifas.setVisibility(View.GONE);
                break;
            }
        }

        // The drawable resource id is looked up once and shared by all five buttons.
        int backresource = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");
        ll_import_familias.setBackgroundResource(backresource);
        ll_import_articulos.setBackgroundResource(backresource);
        ll_import_tarifas.setBackgroundResource(backresource);
        ll_import_excel.setBackgroundResource(backresource);
        ll_import_programm.setBackgroundResource(backresource);

        // View.setElevation exists only from API 21, hence the version guard; older devices keep
        // the buttons flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ll_import_familias.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            ll_import_articulos.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            ll_import_tarifas.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            ll_import_excel.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            ll_import_programm.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
        }

        ((ImageView)page.findViewById(R.id.img_familias)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "a_menu_import", ""));
        ((ImageView)page.findViewById(R.id.img_articulos)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "a_menu_import", ""));
        ((ImageView)page.findViewById(R.id.img_tarifas)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "a_menu_import", ""));
        ((ImageView)page.findViewById(R.id.img_excel)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "a_menu_import", ""));
        ((ImageView)page.findViewById(R.id.img_programm)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "a_menu_import", ""));

        // Icon height caps: when neither isPlus8Inch nor isPlus6Inch holds, 72 dp; when only
        // isPlus6Inch holds, 110 dp; when isPlus8Inch holds, the heights from the layout stay
        // untouched. DPtoPixels turns the dp figure into pixels for setMaxHeight.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()){
                ((ImageView)page.findViewById(R.id.img_familias)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)page.findViewById(R.id.img_articulos)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)page.findViewById(R.id.img_tarifas)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)page.findViewById(R.id.img_excel)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)page.findViewById(R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(72));
            }
            else {
                ((ImageView)page.findViewById(R.id.img_familias)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)page.findViewById(R.id.img_articulos)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)page.findViewById(R.id.img_tarifas)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)page.findViewById(R.id.img_excel)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)page.findViewById(R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Each button passes a fixed tag, Btn_1 to Btn_5. The tag goes to the file selector, and
        // ActivityBackExecute later matches the returned Extra against the same strings to pick
        // the import mode, so renaming a tag here means changing that mapping as well.
        ll_import_familias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_1");
            }
        });

        ll_import_articulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_2");
            }
        });

        ll_import_tarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_3");
            }
        });

        // The spreadsheet option has its own handler because it asks for the import mode after the
        // file has been chosen.
        ll_import_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionExcelClick("Btn_4");
            }
        });

        // The programming option is routed to cBulkImport rather than cCallImport.
        ll_import_programm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionProgrammingClick("Btn_5");
            }
        });
    }

    /**
     * Confirms with the user, then opens the file selector for a file to read. Only a true answer
     * from pQuestion.Run leads on. The selected file is imported in Regular mode, which on the
     * table path makes no difference because doInBackground does not read ImportMode for modes 1
     * to 3.
     */
    public void onOptionClick(String Btn) {
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOS), context).Run() == true) {
            ((cSiodroidActivity) context).LaunchFileSelectorDirectory(Btn, pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int Result, String OriginPath, String OriginFile, String Extra) {
                    ActivityBackExecute(Result, OriginPath, OriginFile, Extra, ImportModeEnum.Regular);
                }
            });
        } else {
            return;
        }
    }

    /**
     * Works like onOptionClick, but once the file is picked it shows a single-choice list so the
     * user chooses between a regular import and one that empties each target table first.
     */
    public void onOptionExcelClick(String Btn) {
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSEXCEL), context).Run() == true) {
            ((cSiodroidActivity) context).LaunchFileSelectorDirectory(Btn, pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(final int Result, final String OriginPath, final String OriginFile, final String Extra) {

                    final CharSequence[] items = {cCommon.getLanguageString(R.string.IMPORT_REGULAR), cCommon.getLanguageString(R.string.IMPORT_CLEAR)};

                    // The items get a null listener, so tapping one only moves the check mark; the
                    // choice is read from the list view when Accept is pressed. Item 0 is
                    // preselected, so pressing Accept without touching the list gives a Regular
                    // import. The dialog has no other button, and closing it any other way starts
                    // no import.
                    new AlertDialog.Builder(context, R.style.DialogForPopup)
                            .setSingleChoiceItems(items, 0, null)
                            .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Position 0 maps to Regular and 1 to FullClear, following the
                                    // order of the items array; any other position falls through
                                    // the switch and nothing is imported.
                                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    switch (selectedPosition) {
                                        case 0: {
                                            ActivityBackExecute(Result, OriginPath, OriginFile, Extra, ImportModeEnum.Regular);
                                            break;
                                        }
                                        case 1: {
                                            ActivityBackExecute(Result, OriginPath, OriginFile, Extra, ImportModeEnum.FullClear);
                                            break;
                                        }
                                    }
                                }
                            })
                            .show();
                }
            });
        } else {
            return;
        }
    }

    /**
     * Confirms, selects a file and hands it to ActivityBackProgrammingExecute; no import mode is
     * offered on this path.
     */
    public void onOptionProgrammingClick(String Btn) {
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAIMPORTARDATOSPROGRAMMING), context).Run() == true) {
            ((cSiodroidActivity) context).LaunchFileSelectorDirectory(Btn, pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int Result, String OriginPath, String OriginFile, String Extra) {
                    ActivityBackProgrammingExecute(Result, OriginPath, OriginFile, Extra);
                }
            });
        } else {
            return;
        }
    }


    /**
     * OriginPath is the directory and OriginFile the file name chosen in the file selector.
     * The import later joins them as Path + File with no separator in between, so the directory
     * part must already end with one.
     */
    private void ActivityBackExecute(int result, String OriginPath, String OriginFile, String Extra, ImportModeEnum ImportMode) {

        // Any result other than RESULT_OK, such as a cancelled selection, ends here without
        // starting a task or showing a message.
        if (result == android.app.Activity.RESULT_OK) {
            cCallImport x = new cCallImport();
            // theContext has to be set before execute, because onPreExecute uses it to show the
            // progress dialog.
            x.theContext = getContext();
            // The completion listener runs from onPostExecute after the progress dialog is
            // cancelled; it only reports success or failure and does not refresh the page or
            // notify onDataLoadedListener.
            x.setOnTaskCompleted(new OnTaskCompleted() {

                @Override
                public void TaskCompleted(Boolean result) {
                    if (result){
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                    }
                }
            });

            cCallImportInfo INFO = new cCallImportInfo();
            INFO.Path = OriginPath;
            INFO.File = OriginFile;
            INFO.ImportMode = ImportMode;
            // Maps the tag echoed back in Extra to the import mode: Btn_1 gives 1, Btn_2 gives 2,
            // Btn_3 gives 3 and Btn_4 gives 4, the spreadsheet path. The tags are distinct, so at
            // most one of these tests matches.
            if (pBasics.isEquals(Extra, "Btn_1")) {INFO.Mode = 1;}
            if (pBasics.isEquals(Extra, "Btn_2")) {INFO.Mode = 2;}
            if (pBasics.isEquals(Extra, "Btn_3")) {INFO.Mode = 3;}
            if (pBasics.isEquals(Extra, "Btn_4")) {INFO.Mode = 4;}
            x.execute(INFO);
        }
    }

    /**
     * Starts a cBulkImport for the chosen file. On success the user sees the success message and,
     * through a one-shot message callback, onDataLoadedListener is told the data changed; on
     * failure only the failure message appears and the listener is not called.
     */
    private void ActivityBackProgrammingExecute(int result, String OriginPath, String OriginFile, String Extra) {

        if (result == android.app.Activity.RESULT_OK) {
            cBulkImport x = new cBulkImport();
            x.theContext = getContext();
            x.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    if (result){
                        // The message callback is set through a static call on pMessage, so it is
                        // shared state; the callback resets it to null on its first run so later
                        // messages elsewhere do not fire this listener again. It is registered
                        // before ShowMessage so it is in place for this message.
                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                pMessage.setOnMessageCallback(null);
                                if (onDataLoadedListener != null) {
                                    onDataLoadedListener.onDataLoaded(aImport.this, true);
                                }
                            }
                        });
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONFAILURE));
                    }
                }
            });

            cBulkImport.cBulkImportParams p = new cBulkImport.cBulkImportParams();
            p.FilePath = "file://" + OriginPath + OriginFile;
            p.FileSize = -1;
            x.execute(p);
        }
    }


    /**
     * Callback through which cCallImport reports its Boolean result; it is invoked from
     * onPostExecute, which AsyncTask runs on the UI thread.
     */
    public interface OnTaskCompleted{
        void TaskCompleted(Boolean result);
    }

    /**
     * Parameters for one cCallImport run. Path and File are concatenated, Mode selects the source
     * (1 to 3 a single table from a flat file, 4 a spreadsheet), and ImportMode is read only on
     * the spreadsheet path.
     */
    public class cCallImportInfo {
        String Path;
        String File;
        Integer Mode;
        ImportModeEnum ImportMode;
    }
    /**
     * FullClear empties each target table before its sheet is loaded; Regular keeps existing rows,
     * updating those whose key matches an incoming row and adding the rest.
     */
    public enum ImportModeEnum {
        FullClear,
        Regular
    }
    /**
     * Background task that performs the import off the UI thread. It takes one cCallImportInfo,
     * keeps it in INFO for the helper methods and returns true only when every step it checks
     * reports success. The helpers each open and release their own data source on the main
     * connection for the query or write they perform.
     */
    public class cCallImport extends AsyncTask<cCallImportInfo, String, Boolean> {
        private ProgressDialog dialog;
        public Context theContext;
        cCallImportInfo INFO;

        public OnTaskCompleted onTaskCompleted = null;
        public void setOnTaskCompleted(OnTaskCompleted l){
            onTaskCompleted = l;
        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog on the UI thread before the background work
            // starts; onPostExecute cancels it.
            this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.IMPORTANDODATOS), true);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Replaces the dialog message with the first published value.
            this.dialog.setMessage(values[0]);
        }

        /**
         * Runs on a worker thread. Mode 4 goes to processExcelFile; modes 1 to 3 read a flat file,
         * clear the matching table and insert every row, returning false on a read error, a null
         * result or the first insert that fails.
         */
        @Override
        protected Boolean doInBackground(cCallImportInfo... params) {
            Boolean result = false;
            // Kept in a field so processExcelFile and its helpers can read Path, File and
            // ImportMode without passing them around.
            INFO = params[0];

            //Import Excel kind?
            if (INFO.Mode == 4) {
                return processExcelFile();
            }

            //Importing 1 of 3 tables info...

            ArrayList<ContentValues> li;

            gsGenericDataSource ds;
            String SQL;

            // A read error or a null row list ends the task with false before any table is
            // touched, so existing data survives an unreadable file.
            try {
                li = gsGenericImportExport.Import(INFO.Path + INFO.File);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (li == null) {
                return false;
            }

            //Clear the related table
            String tableName = "";
            // Modes 1 to 3 always empty their table first, whatever ImportMode holds, so this path
            // replaces the table contents rather than merging into them.
            switch (INFO.Mode) {
                case 1: {
                    ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");
                    ds.Clear("tm_familias");
                    ds.CloseDataConnection();
                    ds.Destroy();
                    break;
                }
                case 2: {
                    ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");
                    ds.Clear("tm_articulos");
                    ds.CloseDataConnection();
                    ds.Destroy();
                    break;
                }
                case 3: {
                    ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");
                    ds.Clear("tm_tarifasarticulos");
                    ds.CloseDataConnection();
                    ds.Destroy();
                    break;
                }
            }

            //Definir la tabla
            switch (INFO.Mode) {
                case 1:
                    tableName = "tm_familias";
                    break;
                case 2:
                    tableName = "tm_articulos";
                    break;
                case 3:
                    tableName = "tm_tarifasarticulos";
                    break;
            }


            // One data source is opened on a query over the target table and reused for every
            // insert below; it is closed once at the end, or as soon as an insert fails.
            ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            SQL = "SELECT * from " + tableName;
            ds.setQuery(SQL);
            ds.ActivateDataConnection();

            ds.GetCursor().moveToFirst();

            // Rows are inserted in file order. If an insert throws, the method stops there: rows
            // already inserted stay, and the rows removed by the clear above are not brought back.
            for (ContentValues cv : li) {

                //If exists Color, then create a Color Image
                if (cv.containsKey("Color")) {
                    // An empty or missing Color text becomes SQL NULL. Otherwise every # is
                    // stripped and one is put back in front, so both FF0000 and #FF0000 parse;
                    // Color.parseColor on #FF0000 returns 0xFFFF0000, which is -65536 as an int.
                    // That value is stored in Color and an 80 by 80 swatch PNG of the colour is
                    // stored in Imagen. Text parseColor rejects is logged, stored as NULL, and no
                    // Imagen is added.
                    if (pBasics.isNotNullAndEmpty(cv.getAsString("Color")) == false) {
                        cv.putNull("Color");
                    } else {
                        Integer colT = null;

                        try {
                            String tmpC = cv.getAsString("Color");

                            if (pBasics.isNotNullAndEmpty(tmpC) == true) {
                                String s = tmpC.replace("#", "");
                                colT = Color.parseColor("#" + s);
                            }
                        } catch (Exception e) {
                            Log.e("aimport", "Error converting COLOR value");
                        }

                        if (colT != null) {
                            Bitmap mBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
                            mBitmap.eraseColor(colT);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            cv.put("Imagen", stream.toByteArray());
                            cv.put("Color", colT);
                        } else {
                            cv.putNull("Color");
                        }
                    }
                }


                try {
                    ds.Insert(tableName, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                    ds.CloseDataConnection();
                    ds.Destroy();
                    return false;
                }
            }

            ds.CloseDataConnection();
            ds.Destroy();


            return true;
        }

        /**
         * Reads every sheet of the workbook and processes them in the order ImportXLS returns
         * them. A failing sheet makes the result false but the remaining sheets are still
         * processed; a null array returns true with nothing imported.
         */
        private Boolean processExcelFile() {
            XLSContent[] xls = gsGenericImportExport.ImportXLS(INFO.Path + INFO.File);
            Boolean ok = true;
            if (xls != null) {
                for(XLSContent xlsp : xls) {
                    if (processExcelFileContent(xlsp, INFO.ImportMode) == false) {
                        ok = false;
                    }
                }
            }
            return ok;
        }

        /**
         * Dispatches a sheet by its name, compared without regard to case: modifiers,
         * modifiersvalues, departments, products, prices, customers and suppliers. Any other name,
         * or a null sheet, is skipped and counts as success.
         */
        private boolean processExcelFileContent(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (pBasics.isEqualsIgnoreCase(cont.sheetname, "modifiers")){
                    return processExcelFileContentModifiers(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "modifiersvalues")) {
                    return processExcelFileContentModifiersValues(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "departments")) {
                    return processExcelFileContentDepartments(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "products")) {
                    return processExcelFileContentProducts(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "prices")) {
                    return processExcelFileContentPrices(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "customers")) {
                    return processExcelFileContentCustomers(cont, ImportMode);
                }
                else if (pBasics.isEqualsIgnoreCase(cont.sheetname, "suppliers")) {
                    return processExcelFileContentSuppliers(cont, ImportMode);
                }
            }

            return ok;
        }

        /**
         * Returns true for null or when every value is null, for example {Codigo=null,
         * Nombre=null}; a single non-null value, even an empty string, makes the row non-empty.
         * Callers use it to skip blank spreadsheet rows.
         */
        private boolean isEmptyContentValues(final ContentValues cont) {
            boolean ok = true;
            if (cont == null) {
                return true;
            }
            for (Map.Entry<String, Object> e : cont.valueSet()) {
                String key = e.getKey().toString();
                Object value = e.getValue();
                if (value != null) {
                    ok = false;
                    break;
                }
            }
            return ok;
        }

        /**
         * Upserts rows of the modifiers sheet into t0_Modificadores, keyed by Codigo, then stores
         * any Translation_ columns through processExcelFileContentTexts under class MODC. Only
         * Codigo and Nombre are taken from the row for the main table.
         */
        private boolean processExcelFileContentModifiers(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                // With FullClear the whole table is emptied before the first row. ok starts from
                // the clear's result, and any later failed write also sets it to false.
                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("t0_Modificadores");
                }

                for (ContentValues xlspc : cont.cv) {
                    // The filter returns every listed tag, with null when the row lacks it, so the
                    // containsKey test on Nombre below passes for every row with a null or text
                    // Nombre, and Nombre is written even when it is absent from the sheet.
                    ContentValues tmpCV = getFilteredContentValues(new String[] {"Codigo", "Nombre"}, xlspc);
                    if (isEmptyContentValues(tmpCV) == false) {

                        ContentValues cv = new ContentValues();
                        cv.put("Codigo", tmpCV.getAsString("Codigo"));
                        if (tmpCV.containsKey("Nombre")) {
                            cv.put("Nombre", tmpCV.getAsString("Nombre"));
                        }

                        // The existence test and the write are separate calls, each opening its
                        // own data source; the code goes through escapeSql before it is placed in
                        // the where clause.
                        if (isRecordExists("t0_Modificadores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'") == true) {
                            if (!replaceRecord("t0_Modificadores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", cv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("t0_Modificadores", cv)) {
                                ok = false;
                            }
                        }

                        //Now, texts...
                        cv = new ContentValues();
                        // The translation row takes its code from the raw row and gathers every
                        // column whose name contains Translation_, such as Translation_1 and
                        // Translation_2; TranslationKitchen_ columns do not contain that text and
                        // are not matched. The row is wrapped as a one-row XLSContent so the
                        // shared text helper can be reused, and that helper's return value does
                        // not affect ok.
                        cv.put("CodigoKind", xlspc.getAsString("Codigo"));
                        boolean _textFound = false;
                        for (Map.Entry<String, Object> e : xlspc.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("Translation_")) {
                                cv.put(key, (String) value);
                                _textFound = true;
                            }
                        }
                        if (_textFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(cv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentTexts(_xlsc, "MODC", ImportModeEnum.Regular);
                        }
                    }
                }
            }

            return ok;
        }

        /**
         * Follows the same flow as the modifiers sheet for t0_ModificadoresValores, with class
         * MODV for translations. Codigo_Modificador is written with each row, but the existence
         * test and the update match on Codigo alone.
         */
        private boolean processExcelFileContentModifiersValues(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("t0_ModificadoresValores");
                }

                for (ContentValues xlspc : cont.cv) {
                    ContentValues tmpCV = getFilteredContentValues(new String[] {"Codigo_Modificador", "Codigo", "Nombre"}, xlspc);
                    if (isEmptyContentValues(tmpCV) == false) {

                        ContentValues cv = new ContentValues();
                        cv.put("Codigo_Modificador", tmpCV.getAsString("Codigo_Modificador"));
                        cv.put("Codigo", tmpCV.getAsString("Codigo"));
                        if (tmpCV.containsKey("Nombre")) {
                            cv.put("Nombre", tmpCV.getAsString("Nombre"));
                        }

                        if (isRecordExists("t0_ModificadoresValores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'")) {
                            if (!replaceRecord("t0_ModificadoresValores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", cv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("t0_ModificadoresValores", cv)) {
                                ok = false;
                            }
                        }

                        //Now, texts...
                        cv = new ContentValues();
                        cv.put("CodigoKind", xlspc.getAsString("Codigo"));
                        boolean _textFound = false;
                        for (Map.Entry<String, Object> e : xlspc.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("Translation_")) {
                                cv.put(key, (String) value);
                                _textFound = true;
                            }
                        }
                        if (_textFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(cv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentTexts(_xlsc, "MODV", ImportModeEnum.Regular);
                        }
                    }
                }
            }

            return ok;
        }

        /**
         * Upserts the departments sheet into tm_Familias keyed by Codigo, then writes Translation_
         * columns under class FAMI, the InfoExtra column into tm_FamiliasPad and InfoExtra_
         * columns into tm_TraduccionesPad.
         */
        private boolean processExcelFileContentDepartments(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Familias");
                }

                for (ContentValues xlspc : cont.cv) {
                    ContentValues tmpCV = getFilteredContentValues(new String[] {"Codigo", "Nombre", "Visible", "Orden", "Color"}, xlspc);
                    if (isEmptyContentValues(tmpCV) == false) {

                        ContentValues cv = new ContentValues();
                        cv.put("Codigo", tmpCV.getAsString("Codigo"));
						if (tmpCV.containsKey("Nombre")) {
							cv.put("Nombre", tmpCV.getAsString("Nombre"));
						}
						if (tmpCV.containsKey("Visible")) {
							cv.put("Visible", tmpCV.getAsString("Visible"));
						}
						// Orden is parsed as a double and truncated, so a spreadsheet value of 3.0
						// is stored as 3 and 2.9 as 2; a blank Orden leaves the column out of the
						// write.
						if (pBasics.isNotNullAndEmpty(tmpCV.getAsString("Orden"))) {
                            int iii = Double.valueOf(tmpCV.getAsString("Orden")).intValue();
                            cv.put("Orden", iii);
						}

						// Color is hex text with an optional #. Long.parseLong with radix 16 turns
						// FF0000 into 16711680, which is stored as is, and the same value cast to
						// int feeds getColorImage for Imagen. No alpha is added here, unlike the
						// flat-file path; an eight-digit value such as FFFF0000 is 4294901760 as a
						// long and -65536 after the cast. Text that is not hex is caught and
						// stored as NULL.
						try {
							if (tmpCV.containsKey("Color")) {
                                if (pBasics.isNotNullAndEmpty(tmpCV.getAsString("Color")) == true) {
                                    long iii = Long.parseLong(tmpCV.getAsString("Color").replace("#", ""), 16);
                                    cv.put("Color", iii);

                                    iii = Long.parseLong(tmpCV.getAsString("Color").replace("#", ""), 16);
                                    cv.put("Imagen", getColorImage((int) iii));

                                } else {
                                    cv.putNull("Color");
                                }
							}
						} catch (Exception e) {
                            cv.putNull("Color");
                        }

                        if (isRecordExists("tm_Familias", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'")) {
                            if (!replaceRecord("tm_Familias", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", cv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("tm_Familias", cv)) {
                                ok = false;
                            }
                        }

                        //Now, texts...
                        cv = new ContentValues();
                        cv.put("CodigoKind", xlspc.getAsString("Codigo"));
                        boolean _textFound = false;
                        for (Map.Entry<String, Object> e : xlspc.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("Translation_")) {
                                cv.put(key, (String) value);
                                _textFound = true;
                            }
                        }
                        if (_textFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(cv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentTexts(_xlsc, "FAMI", ImportModeEnum.Regular);
                        }

                        //Now, extra info

                        if (xlspc.containsKey("InfoExtra")) {
                            // The extra-info text goes to tm_FamiliasPad as Codigo and Info,
                            // upserted by Codigo, only when the sheet has an InfoExtra column; a
                            // failed write there also sets ok to false.
                            cv = new ContentValues();
                            cv.put("Codigo", xlspc.getAsString("Codigo"));
                            cv.put("Info", xlspc.getAsString("InfoExtra"));

                            if (isRecordExists("tm_FamiliasPad", "Codigo = '" + escapeSql(xlspc.getAsString("Codigo")) + "'")) {
                                if (!replaceRecord("tm_FamiliasPad", "Codigo = '" + escapeSql(xlspc.getAsString("Codigo")) + "'", cv)) {
                                    ok = false;
                                }
                            } else {
                                if (!addRecord("tm_FamiliasPad", cv)) {
                                    ok = false;
                                }
                            }
                        }

                        //Traducción del texto ExtraInfo
                        cv = new ContentValues();
                        // Collects InfoExtra_ columns for translation; the plain InfoExtra column
                        // lacks the underscore and is not picked up by this test.
                        cv.put("CodigoKind", xlspc.getAsString("Codigo"));
                        boolean _infoFound = false;
                        for (Map.Entry<String, Object> e : xlspc.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("InfoExtra_")) {
                                cv.put(key, (String) value);
                                _infoFound = true;
                            }
                        }
                        if (_infoFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(cv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentInfoExtraTexts(_xlsc, "FAMI", ImportModeEnum.Regular);
                        }
                    }
                }
            }

            return ok;
        }

        /**
         * Upserts the products sheet into tm_Articulos keyed by Codigo. Unlike the other sheets
         * the row is not filtered first: each column is copied only when present, so on an update
         * any column missing from the sheet keeps its stored value. After the main row come
         * product translations (PROD), kitchen-name translations (NCOC), per-tariff prices, the
         * InfoExtra pad row in tm_ArticulosPad and its translations.
         */
        private boolean processExcelFileContentProducts(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Articulos");
                }

                for (ContentValues cv : cont.cv) {

                    // The emptiness test looks at every column of the raw row, so a row whose only
                    // non-null cell is a translation or price column still counts as a product
                    // row.
                    if (isEmptyContentValues(cv) == false) {

                        ContentValues xcv = new ContentValues();
                        xcv.put("Codigo", cv.getAsString("Codigo"));
                        if (cv.containsKey("Nombre")) {
                            xcv.put("Nombre", cv.getAsString("Nombre"));
                        }
                        if (cv.containsKey("NombreCocina")) {
                            xcv.put("NombreCocina", cv.getAsString("NombreCocina"));
                        }
                        if (cv.containsKey("Visible")) {
                            xcv.put("Visible", cv.getAsString("Visible"));
                        }
                        if (cv.containsKey("Estado")) {
                            xcv.put("Estado", cv.getAsString("Estado"));
                        }
                        if (cv.containsKey("Balanza")) {
                            xcv.put("Balanza", cv.getAsString("Balanza"));
                        }
                        if (cv.containsKey("Tipo")) {
                            xcv.put("Tipo", cv.getAsString("Tipo"));
                        }
                        if (cv.containsKey("Familia")) {
                            xcv.put("Familia", cv.getAsString("Familia"));
                        }
                        if (cv.containsKey("PrecioLibre")) {
                            xcv.put("PrecioLibre", cv.getAsString("PrecioLibre"));
                        }
                        if (cv.containsKey("CodBarras")) {
                            xcv.put("CodBarras", cv.getAsString("CodBarras"));
                        }
                        if (cv.containsKey("IVA")) {
                            xcv.put("IVA", cv.getAsString("IVA"));
                        }
                        if (cv.containsKey("IVA2")) {
                            xcv.put("IVA2", cv.getAsString("IVA2"));
                        }
                        if (cv.containsKey("Favorito")) {
                            xcv.put("Favorito", cv.getAsString("Favorito"));
                        }
                        if (pBasics.isNotNullAndEmpty(cv.getAsString("Orden"))) {
                            int iii = Double.valueOf(cv.getAsString("Orden")).intValue();
                            xcv.put("Orden", iii);
                        }

                        try {
                            if (cv.containsKey("Color")) {
                                if (pBasics.isNotNullAndEmpty(cv.getAsString("Color")) == true) {
                                    long iii = Long.parseLong(cv.getAsString("Color").replace("#", ""), 16);
                                    xcv.put("Color", iii);

                                    iii = Long.parseLong(cv.getAsString("Color").replace("#", ""), 16);
                                    xcv.put("Imagen", getColorImage((int) iii));

                                } else {
                                    xcv.putNull("Color");
                                }
                            }
                        } catch (Exception e) {
                            xcv.putNull("Color");
                        }

                        if (cv.containsKey("AgeVerification")) {
                            xcv.put("AgeVerification", cv.getAsString("AgeVerification"));
                        }
                        if (cv.containsKey("GrupoProd")) {
                            xcv.put("GrupoProd", cv.getAsString("GrupoProd"));
                        }
                        if (cv.containsKey("FuerzaSuplementos")) {
                            xcv.put("FuerzaSuplementos", cv.getAsString("FuerzaSuplementos"));
                        }
                        if (cv.containsKey("FuerzaModificadores")) {
                            xcv.put("FuerzaModificadores", cv.getAsString("FuerzaModificadores"));
                        }
                        if (cv.containsKey("PerteneceA")) {
                            xcv.put("PerteneceA", cv.getAsString("PerteneceA"));
                        }
                        if (cv.containsKey("HasChildren")) {
                            xcv.put("HasChildren", cv.getAsString("HasChildren"));
                        }
                        if (cv.containsKey("TipoPack")) {
                            xcv.put("TipoPack", cv.getAsString("TipoPack"));
                        }
                        if (cv.containsKey("ControlaStock")) {
                            xcv.put("ControlaStock", cv.getAsString("ControlaStock"));
                        }
                        if (cv.containsKey("Devolucion")) {
                            xcv.put("Devolucion", cv.getAsString("Devolucion"));
                        }
                        if (cv.containsKey("VendingCode")) {
                            xcv.put("VendingCode", cv.getAsString("VendingCode"));
                        }
                        if (cv.containsKey("OrderCocina")) {
                            xcv.put("OrderCocina", cv.getAsString("OrderCocina"));
                        }
                        if (cv.containsKey("IdFiscal")) {
                            xcv.put("IdFiscal", cv.getAsString("IdFiscal"));
                        }

                        // UnidadDefecto falls back to 1 both when the column is missing and when
                        // its text does not parse as a number, so each written product row carries
                        // it. StMin, StMax, UVendidas and UnidadValor are instead left out of the
                        // write when their text fails to parse.
                        if (cv.containsKey("UnidadDefecto")) {
                            try {
                                xcv.put("UnidadDefecto", Double.valueOf(cv.getAsString("UnidadDefecto")));
                            } catch (Exception e) {
                                xcv.put("UnidadDefecto", 1f);
                            }
                        } else {
                            xcv.put("UnidadDefecto", 1f);
                        }

                        if (cv.containsKey("StMin")) {
                            try {
                                xcv.put("StMin", Double.valueOf(cv.getAsString("StMin")));
                            } catch (Exception e) {
                            }
                        }

                        if (cv.containsKey("StMax")) {
                            try {
                                xcv.put("StMax", Double.valueOf(cv.getAsString("StMax")));
                            } catch (Exception e) {
                            }
                        }

                        if (cv.containsKey("UVendidas")) {
                            try {
                                xcv.put("UVendidas", Double.valueOf(cv.getAsString("UVendidas")));
                            } catch (Exception e) {
                            }
                        }

                        if (cv.containsKey("UnidadValor")) {
                            try {
                                xcv.put("UnidadValor", Double.valueOf(cv.getAsString("UnidadValor")));
                            } catch (Exception e) {
                            }
                        }

                        if (cv.containsKey("VenderSinStock")) {
                            xcv.put("VenderSinStock", cv.getAsString("VenderSinStock"));
                        }

                        if (cv.containsKey("UnidadCodigo")) {
                            xcv.put("UnidadCodigo", cv.getAsString("UnidadCodigo"));
                        }

                        if (isRecordExists("tm_Articulos", "Codigo = '" + escapeSql(xcv.getAsString("Codigo")) + "'")) {
                            if (!replaceRecord("tm_Articulos", "Codigo = '" + escapeSql(xcv.getAsString("Codigo")) + "'", xcv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("tm_Articulos", xcv)) {
                                ok = false;
                            }
                        }

                        //Now, texts...
                        xcv = new ContentValues();
                        xcv.put("CodigoKind", cv.getAsString("Codigo"));
                        boolean _textFound = false;
                        for (Map.Entry<String, Object> e : cv.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("Translation_")) {
                                xcv.put(key, (String) value);
                                _textFound = true;
                            }
                        }
                        if (_textFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(xcv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentTexts(_xlsc, "PROD", ImportModeEnum.Regular);
                        }

                        //Now, kitchen texts...
                        xcv = new ContentValues();
                        xcv.put("CodigoKind", cv.getAsString("Codigo"));
                        boolean _textKitchenFound = false;
                        for (Map.Entry<String, Object> e : cv.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("TranslationKitchen_")) {
                                xcv.put(key, (String) value);
                                _textKitchenFound = true;
                            }
                        }
                        if (_textKitchenFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(xcv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentCocinaTexts(_xlsc, "NCOC", ImportModeEnum.Regular);
                        }

                        //Now, Tariffs...
                        ContentValues xptcv = new ContentValues();
                        // Prices embedded in the product row are passed on as Tariff_<code>_price
                        // and Tariff_<code>_tax columns together with CodigoArticulo, the key
                        // processExcelFileContentPrices reads. Any column containing Tariff_ sets
                        // the flag, even one that is neither a price nor a tax, in which case the
                        // helper gets only the article code.
                        xptcv.put("CodigoArticulo", cv.getAsString("Codigo"));
                        boolean _tariffFound = false;
                        for (Map.Entry<String, Object> e : cv.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("Tariff_")) {
                                if (key.contains("_price")) {
                                    xptcv.put(key, (String) value);
                                }
                                if (key.contains("_tax")) {
                                    xptcv.put(key, (String) value);
                                }
                                _tariffFound = true;
                            }
                        }
                        if (_tariffFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(xptcv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentPrices(_xlsc, ImportModeEnum.Regular);
                        }

                        //Now, extra info

                        if (cv.containsKey("InfoExtra")) {
                            xcv = new ContentValues();
                            xcv.put("Codigo", cv.getAsString("Codigo"));
                            xcv.put("Info", cv.getAsString("InfoExtra"));

                            if (isRecordExists("tm_ArticulosPad", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'")) {
                                if (!replaceRecord("tm_ArticulosPad", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", xcv)) {
                                    ok = false;
                                }
                            } else {
                                if (!addRecord("tm_ArticulosPad", xcv)) {
                                    ok = false;
                                }
                            }
                        }

                        //Traducción del texto ExtraInfo
                        xcv = new ContentValues();
                        xcv.put("CodigoKind", cv.getAsString("Codigo"));
                        boolean _infoFound = false;
                        for (Map.Entry<String, Object> e : cv.valueSet()) {
                            String key = e.getKey().toString();
                            Object value = e.getValue();
                            if (key.contains("InfoExtra_")) {
                                xcv.put(key, (String) value);
                                _infoFound = true;
                            }
                        }
                        if (_infoFound) {
                            XLSContent _xlsc = new XLSContent();
                            _xlsc.cv = new ArrayList<>();
                            _xlsc.cv.add(xcv);
                            _xlsc.sheetname = "";
                            _xlsc.columns = new String[]{};
                            processExcelFileContentInfoExtraTexts(_xlsc, "PROD", ImportModeEnum.Regular);
                        }

                    }
                }
            }

            return ok;
        }

        /**
         * Writes tariff prices for articles. For each input row it walks tm_Tarifas and, for a
         * tariff with code 01, looks for Tariff_01_price and an optional Tariff_01_tax; the
         * article code comes from CodigoArticulo. Columns for codes not in tm_Tarifas are ignored,
         * and an empty tm_Tarifas writes nothing and returns true.
         */
        private boolean processExcelFileContentPrices(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;
            // ## VÁLIDO PARA CADA UNA DE LAS TARIFAS DE LA BASE DE DATOS ##
            gsGenericDataSource ds = new gsGenericDataSource(null);
            // The tariff cursor is opened once, before the null check, and rewound for every input
            // row; it is closed at the end of the method.
            ds.setConnectionId("main");
            String selectquery = "SELECT * FROM tm_Tarifas";
            ds.setQuery(selectquery);
            ds.ActivateDataConnection();

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_TarifasArticulos");
                }

                for (ContentValues xlspc : cont.cv) {

                    if (isEmptyContentValues(xlspc) == false) {

                        ds.GetCursor().moveToFirst();

                        if (ds.GetCursor().getCount() == 0) {} else {

                            while ( ! ds.GetCursor().getCursor().isAfterLast()){

                                String codigoTarifa = ds.GetCursor().getString("Codigo");

                                if (xlspc.containsKey("Tariff_" + codigoTarifa + "_price") == true) {

                                    final ContentValues cv = new ContentValues();
                                    cv.put("Codigo_Tarifa", codigoTarifa);
                                    cv.put("Codigo_Articulo", xlspc.getAsString("CodigoArticulo"));
                                    // A price that does not parse as a number leaves Importe out,
                                    // but the row is still written, so on an update Importe keeps
                                    // its stored value while the tax column can still change.
                                    try {
                                        cv.put("Importe", Double.valueOf(xlspc.getAsString("Tariff_" + codigoTarifa + "_price")));
                                    } catch (Exception e) {

                                    }
                                    if (xlspc.containsKey("Tariff_" + codigoTarifa + "_tax")) {
                                        cv.put("Impuesto", xlspc.getAsString("Tariff_" + codigoTarifa + "_tax"));
                                    }

                                    // A price row is keyed by the pair Codigo_Tarifa and
                                    // Codigo_Articulo; both are escaped before they go into the
                                    // where clause.
                                    if (isRecordExists("tm_TarifasArticulos", "Codigo_Tarifa = '" + escapeSql(codigoTarifa) + "' and Codigo_Articulo = '" + escapeSql(cv.getAsString("Codigo_Articulo")) + "'") == true) {
                                        if (!replaceRecord("tm_TarifasArticulos", "Codigo_Tarifa = '" + escapeSql(codigoTarifa) + "' and Codigo_Articulo = '" + escapeSql(cv.getAsString("Codigo_Articulo")) + "'", cv)) {
                                            ok = false;
                                        }
                                    } else {
                                        if (!addRecord("tm_TarifasArticulos", cv)) {
                                            ok = false;
                                        }
                                    }
                                }
                                ds.GetCursor().moveToNext();
                            }
                        }
                    }
                }
            }

            ds.CloseDataConnection();
            ds.Destroy();

            return ok;
        }

        /**
         * Upserts the customers sheet into tm_Clientes keyed by Codigo, reading only the nineteen
         * listed columns.
         */
        private boolean processExcelFileContentCustomers(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Clientes");
                }

                for (ContentValues xclcv : cont.cv) {

                    // The filter adds a null entry for each listed tag the row lacks, so the
                    // containsKey tests below also pass for missing columns, and an update then
                    // writes null over the stored value of such a column.
                    ContentValues tmpSV = getFilteredContentValues(new String[]{"Codigo", "Nombre", "Direccion", "Poblacion", "CPostal", "Provincia", "Telefono", "NIF", "NIF2", "Email", "Descuento", "Estado", "Tarifa", "Recargo", "CodigoTarjeta", "Observaciones", "PrintTicket", "SendEmail", "TipoImpuesto"}, xclcv);
                    if (isEmptyContentValues(tmpSV) == false) {

                        ContentValues cv = new ContentValues();
                        cv.put("Codigo", tmpSV.getAsString("Codigo"));
                        if (tmpSV.containsKey("Nombre")) {
                            cv.put("Nombre", tmpSV.getAsString("Nombre"));
                        }
                        if (tmpSV.containsKey("Direccion")) {
                            cv.put("Direccion", tmpSV.getAsString("Direccion"));
                        }
                        if (tmpSV.containsKey("Poblacion")) {
                            cv.put("Poblacion", tmpSV.getAsString("Poblacion"));
                        }
                        if (tmpSV.containsKey("CPostal")) {
                            cv.put("CPostal", tmpSV.getAsString("CPostal"));
                        }
                        if (tmpSV.containsKey("Provincia")) {
                            cv.put("Provincia", tmpSV.getAsString("Provincia"));
                        }
                        if (tmpSV.containsKey("Telefono")) {
                            cv.put("Telefono", tmpSV.getAsString("Telefono"));
                        }
                        if (tmpSV.containsKey("NIF")) {
                            cv.put("NIF", tmpSV.getAsString("NIF"));
                        }
                        if (tmpSV.containsKey("NIF2")) {
                            cv.put("NIF2", tmpSV.getAsString("NIF2"));
                        }
                        if (tmpSV.containsKey("Email")) {
                            cv.put("Email", tmpSV.getAsString("Email"));
                        }
                        if (tmpSV.containsKey("Descuento")) {
                            cv.put("Descuento", tmpSV.getAsString("Descuento"));
                        }
                        if (tmpSV.containsKey("Estado")) {
                            cv.put("Estado", tmpSV.getAsString("Estado"));
                        }
                        if (tmpSV.containsKey("Tarifa")) {
                            cv.put("Tarifa", tmpSV.getAsString("Tarifa"));
                        }
                        if (tmpSV.containsKey("Recargo")) {
                            cv.put("Recargo", tmpSV.getAsString("Recargo"));
                        }
                        if (tmpSV.containsKey("CodigoTarjeta")) {
                            cv.put("CodigoTarjeta", tmpSV.getAsString("CodigoTarjeta"));
                        }
                        if (tmpSV.containsKey("Observaciones")) {
                            cv.put("Observaciones", tmpSV.getAsString("Observaciones"));
                        }
                        if (tmpSV.containsKey("PrintTicket")) {
                            cv.put("PrintTicket", tmpSV.getAsString("PrintTicket"));
                        }
                        if (tmpSV.containsKey("SendEmail")) {
                            cv.put("SendEmail", tmpSV.getAsString("SendEmail"));
                        }
                        if (tmpSV.containsKey("TipoImpuesto")) {
                            cv.put("TipoImpuesto", tmpSV.getAsString("TipoImpuesto"));
                        }


                        if (isRecordExists("tm_Clientes", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'")) {
                            if (!replaceRecord("tm_Clientes", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", cv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("tm_Clientes", cv)) {
                                ok = false;
                            }
                        }
                    }
                }
            }

            return ok;
        }

        /**
         * Upserts the suppliers sheet into tm_Proveedores keyed by Codigo, reading only the
         * thirteen listed columns; as with customers, a listed column missing from the sheet is
         * written as null.
         */
        private boolean processExcelFileContentSuppliers(XLSContent cont, ImportModeEnum ImportMode) {
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Proveedores");
                }

                for (ContentValues xlspc : cont.cv) {

                    ContentValues tmpSV = getFilteredContentValues(new String[]{"Codigo", "Nombre", "Direccion", "Poblacion", "CPostal", "Provincia", "Telefono", "NIF", "Email", "Descuento", "Estado", "Tarifa", "TipoImpuesto"}, xlspc);
                    if (isEmptyContentValues(tmpSV) == false) {

                        ContentValues cv = new ContentValues();
                        cv.put("Codigo", tmpSV.getAsString("Codigo"));
                        if (tmpSV.containsKey("Nombre")) {
                            cv.put("Nombre", tmpSV.getAsString("Nombre"));
                        }
                        if (tmpSV.containsKey("Direccion")) {
                            cv.put("Direccion", tmpSV.getAsString("Direccion"));
                        }
                        if (tmpSV.containsKey("Poblacion")) {
                            cv.put("Poblacion", tmpSV.getAsString("Poblacion"));
                        }
                        if (tmpSV.containsKey("CPostal")) {
                            cv.put("CPostal", tmpSV.getAsString("CPostal"));
                        }
                        if (tmpSV.containsKey("Provincia")) {
                            cv.put("Provincia", tmpSV.getAsString("Provincia"));
                        }
                        if (tmpSV.containsKey("Telefono")) {
                            cv.put("Telefono", tmpSV.getAsString("Telefono"));
                        }
                        if (tmpSV.containsKey("NIF")) {
                            cv.put("NIF", tmpSV.getAsString("NIF"));
                        }
                        if (tmpSV.containsKey("Email")) {
                            cv.put("Email", tmpSV.getAsString("Email"));
                        }
                        if (tmpSV.containsKey("Descuento")) {
                            cv.put("Descuento", tmpSV.getAsString("Descuento"));
                        }
                        if (tmpSV.containsKey("Estado")) {
                            cv.put("Estado", tmpSV.getAsString("Estado"));
                        }
                        if (tmpSV.containsKey("Tarifa")) {
                            cv.put("Tarifa", tmpSV.getAsString("Tarifa"));
                        }
                        if (tmpSV.containsKey("TipoImpuesto")) {
                            cv.put("TipoImpuesto", tmpSV.getAsString("TipoImpuesto"));
                        }

                        if (isRecordExists("tm_Proveedores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'")) {
                            if (!replaceRecord("tm_Proveedores", "Codigo = '" + escapeSql(cv.getAsString("Codigo")) + "'", cv)) {
                                ok = false;
                            }
                        } else {
                            if (!addRecord("tm_Proveedores", cv)) {
                                ok = false;
                            }
                        }
                    }
                }
            }

            return ok;
        }

        /**
         * Writes translations for one class tag into tm_Traducciones. For each input row it walks
         * the languages in t0_IdiomasTextos and, for a language with Codigo 2, reads
         * Translation_2; the stored row has trClase set to clase, trCodigo to CodigoKind, trIdioma
         * to 2 and Descripcion to the text. Language codes must be numeric, since they are parsed
         * with Integer.parseInt and placed unquoted in the where clause.
         */
        private boolean processExcelFileContentTexts(XLSContent cont, String clase, ImportModeEnum ImportMode) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            String selectquery = "SELECT * FROM t0_IdiomasTextos";
            ds.setQuery(selectquery);
            ds.ActivateDataConnection();
            boolean ok = true;

            if (cont != null) {

                // Every caller in this class passes Regular, so the table is not cleared from
                // these calls.
                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Traducciones");
                }

                for (ContentValues cv : cont.cv) {

                    if (isEmptyContentValues(cv) == false) {

                        ds.GetCursor().moveToFirst();

                        if (ds.GetCursor().getCount() == 0) {} else {

                            while ( ! ds.GetCursor().getCursor().isAfterLast()){

                                String codigoIdioma = ds.GetCursor().getString("Codigo");

                                if (cv.containsKey("Translation_" + codigoIdioma) == true) {

                                    final ContentValues xcv = new ContentValues();
                                    xcv.put("trClase", clase);
                                    xcv.put("trCodigo", cv.getAsString("CodigoKind"));
                                    xcv.put("trIdioma", Integer.parseInt(codigoIdioma));
                                    xcv.put("Descripcion", cv.getAsString("Translation_" + codigoIdioma));

                                    // Rows are keyed by class, language and code; only the code is
                                    // escaped, while clase comes from the fixed tags the callers
                                    // pass.
                                    if (isRecordExists("tm_Traducciones", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'") == true) {
                                        if (!replaceRecord("tm_Traducciones", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'", xcv)) {
                                            ok = false;
                                        }
                                    } else {
                                        if (!addRecord("tm_Traducciones", xcv)) {
                                            ok = false;
                                        }
                                    }
                                }
                                ds.GetCursor().moveToNext();
                            }
                        }
                    }
                }
            }

            ds.CloseDataConnection();
            ds.Destroy();

            return ok;
        }

        /**
         * Same walk as processExcelFileContentTexts but reading TranslationKitchen_<language>
         * columns. These rows share tm_Traducciones with ordinary translations and are kept apart
         * only by the class tag the caller passes, NCOC for product kitchen names.
         */
        private boolean processExcelFileContentCocinaTexts(XLSContent cont, String clase, ImportModeEnum ImportMode) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            String selectquery = "SELECT * FROM t0_IdiomasTextos";
            ds.setQuery(selectquery);
            ds.ActivateDataConnection();
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_Traducciones");
                }

                for (ContentValues cv : cont.cv) {

                    if (isEmptyContentValues(cv) == false) {

                        ds.GetCursor().moveToFirst();

                        if (ds.GetCursor().getCount() == 0) {
                        } else {

                            while (!ds.GetCursor().getCursor().isAfterLast()) {

                                String codigoIdioma = ds.GetCursor().getString("Codigo");

                                if (cv.containsKey("TranslationKitchen_" + codigoIdioma) == true) {

                                    final ContentValues xcv = new ContentValues();
                                    xcv.put("trClase", clase);
                                    xcv.put("trCodigo", cv.getAsString("CodigoKind"));
                                    xcv.put("trIdioma", Integer.parseInt(codigoIdioma));
                                    xcv.put("Descripcion", cv.getAsString("TranslationKitchen_" + codigoIdioma));

                                    if (isRecordExists("tm_Traducciones", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'") == true) {
                                        if (!replaceRecord("tm_Traducciones", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'", xcv)) {
                                            ok = false;
                                        }
                                    } else {
                                        if (!addRecord("tm_Traducciones", xcv)) {
                                            ok = false;
                                        }
                                    }
                                }
                                ds.GetCursor().moveToNext();
                            }
                        }
                    }
                }
            }

            ds.CloseDataConnection();
            ds.Destroy();

            return ok;
        }

        /**
         * Same language walk for InfoExtra_<language> columns, written to tm_TraduccionesPad under
         * the caller's class tag and keyed by class, language and code.
         */
        private boolean processExcelFileContentInfoExtraTexts(XLSContent cont, String clase, ImportModeEnum ImportMode) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            String selectquery = "SELECT * FROM t0_IdiomasTextos";
            ds.setQuery(selectquery);
            ds.ActivateDataConnection();
            boolean ok = true;

            if (cont != null) {

                if (ImportMode == ImportModeEnum.FullClear) {
                    ok = clearTable("tm_TraduccionesPad");
                }

                for (ContentValues cv : cont.cv) {

                    if (isEmptyContentValues(cv) == false) {

                        ds.GetCursor().moveToFirst();

                        if (ds.GetCursor().getCount() == 0) {} else {

                            while ( ! ds.GetCursor().getCursor().isAfterLast()){

                                String codigoIdioma = ds.GetCursor().getString("Codigo");

                                if (cv.containsKey("InfoExtra_" + codigoIdioma) == true) {

                                    final ContentValues xcv = new ContentValues();
                                    xcv.put("trClase", clase);
                                    xcv.put("trCodigo", cv.getAsString("CodigoKind"));
                                    xcv.put("trIdioma", Integer.parseInt(codigoIdioma));
                                    xcv.put("Descripcion", cv.getAsString("InfoExtra_" + codigoIdioma));

                                    if (isRecordExists("tm_TraduccionesPad", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'") == true) {
                                        if (!replaceRecord("tm_TraduccionesPad", "trClase = '" + clase + "' and trIdioma = " + codigoIdioma + " and trCodigo = '" + escapeSql(cv.getAsString("CodigoKind")) + "'", xcv)) {
                                            ok = false;
                                        }
                                    } else {
                                        if (!addRecord("tm_TraduccionesPad", xcv)) {
                                            ok = false;
                                        }
                                    }
                                }
                                ds.GetCursor().moveToNext();
                            }
                        }
                    }
                }
            }

            ds.CloseDataConnection();
            ds.Destroy();

            return ok;
        }

        // Doubles single quotes so imported values can be embedded in SQL string literals
        private String escapeSql(String value) {
            if (value == null) {
                return null;
            }
            return value.replace("'", "''");
        }

        /**
         * Returns the key with a T suffix when AddT is true, so Nombre becomes NombreT, and the
         * key unchanged otherwise.
         */
        private String getKey(String cv_key, boolean AddT) {
            if (AddT == true) {
                return cv_key + "T";
            } else {
                return cv_key;
            }
        }

        /**
         * Reads the CAJA setting and falls back to 01 when it is null or empty.
         */
        private String getCaja() {
            String caja = gsConfigData.GetConfig("CAJA", "CAJA");
            if (pBasics.isNotNullAndEmpty(caja) == false) {
                caja = "01";
            }
            return caja;
        }

        /**
         * Empties a table through its own data source; returns false only when ClearData or
         * Destroy throws.
         */
        private boolean clearTable(String tableName) {
            boolean ok = true;
            try {
                gsGenericDataSource ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.ClearData(tableName);
                ds.Destroy();
            }
            catch (Exception e) {
                ok = false;
            }
            return ok;
        }

        /**
         * Runs SELECT * with the given where clause and reports whether any row came back. Any
         * exception is treated as not found, which sends callers to addRecord. The where text is
         * used verbatim, so values inside it must already be escaped.
         */
        private boolean isRecordExists(String tableName, String where) {
            boolean ok = false;
            gsGenericDataSource ds = null;
            try {
                ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                String selectquery = "SELECT * from " + tableName + " where " + where;
                ds.setQuery(selectquery);
                ds.ActivateDataConnection();

                if ( (ds.GetCursor() != null) && (ds.GetCursor().getCount() > 0) ) {
                    ok = true;
                }

                ds.CloseDataConnection();
                ds.Destroy();
            } catch (Exception e) {
                if (ds != null) {
                    ds.CloseDataConnection();
                    ds.Destroy();
                }
            }
            return ok;
        }

        /**
         * Inserts one row on a silenced data source and turns any exception into false after
         * closing the source, so one bad row does not stop the loop over a sheet.
         */
        private boolean addRecord(String tableName, ContentValues cv) {
            boolean ok = true;
            gsGenericDataSource ds = null;
            try {
                ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.setSilenced(true);
                ds.ActivateDataConnection();
                ds.Insert(tableName, cv);
                ds.CloseDataConnection();
                ds.Destroy();
            } catch (Exception e) {
                if (ds != null) {
                    ds.CloseDataConnection();
                    ds.Destroy();
                }
                ok = false;
            }
            return ok;
        }

        /**
         * Updates the rows matching where with the given values. The empty argument array means
         * every value must already be inline in where. Failures are caught and reported as false,
         * as in addRecord.
         */
        private boolean replaceRecord(String tableName, String where, ContentValues cv) {
            boolean ok = true;
            gsGenericDataSource ds = null;
            try {
                ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.setSilenced(true);
                ds.ActivateDataConnection();
                ds.Modify(tableName, cv, where, new String[]{});
                ds.CloseDataConnection();
                ds.Destroy();
            } catch (Exception e) {
                if (ds != null) {
                    ds.CloseDataConnection();
                    ds.Destroy();
                }
                ok = false;
            }
            return ok;
        }

        /**
         * Builds a copy holding only the listed tags. A tag missing from the source, or mapped to
         * null, is put as null; values of the types handled below are copied with their own type,
         * and a value of any other type is left out. For tags Codigo and Nombre and a row
         * {Codigo=A1, Precio=2}, the result is {Codigo=A1, Nombre=null}.
         */
        private ContentValues getFilteredContentValues(final String[] tags, final ContentValues cv) {
            ContentValues ncv = new ContentValues();
            for(String tag: tags) {
                Object value = cv.get(tag);
                if (value == null) {
                    ncv.putNull(tag);
                } else {
                    if (value instanceof String) {
                        ncv.put(tag, (String) value);
                    }
                    if (value instanceof Byte) {
                        ncv.put(tag, (Byte) value);
                    }
                    if (value instanceof Short) {
                        ncv.put(tag, (Short) value);
                    }
                    if (value instanceof Integer) {
                        ncv.put(tag, (Integer) value);
                    }
                    if (value instanceof Long) {
                        ncv.put(tag, (Long) value);
                    }
                    if (value instanceof Float) {
                        ncv.put(tag, (Float) value);
                    }
                    if (value instanceof Boolean) {
                        ncv.put(tag, (Boolean) value);
                    }
                    if (value instanceof Double) {
                        ncv.put(tag, (Double) value);
                    }
                    if (value instanceof byte[]) {
                        ncv.put(tag, (byte[]) value);
                    }
                }
            }
            return ncv;
        }

		/**
		 * Renders an 80 by 80 RGB_565 bitmap filled with the colour and returns it as PNG bytes;
		 * PNG is lossless, so the quality argument of 100 has no effect.
		 */
		private byte[] getColorImage(int Color) {
			Bitmap mBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
			mBitmap.eraseColor(Color);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			return stream.toByteArray();
		}

        /**
         * Runs on the UI thread: cancels the progress dialog first, then reports the result, so
         * the listener can show its own dialog.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            this.dialog.cancel();
            if (onTaskCompleted != null){
                onTaskCompleted.TaskCompleted(success);
            }
        }
    }

    /**
     * Notified with success true after a programming import succeeds and the success message's
     * callback runs; origin is this page.
     */
    public interface OnDataLoadedListener {
        void onDataLoaded(Object origin, boolean success);
    }
    public OnDataLoadedListener onDataLoadedListener = null;
    public void setOnDataLoadedListener(OnDataLoadedListener l) {
        onDataLoadedListener = l;
    }

    /**
     * Always allows the page to close.
     */
    @Override
    public Boolean CanClose() {
        return true;
    }
}
