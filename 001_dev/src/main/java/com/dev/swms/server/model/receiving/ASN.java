/*
 * Models an advance shipping notice, a receiving order for one warehouse that owns a set of
 * ASNDetail lines and keeps running totals over them: expected quantities, volume, weight and
 * received quantity. addASNDetail, removeDetails and addExpectedQuantity change those totals in
 * step with the lines, while the plain setters bypass them. The status string moves through the
 * ASNStatus values: cancel works only from OPEN, active goes from OPEN to ACTIVE, inactive goes
 * back while nothing is received, receiving sets RECEIVING or RECEIVED, receiveBack drops to
 * RECEIVING or ACTIVE, and close works only from PUTAWAY. Most of these changes stamp the current
 * user and time through setUserTracking.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.stms.server.model.order.Department;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ASN extends VersionalEntity {
	private static final long serialVersionUID = 2749582140284525084L;

	// 采购直发
	public static final String PO_STRAIGHT = "PO_STRAIGHT";
	// 采购中转
	public static final String PO_TRANSFER = "PO_TRANSFER";
	// 采购调换货
	public static final String PO_SWAP = "PO_SWAP";

	private Warehouse warehouse;// 仓库(real)
	private Structure company;// 收货公司
	/**
	 * Together with warehouse this forms the equality key. ASNDetail hash codes include their ASN,
	 * so changing either field while details sit in hash sets breaks lookups of those details.
	 */
	private String code;// 单号
	private String status;// 状态
	// 客户单号
	private String relatedBill1;
	// 发货单号
	private String relatedBill2;
	// 车次号
	private String relatedBill3;

	private Date orderDate;// 订货日期
	private Date estimateDate;// 期望日期
	private Date receivedDate;// 收货日期

	private String fromName;// 来源
	private Address fromAddress;// 来源地址
	private Contact fromContact;// 来源联系人

	/**
	 * Sum of each detail's expectedQtyOfMasterUnit, kept by addASNDetail, removeDetails and
	 * addExpectedQuantity. expectQuantity below holds the same sum in the details' own package
	 * units.
	 */
	private double expectedQuantity;// 期望收货数量
	/**
	 * Counted in master units. receiving and addReceivedQuantity raise it and receiveBack lowers
	 * it; inactive reopens the ASN only while it is exactly zero.
	 */
	private double receivedQuantity;// 实际收货数量
	private double putawayQuantity;// 上架数量
	private Set<ASNDetail> asnDetails = new HashSet<ASNDetail>();// 详情明细
	/**
	 * Not initialised, unlike asnDetails, so it must be set before a detail adds a received record
	 * or before receiveBack runs with a move document.
	 */
	private Set<ReceivedRecord> receivedRecords;// 收货记录

	private Long userID;
	private String userName;
	private Date updateTime;
	private BillType billType;// 业务类型 采购，退货,移仓...
	private Location dock;
	private String vehicle;
	private String storeType;
	private Date inputDate;// 进场时间
	private Date outputDate;// 离场时间
	private Worker inputWorker;// 搬卸车工
	private Worker outputWorker;// 搬装车工

	private Date receiveDateStart;
	private Date receiveDateEnd;
	//描述
	private String description;
	private Long sourceId;
	private String sourceNo;
	/**
	 * Summed from detail volume and weight by addASNDetail and subtracted by removeDetails.
	 */
	private double totalVolume;
	private double totalweight;
	// 以马箱为单位的数量
	private double expectQuantity = 0;

	private Department department;

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public double getExpectQuantity() {
		return expectQuantity;
	}

	public void setExpectQuantity(double expectQuantity) {
		this.expectQuantity = expectQuantity;
	}

	public double getTotalweight() {
		return totalweight;
	}

	public void setTotalweight(double totalweight) {
		this.totalweight = totalweight;
	}

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public String getSourceNo() {
		return sourceNo;
	}

	public void setSourceNo(String sourceNo) {
		this.sourceNo = sourceNo;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPutawayQuantity() {
		return putawayQuantity;
	}

	public void setPutawayQuantity(double putawayQuantity) {
		this.putawayQuantity = putawayQuantity;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public Date getEstimateDate() {
		return estimateDate;
	}

	public void setEstimateDate(Date estimateDate) {
		this.estimateDate = estimateDate;
	}

	public double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public Address getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(Address fromAddress) {
		this.fromAddress = fromAddress;
	}

	public Contact getFromContact() {
		return fromContact;
	}

	public void setFromContact(Contact fromContact) {
		this.fromContact = fromContact;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public double getReceivedQuantity() {
		return receivedQuantity;
	}

	public void setReceivedQuantity(double receivedQuantity) {
		this.receivedQuantity = receivedQuantity;
	}

	public String getRelatedBill1() {
		return relatedBill1;
	}

	public void setRelatedBill1(String relatedBill1) {
		this.relatedBill1 = relatedBill1;
	}

	public String getRelatedBill2() {
		return relatedBill2;
	}

	public void setRelatedBill2(String relatedBill2) {
		this.relatedBill2 = relatedBill2;
	}

	public String getRelatedBill3() {
		return relatedBill3;
	}

	public void setRelatedBill3(String relatedBill3) {
		this.relatedBill3 = relatedBill3;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Set<ReceivedRecord> getReceivedRecords() {
		return receivedRecords;
	}

	public void setReceivedRecords(Set<ReceivedRecord> receivedRecords) {
		this.receivedRecords = receivedRecords;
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

	public void setUserID(Long updater) {
		this.userID = updater;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String updaterName) {
		this.userName = updaterName;
	}

	/**
	 * Calls UserHolder.getUser() twice and needs a non-null current user, unlike
	 * ASNDetail.addReceivedRecord, which falls back to "admin".
	 */
	public void setUserTracking() {
		this.setUserID(UserHolder.getUser().getId());
		this.setUserName(UserHolder.getUser().getName());
		this.setUpdateTime(new Date());
	}

	/**
	 * Returns the first detail whose item id, lot info (by equals) and package unit id all match,
	 * or null when none match or asnDetails is null. item, lotInfo and packageUnit must be
	 * non-null.
	 */
	public ASNDetail geASNDetailByCondition(String PO, Integer lineNo, Item item,
			LotInfo lotInfo, PackageUnit packageUnit) {
		if (asnDetails != null) {
			for (ASNDetail asnDetail : this.getAsnDetails()) {
				if (item.getId().equals(asnDetail.getItem().getId()) && lotInfo.equals(asnDetail.getLotInfo()) && packageUnit.getId()
						.equals(asnDetail.getPackageUnit().getId())) {
					return asnDetail;
				}
			}
		}
		return null;
	}

	public void removeDetails(List<Long> asnDetailIds) {
		// Lines can be removed only while the ASN is OPEN; in any other status the call silently
		// does nothing. Ids that match no detail are ignored.
		if (asnDetails == null || !ASNStatus.OPEN.equals(status)) { return; }
		// Matches are collected first and removed in a second loop, because removing from
		// asnDetails while iterating over it would throw ConcurrentModificationException.
		Set<ASNDetail> toBeRemoved = new HashSet<ASNDetail>();
		for (ASNDetail asnDetail : asnDetails) {
			if (asnDetailIds.contains(asnDetail.getId())) {
				toBeRemoved.add(asnDetail);
			}
		}
		for (ASNDetail asnDetail : toBeRemoved) {
			asnDetails.remove(asnDetail);
			// Reverses what addASNDetail added. For example, a detail expecting 10 boxes of 12
			// subtracts 10 from expectQuantity and 120 from expectedQuantity.
			expectQuantity = expectQuantity - asnDetail.getExpectedQuantity();
			expectedQuantity = expectedQuantity - asnDetail.getExpectedQtyOfMasterUnit();
			totalVolume = totalVolume - asnDetail.getVolume();
			totalweight = totalweight - asnDetail.getWeight();
		}
	}

	public void addASNDetail(ASNDetail asnDetail) {
		// The back-reference is set before the contains check because ASNDetail equality includes
		// its ASN; without it, the check would compare against a null asn.
		asnDetail.setAsn(this);

		// A line equal to an existing one (same ASN, item, lot, package unit, PO and line number)
		// is rejected, and no totals change.
		if (this.getAsnDetails().contains(asnDetail)) {
			throw new BusinessException("DataIntegrityViolationException");
		}
		this.getAsnDetails().add(asnDetail);
		this.expectedQuantity = this.expectedQuantity + asnDetail.getExpectedQtyOfMasterUnit();
		this.totalVolume = this.totalVolume + asnDetail.getVolume();
		this.totalweight = this.totalweight + asnDetail.getWeight();
		this.expectQuantity = this.expectQuantity + asnDetail.getExpectedQuantity();
	}

	/**
	 * quantity is in the detail's package unit. With a convert figure of 12, adding 2 raises
	 * expectedQuantity by 24 and expectQuantity by 2, and the detail recomputes its master-unit
	 * figure from its new total.
	 */
	public void addExpectedQuantity(ASNDetail asnDetail, double quantity) {
		this.expectedQuantity = this.expectedQuantity + quantity
				* asnDetail.getPackageUnit().getConvertFigure();
		this.expectQuantity = this.expectQuantity + quantity;
		asnDetail.addExpectedQuantity(quantity);
		setUserTracking();
	}

	/**
	 * Compares master-unit figures with exact double equality, so an over-received line also
	 * counts as not received. With no details the result is true.
	 */
	public boolean isAllReceived() {
		for (ASNDetail asnDetail : this.getAsnDetails()) {
			if (!(asnDetail.getExpectedQtyOfMasterUnit() == asnDetail.getReceivedQuantity())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * quantity is counted in master units, the same scale isAllReceived compares against.
	 */
	public void receiving(ASNDetail asnDetail, Location location, ItemKey itemKey, double quantity, double weight, double volume, PackageUnit packageUnit, Date receiveDate, ReceivedDoc receivedDoc, Worker worker, String qualityCode, Stock lp) {
		asnDetail.receiving(location, itemKey, quantity, weight, volume, packageUnit, receivedDoc, receiveDate, worker, qualityCode, lp);
		this.receivedQuantity = this.receivedQuantity + quantity;
		// Only the first receipt sets receivedDate; later receipts keep the original date.
		if (receivedDate == null) {
			receivedDate = receiveDate;
		}
		// Even when every line is fully received, the status stays RECEIVING if the company's
		// isBeRevLimit flag is set.
		if (this.isAllReceived() && !this.getCompany().isBeRevLimit()) {
			status = ASNStatus.RECEIVED;
		} else {
			status = ASNStatus.RECEIVING;
		}
		setUserTracking();
	}

	public boolean active() {
		// Activation needs at least one line and an OPEN status.
		if (this.getAsnDetails().size() > 0 && ASNStatus.OPEN.equals(this.getStatus())) {
			// The dock is tested first, so the bill type is read only when no dock is set; in that
			// case billType must be non-null. Straight and transfer purchases can activate without
			// a dock.
			if (getDock() != null || this.getBillType().getCode().equals(ASN.PO_STRAIGHT) || this.getBillType().getCode()
					.equals(ASN.PO_TRANSFER)) {
				setStatus(ASNStatus.ACTIVE);
				setUserTracking();
				return true;
			}
		}
		return false;
	}

	/**
	 * Goes back to OPEN only from ACTIVE with nothing received, and clears the receive date so the
	 * next receipt sets it again.
	 */
	public boolean inactive() {
		if (ASNStatus.ACTIVE.equals(this.getStatus())) {
			if (this.getReceivedQuantity() == 0d) {
				setStatus(ASNStatus.OPEN);
				this.receivedDate = null;
				setUserTracking();
				return true;
			}
		}
		return false;
	}

	/**
	 * Allowed only from PUTAWAY; otherwise it returns false and changes nothing.
	 */
	public boolean close() {
		if (ASNStatus.PUTAWAY.equals(this.getStatus())) {
			setStatus(ASNStatus.CLOSE);
			setUserTracking();
			return true;
		}
		return false;
	}

	/**
	 * Allowed only from OPEN, so an ASN that was activated must be made inactive before it can be
	 * cancelled.
	 */
	public boolean cancel() {
		if (ASNStatus.OPEN.equals(this.getStatus())) {
			setStatus(ASNStatus.CANCEL);
			setUserTracking();
			return true;
		}
		return false;
	}

	public BillType getBillType() {
		return billType;
	}

	public void setBillType(BillType billType) {
		this.billType = billType;
	}

	/**
	 * Changes only the running total, with no status update or user stamp;
	 * ASNDetail.addReceivedQuantity calls it.
	 */
	public void addReceivedQuantity(double quantity) {
		this.receivedQuantity = this.receivedQuantity + quantity;
	}

	public boolean equals(Object other) {
		if (!(other instanceof ASN)) {
			return false;
		}
		ASN castOther = (ASN) other;
		return new EqualsBuilder().append(this.warehouse, castOther.getWarehouse()).append(this.code, castOther.getCode()).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	/**
	 * quantity is in master units. For example, with 30 received, taking back 30 leaves 0, so the
	 * status returns to ACTIVE and the receive date is cleared; taking back 10 leaves 20, which
	 * gives RECEIVING.
	 */
	public void receiveBack(double quantity, MoveDoc moveDoc) {
		receivedQuantity = receivedQuantity - quantity;
		if (receivedQuantity > 0) {
			setStatus(ASNStatus.RECEIVING);
		} else {
			setStatus(ASNStatus.ACTIVE);
			setReceivedDate(null);
		}
		// Detaches received records whose move document code equals the given document's code, so
		// those records no longer point to it.
		if (moveDoc != null) {
			for (ReceivedRecord receivedRecord : getReceivedRecords()) {
				if (moveDoc.getCode().equals(receivedRecord.getMoveDocCode())) {
					receivedRecord.setMoveDocCode(null);
				}
			}
		}
	}

	public Set<ASNDetail> getAsnDetails() {
		return asnDetails;
	}

	public void setAsnDetails(Set<ASNDetail> asnDetails) {
		this.asnDetails = asnDetails;
	}

	public Location getDock() {
		return dock;
	}

	public void setDock(Location dock) {
		this.dock = dock;
	}

	public Date getInputDate() {
		return inputDate;
	}

	public void setInputDate(Date inputDate) {
		this.inputDate = inputDate;
	}

	public Date getOutputDate() {
		return outputDate;
	}

	public void setOutputDate(Date outputDate) {
		this.outputDate = outputDate;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public Worker getInputWorker() {
		return inputWorker;
	}

	public void setInputWorker(Worker worker) {
		this.inputWorker = worker;
	}

	public Worker getOutputWorker() {
		return outputWorker;
	}

	public void setOutputWorker(Worker outputWorker) {
		this.outputWorker = outputWorker;
	}

	public Date getReceiveDateEnd() {
		return receiveDateEnd;
	}

	public void setReceiveDateEnd(Date receiveDateEnd) {
		this.receiveDateEnd = receiveDateEnd;
	}

	public Date getReceiveDateStart() {
		return receiveDateStart;
	}

	public void setReceiveDateStart(Date receiveDateStart) {
		this.receiveDateStart = receiveDateStart;
	}
}
