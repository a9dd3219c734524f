/* Stand-in for the transport system's interface com.dev.stms.server.service.interfaceLog.InterfaceLogManager
 * (not available): implemented by the bundled stms DefaultInterfaceLogManager; the methods the transport system's
 * message poller and scheduler call, each in a transaction as the project's other manager interfaces have them. */
package com.dev.stms.server.service.interfaceLog;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

import com.dev.stms.server.model.interfaceLog.InterfaceLog;
import com.dev.stms.server.model.message.TmsTask;
import com.dev.stms.server.model.order.Order;

@Transactional(readOnly = true)
public interface InterfaceLogManager {

	@Transactional
	String receive(String xml);

	@Transactional
	boolean send(InterfaceLog log, String type);

	@Transactional
	void availableOrderReceived(InterfaceLog interfaceLog);

	@Transactional
	void receiveAndPutawayReport(InterfaceLog interfaceLog);

	@Transactional
	void pickingAndShippingReport(InterfaceLog interfaceLog);

	@SuppressWarnings("rawtypes")
	List queryProductAndLot(List<Long> list);

	List<TmsTask> getTasksByConditions(List<String> messageTypes);

	@Transactional
	void availableOrder(TmsTask task);

	@Transactional
	void activeShipment(TmsTask task);

	@Transactional
	void inactiveShipment(TmsTask task);

	@Transactional
	void dispatchFinish(TmsTask task);

	@Transactional
	void inWareHoseFinish(TmsTask task);

	@Transactional
	void outWareHouseFinish(TmsTask task);

	@Transactional
	void departFinish(TmsTask task);

	@Transactional
	void arriveFinish(TmsTask task);

	@Transactional
	void unavailableOrder(TmsTask task);

	@Transactional
	void autoShipmentOrderFee();

	@Transactional
	void activeToAsn(Order order);

	@Transactional
	void activeToPickTicket(Order order);
}
