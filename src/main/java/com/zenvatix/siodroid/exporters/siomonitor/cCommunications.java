/*
 * Declares an empty public class, with no fields or methods.
 */
package com.zenvatix.siodroid.exporters.siomonitor;

public class cCommunications {
}
