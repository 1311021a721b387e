/*
 * Runs the installed app with ADMIN given every permission and logs in as ADMIN. The login screen
 * opens, ADMIN's tile is tapped, and a wrong password and then the first one are typed into its
 * dialog. The test then opens maintenance and its US2 page, fills the current, new and repeated
 * password, presses Cambiar and waits for the confirmation box. It checks the stored password and
 * logs in again, where the old password must be refused and the new one accepted. A login counts
 * as accepted when the login activity is finishing.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatix.siodroid.components.cUsuariosAdapterItem;
import com.zenvatix.siodroid.database.cDBUsuarios;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The install data's ADMIN logs in with its first password (1234), changes it in maintenance (US2), and 1234 is then refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AdminPasswordTest {

    @Before
    public void setUp() {
        InstalledApp.setUp();
        cDBUsuarios.CheckPermissionTable(); // as the wizard's end does: ADMIN gets every permission
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void adminChangesItsPasswordAndTheOldOneIsRefused() throws Exception {
        pMenu menu = InstalledApp.start();
        pLoginNew login = login();
        type(password(), "0000"); // a wrong one first: refused
        // The login screen still open after the wrong password means it was refused.
        assertFalse(login.isFinishing());
        type(password(), "1234");
        assertTrue("ADMIN logs in with its first password", login.isFinishing());
        // cMain.USUARIO holds the code of whoever logged in.
        assertEquals("ADMIN", cMain.USUARIO);

        Activity maintenance = InstalledApp.open(InstalledApp.menu(menu, "MAN"));
        Activity page = InstalledApp.open(InstalledApp.menu(maintenance, "US2"));
        List<EditText> fields = new ArrayList<>(); // current, new, new again
        // The predicate adds each shown EditText and then yields false, so find never stops early
        // and visits the whole tree; the fields end up in traversal order.
        Till.find(page.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown() && fields.add((EditText) v) && false);
        fields.get(0).setText("1234");
        fields.get(1).setText("4321");
        fields.get(2).setText("4321");
        String cambiar = cCommon.getLanguageString(R.string.Cambiar);
        // The button is matched by its localized text, ignoring case, and only while shown.
        Till.find(page.getWindow().getDecorView(), v -> v instanceof TextView && cambiar.equalsIgnoreCase(String.valueOf(((TextView) v).getText())) && v.isShown()).performClick();
        String done = cCommon.getLanguageString(R.string.La_contrasenya_se_ha_cambiado_correctamente_);
        // Waits until a box is up whose text equals the localized success message.
        InstalledApp.waitFor("the change is confirmed", () -> InstalledApp.box() != null
                && Till.find(InstalledApp.box().getWindow().getDecorView(), v -> v instanceof TextView && done.contentEquals(((TextView) v).getText())) != null);
        // DISTINCT folds any ADMIN rows into one value per password, so a single "Password=4321"
        // means every ADMIN row holds the new one.
        assertEquals("[Password=4321]", String.valueOf(Till.rowValues("main", "SELECT distinct Password FROM ts_Usuarios where Codigo = 'ADMIN'")));

        login = login();
        type(password(), "1234");
        assertFalse("the old password is refused", login.isFinishing());
        type(password(), "4321");
        assertTrue(login.isFinishing());
    }

    /** The login screen as the floor plan opens it, ADMIN's tile tapped. */
    private static pLoginNew login() {
        Intent toLogin = new Intent(RuntimeEnvironment.getApplication(), pLoginNew.class).putExtra("INSIDEPLANO", true);
        pLoginNew login = Robolectric.buildActivity(pLoginNew.class, toLogin).setup().get();
        Till.find(login.getWindow().getDecorView(), v -> v instanceof cUsuariosAdapterItem && "ADMIN".equals(((cUsuariosAdapterItem) v).getCodigo())).performClick();
        // Idling lets the tile's click show the password dialog before password() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static EditText password() {
        // Takes the first EditText of the latest dialog, the password field of the box opened by
        // the tile.
        return Till.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText);
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // The Done action submits the text as the keyboard's Done key would; idling lets the
        // outcome run before the caller checks it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
