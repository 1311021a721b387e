// Stand-in for PAX POSLink's default log backend (com.pax.poslink.util.JavaRealLogImpl), PAX terminal SDK not served
// by any registry. Written from the present Log.java: it writes to java.util.logging and keeps no files.
package com.pax.poslink.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaRealLogImpl implements RealLog {

    private final Logger logger = Logger.getLogger("POSLink");

    @Override
    public void configure() {
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void error(String message) {
        logger.severe(message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    @Override
    public void deleteExpiredLog() {
    }
}
