/*
 * Switches a notification device on, off, or on for a given duration, acting only for Citaq and
 * Citaq2I models; other models do nothing.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

public class notificationDevice {

    public void activate(pCompliant.InternalDeviceEnum ideDevice) {

        // A new citaq driver object is created on each call, so this class keeps no state between
        // activate and deactivate.
        switch (ideDevice) {
            case Citaq:
            case Citaq2I:
                (new com.zenvatix.compliant.citaq.notificationDevice()).activate();
                break;
        }
    }

    public void deactivate(pCompliant.InternalDeviceEnum ideDevice) {

        switch (ideDevice) {
            case Citaq:
            case Citaq2I:
                (new com.zenvatix.compliant.citaq.notificationDevice()).deactivate();
                break;
        }
    }

    /**
     * iDuration is passed unchanged to the citaq driver.
     */
    public void activateAndDeactivate(pCompliant.InternalDeviceEnum ideDevice, long iDuration) {

        switch (ideDevice) {
            case Citaq:
            case Citaq2I:
                (new com.zenvatix.compliant.citaq.notificationDevice()).activateAndDeactivate(iDuration);
                break;
        }
    }


}
