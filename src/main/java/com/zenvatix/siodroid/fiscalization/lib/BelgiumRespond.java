package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.nio.charset.StandardCharsets;

/**
 * Reads a reply frame of the Belgian fiscal data module (STX, message, ETX, LRC) into the result
 * pairs of the command. Every reply message starts with identifier (1), sequence (2), retry
 * counter (1), error1 (1: 0 none, 1 warning, 2 error), error2 (2), error3 (3) and the FDM
 * production number (11). A hash reply goes on with VSC identification (14), date (8), time (6),
 * event label (2), ticket counter (9), total ticket counter (9) and the signature (40). An
 * identification reply goes on with firmware (20), protocol version (1), VSC identification (14)
 * and VSC version (3).
 */
public class BelgiumRespond {
    private static final String TAG = "BelgiumRespond";

    private static final int HEADER_SIZE = 21;

    private void logD(String txt) {
        if (Fiscal.isDebuging)
            Log.d(TAG, txt);
    }

    public Command getRespond(Command cmd) {
        if (cmd.getStatus() != null && cmd.getRespond() != null) {
            byte[] frame = cmd.getRespond();
            // Message between STX and ETX: the frame ends with ETX and the LRC.
            if (frame.length < HEADER_SIZE + 3 || frame[0] != Belgium.STX || frame[frame.length - 2] != Belgium.ETX) {
                cmd.setStatus(Command.Status.ERROR);
                Log.e(TAG, cmd.getDescription() + "Cmd: Invalid Size");
                return cmd;
            }
            String message = new String(frame, 1, frame.length - 3, StandardCharsets.ISO_8859_1);

            cmd.getResult().add(new Pair("error1", message.substring(4, 5)));
            cmd.getResult().add(new Pair("error2", message.substring(5, 7)));
            cmd.getResult().add(new Pair("error3", message.substring(7, 10)));
            String productionNumber = message.substring(10, 21);

            if ("hash".equals(cmd.getDescription())) {
                cmd.getResult().add(new Pair("productionNumber", productionNumber));
                addField(cmd, message, "VSCIdentification", 21, 14);
                addField(cmd, message, "date", 35, 8);
                addField(cmd, message, "time", 43, 6);
                addField(cmd, message, "eventLabel", 49, 2);
                addField(cmd, message, "VSCTicketCounter", 51, 9);
                addField(cmd, message, "VSCTicketCounterTotal", 60, 9);
                addField(cmd, message, "ticketSignature", 69, 40);
            } else if ("identification".equals(cmd.getDescription())) {
                cmd.getResult().add(new Pair("FDMProductionNumber", productionNumber));
                addField(cmd, message, "FDMFirmware", 21, 20);
                addField(cmd, message, "FDMProtocolVersion", 41, 1);
                addField(cmd, message, "VSCIdentification", 42, 14);
                addField(cmd, message, "VSCVersion", 56, 3);
            } else {
                cmd.getResult().add(new Pair("productionNumber", productionNumber));
            }
            logD(cmd.getDescription() + "Cmd: " + cmd.toStringRespondValue());
        }
        return cmd;
    }

    /**
     * A reply too short for the field leaves it out.
     */
    private void addField(Command cmd, String message, String name, int offset, int size) {
        if (message.length() >= offset + size)
            cmd.getResult().add(new Pair(name, message.substring(offset, offset + size).trim()));
    }
}
