/*
 * Reads and drives board GPIO lines through the Linux sysfs interface, using the files under
 * /sys/class/gpio/gpioN for each line. Each PIN constant carries the kernel line number N that
 * both methods splice into the path. Every get first switches the line to input and every set
 * switches it to output. Direction is therefore rewritten on each call, and the caller never
 * configures it separately. I/O errors are only logged.
 */
package com.bellarex.gpio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class gpio {
    /**
     * Each constant maps a board signal to its kernel GPIO number; for example DRAWER_1_OPEN gives
     * 169 and the directory /sys/class/gpio/gpio169.
     */
    public enum PIN {
        GPIO2(174),
        GPIO3(176),
        VDRAW_ONOFF(36),
        POWERLED(39),
        DRAWER_1_OPEN(169),
        DRAWER_2_OPEN(170),
        CHECK_VDRAWER_1_OPEN(38),
        CHECK_VDRAWER_2_OPEN(37),
        DETECT_POWER_FAIL(200)
        ;

        private int _val;

        PIN(int value) { _val = value; }

        public int value() { return _val; }
    }

    public int get(PIN aPin) {
        // Returned unchanged when any IOException occurs, such as a missing gpioN directory
        // because the line was not exported, so it cannot be mistaken for a read 0 or 1.
        int val = 1000;
        int pin = aPin.value();
        Log.w("ZZZ", "get gpio(" + aPin + ", " + pin + ")");

        File dir_path_file  = new File("/sys/class/gpio/gpio" + pin, "direction");
        File value_path_file = new File("/sys/class/gpio/gpio" + pin, "value");
        try {
            Log.w("ZZZ", "check point 1");
            FileOutputStream outputDir = new FileOutputStream(dir_path_file);
            try {
                byte[] dir_bytes = "in".getBytes();
                Log.w("ZZZ", "byte array size=" + dir_bytes.length);
                outputDir.write(dir_bytes, 0, dir_bytes.length);
            } finally {
                outputDir.close();
            }

            FileInputStream inputValue = new FileInputStream(value_path_file);
            try {
                // Only the first byte is read, so a file holding "1" plus a newline yields "1" and
                // then 1. A byte that is not a digit makes Integer.valueOf throw
                // NumberFormatException, which this method does not catch.
                byte[] value_bytes = new byte[1];
                inputValue.read(value_bytes);
                String strVal = new String(value_bytes);
                Log.w("ZZZ", "strVal=" + strVal);
                Log.w("ZZZ", "strVal.length=" + strVal.length());
                val = Integer.valueOf(strVal).intValue();
                Log.w("ZZZ", "value=" + val);
            } finally {
                inputValue.close();
            }
            Log.w("ZZZ", "check point 2");
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException");
            Log.w("ZZZ", ex.getMessage());
        }
        return val;
    }

    public void set(PIN aPin, int pinstatus) {
        Log.w("ZZZ", "set (" + aPin + ") = " + pinstatus);
        int pin = aPin.value();
        File dir_path_file  = new File("/sys/class/gpio/gpio" + pin, "direction");
        File value_path_file = new File("/sys/class/gpio/gpio" + pin, "value");
        try {
            Log.w("ZZZ", "check point 1");
            FileOutputStream outputDir = new FileOutputStream(dir_path_file);
            try {
                byte[] dir_bytes = "out".getBytes();
                Log.w("ZZZ", "byte array size=" + dir_bytes.length);
                outputDir.write(dir_bytes, 0, dir_bytes.length);
            } finally {
                outputDir.close();
            }

            FileOutputStream outputValue = new FileOutputStream(value_path_file);
            try {
                // pinstatus is written as decimal text, so 1 becomes the single byte '1' and 0
                // becomes '0'.
                byte[] value_bytes = Integer.toString(pinstatus).getBytes();
                Log.w("ZZZ", "byte array size=" + value_bytes.length);
                outputValue.write(value_bytes, 0, value_bytes.length);
            } finally {
                outputValue.close();
            }
            Log.w("ZZZ", "check point 2");
        } catch (IOException ex) {
            Log.w("ZZZ", "IOException");
            Log.w("ZZZ", ex.getMessage());
        }
    }
}
