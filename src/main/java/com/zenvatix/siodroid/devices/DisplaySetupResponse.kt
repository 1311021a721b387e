/*
 * Holds a response's status, code, message and data, all initially null.
 */
package com.zenvatix.siodroid.devices

class DisplaySetupResponse {
    var Status: String? = null
    var Code: Int? = null
    var Message: String? = null
    var Data: String? = null
}
