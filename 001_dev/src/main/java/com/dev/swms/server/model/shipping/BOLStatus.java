package com.dev.swms.server.model.shipping;

/**
 * Status strings for bills of lading. BOL stores status as a plain String, so nothing restricts it
 * to these values.
 */
public interface BOLStatus {
	public static final String OPEN = "OPEN";
	public static final String SHIP_ALL = "SHIP_ALL";
	public static final String SIGNING = "SIGNING";
	public static final String SIGNED = "SIGNED";
	public static final String ARRIVED = "ARRIVED";
}
