/*
 * Carries four text lines for a display, each starting empty.
 */
package com.zenvatix.siodroid.devices

class DisplayRequest {
    var line1: String = ""
    var line2: String = ""
    var line3: String = ""
    var line4: String = ""
}
