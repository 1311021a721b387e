/*
 * Input for creating a user: account strings including password and lang, plus a nested cAddress.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestUserCreate {
    public String created;
    public String brand;
    public String uName;
    public String surname;
    public String email;
    public String password;
    public String lang;

    public cAddress address;
}
