/*
 * Performs one blocking HTTP call with HttpURLConnection and wraps the status code and body text
 * in a cHttpResponse. doRequest checks the URL and method, sends a JSON content type and an
 * optional Bearer token, and writes the body only for POST and PUT. It then reads the success or
 * error stream depending on the code. cRestfulBase calls it from a worker thread, since Android
 * forbids network access on the main thread.
 */
package com.zenvatix.siodroid.exporters.sioseconddisplay.restful;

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

public class cHttpRequest {
    public static
    String CHARTER_ENCODING = "utf-8";
    /**
     * Values are in milliseconds: 10 s to wait for data and 15 s to connect.
     */
    public static int READ_TIMEOUT = 10 * 1000;
    public static int CONNECT_TIMEOUT = 15 * 1000;
    public static final String EMPTY_TOKEN = null;
    public static final String EMPTY_BODY = "";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private final String TAG = "HttpRequest";

    public cHttpRequest() {
    }

    /**
     * Funcion generica para efectuar una llamada a un servidor a traves de http
     * @param serviceURL
     * @param method
     * @param token
     */
    public cHttpResponse doRequest(String serviceURL, String method, String body, String token) {
        // Starts at 500, so a rejected URL or method, or a failure before any status arrives, is
        // reported as an internal error; no connection is attempted in the rejected case.
        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        // Construim la url
        if (URLUtil.isValidUrl(serviceURL) && isValidMethod(method)) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(serviceURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(method);
                urlConnection.setRequestProperty("Content-Type","application/json");

                // Since EMPTY_TOKEN is null, any non-null token, even an empty one, adds the
                // header.
                if (token != null && !token.equals(EMPTY_TOKEN)) {
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                }

                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT);

                //** INI set the body if present
                if (method.equals(POST) || method.equals(PUT)) {
                    urlConnection.setDoOutput(true);

                    OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, CHARTER_ENCODING));

                    writer.write(body);
                    writer.flush();
                    writer.close();
                    out.close();
                }
                //** FIN set the body if present

                //** INI get the response
                response.setCode(urlConnection.getResponseCode());

                // cHttpResponse.isValid picks the stream: the normal body on success, otherwise
                // the error stream, which can be null when the server sent no body.
                InputStream in = (response.isValid())?
                        urlConnection.getInputStream() : urlConnection.getErrorStream();

                StringBuilder result = new StringBuilder();
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are appended without separators, so a multi-line body comes back as a
                    // single line.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                }
                //** FIN get the response

                Log.e(TAG, result.toString());
                response.setResponse(result.toString());
            } catch (UnsupportedEncodingException e) {
                // Failures are only logged; the caller learns of them through the code still held
                // in response.
                Log.e(TAG, e.toString());
            } catch (MalformedURLException e) {
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } finally {
                // Disconnecting in finally releases the connection whether or not reading
                // succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return response;
    }

    // region Priv methods

    /**
     * Valida los metodos Get, Post, Put y Delete
     * @param method
     * @return true si el metodo es valido
     */
    private boolean isValidMethod(String method) {
        // Exact, case-sensitive match, so "post" or null is rejected.
        return (
                GET.equals(method) ||
                        POST.equals(method) ||
                        PUT.equals(method) ||
                        DELETE.equals(method)
        );
    }

    // endregion
}
