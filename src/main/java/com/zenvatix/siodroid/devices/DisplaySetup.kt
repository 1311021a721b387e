/*
 * Holds display configuration: background choice, images, timing, VFD settings and texts.
 */
package com.zenvatix.siodroid.devices

class DisplaySetup {
    /**
     * Kept as plain text rather than BackgroundKind, so no value is checked here.
     */
    var backgroundKind: String = ""
    var backgroundWebUrl: String = ""
    var backgroundImages: List<String> = ArrayList<String>()
    var backgroundTimeLapse: Int = 60000
    var vfdKind: String = ""
    var vfdKindCols: String = ""
    var vfdKindAlign: String = ""
    var vfdKindSize: String = ""
    var textMain: String = ""
    var backgroundLogo: String = ""
}
