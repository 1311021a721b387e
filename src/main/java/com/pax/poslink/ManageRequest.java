/*
 * Carries the inputs of one management request as public mutable fields that callers fill in. The
 * constructor gives every String field a non-null value, mostly empty strings with a few fixed
 * defaults, and sets the three integer type selectors to -1, the same value the Parse methods
 * return for no match. The Parse methods turn a type name into a position in a POSLinkCommon name
 * table. ConvertSigToPic hands a hex signature and two image paths to SignaturePictureConverter.
 */
package com.pax.poslink;

public class ManageRequest {
    public int TransType;
    public int EDCType;
    public int Trans;
    public String VarName;
    public String VarValue;
    public String VarName1;
    public String VarValue1;
    public String VarName2;
    public String VarValue2;
    public String VarName3;
    public String VarValue3;
    public String VarName4;
    public String VarValue4;
    public String Title;
    public String Button1;
    public String Button2;
    public String Button3;
    public String Button4;
    public String DisplayMessage;
    public String DisplayMessage2;
    public String X;
    public String Y;
    public String W;
    public String H;
    public String ImagePath;
    public String ImageName;
    /**
     * An int rather than a String, starting at 0.
     */
    public int Upload;
    public String HRefNum;
    public String TimeOut;
    public String ThankYouTitle;
    public String ThankYouMessage1;
    public String ThankYouMessage2;
    public String ThankYouTimeOut;
    public String AccountNumber;
    public String EncryptionType;
    public String KeySlot;
    public String PinMinLength;
    public String PinMaxLength;
    public String NullPinFlag;
    public String PinAlgorithm;
    public String MagneticSwipeEntryFlag;
    public String ManualEntryFlag;
    public String ContactlessEntryFlag;
    public String ContactEMVEntryFlag;
    public String ScannerEntryFlag;
    public String ExpiryDatePrompt;
    public String EncryptionFlag;
    public String MINAccountLength;
    public String MAXAccountLength;
    public String InputType;
    public String DefaultValue;
    public String MINLength;
    public String MAXLength;
    public String FileName;
    public String SigSavePath;
    public String Amount;
    public String CashBackAmt;
    public String SurchargeAmt;
    public String TipAmt;
    public String TaxAmt;
    public String CurrencyCode;
    public String CountryCode;
    public String MerchantDecision;
    public String ExtData;
    public String OnlineAuthorizationResult;
    public String ResponseCode;
    public String AuthorizationCode;
    public String IssuerAuthenticationData;
    public String IssuerScript1;
    public String IssuerScript2;
    public String Message1;
    public String Message2;
    public String TLVType;
    public String TagList;
    public String EMVData;
    public String SAFMode;
    public String StartDateTime;
    public String EndDateTime;
    public String DurationInDays;
    public String MaxNumber;
    public String TotalCeilingAmount;
    public String CeilingAmountPerCardType;
    public String HALOPerCardType;
    public String SAFUploadMode;
    public String AutoUploadIntervalTime;
    public String DeleteSAFConfirmation;
    public String ButtonColor1;
    public String ButtonColor2;
    public String ButtonColor3;
    public String Text;
    public String ButtonKey1;
    public String ButtonKey2;
    public String ButtonKey3;
    public String EnableHardKey;
    public String HardKeyList;
    public String LastReceipt;
    public String RefNum;
    public String ECRRefNum;
    public String PrintCopy;
    public String PrintData;
    public String TopDown;
    public String TaxLine;
    public String TotalLine;
    public String ImageDescription;
    public String ItemData;

    public ManageRequest() {
        // -1 is outside every result a Parse method returns on a match (1 or more for
        // ParseTransType, 0 or more for the other two), so an unset type stays distinguishable
        // from a matched one.
        TransType = -1;
        EDCType = -1;
        Trans = -1;
        VarName = "";
        VarValue = "";
        VarName1 = "";
        VarValue1 = "";
        VarName2 = "";
        VarValue2 = "";
        VarName3 = "";
        VarValue3 = "";
        VarName4 = "";
        VarValue4 = "";
        Title = "";
        Button1 = "";
        Button2 = "";
        Button3 = "";
        Button4 = "";
        DisplayMessage = "";
        DisplayMessage2 = "";
        X = "";
        Y = "";
        W = "";
        H = "";

        ImagePath = "";
        ImageName = "";
        Upload = 0;

        HRefNum = "";
        TimeOut = "";
        ThankYouTitle = "";
        ThankYouMessage1 = "";
        ThankYouMessage2 = "";
        ThankYouTimeOut = "";

        AccountNumber = "";
        // Unlike most fields, these start with fixed text rather than empty strings, and nothing
        // in this class validates them.
        EncryptionType = "1";
        KeySlot = "";
        PinMinLength = "";
        PinMaxLength = "";
        NullPinFlag = "";
        PinAlgorithm = "";

        MagneticSwipeEntryFlag = "0";
        ManualEntryFlag = "0";
        ContactlessEntryFlag = "0";
        ContactEMVEntryFlag = "0";
        ScannerEntryFlag = "0";
        ExpiryDatePrompt = "0";
        EncryptionFlag = "0";
        // The account length bounds start at "10" and "19", and the general input bounds below at
        // "0" and "32". Being strings, nothing here keeps the minimum below the maximum.
        MINAccountLength = "10";
        MAXAccountLength = "19";

        InputType = "0";
        DefaultValue = "";
        MINLength = "0";
        MAXLength = "32";

        FileName = "";
        SigSavePath = "";
        Amount = "";
        CashBackAmt = "";
        SurchargeAmt = "";

        TipAmt = "";
        TaxAmt = "";
        // Kept as strings, which preserves the leading zero of "0840" that an int would drop; the
        // two fields are independent.
        CurrencyCode = "0840";
        CountryCode = "0840";
        MerchantDecision = "";
        ExtData = "";

        OnlineAuthorizationResult = "";
        ResponseCode = "";
        AuthorizationCode = "";
        IssuerAuthenticationData = "";
        IssuerScript1 = "";
        IssuerScript2 = "";
        Message1 = "";
        Message2 = "";

        TLVType = "";
        TagList = "";
        EMVData = "";

        SAFMode = "";
        StartDateTime = "";
        EndDateTime = "";
        DurationInDays = "";
        // Starts at "9999", while the other SAF limits start empty.
        MaxNumber = "9999";
        TotalCeilingAmount = "";
        CeilingAmountPerCardType = "";
        HALOPerCardType = "";
        SAFUploadMode = "";
        AutoUploadIntervalTime = "";
        DeleteSAFConfirmation = "0";

        ButtonColor1 = "";
        ButtonColor2 = "";
        ButtonColor3 = "";

        Text = "";
        ButtonKey1 = "";
        ButtonKey2 = "";
        ButtonKey3 = "";
        EnableHardKey = "0";
        HardKeyList = "";

        LastReceipt = "";
        RefNum = "";
        ECRRefNum = "";

        PrintCopy = "";
        PrintData = "";
        TopDown = "";
        TaxLine = "";
        TotalLine = "";
        ImageDescription = "";
        ItemData = "";
    }

    /**
     * Compares the trimmed input with each trimmed entry of POSLinkCommon.manageTransTypes and
     * returns the position plus one, so a match at index 0 gives 1; it returns -1 if nothing
     * matches. The pre-increment in the return is what makes the result 1-based.
     */
    public int ParseTransType(String TT) {
        for (int i = 0; i < POSLinkCommon.manageTransTypes.length; ++i) {
            if (TT.trim().compareTo(POSLinkCommon.manageTransTypes[i].trim()) == 0) {
                return ++i;
            }
        }

        return -1;
    }

    /**
     * Uses the same trimmed, exact, case-sensitive comparison against POSLinkCommon.edcTypes, but
     * returns the 0-based index, so a match at index 0 gives 0 where ParseTransType would give 1.
     */
    public int ParseEDCType(String ET) {
        for (int i = 0; i < POSLinkCommon.edcTypes.length; ++i) {
            if (ET.trim().compareTo(POSLinkCommon.edcTypes[i].trim()) == 0) {
                return i; //Return matched position in array
            }
        }

        return -1;
    }

    /**
     * Works like ParseEDCType but searches POSLinkCommon.transTypes; if the table holds
     * duplicates, the first matching entry wins.
     */
    public int ParseTrans(String T) {
        for (int i = 0; i < POSLinkCommon.transTypes.length; ++i) {
            if (T.trim().compareTo(POSLinkCommon.transTypes[i].trim()) == 0) {
                return i; //Return matched position in array
            }
        }

        return -1;
    }

    /**
     * Returns whatever SignaturePictureConverter.convert returns for the hex signature and the
     * input and output image paths; this class adds no checks of its own.
     */
    public int ConvertSigToPic(String sig_hex, String inImagePath, String outputImagePath) {
        return SignaturePictureConverter.convert(sig_hex, inImagePath, outputImagePath);
    }
}
