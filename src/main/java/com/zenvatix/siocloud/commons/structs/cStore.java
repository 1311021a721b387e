/*
 * Holds one store record with members, groups, an address and key/value company entries.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStore {
    public String id;
    public String sName;
    public String owner;
    public String created;
    public String code;
    public String color;
    public String[] members;
    public String[] groups;
    public cAddress address;
    public cCompany[] companies;

    /**
     * Shadows the package's cCompany inside cStore; as a non-static inner class it is built as
     * store.new cCompany().
     */
    public class cCompany {
        public String key;
        public String value;
    }
}
