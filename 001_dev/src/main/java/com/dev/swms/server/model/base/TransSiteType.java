/*
 * String constants for transport site kinds such as DELIVER, SALESTORE, HARBOR, RAILWAYSTATION and
 * AIRPORT, with OTHER for anything unlisted; each value spells its own constant name.
 */
package com.dev.swms.server.model.base;

public interface TransSiteType {

	public static final String CTWH ="CTWH";
	public static final String DELIVER ="DELIVER";
	public static final String SALESTORE = "SALESTORE";
	public static final String HARBOR = "HARBOR";
	public static final String RAILWAYSTATION = "RAILWAYSTATION";
	public static final String AIRPORT = "AIRPORT";
	public static final String CDCWH = "CDCWH";
	public static final String RDCWH = "RDCWH";
	public static final String OTHER = "OTHER";
}
