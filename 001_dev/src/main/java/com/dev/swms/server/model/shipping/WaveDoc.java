/*
 * Wave entity that gathers pick tickets into wave details, keeps order totals (master-unit
 * quantity, weight, volume), and moves its status string through allocation, picking and
 * splitting. Pick tickets enter by one of two work models: the pick-ticket model makes one detail
 * per pick ticket detail, and the batch model merges quantities by item and lot, then splits each
 * total into case and piece details. The delete methods reduce the totals and return the affected
 * details, while addQuantity increases them. allocate, unallocate, pickConfirm, split, cancelSplit
 * and close each check or set status.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WaveDoc extends AbstractMoveDoc {

	private static final long serialVersionUID = 1L;

	private Warehouse warehouse;

	private String code;

	/**
	 * Takes the values ACTIVE, ALLOCATE, PICKUP, PICK_ALL, SPLIT, SPLIT_ALL and CLOSE; allocate,
	 * unallocate and pickConfirm throw waveDoc.status.error when called from any other status than
	 * the ones they accept.
	 */
	private String status;

	/**
	 * Kept in master units: addQuantity adds convertFigure times the unit quantity, and the delete
	 * methods subtract detail quantities.
	 */
	private double orderQuantity;// 订单总量

	private double weight;// 订单重量

	private double volumn;// 订单体积

	/**
	 * Raised by allocate and lowered by unallocate; compared with orderQuantity and with zero at
	 * the package unit's precision.
	 */
	private double allocatedQuantity;// 已分配数量

	private double pickedQuantity;// 已拣货完成数量

	/**
	 * Raised by split and lowered by cancelSplit; split marks SPLIT_ALL once it equals
	 * pickedQuantity.
	 */
	private double billAllocatedQuantity;// 装车完成数量

	// 准备货区
	private Location prepareGoodsLoc;

	/**
	 * Stays null until one of the add methods creates it, and getAbstractMoveDocDetails needs it
	 * to be non-null.
	 */
	private Set<WaveDocDetail> waveDocDetails;

	/**
	 * userID, userName and updateTime are written together by setUserTracking.
	 */
	private Long userID;

	private String userName;

	private Date updateTime;

	private Date startDate; // 开始分配时间

	/**
	 * Compared against PICK_TICKET_MODEL and PICK_BATCH_MODEL, which decide how split matches
	 * details.
	 */
	private String workModel;

	private String waveRules;

	private Date createDate;

	private String turnOverMode;

	// 打印次数
	private int printCount = 0;

	// 波次分批类型
	private String pickBatchType;

	private Long waveRuleId;

	/**
	 * allocate sets this to an empty string once the wave is fully allocated.
	 */
	private String applyDoc;

	public String getApplyDoc() {
		return applyDoc;
	}

	@Override
	public void setApplyDoc(String applyDoc) {
		this.applyDoc = applyDoc;
	}

	public Long getWaveRuleId() {
		return waveRuleId;
	}

	public void setWaveRuleId(Long waveRuleId) {
		this.waveRuleId = waveRuleId;
	}

	public String getPickBatchType() {
		return pickBatchType;
	}

	public void setPickBatchType(String pickBatchType) {
		this.pickBatchType = pickBatchType;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public double getAllocatedQuantity() {
		return allocatedQuantity;
	}

	@Override
	public void setAllocatedQuantity(double allocatedQuantity) {
		this.allocatedQuantity = allocatedQuantity;
	}

	public double getBillAllocatedQuantity() {
		return billAllocatedQuantity;
	}

	public void setBillAllocatedQuantity(double billAllocatedQuantity) {
		this.billAllocatedQuantity = billAllocatedQuantity;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public double getOrderQuantity() {
		return orderQuantity;
	}

	@Override
	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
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
	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getVolumn() {
		return volumn;
	}

	public void setVolumn(double volumn) {
		this.volumn = volumn;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public Set<WaveDocDetail> getWaveDocDetails() {
		return waveDocDetails;
	}

	public void setWaveDocDetails(Set<WaveDocDetail> waveDocDetails) {
		this.waveDocDetails = waveDocDetails;
	}

	@Override
	public double getShippedQuantity() {
		return 0;
	}

	@Override
	public void setShippedQuantity(double shippedQuantity) {
	}

	public Location getPrepareGoodsLoc() {
		return prepareGoodsLoc;
	}

	public void setPrepareGoodsLoc(Location prepareGoodsLoc) {
		this.prepareGoodsLoc = prepareGoodsLoc;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getWaveRules() {
		return waveRules;
	}

	public void setWaveRules(String waveRules) {
		this.waveRules = waveRules;
	}

	public String getWorkModel() {
		return workModel;
	}

	public void setWorkModel(String workModel) {
		this.workModel = workModel;
	}

	@Override
	public BillType getBillType() {
		return null;
	}

	@Override
	public List<AbstractMoveDocDetail> getAbstractMoveDocDetails() {
		List<AbstractMoveDocDetail> details = new ArrayList<AbstractMoveDocDetail>();
		for (WaveDocDetail detail : waveDocDetails) {
			details.add(detail);
		}
		return details;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {
		// Equality uses only warehouse and code, so two waves with the same code in the same
		// warehouse are equal whatever their details hold.
		if (!(object instanceof WaveDoc)) {
			return false;
		}
		WaveDoc castOther = (WaveDoc) object;
		return new EqualsBuilder().append(this.warehouse, castOther.getWarehouse())
				.append(this.code, castOther.getCode()).isEquals();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so the two stay consistent in hash sets and maps.
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	/**
	 * 下波次根据拣货单作业模式(订单模式)
	 * 
	 * @param pickTickets
	 */
	public void addPickTicketsByPickTicketModel(List<PickTicket> pickTickets) {
		// The list must be non-empty, because the warehouse comes from its first pick ticket.
		this.setWarehouse(pickTickets.get(0).getWarehouse());
		if (this.getWaveDocDetails() == null) {
			this.setWaveDocDetails(new HashSet<WaveDocDetail>());
		}
		for (PickTicket pickTicket : pickTickets) {
			// The wave code is stamped on each ticket, so setCode must be called before this
			// method.
			pickTicket.setWaveCode(this.getCode());
			for (PickTicketDetail pickTicketDetail : pickTicket.getPickTicketDetails()) {
				// Details are never merged here: each pick ticket detail gets its own wave detail,
				// even when two share an item and lot.
				WaveDocDetail detail = new WaveDocDetail();
				detail.setWaveDoc(this);
				detail.addPickTicketDetail(pickTicketDetail, true);
				waveDocDetails.add(detail);
			}
		}
	}

	/**
	 * 下波次根据拣货单作业模式(波次模式)
	 * 
	 * @param pickTickets
	 */
	public void addPickTicketsByPickBatchModel(List<PickTicket> pickTickets) {
		this.setWarehouse(pickTickets.get(0).getWarehouse());
		if (this.getWaveDocDetails() == null) {
			this.setWaveDocDetails(new HashSet<WaveDocDetail>());
		}
		Map<String, TempWaveDocDetail> itemPickTicketDetailMap = new HashMap<String, TempWaveDocDetail>();
		for (PickTicket pickTicket : pickTickets) {
			pickTicket.setWaveCode(this.getCode());
			for (PickTicketDetail ptd : pickTicket.getPickTicketDetails()) {
				// The key joins the item id with the string form of the lot info, so two lots
				// merge only when their toString output matches.
				String str = ptd.getItem().getId() + "_" + ptd.getNewLotInfo();
				if (itemPickTicketDetailMap.get(str) == null) {
					TempWaveDocDetail twdd = new TempWaveDocDetail(ptd.getItem(), ptd.getNewLotInfo());
					// Adds quantities in master units across all tickets, so the merged total can
					// be split into packs afterwards.
					twdd.addQuantity(ptd.getOrderQtyOfMasterUnit());
					itemPickTicketDetailMap.put(str, twdd);
				} else {
					TempWaveDocDetail twdd = itemPickTicketDetailMap.get(str);
					twdd.addQuantity(ptd.getOrderQtyOfMasterUnit());
				}
			}
		}
		// add twdd to waveDocDetail
		Iterator it = itemPickTicketDetailMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			TempWaveDocDetail twdd = (TempWaveDocDetail) entry.getValue();
			Item item = twdd.getItem();
			NewLotInfo newLotInfo = twdd.getNewLotInfo();
			Double orderQtyOfMasterUnit = twdd.getQuantity();
			// 将数量分为散件和整件数量，分开下波次
			PackageUnit piecePack = item.getMinPackageUnit();
			// The package unit at line number 2 of the item is taken as the case unit.
			PackageUnit casePack = item.getPackageUnitByLineNo(2);
			Double caseQty = Math.floor(orderQtyOfMasterUnit / casePack.getConvertFigure());
			Double picecQty = DoubleUtils.formatByPrecision(
					orderQtyOfMasterUnit - caseQty * casePack.getConvertFigure(), piecePack.getPrecision());
			// A zero part is skipped, so an exact multiple of the case size creates no piece
			// detail.
			if (caseQty > 0) {
				addWaveDocDetail(item, newLotInfo, casePack, caseQty);
			}
			if (picecQty > 0) {
				addWaveDocDetail(item, newLotInfo, piecePack, picecQty);
			}
		}
	}

	/**
	 * Finds a detail that matches on item id, lot and package unit id. If several match, the last
	 * one found is used, and if none match a new detail is created and attached to this wave. The
	 * quantity is then added to that detail.
	 */
	private void addWaveDocDetail(Item item, NewLotInfo newLotInfo, PackageUnit unit, Double quantity) {
		WaveDocDetail wdd = null;
		for (WaveDocDetail waveDocDetail : this.getWaveDocDetails()) {
			if (waveDocDetail.getItem().getId() == item.getId()
					&& Objects.equals(newLotInfo, waveDocDetail.getNewLotInfo())
					&& waveDocDetail.getPackageUnit().getId() == unit.getId()) {
				wdd = waveDocDetail;
			}
		}
		if (wdd == null) {
			// The detail is added to the set before its item, lot and unit are filled in.
			wdd = (WaveDocDetail) EntityFactory.getEntity(WaveDocDetail.class);
			wdd.setWaveDoc(this);
			this.getWaveDocDetails().add(wdd);
			wdd.setItem(item);
			wdd.setNewLotInfo(newLotInfo);
			wdd.setPackageUnit(unit);
		}
		wdd.addQuantity(quantity);
	}

	public void setUserTracking() {
		// Needs a current user in UserHolder, and records that user together with the present
		// time.
		this.setUserID(UserHolder.getUser().getId());
		this.setUserName(UserHolder.getUser().getName());
		this.setUpdateTime(new Date());
	}

	/**
	 * 订单模式下删除
	 * 
	 * @param pickTickets
	 * @return
	 */
	public List<WaveDocDetail> deletePickTicketsByPickTicketModel(List<PickTicket> pickTickets) {
		// Finds every detail whose pick ticket matches each given ticket and subtracts its unit
		// weight and unit volume times its quantity, along with the quantity itself. The details
		// are returned but are left in waveDocDetails.
		List<WaveDocDetail> details = new ArrayList<WaveDocDetail>();
		for (PickTicket pickTicket : pickTickets) {
			pickTicket.setWaveCode(null);
			for (WaveDocDetail waveDocDetail : this.waveDocDetails) {
				// Ticket ids are compared with ==.
				if (waveDocDetail.getPickTicket().getId() == pickTicket.getId()) {
					this.setWeight(this.getWeight()
							- (waveDocDetail.getPackageUnit().getWeight() * waveDocDetail.getOrderQuantity()));
					this.setVolumn(this.getVolumn()
							- (waveDocDetail.getPackageUnit().getVolume() * waveDocDetail.getOrderQuantity()));
					this.setOrderQuantity(this.getOrderQuantity() - waveDocDetail.getOrderQuantity());
					details.add(waveDocDetail);
				}
			}
		}
		return details;
	}

	/**
	 * 波次模式下删除
	 * 
	 * @param pickTickets
	 */
	public List<WaveDocDetail> deletePickTicketsByPickBatchModel(List<PickTicket> pickTickets) {
		// For each pick ticket detail, only the first merged detail that matches on item, lot and
		// package unit is reduced, and break then stops the search. The wave totals are reduced by
		// the ticket detail's own quantity, weight and volume.
		List<WaveDocDetail> details = new ArrayList<WaveDocDetail>();
		for (PickTicket pickTicket : pickTickets) {
			pickTicket.setWaveCode(null);
			for (PickTicketDetail pickTicketDetail : pickTicket.getPickTicketDetails()) {
				for (WaveDocDetail waveDocDetail : waveDocDetails) {
					if (waveDocDetail.getItem().getId() == pickTicketDetail.getItem().getId()
							&& Objects.equals(pickTicketDetail.getNewLotInfo(), waveDocDetail.getNewLotInfo())
							&& waveDocDetail.getPackageUnit().getId() == pickTicketDetail.getPackageUnit().getId()) {
						this.setWeight(this.getWeight() - (pickTicketDetail.getPackageUnit().getWeight()
								* pickTicketDetail.getOrderQuantity()));
						this.setVolumn(this.getVolumn() - (pickTicketDetail.getPackageUnit().getVolume()
								* pickTicketDetail.getOrderQuantity()));
						this.setOrderQuantity(this.getOrderQuantity() - pickTicketDetail.getOrderQuantity());
						waveDocDetail.deletePickTicketDetail(pickTicketDetail);
						// A merged detail is returned only when its master-unit quantity reaches
						// exactly zero. A detail that is only partly reduced stays in the wave.
						if (waveDocDetail.getOrderQtyOfMasterUnit() == 0) {
							details.add(waveDocDetail);
						}
						break;
					}
				}
			}
		}
		return details;
	}

	@Override
	public void allocate(AbstractMoveDocDetail moveDocDetail, Inventory inventory, double quantity) {
		// Allocation is allowed only while ACTIVE or ALLOCATE, so a wave that has moved on to
		// picking or splitting rejects it.
		if (!"ACTIVE".equals(status) && !"ALLOCATE".equals(status)) {
			throw new BusinessException("waveDoc.status.error");
		}
		moveDocDetail.allocate(inventory, quantity);
		allocatedQuantity += quantity;
		// 分配完成后，清空applyDoc
		if (DoubleUtils.compareByPrecision(allocatedQuantity, orderQuantity,
				moveDocDetail.getPackageUnit().getPrecision()) == 0) {
			this.setApplyDoc("");
		}
		// Set after every successful allocation, even a partial one.
		status = "ALLOCATE";
		this.setUserTracking();
	}

	public void unallocate(double quantity, int precision) {
		// Unallocation is allowed while ALLOCATE, SPLIT or SPLIT_ALL.
		if (!"ALLOCATE".equals(status) && !"SPLIT".equals(status)
				&& !"SPLIT_ALL".equals(status)) {
			throw new BusinessException("waveDoc.status.error");
		}
		allocatedQuantity -= quantity;
		// The status returns to ACTIVE only when the allocation reaches zero. Example: allocated
		// 10 then unallocate 4 leaves 6, and the status is left as it was.
		if (DoubleUtils.compareByPrecision(allocatedQuantity, 0, precision) == 0) {
			status = "ACTIVE";
		}
		this.setUserTracking();
	}

	public void pickConfirm(double pickedQuantity, int precision) {
		// Example: order 10, confirm 6 gives PICKUP, then confirm 4 gives 10, which equals the
		// order, so PICK_ALL. This method does not call setUserTracking.
		if (!"ALLOCATE".equals(status) && !"PICKUP".equals(status)) {
			throw new BusinessException("waveDoc.status.error");
		}
		this.pickedQuantity += pickedQuantity;
		if (DoubleUtils.compareByPrecision(orderQuantity, this.pickedQuantity, precision) == 0) {
			status = "PICK_ALL";
		} else {
			status = "PICKUP";
		}
	}

	/**
	 * Closes the wave from any status, with no check.
	 */
	public void close() {
		status = "CLOSE";
		this.setUserTracking();
	}

	public void split(PickTicketDetail pickTicketDetail, double moveQty) {
		// In the pick-ticket model the matching detail must also belong to the same pick ticket.
		// In the batch model the first detail matching item, unit and lot is used. For any other
		// work model nothing matches and the method returns without changes.
		WaveDocDetail waveDocDetail = null;
		for (WaveDocDetail detail : this.getWaveDocDetails()) {
			if (detail.getItem().getId() == pickTicketDetail.getItem().getId()
					&& detail.getPackageUnit().getId() == pickTicketDetail.getPackageUnit().getId()
					&& Objects.equals(detail.getNewLotInfo(), pickTicketDetail.getNewLotInfo())) {
				if ("PICK_TICKET_MODEL".equals(this.getWorkModel())) {
					if (detail.getPickTicket().getId() == pickTicketDetail.getPickTicket().getId()) {
						waveDocDetail = detail;
						break;
					}
				} else if ("PICK_BATCH_MODEL".equals(this.getWorkModel())) {
					waveDocDetail = detail;
					break;
				}
			}
		}
		// With no matching detail, billAllocatedQuantity and status stay unchanged.
		if (waveDocDetail == null) {
			return;
		}
		this.setBillAllocatedQuantity(this.getBillAllocatedQuantity() + moveQty);
		// The matched detail supplies only the precision. Example: picked 10, with splits of 4 and
		// then 6, gives SPLIT and then SPLIT_ALL.
		if (DoubleUtils.compareByPrecision(this.getPickedQuantity(), this.getBillAllocatedQuantity(),
				waveDocDetail.getPackageUnit().getPrecision()) == 0) {
			this.setStatus("SPLIT_ALL");
		} else {
			this.setStatus("SPLIT");
		}
	}

	/**
	 * Goes back to SPLIT while any loaded quantity remains. Otherwise it chooses PICK_ALL or
	 * PICKUP by comparing orderQuantity and pickedQuantity directly, without a precision.
	 */
	public void cancelSplit(double bolQty) {
		this.setBillAllocatedQuantity(this.getBillAllocatedQuantity() - bolQty);
		if (this.getBillAllocatedQuantity() > 0) {
			this.setStatus("SPLIT");
		} else {
			if (orderQuantity == pickedQuantity) {
				this.setStatus("PICK_ALL");
			} else {
				this.setStatus("PICKUP");
			}
		}
	}

	@Override
	public Structure getCompany() {
		return null;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getTurnOverMode() {
		return turnOverMode;
	}

	public void setTurnOverMode(String turnOverMode) {
		this.turnOverMode = turnOverMode;
	}

	public boolean isWaveWorkModel() {
		// False when workModel is null or any value other than PICK_BATCH_MODEL.
		return "PICK_BATCH_MODEL".equals(this.getWorkModel());
	}

	/**
	 * Example: 3 units of a pack with convertFigure 12 and weight 5 add 36 to orderQuantity and 15
	 * to weight; volume grows the same way by the pack volume.
	 */
	public void addQuantity(PackageUnit packageUnit, double qty) {
		orderQuantity += packageUnit.getConvertFigure() * qty;
		weight += packageUnit.getWeight() * qty;
		volumn += packageUnit.getVolume() * qty;
	}
}
