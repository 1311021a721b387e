/*
 * Holds one process-wide flag that starts true; nothing here changes it.
 */
package com.zenvatix.compliant.chdroid;

public class staticValues {

    public static boolean FIRST_TIME = true;

}
