/*
 * Wraps a front or rear DAL scanner behind open, start and close calls that report results as
 * ProcessResult codes. The factory turns a type string into an EScannerType and returns a new
 * instance on every call. Each instance looks up its scanner on first use and keeps it, so open,
 * start and close act on the same scanner object. Scan reads are forwarded to a ScannerListener,
 * and a cancel is reported as onFinish.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.dal.IScanner;
import com.pax.dal.entity.EScannerType;
import com.pax.neptune.diamond.api.NeptuneDiamondUser;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.HashMap;
import java.util.Map;

public class POSLinkScanner {
    public interface ScannerType {
        String FRONT = "FRONT";
        String REAR = "REAR";
    }

    /**
     * Only "FRONT" and "REAR" are accepted; any other string, including null, makes the factory
     * throw IllegalArgumentException.
     */
    private static final Map<String, EScannerType> scannerTypes = new HashMap<String, EScannerType>(4) {{
        put(ScannerType.FRONT, EScannerType.FRONT);
        put(ScannerType.REAR, EScannerType.REAR);
    }};

    private IScanner scanner;
    private final Context context;
    private EScannerType type;

    /**
     * Synchronized on the class, yet each call builds a separate instance with its own cached
     * scanner.
     */
    public synchronized static POSLinkScanner getPOSLinkScanner(Context context, String scannerType) {
        EScannerType type = scannerTypes.get(scannerType);
        if (type == null) {
            throw new IllegalArgumentException("Invalid ScannerType");
        }
        return new POSLinkScanner(context.getApplicationContext(), type);
    }

    private POSLinkScanner(Context context, EScannerType type) {
        this.context = context.getApplicationContext();
        this.type = type;
    }

    public ProcessResult open() {
        LogStaticWrapper.getLog().v("Open Scan...");

        // A null scanner means the DAL lookup threw; the lookup is retried on the next call.
        IScanner scannerInstance = getScanner(context, type);
        if (scannerInstance == null) {
            return new ProcessResult("209900", "Not Found. May Not Supported");
        } else if (scannerInstance.open()) {
            return new ProcessResult("000000", "OK");
        } else {
            return new ProcessResult("209902", "Open Scanner Fail");
        }
    }

    public void start(final ScannerListener callback) {
        LogStaticWrapper.getLog().v("Start Scan...");

        IScanner scannerInstance = getScanner(context, type);
        // Uses the scanner without a null check, so it relies on an earlier or current lookup
        // having found one, as a successful open shows.
        scannerInstance.start(new IScanner.IScanListener() {
            @Override
            public void onRead(String data) {
                LogStaticWrapper.getLog().v("Scan Read:" + (data == null ? 0 : data.length()));
                if (callback != null) {
                    callback.onRead(data);
                }
            }

            @Override
            public void onFinish() {
                LogStaticWrapper.getLog().v("Scan Finish ...");
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and finish both end in onFinish, so listeners cannot tell them apart.
                LogStaticWrapper.getLog().v("Scan Cancel ...");
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public ProcessResult close() {
        LogStaticWrapper.getLog().v("Close Scan...");

        IScanner scannerInstance = getScanner(context, type);
        if (scannerInstance == null) {
            return new ProcessResult("209900", "Not Found. May Not Supported");
        }

        // The cached scanner is kept after close, so a later open reuses it.
        scannerInstance.close();
        return new ProcessResult("000000", "OK");
    }

    private IScanner getScanner(Context context, EScannerType type) {
        // Once scanner is set, later calls reuse it and ignore their type argument.
        if (scanner == null) {
            try {
                scanner = NeptuneDiamondUser.getInstance().getDal(context).getScanner(type);
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                e.printStackTrace();
            }
        }
        return scanner;
    }

    public interface ScannerListener {
        void onRead(String message);

        void onFinish();
    }
}
