package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pAssist;
import java.util.ArrayList;

public class aArticulos extends gsGenericData {

    /**
     * This is read while the card builds its fields. If it is left null, it compares unequal to
     * SIODROIDONE, so the card is built as for a full license.
     */
    cLicenseManager.LicenseKind LICENSEKIND;

    /**
     * This card builds the article form: basic data, rates, stocks, classifications, supplements,
     * modifiers, packs and pad. Which tabs and editors appear depends on the license kind, the
     * configured devices, the active features and the number of languages.
     */
    public class aArticulos_Card extends gsGenericData {

        //NECESARIO PARA PERMITIR LA LECTURA DE CODIGOS DE BARRAS VIA SCANNER/CAMARA O POR FICHERO EN ARTICULOS
        gsDeviceSCN DeviceSCN;
        /**
         * These lists stay null until a translation window is closed for the matching field, and
         * each is handed to the next window opened for that field.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES = null;
        ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
        ArrayList<ContentValues> TRANSLATION_VALUES_COCINA = null;

        @Override
        public void CreateFields() {

            // This runs before any editor is added. The editors below bind to data sources and
            // fields found by id, and the lookups chain calls on the result, so a missing source
            // or field fails there.
            CreateCustomTable();

            // Rates are loaded for every license kind except SIODROIDONE. A core license also
            // needs the database_upgrade add-on, while a non-core license always loads them.
            if (LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE) {
                if (cLicenseManager.isLicenseCore()) {
                    if (cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))
                        TarifasToTable();
                } else
                    TarifasToTable();
            }
            // These calls come before the tabs are built. The grids added later look up the
            // 'propiedades', 'suplementos', 'modificadores', 'packs' and 'pad' sources by id.
            PropiedadesToTable();
            SuplementosToTable();
            ModificadoresToTable();
            PacksToTable();
            PadToTable();

            // The tab component must be added first, since every tab page below uses it as its
            // parent.
            EditorAdd("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
            // Edit cards use green tabs and insert cards use blue. Any other card kind keeps the
            // component's default colour.
            if(getCardKind()== pEnum.CardKind.Edit)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            if(getCardKind()== pEnum.CardKind.Insert)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);

            //PRIMERA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");

            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("articulos").FieldCollectionFindByName("Visible"), "DM_VISIBLE", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), GetDataSourceFindById("articulos").FieldCollectionFindByName("Favorito"), "DM_FAVORITO", 0);

            // Si hay Device activado, estará configurado el SCA como tal
            if (dDevices.IsDeviceConfiguredSCA()) {
                EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 410, 16, 130, 65, cCommon.getLanguageString(R.string.Balanza), GetDataSourceFindById("articulos").FieldCollectionFindByName("Balanza"), "DM_BALANZA_ARTICULO", 0);
            }

            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"), "DM_IMAGEN",0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 65, 55, "", null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
            // Responsive
            if (pBasics.IsFullSize())
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // The kitchen name is shown if either production or modifiers is active.
            if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);
                else {
                    // Only the compact layout adds this separate image editor before the kitchen
                    // name. The full-size branch does not.
                    EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First_C", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 65, 55, "", null, "DM_NOMBRE_60", 0);
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First_C").setEditorReadOnly(true);
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);
                }
                // Under a core license, the kitchen name is read-only unless both database_upgrade
                // and advanced_upgrade are present. Lacking either one is enough to lock it.
                if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
                if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
            }

            // The vending machine code is shown only with a VMA device configured.
            if (dDevices.IsDeviceConfiguredVMA())
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_VendingMachine", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), GetDataSourceFindById("articulos").FieldCollectionFindByName("VendingCode"), "DM_NOMBRE_60", 0);
            // Segundo idioma
            if(cTranslations.GetCount()==2) {
                EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 65, 55, "", null, "DM_NOMBRE_60", 0);
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);

                if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                    if (pBasics.IsFullSize())
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    else {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second_C", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 65, 55, "", null, "DM_NOMBRE_60", 0);
                        GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second_C").setEditorReadOnly(true);
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    }
                }

            }

            // This is the same condition that hides the rates tab further down. The card therefore
            // shows either these inline price editors or the rates grid, never both. Keep the two
            // conditions identical.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))) {

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -1, -2, null, null, "DM_NOMBRE_60", 0);

                // The panel style follows the card kind: insert cards use OnInsert and all others
                // use OnEdit.
                if (getCardKind() == pEnum.CardKind.Insert)
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");

                gsGenericDataSource table = new gsGenericDataSource(null);
                table.setConnectionId("main");
                // Only active rates (Estado 'A') of type 1 are read, ordered by Codigo. The order
                // decides which three rates get an editor.
                table.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                table.ActivateDataConnection();
                table.GetCursor().moveToFirst();

                // All inline price editors share this height.
                int height = 65;

                // Only the first three sale rates get a price editor
                int intTarifa = 1;
                // On an Android cursor with no rows, isAfterLast is true immediately. When no
                // active rate of this type exists, the loop body never runs and the panel stays
                // empty.
                while (!table.GetCursor().getCursor().isAfterLast()) {
                    // Only the first three active sale rates get an inline price editor. The loop
                    // still walks the whole cursor so the counter keeps rising. For example, with
                    // five active type 1 rates, Ed_Precio_V1 to Ed_Precio_V3 are created and the
                    // counter ends at 6.
                    if (intTarifa < 4) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_V" + intTarifa, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"),intTarifa, 72, 140, height, table.GetCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    intTarifa++;
                    table.GetCursor().moveToNext();
                }
                // The data source is closed and destroyed once the editors are built. The captions
                // were already read from the cursor, so nothing later needs it.
                table.CloseDataConnection();
                table.Destroy();

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 73, -1, -2, null, null, "DM_NOMBRE_60", 0);
                // This follows the same rule as the first price panel, using the "More" styles for
                // the purchase prices.
                if (getCardKind() == pEnum.CardKind.Insert)
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");

                gsGenericDataSource table2 = new gsGenericDataSource(null);
                table2.setConnectionId("main");
                // Type 2 rates are read in Codigo order, so the lowest code is the one that gets
                // the single editor below.
                table2.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                table2.ActivateDataConnection();
                table2.GetCursor().moveToFirst();

                // The counter is reset to 4 so the purchase price editors follow the three sale
                // slots in numbering. Only the value 4 passes the check below, so at most one
                // editor, Ed_Precio_C4, is created however many type 2 rates are active.
                intTarifa = 4;
                while (!table2.GetCursor().getCursor().isAfterLast()) {
                    if (intTarifa < 5) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_C" + intTarifa, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), intTarifa, 72, 140, height, table2.GetCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    intTarifa++;
                    table2.GetCursor().moveToNext();
                }
                table2.CloseDataConnection();
                table2.Destroy();
            }

            // IDIOMA PERÚ
            if (cCommon.IsRegionPeru()) EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_IdFiscal", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Art_Id_Fiscal), GetDataSourceFindById("articulos").FieldCollectionFindByName("IdFiscal"), "DM_NOMBRE_50", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), GetDataSourceFindById("articulos").FieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", 0);

            //NECESARIO PARA PERMITIR LA LECTURA DE CODIGOS DE BARRAS VIA SCANNER/CAMARA O POR FICHERO EN ARTICULOS
            DeviceSCN = dDevices.LoadDeviceSCN();

            // Without a configured scanner device, the barcode editor gets no camera or trigger
            // support and no listener, and stays a plain text field.
            if (DeviceSCN != null) {
                if (DeviceSCN.IsCamera())
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
                // A triggered scanner needs both the flag and the device itself on the barcode
                // editor. Setting only the flag leaves the editor with no device to trigger.
                if (DeviceSCN.IsTriggered()){
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcode(true);
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcodeDevice(DeviceSCN);
                }

                DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String CADENA) {
                        // The serial callback is not tied to the UI thread. Posting to the main
                        // looper makes DeviceSCN_AsyncDataReceived run there, so it can update
                        // editors. Keep the post if the handler changes.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSCN_AsyncDataReceived(CADENA);
                            }
                        });
                    }
                });
                // The listener is registered before the device starts, so no reading arrives while
                // no listener is attached. Keep this order.
                DeviceSCN.InitAsync();
            }

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia"), "DM_FAMILIA", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_UnidadDefecto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 300, 180, 160, 65, cCommon.getLanguageString(R.string.UnidadDefecto), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadDefecto"), "DM_NUMERIC_3DEC", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA"), "DM_IMPUESTOS", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA2"), "DM_IMPUESTOS", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);

            // When the region config CHANGE_PRICE_TICKET is false, the free price combo uses the
            // DM_PRECIOLIBRE_NEVER domain instead of DM_PRECIOLIBRE.
            if(!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET"))
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE_NEVER", 0);
            else
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE", 0);


            // The age verification switch exists only when the region config AGEV is set.
            if (gsRegionData.GetConfigBoolean("AGEV")) {
                EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), GetDataSourceFindById("articulos").FieldCollectionFindByName("AgeVerification"), "DM_ACTIVO",0);
            }
            // The colour of the image editor comes from the article's Color field.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));


            //PRIMERA TAB PaGE
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("tarifas"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
            // Grid edits go to TMP_TARIFAS1 rather than straight to the rate data source.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
            // The rate rows edited in the grid are keyed by Codigo only, so each rate code appears
            // once per article.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
            // A rate row may leave its tax empty.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TarifaImpuesto").setValueMandatory(false);

            //SEGUNDA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMin"), "DM_NUMERIC_3DEC", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMax"), "DM_NUMERIC_3DEC", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 90, 200, 65, cCommon.getLanguageString(R.string.Controla_Stocks), GetDataSourceFindById("articulos").FieldCollectionFindByName("ControlaStock"), "DM_CONTROLASTOCK", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), GetDataSourceFindById("articulos").FieldCollectionFindByName("VenderSinStock"), "DM_ESTADO", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 150, 200, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), GetDataSourceFindById("articulos").FieldCollectionFindByName("Devolucion"), "DM_DEVOLUCION", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadCodigo"), "DM_UNIDADES", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 220, 150, 65, cCommon.getLanguageString("Medida"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadValor"), "DM_NUMERIC_4DEC", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null, "DM_NUMERIC_2DEC", true, 0);

            //TERCERA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), GetDataSourceFindById("propiedades"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Valor_Nombre"), "DM_NOMBRE_60", true, 0);
            // A button's click action is looked up in the action collection under the button's own
            // name. Both names must stay in step.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Propiedades"));

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);

            //CUARTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaSuplementos"), "DM_FUERZASUPLEMENTOS", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), GetDataSourceFindById("suplementos"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Suplementos"));

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);

            //QUINTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 155, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
            if(LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE)
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 155, 65, cCommon.getLanguageString(R.string.Orden_produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION",0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), GetDataSourceFindById("modificadores"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Modificadores"));

            // Changes to the production group are forwarded to a single handler.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(Object sender, Object value) {
                    cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(sender, value);
                }
            });

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);

            //SEXTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), GetDataSourceFindById("articulos").FieldCollectionFindByName("TipoPack"), "DM_PACKS", 0);
            // A null pack type passes the String cast unchanged. Any other non-String value throws
            // here.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(Object sender, final Object newvalue) {
                    FillPackItems((String) newvalue);
                }
            });

            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Mover_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Mover), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 100, 960, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), GetDataSourceFindById("packs"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 170, 140, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("packs").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 390, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("packs").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 200, 0, cCommon.getLanguageString(R.string.Grupo), GetDataSourceFindById("packs").FieldCollectionFindByName("NombreGrupo"), "DM_CODIGO_50", true, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoRecargo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 200, 0, cCommon.getLanguageString(R.string.PACK_TIPO_RECARGO), GetDataSourceFindById("packs").FieldCollectionFindByName("TipoRecargo"), "DM_TIPO_RECARGO", false, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Recargo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 110, 0, cCommon.getLanguageString(R.string.PACK_RECARGO), GetDataSourceFindById("packs").FieldCollectionFindByName("Recargo"), "DM_MONEY", false, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Insercion_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_INSERCION), GetDataSourceFindById("packs").FieldCollectionFindByName("AutoInsercion"), "DM_AUTOINSERCION", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
            // Pack grid edits go to TMP_PACKS1 rather than straight to the pack data source.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditTable("TMP_PACKS1");
            // A pack row is keyed by Codigo and Grupo together, so the same product can appear
            // once in each group of the pack. Keying by Codigo alone would merge those rows.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditClaves(new String[]{"Codigo", "Grupo"});

            // The surcharge editor is only enabled when the surcharge type is "I"
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setComboValueChangedListener(new gsEditor.OnComboValueChangedListener() {
                @Override
                public void ValueChanged(Object sender, gsEditor thisEditor, ArrayList<gsEditor> Other, Object original) {
                    if (thisEditor != null ) {
                        if (pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", thisEditor.getEditorName())) {
                            if (original != null)
                                switch ((String) original) {
                                    // The surcharge amount is editable only for type "I".
                                    case "I":
                                        if (Other != null)
                                            for (gsEditor o : Other)
                                                if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName()))
                                                    ((gsEditText) o.getComponentReference()).setEnabled(true);
                                        break;
                                    // Any other surcharge type disables the amount and resets it
                                    // to "0". A stale amount from an earlier "I" selection is
                                    // therefore not kept.
                                    default:
                                        if (Other != null)
                                            for (gsEditor o : Other) {
                                                if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName())) {
                                                    ((gsEditText) o.getComponentReference()).setEnabled(false);
                                                    ((gsEditText) o.getComponentReference()).SetValue("0");
                                                }
                                            }
                                        break;
                                }
                            else if (Other != null)
                                for (gsEditor o : Other) {
                                    if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName())) {
                                        ((gsEditText) o.getComponentReference()).setEnabled(false);
                                        ((gsEditText) o.getComponentReference()).SetValue("0");
                                    }
                                }
                        }
                    }
                }
            });

            // Forzamos edicion del rellenado tipo recargo...
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoRecargo_Packs").setValueMandatory(true);

            //SEPTIMA TAB PAD
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("pad").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 170, 65, 55, "", null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Language_Pad").setEditorReadOnly(true);
            EditorAdd("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), GetDataSourceFindById("pad").FieldCollectionFindByName("Info"), "DM_MEMO", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);

            // Si hay idioma secundario
            if(cTranslations.GetCount()>1){

                // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);

                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {

                        // Vamos a lanzar la ventan de mantenimiento de idiomas
                        final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        // ISPAD is set only for the pad text window. The name windows below leave
                        // it at its default.
                        cI_I.ISPAD = true;
                        cI_I.CLASE = "PROD";

                        // The current code and text values are cast to String. Any other value
                        // type fails here with a ClassCastException, while a null passes through
                        // the cast.
                        cI_I.CODIGO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
                        // Each translated text keeps its own list: pad info, name and kitchen
                        // name. They must not share one list, or closing one window would
                        // overwrite another's translations.
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_PAD;

                        cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean return_value) {
                                // Only a confirmed close takes the edited translations. On cancel,
                                // the list handed in is put back, so earlier unsaved edits are
                                // kept. On the first open the list handed in is still null.
                                if (return_value)
                                    TRANSLATION_VALUES_PAD = cI_I.RESULT_TRANSLATION_VALUES;
                                else
                                    TRANSLATION_VALUES_PAD = cI_I.TRANSLATION_VALUES;
                            }
                        });

                        // The layout is created only after all fields and the close listener are
                        // set, so the window opens with its data and its result is always
                        // collected.
                        cI_I.CreateLayout("main");

                    }
                });
            }

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Insertar_Producto"));
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Eliminar_Producto"));
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Mover_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Mover_Producto"));


            // Si hay idioma secundario
            if (cTranslations.GetCount() > 2) {

                // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);

                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {

                        // Vamos a lanzar la ventan de mantenimiento de idiomas
                        final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.CLASE = "PROD";

                        cI_I.CODIGO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;

                        cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean return_value) {
                                // Same rule as for the pad text. A confirmed close keeps
                                // RESULT_TRANSLATION_VALUES, and a cancel restores the list that
                                // was passed in, which is null until the first confirmed edit.
                                if (return_value)
                                    TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
                                else
                                    TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
                            }
                        });

                        cI_I.CreateLayout("main");

                    }
                });

                // The kitchen name editor exists only under this same production-or-modifiers
                // condition, set when it was added. Without the check, the name lookup below would
                // find no editor.
                if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {

                    // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setTextMultiLanguage(true);

                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {

                            // Vamos a lanzar la ventan de mantenimiento de idiomas
                            final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                            cI_I.setCardKind(pEnum.CardKind.Unbound);
                            cI_I.setCardParent(getWindowParent());
                            // The kitchen name uses class "NCOC", while the product name and pad
                            // info use "PROD". Together with CODIGO, this keeps kitchen name
                            // translations apart from the product name ones.
                            cI_I.CLASE = "NCOC";

                            cI_I.CODIGO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                            cI_I.TEXTONATIVO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").GetCurrentValue();
                            cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_COCINA;

                            cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                                @Override
                                public void Listener(boolean return_value) {
                                    // Same confirm-or-restore rule, applied to the kitchen name
                                    // translations.
                                    if (return_value)
                                        TRANSLATION_VALUES_COCINA = cI_I.RESULT_TRANSLATION_VALUES;
                                    else
                                        TRANSLATION_VALUES_COCINA = cI_I.TRANSLATION_VALUES;
                                }
                            });

                            cI_I.CreateLayout("main");

                        }
                    });

                }
            }


            if (!cSiomonitorCommon.isDeviceConfigured())
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(true);
            else
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(true);

            // This mirrors the condition that builds the inline price panels above. When those
            // panels exist, the rates grid tab is hidden so prices are edited in one place only.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
            }

            // The stocks tab is hidden for SIODROIDONE.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
            }

            // Tabs for disabled features stay built but hidden. The editors inside still exist, so
            // name lookups on them keep working.
            if (!pAssist.isClasificacionesActive()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);
            }
            if (!pAssist.isPacksActive()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);
            }
            // The modifiers and production tab stays visible if production, modifiers or a monitor
            // device is active. It is hidden only when all three are off.
            if (!pAssist.isProduccionActive() && !pAssist.isModificadoresActive() && !cSiomonitorCommon.isDeviceConfigured()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false);
            } else {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);
            }



        }

    }

}
