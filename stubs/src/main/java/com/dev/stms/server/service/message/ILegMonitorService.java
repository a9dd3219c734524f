/* Stand-in for the transport system's interface com.dev.stms.server.service.message.ILegMonitorService (not available):
 * the order/shipment tracking calls the stms DefaultInterfaceLogManager makes. */
package com.dev.stms.server.service.message;

import java.util.Date;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.order.Order;
import com.dev.stms.server.model.shipment.Shipment;

public interface ILegMonitorService {

	/** records the time an order or shipment reached a tracking node (e.g. SHIPPING, ARRIVED) */
	void manualSetMonitorRecordTime(Entity orderOrShipment, String node, Date time);

	void expandLegsAndMonitorByExecutePlan(Order order);

	void transportUpdateMonitors(Shipment shipment);

	void unAvailableOrderClearData(Order order);
}
