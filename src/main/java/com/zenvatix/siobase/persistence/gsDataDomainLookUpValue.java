package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

/**
 * One entry of a lookup list: the stored key, the value shown and its status.
 */
public class gsDataDomainLookUpValue {

    private String key;
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    private String value;
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    private pEnum.gsDataDomainLookUpValueStatEnum stat = pEnum.gsDataDomainLookUpValueStatEnum.None;
    public pEnum.gsDataDomainLookUpValueStatEnum getStat() {
        return stat;
    }
    public void setStat(pEnum.gsDataDomainLookUpValueStatEnum stat) {
        this.stat = stat;
    }
}
