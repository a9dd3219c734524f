/*
 * Reserves and assigns warehouse stock to outbound, wave, process and move document details, and
 * releases it again. The public allocate entry point holds one static lock, loads the chosen
 * document and passes its details to allocateInventoryForPickItemRule. That method finds the pick
 * rules for each detail, queries matching stock per rule, orders it with sortByRule and gives it
 * to allocateInventory, which picks one of four strategies from the company's split-LP and
 * split-PU flags. Messages build up in the shared errmsg field, and detail quantity left
 * unallocated can be gathered into an open MV_SUPPLY move document. The preAllocate and
 * unPreAllocate pairs keep a PreAllocate record per code, warehouse, item and lot.
 */
package com.dev.swms.server.service.picking.allocate;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProcessDocBOMDetail;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.SortRule;
import com.dev.swms.server.model.shipping.LotQuantity;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.PreAllocate;
import com.dev.swms.server.model.shipping.WaveDoc;
import com.dev.swms.server.model.shipping.WaveDocDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.utils.NewLotInfoParser;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import org.apache.commons.collections.comparators.ReverseComparator;

/**
 * 自动分配
 * 
 */
public class DefaultAutoAllocator extends DefaultBaseManager implements
		AutoAllocator {
	/**
	 * Collaborators are passed in through the constructor and never reassigned; itemManager
	 * resolves lot info and item keys, inventoryManager finds item-key inventory when
	 * unallocating, bussinessCodeManager numbers new supply documents and putawayAllocator handles
	 * move details that have no destination.
	 */
	protected final ItemManager itemManager;
	protected final InventoryManager inventoryManager;
	protected final BussinessCodeManager bussinessCodeManager;
	protected final PutawayAllocator putawayAllocator;
	/**
	 * Message buffer for one rule-based pass; allocateInventoryForPickItemRule empties it at its
	 * start and returns it, and the four strategy methods append putaway messages to it, so its
	 * text depends on call order within one pass.
	 */
	private String errmsg = "";
	/**
	 * Static, so every instance shares it; allocate and both unallocate overloads synchronize on
	 * it, which keeps their allocate and unallocate steps from interleaving in one JVM, while the
	 * preAllocate methods and manualAllocate run without it.
	 */
	private static final Object ALLOCATE_LOCK = new Object();

	public DefaultAutoAllocator(ItemManager itemManager,
			InventoryManager inventoryManager,
			BussinessCodeManager bussinessCodeManager,
			PutawayAllocator putawayAllocator) {
		super();
		this.itemManager = itemManager;
		this.inventoryManager = inventoryManager;
		this.bussinessCodeManager = bussinessCodeManager;
		this.putawayAllocator = putawayAllocator;
	}

	/**
	 * Allocates each detail in turn against the stock its pick rules point at, trying rules in
	 * list order until the detail is covered, then may raise a supply document, and returns the
	 * accumulated messages.
	 */
	private String allocateInventoryForPickItemRule(
			Collection<AbstractMoveDocDetail> moveDocDetails) {
		// Cleared here because the field outlives each call; without it the result would also
		// carry messages from earlier passes.
		errmsg = "";
		Structure company = null;
		BillType billType = null;
		Warehouse warehouse = null;
		List<AbstractMoveDocDetail> replDetails = new ArrayList<AbstractMoveDocDetail>();
		// Becomes true as soon as any detail is a pick-ticket or wave detail, and only then is a
		// supply document created at the end.
		boolean isPickingAllocate = Boolean.FALSE;
		for (AbstractMoveDocDetail moveDocDetail : moveDocDetails) {
			if (!isPickingAllocate
					&& (moveDocDetail instanceof PickTicketDetail || moveDocDetail instanceof WaveDocDetail)) {
				isPickingAllocate = Boolean.TRUE;
			}
			// These three are set before the fully-allocated skip below, so every detail feeds
			// them: company ends up as the last non-null item company seen, while bill type and
			// warehouse come from the first document that has them.
			if (moveDocDetail.getItem().getCompany() != null)
				company = moveDocDetail.getItem().getCompany();
			if (billType == null)
				billType = moveDocDetail.getAbstractMoveDoc().getBillType();
			if (warehouse == null)
				warehouse = moveDocDetail.getAbstractMoveDoc().getWarehouse();
			ItemStorageRule isr = moveDocDetail.getItem()
					.getWarehouseItemStorageRule();
			Location dstLoc = moveDocDetail.getAllocateDstLoc();
			// Details with nothing left to allocate are skipped, though their company and document
			// data were already recorded above.
			if (moveDocDetail.getUnallocateQuantity() <= 0) {
				continue;
			}
			String itemPickType = null;
			if (isr != null && isr.getItemPickType() != null) {
				itemPickType = isr.getItemPickType();
			}
			String abcType = null;
			if (isr != null && isr.getAbcType() != null) {
				abcType = isr.getAbcType().getAbcType();
			}

			// Rule lookup uses the pre-allocated quantity as the demand figure, together with the
			// item pick type and ABC class from the warehouse storage rule when those are set.
			List<PickItemRule> pickItemRules = this.getPickItemRules(company,
					billType, itemPickType, moveDocDetail.getItem(),
					moveDocDetail.getPackageUnit(), moveDocDetail.getLotInfo(),
					moveDocDetail.getPreAllocatedQuantity(), abcType);

			// A detail without rules only leaves a message here; with an empty list the rule loop
			// below has nothing to run.
			if (pickItemRules == null || pickItemRules.size() == 0) {
				errmsg += moveDocDetail.getItem().getCode() + "货品无匹配拣货规则;";
			}

			// 分配的库存
			List<InventoryWrap> tempInventories = new ArrayList<InventoryWrap>();
			// 累计的分配数量
			double totalQty = 0;
			// 按PickRule排序依次分配
			for (PickItemRule pickItemRule : pickItemRules) {
				Item item = moveDocDetail.getItem();
				// An empty NewLotInfo stands in when the detail has none, so each lot-property
				// clause below is built from null values.
				NewLotInfo lotInfo = (moveDocDetail.getNewLotInfo() == null) ? new NewLotInfo()
						: moveDocDetail.getNewLotInfo();
				String locHql = "";
				// A rule with a fixed pick location narrows to that single location; otherwise the
				// location's positionIds text must contain the rule position id wrapped in angle
				// brackets, e.g. position 12 matches '%<12>%'.
				if (pickItemRule.getPickLocation() != null) {// 固定拣选位置
					locHql += " AND inventory.location.id = "
							+ pickItemRule.getPickLocation().getId();
				} else {
					locHql += " AND inventory.location.positionIds like '%<"
							+ pickItemRule.getPosition().getId() + ">%' ";
				}
				// For moves, stock already sitting at the target location is excluded so it is not
				// picked to where it is going.
				if (dstLoc != null) {// 移动时的库存下架分配排除目标库位
					locHql += " AND inventory.location.id <> " + dstLoc.getId();
				}
				// Line number 0 leaves the package unit unrestricted; any other value limits stock
				// to that package line.
				if (pickItemRule.getPackageLineNo() != 0) {
					locHql += " AND inventory.packageUnit.lineNO = "
							+ pickItemRule.getPackageLineNo();
				}
				// The SOI clause uses a named parameter, so the parameter arrays built below must
				// add "soi" under the same condition.
				if (!StringUtils.isEmpty(moveDocDetail.getSOI())) {
					locHql += " AND inventory.SOI = :soi";
				}

				StringBuffer sb = new StringBuffer();
				// Selects stock of this item in this warehouse that matches every lot property,
				// has no status, sits in an unlocked STORAGE location and still has quantity
				// beyond what is queued, each row wrapped in InventoryWrap for sorting.
				String hql = sb
						.append("SELECT new com.dev.swms.server.service.picking.allocate.InventoryWrap(inventory) FROM Inventory inventory ")
						.append("WHERE inventory.itemKeyInventory.warehouse.id=:warehouseId ")
						.append("AND inventory.itemKeyInventory.itemKey.item.id = :itemId")
						.append(" AND (")
						.append(NewLotInfoParser.decryptStringOfLot("propC1",
								lotInfo.getPropC1()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC2",
								lotInfo.getPropC2()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC3",
								lotInfo.getPropC3()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC4",
								lotInfo.getPropC4()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC5",
								lotInfo.getPropC5()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC6",
								lotInfo.getPropC6()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC7",
								lotInfo.getPropC7()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC8",
								lotInfo.getPropC8()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptStringOfLot("propC9",
								lotInfo.getPropC9()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDoubleOfLot("propN1",
								lotInfo.getPropN1()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDoubleOfLot("propN2",
								lotInfo.getPropN2()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDoubleOfLot("propN3",
								lotInfo.getPropN3()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDateOfLot("propD1",
								lotInfo.getPropD1()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDateOfLot("propD2",
								lotInfo.getPropD2()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptDateOfLot("propD3",
								lotInfo.getPropD3()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptLongStringOfLot(
								"propLC1", lotInfo.getPropL1()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptLongStringOfLot(
								"propLC2", lotInfo.getPropL2()))
						.append(" AND ")
						.append(NewLotInfoParser.decryptLongStringOfLot(
								"propLC3", lotInfo.getPropL3())).append(" ) ")
						.append(" AND (inventory.status is null or inventory.status = '')")
						.append(" AND (inventory.location.countLock is null or inventory.location.countLock = '')")
						.append(" AND (inventory.location.outLock is null or inventory.location.outLock = '')")
						.append(" AND (inventory.qtyOfMasterPack - inventory.queuedQuantity) > 0")
						.append(" AND inventory.location.type = 'STORAGE'")
						.append(locHql).toString();
				String[] paramNames = new String[] { "warehouseId", "itemId" };
				Object[] paramValues = new Object[] { warehouse.getId(),
						item.getId() };
				if (!StringUtils.isEmpty(moveDocDetail.getSOI())) {
					paramNames = new String[] { "warehouseId", "itemId", "soi" };
					paramValues = new Object[] { warehouse.getId(),
							item.getId(), moveDocDetail.getSOI() };
				}
				// Results are added to tempInventories, which is cleared after sorting, so each
				// rule works on its own query result only.
				tempInventories.addAll(commonDao.findByQuery(hql, paramNames,
						paramValues));
				// Turnover mode comes from the wave document for wave details or the customer for
				// pick-ticket details, and falls back to the company value at the next step when
				// still null.
				String turnOverMode = null;
				if (moveDocDetail instanceof WaveDocDetail) {
					if (((WaveDocDetail) moveDocDetail).getWaveDoc()
							.getTurnOverMode() != null)
						turnOverMode = ((WaveDocDetail) moveDocDetail)
								.getWaveDoc().getTurnOverMode();
				} else if (moveDocDetail instanceof PickTicketDetail) {
					Structure customer = ((PickTicketDetail) moveDocDetail)
							.getPickTicket().getCustomer();
					if (customer != null
							&& customer.getCustomerTurnOverMode() != null)
						turnOverMode = customer.getCustomerTurnOverMode();
				}
				// Relies on company having been set from an item above; the fallback applies to
				// every detail type, including move and process details.
				if (turnOverMode == null && company.getCompanyTurnOverMode() != null)
					turnOverMode = company.getCompanyTurnOverMode();
				if (tempInventories.size() > 0) {
					// Ordering uses the item's storage rule, the current pick rule and the
					// resolved turnover mode; see sortByRule for the key order.
					List<Inventory> inventories = sortByRule(
							tempInventories,
							moveDocDetail.getItem()
									.getWarehouseItemStorageRule(),
							pickItemRule, turnOverMode);
					tempInventories.clear();
					// 单明细同一拣货规则下的多次分配累加分配数量
					totalQty += allocateInventory(inventories, moveDocDetail);
				} else {
					// The sort index in brackets tells which rule in the list found no stock.
					errmsg += "[" + pickItemRule.getSortIndex() + "]拣货规则无匹配库存;";
				}
				// Stops trying further rules once allocation reaches the pre-allocated quantity,
				// so later rules are only used for the shortfall.
				if (moveDocDetail.getPreAllocatedQuantity()
						- moveDocDetail.getAllocatedQuantity() <= 0) {
					break;// 分配完毕
				}
			}
			if (moveDocDetail.getUnallocateQuantity() > 0
					&& null != moveDocDetail.getItem().getPackageUnitByLineNo(
							2)
					&& moveDocDetail.getPackageUnit().getLineNO() == 1
					&& company.isBatchPickingSupply()) {
				replDetails.add(moveDocDetail);
			}
		}
		// Supply documents are only made for pick-ticket or wave passes, even though move and
		// process details may have been added to the list.
		if (isPickingAllocate && replDetails.size() > 0) {
			this.createSupplyDoc(warehouse, company, replDetails);
		}
		return errmsg;
	}

	/**
	 * Looks up rules through a named query; the warehouse comes from WarehouseHolder rather than
	 * from the arguments.
	 */
	@Override
	public List<PickItemRule> getPickItemRules(Structure company,
			BillType billType, String itemPickType, Item item,
			PackageUnit packageUnit, LotInfo lotInfo, double quantity,
			String abcType) {
		Long billTypeId = null;
		if (billType != null)
			billTypeId = billType.getId();
		// The quantity is passed both as is and converted to package units at the package
		// precision, e.g. 24 with a convert figure of 12 becomes 2.
		List<PickItemRule> pickItemRules = (List<PickItemRule>) commonDao.findByNamedQuery(
				"getPickItemRuleForPickTicket",
				new String[] { "warehouseId", "companyId", "billTypeId",
						"itemPickType", "itemId", "packageLineNo",
						"itemBigType", "itemMiddleType", "itemLittleType",
						"pickQuantityMinPU", "pickQuantity", "abcType" },
				new Object[] {
						WarehouseHolder.getWarehouse().getId(),
						company.getId(),
						billTypeId,
						itemPickType,
						item.getId(),
						packageUnit.getLineNO(),
						item.getLargeClass(),
						item.getCenterClass(),
						item.getSmallClass(),
						quantity,
						DoubleUtils.formatByPrecision(
								quantity / packageUnit.getConvertFigure(),
								packageUnit.getPrecision()), abcType });
		return pickItemRules;
	}

	/**
	 * 次序：周转规则(入库日期/有效期)>拣货方式>LP容量>库位号>LP号>包装大小，有LP的库存排在无LP的库存之前
	 * 
	 * @param inventoryWraps
	 * @param storageRule
	 * @param pickItemRule
	 * @param turnOverMode
	 */
	@SuppressWarnings("unchecked")
	private List<Inventory> sortByRule(List<InventoryWrap> inventoryWraps,
			ItemStorageRule storageRule, PickItemRule pickItemRule,
			String turnOverMode) {
		// Keys are added in priority order and numbered 1 to 6; turnover mode adds the first key
		// only for the four known values, so any other mode leaves the date key out.
		List<SortRule> sortRules = new ArrayList<SortRule>();
		if (turnOverMode != null) {
			// 根据分配规则排序
			if ("FIFO_STORAGEDATE".equals(turnOverMode)) {
				sortRules.add(new SortRule(1, "storageDate", "ASC"));
			} else if ("LIFO_STORAGEDATE".equals(turnOverMode)) {
				sortRules.add(new SortRule(1, "storageDate", "DESC"));
			} else if ("FIFO_VALIDDATE".equals(turnOverMode)) {
				sortRules.add(new SortRule(1, "expireDate", "ASC"));
			} else if ("LIFO_VALIDDATE".equals(turnOverMode)) {
				sortRules.add(new SortRule(1, "expireDate", "DESC"));
			}
		}
		// PICK_STORE rules sort locationStatus descending, other methods ascending.
		if ("PICK_STORE".equals(pickItemRule.getPickMethod())) {
			sortRules.add(new SortRule(2, "locationStatus", "DESC"));// 整托PICK_STORE在前
		} else {
			sortRules.add(new SortRule(2, "locationStatus", "ASC"));// 非整托PICK_STORE在前
		}
		// With LP splitting allowed the smallest available quantity comes first, otherwise the
		// largest does.
		if (pickItemRule.getCompany().isBeAllowedSplitLPForAllocate()) {
			sortRules.add(new SortRule(3, "avaliableQuantity", "ASC"));// LP容量ASC
		} else {
			sortRules.add(new SortRule(3, "avaliableQuantity", "DESC"));// LP容量DESC
		}
		sortRules.add(new SortRule(4, "locationCode", "ASC"));// 库位号ASC
		sortRules.add(new SortRule(5, "lpIndex", "ASC"));// LP号ASC
		sortRules.add(new SortRule(6, "convertFigure", "DESC"));// 包装大的优先

		// ComparatorChain tries comparators in the order added, so a later key only breaks ties of
		// all earlier ones; each BeanComparator reads the named property from InventoryWrap and
		// DESC keys are wrapped in ReverseComparator.
		ComparatorChain chain = new ComparatorChain();
		for (SortRule sortRule : sortRules) {
			if (sortRule.getSortMethod().equals("DESC")) {
				chain.addComparator(new ReverseComparator(new BeanComparator(
						sortRule.getSortKey())));
			} else {
				chain.addComparator(new BeanComparator(sortRule.getSortKey()));
			}
		}
		// Collections.sort is stable, so the split below keeps the sorted order inside each group.
		Collections.sort(inventoryWraps, chain);
		List<Inventory> tempInvs1 = new ArrayList<Inventory>();
		List<Inventory> tempInvs2 = new ArrayList<Inventory>();
		// Stock with an LP is placed ahead of stock without one while each group keeps its sort
		// order; e.g. sorted [A no LP, B LP, C no LP] becomes [B, A, C].
		for (InventoryWrap inventoryWrap : inventoryWraps) {
			if (inventoryWrap.getInventory().getLP() == null) {
				tempInvs2.add(inventoryWrap.getInventory());
			} else {
				tempInvs1.add(inventoryWrap.getInventory());
			}
		}
		tempInvs1.addAll(tempInvs2);
		return tempInvs1;
	}

	/**
	 * Only details with a positive un-pre-allocated quantity are passed on, each asking for its
	 * whole remaining amount.
	 */
	@Override
	public void preAllocate(Collection<PickTicketDetail> pickTicketDetails) {
		for (PickTicketDetail pickTicketDetail : pickTicketDetails) {
			if (pickTicketDetail.getUnPreAllocateQuantity() > 0) {
				preAllocate(
						pickTicketDetail,
						pickTicketDetail
								.getUnPreAllocateQuantity());
			}
		}
	}

	/**
	 * Reserves quantity for a pick-ticket detail against one lot: the lot with the largest total
	 * stock among lots matching the detail's lot properties.
	 */
	@Override
	public void preAllocate(PickTicketDetail pickTicketDetail, Double quantity) {
		Warehouse warehouse = pickTicketDetail.getAbstractMoveDoc()
				.getWarehouse();
		Item item = pickTicketDetail.getItem();
		NewLotInfo lotInfo = (pickTicketDetail.getNewLotInfo() == null) ? new NewLotInfo()
				: pickTicketDetail.getNewLotInfo();
		// Lot info is normalised before its values are turned into query clauses.
		itemManager.formatNewLotInfo(lotInfo);
		String lot = "";
		String code = pickTicketDetail.getCode();

		StringBuffer sb = new StringBuffer();
		// Sums qtyOfMasterPack per lot over STORAGE, SHIP and READY locations without a status or
		// lock, largest total first; queued quantity is not deducted here.
		String hql = sb.append(
				"SELECT new com.dev.swms.server.model.shipping.LotQuantity(inventory.itemKeyInventory.itemKey.lot,")
				.append("SUM(inventory.qtyOfMasterPack)) ")
				.append("FROM Inventory inventory ")
				.append("WHERE inventory.itemKeyInventory.warehouse.id = :warehouseId ")
				.append(" AND inventory.itemKeyInventory.itemKey.item.id = :itemId")
				.append(" AND (")
				.append(NewLotInfoParser.decryptStringOfLot("propC1",lotInfo.getPropC1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC2",lotInfo.getPropC2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC3", lotInfo.getPropC3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC4", lotInfo.getPropC4()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC5", lotInfo.getPropC5()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC6", lotInfo.getPropC6()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC7", lotInfo.getPropC7()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC8", lotInfo.getPropC8()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC9", lotInfo.getPropC9()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN1", lotInfo.getPropN1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN2", lotInfo.getPropN2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN3", lotInfo.getPropN3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD1", lotInfo.getPropD1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD2", lotInfo.getPropD2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD3", lotInfo.getPropD3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC1", lotInfo.getPropL1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC2", lotInfo.getPropL2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC3", lotInfo.getPropL3())).append(" ) ")
						
				.append(" AND (inventory.status is null or inventory.status = '')")
				.append(" AND (inventory.location.countLock is null or inventory.location.countLock = '')")
				.append(" AND (inventory.location.outLock is null or inventory.location.outLock = '')")
				.append(" AND inventory.location.type IN ('STORAGE','SHIP','READY') ")
				.append(" GROUP BY inventory.itemKeyInventory.itemKey.lot")
				.append(" ORDER BY SUM(inventory.qtyOfMasterPack) DESC")
				.toString();
		List<LotQuantity> results = (List<LotQuantity>) commonDao
				.findByQuery(hql, new String[] { "warehouseId", "itemId" },
						new Object[] { warehouse.getId(), item.getId() });
		Double inventoryQty = 0.0;

		if (results != null && results.size() > 0) {
			// Only the first row is used, so the lot and available quantity are those of the
			// single largest lot.
			lot = String.valueOf(results.get(0).getLot());
			inventoryQty += results.get(0).getQuantity();
		}

		// No matching stock leaves the detail and PreAllocate records unchanged.
		if (inventoryQty <= 0)
			return;
		// Counts existing reservations for this warehouse, item and lot under every code, not just
		// this detail's.
		Double preAllocatedQty = (Double) commonDao
				.findByNamedQueryUniqueResult(
						"getPreAllocateQtyByCondition", new String[] {
								"warehouseId", "itemId", "lot" }, new Object[] {
								warehouse.getId(), item.getId(), lot });
		if (preAllocatedQty == null)
			preAllocatedQty = 0.0;
		// The request is cut to what the lot still has free, e.g. stock 100, already reserved 70,
		// request 50 gives 30; if 100 were already reserved the result is 0 and nothing is stored.
		if (preAllocatedQty + quantity > inventoryQty) {
			quantity = inventoryQty - preAllocatedQty;
			if (quantity <= 0)
				return;
		}
		// The record is keyed by detail code, warehouse, item and lot, so repeated calls for the
		// same detail and lot add to one record.
		PreAllocate preAllocate = (PreAllocate) commonDao
				.findByNamedQueryUniqueResult("getPreAllocateByUK",
						new String[] { "code", "warehouseId", "itemId", "lot" },
						new Object[] { code, warehouse.getId(), item.getId(),
								lot });
		if (preAllocate == null) {
			preAllocate = (PreAllocate) EntityFactory.getEntity(PreAllocate.class);
			preAllocate.setCode(code);
			preAllocate.setWarehouse(warehouse);
			preAllocate.setItem(pickTicketDetail.getItem());
			preAllocate.setLot(lot);
		}
		// Both the shared record and the detail are increased by the same capped quantity, which
		// keeps the two totals equal for later unPreAllocate.
		preAllocate.preAllocate(quantity);
		commonDao.store(preAllocate);
		pickTicketDetail.preAllocate(lot, quantity);
	}

	@Override
	public void unPreAllocate(Collection<PickTicketDetail> pickTicketDetails) {
		// Releases for each detail whatever was reserved but not yet allocated; a zero difference
		// returns early in the overload.
		for (PickTicketDetail pickTicketDetail : pickTicketDetails) {
			unPreAllocate(
					pickTicketDetail,
					Double.valueOf(pickTicketDetail.getPreAllocatedQuantity()
							- pickTicketDetail.getAllocatedQuantity()));
		}
	}

	/**
	 * Gives back reserved quantity for a pick-ticket detail on the lot it was reserved against.
	 */
	@Override
	public void unPreAllocate(PickTicketDetail pickTicketDetail,
			Double quantity) {
		Warehouse warehouse = pickTicketDetail.getAbstractMoveDoc()
				.getWarehouse();
		Item item = pickTicketDetail.getItem();
		String lot = pickTicketDetail.getPreAllocatedLot();
		String code = pickTicketDetail.getCode();
		Double unPreAllocateQty = pickTicketDetail.getPreAllocatedQuantity()
				- pickTicketDetail.getAllocatedQuantity();
		// Zero returns before any lookup; a request larger than pre-allocated minus allocated
		// throws before anything is changed.
		if (quantity == 0) {
			return;
		} else if (quantity > unPreAllocateQty) {
			throw new BusinessException("unPreAlloate.quantity.error");
		}
		// The detail is reduced before its record is looked up, so a missing record throws after
		// the detail has already changed.
		pickTicketDetail.unPreAllocate(quantity);
		PreAllocate preAllocate = (PreAllocate) commonDao
				.findByNamedQueryUniqueResult("getPreAllocateByUK",
						new String[] { "code", "warehouseId", "itemId", "lot" },
						new Object[] { code, warehouse.getId(), item.getId(),
								lot });
		if (preAllocate == null) {
			throw new BusinessException("preAllocate.match.none");
		}
		preAllocate.unPreAllocate(quantity);
		// The record is removed once its reserved quantity reaches exactly zero.
		if (preAllocate.getPreAllocatedQuantity() == 0) {
			commonDao.delete(preAllocate);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void unallocate(AbstractMoveDoc moveDoc) {
		// Releases every unfinished task on every detail of the document while holding the shared
		// lock.
		synchronized (ALLOCATE_LOCK) {
			for (AbstractMoveDocDetail detail : moveDoc
					.getAbstractMoveDocDetails()) {
				List<Task> ts = new ArrayList<Task>();
				for (Task task : detail.getTasks()) {
					// MV_CROSS tasks are left untouched by unallocation.
					if ("MV_CROSS".equals(task.getType()))
						continue;
					// Remaining quantity is planned minus moved; a task with nothing remaining is
					// dropped from the detail without touching stock.
					double quantity = task.getPlanQuantityMU()
							- task.getMovedQuantityMU();
					if (quantity == 0) {
						ts.add(task);
						continue;
					} else {
						// The task-level release depends on document type, with any type not
						// listed treated as a move.
						if (moveDoc instanceof PickTicket) {
							task.unallocatePick(quantity);
						} else if (moveDoc instanceof WaveDoc) {
							task.unallocateWaveDoc(quantity);
						} else if (moveDoc instanceof ProcessDoc){
							task.unallocateProcessDoc(quantity);
						}else {
							task.unallocateMove(quantity);
						}
						// The source stock row is found by location, package unit, LP, inventory
						// status, storage date and SOI, so these task fields must still match the
						// row that was allocated.
						ItemKeyInventory itemKeyInventory = inventoryManager
								.getItemKeyInventory(
										task.getSrcLoc().getWarehouse(),
										task.getItemKey());
						Inventory inventory = itemKeyInventory
								.getInventoryWithException(task.getSrcLoc(),
										task.getPackageUnit(),
										task.getSrcLP(),
										task.getInventoryStatus(),
										task.getStorageDate(), task.getSOI());
						inventory.unallocate(quantity, null, null);
						// A task is dropped only once its plan quantity has fallen to zero after
						// the release.
						if (task.getPlanQuantityMU() == 0)
							ts.add(task);
					}
				}
				// Removal happens after the loop rather than while iterating over the same task
				// collection.
				detail.getTasks().removeAll(ts);
			}
		}
	}

	/**
	 * Same release as the whole-document overload, restricted to the given details; the document
	 * is used only to choose the task release type.
	 */
	@Override
	public void unallocate(AbstractMoveDoc moveDoc,
			List<PickTicketDetail> details) {
		synchronized (ALLOCATE_LOCK) {
			for (AbstractMoveDocDetail detail : details) {
				List<Task> ts = new ArrayList<Task>();
				for (Task task : detail.getTasks()) {
					if ("MV_CROSS".equals(task.getType()))
						continue;
					double quantity = task.getPlanQuantityMU()
							- task.getMovedQuantityMU();
					if (quantity == 0) {
						ts.add(task);
						continue;
					} else {
						if (moveDoc instanceof PickTicket) {
							task.unallocatePick(quantity);
						} else if (moveDoc instanceof WaveDoc) {
							task.unallocateWaveDoc(quantity);
						} else if (moveDoc instanceof ProcessDoc) {
							task.unallocateProcessDoc(quantity);
						} else {
							task.unallocateMove(quantity);
						}
						ItemKeyInventory itemKeyInventory = inventoryManager
								.getItemKeyInventory(
										task.getSrcLoc().getWarehouse(),
										task.getItemKey());
						Inventory inventory = itemKeyInventory
								.getInventoryWithException(task.getSrcLoc(),
										task.getPackageUnit(),
										task.getSrcLP(),
										task.getInventoryStatus(),
										task.getStorageDate(), task.getSOI());
						inventory.unallocate(quantity, null, null);
						if (task.getPlanQuantityMU() == 0)
							ts.add(task);
					}
				}
				detail.getTasks().removeAll(ts);
			}
		}
	}

	/**
	 * Reserves quantity for a process BOM detail; unlike the pick-ticket version the record code
	 * is the document's code and the available figure is the sum over every matching lot.
	 */
	@Override
	public void preAllocate(ProcessDocBOMDetail bomDetail,Double quantity) {
		Warehouse warehouse = bomDetail.getAbstractMoveDoc()
				.getWarehouse();
		Item item = bomDetail.getItem();
		NewLotInfo lotInfo = (bomDetail.getNewLotInfo() == null) ? new NewLotInfo()
				: bomDetail.getNewLotInfo();
		itemManager.formatNewLotInfo(lotInfo);
		String lot = "";
		String code = bomDetail
				.getAbstractMoveDoc().getCode();

		StringBuffer sb = new StringBuffer();
		String hql = sb.append(
				"SELECT new com.dev.swms.server.model.shipping.LotQuantity(inventory.itemKeyInventory.itemKey.lot,")
				.append("SUM(inventory.qtyOfMasterPack)) ")
				.append("FROM Inventory inventory ")
				.append("WHERE inventory.itemKeyInventory.warehouse.id = :warehouseId ")
				.append(" AND inventory.itemKeyInventory.itemKey.item.id = :itemId")
				.append(" AND (")
				.append(NewLotInfoParser.decryptStringOfLot("propC1",lotInfo.getPropC1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC2",lotInfo.getPropC2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC3", lotInfo.getPropC3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC4", lotInfo.getPropC4()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC5", lotInfo.getPropC5()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC6", lotInfo.getPropC6()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC7", lotInfo.getPropC7()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC8", lotInfo.getPropC8()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptStringOfLot("propC9", lotInfo.getPropC9()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN1", lotInfo.getPropN1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN2", lotInfo.getPropN2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDoubleOfLot("propN3", lotInfo.getPropN3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD1", lotInfo.getPropD1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD2", lotInfo.getPropD2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptDateOfLot("propD3", lotInfo.getPropD3()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC1", lotInfo.getPropL1()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC2", lotInfo.getPropL2()))
				.append(" AND ")
				.append(NewLotInfoParser.decryptLongStringOfLot("propLC3", lotInfo.getPropL3())).append(" ) ")

				.append(" AND (inventory.status is null or inventory.status = '')")
				.append(" AND (inventory.location.countLock is null or inventory.location.countLock = '')")
				.append(" AND (inventory.location.outLock is null or inventory.location.outLock = '')")
				.append(" AND inventory.location.type IN ('STORAGE','SHIP','READY') ")
				.append(" GROUP BY inventory.itemKeyInventory.itemKey.lot")
				.append(" ORDER BY SUM(inventory.qtyOfMasterPack) DESC")
				.toString();
		List<LotQuantity> results = (List<LotQuantity>) commonDao
				.findByQuery(hql, new String[] { "warehouseId", "itemId" },
						new Object[] { warehouse.getId(), item.getId() });
		Double inventoryQty = 0.0;

		if (results != null && results.size() > 0) {
			for (int i = 0; i < results.size(); i++) {
				// The lot is taken from the first row only, while quantities of all rows add up,
				// e.g. lots A 60 and B 40 give lot A with 100 available.
				if (StringUtils.isEmpty(lot))
					lot = String.valueOf(results.get(i).getLot());
				inventoryQty += results.get(i).getQuantity();
			}
		}

		if (inventoryQty <= 0)
			return;
		Double preAllocatedQty = (Double) commonDao
				.findByNamedQueryUniqueResult(
						"getPreAllocateQtyByCondition", new String[] {
								"warehouseId", "itemId", "lot" }, new Object[] {
								warehouse.getId(), item.getId(), lot });
		if (preAllocatedQty == null)
			preAllocatedQty = 0.0;
		// Same cap as for pick tickets: the request shrinks to total stock minus reservations
		// already on the chosen lot, and nothing is stored at zero or below.
		if (preAllocatedQty + quantity > inventoryQty) {
			quantity = inventoryQty - preAllocatedQty;
			if (quantity <= 0)
				return;
		}
		PreAllocate preAllocate = (PreAllocate) commonDao
				.findByNamedQueryUniqueResult("getPreAllocateByUK",
						new String[] { "code", "warehouseId", "itemId", "lot" },
						new Object[] { code, warehouse.getId(), item.getId(),
								lot });
		if (preAllocate == null) {
			preAllocate = (PreAllocate) EntityFactory.getEntity(PreAllocate.class);
			preAllocate.setCode(code);
			preAllocate.setWarehouse(warehouse);
			preAllocate.setItem(bomDetail.getItem());
			preAllocate.setLot(lot);
		}
		preAllocate.preAllocate(quantity);
		commonDao.store(preAllocate);
		bomDetail.preAllocate(lot, quantity);
		
	}



	/**
	 * Gives back reserved quantity for a BOM detail; the record is looked up with the detail's own
	 * code.
	 */
	@Override
	public void unPreAllocate(ProcessDocBOMDetail bomDetail, Double quantity) {
		Warehouse warehouse = bomDetail.getAbstractMoveDoc()
				.getWarehouse();
		Item item = bomDetail.getItem();
		String lot = bomDetail.getPreAllocatedLot();
		String code = bomDetail
				.getCode();
		Double unPreAllocateQty = bomDetail.getPreAllocatedQuantity()
				- bomDetail.getAllocatedQuantity();
		// Zero is a no-op and more than pre-allocated minus allocated throws, both before any
		// change.
		if (quantity == 0) {
			return;
		} else if (quantity > unPreAllocateQty) {
			throw new BusinessException("unPreAlloate.quantity.error");
		}
		bomDetail.unPreAllocate(quantity);
		PreAllocate preAllocate = (PreAllocate) commonDao
				.findByNamedQueryUniqueResult("getPreAllocateByUK",
						new String[] { "code", "warehouseId", "itemId", "lot" },
						new Object[] { code, warehouse.getId(), item.getId(),
								lot });
		if (preAllocate == null) {
			throw new BusinessException("preAllocate.match.none");
		}
		// As for pick tickets, the record is deleted once its reserved quantity is exactly zero.
		preAllocate.unPreAllocate(quantity);
		if (preAllocate.getPreAllocatedQuantity() == 0) {
			commonDao.delete(preAllocate);
		}		
	}

	/**
	 * Allocates a user-chosen split; map keys are Inventory ids as Long and values are quantities
	 * read through toString.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void manualAllocate(AbstractMoveDocDetail moveDocDetail,
			Map inventories) {
		AbstractMoveDoc pickTicket = moveDocDetail
				.getAbstractMoveDoc();
		Double unallocateQty = moveDocDetail.getUnallocateQuantity();
		for (Object obj : inventories.keySet()) {
			Inventory inventory = (Inventory) commonDao.load(Inventory.class,
					(Long) obj);
			Double quantity = Double.valueOf(inventories.get(obj).toString());
			// Non-positive entries are skipped and each quantity is capped at the row's available
			// quantity, e.g. 40 asked from a row with 25 free allocates 25.
			if (quantity <= 0)
				continue;
			if (quantity > inventory.getAvaliableQuantity())
				quantity = inventory.getAvaliableQuantity();
			unallocateQty = unallocateQty - quantity;
			// The document records the allocation first, then the stock row is reduced by the same
			// amount.
			pickTicket.allocate(moveDocDetail, inventory, quantity);
			inventory.allocate(quantity, null, null);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public String allocate(Long pickTicketId, Long waveDocId, Long moveDocId,
			Collection<AbstractMoveDocDetail> details) {
		// The warehouse id is read before taking the lock and is used only for the supply-document
		// update.
		Long warehouseId = WarehouseHolder.getWarehouse().getId().longValue();
		synchronized (ALLOCATE_LOCK) {
			// Only one branch runs, checked in order: pick ticket, wave, move document, then the
			// bare detail collection.
			String errorMsg = "";
			if (pickTicketId != null) {// 分配出货单
				String applyCode = "";
				Structure company = null;
				PickTicket pickTicket = (PickTicket) commonDao.load(PickTicket.class,
						pickTicketId);
				// Pick tickets qualify in PREALLOCATE, ALLOCATE, PICKUP or SHIP_PART status, or
				// ACTIVE when the company does not subscribe inventory, and only while ordered
				// exceeds allocated.
				if (("PREALLOCATE".equals(pickTicket.getStatus())
						|| ("ACTIVE".equals(pickTicket.getStatus()) && !pickTicket
								.getCompany().getCompanyWorkRule()
								.isInvSubscribe())
						|| "ALLOCATE".equals(pickTicket.getStatus())
						|| "PICKUP".equals(pickTicket.getStatus()) || "SHIP_PART"
							.equals(pickTicket.getStatus()))
						&& pickTicket.getOrderQuantity() > pickTicket
								.getAllocatedQuantity()) {
					errorMsg += allocate(pickTicket);
					// The apply code is read after allocation, so a supply document created during
					// this pass is picked up here.
					if (StringUtils.isEmpty(applyCode))
						applyCode = (pickTicket.getApplyDoc() == null) ? ""
								: pickTicket.getApplyDoc();
					company = pickTicket.getCompany();
				}
				// When the ticket points at a supply document, that document's unit totals are
				// recalculated after allocation.
				if (!StringUtils.isEmpty(applyCode))
					updateMoveDocQuantiy(applyCode, warehouseId,
							company.getId());
			} else if (waveDocId != null) {// 分配波次
				WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
				// Waves are allocated only when ACTIVE and holding at least one detail.
				if (("ACTIVE".equals(waveDoc.getStatus()))
						&& (waveDoc.getWaveDocDetails() != null && waveDoc
								.getWaveDocDetails().size() > 0)) {
					errorMsg += allocate(waveDoc);
				}
			} else if (moveDocId != null) {// 分配移动单
				MoveDoc moveDoc = (MoveDoc) commonDao.load(MoveDoc.class, moveDocId);
				if ("OPEN".equals(moveDoc.getStatus())) {
					errorMsg += allocate(moveDoc);
				}
			} else if (details != null) {// 明细组合分配
				// The detail path returns the raw rule messages without the per-document summary
				// that the private allocate adds.
				errorMsg += allocateInventoryForPickItemRule(details);
			}
			return errorMsg;
		}
	}

	@SuppressWarnings("unchecked")
	private void updateMoveDocQuantiy(String applyCode, Long warehouseId,
			Long companyId) {
		// Warehouse and company ids are joined into the query text, while the apply code is bound
		// as a parameter.
		String hql = "FROM MoveDoc moveDoc WHERE moveDoc.status = 'OPEN' "
				+ " AND moveDoc.code = :applyCode"
				+ " AND moveDoc.billType.code = '" + "MV_SUPPLY" + "'"
				+ " AND moveDoc.warehouse.id = " + warehouseId
				+ " AND moveDoc.company.id = " + companyId;
		MoveDoc moveDoc = (MoveDoc) commonDao.findByQueryUniqueResult(hql,
				new String[] { "applyCode" }, new Object[] { applyCode });
		if (moveDoc != null) {
			double quantity = 0;
			// Each detail's plan in base units becomes plan quantity times convert figure, e.g. 3
			// packs of 12 gives 36, and the document plan becomes their sum.
			for (MoveDocDetail detail : moveDoc.getDetails()) {
				detail.setPlanQuantityOfMU(detail.getPlanQuantity()
						* detail.getPackageUnit().getConvertFigure());
				quantity += detail.getPlanQuantityOfMU();
			}
			moveDoc.setPlanQuantity(quantity);
		}
	}

	/** 整单分配 */
	private String allocate(AbstractMoveDoc moveDoc) {
		// The rule pass runs first so the quantities read below already include this allocation.
		String errorMsg = "";
		String allocateInfo = allocateInventoryForPickItemRule(moveDoc
				.getAbstractMoveDocDetails());
		// Full success needs ordered and allocated to be exactly equal; otherwise allocated minus
		// picked above zero counts as partial, anything else as failure, with the rule messages in
		// brackets.
		if (moveDoc.getOrderQuantity() == moveDoc.getAllocatedQuantity()) {
			errorMsg += moveDoc.getCode() + "整单分配成功;";
		} else if (moveDoc.getAllocatedQuantity() - moveDoc.getPickedQuantity() > 0) {
			errorMsg += moveDoc.getCode() + "部分分配成功[" + allocateInfo + "];";
		} else {
			errorMsg += moveDoc.getCode() + "分配失败[" + allocateInfo + "];";
		}
		return errorMsg;
	}

	@SuppressWarnings("unchecked")
	private void createSupplyDoc(Warehouse warehouse, Structure company,
			List<AbstractMoveDocDetail> details) {
		// The first open MV_SUPPLY document for this warehouse and company is reused; a new one is
		// built only when none exists.
		String hql = "FROM MoveDoc moveDoc WHERE moveDoc.status = 'OPEN' AND moveDoc.billType.code = 'MV_SUPPLY' AND moveDoc.warehouse.id = "
				+ warehouse.getId() + " AND moveDoc.company.id = "
				+ company.getId();
		List<MoveDoc> moveDocs = commonDao.findByQuery(hql);
		MoveDoc moveDoc = null;
		if (moveDocs != null && moveDocs.size() > 0) {
			moveDoc = moveDocs.get(0);
		} else {
			// A new document takes the company's MV_SUPPLY bill type and is numbered from it for
			// the current warehouse.
			BillType billType = (BillType) commonDao
					.findByNamedQueryUniqueResult(
							"getBillTypeByCompanyAndCode", new String[] {
									"companyId", "code" }, new Object[] {
									company.getId(), "MV_SUPPLY" });
			moveDoc = new MoveDoc();
			moveDoc.setWarehouse(warehouse);
			moveDoc.setStatus("OPEN");
			moveDoc.setCreateDate(new Date());
			moveDoc.setUserTracking();
			moveDoc.setCompany(company);
			moveDoc.setCode(bussinessCodeManager.getCodeByBillType(billType,
					WarehouseHolder.getWarehouse().getId()));
			moveDoc.setBillType(billType);
		}
		for (AbstractMoveDocDetail detail : details) {
			// Lines use an item key with an empty lot so requests for the same item can collect on
			// one line.
			ItemKey itemKey = itemManager.getItemKey(new ItemKey("", detail
					.getItem(), new LotInfo(), null, null), Boolean.FALSE);
			// Each line asks for the detail's whole remaining quantity in the item's second
			// package line.
			double quantity = detail.getUnallocateQuantity();
			if (moveDoc.getDetails() == null)
				moveDoc.setDetails(new HashSet<MoveDocDetail>());
			// generateMoveDocDetail either adds to a matching line or creates a new one; either
			// way its id is what gets linked.
			MoveDocDetail mdd = generateMoveDocDetail(moveDoc, null, null,
					null, null, itemKey, detail.getNewLotInfo(), itemKey
							.getItem().getPackageUnitByLineNo(2), quantity,
					"", null, "");
			// The detail and its document point at the supply document's code, which allocate
			// later reads back as the apply code.
			detail.setApplyDoc(moveDoc.getCode());
			detail.setApplyDocDetailId(mdd.getId());
			detail.getAbstractMoveDoc().setApplyDoc(moveDoc.getCode());
		}
		commonDao.store(moveDoc);
	}

	/**
	 * Builds a candidate line and merges it into the document: an existing line that equals it
	 * receives the quantity instead.
	 */
	private MoveDocDetail generateMoveDocDetail(MoveDoc moveDoc,
			Location srcLoc, Stock srcLP, Location dstLoc, Stock dstLP,
			ItemKey itemKey, NewLotInfo newLotInfo, PackageUnit packageUnit,
			double quantity, String status, Date storageDate, String SOI) {
		MoveDocDetail detail = (MoveDocDetail) EntityFactory.getEntity(MoveDocDetail.class);
		detail.setMoveDoc(moveDoc);
		detail.setItemKey(itemKey);
		detail.setNewLotInfo(newLotInfo);
		detail.setPackageUnit(packageUnit);
		detail.setSrcLoc(srcLoc);
		detail.setSrcLP(srcLP);
		detail.setSrcLPCode((srcLP == null) ? null : srcLP.getLP());
		detail.setDstLoc(dstLoc);
		detail.setDstLP(dstLP);
		detail.setDstLPCode((dstLP == null) ? null : dstLP.getLP());
		detail.setInventoryStatus(status);
		detail.setStorageDate(storageDate);
		detail.setSOI(SOI);
		// A match means the new entity is discarded and only the existing line's quantity grows;
		// the caller stores the document.
		for (MoveDocDetail o : moveDoc.getDetails()) {
			if (o.equals(detail)) {
				o.add(quantity);
				return o;
			}
		}
		// A new line is added, given its quantity and stored together with the document before
		// being returned.
		moveDoc.getDetails().add(detail);
		detail.add(quantity);
		commonDao.store(moveDoc);
		commonDao.store(detail);
		return detail;
	}

	/**
	 * Picks the strategy from the company's two split flags and returns the quantity it allocated.
	 */
	public double allocateInventory(Collection<Inventory> inventories,
			AbstractMoveDocDetail moveDocDetail) {
		moveDocDetail.getAbstractMoveDoc();
		double totalPickQty = 0;
		// Ship limit is the customer's flag for pick tickets, always on for process BOM details
		// and off for everything else.
		boolean isShipLimit = false;
		if(moveDocDetail instanceof PickTicketDetail){
			PickTicketDetail detail = (PickTicketDetail)moveDocDetail;
			if(detail.getPickTicket().getCustomer()!=null){			
				isShipLimit = detail.getPickTicket().getCustomer().isBeShipLimit();
			}
		}else if(moveDocDetail instanceof ProcessDocBOMDetail){
			isShipLimit = true;
		}
		
		// Each flag combination matches exactly one of the four conditions, so only one strategy
		// runs; neither split allowed calls allocateInventoryYesYes and both allowed calls
		// allocateInventoryNoNo, which takes no ship-limit argument.
		if (!moveDocDetail.getItem().getCompany()
				.isBeAllowedSplitLPForAllocate()
				&& !moveDocDetail.getItem().getCompany()
						.isBeAllowedSplitPUForAllocate()) {
			// 不允许拆LP,不允许拆PU
			totalPickQty = this.allocateInventoryYesYes(inventories,
					moveDocDetail, isShipLimit);
		}

		if (!moveDocDetail.getItem().getCompany()
				.isBeAllowedSplitLPForAllocate()
				&& moveDocDetail.getItem().getCompany()
						.isBeAllowedSplitPUForAllocate()) {
			// 不允许拆LP,允许拆PU
			totalPickQty = this.allocateInventoryYesNo(inventories,
					moveDocDetail, isShipLimit);
		}

		if (moveDocDetail.getItem().getCompany()
				.isBeAllowedSplitLPForAllocate()
				&& !moveDocDetail.getItem().getCompany()
						.isBeAllowedSplitPUForAllocate()) {
			// 允许拆LP,不允许拆PU
			totalPickQty = this.allocateInventoryNoYes(inventories, moveDocDetail, isShipLimit);
		}
		
		if (moveDocDetail.getItem().getCompany()
				.isBeAllowedSplitLPForAllocate()
				&& moveDocDetail.getItem().getCompany()
						.isBeAllowedSplitPUForAllocate()) {
			// 允许拆LP,允许拆PU
			totalPickQty = this.allocateInventoryNoNo(inventories, moveDocDetail);
		}
		
		return totalPickQty;
	}

	/**
	 * 不拆LP,不拆PU
	 * 
	 * @param inventories
	 * @param moveDocDetail
	 * @param isShipLimit
	 * @return 本次分配数量
	 */
	public double allocateInventoryYesYes(Collection<Inventory> inventories,
			AbstractMoveDocDetail moveDocDetail, boolean isShipLimit) {
		AbstractMoveDoc moveDoc = moveDocDetail.getAbstractMoveDoc();
		double totalPickQty = 0;
		// LPs too large for the remaining demand are kept here for a second pass when ship limit
		// is on.
		List<Inventory> skipInventorys = new ArrayList<Inventory>();
		for (Inventory inventory : inventories) {
			double pickedQuantity = 0;
			// Rows with no free quantity, any status or a pick-locked location are passed over.
			if (inventory.getAvaliableQuantity() <= 0) {// 判断库存可用数量
				continue;
			} else if (!StringUtils.isEmpty(inventory.getStatus())) {// 判断库存状态
				continue;
			} else if (inventory.getLocation().isPickLock()) {// 判断库位是否拣货锁定
				continue;
			} else {
				pickedQuantity = moveDocDetail.getUnallocateQuantity();
				if (pickedQuantity > 0) {// 判断出库数量
					// A move detail without a destination is handed to the putaway allocator,
					// which returns a message; this path does not add to the returned total.
					if (moveDocDetail instanceof MoveDocDetail
							&& (((MoveDocDetail) moveDocDetail).getDstLoc() == null)) {
						errmsg += putawayAllocator.allocateByDetailAndInventory(
										(MoveDocDetail) moveDocDetail,
										inventory, pickedQuantity);
					} else if (inventory.getLP() != null) {
						// Only a whole LP is allocated, and only when its free quantity fits the
						// remaining demand; an LP shared by several rows in the list is skipped.
						if (!isMixLP(inventories, inventory)) {// 同一LP下有多条库存时不分配
							if (pickedQuantity >= inventory
									.getAvaliableQuantity()) {
								pickedQuantity = inventory
										.getAvaliableQuantity();
								inventory.allocate(pickedQuantity, null, null);
								moveDoc.allocate(moveDocDetail, inventory,
										pickedQuantity);
								totalPickQty += pickedQuantity;
							} else {
								if(isShipLimit)
									skipInventorys.add(inventory);
							}
						}
					} else {
						// 无LP库存按包装整数倍分配
						pickedQuantity = getQuantityForPkg(
								pickedQuantity,
								inventory.getAvaliableQuantity()
										/ inventory.getPackageUnit()
												.getConvertFigure(), inventory
										.getPackageUnit(), isShipLimit);
						inventory.allocate(pickedQuantity, null, null);
						moveDoc.allocate(moveDocDetail, inventory,
								pickedQuantity);
						totalPickQty += pickedQuantity;
					}
				}
				// Returns as soon as the detail is covered so the ship-limit pass does not run.
				if (moveDocDetail.getUnallocateQuantity() <= 0) {
					return totalPickQty;// 分配完毕
				}
			}
		}

		// Under ship limit the skipped LPs are then allocated whole, in list order, until the
		// detail is covered, so the total can exceed demand, e.g. 50 allocated against a remaining
		// 30.
		if(isShipLimit){
			for(Inventory inv:skipInventorys){
				double alloQty = 0;
				alloQty = inv.getAvaliableQuantity();
				inv.allocate(alloQty, null, null);
				moveDoc.allocate(moveDocDetail, inv, alloQty);
				totalPickQty += alloQty;
				if (moveDocDetail.getUnallocateQuantity() <= 0) {
					break;// 分配完毕
				}
			}	
		}
		return totalPickQty;
	}
	
	/**
	 * 不拆LP,但可拆PU
	 * 
	 * @param inventories
	 * @param moveDocDetail
	 * @param isShipLimit
	 * @return 本次分配数量
	 */
	public double allocateInventoryYesNo(Collection<Inventory> inventories,
			AbstractMoveDocDetail moveDocDetail, boolean isShipLimit) {
		AbstractMoveDoc moveDoc = moveDocDetail.getAbstractMoveDoc();
		double totalPickQty = 0;
		List<Inventory> skipInventorys = new ArrayList<Inventory>();
		for (Inventory inventory : inventories) {
			double pickedQuantity = 0;
			if (inventory.getAvaliableQuantity() <= 0) {// 判断库存可用数量
				continue;
			} else if (!StringUtils.isEmpty(inventory.getStatus())) {// 判断库存状态
				continue;
			} else if (inventory.getLocation().isPickLock()) {// 判断库位是否拣货锁定
				continue;
			} else {
				pickedQuantity = moveDocDetail.getUnallocateQuantity();
				if (pickedQuantity > 0) {// 判断出库数量
					if (moveDocDetail instanceof MoveDocDetail
							&& (((MoveDocDetail) moveDocDetail).getDstLoc() == null)) {
						errmsg += putawayAllocator.allocateByDetailAndInventory(
										(MoveDocDetail) moveDocDetail,
										inventory, pickedQuantity);
					} else if (inventory.getLP() != null) {
						if (!isMixLP(inventories, inventory)) {// 同一LP下有多条库存时不分配
							// LP rows behave as in the no-split strategy: whole LP if it fits,
							// otherwise kept for the ship-limit pass.
							if (inventory.getAvaliableQuantity()<=pickedQuantity) {// LPQty<=pickedQty
								pickedQuantity = inventory.getAvaliableQuantity();
								inventory.allocate(pickedQuantity, null, null);
								moveDoc.allocate(moveDocDetail, inventory,pickedQuantity);
								totalPickQty += pickedQuantity;
							} else {// LPQty>pickedQty
								if(isShipLimit)
									skipInventorys.add(inventory);
							}
						}
					} else {
						// Without an LP the row gives the smaller of demand and free quantity,
						// with no package rounding.
						if (pickedQuantity >= inventory.getAvaliableQuantity()) {
							pickedQuantity = inventory.getAvaliableQuantity();
						}
						inventory.allocate(pickedQuantity, null, null);
						moveDoc.allocate(moveDocDetail, inventory,pickedQuantity);
						totalPickQty += pickedQuantity;
					}
				}
				if (moveDocDetail.getUnallocateQuantity() <= 0) {
					return totalPickQty;// 分配完毕
				}
			}
		}

		// Same second pass as in allocateInventoryYesYes: whole skipped LPs until the detail is
		// covered.
		if(isShipLimit){
			for(Inventory inv:skipInventorys){
				double alloQty = inv.getAvaliableQuantity();
				inv.allocate(alloQty, null, null);
				moveDoc.allocate(moveDocDetail, inv, alloQty);
				totalPickQty += alloQty;
				if (moveDocDetail.getUnallocateQuantity() <= 0) {
					break;// 分配完毕
				}
			}	
		}
		return totalPickQty;
	}
	
	/**
	 * 允许拆LP,不允许拆PU
	 * 
	 * @param inventories
	 * @param moveDocDetail
	 * @param isShipLimit
	 * @return 本次分配数量
	 */
	public double allocateInventoryNoYes(Collection<Inventory> inventories,
			AbstractMoveDocDetail moveDocDetail, boolean isShipLimit) {
		AbstractMoveDoc moveDoc = moveDocDetail.getAbstractMoveDoc();
		double totalPickQty = 0;
		// No shared-LP check and no second pass here; LP rows can be partly allocated.
		for (Inventory inventory : inventories) {
			double pickedQuantity = 0;
			if (inventory.getAvaliableQuantity() <= 0) {// 判断库存可用数量
				continue;
			} else if (!StringUtils.isEmpty(inventory.getStatus())) {// 判断库存状态
				continue;
			} else if (inventory.getLocation().isPickLock()) {// 判断库位是否拣货锁定
				continue;
			} else {
				pickedQuantity = moveDocDetail.getUnallocateQuantity();
				if (pickedQuantity > 0) {// 判断出库数量
					if (moveDocDetail instanceof MoveDocDetail
							&& (((MoveDocDetail) moveDocDetail).getDstLoc() == null)) {
						errmsg += putawayAllocator.allocateByDetailAndInventory(
										(MoveDocDetail) moveDocDetail,
										inventory, pickedQuantity);
					}else if (inventory.getLP() != null) {
						// An LP row gives the smaller of demand and free quantity, e.g. demand 30
						// from an LP with 50 free allocates 30.
						if (pickedQuantity >= inventory.getAvaliableQuantity()) {
							pickedQuantity = inventory.getAvaliableQuantity();
						}
						inventory.allocate(pickedQuantity, null, null);
						moveDoc.allocate(moveDocDetail, inventory,
								pickedQuantity);
						totalPickQty += pickedQuantity;
					} else {
						// 无LP库存按包装整数倍分配
						pickedQuantity = getQuantityForPkg(
								pickedQuantity,
								inventory.getAvaliableQuantity()
										/ inventory.getPackageUnit().getConvertFigure(), inventory.getPackageUnit(), isShipLimit);
						inventory.allocate(pickedQuantity, null, null);
						moveDoc.allocate(moveDocDetail, inventory, pickedQuantity);
						totalPickQty += pickedQuantity;
					}
				}
				// Stops at the first point the detail is covered.
				if (moveDocDetail.getUnallocateQuantity() <= 0)
					break;// 分配完毕
			}
		}
		return totalPickQty;
	}
	
	/**
	 * 允许拆LP,允许拆PU
	 * 
	 * @param inventories
	 * @param moveDocDetail
	 * @return 本次分配数量
	 */
	public double allocateInventoryNoNo(Collection<Inventory> inventories,
			AbstractMoveDocDetail moveDocDetail) {
		AbstractMoveDoc moveDoc = moveDocDetail.getAbstractMoveDoc();
		double totalPickQty = 0;
		// Every usable row gives the smaller of demand and free quantity, whether or not it has an
		// LP.
		for (Inventory inventory : inventories) {
			double pickedQuantity = 0;
			if (inventory.getAvaliableQuantity() <= 0) {// 判断库存可用数量
				continue;
			} else if (!StringUtils.isEmpty(inventory.getStatus())) {// 判断库存状态
				continue;
			} else if (inventory.getLocation().isPickLock()) {// 判断库位是否拣货锁定
				continue;
			} else {
				pickedQuantity = moveDocDetail.getUnallocateQuantity();
				if (pickedQuantity > 0) {// 判断出库数量
					if (moveDocDetail instanceof MoveDocDetail
							&& (((MoveDocDetail) moveDocDetail).getDstLoc() == null)) {
						errmsg += putawayAllocator.allocateByDetailAndInventory(
										(MoveDocDetail) moveDocDetail,
										inventory, pickedQuantity);
					} else {
						if (pickedQuantity >= inventory.getAvaliableQuantity()) {
							pickedQuantity = inventory
									.getAvaliableQuantity();
						}
						inventory.allocate(pickedQuantity, null, null);
						moveDoc.allocate(moveDocDetail, inventory,
								pickedQuantity);
						totalPickQty += pickedQuantity;
					}
				}
				if (moveDocDetail.getUnallocateQuantity() <= 0)
					break;// 分配完毕
			}
		}
		return totalPickQty;
	}
	
	/**
	 * True when another row in the list, with a different id, carries the same LP id; rows without
	 * an LP are never mixed.
	 */
	private boolean isMixLP(Collection<Inventory> inventories,Inventory inv) {
		if (inv.getLP()==null)
			return false;
		for (Inventory tinv : inventories) {
			if (inv.getId()!=tinv.getId()) {
				if (tinv.getLP()!=null) {
					if (inv.getLP().getId()==tinv.getLP().getId()) {
						return true;
					}
				}
			}
		} 
		return false;
	}
	// isSplit为true时需求数量按包装向上取整, 否则向下取整; 超过可用包装数时取可用包装数
	private double getQuantityForPkg(double orderQty, double invQty,
			PackageUnit invUnit, boolean isSplit) {
		// E.g. convert 12: demand 20 with 5 packs free gives ceil(20/12)=2, so 24; demand 30 with
		// 2 packs free needs 3, so the cap gives 24.
		if (isSplit) {
			if (Math.ceil(orderQty / invUnit.getConvertFigure()) <= invQty)
				return Math.ceil(orderQty / invUnit.getConvertFigure())
						* invUnit.getConvertFigure();
			else
				return invQty * invUnit.getConvertFigure();
		} else {
			// E.g. convert 12: demand 20 with 5 packs free gives floor(20/12)=1, so 12; demand 5
			// gives 0, which callers still allocate as 0.
			if (Math.floor(orderQty / invUnit.getConvertFigure()) <= invQty)
				return Math.floor(orderQty / invUnit.getConvertFigure())
						* invUnit.getConvertFigure();
			else
				return invQty * invUnit.getConvertFigure();
		}
	}
}
