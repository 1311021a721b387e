package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start asks the licence server for the licence's properties over https, with the bundled CA
 * (assets/comodorsaaddtrustca.crt) as its only trust anchor; the server is the one the setting
 * CLOUDSERVER_LICENSES names, here a listener on this machine, which reads the TLS handshake that opens the request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class LicencePropertiesTest {

    @Test
    public void startAsksTheLicenceServer() throws Exception {
        AtomicReference<byte[]> received = new AtomicReference<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(60000);
            Thread listener = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    InputStream in = s.getInputStream();
                    byte[] head = new byte[3];
                    for (int n = 0; n < 3; ) n += in.read(head, n, 3 - n);
                    received.set(head);
                } catch (Exception e) {
                    // nothing came: the test reports it
                }
            }, "licence-server");
            listener.start();

            psCommon.CURRENT_REGION = "1";
            // a new process: the start runs its initialisation, and no receiver of an earlier start is registered
            cSecuence.isInitialized = false;
            Field receiver = cSecuence.class.getDeclaredField("bluetoothReceiver");
            receiver.setAccessible(true);
            receiver.set(null, null);
            SchemaDatabase.create().getSharedPreferences("languagedef", 0).edit()
                    .putBoolean("EULA", true).putInt("VERSION", cCommon.GetBuild()).commit(); // agreement and news seen before
            gsConfigData.Clear();
            gsConfigData.SetLicenseProperty("CLOUDSERVER_LICENSES", "https://127.0.0.1:" + server.getLocalPort());

            pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
            Intent toSplash = shadowOf(menu).getNextStartedActivity();
            assertNotNull(toSplash);
            pSplash splash = Robolectric.buildActivity(pSplash.class, toSplash).setup().get();
            Dialog answered = null;
            List<Looper> boxLoopers = new ArrayList<>();
            for (int i = 0; i < 600 && listener.isAlive(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(splash).getNextStartedActivity();
                // a message of the start ("database created"), accepted as a user would; a modal one runs on a looper of its own
                Dialog box = ShadowDialog.getLatestDialog();
                View decor = box == null || box == answered ? null : box.getWindow().peekDecorView();
                View ok = decor == null ? null : decor.findViewById(R.id.common_button_ok);
                Handler h = ok == null ? null : ok.getHandler();
                if (h != null) {
                    answered = box;
                    if (h.getLooper() != Looper.getMainLooper()) boxLoopers.add(h.getLooper());
                    h.post(ok::performClick);
                }
                if (next != null && pIdioma.class.getName().equals(next.getComponent().getClassName())) {
                    pIdioma idioma = Robolectric.buildActivity(pIdioma.class, next).setup().get();
                    idioma.findViewById(R.id.flagImageCenter).performClick();
                    shadowOf(splash).receiveResult(next, shadowOf(idioma).getResultCode(), shadowOf(idioma).getResultIntent());
                }
                Thread.sleep(100);
            }
            listener.join(1000);

            for (Looper l : boxLoopers) { // each modal box leaves its looper thread running
                l.quitSafely();
                l.getThread().join(5000);
            }
        }
        assertNotNull("the licence-properties request reached the server", received.get());
        assertEquals("it opens with a TLS handshake record", 0x16, received.get()[0]);
        assertEquals("TLS major version 3", 0x03, received.get()[1]);
    }
}
