/*
 * String codes that pick the scope of a lot-info edit: inventory, lot or location.
 */
package com.dev.swms.server.model.inventory;

public interface EditLotInfoType {
	public static final String BYINVENTORY = "BYINVENTORY";
	public static final String BYLOT = "BYLOT";
	public static final String BYLOCATION = "BYLOCATION";
}
