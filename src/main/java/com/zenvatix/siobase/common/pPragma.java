package com.zenvatix.siobase.common;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Instances are plain mutable holders: every field is public, and no method validates or copies
 * what is stored in them.
 */
public class pPragma {

    public pPragma() {}

    /**
     * Java runs the field initializers below before this body, even though they appear later in
     * the class, so these assignments override those defaults. Setting the custom name to null
     * matches its default.
     */
    public pPragma(pragmaKindEnum pragmakind, String hockeyId, boolean sendErrorsToHockey, boolean isBeta) {
        this.PRAGMAKIND = pragmakind;
        this.HOCKEYAPPID = hockeyId;
        this.SENDERRORSTOHOCKEY = sendErrorsToHockey;
        this.CUSTOMPROGRAMNAME = null;
        this.ISBETA = isBeta;
    }

    /**
     * Same as the four-argument constructor except that customname is stored. Passing null here
     * gives the same state as the shorter form.
     */
    public pPragma(pragmaKindEnum pragmakind, String hockeyId, boolean sendErrorsToHockey, boolean isBeta, String customname) {
        this.PRAGMAKIND = pragmakind;
        this.HOCKEYAPPID = hockeyId;
        this.SENDERRORSTOHOCKEY = sendErrorsToHockey;
        this.CUSTOMPROGRAMNAME = customname;
        this.ISBETA = isBeta;
    }

    /**
     * Both constructors overwrite this with the id they are given, so it becomes null if a caller
     * passes null. Only the no-argument constructor keeps the empty-string default.
     */
    public String HOCKEYAPPID = "";
    /**
     * Read by getPragmaId and getDescriptor. A Java switch on a null enum throws
     * NullPointerException, so a caller that clears this field must set it again before calling
     * either method.
     */
    public pragmaKindEnum PRAGMAKIND = pragmaKindEnum.none;
    public boolean SENDERRORSTOHOCKEY = false;
    public String CUSTOMPROGRAMNAME = null;
    public boolean ISBETA = false;
    /**
     * No constructor sets the fields from here down. They keep these defaults unless a caller
     * assigns the public field.
     */
    public boolean ISAUTORUN = false;
    public Calendar VALIDUNTIL = null;
    public boolean ONLYINBATTERYPOWERED = false;
    public boolean ISCLI = false;
    public boolean ISKIOSK = false;
    public boolean ONLYDEMO = false;
    public String WHATS_NEW_PREFIX = "";
    public String FILE_PREFIX = "";
    public boolean ISLAUNCHER = false;
    public boolean ISSUITABLEFORMOTHERBOARDINSTALLATION = false;
    public boolean ISCORE = false;
    public pEnum.ColorDominant COLORDOMINANT = pEnum.ColorDominant.blue;

    /**
     * As a non-static inner class, each instance is tied to an enclosing pPragma, which is why
     * addDictionary, an instance method, can create it. Its two fields are package-private, so
     * code outside this package cannot read the stored pairs.
     */
    public class dictionary {
        String origen;
        String destino;
    }
    /**
     * Public and reassignable, so it may be null at any time. Both addDictionary and
     * hasDictionaryElements check for null instead of relying on this initializer.
     */
    public ArrayList<dictionary> dictionaries = new ArrayList<dictionary>();

    /**
     * Appends one pair without checking for duplicates or nulls. Adding the same origen twice
     * gives two separate entries, kept in insertion order.
     */
    public void addDictionary(String origen, String destino) {
        dictionary nuevoDic = new dictionary();
        nuevoDic.origen = origen;
        nuevoDic.destino = destino;

        // Recreates the list if an outside caller set the public field to null. Without this
        // check, the add below would throw NullPointerException.
        if (dictionaries == null) {
            dictionaries = new ArrayList<dictionary>();
        }

        dictionaries.add(nuevoDic);
    }

    /**
     * Returns false for both a null list and an empty one, so callers need no separate null check
     * before reading dictionaries.
     */
    public boolean hasDictionaryElements() {
        if (dictionaries == null) {
            return false;
        } else {
            return (dictionaries.size() > 0);
        }
    }

    public enum pragmaKindEnum {
        none, common_market, common_beta, common_demo, chd_market, posx_market, kiosk_market, kiosk_beta, cashr_market, cashr_beta, royal_market, cli_market, cli_beta, royal_cli_market,
        hello_market, hello_cashr_market, hello_cli_market, white_market, white_beta, white_apitest, sampos_market, sampos_cashr_market, sampos_cli_market, pulsa_market, pulsa_cashr_market, pulsa_cli_market, mps_market,
        om7_market, om7_cli_market, posx_cli_market, neo_cli_market, ithqan_cashr_market, ithqan_cashr_beta, ithqan_cli_market,
        velopos_cashr_market, velopos_cli_market, calsato_market, calsato_cashr_market, calsato_cli_market,
        strongpos_market, strongpos_cashr_market, strongpos_cli_market, olepos_market, olepos_cashr_market, olepos_cli_market,
        posg_market, posg_cashr_market, posg_cli_market, comercia_market, comercia_cashr_market, factorypos_market, factorypos_cashr_market, newsoft_market, newsoft_cashr_market, newsoft_cli_market
    }

    public String getPragmaId() {
        switch (this.PRAGMAKIND) {
            case cashr_beta: return "CASHR_B";
            case cashr_market: return "CASHR_M";
            case chd_market: return "CHD_M";
            case cli_beta: return "COMMON_CLI_B";
            case cli_market: return "COMMON_CLI_M";
            case common_beta: return "COMMON_B";
            case common_market: return "COMMON_M";
            case common_demo: return "COMMON_D";
            case posx_market: return "POSX_M";
            case posx_cli_market: return "POSX_CLI_M";
            case royal_market: return "ROYAL_M";
            case kiosk_market: return "KIOSK_M";
            case kiosk_beta: return "KIOSK_B";
            case royal_cli_market: return "ROYAL_CLI_M";
            case hello_market: return "HELLO_M";
            case hello_cashr_market: return "HELLO_CASHR_M";
            case hello_cli_market: return "HELLO_CLI_M";
            case white_beta: return "WHITE_B";
            case white_apitest: return "WHITE_AT";
            case white_market: return "WHITE_M";
            case sampos_market: return "SAMPOS_M";
            case sampos_cashr_market: return "SAMPOS_CASHR_M";
            case sampos_cli_market: return "SAMPOS_CLI_M";
            case pulsa_market: return "PULSA_M";
            case pulsa_cashr_market: return "PULSA_CASHR_M";
            case pulsa_cli_market: return "PULSA_CLI_M";
            case mps_market: return "MPS_M";
            case om7_market: return "OM7_M";
            case om7_cli_market: return "OM7_CLI_M";
            case neo_cli_market: return "NEO_CLI_M";
            case calsato_market: return "CALSATO_M";
            case calsato_cashr_market: return "CALSATO_CASHR_M";
            case calsato_cli_market: return "CALSATO_CLI_M";
            case strongpos_market: return "STRONGPOS_M";
            case strongpos_cashr_market: return "STRONGPOS_CASHR_M";
            case strongpos_cli_market: return "STRONGPOS_CLI_M";
            case olepos_market: return "OLEPOS_M";
            case olepos_cashr_market: return "OLEPOS_CASHR_M";
            case olepos_cli_market: return "OLEPOS_CLI_M";
            case posg_market: return "POSG_M";
            case posg_cashr_market: return "POSG_CASHR_M";
            case posg_cli_market: return "POSG_CLI_M";
            case comercia_cashr_market: return "COMERCIA_CASHR_M";
            case comercia_market: return "COMERCIA_M";
            case factorypos_cashr_market: return "FACTORYPOS_CASHR_M";
            case factorypos_market: return "FACTORYPOS_M";
            case ithqan_cashr_beta: return "ITHQAN_CASHR_B";
            case ithqan_cashr_market: return "ITHQAN_CASHR_M";
            case ithqan_cli_market: return "ITHQAN_CLI";
            case velopos_cashr_market: return "VELOPOS_CASHR_M";
            case velopos_cli_market: return "VELOPOS_CLI";
            case newsoft_market: return "NEWSOFT_M";
            case newsoft_cashr_market: return "NEWSOFT_CASHR_M";
            case newsoft_cli_market: return "NEWSOFT_CLI_M";
            // Only none reaches this branch, since every other constant has a case above. It
            // yields an empty string rather than throwing.
            default: return "";
        }
    }

    /**
     * Tests id against each known literal in turn and returns the first match. All the literals
     * differ, so their order does not change the result. Comparison is left to pBasics.isEquals.
     * Any id that matches none of them yields common_market rather than none, so unknown input
     * still produces a usable kind.
     */
    public static pragmaKindEnum getPragmaFromId(String id) {
        if (pBasics.isEquals("CASHR_B", id)) return pragmaKindEnum.cashr_beta;
        if (pBasics.isEquals("CASHR_M", id)) return pragmaKindEnum.cashr_market;
        if (pBasics.isEquals("CHD_M", id)) return pragmaKindEnum.chd_market;
        if (pBasics.isEquals("COMMON_CLI_B", id)) return pragmaKindEnum.cli_beta;
        if (pBasics.isEquals("COMMON_CLI_M", id)) return pragmaKindEnum.cli_market;
        if (pBasics.isEquals("COMMON_B", id)) return pragmaKindEnum.common_beta;
        if (pBasics.isEquals("COMMON_M", id)) return pragmaKindEnum.common_market;
        if (pBasics.isEquals("COMMON_D", id)) return pragmaKindEnum.common_demo;
        if (pBasics.isEquals("POSX_M", id)) return pragmaKindEnum.posx_market;
        if (pBasics.isEquals("POSX_CLI_M", id)) return pragmaKindEnum.posx_cli_market;
        if (pBasics.isEquals("ROYAL_M", id)) return pragmaKindEnum.royal_market;
        if (pBasics.isEquals("ROYAL_CLI_M", id)) return pragmaKindEnum.royal_cli_market;
        // kiosk_market is reached through this id.
        if (pBasics.isEquals("VENDINGJURA_M", id)) return pragmaKindEnum.kiosk_market;
        if (pBasics.isEquals("HELLO_M", id)) return pragmaKindEnum.hello_market;
        if (pBasics.isEquals("HELLO_CASHR_M", id)) return pragmaKindEnum.hello_cashr_market;
        if (pBasics.isEquals("HELLO_CLI_M", id)) return pragmaKindEnum.hello_cli_market;
        if (pBasics.isEquals("WHITE_AT", id)) return pragmaKindEnum.white_apitest;
        if (pBasics.isEquals("WHITE_B", id)) return pragmaKindEnum.white_beta;
        if (pBasics.isEquals("WHITE_M", id)) return pragmaKindEnum.white_market;
        if (pBasics.isEquals("SAMPOS_M", id)) return pragmaKindEnum.sampos_market;
        if (pBasics.isEquals("SAMPOS_CASHR_M", id)) return pragmaKindEnum.sampos_cashr_market;
        if (pBasics.isEquals("SAMPOS_CLI_M", id)) return pragmaKindEnum.sampos_cli_market;
        if (pBasics.isEquals("PULSA_M", id)) return pragmaKindEnum.pulsa_market;
        if (pBasics.isEquals("PULSA_CASHR_M", id)) return pragmaKindEnum.pulsa_cashr_market;
        if (pBasics.isEquals("PULSA_CLI_M", id)) return pragmaKindEnum.pulsa_cli_market;
        if (pBasics.isEquals("MPS_M", id)) return pragmaKindEnum.mps_market;
        if (pBasics.isEquals("OM7_M", id)) return pragmaKindEnum.om7_market;
        if (pBasics.isEquals("OM7_CLI_M", id)) return pragmaKindEnum.om7_cli_market;
        if (pBasics.isEquals("NEO_CLI_M", id)) return pragmaKindEnum.neo_cli_market;
        if (pBasics.isEquals("CALSATO_M", id)) return pragmaKindEnum.calsato_market;
        if (pBasics.isEquals("CALSATO_CASHR_M", id)) return pragmaKindEnum.calsato_cashr_market;
        if (pBasics.isEquals("CALSATO_CLI_M", id)) return pragmaKindEnum.calsato_cli_market;
        if (pBasics.isEquals("STRONGPOS_M", id)) return pragmaKindEnum.strongpos_market;
        if (pBasics.isEquals("STRONGPOS_CASHR_M", id)) return pragmaKindEnum.strongpos_cashr_market;
        if (pBasics.isEquals("STRONGPOS_CLI_M", id)) return pragmaKindEnum.strongpos_cli_market;
        if (pBasics.isEquals("OLEPOS_M", id)) return pragmaKindEnum.olepos_market;
        if (pBasics.isEquals("OLEPOS_CASHR_M", id)) return pragmaKindEnum.olepos_cashr_market;
        if (pBasics.isEquals("OLEPOS_CLI_M", id)) return pragmaKindEnum.olepos_cli_market;
        if (pBasics.isEquals("POSG_M", id)) return pragmaKindEnum.posg_market;
        if (pBasics.isEquals("POSG_CASHR_M", id)) return pragmaKindEnum.posg_cashr_market;
        if (pBasics.isEquals("POSG_CLI_M", id)) return pragmaKindEnum.posg_cli_market;
        if (pBasics.isEquals("ITHQAN_CASHR_M", id)) return pragmaKindEnum.ithqan_cashr_market;
        if (pBasics.isEquals("ITHQAN_CASHR_B", id)) return pragmaKindEnum.ithqan_cashr_beta;
        if (pBasics.isEquals("ITHQAN_CLI", id)) return pragmaKindEnum.ithqan_cli_market;
        if (pBasics.isEquals("FACTORYPOS_M", id)) return pragmaKindEnum.factorypos_market;
        if (pBasics.isEquals("FACTORYPOS_CASHR_M", id)) return pragmaKindEnum.factorypos_cashr_market;
        if (pBasics.isEquals("NEWSOFT_M", id)) return pragmaKindEnum.newsoft_market;
        if (pBasics.isEquals("NEWSOFTCASHR_M", id)) return pragmaKindEnum.newsoft_cashr_market;
        if (pBasics.isEquals("NEWSOFT_CLI_M", id)) return pragmaKindEnum.newsoft_cli_market;
        return pragmaKindEnum.common_market;
    }

    /**
     * Returns a short label of the form NAME/SUFFIX, where SUFFIX is one of MK, BT, DM or AT. The
     * NAME part is hyphenated for CASHR and CLI variants; for example, hello_cli_market gives
     * HELLO-CLI/MK.
     */
    public String getDescriptor() {
        switch (this.PRAGMAKIND) {
            case cashr_beta: return "CASHR/BT";
            case cashr_market: return "CASHR/MK";
            case chd_market: return "CHD/MK";
            case cli_beta: return "CLI/BT";
            case cli_market: return "CLI/MK";
            case common_beta: return "COMMON/BT";
            case common_market: return "COMMON/MK";
            case common_demo: return "COMMON/DM";
            case posx_market: return "MYNTPOS/MK";
            case posx_cli_market: return "MYNTPOS-CLI/MK";
            case royal_market: return "ROYAL/MK";
            case kiosk_market: return "VENDINGJURA/MK";
            case royal_cli_market: return "ROYAL-CLI/MK";
            case hello_market: return "HELLO/MK";
            case hello_cashr_market: return "HELLO-CASHR/MK";
            case hello_cli_market: return "HELLO-CLI/MK";
            case white_beta: return "WHITE/BT";
            case white_apitest: return "WHITE/AT";
            case white_market: return "WHITE/MK";
            case sampos_market: return "SAMPOS/MK";
            case sampos_cashr_market: return "SAMPOS-CASHR/MK";
            case sampos_cli_market: return "SAMPOS-CLI/MK";
            case pulsa_market: return "PULSA/MK";
            case pulsa_cashr_market: return "PULSA-CASHR/MK";
            case pulsa_cli_market: return "PULSA-CLI/MK";
            case mps_market: return "MPS/MK";
            case om7_market: return "OM7/MK";
            case om7_cli_market: return "OM7-CLI/MK";
            case neo_cli_market: return "NEO-CLI/MK";
            case calsato_market: return "CALSATO/MK";
            case calsato_cashr_market: return "CALSATO-CASHR/MK";
            case calsato_cli_market: return "CALSATO-CLI/MK";
            case strongpos_market: return "STRONGPOS/MK";
            case strongpos_cashr_market: return "STRONGPOS-CASHR/MK";
            case strongpos_cli_market: return "STRONGPOS-CLI/MK";
            case olepos_market: return "OLEPOS/MK";
            case olepos_cashr_market: return "OLEPOS-CASHR/MK";
            case olepos_cli_market: return "OLEPOS-CLI/MK";
            case posg_market: return "POSG/MK";
            case posg_cashr_market: return "POSG-CASHR/MK";
            case posg_cli_market: return "POSG-CLI/MK";
            case factorypos_cashr_market: return "FPOS-CASHR/MK";
            case factorypos_market: return "FPOS/MK";
            case ithqan_cashr_beta: return "ITHQAN-CASHR/BT";
            case ithqan_cashr_market: return "ITHQAN-CASHR/MK";
            case ithqan_cli_market: return "ITHQAN-CLI/MK";
            case newsoft_market: return "NEWSOFT/MK";
            case newsoft_cashr_market: return "NEWSOFT-CASHR/MK";
            case newsoft_cli_market: return "NEWSOFT-CLI/MK";
            // Kinds with no case in this switch get an empty string: none, kiosk_beta,
            // velopos_cashr_market, velopos_cli_market, comercia_market and comercia_cashr_market.
            default: return "";
        }
    }
}
