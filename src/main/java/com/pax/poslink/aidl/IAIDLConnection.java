package com.pax.poslink.aidl;

import java.util.Arrays;
import java.util.List;

public interface IAIDLConnection {

    String CONNECT_SUCC = "SUCC";
    String CONNECT_TIMOUT = "CONNECT TIMEOUT";
    String ERROR_BROADPOS_NOT_FOUND = "ERROR:BROADPOS NOT FOUND";
    String ERROR_JSON_ERROR = "ERROR:JSON ERROR";
    String ERROR_SERVICE_CONNECT_EXCEPTION = "ERROR: SERVICE CONNECT EXCEPTION";
    /**
     * Replies equal to one of these mean failure. CONNECT_TIMOUT is not in the list, because
     * callers check connect results against CONNECT_SUCC instead.
     */
    List<String> ERROR_MSGS = Arrays.asList(ERROR_BROADPOS_NOT_FOUND, ERROR_JSON_ERROR, ERROR_SERVICE_CONNECT_EXCEPTION);

    /**
     * @param timeout 超时时间
     * @return 连接结果
     * connect service
     */
    String connect(final int timeout);

    /**
     * @param msg 发送信息
     * @return response message, or one of the error messages
     * communication with broadpos
     */
    String doCommunication(String msg);

    /**
     * unbind service
     */
    void disconnect();
}
