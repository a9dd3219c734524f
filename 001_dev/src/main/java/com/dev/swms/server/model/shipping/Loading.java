package com.dev.swms.server.model.shipping;

/**
 * Loading mode names as String constants, implicitly public static final.
 */
public interface Loading {
	static final String BREAKBULK = "BREAKBULK";
	static final String TRUCKLOAD = "TRUCKLOAD";
}
