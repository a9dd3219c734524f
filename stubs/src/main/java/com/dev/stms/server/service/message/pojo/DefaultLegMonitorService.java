/* Stand-in for the transport system's tracking service (implementation of
 * com.dev.stms.server.service.message.ILegMonitorService; the real one is not available): tracking belongs to the
 * transport system, so this one only logs each tracking event. */
package com.dev.stms.server.service.message.pojo;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.order.Order;
import com.dev.stms.server.model.shipment.Shipment;
import com.dev.stms.server.service.message.ILegMonitorService;

public class DefaultLegMonitorService implements ILegMonitorService {

	private final Log log = LogFactory.getLog(DefaultLegMonitorService.class);

	public void manualSetMonitorRecordTime(Entity orderOrShipment, String node, Date time) {
		log.info(orderOrShipment.getClass().getSimpleName() + " " + orderOrShipment.getId() + " reached " + node + " at " + time);
	}

	public void expandLegsAndMonitorByExecutePlan(Order order) {
		log.info("order " + order.getId() + ": legs and monitors expanded");
	}

	public void transportUpdateMonitors(Shipment shipment) {
		log.info("shipment " + shipment.getId() + ": monitors of its orders updated");
	}

	public void unAvailableOrderClearData(Order order) {
		log.info("order " + order.getId() + ": tracking data cleared");
	}
}
