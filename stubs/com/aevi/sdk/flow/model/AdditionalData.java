// Stand-in for AEVI AppFlow's AdditionalData (com.aevi.sdk.flow.model.AdditionalData), AEVI terminal SDK (not
// served by any registry). Written from cExporterAEVI: named values, read back as strings; Gson writes and
// reads it by its fields.
package com.aevi.sdk.flow.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdditionalData {

    private final Map<String, String[]> data = new LinkedHashMap<>();

    public void addData(String key, String... values) {
        data.put(key, values);
    }

    public String getStringValue(String key) {
        String[] values = data.get(key);
        return values == null || values.length == 0 ? null : values[0];
    }
}
