package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static com.zenvatix.siodroid.Till.insert;
import static com.zenvatix.siodroid.Till.insertInto;
import static com.zenvatix.siodroid.Till.key;
import static com.zenvatix.siodroid.Till.tile;
import static com.zenvatix.siodroid.Till.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridViewItem;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.components.cTicketAdapterItemV2;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.database.cPersistMedios;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * Tickets charged through the sale and charge screens: their stored state, the search, the
 * credit note, the X and the Z; the Minus key; the ticket and shift previews.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ChargedTicketsTest {

    @Before
    public void setUp() {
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
        insert("tm_Articulos", "Codigo", "A2", "Nombre", "Te", "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A", "Visible", "S", "UnidadDefecto", 2f, "ControlaStock", "N");
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", 10f);
        insert("tm_TarifasArticulos", "Codigo_Tarifa", "1", "Codigo_Articulo", "A2", "Importe", 5f);
        insert("tm_MediosPago", "Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A");
        insert("tm_MediosPago", "Codigo", "2", "Nombre", "Tarjeta", "Tipo", "T", "Estado", "A");
        insert("t0_Empresa", "NombreComercial", "Bar Sol", "Direccion", "Calle Mayor 1");
        insert("ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N");
        for (int p = 1; p <= 41; p++) insert("ts_PermisosUsuario", "Codigo_Usuario", "ANA", "Codigo_Permiso", String.valueOf(p), "Estado", "A");
        gsConfigData.SetConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ANA";
        cPersistMedios.Initialize();
        cPersistFamilias.Initialize();
        cCore.CURRENT_TICKET_CAJA = null;
        // the amount formats start-up sets (cSecuence)
        Till.spanishAmounts();
    }

    private ServerSocket printerSocket;

    @After
    public void tearDown() throws Exception {
        if (printerSocket != null) printerSocket.close(); // ends the printer's accept loop
    }

    @Test
    public void chargedTicketsStayChargedAndReachTheSearchTheReprintTheCreditNoteTheXAndTheZ() throws Exception {
        charge(venta("A1", "A1"), null); // 24.20 in cash
        charge(venta("A1"), "5"); // 12.10: 5.00 by card, the rest in cash
        java.util.List<ContentValues> rows = Till.rowValues("main", "SELECT * FROM td_CabecerasTicket order by Codigo");
        assertEquals(2, rows.size());
        for (ContentValues r : rows) assertEquals("a charged ticket stays charged: " + r, "A", r.getAsString("Estado"));
        assertEquals(2, cTicket.getzTicket(false).GetTicketByCodigo("01", 2).GetPagosTicket().size());
        assertEquals("nothing is left parked", 0, cTicket.getzTicket(false).GetTicketsAparcados().length);
        // the X counts both; the Z closes them
        ZData x = cZReport.GenerateZInsideThread(cZReport.ZKIND.X, false, false, null, 0, false);
        assertEquals(36.30f, x.total, 0.001f);
        cZReport.CloseAllZReports(true, null);
        assertEquals(0, Till.rowValues("main", "SELECT * FROM td_CabecerasTicket where ReportZ is null or ReportZ = 0").size());

        // the search card (as the sale screen's Buscar opens it) lists both; the first one is refunded from there
        pVenta v3 = venta("A1");
        com.zenvatix.siodroid.helpers.cBusqueda busqueda = new com.zenvatix.siodroid.helpers.cBusqueda(v3, v3);
        busqueda.setCardKind(com.zenvatix.siobase.common.pEnum.CardKind.Unbound);
        busqueda.setCardParent(v3);
        busqueda.CreateLayout("main");
        shadowOf(Looper.getMainLooper()).idle();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(card, v -> v instanceof Button && "Busc. Tickets".contentEquals(((Button) v).getText())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> tickets = (AdapterView<?>) find(card, v -> v instanceof GridView && v.isShown() && ((GridView) v).getCount() > 0
                && find(v, t -> t instanceof TextView && "01-0000001".contentEquals(((TextView) t).getText())) != null);
        assertEquals(2, tickets.getCount());
        int first = 0; // 01-0000001, 24.20 (two tickets of the same second may come in either order)
        while (find(tickets.getChildAt(first), t -> t instanceof TextView && "01-0000001".contentEquals(((TextView) t).getText())) == null) first++;
        tickets.performItemClick(tickets.getChildAt(first), first, tickets.getItemIdAtPosition(first));
        shadowOf(Looper.getMainLooper()).idle();
        ListView preview = (ListView) find(card, v -> v instanceof ListView);
        waitFor("the selected ticket's preview", () -> preview.getAdapter() != null && preview.getAdapter().getCount() > 0);
        AdapterView<?> toolbar = (AdapterView<?>) find(card, v -> v instanceof GridView && find(v, t -> t instanceof TextView && "Abonar".contentEquals(((TextView) t).getText())) != null);
        // reprinted from there, to the till's printer (a loopback socket)
        ByteArrayOutputStream printed = printer();
        gsConfigData.SetConfig("CLNT", "FORMATO", "1"); // the ticket format the wizard sets
        int imprimir = 0;
        while (find(toolbar.getChildAt(imprimir), t -> t instanceof TextView && "Imprimir".contentEquals(((TextView) t).getText())) == null) imprimir++;
        toolbar.performItemClick(toolbar.getChildAt(imprimir), imprimir, toolbar.getItemIdAtPosition(imprimir));
        waitFor("the reprinted ticket", () -> text(printed).contains("Cafe") && text(printed).matches("(?s).*24[.,]20.*"));
        Thread user = Till.answerBoxes(Till.loopers());
        toolbar.performItemClick(toolbar.getChildAt(2), 2, toolbar.getItemIdAtPosition(2)); // Abonar
        waitFor("the credit note is stored", () -> Till.rowValues("main", "SELECT * FROM td_CabecerasTicket where Tipo = 'A'").size() == 1);
        user.interrupt();
        ContentValues abono = Till.rowValues("main", "SELECT * FROM td_CabecerasTicket where Tipo = 'A'").get(0);
        assertEquals("A", abono.getAsString("Estado"));
        assertEquals(-24.20f, abono.getAsFloat("Importe"), 0.001f);

        // the shift's preview (its email and close screen)
        assertFalse(cParte.PreviewParte(cParte.GetParteByCodigo("01", cTicket.Get_Parte_Caja_Open(false)), 0).isEmpty());
        // the ticket's preview (its email, Visualizar)
        assertFalse(cTicket.getzTicket(false).PreviewTicket(cTicket.getzTicket(false).GetTicketByCodigo("01", 1), 1, false, 0).isEmpty());
    }

    @Test
    public void theShiftsEmailAttachesItsPdf() throws Exception {
        charge(venta("A1"), null);
        // the shift closed as the close screen (cCajaCierre) closes it
        com.zenvatix.siodroid.commons.persistence.sdParte parte = cParte.GetParteByCodigo("01", cTicket.Get_Parte_Caja_Open(false));
        cParte.FillParteParaCerrar(parte);
        parte.GetCabecera().setEstado("A");
        cParte.CerrarParte(parte);
        cParte.SaveParte(parte);
        Intent toCaja = new Intent(RuntimeEnvironment.getApplication(), pCaja.class);
        toCaja.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
        pCaja caja = Robolectric.buildActivity(pCaja.class, toCaja).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = caja.getWindow().getDecorView();
        AdapterView<?> partes = (AdapterView<?>) find(root, v -> v instanceof GridView && v.isShown() && ((GridView) v).getCount() > 0
                && find(v, t -> t instanceof TextView && "01".contentEquals(((TextView) t).getText())) != null);
        partes.performItemClick(partes.getChildAt(0), 0, partes.getItemIdAtPosition(0)); // the closed shift
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenu menu = new RoboMenu(caja); // the action bar's menu, opened
        caja.onCreateOptionsMenu(menu);
        RoboMenuItem email = null;
        for (int i = 0; i < menu.size(); i++)
            if (cCommon.getLanguageString(R.string.email).contentEquals(menu.getItem(i).getTitle())) email = (RoboMenuItem) menu.getItem(i);
        email.click();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(caja).getNextStartedActivity();
        assertNotNull("the mail apps are offered", chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("the shift's PDF is attached", pdf);
        byte[] head = new byte[5];
        try (InputStream in = new java.io.FileInputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), pdf.getLastPathSegment()))) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void minusLowersALine() throws Exception {
        pVenta venta = venta("A2"); // two teas on one line
        View root = venta.getWindow().getDecorView();
        View line = find(root, v -> v instanceof cTicketAdapterItemV2 && ((cTicketAdapterItemV2) v).getTicketLinea() != null);
        sdTicketLinea te = ((cTicketAdapterItemV2) line).getTicketLinea();
        assertEquals(2f, te.getUnidades(), 0.001f);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        key(root, "Minus").performClick();
        waitFor("one tea left", () -> te.getUnidades() == 1f);
        sdTicket ticket = te.TicketRef;
        assertEquals(2, ticket.GetLineasTicket().size());
        assertEquals("the tea taken off stays as a discarded line", "D", ticket.GetLineasTicket().get(1).getEstado());
        assertEquals(1f, ticket.GetLineasTicket().get(1).getUnidades(), 0.001f);
        waitFor("the total follows", () -> Math.abs(ticket.GetCabecera().getImporte() - 6.05f) < 0.001f);
    }

    @Test
    public void aChangeBeforeThePreviewIsBuiltReachesEveryListener() throws Exception {
        sdTicket ticket = new sdTicket();
        cTicketPreview preview = new cTicketPreview(RuntimeEnvironment.getApplication());
        preview.CreateVisualComponent(new LinearLayout(RuntimeEnvironment.getApplication()));
        preview.ShowTicket(ticket, null); // its first rendering is not on screen yet: it detaches on the first change
        int[] heard = new int[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            ticket.addOnTicketListener(new sdTicket.OnTicketListener() {
                public void onTicketChanged(sdTicket t) { heard[n]++; }
                public void onLineaAdded(sdTicketLinea l) { }
                public void onCobroAdded(sdTicketPago c) { }
                public void onInfoExtraAdded(sdTicketInfoExtra e) { }
            });
        }
        ticket.doMessage();
        assertEquals(1, heard[0]);
        assertEquals(1, heard[1]);
        waitFor("the preview is built", () -> preview.GetAdapter() != null);
    }

    @Test
    public void aVoucherSlipShowsItsCodeAndAmount() throws Exception {
        ByteArrayOutputStream printed = printer();
        gsConfigData.SetConfig("CLNT", "FORMATO", "1"); // the ticket format the wizard sets
        insert("tm_MediosPago", "Codigo", "3", "Nombre", "Vale", "Tipo", "V", "Estado", "A");
        cPersistMedios.Initialize();
        pVenta venta = venta("A1", "A1"); // 24.20
        pCobro cobro = cobro(venta);
        pay(cobro, "30", 0); // 30.00 in cash
        Thread user = Till.answerBoxes(Till.loopers());
        pay(cobro, "", 2); // the 5.80 over becomes a voucher, and the ticket ends
        waitFor("the charge ends", cobro::isFinishing);
        user.interrupt();
        waitFor("the voucher slip", () -> text(printed).contains("VALE"));
        String out = text(printed).substring(text(printed).indexOf("VALE"));
        assertTrue(out, out.contains("0010000001")); // kind 0, till 01, ticket 1
        assertTrue(out, out.matches("(?s).*5[.,]80.*"));

        // redeemed in a second sale (12.10: the voucher's 5.80, the rest in cash): the voucher is then used
        pVenta second = venta("A2");
        pCobro cobro2 = cobro(second);
        pay(cobro2, "10000001", 2); // its code as the keypad takes it (no leading zeros), Vale
        waitFor("the voucher's line", () -> cobro2.findViewById(R.id.cobro_lineascobro) != null
                && find(cobro2.findViewById(R.id.cobro_lineascobro), t -> t instanceof TextView && String.valueOf(((TextView) t).getText()).matches(".*5[.,]80.*")) != null);
        pay(cobro2, "", 0);
        cobro2.findViewById(R.id.buttonFinalizar).performClick();
        waitFor("the charge ends", cobro2::isFinishing);
        waitFor("the voucher is used", () -> Till.rows("main", "SELECT * FROM td_CobrosTicket where CodigoTicket = '1' and Estado = 'U'") == 1);
        assertEquals(5.80f, Till.rowValues("main", "SELECT * FROM td_CobrosTicket where CodigoTicket = '2' and Vale = '0010000001'").get(0).getAsFloat("Importe"), 0.001f);

        // a third sale cannot redeem it again
        pCobro cobro3 = cobro(venta("A1"));
        pay(cobro3, "10000001", 2);
        waitFor("the voucher is refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t -> t instanceof TextView && "Vale no localizado".contentEquals(((TextView) t).getText())) != null);
    }

    @Test
    public void aModifierChosenOnALineKeepsItsName() throws Exception {
        insert("t0_Modificadores", "Codigo", "M1", "Nombre", "Punto");
        insert("t0_ModificadoresValores", "Codigo", "1", "Codigo_Modificador", "M1", "Modificador", "M1", "Nombre", "Poco hecho");
        insert("t0_ModificadoresValores", "Codigo", "2", "Codigo_Modificador", "M1", "Modificador", "M1", "Nombre", "Muy hecho");
        insert("tm_ArticulosModificadores", "Articulo", "A2", "Codigo_Articulo", "A2", "Codigo_Modificador", "M1");
        pVenta venta = venta("A2");
        View root = venta.getWindow().getDecorView();
        View line = find(root, v -> v instanceof cTicketAdapterItemV2 && ((cTicketAdapterItemV2) v).getTicketLinea() != null);
        sdTicketLinea te = ((cTicketAdapterItemV2) line).getTicketLinea();
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        key(root, "Modificadores").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AdapterView<?> valores = (AdapterView<?>) find(card, v -> v instanceof android.widget.GridView && ((ViewGroup) v).getChildAt(0) instanceof gsEditGridViewItem);
        valores.performItemClick(valores.getChildAt(0), 0, valores.getItemIdAtPosition(0)); // Poco hecho
        find(card, v -> v instanceof Button && "ACEPTAR".contentEquals(((Button) v).getText())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, te.GetModificadores().size());
        assertEquals("Poco hecho", te.GetModificadores().get(0).getNombreModificadorValor());
        assertEquals("Punto", te.GetModificadores().get(0).getNombreModificador());
    }

    @Test
    public void aCardTenderOnASerialCcvTerminalSendsItsSaleFrame() throws Exception {
        // a CCV terminal (TEF00001, protocol CCVSYSTEMSBV) on a serial port: a file, read back
        java.io.File port = java.io.File.createTempFile("ccv", ".tty");
        port.deleteOnExit();
        cSecuence.InitializeDevices();
        Till.deviceModel("TEF", "TEF00001", "CCV terminal", 0f); // 0: serial
        insertInto("dev", "commands", "command_device_codigo", "TEF00001", "command_device_kind", "TEF", "command", "PROTOCOL", "value", "CCVSYSTEMSBV");
        gsDevicesData.LoadDevices();
        insert("t0_Dispositivos", "device_kind", "TEF", "device_kind_codigo", "TEF", "device_codigo", "TEF00001", "device_port", port.getPath(), "device_speed", 9600f);
        pCobro cobro = cobro(venta("A1", "A2")); // 24.20
        key(cobro.getWindow().getDecorView(), "9").performClick(); // a slip on the keypad, wiped
        key(cobro.getWindow().getDecorView(), "Del").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pay(cobro, "10", 1); // 10.00 on card
        pay(cobro, "", 0); // the rest in cash
        java.util.Set<Looper> loopers = Till.loopers();
        Thread user = Till.answerBoxes(loopers); // the file never answers: the failure is accepted
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        String frame = "\u000200C1" + "00000000" + "0" + "00000001000" + "                    " + "000000" + "00" + "\u0003";
        int lrc = 0;
        for (char c : frame.substring(1).toCharArray()) lrc ^= c; // XOR of every byte after STX
        String expected = frame + (char) lrc;
        waitFor("the sale frame on the port", () -> sent(port).startsWith(expected));
        Till.stop(user, loopers);
    }

    @Test
    public void aRoomChargeShowsTheGuestWhenTheDatesAreEmpty() throws Exception {
        // a GHotel server at a loopback socket; the room's reply leaves its last two fields empty
        ServerSocket hotel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            while (!hotel.isClosed()) {
                try (java.net.Socket s = hotel.accept()) {
                    java.io.OutputStream out = s.getOutputStream();
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    out.write("GHOTEL 1.0 0123456789\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    for (String line; (line = in.readLine()) != null; )
                        out.write((line.startsWith("HABITACIO") ? "OCUPADA|R1|Smith||\r\n" : "OK\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (java.io.IOException e) {
                    // closed at the end of the test
                }
            }
        });
        server.setDaemon(true);
        server.start();
        gsConfigData.SetConfig("CAJA", "IFC_GHOTEL_IP", InetAddress.getLoopbackAddress().getHostAddress());
        gsConfigData.SetConfig("CAJA", "IFC_GHOTEL_PORT", String.valueOf(hotel.getLocalPort()));
        insert("tm_MediosPago", "Codigo", "3", "Nombre", "Habitacion", "Tipo", "H", "Estado", "A");
        cPersistMedios.Initialize();
        try {
            pCobro cobro = cobro(venta("A1"));
            AdapterView<?> medios = (AdapterView<?>) find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
            int room = 0;
            while (!"3".equals(medios.getItemAtPosition(room))) room++;
            pay(cobro, "", room); // the whole ticket to the room
            cobro.findViewById(R.id.buttonFinalizar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog card = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) find(card.getWindow().getDecorView(), x -> x instanceof android.widget.EditText && x.isShown())).setText("101");
            String aceptar = cobro.getString(R.string.Aceptar);
            find(card.getWindow().getDecorView(), x -> x instanceof TextView && aceptar.equalsIgnoreCase(String.valueOf(((TextView) x).getText())) && x.isShown()).performClick();
            java.util.List<String> questions = new java.util.concurrent.CopyOnWriteArrayList<>();
            java.util.Set<Looper> loopers = Till.loopers();
            Thread user = Till.answerBoxes(loopers, questions);
            waitFor("the guest's booking asked about", () -> questions.stream().anyMatch(q -> q.contains("R1") && q.contains("Smith")));
            Till.stop(user, loopers);
        } finally {
            hotel.close();
        }
    }

    @Test
    public void aTicketMailedWithStartTlsSetSendsNoPasswordToAServerWithoutStartTls() throws Exception {
        // the licence's SMTP server (StartTLS set) at a loopback socket that offers AUTH but not STARTTLS
        ServerSocket smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread server = new Thread(() -> {
            try (java.net.Socket s = smtp.accept()) {
                java.io.OutputStream out = s.getOutputStream();
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                out.write("220 mail.test ESMTP\r\n".getBytes(StandardCharsets.ISO_8859_1));
                for (String line; (line = in.readLine()) != null; ) {
                    heard.add(line);
                    out.write((line.startsWith("EHLO") ? "250-mail.test\r\n250 AUTH PLAIN\r\n" : "535 5.7.8 refused\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (java.io.IOException e) {
                // the client left
            }
            heard.add("closed");
        });
        server.setDaemon(true);
        server.start();
        gsConfigData.SetLicenseProperty("SMTP_SERVER", InetAddress.getLoopbackAddress().getHostAddress());
        gsConfigData.SetLicenseProperty("SMTP_PORT", String.valueOf(smtp.getLocalPort()));
        gsConfigData.SetLicenseProperty("SMTP_USER", "bar@shop.test");
        gsConfigData.SetLicenseProperty("SMTP_PASSWD", "secret");
        gsConfigData.SetLicenseProperty("SMTP_FROM", "bar@shop.test");
        gsConfigData.SetLicenseProperty("SMTP_STARTTLS", "S");
        gsConfigData.SetConfig("CLNT", "EMAIL_RECIPIENTS", "owner@shop.test");
        gsConfigData.SetConfig("CAJA", "FORCEEMAIL", "S"); // every charged ticket is mailed
        try {
            pCobro cobro = cobro(venta("A1"));
            pay(cobro, "", 0);
            cobro.findViewById(R.id.buttonFinalizar).performClick();
            waitFor("the mail client leaves the server", () -> heard.contains("closed"));
            assertTrue("the mail reached the server: " + heard, heard.stream().anyMatch(l -> l.startsWith("EHLO")));
            assertFalse("no credentials over the plain link: " + heard, heard.stream().anyMatch(l -> l.startsWith("AUTH")));
        } finally {
            smtp.close();
        }
    }

    private static String sent(java.io.File port) {
        try {
            return new String(java.nio.file.Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static String text(ByteArrayOutputStream printed) {
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    /** A network ticket printer at a loopback socket that keeps what it receives. */
    private ByteArrayOutputStream printer() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        printerSocket = Till.printerSocket(printed);
        cSecuence.InitializeDevices();
        Till.deviceModel("PRT", "PRT90001", "Network printer", 3f);
        gsDevicesData.LoadDevices();
        insert("t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT90001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printerSocket.getLocalPort(), "device_speed", 9600f);
        return printed;
    }

    /** The sale screen with a new ticket, after a tap on each article tile given. */
    static pVenta venta(String... tiles) throws Exception {
        Intent toVenta = new Intent(RuntimeEnvironment.getApplication(), pVenta.class);
        toVenta.putExtra("CAJA", "01");
        toVenta.putExtra("CODIGO", Integer.valueOf(-1));
        toVenta.putExtra("ZONA", "Z1");
        toVenta.putExtra("PUESTO", "");
        toVenta.putExtra("AUTOCREATE", true);
        cCore.CURRENT_TICKET_CAJA = null;
        pVenta venta = Robolectric.buildActivity(pVenta.class, toVenta).setup().get();
        View root = venta.getWindow().getDecorView();
        waitFor("the new ticket and the article tiles", () -> "01".equals(cCore.CURRENT_TICKET_CAJA) && tile(root, tiles[0]) != null);
        int lines = 0;
        for (String t : tiles) {
            tile(root, t).performClick();
            final int n = ++lines;
            waitFor("line " + n, () -> find(root, v -> v instanceof cTicketAdapterItemV2 && ((cTicketAdapterItemV2) v).getTicketLinea() != null
                    && ((cTicketAdapterItemV2) v).getTicketLinea().TicketRef.GetLineasTicket().size() == n) != null);
        }
        return venta;
    }

    /** The charge key, then in the charge screen: the card amount typed and Tarjeta (if any), Efectivo for the rest, Finalizar. */
    static void charge(pVenta venta, String card) throws Exception {
        pCobro cobro = cobro(venta);
        if (card != null) pay(cobro, card, 1);
        pay(cobro, "", 0);
        cobro.findViewById(R.id.buttonFinalizar).performClick();
        waitFor("the charge ends", cobro::isFinishing);
        venta.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static pCobro cobro(pVenta venta) throws Exception {
        View sale = venta.getWindow().getDecorView();
        waitFor("the charge key", () -> key(sale, "Cash") != null);
        key(sale, "Cash").performClick();
        Intent toCobro = shadowOf(venta).getNextStartedActivity();
        assertNotNull("the charge key opens the charge screen", toCobro);
        pCobro cobro = Robolectric.buildActivity(pCobro.class, toCobro).setup().get();
        waitFor("the keypad", () -> key(cobro.getWindow().getDecorView(), "0") != null);
        return cobro;
    }

    /** Types the amount on the charge keypad and taps the payment method at that position. */
    static void pay(pCobro cobro, String typed, int medio) {
        for (char c : typed.toCharArray()) key(cobro.getWindow().getDecorView(), String.valueOf(c)).performClick();
        AdapterView<?> medios = (AdapterView<?>) find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
        medios.performItemClick(medios.getChildAt(medio), medio, medios.getItemIdAtPosition(medio));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
