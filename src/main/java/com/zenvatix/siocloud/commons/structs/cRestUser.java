/*
 * Holds a user record as public strings, status and language included.
 */
package com.zenvatix.siocloud.commons.structs;

public class cRestUser {
    public String id;
    public String created;
    public String status;
    public String uName;
    public String surname;
    public String email;
    public String lang;
}
