package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identity of this device: a UUID built from ANDROID_ID (random when the device has none) and
 * kept in the private preferences so it stays the same. getHardwareId() is the text form the
 * licence screens show as hardware key.
 */
public class pUniqueID {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static volatile UUID uuid;

    public pUniqueID(Context context) {
        if (uuid == null) {
            synchronized (pUniqueID.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null && androidId.length() > 0) {
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                        } else {
                            uuid = UUID.randomUUID();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public String getHardwareId() {
        return String.valueOf(Math.abs(uuid.getMostSignificantBits())) + String.valueOf(Math.abs(uuid.getLeastSignificantBits()));
    }
}
