/*
 * Plain data holder with three public string fields, kind, version and build, and no behaviour.
 */
package com.zenvatix.siodroid.commons.parsingstructs;

public class sVersion {
	public String kind;
	public String version;
	public String build;
}
