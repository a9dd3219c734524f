package com.dev.swms.server.model.shipping;

/**
 * 
 * 类描述：物流方式
 */
public interface ShipmentMethod {
	/**
	 * 陆运
	 */
	public final static String BUSSHIPMENT = "BUSSHIPMENT";

	/**
	 * 海运
	 */
	public final static String DITCHSHIPMENT = "DITCHSHIPMENT";

	/**
	 * 空运
	 */
	public final static String HEAVENSSHIPMENT = "HEAVENSSHIPMENT";

}
