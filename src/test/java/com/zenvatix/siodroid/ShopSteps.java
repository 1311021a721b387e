package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** A fresh shop as SaleScreensTest makes it (a coffee at 10.00 + 21%, cash, user ANA, till 01, open shift) and the steps the screen tests share. */
final class ShopSteps {

    private ShopSteps() {
    }

    static void openShop() {
        psCommon.CURRENT_REGION = "1";
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear();
        cTicket.CreateDatabaseConnections();
        insert("tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insert("tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insert("tm_Zonas", "Codigo", "Z1", "Nombre", "Barra", "Tarifa", "1");
        insert("tm_Familias", "Codigo", "F1", "Nombre", "Bebidas", "Visible", "A");
        insert("tm_Articulos", "Codigo", "A1", "Nombre", "Cafe", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 1f, "ControlaStock", "N");
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;
    }

    static void insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Float) v.put((String) pairs[i], (Float) pairs[i + 1]);
            else v.put((String) pairs[i], (String) pairs[i + 1]);
        }
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection(false);
        assertTrue(table, ds.Insert(table, v));
        ds.CloseDataConnection();
        ds.Destroy();
    }

    /** The rows a query on the given connection returns. */
    static List<ContentValues> rows(String connection, String sql) {
        List<ContentValues> out = new ArrayList<>();
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.setQuery(sql);
        ds.ActivateDataConnection(false);
        Cursor c = ds.GetCursor().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            out.add(v);
        }
        ds.CloseDataConnection();
        ds.Destroy();
        return out;
    }

    /** Lets the screen's timers and background work run until the condition holds. */
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        return null;
    }
}
