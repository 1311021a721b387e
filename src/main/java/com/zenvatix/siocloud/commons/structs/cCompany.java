/*
 * Holds one company record as public fields, with its location in a nested cAddress.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCompany {
    public String id;
    public String owner;
    public String created;
    public String code;
    public String color;
    public String cName;
    public cAddress address;
}
