package com.zenvatix.siodroid.assist;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.text.DecimalFormat;

public class aArticulos extends gsGenericData {

    /**
     * The button argument is 0 for accept and 1 for cancel. The Boolean result decides whether the
     * accept closes the dialog.
     */
    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object sender, int button, String NuevoCodigo);
    }

    /**
     * This is a non-static inner class, so it can only be created through an aArticulos instance.
     * It is a grid-style card over tm_Familias that asks for the new article's code and name and
     * for which parts to duplicate.
     */
    public class aArticulos_NuevoCodigo extends gsGenericData {

        public aArticulos_NuevoCodigo(Object parent, Context context) {
            // The layout and the exit listener must be set here, before the framework builds the
            // fields in CreateFields.
            super(null);

            //Datatable principal para el layout
            DataTable = "tm_Familias";

            //Clave de la tabla
            this.Claves.add("Codigo");

            //Contexto de la aplicación
            this.context = context;

            //Ventana padre
            setWindowParent(parent);

            //Tipo de pantalla
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            //Mensajes que salen encima de las cajas de edición
            setHelpCaption("");
            setHelpMessage("");

            //Tamaño de la ficha
            this.setCardHeight(240);
            this.setCardWidth(430);

            //Posición de las cajas a izquierda o derecha...
            pEnum.pageLayout oldPageLayout = PageLayout;
            PageLayout = pEnum.pageLayout.Single;

            //Eventos
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        //Crear campos
        public void CreateFields() {

            // Line is a row counter. Code is on row 80, name on 81, stocks and supplements on 82,
            // modifiers and packs on 83, and open on 84.
            int Line = 80;
            int Column = 20;
            int editWidth = 240;

            //Crea el campo de código del nuevo artículo
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia",  null, Column, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.Nuevo_Codigo), null, "DM_STRING", 0);

            editWidth = 400;
            //Crea el campo del nombre del nuevo artículo
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",  null, Column, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.Nuevo_Nombre), null, "DM_STRING", 0);

            //Switch de duplicación de propiedades del artículo
            editWidth = 200;

            //Stocks y suplementos
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Stocks",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_STOCKS), null, "DM_DUPLICAR", 0);
            // Column+1 with the same Line puts this switch beside the previous one. Line advances
            // only after the second switch of each pair.
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Supplements",  null, Column+1, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_SUPPLEMENTS), null, "DM_DUPLICAR", 0);

            //Modificadores y packs
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Modifiers",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_MODIFIERS), null, "DM_DUPLICAR", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Packs",  null, Column+1, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_PACKS), null, "DM_DUPLICAR", 0);

            //Abrir artículo nuevo
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Open",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.OPEN_NEW_PRODUCT), null, "DM_ABRIR", 0);
        }

        public void CreateActions() {

        }

        public void CreateToolBar() {

        }

        public void CreateFilterBar() {

        }

        public void CreateFooterBar() {

        }

        public void CreateDataConnection() {

        }

        public void ManuallyCreateComponents() {
            // The name is marked mandatory here and again in ViewInitialized. The OK handler
            // separately checks both code and name for null or empty.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        public void ViewInitialized() {

            //Establece el valor del primer editor
            gsEditor Ed_Referencia = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

            gsDataDomain Domain = gsDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            Object resObject = Domain.GetAllValues();

            // The proposed code stays "1" when the domain returns no cursor or an empty one.
            String NewValue = "1";
            if (resObject != null) {
                pCursor theCursor = (pCursor) resObject;

                // The cursor is moved to its first row before GetNextCode reads it.
                theCursor.moveToFirst();

                DecimalFormat myFormat = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);

                if (theCursor.getCursor().getCount()>0)
                {
                    // DecimalFormat "#" prints the next code with no decimals and no grouping, so
                    // 1234.0 becomes "1234". A fractional value is rounded (HALF_EVEN by default),
                    // so 41.5 becomes "42".
                    NewValue = myFormat.format(GetNextCode(theCursor, Domain.getDomain_Lookup().getLookupSourceDisplay()));
                }
            }

            //Asigna el código propuesto al primer editor
            Ed_Referencia.SetCurrentValue(NewValue);

            //El segundo se obliga a valor
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);

            //Recuperar los estados entre dialogs
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(cMain.context);

            //Stocks
            if (myPref.getBoolean("art_dup_stocks", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
                edTmp.SetCurrentValue("I");
            }

            //Suplements
            if (myPref.getBoolean("art_dup_supplements", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
                edTmp.SetCurrentValue("I");
            }

            //Modificadores
            if (myPref.getBoolean("art_dup_modifiers", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
                edTmp.SetCurrentValue("I");
            }

            //Packs
            if (myPref.getBoolean("art_dup_packs", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
                edTmp.SetCurrentValue("I");
            }

            //Abrir artículo nuevo
            if (myPref.getBoolean("art_dup_open", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
                edTmp.SetCurrentValue("I");
            }

            // The domain is released only after the cursor has been read and all editors are
            // filled.
            Domain.Destroy();
        }

        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
            // Returns true only when the dialog may close. BTOK closes only if both fields are
            // filled and the handler returns true. BTCANCEL always closes. Any other editor name
            // returns false.
            public Boolean Listener(gsEditor Sender) {

                Boolean res = false;

                if (pBasics.isEquals(Sender.getEditorName(), "BTOK")) {
                    gsEditor edReferencia = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    gsEditor edNombre = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");

                    //Código vacío
                    if (!pBasics.isNotNullAndEmpty(((String)edReferencia.GetCurrentValue()))) {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_codigo_),"");
                        res = false;
                    } else {
                        //Nombre vacío
                        if (!pBasics.isNotNullAndEmpty(((String)edNombre.GetCurrentValue()))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_nombre_), "");
                            res = false;
                        } else {
                            // If the handler throws, the dialog shows an invalid-text alert and
                            // stays open instead of propagating the exception.
                            try {
                                String codigo = (String)edReferencia.GetCurrentValue();
                                // Button 0 means accept and carries the typed code.
                                res = OnNuevoCodigoButtonClick(0, codigo);
                            } catch (Exception ex) {
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_),"");
                                res = false;
                            }
                        }
                    }
                } else if (pBasics.isEquals(Sender.getEditorName(), "BTCANCEL")) {
                    //Cancelar
                    OnNuevoCodigoButtonClick(1, "");
                    res = true;
                }

                return res;
            }
        };


        //Guarda los estados de los switches
        protected void SaveCurrentStates()
        {

            //opciones del usuario
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            SharedPreferences.Editor prefEditor = myPref.edit();
            gsEditor edTmp;

            //Articulos - Stocks
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
            // Any value other than exactly "A", including null, is stored as false.
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_stocks", true); else prefEditor.putBoolean("art_dup_stocks", false);

            //Articulos - Suplements
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_supplements", true); else prefEditor.putBoolean("art_dup_supplements", false);

            //Articulos - Modifiers
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_modifiers", true); else prefEditor.putBoolean("art_dup_modifiers", false);

            //Articulos - Packs
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_packs", true); else prefEditor.putBoolean("art_dup_packs", false);

            //Articulos - Abrir articulo
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_open", true); else prefEditor.putBoolean("art_dup_open", false);

            // apply() writes the preferences asynchronously, so the states may not be on disk yet
            // when this method returns.
            prefEditor.apply();
        }

        //Contiene el codigo del nuevo artículo
        public String getCodigo()
        {
            String res = "";
            // This returns the editor's current value as it is, which may differ from the proposed
            // code if the user edited it.
            res = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();
            return res;
        }

        //Contiene el nombre del nuevo artículo
        public String getNombre()
        {
            String res = "";
            res = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
            return res;
        }

        //TRUE = El artículo se duplicara con las stocks
        public boolean getDupStocks()
        {
            // Each duplication getter is true only when its switch value is exactly "A".
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los suplementos
        public boolean getDupSupplements()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los modificadores
        public boolean getDupModifiers()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los packs
        public boolean getDupPacks()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").GetCurrentValue());
        }

        //TRUE = El articulo se abrira tras ser creado
        public boolean getDupOpen()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").GetCurrentValue());
        }

        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;

        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler value) {
            this.onNuevoCodigoButtonClickHandler = value;
        }

        public String WhereCondition;

        /**
         * With no handler set this returns false, so BTOK never closes the dialog.
         */
        protected boolean OnNuevoCodigoButtonClick(int button, String NuevoCodigo) {
            boolean result = false;
            if (this.onNuevoCodigoButtonClickHandler != null) {
                result = this.onNuevoCodigoButtonClickHandler.NuevoCodigo(this, button, NuevoCodigo);
            }

            return result;
        }

        /**
         * This public entry point saves the switch states so the next dialog opens with the same
         * choices.
         */
        public void SaveToPrefs()
        {
            SaveCurrentStates();
        }

        gsEditor jADFamilias;
    }

}
