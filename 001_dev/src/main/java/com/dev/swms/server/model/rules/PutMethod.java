package com.dev.swms.server.model.rules;

/**
 * Six string codes, each an order in which putaway tries existing stock, empty pallets and free
 * space, as the constant name spells out.
 */
public interface PutMethod {

	/**
	 * 先库存后空托后空间
	 */
	String STORE_EMPTY_PICK = "STORE_EMPTY_PICK";

	/**
	 * 空托优先后库存
	 */
	String EMPTY_STORE_PICK = "EMPTY_STORE_PICK";

	/**
	 * 先库存后空间后空托
	 */
	String STORE_PICK_EMPTY = "STORE_PICK_EMPTY";

	/**
	 * 先空托后库存后空间
	 */
	String EMPTY_PICK_STORE = "EMPTY_PICK_STORE";

	/**
	 * 先空间后库存后空托
	 */
	String PICK_STORE_EMPTY = "PICK_STORE_EMPTY";

	/**
	 * 先空间后空托后库存
	 */
	String PICK_EMPTY_STORE = "PICK_EMPTY_STORE";
}
