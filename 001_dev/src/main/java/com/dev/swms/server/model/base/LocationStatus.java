/*
 * Three string codes for a location's stock state: empty, store or pick.
 */
package com.dev.swms.server.model.base;

public interface LocationStatus {
	
	public static String EMPTY = "EMPTY";
	
	public static String STORE = "STORE";
	
	public static String PICK = "PICK";

}
