package com.zenvatix.compliant.vx7000;

/**
 * The Casio VX7000 reads waiter keys with the iButton reader of the Casio device framework, the
 * same reader the VX200 driver opens as its prxDevice.
 */
public class wanDevice extends com.zenvatix.compliant.vx200.prxDevice {
}
