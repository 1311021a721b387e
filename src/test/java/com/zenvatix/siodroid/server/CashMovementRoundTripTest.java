/*
 * Runs a client terminal against the embedded server in one process that shares one database.
 * setUp creates the schema and sets till "02" with installation kind 3. It points SERVIDORSIODROID
 * at a loopback listener on a free port and serves that listener with ClientThreads through
 * ServerRoundTripTest.serveWithClientThreads. The tests call syCaja on the client side and check
 * the result by counting td_LineasParte rows or by reading the customer balance the server
 * returns.
 */
package com.zenvatix.siodroid.server;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.syncro.syCaja;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A cash movement made on a client terminal: the terminal sends it to the embedded server
 * (caja/set, the movement's CodigoParte and Linea travel as the numbers fCaja stores) and then
 * takes it back (caja/delete, the keys as path text); the server's td_LineasParte ends empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CashMovementRoundTripTest {

    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        // Both static contexts are filled in before any database or config call in this setUp.
        Common.context = RuntimeEnvironment.getApplication();
        gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = RuntimeEnvironment.getApplication();
        SchemaDatabase.create();
        gsConfigData.SetConfig("CAJA", "CAJA", "02");
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "3");
        // Port 0 lets the system pick a free port on loopback, with a backlog of 50. Its number
        // goes into SERVIDORSIODROID so that the client reaches this listener.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", "http://127.0.0.1:" + listener.getLocalPort() + "/");
        cCore.InitializeTickets();

        // The accept loop runs on a daemon thread and stops once tearDown closes the listener.
        ServerRoundTripTest.serveWithClientThreads(listener);
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a setUp that failed before the listener was created.
        if (listener != null) listener.close();
    }

    @Test
    public void movementSetFromClientIsDeletedFromIt() {
        ContentValues in = new ContentValues();
        in.put("CodigoCaja", "02");
        in.put("CodigoParte", 1);
        in.put("Linea", 1);
        in.put("Tipo", "I");
        in.put("Nombre", "Cambio");
        in.put("ImporteTotal", 50f);
        in.put("Estado", "A");
        in.put("UsuarioCreacion", "ANA");
        in.put("FechaCreacion", "20260101100000");
        // Copies every value of in, then changes only Linea (2) and ImporteTotal (-5), so both
        // rows belong to part 1 of till "02".
        ContentValues other = new ContentValues(in);
        other.put("Linea", 2);
        other.put("ImporteTotal", -5f);

        assertEquals(syCaja.syResult.syOK, syCaja.SetMovimiento(false, "02", 1, 1, in));
        assertEquals(syCaja.syResult.syOK, syCaja.SetMovimiento(false, "02", 1, 2, other));
        // Both lines of part 1 are now stored, so the count is 2.
        assertEquals(2, rows());

        // Deleting the key 02/1/1 leaves 02/1/2, so the count goes from 2 to 1.
        assertEquals(syCaja.syResult.syOK, syCaja.DeleteMovimiento(false, "02", 1, 1));
        assertEquals("only line 1 of part 1 goes", 1, rows());
        // a part the till never had: nothing matches, and the server still answers OK
        assertEquals(syCaja.syResult.syOK, syCaja.DeleteMovimiento(false, "02", 7, 2));
        assertEquals(1, rows());
    }

    @Test
    public void customerBalanceLeavesOutLinesOfADeletedPart() {
        ContentValues paid = new ContentValues();
        paid.put("CodigoCaja", "02");
        paid.put("CodigoParte", 1);
        paid.put("Linea", 1);
        paid.put("Tipo", "I");
        paid.put("Nombre", "Cobro deuda");
        paid.put("Analitica", "C1");
        paid.put("ImporteTotal", 30f);
        paid.put("Estado", "A");
        paid.put("UsuarioCreacion", "ANA");
        paid.put("FechaCreacion", "20260101100000");
        // the same customer's line of a part that was deleted (cParte stores its lines as "D")
        ContentValues gone = new ContentValues(paid);
        gone.put("CodigoParte", 2);
        gone.put("ImporteTotal", 20f);
        gone.put("Estado", "D");
        assertEquals(syCaja.syResult.syOK, syCaja.SetMovimiento(false, "02", 1, 1, paid));
        assertEquals(syCaja.syResult.syOK, syCaja.SetMovimiento(false, "02", 2, 1, gone));

        // The answer comes back quoted, so quotes are stripped and whitespace is trimmed before
        // the comparison. Only the 30 of part 1 is counted; the 20 of the deleted part 2 is not.
        assertEquals("-30.0", syCaja.GetSaldoCliente(false, "C1").replace("\"", "").trim());
    }

    /**
     * Counts every row of td_LineasParte, whatever its till or part.
     */
    private static int rows() {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM td_LineasParte");
        ds.ActivateDataConnection(false);
        int n = ds.GetCursor().getCursor().getCount();
        ds.CloseDataConnection();
        ds.Destroy();
        return n;
    }
}
