/*
 * Sends one blocking HTTP request through HttpURLConnection and returns its status code and body
 * text in a cHttpResponse. doRequest checks the URL and method, then sets a JSON content type, an
 * optional Bearer token and the shared timeouts. It writes the body only for POST and PUT, then
 * reads the normal or the error stream depending on whether the response counts as valid. IO and
 * encoding exceptions are logged and swallowed, so callers inspect the returned code instead of
 * catching checked exceptions.
 */
package com.zenvatix.siodroid.exporters.siomonitor.restful;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Http request helper
 *
 */
public class cHttpRequest {

    // HTTP request methods
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    // Empty token and body
    public static final String EMPTY_TOKEN = null;
    public static final String EMPTY_BODY = "";

    // Request charter encoding
    public static String CHARTER_ENCODING = "utf-8";

    // Default connection and read timeouts (milliseconds)
    public static int CONNECT_TIMEOUT = 15000;
    /**
     * Static and mutable, so a change affects every later request made by any instance.
     */
    public static int READ_TIMEOUT = 10000;

    private final String TAG = "HttpRequest";

    /**
     * HTTP request to url, with method, params and body
     *
     * @param url
     * @param method
     * @param bodyParams
     * @param req_token
     * @return Response with code and body
     */
    public cHttpResponse doRequest(String url, String method, String bodyParams, String req_token) {

        // Response
        cHttpResponse httpRequestResponse = new cHttpResponse(500);
        InputStream inputStream;

        // Validate URL and method
        if (!URLUtil.isValidUrl(url) || (!isValidMethod(method))){
            return httpRequestResponse;
        }

        HttpURLConnection urlConnection = null;
        try {
            URL httpUrl = new URL(url);;

            // Create connection
            urlConnection = (HttpURLConnection)  httpUrl.openConnection();
            urlConnection.setRequestMethod(method);

            // Content-Type
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // Bearer token
            if ((req_token != EMPTY_TOKEN) && !req_token.equals(EMPTY_TOKEN)) {
                    // Reached only for a non-null token; subclasses of cRestfulBase that clear it
                    // with setTOKEN(null) send no Authorization header.
                    urlConnection.setRequestProperty("Authorization", "Bearer " + req_token);
            }

            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);

            // Body parameters (JSON)
            if (method.equals(POST) || method.equals(PUT)) {
                // GET and DELETE skip this block, so a bodyParams passed with them is never sent.
                urlConnection.setDoOutput(true);
                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                try {
                    writer.write(bodyParams);
                    writer.flush();
                } finally {
                    writer.close();
                }
                os.close();
            }

            // Get response code
            httpRequestResponse.setCode(urlConnection.getResponseCode());

            // Get input stream
            if (httpRequestResponse.isValid()) {
                // Error statuses carry their body on the error stream, which may be null when the
                // server sent none; the null check below covers that case.
                inputStream = urlConnection.getInputStream();
            }
            else {
                inputStream = urlConnection.getErrorStream();
            }

            // Get request respone
            StringBuilder result = new StringBuilder();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                // readLine drops line terminators and the lines are joined with nothing between
                // them, so a body "a\nb" becomes "ab"; bytes are decoded with the platform default
                // charset.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
            }
            Log.e(TAG, result.toString());

            httpRequestResponse.setResponse(result.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e (TAG, e.toString());
        } catch (MalformedURLException e) {
            Log.e (TAG, e.toString());
        } catch (IOException e1) {
            Log.e (TAG, e1.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return httpRequestResponse;
    }

    /**
     * Returns if request method is valid
     *
     * @param method
     * @return Method validation
     */
    private boolean isValidMethod(String method) {
        if (method == null) {
            return false;
        }

        // Only the exact upper-case constants match, so "get" or "PATCH" return false; null is
        // rejected first because switching on a null String throws NullPointerException.
        switch (method) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
                return true;
        }

        return  false;
    }
}
