/*
 * Models one expected line of an advance shipping notice: the item, lot, package unit, PO and line
 * number, plus the expected and received quantity, volume and weight. The expected quantity is
 * kept in the detail's package unit and mirrored in master units through the unit's conversion
 * figure. receiving() adds to the running received totals and creates a ReceivedRecord that is
 * linked to both this line and its parent ASN. receiveBack() reverses the part of one record that
 * is not covered by its quality quantity, and forwards that amount to the ASN.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * ASN Detail class
 * 
 */
public class ASNDetail extends Entity {

	private static final long serialVersionUID = -5729670330105759423L;

	private ASN asn;

	private Item item;

	private LotInfo lotInfo;

	private double expectedQuantity;

	/**
	 * Expected quantity in master units. addExpectedQuantity keeps it in step, but
	 * setExpectedQuantity leaves it unchanged, so callers that set one directly must also set the
	 * other.
	 */
	private double expectedQtyOfMasterUnit;

	/**
	 * Received quantity in master units. receiving and addReceivedQuantity raise it, receiveBack
	 * lowers it, and getUnReceivedQuantity compares it with expectedQtyOfMasterUnit.
	 */
	private double receivedQuantity;

	private PackageUnit packageUnit;

	/**
	 * Gains one record per receiving call with a non-zero quantity. The same record object is also
	 * added to the ASN's own set.
	 */
	private Set<ReceivedRecord> receivedRecords = new HashSet<ReceivedRecord>();

	private String PO;// 项号

	private Integer lineNo;// 行号
	
	private Location dock; // 收货月台
	
	private double volume;
	
	private double weight;
	
	private double avgVolume;
	private double avgWeight;
	
	/**
	 * Running received totals. receiving and receiveBack change them together with
	 * receivedQuantity.
	 */
	private double receivedVolume;
	private double receivedWeight;
	
	public double getAvgVolume() {
		return avgVolume;
	}

	public void setAvgVolume(double avgVolume) {
		this.avgVolume = avgVolume;
	}

	public double getAvgWeight() {
		return avgWeight;
	}

	public void setAvgWeight(double avgWeight) {
		this.avgWeight = avgWeight;
	}

	public double getReceivedVolume() {
		return receivedVolume;
	}

	public void setReceivedVolume(double receivedVolume) {
		this.receivedVolume = receivedVolume;
	}

	public double getReceivedWeight() {
		return receivedWeight;
	}

	public void setReceivedWeight(double receivedWeight) {
		this.receivedWeight = receivedWeight;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public Location getDock() {
		return dock;
	}

	public void setDock(Location dock) {
		this.dock = dock;
	}

	/**
	 * Hashes the same six fields that equals compares, so equal details hash alike. Quantities and
	 * records are left out, so a detail's hash does not change when it receives stock.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(asn).append(item).append(lotInfo)
				.append(packageUnit).append(PO).append(lineNo).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof ASNDetail))
			return false;
		ASNDetail castOther = (ASNDetail) other;
		// Two details of the same ASN with the same item, lot, unit, PO and line number count as
		// equal, and only one of them would stay in a HashSet.
		return new EqualsBuilder().append(this.asn, castOther.asn).append(
				this.item, castOther.item).append(this.lotInfo,
				castOther.lotInfo).append(this.packageUnit,
				castOther.packageUnit).append(this.PO, castOther.PO).append(
				this.lineNo, castOther.lineNo).isEquals();
	}

	public Integer getLineNo() {
		return lineNo;
	}

	public void setLineNo(Integer lineNo) {
		this.lineNo = lineNo;
	}

	public String getPO() {
		return PO;
	}

	public void setPO(String PO) {
		this.PO = PO;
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

	public Set<ReceivedRecord> getReceivedRecords() {
		return receivedRecords;
	}

	public void setReceivedRecords(Set<ReceivedRecord> receivedRecords) {
		this.receivedRecords = receivedRecords;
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

	public ASN getAsn() {
		return asn;
	}

	public void setAsn(ASN asn) {
		this.asn = asn;
	}

	/**
	 * 添加预期收货量
	 * 
	 * @param quantity
	 */
	public void addExpectedQuantity(double quantity) {
		// Adds in the package unit, then recomputes the master-unit figure from the new total.
		// Example: 2 plus 3 gives 5, and with a convert figure of 12 that is 60. packageUnit must
		// not be null.
		this.expectedQuantity += quantity;
		this.expectedQtyOfMasterUnit = this.expectedQuantity
				* this.packageUnit.getConvertFigure();
	}

	/**
	 * 收货
	 * @param location
	 * @param itemKey
	 * @param quantity
	 * @param weight
	 * @param volume
	 * @param packageUnit
	 * @param receivedDoc
	 * @param receiverDate
	 * @param worker
	 * @param qualityCode
	 * @param lp
	 */
	public void receiving(Location location, ItemKey itemKey, double quantity,
			double weight, double volume, PackageUnit packageUnit,
			ReceivedDoc receivedDoc, Date receiverDate, Worker worker,
			String qualityCode, Stock lp) {
		// A zero quantity is skipped entirely: no totals change and no record is created, even
		// when weight or volume is non-zero.
		if (quantity != 0) {
			receivedQuantity += quantity;
			receivedVolume += volume;
			receivedWeight += weight;
			// This updates only this line's totals. The ASN's received quantity changes only
			// through addReceivedQuantity.
			addReceivedRecord(location, itemKey, quantity, weight, volume,
					packageUnit, receiverDate, null, receivedDoc, worker,
					qualityCode, lp);
		}
	}

	/**
	 * 添加收货纪录
	 * 
	 * @param location
	 * @param itemKey
	 * @param quantity
	 * @param weight
	 * @param volume
	 * @param packageUnit
	 * @param receiveDate
	 * @param description
	 * @param receivedDoc
	 * @param worker
	 * @param qualityCode
	 * @param lp
	 */
	private void addReceivedRecord(Location location, ItemKey itemKey,
			double quantity, double weight, double volume,
			PackageUnit packageUnit, Date receiveDate, String description,
			ReceivedDoc receivedDoc, Worker worker, String qualityCode,
			Stock lp) {
		ReceivedRecord recRecord = (ReceivedRecord) EntityFactory
				.getEntity(ReceivedRecord.class);
		recRecord.setAsn(asn);
		recRecord.setAsnDetail(this);
		recRecord.setItemKey(itemKey);
		recRecord.setLocation(location);
		recRecord.setPackageUnit(packageUnit);
		recRecord.setReceiveDate(receiveDate);
		recRecord.setReceivedQuantityMU(quantity);
		// Precision 0 rounds up to whole packages. For example, 25 master units with a figure of
		// 12 gives 2.08, which is stored as 3. Otherwise the value is rounded to the unit's
		// precision by DoubleUtils.
		if (packageUnit.getPrecision() == 0) {
			recRecord.setReceivedQuantity(Math.ceil(quantity
					/ packageUnit.getConvertFigure()));
		} else {
			recRecord.setReceivedQuantity(DoubleUtils.formatByPrecision(
					quantity / packageUnit.getConvertFigure(), packageUnit
							.getPrecision()));
		}
		recRecord.setOccurTime(new Date());
		// Falls back to the literal operator "admin" when UserHolder has no current user.
		recRecord
				.setOperator(UserHolder.getUser() == null ? "admin" : UserHolder
						.getUser().getLoginName());
		recRecord.setDescription(description);
		recRecord.setReceivedDoc(receivedDoc);
		recRecord.setWorker(worker);
		recRecord.setQualityCode(qualityCode);
		recRecord.setLp(lp);
		recRecord.setReceivedVolume(volume);
		recRecord.setReceivedWeight(weight);
		// Needs asn set and its record set non-null. The record is added to the ASN first, then to
		// this detail.
		this.getAsn().getReceivedRecords().add(recRecord);
		this.receivedRecords.add(recRecord);
	}

	/**
	 * 添加已收货量
	 * 
	 * @param quantity
	 */
	public void addReceivedQuantity(double quantity) {
		// Updates this line and its parent ASN by the same amount, but creates no ReceivedRecord.
		this.receivedQuantity += quantity;
		this.asn.addReceivedQuantity(quantity);
	}

	/**
	 * 退货
	 * 
	 * @param receivedRecord
	 */
	public void receiveBack(ReceivedRecord receivedRecord, MoveDoc moveDoc) {
		// Example: the record has 10 master units with a quality quantity of 4, so 6 are returned.
		// The ratio is 0.6, so a received weight of 5 gives 3 to take back.
		double backQty = receivedRecord.getReceivedQuantityMU()
				- receivedRecord.getQualityQty();
		// A full return uses a ratio of exactly 1. This also covers a record of 0 with a quality
		// quantity of 0, which avoids dividing by zero.
		double backRatio = receivedRecord.getReceivedQuantityMU() == backQty ? 1
				: backQty / receivedRecord.getReceivedQuantityMU();
		double backWeight = receivedRecord.getReceivedWeight() * backRatio;
		double backVolume = receivedRecord.getReceivedVolume() * backRatio;
		// A record leaves this detail's set only when the whole quantity goes back. The ASN's
		// record set is not touched here.
		if (receivedRecord.getReceivedQuantityMU() == backQty) {
			this.receivedRecords.remove(receivedRecord);
		}
		// The ratio and weights above are computed before the record is changed, so they use the
		// record's pre-return figures.
		receivedRecord.receiveBack(backQty);
		this.receivedQuantity -= backQty;
		this.receivedVolume -= backVolume;
		this.receivedWeight -= backWeight;
		// The ASN receives only the quantity and the move document, not the weight or volume.
		this.asn.receiveBack(backQty, moveDoc);
	}

	/**
	 * Returns the lot attribute values at positions 1 to 18 that the item's lot rule enables. Each
	 * rule key must be present, because unboxing a missing Boolean throws. Values come from
	 * lotInfo and may be null.
	 */
	public Map<Integer, String> getLotInfoValue() {
		Map<Integer, String> lotInfoValue = new HashMap<Integer, String>();
		Map<Integer, String> lotInfo = this.lotInfo.getLotInfoMap();
		Map<Integer, Boolean> lotRule = this.item.getLotRuleMap();
		for (int i = 1; i <= 18; i++) {
			if (lotRule.get(i)) {
				lotInfoValue.put(i, lotInfo.get(i));
			}
		}
		return lotInfoValue;
	}

	/**
	 * 获取未收货量
	 * 
	 * @return
	 */
	public double getUnReceivedQuantity() {
		// Returns a negative value when more has been received than expected.
		return this.expectedQtyOfMasterUnit - this.receivedQuantity;
	}
}
