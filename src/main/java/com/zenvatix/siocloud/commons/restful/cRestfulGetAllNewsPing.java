/*
 * Checks that the accessories server's "/news/ping" route answers, using a GET with no body. A
 * valid reply is reported as success with a null payload, and the reply text is not read.
 */
package com.zenvatix.siocloud.commons.restful;

import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

/**
 * Checks that the news service answers. Success carries no data. No token is sent.
 */
public class cRestfulGetAllNewsPing extends cRestfulBase {

    public cRestfulGetAllNewsPing()
    {
        this.mRequestKind= RequestKind.GET;

        this.mSERVER = cCloudServices.getSiocloudAccesoriesServer();
        this.mSERVICE = "/news/ping";
    }

    @Override
    protected void BeforeRun() {
    }

    @Override
    protected JSONObject SetParams() {
        return null;
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if ((Response!=null) && Response.isValid()) {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Succesful ,null);
        }
        else
        {
            // On failure the payload is the response object itself, which is null when no reply
            // came, rather than the null payload the other requests pass.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error ,Response);
        }
    }
}
