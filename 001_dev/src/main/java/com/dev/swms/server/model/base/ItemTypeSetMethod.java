/*
 * Names the item category kinds: class one, two and three items, and others. Each constant's value
 * is the same as its name.
 */
package com.dev.swms.server.model.base;

public interface ItemTypeSetMethod {

	/**
	 * 商品类型为一类商品的品类
	 */
	public final static String ItemClass1 = "ItemClass1";
	
	/**
	 * 商品类型为二类商品的品类
	 */
	public final static String ItemClass2 = "ItemClass2";
	
	/**
	 * 商品类型为三类商品的品类
	 */
	public final static String ItemClass3 = "ItemClass3";
	
	/**
	 * 商品类型为其他商品的品类
	 */
	public final static String Others = "Others";
}
