package com.zenvatix.compliant.citaq;

/**
 * The board id is read from the same /dev/board_id driver file as on the CHD boards.
 */
public class motherboardDevice extends com.zenvatix.compliant.chdroid.motherbordDevice {
}
