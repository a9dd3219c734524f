/*
 * Declares the inventory service that changes stock: receipts, shipments and their adjustments,
 * moves, package-unit conversions, count adjustments, locks, quality decisions, processing up and
 * down, and daily balance computation. There is no interface-level transaction setting, so each
 * method is transactional only through its own annotation; compute() and getProductInventories
 * carry none. The test in this document drives receiving, ship and then compute() to check the
 * resulting StorageDaily row.
 */
package com.dev.swms.server.service.inventory;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.count.CountRecord;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProductInventory;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 库存维护接口
 */
public interface InventoryManager extends BaseManager
{
	@Transactional
	ItemKeyInventory getItemKeyInventory(Warehouse wareouse, ItemKey ik);

	@Transactional
	void receiving(Long warehouseId, ItemKey itemKey, double qty,
			Long locationId, Long lpId, String billNo, String type,
			Date actualtDate, BillType billType);

	@Transactional
	void receivingAdjust(Long warehouseId, ItemKey itemKey, double qty,
			Long locationId, Long lpId, String billNo, Date actualDate,
			String type, BillType billType);

	@Transactional
	void shippingAdjust(Long warehouseId, ItemKey itemKey, double qty,
			Long locationId, Long lpId, String billNo, Date actualDate,
			String type, String messageId, BillType billType,
			String pickType);

	@Transactional
	void modifyInventory(Long inventoryId, double modifyQuantity, String reason);

	@Transactional
	void moveInventory(Long inventoryId,Long location, Long lp,double quantity,Long ownerId,Long packageUnitId,Long itemKeyId);
	
	@Transactional
	void manualMove(Long id, Long toLocationId, Boolean isPartial,String type,Long toLpId,double qty,Long destPuId);
	
	@Transactional
	void convertPackageUnit(Long inventoryId,Long toPackageUnitId,double quantity);
	@Transactional
	void ship(Long warehouseId, ItemKey itemKey, double qty, Long locationId,
			Long lpId, String billNo, Date actualDate, String type,
			String messageId, BillType billType);

	@Transactional(readOnly = false)
	void compute(Date toDate, Long warehouseId);

	/**
	 * Takes no date or warehouse and has no annotation here; the test calls it after its setup and
	 * expects a StorageDaily row for the previous day.
	 */
	void compute();

	@Transactional
	void reCompute(Date fromDate, Warehouse warehouse);

	@Transactional
	void countAdjust(CountRecord countRecord);

	/**
	 * Overload of countAdjust that works from record IDs plus a type string instead of a single
	 * loaded CountRecord.
	 */
	@Transactional
	void countAdjust(List<Long> countRecordIds, String type);

	@Transactional
	void lockInventory(List<Long> inventoryIds, String reason, String messageId);

	@Transactional
	void unlockInventory(List<Long> inventoryIds, String messageId);

	@Transactional
	void inventoryQuality(Inventory inventory, double qualityQuantity, Long descId);

	@Transactional
	void qualityPass(List<Long>idList);

	@Transactional
	void qualityFail(List<Long> inventoryIds);

	@Transactional
	void qualityScrap(Inventory inventory, double qualityQuantity, Long descId);
	
	/**
	 * Has no transactional annotation; it takes a list of item codes and one warehouse given by
	 * code rather than by ID.
	 */
	List<ProductInventory> getProductInventories(List<String> itemCodes,String warehouseCode);
	@Transactional
	void processDown(Long itemKeyInventoryId, double qty,ProcessDoc pd);
	
	@Transactional
	void processUp(Long warehouseId, ItemKey itemKey, double qty,Long locationId, 
			Long lpId, String billNo, Date date,
			ProcessDoc pd);
	@Transactional
	void storeInventoryItemKey(Inventory inventory,String messageId);
	
	@Transactional
	void addInventory(Long warehouseId,Inventory inventory,String messageId,String pickType);
	@Transactional
	void companyTrans(Long sourceCompanyId,Long toCompanyId,double qty);
	@Transactional
	void autoCreateInventory();
	@Transactional
	String getMinPackageUnitByPageMap(Map criteria);
	
	@Transactional
	String getQuantityByPageMap(Map criteria);
	
	@Transactional
	void importInv(File file);
}
