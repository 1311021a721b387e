package com.zenvatix.siodroid.server;

import static com.zenvatix.siodroid.Till.waitFor;
import static com.zenvatix.siodroid.Till.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.pMantenimientosLauncher;
import com.zenvatix.siodroid.pSincronizar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A client terminal finds the server in the list of the server page (the server announces itself
 * by UDP on port 55128), keeps the address the list gives, and downloads the data from it in the
 * sync screen. The server is the embedded one on this machine (HTTP on port 8080).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ServerFinderSyncTest {

    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Common.context = app;
        gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = app;
        // Static contexts, schema, domains, installation kind 3 and tickets are all prepared
        // before the page is built in the test.
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "3");
        cCore.InitializeTickets();

        // the server terminal's embedded server: one ClientThread per connection, as ServerThread does
        listener = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress());
        ServerRoundTripTest.serveWithClientThreads(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Port 8080 is fixed, so it must be released before another test binds it.
        listener.close();
    }

    @Test
    public void serverPickedFromTheListGivesTheData() throws Exception {
        // The LAUNCH extra carries the enum's ordinal, so the page that opens depends on the order
        // of AssistPagesEnum.
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), pMantenimientosLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.SiodroidServer.ordinal());
        pMantenimientosLauncher page = Robolectric.buildActivity(pMantenimientosLauncher.class, toPage).setup().get();
        // The Bt_Servidor editor's component reference is a gsAbstractEditBaseControl. Its
        // component is a view, and the first Button inside that view is clicked.
        button((View) ((gsAbstractEditBaseControl) editor(page, "Bt_Servidor").getComponentReference()).getComponent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Before any announcement the list holds only the waiting row; clicking it must leave the
        // dialog open.
        list.performItemClick(list.getChildAt(0), 0, 0); // the "waiting" line: nothing happens
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        try (DatagramSocket announce = new DatagramSocket()) { // what the server's Core sends
            // The message is sent as UTF-8 bytes to the loopback address on the announcement port.
            byte[] m = "SIODROID/Server".getBytes("UTF-8");
            announce.send(new DatagramPacket(m, m.length, InetAddress.getLoopbackAddress(), 55128));
        }
        waitFor("the server is listed", () -> {
            ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            return l.getCount() == 1 && "127.0.0.1".equals(l.getItemAtPosition(0));
        });
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The picked address lands in the field with a trailing "/" added.
        waitFor("the address is in the field", () -> "127.0.0.1/".equals(editor(page, "Edt_Servidor").GetCurrentValue()));

        // Back on a changed page brings up the boxes tapped next: one to keep the server, then one
        // offering to synchronise.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("Aceptar"); // keep the changed server
        tap(cCommon.getLanguageString("Main_Sincronizar")); // and synchronise now
        waitFor("the page closes", page::isFinishing);
        // The setting is stored exactly as the field showed it.
        assertEquals("127.0.0.1/", gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID"));

        // The intent the page started is used to build pSincronizar, so the sync screen gets the
        // same extras.
        Intent toSync = shadowOf(page).getNextStartedActivity();
        assertEquals(pSincronizar.class.getName(), toSync.getComponent().getClassName());
        pSincronizar sync = Robolectric.buildActivity(pSincronizar.class, toSync).setup().get();
        sync.findViewById(R.id.sincronizar_aceptar).performClick();
        waitFor("the data is downloaded and the sync screen closes", sync::isFinishing);
    }

    /** Taps the button with that caption in the box on top, once it is there. */
    private static void tap(String caption) throws Exception {
        // The wait only reports whether the caption exists, so the view is looked up again to
        // click it.
        waitFor("a box with " + caption, () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), caption) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), caption).performClick();
    }

    /**
     * Reads the page's private aSDR field by reflection, then looks up the named editor in its
     * "main" data view without creating it.
     */
    private static gsEditor editor(pMantenimientosLauncher page, String name) {
        aSiodroidServer server = ReflectionHelpers.getField(page, "aSDR");
        return server.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName(name);
    }

    /**
     * Returns the first Button found in Till.find's walk of the tree.
     */
    private static View button(View v) {
        return find(v, x -> x instanceof Button);
    }

    /**
     * The text is compared through String.valueOf, so a null text is matched as "null".
     */
    private static View withText(View v, String text) {
        return find(v, x -> x instanceof TextView && text.equals(String.valueOf(((TextView) x).getText())));
    }
}
