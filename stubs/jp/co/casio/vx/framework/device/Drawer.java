// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.Drawer), which only Casio VX terminals carry and
// no registry serves. Written from compliant.vx200.drawerDevice. A plain drawer: it opens when told.
package jp.co.casio.vx.framework.device;

public class Drawer {

    private boolean opened;
    private int kicks;

    public int open(int mode, String host) {
        opened = true;
        return 0;
    }

    public int setOpen(int drawer) {
        if (!opened) {
            return -1;
        }
        kicks++;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }
}
