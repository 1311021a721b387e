/*
 * Turns a printer model's configured command list into printer settings, byte sequences and
 * template file paths. Cache_Commands scans the model's commands once and keeps each known name in
 * its own field. The getters then read those fields: getProtocolBase and getProtocol pick the
 * printer protocol, IsFiscal and IsGraphicModeAvailable read YES flags, the Get_Command_* methods
 * return byte sequences, a character table path, a logo flag and a paper length. Until
 * Cache_Commands has run, every field is null and every getter returns its built-in default.
 * SizeInInches and constructPath then use the paper length to choose a width and a template
 * folder.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDevicePRT extends gsBaseDevice {

    /**
     * Each field holds the command of that name found by the last Cache_Commands scan, or null.
     * Set_CommandLength and Set_CommandCharacters can replace two of them with standalone
     * commands.
     */
    protected gsDeviceCommand COMMAND_CHARACTERS;
    protected gsDeviceCommand COMMAND_FISCAL;
    protected gsDeviceCommand COMMAND_FISCAL_PRT;
    protected gsDeviceCommand COMMAND_FISCAL_PRV;
    protected gsDeviceCommand COMMAND_GRAPHIC_MODE;
    protected gsDeviceCommand COMMAND_LARGE;
    protected gsDeviceCommand COMMAND_LENGTH;
    protected gsDeviceCommand COMMAND_PRINTLOGOTIPO;
    protected gsDeviceCommand COMMAND_PROTOCOL;
    protected gsDeviceCommand COMMAND_SETPITCH;
    protected gsDeviceCommand COMMAND_SMALL;

    @Override
    public int Command_Test() {
        return 0;
    }

    public gsDevicePRT() {
    }

    public gsDevicePRT(gsBaseDevice copyFrom) {
        super(copyFrom);
    }

    @Override
    protected void Cache_Commands() {
        super.Cache_Commands();

        // Every field is cleared before the scan, so a command missing from the current model
        // cannot keep a match from an earlier scan.
        COMMAND_SETPITCH = null;

        COMMAND_LARGE = null;
        COMMAND_SMALL = null;
        COMMAND_CHARACTERS = null;
        COMMAND_LENGTH = null;
        COMMAND_PRINTLOGOTIPO = null;
        COMMAND_PROTOCOL = null;
        COMMAND_FISCAL = null;
        COMMAND_FISCAL_PRT = null;
        COMMAND_FISCAL_PRV = null;
        COMMAND_GRAPHIC_MODE = null;

        // Names are matched with exact, case-sensitive equals. If a name appears twice, the later
        // entry overwrites the earlier one. The graphic mode entry is spelled GRAPHICMODE, with no
        // underscore.
        for (gsDeviceCommand cmm : this.getDeviceModel().getDeviceCommands().getCommands()){
            if(cmm.getCommand().equals("SETPITCH")){
                COMMAND_SETPITCH = cmm;
            }

            if (cmm.getCommand().equals("LARGE")) {
                COMMAND_LARGE = cmm;
            }

            if (cmm.getCommand().equals("SMALL")) {
                COMMAND_SMALL = cmm;
            }

            if (cmm.getCommand().equals("CHARACTERS")) {
                COMMAND_CHARACTERS = cmm;
            }
            if (cmm.getCommand().equals("LENGTH")) {
                COMMAND_LENGTH = cmm;
            }
            if (cmm.getCommand().equals("PRINTLOGOTIPO")) {
                COMMAND_PRINTLOGOTIPO = cmm;
            }
            if (cmm.getCommand().equals("PROTOCOL")) {
                COMMAND_PROTOCOL = cmm;
            }
            if (cmm.getCommand().equals("FISCAL")) {
                COMMAND_FISCAL = cmm;
            }
            if (cmm.getCommand().equals("FISCAL_PRT")) {
                COMMAND_FISCAL_PRT = cmm;
            }
            if (cmm.getCommand().equals("FISCAL_PRV")) {
                COMMAND_FISCAL_PRV = cmm;
            }
            if(cmm.getCommand().equals("GRAPHICMODE")){
                COMMAND_GRAPHIC_MODE = cmm;
            }
        }
    }

    public pEnum.PrinterModelEnum getProtocol() {

        // Graphic printers get the _Graphic variant of their base protocol. For example, protocol
        // CITAQ on a printer whose getGraphicPrintInternal is true gives Citaq_Graphic. Velopos
        // never gets a graphic variant. Protocols with no case here, such as Casio or RAW, are
        // returned unchanged.
        pEnum.PrinterModelEnum protocolBase = getProtocolBase();
        switch (protocolBase) {
            case Citaq:
                if(this.getGraphicPrintInternal()){
                    return pEnum.PrinterModelEnum.Citaq_Graphic;
                }
                else{
                    return  pEnum.PrinterModelEnum.Citaq;
                }
            case CITAQV1:
                // For CITAQV1 the result also depends on pBasics.isCitaqV1(). When that is false,
                // a graphic printer maps to T1_Graphic instead of CITAQV1_Graphic. A non-graphic
                // printer maps to CITAQV1 in both cases.
                if(pBasics.isCitaqV1()) {
                    if(this.getGraphicPrintInternal()){
                        return pEnum.PrinterModelEnum.CITAQV1_Graphic;
                    }
                    else{
                        return pEnum.PrinterModelEnum.CITAQV1;
                    }
                }
                else{
                    if(this.getGraphicPrintInternal()){
                        return pEnum.PrinterModelEnum.T1_Graphic;
                    }
                    else{
                        return pEnum.PrinterModelEnum.CITAQV1;
                    }
                }
            case Normal:
                if(this.getGraphicPrintInternal()){
                    return pEnum.PrinterModelEnum.Normal_Graphic;
                }
                else{
                    return pEnum.PrinterModelEnum.Normal;
                }
            case AltGraph:
                if(this.getGraphicPrintInternal()){
                    return pEnum.PrinterModelEnum.AltGraph_Graphic;
                }
                else{
                    return pEnum.PrinterModelEnum.AltGraph;
                }
            case CHDROID:
                if(this.getGraphicPrintInternal()){
                    return pEnum.PrinterModelEnum.CHDROID_Graphic;
                }
                else{
                    return pEnum.PrinterModelEnum.CHDROID;
                }
            case Velopos:
                return pEnum.PrinterModelEnum.Velopos;
            case Image1C70:
                if(this.getGraphicPrintInternal()){
                    return pEnum.PrinterModelEnum.Image1C70_Graphic;
                }
                else{
                    return pEnum.PrinterModelEnum.Image1C70;
                }
            default:
                return protocolBase;
        }
    }

        public boolean getGraphicPrintInternal(){
            // Six model codes always count as graphic. Every other model falls back to the base
            // class getGraphicPrint setting.
            boolean bResult = false;

            switch (this.getDeviceModel().getDeviceCode()) {
                case "PRT00026":
                case "PRT00029":
                case "PRT00034":
                case "PRT00036":
                case "PRT00040":
                case "PRT00046":
                    bResult = true;
                    break;
                default:
                    bResult = getGraphicPrint();
                    break;
            }
            return bResult;
        }

    public pEnum.PrinterModelEnum getProtocolBase() {
        // Compares the PROTOCOL value with each name in turn, and the first match wins. A missing
        // command or an unrecognised value gives Normal, so Normal needs no entry of its own.
        if (COMMAND_PROTOCOL == null) {
            return pEnum.PrinterModelEnum.Normal;
        } else if (pBasics.isEquals("CASIO", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Casio;
        } else if (pBasics.isEquals("ACLAS", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Aclas;
        } else if (pBasics.isEquals("PROTECH6610", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Protech6610;
        } else if (pBasics.isEquals("KASER", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Kaser;
        } else if (pBasics.isEquals("CITAQ", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Citaq;
        } else if (pBasics.isEquals("ALTGRAPH", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.AltGraph;
        } else if (pBasics.isEquals("P2C", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.P2C;
        } else if (pBasics.isEquals("CHDROID", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.CHDROID;
        } else if (pBasics.isEquals("FLYTECH", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Flytech;
        } else if (pBasics.isEquals("CITAQV1", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.CITAQV1;
        } else if (pBasics.isEquals("RAW", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.RAW;
        } else if (pBasics.isEquals("VELOPOS", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Velopos;
        } else if(pBasics.isEquals("1C70", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.Image1C70;
        }else if(pBasics.isEquals("AEVI", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.AEVI;
        }else if(pBasics.isEquals("GOOGLE", COMMAND_PROTOCOL.getValue())) {
            return pEnum.PrinterModelEnum.GOOGLE;
        }else{
            return pEnum.PrinterModelEnum.Normal;
        }
    }

    public boolean IsFiscal() {
        // The value is upper-cased before comparing, so yes, Yes and YES all enable fiscal mode. A
        // missing command or a null value gives false.
        if (COMMAND_FISCAL == null) {
            return false;
        }

        if (COMMAND_FISCAL.getValue() != null) {
            if (pBasics.isEquals(COMMAND_FISCAL.getValue().toUpperCase(), "YES")) {
                return true;
            }
        }
        return false;
    }

    public boolean IsGraphicModeAvailable() {
        // Uses the same rule as IsFiscal: a case-insensitive YES gives true, anything else gives
        // false.
        if (COMMAND_GRAPHIC_MODE == null) {
            return false;
        }

        if (COMMAND_GRAPHIC_MODE.getValue() != null) {
            if (pBasics.isEquals(COMMAND_GRAPHIC_MODE.getValue().toUpperCase(), "YES")) {
                return true;
            }
        }
        return false;
    }

    public String GetFiscal_PRT() {
        // Returns the FISCAL_PRT value as it is, or null when the command or its value is absent.
        if (COMMAND_FISCAL_PRT == null) {
            return null;
        }

        if (COMMAND_FISCAL_PRT.getValue() != null) {
            return COMMAND_FISCAL_PRT.getValue();
        }

        return null;
    }

    public String GetFiscal_PRV() {
        // Returns the FISCAL_PRV value as it is, or null when the command or its value is absent.
        if (COMMAND_FISCAL_PRV == null) {
            return null;
        }

        if (COMMAND_FISCAL_PRV.getValue() != null) {
            return COMMAND_FISCAL_PRV.getValue();
        }

        return null;
    }

    public byte[] Get_Command_Pitch() {
        // Each char of the converted value is cast to a byte, which keeps only its low 8 bits. For
        // example, "AB" becomes {0x41, 0x42}. Without a SETPITCH command, a fixed two-byte
        // sequence is returned.
        if (COMMAND_SETPITCH != null) {
            byte[] data = new byte[COMMAND_SETPITCH.getValueConverted().length()];

            for (int i = 0; i < COMMAND_SETPITCH.getValueConverted().length(); i++) {
                data[i] = (byte) COMMAND_SETPITCH.getValueConverted().charAt(i);
            }

            return data;
        }

        return new byte[]{(byte) 0x1B, (byte) 0x4D};

    }

    public byte[] Get_Command_Large() {
        // Converts LARGE the same way as the pitch command. The fallback is a single 0x00 byte.
        if (COMMAND_LARGE != null) {
            byte[] data = new byte[COMMAND_LARGE.getValueConverted().length()];

            for (int i = 0; i < COMMAND_LARGE.getValueConverted().length(); i++) {
                data[i] = (byte) COMMAND_LARGE.getValueConverted().charAt(i);
            }

            return data;
        }

        return new byte[]{(byte) 0x00};

    }

    public byte[] Get_Command_Small() {
        // Converts SMALL the same way. The fallback is a single 0x01 byte.
        if (COMMAND_SMALL != null) {
            byte[] data = new byte[COMMAND_SMALL.getValueConverted().length()];

            for (int i = 0; i < COMMAND_SMALL.getValueConverted().length(); i++) {
                data[i] = (byte) COMMAND_SMALL.getValueConverted().charAt(i);
            }

            return data;
        }

        return new byte[]{(byte) 0x01};

    }

    public String Get_Command_Characters() {
        // The regex "\\\\" matches one backslash, so each backslash becomes a forward slash. For
        // example, xml\chars.xml becomes xml/chars.xml. With no command, the built-in character
        // table path is used.
        if (COMMAND_CHARACTERS != null) {
            return COMMAND_CHARACTERS.getValue().replaceAll("\\\\","/");
        }

        return "xml/InternationalChars.xml";
    }

    public boolean Get_Command_PrintLogotipo() {
        // On CHDROID, models PRT00009 and PRT00011 never print the logo, whatever PRINTLOGOTIPO
        // says.
        if(pBasics.isCHDROID()) {
            if(pBasics.isEquals("PRT00009", this.getDeviceModel().getDeviceCode())){
                return false;
            }
            if(pBasics.isEquals("PRT00011", this.getDeviceModel().getDeviceCode())){
                return false;
            }
        }

        // The logo is printed by default. Only a value equal to N, as judged by pBasics.isEquals,
        // turns it off.
        if (COMMAND_PRINTLOGOTIPO == null) {
            return true;
        }

        if (pBasics.isEquals(COMMAND_PRINTLOGOTIPO.getValue(), "N")) {
            return false;
        } else {
            return true;
        }
    }

    public String Get_Command_Length() {
        // The length value is used as a key by SizeInInches and constructPath. It defaults to "60"
        // when no LENGTH command is cached.
        if (COMMAND_LENGTH != null) {
            return COMMAND_LENGTH.getValue();
        }

        return "60";
    }


    public void Set_CommandLength(String strLengOn) {
        // Replaces the cached LENGTH with a new command that holds only this value. The next
        // Cache_Commands call clears it and scans the model again.
        COMMAND_LENGTH = new gsDeviceCommand();
        COMMAND_LENGTH.setValue(strLengOn);
    }

    public void Set_CommandCharacters(String strCharacters) {
        // Works like Set_CommandLength, but for the character table path. Get_Command_Characters
        // will then return this value with its backslashes turned into slashes.
        COMMAND_CHARACTERS = new gsDeviceCommand();
        COMMAND_CHARACTERS.setValue(strCharacters);
    }



    /**
     * Matching ignores case. The keys 60, dotmatrix and 80nocompress give 3, while 57, casio and
     * 57nocompress give 2. A null printer or any other length gives 3.
     */
    public static int SizeInInches(gsDevicePRT printer){
        if(printer == null) {
            return 3;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("60")){
            return 3;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("57")){
            return 2;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")){
            return 3;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("casio")){
            return 2;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("80nocompress")){
            return 3;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("57nocompress")){
            return 2;
        }

        //fallback
        return 3;
    }

    /**
     * The folder starts as xml/<companyId>/, or xml/default/ when
     * pBasics.isNotNullAndEmpty(companyId) is false. The length then picks a subfolder. For
     * example, company 42, length 57 and ticket.xml give xml/42/57mm/ticket.xml. A null printer,
     * length 60 or an unknown length uses the base folder.
     */
    public static String constructPath(gsDevicePRT printer, String srcName, String companyId){
        String strFileSrc;
        String strPath;
        if(pBasics.isNotNullAndEmpty(companyId)){
            strPath = "xml/" + companyId + "/";
        }
        else{
            strPath = "xml/" + "default" + "/";
        }

        strFileSrc = strPath + srcName;

        if(printer == null) {
            return strFileSrc;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("60")){
            return strPath + srcName;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("57")){
            return strPath + "57mm/" + srcName;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("dotmatrix")){
            return strPath + "dotmatrix/" + srcName;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("casio")){
            return strPath + "casio/" + srcName;
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("80nocompress")){
            // A graphic printer uses the base folder, except for models PRT00029 and PRT00040,
            // which stay in 80nocompress/. So PRT00026, which is always graphic, gets
            // xml/<company>/<srcName>.
            if(printer.getGraphicPrintInternal() && !pBasics.isEquals("PRT00029",printer.getDeviceModel().getDeviceCode()) && !pBasics.isEquals("PRT00040",printer.getDeviceModel().getDeviceCode())) {
                    return strPath + srcName;
            }
            else {
                return strPath + "80nocompress/" + srcName;
            }
        }

        if(printer.Get_Command_Length().equalsIgnoreCase("57nocompress")){
            // Both branches give the same path, so 57nocompress/ is used whether or not the
            // printer is graphic.
            if(printer.getGraphicPrintInternal()){
                return strPath + "57nocompress/" + srcName;
            }
            else {
                return strPath + "57nocompress/" + srcName;
            }
        }

        //fallback
        return strPath + srcName;
    }

    /**
     * Ignores the printer and always returns the company or default base folder joined with
     * srcName.
     */
    public static String constructPathOnly60mm(gsDevicePRT printer, String srcName, String companyId){
        String strFileSrc;
        String strPath;
        if(pBasics.isNotNullAndEmpty(companyId)){
            strPath = "xml/" + companyId + "/";
        }
        else{
            strPath = "xml/" + "default" + "/";
        }

        strFileSrc = strPath + srcName;

        return strFileSrc;
    }

}
