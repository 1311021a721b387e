/*
 * Holds the connection parameters for one link: a communication type, serial port and baud rate,
 * destination address and port, MAC address, timeout, host name and a proxy flag. Each validating
 * setter returns false and leaves the stored value unchanged when it rejects its input, and
 * returns true after storing it. Getters return the last accepted value, which starts as an empty
 * string. The public capitalized fields are separate from the private values, and no setter or
 * getter shown reads or writes them.
 */
package com.pax.poslink;

import android.os.Build;

public class CommSetting {
    public static final String TCP = "TCP";
    public static final String SSL = "SSL";
    public static final String HTTP = "HTTP";
    public static final String HTTPS = "HTTPS";
    public static final String UART = "UART";
    public static final String BT = "BLUETOOTH";
    public static final String USB = "USB";
    public static final String AIDL = "AIDL";
    public static final String HOST_VANTIV = "Vantiv";
    public static final String HOST_TRANS_IT = "TransIT";
    public static String[] commTypeList = {UART, TCP, SSL, HTTP, HTTPS, BT, USB, AIDL};

    /**
     * Baud rates are matched as exact strings, so "9600" passes but "09600" or " 9600" does not.
     */
    private static final String[] BAUD_RATES = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "115200"};
    public String CommType;
    public String DestIP;
    public String DestPort;
    public String MacAddr;
    public String SerialPort;
    public String TimeOut;
    private String host = "";
    private String type = "";
    private String timeOut = "";
    private String serialPort = "";
    private String baudRate = "";
    private String destIp = "";
    private String destPort = "";
    private String macAddr = "";
    /**
     * Starts false unless the constructor's model check sets it, and setEnableProxy can override
     * it either way.
     */
    private boolean proxyEnabled;

    public CommSetting() {
        //Set proxy default as true for E500 by default
        if (Build.MODEL.contains("E500")) {
            // The test is a substring match on Build.MODEL, so any model name containing the
            // checked text turns the proxy on.
            this.proxyEnabled = true;
        }
    }

    public CommSetting(String str) {
        // Chains to the no-argument constructor so the model-based proxy default is applied here
        // as well.
        this();
    }

    private static boolean isBaudRateSupported(String str) {
        for (String baudRate : BAUD_RATES) {
            if (str.equals(baudRate))
                return true;
        }
        return false;
    }

    public boolean setType(String str) {
        if (str.isEmpty()) {
            return false;
        }

        this.type = str;
        return true;
    }

    public String getType() {
        return this.type;
    }

    public boolean setTimeOut(String str) {
        try {
            // Accepts any integer of -1 or more. "-1" and "30" are stored, "-2" is rejected, and
            // non-numeric text is reported through Log.exceptionLog and rejected.
            int t = Integer.parseInt(str);
            if (t < -1)
                return false;

        } catch (NumberFormatException e) {
            Log.exceptionLog(e);
            return false;
        }

        this.timeOut = str;
        return true;
    }

    public String getTimeOut() {
        return this.timeOut;
    }

    public boolean setSerialPort(String str) {
        if (str.isEmpty()) {
            return false;

        }

        // Only the all-lowercase and all-uppercase prefixes are accepted, so "COM1" and "com3"
        // pass while "Com1" fails; the text after the prefix is not checked.
        if (!str.startsWith("com") && !str.startsWith("COM")) {
            return false;
        }

        this.serialPort = str;

        return true;
    }

    public String getSerialPort() {
        return this.serialPort;
    }

    public boolean setBaudRate(String str) {
        if (str.isEmpty() || !isBaudRateSupported(str))
            return false;

        this.baudRate = str;

        return true;
    }

    public String getBaudRate() {
        return this.baudRate;
    }

    public boolean setDestIP(String str) {
        // The address is stored without any format check, so this returns true for every input.
        this.destIp = str;

        return true;
    }

    public String getDestIP() {
        return this.destIp;
    }

    public boolean setDestPort(String str) {
        if (str.isEmpty()) {
            return false;

        }

        try {
            int t = Integer.parseInt(str);
            // The port must lie from 1 to 65535: "0" and "65536" are rejected and "8080" is
            // accepted.
            if ((t < 1) || (t > 65535))
                return false;

        } catch (NumberFormatException e) {
            Log.exceptionLog(e);
            return false;
        }

        this.destPort = str;

        return true;
    }

    public String getDestPort() {
        return this.destPort;
    }

    public boolean setMacAddr(String str) {
        // An empty string is accepted and clears the stored address. Anything else must be exactly
        // six two-digit hex pairs joined by colons, such as "0a:1B:2c:3D:4e:5F", so dashes or
        // dropped leading zeros fail.
        if (!str.isEmpty()) {
            boolean matches = str.matches("([0-9a-fA-F]{2}:){5}([0-9a-fA-F]{2})");

            if (!matches)
                return false;

        }

        this.macAddr = str;

        return true;
    }

    public String getMacAddr() {
        return this.macAddr;
    }

    public int SaveCommSettingFile() {
        return 0;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Stored as given, with no validation and no result to check.
        this.host = host;
    }

    public void setEnableProxy(boolean isEnable) {this.proxyEnabled = isEnable;}

    public boolean isEnableProxy() { return this.proxyEnabled; }
}
