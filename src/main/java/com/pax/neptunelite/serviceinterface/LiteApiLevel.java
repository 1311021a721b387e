/*
 * Supplies the fixed level and version values passed to the provider's level check.
 */
package com.pax.neptunelite.serviceinterface;

public class LiteApiLevel {
    public static int getLevel() {
        return 1;
    }

    public static int getVer() {
        return 0x0f;
    }
}
