/*
 * Two tests of Transmission. The first runs a one-connection server thread on the loopback
 * address. That thread reads the request frame, replies with ACK and a framed answer built by
 * Belgium.getFullCmd, then waits for the POS's acknowledgement. The test side sends a hash command
 * through Transmission over a client socket and collects the results through the listener. The
 * second test gives Transmission no streams and only waits for onFinish; both wait on a
 * CountDownLatch that onFinish releases, so results are read only after the batch ends.
 */
package com.zenvatix.siodroid.fiscalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A ticket hash is signed by a stand-in Belgian fiscal data module listening on 127.0.0.1: the
 * Transmission sends the frame, the box acknowledges and answers, and the signature reaches the
 * command's results. An HKA printer whose port did not open (no output stream) ends its batch
 * with ERROR.
 */
@RunWith(RobolectricTestRunner.class)
public class BelgiumSignatureTest {

    /**
     * Compared as a whole with the ticketSignature result; the box only echoes it back in its
     * answer.
     */
    private static final String SIGNATURE = "0123456789ABCDEF0123456789ABCDEF01234567";

    @Test
    public void hashIsSignedByTheBox() throws Exception {
        // Port 0 takes any free port, read back later with getLocalPort; a backlog of 1 fits the
        // single connection.
        final ServerSocket box = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String[] received = new String[1];
        Thread boxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = box.accept()) {
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    int b;
                    // Request up to ETX, then its LRC.
                    while ((b = in.read()) != -1 && b != Belgium.ETX) frame.write(b);
                    // Consumes the LRC byte so that it is not left in the stream.
                    in.read();
                    // Drops the first byte of the frame; ISO-8859-1 maps each byte to one char, so
                    // string indexes match byte positions.
                    received[0] = new String(frame.toByteArray(), 1, frame.size() - 1, StandardCharsets.ISO_8859_1);
                    // The answer starts with "h" and copies characters 1 to 3 of the request, so a
                    // request beginning "H011" gets an answer beginning "h011". The nine digits
                    // after "NS" are the ones the test later expects as VSCTicketCounter.
                    String message = "h" + received[0].substring(1, 4) + "0" + "00" + "000" + "BFB00000001"
                            + "VSC00000000001" + "20240131" + "101500" + "NS" + "000000012" + "000000340" + SIGNATURE;
                    OutputStream out = s.getOutputStream();
                    // ACK is written before the answer frame.
                    out.write(new byte[]{Belgium.ACK});
                    out.write(new Belgium().getFullCmd(message));
                    out.flush();
                    // The POS acknowledges the answer.
                    in.read();
                } catch (Exception ignored) {
                }
            }
        });
        boxThread.start();

        // Connects before Transmission exists; the server thread's accept completes this
        // connection.
        Socket socket = new Socket("127.0.0.1", box.getLocalPort());
        Fiscal fiscal = new Fiscal(RuntimeEnvironment.getApplication(), "BE", "FDM", "BELGIUM");
        // The fields are fixed-width and space-padded, as getCmdHash takes them; the last argument
        // is the SHA-1 of the text "body".
        byte[] frame = new Belgium().getCmdHash(1, 1, "20240131", "101500", "85010112345", "   BFB00000001",
                "000012", "NS", "       1210", "2100", "       1000", "1200", "          0", " 600", "          0", "   0", "          0",
                Belgium.getSHA1("body"));
        assertNotNull(frame);
        Command hash = new Command(FiscalBox.Type.BELGIUM, "hash", 500);
        hash.setValue(frame);

        final Map<String, String> results = new HashMap<>();
        final Transmission.Status[] status = new Transmission.Status[1];
        final CountDownLatch done = new CountDownLatch(1);
        Transmission tr = new Transmission(fiscal, socket.getInputStream(), socket.getOutputStream(), new Transmission.OnTransmissionListener() {
            @Override
            public void onOpenDevice(Transmission transmission) {
            }

            @Override
            public boolean onWaitForCTS(Transmission transmission) {
                // Always reports clear to send, so Transmission does not wait on the line.
                return true;
            }

            @Override
            public void onCommandProcessed(Transmission transmission, Command command) {
                // Copies every result pair, so the assertions can look results up by name.
                for (Pair<String, String> p : command.getResult()) results.put(p.first, p.second);
            }

            @Override
            public void onFinish(Transmission transmission, Transmission.Status st) {
                status[0] = st;
                done.countDown();
            }
        });
        tr.commandToProcess(hash);
        // run is called directly on the test thread.
        tr.run();

        // The boolean from await is not checked; on timeout, status stays null and the status
        // assertion fails.
        done.await(20, TimeUnit.SECONDS);
        socket.close();
        box.close();

        // The first four characters of the request after its dropped leading byte.
        assertEquals("H011", received[0].substring(0, 4));
        assertEquals(Transmission.Status.OK, status[0]);
        assertEquals(SIGNATURE, results.get("ticketSignature"));
        assertEquals("000000012", results.get("VSCTicketCounter"));
    }

    @Test
    public void anHkaBatchWithoutAnOpenPortEndsInError() throws Exception {
        Fiscal fiscal = new Fiscal(RuntimeEnvironment.getApplication(), "PA", "DT230", "HKA");
        final Transmission.Status[] status = new Transmission.Status[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Both streams are null, as when the port did not open.
        Transmission tr = new Transmission(fiscal, null, null, new Transmission.OnTransmissionListener() {
            @Override public void onOpenDevice(Transmission transmission) { } // the port does not open
            @Override public boolean onWaitForCTS(Transmission transmission) { return true; }
            @Override public void onCommandProcessed(Transmission transmission, Command command) { }
            @Override public void onFinish(Transmission transmission, Transmission.Status st) {
                status[0] = st;
                done.countDown();
            }
        });
        tr.commandToProcess(fiscal.getFiscalBox().cmdXReport());
        tr.run();

        // Here the await result is asserted, so a batch that never ends fails with a message
        // instead of a null status.
        assertTrue("the batch ends", done.await(10, TimeUnit.SECONDS));
        assertEquals(Transmission.Status.ERROR, status[0]);
    }
}
