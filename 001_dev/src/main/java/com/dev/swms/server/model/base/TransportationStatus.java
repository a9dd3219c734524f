/*
 * String constants for a transport resource's status, each value spelling its own constant name.
 */
package com.dev.swms.server.model.base;

public interface TransportationStatus {

	public static final String ENABLE = "ENABLE";
	public static final String INUSE = "INUSE";
	public static final String REPAIR = "REPAIR";
	public static final String OTHER = "OTHER";
}
