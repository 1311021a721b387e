/*
 * Builds a maintenance page that lists the rows of table tm_TiposTicket in a grid, guards their
 * deletion, and opens two inner cards. One card inserts or edits a ticket type with its series,
 * ticket text, translations and amount rules; the other raises the stored fiscal and abono
 * counters for the selected row's series. The outer class sets up its single "main" data source,
 * fields, actions and toolbar through the gsGenericData overrides, and ODAEL_MODULE handles every
 * toolbar action. Insert, edit and delete are offered only when config CAJA/TIPOINSTALACION equals
 * "1" or the region is Peru, while the Cambiar action is always added. Both cards receive the
 * page's own data sources, so they read the grid's current cursor row.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class aTiposTicket extends gsGenericData {

    /**
     * oWindParent must be a LinearLayout because InstantiatePage casts it to one. The constructor
     * registers Codigo as the key column, switches the page to a Grid in the Single_Actions
     * layout, takes the menu and form from the activity, and hands data actions to ODAEL_MODULE.
     */
    public aTiposTicket(Object oWindParent, Context oContext, cSiodroidActivity oForm) {

        super(null);

        // context has to be assigned before InstantiatePage runs, because that method reads it to
        // obtain the LayoutInflater.
        context = oContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout) oWindParent,R.string.TIPOS_TICKET);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The help caption and message are set both as resource ids and as strings. The string
        // message comes from the help wrapper's Taxes section.
        oForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_TiposTicket);
        oForm.setHelpMessage(R.string.HELPTIPOSTICKET);
        oForm.setSHelpCaption("Ayuda___Mantenimiento_de_TiposTicket");
        oForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Taxes));

        pEnum.pageLayout oAux = PageLayout;
        PageLayout = pEnum.pageLayout.Single_Actions;
        ActivityMenu=oForm.ActivityMenu;
        ActivityForm=oForm;

        // ODAEL_MODULE is already non-null here because Java runs field initializers right after
        // super() returns, before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Vetoes a delete by showing an alert and returning false. Codigo "1" can never be deleted. In
     * the Germany region "GERMW" is protected as well. For every other code,
     * cQuestions.CanDeleteTipoTicket decides and supplies the message text. Example: deleting "1"
     * shows NO_SE_PUEDE_BORRAR_ESTE_TIPO_TICKET and returns before any database question is asked.
     */
    gsGenericDataSource.OnBeforeDelete cTiposTicket_OnBeforeDelete=new gsGenericDataSource.OnBeforeDelete() {
        @Override
        public Boolean onBeforeDelete(pCursor aCursor, ContentValues values) {

            Boolean rc = true;

            if (pBasics.isEquals("1",values.getAsString("Codigo"))){
                gsAbstractMessage oMsg = new gsAbstractMessage(context);
                oMsg.setKind(pEnum.MensajeKind.Alert);
                oMsg.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_BORRAR_ESTE_TIPO_TICKET));
                oMsg.setExtendedInfo("");
                oMsg.Run();
                rc = false;
                return rc;
            }

            // The GERMW guard applies only inside the Germany region. In any other region a row
            // coded GERMW falls through to the cQuestions check like any other row.
            if (cCommon.IsRegionGermany())
                if (pBasics.isEquals("GERMW",values.getAsString("Codigo"))){
                    gsAbstractMessage oMsg = new gsAbstractMessage(context);
                    oMsg.setKind(pEnum.MensajeKind.Alert);
                    oMsg.setMessage(cCommon.getLanguageString(R.string.NO_SE_PUEDE_BORRAR_ESTE_TIPO_TICKET));
                    oMsg.setExtendedInfo("");
                    oMsg.Run();
                    rc = false;
                    return rc;
                }

            // The holder carries the refusal text out of CanDeleteTipoTicket. It starts null and
            // becomes the alert message when the answer is no.
            cQuestions.Holder<String> errorr = new cQuestions.Holder<>(null);

            if (!cQuestions.CanDeleteTipoTicket(values.getAsString("Codigo"),null,errorr)) {

                gsAbstractMessage oMsg = new gsAbstractMessage(context);
                oMsg.setKind(pEnum.MensajeKind.Alert);
                oMsg.setMessage(errorr.value);
                oMsg.setExtendedInfo("");
                oMsg.Run();

                return false;

            }


            // rc is still true at this point, so every check has passed and the delete may go
            // ahead.
            return rc;
        }
    };

    /**
     * Dispatches on the action kind. Insert and Edit open aTipoTicket_Card only for install type
     * "1" or Peru, yet return true either way. Delete returns false for those setups and true
     * otherwise. Custom "Cambiar" opens the counter card when a row is selected. Any other kind
     * returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction a){

            switch (a.getAction()) {
                case Insert:
                    // This is the same condition that CreateActions and CreateToolBar use, so the
                    // card opens only in setups that also get the default insert and edit actions.
                    if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
                        aTipoTicket_Card cI = new aTipoTicket_Card(getWindowParent(), context);
                        cI.setCardCaption(cCommon.getLanguageString(R.string.Insertar_TipoTicket));
                        cI.setCardKind(pEnum.CardKind.Insert);
                        cI.setCardParent(getWindowParent());
                        // The card gets the page's data sources and its own CreateDataConnection
                        // is empty, so it binds to the grid's "main" source and its current row.
                        cI.setDataSources(getDataSources());
                        // CreateLayout builds and shows the card against the data view named
                        // "main". Caption, kind, parent and sources must be set before this call.
                        cI.CreateLayout("main");
                    }

                    return true;
                case Edit:
                    if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
                        aTipoTicket_Card cI = new aTipoTicket_Card(getWindowParent(), context);
                        cI.setCardCaption(cCommon.getLanguageString(R.string.Modificar_TipoTicket));
                        cI.setCardKind(pEnum.CardKind.Edit);
                        cI.setCardParent(getWindowParent());
                        cI.setDataSources(getDataSources());
                        cI.CreateLayout("main");
                    }

                    return true;
                case Delete:
                    // The result is inverted relative to the check. For example, TIPOINSTALACION
                    // "0" outside Peru gives true, while "1" gives false.
                    return pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru() ? false : true;
                case Custom:
                    if (pBasics.isEquals("Cambiar",a.getCodigo())) {
                        // An Android Cursor reports position -1 when it is not on any row, for
                        // instance when the grid is empty. The counter card reads Serie from this
                        // row in ViewInitialized, so in that case an alert is shown instead.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {

                            aNumeracion_CardCambiar cI = new aNumeracion_CardCambiar(getWindowParent(),context);
                            cI.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_ultimo_numero_factura));
                            // Unbound means the card's editors carry no field bindings, and its Ok
                            // button goes through Method_Unbound_Ok.
                            cI.setCardKind(pEnum.CardKind.Unbound);
                            cI.setCardParent(getWindowParent());

                            cI.setDataSources(getDataSources());

                            cI.CreateLayout("main");
                            return true;

                        }
                        else {
                            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_tipo_ticket_seleccionado_),"",context);
                        }
                    }
                    // A Cambiar action with no selected row, and any other Custom code, still
                    // returns true.
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * TMP keeps the inflated page shell so that Close can empty it and drop the reference.
     */
    private LinearLayout TMP;



    /**
     * Inflates the assistpage layout into Parent and takes assistpagebody as viewRoot, where the
     * page content goes. It then sets the caption text in bold and uses the same translated string
     * as the card caption.
     */
    public void InstantiatePage(LinearLayout Parent, int Caption) {
        LayoutInflater oInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // LayoutInflater.inflate with a non-null root attaches the layout to that root and returns
        // the root, so TMP is Parent itself.
        TMP = (LinearLayout) oInflater.inflate(R.layout.assistpage, Parent);

        viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(Caption));
    }

    @Override
    public void Close(){
        super.Close();
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    @Override
    public void CreateDataConnection() {

        // Sorting by Nombre orders the grid by name. The table name is set separately because the
        // source is built from a free SQL string.
        this.QueryAdd("main","SELECT * FROM tm_TiposTicket order by Nombre","main");
        this.GetDataSourceFindById("main").setTableName("tm_TiposTicket");
        // Attaching the guard here routes every delete on the "main" source through
        // cTiposTicket_OnBeforeDelete.
        this.GetDataSourceFindById("main").addOnBeforeDelete(cTiposTicket_OnBeforeDelete);

    }

    @Override
    public void CreateFields() {

        // These are the columns that both the grid and the insert/edit card bind to. The card
        // looks them up by these exact names through FieldCollectionFindByName, so renaming one
        // here breaks the lookup there. Codigo gets the next-value domain NEXT_TIPOTICKET.
        this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_TIPOTICKET");
        this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        this.FieldAdd("main", "Estado", "DM_ESTADO", true, false,"A");
        this.FieldAdd("main", "Serie", "DM_NOMBRE_60", false, false,"");
        this.FieldAdd("main", "TextoTicket", "DM_NOMBRE_60", false, false,"");
        this.FieldAdd("main", "ObligaCliente", "DM_OBLIGACLIENTE", true, false, "-");
        this.FieldAdd("main", "PermiteCliente", "DM_PERMITECLIENTE", true, false, "B");

        this.FieldAdd("main", "AfectaImporte", "DM_AFECTAIMPORTE", true, false, "N");
        this.FieldAdd("main", "AfectaMinimo", "DM_AFECTAMINIMOIMPORTE", true, false, "N");
        this.FieldAdd("main", "ObligaImporte", "DM_MONEY", true, false, "N");
        this.FieldAdd("main", "MinimoImporte", "DM_MONEY", true, false, "N");

        // Gr_Tipos has to be added first. The four editors that follow look it up by name and pass
        // it as their parent editor, nesting Codigo, Nombre, Estado and Serie under the grid.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Tipos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_TiposTicket), this.GetDataSourceFindById("main"), true, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Serie", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tipos"), 50, 210, 100, cCommon.getLanguageString(R.string.Serie), this.GetDataSourceFindById("main").FieldCollectionFindByName("Serie"), "DM_NOMBRE_60", 0);

    }


    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

        // The default toolbar appears only for install type "1" or Peru. The Cambiar button is
        // added in every setup.
        if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
            this.CreateDefaultToolBar("main", "main", "main", 0);
        }
        // ActionCollectionFindByName looks up the action that CreateActions registers under
        // "Cambiar", so the two names must stay identical.
        this.ToolBarActionAdd("main",GetDataActionFindById("main").ActionCollectionFindByName("Cambiar"));

    }

    @Override
    public void CreateFooterBar() {

    }


    @Override
    public void CreateActions() {

        // The default actions follow the same install-type-or-Peru rule as the toolbar and
        // ODAEL_MODULE.
        if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) || cCommon.IsRegionPeru()) {
            this.CreateDefaultActions("main", "main");
        }
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons","")){
            this.ActionAdd("main", 3, "Cambiar", cCommon.getLanguageString(R.string.CHANGE_SEQUENCE), pEnum.ToolBarAction.Custom, "main", "cambio");
        }
        else{
            this.ActionAdd("main", 3, "Cambiar", cCommon.getLanguageString(R.string.CHANGE_SEQUENCE), pEnum.ToolBarAction.Custom, "main", "cambio_black");
        }


    }

    /**
     * With install type "1", the page refuses to close while the table has no rows and shows an
     * alert. Otherwise it reinitialises the tax cache and allows the close. Example:
     * TIPOINSTALACION "1" with an empty grid returns false. The Peru region plays no part in this
     * check.
     */
    @Override
    public Boolean CanClose()
    {
        if (pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")))
        {
            if (this.GetDataSourceFindById("main").GetCursor().getCursor().getCount()<=0) {

                gsAbstractMessage oMsg = new gsAbstractMessage(context);
                oMsg.setKind(pEnum.MensajeKind.Alert);
                oMsg.setMessage(cCommon.getLanguageString(R.string.Debe_crear_al_menos_un_tipo_de_ticket));
                oMsg.setExtendedInfo("");
                oMsg.Run();
                return false;

            }else
            {
                // The tax cache is reinitialised on every close that is allowed, in both branches.
                cCacheImpuestos.IntializeCache();
                return true;
            }
        }
        else
        {
            cCacheImpuestos.IntializeCache();
            return true;
        }
    }


    /**
     * A 620 by 580 card for inserting or editing one ticket type, bound to the shared "main"
     * source. It validates Serie before a post, saves translations after a post, and enables or
     * disables the amount editors from the two amount options.
     */
    class aTipoTicket_Card extends gsGenericData {

        public aTipoTicket_Card(Object windowParent, Context context) {

            super(null);
            this.context = context;
            setWindowParent(windowParent);

            // The table and key are the same as the outer page's tm_TiposTicket and Codigo.
            DataTable = "tm_TiposTicket";
            Claves.add("Codigo");

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(580);
            setCardWidth(620);

        }

        /**
         * Left empty because the data sources come from setDataSources before CreateLayout is
         * called.
         */
        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 90, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            // Estado is a switch on this card but a plain edit column in the grid. Its label is
            // looked up by string key rather than by resource id.
            this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 380, 90, 130, cCommon.getLanguageString("Estado"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            // A read-only image slot that ViewInitialized fills with the default language flag,
            // shown next to the ticket text.
            this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 100, 65,55,"",null, "DM_NOMBRE_60", 0);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);

            // Full-size screens get a width of 350 for the ticket text editor. Other screens pass
            // -1 for the width.
            if (pBasics.IsFullSize()) {
                this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket", null, 20, 100, 350, 65, cCommon.getLanguageString(R.string.TextoTicket), this.GetDataSourceFindById("main").FieldCollectionFindByName("TextoTicket"), "DM_NOMBRE_60", 0);
            }
            else
            {
                this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket", null, 20, 100, -1, 65, cCommon.getLanguageString(R.string.TextoTicket), this.GetDataSourceFindById("main").FieldCollectionFindByName("TextoTicket"), "DM_NOMBRE_60", 0);
            }

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Serie", null, 20, 100, 125, 65, cCommon.getLanguageString(R.string.Serie), this.GetDataSourceFindById("main").FieldCollectionFindByName("Serie"), "DM_NOMBRE_60", 0);

            // Serie accepts 4 characters in Peru and 1 elsewhere. In Peru, OBP also rejects any
            // Serie that is not exactly 4 characters long.
            if (cCommon.IsRegionPeru()) {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serie").setTextMaxLength(4);
            }else
            {
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Serie").setTextMaxLength(1);
            }

            // With exactly two languages, the card adds a second flag and the editor
            // Ed_TextoTicket_Second. That editor has no field binding: ViewInitialized loads its
            // text on edit and OAP saves it after a post.
            if (cTranslations.GetCount() == 2) {
                this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 105, 65,55,"",null, "DM_NOMBRE_60", 0);
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

                if (pBasics.IsFullSize()) {
                    this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket_Second", null, 20, 105, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                }
                else
                {
                    this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TextoTicket_Second", null, 20, 105, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                }
            }

            // With more than two languages, the ticket text becomes multi-language. Its language
            // button opens aMultiidioma for class TTIK with the current code, the native text and
            // this card's TRANSLATION_VALUES list.
            if (cTranslations.GetCount() > 2) {

                //METIDO PARA MULTIIDIOMA
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoTicket").setTextMultiLanguage(true);
                this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoTicket").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor sendingEditor) {

                        final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.CLASE = "TTIK";
                        cI_I.CODIGO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoTicket").GetCurrentValue();
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;

                        // On accept the card keeps the dialog's RESULT_TRANSLATION_VALUES. On
                        // cancel it takes back the dialog's TRANSLATION_VALUES, which was set to
                        // this card's list just above.
                        cI_I.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean accept) {
                                if (accept) {
                                    TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
                                }else
                                {
                                    TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
                                }
                            }
                        });

                        // Translations stay in memory only. They reach storage when OAP runs after
                        // a successful post.
                        cI_I.CreateLayout("main");

                    }
                });
                //METIDO PARA MULTIIDIOMA
            }


            this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_ObligaCliente", null, 20, 109, -1, 45, "", null, "DM_NOMBRE_60", 0);
            // Each panel groups one row of editors, and the editors in that row pass the panel as
            // their parent. The label classes set at the end alternate the padding style from row
            // to row.
            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_PanelObligaCliente", null, 20, 110, 650, -2, "", null, "DM_NOMBRE_60", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_ObligaCliente", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelObligaCliente"), 20, 110, 300, 85, cCommon.getLanguageString(R.string.AutoseleccionPorcliente), this.GetDataSourceFindById("main").FieldCollectionFindByName("ObligaCliente"), "DM_OBLIGACLIENTE", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_PermiteCliente", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelObligaCliente"), 21, 110, 300, 85, cCommon.getLanguageString(R.string.PermitidoPorCliente), this.GetDataSourceFindById("main").FieldCollectionFindByName("PermiteCliente"), "DM_PERMITECLIENTE", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_PanelAfectaImporte", null, 20, 120, 650, -2, "", null, "DM_NOMBRE_60", 0);

            // AdjustView uses the AfectaImporte value to enable or disable Ed_ObligaImporte, and
            // likewise uses AfectaMinimo to enable or disable Ed_MinimoImporte.
            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_AfectaImporte", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte"), 20, 120, 300, 85, cCommon.getLanguageString(R.string.AfectaImporte), this.GetDataSourceFindById("main").FieldCollectionFindByName("AfectaImporte"), "DM_AFECTAIMPORTE", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ObligaImporte", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte"), 20, 120, 180, 85, cCommon.getLanguageString(R.string.ObligaImporte), this.GetDataSourceFindById("main").FieldCollectionFindByName("ObligaImporte"), "DM_MONEY", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_PanelMinimoImporte", null, 20, 130, 650, -2, "", null, "DM_NOMBRE_60", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_AfectaMinimo", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte"), 20, 130, 300, 85, cCommon.getLanguageString(R.string.AfectaMinimo), this.GetDataSourceFindById("main").FieldCollectionFindByName("AfectaMinimo"), "DM_AFECTAMINIMOIMPORTE", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_MinimoImporte", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte"), 20, 130, 180, 85, cCommon.getLanguageString(R.string.MinimoImporte), this.GetDataSourceFindById("main").FieldCollectionFindByName("MinimoImporte"), "DM_MONEY", 0);

            // The three panels alternate odd, even and odd row styles.
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelObligaCliente").setLabelClass("RowOddPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelAfectaImporte").setLabelClass("RowEvenPadding");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PanelMinimoImporte").setLabelClass("RowOddPadding");

        }

        /**
         * After the base view is ready, this fills the flag images and loads translations: all of
         * them when editing, or an empty list when inserting. It applies AdjustView once and only
         * then attaches the two value listeners, so the initial values are reflected before any
         * change event.
         */
        @Override
        protected void ViewInitialized() {

            super.ViewInitialized();

            pEnum.CardKind oCardKind=this.getCardKind();
                    oCardKind=pEnum.CardKind.Insert;
            // Example: with 2 languages, the first flag is the default language, the second flag
            // is the one at position 0, and in Edit mode that language's TTIK text for the row's
            // Codigo fills Ed_TextoTicket_Second.
            int iLanguages = cTranslations.GetCount();

            // With zero languages, the first flag stays empty.
            if (iLanguages>=1)
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());

            if (iLanguages == 2) {

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));

                if (getCardKind()==pEnum.CardKind.Edit) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    String translation = cTranslations.GetTranslationForClassCode("TTIK", this.GetDataSourceFindById("main").GetCursor().getString("Codigo"), languagecode);
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoTicket_Second").SetCurrentValue(translation);
                }
            }

            if (getCardKind()==pEnum.CardKind.Edit) {
                // Inserting starts with an empty list rather than null, so the SaveAllTranslations
                // call in OAP always receives a list.
                TRANSLATION_VALUES = cTranslations.GetAllTranslations("TTIK", this.GetDataSourceFindById("main").GetCursor().getString("Codigo"));
            }else
            {
                TRANSLATION_VALUES = new ArrayList<>();
            }

            // Running AdjustView here makes the amount editors match the values just loaded before
            // the user touches anything.
            AdjustView();

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_AfectaImporte").addOnCurrentValueChangedListener(OCVAI);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_AfectaMinimo").addOnCurrentValueChangedListener(OCVAM);

        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * OCVAI and OCVAM both simply rerun AdjustView. ViewInitialized registers them on the
         * AfectaImporte and AfectaMinimo combos.
         */
        protected gsEditor.OnCurrentValueChangedListener OCVAI=new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object newValue) {
                AdjustView();
            }
        };

        protected gsEditor.OnCurrentValueChangedListener OCVAM=new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object newValue) {
                AdjustView();
            }
        };

        // The amount editors are only enabled when the related option is not "N"
        protected void AdjustView(){

            // Both values must be non-null, because a Java switch on a null String throws
            // NullPointerException.
            String afectaimporte=(String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_AfectaImporte").GetCurrentValue();
            String afectaminimoimporte=(String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_AfectaMinimo").GetCurrentValue();

            switch(afectaimporte){

                // Example: AfectaImporte "N" disables Ed_ObligaImporte, and any other value
                // enables it. Ed_MinimoImporte follows the same rule from AfectaMinimo.
                case "N":((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ObligaImporte").getComponentReference()).setEnabled(false);break;
                default:((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ObligaImporte").getComponentReference()).setEnabled(true);break;

            }

            switch(afectaminimoimporte){

                case "N":((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_MinimoImporte").getComponentReference()).setEnabled(false);break;
                default:((gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_MinimoImporte").getComponentReference()).setEnabled(true);break;

            }

        }

        /**
         * The hooks are attached to the data source shared with the outer page.
         * ManuallyDestroyComponents removes them again, so later posts from the page do not run
         * this card's checks.
         */
        @Override
        protected void ManuallyCreateComponents(){
            super.ManuallyCreateComponents();

            GetDataSourceFindById("main").addOnBeforePost(OBP);
            GetDataSourceFindById("main").addOnAfterPost(OAP);

        }

        @Override
        protected void ManuallyDestroyComponents(){
            super.ManuallyDestroyComponents();

            GetDataSourceFindById("main").removeOnBeforePost(OBP);
            GetDataSourceFindById("main").removeOnAfterPost(OAP);

        }

        /**
         * In Peru, Serie is required and must be exactly 4 characters long. When editing, that is
         * when oldValues is non-null, a changed Serie is refused if the code appears in ticket
         * headers. Example: in Peru, Serie "F1" has length 2, so the alert SERIE_4_DIGITOS is
         * shown and the post is blocked.
         */
        protected gsGenericDataSource.OnBeforePost OBP=new gsGenericDataSource.OnBeforePost() {
            @Override
            public Boolean onBeforePost(pCursor aCursor, ContentValues newValues, ContentValues oldValues) {

                String newTipoTicket = newValues.getAsString("Codigo");
                String newSerie = newValues.getAsString("Serie");

                if (cCommon.IsRegionPeru()) {
                    // Null or empty fails this test. That also guarantees newSerie is non-null
                    // before length() is called on the next check.
                    if (!pBasics.isNotNullAndEmpty(newSerie)) {
                        gsAbstractMessage oMsg = new gsAbstractMessage(context);
                        oMsg.setKind(pEnum.MensajeKind.Alert);
                        oMsg.setMessage(cCommon.getLanguageString("SERIE_OBLIGATORIA"));
                        oMsg.setExtendedInfo("");
                        oMsg.Run();
                        return false;
                    }

                    if (newSerie.length()!=4){
                        gsAbstractMessage oMsg = new gsAbstractMessage(context);
                        oMsg.setKind(pEnum.MensajeKind.Alert);
                        oMsg.setMessage(cCommon.getLanguageString("SERIE_4_DIGITOS"));
                        oMsg.setExtendedInfo("");
                        oMsg.Run();
                        return false;
                    }


                }

                // Insert
                if (oldValues==null){
                    // Inserting
                }else
                {
                    // An unchanged Serie skips the ticket-header query. The in-use check is run
                    // with the new Codigo value.
                    if (!pBasics.isEquals(newSerie,oldValues.getAsString("Serie"))){
                        // Check the tickets
                        if (IsTipoTicketInUse(newTipoTicket))
                        {
                            gsAbstractMessage oMsg = new gsAbstractMessage(context);
                            oMsg.setKind(pEnum.MensajeKind.Alert);
                            oMsg.setMessage(cCommon.getLanguageString("CANT_CHANGE_SERIE"));
                            oMsg.setExtendedInfo("");
                            oMsg.Run();
                            return false;
                        }
                    }
                }

                return true;
            }
        };


        // Metodo para saber que tipo ticket esta en uso
        protected boolean IsTipoTicketInUse(String TipoTicket){

            // Escape quotes so the code is always read as a literal
            String sTipoTicket = TipoTicket == null ? null : TipoTicket.replace("'", "''");

            // CHECK TD
            gsGenericDataSource oDS = new gsGenericDataSource(null);
            // Counts td_CabecerasTicket rows that carry this ticket type on the "main" connection.
            // Each temporary source is closed and destroyed before the variable is reused.
            oDS.setConnectionId("main");
            oDS.setQuery("SELECT * from td_CabecerasTicket where TipoTicket = '" + sTipoTicket + "'");
            oDS.ActivateDataConnection();

            // Any count above zero means the type is in use. Example: 0 rows on main and 3 on
            // training still gives true once the second query runs.
            boolean inuse = (oDS.GetCursor().getCount() > 0);

            oDS.CloseDataConnection();
            oDS.Destroy();

            // TRAINING
            oDS = new gsGenericDataSource(null);
            // The same query runs on the "training" connection, so a type used only in training
            // tickets also counts as in use.
            oDS.setConnectionId("training");
            oDS.setQuery("SELECT * from td_CabecerasTicket where TipoTicket = '" + sTipoTicket + "'");
            oDS.ActivateDataConnection();

            if (oDS.GetCursor().getCount()>0) {
                inuse = true;
            }

            oDS.CloseDataConnection();
            oDS.Destroy();

            return inuse;

        }

        /**
         * After a post, saves every TTIK translation in TRANSLATION_VALUES under the posted
         * Codigo, read from the new values. With exactly two languages, it also stores the
         * Ed_TextoTicket_Second text for the language at position 0.
         */
        protected gsGenericDataSource.OnAfterPost OAP=new gsGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor a, ContentValues b, ContentValues c) {

                String codigo=b.getAsString("Codigo");

                cTranslations.SaveAllTranslations("TTIK", codigo, TRANSLATION_VALUES);

                if (cTranslations.GetCount() == 2) {
                    int languagecode = cTranslations.GetLanguageCodeAtPos(0);
                    String translation = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TextoTicket_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("TTIK", codigo, languagecode, translation);
                }

            }
        };

        /**
         * Null until ViewInitialized sets it. The aMultiidioma close listener may replace it, and
         * OAP reads it.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES=null;

    }


    /**
     * An unbound card that shows the current fiscal and abono counters for the selected row's
     * Serie on this terminal and lets the user raise either one.
     */
    public class aNumeracion_CardCambiar extends gsGenericData {

        /**
         * Set in ViewInitialized. They are the lowest values that Method_Unbound_Ok accepts.
         */
        int CURRENT_NUMBER;
        int CURRENT_ABONO;

        public aNumeracion_CardCambiar(Object windowParent, Context context) {

            super(null);
            this.context = context;
            setWindowParent(windowParent);

            DataTable = "tm_TiposTicket";
            Claves.add("Codigo");

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            // On screens where isPlus8Inch holds, the card uses a third of the screen width and
            // height divided by 1.5 below 9 inches or by 1.8 otherwise. Example: 8.5 inches and
            // 1200 pixels high gives a height of 800. Smaller screens keep the default size and
            // full-screen setting.
            if (pBasics.isPlus8Inch()) {
                if (pBasics.screenInches < 9)
                {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.5));
                    this.setCardWidth(pBasics.getScreenWidth() / 3);
                } else {
                    this.setCardHeight((int) (pBasics.getScreenHeight() / 1.8));
                    this.setCardWidth(pBasics.getScreenWidth() / 3);
                }
                fullScreen = false;
            }

        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateFields() {

            // An explanatory label sits above one panel that holds read-only current values next
            // to editable new values, for both the fiscal and the abono counter.
            this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lb_Label", null, 20, 80, 540, -2, cCommon.getLanguageString(R.string.INFOCAMBIARCONTADOR), null, "DM_STRING", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Panel", null, 20, 81, -1, -2, "", null, "DM_STRING", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Current", this.GetDataViewFindById("main").EditorCollectionFindByName("Panel"), 20, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Actual), null, "DM_NUMERIC_0DEC", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_New", this.GetDataViewFindById("main").EditorCollectionFindByName("Panel"), 21, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Nuevo), null, "DM_NUMERIC_0DEC", 0);

            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CurrentAbono", this.GetDataViewFindById("main").EditorCollectionFindByName("Panel"), 20, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Abono_Actual), null, "DM_NUMERIC_0DEC", 0);
            this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NewAbono", this.GetDataViewFindById("main").EditorCollectionFindByName("Panel"), 21, 82, 160, 65, cCommon.getLanguageString(R.string.Contador_Abono_Nuevo), null, "DM_NUMERIC_0DEC", 0);

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Current").setEditorReadOnly(true);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CurrentAbono").setEditorReadOnly(true);

            this.GetDataViewFindById("main").EditorCollectionFindByName("Panel").setLabelClass("RowOddPadding");

        }

        /**
         * Both new values are required and parsed with Integer.valueOf, and neither may be lower
         * than its current counter. A validation failure returns early and leaves the card open.
         * Example: current 150 with new 149 shows Nuevo_Contador_Menor_Actual, and "12a" raises an
         * exception that shows the invalid-format alert.
         */
        @Override
        protected void Method_Unbound_Ok(Object sender, gsEditor oTouI) {

            Boolean rc = false;

            String snew = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_New").GetCurrentValue();
            String snewa = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_NewAbono").GetCurrentValue();

            if (pBasics.isNotNullAndEmpty(snew) && pBasics.isNotNullAndEmpty(snewa)) {

                try {

                    int newn = Integer.valueOf(snew);
                    int newa = Integer.valueOf(snewa);

                    // Equal values are accepted, so pressing Ok on the prefilled form writes the
                    // same numbers back.
                    if (newn < CURRENT_NUMBER) {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Menor_Actual), "", context);
                        return;
                    }

                    if (newa < CURRENT_ABONO) {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Menor_Actual), "", context);
                        return;
                    }

                    // The card closes through the base handler whether ProcesaCambio succeeds or
                    // fails. Only the message differs.
                    if (ProcesaCambio(newn, newa)) {
                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Nuevo_Contador_Correcto), "", context);
                        super.Method_Unbound_Ok(sender, oTouI);
                    } else {

                        gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Error), "", context);
                        super.Method_Unbound_Ok(sender, oTouI);

                    }

                } catch (Exception e) {
                    gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Formato_Invalido), "", context);
                }

            } else {
                gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Nuevo_Contador_Vacio), "", context);
            }


        }

        /**
         * Builds each counter's config key from the row's Serie, the local company id and the
         * terminal, then stores both numbers as strings in section CAJA. The fiscal counter is
         * written before the abono counter. Any exception turns the result into false.
         */
        protected Boolean ProcesaCambio(int nuevon, int nuevoa) {

            try {

                String serie = this.GetDataSourceFindById("main").GetCursor().getString("Serie");
                String terminal = gsConfigData.GetTerminal();

                String empresa = cTicket.GetEmpresaIdLocal();
                // A null or empty company id becomes "", so key composition always receives a
                // non-null string.
                if (!pBasics.isNotNullAndEmpty(empresa)) {
                    empresa = "";
                }

                // Set config
                String key = cTicket.getzTicket().ComponeFiscalNumerationConfig(serie, empresa, terminal);
                gsConfigData.SetConfig("CAJA", key, String.valueOf(nuevon));

                key = cTicket.getzTicket().ComponeAbonoNumerationConfig(serie, empresa, terminal);
                gsConfigData.SetConfig("CAJA", key, String.valueOf(nuevoa));


                return true;
            } catch (Exception e) {
                return false;
            }

        }

        private String getKey(String nombre) {
            return nombre;
        }


        /**
         * Reads both counters for the row's Serie and this terminal. Each value fills both the
         * read-only current editor and the new editor, so the form starts out valid.
         */
        @Override
        protected void ViewInitialized() {

            super.ViewInitialized();

            CURRENT_NUMBER = cTicket.getzTicket().CurrentFiscal(this.GetDataSourceFindById("main").GetCursor().getString("Serie"), gsConfigData.GetTerminal());
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Current").getComponentReference()).SetValue(String.valueOf(CURRENT_NUMBER));
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_New").getComponentReference()).SetValue(String.valueOf(CURRENT_NUMBER));

            CURRENT_ABONO = cTicket.getzTicket().CurrentAbono(this.GetDataSourceFindById("main").GetCursor().getString("Serie"), gsConfigData.GetTerminal());
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CurrentAbono").getComponentReference()).SetValue(String.valueOf(CURRENT_ABONO));
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NewAbono").getComponentReference()).SetValue(String.valueOf(CURRENT_ABONO));

        }

        /**
         * The card has no filter bar, toolbar, footer or actions. Its Ok button is handled by
         * Method_Unbound_Ok.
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
        public void CreateActions() {
        }


    }


}
