/*
 * Resolves a pack value's display name: for language -1 or the default language it returns the
 * given Nombre, and otherwise it returns the translation stored under class "PAKV" for the code.
 */
package com.zenvatix.siodroid.commons.persistence;

public class cPersistPacksValores {

    public static String getPackValorNombreTranslated(String Codigo, String Nombre, int IdIdioma){
        String ret = Nombre;
        if(IdIdioma==-1) return ret;
        if(cTranslations.GetDefaultLanguageIso()==IdIdioma) return ret;

        ret = cTranslations.GetTranslationForClassIso("PAKV",Codigo, IdIdioma);

        return ret;
    }

    public static String getPackValorNombreTranslatedTo(String Codigo, int IdIdioma){
        return cTranslations.GetTranslationForClassIso("PAKV", Codigo, IdIdioma);
    }

}
