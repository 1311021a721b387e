package com.zenvatix.siobase.components.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The device set-up's test buttons of a network drawer and display run through the device cards
 * and drivers: the drawer's open command reaches the printer it hangs on, listening on this machine.
 * The printer's test button prints its test template to the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestClickTest {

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
        gsCore.DeviceModels_CASHDRAWER = models(pEnum.DeviceKindEnum.DRA, "DRA_T", "OPEN", "1B 70 00 19 FA");
        gsCore.DeviceModels_VFD = models(pEnum.DeviceKindEnum.VFD, "VFD_T");

        try (ServerSocket drawerPrinter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket display = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gsDeviceDRA drawer = device(new gsDeviceDRA(), pEnum.DeviceKindEnum.DRA, "DRA_T", drawerPrinter);
            new gsCardDeviceDRA(app, drawer).NetworkPanelButtonTestClick(null);
            assertArrayEquals(new byte[] {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, received(drawerPrinter, 5));

            gsDeviceVFD vfd = device(new gsDeviceVFD(), pEnum.DeviceKindEnum.VFD, "VFD_T", display);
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
            assertTrue(new String(received(printer, 40), "ISO-8859-1").contains("0123456789 ABCDEFGHIJ"));
        }
    }
}
