package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

public class HkaRespond {
    private static final String TAG = "HkaRespond";

    private void logD(String txt) {
        if (Fiscal.isDebuging)
            Log.d(TAG, txt);

    }

    /**
     * It transfer the bytes array to a structured result
     *
     * @param cmd type of command.
     */
    public Command getRespond(Command cmd) {
        // Nothing is parsed until both a status and a raw response exist, and the command is then
        // returned unchanged. A null description throws here.
        if (cmd.getStatus() != null && cmd.getRespond() != null) {
            if (cmd.getDescription().equals("status"))
                cmd = this.getStatus(cmd);
            else {
                // Commands other than status are marked ok without inspecting the response bytes.
                cmd.getResult().add(new Pair("status", "ok"));
                logD(cmd.getDescription() + "Cmd: ok" );
            }
        }
        return cmd;
    }


    private Command getStatus(Command cmd) {
        // Only an exact 4-byte answer is decoded. Any other size marks the command as ERROR and
        // adds no status pairs.
        if (cmd.getRespond().length == 4) {
            cmd = this.getST1(cmd);
            cmd = this.getST2(cmd);
            // The message is built even when debugging is off. It reads result entries 0 and 1, so
            // it relies on the list being empty on entry and is skipped when fewer than two exist.
            if (cmd.getResult().size() >= 2)
                logD(cmd.getDescription() + "Cmd: ST1:" + ((Pair) cmd.getResult().get(0)).second + " ST2: " + ((Pair) cmd.getResult().get(1)).second);
        } else {
            cmd.setStatus(Command.Status.ERROR);
            Log.e(TAG,cmd.getDescription() + "Cmd: Invalid Size");
        }
        return cmd;
    }

    /**
     * Gets a structured status STATUS 1 from the second byte of the response, which informs
     * the actual working mode. <br/>
     *
     * @param cmd the byte[] of the response command
     * @return an array with the resulted operation.
     */
    private Command getST1(Command cmd) {

        // The second response byte carries status 1. Its case values equal the STS1 constants in
        // Hka.
        switch (cmd.getRespond()[1]) {
            case 0x40:
                // @ - Training mode: Waiting
                cmd.getResult().add(new Pair("status1", "trainingWaiting"));
                break;

            case 0x41:
                // A - Training mode: Working in fiscal status
                cmd.getResult().add(new Pair("status1", "trainingWorkingFiscal"));
                break;

            case 0x42:
                // B - Training mode: Working in non fiscal status
                cmd.getResult().add(new Pair("status1", "trainingWorkingNoFiscal"));
                break;

            case 0x60:
                // ` - Fiscal mode: Waiting
                cmd.getResult().add(new Pair("status1", "fiscalWaiting"));
                break;

            case 0x68:
                // h - Fiscal mode: full memory, waiting
                cmd.getResult().add(new Pair("status1", "fiscalFullWaiting"));
                break;

            case 0x61:
                // a - Fiscal mode: Working in fiscal status
                cmd.getResult().add(new Pair("status1", "fiscalWorkingFiscal"));
                break;

            case 0x69:
                // i - Fiscal mode: full memory, working in fiscal status
                cmd.getResult().add(new Pair("status1", "fiscalFullWorkingFiscal"));
                break;

            case 0x62:
                // b - Fiscal mode: Working in non fiscal status
                cmd.getResult().add(new Pair("status1", "fiscalWorkingNoFiscal"));
                break;

            case 0x64:
                // d - Fiscal mode: full memory, working in non fiscal status
                cmd.getResult().add(new Pair("status1", "fiscalFullWorkingNoFiscal"));
                break;
        }

        return cmd;
    }

    /**
     * Gets a structured status STATUS 2 from the third byte of the response. <br/>
     *
     * @param cmd the byte[] of the response command
     * @return an array with the resulted operation.
     */
    private Command getST2(Command cmd) {

        // The third response byte carries status 2. Some values here mean something else when read
        // as status 1.
        switch (cmd.getRespond()[2]) {
            case 0x40:
                // @ - Ok state
                cmd.getResult().add(new Pair("status2", "ok"));
                break;
            case 0x8:
                // Drawer
                cmd.getResult().add(new Pair("status2", "drawer"));
                break;
            case 0x41:
                // A - Paper
                cmd.getResult().add(new Pair("status2", "paper"));
                break;

            case 0x42:
                // B - Mechanic status with paper
                cmd.getResult().add(new Pair("status2", "mechanicPaper"));
                break;

            case 0x43:
                // C - Mechanic status without paper
                cmd.getResult().add(new Pair("status2", "mechanicNoPaper"));
                break;

            case 0x60:
                // ` - Fiscal status
                cmd.getResult().add(new Pair("status2", "fiscal"));
                break;

            case 0x48:
                // H - Fiscal memory full
                cmd.getResult().add(new Pair("status2", "fiscalMemoryFull"));
                break;

            case 0x64:
                // d - Memory
                cmd.getResult().add(new Pair("status2", "memory"));
                break;

            case 0x6C:
                // l - Memory full
                cmd.getResult().add(new Pair("status2", "memoryFull"));
                break;
        }

        return cmd;
    }
}
