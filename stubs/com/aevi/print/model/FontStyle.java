// Stand-in for the AEVI print font style (com.aevi.print.model.FontStyle), AEVI terminal SDK (not served by
// any registry). Written from compliant.aevi.generatePayload.
package com.aevi.print.model;

public enum FontStyle {
    NORMAL, EMPHASIZED, INVERTED, INVERTED_EMPHASIZED
}
