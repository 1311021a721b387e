package com.zenvatix.siodroid.server;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvatix.siodroid.server.functions.fLauncher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Serves one connection accepted by ServerThread: reads one HTTP request, hands its route to
 * fLauncher and writes the reply as JSON, then closes the connection.
 * A GET route carries its parameters in the path ("/zonas/getlist/T1"). A POST (RestClient.doPost)
 * carries them as the values of a JSON object, in order; each is added to the path as one more
 * segment, with "/" written as "__" as fLauncher expects ("/tickets/saveticket" + {"Training":"Tg==",
 * "Ticket":"eyJ..."} becomes "/tickets/saveticket/Tg==/eyJ...").
 */
public class ClientThread extends Thread {

    private static final String TAG = "SIODROID/srv";

    /** No client should take longer than this to send its request. */
    private static final int READ_TIMEOUT = 60000;

    private final Socket socket;

    public ClientThread(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            socket.setSoTimeout(READ_TIMEOUT);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();

            String head = readHead(in);
            if (head == null) return;

            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2) {
                writeReply(out, 400, "Bad Request", "");
                return;
            }

            int contentLength = 0;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(lines[i].substring(colon + 1).trim());
                }
            }
            String body = new String(readBytes(in, contentLength), "UTF-8");

            String action = GetAction(requestLine[1], body);

            String reply;
            try {
                reply = new fLauncher().Parse(action);
            } catch (Exception e) {
                Log.e(TAG, "ClientThread " + action + " -> " + e.toString());
                writeReply(out, 500, "Internal Server Error", String.valueOf(e.getMessage()));
                return;
            }

            writeReply(out, 200, "OK", reply == null ? "" : reply);
        } catch (Exception e) {
            Log.e(TAG, "ClientThread " + e.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The route for fLauncher: the request path (query dropped, %XX decoded) followed by the values
     * of a JSON object body as path segments.
     */
    private static String GetAction(String target, String body) {
        String path = target;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        try {
            // "+" is a plain character in a path (Base64 uses it), not a space
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // not percent-encoded: used as it came
        }

        StringBuilder action = new StringBuilder(path);
        if (body != null && body.trim().length() > 0) {
            try {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) {
                    JsonObject fields = element.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                        String value = field.getValue().isJsonNull() ? "" : field.getValue().getAsString();
                        action.append("/").append(value.replace("/", "__"));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "ClientThread body is not a JSON object: " + e.toString());
            }
        }
        return action.toString();
    }

    /** Request line and headers, up to the blank line; null when the client sent nothing. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0D0A0D0A) break; // "\r\n\r\n"
        }
        if (head.size() == 0) return null;
        return head.toString("UTF-8").trim();
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[Math.max(length, 0)];
        int read = 0;
        while (read < data.length) {
            int n = in.read(data, read, data.length - read);
            if (n < 0) break;
            read += n;
        }
        if (read < data.length) {
            byte[] shorter = new byte[read];
            System.arraycopy(data, 0, shorter, 0, read);
            return shorter;
        }
        return data;
    }

    private static void writeReply(OutputStream out, int code, String reason, String reply) throws IOException {
        byte[] body = reply.getBytes("UTF-8");
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
