/*
 * Builds a customer maintenance page over the tm_Clientes table: a grid with a text filter, an
 * edit card for one customer, an optional RUC lookup card for the Peru region, and a background
 * task that reloads customers from the server. The outer class declares the fields, queries and
 * actions. Every user action reaches ODAEL_MODULE, which checks permissions and opens
 * aClientes_Card for insert or edit, sometimes after aClientes_GetByRuc. The card validates each
 * post in an OnBeforePost hook. On remote connections it sends the record through cDBClientes
 * tasks and polls shared flags until their listener reports a result. The filter, the sync task
 * and the cards all work on the one main data source, which gets a new query and a cursor refresh
 * after a filter or a sync.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.dbClientes;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.database.cDBClientes;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.fiscalization.signatures.peru.cSignaturesPeru;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cRucInformation;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * Grid page for tm_Clientes keyed on Codigo; it shares its data sources with the cards it opens,
 * so their posts and deletes go through the hooks registered on the same main source.
 */
public class aClientes extends gsGenericData {

    /**
     * Read each time a customer query is built: for the first load, for the filter and for the
     * reload after a sync. It has to be set before CreateDataConnection to affect the first load;
     * later changes only apply from the next filter or sync reload.
     */
    public boolean OnlyActive = false;

    /**
     * Keeps what inflate returns. Because inflate with a non-null root attaches the page to that
     * root and returns the root itself, this is the windowParent layout, and Close later empties
     * it.
     */
    private LinearLayout TMP;

    /**
     * Domain name for the TipoImpuesto field, chosen in the constructor from the
     * RECARGO_EQUIVALENCIA setting; CreateFields reads it, so it must be set before that method
     * runs.
     */
    protected String DOMINIO_TIPO_IMPUESTO;

    public aClientes(Object windowParent, Context ctx, cSiodroidActivity siodroidActivity) {

        // No parent is given to the base class; the context, page and window settings are assigned
        // in the lines that follow.
        super(null);

        context = ctx;

        // Codigo is the key column that identifies a customer row on this page.
        Claves.add("Codigo");

        InstantiatePage(((LinearLayout) windowParent), R.string.Clientes);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The help texts are pushed to the hosting activity twice, once as resource ids and once
        // as string forms, with the string section taken from the Customers help index.
        siodroidActivity.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Clientes);
        siodroidActivity.setHelpMessage(R.string.HELPCLIENTES);
        siodroidActivity.setSHelpCaption("Ayuda___Mantenimiento_de_Clientes");
        siodroidActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Customers));

        pEnum.pageLayout _PageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Single_Actions;

        ActivityMenu = siodroidActivity.ActivityMenu;
        ActivityForm = siodroidActivity;

        // ODAEL_MODULE is set by an instance field initializer, which Java runs right after super
        // returns and before the rest of this body, so it is already non-null when it is
        // registered here.
        this.setOnDataActionAlternative(ODAEL_MODULE);

        // With RECARGO_EQUIVALENCIA on, tax types come from the CONRECARGO domain, otherwise from
        // the SINRECARGO domain; the card repeats this choice for its own copy of the field.
        if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA")) {
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
        } else {
            DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
        }

    }

    /**
     * Inflates the assistpage layout into the given layout, keeps its body container as viewRoot,
     * and sets the caption from the title string twice, as the bold caption text and as the card
     * caption.
     */
    public void InstantiatePage(LinearLayout layout, int title)
    {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, layout);

        // The caption TextView is looked up twice, once to set its text and once to set the bold
        // typeface.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(title));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(title));
    }

    /**
     * Runs the base close first, then empties the page layout and drops the reference, so a second
     * Close only repeats the base call.
     */
    @Override
    public void Close()
    {
        super.Close();
        if (TMP != null)
        {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    };

    /**
     * Declares the tm_Clientes columns on the main source with their domains, then builds the
     * filter editor, the filter button and the grid with its columns. Codigo gets the NEXT_CLIENTE
     * next-value domain. On non-local connections it also gets a listener that asks the server for
     * the next code.
     */
    public void CreateFields() {

        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_CLIENTE");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Direccion", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Poblacion", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "CPostal", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Provincia", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Telefono", "DM_NOMBRE_60", false, false);
        if (cCommon.IsRegionPeru()) {
            FieldAdd("main", "NIF", "DM_NOMBRE_60", false, false);
        } else {
            FieldAdd("main", "NIF", "DM_NOMBRE_60", false, false);
        }
        FieldAdd("main", "NIF2", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Email", "DM_NOMBRE_60", false, false);
        FieldAdd("main", "Descuento", "DM_DESCUENTOS", false, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "Tarifa", "DM_TARIFAS_VENTA", false, false);
        FieldAdd("main", "Recargo", "DM_RECARGO", true, false, "N");
        FieldAdd("main", "CodigoTarjeta", "DM_CODIGO_50", false, false, false);
        FieldAdd("main", "Observaciones", "DM_MEMO", false, false, false);
        FieldAdd("main", "PrintTicket", "DM_ESTADO", false, false, "A");

        FieldAdd("main", "SendEmail", "DM_ESTADO", false, false, "I");
        // Uses the domain picked in the constructor; the card's tax combo reads its own copy,
        // which is chosen from the same setting.
        FieldAdd("main", "TipoImpuesto", DOMINIO_TIPO_IMPUESTO, true, false, "1");

        // The filter editor and its button sit above the grid. The button's click is bound to the
        // Bt_ButtonFiltro action, which ODAEL_MODULE handles under Custom.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null, 20, 100, 200, cCommon.getLanguageString("Filtro"), null, "DM_NOMBRE_20", 0 );
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 230, 100, 70, 65, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"),false, "", 0);
        // Relies on the Bt_ButtonFiltro action having been added to the main action collection by
        // CreateActions before this line runs.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));

        // The grid is bound to the main data source; the Ed_ editors added next name it as their
        // parent and attach to it, each bound to one field of the same source.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Clientes), GetDataSourceFindById("main"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.Telefono), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.NIF), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_NOMBRE_60", 0);
        // The NIF2 column only appears in the Peru region, matching the NIF2 editor on the card.
        if (cCommon.IsRegionPeru()) {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.NIF2), GetDataSourceFindById("main").FieldCollectionFindByName("NIF2"), "DM_NOMBRE_60", 0);
        }
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString(R.string.ESTADO), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // On remote connections, the next customer code is requested from the server each time the
        // Codigo field asks for a next value.
        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
            GetDataSourceFindById("main").FieldCollectionFindByName("Codigo").setOnFieldNextValueExternalListener(new gsField.OnFieldNextValueExternalListener() {
                @Override
                public String OnNextValue(gsField field) {

                    // The flag is cleared only by the onResult listener below; the loop after
                    // execute polls it to know when the answer has arrived.
                    OPERATION_IN_PROGRESS = true;

                    cDBClientes.cCommNextCode hilo = new cDBClientes.cCommNextCode();
                    hilo.setOnNextCodeListener(new cDBClientes.cCommNextCode.OnNextCodeListener() {
                        @Override
                        public void onResult(syClientes.syResult result, String ID) {

                            // Only syOK counts as success; any other syResult makes OnNextValue
                            // return null instead of NEXT_CODE.
                            IS_LAST_OPERATION_OK = (result == syClientes.syResult.syOK);

                            // Double quotes, carriage returns and line feeds are stripped, so a
                            // reply of "C00123" wrapped in quotes with a trailing line break
                            // becomes C00123. A null or empty ID is kept as it is.
                            ID = (pBasics.isNotNullAndEmpty(ID) ? (ID.replace("\"", "").replace("\r", "").replace("\n", "")) : ID);

                            NEXT_CODE = ID;
                            OPERATION_IN_PROGRESS = false;

                        }
                    });


                    hilo.execute();

                    // Polls every 200 ms, blocking the calling thread, until the listener has
                    // stored NEXT_CODE and cleared the flag. An interrupt is only printed, and
                    // polling goes on.
                    while (OPERATION_IN_PROGRESS) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (IS_LAST_OPERATION_OK)
                        return NEXT_CODE;
                    else
                        return null;

                }
            });
        }

    }



    /**
     * State shared between the next-code listener and the polling loop in CreateFields. NEXT_CODE
     * holds the last code the server returned.
     */
    protected boolean IS_LAST_OPERATION_OK = false;
    protected boolean OPERATION_IN_PROGRESS = false;
    protected String NEXT_CODE = "";

    /**
     * Loads every customer ordered by name, or only those with Estado A when OnlyActive is set.
     * The filter action and the post-sync reload rebuild the same two unfiltered queries.
     */
    public void CreateDataConnection() {

        if (!OnlyActive)
            QueryAdd("main", "SELECT * FROM tm_Clientes order by Nombre", "main");
		else
			QueryAdd("main", "SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre", "main");

		// Names tm_Clientes as the table of the main source and registers the delete check, so
		// deletes on this source, from the grid or from a card sharing it, go through
		// cClientes_OnBeforeDelete.
		GetDataSourceFindById("main").setTableName("tm_Clientes");

		GetDataSourceFindById("main").addOnBeforeDelete(cClientes_OnBeforeDelete);

	}

    /**
     * Asks cQuestions.CanDeleteCliente about the Codigo of the row being deleted. When it refuses,
     * the reason it put into the holder is shown as an alert and false stops the delete; otherwise
     * true lets it go on.
     */
    gsGenericDataSource.OnBeforeDelete cClientes_OnBeforeDelete =new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor dataset, ContentValues currentValues) {

            // Comprobar si podemos borrar
            cQuestions.Holder<String> reason = new cQuestions.Holder<String>(null);
            if(!cQuestions.CanDeleteCliente(currentValues.getAsString("Codigo"), null, reason))
            {
                gsAbstractMessage message = new gsAbstractMessage(context);
                message.setKind(pEnum.MensajeKind.Alert);
                message.setMessage(reason.value);
                message.setExtendedInfo("");
                message.Run();
                return false;
            }

            return true;
        }
    };

    /**
     * Dispatches every data action of the page by its kind. Insert and Edit open a card after
     * checking UP_MODIFICARCLIENTES. Delete passes only on local connections with that permission.
     * Custom handles the filter button and the sync request, and any other kind returns false. The
     * other paths show a message or open a card, and return true.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		public Boolean OnDataActionExecute(gsAction att) {
			switch (att.getAction()) {
				case Insert:

                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {

                        // Bt_AddFromRucApi is registered with ToolBarAction.Insert, so it arrives
                        // in this case and is told apart from the plain insert by its code. It
                        // opens the RUC lookup card first, and the insert card only opens when
                        // that card closes with ok.
                        if (pBasics.isEquals("Bt_AddFromRucApi", att.getCodigo()))
                        {

                            final aClientes_GetByRuc cGBR = new aClientes_GetByRuc(getWindowParent(), context);
                            cGBR.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                            cGBR.setCardKind(pEnum.CardKind.Unbound);
                            cGBR.setCardParent(getWindowParent());
                            cGBR.setDataSources(getDataSources());

                            cGBR.setOnWindowCloseListener(new OnWindowCloseListener() {
                                @Override
                                public void Listener(boolean ok) {

                                    if (ok)
                                    {
                                        // READED_VALUES was filled by CreateCustomer when the user
                                        // confirmed the RUC match. It is handed to the new card as
                                        // AUTO_VALUES, so ViewInitialized can prefill the editors.
                                        ContentValues CV = cGBR.READED_VALUES;

                                        aClientes_Card cFamilias_Card = new aClientes_Card(getWindowParent(), context);
                                        cFamilias_Card.AUTO_VALUES = CV;
                                        cFamilias_Card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                                        cFamilias_Card.setCardKind(pEnum.CardKind.Insert);
                                        cFamilias_Card.setCardParent(getWindowParent());
                                        cFamilias_Card.setDataSources(getDataSources());
                                        // Only local connections let the card delete its record;
                                        // the same rule is repeated for the plain insert and for
                                        // edit below.
                                        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
                                            cFamilias_Card.candeleterecord = true;
                                        } else {
                                            cFamilias_Card.candeleterecord = false;
                                        }
                                        cFamilias_Card.CreateLayout("main");

                                    }

                                }
                            });

                            cGBR.CreateLayout("main");

                            return true;

                        }


                        // A core license without the database_upgrade add-on caps the table at 50
                        // customers. BlockAdd is reset to false and set back to true only when the
                        // count query returns a row with 50 or more. With 49 rows the 50th
                        // customer can still be added, with 50 rows the next one is blocked, and a
                        // null or empty cursor allows the insert.
                        boolean BlockAdd = (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade));

                        if (BlockAdd) {
                            gsGenericDataSource ds = new gsGenericDataSource(null);
                            ds.setConnectionId("main");
                            ds.setQuery("SELECT COUNT(*) from tm_Clientes");
                            ds.ActivateDataConnection();
                            BlockAdd = false;
                            if (ds.GetCursor() != null && ds.GetCursor().getCount()>0) {
                                ds.GetCursor().moveToFirst();
                                int N = ds.GetCursor().getInt(0);
                                if (N >= 50) {
                                    BlockAdd = true;
                                } else {
                                    BlockAdd = false;
                                }
                            }
                            // The temporary count source is closed and destroyed once the count
                            // has been read, whether or not it returned a row.
                            ds.CloseDataConnection();
                            ds.Destroy();
                            ds = null;
                        }

                        // When blocked, the CORE_MAX_CUSTOMERS alert is shown and true is
                        // returned, so no card opens.
                        if (BlockAdd) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_CUSTOMERS),"");
                            return true;
                        } else {

                            // Plain insert: a new card in Insert mode over the same data sources,
                            // with AUTO_VALUES left null so nothing is prefilled.
                            aClientes_Card cFamilias_Card = new aClientes_Card(getWindowParent(), context);
                            cFamilias_Card.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
                            cFamilias_Card.setCardKind(pEnum.CardKind.Insert);
                            cFamilias_Card.setCardParent(getWindowParent());
                            cFamilias_Card.setDataSources(getDataSources());
                            if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
                                cFamilias_Card.candeleterecord = true;
                            } else {
                                cFamilias_Card.candeleterecord = false;
                            }
                            cFamilias_Card.CreateLayout("main");
                            return true;
                        }

                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }
				case Edit:

                    // Edit opens the card in Edit mode on the same data sources, under the same
                    // UP_MODIFICARCLIENTES permission as insert.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {

                        aClientes_Card cFamilias_Card = new aClientes_Card(getWindowParent(), context);
                        cFamilias_Card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Cliente));
                        cFamilias_Card.setCardKind(pEnum.CardKind.Edit);
                        cFamilias_Card.setCardParent(getWindowParent());
                        cFamilias_Card.setDataSources(getDataSources());
                        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
                            cFamilias_Card.candeleterecord = true;
                        } else {
                            cFamilias_Card.candeleterecord = false;
                        }
                        cFamilias_Card.CreateLayout("main");

                        return true;
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                        return true;
                    }
				case Delete:
					// Delete is only possible on local connections; on remote ones the
					// noborrarclienteremoto message is shown instead.
					if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
                        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)) {
                            // This is the only Delete path that returns false; every refusal shows
                            // a message and returns true.
                            return false;
                        } else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            return true;
                        }
					} else {
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.noborrarclienteremoto));
						return true;
					}
				case Custom:

					// The filter text is matched anywhere in seven columns: Codigo, Nombre,
					// Telefono, NIF, Direccion, Poblacion and Email.
					if(pBasics.isEquals(att.getCodigo(), "Bt_ButtonFiltro"))
					{
						gsEditor ed = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro");
						String filtro="";

						filtro = (String) ed.GetCurrentValue();

						// For example, typing ana gives the pattern %ana% after pBasics.Normalize,
						// and the query keeps rows where any of the seven columns contains it.
						// With OnlyActive, the Estado A condition sits outside the parentheses, so
						// it applies to every match.
						if (pBasics.isNotNullAndEmpty(filtro))
						{
							// Cargamos el SQL filtrado
							filtro = "%" + filtro + "%";
							// Comillas simples duplicadas para no romper el literal SQL
							String patron = String.valueOf(pBasics.Normalize(filtro)).replace("'", "''");
							gsGenericDataSource ds;
							ds = GetDataSourceFindById("main");
							if (!OnlyActive)
								ds.setQuery("SELECT * FROM tm_Clientes where (Codigo like '" + patron  + "' or Nombre like '" + patron + "' or Telefono like '" + patron + "' or NIF like '" + patron + "' or Direccion like '" + patron + "' or Poblacion like '" + patron + "' or Email like '" + patron + "') order by Nombre asc");
							else
								ds.setQuery("SELECT * FROM tm_Clientes where (Codigo like '" + patron  + "' or Nombre like '" + patron + "' or Telefono like '" + patron + "' or NIF like '" + patron + "' or Direccion like '" + patron + "' or Poblacion like '" + patron + "' or Email like '" + patron + "') and Estado = 'A' order by Nombre asc");
							// RefreshCursor re-runs the new query on the shared main source, so
							// the grid shows only the matching rows.
							ds.RefreshCursor();
						}
						else
						{
							// Cargamos el SQL sin filtrar
							gsGenericDataSource ds;
							// An empty filter restores the same two queries CreateDataConnection
							// uses, which keeps the OnlyActive rule.
							ds = GetDataSourceFindById("main");
							if (!OnlyActive)
								ds.setQuery("SELECT * FROM tm_Clientes order by Nombre");
							else
							    ds.setQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre");
							ds.RefreshCursor();
						}
					}

                    // Checked apart from the filter button; the Sync action is only created on
                    // remote connections, so this code only comes from there.
                    if(pBasics.isEquals(att.getCodigo(), "Sync"))
                    {
                        // The question is non-modal: this handler returns right away, and the sync
                        // task starts only from the callback when the user answers OK.
                        pQuestion.RunNoModal(
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString("Main_Mensaje_Sincronizar_Clientes"),
                                context,
                                cCommon.getLanguageString("Main_Sincronizar"),
                                cCommon.getLanguageString("Main_NoSincronizar"),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if(result == pQuestion.DialogResult.OK)
                                            (new cSincronizar()).execute();
                                    }
                                });
                    }


					// Every Custom code, whether known or not, is reported back as handled.
					return true;
				default:
					return false;
			}
		}
	};

    /**
     * Adds the default toolbar, then the RUC button in the Peru region and the Sync button on
     * remote connections. These follow the same conditions as CreateActions, which creates the
     * actions looked up here.
     */
    @Override
    public void CreateToolBar() {
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
            CreateDefaultToolBar("main", "main", "main", 0);
        } else {
            CreateDefaultToolBar("main", "main", "main", 0);
        }

        if (cCommon.IsRegionPeru()) {
            ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Bt_AddFromRucApi"));
        }

        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
            ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Sync"));
        }

	}

    /**
     * No filter bar is built; filtering is done by the Ed_Filtro editor and its button in the page
     * body.
     */
    @Override
    public void CreateFilterBar() {

        // NO HACE NADA

    }

    @Override
    public void CreateFooterBar() {

        // NO HACE NADA

    }

    /**
     * Adds the default actions on main, the RUC insert action in Peru, the Bt_ButtonFiltro custom
     * action behind the filter button, and the Sync custom action with its extra cambio argument
     * on remote connections.
     */
    @Override
    public void CreateActions() {

        CreateDefaultActions("main", "main");

        if (cCommon.IsRegionPeru()) {
            ActionAdd("main", 0, "Bt_AddFromRucApi", cCommon.getLanguageString(R.string.GetAutoRuc), pEnum.ToolBarAction.Insert, "main");
        }

        ActionAdd("main", 1, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");

        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
            ActionAdd("main", 3, "Sync", cCommon.getLanguageString(R.string.Sincronizar), pEnum.ToolBarAction.Custom, "main","cambio");
        }

    }

    /**
     * Edit card for one customer, used for both insert and edit. It builds its editors over the
     * outer page's data sources, wires card readers into the card code field, validates each post
     * and, on remote connections, sends the record to the server before allowing the post.
     */
    class aClientes_Card extends gsGenericData {

        /**
         * Scanner device, loaded only under a core license without the advanced_upgrade add-on;
         * BeforeClose releases it.
         */
        gsDeviceSCN DeviceSCN;
        /**
         * WAN device whose received text fills the card code editor; BeforeClose releases it.
         */
        gsDeviceWAN DeviceWAN;

        public String WhereCondition;
        /**
         * Values to prefill in ViewInitialized; only the RUC insert path sets it, and it is null
         * otherwise.
         */
        protected ContentValues AUTO_VALUES = null;

        /**
         * Click handler for the LOPD button: it prints through cTicket from a snapshot of the
         * current main editor values. Exceptions from printing are caught and ignored.
         */
        private gsAbstractEditBaseControl.OnAbstractControlClickListener printLOPD = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

            @Override
            public void onClick(Object sender, gsEditor editor)
            {
                try
                {
                    ContentValues editor_CurrentValues = GetValuesSnapshot("main");
                    cTicket.getzTicket().PrintLOPD(editor_CurrentValues);
                    cTicket.getzTicket().PrintLOPD(editor_CurrentValues);
                }
                catch (Exception ex)
                {
                }
            }
        };

        /**
         * Sets the table and key, a card height of 580 and width of 620, and picks the tax domain.
         * The unqualified DOMINIO_TIPO_IMPUESTO here is the card's own field, which hides the
         * outer field of the same name.
         */
        public aClientes_Card(Object windowParent, Context ctx) {

            super(null);

            DataTable = "tm_Clientes";

            Claves.add("Codigo");
            context = ctx;

            setWindowParent(windowParent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(580);
            setCardWidth(620);


            if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA")) {
                DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
            } else {
                DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";
            }

        }

        /**
         * Lays out the editors at fixed positions, each bound to its main source field. The Peru
         * region adds NIF2 and moves Telefono and Descuento down to y 340; other regions show them
         * at y 320. The card code field is then wired to the WAN reader and, when configured, the
         * PRX reader. Under a core license without advanced_upgrade, the scanner is loaded and
         * four fields are made read-only.
         */
        @Override
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 160, 88, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            // The tax combo uses the card's own domain choice from the constructor.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuestos", null, 330, 80, 200, 65, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("TipoImpuesto"), DOMINIO_TIPO_IMPUESTO, 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 500, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null, 20, 200, 300, 65, cCommon.getLanguageString(R.string.Direccion), GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", null, 340, 200, 180, 65, cCommon.getLanguageString(R.string.CPostal), GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_POSTAL", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null, 20, 260, 300, 65, cCommon.getLanguageString(R.string.Poblacion), GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_40", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null, 340, 260, 180, 65, cCommon.getLanguageString(R.string.Provincia), GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_30", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", null, 20, 320, 150, 65, cCommon.getLanguageString(R.string.NIF), GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_NOMBRE_20", 0);

            if (!cCommon.IsRegionPeru()) {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 190, 320, 150, 65, cCommon.getLanguageString(R.string.Telefono), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Descuento", null, 360, 320, 200, 65, cCommon.getLanguageString(R.string.Descuento), GetDataSourceFindById("main").FieldCollectionFindByName("Descuento"), "DM_DESCUENTOS", 0);
            } else {
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF2", null, 120, 320, 150, 65, cCommon.getLanguageString(R.string.NIF2), GetDataSourceFindById("main").FieldCollectionFindByName("NIF2"), "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 190, 340, 150, 65, cCommon.getLanguageString(R.string.Telefono), GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Descuento", null, 360, 340, 200, 65, cCommon.getLanguageString(R.string.Descuento), GetDataSourceFindById("main").FieldCollectionFindByName("Descuento"), "DM_DESCUENTOS", 0);
            }

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL", null, 20, 380, 300, 65, cCommon.getLanguageString(R.string.e_mail), GetDataSourceFindById("main").FieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tarifa", null, 340, 380, 200, 65, cCommon.getLanguageString(R.string.Tarifa_Especial), GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa"), "DM_TARIFAS_VENTA", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoTarjeta", null, 20, 440, 300, 65, cCommon.getLanguageString(R.string.Tarjeta_Cliente), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoTarjeta"), "DM_CODIGO_50", 0);
            // The LOPD button has no field; its click handler is attached in ViewInitialized.
            if (gsRegionData.GetConfigBoolean("CLIENTES_LOPD")) {
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_LOPD", null, 500, 440, 100, 65, cCommon.getLanguageString(R.string.LOPD), null, "DM_CODIGO_50", 0);
            }

            EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Observaciones", null, 20, 470, -1, -2, cCommon.getLanguageString(R.string.Observaciones), GetDataSourceFindById("main").FieldCollectionFindByName("Observaciones"), "DM_MEMO", false, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_PrintTicket", null, 20, 471, 130, 65, cCommon.getLanguageString(R.string.ImprimirTicket), GetDataSourceFindById("main").FieldCollectionFindByName("PrintTicket"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_SendEmail", null, 30, 471, 130, 65, cCommon.getLanguageString(R.string.EnviarEmail), GetDataSourceFindById("main").FieldCollectionFindByName("SendEmail"), "DM_ESTADO", 0);


            // Incoming WAN data goes to Ed_CodigoTarjeta through DeviceWAN_OnAsyncDataReceived;
            // InitAsync is called only after the listener is set.
            DeviceWAN = dDevices.LoadDeviceWAN();
            if (DeviceWAN != null) {
                DeviceWAN.setOnSerialReceiverListener(DeviceWAN_OnAsyncDataReceived);
                DeviceWAN.InitAsync();
            }

            // PRX readers that are not Dallas ones feed the card code field. BeforeClose removes
            // the callback under the same condition, so adding and removing stay paired.
            if (cCommon.IsPRXDeviceConfigured() && !cCommon.IsPRXDallas())
                cCommon.AddPRXDeviceCallback(DevicePRX_OnAsyncDataReceived);

            // The scanner and the read-only fields only apply under a core license lacking
            // advanced_upgrade; card, email, tariff and discount become read-only even when no
            // scanner loads.
            if(cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))
            {
                DeviceSCN = dDevices.LoadDeviceSCN();
                if (DeviceSCN != null) {

                    // Camera and triggered barcode input are switched on for the card code editor
                    // according to what the loaded scanner reports; a triggered scanner is also
                    // handed to the editor.
                    if (DeviceSCN.IsCamera())
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextCameraBarcode(true);

                    if (DeviceSCN.IsTriggered()) {
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextTriggeredBarcode(true);
                        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextTriggeredBarcodeDevice(DeviceSCN);
                    }

                    // Scanner data is posted to the card code editor's view, so it is handled on
                    // that view's thread; DeviceSCN_AsyncDataReceived then decides whether to
                    // store it.
                    DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {

                        @Override
                        public void onSerialReceived(final String CADENA) {

                            ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent()).post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceSCN_AsyncDataReceived(CADENA);
                                }
                            });

                        }
                    });
                    DeviceSCN.InitAsync();

                }

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setEditorReadOnly(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_EMAIL").setEditorReadOnly(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tarifa").setEditorReadOnly(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Descuento").setEditorReadOnly(true);

            }

        }

        /**
         * Attaches the LOPD print handler in Spain when CLIENTES_LOPD is set, and copies each key
         * present in AUTO_VALUES into its editor, leaving editors for missing keys untouched. From
         * the RUC path, Nombre, NIF, Direccion, Estado and TipoImpuesto are copied; Recargo is
         * also in the map but has no branch here.
         */
        @Override
        protected void ViewInitialized() {

            if(cCommon.IsRegionSpain() && gsRegionData.GetConfigBoolean("CLIENTES_LOPD"))
            {
                ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Ed_LOPD").getComponentReference()).setOnControlClickListener(printLOPD);
            }

            if (cCommon.IsRegionPeru()) {

            }

            if (AUTO_VALUES != null)
            {

                if(AUTO_VALUES.containsKey("Nombre"))
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").getComponentReference()).SetValue(AUTO_VALUES.getAsString("Nombre"));

                if(AUTO_VALUES.containsKey("Direccion"))
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Direccion").getComponentReference()).SetValue(AUTO_VALUES.getAsString("Direccion"));

                if(AUTO_VALUES.containsKey("NIF"))
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).SetValue(AUTO_VALUES.getAsString("NIF"));

                if(AUTO_VALUES.containsKey("Estado"))
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Estado").getComponentReference()).SetValue(AUTO_VALUES.getAsString("Estado"));

                if(AUTO_VALUES.containsKey("CPostal"))
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CPostal").getComponentReference()).SetValue(AUTO_VALUES.getAsString("CPostal"));

                if(AUTO_VALUES.containsKey("Poblacion"))
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Poblacion").getComponentReference()).SetValue(AUTO_VALUES.getAsString("Poblacion"));

                if(AUTO_VALUES.containsKey("TipoImpuesto"))
                   ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").getComponentReference()).SetValue(AUTO_VALUES.getAsString("TipoImpuesto"));

            }

        }

        /**
         * Scanner input is written only while the cursor sits on a row, that is, when its position
         * is zero or more.
         */
        private void DeviceSCN_AsyncDataReceived(String CADENA) {
            if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CADENA);
            }
        }


        /**
         * Unlike scanner input, WAN data and PRX data are written into the card code editor with
         * no cursor check, again posted to the editor's view.
         */
        gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {

            @Override
            public void onSerialReceived(final String CADENA) {

                ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent()).post(new Runnable() {

                    @Override
                    public void run() {

                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CADENA);

                    }
                });
            }
        };

        /**
         * Callback registered with cCommon for PRX readers; it posts the received string into the
         * card code editor.
         */
        cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived = new cCommon.IPRXReceiver() {
            @Override
            public void DataReceived(final String CADENA) {

                ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent()).post(new Runnable() {
                    @Override
                    public void run() {

                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CADENA);

                    }
                });
            }
        };


        /**
         * Releases the readers in order: stop async reading, detach the listener (WAN only), close
         * and dispose the port, then drop the reference, so a second call finds null and skips
         * them. The PRX callback is removed under the same condition used when it was added.
         */
        public void BeforeClose() {
            if (DeviceSCN != null) {
                DeviceSCN.CloseAsync();
                DeviceSCN.ClosePort();
                DeviceSCN.DisposePort();
                DeviceSCN = null;
            }

            if (DeviceWAN != null) {
                DeviceWAN.CloseAsync();
                DeviceWAN.setOnSerialReceiverListener(null);
                DeviceWAN.ClosePort();
                DeviceWAN.DisposePort();
                DeviceWAN = null;
            }

            if (cCommon.IsPRXDeviceConfigured() && !cCommon.IsPRXDallas())
                cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
        }

        /**
         * Card-level polling flags for the remote insert and update below; they hide the outer
         * fields of the same names.
         */
        protected boolean IS_LAST_OPERATION_OK = false;
        protected boolean OPERATION_IN_PROGRESS = false;

        protected String DOMINIO_TIPO_IMPUESTO;

        /**
         * Decides whether a post may go ahead. A null value set is refused. In Peru a NIF or NIF2
         * is required, and each one given must be all digits, 11 long for NIF and 8 for NIF2. A
         * filled card code must not belong to another customer. On siodroid and sioges connections
         * the record is then sent to the server, and the post goes ahead only on success; other
         * connections post with no remote call.
         */
        gsGenericDataSource.OnBeforePost cClientes_Card_OnBeforePost =new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor dataset, ContentValues cv, ContentValues pk) {

                Boolean allow_post = false;

                if (cv == null)
                {
                    return allow_post;
                }

                if (cCommon.IsRegionPeru()) {

                    String F_NIF = cv.getAsString("NIF");
                    String F_NIF2 = cv.getAsString("NIF2");

                    // When both NIF and NIF2 are empty, NOT_NIF_AND_NIF2 is shown and the post is
                    // refused.
                    if (!pBasics.isNotNullAndEmpty(F_NIF) && !pBasics.isNotNullAndEmpty(F_NIF2)) {
                        gsAbstractMessage message = new gsAbstractMessage(context);
                        message.setKind(pEnum.MensajeKind.Alert);
                        message.setMessage((cCommon.getLanguageString(R.string.NOT_NIF_AND_NIF2)));
                        message.setExtendedInfo("");
                        message.Run();

                        return allow_post;
                    }

                    // For example, NIF 20123456789 passes, while 2012345678, with 10 digits, shows
                    // NIF_NOT_SIZE_11.
                    if (pBasics.isNotNullAndEmpty(F_NIF))
                        if (F_NIF.length() != 11 || !IsOnlyNumeric(F_NIF)) {
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Alert);
                            message.setMessage((cCommon.getLanguageString(R.string.NIF_NOT_SIZE_11)));
                            message.setExtendedInfo("");
                            message.Run();

                            return allow_post;
                        }

                    // NIF2 must be exactly 8 digits: 12345678 passes, while 1234567A fails the
                    // digit check and shows DNI_NOT_SIZE_8.
                    if (pBasics.isNotNullAndEmpty(F_NIF2))
                        if (F_NIF2.length() != 8 || !IsOnlyNumeric(F_NIF2)) {
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Alert);
                            message.setMessage((cCommon.getLanguageString(R.string.DNI_NOT_SIZE_8)));
                            message.setExtendedInfo("");
                            message.Run();

                            return allow_post;
                        }
                }

                // An empty card code needs no uniqueness check, so allow_post starts true. A
                // filled one starts false until the count below clears it.
                allow_post = !pBasics.isNotNullAndEmpty(cv.getAsString("CodigoTarjeta"));

                if (!allow_post)
                {

                    // With a keyboard-type WAN reader, every % and ? is removed from the code, so
                    // %1234? becomes 1234. The cleaned value is written back to cv and to the
                    // editor before the lookup.
                    if (DeviceWAN != null && DeviceWAN.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard)
                    {
                        String CODIGOTARJETA = cv.getAsString("CodigoTarjeta").replace("%", "").replace("?", "");
                        cv.put("CodigoTarjeta", CODIGOTARJETA);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CODIGOTARJETA);
                    }

                    // Comillas simples duplicadas para no romper el literal SQL
                    gsGenericDataSource ds = new gsGenericDataSource(null);
                    ds.setConnectionId("main");
                    // Counts other customers holding this card. Codigo <> leaves out the record
                    // being saved, so editing a customer that keeps its own card still counts 0.
                    // Quotes in both values are doubled inside the SQL literals.
                    ds.setQuery("SELECT count (*) from tm_Clientes where CodigoTarjeta = '" + cv.getAsString("CodigoTarjeta").replace("'", "''") + "' and Codigo <> '" + String.valueOf(cv.getAsString("Codigo")).replace("'", "''") + "'");
                    ds.ActivateDataConnection(false);

                    // A count of 0 allows the post; any other count shows the already-assigned
                    // alert and refuses it. A cursor with no rows also allows it.
                    if (ds.GetCursor().getCursor().getCount() > 0) {
                        ds.GetCursor().moveToFirst();

                        allow_post = ds.GetCursor().getCursor().getInt(0) == 0;
                        ds.CloseDataConnection();
                        ds.Destroy();

                        if (!allow_post) {
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Alert);
                            message.setMessage((cCommon.getLanguageString(R.string.La_tarjeta_ya_se_ha_asignado_a_otro_cliente_)));
                            message.setExtendedInfo("");
                            message.Run();
                            return allow_post;
                        } else {
                            allow_post = true;
                        }
                    } else {
                        ds.CloseDataConnection();
                        ds.Destroy();
                        allow_post = true;
                    }
                }

                if (allow_post)
                {
                    // siodroid and sioges connections need the server to accept the record first;
                    // any other connection kind posts with allow_post true.
                    switch (cCore.ConnectionKind) {
                        case siodroid:
                        case sioges:
                            if (getCardKind() == pEnum.CardKind.Insert) {

                                // Same polling pattern as the next-code listener: onResult clears
                                // the flag, and the loop waits in steps of 200 ms.
                                OPERATION_IN_PROGRESS = true;

                                cDBClientes.cCommInsert hilo = new cDBClientes.cCommInsert();
                                hilo.setOnInsertListener(new cDBClientes.cCommInsert.OnInsertListener() {
                                    @Override
                                    public void onResult(syClientes.syResult result) {

                                        IS_LAST_OPERATION_OK = (result == syClientes.syResult.syOK);
                                        OPERATION_IN_PROGRESS = false;

                                    }
                                });
                                hilo.execute(cv);

                                while (OPERATION_IN_PROGRESS) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A failed remote insert shows fallocustomerremoteinsert and
                                // refuses the post.
                                if (IS_LAST_OPERATION_OK)
                                    return true;
                                else
                                {
                                    gsAbstractMessage message = new gsAbstractMessage(context);
                                    message.setKind(pEnum.MensajeKind.Alert);
                                    message.setMessage((cCommon.getLanguageString(R.string.fallocustomerremoteinsert)));
                                    message.setExtendedInfo("");
                                    message.Run();
                                    return false;
                                }

                            } else if (getCardKind() == pEnum.CardKind.Edit) {

                                OPERATION_IN_PROGRESS = true;

                                cDBClientes.cCommUpdate hilo = new cDBClientes.cCommUpdate();
                                hilo.setOnUpdateListener(new cDBClientes.cCommUpdate.OnUpdateListener() {
                                    @Override
                                    public void onResult(syClientes.syResult result) {

                                        IS_LAST_OPERATION_OK = (result == syClientes.syResult.syOK);
                                        OPERATION_IN_PROGRESS = false;

                                    }
                                });
                                hilo.execute(cv);

                                while (OPERATION_IN_PROGRESS) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A failed remote update shows fallocustomerremoteupdate and falls
                                // through to allow_post false below.
                                if (IS_LAST_OPERATION_OK)
                                    return true;
                                else {
                                    gsAbstractMessage message = new gsAbstractMessage(context);
                                    message.setKind(pEnum.MensajeKind.Alert);
                                    message.setMessage((cCommon.getLanguageString(R.string.fallocustomerremoteupdate)));
                                    message.setExtendedInfo("");
                                    message.Run();
                                }

                            }
                            // Reached after a failed update, or when the card is neither Insert
                            // nor Edit; in both cases the post is refused.
                            allow_post = false;
                            break;
                        default:
                            allow_post = true;
                            break;
                    }
                }

                return allow_post;
            }
        };

        /**
         * Removes the post check before adding it, so repeated calls do not stack it when the
         * remove succeeds. An exception from the remove is ignored.
         */
        @Override
        protected void ManuallyCreateComponents() {
            try {
                (GetDataSourceFindById("main")).removeOnBeforePost(cClientes_Card_OnBeforePost);
            }
            catch(Exception ex) {}
            (GetDataSourceFindById("main")).addOnBeforePost(cClientes_Card_OnBeforePost);
        }

        /**
         * Detaches the post check from the main source shared with the outer page; exceptions from
         * the remove are ignored.
         */
        @Override
        protected void ManuallyDestroyComponents() {
            try {
                (GetDataSourceFindById("main")).removeOnBeforePost(cClientes_Card_OnBeforePost);
            }
            catch(Exception ex) {}
        }

        /**
         * True only for one or more ASCII digits; an empty string gives false.
         */
        private boolean IsOnlyNumeric(String s) {
            return s.matches("^[0-9]+$");
        }

        /**
         * The card builds no toolbar, filter bar, footer, connection or actions of its own; it
         * works on the data sources handed over by setDataSources.
         */
        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateFooterBar() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateActions() {

        }
    }

    /**
     * Outcome of a customer sync; onPostExecute maps each value to its own message.
     */
    protected enum cSincronizarResult {
        crOK,
        crCANCELLED,
        crIOERROR,
        crOTHERERROR,
        crSERVERNOTSUPPORTED
    }

    /**
     * Background task that replaces the local customer data with the server's. It checks the
     * version, clears the local data, then downloads pages. Progress strings go to
     * onProgressUpdate, and onPostExecute reports the result and reloads the grid.
     */
    public class cSincronizar extends AsyncTask<Context, String, cSincronizarResult> {

        private ProgressDialog dialog;
        private int StatusMax = 53;
        /**
         * Index 0 is empty, so Status[n] holds the PSn string; RunThread uses entries 34 and 35 to
         * label the download pages.
         */
        private String[] Status = {"",
                cCommon.getLanguageString(R.string.PS1),//1
                cCommon.getLanguageString(R.string.PS2),//2
                cCommon.getLanguageString(R.string.PS3),//3
                cCommon.getLanguageString(R.string.PS4),//4
                cCommon.getLanguageString(R.string.PS5),//5
                cCommon.getLanguageString(R.string.PS6),//6
                cCommon.getLanguageString(R.string.PS7),//7
                cCommon.getLanguageString(R.string.PS8),//8
                cCommon.getLanguageString(R.string.PS9),//9
                cCommon.getLanguageString(R.string.PS10),//10
                cCommon.getLanguageString(R.string.PS11),//11
                cCommon.getLanguageString(R.string.PS12),//12
                cCommon.getLanguageString(R.string.PS13),//13
                cCommon.getLanguageString(R.string.PS14),//14
                cCommon.getLanguageString(R.string.PS15),//15
                cCommon.getLanguageString(R.string.PS16),//16
                cCommon.getLanguageString(R.string.PS17),//17
                cCommon.getLanguageString(R.string.PS18),//18
                cCommon.getLanguageString(R.string.PS19),//19
                cCommon.getLanguageString(R.string.PS20),//20
                cCommon.getLanguageString(R.string.PS21),//21
                cCommon.getLanguageString(R.string.PS22),//22
                cCommon.getLanguageString(R.string.PS23),//23
                cCommon.getLanguageString(R.string.PS24),//24
                cCommon.getLanguageString(R.string.PS25),//25
                cCommon.getLanguageString(R.string.PS26),//26
                cCommon.getLanguageString(R.string.PS27),//27
                cCommon.getLanguageString(R.string.PS28),
                cCommon.getLanguageString(R.string.PS29),
                cCommon.getLanguageString(R.string.PS30),
                cCommon.getLanguageString(R.string.PS31),
                cCommon.getLanguageString(R.string.PS32),
                cCommon.getLanguageString(R.string.PS33),
                cCommon.getLanguageString(R.string.PS34),
                cCommon.getLanguageString(R.string.PS35),
                cCommon.getLanguageString(R.string.PS36),
                cCommon.getLanguageString(R.string.PS37),
                cCommon.getLanguageString(R.string.PS38),
                cCommon.getLanguageString(R.string.PS39),
                cCommon.getLanguageString(R.string.PS40),
                cCommon.getLanguageString(R.string.PS41),
                cCommon.getLanguageString(R.string.PS42),
                cCommon.getLanguageString(R.string.PS43),
                cCommon.getLanguageString(R.string.PS44),
                cCommon.getLanguageString(R.string.PS45),
                cCommon.getLanguageString(R.string.PS46),
                cCommon.getLanguageString(R.string.PS47),
                cCommon.getLanguageString(R.string.PS48),
                cCommon.getLanguageString(R.string.PS49),
                cCommon.getLanguageString(R.string.PS50),
                cCommon.getLanguageString(R.string.PS51),
                cCommon.getLanguageString(R.string.PS52),
                cCommon.getLanguageString(R.string.PS53)};


        /**
         * True only for the exact string IOERROR; null and every other type give false.
         */
        private boolean isIOERROR(Object obj) {
            if (obj == null)
                return false;

            if (obj instanceof String)
                if ("IOERROR".equals(obj))
                    return true;

            return false;
        }

        /**
         * Checks the server version, then clears the local customer data and downloads pages of
         * 200 until a short page arrives. Cancellation is checked after the version step, after
         * each page fetch and after the loop. Any exception is logged and turned into
         * crOTHERERROR.
         */
        private cSincronizarResult RunThread() {

            try {

                Object result;

                // Primero comprobamos la versión
                result = syVersion.getVersion();

                sVersion version = null;

                if (result != null) {
                    // A String reply is an error code: IOERROR maps to crIOERROR and any other
                    // text to crSERVERNOTSUPPORTED. An sVersion is kept, and any other non-null
                    // object also lets the sync go on.
                    if (result instanceof String) {
                        if (pBasics.isEquals("IOERROR", (String) result))
                            return cSincronizarResult.crIOERROR;
                        else
                            return cSincronizarResult.crSERVERNOTSUPPORTED;
                    } else if (result instanceof sVersion) {
                        version = (sVersion) result;
                    }

                    publishProgress("STEP_34");

                    // This check comes before the local data is cleared, so cancelling here leaves
                    // it as it was.
                    if (isCancelled())
                        return cSincronizarResult.crCANCELLED;

                    sdCliente[] clientes;
                    // Cleared once, before the first page is requested; each page is then written
                    // as soon as it arrives.
                    dbClientes.ClearDatabase(null);

                    int i = 0;
                    boolean hayRecords = true;

                    // Recogemos los clientes del servidor
                    while (hayRecords) {

                        CharSequence cs = "";
                        // Page i covers rows i*200 to (i+1)*200-1; for i = 2 the progress text
                        // reads the PS34 string followed by (400 ... 599).
                        cs = Status[34] + " (" + (i * 200) + " ... " + (((i + 1) * 200) - 1) + ")";
                        publishProgress(cs.toString());

                        result = syClientes.getClientes(i);

                        if (isIOERROR(result))
                            return cSincronizarResult.crIOERROR;

                        // A reply that is neither IOERROR nor an sdCliente array fails this cast,
                        // and the exception becomes crOTHERERROR in the catch below.
                        clientes = (sdCliente[]) result;

                        publishProgress("STEP_35");

                        if (isCancelled())
                            return cSincronizarResult.crCANCELLED;

                        cs = Status[35] + " (" + (i * 200) + " ... " + (((i + 1) * 200) - 1) + ")";
                        publishProgress(cs.toString());
                        dbClientes.ToDatabase(clientes);
                        i++;
                        // The loop goes on only after a full page: 200 records asks for the next
                        // page, while 150 or null ends it. When the last page holds exactly 200,
                        // one more request is made.
                        hayRecords = (clientes != null && clientes.length >= 200);
                    }

                    publishProgress("STEP_36");

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                } else
                    return cSincronizarResult.crSERVERNOTSUPPORTED;

                // STEP_53 marks the last step, matching StatusMax.
                publishProgress("STEP_53");
                return cSincronizarResult.crOK;

            } catch (Exception e) {
                // Logs with the SIODROID tag, reports step -1 and returns crOTHERERROR;
                // onPostExecute then shows PS201.
                Log.e("SIODROID", "Error al sincronizar: " + e.getMessage());
                e.printStackTrace();
                publishProgress("STEP_-1");
                return cSincronizarResult.crOTHERERROR;
            }
        }

        /**
         * The Context arguments are not read; the task is started with execute() and no arguments.
         */
        @Override
        protected cSincronizarResult doInBackground(Context... ctx) {

            return RunThread();

        }

        /**
         * Shows an indeterminate dialog that the user cannot cancel or dismiss by touching
         * outside, before RunThread starts; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            Log.i("cSincronizar", "onPreExecute()");
            dialog = new ProgressDialog(getContext(), R.style.DialogForPopup);
            dialog.setMessage(cCommon.getLanguageString(R.string.sincronizandoclientes));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        /**
         * Dismisses the dialog and shows one modal message; the result is a single enum value, so
         * at most one of the checks below matches.
         */
        @Override
        protected void onPostExecute(cSincronizarResult result) {
            super.onPostExecute(result);
            Log.i("cSincronizar", "onPostExecute()");
            if (dialog != null)
                dialog.dismiss();

            if (result == cSincronizarResult.crOTHERERROR)
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS201));

            if (result == cSincronizarResult.crCANCELLED)
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sincronizacioncancelada));

            if (result == cSincronizarResult.crIOERROR)
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.falloconexionsincronizacion));

            if (result == cSincronizarResult.crSERVERNOTSUPPORTED)
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_compatible_con_el_servidor_utilizado_));

            if (result == cSincronizarResult.crOK)
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS200));

            gsGenericDataSource ds = GetDataSourceFindById("main");
            // After every sync, whatever the result, the grid is reloaded with the unfiltered
            // list, keeping OnlyActive. This ignores any filter text.
            if (!OnlyActive)
                ds.setQuery("SELECT * FROM tm_Clientes order by Nombre");
            else
                ds.setQuery("SELECT * FROM tm_Clientes where Estado = 'A' order by Nombre");
            ds.RefreshCursor();
        }

        /**
         * Logs each update. Strings starting with STEP_ carry a step number after the
         * five-character prefix, so STEP_-1 parses to -1; page texts are only logged.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d("cSincronizar", "onProgressUpdate(): " + values[0]);
            if (values[0].toUpperCase().startsWith("STEP_")) {
                int step = Integer.valueOf(values[0].toUpperCase().substring(5));
                // NO HACE NADA
            }
        }
    }

    /**
     * Result of a RUC lookup: found tells whether the cloud query located the code, and result
     * carries the data read into result.result.
     */
    protected interface iRucInformationCallback {
        public void completed(boolean found, cRucInformation result);
    }

    /**
     * Unbound card that asks for a RUC and looks it up in the cloud. After the user confirms the
     * company name, it stores the values for a new customer in READED_VALUES. The Insert handler
     * reads them when this card closes with ok.
     */
    public class aClientes_GetByRuc extends gsGenericData {

        gsEditor jADFamilias;

        public String CODIGO_CLIENTE_CREADO;

        /**
         * Filled by CreateCustomer; it stays null until the user confirms a found RUC.
         */
        public ContentValues READED_VALUES;

        /**
         * Same table and key as the edit card, but a smaller card, 360 high and 620 wide, with a
         * non-scrolling layout.
         */
        public aClientes_GetByRuc(Object windowParent, Context ctx) {

            super(null);

            DataTable = "tm_Clientes";

            Claves.add("Codigo");
            context = ctx;

            setWindowParent(windowParent);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(360);
            setCardWidth(620);

            PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        }

        /**
         * A label with the search instructions and one editor for the code; the editor has no
         * field, so Method_Unbound_Ok reads its value directly.
         */
        @Override
        public void CreateFields() {

            EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Label", null, 320, 80, -1, -2, cCommon.getLanguageString(R.string.INFOSEARCHRUC), null, null, 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 140, 65, cCommon.getLanguageString(R.string.NIF),null, "DM_NOMBRE_60", 0);

        }

        /**
         * Handles the ok button. An empty entry does nothing, a code of exactly 11 characters is
         * looked up, and any other length shows the 11-digit alert. Only the length is checked
         * here, so 2012345678A is still sent to the lookup. On a confirmed match, CreateCustomer
         * fills READED_VALUES before Method_Unbound_Ok_NotOverrided is called with the original
         * sender and editor.
         */
        @Override
        protected void Method_Unbound_Ok(final Object sender, final gsEditor m) {

            gsEditor ed = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

            if (pBasics.isNotNullAndEmpty((String) ed.GetCurrentValue())) {

                String CODE = (String) ed.GetCurrentValue();

                if (CODE.length() == 11) {

                    // The lookup answers through the callback; nothing after this call waits for
                    // it.
                    GetRucInformation(CODE, new iRucInformationCallback() {
                        @Override
                        public void completed(boolean found, final cRucInformation result) {

                            if (!found)
                            {
                                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_ha_localizado_el_codigo_de_ruc), "", context);
                            }
                            else
                            {

                                // The message places the company name from the lookup between the
                                // found text and the text asking the user to check that the
                                // customer matches.
                                inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cCommon.getLanguageString(R.string.Se_ha_localizado_el_codigo_de_ruc) + "\n\n" + result.result.RazonSocial + "\n\n" + cCommon.getLanguageString(R.string.Compruebe_client_coincide), context);
                                msg.setKind(pEnum.MensajeKind.Question);
                                msg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                    @Override
                                    public void onResult(Object o, final Boolean resultado) {

                                        // The dialog result may arrive off the main thread. The
                                        // work runs directly when already on the main looper, or
                                        // is posted to it otherwise, so both paths do the same
                                        // work on the UI thread. A negative answer does nothing.
                                        if (Looper.myLooper() == Looper.getMainLooper()) {

                                            if (resultado) {
                                                CreateCustomer(result);
                                                Method_Unbound_Ok_NotOverrided(sender, m);
                                            }

                                        } else {

                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (resultado) {
                                                        CreateCustomer(result);
                                                        Method_Unbound_Ok_NotOverrided(sender, m);
                                                    }

                                                }
                                            });
                                        }

                                    }
                                });

                                // Non-modal, so Method_Unbound_Ok returns before the user answers;
                                // the customer is only created in onResult.
                                msg.RunNoModal();

                            }
                        }


                    });

                } else {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_ruc_ha_de_tener_11_digitos), "", context);
                }

            }

        }

        /**
         * Builds the insert values from the lookup: status A, company name, RUC as NIF, address,
         * Recargo N and tax type 1. Keys not set here, such as CPostal and Poblacion, are not
         * prefilled on the card.
         */
        protected void CreateCustomer(cRucInformation result)
        {
            // Valores para el alta del cliente

            READED_VALUES = new ContentValues();

            READED_VALUES.put("Estado", "A");
            READED_VALUES.put("Nombre", result.result.RazonSocial);
            READED_VALUES.put("NIF", result.result.RUC);
            READED_VALUES.put("Direccion", result.result.Direccion);

            READED_VALUES.put("Recargo", "N");
            READED_VALUES.put("TipoImpuesto", "1");
        }

        /**
         * Adapts the cSignaturesPeru callback to the local interface, passing found and the
         * information through; with a null callback the answer is dropped.
         */
        protected void GetRucInformation(final String CODIGORUC, final iRucInformationCallback callback)
        {

            cSignaturesPeru.GetRucInCloud(CODIGORUC, new cSignaturesPeru.iRucInformationCallback() {
                @Override
                public void completed(boolean found, cRucInformation INFORMATION) {

                    if (callback != null)
                        callback.completed(found,INFORMATION);
                }
            });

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

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateActions() {

        }
    }


}
