package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pAssist;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {
        public String AUTOCREATECODFAMILIA;

        cLicenseManager.LicenseKind LICENSEKIND;

        /**
         * Values kept in static fields, shared by every card for the life of the process. On
         * Insert each non-empty one pre-fills its editor; null or empty values leave the editor's
         * own default in place.
         */
        public static class cArticulos_Last {
            public static String Balanza;
            public static String Impuestos;
            public static String Impuestos2;
            public static String PrecioLibre;
            public static String Tipo;
        }

        /**
         * Non-static inner class, so it reads the enclosing LICENSEKIND directly.
         */
        public class aArticulos_Card extends gsGenericData {

            public String AUTOCREATECODFAMILIA;
            public ArrayList<pCommonClases.ComboBoxData> LookupList;

            // Translations
            ArrayList<ContentValues> TRANSLATION_VALUES = null;
            ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
            ArrayList<ContentValues> TRANSLATION_VALUES_COCINA = null;

            /**
             * Reads the production group row and builds a list of its printers whose
             * Impresora1..Impresora6 flag is "A". For example, flags 1 and 3 set to "A" give
             * "<Imp> 1; <Imp> 3; ". A null or empty group skips the query entirely.
             */
            void cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(Object sender, Object newvalue) {
                String grupopro = (String) newvalue;

                if (pBasics.isNotNullAndEmpty(grupopro)) {

                    gsGenericDataSource tmp = new gsGenericDataSource(null);
                    tmp.setConnectionId("main");
                    tmp.setQuery("SELECT * from tm_GruposProduccion where Codigo = '" + pBasics.Normalize(grupopro) + "'");
                    tmp.ActivateDataConnection(false);

                    // Only the first matching row is read; no rows leaves the list empty.
                    if (tmp.GetCursor().getCursor().getCount() > 0) {
                        String impresoras = "";
                        tmp.GetCursor().getCursor().moveToFirst();
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora1")), "A")) {
                            // The first match assigns and later ones append, which is the same
                            // result because the list starts empty.
                            impresoras = cCommon.getLanguageString(R.string.Imp) + " 1; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora2")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 2; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora3")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 3; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora4")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 4; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora5")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 5; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora6")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 6; ";
                        }
                    }

                    // The temporary source is closed and destroyed on every call that queried, so
                    // repeated calls do not accumulate connections.
                    tmp.CloseDataConnection();
                    tmp.Destroy();
                }
            }

            @Override
            public void CreateActions() {

                // Six custom toolbar actions on the "articulos" view; each id is also used as its
                // name.
                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Propiedades"
                        , "Ed_Button_Modificar_Propiedades"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Suplementos"
                        , "Ed_Button_Modificar_Suplementos"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Modificadores"
                        , "Ed_Button_Modificar_Modificadores"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Insertar_Producto"
                        , "Ed_Button_Insertar_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Eliminar_Producto"
                        , "Ed_Button_Eliminar_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Mover_Producto"
                        , "Ed_Button_Mover_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

            }

            @Override
            public void ViewInitialized() {

                // Tariffs go to the table for the SIODROIDONE license, or for a core license
                // without the database_upgrade add-on.
                if ((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) ||
                        (cLicenseManager.isLicenseCore() &&
                                !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)
                        )
                ) {
                    TarifasToTable();
                }

                // An empty unit code defaults to "U".
                if (!pBasics.isNotNullAndEmpty((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").GetCurrentValue())) {
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");
                }

                if (getCardKind() == pEnum.CardKind.Edit) {
                    // Stock is shown only when editing under PRO or SERVER. A product that does
                    // not control stock ("S" absent) gets "N/A" in a disabled field.
                    if (((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDPRO) || (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDSERVER))) {
                        if (pBasics.isEquals("S",
                                (String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Controla").GetCurrentValue())) {
                            // Final so the listener can read stockactual when the stock report
                            // arrives.
                            final cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo();
                            ART.codigo = (String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                            ART.controlastock = true;
                            ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                                @Override
                                public void onStockInfoUpgraded(cPersistArticulos.cArticulo articulo) {
                                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(ART.stockactual));
                                }
                            });
                            // The listener is attached before this call, so a report raised during
                            // it still reaches the field.
                            ART.FillStocksInfo();
                        } else {
                            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                            ((gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                        }
                    }

                }

                if (getCardKind() == pEnum.CardKind.Insert) {

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza)) {
                        // Unlike the other defaults, Ed_Balanza is null-checked because the view
                        // may not contain that editor.
                        if (this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza") != null) {
                            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                        }
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);
                    }

                    // This is the card's own AUTOCREATECODFAMILIA, which hides the outer field of
                    // the same name. Setting only the outer one has no effect here.
                    if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(
                                AUTOCREATECODFAMILIA);
                    }

                }

                // Tabs
                ((gsAbstractEditTabComponent) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).ShowPage("Ed_Tab1");
                InitTabs();

                // Runs the production group handler once with the current value, passing a null
                // sender.
                cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(null,
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

	            // Registered after the Insert defaults above, so setting Ed_TipoArticulo there
	            // does not fire this listener.
	            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(cArticulos_Card_OnCurrentValueChanged);

                // The pack type is locked once the "packs" source has any rows.
                if (GetDataSourceFindById("packs").GetCursor().getCount() > 0)
                    ((gsAbstractEditComboBox) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
                else {
                    ((gsAbstractEditComboBox) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);
                }

                if (getCardKind() == pEnum.CardKind.Insert) {

                    if (GetDataSourceFindById("main").GetCursor() != null) {
                        // A position of -1 means no current row in "main", so nothing is copied.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {

                            // Color and Imagen are copied together only when Color is not null.
                            // Imagen is copied whatever its own value, and it also goes to the
                            // image editor.
                            if (!GetDataSourceFindById("main").GetCursor().isNull("Color")) {
                                GetDataSourceFindById("articulos").FieldCollectionFindByName("Color").setValue(GetDataSourceFindById("main").GetCursor().getInt("Color"));
                                GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen").setValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                                ((gsEditImage) ((gsAbstractEditImage) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                            }

                        }
                    }
                }

                // Gestión multiidiomas
                // Comprobar si hay imagenes para mostrar y bindear
                int count =  cTranslations.GetCount();
                // One or more languages show the default flag. Only exactly two languages show the
                // second flag and translated names; three or more show the default flag alone.
                if(count>=1){
                    // Mostrar default idioma
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                }
                if(count==2){
                    // Mostrar primera traducción
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));

                    if(getCardKind()==pEnum.CardKind.Edit) {

                        // Translations are keyed by class code: "PROD" for the name and "NCOC" for
                        // the kitchen name. The kitchen name applies only when production or
                        // modifiers are active.
                        int codigo = cTranslations.GetLanguageCodeAtPos(0);
                        String nombre= cTranslations.GetTranslationForClassCode("PROD", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), codigo);

                        // Mostrarla
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(nombre);

                        if(pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                            nombre = cTranslations.GetTranslationForClassCode("NCOC", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), codigo);

                            // Mostrar nombre cocina
                            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").SetCurrentValue(nombre);
                        }
                    }
                }

                // Multiidiomas - Pad
                 this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());

                // Meter valores de traducciones
                if (getCardKind()==pEnum.CardKind.Edit){
                    // In Edit these lists are loaded by article code. Otherwise all three start
                    // empty, so none is null after this method.
                    TRANSLATION_VALUES = cTranslations.GetAllTranslations("PROD",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    TRANSLATION_VALUES_PAD = cTranslations.GetAllTranslationsPad("PROD",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    if(pAssist.isProduccionActive() || pAssist.isModificadoresActive())
                        TRANSLATION_VALUES_COCINA = cTranslations.GetAllTranslations("NCOC",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    else
                        TRANSLATION_VALUES_COCINA = new ArrayList<>();
                }else{
                    TRANSLATION_VALUES = new ArrayList<>();
                    TRANSLATION_VALUES_PAD = new ArrayList<>();
                    TRANSLATION_VALUES_COCINA = new ArrayList<>();
                }

                // Packs
                if (pBasics.isEquals((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue(), "2")) {
                    FillPackItems((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue());
                }
            }

            /**
             * Replaces LookupList on every call. Items come in Orden order, and an unknown pack
             * gives an empty list.
             */
            public void FillPackItems(String codigo_pack) {
                LookupList = new ArrayList<>();
                gsGenericDataSource tmp = new gsGenericDataSource(null);
                tmp.setConnectionId("main");
                // Quotes are doubled so the code can't break out of the SQL literal
                tmp.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + (codigo_pack == null ? null : codigo_pack.replace("'", "''")) + "' order by Orden");
                tmp.ActivateDataConnection(false);

                pCursor _cursor = tmp.GetCursor();
                _cursor.moveToFirst();
                // On an empty result isAfterLast is already true, so the loop never runs.
                while (!_cursor.getCursor().isAfterLast()) {
                    LookupList.add(new pCommonClases.ComboBoxData(tmp.GetCursor().getString("Codigo"), tmp.GetCursor().getString("Nombre")));
                    _cursor.moveToNext();
                }

                // Lookup keys "Codigo" and "Nombre" name the code and name of each ComboBoxData
                // entry.
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupList(LookupList);
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupCode("Codigo");
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupName("Nombre");

                // Closed only after the list is bound; the list holds the read strings, not the
                // cursor.
                tmp.CloseDataConnection();
                tmp.Destroy();
            }

        }
    }
