/*
 * Input for creating a company, carrying two separate cAddress values, headquarter and address.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCompanyCreate {
    public String code;
    public String cName; //Company name
    public String fiscal;
    public cAddress headquarter;
    public cAddress address;
}
