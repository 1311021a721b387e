/*
 * Returns a board id string for a terminal model by choosing among the citaq, chdroid and ecoplus
 * readers.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.compliant.chdroid.motherbordDevice;
import com.zenvatix.siobase.common.pCompliant;

public class motherboardDevice {

    public static String getMotherboardId(pCompliant.InternalDeviceEnum ideDevice) {

        // The default label comes first but still matches only models without a case below,
        // because case order does not affect switch matching in Java.
        switch (ideDevice) {
            default:
                // Fall back to the Citaq board id, null if unavailable
                try {
                    return com.zenvatix.compliant.citaq.motherboardDevice.GetBoardIdStr();
                } catch (Exception ex) {

                }

                return null;

            // The same citaq call here is not wrapped, so its exceptions reach the caller instead
            // of turning into null as they do in the default branch.
            case CitaqV1:
            case SunmiK1:
            case SunmiT1:
            case SunmiT1Mini:
                return com.zenvatix.compliant.citaq.motherboardDevice.GetBoardIdStr();

            case CHDROID:
                return motherbordDevice.GetBoardIdStr();

            case EcoIntel:
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case CalsaTo_EcoPlus_8Core:
            case Calsato_Eco60:
            case Calsato_Econano:
                return com.zenvatix.compliant.ecoplus.motherboardDevice.GetBoardIdStr();
        }
    }



}
