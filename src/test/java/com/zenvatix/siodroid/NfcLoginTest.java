package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.Till.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siodroid.commons.persistence.cDominios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * With the device's own NFC reader (PRX00005) as the till's proximity reader, a tag held to the
 * phone on the login screen reaches that screen and logs in the user whose card it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class NfcLoginTest {

    @Before
    public void setUp() {
        SchemaDatabase.create();
        cDominios.Initialize();
        gsConfigData.Clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

        Till.insertInto("main", "ts_Usuarios", "Codigo", "ANA", "Nombre", "Ana", "Password", "1234", "Estado", "A", "TipoAcceso", "N", "CodigoTarjeta", "04A1B2C3");

        // the internal NFC reader model (connection kind 8, Internal) set up as the PRX device, as start-up opens it
        cSecuence.InitializeDevices();
        Till.deviceModel("PRX", "PRX00005", "NFC", 8f);
        gsDevicesData.LoadDevices();
        Till.insertInto("main", "t0_Dispositivos", "device_kind", "PRX", "device_kind_codigo", "PRX", "device_codigo", "PRX00005", "device_port", "");
        cCommon.InitializePRXDevice();
        assertTrue(cCommon.IsPRXDeviceConfigured());
    }

    @Test
    public void tagOfAUserLogsHerIn() throws Exception {
        ActivityController<pLoginNew> c = Robolectric.buildActivity(pLoginNew.class).setup();
        pLoginNew login = c.get();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(login));
        assertEquals("tags come to the login screen while it is in front", login, nfc.getEnabledActivity());

        int shown = ShadowDialog.getShownDialogs().size();
        c.newIntent(tagIntent(nfc, new byte[]{0x0B, 0x0B})); // a card nobody has
        waitFor("the unknown card is told", () -> ShadowDialog.getShownDialogs().size() > shown);
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        c.newIntent(tagIntent(nfc, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        waitFor("Ana is logged in", login::isFinishing);
        assertEquals(pLoginNew.RESULT_LOGGED, shadowOf(login).getResultCode());
        assertEquals("ANA", cMain.USUARIO);
    }

    /**
     * Cards held to the phone while no reader is open wait for none: the screen takes them all, and once the reader is
     * set up again Ana's card logs her in.
     */
    @Test
    public void tagsWhileNoReaderIsOpenKeepTheScreen() throws Exception {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection(false);
        assertTrue(ds.Delete("t0_Dispositivos", "device_kind = ?", new String[]{"PRX"}));
        ds.CloseDataConnection();
        ds.Destroy();
        cCommon.InitializePRXDevice();
        assertFalse(cCommon.IsPRXDeviceConfigured());

        ActivityController<pLoginNew> c = Robolectric.buildActivity(pLoginNew.class).setup();
        pLoginNew login = c.get();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(login));
        for (int i = 0; i < 10; i++) // ten cards, nobody reading them
            c.newIntent(tagIntent(nfc, new byte[]{0x0B, 0x0B, 0x0B, (byte) i}));
        assertFalse(login.isFinishing());

        Till.insertInto("main", "t0_Dispositivos", "device_kind", "PRX", "device_kind_codigo", "PRX", "device_codigo", "PRX00005", "device_port", "");
        cCommon.InitializePRXDevice();
        c.pause().resume(); // back to the screen from the set-up
        c.newIntent(tagIntent(nfc, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        waitFor("Ana is logged in", login::isFinishing);
        assertEquals("ANA", cMain.USUARIO);
    }

    /** What the NFC service sends through the screen's dispatch intent when a tag is read. */
    private static Intent tagIntent(ShadowNfcAdapter nfc, byte[] uid) {
        assertNotNull(nfc.getIntent());
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, uid),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        return new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
