/*
 * Allocates move documents by turning each detail's remaining quantity into Task entities,
 * reserving source inventory and marking the detail allocated. Details with a source location
 * first serve open pick ticket lines of the same item as cross-dock tasks. They then go through
 * pallet or loose putaway, where put-rack rules in query order yield candidate locations that HQL
 * filters and the rule's put method orders; vertical rules search location columns and then
 * neighbouring locations. Unallocation releases queued inventory and unmoved task quantity and
 * reopens the document. Problems are appended to the shared allocateErrMsg text and returned
 * rather than thrown.
 */
package com.dev.swms.server.service.receiving.pojo;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.LPFormat;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import org.apache.commons.collections.comparators.NullComparator;

/**
 * All persistence goes through the injected dao and managers; allocateErrMsg and sdf are
 * per-instance state shared by every call on the same object.
 */
public class DefaultPutawayAllocator implements PutawayAllocator {

    /**
     * Loads, queries and stores documents, tasks, stocks and locations; every location search in
     * this class goes through it.
     */
    protected final CommonDao commonDao;
    /**
     * Supplies a new code for every task and a new pallet code for every generated stock.
     */
    protected final BussinessCodeManager codeManager;
    /**
     * Resolves the per-warehouse, per-item-key inventory holder whose Inventory rows are queued
     * and released here.
     */
    protected final InventoryManager inventoryManager;

    /**
     * Cleared only at the start of the private allocate(MoveDoc); allocateByDetailAndInventory
     * appends to it and returns it without clearing, so its text includes whatever earlier calls
     * on this instance left there.
     */
    private String allocateErrMsg = "";// 分配错误提示

    /**
     * Used only by unAllocateInventory to compare inventory and task storage dates at day
     * precision, so a time-of-day difference does not stop a match.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public DefaultPutawayAllocator(CommonDao commonDao, BussinessCodeManager codeManager,
            InventoryManager inventoryManager) {
        this.commonDao = commonDao;
        this.codeManager = codeManager;
        this.inventoryManager = inventoryManager;
    }

    /**
     * 配库
     * 
     * @param moveDocId
     */
    @Override
    public String allocate(final Long moveDocId) {

        // Locks on the class object, so allocate(Long) calls on all instances in this JVM run one
        // after another; inventory reservations and the allocateErrMsg text of one document do not
        // interleave with another's.
        synchronized (DefaultPutawayAllocator.class) {
            String errorMsg = "";
            MoveDoc moveDoc = (MoveDoc) commonDao.load(MoveDoc.class, moveDocId);
            // The private overload reloads the document, allocates every detail and returns the
            // collected error text used in the partial and failed messages below.
            String allocateInfo = this.allocate(moveDoc);// 分配
            // Summary choice: plan 100 and allocated 100 gives the whole-document success text,
            // allocated 60 gives partial success with the error text, allocated 0 gives failure
            // with it.
            if (moveDoc.getPlanQuantity() == moveDoc.getAllocateQuantity()) {
                // 整单分配成功
                errorMsg += moveDoc.getCode() + "整单分配成功;";
            } else if (moveDoc.getAllocateQuantity() > 0) {// 已分配数量大于0
                // 部分分配成功
                errorMsg += moveDoc.getCode() + "部分分配成功[" + allocateInfo + "];";
            } else {
                errorMsg += moveDoc.getCode() + "分配失败[" + allocateInfo + "];";
            }
            // The result is a message string; only a wrong document status surfaces as a
            // BusinessException.
            return errorMsg;
        }
    }

    private String allocate(MoveDoc moveDoc) {
        // Clearing first means the returned text covers only this document's run.
        allocateErrMsg = "";// 重置

        moveDoc = (MoveDoc) commonDao.load(MoveDoc.class, moveDoc.getId());
        // Documents already ALLOCATE, CANCEL or CLOSE are rejected before any task is made; any
        // other status proceeds.
        if ("ALLOCATE".equals(moveDoc.getStatus()) || "CANCEL".equals(moveDoc.getStatus())
                || "CLOSE".equals(moveDoc.getStatus())) {
            throw new BusinessException("moveDoc.status.error");
        }

        for (MoveDocDetail detail : moveDoc.getDetails()) {
            // Details with nothing left are skipped, so re-running allocation on a partly
            // allocated document only works on the remainders.
            if (detail.getUnallocateQuantity() <= 0) {// 已分配完
                continue;
            }

            // Only details with a source location get cross-dock or putaway tasks; details without
            // one are left untouched.
            if (detail.getSrcLoc() != null) {
                this.allocateCrossStocking(detail);// 分配交叉备货
            }

            // Rechecked because cross-docking may already have taken the whole quantity.
            if (detail.getUnallocateQuantity() > 0 && detail.getSrcLoc() != null) {// 做托上架之分配
                // Pallet putaway is used when the package unit allows pallets or the goods already
                // sit on a source pallet; otherwise loose putaway.
                if (detail.getPackageUnit().isAllowLP() || detail.getSrcLP() != null) {
                    this.allocateDetailToLP(moveDoc, detail);
                } else {
                    this.allocateDetail(moveDoc, detail);
                }
            }

        }
        // Stores the document after all details so their allocated quantities and new task links
        // are saved together.
        commonDao.store(moveDoc);
        return allocateErrMsg;
    }

    /**
     * Open pick ticket lines of the same warehouse and item are served in query order, each
     * getting one MV_CROSS task from the detail's source location and pallet to the pick ticket's
     * dock, with no destination pallet.
     */
    private void allocateCrossStocking(MoveDocDetail detail) {

        List<PickTicketDetail> pickTicketDetails = commonDao.findByNamedQuery("getPickticketDetailsByItemId",
                new String[]{"warehouseId", "itemId"},
                new Object[]{detail.getMoveDoc().getWarehouse().getId(), detail.getItem().getId()});

        // No matching pick ticket lines leaves the detail for normal putaway.
        if (pickTicketDetails == null || pickTicketDetails.size() == 0) {
            return;
        }

        // 按拣货单明细分配交叉备货
        for (PickTicketDetail pickTicketDetail : pickTicketDetails) {
            // Quantity the pick ticket line still lacks in master units; the task takes the
            // smaller of this and the detail's remainder.
            double unallocateQty = pickTicketDetail.getOrderQtyOfMasterUnit() - pickTicketDetail.getAllocatedQuantity();
            // Example: detail remainder 50 and a first line lacking 30 gives a 30 task and leaves
            // 20; a next line lacking 40 gives a 20 task and the loop ends.
            double allocateQty = unallocateQty > detail.getUnallocateQuantity() ? detail.getUnallocateQuantity()
                    : unallocateQty;
            // 创建移库任务

            Task task = this.getTaskByTypeAndUK(detail, "MV_CROSS", detail.getSrcLoc(), detail.getSrcLP(),
                    pickTicketDetail.getPickTicket().getDock(), null, detail.getPackageUnit(), allocateQty);
            // The detail is marked allocated before the source inventory is queued with the task's
            // plan quantity.
            detail.allocate(allocateQty);
            allocateInventory(task);

            // The link lets unallocate hand the quantity back to this pick ticket line through
            // unallocateCross.
            task.setPickTicketDetail(pickTicketDetail);
            pickTicketDetail.allocateCross(allocateQty);
            commonDao.store(task);

            // Stops once the detail is fully covered so later pick ticket lines keep their demand.
            if (detail.getUnallocateQuantity() == 0) {
                break;
            }
        }
    }

    /**
     * 分配一般任务
     * 
     * @param moveDoc
     * @param detail
     */
    private void allocateDetail(MoveDoc moveDoc, MoveDocDetail detail) {
        // Task type comes from the document's bill type; unmapped codes give an empty type.
        String taskType = getTaskTypeByBillType(detail.getMoveDoc().getBillType());
        // When both ends are already fixed on the detail, no rule search runs and the whole
        // remainder goes to one task.
        if (detail.getSrcLoc() != null && detail.getDstLoc() != null) {
            this.hardAllocate(detail, taskType);
            return;
        }

        // 分配数量
        double toBeMovedQty = detail.getPlanQuantityOfMU() - detail.getAllocateQuantity();
        // 上架规则
        List<PutRackRule> putRackRules = getPutRackRules(detail, false);
        // Without any loose put-rack rule nothing is allocated and the item code is recorded in
        // the error text.
        if (putRackRules.size() < 1) {
            allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到上架策略;";
            return;
        }
        // Each rule returns what it allocated, so the remainder here shrinks rule by rule until it
        // reaches zero or the rules run out.
        for (PutRackRule putRackRule : putRackRules) {
            // 按上架策略优先级分配库位
            toBeMovedQty -= allocateDetailByPutawayRule(detail, putRackRule, taskType);
            if (toBeMovedQty <= 0) {
                // 单据明细数量分配完
                break;
            }
        }
    }

    /**
     * 分配明细按上架策略
     * 
     * @param detail
     * @param putRackRule
     * @param taskType
     */

    private double allocateDetailByPutawayRule(MoveDocDetail detail, PutRackRule putRackRule, String taskType) {
        // Returns only the quantity allocated under this one rule; the caller subtracts it from
        // its own remainder.
        List<Location> wraps = new ArrayList<Location>();
        // Vertical rules take their candidates from verticalAutoMove, which can return null; other
        // rules use the rule's position or default location.
        if (putRackRule.getVerticalAutoMove()) {// 垂直找
            wraps = this.verticalAutoMove(putRackRule, detail);// 垂直算法返回的特定排序后的库位
        } else {
            wraps = this.getSortedLocationsByPutRackRule(detail, putRackRule, false);
        }
        // Read again from the detail because earlier rules already called detail.allocate.
        double toBeMovedQty = this.getUnAllocateQtyByDetail(detail);
        double allocatedQty = 0;
        // Empty candidates end this rule with zero and add a loose-putaway message, letting the
        // caller try the next rule.
        if (wraps == null || wraps.size() < 1) {
            allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到合适库位(散货上架);";
            return allocatedQty;
        }
        Map<String, Double> map = this.putawayItemByLocations(wraps, detail, toBeMovedQty, allocatedQty, taskType);
        toBeMovedQty = map.get("toBeMovedQty");
        allocatedQty = map.get("allocatedQty");
        // 如果找的库位不够用则再找相邻的库位放
        if (toBeMovedQty > 0 && putRackRule.getVerticalAutoMove()) {
            // Only vertical rules spill over; the neighbour search gets the tried locations so it
            // excludes them, and its return already includes the quantity passed in.
            allocatedQty = getNeighborLocations(putRackRule, wraps, detail, toBeMovedQty, allocatedQty, taskType, 0);
        }
        return allocatedQty;
    }

    /**
     * 未分配数量
     * 
     * @param detail
     * @return
     */
    private double getUnAllocateQtyByDetail(MoveDocDetail detail) {
        // Remaining quantity in master units; earlier allocations in the same run are already
        // subtracted because detail.allocate is called as each task is made.
        return detail.getPlanQuantityOfMU() - detail.getAllocateQuantity();
    }

    /**
     * Each of the four known bill type codes maps to the task type of the same code; any other
     * code yields an empty string.
     */
    private String getTaskTypeByBillType(BillType billType) {
        String taskType = "";
        if (billType.getCode().equals("MV_ASN")) {
            taskType = "MV_ASN";// 上架任务
        } else if (billType.getCode().equals("MV_MOVE")) {
            taskType = "MV_MOVE";// 移库任务
        } else if (billType.getCode().equals("MV_PROCESS")) {
            taskType = "MV_PROCESS";// 加工任务
        } else if (billType.getCode().equals("MV_SUPPLY")) {
            taskType = "MV_SUPPLY";
        }
        return taskType;
    }

    /**
     * 托上架
     * 
     * @param moveDoc
     * @param detail
     */

    private void allocateDetailToLP(MoveDoc moveDoc, MoveDocDetail detail) {
        String taskType = getTaskTypeByBillType(detail.getMoveDoc().getBillType());
        // Same fixed-ends shortcut as loose allocation.
        if (detail.getSrcLoc() != null && detail.getDstLoc() != null) {
            hardAllocate(detail, taskType);
            return;
        }
        // 分配数量
        double toBeMovedQty = detail.getPlanQuantityOfMU() - detail.getAllocateQuantity();

        // 托上架时最少拼托标准
        int atLeastLPQty = detail.getPackageUnit().getAtLeastLPQty() * detail.getPackageUnit().getConvertFigure();
        // Minimum pallet quantity in master units: a minimum of 2 package units with convert
        // figure 12 gives 24. Pallet rules are searched only when this is above zero; otherwise
        // the whole remainder falls through to loose putaway below.
        if (atLeastLPQty > 0) {// 有拼托最少标准时，需要找两遍
            // 上架规则
            List<PutRackRule> putRackRules = getPutRackRules(detail, true);
            // No pallet rule: records the message and returns without a loose fallback.
            if (putRackRules.size() < 1) {
                allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到上架策略;";
                return;
            }
            for (PutRackRule putRackRule : putRackRules) {
                // 按上架策略优先级分配库位
                toBeMovedQty -= allocateDetailByPutawayRuleAndLP(detail, putRackRule, taskType);
                if (toBeMovedQty <= 0) {
                    // 单据明细数量分配完
                    break;
                }
                // Example with minimum 24: after a rule leaves 10, the rest is handed to loose
                // allocation at once and the method returns, so loose allocation is not run a
                // second time below.
                if (atLeastLPQty > 0 && toBeMovedQty < atLeastLPQty) {
                    // 小于拼托最小量的托盘不计入上架计算中
                    allocateDetail(moveDoc, detail);
                    return;
                }
            }
        }
        // 剩余数量按散货上架
        if (toBeMovedQty > 0) {
            // Covers the remainder left after every pallet rule and the case where no minimum
            // pallet quantity is set.
            allocateDetail(moveDoc, detail);
        }
    }

    /**
     * 分配明细按上架策略（托盘上架）
     * 
     * @param detail
     * @param putRackRule
     * @param taskType
     */

    private double allocateDetailByPutawayRuleAndLP(MoveDocDetail detail, PutRackRule putRackRule, String taskType) {
        // Pallet counterpart of allocateDetailByPutawayRule: non-vertical candidates are limited
        // to locations whose stowage has a pallet limit.
        List<Location> wraps = new ArrayList<Location>();
        if (putRackRule.getVerticalAutoMove()) {// 垂直找
            wraps = this.verticalAutoMove(putRackRule, detail);
        } else {
            wraps = this.getSortedLocationsByPutRackRule(detail, putRackRule, true);
        }

        // Passed down so pallet building can leave back a remainder too small for a pallet.
        int atLeastLPQty = detail.getPackageUnit().getAtLeastLPQty() * detail.getPackageUnit().getConvertFigure();

        double toBeMovedQty = getUnAllocateQtyByDetail(detail);
        double allocatedQty = 0;
        // Same rule-level empty handling as the loose path, with a pallet-putaway message.
        if (wraps == null || wraps.size() < 1) {
            allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到合适库位(托盘上架);";
            return allocatedQty;
        }
        // The map carries both the allocated total and the remainder, since the helper has to hand
        // back two values.
        Map<String, Double> map = this.putawayItemByLocationsAndLP(wraps, detail, toBeMovedQty, allocatedQty, taskType,
                        atLeastLPQty);
        toBeMovedQty = map.get("toBeMovedQty");
        allocatedQty = map.get("allocatedQty");
        // 如果找的库位不够用则再找相邻的库位放
        if (toBeMovedQty > 0 && putRackRule.getVerticalAutoMove()) {
            // The same minimum pallet quantity goes to the neighbour search in case it chooses the
            // pallet path.
            allocatedQty = getNeighborLocations(putRackRule, wraps, detail, toBeMovedQty, allocatedQty, taskType,
                            atLeastLPQty);
        }
        return allocatedQty;
    }

    /**
     * 直接硬分配（调用方需做分配数量的检查）
     * 
     * @param detail
     */
    private void hardAllocate(MoveDocDetail detail, String taskType) {

        // One task for the whole remainder from the detail's source to its destination location
        // and pallet, with no capacity check on the destination.
        double toBeAllocate = detail.getPlanQuantityOfMU() - detail.getAllocateQuantity();

        Task task = this.getTaskByTypeAndUK(detail, taskType, detail.getSrcLoc(), detail.getSrcLP(),
                detail.getDstLoc(), detail.getDstLP(), detail.getPackageUnit(), toBeAllocate);

        // Detail marked allocated, then source inventory queued for the same plan quantity, then
        // the task stored.
        detail.allocate(toBeAllocate);
        allocateInventory(task);
        commonDao.store(task);
    }

    /**
     * Passes the detail's warehouse, company, bill or ASN type, item, package unit line, pallet
     * flag, all lot properties, inventory status, item classes, remaining quantity and ABC type to
     * a named query; the query decides matching and order.
     */
    private List<PutRackRule> getPutRackRules(MoveDocDetail detail, boolean isLP) {

        String itemPutawayType = null;// 货物属性
        // Putaway type stays null when the item has no storage rule or no type.
        if (detail.getItemKey().getItem().getWarehouseItemStorageRule() != null
                && detail.getItemKey().getItem().getWarehouseItemStorageRule().getItemPutawayType() != null) {
            itemPutawayType = detail.getItemKey().getItem().getWarehouseItemStorageRule().getItemPutawayType();
        }
        String abcType = null;// abc属性
        // ABC type is read from the detail's item rather than the item key's item.
        if (detail.getItem().getWarehouseItemStorageRule() != null
                && detail.getItem().getWarehouseItemStorageRule().getAbcType() != null) {
            abcType = detail.getItem().getWarehouseItemStorageRule().getAbcType().getAbcType();
        }

        // LP carries the isLP flag to choose pallet or loose rules; the bill type parameter
        // prefers the document's ASN type, then its bill type, else null; the last quantity is the
        // remainder in package units rounded up, so 25 with convert figure 12 gives 3.
        List<PutRackRule> putRackRules = commonDao.findByNamedQuery("getPutRackRuleForPutAway",
                new String[]{"warehouseId", "companyId", "billTypeId", "itemPutawayType", "itemId",
                        "packageLineNo", "LP", "propC1", "propC2", "propC3", "propC4", "propC5", "propC6", "propC7",
                        "propC8", "propC9", "propN1", "propN2", "propN3", "propD1", "propD2", "propD3", "propL1",
                        "propL2", "propL3", "qualityCode", "itemBigType", "itemMiddleType", "itemLittleType",
                        "pickQuantityMinPU", "pickQuantity", "abcType"},
                new Object[]{
                        WarehouseHolder.getWarehouse().getId(),
                        detail.getItemKey().getItem().getCompany().getId(),
                        (detail.getMoveDoc().getAsnType() == null ? (detail.getMoveDoc().getBillType() == null ? null
                                : detail.getMoveDoc().getBillType().getId())
                                : detail.getMoveDoc().getAsnType().getId()), itemPutawayType,
                        detail.getItemKey().getItem().getId(), detail.getPackageUnit().getLineNO(),
                        isLP, detail.getItemKey().getLotInfo().getPropC1(),
                        detail.getItemKey().getLotInfo().getPropC2(), detail.getItemKey().getLotInfo().getPropC3(),
                        detail.getItemKey().getLotInfo().getPropC4(), detail.getItemKey().getLotInfo().getPropC5(),
                        detail.getItemKey().getLotInfo().getPropC6(), detail.getItemKey().getLotInfo().getPropC7(),
                        detail.getItemKey().getLotInfo().getPropC8(), detail.getItemKey().getLotInfo().getPropC9(),
                        detail.getItemKey().getLotInfo().getPropN1(), detail.getItemKey().getLotInfo().getPropN2(),
                        detail.getItemKey().getLotInfo().getPropN3(), detail.getItemKey().getLotInfo().getPropD1(),
                        detail.getItemKey().getLotInfo().getPropD2(), detail.getItemKey().getLotInfo().getPropD3(),
                        detail.getItemKey().getLotInfo().getPropL1(), detail.getItemKey().getLotInfo().getPropL2(),
                        detail.getItemKey().getLotInfo().getPropL3(),
                        detail.getInventoryStatus(),
                        // 分类
                        detail.getItemKey().getItem().getLargeClass(), detail.getItemKey().getItem().getCenterClass(),
                        detail.getItemKey().getItem().getSmallClass(),
                        // 待拣品数量
                        detail.getPlanQuantityOfMU() - detail.getAllocatedQuantity(),
                        // 待拣托数量
                        Math.ceil((detail.getPlanQuantityOfMU() - detail.getAllocatedQuantity())
                                / detail.getPackageUnit().getConvertFigure()), abcType});
        return putRackRules;
    }

    /**
     * 获取正常状况下根据上架策略查找的库位
     */

    private List<Location> getSortedLocationsByPutRackRule(MoveDocDetail detail, PutRackRule putRackRule, Boolean isLP) {
        // 根据上架策略从库位中查找可用库位
        String lpLimit = "";// 是否托盘
        // Pallet searches keep locations with a stowage pallet limit above zero; loose searches
        // keep those with none.
        if (isLP) {// 是/否装托盘
            lpLimit += " and location.stowage.lpLimit > 0 ";
        } else {
            lpLimit += " and location.stowage.lpLimit = 0 ";
        }
        // A rule position matches locations whose positionIds text contains the position id
        // wrapped in angle brackets; without a position only the rule's default location is
        // searched.
        if (putRackRule.getPosition() != null) {
            lpLimit += " and location.positionIds like '%<" + putRackRule.getPosition().getId() + ">%' ";
        } else {
            lpLimit += " and location.id = " + putRackRule.getDefaultLocation().getId();
        }
        StringBuffer hql = new StringBuffer();
        // Candidates must be enabled storage locations below both 100 percent and the stowage full
        // rate, free of count and inbound locks, and large enough in every stowage dimension that
        // is set (zero means no limit). Mixing must also allow the item: mixed items, an empty
        // location, the same item when lots may mix, or the same item and lot when neither may
        // mix.
        hql.append(" from Location location ").append(" where location.disabled = false ")
                .append(" and location.type = 'STORAGE' ")
                .append(" and location.usedRate < 100 and location.usedRate<stowage.fullRate ")
                .append(" and (location.countLock is null or location.countLock = '') ")
                .append(" and (location.inLock is null or location.inLock = '') ")
                // 长、宽、高要小于库位的容量
                .append(" and (location.stowage.length = 0 or location.stowage.length >= "
                        + detail.getPackageUnit().getLength() + ") ")
                .append(" and (location.stowage.width = 0 or location.stowage.width >= "
                        + detail.getPackageUnit().getWidth() + ") ")
                .append(" and (location.stowage.height = 0 or location.stowage.height >= "
                        + detail.getPackageUnit().getHeight() + ") ")
                .append(" and ( ")
                // 混放规则
                .append("  location.mixItem = true or (location.queuedQuantity=0 and location.totalQuantity=0)")
                .append("  or (location.mixItem = false and location.mixLot = true and (location.currentItem = "
                        + detail.getItem().getId()
                        + " or location.currentItem is null))")
                .append("  or (location.mixItem = false and location.mixLot = false and "
                        + "( (location.currentItem = "
                        + detail.getItem().getId()
                        + " and location.currentLot = "
                        + detail.getItemKey().getId()
                        + ")"
                        + "\t                                                            or ( location.currentItem is null and location.currentLot is null )))")
                .append(")").append(lpLimit);
        List<Location> locations = commonDao.findByQuery(hql.toString());
        // Lists of zero or one location are returned unsorted.
        if (locations != null && locations.size() > 1) {
            List<Location> res = new ArrayList<Location>();
            // Orders by sortIndex before bucketing, so each bucket keeps sortIndex order.
            ComparatorChain chain = new ComparatorChain();
            chain.addComparator(new BeanComparator("sortIndex"));
            Collections.sort(locations, chain);
            List<Location> emptyWraps = new ArrayList<Location>();
            List<Location> storeWraps = new ArrayList<Location>();
            List<Location> pickWraps = new ArrayList<Location>();

            // Locations with the picking status, the stock status, or anything else including
            // null, are split into pick, store and empty buckets.
            for (Location lw : locations) {
                if (lw.getStatus() != null && lw.getStatus().equals("拣货")) {
                    pickWraps.add(lw);
                } else if (lw.getStatus() != null && lw.getStatus().equals("存货")) {
                    storeWraps.add(lw);
                } else {
                    emptyWraps.add(lw);
                }
            }
            // Clears the query result; only the new list res is returned.
            locations.clear();
            // The put method names the bucket order, so EMPTY_STORE_PICK puts empty locations
            // first, then stock, then pick; unknown or null methods use pick, empty, store.
            if ("STORE_EMPTY_PICK".equals(putRackRule.getPutMethod())) {
                res.addAll(storeWraps);
                res.addAll(emptyWraps);
                res.addAll(pickWraps);
            } else if ("EMPTY_STORE_PICK".equals(putRackRule.getPutMethod())) {
                res.addAll(emptyWraps);
                res.addAll(storeWraps);
                res.addAll(pickWraps);
            } else if ("STORE_PICK_EMPTY".equals(putRackRule.getPutMethod())) {
                res.addAll(storeWraps);
                res.addAll(pickWraps);
                res.addAll(emptyWraps);

            } else if ("EMPTY_PICK_STORE".equals(putRackRule.getPutMethod())) {
                res.addAll(emptyWraps);
                res.addAll(pickWraps);
                res.addAll(storeWraps);

            } else if ("PICK_STORE_EMPTY".equals(putRackRule.getPutMethod())) {
                res.addAll(pickWraps);
                res.addAll(storeWraps);
                res.addAll(emptyWraps);
            } else {// 默认是PICK_EMPTY_STORE
                res.addAll(pickWraps);
                res.addAll(emptyWraps);
                res.addAll(storeWraps);
            }
            return res;
        }
        return locations;
    }

    /**
     * Builds an unsaved task copying item key, storage date, SOI and inventory status from the
     * detail, with the given ends, pallets and plan quantity; callers store it and reserve
     * inventory themselves.
     */
    private Task getTaskByTypeAndUK(MoveDocDetail detail, String type, Location srcLoc, Stock srcLP, Location dstLoc,
            Stock dstLP, PackageUnit packageUnit, double quantity) {
        Task newTask = (Task) EntityFactory.getEntity(Task.class);
        newTask.setCode(codeManager.generateTask());
        newTask.setType(type);
        newTask.setBillCode(detail.getMoveDoc().getCode());
        newTask.setItemKey(detail.getItemKey());
        newTask.setStorageDate(detail.getStorageDate());
        newTask.setSOI(detail.getSOI());
        newTask.setPackageUnit(packageUnit);
        newTask.setInventoryStatus(detail.getInventoryStatus());
        newTask.setSrcLoc(srcLoc);
        newTask.setSrcLP(srcLP);
        // Pallet codes are copied as text beside the stock references; a null pallet gives a null
        // code.
        newTask.setSrcLPCode(srcLP == null ? null : srcLP.getLP());
        newTask.setDstLoc(dstLoc);
        newTask.setDstLP(dstLP);
        newTask.setDstLPCode(dstLP == null ? null : dstLP.getLP());
        newTask.setPlanQuantityMU(quantity);
        newTask.setOrderDate(detail.getMoveDoc().getCreateDate());
        newTask.setMoveDocDetail(detail);

        // Registers the task on the detail so unallocate can later drop fully released tasks from
        // this collection.
        detail.getTasks().add(newTask);

        return newTask;
    }

    /**
     * 计算库位剩余可上架数量
     * 
     * @param location
     *            计算库位
     * @param packageUnit
     *            包装单位
     * @return
     */
    @Override
    public Double calculateLocationCanPutAwayQty(Location location, PackageUnit packageUnit) {

        // Returns free capacity in package units, or free pallet slots for pallet-limited
        // locations; call sites multiply by the convert figure when they need master units. A full
        // rate of zero or less counts as 100.
        double maxRate = location.getStowage().getFullRate();
        if (maxRate <= 0) {
            maxRate = 100;
        }
        double usedRate = location.getUsedRate();

        // Large start values mean a measure that the package unit or the stowage does not define
        // never limits the result; if none is defined the result stays at this value.
        double allowW = 999999999;// 换算成允许重量
        double allowV = 999999999;// 换算成允许体积
        double allowQ = 999999999;// 换算成允许主包装单位的数目
        double result = 999999999;// 根据以上三者选择最少值

        // 按重量算

        if (packageUnit.getWeight() > 0 && location.getStowage().getWeight() > 0) {
            // 可放数量 = 库位剩余百分率 * 库位承重 / 单位重量
            allowW = (maxRate - usedRate) / 100 * location.getStowage().getWeight() / packageUnit.getWeight();
        }

        // Example: full rate 90 and used 40 leave 50 percent; stowage weight 1000 with unit weight
        // 25 allows 20, volume 2 with unit volume 0.05 allows 20, quantity 30 allows 15, so the
        // result is 15.
        if (packageUnit.getVolume() > 0 && location.getStowage().getVolume() > 0) {
            allowV = (maxRate - usedRate) / 100 * location.getStowage().getVolume() / packageUnit.getVolume();
        }

        // Stowage quantity is scaled by the free share alone, with no division by a unit measure.
        if (packageUnit.getConvertFigure() > 0 && location.getStowage().getQuantity() > 0) {
            allowQ = (maxRate - usedRate) / 100 * location.getStowage().getQuantity();
        }

        // 按重量，体积，主包装单位的数目，最小值算出结果
        if (location.getStowage().getLpLimit() > 0) {// 托盘数限制=托盘数
            // Pallet-limited locations ignore weight, volume and quantity: limit 4 with 1 pallet
            // stored and 2 queued leaves 1.
            result = location.getStowage().getLpLimit() - location.getTotalLP() - location.getQueuedLP();
        } else {
            if (result > allowQ) {
                result = allowQ;
            }
            if (result > allowV) {
                result = allowV;
            }
            if (result > allowW) {
                result = allowW;
            }
        }

        // 根据数量进行四舍五入
        if (packageUnit.getPrecision() == 0) {
            // Precision 0 rounds to a whole number, so 14.6 becomes 15; otherwise the package
            // unit's precision applies.
            result = Math.round(result);
        } else {
            result = DoubleUtils.formatByPrecision(result, packageUnit.getPrecision());
        }
        return result;
    }

    /**
     * Returns false when a location takes one item only and already holds another item, or takes
     * one item and one lot and holds a different item or lot; a non-mixing location holding item 7
     * rejects item 8. Empty and item-mixing locations pass.
     */
    private boolean checkMixRule(Location loc, Long itemId, Long lot) {
        if (loc.isMixLot() && (!loc.isMixItem()) && loc.getCurrentItem() != null) {// 混批次
            if (!itemId.equals(loc.getCurrentItem())) {
                // 如果不同件号货物无法存放
                return false;
            }
        }
        if ((!loc.isMixLot()) && (!loc.isMixItem())
                && ((loc.getCurrentItem() != null && !itemId.equals(loc.getCurrentItem())) || (loc
                .getCurrentLot() != null && !lot.equals(loc.getCurrentLot())))) {
            return false;
        }

        return true;
    }

    /*
     * 取消分配
     */
    @Override
    public void unallocate(MoveDoc moveDoc) {
        // Only documents in ALLOCATE status are reversed; any other status returns with no change.
        if (!"ALLOCATE".equals(moveDoc.getStatus())) {
            return;
        }

        // Only tasks with unmoved quantity are loaded; already moved quantity stays in place.
        List<Task> tasks = commonDao
                .findByQuery("FROM Task task WHERE task.moveDocDetail.moveDoc.id = " + moveDoc.getId()
                        + " AND (task.planQuantityMU-task.movedQuantityMU) > 0");
        for (Task task : tasks) {
            double quantity = task.getPlanQuantityMU() - task.getMovedQuantityMU();
            if (quantity > 0) {
                // Inventory is released before task.unallocateMove because unAllocateInventory
                // computes the release from the task's plan minus moved quantity, which would read
                // zero afterwards.
                unAllocateInventory(task);
                // Cross-dock tasks also return the quantity to their pick ticket line.
                if ("MV_CROSS".equals(task.getType()) && task.getPickTicketDetail() != null) {
                    task.getPickTicketDetail().unallocateCross(quantity);
                }
                task.unallocateMove(quantity);
                // Tasks with no plan left are removed from the detail; partly moved tasks stay
                // with their moved part.
                if (task.getPlanQuantityMU() == 0) {
                    task.getMoveDocDetail().getTasks().remove(task);
                }
                // The destination pallet record held by the task is deleted along with the
                // released quantity.
                if (task.getDstLP() != null) {
                    commonDao.delete(task.getDstLP());

                }
            }
        }
        // The document goes back to OPEN so it can be allocated again.
        moveDoc.setStatus("OPEN");
        commonDao.store(moveDoc);

    }

    /**
     * Finds the one source Inventory matching the task's location, package unit, pallet, status,
     * storage date and SOI, and queues the task's plan quantity on it toward the destination
     * location and pallet; the task must have a source location.
     */
    private void allocateInventory(Task task) {

        // 分配库存
        ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(),
                task.getItemKey());

        Inventory srcInv = itemKeyInventory.getInventory(task.getSrcLoc(), task.getPackageUnit(), task.getSrcLP(),
                task.getInventoryStatus(), task.getStorageDate(), task.getSOI());

        srcInv.allocate(task.getPlanQuantityMU(), task.getDstLoc(), task.getDstLP());
    }

    /**
     * Releases the task's unmoved quantity across matching queued inventories of the same item key
     * in the source warehouse, taking each one's queue until none is left.
     */
    private void unAllocateInventory(Task task) {
        List<Inventory> invs = new ArrayList<Inventory>();
        // 取消分配库存
        ItemKeyInventory iki = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(), task.getItemKey());
        // Iterates a separate list holding the inventories, so changes made by unallocate do not
        // touch the list being looped.
        invs.addAll(iki.getInventories());

        double toBeUnallocateQty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
        for (Inventory inv : invs) {
            // A match needs queued quantity, the same source location, both pallets null or the
            // same pallet id, and the same storage day, SOI and status.
            if (inv.getQueuedQuantity() > 0 && inv.getLocation().getId().equals(task.getSrcLoc().getId())
                    && (task.getSrcLP() == null && inv.getLP() == null
                    || inv.getLP() != null && task.getSrcLP() != null && inv.getLP().getId().equals(task.getSrcLP().getId()))
                    && sdf.format(inv.getStorageDate()).equals(sdf.format(task.getStorageDate()))
                    && inv.getSOI().equals(task.getSOI()) && inv.getStatus().equals(task.getInventoryStatus())) {
                // Example: 50 to release, a first match queued 30 releases 30 leaving 20; a second
                // queued 40 releases the last 20 and the remainder becomes 0.
                if (toBeUnallocateQty <= inv.getQueuedQuantity()) {
                    inv.unallocate(toBeUnallocateQty, task.getDstLoc(), task.getDstLP());
                    toBeUnallocateQty = 0;
                    continue;
                }
                double queuedQty = inv.getQueuedQuantity();
                inv.unallocate(queuedQty, task.getDstLoc(), task.getDstLP());
                toBeUnallocateQty -= queuedQty;
            }
        }
    }

    /**
     * 批量生成stock
     * 
     * @param detail
     * @param location
     * @param taskType
     * @param fullLPQuantity
     * @param lpQuantity
     * @param itemQuantity
     */
    private void createStockByDetail(MoveDocDetail detail, Location location, String taskType, double fullLPQuantity,
            int lpQuantity, double itemQuantity, double tierQty, double stackHighQty) {
        // Creates lpQuantity pallets at the location, each with its own task; with a source pallet
        // the detail's pallet is reused as it is and not stored again.
        for (int i = 1; i <= lpQuantity; i++) {
            // 生成stock
            Stock stock = (Stock) EntityFactory.getEntity(Stock.class);
            if (detail.getSrcLP() != null) {
                stock = detail.getSrcLP();
            } else {
                // 直接入DB
                stock.setWarehouse(location.getWarehouse());
                stock.setLocation(location);
                stock.setLP(codeManager.generateLP(location.getWarehouse().getCode()));
                stock.setType("PALLET");
                // Each new pallet takes a full load or what is left: full 48, three pallets and
                // 120 give 48, 48 and 24.
                if (itemQuantity <= fullLPQuantity) {
                    stock.setItemQty(itemQuantity);
                } else {
                    stock.setItemQty(fullLPQuantity);
                }

                // Weight and volume scale with the pallet's item quantity.
                stock.setWeight(stock.getItemQty() * detail.getPackageUnit().getWeight());
                stock.setVolume(stock.getItemQty() * detail.getPackageUnit().getVolume());
                stock.setLocationIndex(0);
                stock.setEnabled(true);
                stock.setInventoryQty(0.0);
                stock.setTierQty(tierQty);
                stock.setStackHighQty(stackHighQty);
                stock.setType("PALLET");
                // Stored before the task is built so the task references a saved stock.
                commonDao.store(stock);
            }

            // 生成移库任务
            Task task = this.getTaskByTypeAndUK(detail, taskType, detail.getSrcLoc(), detail.getSrcLP(), location,
                    stock, detail.getPackageUnit(), stock.getItemQty());

            commonDao.store(task);
            // Each pallet's task marks the detail and queues source inventory for its own
            // quantity.
            detail.allocate(task.getPlanQuantityMU());
            this.allocateInventory(task);

            // Lowers the quantity left for the remaining pallets.
            itemQuantity -= stock.getItemQty();
        }

    }

    /**
     * Allocates to a chosen location a quantity given in the passed package unit, as one task with
     * no capacity check.
     */
    @Override
    public void manualAllocatebyLocation(MoveDocDetail detail, Location location, PackageUnit packageUnit,
            double toBeMovedQty) {
        // Converted to master units: 3 units with convert figure 12 become 36; zero or negative
        // input does nothing.
        toBeMovedQty = toBeMovedQty * packageUnit.getConvertFigure();
        if (toBeMovedQty <= 0) {
            return;
        }
        // Asking for more than the detail still needs throws a BusinessException before any task
        // is made.
        if (detail.getPlanQuantityOfMU() - detail.getAllocateQuantity() < toBeMovedQty) {
            throw new BusinessException("moveQuantity.is.big");
        }
        String taskType = getTaskTypeByBillType(detail.getMoveDoc().getBillType());
        // 生成移库任务
        Task task = this.getTaskByTypeAndUK(detail, taskType, detail.getSrcLoc(), detail.getSrcLP(), location,
                detail.getDstLP(), packageUnit, toBeMovedQty);
        // Stored and the detail marked before source inventory is queued toward the chosen
        // location.
        commonDao.store(task);
        detail.allocate(toBeMovedQty);

        // 分配库存
        if (task != null) {
            ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(task.getSrcLoc().getWarehouse(),
                    task.getItemKey());
            Inventory srcInv = itemKeyInventory.getInventory(task.getSrcLoc(), detail.getPackageUnit(),
                    task.getSrcLP(), task.getInventoryStatus(), task.getStorageDate(), task.getSOI());
            srcInv.allocate(task.getPlanQuantityMU(), location, task.getDstLP());
        }
    }

    // 按指定库存分配上架库位
    @Override
    public String allocateByDetailAndInventory(MoveDocDetail detail, Inventory inventory, double quantity) {
        // Allocates a given quantity from one given inventory using loose put-rack rules only, and
        // returns the accumulated error text instead of throwing.
        String taskType = getTaskTypeByBillType(detail.getMoveDoc().getBillType());
        List<PutRackRule> putRackRules = getPutRackRules(detail, false);
        if (putRackRules.size() < 1) {
            allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到上架策略;";
            return allocateErrMsg;
        }

        // Each rule's result is subtracted from quantity; the loop ends at zero or when rules run
        // out.
        for (PutRackRule putRackRule : putRackRules) {
            // 按上架策略优先级分配库位
            quantity -= allocateDetailByInventory(detail, putRackRule, taskType, inventory, quantity);
            if (quantity <= 0) {
                // 单据明细数量分配完
                break;
            }
        }
        // Anything left after all rules adds a message that replenishment location space is short
        // for the item.
        if (quantity > 0) {
            allocateErrMsg += detail.getItem().getCode() + "货品补货库位空间不足;";
        }
        return allocateErrMsg;
    }

    /**
     * Greedy fill over the rule's loose candidates: each location with free capacity gets a task
     * for the smaller of its capacity and what is left, sourced from the given inventory.
     */
    private double allocateDetailByInventory(MoveDocDetail detail, PutRackRule putRackRule, String taskType,
            Inventory inventory, double quantity) {

        List<Location> wraps = new ArrayList<Location>();

        wraps = this.getSortedLocationsByPutRackRule(detail, putRackRule, false);

        double toBeMovedQty = quantity;
        double allocatedQty = 0;
        if (wraps.size() < 1) {
            allocateErrMsg += "货物 " + detail.getItem().getCode() + " 未找到合适库位(散货上架);";
            return allocatedQty;
        }
        for (Location locationWrap : wraps) {
            if (toBeMovedQty <= 0) {
                break;
            }
            // The detail's own source location is skipped as a destination.
            if (detail.getSrcLoc() != null && detail.getSrcLoc().equals(locationWrap)) {
                continue;
            }
            // Capacity in package units times the convert figure gives master units, comparable
            // with the remaining quantity.
            double leftQty = this.calculateLocationCanPutAwayQty(locationWrap, detail.getPackageUnit())
                    * detail.getPackageUnit().getConvertFigure();
            if (leftQty > 0) {
                Task task = null;

                if (leftQty >= toBeMovedQty) {
                    task = getTaskByTypeAndUK(detail, taskType, inventory, locationWrap, detail.getDstLP(),
                            toBeMovedQty);
                } else {
                    task = getTaskByTypeAndUK(detail, taskType, inventory, locationWrap, detail.getDstLP(), leftQty);
                }

                allocatedQty += task.getPlanQuantityMU();

                toBeMovedQty -= task.getPlanQuantityMU();
                commonDao.store(task);
                detail.allocate(task.getPlanQuantityMU());
                // Reserves directly on the given inventory instead of looking one up as
                // allocateInventory does.
                inventory.allocate(task.getPlanQuantityMU(), task.getDstLoc(), task.getDstLP());
            }
        }

        return allocatedQty;
    }

    /**
     * Builds an unsaved task from the given inventory's item key, storage date, SOI, package unit,
     * location and pallet, with inventory status from the detail; unlike the other builder it does
     * not add the task to the detail's task collection or set pallet codes.
     */
    private Task getTaskByTypeAndUK(MoveDocDetail detail, String type, Inventory inventory, Location dstLoc,
            Stock dstLP, double quantity) {
        Task newTask = (Task) EntityFactory.getEntity(Task.class);
        newTask.setCode(codeManager.generateTask());
        newTask.setType(type);
        newTask.setBillCode(detail.getMoveDoc().getCode());
        newTask.setMoveDocDetail(detail);

        newTask.setItemKey(inventory.getItemKeyInventory().getItemKey());
        newTask.setStorageDate(inventory.getStorageDate());
        newTask.setSOI(inventory.getSOI());
        newTask.setPackageUnit(inventory.getPackageUnit());
        newTask.setInventoryStatus(detail.getInventoryStatus());
        newTask.setSrcLoc(inventory.getLocation());
        newTask.setSrcLP(inventory.getLP());
        newTask.setDstLoc(dstLoc);
        newTask.setDstLP(dstLP);
        newTask.setPlanQuantityMU(quantity);
        newTask.setOrderDate(detail.getMoveDoc().getCreateDate());

        return newTask;
    }

    /**
     * 摆货上架——托上架（更改库存对象和创建移动任务）
     * 
     * @parameter loccations 上架库位 detail 明细 toBeMovedQty 分配数量 allocatedQty 已分配数量
     * @return 包含 allocatedQty 已分配数量、toBeMovedQty 剩余数量的map
     */

    private Map<String, Double> putawayItemByLocationsAndLP(List<Location> loccations, MoveDocDetail detail,
            double toBeMovedQty, double allocatedQty, String taskType, double atLeastLPQty) {

        // Builds pallets over the candidates in order and returns the allocated total and
        // remainder, possibly before the last candidate.
        Map<String, Double> map = new HashMap<String, Double>();
        // 拼托判断
        for (Location locationWrap : loccations) {
            if (toBeMovedQty <= 0) {
                // 单据明细数量全部分配
                break;
            }
            // Returns as soon as the remainder is below the minimum pallet quantity, leaving it
            // for loose putaway by the caller.
            if (atLeastLPQty > 0 && toBeMovedQty < atLeastLPQty) {
                // 小于零散的数量
                map.put("allocatedQty", allocatedQty);
                map.put("toBeMovedQty", toBeMovedQty);
                return map;
            }

            // Picks a pallet format fitting the location's stowage height; it can be null.
            LPFormat lpFormat = detail.getPackageUnit().getFitLPFormat(locationWrap.getStowage().getHeight());

            // For pallet-limited locations this is free pallet slots; the int conversion drops any
            // fraction.
            int allowLPCount = this.calculateLocationCanPutAwayQty(locationWrap, detail.getPackageUnit()).intValue();
            if (allowLPCount <= 0) {
                // 不允许放托盘
                continue;
            }

            // 按托存放
            if (detail.getSrcLP() != null) {// 整托存放
                // A detail already on a pallet moves as one whole pallet to the first location
                // with room, and the method returns right after it.
                createStockByDetail(detail, locationWrap, taskType, detail.getSrcLP().getItemQty(), 1, detail
                        .getSrcLP().getItemQty(), lpFormat == null ? 0 : lpFormat.getTierQty().intValue(),
                        lpFormat == null ? 0 : lpFormat.getStackHighQty().intValue());
                toBeMovedQty -= detail.getSrcLP().getItemQty();
                allocatedQty += detail.getSrcLP().getItemQty();
                map.put("allocatedQty", allocatedQty);
                map.put("toBeMovedQty", toBeMovedQty);
                return map;
            } else {// 小数量生成托盘存放

                double lpFullQty = 0;
                // Locations with no format, or a format whose tier, stack height and height are
                // all zero, are skipped.
                if (lpFormat != null
                        && (lpFormat.getTierQty().intValue() != 0 || lpFormat.getStackHighQty().intValue() != 0
                        || lpFormat.getHeight() != 0)) {
                    // Full pallet in master units: tier 4 times stack height 3 times convert
                    // figure 2 is 24.
                    lpFullQty = lpFormat.getTierQty().intValue() * lpFormat.getStackHighQty().intValue()
                            * detail.getPackageUnit().getConvertFigure();
                    if (lpFullQty <= 0) {
                        continue;
                    }
                    // Example with full 24 and minimum 10: remainder 60 needs ceil(60/24)=3
                    // pallets and its leftover 12 is not below 10, so 3 stay; remainder 50 leaves
                    // 2, below 10, so the count drops to 2, building 48 and leaving 2 for loose
                    // putaway.
                    int lpCnt = Double.valueOf(Math.ceil(toBeMovedQty / lpFullQty)).intValue();
                    if ((toBeMovedQty % lpFullQty) > 0 && (toBeMovedQty % lpFullQty) < atLeastLPQty) {
                        // 数量加起来小于拼托数量情况下，取足整额，剩余部分计算后段
                        lpCnt--;
                    }
                    // Capped by free pallet slots: with only 2 slots, 3 pallets become 2.
                    if (lpCnt > allowLPCount) {// 能放盘的数量
                        lpCnt = allowLPCount;
                    }
                    if (lpCnt <= 0) {
                        continue;
                    }
                    // 托盘上数量
                    double itemQty = lpCnt * lpFullQty;
                    // 生成lp
                    if (itemQty > toBeMovedQty) {
                        itemQty = toBeMovedQty;
                    }
                    // createStockByDetail splits itemQty into pallets of at most lpFullQty each.
                    createStockByDetail(detail, locationWrap, taskType, lpFullQty, lpCnt, itemQty,
                            lpFormat.getTierQty().intValue(), lpFormat.getStackHighQty().intValue());
                    toBeMovedQty -= itemQty;
                    allocatedQty += itemQty;
                }
            }
        }
        map.put("allocatedQty", allocatedQty);
        map.put("toBeMovedQty", toBeMovedQty);
        return map;
    }

    /**
     * 按明细上架，根据上架策略，选择的库位，循环找到放货的库位（铺货、托上架通用）
     * 
     * @parameter loccations 上架库位 detail 明细 toBeMovedQty 分配数量 allocatedQty 已分配数量
     * @return 包含 allocatedQty 已分配数量、toBeMovedQty 剩余数量的map
     */
    private Map<String, Double> putawayItemByLocations(List<Location> loccations, MoveDocDetail detail,
            double toBeMovedQty, double allocatedQty, String taskType) {

        // Greedy loose fill over the candidates in order. Example: remainder 100, a first location
        // with 5 package units free at convert figure 12 gets a 60 task; a next one with 120 free
        // gets 40.
        for (Location locationWrap : loccations) {
            if (toBeMovedQty <= 0) {
                // 单据明细数量全部分配
                break;
            }
            // The detail's own source location is never used as a destination.
            if (detail.getSrcLoc() != null && detail.getSrcLoc().equals(locationWrap)) {
                continue;
            }
            double leftQty = this.calculateLocationCanPutAwayQty(locationWrap, detail.getPackageUnit())
                    * detail.getPackageUnit().getConvertFigure();
            if (leftQty > 0) {
                Task task = null;

                if (leftQty >= toBeMovedQty) {
                    task = getTaskByTypeAndUK(detail, taskType, detail.getSrcLoc(), detail.getSrcLP(), locationWrap,
                            detail.getDstLP(), detail.getPackageUnit(), toBeMovedQty);
                } else {
                    task = getTaskByTypeAndUK(detail, taskType, detail.getSrcLoc(), detail.getSrcLP(), locationWrap,
                            detail.getDstLP(), detail.getPackageUnit(), leftQty);
                }
                detail.allocate(task.getPlanQuantityMU());
                allocatedQty += task.getPlanQuantityMU();
                toBeMovedQty -= task.getPlanQuantityMU();
                commonDao.store(task);
                this.allocateInventory(task);
            }
        }
        // The map returns both the running allocated total and the remainder.
        Map<String, Double> map = new HashMap<String, Double>();
        map.put("allocatedQty", allocatedQty);
        map.put("toBeMovedQty", toBeMovedQty);
        return map;
    }

    /**
     * First tries the column (zone, aisle, line, col) of a replenishment location from the item's
     * supply rules; then, if the rule has a vertical position, empty locations in columns of
     * rule-position locations already holding the item; last, the column of the first
     * rule-position location that yields results. Returns null when none is found and needs the
     * rule's position set.
     */
    @SuppressWarnings("unchecked")
    private List<Location> verticalAutoMove(PutRackRule putRackRule, MoveDocDetail detail) {

        // 存在货物补货策略
        List<ItemSupplyRule> isrs = commonDao.findByNamedQuery("getItemSupplyRule",
                new String[]{"warehouseId", "itemId"},
                new Object[]{WarehouseHolder.getWarehouse().getId(), detail.getItem().getId()});
        // The first supply rule whose column query returns locations decides the result; later
        // rules are not read.
        if (isrs.size() > 0) {
            for (ItemSupplyRule isr : isrs) {
                // 同垂直列上可放该货物的库位
                Location srcLoc = isr.getReplenishmentLocation();
                List<Location> loccations = commonDao.findByNamedQuery("getOtherLocations",
                        new String[]{"warehouseId", "zoneId", "itemId", "aisle", "line", "col", "locId"},
                        new Object[]{WarehouseHolder.getWarehouse().getId(), srcLoc.getZone().getId(),
                                detail.getItem().getId(), srcLoc.getAisle(), srcLoc.getLine(), srcLoc.getCol(),
                                srcLoc.getId()});
                if (loccations.size() > 0) {
                    return this.getSortedLocationsByVertivalAutoMove(loccations, putRackRule);
                }
            }
        }
        // 补货策略未找到库位时，在上架策略库位的同垂直位置上查找合适的库位
        List<Location> tempSuitLocations = new ArrayList<Location>();

        // All enabled, unlocked storage locations in the rule's position; reused by both later
        // stages.
        List<Location> tempLoc = commonDao.findByQuery("from Location loc where loc.disabled = false and loc.type='"
                + "STORAGE" + "' and (loc.countLock is null or loc.countLock = '')"
                + " and (loc.inLock is null or loc.inLock = '')"
                + " and loc.warehouse.id  = " + WarehouseHolder.getWarehouse().getId()
                + " and loc.positionIds like '%<" + putRackRule.getPosition().getId() + ">%'");

        if (putRackRule.getVerticalPosition() != null) {// 优先选择A库位固定存放A货物

            // Locations of the vertical position that already hold inventory of this item.
            List<Location> tempVerticalLoc = commonDao.findByQuery("from Location loc where "
                    + "loc.disabled = false and loc.type='"
                    + "STORAGE"
                    + "' "
                    + " and (loc.countLock is null or loc.countLock = '')"
                    + " and (loc.inLock is null or loc.inLock = '')"
                    + " and loc.warehouse.id  = "
                    + WarehouseHolder.getWarehouse().getId()
                    // 已存放该货物的库位
                    + " and (select count(*) from Inventory inv where inv.location.id = loc.id "
                    + "and inv.itemKeyInventory.itemKey.item.id= " + detail.getItem().getId() + ")>0"
                    + " and loc.positionIds like '%<" + putRackRule.getVerticalPosition().getId() + ">%'");
            // 同一垂直面上的空库位
            for (Location location : tempLoc) {
                // Only rule-position locations also in that set have their column searched;
                // matching relies on Location equality.
                if (tempVerticalLoc.contains(location)) {
                    // Empty means no quantity and no pallets; the location itself is excluded.
                    String hql = "from Location loc where loc.disabled = false and loc.type='" + "STORAGE"
                            + "' "
                            + " and (loc.countLock is null or loc.countLock = '')"
                            + " and (loc.inLock is null or loc.inLock = '')"
                            + " and loc.warehouse.id  = "
                            + WarehouseHolder.getWarehouse().getId() + " and loc.zone.id = " + location.getZone().getId()
                            + " and loc.totalQuantity = 0 and loc.totalLP = 0" + " and loc.aisle = " + location.getAisle()
                            + " and loc.line = " + location.getLine() + " and loc.col = " + location.getCol()
                            + " and loc.id != " + location.getId();
                    List<Location> loccations = commonDao.findByQuery(hql);
                    tempSuitLocations.addAll(loccations);
                }
            }
            // Columns from all matching locations are merged before sorting.
            if (tempSuitLocations.size() > 0) {
                return this.getSortedLocationsByVertivalAutoMove(tempSuitLocations, putRackRule);
            }
        }

        // Sorted first so columns are tried in put-method order.
        tempLoc = this.getSortedLocationsByVertivalAutoMove(tempLoc, putRackRule);
        for (Location location : tempLoc) {
            List<Location> loccations = commonDao.findByNamedQuery("getOtherLocations",
                    new String[]{"warehouseId", "zoneId", "itemId", "aisle", "line", "col", "locId"},
                    new Object[]{WarehouseHolder.getWarehouse().getId(), location.getZone().getId(),
                            detail.getItem().getId(), location.getAisle(), location.getLine(), location.getCol(),
                            location.getId()});
            if (loccations.size() > 0) {
                // 只保留第一个找到合适库位的垂直列
                tempSuitLocations.addAll(loccations);
                break;
            }
        }
        if (tempSuitLocations.size() > 0) {
            return this.getSortedLocationsByVertivalAutoMove(tempSuitLocations, putRackRule);
        }
        // Callers treat null as no candidates.
        return null;
    }

    // 寻找相邻的库位
    private double getNeighborLocations(PutRackRule putRackRule, List<Location> wraps, MoveDocDetail detail,
            double toBeMovedQty, double allocatedQty, String taskType, double atLeastLPQty) {
        // 寻找上次推荐库位相邻的库位
        StringBuffer sbf = new StringBuffer();
        // Collects the ids of locations already tried so the query leaves them out.
        for (Location loc : wraps) {
            sbf.append(loc.getId()).append(",");
        }
        String tempChar = sbf.toString();
        // Drops the trailing comma; needs at least one tried location, which holds because callers
        // only reach here after a non-empty candidate list.
        tempChar = tempChar.substring(0, tempChar.length() - 1);
        // 搜索同Position的其他库位，剔除补货库位和已推荐过的库位
        String hql = "from Location loc where loc.disabled = false and loc.type='" + "STORAGE" + "' "
                + " and (loc.countLock is null or loc.countLock = '')"
                + " and (loc.inLock is null or loc.inLock = '')"
                + " and loc.warehouse.id  = "
                + WarehouseHolder.getWarehouse().getId() + " and loc.positionIds like '%<"
                + putRackRule.getPosition().getId() + ">%'"
                // 不在垂直位置中的
                + (putRackRule.getVerticalPosition() == null ? "" : " and loc.positionIds not like '%<"
                        + putRackRule.getVerticalPosition().getId() + ">%'")
                // 同一货物的
                + " and ((select count(*) from Inventory inv where inv.location.id = loc.id "
                + "and inv.itemKeyInventory.itemKey.item.id= " + detail.getItem().getId() + ")>0"
                // 或者是空库位
                + " or (loc.totalQuantity = 0 and loc.totalLP = 0))" + " and loc.id not in "
                + "(select isr.replenishmentLocation.id from ItemSupplyRule isr where isr.warehouse.id = "
                + WarehouseHolder.getWarehouse().getId() + " and isr.item.id = " + detail.getItem().getId()
                + " and isr.replenishmentLocation.id is not null)" + " and loc.id not in (" + tempChar + ")";
        // Candidates lie in the rule's position, outside its vertical position when one is set,
        // either holding this item or empty, and are not a replenishment location of this item.
        List<Location> tempLoc = commonDao.findByQuery(hql);
        if (tempLoc.size() > 0) {
            Map<String, Double> map1 = new HashMap<String, Double>();
            // The pallet or loose path is chosen by the package unit's pallet flag, not by which
            // caller asked.
            if (detail.getPackageUnit().isAllowLP()) {
                map1 = this.putawayItemByLocationsAndLP(tempLoc, detail, toBeMovedQty, allocatedQty, taskType,
                        atLeastLPQty);
            } else {
                map1 = this.putawayItemByLocations(tempLoc, detail, toBeMovedQty, allocatedQty, taskType);
            }
            // Only the allocated total is taken back; the remainder in the map is dropped.
            allocatedQty = map1.get("allocatedQty");
        }
        return allocatedQty;
    }

    /**
     * Same bucket order by put method as getSortedLocationsByPutRackRule, but sorts by status
     * first, with a NullComparator for null statuses, then by sortIndex, and sorts even
     * single-element lists.
     */
    private List<Location> getSortedLocationsByVertivalAutoMove(List<Location> locations, PutRackRule putRackRule) {

        List<Location> res = new ArrayList<Location>();
        ComparatorChain chain = new ComparatorChain();
        chain.addComparator(new BeanComparator("status", new NullComparator()));
        chain.addComparator(new BeanComparator("sortIndex"));
        Collections.sort(locations, chain);
        List<Location> emptyWraps = new ArrayList<Location>();
        List<Location> storeWraps = new ArrayList<Location>();
        List<Location> pickWraps = new ArrayList<Location>();

        for (Location lw : locations) {
            if ("拣货".equals(lw.getStatus())) {
                pickWraps.add(lw);
            } else if ("存货".equals(lw.getStatus())) {
                storeWraps.add(lw);
            } else {
                emptyWraps.add(lw);
            }
        }
        // Clears the caller's list; callers use only the returned list.
        locations.clear();
        // Same order table: the first named bucket comes first, and unknown or null methods give
        // pick, empty, store.
        if ("STORE_EMPTY_PICK".equals(putRackRule.getPutMethod())) {
            res.addAll(storeWraps);
            res.addAll(emptyWraps);
            res.addAll(pickWraps);
        } else if ("EMPTY_STORE_PICK".equals(putRackRule.getPutMethod())) {
            res.addAll(emptyWraps);
            res.addAll(storeWraps);
            res.addAll(pickWraps);
        } else if ("STORE_PICK_EMPTY".equals(putRackRule.getPutMethod())) {
            res.addAll(storeWraps);
            res.addAll(pickWraps);
            res.addAll(emptyWraps);

        } else if ("EMPTY_PICK_STORE".equals(putRackRule.getPutMethod())) {
            res.addAll(emptyWraps);
            res.addAll(pickWraps);
            res.addAll(storeWraps);

        } else if ("PICK_STORE_EMPTY".equals(putRackRule.getPutMethod())) {
            res.addAll(pickWraps);
            res.addAll(storeWraps);
            res.addAll(emptyWraps);
        } else {// 默认是PICK_EMPTY_STORE
            res.addAll(pickWraps);
            res.addAll(emptyWraps);
            res.addAll(storeWraps);
        }
        return res;
    }

}
