/*
 * Identifies which point-of-sale hardware the app runs on, and converts that identity to and from
 * a short uppercase text code. getDeviceIdentifier runs a series of pBasics model checks and turns
 * the first match into an InternalDeviceEnum constant. getCodeFromIdentifier maps a constant to
 * its code, and getIdentificerFromCode tests a string against each of those codes to map it back.
 * Every constant except Unknown has a code that the reverse lookup tests for. The class holds no
 * fields, and all of its methods are static.
 */
package com.zenvatix.siobase.common;

public class pCompliant {

    /**
     * Device models known to the app; Unknown is the fallback when detection or parsing finds no
     * match. The constant names differ from their text codes, e.g. CalsaTo_EcoPlus_8Core has the
     * code CALSATO_ECOPLUS_8CORE, so a new constant needs a case in both conversion methods.
     */
    public enum InternalDeviceEnum{
        Unknown,
        Calsato_EcoPlus,
        Calsato_EcoPlus_A9,
        Calsato_Dynamic_A9_10inch,
        Calsato_Dynamic_A9_15inch,
        SAP4000,
        CHDROID,
        Citaq,
        Zonerich,
        P2C,
        FLYTECH,
        CalsaTo_EcoPlus_8Core,
        CitaqV1,
        SunmiT1,
        Citaq2I,
        Casio_VX200,
        Casio_VX7000,
        Apexa,
        P2CIntel,
        SunmiT1Mini,
        EcoIntel,
        Velopos,
        Calsato_Econano,
        Pelribex_DCR,
        Pelribex_APEXA,
        SAM4SINTEL,
        Calsato_Eco60,
        INGENICO_AXIUM_D7,
        SunmiK1,
        AEVI,
        INGENICO_APOS,
    }

    /**
     * Runs the pBasics checks in this fixed order and returns the constant for the first one that
     * is true, so if two checks could both hold on one device, the earlier one decides. AEVI and
     * Calsato_Dynamic_A9_15inch are never returned here; they can only come from
     * getIdentificerFromCode.
     */
    public static InternalDeviceEnum getDeviceIdentifier(){
        if (pBasics.isECOPLUS()) {
            return InternalDeviceEnum.Calsato_EcoPlus;
        }else if (pBasics.isECOPLUSA9()) {
            return InternalDeviceEnum.Calsato_EcoPlus_A9;
        }else if (pBasics.isECOPLUSOCTACORE()) {
            return InternalDeviceEnum.CalsaTo_EcoPlus_8Core;
        }else if (pBasics.isECOPLUS66()) {
            return InternalDeviceEnum.CalsaTo_EcoPlus_8Core;
        }else if (pBasics.isDYNAMICA910inch()){
            return InternalDeviceEnum.Calsato_Dynamic_A9_10inch;
        }else if (pBasics.isECONANO()){
            return InternalDeviceEnum.Calsato_Econano;
        } else if (pBasics.isECO60()){
            return InternalDeviceEnum.Calsato_Eco60;
        }else if (pBasics.isSAM4S_SAP4000()){
            return InternalDeviceEnum.SAP4000;
        } else if (pBasics.isCHDROID()){
            return InternalDeviceEnum.CHDROID;
        }else if (pBasics.isCitaqH() || pBasics.isCitaqV()){
            if (pBasics.isCitaqV2inches()) {
                return InternalDeviceEnum.Citaq2I;
            }else{
                return InternalDeviceEnum.Citaq;
            }
        }else if (pBasics.isCitaqV1()){
            return InternalDeviceEnum.CitaqV1;
        }else if (pBasics.isSunmiT1()){
            return InternalDeviceEnum.SunmiT1;
        }else if (pBasics.isSunmiK1()){
            return InternalDeviceEnum.SunmiK1;
        }else if (pBasics.isSunmiT1Mini()){
            return InternalDeviceEnum.SunmiT1Mini;
        }else if (pBasics.isZONERICH()){
            return InternalDeviceEnum.Zonerich;
        }else if (pBasics.isP2C()){
            return InternalDeviceEnum.P2C;
        }else if (pBasics.isFLYTECH()){
            return InternalDeviceEnum.FLYTECH;
        }else if (pBasics.isVX200()){
            return InternalDeviceEnum.Casio_VX200;
        }else if (pBasics.isVR7000()){
            return InternalDeviceEnum.Casio_VX7000;
        }else if (pBasics.isApexa()) {
            return InternalDeviceEnum.Apexa;
        }else if (pBasics.isSAM4S_SAP6600()){
            return InternalDeviceEnum.SAM4SINTEL;
        }else if (pBasics.isP2CIntel()) {
            return InternalDeviceEnum.P2CIntel;
        }else if (pBasics.isEcoIntel()){
            return InternalDeviceEnum.EcoIntel;
        }else if (pBasics.isVELOPOS()){
            return InternalDeviceEnum.Velopos;
        }else if (pBasics.isPelribex_DCR()){
            return InternalDeviceEnum.Pelribex_DCR;
        }else if (pBasics.isPelribex_Apexa()){
            return InternalDeviceEnum.Pelribex_APEXA;
        }else if (pBasics.isAxiumD7()){
            return InternalDeviceEnum.INGENICO_AXIUM_D7;
        }else if (pBasics.isAPOS()){
            return InternalDeviceEnum.INGENICO_APOS;
        }


        // No check matched, which covers every model without a branch above.
        return InternalDeviceEnum.Unknown;
    }

    /**
     * Returns the uppercase text code for a constant, the inverse of getIdentificerFromCode; some
     * codes drop the vendor prefix, e.g. INGENICO_AXIUM_D7 becomes AXIUM_D7 and INGENICO_APOS
     * becomes APOS.
     */
    public static String getCodeFromIdentifier (InternalDeviceEnum Id){
        // A null argument makes the switch throw NullPointerException before any case is tried.
        switch (Id) {
            case AEVI:
                return "AEVI";
            case Calsato_EcoPlus:
                return "CALSATO_ECOPLUS";
            case Calsato_EcoPlus_A9:
                return "CALSATO_ECOPLUS_A9";
            case Calsato_Dynamic_A9_10inch:
                return "CALSATO_DYNAMIC_10";
            case Calsato_Dynamic_A9_15inch:
                return "CALSATO_DYNAMIC_15";
            case CalsaTo_EcoPlus_8Core:
                return "CALSATO_ECOPLUS_8CORE";
            case Calsato_Econano:
                return "CALSATO_ECONANO";
            case Calsato_Eco60:
                return "CALSATO_ECO60";
            case SAP4000:
                return "SAP4000";
            case CHDROID:
                return "CHDROID";
            case Citaq:
                return "CITAQ";
            case CitaqV1:
                return "CITAQV1";
            case Citaq2I:
                return "CITAQ2I";
            case SunmiT1:
                return "SUNMIT1";
            case SunmiK1:
                return "SUNMIK1";
            case SunmiT1Mini:
                return "SUNMIT1MINI";
            case Zonerich:
                return "ZONERICH";
            case P2C:
                return "P2C";
            case FLYTECH:
                return "FLYTECH";
            case Casio_VX200:
                return "CASIO_VX200";
            case Casio_VX7000:
                return "CASIO_VX7000";
            case Apexa:
                return "APEXA";
            case P2CIntel:
                return "P2CINTEL";
            case EcoIntel:
                return "ECOINTEL";
            case Velopos:
                return "VELOPOS";
            case Pelribex_DCR:
                return "PELRIBEX_DCR";
            case Pelribex_APEXA:
                return "PELRIBEX_APEXA";
            case SAM4SINTEL:
                return "SAM4SINTEL";
            case INGENICO_AXIUM_D7:
                return "AXIUM_D7";
            case INGENICO_APOS:
                return "APOS";

        }
        // Unknown has no case and lands here, so it maps to an empty string.
        return "";
    }

    /**
     * Parses a text code back to its constant by uppercasing the input and comparing it with each
     * known code through pBasics.isEquals, so "sunmit1" gives SunmiT1. A code that matches none of
     * them gives Unknown, as does input that pBasics.isNotNullAndEmpty rejects.
     */
    public static InternalDeviceEnum getIdentificerFromCode(String code) {
        if (pBasics.isNotNullAndEmpty(code)) {
            // The input is uppercased again for each comparison, and every code tested below is
            // distinct from the others.
            if(pBasics.isEquals(code.toUpperCase(), "AEVI")){
                return InternalDeviceEnum.AEVI;
            }


            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_ECOPLUS")){
                return InternalDeviceEnum.Calsato_EcoPlus;
            }

            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_ECOPLUS_A9")){
                return InternalDeviceEnum.Calsato_EcoPlus_A9;
            }

            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_ECOPLUS_8CORE")){
                return InternalDeviceEnum.CalsaTo_EcoPlus_8Core;
            }

            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_DYNAMIC_10")){
                return InternalDeviceEnum.Calsato_Dynamic_A9_10inch;
            }
            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_DYNAMIC_15")){
                return InternalDeviceEnum.Calsato_Dynamic_A9_15inch;
            }
            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_ECONANO")){
                return InternalDeviceEnum.Calsato_Econano;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CALSATO_ECO60")){
                return InternalDeviceEnum.Calsato_Eco60;

            }
            if(pBasics.isEquals(code.toUpperCase(), "SAP4000")){
                return InternalDeviceEnum.SAP4000;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CHDROID")){
                return InternalDeviceEnum.CHDROID;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CITAQ")){
                return InternalDeviceEnum.Citaq;

            }

            if(pBasics.isEquals(code.toUpperCase(), "CITAQ2I")){
                return InternalDeviceEnum.Citaq2I;

            }
            if(pBasics.isEquals(code.toUpperCase(), "SUNMIT1")){
                return InternalDeviceEnum.SunmiT1;

            }
            if(pBasics.isEquals(code.toUpperCase(), "SUNMIK1")){
                return InternalDeviceEnum.SunmiK1;

            }
            if(pBasics.isEquals(code.toUpperCase(), "SUNMIT1MINI")){
                return InternalDeviceEnum.SunmiT1Mini;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CITAQV1")){
                return InternalDeviceEnum.CitaqV1;

            }

            if(pBasics.isEquals(code.toUpperCase(), "ZONERICH")){
                return InternalDeviceEnum.Zonerich;

            }
            if(pBasics.isEquals(code.toUpperCase(), "P2C")){
                return InternalDeviceEnum.P2C;

            }
            if(pBasics.isEquals(code.toUpperCase(), "FLYTECH")){
                return InternalDeviceEnum.FLYTECH;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CASIO_VX200")){
                return InternalDeviceEnum.Casio_VX200;

            }
            if(pBasics.isEquals(code.toUpperCase(), "CASIO_VX7000")){
                return InternalDeviceEnum.Casio_VX7000;

            }
            if(pBasics.isEquals(code.toUpperCase(), "APEXA")){
                return InternalDeviceEnum.Apexa;

            }
            if(pBasics.isEquals(code.toUpperCase(), "P2CINTEL")){
                return InternalDeviceEnum.P2CIntel;

            }
            if(pBasics.isEquals(code.toUpperCase(), "ECOINTEL")){
                return InternalDeviceEnum.EcoIntel;

            }
            if(pBasics.isEquals(code.toUpperCase(), "VELOPOS")){
                return InternalDeviceEnum.Velopos;

            }
            if(pBasics.isEquals(code.toUpperCase(), "PELRIBEX_DCR")){
                return InternalDeviceEnum.Pelribex_DCR;

            }
            if(pBasics.isEquals(code.toUpperCase(), "PELRIBEX_APEXA")){
                return InternalDeviceEnum.Pelribex_APEXA;

            }
            if(pBasics.isEquals(code.toUpperCase(), "SAM4SINTEL")){
                return InternalDeviceEnum.SAM4SINTEL;

            }
            if(pBasics.isEquals(code.toUpperCase(), "AXIUM_D7")){
                return InternalDeviceEnum.INGENICO_AXIUM_D7;

            }
            if(pBasics.isEquals(code.toUpperCase(), "APOS")){
                return InternalDeviceEnum.INGENICO_APOS;

            }

            // A code that passed the first check but matched none of the strings above, e.g. a
            // misspelt one, ends here.
            return InternalDeviceEnum.Unknown;
        }
        // Reached when pBasics.isNotNullAndEmpty rejects the input.
        return InternalDeviceEnum.Unknown;
    }

}
