/*
 * Holds the result fields of one management request as public mutable strings for callers to read.
 */
package com.pax.poslink;

public class ManageResponse {
    public String ResultCode;
    public String ResultTxt;
    public String SN;
    public String VarValue;
    public String VarValue1;
    public String VarValue2;
    public String VarValue3;
    public String VarValue4;
    public String ButtonNum;
    public String SigFileName;
    public String PinBlock;
    public String KSN;
    public String EntryMode;
    public String Track1Data;
    public String Track2Data;
    public String Track3Data;
    public String PAN;
    public String ExpiryDate;
    public String QRCode;
    public String Text;
    public String EMVData;
    public String ExtData;
    public String AuthorizationResult;
    public String SignatureFlag;
    public String TagList;
    public String ModelName;
    public String PrimaryFirmVersion;
    public String MacAddress;
    public String LinesPerScreen;
    public String CharsPerLine;
    public String Status;

    /**
     * Every field starts as an empty string rather than null, so a reader can call string methods
     * on any field that was never assigned.
     */
    public ManageResponse() {
        ResultCode = "";
        ResultTxt = "";
        SN = "";
        VarValue = "";
        VarValue1 = "";
        VarValue2 = "";
        VarValue3 = "";
        VarValue4 = "";

        ButtonNum = "";

        SigFileName = "";
        PinBlock = "";
        KSN = "";

        EntryMode = "";
        Track1Data = "";
        Track2Data = "";
        Track3Data = "";
        PAN = "";
        ExpiryDate = "";

        QRCode = "";
        Text = "";

        EMVData = "";

        ExtData = "";
        AuthorizationResult = "";
        SignatureFlag = "";
        TagList = "";

        ModelName = "";
        PrimaryFirmVersion = "";
        MacAddress = "";
        LinesPerScreen = "";
        CharsPerLine = "";

        Status = "";

    }

}
