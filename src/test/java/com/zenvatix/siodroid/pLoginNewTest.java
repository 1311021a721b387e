/*
 * Builds the schema, then adds two users to ts_Usuarios: ANA with state "A" and password "1234",
 * and OLD with state "B". It then drives pLoginNew through its real views. Grid items are found by
 * walking the view tree for a cUsuariosAdapterItem with the wanted code, and the password field is
 * the first EditText in the latest dialog. A wrong password leaves the activity open; the right
 * one finishes it with RESULT_LOGGED and sets cMain.USUARIO. The main looper is idled after each
 * click and each editor action, so work posted to it runs before the assertions.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.components.cUsuariosAdapterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The login grid lists the active users; one with a password logs in only once it is typed right,
 * and the login answers RESULT_LOGGED with that user as the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class pLoginNewTest {

    @Before
    public void setUp() {
        // The tables must exist before the inserts below, and cDominios is initialised before the
        // activity is built in the test.
        SchemaDatabase.create();
        cDominios.Initialize();

        // The source is bound to the "main" connection and opened on the ts_Usuarios query before
        // Insert is called on it.
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM ts_Usuarios");
        ds.ActivateDataConnection(false);
        ds.Insert("ts_Usuarios", user("ANA", "Ana", "1234", "A"));
        ds.Insert("ts_Usuarios", user("OLD", "Old", "", "B")); // not active: not listed
        // The connection is closed and the source destroyed before the test builds the activity.
        ds.CloseDataConnection();
        ds.Destroy();
    }

    /**
     * Builds one ts_Usuarios row from the four given values, with TipoAcceso always "N". An empty
     * password is stored as "" and not as null.
     */
    private static ContentValues user(String codigo, String nombre, String password, String estado) {
        ContentValues u = new ContentValues();
        u.put("Codigo", codigo);
        u.put("Nombre", nombre);
        u.put("Password", password);
        u.put("Estado", estado);
        u.put("TipoAcceso", "N");
        return u;
    }

    @Test
    public void userWithPasswordLogsInOnlyWithTheRightOne() {
        ActivityController<pLoginNew> c = Robolectric.buildActivity(pLoginNew.class).setup();
        pLoginNew login = c.get();
        View root = login.getWindow().getDecorView();
        // OLD has Estado "B", so the grid has no item with that code and the search returns null.
        assertNull(item(root, "OLD"));
        item(root, "ANA").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText password = passwordField();
        password.setText("9999");
        // IME_ACTION_DONE submits the typed text as the keyboard's done key would.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // "9999" does not match the stored "1234", so the login must stay open.
        assertFalse(login.isFinishing());

        password.setText("1234");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(pLoginNew.RESULT_LOGGED, shadowOf(login).getResultCode());
        assertEquals("ANA", cMain.USUARIO);
    }

    /**
     * Depth-first walk that returns the first matching item in child order, or null when no view
     * in the tree matches.
     */
    private static cUsuariosAdapterItem item(View v, String codigo) {
        if (v instanceof cUsuariosAdapterItem && codigo.equals(((cUsuariosAdapterItem) v).getCodigo()))
            return (cUsuariosAdapterItem) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cUsuariosAdapterItem f = item(((ViewGroup) v).getChildAt(i), codigo);
                if (f != null) return f;
            }
        return null;
    }

    /** The password card is the latest dialog shown. */
    private static EditText passwordField() {
        // ShadowDialog.getLatestDialog gives the dialog shown most recently; the first EditText in
        // its decor view is taken.
        EditText e = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(e);
        return e;
    }

    /**
     * Same depth-first walk as item, returning the first EditText found or null.
     */
    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
