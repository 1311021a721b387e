/*
 * Plain data holder with three public fields and no behaviour.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdAdmin {
    public String kind;
    
    public int ammount;

    public String customer;
}
