/*
 * Presents a picker of downloadable demo data sets for the setup assistant and loads the one the
 * user picks. fillDemosList asks the REST service for the demo catalogue and keeps the entries
 * whose product string matches. If nothing usable arrives it falls back to a fixed list,
 * optionally adds a local-file entry, and then rebuilds the temporary TMP_DEMOS table that feeds
 * the button grid. Selecting a grid row asks for confirmation and hands the row's path and size to
 * cBulkImport; on success IsDemoLoaded is set and the registered OnDemoLoadedListener is told the
 * outcome once the result message finishes. When the page closes after a demo was loaded, CanClose
 * resets cash-register configuration, sequences, caches, permissions and queued requests around
 * the imported data.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetDemos;
import com.zenvatix.siocloud.commons.structs.cDemo;
import com.zenvatix.siocloud.commons.sync.cQueuePersistence;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.components.cBulkImport;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.util.ArrayList;

/**
 * Grid-kind data page hosted inside an assistant container; its data source "main" holds
 * TMP_DEMOS, and its view "main" holds the caption label, the reload button and the demo grid.
 */
public class aDemos extends gsGenericData
{
    protected String ValorAnterior = "";


    /**
     * Data source "main", assigned by CreateCustomTable; DemosToTable uses it, so
     * CreateCustomTable must have run before any rows are inserted, otherwise the insert fails
     * inside the catch and only an error message appears.
     */
    gsGenericDataSource TTable;

    /**
     * One catalogue entry before it is written to TMP_DEMOS. Estado is "A" for enabled entries and
     * "I" for disabled ones, and Idioma is the language code that DemosToTable turns into a flag
     * picture, with -2 marking the local-file entry. FilePath is either a download location or the
     * literal "FILE", and FileSize is handed to cBulkImport unchanged.
     */
    public static class DatosDemoReg
    {
        public String Descripcion;
        public String DescripcionExtendida;
        public int Idioma;
        public String Estado;
        public String FilePath;
        public int FileSize;
    }

    /**
     * Working list replaced by each fillDemosList call; it is null until the first call, and
     * DemosToTable returns without touching the table in that case.
     */
    protected ArrayList<DatosDemoReg> DEMOS;

    /**
     * Empty overrides: this page adds no actions, filter bar, footer bar or toolbar of its own.
     */
    @Override
    public void CreateActions()
    {
    }

    @Override
    public void CreateFilterBar()
    {
    }

    @Override
    public void CreateFooterBar()
    {
    }

    @Override
    public void CreateToolBar()
    {
    }



    protected gsAbstractEditGridView eGV;

    /**
     * Declares the TMP_DEMOS columns on data source "main", lays out the caption label, reload
     * button and demo grid, wires the grid to those columns and finally creates the table itself.
     */
    @Override
    public void CreateFields()
    {
        // The two flags are reused as the required and unique arguments: FilePath, Descripcion,
        // DescripcionExtendida and FileSize pass true as required, while Estado, Idioma and Orden
        // pass false for both, and no field is marked unique.
        Boolean _Required = true;
        Boolean _Unique = false;

        FieldAdd("main", "FilePath", "DM_NOMBRE_60", _Required, _Unique);
        FieldAdd("main", "Descripcion", "DM_NOMBRE_60", _Required, _Unique);
        FieldAdd("main", "Estado", "DM_NOMBRE_60", _Unique, _Unique);
        // Idioma uses the image domain because its column stores the flag drawable bytes written
        // by DemosToTable, not the numeric language code kept in DatosDemoReg.
        FieldAdd("main", "Idioma", "DM_IMAGEN", _Unique, _Unique);
        FieldAdd("main", "DescripcionExtendida", "DM_NOMBRE_60", _Required, _Unique);
        FieldAdd("main", "FileSize", "DM_NUMERIC_0DEC", _Required, _Unique);
        FieldAdd("main", "Orden", "DM_NOMBRE_60", _Unique, _Unique);

        //Label
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null,
                50, 90,
                -1, ViewGroup.LayoutParams.WRAP_CONTENT,
                cCommon.getLanguageString(R.string.Demos),
                null, true, "",
                0
        );

        //Reload Button
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null,
                50, 100,
                -2, 65,
                cCommon.getLanguageString(R.string.Recargar),
                null, false, "",
                0
        );

        //Demo list
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Demos", null,
                50, 110,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                cCommon.getLanguageString(R.string.Lista_de_demos),
                GetDataSourceFindById("main"), true, "",
                0
        );



        // Binds the grid to the columns: FilePath is the item code, Idioma the picture, Estado the
        // selection field, and Descripcion and DescripcionExtendida the two text lines. The grid
        // normally shows two columns, one in the low layout, and four rows, with no order field.
        gsEditor G1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Demos");
        G1.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        G1.setGridItemsType("Button");
        G1.setGridViewKind(pEnum.GridViewKind.ListWithImage);
        G1.setGridCellsCanDecreaseSize(true);
        G1.setGridCellsCanIncreaseSize(true);
        G1.setGridCols(2);
        G1.setGridColsLow(1);
        G1.setGridRows(4);
        G1.setGridItemsWidth(100);
        G1.setGridItemsHeight(100);
        G1.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        G1.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("FilePath"));
        G1.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Idioma"));
        G1.setFieldOrder(null);
        G1.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        G1.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Descripcion"));
        G1.setFieldTextoExtended(GetDataSourceFindById("main").FieldCollectionFindByName("DescripcionExtendida"));
        // Auto edit is turned off; reacting to a picked item is left to the select listener that
        // ViewInitialized installs.
        G1.setGridAutoEdit(false);

        //Le cambio el layout a la etiqueta
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        // The reload button re-fetches the whole catalogue through OECCL, which also rebuilds
        // TMP_DEMOS when the reply arrives.
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OECCL);

        // Creates TMP_DEMOS right away, still empty; fillDemosList_online drops and recreates it
        // again after every catalogue fetch.
        CreateCustomTable();
    }

    @Override
    public void CreateDataConnection()
    {

        // Registers data source "main", the one every lookup in this page uses to reach TMP_DEMOS.
        QueryAdd("main", "", "internal");       //Table adapter

    }

    /**
     * Click listener for the reload button; it simply restarts fillDemosList.
     */
    protected gsEditor.OnEditorControlClickListener OECCL = new gsEditor.OnEditorControlClickListener()
    {
        @Override
        public void onClick(Object sender, gsEditor editor)
        {
            fillDemosList();
        }
    };

    protected void CreateValores()
    {

    }

    /**
     * Drops and recreates TMP_DEMOS, so every call discards the previous rows, then leaves SELECT
     * * FROM TMP_DEMOS as the source query of data source "main". Any exception from these
     * statements is shown to the user as an error message and the method returns without
     * rethrowing.
     */
    protected void CreateCustomTable()
    {
        try
        {
            String CreateString="";
            TTable = GetDataSourceFindById("main");

            CreateString = "DROP TABLE [TMP_DEMOS]";
            TTable.setQuery(CreateString);
            TTable.ExecuteSQL();

            CreateString = "CREATE TABLE [TMP_DEMOS] (\n";
            CreateString = CreateString + "  [FilePath] nvarchar(255)\n";
            CreateString = CreateString + ", [Descripcion] nvarchar(255)\n";
            CreateString = CreateString + ", [Estado] nvarchar(1)\n";
            // Idioma is an image column holding flag bytes, and Orden is written as 0 for every
            // row by DemosToTable.
            CreateString = CreateString + ", [Idioma] image\n";
            CreateString = CreateString + ", [Orden] int\n";
            CreateString = CreateString + ", [DescripcionExtendida] nvarchar(255)\n";
            CreateString = CreateString + ", [FileSize] int\n";
            CreateString = CreateString + ");";

            TTable.setQuery(CreateString);
            TTable.ExecuteSQL();

            // The select query is only set here, not executed.
            CreateString = "SELECT * FROM TMP_DEMOS";

            TTable.setQuery(CreateString);

        }
        catch (Exception ex)
        {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Copies DEMOS into TMP_DEMOS: clears the table, inserts every enabled entry that passes the
     * product-line filter, then refreshes the cursor. Entries with Estado "I" never reach the
     * table, so disabled catalogue demos are not listed at all.
     */
    protected void DemosToTable()
    {
        try
        {
            if (DEMOS == null)
                return;

            TTable.ClearData("[TMP_DEMOS]");

            for (DatosDemoReg dato : DEMOS)
            {
                if (pBasics.isEquals(dato.Estado, "A"))
                {
                    // Skip demos that belong to the other product line
                    Boolean saveCurrDemo = true;
                    switch (cMain.currentPragma.PRAGMAKIND)
                    {
                        case pulsa_cashr_market:
                        case pulsa_cli_market:
                        case pulsa_market:
                            saveCurrDemo = !dato.FilePath.contains("multidata");
                            break;
                        case sampos_cashr_market:
                        case sampos_cli_market:
                        case sampos_market:
                            saveCurrDemo = !dato.FilePath.contains("pulsa");
                            break;
                        default:
                            saveCurrDemo = true;
                            break;
                    }

                    if (saveCurrDemo)
                    {
                        ContentValues NewRec = new ContentValues();

                        NewRec.put("FilePath", dato.FilePath);
                        NewRec.put("Descripcion", dato.Descripcion);
                        NewRec.put("DescripcionExtendida", dato.DescripcionExtendida);
                        NewRec.put("FileSize", dato.FileSize);
                        NewRec.put("Estado", dato.Estado);

                        // Turns the language code into a flag picture stored as bytes; -2 is the
                        // local-file entry and -1 other languages. A code with no case, for
                        // example 2, leaves Idioma unset, so that row is inserted without a
                        // picture.
                        switch (dato.Idioma)
                        {
                            case -2: //USB
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_usb_big))); //Pendrive
                                break;
                            case -1: //Others
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_oth_big)));
                                break;
                            case 0: //Español
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_esp_big)));
                                break;
                            case 1: //Catalán
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_cat_big)));
                                break;
                            case 4: //Inglés
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_eng_big)));
                                break;
                            case 5: //Francés
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_fra_big)));
                                break;
                            case 6: //Alemán
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_ale_big)));
                                break;
                            case 18: //Japonés
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_jpn_big)));
                                break;
                            case 19: //Latinoamericano
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_lat_big)));
                                break;
                            case 12: //Inglés-USA
                                NewRec.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_usa_big)));
                                break;
                        }


                        // Orden is constant, so the rows carry no order value of their own.
                        NewRec.put("Orden", 0);
                        TTable.Insert("TMP_DEMOS", NewRec);

                    }//saveCurrDemo
                }
            }

            // Re-reads the cursor once after all inserts; when an exception interrupts the loop
            // this step is skipped and the error message is shown instead.
            TTable.RefreshCursor();
        }
        catch (Exception ex)
        {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void LoadSelection()
    {

    }

    private Boolean SaveSelection()
    {
        return true;
    }

    /**
     * True by default; when a caller sets it to false, CanClose additionally marks the assistant
     * as finished in CLNT configuration after a demo load.
     */
    public boolean isAsistente = true;
    protected boolean IsConnected = false;

    /**
     * Inflates the assistant page layout into contenedor and puts the localized title into its
     * caption and card caption. Because inflate is given a parent, it attaches to it and returns
     * that parent, so TMP holds contenedor itself and viewRoot is set to the page body;
     * this.context must already be assigned, which the constructor does first.
     */
    public void InstantiatePage(LinearLayout contenedor, int title)
    {

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage, contenedor);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(title));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(title));

    }

    /**
     * The container passed to InstantiatePage, kept so Close can empty it.
     */
    private LinearLayout TMP;

    /**
     * Runs the base close first, then removes every child from the container and drops the
     * reference; a second call skips the clearing because TMP is then null.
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
     * Alternative action handler installed by the constructor; it returns false for every action,
     * handling none of them.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction Action)
        {
            switch (Action.getAction())
            {
                default:
                    return false;
            }

        }

    };

    /**
     * Sets the context before InstantiatePage because the inflater is fetched from it, registers
     * "Codigo" as key, and marks the page as a single-layout grid. It also points the host
     * activity's help at the demo help text and takes the activity menu and form from
     * ActivityDirectory.
     */
    public aDemos(Object contenedor, Context _C, cSiodroidActivity ActivityDirectory)
    {
        super(null);
        this.context = _C;
        Claves.add("Codigo");
        InstantiatePage((LinearLayout) contenedor, R.string.CargaDemo);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        ActivityDirectory.setHelpCaption(R.string.Ayuda___CargaDemo);
        ActivityDirectory.setHelpMessage(R.string.HELPDEMO);

        ActivityDirectory.setSHelpCaption("Ayuda___CargaDemo");
        ActivityDirectory.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Demo));

        pEnum.pageLayout _PageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = ActivityDirectory.ActivityMenu;
        ActivityForm = ActivityDirectory;
        setOnDataActionAlternative(ODAEL_MODULE);
    }


    /**
     * Starts the catalogue fetch and installs the grid's select listener. The listener acts only
     * when the "main" cursor sits on a row, position 0 or more, and then branches on that row's
     * FilePath: "FILE" opens a file picker for a local archive, and anything else is treated as a
     * download location. Both branches ask the user to confirm before cBulkImport starts.
     */
    @Override
    public void ViewInitialized()
    {
        fillDemosList();

        gsEditor G1 = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Demos");
        ((gsAbstractEditGridView) G1.getComponentReference()).setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener()
        {
            @Override
            public void onSelect(Object sender, Object control, boolean selected, int layer)
            {
                gsGenericDataSource C1 = GetDataSourceFindByIdNoCreate("main");

                if (C1.GetCursor().getCursor().getPosition() >= 0)  //Only when a record is selected
                {
                    String filePath = C1.GetCursor().getString("FilePath");
                    // The local-file entry added by addUSBDemo carries the literal "FILE" path,
                    // which routes it to the file picker.
                    if (pBasics.isEquals("FILE", filePath))
                    {
                        //Seleccionamos un archivo del USB
                        ((cSiodroidActivity) ActivityForm).LaunchFileSelectorDirectory("OPENDEMO", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener()
                        {
                            @Override
                            public void FileSelected(int resultCode, final String path, final String file, final String infoExtra)
                            {
                                // Only a successful pick continues; any other result code ends the
                                // flow without a question or an import.
                                if (resultCode == Activity.RESULT_OK)
                                {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemoArchivo), getContext(), new pQuestion.OnDialogResult()
                                    {
                                        @Override
                                        public void onResult(Object source, pQuestion.DialogResult dr)
                                        {
                                            if (dr == pQuestion.DialogResult.OK)
                                            {
                                                try
                                                {
                                                    // The picker returns directory and file name
                                                    // separately, and they are joined exactly as given,
                                                    // with no separator added between them.
                                                    final String fullfilePath = path + file;

                                                    Integer _FileSize = -1;

                                                    //Copy files bulk import
                                                    cBulkImport.cBulkImportParams BIP = new cBulkImport.cBulkImportParams();
                                                    BIP.FilePath = "file://" + fullfilePath;
                                                    BIP.FileSize = _FileSize;
                                                    cBulkImport task = new cBulkImport();


                                                    // Completion handler: success and failure each
                                                    // install a one-shot message callback before showing
                                                    // the result, so pMessage already holds it when the
                                                    // message is shown. The callback clears itself first
                                                    // so later messages do not trigger it again; only
                                                    // success sets IsDemoLoaded, which CanClose checks.
                                                    task.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                                                        @Override
                                                        public void TaskCompleted(Boolean TaskResult) {
                                                            if (TaskResult)
                                                            {
                                                                // Set call before exec
                                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                                    @Override
                                                                    public void MessageCallback() {
                                                                        pMessage.setOnMessageCallback(null);
                                                                        IsDemoLoaded = true;
                                                                        // The sender passed to the listener is the anonymous
                                                                        // OnMessageCallback object, because this refers to
                                                                        // that inner class here.
                                                                        if (onDemoLoadedListener!=null)
                                                                            onDemoLoadedListener.onDemoLoaded(this, true);
                                                                    }
                                                                });
                                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Correctamente));
                                                            } else {
                                                                // Set call before exec
                                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                                    @Override
                                                                    public void MessageCallback() {
                                                                        pMessage.setOnMessageCallback(null);
                                                                        if (onDemoLoadedListener!=null)
                                                                            onDemoLoadedListener.onDemoLoaded(this, false);
                                                                    }
                                                                });
                                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                                            }
                                                        };
                                                    });
                                                    // Starts the import; its outcome arrives only
                                                    // through TaskCompleted.
                                                    task.execute(BIP);
                                                }
                                                catch (Exception ex)
                                                {
                                                    // Post exception on main thread
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Failures while building or starting the import are
                                                            // reported on the main looper with the failure text;
                                                            // the listener is not notified and IsDemoLoaded
                                                            // keeps its previous value.
                                                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    else
                    {
                        //Remainder that we are going to update database
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemo), getContext(), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object source, pQuestion.DialogResult dr)
                            {
                                if (dr == pQuestion.DialogResult.OK)
                                {
                                    try
                                    {
                                        // Re-reads the selected row from data source "main" at
                                        // confirmation time, so the values come from wherever the
                                        // cursor sits when the user answers.
                                        String filePath = GetDataSourceFindByIdNoCreate("main").GetCursor().getString("FilePath");
                                        Integer _FileSize = GetDataSourceFindByIdNoCreate("main").GetCursor().getInt("FileSize");
                                        // Point to the v2 demo folder
                                        if (filePath != null)
                                            filePath = filePath.replace("/demos/","/demos_v2/");
                                        //Copy files bulk import
                                        cBulkImport.cBulkImportParams BIP = new cBulkImport.cBulkImportParams();
                                        // Catalogue and fallback paths are redirected from /demos/
                                        // to /demos_v2/ before import; for example a path ending
                                        // /demos/USA/x becomes /demos_v2/USA/x, and a path without
                                        // /demos/ is left unchanged. The size comes from the row's
                                        // FileSize column.
                                        BIP.FilePath = filePath;
                                        BIP.FileSize = _FileSize;
                                        cBulkImport task = new cBulkImport();

                                        // Same completion handling as the file branch: one-shot
                                        // message callback, IsDemoLoaded set only on success, and
                                        // the listener told true or false.
                                        task.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                                            @Override
                                            public void TaskCompleted(Boolean TaskResult) {
                                                if (TaskResult)
                                                {
                                                    // Set call before exec
                                                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                        @Override
                                                        public void MessageCallback() {
                                                            pMessage.setOnMessageCallback(null);
                                                            IsDemoLoaded = true;
                                                            if (onDemoLoadedListener!=null)
                                                                onDemoLoadedListener.onDemoLoaded(this, true);
                                                        }
                                                    });
                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Correctamente));
                                                } else {
                                                    // Set call before exec
                                                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                        @Override
                                                        public void MessageCallback() {
                                                            pMessage.setOnMessageCallback(null);
                                                            if (onDemoLoadedListener!=null)
                                                                onDemoLoadedListener.onDemoLoaded(this, false);
                                                        }
                                                    });
                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                                }
                                            };
                                        });
                                        task.execute(BIP);

                                    }
                                    catch (Exception ex)
                                    {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This error path appends a trailing newline to the
                                                // failure text; otherwise it matches the file
                                                // branch.
                                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente) + "\n");
                                            }
                                        });
                                    }

                                }
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Set true only after a successful import's message callback runs; nothing in this class
     * resets it, and CanClose uses it to decide whether to reset configuration.
     */
    public boolean IsDemoLoaded=false;

    /**
     * Replaces DEMOS with a fresh empty list and starts the asynchronous fetch; the grid table is
     * rebuilt only when the response arrives, not here.
     */
    protected void fillDemosList()
    {

        //Fill data from internet
        DEMOS = new ArrayList<>();
        fillDemosList_online();


    }

    /**
     * Requests the catalogue and handles the reply on the main looper, where DEMOS and the table
     * are touched. On success two passes over the returned array keep only entries with the
     * matching product string: first those in the current language, then all others. For example,
     * with current language 0 and entries in 12, 0 and 18, DEMOS ends up in the order 0, 12, 18;
     * enabled entries get Estado "A", the rest "I".
     */
    protected void fillDemosList_online() {
        cRestfulGetDemos restfulDemos = new cRestfulGetDemos();
        restfulDemos.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object o, cRestfulBase.RequestResultStatus RRS, Object _Object) {
                // Post to main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than Succesful skips both passes and leaves DEMOS
                        // empty, which triggers the fallback list below.
                        if (RRS == cRestfulBase.RequestResultStatus.Succesful) {
                            // Filter by language
                            for (cDemo dem : (cDemo[]) _Object) {
                                if (pBasics.isEquals("siodroid", dem.product)) {
                                    if (cCommon.GetIdioma() == dem.language) {
                                        if (pBasics.isEquals("true", dem.enabled))
                                            DEMOS.add(addDatosDemo(dem.shortname, dem.longname, "A", dem.url, dem.size, dem.language));
                                        else
                                            DEMOS.add(addDatosDemo(dem.shortname, dem.longname, "I", dem.url, dem.size, dem.language));
                                    }
                                }
                            }
                            // Filter others
                            for (cDemo dem : (cDemo[]) _Object) {
                                if (pBasics.isEquals("siodroid", dem.product)) {
                                    if (cCommon.GetIdioma() != dem.language) {
                                        if (pBasics.isEquals("true", dem.enabled))
                                            DEMOS.add(addDatosDemo(dem.shortname, dem.longname, "A", dem.url, dem.size, dem.language));
                                        else
                                            DEMOS.add(addDatosDemo(dem.shortname, dem.longname, "I", dem.url, dem.size, dem.language));
                                    }
                                }
                            }
                        }
                        // Fall back to the built-in demos when none were received
                        if (DEMOS.size() == 0)
                            fillDemosList_offline();
                        // The fallback runs whenever DEMOS is still empty, whether the request
                        // failed or no entry matched. Then the local-file entry, the table rebuild
                        // and the inserts run on every reply in that order, since DemosToTable
                        // needs the freshly created table.
                        addUSBDemo();
                        CreateCustomTable();
                        DemosToTable();
                    }
                });
            }

            @Override
            public void onStep(String s) {

            }
        });
        // Starts the request; this method returns before any data arrives.
        restfulDemos.Run();
    }

    /**
     * Fixed list of enabled demos in English (code 12), Spanish (0) and Japanese (18); it adds
     * nothing when DEMOS already holds entries, so it only ever fills an empty list.
     */
    protected void fillDemosList_offline() {
        // Build static demos
        if (DEMOS.size() == 0) {
            // English
            DEMOS.add(addDatosDemo("Bakery", "Bakery demo in English", "A", "http://resources.vendor.example/demos/USA/siodroid-BakeryUSA", 12000617, 12));
            DEMOS.add(addDatosDemo("Fashion", "Fashion demo in English", "A", "http://resources.vendor.example/demos/USA/siodroid-FashionUSA", 13449568, 12));
            DEMOS.add(addDatosDemo("Quick Service", "Quick Service demo in English", "A", "http://resources.vendor.example/demos/USA/siodroid-QuickServiceUSA", 10395689, 12));
            DEMOS.add(addDatosDemo("Table Service", "Table Service demo in English", "A", "http://resources.vendor.example/demos/USA/siodroid-TableServiceUSA", 10501445, 12));
            // Spanish
            DEMOS.add(addDatosDemo("Moda", "Demo de Moda en Español", "A", "http://resources.vendor.example/demos/ESP/siodroid-ModaESP", 13594813, 0));
            DEMOS.add(addDatosDemo("Panadería", "Demo de Panadería en Español", "A", "http://resources.vendor.example/demos/ESP/siodroid-PanaderiaESP", 13604156, 0));
            DEMOS.add(addDatosDemo("Servicio Mesas", "Demo de Servicio de Mesas en Español", "A", "http://resources.vendor.example/demos/ESP/siodroid-ServicioMesasESP", 13604156, 0));
            DEMOS.add(addDatosDemo("Servicio Rápido", "Demo de Servicio Rápido en Español", "A", "http://resources.vendor.example/demos/ESP/siodroid-ServicioRapidoESP", 13644537, 0));
            // Japanese
            DEMOS.add(addDatosDemo("飲食店向け", "飲食店向けデモデータ", "A", "http://resources.vendor.example/demos/JAP/siodroid-DemoHospitalityJAP", 10688267, 18));
        }
    }

    /**
     * Adds the local-file entry only on beta builds: path "FILE" routes its selection to the file
     * picker, size 0 is never used for it, and Idioma -2 gives it the USB picture.
     */
    protected void addUSBDemo() {
        if (cMain.currentPragma.ISBETA) {
            DEMOS.add(addDatosDemo(cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), "A", "FILE", 0, -2));
        }
    }

    /**
     * Plain factory that copies its arguments into a new DatosDemoReg; it does not touch DEMOS, so
     * callers add the result themselves.
     */
    private DatosDemoReg addDatosDemo(String Descripcion, String DescripcionExtendida, String Estado, String FilePath, int FileSize, int Idioma)
    {
        DatosDemoReg ValorDemo = new DatosDemoReg();
        ValorDemo.Descripcion = Descripcion;
        ValorDemo.DescripcionExtendida = DescripcionExtendida;
        ValorDemo.Estado = Estado;
        ValorDemo.FilePath = FilePath;
        ValorDemo.FileSize = FileSize;
        ValorDemo.Idioma = Idioma;
        return ValorDemo;
    }

    /**
     * Registers the single listener told about import outcomes; a later call replaces the earlier
     * one, and null disables notification.
     */
    public void setOnDemoLoadedListener(OnDemoLoadedListener onDemoLoadedListener) { this.onDemoLoadedListener = onDemoLoadedListener; };
    public OnDemoLoadedListener onDemoLoadedListener = null;

    /**
     * Always allows closing. When a demo was imported it first deletes stored images and the
     * computed CAJA sizing keys, reinitializes sequences and defaults, and forces the listed CLNT
     * options. It then creates both cash shifts, clears the cash backup, ensures a CAJA code and
     * clears config, rebuilds permissions, currency, region, marcajes, tax and rate caches, and
     * empties the request queue.
     */
    @Override
    public Boolean CanClose()
    {
        if ((IsDemoLoaded)) {

            //Borrar imagenes
            pImageDir.DeleteAllImages();

            //Delete Computed Concepts from CAJA
            gsConfigData.DelConfig("CAJA", "KEYBOARDSIZE");
            gsConfigData.DelConfig("CAJA", "SHOWTICKETIMAGES");
            gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSROWS");
            gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
            gsConfigData.DelConfig("CAJA", "KEYBOARDKEYSIZE");

            gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSDOCROWS");
            gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");
            gsConfigData.DelConfig("CAJA", "KEYBOARDDOCKEYSIZE");

            //Recuperar configuracion de la secuencia y valores por defecto
            cSecuence.InitializeDefaultValues();

            // These explicit values are written between InitializeDefaultValues and
            // InitializeDevaultValues_New(true), so moving them changes which default
            // initialization runs after them.
            gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
            gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
            gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", "S");
            gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
            gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
            gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
            gsConfigData.SetConfig("CLNT", "CODBARRIMPORTE", "N");

            cSecuence.InitializeDevaultValues_New(true);

            //Abrir Parte
            cTicket.Create_Parte_Caja(false);
            // Called with false and then with true, so both variants of the cash shift are
            // created.
            cTicket.Create_Parte_Caja(true);

             gsConfigData.ClearCajaBackup();


            // The default cash register code "01" is written only when cCore's computed code is
            // not a non-empty string, and this happens before the config clear below.
            if (!pBasics.isNotNullAndEmpty(cCore.getComputedCaja()))
                gsConfigData.SetConfig("CAJA", "CAJA", "01");

            //FORZAMOS A LIMPIAR CONFIG
            gsConfigData.Clear();

            //Clear permission table
            cDBUsuarios.ClearKioskUser();
            // The kiosk user is removed before the permission table is checked.
            cDBUsuarios.CheckPermissionTable();

            cSecuence.InitializeDivisa();
            cSecuence.InitializeRegion();
            cSecuence.InitializeMarcajes();
            cCacheImpuestos.IntializeCache();
            cCacheTarifa.IntializeCache();
            // Per-region data is forced only after currency, region, marcajes, tax and rate caches
            // have been initialized.
            cSecuence.ForceDataPerRegion();

            //Clear any queued requests
            cQueuePersistence.ClearQueuePersistenceElements();

            // Only a page used outside the assistant marks the assistant finished; with
            // isAsistente left true this key is not written.
            if (!isAsistente)
                gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
        }

        return true;

    }

    //Notifies whether a demo was loaded
    public interface OnDemoLoadedListener {
        /**
         * demoLoaded is true after a successful import and false after a failed one; sender is the
         * message callback object, not the page.
         */
        void onDemoLoaded(Object sender, boolean demoLoaded);
    }

}
