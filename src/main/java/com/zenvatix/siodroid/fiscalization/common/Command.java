/*
 * Describes one exchange with a fiscal device: the bytes to send, the bytes received back, a
 * timeout, a status and a list of parsed result pairs. Every constructor starts the status at
 * READY and gives an empty result list. The no-argument form also uses the 500 default timeout.
 */
package com.zenvatix.siodroid.fiscalization.common;

import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;

import java.util.ArrayList;

public class Command {
    /**
     * Used only by the no-argument constructor; the other constructors take the timeout from the
     * caller.
     */
    public static final int DEFAULT_TIMEOUT = 500;

    private FiscalBox.Type type;
    private String description;
    private byte[] value;
    private byte[] respond;
    private Status status;
    private int timeout;
    private ArrayList<Pair<String, String>> result;

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] getRespond() {
        return respond;
    }

    public void setRespond(byte[] respond) {
        this.respond = respond;
    }

    public FiscalBox.Type getType() {
        return type;
    }

    public void setType(FiscalBox.Type type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public ArrayList<Pair<String, String>> getResult() {
        return result;
    }

    public void setResult(ArrayList<Pair<String, String>> result) {
        this.result = result;
    }

    /**
     * Joins the second element of each result pair between bars. A result of ("a","x") and
     * ("b","y") gives "|x|y|", an empty list gives "|", and a null list, reachable only through
     * setResult, gives an empty string.
     */
    public String toStringRespondValue() {
        String ret = "";
        if (this.result != null) {
            ret = "|";
            for (Pair<String, String> item : this.result) {
                ret += (item.second + "|");
            }
        }
        return ret;
    }

    /**
     * READY is the starting value set by every constructor; no other value is assigned in this
     * class.
     */
    public enum Status {
        READY,
        OK,
        WARNING,
        ERROR,
        CANCEL,
        TIMEOUT,
        NO_RESPOND
    }

    public Command() {
        this.status = Command.Status.READY;
        this.timeout = Command.DEFAULT_TIMEOUT;
        this.result = new ArrayList<Pair<String, String>>();
    }

    public Command(FiscalBox.Type type, String description, int timeout) {
        this.type = type;
        this.description = description;
        this.timeout = timeout;
        this.status = Command.Status.READY;
        this.result = new ArrayList<Pair<String, String>>();
    }

    public Command(FiscalBox.Type type, String description, int timeout, byte[] value) {
        this.type = type;
        this.description = description;
        this.value = value;
        this.timeout = timeout;
        this.status = Command.Status.READY;
        this.result = new ArrayList<Pair<String, String>>();
    }
}
