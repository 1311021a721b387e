/*
 * Sends one mail notification through the notifications server in two stages, both inside
 * doInBackground. First, each file not yet uploaded is read whole, Base64-encoded and posted to
 * "/attachment", and the id from each reply is appended to mAttachmentIds. Only then does the base
 * request to "/notification" run. SetParams builds that body from the recipients, title, body,
 * login email and the collected ids. A failed upload or any exception stops the run before the
 * notification is sent, and AfterRun turns the final reply into a Succesful or Error callback.
 */
package com.zenvatix.siocloud.commons.restful;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudBase64;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.cCloudServices;
import com.zenvatix.siocloud.commons.structs.cAttachment;
import com.zenvatix.siocloud.commons.structs.cAttachmentResult;
import com.zenvatix.siocloud.commons.structs.cNotification;
import com.zenvatix.siocloud.commons.sync.cHttpRequest;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Sends a mail notification through the notifications server: each file is first uploaded to
 * /attachment, then /notification is posted with the ids of the uploads. Recipients go in the
 * notification scope, as the ";"-separated text the settings keep.
 */
public class cRestfulSendNotification extends cRestfulBase {

    /**
     * Used unchanged as the scope of every attachment and of the notification itself.
     */
    protected String mRecipients;
    protected String mTitle;
    protected String mBody;
    /**
     * May be null, which sends the notification with no attachments. The list is read by index, so
     * its order fixes the order of the ids.
     */
    protected ArrayList<File> mAttachments;
    /**
     * Ids of the uploads done so far, in file order: index i holds the id returned for
     * mAttachments.get(i). It lives on the object, so its size is where the next run of the upload
     * loop starts.
     */
    protected ArrayList<String> mAttachmentIds = new ArrayList<>();

    public cRestfulSendNotification(String recipients, String title, String body, ArrayList<File> attachments)
    {
        mRequestKind= RequestKind.POST;
        mRecipients=recipients;
        mTitle=title;
        mBody=body;
        mAttachments=attachments;
        mSERVER = cCloudServices.getSiocloudNotificationsServer();
        mSERVICE = "/notification";
    }

    @Override
    protected void BeforeRun() {
        setTOKEN(cCloudCommon.GetSessionToken());
    }

    /**
     * Uploads the attachments not yet uploaded (a reauthenticated rerun keeps those already sent),
     * then sends the notification. A failed upload is returned as the response, so AfterRun
     * reports it.
     */
    @Override
    protected Object doInBackground(Void... voids) {
        try {
            Gson gson = new GsonBuilder().create();
            if (mAttachments != null) {
                // Example: with three files and one id already stored, i takes the values 1 and 2,
                // so only the second and third files are posted.
                for (int i = mAttachmentIds.size(); i < mAttachments.size(); i++) {
                    File file = mAttachments.get(i);
                    // The buffer is sized from the file's length, and the whole file is held in
                    // memory before it is encoded.
                    byte[] content = new byte[(int) file.length()];
                    FileInputStream stream = new FileInputStream(file);
                    int readed = 0;
                    // read may return fewer bytes than asked for, so the loop runs until the
                    // buffer is full. If each call returns 4,096 bytes, a 10,000-byte file fills
                    // to 4,096, 8,192, then 10,000. A result of -1 marks the end of the stream and
                    // stops early, leaving the rest of the buffer as zeros.
                    while (readed < content.length) {
                        int n = stream.read(content, readed, content.length - readed);
                        if (n < 0) break;
                        readed += n;
                    }
                    stream.close();

                    cAttachment attachment = new cAttachment();
                    attachment.scope = mRecipients;
                    attachment.app = "siodroid";
                    attachment.name = file.getName();
                    attachment.data = cCloudBase64.encode(content);

                    // Posted directly through cHttpRequest on this background thread, to the same
                    // server as the notification, with mTOKEN. The body is the attachment
                    // serialized by Gson, reparsed as a JSONObject and passed to getRequestBody
                    // with mENCAPSULATEDATA.
                    cHttpResponse upload = new cHttpRequest().doRequest(mSERVER + "/attachment", cHttpRequest.POST,
                            getRequestBody(new JSONObject(gson.toJson(attachment, cAttachment.class)), mENCAPSULATEDATA), mTOKEN);
                    // Returns before an id is stored, so the failed file is the first one tried on
                    // the next run, and the ids already gathered stay in place.
                    if (!upload.isValid())
                        return upload;

                    // The upload reply must be a JSON object whose "data" object holds the id. If
                    // either is missing, a JSONException is thrown and the catch returns it.
                    JSONObject data = new JSONObject(upload.getResponse()).getJSONObject("data");
                    mAttachmentIds.add(gson.fromJson(data.toString(), cAttachmentResult.class).id);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, a read error or a bad reply, is logged and
            // returned as the task result instead of going on to the notification.
            Log.e(TAG, e.toString());
            return e;
        }
        // Reached only when every file has an id, or when there are no attachments.
        return super.doInBackground(voids);
    }

    @Override
    protected JSONObject SetParams() {
        // Fills the notification from the stored fields, with "email" as both class and type and a
        // priority of 1.
        cNotification notification = new cNotification();
        notification.scope = mRecipients;
        notification.app = "siodroid";
        notification.nclass = "email";
        notification.ntype = "email";
        notification.priority = 1;
        // With no uploads this yields a zero-length array, never null.
        notification.attachments = mAttachmentIds.toArray(new String[0]);
        // cPayload is an inner class, so it is created through the notification instance.
        notification.payload = notification.new cPayload();
        notification.payload.from = cCloudCommon.GetLoginEmail();
        notification.payload.title = mTitle;
        notification.payload.body = mBody;
        // The plain body is reused unchanged as the HTML body.
        notification.payload.bodyHtml = mBody;
        try {
            // Serialized with Gson and reparsed as a JSONObject. If that fails, the stack trace is
            // printed and null is returned.
            return new JSONObject(new GsonBuilder().create().toJson(notification, cNotification.class));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void AfterRun(cHttpResponse Response) {
        if (Response!=null) {
            try {
                if (Response.isValid())
                {
                    // A valid reply is not parsed, and success is reported with a null payload.
                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful, null);
                }
                else
                    generateErrorPassThrough(Response);
            } catch (Exception e) {
                // Any exception raised in the try block is logged and handed to the callback as
                // the Error payload.
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error ,e);
            }
        }
        else
        {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error , psCommon.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
