/*
 * Declares the interface-log service: a query for logs by target IDs and face type, handling of an
 * incoming message string, sending a log to a destination code, and responses tied to inventory,
 * orders, ASNs, putaway, picking and BOL shipment. The interface-level read-only transaction
 * covers only getLogsByConditions; every other method declares its own read-write @Transactional.
 */
package com.dev.swms.server.service.interfaceLog;

import com.dev.swms.server.model.interfaceLog.InterfaceLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.PickTicket;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/** 
 * 接口日志接口
 */
@Transactional(readOnly = true)
public interface InterfaceLogManager
{
	List<InterfaceLog> getLogsByConditions(List<String> targetIDs, String faceType);
	
	@Transactional
	String receive(String message);
	
	@Transactional
	boolean send(InterfaceLog log, String destinationCode);

	@Transactional
	void inventoryResponse(InterfaceLog log) throws Exception;

	@Transactional
	void availableOrderResponse(InterfaceLog log) throws Exception;
	
	@Transactional
	void asnReceiveResponse(ASN asn);
	
	@Transactional
	void putawayResponse(MoveDoc moveDoc);
	
	@Transactional
	void pickResponse(PickTicket pick);
	
	@Transactional
	void bolShipResponse(BOL bol);

}
