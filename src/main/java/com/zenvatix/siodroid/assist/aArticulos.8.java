package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.cCommon;
import java.util.ArrayList;

public class aArticulos extends gsGenericData
{

    /**
     * This card edits tm_Articulos, whose rows are identified by Codigo, and it shows them as a
     * grid.
     */
    public class aArticulos_Card extends gsGenericData
    {
        public aArticulos_Card (Object rParent , Context context)
        {
            super(null);

            this.DataTable = "tm_Articulos";
            this.Claves.add("Codigo");

            this.context = context;
            this.setWindowParent(rParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            // ancho y alto de la forma.
            this.setCardHeight(720);
            this.setCardWidth(800);
            this.setCardScrolling(false);

            this.OperationID = "articulos";

            this.setOnDataActionAlternative(ODAEL_MODULE);
        }

        /**
         * These must be assigned before either handler runs with Index 0, because they are used
         * without a null check.
         */
        gsGenericDataSource TTableModificadores;
        gsGenericDataSource TTableSuplementos;

        aArticulosHelper.OnSetValueButtonClickModificadoresHandler cAMM_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickModificadoresHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final ArrayList<String> Value) {
                Boolean ret = true;

                try {
                    switch (Index) {
                        case 0:
                            // Los articulos que pertenecen a otro no se modifican
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                                GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                                // An article with a non-empty PerteneceA returns true before the
                                // temporary table is cleared, so its current list stays on screen
                                // untouched.
                                if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) {
                                    return ret;
                                }
                            }
                            gsGenericDataSource DataSource = new gsGenericDataSource(null);
                            DataSource.setConnectionId("main");
                            String SQL = "SELECT * FROM t0_Modificadores order by Nombre";
                            DataSource.setQuery(SQL);
                            DataSource.ActivateDataConnection(false);

                            // Clearing before the loop leaves the table holding exactly the codes
                            // in Value, in their order. A code repeated in Value gives repeated
                            // rows, and an empty Value leaves the table empty.
                            TTableModificadores.ClearData("TMP_MODIFICADORES1");

                            for (String codigo_modificador : Value) {
                                ContentValues row = new ContentValues();
                                row.put("Codigo", codigo_modificador);

                                // Las comillas simples se duplican para el literal SQL
                                SQL = "SELECT * FROM t0_Modificadores where Codigo ='" + (codigo_modificador == null ? null : codigo_modificador.replace("'", "''")) + "'";
                                DataSource.setQuery(SQL);
                                pCursor GetCursor = DataSource.GetCursor();
                                if (GetCursor.getCursor().getCount() > 0) {
                                    GetCursor.moveToFirst();
                                    row.put("Nombre", GetCursor.getString("Nombre"));
                                } else {
                                    // A code with no matching modifier still gets a row, with this
                                    // placeholder name, so it stays visible instead of being
                                    // dropped.
                                    row.put("Nombre", "*** NO EXISTE ***");
                                }

                                TTableModificadores.Insert("TMP_MODIFICADORES1", row);
                            }

                            // The grid reads TMP_MODIFICADORES1 through this source, so the new
                            // rows only appear after the refresh.
                            GetDataSourceFindById("modificadores").RefreshCursor();

                            DataSource.CloseDataConnection();
                            DataSource.Destroy();

                            break;
                        // Index 1 makes no change and still reports true.
                        case 1:
                            break;
                    }
                } catch (Exception e2) {
                    // Errors are shown to the user and ret stays true. Rows inserted before the
                    // failure remain in the temporary table.
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e2.getMessage(), e2.getStackTrace());
                }

                return ret;
            }
        };
        aArticulosHelper.OnSetValueButtonClickSuplementosHandler cAMS_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final ArrayList<String> Value) {
                Boolean ret = true;

                try {
                    switch (Index) {
                        case 0:
                            // Los articulos que pertenecen a otro no se modifican
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                                GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                                if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) {
                                    return ret;
                                }
                            }
                            gsGenericDataSource DataSource = new gsGenericDataSource(null);
                            DataSource.setConnectionId("main");
                            String SQL = "SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre";
                            DataSource.setQuery(SQL);
                            DataSource.ActivateDataConnection(false);

                            TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");

                            for (String codigo_suplemento : Value) {
                                ContentValues row = new ContentValues();
                                row.put("Codigo", codigo_suplemento);

                                // Las comillas simples se duplican para el literal SQL
                                SQL = "SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + (codigo_suplemento == null ? null : codigo_suplemento.replace("'", "''")) + "'";
                                DataSource.setQuery(SQL);
                                pCursor GetCursor = DataSource.GetCursor();
                                if (GetCursor.getCursor().getCount() > 0) {
                                    GetCursor.moveToFirst();
                                    row.put("Nombre", GetCursor.getString("Nombre"));
                                } else {
                                    row.put("Nombre", "*** NO EXISTE ***");
                                }

                                TTableSuplementos.Insert("TMP_SUPLEMENTOS1", row);
                            }

                            GetDataSourceFindById("suplementos").RefreshCursor();

                            DataSource.CloseDataConnection();
                            DataSource.Destroy();

                            break;
                        case 1:
                            break;
                    }
                } catch (Exception e2) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e2.getMessage(), e2.getStackTrace());
                }

                return ret;
            }
        };
        aArticulosHelper.OnSetValueButtonClickPropiedadHandler cAMP_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPropiedadHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final String Value) {
                Boolean ret = true;

                switch (Index)
                {
                    case 0:
                        gsGenericDataSource DataSource = new gsGenericDataSource(null);
                        DataSource.setConnectionId("main");
                        // Las comillas simples se duplican para el literal SQL
                        String SQL = "SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + GetDataSourceFindById("propiedades").GetCursor().getString("Codigo") + "' and Codigo = '" + (Value == null ? null : Value.replace("'", "''")) + "'";
                        DataSource.setQuery(SQL);
                        DataSource.ActivateDataConnection(false);
                        pCursor GetCursor = DataSource.GetCursor();

                        // The selected property row is read before Modify, and its Codigo picks
                        // the single row to update.
                        ContentValues Row = pBasics.getRecord(GetDataSourceFindById("propiedades").GetCursor().getCursor());
                        ContentValues rowToModify = new ContentValues();

                        // When the chosen value does not exist for this property, both Valor and
                        // Valor_Nombre are cleared to empty strings instead of keeping the old
                        // value.
                        if (GetCursor.getCount() > 0) {
                            GetCursor.moveToFirst();
                            rowToModify.put("Valor", Value);
                            rowToModify.put("Valor_Nombre", GetCursor.getString("Nombre"));
                        } else {
                            rowToModify.put("Valor", "");
                            rowToModify.put("Valor_Nombre", "");
                        }

                        GetDataSourceFindById("propiedades").Modify("TMP_PROPIEDADES1", rowToModify, "Codigo = ?", new String[]{Row.getAsString("Codigo")});
                        // The refresh shows the modified row, and it runs before this handler's
                        // own connection is closed.
                        GetDataSourceFindById("propiedades").RefreshCursor();

                        DataSource.CloseDataConnection();
                        DataSource.Destroy();

                        break;
                    case 1:
                        break;
                }

                return ret;
            }
        };

    }
}
