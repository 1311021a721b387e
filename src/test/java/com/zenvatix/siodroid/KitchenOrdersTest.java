/*
 * Checks how parked and charged tickets reach kitchen devices: two network printers are
 * ServerSockets on the loopback address that collect every byte into a buffer, and a kitchen
 * monitor is an HTTP server that records each request. setUp seeds a tariff with 21% on top of a
 * 10.00 price, three articles in two production groups and a user with all permissions, then loads
 * the device models. Each test opens table 1 in the sale screen through venta, adds articles and
 * parks via order, and then waits on printed text with waitForOrderPrinted. Sockets and servers go
 * into the servers list and are closed after each test.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.insertInto;
import static com.zenvatix.siodroid.Till.waitFor;
import static com.zenvatix.siodroid.Till.tile;
import static com.zenvatix.siodroid.Till.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.server.Common;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Table 1 of the floor plan gets a pizza (kitchen, printer CO1) and a beer (bar, printer CO2) and
 * is parked, the save that sends to the kitchen; reopened, it gets a salad (kitchen) and is parked
 * again. Each printer, a socket on the loopback address, gets its own lines, and the second send
 * only what was added; a kitchen monitor (MON, an HTTP server on the loopback address) gets the
 * order as new, then as an update.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class KitchenOrdersTest {

    /**
     * Everything a test opens that must be closed afterwards; tearDown closes each of them.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();

    /**
     * Rebuilds the schema and clears cached configuration, so each test starts with an empty
     * ticket store and numbering begins again at 01/1.
     */
    @Before
    public void setUp() {
        psCommon.CURRENT_REGION = "1";
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear();
        cTicket.CreateDatabaseConnections();

        insertInto("main", "tm_Impuestos", "Codigo", "1", "Nombre", "IVA 21", "PorImpuesto", 21f, "PorRecargo", 0f, "TIPO_IMPUESTO", "N");
        insertInto("main", "tm_Tarifas", "Codigo", "1", "Nombre", "General", "ImpuestoIncluido", "N", "ImpuestoTarifa", "1", "Estado", "A");
        insertInto("main", "tm_Zonas", "Codigo", "Z1", "Nombre", "Salon", "Tarifa", "1");
        insertInto("main", "tm_PuestosConsumo", "Zona_Codigo", "Z1", "Codigo", "1", "Nombre", "Mesa 1");
        insertInto("main", "tm_Familias", "Codigo", "F1", "Nombre", "Carta", "Visible", "A");
        // production groups: the kitchen prints on CO1, the bar on CO2
        insertInto("main", "tm_GruposProduccion", "Codigo", "G1", "Nombre", "Cocina", "Impresora1", "A", "Impresora2", "I");
        insertInto("main", "tm_GruposProduccion", "Codigo", "G2", "Nombre", "Barra", "Impresora1", "I", "Impresora2", "A");
        article("A1", "Pizza", "G1");
        article("A2", "Cerveza", "G2");
        article("A3", "Ensalada", "G1");
        insertInto("main", "tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        insertInto("main", "ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        // Grants ANA each permission code from 1 to 41, so no screen action is refused for lack of
        // a right.
        for (int p = 1; p <= 41; p++) insertInto("main", "ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        // Cleared so that venta's wait can tell when the sale screen has loaded its ticket.
        cCore.CURRENT_TICKET_CAJA = null;

        // the device models: a network printer (connection kind 3) and a kitchen monitor
        cSecuence.InitializeDevices();
        // Connection kind 3 is the network model; each printer and monitor row added later names
        // one of these models.
        Till.deviceModel("PRT", "PRT90001", "PRT90001", 3f);
        Till.deviceModel("MON", "MON90001", "MON90001", 3f);
        gsDevicesData.LoadDevices();
    }

    @After
    public void tearDown() throws Exception {
        for (AutoCloseable s : servers) s.close();
        // A test that switches to a client terminal must not leave that connection kind to the
        // next test.
        cCore.ConnectionKind = cCore.ConnectionKindEnum.local;
    }

    @Test
    public void eachPrinterGetsItsOwnLinesAndASecondSendOnlyWhatWasAdded() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1"), co2 = printer("CO2");

        // A new ticket (numero -1, no lines yet) becomes ticket 1, the till's first.
        int numero = order(-1, 0, "A1", "A2"); // a new ticket on table 1: pizza and beer, parked
        String kitchen = waitForOrderPrinted(co1, "Pizza"), bar = waitForOrderPrinted(co2, "Cerveza");
        assertTrue(kitchen, kitchen.contains("COCINA") && !kitchen.contains("Cerveza"));
        assertFalse(bar, bar.contains("Pizza"));
        // The saved ticket is read back from the store, not from the screen, to check what was
        // persisted.
        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", numero);
        int codigoCocina = saved.GetCabecera().getCodigoCocina();
        assertTrue("the order gets its kitchen number", codigoCocina > 0);
        assertTrue(kitchen, kitchen.contains("ORDEN " + codigoCocina));
        // Kitchen units equal to each line's one unit mark every line as already sent, which is
        // what lets a later send skip them.
        for (sdTicketLinea l : saved.GetLineasTicket()) assertEquals(l.getCodigoArticulo(), 1f, l.getUnidadesCocina(), 0.001f);

        // the harmless mistake: the table reopened and parked with nothing added sends nothing
        order(numero, 2);
        // Reopening with two existing lines, the expected total runs on from 24.20 to 36.30 after
        // the salad.
        order(numero, 2, "A3"); // then the salad
        // Cutting off the length of the first printout leaves only the bytes of the second send.
        String second = waitForOrderPrinted(co1, "Ensalada").substring(kitchen.length());
        assertFalse(second, second.contains("Pizza"));
        assertTrue(second, second.contains("ORDEN " + codigoCocina));
        // Gives a late bar send time to arrive, so the equality check below would catch it.
        Thread.sleep(500);
        assertEquals("nothing new for the bar", bar, text(co2));
        saved = cTicket.getzTicket(false).GetTicketByCodigo("01", numero);
        assertEquals(3, saved.GetLineasTicket().size());
        for (sdTicketLinea l : saved.GetLineasTicket()) assertEquals(l.getCodigoArticulo(), 1f, l.getUnidadesCocina(), 0.001f);
        // The second send reuses the kitchen number given on the first send.
        assertEquals("the number stays", codigoCocina, (int) saved.GetCabecera().getCodigoCocina());
    }

    /**
     * The same order taken on a client terminal (installation kind 3) of this till's embedded
     * server: the server sends each group's lines once, the client's copy prints nothing more.
     */
    @Test
    public void aClientTerminalsOrderIsSentOnceByTheServer() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1"), co2 = printer("CO2");
        // Port 0 picks a free port on the loopback address, and the listener is registered for
        // closing after the test.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        servers.add(listener);
        com.zenvatix.siodroid.server.ServerRoundTripTest.serveWithClientThreads(listener);
        Common.context = RuntimeEnvironment.getApplication();
        // Installation kind 3 with SERVIDORSIODROID pointing at that listener makes this till a
        // client of the embedded server.
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "3");
        gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", "http://127.0.0.1:" + listener.getLocalPort() + "/");
        cCore.InitializeTickets();

        int numero = order(-1, 0, "A1", "A2");
        String kitchen = waitForOrderPrinted(co1, "Pizza"), bar = waitForOrderPrinted(co2, "Cerveza");
        order(numero, 2); // reopened and parked with nothing added
        order(numero, 2, "A3");
        String second = waitForOrderPrinted(co1, "Ensalada").substring(kitchen.length());
        Thread.sleep(500);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
        // exactly the number of times "Pizza" occurs.
        assertEquals("once", 1, kitchen.split("Pizza", -1).length - 1);
        assertTrue(second, !second.contains("Pizza") && second.contains("Ensalada"));
        assertEquals("once, nothing new for the bar", bar, text(co2));
        assertEquals(1, bar.split("Cerveza", -1).length - 1);
        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", numero);
        assertTrue(saved.GetCabecera().getCodigoCocina() > 0);
        assertEquals(3, saved.GetLineasTicket().size());
        for (sdTicketLinea l : saved.GetLineasTicket()) assertEquals(l.getCodigoArticulo(), 1f, l.getUnidadesCocina(), 0.001f);
    }

    @Test
    public void theKitchenMonitorGetsTheOrderAsNewThenAsAnUpdate() throws Exception {
        List<String> calls = new ArrayList<>();
        StringBuilder stored = new StringBuilder();
        HttpServer monitor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
        // Records each request as method, path and body. It keeps the bodies posted as new and
        // answers new and update with a 200 code; any other path gets the stored bodies as a JSON
        // array.
        monitor.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath(), reply;
            synchronized (calls) {
                calls.add(ex.getRequestMethod() + " " + path + " " + body);
                if (path.equals("/ticket/new")) stored.append(body);
                reply = path.equals("/ticket/new") || path.equals("/ticket/update") ? "{\"Code\":200}" : "[" + stored + "]";
            }
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        monitor.start();
        servers.add(() -> monitor.stop(0));
        // The monitor row's port holds host and port, just as the printer rows do.
        insertInto("main", "t0_Dispositivos", "device_kind", "MON", "device_kind_codigo", "MON", "device_codigo", "MON90001",
                "device_port", "127.0.0.1:" + monitor.getAddress().getPort(), "device_speed", 9600f);

        int numero = order(-1, 0, "A1", "A2");
        waitFor("the order posted as new", () -> count(calls, "POST /ticket/new") == 1);
        order(numero, 2, "A3");
        waitFor("the order posted as an update", () -> count(calls, "POST /ticket/update") == 1);
        synchronized (calls) {
            // The expected sequence is GET, POST new, GET, POST update. The first GET for ticket
            // 01/1 carries an empty body, hence the trailing space.
            assertEquals(calls.toString(), "GET /ticket/01/" + numero + " ", calls.get(0));
            assertTrue(calls.toString(), calls.get(1).contains("Pizza") && calls.get(1).contains("Cerveza") && !calls.get(1).contains("Ensalada"));
            // The update posts the whole order, the earlier pizza as well as the added salad.
            assertTrue(calls.toString(), calls.get(3).startsWith("POST /ticket/update") && calls.get(3).contains("Ensalada") && calls.get(3).contains("Pizza"));
            assertEquals(calls.toString(), 4, calls.size());
        }
    }

    /**
     * Half a pizza (0.5* typed on the keypad before its tile) and a salad: the kitchen slip prints
     * "0,500" before the pizza and "1" before the salad; reopened and parked with nothing added,
     * the table sends nothing more.
     */
    @Test
    public void halfAPortionPrintsItsUnitsWithDecimals() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1");
        // Spanish amounts make the printed units read "0,500" with a comma.
        Till.spanishAmounts();
        pVenta venta = venta(-1);
        View root = venta.getWindow().getDecorView();
        TextView total = venta.findViewById(R.id.cabecera_importe);
        // The "*" key only exists on the numeric keypad; Park2 brings that keypad up when it is
        // not already shown.
        if (key(root, "*") == null) key(root, "Park2").performClick(); // the numeric keypad
        // Typing 0.5 followed by "*" sets the quantity of the next tile tapped.
        for (String k : new String[] {"0", ".", "5", "*"}) key(root, k).performClick();
        tile(root, "A1").performClick();
        // Half a pizza costs 0.5 × 12.10 = 6.05, and adding the salad brings the total to 6.05 +
        // 12.10 = 18.15.
        waitFor("half a pizza", () -> cMain.nFormat.format(6.05).equals(String.valueOf(total.getText())));
        tile(root, "A3").performClick();
        waitFor("and a salad", () -> cMain.nFormat.format(18.15).equals(String.valueOf(total.getText())));
        key(root, "Park").performClick();
        waitFor("the ticket parked", venta::isFinishing);
        String kitchen = waitForOrderPrinted(co1, "Pizza", "Ensalada");
        // Ticket 1 now has two lines, which order needs to expect the right running total.
        order(1, 2); // the harmless mistake: reopened and parked with nothing added
        Thread.sleep(500);
        assertEquals("nothing more", kitchen, text(co1));
        // The units column is padded, so a whole unit prints as "1" followed by spaces before the
        // name.
        assertTrue(kitchen, kitchen.contains("0,500 Pizza") && kitchen.contains("1     Ensalada"));
    }

    /**
     * The production group's options and COMENSALESPRCOCINA: the kitchen group (Agrupado "A",
     * Precios and Cabecera "A") gives pizza and salad a slip each, with the price and the company
     * header; the bar group (TipoImpresion "L", the rest as it comes) prints the beer large, alone;
     * both show the table's 4 diners (the tariff's default).
     */
    @Test
    public void theGroupsOptionsAndTheDinersShapeEachSlip() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1"), co2 = printer("CO2");
        // Agrupado, Precios and Cabecera set to "A" give the kitchen group one slip per line, with
        // prices and the company header.
        exec("UPDATE tm_GruposProduccion SET Agrupado = 'A', Precios = 'A', Cabecera = 'A' WHERE Codigo = 'G1'");
        exec("UPDATE tm_GruposProduccion SET TipoImpresion = 'L' WHERE Codigo = 'G2'");
        // The tariff's default of 4 diners is what the slips print once COMENSALESPRCOCINA is "S".
        exec("UPDATE tm_Tarifas SET DefaultComensales = 4");
        insertInto("main", "t0_Empresa", "NombreComercial", "Bar Pepe", "Direccion", "Calle Mayor 1", "NIF", "B123");
        gsConfigData.SetConfig("CLNT", "COMENSALESPRCOCINA", "S");
        // The price on the slips comes from notCurrecyFormat, which is set up here.
        psCommon.InitializeConverters("#,##0.00", 2, "EUR", true); // as the login does

        order(-1, 0, "A1", "A3", "A2");
        String kitchen = waitForOrderPrinted(co1, "Pizza", "Ensalada"), bar = waitForOrderPrinted(co2, "Cerveza");
        // Two slips give three pieces: whatever comes before the first reset, then one piece for
        // each slip.
        String[] slips = kitchen.split("\u001b@"); // each slip starts with the printer reset
        assertEquals(kitchen, 3, slips.length);
        String price = psCommon.notCurrecyFormat.format(12.10), large = "\u001b!0";
        // The exclusive or requires each slip to hold exactly one of the two kitchen articles.
        for (String slip : new String[] {slips[1], slips[2]})
            assertTrue(slip, slip.contains("Pizza") ^ slip.contains("Ensalada") && slip.contains("Bar Pepe") && slip.contains("Calle Mayor 1") && slip.contains("COMENSALES 4") && slip.contains(price));
        assertTrue(bar, bar.contains("COMENSALES 4") && !bar.contains("Bar Pepe") && !bar.contains(price));
        // The large-print code must appear before the beer's name on the bar printout.
        assertTrue("large lines at the bar", bar.indexOf(large) >= 0 && bar.indexOf(large) < bar.indexOf("Cerveza"));
        assertFalse("default lines in the kitchen", kitchen.contains(large));
    }

    /**
     * KITCHEN_ONLY_TENDERED: the parked table sends nothing; charged, it asks the preparation code
     * (77), which the order then carries to each printer.
     */
    @Test
    public void onlyChargedTicketsReachTheKitchenWithTheirPreparationCode() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1"), co2 = printer("CO2");
        gsConfigData.SetConfig("CLNT", "KITCHEN_ONLY_TENDERED", "S");

        int numero = order(-1, 0, "A1", "A2");
        // After a full second with nothing printed, the parked but uncharged ticket is taken as
        // not sent.
        Thread.sleep(1000);
        assertEquals("parked, not charged: nothing printed", "", text(co1) + text(co2));

        pCobro cobro = ChargedTicketsTest.cobro(venta(numero));
        ChargedTicketsTest.pay(cobro, "", 0); // cash
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        // The preparation code is asked in a dialog; the wait ends once a visible text field is
        // shown in it.
        waitFor("the preparation code asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Till.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), x -> x instanceof EditText && x.isShown()) != null);
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) Till.find(card, x -> x instanceof EditText && x.isShown())).setText("77");
        String aceptar = cobro.getString(R.string.Aceptar);
        Till.find(card, x -> x instanceof TextView && aceptar.equalsIgnoreCase(String.valueOf(((TextView) x).getText())) && x.isShown()).performClick();
        waitFor("the charge ends", cobro::isFinishing);

        String kitchen = waitForOrderPrinted(co1, "Pizza"), bar = waitForOrderPrinted(co2, "Cerveza");
        assertTrue(kitchen, kitchen.contains("ORDEN 77") && !kitchen.contains("Cerveza"));
        assertTrue(bar, bar.contains("ORDEN 77"));
        sdTicket saved = cTicket.getzTicket(false).GetTicketByCodigo("01", numero);
        // The code typed at charge time is stored on the ticket as the CODE_KITCHEN extra.
        assertEquals("77", saved.GetInfoExtraTicket("CODE_KITCHEN").getValor());
        for (sdTicketLinea l : saved.GetLineasTicket()) assertEquals(l.getCodigoArticulo(), 1f, l.getUnidadesCocina(), 0.001f);
    }

    /**
     * The kitchen ticket lists the courses in order with the kitchen texts; a line no kitchen
     * printer serves stays unsent; a sent line deleted afterwards goes out as a cancellation.
     */
    @Test
    public void coursesInOrderUnservedLinesUnsentAndDeletedLinesCancelled() throws Exception {
        ByteArrayOutputStream co1 = printer("CO1"); // no CO2: the bar has no printer here
        // The ticket is built directly in memory as parked ticket 01/7, without the sale screen,
        // and the lines are added between Freeze and UnFreeze.
        sdTicket t = new sdTicket();
        t.Freeze();
        t.GetCabecera().setCaja("01");
        t.GetCabecera().setNumticket(7);
        t.GetCabecera().setEstado("P");
        t.GetCabecera().setZona("Z1");
        t.GetCabecera().setPuesto("1");
        // Pizza is in course 2 and salad in course 1, so the slip must list the salad first; the
        // beer has no course at all.
        sdTicketLinea pizza = line(t, 1, "A1", "Pizza", 1f, "2");
        pizza.setTextoCocina("sin aceitunas");
        line(t, 2, "A3", "Ensalada", 2f, "1");
        sdTicketLinea cerveza = line(t, 3, "A2", "Cerveza", 1f, "");
        t.UnFreeze();

        // Saving the ticket is what triggers the kitchen send; no screen is involved here.
        assertEquals(syTickets.syResult.syOK, syTickets.saveTicketAndUnlock(false, t));
        String out = waitForOrderPrinted(co1, "Pizza");
        assertTrue(out, out.indexOf("Ensalada") < out.indexOf("Pizza") && out.contains("sin aceitunas") && !out.contains("Cerveza"));
        assertEquals(1f, pizza.getUnidadesCocina(), 0.001f);
        // The beer keeps 0 kitchen units because CO2 is never registered in this test.
        assertEquals("no printer for the bar: not sent", 0f, cerveza.getUnidadesCocina(), 0.001f);

        // A line that was sent and then marked "D" is sent again as a cancellation.
        pizza.setEstado("D");
        assertEquals(syTickets.syResult.syOK, syTickets.saveTicketAndUnlock(false, t));
        // Only the text after the first printout is checked, and it must name just the cancelled
        // pizza.
        String cancel = waitForOrderPrinted(co1, "ANULAR").substring(out.length());
        assertTrue(cancel, cancel.contains("Pizza") && !cancel.contains("Ensalada"));
        assertEquals(0f, pizza.getUnidadesCocina(), 0.001f);
        // The reset to 0 kitchen units holds in the stored ticket as well as in memory.
        assertEquals(0f, cTicket.getzTicket(false).GetTicketByCodigo("01", 7).GetLineasTicket().get(0).getUnidadesCocina(), 0.001f);
    }

    private static sdTicketLinea line(sdTicket t, int n, String articulo, String nombre, float unidades, String curso) {
        sdTicketLinea l = t.AddLineaTicket();
        l.setLinea(n);
        l.setEstado("A");
        l.setCodigoArticulo(articulo);
        l.setNombreArticulo(nombre);
        l.setUnidades(unidades);
        l.setOrderCocina(curso);
        return l;
    }

    /**
     * Opens table 1 in the sale screen as the floor plan does (a new ticket, or the parked one by its
     * number, which holds that many lines), taps the article tiles and parks the ticket; returns the
     * ticket's number (the till's first ticket is 01/1).
     */
    private int order(int numero, int lineas, String... articulos) throws Exception {
        // lineas is the number of lines the ticket already holds. Each added article raises it by
        // one, and the expected total becomes 12.10 × lineas: 12.10 after the pizza and 24.20
        // after the beer.
        pVenta venta = venta(numero);
        View root = venta.getWindow().getDecorView();
        TextView total = venta.findViewById(R.id.cabecera_importe);
        for (String a : articulos) {
            tile(root, a).performClick();
            String expected = cMain.nFormat.format(12.10 * ++lineas); // 10.00 + 21% each
            // Waiting for the total after each tap ensures the tile was taken before the next one
            // is tapped.
            waitFor(a + " in the ticket", () -> expected.equals(String.valueOf(total.getText())));
        }
        Screens.shot(venta, "kitchen-" + lineas);
        key(root, "Park").performClick();
        // Parking finishes the screen; that is the save which sends the order.
        waitFor("the ticket parked", venta::isFinishing);
        // A new ticket is always taken to be number 1, which holds only while each test creates a
        // single new ticket.
        return numero < 0 ? 1 : numero;
    }

    /** Table 1 in the sale screen, as the floor plan opens it: a new ticket, or the parked one by its number. */
    private static pVenta venta(int numero) throws Exception {
        Intent toVenta = new Intent(RuntimeEnvironment.getApplication(), pVenta.class);
        toVenta.putExtra("CAJA", "01");
        toVenta.putExtra("CODIGO", Integer.valueOf(numero));
        // Only a new ticket needs zone, table and AUTOCREATE; an existing one is found by till and
        // number.
        if (numero < 0) {
            toVenta.putExtra("ZONA", "Z1");
            toVenta.putExtra("PUESTO", "1");
            toVenta.putExtra("AUTOCREATE", true);
        }
        cCore.CURRENT_TICKET_CAJA = null;
        pVenta venta = Robolectric.buildActivity(pVenta.class, toVenta).setup().get();
        View root = venta.getWindow().getDecorView();
        // The screen has loaded once it has set the current till to "01" and the article tiles are
        // shown.
        waitFor("the ticket and the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root, "A1") != null);
        return venta;
    }

    private ByteArrayOutputStream printer(String slot) throws Exception {
        // Every connection's bytes are appended to this one buffer, under a lock on the buffer
        // itself, so text reads a consistent snapshot.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        servers.add(socket);
        // Accepts connections one after another until the socket is closed; closing it makes
        // accept throw, which ends the thread.
        Thread t = new Thread(() -> {
            try {
                while (!socket.isClosed()) {
                    try (Socket c = socket.accept(); InputStream in = c.getInputStream()) {
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; )
                            synchronized (printed) { printed.write(b, 0, n); }
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if a socket is left open.
        t.setDaemon(true);
        t.start();
        // The device row ties slot CO1 or CO2 to the network printer model at this socket's port.
        insertInto("main", "t0_Dispositivos", "device_kind", slot, "device_kind_codigo", "PRT", "device_codigo", "PRT90001",
                "device_port", "127.0.0.1:" + socket.getLocalPort(), "device_speed", 9600f);
        return printed;
    }

    private static String text(ByteArrayOutputStream printed) {
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    private static String waitForOrderPrinted(ByteArrayOutputStream printed, String... what) throws Exception {
        // Waits until every given word appears in the printout, in any order.
        waitFor(String.join(", ", what) + " printed", () -> java.util.Arrays.stream(what).allMatch(text(printed)::contains));
        // The extra pause lets the rest of the same order arrive before the text is returned.
        Thread.sleep(300); // the rest of that order
        return text(printed);
    }

    private static void exec(String sql) {
        // Runs a raw statement on the "main" connection and releases the data source afterwards.
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery(sql);
        ds.ExecuteSQL();
        ds.Destroy();
    }

    private static int count(List<String> calls, String prefix) {
        // Counts the recorded calls under the same lock the HTTP handler adds them with.
        synchronized (calls) { return (int) calls.stream().filter(c -> c.startsWith(prefix)).count(); }
    }

    private static void article(String codigo, String nombre, String grupo) {
        // Every article sits in family F1 at a 10.00 price on tariff 1; only its production group
        // differs.
        insertInto("main", "tm_Articulos", "Codigo", codigo, "Nombre", nombre, "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S",
                "UnidadDefecto", 1f, "ControlaStock", "N", "GrupoProd", grupo);
        insertInto("main", "tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", codigo, "Importe", 10f);
    }
}
