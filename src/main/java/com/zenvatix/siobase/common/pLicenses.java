/*
 * Answers every license query with a fixed value: in the pay period, no grace days, activations
 * fetched.
 */
package com.zenvatix.siobase.common;

public class pLicenses {

	private static final String baseURL = "http://licenses.example/";

	public static boolean isInPayPeriod() {
		return true;
	}

	public static int gracePeriodDays() {
		return 0;
	}

	public static boolean fetchNewLicenseActivations() {
		return true;
	}

}
