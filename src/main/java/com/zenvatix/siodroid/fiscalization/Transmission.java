/*
 * Runs a command-and-reply exchange with a fiscal device over a pair of byte streams, and picks a
 * thread layout from the enterprise string: BELGIUM and HKA use separate reader and writer
 * threads, while VMAX and BEMATECH read inside the writer thread. Callers queue Command objects
 * and then call run(). The writer takes each command in FIFO order, asks the listener for
 * clearance, writes the bytes and sets the FiscalBox semaphore to PAUSE. The reader attaches
 * incoming bytes to the current command and lets the FiscalBox classify them. When the state reads
 * PROCESSED, it parses the reply and sets RESUME, which releases the writer. Finished commands go
 * to an output queue and to the listener. When the queue is drained, onFinish receives one Status
 * built from the commands sent in that run.
 */
package com.zenvatix.siodroid.fiscalization;

import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;
import com.zenvatix.siodroid.fiscalization.lib.BelgiumRespond;
import com.zenvatix.siodroid.fiscalization.lib.BematechRespond;
import com.zenvatix.siodroid.fiscalization.lib.HkaRespond;
import com.zenvatix.siodroid.fiscalization.lib.VmaxRespond;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One instance serves one stream pair. Each accepted run() builds new Thread objects, because a
 * Java Thread can be started only once. A later run() is accepted once the running flag is cleared
 * and the semaphore is back at START or FINISH.
 */
public class Transmission {

    private final String TAG = "Transmission";
    /**
     * The anonymous Runnables below pass self to the listener, because inside them "this" refers
     * to the Runnable and not to the Transmission.
     */
    private final Transmission self = this;
    private final boolean isTimeout = true;
    private Fiscal fiscal;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Poll interval in milliseconds for most wait loops. Timeouts are counted by adding this value
     * once per sleep, so they count loop passes rather than measuring wall-clock time.
     */
    final int timeSleep = 10; // ms
    /**
     * These threads are rebuilt on each accepted run(). unlockThead is created only on the refused
     * path of run().
     */
    private Thread writeThread;
    private Thread unlockThead;
    private Thread readThread;
    private OnTransmissionListener listener;
    /**
     * Pending commands in send order; every write loop removes the head. Access is guarded by
     * synchronizing on the list itself.
     */
    private ArrayList<Command> commandToProcess = new ArrayList<>();
    /**
     * Parsed, timed-out or cancelled commands that wait for the caller to collect them through
     * commandProcessed(). processRespond, cancelTicket, unlockThead and the timeout branches of
     * the readers fill it.
     */
    private ArrayList<Command> commandProcessed = new ArrayList<>();
    /**
     * Commands taken during the current run, recorded before they are validated. getStatusFinish
     * and getStatusFinishBelgium read it to build the final Status. run() clears it each time it
     * accepts a start.
     */
    private ArrayList<Command> commandToCheck = new ArrayList<>();
    /**
     * Read and written only inside synchronized(this), through isRunning() and isRunning(Boolean).
     */
    private Boolean running = false;

    public Transmission(Fiscal fiscal, InputStream
                        inputStream, OutputStream outputStream, OnTransmissionListener listener) {
        this.fiscal = fiscal;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.listener = listener;
    }

    /**
     * Inserts the command at the head, so it is the next one a write loop takes. processRespond
     * uses this to push the device's cancel command ahead of any pending work.
     */
    public void commandToProcessFirst(Command mCommand) {
        synchronized (commandToProcess) {
            commandToProcess.add(0, mCommand);
        }
    }

    private void logD(String message) {
        // Debug output depends on the static Fiscal.isDebuging flag. Errors go through Log.e
        // regardless of it.
        if (Fiscal.isDebuging)
            Log.d(TAG, message);
    }

    /**
     * The reader loops read this field directly on each pass. When it is null they set CANCEL and
     * stop.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * The write loops test this field before each command. For VMAX, HKA and BEMATECH a null
     * stream ends the run with Status.ERROR.
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    // ---------------------------------------------------
    //  FiscalBox calls
    // ---------------------------------------------------
    private FiscalBox.SemaphoreStatus semaphore() {
        // The semaphore lives in the FiscalBox, so its state is shared between this object's
        // threads and FiscalBox.processDataReceived. Writer and reader coordinate mainly through
        // it, the current command and the running flag.
        return fiscal.getFiscalBox().semaphore();
    }

    private void semaphore(FiscalBox.SemaphoreStatus semaphoreStatus) {
        fiscal.getFiscalBox().semaphore(semaphoreStatus);
    }

    private Command currentCommand() {
        // The FiscalBox also holds the command being exchanged. Readers attach each reply to
        // whatever this returns, so each writer sets it before it sets PAUSE.
        return fiscal.getFiscalBox().currentCommand();
    }

    private void currentCommand(Command mcomand) {
        fiscal.getFiscalBox().currentCommand(mcomand);
    }

    private void processDataReceived(Command command) {
        // Hands the command, with its reply already attached, to the FiscalBox. The semaphore
        // state it leaves behind decides which branch each reader takes right after this call.
        fiscal.getFiscalBox().processDataReceived(command);
    }

    // ----------------------------------------------------------
    // Manage commandToProcess
    //  - commandToProcess(command): add a command
    //  - commandToProcess(): get and remove the first command
    //  - isEmptyCommandToProcess(): Returns true if empty, otherwise false
    // ----------------------------------------------------------
    public void commandToProcess(Command command) {
        // Appends to the tail. Commands are sent in insertion order unless commandToProcessFirst
        // puts one ahead.
        synchronized (commandToProcess) {
            commandToProcess.add(command);
        }
    }

    public void commandToProcess(ArrayList<Command> arrayList) {
        synchronized (commandToProcess) {
            // A null list is ignored. The whole batch is appended under one lock, so items added
            // by another thread cannot land between them.
            if (arrayList != null)
                for (Command command : arrayList)
                    commandToProcess.add(command);
        }
    }

    /**
     * Removes and returns the head, or returns null when the queue is empty. The emptiness test
     * and the removal share one lock, so two callers never get the same command.
     */
    private Command commandToProcess() {
        synchronized (commandToProcess) {
            if (!commandToProcess.isEmpty()) {
                Command command = commandToProcess.get(0);
                commandToProcess.remove(0);
                return command;
            }
            return null;
        }
    }

    /**
     * Used as the loop condition of every write thread and by cancelTicket. It takes the lock
     * separately from commandToProcess(), so the queue can change between the two calls.
     */
    private boolean isEmptyCommandToProcess() {
        synchronized (commandToProcess) {
            return commandToProcess.isEmpty();
        }
    }

    // ----------------------------------------------------------
    // Manage commandProcessed
    //  - commandProcessed(command): add a processed command
    //  - commandProcessed(): get and remove the first command
    // ----------------------------------------------------------
    private void commandProcessed(Command command) {
        synchronized (commandProcessed) {
            commandProcessed.add(command);
        }
    }

    /**
     * Caller-side FIFO drain of finished commands; returns null when nothing is waiting.
     */
    public Command commandProcessed() {
        synchronized (commandProcessed) {
            if (!commandProcessed.isEmpty()) {
                Command command = commandProcessed.get(0);
                commandProcessed.remove(0);
                return command;
            }
            return null;
        }
    }

    // ----------------------------------------------------------
    // isRunning control
    // ----------------------------------------------------------
    public Boolean isRunning() {
        // True from the moment run() accepts a start until a thread, stop() or unlockThead clears
        // it.
        synchronized (this) {
            return running;
        }
    }

    private void isRunning(Boolean running) {
        synchronized (this) {
            this.running = running;
        }
    }

    // ----------------------------------------------------------
    // Public run on thread
    // ----------------------------------------------------------
    public void run() {
        // A start is accepted only when no run is active, an enterprise string is set, and the
        // semaphore is at START or FINISH. Any other semaphore state means an exchange is still in
        // progress.
        if (!isRunning() && fiscal.getEnterprise() != null && (
                semaphore() == FiscalBox.SemaphoreStatus.START ||
                        semaphore() == FiscalBox.SemaphoreStatus.FINISH)) {

            // Starting from an empty list limits the final Status to commands sent in this run.
            commandToCheck.clear();
            // The string match is exact and case-sensitive. An unknown value logs an error and
            // starts no thread, and running stays false.
            switch (fiscal.getEnterprise()) {
                case "BELGIUM":
                    isRunning(true);
                    // The Belgium reader idles until the writer sets PAUSE, so it does not consume
                    // bytes before the first command has been written.
                    setBelgiumReadThread();
                    setBelgiumWriteThread();

                    readThread.start();
                    writeThread.start();
                    break;
                case "VMAX":
                    isRunning(true);
                    // VMAX has no separate reader; its write thread runs its own read loop after
                    // each write.
                    setVmaxWriteThread();

                    writeThread.start();
                    break;
                case "BEMATECH":
                    isRunning(true);

                    // BEMATECH has no reader thread either; bematechRead runs inside the writer
                    // after each write.
                    setBematechWriteThread();

                    writeThread.start();
                    break;

                case "HKA":
                    isRunning(true);
                    // For HKA, onOpenDevice runs on the calling thread before either thread
                    // starts. VMAX and BEMATECH call it from inside their write thread, and the
                    // BELGIUM path never calls it.
                    if (listener != null)
                        listener.onOpenDevice(self);
                    setHKAReadThread();
                    setHKAWriteThread();

                    readThread.start();
                    writeThread.start();
                    break;
                default:
                    Log.e(TAG, "Fiscal Box kind is incorrect!");
                    break;
            }
        } else {
            // Refused start: the command that is current gets a three-second grace period before
            // it is forced to end.
            logD("Transmission can't run: isRunning():" + isRunning() + ", semaphore():" + semaphore());
            unlockThead();
            unlockThead.setName("unlockThead");
            // Calling run() instead of start() executes the unlock body on the calling thread, so
            // this call blocks the caller for at least three seconds.
            unlockThead.run();
        }
    }

    // ----------------------------------------------------------
    // unlockThead
    // ----------------------------------------------------------
    private void unlockThead() {
        // Takes a snapshot of the current command, sleeps three seconds, and treats an unchanged
        // reference as a stuck exchange. If a different command has become current in the
        // meantime, nothing is done.
        unlockThead = new Thread(new Runnable() {
            @Override
            public void run() {
                logD("unlockThead is running");
                final long timeSleep = 3000;// 3sec
                Command commandRunning = currentCommand();

                try {
                    Thread.sleep(timeSleep);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                // This is a reference comparison: it checks whether the same Command object is
                // still current after the wait. With a ticket open, cancelTicket sends the device
                // cancel and sets RESUME. Otherwise the command is marked TIMEOUT, queued and
                // reported, and the semaphore is set to FINISH, so a later run() can pass its
                // START/FINISH check.
                if (commandRunning == currentCommand()) {
                    if (fiscal.getFiscalBox().getIsGeneratingTicket())
                        cancelTicket();
                    else {
                        isRunning(false);
                        Command command = currentCommand();
                        command.setStatus(Command.Status.TIMEOUT);
                        commandProcessed(command);
                        listener.onCommandProcessed(self, command);
                        semaphore(FiscalBox.SemaphoreStatus.FINISH);
                    }
                    Log.e(TAG, "unlockThead has forced to stop running");
                }
                logD("unlockThead is finish");
            }
        });
    }

    public void stop() {
        // Only clears the flag; no thread is interrupted or joined. Loops that poll isRunning()
        // end at their next check, and the Belgium and HKA readers then set FINISH. The VMAX and
        // BEMATECH read loops do not poll the flag.
        if (isRunning())
            isRunning(false);
    }

    /**
     * Outcome of a whole run, passed to onFinish. getStatusFinish maps the matching Command.Status
     * values onto it.
     */
    public enum Status {
        OK,
        WARNING,
        ERROR,
        TIMEOUT,
        CANCEL
    }

    // ----------------------------------------------------------
    // getStatusFinish
    // ----------------------------------------------------------

    // BELGIUM
    private Status getStatusFinishBelgium() {

        // Starts from the generic per-command result. The result-pair scan below runs only when no
        // command reported WARNING, ERROR, TIMEOUT or CANCEL.
        Status ret = getStatusFinish();

        if (ret == Status.OK) {
            // Pairs are read in order, and the severity carries over from one command to the next.
            // error1 sets the severity. A later error2 or error5 pair shows a message for that
            // severity and returns at once. An error2 that comes before any error1 shows nothing.
            for (Command command : commandToCheck) {
                // get data result
                ArrayList<Pair<String, String>> data = command.getResult();
                for (Pair<String, String> pair : data) {

                    // error1 value 1 raises the status to WARNING unless it is already ERROR;
                    // value 2 forces ERROR. Other values leave the status unchanged.
                    if (pBasics.isEquals(pair.first, "error1")) {
                        String value = pair.second;
                        if (pBasics.isEquals(value, "1") && ret != Status.ERROR)
                            ret = Status.WARNING;
                        if (pBasics.isEquals(value, "2"))
                            ret = Status.ERROR;
                    }


                    // The displayed code is a class digit followed by the two-digit value. With
                    // ERROR and code 05, the message is the localized FDM_Error text, then " 205.
                    // ", then the FDM_E_205 text. A code not listed here shows nothing, but the
                    // method still returns ERROR.
                    if (pBasics.isEquals(pair.first, "error2")) {
                        String code = pair.second;
                        if (ret == Status.ERROR) {
                            if (pBasics.isEquals(code, "01"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_201"), null, cCore.context);
                            if (pBasics.isEquals(code, "02"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_202"), null, cCore.context);
                            if (pBasics.isEquals(code, "03"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_203"), null, cCore.context);
                            if (pBasics.isEquals(code, "04"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_204"), null, cCore.context);
                            if (pBasics.isEquals(code, "05"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_205"), null, cCore.context);
                            if (pBasics.isEquals(code, "06"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_206"), null, cCore.context);
                            if (pBasics.isEquals(code, "07"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_207"), null, cCore.context);
                            if (pBasics.isEquals(code, "08"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_208"), null, cCore.context);
                            if (pBasics.isEquals(code, "09"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_209"), null, cCore.context);
                            if (pBasics.isEquals(code, "10"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_210"), null, cCore.context);
                            if (pBasics.isEquals(code, "99"))
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_E_299"), null, cCore.context);
                            return ret;
                        }

                        // Warnings follow the same scheme with class digit 1. For example, code 03
                        // shows " 103. " followed by the FDM_W_103 text, and the method returns
                        // WARNING.
                        if (ret == Status.WARNING) {
                            if (pBasics.isEquals(code, "01"))
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_W_101"), null, cCore.context);
                            if (pBasics.isEquals(code, "02"))
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_W_102"), null, cCore.context);
                            if (pBasics.isEquals(code, "03"))
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_W_103"), null, cCore.context);
                            if (pBasics.isEquals(code, "99"))
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + code + ". "
                                        + cCore.getMasterLanguageString("FDM_W_199"), null, cCore.context);
                            return ret;
                        }
                    }

                    // error4 value 2 raises the status to ERROR without showing a message. A later
                    // error5 pair can then display one.
                    if (pBasics.isEquals(pair.first, "error4") && pBasics.isEquals(pair.second, "2") && ret != Status.ERROR)
                        ret = Status.ERROR;

                    // error5 is acted on only once ERROR is set. Codes 41, 42 and 43 select the
                    // SDCARDNOTPRESENT, SDCARDFULL and SDCARDERRCREATINGFILE texts; any other code
                    // falls back to SDCARDERRGENERIC.
                    if (pBasics.isEquals(pair.first, "error5") && ret == Status.ERROR) {
                        String code = pair.second;
                        if (pBasics.isEquals(code, "41"))
                            cCore.ShowMessage(pEnum.MensajeKind.Error, psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.")
                                    + "\n" + psCommon.getMasterLanguageString("SDCARDNOTPRESENT"), null, cCore.context);
                        else if (pBasics.isEquals(code, "42"))
                            cCore.ShowMessage(pEnum.MensajeKind.Error, psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.")
                                    + "\n" + psCommon.getMasterLanguageString("SDCARDFULL"), null, cCore.context);
                        else if (pBasics.isEquals(code, "43"))
                            cCore.ShowMessage(pEnum.MensajeKind.Error, psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.")
                                    + "\n" + psCommon.getMasterLanguageString("SDCARDERRCREATINGFILE"), null, cCore.context);
                        else
                            cCore.ShowMessage(pEnum.MensajeKind.Error, psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.")
                                    + "\n" + psCommon.getMasterLanguageString("SDCARDERRGENERIC"), null, cCore.context);
                        return ret;
                    }
                }
            }
        }
        // Reached when no pair produced a message. The status may still have been raised to
        // WARNING or ERROR by error1 or error4.
        return ret;
    }

    private Status getStatusFinish() {
        // Returns the Status of the first command, in send order, whose status is WARNING, ERROR,
        // TIMEOUT or CANCEL, and clears the list when it finds one. Other statuses, such as
        // NO_RESPOND, are passed over, so a run of OK and NO_RESPOND commands yields OK. A null or
        // empty list also yields OK.
        Status ret = Status.OK;
        if (commandToCheck == null || commandToCheck.isEmpty())
            return ret;
        for (Command command : commandToCheck)
            if (command.getStatus() != Command.Status.OK)
                if (command.getStatus() == Command.Status.WARNING) {
                    commandToCheck.clear();
                    return Status.WARNING;
                } else if (command.getStatus() == Command.Status.ERROR) {
                    commandToCheck.clear();
                    return Status.ERROR;
                } else if (command.getStatus() == Command.Status.TIMEOUT) {
                    commandToCheck.clear();
                    return Status.TIMEOUT;
                } else if (command.getStatus() == Command.Status.CANCEL) {
                    commandToCheck.clear();
                    return Status.CANCEL;
                }
        return ret;
    }

    // ----------------------------------------------------------
    // Transmission Listener
    // ----------------------------------------------------------
    public interface OnTransmissionListener {
        /**
         * Asked before every write. Returning false ends the write loop, and onFinish then reports
         * the status of the commands sent so far.
         */
        boolean onWaitForCTS(Transmission transmission);

        /**
         * HKA calls it before its threads start; VMAX and BEMATECH call it at the top of their
         * write thread.
         */
        void onOpenDevice(Transmission transmission);

        /**
         * Called for each command that is parsed, timed out or cancelled; the same command also
         * goes onto the processed queue.
         */
        void onCommandProcessed(Transmission transmission, Command command);

        /**
         * Called at the end of each write thread with the combined Status of the run.
         */
        void onFinish(Transmission transmission, Status status);
    }

    // ----------------------------------------------------------
    // BELGIUM thread
    // ----------------------------------------------------------
    private void setBelgiumWriteThread() {
        // Belgium writer: sends one command at a time, then polls until the reader moves the
        // semaphore out of PAUSE, SEND_ACK and PROCESSED, or running is cleared.
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                semaphore(FiscalBox.SemaphoreStatus.START);
                // An empty queue or a cleared flag ends the loop. The reader then finishes on the
                // flag that is cleared after the loop.
                while (!isEmptyCommandToProcess() && isRunning()) {
                    if (outputStream != null) {
                        Command command = commandToProcess();

                        // The command is recorded and made current before it is checked, so a
                        // discarded command is still in commandToCheck and stays the FiscalBox's
                        // current command.
                        commandToCheck.add(command);

                        currentCommand(command);

                        // Missing or empty bytes are skipped without a write, and the loop moves
                        // on to the next command.
                        if (command == null || command.getValue() == null || command.getValue().length <= 0) {
                            Log.e(TAG, "Command discarded");
                            continue;
                        }

                        if (listener != null && listener.onWaitForCTS(self)) {

                            // 1- write
                            try {
                                // A write failure clears running. PAUSE is still set, but the wait
                                // loop below exits at once because it tests isRunning() first.
                                outputStream.write(command.getValue(), 0, command.getValue().length);
                            } catch (Exception e) {
                                isRunning(false);
                                Log.e(TAG, "writeThread writeThread(): " + e.toString());
                            }

                            // 2- set pause for wait response
                            semaphore(FiscalBox.SemaphoreStatus.PAUSE);

                            // 3- wait for pause release
                            int timeSleepCount = 0;
                            // The budget in milliseconds is getTimeout() times 16, counted in 10
                            // ms steps. For example, a timeout of 100 gives 1600 ms, about 160
                            // sleeps.
                            int timeOut = command.getTimeout() * 16;
                            while (isRunning() &&
                                    (semaphore() == FiscalBox.SemaphoreStatus.PAUSE
                                            || semaphore() == FiscalBox.SemaphoreStatus.SEND_ACK
                                            || semaphore() == FiscalBox.SemaphoreStatus.PROCESSED)) {

                                // The reader sets SEND_ACK when a reply starts with the ACK byte.
                                // The writer answers with its own ACK, returns the state to PAUSE,
                                // and restarts the count with a doubled budget: getTimeout() times
                                // 32, which is 3200 ms for a timeout of 100.
                                if (semaphore() == FiscalBox.SemaphoreStatus.SEND_ACK) {
                                    sendAck();
                                    semaphore(FiscalBox.SemaphoreStatus.PAUSE);
                                    timeSleepCount = 0;
                                    timeOut = command.getTimeout() * 32;
                                }else{
                                    try {
                                        Thread.sleep(timeSleep);
                                    } catch (Exception e) {
                                        Log.e(TAG, "writeThread sleep(): " + e.toString());
                                    }

                                    timeSleepCount = timeSleepCount + timeSleep;

                                    // On expiry the command is marked TIMEOUT and the semaphore is
                                    // set to TIMEOUT. That state is outside this loop's wait set,
                                    // so the writer moves on to the next command.
                                    if (timeSleepCount >= timeOut) {
                                        currentCommand().setStatus(Command.Status.TIMEOUT); // Command TIMEOUT
                                        semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);

                                        Log.e(TAG, "TIMEOUT");
                                    }
                                }
                            }

                            // The next pass takes the following command whatever state the wait
                            // ended in. The final Status comes from the per-command statuses.
                            continue;
                        }
                        Log.e(TAG, "onWaitForCTS: false");
                        break;
                    }
                }
                // Clearing running here also ends the Belgium reader loop, which then sets FINISH.
                isRunning(false);
                logD("writeThread finish");
                // getStatusFinishBelgium may show a device message on screen before onFinish
                // receives the result.
                listener.onFinish(self, getStatusFinishBelgium());
            }
        });
        writeThread.setName("Transmission.writeThread");
    }

    private void sendAck() {
        // Writes the single Belgium.ACK byte. A write failure clears running, which ends both
        // Belgium loops.
        byte[] ack = new byte[1];
        ack[0] = Belgium.ACK;
        try {
            outputStream.write(ack, 0, ack.length);
        } catch (IOException e) {
            isRunning(false);
            Log.e(TAG, e.toString());
        }
        logD("sendAck(): Sent ACK to Fiscal Box");
    }

    private void setBelgiumReadThread() {
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // waiting for writeThread
                while (semaphore() != FiscalBox.SemaphoreStatus.PAUSE && isRunning()) {
                    try {
                        Thread.sleep(timeSleep);
                    } catch (Exception e) {
                        Log.e(TAG, "readThread sleep(): " + e.toString());
                    }
                }

                int bytesAvailable = 0;
                int bytesRead = 0;
                byte[] buffer;
                while (isRunning()) {
                    if (inputStream != null) {

                        try {
                            // available() gives the number of bytes readable without blocking; the
                            // read below requests exactly that many.
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread sleep(): " + e.toString());
                        }

                        // bytes available, read them
                        if (bytesAvailable > 0) {
                            buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, buffer.length);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }

                            // read() returns -1 at end of stream. In that case the semaphore goes
                            // to CANCEL and running is cleared, which ends both Belgium threads.
                            if (bytesRead != -1) { // successful read

                                // ACK
                                isAck(buffer);

                                // Set buffer to current
                                currentCommand().setRespond(buffer);

                                // When isAck has set SEND_ACK, this wait lets the writer send its
                                // ACK and return the state to PAUSE before the FiscalBox sees the
                                // reply.
                                while (semaphore() == FiscalBox.SemaphoreStatus.SEND_ACK && isRunning()) {
                                    try {
                                        Thread.sleep(timeSleep);
                                    } catch (Exception e) {
                                        Log.e(TAG, "readThread sleep(): " + e.toString());
                                    }
                                }
                                // The state left by the FiscalBox selects a branch below. Any
                                // state without a branch, such as PAUSE, keeps the loop reading
                                // further chunks.
                                processDataReceived(currentCommand()); // FiscalBox

                                // A reply that arrives after a timeout is still reported and
                                // queued. Bytes already waiting are then discarded, so they are
                                // not taken as the next command's reply.
                                if (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT) {
                                    Command command = currentCommand();
                                    command.setStatus(Command.Status.TIMEOUT);
                                    listener.onCommandProcessed(self, command);
                                    commandProcessed(command);

                                    clearBuffer();

                                } else if (semaphore() == FiscalBox.SemaphoreStatus.PROCESSED) {
                                    // processRespond parses and reports the command, and RESUME
                                    // then releases the writer's wait. If parsing throws, the
                                    // state stays PROCESSED; the writer keeps counting and
                                    // eventually sets TIMEOUT.
                                    try {
                                        processRespond();
                                        semaphore(FiscalBox.SemaphoreStatus.RESUME); // end
                                    }catch (Exception e){
                                        Log.e(TAG, "readThread WFT " + e.toString());
                                    }
                                } else if (semaphore() == FiscalBox.SemaphoreStatus.CANCEL) {
                                    logD("CANCEL");
                                    clearBuffer();
                                }
                            } else { // error
                                // End of stream: CANCEL plus a cleared flag ends both Belgium
                                // threads.
                                semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                                isRunning(false);
                            }
                        } else { // no new buffer
                            try {
                                Thread.sleep(timeSleep);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread sleep(): " + e.toString());
                            }
                        }

                    } else {
                        semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                        isRunning(false);
                    }
                }
                // Leaving the loop means running was cleared. FINISH lets the next run() pass its
                // start check.
                semaphore(FiscalBox.SemaphoreStatus.FINISH);
                logD("readThread finish");
            }
        });
        readThread.setName("Transmission.readThread");
    }

    private void clearBuffer() {
        // clear buffer
        try {
            final int bytesAvailableBuffer = inputStream.available();
            if (bytesAvailableBuffer > 0) {
                byte[] buffer = new byte[bytesAvailableBuffer];
                if (inputStream.read(buffer, 0, buffer.length) != -1) {
                    logD("Clear inputStream");
                } else {
                    Log.e(TAG, "Error to clear inputStream");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void isAck(byte[] buffer) {
        // Only the first byte is tested. A null or empty chunk never sets SEND_ACK.
        if (buffer != null && buffer.length > 0 && buffer[0] == Belgium.ACK)
            semaphore(FiscalBox.SemaphoreStatus.SEND_ACK);
    }

    // ----------------------------------------------------------
    // VMAX thread
    // ----------------------------------------------------------
    private void setVmaxWriteThread() {
        // VMAX writer: writes each command, then runs read() on the same thread until the reply is
        // handled or the budget is spent, so commands never overlap.
        writeThread = new Thread(new Runnable() {

            // Budget in milliseconds for the current read(), set from the command before each
            // call.
            int timeMax;
            // Loop flag of read(), separate from running, so stop() does not end a read that is in
            // progress.
            boolean readThreadRunning = false;

            public void read() {
                // Polls the input every 10 ms. Each chunk is attached to the current command and
                // classified by the FiscalBox. The loop ends on PROCESSED, TIMEOUT, CANCEL, end of
                // stream, a null stream, or when the budget is spent.
                logD("Listening....");
                readThreadRunning = true;
                int bytesAvailable = 0;
                int timeCount = 0;
                int bytesRead = 0;
                byte[] buffer;
                while (readThreadRunning) {
                    if (inputStream != null) {

                        // Get the number of bytes in the buffer
                        try {
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread inputStream.available(): " + e.toString());
                        }

                        // bytes available, read them
                        if (bytesAvailable > 0) {
                            buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, bytesAvailable);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }
                            if (bytesRead != -1) { // successful read
                                // Set buffer to current
                                currentCommand().setRespond(buffer);

                                processDataReceived(currentCommand()); // FiscalBox

                                // After TIMEOUT or CANCEL the reply is still reported. Then this
                                // read ends and the write thread evaluates the state.
                                if (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT || semaphore() == FiscalBox.SemaphoreStatus.CANCEL) {
                                    Command command = currentCommand();
                                    listener.onCommandProcessed(self, command);
                                    commandProcessed(command);

                                    readThreadRunning = false;

                                } else if (semaphore() == FiscalBox.SemaphoreStatus.PROCESSED) {
                                    // A parse failure becomes CANCEL. Step 4 accepts CANCEL as
                                    // final and, when a ticket is open, calls cancelTicket.
                                    try {
                                        processRespond();
                                        semaphore(FiscalBox.SemaphoreStatus.RESUME); // end
                                        readThreadRunning = false;
                                    } catch (Exception e) {
                                        semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                                        readThreadRunning = false;
                                        Log.e(TAG, "readThread WFT" + e.toString());
                                    }
                                }
                            } else { // error
                                semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                                readThreadRunning = false;
                            }
                        } else { // no new buffer
                            // The count is tested before it grows, and the test is an equality.
                            // With timeMax 1000 the match comes on the 101st empty pass, after 100
                            // sleeps of 10 ms.
                            if (timeCount == timeMax) {
                                currentCommand().setStatus(Command.Status.TIMEOUT); // Command TIMEOUT
                                semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);
                                readThreadRunning = false;

                                Log.e(TAG, "TIMEOUT");
                            }
                            timeCount = timeCount + timeSleep;
                            try {
                                Thread.sleep(timeSleep);
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread sleep(): " + e.toString());
                            }
                        }

                    } else {
                        semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                        readThreadRunning = false;
                    }
                }
                logD("readThread finish");
            }

            @Override
            public void run() {
                // Prepares a Looper for this thread. Android throws if prepare() runs twice on one
                // thread, but each run() builds a new Thread.
                Looper.prepare();
                semaphore(FiscalBox.SemaphoreStatus.START);
                if (listener != null)
                    listener.onOpenDevice(self);

                boolean error = false;
                // This loop tests only the queue and its own error flag, not the running flag.
                while (!isEmptyCommandToProcess() && !error) {
                    if (outputStream != null) {

                        // get next command
                        Command command = commandToProcess();

                        commandToCheck.add(command);

                        currentCommand(command);

                        // A missing or empty command is not written. If a ticket is open, the
                        // device cancel is sent instead, which also drops queued commands up to
                        // closeDocument.
                        if (command == null || command.getValue() == null || command.getValue().length <= 0) {
                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket())
                                cancelTicket();

                        } else if (listener != null && listener.onWaitForCTS(self)) {
                            // Step 1 Write
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread " + "outputStream.write(): " + e.toString());
                            }

                            // Set the ticket flag when a document is opened or closed
                            checkIsTicket();

                            // Step 2 Pause
                            semaphore(FiscalBox.SemaphoreStatus.PAUSE);

                            // Step 3 Wait(read)
                            timeMax = command.getTimeout();
                            // Blocks this thread until the reply is handled or the budget is
                            // spent.
                            read();

                            // Step 4 Evaluate response
                            if (semaphore() == FiscalBox.SemaphoreStatus.RESUME || semaphore() == FiscalBox.SemaphoreStatus.PROCESSED
                                    || semaphore() == FiscalBox.SemaphoreStatus.CANCEL || semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT) {

                            } else if (isRunning()) {
                                // Any state outside RESUME, PROCESSED, CANCEL and TIMEOUT after
                                // read() is treated as a command timeout while the run is active.
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);

                                Log.e(TAG, "TIMEOUT");
                            }

                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                // A cancelled or timed-out command inside an open ticket calls
                                // cancelTicket, which sends the device cancel and drops queued
                                // commands up to closeDocument.
                                if (semaphore() == FiscalBox.SemaphoreStatus.CANCEL || semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT)
                                    cancelTicket();
                            }
                        } else {
                            Log.e(TAG, "onWaitForCTS: false");
                            error = true;
                        }
                    } else {
                        // Without an output stream the run ends at once with ERROR. FINISH is set
                        // here because VMAX has no reader thread to set it.
                        error = true;
                        isRunning(false);
                        listener.onFinish(self, Status.ERROR);
                        semaphore(FiscalBox.SemaphoreStatus.FINISH);
                        return;
                    }
                }
                isRunning(false);
                Log.d("setVmaxWriteThread", "writeThread finish");
                // onFinish is called before FINISH is set, so during the callback the semaphore
                // still holds its earlier state.
                listener.onFinish(self, getStatusFinish());
                semaphore(FiscalBox.SemaphoreStatus.FINISH);
            }
        });
        writeThread.setName("Transmission.writeThread");
    }

    // ----------------------------------------------------------
    // HKA thread
    // ----------------------------------------------------------

    private void setHKAWriteThread() {
        // HKA writer: writes each command, sets PAUSE, and polls until the separate reader sets
        // RESUME, PROCESSED, CANCEL or TIMEOUT, or running is cleared.
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                semaphore(FiscalBox.SemaphoreStatus.START);
                // The outer loop tests only the queue; the running flag is checked only in the
                // wait below.
                while (!isEmptyCommandToProcess()) {
                    if (outputStream != null) {

                        // get next command
                        Command command = commandToProcess();

                        commandToCheck.add(command);

                        currentCommand(command);

                        if (command == null || command.getValue() == null || command.getValue().length <= 0) {
                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket())
                                cancelTicket();

                        } else if (listener != null && listener.onWaitForCTS(self)) {
                            // Step 1 Write
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread " + "outputStream.write(): " + e.toString());
                            }

                            // Set the ticket flag when a document is opened or closed
                            checkIsTicket();

                            // Step 2 Pause
                            semaphore(FiscalBox.SemaphoreStatus.PAUSE);

                            // Step 3 Wait(read)
                            int timeCount = 0;
                            // The budget in milliseconds is compared for equality with a count
                            // that grows by 10 per sleep. For example, a timeout of 500 fires
                            // after the 50th sleep.
                            int timeMax = command.getTimeout();
                            while (semaphore() != FiscalBox.SemaphoreStatus.RESUME && semaphore() != FiscalBox.SemaphoreStatus.PROCESSED && semaphore() != FiscalBox.SemaphoreStatus.CANCEL && semaphore() != FiscalBox.SemaphoreStatus.TIMEOUT && isRunning()) {

                                timeCount = timeCount + timeSleep;

                                try {
                                    Thread.sleep(timeSleep);
                                } catch (Exception e) {
                                    Log.e(TAG, "writeThread sleep(): " + e.toString());
                                }

                                if (timeCount == timeMax) {
                                    currentCommand().setStatus(Command.Status.TIMEOUT);
                                    // TIMEOUT is outside the wait set, so the loop ends at its
                                    // next test.
                                    semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);

                                    Log.e(TAG, "TIMEOUT");
                                }

                            }

                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                // A cancelled or timed-out command inside an open ticket calls
                                // cancelTicket, which sets RESUME and releases the HKA reader if
                                // it is holding.
                                if (semaphore() == FiscalBox.SemaphoreStatus.CANCEL || semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT)
                                    cancelTicket();
                            }
                        } else {
                            Log.e(TAG, "onWaitForCTS: false");
                            // CTS refused: the loop ends, and onFinish reports the status of the
                            // commands sent so far.
                            break;
                        }
                    } else {
                        // Without an output stream the run ends with ERROR. Clearing running also
                        // ends the HKA reader, which sets FINISH itself.
                        isRunning(false);
                        listener.onFinish(self, Status.ERROR);
                        return;
                    }
                }
                isRunning(false);
                logD("writeThread finish");
                // The HKA reader ends on the cleared flag and sets FINISH; this thread never sets
                // it.
                listener.onFinish(self, getStatusFinish());
            }
        });
        writeThread.setName("Transmission.writeThread");
    }

    private void checkIsTicket() {
        // Only VMAX and HKA types are tracked. The description of the command just written
        // decides: openDocument sets the ticket flag, closeDocument clears it, and anything else
        // leaves it unchanged.
        if (fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX
                || fiscal.getFiscalBox().getType() == FiscalBox.Type.HKA) {
            if ("openDocument".equals(currentCommand().getDescription()))
                fiscal.getFiscalBox().setIsGeneratingTicket(true);
            else if ("closeDocument".equals(currentCommand().getDescription()))
                fiscal.getFiscalBox().setIsGeneratingTicket(false);
        }
    }

    private void cancelTicket() {
        // Sends the first command of the FiscalBox's cancel list after a one-second pause. For
        // VMAX with a ticket open, it then removes queued commands up to and including the first
        // closeDocument, marking each one CANCEL and reporting it. For example, a queue of [item,
        // item, closeDocument, status] is left with only status. Finally it clears both FiscalBox
        // flags and sets RESUME, which ends the writer's wait.
        Log.e(TAG, "cancelTicket");

        byte[] cancel = fiscal.getFiscalBox().cmdCancel().get(0).getValue();
        // Sleep and write share one try block, so an interrupted sleep also skips the write.
        try {
            Thread.sleep(1000);
            outputStream.write(cancel);
        } catch (Exception e) {
            Log.e(TAG, "cancelTicket sleep(): " + e.toString());
        }

        if (fiscal.getFiscalBox().getIsGeneratingTicket()
                && !isEmptyCommandToProcess()
                && fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX) {

            // take and cancel the pending commands up to closeDocument
            Command mCommand = commandToProcess();
            if (mCommand != null) {
                // A command with a null description also stops the scan; the block below then
                // cancels it the same way it cancels closeDocument.
                while (mCommand != null
                        && mCommand.getDescription() != null
                        && !mCommand.getDescription().equals("closeDocument")) {
                    mCommand.setStatus(Command.Status.CANCEL);
                    commandProcessed(mCommand);
                    listener.onCommandProcessed(self, mCommand);
                    mCommand = commandToProcess();
                }
                if (mCommand != null) {
                    mCommand.setStatus(Command.Status.CANCEL);
                    listener.onCommandProcessed(self, mCommand);
                    commandProcessed(mCommand);
                }
            }
        }

        // Clearing the flags stops checkIsTicket's state from triggering another cancel for the
        // same document.
        fiscal.getFiscalBox().setIsWaitingForLRC(false);
        fiscal.getFiscalBox().setIsGeneratingTicket(false);
        fiscal.getFiscalBox().semaphore(FiscalBox.SemaphoreStatus.RESUME);
    }

    private void setHKAReadThread() {
        // HKA reader: runs for the whole run alongside the writer, polling the input and attaching
        // each chunk to whatever command is current.
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {

                logD("Listening....");
                int bytesAvailable = 0;
                int bytesRead = 0;
                byte[] buffer;
                while (isRunning()) {
                    if (inputStream != null) {

                        // Get the number of bytes in the buffer
                        try {
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread inputStream.available(): " + e.toString());
                        }

                        // bytes available, read them
                        if (bytesAvailable > 0) {
                            buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, bytesAvailable);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }
                            if (bytesRead != -1) { // successful read
                                // Set buffer to current
                                currentCommand().setRespond(buffer);

                                processDataReceived(currentCommand()); // FiscalBox

                                // A reply that arrives after TIMEOUT or CANCEL is still reported.
                                // The reader then holds until another call moves the state on, for
                                // example PAUSE for the next command or RESUME from cancelTicket,
                                // or until running is cleared.
                                if (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT || semaphore() == FiscalBox.SemaphoreStatus.CANCEL) {
                                    Command command = currentCommand();
                                    listener.onCommandProcessed(self, command);
                                    commandProcessed(command);

                                    while (isRunning() && (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT || semaphore() == FiscalBox.SemaphoreStatus.CANCEL)) {
                                        try {
                                            Thread.sleep(timeSleep);
                                        } catch (Exception e) {
                                            Log.e(TAG, "readThread sleep(): " + e.toString());
                                        }
                                    }

                                } else if (semaphore() == FiscalBox.SemaphoreStatus.PROCESSED) {
                                    // If parsing throws, the state stays PROCESSED, which the HKA
                                    // writer accepts as final.
                                    try {
                                        processRespond();
                                        semaphore(FiscalBox.SemaphoreStatus.RESUME); // end
                                    } catch (Exception e) {
                                        Log.e(TAG, "readThread WFT" + e.toString());
                                    }
                                }
                            } else { // error
                                // End of stream: CANCEL plus a cleared flag ends both HKA loops.
                                semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                                isRunning(false);
                            }
                        }
                    } else {
                        semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                        isRunning(false);
                    }
                }
                // FINISH lets the next run() pass its start check.
                semaphore(FiscalBox.SemaphoreStatus.FINISH);
                logD("readThread finish");
            }
        });
        readThread.setName("Transmission.readThread");
    }

    // ----------------------------------------------------------
    // Process data received
    // ----------------------------------------------------------
    private void processRespond() {
        // Replaces the current command with the result of the parser that matches its type, then
        // sets its status. BELGIUM, HKA and VMAX replies are OK once parsed; BEMATECH is judged by
        // its ST1 and ST2 pairs; any other type gets NO_RESPOND.
        Command command = currentCommand();
        // Requires a reply already attached; each reader calls setRespond before reaching this.
        logD("PROCESSED " + command.getRespond().length);

        if (command.getType() == FiscalBox.Type.BELGIUM) {
            command = new BelgiumRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.HKA) {
            command = new HkaRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.VMAX) {
            command = new VmaxRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.BEMATECH) {
            command = new BematechRespond().getRespond(command);
            // BEMATECH is OK when ST1 and then ST2 are 0. A status command with ST1 equal to 2 is
            // still OK, but the device cancel command goes to the head of the queue so it is sent
            // next. Anything else is ERROR.
            if (isStatusOKBematech(command))
                command.setStatus(Command.Status.OK);
            else if (command.getDescription().equals("status") && getST1Bematech(command).equals("2")) {
                commandToProcessFirst(fiscal.getFiscalBox().cmdCancel().get(0));
                command.setStatus(Command.Status.OK);
            } else
                command.setStatus(Command.Status.ERROR);
        } else
            command.setStatus(Command.Status.NO_RESPOND);

        // The parsed command goes both onto the processed queue and to the listener.
        commandProcessed(command);
        listener.onCommandProcessed(self, command);
    }

    // ----------------------------------------------------------
    // Bematech thread
    // ----------------------------------------------------------
    private boolean isStatusOKBematech(Command command) {

        // Order matters: ST1=0 must come before ST2=0 in the result list. [(ST1,0),(ST2,0)] gives
        // true, [(ST2,0),(ST1,0)] gives false, and any ST1 other than 0 gives false.
        boolean first = false;
        for (Pair<String, String> pair : command.getResult()) {
            if (pair.first.equals("ST1") && pair.second.equals("0"))
                first = true;
            if (pair.first.equals("ST2") && pair.second.equals("0") && first)
                return true;
        }
        return false;
    }

    private String getST1Bematech(Command command) {

        // Returns the value of the first ST1 pair, or an empty string when there is none, so
        // equals() on the result never meets null.
        for (Pair<String, String> pair : command.getResult()) {
            if (pair.first.equals("ST1"))
                return pair.second;
        }
        return "";
    }

    private void setBematechWriteThread() {
        // BEMATECH writer: same step sequence as VMAX, but its read joins a reply from several
        // chunks and ends with RESUME or CANCEL depending on the parsed status.
        writeThread = new Thread(new Runnable() {

            // Budget in milliseconds for the current bematechRead(), set from the command before
            // each call.
            int timeMax;
            // Loop flag of bematechRead(), independent of running.
            boolean readThreadRunning = false;

            public void bematechRead() {
                // Each pass drains everything available, pausing 100 ms between chunks, so a reply
                // split over several arrivals is joined into one buffer. The buffer is processed
                // only once it holds at least 3 bytes.
                logD("Listening....");

                byte[] buffer = null;
                byte[] bufferNew = null;
                byte[] arrayTMP = null;

                readThreadRunning = true;
                int timeCount = 0;
                int bytesRead = 0;
                while (readThreadRunning) {
                    if (inputStream != null) {

                        // Get the number of bytes in the buffer, collecting the whole response
                        try {
                            // 1 - Obtenemos la cantidad de bytes nueva que ha entrado.
                            int bytesAvailable = inputStream.available();

                            // 2 - Leemos la ultima respuesta
                            while (bytesAvailable > 0 && bytesRead != -1) {
                                bufferNew = new byte[bytesAvailable];
                                bytesRead = inputStream.read(bufferNew, 0, bufferNew.length);
                                if (bytesRead != -1) { // successful read
                                    // Concatenation: with 2 bytes held and 5 new ones, a 7-byte
                                    // array gets the old bytes at index 0 and the new ones at
                                    // index 2. The first chunk is used as it is, without a copy.
                                    arrayTMP = buffer == null ? bufferNew: new byte[buffer.length + bufferNew.length];
                                    if (buffer != null) {
                                        System.arraycopy(buffer, 0, arrayTMP, 0, buffer.length);
                                        System.arraycopy(bufferNew, 0, arrayTMP, buffer.length, bufferNew.length);
                                    }
                                    buffer = arrayTMP;

                                    // sleep for new bytesAvailable
                                    sleep(100,"wait for inputStream.available()");

                                     // get bytesAvailable again
                                    bytesAvailable = inputStream.available();
                                } else
                                    buffer = null;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "bematechRead inputStream.available(): " + e.toString());
                            // A read error drops the bytes gathered so far, and this pass falls
                            // through to the timeout count.
                            buffer = null;
                        }

                        // 5 no bytes left, command process
                        if (buffer != null && buffer.length >= 3) {
                            // Set buffer to current
                            currentCommand().setRespond(buffer);

                            processDataReceived(currentCommand()); // FiscalBox

                            if (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT || semaphore() == FiscalBox.SemaphoreStatus.CANCEL) {
                                Command command = currentCommand();
                                listener.onCommandProcessed(self, command);
                                commandProcessed(command);

                                while (isRunning() && (semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT || semaphore() == FiscalBox.SemaphoreStatus.CANCEL))
                                    sleep(10, "bematechRead");

                            } else if (semaphore() == FiscalBox.SemaphoreStatus.PROCESSED) {
                                try {
                                    processRespond();
                                    // The parsed status decides how the read ends: OK gives
                                    // RESUME, and any other status gives CANCEL, which Step 4 and
                                    // the status check below act on.
                                    if(currentCommand().getStatus().equals(Command.Status.OK))
                                        semaphore(FiscalBox.SemaphoreStatus.RESUME); // continue process
                                    else
                                        semaphore(FiscalBox.SemaphoreStatus.CANCEL); // end
                                    readThreadRunning = false;
                                } catch (Exception e) {
                                    semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                                    readThreadRunning = false;
                                    Log.e(TAG, "bematechRead WTF" + e.toString());
                                }
                            } else if (semaphore() == FiscalBox.SemaphoreStatus.RESUME) {
                                // process new command
                                readThreadRunning = false;
                            }
                            // Reset after each classified reply, so the next pass starts
                            // collecting from empty.
                            buffer = null;
                        } else { // no new buffer
                            // Same equality budget as VMAX, counted only on passes that had no
                            // usable buffer. With timeMax 1000 it fires after 100 such passes.
                            if (timeCount == timeMax) {
                                currentCommand().setStatus(Command.Status.TIMEOUT); // Command TIMEOUT
                                semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);
                                readThreadRunning = false;

                                Log.e(TAG, "TIMEOUT");
                            }
                            timeCount = timeCount + timeSleep;
                            sleep(timeSleep, "bematechRead");
                        }

                    } else {
                        semaphore(FiscalBox.SemaphoreStatus.CANCEL);
                        readThreadRunning = false;
                    }
                }
                logD("bematechRead finish");
            }

            @Override
            public void run() {

                // Prepares a Looper for this new thread; a second prepare() on the same thread
                // would throw.
                Looper.prepare();

                semaphore(FiscalBox.SemaphoreStatus.START);
                if (listener != null)
                    listener.onOpenDevice(self);

                boolean error = false;
                // Like VMAX, this loop tests only the queue and the error flag, not the running
                // flag.
                while (!isEmptyCommandToProcess() && !error) {
                    if (outputStream != null) {

                        // get next command
                        Command command = commandToProcess();

                        commandToCheck.add(command);

                        currentCommand(command);

                        // A missing or empty command is not written. With a ticket open, the
                        // device cancel is sent in its place.
                        if (command == null || command.getValue() == null || command.getValue().length <= 0) {
                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket())
                                cancelTicket();

                        } else if (listener != null && listener.onWaitForCTS(self)) {
                            // Step 1 Write
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread " + "outputStream.write(): " + e.toString());
                            }

                            // Set the ticket flag when a document is opened or closed
                            checkIsTicket();

                            // Step 2 Pause
                            semaphore(FiscalBox.SemaphoreStatus.PAUSE);

                            // Step 3 Wait(read)
                            timeMax = command.getTimeout();

                            // Blocks this thread until the reply is handled or the budget is
                            // spent.
                            bematechRead();

                            // Step 4 Evaluate response
                            if (semaphore() == FiscalBox.SemaphoreStatus.RESUME || semaphore() == FiscalBox.SemaphoreStatus.PROCESSED
                                    || semaphore() == FiscalBox.SemaphoreStatus.CANCEL || semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT) {

                            } else if (isRunning()) {
                                // Any state outside RESUME, PROCESSED, CANCEL and TIMEOUT after
                                // the read is treated as a command timeout while the run is
                                // active.
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(FiscalBox.SemaphoreStatus.TIMEOUT);

                                Log.e(TAG, "TIMEOUT");
                            }

                            // Cancel ticket if it is necessary
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                // Inside an open ticket, CANCEL or TIMEOUT sends the device cancel
                                // through cancelTicket.
                                if (semaphore() == FiscalBox.SemaphoreStatus.CANCEL || semaphore() == FiscalBox.SemaphoreStatus.TIMEOUT)
                                    cancelTicket();

                            } else if (semaphore() == FiscalBox.SemaphoreStatus.CANCEL && currentCommand().getDescription().equals("status")) {
                                // Reached for a cancelled status command outside an open ticket.
                                // ST1 equal to 2 sends the device cancel through cancelTicket.
                                if (getST1Bematech(currentCommand()).equals("2"))
                                    cancelTicket();

                            }
                        } else {
                            Log.e(TAG, "onWaitForCTS: false");
                            error = true;
                        }
                    } else {
                        // Without an output stream the run ends with ERROR, and FINISH is set here
                        // because BEMATECH has no reader thread. Only this path checks the
                        // listener for null before calling onFinish.
                        error = true;
                        isRunning(false);
                        if (listener != null)
                            listener.onFinish(self, Status.ERROR);
                        else
                            Log.e(TAG, "listener null");
                        semaphore(FiscalBox.SemaphoreStatus.FINISH);
                        return;
                    }
                }
                isRunning(false);
                Log.d("setBematechWriteThread", "writeThread finish");
                // onFinish runs before FINISH is set, as in the VMAX writer.
                listener.onFinish(self, getStatusFinish());
                semaphore(FiscalBox.SemaphoreStatus.FINISH);
            }
        });
        writeThread.setName("Transmission.writeThread");
    }

    private void sleep(int msTime, String msgError) {
        // Sleeps without passing on an interruption; the exception is only logged with the given
        // label. sleep() clears the interrupt status when it throws.
        try {
            Thread.sleep(msTime);
        } catch (Exception e) {
            Log.e(TAG, msgError + " sleep(): " + e.toString());
        }
    }

}
