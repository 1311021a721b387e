/*
 * Minimal exporter: it declares no configuration fields, has a null caption, and keys any settings
 * with the SAFPT_ prefix.
 */
package com.zenvatix.siodroid.exporters;

public class cExporterSAFPT extends cExporterSkeleton {

    //region Configurable
    @Override
    protected void defineFields() {
    }

    @Override
    public String getConfigurationCaption() {
        return null;
    }

    @Override
    protected String getFieldHeader() {
        return "SAFPT_";
    }
    //endregion

}
