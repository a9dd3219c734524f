/*
 * String constants for bill kinds: receive, ship and move.
 */
package com.dev.swms.server.model.base;

public interface TypeOfBill {
	
	public static final String RECEIVE = "RECEIVE";
	public static final String SHIP = "SHIP";
	public static final String MOVE = "MOVE";

}
