package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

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

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

        ContentValues u = new ContentValues();
        u.put("Codigo", "ANA");
        u.put("Nombre", "Ana");
        u.put("Password", "1234");
        u.put("Estado", "A");
        u.put("TipoAcceso", "N");
        u.put("CodigoTarjeta", "04A1B2C3");
        insert("main", "ts_Usuarios", u);

        // the internal NFC reader model (connection kind 8, Internal) set up as the PRX device, as start-up opens it
        cSecuence.InitializeDevices();
        insert("dev", "devices", values("device_kind", "PRX", "device_codigo", "PRX00005", "device_name", "NFC", "device_port", 8f));
        insert("dev", "t0_ParametrosCompliant", values("COMPLIANT", "*", "DISPOSITIVO", "PRX00005", "VALOR", "S"));
        insert("dev", "t0_Parametros", values("REGION", "*", "DISPOSITIVO", "PRX00005", "VALOR", "S"));
        gsDevicesData.LoadDevices();
        insert("main", "t0_Dispositivos", values("device_kind", "PRX", "device_kind_codigo", "PRX", "device_codigo", "PRX00005", "device_port", ""));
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

    /** What the NFC service sends through the screen's dispatch intent when a tag is read. */
    private static Intent tagIntent(ShadowNfcAdapter nfc, byte[] uid) {
        assertNotNull(nfc.getIntent());
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, uid),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        return new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Float) v.put((String) pairs[i], (Float) pairs[i + 1]);
            else v.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return v;
    }

    private static void insert(String connection, String table, ContentValues v) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.ActivateDataConnection(false);
        assertTrue(table, ds.Insert(table, v));
        ds.CloseDataConnection();
        ds.Destroy();
    }

    /** Lets the reader's polling thread and the screen's posts run until the condition holds. */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
