/*
 * Represents one line of a receiving document, with the item, lot and package unit, and quantities
 * kept both in package units and in master units. Equality and hash depend on the owning document
 * and lineNo, so both must be set before a detail goes into a hash set. addExpectedQuantity
 * recomputes the master-unit figure from the package-unit total. addReceivedQuantity forwards each
 * increment to the owning ReceivingDoc so the document total moves with it.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;

import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 收货单明细
 */
public class ReceivingDocDetail extends Entity {

	private ReceivingDoc receivingDoc;// 归属收货单

	private Item item;

	private LotInfo lotInfo; // 批次号信息

	private double expectedQuantity; // 预收货数量

	/**
	 * Derived from expectedQuantity times the package unit's convertFigure; ReceivingDoc sums and
	 * compares this value.
	 */
	private double expectedQtyOfMasterUnit; // 预收货数量 - 基本单位

	private double receivedQuantity; // 已收货数量

	private double asnQuantity; // 在途数量

	private double blindQuantity; // 盲收数量

	private PackageUnit packageUnit;

	private Set<ReceivedRecord> receivedRecords;

	private Integer lineNo; // 行号

	/**
	 * Two details of the same document with the same lineNo are equal, so a duplicate line number
	 * collapses into one entry in the document's Set; two null lineNo values also count as equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ReceivingDocDetail)) {
			return false;
		}
		ReceivingDocDetail castOther = (ReceivingDocDetail) other;
		return new EqualsBuilder().append(receivingDoc, castOther.receivingDoc).append(lineNo, castOther.lineNo)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(receivingDoc).append(lineNo).toHashCode();
	}

	protected ReceivingDocDetail() {

	}

	public Integer getLineNo() {
		return lineNo;
	}

	public void setLineNo(Integer lineNo) {
		this.lineNo = lineNo;
	}

	public double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public double getExpectedQtyOfMasterUnit() {
		return expectedQtyOfMasterUnit;
	}

	public void setExpectedQtyOfMasterUnit(double expectedQtyOfMasterUnit) {
		this.expectedQtyOfMasterUnit = expectedQtyOfMasterUnit;
	}

	public PackageUnit getPackageUnit() {
		return packageUnit;
	}

	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}

	public double getReceivedQuantity() {
		return receivedQuantity;
	}

	public void setReceivedQuantity(double receivedQuantity) {
		this.receivedQuantity = receivedQuantity;
	}

	public double getAsnQuantity() {
		return asnQuantity;
	}

	public void setAsnQuantity(double asnQuantity) {
		this.asnQuantity = asnQuantity;
	}

	public ReceivingDoc getReceivingDoc() {
		return receivingDoc;
	}

	public void setReceivingDoc(ReceivingDoc receivingDoc) {
		this.receivingDoc = receivingDoc;
	}

	public Set<ReceivedRecord> getReceivedRecords() {
		return receivedRecords;
	}

	public void setReceivedRecords(Set<ReceivedRecord> receivedRecords) {
		this.receivedRecords = receivedRecords;
	}

	public double getBlindQuantity() {
		return blindQuantity;
	}

	public void setBlindQuantity(double blindQuantity) {
		this.blindQuantity = blindQuantity;
	}

	/**
	 * The master-unit figure is recomputed from the new total rather than incremented, which
	 * overwrites any value set through setExpectedQtyOfMasterUnit. Example: expected 2 plus 3
	 * gives 5, and with convertFigure 12 gives 60. This needs packageUnit set.
	 * ReceivingDoc.addExpectedQuantity calls it and updates its own total alongside.
	 */
	public void addExpectedQuantity(double quantity) {
		// 增加具体预收
		expectedQuantity += quantity;
		// 增加基本单位预收
		expectedQtyOfMasterUnit = expectedQuantity * packageUnit.getConvertFigure();
	}

	/**
	 * Needs receivingDoc set, since the same increment is added to the document total. The
	 * resulting receivedQuantity is what ReceivingDoc.isAllReceived compares against
	 * expectedQtyOfMasterUnit.
	 */
	public void addReceivedQuantity(double quantity) {
		// 增加已收货数量
		receivedQuantity += quantity;
		// 增加收货单统计信息
		receivingDoc.addReceivedQuantity(quantity);
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public LotInfo getLotInfo() {
		return lotInfo;
	}

	public void setLotInfo(LotInfo lotInfo) {
		this.lotInfo = lotInfo;
	}
}
