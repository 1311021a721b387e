/*
 * Caches, per tariff code, its tm_Tarifas row and a flag telling whether any tm_TarifasArticulos
 * line of that tariff carries a non-empty Impuesto. Every public getter goes through GetConfig.
 * GetConfig returns the cached Pair when the code is already present; otherwise it runs two
 * read-only queries on the "main" connection and stores the result. A code with no tm_Tarifas row
 * is cached as well, with a null Valor, so it is not queried again until IntializeCache empties
 * the shared static list.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cCacheTarifa {

    /**
     * One entry per tariff code, because setKeyValue updates a matching entry in place instead of
     * appending; lookups scan the list from the start.
     */
    static ArrayList<Pair> Pairs=new ArrayList<>();

    public cCacheTarifa() {

    }

    /**
     * Emptying the list makes the next lookup of every code hit the database again.
     */
    public static void IntializeCache(){

        if (Pairs != null) Pairs.clear();
         else Pairs = new ArrayList<>();

    }

    public static class Pair{
        public String Tarifa;
        public ContentValues Valor;
        public boolean HasChildImpuestos;
    }

    /**
     * Uses the same pBasics.isEquals test as getKeyValue and setKeyValue, so all three agree on
     * which entry a code maps to.
     */
    private static boolean keyExists(String tarifa){
        if (Pairs == null) Pairs = new ArrayList<>();
        for (int i=0; i <= Pairs.size()-1; i++){
            if (pBasics.isEquals(tarifa, Pairs.get(i).Tarifa)) return true;
        }
        return false;
    }

    private static Pair getKeyValue(String tarifa){
        if (Pairs == null) Pairs = new ArrayList<>();
        for (int i=0; i <= Pairs.size()-1; i++){
            if (pBasics.isEquals(tarifa, Pairs.get(i).Tarifa)) return Pairs.get(i);
        }
        return null;
    }


    /**
     * On a match, Valor and the flag are overwritten and the existing entry is returned, which
     * keeps codes unique in Pairs.
     */
    private static Pair setKeyValue(String tarifa, ContentValues value, boolean hasChildImpuestos){
        if (Pairs == null) Pairs = new ArrayList<>();
        for (int i=0; i <= Pairs.size()-1; i++){
            if (pBasics.isEquals(tarifa, Pairs.get(i).Tarifa)) {
                Pairs.get(i).Valor = value;
                Pairs.get(i).HasChildImpuestos = hasChildImpuestos;
                return Pairs.get(i);
            }
        }
        Pair p = new Pair();
        p.Tarifa=tarifa;
        p.Valor=value;
        p.HasChildImpuestos=hasChildImpuestos;
        Pairs.add(p);
        return p;
    }

    private static Pair GetConfig(String tarifa){
        // A cache hit returns without any query, including a cached miss whose Valor is null.
        if (keyExists(tarifa)) return getKeyValue(tarifa);

        // Quotes doubled so the code stays inside the SQL literal
        String tarifaSql = String.valueOf(tarifa).replace("'", "''");

        ContentValues tarRecord = null;
        String q1 =
                "SELECT * FROM tm_Tarifas where Codigo = '" +
                        tarifaSql +
                        "'";

        gsGenericDataSource qSelect = new gsGenericDataSource(null);
        qSelect.setConnectionId("main");
        qSelect.setQuery(q1);
        qSelect.setIsReadOnly(true);
        qSelect.ActivateDataConnection();

        // Only the first matching row is kept; with no row, tarRecord stays null and that null is
        // what gets cached.
        if (qSelect.GetCursor().getCount() > 0) {
            qSelect.GetCursor().moveToFirst();
            tarRecord = pBasics.getRecord(qSelect.GetCursor().getCursor());
        }

        qSelect.CloseDataConnection();
        qSelect.Destroy();

        String q2 =
                "SELECT count(*) FROM tm_TarifasArticulos where Codigo_Tarifa = '" +
                        tarifaSql +
                        "' and (Impuesto <> '' and Impuesto is not null)";

        qSelect = new gsGenericDataSource(null);
        qSelect.setConnectionId("main");
        qSelect.setQuery(q2);
        qSelect.setIsReadOnly(true);
        qSelect.ActivateDataConnection();

        boolean hasChildImpuestos=false;

        // count(*) yields a single row, so the flag is true as soon as one article line of the
        // tariff has an Impuesto that is neither empty nor null.
        if (qSelect.GetCursor().getCount() > 0) {
            qSelect.GetCursor().moveToFirst();
            hasChildImpuestos=qSelect.GetCursor().getInt(0)>0;
        }

        qSelect.CloseDataConnection();
        qSelect.Destroy();

        return setKeyValue(tarifa, tarRecord, hasChildImpuestos);
    }

    public static ContentValues GetTarifa(String tarifa){
        Pair p = GetConfig(tarifa);
        if (p != null) return p.Valor;

        return null;
    }

    /**
     * An unknown tariff answers true, so it is treated as tax-included; a known one is included
     * only when ImpuestoIncluido is exactly "S".
     */
    public static boolean GetTarifaIVAINCLUIDO(String tarifa){
        ContentValues cv = GetTarifa(tarifa);

        if (cv != null) {
            return pBasics.isEquals(cv.getAsString("ImpuestoIncluido"), "S");
        }

        return true;
    }

    public static boolean GetTarifaHASCHILDIMPUESTOS(String tarifa){
        Pair p = GetConfig(tarifa);
        if (p != null) return p.HasChildImpuestos;

        return false;
    }

    public static String GetTarifaIMPUESTO(String tarifa){
        ContentValues cv = GetTarifa(tarifa);
        if (cv != null) return cv.getAsString("ImpuestoTarifa");
        return null;
    }

    public static String GetTarifaTIPO(String tarifa){
        ContentValues cv = GetTarifa(tarifa);
        if (cv != null) return cv.getAsString("Tipo");
        return null;
    }

}
