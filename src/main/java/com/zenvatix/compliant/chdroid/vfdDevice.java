/*
 * Drives a two-row customer display over a 9600-baud serial port that open starts and close ends.
 * Raw byte commands are sent only while the opened flag is set. sendClear and sendSetPosition
 * build their commands from fixed bytes, and the code page and column count depend on a numeric
 * region parsed from psCommon.CURRENT_REGION. The graphic methods bypass the serial port and use a
 * new DisplayEsc object on each call, and sendGraphicCommand draws on its own thread.
 */
package com.zenvatix.compliant.chdroid;

import android.graphics.Typeface;

import com.belvinia.rs232lib.Peripherals.DisplayEsc;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class vfdDevice {

    /**
     * Set only when open succeeds and reset by close; sendCommand and sendSetPosition check it.
     */
    private boolean opened = false;
    DisplayEsc mDisplayEsc;

    public boolean isOpened() {
        return opened;
    }

    private OutputStream outputStream;
    private serialDevice SDEV;

    public boolean open() {
        try {
            SDEV = new serialDevice(
                    new File(""),
                    9600,
                    pEnum.SerialPortBitsEnum.b_8,
                    pEnum.SerialPortParityEnum.prt_None,
                    pEnum.SerialPortStopBitsEnum.sb_1);
            {
                // This can be null when serialDevice holds no port; sendCommand checks for that.
                outputStream = SDEV.getOutputStream();
            }
            opened = true;
            return true;
        } catch (IOException e) {
            opened = false;
            e.printStackTrace();
            return false;
        }
    }

    public boolean close() {
        if (isOpened()) {
            if (SDEV != null)
                SDEV.close();

            opened = false;
        }
        return true;
    }

    /**
     * Write failures are printed, and the method always returns true, so callers cannot tell
     * whether the bytes went out.
     */
    public boolean sendCommand(byte[] cmd) {
        if (isOpened() && outputStream != null) {
            try {
                outputStream.write(cmd);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean sendClear() {
        byte[] Reset = new byte[]{
                (byte) 0x0C
        };
        // The order is reset, code page, reset. When the code page array is empty, the middle
        // write sends nothing.
        sendCommand(Reset);
        sendCommand(GetCHDCodePage());
        sendCommand(Reset);
        return true;
    }

    public boolean sendSetPosition(int col, int row) {
        byte[] CommandStart = new byte[]{(byte) 0x1F, (byte) 0x24};
        // Byte.valueOf parses decimal text, so a column or row outside -128..127 throws
        // NumberFormatException. Example: col 5 and row 2 give the bytes 5 and 2 after the two
        // command bytes.
        byte[] Position = new byte[]{(byte) Byte.valueOf(String.valueOf(col), 10), (byte) Byte.valueOf(String.valueOf(row), 10)};
        if (isOpened()) {
            sendCommand(pBasics.concat(CommandStart, Position));
        }
        return true;
    }

    public static int getCols() {
        return getNewCols();
    }

    private static int getNewCols() {
        // Regions whose language kind is Japanese or Chinesse get 18 columns, and all others get
        // 20.
        switch (pBasics.getLanguageKindFromRegion(GetRegionFromProvider())) {
            case Japanese:
            case Chinesse:
                return 18;
            default:
                return 20;
        }
    }

    private byte[] GetCHDCodePage() {
        int lRegion = GetRegionFromProvider();
        // Only region 21 has its own branch. Every other region, including -1, gives an empty
        // array.
        switch (lRegion) {
            case 21:
                return new byte[]{
                };
            default:
                return new byte[0];
        }
    }

    private static int GetRegionFromProvider() {
        // A null or empty region gives -1. A non-numeric region makes parseInt throw
        // NumberFormatException.
        if (!pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION))
            return -1;

        return Integer.parseInt(psCommon.CURRENT_REGION);
    }

    public static int getRows() {
        return 2; //2 rows
    }

    public boolean sendGraphicCommand(final String PicInfo1, final String PicInfo2) {
        // Drawing runs on a new thread, so true is returned before it finishes. Exceptions there
        // are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    mDisplayEsc = new DisplayEsc((byte) 0x1A);
                    mDisplayEsc.clear();

                    mDisplayEsc.showTextGraphic(PicInfo1, PicInfo2, Typeface.DEFAULT, 22);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

    public boolean sendGraphicClear() {
        mDisplayEsc = new DisplayEsc((byte) 0x1A);
        mDisplayEsc.clear();
        return true;
    }

    public boolean isGraphicModeEnabled() {
        // A new DisplayEsc is built just to ask this, and it replaces the field.
        mDisplayEsc = new DisplayEsc((byte) 0x1A);
        return mDisplayEsc.isGraphicModeSupported();
    }

}
