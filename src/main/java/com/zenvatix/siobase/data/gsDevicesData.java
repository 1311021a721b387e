/*
 * Rebuilds the per-kind device-model catalogs in gsCore from the devices and commands tables of
 * the "dev" connection. LoadDevices empties all twelve gsCore model collections, then loads each
 * kind through LoadDeviceModels. That method reads the kind's rows in name order and drops rows
 * ruled out by connection type, compliance or region config, absent hardware or a missing payment
 * app. Each kept row becomes a gsDeviceModel with its commands, appended to the matching
 * collection. LoadDeviceModel refills one caller-supplied model without those filters, and
 * LoadDeviceCommands replaces a model's command list.
 */
package com.zenvatix.siobase.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUtils;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;

/**
 * Static only: results are written into the shared gsCore collections or into the model passed in,
 * never returned.
 */
public class gsDevicesData {

    /**
     * The clears must come first, because LoadDeviceModels only appends; a second call without
     * them would list every model twice. Each kind fills its own collection, so the order of the
     * kind calls does not change any list's content.
     */
    public static void LoadDevices() {

        gsCore.DeviceModels_CASHDRAWER.getModels().clear();
        gsCore.DeviceModels_NANO.getModels().clear();
        gsCore.DeviceModels_PRINTER.getModels().clear();
        gsCore.DeviceModels_PROXIMITY.getModels().clear();
        gsCore.DeviceModels_SCALE.getModels().clear();
        gsCore.DeviceModels_SCANNER.getModels().clear();
        gsCore.DeviceModels_TEF.getModels().clear();
        gsCore.DeviceModels_VFD.getModels().clear();
        gsCore.DeviceModels_WAND.getModels().clear();
        gsCore.DeviceModels_VMACHINE.getModels().clear();
        gsCore.DeviceModels_MONITOR.getModels().clear();
        gsCore.DeviceModels_ELECTRONIC_DRAWER.getModels().clear();


        // Cargamos todas las impresoras
        LoadDevice(pEnum.DeviceKindEnum.PRT);


        // VFD
        LoadDevice(pEnum.DeviceKindEnum.VFD);

        // DRA
        LoadDevice(pEnum.DeviceKindEnum.DRA);

        // SCN
        LoadDevice(pEnum.DeviceKindEnum.SCN);

        // TEF
        LoadDevice(pEnum.DeviceKindEnum.TEF);

        // SCA
        LoadDevice(pEnum.DeviceKindEnum.SCA);

        // WAN
        LoadDevice(pEnum.DeviceKindEnum.WAN);

        // NNO
        LoadDevice(pEnum.DeviceKindEnum.NNO);

        // PRX
        LoadDevice(pEnum.DeviceKindEnum.PRX);

        // VMA
        LoadDevice(pEnum.DeviceKindEnum.VMA);

        // MON
        LoadDevice(pEnum.DeviceKindEnum.MON);

        // EDR
        LoadDevice(pEnum.DeviceKindEnum.EDR);

    }

    /**
     * Delegates straight to LoadDeviceModels for the given kind.
     */
    private static void LoadDevice(pEnum.DeviceKindEnum dke) {

        // Cargamos sus modelos
        LoadDeviceModels(dke);

    }

    /**
     * add starts true for each row and every filter below can only set it to false. The TEF check
     * runs only while add is still true. The result is then handed to psCommon.isDeviceEnabled as
     * the default.
     */
    public static void LoadDeviceModels(pEnum.DeviceKindEnum dke) {
        boolean add = true;

        String query = "";

        // The kind literal is taken from DeviceKindLit by the enum's ordinal, so that array must
        // list kinds in the enum's declaration order.
        query = "SELECT * FROM devices where device_kind = '" + pEnum.DeviceKindLit[dke.ordinal()] + "' order by device_name asc";

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("dev");
        gds.setQuery(query);
        gds.ActivateDataConnection();
        Cursor c = gds.GetCursor().getCursor();

        // On an empty result moveToFirst fails and isAfterLast is true, so a kind with no rows
        // adds nothing and its collection stays empty.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            // device_port is stored as a number and truncated to int before mapping to a
            // connection kind, so a stored 2.0 is looked up as 2.
            Float f = c.getFloat(c.getColumnIndex("device_port"));

            // Reset per row so a rejection of the previous row does not carry over.
            add = true;

            // Qe tingi bluetooth
            if (pBasics.EnumFromConnectionKind(f.intValue()) == pEnum.DeviceConnectionKindEnum.Bluetooth  && !psCommon.hasBluetooth)
                add = false;

            //Comprova el interface USB
            if (pBasics.EnumFromConnectionKind(f.intValue()) == pEnum.DeviceConnectionKindEnum.USB  && !psCommon.hasUsbPorts)
                add = false;

            // Compliant
            if (pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.Unknown) {
                // With a recognised internal device, compliance config is looked up by the device
                // code alone.
                if (!gsCompliantDeviceData.GetConfigBoolean(c.getString(c.getColumnIndex("device_codigo"))))
                    add = false;
            } else {
                // With an Unknown device, the lookup uses the "*" key together with the device
                // code instead.
                if (!gsCompliantDeviceData.GetConfigBoolean("*", c.getString(c.getColumnIndex("device_codigo"))))
                    add = false;

            }

            // Regió
            if (!gsRegionDeviceData.GetConfigBoolean(c.getString(c.getColumnIndex("device_codigo"))))
                add = false;

            //Restricions per TEF
            if (add && dke == pEnum.DeviceKindEnum.TEF) {
                // tefAvailable returns false for any code it does not list, so a TEF row with an
                // unlisted code is dropped.
                add = tefAvailable(c.getString(c.getColumnIndex("device_codigo")));
            }

            // Si no té camera obviem el driver
            if (pBasics.isEquals("SCN00004", c.getString(c.getColumnIndex("device_codigo")))) {
                // The SCN00004 model is kept only when pBasics reports a camera.
                if (!pBasics.isCameraPresent())
                    add = false;
            }

            // Els drivers gràfics només si psCommon ho permet
            if (pBasics.isEquals("VFD00019", c.getString(c.getColumnIndex("device_codigo")))) {
                // VFD00019 depends on the IS_CHD_VFD_GRAPHIC flag; PRT00034 below depends on
                // IS_CHD_PRINTER_GRAPHIC in the same way.
                if (!psCommon.IS_CHD_VFD_GRAPHIC)
                    add = false;
            }
            if (pBasics.isEquals("PRT00034", c.getString(c.getColumnIndex("device_codigo")))) {
                if (!psCommon.IS_CHD_PRINTER_GRAPHIC)
                    add = false;
            }

            // Si no té accés al NFC no deuen estar los NFC
            if (pBasics.isEquals("PRX00005", c.getString(c.getColumnIndex("device_codigo")))) {
                // getDefaultAdapter returns null on a device without NFC hardware, which hides
                // PRX00005.
                if (NfcAdapter.getDefaultAdapter(psCommon.context) == null)
                    add = false;
            }

            //Si no implementa el segon display no deuen estar
            if (pBasics.isEquals("VFD00024", c.getString(c.getColumnIndex("device_codigo")))) {
                // VFD00024 is kept only when pBasics.isSuitableForSecondDisplay holds.
                if (!pBasics.isSuitableForSecondDisplay())
                    add = false;
            }

            // Per defecte agafem les que queden enabled
            if (psCommon.isDeviceEnabled(c.getString(c.getColumnIndex("device_codigo")), add)) {

                // Only rows accepted by psCommon.isDeviceEnabled, which receives the filtered add
                // value, reach this point and become models.
                String deviceCodigo = c.getString(c.getColumnIndex("device_codigo"));
                String deviceName = c.getString(c.getColumnIndex("device_name"));
                String deviceKind = c.getString(c.getColumnIndex("device_kind"));
                byte[] bss;

                f = c.getFloat(c.getColumnIndex("device_port"));

                bss = null;
                // The image stays null when the blob column is null.
                if (c.getBlob(c.getColumnIndex("device_image")) != null)
                    bss = c.getBlob(c.getColumnIndex("device_image"));

                // The stored name is passed through getMasterLanguageString before it is set on
                // the model.
                deviceName = gsGenericCommon.getMasterLanguageString(deviceName);

                gsDeviceModel mod = new gsDeviceModel();

                mod.setDeviceCode(deviceCodigo);
                mod.setDeviceImage(bss);
                mod.setDeviceName(deviceName);
                mod.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(f.intValue()));
                mod.setDeviceKind(pBasics.EnumFromDeviceKind(deviceKind));

                // LoadDeviceCommands clears the model's command list before filling it, so that
                // list ends up holding only the commands table rows for this kind and code.
                mod.LoadCommands();

                LoadDeviceCommands(dke, deviceCodigo, mod);

                // Afegix el model a la col·lecció

                switch (dke) {
                    // Each case appends to its own gsCore collection and resets that collection's
                    // models source on every row added. A kind with no case here builds models
                    // that are never stored.
                    case DRA:
                        gsCore.DeviceModels_CASHDRAWER.getModels().add(mod);
                        gsCore.DeviceModels_CASHDRAWER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.DRA));
                        break;
                    case PRT:
                        gsCore.DeviceModels_PRINTER.getModels().add(mod);
                        gsCore.DeviceModels_PRINTER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.PRT));
                        break;
                    case SCA:
                        gsCore.DeviceModels_SCALE.getModels().add(mod);
                        gsCore.DeviceModels_SCALE.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.SCA));
                        break;
                    case SCN:
                        gsCore.DeviceModels_SCANNER.getModels().add(mod);
                        gsCore.DeviceModels_SCANNER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.SCN));
                        break;
                    case TEF:
                        gsCore.DeviceModels_TEF.getModels().add(mod);
                        gsCore.DeviceModels_TEF.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.TEF));
                        break;
                    case VFD:
                        gsCore.DeviceModels_VFD.getModels().add(mod);
                        gsCore.DeviceModels_VFD.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.VFD));
                        break;
                    case WAN:
                        gsCore.DeviceModels_WAND.getModels().add(mod);
                        gsCore.DeviceModels_WAND.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.WAN));
                        break;
                    case NNO:
                        gsCore.DeviceModels_NANO.getModels().add(mod);
                        gsCore.DeviceModels_NANO.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.NNO));
                        break;
                    case PRX:
                        gsCore.DeviceModels_PROXIMITY.getModels().add(mod);
                        gsCore.DeviceModels_PROXIMITY.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.PRX));
                        break;
                    case VMA:
                        gsCore.DeviceModels_VMACHINE.getModels().add(mod);
                        gsCore.DeviceModels_VMACHINE.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.VMA));
                        break;
                    case MON:
                        gsCore.DeviceModels_MONITOR.getModels().add(mod);
                        gsCore.DeviceModels_MONITOR.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.MON));
                        break;
                    case EDR:
                        gsCore.DeviceModels_ELECTRONIC_DRAWER.getModels().add(mod);
                        gsCore.DeviceModels_ELECTRONIC_DRAWER.setModelsSource(ModelsSource(pEnum.DeviceKindEnum.EDR));
                        break;
                }

            }

            // The cursor must advance for rejected rows too, or the loop would not end.
            c.moveToNext();
        }

        // The cursor is closed before the connection and data source are released.
        c.close();
        gds.CloseDataConnection();
        gds.Destroy();

    }

    /**
     * Returns null for every kind, so every setModelsSource call in LoadDeviceModels receives
     * null.
     */
    public static Object ModelsSource(pEnum.DeviceKindEnum type) {
        return null;
    }

    /**
     * Fills the caller's model in place from the row matching both kind and code, skipping all the
     * availability filters of LoadDeviceModels. With no match, mod is left untouched; with several
     * matches, the last row read wins.
     */
    public static void LoadDeviceModel(pEnum.DeviceKindEnum dke, String modelcode, gsDeviceModel mod) {

        String query = "";

        query = "SELECT * FROM devices where device_kind = '" + pEnum.DeviceKindLit[dke.ordinal()] + "' and device_codigo = '" + modelcode + "' order by device_name asc";

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("dev");
        gds.setQuery(query);
        gds.ActivateDataConnection();
        Cursor c = gds.GetCursor().getCursor();

        c.moveToFirst();

        while (!c.isAfterLast()) {

            String deviceCodigo = c.getString(c.getColumnIndex("device_codigo"));
            String deviceName = gsGenericCommon.getMasterLanguageString(c.getString(c.getColumnIndex("device_name")));
            String deviceKind = c.getString(c.getColumnIndex("device_kind"));
            Float f;
            byte[] bss;

            f = c.getFloat(c.getColumnIndex("device_port"));

            bss = null;
            if (c.getBlob(c.getColumnIndex("device_image")) != null)
                bss = c.getBlob(c.getColumnIndex("device_image"));

            mod.setDeviceCode(deviceCodigo);
            mod.setDeviceImage(bss);
            mod.setDeviceName(deviceName);
            mod.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(f.intValue()));
            mod.setDeviceKind(pBasics.EnumFromDeviceKind(deviceKind));

            mod.LoadCommands();

            LoadDeviceCommands(dke, deviceCodigo, mod);

            c.moveToNext();
        }

        c.close();
        gds.CloseDataConnection();
        gds.Destroy();

    }


    /**
     * Replaces mod's command list with the commands table rows for the given kind and code, sorted
     * by command. No rows leaves the list empty. Each row becomes a gsDeviceCommand carrying its
     * code, kind, command and value.
     */
    public static void LoadDeviceCommands(pEnum.DeviceKindEnum dke, String modelcode, gsDeviceModel mod) {

        String query = "";

        query = "SELECT * FROM commands where command_device_kind = '" + pEnum.DeviceKindLit[dke.ordinal()] + "' and command_device_codigo = '" + modelcode + "'order by command asc";

        gsGenericDataSource gds = new gsGenericDataSource(null);
        gds.setConnectionId("dev");
        gds.setQuery(query);
        gds.ActivateDataConnection();

        // Clearing before the read makes repeated calls replace the list instead of growing it.
        mod.getDeviceCommands().getCommands().clear();

        Cursor c = gds.GetCursor().getCursor();

        c.moveToFirst();

        while (!c.isAfterLast()) {

            // Code and kind are taken from the row, which by the query's filter equal the
            // requested ones.
            String commandDeviceCodigo = c.getString(c.getColumnIndex("command_device_codigo"));
            String commandDeviceKind = c.getString(c.getColumnIndex("command_device_kind"));
            String command = c.getString(c.getColumnIndex("command"));
            String value = c.getString(c.getColumnIndex("value"));

            gsDeviceCommand dc = new gsDeviceCommand();
            dc.setDeviceCode(commandDeviceCodigo);
            dc.setDeviceKind(pBasics.EnumFromDeviceKind(commandDeviceKind));
            dc.setCommand(command);
            dc.setValue(value);

            // Afegix la comanda a la col·lecció
            mod.getDeviceCommands().getCommands().add(dc);

            c.moveToNext();
        }

        c.close();
        gds.CloseDataConnection();
        gds.Destroy();

    }

    /**
     * Each test compares codi with one literal and overwrites result, so at most one branch
     * applies and unlisted codes stay false. TEF00001, 00008, 00011 to 00016 and 00018 to 00022
     * are always available. TEF00017 is always unavailable. TEF00002 and TEF00023, and the seven
     * codes grouped together, depend on installed software.
     */
    private static boolean tefAvailable(String codi){
        boolean result = false;

        if (pBasics.isEquals("TEF00001", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00002", codi)) {
            // Available only when an activity for the named intent action can be resolved through
            // psCommon.context.
            result = pUtils.isIntentAvailable(psCommon.context, "com.adyen.posregister.payment");
        }

        if (pBasics.isEquals("TEF00003", codi) || pBasics.isEquals("TEF00004", codi) || pBasics.isEquals("TEF00005", codi) || pBasics.isEquals("TEF00006", codi) ||
                pBasics.isEquals("TEF00007", codi) || pBasics.isEquals("TEF00009", codi) || pBasics.isEquals("TEF00010", codi)) {

           // TEF00003 to 00007, 00009 and 00010 share one check on whether a specific package is
           // installed.
           result = appInstalledOrNot(psCommon.context, "net.trxcap.trxpaymentlibrary");

        }

        if (pBasics.isEquals("TEF00008", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00023", codi)) {
            result = appInstalledOrNot(psCommon.context, "com.laro.coolpoint");
        }

        if (pBasics.isEquals("TEF00011", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00012", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00013", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00014", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00015", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00016", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00017", codi)) {
            result = false;
        }

        if (pBasics.isEquals("TEF00019", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00018", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00020", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00021", codi)) {
            result = true;
        }

        if (pBasics.isEquals("TEF00022", codi)) {
            result = true;
        }


        return result;
    }


    /**
     * uri is a package name. A null context yields false without touching the PackageManager.
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     */
    private static boolean appInstalledOrNot(Context context, String uri) {
        if (context == null)
            return false;
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
