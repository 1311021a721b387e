/*
 * Prints a byte buffer on a terminal printer reached through a bound SDK service. print stores the
 * buffer, then prints at once if the service is bound and connected, or binds it if not;
 * onServiceConnected builds the DeviceService wrapper and prints any buffer still waiting. doPrint
 * runs the buffer through cRasterizeCommands, turns each result into printer calls, and starts the
 * job. Each finished or failed job lowers a pending count, and the service is unbound when that
 * count reaches zero. mDatos, mBound and mPendingPrints are shared between the caller and the
 * service callbacks, and some of that access is guarded by synchronized(this).
 */
package com.zenvatix.compliant.ingenico;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.printdrivers.cDriverGraphicSUMMIT1;
import com.zenvatix.compliant.printdrivers.cRasterizeCommands;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.printer.OnPrintListener;
import com.usdk.apiservice.aidl.printer.UPrinter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class printerAPOSDevice {

    private static final String TAG = "printerAPOSDevice";
    private static final String USDK_ACTION_NAME = "com.usdk.apiservice";
    private static final String USDK_PACKAGE_NAME = "com.usdk.apiservice";
    /**
     * Static, so every instance shares one connection. It is cleared on disconnect, and print
     * checks it for null before it prints directly.
     */
    private static DeviceService deviceService;

    /**
     * Holds the buffer that is waiting to print. print sets it and doPrint clears it once copied,
     * so a non-null value means the buffer has not been printed yet.
     */
    private byte[] mDatos = null;
    private int QR_CODE_SIZE = 6;
    /**
     * True from a successful bindService until releaseAfterPrint unbinds. print binds only while
     * this is false.
     */
    private boolean mBound = false;
    /**
     * Counts jobs passed to startPrint whose onFinish or onError has not arrived yet.
     */
    private int mPendingPrints = 0;

    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SDK service disconnected.");
            deviceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SDK service connected.");

            try {
                UDeviceService.Stub.asInterface(service);
                deviceService = new DeviceService(UDeviceService.Stub.asInterface(service));
                // The wrapper is registered and set up before doPrint asks it for the printer.
                deviceService.register();
                deviceService.setDeviceManager();
                deviceService.debugLog(true, true);
                Log.d(TAG, "SDK deviceService initiated version:" + deviceService.getVersion() + ".");

                // Printing is driven by the connection callback, but only data not yet printed
                // is sent, so a rebind after the binder dies does not print it again.
                if (mDatos != null)
                    doPrint();
            } catch (Exception e) {
                // Any exception from setup or from printing the waiting buffer is rethrown from
                // the service callback. doPrint only catches RemoteException itself.
                throw new RuntimeException("SDK deviceService initiating failed.", e);
            }
            try {
                linkToDeath(service);
            } catch (Exception e) {
                throw new RuntimeException("SDK service link to death error.", e);
            }
        }
    };

    /**
     * If binding fails, mBound stays false and the buffer stays in mDatos, so the next print call
     * tries to bind again.
     */
    private void bindSdkDeviceService() {
        Intent intent = new Intent();
        intent.setAction(USDK_ACTION_NAME);
        intent.setPackage(USDK_PACKAGE_NAME);
        Log.d(TAG, "binding sdk device service...");
        boolean ret = psCommon.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        if (ret) {
            mBound = true;
            Log.d(TAG, "SDK service binding successfully.");

        } else {
            Log.d(TAG, "SDK service binding failed.");
        }
    }

    private void linkToDeath(IBinder service) throws RemoteException {
        // On binder death this rebinds while still bound. The new connection only prints data
        // that has not been printed yet.
        service.linkToDeath(() -> {
            Log.d(TAG, "SDK service is dead. Reconnecting...");
            synchronized (this) {
                if (mBound)
                    bindSdkDeviceService();
            }

        }, 0);
    }

    /**
     * Makes a run of FEED commands give two lines for the first and one for each after it. For
     * example, text then FEED calls feedLine(1) twice, and a second FEED right after calls it
     * once.
     */
    private boolean LAST_WAS_FEED = false;
    private void doPrint() {
        // Assumes deviceService is connected; both callers reach here only after it has been set.
        final UPrinter printer = deviceService.getPrinter();
        try {

                // The width is fixed at 57 mm whatever size the caller passed to print.
                pEnum.PrinterWidth mPWidth = pEnum.PrinterWidth.mm57;

                cRasterizeCommands payload = new cRasterizeCommands(384, mPWidth);
                // The first four bytes of the buffer are skipped. A buffer shorter than four bytes
                // makes copyOfRange throw.
                payload.setCommandToProcess(Arrays.copyOfRange(mDatos, 4, mDatos.length));
                // Cleared at once, so a reconnect after this point finds nothing to print again.
                mDatos = null;

                // Pulls one command at a time until the rasterizer reports the end. Null results
                // add nothing.
                while(!payload.isEnded()){

                    //Execute all instructions to draw commands

                    Object result = payload.processNextCommand();

                    if (result==null){

                    }else{

                        if (result instanceof String){

                            String text = (String)result;

                            // The four image tags are tested with separate ifs, so a string
                            // holding more than one of them adds the stored bitmap once per tag.
                            // Here the first argument is 0, while Bitmap results use 1.
                            if (text.contains("<printimagedefinednormal>")) {
                                if (cDriverGraphicSUMMIT1.mBitmap != null)
                                    printer.addImage(0, getBitmapBytesArray(cDriverGraphicSUMMIT1.mBitmap));
                                LAST_WAS_FEED = false;
                            }
                            if (text.contains("<printimagedefineddwidth>")) {
                                if (cDriverGraphicSUMMIT1.mBitmap != null)
                                    printer.addImage(0, getBitmapBytesArray(cDriverGraphicSUMMIT1.mBitmap));
                                LAST_WAS_FEED = false;
                            }
                            if (text.contains("<printimagedefineddheight>")) {
                                if (cDriverGraphicSUMMIT1.mBitmap != null)
                                    printer.addImage(0, getBitmapBytesArray(cDriverGraphicSUMMIT1.mBitmap));
                                LAST_WAS_FEED = false;
                            }
                            if (text.contains("<printimagedefineddouble>")) {
                                if (cDriverGraphicSUMMIT1.mBitmap != null)
                                    printer.addImage(0, getBitmapBytesArray(cDriverGraphicSUMMIT1.mBitmap));
                                LAST_WAS_FEED = false;
                            }
                            if (text.contains("FEED")) {
                                printer.feedLine(1);
                                if (!LAST_WAS_FEED)
                                    printer.feedLine(1);
                                LAST_WAS_FEED = true;
                            }
                            if (text.contains("<printqrcode>")) {
                                // 13 is the length of "<printqrcode>", so the payload is the text
                                // between the tags. This assumes the opening tag starts the
                                // string.
                                printer.addQrCode(1, 200, 2, text.substring(13, text.indexOf("</printqrcode>")));
                            }
                            if (text.contains("<printbarcode>")){

                                // 14 is the length of "<printbarcode>". The text between the tags
                                // is read as JSON.
                                String tmaName = text.substring(14,text.indexOf("</printbarcode>"));

                                Gson gson1 = new GsonBuilder().create();
                                final cRasterizeCommands.CodeBarClass barCodeRes = gson1.fromJson(tmaName, cRasterizeCommands.CodeBarClass.class);

                                // The parsed codeValue is sent through addQrCode, so barcode
                                // commands print as QR codes.
                                printer.addQrCode(1, 200, 2,new String(barCodeRes.codeValue));
                            }
                        }else {
                            if (result instanceof Bitmap) {
                                // The bitmap is encoded to PNG bytes before it is recycled, so the
                                // printer holds its own copy.
                                printer.addImage(1, getBitmapBytesArray((Bitmap) result));
                                ((Bitmap) result).recycle();

                            } else {
                                // Any byte[] result cuts the paper; its contents are not read.
                                if (result instanceof byte[]) {

                                    printer.cutPaper();

                                }
                            }

                            // Every non-string result ends a run of feeds.
                            LAST_WAS_FEED = false;
                        }
                    }

                }

            // Counted before startPrint, so a quick callback cannot take the count to zero before
            // this job is included.
            synchronized (this) {
                mPendingPrints++;
            }
            // startPrint prints everything queued above. Success and error both release the
            // service the same way.
            printer.startPrint(new OnPrintListener.Stub() {
                @Override
                public void onFinish() throws RemoteException {
                    Log.i(TAG,"Print success");
                    releaseAfterPrint();
                }

                @Override
                public void onError(int i) throws RemoteException {
                    Log.e(TAG,"Error printing: " + i);
                    releaseAfterPrint();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only when no jobs remain and the service is still bound. With two jobs pending, the
     * first callback takes the count to 1 and keeps the binding, and the second takes it to 0 and
     * unbinds. Resetting to 0 keeps extra callbacks from driving the count negative.
     */
    private synchronized void releaseAfterPrint() {
        if (--mPendingPrints <= 0 && mBound) {
            mPendingPrints = 0;
            mBound = false;
            psCommon.context.unbindService(connService);
        }
    }

    private byte[] getBitmapBytesArray(Bitmap mataBitmap){

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        mataBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Prints at once if the service is already connected, otherwise later, when it connects.
     */
    public void print(int sizeininches, byte[] datos){

        // A new call replaces any buffer not yet printed. When the service is bound but not yet
        // connected, neither branch runs and the buffer waits for onServiceConnected.
        synchronized (this) {
            mDatos = datos;

            if (mBound && deviceService != null) {
                doPrint();
            } else if (!mBound) {
                bindSdkDeviceService();
            }
        }
    }

}
