package com.zenvatix.siodroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdZona;
import com.zenvatix.siodroid.commons.syncro.syPuestos;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A client terminal and the embedded server on this machine: the terminal points at the server by
 * its setting (CAJA/SERVIDORSIODROID, installation kind 3) and talks to it over HTTP on port 8080.
 * Both ends share one database here, so the ticket is posted the way syTickets posts it (no local
 * save) and then looked for in the tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

    private Application app;
    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Common.context = app;
        // as the app's content providers prepare the databases
        gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = app;
        SchemaDatabase.create();

        gsConfigData.SetConfig("CAJA", "CAJA", "02");
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "3");
        gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", "http://127.0.0.1:8080/");
        // Tickets are initialised only after all three CAJA settings are stored.
        cCore.InitializeTickets();
    }

    @After
    public void tearDown() throws Exception {
        if (listener != null) listener.close();
        // Covers the ServerThread test, where the listening socket is Common.serverSocket rather
        // than listener; closing it frees port 8080.
        if (Common.serverSocket != null) Common.serverSocket.close();
    }

    /**
     * Binds port 8080 because the configured URL names that port.
     */
    private void serveWithClientThreads() throws Exception {
        listener = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress());
        serveWithClientThreads(listener);
    }

    /** What ServerThread does with each connection it accepts: one ClientThread per socket, until the listener closes. */
    public static void serveWithClientThreads(ServerSocket listener) {
        // Each accepted socket gets its own started ClientThread. Any exception, including the one
        // accept throws once the listener is closed, ends the loop.
        Thread accept = new Thread(() -> {
            try {
                while (true) new ClientThread(listener.accept()).start();
            } catch (Exception closed) {
                // listener closed by tearDown
            }
        });
        // Daemon, so a loop still blocked in accept cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    @Test
    public void clientDownloadsMasterDataAndServerHoldsTheTicketItWasSent() throws Exception {
        ContentValues zona = new ContentValues();
        zona.put("Codigo", "Z1");
        zona.put("Nombre", "Terraza");
        zona.put("Tarifa", "T1");
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection(false);
        // The zone row is written before the server starts, so the download below must return it.
        ds.Insert("tm_Zonas", zona);
        ds.CloseDataConnection();
        ds.Destroy();

        serveWithClientThreads();
        // The client's base URL equals the configured SERVIDORSIODROID value.
        assertEquals("http://127.0.0.1:8080/", cCommon.URL);

        Object zonas = syPuestos.getZonas();
        // The message shows what came back when the result is not an sdZona array.
        assertTrue(String.valueOf(zonas), zonas instanceof sdZona[]);
        assertEquals(1, ((sdZona[]) zonas).length);
        assertEquals("Terraza", ((sdZona[]) zonas)[0].Nombre);

        sdTicket ticket = new sdTicket();
        ticket.GetCabecera().setCaja("02");
        ticket.GetCabecera().setNumticket(7);
        ticket.GetCabecera().setEstado("A");
        ticket.GetCabecera().setZona("Z1");
        // Holder keys match the names array given to doPost: Training "N" and the ticket
        // serialised by Gson.
        JSONObject holder = new JSONObject();
        holder.put("Training", "N");
        holder.put("Ticket", new Gson().toJson(ticket, sdTicket.class));

        String result = RestClient.doPost(cCommon.URL + "tickets/saveticket", holder, new String[]{"Training", "Ticket"});

        // The server answers with the JSON string "OK" followed by a newline.
        assertEquals("\"OK\"\n", result);
        assertTrue(hasTicket("02", "7", "Z1"));
    }

    /**
     * Scans every header row and is true if any row matches till, code and zone; the code is
     * compared as text, so ticket number 7 is matched as "7".
     */
    private static boolean hasTicket(String caja, String codigo, String zona) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM td_CabecerasTicket");
        ds.ActivateDataConnection(false);
        boolean found = false;
        Cursor c = ds.GetCursor().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            found |= caja.equals(c.getString(c.getColumnIndex("Caja")))
                    && codigo.equals(c.getString(c.getColumnIndex("Codigo")))
                    && zona.equals(c.getString(c.getColumnIndex("Zona")));
        }
        ds.CloseDataConnection();
        ds.Destroy();
        return found;
    }

    @Test
    public void serverWithoutServerLicenceAnswersNoRequest() throws Exception {
        // The static service intent, server address and both NTIMES counters are set before
        // ServerThread starts.
        Core.SERVICEINTENT = new Intent(app, Core.class);
        Common.SERVERIP = InetAddress.getLoopbackAddress().getHostAddress();
        ServerThread.NTIMES = 0;
        ServerThread.NTIMES2 = 0;
        Thread server = new Thread(new ServerThread());
        server.start();

        Socket socket = null;
        // Up to 50 attempts 100 ms apart, about 5 seconds in all, because the server binds on its
        // own thread.
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), 8080);
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        assertNotNull(socket);
        // A 3-second read timeout keeps a silent server from blocking the read forever.
        socket.setSoTimeout(3000);
        OutputStream out = socket.getOutputStream();
        // A minimal HTTP/1.1 GET for the zone list with a Host header, the kind of request that
        // the first test's server answers.
        out.write("GET /zonas/getlist/02 HTTP/1.1\r\nHost: x\r\n\r\n".getBytes("UTF-8"));
        out.flush();

        InputStream in = socket.getInputStream();
        int first;
        try {
            // -1 is end of stream: the server closed the connection without sending a byte.
            first = in.read();
        } catch (IOException noReply) {
            // timed out, or reset once the server let the connection go
            first = -1;
        }
        socket.close();
        // Waits up to 5 seconds for the thread; isAlive then shows whether it ended.
        server.join(5000);

        assertEquals(-1, first);
        assertFalse(server.isAlive());
    }
}
