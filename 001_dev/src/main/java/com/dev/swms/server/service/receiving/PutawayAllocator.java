package com.dev.swms.server.service.receiving;

import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;

import org.springframework.transaction.annotation.Transactional;

/**
 * 上架分配策略接口
 */
@Transactional(readOnly = true)
public interface PutawayAllocator {

	/** 移位单配库, 返回分配结果信息 */
	@Transactional
	String allocate(Long moveDocId);

	/** 取消分配 */
	@Transactional
	void unallocate(MoveDoc moveDoc);

	/** 按指定库存分配上架库位 */
	@Transactional
	String allocateByDetailAndInventory(MoveDocDetail detail, Inventory inventory, double quantity);

	/** 手工指定上架库位 */
	@Transactional
	void manualAllocatebyLocation(MoveDocDetail detail, Location location, PackageUnit packageUnit, double toBeMovedQty);

	/** 库位还能上架的数量 */
	Double calculateLocationCanPutAwayQty(Location location, PackageUnit packageUnit);
}
