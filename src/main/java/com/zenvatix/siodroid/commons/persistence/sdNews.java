/*
 * Plain data holder whose fields, fromdate, todate and enabled included, are all Strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdNews {
	public String id;
	public String description;
	public String url;
	public String enabled;
	public String fromdate;
	public String todate;
	public String newscode;
}
