/*
 * Checks whether a configured printer is ready and reports one Status to a listener on the Android
 * main thread, and can ask the user what to do when it is not. getPrinterStatus picks a probe by
 * connection kind. The network, serial, USB and internal probes each start a worker thread. That
 * thread sends the driver's status query, waits for a reply, sends the paper query only if the
 * status is accepted, and maps the replies to a Status. getPrinterStatusAndQuestion wraps the
 * probe with a shared busy indicator and question dialogs that let the user retry or accept the
 * result. shareResultInMainThread can then add a continue-without-printing question before the
 * listener runs.
 */
package com.zenvatix.siobase.components.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

public class gsDevicePRTStatus {

    /**
     * The busy indicator shown while a probe started by getPrinterStatusAndQuestion is running;
     * null when none is showing. It is static, so all callers share it. A call made while one is
     * showing creates no second indicator, and the first probe result to arrive destroys it and
     * clears the field.
     */
    static inoutBusy IOB;

    /**
     * Lock for every read and write of IOB. It keeps the show-if-null check and the
     * destroy-then-clear step from interleaving when they run on different threads.
     */
    private static Object IOBOBJECT = new Object();

    /**
     * Result of a printer check as handed to PrinterStatusListener. The probes produce Ok,
     * NoPaper, PoorPaper, Offline and NoDevice. The question dialogs can turn a non-Ok value into
     * Ok when the user chooses to go on.
     */
    public enum Status
    {
        Ok,
        /**
         * Comes from a driver paper code of -2, or from OutOfPaper in the internal self-status
         * mode.
         */
        NoPaper,
        /**
         * Comes only from a driver paper code of -1.
         */
        PoorPaper,
        /**
         * Covers every probe failure: no reply within the wait, a missing stream, a port that did
         * not open, a rejected status reply, or any exception.
         */
        Offline,
        /**
         * Produced when getPrinterStatus or a probe thread is given a null device.
         */
        NoDevice,
        /**
         * No code in this class produces this value.
         */
        ContinueNoPrint
    }

    /**
     * Callback for the outcome of a check. Every delivery path in this class calls it on the main
     * thread and skips the call when the listener is null.
     */
    public static interface PrinterStatusListener {
        void onResult(Status status);
    }

    /**
     * Runs getPrinterStatus and turns each problem into a question for the user. A yes answer on
     * NoPaper, Offline or NoDevice starts this whole method again, with a new busy indicator and a
     * new probe, for as long as the user keeps retrying. On PoorPaper the answer chooses between
     * Ok and PoorPaper. The final status goes through shareResultInMainThread, which outside
     * region "18" can ask one more question. All dialogs are built on psCommon.context.
     */
    public static void getPrinterStatusAndQuestion(final gsDevicePRT theDEV, final PrinterStatusListener printerstatuslistener, final Context context)
    {
        // A null device is reported as Ok here, with no probe and no dialog. getPrinterStatus, by
        // contrast, reports NoDevice for null.
        if (theDEV!=null) {
            // When getPortStatus is false the printer is not probed and Ok is delivered at once.
            if (!theDEV.getPortStatus()){
                shareResultInMainThread(Status.Ok, printerstatuslistener, psCommon.context);
                return;
            }

            // The indicator is created only if none is showing, so overlapping calls share one.
            synchronized (IOBOBJECT) {
                if (IOB == null)
                    IOB = inoutBusy.show(psCommon.context, true);
            }

            Context context1 = psCommon.context;
            // Every outcome of getPrinterStatus is delivered through
            // shareResultInMainThreadSecondStage, so this listener runs on the main thread, where
            // the dialogs below are built.
            getPrinterStatus(theDEV, new PrinterStatusListener() {
                @Override
                public void onResult(final Status status) {

                    // The busy indicator is removed and the field cleared before any question is
                    // shown. A retry from a dialog then shows a fresh indicator, because IOB is
                    // null again.
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    final android.content.Context context = psCommon.context;
                    inoutMessageBox MB = null;
                    // Example: an out-of-paper printer yields NoPaper and a question. On yes the
                    // method runs again, and if paper is now loaded the next probe ends in Ok. On
                    // no, NoPaper goes to shareResultInMainThread.
                    switch (status)
                    {
                        // NoPaper asks whether to retry: yes probes again, no passes NoPaper on.
                        case NoPaper:
                            MB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_NOPAPER"),context);
                            MB.setKind(pEnum.MensajeKind.Question);
                            MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                @Override
                                public void onResult(final Object result, final Boolean resultado) {
                                    // Whatever thread the dialog calls back on, the retry or the
                                    // report runs on the main thread. It is called directly when
                                    // already there, or posted to a Handler on the main looper
                                    // otherwise.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        final android.content.Context context = psCommon.context;
                                        // A yes answer means retry. The check starts over with the
                                        // same device and listener, and this invocation reports
                                        // nothing itself.
                                        if (resultado)
                                            getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                        else
                                            shareResultInMainThread(status, printerstatuslistener, context);
                                    } else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final android.content.Context context = psCommon.context;
                                                if (resultado)
                                                    getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                                else
                                                    shareResultInMainThread(status, printerstatuslistener, context);
                                            }
                                        });
                                    }
                                }
                            });
                            MB.RunNoModal();
                            break;
                        // Poor paper is not offered a retry. A yes answer accepts it and reports
                        // Ok, and a no answer reports PoorPaper.
                        case PoorPaper:
                            MB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_POORPAPER"),context);
                            MB.setKind(pEnum.MensajeKind.Question);
                            MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                @Override
                                public void onResult(final Object result, final Boolean resultado) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        final android.content.Context context = psCommon.context;
                                        if (resultado)
                                            shareResultInMainThread(Status.Ok, printerstatuslistener, context);
                                        else
                                            shareResultInMainThread(status, printerstatuslistener, context);
                                    } else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final android.content.Context context = psCommon.context;
                                                if (resultado)
                                                    shareResultInMainThread(Status.Ok, printerstatuslistener, context);
                                                else
                                                    shareResultInMainThread(status, printerstatuslistener, context);
                                            }
                                        });
                                    }
                                }
                            });
                            MB.RunNoModal();
                            break;
                        // Offline asks whether to retry: yes probes again, no passes Offline on.
                        case Offline:
                            MB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"),context);
                            MB.setKind(pEnum.MensajeKind.Question);
                            MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                @Override
                                public void onResult(final Object result, final Boolean resultado) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        final android.content.Context context = psCommon.context;
                                        if (resultado)
                                            getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                        else
                                            shareResultInMainThread(status, printerstatuslistener, context);

                                    } else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final android.content.Context context = psCommon.context;
                                                if (resultado)
                                                    getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                                else
                                                    shareResultInMainThread(status, printerstatuslistener, context);
                                            }
                                        });
                                    }
                                }
                            });
                            MB.RunNoModal();
                            break;
                        // Handled like Offline: a yes answer retries, a no answer reports
                        // NoDevice.
                        case NoDevice:
                            MB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_NOT_FOUND"),context);
                            MB.setKind(pEnum.MensajeKind.Question);
                            MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                                @Override
                                public void onResult(final Object result, final Boolean resultado) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        final android.content.Context context = psCommon.context;
                                        if (resultado)
                                            getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                        else
                                            shareResultInMainThread(status, printerstatuslistener, context);

                                    } else {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final android.content.Context context = psCommon.context;
                                                if (resultado)
                                                    getPrinterStatusAndQuestion(theDEV, printerstatuslistener, context);
                                                else
                                                    shareResultInMainThread(status, printerstatuslistener, context);
                                            }
                                        });
                                    }
                                }
                            });
                            MB.RunNoModal();
                            break;
                        // Ok needs no question. It is passed through shareResultInMainThread,
                        // which delivers Ok directly in every region.
                        case Ok:
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                final android.content.Context okContext = psCommon.context;
                                shareResultInMainThread(Status.Ok, printerstatuslistener, okContext);
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final android.content.Context context = psCommon.context;
                                        shareResultInMainThread(Status.Ok, printerstatuslistener, context);
                                    }
                                });
                            }

                            break;
                    }
                }
            },context1);
            return;
        }

        // Reached only when the device is null.
        shareResultInMainThread(Status.Ok,printerstatuslistener,psCommon.context);
    }

    /**
     * Dispatches one probe by connection kind and reports the raw result with no dialogs, always
     * through shareResultInMainThreadSecondStage, so the listener runs on the main thread. When a
     * helper starts a worker thread, this method returns at once and the listener is called later
     * from that thread's result.
     */
    public static void getPrinterStatus(gsDevicePRT DEV, final PrinterStatusListener printerstatuslistener, Context context)
    {
        // A null device reports NoDevice without touching any port.
        if (DEV==null) {
            shareResultInMainThreadSecondStage(Status.NoDevice, printerstatuslistener);
            return;
        }

        // Bluetooth printers are not probed and count as Ok at once. The other kinds go to a
        // helper that first checks the parsed port definition.
        switch (DEV.getConnectionKind())
        {
            case Bluetooth:
                shareResultInMainThreadSecondStage(Status.Ok,printerstatuslistener);
                break;
            case Network:
                getNetworkPrintStatus(DEV, printerstatuslistener);
                break;
            case Serial:
                getSerialPrintStatus(DEV, printerstatuslistener);
                break;
            case Internal:
                getInternalPrintStatus(DEV, printerstatuslistener);
                break;
            case USB:
                getUSBPrintStatus(DEV, printerstatuslistener);
                break;
        }
    }

    private static void getNetworkPrintStatus(gsDevicePRT deviceInfo, final PrinterStatusListener printerstatuslistener)
    {
        CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
        // The resolved port string is parsed into a PrinterDefinition. A probe runs only if it
        // parses as a network printer; any other kind is reported as Ok without contacting the
        // printer.
        PD.compoundStruct(deviceInfo.getResolvedPort());

        if (PD.printerKind== CustomPrinterEngine.PrinterKind.Network) {
            NetworkPrintThread NPT = new NetworkPrintThread(deviceInfo, printerstatuslistener);
            Thread T = new Thread(NPT);
            T.start();
        }
        else
            shareResultInMainThreadSecondStage(Status.Ok,printerstatuslistener);
    }

    /**
     * SerialPrintThread does not implement Runnable, so its run method is wrapped in an anonymous
     * Runnable for the new thread.
     */
    private static void getSerialPrintStatus(gsDevicePRT deviceInfo, final PrinterStatusListener printerstatuslistener) {
        CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
        PD.compoundStruct(deviceInfo.getResolvedPort());

        if (PD.printerKind == CustomPrinterEngine.PrinterKind.Serial) {
            final SerialPrintThread NPT = new SerialPrintThread(deviceInfo, printerstatuslistener);
            // Runs on a worker thread because opening the port and waiting up to about 3 s for
            // each of the two replies blocks. The result is posted back to the main looper.
            Thread T = new Thread(new Runnable() {
                @Override
                public void run() {
                    NPT.run();
                }
            });
            T.start();
        } else
            shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
    }

    private static void getUSBPrintStatus(gsDevicePRT deviceInfo, final PrinterStatusListener printerstatuslistener)
    {
        CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
        PD.compoundStruct(deviceInfo.getResolvedPort());

        // USB printers are probed only when the resolved port parses as PrinterKind.Serial. Any
        // other parse result is reported as Ok.
        if (PD.printerKind== CustomPrinterEngine.PrinterKind.Serial) {
            USBPrintThread NPT = new USBPrintThread(deviceInfo, printerstatuslistener);
            Thread T = new Thread(NPT);
            T.start();
        }
        else
            shareResultInMainThreadSecondStage(Status.Ok,printerstatuslistener);
    }

    private static void getInternalPrintStatus(gsDevicePRT deviceInfo, final PrinterStatusListener printerstatuslistener)
    {
        CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
        PD.compoundStruct(deviceInfo.getResolvedPort());

        // Internal printers are probed only when the port parses as PrinterKind.Internal.
        // Otherwise Ok is reported without a probe.
        if (PD.printerKind== CustomPrinterEngine.PrinterKind.Internal) {
            InternalPrintThread NPT = new InternalPrintThread(deviceInfo, printerstatuslistener);
            Thread T = new Thread(NPT);
            T.start();
        }
        else
            shareResultInMainThreadSecondStage(Status.Ok,printerstatuslistener);
    }

    /**
     * Final delivery for getPrinterStatusAndQuestion. In region "18" any status goes to the
     * listener as is. In other regions Ok goes straight through, but a non-Ok status first opens
     * the continue-without-printing question. Example outside region "18": Offline followed by a
     * yes answer reaches the listener as Ok, and followed by a no answer as Offline.
     */
    private static void shareResultInMainThread(final Status status, final PrinterStatusListener printerstatuslistener, final android.content.Context context)
    {
        // In region "18" the extra question is skipped, so a no answer in the earlier dialog is
        // final there.
        if (pBasics.isEquals("18",psCommon.getCurrentRegion())) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (printerstatuslistener != null)
                    printerstatuslistener.onResult(status);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (printerstatuslistener != null)
                            printerstatuslistener.onResult(status);
                    }
                });
            }
        }
        else {
            if (status==Status.Ok) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (printerstatuslistener != null)
                        printerstatuslistener.onResult(status);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (printerstatuslistener != null)
                                printerstatuslistener.onResult(status);
                        }
                    });
                }
            }
            else
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The question dialog is always created on the main thread: directly here, or
                // posted to the main looper below.
                askForContinueWithoutPrinting(status, printerstatuslistener, context);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        askForContinueWithoutPrinting(status, printerstatuslistener, context);
                    }
                });
            }
        }
    }

    /**
     * Asks whether to go on without printing. A yes answer turns the status into Ok, and a no
     * answer keeps the original status. Both answers go through
     * shareResultInMainThreadSecondStage, so no further question follows.
     */
    private static void askForContinueWithoutPrinting(final Status status, final PrinterStatusListener printerstatuslistener, final android.content.Context context) {
        inoutMessageBox MB = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_CONTINUEWITHOUTPRINTING"),context);
        MB.setKind(pEnum.MensajeKind.Question);
        MB.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object result, Boolean b) {
                if (b)
                    shareResultInMainThreadSecondStage(Status.Ok, printerstatuslistener);
                else
                    shareResultInMainThreadSecondStage(status,printerstatuslistener);
            }
        });
        MB.RunNoModal();
    }

    /**
     * Last step of every path. It calls the listener on the main thread: directly when already
     * there, otherwise by posting to a Handler on the main looper. When posted, the call runs
     * after the current main-thread message, not immediately. A null listener makes it a no-op.
     */
    private static void shareResultInMainThreadSecondStage(final Status status, final PrinterStatusListener printerstatuslistener)
    {
        if (Looper.myLooper() == Looper.getMainLooper()){
            if (printerstatuslistener != null)
                printerstatuslistener.onResult(status);
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (printerstatuslistener != null)
                        printerstatuslistener.onResult(status);
                }
            });
        }
    }

    /**
     * Network probe run on a worker thread. It opens a TCP socket to the address and port parsed
     * from the resolved port and sends the driver's status query. If that reply is accepted it
     * sends the paper query, then maps the replies to a Status. It can take up to about 3 s to
     * connect plus about 3 s for each query that gets no answer.
     */
    public static class NetworkPrintThread implements Runnable
    {
        /**
         * Milliseconds allowed for the TCP connect, also set as the socket read timeout.
         */
        private int mSocketTimeout = 3000;
        /**
         * Milliseconds to poll for each reply before reporting Offline.
         */
        private long mElapsedTimeWaitingResponse = 3000;

        private gsDevicePRT mDevice = null;
        /**
         * Latest parsed result. After a rejected status reply it holds Offline, which is the value
         * then reported.
         */
        private Status mLastStatus = Status.Ok;

        PrinterStatusListener mPrinterStatusListener = null;

        int mPrinterPort = 0;
        String mPrinterAddress = "";

        /**
         * Address and port are parsed once, here. With a null device they stay empty and zero, and
         * run reports NoDevice before using them.
         */
        public NetworkPrintThread(gsDevicePRT theDEV, final PrinterStatusListener printerstatuslistener)
        {
            mDevice = theDEV;
            mPrinterStatusListener = printerstatuslistener;

            if (mDevice!=null) {
                CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
                PD.compoundStruct(mDevice.getResolvedPort());
                mPrinterPort = PD.port;
                mPrinterAddress = PD.printerAddress;
            }
        }

        @Override
        public void run() {

            if (mDevice==null) {
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.NoDevice,mPrinterStatusListener);
                return;
            }

            Socket clientSocket = null;
            try  {
                // An unknown or unreachable host, or a connect that exceeds the timeout, throws.
                // The catch block reports that as Offline.
                InetSocketAddress sa = new InetSocketAddress(mPrinterAddress, mPrinterPort);
                clientSocket = new Socket();
                clientSocket.connect(sa, mSocketTimeout);
                clientSocket.setSoTimeout(mSocketTimeout);

                // Each failed condition in this nesting reports Offline, so every branch ends with
                // one report.
                if (clientSocket.getOutputStream()!=null)
                {
                    if (clientSocket.getInputStream()!=null)
                    {
                        // The query bytes come from the driver chosen by the device's protocol, so
                        // this probe code does not depend on the printer's command set.
                        byte[] bb = gsDevicePRTStatus.getStatusByteSequence(mDevice);

                        clientSocket.getOutputStream().write(bb,0,bb.length);
                        clientSocket.getOutputStream().flush();

                        // Polls available() every 50 ms until bytes arrive or more than
                        // mElapsedTimeWaitingResponse ms pass. Example: with 3000 ms and a silent
                        // printer, the loop ends after about 60 sleeps, a little over 3000 ms, and
                        // the next check reports Offline.
                        Date D = new Date();
                        while ((clientSocket.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                            Thread.sleep(50);

                        if (clientSocket.getInputStream().available()==0) // Error de STATUS
                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                        else {
                            // The buffer is sized from available(), which the check above found
                            // nonzero. The parsers format byte 0 of it.
                            byte[] status = new byte[clientSocket.getInputStream().available()];
                            clientSocket.getInputStream().read(status);

                            // Only an accepted status reply leads to the paper query. A rejected
                            // one is reported at once.
                            mLastStatus = gsDevicePRTStatus.processStatusResponse(mDevice, status);
                            if (mLastStatus==Status.Ok)
                            {
                                // Second round trip on the same connection, with the same wait
                                // rule as the status query.
                                bb = gsDevicePRTStatus.getPaperByteSequence(mDevice);

                                clientSocket.getOutputStream().write(bb,0,bb.length);
                                clientSocket.getOutputStream().flush();

                                D = new Date();
                                while ((clientSocket.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                                    Thread.sleep(50);

                                // A status reply followed by silence on the paper query is
                                // reported as Offline, not NoPaper.
                                if (clientSocket.getInputStream().available()==0) // Error de PAPEL
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                                else {
                                    status = new byte[clientSocket.getInputStream().available()];
                                    clientSocket.getInputStream().read(status);

                                    // The paper reply decides the final status: PoorPaper, NoPaper
                                    // or Ok.
                                    mLastStatus = gsDevicePRTStatus.processPaperResponse(mDevice, status);
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                                }
                            }
                            else
                                gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                        }
                    }
                    else
                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                }
                else
                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);

            }catch(Exception E)  {
                // The result is reported here, and the close below still runs.
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
            }

            // Errors from close are only printed; the result has already been reported by then.
            try {
                if (clientSocket != null)
                    clientSocket.close();
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    }

    /**
     * Serial probe with the same status-then-paper sequence as the network probe, but through the
     * device's own port. It calls CreatePort and OpenPort first, then uses the device's streams,
     * and ends with ClosePort and DisposePort. Each failure point also passes a short diagnostic
     * text to ShowToastMessage.
     */
    public static class SerialPrintThread
    {
        private int mSocketTimeout = 5000;
        private long mElapsedTimeWaitingResponse = 3000;

        private gsDevicePRT mDevice = null;
        private Status mLastStatus = Status.Ok;

        PrinterStatusListener mPrinterStatusListener = null;

        String mPrinterAddress = "";

        public SerialPrintThread(gsDevicePRT theDEV, final PrinterStatusListener printerstatuslistener)
        {
            mDevice = theDEV;
            mPrinterStatusListener = printerstatuslistener;

            if (mDevice!=null) {
                CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
                PD.compoundStruct(mDevice.getResolvedPort());
                mPrinterAddress = PD.printerAddress;
            }
        }

        /**
         * Blocks while the port opens and for up to about 3 s per query. getSerialPrintStatus
         * calls it on a new thread.
         */
        public void run() {

            if (mDevice==null) {
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.NoDevice,mPrinterStatusListener);
                return;
            }

            try  {
                // Creation and opening come before the getPortOpened check. An open that fails
                // without throwing is reported as Offline by the outer else branch.
                mDevice.CreatePort();
                mDevice.OpenPort();

                if (mDevice.getPortOpened()) {
                    if (mDevice.getOutputStream()!=null)
                    {
                        if (mDevice.getInputStream()!=null)
                        {
                            byte[] bb = gsDevicePRTStatus.getStatusByteSequence(mDevice);

                            mDevice.getOutputStream().write(bb,0,bb.length);
                            mDevice.getOutputStream().flush();

                            Date D = new Date();
                            while ((mDevice.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                                Thread.sleep(50);

                            // No reply to the status query within the wait counts as Offline.
                            if (mDevice.getInputStream().available()==0) {// Error de STATUS
                                gsDevicePRTStatus.ShowToastMessage("AVAILABLE = 0 for STATUS");
                                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                            }
                            else {
                                byte[] status = new byte[mDevice.getInputStream().available()];
                                mDevice.getInputStream().read(status);

                                mLastStatus = gsDevicePRTStatus.processStatusResponse(mDevice, status);
                                if (mLastStatus==Status.Ok)
                                {
                                    bb = gsDevicePRTStatus.getPaperByteSequence(mDevice);

                                    mDevice.getOutputStream().write(bb,0,bb.length);
                                    mDevice.getOutputStream().flush();

                                    D = new Date();
                                    while ((mDevice.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                                        Thread.sleep(50);

                                    if (mDevice.getInputStream().available()==0) {// Error de PAPEL
                                        gsDevicePRTStatus.ShowToastMessage("AVAILABLE = 0 for PAPER");
                                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                                    }
                                    else {
                                        status = new byte[mDevice.getInputStream().available()];
                                        mDevice.getInputStream().read(status);

                                        mLastStatus = gsDevicePRTStatus.processPaperResponse(mDevice, status);
                                        // A non-Ok paper result is still reported; the diagnostic
                                        // text is the only extra step.
                                        if (mLastStatus!=Status.Ok) {
                                            gsDevicePRTStatus.ShowToastMessage("PAPER returns ERROR");
                                        }
                                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                                    }
                                }
                                else {
                                    // processStatusResponse returns only Ok or Offline, so this
                                    // branch reports Offline.
                                    gsDevicePRTStatus.ShowToastMessage("STATUS returns ERROR");
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                                }
                            }
                        }
                        else  {
                            gsDevicePRTStatus.ShowToastMessage("INPUTSTREAM = NULL");
                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                        }
                    }
                    else  {
                        gsDevicePRTStatus.ShowToastMessage("OUTPUTSTREAM = NULL");
                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                    }
                }
                else  {
                    gsDevicePRTStatus.ShowToastMessage("PORT OPENED = FALSE");
                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                }

            }catch(Exception E)  {
                E.printStackTrace();
                gsDevicePRTStatus.ShowToastMessage("EXCEPTION: " + E.getMessage());
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
            }

            // This runs after every outcome, including the exception path, so the port is always
            // closed and disposed.
            try {
                if (mDevice != null) {
                    mDevice.ClosePort();
                    mDevice.DisposePort();
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    }

    // Diagnostic messages are currently discarded
    private static void ShowToastMessage(final String oShowMessage) {
    }

    /**
     * USB probe that repeats SerialPrintThread step for step, diagnostic texts included. It
     * implements Runnable, so getUSBPrintStatus hands it straight to a Thread.
     */
    public static class USBPrintThread implements Runnable
    {
        private int mSocketTimeout = 5000;
        private long mElapsedTimeWaitingResponse = 3000;

        private gsDevicePRT mDevice = null;
        private Status mLastStatus = Status.Ok;

        PrinterStatusListener mPrinterStatusListener = null;

        String mPrinterAddress = "";

        public USBPrintThread(gsDevicePRT theDEV, final PrinterStatusListener printerstatuslistener)
        {
            mDevice = theDEV;
            mPrinterStatusListener = printerstatuslistener;

            if (mDevice!=null) {
                CustomPrinterEngine.PrinterDefinition PD = new CustomPrinterEngine.PrinterDefinition();
                PD.compoundStruct(mDevice.getResolvedPort());
                mPrinterAddress = PD.printerAddress;
            }
        }

        /**
         * Same order as the serial probe. It creates and opens the port, sends the status query,
         * and polls up to about 3 s. It sends the paper query only if the status is Ok. After any
         * outcome it closes and disposes the port.
         */
        @Override
        public void run() {

            if (mDevice==null) {
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.NoDevice,mPrinterStatusListener);
                return;
            }

            try  {
                mDevice.CreatePort();
                mDevice.OpenPort();

                if (mDevice.getPortOpened()) {
                    if (mDevice.getOutputStream()!=null)
                    {
                        if (mDevice.getInputStream()!=null)
                        {
                            byte[] bb = gsDevicePRTStatus.getStatusByteSequence(mDevice);

                            mDevice.getOutputStream().write(bb,0,bb.length);
                            mDevice.getOutputStream().flush();


                            Date D = new Date();
                            while ((mDevice.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                                Thread.sleep(50);

                            // Silence after the status query is Offline, as in the serial probe.
                            if (mDevice.getInputStream().available()==0) {// Error de STATUS
                                gsDevicePRTStatus.ShowToastMessage("AVAILABLE = 0 for STATUS");
                                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                            }
                            else {
                                byte[] status = new byte[mDevice.getInputStream().available()];
                                mDevice.getInputStream().read(status);

                                mLastStatus = gsDevicePRTStatus.processStatusResponse(mDevice, status);
                                if (mLastStatus==Status.Ok)
                                {
                                    bb = gsDevicePRTStatus.getPaperByteSequence(mDevice);

                                    mDevice.getOutputStream().write(bb,0,bb.length);
                                    mDevice.getOutputStream().flush();

                                    D = new Date();
                                    while ((mDevice.getInputStream().available()==0)&&((new Date().getTime()-D.getTime())<=mElapsedTimeWaitingResponse))
                                        Thread.sleep(50);

                                    // Silence after the paper query is Offline, not NoPaper.
                                    if (mDevice.getInputStream().available()==0) {// Error de PAPEL
                                        gsDevicePRTStatus.ShowToastMessage("AVAILABLE = 0 for PAPER");
                                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                                    }
                                    else {
                                        status = new byte[mDevice.getInputStream().available()];
                                        mDevice.getInputStream().read(status);

                                        mLastStatus = gsDevicePRTStatus.processPaperResponse(mDevice, status);
                                        if (mLastStatus!=Status.Ok) {
                                            gsDevicePRTStatus.ShowToastMessage("PAPER returns ERROR");
                                        }
                                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                                    }
                                }
                                else {
                                    gsDevicePRTStatus.ShowToastMessage("STATUS returns ERROR");
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus,mPrinterStatusListener);
                                }
                            }
                        }
                        else  {
                            gsDevicePRTStatus.ShowToastMessage("INPUTSTREAM = NULL");
                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                        }
                    }
                    else  {
                        gsDevicePRTStatus.ShowToastMessage("OUTPUTSTREAM = NULL");
                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                    }
                }
                else  {
                    gsDevicePRTStatus.ShowToastMessage("PORT OPENED = FALSE");
                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                }

            }catch(Exception E)  {
                E.printStackTrace();
                gsDevicePRTStatus.ShowToastMessage("EXCEPTION: " + E.getMessage());
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
            }

            try {
                if (mDevice != null) {
                    mDevice.ClosePort();
                    mDevice.DisposePort();
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    }

    /**
     * Probe for a built-in printer reached through printerDevice and
     * pCompliant.getDeviceIdentifier(). When the platform reports self-status control, its status
     * callback is mapped straight to a Status. Otherwise the device is created and opened, and the
     * same status-then-paper sequence as the other probes runs over its streams.
     */
    public static class InternalPrintThread implements Runnable
    {
        private int mSocketTimeout = 5000;
        private long mElapsedTimeWaitingResponse = 3000;

        private gsDevicePRT mDevice = null;
        private Status mLastStatus = Status.Ok;

        PrinterStatusListener mPrinterStatusListener = null;

        String mPrinterAddress = "";

        public InternalPrintThread(gsDevicePRT theDEV, final PrinterStatusListener printerstatuslistener)
        {
            mDevice = theDEV;
            mPrinterStatusListener = printerstatuslistener;
        }

        /**
         * Kept as fields rather than locals so the close step after the try block can reach the
         * handle. DEV stays null on the self-status path, so nothing is closed there.
         */
        Object DEV = null;
        InputStream socket_input = null;
        OutputStream socket_output = null;

        @Override
        public void run() {

            if (mDevice==null) {
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.NoDevice,mPrinterStatusListener);
                return;
            }

            try  {

                boolean selfStatusControlled = false;
                selfStatusControlled = new printerDevice().isSelfStatusControlled(pCompliant.getDeviceIdentifier());

                // In self-status mode nothing is written to the printer. The result comes from the
                // getSelfStatus callback, and no handle is created or closed here.
                if (selfStatusControlled){
                    new printerDevice().getSelfStatus(pCompliant.getDeviceIdentifier(), new printerDevice.iInternalPrinterStatusCallback() {
                        @Override
                        public void readedStatus(printerDevice.InternalPrinterStatusEnum op) {

                            // Normal maps to Ok and OutOfPaper to NoPaper; OpenCover and
                            // OtherError both map to Offline.
                            switch (op){

                                case Normal:
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Ok,mPrinterStatusListener);
                                    break;

                                case OutOfPaper:
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.NoPaper,mPrinterStatusListener);
                                    break;

                                case OpenCover:
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                                    break;

                                case OtherError:
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
                                    break;
                            }
                        }
                    });
                }
                else {
                    // Query the printer directly with the status command
                    DEV = new printerDevice().create(pCompliant.getDeviceIdentifier());
                    // A null handle from create is reported as Offline without opening anything.
                    if (DEV != null) {
                        // Every call here uses a new printerDevice instance with the same
                        // identifier and, once created, the DEV handle. A null stream or an
                        // exception from these steps ends as Offline.
                        new printerDevice().open(pCompliant.getDeviceIdentifier(), DEV);

                        socket_input = new printerDevice().getInputStream(pCompliant.getDeviceIdentifier(), DEV);
                        socket_output = new printerDevice().getOutputStream(pCompliant.getDeviceIdentifier(), DEV);

                        if (socket_input != null) {
                            if (socket_output != null) {
                                byte[] bb = gsDevicePRTStatus.getStatusByteSequence(mDevice);

                                socket_output.write(bb, 0, bb.length);
                                socket_output.flush();

                                // Same wait rule as the other probes: poll every 50 ms and give up
                                // after 3000 ms.
                                Date D = new Date();
                                while ((socket_input.available() == 0) && ((new Date().getTime() - D.getTime()) <= mElapsedTimeWaitingResponse))
                                    Thread.sleep(50);

                                if (socket_input.available() == 0) {// Error de STATUS
                                    gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
                                } else {
                                    byte[] status = new byte[socket_input.available()];
                                    socket_input.read(status);

                                    mLastStatus = gsDevicePRTStatus.processStatusResponse(mDevice, status);
                                    if (mLastStatus == Status.Ok) {
                                        bb = gsDevicePRTStatus.getPaperByteSequence(mDevice);

                                        socket_output.write(bb, 0, bb.length);
                                        socket_output.flush();

                                        D = new Date();
                                        while ((socket_input.available() == 0) && ((new Date().getTime() - D.getTime()) <= mElapsedTimeWaitingResponse))
                                            Thread.sleep(50);

                                        if (socket_input.available() == 0) {// Error de PAPEL
                                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
                                        } else {
                                            status = new byte[socket_input.available()];
                                            socket_input.read(status);

                                            mLastStatus = gsDevicePRTStatus.processPaperResponse(mDevice, status);
                                            // As in the other probes, PoorPaper and NoPaper arise
                                            // here only from the paper reply.
                                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);
                                        }
                                    } else {
                                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(mLastStatus, mPrinterStatusListener);
                                    }
                                }
                            } else {
                                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
                            }
                        } else {
                            gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
                        }
                    } else {
                        gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline, mPrinterStatusListener);
                    }
                }

            }catch(Exception E)  {
                // On an exception the result is reported and the close below still runs.
                gsDevicePRTStatus.shareResultInMainThreadSecondStage(Status.Offline,mPrinterStatusListener);
            }

            try {
                // Only a created handle is closed; errors from close are printed and otherwise
                // ignored.
                if (DEV != null) {
                    new printerDevice().close(pCompliant.getDeviceIdentifier(), DEV);
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    }

    /**
     * Builds the status query from the driver that cDriverGeneric.getDriver picks for
     * DEV.getProtocol(). The paper query and both parsers below look the driver up the same way.
     */
    private static byte[] getStatusByteSequence(gsDevicePRT DEV){
        cDriverGeneric DRIVER = cDriverGeneric.getDriver(DEV.getProtocol());
        return DRIVER.getStatusByteSequence();
    }

    private static byte[] getPaperByteSequence(gsDevicePRT DEV){
        cDriverGeneric DRIVER = cDriverGeneric.getDriver(DEV.getProtocol());
        return DRIVER.getPaperByteSequence();
    }

    private static Status processStatusResponse(gsDevicePRT DEV, byte[] responsestatus){
        // The message string, including the hex of byte 0, is built before ShowToastMessage is
        // called, so an empty array would throw here. Every caller passes a buffer sized from a
        // nonzero available() count. Example: a first byte of 10 formats as "0A ".
        ShowToastMessage("StatusResponse: " + String.format("%02X ", responsestatus[0]));

        cDriverGeneric DRIVER = cDriverGeneric.getDriver(DEV.getProtocol());
        // The driver gives only a yes or no answer, mapped to Ok or Offline, so a rejected status
        // never becomes NoPaper or PoorPaper.
        boolean res = DRIVER.processStatusResponse(responsestatus);
        if (res)
            return Status.Ok;
        else
            return Status.Offline;
    }

    private static Status processPaperResponse(gsDevicePRT DEV, byte[] responsepaper){
        ShowToastMessage("PaperResponse: " + String.format("%02X ", responsepaper[0]));

        cDriverGeneric DRIVER = cDriverGeneric.getDriver(DEV.getProtocol());
        // The driver returns a code: -1 maps to PoorPaper, -2 to NoPaper, and any other value,
        // such as 0 or 1, to Ok.
        int res = DRIVER.processPaperResponse(responsepaper);
        if (res==-1)
            return Status.PoorPaper;
        else
            if (res==-2)
                return Status.NoPaper;
            else
                return Status.Ok;
    }
}
