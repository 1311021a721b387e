/*
 * Describes one form field: its name, domain, kind, read-only and required flags, size, default
 * value and current value. It also carries two hooks. Setting the value notifies every registered
 * value-changed listener, but only when the value really changes. A single optional next-value
 * provider can be asked for a string on demand. An unbound field keeps its lookup details in a
 * gsUnbound object.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;

public class gsField {
    private String fieldName;
    private String fieldDomain;
    private Object fieldDomainObject;
    private String fieldDomainNext;
    private pEnum.FieldKindEnum fieldKind;
    private Boolean fieldOnlyRead;
    private Boolean fieldRequired;
    /**
     * A plain int, so it reads 0 until set.
     */
    private int fieldSize;
    private Object value;
    private Object fieldDefaultValue;

    private gsUnbound unboundInfo;

    private Object dataSource;

    /**
     * These two flags start as false, while fieldOnlyRead and fieldRequired start as null, so
     * those two getters return null until they are set.
     */
    private Boolean isUnbound = false;
    private Boolean fieldIsCode = false;

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    public String getFieldDomain() {
        return fieldDomain;
    }

    public void setFieldDomain(String fieldDomain) {

        this.fieldDomain = fieldDomain;
    }

    public pEnum.FieldKindEnum getFieldKind() {
        return fieldKind;
    }

    public void setFieldKind(pEnum.FieldKindEnum fieldKind) {
        this.fieldKind = fieldKind;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Boolean getFieldOnlyRead() {
        return fieldOnlyRead;
    }

    public void setFieldOnlyRead(Boolean fieldOnlyRead) {
        this.fieldOnlyRead = fieldOnlyRead;
    }

    public Boolean getFieldRequired() {
        return fieldRequired;
    }

    public void setFieldRequired(Boolean fieldRequired) {
        this.fieldRequired = fieldRequired;
    }

    public Boolean getFieldIsCode() {
        return fieldIsCode;
    }

    public void setFieldIsCode(Boolean fieldIsCode) {
        this.fieldIsCode = fieldIsCode;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public void setFieldSize(int fieldSize) {
        this.fieldSize = fieldSize;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Compares with equals and calls FieldValueChanged only after the new value is stored, so
     * listeners see the new value through getValue. Setting "A" over "A", or null over null, does
     * nothing. Going from "A" to "B", or from "A" to null, stores the value and notifies.
     */
    public void setValue(Object value) {
        if (this.value != null) {
            if (!this.value.equals(value)) {
                this.value = value;
                FieldValueChanged();
            }
        } else {
            if (value != null) {
                this.value = value;
                FieldValueChanged();
            }
        }
    }

    public Object getFieldDefaultValue() {
        return fieldDefaultValue;
    }

    public void setFieldDefaultValue(Object fieldDefaultValue) {
        this.fieldDefaultValue = fieldDefaultValue;
    }

    public Boolean getIsUnbound() {
        return isUnbound;
    }

    public void setIsUnbound(Boolean isUnbound) {
        this.isUnbound = isUnbound;
    }

    public gsUnbound getUnboundInfo() {
        return unboundInfo;
    }

    public void setUnboundInfo(gsUnbound unboundInfo) {
        this.unboundInfo = unboundInfo;
    }

    public Object getFieldDomainObject() {
        return fieldDomainObject;
    }

    public void setFieldDomainObject(Object fieldDomainObject) {
        this.fieldDomainObject = fieldDomainObject;
    }

    public String getFieldDomainNext() {
        return fieldDomainNext;
    }

    public void setFieldDomainNext(String fieldDomainNext) {
        this.fieldDomainNext = fieldDomainNext;
    }

    //********************** ValueChanged Event **********************
    public ArrayList<OnFieldValueChangedListener> onFieldValueChangedListener = new ArrayList<OnFieldValueChangedListener>();

    public interface OnFieldValueChangedListener {
        void OnFieldValueChanged(gsField field);

    }

    public ArrayList<OnFieldValueChangedListener> getOnFieldValueChangedListener() {
        return onFieldValueChangedListener;
    }

    /**
     * Replacing the list drops every listener added before. Passing null makes the next add or
     * FieldValueChanged throw a NullPointerException.
     */
    public void setOnFieldValueChangedListener(ArrayList<OnFieldValueChangedListener> onFieldValueChangedListener) {
        this.onFieldValueChangedListener = onFieldValueChangedListener;
    }

    public void addOnFieldValueChangedListener(OnFieldValueChangedListener oL) {
        onFieldValueChangedListener.add(oL);
    }

    public void removeOnFieldValueChangedListener(OnFieldValueChangedListener oL) {
        onFieldValueChangedListener.remove(oL);
    }

    /**
     * Calls listeners in the order they were added. A listener that adds or removes a listener on
     * this field during the loop makes the ArrayList iteration throw
     * ConcurrentModificationException.
     */
    public void FieldValueChanged() {
        for (OnFieldValueChangedListener oL : onFieldValueChangedListener) {
            oL.OnFieldValueChanged(this);
        }
    }

    //********************** NextValueExternal Event **********************

    public interface OnFieldNextValueExternalListener {
        String OnNextValue(gsField field);
    }

    /**
     * Only one provider is held at a time; setting a new one replaces the old one.
     */
    public OnFieldNextValueExternalListener onFieldNextValueExternalListener = null;


    public void setOnFieldNextValueExternalListener(OnFieldNextValueExternalListener newLSub) {
        onFieldNextValueExternalListener = newLSub;
    }

    /**
     * Clears the current provider when the given argument is that provider. Passing null
     * leaves no provider.
     */
    public void removeOnFieldNextValueExternalListener(OnFieldNextValueExternalListener newLSub) {
        if (newLSub == null || onFieldNextValueExternalListener == newLSub) {
            onFieldNextValueExternalListener = null;
        }
    }

    /**
     * Returns the provider's string, or an empty string when no provider is set. Callers that must
     * tell these two cases apart should check isNextValueExternalListener first.
     */
    public String FielNextValueExternalLaunch() {
        if (onFieldNextValueExternalListener != null) {
            return onFieldNextValueExternalListener.OnNextValue(this);
        }

        return "";
    }

    public boolean isNextValueExternalListener() {
        return (onFieldNextValueExternalListener != null);
    }
}
