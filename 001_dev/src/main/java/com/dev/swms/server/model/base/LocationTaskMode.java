/*
 * Three string codes for how work at a location is done: manual, forklift or mixed.
 */
package com.dev.swms.server.model.base;

public interface LocationTaskMode {
	public static final String MANUALWORK="MANUALWORK";
	public static final String FORKLIFTWORK="FORKLIFTWORK";
	public static final String MIXWORK="MIXWORK";
}
