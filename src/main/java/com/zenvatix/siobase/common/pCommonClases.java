/*
 * Groups plain data holders that carry display and configuration values for controls. These are a
 * list entry with a code, text and attached object; a device entry with a kind and two config
 * lines; and a yes/no style parameter with original and current values plus a click listener slot.
 * None of these classes holds logic beyond getters and setters, so their only built-in rules are
 * the defaults on their fields.
 */
package com.zenvatix.siobase.common;

public class pCommonClases {

    /**
     * An entry with a code, a visible text, an enabled flag and an arbitrary attached object. The
     * no-argument constructor leaves code, text and object null.
     */
    public static class ComboBoxData {
        private String itemCodigo;
        private String itemText;
        /**
         * Defaults to true, so items built through any constructor start enabled. Being a Boolean,
         * it can be set to null, and a caller unboxing getIsEnabled() to boolean would then throw
         * NullPointerException.
         */
        private Boolean isEnabled = true;
        /**
         * Untyped payload: callers must cast it back to the type they stored, and a wrong cast
         * fails only at run time with ClassCastException.
         */
        private Object itemObject;

        public ComboBoxData() {
        }

        /**
         * Goes through the setters rather than assigning fields directly, and leaves itemObject
         * null.
         */
        public ComboBoxData(String codigo, String text) {
            setItemCodigo(codigo);
            setItemText(text);
        }

        public ComboBoxData(String codigo, String text, Object object) {
            setItemCodigo(codigo);
            setItemText(text);
            setItemObject(object);
        }

        public String getItemCodigo() {
            return itemCodigo;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public Boolean getIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public Object getItemObject() {
            return itemObject;
        }

        public void setItemObject(Object itemObject) {
            this.itemObject = itemObject;
        }
    }
    /**
     * Describes one device choice: enabled and not filled by default, with kind, both config lines
     * and the device object null until set.
     */
    public static class DeviceButton {
        private String itemCodigo;
        private String itemText;
        private Boolean isEnabled = true;
        private Boolean isFilled = false;
        private pEnum.DeviceKindEnum deviceKind;
        private String configLine1;
        private String configLine2;
        private Object device;

        public String getItemCodigo() {
            return itemCodigo;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public Boolean getIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public pEnum.DeviceKindEnum getDeviceKind() {
            return deviceKind;
        }

        public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
            this.deviceKind = deviceKind;
        }

        public String getConfigLine1() {
            return configLine1;
        }

        public void setConfigLine1(String configLine1) {
            this.configLine1 = configLine1;
        }

        public String getConfigLine2() {
            return configLine2;
        }

        public void setConfigLine2(String configLine2) {
            this.configLine2 = configLine2;
        }

        public Boolean getIsFilled() {
            return isFilled;
        }

        public void setIsFilled(Boolean isFilled) {
            this.isFilled = isFilled;
        }

        public Object getDevice() {
            return device;
        }

        public void setDevice(Object device) {
            this.device = device;
        }
    }

    /**
     * Describes one parameter shown as a control: its keys (Domain, Clave, Codigo, Clase), the
     * value it had on load and its current value, the strings for yes and no, and labels. The
     * defaults make a new instance an editable, optional Switch whose yes is "S", no is "N" and
     * default is "S".
     */
    public static class ParametroButton {

        private String Domain;
        private String Clave;
        private String Codigo;
        /**
         * OriginalValue and CurrentValue start null and are stored separately; nothing here copies
         * one to the other, so setting one never changes the other.
         */
        private String OriginalValue;
        private String CurrentValue;
        private String ValueYes = "S";
        private String ValueNo = "N";
        /**
         * Starts equal to ValueYes but is a separate field, so changing ValueYes leaves
         * ValueDefault at "S".
         */
        private String ValueDefault = "S";
        private String LabelText;
        private String LabelYes;
        private String LabelNo;
        /**
         * Starts as "CLNT" for every new instance; only setClase changes it.
         */
        private String Clase = "CLNT";
        private boolean ReadOnly = false;
        private boolean Mandatory = false;
        private ParametroButtonKind Kind = ParametroButtonKind.Switch;

        public boolean getMandatory() {
            return Mandatory;
        }
        public void setMandatory(boolean mandatory) {
            Mandatory = mandatory;
        }
        public boolean getReadOnly() {
            return ReadOnly;
        }
        public void setReadOnly(boolean readOnly) {
            ReadOnly = readOnly;
        }
        public ParametroButtonKind getKind() {
            return Kind;
        }
        public void setKind(ParametroButtonKind kind) {
            Kind = kind;
        }

        public String getDomain() {
            return Domain;
        }
        public void setDomain(String domain) {
            Domain = domain;
        }
        public String getClave() {
            return Clave;
        }
        public void setClave(String clave) {
            Clave = clave;
        }
        public String getClase() {
            return Clase;
        }
        public void setClase(String clase) {
            Clase = clase;
        }
        public String getCodigo() {
            return Codigo;
        }
        public void setCodigo(String codigo) {
            Codigo = codigo;
        }
        public String getOriginalValue() {
            return OriginalValue;
        }
        public void setOriginalValue(String originalValue) {
            OriginalValue = originalValue;
        }
        public String getCurrentValue() {
            return CurrentValue;
        }
        public void setCurrentValue(String currentValue) {
            CurrentValue = currentValue;
        }
        public String getLabelText() {
            return LabelText;
        }
        public void setLabelText(String labelText) {
            LabelText = labelText;
        }
        public String getValueYes() {
            return ValueYes;
        }
        public void setValueYes(String valueYes) {
            ValueYes = valueYes;
        }
        public String getValueNo() {
            return ValueNo;
        }
        public void setValueNo(String valueNo) {
            ValueNo = valueNo;
        }
        public String getLabelYes() {
            return LabelYes;
        }
        public void setLabelYes(String labelYes) {
            LabelYes = labelYes;
        }
        public String getLabelNo() {
            return LabelNo;
        }
        public void setLabelNo(String labelNo) {
            LabelNo = labelNo;
        }

        public String getValueDefault() {
            return ValueDefault;
        }
        public void setValueDefault(String valueDefault) {
            ValueDefault = valueDefault;
        }

        //Eventos de control
        public interface OnControlClickListener {
            public void onClick(ParametroButton values);
        }

        /**
         * Public and null until a listener is set, so code firing the event must check for null
         * first. Only one listener is held, and setting another replaces it.
         */
        public OnControlClickListener onControlClickListener = null;
        public void setOnControlClickListener(OnControlClickListener listener) {
            onControlClickListener = listener;
        }

    }

    /**
     * Lists the control types a ParametroButton can be shown as; ParametroButton starts as Switch
     * unless setKind changes it.
     */
    public enum ParametroButtonKind {
        Switch, ComboBox, Edit, Time, Button
    }
}
