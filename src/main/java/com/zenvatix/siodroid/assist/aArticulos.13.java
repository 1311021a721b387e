package com.zenvatix.siodroid.assist;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.cCommon;

public class aArticulos extends gsGenericData {

    /**
     * Static fields, so a single set of values is shared by the whole process.
     */
    public static class cArticulos_Last {
        public static String PrecioLibre;
        public static String Balanza;
        public static String Tipo;
        public static String Impuestos;
        public static String Impuestos2;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil. A null comes back as null.
     */
    private static String toSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A card that moves an article's supplements, modifiers, packs and pad between the stored tm_
     * tables and the TMP_ working tables. The *ToTable methods load the working tables, and the
     * TableTo* methods write them back. It is an inner class, so each instance needs an enclosing
     * aArticulos.
     */
    public class aArticulos_Card extends gsGenericData {
        gsGenericDataSource TTablePacks;
        gsGenericDataSource TTableModificadores;
        gsGenericDataSource TTableSuplementos;
        gsGenericDataSource TTablePad;

        /**
         * Nothing is created here. This card's data sources, toolbar, filter and footer are not
         * set up by these overrides.
         */
        @Override
        public void CreateDataConnection() {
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
         * Loads the current article's supplement links into TMP_SUPLEMENTOS1 as Codigo plus
         * Nombre. It does nothing for an article whose PerteneceA is set. Errors are shown as a
         * message and not rethrown.
         */
        protected void SuplementosToTable() {
            try {
                gsGenericDataSource _suplementos1 = null;
                gsGenericDataSource _asuplementos1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                // A position above -1 means the articulos cursor is on a row. Otherwise Codigo
                // stays null and the queries below are built from that null.
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene suplementos asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _asuplementos1 = new gsGenericDataSource(null);
                _asuplementos1.setConnectionId("main");
                _asuplementos1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                _asuplementos1.ActivateDataConnection(false);

                _suplementos1 = new gsGenericDataSource(null);
                _suplementos1.setConnectionId("main");
                _suplementos1.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _suplementos1.ActivateDataConnection(false);

                tmpCursor = _suplementos1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Suplemento"));

                    // The name lookup reuses this source, swapping its query for each linked code.
                    // Because the filter keeps Tipo 3 and Estado A, an inactive or non-supplement
                    // code shows *** NO EXISTE ***.
                    _asuplementos1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Suplemento")) + "'");

                    pCursor tmpCursor1 = _asuplementos1.GetCursor();
                    tmpCursor1.moveToFirst();

                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    TTableSuplementos.Insert("TMP_SUPLEMENTOS1", cvalues);

                    tmpCursor.moveToNext();
                }
                // The grid source is refreshed only after every working row is inserted, so it
                // shows the full list.
                GetDataSourceFindById("suplementos").RefreshCursor();

                _suplementos1.CloseDataConnection();
                _suplementos1.Destroy();
                _asuplementos1.CloseDataConnection();
                _asuplementos1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        protected boolean TableToSuplementos(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _suplementos1 = null;
                pCursor tmpCursor = null;

                _suplementos1 = new gsGenericDataSource(null);
                _suplementos1.setConnectionId("main");
                // Writes the working table back to the article. All existing supplement links are
                // deleted first, then one row is inserted for each row of TTableSuplementos. An
                // empty working table leaves the article with none. Returns true only when every
                // step finished. Any exception shows a message and returns false.
                _suplementos1.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _suplementos1.ActivateDataConnection(false);

                // borramos todos los
                // suplementos del articulo
                _suplementos1.Delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                tmpCursor = TTableSuplementos.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Suplemento", tmpCursor.getString("Codigo"));

                    _suplementos1.Insert("tm_ArticulosSuplementos", cvalues);

                    tmpCursor.moveToNext();
                }
                _suplementos1.RefreshCursor();

                _suplementos1.CloseDataConnection();
                _suplementos1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Loads the current article's modifier links into TMP_MODIFICADORES1 as Codigo plus
         * Nombre, with the same PerteneceA early return as the supplements.
         */
        protected void ModificadoresToTable() {
            try {
                gsGenericDataSource _modificadores1 = null;
                gsGenericDataSource _amodificadores1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                // A position above -1 means the articulos cursor is on a row. Otherwise Codigo
                // stays null.
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un modificador o
                    // de un pack
                    // por lo tanto no tiene modificadores asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _amodificadores1 = new gsGenericDataSource(null);
                _amodificadores1.setConnectionId("main");
                _amodificadores1.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                _amodificadores1.ActivateDataConnection(false);

                _modificadores1 = new gsGenericDataSource(null);
                _modificadores1.setConnectionId("main");
                _modificadores1.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _modificadores1.ActivateDataConnection(false);

                tmpCursor = _modificadores1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Modificador"));

                    // The name lookup reuses this source for each linked modifier. A code missing
                    // from t0_Modificadores shows *** NO EXISTE ***.
                    _amodificadores1.setQuery("SELECT * FROM t0_Modificadores where Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Modificador")) + "'");

                    pCursor tmpCursor1 = _amodificadores1.GetCursor();
                    tmpCursor1.moveToFirst();

                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    TTableModificadores.Insert("TMP_MODIFICADORES1", cvalues);

                    tmpCursor.moveToNext();
                }
                GetDataSourceFindById("modificadores").RefreshCursor();

                _modificadores1.CloseDataConnection();
                _modificadores1.Destroy();
                _amodificadores1.CloseDataConnection();
                _amodificadores1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        protected boolean TableToModificadores(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _modificadores1 = null;
                pCursor tmpCursor = null;

                _modificadores1 = new gsGenericDataSource(null);
                _modificadores1.setConnectionId("main");
                // Same replace-all write-back as the supplements, for tm_ArticulosModificadores.
                // Returns false after showing any exception.
                _modificadores1.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _modificadores1.ActivateDataConnection(false);

                // borramos todos los
                // modificadores del articulo
                _modificadores1.Delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                tmpCursor = TTableModificadores.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Modificador", tmpCursor.getString("Codigo"));

                    _modificadores1.Insert("tm_ArticulosModificadores", cvalues);

                    tmpCursor.moveToNext();
                }
                _modificadores1.RefreshCursor();

                _modificadores1.CloseDataConnection();
                _modificadores1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Loads the current article's packs into TMP_PACKS1 with names, group names and surcharge
         * fields.
         */
        protected void PacksToTable() {
            gsGenericDataSource _packs1 = null;
            gsGenericDataSource _apacks1 = null;
            gsGenericDataSource _apackscod = null;
            try {
                String Codigo = null;

                // A position above -1 means the articulos cursor is on a row. Otherwise Codigo
                // stays null.
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene packs asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                // Only active articles of Tipo 1 count as packs. A linked code that is inactive or
                // of another type gets the name *** NO EXISTE ***.
                _apacks1 = new gsGenericDataSource(null);
                _apacks1.setConnectionId("main");
                _apacks1.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' order by Nombre");
                _apacks1.ActivateDataConnection(false);

                _packs1 = new gsGenericDataSource(null);
                _packs1.setConnectionId("main");
                _packs1.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _packs1.ActivateDataConnection(false);

                _apackscod = new gsGenericDataSource(null);
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                return;
            }

            // The rows are filled in their own try block, so a failure here still lets the refresh
            // and closes below run. Only a failure in the setup above returns early.
            try {
                pCursor tmpCursor = null;

                _apackscod.setConnectionId("main");
                // The pack's group names come from t0_PacksValores under the current article's
                // TipoPack. This first query is replaced for each row at 303 by one that also
                // filters on the row's Grupo.
                _apackscod.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + toSqlLiteral(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "'");
                _apackscod.ActivateDataConnection(false);

                tmpCursor = _packs1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Pack"));

                    _apacks1.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Pack")) + "'");

                    pCursor tmpCursor1 = _apacks1.GetCursor();
                    tmpCursor1.moveToFirst();

                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    cvalues.put("Grupo", tmpCursor.getString("Grupo"));

                    _apackscod.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + toSqlLiteral(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Grupo")) + "'");

                    pCursor tmpCursor2 = _apackscod.GetCursor();
                    tmpCursor2.moveToFirst();

                    if (tmpCursor2.getCount() > 0)
                        cvalues.put("NombreGrupo", tmpCursor2.getString("Nombre"));
                    else
                        cvalues.put("NombreGrupo", "*** NO EXISTE ***");

                    cvalues.put("Recargo", tmpCursor.getFloat("Recargo"));

                    String zv = tmpCursor.getString("TipoRecargo");
                    if ((pBasics.isEquals("I", zv)) || (pBasics.isEquals("T", zv)))
                        cvalues.put("TipoRecargo", tmpCursor.getString("TipoRecargo"));
                    else
                        cvalues.put("TipoRecargo", "N");

                    // Only F and A are kept for AutoInsercion, and anything else becomes N. The
                    // switch needs a non-null value.
                    zv = tmpCursor.getString("AutoInsercion");
                    switch (zv) {
                        case "F":
                            cvalues.put("AutoInsercion", "F");
                            break;
                        case "A":
                            cvalues.put("AutoInsercion", "A");
                            break;
                        default:
                            cvalues.put("AutoInsercion", "N");
                            break;
                    }

                    TTablePacks.Insert("TMP_PACKS1", cvalues);

                    tmpCursor.moveToNext();
                }
            } catch (Exception ex) {
                // un error al rellenar la tabla no impide refrescar y cerrar las conexiones
            }

            try {
                // The refresh runs even when filling the rows failed part way. The grid then shows
                // whatever rows were inserted.
                GetDataSourceFindById("packs").RefreshCursor();

                _apackscod.CloseDataConnection();
                _apackscod.Destroy();
                _packs1.CloseDataConnection();
                _packs1.Destroy();
                _apacks1.CloseDataConnection();
                _apacks1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        protected boolean TableToPacks(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _packs1 = null;
                pCursor tmpCursor = null;

                _packs1 = new gsGenericDataSource(null);
                _packs1.setConnectionId("main");
                // Replaces all pack links of the article with the rows of TTablePacks. Recargo,
                // TipoRecargo and AutoInsercion are copied under the same normalising rules used
                // when loading.
                _packs1.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _packs1.ActivateDataConnection(false);

                // borramos todos los
                // packs del articulo
                _packs1.Delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                tmpCursor = TTablePacks.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Pack", tmpCursor.getString("Codigo"));
                    cvalues.put("Grupo", tmpCursor.getString("Grupo"));
                    cvalues.put("Recargo", tmpCursor.getFloat("Recargo"));

                    String zv = tmpCursor.getString("TipoRecargo");
                    if ((pBasics.isEquals("I", zv)) || (pBasics.isEquals("T", zv)))
                        cvalues.put("TipoRecargo", tmpCursor.getString("TipoRecargo"));
                    else
                        cvalues.put("TipoRecargo", "N");

                    zv = tmpCursor.getString("AutoInsercion");
                    switch (zv) {
                        case "F":
                            cvalues.put("AutoInsercion", "F");
                            break;
                        case "A":
                            cvalues.put("AutoInsercion", "A");
                            break;
                        default:
                            cvalues.put("AutoInsercion", "N");
                            break;
                    }

                    _packs1.Insert("tm_ArticulosPacks", cvalues);

                    tmpCursor.moveToNext();
                }
                _packs1.RefreshCursor();

                _packs1.CloseDataConnection();
                _packs1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Copies the stored pad rows of the current article, with image, info and code, into
         * TMP_PAD1.
         */
        protected void PadToTable() {
            try {
                gsGenericDataSource _pad1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                // A position above -1 means the articulos cursor is on a row. Otherwise Codigo
                // stays null.
                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene pad asignado
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _pad1 = new gsGenericDataSource(null);
                _pad1.setConnectionId("main");
                _pad1.setQuery("select * from tm_ArticulosPad where Codigo = '" + toSqlLiteral(Codigo) + "'");
                _pad1.ActivateDataConnection(false);

                tmpCursor = _pad1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo"));
                    cvalues.put("Imagen", tmpCursor.getBlob("Imagen"));
                    cvalues.put("Info", tmpCursor.getString("Info"));

                    TTablePad.Insert("TMP_PAD1", cvalues);

                    tmpCursor.moveToNext();
                }
                GetDataSourceFindById("pad").RefreshCursor();

                // With no stored pad rows, a new pad record is started so the editors have a row
                // to work on. Otherwise the first stored row is selected.
                if (TTablePad.GetCursor().getCount() <= 0)
                    GetDataSourceFindById("pad").Action_Insert();
                else
                    GetDataSourceFindById("pad").GetCursor().moveToFirst();

                _pad1.CloseDataConnection();
                _pad1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        protected boolean TableToPad(String Codigo) {
            boolean _nret = false;

            try {
                gsGenericDataSource _pad1 = null;

                _pad1 = new gsGenericDataSource(null);
                _pad1.setConnectionId("main");
                // Replaces the article's pad row with exactly one new row. It is built from the
                // current values of the Ed_Imagen_Pad and Ed_Info_Pad editors, and is inserted
                // even when both are empty. Returns false after showing any exception.
                _pad1.setQuery("select * from tm_ArticulosPad where Codigo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _pad1.ActivateDataConnection(false);

                _pad1.Delete("tm_ArticulosPad", "Codigo=?", new String[]{pBasics.Normalize(Codigo)});

                ContentValues cvalues = new ContentValues();
                cvalues.put("Codigo", Codigo);
                cvalues.put("Imagen", (byte[]) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                cvalues.put("Info", (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());

                _pad1.Insert("tm_ArticulosPad", cvalues);

                _pad1.CloseDataConnection();
                _pad1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }

            return _nret;
        }
    }
}
