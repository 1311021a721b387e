package com.zenvatix.siocloud.commons.sync;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.zenvatix.siobase.common.psCommon;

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
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class cHttpRequest {

    public static final String EMPTY_BODY = "";

    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static final String EMPTY_TOKEN = null;

    private final String TAG = "HttpRequest";
    /**
     * Default timeouts in milliseconds. The four-argument doRequest reads them at call time, so
     * changing these statics affects every later request made through that overload.
     */
    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 10000;
    /**
     * Charset for the request body only; the response is decoded with the platform default charset
     * of InputStreamReader.
     */
    public static String CHARTER_ENCODING = "utf-8";

    /**
     * Opens the CA certificate asset for getHttpsConnection, which closes the stream. Returns null
     * when the asset cannot be opened, because the IOException is swallowed here.
     */
    protected InputStream FillCertificate(Context applicationContext) {
        InputStream lResult = null;
        try {
            AssetManager sAssets = applicationContext.getAssets();
            lResult = sAssets.open("comodorsaaddtrustca.crt");
        } catch (IOException e) {
        }
        return lResult;
    }
    /**
     * Builds an in-memory key store holding just the asset certificate under alias "ca", derives
     * trust managers from it and installs a TLS socket factory on the new connection, so the
     * server's chain must lead to that certificate. Assets are reached through
     * psCommon.contextMain. Any failure is printed and rethrown as a RuntimeException.
     */
    private HttpsURLConnection getHttpsConnection(URL url) {
        HttpsURLConnection urlConnection =null;
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = FillCertificate(psCommon.contextMain);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty store; a KeyStore must be loaded before
            // setCertificateEntry can be called on it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return urlConnection;
    }
    /**
     * Uses whatever CONNECT_TIMEOUT and READ_TIMEOUT hold at the moment of the call.
     */
    public cHttpResponse doRequest(String baseUrl, String method, String body, String token) {
        return doRequest(baseUrl, method, body, token, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public cHttpResponse doRequest(String baseUrl, String method, String body, String token, int connectTimeout, int readTimeout) {

        // Starts at 500, so an invalid URL or method, or an exception raised before the server
        // answers, returns 500. An exception after setCode keeps the server's code but replaces
        // the body with the exception text; for example, a read failure on a 200 reply yields code
        // 200 with the IOException string.
        cHttpResponse response = new cHttpResponse(500);

        if (URLUtil.isValidUrl(baseUrl) && isValidMethod(method)) {
            try {

                HttpURLConnection urlConnection;

                if (!baseUrl.startsWith("https://")) {
                    URL url = new URL(baseUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod(method);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // EMPTY_TOKEN is null and equals(null) is false for any string, so every
                    // non-null token gets the Bearer header.
                    if (token != null && !token.equals(EMPTY_TOKEN)) {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    urlConnection.setReadTimeout(readTimeout);
                    urlConnection.setConnectTimeout(connectTimeout);

                    // Only POST and PUT send a body; GET and DELETE ignore the body argument. A
                    // null body makes write throw, which ends in the generic catch with code 500.
                    if (method.equals(POST) || method.equals(PUT)) {
                        urlConnection.setDoOutput(true);
                        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        outputStream.close();
                    }

                    // getResponseCode sends the request if it has not gone out yet and blocks
                    // until the status line arrives, bounded by the timeouts set above.
                    response.setCode(urlConnection.getResponseCode());

                    InputStream in;
                    // When isValid rejects the code, the text comes from the error stream, which
                    // can be null; the response body then stays empty.
                    if (response.isValid()) {
                        in = urlConnection.getInputStream();
                    } else {
                        in = urlConnection.getErrorStream();
                    }

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        try {
                            // readLine drops line terminators and nothing is added back, so a body
                            // "a\nb" is stored as "ab".
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                    }
                    urlConnection.disconnect();
                    Log.e(TAG, stringBuilder.toString());
                    response.setResponse(stringBuilder.toString());
                }else{

                    // getHttpsConnection throws if any step of building the trust store
                    // fails. That exception lands in the generic catch, and the
                    // response keeps code 500.
                    HttpsURLConnection httpsConnection = getHttpsConnection(new URL(baseUrl));
                    // Same sequence as the plain branch, but on the connection whose trust is
                    // limited to the asset certificate.
                    httpsConnection.setRequestMethod(method);
                    httpsConnection.setRequestProperty("Content-Type", "application/json");
                    if (token != null && !token.equals(EMPTY_TOKEN)) {
                        httpsConnection.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    httpsConnection.setReadTimeout(readTimeout);
                    httpsConnection.setConnectTimeout(connectTimeout);
                    if (method.equals(POST) || method.equals(PUT)) {
                        httpsConnection.setDoOutput(true);
                        OutputStream outputStream = new BufferedOutputStream(httpsConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        outputStream.close();
                    }

                    response.setCode(httpsConnection.getResponseCode());

                    InputStream in;
                    if (response.isValid()) {
                        in = httpsConnection.getInputStream();
                    } else {
                        in = httpsConnection.getErrorStream();
                    }

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                    }
                    httpsConnection.disconnect();
                    Log.v(TAG, stringBuilder.toString());
                    response.setResponse(stringBuilder.toString());
                }

            } catch (UnsupportedEncodingException e) {
                response.setResponse(e.toString());
                Log.e(TAG, e.toString());
            } catch (MalformedURLException e) {
                response.setResponse(e.toString());
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                response.setResponse(e.toString());
                Log.e(TAG,e.toString());
            } catch (Exception e) {
                response.setResponse(e.toString());
                Log.e(TAG,e.toString());
            }
        }
        return response;
    }

    /**
     * Exact, case-sensitive match against the four method constants; null or "get" returns false.
     */
    private boolean isValidMethod(String method) {
        boolean lResult = false;
        lResult = GET.equals(method);
        lResult = lResult || POST.equals(method);
        lResult = lResult || PUT.equals(method);
        lResult = lResult || DELETE.equals(method);

        return lResult;
    }
}
