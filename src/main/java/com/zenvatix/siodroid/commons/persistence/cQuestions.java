/*
 * Decides whether catalogue records may be deleted, and maintains an article's dependent rows. The
 * CanDelete methods count rows in other tables that hold the given code and refuse at the first
 * table with a match; the other methods delete, update or insert rows tied to one article. Every
 * query runs on a new gsGenericDataSource in the same cycle: set the connection id, set the SQL,
 * activate, read the cursor, then close and destroy it. Many lookups repeat on connection
 * "training" after "main", so use in either database blocks the deletion. Refusals are reported
 * through the Boolean result and the nested Holder.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.util.ArrayList;

/**
 * All members are static and keep no state between calls, so the methods can be called in any
 * order. Each method hands the caller's context object to every gsGenericDataSource it creates.
 */
public class cQuestions {

    /**
     * Blocks deleting a family while tm_Articulos has an article whose Familia column equals the
     * code. Example: code 'BEB' with three such articles gives a count of 3, so Message gets the
     * translated refusal and the result is false. With no such articles, the method clears Message
     * and returns true. Message must be a non-null Holder because it is written on both paths.
     */
    public static Boolean CanDeleteFamilia(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        // A new data source is built for this single query. Connection "main" is chosen before the
        // SQL is set, and activation comes last; every query in this class keeps that order.
        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // The code passes through pBasics.Normalize and is placed between single quotes in the SQL
        // text. The select is used only for its row count, never for column values.
        mDataSource.setQuery("SELECT * FROM tm_Articulos where Familia = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        // The cursor is fetched through GetCursor().getCursor() after activation and is kept in
        // mCursor only for the count test.
        mCursor= mDataSource.GetCursor().getCursor();
        // Any count above zero means at least one referencing row exists; the rows themselves are
        // never read.
        if (mCursor.getCount() > 0) {
            // The data source is closed and destroyed before the early return, so both exits run
            // the same release steps.
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            // The refusal text is passed through cCore.getMasterLanguageString, and the returned
            // string is what the caller finds in Message.value.
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la familia. Tiene artículos. Deberá eliminarlos primero para poder borrar la familia.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Removes an article's dependent rows from five tables in this order: tariffs, properties,
     * packs, supplements and modifiers, each matched on Codigo_Articulo. The article's own
     * tm_Articulos row is not touched here, and differentiation rows are handled by
     * RemoveArticuloDiferenciaciones. The result is true whenever the method reaches its end,
     * whether or not any rows existed, so it tells the caller nothing about what was removed.
     */
    public static Boolean DeleteArticulo(String pCodigo, Object mContext) {
        // Borrar Tarifas
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // The select only tells whether tariff rows exist. The deletion itself goes through Delete
        // with a bound "?" argument rather than the quoted text.
        mDataSource.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        // Delete runs only when the count is positive. Example: article 'A1' with two tariff rows
        // gives a count of 2, so both rows with Codigo_Articulo 'A1' are deleted. With zero rows
        // the Delete call is skipped.
        if (mCursor.getCount() > 0)
            mDataSource.Delete("tm_TarifasArticulos", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        // RefreshCursor is called whether or not a deletion happened, and always before the
        // connection is closed.
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Borrar Propiedades
        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Properties are matched on the same Codigo_Articulo column, with the same
        // exist-then-delete pattern as the tariffs.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0)
            mDataSource.Delete("tm_ArticulosPropiedades", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Borrar Packs
        mDataSource= new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Only pack rows owned by this article through Codigo_Articulo are removed here. Rows
        // where this code appears in Codigo_Pack make CanDeleteArticulo refuse the deletion
        // instead.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0)
            mDataSource.Delete("tm_ArticulosPacks", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Borrar Suplementos
        mDataSource= new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Likewise, only rows owned through Codigo_Articulo are removed. Rows naming this article
        // in Codigo_Suplemento are left for CanDeleteArticulo to detect.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0)
            mDataSource.Delete("tm_ArticulosSuplementos", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Borrar Modificadores
        mDataSource= new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Modifier links are removed last, and the modifier master rows are not touched.
        // CanDeleteModificador checks this same table by Codigo_Modificador.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0)
            mDataSource.Delete("tm_ArticulosModificadores", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return true;
    }
    /**
     * Writes pHasChildren into the HasChildren column of the tm_Articulos row whose Codigo
     * matches. When no such article exists the count is zero and nothing is written. The value is
     * stored as given, with no check on its content, and nothing is returned to confirm the
     * update.
     */
    public static void SetArticuloHasChildren(String pCodigo, Object mContext, String pHasChildren)
    {
        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        // The select serves only as an existence test before Modify.
        if (mDataSource.GetCursor().getCursor().getCount() > 0) {
            // Modify is given its own Codigo=? clause and argument to choose the row it updates.
            mDataSource.GetCursor().moveToFirst();
            ContentValues values = new ContentValues();
            values.put("HasChildren",pHasChildren);
            // The where argument is the normalized code, the same form used in the select text.
            mDataSource.Modify("tm_Articulos", values, "Codigo=?", new String[] { pBasics.Normalize(pCodigo) });
        }

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();
    }
    /**
     * Updates or inserts one tm_ArticulosDiferenciaciones row per entry of pDiferenciacionRowList
     * for article pCodigo. For each entry, the cursor of the article's stored rows is scanned for
     * a row whose Codigo_Diferenciacion equals the entry's PropiedadRow "Codigo". A match gets its
     * Valor_Diferenciacion replaced by the entry's ValorRow "Codigo"; otherwise a new row is
     * inserted. Stored rows with no matching entry stay in place, and an empty list changes
     * nothing.
     */
    public static void CreateArticuloDiferenciaciones(String pCodigo, Object mContext, ArrayList<aArticulosGeneraDiferenciaciones> pDiferenciacionRowList)
    {
        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        // The cursor is loaded here from the article's stored rows and then walked repeatedly by
        // the loop below.
        mDataSource.ActivateDataConnection(false);

        // Reset to false for every list entry, so a match found for one entry never suppresses the
        // insert for the next.
        boolean bfound;
        for (aArticulosGeneraDiferenciaciones ViewRow : pDiferenciacionRowList) {
            // Rewinding for every entry makes each search start at the first row. Example: three
            // entries against four stored rows cost at most twelve row comparisons.
            mDataSource.GetCursor().moveToFirst();
            bfound = false;
            // The walk stops after the last row or at the first match.
            while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
                // A row matches only when its Codigo_Articulo equals pCodigo and its
                // Codigo_Diferenciacion equals the entry's property code, both compared through
                // pBasics.isEquals.
                if ((pBasics.isEquals(pCodigo,mDataSource.GetCursor().getCursor().getString(mDataSource.GetCursor().getCursor().getColumnIndex("Codigo_Articulo")))) &&
                        (pBasics.isEquals(ViewRow.PropiedadRow.getAsString("Codigo"),mDataSource.GetCursor().getCursor().getString(mDataSource.GetCursor().getCursor().getColumnIndex("Codigo_Diferenciacion"))))) {
                    bfound = true;
                    ContentValues values = new ContentValues();
                    values.put("Valor_Diferenciacion", ViewRow.ValorRow.getAsString("Codigo"));
                    // The update names the row by article and differentiation code in the where
                    // clause rather than relying on the cursor position.
                    mDataSource.Modify("tm_ArticulosDiferenciaciones", values, "Codigo_Articulo = ? and Codigo_Diferenciacion = ?", new String[]{pBasics.Normalize(pCodigo), ViewRow.PropiedadRow.getAsString("Codigo")});
                    // Breaking here skips the moveToNext and ends the scan. Because bfound is now
                    // true, the insert below is skipped.
                    break;

                }
                mDataSource.GetCursor().moveToNext();
            }
            // Only entries with no stored row reach the insert. Example: stored rows for
            // properties 'P1' and 'P2' and list entries for 'P2' and 'P3' give one update for 'P2'
            // and one insert for 'P3', while 'P1' is kept unchanged.
            if (!bfound) {
                ContentValues values = new ContentValues();
                values.put("Codigo_Articulo", pCodigo);
                values.put("Codigo_Diferenciacion", ViewRow.PropiedadRow.getAsString("Codigo"));
                values.put("Valor_Diferenciacion", ViewRow.ValorRow.getAsString("Codigo"));
                mDataSource.Insert("tm_ArticulosDiferenciaciones", values);
            }
        }

        // RefreshCursor runs once, after all entries and before the connection is closed.
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();
    }
    /**
     * Deletes every tm_ArticulosDiferenciaciones row of the article, with the delete guarded by a
     * positive count. With no rows, only the refresh, close and destroy steps run.
     */
    public static void RemoveArticuloDiferenciaciones(String pCodigo, Object mContext)
    {
        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        if (mDataSource.GetCursor().getCursor().getCount() > 0) {
            mDataSource.Delete("tm_ArticulosDiferenciaciones", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(pCodigo)});
        }
        mDataSource.RefreshCursor();
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();
    }

    /**
     * Refuses deleting an article while any of seven lookups finds it. The lookups check, in
     * order: PerteneceA of another article, supplement use, pack content, ticket lines on "main"
     * and then "training", and document lines on "main" and then "training". The first hit decides
     * the message. Example: an article that is both a supplement and sold on tickets gets the
     * supplement message, since that check runs earlier.
     */
    public static Boolean CanDeleteArticulo(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Counts tm_Articulos rows whose PerteneceA holds this code; the refusal text for this
        // case speaks of differentiations.
        mDataSource.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Tiene diferenciaciones. Deberá eliminarlas primero para poder borrar el artículo.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Here the code is looked up in Codigo_Suplemento, the column that names the supplement.
        // DeleteArticulo, by contrast, removes the rows the article owns through Codigo_Articulo.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Suplemento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como suplemento a otros artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Codigo_Pack is checked for the same reason: rows naming the article as a pack's content
        // block the deletion, while rows owned by it do not.
        mDataSource.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Pack = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como composición de pack de otros artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Sales history is checked in two databases: "main" here, then the same table and filter
        // on "training".
        mDataSource.setQuery("SELECT * FROM td_LineasTicket where Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        // Only the connection id differs from the previous block. A ticket line in the training
        // data alone is enough to return false with the same message.
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_LineasTicket where Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Document lines follow the same main-then-training pair as ticket lines.
        mDataSource.setQuery("SELECT * FROM td_LineasDocumento where Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_LineasDocumento where Articulo = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();
        // The empty text is written only after all seven lookups have come back with zero rows.
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a tax while any of six lookups finds it. The tax may be assigned as IVA of
     * an article, used in ticket or document tax rows on either connection, or listed in a tax
     * group. The lookups run in that order and stop at the first row found.
     */
    public static Boolean CanDeleteImpuesto(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Articles reference the tax through their IVA column.
        mDataSource.setQuery("SELECT * FROM tm_Articulos where IVA = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Está asignado a varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Ticket tax rows are checked on "main" and then on "training".
        mDataSource.setQuery("SELECT * FROM td_ImpuestosTicket where Impuesto = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_ImpuestosTicket where Impuesto = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Document tax rows are checked on the same pair of connections.
        mDataSource.setQuery("SELECT * FROM td_ImpuestosDocumento where Impuesto = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_ImpuestosDocumento where Impuesto = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // The group lookup builds one query whose where clause tests the code against all ten slot
        // columns, ImpuestoGrupo_1 to ImpuestoGrupo_10, joined by OR, so a single query covers
        // every slot.
        String _Query;
        _Query = "SELECT * FROM tm_Impuestos where ImpuestoGrupo_1 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_2 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_3 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_4 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_5 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_6 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_7 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_8 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        _Query += "ImpuestoGrupo_9 = '" + pBasics.Normalize(pCodigo) + "' OR ";
        // The last term has no trailing OR. Example: if tax 'T7' sits in slot 3 of some
        // tm_Impuestos row, the ImpuestoGrupo_3 term matches, the count is 1, and the group
        // message is returned.
        _Query += "ImpuestoGrupo_10 = '" + pBasics.Normalize(pCodigo) + "'";
        mDataSource.setQuery(_Query);
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el impuesto. Forma parte de un grupo de impuestos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a ticket type while any ticket header on "main" or "training" uses it.
     * Unlike most messages in this class, the text passed to getMasterLanguageString here is an
     * upper-case identifier, NO_SE_PUEDE_ELIMINAR_TIPO_TICKET, rather than a full sentence.
     */
    public static Boolean CanDeleteTipoTicket(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where TipoTicket = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_TICKET");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        // The training database is checked with the identical query; a header there alone blocks
        // the deletion.
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where TipoTicket = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_TICKET");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Runs the same two-connection check as CanDeleteTipoTicket on the TipoServicio column of
     * td_CabecerasTicket, with its own upper-case message identifier.
     */
    public static Boolean CanDeleteTipoServicio(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where TipoServicio = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_SERVICIO");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where TipoServicio = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_SERVICIO");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a discount that is assigned to clients or suppliers, or used in ticket or
     * document discount rows. The two master tables are checked only on "main", while the ticket
     * and document tables are checked on "main" and then "training", six lookups in all.
     */
    public static Boolean CanDeleteDescuento(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // The client and supplier masters are queried on "main" only.
        mDataSource.setQuery("SELECT * FROM tm_Clientes where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios clientes.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Proveedores where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios proveedores.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Ticket discount rows are checked on main first, then training.
        mDataSource.setQuery("SELECT * FROM td_DescuentosTicket where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_DescuentosTicket where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Document discount rows are checked on main first, then training; these are the last two
        // lookups before Message is cleared.
        mDataSource.setQuery("SELECT * FROM td_DescuentosDocumento where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_DescuentosDocumento where Descuento = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a client used in ticket headers, or named as Analitica in documents of
     * class 'AV', on either connection. The Clase filter matters because CanDeleteProveedor reads
     * the same Analitica column for classes 'PC' and 'AC'. Example: if a client and a supplier are
     * both coded 'C1', a 'PC' document for supplier 'C1' does not block client 'C1', but an 'AV'
     * document does.
     */
    public static Boolean CanDeleteCliente(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Cliente = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Cliente = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Documents reach the client through Analitica only when Clase is 'AV'.
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a user found in any of three places: ticket headers as creator or
     * collector, ticket collections as creator, or document headers as creator. Each place is
     * checked on "main" and then "training", giving six lookups.
     */
    public static Boolean CanDeleteUsuario(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // One query covers both header roles through OR on UsuarioCreacion and UsuarioCobro.
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "' or UsuarioCobro = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "' or UsuarioCobro = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Collections are matched on their UsuarioCreacion only, and this failure reuses the
        // ticket message.
        mDataSource.setQuery("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Document headers are matched on UsuarioCreacion only.
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a payment method used in ticket collections or cash report media on either
     * connection, and also the one configured for automatic tips. The lookups use pCodigo, while
     * the tip rule reads Tipo and Codigo from pRow, which must be non-null because getAsString is
     * called on it. The usage lookups run first, so a tip method that is also in use gets the
     * usage message.
     */
    public static Boolean CanDeleteMedioPago(String pCodigo, ContentValues pRow, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Ticket collections are checked on "main", then the same query runs on "training".
        mDataSource.setQuery("SELECT * FROM td_CobrosTicket where MedioPago = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CobrosTicket where MedioPago = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // td_MediosParte is checked next, on both connections; its message speaks of cash reports.
        mDataSource.setQuery("SELECT * FROM td_MediosParte where MedioPago = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios partes de caja.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_MediosParte where MedioPago = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios partes de caja.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        // Si es el medio de pago configurado para propinas automáticas no se permite la eliminación
        if (pBasics.isEquals( pRow.getAsString("Tipo") ,"P"))
        {
            // Reached only when pRow's Tipo is "P". All three settings are read with
            // gsConfigData.GetConfig under section "CLNT", and deletion is refused only when every
            // condition holds.
            if (pBasics.isEquals( gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED") , "S"))
            {
                // A TIPS_MANUALAUTO value other than "A" ends the chain here, and the method
                // returns true with the empty message.
                if (pBasics.isEquals( gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO") , "A"))
                {
                    // Compares the configured tip payment code with pRow's Codigo, not with
                    // pCodigo. Example: Tipo "P", TIPS_ACTIVATED "S", TIPS_MANUALAUTO "A" and a
                    // TIPS_CODIGOPAGO equal to pRow's Codigo give false. Changing TIPS_ACTIVATED
                    // to anything but "S" gives true.
                    if (pBasics.isEquals( gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO") , pRow.getAsString("Codigo")))
                    {
                        // Overwrites the empty text set just before the rule, so the caller sees
                        // the tip refusal.
                        Message.value = cCore.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIP");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Refuses deleting a language that still has rows in t0_IdiomasTextos. The Integer code is
     * appended without quotes or normalization. Java string concatenation turns a null pCodigo
     * into the text "null", giving Codigo = null in the query.
     */
    public static Boolean CanDeleteIdioma(Integer pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = " + pCodigo);
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el idioma. Se ha utilizado en varias traducciones.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a production group while any article's GrupoProd holds the code, using a
     * single lookup on "main".
     */
    public static Boolean CanDeleteGrupoProduccion(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Articulos where GrupoProd = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el Grupo de Producción. Está asignado a varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Runs no lookup: for any input it clears Message and returns true, so property deletion is
     * never refused here. Value-level checks are made by CanDeletePropiedadValores and
     * CanDeleteValores.
     */
    public static Boolean CanDeletePropiedad(String pCodigo, Object mContext, Holder<String> Message) {

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a modifier linked to any article through Codigo_Modificador in
     * tm_ArticulosModificadores, the table DeleteArticulo clears by Codigo_Articulo.
     */
    public static Boolean CanDeleteModificador(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Modificador = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el modificador. Se ha utilizado en varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";
        return true;
    }

    /**
     * Refuses deleting a supplier named as Analitica in documents of class 'PC' or 'AC' on "main"
     * or "training".
     */
    public static Boolean CanDeleteProveedor(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // The parentheses group the two classes before the AND. Without them, AND binds first, and
        // every 'PC' document would match whatever its Analitica.
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a differentiation value while any article row pairs it with the given
     * differentiation, as written by CreateArticuloDiferenciaciones. Both codes must match, so the
     * same value under another differentiation does not block.
     */
    public static Boolean CanDeleteValores(String pPropiedad, String pValor, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Diferenciacion = '" + pBasics.Normalize(pPropiedad) + "' and Valor_Diferenciacion = '" + pBasics.Normalize(pValor) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a modifier value used in ticket line modifiers. Only "main" is queried
     * here, whereas the other ticket checks in this class also query "training".
     */
    public static Boolean CanDeleteModificadorValores(String pModificador, String pValor, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM td_LineasTicketModificadores where Modificador = '" + pBasics.Normalize(pModificador) + "' and ModificadorValor = '" + pBasics.Normalize(pValor) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios tickets.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * The lookup filters tm_ArticulosPacks on Grupo = pGrupo alone, so any pack row in that group
     * blocks the deletion, whichever article owns it.
     */
    public static Boolean CanDeletePackValores(String pCodigo, String pGrupo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosPacks where Grupo = '" + pBasics.Normalize(pGrupo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a pack type while any article's TipoPack holds the code.
     */
    public static Boolean CanDeletePack(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Articulos where TipoPack = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el Tipo de Pack. Se ha utilizado en varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a property value while any tm_ArticulosPropiedades row pairs it with the
     * given property. These are the same per-article rows that DeleteArticulo removes.
     */
    public static Boolean CanDeletePropiedadValores(String pPropiedad, String pValor, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Propiedad = '" + pBasics.Normalize(pPropiedad) + "' and Valor_Propiedad = '" + pBasics.Normalize(pValor) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * A post is identified by zone and post together. Example: deleting post '5' of zone 'Z1' is
     * blocked only by tickets that carry both values; tickets for post '5' of another zone do not
     * count. Both connections are checked.
     */
    public static Boolean CanDeletePuesto(String pZona, String pPuesto, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Zona = '" + pBasics.Normalize(pZona) + "' and Puesto = '" + pBasics.Normalize(pPuesto) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Zona = '" + pBasics.Normalize(pZona) + "' and Puesto = '" + pBasics.Normalize(pPuesto) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * Refuses deleting a tariff in seven lookups, run in this order. Zones, clients and suppliers
     * are checked on "main" only. Ticket headers and document headers are each checked on "main"
     * and then "training".
     */
    public static Boolean CanDeleteTarifa(String pCodigo, Object mContext, Holder<String> Message) {
        Cursor mCursor;

        gsGenericDataSource mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Zones come first, so a tariff that is both assigned to a zone and used on tickets gets
        // the zone message.
        mDataSource.setQuery("SELECT * FROM tm_Zonas where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignada a varias zonas.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Clientes where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios clientes.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        mDataSource.setQuery("SELECT * FROM tm_Proveedores where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios proveedores.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Ticket headers are checked on main, then training.
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasTicket where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("main");
        // Document headers are checked on main, then training; these are the last two lookups.
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        mDataSource = new gsGenericDataSource(mContext);
        mDataSource.setConnectionId("training");
        mDataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Tarifa = '" + pBasics.Normalize(pCodigo) + "'");
        mDataSource.ActivateDataConnection(false);
        mCursor= mDataSource.GetCursor().getCursor();
        if (mCursor.getCount() > 0) {
            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
            Message.value = cCore.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
            return false;
        }
        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        // Forzamos el mensaje a vacio y lo inicializamos en caso de que alguno de los consecutivos lo hubiera usado
        Message.value = "";

        return true;
    }

    /**
     * A mutable one-value box through which the CanDelete methods return their message alongside
     * the Boolean result. The caller creates it, passes it in and reads value afterwards. Every
     * return path of those methods assigns value first, so the initial value never reaches the
     * caller through them.
     */
    public static class Holder<T> {
        /**
         * Public and non-final so the static methods can replace the value in place.
         */
        public T value;
        public Holder(T value) {
            this.value = value;
        }
    }
}
