/*
 * Starts an HTTP server on loopback at a free port and points the licence settings
 * CLOUDSERVER_LOGIN and CLOUDSERVER_REPORTING at it. The login and session endpoints answer fixed
 * tokens. The Z report endpoint records each accepted request's Authorization header, URI and
 * body, or answers 401 SESSION_EXPIRED while rejections remain. The tests drive the request
 * classes through run(), which idles the main looper until the finish callback fires. One test
 * signs in, opens a session and sends a report; the other starts from a stored login and an old
 * session token that is refused once.
 */
package com.zenvatix.siocloud.commons.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siodroid.SchemaDatabase;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siocloud.commons.cCloudCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud sign-in and Z report against a stand-in cloud on 127.0.0.1, set through the licence
 * settings CLOUDSERVER_LOGIN / CLOUDSERVER_REPORTING.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInZReportTest {

    private HttpServer server;
    /**
     * Authorization header of each accepted Z report, in arrival order; rejected requests are
     * never added.
     */
    private final List<String> zReportAuth = new ArrayList<>();
    private final List<String> zReportBody = new ArrayList<>();
    /**
     * How many Z report requests are still to be answered 401 before one is accepted; each
     * rejection takes one off.
     */
    private int zReportRejections = 0;

    @Before
    public void setUp() throws Exception {
        Application app = SchemaDatabase.create();

        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/login/login", new Reply(200, "{\"data\":{\"token\":\"LOGIN-T\"}}"));
        server.createContext("/api/v1/login/session", new Reply(200, "{\"data\":{\"token\":\"SESSION-T\"}}"));
        server.createContext("/api/v1/zreport", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body is read before either answer, so a rejected request is consumed just as
                // an accepted one is.
                String body = read(exchange.getRequestBody());
                if (zReportRejections > 0) {
                    zReportRejections--;
                    send(exchange, 401, "{\"data\":{\"error\":100,\"code\":104,\"message\":\"SESSION_EXPIRED\"}}");
                    return;
                }
                zReportAuth.add(exchange.getRequestHeaders().getFirst("Authorization"));
                zReportBody.add(exchange.getRequestURI() + " " + body);
                send(exchange, 200, "{\"data\":{}}");
            }
        });
        server.start();
        // The base URL is built from the bound address after start, so it carries the port the
        // system chose.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
        gsConfigData.SetLicenseProperty("CLOUDSERVER_LOGIN", base);
        gsConfigData.SetLicenseProperty("CLOUDSERVER_REPORTING", base);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void signInThenZReportGoesWithTheSessionToken() {
        // A successful login hands back the login token in the data slot; it is stored so the
        // session request can use it.
        Object[] login = run(new cRestfulLogin("owner@shop.test", "secret"));
        assertEquals(cRestfulBase.RequestResultStatus.Succesful, login[0]);
        cCloudCommon.SetLoginEmail("owner@shop.test");
        cCloudCommon.SetLoginToken((String) login[1]);

        Object[] session = run(new cRestfulSession("owner@shop.test", (String) login[1]));
        assertEquals(cRestfulBase.RequestResultStatus.Succesful, session[0]);
        // The session request stores SESSION-T in cCloudCommon by itself; the test never sets it.
        assertEquals("SESSION-T", cCloudCommon.GetSessionToken());

        Object[] z = run(new cRestfulSendZReport("STORE1", "{\"number\":7}", true));
        assertEquals(cRestfulBase.RequestResultStatus.Succesful, z[0]);
        assertEquals("Bearer SESSION-T", zReportAuth.get(0));
        // The store code goes into the path, the notify flag into the query, and the report JSON
        // is wrapped in a "data" object.
        assertEquals("/api/v1/zreport/STORE1?notify=true {\"data\":{\"number\":7}}", zReportBody.get(0));
    }

    @Test
    public void expiredSessionIsRenewedFromStoredLoginAndZReportResent() {
        cCloudCommon.SetLoginEmail("owner@shop.test");
        cCloudCommon.SetLoginToken("LOGIN-T");
        cCloudCommon.SetSessionToken("OLD");
        // One rejection: the first send with OLD gets 401, then the request has to get a new
        // session from the stored email and login token and send again.
        zReportRejections = 1;

        Object[] z = run(new cRestfulSendZReport("STORE1", "{\"number\":8}", false));

        assertEquals(cRestfulBase.RequestResultStatus.Succesful, z[0]);
        // Exactly one recorded request means the rejected try was not counted and the report was
        // resent once, with the renewed token.
        assertEquals(1, zReportAuth.size());
        assertEquals("Bearer SESSION-T", zReportAuth.get(0));
        assertEquals("SESSION-T", cCloudCommon.GetSessionToken());
    }

    /**
     * Runs the request and idles the main looper (where AfterRun is posted) until it finishes.
     */
    private static Object[] run(cRestfulBase request) {
        // Slot 0 takes the status and slot 1 the data; both are read and written under the array's
        // lock.
        final Object[] result = new Object[2];
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                synchronized (result) {
                    result[0] = status;
                    result[1] = data;
                }
            }
        });
        request.Run();
        // Waits up to 10 s, idling the main looper so a finish callback posted there gets to run,
        // and checks the result every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            synchronized (result) {
                if (result[0] != null) return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // Reached only on timeout; it fails the test with "no answer".
        assertTrue("no answer", false);
        return result;
    }

    private static String read(InputStream in) throws java.io.IOException {
        // Reads until read returns 0 or -1 at end of stream, then decodes the whole body as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Sending the exact byte count gives a fixed-length body; the headers must go out before
        // anything is written to the body stream.
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Answers every request with the same status and body after draining the request.
     */
    private static class Reply implements HttpHandler {
        private final int code;
        private final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        @Override
        public void handle(HttpExchange exchange) throws java.io.IOException {
            read(exchange.getRequestBody());
            send(exchange, code, body);
        }
    }
}
