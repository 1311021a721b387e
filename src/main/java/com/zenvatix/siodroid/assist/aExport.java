/*
 * Builds an export page that shows five buttons. Each button asks a yes/no question, opens a
 * directory selector to pick a file to write, and then runs an export in the background. The
 * button's tag ("Btn_1" to "Btn_5") is passed through the selector and comes back as the option
 * that picks the export. Tags 1 to 3 dump tm_familias, tm_articulos or tm_tarifasarticulos through
 * gsGenericImportExport.Export. Tag 4 builds a seven-sheet spreadsheet through ExportXLS. Tag 5
 * hands the work to cBulkExport. Both task types report success or failure to the user with
 * pMessage once they finish.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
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
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.components.cBulkExport;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid-kind page whose generic Create* hooks are empty; its only content is the button panel that
 * ManuallyCreateComponents inflates into viewRoot.
 */
public class aExport extends gsGenericData {

    /**
     * Set by InstantiatePage; because inflate is called with SuperPad as root, this ends up
     * referring to SuperPad itself, so Close empties the host container.
     */
    private LinearLayout TMP;

    protected OnRestartEvent onRestartEvent = null;

    protected sioFileSelector sFS = null;

    public void setOnRestartEvent(OnRestartEvent listener){
        onRestartEvent = listener;
    }

    /**
     * SuperPad must be a LinearLayout or the cast in InstantiatePage throws. The activity gets the
     * help texts and supplies the menu and form references.
     */
    public aExport(Object SuperPad, Context Context, cSiodroidActivity Activity){

        super(null);

        // Must be assigned before InstantiatePage, which reads context to get the layout inflater;
        // reversing these lines would dereference a null context.
        context = Context;

        // Registers "Codigo" as the key column in the inherited Claves list.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)SuperPad, R.string.Exportacion_de_Datos);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The localized help caption and message come from resource ids; the S-prefixed pair gets
        // a literal caption and the DataExport help section.
        Activity.setHelpCaption(R.string.Ayuda);
        Activity.setHelpMessage(R.string.HELPEXPORTAR);
        Activity.setSHelpCaption("Ayuda");
        Activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DataExport));

        pEnum.pageLayout layout = pEnum.pageLayout.Single;

        PageLayout = layout;

        // The page reuses the activity's menu and keeps the activity as its form.
        ActivityMenu = Activity.ActivityMenu;
        ActivityForm = Activity;

        // Routes generic data actions to ODAEL_MODULE instead of the default handling.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Returns false for every action, Add included; the switch has no case that returns anything
     * else.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction a) {
            switch (a.getAction()){

                case Add:
                    return false;
            }
            return false;
        }
    };

    protected String ValorAnterior = "";

    /**
     * Inflates the assistpage layout directly into SuperPad, then titles both the caption TextView
     * (in bold) and the card with the localized string for idTitulo.
     */
    public void InstantiatePage(LinearLayout SuperPad, int idTitulo){
        final LayoutInflater li = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With a non-null root, LayoutInflater.inflate attaches the layout to that root and
        // returns the root, so the cast to LinearLayout relies on SuperPad being one.
        TMP = (LinearLayout) li.inflate(R.layout.assistpage, SuperPad);

        // viewRoot is the body area that RefreshView clears and ManuallyCreateComponents fills.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idTitulo));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idTitulo));
    }

    /**
     * Runs the base close first, then clears and drops TMP. The null check makes a second Close
     * call do nothing here.
     */
    public void Close(){
        super.Close();
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    /**
     * Clearing first matters: without it, each refresh would inflate another exporttables copy
     * beside the old one, and the id lookups would keep finding the first copy's views.
     */
    public void RefreshView(){
        if (viewRoot!=null){
            viewRoot.removeAllViews();
        }
        ManuallyCreateComponents();
    }

    protected gsAbstractEditGridView eGV;

    public void ManuallyCreateComponents(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate returns viewRoot here, so every findViewById below searches the whole body area.
        View v = inflater.inflate(R.layout.exporttables, viewRoot);

        LinearLayout ll_export_familias = (LinearLayout) v.findViewById(R.id.ll_export_familias);
        LinearLayout ll_export_articulos = (LinearLayout) v.findViewById(R.id.ll_export_articulos);
        LinearLayout ll_export_tarifas = (LinearLayout) v.findViewById(R.id.ll_export_tarifas);
        LinearLayout ll_export_excel = (LinearLayout) v.findViewById(R.id.ll_export_excel);
        LinearLayout ll_export_programm = (LinearLayout) v.findViewById(R.id.ll_export_programm);

        // The two market kinds hide the first three buttons, leaving only the spreadsheet and
        // programming exports. All other kinds show all five buttons.
        switch (psCommon.currentPragma.PRAGMAKIND){
            case factorypos_market:
            case factorypos_cashr_market:
                ll_export_familias.setVisibility(View.GONE);
                ll_export_articulos.setVisibility(View.GONE);
                ll_export_tarifas.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        int stdbtn = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,"stdbtn_siodroid_white","");

        ll_export_familias.setBackgroundResource(stdbtn);
        ll_export_articulos.setBackgroundResource(stdbtn);
        ll_export_tarifas.setBackgroundResource(stdbtn);
        ll_export_excel.setBackgroundResource(stdbtn);
        ll_export_programm.setBackgroundResource(stdbtn);

        // View.setElevation only exists from API 21 (Lollipop), so older devices skip it; every
        // button gets the same CommonButtonsElevation dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ll_export_familias.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"CommonButtonsElevation",""));
            ll_export_articulos.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"CommonButtonsElevation",""));
            ll_export_tarifas.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"CommonButtonsElevation",""));
            ll_export_excel.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"CommonButtonsElevation",""));
            ll_export_programm.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND,"CommonButtonsElevation",""));
        }

        ((ImageView)v.findViewById(R.id.img_familias)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"a_menu_export",""));
        ((ImageView)v.findViewById(R.id.img_articulos)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"a_menu_export",""));
        ((ImageView)v.findViewById(R.id.img_tarifas)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"a_menu_export",""));
        ((ImageView)v.findViewById(R.id.img_excel)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"a_menu_export",""));
        ((ImageView)v.findViewById(R.id.img_programm)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"a_menu_export",""));

        // Caps icon height by screen class. When both size checks are false the cap is 72dp; when
        // only isPlus6Inch is true it is 110dp; when isPlus8Inch is true no cap is set here.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()) {
                ((ImageView)v.findViewById(R.id.img_familias)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_articulos)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_tarifas)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_excel)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(72));
            } else {
                ((ImageView)v.findViewById(R.id.img_familias)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_articulos)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_tarifas)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_excel)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_programm)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Tags Btn_1 to Btn_3 share one handler; the tag comes back as the option that
        // ActivityBackExecute turns into export Mode 1 to 3.
        ll_export_familias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_1");
            }
        });
        ll_export_articulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_2");
            }
        });
        ll_export_tarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_3");
            }
        });
        // The spreadsheet button asks its own question but lands in the same ActivityBackExecute,
        // where "Btn_4" becomes Mode 4.
        ll_export_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionExcelClick("Btn_4");
            }
        });
        // Only this tag goes to ActivityProgrammingBackExecute, which uses cBulkExport instead of
        // cCallExport.
        ll_export_programm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionProgrammingClick("Btn_5");
            }
        });
    }

    /**
     * The file selector opens only when pQuestion.Run returns true. Context must be a
     * cSiodroidActivity, or the cast throws.
     */
    public void onOptionClick(String tag){

        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOS), context).Run()) {

            ((cSiodroidActivity)context).LaunchFileSelectorDirectory(tag, pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int RESULT, String path, String filename, String option) {
                    // The selector's option is the tag passed above, so the export type survives
                    // the round trip through the selector.
                    ActivityBackExecute(RESULT, path, filename, option);

                }
            });

        }
    }

    /**
     * Same flow as onOptionClick, with the DESEAEXPORTARDATOSEXCEL question.
     */
    public void onOptionExcelClick(String tag){

        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSEXCEL), context).Run()) {

            ((cSiodroidActivity)context).LaunchFileSelectorDirectory(tag, pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int RESULT, String path, String filename, String option) {
                    ActivityBackExecute(RESULT, path, filename, option);
                }
            });
        }
    }

    /**
     * Same confirm-then-select flow, but the selected file goes to the programming export.
     */
    public void onOptionProgrammingClick(String tag){

        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAEXPORTARDATOSPROGRAMMING), context).Run()) {

            ((cSiodroidActivity)context).LaunchFileSelectorDirectory(tag, pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int RESULT, String path, String filename, String option) {
                    ActivityProgrammingBackExecute(RESULT, path, filename, option);
                }
            });
        }
    }

    /**
     * Does nothing unless the selector returned RESULT_OK. Otherwise it maps the option to a Mode,
     * for example "Btn_3" to 3, and starts cCallExport with the chosen path and file.
     */
    private void ActivityBackExecute(int RESULT, String path, String filename, String option) {

        if (RESULT==Activity.RESULT_OK) {

            cCallExport CALL = new cCallExport();

            // The task's progress dialog uses getContext(), while the completion messages use the
            // context field.
            CALL.theContext = getContext();
            CALL.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    if (result) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
                    }
                }
            });

            cCallExportInfo i = new cCallExportInfo();
            // Path and File are joined by plain concatenation in doInBackground, so any separator
            // must already be part of path.
            i.Path = path;
            i.File = filename;

            // The checks are independent; an option matching none of them leaves Mode at its
            // initial value.
            if (pBasics.isEquals(option,"Btn_1")) i.Mode = 1;
            if (pBasics.isEquals(option,"Btn_2")) i.Mode = 2;
            if (pBasics.isEquals(option,"Btn_3")) i.Mode = 3;
            if (pBasics.isEquals(option,"Btn_4")) i.Mode = 4;

            // AsyncTask.execute runs onPreExecute on the calling thread, doInBackground on a
            // worker thread, and onPostExecute back on the UI thread.
            CALL.execute(i);
        }
    }

    /**
     * Only for RESULT_OK: builds a programming-kind, siodroid-platform request and runs
     * cBulkExport, reporting the outcome with the same success and failure messages as
     * cCallExport.
     */
    private void ActivityProgrammingBackExecute(int RESULT, String path, String filename, String option) {

        if (RESULT==Activity.RESULT_OK) {

            cBulkExport.cBulkExportParams params = new cBulkExport.cBulkExportParams();

            params.exportkind = cBulkExport.ExportKind.programming;
            params.exportplatform = cBulkExport.ExportPlatform.siodroid;
            // As in the other exports, path and filename are concatenated with no separator added.
            params.filename = path + filename;

            cBulkExport CALL = new cBulkExport();

            CALL.theContext = getContext();
            CALL.setOnTaskCompleted(new cBulkExport.OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    if (result) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS));
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.EXPORTACIONFAILURE));
                    }
                }
            });

            CALL.execute(params);
        }
    }

    /**
     * Receives the Boolean that cCallExport.doInBackground returned, delivered from onPostExecute.
     */
    public interface OnTaskCompleted {
        public void TaskCompleted(Boolean result);
    }

    /**
     * Background export task. onPreExecute shows an indeterminate progress dialog. doInBackground
     * reads the database and writes the file. onPostExecute closes the dialog and passes the
     * Boolean result to onTaskCompleted.
     */
    public class cCallExport extends AsyncTask<cCallExportInfo, String, Boolean> {

        /**
         * Created in onPreExecute; onProgressUpdate and onPostExecute both use it, so they depend
         * on onPreExecute having run first.
         */
        private ProgressDialog dialog;
        public Context theContext;

        /**
         * Saved at the start of doInBackground so processExcelGeneration can read Path and File
         * without receiving them as parameters.
         */
        cCallExportInfo INFO;

        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener){
            onTaskCompleted = listener;
        }

        @Override
        protected void onPreExecute() {
            // The final true makes the dialog indeterminate, so it shows activity without a
            // percentage.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.EXPORTANDODATOS), true);
        }

        /**
         * Replaces the dialog text with the first published value.
         */
        protected void onProgressUpdate(String... values) {
            dialog.setMessage(values[0]);
        }

        /**
         * Mode 4 returns the spreadsheet result at once. Modes 1 to 3 select one table, turn every
         * row into ContentValues, and return whatever gsGenericImportExport.Export reports for
         * Path + File.
         */
        @Override
        protected Boolean doInBackground(cCallExportInfo... params) {
            INFO = params[0];

            String SQL = "";
            // Mode is a boxed Integer, so the switch unboxes it.
            switch (params[0].Mode){
                case 1:
                    SQL = "SELECT * FROM tm_familias";
                    break;
                case 2:
                    SQL = "SELECT * FROM tm_articulos";
                    break;
                case 3:
                    SQL = "SELECT * FROM tm_tarifasarticulos";
                    break;
                case 4:
                    return processExcelGeneration();
            }

            // Each data source in this class follows the same order: create, pick the "main"
            // connection, set the query, activate, walk the cursor, then CloseDataConnection
            // before Destroy.
            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery(SQL);
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();

            while(!GDS.GetCursor().getCursor().isAfterLast()){
                // Each row becomes one ContentValues built by
                // pBasics.getRecordWithoutImagesHexColor from all of the row's columns.
                values.add(pBasics.getRecordWithoutImagesHexColor(GDS.GetCursor().getCursor()));
                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            if (gsGenericImportExport.Export(values, params[0].Path + params[0].File)){
                return true;
            }

            return false;
        }

        /**
         * Writes seven sheets in this order: Modifiers, ModifiersValues, Departments, Products,
         * Prices, Customers, Suppliers. Each getter runs its own queries one after another on this
         * worker thread, and the target file is INFO.Path + INFO.File.
         */
        private Boolean processExcelGeneration(){

            return gsGenericImportExport.ExportXLS(new gsGenericImportExport.XLSContent[]{getModifiers(), getModifiersValues(), getFamilias(), getArticulos(), getTarifas(),getClientes(),getProveedores()}, INFO.Path + INFO.File);

        }

        /**
         * One row per t0_Modificadores record, ordered by Codigo. Each row holds Codigo and Nombre
         * plus one Translation_<code> per language. With languages [1, 2] the headers are Codigo,
         * Nombre, Translation_1, Translation_2.
         */
        private gsGenericImportExport.XLSContent getModifiers(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from t0_Modificadores order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            // Both entries are wildcards, so each output row is every key of the record merged
            // with every translation key.
            ins = new String[]{"0.*", "1.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(new String[]{"Codigo", "Nombre"}, GDS.GetCursor().getCursor());
                // Translations use class code MODC and the modifier's Codigo.
                ContentValues _cv2 = getModifiersTranslations(languages, GDS.GetCursor().getString("Codigo"));

                values.add(joinContentValues(ins, new ContentValues[]{_cv1,_cv2}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo", "Nombre"}));
            for (int i : languages) {headers.add("Translation_" + i);}

            gsGenericImportExport.XLSContent FAM = new gsGenericImportExport.XLSContent();
            FAM.cv = values;
            FAM.columns = headers.toArray(new String[headers.size()]);
            FAM.sheetname = "Modifiers";

            return FAM;
        }

        /**
         * Like getModifiers, but over t0_ModificadoresValores sorted by modifier then value code,
         * with Codigo_Modificador added as the first column.
         */
        private gsGenericImportExport.XLSContent getModifiersValues(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from t0_ModificadoresValores order by Codigo_Modificador, Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            ins = new String[]{"0.*", "1.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(new String[]{"Codigo_Modificador", "Codigo", "Nombre"}, GDS.GetCursor().getCursor());
                // The MODV translation is looked up by the value's own Codigo alone;
                // Codigo_Modificador is not part of the lookup.
                ContentValues _cv2 = getModifiersValuesTranslations(languages, GDS.GetCursor().getString("Codigo"));

                values.add(joinContentValues(ins, new ContentValues[]{_cv1,_cv2}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo_Modificador", "Codigo", "Nombre"}));
            for (int i : languages) {headers.add("Translation_" + i);}

            gsGenericImportExport.XLSContent FAM = new gsGenericImportExport.XLSContent();
            FAM.cv = values;
            FAM.columns = headers.toArray(new String[headers.size()]);
            FAM.sheetname = "ModifiersValues";

            return FAM;
        }

        /**
         * Builds the Departments sheet from tm_Familias. It merges four sources per row: five
         * chosen columns, FAMI translations, the InfoExtra text from tm_FamiliasPad, and the
         * per-language InfoExtra_<code> texts. The headers put the translations right after
         * Nombre.
         */
        private gsGenericImportExport.XLSContent getFamilias(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from tm_Familias order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            // Four wildcard entries merge every key from _cv1 to _cv4 in that order.
            ins = new String[]{"0.*", "1.*", "2.*", "3.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(new String[]{"Codigo", "Nombre", "Visible", "Orden", "Color"}, GDS.GetCursor().getCursor());
                // getKey with false returns "Codigo" unchanged, so this reads the same column as
                // the two lines below.
                ContentValues _cv2 = getFamiliaTranslations(languages, GDS.GetCursor().getString(getKey("Codigo",false)));
                ContentValues _cv3 = getFamiliaInfoPath(GDS.GetCursor().getString("Codigo"));
                ContentValues _cv4 = getFamiliaInfoPathTranslations(languages, GDS.GetCursor().getString("Codigo"));

                values.add(joinContentValues(ins, new ContentValues[]{_cv1,_cv2,_cv3,_cv4}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo", "Nombre"}));
            for (int i : languages) {headers.add("Translation_" + i);}
            // The headers list the column order, while values stay keyed by name. For example,
            // Visible follows the last Translation_<code> here even though it sits in _cv1.
            headers.addAll(Arrays.asList(new String[]{"Visible", "Orden", "Color", "InfoExtra"}));
            for (int i : languages) {headers.add("InfoExtra_" + i);}

            gsGenericImportExport.XLSContent FAM = new gsGenericImportExport.XLSContent();
            FAM.cv = values;
            FAM.columns = headers.toArray(new String[headers.size()]);
            FAM.sheetname = "Departments";

            return FAM;
        }

        /**
         * Customers sheet: 19 fixed tm_Clientes columns with no translations. The column array and
         * the header array are written out separately, so they must be edited together.
         */
        private gsGenericImportExport.XLSContent getClientes(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from tm_Clientes order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            ins = new String[]{"0.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(new String[]{"Codigo", "Nombre","Direccion","Poblacion","CPostal","Provincia","Telefono","NIF","NIF2","Email","Descuento","Estado","Tarifa","Recargo","CodigoTarjeta","Observaciones","PrintTicket","SendEmail","TipoImpuesto"}, GDS.GetCursor().getCursor());

                values.add(joinContentValues(ins, new ContentValues[]{_cv1}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo", "Nombre","Direccion","Poblacion","CPostal","Provincia","Telefono","NIF","NIF2","Email","Descuento","Estado","Tarifa","Recargo","CodigoTarjeta","Observaciones","PrintTicket","SendEmail","TipoImpuesto"}));

            gsGenericImportExport.XLSContent FAM = new gsGenericImportExport.XLSContent();
            FAM.cv = values;
            FAM.columns = headers.toArray(new String[headers.size()]);
            FAM.sheetname = "Customers";

            return FAM;
        }

        /**
         * Suppliers sheet: 13 fixed tm_Proveedores columns. Unlike customers it has no NIF2,
         * Recargo, CodigoTarjeta, Observaciones, PrintTicket or SendEmail.
         */
        private gsGenericImportExport.XLSContent getProveedores(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from tm_Proveedores order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            ins = new String[]{"0.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(new String[]{"Codigo", "Nombre","Direccion","Poblacion","CPostal","Provincia","Telefono","NIF","Email","Descuento","Estado","Tarifa","TipoImpuesto"}, GDS.GetCursor().getCursor());

                values.add(joinContentValues(ins, new ContentValues[]{_cv1}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo", "Nombre","Direccion","Poblacion","CPostal","Provincia","Telefono","NIF","Email","Descuento","Estado","Tarifa","TipoImpuesto"}));

            gsGenericImportExport.XLSContent FAM = new gsGenericImportExport.XLSContent();
            FAM.cv = values;
            FAM.columns = headers.toArray(new String[headers.size()]);
            FAM.sheetname = "Suppliers";

            return FAM;
        }

        /**
         * Products sheet from tm_Articulos. Each row merges the whole record with PROD and NCOC
         * translations, per-tariff price and tax, InfoExtra and its per-language texts. Only names
         * listed in the headers become columns.
         */
        private gsGenericImportExport.XLSContent getArticulos(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();
            String[] ins;

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from tm_Articulos order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            ins = new String[]{"0.*", "1.*", "2.*", "3.*", "4.*", "5.*"};

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                // No column list is passed here, so _cv1 carries every column the pBasics helper
                // returns, not just the header names.
                ContentValues _cv1 = pBasics.getRecordWithoutImagesHexColor(GDS.GetCursor().getCursor());
                ContentValues _cv2 = getArticuloTranslations(languages, GDS.GetCursor().getString(getKey("Codigo",false)));
                ContentValues _cv3 = getArticuloCocinaTranslations(languages, GDS.GetCursor().getString(getKey("Codigo",false)));
                // Each product row runs two more tm_ queries here and on the next line, on top of
                // the translation lookups, so the work grows with the number of products.
                ContentValues _cv4 = getArticuloPrices(GDS.GetCursor().getString(getKey("Codigo",false)));
                ContentValues _cv5 = getArticuloInfoPath(GDS.GetCursor().getString("Codigo"));

                ContentValues _cv6 = getArticuloInfoPathTranslations(languages, GDS.GetCursor().getString("Codigo"));

                values.add(joinContentValues(ins, new ContentValues[]{_cv1,_cv2,_cv3,_cv4,_cv5,_cv6}));

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            gsGenericImportExport.XLSContent ART = new gsGenericImportExport.XLSContent();
            ArrayList<String> headers = new ArrayList<>();

            headers.addAll(Arrays.asList(new String[]{"Codigo", "Nombre"}));
            for (int i : languages) {headers.add("Translation_" + i);}
            headers.addAll(Arrays.asList(new String[]{"NombreCocina"}));
            for (int i : languages) {headers.add("TranslationKitchen_" + i);}
            headers.addAll(Arrays.asList(new String[]{"Familia", "Color", "Estado", "Visible", "Balanza", "Tipo", "PrecioLibre", "CodBarras", "IVA", "IVA2"}));
            headers.addAll(Arrays.asList(new String[]{"Favorito", "AgeVerification", "GrupoProd", "FuerzaSuplementos", "FuerzaModificadores", "PerteneceA", "HasChildren", "TipoPack", "Orden"}));
            headers.addAll(Arrays.asList(new String[]{"ControlaStock", "Devolucion", "StMax", "StMin", "UVendidas", "VenderSinStock", "UnidadCodigo", "UnidadValor", "UnidadDefecto", "VendingCode","OrderCocina", "IdFiscal"}));

            // Tariff columns come from tm_Tarifas, while the row values come from
            // tm_TarifasArticulos. A price lands under a column only when its Codigo_Tarifa equals
            // a tm_Tarifas Codigo.
            for (String s : getPrices()) { headers.add(s);}

            headers.addAll(Arrays.asList(new String[]{"InfoExtra"}));
            for (int i : languages) {headers.add("InfoExtra_" + i);}

            ART.columns = headers.toArray(new String[headers.size()]);
            ART.cv = values;
            ART.sheetname = "Products";

            return ART;
        }

        /**
         * Prices sheet: one row per tm_Articulos record, including products with no price rows,
         * whose row then holds only CodigoArticulo. The columns are CodigoArticulo followed by
         * getPrices().
         */
        private gsGenericImportExport.XLSContent getTarifas(){

            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            ArrayList<Integer> languages = getLanguages();

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("SELECT * from tm_Articulos order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            while(!GDS.GetCursor().getCursor().isAfterLast()){

                ContentValues _cv1 = getArticuloPricesFull(GDS.GetCursor().getString("Codigo"));

                values.add(_cv1);

                GDS.GetCursor().moveToNext();
            }
            GDS.CloseDataConnection();
            GDS.Destroy();

            gsGenericImportExport.XLSContent TARIFF = new gsGenericImportExport.XLSContent();

            ArrayList<String> headers = new ArrayList<>();
            headers.addAll(Arrays.asList(new String[]{"CodigoArticulo"}));

            headers.addAll(Arrays.asList(getPrices()));


            TARIFF.columns = headers.toArray(new String[headers.size()]);
            TARIFF.cv = values;
            TARIFF.sheetname = "Prices";

            return TARIFF;
        }

        /**
         * Collects language codes from positions 0 to count-2, leaving out the last position. A
         * count of 3 gives the codes at positions 0 and 1; a count of 0 or 1 gives an empty list
         * and no per-language columns.
         */
        private ArrayList<Integer> getLanguages(){

            ArrayList<Integer> languages = new ArrayList<>();

            int cCount = cTranslations.GetCount();
            for (int i=0;i<cCount-1;i++){
                languages.add(cTranslations.GetLanguageCodeAtPos(i));
            }

            return languages;
        }

        /**
         * Puts one Translation_<code> entry per language, holding the PROD text for the product.
         * Languages [1, 2] give Translation_1 and Translation_2.
         */
        private ContentValues getArticuloTranslations(ArrayList<Integer> languages, String CodigoArticulo){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("Translation_" + i, cTranslations.GetTranslationForClassCode("PROD",CodigoArticulo,i));
            }

            return _cv;
        }

        /**
         * Same pattern with class code NCOC, under TranslationKitchen_<code> keys that match the
         * NombreCocina translation headers.
         */
        private ContentValues getArticuloCocinaTranslations(ArrayList<Integer> languages, String CodigoArticulo){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("TranslationKitchen_" + i, cTranslations.GetTranslationForClassCode("NCOC",CodigoArticulo,i));
            }

            return _cv;
        }

        /**
         * Uses the Pad lookup instead of the plain one; its results fill the InfoExtra_<code>
         * columns of the Products sheet.
         */
        private ContentValues getArticuloInfoPathTranslations(ArrayList<Integer> languages, String CodigoArticulo){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("InfoExtra_" + i, cTranslations.GetTranslationPadForClassCode("PROD",CodigoArticulo,i));
            }

            return _cv;
        }

        /**
         * MODC translations keyed Translation_<code>, merged into the Modifiers sheet.
         */
        private ContentValues getModifiersTranslations(ArrayList<Integer> languages, String CodigoModificador){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("Translation_" + i, cTranslations.GetTranslationForClassCode("MODC",CodigoModificador,i));
            }

            return _cv;
        }

        /**
         * MODV translations under the same Translation_<code> keys, used for the ModifiersValues
         * sheet.
         */
        private ContentValues getModifiersValuesTranslations(ArrayList<Integer> languages, String CodigoModificador){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("Translation_" + i, cTranslations.GetTranslationForClassCode("MODV",CodigoModificador,i));
            }

            return _cv;
        }

        /**
         * FAMI translations for the Departments sheet.
         */
        private ContentValues getFamiliaTranslations(ArrayList<Integer> languages, String CodigoFamilia){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("Translation_" + i, cTranslations.GetTranslationForClassCode("FAMI",CodigoFamilia,i));
            }

            return _cv;
        }

        /**
         * Pad-variant FAMI lookup for the Departments sheet's InfoExtra_<code> columns.
         */
        private ContentValues getFamiliaInfoPathTranslations(ArrayList<Integer> languages, String CodigoFamilia){

            ContentValues _cv = new ContentValues();

            for (int i:languages) {
                _cv.put("InfoExtra_" + i, cTranslations.GetTranslationPadForClassCode("FAMI",CodigoFamilia,i));
            }

            return _cv;
        }

        /**
         * Returns at most one key, InfoExtra, taken from the first matching tm_FamiliasPad row.
         * When no row matches it returns an empty ContentValues, which leaves that cell without a
         * value.
         */
        private ContentValues getFamiliaInfoPath(String CodigoFamilia){

            ContentValues _cv = new ContentValues();

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            // Single quotes are doubled so the code stays inside the SQL literal
            GDS.setQuery("select * from tm_FamiliasPad where Codigo = '" + String.valueOf(CodigoFamilia).replace("'", "''") +"'");
            GDS.ActivateDataConnection();

            if(GDS.GetCursor()!=null && GDS.GetCursor().getCount() > 0) {
                GDS.GetCursor().moveToFirst();
                _cv.put("InfoExtra", GDS.GetCursor().getString("Info"));
            }

            GDS.CloseDataConnection();
            GDS.Destroy();

            return _cv;
        }

        /**
         * Builds two column names per tm_Tarifas record, ordered by Codigo. Tariffs 01 and 02 give
         * Tariff_01_price, Tariff_01_tax, Tariff_02_price, Tariff_02_tax.
         */
        private String[] getPrices(){

            ArrayList<String> PRICES = new ArrayList<>();

            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("select * from tm_Tarifas order by Codigo asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            while(!GDS.GetCursor().getCursor().isAfterLast()){
                PRICES.add("Tariff_" + GDS.GetCursor().getString("Codigo") +"_price");
                PRICES.add("Tariff_" + GDS.GetCursor().getString("Codigo") +"_tax");
                GDS.GetCursor().moveToNext();
            }

            GDS.CloseDataConnection();
            GDS.Destroy();

            return PRICES.toArray(new String[PRICES.size()]);
        }

        /**
         * Reads every tm_TarifasArticulos row for one product. It stores Importe as a double under
         * Tariff_<tariff>_price and Impuesto as a string under Tariff_<tariff>_tax. If two rows
         * share a tariff code, the later put replaces the earlier one.
         */
        private ContentValues getArticuloPrices(String CodigoArticulo){

            ContentValues _cv = new ContentValues();
            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            // Doubling quotes keeps the code inside the literal: A'B is sent as 'A''B'.
            GDS.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(CodigoArticulo).replace("'", "''") +"' order by Codigo_Tarifa asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            while(!GDS.GetCursor().getCursor().isAfterLast()){
                _cv.put("Tariff_" + GDS.GetCursor().getString("Codigo_Tarifa") + "_price", GDS.GetCursor().getDouble("Importe"));
                _cv.put("Tariff_" + GDS.GetCursor().getString("Codigo_Tarifa") + "_tax", GDS.GetCursor().getString("Impuesto"));
                GDS.GetCursor().moveToNext();
            }

            GDS.CloseDataConnection();
            GDS.Destroy();

            return _cv;
        }

        /**
         * Same lookup as getFamiliaInfoPath, against tm_ArticulosPad.
         */
        private ContentValues getArticuloInfoPath(String CodigoArticulo){

            ContentValues _cv = new ContentValues();
            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("select * from tm_ArticulosPad where Codigo = '" + String.valueOf(CodigoArticulo).replace("'", "''") +"'");
            GDS.ActivateDataConnection();

            if(GDS.GetCursor()!=null && GDS.GetCursor().getCount() > 0) {
                GDS.GetCursor().moveToFirst();
                _cv.put("InfoExtra", GDS.GetCursor().getString("Info"));
            }

            GDS.CloseDataConnection();
            GDS.Destroy();

            return _cv;
        }

        /**
         * Same reads as getArticuloPrices, plus a CodigoArticulo key so each Prices sheet row
         * names its product.
         */
        private ContentValues getArticuloPricesFull(String CodigoArticulo){

            ContentValues _cv = new ContentValues();
            gsGenericDataSource GDS = new gsGenericDataSource(null);
            GDS.setConnectionId("main");
            GDS.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + String.valueOf(CodigoArticulo).replace("'", "''") +"' order by Codigo_Tarifa asc");
            GDS.ActivateDataConnection();
            GDS.GetCursor().moveToFirst();

            // The article code is taken from the parameter, so an article with no price rows
            // still gets its code.
            _cv.put("CodigoArticulo", CodigoArticulo);

            while(!GDS.GetCursor().getCursor().isAfterLast()){
                _cv.put("Tariff_" + GDS.GetCursor().getString("Codigo_Tarifa")+ "_price", GDS.GetCursor().getDouble("Importe"));
                _cv.put("Tariff_" + GDS.GetCursor().getString("Codigo_Tarifa") + "_tax", GDS.GetCursor().getString("Impuesto"));
                GDS.GetCursor().moveToNext();
            }

            GDS.CloseDataConnection();
            GDS.Destroy();

            return _cv;
        }

        // Each entry is "<index>.<key>": copies that key (or all keys for "*") from CVS[index]
        private ContentValues joinContentValues(String[] insert, ContentValues[] CVS){

            ContentValues _cv = new ContentValues();

            for (String i : insert) {

                // Only one character is read as the index, so sources are limited to positions 0
                // to 9. For "1.Nombre", ipos is 1, and substring(2) drops the dot to leave Nombre.
                int ipos = Integer.parseInt(i.substring(0,1));
                i = i.substring(2);

                if (pBasics.isEquals("*",i)) {
                    // putAll replaces existing keys, so when sources share a key name, the value
                    // from the later insert entry wins.
                    _cv.putAll(CVS[ipos]);
                }
                else
                {
                    // get returns null for both a missing key and a stored null; both cases become
                    // an explicit null entry.
                    Object o = CVS[ipos].get(i);
                    if (o==null){
                        _cv.putNull(i);
                    } else {

                        // Only these nine types are copied; a value of any other type is skipped,
                        // so its key is absent from the result.
                        if (o instanceof String) _cv.put(i, (String) o);
                        if (o instanceof Byte) _cv.put(i, (Byte) o);
                        if (o instanceof Short) _cv.put(i, (Short) o);
                        if (o instanceof Integer) _cv.put(i, (Integer) o);
                        if (o instanceof Long) _cv.put(i, (Long) o);
                        if (o instanceof Float) _cv.put(i, (Float) o);
                        if (o instanceof Boolean) _cv.put(i, (Boolean) o);
                        if (o instanceof Double) _cv.put(i, (Double) o);
                        if (o instanceof byte[]) _cv.put(i, (byte[]) o);

                    }
                }
            }

            return _cv;
        }

        /**
         * Returns key as it is when translations is false and appends "T" when it is true.
         */
        private String getKey(String key, boolean translations){
            if (!translations) return key;
            return key + "T";
        }

        /**
         * Reads the CAJA config value and falls back to "01" when it is null or empty.
         */
        private String getCaja(){
            String CAJA = gsConfigData.GetConfig("CAJA","CAJA");
            if (!pBasics.isNotNullAndEmpty(CAJA)) CAJA = "01";
            return CAJA;
        }

        /**
         * Runs on the UI thread: it closes the progress dialog before the callback shows its
         * result message, so the two dialogs never stack.
         */
        protected void onPostExecute(Boolean result) {
            dialog.cancel();
            if (onTaskCompleted!=null){
                onTaskCompleted.TaskCompleted(result);
            }
        }

    }

    /**
     * These generic page hooks stay empty from here to CreateToolBar, because the page builds its
     * content in ManuallyCreateComponents instead.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateToolBar() {

    }

    /**
     * The page never blocks closing.
     */
    @Override
    public Boolean CanClose() {
        return true;
    }

    /**
     * Callback type for setOnRestartEvent.
     */
    public interface OnRestartEvent{
        public void OnRestart();
    }

    /**
     * Request passed to cCallExport. Mode is a boxed Integer and stays null until
     * ActivityBackExecute matches an option.
     */
    public class cCallExportInfo{
        String Path;
        String File;
        Integer Mode;
    }
}
