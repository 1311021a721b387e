/*
 * Reads service types from tm_TiposServicio, limited to active rows (Estado 'A') of a scope. The
 * pos scope takes Ambito 'P' or 'B'; kiosk takes 'K' or 'B', and further only the codes listed in
 * the kiosk's extra parameters. ComposeFilter turns that list into an OR clause, and each
 * kiosk-scope method returns an empty result before querying when the clause is empty. Each lookup
 * opens its own "main" data source, catches any exception while reading into a default value, then
 * closes and destroys the source. Names come from the table or, for a non-default language, from
 * translations of class "TSER".
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cPersistTiposServicio {

    public enum AmbitoEnum {pos, kiosk}

    /**
     * A code and name pair built by GetTiposServicioStruct from the Codigo and Nombre columns.
     */
    public static class cTipoServicio {

        public String codigo;
        public String nombre;

        public cTipoServicio(String codigo, String nombre) {
            this.codigo = codigo;
            this.nombre = nombre;
        }
    }

    /**
     * Runs a full count query; true only when the scope has two or more types.
     */
    public static boolean HasMultiTiposServicio(AmbitoEnum Ambito) {
        if (GetTiposServicioCount(Ambito) > 1) return true; else return false;
    }

    // Escapes single quotes so the value can be embedded in an SQL string literal
    private static String sqlQuote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the kiosk code clause: for example, codes "01" and "02" give Codigo = '01' or Codigo
     * = '02'. With no kiosk parameters or no codes it returns an empty string. Pos calls compute
     * it too, but only kiosk queries use it.
     */
    private static String ComposeFilter() {
        String ret = "";

        cPersistKiosk.cKioskExtraParams kiosk = cPersistKiosk.getDefinedParams();

        if(kiosk!=null && kiosk.tiposservicio!=null) {
            for(String val:kiosk.tiposservicio) {
                if(pBasics.isNotNullAndEmpty(ret)) ret += " or ";

                ret += "Codigo = '" + sqlQuote(val) + "'";
            }
        }

        return ret;
    }

    /**
     * Index of Codigo in the pos list ordered by Codigo; a code that is not found also yields 0,
     * the same as the first entry.
     */
    public static int GetPositionForCodigo(String Codigo) {
        int ret = 0;
        String[] lista = GetTiposServicio(AmbitoEnum.pos);
        if(lista!=null) {
            int inc=0;
            for(String cod: lista) {
                if(pBasics.isEquals(cod, Codigo)) return inc;
                else inc++;
            }
        }

        return ret;
    }

    /**
     * For kiosk, an empty filter returns 0 early, which also keeps the query from ending in an
     * empty "and ()" clause.
     */
    public static int GetTiposServicioCount(AmbitoEnum Ambito) {
        int ret = 0;

        String filter = ComposeFilter();

        if(Ambito==AmbitoEnum.kiosk && !pBasics.isNotNullAndEmpty(filter)) return ret;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);
        mDataSource.setConnectionId("main");

        switch (Ambito) {
            case pos:
                mDataSource.setQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                break;
            case kiosk:
                mDataSource.setQuery("SELECT COUNT(*) FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (" + filter +")");
                break;
        }

        // Runs the query the switch chose; the result is a single COUNT(*) row, read by column
        // index 0.
        mDataSource.ActivateDataConnection();

        try {
            if(mDataSource.GetCursor().getCount()>0) {
                mDataSource.GetCursor().moveToFirst();
                ret = mDataSource.GetCursor().getInt(0);
                }
        }catch (Exception ex) {ret = 0;}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return ret;
    }

    /**
     * Resolves a tariff only when the scope has at most one active type. With several types it
     * returns null, as it does when no rows match or the read fails.
     */
    public static String GetDefaultTariff(AmbitoEnum Ambito) {
        String ret = null;

        String filter = ComposeFilter();

        if(Ambito==AmbitoEnum.kiosk && !pBasics.isNotNullAndEmpty(filter)) return ret;

        if(!HasMultiTiposServicio(Ambito)) {
            gsGenericDataSource mDataSource = new gsGenericDataSource(null);
            mDataSource.setConnectionId("main");

            switch (Ambito) {
                case pos:
                    mDataSource.setQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B')");
                    break;
                case kiosk:
                    mDataSource.setQuery("SELECT Tarifa FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (" + filter +")");
                    break;
            }

            mDataSource.ActivateDataConnection();

            try {
                if(mDataSource.GetCursor().getCount()>0) {
                    mDataSource.GetCursor().moveToFirst();
                    // Takes the first row's Tarifa; with exactly one type, that is the only row.
                    ret = mDataSource.GetCursor().getString(0);
                }
            }catch (Exception ex) {ret = null;}

            mDataSource.CloseDataConnection();
            mDataSource.Destroy();
        }

        return ret;
    }

    /**
     * Returns the Imagen blob of the type, or null when the code is not found or the read fails.
     */
    public static byte[] GetTipoServicioImage(String Codigo) {
        byte[] ret = null;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);
        mDataSource.setConnectionId("main");

        mDataSource.setQuery("SELECT Imagen FROM tm_TiposServicio where Codigo = '" + sqlQuote(Codigo) + "'");

        mDataSource.ActivateDataConnection();

        try {
            if(mDataSource.GetCursor().getCount()>0) {
                mDataSource.GetCursor().moveToFirst();
                ret = mDataSource.GetCursor().getBlob(0);
            }
        }catch (Exception ex) {ret = null;}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return ret;
    }

    /**
     * Language -1 or the default language reads the table's Nombre; any other language returns the
     * "TSER" translation for the code. A code that fails pBasics.isNotNullAndEmpty returns null
     * before any lookup.
     */
    public static String GetTipoServicioNombre(String Codigo, int IdIdioma) {
        String ret = null;
        if(!pBasics.isNotNullAndEmpty(Codigo)) return ret;

        if(IdIdioma!=-1 && IdIdioma!=cTranslations.GetDefaultLanguageIso()) {
            ret = cTranslations.GetTranslationForClassIso("TSER", Codigo, IdIdioma);
        }else ret = GetTipoServicioNombreInternal(Codigo);

        return ret;
    }

    public static String GetTipoServicioNombreInternal(String Codigo) {
        String ret = null;
        if(!pBasics.isNotNullAndEmpty(Codigo)) return ret;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);
        mDataSource.setConnectionId("main");

        mDataSource.setQuery("SELECT Nombre FROM tm_TiposServicio where Codigo = '" + sqlQuote(Codigo) + "'");

        mDataSource.ActivateDataConnection();

        try {
            if(mDataSource.GetCursor().getCount()>0) {
                mDataSource.GetCursor().moveToFirst();
                ret = mDataSource.GetCursor().getString(0);
            }
        }catch (Exception ex) {ret = null;}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return ret;
    }

    /**
     * Tariff of one type, whatever its Estado or Ambito; null if the code is absent or the read
     * fails.
     */
    public static String GetTipoServicioTarifa(String Codigo) {
        String ret = null;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);
        mDataSource.setConnectionId("main");

        mDataSource.setQuery("SELECT Tarifa FROM tm_TiposServicio where Codigo = '" + sqlQuote(Codigo) + "'");

        mDataSource.ActivateDataConnection();

        try {
            if(mDataSource.GetCursor().getCount()>0) {
                mDataSource.GetCursor().moveToFirst();
                ret = mDataSource.GetCursor().getString(0);
            }
        }catch (Exception ex) {ret = null;}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return ret;
    }

    /**
     * Reads the Tipo column the same way, returning null if the code is absent or the read fails.
     */
    public static String GetTipoServicioTipo(String Codigo) {
        String ret = null;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);
        mDataSource.setConnectionId("main");

        mDataSource.setQuery("SELECT Tipo FROM tm_TiposServicio where Codigo = '" + sqlQuote(Codigo) + "'");

        mDataSource.ActivateDataConnection();

        try {
            if(mDataSource.GetCursor().getCount()>0) {
                mDataSource.GetCursor().moveToFirst();
                ret = mDataSource.GetCursor().getString(0);
            }
        }catch (Exception ex) {ret = null;}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return ret;
    }

    /**
     * Codes of the scope in ascending Codigo order. The empty-filter kiosk case returns an empty
     * array, and a failure mid-read keeps the codes gathered so far.
     */
    public static String[] GetTiposServicio(AmbitoEnum Ambito) {
        ArrayList<String> lista = new ArrayList<String>();

        String filter = ComposeFilter();

        if(Ambito==AmbitoEnum.kiosk && !pBasics.isNotNullAndEmpty(filter)) return lista.toArray(new String[lista.size()]);

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);

        mDataSource.setConnectionId("main");

        switch (Ambito) {
            case pos:
                mDataSource.setQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                mDataSource.setQuery("SELECT Codigo FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (" + filter +") order by Codigo");
                break;
        }

        mDataSource.ActivateDataConnection();

        try {
        if(mDataSource.GetCursor().getCount()>0) {
            mDataSource.GetCursor().moveToFirst();
            while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
                lista.add(mDataSource.GetCursor().getString(0));


                mDataSource.GetCursor().moveToNext();
            }
        }
    }catch (Exception ex) {}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return lista.toArray(new String[lista.size()]);
    }

    /**
     * Uses the same filter and Codigo ordering as GetTiposServicio but reads column 1 (Nombre), so
     * index i of both arrays refers to the same type while the table is unchanged.
     */
    public static String[] GetTiposServicioNombres(AmbitoEnum Ambito) {
        ArrayList<String> lista = new ArrayList<String>();

        String filter = ComposeFilter();

        if(Ambito==AmbitoEnum.kiosk && !pBasics.isNotNullAndEmpty(filter)) return lista.toArray(new String[lista.size()]);

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);

        mDataSource.setConnectionId("main");

        switch (Ambito) {
            case pos:
                mDataSource.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                mDataSource.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (" + filter +") order by Codigo");
                break;
        }

        mDataSource.ActivateDataConnection();

        try {
        if(mDataSource.GetCursor().getCount()>0) {
            mDataSource.GetCursor().moveToFirst();
            while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
                lista.add(mDataSource.GetCursor().getString(1));


                mDataSource.GetCursor().moveToNext();
            }
        }
    }catch (Exception ex) {}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return lista.toArray(new String[lista.size()]);
    }

    /**
     * Same query as GetTiposServicioNombres, but keeps each code and name together in a
     * cTipoServicio, read by column name.
     */
    public static ArrayList<cTipoServicio> GetTiposServicioStruct(AmbitoEnum Ambito) {
        ArrayList<cTipoServicio> lista = new ArrayList<cTipoServicio>();

        String filter = ComposeFilter();

        if(Ambito==AmbitoEnum.kiosk && !pBasics.isNotNullAndEmpty(filter)) return lista;

        gsGenericDataSource mDataSource = new gsGenericDataSource(null);

        mDataSource.setConnectionId("main");

        switch (Ambito) {
            case pos:
                mDataSource.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Codigo");
                break;
            case kiosk:
                mDataSource.setQuery("SELECT Codigo, Nombre FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'K' or Ambito = 'B') and (" + filter +") order by Codigo");
                break;
        }

        mDataSource.ActivateDataConnection();

        try {
            if (mDataSource.GetCursor().getCount() > 0) {
                mDataSource.GetCursor().moveToFirst();
                while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
                    lista.add(new cTipoServicio(mDataSource.GetCursor().getString("Codigo"), mDataSource.GetCursor().getString("Nombre")));

                    mDataSource.GetCursor().moveToNext();
                }
            }
        }catch (Exception ex) {}

        mDataSource.CloseDataConnection();
        mDataSource.Destroy();

        return lista;
    }

}
