/*
 * Shows the terminals stored in t0_Terminales, ordered by Caja, as a grid of buttons, with a Print
 * button and an Edit toolbar action. Edit is handled by ODAEL_MODULE, which opens the inner
 * aTerminales_Card on the same data sources as the list. The card edits Caja, Estado and
 * Descripcion directly. ViewInitialized fills the location, serial and device editors from two
 * JSON text columns, InformationManual and InformationAuto. A before-post hook writes the edited
 * location and serial back into InformationManual as JSON. Print asks for confirmation, then runs
 * the terminal print on the main looper.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;
import com.zenvatix.siodroid.database.cPersistMedios;

public class aTerminales extends gsGenericData {

    /**
     * Holds the view returned by InstantiatePage. It is kept so that Close can empty it and drop
     * the reference.
     */
    private LinearLayout TMP;

    /**
     * context must be assigned before InstantiatePage, which reads it to get the inflater.
     * ODAEL_MODULE is an instance field initializer, so it already exists after super(null)
     * returns and can be registered at the end of this body. Help is set on the activity twice: by
     * resource id and as a string section.
     */
    public aTerminales(Object parent, Context context, cSiodroidActivity ActFinal) {
        super(null);
        this.context = context;
        // Registers "Codigo" as the key column of this list.
        this.Claves.add("Codigo");
        this.InstantiatePage((LinearLayout) parent, R.string.Lista_de_terminales);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        ActFinal.setHelpCaption(R.string.Ayuda___Gestion_de_Terminales);
        ActFinal.setHelpMessage(R.string.HELPTERMINALES);
        ActFinal.setSHelpCaption("Ayuda___Gestion_de_Terminales");
        ActFinal.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Terminales));

        this.ActivityMenu = ActFinal.ActivityMenu;
        this.ActivityForm = ActFinal;
        this.PageLayout = pEnum.pageLayout.Single_Actions;
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Because Parent is passed as root, inflate attaches the assistpage layout to Parent and
     * returns Parent itself. TMP is therefore the container given to the constructor, and the
     * caption and body ids are looked up inside it.
     */
    public void InstantiatePage(LinearLayout Parent, int id_titulo) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, Parent);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(id_titulo));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized title is also used as the card caption.
        this.setCardCaption(cCommon.getLanguageString(id_titulo));

    }

    /**
     * Runs the base close first, then empties the container kept in TMP. Since TMP is the
     * constructor's Parent, this removes every child of that parent, not only the inflated page.
     */
    @Override
    public void Close() {
        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }

        // Called on every close, including when TMP was already null.
        cPersistMedios.Initialize();

    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {

        // Builds the default toolbar against the "main" ids.
        super.CreateDefaultToolBar("main", "main", "main", 0);

        // Looks up the action named "Edit" on the "main" data action. That action is only
        // registered in CreateActions, so it must already exist when this runs.
        this.ToolBarActionAdd("main", this.GetDataActionFindById("main").ActionCollectionFindByName("Edit"));

    }

    /**
     * Caja, Descripcion and Estado are the columns shown in the list. InformationManual and
     * InformationAuto are declared with false, and the card later reads them from the cursor as
     * JSON text.
     */
    @Override
    public void CreateFields() {

        this.FieldAdd("main", "Caja", "DM_CODIGO_20", true, false);

        this.FieldAdd("main", "Descripcion", "DM_NOMBRE_60", true, false);
        this.FieldAdd("main", "Estado", "DM_ESTADO", true, false);

        this.FieldAdd("main", "InformationManual", "DM_NOMBRE_60", false, false);
        this.FieldAdd("main", "InformationAuto", "DM_NOMBRE_60", false, false);

        // The print button gets OCCL_IMPRIMIR as its click listener at the end of this method.
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_imprimir", null, 50, 80, LayoutParams.WRAP_CONTENT, 65, cCommon.getLanguageString(R.string.Imprimir), null, false, "", 0);
        // The grid is bound to the "main" data source, so its buttons come from the rows of the
        // query set up in CreateDataConnection.
        this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Terminales", null, 50, 130, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, cCommon.getLanguageString(R.string.Lista_de_terminales), this.GetDataSourceFindById("main"), true, "", 0);

        gsEditor e_temp = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Terminales");

        // Grid items are ordered by text, which here is the Descripcion field.
        e_temp.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

        e_temp.setGridItemsType("Button");
        e_temp.setGridCellsCanDecreaseSize(true);
        e_temp.setGridCellsCanIncreaseSize(true);
        // Six columns normally, three in the low-columns setting, and four rows, with each cell
        // sized 100 by 100. The cells are allowed to shrink or grow.
        e_temp.setGridCols(6);
        e_temp.setGridColsLow(3);
        e_temp.setGridRows(4);
        e_temp.setGridItemsWidth(100.0);
        e_temp.setGridItemsHeight(100.0);
        e_temp.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);


        // Each button takes its code from Caja and its text from Descripcion. Image, order and
        // selected fields are null, so no column drives those.
        e_temp.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"));
        e_temp.setFieldImage(null);
        e_temp.setFieldOrder(null);
        e_temp.setFieldSelected(null);
        e_temp.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Descripcion"));

        this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_imprimir").setOnControlClickListener(OCCL_IMPRIMIR);

    }

    @Override
    public void CreateDataConnection() {
        // Ordering by Caja gives the grid a stable sequence. The table name tells the data source
        // which table its posts write to.
        this.QueryAdd("main", "SELECT * FROM t0_Terminales order by Caja", "main");
        this.GetDataSourceFindById("main").setTableName("t0_Terminales");

    }

    @Override
    public void CreateActions() {
        // Registers the Edit action at index 0 with ToolBarAction.Edit, which is the value
        // ODAEL_MODULE switches on. The trailing "main" ties it to the main data source.
        super.ActionAdd("main", 0, "Edit", cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit, "main");
    }

    /**
     * The list never blocks closing.
     */
    @Override
    public Boolean CanClose() {
        return true;
    }

    /**
     * Click handler for the print button. It asks the user to confirm, and only an OK result goes
     * on to print; any other answer does nothing.
     */
    gsEditor.OnEditorControlClickListener OCCL_IMPRIMIR = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor editor) {

            pQuestion p = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getLanguageString(R.string.Desea_imprimir_resumen_terminales), context);
            // The result listener is attached before Run so that the answer is caught when the
            // dialog ends.
            p.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        // The print is posted to a Handler on the main looper. The work, and the
                        // Toast in its catch, therefore run on the UI thread after the dialog
                        // callback returns.
                        Handler h = new Handler(context.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception from PrintTerminalData ends here, and the user
                                // is shown a short message with its text.
                                try {
                                    cTerminalInfo.PrintTerminalData();
                                } catch (Exception ex) {
                                    Toast.makeText(context, cCommon.getLanguageString(R.string.Imprimir) + ": " + ex, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
            p.Run();
        }
    };

    /**
     * Inner, non-static card class, so each instance is tied to the aTerminales that creates it in
     * ODAEL_MODULE. It edits one terminal row through the data sources handed to it by
     * setDataSources.
     */
    public class aTerminales_Card extends gsGenericData {

        /**
         * Runs before a post of the main data source. It takes Caja from the old values, and
         * location and serial from the two unbound editors, whose current values are cast to
         * String. It stores the Gson JSON of that object in CV as InformationManual, then returns
         * true.
         */
        protected gsGenericDataSource.OnBeforePost cTerminales_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor cursor, ContentValues CV, ContentValues CV_Old) {

                cTerminalInfo.cTerminalInfoManual manual = new cTerminalInfo.cTerminalInfoManual();

                // CV_Old holds the row as it was before the edit. If the user changes Ed_Caja, the
                // JSON keeps the previous Caja.
                manual.caja = CV_Old.getAsString("Caja");
                manual.ubicacion = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").GetCurrentValue();
                manual.serialnumber = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").GetCurrentValue();

                CV.put("InformationManual", new GsonBuilder().create().toJson(manual, cTerminalInfo.cTerminalInfoManual.class));

                return true;
            }
        };

        /**
         * DataTable and the "Caja" key identify which row of t0_Terminales the card writes. The
         * card is fixed at 430 wide and 500 high, with empty help.
         */
        public aTerminales_Card(Object Parent, Context context) {
            super(null);
            this.DataTable = "t0_Terminales";
            this.Claves.add("Caja");
            this.context = context;
            this.setWindowParent(Parent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(500);
            this.setCardWidth(430);

        }

        @Override
        public void CreateFields() {

            // Only Ed_Caja, Ed_Estado and Ed_Descripcion are bound to data source fields.
            // Ed_Ubicacion and Ed_Serial get a null field, so their values are saved only through
            // the InformationManual JSON built in the before-post hook.
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Caja), this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Descripcion", null, 20, 100, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Descripcion"), "DM_NOMBRE_60", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ubicacion", null, 20, 110, 200, 65, cCommon.getLanguageString(R.string.Ubicacion), null, "DM_NOMBRE_60", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Serial", null, 205, 110, 100, 65, cCommon.getLanguageString(R.string.Serial), null, "DM_NOMBRE_60", 0);


            // Each panel is created before its child editors because those editors look it up by
            // name as their container. Panels 3 and 4 are both created with 203 as their second
            // position value.
            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_0", null, 19, 200, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_20", 0);
            // The device editors have no bound field. They only show values filled from
            // InformationAuto in ViewInitialized.
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Manufacturer", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 20, 200, 200, 65, cCommon.getLanguageString(R.string.Manufacturer), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Product", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 21, 200, 200, 65, cCommon.getLanguageString(R.string.Product), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Model", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0"), 22, 200, 200, 65, cCommon.getLanguageString(R.string.Model), null, "DM_NOMBRE_60", true, 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_1", null, 19, 201, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_OS_Kind", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1"), 20, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Kind), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_OS_Version", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Version), null, "DM_NOMBRE_60", true, 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_2", null, 19, 202, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IP_Local", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2"), 20, 202, 200, 65, cCommon.getLanguageString(R.string.IP_Local), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IP_Server", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2"), 21, 202, 600, 65, cCommon.getLanguageString(R.string.IP_Server), null, "DM_NOMBRE_60", true, 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_3", null, 19, 203, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_LI_Kind", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 20, 201, 300, 65, cCommon.getLanguageString(R.string.LI_Kind), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_LI_License", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_License), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_LI_Persistence", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Persistence), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_LI_Connection", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Connection), null, "DM_NOMBRE_60", true, 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_4", null, 19, 203, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null, null, "DM_NOMBRE_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_SW_Version", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Version), null, "DM_NOMBRE_60", true, 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_SW_Build", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Build), null, "DM_NOMBRE_60", true, 0);

            // The five panels alternate the odd and even padded row styles, starting with odd.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_0").setLabelClass("RowOddPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_1").setLabelClass("RowEvenPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_2").setLabelClass("RowOddPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_3").setLabelClass("RowEvenPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_4").setLabelClass("RowOddPadding");
        }

        /**
         * Left empty because the card uses the data sources passed in by ODAEL_MODULE. The cursor
         * read in ViewInitialized therefore comes from the list's "main" data source.
         */
        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * Reads both JSON columns from the current cursor row after the base view setup. Every
         * unbound editor is reset to "" before parsing. Without the reset, values shown for a
         * previous terminal would stay when a column is empty or parses to null.
         */
        @Override
        public void ViewInitialized() {
            super.ViewInitialized();

            //Obtenemos la información a pelo y la intentamos convertir
            String sManual = this.GetDataSourceFindById("main").GetCursor().getString("InformationManual");
            String sAuto = this.GetDataSourceFindById("main").GetCursor().getString("InformationAuto");

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue("");
            // Only non-empty text is given to Gson. A null result from fromJson leaves the editors
            // empty.
            if (pBasics.isNotNullAndEmpty(sManual)) {
                cTerminalInfo.cTerminalInfoManual manual = new GsonBuilder().create().fromJson(sManual, cTerminalInfo.cTerminalInfoManual.class);
                if (manual != null) {
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue(manual.ubicacion);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue(manual.serialnumber);
                }
            }

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue("");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue("");
            // Same pattern for the automatic information. One parsed object fills all thirteen
            // device editors, and a field missing from the JSON sets its editor to null.
            if (pBasics.isNotNullAndEmpty(sAuto)) {
                cTerminalInfo.cTerminalInfoAuto auto = new GsonBuilder().create().fromJson(sAuto, cTerminalInfo.cTerminalInfoAuto.class);
                if (auto != null) {
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue(auto.manufacturer);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue(auto.product);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue(auto.model);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue(auto.os_kind);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue(auto.os_version);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue(auto.ip_localaddress);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue(auto.ip_serveraddress);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue(auto.li_kind);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue(auto.li_license);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue(auto.li_persistence);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue(auto.li_connection);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue(auto.sw_version);
                    this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue(auto.sw_build);
                }
            }
        }

        /**
         * Attaches the before-post hook when the card builds its components.
         */
        @Override
        public void ManuallyCreateComponents() {
            this.GetDataSourceFindById("main").addOnBeforePost(this.cTerminales_Card_OnBeforePost);
        }

        /**
         * Removes the same listener instance that was added. The data source is shared with the
         * list, so a hook left attached would keep rewriting InformationManual on later posts.
         */
        @Override
        public void ManuallyDestroyComponents() {
            this.GetDataSourceFindById("main").removeOnBeforePost(this.cTerminales_Card_OnBeforePost);
        }
    }

    /**
     * Handles data actions for the list. Edit builds and shows the card and returns true, while
     * any other action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            Boolean result = false;

            switch (action.getAction()) {
                case Edit:
                    // The card opens in the list's window parent with delete disabled and Edit
                    // kind. It reuses the list's data sources, so it edits the row currently
                    // selected there. CreateLayout("main") is called last, after all of this
                    // setup.
                    aTerminales_Card factura = new aTerminales_Card(getWindowParent(), context);
                    factura.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Terminal));
                    factura.candeleterecord = false;
                    factura.setCardKind(pEnum.CardKind.Edit);
                    factura.setCardParent(getWindowParent());
                    factura.setDataSources(getDataSources());
                    factura.CreateLayout("main");
                    result = true;
                    break;
            }

            return result;
        }
    };
}
