/*
 * Keeps per-region tables of label substitutions and applies them to text. Initialize fills a
 * static list with one dictionary per region code, each holding caption pairs such as one tax-ID
 * label and its replacement. FindEntry applies every pair of each dictionary whose region equals
 * the given code. The list starts empty rather than null, so FindEntry's null check never calls
 * Initialize, and nothing is substituted until Initialize has been called.
 */
package com.zenvatix.siobase.common;

import java.util.ArrayList;
import java.util.HashMap;

public class pRegionDictionarys {

    public static class pRegionDictionary {
        public String region;
        public HashMap<String,String> translations = new HashMap<>();
    }

    private static ArrayList<pRegionDictionary> dictionaries = new ArrayList<>();

    public static void Initialize(){

        // Clearing instead of appending lets Initialize run again without duplicating regions.
        if (dictionaries == null) {
            dictionaries = new ArrayList<>();
        } else {
            dictionaries.clear();
        }

        pRegionDictionary d;

        d = new pRegionDictionary();
        d.region = "17" ;
        d.translations.put("SIRET:", "TVA:");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "26" ;
        d.translations.put("VAT:", "GST:");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "25" ;
        d.translations.put("NIF", "RTN");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "10" ;
        d.translations.put("VAT:", "ABN:");
        d.translations.put("VAT Number", "ABN");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "6" ;
        d.translations.put("NIF", "NIT");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "30" ;
        d.translations.put("NIF", "CVR.NR");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "24" ;
        d.translations.put("NIF", "ICE");
        d.translations.put("SIRET:", "ICE:");
        dictionaries.add(d);

        d = new pRegionDictionary();
        d.region = "38" ;
        d.translations.put("NIF", "RUT");
        d.translations.put("RUC", "RUT");
        dictionaries.add(d);

    }

    public static String FindEntry(String svalue, String regioncode){
        String result = svalue;
        if (dictionaries == null) { Initialize(); }

        // If pBasics.isNotNullAndEmpty rejects the code, the input comes back untouched.
        if (!pBasics.isNotNullAndEmpty(regioncode)){
            return svalue;
        }

        for (pRegionDictionary rd : dictionaries){

            if (pBasics.isEquals(rd.region, regioncode)) {
                for (String t : rd.translations.keySet()){
                    // String.replace swaps every literal occurrence, so for region 17 "SIRET: 123"
                    // becomes "TVA: 123". Pairs within one region are applied in HashMap order,
                    // which is unspecified. svalue must be non-null once a region matches, because
                    // replace is called on it.
                    result = result.replace(t , rd.translations.get(t));
                }
            }

        }

        return result;
    }
}
