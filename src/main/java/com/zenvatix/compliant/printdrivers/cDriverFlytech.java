/*
 * Reuses every cDriverEscP2 command, and its table selection still resets the shared static font
 * and size state while sending no bytes.
 */
package com.zenvatix.compliant.printdrivers;

public class cDriverFlytech extends cDriverEscP2  {
    @Override
    public byte[] commandSetTable(int TableCode) {
        super.commandSetTable(TableCode);
        return new byte[]{};
    }

    @Override
    public String adjustText(String value) {
        return value;
    }
}
