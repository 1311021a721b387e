/*
 * Offers the selection data for fiscal printers and builds the matching device handler. The static
 * lists chain together: country codes from getCountryList feed getModelList, and a country plus
 * model code feed getEnterpriseList, whose enterprise code is what the constructor expects.
 * getPrinterConfig gives serial settings keyed by the same model codes. The constructor maps the
 * enterprise name to one FiscalBox subclass and keeps it for later use through getFiscalBox. The
 * static isDebuging flag is read by FiscalBox.logD to decide whether debug lines are logged.
 */
package com.zenvatix.siodroid.fiscalization;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.common.PrinterConfig;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxBelgium;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxBematech;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxHka;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxVmax;

import java.util.ArrayList;

public class Fiscal {
    private static final String TAG = "Fiscal";
    /**
     * Static, so changing it affects logging for every FiscalBox at once.
     */
    public static boolean isDebuging = false;
    private String country;
    private String model;
    private String enterprise;
    private FiscalBox fiscalBox;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public FiscalBox getFiscalBox() {
        return fiscalBox;
    }

    public void setFiscalBox(FiscalBox fiscalBox) {
        this.fiscalBox = fiscalBox;
    }

    /**
     * Stores the three selection values as given; the model is kept but does not affect which
     * handler is built.
     */
    public Fiscal(Context context,  String country, String model, String enterprise){
        this.country = country;
        this.model = model;
        this.enterprise = enterprise;

        // Works in two steps: the string switch turns the enterprise name into an index, then the
        // index picks the FiscalBox subclass. A name matching no case keeps -1, so the default
        // branch only logs and fiscalBox stays null. A null enterprise makes the string switch
        // throw a NullPointerException.
        int enterpriseValue = -1;
        switch (this.enterprise) {
            case "BELGIUM":
                enterpriseValue = 0;
                break;
            case "BEMATECH":
                enterpriseValue = 1;
                break;
            case "HKA":
                enterpriseValue = 2;
                break;
            case "VMAX":
                enterpriseValue = 3;
                break;
        }
        switch (enterpriseValue) {
            case 0: // BELGIUM
                this.fiscalBox = new FiscalBoxBelgium(context, country);
                break;
            case 1: // BEMATECH
                this.fiscalBox = new FiscalBoxBematech(context, country);
                break;
            case 2: // HKA
                this.fiscalBox = new FiscalBoxHka(context, country);
                break;
            case 3:
                this.fiscalBox = new FiscalBoxVmax(context, country);
                break;
            default:
                Log.e(TAG, "Enterprise kind is wrong");
                break;
        }
    }

    /**
     * List of supported countries
     */
    public static ArrayList<Pair<String, String>> getCountryList(){
        // A new list is built on every call, so changing it does not affect later calls.
        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        list.add(new Pair<String, String>("BE", "Belgium"));
        list.add(new Pair<String, String>("DO", "Dominic Republic"));
        list.add(new Pair<String, String>("PA", "Panama"));
        return list;
    }

    /**
     * List of supported models by country
     */
    public static ArrayList<Pair<String, String>> getModelList(String country){
        // Stays null for an unknown country code, so callers must check for null. Each known code
        // gets a fresh list of (model code, display name) pairs.
        ArrayList<Pair<String, String>> list = null;

        int countryValue = -1;
        switch (country) {
            case "BE":
                countryValue = 0;
                break;
            case "DO":
                countryValue = 1;
                break;
            case "PA":
                countryValue = 2;
                break;
        }
        switch (countryValue) {
            case 0: // BELGIUM
                list = new ArrayList<Pair<String, String>>();
                list.add(new Pair<String, String>("FDM", "FDM"));
                break;
            case 1:
                list = new ArrayList<Pair<String, String>>();
                list.add(new Pair<String, String>("DT230", "Tally DT-230"));
                break;
            case 2:
                list = new ArrayList<Pair<String, String>>();
                list.add(new Pair<String, String>("CDS500", "Citizen CD-S500"));
                list.add(new Pair<String, String>("MP-4000", "MP-4000 TH FI"));
                break;
            default:
                Log.e(TAG, "Country kind is wrong");
                break;
        }

        return list;
    }
    /**
     * Returns the enterprise code pairs for a country and model, or null when either is not
     * matched. For example, "PA" with "CDS500" yields a single ("VMAX", "VMAX") pair, which the
     * constructor turns into a FiscalBoxVmax. The model is only compared after the country
     * matches, so a null model throws only for a known country.
     */
    public static ArrayList<Pair<String, String>> getEnterpriseList(String country, String model){
        ArrayList<Pair<String, String>> list = null;

        int countryValue = -1;
        switch (country) {
            case "BE":
                countryValue = 0;
                break;
            case "DO":
                countryValue = 1;
                break;
            case "PA":
                countryValue = 2;
                break;
        }
        switch (countryValue) {
            case 0: // BELGIUM
                if (model.equals("FDM")) {
                    list = new ArrayList<Pair<String, String>>();
                    list.add(new Pair<String, String>("BELGIUM", "BELGIUM"));
                }
                break;
            case 1:
                if (model.equals("DT230")) {
                    list = new ArrayList<Pair<String, String>>();
                    list.add(new Pair<String, String>("HKA", "HKA"));
                }
                break;
            case 2:
                if (model.equals("DT230")) {
                    list = new ArrayList<Pair<String, String>>();
                    list.add(new Pair<String, String>("HKA", "HKA"));
                } else if (model.equals("CDS500")) {
                    list = new ArrayList<Pair<String, String>>();
                    list.add(new Pair<String, String>("VMAX", "VMAX"));
                } else if (model.equals("MP-4000")) {
                    list = new ArrayList<Pair<String, String>>();
                    list.add(new Pair<String, String>("BEMATECH", "BEMATECH"));
                }
                break;
            default:
                Log.e(TAG, "Country kind is wrong");
                break;
        }

        return list;
    }

    /**
     * List with supported printers by model
     */
    public static ArrayList<Pair<String, PrinterConfig>> getPrinterConfig(){
        // Each entry pairs a model code from getModelList with its serial line settings. For
        // example, CDS500 and MP-4000 share 9600 baud, 8 bits, parity value 0 and 1 stop bit.
        ArrayList<Pair<String, PrinterConfig>> list = new ArrayList<Pair<String, PrinterConfig>>();
        // Model, PrinterConfig(baudRate, bits, parity, stopBits)
        list.add(new Pair<String, PrinterConfig>("DT230", new PrinterConfig(9600, 8, 2, 1)));
        list.add(new Pair<String, PrinterConfig>("CDS500", new PrinterConfig(9600, 8, 0, 1)));
        list.add(new Pair<String, PrinterConfig>("MP-4000", new PrinterConfig(9600, 8, 0, 1)));

        return list;
    }
}
