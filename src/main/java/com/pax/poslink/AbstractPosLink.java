/*
 * Runs one request/response exchange with a terminal. ProcessTrans takes the first request field
 * that is set and packs it into a list of strings. It hands that list, a fresh timer and the
 * shared result object to a ProcessBase built from the comm setting's type. It then splits the
 * returned text on the FS character and unpacks it into the matching response field. Subclass
 * hooks run before and after each exchange. The static isProcessing and currentCom fields are
 * shared by every instance, while m_transResult is handed to the process and read back from it.
 */
package com.pax.poslink;

import com.pax.poslink.proxy.POSListenerLauncher;
import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyFactory;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Subclasses supply beforeProcessTrans and afterProcessTrans. They must also make sure
 * processFactory and proxyFactory are set before ProcessTrans reaches process creation or response
 * filtering, since both are dereferenced without a check.
 */
public abstract class AbstractPosLink {
    public static final String TIMEOUT_SET_ERROR = "TIMEOUT SET ERROR";
    /**
     * Callers fill one request field before ProcessTrans. packRequest checks them in the order
     * Payment, Manage, Batch, Report, and only the first non-null one is sent.
     */
    public PaymentRequest PaymentRequest = null;
    public ManageRequest ManageRequest = null;
    public BatchRequest BatchRequest = null;
    public ReportRequest ReportRequest = null;
    /**
     * Response fields are set to null at the start of every run and filled only by a successful
     * unpack of the matching type.
     */
    public PaymentResponse PaymentResponse = null;
    public ManageResponse ManageResponse = null;
    public BatchResponse BatchResponse = null;
    public ReportResponse ReportResponse = null;
    /**
     * Passed to ManageUnpacker together with ManageRequest.SigSavePath when a manage response is
     * unpacked.
     */
    public String appDataFolder = "";
    /**
     * Static, so it is shared across all instances. It is set just before the try block, so the
     * finally block always clears it again.
     */
    protected static volatile boolean isProcessing = false;
    /**
     * Holds the comm type of the exchange in progress. It is cleared only after a response has
     * been read, so earlier returns leave the last type in place.
     */
    private static String currentCom = "";
    protected ProcessFactoryDefault processFactory;
    protected ProxyFactory proxyFactory;
    protected Log m_log;
    protected boolean isCancel = false;
    protected ProcessType m_ProcessType = ProcessType.UNKNOWN;
    protected String m_sResponse = "";
    /**
     * Reused across runs. resetState puts it back to ERROR with "Unknown error", so any early exit
     * reports an error unless a later step overwrites it.
     */
    protected ProcessTransResult m_transResult = new ProcessTransResult();
    protected CommSetting commsetting = null;
    private ProcessBase currentProcess = null;
    /**
     * Parsed from the comm setting's timeout text on each run and passed to initTimer. For
     * example, "60" gives 60, while text that is not a number gives -1.
     */
    private int timeoutSeconds = -1;
    private InetAddress serverAddress = null;
    /**
     * packRequest replaces this list with a freshly packed one each run before it is handed to the
     * process.
     */
    private ArrayList<String> requestList = new ArrayList<String>();
    private MTimer timer;
    private Proxy proxy;

    AbstractPosLink() {
    }

    /**
     * The package-private constructor lets callers inject the factories that build the transport
     * process and the response proxy.
     */
    AbstractPosLink(ProcessFactoryDefault processFactory, ProxyFactory proxyFactory) {
        this.processFactory = processFactory;
        this.proxyFactory = proxyFactory;
    }

    public static String getCurrentCom() {
        return currentCom;
    }

    /**
     * Stores the reference and notifies the listener manager, then returns true on every call. The
     * timeout text is only read later, at the start of each ProcessTrans.
     */
    public boolean SetCommSetting(CommSetting commSetting) {
        this.commsetting = commSetting;
        POSLinkCommSettingListenerManager.handle(commSetting);
        return true;
    }

    public CommSetting GetCommSetting() {
        return this.commsetting;
    }

    /**
     * Sets the failure defaults that early returns in ProcessTrans rely on, and empties the old
     * request list and response text.
     */
    private void resetState() {
        m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
        m_transResult.Msg = "Unknown error";

        if (requestList != null) {
            requestList.clear();
        }

        m_sResponse = "";
    }

    /**
     * A new Log is created on every run, so log output from one run is not tied to the previous
     * run's Log object.
     */
    private void initLog() {
        m_log = new Log();
    }

    private void clearResponses() {
        PaymentResponse = null;
        ManageResponse = null;
        BatchResponse = null;
        ReportResponse = null;
    }

    /**
     * Only sets a flag when no process exists yet; ProcessTrans then forwards the cancel right
     * after creating its process. A cancel issued between runs leaves the flag set, so the next
     * run cancels its new process immediately.
     */
    public void CancelTrans() {
        isCancel = true;

        if (currentProcess != null) {
            currentProcess.CancelTrans();
        }
    }

    /**
     * Returns -1 when no process has been created.
     */
    public int GetReportedStatus() {
        if (currentProcess != null) {
            return currentProcess.GetReportedStatus();
        }

        return -1;
    }

    /**
     * Steps run in this order: busy check, reset, timeout parse, pack, create process, run,
     * unpack. The finally block then always releases the timer and the connection and runs
     * afterProcessTrans.
     */
    public ProcessTransResult ProcessTrans() {
        LogStaticWrapper.getLog().v("ProcessTrans Start...");
        POSListenerLauncher launcher = POSListenerLauncher.getInstance();
        // This return happens before the try block, so neither the finally block nor either
        // subclass hook runs, and isProcessing is left untouched.
        if (launcher.isProxyProcessing()) {
            m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            m_transResult.Msg = "POS BUSYING, PLEASE WAIT";
            LogStaticWrapper.getLog().v(m_transResult.Msg);
            LogStaticWrapper.getLog().v("ProcessTrans End...");
            return m_transResult;
        }
        isProcessing = true;
        currentProcess = null;

        try {
            // The hook runs inside the try block, so even if it throws, the finally block still
            // clears the flags and calls afterProcessTrans.
            beforeProcessTrans();
            // A new timer is created per run. It is shared with the process through initTimer and
            // purged in the finally block.
            this.timer = new MTimer();

            resetState();
            clearResponses();
            initLog();

            if (commsetting != null) {
                String strTimeout = commsetting.getTimeOut();
                try {
                    // Integer.parseInt throws NumberFormatException for null as well as for
                    // non-numeric text, so both cases end up as -1.
                    timeoutSeconds = Integer.parseInt(strTimeout);
                } catch (NumberFormatException e) {
                    Log.exceptionLog(e);
                    timeoutSeconds = -1;
                }
            }

            LogStaticWrapper.getLog().v("SDK VERSION:V1.01.04_20180521; Timeout:" + timeoutSeconds);

            // The result code is still ERROR from resetState, so only the message needs setting
            // here.
            if (commsetting == null) {
                m_transResult.Msg = "NO COMM SETTING";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");

                return m_transResult;
            }

            String commType = commsetting.getType();
            currentCom = commType;
            // packRequest also fills requestList, m_ProcessType and a failure message ahead of
            // time. For example, with no request set it returns -1002 with "REQUESTNOTSET ERROR".
            int packRet = packRequest();

            if (packRet < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packTrans error" + packRet);
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");

                return m_transResult;
            }

            // A null result means the factory does not support this comm type.
            currentProcess = processFactory.create(commType, commsetting);

            if (currentProcess == null) {
                m_transResult.Msg = "UNKNOWN COMM TYPE";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
                m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ProcessTrans End...");

                return m_transResult;
            } else {
                // The result object, request list and timer must all be handed over before
                // process() runs, because the process works on them directly.
                currentProcess.setTransResult(m_transResult);
                currentProcess.setRequestList(requestList);
                currentProcess.initTimer(timer, timeoutSeconds);
                if(isCancel)
                    currentProcess.CancelTrans();
                try {
                    // The value returned by process() is replaced right away by getTransResult, so
                    // the process's stored result wins.
                    m_transResult = currentProcess.process();
                    m_transResult = currentProcess.getTransResult();
                    // The flag is also cleared in the finally block, so a cancel does not carry
                    // over to the next ProcessTrans.
                    isCancel = false;
                } catch (Exception e) {
                    // When the process throws, no response is unpacked and the result is returned
                    // as it stood. The finally block still closes the process.
                    e.printStackTrace();
                    Log.exceptionLog(e);
                    return m_transResult;
                }
                // An empty response skips unpacking, so the result keeps whatever code and message
                // the process set.
                m_sResponse = currentProcess.getResponse();

                if (m_sResponse.length() > 0) {
                    unpackTrans();
                }
                currentCom = "";
                return m_transResult;
            }
        } finally {

            // Only a created process needs cleanup. A close failure is logged and not rethrown, so
            // it cannot hide the returned result.
            if (currentProcess != null) {
                currentProcess.purgeAndCancel(timer);

                try {
                    currentProcess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.exceptionLog(e);
                }
            }

            // Both flags are reset on every path that entered the try block, so a cancel never
            // carries over into the next run.
            isProcessing = false;
            isCancel = false;
            LogStaticWrapper.getLog().d("AbstrackPosLink End:isProcessing=" + isProcessing);
            afterProcessTrans();
            LogStaticWrapper.getLog().v("ProcessTrans End...");
        }
    }

    public static boolean isProcessing(){
        return isProcessing;
    }
    /**
     * Each branch stores the packer's list and sets m_ProcessType, then returns the packer's code,
     * where a negative value means failure. The "PACK ERROR n" message is set even on success; a
     * later step such as unpackTrans overwrites it.
     */
    private int packRequest() {
        if (PaymentRequest != null) {
            ArrayList<String> packed = new ArrayList<String>();
            int ret = PaymentPacker.pack(PaymentRequest, packed);
            this.requestList = packed;
            m_transResult.Msg = "PACK ERROR " + ret;
            m_ProcessType = ProcessType.PAYMENT;

            if (ret < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack paymentrequest error =" + ret);
            }

            return ret;
        }

        if (ManageRequest != null) {
            ArrayList<String> packed = new ArrayList<String>();
            int ret = ManagePacker.pack(ManageRequest, packed);

            // -996 from the manage packer is reported as "READ ERROR"; every other code keeps the
            // generic pack message.
            if (ret == -996) {
                m_transResult.Msg = "READ ERROR";
            } else {
                m_transResult.Msg = "PACK ERROR " + ret;
            }

            this.requestList = packed;
            m_ProcessType = ProcessType.MANAGE;

            if (ret < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack ManageRequest error =" + ret);
            }

            return ret;
        }

        if (BatchRequest != null) {
            ArrayList<String> packed = new ArrayList<String>();
            int ret = BatchPacker.pack(BatchRequest, packed);
            this.requestList = packed;
            m_transResult.Msg = "PACK ERROR " + ret;
            m_ProcessType = ProcessType.BATCH;

            if (ret < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack batchrequest error =" + ret);
            }

            return ret;
        }

        if (ReportRequest != null) {
            ArrayList<String> packed = new ArrayList<String>();
            int ret = ReportPacker.pack(ReportRequest, packed);
            this.requestList = packed;
            m_transResult.Msg = "PACK ERROR " + ret;
            m_ProcessType = ProcessType.REPORT;

            if (ret < 0) {
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Pack reportrequest error =" + ret);
            }

            return ret;
        }

        // Reached only when all four request fields are null.
        m_ProcessType = ProcessType.UNKNOWN;
        m_transResult.Msg = "REQUESTNOTSET ERROR";
        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
        return -1002;
    }

    /**
     * Reads the first three characters as a header, which may send the response through the proxy
     * first. It then splits the text into fields and parses the command number before dispatching
     * on m_ProcessType. On every failure path it returns with an error message and leaves the
     * response field null.
     */
    protected void unpackTrans() {
        // Only the message is set here; the result code stays as the process left it.
        if (m_sResponse.length() < 3) {
            m_transResult.Msg = "UNPACK DATA LEN <3";
            m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
            return;
        }

        String tran_header = m_sResponse.substring(0, 3);
        boolean ret = filterResponse(tran_header);
        if (!ret) {
            return;
        }
        // ASCII FS separates the response fields
        char fs = 28;
        String sfs = "" + fs;
        // String.split drops trailing empty strings, so empty trailing fields do not appear in
        // resp_data.
        String[] resp_data = m_sResponse.split(sfs);
        int cmd = 0;

        try {
            // The command number comes from characters 1 and 2 of the first field. For example, a
            // first field with "12" at those positions gives cmd 12.
            cmd = Integer.parseInt(resp_data[0].substring(1, 3));
        } catch (NumberFormatException e) {
            Log.exceptionLog(e);
            // PaymentResponse is cleared here whatever the process type is.
            PaymentResponse = null;
            m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            m_transResult.Msg = "UNPACK ERROR";
            m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);

            return;
        }
        if (this.m_ProcessType == ProcessType.PAYMENT) {
            int unpackret;
            PaymentUnpacker payment_upk = new PaymentUnpacker();

            // The payment unpacker needs PaymentRequest.TenderType, so a request cleared in the
            // meantime is reported as an invalid request.
            if (PaymentRequest == null) {
                PaymentResponse = null;
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "INVALID REQUEST";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);
                return;
            }

            PaymentResponse = new PaymentResponse();
            unpackret = payment_upk.unpack(cmd, resp_data, PaymentResponse, PaymentRequest.TenderType);

            if (unpackret < 0) {
                PaymentResponse = null;
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "UNPACK ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack PaymentResponse Error =" + unpackret);
                return;
            } else {
                // This block only writes the outcome to the log. Any exception inside it,
                // including one from a null ResultCode, is logged and cannot change the result.
                try {
                    String TransType = "TransType(NULL)";
                    String TenderType = "TenderType(NULL)";
                    // The payment TransType is used directly as a zero-based index into
                    // POSLinkCommon.m. Values out of range keep the placeholder text.
                    if (PaymentRequest.TransType >= 0 && PaymentRequest.TransType < POSLinkCommon.m.length) {
                        TransType = POSLinkCommon.m[PaymentRequest.TransType];
                    }
                    if (PaymentRequest.TenderType >= 0 && PaymentRequest.TenderType < POSLinkCommon.f.length) {
                        TenderType = POSLinkCommon.f[PaymentRequest.TenderType];
                    }
                    // A ResultCode of "000000" is logged at level 1 as a success; any other code
                    // is logged at level 0 with ResultTxt.
                    if (PaymentResponse.ResultCode.compareTo("000000") == 0) {
                        m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Payment_" + TenderType + "_" + TransType + " Success!");
                    } else {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Payment_" + TenderType + "_" + TransType + " Fail!,ResultTxt =" + PaymentResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        } else if (this.m_ProcessType == ProcessType.MANAGE) {
            int unpackret;
            ManageUnpacker manage_upk = new ManageUnpacker();

            ManageResponse = new ManageResponse();
            // Unlike the payment and report branches, this one has no null check on the request
            // before reading SigSavePath.
            unpackret = manage_upk.unpack(cmd, resp_data, ManageResponse, appDataFolder, ManageRequest.SigSavePath);


            if (unpackret < 0) {
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "UNPACK ERROR";
                ManageResponse = null;
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack ManageResponse Error =" + unpackret);
                return;
            } else {
                try {
                    String TransType = "TransType(NULL)";
                    String TenderType = "EDCType(NULL)";
                    // The manage TransType is one-based: for example, TransType 3 reads
                    // POSLinkCommon.n[2], and only 1 to n.length is accepted.
                    if (ManageRequest.TransType >= 1 && ManageRequest.TransType <= POSLinkCommon.n.length) {
                        TransType = POSLinkCommon.n[ManageRequest.TransType - 1];
                    }
                    // EDCType is a zero-based index into POSLinkCommon.f, the same array the
                    // payment branch uses.
                    if (ManageRequest.EDCType >= 0 && ManageRequest.EDCType < POSLinkCommon.f.length) {
                        TenderType = POSLinkCommon.f[ManageRequest.EDCType];
                    }
                    if (ManageResponse.ResultCode.compareTo("000000") == 0) {
                        m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Manage_" + TransType + "_" + TenderType + " Success!");
                    } else {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Manage_" + TransType + "_" + TenderType + " Fail!,ResultTxt =" + ManageResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        } else if (this.m_ProcessType == ProcessType.BATCH) {
            int unpackret;
            BatchUnpacker batch_upk = new BatchUnpacker();

            BatchResponse = new BatchResponse();
            unpackret = batch_upk.unpack(cmd, resp_data, BatchResponse);

            if (unpackret < 0) {
                BatchResponse = null;
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "UNPACK ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack BatchResponse Error =" + unpackret);
                return;
            } else {
                try {
                    String TransType = "TransType(NULL)";
                    String TenderType = "EDCType(NULL)";
                    // The batch TransType is one-based into POSLinkCommon.o, so TransType 1 reads
                    // element 0.
                    if (BatchRequest.TransType >= 1 && BatchRequest.TransType <= POSLinkCommon.o.length) {
                        TransType = POSLinkCommon.o[BatchRequest.TransType - 1];
                    }
                    if (BatchRequest.EDCType >= 0 && BatchRequest.EDCType < POSLinkCommon.f.length) {
                        TenderType = POSLinkCommon.f[BatchRequest.EDCType];
                    }
                    if (BatchResponse.ResultCode.compareTo("000000") == 0) {
                        m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Batch_" + TransType + "_" + TenderType + " Success!");
                    } else {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Batch_" + TransType + "_" + TenderType + " Fail!,ResultTxt =" + BatchResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        } else if (this.m_ProcessType == ProcessType.REPORT) {
            int unpackret;
            ReportUnpacker report_upk = new ReportUnpacker();

            if (ReportRequest == null) {
                m_transResult.Msg = "INVALID REQUEST";
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                ReportResponse = null;
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Invalid ptr of REPORT REQUEST");

                return;
            }
            ReportResponse = new ReportResponse();
            // The report unpacker also receives the request's EDCType.
            unpackret = report_upk.unpack(cmd, resp_data, ReportResponse, ReportRequest.EDCType);

            if (unpackret < 0) {
                ReportResponse = null;
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "UNPACK ERROR";
                m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "unpack ReportResponse Error =" + unpackret);
                return;
            } else {
                try {
                    String TransType = "TransType(NULL)";
                    String TenderType = "EDCType(NULL)";
                    String CardType = "CardType(NULL)";
                    String PaymentType = "PaymentType(NULL)";
                    // In reports, TransType, CardType and PaymentType are one-based and EDCType is
                    // zero-based. Report EDCType indexes POSLinkCommon.g rather than f, and
                    // PaymentType indexes POSLinkCommon.m with an offset of one, unlike the
                    // payment branch.
                    if (ReportRequest.TransType >= 1 && ReportRequest.TransType <= POSLinkCommon.p.length) {
                        TransType = POSLinkCommon.p[ReportRequest.TransType - 1];
                    }
                    if (ReportRequest.EDCType >= 0 && ReportRequest.EDCType < POSLinkCommon.g.length) {
                        TenderType = POSLinkCommon.g[ReportRequest.EDCType];
                    }
                    if (ReportRequest.CardType >= 1 && ReportRequest.CardType <= POSLinkCommon.k.length) {
                        CardType = POSLinkCommon.k[ReportRequest.CardType - 1];
                    }
                    if (ReportRequest.PaymentType >= 1 && ReportRequest.PaymentType <= POSLinkCommon.m.length) {
                        PaymentType = POSLinkCommon.m[ReportRequest.PaymentType - 1];
                    }
                    if (ReportResponse.ResultCode.compareTo("000000") == 0) {
                        m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Report_" + TransType + "_" + TenderType + "_" + CardType + "_" + PaymentType + " Success!");
                    } else {
                        m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Report_" + TransType + "_" + TenderType + "_" + CardType + "_" + PaymentType + " Fail!,ResultTxt =" + ReportResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        } else {
            // Reached when m_ProcessType is UNKNOWN, which packRequest sets when no request is
            // present.
            m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            m_transResult.Msg = "INVALID PROCESS TYPE";
            m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), m_transResult.Msg);

            return;
        }

        // Reached only after one branch has unpacked successfully. OK and "SUCC" are set even when
        // ResultCode is not "000000", because that code only changes the log level above.
        m_transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        m_transResult.Msg = "SUCC";
    }

    /**
     * Returns false only when the proxy reports one of its two connection errors. Any other
     * header, or a null proxy, lets unpacking continue with the response unchanged.
     */
    protected boolean filterResponse(String tran_header) {
        // A new proxy is built from the current comm setting on every call and kept in the proxy
        // field.
        proxy = proxyFactory.create(commsetting);
        if (tran_header.equals("P00") && proxy != null) {
            // The proxy's output replaces m_sResponse, so unpackTrans splits and parses the
            // proxied text rather than the original.
            m_sResponse = proxy.proxyProcess(m_sResponse);
            if (m_sResponse.equals("HOST_CONNECT_ERROR") || m_sResponse.equals("POS_CONNECT_ERROR")) {
                m_transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                m_transResult.Msg = "PROXY " + m_sResponse;
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the name cannot be resolved; otherwise returns the text from
     * getHostAddress. The resolved address is also kept in the serverAddress field.
     */
    public String getServerIP(String hostName) {
        try {
            serverAddress = InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            Log.exceptionLog(e);
            return null;
        }

        String IPv4 = serverAddress.getHostAddress();

        return IPv4;
    }
    /**
     * Called first inside the try block of every ProcessTrans that passes the busy check.
     */
    protected abstract void beforeProcessTrans();

    /**
     * Called from the finally block, so it runs on every path after the busy check, whether or not
     * the process succeeded.
     */
    protected abstract void afterProcessTrans();

    /**
     * Set by packRequest to match the request that was packed, and read by unpackTrans to choose
     * the unpacker.
     */
    enum ProcessType {
        UNKNOWN,
        PAYMENT,
        MANAGE,
        REPORT,
        BATCH
    }
}
