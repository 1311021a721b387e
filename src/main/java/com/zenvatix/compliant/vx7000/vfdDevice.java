package com.zenvatix.compliant.vx7000;

/**
 * The Casio VX7000 uses the same Casio device framework as the VX200, so it shares its driver.
 */
public class vfdDevice extends com.zenvatix.compliant.vx200.vfdDevice {
}
