/*
 * Models a receiving document that owns a set of detail lines and received records. It keeps the
 * document-level expectedQuantity and receivedQuantity totals in step with its details by
 * adjusting them incrementally rather than recomputing them. Guarded methods move the status
 * string between the ReceivingDocStatus values, and each successful change stamps the current user
 * and time through setUserTracking. Received amounts reach this class from
 * ReceivingDocDetail.addReceivedQuantity. Equality and hashing use only warehouse, company, code
 * and type.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.VersionalEntity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 收货单，有收货单明细
 */
public class ReceivingDoc extends VersionalEntity {
	private static final long serialVersionUID = -151905191579126529L;

	private Warehouse warehouse; // 关联仓库

	private Structure company; // 客户

	private String code;

	private String status;

	private String type;

	private String relatedBill1;

	private String relatedBill2;

	private String relatedBill3;

	private Date orderDate;

	private Date estimateDate;

	private Date receivedDate;

	private String fromName;

	private Address fromAddress;

	private Contact fromContact;

	/**
	 * Kept equal to the sum of the details' expectedQtyOfMasterUnit only by the add and remove
	 * methods below; setExpectedQuantity bypasses that bookkeeping.
	 */
	private double expectedQuantity;// 预收货数量

	/**
	 * Grows only through addReceivedQuantity; inactive refuses to reopen the document once this is
	 * non-zero.
	 */
	private double receivedQuantity;// 已收货数量

	private double asnQuantity;// 在途数量

	private Set<ReceivingDocDetail> receivingDocDetails;

	private Set<ReceivedRecord> receivedRecords;

	// 创建用户id
	private Long userID;

	// 创建用户名称
	private String userName;

	// 更新时间
	private Date updateTime;

	private String billType;

	// 根据采购采集单号
	private String collectNo;

	private int hasLP = 0;	//是否容器收货的标识，0：否，1：是

	protected ReceivingDoc() {
	}

	public int getHasLP() {
		return hasLP;
	}

	public void setHasLP(int hasLP) {
		this.hasLP = hasLP;
	}

	public String getCollectNo() {
		return collectNo;
	}

	public void setCollectNo(String collectNo) {
		this.collectNo = collectNo;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public Set<ReceivingDocDetail> getReceivingDocDetails() {
		return receivingDocDetails;
	}

	public void setReceivingDocDetails(Set<ReceivingDocDetail> receivingDocDetails) {
		this.receivingDocDetails = receivingDocDetails;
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

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Reads the user from UserHolder, so it needs a user bound to the current context; each detail
	 * or status change below calls it after changing state.
	 */
	public void setUserTracking() {
		// 计算操作人
		setUserID(UserHolder.getUser().getId());
		setUserName(UserHolder.getUser().getName());
		setUpdateTime(new Date());
	}

	/**
	 * Does nothing when there are no details or the status is not OPEN. A detail is removed only
	 * when its id is in the list and its asnQuantity is zero or less. Matches are gathered in a
	 * separate set first, because removing from receivingDocDetails while iterating it would throw
	 * ConcurrentModificationException. Example: expectedQuantity 30, removing a detail with
	 * expectedQtyOfMasterUnit 10 leaves 20. User tracking runs even when nothing matched.
	 */
	public void removeDetails(List<Long> receivingDocDetailIds) {
		if (receivingDocDetails == null || !ReceivingDocStatus.OPEN.equals(status)) {
			return;
		}
		Set<ReceivingDocDetail> toBeRemoved = new HashSet<ReceivingDocDetail>();
		for (ReceivingDocDetail detail : receivingDocDetails) {
			if (receivingDocDetailIds.contains(detail.getId()) && detail.getAsnQuantity() <= 0) {
				toBeRemoved.add(detail);
			}
		}
		for (ReceivingDocDetail detail : toBeRemoved) {
			receivingDocDetails.remove(detail);
			expectedQuantity -= detail.getExpectedQtyOfMasterUnit();
		}

		this.setUserTracking();
	}

	/**
	 * The back-reference is set before the add because ReceivingDocDetail hashes on receivingDoc
	 * and lineNo; setting it after insertion would leave the detail in the wrong hash bucket. The
	 * detail's master-unit quantity is added to the document total.
	 */
	public void addReceivingDocDetail(ReceivingDocDetail receivingDocDetail) {
		receivingDocDetail.setReceivingDoc(this);
		receivingDocDetails.add(receivingDocDetail);
		expectedQuantity += receivingDocDetail.getExpectedQtyOfMasterUnit();
		setUserTracking();
	}

	/**
	 * The quantity is in the detail's package unit and is converted for the document total.
	 * Example: 5 packages with convertFigure 12 add 60 here, and the detail's own expectedQuantity
	 * grows by 5 before its master quantity is recomputed.
	 */
	public void addExpectedQuantity(ReceivingDocDetail docDetail, double quantity) {
		expectedQuantity += quantity * docDetail.getPackageUnit().getConvertFigure();
		docDetail.addExpectedQuantity(quantity);
		setUserTracking();
	}

	/**
	 * Compares each detail's master-unit expected quantity with its received quantity by exact
	 * double equality. It returns true for an empty detail set.
	 */
	public boolean isAllReceived() {
		for (ReceivingDocDetail detail : getReceivingDocDetails()) {
			if (detail.getExpectedQtyOfMasterUnit() != detail.getReceivedQuantity()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves OPEN to ACTIVE only when at least one detail exists; otherwise it returns false and
	 * leaves everything unchanged.
	 */
	public boolean active() {
		if (getReceivingDocDetails().size() > 0 && ReceivingDocStatus.OPEN.equals(getStatus())) {
			// 改变状态
			setStatus(ReceivingDocStatus.ACTIVE);
			// 计算操作人
			setUserTracking();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves ACTIVE back to OPEN only while nothing has been received.
	 */
	public boolean inactive() {
		if (ReceivingDocStatus.ACTIVE.equals(getStatus()) && getReceivedQuantity() == 0) {
			// 改变状态
			setStatus(ReceivingDocStatus.OPEN);
			// 计算操作人
			setUserTracking();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * CLOSE is reachable only from RECEIVING; no method here sets RECEIVING.
	 */
	public boolean close() {
		if (ReceivingDocStatus.RECEIVING.equals(getStatus())) {
			// 改变状态
			setStatus(ReceivingDocStatus.CLOSE);
			// 计算操作人
			setUserTracking();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only an OPEN document can be cancelled.
	 */
	public boolean cancel() {
		if (ReceivingDocStatus.OPEN.equals(getStatus())) {
			// 改变状态
			setStatus(ReceivingDocStatus.CANCEL);
			// 计算操作人
			setUserTracking();
			return true;
		} else {
			return false;
		}
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public double getAsnQuantity() {
		return asnQuantity;
	}

	public void setAsnQuantity(double asnQuantity) {
		this.asnQuantity = asnQuantity;
	}

	/**
	 * Called from ReceivingDocDetail.addReceivedQuantity with the same increment, and unlike the
	 * other mutators it does not update user tracking.
	 */
	public void addReceivedQuantity(double quantity) {
		this.receivedQuantity += quantity;
	}

	/**
	 * Two documents with the same warehouse, company, code and type are equal regardless of id,
	 * version or quantities.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ReceivingDoc)) {
			return false;
		}
		ReceivingDoc castOther = (ReceivingDoc) other;
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse()).append(company, castOther.getCompany())
				.append(code, castOther.getCode()).append(type, castOther.getType()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(company).append(code).append(type).toHashCode();
	}

}
