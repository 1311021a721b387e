/*
 * Drives an external receipt printer reached through the ExtPrinterService binder: each request
 * starts and binds the service, does its work inside onServiceConnected, then unbinds. print
 * stores the bytes and device and binds through connService, which sends the data either as raw
 * bytes, optionally split at a four-byte 29 marker, or, when the data starts with four -1 bytes,
 * through cRasterizeCommands. In that path each decoded result becomes a bitmap, feed, QR code,
 * barcode or raw call. getPrinterStatus stores a callback and binds through connServiceGetStatus,
 * which maps the numeric status onto InternalPrinterStatusEnum. Both connections share k1Service,
 * and the fields a callback reads must be set before its bind call.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.GsonBuilder;
import com.sunmi.extprinterservice.ExtPrinterService;
import com.zenvatix.compliant.printdrivers.cDriverGraphicSUMMIT1;
import com.zenvatix.compliant.printdrivers.cRasterizeCommands;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.util.Arrays;

public class printerK1Device {

    /**
     * Statuses reported to callers; connServiceGetStatus folds the service's numeric codes into
     * these four values.
     */
    public enum InternalPrinterStatusEnum{
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError,
    }

    /**
     * Receives one status per getPrinterStatus call, delivered from the service connection
     * callback.
     */
    public interface iInternalPrinterStatusCallback{
        void readedStatus(InternalPrinterStatusEnum ips);
    }

    /**
     * Binder proxy set on connect and cleared on unbind or disconnect; the print and the status
     * connection both write it, and the unbind helpers only act while it is non-null.
     */
    private ExtPrinterService k1Service;
    /**
     * Chooses the page width in the rasterizing path, where only SunmiK1 is given a width.
     */
    private pCompliant.InternalDeviceEnum mDevice;

    /**
     * May be null, in which case the status is read but not reported.
     */
    iInternalPrinterStatusCallback mStatusCallback;

    /**
     * Naive search for the first position where smallerArray occurs in outerArray, or -1; for
     * example {7, 29, 29, 29, 29, 1} searched for four 29s gives 1. When smallerArray is longer
     * than outerArray the outer loop never runs and -1 comes back, while an empty smallerArray
     * matches at 0.
     */
    private int indexOf(byte[] outerArray, byte[] smallerArray) {
        for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
            boolean found = true;
            for(int j = 0; j < smallerArray.length; ++j) {
               if (outerArray[i+j] != smallerArray[j]) {
                   found = false;
                   break;
               }
            }
            if (found) return i;
        }
        return -1;
    }

    /**
     * Starting the service as well as binding it keeps it running after the unbind that ends each
     * job; the actual printing happens later in connService.onServiceConnected, not in this call.
     */
    private void Init(){
        Intent intent = new Intent();
                intent.setPackage("com.sunmi.extprinterservice");
                intent.setAction("com.sunmi.extprinterservice.PrinterService");
        psCommon.contextMain.startService(intent);
        psCommon.contextMain.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases connService once a job ends; the null check keeps a second call from unbinding
     * twice.
     */
    private void UnbindPrinter(){
        if (k1Service != null){
            psCommon.contextMain.unbindService(connService);
            k1Service = null;
        }
    }

/**
 * Job data handed from print to the connection callback; it must be non-null by the time the
 * service connects.
 */
private byte[] mDatos = null;

    /**
     * Returns as soon as the bind is requested and output happens asynchronously; a second call
     * before the first connects overwrites the mDatos and mDevice that the pending callback will
     * read.
     */
    public void print(pCompliant.InternalDeviceEnum device, byte[] datos){
        mDatos = datos;
        mDevice = device;
        Init();
    }

    /**
     * Module size handed to printQrCode for every QR code.
     */
    private int QR_CODE_SIZE = 6;
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            k1Service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            k1Service = ExtPrinterService.Stub.asInterface(service);

            // Data that does not start with four -1 bytes is sent as raw printer bytes; a leading
            // marker selects the rasterizing path below, and a marker found later in the data
            // still counts as raw.
            if (indexOf(mDatos, new byte[]{-1, -1, -1, -1})!=0) {
                try {
                    // A run of four 29 bytes splits raw data: the part before it is sent as is,
                    // align mode 1 is set, then the rest after the four marker bytes follows. For
                    // 10 bytes with the marker at 3, bytes 0 to 2 go first and bytes 7 to 9 after;
                    // the marker itself is never sent.
                    int iPosition = indexOf(mDatos, new byte[]{29, 29, 29,29});
                    k1Service.sendRawData(new byte[]{});
                    if (iPosition==-1){
                        k1Service.sendRawData(mDatos);
                    }
                    else{
                        k1Service.sendRawData(Arrays.copyOfRange(mDatos, 0, iPosition));
                        k1Service.setAlignMode(1);
                        byte[] barcodeBytes = Arrays.copyOfRange(mDatos, iPosition + 4, mDatos.length);
                        k1Service.sendRawData(barcodeBytes);
                    }
                }
                catch (RemoteException e) {
                    // A failed remote call abandons the rest of the job, but the unbind at the end
                    // still runs.
                    e.printStackTrace();
                }
            }
            else {
                try {

                    k1Service.sendRawData(new byte[]{});
                    // Align mode 1 is set once, before any decoded output.
                    k1Service.setAlignMode(1);

                    // Defaults are 57 mm and 0 pixels; only SunmiK1 switches to 80 mm at 576
                    // pixels.
                    pEnum.PrinterWidth width = pEnum.PrinterWidth.mm57;

                    int pixelsWidth = 0;
                    switch (mDevice) {
                        case SunmiK1:
                            width = pEnum.PrinterWidth.mm80;
                            pixelsWidth = 576;
                            break;
                    }

                    cRasterizeCommands command = new cRasterizeCommands(pixelsWidth, width);

                    // Skips the four marker bytes so the interpreter sees only the commands after
                    // them.
                    command.setCommandToProcess(Arrays.copyOfRange(mDatos, 4, mDatos.length));
                    // processNextCommand yields null, a String holding a tag, a Bitmap or raw
                    // bytes until isEnded reports the input consumed; null results are skipped.
                    while (!command.isEnded()) {

                        Object res = command.processNextCommand();

                        if (res != null) {
                            if (res instanceof String) {

                                String blocaloco = (String) res;

                                // The four image tags are handled alike here, each printing the
                                // bitmap last stored in cDriverGraphicSUMMIT1.mBitmap if there is
                                // one. The checks are separate ifs, so a string holding several
                                // tags triggers each of them.
                                if (blocaloco.contains("<printimagedefinednormal>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                        k1Service.printBitmap(cDriverGraphicSUMMIT1.mBitmap, 0);
                                    }
                                    LAST_WAS_FEED = false;
                                }
                                if (blocaloco.contains("<printimagedefineddwidth>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                        k1Service.printBitmap(cDriverGraphicSUMMIT1.mBitmap, 0);
                                    }
                                    LAST_WAS_FEED = false;
                                }
                                if (blocaloco.contains("<printimagedefineddheight>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                        k1Service.printBitmap(cDriverGraphicSUMMIT1.mBitmap, 0);
                                    }
                                    LAST_WAS_FEED = false;
                                }
                                if (blocaloco.contains("<printimagedefineddouble>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap != null) {
                                        k1Service.printBitmap(cDriverGraphicSUMMIT1.mBitmap, 0);
                                    }
                                    LAST_WAS_FEED = false;
                                }
                                // A feed after anything else wraps two lines and a feed right
                                // after another wraps one, so text, FEED, FEED gives three line
                                // wraps in all. LAST_WAS_FEED is a field, so this state carries
                                // over from the previous print job.
                                if (blocaloco.contains("FEED")) {


                                    k1Service.lineWrap(1);

                                    // Double feed!!
                                    if (!LAST_WAS_FEED) {
                                        k1Service.lineWrap(1);
                                    }

                                    LAST_WAS_FEED = true;

                                }

                                if (blocaloco.contains("<printqrcode>")) {

                                    // The offset 13 is the length of "<printqrcode>", so the tag
                                    // must open the string and the closing tag must be present;
                                    // the text between them is the QR content.
                                    String codigo = blocaloco.substring(13, blocaloco.indexOf("</printqrcode>"));

                                    k1Service.printQrCode(codigo, QR_CODE_SIZE, 0);

                                }
                                if (blocaloco.contains("<printbarcode>")) {
                                    // The offset 14 is the length of "<printbarcode>"; the body is
                                    // JSON that Gson maps onto CodeBarClass, whose value and
                                    // height feed printBarCode.
                                    String codigo = blocaloco.substring(14, blocaloco.indexOf("</printbarcode>"));
                                    cRasterizeCommands.CodeBarClass cb = new GsonBuilder().create().fromJson(codigo, cRasterizeCommands.CodeBarClass.class);

                                    k1Service.printBarCode(new String(cb.codeValue), 4, cb.codeHeight, 2, 2);
                                }
                            } else {
                                if (res instanceof Bitmap) {
                                    // The bitmap is recycled right after printing, so the same
                                    // instance cannot be printed again.
                                    k1Service.printBitmap((Bitmap) res, 0);
                                    ((Bitmap)res).recycle();
                                } else if (res instanceof byte[]) {
                                    byte[] imageBytes = (byte[]) res;
                                    // Raw byte results are forwarded unchanged.
                                    k1Service.sendRawData(imageBytes);
                                }

                                // Any non-null, non-string result resets the feed state, while
                                // strings without an image or FEED tag, such as QR codes, leave it
                                // as it was.
                                LAST_WAS_FEED = false;
                            }
                        }
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Runs after both paths, including after a caught RemoteException, so every connected
            // print job ends by unbinding.
            UnbindPrinter();
        }
    };

    /**
     * To feed double lines if needed!
     */
    private boolean LAST_WAS_FEED = false;


    /**
     * Like print, this only records the request and binds; the callback fires later from
     * connServiceGetStatus, or not at all if the remote call fails.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum device, iInternalPrinterStatusCallback callback) {

        mDevice = device;
        mStatusCallback = callback;
        InitStatus();
    }

    private void InitStatus(){
        Intent intent = new Intent();
                intent.setPackage("com.sunmi.extprinterservice");
                intent.setAction("com.sunmi.extprinterservice.PrinterService");
        psCommon.contextMain.startService(intent);
        psCommon.contextMain.bindService(intent, connServiceGetStatus, Context.BIND_AUTO_CREATE);
    }


    /**
     * Separate connection used only for status reads, so a status request runs its own callback
     * rather than the print one.
     */
    private ServiceConnection connServiceGetStatus = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            k1Service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            k1Service = ExtPrinterService.Stub.asInterface(service);

            try {

                // Code 1 and any value outside 1 to 9 report Normal, 4 reports OutOfPaper, 6
                // OpenCover, and 2, 3, 5, 7, 8 and 9 OtherError.
                switch (k1Service.getPrinterStatus()) {

                    case 1:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                    case 2:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 3:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 4:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                    case 5:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 6:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                    case 7:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 8:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 9:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    default:
                        if (mStatusCallback != null) mStatusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }

            UnbindPrinterSatus();
        }
    };

    /**
     * Status counterpart of UnbindPrinter, releasing connServiceGetStatus while k1Service is set.
     */
    private void UnbindPrinterSatus(){
        if (k1Service != null){
            psCommon.contextMain.unbindService(connServiceGetStatus);
            k1Service = null;
        }
    }
}
