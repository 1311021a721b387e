/*
 * Returns the NCOC translation of tsCodigo for language tiRang, with no default-language shortcut.
 */
package com.zenvatix.siodroid.commons.persistence;

public class cPersistNombreCocina {

	
	public static String getNombreCocinaNombreTranslatedTo(String tsCodigo, int tiRang){
		return cTranslations.GetTranslationForClassIso("NCOC", tsCodigo, tiRang); 
	}
	

	
}
