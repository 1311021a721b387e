/*
 * Sends an open-drawer request to the driver class for the terminal model chosen at construction,
 * creating a new driver object on each call. Several models share one driver, and a model with no
 * case, such as Citaq, falls out of the switch, so the call does nothing.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.siobase.common.pCompliant;

public class drawerDevice {

    /**
     * Set once in the constructor and used by openDrawer to pick the driver.
     */
    private pCompliant.InternalDeviceEnum iDevice;

    public drawerDevice(pCompliant.InternalDeviceEnum ideDevice) {
        iDevice = ideDevice;
    }


    public void openDrawer(Context context){

        // A null iDevice makes the switch throw NullPointerException.
        switch (this.iDevice) {
            case Casio_VX200:
                new com.zenvatix.compliant.vx200.drawerDevice().openDrawer();
                break;
            case Casio_VX7000:
                new com.zenvatix.compliant.vx7000.drawerDevice().openDrawer();
                break;
            case SAP4000:
                new com.zenvatix.compliant.sap4000.drawerDevice().openDrawer();
                break;
            case CHDROID:
                new com.zenvatix.compliant.chdroid.drawerDevice().openDrawer();
                break;

            // All these Calsato models share the ecoplus driver.
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case CalsaTo_EcoPlus_8Core:
            case Calsato_Eco60:
            case Calsato_Econano:
                new com.zenvatix.compliant.ecoplus.drawerDevice().openDrawer();
                break;

            // Both Sunmi models use the citaq driver.
            case SunmiT1:
            case SunmiT1Mini:
                new com.zenvatix.compliant.citaq.drawerDevice().openDrawer();
                break;
        }
    }


}
