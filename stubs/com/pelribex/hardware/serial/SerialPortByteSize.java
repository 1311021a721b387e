// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// Written from compliant.pelribex.serialDevice and the present SerialPortPreference.java, which name these constants.
package com.pelribex.hardware.serial;

public enum SerialPortByteSize {
    FiveBits, SixBits, SevenBits, EightBits
}
