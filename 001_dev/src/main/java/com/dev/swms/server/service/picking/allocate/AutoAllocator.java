/*
 * Declares the allocation service for outbound and processing documents: pre-allocation and its
 * reversal for pick ticket details or BOM details, rule lookup, manual allocation, full allocation
 * and unallocation. The interface sets read-only as the default, and getPickItemRules is the only
 * method relying on it; every other method declares read-write @Transactional.
 */
package com.dev.swms.server.service.picking.allocate;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.inventory.ProcessDocBOMDetail;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.shipping.PickTicketDetail;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 出库分配策略接口
 */
@Transactional(readOnly = true)
public interface AutoAllocator extends BaseManager
{
	@Transactional
	void preAllocate(Collection<PickTicketDetail> pickTicketDetails);

	/**
	 * Single-detail overloads pass a boxed Double quantity alongside the detail, while the
	 * collection overloads take no quantity at all.
	 */
	@Transactional
	void preAllocate(PickTicketDetail pickTicketDetail, Double preAllocateQty);

	@Transactional
	void unPreAllocate(Collection<PickTicketDetail> pickTicketDetails);

	@Transactional
	void unPreAllocate(PickTicketDetail pickTicketDetail, Double unPreAllocateQty);

	List<PickItemRule> getPickItemRules(Structure structure, BillType moveType, String pickId, Item item, PackageUnit packageUnit, LotInfo lotInfo,
			double requireQty, String soNumber);

	@Transactional
	void unallocate(AbstractMoveDoc document);

	/**
	 * Narrower form of unallocate that also names which pick ticket details of the document are
	 * involved.
	 */
	@Transactional
	void unallocate(AbstractMoveDoc document, List<PickTicketDetail>pDetails);
	
	@Transactional
	void preAllocate(ProcessDocBOMDetail bomDetail, Double quantity);
	@Transactional
	void unPreAllocate(ProcessDocBOMDetail bomDetail, Double quantity);
	
	@Transactional
	void manualAllocate(AbstractMoveDocDetail detail, Map params);
	
	/**
	 * Unlike the other write methods it returns a String, and it works across a warehouse, owner
	 * and structure for a whole collection of details.
	 */
	@Transactional
	public String allocate(Long wareHouseId,Long ownerId,Long structureId,Collection<AbstractMoveDocDetail> pickTicketDetails);
}
