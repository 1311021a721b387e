/*
 * Input for creating a store.
 */
package com.zenvatix.siocloud.commons.structs;

public class cStoreCreate {
    public String sName;
    public String code;
    public cAddress address;
    public cCompany[] companies;

    /**
     * Static, unlike cStore.cCompany, so new cStoreCreate.cCompany() works alone; it also shadows
     * the package's cCompany here.
     */
    public static class cCompany {
        public String key;
        public String value;
    }
}
