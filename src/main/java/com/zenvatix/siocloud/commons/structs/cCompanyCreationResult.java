/*
 * Wraps a created cCompany under a single data field.
 */
package com.zenvatix.siocloud.commons.structs;

public class cCompanyCreationResult {
    public cCompany data;
}
