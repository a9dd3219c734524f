package com.dev.swms.server.service.count.pojo;

import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.count.CountDetail;
import com.dev.swms.server.model.count.CountDetailCompany;
import com.dev.swms.server.model.count.CountDetailItem;
import com.dev.swms.server.model.count.CountDetailLocation;
import com.dev.swms.server.model.count.CountLocation;
import com.dev.swms.server.model.count.CountPlan;
import com.dev.swms.server.model.count.CountRecord;
import com.dev.swms.server.model.count.CreatCountPlanPackage;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.count.CountPlanManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultCountPlanManager extends DefaultBaseManager implements CountPlanManager {
	protected final InventoryManager inventoryManager;

	protected final ItemManager itemManager;
	
	protected final BussinessCodeManager bussinessCodeManager;

	public DefaultCountPlanManager(BussinessCodeManager bussinessCodeManager, InventoryManager inventoryManager, ItemManager itemManager) {
		this.bussinessCodeManager = bussinessCodeManager;
		this.inventoryManager = inventoryManager;

		this.itemManager = itemManager;
	}

	@Override
	public void active(RowData rowData) {
		Long countPlanId = (Long) rowData.getColumnValue(0);

		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		// Whether the plan may be activated is decided by CountPlan.active(). A false result
		// aborts with an error before any record is built.
		if (countPlan.active()) {
			// ITEM, MOVED_ITEM and ABC plans hold item or company details. Every other method
			// falls to the location branch. That branch casts each detail to CountDetailLocation,
			// so the detail type must match the method.
			if ("ITEM".equals(countPlan.getCountMethod()) || "MOVED_ITEM".equals(countPlan.getCountMethod()) || "ABC".equals(countPlan.getCountMethod())) {// 按商品盘点
				for (CountDetail countDetail : countPlan.getDetails()) {
					if (countDetail instanceof CountDetailCompany) {
						createCountRecordByCompany(countPlan, ((CountDetailCompany) countDetail).getCompany());
						continue;
					}
					Item item = ((CountDetailItem) countDetail).getItem();
					createCountRecordByItem(countPlan, item);
				}
			} else {// 按库位盘点
				for (CountDetail countDetail : countPlan.getDetails()) {
					Location location = ((CountDetailLocation) countDetail).getLocation();
					// Locked locations are skipped, so they get no records and are not re-locked.
					if (!location.isLocked()) {
						createCountRecordByLocation(countPlan, location);
					}
				}
			}
			LocalizedMessage.addMessage("countPlan.active.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.active.failed");
		}
	}

	private void createAllCountRecords(CountPlan countPlan) {
		Set<Location> locations = countPlan.getWarehouse().getLocations();
		for (Location location : locations) {
			if (!"COUNT".equals(location.getType())) {
				createCountRecordByLocation(countPlan, location);
				location.setCountLock(countPlan.getCode());
			}
		}
	}

	private void createCountRecordByItem(CountPlan countPlan, Item item) {
		Set<Inventory> inventories = new HashSet<Inventory>();
		inventories.addAll(commonDao.findByNamedQuery("getAllInventoryByWarehouseItem", new String[] { "warehouseId", "itemId" }, new Object[] {
				countPlan.getWarehouse().getId(), item.getId() }));
		for (Inventory inventory : inventories) {
			if (inventory.isLocked() || inventory.getQueuedQuantity() > 0) {
				// 有库存已锁定或有排队数量时，不为该商品生成盘点记录
				return;
			}
		}
		item.setCycleDate(new Date());// 设置商品的循环盘点日期
		createCountRecordByInventories(countPlan, inventories);
	}

	private void createCountRecordByCompany(CountPlan countPlan, Structure company) {
		Set<Inventory> inventories = new HashSet<Inventory>();
		inventories.addAll(commonDao.findByNamedQuery("getAllInventoryByWarehouseCompany", new String[] { "warehouseId", "companyId" }, new Object[] {
				countPlan.getWarehouse().getId(), company.getId() }));
		for (Inventory inventory : inventories) {
			if (inventory.isLocked() || inventory.getQueuedQuantity() > 0) {
				throw new BusinessException("inventory.locked");
			}
		}
		createCountRecordByInventories(countPlan, inventories);
	}

	private void createCountRecordByLocation(CountPlan countPlan, Location location) {
		Set<Inventory> inventories = location.getInventories();
		Set<Inventory> companyInventories = new HashSet<Inventory>();
		for (Inventory inventory : inventories) {
			// In the location path a locked or queued inventory, or stock of another company, is
			// only left out on its own. The rest of the location is still counted.
			if (!inventory.isLocked() // 待优化以适应该条件可以和上面的逻辑合并出来
					&& !(inventory.getQueuedQuantity() > 0) && inventory.getItemKeyInventory().getItemKey().getItem().getCompany().equals(countPlan.getCompany())) {
				companyInventories.add(inventory);
			}
		}
		// The location's cycle date is set to the plan date even when no inventory qualifies and
		// no record is created.
		location.setCycleDate(countPlan.getPlanDate());// 设置库位上的循环盘点日期
		createCountRecordByInventories(countPlan, companyInventories);
	}

	/**
	 * 取"自动生效"盘点计划明细中的库存记录生成实际盘点记录
	 * 
	 * @param countPlan
	 * @param inventories
	 */
	private void createCountRecordByInventories(CountPlan countPlan, Set<Inventory> inventories) {
		// Inventories are merged when their CountRecord keys compare equal, which covers plan,
		// item key, location, LP and package unit. The master-pack quantities are summed, so stock
		// of 3 and 5 under one key gives a single record of 8.
		Map<CountRecord, Double> records = new HashMap<CountRecord, Double>();
		Set<Location> locs = new HashSet<Location>();
		for (Inventory inventory : inventories) {
			// Stock on COUNT-type locations gets no record and its location is not locked.
			if (!"COUNT".equals(inventory.getLocation().getType())) {
				locs.add(inventory.getLocation());// 锁定库位
				CountRecord record = new CountRecord(countPlan, inventory.getItemKeyInventory().getItemKey(), inventory.getLocation(), inventory.getLP(),
						inventory.getPackageUnit());
				if (!records.containsKey(record)) {
					records.put(record, inventory.getQtyOfMasterPack());
				} else {
					records.put(record, records.get(record) + inventory.getQtyOfMasterPack());
				}
			}
		}
		for (Map.Entry<CountRecord, Double> entry : records.entrySet()) {
			CountRecord countRecord = entry.getKey();
			// Book quantity and count quantity both start at the summed stock, with a delta of 0.
			// A record nobody touches therefore counts as matching the books, and adjust(Long)
			// skips it.
			countRecord.setQuantityMU(entry.getValue());
			countRecord.setCountQuantity(entry.getValue());
			countRecord.setDeltaQuantity(0d);
			commonDao.store(countRecord);
		}
		// Only locations that produced at least one record are locked, with the plan code as the
		// lock value.
		countPlan.lockLocations(locs, countPlan.getCode());// 锁定库位
	}

	@Override
	public void inactive(RowData rowData) {
		Long countPlanId = (Long) rowData.getColumnValue(0);

		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		if (countPlan.inactive()) {
			LocalizedMessage.addMessage("countPlan.inactive.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.inactive.failed");
		}
	}

	@Override
	public void cancel(RowData rowData) {
		Long countPlanId = (Long) rowData.getColumnValue(0);

		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		if (countPlan.cancel()) {
			LocalizedMessage.addMessage("countPlan.cancel.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.cancel.failed");
		}
	}

	@Override
	public void close(RowData rowData) {
		Long countPlanId = (Long) rowData.getColumnValue(0);

		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		if (countPlan.close()) {
			LocalizedMessage.addMessage("countPlan.close.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.close.failed");
		}
	}

	@Override
	public void delete(RowData rowData) {
		Long countPlanId = (Long) rowData.getColumnValue(0);
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		// Only plans still in OPEN status can be deleted.
		if ("OPEN".equals(countPlan.getStatus())) {
			commonDao.delete(countPlan);
			LocalizedMessage.addMessage("countPlan.delete.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.delete.failed");
		}
	}

	@Override
	public void adjust(Long countPlanId) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		if ("COUNT".equals(countPlan.getStatus())) {
			for (CountRecord countRecord : countPlan.getRecords()) {
				// Only records with a nonzero difference change inventory. The plan moves to
				// ADJUST either way.
				if (countRecord.getDeltaQuantity() != 0) {
					inventoryManager.countAdjust(countRecord);
				}
			}
			countPlan.setStatus("ADJUST");
			commonDao.store(countPlan);
			LocalizedMessage.addMessage("countPlan.adjust.success", new String[] { countPlan.getCode() });
		} else {
			throw new BusinessException("countPlan.status.error");
		}
	}

	@Override
	public void record(Long countPlanId, CountRecord countRecord) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		// The first count on a plan stamps the count date and moves the status to COUNT.
		// adjust(Long) accepts only that status.
		if (countPlan.getCountDate() == null) {
			countPlan.setCountDate(new Date());
			countPlan.setStatus("COUNT");
			commonDao.store(countPlan);
		}
		// The persisted item is attached before the item key lookup, so the lookup and the
		// unique-key query work on stored entities.
		Item item = commonDao.load(Item.class, countRecord.getItemKey().getItem().getId());
		countRecord.getItemKey().setItem(item);
		ItemKey dbItemKey = itemManager.getItemKey(countRecord.getItemKey(), Boolean.TRUE);
		CountRecord record = (CountRecord) commonDao.findByNamedQueryUniqueResult("getRecordByUK", new String[] { "countPlanId", "itemKeyId", "locationId", "LP", "packageUnitId" },
				new Object[] { countPlanId, dbItemKey.getId(), countRecord.getLocation().getId(), countRecord.getLP(), countRecord.getPackageUnit().getId() });
		if (record == null) {// 实际记录为空，新增
			// A new record must start from a non-negative entry.
			if (countRecord.getCountQuantity() < 0) {// 输入盘点数小于0，异常
				throw new BusinessException("countRecord.quantity.error");
			}
			CountRecord dbRecord = EntityFactory.getEntity(CountRecord.class);
			Location location = commonDao.load(Location.class, countRecord.getLocation().getId());
			PackageUnit packageUnit = commonDao.load(PackageUnit.class, countRecord.getPackageUnit().getId());
			dbRecord.setLocation(location);
			dbRecord.setLP(countRecord.getLP());
			dbRecord.setPackageUnit(packageUnit);
			dbRecord.setItemKey(dbItemKey);
			dbRecord.setQuantityMU(countRecord.getQuantityMU());
			// The entry is in the chosen package unit and is scaled by its convert figure, so 3
			// units with a convert figure of 12 record 36.
			dbRecord.record((countRecord.getCountQuantity()) * packageUnit.getConvertFigure());
			dbRecord.setOperator(UserHolder.getUser().getName());
			dbRecord.setOccurTime(new Date());
			countPlan.addRecord(dbRecord);
			commonDao.store(countPlan);
		} else {// 实际记录不为空，累加实盘数量
			record.record(countRecord.getCountQuantity() * record.getPackageUnit().getConvertFigure());
			// For an existing record the entry is accumulated first and the total is checked
			// afterwards. Negative entries are allowed as long as the total stays at or above 0. A
			// total of 10 with an entry of -4 gives 6, while an entry of -12 gives -2 and throws.
			if (record.getCountQuantity() < 0) {// 输入盘点数小于0，异常
				throw new BusinessException("countRecord.quantity.error");
			}
			// A record that has no book quantity and has netted back to zero is removed from the
			// plan instead of being kept as an empty line.
			if (record.getQuantity() == 0 && record.getDeltaQuantity() == 0) {// 账面数为0，实盘调整数为0，删除
				countPlan.getRecords().remove(record);
			}
			commonDao.store(countPlan);
		}
		LocalizedMessage.addMessage("countPlan.addrecord.success");
	}

	@Override
	public void addDetailLocations(Long countPlanId, List<Long> locationIds) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		for (Long id : locationIds) {
			CountDetailLocation detail = new CountDetailLocation();
			detail.setCountPlan(countPlan);
			detail.setLocation(commonDao.load(Location.class, id));
			countPlan.getDetails().add(detail);
		}
		commonDao.store(countPlan);
	}

	@Override
	public void addDetailCompanys(Long countPlanId, List<Long> companyIds) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		for (Long id : companyIds) {
			CountDetailCompany detail = new CountDetailCompany();
			detail.setCountPlan(countPlan);
			detail.setCompany(commonDao.load(Structure.class, id));
			countPlan.getDetails().add(detail);
		}

		commonDao.store(countPlan);
	}

	@Override
	public void addDetailItems(Long countPlanId, List<Long> itemIds) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		for (Long id : itemIds) {
			CountDetailItem detail = new CountDetailItem();
			detail.setCountPlan(countPlan);
			detail.setItem(commonDao.load(Item.class, id));
			countPlan.getDetails().add(detail);
		}
		commonDao.store(countPlan);
	}

	@Override
	public void deleteDetails(Long countPlanId, List<Long> countDetailIds) {
		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		countPlan.getDetails().removeAll(commonDao.loadAll(CountDetail.class, countDetailIds.toArray(new Long[] {})));
		commonDao.store(countPlan);
	}

	@Override
	public void adjust(Long countPlanId, Map records) {
		Set s = records.entrySet(); // 通过键值对对象的集合得到所有键值对对象。
		java.util.Iterator it = s.iterator();
		while (it.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
			Long recordId = (Long) entry.getKey();
			List value = (List) entry.getValue();
			// Only the first list element is used. It is read through its string form, so any
			// value that prints as a number is accepted.
			Double countQuantity = Double.valueOf(String.valueOf(value.get(0)));
			// This check runs per entry, so entries handled earlier in the loop have already been
			// stored.
			if (countQuantity < 0) {
				throw new BusinessException("countRecord.quantity.NoneNegativeNumber.required");
			}
			CountRecord record = (CountRecord) this.commonDao.load(CountRecord.class, recordId);
			// record() accumulates, so the difference is passed to land the total on the entered
			// value. A stored 8 with an entered 5 records -3.
			record.record(countQuantity - record.getCountQuantity());
			this.commonDao.store(record);

		}

		CountPlan countPlan = commonDao.load(CountPlan.class, countPlanId);
		// The same first-count transition as in record(), applied here after the records are
		// updated.
		if (countPlan.getCountDate() == null) {
			countPlan.setCountDate(new Date());
			countPlan.setStatus("COUNT");
			commonDao.store(countPlan);
		}
		LocalizedMessage.addMessage("countPlan.record.success");

	}

	@Override
	public void storeCountPlan(CountPlan countPlan) {
		store(countPlan);
	}

	@Override
	public void newStoreCountPlan(CreatCountPlanPackage creatCountPlanPackage) {
		// An unrecognised method creates nothing. A null method throws NullPointerException.
		if (creatCountPlanPackage.getCountMethod().equals("LOCATION")) {
			this.locationCountPlan(creatCountPlanPackage.getLocationCompanyId(), creatCountPlanPackage.getToCountLocsCounts());
		} else if (creatCountPlanPackage.getCountMethod().equals("ITEM")) {
			this.itemCountPlan(creatCountPlanPackage.getItemCompanyId(), creatCountPlanPackage.getItemIds(), "ITEM");
		} else if (creatCountPlanPackage.getCountMethod().equals("MOVED_LOCATION") || creatCountPlanPackage.getCountMethod().equals("MOVED_ITEM")) {
			this.movedCountPlan(creatCountPlanPackage.getMovedCompanyId(), creatCountPlanPackage.getCountMethod(), creatCountPlanPackage.getStartDate(),
					creatCountPlanPackage.getEndDate());
		} else if (creatCountPlanPackage.getCountMethod().equals("ABC")) {
			this.abcCountPlan(creatCountPlanPackage.getAbcCompanyId(), creatCountPlanPackage.getToCountItemsCounts());
		}
	}

	private void abcCountPlan(Long companyId, double quantity) {

		List<ItemStorageRule> rules = this.commonDao.findByNamedQuery("getItemStorageRuleByCompanyId", new String[] { "companyId", "warehouseId" }, new Object[] { companyId, WarehouseHolder.getWarehouse().getId() });
		List<Long> exceptRules = new ArrayList<Long>();
		if (rules == null || rules.isEmpty()) {
			throw new BusinessException("no.abcType.to.count");
		} else {
			List<Long> itemIds = new ArrayList<Long>();

			boolean noABCRule = true;
			for (ItemStorageRule rule : rules) {
				Item item = rule.getItem();
				exceptRules.add(item.getId());
				// Rules without an ABC type are not checked for being due, but their items are
				// still eligible in the top-up pass.
				if (rule.getAbcType() == null) {
					continue;
				} else {
					noABCRule = false;
				}

				Calendar cycleDate = Calendar.getInstance();
				if (item.getCycleDate() != null) {
					cycleDate.setTime(item.getCycleDate());
					// Calendar is lenient, so adding days past the month end rolls into the next
					// month. A 25th plus 10 cycle days becomes the 4th or 5th of the next month.
					cycleDate.set(Calendar.DAY_OF_MONTH, cycleDate.get(Calendar.DAY_OF_MONTH) + rule.getAbcType().getCycleDay());
				} else {
					// An item never counted is taken as due from now. It is normally added unless
					// the clock has not moved by the time of the comparison.
					cycleDate.setTime(new Date());
				}
				Calendar currentDate = Calendar.getInstance();
				currentDate.setTime(new Date());
				if (cycleDate.before(currentDate)) {
					if (existedItemKeyInventories(item.getId())) {
						itemIds.add(item.getId());
					}
				}
				// The plan is created and the method returns as soon as the list size equals
				// quantity.
				if (itemIds.size() == quantity) {
					this.newABCCountPlan(companyId, itemIds);
					return;
				}
			}
			// This throws only when no rule at all has an ABC type.
			if (noABCRule) {
				throw new BusinessException("no.AbcTypeCountRule");
			}
			exceptRules.removeAll(itemIds);
			// Second pass: the list is topped up with any other ruled item that has stock in the
			// warehouse, in rule order, until quantity is reached.
			for (ItemStorageRule rule : rules) {
				if (!itemIds.contains(rule.getItem().getId()) && this.existedItemKeyInventories(rule.getItem().getId())) {
					itemIds.add(rule.getItem().getId());
				}
				if (itemIds.size() == quantity) {
					this.newABCCountPlan(companyId, itemIds);
					return;
				}
			}
			// The plan is still created when fewer items than requested were found, even none.
			this.newABCCountPlan(companyId, itemIds);
		}
	}

	public boolean existedItemKeyInventories(Long itemId) {
		List<Inventory> inventories = this.commonDao.findByNamedQuery("getAllInventoryByWarehouseAndItem", new String[] { "itemId", "warehouseId" }, new Object[] { itemId, WarehouseHolder.getWarehouse().getId() });
		if (inventories == null || inventories.isEmpty()) {
			return false;
		}
		return true;
	}

	public void newABCCountPlan(Long companyId, List<Long> itemIds) {
		CountPlan countPlan = new CountPlan();
		countPlan.setWarehouse(WarehouseHolder.getWarehouse());
		countPlan.setCode(this.bussinessCodeManager.generateCountPlanCode(new HashMap()));
		countPlan.setCountMethod("ABC");
		countPlan.setStatus("OPEN");
		countPlan.setPlanDate(new Date());
		countPlan.setDetails(new HashSet<CountDetail>());
		countPlan.setCompany(this.commonDao.load(Structure.class, companyId));

		for (Long itemId : itemIds) {
			Item item = this.commonDao.load(Item.class, itemId);
			CountDetailItem countDetail = new CountDetailItem();
			countDetail.setItem(item);
			countDetail.setCountPlan(countPlan);
			countPlan.getDetails().add(countDetail);
		}
		commonDao.store(countPlan);
	}

	private void movedCountPlan(Long companyId, String countMethod, Date startDate, Date endDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The range is widened to whole days, from midnight of the start day to 23:59:59 of the
		// end day.
		String startDates = formatter.format(startDate);
		startDates = startDates + " 00:00:00";
		String endDates = formatter.format(endDate);
		endDates = endDates + " 23:59:59";
		Date newStartDate = new Date();
		Date newEndDate = new Date();
		try {
			newStartDate = formatter2.parse(startDates);
			newEndDate = formatter2.parse(endDates);
		} catch (Exception ex) {
			// If parsing fails, no plan is created and no error is raised.
			return;
		}
		Structure company = commonDao.load(Structure.class, companyId);
		if ("MOVED_LOCATION".equals(countMethod)) {
			Set<Location> locs = new HashSet<Location>();
			locs.addAll(commonDao.findByNamedQuery("getLocationsFromInvLog", new String[] { "warehouse", "startDate", "endDate", "company" }, new Object[] {
					WarehouseHolder.getWarehouse(), newStartDate, newEndDate, company }));
			if (locs != null && !locs.isEmpty()) {
				CountPlan countPlan = new CountPlan();
				countPlan.setWarehouse(WarehouseHolder.getWarehouse());
				countPlan.setCode(this.bussinessCodeManager.generateCountPlanCode(new HashMap()));
				countPlan.setCountMethod("MOVED_LOCATION");
				countPlan.setStatus("OPEN");
				countPlan.setPlanDate(new Date());
				countPlan.setDetails(new HashSet<CountDetail>());
				countPlan.setCompany(company);
				for (Location location : locs) {
					CountDetailLocation countDetail = new CountDetailLocation();
					countDetail.setLocation(location);
					countDetail.setCountPlan(countPlan);
					countPlan.getDetails().add(countDetail);
				}
				commonDao.store(countPlan);
				return;
			} else {
				throw new BusinessException("no.inventory.had.moved");
			}
		} else {
			Set<Long> itemIds = new HashSet<Long>();
			itemIds.addAll(commonDao.findByNamedQuery("getItemIdsFromInvLog", new String[] { "warehouse", "startDate", "endDate", "company" }, new Object[] {
					WarehouseHolder.getWarehouse(), newStartDate, newEndDate, company }));
			if (itemIds == null || itemIds.size() == 0) {
				throw new BusinessException("no.inventory.had.moved");
			} else {
				this.itemCountPlan(company.getId(), itemIds, "MOVED_ITEM");
			}
		}
	}

	private void itemCountPlan(Long companyId, Collection itemIds, String countMethod) {
		CountPlan countPlan = new CountPlan();
		countPlan.setWarehouse(WarehouseHolder.getWarehouse());
		countPlan.setCode(this.bussinessCodeManager.generateCountPlanCode(new HashMap()));
		countPlan.setCountMethod(countMethod);
		countPlan.setStatus("OPEN");
		countPlan.setPlanDate(new Date());
		countPlan.setDetails(new HashSet<CountDetail>());
		countPlan.setCompany(this.commonDao.load(Structure.class, companyId));
		if (itemIds != null) {
			for (Object itemId : itemIds) {
				Item item = this.commonDao.load(Item.class, (Long) itemId);
				CountDetailItem countDetail = new CountDetailItem();
				countDetail.setItem(item);
				countDetail.setCountPlan(countPlan);
				countPlan.getDetails().add(countDetail);
			}
		}
		commonDao.store(countPlan);
	}

	private void locationCountPlan(Long companyId, int toCountLocsCounts) {
		Structure company = commonDao.load(Structure.class, companyId);
		List<Location> locs = new ArrayList<Location>();
		locs.addAll(getLocationsByCompany(company));
		// There are too few uncounted locations, so the plan is topped up. The extra locations are
		// those counted within the company's cycle days, oldest first. These are exactly the
		// locations getLocationsByCompany excluded for that reason, so the two lists do not
		// overlap.
		if (locs.size() < toCountLocsCounts) {
			// to_days(current_date)返回当前天数， to_days(datetime)返回datetime的天数，二者的差就是时间差的天数。
			String locsSql = "SELECT DISTINCT new com.dev.swms.server.model.count.CountLocation(inv.location, inv.location.cycleDate) "
					+ "FROM Inventory inv " + "WHERE inv.location.warehouse.id = :warehouseId " + "AND inv.itemKeyInventory.itemKey.item.company.id = :companyId "
					+ " AND inv.location.countLock = '' AND inv.location.inLock = '' AND inv.location.outLock = '' "
					+ "AND inv.location.disabled = false AND to_days(current_date()) - to_days(inv.location.cycleDate) <= (select rule.cycleDay from CompanyWorkRule rule "
					+ " \twhere rule.company.id=:companyId and rule.warehouse.id=inv.location.warehouse.id) AND inv.location.type = 'STORAGE' "
					+ "AND inv.status = '' ORDER BY inv.location.cycleDate";
			List<CountLocation> countLocations = commonDao.findByQuery(locsSql, new String[] { "warehouseId", "companyId" }, new Object[] {
					WarehouseHolder.getWarehouse().getId(), company.getId() });
			List<Location> locations = new ArrayList<Location>();
			for (CountLocation cl : countLocations) {
				locations.add(cl.getLocation());
			}
			// The end index is the smaller of the shortfall and the number found. Needing 10 with
			// 6 in hand, finding 3 adds all 3, while finding 8 adds 4.
			locs.addAll(locations.subList(0, toCountLocsCounts - locs.size() < locations.size() ? toCountLocsCounts - locs.size() : locations.size()));

			this.cycleCountPlan(locs, company);

		} else {

			// There are enough candidates, so the first N are taken. The list keeps the query's
			// oldest-cycle-date-first order.
			this.cycleCountPlan(locs.subList(0, toCountLocsCounts), company);
		}
	}

	/**
	 * 生成循环盘点计划
	 * 
	 * @param locations
	 * @param company
	 */
	public void cycleCountPlan(List<Location> locations, Structure company) {
		CountPlan countPlan = new CountPlan();
		countPlan.setWarehouse(WarehouseHolder.getWarehouse());
		countPlan.setCode(this.bussinessCodeManager.generateCountPlanCode(new HashMap()));
		// Plans generated from stock are cycle counts. No other creation path here sets a count
		// type.
		countPlan.setCountType("CYCLE");// 按库存自动生成的盘点计划为循环盘点
		countPlan.setCountMethod("LOCATION");
		countPlan.setStatus("OPEN");
		countPlan.setPlanDate(new Date());
		countPlan.setDetails(new HashSet<CountDetail>());
		countPlan.setCompany(company);
		for (Location location : locations) {
			CountDetailLocation countDetail = new CountDetailLocation();
			countDetail.setLocation(location);
			countDetail.setCountPlan(countPlan);
			countPlan.getDetails().add(countDetail);
		}
		commonDao.store(countPlan);

	}

	public List<Location> getLocationsByCompany(Structure company) {
		List<Location> allLocations = new ArrayList<Location>();
		List<Location> excepLocations = new ArrayList<Location>();

		String allLocSql = "SELECT DISTINCT inv.location FROM Inventory inv " + "WHERE inv.location.warehouse.id = :warehouseId "
				+ "AND inv.location.type = 'STORAGE' " + "AND inv.itemKeyInventory.itemKey.item.company.id = :companyId " + "AND inv.location.disabled = false "
				+ "GROUP BY inv.location ORDER BY inv.location.cycleDate ";
		// to_days(current_date)返回当前天数， to_days(datetime)返回datetime的天数，二者的差就是时间差的天数。
		String expLocSql = "SELECT DISTINCT inv.location " + "FROM Inventory inv " + "WHERE inv.location.warehouse.id = :warehouseId "
				+ "AND inv.itemKeyInventory.itemKey.item.company.id = :companyId "
				+ " AND (inv.status <> '' OR inv.location.countLock <> '' OR inv.location.inLock <> '' OR inv.location.outLock <> '' OR inv.location.disabled = true"
				+ " OR (to_days(current_date()) - to_days(inv.location.cycleDate) <= "
				+ "(select rule.cycleDay from CompanyWorkRule rule  \twhere rule.company.id=:companyId and rule.warehouse.id=inv.location.warehouse.id)))"
				+ " AND inv.location.type = 'STORAGE'";

		allLocations.addAll(commonDao.findByQuery(allLocSql, new String[] { "warehouseId", "companyId" }, new Object[] { WarehouseHolder.getWarehouse().getId(),
				company.getId() }));

		excepLocations
				.addAll(commonDao.findByQuery(expLocSql, new String[] { "warehouseId", "companyId" }, new Object[] { WarehouseHolder.getWarehouse().getId(), company.getId() }));

		// Locations with company stock, minus any location where some inventory has a status or
		// the location is locked, disabled or counted within the cycle days. One flagged inventory
		// row excludes its whole location. removeAll keeps the remaining order.
		allLocations.removeAll(excepLocations);

		return allLocations;

	}

	@Override
	public String getUnCountLocationsByCompany(Map map) {
		RowData rowData = (RowData) map.get("rowData");
		if (rowData == null) {
			// An empty string, rather than "0", is returned when no row is selected.
			return "";
		}
		Long companyId = (Long) rowData.getColumnValue(0);

		Structure company = commonDao.load(Structure.class, companyId);
		List<Location> allLocations = this.getLocationsByCompany(company);
		if (allLocations != null) {
			return String.valueOf(allLocations.size());
		}

		return "0";
	}

	/**
	 * 根据用户ID判断是否有该用户的盘点计划
	 * 
	 * @param userId
	 * @return boolean 是否存在
	 */
	@Override
	public boolean isExistCount(Long userId) {
		Long count = (Long) commonDao.findByNamedQueryUniqueResult("getCountByUserId", new String[] { "userId" }, new Object[] { userId });
		if (count != null && count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 根据用户id得到操作人员信息
	 * 
	 * @param userId
	 * @return Worker 操作人员
	 */
	@SuppressWarnings("unchecked")
	protected Worker getWorkerByUserId(Long userId) {
		List<Worker> workers = commonDao.findByNamedQuery("getWorkerByUserId", new String[] { "userId" }, new Object[] { userId });
		// A missing worker raises NullPointerException. When several match, the first one is used.
		if (workers.isEmpty()) {
			throw new NullPointerException("操作人员不存在!");
		}

		return workers.get(0);
	}

	@Override
	public void backCounts(List<Long> counts) {
		for (Long id : counts) {
			CountRecord cr = load(CountRecord.class, id);
			// This only clears the worker assignment on each record. The records are not stored
			// explicitly here.
			cr.setWorker(null);
		}

	}

	public <T extends Entity> List<T> load(Class<T> clazz, List<Long> id) {
		return null;
	}

	@Override
	public boolean createCountRecord(Map<String, Object> values) {
		return false;
	}

}
