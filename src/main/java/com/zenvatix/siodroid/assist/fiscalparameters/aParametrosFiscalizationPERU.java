/*
 * Builds a settings page for Peru tax parameters: three text fields, a read-only list of chosen
 * extra elements, and buttons for a protected API settings card, the internal task queue and
 * re-queuing unsent tickets. LoadSelection fills the fields from "CAJA" config keys when the view
 * is ready. The multi-select dialog edits the in-memory SELECTED_ELEMENTOS string. CanClose writes
 * everything back through SaveSelection. SendToOfflineQueue clears the two Peru task classes and
 * re-enqueues every unfiscalized ticket of this terminal, optionally moving old payment dates
 * forward first, while a busy indicator is shown.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.fiscalization.signatures.peru.cSignaturesPeru;
import com.zenvatix.siodroid.fiscalization.signatures.peru.data.cPeruElementosAdicionales;
import com.zenvatix.siodroid.helpers.cPeruAuthentication;
import com.zenvatix.siodroid.helpers.cPeruPassword;
import com.zenvatix.siodroid.queue.generic.cEnqueuePendingPeruCreditDocument;
import com.zenvatix.siodroid.queue.generic.cEnqueuePendingPeruDocument;
import com.zenvatix.siodroid.queue.pInternalTasksActivity;
import com.zenvatix.siodroid.queue.system.cInternalQueuePersistence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class aParametrosFiscalizationPERU extends gsGenericData {

    //region DECLARACIONES
    private String SELECTED_ELEMENTOS;
    class Element {
        String id;
        String name;
    }
    /**
     * Callback that CanClose runs after the save question is answered, whether the user saves or
     * declines.
     */
    public interface OnCloseActions {
        void onClose();
    }
    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Holds the view returned by InstantiatePage's inflate call and is cleared again in Close.
     */
    private LinearLayout TMP;
    private OnCloseActions onCloseActions;

    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    //endregion DECLARACIONES

    //region CONSTRUCTORES




    public aParametrosFiscalizationPERU(Object parent, Context context, cSiodroidActivity form) {
        // The page starts with no parent data object. The "Codigo" key and the Grid kind are set
        // before InstantiatePage builds the views.
        super(null);
        this.context = context;

        this.Claves.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.InstantiatePage((LinearLayout) parent, R.string.Configuracion_Fiscalizacion_Peru);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Peru);
        form.setHelpMessage(R.string.HELPFISCALIZACIONPERU);

        pEnum.pageLayout PL = PageLayout;
        // Forces a single-page layout; the previous value kept in PL is not restored here.
        PageLayout = pEnum.pageLayout.Single;


        this.ActivityMenu = form.ActivityMenu;

        this.ActivityForm = form;

        // Routes data actions to ODAEL_MODULE, which only answers Custom actions.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout parent, int captionID) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater.inflate attaches the page to parent and returns
        // parent itself. TMP is therefore the caller's LinearLayout, so Close empties that whole
        // container.
        this.TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, parent);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionID));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(captionID));

    }

    @Override
    public void Close() {
        // The base class closes first; the views are dropped after that. Setting TMP to null makes
        // a second Close skip the view removal.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }
    //endregion

    //REGION ON INITIALICE SCREEN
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
    public void CreateActions() {

    }

    /**
     * Two-step unlock. The password card compares the typed value with FSC_TAX_PERU_SECRET_CODE,
     * or with a built-in date-dependent default when that key is unset. Only on a match does it
     * open the card that edits the API address and auth values.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener enterSECRETZONE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor e) {

            final cPeruPassword cAMS = new cPeruPassword(context, context);
            cAMS.NombreActual = "";
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(context);
            cAMS.setOnSetValueButtonClickHandler(new cPeruPassword.OnSetValueButtonClickHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> data)
                {
                    // Index 0 is the only button that triggers the code check; every button
                    // returns true.
                    if (index == 0)
                    {
                        String strFECHA  = (String) DateFormat.format("MMdd",new Date());
                        String captionId = cAMS.GetCurrentValue();
                        String requirementId = gsConfigData.GetConfigWithDefault("CAJA", "FSC_TAX_PERU_SECRET_CODE", "77" + strFECHA + "88");
                        if (pBasics.isEquals(captionId, requirementId))
                        {
                            final cPeruAuthentication authentication = new cPeruAuthentication(context, context);
                            authentication.ApiAddress = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS");
                            authentication.ApiAuth = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_API_AUTH");
                            authentication.setCardCaption(cCommon.getLanguageString(R.string.PERU_SECRET_PROPERTIES));
                            authentication.setCardKind(pEnum.CardKind.Unbound);
                            authentication.setCardParent(context);
                            authentication.setOnSetValueButtonClickHandler(new cPeruAuthentication.OnSetValueButtonClickHandler()
                            {
                                @Override
                                public Boolean ValueButtonClick(Object sender, int index, ArrayList<String> data)
                                {
                                    // Index 0 saves both API values to config and shows a toast.
                                    // Index 99 rebuilds the queue with payment dates adjusted. Any
                                    // other index only returns true.
                                    if (index == 0)
                                    {
                                        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS", authentication.GetCurrentApiAddressValue());
                                        gsConfigData.SetConfig("CAJA", "FSC_TAX_PERU_API_AUTH", authentication.GetCurrentApiAuthValue());
                                        gsSioToast.ShowInformationLongToast("PERU_OK");
                                    }
                                    else if (index == 99)
                                    {
                                        SendToOfflineQueue(true);
                                    }

                                    return true;
                                }
                            });
                            authentication.CreateLayout("main");
                        }
                    }
                    return true;
                }
            });
            cAMS.CreateLayout("main");

        }
    };

    private gsAbstractEditBaseControl.OnAbstractControlClickListener enterSELECTOR = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor e) {
            LaunchSelection();
        }
    };

    private gsAbstractEditBaseControl.OnAbstractControlClickListener enterQUEUE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor e) {
            // The cast requires the page's context to be an AppCompatActivity, or the start fails
            // with ClassCastException.
            final Intent intent = new Intent(getContext(), pInternalTasksActivity.class);
            ((AppCompatActivity)getContext()).startActivity(intent);
        }
    };

    /**
     * Busy indicator shared by the show and hide posts of SendToOfflineQueue, guarded by
     * IOBOBJECT. The null check keeps a second run from opening another indicator while one is
     * still up.
     */
    inoutBusy IOB = null;
    final Object IOBOBJECT = new Object();

    private gsAbstractEditBaseControl.OnAbstractControlClickListener enterFISCALIZE = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor e) {

            // Asks first. Only OK re-queues, and it does so without date adjustment, unlike the
            // index 99 path on the secret card.
            pQuestion.RunNoModal(cCommon.getLanguageString("Informacion_al_usuario"), cCommon.getLanguageString("DESEA_QUEUE_PENDING_TICKETS"), context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        SendToOfflineQueue(false);
                    }
                }
            });

        }
    };

    /**
     * The busy indicator is posted to the main looper, and the real work runs one second later
     * through a Handler on the calling thread's looper. That thread is the UI thread when this is
     * started from the click and dialog callbacks here, so the query blocks the UI while it runs.
     */
    private void SendToOfflineQueue(final boolean adjustdata) {
        //Vamos a crear una cola de fiscalización para enviar los documentos no fiscalizados y viejos!

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (IOBOBJECT) {
                    if (IOB == null) {
                        IOB = inoutBusy.show(context, true);
                    }
                }
            }
        });


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //Primero borramos la cola interna...
                cInternalQueuePersistence.DeleteAllClassTasks("PERF");
                // Both Peru task classes are emptied before scanning, so running this twice does
                // not queue a ticket twice.
                cInternalQueuePersistence.DeleteAllClassTasks("PERA");

                //Ahora recorremos los tickets en estado A de la caja fiscal (sin fiscalizar)
                gsGenericDataSource data = new gsGenericDataSource(null);
                // Only tickets of this terminal's fiscal register that are still in state 'A' are
                // considered. Each one is then checked again with IsFiscalized.
                data.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '" + gsConfigData.GetTerminal() + "' and Estado = 'A'");
                data.setConnectionId("main");
                data.ActivateDataConnection();
                if (data.GetCursor().getCount() > 0) {
                    data.GetCursor().moveToFirst();
                    while (!data.GetCursor().getCursor().isAfterLast()) {
                        if (!cSignaturesPeru.IsFiscalized(data.GetCursor().getString("Caja"), data.GetCursor().getInt("Codigo"))) {
                            sdTicket tck = cTicket.getzTicket(false).GetTicketByCodigo(data.GetCursor().getString("Caja"), data.GetCursor().getInt("Codigo"));

                            if (adjustdata) {
                                adjustDate(tck);
                            }

                            // "N" and "B" tickets go to the plain document queue. "A" tickets need
                            // their referenced ticket and go to the credit-note queue. Any other
                            // type is skipped without a log.
                            switch (data.GetCursor().getString("Tipo")) {
                                case "N":
                                case "B":
                                    cEnqueuePendingPeruDocument.add(tck, false);
                                    break;
                                case "A":
                                    //Buscamos el ticket para el abono
                                    sdTicket refticket = cTicket.getzTicket(false).GetTicketByAbono(data.GetCursor().getString("Caja"), data.GetCursor().getInt("Codigo"));
                                    if (refticket != null) {
                                        if (adjustdata) {
                                            adjustDate(refticket);
                                        }
                                        cEnqueuePendingPeruCreditDocument.add(tck, refticket, false);
                                    } else {
                                        Log.e("PERU", "Abono no localizado. " + data.GetCursor().getString("Caja") + "/" + data.GetCursor().getInt("Codigo"));
                                    }
                                    break;
                            }
                        }
                        data.GetCursor().moveToNext();
                    }
                }
                // The connection is closed even when the cursor was empty. No try/finally protects
                // it, though, so an exception in the loop leaves it open and the busy indicator
                // up.
                data.CloseDataConnection();
                data.Destroy();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IOBOBJECT) {
                            // Hides the indicator and clears IOB under the same lock used when
                            // showing it, then reports completion with a single OK button.
                            inoutBusy.destroy(IOB);
                            IOB = null;
                        }

                        gsAbstractMessage msg = new gsAbstractMessage(context);
                        msg.setKind(pEnum.MensajeKind.Information);
                        msg.setMessage(cCommon.getLanguageString(R.string.El_proceso_ha_finalizado_correctamente));
                        msg.setTextNo("*HIDE*");
                        msg.setExtendedInfo("");
                        msg.RunNoModal();
                    }
                });
            }
        }, 1000);
    }

    // Ajusta la fecha de cobro a un máximo de 6 días anteriores a hoy
    private void adjustDate(sdTicket tck) {
        Date ticketdate = pBasics.getDateFromField(tck.GetCabecera().getFechaCobro());
        Date Today = new Date();
        long dif = Today.getTime() - ticketdate.getTime();
        long difdays = TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS);
        if (difdays > 6) {
            Calendar cal = Calendar.getInstance();        // creates calendar
            cal.setTime(ticketdate);               // sets calendar time/date
            // Calendar.add on DAY_OF_YEAR carries over month and year boundaries. Adding 4 days to
            // 29 December gives 2 January.
            cal.add(Calendar.DAY_OF_YEAR, (int)(difdays - 6));
            // The Date returned by getDateFromField is updated in place. The header receives the
            // change only through setFechaCobro below.
            ticketdate.setTime(cal.getTime().getTime());

            tck.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(ticketdate));
        }
    }

    @Override
    public void ViewInitialized() {

        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Secret").getComponentReference()).setOnControlClickListener(enterSECRETZONE);
        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Leyendas").getComponentReference()).setOnControlClickListener(enterSELECTOR);
        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Queue").getComponentReference()).setOnControlClickListener(enterQUEUE);
        ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Bt_Fiscalize").getComponentReference()).setOnControlClickListener(enterFISCALIZE);

        // Fields are filled only after the listeners are bound, so the view must already exist
        // when this runs.
        this.LoadSelection();

    }
    @Override
    public void CreateDataConnection() {
    }


    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction gsa) {

            // Custom actions count as handled and return true; every other action returns false.
            // The isEquals result is not used.
            Boolean result = false;
            switch (gsa.getAction()) {
                case Custom:
                    result = true;

                    pBasics.isEquals(gsa.getCodigo(), "testButton");
                    break;
            }

            return result;
        }
    };
    //endregion ON INITIALICE

    //region CREACIÓN DE CAMPOS
    @Override
    public void CreateFields() {
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null,20,80,-1,-1,"",null,null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1",GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.Datos_Basicos),null,null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Autori", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10,60,350, 65, cCommon.getLanguageString("PERU_PARAM_1"),null,"DM_NOMBRE_50", 0);
        // Both text fields are capped at 25 characters, shorter than the DM_NOMBRE_50 domain they
        // use.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").setTextMaxLength(25);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Regno", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11,60,350, 65, cCommon.getLanguageString("PERU_PARAM_2"),null,"DM_NOMBRE_50", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").setTextMaxLength(25);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCli", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12,60,350, 65, cCommon.getLanguageString("PERU_PARAM_3"),null,"DM_MONEY", 0);

        // These button names are the ones ViewInitialized looks up to attach enterSECRETZONE,
        // enterQUEUE and enterFISCALIZE.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Secret", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10,390,-2, 65, cCommon.getLanguageString("PERU_SECRET_BUTTON"),null,"DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Queue", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11,390,-2, 65, cCommon.getLanguageString("COLA_ENVIOS"),null,"DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Fiscalize", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 12,390,-2, 65, cCommon.getLanguageString("FISCALIZA_TICKETS_NO_FISCALIZADOS"),null,"DM_NOMBRE_50", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Panel, "ElementosPanel", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10,395,-1, -2, "",null,"DM_NOMBRE_50", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("ElementosPanel").setLabelClass("RowOddPaddingRound");
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Elementos", GetDataViewFindById("main").EditorCollectionFindByName("ElementosPanel"),10,400,-1,-2,cCommon.getLanguageString("PERU_ELEMENTOS"),null,"DM_DEMO", 0);
        // Read-only because its text is only produced by UpdateSelectedElementos. Elements change
        // through the Bt_Leyendas dialog.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Elementos").setEditorReadOnly(true);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Leyendas", GetDataViewFindById("main").EditorCollectionFindByName("ElementosPanel"), 10,401,-2, 65, cCommon.getLanguageString("PERU_BUTTON_ELEMENTOS"),null,"DM_NOMBRE_50", 0);

    }

    private void LoadSelection() {

        String tmp = gsConfigData.GetConfig("CAJA","FSC_TAX_PERU_AUTORI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").SetCurrentValue(tmp);
        tmp = gsConfigData.GetConfig("CAJA","FSC_TAX_PERU_REGNO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").SetCurrentValue(tmp);
        tmp = gsConfigData.GetConfig("CAJA","FSC_TAX_PERU_IMPCLI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(tmp);
        // Loads the raw code string into SELECTED_ELEMENTOS. The dialog later uses it to preselect
        // entries.
        SELECTED_ELEMENTOS = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_SELECT");


        //Ahora hay que pintar la lista de elementos seleccionados!

        UpdateSelectedElementos();
    }

    private void UpdateSelectedElementos() {
        // Each selected element becomes one line, "Codigo: Descripcion". The CRLF separator is
        // added only once the string is non-empty, so codes 1 and 5 give "1: …\r\n5: …" with no
        // trailing break. A null list leaves the memo empty.
        ArrayList<cPeruElementosAdicionales.Elemento> elements  = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(SELECTED_ELEMENTOS);
        String ElementosString = "";
        if (elements != null) {
            for (cPeruElementosAdicionales.Elemento element : elements) {
                if (pBasics.isNotNullAndEmpty(ElementosString))
                    ElementosString += "\r\n";
                ElementosString += element.Codigo + ": " + element.Descripcion;
            }
        }
        //Ahora podemos pintarlo...
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Elementos").SetCurrentValue(ElementosString);
    }

    private Boolean SaveSelection() {
        gsConfigData.SetConfig("CAJA","FSC_TAX_PERU_AUTORI", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Autori").GetCurrentValue());
        gsConfigData.SetConfig("CAJA","FSC_TAX_PERU_REGNO", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Regno").GetCurrentValue());

        float value;
        String ValueStr = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
        try {
            // Normalizes the amount through Float, so "12" is stored as "12.0". Text that does not
            // parse, such as "12,5", throws, and the catch leaves it stored exactly as typed.
            value = Float.valueOf(ValueStr);
            ValueStr = String.valueOf(value);
        } catch (Exception ex) {
        }

        gsConfigData.SetConfig("CAJA","FSC_TAX_PERU_IMPCLI", ValueStr);

        gsConfigData.SetConfig("CAJA","FSC_TAX_PERU_SELECT", SELECTED_ELEMENTOS);


        // No value is rejected, so CanClose's "not valid" branch is never taken.
        return true;
    }

    @Override
    public Boolean CanClose() {

        //Cuestionamos el cambio
        gsAbstractMessage gsam = new gsAbstractMessage(context);
        gsam.setKind(pEnum.MensajeKind.Question);
        gsam.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        gsam.setExtendedInfo("");
        // Run waits for the answer. Saving and declining both end by calling onCloseActions, and
        // every branch returns false.
        boolean accept = gsam.Run();
        if (accept) {
            //Comprobamos y guardamos
            if (SaveSelection()) {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
                return false;
            } else {
                //not valid
                return false;
            }
        } else {
            if (onCloseActions != null) {
                onCloseActions.onClose();
            }
            return false;
        }
    }

    /**
     * True only for non-empty text containing a comma, such as "3,7". getLeftValue and
     * getRightValue split the text at that comma.
     */
    private static boolean isValidValue(String value) {
        Boolean res = false;
        if (pBasics.isNotNullAndEmpty(value)) {
            if (value.contains(",")) {
                res = true;
            }
        }
        return res;
    }

    private static Integer getLeftValue(String value) {
        try {
            // For "3,7" this returns 3. Without a comma indexOf gives -1, substring throws, and
            // the result is 0.
            return Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception ex) {
            return 0;
        }
    }
    private static Integer getRightValue(String value) {
        try {
            // For "3,7" this returns 7. Without a comma indexOf + 1 is 0, so the whole text is
            // parsed: "12" gives 12, and non-numbers give 0.
            return Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception ex) {
            return 0;
        }
    }
    //endregion CREACIÓN DE CAMPOS

    private void LaunchSelection() {
        // All available elements become the options, and the current SELECTED_ELEMENTOS are
        // preselected. The limits allow choosing none up to all of them.
        ArrayList<MultiSelectModel> elementosAdicionales = FillElements();
        ArrayList<Integer> preselected = FillAlreadySelectedElements();

        new MultiSelectDialog()
                .title(cCommon.getLanguageString("Selector_elementos_adicionales")) //setting title for dialog
                .titleSize(25)
                .positiveText(cCommon.getLanguageString("Aceptar"))
                .negativeText(cCommon.getLanguageString("Cancelar"))
                .setMinSelectionLimit(0)
                .setMaxSelectionLimit(elementosAdicionales.size())
                .preSelectIDsList(preselected)
                .multiSelectList(elementosAdicionales) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        // Rebuilds the list from the submitted ids in dialog order. Ids 3 and 7
                        // give "3;7;". Nothing is saved until CanClose.
                        SELECTED_ELEMENTOS = "";
                        for (int i=0;i<selectedIds.size();i++)
                            SELECTED_ELEMENTOS += String.valueOf(selectedIds.get(i)) + ";";

                        // Repainting is posted to the main looper, so the memo is updated on the
                        // UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                UpdateSelectedElementos();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling keeps the previous SELECTED_ELEMENTOS and the memo unchanged.
                        Log.d("AAA","Dialog cancelled");
                    }

                })
                .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "multiSelectDialog");

    }

    private ArrayList<MultiSelectModel> FillElements() {
        ArrayList<MultiSelectModel> res = new ArrayList<>();
        ArrayList<cPeruElementosAdicionales.Elemento> elements  = cPeruElementosAdicionales.GetElementosAdicionales();
        if (elements != null) {
            for (cPeruElementosAdicionales.Elemento element : elements) {
                // The element code becomes the dialog id. Integer.valueOf throws if a code is not
                // numeric, and the same ids come back in onSelected.
                res.add(new MultiSelectModel(Integer.valueOf(element.Codigo), element.Descripcion));
            }
        }
        return res;
    }

    private ArrayList<Integer> FillAlreadySelectedElements() {
        ArrayList<Integer> result = new ArrayList<>();
        // Resolves SELECTED_ELEMENTOS through the same filter as the memo, so the dialog
        // preselects exactly the elements that are listed on the page.
        ArrayList<cPeruElementosAdicionales.Elemento> elements  = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(SELECTED_ELEMENTOS);
        if (elements != null) {
            for (cPeruElementosAdicionales.Elemento element : elements) {
                result.add(Integer.valueOf(element.Codigo));
            }
        }
        return result;
    }
}
