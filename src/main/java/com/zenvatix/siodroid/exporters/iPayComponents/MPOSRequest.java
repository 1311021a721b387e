/*
 * Builds the key=value messages sent to the payment service and serializes them. Each static
 * factory starts a fresh request, sets PROTOCOL, VERSION, METHOD and SID first, then adds the keys
 * specific to its method, and returns the request. ToBytes then writes the entries in that
 * insertion order. REFERENCE is added only when the model's reference code is non-null and
 * non-empty. getRequest and setRequest give direct access to single entries, and toString gives a
 * log form that hides DATA.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import com.zenvatix.siodroid.exporters.iPayComponents.Models.DataModel;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"Convert2Diamond", "IOResourceOpenedButNotSafelyClosed", "unused"})
public class MPOSRequest
{
    // LinkedHashMap keeps insertion order, which fixes the order of lines in ToBytes. Setting an
    // existing key again replaces its value but keeps the key's first position.
    private Map<String, byte[]> mRequest;
    // Must stay declared before equalsSign, as eolSign must before eol, because field initializers
    // run top to bottom and the byte forms are built from these strings.
    private String equals = "=";
    private String eolSign = "\r\n";
    private byte[] equalsSign = equals.getBytes();
    private byte[] eol = eolSign.getBytes();

    public MPOSRequest()
    {
        mRequest = new LinkedHashMap<String, byte[]>();
    }

    public static MPOSRequest Activate(DataModel model)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "ACTIVATE".getBytes());
        // model.mSessionID must be non-null here, or getBytes throws, as in the other model-based
        // factories.
        request.setRequest("SID", model.mSessionID.getBytes());
        // Null and empty reference codes are both left out rather than sent as an empty value.
        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }
        return request;
    }

    public static MPOSRequest Update(DataModel model)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "UPDATE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());

        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }
        return request;
    }

    public static MPOSRequest Deactivate(DataModel model)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "DEACTIVATE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());

        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }
        return request;
    }

    // method is sent verbatim as METHOD. Only PRINT_EXT, compared ignoring case, also adds
    // PRINT_DATA, so model.mPrintData matters only for that method.
    public static MPOSRequest Print(DataModel model, String method)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", method.getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.Language(model.mLang).getBytes());


        if (method.equalsIgnoreCase("PRINT_EXT"))
        {
            request.setRequest("PRINT_DATA", model.mPrintData.getBytes());
        }

        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }
        return request;
    }

    public static MPOSRequest Purchase(DataModel model)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "PURCHASE".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());
        // AMOUNT is the model's text unchanged, while the currency code and receipt setting are
        // turned into text with String.valueOf.
        request.setRequest("AMOUNT", model.mSum.getBytes());
        request.setRequest("CURRENCY", String.valueOf(model.mCurrCode).getBytes());
        request.setRequest("LANG", MPOSRequest.Language(model.mLang).getBytes());
        request.setRequest("PRINT_RECEIPT", String.valueOf(model.mReceiptConfiguration).getBytes());
        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }

        return request;
    }

    // Takes every variable value as bytes and stores it unchanged, so the caller controls the
    // encoding of METHOD, SID, STAGE and DATA.
    public static MPOSRequest HostData(byte[] transactionType, byte[] sid, byte[] response, byte[] method)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", method);
        request.setRequest("SID", sid);
        request.setRequest("STAGE", transactionType);
        request.setRequest("DATA", response);
        return request;
    }

    // SID is the new session ID passed in, and SID_ORIGINAL is model.mSessionID. A null newSID
    // goes through String.valueOf and is sent as the text null.
    public static MPOSRequest Reversal(DataModel model, String newSID, String oldSID)
    {
        MPOSRequest request = new MPOSRequest();
        int reason = model.mReason;

        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "REVERSAL".getBytes());
        request.setRequest("SID", String.valueOf(newSID).getBytes());
        request.setRequest("SID_ORIGINAL", model.mSessionID.getBytes());
        request.setRequest("REASON", String.valueOf(reason).getBytes());
        request.setRequest("AMOUNT", model.mSum.getBytes());
        request.setRequest("LANG", MPOSRequest.Language(model.mLang).getBytes());
        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }

        return request;
    }

    public static MPOSRequest Refund(DataModel model)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "REFUND".getBytes());
        request.setRequest("SID", model.mSessionID.getBytes());
        request.setRequest("AMOUNT", model.mSum.getBytes());
        request.setRequest("CURRENCY", String.valueOf(model.mCurrCode).getBytes());
        request.setRequest("LANG", MPOSRequest.Language(model.mLang).getBytes());
        request.setRequest("PRINT_RECEIPT", String.valueOf(model.mReceiptConfiguration).getBytes());
        if (model.mRefCode != null)
        {
            if (!model.mRefCode.isEmpty())
            {
                request.setRequest("REFERENCE", model.mRefCode.getBytes());
            }
        }
        return request;
    }

    public static MPOSRequest GetTransactionStatus(String sessionID, int lang)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_STATUS".getBytes());
        request.setRequest("SID", sessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.Language(lang).getBytes());
        return request;
    }

    // Generates a fresh random UUID as SID for this call and puts the given sessionID in
    // SID_ORIGINAL. A null credential is sent as the text null because of String.valueOf.
    public static MPOSRequest CompleteTransaction(String sessionID, int rcptmode, String credential, int lang)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "COMPLETE_TX".getBytes());
        request.setRequest("SID", UUID.randomUUID().toString().getBytes());
        request.setRequest("SID_ORIGINAL", sessionID.getBytes());
        request.setRequest("RECEIPT_TYPE", String.valueOf(rcptmode).getBytes());
        request.setRequest("CREDENTIAL", String.valueOf(credential).getBytes());
        request.setRequest("LANG", MPOSRequest.Language(lang).getBytes());
        return request;
    }

    // The fingerprint bytes are stored as given, so they must be non-null before ToBytes is
    // called.
    public static MPOSRequest GetCertificate(String sessionID, byte[] pSecondaryFingerprint)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_CERTIFICATE".getBytes());
        request.setRequest("SID", sessionID.getBytes());
        request.setRequest("FINGERPRINT", pSecondaryFingerprint);
        return request;
    }

    public static MPOSRequest GetTransactionData(String sessionID, int lang)
    {
        MPOSRequest request = new MPOSRequest();
        request.setRequest("PROTOCOL", "IPP".getBytes());
        request.setRequest("VERSION", "106".getBytes());
        request.setRequest("METHOD", "GET_TRN_DATA".getBytes());
        request.setRequest("SID", sessionID.getBytes());
        request.setRequest("LANG", MPOSRequest.Language(lang).getBytes());
        return request;
    }

    // Writes each entry as key, '=', value, then CR LF. For example, the first two entries give
    // PROTOCOL=IPP\r\nVERSION=106\r\n. Values are written raw and unescaped. Every value must be
    // non-null, because value.length is read.
    public byte[] ToBytes()
    {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();

        for (Map.Entry<String, byte[]> item : mRequest.entrySet())
        {
            byte[] key = item.getKey().getBytes();
            outStr.write(key, 0, key.length);
            outStr.write(equalsSign, 0, equalsSign.length);
            byte[] value = item.getValue();
            outStr.write(value, 0, value.length);
            // eol is always the two bytes CR and LF, so writing exactly 2 bytes covers it.
            outStr.write(eol, 0, 2);
        }
        return outStr.toByteArray();
    }

    // Replaces the DATA value, matched ignoring case, with a placeholder. Other values are decoded
    // as text with the platform charset.
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("MPOSResponse\r\n");
        s.append("{\r\n");
        for (Map.Entry<String, byte[]> item : mRequest.entrySet())
        {
            s.append("\tKey = ");
            s.append(item.getKey());
            if (item.getKey().equalsIgnoreCase("DATA"))
            {
                s.append(", Value = Crypt Data");
            }
            else
            {
                s.append(", Value = ");
                s.append(new String(item.getValue()));
            }
            s.append(";\r\n");
        }
        s.append("}\r\n");
        return s.toString();
    }

    // Returns null for an absent key, unlike MPOSResponse.getResponse, which returns an empty
    // array.
    public byte[] getRequest(String key)
    {
        if (mRequest.containsKey(key))
        { return mRequest.get(key); }
        else
        { return null; }
    }

    public void setRequest(String key, byte[] value)
    {
        mRequest.put(key, value);
    }

    // Ignores its argument and returns EN for every language id, so every LANG entry sent is EN.
    private static String Language(int Idlanguage)
    {
        return "EN";
    }
}
