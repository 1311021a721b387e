/*
 * Calls Print twice in a row with different data to print. A template manager records the data
 * each build receives, sleeps 300 ms on the first and then throws, so neither print goes past the
 * build. The recorded order "[first, second]" shows that the second build did not overtake the
 * delayed first one.
 */
package com.zenvatix.siobase.components.printerlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Two template prints in quick succession are built one after the other, each with its own data. */
public class CustomPrinterEngineTest {

    @Test
    public void secondPrintWaitsForTheFirst() throws Exception {
        final List<Object> built = new ArrayList<>();
        TemplateManager templates = new TemplateManager() {
            @Override
            public byte[] GenerateRawData(String language, String name, Object obj) {
                try {
                    // Only the first build is delayed; if the two ran side by side, "second" would
                    // be recorded before "first".
                    if ("first".equals(obj)) Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                synchronized (built) {
                    built.add(obj);
                }
                throw new IllegalStateException("no printer here"); // nothing is queued
            }
        };
        CustomPrinterEngine engine = new CustomPrinterEngine("", 9600, null);
        engine.setDataToPrint("first");
        engine.Print(templates, "ES", "Receipt", null);
        engine.setDataToPrint("second");
        engine.Print(templates, "ES", "Receipt", null);
        // Polls at most 100 times at 20 ms, about 2 s, until both builds are recorded, then reads
        // the list under the same lock the builds write it under.
        for (int i = 0; i < 100 && built.size() < 2; i++) Thread.sleep(20);
        synchronized (built) {
            assertEquals("[first, second]", built.toString());
        }
    }
}
