/*
 * Turns an amount into words by first rounding it to whole cents, then splitting the integer part
 * from the top down. millions() splits off the millions, thousands() the thousands, hundreds() the
 * hundreds and tens() the last two digits. Each level joins its non-empty pieces with one space.
 * For example, 1234.5 becomes 123450 cents and the integer 1234, giving "MIL DOSCIENTOS TREINTA Y
 * CUATRO CON 50/100".
 */
package com.zenvatix.siobase.common;

/**
 * Amounts written in Spanish words, as printed on invoices: "CIENTO VEINTE CON 50/100 SOLES".
 */
public class pNumberToLetterSpanish {

    /**
     * Indexed directly by values 0 to 29, so tens() needs no arithmetic below 30.
     */
    private static final String[] UNIDADES = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
            "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE",
            "VEINTE", "VEINTIUN", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE",
            "VEINTIOCHO", "VEINTINUEVE"};
    /**
     * Only read for values of 30 and above, so the first three entries are never used.
     */
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
            "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /**
     * The integer part in words, then the cents as "CON nn/100" and the currency name; a negative
     * amount starts with "MENOS". With upperCase false the text is returned in lower case.
     */
    public static String convertNumberToLetter(float number, String currency, boolean upperCase) {
        // Rounding happens on the absolute value in cents, so it can carry into the integer part:
        // 1.999 gives 200 cents, which reads "UN CON 00/100".
        long cents = Math.round(Math.abs((double) number) * 100.0);
        long integer = cents / 100;
        // "MENOS" needs cents > 0, so an amount like -0.001, which rounds to zero, reads "CERO CON
        // 00/100" without a sign.
        String result = (number < 0 && cents > 0 ? "MENOS " : "")
                + (integer == 0 ? "CERO" : millions(integer))
                + " CON " + String.format("%02d", cents % 100) + "/100";
        if (currency != null && currency.length() > 0) result += " " + currency;
        return upperCase ? result.toUpperCase() : result.toLowerCase();
    }

    private static String millions(long n) {
        long mill = n / 1000000;
        long rest = n % 1000000;
        String s = "";
        // A single million is singular. Larger counts recurse through thousands(), so 2500000
        // gives "DOS MILLONES QUINIENTOS MIL".
        if (mill == 1) s = "UN MILLON";
        else if (mill > 1) s = thousands(mill) + " MILLONES";
        if (rest > 0) s = (s.length() > 0 ? s + " " : "") + thousands(rest);
        return s;
    }

    private static String thousands(long n) {
        long mil = n / 1000;
        long rest = n % 1000;
        String s = "";
        // One thousand is plain "MIL", not "UN MIL", so 1500 gives "MIL QUINIENTOS".
        if (mil == 1) s = "MIL";
        else if (mil > 1) s = hundreds((int) mil) + " MIL";
        if (rest > 0) s = (s.length() > 0 ? s + " " : "") + hundreds((int) rest);
        return s;
    }

    private static String hundreds(int n) {
        // Only exactly 100 is "CIEN"; 101 to 199 start with "CIENTO".
        if (n == 100) return "CIEN";
        int c = n / 100;
        int rest = n % 100;
        String s = CENTENAS[c];
        if (rest > 0) s = (s.length() > 0 ? s + " " : "") + tens(rest);
        return s;
    }

    private static String tens(int n) {
        // 45 gives DECENAS[4] + " Y " + UNIDADES[5], which is "CUARENTA Y CINCO".
        if (n < 30) return UNIDADES[n];
        int u = n % 10;
        return DECENAS[n / 10] + (u > 0 ? " Y " + UNIDADES[u] : "");
    }
}
