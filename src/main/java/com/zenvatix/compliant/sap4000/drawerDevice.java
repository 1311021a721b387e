/*
 * Pulses the first drawer GPIO pin high for about 80 ms, then sets it low again, even when the
 * sleep is interrupted.
 */
package com.zenvatix.compliant.sap4000;

import com.bellarex.gpio.gpio;

public class drawerDevice {
    public void openDrawer() {
        final gpio drawerGpio = new gpio();
        drawerGpio.set(gpio.PIN.DRAWER_1_OPEN, 1);
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        drawerGpio.set(gpio.PIN.DRAWER_1_OPEN, 0);
    }
}
