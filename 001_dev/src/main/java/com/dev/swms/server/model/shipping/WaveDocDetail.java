/*
 * Keeps one wave-document line: its demand, allocated and picked counts for one item, plus the
 * move tasks that bring allocated stock to the wave's prepare-goods location. Pick-ticket lines
 * add demand through addPickTicketDetail, and deletePickTicketDetail takes it away; each converts
 * the ticket's unpicked amount into this line's unit and master unit. allocate then reserves
 * master-unit quantity and creates one task per call, while unallocate and pickConfirm adjust
 * counters and pass the change on to the parent WaveDoc. waveDoc must be set before any of these
 * calls, and packageUnit before addQuantity, unallocate or pickConfirm, since they read from both.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 拣货单明细
 */
public class WaveDocDetail extends AbstractMoveDocDetail {

	private static final long serialVersionUID = 1L;
	private WaveDoc waveDoc;// 出库单
    private PickTicket pickTicket; // 拣货单
    private Item item; // 物料

    private NewLotInfo newLotInfo; // 批属性1
    private double orderQuantity; // 需求量
    /**
     * Demand in master units, accumulated as unit quantity times the package unit's convertFigure;
     * allocate checks against it and getUnallocateQuantity subtracts from it.
     */
    private double orderQtyOfMasterUnit; // 需求量按主单位算
    /**
     * Held in master units, since allocate adds to it and compares the sum with
     * orderQtyOfMasterUnit.
     */
    private double allocatedQuantity; // 已分配数量
    private double pickedQuantity; // 已拣数量
    private double billAllocatedQuantity; // 已分配数量
    private PackageUnit packageUnit;// 包装单位

    private Set<Task> tasks; // 作业任务
    private String applyDoc; // 申请单号（引用字段）
    private Long applyDocDetailId; // 申请单明细ID（引用字段）

    private Date storageDate; // 入库日期
    private String SOI; // SOI序列号

    /**
     * 入库日期
     */
    @Override
    public Date getStorageDate() {
        return storageDate;
    }

    /**
     * 设置入库日期
     */
    public void setStorageDate(Date storageDate) {
        this.storageDate = storageDate;
    }

    /**
     * SOI序列号
     */
    @Override
    public String getSOI() {
        return SOI;
    }

    /**
     * 设置SOI序列号
     */
    public void setSOI(String soi) {
        SOI = soi;
    }

    /**
     * 申请单号（引用字段）
     */
    public String getApplyDoc() {
        return applyDoc;
    }

    /**
     * 设置申请单号（引用字段）
     */
    @Override
    public void setApplyDoc(String applyDoc) {
        this.applyDoc = applyDoc;
    }

    /**
     * 申请单明细ID（引用字段）
     */
    public Long getApplyDocDetailId() {
        return applyDocDetailId;
    }

    /**
     * 设置申请单明细ID（引用字段）
     */
    @Override
    public void setApplyDocDetailId(Long applyDocDetailId) {
        this.applyDocDetailId = applyDocDetailId;
    }


    /**
     * 批属性
     */
    @Override
    public NewLotInfo getNewLotInfo() {
        return newLotInfo;
    }

    /**
     * 设置批属性
     */
    public void setNewLotInfo(NewLotInfo newLotInfo) {
        this.newLotInfo = newLotInfo;
    }

    /**
     * 已经分配的数量
     */
    @Override
    public double getAllocatedQuantity() {
        return allocatedQuantity;
    }

    /**
     * 设置已经分配的数量
     */
    @Override
    public void setAllocatedQuantity(double allocatedQuantity) {
        this.allocatedQuantity = allocatedQuantity;
    }

    /**
     * 从提单已经分配的数量
     */
    public double getBillAllocatedQuantity() {
        return billAllocatedQuantity;
    }

    /**
     * 设置从提单已经分配的数量
     */
    public void setBillAllocatedQuantity(double billAllocatedQuantity) {
        this.billAllocatedQuantity = billAllocatedQuantity;
    }

    /**
     * 物料
     */
    @Override
    public Item getItem() {
        return item;
    }

    /**
     * 设置物料
     */
    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * 包装单位
     */
    @Override
    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    /**
     * 设置包装单位
     */
    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    /**
     * 拣货数量
     */
    @Override
    public double getPickedQuantity() {
        return pickedQuantity;
    }

    /**
     * 设置拣货数量
     */
    @Override
    public void setPickedQuantity(double pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

    public PickTicket getPickTicket() {
        return pickTicket;
    }

    public void setPickTicket(PickTicket pickTicket) {
        this.pickTicket = pickTicket;
    }

    /**
     * 作业任务
     */
    @Override
    public Set<Task> getTasks() {
        return tasks;
    }

    public void setTasks(Set<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * 出库单
     */
    public WaveDoc getWaveDoc() {
        return waveDoc;
    }

    /**
     * 设置出库单
     */
    public void setWaveDoc(WaveDoc waveDoc) {
        this.waveDoc = waveDoc;
    }

    /**
     * 需求量转成以主单位为单位
     */
    public double getOrderQtyOfMasterUnit() {
        return orderQtyOfMasterUnit;
    }

    /**
     * 设置需求量转成以主单位为单位
     */
    public void setOrderQtyOfMasterUnit(double orderQtyOfMasterUnit) {
        this.orderQtyOfMasterUnit = orderQtyOfMasterUnit;
    }

    /**
     * 需求量
     */
    @Override
    public double getOrderQuantity() {
        return orderQuantity;
    }

    /**
     * 设置需求量
     */
    @Override
    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

 

    /**
     * 预分配数量,返回以主单位计的需求量
     */
    @Override
    public double getPreAllocatedQuantity() {
        // Pre-allocation is reported as the whole master-unit demand, and the setter below ignores
        // its argument.
        return orderQtyOfMasterUnit;
    }

    /**
     * 设置已经预分配的数量,出库单明细不支持
     */
    @Override
    public void setPreAllocatedQuantity(double preAllocatedQuantity) {

    }

    /**
     * 出库发货数量
     */
    @Override
    public double getShippedQuantity() {
        // Shipped quantity is always reported as zero here, and the setter below stores nothing.
        return 0;
    }

    /**
     * 设置出库发货数量
     */
    @Override
    public void setShippedQuantity(double shippedQuantity) {

    }

    @Override
    public AbstractMoveDoc getAbstractMoveDoc() {
        // Gives shared move-document code the parent wave document.
        return getWaveDoc();
    }

    /**
     * 获取未分配的数量
     */
    @Override
    public double getUnallocateQuantity() {
        // Example: demand 100 MU with 30 allocated leaves 70; both operands are master units.
        return orderQtyOfMasterUnit - allocatedQuantity;
    }

    /**
     * 分配
     */
    @Override
    public void allocate(Inventory inventory, double quantity) {
        // 需求量
        if (orderQtyOfMasterUnit < allocatedQuantity + quantity) {
            // Example: demand 10, already allocated 8, request 3 gives 11 > 10 and throws before
            // anything changes; a request of exactly 2 passes.
            throw new BusinessException("waveDocDetail.allocateQuantity.error");
        }

        // The counter rises before the task is built, and the task takes its destination from the
        // wave's prepare-goods location and its source container from the inventory's LP.
        allocatedQuantity += quantity;

        // add task
        addTask("MV_PICKTICKET", inventory.getLocation(), getWaveDoc().getPrepareGoodsLoc(), inventory.getLP(), inventory.getLP(), inventory.getItemKeyInventory().getItemKey(), inventory.getStorageDate(), inventory.getSOI(), inventory.getStatus(), quantity, inventory.getPackageUnit());
    }

    /**
     * @param quantity （MU）
     */
    public void unallocate(double quantity) {
        // The quantity is in master units, like allocatedQuantity; the wave header gets the same
        // amount with this line's unit precision for its own totals.
        allocatedQuantity -= quantity;
        waveDoc.unallocate(quantity, getPackageUnit().getPrecision());
    }

    /**
     * 增加作业任务
     *
     * @param taskType         任务类型
     * @param fromLocation     来源货位
     * @param toLocation       目标货位
     * @param srcLp            来源容器
     * @param dstLp            目标容器
     * @param itemKey          物料序列号
     * @param storageDate      入库日期
     * @param soi              SOI序列号
     * @param status           库存状态
     * @param allocatedQuantity 计划数量（主单位）
     * @param packageUnit      包装单位
     */
    public void addTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity, PackageUnit packageUnit) {
        // The task set is created lazily, so the first allocation on a fresh line can add to it.
        if (getTasks() == null) {
            setTasks(new HashSet<Task>());
        }
        // getTask builds the task and adds it to the set; the returned task is not used here.
        getTask(taskType, fromLocation, toLocation, srcLp, dstLp, itemKey, storageDate, soi, status, allocatedQuantity, packageUnit);
    }

    private Task getTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp, ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity, PackageUnit packageUnit) {
        Task task = (Task) EntityFactory.getEntity(Task.class);
        // Each task gets a new code from the "generateTask" code type.
        task.setCode(GlobalParamUtils.generateCodeByType("generateTask"));
        task.setType(taskType);
        task.setSrcLoc(fromLocation);

        task.setSrcLP(srcLp);
        // Container codes are copied as strings and stay null when no container is given.
        task.setSrcLPCode(srcLp == null ? null : srcLp.getLP());
        task.setDstLoc(toLocation);

        task.setDstLP(dstLp);
        task.setDstLPCode(dstLp == null ? null : dstLp.getLP());
        task.setItemKey(itemKey);
        task.setStorageDate(storageDate);
        task.setSOI(soi);
        task.setInventoryStatus(status);
        task.setPackageUnit(packageUnit);
        // The plan quantity is stored in master units, matching the allocated amount passed in.
        task.setPlanQuantityMU(allocatedQuantity);
        // Bill code and order date come from the wave document, so waveDoc must already be set.
        task.setBillCode(getWaveDoc().getCode());
        task.setOrderDate(getWaveDoc().getCreateDate());

        // Back-reference lets the task find the line it was created for.
        task.setWaveDocDetail(this);

        getTasks().add(task);
        return task;
    }

    /**
     * 获得目标货位
     */
    @Override
    public Location getAllocateDstLoc() {
        return waveDoc.getPrepareGoodsLoc();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    public void addPickTicketDetail(PickTicketDetail pickTicketDetail, boolean flag) {
        // Example: ticket line demand 25 MU, picked 5, convertFigure 10 gives qty 2 in units and
        // muQty 20 added to this line.
        double qty = unpickedQuantity(pickTicketDetail);
        double muQty = qty * pickTicketDetail.getPackageUnit().getConvertFigure();
        // Only when flag is true is this line linked to the ticket's pick ticket.
        if (flag) {
            setPickTicket(pickTicketDetail.getPickTicket());
        }

        // Item, lot attributes and package unit are overwritten by each added ticket line, so the
        // last one added sets them.
        setItem(pickTicketDetail.getItem());
        setNewLotInfo(pickTicketDetail.getNewLotInfo());

        setPackageUnit(pickTicketDetail.getPackageUnit());
        setOrderQuantity(getOrderQuantity() + qty);
        setOrderQtyOfMasterUnit(orderQtyOfMasterUnit + muQty);

        // The header total is increased by the unit quantity, not the master-unit amount.
        waveDoc.addQuantity(packageUnit, qty);
    }

    public void deletePickTicketDetail(PickTicketDetail pickTicketDetail) {
        double qty = unpickedQuantity(pickTicketDetail);
        double muQty = qty * pickTicketDetail.getPackageUnit().getConvertFigure();

        // Totals are recomputed from the ticket's current picked quantity; unlike
        // addPickTicketDetail, the wave header is not adjusted here.
        setOrderQuantity(getOrderQuantity() - qty);

        setOrderQtyOfMasterUnit(orderQtyOfMasterUnit - muQty);
    }

    /** The ticket line's unpicked quantity in its unit: whole units rounded down, else formatted to the unit's precision. */
    private double unpickedQuantity(PickTicketDetail pickTicketDetail) {
        // Remaining master-unit demand divided into the ticket line's unit; example: (25 − 5) / 8
        // = 2.5.
        double qty = (pickTicketDetail.getOrderQtyOfMasterUnit() - pickTicketDetail.getPickedQuantity())
                / pickTicketDetail.getPackageUnit().getConvertFigure();
        if (pickTicketDetail.getPackageUnit().getPrecision() == 0) {
            // Zero precision means whole units only, so 2.5 becomes 2, and the master-unit figure
            // is then 2 × 8 = 16, not 20.
            return Math.floor(qty);
        }
        // Otherwise the value is formatted to that many decimal places by DoubleUtils.
        return DoubleUtils.formatByPrecision(qty, pickTicketDetail.getPackageUnit().getPrecision());
    }

    public void pickConfirm(double pickedQuantity) {

        // Picked quantity is cumulative across confirmations; the header is told the same amount
        // with this line's unit precision.
        this.pickedQuantity += pickedQuantity;
        getWaveDoc().pickConfirm(pickedQuantity, getPackageUnit().getPrecision());
    }

    @Override
    public LotInfo getLotInfo() {
        // Lot data for this line lives in newLotInfo, and this override returns null.
        return null;
    }

    public boolean isWaveWorkModel() {
        // The work model is decided by the parent wave document.
        return waveDoc.isWaveWorkModel();
    }

    public void addQuantity(Double quantity) {
        // The quantity is in package units; example: 3 with convertFigure 12 adds 3 to
        // orderQuantity and 36 to the master-unit demand. A null argument throws on unboxing.
        orderQuantity += quantity;
        orderQtyOfMasterUnit += quantity * packageUnit.getConvertFigure();

        waveDoc.addQuantity(packageUnit, quantity);
    }
}
