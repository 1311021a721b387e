package com.zenvatix.siodroid.commons.persistence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siodroid.Till;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.components.cPrintParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;

/**
 * A ticket, an X and a Z go through their templates to a network printer, here a socket on
 * the loopback address that keeps what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPrintTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ServerSocket printer;

    @Before
    public void setUp() throws Exception {
        tillWithSpanishAmounts();
        Till.insertInto("main", "t0_Empresa", "NombreComercial", "Bar Sol", "Direccion", "Calle Mayor 1");

        printer = Till.printerSocket(printed); // what reaches it is kept in printed

        // a network ticket printer model (connection kind 3) allowed in every region and on this
        // hardware, set up as this till's printer
        cSecuence.InitializeDevices();
        Till.deviceModel("PRT", "PRT90001", "Network printer", 3f);
        gsDevicesData.LoadDevices();
        Till.insertInto("main", "t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT90001",
                "device_port", InetAddress.getLoopbackAddress().getHostAddress() + ":" + printer.getLocalPort(), "device_speed", 9600f);
    }

    /** cTicketTest's till and master data, with the amount formats start-up sets (cSecuence), here with Spanish separators. */
    static void tillWithSpanishAmounts() throws Exception {
        new cTicketTest().setUp();
        cTicketTest.masterData();
        Till.spanishAmounts();
    }

    @Test
    public void ticketXAndZPrintTheirLinesAndTotals() throws Exception {
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket ticket = cTicketTest.sale("01", z.NextTicket("01"));
        z.SaveTicket(ticket);

        z.PrintTicket(ticket, 1, true);
        String out = Till.waitForPrinted(printed, false, "Cafe", "29,40");
        assertTrue(out, out.contains("Bar Sol") && out.contains("Cafe") && out.contains("32,67") && out.contains("29,40"));

        sdTicket noUser = cTicketTest.sale("01", z.NextTicket("01"));
        noUser.GetCabecera().setUsuarioCobro(null); // a ticket no user charged still counts in X and Z
        z.SaveTicket(noUser);
        ZData x = cZReport.GenerateZInsideThread(cZReport.ZKIND.X, false, false, null, 0, false);
        cPrintParser.PrintX(x);
        ZData zr = cZReport.GenerateZInsideThread(cZReport.ZKIND.ZNormal, false, false, null, 0, false);
        cPrintParser.PrintZ(zr, Calendar.getInstance());
        out = Till.waitForPrinted(printed, false, "INFORME X", "INFORME Z", "Efectivo", "58,80");
        printer.close();
        assertTrue(out, out.contains("INFORME X") && out.contains("INFORME Z") && out.contains("Efectivo") && out.contains("58,80"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTicketsLinesPrintThinNotAsBlackBars() throws Exception {
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket ticket = cTicketTest.sale("01", z.NextTicket("01"));
        z.SaveTicket(ticket);

        z.PrintTicket(ticket, 1, true);
        // the template's drawline: a one-dot-row image 42 dots wide (ESC * 0 42 0, then a byte a dot column)
        String line = "\u001b*\0*\0";
        String out = Till.waitForPrinted(printed, false, line, "CAMBIO");
        printer.close();
        assertTrue(out, out.contains(line) && out.contains("CAMBIO"));
        assertFalse("a thin line, not a solid 8-dot strip", out.contains(line + "\u00ff".repeat(42)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTicketPrintsOnAGraphicModePrinter() throws Exception {
        assertTrue(ticketPrintedGraphically());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTicketPrintsOnAGraphicModeCitaqPrinter() throws Exception {
        Till.insertInto("dev", "commands", "command_device_codigo", "PRT90001", "command_device_kind", "PRT", "command", "PROTOCOL", "value", "CITAQ");
        gsDevicesData.LoadDevices();
        assertTrue(ticketPrintedGraphically());
    }

    /** The ticket printed with the printer set to print graphically, 384 dots wide: whether its lines arrived as images. */
    private boolean ticketPrintedGraphically() throws Exception {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("UPDATE t0_Dispositivos SET device_graphicmode = 'S', device_graphicwidth = 384 WHERE device_kind = 'PRT'");
        ds.ExecuteSQL();
        ds.Destroy();
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket ticket = cTicketTest.sale("01", z.NextTicket("01"));
        z.SaveTicket(ticket);

        z.PrintTicket(ticket, 1, true);
        // the ticket's lines go as 24-dot images, each after its width, 384 dots: 0x80 0x01
        String out = Till.waitForPrinted(printed, false, "\u0080\u0001");
        printer.close();
        return out.contains("\u0080\u0001");
    }
}
