/*
 * Opens the Casio drawer device and, only when open returns 0, calls setOpen(2) and then close;
 * any other result does nothing.
 */
package com.zenvatix.compliant.vx200;

import jp.co.casio.vx.framework.device.Drawer;

public class drawerDevice {
    public drawerDevice(){}
    public void openDrawer(){
        Drawer cashdrawer = new Drawer();
        int result_open = -1;
        result_open = cashdrawer.open(1,"localhost");
        if(result_open == 0)
        {
            cashdrawer.setOpen(2);

            // Close
            cashdrawer.close();
        }
    }
}
