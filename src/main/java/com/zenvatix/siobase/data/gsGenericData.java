/*
 * Drives a data-entry screen defined in code: subclasses declare data sources, fields, views of
 * editors, actions and toolbars by string id, and this base class turns them into Android widgets.
 * CreateLayout calls the abstract Create hooks and then Run. Run chooses a full page, an insert or
 * edit card, a reusable unbound card or a dialog from the dialog kind and card kind. It then
 * activates the data connections, lays out the editors, toolbars and footer buttons, and fires the
 * DataInitialized and ViewInitialized hooks. The footer buttons take a ContentValues snapshot from
 * the current view's editors, write it through the data source named by OperationID, tear the
 * widgets down with CleanUpResources and report to the window-close listener. Lookups by id create
 * missing entries on demand, so definition calls can name a source, view, action group or toolbar
 * before it exists.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutCardUnbound;
import com.zenvatix.siobase.components.gsToolBarAgregator;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractCard;
import com.zenvatix.siobase.gateway.gsAbstractCardUnbound;
import com.zenvatix.siobase.gateway.gsAbstractDialog;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditButtonSimple;
import com.zenvatix.siobase.gateway.gsAbstractEditChart;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditDay;
import com.zenvatix.siobase.gateway.gsAbstractEditDummy;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanelLinear;
import com.zenvatix.siobase.gateway.gsAbstractEditPosicionator;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditTabPage;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.gateway.gsAbstractPage;
import com.zenvatix.siobase.gateway.gsAbstractToolBar;
import com.zenvatix.siobase.gateway.gsAbstractToolBarAgregator;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply the six Create hooks that CreateLayout calls. The protected empty methods
 * (BeforeClose, DataInitialized, ViewInitialized, ManuallyCreateComponents,
 * ManuallyDestroyComponents, DialogShown, gsGenericData_ActionClicked) are optional extension
 * points that run at fixed moments of Run and of the close paths.
 */
public abstract class gsGenericData {

    //<editor-fold defaultstate="collapsed" desc="interface: OnWindowCloseListener">
    /**
     * interface: OnWindowCloseListener
     */
    public interface OnWindowCloseListener {
        /**
         * Receives true after an insert, an edit or an unbound OK has completed. Receives false
         * after a cancel, a delete or an unbound cancel.
         */
        void Listener(boolean src);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="interface: OnDialogDismissListener">
    /**
     * interface: OnDialogDismissListener
     */
    public interface OnDialogDismissListener {
        /**
         * Receives the Android dialog when a dialog started by RunDialogWhatsNew is dismissed; the
         * other dialog kinds do not forward their dismissal.
         */
        void DialogDismiss(DialogInterface dialog);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="interface: OnUnboundExitListener">
    /**
     * interface: OnUnboundExitListener
     */
    public interface OnUnboundExitListener {
        /**
         * The unbound OK and cancel paths call this with the footer editor that triggered them.
         * Returning true lets the card close and notify the window-close listener; returning false
         * leaves the card open and does nothing else.
         */
        Boolean Listener(gsEditor sender);
    }
    //</editor-fold>

    protected RelativeLayout viewRoot;
    /**
     * Handed to every new page that Run creates with card kind None; it is not given to cards.
     */
    public LinearLayout     layoutActionsPDA;

    /**
     * Used to build the page, cards and dialogs and to show modal messages; getContext and this
     * public field refer to the same value.
     */
    public Context          context;
    /**
     * Caption of the dialogs built by RunDialog, RunDialogWhatsNew and RunQuestion; pages and
     * cards use cardCaption instead.
     */
    protected String         caption;

    /**
     * Built anew by each dialog-running method. DisplayLayoutDialog adds its components to this
     * object, so it must be assigned before that method runs.
     */
    protected gsAbstractDialog	theDialog;

    /**
     * Current full page. CleanUpResources dismisses, disposes and nulls it, and ShowLayer and
     * InternalViewInvalidate do nothing while it is null.
     */
    protected gsAbstractPage ThePage;
    /**
     * Created on the first unbound Run and reused by later ones, which rebuild only the body;
     * CleanUpResources clears its views but keeps the object.
     */
    protected gsAbstractCardUnbound TheCardUnbound;
    /**
     * Optional veto consulted by the unbound OK and cancel paths before the card closes.
     */
    public OnUnboundExitListener onUnboundExitListener;

    /**
     * Table name that the insert and edit OK buttons pass to Insert and Modify on the OperationID
     * data source.
     */
    protected String DataTable;

    public ContentValues	ActionedRow;

    //This case we must maintain the card object since we will dismiss it from inside
    protected gsAbstractCard TheCard;

    private Object parent;
    private Object windowParent;
    private Object cardParent;
    public OnWindowCloseListener onWindowCloseListener;

    /**
     * When true, CanClose on a one-record screen saves the snapshot at once instead of asking the
     * user first.
     */
    public boolean isOnAsistente=false;

    /**
     * setDataSources sets this to mark the sources as supplied from outside; Close then leaves
     * their connections open and does not destroy them. The constructor and setDataSourcesInternal
     * keep it false, so sources built by this object are closed and destroyed by Close.
     */
    public boolean dataSourcesPassed=false;
    /**
     * When false, the unbound card gets no cancel button and no cancel click listener, but its
     * dismiss callback still routes to Method_Unbound_Cancel.
     */
    public boolean UNBOUND_CAN_CANCEL=true;

    /**
     * Time of the last grid selection that goAheadWithConfirmation accepted; selections within
     * 1500 ms of it are ignored. Null until the first selection.
     */
    private Date LAST_TIME_CONFIRMATION;

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getWindowParent() {
        return windowParent;
    }

    public void setWindowParent(Object windowParent) {
        this.windowParent = windowParent;
    }

    public Object getCardParent() {
        return cardParent;
    }

    public void setCardParent(Object cardParent) {
        this.cardParent = cardParent;
    }

    public String getHelpCaption() {
        return helpCaption;
    }

    public void setHelpCaption(String helpCaption) {
        this.helpCaption = helpCaption;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    private Boolean ModificationsPending=false;
    private Boolean disposed=false;

    private String helpCaption;
    private String helpMessage;

    /**
     * Chooses between the unbound card's full-size CreateView and the sized CreateView that takes
     * the card width and height.
     */
    protected Boolean fullScreen=true;
    /**
     * When false, the edit card has no delete button and no delete listener.
     */
    public Boolean candeleterecord=true;

    /**
     * Kiosk mode for the unbound card. Its footer buttons are added with height -2 instead of the
     * global minimum button height, and they get the KIOSK_OK and KIOSK_CANCEL web classes instead
     * of INSERT and CANCEL.
     */
    protected Boolean isKiosk=false;

    //<editor-fold defaultstate="collapsed" desc="getters y setters">

    /**
     * getter
     * @return ArrayProvider
     */
    public ArrayList<gsGenericDataSource> getDataSources() {return dataSources;}

    /**
     * setter
     * @param src
     */
    public void setDataSources(ArrayList<gsGenericDataSource> src) {
        dataSourcesPassed=true;
        dataSources = src;
    }
    /**
     * Replaces the list without marking it as external, so Close still treats these sources as
     * owned and closes them.
     */
    public void setDataSourcesInternal(ArrayList<gsGenericDataSource> src) {
        dataSources = src;
    }

    public ArrayList<gsGenericDataView> getDataViews() {return dataViews;}
    public void setDataViews(ArrayList<gsGenericDataView> src) {dataViews = src;}

    /**
     * getter
     * @return ArrayProvider
     */
    public ArrayList<gsGenericDataAction> getDataActions() {return dataActions;}

    /**
     * setter
     * @param src
     */
    public void setDataActions(ArrayList<gsGenericDataAction> src) {dataActions = src;}

    /**
     * getter
     * @return ArrayProvider
     */
    public ArrayList<gsGenericDataToolBar> getDataToolBars() {return dataToolBars;}

    /**
     * setter
     * @param src
     */
    public void setDataToolBars(ArrayList<gsGenericDataToolBar> src) {dataToolBars = src;}

    /**
     * getter
     * @return ArrayProvider
     */
    public ArrayList<gsGenericDataView> getDataFooters() {return dataFooters;}

    /**
     * setter
     * @param src
     */
    public void setDataFooters(ArrayList<gsGenericDataView> src) {dataFooters = src;}

    /**
     * getter
     * @return ArrayProvider
     */
    public Context getContext() {return context;}

    /**
     * setter
     * @param src
     */
    public void setContext(Context src) {context = src;}

    /**
     * getter
     * @return ArrayProvider
     */
    public String getCaption() {return caption;}

    /**
     * setter
     * @param src
     */
    public void setCaption(String src) {caption = src;}

    /**
     * Any value other than None makes Run show a dialog (WhatsNew, Help or Question) instead of a
     * page or card. It also makes isInsert return false.
     */
    protected pEnum.sioDialogKind dialogKind = pEnum.sioDialogKind.None;

    /**
     * getter
     * @return ArrayProvider
     */
    public pEnum.sioDialogKind getDialogKind() {return dialogKind;}

    /**
     * setter
     * @param src
     */
    public void setDialogKind(pEnum.sioDialogKind src) {dialogKind = src;}

    /**
     * With OneRecord, Run moves the main cursor to its first row and CanClose saves the screen's
     * values back. Other kinds skip both steps.
     */
    protected pEnum.gsGenericDataKindEnum gsGenericDataKind;
    /**
     * Handed to every toolbar that DisplayToolBars builds.
     */
    protected Menu ActivityMenu=null;
    /**
     * Handed to every toolbar. On a page, image editors are also registered with this activity for
     * context menus, and nothing is registered when it is null.
     */
    protected AppCompatActivity ActivityForm=null;
    /**
     * Layout mode applied through SetMode to both the page and the unbound card.
     */
    protected pEnum.pageLayout PageLayout=pEnum.pageLayout.Single;
    /**
     * Id of the data source that the snapshot, insert, modify and delete paths read and write. The
     * edit WHERE clause also takes its key values from this source's current row.
     */
    protected String OperationID = "main";

    //</editor-fold>

    protected ArrayList<gsGenericDataSource> dataSources = new ArrayList<gsGenericDataSource>();
    protected ArrayList<gsGenericDataView> dataViews = new ArrayList<gsGenericDataView>();
    protected ArrayList<gsGenericDataAction> dataActions = new ArrayList<gsGenericDataAction>();
    protected ArrayList<gsGenericDataToolBar> dataToolBars = new ArrayList<gsGenericDataToolBar>();
    protected ArrayList<gsGenericDataView> dataFooters = new ArrayList<gsGenericDataView>();

    /**
     * View whose editors are displayed, read by GetValuesSnapshot and torn down by
     * CleanUpResources. Run sets it before laying out the widgets, and CleanUpResources does
     * nothing while it is null.
     */
    protected gsGenericDataView ActualView=null;
    /**
     * Key field names. Method_Edit_Ok joins them into its WHERE clause, the delete paths receive
     * them, and SetInitialFocusedFieldForInserting skips editors bound to them.
     */
    protected ArrayList<String> Claves=new ArrayList<String>();

    // CONSTRUCTOR
    public gsGenericData(Object padre) {

        // The parent is only stored and returned by getParent.
        setParent(padre);

        DataSubscriptors=new ArrayList<gsGenericDataSource>();

        // The lists created by the field initializers are replaced here. setDataSourcesInternal
        // keeps dataSourcesPassed false, so a freshly built screen owns its data sources.
        setDataSourcesInternal(new ArrayList<gsGenericDataSource>());
        setDataViews(new ArrayList<gsGenericDataView>());
        setDataActions(new ArrayList<gsGenericDataAction>());
        setDataToolBars(new ArrayList<gsGenericDataToolBar>());
        setDataFooters(new ArrayList<gsGenericDataView>());

    }

    //<editor-fold defaultstate="collapsed" desc=" Definitions ">

    public void AddLayer(Boolean layerToolBar,int layerLayout_params,Boolean isScrollable){

        // Layers are only recorded here. Run replays manualLayout in insertion order into the page
        // or the unbound card, so the first layer added is index 0. The layer index used by
        // ShowLayer, toolbars and editors follows that order.
        gsGenericDataSource.MultiLayout layer=new gsGenericDataSource.MultiLayout();
        layer.hasToolbar = layerToolBar;
        layer.layout_params =layerLayout_params;
        layer.isScrollable =isScrollable;

        manualLayout.add(layer);

    }


    public void AddLayer(Boolean layerToolBar,int layerLayout_params){

        // Unlike the three-argument overload, this one leaves isScrollable at the default that
        // gsGenericDataSource.MultiLayout gives it.
        gsGenericDataSource.MultiLayout layer=new gsGenericDataSource.MultiLayout();
        layer.hasToolbar = layerToolBar;
        layer.layout_params =layerLayout_params;

        manualLayout.add(layer);

    }

    public void ShowLayer(int layer){
        // Ignored when no page is shown, for example before the first Run or when a card kind
        // other than None is active.
        if(ThePage!=null){
            ThePage.setCurrentPage(layer);
        }
    }



    protected gsField FieldAdd(String DataSourceId, String FieldName, String FieldDataType, Boolean secuencial, Boolean buscable) {
        // Every FieldAdd overload goes through GetDataSourceFindById, so naming an unknown data
        // source creates it and the field becomes its first entry.
        return GetDataSourceFindById(DataSourceId).FieldAdd(FieldName, FieldDataType, secuencial, buscable);
    }

    protected gsField FieldAdd(String DataSourceId, String FieldName, String FieldDataType, Boolean secuencial, Boolean buscable, Boolean unboundControl) {
        return GetDataSourceFindById(DataSourceId).FieldAdd(FieldName, FieldDataType, secuencial, buscable,unboundControl);
    }

    protected gsField FieldAdd(String DataSourceId, String FieldName, String FieldDataType, Boolean secuencial, Boolean buscable, Object BindingSource) {
        return GetDataSourceFindById(DataSourceId).FieldAdd(FieldName, FieldDataType, secuencial, buscable, BindingSource);
    }

    protected gsField FieldAdd(String DataSourceId, String FieldName, String FieldDataType, Boolean secuencial, Boolean buscable, Boolean unboundControl, String dominio) {
        return GetDataSourceFindById(DataSourceId).FieldAdd(FieldName, FieldDataType, secuencial, buscable, unboundControl, dominio);
    }

    protected gsField FieldAdd(String DataSourceId, String FieldName, String FieldDataType, Boolean secuencial, Boolean buscable, Boolean unboundControl, String dominio, Object BindingSource) {
        return GetDataSourceFindById(DataSourceId).FieldAdd(FieldName, FieldDataType, secuencial, buscable, unboundControl, dominio, BindingSource);
    }

    protected void QueryAdd(String DataSourceId, String Query, String DataConnection) {
        // This overload always marks the source as not subscripted; use the four-argument overload
        // for a source fed by a subscriptor. DisplayToolBars checks this flag before it hands a
        // toolbar the origin cursor.
        gsGenericDataSource objeto=GetDataSourceFindById(DataSourceId);
        objeto.setQuery(Query);
        objeto.setConnectionId(DataConnection);
        objeto.setIsSubscripted(false);
    }

    protected void QueryAdd(String DataSourceId, String Query, String DataConnection,Boolean isSubscripted) {
        gsGenericDataSource objeto=GetDataSourceFindById(DataSourceId);
        objeto.setQuery(Query);
        objeto.setConnectionId(DataConnection);
        objeto.setIsSubscripted(isSubscripted);
    }

    protected gsSubscriptor SubscriptorAdd(String DataSourceId, String SubscriptorName, Object SourceRef) {
        // Only makes sure the data source entry exists; the returned subscriptor is a new object
        // that callers fill through SubscriptorAddSource.
        GetDataSourceFindById(DataSourceId);
        return new gsSubscriptor();
    }
    protected gsSubscriptorSource SubscriptorAddSource(gsSubscriptor Subscriptor, String DataSourceId, String SourceName, Object SourceRef) {
        // The lookup guarantees the data source entry exists before the source is added to the
        // subscriptor.
        GetDataSourceFindById(DataSourceId);
        return Subscriptor.AddSource(SourceName,SourceRef);
    }
    protected gsSubscriptorFieldMap SubscriptorAddFieldMap(gsSubscriptorSource originDs, String fieldName, String fieldNameOrigin) {
        return originDs.AddFieldMap(fieldName,fieldNameOrigin);
    }

    /**
     * Returns true only for a plain card in Insert mode, with dialog kind None and card kind
     * Insert. Every EditorAdd and FooterAdd passes this flag to the view when the editor is
     * defined, so set the card kind before adding editors.
     */
    protected Boolean isInsert(){
        Boolean src=false;
        if(getDialogKind()== pEnum.sioDialogKind.None) {
            if(getCardKind()== pEnum.CardKind.Insert) {
                src=true;
            }
        }
        return src;
    }


    protected void EditorAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, String EditorLabel, gsField EditorField, String helpID, int editorJustify) {
        // Creates the view on demand, so editors can be added to a view id that nothing else has
        // mentioned yet.
        gsGenericDataView theEditor=GetDataViewFindById(ViewId);
        // This overload passes a fixed height of 66 and forwards everything else; use the overload
        // with Height for another size.
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, 66, EditorLabel, EditorField, helpID,editorJustify,isInsert());
    }

    protected void EditorAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int Height, String EditorLabel, gsField EditorField, String helpID,int editorJustify) {
        // Passes editorJustify and the insert flag straight through to the view, which stores the
        // editor in its EditorCollection for DisplayEditors.
        gsGenericDataView theEditor=GetDataViewFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, Height, EditorLabel, EditorField,helpID,editorJustify,isInsert());
    }

    protected void EditorAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int char_number, String EditorLabel, gsField EditorField, String helpID, Boolean noWrap,int editorJustify) {
        gsGenericDataView theEditor=GetDataViewFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, char_number, EditorLabel, EditorField, helpID, noWrap,editorJustify,isInsert());
    }

    protected void EditorAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int Height, String EditorLabel, Object EditorBindingSource, String helpID,int editorJustify) {
        gsGenericDataView theEditor=GetDataViewFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, Height, EditorLabel, EditorBindingSource,helpID,editorJustify,isInsert());
    }

    protected void EditorAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int char_number, String EditorLabel,  Object EditorBindingSource, Boolean noWrap, String helpID,int editorJustify) {
        gsGenericDataView theEditor=GetDataViewFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, char_number, EditorLabel, EditorBindingSource, noWrap,helpID,editorJustify,isInsert());
    }

    //Footer
    protected void FooterAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, String EditorLabel, gsField EditorField,String helpID) {
        // Footer editors go into the separate footer list under the same id as their view, with
        // justification 0. DisplayLayoutPage, DisplayLayoutCard, DisplayLayoutCardUnbound and
        // DisplayLayoutDialog later turn their Button entries into footer buttons.
        gsGenericDataView theEditor=GetDataFooterFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, EditorLabel, EditorField,helpID,0,isInsert());
    }
    protected void FooterAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int Height, String EditorLabel, gsField EditorField,String helpID) {
        gsGenericDataView theEditor=GetDataFooterFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, Height, EditorLabel, EditorField,helpID,0,isInsert());
    }
    protected void FooterAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int char_number, String EditorLabel, gsField EditorField,String helpID, Boolean noWrap) {
        gsGenericDataView theEditor=GetDataFooterFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, char_number, EditorLabel, EditorField, helpID, noWrap,0,isInsert());
    }
    protected void FooterAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int Height, String EditorLabel, Object EditorBindingSource,String helpID) {
        gsGenericDataView theEditor=GetDataFooterFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, Height, EditorLabel, EditorBindingSource,helpID,0,isInsert());
    }
    protected void FooterAdd(String ViewId, pEnum.EditorKindEnum EditorKind, String EditorName, gsEditor EditorOwner, int XPos, int YPos, int Width, int char_number, String EditorLabel,  Object EditorBindingSource, Boolean noWrap,String helpID) {
        gsGenericDataView theEditor=GetDataFooterFindById(ViewId);
        theEditor.EditorAdd(EditorKind, EditorName, EditorOwner, XPos, YPos, Width, char_number, EditorLabel, EditorBindingSource, noWrap,helpID,0,isInsert());
    }
    //End of Footer


    public gsAction ActionAdd(String DataSourceId, int ActionIndex, String ActionName, String ActionCaption, pEnum.ToolBarAction ActionKind, String helpID) {
        // The action goes into the action group whose id is DataSourceId, and that group is
        // created on demand with ODAEL as its executor. Custom actions also get OAL, which
        // forwards clicks to gsGenericData_ActionClicked, and Insert actions are marked floating.
        // The result is looked up again by name, so the action returned is whatever
        // ActionCollectionFindByName finds for ActionName.
        GetDataActionFindById(DataSourceId).ActionAdd(ActionIndex, ActionName, ActionCaption, ActionKind, helpID);
        if(ActionKind== pEnum.ToolBarAction.Custom){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).addOnActionListener(OAL);
        }
        if(ActionKind== pEnum.ToolBarAction.Insert){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).setIsFloating(true);
        }
        return GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName);
    }

    /**
     * Same steps as the first overload, with a bitmap resource given as a String.
     */
    public gsAction ActionAdd(String DataSourceId, int ActionIndex, String ActionName, String ActionCaption, pEnum.ToolBarAction ActionKind, String helpID, String bitmapResource) {
        GetDataActionFindById(DataSourceId).ActionAdd(ActionIndex, ActionName, ActionCaption, ActionKind, helpID);
        if(ActionKind== pEnum.ToolBarAction.Custom){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).addOnActionListener(OAL);
            // The bitmap is stored only on Custom actions; for the standard kinds it is not kept.
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).setBitmapResource(bitmapResource);
        }
        if(ActionKind== pEnum.ToolBarAction.Insert){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).setIsFloating(true);
        }
        return GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName);
    }

    public gsAction ActionAdd(String DataSourceId, int ActionIndex, String ActionName, String ActionCaption, pEnum.ToolBarAction ActionKind, String helpID, Object bitmapResource) {
        // Same as the String overload, but the bitmap resource is passed as any Object.
        GetDataActionFindById(DataSourceId).ActionAdd(ActionIndex, ActionName, ActionCaption, ActionKind, helpID);
        if(ActionKind== pEnum.ToolBarAction.Custom){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).addOnActionListener(OAL);
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).setBitmapResource(bitmapResource);
        }
        if(ActionKind== pEnum.ToolBarAction.Insert){
            GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName).setIsFloating(true);
        }
        return GetDataActionFindById(DataSourceId).ActionCollectionFindByName(ActionName);
    }

    public void ToolBarActionAdd(String DataSourceId, gsAction ActionObject) {
        // Creates the toolbar on demand with a view id equal to its own id, then appends the
        // shared gsAction object to it.
        GetDataToolBarFindById(DataSourceId).ActionAdd(ActionObject);
    }

    /**
     * Linear search that returns the first source with the id. When none matches, a new source
     * with that id is appended and returned, so this never returns null; use the NoCreate variant
     * to test for existence without side effects. Example: after FieldAdd("main", ...) the list
     * holds one source "main", and every later lookup of "main" returns that same object.
     */
    public gsGenericDataSource GetDataSourceFindById(String DataSourceId) {
        gsGenericDataSource result=null;
        for (int i = 0; i < getDataSources().size(); ++i) {
            if (getDataSources().get(i).getId().equals(DataSourceId)) {
                result=getDataSources().get(i);
                break;
            }
        }
        if (result==null){
            result=new gsGenericDataSource(null);
            result.setId(DataSourceId);
            getDataSources().add(result);
        }
        return result;
    }

    /**
     * Same search without creating anything; returns null for an unknown id.
     */
    public gsGenericDataSource GetDataSourceFindByIdNoCreate(String DataSourceId) {
        gsGenericDataSource result=null;
        for (int i = 0; i < getDataSources().size(); ++i) {
            if (getDataSources().get(i).getId().equals(DataSourceId)) {
                result=getDataSources().get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the data source search, this loop does not stop at a match, so when two views share
     * an id the last one in the list is returned. A missing view is created, appended and
     * returned.
     */
    public gsGenericDataView GetDataViewFindById(String DataViewId) {
        gsGenericDataView result=null;
        for (gsGenericDataView entityView : getDataViews()){
            if (entityView.getId().equals(DataViewId)) {
                result=entityView;
            }
        }
        if (result==null){
            result=new gsGenericDataView(null);
            result.setId(DataViewId);
            getDataViews().add(result);
        }
        return result;
    }

    /**
     * Returns null when no view has the id; nothing is created.
     */
    public gsGenericDataView GetDataViewFindByIdNoCreate(String DataViewId) {
        gsGenericDataView result=null;
        for (gsGenericDataView entityView : getDataViews()){
            if (entityView.getId().equals(DataViewId)) {
                result=entityView;
            }
        }
        return result;
    }

    /**
     * Footers live in their own list, separate from the views, although both hold
     * gsGenericDataView; a footer and the view it belongs to share the same id string.
     */
    public gsGenericDataView GetDataFooterFindById(String DataFooterId) {
        gsGenericDataView result=null;
        for (gsGenericDataView entityFooter : getDataFooters()){
            if (entityFooter.getId().equals(DataFooterId)) {
                result=entityFooter;
            }
        }
        if (result==null){
            result=new gsGenericDataView(null);
            result.setId(DataFooterId);
            getDataFooters().add(result);
        }
        return result;
    }

    /**
     * Used after FooterAdd to fetch buttons by name; returns null when no footer has the id.
     */
    public gsGenericDataView GetDataFooterFindByIdNoCreate(String DataFooterId) {
        gsGenericDataView result=null;
        for (gsGenericDataView entityFooter : getDataFooters()){
            if (entityFooter.getId().equals(DataFooterId)) {
                result=entityFooter;
            }
        }
        return result;
    }

    /**
     * Shared listener that ActionAdd attaches to every Custom action; it only forwards to the
     * overridable gsGenericData_ActionClicked, with the action passed as src.
     */
    gsAction.OnActionListener OAL=new gsAction.OnActionListener() {
        @Override
        public void onDoAction(gsAction src, String param1, String param2) {
            gsGenericData_ActionClicked(src,param1,param2);
        }

        @Override
        public void onChangeEnabled(gsAction gsAction) {

        }
    };

    /**
     * The default does nothing; subclasses override it and tell their custom actions apart by the
     * gsAction passed as src.
     */
    public void gsGenericData_ActionClicked(Object src, String param1, String param2){
        return;
    }

    /**
     * The last match wins when ids repeat. A new action group gets ODAEL as its execution
     * listener, so the standard navigation and edit actions run the data source operations below.
     */
    public gsGenericDataAction GetDataActionFindById(String DataActionId) {
        gsGenericDataAction result=null;
        for (gsGenericDataAction entityView : getDataActions()){
            if (entityView.getId().equals(DataActionId)) {
                result=entityView;
            }
        }
        if (result==null){
            result=new gsGenericDataAction(null);
            result.setId(DataActionId);
            result.setOnDataActionExecuteListener(ODAEL);
            getDataActions().add(result);
        }
        return result;
    }

    public gsGenericDataAction GetDataActionFindByIdNoCreate(String DataActionId) {
        gsGenericDataAction result=null;
        for (gsGenericDataAction entityView : getDataActions()){
            if (entityView.getId().equals(DataActionId)) {
                result=entityView;
            }
        }
        return result;
    }

    /**
     * The last match wins when ids repeat. A new toolbar starts with its view id equal to its own
     * id, which makes DisplayToolBars show it with the view of that same id.
     */
    public gsGenericDataToolBar GetDataToolBarFindById(String DataToolBarId) {
        gsGenericDataToolBar result=null;
        for (gsGenericDataToolBar entityToolBar : getDataToolBars()){
            if (entityToolBar.getId().equals(DataToolBarId)) {
                result=entityToolBar;
            }
        }
        if (result==null){
            result=new gsGenericDataToolBar(null);
            result.setId(DataToolBarId);
            result.setViewId(DataToolBarId);
            getDataToolBars().add(result);
        }
        return result;
    }

    public gsGenericDataToolBar GetDataToolBarFindByIdNoCreate(String DataToolBarId) {
        gsGenericDataToolBar result=null;
        for (gsGenericDataToolBar entityToolBar : getDataToolBars()){
            if (entityToolBar.getId().equals(DataToolBarId)) {
                result=entityToolBar;
            }
        }
        return result;
    }

    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_ALTERNATIVE = null;
    /**
     * Install a listener to take over action handling, for example from a hosting dialog; set it
     * to null to restore the built-in behaviour.
     */
    public void setOnDataActionAlternative(gsGenericDataAction.OnDataActionExecuteListener fromDialog) {
        ODAEL_ALTERNATIVE = fromDialog;
    }

    /**
     * Executor installed on every action group. It turns a toolbar action into a call on the data
     * source whose id the action carries, and that source is created if needed.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction src) {
            Boolean result=false;

            // The alternative listener goes first. If it returns true the built-in switch is
            // skipped; a false result, or no alternative, falls through.
            if(ODAEL_ALTERNATIVE!=null) result=ODAEL_ALTERNATIVE.OnDataActionExecute(src);

            if(!result) {

                switch (src.getAction()) {
                    case First:
                        GetDataSourceFindById(src.getDataSourceId()).Action_First();
                        break;
                    case Prior:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Prior();
                        break;
                    case Next:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Next();
                        break;
                    case Last:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Last();
                        break;
                    case Insert:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Insert();
                        break;
                    case Delete:
                        // This passes Claves and no after-delete callback, so nothing is torn down
                        // here; the card delete with teardown is Method_Delete.
                        GetDataSourceFindById(src.getDataSourceId()).Action_Delete(Claves, context, null);
                        break;
                    case Edit:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Edit();
                        break;
                    // OK only calls Action_OK on the action's data source; the loop over grid
                    // editors above that call changes no state.
                    case Ok:
                            for (gsGenericDataView dataView : getDataViews()) {
                                for (gsEditor Editor : dataView.EditorCollection) {
                                    if (Editor.getEditorKind() == pEnum.EditorKindEnum.Grid) {
                                        GetDataSourceFindById(src.getDataSourceId());
                                        Editor.getDataSource();
                                    }
                                }
                            }
                        GetDataSourceFindById(src.getDataSourceId()).Action_OK();
                        break;
                    case Cancel:
                        GetDataSourceFindById(src.getDataSourceId()).Action_Cancel();
                        break;
                    // ChangeView reruns the whole layout and uses the action's data source id as
                    // the view id to display.
                    case ChangeView:
                        Run(src.getDataSourceId());
                        break;
                    default:
                        break;
                }

            }

            // Reports the action as handled whether the alternative or the switch dealt with it.
            return true;
        }
    };
    //</editor-fold>

    protected boolean DONOTRESIZE=false;

    /**
     * Attached to every toolbar that DisplayToolBars builds. Its click handler is empty, so
     * toolbar buttons take effect only through the listeners of their gsAction objects.
     */
    gsAbstractToolBar.OnToolBarActionListener TBL = new gsAbstractToolBar.OnToolBarActionListener() {
        @Override
        public void onDoButtonClick(Object sender, String actionName) {

        }
    };

    /**
     * Registers nine standard actions in the group DataSourceId, all at index 0, with English
     * names and Spanish captions. CreateDefaultToolBar copies Insert, Edit and Delete from this
     * group by name, and getEditDataAction later looks for the name "Edit" on a toolbar. Only
     * Insert becomes floating here, and none of these gets OAL.
     */
    public void CreateDefaultActions(String DataSourceId,String helpID) {

        ActionAdd(DataSourceId, 0, "First", "Primero", pEnum.ToolBarAction.First, helpID);
        ActionAdd(DataSourceId, 0, "Prior", "Anterior", pEnum.ToolBarAction.Prior, helpID);
        ActionAdd(DataSourceId, 0, "Next", "Siguiente", pEnum.ToolBarAction.Next, helpID);
        ActionAdd(DataSourceId, 0, "Last", "\u00daltimo", pEnum.ToolBarAction.Last, helpID);
        ActionAdd(DataSourceId, 0, "Insert", "Insertar", pEnum.ToolBarAction.Insert, helpID);
        ActionAdd(DataSourceId, 0, "Delete", "Eliminar", pEnum.ToolBarAction.Delete, helpID);
        ActionAdd(DataSourceId, 0, "Ok", "Aceptar", pEnum.ToolBarAction.Ok, helpID);
        ActionAdd(DataSourceId, 0, "Cancel", "Cancelar", pEnum.ToolBarAction.Cancel, helpID);
        ActionAdd(DataSourceId, 0, "Edit", "Modificar", pEnum.ToolBarAction.Edit, helpID);

    }

    /**
     * Places the toolbar at top 100 and left 900, with width 80, height 300, 3 rows and 1 column,
     * binds it to the data source and copies the Insert, Edit and Delete actions of group
     * DataActionId when they exist. Every lookup creates its entry on first use, so an empty
     * action group is created silently if CreateDefaultActions has not run for DataActionId.
     */
    public void CreateDefaultToolBar(String ToolBarId, String DataSourceId, String DataActionId) {
        GetDataToolBarFindById(ToolBarId).setTop(100);
        GetDataToolBarFindById(ToolBarId).setLeft(900);
        GetDataToolBarFindById(ToolBarId).setWidth(80);
        GetDataToolBarFindById(ToolBarId).setHeight(300);
        GetDataToolBarFindById(ToolBarId).setRows(3);
        GetDataToolBarFindById(ToolBarId).setCols(1);
        GetDataToolBarFindById(ToolBarId).setViewId(ToolBarId);
        GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourceId));

        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete"));
        }


    }

    /**
     * Layer variant: stores a layer index instead of a top and left position. The layer is where
     * AddToolbarComponent places the toolbar in a layered page or unbound card, and the grid
     * auto-edit selection also matches it against the selected position.
     */
    public void CreateDefaultToolBar(String ToolBarId, String DataSourceId, String DataActionId,int layer) {
        GetDataToolBarFindById(ToolBarId).setLayer(layer);

        GetDataToolBarFindById(ToolBarId).setWidth(80);
        GetDataToolBarFindById(ToolBarId).setHeight(300);
        GetDataToolBarFindById(ToolBarId).setRows(3);
        GetDataToolBarFindById(ToolBarId).setCols(1);
        GetDataToolBarFindById(ToolBarId).setViewId(ToolBarId);
        GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourceId));

        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete"));
        }
    }

    /**
     * The viewId lets this toolbar appear with a view whose id differs from the toolbar id,
     * because DisplayToolBars shows only the toolbars whose view id equals the displayed view's
     * id.
     */
    public void CreateDefaultToolBar(String ToolBarId, String DataSourceId, String DataActionId,int layer,String viewId) {
        GetDataToolBarFindById(ToolBarId).setLayer(layer);

        GetDataToolBarFindById(ToolBarId).setWidth(80);
        GetDataToolBarFindById(ToolBarId).setHeight(300);
        GetDataToolBarFindById(ToolBarId).setRows(3);
        GetDataToolBarFindById(ToolBarId).setCols(1);
        GetDataToolBarFindById(ToolBarId).setViewId(viewId);
        GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourceId));

        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Insert"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Edit"));
        }
        if (GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete") != null) {
            ToolBarActionAdd(ToolBarId, GetDataActionFindById(DataActionId).ActionCollectionFindByName("Delete"));
        }
    }

    /**
     * Runs the subclass hooks in a fixed order, then Run. CreateToolBar comes after CreateActions
     * because default toolbars copy registered actions by name. The result is whatever Run
     * returns.
     */
    public Boolean CreateLayout(String layoutId) {

        CreateDataConnection();

        CreateActions();
        CreateFilterBar();

        CreateFields();

        CreateToolBar();

        CreateFooterBar();

        return Run(layoutId);
    }

    //<editor-fold defaultstate="collapsed" desc="Ciclo de vida del objeto - GetValuesSnapShot - CurrentRecord">
    /////////////////////////////////////
    // GetValuesSnapShot
    /////////////////////////////////////

    protected ContentValues GetValuesSnapshot(String p) {

        // For each field of source p that is not flagged unbound, every editor of ActualView bound
        // to that field writes its component's value, so a later matching editor overwrites an
        // earlier one. A field with no editor keeps the value it was read with. Source p must
        // exist and ActualView must be set, since both are dereferenced without checks.
        ContentValues values=   new ContentValues();

        Boolean isUnbound ;

        for(gsField Field : GetDataSourceFindByIdNoCreate(p).FieldCollection) {

            //El campo no existe en la base de datos y por lo tanto no hay que añadirlo al values
            if(Field.getIsUnbound()) continue;

            // Starts true, meaning no editor shows this field. Any matching editor clears it even
            // when its kind is not read below, so a field shown only in a Label or a Grid adds no
            // key to the row.
            isUnbound=true;
            for (gsEditor Editor : ActualView.EditorCollection) {

                if (Match(Field, Editor.getEditorField())) {

                    try {

                        // Only these editor kinds are read. Image yields a byte array and the
                        // others are cast to String, so a component that returns another type
                        // throws here and is logged.
                        switch (Editor.getEditorKind()) {
                            case Edit:
                                values.put(Editor.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl)Editor.getComponentReference()).GetValue());
                                break;
                            case Memo:
                                values.put(Editor.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) Editor.getComponentReference()).GetValue());
                                break;
                            case ComboBox:
                                values.put(Editor.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) Editor.getComponentReference()).GetValue());
                                break;
                            case Switch:
                                values.put(Editor.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) Editor.getComponentReference()).GetValue());
                                break;
                            case Image:
                                values.put(Editor.getEditorField().getFieldName(), (byte[]) ((gsAbstractEditBaseControl) Editor.getComponentReference()).GetValue());
                                break;
                            case ButtonsGrid://Caso de los Radio Buttons, Check Buttons, etc...
                                values.put(Editor.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) Editor.getComponentReference()).GetValue());
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        // Errors are logged per editor, so one failing component does not stop the
                        // rest of the snapshot.
                        Log.e("gsGenericData.GetValuesSnapShot()", "Error: " + e.getMessage() + " en Editor " + Editor.getEditorName() + " -- " + Editor.getEditorLabel());
                    }
                    isUnbound=false;
                }
            }

            //Aquí insertamos en el value el campo  que tenía datos leídos de la base de datos o si estaba nulo lo anulamos.
            if(isUnbound) {
                // A field with no editor writes its stored value: null becomes a NULL entry, and
                // String, byte[], Float, Integer and Long are put with their own type. A stored
                // value of any other type adds no key.
                if(Field.getValue()==null){
                    values.putNull(Field.getFieldName());
                }else{
                    if(Field.getValue() instanceof String){
                        values.put(Field.getFieldName(),(String)Field.getValue());
                    }
                    if(Field.getValue() instanceof byte[]){
                        values.put(Field.getFieldName(),(byte[])Field.getValue());
                    }
                    if(Field.getValue() instanceof Float){
                        values.put(Field.getFieldName(),(Float)Field.getValue());
                    }
                    if(Field.getValue() instanceof Integer){
                        values.put(Field.getFieldName(),(Integer)Field.getValue());
                    }
                    if(Field.getValue() instanceof Long){
                        values.put(Field.getFieldName(),(Long)Field.getValue());
                    }
                }
            }

        }

        return values;
    }

    /**
     * Checks every field marked required in source p against pBasics.isNotNullAndEmpty on the
     * value read as a string; a missing key yields null there. Each failure is logged, and the
     * loop goes on so all missing fields appear in the log before false is returned.
     */
    protected boolean areAllValuesFilled(String p, ContentValues values) {

        boolean ok=true;

        for(gsField Field : GetDataSourceFindByIdNoCreate(p).FieldCollection) {
                if(Field.getFieldRequired()){
                    if(!pBasics.isNotNullAndEmpty(values.getAsString(Field.getFieldName()))){
                        Log.v("areAllValuesFilled",Field.getFieldName()+" is not filled and is required.");
                        ok=false;
                    }
                }
        }

        return ok;
    }

    /**
     * Returns the current row of source p as ContentValues, read by pBasics.getRecord. The result
     * is null when the cursor is before the first row, and any exception, including one from an
     * unknown source id, also yields null.
     */
    public ContentValues GetCurrentRecordContentValues(String p) {
        ContentValues result=null;
        try {
            if (GetDataSourceFindByIdNoCreate(p).GetCursor().getCursor().getPosition() >= 0)
            {
                result = pBasics.getRecord(GetDataSourceFindByIdNoCreate(p).GetCursor().getCursor());
            }
        } catch (Exception e) {
        }

        return result;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Abstract Methods ">
    public abstract void    CreateActions();
    /**
     * Called first by CreateLayout, before any other Create hook.
     */
    public abstract void    CreateDataConnection();
    public abstract void    CreateFields();
    public abstract void    CreateFilterBar();
    /**
     * Called after CreateActions and CreateFields, so default toolbars can copy the actions that
     * are already registered.
     */
    public abstract void    CreateToolBar();
    public abstract void    CreateFooterBar();
    /**
     * Picks the presentation. With dialog kind None the card kind decides: None gives a full page
     * in viewRoot, Insert and Edit give a modal card, and Unbound gives a card kept across runs.
     * The other dialog kinds build a dialog. The result is never changed, so the method returns
     * true.
     */
    public Boolean    Run(final String DataViewId) {

        Boolean result=true;

        switch (getDialogKind()) {
            case None:

                switch (getCardKind()) {
                    case None:
                        // When a view is already shown, its current page index is kept so a rerun,
                        // such as ChangeView, returns to the same layer of the new page.
                        int nPage=0;
                        if (ActualView != null) {
                            nPage = (ThePage == null) ? 0 : ThePage.getCurrentPage();
                            // The old editors, toolbars and page are torn down before the new page
                            // replaces them in viewRoot.
                            CleanUpResources();
                        }
                        ThePage = new gsAbstractPage(viewRoot, getContext());
                        ThePage.layoutActionsPDA=layoutActionsPDA;

                        ThePage.setCaption(getCardCaption());
                        ThePage.setKind(pEnum.CardKind.None);
                        ThePage.CreateComponent();
                        // Layers recorded by AddLayer are replayed in order, so the layer indices
                        // given to editors, toolbars and ShowLayer refer to the same slots.
                        for(gsGenericDataSource.MultiLayout layer:manualLayout){
                            ThePage.AddLayer(layer.hasToolbar, layer.layout_params,layer.isScrollable);
                        }
                        ThePage.SetMode(PageLayout);
                        ThePage.CreateView();

                        // ActualView must be set before the layout runs, since DisplayEditors
                        // walks its editors.
                        ActualView = GetDataViewFindById(DataViewId);

                        // Every registered data source is activated, not only the ones this view
                        // uses.
                        for (gsGenericDataSource DataSource : getDataSources()) {
                            ActivateDataConnection(DataSource.getId());
                        }

                        if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {
                            // One-record screens start on the first row of "main". The NoCreate
                            // check keeps this step from creating an empty "main" source when
                            // there is none.
                            if(GetDataSourceFindByIdNoCreate("main")!=null)
                            {
                                GetDataSourceFindById("main").GetCursor().moveToFirst();
                            }
                        }

                        // DataInitialized runs with the connections open but before any widget
                        // exists; ViewInitialized, below, runs once the layout is built.
                        DataInitialized();

                        DisplayLayoutPage(DataViewId, getContext(), ThePage);

                        // Restores the page index kept at the top; it stays 0 on the first run.
                        ThePage.setCurrentPage(nPage);

                        ViewInitialized();

                        InternalViewInvalidate();
                        viewRoot.invalidate();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " +  getCardCaption(), "");
                        break;

                    case Insert:

                        // Insert card: the card is built and shown modally, and OK, Cancel and the
                        // card's teardown are handled by the Method_Insert_* paths.
                        TheCard = new gsAbstractCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Insert);
                        TheCard.Scrolling = getCardScrolling();

                        TheCard.setCaption(getCardCaption());
                        TheCard.setKind(pEnum.CardKind.Insert);
                        TheCard.CreateComponent();
                        TheCard.CreateView();

                        // BTOK and BTCANCEL are added to this view's footer each time an insert
                        // card opens. The web class tag passed to setWebClass is INSERT for OK and
                        // CANCEL for Cancel.
                        FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTOK", null,0,0,-2,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar),null,null);
                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setWebClass("INSERT");
                        FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null,0,0,-2,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar),null,null);
                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");

                        // Sized from the number of footer editors, so any footer buttons a
                        // subclass added before Run are counted too.
                        TheCard.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(),1);

                        // The click handlers capture DataViewId, so the save and cancel paths work
                        // on the fields and footer of the same view.
                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object sender, gsEditor gsEditor) {
                                Method_Insert_Ok(sender, gsEditor, DataViewId);
                            }
                        });

                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object sender, gsEditor gsEditor) {
                                Method_Insert_Cancel(sender, gsEditor, DataViewId);
                            }
                        });

                        ActualView = GetDataViewFindById(DataViewId);
                        for(gsGenericDataSource DataSource:getDataSources()) {
                            ActivateDataConnection(DataSource.getId());
                        }
                        DataInitialized();

                        DisplayLayoutCard(DataViewId, TheCard.getDialogContext(), TheCard);
                        // The new row starts after the card is laid out. The initial values then
                        // fill its editors, and focus goes to the first edit box that is not a key
                        // field.
                        GetDataSourceFindById(DataViewId).Action_Insert();

                        CreateInitialRegValues(DataViewId);

                        SetInitialFocusedFieldForInserting();
                        ViewInitialized();

                        InternalViewInvalidate();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open New: " +  getCardCaption(), "");
                        TheCard.Show();

                        break;

                    case Edit:

                        TheCard = new gsAbstractCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Edit);
                        TheCard.Scrolling = getCardScrolling();

                        TheCard.setCaption(getCardCaption());
                        TheCard.setKind(pEnum.CardKind.Edit);
                        TheCard.CreateComponent();
                        TheCard.CreateView();

                        FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTOK", null,0,0,-2,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar),null,null);
                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setWebClass("MODIFY");
                        FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null,0,0,-2,psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar),null,null);
                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
                        // The delete button and its listener exist only when candeleterecord is
                        // true; the same check guards both steps, because the lookup by name would
                        // not find BTDELETE otherwise.
                        if(candeleterecord) {
                            FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTDELETE", null, 0, 0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Eliminar), null, null);
                            GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTDELETE").setWebClass("SELECT");
                        }

                        TheCard.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(),1);

                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object sender, gsEditor gsEditor) {
                                Method_Edit_Ok(sender,gsEditor,DataViewId);
                            }
                        });

                        GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                            @Override
                            public void onClick(Object sender, gsEditor gsEditor) {
                                Method_Edit_Cancel(sender,gsEditor,DataViewId);
                            }
                        });

                        if(candeleterecord) {
                            GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTDELETE").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                                @Override
                                public void onClick(Object sender, gsEditor gsEditor) {
                                    Method_Delete(sender, gsEditor, DataViewId);
                                }
                            });
                        }

                        ActualView = GetDataViewFindById(DataViewId);
                        for(gsGenericDataSource DataSource:getDataSources()) {
                        ActivateDataConnection(DataSource.getId());
                        }
                        DataInitialized();


                        DisplayLayoutCard(DataViewId,TheCard.getDialogContext(),TheCard);

                        // Edit mode starts after layout so the editors are already bound to the
                        // current row.
                        GetDataSourceFindById(DataViewId).Action_Edit();

                        ViewInitialized();

                        InternalViewInvalidate();

                        pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open Edit: " +  getCardCaption(), "");
                        TheCard.Show();

                        break;

                    case Unbound:

                        // First unbound run: the card, its layers, footer and listeners are
                        // created once and kept in TheCardUnbound.
                        if(TheCardUnbound==null) {
                            TheCardUnbound = new gsAbstractCardUnbound(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Unbound);
                            TheCardUnbound.IsKiosk=isKiosk;
                            TheCardUnbound.DoNotResize=DONOTRESIZE;

                            TheCardUnbound.setCaption(getCardCaption());
                            TheCardUnbound.setKind(pEnum.CardKind.Unbound);
                            // The DialogShown hook runs when the card reports that it is visible.
                            TheCardUnbound.setOnShownCallback(new gsAbstractCardUnbound.iShownCallback() {
                                @Override
                                public void onShown() {
                                    DialogShown();
                                }
                            });
                            TheCardUnbound.CreateComponent();

                            for (gsGenericDataSource.MultiLayout layer : manualLayout) {
                                TheCardUnbound.AddLayer(layer.hasToolbar, layer.layout_params, layer.isScrollable);
                            }

                            TheCardUnbound.SetMode(PageLayout);
                            if (fullScreen) {
                                TheCardUnbound.CreateView();
                            } else
                                TheCardUnbound.CreateView(getCardWidth(), getCardHeight());

                            // Kiosk mode changes the button height and web class of OK and Cancel,
                            // but not their count or handlers.
                            if (!isKiosk) {
                                FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar), null, null);
                                GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setWebClass("INSERT");
                            } else {
                                FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, -2, -2, gsGenericCommon.getLanguageString(R.string.Aceptar), null, null);
                                GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setWebClass("KIOSK_OK");
                            }

                            if (UNBOUND_CAN_CANCEL) {
                                if (!isKiosk) {
                                    FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar), null, null);
                                    GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
                                } else {
                                    FooterAdd(DataViewId, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, -2, -2, gsGenericCommon.getLanguageString(R.string.Cancelar), null, null);
                                    GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setWebClass("KIOSK_CANCEL");
                                }
                            }

                            TheCardUnbound.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(), 1);

                            GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                                @Override
                                public void onClick(Object sender, gsEditor gsEditor) {
                                    Method_Unbound_Ok(sender, gsEditor);
                                }
                            });

                            if (UNBOUND_CAN_CANCEL) {

                                GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
                                    @Override
                                    public void onClick(Object sender, gsEditor gsEditor) {
                                        Method_Unbound_Cancel(sender, gsEditor);
                                    }
                                });
                            }

                            // Closing the card by any other route counts as a cancel and passes
                            // the BTCANCEL footer editor, which the veto listener receives like a
                            // real click.
                            TheCardUnbound.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
                                @Override
                                public void onDismiss() {
                                    Method_Unbound_Cancel(null, GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTCANCEL"));
                                }
                            });

                            ActualView = GetDataViewFindById(DataViewId);

                            for(gsGenericDataSource DataSource:getDataSources()) {
                            ActivateDataConnection(DataSource.getId());
                            }
                            DataInitialized();

                            // false means the footer is built as well as the body and toolbars.
                            DisplayLayoutCardUnbound(DataViewId, TheCardUnbound.getDialogContext(), TheCardUnbound, false);

                            ViewInitialized();
                            InternalViewInvalidate();
                            TheCardUnbound.Show();

                            pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: " +  getCardCaption(), "");
                        }else{

                            // Later runs reuse the same card. The old body is cleared and only the
                            // body and toolbars are rebuilt, while the footer and its listeners
                            // from the first run stay in place.
                            if(ActualView!=null){
                                CleanUpResources();
                            }

                            ActualView = GetDataViewFindById(DataViewId);

                            for(gsGenericDataSource DataSource:getDataSources()) {
                            ActivateDataConnection(DataSource.getId());
                            }
                            // The soft keyboard is hidden before the body is rebuilt on the reused
                            // card.
                            pBasics.HideKeyboard(TheCardUnbound.getDialog());
                            DataInitialized();

                            DisplayLayoutCardUnbound(DataViewId, TheCardUnbound.getDialogContext(), TheCardUnbound, true);

                            ViewInitialized();
                            InternalViewInvalidate();

                        }
                        break;

                    default:
                        break;
                }

                break;

            // The dialog kinds skip data activation and the DataInitialized hook and call only
            // ViewInitialized after the dialog is shown.
            case WhatsNew:

                RunDialogWhatsNew(DataViewId);

                ViewInitialized();
                InternalViewInvalidate();
                break;

            case Help:

                RunDialog(DataViewId);

                ViewInitialized();
                InternalViewInvalidate();
                break;

            case Question:

                RunQuestion(DataViewId);

                ViewInitialized();
                InternalViewInvalidate();

                break;

            default:
                break;
        }

        return result;
    }


    public void setOnWindowCloseListener(OnWindowCloseListener e){onWindowCloseListener=e;}

    /**
     * Blank auto-numbered fields are refilled first, then the snapshot is taken and checked. Only
     * after Insert returns true is the card torn down, the cursor refreshed and the listener told.
     * If Insert returns false the card stays open and no message is shown here.
     */
    protected void Method_Insert_Ok(Object sender, gsEditor gsEditor, String DataViewId){

        RepairInitialRegValues(DataViewId);

        ContentValues values;
        values = GetValuesSnapshot(OperationID);


        // The required-field check takes DataViewId as the source id, while the snapshot comes
        // from OperationID. On failure an error is shown and the card stays open for the user to
        // complete.
        if(!areAllValuesFilled(DataViewId,values)){

            pMessage.ShowMessageModal(context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"), pEnum.MensajeKind.Error);

        }else{

            if (GetDataSourceFindById(OperationID).Insert(DataTable, values)) {

                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,  "New record: " +  getCardCaption(), pLogger.ConvertContentValues(values));

                // BeforeClose runs while the editors still exist, so an override can read them
                // before CleanUpResources disposes them.
                BeforeClose();
                CleanUpResources();
                if (TheCard != null) {

                    // Footer buttons are disposed here because CleanUpResources only disposes the
                    // view's editors and toolbars.
                    for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                        switch (Editor.getEditorKind()) {
                            case Button:
                                ((gsAbstractEditButtonSimple) Editor.getComponentReference()).Dispose();
                                break;
                            default:
                                break;
                        }
                    }

                    TheCard.Dismiss();

                }

                // The cursor is refreshed before the listener runs, so a listener that rereads the
                // source sees the new row.
                GetDataSourceFindById(OperationID).RefreshCursor();
                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);

                // The card object is destroyed and dropped last, after the listener, so a second
                // insert builds a new card.
                if (TheCard != null) {
                    TheCard.Destroy();
                    TheCard=null;
                }

            }
        }
    }

    /**
     * Closes without writing: same teardown order as a successful insert, and the listener
     * receives false.
     */
    protected void Method_Insert_Cancel(Object sender, gsEditor gsEditor, String DataViewId){

        BeforeClose();
        CleanUpResources();
        if (TheCard != null) {

            for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                switch (Editor.getEditorKind()) {
                    case Button:
                        ((gsAbstractEditButtonSimple) Editor.getComponentReference()).Dispose();
                        break;
                    default:
                        break;
                }
            }
            TheCard.Dismiss();
        }

        if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(false);

        if (TheCard != null) {
            TheCard.Destroy();
            TheCard=null;
        }
    }

    /**
     * Deletion goes through the OperationID source with Claves. Teardown runs only inside the
     * after-delete callback, so the card stays open until the data source calls it back.
     */
    protected void Method_Delete(Object sender, gsEditor gsEditor, final String DataViewId){

        GetDataSourceFindById(OperationID).Action_Delete(Claves, context, new gsGenericDataSource.OnAfterDeleteAction() {
            @Override
            public void onAfterDeleteAction(pCursor cursor, ContentValues values) {

                BeforeClose();
                CleanUpResources();
                if (TheCard != null) {

                    for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                        switch (Editor.getEditorKind()) {
                            case Button:
                                ((gsAbstractEditButtonSimple) Editor.getComponentReference()).Dispose();
                                break;
                            default:
                                break;
                        }
                    }

                    TheCard.Dismiss();
                }
                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(false);

                if (TheCard != null) {
                    TheCard.Destroy();
                    TheCard=null;
                }

            }
        });

    }

    /**
     * Unlike the insert path, blank auto-numbered fields are not refilled before the snapshot. The
     * WHERE clause is built from Claves against the current row; for example, Claves
     * {"CODIGO","LINEA"} gives "CODIGO=? and LINEA=?" with both values read from the OperationID
     * cursor.
     */
    protected void Method_Edit_Ok(Object sender, gsEditor gsEditor, String DataViewId){

        ContentValues values;
        values = GetValuesSnapshot(OperationID);

        if(!areAllValuesFilled(DataViewId,values)){

            pMessage.ShowMessageModal(context,gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"));

        }else {
            String sql = "";

            // x counts the key values read so far, so argumentos fills in the same order as the
            // placeholders in sql.
            String[] argumentos = new String[Claves.size()];

            int x = 0;
            for (String uno : Claves) {
                if("".equals(sql)) {
                    sql += uno + "=?";
                }else{
                    sql += " and "+uno + "=?";
                }
                try {
                    // The key value comes from the current row of the OperationID cursor. A
                    // missing column or cursor throws, and then an error is shown and the method
                    // returns with the card still open.
                    argumentos[x] = GetDataSourceFindById(OperationID).GetCursor().getCursor().getString(GetDataSourceFindById(OperationID).GetCursor().getCursor().getColumnIndex(uno));
                    x++;
                } catch(Exception e) {
                    pMessage.ShowMessageModal(context,gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
                    return;
                }
            }

            // The card is torn down only when Modify returns true; otherwise it stays open with
            // the user's edits.
            if (GetDataSourceFindById(OperationID).Modify(DataTable, values, sql, argumentos)) {
                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Edit record: " +  getCardCaption(), pLogger.ConvertKeys(sql,argumentos)+ " Modified fields:" + pLogger.ConvertContentValues(values));

                BeforeClose();
                CleanUpResources();
                if (TheCard != null) {

                    for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                        switch (Editor.getEditorKind()) {
                            case Button:
                                ((gsAbstractEditButtonSimple) Editor.getComponentReference()).Dispose();
                                break;
                            default:
                                break;
                        }
                    }
                    TheCard.Dismiss();
                }

                GetDataSourceFindById(OperationID).RefreshCursor();

                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);

                if (TheCard != null) {
                    TheCard.Destroy();
                    TheCard=null;
                }

            }
        }
    }

    protected void Method_Edit_Cancel(Object sender, gsEditor gsEditor, String DataViewId){

        BeforeClose();
        CleanUpResources();
        if (TheCard != null) {

            for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                switch (Editor.getEditorKind()) {
                    case Button:
                        ((gsAbstractEditButtonSimple) Editor.getComponentReference()).Dispose();
                        break;
                    default:
                        break;
                }
            }
            TheCard.Dismiss();
        }
        if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(false);

        if (TheCard != null) {
            TheCard.Destroy();
            TheCard =null;
        }
    }

    public void setOnUnboundExitListener(OnUnboundExitListener e){
        onUnboundExitListener=e;
    }

    /**
     * Lets code trigger the unbound OK path as if BTOK had been clicked, passing the BTOK footer
     * editor of DataViewId to the veto listener.
     */
    public void Force_Method_Unbound_Ok(String DataViewId){
        Method_Unbound_Ok(null,GetDataFooterFindByIdNoCreate(DataViewId).EditorCollectionFindByName("BTOK"));
    }

    /**
     * With a veto listener the card closes only if it returns true; without one it always closes.
     * The order is BeforeClose, Close (which tears down the widgets and closes owned sources),
     * dismissing the card, then the window-close listener with true.
     */
    protected void Method_Unbound_Ok(Object sender, gsEditor gsEditor){

        if(onUnboundExitListener!=null)
        {
            if(onUnboundExitListener.Listener(gsEditor)){
                BeforeClose();
                Close();
                TheCardUnbound.Dismiss();
                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);
            }
        }else{
            BeforeClose();
            Close();
            TheCardUnbound.Dismiss();
            if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);
        }
    }

    /**
     * Same steps as Method_Unbound_Ok, kept as a separate method that an override of
     * Method_Unbound_Ok does not replace.
     */
    protected void Method_Unbound_Ok_NotOverrided(Object sender, gsEditor gsEditor){

        if(onUnboundExitListener!=null)
        {
            if(onUnboundExitListener.Listener(gsEditor)){
                BeforeClose();
                Close();
                TheCardUnbound.Dismiss();
                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);
            }
        }else{
            BeforeClose();
            Close();
            TheCardUnbound.Dismiss();
            if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(true);
        }
    }

    /**
     * Same veto and teardown order as the OK path, but the window-close listener receives false.
     * The card's dismiss callback also routes here.
     */
    protected void Method_Unbound_Cancel(Object sender, gsEditor gsEditor){

        if(onUnboundExitListener!=null)
        {
            if(onUnboundExitListener.Listener(gsEditor)){
                BeforeClose();
                Close();
                TheCardUnbound.Dismiss();
                if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(false);
            }
        }else{
            BeforeClose();
            Close();
            TheCardUnbound.Dismiss();
            if(onWindowCloseListener!=null)  onWindowCloseListener.Listener(false);
        }
    }

    /**
     * Runs first on every close path, while the editors and cursors are still alive.
     */
    protected void BeforeClose(){}

    /**
     * For one-record screens it writes the current values back. When isOnAsistente is set this
     * happens at once; otherwise a question is shown. Other kinds do nothing.
     */
    public Boolean CanClose(){
        Boolean awb = true;
        switch (gsGenericDataKind) {
            case OneRecord:

                if(isOnAsistente){
                    ContentValues values;

                    for(gsGenericDataSource DataSource:getDataSources()) {

                        // The table name is derived from each source's query by
                        // gsGenericDataSource.getTableName.
                        String NOM_TABLA = gsGenericDataSource.getTableName(DataSource.getQuery());

                        // Delete with an empty condition and no arguments, followed by an insert
                        // of the snapshot. The snapshot is taken from OperationID's fields for
                        // every source in the list.
                        DataSource.Delete(NOM_TABLA, "", new String[0]);
                        values = GetValuesSnapshot(OperationID);

                        DataSource.Insert(gsGenericDataSource.getTableName(DataSource.getQuery()), values);
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Insert record " +  getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(GetValuesSnapshot(OperationID)));

                    }

                    break;
                }

                // The question is shown asynchronously. The method returns true at once, and the
                // save runs later, only if the user answers OK.
                pQuestion q = new pQuestion(gsGenericCommon.getMasterLanguageString("Guardar"), gsGenericCommon.getMasterLanguageString("_Desea_guardar_los_cambios_"), context);

                q.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                        if (dialogResult == pQuestion.DialogResult.OK) {
                            ContentValues values;

                            for(gsGenericDataSource DataSource:getDataSources()) {
                                String NOM_TABLA = gsGenericDataSource.getTableName(DataSource.getQuery());

                                DataSource.Delete(NOM_TABLA, "", new String[0]);

                                NOM_TABLA = gsGenericDataSource.getTableName(DataSource.getQuery());
                                values = GetValuesSnapshot(OperationID);

                                DataSource.Insert(NOM_TABLA, values);
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Edit record " +  getCardCaption(), " Modified fields:" + pLogger.ConvertContentValues(GetValuesSnapshot(OperationID)));

                            }

                        }
                    }
                });
                q.Run();
                break;

            default:
                break;
        }

        // awb is never set to false, so callers are always allowed to close.
        return awb;
    }

    /**
     * Tears down the widgets, then releases data connections only when this object owns them,
     * which is when dataSourcesPassed is false. Shared sources handed in through setDataSources
     * stay open for their owner.
     */
    public void Close() {

        CleanUpResources();

        if(!dataSourcesPassed) {

            for(gsGenericDataSource DataSource:getDataSources()) {
                for (gsField Field : DataSource.FieldCollection) {
                    // Lookup domains carry their own data source. Those sources are closed and
                    // destroyed together with the field's source so their cursors are released
                    // too.
                    if (Field.getFieldDomainObject() != null) {
                        if (((gsDataDomain) Field.getFieldDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                            if (((gsDataDomain) Field.getFieldDomainObject()).getDomain_Lookup() != null) {
                                if (((gsDataDomain) Field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD() != null) {
                                    ((gsGenericDataSource) ((gsDataDomain) Field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).CloseDataConnection();
                                    ((gsGenericDataSource) ((gsDataDomain) Field.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).Destroy();
                                }
                            }
                        }
                    }
                }
                DataSource.CloseDataConnection();
                DataSource.Destroy();

            }
        }

    }

    /**
     * Does nothing when no view is shown. Otherwise it disposes the editors of ActualView, the
     * toolbars bound to that view, any manually built components, the views in viewRoot and the
     * page, and it clears the unbound card's views while keeping the card.
     */
    protected void CleanUpResources() {
        if (ActualView != null) {
            for (gsEditor Editor : ActualView.EditorCollection) {
                try {
                    // Each editor is destroyed inside its own try, so one failing component is
                    // logged and the rest are still released.
                    DestructEditor(Editor);
                } catch(Exception e) {
                    Log.e("CleanUpResources() ERROR",e.getMessage());
                }
            }
            for (gsGenericDataToolBar ToolBar : getDataToolBars()) {
                // Only toolbars bound to the current view are disposed; toolbars of other views
                // keep their components.
                if(ToolBar.getViewId().equals(ActualView.getId())) {
                    try {
                        ToolBar.getComponent().Dispose();
                        ToolBar.setComponent(null);
                    } catch (Exception e) {
                    }
                }
            }
            // The subclass hook runs before viewRoot is emptied, so components it created are
            // still attached when it runs.
            ManuallyDestroyComponents();
            if (viewRoot != null) {
                viewRoot.removeAllViews();
                viewRoot.removeAllViewsInLayout();
            }
            if (ThePage != null) {
                ThePage.Dismiss();
                ThePage.Dispose();
                ThePage=null;
            }
            if (TheCardUnbound != null) {
                TheCardUnbound.ClearViews();
            }
        }
    }

    /**
     * Does nothing for an unknown id. For a known source it first prepares the field domains, then
     * opens the connection and cursor if the source has a query and is not yet activated, so a
     * second call does not reopen it.
     */
    protected void ActivateDataConnection(String DataSourceId) {

        if (GetDataSourceFindByIdNoCreate(DataSourceId) != null) {
            gsGenericDataSource DataSource = GetDataSourceFindById(DataSourceId);

            for (gsField Field : DataSource.FieldCollection) {
                // A field that names a domain must find it in gsCommonDomains. An unknown domain
                // shows an error message naming the domain, this class and the field, and
                // activation continues.
                if (Field.getFieldDomain() != null) {
                    if(Field.getFieldDomain()!="") {

                        gsDataDomain AuxDataDomain = gsCommonDomains.GetDataDomainFindById(Field.getFieldDomain());
                        if (AuxDataDomain != null) {
                            // Only Autoinc domains get a domain object here, created once per
                            // field; other domain objects are made when their editors are built.
                            if (AuxDataDomain.getDomain_InfoKind() == pEnum.DataDomainInfoKind.Autoinc) {
                                if (Field.getFieldDomainObject() == null) {
                                    Field.setFieldDomainObject(gsDataDomainWrapper.InstanciaDomain(Field.getFieldDomain()));
                                }
                            }
                        } else {
                            gsAbstractMessage message = new gsAbstractMessage(context);
                            message.setKind(pEnum.MensajeKind.Error);
                            message.setMessage(gsGenericCommon.getLanguageString(R.string.eldominio) + " " + Field.getFieldDomain() + " " + gsGenericCommon.getLanguageString(R.string.noexisteContacteconsudistribuidor));
                            message.setExtendedInfo("Clase: " + this.getClass().getName() + "\n" + "\n" + "Field: " + Field.getFieldName());
                            message.Run();
                        }
                    }
                }
            }

            // Sources without a query are skipped, so purely unbound sources never open a
            // connection.
            if (pBasics.isNotNullAndEmpty(DataSource.getQuery())) {
                if (!DataSource.getIsConnectionActivated()) {
                    if (gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord) {

                        DataSource.ActivateDataConnection();

                        DataSource.GetCursor();

                    } else {

                        DataSource.ActivateDataConnection();

                        DataSource.GetCursor();

                    }
                }
            }

        }

    }

    //</editor-fold>



    ///////////////////////
    // Editors

    protected void ResetEditors() {
        // Restores the layout counters before a new layout. The first editor then gets id 60000,
        // because DisplayEditors increments idActual before using it, and idLastRow of -1 means no
        // row has been placed yet.
        idLastLine = -1;
        idLastRow = -1;
        idActual = 59999;
    }

  /**
   * Recursively lays out the editors of ActualView whose parent is theParent: top-level editors
   * when theParent is null, and then each editor's children inside its own component. Editors
   * sharing a YPos form one row. Each new row is placed below the first editor of the previous
   * row, and each same-row editor is placed to the right of the id handed out just before it. Grid
   * children become grid columns instead of widgets.
   */
  protected void DisplayEditors(gsEditor theParent, Context context, Object form, Object actionsOwner) {

        Boolean isGridChild;

        gsEditor previousEditor = null;

        for (gsEditor Editor : ActualView.EditorCollection){
            // Only direct children of theParent are handled at this level; deeper editors are
            // reached through the recursive call below.
            if (Match(Editor.getEditorParent(), theParent)) {

                // Every editor at every level takes the next id, including grid columns and tab
                // pages, so the ids follow definition order across the whole tree.
                idActual++;


                isGridChild=false;
                if (theParent!=null) {
                    if (theParent.getEditorKind()==pEnum.EditorKindEnum.Grid) {
                            isGridChild=true;
                    }
                }

                // Grid children are not placed. A child with a registered domain whose kind is not
                // AsIs gets its own domain object, and the child is then added as a column of the
                // parent grid.
                if (isGridChild) {
                    gsDataDomain AuxDataDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
                    if (AuxDataDomain != null) {
                        if (AuxDataDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                            Editor.setEditorDomainObject(gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain()));
                        }
                    }
                    ((gsAbstractEditGrid) theParent.getComponentReference()).AddColumn(Editor);

                }else{
                    // When a new row starts after an earlier one, a spacer component is added
                    // first; it gets no id, so the layout ids below still point at real editors.
                    if (Editor.getEditorYPos() != idLastRow && idLastRow != -1) {
                        //No es Grid y quiere seguir.
                        gsAbstractEditDummy wv = new gsAbstractEditDummy();
                        wv.setContext(context);
                        wv.CreateVisualComponent();

                        if (form instanceof gsAbstractCard) {
                            ((gsAbstractCard) form).AddBodyComponent((View) wv.getComponent());
                        }
                        if (form instanceof gsAbstractCardUnbound) {
                            ((gsAbstractCardUnbound) form).AddBodyComponent((View) wv.getComponent(),Editor.getLayer());
                        }
                        if (form instanceof gsAbstractEditPanel) {
                            ((gsAbstractEditPanel) form).AddBodyComponent((View) wv.getComponent());
                        }
                        if (form instanceof gsAbstractEditPanelLinear) {
                            ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) wv.getComponent());
                        }
                        if (form instanceof gsAbstractPage) {
                            ((gsAbstractPage) form).AddBodyComponent((View) wv.getComponent(),Editor.getLayer());
                        }
                        if (form instanceof gsAbstractEditTabPage) {
                            ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) wv.getComponent(),((gsAbstractEditTabPage) form).codigo);
                        }

                    }
                    // Each case builds the component and adds its view to whichever container form
                    // is. Cards, pages and unbound cards also take the editor's layer, and tab
                    // pages add to their tab component under the page's code.
                    switch (Editor.getEditorKind()) {

                        case Switch:
                            Construct_Switch(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditSwitch)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditSwitch)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditSwitch)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }
                            break;

                        case Edit:
                            Construct_Edit(Editor, context, idActual);

                            // Each Edit box is linked to the next Edit box at the same level, by
                            // id on the widget and by reference on the editor. Only Edit kinds
                            // update previousEditor, so other editors in between do not break the
                            // chain.
                            if(previousEditor!=null) {
                                ((gsAbstractEditText)previousEditor.getComponentReference()).SetNextEditor(idActual);
                                previousEditor.setNextEditor(Editor);
                            }

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditText)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditText)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl) Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl) Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditText)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            previousEditor=Editor;
                            break;

                        case Grid:
                            Construct_Grid(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditGrid)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditGrid)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditGrid)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case Memo:
                            Construct_Memo(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditMemo)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditMemo)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditMemo)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case Chart:
                            Construct_Chart(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditChart)Editor.getComponentReference()).getComponent());
                            }

                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditChart)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }

                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditChart)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;
                        case Label:
                            Construct_Label(Editor, context, idActual);
                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditLabel)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditLabel)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditLabel)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case Lookup:
                            Construct_Lookup(Editor, context, idActual);
                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case TabPage:
                            // A tab page has no widget of its own. It becomes a page of the parent
                            // tab component only when it is marked visible, and its children are
                            // added to that page by the recursive call.
                            Construct_TabComponentPage(Editor,theParent,idActual);
                            if (form instanceof gsAbstractEditTabComponent) {

                                if(Editor.getTabVisible()) {
                                    if (Editor.getTabPageIsScrollable()) {
                                        ((gsAbstractEditTabComponent) form).AddNewPage(Editor.getEditorName(), Editor.getEditorLabel(), true);
                                    } else {
                                        ((gsAbstractEditTabComponent) form).AddNewPage(Editor.getEditorName(), Editor.getEditorLabel(), true, false);
                                    }
                                }
                            }

                            break;

                        case TabComponent:
                            // Tab components are added to cards, unbound cards, panels and pages
                            // but not to a tab page.
                            Construct_TabComponent(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditTabComponent)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditTabComponent)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditTabComponent)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }

                            break;

                        case Button:
                            Construct_Button(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditButton)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditButton)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditButton)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case ButtonsGrid:
                            Construct_ButtonsGrid(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditGridView)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditGridView)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditGridView)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case ComboBox:
                            Construct_ComboBox(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditComboBox)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }


                            break;

                        case ComboDate:
                            Construct_ComboDate(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditDay)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditDay)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditDay)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case DateRange:
                            Construct_DateRange(Editor, context, idActual);
                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditDateRange)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditDateRange)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditDateRange)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;


                        case Image:
                            Construct_Image(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditImage)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditImage)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditImage)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            // Image editors also get a context menu from the actions owner. On a
                            // page this goes through ActivityForm and is skipped when that is
                            // null.
                            if (actionsOwner instanceof gsAbstractCard) {
                                ((gsAbstractCard) actionsOwner).RegisterForContextMenu((View) ((gsAbstractEditImage)Editor.getComponentReference()).getComponent());
                            }
                            if (actionsOwner instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) actionsOwner).RegisterForContextMenu((View) ((gsAbstractEditImage)Editor.getComponentReference()).getComponent());
                            }
                            if (actionsOwner instanceof gsAbstractPage) {
                                if(ActivityForm!=null) {
                                    ActivityForm.registerForContextMenu((View) ((gsAbstractEditImage) Editor.getComponentReference()).getComponent());
                                }
                            }
                            break;

                        case Panel:
                            Construct_Panel(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditPanel)Editor.getComponentReference()).getComponent());

                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditPanel)Editor.getComponentReference()).getComponent(),Editor.getLayer());

                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditPanel)Editor.getComponentReference()).getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;

                        case PanelLinear:
                            Construct_PanelLinear(Editor, context, idActual);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) ((gsAbstractEditPanelLinear)Editor.getComponentReference()).getComponent());

                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) ((gsAbstractEditPanelLinear)Editor.getComponentReference()).getComponent(),Editor.getLayer());

                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) ((gsAbstractEditPanelLinear)Editor.getComponentReference()).getComponent(),Editor.getLayer());

                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) ((gsAbstractEditBaseControl)Editor.getComponentReference()).getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }

                            break;
                        case Posicionator:
                            // Posicionator components are created inline with the editor's id and
                            // have no Construct_ method or DestructEditor case.
                            gsAbstractEditPosicionator wvpos = new gsAbstractEditPosicionator();
                            wvpos.setContext(context);
                            wvpos.setId(idActual);
                            wvpos.CreateVisualComponent();

                            Editor.setComponentReference(wvpos);

                            if (form instanceof gsAbstractCard) {
                                ((gsAbstractCard) form).AddBodyComponent((View) wvpos.getComponent());
                            }
                            if (form instanceof gsAbstractCardUnbound) {
                                ((gsAbstractCardUnbound) form).AddBodyComponent((View) wvpos.getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditPanel) {
                                ((gsAbstractEditPanel) form).AddBodyComponent((View) wvpos.getComponent());
                            }
                            if (form instanceof gsAbstractEditPanelLinear) {
                                ((gsAbstractEditPanelLinear) form).AddBodyComponent((View) wvpos.getComponent());
                            }
                            if (form instanceof gsAbstractPage) {
                                ((gsAbstractPage) form).AddBodyComponent((View) wvpos.getComponent(),Editor.getLayer());
                            }
                            if (form instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) form).tabComponent.AddBodyComponent((View) wvpos.getComponent(),((gsAbstractEditTabPage) form).codigo);
                            }
                            break;

                        default:
                            break;
                    }


                    // Row placement: a new YPos starts a row. From the second row on, the editor
                    // goes below idLastLine, the first editor of the previous row, and it is
                    // left-aligned. Example with YPos 0, 0, 1: 60000 starts row 0, 60001 sits
                    // right of 60000, and 60002 goes below 60000.
                    if (Editor.getEditorYPos() != idLastRow) {

                        // Both branches set idLastLine to this editor, which becomes the anchor
                        // for the next row.
                        if(idLastRow!=-1){
                            ((gsAbstractEditBaseControl)Editor.getComponentReference()).toBelowOf(idLastLine);
                            idLastLine = idActual;
                        } else {
                            idLastLine = idActual;
                        }

                        idLastRow = Editor.getEditorYPos();
                        idLastLine = idActual;

                        ((gsAbstractEditBaseControl)Editor.getComponentReference()).toLeftAlign();

                    } else {
                        ((gsAbstractEditBaseControl)Editor.getComponentReference()).toTopOf(idActual - 1);
                        ((gsAbstractEditBaseControl)Editor.getComponentReference()).toRightOf(idActual - 1);
                    }
                }

                //Los hijos de este editor se muestran dentro de su componente
                DisplayEditors(Editor, context, Editor.getComponentReference(), actionsOwner);

                // Grid refresh and tab Run happen after the children are added, so columns and
                // pages exist when the component is filled.
                if (!isGridChild && Editor.getEditorKind() == pEnum.EditorKindEnum.Grid && Editor.getComponentReference() != null) {
                    ((gsAbstractEditGrid) Editor.getComponentReference()).DoNow();
                }
                if (Editor.getEditorKind() == pEnum.EditorKindEnum.TabComponent) {
                    ((gsAbstractEditTabComponent) Editor.getComponentReference()).Run();
                }

            }
        }

        //Para iniciar todos los componentes que pueda haber manualmente
        if (theParent==null) {
            // Manually built components are created once, after the whole tree is laid out, and
            // not at every recursion level.
            ManuallyCreateComponents();
        }

  }

    /**
     * The chart is bound to the editor's own data source, not to its field's, and it draws
     * immediately unless it is marked as initially frozen.
     */
    private void Construct_Chart(gsEditor Editor, Context context, int ID) {
        gsAbstractEditChart wv = new gsAbstractEditChart();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();

        if (Editor.getDataSource() != null) {
            wv.setDataSource((gsGenericDataSource) Editor.getDataSource());
            wv.setDataCursor(((gsGenericDataSource) Editor.getDataSource()).GetCursor());
        }

        wv.setId(ID);
        wv.CreateVisualComponent();
        if (Editor.getChartInitiallyFreezed() == false) {
            wv.DoNow();
        }
        Editor.setComponentReference(wv);

    }

    /**
     * Yes and no keys and texts come from the True and False status entries of the editor's domain
     * lookup, so a switch needs a registered domain with a lookup. Required and read-only flags
     * come from the bound field and are false for an unbound switch.
     */
    private void Construct_Switch(gsEditor Editor, Context context, int ID) {
        gsAbstractEditSwitch wv = new gsAbstractEditSwitch();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.setIsTranslationEnabled(Editor.getSwitchMustBeTranslated());
        if (Editor.getEditorField() != null) {
            wv.setRequired(Editor.getEditorField().getFieldRequired());
            wv.setOnlyRead(Editor.getEditorField().getFieldOnlyRead());
            wv.setEditor(Editor);
        } else {
            wv.setRequired(false);
            wv.setOnlyRead(false);
            wv.setDataSource(null);
        }

        // The domain is looked up four times; each lookup goes through gsCommonDomains by the same
        // id.
        wv.setValueYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.True));
        wv.setValueNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.False));
        wv.setTextYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.True));
        wv.setTextNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.False));

        wv.SetValuesFromEditor();

        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }

        wv.setId(ID);
        wv.CreateVisualComponent();

        Editor.setComponentReference(wv);

    }

    /**
     * Builds a grid on the editor's data source. The value-edited listener writes a changed cell
     * back to the auto-edit table by the auto-edit key fields, and with auto-edit on, selecting a
     * row runs the Edit action of the matching toolbar.
     */
    private void Construct_Grid(gsEditor Editor, final Context context, int ID) {
        gsAbstractEditGrid wv = new gsAbstractEditGrid();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();

        if (Editor.getDataSource() != null) {
            wv.setDataSource((gsGenericDataSource) Editor.getDataSource());
            wv.setDataCursor(((gsGenericDataSource) Editor.getDataSource()).GetCursor());
        }
        wv.setId(ID);
        wv.setOnValueEditedListener(new gsAbstractEditGrid.OnValueEditedListener() {
            @Override
            public boolean onValueEdited(Object sender, gsEditor editor, ContentValues values) {
                // The WHERE clause is built from the auto-edit keys against the current row; for
                // example keys {"ID","NUM"} give "ID=? and NUM=?". A key that cannot be read shows
                // an error and returns false without writing.
                String[] arguments = new String[editor.getAutoEditClaves().length];
                String SQL = "";
                int x = 0;
                for (String field : editor.getAutoEditClaves()) {
                    if ("".equals(SQL)) {
                        SQL += field + "=?";
                    } else {
                        SQL += " and " + field + "=?";
                    }
                    try {
                        arguments[x] = GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).GetCursor().getCursor().getString(GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).GetCursor().getCursor().getColumnIndex(field));
                        x++;
                    } catch (Exception e) {
                        pMessage.ShowMessageModal(context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
                        return false;
                    }
                }
                // The cursor is refreshed only if Modify succeeds, yet true is returned either way
                // once all keys were read.
                if (GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).Modify(editor.getAutoEditTable(), values, SQL, arguments)) {
                    GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).RefreshCursor();
                }
                return true;
            }

            @Override
            public boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues values) {
                // Same key handling as onValueEdited, but after a successful write the refresh is
                // deferred with RefreshCursorDelayed.
                String[] arguments = new String[editor.getAutoEditClaves().length];
                String SQL = "";
                int x = 0;
                for (String field : editor.getAutoEditClaves()) {
                    if ("".equals(SQL)) {
                        SQL += field + "=?";
                    } else {
                        SQL += " and " + field + "=?";
                    }
                    try {
                        arguments[x] = GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).GetCursor().getCursor().getString(GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).GetCursor().getCursor().getColumnIndex(field));
                        x++;
                    } catch (Exception e) {
                        pMessage.ShowMessageModal(context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
                        return false;
                    }
                }
                if (GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).Modify(editor.getAutoEditTable(), values, SQL, arguments)) {
                    Log.d("gsEditGrid", "Before calling RefreshCursorDelayed ... values=" + values + " CLAVE=" + SQL + " and VALUES=" + arguments[0]);
                    GetDataSourceFindById(((gsGenericDataSource) editor.getDataSource()).getId()).RefreshCursorDelayed();
                }
                return true;
            }
        });
        if(Editor.getGridAutoEdit()){
            wv.setOnControlSelectListener(new gsAbstractEditGrid.OnControlSelectListener() {
                @Override
                public void onSelect(Object sender, Object value, boolean isSelected, int position) {

                    // A selection counts only if it is a select, not a deselect, and at least 1500
                    // ms have passed since the last accepted one. The Edit action comes from the
                    // toolbar of the current view whose layer equals the selected position, and
                    // nothing runs when none matches.
                    if(isSelected && goAheadWithConfirmation()) {
                        gsAction action = getEditDataAction(ActualView.getId(), position);
                        if (action != null) action.DoAction(action);
                    }

                }
            });
        }
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    /**
     * Same selection and auto-edit rules as the grid. In Edit mode it also writes each check
     * change back to the editor's table.
     */
    private void Construct_ButtonsGrid(gsEditor Editor, Context context, int ID) {
        gsAbstractEditGridView wv = new gsAbstractEditGridView();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();

        if (Editor.getDataSource() != null) {
            wv.setDataSource((gsGenericDataSource) Editor.getDataSource());
            wv.setDataCursor(((gsGenericDataSource) Editor.getDataSource()).GetCursor());
        }
        wv.setId(ID);
        if(Editor.getGridAutoEdit()){
            wv.setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener() {
                @Override
                public void onSelect(Object sender, Object value, boolean isSelected, int position) {

                    if(isSelected && goAheadWithConfirmation()) {
                        gsAction action = getEditDataAction(ActualView.getId(), position);
                        if (action != null) action.DoAction(action);
                    }

                }
            });
        }
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);


        // Checking or unchecking item position moves the source cursor to that row, builds the
        // WHERE clause from the editor's key fields and writes "A" when checked or "I" when
        // unchecked into the selected-flag field. It then refreshes if Modify succeeds; an
        // unreadable key aborts silently.
        if(Editor.getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit){
            wv.setOnItemMultiSelectChange(new gsAbstractEditGridView.OnItemMultiSelectChange() {
                @Override
                public void onChange(gsEditor editor, int position,boolean checked) {
                    if (editor!=null) {
                        gsGenericDataSource ds = ((gsGenericDataSource) editor.getDataSource());
                        if (ds != null) {
                            if (pBasics.isNotNullAndEmpty(editor.getTableName())) {
                                if (editor.getKeyFields() != null) {
                                    String[] arguments = new String[editor.getKeyFields().length];

                                    ds.GetCursor().moveToPosition(position);
                                    String SQL = "";
                                    int x = 0;
                                    for (String field : editor.getKeyFields()) {
                                        if ("".equals(SQL)) {
                                            SQL += field + "=?";
                                        } else {
                                            SQL += " and " + field + "=?";
                                        }
                                        try {
                                            arguments[x] = ds.GetCursor().getString(field);
                                            x++;
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                    ContentValues values = new ContentValues();
                                    if(checked){
                                        values.put(editor.getFieldSelected().getFieldName(), "A");
                                    }else{
                                        values.put(editor.getFieldSelected().getFieldName(), "I");
                                    }

                                    if (ds.Modify(editor.getTableName(), values, SQL, arguments)) {
                                        ds.RefreshCursor();
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Null-aware equality: two nulls match and null against an editor does not. A non-null first
     * argument uses equals, which decides the case where only b is null.
     */
    protected boolean Match(gsEditor a, gsEditor b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null && b != null) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as the editor overload. GetValuesSnapshot uses it to tie editors to fields, so two
     * unbound values (both null) never reach it because unbound fields are skipped.
     */
    protected boolean Match(gsField a, gsField b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null && b != null) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the editor's domain object, then disposes the component for the listed kinds and
     * clears the reference so a later layout builds a fresh one. Kinds not listed, such as
     * Posicionator, TabPage and Web, keep their reference.
     */
    private void DestructEditor(gsEditor Editor) {

        if (Editor.getEditorDomainObject() != null) {
            ((gsDataDomain) Editor.getEditorDomainObject()).Destroy();
            Editor.setEditorDomainObject(null);
        }

        switch (Editor.getEditorKind()) {
            case Button:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditButton)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Edit:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditText)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case PanelLinear:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditPanelLinear)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Panel:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditPanel)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case DateRange:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditDateRange)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Grid:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditGrid)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Image:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditImage)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case ComboBox:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditComboBox)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Lookup:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditComboBox)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case ComboDate:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditDay)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Memo:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditMemo)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Label:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditLabel)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case TabComponent:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditTabComponent)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Switch:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditSwitch)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case Chart:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditChart)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            case ButtonsGrid:
                if (Editor.getComponentReference() != null) {
                    ((gsAbstractEditGridView)Editor.getComponentReference()).Dispose();
                    Editor.setComponentReference(null);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Same binding pattern as the other Construct_ methods: data source and cursor come from the
     * editor's field and are set before CreateVisualComponent, and the editor then keeps the
     * component for reading and disposal.
     */
    private void Construct_Memo(gsEditor Editor, Context context, int ID) {
        gsAbstractEditMemo wv = new gsAbstractEditMemo();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();

        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }

        wv.setId(ID);
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    private void Construct_Lookup(gsEditor Editor, Context context, int ID) {

    }

    /**
     * Labels bind to their field's source only to display it; GetValuesSnapshot does not read
     * them.
     */
    private void Construct_Label(gsEditor Editor, Context context, int ID) {
        gsAbstractEditLabel wv = new gsAbstractEditLabel();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();
        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }
        wv.setId(ID);
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    /**
     * Image pickers share the global category and image cursors from gsGenericCommon. Without a
     * field, the editor's colour field supplies the data source.
     */
    private void Construct_Image(gsEditor Editor, Context context, int ID) {
        gsAbstractEditImage wv = new gsAbstractEditImage();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();

        wv.cursorCategorias=gsGenericCommon.gsGenericCommonValues.cursorCategorias;
        wv.cursorImagenes=gsGenericCommon.gsGenericCommonValues.cursorImagenes;

        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        } else {
            if (Editor.getFieldColor() != null) {
                if (Editor.getFieldColor().getDataSource() != null) {
                    wv.setDataSource((gsGenericDataSource) Editor.getFieldColor().getDataSource());
                    wv.setDataCursor(((gsGenericDataSource) Editor.getFieldColor().getDataSource()).GetCursor());
                }
            }
        }

        wv.setId(ID);
        wv.CreateVisualComponent();

        Editor.setComponentReference(wv);

    }


    private void Construct_ComboDate(gsEditor Editor, Context context, int ID) {
        gsAbstractEditDay wv = new gsAbstractEditDay();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();
        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }
        wv.setId(ID);
        wv.CreateVisualComponent();

        Editor.setComponentReference(wv);

    }

    /**
     * The date range keeps a second reference to its raw view through setComponentFinalReference,
     * and it is not bound to any data source here.
     */
    private void Construct_DateRange(gsEditor Editor, Context context, int ID) {
        gsAbstractEditDateRange wv = new gsAbstractEditDateRange();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();
        wv.setId(ID);
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);
        Editor.setComponentFinalReference(wv.getComponent());

    }

    /**
     * Panels get no id, so they can be placed below or beside other editors but cannot serve as a
     * layout anchor by id for the next editor in their row.
     */
    private void Construct_PanelLinear(gsEditor Editor, Context context, int ID) {
        gsAbstractEditPanelLinear wv = new gsAbstractEditPanelLinear();
        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    private void Construct_Panel(gsEditor Editor, Context context, int ID) {
        gsAbstractEditPanel wv = new gsAbstractEditPanel();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    /**
     * A domain that is registered and not AsIs gets a fresh domain object whose lookup supplies
     * the list, key and display path. The refresh listener repeats this so the list can be rebuilt
     * after the domain data changes.
     */
    private void Construct_ComboBox(final gsEditor Editor, Context context, int ID) {
        gsAbstractEditComboBox wv = new gsAbstractEditComboBox();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());

        wv.SetValuesFromEditor();
        wv.setId(ID);

        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }

        gsDataDomain AuxDataDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
        if (AuxDataDomain != null) {
            if (AuxDataDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                gsDataDomain dom = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());
                Editor.setEditorDomainObject(dom);
                wv.setDataSourceList(dom.getDomain_Lookup().getLookupSourceList());
                wv.setDataSourceListKey(dom.getDomain_Lookup().getLookupSourceKey());
                wv.setDataSourceListPath(dom.getDomain_Lookup().getLookupSourceDisplay());
            }
        }

        wv.setOnDataDomainRefreshListener(new gsAbstractEditComboBox.OnDataDomainRefreshListener() {
            @Override
            public void onRefresh(gsAbstractEditComboBox editor) {

                // Each refresh replaces the editor's domain object with a newly created one.
                gsDataDomain AuxDataDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
                if (AuxDataDomain != null) {
                    if (AuxDataDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                        gsDataDomain dom = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());
                        Editor.setEditorDomainObject(dom);
                        editor.setDataSourceList(dom.getDomain_Lookup().getLookupSourceList());
                        editor.setDataSourceListKey(dom.getDomain_Lookup().getLookupSourceKey());
                        editor.setDataSourceListPath(dom.getDomain_Lookup().getLookupSourceDisplay());
                    }
                }

            }
        });

        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    private void Construct_Edit(gsEditor Editor, Context context, int ID) {
        gsAbstractEditText wv = new gsAbstractEditText();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();
        if (Editor.getEditorField() != null) {
            if (Editor.getEditorField().getDataSource() != null) {
                    wv.setDataSource((gsGenericDataSource) Editor.getEditorField().getDataSource());
                    wv.setDataCursor(((gsGenericDataSource) Editor.getEditorField().getDataSource()).GetCursor());
            }
        }

        wv.setId(ID);
        wv.CreateVisualComponent();

        Editor.setComponentReference(wv);

    }

    /**
     * A tab page only records its code and the parent's tab component; DisplayEditors then uses
     * them to put the page's children on that tab.
     */
    private void Construct_TabComponentPage(gsEditor Editor,gsEditor parentEditor, int ID) {
        gsAbstractEditTabPage wv = new gsAbstractEditTabPage();
        wv.codigo=Editor.getEditorName();
        wv.tabComponent=(gsAbstractEditTabComponent)parentEditor.getComponentReference();
        Editor.setComponentReference(wv);
    }


    private void Construct_TabComponent(gsEditor Editor, Context context, int ID) {
        gsAbstractEditTabComponent wv = new gsAbstractEditTabComponent();

        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();
        wv.CreateVisualComponent();

        Editor.setComponentReference(wv);

    }

    private void Construct_Button(gsEditor Editor, Context context, int ID) {
        gsAbstractEditButton wv = new gsAbstractEditButton();
        wv.setEditor(Editor);
        wv.setContext(context);
        wv.setCaption(Editor.getEditorLabel());
        wv.SetValuesFromEditor();
        wv.setId(ID);
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);

    }

    /**
     * Footer buttons use this simpler component, and hideCaption is passed straight to it.
     */
    private void Construct_Button_Simple(gsEditor Editor, Context context, int ID, boolean hideCaption) {
        gsAbstractEditButtonSimple wvbb = new gsAbstractEditButtonSimple();
        wvbb.setEditor(Editor);
        wvbb.setContext(context);
        wvbb.setCaption(Editor.getEditorLabel());
        wvbb.setHideCaption(hideCaption);
        wvbb.SetValuesFromEditor();
        wvbb.CreateVisualComponent();
        Editor.setComponentReference(wvbb);
    }

    /**
     * Layout anchors shared across the recursive DisplayEditors calls; ResetEditors must run
     * before each layout pass.
     */
    protected int idLastLine = -1;
    protected int idLastRow = -1;
    protected int idActual = 59999;

    /**
     * Full page: editors, then toolbars, then footer buttons, with the page as both container and
     * context-menu owner. Every footer button is built with id 1, and EndFooter closes the footer.
     */
    public void DisplayLayoutPage(String DataViewId, Context br, gsAbstractPage form) {
        ResetEditors();
        DisplayEditors(null, br, form,form);
        DisplayToolBars(DataViewId,br,form);

        for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
            switch (Editor.getEditorKind()) {
                case Button:
                    Construct_Button_Simple(Editor,br,1,true);
                    form.AddFooterComponent((View) ((gsAbstractEditButtonSimple)Editor.getComponentReference()).getComponent());
                    break;
                default:
                    break;
            }
        }

        form.EndFooter();
    }

    /**
     * Cards get no DisplayToolBars call, so toolbars defined for the view do not appear on insert
     * or edit cards.
     */
    public void DisplayLayoutCard(String DataViewId, Context br, gsAbstractCard form) {
        ResetEditors();
        DisplayEditors(null, br, form,form);

        for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
            switch (Editor.getEditorKind()) {
                case Button:
                    Construct_Button_Simple(Editor,br,1,true);
                    form.AddFooterComponent((View) ((gsAbstractEditButtonSimple)Editor.getComponentReference()).getComponent());
                    break;
                default:
                    break;
            }
        }
        form.EndFooter();

    }

    /**
     * Moves focus to the first Edit editor that is not bound to a key field in Claves and has a
     * built widget. Nothing happens when no view is shown or no such editor exists.
     */
    public void SetInitialFocusedFieldForInserting() {

        if (ActualView==null) return;

        for (gsEditor editor:ActualView.EditorCollection) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.Edit && !isKeyField(editor)
                    && editor.getComponentReference() != null
                    && ((gsAbstractEditText) editor.getComponentReference()).getComponent() != null) {
                ((View) ((gsAbstractEditText) editor.getComponentReference()).getComponent()).requestFocus();
                break;
            }
        }
    }

    /**
     * True when the editor's field name equals one of the names in Claves; editors without a field
     * are never key fields.
     */
    private boolean isKeyField(gsEditor editor) {
        for (String field:Claves){
            if (editor.getEditorField() != null && pBasics.isEquals(field, editor.getEditorField().getFieldName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With onlybody true, used when an unbound card is reused, the footer is not built again,
     * because its buttons already exist from the first run.
     */
    public void DisplayLayoutCardUnbound(String DataViewId, Context br, gsAbstractCardUnbound form,boolean onlybody) {
        ResetEditors();
        DisplayEditors(null, br, form,form);
        DisplayToolBars(DataViewId,br,form);

        if(!onlybody) {
            for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
                switch (Editor.getEditorKind()) {
                    case Button:
                        Construct_Button_Simple(Editor, br, 1, true);
                        form.AddFooterComponent((View) ((gsAbstractEditButtonSimple) Editor.getComponentReference()).getComponent());
                        break;
                    default:
                        break;
                }
            }
            form.EndFooter();
        }

    }

    /**
     * Dialogs show only Button and Web editors. Ids count up from 1 over every body editor and
     * then every footer editor, skipped kinds included. A Web editor renders into the dialog's
     * WebView when one exists; otherwise its own component is added.
     */
    public void DisplayLayoutDialog(String DataViewId, Context br, WebView form) {
        int id=1;

        for (gsEditor Editor : GetDataViewFindById(DataViewId).EditorCollection) {
            switch (Editor.getEditorKind()) {
                case Button:
                    Construct_Button(Editor,br,id);
                    theDialog.AddBodyComponent((View) ((gsAbstractEditButton)Editor.getComponentReference()).getComponent());
                    break;
                case Web:
                    Construct_Web(Editor,br,form,id);
                    if(form!=null) {
                        form.setVisibility(View.VISIBLE);
                    }else{
                        theDialog.AddBodyComponent((View)((gsAbstractEditWeb) Editor.getComponentReference()).getComponent());
                    }
                    break;
                default:
                    break;
            }
            id++;
        }

        for (gsEditor Editor : GetDataFooterFindById(DataViewId).EditorCollection) {
            switch (Editor.getEditorKind()) {
                case Button:
                    Construct_Button_Simple(Editor,br,id,true);
                    theDialog.AddFooterComponent((View) ((gsAbstractEditButtonSimple)Editor.getComponentReference()).getComponent());
                    break;
                default:
                    break;
            }
            id++;
        }
        theDialog.EndFooter();
    }

    /**
     * Builds the toolbars bound to DataViewId, all placed in one shared aggregator. Each gets the
     * activity menu and form, its data source and cursor, and its actions: standard kinds through
     * AddStandardAction, Custom through AddCustomAction.
     */
    private void DisplayToolBars(String DataViewId, Context br, final Object form) {

        gsAbstractToolBarAgregator theVisualComponent=new gsAbstractToolBarAgregator(br);

        for (gsGenericDataToolBar ToolBar : getDataToolBars()) {
            if (ToolBar.getViewId().equals(DataViewId)) {

                gsAbstractToolBar objeto = new gsAbstractToolBar();

                if (form instanceof gsAbstractCardUnbound) {
                    objeto.IsCardUnbound = true;
                }

                objeto.ActivityMenu=ActivityMenu;
                objeto.ActivityForm=ActivityForm;

                objeto.ToolBarAgregator =(gsToolBarAgregator) theVisualComponent.getComponent();

                objeto.setTop(ToolBar.getTop());
                objeto.setLeft(ToolBar.getLeft());
                objeto.setWidth(ToolBar.getWidth());
                objeto.setHeight(ToolBar.getHeight());
                objeto.setContext(br);
                objeto.setDataSource(ToolBar.getDataSource());

                if (ToolBar.getDataSource()!=null){
                    objeto.setDataCursor(ToolBar.getDataSource().GetCursor());

                    // A subscripted source's toolbar also gets the cursor of the first subscriptor
                    // source's origin, but only when that origin is a gsGenericDataSource.
                    if(ToolBar.getDataSource().getIsSubscripted()){
                        if(ToolBar.getDataSource().Subscriptor!=null){
                        if(ToolBar.getDataSource().Subscriptor.getSourceCollection()!=null){
                            if(ToolBar.getDataSource().Subscriptor.getSourceCollection().get(0)!=null){
                                if(ToolBar.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin()!=null){
                                    if(ToolBar.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin() instanceof gsGenericDataSource){
                                        objeto.setDataCursorSubscriptor(((gsGenericDataSource)ToolBar.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin()).GetCursor());
                                    }
                                }
                            }
                        }
                    }
                    }
                }

                objeto.setOnToolBarActionListener(TBL);
                objeto.CreateVisualComponent();

                for (gsAction action : ToolBar.ActionCollection) {
                    if(action.getAction()!=pEnum.ToolBarAction.Custom) {
                        objeto.AddStandardAction(action);
                    }else{
                        objeto.AddCustomAction(action);
                    }
                }

                // The component is kept on the toolbar definition so CleanUpResources can dispose
                // it later.
                ToolBar.setComponent(objeto);

                Boolean isCard=form instanceof gsAbstractCard ;
                Boolean isAbstractPage=form instanceof gsAbstractPage ;

                if (isAbstractPage) {
                    objeto.setMAIN_LAYOUT(viewRoot);
                }


                // Cards and unbound cards always call Show. A page calls it only when
                // pBasics.isPlus40 is false.
                if (!isAbstractPage) {
                    objeto.Show();
                } else {
                    if(!pBasics.isPlus40()) {
                        objeto.Show();
                    }
                }

                if (isCard) {
                    ((gsAbstractCard) form).AddBodyComponent((View) objeto.getComponent());
                }
                if (form instanceof gsAbstractCardUnbound) {
                    ((gsAbstractCardUnbound) form).AddToolbarComponent(objeto.getComponent(),ToolBar.getLayer());
                }
                if (isAbstractPage) {
                    ((gsAbstractPage) form).AddToolbarComponent(objeto.getComponent(),ToolBar.getLayer());
                }

            }
        }


        // EndToolbarCreation is called on the container even when no toolbar matched the view.
        if (form instanceof gsAbstractCard) {
            ((gsAbstractCard) form).EndToolbarCreation();
        }
        if (form instanceof gsAbstractCardUnbound) {
            ((gsAbstractCardUnbound) form).EndToolbarCreation();
        }
        if (form instanceof gsAbstractPage) {
            ((gsAbstractPage) form).EndToolbarCreation();
        }


    }


    /**
     * Finds the toolbar of view id whose layer equals position and returns its action named
     * "Edit", or null if there is none. For example, a selection at position 1 runs the Edit
     * action of the toolbar created with layer 1.
     */
    private gsAction getEditDataAction(String id,int position){
        gsAction action=null;
        for (gsGenericDataToolBar ToolBar : getDataToolBars()) {
            if (pBasics.isEquals(id,ToolBar.getViewId())){
                if(ToolBar.getLayer()==position){
                    action=ToolBar.ActionCollectionFindByName("Edit");
                    break;
                }
            }
        }
        return action;
    }

    /**
     * Debounce for grid selections. The first call is accepted; later calls are accepted only if
     * more than 1500 ms have passed since the last accepted one. Example: accept at 0 ms, reject
     * at 1000 ms (no timestamp update), accept at 1600 ms.
     */
    private boolean goAheadWithConfirmation(){

        boolean result=false;

        if(LAST_TIME_CONFIRMATION==null){
            LAST_TIME_CONFIRMATION=new Date();
            result=true;
        }else {

            Date now = new Date();
            if(now.getTime()-LAST_TIME_CONFIRMATION.getTime()>1500){
                LAST_TIME_CONFIRMATION=new Date();
                result=true;
            }
        }

        return result;
    }


    /**
     * Binds the editor to the dialog's WebView, which may be null when the dialog has none.
     */
    private void Construct_Web(gsEditor Editor, Context br,WebView form, int ID) {
        gsAbstractEditWeb wv = new gsAbstractEditWeb();

        wv.setEditor(Editor);
        wv.setContext(br);
        wv.setCaption(Editor.getEditorLabel());
        wv.setWebView(form);

        wv.SetValuesFromEditor();
        wv.setId(ID);
        wv.CreateVisualComponent();
        Editor.setComponentReference(wv);
    }

    /**
     * Only full pages are refreshed this way; cards and dialogs need no extra call.
     */
    private void InternalViewInvalidate() {

        if (ThePage!=null)

        {
            ThePage.InvalidateFlow();
        }

    }

    /**
     * Public hook for subclasses; the base version does nothing.
     */
    public void RefreshView(){}

    /**
     * Called by Run after the widgets are built and before the page flow is invalidated.
     */
    protected void ViewInitialized(){}

    /**
     * Called by Run after the connections are activated and before the widgets are built.
     */
    protected void DataInitialized(){
        return;
    }

    /**
     * Called once per layout, after all top-level editors are placed.
     */
    protected void ManuallyCreateComponents(){}

    /**
     * Called by CleanUpResources before viewRoot is emptied.
     */
    protected void ManuallyDestroyComponents(){}

    public Boolean RunWindow(String DataViewId) {

        Boolean result=true;

        return result;
    }


    /**
     * Called when the unbound card reports that it is shown, on the first run only, since the
     * callback is set when the card is created.
     */
    protected void DialogShown() {

    }

    /**
     * Help dialog: built fresh on each call with this object's caption and the footer size taken
     * from the view's footer, then filled by DisplayLayoutDialog.
     */
    public Boolean RunDialog(String DataViewId) {

        Boolean result=true;

        theDialog=new gsAbstractDialog(getContext());
        theDialog.setDialogKind(pEnum.sioDialogKind.Help);

        theDialog.setCaption(getCaption());
        theDialog.CreateComponent();
        theDialog.CreateView();
        theDialog.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(),1);

        DisplayLayoutDialog(DataViewId, theDialog.getDialogContext(),theDialog.getWebView());
        theDialog.Show();

        return result;
    }

    /**
     * Receives the what's-new dialog's dismissal; it has no effect on the other dialog kinds.
     */
    public OnDialogDismissListener onDialogDismissListener=null;

    public void setOnDialogDismissListener(OnDialogDismissListener e){onDialogDismissListener=e;}

    /**
     * Same construction as RunDialog with kind WhatsNew; the dialog's dismissal is forwarded to
     * onDialogDismissListener when one is set.
     */
    public Boolean RunDialogWhatsNew(String DataViewId) {

        Boolean result=true;

        theDialog=new gsAbstractDialog(getContext());
        theDialog.setDialogKind(pEnum.sioDialogKind.WhatsNew);

        theDialog.setCaption(getCaption());
        theDialog.CreateComponent();
        theDialog.CreateView();
        theDialog.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(),1);

        DisplayLayoutDialog(DataViewId, theDialog.getDialogContext(),theDialog.getWebView());

        theDialog.setOnDialogDismissListener(new gsAbstractDialog.OnDialogDismissListener() {
            @Override
            public void DialogDismiss(DialogInterface dialog) {
                if(onDialogDismissListener!=null) onDialogDismissListener.DialogDismiss(dialog);
            }
        });

        theDialog.Show();

        return result;
    }

    /**
     * Same construction as RunDialog with kind Question; the dialog's dismissal is not forwarded.
     */
    public Boolean RunQuestion(String DataViewId) {

        Boolean result=true;

        theDialog=new gsAbstractDialog(getContext());
        theDialog.setDialogKind(pEnum.sioDialogKind.Question);

        theDialog.setCaption(getCaption());
        theDialog.CreateComponent();
        theDialog.CreateView();
        theDialog.SetFooterDimensions(GetDataFooterFindById(DataViewId).EditorCollection.size(),1);

        DisplayLayoutDialog(DataViewId, theDialog.getDialogContext(),theDialog.getWebView());
        theDialog.Show();

        return result;
    }

    /**
     * Returns the largest number found in column fieldname plus 1, after stripping every non-digit
     * from each value. Example: "A-012", "7" and an empty value give 12 as the maximum and a
     * result of 13. A null cursor, an empty cursor or a column with no digits gives 1. The scan
     * starts from the first row, so the cursor's previous position is lost.
     */
    public static double GetNextCode(pCursor cursor, String fieldname) {
        // Devuelve el mayor CODIGO numérico + 1
        double result = 0;

        double d1;

        if (cursor == null) {
            result = 1;
            return result;
        } else {
            cursor.getCursor().moveToFirst();
        }

        d1 = 0;
        while (!cursor.getCursor().isAfterLast()) {
            String NEXTCODE = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldname));

            if (pBasics.isNotNullAndEmpty(NEXTCODE)) {
                // Removing non-digits turns "A-012" into "012", and Double.valueOf reads that as
                // 12.
                NEXTCODE = NEXTCODE.replaceAll("\\D+","");
                if (pBasics.isNotNullAndEmpty(NEXTCODE)) {
                    double selectedCode = Double.valueOf(NEXTCODE).doubleValue();
                    if (selectedCode > d1) {
                        d1 = selectedCode;
                    }
                }
            }
            cursor.getCursor().moveToNext();
        }

        result = d1 + 1;

        return result;
    }

    /**
     * Next code for domain p as text. The domain's full value list is scanned in its lookup
     * display column, and the number is formatted without decimals, so 13.0 becomes "13". The
     * result is "1" when the list is null or empty or when the scan throws, and both the cursor
     * and the domain are destroyed afterwards.
     */
    protected Object GetNextValue(String p){

        gsDataDomain DataDomain = gsDataDomainWrapper.InstanciaDomain(p);
        Object values = DataDomain.GetAllValues();
        double n = 1;
        String s = "1";
        if(values!=null) {
            pCursor cur = (pCursor) values;
            cur.moveToFirst();
            if (cur.getCursor().getCount() > 0) {
                try {
                    n = GetNextCode(cur, DataDomain.getDomain_Lookup().getLookupSourceDisplay());
                    s = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols).format(n);
                } catch (Exception e) {

                }
            }
            cur.Destroy();
        }
        DataDomain.Destroy();

        return s;

    }

    /**
     * Fills a new row's editors. A field with a next-value domain first asks its external
     * listener; if that yields null, the next code is computed from the domain's values. Other
     * fields take their default value. Fields left with null are not touched.
     */
    protected void CreateInitialRegValues(String DataViewId){

        Object value;

        for(gsField Field : GetDataSourceFindById(DataViewId).FieldCollection) {
            value=null;
            if (pBasics.isNotNullAndEmpty(Field.getFieldDomainNext())) {


                if(Field.isNextValueExternalListener()){
                    value=Field.FielNextValueExternalLaunch();
                }

                if (value == null) {

                    gsDataDomain DataDomain = gsDataDomainWrapper.InstanciaDomain(Field.getFieldDomainNext());
                    Object allValues = DataDomain.GetAllValues();
                    String s = "1";
                    if (allValues != null) {
                        pCursor cur = (pCursor) allValues;
                        cur.moveToFirst();
                        if (cur.getCursor().getCount() > 0) {
                            try {
                                double n = GetNextCode(cur, DataDomain.getDomain_Lookup().getLookupSourceDisplay());
                                s = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols).format(n);
                            } catch (Exception e) {

                            }
                        }
                        cur.Destroy();
                    }
                    DataDomain.Destroy();
                    value = s;

                }

            } else {
                if (Field.getFieldDefaultValue() != null) {
                    value = Field.getFieldDefaultValue();
                }
            }
            if(value!=null){
                // The value is set on the field and pushed to every editor bound to a field of the
                // same name: byte arrays as they are, anything else as String.valueOf.
                Field.setValue(value);
                for (gsEditor Editor : ActualView.EditorCollection) {

                   if(Editor.getEditorField()!=null) {
                        if (pBasics.isEquals(Field.getFieldName(), Editor.getEditorField().getFieldName())) {
                            if(value instanceof  byte[]) {
                                Editor.SetCurrentValue(value);
                            } else {
                                Editor.SetCurrentValue(String.valueOf(value));
                            }
                        }
                    }

                }
            }
        }

        // Values that the subscriptor supplies for a new row are applied after the defaults, so
        // they override them in the editors.
        for (Map.Entry<String, Object> entry : GetDataSourceFindById(DataViewId).BindingSource_OnNewRowSubscriptedValues().valueSet()) {
            for(gsEditor TempEditor:ActualView.EditorCollection){
                if (TempEditor.getEditorField()!=null) {
                    if (pBasics.isEquals(entry.getKey(),TempEditor.getEditorField().getFieldName())) {
                        TempEditor.SetCurrentValue(entry.getValue());
                    }
                }
            }
        }


    }


    /**
     * Before an insert is saved, any auto-numbered field whose editor holds a blank or
     * whitespace-only string gets a freshly computed next code. Another user or screen may have
     * used the code shown when the card opened, and recomputing here picks up rows added since
     * then.
     */
    protected void RepairInitialRegValues(String DataViewId){

        Object value;

        for(gsField Field : GetDataSourceFindById(DataViewId).FieldCollection) {


            if (pBasics.isNotNullAndEmpty(Field.getFieldDomainNext())) {
                for (gsEditor Editor : ActualView.EditorCollection) {
                if(Editor.getEditorField()!=null) {
                    if(pBasics.isEquals(Field.getFieldName(),Editor.getEditorField().getFieldName())) {
                        if(Editor.GetCurrentValue() instanceof String) {
                            if(!pBasics.isNotNullAndEmptyTRIM((String)Editor.GetCurrentValue())) {

                                gsDataDomain DataDomain = gsDataDomainWrapper.InstanciaDomain(Field.getFieldDomainNext());
                                Object allValues = DataDomain.GetAllValues();
                                // Starts at "1", the value used when the domain list is null or
                                // empty; the computed code replaces it otherwise.
                                value = "1";
                                if (allValues != null) {
                                    pCursor cur = (pCursor) allValues;
                                    cur.moveToFirst();
                                    if (cur.getCursor().getCount() > 0) {
                                        value = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols).format(GetNextCode(cur, DataDomain.getDomain_Lookup().getLookupSourceDisplay()));
                                    }
                                    cur.Destroy();
                                }
                                DataDomain.Destroy();

                                if(value!=null){
                                    Field.setValue(value);
                                    if(value instanceof  byte[]) {
                                        Editor.SetCurrentValue(value);
                                    } else {
                                        Editor.SetCurrentValue(String.valueOf(value));
                                    }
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
     * Copied to the insert or edit card as its Scrolling flag when Run builds it.
     */
    public boolean getCardScrolling() {
        return cardScrolling;
    }

    public void setCardScrolling(boolean cardScrolling) {
        this.cardScrolling = cardScrolling;
    }

    private boolean cardScrolling=true;

    /**
     * Selects the branch Run takes when the dialog kind is None, and isInsert reads it too.
     */
    public pEnum.CardKind getCardKind() {
        return cardKind;
    }

    public void setCardKind(pEnum.CardKind cardKind) {
        this.cardKind = cardKind;
    }

    private pEnum.CardKind cardKind=pEnum.CardKind.None;

    /**
     * Caption of pages and cards, also used in the open and save log entries.
     */
    public String getCardCaption() {
        return cardCaption;
    }

    public void setCardCaption(String cardCaption) {
        this.cardCaption = cardCaption;
    }

    private String cardCaption;

    /**
     * Card width and height are passed to insert, edit and unbound cards, and to the unbound
     * card's sized CreateView when fullScreen is false.
     */
    public int getCardWidth() {
        return cardWidth;
    }

    public void setCardWidth(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    private int cardWidth;

    public int getCardHeight() {
        return cardHeight;
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    private int cardHeight;
    /**
     * Created empty by the constructor and exposed as a public list; this class adds nothing to
     * it.
     */
    public List<gsGenericDataSource> DataSubscriptors;

    /**
     * Filled by AddLayer and replayed by Run into each new page and into the unbound card when it
     * is first created.
     */
    protected ArrayList<gsGenericDataSource.MultiLayout> manualLayout = new ArrayList<gsGenericDataSource.MultiLayout>();
}
