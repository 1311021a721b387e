// Stand-in for PAX POSLink's log backend interface (com.pax.poslink.util.RealLog), PAX terminal SDK not served by any
// registry. Written from the present Log.java.
package com.pax.poslink.util;

public interface RealLog {

    void configure();

    void info(String message);

    void error(String message);

    void error(String message, Throwable throwable);

    void deleteExpiredLog();
}
