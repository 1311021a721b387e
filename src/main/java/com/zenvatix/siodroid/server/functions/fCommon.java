/*
 * Keeps an in-memory table, shared by all callers through static state, that maps a text key
 * stored in Caja to an int language value. Lookups scan the list from the start and compare keys
 * with pBasics.isEquals. The setter updates a matching entry or appends a new one, and it is the
 * only place entries are added, so each key appears at most once. Nothing is written to storage.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;

public class fCommon {
	
	/**
	 * One key and the language value set for it.
	 */
	public static class PrintLanguage
	{
		public String Caja;
		public int Language;

	}
	
	//Properties
	private static ArrayList<PrintLanguage> PrintLanguages = new ArrayList<PrintLanguage>();


    public static boolean printLanguageKeyExists(String Key)
    {
    	//enter init guarantee
    	if (fCommon.PrintLanguages == null)
    		fCommon.PrintLanguages = new ArrayList<PrintLanguage>();
    	
    	int i = 0;
    	for (i=0; i<fCommon.PrintLanguages.size(); i++) {
    		if (pBasics.isEquals(Key, fCommon.PrintLanguages.get(i).Caja)) {
    			return true;
    		}
    	}

        return false;

    }

    /**
     * Returns -1 when the key has never been set.
     */
    public static int printLanguageGetKeyValue(String Key)
    {
    	//enter init guarantee
    	if (fCommon.PrintLanguages == null)
    		fCommon.PrintLanguages = new ArrayList<PrintLanguage>();
    	
    	int i = 0;
    	for (i=0; i<fCommon.PrintLanguages.size(); i++) {
    		if (pBasics.isEquals(Key, fCommon.PrintLanguages.get(i).Caja)) {
    			return fCommon.PrintLanguages.get(i).Language;
    		}
    	}

        return -1;

    }

    public static void printLanguageSetKeyValue(String Key, int Value)
    {
    	//enter init guarantee
    	if (fCommon.PrintLanguages == null)
    		fCommon.PrintLanguages = new ArrayList<PrintLanguage>();
    	
    	int i = 0;
    	for (i=0; i<fCommon.PrintLanguages.size(); i++) {
    		if (pBasics.isEquals(Key, fCommon.PrintLanguages.get(i).Caja)) {
    			fCommon.PrintLanguages.get(i).Language = Value;
    			return;
    		}
    	}

    	//does not exist. so create
    	PrintLanguage pul = new PrintLanguage();
    	pul.Caja = Key;
    	pul.Language = Value;
    	fCommon.PrintLanguages.add(pul);

    }



}
