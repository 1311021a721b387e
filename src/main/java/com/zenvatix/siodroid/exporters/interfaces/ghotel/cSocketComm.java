/*
 * Talks to a GHOTEL server over a TCP socket using CRLF-terminated text lines, and blocks the
 * caller until each exchange ends. Each public request opens a fresh connection through Connect,
 * which reads the server's greeting line. GetVersion takes the version from that greeting.
 * GetHabitacion and SetTicket instead treat the greeting's last 10 characters as a seed, answer it
 * with a generated key through SendContraClave, and send their own command only after an OK. Every
 * step reports through a callback invoked before the step returns, and the socket and retry
 * counter are fields shared by all steps, so one instance handles one request at a time.
 */
package com.zenvatix.siodroid.exporters.interfaces.ghotel;

import com.zenvatix.siobase.common.psCommon;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

public class cSocketComm {

    /**
     * Outcome passed to the public callback. Every failure path in this class, including a
     * rejected key or an empty reply, is reported as GHOTELNotFound, with the detail carried in
     * the callback's string.
     */
    public enum ConnectionResult {
        Success,
        GHOTELNotFound
    }

    /**
     * Receives the result of a public request. On success, value is the version text or the
     * server's reply line without its CRLF. On failure it is the server's reply, an exception
     * message, a localized cannot-connect text, or null.
     */
    public interface iSocketCommCallback {
        public void result(ConnectionResult result, String value);
    }

    /**
     * Holder for a ticket sent by SetTicket. Its strings are concatenated as given, so a | or CRLF
     * inside a field would shift or cut the following fields. TOTAL and the tax strings also have
     * '.' swapped for ','.
     */
    public static class cTicket {
        public String TERMINAL;
        public String FACTURA;
        public String TAULA;
        public String MENJADOR;
        public String CAMBRER;
        public String HORA;
        public String DATA;
        public String TOTAL;
        public String HABITACIO;
        /**
         * Only the first five entries are sent, and missing ones are padded with zero groups.
         */
        public ArrayList<cImpost> IMPOSTOS = new ArrayList<cImpost>();

        /**
         * One tax group, sent as IVA, BASE, CUOTA in that order.
         */
        public static class cImpost {
            public String IVA;
            public String BASE;
            public String CUOTA;

            public cImpost(String iva, String base, String cuota) {
                this.IVA = iva;
                this.BASE = base;
                this.CUOTA = cuota;
            }
        }
    }

    String mServerAddress;
    int mServerPort;
    boolean mConnected;
    /**
     * Retry budget shared by every step. Each step resets it to 3 before its own loop, so a nested
     * step does not inherit a count already spent by the step that called it.
     */
    int MAX_RETRIES = 3;
    /**
     * Current connection, replaced by each Connect and closed by Disconnect. The private send
     * steps assume Connect has already set it.
     */
    Socket socket = null;

    /**
     * Only stores the target; no connection is opened until a public request runs.
     */
    public cSocketComm(String serverAddress, int serverPort) {
        mServerAddress = serverAddress;
        mServerPort = serverPort;
        mConnected = false;
    }

    /**
     * Needs no key exchange, because the greeting alone carries the version.
     */
    public void GetVersion(final iSocketCommCallback callback) {
        Connect(new iConnectCallback() {
            @Override
            public void result(boolean result, String message) {
                if (result) {
                    // The greeting ends with a 10-character seed, which is cut off here, leaving
                    // the version text. A greeting shorter than 10 characters would make substring
                    // throw.
                    String version = message.substring(0, message.length() - 10);
                    if (callback != null) callback.result(ConnectionResult.Success, version);
                } else {
                    if (callback != null)
                        callback.result(ConnectionResult.GHOTELNotFound, message);
                }
            }
        });
    }

    /**
     * Chains three steps through callbacks: connect and read the greeting, answer its seed with a
     * key, then ask for the room. The first failing step stops the chain and its message goes to
     * callback.
     */
    public void GetHabitacion(final int HABITACION, final iSocketCommCallback callback) {
        Connect(new iConnectCallback() {
            @Override
            public void result(boolean result, String message) {
                if (result) {
                    // The last 10 characters of the greeting are the seed; generateContraClave
                    // reads only its first three digits.
                    String token = message.substring(message.length() - 10);
                    String clave = generateContraClave(token);
                    SendContraClave(clave, new iConnectCallback() {
                        @Override
                        public void result(boolean result, String message) {
                            if (result) {
                                // Resolves to the private overload, because the arguments are an
                                // int and an iConnectCallback.
                                GetHabitacion(HABITACION, new iConnectCallback() {
                                    @Override
                                    public void result(boolean result, String message) {
                                        if (result) {
                                            if (callback != null)
                                                callback.result(ConnectionResult.Success, message);
                                        } else {
                                            if (callback != null)
                                                callback.result(ConnectionResult.GHOTELNotFound, message);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null)
                                    callback.result(ConnectionResult.GHOTELNotFound, message);
                            }
                        }
                    });
                } else {
                    if (callback != null)
                        callback.result(ConnectionResult.GHOTELNotFound, message);
                }
            }
        });
    }

    /**
     * Runs the same connect and key steps as GetHabitacion, then sends one TIQUETD line built from
     * TICKET and HABITACION.
     */
    public void SetTicket(final int HABITACION, final cTicket TICKET, final iSocketCommCallback callback) {
        Connect(new iConnectCallback() {
            @Override
            public void result(boolean result, String message) {
                if (result) {
                    String token = message.substring(message.length() - 10);
                    String clave = generateContraClave(token);
                    SendContraClave(clave, new iConnectCallback() {
                        @Override
                        public void result(boolean result, String message) {
                            if (result) {
                                // Fields are joined with |: TERMINAL, FACTURA, TAULA, MENJADOR,
                                // CAMBRER, HORA, DATA, the room number and TOTAL, followed by five
                                // tax groups, giving 24 values in all.
                                String data = "TIQUETD ";
                                data = data + TICKET.TERMINAL + "|";
                                data = data + TICKET.FACTURA + "|";
                                data = data + TICKET.TAULA + "|";
                                data = data + TICKET.MENJADOR + "|";
                                data = data + TICKET.CAMBRER + "|";
                                data = data + TICKET.HORA + "|";
                                data = data + TICKET.DATA + "|";
                                data = data + String.valueOf(HABITACION) + "|";
                                // Decimal points become commas. TOTAL must be non-null because
                                // replace is called on it, while a null earlier field is appended
                                // as the text null.
                                data = data + TICKET.TOTAL.replace(".", ",");
                                int i = 0;
                                if (TICKET.IMPOSTOS != null) {
                                    for (cTicket.cImpost impost : TICKET.IMPOSTOS) {
                                        // Entries beyond the fifth are skipped, although the loop
                                        // still walks the whole list.
                                        if (i < 5) {
                                            data = data + "|" + impost.IVA.replace(".", ",");
                                            data = data + "|" + impost.BASE.replace(".", ",");
                                            data = data + "|" + impost.CUOTA.replace(".", ",");
                                            i++;
                                        }
                                    }
                                }
                                // Pads the tail to exactly five groups. For one tax of
                                // 10.00/5.00/0.50, the tail reads |10,00|5,00|0,50 followed by
                                // four copies of |0,00|0,00|0,00.
                                while (i < 5) {
                                    data = data + "|0,00|0,00|0,00";
                                    i++;
                                }
                                // The reply loop waits for a CRLF, and every command here ends
                                // with one, so this marks the end of the request.
                                data = data + "\r\n";

                                // Resolves to the private overload, which writes the finished line
                                // and reads the reply.
                                SetTicket(data, new iConnectCallback() {
                                    @Override
                                    public void result(boolean result, String message) {
                                        if (result) {
                                            if (callback != null)
                                                callback.result(ConnectionResult.Success, message);
                                        } else {
                                            if (callback != null)
                                                callback.result(ConnectionResult.GHOTELNotFound, message);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null)
                                    callback.result(ConnectionResult.GHOTELNotFound, message);
                            }
                        }
                    });
                } else {
                    if (callback != null)
                        callback.result(ConnectionResult.GHOTELNotFound, message);
                }
            }
        });
    }

    /**
     * Can be called when no socket exists. Close errors are printed and ignored, and the state is
     * cleared either way so the next Connect starts fresh.
     */
    public void Disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConnected = false;
        socket = null;
    }

    /**
     * Opens a new connection and reads the server's first line, making up to three attempts.
     * Success passes the line without its trailing CRLF, and an empty line gives false with null.
     * Because the callback runs inside the try, an exception it throws is handled by these catch
     * blocks.
     */
    private void Connect(iConnectCallback callback) {
        if (mConnected) {
            if (socket != null && socket.isConnected()) {
                Disconnect();
            }
        }
        MAX_RETRIES = 3;
        while (MAX_RETRIES > 0) {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(mServerAddress, mServerPort);
                // Drops any socket left by an earlier attempt or request before creating a new
                // one.
                Disconnect();
                socket = new Socket();
                socket.setReceiveBufferSize(131070);
                socket.setSendBufferSize(131070);
                // Both the connect and later blocking reads give up after 15 seconds and raise
                // SocketTimeoutException, which consumes one attempt.
                socket.connect(socketAddress, 15000);
                socket.setSoTimeout(15000);

                Calendar uTime = Calendar.getInstance();
                // Polls without sleeping for up to 15 seconds until the server sends something. If
                // nothing arrives, available stays 0 and the reply is empty.
                while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                }

                int available = socket.getInputStream().available();
                String salida = "";
                // Reads whatever is buffered and stops once the accumulated text contains a CRLF;
                // otherwise it waits up to another 15 seconds for more. Bytes are decoded with the
                // platform default charset.
                while (available > 0) {
                    byte[] pcount = new byte[available];
                    socket.getInputStream().read(pcount, 0, available);
                    String valor = new String(pcount);
                    salida += valor;
                    if (salida.contains("\r\n")) {
                        available = 0;
                        break;
                    }
                    uTime = Calendar.getInstance();
                    while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                    }
                    available = socket.getInputStream().available();
                }

                // Cuts the text at the last CRLF, so OK followed by CRLF becomes OK. A reply that
                // starts with CRLF gives pos 0 and is kept whole.
                int pos = salida.lastIndexOf("\r\n");
                if (pos > 0) salida = salida.substring(0, pos);

                if ("".equals(salida)) {
                    if (callback != null) callback.result(false, null);
                    return;
                } else {
                    if (callback != null) callback.result(true, salida);
                    return;
                }
            } catch (SocketTimeoutException e) {
                // A timeout costs one attempt, and on the third the exception message is reported.
                MAX_RETRIES--;
                if (MAX_RETRIES <= 0) {
                    if (callback != null) callback.result(false, e.getMessage());
                    return;
                }
            } catch (Exception e) {
                // Other errors also cost an attempt. After three of them the loop ends and the
                // localized message below is reported.
                e.printStackTrace();
                MAX_RETRIES--;
            }
        }
        if (callback != null)
            callback.result(false, psCommon.getMasterLanguageString("GHOTEL_CANT_CONNECT"));
    }

    /**
     * Sends CONNECTA with the generated key over the socket that Connect opened. Only an exact OK
     * reply counts as success; any other reply text, including an empty one, is passed on as the
     * failure message.
     */
    private void SendContraClave(String clave, iConnectCallback callback) {
        MAX_RETRIES = 3;
        while (MAX_RETRIES > 0) {
            try {
                String data = "CONNECTA " + clave + "\r\n";
                socket.getOutputStream().write(data.getBytes());
                socket.getOutputStream().flush();

                Calendar uTime = Calendar.getInstance();
                while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                }

                int available = socket.getInputStream().available();
                String salida = "";
                while (available > 0) {
                    byte[] pcount = new byte[available];
                    socket.getInputStream().read(pcount, 0, available);
                    String valor = new String(pcount);
                    salida += valor;
                    if (salida.contains("\r\n")) {
                        available = 0;
                        break;
                    }
                    uTime = Calendar.getInstance();
                    while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                    }
                    available = socket.getInputStream().available();
                }

                int pos = salida.lastIndexOf("\r\n");
                if (pos > 0) salida = salida.substring(0, pos);

                if ("OK".equals(salida)) {
                    if (callback != null) callback.result(true, null);
                    return;
                } else {
                    if (callback != null) callback.result(false, salida);
                    return;
                }
            } catch (SocketTimeoutException e) {
                MAX_RETRIES--;
                if (MAX_RETRIES <= 0) {
                    if (callback != null) callback.result(false, e.getMessage());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MAX_RETRIES--;
            }
        }
        // Reached only when every attempt failed with a non-timeout error.
        if (callback != null) callback.result(false, null);
    }

    /**
     * Sends HABITACIO with the room number and reports the reply line; an empty reply is a failure
     * with null.
     */
    private void GetHabitacion(int habitacion, iConnectCallback callback) {
        MAX_RETRIES = 3;
        while (MAX_RETRIES > 0) {
            try {
                String data = "HABITACIO " + habitacion + "\r\n";
                socket.getOutputStream().write(data.getBytes());
                socket.getOutputStream().flush();

                Calendar uTime = Calendar.getInstance();
                while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                }

                int available = socket.getInputStream().available();
                String salida = "";
                while (available > 0) {
                    byte[] pcount = new byte[available];
                    socket.getInputStream().read(pcount, 0, available);
                    String valor = new String(pcount);
                    salida += valor;
                    if (salida.contains("\r\n")) {
                        available = 0;
                        break;
                    }
                    uTime = Calendar.getInstance();
                    while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                    }
                    available = socket.getInputStream().available();
                }

                int pos = salida.lastIndexOf("\r\n");
                if (pos > 0) salida = salida.substring(0, pos);

                if ("".equals(salida)) {
                    if (callback != null) callback.result(false, null);
                    return;
                } else {
                    if (callback != null) callback.result(true, salida);
                    return;
                }
            } catch (SocketTimeoutException e) {
                MAX_RETRIES--;
                if (MAX_RETRIES <= 0) {
                    if (callback != null) callback.result(false, e.getMessage());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MAX_RETRIES--;
            }
        }
        if (callback != null) callback.result(false, null);
    }

    /**
     * Sends the prebuilt TIQUETD line as it is and reports the reply line. Any non-empty reply
     * counts as success, whatever its text.
     */
    private void SetTicket(String data, iConnectCallback callback) {
        MAX_RETRIES = 3;
        while (MAX_RETRIES > 0) {
            try {
                socket.getOutputStream().write(data.getBytes());
                socket.getOutputStream().flush();

                Calendar uTime = Calendar.getInstance();
                while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                }

                int available = socket.getInputStream().available();
                String salida = "";
                while (available > 0) {
                    byte[] pcount = new byte[available];
                    socket.getInputStream().read(pcount, 0, available);
                    String valor = new String(pcount);
                    salida += valor;
                    if (salida.contains("\r\n")) {
                        available = 0;
                        break;
                    }
                    uTime = Calendar.getInstance();
                    while (socket.getInputStream().available() == 0 && (Calendar.getInstance().getTimeInMillis() - uTime.getTimeInMillis() <= 15000)) {
                    }
                    available = socket.getInputStream().available();
                }

                int pos = salida.lastIndexOf("\r\n");
                if (pos > 0) salida = salida.substring(0, pos);

                if ("".equals(salida)) {
                    if (callback != null) callback.result(false, null);
                    return;
                } else {
                    if (callback != null) callback.result(true, salida);
                    return;
                }
            } catch (SocketTimeoutException e) {
                MAX_RETRIES--;
                if (MAX_RETRIES <= 0) {
                    if (callback != null) callback.result(false, e.getMessage());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MAX_RETRIES--;
            }
        }
        if (callback != null) callback.result(false, null);
    }

    // Builds a random 10-digit key whose digit at the position given by the seed's
    // third digit is the sum of the seed's first two digits modulo 10.
    private String generateContraClave(String seed) {
        // Ten random digits form the base key before one position is overwritten.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            int n = (int) (Math.random() * 10D);
            sb.append(String.valueOf(n));
        }

        // The seed's first three characters must be digits, or Integer.valueOf throws
        // NumberFormatException.
        int first = Integer.valueOf(seed.substring(0, 1));
        int second = Integer.valueOf(seed.substring(1, 2));
        int position = Integer.valueOf(seed.substring(2, 3));
        position++;
        int check = (first + second) % 10;
        // The index equals the third digit, so it stays within 0 to 9 of the 10-digit key. A seed
        // starting 473 gives check (4+7)%10 = 1, written at index 3.
        sb.setCharAt(position - 1, String.valueOf(check).charAt(0));

        return sb.toString();
    }

    /**
     * Internal step result: true with the reply line, or false with the reply text, an exception
     * message, or null.
     */
    interface iConnectCallback {
        public void result(boolean result, String value);
    }
}
