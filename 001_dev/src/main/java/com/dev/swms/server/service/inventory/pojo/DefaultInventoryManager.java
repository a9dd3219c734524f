/*
 * Keeps warehouse stock quantities in step with receiving, shipping, adjustments, moves,
 * package-unit conversion, quality handling, locking, lot changes, transfers of ownership between
 * companies, daily storage summaries, and bulk creation or spreadsheet import of stock. Most
 * public operations load entities through commonDao and check location locks and mixing rules.
 * They then hand the quantity change to the ItemKeyInventory that groups one item key's
 * inventories in one warehouse, and remove license-plate stocks whose inventory quantity has
 * reached zero. Mutating paths usually end by calling refreshTotal on the touched locations and
 * writing InventoryLog rows, which the daily compute methods later fold into StorageDaily rows.
 */
package com.dev.swms.server.service.inventory.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.sequence.service.sequence.SequenceGenerater;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.LPFormat;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.PositionDetail;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.count.CountRecord;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryLog;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProductInventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.StorageDaily;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.rules.CompanyTransRule;
import com.dev.swms.server.model.rules.CompanyTransRuleDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.service.sequence.SwmsSequenceDao;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring calls setApplicationContext because the class implements ApplicationContextAware. The
 * context it stores is used for by-name bean lookups in compute(), autoCreateInvForLP and
 * getItemKey. commonDao and logger are not declared here, so they come from DefaultBaseManager.
 */
public class DefaultInventoryManager extends DefaultBaseManager implements InventoryManager, ApplicationContextAware {

	protected final ItemManager itemManager;
	protected final BussinessCodeManager codeManager;
	/**
	 * Static, so every instance shares whichever context was injected last, even though an
	 * instance method assigns it. Bean lookups through it throw NullPointerException if they run
	 * before Spring has injected the context.
	 */
	private static ApplicationContext ac;	
	/**
	 * Used only by importInv to build license-plate codes; getItemKey fetches its own generator
	 * from the context instead.
	 */
	protected final SequenceGenerater sequenceGenerater;

	public DefaultInventoryManager(ItemManager itemManager,BussinessCodeManager codeManager,SequenceGenerater sequenceGenerater) {
		this.itemManager = itemManager;
		this.codeManager = codeManager;
		this.sequenceGenerater=sequenceGenerater;
	}
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.ac = applicationContext;
	}
	/**
	 * Get-or-create: when the named query finds no row for this item key and warehouse, a new
	 * empty ItemKeyInventory is stored at once, so callers always receive a persistent aggregate.
	 * If the operation then leaves it with no inventories, storeItemKeyInventory deletes it again.
	 */
	public ItemKeyInventory getItemKeyInventory(Warehouse warehouse, ItemKey itemKey) {
		ItemKeyInventory dbItemKeyInventory = (ItemKeyInventory) commonDao.findByNamedQueryUniqueResult(
				"getItemKeyInventoryByUniqueKey", new String[] { "itemKeyId", "warehouseId" },
				new Object[] { itemKey.getId(), warehouse.getId() });
		if (dbItemKeyInventory == null) {
			dbItemKeyInventory = (ItemKeyInventory) EntityFactory.getEntity(ItemKeyInventory.class);
			dbItemKeyInventory.setItemKey(itemKey);
			dbItemKeyInventory.setWarehouse(warehouse);
			commonDao.store(dbItemKeyInventory);
		}
		return dbItemKeyInventory;
	}

	/**
	 * Builds and stores one InventoryLog row and returns it. Paired operations can then pass the
	 * first log's id as referenceLog on the opposite-direction log; this is why log1 is always
	 * stored before log2 is built.
	 */
	private InventoryLog addInventoryLog(String logType, int incOrDec, String relatedBill, Location location, String LP, ItemKey itemKey, Date storageDate,
			String soi, double occurQuantity, PackageUnit unit, String status, Long referenceLog, String description, BillType billType) {
		InventoryLog log = new InventoryLog(logType, incOrDec, relatedBill,billType, location, LP, itemKey, storageDate, soi, occurQuantity, unit, status, referenceLog, description);
		commonDao.store(log);
		return log;
	}

	/**
	 * Persists the aggregate only while it still holds inventories; a null or empty collection
	 * deletes it instead. Every path that adds or removes quantity through an ItemKeyInventory
	 * should end here, so that aggregates emptied by a removal do not linger.
	 */
	private void storeItemKeyInventory(ItemKeyInventory itemKeyInventory) {
		if (itemKeyInventory.getInventories() != null && itemKeyInventory.getInventories().size() > 0) {
			commonDao.store(itemKeyInventory);
		} else {
			commonDao.delete(itemKeyInventory);
		}
	}

	/**
	 * The quantity is in units of the given package unit and is rounded to that unit's precision
	 * first. If rounding gives 0 the method returns with no change and no log, so tiny fractions
	 * below the unit's precision are silently dropped. LP is the id of a Stock (pallet), or null
	 * for loose stock.
	 */
	public void receiving(Long locationId, ItemKey itemKey, double quantity, Long packageUnitId, Long LP, String relatedBill, String qualityCode, Date receiveDate, BillType billType) {
		Location location = (Location) commonDao.load(Location.class, locationId);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Stock stock = LP == null ? null : (Stock) commonDao.load(Stock.class, LP);
		quantity = DoubleUtils.formatByPrecision(quantity, packageUnit.getPrecision());
		if (quantity == 0) {
			return;
		}
		// Validation, lot-date defaults and the actual add all happen in receiveToInventory. The
		// pallet check that follows only sees the quantity after that add.
		Inventory inventory = receiveToInventory(location, itemKey, quantity, packageUnit, stock, relatedBill, qualityCode, receiveDate);
		// A pallet whose inventoryQty is exactly 0.0 after the change is detached from move
		// documents, tasks and task logs, and then deleted.
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		location.refreshTotal();
		// The logged quantity is the rounded quantity as passed, not multiplied by the unit's
		// convertFigure. The SOI slot receives relatedBill as well.
		addInventoryLog("RECEIVING", 1, relatedBill, location, stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), receiveDate, relatedBill, quantity, packageUnit, inventory.getStatus(), null,null,billType);
	}

	/**
	 * Checks run in a fixed order, and each throws BusinessException with a message key: putaway
	 * lock, then pallet capacity when an LP is given (stowage lpLimit must be positive), then the
	 * mixing rule, which applies only to STORAGE locations. Only after these pass are the item
	 * key's lot fields normalised and the quantity added.
	 */
	private Inventory receiveToInventory(Location location, ItemKey itemKey, double quantity, PackageUnit packageUnit, Stock LP, String relatedBill, String qualityCode, Date receiveDate) {
		if (location.isPutAwayLock()) {
			throw new BusinessException("location.locked");
		}
		if (LP != null) {
			if (location.getStowage().getLpLimit() <= 0) {
				throw new BusinessException("location.lpStore.avaliable");
			}
		}
		if ((("STORAGE".equals(location.getType())) && (!location.isMixAble(itemKey.getItem().getId(), itemKey.getId())))) {
			throw new BusinessException("location.mixCheck.invalid");
		}
		Item item = itemKey.getItem();
		// When the item's default lot rule tracks PropD1, at least one of PropD1 and PropD2 must
		// be present. Whichever one is missing is then filled by ItemKey.setInvaidStart or
		// setInvaidEnd from the item.
		if (item.getDefaultLotRule() != null) {
			if ((item.getDefaultLotRule().getLotRuleComponent().getTrackPropD1())) {
				if (itemKey.getLotInfo().getPropD1() == null && itemKey.getLotInfo().getPropD2() == null) {
					throw new BusinessException("inventory.oneDateInfo.required");
				}
				if (itemKey.getLotInfo().getPropD1() == null) {
					itemKey.setInvaidStart(item);
				}
				if (itemKey.getLotInfo().getPropD2() == null) {
					itemKey.setInvaidEnd(item);
				}
			}
		}
		// A non-zero supplier id in PropL1 causes the Structure to be loaded and its name copied
		// into PropLC1. A zero id is normalised to null, so 0 and null are stored the same way.
		if (itemKey.getLotInfo().getPropL1() != null && itemKey.getLotInfo().getPropL1() != 0 ) {
			Structure supplier = (Structure)commonDao.load(Structure.class, itemKey.getLotInfo().getPropL1());
			itemKey.getLotInfo().setPropLC1(supplier.getName());
		} else {
			itemKey.getLotInfo().setPropL1(null);
		}
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(location.getWarehouse(), itemKey);
		// Passes qualityCode in the status position and relatedBill in the SOI position of
		// ItemKeyInventory.adjustInventoryAdd.
		Inventory inventory = itemKeyInventory.adjustInventoryAdd(location, quantity, packageUnit, LP, qualityCode, receiveDate,relatedBill);
		storeItemKeyInventory(itemKeyInventory);
		return inventory;
	}

	/**
	 * The sign is inverted relative to shippingAdjust. A positive quantity removes stock (incOrDec
	 * -1), while zero or negative adds. For example, 5 removes 5, and -3 adds 3. The absolute
	 * value is rounded to the unit's precision, but it is not multiplied by convertFigure.
	 */
	public void receivingAdjust(Long locationId, ItemKey itemKey, double quantity, Long packageUnitId, Long LP, String status, Date storageDate, String soi, BillType billType) {
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Location location = (Location)commonDao.load(Location.class, locationId);
		Stock stock = LP == null ? null : (Stock) commonDao.load(Stock.class, LP);
		// Only the putaway lock is checked here, even for the removal branch; the lock is checked
		// before any quantity changes.
		if (location.isPutAwayLock()) {
			throw new BusinessException("location.locked");
		}
		int incOrDec = quantity > 0.0D ? -1 : 1;
		quantity = DoubleUtils.formatByPrecision(Math.abs(quantity), packageUnit.getPrecision());
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(location.getWarehouse(), itemKey);
		
		Inventory inventory = null;
		
		if (incOrDec == -1) {
			inventory = itemKeyInventory.adjustInventoryRemove(location, quantity, packageUnit, stock, status, storageDate, soi);
		}else{
			inventory = itemKeyInventory.adjustInventoryAdd(location, quantity, packageUnit, stock,status, storageDate, soi);
		}
		// The empty-pallet cleanup and refreshTotal must run before storeItemKeyInventory and the
		// log, matching the order used by the other adjust paths.
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		location.refreshTotal();
		storeItemKeyInventory(itemKeyInventory);
		addInventoryLog("RECEIVING_ADJUST", incOrDec, soi, location, stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), storageDate, soi, quantity, packageUnit, inventory.getStatus(), null, null, billType);
	}

	/**
	 * Positive quantity adds and negative quantity removes, so incOrDec follows the sign. For
	 * example, -2 packs with convertFigure 12 removes 24 base units and logs 24 with incOrDec -1.
	 * This path checks the pick lock, not the putaway lock.
	 */
	public void shippingAdjust(Long locationId, ItemKey itemKey, double quantity, Long packageUnitId, Long LP, String status, Date storageDate, String soi, String relatedBill, BillType billType,String description) {
		Location location = (Location)commonDao.load(Location.class, locationId);
		if (location.isPickLock()) {
			throw new BusinessException("location.locked");
		}
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(location.getWarehouse(), itemKey);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Stock stock = LP == null ? null : (Stock)commonDao.load(Stock.class, LP);
		// Zero counts as a removal here because the test is strictly greater than zero; the
		// rounded magnitude is then 0.
		int incOrDec = quantity > 0.0D ? 1 : -1;
		quantity = DoubleUtils.formatByPrecision(Math.abs(quantity), packageUnit.getPrecision());
		
		Inventory inventory = null;
		
		if (incOrDec == 1) {
			inventory = itemKeyInventory.adjustInventoryAdd(location, quantity * packageUnit.getConvertFigure(), packageUnit, stock, status, storageDate, soi);
		}
		else{
			inventory = itemKeyInventory.adjustInventoryRemove(location, quantity * packageUnit.getConvertFigure(), packageUnit, stock, status, storageDate, soi);
		}
		
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		location.refreshTotal();
		storeItemKeyInventory(itemKeyInventory);
		addInventoryLog("SHIPPING_ADJUST", incOrDec, relatedBill, location, stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), storageDate, soi, quantity * packageUnit.getConvertFigure(), packageUnit, inventory.getStatus(), null, description,billType);
	}

	/**
	 * Shared by addInventory, importInv and countAdjust(CountRecord). It repeats
	 * receiveToInventory's lot-date and supplier normalisation, but reloads the Item first.
	 * quantity is in base units and may be negative, as countAdjust passes -deltaQuantity for the
	 * count location. description must be non-null because equals is called on it.
	 */
	private void adjustInventoryAdd(Location location, ItemKey itemKey, double quantity, PackageUnit packageUnit, Stock stock, String status, Date storageDate, String soi,
			String logType, String description , BillType billType , String relatedBill) {
		Item item = (Item) load(Item.class, itemKey.getItem().getId());
		if (item.getDefaultLotRule() != null) {
			if ((item.getDefaultLotRule().getLotRuleComponent().getTrackPropD1())) {
				if (itemKey.getLotInfo().getPropD1() == null && itemKey.getLotInfo().getPropD2() == null) {
					throw new BusinessException("inventory.oneDateInfo.required");
				}
				if (itemKey.getLotInfo().getPropD1() == null) {
					itemKey.setInvaidStart(item);
				}
				if (itemKey.getLotInfo().getPropD2() == null) {
					itemKey.setInvaidEnd(item);
				}
			}
		}
		if (itemKey.getLotInfo().getPropL1() != null && itemKey.getLotInfo().getPropL1() != 0 ) {
			Structure supplier = (Structure)commonDao.load(Structure.class, itemKey.getLotInfo().getPropL1());
			itemKey.getLotInfo().setPropLC1(supplier.getName());
		} else {
			itemKey.getLotInfo().setPropL1(null);
		}
		// The countAdjust flag is true only when the description equals the literal that
		// countAdjust(CountRecord) passes; that flag lets adjustInventoryAddWithNoLog skip the
		// putaway lock.
		Inventory inventory = adjustInventoryAddWithNoLog(location, itemKey, quantity, packageUnit, stock, status, storageDate, soi, description.equals("盘点差异调整"));
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		location.refreshTotal();
		// When the lower layer returns no inventory, nothing is logged, but the pallet check and
		// refreshTotal have already run.
		if (inventory == null) {
			return;
		}
		// The direction comes from the sign, and the magnitude is logged. For example, -7 logs
		// incOrDec -1 with quantity 7, and 0 logs -1 with 0.
		int incOrDec = quantity <= 0.0D ? -1 : 1;
		addInventoryLog(logType, incOrDec, relatedBill, inventory.getLocation(), stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), storageDate, soi, Math.abs(quantity), inventory.getPackageUnit(), inventory.getStatus(), null, description,billType);
	}

	/**
	 * Sets the inventory to an absolute target, not a delta. packQty is in the inventory's own
	 * package unit; for example, 3 packs at convertFigure 10 sets the master-pack quantity to 30.
	 */
	public void modifyInventory(Long inventoryId, double packQty, String description) {
		Inventory inventory = (Inventory)commonDao.load(Inventory.class, inventoryId);
		adjustInventoryUpdate(inventory, packQty * inventory.getPackageUnit().getConvertFigure(), "INVENTORY_ADJUST", description);
	}

	/**
	 * The location lock is bypassed only for the literal description that count adjustment uses,
	 * so description must be non-null. The log records the size of the change. For example, old 30
	 * and new 18 gives delta -12, logged as incOrDec -1 with quantity 12. An unchanged quantity
	 * logs +1 with 0.
	 */
	private void adjustInventoryUpdate(Inventory inventory, double quantity, String logType, String description) {
		if ((inventory.getLocation().isLocked()) && (!description.equals("盘点差异调整"))) {
			throw new BusinessException("location.locked");
		}
		// The old value must be read before adjustInventoryUpdateWithNoLog mutates the inventory,
		// or the delta would always be 0.
		double oldQuantity = inventory.getQtyOfMasterPack();
		double deltaQty = quantity - oldQuantity;
		adjustInventoryUpdateWithNoLog(inventory, quantity);
		Stock stock = inventory.getLP();
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		inventory.getLocation().refreshTotal();
		
		// The direction is re-read from the inventory after the update, so it reflects the
		// quantity actually stored after precision rounding.
		int incOrDec = oldQuantity > inventory.getQtyOfMasterPack() ? -1 : 1;
		addInventoryLog(logType, incOrDec, null, inventory.getLocation(), inventory.getLP() == null ? null : inventory.getLP().getLP(), inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(), Math.abs(deltaQty),
				inventory.getPackageUnit(), inventory.getStatus(), null, description, null);
	}
	
	/**
	 * quantity is in base units and is rounded to the precision of the given unit; manualMove
	 * already passes quantity × convertFigure. When a task is linked to a move document detail,
	 * the document's bill type and code are carried into both logs. moveToInventory writes the +1
	 * destination log, and this method writes the -1 source log afterwards.
	 */
	public void moveInventory(Long srcInventoryId, Long destLocationId, Long dstLP, double quantity, Long packageUnitId,Long taskId,Long workerId) {
		if(destLocationId==null)
			throw new BusinessException("destlocation.not.null");
		Task task = taskId == null ? null : (Task)commonDao.load(Task.class, taskId);
		Worker worker = workerId== null ? null : (Worker)commonDao.load(Worker.class, workerId);
		Inventory srcInventory = (Inventory)commonDao.load(Inventory.class, srcInventoryId);
		Location destLocation = (Location)commonDao.load(Location.class,destLocationId);
		PackageUnit pu = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		quantity = DoubleUtils.formatByPrecision(quantity, pu.getPrecision());
		Stock stock = dstLP == null ? null : (Stock)commonDao.load(Stock.class, dstLP);
		BillType billType = null;
		String moveDocCode = null;
		// The MoveDoc is reloaded by id rather than read through the task, so the bill type and
		// code come from the persistent document.
		if(task!=null&&task.getMoveDocDetail()!=null){
			MoveDoc moveDoc = (MoveDoc)commonDao.load(MoveDoc.class, task.getMoveDocDetail().getMoveDoc().getId());
			billType = moveDoc.getBillType();
			moveDocCode = moveDoc.getCode();
		}
		moveToInventory(srcInventory,destLocation,stock,quantity,pu,task,worker,billType,moveDocCode);
		// Cleanup and refresh happen only after moveToInventory has removed quantity from the
		// source, so a pallet emptied by the move is detected here.
		if(srcInventory.getLP()!=null&&srcInventory.getLP().getInventoryQty()==0){
			removeLPRelations(srcInventory.getLP());
		}
		srcInventory.getLocation().refreshTotal();
		destLocation.refreshTotal();
		// The source log uses the unit the caller passed, while moveToInventory may have switched
		// to another unit for the destination log.
		addInventoryLog("MOVE", -1, moveDocCode, srcInventory.getLocation(), srcInventory.getLP() == null ? null : srcInventory.getLP().getLP(), srcInventory.getItemKeyInventory().getItemKey(), srcInventory.getStorageDate(), srcInventory.getSOI(), quantity, pu, srcInventory.getStatus(), null,null,billType);
	}
	
	/**
	 * There are two modes: a whole pallet, or a partial quantity. A destination whose stowage
	 * lpLimit is 0 refuses both a named destination LP and a whole-pallet move of a palletised
	 * inventory. fullLPMove is a Boolean that is unboxed, so it must not be null.
	 */
	public void manualMove(Long srcInventoryId, Long destLocationId,Boolean fullLPMove, String dstLP, Long packageUnitId, double quantity, Long workerId) {
		Inventory srcInv = (Inventory)commonDao.load(Inventory.class, srcInventoryId);
		Location srcLoc = srcInv.getLocation();

		Location dstLoc = (Location)commonDao.load(Location.class, destLocationId);
		if(dstLoc.getStowage().getLpLimit()==0&&(!StringUtils.isEmpty(dstLP) || fullLPMove&&srcInv.getLP()!=null))
			throw new BusinessException("location.lp.refused");
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		//整托移动时
		Stock dstStock = null;
		// In a whole-pallet move, every inventory on the source pallet is moved to the destination
		// under the same Stock, using its full master-pack quantity. The locked or queued check
		// runs per inventory inside the loop, so the first such inventory aborts the move with an
		// exception.
		if(fullLPMove && srcInv.getLP()!=null){
			dstStock = srcInv.getLP();
			Set<Inventory> stockInvs = dstStock.getInventories();
			for(Inventory inv : stockInvs){
				if(inv.isLocked()||inv.getQueuedQuantity()>0)
					throw new BusinessException("LP.fullMove.inventory.locked");
				moveInventory(inv.getId(), destLocationId, dstStock.getId(), inv.getQtyOfMasterPack(), inv.getPackageUnit().getId(),null,workerId);
			}
			return ;
		}else{
			// The pack quantity is converted to base units and compared with the source's
			// available quantity at the source unit's precision. For example, 2 packs × 6 = 12
			// against 10 available throws inventory.quantity.insufficient.
			double quantityMU = quantity * packageUnit.getConvertFigure();
			if(DoubleUtils.compareByPrecision(quantityMU, srcInv.getAvaliableQuantity(), srcInv.getPackageUnit().getPrecision())>0)
				throw new BusinessException("inventory.quantity.insufficient");
			// An empty destination LP code yields null, so the moved stock lands loose at the
			// destination.
			dstStock = getStockWithNew(dstLoc, dstLP, packageUnit, quantity);
			moveInventory(srcInventoryId, destLocationId, dstStock == null ? null : dstStock.getId(), quantityMU, packageUnit.getId(),null,workerId);
		}
		
	}
	
	/**
	 * Finds a pallet by warehouse and code, or creates one. A new pallet gets itemQty = quantity ×
	 * convertFigure, weight and volume scaled by quantity, inventoryQty 0, and stack and tier
	 * counts from the LP format that fits the stowage height, or 0 when none fits. An existing
	 * pallet is returned unchanged, and an empty code returns null.
	 */
	private Stock getStockWithNew(Location location,String lp,PackageUnit unit,double quantity){
		Stock stock = null;
		if (!(StringUtils.isEmpty(lp))) {
				stock = (Stock) commonDao.findByNamedQueryUniqueResult("getStockByCode",new String[] { "warehouseId", "code" },new Object[] { location.getWarehouse().getId(), lp });
				if (stock == null) {
					stock = (Stock)EntityFactory.getEntity(Stock.class);
					stock.setWarehouse(location.getWarehouse());
					stock.setLocation(location);
					stock.setLP(lp);
					stock.setType("PALLET");
					stock.setItemQty(quantity * unit.getConvertFigure());
					stock.setWeight(quantity*unit.getWeight());
					stock.setVolume(quantity*unit.getVolume());
					stock.setLocationIndex(0);
					stock.setEnabled(true);
					stock.setInventoryQty(0D);
					LPFormat lpFormat = unit.getFitLPFormat(location.getStowage().getHeight());
					stock.setStackHighQty(lpFormat == null ? 0 : lpFormat.getStackHighQty().intValue());
					stock.setTierQty(lpFormat == null ? 0 : lpFormat.getTierQty().intValue());
					commonDao.store(stock);
				}
		}
		return stock;
	}
	
	/**
	 * packQuantity is in the destination unit and is converted to base units, then capped at the
	 * available quantity. For example, 3 packs × 10 = 30 with 25 available converts 25. The
	 * remainder is taken from the total master-pack quantity, not from the available quantity, so
	 * queued stock stays on the source.
	 */
	public void convertPackageUnit(Long srcInventoryId, Long destPackageUnitId, double packQuantity) {
		Inventory srcInventory = (Inventory)commonDao.load(Inventory.class, srcInventoryId);
		PackageUnit destPackageUnit = (PackageUnit)commonDao.load(PackageUnit.class, destPackageUnitId);
		double convertQtyMU = packQuantity * destPackageUnit.getConvertFigure();
		if (convertQtyMU > srcInventory.getAvaliableQuantity()) {
			convertQtyMU = srcInventory.getAvaliableQuantity();
		}
		double leftQty = srcInventory.getQtyOfMasterPack() - convertQtyMU;
		Stock destLP = srcInventory.getLP();
		adjustInventoryUpdateWithNoLog(srcInventory, leftQty);
		// The converted stock stays on the same location, pallet, status, storage date and SOI.
		// Because false is passed as countAdjust, a putaway-locked location rejects the conversion
		// after the source has already been reduced.
		Inventory dstPackInventory = adjustInventoryAddWithNoLog(srcInventory.getLocation(), srcInventory.getItemKeyInventory().getItemKey(), convertQtyMU, destPackageUnit, destLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI(), Boolean.valueOf(false));
		

		// Two CONVERT_PACKAGEUNIT logs with the same base quantity record the change: -1 for the
		// source and +1 for the destination, and both name the destination unit.
		addInventoryLog("CONVERT_PACKAGEUNIT", -1, null, srcInventory.getLocation(), srcInventory.getLP() == null ? null : srcInventory.getLP().getLP(), srcInventory.getItemKeyInventory().getItemKey(), srcInventory.getStorageDate(), srcInventory.getSOI(), convertQtyMU,
				destPackageUnit, srcInventory.getStatus(), null, null,null);
		addInventoryLog("CONVERT_PACKAGEUNIT", 1, null, dstPackInventory.getLocation(), dstPackInventory.getLP() == null ? null : dstPackInventory.getLP().getLP(), dstPackInventory.getItemKeyInventory().getItemKey(), dstPackInventory.getStorageDate(), dstPackInventory.getSOI(),
				convertQtyMU, destPackageUnit, dstPackInventory.getStatus(), null, null,null);
	}

	/**
	 * The pack quantity is rounded and a zero result returns silently. A non-zero quantity is
	 * multiplied by convertFigure before ItemKeyInventory.ship, and the log records that base
	 * quantity.
	 */
	public void ship(Long locationId, ItemKey itemKey, double quantity, Long packageUnitId, Long LP, String status, Date storageDate, String soi, String relatedBill, BillType billType) {
		Location location = (Location)commonDao.load(Location.class,locationId);
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(location.getWarehouse(), itemKey);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Stock stock = LP == null ? null : (Stock) commonDao.load(Stock.class, LP);
		quantity = DoubleUtils.formatByPrecision(quantity, packageUnit.getPrecision());
		if (quantity == 0.0D) {
			return;
		}
		Inventory inventory = itemKeyInventory.ship(location, quantity * packageUnit.getConvertFigure(), packageUnit, stock, status, storageDate, soi);
		if ((stock != null) && (stock.getInventoryQty() == 0.0D)) {
			removeLPRelations(stock);
		}
		location.refreshTotal();
		addInventoryLog("SHIPPING", -1, relatedBill, location, stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), storageDate, soi, quantity * packageUnit.getConvertFigure(), packageUnit, inventory.getStatus(), null, null,billType);
	}

	/**
	 * Zeroes each listed inventory one by one and logs the old quantity as a decrease. For
	 * example, old 8 gives incOrDec -1 with quantity 8. adjustInventoryUpdateWithNoLog throws when
	 * a target of 0 is below the inventory's queued quantity, so queued stock blocks the
	 * adjustment.
	 */
	public void countAdjust(List<Long> inventoryIds, String description) {
		for (Long inventoryId : inventoryIds) {
			Inventory inventory = (Inventory)commonDao.load(Inventory.class, inventoryId);
			double oldQuantity = inventory.getQtyOfMasterPack();
			adjustInventoryUpdateWithNoLog(inventory, 0.0D);
			if ((inventory.getLP() != null) && (inventory.getLP().getInventoryQty() == 0.0D)) {
				removeLPRelations(inventory.getLP());
			}
			inventory.getLocation().refreshTotal();
			int incOrDec = oldQuantity > 0.0D ? -1 : 1;
			addInventoryLog("COUNT_ADJUST", incOrDec, null, inventory.getLocation(), inventory.getLP() == null ? null : inventory.getLP().getLP(), inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(),
					Math.abs(oldQuantity), inventory.getPackageUnit(), inventory.getStatus(), null, description,null);
		}
	}

	/**
	 * Gathers the distinct lock targets (location, company, lot or item) from inventories that are
	 * not yet locked, and operateSet then applies the status to every matching STORAGE inventory.
	 * For lockType INVENTORY, storeConditionToSet adds nothing, so only the listed STORAGE
	 * inventories are restatused directly.
	 */
	public void lockInventory(List<Long> inventoryIds, String lockType, String status) {
		Set set = new HashSet();
		for (Long id : inventoryIds) {
			Inventory inventory = (Inventory)commonDao.load(Inventory.class, id);
			if (!(inventory.isLocked())) {
				set = storeConditionToSet(set, inventory, lockType);
				if (("INVENTORY".equals(lockType)) && ("STORAGE".equals(inventory.getLocation().getType()))) {
					this.setInventoryQuantity(inventory, status);
				}
			}
		}
		operateSet(set, status, lockType, "lock");
	}

	/**
	 * Mirrors lockInventory. Only inventories that are currently locked contribute, and their
	 * status is reset to the empty string.
	 */
	public void unlockInventory(List<Long> inventoryIds, String lockType) {
		Set set = new HashSet();
		for (Long id : inventoryIds) {
			Inventory inventory = (Inventory)commonDao.load(Inventory.class, id);
			if (inventory.isLocked()) {
				set = storeConditionToSet(set, inventory, lockType);
				if (("INVENTORY".equals(lockType)) && ("STORAGE".equals(inventory.getLocation().getType()))) {
					setInventoryQuantity(inventory, "");
				}
			}
		}
		operateSet(set, "", lockType, "unlock");
	}

	/**
	 * Moves part of an inventory into the first QUALITY location in its warehouse, under the
	 * status literal shown and with no pallet. The move is written as a +1 log and a -1 log linked
	 * through referenceLog. quantity is in the given unit and is compared with availability in
	 * base units at the source unit's precision.
	 */
	public void inventoryQuality(Inventory inventory, double quantity, Long packageUnitId) {
		Inventory srcInv = (Inventory)commonDao.load(Inventory.class, inventory.getId());
		PackageUnit unit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		if (DoubleUtils.compareByPrecision(quantity * unit.getConvertFigure(), srcInv.getAvaliableQuantity(), srcInv.getPackageUnit().getPrecision()) > 0)
			throw new BusinessException("quality.quantity.error");
		else {
			List<Location> destLocs4Quality = commonDao.findByNamedQuery("getLocationsByType", new String[] {"type" ,"warehouseId"},
					new Object[] {"QUALITY", srcInv.getLocation().getWarehouse().getId()});
			if (destLocs4Quality == null || destLocs4Quality.isEmpty()) {
				throw new BusinessException("quality.location.none");
			} else {
				ItemKeyInventory itemKeyInventory = srcInv.getItemKeyInventory();
				// The destination inventory is found or created in the same ItemKeyInventory, so
				// the item key, storage date and SOI are kept.
				Inventory destInv = itemKeyInventory.getInventoryWithNew(destLocs4Quality.get(0),
						unit, null, "质检", srcInv.getStorageDate(), srcInv.getSOI());
				destInv.add(quantity * unit.getConvertFigure());
				InventoryLog log1 = new InventoryLog("MOVE", +1, null,null, destInv.getLocation(),
						destInv.getLP() == null ? null : destInv.getLP().getLP(),
						destInv.getItemKeyInventory().getItemKey(), destInv.getStorageDate(), destInv.getSOI(),
						quantity * unit.getConvertFigure(), unit, destInv.getStatus(), null, "质检");
				commonDao.store(log1);
				itemKeyInventory.removeInventory(srcInv, quantity * unit.getConvertFigure());
				InventoryLog log2 = new InventoryLog("MOVE", -1, null,null, srcInv.getLocation(),
						srcInv.getLP() == null ? null : srcInv.getLP().getLP(),
						srcInv.getItemKeyInventory().getItemKey(), srcInv.getStorageDate(), srcInv.getSOI(),
						quantity * unit.getConvertFigure(), unit, srcInv.getStatus(), log1.getId(), "质检");
				commonDao.store(log2);
				if (srcInv.getLP() != null && srcInv.getLP().getInventoryQty() == 0)
					removeLPRelations(srcInv.getLP());
				srcInv.getLocation().refreshTotal();
				// The source SOI is used as an ASN code. Received records of that ASN that have no
				// move document code and the same item key and package unit absorb the quantity in
				// turn. For example, with 30 to absorb and records of 20 and 15 base units, the
				// first takes 20 and the second takes the remaining 10, and then the loop breaks.
				ASN dbASN = (ASN) commonDao.findByNamedQueryUniqueResult("getASNByCodeAndWarehouse",
						new String[] {"code", "warehouseId"},
						new Object[] {srcInv.getSOI(), srcInv.getLocation().getWarehouse().getId()});
				if (dbASN != null) {
					double qualityQty = quantity * unit.getConvertFigure();
					for (ReceivedRecord rr : dbASN.getReceivedRecords()) {
						if (StringUtils.isEmpty(rr.getMoveDocCode())
								&& rr.getItemKey().getId().equals(srcInv.getItemKeyInventory().getItemKey().getId())
								&& rr.getPackageUnit().getId().equals(srcInv.getPackageUnit().getId())) {
							if (DoubleUtils.compareByPrecision(rr.getReceivedQuantity() * rr.getPackageUnit().getConvertFigure(),
									qualityQty, rr.getPackageUnit().getPrecision()) >= 0) {
								rr.quality(qualityQty);
								break;
							} else {
								rr.quality(rr.getReceivedQuantity() * rr.getPackageUnit().getConvertFigure());
								qualityQty -= rr.getReceivedQuantity() * rr.getPackageUnit().getConvertFigure();
							}
						}
						// Every record visited is stored, including ones skipped by the match
						// test, until the remaining quantity reaches zero.
						commonDao.store(rr);
						if (qualityQty <= 0)
							break;
					}
				}
			}
		}
		
	}
	
	/**
	 * For each listed inventory, loads all inventories of its item key in the warehouse returned
	 * by getInventoriesQuality. Any other one on a QUALITY location with empty status aborts the
	 * whole call. The set prevents the same inventory from being processed twice when several ids
	 * share an item key.
	 */
	public void qualityPass(List<Long> inventoryIds) {
		Set<Inventory> areadlyAddInvs = new HashSet<Inventory>();
		for (Long id : inventoryIds) {
			Inventory inventory = (Inventory)commonDao.load(Inventory.class, id);
			if(!areadlyAddInvs.contains(inventory)){
				List<Inventory> inventories = commonDao.findByNamedQuery("getInventoriesQuality",
						new String[] {"warehouseId", "itemKeyId"},
						new Object[] {inventory.getLocation().getWarehouse().getId(),
						inventory.getItemKeyInventory().getItemKey().getId()});
				for(Inventory itemInv : inventories)
					if(!itemInv.getId().equals(inventory.getId())&&itemInv.getLocation().getType().equals("QUALITY")&&itemInv.getStatus().equals(""))
						throw new BusinessException("quality.item.duplicate");
				areadlyAddInvs.addAll(inventories);
			}	
		}
		// The second pass runs only after every id has passed the duplicate check, so a failure
		// moves nothing. Each inventory's available quantity moves to a same-location, same-unit,
		// same-pallet inventory with empty status, without writing logs.
		for(Inventory inventory : areadlyAddInvs){
			double qty = inventory.getAvaliableQuantity();
			ItemKeyInventory itemKeyInventory = inventory.getItemKeyInventory();
			Inventory destInv = itemKeyInventory.getInventoryWithNew(inventory.getLocation(), inventory.getPackageUnit(),
					inventory.getLP(), "", inventory.getStorageDate(), inventory.getSOI());
			destInv.add(qty);
			itemKeyInventory.removeInventory(inventory, qty);
		}
	}
		
	/**
	 * Same two-pass flow as qualityPass; the only difference is that the available quantity is
	 * moved to the failed status literal instead of to empty status.
	 */
	public void qualityFail(List<Long> inventoryIds) {
		Set<Inventory> areadlyAddInvs = new HashSet<Inventory>();
		for (Long id : inventoryIds) {
			Inventory inventory = (Inventory)commonDao.load(Inventory.class, id);
			if(!areadlyAddInvs.contains(inventory)){
				List<Inventory> inventories = commonDao.findByNamedQuery("getInventoriesQuality",
						new String[] {"warehouseId", "itemKeyId"},
						new Object[] {inventory.getLocation().getWarehouse().getId(),
						inventory.getItemKeyInventory().getItemKey().getId()});
				for(Inventory itemInv : inventories)
					if(!itemInv.getId().equals(inventory.getId())&&itemInv.getLocation().getType().equals("QUALITY")&&itemInv.getStatus().equals(""))
						throw new BusinessException("quality.item.duplicate");
				areadlyAddInvs.addAll(inventories);
			}	
		}
		for(Inventory inventory : areadlyAddInvs){
			double qty = inventory.getAvaliableQuantity();
			ItemKeyInventory itemKeyInventory = inventory.getItemKeyInventory();
			Inventory destInv = itemKeyInventory.getInventoryWithNew(inventory.getLocation(), inventory.getPackageUnit(),
					inventory.getLP(), "质检不合格", inventory.getStorageDate(), inventory.getSOI());
			destInv.add(qty);
			itemKeyInventory.removeInventory(inventory, qty);
		}
	}
	
	/**
	 * Works like inventoryQuality, but targets the first BAD location with the scrap status
	 * literal. The logs carry the SOI as the related bill and no description, and no ASN records
	 * are updated.
	 */
	public void qualityScrap(Inventory inventory, double quantity, Long packageUnitId) {
		Inventory srcInv = (Inventory)commonDao.load(Inventory.class, inventory.getId());
		PackageUnit unit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		if (DoubleUtils.compareByPrecision(quantity * unit.getConvertFigure(), srcInv.getAvaliableQuantity(), srcInv.getPackageUnit().getPrecision()) > 0) {
			throw new BusinessException("scrap.quantity.error");
		} else {
		List<Location> destLocs4Quality = commonDao.findByNamedQuery("getLocationsByType", new String[] { "type","warehouseId" }, new Object[] {"BAD",srcInv.getLocation().getWarehouse().getId()} );
		if (destLocs4Quality == null || destLocs4Quality.isEmpty()) {
				throw new BusinessException("quality.locationBad.none");
			} else {
				ItemKeyInventory itemKeyInventory = srcInv.getItemKeyInventory();
				Inventory destInv = itemKeyInventory.getInventoryWithNew(destLocs4Quality.get(0), unit, null, "报废", srcInv.getStorageDate(), srcInv.getSOI());
				destInv.add(quantity * unit.getConvertFigure());
				InventoryLog log1 = new InventoryLog("MOVE", +1, destInv.getSOI(),null,  destInv.getLocation(),
						destInv.getLP() == null ? null : destInv.getLP().getLP(),
						destInv.getItemKeyInventory().getItemKey(), destInv.getStorageDate(), destInv.getSOI(),
						quantity * unit.getConvertFigure(), unit, destInv.getStatus(), null, null);
				commonDao.store(log1);
				itemKeyInventory.removeInventory(srcInv, quantity * unit.getConvertFigure());
				InventoryLog log2 = new InventoryLog("MOVE", -1, srcInv.getSOI(),null,  srcInv.getLocation(),
						srcInv.getLP() == null ? null : srcInv.getLP().getLP(),
						srcInv.getItemKeyInventory().getItemKey(), srcInv.getStorageDate(), srcInv.getSOI(),
						quantity * unit.getConvertFigure(), unit, srcInv.getStatus(), log1.getId(), null);
				commonDao.store(log2);
				if (srcInv.getLP() != null && srcInv.getLP().getInventoryQty() == 0)
					removeLPRelations(srcInv.getLP());
				srcInv.getLocation().refreshTotal();
			}
		}
	}
	
	/**
	 * quantity is in the source inventory's pack unit; it is rounded, converted to base units and
	 * removed. The process document's code is logged both as the related bill and as the SOI.
	 */
	public void processDown(Long srcInventoryId, double quantity, ProcessDoc processDoc) {
		Inventory srcInventory = (Inventory)commonDao.load(Inventory.class, srcInventoryId);
		ItemKeyInventory itemKeyInventory = srcInventory.getItemKeyInventory();
		quantity = DoubleUtils.formatByPrecision(quantity, srcInventory.getPackageUnit().getPrecision());
		itemKeyInventory.removeInventory(srcInventory, quantity * srcInventory.getPackageUnit().getConvertFigure());
		if (srcInventory.getLP() != null && srcInventory.getLP().getInventoryQty() == 0.0D) {
			removeLPRelations(srcInventory.getLP());
		}
		srcInventory.getLocation().refreshTotal();
		addInventoryLog("PROCESS_DOWN", -1, processDoc.getCode(), srcInventory.getLocation(), srcInventory.getLP() == null ? null : srcInventory.getLP().getLP(), srcInventory.getItemKeyInventory().getItemKey(), srcInventory.getStorageDate(), processDoc.getCode(),
				quantity * srcInventory.getPackageUnit().getConvertFigure(), srcInventory.getPackageUnit(), srcInventory.getStatus(), null, null, processDoc.getBillType());
	}

	/**
	 * Follows the receiving path through receiveToInventory with the process document code as the
	 * related bill. It has no empty-pallet cleanup, and it logs quantity × convertFigure rather
	 * than the pack quantity.
	 */
	public void processUp(Long locationId, ItemKey itemKey, double quantity, Long packageUnitId, Long LP, String qualityCode, Date receiveDate, ProcessDoc processDoc) {
		Location location = (Location)commonDao.load(Location.class, locationId);
		PackageUnit packageUnit = (PackageUnit)commonDao.load(PackageUnit.class, packageUnitId);
		Stock stock = LP == null ? null : (Stock)commonDao.load(Stock.class, LP);
		quantity = DoubleUtils.formatByPrecision(quantity, packageUnit.getPrecision());
		if (quantity == 0) {
			return;
		}
		Inventory inventory = receiveToInventory(location, itemKey, quantity, packageUnit, stock, processDoc.getCode(), qualityCode, receiveDate);
		location.refreshTotal();
		addInventoryLog("PROCESS_UP", 1, processDoc.getCode(), location, stock == null ? null : stock.getLP(), inventory.getItemKeyInventory().getItemKey(), receiveDate, processDoc.getCode(), quantity * packageUnit.getConvertFigure(), packageUnit, inventory.getStatus(),
				null, null,processDoc.getBillType());
	}
	
	/**
	 * Changes the lot of stock. The passed inventory carries the desired key, which itemManager
	 * resolves to a persistent ItemKey, while the reloaded inventory still holds the current key;
	 * if the two are equal the call is rejected. BYINVENTORY requires a mixed-lot location and
	 * BYLOCATION a non-mixed one. BYLOT selects by the passed key's id, and any other type changes
	 * only this inventory.
	 */
	public void storeInventoryItemKey(Inventory inventory,String type){
		ItemKey itemKey = inventory.getItemKeyInventory().getItemKey();
		inventory = (Inventory)load(Inventory.class,inventory.getId());
		ItemKey dbItemKey = itemManager.getItemKey(itemKey,Boolean.TRUE);		
		if(dbItemKey.equals(inventory.getItemKeyInventory().getItemKey()))
			throw new BusinessException("itemKey.update.duplicate");
		Location loc = (Location)commonDao.load(Location.class, inventory.getLocation().getId());
		if(!loc.isMixLot()&&type.equals("BYINVENTORY"))
			throw new BusinessException("itemKey.modify.byInventory.invalid");
		if(loc.isMixLot()&&type.equals("BYLOCATION"))
			throw new BusinessException("itemKey.modify.byLocation.invalid");
		List<Inventory> list = new ArrayList<Inventory>();
		
		if("BYLOT".equals(type)){
			list.addAll(commonDao.findByNamedQuery("getValidInventoriesByItemKey", 
					new String[] { "itemKeyId", "warehouseId" }, 
					new Object[] {itemKey.getId(),inventory.getItemKeyInventory().getWarehouse().getId()}));
			
		}else if("BYLOCATION".equals(type)){
			list.addAll(loc.getInventories());
			loc.setCurrentItem(dbItemKey.getItem().getId());
			loc.setCurrentLot(dbItemKey.getId());
		}else {
			list.add((Inventory)commonDao.load(Inventory.class,inventory.getId()));
		}
		
		// For each inventory, the available part is added under the new key and the old inventory
		// is reduced to just its queued part. For example, 40 available and 10 queued moves 40 and
		// leaves 10. The two MODIFY_LOT logs both record the moved quantity and are linked through
		// referenceLog.
		for(Inventory iv : list){			
			double newQty = iv.getAvaliableQuantity();
			double oldQty = iv.getQueuedQuantity();
			adjustInventoryAddWithNoLog(iv.getLocation(), dbItemKey, newQty, iv.getPackageUnit(), iv.getLP(), iv.getStatus(), iv.getStorageDate(), iv.getSOI(), Boolean.FALSE);				
			InventoryLog log1 = addInventoryLog("MODIFY_LOT", 1, null, iv.getLocation(),iv.getLP() == null ? null : iv.getLP().getLP(), dbItemKey, iv.getStorageDate(), iv.getSOI(),
					newQty, iv.getPackageUnit(), iv.getStatus(), null,null, null);
			
			adjustInventoryUpdateWithNoLog(iv, oldQty);
			addInventoryLog("MODIFY_LOT", -1, null, iv.getLocation(), iv.getLP() == null ? null : iv.getLP().getLP(), iv.getItemKeyInventory().getItemKey(), iv.getStorageDate(), iv.getSOI(), newQty, iv.getPackageUnit(), iv.getStatus(), log1.getId(),null, null);
			if("BYLOCATION".equals(type)){
				loc.setCurrentItem(dbItemKey.getItem().getId());
				loc.setCurrentLot(dbItemKey.getId());
			}
		}
		LocalizedMessage.addMessage("itemKey.already.modify", new String[] {dbItemKey.getLot()});
	}
	
	/**
	 * Builds a new ItemKey from the chosen key's item and lot info plus the inventory's storage
	 * date and SOI, and resolves it through itemManager. It finds or creates the pallet named by
	 * lp and adds the pack quantity × convertFigure with an INVENTORY_ADJUST log. description must
	 * be non-null.
	 */
	public void addInventory(Long itemKeyId,Inventory inventory,String lp,String description){
		Location loc = (Location)commonDao.load(Location.class, inventory.getLocation().getId());
		ItemKey itemKey = (ItemKey)load(ItemKey.class,itemKeyId);
		LotInfo  lotInfo = itemKey.getLotInfo();
		Item item = (Item)commonDao.load(Item.class, itemKey.getItem().getId());
		ItemKey dbKey = itemManager.getItemKey(new ItemKey("", item, lotInfo, inventory.getStorageDate(), inventory.getSOI()), Boolean.TRUE);
		PackageUnit unit = (PackageUnit)commonDao.load(PackageUnit.class, inventory.getPackageUnit().getId());
		Stock stock = getStockWithNew(loc, lp, unit, inventory.getQuantity());
		adjustInventoryAdd(loc, dbKey, inventory.getQuantity() * unit.getConvertFigure(), unit, stock, "", inventory.getStorageDate(), inventory.getSOI(), "INVENTORY_ADJUST", description, null, null);
	}

	/**
	 * Rebuilds one warehouse's StorageDaily rows for the day of date. The date is truncated to
	 * midnight, existing rows for that day are deleted so reruns replace rather than add, and the
	 * previous day's rows are copied with previousQuantity and leftQuantity both set to the prior
	 * leftQuantity. The day's logs are then folded in.
	 */
	public void compute(Date date ,Long warehouseId) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar = DateUtils.truncate(calendar, Calendar.DATE);
		Date currentDate = calendar.getTime();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1 ;//month 从0开始
		
		// The calendar steps back one day and then forward two, so beforeOneDayDate is the
		// previous midnight and afterOneDayDate the next one; the two values bound the log query.
		calendar.add(Calendar.DATE, -1);
		Date beforeOneDayDate = calendar.getTime();
		calendar.add(Calendar.DATE, +2);
		Date afterOneDayDate = calendar.getTime();
		
		logger.info("Start calculate StorageDaily for: " + currentDate);
		
		long startTimeMillis = System.currentTimeMillis();
		logger.debug("Delete exists storageDaily!");
		commonDao.executeByNamed("deleteStorageDailyByDate", new String[]{"computeDate","warehouseId"}, new Object[]{currentDate,warehouseId});
		logger.debug("Delete exists storageDaily finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		
		startTimeMillis = System.currentTimeMillis();
		logger.debug("Duplicate previous storageDaily!");
		List<StorageDaily> preDailys = commonDao.findByNamedQuery("getStorageDailyByDate", new String[]{"computeDate","warehouseId"},new Object[]{beforeOneDayDate,warehouseId});
		//复制前一天storageDaily
		List<StorageDaily> curDailys = new ArrayList<StorageDaily>();
		for(StorageDaily preDaily : preDailys){
			StorageDaily curDaily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
			curDaily.setComputeDate(currentDate);
			curDaily.setComputeYear(curYear);
			curDaily.setComputeMonth(curMonth);
			curDaily.setWarehouse(preDaily.getWarehouse());
			curDaily.setItemKey(preDaily.getItemKey());
			curDaily.setPreviousQuantity(preDaily.getLeftQuantity());
			curDaily.setLeftQuantity(preDaily.getLeftQuantity());
			commonDao.store(curDaily);
			
			curDailys.add(curDaily);	
		}
		preDailys = null;
		logger.debug("Duplicate previous storageDaily finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		
		startTimeMillis = System.currentTimeMillis();
		logger.debug("Compute inventoryLog!");
		List<InventoryLog> logs = commonDao.findByNamedQuery("getInventoryLogByDate", new String[]{"startTime","endTime","warehouseId"},new Object[]{currentDate,afterOneDayDate,warehouseId});
		// Each log contributes occurQuantity × incOrDec to one bucket chosen by log type, so
		// outgoing amounts are stored as negatives. Other log types, such as MOVE, add zero but
		// still create or touch a row and stamp the log's computeDate.
		for(InventoryLog log : logs){
			StorageDaily tempDaily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
			tempDaily.setComputeDate(currentDate);
			tempDaily.setItemKey(log.getItemKey());
			tempDaily.setWarehouse(log.getWarehouse());
			double quantity = log.getOccurQuantity()*log.getIncOrDec();
			if(log.getLogType().equals("RECEIVING"))
				tempDaily.setInQuantity(quantity);
			else if(log.getLogType().equals("SHIPPING"))
				tempDaily.setOutQuantity(quantity);
			else if(log.getLogType().equals("PROCESS_DOWN"))
				tempDaily.setProcessDownQuantity(quantity);
			else if(log.getLogType().equals("PROCESS_UP"))
				tempDaily.setProcessUpQuantity(quantity);
			else if(log.getLogType().equals("COUNT_ADJUST"))
				tempDaily.setCountAdjustQuantity(quantity);
			else if(log.getLogType().equals("COMPANY_TRANS_IN"))
				tempDaily.setCompanyTransInQuantity(quantity);
			else if(log.getLogType().equals("COMPANY_TRANS_OUT"))
				tempDaily.setCompanyTransOutQuantity(quantity);
			
			StorageDaily daily = null;
			// Matching an existing row depends on StorageDaily.equals. A row not carried over from
			// yesterday takes previousQuantity from getLeftQuantityByItemKeyInvAndDate when that
			// query returns a value.
			if(curDailys.contains(tempDaily)){
				daily = curDailys.get(curDailys.indexOf(tempDaily));
				daily.setInQuantity(daily.getInQuantity() + tempDaily.getInQuantity());
				daily.setOutQuantity(daily.getOutQuantity() + tempDaily.getOutQuantity());
				daily.setProcessDownQuantity(daily.getProcessDownQuantity() + tempDaily.getProcessDownQuantity());
				daily.setProcessUpQuantity(daily.getProcessUpQuantity() + tempDaily.getProcessUpQuantity());
				daily.setCountAdjustQuantity(daily.getCountAdjustQuantity() + tempDaily.getCountAdjustQuantity());
				daily.setCompanyTransInQuantity(daily.getCompanyTransInQuantity() + tempDaily.getCompanyTransInQuantity());
				daily.setCompanyTransOutQuantity(daily.getCompanyTransOutQuantity() + tempDaily.getCompanyTransOutQuantity());
				// leftQuantity is previousQuantity plus every signed bucket. For example, previous
				// 100, RECEIVING 20 and SHIPPING 5 give in 20, out -5 and left 115.
				daily.setLeftQuantity(daily.getPreviousQuantity() + daily.getInQuantity() + daily.getOutQuantity() + daily.getCountAdjustQuantity()
						+ daily.getProcessDownQuantity() + daily.getProcessUpQuantity() + daily.getCompanyTransInQuantity() + daily.getCompanyTransOutQuantity());
			}else{
				daily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
				daily.setWarehouse(log.getWarehouse());
				daily.setItemKey(log.getItemKey());
				daily.setComputeDate(currentDate);
				daily.setComputeYear(curYear);
				daily.setComputeMonth(curMonth);
				
				Double leftQuantity = (Double)commonDao.findByNamedQueryUniqueResult(
						"getLeftQuantityByItemKeyInvAndDate", 
						new String[] { "warehouseId","itemKeyId","computeDate" }, 
						new Object[] { log.getWarehouse().getId(), log.getItemKey().getId(), currentDate }); 
				if(leftQuantity != null)
					daily.setPreviousQuantity(leftQuantity);
				
				daily.setInQuantity(daily.getInQuantity() + tempDaily.getInQuantity());
				daily.setOutQuantity(daily.getOutQuantity() + tempDaily.getOutQuantity());
				daily.setProcessDownQuantity(daily.getProcessDownQuantity() + tempDaily.getProcessDownQuantity());
				daily.setProcessUpQuantity(daily.getProcessUpQuantity() + tempDaily.getProcessUpQuantity());
				daily.setCountAdjustQuantity(daily.getCountAdjustQuantity() + tempDaily.getCountAdjustQuantity());
				daily.setCompanyTransInQuantity(daily.getCompanyTransInQuantity() + tempDaily.getCompanyTransInQuantity());
				daily.setCompanyTransOutQuantity(daily.getCompanyTransOutQuantity() + tempDaily.getCompanyTransOutQuantity());
				daily.setLeftQuantity(daily.getPreviousQuantity() + daily.getInQuantity() + daily.getOutQuantity() + daily.getCountAdjustQuantity()
						+ daily.getProcessDownQuantity() + daily.getProcessUpQuantity() + daily.getCompanyTransInQuantity() + daily.getCompanyTransOutQuantity());
				
				curDailys.add(daily);
			}
			
			commonDao.store(daily);
			log.setComputeDate(currentDate);
			commonDao.store(log);
		}
		logger.debug("Compute inventoryLog finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		logs = null;
		logger.info("finished calculate StorageDaily for: " + currentDate);
	}
	
	/**
	 * Computes storage dailies for yesterday by passing the date formatted yyyy-MM-dd to a
	 * database procedure through the swmsSequenceDao bean, instead of running the in-memory
	 * computation.
	 */
	public void compute() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat df = new SimpleDateFormat(
		"yyyy-MM-dd"); 
		SwmsSequenceDao computeDao=(SwmsSequenceDao)ac.getBean("swmsSequenceDao");
		computeDao.computeStorageDailyByProcedure(df.format(calendar.getTime()));
	}
	
	/**
	 * Computes the same kind of roll-forward as compute(Date, Long), but for all warehouses at
	 * once, using the deleteAll, getAll and getTemp named queries. Warehouse and item key
	 * references are reloaded by id, and rows are matched with containsDaily instead of equals.
	 */
	private void compute(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar = DateUtils.truncate(calendar, Calendar.DATE);
		Date currentDate = calendar.getTime();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1 ;//month 从0开始
		
		calendar.add(Calendar.DATE, -1);
		Date beforeOneDayDate = calendar.getTime();
		calendar.add(Calendar.DATE, +2);
		Date afterOneDayDate = calendar.getTime();
		
		logger.info("Start calculate StorageDaily for: " + currentDate);
		
		long startTimeMillis = System.currentTimeMillis();
		logger.debug("Delete exists storageDaily!");
		commonDao.executeByNamed("deleteAllStorageDailyByDate", new String[]{"computeDate"}, new Object[]{currentDate});
		logger.debug("Delete exists storageDaily finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		StorageDaily s = (StorageDaily)commonDao.load(StorageDaily.class, 0L);
		
		startTimeMillis = System.currentTimeMillis();
		logger.debug("Duplicate previous storageDaily!");
		List<StorageDaily> preDailys = commonDao.findByNamedQuery("getAllStorageDailyByDate", new String[]{"computeDate"},new Object[]{beforeOneDayDate});
		//复制前一天storageDaily
		List<StorageDaily> curDailys = new ArrayList<StorageDaily>();
		for(StorageDaily preDaily : preDailys){
			StorageDaily curDaily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
			curDaily.setComputeDate(currentDate);
			curDaily.setComputeYear(curYear);
			curDaily.setComputeMonth(curMonth);
			curDaily.setWarehouse((Warehouse)commonDao.load(Warehouse.class, preDaily.getWarehouse().getId()));
			curDaily.setItemKey((ItemKey)commonDao.load(ItemKey.class, preDaily.getItemKey().getId()));
			curDaily.setPreviousQuantity(preDaily.getLeftQuantity());
			curDaily.setLeftQuantity(preDaily.getLeftQuantity());
			commonDao.store(curDaily);
			
			curDailys.add(curDaily);	
		}
		preDailys = null;
		logger.debug("Duplicate previous storageDaily finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		
		startTimeMillis = System.currentTimeMillis();
		logger.debug("Compute inventoryLog!");
		List<InventoryLog> logs = commonDao.findByNamedQuery("getTempInventoryLogByDate", new String[]{"startTime","endTime"},new Object[]{currentDate,afterOneDayDate});
		for(InventoryLog log : logs){
			StorageDaily tempDaily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
			tempDaily.setComputeDate(currentDate);
			tempDaily.setItemKey((ItemKey)commonDao.load(ItemKey.class, log.getItemKey().getId()));
			tempDaily.setWarehouse((Warehouse)commonDao.load(Warehouse.class, log.getWarehouse().getId()));
			double quantity = log.getOccurQuantity()*log.getIncOrDec();
			if(log.getLogType().equals("RECEIVING"))
				tempDaily.setInQuantity(quantity);
			else if(log.getLogType().equals("SHIPPING"))
				tempDaily.setOutQuantity(quantity);
			else if(log.getLogType().equals("PROCESS_DOWN"))
				tempDaily.setProcessDownQuantity(quantity);
			else if(log.getLogType().equals("PROCESS_UP"))
				tempDaily.setProcessUpQuantity(quantity);
			else if(log.getLogType().equals("COUNT_ADJUST"))
				tempDaily.setCountAdjustQuantity(quantity);
			else if(log.getLogType().equals("COMPANY_TRANS_IN"))
				tempDaily.setCompanyTransInQuantity(quantity);
			else if(log.getLogType().equals("COMPANY_TRANS_OUT"))
				tempDaily.setCompanyTransOutQuantity(quantity);
			
			StorageDaily daily = this.containsDaily(curDailys, tempDaily);
			if(daily != null){
				daily.setInQuantity(daily.getInQuantity() + tempDaily.getInQuantity());
				daily.setOutQuantity(daily.getOutQuantity() + tempDaily.getOutQuantity());
				daily.setProcessDownQuantity(daily.getProcessDownQuantity() + tempDaily.getProcessDownQuantity());
				daily.setProcessUpQuantity(daily.getProcessUpQuantity() + tempDaily.getProcessUpQuantity());
				daily.setCountAdjustQuantity(daily.getCountAdjustQuantity() + tempDaily.getCountAdjustQuantity());
				daily.setCompanyTransInQuantity(daily.getCompanyTransInQuantity() + tempDaily.getCompanyTransInQuantity());
				daily.setCompanyTransOutQuantity(daily.getCompanyTransOutQuantity() + tempDaily.getCompanyTransOutQuantity());
				daily.setLeftQuantity(daily.getPreviousQuantity() + daily.getInQuantity() + daily.getOutQuantity() + daily.getCountAdjustQuantity() + daily.getProcessDownQuantity() + daily.getProcessUpQuantity()
						+ daily.getCompanyTransInQuantity() + daily.getCompanyTransOutQuantity());
			}else{
				daily = (StorageDaily)EntityFactory.getEntity(StorageDaily.class);
				daily.setWarehouse(log.getWarehouse());
				daily.setItemKey((ItemKey)commonDao.load(ItemKey.class, log.getItemKey().getId()));
				daily.setComputeDate(currentDate);
				daily.setComputeYear(curYear);
				daily.setComputeMonth(curMonth);
				
				Double leftQuantity = (Double)commonDao.findByNamedQueryUniqueResult(
						"getLeftQuantityByItemKeyInvAndDate", 
						new String[] { "warehouseId","itemKeyId","computeDate" }, 
						new Object[] { log.getWarehouse().getId(), log.getItemKey().getId(), currentDate }); 
				if(leftQuantity != null)
					tempDaily.setPreviousQuantity(leftQuantity);
				
				daily.setInQuantity(daily.getInQuantity() + tempDaily.getInQuantity());
				daily.setOutQuantity(daily.getOutQuantity() + tempDaily.getOutQuantity());
				daily.setProcessDownQuantity(daily.getProcessDownQuantity() + tempDaily.getProcessDownQuantity());
				daily.setProcessUpQuantity(daily.getProcessUpQuantity() + tempDaily.getProcessUpQuantity());
				daily.setCountAdjustQuantity(daily.getCountAdjustQuantity() + tempDaily.getCountAdjustQuantity());
				daily.setCompanyTransInQuantity(daily.getCompanyTransInQuantity() + tempDaily.getCompanyTransInQuantity());
				daily.setCompanyTransOutQuantity(daily.getCompanyTransOutQuantity() + tempDaily.getCompanyTransOutQuantity());
				daily.setLeftQuantity(daily.getPreviousQuantity() + daily.getInQuantity() + daily.getOutQuantity() + daily.getCountAdjustQuantity() + daily.getProcessDownQuantity() + daily.getProcessUpQuantity()
						+ daily.getCompanyTransInQuantity() + daily.getCompanyTransOutQuantity());
				
				curDailys.add(daily);
			}
			commonDao.store(daily);
			log.setComputeDate(currentDate);
			commonDao.store(log);
		}
		logger.debug("Compute inventoryLog finished, spend Time: " + (System.currentTimeMillis() - startTimeMillis));
		logs = null;
		logger.info("finished calculate StorageDaily for: " + currentDate);
	}
	
	/**
	 * Linear search by warehouse id, item key id and computeDate. The dates are compared by
	 * reference, which matches here because every row built in compute(Date) receives the same
	 * currentDate instance.
	 */
	private StorageDaily containsDaily(List<StorageDaily> curDailys, StorageDaily daily){
		for (Iterator iterator = curDailys.iterator(); iterator.hasNext();) {
			StorageDaily dl = (StorageDaily) iterator.next();
			if(dl.getWarehouse().getId().equals(daily.getWarehouse().getId())
					&& dl.getItemKey().getId().equals(daily.getItemKey().getId())
					&& dl.getComputeDate() == daily.getComputeDate()){
				return dl;
			}
		}
		return null;
	}

	/**
	 * nowCalendar is tomorrow at midnight, so the loop covers every day from startDate through
	 * today inclusive. For example, a start three days back gives four runs. Days must run in
	 * ascending order because each day copies the previous day's rows.
	 */
	public void reCompute(Date startDate, Warehouse warehouse) {
		Calendar nowCalendar = DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
		nowCalendar.add(Calendar.DATE, 1);//防止当天数据没有计算
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		
		//如果计算时间是当天，之前数据又没有计算过时，没有问题，但如果是当天数据已计算过，则需删除，重新计算。
		
		while(calendar.before(nowCalendar)){
			compute(calendar.getTime(),warehouse.getId());
			calendar.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Maps an inventory to the object that the lock type applies to. Any other lock type,
	 * including INVENTORY, adds nothing. Because a Set is used, many inventories that share a
	 * location, company, lot or item produce a single target.
	 */
	private Set storeConditionToSet(Set set,Inventory inventory,String lockType){
		if ("LOCATION".equals(lockType)) {
			set.add(inventory.getLocation());
		} else if ("COMPANY".equals(lockType)) {
			set.add(inventory.getItemKeyInventory().getItemKey().getItem().getCompany());
		} else if ("LOT".equals(lockType)) {
			set.add(inventory.getItemKeyInventory().getItemKey());
		} else if ("ITEM".equals(lockType)) {
			set.add(inventory.getItemKeyInventory().getItemKey().getItem());
		}
		return set;
	}
	
	
	/**
	 * For each target, builds HQL restricted to STORAGE locations with the target's id
	 * concatenated into it, and hands it to setInventoryStatus. Targets whose lock type matches no
	 * branch are ignored.
	 */
	private void operateSet(Set set,String status,String lockType, String type) {
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if ("LOCATION".equals(lockType)) {
				Location location = (Location) o;
				String sql = "from Inventory inv where inv.location.type = 'STORAGE' and inv.location.id = " + location.getId();
				setInventoryStatus(status, sql, type);
			} else if ("COMPANY".equals(lockType)) {
				Structure organization = (Structure) o;
				String sql = "from Inventory inv where inv.location.type = 'STORAGE' and inv.itemKeyInventory.itemKey.item.company.id = " + organization.getId();
				setInventoryStatus(status, sql, type);
			} else if ("LOT".equals(lockType)) {
				ItemKey itemKey = (ItemKey) o;
				String sql = "from Inventory inv where inv.location.type = 'STORAGE' and inv.itemKeyInventory.itemKey.id = " + itemKey.getId();
				setInventoryStatus(status, sql, type);
			} else if ("ITEM".equals(lockType)) {
				Item item = (Item) o;
				String sql = "from Inventory inv where inv.location.type = 'STORAGE' and inv.itemKeyInventory.itemKey.item.id = " + item.getId();
				setInventoryStatus(status, sql, type);
			}
		}
	}
	
	/**
	 * Locking appends a filter for inventories that have a null or empty status, positive quantity
	 * and zero queued quantity. Unlocking selects non-null statuses and then skips empty ones, so
	 * only inventories that actually carry a status are reset.
	 */
	private void setInventoryStatus(String status, String sql,String type) {
		if ("lock".equals(type)) {
			sql += " and (inv.status = '' or inv.status is null) and inv.quantity>0 and inv.queuedQuantity=0";
		} else {
			sql += " and (inv.status is not null) ";
		}
		List invs = commonDao.findByQuery(sql);
		for(Iterator it = invs.iterator(); it.hasNext();){
			Inventory inventory = (Inventory) it.next();
			if ("lock".equals(type)) {
				this.setInventoryQuantity(inventory, status);
			} else {
				if(!StringUtils.isEmpty(inventory.getStatus()))
					this.setInventoryQuantity(inventory, "");
			}
		}
	}

	/**
	 * Changes status by moving the available quantity: it is added under the new status, then
	 * removed from the same location, unit, pallet, date and SOI under the old status. Two
	 * INVENTORY_ADJUST logs record this and are linked through referenceLog; the queued part stays
	 * under the old status.
	 */
	private void setInventoryQuantity(Inventory inventory, String status) {
		double qty = inventory.getAvaliableQuantity();
		Inventory inv1 = inventory.getItemKeyInventory().adjustInventoryAdd(inventory.getLocation(), qty,
				inventory.getPackageUnit(), inventory.getLP(), status, inventory.getStorageDate(), inventory.getSOI());
		InventoryLog log1 = new InventoryLog("INVENTORY_ADJUST", 1, inv1.getSOI(), null, inv1.getLocation(),
				inv1.getLP() == null ? null : inv1.getLP().getLP(), inv1.getItemKeyInventory().getItemKey(),
				inv1.getStorageDate(), inv1.getSOI(), qty, inventory.getPackageUnit(), inv1.getStatus(), null,null);
		commonDao.store(log1);
		Inventory inv2 = inventory.getItemKeyInventory().adjustInventoryRemove(inventory.getLocation(), qty,
				inventory.getPackageUnit(), inventory.getLP(), inventory.getStatus(), inventory.getStorageDate(),
				inventory.getSOI());
		InventoryLog log2 = new InventoryLog("INVENTORY_ADJUST", -1, inv2.getSOI(), null, inv2.getLocation(),
				inv2.getLP() == null ? null : inv2.getLP().getLP(), inv2.getItemKeyInventory().getItemKey(),
				inv2.getStorageDate(), inv2.getSOI(), qty, inventory.getPackageUnit(), inv2.getStatus(), log1.getId(),null);
		commonDao.store(log2);
	}

	/**
	 * Sums product quantities for one warehouse, grouped and ordered by warehouse, customer,
	 * product and lot. Each item string becomes a prefix LIKE parameter named unicode1, unicode2
	 * and so on, joined by OR. A list longer than 1000 is cut to its first 999 entries, while
	 * exactly 1000 entries are kept.
	 */
	public List<ProductInventory> getProductInventories(List<String> items, String warehouse){
    	String hql = "SELECT new com.dev.swms.server.model.inventory.ProductInventory(pinv.warehouse,pinv.customer,pinv.product,pinv.lot,SUM(pinv.quantity) AS quantity) FROM ProductInventory pinv " +
		"WHERE pinv.warehouse = :warehouse ";
    	//最多取999个商品
    	if(items.size()>1000) items = items.subList(0,999);
    	List<String> paramNames = new ArrayList<String>();
    	List<Object> paramValues = new ArrayList<Object>();
    	paramNames.add("warehouse");
    	paramValues.add(warehouse);
    	hql += " AND (";
    	int i=1;
    	for(String item : items){
    		hql += "pinv.unicode like :unicode" + i + " ";
    		paramNames.add("unicode" + i);
    		paramValues.add(item + "%");
			if(i<items.size()) hql += " OR ";
			i++;
    	}
    	hql += ")";
		hql += " GROUP BY pinv.warehouse,pinv.customer,pinv.product,pinv.lot";
		hql += " ORDER BY pinv.warehouse,pinv.customer,pinv.product,pinv.lot";
		return commonDao.findByQuery(hql, paramNames.toArray(new String[0]), paramValues.toArray());
	}

	/**
	 * The lowest-level add. It checks the putaway lock unless countAdjust is true, requires
	 * positive lpLimit when a pallet is given, and applies the mixing rule only on STORAGE
	 * locations. quantity is in base units and is rounded to the unit's precision before
	 * ItemKeyInventory.adjustInventoryAdd.
	 */
	private Inventory adjustInventoryAddWithNoLog(Location location, ItemKey itemKey, double quantity, PackageUnit packageUnit, Stock LP, String status, Date storageDate, String soi, boolean countAdjust) {
		if ((location.isPutAwayLock()) && !(countAdjust)) {
			throw new BusinessException("location.locked");
		}
		if ((LP != null) && (location.getStowage().getLpLimit() <= 0)) {
			throw new BusinessException("location.stock.unavaliable");
		}
		if ((("STORAGE".equals(location.getType())) && (!location.isMixAble(itemKey.getItem().getId(), itemKey.getId())))) {
			throw new BusinessException("location.mixCheck.invalid");
		}
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(location.getWarehouse(), itemKey);
		quantity = DoubleUtils.formatByPrecision(quantity, packageUnit.getPrecision());
		Inventory inventory = itemKeyInventory.adjustInventoryAdd(location, quantity, packageUnit, LP, status, storageDate, soi);
		storeItemKeyInventory(itemKeyInventory);
		return inventory;
	}

	/**
	 * Sets an absolute quantity, rounded to the unit's precision, and refuses to go below the
	 * queued quantity. For example, queued 5 and target 3 throws inventory.quantity.insufficient.
	 */
	private void adjustInventoryUpdateWithNoLog(Inventory inventory, double quantity) {
		quantity = DoubleUtils.formatByPrecision(quantity, inventory.getPackageUnit().getPrecision());
		ItemKeyInventory itemKeyInventory = inventory.getItemKeyInventory();
		if (DoubleUtils.compareByPrecision(quantity, inventory.getQueuedQuantity(), inventory.getPackageUnit().getPrecision()) < 0)
			throw new BusinessException("inventory.quantity.insufficient");
		itemKeyInventory.adjustInventoryUpdate(inventory, quantity);
		storeItemKeyInventory(itemKeyInventory);
	}
	
	/**
	 * Checks run in order: destination putaway lock, same-location move, and the mixing rule on
	 * STORAGE destinations. READY and PROCESS destinations force the master pack unit, and a
	 * positive muPick picks the item's unit at that line number. The base quantity is then split
	 * into whole packs and a leftover, for example 25 at convertFigure 12 gives packQty 2 and
	 * leftover 1.
	 */
	private void moveToInventory(Inventory srcInventory, Location destLocation, Stock dstLP, double quantity, PackageUnit packageUnit,Task task,Worker worker, BillType billType , String relatedBill) {
		if (destLocation.isPutAwayLock()) {
			throw new BusinessException("location.locked");
		}
		if (srcInventory.getLocation().equals(destLocation)){
			throw new BusinessException("inventory.move.sameLocation");
		}
		if ((("STORAGE".equals(destLocation.getType())) && (!destLocation.isMixAble(srcInventory.getItemKeyInventory().getItemKey().getItem().getId(), srcInventory.getItemKeyInventory().getItemKey().getId())))) {
			throw new BusinessException("location.mixCheck.invalid");
		}
		Item item = srcInventory.getItemKeyInventory().getItemKey().getItem();
		if ("READY".equals(destLocation.getType()) || "PROCESS".equals(destLocation.getType())){
			packageUnit = srcInventory.getMasterPackUnit();
		}else if(destLocation.getMuPick()>0){
			packageUnit = item.getPackageUnitByLineNo(destLocation.getMuPick());
		}
		ItemKeyInventory itemKeyInventory = srcInventory.getItemKeyInventory();
		itemKeyInventory.removeInventory(srcInventory, quantity);
		Double packQty = Math.floor(quantity / packageUnit.getConvertFigure());
		Double leftQtyMU = DoubleUtils.formatByPrecision(quantity - packQty * packageUnit.getConvertFigure(), packageUnit.getPrecision());
		// Non-SHIP destinations with a non-zero muPick receive the whole quantity in one inventory
		// under the chosen unit. SHIP destinations, or a muPick of 0, store the leftover under the
		// master unit and the whole packs under the chosen unit. When a task is given, pickConfirm
		// is called once for each non-zero part.
		if (!"SHIP".equals(destLocation.getType()) && destLocation.getMuPick()!=0){
			Inventory destInventory = itemKeyInventory.getInventoryWithNew(destLocation, packageUnit, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI());
			destInventory.add(quantity);
			if (task != null){
				if (leftQtyMU > 0.0)
					task.pickConfirm(itemKeyInventory.getItemKey(), srcInventory.getLocation(),srcInventory.getLP(), destLocation, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI(), srcInventory.getMasterPackUnit(), leftQtyMU, worker);
				if (packQty > 0.0)
					task.pickConfirm(itemKeyInventory.getItemKey(), srcInventory.getLocation(),srcInventory.getLP(), destLocation, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI(), destInventory.getPackageUnit(), packQty, worker);
			}
		}else{
			if (leftQtyMU > 0.0){
				Inventory destMUInventory = itemKeyInventory.getInventoryWithNew(destLocation, srcInventory.getMasterPackUnit(), dstLP,srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI());
				destMUInventory.add(leftQtyMU);
				if (task != null)
					task.pickConfirm(itemKeyInventory.getItemKey(), srcInventory.getLocation(),srcInventory.getLP(), destLocation, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI(), destMUInventory.getPackageUnit(), leftQtyMU, worker);
			}
			if (packQty > 0.0){
				Inventory destInventory = itemKeyInventory.getInventoryWithNew(destLocation, packageUnit, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI());
				destInventory.add(packQty * packageUnit.getConvertFigure());
				if (task != null)
					task.pickConfirm(itemKeyInventory.getItemKey(), srcInventory.getLocation(),srcInventory.getLP(), destLocation, dstLP, srcInventory.getStatus(), srcInventory.getStorageDate(), srcInventory.getSOI(), destInventory.getPackageUnit(), packQty, worker);
			}
		}
		commonDao.store(itemKeyInventory);
		// Writes the destination +1 MOVE log with the unit finally chosen; moveInventory writes
		// the matching source -1 log afterwards.
		addInventoryLog("MOVE", 1, relatedBill, destLocation, dstLP == null ? null : dstLP.getLP(), itemKeyInventory.getItemKey(), srcInventory.getStorageDate(), srcInventory.getSOI(), quantity, packageUnit, srcInventory.getStatus(), null,null,billType);
	}
	
	/**
	 * transQuantity is in base units and may not exceed the available quantity. It is allowed only
	 * for lots whose PropL1, PropL2 and PropL3 are all null. The target item comes from canTrans
	 * and the target key from itemManager. Stock is added to the target key under the target
	 * item's minimum unit, and the source is reduced by the same amount, with COMPANY_TRANS_IN and
	 * COMPANY_TRANS_OUT logs.
	 */
	public void companyTrans(Long inventoryId, Long companyBId, double transQuantity) {
		Inventory inventory = (Inventory)commonDao.load(Inventory.class, inventoryId);
		double leftQty = inventory.getAvaliableQuantity() - transQuantity;
		if(leftQty < 0)
			throw new BusinessException("companyTrans.transQuantity.erro");
		Structure companyB = (Structure)commonDao.load(Structure.class, companyBId);
		if(inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropL1() == null
			&& inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropL2() == null
			&& inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropL3() == null ){
			Item itemB = this.canTrans(inventory.getItemKeyInventory().getItemKey().getItem(), companyB);
			if(itemB == null)
				throw new BusinessException("canTrans.companyB.item.erro", new String[]{companyB.getName()});
			ItemKey itemKey = itemManager.getItemKeyForCompanyTrans(inventory.getItemKeyInventory().getItemKey(),inventory.getItemKeyInventory().getItemKey().getStorageDate(),inventory.getItemKeyInventory().getItemKey().getSOI(),itemB);
			ItemKeyInventory iki1 = getItemKeyInventory(inventory.getLocation().getWarehouse(), itemKey);
			Inventory inv1 = iki1.adjustInventoryAdd(inventory.getLocation(), transQuantity, itemKey.getItem().getMinPackageUnit(), inventory.getLP(), inventory.getStatus(), inventory.getStorageDate(), inventory.getSOI());
			addInventoryLog("COMPANY_TRANS_IN", +1, null, inv1.getLocation(), 
					inv1.getLP() == null ? null : inv1.getLP().getLP(), 
							iki1.getItemKey(), inv1.getStorageDate(), inv1.getSOI(),
							transQuantity, inv1.getPackageUnit(), inv1.getStatus(), null, "货权转入",null);
			
			ItemKeyInventory iki2 = inventory.getItemKeyInventory();
			// The source is set to its total master-pack quantity minus the transfer, so queued
			// stock stays with the original owner. For example, a total of 50 with a transfer of
			// 20 leaves 30.
			iki2.adjustInventoryUpdate(inventory, inventory.getQtyOfMasterPack() - transQuantity);
			addInventoryLog("COMPANY_TRANS_OUT", -1, null, inventory.getLocation(), 
					inventory.getLP() == null ? null : inventory.getLP().getLP(), 
							iki2.getItemKey(), inventory.getStorageDate(), inventory.getSOI(),
							transQuantity, inventory.getPackageUnit(), inventory.getStatus(), null, "货权转出",null);
		}else{
			throw new BusinessException("canTrans.inv.propL.erro");
		}
	}
	
	/**
	 * Looks up the transfer rule for the current warehouse and this pair of companies, and throws
	 * if there is none. When the rule allows transfer, a detail whose itemCode1 equals the item's
	 * code maps it to itemCode2 in company B. If that mapping yields nothing, the same code is
	 * tried in company B, and an exception is thrown if it is missing too. When the rule does not
	 * allow transfer, only the explicit mapping counts, and null is returned without one.
	 */
	private Item canTrans(Item itemA, Structure companyB){
		String hql = "select rule FROM CompanyTransRule rule "
			+ "WHERE rule.warehouse.id= "+ WarehouseHolder.getWarehouse().getId()
			+ " and rule.companyA.id="+itemA.getCompany().getId()
			+ " and rule.companyB.id="+ companyB.getId();
		CompanyTransRule rule = (CompanyTransRule)commonDao.findByQueryUniqueResult(hql, new String[] {}, new Object[] {});
		if(rule == null)
			throw new BusinessException("canTrans.rules.null");
		if(rule.isCanTrans()){
			for(CompanyTransRuleDetail detail : rule.getDetails())
				if(detail.getItemCode1().equals(itemA.getCode())){
					hql = "select item FROM Item item " 
						+ " WHERE item.code = :code"
						+" AND item.company.id = "+ companyB.getId();
					Item itemB = (Item)commonDao.findByQueryUniqueResult(hql, new String[] {"code"}, new Object[] {detail.getItemCode2()});
					if(itemB != null)
						return itemB;
					break;
				}	
			hql = "select item FROM Item item " 
				+ " WHERE item.code = :code"
				+" AND item.company.id = "+ companyB.getId();
			Item itemB = (Item)commonDao.findByQueryUniqueResult(hql, new String[] {"code"}, new Object[] {itemA.getCode()});
			if(itemB != null)
				return itemB;
			else
				throw new BusinessException("canTrans.companyB.item.erro", new String[]{companyB.getName()});
		}else{
			for(CompanyTransRuleDetail detail : rule.getDetails())
				if(detail.getItemCode1().equals(itemA.getCode())){
					hql = "select item FROM Item item " 
						+ " WHERE item.code = :code"
						+" AND item.company.id = "+ companyB.getId();
					Item itemB = (Item)commonDao.findByQueryUniqueResult(hql, new String[] {"code"}, new Object[] {detail.getItemCode2()});
					if(itemB != null)
						return itemB;
					break;
				}	
		}
		return null;
	}
	
	/**
	 * Expects the map to hold the inventory id as a Long under the key inventory.id.
	 */
	public String getMinPackageUnitByPageMap(Map map){
		Long inventoryId = (Long)map.get("inventory.id");
		Inventory inventory = (Inventory)commonDao.load(Inventory.class, inventoryId);
		return inventory.getItemKeyInventory().getItemKey().getItem().getMinPackageUnit().getUnit();
	}
	
	/**
	 * Returns pack quantity × convertFigure as text. Because the values are doubles, 3 × 12
	 * becomes "36.0".
	 */
	public String getQuantityByPageMap(Map map){
		Long inventoryId = (Long)map.get("inventory.id");
		Inventory inventory = (Inventory)commonDao.load(Inventory.class, inventoryId);
		return inventory.getQuantity() * inventory.getPackageUnit().getConvertFigure()+"";
	}

	/**
	 * 按定位规则自动生成库存
	 */
	@Override
	public void autoCreateInventory() {
		
		// For each Position, the items whose largeClass equals the position's name are generated
		// into every location covered by its details. Positions that match no item are skipped.
		List<Position> positions = commonDao.loadAll(Position.class);
		
		for(Position pos : positions){
			//定位货位
			String hql = "select item from Item item where item.largeClass=:largeClass";
			List<Item> items = commonDao.findByQuery(hql, new String[] {"largeClass"}, new Object[] {pos.getName()});
			if(items.size()==0){
				continue;
			}
			for(PositionDetail posdetail:pos.getDetails()){
				List<Location> locs = getLocationsByPosition(posdetail);
				for(Location loc :locs){
					autoCreateInventorys(loc, items);					
				}
				
			}
		}
		
	}
	
	/**
	 * Selects enabled STORAGE locations in the detail's zone within its aisle and line ranges. A
	 * row or column range whose bounds are both 0 means no limit on that axis, as the OR clause
	 * shows. Results are ordered by aisle, line, row and column.
	 */
	private List<Location> getLocationsByPosition(PositionDetail detail){
		detail = (PositionDetail)commonDao.load(PositionDetail.class, detail.getId());
		String hql = "from Location location  where location.disabled = false  and location.type = '" + "STORAGE" + "'"
				+ "  and location.zone.id = " + detail.getZone().getId()
				+ " and location.aisle >= " + detail.getStartAisle() + " and location.aisle <= " + detail.getEndAisle()
				+ " and location.line >= " + detail.getStartLine() + " and location.line <= " + detail.getEndLine()
				+ " and ((location.row >= " + detail.getStartRow() + " and location.row <= " + detail.getEndRow() + ") "
				+ " or (" + detail.getStartRow() + " = 0 and " + detail.getEndRow() + " = 0)) "
				+ " and ((location.col >= " + detail.getStartCol() + " and location.col <= " + detail.getEndCol() + ") "
				+ " or (" + detail.getStartCol() + " = 0 and " + detail.getEndCol() + " = 0)) "
				+ " order by location.aisle,location.line,location.row,location.col";
		
		List<Location> locs = commonDao.findByQuery(hql);
		
		return locs;
	}
	
	private void autoCreateInventorys(Location loc,List<Item> items){
		
		Random random = new Random();
		
		// Locations that accept pallets receive full pallets for about half of the calls, chosen
		// by the parity of a random int (odd negatives count as odd). Each item needs a default
		// lot rule and an LP package unit. Other locations receive a random quantity of one random
		// item in its minimum unit.
		if(loc.getStowage().getLpLimit() > 0){
			//根据容器规则打托生成库存
			
			int i =random.nextInt();
			
			//随机取一半货位
			if(i % 2 == 0){
				for(Item it : items){
					if(it.getDefaultLotRule() == null
						|| it.getLPPackageUnit() == null){
						continue;
					}
					
					Stock stock = autoCreateInvForLP(loc, it);
					if(stock != null){
						ItemKey itemKey = getItemKey(it);
						// Receives the new pallet's itemQty as the quantity under the LP package
						// unit id, with empty bill and quality code, the current date, and no bill
						// type.
						this.receiving(loc.getId(), itemKey, stock.getItemQty(), it.getLPPackageUnit().getId(), stock.getId(), "", "", new Date(),null);
					}
					
				}
			}
			
		}else{
			//根据小包装和货位可放量生成库存
			Item item = items.get(random.nextInt(items.size()));
			long quantity = getInvQuantity(loc.getUsedRate(),item.getMinPackageUnit().getVolume(),loc.getStowage().getVolume(),loc.getStowage().getQuantity());
			// A random quantity of 0 is skipped, since receiving would just return.
			if(quantity != 0){
				ItemKey itemKey = getItemKey(item);
				this.receiving(loc.getId(), itemKey, quantity, item.getMinPackageUnit().getId(), null, "", "", new Date(),null);
			}
			
		}
		
	}
	
	/**
	 * @return 成功返回托盘，失败返回null
	 */
	private Stock  autoCreateInvForLP(Location loc,Item it){
		
		// The allocator bean decides how many pallets of this LP unit still fit; a count of zero
		// or less means no pallet is created.
		PutawayAllocator putawayAllocator = (PutawayAllocator)ac.getBean("putawayAllocator");
		
		//先判断货位是否还允许放托盘
		int allowLPCount = putawayAllocator.calculateLocationCanPutAwayQty(loc, it.getLPPackageUnit()).intValue();
		if(allowLPCount<=0){
			return null;
		}
		
		//使用固定的LP容器规格
		double lpFullQty = 0D;
		LPFormat lpFormat = it.getLPPackageUnit().getFitLPFormat(loc.getStowage().getHeight());
		boolean result = false;
		// A fitting LP format with at least one of tier count, stack height or height non-zero is
		// required. The full pallet quantity is tier × stack high × convertFigure, for example 8 ×
		// 5 × 12 = 480. It is 0 when either count is 0.
		if((lpFormat != null) && ((lpFormat.getTierQty().intValue() != 0) || (lpFormat.getStackHighQty().intValue() != 0) || (lpFormat.getHeight() != 0))){
			result = true;
		}	
		if(result){
			lpFullQty = lpFormat.getTierQty().intValue() * lpFormat.getStackHighQty().intValue() * it.getLPPackageUnit().getConvertFigure();
		}else{
			return null;
		}
		
		Stock stock = (Stock) EntityFactory.getEntity(Stock.class);
		stock.setWarehouse(loc.getWarehouse());
		stock.setLocation(loc);
		// The pallet code comes from codeManager, keyed by the warehouse code.
		stock.setLP(codeManager.generateLP(loc.getWarehouse().getCode()));
		stock.setType("PALLET");
		stock.setItemQty(lpFullQty);
		stock.setWeight(stock.getItemQty() * it.getLPPackageUnit().getWeight());
		stock.setVolume(stock.getItemQty() * it.getLPPackageUnit().getVolume());
		stock.setLocationIndex(0);
		stock.setEnabled(true);
		stock.setInventoryQty(0D);
		commonDao.store(stock);
		return stock;
	}
	/**
	 * Creates a fresh item key with empty lot info, today's storage date and an SOI from the
	 * sequence named INIT (argument 12). PropD1 is set to today when the item's lot rule tracks
	 * it, and the key is resolved through the itemManager bean with FALSE.
	 */
	private ItemKey getItemKey(Item item){
		// 生成内部批号
		SequenceGenerater sequenceGenerater = (SequenceGenerater)ac.getBean("sequenceGenerater");
		String soi = sequenceGenerater.generateSequence("INIT",12);
		ItemKey itemKey = new ItemKey("",item,new LotInfo(),new Date(),soi);
		
		// 按规则填充保质期
		if(item.getDefaultLotRule()!= null){			
			if(item.getDefaultLotRule().getLotRuleComponent().getTrackPropD1()){				
				itemKey.getLotInfo().setPropD1(new Date());
			}
		}
		//获取itemkey
		ItemManager itemManager = (ItemManager)ac.getBean("itemManager");
		itemKey = itemManager.getItemKey(itemKey, Boolean.FALSE);	
		return itemKey;
	}
	
	/**
	 * Returns 1 when the current millisecond count is odd and 2 otherwise.
	 */
	private int getLocationNum(){
		
		long millis = System.currentTimeMillis();		
		if(millis%2 == 1)
			return 1;
		return 2;
		
	}
	
	/**
	 * Random base quantity that fits a location. It returns 0 for a location with no volume or an
	 * item larger than the location. With a positive maximum quantity, the bound is max × (1 -
	 * usedRate/100), for example 200 at 25% gives 0..149. For items with no volume the result is
	 * 0..9999. Otherwise the bound is the free volume divided by the item volume, for example 10 ×
	 * 0.5 / 0.5 gives 0..9.
	 */
	private long getInvQuantity(double usedRate,double itemVolumn,double locVolumn,double maxQuantity){
		
		//货位无容量
		if(locVolumn == 0){
			return 0L;
		}
		if(itemVolumn > locVolumn){
			return 0L;
		}
		
		Random random = new Random();
		
		if(maxQuantity > 0){
			int maxBound = new Double(maxQuantity * (1 - usedRate/100)).intValue();
			return maxBound > 0 ? random.nextInt(maxBound) : 0L;
		}
		
		//容量非物理容量时，只根据货位规则给定较小的随机数
		if(itemVolumn == 0){
			return random.nextInt(10000);
		}
		
		int volBound = new Double(locVolumn * (1 - usedRate/100) / itemVolumn).intValue();
		return volBound > 0 ? random.nextInt(volBound) : 0L;
		
	}
	
	/**
	 * Before deleting an emptied pallet, clears every source or destination reference to it from
	 * move document details, task logs and tasks in the pallet's warehouse, so none of them points
	 * at the deleted Stock. The pallet is disabled and then deleted.
	 */
	private void removeLPRelations(Stock lp) {
		List mdds = commonDao.findByQuery("FROM MoveDocDetail mdd WHERE mdd.moveDoc.warehouse.id = " + lp.getWarehouse().getId() + " AND (mdd.srcLP.id = " + lp.getId() + " OR mdd.dstLP.id = " + lp.getId() + ")");
		for (Iterator itor = mdds.iterator(); itor.hasNext();) {
			MoveDocDetail mdd = (MoveDocDetail) itor.next();
			if ((mdd.getSrcLP() != null) && (mdd.getSrcLP().getId().equals(lp.getId())))
				mdd.setSrcLP(null);
			if ((mdd.getDstLP() != null) && (mdd.getDstLP().getId().equals(lp.getId()))) {
				mdd.setDstLP(null);
			}
		}

		List logs = commonDao.findByQuery("FROM TaskLog tl WHERE tl.srcLoc.warehouse.id = " + lp.getWarehouse().getId() + " AND (tl.srcLP.id = " + lp.getId() + " OR tl.dstLP.id = " + lp.getId() + ")");

		for (Iterator itor = logs.iterator(); itor.hasNext();) {
			TaskLog log = (TaskLog) itor.next();
			if ((log.getSrcLP() != null) && (log.getSrcLP().getId().equals(lp.getId()))) {
				log.setSrcLP(null);
			}
			if ((log.getDstLP() != null) && (log.getDstLP().getId().equals(lp.getId()))) {
				log.setDstLP(null);
			}
		}

		List tasks = commonDao.findByQuery("FROM Task task WHERE task.srcLoc.warehouse.id = " + lp.getWarehouse().getId() + " AND (task.srcLP.id = " + lp.getId() + " OR task.dstLP.id = " + lp.getId() + ")");

		for (Iterator itor = tasks.iterator(); itor.hasNext();) {
			Task task = (Task) itor.next();
			if ((task.getSrcLP() != null) && (task.getSrcLP().getId().equals(lp.getId())))
				task.setSrcLP(null);
			if ((task.getDstLP() != null) && (task.getDstLP().getId().equals(lp.getId()))) {
				task.setDstLP(null);
			}
		}
		lp.setEnabled(false);
		commonDao.delete(lp);
	}
	
	/**
	 * Settles one count record's difference through the warehouse's COUNT location, and throws if
	 * there is none. Every step is logged as MOVE with the description literal that bypasses the
	 * location locks, and with the count plan code as the related bill.
	 */
	public void countAdjust(CountRecord countRecord) {
		Location countLocation = (Location) commonDao.findByNamedQueryUniqueResult("getLocationsByType", new String[] { "type", "warehouseId" }, new Object[] { "COUNT", countRecord.getCountPlan().getWarehouse().getId() });
		if (countLocation == null) {
			throw new BusinessException("count.location.none");
		}
		
		/******************************** ↓处理数量差异 ***********************************/

		double deltaQuantity = countRecord.getDeltaQuantity();
		ItemKeyInventory itemKeyInventory = getItemKeyInventory(countRecord.getLocation().getWarehouse(), countRecord.getItemKey());
		List<Inventory> inventories = new ArrayList<Inventory>();
		for (Inventory inv : itemKeyInventory.getInventories()) {
			// Keeps only inventories at the counted location whose pallet matches the record. When
			// either side has a pallet, both must have one with equal codes; two inventories
			// without pallets always match.
			if (!(inv.getLocation().equals(countRecord.getLocation())) || (inv.getLP() != null || countRecord.getLP() != null) && (inv.getLP()==null || !(inv.getLP().getLP().equals(countRecord.getLP()))))
				continue;
			inventories.add(inv);
		}

		// A shortage is taken from the oldest storage dates first. For example, delta -15 against
		// inventories of 10 and 8: the first is moved entirely to COUNT and zeroed, leaving delta
		// -5, then 5 is moved from the second, which keeps 3. A shortage with no matching
		// inventory changes nothing.
		if ((inventories.size() > 0) && (deltaQuantity < 0.0D)) {
			Collections.sort(inventories, new BeanComparator("storageDate"));
			
			for (Inventory inventory : inventories) {
				double invQty = inventory.getQtyOfMasterPack();
				if (invQty + deltaQuantity < 0.0D) {
					adjustInventoryAdd(countLocation, inventory.getItemKeyInventory().getItemKey(), invQty,  inventory.getPackageUnit().getItem().getMinPackageUnit(),null,
									   inventory.getStatus(), inventory.getStorageDate(), inventory.getSOI(), "MOVE", "盘点差异调整", null,countRecord.getCountPlan().getCode());
					adjustInventoryUpdate(inventory, 0.0D, "MOVE", "盘点差异调整");
					deltaQuantity += invQty;
				} else {
					adjustInventoryAdd(countLocation, inventory.getItemKeyInventory().getItemKey(), -deltaQuantity,
									   inventory.getPackageUnit().getItem().getMinPackageUnit(), null, inventory.getStatus(),
									   inventory.getStorageDate(), inventory.getSOI(), "MOVE", "盘点差异调整", null,countRecord.getCountPlan().getCode());
					adjustInventoryUpdate(inventory, inventory.getQtyOfMasterPack() + deltaQuantity,
							"MOVE", "盘点差异调整");
					deltaQuantity = 0;
				}

				if (deltaQuantity == 0)
					break;
			}
		} else if (deltaQuantity > 0) {
			// A surplus is converted to packs for the record's pallet. Precision 0 rounds up, for
			// example 7 base units at convertFigure 6 gives 2 packs, while other precisions round
			// to the unit's precision.
			double deltaPackQty = 0;
			if(countRecord.getPackageUnit().getPrecision() == 0)
				deltaPackQty = Math.ceil((double)deltaQuantity/countRecord.getPackageUnit().getConvertFigure());
			else
				deltaPackQty = DoubleUtils.formatByPrecision(deltaQuantity/countRecord.getPackageUnit().getConvertFigure(),countRecord.getPackageUnit().getPrecision());
			Stock countLP = getStockWithNew(countRecord.getLocation(), countRecord.getLP(), countRecord.getPackageUnit(), deltaPackQty);
			// The COUNT location receives -delta, an addition with a negative amount, while the
			// counted location receives +delta on the record's pallet. Both use the record's unit,
			// empty status, the count date and the plan code as the SOI.
			adjustInventoryAdd(countLocation, countRecord.getItemKey(), -deltaQuantity,
					countRecord.getPackageUnit(), null, "", countRecord.getCountPlan()
							.getCountDate(), countRecord.getCountPlan().getCode(),
							"MOVE", "盘点差异调整", null,countRecord.getCountPlan().getCode());
			adjustInventoryAdd(countRecord.getLocation(), countRecord.getItemKey(), deltaQuantity,
					countRecord.getPackageUnit(), countLP, "", countRecord.getCountPlan()
							.getCountDate(), countRecord.getCountPlan().getCode(),
							"MOVE", "盘点差异调整", null,countRecord.getCountPlan().getCode());
		}
	}
	/**
	 * Imports inventory from the first sheet of a JExcelApi workbook, starting at row 1 to skip
	 * the header. Per row, columns 0–10 hold customer code, item code, unit, convert figure,
	 * quantity, storage date (yy-MM-dd), location code, SOI, unit name, weight and volume. A
	 * missing customer or location throws a BusinessException naming the spreadsheet row, which is
	 * i + 1. Items and package units are created when missing.
	 */
	public void importInv(File file)
	  {
	    try
	    {
	      Workbook workbook = Workbook.getWorkbook(file);
	      
	      Sheet sheet = workbook.getSheet(0);
	      
	      SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
	      for (int i = 1; i < sheet.getRows(); i++)
	      {
	        System.out.println(i);
	        String customerCode = sheet.getCell(0, i).getContents();
	        String itemCode = sheet.getCell(1, i).getContents();
	        String packUnit = sheet.getCell(2, i).getContents();
	        Integer convertFigure = Integer.valueOf(Integer.parseInt(sheet.getCell(3, i).getContents()));
	        Double quantityInv = Double.valueOf(Double.parseDouble(sheet.getCell(4, i).getContents()));
	        String storeDate = sheet.getCell(5, i).getContents();
	        String locationCode = sheet.getCell(6, i).getContents();
	        String soi = sheet.getCell(7, i).getContents().trim();
	        String unitName = sheet.getCell(8, i).getContents();
	        Double weight = Double.valueOf(Double.parseDouble(sheet.getCell(9, i).getContents()));
	        Double volume = Double.valueOf(Double.parseDouble(sheet.getCell(10, i).getContents()));
	        
	        List<Structure> ss = this.commonDao.findByQuery("from Structure s where s.code=:code", new String[] { "code" }, new Object[] { customerCode });
	        if (ss.size() <= 0) {
	          throw new BusinessException((i + 1) + "行客户代码" + customerCode + "不存在!");
	        }
	        Structure s = (Structure)ss.get(0);
	        List<Item> items = this.commonDao.findByQuery("from Item where code=:code and company.id=:companyId", new String[] { "code", "companyId" }, new Object[] { itemCode, s.getId() });
	        Item item = null;
	        if (items.size() > 0) {
	          item = (Item)items.get(0);
	        } else {
	          item = (Item)EntityFactory.getEntity(Item.class);
	          item.setCompany(s);
	          item.setCode(itemCode);
	          item.setPackageUnits(null);
	          this.commonDao.store(item);
	        }
	        PackageUnit unit = null;
	        List<PackageUnit> units = this.commonDao.findByQuery("from PackageUnit unit where unit.unit=:unit and convertFigure=:convertFigure and unit.item.id=:itemId", new String[] { "unit", "convertFigure", "itemId" }, new Object[] { packUnit, convertFigure, item.getId() });
	        if (units.size() > 0)
	        {
	          unit = (PackageUnit)units.get(0);
	        }
	        else
	        {
	          // A new unit larger than 1 also needs a base PCS unit with figure 1 for the item,
	          // which is created first when absent.
	          if (convertFigure.intValue() > 1)
	          {
	            List<PackageUnit> minUnits = 
	              this.commonDao.findByQuery("from PackageUnit unit where unit.unit=:unit and convertFigure=:convertFigure and unit.item.id=:itemId", new String[] { "unit", "convertFigure", "itemId" }, new Object[] { "PCS", Integer.valueOf(1), item.getId() });
	            if (minUnits.size() <= 0)
	            {
	              PackageUnit minUnit = (PackageUnit)EntityFactory.getEntity(PackageUnit.class);
	              minUnit.setItem(item);
	              minUnit.setConvertFigure(1);
	              minUnit.setLineNO(queryCurrentItemMaxLineNo(item));
	              minUnit.setUnit("PCS");
	              minUnit.setUnitName(unitName);
	              if (item.getPackageUnits() == null)
	              {
	                Set<PackageUnit> pus = new HashSet();
	                pus.add(minUnit);
	                item.setPackageUnits(pus);
	              }
	              else
	              {
	                item.getPackageUnits().add(minUnit);
	              }
	              this.commonDao.store(minUnit);
	            }
	          }
	          unit = (PackageUnit)EntityFactory.getEntity(PackageUnit.class);
	          unit.setItem(item);
	          unit.setConvertFigure(convertFigure.intValue());
	          unit.setLineNO(queryCurrentItemMaxLineNo(item));
	          unit.setUnit(packUnit);
	          unit.setUnitName(unitName);
	          if (item.getPackageUnits() == null)
	          {
	            Set<PackageUnit> pus = new HashSet();
	            pus.add(unit);
	            item.setPackageUnits(pus);
	          }
	          else
	          {
	            item.getPackageUnits().add(unit);
	          }
	          this.commonDao.store(unit);
	        }
	        // The location code is matched case-insensitively by upper-casing both sides, within
	        // the current warehouse.
	        List<Location> locations = this.commonDao.findByQuery("from Location l where upper(l.code)=:code and l.warehouse.id=:warehouseId", new String[] { "code", "warehouseId" }, new Object[] { locationCode.toUpperCase(), WarehouseHolder.getWarehouse().getId() });
	        Location loc = null;
	        if (locations.size() > 0)
	        {
	          loc = (Location)locations.get(0);
	          
	          LotInfo lotInfo = new LotInfo();
	          
	          Date storageDate = sdf.parse(storeDate);
	          ItemKey dbKey = this.itemManager.getItemKey(new ItemKey("", item, lotInfo, storageDate, soi), Boolean.valueOf(true));
	          SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
	          
	          // Each row gets a fresh pallet code from a sequence keyed by the warehouse code plus
	          // today's date as yyyyMMdd (argument 4).
	          String LPCode = this.sequenceGenerater.generateSequence(
	          
	            WarehouseHolder.getWarehouse().getCode() + sdf2.format(new Date()), 4);
	          
	          Stock stock = getStockWithNew1(loc, LPCode, unit, quantityInv.doubleValue(), weight.doubleValue(), volume.doubleValue()); 
	          // The imported pack quantity is converted to base units and added with an
	          // INVENTORY_ADJUST log and an empty description; an empty description is needed
	          // because adjustInventoryAdd calls equals on it.
	          adjustInventoryAdd(loc, dbKey, quantityInv.doubleValue() * unit.getConvertFigure(), unit, stock, "", storageDate, soi, 
	                
	            "INVENTORY_ADJUST", "", null,null);
	        }
	        else
	        {
	          throw new BusinessException((i + 1) + "行库位代码" + locationCode + "不存在!");
	        }
	      }
	    }
	    catch (BusinessException e)
	    {
	      // Business errors pass through unchanged, so the row message reaches the caller. Any
	      // other exception, such as a parse failure, is wrapped in a RuntimeException.
	      throw e;
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      throw new RuntimeException(e);
	    }
	  }
	  /**
	   * Returns the next package-unit line number: 1 when the item is null or its in-memory unit
	   * set is null or empty, otherwise the database maximum plus one.
	   */
	  private Integer queryCurrentItemMaxLineNo(Item item)
	  {
	    if ((item == null) || (item.getPackageUnits() == null)) {
	      return Integer.valueOf(1);
	    }
	    if (item.getPackageUnits().size() == 0) {
	      return Integer.valueOf(1);
	    }
	    Integer lineNo = (Integer)this.commonDao.findByQueryUniqueResult(
	      "SELECT max(p.lineNO) FROM PackageUnit p WHERE p.item.id = :itemId", 
	      new String[] { "itemId" }, new Object[] { item.getId() });
	    
	    return Integer.valueOf(lineNo.intValue() + 1);
	  }
	  /**
	   * The same lookup-or-create as getStockWithNew, but itemQty, weight and volume are stored
	   * exactly as passed instead of being scaled by the package unit.
	   */
	  private Stock getStockWithNew1(Location location, String lp, PackageUnit unit, double quantity, double weight, double volume)
	  {
	    Stock stock = null;
	    if (!StringUtils.isEmpty(lp))
	    {
	      stock = (Stock)this.commonDao.findByNamedQueryUniqueResult("getStockByCode", new String[] { "warehouseId", "code" }, 
	        
	        new Object[] { location.getWarehouse().getId(), lp });
	      if (stock == null)
	      {
	        stock = (Stock)EntityFactory.getEntity(Stock.class);
	        stock.setWarehouse(location.getWarehouse());
	        stock.setLocation(location);
	        stock.setLP(lp);
	        stock.setType("PALLET");
	        stock.setItemQty(quantity);
	        stock.setWeight(weight);
	        stock.setVolume(volume);
	        stock.setLocationIndex(0);
	        stock.setEnabled(true);
	        stock.setInventoryQty(0.0D);
	        LPFormat lpFormat = unit.getFitLPFormat(location.getStowage()
	          .getHeight());
	        stock.setStackHighQty(lpFormat == null ? 0 : lpFormat.getStackHighQty().intValue());
	        stock.setTierQty(lpFormat == null ? 0 : lpFormat.getTierQty().intValue());
	        this.commonDao.store(stock);
	      }
	    }
	    return stock;
	  }
}
