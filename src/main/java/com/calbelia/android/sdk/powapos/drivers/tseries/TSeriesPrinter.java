/*
 * Buffers print requests as queue entries and feeds them to the printer one message at a time.
 * Public print methods build command bytes, then addPrintData appends them to dataList; images
 * become their own entries. A background thread takes entries off dataList and turns each into one
 * or more messages. addMessage sends a message at once if none is in flight; otherwise it waits in
 * messages. onEvent parses printer status bytes, stops or resumes the queue, and on a completion
 * byte calls goNextMessage to send the next one. dataList is both the producer queue and the lock
 * guarding messages and currentMessage.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.BarcodeUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TextUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaCodePage;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintBarCodeType;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFont;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFormat;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintingSpeed;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeErrorCorrection;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMagnification;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMode;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PrintJobResult;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import static com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaCodePage.CP_DEFAULT;
import static com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaCodePage.CP_KANJI;
import static com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC;
import static com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMode.LATIN_JAPANESE_8BIT;
import static com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMode.NUMERIC;

/**
 * Public calls can come from any thread, while createMessage runs on the worker thread. Every path
 * that touches messages or currentMessage under the dataList lock therefore serialises against the
 * worker.
 */
class TSeriesPrinter implements PowaPrinter {
    /**
     * Set once by startPrintingJob, and its null check stops a second worker from being started on
     * the same instance.
     */
    private Thread printingThread;
    static private String TAG = "TSeriesPrinter";

    /**
     * These timing values are static, so every instance shares them; non-image messages get DELAY
     * and WAIT_TIME, image chunks get the _IMG pair, and goNextMessage sleeps the wait time before
     * sending each queued message.
     */
    public static int DELAY;
    public static int DELAY_IMG;
    public static int WAIT_TIME;
    public static int WAIT_TIME_IMG;
    /**
     * Maximum rows per image message; setupImageMessage slices taller bitmaps, e.g. a 2500-row
     * image becomes chunks of 1000, 1000 and 500 rows.
     */
    public static int MAX_IMAGE_HEIGHT = 1000;
    /**
     * Compared against dataList size only, so messages already created from entries do not count
     * toward the limit.
     */
    public static int MAX_PRINTING; //if greater than zero then limit the buffer size

    private PowaDriverConn connection;
    private PowaMCU mcu;
    private PrintingImage printingImage;
    private Context context;

    private PowaReqMsg.Receiver messageReceiver;
    /**
     * Maps each character to the code page it belongs to and its two bytes in that page; used by
     * processText.
     */
    private TSeriesCodePageManager encodeManager;

    /**
     * Last online state acted upon; onEvent compares it with isOnline so each offline or recovery
     * transition is handled once rather than on every status.
     */
    private boolean isAvailable = true;
    private boolean isOutOfPaper = false;
    private boolean headUp = false;
    private boolean isOnline = true;
    private boolean isBufferAvailable = true;
    /**
     * Set when the printer goes offline with an error; while true, addPrintData, printImage, the
     * worker, addMessage and onReceive all refuse work, until a recovery status clears it.
     */
    private boolean wasStopped = false;

    /**
     * The code page processText believes the printer is using, so a switch command is emitted only
     * when a character needs a different page; resetPrinter moves it back to CP_DEFAULT.
     */
    private PowaCodePage codePage = PowaCodePage.CP_USA;
    /**
     * Loop condition for the worker thread; dispose clears it to end the loop.
     */
    private boolean printingJob = false;

    /**
     * The message sent and awaiting its completion status, or null when idle; it stays the head of
     * messages until goNextMessage removes it.
     */
    private TSeriesPrinterMsg currentMessage;
    private LinkedList<TSeriesPrinterMsg> messages = new LinkedList<>();
    private LinkedList<PrintData> dataList = new LinkedList<>();

    /**
     * Default binarisation threshold for images; the threshold overloads of printImage override it
     * only for the length of one call.
     */
    private int thresholdPercent = 50;
    private int _printingQuality = 0;
    private PowaPrintingSpeed printingSpeed = AUTOMATIC;
    /**
     * Receipt mode: while true, addPrintData merges consecutive data into one saved entry, and the
     * worker holds saved entries back until printReceipt clears it.
     */
    private boolean isSaving = false;

    /**
     * Error handler attached to every print message; its onEvent does nothing because queue
     * progress comes from status bytes in this class's onEvent.
     */
    PowaMsg.Event event = new PowaMsg.Event() {
        @Override
        public void onEvent(PowaMsgHeader header, byte[] bytes) {
        }

        @Override
        public void onError(String message) {
            // A message error restarts the MCU rather than retrying the message.
            mcu.restart();
        }
    };

    /**
     * No-op end callback; completion is driven by the status byte handled in onEvent, not by this
     * event.
     */
    TSeriesPrinterMsg.PrintEvent printEvent = new TSeriesPrinterMsg.PrintEvent() {
        @Override
        public void onEnded() {
        }
    };

    /**
     * The constructor starts the worker immediately, so data queued right after construction is
     * processed without any further call.
     */
    public TSeriesPrinter(PowaDriverConn connection, Context context,
                          PowaMCU mcu, PrintingImage printingImage,
                          PowaReqMsg.Receiver messenger) {

        this.connection = connection;
        this.context = context;
        this.mcu = mcu;
        this.printingImage = printingImage;
        this.messageReceiver = messenger;

        encodeManager = new TSeriesCodePageManager(this.context);
        currentMessage = null;

        startPrintingJob();
    }

    @Override
    public void startReceipt() {
        // From here until printReceipt, queued data is merged into one DATA entry that is printed
        // as a single job.
        isSaving = true;
    }

    @Override
    public void printReceipt() {
        // Marks the last entry before isSaving is cleared. If isSaving were cleared first, the
        // worker could dequeue the saved entry before isLast was set, and no SUCCESSFUL result
        // would be reported for the receipt.
        synchronized (dataList) {
            if (isSaving && dataList.isEmpty() == false) {
                dataList.getLast().isLast = true;
            }
        }
        isSaving = false;
    }

    @Override
    public void resetPrinter() {
        // Resetting the tracked page means the next character outside CP_DEFAULT makes processText
        // emit a switch command again.
        codePage = CP_DEFAULT;
        byte[] resetCommand = new byte[]{0x1B, 0x40};
        addPrintData(resetCommand, TSeriesPrinterMsg.PrintDataType.RESET);
    }

    @Override
    public void setCodePage(PowaCodePage encode) {
        // Always queues bytes 2 and 3 of the CP_KANJI value first, the same pair processText
        // writes before a non-kanji page. It then queues bytes 0 and 1 for kanji, or the page's
        // own value for any other page.
        byte[] kanji = PowaCodePage.CP_KANJI.getValue();
        byte[] value = new byte[]{kanji[2], kanji[3]};
        addPrintData(value, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        if (encode.equals(CP_KANJI)){
            value = new byte[]{kanji[0], kanji[1]};
            addPrintData(value, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        }else {
            addPrintData(encode.getValue(), TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        }
        // Recorded so processText compares later characters against the page just selected.
        codePage = encode;
    }

    @Override
    public void setFont(PowaPrintFont font) {
        addPrintData(font.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FONT);
    }

    @Override
    public void setFormat(final PowaPrintFormat format){
        addPrintData(format.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FORMAT);
    }

    @Override
    public void setPrinterSettings(PowaPrinterSettings settings) {
        // Kept so printImage can copy it into each image entry.
        _printingQuality = settings.getPrintingQuality();
        addPrintData(getPrintingQualityData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getLeftMarginData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getAreaData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        /*
            BarCode-Settings
         */
        addPrintData(getBarCodeWidths(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeHeight(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeWidthMagnification(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        // Speed is not sent here; it is only stored, and setupImageMessage puts a speed command
        // before each image chunk when it is not AUTOMATIC.
        printingSpeed = settings.getPrintingSpeed();
    }

    @Override
    public void printText(String text) {
        // processText may change codePage while walking the string, so the follow-up setCodePage
        // queues the selection for whichever page the text ended on.
        addPrintData(processText(text + "\n"), TSeriesPrinterMsg.PrintDataType.TEXT);
        setCodePage(codePage);
    }

    public void restartPrinter(){
        PowaLog.getInstance().log(TAG, "Sending restart printer command");
        new TSeriesMCURestartPrinterMsg(connection).send();
    }

    public void printLineFeed(){
        // Appended directly rather than through addPrintData, so the MAX_PRINTING and wasStopped
        // checks and receipt merging do not apply, and isLast false means no SUCCESSFUL result is
        // reported for it.
        byte[] lineFeed = " \n".getBytes();
        PrintData printData = new PrintData();
        printData.wasSaved = isSaving;
        printData.type = TSeriesPrinterMsg.PrintDataType.TEXT;
        printData.isLast = false;
        printData.bytes = lineFeed;
        synchronized (dataList) {
            dataList.addLast(printData);
        }
        setCodePage(codePage);
    }

    @Override
    public void printData(byte[] data) {
        addPrintData(data, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    /**
     * Drops data when the queue is stopped or full. In receipt mode, bytes are appended to the
     * last entry if that entry is also saved; otherwise a new entry is created. Example:
     * startReceipt, printText("A"), printText("B") yields one DATA entry holding both texts and
     * their code page commands.
     */
    private void addPrintData(byte[] data, TSeriesPrinterMsg.PrintDataType type){
        synchronized (dataList) {
            if(wasStopped || (MAX_PRINTING > 0 && dataList.size() >= MAX_PRINTING)){
                PowaLog.getInstance().log(TAG, "Printer queue stopped, Printer resting" );
                return;
            }

            if(isSaving && dataList.isEmpty() == false && dataList.getLast().wasSaved){
                PrintData printData = dataList.getLast();
                printData.bytes = ArrayUtils.concatAll(printData.bytes, data);
            }else {
                PrintData printData = new PrintData();
                printData.wasSaved = isSaving;
                printData.type = type;
                if(isSaving){
                    // Saved entries are forced to DATA, so goNextMessage treats a merged receipt
                    // as a data job when deciding whether to report success.
                    printData.type = TSeriesPrinterMsg.PrintDataType.DATA;
                }
                // Outside receipt mode each entry is its own job and reports SUCCESSFUL when done;
                // inside it, only printReceipt marks the final entry.
                printData.isLast = !isSaving;
                printData.bytes = data;
                dataList.addLast(printData);
            }
        }
    }


    @Override
    public void printImage(String image) {
        // Decodes the Base64 text without line wrapping, then lets BitmapFactory turn the bytes
        // into a bitmap.
        byte[] decodedString = Base64.decode(image, Base64.NO_WRAP);
        Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        printImage(myBitmap);
    }

    @Override
    public void printImage(Bitmap image, int thresholdPercent) {
        // The value is copied into the PrintData by printImage before it returns, so restoring the
        // default of 50 right afterwards does not affect the queued image.
        this.thresholdPercent = thresholdPercent;
        printImage(image);
        this.thresholdPercent = 50;
    }

    @Override
    public void printImage(String image, int thresholdPercent) {
        this.thresholdPercent = thresholdPercent;
        printImage(image);
        this.thresholdPercent = 50;
    }

    @Override
    public void printImage(Bitmap image) {

        if(wasStopped || (MAX_PRINTING > 0 && dataList.size() >= MAX_PRINTING)){
            return;
        }
        // A reset is queued ahead of every image, so the image starts from the printer's reset
        // state; this also returns codePage to CP_DEFAULT.
        resetPrinter();

        PrintData printData = new PrintData();
        printData.type = TSeriesPrinterMsg.PrintDataType.IMAGE;
        printData.image = image;

        // wasSaved stays false, so an image is never a merge target; data queued after it in the
        // same receipt starts a new saved entry.
        printData.isLast = !isSaving;
        printData.thresholdPercent = thresholdPercent;
        // Speed and quality are captured now, so later setPrinterSettings calls do not change an
        // image already queued.
        printData.printingSpeed = printingSpeed;
        printData.printingQuality = _printingQuality;
        synchronized (dataList) {
            dataList.addLast(printData);
        }

    }

    @Override
    public void printBarCode(PowaPrintBarCodeType barCodeType, String barCodeData) throws PowaException {

        // Only the listed types are checked; UPC_A accepts 11 or 12 digits, UPC_E exactly 6,
        // EAN-13 12 or 13, EAN-8 7 or 8, ITF any digit string, and other types pass through
        // unchecked.
        if(PowaPrintBarCodeType.UPC_A.equals(barCodeType)){
            if (barCodeData.length() < 11 || barCodeData.length() > 12) {
                throw new PowaException(TAG, "The length has to be between 11 and 12.");
            } else if (!TextUtils.hasOnlyNumbers(barCodeData)) {
                throw new PowaException(TAG, "The data admits only numbers.");
            }

        } else if(PowaPrintBarCodeType.UPC_E.equals(barCodeType)){
            if (barCodeData.length() != 6) {
                throw new PowaException(TAG, "The length has to be 6.");
            } else if (!TextUtils.hasOnlyNumbers(barCodeData)) {
                throw new PowaException(TAG, "The data admits only numbers.");
            }

        }else if(PowaPrintBarCodeType.JAN_EAN_13.equals(barCodeType)){
            if (barCodeData.length() < 12 || barCodeData.length() > 13) {
                throw new PowaException(TAG, "The length has to be between 12 and 13.");
            } else if (!TextUtils.hasOnlyNumbers(barCodeData)) {
                throw new PowaException(TAG, "The data admits only numbers.");
            }

        } else if(PowaPrintBarCodeType.JAN_EAN_8.equals(barCodeType)){
            if (barCodeData.length() < 7 || barCodeData.length() > 8) {
                throw new PowaException(TAG, "The length has to be between 7 and 8.");
            } else if (!TextUtils.hasOnlyNumbers(barCodeData)) {
                throw new PowaException(TAG, "The data admits only numbers.");
            }

        } else if(PowaPrintBarCodeType.ITF.equals(barCodeType)){
            if (!TextUtils.hasOnlyNumbers(barCodeData)) {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }
        // UTF-8 bytes of already-validated digits are one byte per digit, so lengths stay as
        // checked above.
        printBarCode(barCodeType, barCodeData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void printBarCode(PowaPrintBarCodeType barCodeType, byte[] barCodeData) {
        // The first byte of the type value goes into the command; the second is used only for
        // types whose first byte is 0x49.
        byte[] type = barCodeType.getValue();
        if(PowaPrintBarCodeType.UPC_A.equals(barCodeType)){
            // A full 12-digit UPC-A has its final digit replaced by a 0x00 byte in place, keeping
            // the length at 12; an 11-digit input is left as is.
            if(barCodeData.length == 12) barCodeData[11] = 0x00;

        } else if(PowaPrintBarCodeType.UPC_E.equals(barCodeType)){
            // UPC-E data is expanded to UPC-A form by BarcodeUtils and then gets the same
            // final-byte treatment.
            barCodeData = BarcodeUtils.upcE2A(new String(barCodeData)).getBytes();
            if(barCodeData.length == 12) barCodeData[11] = 0x00;

        }else if(PowaPrintBarCodeType.JAN_EAN_13.equals(barCodeType)){
            if(barCodeData.length == 13) barCodeData[12] = 0x00;

        } else if(PowaPrintBarCodeType.JAN_EAN_8.equals(barCodeType)){
            if(barCodeData.length == 8) barCodeData[7] = 0x00;

        } else if(PowaPrintBarCodeType.CODE_39.equals(barCodeType)){
            // CODE_39 data gets one 0x00 byte appended, so "ABC" becomes four bytes.
            barCodeData = ArrayUtils.concatAll(barCodeData, new byte[]{(byte) 0x00});

        } else if(PowaPrintBarCodeType.ITF.equals(barCodeType)){

        } else if(type[0] == (byte) 0x49) {
            // These types get 0x7B and the type's second byte in front, e.g. "ABC" becomes five
            // bytes: 0x7B, type[1], 'A', 'B', 'C'.
            barCodeData = ArrayUtils.concatAll(new byte[]{(byte) 0x7B, type[1]}, barCodeData);
        } else {
            barCodeData = null;
        }
        // Command header, type byte and a one-byte length, then the data; the cast keeps only the
        // low 8 bits of the length.
        byte[] data = ArrayUtils.concatAll(new byte[]{0x1D, 0x6B, type[0], (byte)barCodeData.length}, barCodeData, new byte[]{});
        addPrintData(data, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    @Override
    public void printQRCode(PowaQRCodeMagnification magnification, PowaQRCodeErrorCorrection errorCorrection, PowaQRCodeMode mode, String data) {
        // Only NUMERIC mode is validated here; other modes send the UTF-8 bytes as given.
        if(mode.equals(NUMERIC)) {
            if (!TextUtils.hasOnlyNumbers(data)) {
                throw new PowaException(TAG, "The NUMERIC mode admits only numbers.");
            }
        }
        printQRCode(magnification, errorCorrection, mode, data.getBytes(StandardCharsets.UTF_8));

    }

    @Override
    public void printQRCode(PowaQRCodeMagnification magnification,
                            PowaQRCodeErrorCorrection errorCorrection, PowaQRCodeMode mode, byte[] data) {
        // Header for the QR command: the fourth byte ORs 0x20 with the magnification and error
        // correction values, and the last byte carries the mode value.
        byte[] options = new byte[]{
                0x1D, 0x6B,  (byte) 0x80 ,   ( byte ) ( 0x20 | magnification.getValue() | errorCorrection.getValue()),
                0x00, 0,0x07,(byte) mode.getValue()};

        if(mode.equals(LATIN_JAPANESE_8BIT)){
            byte[] cmd = new byte[2];
            // 8-bit mode adds a two-byte length. If the conversion yields one byte, it goes second
            // with 0x00 before it; otherwise the first two bytes are used in order.
            byte[] length = ByteUtils.intToBCDArray(data.length);

            if(length.length == 1){
                cmd[0] = (byte) 0x00;
                cmd[1] = length[0];

            } else {
                cmd[0] = length[0];
                cmd[1] = length[1];
            }
            data = ArrayUtils.concatAll(options, cmd, data, new byte[]{});
        }else {
            data = ArrayUtils.concatAll(options, data, new byte[]{});
        }
        addPrintData(data, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    /**
     * Runs on the worker thread under the dataList lock. Non-image entries become a single message
     * carrying isLast and type for goNextMessage; images are split into chunks.
     */
    private void createMessage(PrintData printData){
        if( !printData.type.equals(TSeriesPrinterMsg.PrintDataType.IMAGE) ){
            TSeriesPrinterMsg msg = new TSeriesPrinterDataMsg(connection, printEvent, printData.bytes, DELAY);
            msg.setWaitTime(WAIT_TIME);
            msg.setEventReceiver(event);
            msg.isLastMessage = printData.isLast;
            msg.printDataType = printData.type;
            addMessage(msg);

        } else {
            setupImageMessage(printData);

        }
    }

    /**
     * Two-byte little-endian width. Example: 576 gives n1 = 576 % 256 = 64 and n2 = 576 / 256 = 2;
     * values up to 255 leave n2 at 0.
     */
    private byte[] getAreaData(PowaPrinterSettings settings){
        byte n1 = 0x00, n2 = 0x00;
        n1 = (byte) settings.getPrintingArea();

        if(settings.getPrintingArea() > 0xFF){
            n1 = (byte) (settings.getPrintingArea() % 0x100);
            n2 = (byte) (settings.getPrintingArea() / 0x100);
        }
        byte[] bytes = new byte[]{0x1D, 0x57, n1, n2};
        return bytes;
    }

    private static byte[] getPrintingSpeedData(PowaPrinterSettings settings){
        // Same command prefix that setupImageMessage writes before each image chunk, with the
        // speed enum's value as the last byte.
        byte[] bytes = new byte[]{0x1B, 0x73, settings.getPrintingSpeed().getValue()};
        return bytes;
    }

    private static byte[] getPrintingQualityData(PowaPrinterSettings settings){
        // The quality value is cast to a single byte.
        byte[] bytes = new byte[]{0x1D, 0x45, (byte) settings.getPrintingQuality()};
        return bytes;
    }

    /**
     * Same low-byte/high-byte split as getAreaData; e.g. a margin of 300 gives n1 = 44 and n2 = 1.
     */
    private static byte[] getLeftMarginData(PowaPrinterSettings settings){
        int nl = settings.getLeftMargin();
        byte n1 = 0x00, n2 = 0x00;
        if( nl > 0xFF){
            n1 = (byte) (nl % 0x100);
            n2 = (byte) (nl / 0x100);
        }else {
            n1 = (byte) nl;
        }
        byte[] bytes = new byte[]{0x1D, 0x4C, n1, n2};
        return bytes;
    }

    private static byte[] getBarCodeWidths(PowaPrinterSettings settings){
        // Narrow then wide width, each truncated to one byte.
        byte[] bytes = new byte[]{0x1D, 0x65,
                (byte) settings.getBarCodeNarrowWidth(),
                (byte) settings.getBarCodeWideWidth()};
        return bytes;
    }

    private static byte[] getBarCodeHeight(PowaPrinterSettings settings){
        byte[] bytes = new byte[]{0x1D, 0x68, (byte) settings.getBarCodeHeight()};
        return bytes;
    }

    private static byte[] getBarCodeWidthMagnification(PowaPrinterSettings settings){
        byte[] bytes = new byte[]{0x1D, 0x77, (byte) settings.getBarCodeWidthMagnification()};
        return bytes;
    }

    /**
     * @function this is used to send the Status of the printing
     */
    public void enableStatus() {
        // Sent straight over the connection, not through the print queue, so it is not delayed by
        // queued jobs.
        new TSeriesPrinterStatusMsg(connection, (byte) 1).send();
    }

    /**
     * Drops everything queued and the in-flight message under the lock; wasStopped, codePage and
     * the availability flags are left unchanged.
     */
    public void reset() {
        isSaving = false;

        synchronized (dataList) {
            if (currentMessage != null)
                currentMessage.reset();
            messages.clear();
            dataList.clear();
            currentMessage = null;
        }
    }

    /**
     * Raw replies go only to the in-flight message; when idle or stopped they are discarded.
     */
    public void onReceive(byte[] buffer) {

        if (currentMessage != null && !wasStopped) {
            currentMessage.onReceive(buffer);
        }
    }


    /**
     * The worker loop ends after its current sleep. printingThread is not cleared, so
     * startPrintingJob will not start a new worker on this instance.
     */
    public void dispose() {
        printingJob = false;
        reset();
    }


    /**
     * Status arrives in groups of four bytes, and each group byte is read for specific bits. The
     * method updates the flags, acts on offline and recovery transitions, and advances the queue
     * when the fourth byte is 0x31.
     */
    public void onEvent(byte[] statusBuffer) {

        // Only the last complete four-byte group is used. Example: with 9 bytes, 9 / 4 = 2 gives
        // initPos = 4, so bytes 4 to 7 are read; with fewer than 4 bytes it stays 0 and only the
        // bytes present are read.
        int initPos = 0;
        if (statusBuffer.length >= 4) {
            initPos = (int) (statusBuffer.length / 4 - 1) * 4;
        }

        if (statusBuffer.length - initPos >= 1){
            // Bit 3 of the first byte set means offline.
            boolean offline = ((statusBuffer[initPos] >> 3) & 0x01) != 0x00;
            isOnline = (offline == false);
			boolean bufferAV = ((statusBuffer[initPos] >> 1) & 0x01) != 0x00 ; //T25: 1 means buffer is FULL, if 0 means buffer is not full
            isBufferAvailable = (bufferAV == false); //T25: so we re-assign the var so that if 1 means buffer has space, if 0 means full
            offline = ((statusBuffer[initPos] >> 6) & 0x01) != 0x00;
        }

        boolean receivingError = false;
        boolean voltageError = false;
        boolean hardwareError = false;
        boolean thermalError = false;
        if (statusBuffer.length - initPos >= 2){
            // Second-byte bits: 0 voltage, 1 receiving, 2 head up, 5 hardware, 6 thermal. headUp
            // is a field, so it keeps its old value when this byte is absent.
            voltageError = (((int)(statusBuffer[initPos + 1] >> 0)) & 0x01) == 0x01;
            receivingError = (((int)(statusBuffer[initPos + 1] >> 1)) & 0x01) == 0x01;
            headUp = (((int)(statusBuffer[initPos + 1] >> 2)) & 0x01) == 0x01;
            hardwareError = (((int)(statusBuffer[initPos + 1] >> 5)) & 0x01) == 0x01;
            thermalError = (((int)(statusBuffer[initPos + 1] >> 6)) & 0x01) == 0x01;
        }

        if (statusBuffer.length - initPos >= 3){
            // Bit 2 of the third byte is out of paper; the callback fires on every status with it
            // set, not only on the change.
            isOutOfPaper =(statusBuffer[initPos + 2]>>2&1) == 0x01;
            if(isOutOfPaper) {
                PowaPOSCallbackIntMgr.getInstance().onPrinterOutOfPaper();
            }
        }

        boolean errorStop = headUp
                || isOutOfPaper
                || receivingError
                || voltageError
                || thermalError
                || hardwareError;

        // Handles the online-to-offline transition once; isAvailable stays false until a recovery
        // status arrives.
        if(isOnline == false && isAvailable){

            isAvailable = false;
            PowaLog.getInstance().log(TAG, "printer is off line due to some problem.");
            // If several errors are set, the first in this order wins: head up, paper, receiving,
            // voltage, thermal, hardware. For example, head up with no paper reports
            // ERROR_HEAD_UP.
            if(errorStop){
                PrintJobResult errorOnline = PrintJobResult.READY;
                if(headUp) {
                    errorOnline = PrintJobResult.ERROR_HEAD_UP;
                } else if(isOutOfPaper) {
                    errorOnline = PrintJobResult.ERROR_OUT_OF_PAPER;
                } else if(receivingError) {
                    errorOnline = PrintJobResult.ERROR_RECEIVING_DATA;
                } else if(voltageError) {
                    errorOnline = PrintJobResult.ERROR_VOLTAGE;
                } else if(thermalError) {
                    errorOnline = PrintJobResult.ERROR_THERMAL_MOTOR;
                } else if(hardwareError) {
                    errorOnline = PrintJobResult.ERROR_HARDWARE;
                }

                PowaLog.getInstance().log(TAG, "Printer has stopped. All print jobs in queue will be canceled. ");
                // Local queues are cleared first, so nothing new is sent. Then the printer's
                // buffer is cleared, the printer is restarted, and only after that is the error
                // reported.
                reset();
                new TSeriesPrinterClearBufferMsg(connection).send();
                restartPrinter();
                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(errorOnline);

            } else if (isBufferAvailable == false && currentMessage != null) {
                PowaLog.getInstance().log(TAG, "Printer buffer full. Holding currentMsg to keep sending once the printer buffer has space");
                currentMessage.setAvailability(false);
            }

            // Only an error stop blocks the queue; a buffer-full pause leaves wasStopped false.
            wasStopped = errorStop;

        } else if(isOnline != isAvailable) {

            isAvailable = true;
            PowaLog.getInstance().log(TAG, "printer has recovered from error.");

            // After an error stop, anything queued is discarded again before READY is reported;
            // after a buffer-full pause, the held message is released instead.
            if (wasStopped) {
                reset();
                new TSeriesPrinterClearBufferMsg(connection).send();
                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(PrintJobResult.READY);

            } else if(isBufferAvailable && currentMessage != null) {
                PowaLog.getInstance().log(TAG, "curMsg in hold state will be resend");
                currentMessage.setAvailability(true);
            }
            wasStopped = false;
        }

        // A 0x31 in the fourth byte means the in-flight message is done. goNextMessage runs under
        // the lock because the worker may be calling addMessage at the same time.
        if (statusBuffer.length - initPos >= 4 && statusBuffer[initPos + 3] == 0x31) {
            synchronized (dataList) {
                goNextMessage();
            }
        }
    }

    /**
     * Worker loop: about every 100 ms it takes the head of dataList and turns it into messages.
     * Entries stay in order because a held head blocks the ones behind it. Exceptions are logged
     * and the loop continues.
     */
    public void startPrintingJob() {
        if ( this.printingThread != null ) return;

        printingJob = true;
        this.printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                while (printingJob) {
                    try {
                        synchronized (dataList) {
                            if(wasStopped == false &&  dataList.isEmpty() == false){

                                PrintData printData = dataList.getFirst();
                                // A saved entry at the head waits while the receipt is still open,
                                // since more data may yet be merged into it.
                                if(printData.wasSaved && isSaving){
                                    //waits
                                } else {
                                    dataList.removeFirst();
                                    createMessage(printData);

                                }
                            }
                        }
                        // Sleeping outside the lock lets producers and onEvent take it between
                        // polls.
                        Thread.sleep(100);

                    } catch (Exception ignored) {
                        PowaLog.getInstance().log(TAG, ignored.getMessage());
                        ignored.printStackTrace();

                    }
                }
            }
        });
        this.printingThread.start();
    }

    /**
     * Finishes currentMessage, reports SUCCESSFUL for the last message of a job, then sends the
     * next queued message after its wait time. The sleep runs while the caller holds the dataList
     * lock, so producers and the worker wait too.
     */
    private void goNextMessage(){
        if(currentMessage == null){
            PowaLog.getInstance().logInternal(TAG, "currentMessage was nulled before receiving its status bytes response. It means it was stopped first and the status bytes came after."  );
            return;
        }

        // Image messages are bracketed by startImagePrinting and stopImagePrinting on the
        // PrintingImage callback.
        if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE)){
            printingImage.stopImagePrinting();
        }
        // RESET and settings entries never report SUCCESSFUL, even when marked last; only DATA,
        // TEXT and IMAGE jobs do.
        if (currentMessage.isLastMessage &&
                (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.DATA)
                        || currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.TEXT)
                        || currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE) )) {
            PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(PrintJobResult.SUCCESSFUL);
        }

        messages.remove(currentMessage);

        if (messages.isEmpty()) {
            currentMessage = null;
            PowaLog.getInstance().logInternal(TAG, "Printer msg queue empty.");

        } else if(wasStopped){
            PowaLog.getInstance().log(TAG, "Printer queue stopped, no more printing jobs will be processed until READY status be received from T25 printer.");

        } else {
            currentMessage = messages.getFirst();

            try {
                // Each message's own wait time spaces it from the previous one.
                Thread.sleep(currentMessage.getWaitTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE)){
                printingImage.startImagePrinting();
            }
            PowaLog.getInstance().logInternal(TAG, "Printing next queued message."  );
            currentMessage.send();

        }
    }

    /**
     * Sends at once only when nothing is in flight; otherwise the message waits in messages until
     * goNextMessage reaches it.
     */
    private void addMessage(TSeriesPrinterMsg message){

        if(wasStopped){
            PowaLog.getInstance().log(TAG, "Adding print job to queue denied. Queue stopped waiting for READY status.");
            return;
        }
        messages.add(message);

        if (currentMessage != null) {
            PowaLog.getInstance().logInternal(TAG, "Adding print job to queue and waiting for currentMessage Status Bytes to proceed."  );
            return;
        }

        currentMessage = message;

        if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE)){
            printingImage.startImagePrinting();
        }
        PowaLog.getInstance().logInternal(TAG, "Sending print msg to mcu."  );
        currentMessage.send();
    }

    /**
     * Cuts the bitmap into horizontal slices and encodes each at width 576 with the entry's
     * threshold, queuing one message per slice. Heights: 2500 rows gives rast = 500 and num = 3,
     * so slices are 1000, 1000 and 500 rows at offsets 0, 1000 and 2000. 600 rows gives one
     * 600-row slice.
     */
    private void setupImageMessage(PrintData printData) {

        int imgHeight = printData.image.getHeight();

        int num, offsetRow = 0;

        int rast = imgHeight - (MAX_IMAGE_HEIGHT * (imgHeight / MAX_IMAGE_HEIGHT));

        if (imgHeight > MAX_IMAGE_HEIGHT) {
            num = (int) imgHeight / MAX_IMAGE_HEIGHT;
            if (rast > 0)
                num++;
        } else {
            num = 1;
        }

        byte[] image = new byte[0];

        for (int i = 0; i < num; i++) {
            if (rast == 0)
                imgHeight = MAX_IMAGE_HEIGHT;
            else if (i < num - 1) {
                imgHeight = MAX_IMAGE_HEIGHT;
            } else {
                imgHeight = rast;
            }

            byte[] chunk = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, imgHeight, offsetRow, printData.thresholdPercent);
            // A slice that cannot be encoded stops the remaining slices; earlier slices are
            // already queued.
            if (chunk == null) return;
            offsetRow += imgHeight;

            // printing speed command, the last byte is filled in below
            byte[] speed = new byte[]{0x1B, 0x73, 0x00};
            byte[] fixed = new byte[]{};

            // With AUTOMATIC speed no speed command is sent, so the printer keeps its current
            // speed.
            if(printData.printingSpeed.equals(AUTOMATIC)){
                image = ArrayUtils.concatAll(image, fixed, chunk);
            } else {
                speed[2] = printData.printingSpeed.getValue();
                image = ArrayUtils.concatAll(image,speed, chunk, fixed);
            }

            // Checked per slice, so an error stop during slicing prevents queuing further slices.
            if(wasStopped)
                return;

            TSeriesPrinterMsg message = new TSeriesPrinterDataMsg(connection, printEvent,
                    image, DELAY_IMG);
            message.setEventReceiver(event);

            message.setWaitTime(WAIT_TIME_IMG);
            message.printDataType = TSeriesPrinterMsg.PrintDataType.IMAGE;

            // Only the final slice carries the entry's isLast, so one image reports SUCCESSFUL
            // once.
            if(i == num - 1)
                message.isLastMessage = printData.isLast;

            addMessage(message);

            // Cleared so the next message holds only its own slice.
            image = new byte[]{};
        }
    }

    /**
     * Callback pair signalling when image data starts and stops being sent; addMessage and
     * goNextMessage call it around IMAGE messages.
     */
    interface PrintingImage {
        void startImagePrinting();
        void stopImagePrinting();
    }

    /**
     * Same slicing as setupImageMessage, but joins all slices into one array. A null slice is
     * skipped without advancing offsetRow.
     */
    private byte[] setupImageData(PrintData printData) {

        int imgHeight = printData.image.getHeight();

        int num, offsetRow = 0;

        int rast = imgHeight - (MAX_IMAGE_HEIGHT * (imgHeight / MAX_IMAGE_HEIGHT));

        if (imgHeight > MAX_IMAGE_HEIGHT) {
            num = (int) imgHeight / MAX_IMAGE_HEIGHT;
            if (rast > 0)
                num++;
        } else {
            num = 1;
        }

        byte[] image = new byte[0];

        for (int i = 0; i < num; i++) {
            if (rast == 0)
                imgHeight = MAX_IMAGE_HEIGHT;
            else if (i < num - 1) {
                imgHeight = MAX_IMAGE_HEIGHT;
            } else {
                imgHeight = rast;
            }

            byte[] chunk = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, imgHeight, offsetRow, printData.thresholdPercent);
            if (chunk == null) continue;
            offsetRow += imgHeight;

            // printing speed command, the last byte is filled in below
            byte[] speed = new byte[]{0x1B, 0x73, 0x00};
            byte[] fixed = new byte[]{};

            if(printData.printingSpeed.equals(AUTOMATIC)){
                image = ArrayUtils.concatAll(image, fixed, chunk);
            } else {
                speed[2] = printData.printingSpeed.getValue();

                image = ArrayUtils.concatAll(image,speed, chunk, fixed);
            }
        }
        return image;
    }

    /**
     * Each character yields its two bytes from encodeManager. When its page differs from codePage,
     * a switch is written first: for kanji, CP_KANJI bytes 0 and 1; for other pages, CP_KANJI
     * bytes 2 and 3 plus the page value's first three bytes. Example: one character in the current
     * page then one kanji gives 2 + 4 = 6 bytes.
     */
    private byte[] processText(String text){
        byte[] kanjiCP = PowaCodePage.CP_KANJI.getValue();
        LinkedList<Byte> bytes = new LinkedList<>();

        for (int i = 0; i < text.length(); i++){
            char letter = text.charAt(i);
            TSeriesCodePageManager.GetBytesReturn letterData = encodeManager.getBytes(letter);
            if(letterData.encode.equals(codePage) == false){
                byte[] cp = letterData.encode.getValue();
                if(letterData.encode.equals(CP_KANJI)){
                    bytes.add(kanjiCP[0]);
                    bytes.add(kanjiCP[1]);
                    bytes.add(letterData.bytes[0]);
                    bytes.add(letterData.bytes[1]);
                } else {
                    bytes.add(kanjiCP[2]);
                    bytes.add(kanjiCP[3]);
                    bytes.add(cp[0]);
                    bytes.add(cp[1]);
                    bytes.add(cp[2]);
                    bytes.add(letterData.bytes[0]);
                    bytes.add(letterData.bytes[1]);
                }
                // Updating the field lets later characters in the same or later texts skip the
                // switch.
                codePage = letterData.encode;

            } else {
                bytes.add(letterData.bytes[0]);
                bytes.add(letterData.bytes[1]);
            }
        }

        // The boxed bytes are copied out into a plain array for the print entry.
        byte[] data = new byte[bytes.size()];
        for(int i = 0; i < bytes.size(); i++){
            data[i] = bytes.get(i);
        }

        return data;
    }

    /**
     * One byte per character, always looked up against CP_DEFAULT, with no page switch commands.
     */
    private byte[] processQRText(String text){
        LinkedList<Byte> bytes = new LinkedList<>();

        for (int i = 0; i < text.length(); i++){
            char letter = text.charAt(i);
            byte letterData = encodeManager.getBytesQR(letter, CP_DEFAULT);
            bytes.add(letterData);
        }

        byte[] data = new byte[bytes.size()];
        for(int i = 0; i < bytes.size(); i++){
            data[i] = bytes.get(i);
        }

        return data;
    }

    /**
     * One queue entry: non-image entries use bytes and image entries use image; the speed, quality
     * and threshold fields are snapshots taken when an image is queued.
     */
    class PrintData {
        /**
         * True for entries created in receipt mode; only such an entry can absorb more data, and
         * the worker holds it while isSaving is true.
         */
        public boolean wasSaved = false;
        public boolean isLast = false;
        public TSeriesPrinterMsg.PrintDataType type = null;
        public byte[] bytes = null;
        public Bitmap image = null;
        public PowaPrintingSpeed printingSpeed = AUTOMATIC;
        public int printingQuality = 0;
        /**
         * Read only for images, passed to the slice encoder as the binarisation threshold.
         */
        public int thresholdPercent;
    }

}
