/*
 * String constants for trail types: three named kinds plus a catch-all OTHER.
 */
package com.dev.swms.server.model.base;

public interface TrailType {
	
	public static final String FLAT = "FLAT";
	public static final String BOX = "BOX";
	public static final String CUB = "CUB";
	public static final String OTHER = "OTHER";
	
}
