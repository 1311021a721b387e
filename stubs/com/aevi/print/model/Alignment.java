// Stand-in for the AEVI print line alignment (com.aevi.print.model.Alignment), AEVI terminal SDK (not served by
// any registry). Written from compliant.aevi.generatePayload.
package com.aevi.print.model;

public enum Alignment {
    LEFT, CENTER, RIGHT
}
