package com.pax.poslink.proxy;

import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.List;

public class Proxy {
    public static final String POS_CONNECT_ERROR = "POS_CONNECT_ERROR";
    public static final String HOST_CONNECT_ERROR = "HOST_CONNECT_ERROR";
    public static final String PROCESS_POS_MESSAGE_SUCCESS = "Process POS Message success";
    public static final String CMD_P00_REQUEST_CONNECT = "P00";
    public static final String CMD_P01_RESPONSE_CONNECT = "P01";
    public static final String CMD_P02_REQUEST_SEND = "P02";
    public static final String CMD_P03_RESPONSE_SEND = "P03";
    public static final String CMD_P04_REQUEST_RECV = "P04";
    public static final String CMD_P05_RESPONSE_RECV = "P05";
    public static final String CMD_P06_REQUEST_DISCONECT = "P06";
    public static final String CMD_P07_RESPONSE_DISCONECT = "P07";

    private ProxyPosConnection posConnection;
    private ProxyHostConnection hostConnection;
    private List<CommandHandler> handlers;

    public Proxy (ProxyPosConnection posConnection, ProxyHostConnection hostConnection, List<CommandHandler> handlers) {
        this.posConnection = posConnection;
        this.hostConnection = hostConnection;
        this.handlers = handlers;
    }

    public String proxyProcess(String requestStr) {
        try {
            RespondsMsg respondsMsg = null;
            try {
                String[] dataArray = requestStr.split("\u001c");
                String cmd = dataArray[0];
                String url = dataArray[2];
                int port = Integer.parseInt(dataArray[3]);
                respondsMsg = new RespondsMsg(cmd, "", 0, 5000, url, port);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.exceptionLog(ex);
            }
            if (posConnection.open() < 0) {
                LogStaticWrapper.getLog().v("OPEN USB CONNECTION ERROR");
                return POS_CONNECT_ERROR;
            }
            if (respondsMsg == null) {
                return HOST_CONNECT_ERROR;
            }
            String dataToPrinter = "";
            for (CommandHandler handler : handlers) {
                if (handler.shouldHandleTheCommand(respondsMsg.cmd)) {
                    if (handler instanceof CommandP00Handler) {
                        HandleResult result = ((CommandP00Handler) handler).handleFirstP00(requestStr, respondsMsg, posConnection, hostConnection);

                        // action 1: return the message, action 2: send the message to the POS
                        if (result.action == 1) {
                            return result.msg;
                        } else if (result.action == 2) {
                            dataToPrinter = result.msg;
                        }
                        break;
                    }
                }
            }
            while (true) {
                StringBuffer strResponse = new StringBuffer();
                if (isError(posConnection.exchange(dataToPrinter, strResponse))){
                    return POS_CONNECT_ERROR;
                }
                RespondsMsg recvRep = unpack(strResponse.toString());
                requestStr = strResponse.toString();
                for (CommandHandler handler : handlers) {
                    if (handler.shouldHandleTheCommand(recvRep.cmd)) {
                        HandleResult result = handler.handle(requestStr, recvRep, posConnection, hostConnection);
                        if (result.action == 1) {
                            return result.msg;
                        } else if (result.action == 2) {
                            dataToPrinter = result.msg;
                        }
                        break;
                    }
                }
            }
        } finally {
            for (CommandHandler handler : handlers) {
                if (handler instanceof CommandP04Handler) {
                    ((CommandP04Handler)handler).clear();
                }
            }
            posConnection.close();
            hostConnection.disconnect();
        }
    }

    public static boolean isError(int ret) {
        if (ret < 0) {
            return true;
        } else {
            return false;
        }
    }

    public static RespondsMsg unpack(String msg) {
        String[] dataArray = msg.split("\u001c");
        if (msg.charAt(msg.length() - 1) == '\u001c') {
            dataArray[dataArray.length - 1] += "\u001c";
        }
        String cmd = dataArray[1];
        int expectLen = 0;
        int timeout = 5000;
        String hostMessage = "";
        String url = "";
        int port = 0;
        if (cmd.equals(CMD_P00_REQUEST_CONNECT)) {
            url = dataArray[3];
            port = Integer.parseInt(dataArray[4]);
        } else if (cmd.equals(CMD_P02_REQUEST_SEND)) {
            hostMessage = dataArray[3].substring(0, dataArray[3].length() - 2);
        } else if (cmd.equals(CMD_P04_REQUEST_RECV)) {
            expectLen = Integer.parseInt(dataArray[3]);
            timeout = Integer.parseInt(dataArray[4].substring(0, dataArray[4].length() - 2));
        }
        return new RespondsMsg(cmd, hostMessage, expectLen, timeout, url, port);
    }

    public static class RespondsMsg {
        public String cmd;
        public String hostMessage;
        public int expectLen;
        public int timeout;
        public String url;
        public int urlPort;

        public RespondsMsg(String cmd, String hostMessage, int expectLen, int timeout, String url, int urlPort) {
            this.cmd = cmd;
            this.hostMessage = hostMessage;
            this.expectLen = expectLen;
            this.timeout = timeout;
            this.url = url;
            this.urlPort = urlPort;
        }

        @Override
        public String toString() {
            return String.format(
                    "%n cmd:%s %n hostMessage:%s %n expectLen:%d %n timeout:%d %n url:%s %n urlPort:%d",
                    cmd, hostMessage, expectLen, timeout, url, urlPort
            );
        }
    }

    public static String packRequest(String cmd, String requestId, String hostName, String srcId) {
        StringBuilder sb = new StringBuilder(cmd);
        sb.append("\u001c");
        sb.append("1.39");
        sb.append("\u001c");
        sb.append(requestId);
        sb.append("\u001c");
        sb.append(hostName);
        // host name field is padded to 32 characters
        if (hostName.length() < 32) {
            for (int i = 0; i < 32 - hostName.length(); i++) {
                sb.append(" ");
            }
        }
        if ((cmd.equals(CMD_P01_RESPONSE_CONNECT)) || (cmd.equals(CMD_P03_RESPONSE_SEND)) || (cmd.equals(CMD_P07_RESPONSE_DISCONECT))) {
            sb.append("\u0003");
        } else if (cmd.equals(CMD_P05_RESPONSE_RECV)) {
            sb.append("\u001c");
            sb.append(srcId);
            sb.append("\u0003");
        }
        sb.append(POSLinkCommon.lrc(sb.toString()));
        sb.insert(0, "\u0002");
        return sb.toString();
    }

    public ProxyPosConnection getPosConnection() {
        return posConnection;
    }
}
