package com.dev.swms.server.model.shipping;

/**
 * @ClassName: ProductPackageUnit 商品的包装单位
 */
public interface ProductPackageUnit {
	
	/**
	 * 大单位
	 */
	public final static String CASE = "CASE";
	
	/**
	 * 小单位
	 */
	public final static String PCS = "PCS";

}
