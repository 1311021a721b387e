/*
 * Holds postal and contact details as public strings; company, store and user structures embed it.
 */
package com.zenvatix.siocloud.commons.structs;

public class cAddress {
    public String address;
    public String city;
    public String state;
    public String country;
    public String zip;
    public String fax;
    public String phone;
    public String email;
}
