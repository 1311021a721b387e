/*
 * Runs one HTTP request each time Run is called. The URL is built from the configured server
 * address, the service and the suffix, and POST and PUT requests carry the JSON from SetParams as
 * the body. BeforeRun runs synchronously, doInBackground runs on a new thread, and a response
 * object is handed to AfterRun on the main looper. An Exception goes straight to the callback on
 * the worker thread instead. The server address is read once, when the object is constructed, and
 * subclasses must set the kind, service and suffix before Run.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.data.gsConfigData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the Peru e-invoicing REST calls. The server is the CAJA setting
 * FSC_TAX_PERU_API_ADDRESS; subclasses set kind, service and suffix in their constructor, and add
 * their own request headers through SetHeaderProperties. Run calls BeforeRun on the caller's
 * thread, sends the request on a new thread and calls AfterRun on the main thread. A server that
 * cannot be reached is reported as ServerNotFound.
 */
public abstract class cRestfulBase {

    /**
     * The result passed to onFinished depends on the path: a subclass result object, error text,
     * an Exception, or null.
     */
    public interface RequestCallback {
        public void onFinished( RequestResultStatus resultStatus, Object result );

        public void onStep( String step );
    }

    public enum RequestResultStatus {
        Succesful,
        Error,
        ServerNotFound
    }

    public enum RequestKind {
        GET,
        POST,
        PUT
    }

    /**
     * Values are in milliseconds: 30 s to read and 15 s to connect. They are static and read when
     * each request is made, so a change affects all later requests.
     */
    public static int READ_TIMEOUT = 30 * 1000;
    public static int CONNECT_TIMEOUT = 15 * 1000;

    protected String mSERVER;
    protected String mSERVICE;
    /**
     * POST unless the subclass sets another kind.
     */
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSUFIX = "";
    protected String TAG = "cRestfulBase";
    /**
     * An empty or null token sends no Authorization header.
     */
    protected String mTOKEN = "";
    protected RequestCallback mRequestCallback;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    cRestfulBase() {
        mSERVER = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS");
    }

    public void setTOKEN( String pData ) { mTOKEN = pData; }
    public void setRequestCallback( RequestCallback pRequestCallback ) { mRequestCallback = pRequestCallback; }

    protected abstract Object SetParams();

    protected abstract HashMap<String, String> SetHeaderProperties();

    protected abstract void BeforeRun();

    protected abstract void AfterRun(cHttpResponse presponse);

    public void Run() {
        try {
            // Runs before the thread starts; if it throws, the outer catch reports Error and no
            // request is sent.
            BeforeRun();

            new Thread() {
                public void run() {
                    try {
                        final Object resulthttp = doInBackground();

                        if (resulthttp instanceof Exception) {
                            // This callback runs on the worker thread, not the main thread.
                            if (mRequestCallback != null) {
                                // ServerNotFound passes the exception's text, while Error passes
                                // the Exception object itself.
                                if (isServerNotFound((Exception) resulthttp))
                                    mRequestCallback.onFinished(RequestResultStatus.ServerNotFound, ((Exception) resulthttp).toString());
                                else
                                    mRequestCallback.onFinished(RequestResultStatus.Error, resulthttp);
                            }
                        } else {
                            // Any completed exchange arrives here, including error status codes,
                            // so AfterRun has to check validity itself.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun((cHttpResponse) resulthttp);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Catches only failures on the worker thread before the post; an exception
                        // thrown later inside AfterRun on the main thread is not caught here.
                        e.printStackTrace();
                        pFabric.reportEvent(e);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RequestResultStatus.Error, e);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            pFabric.reportEvent(e);
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
        }
    }

    protected boolean isServerNotFound(Exception e) {
        // A SocketTimeoutException also covers read timeouts, so a server that accepts the
        // connection but does not answer within READ_TIMEOUT is reported as ServerNotFound too.
        return (e instanceof UnknownHostException) || (e instanceof ConnectException) || (e instanceof SocketTimeoutException);
    }

    /**
     * The error body text is passed on as the error data; an empty body gives "HTTP <code>".
     */
    protected void generateErrorPassThrough( cHttpResponse presponse ) {
        if (mRequestCallback != null) {
            String text = presponse.getResponse();
            if ((text == null) || text.isEmpty())
                text = "HTTP " + presponse.getCode();
            mRequestCallback.onFinished(RequestResultStatus.Error, text);
        }
    }

    /**
     * Never throws: returns the cHttpResponse, or the Exception that stopped the request. The URL
     * is server + "/" + service + suffix, e.g. "http://host:port/" + "api/Boleta2".
     */
    protected Object doInBackground() {
        try {
            // A null server gives a URL with no protocol; new URL then throws
            // MalformedURLException, which is reported as Error.
            String server = (mSERVER == null) ? "" : mSERVER;
            String serviceURL = (server.endsWith("/") ? server : server + "/") + mSERVICE + mSUFIX;

            Object params = SetParams();
            // Only a JSONObject or JSONArray becomes a body; null or any other type sends an empty
            // body on POST and PUT.
            String body = (params instanceof JSONObject || params instanceof JSONArray) ? params.toString() : "";

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(serviceURL).openConnection();
            try {
            urlConnection.setRequestMethod(mRequestKind.name());
            urlConnection.setRequestProperty("Content-Type", "application/json");
            if (mTOKEN != null && !mTOKEN.isEmpty())
                urlConnection.setRequestProperty("Authorization", "Bearer " + mTOKEN);
            HashMap<String, String> headers = SetHeaderProperties();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with null values are skipped; since they come from a HashMap, their
                    // order is not fixed.
                    if (header.getValue() != null)
                        urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);

            // GET never opens the output stream; for the other kinds the writer is closed before
            // the response code is requested.
            if (mRequestKind != RequestKind.GET) {
                urlConnection.setDoOutput(true);
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                out.close();
            }

            cHttpResponse response = new cHttpResponse(urlConnection.getResponseCode());
            // An invalid status reads the error stream, which can be null; the body then stays "".
            InputStream in = response.isValid() ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            StringBuilder result = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined with no
                    // separators.
                    result.append(line);
                }
                reader.close();
            }
            response.setResponse(result.toString());
            return response;
            } finally {
                // Runs after the body is fully read and also when any step throws.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Returning the exception instead of throwing lets Run choose between Error and
            // ServerNotFound.
            return e;
        }
    }
}
