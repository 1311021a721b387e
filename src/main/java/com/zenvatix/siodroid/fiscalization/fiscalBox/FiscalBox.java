/*
 * Base for fiscal device handlers: it holds the per-device settings and offers cmd methods that
 * each build a list of Command objects for one device operation, plus hooks for taxes and reply
 * processing. Here every cmd method returns null, processDataReceived does nothing and the require
 * checks return false, so a handler gets behaviour only by overriding them. The semaphore and
 * current command are static, so all handler instances share one protocol state, guarded by the
 * class lock. Sequence numbers live in SharedPreferences, so they carry over between runs.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class FiscalBox {
    private static final String TAG = "FiscalBox";

    /**
     * Names the device family; Command also stores one of these values.
     */
    public enum Type {
        BELGIUM,
        HKA,
        VMAX,
        BEMATECH
    }
    /**
     * States of the shared send and receive handshake kept in the static semaphore. This class
     * only reads and writes it and never moves it between states itself.
     */
    public enum SemaphoreStatus {
        START,
        RESUME,
        PAUSE,
        SEND_ACK,
        PROCESSED,
        TIMEOUT,
        CANCEL,
        FINISH
    }
    public enum Protocol {
        FILE,
        SERIALPORT,
        TCP
    }

    /**
     * Logs only while Fiscal.isDebuging is set, using this class's tag for every subclass.
     */
    protected void logD(String msg){
        if(Fiscal.isDebuging)
            Log.d(TAG, msg);
    }

    protected Context mContext;
    protected Type type;
    protected Protocol protocol;
    /**
     * Static, so one value is shared by every handler instance. The accessors below lock on
     * FiscalBox.class, so reading or writing the field directly skips that lock.
     */
    protected static SemaphoreStatus semaphore = SemaphoreStatus.START;
    /**
     * Also static and shared; it starts as a READY Command with the default timeout and an empty
     * result list.
     */
    protected static Command currentCommand = new Command();
    protected String country;
    protected String model;
    protected boolean isGeneratingTicket;
    protected HashMap<Integer, Integer> paymentConvert;
    protected int sequenceNumber;
    protected int numTicket;
    protected boolean isWaitingForCommand;
    protected boolean isWaitingForLRC;
    protected HashMap<String, String> dictionaryTaxes;
    protected HashMap<String, Float> taxes;
    protected ArrayList<Byte> currentBytes;

    public FiscalBox.Type getType() {
        return type;
    }

    public void setType(FiscalBox.Type type) {
        this.type = type;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public SemaphoreStatus semaphore() {
        synchronized (FiscalBox.class) {
            return semaphore;
        }
    }

    public void semaphore(SemaphoreStatus semaphore) {
        synchronized (FiscalBox.class) {
            FiscalBox.semaphore = semaphore;
        }
    }

    public Command currentCommand() {
        synchronized (FiscalBox.class) {
            return currentCommand;
        }
    }

    public void currentCommand(Command command) {
        synchronized (FiscalBox.class) {
            FiscalBox.currentCommand = command;
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
    }

    public boolean getIsGeneratingTicket() {
        return isGeneratingTicket;
    }

    public void setIsGeneratingTicket(boolean isGeneratingTicket) {
        this.isGeneratingTicket = isGeneratingTicket;
    }

    public HashMap<Integer, Integer> getPaymentConvert() {
        return paymentConvert;
    }

    public void setPaymentConvert(HashMap<Integer, Integer> paymentConvert) {
        this.paymentConvert = paymentConvert;
    }

    /**
     * Returns the next sequence number for the given suffix and stores it. Each suffix has its own
     * preferences file, named the same as its key and holding a long. If a value is stored, it
     * replaces the in-memory field; otherwise the field's current value is used. The number then
     * steps up and wraps: a stored 98 gives 99, a stored 99 gives 1, and with nothing stored and
     * the field still 0, the first call gives 1.
     */
    public int getSequenceNumber(final String suffix) {
        String name = "fiscal_sequence_number_" + suffix;
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if(preferences.contains(name))
            sequenceNumber = (int)preferences.getLong(name, 1);

        SharedPreferences.Editor editor = preferences.edit();

        // Sequence cycles from 1 to 99
        if(sequenceNumber < 99)
            sequenceNumber += 1;
        else
            sequenceNumber = 1;
        editor.putLong(name, sequenceNumber);

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        logD(name + ": " + sequenceNumber);
        return sequenceNumber;
    }
    /**
     * Stores the number as given, with no range check. A value of 150 is saved, and the next
     * getSequenceNumber call wraps it to 1.
     */
    public void setSequenceNumber(final String suffix, final int number) {
        String name = "fiscal_sequence_number_" + suffix;
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        sequenceNumber = number;
        editor.putLong(name, sequenceNumber);

        editor.apply();
    }

    public int getNumTicket() {
        return numTicket;
    }

    public void setNumTicket(int numTicket) {
        this.numTicket = numTicket;
    }

    /**
     * Returns null here, as do all the cmd methods below, so callers get null from any handler
     * that does not override the operation.
     */
    public ArrayList<Command>  cmdCancel() {
        return null;
    }

    public ArrayList<Command> cmdCreditNote(sdTicket ticket, Hashtable addicionalData, Calendar date) {
        return null;
    }

    public ArrayList<Command> cmdDateTime(Calendar date, boolean showInformation) {
        return null;
    }

    public ArrayList<Command> cmdDateTime(Calendar date) {
        return null;
    }

    public ArrayList<Command> cmdDumpPort3(int property) {
        return null;
    }

    public ArrayList<Command> cmdErrorMessage(Calendar date, int errorNumber) {
        return null;
    }

    public ArrayList<Command> cmdFiscalInfo() {
        return null;
    }

    public ArrayList<Command> cmdFooter(ArrayList<String> itemList) {
        return null;
    }

    public ArrayList<Command> cmdGetDateTime() {
    return null;
    }

    public ArrayList<Command> cmdGetPayments() {
        return null;
    }

    public ArrayList<Command> cmdGetReprint() {
        return null;
    }

    public ArrayList<Command> cmdGetSequentialCounter() {
        return null;
    }

    public ArrayList<Command> cmdGetSerialNumber() {
        return null;
    }

    public ArrayList<Command> cmdGetTaxes() {
        return null;
    }

    public ArrayList<Command> cmdHeader(ArrayList<String> itemList) {
        return null;
    }

    public ArrayList<Command> cmdIdentification() {
        return null;
    }

    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> itemList) {
        return null;
    }

    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] img) {
        return null;
    }

    public ArrayList<Command> cmdPrintSchedule() {
        return null;
    }

    public ArrayList<Command> cmdReportClose(int kind) {
        return null;
    }

    public ArrayList<Command> cmdSendPin(int pin) {
        return null;
    }

    public ArrayList<Command> cmdSendToPort4(String cmd, String laneId, int timeout) {
        return null;
    }

    public ArrayList<Command> cmdSetTaxes(ArrayList<Float> itemList) {
        return null;
    }

    public ArrayList<Command> cmdStatistics() {
        return null;
    }

    public ArrayList<Command> cmdStatus() {
        return null;
    }

    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable addicion) {
        return null;
    }

    public ArrayList<Command> cmdTransaction(Calendar fi, int tipo) {
        return null;
    }

    public ArrayList<Command> cmdXReport() {
        return null;
    }
    public ArrayList<Command> cmdZReport() {
        return null;
    }
    public ArrayList<Command> cmdZReportDate(Calendar date) {
        return null;
    }

    /**
     * Does nothing here; the passed Command is left unchanged unless a subclass overrides this.
     */
    public void processDataReceived(Command command){

    }

    public Hashtable getAddicionalDataStructure() {
        return null;
    }
    public void setIsWaitingForLRC(boolean isWaitingForLRC) {}

    /**
     * The base answer is false with both maps ignored, and the default tax maps below are null.
     */
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String> dictionaryTaxes) {
        return false;
    }

    public HashMap<String, Float> getTaxesByDefault() { return null; }
    public HashMap<String, String> getDictionaryTaxesByDefault() { return null; }

    /**
     * All three checks return false in the base class.
     */
    public boolean requireTaxes() { return false; }
    public boolean requirePrint() { return false; }
    public boolean requirePayments() { return false; }
}
