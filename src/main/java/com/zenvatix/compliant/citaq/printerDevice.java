/*
 * Sends print jobs and status queries to a printer service reached by binding. print and
 * getPrinterStatus store their arguments in fields, then start and bind the service. The matching
 * ServiceConnection does the work when the binder arrives and unbinds afterward, acting on
 * whatever the fields hold at that moment. A job is either a raw byte stream, optionally split
 * around a bitmap by a four-byte separator, or a stream beginning with four 0xFF bytes.
 * cRasterizeCommands turns the second kind into strings, bitmaps and byte arrays, each mapped onto
 * a service call.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.printdrivers.cDriverCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicSUMMIT1;
import com.zenvatix.compliant.printdrivers.cRasterizeCommands;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.util.Arrays;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class printerDevice {

    /**
     * Module size passed to printQRCode for every QR code.
     */
    private int QR_CODE_SIZE = 6;
    private IWoyouService woyouService;
    /**
     * True when the last handled command was a FEED. It decides whether a FEED adds one or two
     * line wraps, and it is not reset between jobs.
     */
    private boolean LAST_WAS_FEED = false;
    /**
     * Job bytes set by print and read in onServiceConnected. They must be non-null by then,
     * because indexOf reads their length.
     */
    private byte[] mDatos = null;
    private pCompliant.InternalDeviceEnum mDevice;
    private int mSizeInInches;

    public enum InternalPrinterStatusEnum {
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError

    }

    iInternalPrinterStatusCallback mStatusCallback;

    /**
     * Receives the status mapped from the service code. connServiceGetStatus calls it once per
     * successful query, and only if a callback was given.
     */
    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * Naive search returning the first position where smallerArray occurs in outerArray, or -1.
     * The bound length - smaller + 1 runs the loop zero times when the pattern is longer, and an
     * empty pattern returns 0. Example: four 0x1D bytes at positions 6 to 9 of a 10-byte array
     * return 6.
     */
    private int indexOf(byte[] outerArray, byte[] smallerArray) {
        for (int i = 0; i < outerArray.length - smallerArray.length + 1; ++i) {
            boolean found = true;
            for (int j = 0; j < smallerArray.length; ++j) {
                if (outerArray[i + j] != smallerArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            // Raw mode applies unless the job starts with four 0xFF bytes. Because indexOf returns
            // the first match, a match later in the data still counts as raw. A job shorter than
            // four bytes also takes this branch.
            if (indexOf(mDatos, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}) != 0) {
                try {

                    //Buscamos el separador de imagen (el de bytes de cambio)
                    int iPos = indexOf(mDatos, new byte[]{0x1D, 0x1D, 0x1D, 0x1D});
                    woyouService.sendRAWData(new byte[]{}, null);
                    if (iPos == -1){
                        woyouService.sendRAWData(mDatos, null);
                    }
                    else{
                        // Example: with the separator at iPos 10, bytes 0 to 9 are sent first.
                        // Then the bitmap held by cDriverCITAQV1 goes out if set, then bytes 14 to
                        // the end. The four separator bytes themselves never reach the printer.
                        woyouService.sendRAWData(Arrays.copyOfRange(mDatos, 0, iPos), null);
                        woyouService.setAlignment(1, null);
                        if (cDriverCITAQV1.mBitmap != null){
                            woyouService.printBitmap(cDriverCITAQV1.mBitmap, null);
                        }
                        woyouService.sendRAWData(Arrays.copyOfRange(mDatos, iPos + 4, mDatos.length), null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    woyouService.sendRAWData(new byte[]{}, null);
                    woyouService.setAlignment(1, null);

                    // Width the rasterizer draws to. The first case gets 384 pixels with mm57. The
                    // next two get 384 pixels when mSizeInInches is 2, and 576 with mm80 for any
                    // other size (3 gives 576). A device not listed keeps width 0 and mm57.
                    int printerWidthInPixels = 0;
                    pEnum.PrinterWidth myPrinterWidth = pEnum.PrinterWidth.mm57;

                    switch (mDevice) {
                        case CitaqV1:
                            printerWidthInPixels = 384;
                            myPrinterWidth = pEnum.PrinterWidth.mm57;
                            break;
                        case SunmiT1:
                        case SunmiT1Mini:
                            if (mSizeInInches == 2) {
                                printerWidthInPixels = 384;
                                myPrinterWidth = pEnum.PrinterWidth.mm57;

                            } else {
                                printerWidthInPixels = 576; //Para rasterizar el bitmap con las medidas correctas
                                myPrinterWidth = pEnum.PrinterWidth.mm80;
                            }
                            break;
                    }

                    cRasterizeCommands myRasterizer = new cRasterizeCommands(printerWidthInPixels, myPrinterWidth);
                    // Skips the four-byte 0xFF header so the rasterizer sees only the commands.
                    myRasterizer.setCommandToProcess(Arrays.copyOfRange(mDatos, 4, mDatos.length));

                    // Each pass yields one command: null is skipped, strings are matched against
                    // tags, and bitmaps and byte arrays are forwarded as they are.
                    while (myRasterizer.isEnded() == false) {
                        Object oACommand = myRasterizer.processNextCommand();
                        if (oACommand == null) continue;

                        if (oACommand instanceof String) {
                            String sCommand = (String) oACommand;
                            // All four image tags behave alike. Each prints whichever static
                            // driver bitmaps are non-null, so when both are set both print, and
                            // then clears LAST_WAS_FEED.
                            if (sCommand.contains("<printimagedefinednormal>")) {
                                if (cDriverGraphicCITAQV1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                }

                                if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                }

                                LAST_WAS_FEED = false;
                            }
                            if (sCommand.contains("<printimagedefineddwidth>")) {
                                if (cDriverGraphicCITAQV1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                }

                                if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                }

                                LAST_WAS_FEED = false;
                            }
                            if (sCommand.contains("<printimagedefineddheight>")) {
                                if (cDriverGraphicCITAQV1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                }

                                if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                }

                                LAST_WAS_FEED = false;
                            }
                            if (sCommand.contains("<printimagedefineddouble>")) {
                                if (cDriverGraphicCITAQV1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                }

                                if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                    woyouService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                }

                                LAST_WAS_FEED = false;
                            }
                            // Example: three FEED commands in a row after text give two wraps,
                            // then one, then one, four lines in all.
                            if (sCommand.contains("FEED")) {
                                woyouService.lineWrap(1, null);

                                if (LAST_WAS_FEED == false) {
                                    woyouService.lineWrap(1, null);
                                }
                                LAST_WAS_FEED = true;
                            }
                            if (sCommand.contains("<printqrcode>")) {
                                // 13 is the length of "<printqrcode>", so this takes the text
                                // between the tags only when the opening tag starts the string. A
                                // missing closing tag makes indexOf return -1, and substring then
                                // throws.
                                String sQR = sCommand.substring(13, sCommand.indexOf("</printqrcode>"));
                                woyouService.printQRCode(sQR, QR_CODE_SIZE, 0, null);
                            }
                            if (sCommand.contains("<printbarcode>")) {
                                // 14 is the length of "<printbarcode>". The enclosed text is JSON
                                // parsed into CodeBarClass. Its value and height feed
                                // printBarCode, with the other arguments fixed at 4, 2 and 2.
                                String sQR = sCommand.substring(14, sCommand.indexOf("</printbarcode>"));
                                Gson gson = new GsonBuilder().create();
                                cRasterizeCommands.CodeBarClass codeBarInfo = gson.fromJson(sQR, cRasterizeCommands.CodeBarClass.class);

                                woyouService.printBarCode(new String(codeBarInfo.codeValue), 4, codeBarInfo.codeHeight, 2, 2, null);
                            }

                            continue;
                        }
                        if (oACommand instanceof Bitmap) {
                            // The bitmap is recycled right after it is handed to the service,
                            // freeing its pixels, so that object cannot be drawn again.
                            woyouService.printBitmap((Bitmap) oACommand, null);
                            ((Bitmap) oACommand).recycle();
                        } else if (oACommand instanceof byte[]) {
                            woyouService.sendRAWData((byte[]) oACommand, null);
                        }
                        LAST_WAS_FEED = false;
                    }

                } catch (RemoteException e) {
                    // A RemoteException abandons the remaining commands, but the unbind below
                    // still runs.
                    e.printStackTrace();
                }
            }

            // Drops the binding once the job is sent, so each print call binds anew through Init.
            UnbindPrinter();

        }
    };

    private ServiceConnection connServiceGetStatus = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);

            try {
                // Code 1 and any unlisted value report Normal, 4 reports OutOfPaper and 6 reports
                // OpenCover. Codes 2, 3, 5, 7, 8 and 9 report OtherError. With no callback set,
                // the code is read and dropped.
                switch (woyouService.updatePrinterState()) {
                    case 1:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        }
                        break;
                    case 2:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    case 3:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    case 4:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        }
                        break;
                    case 5:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    case 6:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        }
                        break;
                    case 7:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    case 8:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    case 9:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        }
                        break;
                    default:
                        if (mStatusCallback != null) {
                            mStatusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        }
                        break;
                }
            } catch (RemoteException e) {
                // On RemoteException no status is reported, so the callback is not called for this
                // query.
                e.printStackTrace();
            }

            UnbindPrinterSatus();

        }
    };

    /**
     * Starts the service and binds connService with the main context. Printing happens later in
     * connService.onServiceConnected, not in this call.
     */
    private void Init() {

        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");

        psCommon.contextMain.startService(intent);
        psCommon.contextMain.bindService(intent, connService, Context.BIND_AUTO_CREATE);

    }

    private void UnbindPrinter() {
        if (woyouService != null) {
            psCommon.contextMain.unbindService(connService);
            woyouService = null;
        }
    }

    /**
     * Stores the job and device settings in fields for the connection callback, then returns
     * before anything is printed.
     */
    public void print(pCompliant.InternalDeviceEnum mDevice, int mSizeInInches, byte[] mDatos) {
        this.mDatos = mDatos;
        this.mDevice = mDevice;
        this.mSizeInInches = mSizeInInches;
        Init();
    }

    /**
     * Stores the callback and binds the status connection. The result arrives later through
     * callBack.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum mDevice, iInternalPrinterStatusCallback callBack) {
        this.mDevice = mDevice;
        mStatusCallback = callBack;

        InitStatus();
    }

    private void InitStatus() {

        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");

        psCommon.contextMain.startService(intent);
        psCommon.contextMain.bindService(intent, connServiceGetStatus, Context.BIND_AUTO_CREATE);

    }

    private void UnbindPrinterSatus() {
        if (woyouService != null) {
            psCommon.contextMain.unbindService(connServiceGetStatus);
            woyouService = null;
        }
    }

}
