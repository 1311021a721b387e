/*
 * Base for configurable exporters. The constructor calls defineFields, where a subclass registers
 * its settings through addField. Because this runs before the subclass's own field initializers,
 * defineFields cannot rely on them. loadParameters and saveParameters move each field's value to
 * and from gsConfigData, under the class string set by addField and a key of getFieldHeader() plus
 * the variable name.
 */
package com.zenvatix.siodroid.exporters;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

import java.util.ArrayList;

public abstract class cExporterSkeleton {

    //region fields
    protected ExporterKindEnum mExporterKind = ExporterKindEnum.Payment;
    public ExporterKindEnum getExporterKind() {
        return mExporterKind;
    }
    public String ParseTicketToXML(sdTicket ticket) {
        return convertTicketToXML(ticket);
    }

    protected ArrayList<fieldDefinition> fields;

    public ArrayList<fieldDefinition> getFields() {
        return fields;
    }

    public static enum variableClassEnum {
        All,
        Terminal
    }

    public static enum ExporterConfigurableEnum {
        Enabled,
        Disabled
    }

    public static class fieldDefinition {
        public String fieldName;

        public pEnum.EditorKindEnum editorKind;
        public int editorYPos;
        public int editorWidth;
        public int editorHeight = 70;
        public String editorLabel;
        public String editorDomain;
        public Boolean editorReadOnly;
        public String editorLabelClass = "";

        public String variableName;
        public String variableClass;

        public String value;

        public String defaultValue;

        public boolean mandatory;
        public String oldValue;

        public boolean isEnabled = true;
        public boolean isVisible = true;
    }

    public void addField(String fName, pEnum.EditorKindEnum fEditorKind, int fEditorYPos, int fEditorWidth, String fEditorLabel,
                         String fEditorDomain, boolean fEditorReadOnly, String fVariableName, variableClassEnum fVariableClass, String fDefaultValue, boolean fMandatory) {
        fieldDefinition f = new fieldDefinition();
        f.fieldName = fName;
        f.editorKind = fEditorKind;
        f.editorYPos = fEditorYPos;
        f.editorWidth = fEditorWidth;
        f.editorLabel = fEditorLabel;
        f.editorDomain = fEditorDomain;
        f.editorReadOnly = fEditorReadOnly;
        f.variableName = fVariableName;
        // All maps to CLNT; Terminal, or a null argument, maps to CAJA.
        f.variableClass = ((fVariableClass == cExporterSkeleton.variableClassEnum.All) ? "CLNT" : "CAJA");
        f.defaultValue = fDefaultValue;
        f.mandatory = fMandatory;

        // oldValue starts empty, while value stays null until loadParameters fills it.
        f.oldValue = "";

        // The list is created on first use, so getFields returns null for an exporter that adds no
        // field.
        if (fields == null)
            fields = new ArrayList<fieldDefinition>();

        fields.add(f);
    }

    public cExporterSkeleton() {
        defineFields();
    }

    /**
     * Returns the first field whose name matches through pBasics.isEquals, or null when none does.
     */
    public fieldDefinition getField(String name) {
        if (fields == null) return null;
        for (fieldDefinition d : fields)
            if (pBasics.isEquals(name, d.fieldName))
                return d;

        return null;
    }

    protected abstract void defineFields();
    protected abstract String getFieldHeader();

    public abstract String getConfigurationCaption();
    public void saveParameters() {
        if (fields == null) return;
        for (fieldDefinition f : fields)
            if (pBasics.isNotNullAndEmpty(f.variableName)) {
                // Example: header SAFPT_ with variable Port gives the key SAFPT_Port. Fields whose
                // variableName fails pBasics.isNotNullAndEmpty are skipped.
                gsConfigData.SetConfig(f.variableClass, getFieldHeader() + f.variableName, f.value);
            }
    }

    public void loadParameters() {
        if (fields == null) return;
        for (fieldDefinition f : fields)
            if (pBasics.isNotNullAndEmpty(f.variableName)) {
                String temp = gsConfigData.GetConfig(f.variableClass, getFieldHeader() + f.variableName);
                // A stored value that fails the same check falls back to defaultValue, so f.value
                // is overwritten for every field that has a variable name.
                if (!pBasics.isNotNullAndEmpty(temp)) temp = f.defaultValue;
                f.value = temp;
            }
    }
    //endregion

    //region Exporting
    protected String convertTicketToXML(sdTicket ticket) {
        // Without an override this returns null, and so does ParseTicketToXML.
        return null;
    }
    //endregion

    public enum ExporterKindEnum {
        PrePayment,
        PostPayment,
        Payment
    }
}
