package com.zenvatix.siodroid.fiscalization.signatures.peru.restful;

/**
 * HTTP result holder of this REST client: the one of siocloud.commons.sync.
 */
public class cHttpResponse extends com.zenvatix.siocloud.commons.sync.cHttpResponse {

    public cHttpResponse(int code) {
        super(code);
    }
}
