/*
 * Service contract for move documents. It covers executing moves from whole documents or single
 * tasks; closing, cancelling and deactivating supply and move documents; editing move details; and
 * creating and processing inventory apply documents and supply documents. Read-only transactions
 * are the default: methods that change data carry their own @Transactional, while the three
 * lookups without it (getMoveDocDetailByItem, getMoveDocDetailByItemKey,
 * getExpectedQuantityByTask) run read-only.
 */
package com.dev.swms.server.service.receiving;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.inventory.InventoryApplyDetail;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 移位单Service接口
 */
@Transactional(readOnly = true)
public interface MoveDocManager extends BaseManager {

	/** 整单剩余量移动到目标位置 */
	@Transactional
	void moveTo(Long moveDocId, Long workerId);

	/** 任务剩余量移动到任务目的仓位 */
	@Transactional
	void moveTo(Task task, Long workId);

	/** 按指定目的仓位、包装单位移动任务数量 */
	@Transactional
	void taskMove(Task task, Long workId, Long dstLocId, Long packageUnitId, double quantity);

	@Transactional
	void closeSupplyDoc(List<Long> moveDocIds);

	@Transactional
	void deleteSupplyDoc(List<Long> moveDocIds);

	@Transactional
	void inactiveSupplyDoc(List<Long> moveDocIds);

	@Transactional
	void cancel(List<Long> moveDocIds);

	@Transactional
	void deleteMoveDoc(List<Long> moveDocIds);

	@Transactional
	void unallocate(List<Long> moveDocIds);

	/**
	 * Two lookups for one detail of a document, one by item code and one by item key id; both
	 * inherit the read-only default.
	 */
	MoveDocDetail getMoveDocDetailByItem(Long moveDocId, String itemCode);

	MoveDocDetail getMoveDocDetailByItemKey(Long moveDocId, Long itemKeyId);

	@Transactional
	void inactiveMoveDoc(List<Long> moveDocIds);

	@Transactional
	void storeMoveLP(MoveDoc moveDoc);

	/**
	 * quantity is a boxed Double here, as in manualMoveDetail, while taskMove takes a primitive
	 * double, so only these two entries can be handed null.
	 */
	@Transactional
	void addMoveLPDetail(Long moveDocId, Long inventoryId, Long destLocationId, Long packageUnitId, Double quantity);

	@Transactional
	void batchDisplaced(List<Long> moveDocIds, Long destLocationId);

	@Transactional
	void deleteMoveLPDetails(Long moveDocId, List<Long> moveDocDetailIds);

	@Transactional
	void editMoveLPDetail(Long moveDocId, MoveDocDetail moveDocDetail);

	/** 自动生成出库申请单 */
	@Transactional
	void autoCreateApplyDoc();

	@Transactional
	void sendApplyDoc(List<Long> ids);

	@Transactional
	void createPickTicketByApplyDoc(List<Long> ids);

	@Transactional
	void cancelApplyDoc(List<Long> ids);

	/** 按补货规则自动生成补货单 */
	@Transactional
	void autoSupplyDoc();

	/**
	 * Takes a raw Map and returns the quantity as text, not as a number.
	 */
	String getExpectedQuantityByTask(Map map);

	@Transactional
	void removeInventoryApplyDetails(Long applyDocId, List<Long> applyDetailIds);

	@Transactional
	void addInventoryApplyDetail(Long applyDocId, InventoryApplyDetail detail);

	@Transactional
	void manualMoveDetail(MoveDocDetail detail, Long packageUnitId, Double moveQuantity);

	/** 把已指定的批次商品按货主做成移动单 */
	@Transactional
	void moveBatchInventory(List<Long> ids);
}
