/*
 * Maps a unit code to whether its quantities take decimals and to the short label printed for it.
 * Null or empty codes are handled as "U".
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

public class cCodigoUnidadesLiteral {

    public static boolean getHasDecimals(String unidad){

        // After this default, an empty code gives false and "U", the same as any unlisted code.
        if (!pBasics.isNotNullAndEmpty(unidad)) unidad="U";

        switch (unidad){
            case "P":
            case "M":
            case "V":
            case "T":
                return true;
            default:
                return false;
        }

    }
    public static String getLiteral(String unidad){

        if (!pBasics.isNotNullAndEmpty(unidad)) unidad="U";

        switch (unidad){
            case "P":
                return "kg";
            case "M":
                return "m";
            case "V":
                return "L";
            case "T":
                return "T";
            default:
                return "U";
        }

    }

}
