/*
 * Drives the device set-up cards' test buttons and Bluetooth picker against real sockets and
 * Robolectric shadows. Each network test puts a single model into one of gsCore's static model
 * lists and points a device at a ServerSocket on the loopback address. It then clicks the card's
 * test button, and received() accepts the driver's connection and returns what it sent. The last
 * test stubs two paired Bluetooth devices and checks when the card's address field changes.
 */
package com.zenvatix.siobase.components.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The device set-up's test buttons of a network drawer and display run through the device cards
 * and drivers: the drawer's open command reaches the printer it hangs on, listening on this machine.
 * The printer's test button prints its test template to the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestClickTest {

    /**
     * Builds a one-model list for a device kind over a network connection. commandAndValue
     * alternates command name and value, so "OPEN", "1B 70 00 19 FA" adds one OPEN command.
     */
    private static gsDeviceModels models(pEnum.DeviceKindEnum kind, String code, String... commandAndValue) {
        gsDeviceModel model = new gsDeviceModel(code, kind);
        model.setDeviceCode(code);
        model.setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum.Network);
        model.LoadCommands();
        for (int i = 0; i < commandAndValue.length; i += 2)
            model.getDeviceCommands().getCommands().add(new gsDeviceCommand(kind, code, commandAndValue[i], commandAndValue[i + 1]));
        gsDeviceModels models = new gsDeviceModels(kind);
        models.getModels().add(model);
        return models;
    }

    private static <T extends gsBaseDevice> T device(T device, pEnum.DeviceKindEnum kind, String code, ServerSocket printer) {
        device.setDeviceKind(kind);
        device.setDeviceName(code);
        device.setPort("127.0.0.1:" + printer.getLocalPort());
        return device;
    }

    /**
     * Accepts one connection and reads until atLeast bytes have arrived, the peer closes, or 3 s
     * pass with no data. That read timeout ends quietly and returns what came so far. An accept
     * that waits over 20 s throws instead and fails the test.
     */
    private static byte[] received(ServerSocket printer, int atLeast) throws Exception {
        printer.setSoTimeout(20000);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (Socket s = printer.accept()) {
            s.setSoTimeout(3000);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while (got.size() < atLeast && (n = in.read(buf)) > 0) got.write(buf, 0, n);
            } catch (java.net.SocketTimeoutException e) { }
        }
        return got.toByteArray();
    }

    @Test
    public void networkDrawerAndDisplayTestsRunThroughTheDrivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces gsCore's drawer and display model lists before any card is built.
        gsCore.DeviceModels_CASHDRAWER = models(pEnum.DeviceKindEnum.DRA, "DRA_T", "OPEN", "1B 70 00 19 FA");
        gsCore.DeviceModels_VFD = models(pEnum.DeviceKindEnum.VFD, "VFD_T");

        // Port 0 takes any free port, and backlog 1 fits the single connection each device opens.
        try (ServerSocket drawerPrinter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket display = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gsDeviceDRA drawer = device(new gsDeviceDRA(), pEnum.DeviceKindEnum.DRA, "DRA_T", drawerPrinter);
            new gsCardDeviceDRA(app, drawer).NetworkPanelButtonTestClick(null);
            // The OPEN value "1B 70 00 19 FA" reaches the printer's socket as the five bytes its
            // hex pairs spell, in the same order.
            assertArrayEquals(new byte[] {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, received(drawerPrinter, 5));

            gsDeviceVFD vfd = device(new gsDeviceVFD(), pEnum.DeviceKindEnum.VFD, "VFD_T", display);
            // The display test only has to run without throwing; nothing reads its socket.
            new gsCardDeviceVFD(app, vfd).NetworkPanelButtonTestClick(null);
        }
    }

    @Test
    public void networkPrinterTestPrintsTheTestTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        gsCore.DeviceModels_PRINTER = models(pEnum.DeviceKindEnum.PRT, "PRT_T");
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gsDevicePRT prt = device(new gsDevicePRT(), pEnum.DeviceKindEnum.PRT, "PRT_T", printer);
            // the print queue reuses a network connection per printer address for 6 s; the drawer's
            // printer is also on 127.0.0.1, so this one is named by host name to get its own
            prt.setPort(InetAddress.getLoopbackAddress().getHostName() + ":" + printer.getLocalPort());
            new gsCardDevicePRT(app, prt).NetworkPanelButtonTestClick(null);
            // Waits for at least 40 bytes and decodes them as ISO-8859-1, so each byte maps to one
            // character, then looks for a line of the test template.
            assertTrue(new String(received(printer, 40), "ISO-8859-1").contains("0123456789 ABCDEFGHIJ"));
        }
    }

    @Test
    public void pairedDeviceSearchKeepsTheAddressUntilADeviceIsTapped() {
        // setup() takes the activity through create, start and resume, so the card can show its
        // device list dialog over it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String address : new String[] {"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
            // Names come from the last two characters of each address: PRT01 and PRT02.
            shadowOf(d).setName("PRT" + address.substring(15));
            bonded.add(d);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        gsDevicePRT prt = new gsDevicePRT();
        prt.setPort("00:11:22:33:44:02");
        gsCardDevicePRT card = new gsCardDevicePRT(screen, prt);
        // The card starts out on the second device's address.
        card.SetDeviceBluetoothPortNumber(prt.getPort());
        card.LayoutPanels = new LinearLayout(screen); // the card's panel area, on screen so it is laid out
        screen.setContentView(card.LayoutPanels);
        card.BluetoothPanelCreate();

        // The search opens the paired-device list. Idling the main looper runs its posted work,
        // and with no tap the field shows the matching name followed by the address in brackets.
        card.BluetoothBuscarEmparejados(); // search, then the user cancels the list
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRT02 (00:11:22:33:44:02)", card.BluetoothAddress.GetValue());

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 0 is the first device added to the LinkedHashSet, which keeps insertion order, so
        // the field switches to PRT01.
        list.performItemClick(list.getChildAt(0), 0, 0); // the user taps the first device (Robolectric reports every setSelection)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRT01 (00:11:22:33:44:01)", card.BluetoothAddress.GetValue());
    }
}
