/*
 * Names the two VFD row layouts: two rows and four rows.
 */
package com.zenvatix.siodroid.devices

enum class VFDKind {
    TWO_ROWS,
    FOUR_ROWNS
}
