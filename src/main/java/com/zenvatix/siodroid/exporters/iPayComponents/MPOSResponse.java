/*
 * Parses a received key=value byte stream into an ordered map and exposes the entries by key.
 * Parse walks the bytes once as a small state machine. Ordinary lines end at CR LF, and
 * fingerprint values may contain '=' and stray CR or LF. DATA and CERT values are binary blocks
 * read by a two-byte length prefix. getResponse returns an empty array for absent keys.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"Convert2Diamond", "unused"})
public class MPOSResponse
{
    private Map<String, byte[]> mResponse;

    public MPOSResponse()
    {
        mResponse = new LinkedHashMap<String, byte[]>();
    }

    // dataReceived is an end index into values, not a count from start. A non-positive value, an
    // end past the array, or a start outside the array gives an empty response.
    public static MPOSResponse Parse(byte[] values, int start, int dataReceived)
    {
        MPOSResponse result = new MPOSResponse();
        if (values == null || values.length == 0)
        { return result; }

        if (dataReceived > 0 && start >= 0 && start <= values.length)
        {
            int end = dataReceived;

            if (end > values.length)
            { return result; }

            byte[] eol = "\r\n".getBytes();

            List<Byte> key = new ArrayList<Byte>();
            List<Byte> value = new ArrayList<Byte>();

            // lastIsEqualSign marks a fingerprint value, where later '=' bytes belong to the
            // value. isData switches to length-prefixed binary reading. hasKey says whether bytes
            // still go into the key, and previous holds the prior byte so CR LF can be detected.
            boolean lastIsEqualSign = false;
            boolean isData = false;
            boolean hasKey = true;
            byte previous = 0;
            int length = 2;

            for (int i = start; i < end; i++)
            {
                if (!isData && values[i] != '=' && values[i] != eol[0] && values[i] != eol[1])
                { //decodifica
                    if (hasKey)
                    { key.add(values[i]); }
                    else
                    {
                        value.add(values[i]);
                    }
                }
                else if (!isData && values[i] == '=')
                {//2º igual no define el valor
                    // A '=' inside a fingerprint value is kept, so FINGERPRINT=ab== stores ab==.
                    // For other keys a second '=' only re-runs this key check, and the byte is
                    // dropped.
                    if (lastIsEqualSign)
                    { value.add(values[i]); }
                    else
                    {
                        byte[] itemKey = ByteArray.toByteArray(key);
                        String strKey = new String(itemKey);
                        isData = strKey.equalsIgnoreCase("DATA") || strKey.equalsIgnoreCase("CERT");
                        lastIsEqualSign = strKey.equalsIgnoreCase("FINGERPRINT") ||
                                (strKey.equalsIgnoreCase("PRIMARY_FINGERPRINT")) ||
                                (strKey.equalsIgnoreCase("SECONDARY_FINGERPRINT")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT11")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT12")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT13")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT14")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT21")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT22")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT23")) ||
                                (strKey.equalsIgnoreCase("FINGERPRINT24"));
                        hasKey = false;
                    }
                }
                else if (!isData && previous == eol[0] && values[i] == eol[1])
                {
                    if (key.size() > 0)
                    {
                        byte[] itemKey = ByteArray.toByteArray(key);
                        result.setmResponse(new String(itemKey), ByteArray.toByteArray(value));
                    }
                    key.clear();
                    value.clear();
                    hasKey = true;
                    lastIsEqualSign = false;
                }
                else if (!isData)
                {
                    if (lastIsEqualSign && values[i] == '=')
                    { value.add(values[i]); }
                    else if (lastIsEqualSign && (i + 1 >= values.length || values[i + 1] != eol[1]))
                    { value.add(values[i]); }
                }
                else
                {
                    // Los dos primeros bytes del bloque indican su longitud en hexadecimal
                    value.add(values[i]);
                    // The two prefix bytes give the block's total length with the prefix included.
                    // For example, 0x00 0x10 gives 16, so 14 more bytes follow. A stated length
                    // below 2 ends the block right after the prefix.
                    if (value.size() == 2)
                    {
                        length = Integer.parseInt(MPOSCommunication.bytesToHex(ByteArray.toByteArray(value)), 16);
                    }
                    // The stored value keeps the two length bytes. The CR LF after the block then
                    // finds an empty key and stores nothing. A block cut short by end is not
                    // stored.
                    if (value.size() >= 2 && value.size() >= length)
                    {
                        if (key.size() > 0)
                        {
                            byte[] itemKey = ByteArray.toByteArray(key);
                            result.setmResponse(new String(itemKey), ByteArray.toByteArray(value));
                        }
                        key.clear();
                        value.clear();
                        hasKey = true;
                        lastIsEqualSign = false;
                        isData = false;
                    }
                }
                previous = values[i];
            }
        }
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("MPOSResponse\r\n");
        s.append("{\r\n");
        for (Map.Entry<String, byte[]> item : mResponse.entrySet())
        {
            s.append("\tKey = ");
            s.append(item.getKey());
            if ("DATA".equalsIgnoreCase(item.getKey()))
            { s.append(", Value = Crypt Data"); }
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


    // An absent key gives an empty array rather than null, so a missing entry shows up as length
    // zero.
    public byte[] getResponse(String key)
    {
        if (mResponse.containsKey(key))
        { return mResponse.get(key); }
        else
        { return new byte[0]; }
    }

    public void setmResponse(String key, byte[] value)
    {
        mResponse.put(key, value);
    }
}
