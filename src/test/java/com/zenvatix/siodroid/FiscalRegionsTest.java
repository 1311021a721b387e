/*
 * Tests of fiscal regions chosen by catalogue name. shopIn opens a shop, loads the regions
 * catalogue, looks up the region's code and stores it in the config, the region data and psCommon.
 * In the first test, Honduras and Colombia each make a cash sale and tap Finalizar twice. The test
 * expects the region's "not set" message, no cash row and the charge screen still open. In the
 * second, Belgium's fiscal box is a loopback socket that accepts connections and never answers.
 * Opening a sale must show the not-connected message, reach the socket and open no ticket.
 */
package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.find;
import static com.zenvatix.siodroid.Till.key;
import static com.zenvatix.siodroid.Till.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The fiscal regions of the catalogue at work: Honduras's and Colombia's invoice ranges, Belgium's fiscal box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FiscalRegionsTest {

    /** A shop in the catalogue's region of this name, as the region page stores it. */
    private static void shopIn(String name) {
        // The shop is opened first; shopIn then loads the regions catalogue and stores one of its
        // codes.
        Till.openShop();
        // LoadDemo returns whether regions.txt loaded; a false result fails the test before any
        // lookup.
        assertTrue(com.zenvatix.siodroid.database.cCreateStruct.LoadDemo("regions.txt", 0));
        // An unknown name yields no row, and get(0) then fails the test.
        String code = Till.rowValues("reg", "SELECT Codigo FROM CatalogoRegiones WHERE Nombre = '" + name + "'").get(0).getAsString("Codigo");
        // The code is written to the config, the selected region and psCommon.CURRENT_REGION, so
        // each reader sees the same region.
        gsConfigData.SetConfig("CLNT", "REGION", code);
        gsRegionData.setSelectedRegion(code);
        psCommon.CURRENT_REGION = code;
    }

    @Test
    public void aSaleInHondurasOrColombiaAsksForTheirFiscalParameters() throws Exception {
        // Both regions run in one test: each pass calls shopIn again and finishes its sale screen
        // at the end.
        for (String region : new String[]{"Honduras", "Colombia"}) {
            shopIn(region);
            pVenta venta = ChargedTicketsTest.venta("A1", "A1");
            View sale = venta.getWindow().getDecorView();
            waitFor("the charge key", () -> key(sale, "Cash") != null);
            key(sale, "Cash").performClick();
            // The intent that the Cash key started is recorded by the shadow and built into the
            // charge screen here.
            Intent toCobro = shadowOf(venta).getNextStartedActivity();
            pCobro cobro = Robolectric.buildActivity(pCobro.class, toCobro).setup().get();
            waitFor("the keypad", () -> key(cobro.getWindow().getDecorView(), "0") != null);
            // Tapped with nothing paid; idling the main looper then runs whatever the tap posted.
            cobro.findViewById(R.id.buttonFinalizar).performClick(); // nothing paid yet
            shadowOf(Looper.getMainLooper()).idle();
            AdapterView<?> medios = (AdapterView<?>) find(cobro.findViewById(R.id.cobro_lymedios), x -> x instanceof AdapterView);
            // The first payment method is chosen, filling in the amount due.
            medios.performItemClick(medios.getChildAt(0), 0, medios.getItemIdAtPosition(0)); // Efectivo: the amount due
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new CopyOnWriteArrayList<>();
            // texts gathers the text of each box the thread answers, so the wait below can look
            // for one message.
            Thread user = Till.answerEveryBox(texts);
            cobro.findViewById(R.id.buttonFinalizar).performClick();
            // The key is built from the region name: "Honduras" gives HONDURAS_NOT_SET.
            String asked = cCommon.getLanguageString(region.toUpperCase() + "_NOT_SET");
            waitFor(region + " asks for its fiscal parameters", () -> texts.contains(asked));
            Till.stop(user, Till.loopers());
            // No row in td_CobrosTicket means the second Finalizar did not charge the ticket.
            assertEquals("the ticket is not charged", 0, Till.rows("main", "SELECT * FROM td_CobrosTicket"));
            assertFalse(cobro.isFinishing());
            venta.finish();
        }
    }

    @Test
    public void aBelgianTicketWithASilentFiscalBoxSaysItIsNotConnected() throws Exception {
        shopIn("Belgium");
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Port 0 picks a free loopback port, and the backlog of 5 queues pending connections.
        try (ServerSocket box = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) { // accepts and never answers
            // The accept loop ends when the server socket closes at the end of the try block:
            // accept then throws, and the exception is ignored.
            Thread accepting = new Thread(() -> {
                try {
                    while (true) held.add(box.accept());
                } catch (Exception ignored) {
                }
            });
            accepting.setDaemon(true);
            accepting.start();
            // The box's address and port go into the CAJA config, where the sale is expected to
            // find them.
            gsConfigData.SetConfig("CAJA", "FSC_TAX_IP", box.getInetAddress().getHostAddress());
            gsConfigData.SetConfig("CAJA", "FSC_TAX_PORT", String.valueOf(box.getLocalPort()));
            Set<Looper> loopers = Till.loopers();
            List<String> texts = new CopyOnWriteArrayList<>();
            Thread user = Till.answerBoxes(loopers, texts);
            // Cleared so that openSale starts a new ticket, the case in which the box is asked.
            cCore.CURRENT_TICKET_CAJA = null;
            Till.openSale(); // a new ticket: the box is asked first
            String notConnected = cCommon.getLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO");
            waitFor("the not-connected message", () -> texts.contains(notConnected));
            Till.stop(user, loopers);
            // An accepted connection shows the app did try the box before reporting it not
            // connected.
            assertFalse("the box was reached", held.isEmpty());
            shadowOf(Looper.getMainLooper()).idle(); // the app runs on
            // No ticket header is written when the box gives no answer.
            assertEquals("no ticket opened", 0, Till.rows("main", "SELECT * FROM td_CabecerasTicket"));
        }
    }
}
