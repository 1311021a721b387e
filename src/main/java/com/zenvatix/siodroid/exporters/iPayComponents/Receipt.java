/*
 * Builds a fixed-width text receipt from an MPOSResponse as a list of lines. Make clears earlier
 * lines, then appends the header, card, item and footer sections in that order. Each section
 * writes through the TextLine helpers, which pad, center or truncate text to mLineChars (30 by
 * default). Labels are public static fields shared by every instance, so changing one changes
 * every receipt built afterward. toString renders the collected lines. Set the line width and the
 * banner flag before calling Make, because both are read while the lines are built.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Receipt {

    /**
     * These labels are static and mutable, so reassigning one, for example to translate it,
     * affects every Receipt built after that point.
     */
    public static String TransactionLocalizedString = "Transaction Is";
    public static String ApprovedLocalizedString = "Approved";
    public static String DeclinedLocalizedString = "Declined";
    public static String InvoiceLocalizedString = "Invoice";
    public static String AuthCodeLocalizedString = "Auth Code";
    public static String RRNLocalizedString = "RRN";
    public static String AIDLocalizedString = "AID";
    public static String DateLocalizedString = "Date";
    public static String TimeLocalizedString = "Time";
    public static String ThankYouLocalizedString = "Thank You!";
    public static String AcceptMessageLocalizedString = "I accept the transaction";
    public static String PurchaseLocalizedString = "Purchase";
    public static String ReversalLocalizedString = "Reversal";
    public static String RefundLocalizedString = "Refund";
    public static String CardNumberLocalizedString = "Card Number";
    public static String AmountLocalizedString = "Amount";
    public static String MerchantIDLocalizedString = "Merchant ID";
    public static String TerminalIDLocalizedString = "Terminal ID";
    public static String RetainReceiptLocalizedString = "Retain Receipt";
    public static String NoSignRequiredLocalizedString = "Signature is not required";
    public static String SignLocalizedString = "Sign";
    public static String VerifiedByPIN = "Verified by PIN";

    /**
     * Holds the output lines, rebuilt by each Make; mLineChars is the target width that every
     * helper pads or truncates to.
     */
    private List<String> mReceiptLines;
    private int mLineChars;
    private boolean mShowIPayName;

    public Receipt() {
        mReceiptLines = new ArrayList<String>();
        mLineChars = 30;
        mShowIPayName = false;
    }

    /**
     * Each response field is turned into a String before formatting. The previous receipt's lines
     * are discarded, so one instance can be reused for several transactions.
     */
    public void Make(MPOSResponse aResponse) {
        // Clear List
        mReceiptLines.clear();

        // Build The Receipt.
        ReceiptHeader(new String(aResponse.getResponse("MERCHANT_NAME")), new String(aResponse.getResponse("MERCHANT_AL1")), new String(aResponse.getResponse("MERCHANT_AL2")),
                new String(aResponse.getResponse("TERMINAL_ID")), new String(aResponse.getResponse("MERCHANT_ID")), new String(aResponse.getResponse("TX_DATE_LOCAL")), new String(aResponse.getResponse("TX_TIME_LOCAL")));
        ReceiptCard(new String(aResponse.getResponse("AID_NAME")), new String(aResponse.getResponse("PAN_MASKED")), new String(aResponse.getResponse("EMBOSS_NAME")));
        // The method label comes from MethodName, and the amount and currency are decoded from
        // their raw bytes through ByteArray.
        ReceiptItem(MethodName(new String(aResponse.getResponse("METHOD")), new String(aResponse.getResponse("LAST_TX_TYPE"))), ByteArray.byteArrayToFloat(aResponse.getResponse("AMOUNT")), ByteArray.byteArrayToInt(aResponse.getResponse("CURRENCY")));
        // The receipt says Approved only when APPROVAL equals "00", ignoring case. A
        // SIGNATURE_NOT_REQ value of exactly 1 means no signature line. The thank-you text gets a
        // space on each side so it stands apart from the asterisks around it.
        ReceiptFooter((new String(aResponse.getResponse("APPROVAL"))).equalsIgnoreCase("00"), ByteArray.byteArrayToInt(aResponse.getResponse("SIGNATURE_NOT_REQ")) == 1, new String(aResponse.getResponse("AUTH_CODE")), new String(aResponse.getResponse("RRN")), new String(aResponse.getResponse("STAN")), new String(aResponse.getResponse("AID")), " " + ThankYouLocalizedString + " ");
    }

    /**
     * PURCHASE, REVERSAL and REFUND map straight to their labels. GET_TRN_DATA looks at the last
     * transaction type instead ("00", "02", "20"), and an unknown type gives "", which prints as a
     * blank centered line. Any other method returns null, and ReceiptItem then omits the line.
     */
    private String MethodName(String aMETHOD, String aTXTYPE) {
        // Method Name.
        if (aMETHOD.equalsIgnoreCase("PURCHASE"))
            return PurchaseLocalizedString;
        else if (aMETHOD.equalsIgnoreCase("REVERSAL"))
            return ReversalLocalizedString;
        else if (aMETHOD.equalsIgnoreCase("REFUND"))
            return RefundLocalizedString;
        else if (aMETHOD.equalsIgnoreCase("GET_TRN_DATA")) {
            if (aTXTYPE.equalsIgnoreCase("00"))
                return PurchaseLocalizedString;
            else if (aTXTYPE.equalsIgnoreCase("02"))
                return ReversalLocalizedString;
            else if (aTXTYPE.equalsIgnoreCase("20"))
                return RefundLocalizedString;
            else
                return "";
        } else
            return null;
    }

    private void ReceiptHeader(String aMERCHANT_NAME, String aMERCHANT_AL1, String aMERCHANT_AL2
            , String aTERMINAL_ID, String aMERCHANT_ID, String aTX_DATE_LOCAL, String aTX_TIME_LOCAL) {
        // When the flag is set, an optional banner is printed first, framed by blank lines.
        if (mShowIPayName) {
            TextLine(" ");
            TextLineAlignCenter("iPayWallet");
            TextLine(" ");
        }

        TextLineRepeatChar('=');
        TextLineAlignCenter(aMERCHANT_NAME);
        TextLineRepeatChar('=');
        TextLineAlignLeft(aMERCHANT_AL1);
        TextLineAlignLeft(aMERCHANT_AL2);
        // This is the label-value row pattern used throughout. The label is padded to the width
        // minus the value's length, then the value is appended so it ends at the right edge. With
        // width 30 and an 8-character terminal ID, the label is padded to 22 characters and the
        // row is exactly 30.
        TextLine(TruncateAt(padRight(TerminalIDLocalizedString, mLineChars - aTERMINAL_ID.length()), mLineChars - aTERMINAL_ID.length()) + aTERMINAL_ID);
        TextLine(TruncateAt(padRight(MerchantIDLocalizedString, mLineChars - aMERCHANT_ID.length()), mLineChars - aMERCHANT_ID.length()) + aMERCHANT_ID);
        // The year comes from the device clock because the date field supplies only four
        // characters. The first two characters are printed second and the next two first, followed
        // by the current year. Input shorter than four characters leaves the date empty, so the
        // row shows only the label.
        int lYear = Calendar.getInstance().get(Calendar.YEAR);
        String lDate = "";
        String lTime = "";
        if (aTX_DATE_LOCAL.length() >= 4)
            lDate = String.format("%s/%s/%s", aTX_DATE_LOCAL.substring(2, 4), aTX_DATE_LOCAL.substring(0, 2), lYear);
        TextLine(TruncateAt(padRight(DateLocalizedString, mLineChars - lDate.length()), mLineChars - lDate.length()) + lDate);
        // Time arrives as six digits and is split into colon-separated pairs, so "093015" prints
        // as "09:30:15"; shorter input leaves the time empty.
        if (aTX_TIME_LOCAL.length() >= 6)
            lTime = String.format("%s:%s:%s", aTX_TIME_LOCAL.substring(0, 2), aTX_TIME_LOCAL.substring(2, 4), aTX_TIME_LOCAL.substring(4, 6));
        TextLine(TruncateAt(padRight(TimeLocalizedString, mLineChars - lTime.length()), mLineChars - lTime.length()) + lTime);
    }

    private void ReceiptCard(String aAID_NAME, String aPAN_MASKED, String aEMBOSS_NAME) {
        TextLine(" ");
        // The AID name and its trailing blank line appear only when the name is non-empty.
        if (aAID_NAME != null && !aAID_NAME.isEmpty()) {
            TextLineAlignCenter(aAID_NAME);
            TextLine(" ");
        }
        // Only the last four characters of PAN_MASKED are shown after a fixed masked prefix; if it
        // is shorter than four, all sixteen positions stay X.
        String lPAN = "XXXX-XXXX-XXXX-" + "XXXX";
        if (aPAN_MASKED.length() >= 4)
            lPAN = "XXXX-XXXX-XXXX-" + aPAN_MASKED.substring(aPAN_MASKED.length() - 4);
        TextLineAlignLeft(CardNumberLocalizedString);
        TextLineAlignLeft(lPAN);
        TextLineAlignLeft(aEMBOSS_NAME);
    }

    private void ReceiptItem(String aMETHOD, float aAMOUNT, int aCURRENCY) {
        TextLine(" ");
        if (aMETHOD != null) {
            TextLineAlignCenter(aMETHOD);
        }
        TextLine(" ");
        // String.valueOf(float) gives no fixed decimals, so 12.5f prints as "12.5". The trailing
        // space keeps the amount one column in from the right edge.
        String lAMOUNT = String.valueOf(aAMOUNT) + " ";
        TextLine(TruncateAt(padRight(AmountLocalizedString, mLineChars - lAMOUNT.length()), mLineChars - lAMOUNT.length()) + lAMOUNT);
    }

    private void ReceiptFooter(boolean aAPPROVED, boolean aSIGNATURE_NO_REQ, String aAUTH_CODE, String aRRN, String aSTAN, String aAID, String aThankYouMessage) {
        TextLine(" ");
        TextLineAlignCenter(AcceptMessageLocalizedString);
        TextLine(" ");
        // When a signature is needed, the label is followed by dots up to the full width: "Sign"
        // plus 26 dots at width 30.
        if (aSIGNATURE_NO_REQ) {
            TextLineAlignLeft(NoSignRequiredLocalizedString);
            TextLine(VerifiedByPIN);
        } else {
            String lS = "";
            for (int i = 0; i < mLineChars - SignLocalizedString.length(); i++)
                lS += ".";
            TextLine(SignLocalizedString + lS);
            TextLine(" ");
        }

        String lApproved = ApprovedLocalizedString;
        if (aAPPROVED == false)
            lApproved = DeclinedLocalizedString;

        TextLine(TruncateAt(padRight(TransactionLocalizedString, mLineChars - lApproved.length()), mLineChars - lApproved.length()) + lApproved);
        TextLine(TruncateAt(padRight(InvoiceLocalizedString, mLineChars - aSTAN.length()), mLineChars - aSTAN.length()) + aSTAN);
        TextLine(TruncateAt(padRight(AuthCodeLocalizedString, mLineChars - aAUTH_CODE.length()), mLineChars - aAUTH_CODE.length()) + aAUTH_CODE);
        TextLine(TruncateAt(padRight(RRNLocalizedString, mLineChars - aRRN.length()), mLineChars - aRRN.length()) + aRRN);
        // The AID row is printed only when an AID is present.
        if (aAID != null && !aAID.isEmpty())
            TextLine(TruncateAt(padRight(AIDLocalizedString, mLineChars - aAID.length()), mLineChars - aAID.length()) + aAID);
        TextLine(" ");
        TextLineAlignCenter(RetainReceiptLocalizedString);
        TextLine(" ");
        String lTempAstersk = "";
        for (int i = 0; i < mLineChars; i++) {
            lTempAstersk += "*";
        }
        StringBuilder lSB = new StringBuilder(lTempAstersk);
        // insert adds characters rather than replacing them, so the line grows beyond the width
        // and TextLine cuts it back. A 12-character message gives index 9 and a 42-character line,
        // which is trimmed to 9 asterisks, the message, then 9 asterisks.
        int lIndex = (mLineChars - aThankYouMessage.length()) / 2;
        lSB.insert(lIndex, aThankYouMessage);
        TextLine(lSB.toString());
        TextLineRepeatChar('*');
    }

    /**
     * Long text is truncated, but short text is stored as-is without padding.
     */
    private void TextLine(String aText) {
        if (aText.length() > mLineChars)
            mReceiptLines.add(TruncateAt(aText, mLineChars));
        else
            mReceiptLines.add(aText);
    }

    /**
     * Short text is padded with spaces on the right to the full width; text at or over the width
     * goes through TextLine to be truncated.
     */
    private void TextLineAlignLeft(String aText) {
        if (aText.length() < mLineChars)
            mReceiptLines.add(padRight(aText, mLineChars));
        else
            TextLine(aText);
    }

    /**
     * Short text is padded on the left so it ends at the right edge; longer text is truncated
     * through TextLine.
     */
    private void TextLineAlignRight(String aText) {
        if (aText.length() < mLineChars)
            mReceiptLines.add(padLeft(aText, mLineChars));
        else
            TextLine(aText);
    }

    /**
     * Builds a full-width run of spaces, inserts the text at the centering offset, and lets
     * TextLine trim the excess. "Invoice" (7 characters) at width 30 gets offset 11, producing 11
     * spaces, the text and 12 spaces.
     */
    private void TextLineAlignCenter(String aText) {
        if (aText.length() < mLineChars) {
            int lCenterPosition = (mLineChars - aText.length()) / 2;
            String lS = "";
            for (int i = 0; i < mLineChars; i++)
                lS += " ";
            StringBuilder lSB = new StringBuilder(lS);
            lSB.insert(lCenterPosition, aText);
            TextLine(lSB.toString());
        } else
            TextLine(aText);
    }

    private void TextLineRepeatChar(char aChar) {
        String lS = "";
        for (int i = 0; i < mLineChars; i++)
            lS += aChar;
        mReceiptLines.add(lS);
    }

    /**
     * Returns the first aMax characters when the string is longer, otherwise the string unchanged.
     */
    private String TruncateAt(String aString, int aMax) {
        if (aString.length() > aMax)
            return aString.substring(0, aMax);
        return aString;
    }

    @Override
    public String toString() {
        // Each line is wrapped between "Receipt {" and "}", with a tab indent and a CRLF ending;
        // an empty receipt prints just the braces.
        StringBuilder lSB = new StringBuilder();
        lSB.append("Receipt\r\n");
        lSB.append("{\r\n");
        for (int i = 0; i < mReceiptLines.size(); i++) {
            String lS = mReceiptLines.get(i);
            lSB.append("\t");
            lSB.append(lS);
            lSB.append("\r\n");
        }
        lSB.append("}\r\n");
        return lSB.toString();
    }

    public static String padRight(String s, int n) {
        // The width is built into the format pattern, so the string is left-justified and padded
        // with spaces to n characters; longer strings are not shortened.
        return String.format("%1$-" + n + "s", s);
    }

    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    public boolean getmShowIPayName() {
        return mShowIPayName;
    }

    public void setmShowIPayName(boolean aShowIPayName) {
        this.mShowIPayName = aShowIPayName;
    }

    public int getmLineChars() {
        return mLineChars;
    }

    /**
     * A new width affects only the next Make; lines already built keep their old width.
     */
    public void setmLineChars(int aLineChars) {
        this.mLineChars = aLineChars;
    }
}
