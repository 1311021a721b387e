/*
 * Writes diagnostic lines through a replaceable static RealLog back end, filters them by the
 * settings in LogSetting, and masks card data in framed protocol messages before writing them.
 * Convert2Hex turns a raw frame into readable text, showing control characters as bracketed hex
 * such as "[1c]" and adding a "Send Message =" or "Receive Message =" prefix. writeLog then reads
 * that prefix and the fields between "[1c]" markers to pick a message code and a masking rule. For
 * A31 and A51 replies split across several received segments, each instance carries the pending
 * code, a field offset and per-field masked flags from one call to the next, so the segments of
 * one message must reach the same instance in order. Writes and back-end swaps take the Log.class
 * lock.
 */
package com.pax.poslink;

import com.pax.poslink.util.JavaRealLogImpl;
import com.pax.poslink.util.RealLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class Log {

    /**
     * Marked volatile so that a back end installed by setRealLogImpl is seen by exceptionLog,
     * which reads this field without taking the lock.
     */
    private static volatile RealLog realLog = new JavaRealLogImpl() ;
    private String logTag = "";
    /**
     * Holds the code of a received message whose continuation flag was set; a non-empty value
     * means more segments are expected. writeLog resets the A31/A51 state only when this is empty.
     */
    private String pendingCode = "";
    private int fieldOffset = 0;       //Field index offset carried across message segments
    /**
     * Counts the segments seen after the first one of a continued message. The direct lookups of
     * fields 6 to 9 are used only while it is zero.
     */
    private int continuationCount = 0;
    /**
     * These flags are set to 1 once field 6, 7 or 8 of the current A31/A51 message has been
     * masked, so later segments skip that field; they are cleared together with the offset when
     * the message ends.
     */
    private int field6Masked = 0;
    private int field7Masked = 0;
    private int field8Masked = 0;

    public Log() {
        initLog();
    }

    /**
     * Swaps in the new back end and configures it under the same lock that writeLog holds, so
     * writeLog never writes to a back end that has not yet been configured.
     */
    public static void setRealLogImpl(RealLog realLog) {
        synchronized (Log.class) {
            Log.realLog = realLog;
            Log.realLog.configure();
        }
    }

    public void initLog() {
        // A failure while configuring is reported through exceptionLog instead of escaping the
        // constructor.
        try {
            synchronized (Log.class) {
                realLog.configure();
            }
        } catch (Exception e) {
            exceptionLog(e);
        }
    }

    public static void exceptionLog(Throwable paramException) {
        // Names the file and line from the top frame of the throwable's stack trace. The leading
        // "{}" is an empty tag pair in the same place as the "{tag}" of writeLog lines.
        StackTraceElement localStackTraceElement = paramException.getStackTrace()[0];
        String str = "{}"
                + "ERROR:" + "["
                + localStackTraceElement.getFileName() + "-" + localStackTraceElement.getLineNumber() + " ] "
                + paramException.getClass().getSimpleName() + " : " + paramException.getMessage();

        realLog.error(str, paramException);
    }

    /**
     * The arguments are the level ordinal, source file name, line number, function name and
     * message text, in the order the format strings below use them. The method returns without
     * writing when the message is null, logging is off, the output path is not an existing
     * directory, or the level ordinal exceeds the configured one. Because these checks run first,
     * filtered messages do not advance the continuation state.
     */
    public void writeLog(int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3) {
        synchronized (Log.class) {
            if (paramString3 == null) {
                return;
            }

            if (!LogSetting.isLoggable()) {
                return;
            }

            File localFile = new File(LogSetting.getOutputPath());
            if (!localFile.isDirectory()) {
                return;
            }

            if (paramInt1 > LogSetting.getLevel().ordinal()) {
                return;
            }

            String logMessage = paramString3;
            String field = new String("");
            String code = new String("");        //Message Code

            // Determine the message code
            if (paramString3.startsWith("Send Message")) {
                // For a sent frame the code is the three characters just before the first "[1c]";
                // for "Send Message =[02]T00[1c]..." this gives "T00".
                final int separatorIndex = paramString3.indexOf("[1c]");
                if (separatorIndex >= 0)
                    code = paramString3.substring(separatorIndex - 3, separatorIndex);
            } else if (paramString3.startsWith("Receive Message")) {
                // Skips the 17-character "Receive Message =" prefix written by Convert2Hex, then
                // takes field 0, the text before the first "[1c]".
                String str5 = extractSegment(paramString3.substring(17, paramString3.length()), "[1c]", 0, 1);      //Get field 0
                try {
                    if (str5.length() >= 4) {
                        if (str5.substring(0, 4).compareTo("[02]") == 0) {           //Field 0 starts with the STX character
                            // The character right after "[02]" is the flag. Only the first flagged
                            // segment reads the code from field 1, and every later segment reuses
                            // pendingCode.
                            if (str5.substring(4, 5).compareTo("1") == 0) {        //Continuation flag is set
                                if (pendingCode.length() == 0) {                   //This is the first continuation
                                    code = extractSegment(paramString3, "[1c]", 1, 1); //Get the Message Code (T00, T12, A01, etc) from Field 1
                                    pendingCode = code;                                 //Save this for possible continuation
                                    continuationCount = 0;
                                } else {                                          //This is a continuation after the first
                                    code = pendingCode;
                                    continuationCount++;
                                }
                            } else {
                                // A segment without the flag ends a continued message if a code is
                                // pending. Clearing pendingCode here is what later triggers the
                                // reset of the A31/A51 state.
                                if (pendingCode.length() > 0) {                //This is the final continuation
                                    code = pendingCode;
                                    continuationCount++;
                                } else                                          //This is not a continuation
                                    code = extractSegment(paramString3, "[1c]", 1, 1); //Get the Message Code (T00, T12, A01, etc)

                                pendingCode = "";
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A string index error while reading field 0 is logged, and the message is
                    // still written with whatever code was found, which may be empty.
                    exceptionLog(ex);
                }
            }

            //Sensitive data masking
            if (code.compareTo("T00") != 0 && code.compareTo("T02") != 0 && code.compareTo("T04") != 0 && code.compareTo("T06") != 0 && code.compareTo("T08") != 0) {
                // Inside this branch every code except T00, T02, T04, T06 and T08 is handled: T12
                // here, then A31/A51, P02 and P05. Any other code, including an empty one, is
                // written unmasked.
                if (code.compareTo("T12") == 0) {
                    field = new String("");
                    // Field 4 is masked as a whole, keeping its last four characters, when any of
                    // its "[1f]" sub-fields 1 to 3 is longer than four characters; "abcdefgh"
                    // becomes "****efgh".
                    field = extractSegment(logMessage, "[1c]", 4, 1);
                    if (field.length() > 0) {
                        if (extractSegment(field, "[1f]", 1, 1).length() > 4)    //Length of sub-field 1 is > 4
                            logMessage = logMessage.replace(field, field.substring(0, field.length() - 4).replaceAll(".", "*") + field.substring(field.length() - 4));

                        if (extractSegment(field, "[1f]", 2, 1).length() > 4)     //Length of sub-field 2 is > 4
                            logMessage = logMessage.replace(field, field.substring(0, field.length() - 4).replaceAll(".", "*") + field.substring(field.length() - 4));

                        if (extractSegment(field, "[1f]", 3, 1).length() > 4)    //Length of sub-field 3 is > 4
                            logMessage = logMessage.replace(field, field.substring(0, field.length() - 4).replaceAll(".", "*") + field.substring(field.length() - 4));
                    }
                } else if (code.compareTo("A31") == 0 || code.compareTo("A51") == 0) {
                    // Counts the "[1c]" markers as the length lost by removing them, divided by
                    // the marker's four characters, so a segment 40 characters shorter without
                    // them has 10.
                    int fieldCount = (logMessage.length() - logMessage.replace("[1c]", "").length()) / 4;

                    //A message segment containing a large amount of data can be spread across 2 or more sent/received messages
                    if (field6Masked == 0) {
                        // A segment that is not a continuation and holds field 6 followed by a
                        // marker is read directly. The part of field 6 before "^" keeps its last
                        // four characters.
                        if (fieldCount > 6 && continuationCount == 0) {
                            field = extractSegment(logMessage, "[1c]", 6, 0);      //Get PAN field
                            if (field.length() > 4) {                                //Mask PAN
                                String panField = extractSegment(field, "^", 0, 1);
                                logMessage = logMessage.replace(panField, field.substring(0, panField.length() - 4).replaceAll(".", "*") + panField.substring(panField.length() - 4));
                            }

                            field6Masked = 1;
                        } else if ((fieldOffset + fieldCount) >= 6 && fieldOffset != 6) {
                            field = extractSegment(logMessage, "[1c]", 6 - fieldOffset, 1);
                            if (field.length() > 0) {
                                field = extractSegment(field, "[03]", 0, 1);       //Get PAN field
                                if (field.length() > 0) {
                                    String panField = extractSegment(field, "^", 0, 0);
                                    if (panField.isEmpty())
                                        logMessage = logMessage.replace(field, field.replaceAll(".", "*"));  //Don't know where the PAN is. Just mask the whole field
                                    else {
                                        if (panField.length() > 4)
                                            logMessage = logMessage.replace(panField, field.substring(0, panField.length() - 4).replaceAll(".", "*") + panField.substring(panField.length() - 4));

                                        field6Masked = 1;
                                    }
                                }
                            }
                        }
                    }

                    if (field7Masked == 0) {
                        if (fieldCount > 7 && continuationCount == 0) {
                            field = extractSegment(logMessage, "[1c]", 7, 0);
                            if (field.length() > 4) {
                                String pinBlock = extractSegment(field, "=", 0, 1);
                                logMessage = logMessage.replace(pinBlock, field.substring(0, pinBlock.length() - 4).replaceAll(".", "*") + pinBlock.substring(pinBlock.length() - 4));
                            }

                            field7Masked = 1;
                        } else if ((fieldOffset + fieldCount) >= 7 && fieldOffset != 7) {
                            field = extractSegment(logMessage, "[1c]", 7 - fieldOffset, 1);
                            if (field.length() > 0) {
                                String pinBlock = extractSegment(field, "[03]", 0, 1);
                                if (pinBlock.length() > 0) {
                                    // When the wanted field is index 0 of this segment it still
                                    // carries the receive prefix, so its 17 characters are dropped
                                    // before searching for "=".
                                    if (pinBlock.startsWith("Receive Message"))
                                        pinBlock = pinBlock.substring(17);

                                    String pinBlockValue = extractSegment(pinBlock, "=", 0, 0);
                                    if (pinBlockValue.isEmpty())
                                        logMessage = logMessage.replace(pinBlock, pinBlock.replaceAll(".", "*"));
                                    else {
                                        if (pinBlockValue.length() > 4)
                                            logMessage = logMessage.replace(pinBlockValue, pinBlock.substring(0, pinBlockValue.length() - 4).replaceAll(".", "*") + pinBlockValue.substring(pinBlockValue.length() - 4));

                                        field7Masked = 1;
                                    }
                                }
                            }
                        }
                    }

                    if (field8Masked == 0) {
                        // Field 8 follows the same two paths as field 7: a direct read up to "="
                        // in an uncontinued segment, or an offset read cut at "[03]" in a later
                        // one.
                        if (fieldCount > 8 && continuationCount == 0) {      //mask account number
                            field = extractSegment(logMessage, "[1c]", 8, 0);
                            if (field.length() > 4) {
                                String accountNumber = extractSegment(field, "=", 0, 1);
                                logMessage = logMessage.replace(accountNumber, field.substring(0, accountNumber.length() - 4).replaceAll(".", "*") + accountNumber.substring(accountNumber.length() - 4));
                            }

                            field8Masked = 1;
                        } else if ((fieldOffset + fieldCount) >= 8 && fieldOffset != 8) {
                            field = extractSegment(logMessage, "[1c]", 8 - fieldOffset, 1);
                            if (field.length() > 0) {
                                String accountNumber = extractSegment(field, "[03]", 0, 1);
                                if (accountNumber.length() > 0) {
                                    if (accountNumber.startsWith("Receive Message"))
                                        accountNumber = accountNumber.substring(17);

                                    String accountNumberValue = extractSegment(accountNumber, "=", 0, 0);
                                    if (accountNumberValue.isEmpty())
                                        logMessage = logMessage.replace(accountNumber, accountNumber.replaceAll(".", "*"));
                                    else {
                                        if (accountNumberValue.length() > 4)
                                            logMessage = logMessage.replace(accountNumberValue, accountNumber.substring(0, accountNumberValue.length() - 4).replaceAll(".", "*") + accountNumberValue.substring(accountNumberValue.length() - 4));

                                        field8Masked = 1;
                                    }
                                }
                            }
                        }
                    }

                    // Field 9 has no masked flag, so in a continued message it is masked again in
                    // every segment where fieldOffset plus fieldCount reaches 9.
                    if (fieldCount > 9 && continuationCount == 0) {     //mask triple track data
                        field = extractSegment(logMessage, "[1c]", 9, 1);
                        if (field.length() > 4) {
                            logMessage = logMessage.replace(field, field.substring(0, field.length() - 4).replaceAll(".", "*") + field.substring(field.length() - 4));
                        }
                    } else if ((fieldOffset + fieldCount) >= 9) {
                        field = extractSegment(logMessage, "[1c]", 9 - fieldOffset, 1);
                        if (field.length() > 0) {
                            String trackData = extractSegment(field, "[03]", 0, 1);
                            if (trackData.length() > 0) {
                                if (trackData.startsWith("Receive Message"))
                                    trackData = trackData.substring(17);

                                if (trackData.length() > 4)
                                    logMessage = logMessage.replace(trackData, trackData.substring(0, trackData.length() - 4).replaceAll(".", "*") + trackData.substring(trackData.length() - 4));
                            }
                        }
                    }

                    // The offset grows by one less than the marker count of each segment; segments
                    // with 5 and then 4 markers leave it at 4 and then 7.
                    fieldOffset = fieldOffset + fieldCount - 1;
                    if (pendingCode.length() == 0) {                 //Last segment of the message: start the next one afresh
                        fieldOffset = 0;
                        continuationCount = 0;
                        field6Masked = 0;
                        field7Masked = 0;
                        field8Masked = 0;
                    }
                } else if (code.equals("P02")) {
                    field = extractSegment(logMessage, "[03]", 0, 1);         //Get the portion of the message before the ETX character
                    field = extractSegment(field, "[1c]", paramString3.startsWith("Send Message") ? 2 : 3, 1);          //if this is the response message the account # is in field 3. if this is a request message, field 2.
                    // The account field is replaced outright by "***", which hides its length, and
                    // String.replace also replaces every other occurrence of the same text in the
                    // line.
                    if (field.length() > 0)
                        logMessage = logMessage.replace(field, "***");
                } else if (code.equals("P05") && logMessage.indexOf("P05") >= 0) // SAF Report
                {
                    // For a SAF report, "P05" is located in the text, the frame is cut at the
                    // first "[03]" after it, and field 4 counted from "P05" becomes "***" when it
                    // is longer than four characters.
                    int startPos = logMessage.indexOf("P05");
                    String sub = logMessage.substring(startPos, logMessage.length());

                    int endPos = sub.indexOf("[03]");

                    String msg = logMessage.substring(0, startPos + endPos);
                    startPos = msg.indexOf("P05");
                    msg = msg.substring(startPos, msg.length());

                    field = extractSegment(msg, "[1c]", 4, 1);

                    if (field.length() > 4)
                        logMessage = logMessage.replace(field, "***");
                }
            } else {
                // T00, T02, T04, T06 and T08 mask only sub-field 0 of field 4, keeping its last
                // four characters.
                field = extractSegment(logMessage, "[1c]", 4, 1);
                if (field.length() > 0) {
                    field = extractSegment(field, "[1f]", 0, 1);
                    if (field.length() > 0) {
                        if (field.length() > 4)
                            logMessage = logMessage.replace(field, field.substring(0, field.length() - 4).replaceAll(".", "*") + field.substring(field.length() - 4));
                    }
                }
            }

            // Only the ERROR and DEBUG ordinals produce a line, ERROR through realLog.error and
            // DEBUG through realLog.info. Other levels that pass the filter write nothing but
            // still trigger the cleanup below.
            if (paramInt1 == LogSetting.LOGLEVEL.ERROR.ordinal()) {
                String str6 = "{" + logTag + "}"
                        + "ERROR:" + "[" + paramString1
                        + "-" + paramInt2 + " ] "
                        + paramString2
                        + " [ " + Thread.currentThread().getId() + " ] "
                       + "{" + PosLink.getCurrentCom() + "} "
                        + ":" + logMessage;
                realLog.error(str6);
            }

            if (paramInt1 == LogSetting.LOGLEVEL.DEBUG.ordinal()) {
                String str6 = "{" + logTag + "}"
                        + "DEBUG:" + "[" + paramString1
                        + "-" + paramInt2 + " ] "
                        + paramString2
                        + " [ " + Thread.currentThread().getId() + " ] "
                        + "{" + PosLink.getCurrentCom() + "} "
                        + ":" + logMessage;
                realLog.info(str6);
            }

            // Runs after every message that passed the early checks, whether or not a line was
            // written.
            realLog.deleteExpiredLog();
        }
    }

    /**
     * Returns the piece of str1 at zero-based index requestedMatch between str2 delimiters. A
     * piece closed by a delimiter is always returned, but the trailing piece after the last
     * delimiter is returned only when useEndOfString is 1. For "a[1c]b[1c]c", index 1 gives "b"
     * either way, while index 2 gives "c" with 1 and "" with 0; an index past the last piece gives
     * "".
     */
    private static String extractSegment(String str1, String str2, int requestedMatch, int useEndOfString) {
        int count;
        int startPoint;

        String field = new String("");

        int length = str2.length();
        count = 0;

        while (true) {
            startPoint = str1.indexOf(str2);
            if (startPoint == -1) {
                if (useEndOfString == 1) {
                    if (requestedMatch == count || requestedMatch == 0)
                        field = str1;
                    else
                        field = "";
                } else
                    field = "";

                break;
            } else {
                if (count == requestedMatch) {
                    field = str1.substring(0, startPoint);
                    break;
                } else {
                    str1 = str1.substring(startPoint + length);
                    count++;
                }
            }
        }

        return field;
    }

    /**
     * Returns "" when logging is off. Characters 32 to 127 are copied, and any other character is
     * written as its low eight bits in two lowercase hex digits inside brackets: character 28
     * gives 28 >> 4 = 1 and 28 & 15 = 12, so "[1c]". The prefix chosen by mode is what writeLog
     * tests for.
     */
    public static String Convert2Hex(String src, int mode) {        //mode = 0 Send, 1 Receive
        StringBuilder dest = new StringBuilder();

        if (!LogSetting.isLoggable()) {
            return "";
        }

        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (c >= 32 && c <= 127)
                dest.append(src.charAt(i));
            else {
                dest.append("[");
                dest.append(Integer.toHexString(src.charAt(i) >> 4 & 0xf));
                dest.append(Integer.toHexString(src.charAt(i) & 0xf));
                dest.append("]");
            }
        }

        if (mode == 0) {
            return "Send Message =" + dest.toString();
        } else {
            return "Receive Message =" + dest.toString();
        }
    }

    public static String convert2Hex(byte[] bytes, int offset, int len, int mode) {
        String str = "";
        try {
            // ISO-8859-1 maps each byte to one character from 0 to 255, so bytes above 127 come
            // out as bracketed hex. If decoding fails, the empty string is returned.
            str = Convert2Hex(new String(bytes, offset, len, "iso-8859-1"), mode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String _FILE_() {
        // Index 0 of a fresh Throwable's trace is this method itself, so index 1 is the caller
        // whose file name is returned; _LINE_ and _FUNC_ rely on the same offset.
        StackTraceElement eles[] = (new Throwable()).getStackTrace();

        return eles[1].getFileName();
    }

    public static int _LINE_() {
        StackTraceElement eles[] = (new Throwable()).getStackTrace();
        return eles[1].getLineNumber();
    }

    public static String _FUNC_() {
        StackTraceElement eles[] = (new Throwable()).getStackTrace();
        return eles[1].getMethodName();
    }

}
