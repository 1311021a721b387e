// Stand-in for the Casio VX device framework (jp.co.casio.vx.framework.device.LinePrinter), which only Casio VX terminals carry
// and no registry serves. Written from compliant.vx200.printerDevice. A plain printer: once open it takes the text
// lines and images it is sent.
package jp.co.casio.vx.framework.device;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.casio.vx.framework.device.lineprintertools.LinePrinterDeviceBase;

public class LinePrinter {

    private LinePrinterDeviceBase device;
    private final List<Object> printed = new ArrayList<>();

    public int open(LinePrinterDeviceBase device) {
        this.device = device;
        return 0;
    }

    public int printNormal(String text) {
        if (device == null) {
            return -1;
        }
        printed.add(text);
        return 0;
    }

    public int setBitmap(int alignment, Bitmap bitmap) {
        if (device == null) {
            return -1;
        }
        printed.add(bitmap);
        return 0;
    }

    public int setBitmap(Bitmap[] bitmaps) {
        if (device == null) {
            return -1;
        }
        for (Bitmap bitmap : bitmaps) {
            printed.add(bitmap);
        }
        return 0;
    }

    public int close() {
        device = null;
        return 0;
    }
}
