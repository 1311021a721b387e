/*
 * Decodes Base64 request arguments and hands the result to cParte for printing. The language
 * argument is decoded, cleaned with cCommon.ClearJSONString and mapped to a numeric id by
 * fCommon.printLanguageGetKeyValue. The data argument is decoded, cleaned and deserialized with
 * Gson, as ParteData for a parte or TicketData for a receipt. Both methods reply with the text
 * "OK" in quotes plus a newline, with "Empty" when no data is given, or with an exception message.
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import org.json.JSONObject;
import org.zenvatix.base64.Base64;

public class fParte {

    public String PrintParte(String im, String ticketData) {
        try {
            // A null or empty im is passed through unchanged instead of being decoded. new
            // String(bytes) uses the platform default charset.
            String language = pBasics.isNotNullAndEmpty(im) ? cCommon.ClearJSONString(new String(Base64.decode(im))) : im;

            int languageId = fCommon.printLanguageGetKeyValue(language);

            // A null ticketData skips decoding and returns "Empty". Invalid Base64 is caught by
            // the outer catch, which returns that exception's message.
            if (ticketData != null) {
                String tData = cCommon.ClearJSONString(new String(Base64.decode(ticketData)));

                Gson gson = new GsonBuilder().create();

                ParteData td = null;
                try {
                    // Passing the text through JSONObject rejects anything that is not a JSON
                    // object. A parse failure is logged and its message returned.
                    td = gson.fromJson(new JSONObject(tData).toString(), ParteData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

                // When td is null nothing is printed.
                if (td != null)
                    cParte.PrintParte(td, languageId, true);
                // The reply is a quoted JSON string followed by a newline.
                return "\"OK\"\n";
            } else
                return "Empty";

        } catch (Exception ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }


    }

    /**
     * Follows the same steps as PrintParte, but deserializes TicketData and calls
     * cParte.PrintRecibo with only the data and language id.
     */
    public String PrintRecibo(String im, String ticketData) {
        try {
            String language = pBasics.isNotNullAndEmpty(im) ? cCommon.ClearJSONString(new String(Base64.decode(im))) : im;

            int languageId = fCommon.printLanguageGetKeyValue(language);

            if (ticketData != null) {
                String tData = cCommon.ClearJSONString(new String(Base64.decode(ticketData)));

                Gson gson = new GsonBuilder().create();

                TicketData td = null;
                try {
                    td = gson.fromJson(new JSONObject(tData).toString(), TicketData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

                if (td != null)
                    cParte.PrintRecibo(td, languageId);
                return "\"OK\"\n";
            } else
                return "Empty";

        } catch (Exception ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }


    }
}
