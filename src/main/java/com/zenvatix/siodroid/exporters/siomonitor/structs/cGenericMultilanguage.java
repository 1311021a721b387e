package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Definicion de un texto en un idioma
 */
public class cGenericMultilanguage {
    /**
     * Idioma is a language code, "ES" in the samples. Texto is the text in that language.
     */
    public String Idioma;
    public String Texto;

    /*
{
    "Idioma": "ES",
    "Texto": "CHINO"
}
     */
}
