/*
 * Holds one line of a pick ticket and tracks one item's quantity through order, pre-allocation,
 * allocation, picking, packing and shipping. Most methods that change a quantity round the amount
 * with DoubleUtils.formatByPrecision to this line's package unit precision, update their own
 * counter and then pass the same change to the owning PickTicket so the header totals stay in
 * step. The allocation paths also create Task entities through addTask and getTask; each task is
 * linked back to this line and has the ticket's dock as its destination. Most quantity methods
 * dereference getPackageUnit() and getPickTicket(), so both must be set before any of them is
 * called.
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
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Detail line whose quantity counters are kept in the master unit except orderQuantity, which
 * stays in the unit the order was entered in.
 */
public class PickTicketDetail extends AbstractMoveDocDetail {

	private static final long serialVersionUID = -5958182551379914930L;

	private PickTicket pickTicket;

	private Item item;

	private NewLotInfo newLotInfo;

	/**
	 * Sum of ordered amounts in the unit they were entered in, built up by addOrderQuantity.
	 */
	private double orderQuantity;

	/**
	 * Ordered amount converted to the master unit; it is the upper bound in preAllocate and the
	 * base of getUnallocateQuantity and getUnPreAllocateQuantity.
	 */
	private double orderQtyOfMasterUnit;

	private double preAllocatedQuantity;

	private String preAllocatedLot;

	private double allocatedQuantity;

	private double pickedQuantity;

	private double shippedQuantity;

	private PackageUnit packageUnit;

	/**
	 * Starts as an empty set, but setTasks accepts null, so addTask re-creates the set before
	 * adding to it.
	 */
	private Set<Task> tasks = new HashSet<Task>();

	private double packageQuantity;

	/**
	 * Raised by autoPack and manualAutoPack and lowered by ship.
	 */
	private double BOLQuantity;

	private String applyDoc;

	private Long applyDocDetailId;

	// 是否修改老记录
	private Boolean oldRecord = true;

	// 老的 货权
	private Date storageDate;

	// 老的业务类型
	private String SOI;

	private double shippedWeight;

	private double shippedVolume;

	private Long inventoryId;

	private double invQty;

	private double volume; // 货物的体积

	private double weight; // 货物的重量

	public double getInvQty() {
		return invQty;
	}

	public void setInvQty(double invQty) {
		this.invQty = invQty;
	}

	public Long getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(Long inventoryId) {
		this.inventoryId = inventoryId;
	}

	public double getShippedWeight() {
		return shippedWeight;
	}

	public void setShippedWeight(double shippedWeight) {
		this.shippedWeight = shippedWeight;
	}

	public double getShippedVolume() {
		return shippedVolume;
	}

	public void setShippedVolume(double shippedVolume) {
		this.shippedVolume = shippedVolume;
	}

	/**
	 * Two lines are equal when ticket, item, new lot info and package unit match, whatever their
	 * quantities; hashCode uses the same four fields, so the two methods stay consistent.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PickTicketDetail))
			return false;
		PickTicketDetail castOther = (PickTicketDetail) other;
		return new EqualsBuilder().append(pickTicket, castOther.pickTicket)
				.append(item, castOther.item)
				.append(newLotInfo, castOther.newLotInfo)
				.append(packageUnit, castOther.packageUnit).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(pickTicket).append(item).append(
				newLotInfo).append(packageUnit).toHashCode();
	}


	/**
	 * @return the volume
	 */
	public double getVolume() {
		return volume;
	}

	/**
	 * @param volume
	 *            the volume to set
	 */
	public void setVolume(double volume) {
		this.volume = volume;
	}

	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * 获得老的 货权
	 * 
	 * @return the storageDate
	 */
	@Override
	public Date getStorageDate() {
		return storageDate;
	}

	/**
	 * 设置老的 货权
	 * 
	 * @param storageDate
	 *            the storageDate to set
	 */
	public void setStorageDate(Date storageDate) {
		this.storageDate = storageDate;
	}

	/**
	 * 获得老的业务类型
	 * 
	 * @return the sOI
	 */
	@Override
	public String getSOI() {
		return SOI;
	}

	/**
	 * 设置老的业务类型
	 * 
	 * @param soi
	 *            the sOI to set
	 */
	public void setSOI(String soi) {
		SOI = soi;
	}

	/**
	 * @return the oldRecord
	 */
	public Boolean isOldRecord() {
		return oldRecord;
	}

	/**
	 * @param oldRecord
	 *            the oldRecord to set
	 */
	public void setOldRecord(Boolean oldRecord) {
		this.oldRecord = oldRecord;
	}

	/**
	 * @return the applyDocDetailId
	 */
	public Long getApplyDocDetailId() {
		return applyDocDetailId;
	}

	/**
	 * @param applyDocDetailId
	 *            the applyDocDetailId to set
	 */
	@Override
	public void setApplyDocDetailId(Long applyDocDetailId) {
		this.applyDocDetailId = applyDocDetailId;
	}

	/**
	 * @return the applyDoc
	 */
	public String getApplyDoc() {
		return applyDoc;
	}

	/**
	 * @param applyDoc
	 *            the applyDoc to set
	 */
	@Override
	public void setApplyDoc(String applyDoc) {
		this.applyDoc = applyDoc;
	}

	public double getPackageQuantity() {
		return packageQuantity;
	}

	public void setPackageQuantity(double packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public double getBOLQuantity() {
		return BOLQuantity;
	}

	public void setBOLQuantity(double quantity) {
		BOLQuantity = quantity;
	}

	public String getPreAllocatedLot() {
		return preAllocatedLot;
	}

	public void setPreAllocatedLot(String preAllocatedLot) {
		this.preAllocatedLot = preAllocatedLot;
	}

	@Override
	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public NewLotInfo getNewLotInfo() {
		return newLotInfo;
	}

	public void setNewLotInfo(NewLotInfo newLotInfo) {
		this.newLotInfo = newLotInfo;
	}
	
	/**
	 * Lot data on this line lives in newLotInfo; this getter always returns null and setLotInfo
	 * discards its argument.
	 */
	@Override
	public LotInfo getLotInfo() {
		return null;
	}

	public void setLotInfo(LotInfo lotInfo) {
	}

	@Override
	public double getPickedQuantity() {
		return pickedQuantity;
	}

	@Override
	public void setPickedQuantity(double pickedQuantity) {
		this.pickedQuantity = pickedQuantity;
	}

	@Override
	public double getPreAllocatedQuantity() {
		return preAllocatedQuantity;
	}

	@Override
	public void setPreAllocatedQuantity(double preAllocatedQuantity) {
		this.preAllocatedQuantity = preAllocatedQuantity;
	}

	@Override
	public double getAllocatedQuantity() {
		return allocatedQuantity;
	}

	@Override
	public void setAllocatedQuantity(double allocatedQuantity) {
		this.allocatedQuantity = allocatedQuantity;
	}

	@Override
	public double getOrderQuantity() {
		return orderQuantity;
	}

	@Override
	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public PickTicket getPickTicket() {
		return pickTicket;
	}

	public void setPickTicket(PickTicket pickTicket) {
		this.pickTicket = pickTicket;
	}

	@Override
	public double getShippedQuantity() {
		return shippedQuantity;
	}

	@Override
	public void setShippedQuantity(double shippedQuantity) {
		this.shippedQuantity = shippedQuantity;
	}


	@Override
	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public double getOrderQtyOfMasterUnit() {
		return orderQtyOfMasterUnit;
	}

	public void setOrderQtyOfMasterUnit(double orderQtyOfMasterUnit) {
		this.orderQtyOfMasterUnit = orderQtyOfMasterUnit;
	}

	@Override
	public AbstractMoveDoc getAbstractMoveDoc() {
		return getPickTicket();
	}

	@Override
	public Set<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Set<Task> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Master-unit order minus allocated quantity; for example, an order of 10 with 4 allocated
	 * gives 6.
	 */
	@Override
	public double getUnallocateQuantity() {
		return orderQtyOfMasterUnit - allocatedQuantity;
	}

	/**
	 * Takes the code from the owning ticket, so it throws NullPointerException if no ticket is
	 * set.
	 */
	public String getCode() {
		return getPickTicket().getCode();
	}

	/**
	 * Allocation always targets the ticket's dock, the same location allocate and split pass as
	 * the task destination.
	 */
	@Override
	public Location getAllocateDstLoc() {
		return getPickTicket().getDock();
	}

	/**
	 * 分配
	 * 
	 * @param inventory
	 * @param quantity
	 */
	@Override
	public void allocate(Inventory inventory, double quantity) {
		// Unlike the other counters, the quantity here is added unrounded, and the ticket's totals
		// are not touched; the task moves the inventory's LP from its location to the dock, with
		// the same LP as both source and destination.
		allocatedQuantity += quantity;
		addTask("MV_PICKTICKET",
				inventory.getLocation(),
				getPickTicket().getDock(),
				inventory.getLP(),
				inventory.getLP(),
				inventory.getItemKeyInventory().getItemKey(),
				inventory.getStorageDate(),
				inventory.getSOI(),
				inventory.getStatus(),
				quantity,
				inventory.getPackageUnit());

	}

	/**
	 * Cross allocation raises both pre-allocated and allocated by the rounded amount and creates
	 * no task; the ticket's totals are updated through its own allocateCross.
	 */
	public void allocateCross(double quantity) {
		preAllocatedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		allocatedQuantity += DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		getPickTicket().allocateCross(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
	}

	/**
	 * 取消分配
	 * 
	 */
	public void unallocate(double quantity) {
		// Reverses only the allocated count; the pre-allocated and picked counts stay as they are.
		allocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		pickTicket.unallocate(DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
	}

	/**
	 * Lowers both counters here and sets the ticket's two totals directly, then picks a new
	 * status. Example: if the ticket has 10 pre-allocated and 4 allocated, unallocating 4 leaves 0
	 * allocated and 6 pre-allocated, so the status becomes PREALLOCATE. If pre-allocated drops to
	 * 0, the status becomes ACTIVE; otherwise the status is left unchanged.
	 */
	public void unallocateCross(double quantity) {
		preAllocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		allocatedQuantity -= DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision());
		pickTicket.setPreAllocatedQuantity(pickTicket.getPreAllocatedQuantity()
				- DoubleUtils.formatByPrecision(quantity, getPackageUnit().getPrecision()));
		pickTicket.setAllocatedQuantity(pickTicket.getAllocatedQuantity()
				- DoubleUtils.formatByPrecision(quantity,  getPackageUnit().getPrecision()));
		// These exact comparisons with 0D depend on each amount having been rounded to the same
		// precision.
		if (pickTicket.getAllocatedQuantity() == 0D
				&& pickTicket.getPreAllocatedQuantity() > 0D) {
			pickTicket.setStatus("PREALLOCATE");
		} else if (pickTicket.getPreAllocatedQuantity() == 0D) {
			pickTicket.setStatus("ACTIVE");
		}
	}

	/**
	 * The Task that getTask returns is discarded here; callers reach new tasks through getTasks().
	 */
	public void addTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp,
			ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity,
			PackageUnit packageUnit) {
		if (getTasks() == null) {
			setTasks(new HashSet<Task>());
		}
		getTask(taskType,
				fromLocation,
				toLocation,
				srcLp,
				dstLp,
				itemKey,
				storageDate,
				soi,
				status,
				allocatedQuantity,
				packageUnit);
	}


	/**
	 * Builds and registers one Task: the code comes from the "generateTask" generator, LP codes
	 * are copied only when the LP is non-null, and billCode and orderDate come from the owning
	 * ticket.
	 */
	private Task getTask(String taskType, Location fromLocation, Location toLocation, Stock srcLp, Stock dstLp,
			ItemKey itemKey, Date storageDate, String soi, String status, double allocatedQuantity,
			PackageUnit packageUnit) {
		Task task = (Task) EntityFactory.getEntity(Task.class);
		task.setCode(GlobalParamUtils.generateCodeByType("generateTask"));
		task.setType(taskType);
		task.setSrcLoc(fromLocation);
		task.setSrcLP(srcLp);
		task.setSrcLPCode(srcLp == null ? null : srcLp.getLP());
		task.setDstLoc(toLocation);
		task.setDstLP(dstLp);
		task.setDstLPCode(dstLp == null ? null : dstLp.getLP());
		task.setItemKey(itemKey);
		task.setStorageDate(storageDate);
		task.setSOI(soi);
		task.setInventoryStatus(status);
		task.setPackageUnit(packageUnit);
		task.setPlanQuantityMU(allocatedQuantity);
		task.setBillCode(getPickTicket().getCode());
		task.setOrderDate(getPickTicket().getOrderDate());
		task.setPickTicketDetail(this);
		// 体积和重量 按托盘算
		if (srcLp != null) {
			task.setWeight(srcLp.getWeight());
			task.setVolume(srcLp.getVolume());
		}

		getTasks().add(task);

		return task;
	}


	/**
	 * Both counters are rounded to this line's unit precision, not to that of the given unit; for
	 * example, 3 of a unit with convertFigure 12 adds 3 to orderQuantity and 36 to
	 * orderQtyOfMasterUnit.
	 */
	public void addOrderQuantity(double orderQuantity, PackageUnit unit) {
		this.orderQuantity +=DoubleUtils.formatByPrecision( orderQuantity,getPackageUnit().getPrecision());
		orderQtyOfMasterUnit += DoubleUtils.formatByPrecision(orderQuantity
				* unit.getConvertFigure(),  getPackageUnit().getPrecision());
	}

	/**
	 * Shipping moves the rounded amount out of the BOL and package counters and into
	 * shippedQuantity, then records it on the ticket.
	 */
	public void ship(double quantity) {
		shippedQuantity +=DoubleUtils.formatByPrecision( 	quantity,getPackageUnit().getPrecision());
		BOLQuantity -= DoubleUtils.formatByPrecision( 	quantity,getPackageUnit().getPrecision());
		packageQuantity -= DoubleUtils.formatByPrecision( 	quantity,getPackageUnit().getPrecision());
		pickTicket.ship(DoubleUtils.formatByPrecision( 	quantity,getPackageUnit().getPrecision()));
	}

	/**
	 * Adds the rounded amount to the picked count on this line and on the ticket.
	 */
	public void pickConfirm(double pickedQuantity) {
		this.pickedQuantity +=DoubleUtils.formatByPrecision( 	pickedQuantity,getPackageUnit().getPrecision());
		pickTicket.pickConfirm(DoubleUtils.formatByPrecision(        	pickedQuantity,getPackageUnit().getPrecision()));
	}

	/**
	 * Each call replaces the lot. The limit check runs after the add; for example, with an order
	 * of 10 and 8 already pre-allocated, adding 3 gives 11 and throws BusinessException. The
	 * ticket receives the unrounded quantity.
	 */
	public void preAllocate(String lot, Double quantity) {
		preAllocatedLot = lot;
		preAllocatedQuantity += DoubleUtils.formatByPrecision(quantity,getPackageUnit().getPrecision());
		if (preAllocatedQuantity > orderQtyOfMasterUnit) {
			throw new BusinessException("preAlloate.quantity.error");
		}
		getPickTicket().preAllocate(quantity);
	}
	/**
	 * Going below zero throws BusinessException; only when the check passes does the ticket
	 * receive the rounded amount.
	 */
	public void unPreAllocate(Double quantity) {

		preAllocatedQuantity -= DoubleUtils.formatByPrecision(quantity,getPackageUnit().getPrecision());

		if(preAllocatedQuantity<0){
			throw new BusinessException("unPreAlloate.quantity.error");
		}

		getPickTicket().unPreAllocate(DoubleUtils.formatByPrecision(quantity,getPackageUnit().getPrecision()));
	}

	/**
	 * Master-unit amount still open for pre-allocation; for example, 10 ordered with 7
	 * pre-allocated leaves 3.
	 */
	public Double getUnPreAllocateQuantity(){
		return orderQtyOfMasterUnit-preAllocatedQuantity;
	}

	/**
	 * Converts the task log's moved amount to the master unit; for example, 2 moved at
	 * convertFigure 6 adds 12. BOLQuantity gets the rounded value and packageQuantity the
	 * unrounded one.
	 */
	public void autoPack(TaskLog taskLog) {
		BOLQuantity += DoubleUtils.formatByPrecision(taskLog.getMovedQuantity()
				* taskLog.getPackageUnit().getConvertFigure(), getPackageUnit().getPrecision());
		packageQuantity += taskLog.getMovedQuantity()
				* taskLog.getPackageUnit().getConvertFigure();
		pickTicket.autoPack(taskLog);
	}

	/**
	 * Same conversion as autoPack, but from a typed quantity and unit, and both counters are
	 * rounded.
	 */
	public void manualAutoPack(double inputQty, PackageUnit pkg) {
		BOLQuantity += DoubleUtils.formatByPrecision(inputQty * pkg.getConvertFigure(),  getPackageUnit().getPrecision());
		packageQuantity += DoubleUtils.formatByPrecision(inputQty * pkg.getConvertFigure(), getPackageUnit().getPrecision());
		pickTicket.manualAutoPack(inputQty, pkg);
	}

	/**
	 * 预分配的拆分
	 * 
	 * @param inventory
	 * @return 本次分配的数量
	 */
	public double split(Inventory inventory) {
		// Only inventory whose package unit has convertFigure exactly 1 is split; any other
		// returns 0 and changes nothing.
		if (inventory.getPackageUnit().getConvertFigure() != 1) {
			return 0D;
		}

		// Takes the smaller of the pre-allocated-but-unallocated remainder and the available
		// stock; for example, with 10 pre-allocated and 4 allocated, available stock of 5 gives 5
		// and available stock of 8 gives 6.
		double moveQty = (getPreAllocatedQuantity() - getAllocatedQuantity()
				) <= inventory.getAvaliableQuantity() ? (getPreAllocatedQuantity() - getAllocatedQuantity()
						) : inventory.getAvaliableQuantity();
		this.setAllocatedQuantity(this.getAllocatedQuantity() + moveQty);
		getPickTicket().setAllocatedQuantity(
				getPickTicket().getAllocatedQuantity() + moveQty);
		this.getPickTicket().setStatus("ALLOCATE");
		// The wave-split task has no LPs and an empty inventory status, and the inventory is then
		// allocated the same unrounded amount.
		this.addTask("MV_WAVESPLIT", inventory
				.getLocation(), getPickTicket().getDock(), null, null,
				inventory.getItemKeyInventory().getItemKey(), inventory
						.getStorageDate(), inventory.getSOI(), "", moveQty,
				inventory.getPackageUnit());
		inventory.allocate(moveQty, null, null);
		return moveQty;
	}

	/**
	 * 取消拣货后，从新加入到出库单中
	 * 
	 * @param pickedQty
	 */
	public void pickBack(double pickedQty) {
		// Undoing a pick takes the amount off both the allocated and the picked counts, so the
		// goods become unallocated demand again.
		this.allocatedQuantity -= DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision());
		this.pickedQuantity -=DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision());
		// 恢复当前数量
		getPickTicket().pickBack(DoubleUtils.formatByPrecision(pickedQty, getPackageUnit().getPrecision()));
	}

}
