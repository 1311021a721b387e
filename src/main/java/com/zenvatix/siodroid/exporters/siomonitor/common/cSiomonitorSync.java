/*
 * Pushes local catalogue data to a remote monitor service and reads monitor data back, running a
 * chain of REST requests one at a time while a modal popup shows progress. perform opens the popup
 * and starts doStep. doStep issues one request per step, and that request's callback either calls
 * doStep again with the step chosen by nextStep or stops the chain through showError. Steps that
 * send rows page through a database cursor held in the shared DS field, sending one row per
 * request and re-entering doStep with the next position. The popup must exist before the first
 * doStep, since setPopupDialogText writes into its layout, and showSuccess or showError dismisses
 * it at the end.
 */
package com.zenvatix.siodroid.exporters.siomonitor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistNombreCocina;
import com.zenvatix.siodroid.commons.persistence.cPersistOrden;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase.RequestCallback;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBase.RequestResultStatus;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulBeginSync;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulEndSync;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulFamilyDeleteAll;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulFamilyNew;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulMonitorList;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulOrderDeleteAll;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulOrderList;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulOrderNew;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulOrderTypesDeleteAll;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulOrderTypesNew;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductDeleteAll;
import com.zenvatix.siodroid.exporters.siomonitor.restful.cRestfulProductNew;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cFamily;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cGenericMultilanguage;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cMonitor;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cOrder;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cOrderType;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cProduct;

import java.util.ArrayList;
import java.util.List;

import org.zenvatix.base64.Base64;

/**
 * One instance drives one sync chain from perform to its final message. The fields DS,
 * popupLayout, popupDialog and lastMessage hold the state of the run in progress and are
 * overwritten when a run starts them again.
 */
public class cSiomonitorSync {
    
    /**
     * Used for translated strings, messages and the dialog, and it must be an Activity because
     * showPopupDialog casts it to get a layout inflater.
     */
    private Context mContext;
    /**
     * Cursor source shared across repeated doStep calls of one paging step. It is opened when
     * position is -1, read at each position, and closed and set to null when the step runs out of
     * rows or a send fails. saveMonitors declares a local DS that shadows this field.
     */
    gsGenericDataSource DS;

    private Context getContext() { return this.mContext; }
    /**
     * Only stores the context; no dialog or data source is created until perform is called.
     */
    public cSiomonitorSync(Context context)
    {
        mContext=context;
    }

    //region Control Values, Classes, Variables And Enums
    private enum SyncSteps
    {
        /**
         * Declaration order is not the run order. nextStep defines it as BeginSync,
         * DeleteOrderTypes, DeleteFamilies, SendFamilies, DeleteProducts, SendProducts,
         * DeleteOrders, SendOrders, SendOrderTypes, GetMonitors, EndSync, Success.
         */
        BeginSync,
        DeleteOrderTypes,
        DeleteFamilies,
        SendFamilies,
        DeleteProducts,
        DeleteOrders,
        SendProducts,
        SendOrders,
        SendOrderTypes,
        GetOrders,
        GetMonitors,
        EndSync,
        /**
         * Terminal marker: doStep only shows the success message for it and issues no request.
         */
        Success
    }

    /**
     * Inflated title layout of the progress dialog; setPopupDialogText rewrites its textTitle view
     * as steps change.
     */
    private View popupLayout;
    /**
     * Created by showPopupDialog and null until then, which is why cancelPopupDialog checks it.
     */
    private Dialog popupDialog;
    /**
     * Last text written to the popup title, compared in setPopupDialogText to skip rewriting the
     * same text. It starts as null, so the first comparison is against null.
     */
    private String lastMessage = null;

    /**
     * Shows the popup before calling doStep because setPopupDialogText needs popupLayout to be
     * inflated. The rest of the chain continues from request callbacks, not from a loop in this
     * method.
     */
    public void perform() {
        showPopupDialog();

        // Inicia el envío de datos
        doStep(SyncSteps.BeginSync, 0);

        //endregion
    }


    /**
     * Runs one step: it updates the popup, then either issues that step's single request or, for a
     * sending step, handles the row at position. Position matters only to SendFamilies,
     * SendProducts, SendOrders and SendOrderTypes, where -1 means open the cursor and start at row
     * 0. Every advance to a new step passes -1. A failing request ends the chain in showError,
     * with no further step.
     */
    private void doStep(final SyncSteps performingStep, int position) {
        // establecemos el techto del pupup con el que procese el paso se está ejecutando
        setPopupDialogText(performingStep);

        // procedemos según el paso
        switch (performingStep) {
            case BeginSync:
                //region Sincronización Iniciado

                final cRestfulBeginSync beginSync = new cRestfulBeginSync();
                // Success moves on to the step nextStep picks, with position -1. Any other result
                // stops the chain with this step's error text. Each single-request step below
                // repeats this pattern.
                beginSync.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    // Progress messages through onStep are ignored here and in every other
                    // callback in this method.
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });
                // The callback is attached before Run so that the outcome of the request reaches
                // it.
                beginSync.Run();
                break;
            //endregion

            case DeleteOrderTypes:
                // Borramos los tipos antiguos
                final cRestfulOrderTypesDeleteAll dOrdType = new cRestfulOrderTypesDeleteAll();dOrdType.setRequestCallback(new RequestCallback() {
                    // A failure here stops the chain before DeleteFamilies, so no later delete or
                    // send is attempted.
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });dOrdType.Run();

                break;

            case DeleteFamilies:
                // borramos las familias antiguas
                final cRestfulFamilyDeleteAll dFam = new cRestfulFamilyDeleteAll();
                // On success nextStep leads to SendFamilies, so new families are sent only after
                // the delete request has succeeded.
                dFam.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });dFam.Run();

                break;

            case DeleteProducts:
                //region Eliminar todos los Productos del restaurante
                final cRestfulProductDeleteAll dpd = new cRestfulProductDeleteAll();
                // DeleteProducts is reached after all families have been sent and is followed by
                // SendProducts.
                dpd.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });
                dpd.Run();

                break;
            //endregion

            case DeleteOrders:
                // borramos los ordenes y enviamos ahora los nuevso
                final cRestfulOrderDeleteAll dOrd = new cRestfulOrderDeleteAll();
                // DeleteOrders is reached after SendProducts runs out of rows and leads to
                // SendOrders.
                dOrd.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });dOrd.Run();


                break;

            case SendFamilies:
                //region Recorremos "una a una" las Familias a enviar

                // Solo la primera vez, enviamos a siomonitor las familias
                if (position == -1) {
                    // First entry into this step (position -1) opens the family table on the
                    // shared DS and starts at row 0. Later entries reuse the same open cursor with
                    // the position passed by the callback.
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("main");
                    DS.setQuery("SELECT * from tm_Familias");
                    DS.ActivateDataConnection();
                    position = 0;
                }

                // Past the last row, or on an empty table, the cursor is closed and released
                // before moving on. Example: with 3 families, positions 0, 1 and 2 each send a row
                // and position 3 ends the step. With 0 families the step ends right after opening.
                if (position >= DS.GetCursor().getCount()){
                    DS.CloseDataConnection();
                    DS.Destroy();
                    DS = null;
                    doStep(nextStep(performingStep), -1);
                }
                else
                {
                    // por cada familia preparamos el objeto a agregar y lo enviamos a siomonitor
                    DS.GetCursor().moveToPosition(position);

                    // Builds the payload from the current row: its Codigo plus a name list holding
                    // one entry for each count reported by cTranslations.
                    final cFamily f = new cFamily();
                    f.Codigo = DS.GetCursor().getString("Codigo");
                    List<cGenericMultilanguage> nameFamily = new ArrayList<>();
                    int currentLang;
                    // Entry 0 uses the default language and the row's own Nombre column. Entry i
                    // from 1 on uses the language at position i-1 and the stored translation for
                    // this code. Example: a GetCount() of 3 gives entries for the default language
                    // and for the languages at positions 0 and 1, so the array has 3 entries.
                    for (int i = 0; i < cTranslations.GetCount(); i++) {
                        if (i == 0) {
                            currentLang = cTranslations.GetDefaultLanguageIso();
                        } else {
                            currentLang = cTranslations.GetLanguageIsoAtPos(i - 1);
                        }
                        String currentLangStr = cTranslations.GetStrIsoFromIso(currentLang);

                        cGenericMultilanguage mlf = new cGenericMultilanguage();
                        mlf.Idioma = currentLangStr;
                        if (i==0) {
                            mlf.Texto=DS.GetCursor().getString("Nombre");
                        }
                        else{
                            mlf.Texto = cPersistFamilias.getFamiliaNombreTranslatedTo(f.Codigo, currentLang);
                        }
                        nameFamily.add(mlf);

                    }
                    f.Nombre=nameFamily.toArray(new cGenericMultilanguage[nameFamily.size()]);

                    // Copied into a final local so that the anonymous callback can continue from
                    // the next row.
                    final int CurrentPosition = position;
                    cRestfulFamilyNew fn = new cRestfulFamilyNew(f);
                    fn.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onFinished(RequestResultStatus result, Object response)
                        {
                            // Success re-enters this same step at the next row, and the cursor
                            // stays open in DS between these calls.
                            if (result == RequestResultStatus.Succesful)
                                doStep(performingStep, CurrentPosition + 1);
                            else {
                                // On failure the shared cursor is closed here, because the chain
                                // stops and no later call would close it. The null check skips the
                                // close when DS was already cleared.
                                if (DS != null) {
                                    DS.CloseDataConnection();
                                    DS.Destroy();
                                    DS = null;
                                }
                                showError(performingStep);
                            }
                        }
                        @Override
                        public void onStep(String message) { /*not yet used*/ }
                    });
                    fn.Run();
                }
                //endregion

                break;

            case SendProducts:
                //region Recorremos "una a una" los Articulos a enviar

                // Solo la primera vez, enviamos a siomonitor los artículos
                if (position == -1) {
                    // Same paging scheme as SendFamilies, over the article table.
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("main");
                    DS.setQuery("SELECT * from tm_Articulos");
                    DS.ActivateDataConnection();
                    position = 0;
                }

                if (position >= DS.GetCursor().getCount()){
                    DS.CloseDataConnection();
                    DS.Destroy();
                    DS = null;
                    doStep(nextStep(performingStep), -1);
                }
                else
                {
                    // por cada Artículo preparamos el objeto a agregar y lo enviamos a siomonitor
                    DS.GetCursor().moveToPosition(position);

                    // Product payload: code, plus name and kitchen-name lists built in the same
                    // language loop, then family, state and type from the row and a fixed
                    // preparation time.
                    final cProduct np = new cProduct();
                    np.Codigo = DS.GetCursor().getString("Codigo");
                    List<cGenericMultilanguage> lProduct = new ArrayList<>();
                    List<cGenericMultilanguage> lProductCocina = new ArrayList<>();
                    int currentLang;
                    for (int i = 0; i < cTranslations.GetCount(); i++) {
                        if (i == 0) {
                            currentLang = cTranslations.GetDefaultLanguageIso();
                        } else {
                            currentLang = cTranslations.GetLanguageIsoAtPos(i - 1);
                        }
                        String currentLangStr = cTranslations.GetStrIsoFromIso(currentLang);

                        cGenericMultilanguage mlf = new cGenericMultilanguage();
                        mlf.Idioma = currentLangStr;
                        if (i==0) {
                            mlf.Texto=DS.GetCursor().getString("Nombre");
                        }
                        else{
                            mlf.Texto = cPersistArticulos.getProductoNombreTranslatedTo(np.Codigo, currentLang);
                        }
                        lProduct.add(mlf);

                        // The kitchen name follows the same rule: the NombreCocina column for
                        // entry 0 and the stored kitchen-name translation for later entries. Both
                        // lists therefore have the same length and language order.
                        cGenericMultilanguage mlc = new cGenericMultilanguage();
                        mlc.Idioma = currentLangStr;
                        if (i==0) {
                            mlc.Texto=DS.GetCursor().getString("NombreCocina");
                        }
                        else{
                            mlc.Texto = cPersistNombreCocina.getNombreCocinaNombreTranslatedTo(np.Codigo, currentLang);
                        }
                        lProductCocina.add(mlc);
                    }
                    np.Nombre=lProduct.toArray(new cGenericMultilanguage[lProduct.size()]);
                    np.NombreCocina=lProductCocina.toArray(new cGenericMultilanguage[lProductCocina.size()]);


                    np.Familia = DS.GetCursor().getString("Familia");
                    np.Estado = DS.GetCursor().getString("Estado");
                    np.Tipo = DS.GetCursor().getString("Tipo");
                    // Preparation time is sent as the constant text 20 and is not read from the
                    // row.
                    np.TiempoPreparacion = "20";

                    // A null image column sends an empty string. Otherwise the blob bytes are
                    // Base64-encoded and the data prefix literal, including its leading space, is
                    // placed in front of them.
                    if (DS.GetCursor().isNull("Imagen")) {
                        np.Imagen = "";
                    } else {
                        String encodedImage = Base64.encode(DS.GetCursor().getBlob("Imagen"));
                        np.Imagen = " data:image/jpeg;base64,"+encodedImage;
                    }


                    //region Comprobamos si tenemos alta resolución
                    gsGenericDataSource DS2 = new gsGenericDataSource(null);
                    // A second, local data source reads the optional extra row for this code. It
                    // is kept apart from DS so that the main cursor's position is untouched.
                    DS2.setConnectionId("main");
                    // escapamos las comillas simples del código para el literal SQL
                    String codigoSql = np.Codigo == null ? "null" : np.Codigo.replace("'", "''");
                    // Single quotes in the code are doubled so the value stays inside the literal:
                    // for example, code O'B gives 'O''B'. A null code is written as the text null
                    // inside quotes.
                    DS2.setQuery("select * from tm_ArticulosPad where Codigo = '" + codigoSql + "'");
                    DS2.ActivateDataConnection();

                    // With no matching row, ImagenHR and Preparacion are not assigned here, and
                    // only the base product data is sent.
                    if (DS2.GetCursor().getCount()>0) {
                        DS2.GetCursor().moveToFirst();
                        // Same image rule as the main article image: empty text for a null column,
                        // otherwise the prefixed Base64 of the blob.
                        if (DS2.GetCursor().isNull("Imagen")) {
                            np.ImagenHR = "";
                        } else {
                            String encodedImage = Base64.encode(DS2.GetCursor().getBlob("Imagen"));
                            np.ImagenHR = " data:image/jpeg;base64,"+encodedImage;
                        }
                        List<cGenericMultilanguage> preparaciones = new ArrayList<>();
                        int currentLang2;
                        // Preparation texts use the same language order as the names: the Info
                        // column for entry 0 and stored translations after it.
                        for (int i = 0; i < cTranslations.GetCount(); i ++) {
                            if (i == 0) {
                                currentLang2 = cTranslations.GetDefaultLanguageIso();
                            } else {
                                currentLang2 = cTranslations.GetLanguageIsoAtPos(i - 1);
                            }
                            String currentLangStr = cTranslations.GetStrIsoFromIso(currentLang2);
                            cGenericMultilanguage pre = new cGenericMultilanguage();
                            pre.Idioma=currentLangStr;
                            if (i==0) {
                                pre.Texto=DS2.GetCursor().getString("Info");
                            }
                            else {
                                pre.Texto = cPersistArticulos.getProductoPadNombreTranslatedTo(np.Codigo, currentLang2);
                            }
                            preparaciones.add(pre);
                        }
                        np.Preparacion = preparaciones.toArray(new cGenericMultilanguage[preparaciones.size()]);

                    }
                    // DS2 is closed and destroyed before the request starts, whether or not a row
                    // matched.
                    DS2.CloseDataConnection();
                    DS2.Destroy();
                    //endregion

                    final int CurrentPosition = position;
                    cRestfulProductNew fn = new cRestfulProductNew(np);
                    fn.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onFinished(RequestResultStatus result, Object response)
                        {
                            // Success continues with the next article. Failure closes the shared
                            // cursor and stops with the products error.
                            if (result == RequestResultStatus.Succesful)
                                doStep(performingStep, CurrentPosition + 1);
                            else {
                                if (DS!=null) {
                                    DS.CloseDataConnection();
                                    DS.Destroy();
                                    DS = null;
                                }
                                showError(performingStep);
                            }
                        }
                        @Override
                        public void onStep(String message) { /*not yet used*/ }
                    });
                    fn.Run();
                }
                //endregion
                break;

            case SendOrders:
                //region Recorremos "una a una" las Ordenes a enviar

                // Solo la primera vez, abrimos las órdenes a enviar
                if (position == -1) {
                    // Orders are read sorted by Orden, so they are sent in that order.
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("main");
                    DS.setQuery("SELECT * from tm_Orders order by Orden");
                    DS.ActivateDataConnection();
                    position = 0;
                }

                if (position >= DS.GetCursor().getCount()){
                    DS.CloseDataConnection();
                    DS.Destroy();
                    DS = null;
                    doStep(nextStep(performingStep), -1);
                }
                else
                {
                    // por cada Orden preparamos el objeto a agregar y lo enviamos a siomonitor
                    DS.GetCursor().moveToPosition(position);

                    // Order payload: code, a multilingual name built with the same language rule,
                    // and the Orden value as NumberOrder.
                    final cOrder order = new cOrder();
                    order.Codigo = DS.GetCursor().getString("Codigo");
                    ArrayList<cGenericMultilanguage> lNombreOrder = new ArrayList<>();
                    int currentLang;
                    for (int i = 0; i < cTranslations.GetCount(); i++) {
                        if (i == 0) {
                            currentLang = cTranslations.GetDefaultLanguageIso();
                        } else {
                            currentLang = cTranslations.GetLanguageIsoAtPos(i - 1);
                        }
                        String currentLangStr = cTranslations.GetStrIsoFromIso(currentLang);

                        cGenericMultilanguage mlf = new cGenericMultilanguage();
                        mlf.Idioma = currentLangStr;
                        if (i==0) {
                            mlf.Texto=DS.GetCursor().getString("Nombre");
                        }
                        else {
                            mlf.Texto = cPersistOrden.getOrderNombreTranslatedTo(order.Codigo, currentLang);
                        }
                        lNombreOrder.add(mlf);

                    }
                    order.Nombre=lNombreOrder.toArray(new cGenericMultilanguage[lNombreOrder.size()]);

                    // Read as an integer from the same column the query sorts by.
                    order.NumberOrder = DS.GetCursor().getInt("Orden");

                    final int CurrentPosition = position;
                    cRestfulOrderNew fn = new cRestfulOrderNew(order);
                    fn.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onFinished(RequestResultStatus result, Object response)
                        {
                            // Success continues with the next order. Failure releases the shared
                            // cursor and stops with the orders error.
                            if (result == RequestResultStatus.Succesful)
                                doStep(performingStep, CurrentPosition + 1);
                            else {
                                if (DS != null) {
                                    DS.CloseDataConnection();
                                    DS.Destroy();
                                    DS = null;
                                }
                                showError(performingStep);
                            }
                        }
                        @Override
                        public void onStep(String message) { /*not yet used*/ }
                    });
                    fn.Run();
                }
                //endregion

                break;

            case SendOrderTypes:
                //region Recorremos "uma a una" los tipos de comandas a enviar

                // Solo la primera vez, abrimos los tipos de servicio activos
                if (position == -1) {
                    // Only service types whose Estado is A are read, sorted by Codigo, so inactive
                    // ones are not sent.
                    DS = new gsGenericDataSource(null);
                    DS.setConnectionId("main");
                    DS.setQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' order by Codigo");
                    DS.ActivateDataConnection();
                    position = 0;
                }

                if (position >= DS.GetCursor().getCount()){
                    DS.CloseDataConnection();
                    DS.Destroy();
                    DS = null;
                    doStep(nextStep(performingStep), -1);
                }
                else
                {
                    // por cada tipo de servicio preparamos el objeto a agregar y lo enviamos a siomonitor
                    DS.GetCursor().moveToPosition(position);

                    final cOrderType orderType = new cOrderType();
                    orderType.Codigo= DS.GetCursor().getString("Codigo");
                    ArrayList<cGenericMultilanguage> lNameTipoServicio = new ArrayList<>();
                    int currentLang;
                    for (int i = 0; i < cTranslations.GetCount(); i ++) {
                        if (i == 0) {
                            currentLang = cTranslations.GetDefaultLanguageIso();
                        } else {
                            currentLang = cTranslations.GetLanguageIsoAtPos(i - 1);
                        }
                        String currentLangStr = cTranslations.GetStrIsoFromIso(currentLang);
                        cGenericMultilanguage mlf = new cGenericMultilanguage();
                        mlf.Idioma = currentLangStr;
                        if (i==0) {
                            mlf.Texto=DS.GetCursor().getString("Nombre");
                        }
                        else {
                            // Translated names for service types come from the generic translation
                            // lookup under class TSER, keyed by the type code.
                            mlf.Texto = cTranslations.GetTranslationForClassIso("TSER", orderType.Codigo, currentLang);
                        }

                        lNameTipoServicio.add(mlf);
                    }
                    orderType.Nombre = lNameTipoServicio.toArray(new cGenericMultilanguage[lNameTipoServicio.size()]);

                    String tipo = DS.GetCursor().getString("Tipo");
                    switch (tipo) {
                        case "I":
                            orderType.Tipo= "00";//Comer aquí
                            orderType.ServicioEntrega = "";
                            break;
                        case "O":
                            orderType.Tipo= "01";//Llevar
                            orderType.ServicioEntrega = "";
                            break;
                        case "D":
                            orderType.Tipo= "02";//Reparto Domicilio
                            orderType.ServicioEntrega = "01";
                            break;
                        case "C":
                            orderType.Tipo= "02";//Reparto Recojida
                            orderType.ServicioEntrega = "02";
                            break;
                    }





                    final int CurrentPosition = position;
                    cRestfulOrderTypesNew fn = new cRestfulOrderTypesNew(orderType);
                    fn.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onFinished(RequestResultStatus result, Object response)
                        {
                            // Success continues with the next service type. Failure releases the
                            // shared cursor and stops with the order-types error.
                            if (result == RequestResultStatus.Succesful)
                                doStep(performingStep, CurrentPosition + 1);
                            else {
                                if (DS!=null) {
                                    DS.CloseDataConnection();
                                    DS.Destroy();
                                    DS = null;
                                }

                                showError(performingStep);
                            }
                        }
                        @Override
                        public void onStep(String message) { /*not yet used*/ }
                    });
                    fn.Run();

                }
                //endregion

                break;

            // Reached after GetMonitors. It sends the end-of-sync request, and success leads to
            // Success and the success message.
            case EndSync:
                //region Finalizamos la sincronización con siomonitor

                final cRestfulEndSync endSync = new cRestfulEndSync();
                endSync.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful)
                            doStep(nextStep(performingStep), -1);
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });
                endSync.Run();

                break;
            //endregion

            case GetOrders:
                //region Solicitar las Órdenes (Modos) disponibles a siomonitor

                final cRestfulOrderList orders = new cRestfulOrderList();
                // Casts the response to cOrder[], replaces the local order rows with it through
                // saveOrders, then advances. The cast has no check, so this request must return
                // that array type.
                orders.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful) {
                            final cOrder[] orderList = (cOrder[]) response;
                            saveOrders(orderList);
                            doStep(nextStep(performingStep), -1);
                        }
                        else
                            showError(performingStep);
                    }
                    @Override
                    public void onStep(String message) { /*not yet used*/ }
                });
                orders.Run();

                break;
            //endregion

            case GetMonitors:
                //region Solicitar los monitores disponibles a siomonitor

                final cRestfulMonitorList monitors = new cRestfulMonitorList();
                // The monitors are stored locally before EndSync is requested, so a failing
                // EndSync still leaves the new monitor rows saved.
                monitors.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onFinished(RequestResultStatus result, Object response) {
                        if (result == RequestResultStatus.Succesful) {
                            cMonitor[] rawMonitors = (cMonitor[]) response;
                            saveMonitors(rawMonitors);
                            doStep(nextStep(performingStep), -1);
                        }
                        else
                            showError(performingStep);
                    }

                    @Override
                    public void onStep(String message) {
                        // not yet used
                    }
                });
                monitors.Run();

                break;
            //endregion

            case Success:
                // Closes the popup and reports success; no request is made for this step.
                showSuccess();
                break;
        }
    }

    /**
     * Gives each step a fixed successor. Deletes and sends interleave so each kind is cleared just
     * before it is sent again: families, then products, then orders. Order types are deleted first
     * but sent after orders. Any step without a case, such as Success, maps to Success.
     */
    private SyncSteps nextStep(SyncSteps currentStep){
        switch (currentStep) {
            case BeginSync:
                return SyncSteps.DeleteOrderTypes;
            case DeleteOrderTypes:
                return SyncSteps.DeleteFamilies;
            case DeleteFamilies:
                return SyncSteps.SendFamilies; //Le envío después de borrar los restantes
            case DeleteProducts:
                return SyncSteps.SendProducts; //Le envío después de borrar los restantes
            case DeleteOrders:
                return SyncSteps.SendOrders; //Le envío después de borrar los restantes

            case SendFamilies:
                return SyncSteps.DeleteProducts; //Borro lo restante
            case SendProducts:
                return SyncSteps.DeleteOrders; //Borro lo restante
            case SendOrders:
                return SyncSteps.SendOrderTypes;
            case SendOrderTypes:
                return SyncSteps.GetMonitors;
            // GetOrders, when it runs, also continues to GetMonitors.
            case GetOrders:
                return SyncSteps.GetMonitors;
            case GetMonitors:
                return SyncSteps.EndSync;
            case EndSync:
                return SyncSteps.Success;
            default:
                return SyncSteps.Success;
        }
    }

    //region Visual Popups and Messages
    private void showSuccess() {
        // Dismisses the progress popup first, then shows the success text as an information
        // message.
        cancelPopupDialog();
        pMessage.ShowMessage(getContext(), cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("SIOMONITOR_SYNC_SUCCESS"), pEnum.MensajeKind.Information);
    }

    /**
     * Ends a run that failed at performingStep. It dismisses the popup and shows the generic error
     * text followed, on a new line, by the text for the failing step.
     */
    private void showError(SyncSteps performingStep) {
        cancelPopupDialog();

        String errorMessage;
        String basicError = cCore.getMasterLanguageString("SIOMONITOR_SYNC_ERROR");

        switch (performingStep) {
            case BeginSync:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_BEGIN_SYNC");
                break;

            case DeleteOrderTypes:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_DELETING_ORDERTYPES");
                break;

            case DeleteFamilies:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_DELETING_FAMILIES");
                break;

            case DeleteProducts:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_DELETING_PRODUCTS");
                break;

            case DeleteOrders:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_DELETING_ORDERS");
                break;

            case SendFamilies:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_SENDING_FAMILIES");
                break;

            case SendProducts:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_SENDING_PRODUCTS");
                break;

            case SendOrders:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_SENDING_ORDERS");
                break;

            case SendOrderTypes:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_SENDING_ORDERTYPES");
                break;

            case GetOrders:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_LISTING_ORDERS");
                break;

            case GetMonitors:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_LISTING_MONITORS");
                break;

            case EndSync:
                errorMessage = basicError + "\n" + cCore.getMasterLanguageString("SIOMONITOR_ERR_END_SYNC");
                break;

            // Of the enum values, only Success reaches this default, which gives the generic text
            // alone.
            default:
                errorMessage = basicError;
        }

        pMessage.ShowMessage(getContext(), cCore.getMasterLanguageString("Informacion_al_usuario"), errorMessage, pEnum.MensajeKind.Error);
    }

    private void showPopupDialog() {
        // Builds a dialog whose custom title is the inflated sync_message layout. Casting the
        // context to Activity is needed to get its layout inflater.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogForPopup);
        popupLayout = ((Activity) getContext()).getLayoutInflater().inflate(com.zenvatix.siodroid.exporters.R.layout.sync_message, null);
        ((TextView) popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle)).setText(cCore.getMasterLanguageString("SIOMONITOR_STARTING_SYNC"));
        ((TextView) popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle)).setTextColor(Color.DKGRAY);

        // setCancelable(false) keeps the dialog from being cancelled while requests are running;
        // within this class only cancelPopupDialog dismisses it.
        builder.setCustomTitle(popupLayout).setCancelable(false);

        popupDialog = builder.create();
        popupDialog.show();
    }

    /**
     * Maps each step to its progress text and writes it only when it differs from lastMessage.
     * Paging steps call this once per row, so repeated calls for the same step skip the write.
     */
    private void setPopupDialogText(SyncSteps performingStep) {
        String message;
        switch (performingStep) {
            case BeginSync:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_STARTING");
                break;

            case DeleteOrderTypes:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_DELETING_ORDERTYPES");
                break;

            case DeleteFamilies:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_DELETING_FAMILIES");
                break;

            case DeleteProducts:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_DELETING_PRODUCTS");
                break;

            case DeleteOrders:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_DELETING_ORDERS");
                break;

            case SendFamilies:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_SENDING_FAMILIES");
                break;

            case SendProducts:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_SENDING_PRODUCTS");
                break;

            case SendOrders:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_SENDING_ORDERS");
                break;

            case SendOrderTypes:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_SENDING_ORDERTYPES");
                break;

            case GetOrders:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_LISTING_ORDERS");
                break;

            case GetMonitors:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_LISTING_MONITORS");
                break;

            case EndSync:
                message = cCore.getMasterLanguageString("SIOMONITOR_SYNC_ENDING");
                break;

            // Success falls through to here and gets an empty text.
            default:
                message = "";
        }
        // lastMessage is updated even when the write is skipped, so the next comparison uses this
        // step's text.
        if (!pBasics.isEquals(lastMessage, message))
            ((TextView) popupLayout.findViewById(com.zenvatix.siodroid.exporters.R.id.textTitle)).setText(message);
        lastMessage = message;
    }

    private void cancelPopupDialog() {
        // Guards against a dialog that was never created.
        if (popupDialog != null)
            popupDialog.dismiss();
    }
    //endregion

    private void saveMonitors(cMonitor[] rawMonitors) {
        // This local DS shadows the field, so saving monitors does not touch the paging cursor.
        gsGenericDataSource DS = new gsGenericDataSource(null);
        
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        // Delete runs before any insert. A null array skips the loop, so only this Delete takes
        // effect.
        DS.Delete("tm_Monitors", "", new String[]{});

        if (rawMonitors != null) {
            for(cMonitor monitor:  rawMonitors) {
                ContentValues values = new ContentValues();
                // Each monitor becomes one row holding its code, name and mode id.
                values.put("Codigo",monitor.Code);
                values.put("Nombre",monitor.NameMonitor);
                values.put("Modo",monitor.IdMode);
                DS.Insert("tm_Monitors",values);
            }
        }

        DS.CloseDataConnection();
        DS.Destroy();
    }

    private void saveOrders(cOrder[] newOrders) {
        gsGenericDataSource rDS = new gsGenericDataSource(null);

        rDS.setConnectionId("main");
        rDS.ActivateDataConnection();

        // Same order as in saveMonitors: the Delete call runs before the inserts, and a null array
        // leaves only its effect.
        rDS.Delete("tm_Orders", "", new String[]{});

        if (newOrders != null) {
            for(cOrder rOrder:  newOrders) {
                ContentValues values = new ContentValues();
                values.put("Codigo",rOrder.Codigo);
                // Nombre defaults to an empty text and is replaced by the first entry's text when
                // the name array has entries. The other language entries are not stored.
                values.put("Nombre","");
                if (rOrder.Nombre != null && rOrder.Nombre.length > 0) {
                    values.put("Nombre", rOrder.Nombre[0].Texto);
                }
                values.put("Orden", rOrder.NumberOrder);
                rDS.Insert("tm_Orders",values);
            }
        }

        rDS.CloseDataConnection();
        rDS.Destroy();
    }
}
