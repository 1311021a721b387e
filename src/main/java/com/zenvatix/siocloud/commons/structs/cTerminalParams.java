/*
 * Holds per-terminal settings as one public String field per setting; cTerminal pairs it with
 * cTerminalInfo. All values, the GRIDPRODUCTS and KEYBOARD ones included, are strings that callers
 * must parse, and unassigned fields are null.
 */
package com.zenvatix.siocloud.commons.structs;

public class cTerminalParams {
    public String LEGACYKITCHEN;
    public String GRIDPRODUCTSROWS;
    public String GRIDPRODUCTSCOLUMNS;
    public String GRIDPRODUCTSDOCROWS;
    public String GRIDPRODUCTSDOCCOLUM;
    public String KEYBOARDSIZE;
    public String KEYBOARDKEYSIZE;
    public String KEYBOARDDOCKEYSIZE;
    public String DALLASBEHAVIOR;
    public String PRINTTAX;
    public String PRINTTIPSMANUAL;
    public String PRINTTARIFF;
    public String FIELDTENDEREDRECEIPT;
    public String ASKFORTARIFF;
    public String PROFORMA_FOOTER;
    public String NAMEDTENDEREDRECEIPT;
    public String KITCHENORDERLENGTH;
    public String ALLOWTWOPRINTERS;
    public String TENDERENABLED;
    public String SHOWTICKETIMAGES;
    public String SHOWPRODUCTDOCIMAGES;
    public String SHOWPRODUCTIMAGES;
    public String SHOWLASTRECEIPTPAYMENT;
    public String FORCEEMAIL;
}
