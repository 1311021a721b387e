/*
 * Sends print jobs to a printer queue and, over RS232, reads back paper and print status. A serial
 * instance parses its port string into a PrinterDefinition once, in the constructor. Every other
 * Print overload funnels into the seven-argument Print. That method either queues raw bytes at
 * once or, when data was set with setDataToPrint and no raw bytes are given, renders a template on
 * a background thread before queueing. A static fair semaphore with one permit is shared by all
 * instances, so only one Print call at a time can be between acquiring and queueing. Status
 * queries open and close their own serial connection on each call.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItemCallback;
import com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItemDocumentKind;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class CustomPrinterEngine  {
    /**
     * Set by PrinterDefinition.compoundStruct; None marks an empty or unparsable port string.
     */
    public enum PrinterKind {
        Serial, Network, Bluetooth, None, Casio, Internal;
    }

    public enum PrinterStatusType {
        OK, PrintBreak, Error;
    }

    public enum PrinterPaperStatusType {
        Paper, NoPaper, PoorPaper;
    }

    /**
     * Named instance without serial settings: bRs232 is false, so both status queries throw, and
     * pDef stays null for Print.
     */
    public CustomPrinterEngine(String PrinterName) {
        m_PrinterName = PrinterName;
        bRs232 = false;
    }

    /**
     * Serial constructor: parses Portname into pDef (see compoundStruct) and keeps the baud rate
     * and prdev. When prdev is not null, its bits, parity and stop bits replace the defaults
     * during status queries.
     */
    public CustomPrinterEngine(String Portname,int BaudRate,gsDevicePRT prdev) {
        pDef = new PrinterDefinition();
        pDef.compoundStruct(Portname);

        m_Portname = Portname;
        m_BaudRate = BaudRate;
        bRs232 = true;
        DEVPRT = prdev;
    }

    private int m_BaudRate;
    private String m_PrinterName = null;

    private PrinterDefinition pDef = null;
    private gsDevicePRT DEVPRT = null;
    private Object m_DataToPrint = null;
    private Boolean m_IsPrinted = false;
    private Boolean bRs232 = false;
    private String m_Portname;

    public Object getDataToPrint() {
        return m_DataToPrint;
    }

    /**
     * Storing new data clears the printed flag; this value is what the template path of Print
     * renders.
     */
    public void setDataToPrint(Object value) {
        m_DataToPrint = value;
        m_IsPrinted = false;
    }

    public Boolean getIsPrinted() {
        return m_IsPrinted;
    }

    /**
     * Decodes only the first reply byte: both bits of mask 96 set means NoPaper, otherwise both
     * bits of mask 12 set means PoorPaper, and an empty reply counts as Paper. Example: 0x6C gives
     * NoPaper, since 0x6C & 96 = 96, even though its mask-12 bits are also set; 0x0C gives
     * PoorPaper.
     */
    private PrinterPaperStatusType CheckPaperStatus(byte[] Response) {
        if (Response.length == 0) return PrinterPaperStatusType.Paper;

        PrinterPaperStatusType ret = PrinterPaperStatusType.Paper;

        boolean NoPaper = (Response[0] & 96) == 96;
        ret = NoPaper ? PrinterPaperStatusType.NoPaper : PrinterPaperStatusType.Paper;

        boolean PoorPaper = (Response[0] & 12) == 12;
        if (NoPaper == false && PoorPaper) ret = PrinterPaperStatusType.PoorPaper;

        return ret;
    }

    /**
     * Writes and flushes the request, then polls every 5 ms until input is available or about 3000
     * ms pass. A timeout leaves an empty buffer, which CheckPaperStatus reports as Paper.
     */
    private PrinterPaperStatusType getPaperStatus(serialDevice serial) throws InterruptedException, IOException {
        byte[] data = {};
        serial.getOutputStream().write(data, 0, data.length);
        serial.getOutputStream().flush();

        long start = System.currentTimeMillis();
        while (serial.getInputStream().available() == 0 && System.currentTimeMillis() - start <= 3000)
            Thread.sleep(5);

        int iLen = serial.getInputStream().available();
        byte[] bData = new byte[iLen];

        // Reads only the bytes already available when polling ended; bytes arriving later are not
        // read before the port is closed.
        serial.getInputStream().read(bData, 0, iLen);

        return CheckPaperStatus(bData);
    }

    /**
     * Opens a fresh serial connection per call, using DEVPRT's line settings when set and 8 bits,
     * no parity and sb_0 otherwise. The finally block closes it whether the query returns or
     * throws.
     */
    public PrinterPaperStatusType getPaperStatus() throws Exception {
        if (bRs232 == false) throw new Exception("This command works only via RS232");

        serialDevice oDev = null;

        try {
            oDev = (DEVPRT != null) ?
                    new serialDevice(pCompliant.getDeviceIdentifier(),new File(m_Portname), m_BaudRate, DEVPRT.getPortBits(), DEVPRT.getPortParity(), DEVPRT.getPortStopBits()) :
                    new serialDevice(pCompliant.getDeviceIdentifier(),new File(m_Portname), m_BaudRate, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);
            return getPaperStatus(oDev);
        } catch (Exception e) {
            throw e;
        } finally {
            if (oDev != null) oDev.close();
        }
    }

    /**
     * Checks only the first reply byte: mask 32 gives PrintBreak and takes precedence over mask
     * 64, which gives Error; an empty reply, or neither bit set, means OK. Example: 0x60 (96) has
     * both bits and yields PrintBreak.
     */
    private PrinterStatusType CheckStatus(byte[] Response) {
        if (Response.length == 0) return PrinterStatusType.OK;

        PrinterStatusType ret = PrinterStatusType.OK;

        if ((Response[0] & 32) == 32)
            ret = PrinterStatusType.PrintBreak;
        else if ((Response[0] & 64) == 64)
            ret = PrinterStatusType.Error;

        return ret;
    }

    /**
     * Same request and 3000 ms polling as the paper query; a timeout yields an empty reply and
     * therefore OK.
     */
    private PrinterStatusType getPrintStatus(serialDevice serial) throws IOException, InterruptedException {
        byte[] data = {};
        serial.getOutputStream().write(data, 0, data.length);
        serial.getOutputStream().flush();

        long start = System.currentTimeMillis();
        while (serial.getInputStream().available() == 0 && System.currentTimeMillis() - start <= 3000)
            Thread.sleep(5);
        int iLen = serial.getInputStream().available();
        byte[] bData = new byte[iLen];

        serial.getInputStream().read(bData, 0, iLen);

        return CheckStatus(bData);
    }

    /**
     * Same connection handling as getPaperStatus: a new port per call, closed in finally, and only
     * for RS232 instances.
     */
    public PrinterStatusType getPrintStatus() throws Exception {
        if (bRs232 == false) throw new Exception("This command works only via RS232");

        serialDevice oDev = null;

        try {
            oDev = (DEVPRT != null) ?
                    new serialDevice(pCompliant.getDeviceIdentifier(),new File(m_Portname), m_BaudRate, DEVPRT.getPortBits(), DEVPRT.getPortParity(), DEVPRT.getPortStopBits()) :
                    new serialDevice(pCompliant.getDeviceIdentifier(),new File(m_Portname), m_BaudRate, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);
            return getPrintStatus(oDev);
        } catch (Exception e) {
            throw e;
        } finally {
            if (oDev != null) oDev.close();
        }
    }

    /**
     * The wrapper overloads pass PrinterIndex 0 and print any exception instead of throwing it.
     * This one queues raw bytes with an Unknown document kind.
     */
    public void Print(byte[] rawdata,QueueItemCallback callback) {
        try {
            Print(null,null,null,0,QueueItemDocumentKind.Unknown,rawdata,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Print(byte[] rawdata,QueueItemDocumentKind docKind,QueueItemCallback callback) {
        try {
            Print(null,null,null,0,docKind,rawdata,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Template overload: rawdata is null, so Print renders TemplateName only when setDataToPrint
     * gave non-null data.
     */
    public void Print(TemplateManager tmManager, String Language, String TemplateName,QueueItemCallback callback) {
        try {
            Print(tmManager,Language,TemplateName,0,QueueItemDocumentKind.Unknown,null,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Print(TemplateManager tmManager, String Language, String TemplateName,QueueItemDocumentKind docKind,QueueItemCallback callback) {
        try {
            Print(tmManager,Language,TemplateName,0,docKind,null,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders synchronously on the caller's thread, without queueing and without taking the
     * semaphore.
     */
    public byte[] GetProcessedBuffer(TemplateManager tManager, String Language, String TemplateName) {
        return tManager.GenerateRawData(Language, TemplateName, m_DataToPrint);
    }

    private static final int MAX_AVAILABLE = 1;
    /**
     * One fair permit, static and so shared by every instance: Print calls are serialized across
     * engines, and waiting callers are served in arrival order.
     */
    private final static Semaphore available = new Semaphore(MAX_AVAILABLE, true);

    /**
     * Takes the shared permit, then picks the path. If data is set and rawdata is null, the
     * template is rendered on a new thread; anything else queues rawdata at once with pDef and
     * DEVPRT. Exceptions raised inside are printed, not rethrown.
     */
    public void Print(final TemplateManager tManager, final String Language, final String TemplateName,final int PrinterIndex, final QueueItemDocumentKind docKind,byte[] rawdata,final QueueItemCallback callback) throws Exception {
        // Set once the template thread runs: that thread releases the semaphore when its job is queued.
        boolean releasedByThread = false;
        try {
            // Snapshot taken before waiting on the semaphore; the render thread uses it, so a
            // later setDataToPrint does not change this job's data.
            Object sender = m_DataToPrint;

            // Blocks until the previous Print has queued its job, including a render thread from
            // an earlier call that is still running.
            available.acquire();

            //Verifing if we need to execute the 'template' creation
            if (m_DataToPrint!=null) {
                if (rawdata==null){
                    //Creating the Thread to send the data to the printer
                    java.lang.Thread t=new java.lang.Thread(){
                        @Override
                        public void run() {
                            try {
                                //Creating the output buffer
                                byte[] HtmlData = null;

                                // Rendering runs off the caller's thread, so Print returns before
                                // this job is queued.
                                HtmlData = tManager.GenerateRawData(Language, TemplateName, sender);

                                gsDeviceQManager.addJob(HtmlData, pDef, DEVPRT,docKind,callback);
                            }catch (Exception e){
                                e.printStackTrace();
                            } finally {
                                // Releasing here, after addJob, keeps the permit held across both
                                // rendering and queueing, so the next Print waits until this job
                                // is in the queue. It runs even if rendering throws.
                                available.release();
                            }
                        }
                    };
                    t.start(); //Enabling the thread
                    // Hands the permit to the thread. Without this flag the finally below would
                    // also release it, leaving two permits and letting a second Print start while
                    // this one is still rendering.
                    releasedByThread = true;
                }
                else
                    gsDeviceQManager.addJob(rawdata, pDef, DEVPRT,docKind,callback);
            }
            else
                gsDeviceQManager.addJob(rawdata, pDef, DEVPRT,docKind,callback);
        } catch (Exception i) {
            i.printStackTrace();
        } finally {
            // Covers both direct-queue paths and any exception thrown before the thread started,
            // since the flag is set only after t.start() returns.
            if (!releasedByThread)
                available.release();
        }
    }

    /**
     * Destination parsed from a port string; its public fields are written only by compoundStruct
     * and its helpers.
     */
    public static class PrinterDefinition {

        public PrinterKind printerKind;
        public String printerAddress;
        public int port;
        public boolean isLpr = false;
        public String queueName;

        public void compoundStruct(String stringPrinter) {
            if ( (stringPrinter == null) || (stringPrinter.length() == 0)) {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
                return;
            }

            if (stringPrinter.length() < 6)
            {
                processSerial(stringPrinter);
            } else
            {

                if (stringPrinter.substring(0, 6).equalsIgnoreCase("lpr://")) {
                    processLpr(stringPrinter);
                } else if (stringPrinter.substring(0, 6).equalsIgnoreCase("tcp://")) {
                    processNetwork(stringPrinter);
                } else if (stringPrinter.substring(0, 6).equalsIgnoreCase("btp://")) {
                    processBluetooth(stringPrinter);
                } else if (stringPrinter.substring(0, 6).equalsIgnoreCase("int://")) {
                    processInternal(stringPrinter);
                } else {
                    processSerial(stringPrinter);
                }
            }
        }

        private void processInternal(String comKind) {
            printerKind = PrinterKind.Internal;
            printerAddress = "";
            port = 0;
        }

        private void processSerial(String comKind) {
            printerKind = PrinterKind.Serial;
            printerAddress = comKind;
            port = 0;
        }

        private void processNetwork(String comKind) {
            String[] components = comKind.substring(6).split(":");
            if (components.length == 2) {
                try {
                    //get the network endpoint
                    printerKind = PrinterKind.Network;
                    printerAddress = components[0];
                    port = Integer.parseInt(components[1]);
                } catch (Exception ex) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
            }
        }

        private void processLpr(String comKind) {
            String[] components = comKind.substring(6).split("/");
            if (components.length == 2) {
                try {
                    //get the network endpoint
                    printerKind = PrinterKind.Network;
                    isLpr = true;
                    printerAddress = components[0];
                    port = 515;
                    queueName = components[1];
                } catch (Exception ex) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else if (components.length == 1) {
                //Puerto marcado pero no encola no devuelve error
                try {
                    //get the network endpoint
                    printerKind = PrinterKind.Network;
                    isLpr = true;
                    printerAddress = components[0];
                    port = 515;
                    queueName = "";

                } catch (Exception ex) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
            }
        }

        private void processBluetooth(String comKind) {
            String address = comKind.substring(6);
            printerKind = PrinterKind.Bluetooth;
            printerAddress = address;
            port = 0;
        }
    }
}
