package com.dev.swms.server.model.delivery;

/**
 * Priority values for a delivery plan, kept as plain strings.
 */
public interface DeliveryPlanLevel {
	public static final String NORMAL = "NORMAL";
	public static final String URGENT = "URGENT";
}
