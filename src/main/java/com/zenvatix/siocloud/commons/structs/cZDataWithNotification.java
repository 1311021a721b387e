/*
 * Pairs a ZData value, imported from another package and held in ZReport, with a Notify flag that
 * defaults to false.
 */
package com.zenvatix.siocloud.commons.structs;

import com.zenvatix.siodroid.commons.structs.ZData;

public class cZDataWithNotification {
    public ZData ZReport;
    public boolean Notify;
}
