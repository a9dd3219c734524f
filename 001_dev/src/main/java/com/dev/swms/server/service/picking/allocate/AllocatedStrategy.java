/*
 * Holds only string constants naming allocation strategies, lot property keys and matching rules;
 * fields in an interface are implicitly public static final.
 */
package com.dev.swms.server.service.picking.allocate;

public interface AllocatedStrategy
{
	String STOREPERIODFIFO = "STOREPERIODFIFO"; // 先进先出
	String VALIDRIODFIFO = "VALIDRIODFIFO"; // 先到期先出
	String LOCATION_APPROACH = "LOCATION_APPROACH";// 就近
	
	/**
	 * The values spell LotInfo property names, the same ones InventoryWrap reads through getPropD1
	 * and getPropD2.
	 */
	String PROPC1 = "propC1";
	String PROPC2 = "propC2";
	String PROPC3 = "propC3";
	String PROPC4 = "propC4";
	String PROPC5 = "propC5";
	String PROPC6 = "propC6";
	String PROPC7 = "propC7";
	String PROPC8 = "propC8";
	String PROPC9 = "propC9";
	String PROPN1 = "propN1";
	String PROPN2 = "propN2";
	String PROPN3 = "propN3";
	String PROPD1 = "propD1";
	String PROPD2 = "propD2";
	String PROPD3 = "propD3";
	
	String SOIMATCH = "SOIMATCH";//SO就近匹配
	String PROPERTIESMATCH = "PROPERTIESMATCH";//属性就近匹配
	String LPMATCH = "LPMATCH";//LP号就近匹配
	String PICKZONEFIRST = "PICKZONEFIRST";//拣选区优先
}
