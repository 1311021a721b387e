/*
 * Holds a string together with a DataModel as two public fields.
 */
package com.zenvatix.compliant.citaq.ds.data;

public class Data {
    public String data;
    public DataModel dataModel;

    public Data() {
    }



}
