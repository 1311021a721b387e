/*
 * Lists the four ways a display background can be filled.
 */
package com.zenvatix.siodroid.devices

enum class BackgroundKind {
    NONE,
    SINGLE_IMAGE,
    CAROUSEL_IMAGES,
    WEBPAGE
}
