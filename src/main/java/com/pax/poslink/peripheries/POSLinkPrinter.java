/*
 * Prints receipts on the terminal's built-in printer or through a PosLink management request. Text
 * jobs run on POSLinkThreadPool. On models in SUPPORT_PRINT_DEVICE_MODEL, PrintDataConverter
 * parses the text into a bitmap of that model's recommended width, which goes to the DAL printer.
 * Otherwise a PRINTER request carrying the text is sent with the given CommSetting, and that
 * result, like the missing-setting error, is posted back to the caller's Looper when it has one.
 * PrintDataFormatter builds the markup text these calls take.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pax.dal.IPrinter;
import com.pax.neptune.diamond.api.NeptuneDiamondUser;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.internal.POSLinkThreadPool;
import com.pax.poslink.poslink.POSLinkCreator;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POSLinkPrinter {
    private Context context;
    /**
     * Single instance holding the application context, created by the first getInstance call.
     */
    private static POSLinkPrinter instance;
    public final static List<String> SUPPORT_PRINT_DEVICE_MODEL = Arrays.asList(DeviceModel.A920, DeviceModel.E500);
    // models that cut the paper by default
    private static final List<String> cutSupportedModels = Arrays.asList(DeviceModel.E500);

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter(context.getApplicationContext());
        }
        return instance;
    }

    private POSLinkPrinter(Context context) {
        this.context = context;
    }

    public interface GreyLevel {
        int HIGHEST_PERCENTAGE = 500;
        int HIGHER_TWO_LAYER_THERMAL = 4;
        int TWO_LAYER_THERMAL = 3;
        int DEFAULT = 1;
        int LOWEST_PERCENTAGE = 50;
    }

    /**
     * Values passed to the printer's cut-aware print call. DO_NOT_CUT never reaches the printer;
     * it selects the print overload without a cut mode.
     */
    public interface CutMode {
        int FULL_PAPER_CUT = 0;
        int PARTIAL_PAPER_CUT = 1;
        int DO_NOT_CUT = -90;
    }

    public interface RecommendWidth {
        int E500_RECOMMEND_WIDTH = 576;
        int A920_RECOMMEND_WIDTH = 384;

        /**
         * Looked up with Build.MODEL to size the bitmap; for example, an A920 gets width 384.
         */
        Map<String, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<String, Integer>() {
            {
                put(DeviceModel.A920, A920_RECOMMEND_WIDTH);
                put(DeviceModel.E500, E500_RECOMMEND_WIDTH);
            }
        };
    }

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    /**
     * Builds print text by appending backslash-prefixed markup tokens around plain content, which
     * is appended as given. Each add method returns this so calls chain. For example,
     * addCenterAlign().addBigFont().addContent("Total").addLineSeparator() yields backslash-C,
     * backslash-3, Total and a newline.
     */
    public static class PrintDataFormatter {
        private StringBuilder buffer;

        public PrintDataFormatter() {
            buffer = new StringBuilder();
        }

        public PrintDataFormatter(String data) {
            buffer = new StringBuilder();
            buffer.append(data);
        }

        /**
         * Replaces the whole buffer with data.
         */
        public void set(String data) {
            clear();
            buffer.append(data);
        }

        public PrintDataFormatter addLeftAlign() {
            buffer.append("\\L");
            return this;
        }

        public PrintDataFormatter addCenterAlign() {
            buffer.append("\\C");
            return this;
        }

        public PrintDataFormatter addRightAlign() {
            buffer.append("\\R");
            return this;
        }

        public PrintDataFormatter addContent(String content) {
            buffer.append(content);
            return this;
        }

        public PrintDataFormatter addLineSeparator() {
            buffer.append("\n");
            return this;
        }

        /**
         * Appends a placeholder token, not the date itself; the time, header, trailer, serial
         * number and disclaimer methods work the same way.
         */
        public PrintDataFormatter addDate() {
            buffer.append("\\$Date");
            return this;
        }

        public PrintDataFormatter addTime() {
            buffer.append("\\$Time");
            return this;
        }

        public PrintDataFormatter addSmallFont() {
            buffer.append("\\1");
            return this;
        }

        public PrintDataFormatter addNormalFont() {
            buffer.append("\\2");
            return this;
        }

        public PrintDataFormatter addBigFont() {
            buffer.append("\\3");
            return this;
        }

        public PrintDataFormatter addHeader() {
            buffer.append("\\$Header");
            return this;
        }

        public PrintDataFormatter addTrailer() {
            buffer.append("\\$Trailer");
            return this;
        }

        public PrintDataFormatter addSN() {
            buffer.append("\\$SN#");
            return this;
        }

        public PrintDataFormatter addInvert() {
            buffer.append("\\I");
            return this;
        }

        public PrintDataFormatter addDisclaimer() {
            buffer.append("\\$Disclaimer");
            return this;
        }

        public void clear() {
            buffer.delete(0, buffer.length());
        }

        public String build() {
            return buffer.toString();
        }
    }

    /**
     * Maps the DAL printer's integer error codes to six-character result strings; any code not
     * listed is reported as "Printer Error".
     */
    private final static Map<Integer, String> errorMessages = new HashMap<Integer, String>(16) {
        {
            put(0, "000000");
            put(1, "209903");
            put(2, "209904");
            put(3, "209905");
            put(4, "209906");
            put(8, "209907");
            put(9, "209908");
            put(-16, "209909");
            put(-4, "209910");
            put(-2, "209911");
        }
    };

    public void print(String printData, PrintListener listener) {
        // Uses the model's default cut mode and no CommSetting, so on models outside the supported
        // list it ends in the "Comm setting is null" error.
        print(printData, null, listener);
    }

    public void print(final String printData, final CommSetting commSetting, final PrintListener listener) {
        print(printData, getDefaultCutMode(), commSetting, listener);
    }

    public void print(final String printData, final int cutMode, PrintListener listener) {
        print(printData, cutMode, null, listener);
    }

    public void print(final String printData, final int cutMode, final CommSetting commSetting, final PrintListener listener) {
        // Empty or null text fails at once on the calling thread. The listener is called here
        // without a null check.
        if (TextUtils.isEmpty(printData)) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print string is empty"));
            return;
        }

        // Captured before switching threads so worker results can be posted back to the calling
        // thread. When the caller has no Looper, the results run on the worker thread instead.
        final Handler handler = Looper.myLooper() != null ? new Handler() : null;
        POSLinkThreadPool.getInstance().runInSingleThread(new Runnable() {
            @Override
            public void run() {
                if (SUPPORT_PRINT_DEVICE_MODEL.contains(Build.MODEL)) {
                    // RecommendWidth has an entry for every supported model, so this width lookup
                    // finds a value. The listener goes straight to print(Bitmap, ...), so these
                    // callbacks come from the DAL printer and not through handler.
                    Bitmap bitmap = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(printData),
                            RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL));
                    print(bitmap, cutMode, listener);
                } else if (commSetting != null) {
                    ManageRequest manageRequest = new ManageRequest();
                    manageRequest.TransType = manageRequest.ParseTransType("PRINTER");
                    manageRequest.PrintData = printData;
                    PosLink poslink = POSLinkCreator.createPoslink(context);
                    poslink.ManageRequest = manageRequest;
                    poslink.SetCommSetting(commSetting);
                    // Blocks the worker thread until the PosLink transaction completes.
                    final ProcessTransResult processTransResult = poslink.ProcessTrans();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (processTransResult.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                                listener.onSuccess();
                            } else {
                                // The error code is the result enum's name, not a six-digit code.
                                listener.onError(new ProcessResult(processTransResult.Code.name(), processTransResult.Msg));
                            }
                        }
                    };
                    if (handler != null) {
                        handler.post(runnable);
                    } else {
                        runnable.run();
                    }
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ProcessResult("209912", "Illegal Argument: Comm setting is null"));
                        }
                    };
                    if (handler != null) {
                        handler.post(runnable);
                    } else {
                        runnable.run();
                    }
                }
            }
        });

    }

    public void print(Bitmap bitmap, PrintListener callback) {
        print(bitmap, getDefaultCutMode(), callback);
    }

    private int getDefaultCutMode() {
        // E500 defaults to a full cut; A920 and every other model print without cutting.
        return cutSupportedModels.contains(Build.MODEL) ? CutMode.FULL_PAPER_CUT : CutMode.DO_NOT_CUT;
    }

    public void print(final Bitmap bitmap, int cutMode, final PrintListener callback) {
        // bitmap must not be null, because its size is logged before anything else.
        LogStaticWrapper.getLog().v("Start Print:" + bitmap.getWidth() + ", " + bitmap.getHeight() + "; CutMode:" + cutMode);

        try {
            IPrinter.IPinterListener printerListener = new IPrinter.IPinterListener() {
                @Override
                public void onSucc() {
                    LogStaticWrapper.getLog().e("Print Success...");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(int i) {
                    LogStaticWrapper.getLog().e("Print Error:" + i);
                    String message;
                    // Codes missing from errorMessages get a generic message, and the
                    // ProcessResult carries only that message.
                    if (errorMessages.containsKey(i)) {
                        message = errorMessages.get(i);
                    } else {
                        message = "Printer Error";
                    }
                    if (callback != null) {
                        callback.onError(new ProcessResult(message));
                    }
                }
            };

            // DO_NOT_CUT uses the overload without a cut argument.
            if (cutMode == CutMode.DO_NOT_CUT) {
                getPrinter(context).print(bitmap, printerListener);
            } else {
                getPrinter(context).print(bitmap, cutMode, printerListener);
            }
        } catch (Exception e) {
            // Covers failures in getting the DAL or printer and exceptions thrown by print itself.
            // Every callback use in this method is null-checked.
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            if (callback != null) {
                callback.onError(new ProcessResult("Printer Init", "Printer Init Fail"));
            }
        }
    }

    private IPrinter getPrinter(Context context) {
        // Fetched from the DAL on every call; nothing is cached.
        return NeptuneDiamondUser.getInstance().getDal(context).getPrinter();
    }

    public void setGray(int grayLevel) {
        LogStaticWrapper.getLog().v("Grey:" + grayLevel);

        try {
            // The level is passed unchanged; failures are only logged, so callers get no
            // indication.
            getPrinter(context).setGray(grayLevel);
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public void cutPaper(int cutMode) {
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);
        try {
            // Failures are only logged, as in setGray.
            getPrinter(context).cutPaper(cutMode);
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }
}
