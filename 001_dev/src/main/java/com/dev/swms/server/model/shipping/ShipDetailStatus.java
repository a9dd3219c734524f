package com.dev.swms.server.model.shipping;

/**
 * 
 * 类描述： 装运单源单状态
 */
public interface ShipDetailStatus {
	/**
	 * Open
	 */
	public final static String OPEN = "OPEN";

	/**
	 * 卸货完毕
	 */
	public final static String DISCHARGEOVER = "DISCHARGEOVER";

	/**
	 * 检货完毕
	 */
	public final static String CHECKOVER = "CHECKOVER";

	/**
	 * 关单
	 */
	public final static String CHECKOFF = "CHECKOFF";

	/**
	 * 装车完毕
	 */
	public final static String BOARDOVER = "BOARDOVER";

	/**
	 * 上盘完毕
	 */
	public final static String PLATEOVER = "PLATEOVER";
	
	/**
	 * 提交账单完毕
	 */
	public final static String SUBMITBILL = "SUBMITBILL";
	
	/**
	 * 部分装车
	 */
	public final static String PARTBOARD = "PARTBOARD";
	

}
