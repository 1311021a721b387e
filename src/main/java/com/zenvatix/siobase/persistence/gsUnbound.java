/*
 * Holds a lookup of a value through a domain. Setting the find value runs the lookup for the
 * current kind and stores the answer as the result value.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

public class gsUnbound {
    private gsDataDomain domain;
    private String originField;
    private Object findValue;
    private Object resultValue;
    private pEnum.gsUnboundKindEnum kind;

    public gsDataDomain getDomain() {
        return domain;
    }

    public void setDomain(gsDataDomain domain) {
        this.domain = domain;
    }

    public Object getFindValue() {
        return findValue;
    }

    /**
     * Runs the lookup when the value changes by equals, or whenever the stored value is null, even
     * if the new value is null too. Set the kind first, since switching on a null kind throws.
     */
    public void setFindValue(Object findValue) {
        if (this.findValue != null) {
            if (!this.findValue.equals(findValue)) {
                this.findValue = findValue;
                FindValueNow();
            }
        } else {
            this.findValue = findValue;
            FindValueNow();
        }
    }

    public pEnum.gsUnboundKindEnum getKind() {
        return kind;
    }

    public void setKind(pEnum.gsUnboundKindEnum kind) {
        this.kind = kind;
    }

    public Object getResultValue() {
        return resultValue;
    }

    public void setResultValue(Object resultValue) {
        this.resultValue = resultValue;
    }

    public String getOriginField() {
        return originField;
    }

    public void setOriginField(String originField) {
        this.originField = originField;
    }

    protected void FindValueNow(){
        switch (getKind()){
            case Domain:
                FindValueNowDomain();
                break;
        }
    }

    /**
     * A missing domain or a null find value leaves the result null. Otherwise ResolveValue's
     * answer is stored.
     */
    private void FindValueNowDomain(){
        if (getDomain() != null){
            if (getFindValue() != null){
                setResultValue(getDomain().ResolveValue(this.findValue));
            } else {
                this.resultValue = null;
            }
        } else {
            setResultValue(null);
        }
    }
}
