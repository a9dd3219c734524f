/*
 * String constants for stock turnover order: DEFAULT, or first-in or last-in ordering keyed on
 * storage date or valid date.
 */
package com.dev.swms.server.model.base;

public interface TurnOverMode {
	
	public static final String DEFAULT = "DEFAULT";
	public static final String FIFO_STORAGEDATE = "FIFO_STORAGEDATE";
	public static final String LIFO_STORAGEDATE = "LIFO_STORAGEDATE";
	public static final String FIFO_VALIDDATE = "FIFO_VALIDDATE";
	public static final String LIFO_VALIDDATE = "LIFO_VALIDDATE";

}
