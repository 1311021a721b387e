/*
 * Builds and holds a process-wide static list of gsDataDomain descriptors, each keyed by a string
 * id and carrying alignment, info kind, domain kind and field size, plus a static lookup list for
 * two of them. Initialize must run first: until it does, DomainCollection is null, and every other
 * method here iterates it without a null check. Callers then fetch a descriptor by id through
 * GetDataDomainFindById, may drop one with RemoveDataDomainById, and may switch the money domain's
 * decimal kind through Adjust_Domain_Money. Calling Initialize again replaces the list, so any
 * earlier removal or money adjustment is lost.
 */
package com.zenvatix.siobase.persistence;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsCommonDomains {
    /**
     * Public, static and mutable, so any class can add or remove entries directly; the lookup
     * methods below see those changes, since they scan this same list on every call.
     */
    public static ArrayList<gsDataDomain> DomainCollection;

    public static void Initialize(){
        // A new list is assigned rather than the old one being cleared, so code that kept a
        // reference to the previous list keeps seeing the old entries.
        DomainCollection=new ArrayList<gsDataDomain>();

        // Creates the 30 built-in domains, and the call order here is the list order that lookups
        // scan. The ids are all distinct, so order only matters if a caller later adds a
        // duplicate: the finder then returns the earliest copy and the remover drops the last.
        Create_Domain_Memo();
        Create_Domain_String();
        Create_Domain_Codigo_20();
        Create_Domain_Codigo_50();
        Create_Domain_Nombre_2();
        Create_Domain_Nombre_5();
        Create_Domain_Nombre_10();
        Create_Domain_Nombre_16();
        Create_Domain_Nombre_20();
        Create_Domain_Nombre_30();
        Create_Domain_Nombre_40();
        Create_Domain_Nombre_50();
        Create_Domain_Nombre_60();
        Create_Domain_Money();
        Create_Domain_Percent_2Dec();
        Create_Domain_Percent_3Dec();
        Create_Domain_Percent_4Dec();
        Create_Domain_State();
        Create_Domain_Image();
        Create_Domain_PASSWORD_100();
        Create_Domain_PASSWORD_100a();
        Create_Domain_CPOSTAL();
        Create_Domain_NUMERIC_0Dec();
        Create_Domain_NUMERIC_2Dec();
        Create_Domain_NUMERIC_3Dec();
        Create_Domain_NUMERIC_4Dec();
        Create_Domain_NUMERIC_6Dec();
        Create_Domain_Date();
        Create_Domain_DateTime();
        Create_Domain_Meses();

    }

    //Buscar un objeto por ID
    public static gsDataDomain GetDataDomainFindById(String id){
        // Stays null for a rejected id and for an id with no match, so callers must null-check the
        // result.
        gsDataDomain _ret=null;

        // An id rejected by pBasics.isNotNullAndEmpty returns null at once, without the error log
        // below.
        if (!pBasics.isNotNullAndEmpty(id)) return _ret;

        for(gsDataDomain domain:DomainCollection){
            // Matching uses String.equals, so it is exact and case-sensitive: "dm_money" does not
            // find "DM_MONEY".
            if(domain.getDomain_Id().equals(id)){
                _ret = domain;
                // Stops at the first match, so the earliest-added domain with this id wins.
                break;
            }
        }

        if(_ret==null){
            // Logged only for an id that passed the check above but matched nothing; the method
            // still returns null and does not throw.
            Log.e("gsCommonDomains", "Domain doesn't exists: " + id);
        }

        return _ret;
    }

    /**
     * An id rejected by pBasics.isNotNullAndEmpty, or an id with no match, leaves the list
     * unchanged and logs nothing.
     */
    public static void RemoveDataDomainById(String id) {
        if (!pBasics.isNotNullAndEmpty(id)) return ;

        gsDataDomain _ret=null;
        // No break here, so the whole list is scanned and the last matching entry is the one kept
        // for removal.
        for(gsDataDomain domain:DomainCollection){
            if(domain.getDomain_Id().equals(id)){
                _ret = domain;
            }
        }
        // The removal happens after the for-each loop ends, because changing an ArrayList while
        // its iterator is running throws ConcurrentModificationException.
        if (_ret!=null){
            DomainCollection.remove(_ret);
        }

    }

    /**
     * Like every Create_Domain_ method, this builds a fresh gsDataDomain, sets its properties and
     * appends it to DomainCollection, so it must only run after Initialize has assigned the list.
     */
    private static void  Create_Domain_DateTime(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_DATETIME");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.DateTime);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        // Size 0 is used throughout this file for domains with no fixed length here: date,
        // date-time, free string, memo, image, money, percent and numeric.
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }
    private static void  Create_Domain_Date(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_DATE");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Date);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    /**
     * Differs from the DM_CODIGO_ and DM_NOMBRE_ domains only by its id and field size 0.
     */
    private static void  Create_Domain_String(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_STRING");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void  Create_Domain_Memo(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_MEMO");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Memo);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    /**
     * Apart from its id, this is the same as DM_NOMBRE_20: a left-aligned String of size 20.
     */
    private static void Create_Domain_Codigo_20(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_CODIGO_20");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(20);
        DomainCollection.add(Dominio);
    }

    /**
     * Apart from its id, this is the same as DM_NOMBRE_50.
     */
    private static void Create_Domain_Codigo_50(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_CODIGO_50");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(50);
        DomainCollection.add(Dominio);
    }

    /**
     * The DM_NOMBRE_ family differs only in id and field size, the size being the number in the
     * id: 2, 5, 10, 16, 20, 30, 40, 50 or 60.
     */
    private static void Create_Domain_Nombre_2(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_2");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(2);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_5(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_5");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(5);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_10(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_10");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(10);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_16(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_16");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(16);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_20(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_20");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(20);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_30(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_30");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(30);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_40(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_40");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(40);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_50(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_50");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(50);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_Nombre_60(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NOMBRE_60");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(60);
        DomainCollection.add(Dominio);
    }

    /**
     * Right-aligned with Money_2_Dec at creation; Adjust_Domain_Money can later replace that info
     * kind, and a new Initialize sets it back to Money_2_Dec.
     */
    private static void  Create_Domain_Money(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_MONEY");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    /**
     * The three percent domains differ only in id and in the decimal count named by their info
     * kind.
     */
    private static void  Create_Domain_Percent_2Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_PERCENT_2DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_2_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void  Create_Domain_Percent_3Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_PERCENT_3DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_3_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void  Create_Domain_Percent_4Dec(){

        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_PERCENT_4DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_4_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    /**
     * A static lookup rather than AsIs: the stored value is a key from the list built below, with
     * size 20, and the flag is set through setMustBeTranstated as the method is named.
     */
    private static void  Create_Domain_State() {

        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_ESTADO");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Dominio.setMustBeTranstated(true);
        Dominio.setDomain_FieldSize(20);
        // Two entries, "A" tagged True and "I" tagged False. The keys are single uppercase
        // letters, so any other stored code has no matching entry in this list.
        Dominio.getDomain_Lookup().CreateValue("A", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        Dominio.getDomain_Lookup().CreateValue("I", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        // The lookup is named after the domain's own id and reads its entries through "Key" and
        // "Value". AttachBinding runs only after the entries and these settings are in place, and
        // the domain joins the collection last.
        Dominio.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Dominio.getDomain_Lookup().setLookupName("DM_ESTADO");
        Dominio.getDomain_Lookup().setLookupSourceKey("Key");
        Dominio.getDomain_Lookup().setLookupSourceDisplay("Value");
        Dominio.getDomain_Lookup().AttachBinding();
        DomainCollection.add(Dominio);
    }

    private static void  Create_Domain_Image() {
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_IMAGEN");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Image);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);

    }

    /**
     * Apart from its id, this is the same as DM_PASSWORD_100A: a Password info kind of size 100.
     */
    private static void Create_Domain_PASSWORD_100() {
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_PASSWORD_100");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(100);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_PASSWORD_100a() {
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_PASSWORD_100A");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(100);
        DomainCollection.add(Dominio);
    }

    /**
     * Stored as a String of size 5, the same settings as DM_NOMBRE_5 under a different id.
     */
    private static void Create_Domain_CPOSTAL(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_POSTAL");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(5);
        DomainCollection.add(Dominio);
    }

    /**
     * The numeric domains differ only in id and decimal info kind. Initialize calls them as 0, 2,
     * 3, 4, 6 whatever order they are declared in here.
     */
    private static void Create_Domain_NUMERIC_0Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NUMERIC_0DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_0_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_NUMERIC_3Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NUMERIC_3DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_3_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_NUMERIC_2Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NUMERIC_2DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_2_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_NUMERIC_4Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NUMERIC_4DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_4_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    private static void Create_Domain_NUMERIC_6Dec(){
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_NUMERIC_6DEC");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Right);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_6_Dec);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        Dominio.setDomain_FieldSize(0);
        DomainCollection.add(Dominio);
    }

    /**
     * Static lookup of the twelve months, with the same size, flag and lookup settings as
     * DM_ESTADO.
     */
    private static void Create_Domain_Meses() {
        gsDataDomain Dominio = new gsDataDomain();
        Dominio.setDomain_Id("DM_MESES");
        Dominio.setDomain_Align(pEnum.DataDomainAlign.Left);
        Dominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        Dominio.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        Dominio.setMustBeTranstated(true);
        Dominio.setDomain_FieldSize(20);
        // Keys are two-character, zero-padded strings from "01" to "12", not integers, and every
        // entry is tagged None.
        Dominio.getDomain_Lookup().CreateValue("01", "Enero", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("02", "Febrero", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("03", "Marzo", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("04", "Abril", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("05", "Mayo", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("06", "Junio", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("07", "Julio", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("08", "Agosto", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("09", "Septiembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("10", "Octubre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("11", "Noviembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().CreateValue("12", "Diciembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        Dominio.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        Dominio.getDomain_Lookup().setLookupName("DM_MESES");
        Dominio.getDomain_Lookup().setLookupSourceKey("Key");
        Dominio.getDomain_Lookup().setLookupSourceDisplay("Value");
        // AttachBinding runs only after all twelve entries and the lookup settings are set, as in
        // DM_ESTADO.
        Dominio.getDomain_Lookup().AttachBinding();
        DomainCollection.add(Dominio);
    }

    //dominios dinamicos

    public static void Adjust_Domain_Money(int iDecimals) {
        // Scans the whole list without a break, so every entry with the DM_MONEY id is updated. If
        // that domain was removed, or Initialize has not run to fill the list, the call changes
        // nothing.
        for (gsDataDomain domain : DomainCollection) {
            // Compares through pBasics.isEquals with the literal first, not through
            // getDomain_Id().equals as the finder does.
            if (pBasics.isEquals("DM_MONEY", domain.getDomain_Id())) {
                // Maps 0, 1, 2 and 3 to the matching Money_N_Dec kind; any other value, for
                // example 5 or -1, falls back to Money_2_Dec.
                switch (iDecimals) {
                    case 0:
                        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_0_Dec);
                        break;
                    case 1:
                        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_1_Dec);
                        break;
                    case 2:
                        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
                        break;
                    case 3:
                        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_3_Dec);
                        break;
                    default:
                        domain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
                        break;
                }
            }
        }
    }






}
