package com.zenvatix.siobase.syncro;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the sync (Siodroid or Sioges server) and of the licence server.
 * Both calls answer the body of the reply, line by line, each line ended by "\n" (so a server
 * answering "OK" as JSON gives "\"OK\"\n"); "IOERROR" when the server cannot be reached or does
 * not answer in time; null when the server answers an HTTP error or anything else fails.
 */
public class RestClient {

    private static final String TAG = "RestClient";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    /** Port of the embedded server of a Siodroid terminal. */
    private static final int SIODROID_PORT = 8080;

    /**
     * A server given as its address alone, as the server finder stores it ("192.168.1.20/"),
     * is a Siodroid server: its HTTP URL on port 8080. A URL with a scheme stays as it is.
     */
    private static String toHttpUrl(String url) {
        if (url.contains("://")) return url;
        int sepPos = url.indexOf("/");
        String address = sepPos < 0 ? url : url.substring(0, sepPos);
        String path = sepPos < 0 ? "/" : url.substring(sepPos);
        return "http://" + address + (address.contains(":") ? "" : ":" + SIODROID_PORT) + path;
    }

    public static String doGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(toHttpUrl(url).replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");

            return readResponse(connection);
        } catch (IOException e) {
            Log.e(TAG, "doGet " + url + " -> " + e);
            return "IOERROR";
        } catch (Exception e) {
            Log.e(TAG, "doGet " + url + " -> " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posts the fields of data named in headers, in that order, as a JSON object whose values are
     * the Base64 (UTF-8) of each field's text. The server hands them to its route in that order
     * (the route reads them as its path parameters and decodes each one).
     */
    public static String doPost(String url, JSONObject data, String[] headers) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder("{");
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    String value = data != null ? data.optString(headers[i], "") : "";
                    if (i > 0) body.append(",");
                    body.append(JSONObject.quote(headers[i])).append(":")
                            .append(JSONObject.quote(Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP)));
                }
            }
            body.append("}");
            byte[] bytes = body.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(toHttpUrl(url).replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            OutputStream os = connection.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();

            return readResponse(connection);
        } catch (IOException e) {
            Log.e(TAG, "doPost " + url + " -> " + e);
            return "IOERROR";
        } catch (Exception e) {
            Log.e(TAG, "doPost " + url + " -> " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 400) {
            Log.e(TAG, "HTTP " + code + " " + connection.getURL());
            return null;
        }

        InputStream is = connection.getInputStream();
        try {
            return convertStreamToString(is);
        } finally {
            is.close();
        }
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
