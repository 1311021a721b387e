package com.zenvatix.siodroid.commons.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siodroid.Till;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.cSecuence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A ticket printed on a printer set up as "lpr://address/queue" goes to the LPD port (515) of that
 * address as an LPR job: here an LPD listener on the loopback address that takes one job.
 */
@RunWith(RobolectricTestRunner.class)
public class LprTicketPrintTest {

    private ServerSocket lpd;
    /** queue name, control file and data file of the job received, and the octet after the data file */
    private final CompletableFuture<String[]> job = new CompletableFuture<>();

    @Before
    public void setUp() throws Exception {
        TicketPrintTest.tillWithSpanishAmounts();

        lpd = new ServerSocket(515, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = lpd.accept()) {
                s.setSoTimeout(20000);
                job.complete(receiveJob(s.getInputStream(), s.getOutputStream()));
            } catch (Exception e) {
                job.completeExceptionally(e);
            }
        });
        t.setDaemon(true);
        t.start();

        // the network ticket printer model (connection kind 3), its port an LPR queue on this machine
        cSecuence.InitializeDevices();
        Till.deviceModel("PRT", "PRT90001", "Network printer", 3f);
        gsDevicesData.LoadDevices();
        Till.insertInto("main", "t0_Dispositivos", "device_kind", "PRT", "device_kind_codigo", "PRT", "device_codigo", "PRT90001",
                "device_port", "lpr://" + InetAddress.getLoopbackAddress().getHostAddress() + "/caja", "device_speed", 9600f);
    }

    @After
    public void tearDown() throws Exception {
        lpd.close();
    }

    /** RFC 1179 receive-job: "\2queue\n", then "\2count cfName\n" / "\3count dfName\n" sub-commands, each acknowledged with 0. */
    private static String[] receiveJob(InputStream is, OutputStream os) throws Exception {
        DataInputStream in = new DataInputStream(is);
        String[] got = new String[4];
        String line = line(in);
        assertEquals(2, line.charAt(0));
        got[0] = line.substring(1);
        ack(os);
        while ((line = line(in)) != null) {
            int code = line.charAt(0);
            byte[] content = new byte[Integer.parseInt(line.substring(1, line.indexOf(' ')))];
            ack(os);
            in.readFully(content);
            if (code == 2) in.read(); // the control file ends with a 0 byte
            else got[3] = String.valueOf(in.read()); // and so does the data file
            ack(os);
            got[code - 1] = new String(content, StandardCharsets.ISO_8859_1);
            if (code == 3) break;
        }
        return got;
    }

    /** The printer's 0 after each step; the sender does not wait for it and may be gone by then. */
    private static void ack(OutputStream os) {
        try {
            os.write(0);
        } catch (Exception senderClosed) {
        }
    }

    private static String line(DataInputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return b.size() == 0 ? null : b.toString("ISO-8859-1");
            b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    @Test
    public void ticketArrivesAsAnLprJob() throws Exception {
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket ticket = cTicketTest.sale("01", z.NextTicket("01"));
        z.SaveTicket(ticket);
        z.PrintTicket(ticket, 1, true);

        String[] got = job.get(30, TimeUnit.SECONDS);
        assertEquals("caja", got[0]);
        assertTrue(got[1], got[1].contains("PSIODROID\n"));
        assertTrue(got[2], got[2].contains("TOTAL") && got[2].contains("Cafe") && got[2].contains("29,40"));
    }

    /** A printer that is still off when the ticket is printed gets the job once it is on, its data file ended by a zero octet (RFC 1179). */
    @Test
    public void ticketWaitsForThePrinterToComeOn() throws Exception {
        lpd.close();
        cTicket.zTicket z = cTicket.getzTicket(false);
        sdTicket ticket = cTicketTest.sale("01", z.NextTicket("01"));
        z.SaveTicket(ticket);
        z.PrintTicket(ticket, 1, true);
        Thread.sleep(2000);

        lpd = new ServerSocket(515, 5, InetAddress.getLoopbackAddress());
        lpd.setSoTimeout(20000);
        try (Socket s = lpd.accept()) {
            s.setSoTimeout(20000);
            String[] got = receiveJob(s.getInputStream(), s.getOutputStream());
            assertTrue(got[2], got[2].contains("TOTAL") && got[2].contains("Cafe"));
            assertEquals("0", got[3]);
        }
    }
}
