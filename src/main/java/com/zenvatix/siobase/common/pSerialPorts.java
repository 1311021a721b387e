/*
 * getSerialDriverRoots() reads the kernel's driver table and keeps the device root of each driver
 * whose last field is "serial". getAllDevicesPath() then matches every /dev entry against those
 * roots by path prefix. A failure reading the table is printed, and only the devices found so far
 * are returned.
 */
package com.zenvatix.siobase.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serial ports of the device: the /dev entries of the tty drivers that /proc/tty/drivers lists as
 * serial.
 */
public class pSerialPorts {

    private ArrayList<String> getSerialDriverRoots() throws IOException {
        ArrayList<String> roots = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new FileReader("/proc/tty/drivers"));
        try {
            String l;
            while ((l = r.readLine()) != null) {
                // name, device root, major, minor range, type
                String[] w = l.trim().split(" +");
                // Counting the root from the end still finds the right field if a driver name
                // splits into extra words.
                if (w.length >= 5 && w[w.length - 1].equals("serial")) roots.add(w[w.length - 4]);
            }
        } finally {
            r.close();
        }
        return roots;
    }

    public String[] getAllDevicesPath() {
        ArrayList<String> devices = new ArrayList<String>();
        try {
            File[] files = new File("/dev").listFiles();
            for (String root : getSerialDriverRoots()) {
                // When /dev cannot be listed, files is null and the result stays empty.
                if (files == null) break;
                for (File f : files) {
                    // This is a plain prefix test: a root such as /dev/ttyS matches /dev/ttyS0,
                    // /dev/ttyS1 and so on.
                    if (f.getAbsolutePath().startsWith(root)) devices.add(f.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices.toArray(new String[0]);
    }
}
