/*
 * Groups the box model kind codes as String constants, compared by value.
 */
package com.dev.swms.server.model.base;

/**
 * 箱型
 */
public interface BoxModelType {
	String PKG_NOMARL = "PKG_NORMAL";

	String PKG_BIG = "PKG_BIG";
	
	String PKG_ITEM = "PKG_ITEM";
	
	String CAGE = "CAGE";
	
	String CONTAINER = "CONTAINER";
	
	String PALLET = "PALLET";
	
	String CARTON = "CARTON";
}
