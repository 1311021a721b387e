package com.zenvatix.siocloud.commons.sync;

/**
 * Status code and body text of one HTTP call made by cHttpRequest. The same holder serves the
 * siomonitor, second-display and Peru REST clients (their cHttpResponse extends this one).
 */
public class cHttpResponse {

    private int mCode;
    private String mResponse = "";

    public cHttpResponse(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        mResponse = response;
    }

    /**
     * True for 2xx codes: the body then comes from the input stream, otherwise from the error
     * stream.
     */
    public boolean isValid() {
        return (mCode >= 200) && (mCode < 300);
    }
}
