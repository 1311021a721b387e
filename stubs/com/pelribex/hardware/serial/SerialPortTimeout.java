// Stand-in for the Pelribex serial port SDK (com.pelribex.hardware.serial), which no registry serves.
// The present SerialPortPreference.java only holds a value of this type.
package com.pelribex.hardware.serial;

public class SerialPortTimeout {
}
