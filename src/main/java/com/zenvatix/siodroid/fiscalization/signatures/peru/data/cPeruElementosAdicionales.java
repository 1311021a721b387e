/*
 * Holds a fixed catalogue of code and description pairs, and a filter that keeps the entries whose
 * codes appear in a semicolon-separated setting string. Each call builds a new list, so callers
 * can change the result without affecting later calls.
 */
package com.zenvatix.siodroid.fiscalization.signatures.peru.data;

import java.util.ArrayList;

/**
 * Additional legends a Peru electronic document may carry (SUNAT catalogue 52 codes). The CAJA
 * setting FSC_TAX_PERU_SELECT keeps the chosen codes as "2001;2006;".
 */
public class cPeruElementosAdicionales {

    public static class Elemento {
        public String Codigo;
        public String Descripcion;

        public Elemento(String codigo, String descripcion) {
            Codigo = codigo;
            Descripcion = descripcion;
        }
    }

    /**
     * A new list on every call, always in this order; the filtered result keeps the same order.
     */
    public static ArrayList<Elemento> GetElementosAdicionales() {
        ArrayList<Elemento> result = new ArrayList<Elemento>();
        result.add(new Elemento("1002", "TRANSFERENCIA GRATUITA DE UN BIEN Y/O SERVICIO PRESTADO GRATUITAMENTE"));
        result.add(new Elemento("2000", "COMPROBANTE DE PERCEPCION"));
        result.add(new Elemento("2001", "BIENES TRANSFERIDOS EN LA AMAZONIA REGION SELVA PARA SER CONSUMIDOS EN LA MISMA"));
        result.add(new Elemento("2002", "SERVICIOS PRESTADOS EN LA AMAZONIA REGION SELVA PARA SER CONSUMIDOS EN LA MISMA"));
        result.add(new Elemento("2003", "CONTRATOS DE CONSTRUCCION EJECUTADOS EN LA AMAZONIA REGION SELVA"));
        result.add(new Elemento("2004", "AGENCIA DE VIAJE - PAQUETE TURISTICO"));
        result.add(new Elemento("2005", "VENTA REALIZADA POR EMISOR ITINERANTE"));
        result.add(new Elemento("2006", "OPERACION SUJETA A DETRACCION"));
        result.add(new Elemento("2007", "OPERACION SUJETA AL IVAP"));
        return result;
    }

    /**
     * Elements whose code is in the ";"-separated list, in catalogue order. A null or empty list
     * gives null.
     */
    public static ArrayList<Elemento> GetElementosAdicionalesFiltered(String codes) {
        if ((codes == null) || codes.trim().isEmpty())
            return null;

        ArrayList<String> selected = new ArrayList<String>();
        // "2001;2006;" gives "2001" and "2006": the empty piece after the trailing ";" is dropped,
        // and spaces around each code are trimmed.
        for (String code : codes.split(";")) {
            if (!code.trim().isEmpty())
                selected.add(code.trim());
        }

        ArrayList<Elemento> result = new ArrayList<Elemento>();
        for (Elemento elemento : GetElementosAdicionales()) {
            // Uses exact string equality; a code repeated in the setting still adds its entry only
            // once, because the loop runs over the catalogue.
            if (selected.contains(elemento.Codigo))
                result.add(elemento);
        }
        // A setting that lists only codes not in the catalogue gives an empty list, not null.
        return result;
    }
}
