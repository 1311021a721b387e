// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.lineprintertools.LinePrinterDeviceBase), which
// only Casio VX terminals carry and no registry serves. Written from compliant.vx200.printerDevice: the settings of a
// line printer device.
package jp.co.casio.vx.framework.device.lineprintertools;

public abstract class LinePrinterDeviceBase {

    protected int characterSet;
    protected int pageMode;
    protected int multicharMode;

    public void setCharacterSet(int characterSet) {
        this.characterSet = characterSet;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public void setMulticharMode(int multicharMode) {
        this.multicharMode = multicharMode;
    }
}
