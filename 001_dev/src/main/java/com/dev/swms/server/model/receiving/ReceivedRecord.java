/*
 * One receipt history entry. It links an ASN and its detail to an item key, location, LP and
 * package unit, and holds the received quantity both in the main unit and in package units.
 * qualityQty grows through quality and sets a floor for receiveBack. receiveBack lowers
 * receivedQuantityMU and recomputes receivedQuantity with the unit's precision, the same way
 * MoveDocDetail.add does. The beMoved and bePrint flags and moveDocCode are plain fields, set only
 * through their setters.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReceivedRecord extends Entity {

	private static final long serialVersionUID = 7341876321963548338L;

	private ASN asn;

	private ASNDetail asnDetail;

	private ItemKey itemKey;

	private Location location;

	// 收货数量：在BUOM基础上，保留在移动单位上配置的精度
	private double receivedQuantity;

	// 收货数量：在BUOM基础上的值
	private double receivedQuantityMU;

	private PackageUnit packageUnit;

	// 收货时间
	private Date receiveDate;

	// 所属收货单据
	private ReceivedDoc receivedDoc;

	private Date occurTime;

	// 收货人
	private String operator;

	// 收货历史描述
	private String description;

	// 生成的上架单据号
	private String moveDocCode;

	// 拣货人
	private Worker worker;

	// 库存为质检状态的数量
	private double qualityQty = 0.00;

	// 收货质检状态码（与质检单关联）
	private String qualityCode;

	// 所在LP
	private Stock lp;

	// 是否已移动
	private boolean beMoved = Boolean.FALSE;

	// 收货时打印标签标识，为true时打印标签
	private boolean bePrint = Boolean.FALSE;

	public Stock getLp() {
		return lp;
	}

	public void setLp(Stock lp) {
		this.lp = lp;
	}

	public boolean isBePrint() {
		return bePrint;
	}

	public void setBePrint(boolean bePrint) {
		this.bePrint = bePrint;
	}

	public double getReceivedQuantityMU() {
		return receivedQuantityMU;
	}

	public void setReceivedQuantityMU(double receivedQuantityMU) {
		this.receivedQuantityMU = receivedQuantityMU;
	}

	public boolean isBeMoved() {
		return beMoved;
	}

	/**
	 * Returns the same flag as isBeMoved.
	 */
	public boolean getBeMoved() {
		return beMoved;
	}

	public void setBeMoved(boolean beMoved) {
		this.beMoved = beMoved;
	}

	public String getQualityCode() {
		return qualityCode;
	}

	public void setQualityCode(String qualityCode) {
		this.qualityCode = qualityCode;
	}

	public Worker getWorker() {
		return worker;
	}

	public void setWorker(Worker worker) {
		this.worker = worker;
	}

	/**
	 * Protected, so code outside this package and its subclasses cannot create a record with new.
	 */
	protected ReceivedRecord() {
	}

	public String getMoveDocCode() {
		return moveDocCode;
	}

	public void setMoveDocCode(String moveDocCode) {
		this.moveDocCode = moveDocCode;
	}

	public Date getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}

	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public ReceivedDoc getReceivedDoc() {
		return receivedDoc;
	}

	public void setReceivedDoc(ReceivedDoc receivedDoc) {
		this.receivedDoc = receivedDoc;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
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

	public Date getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(Date occurTime) {
		this.occurTime = occurTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Compares receivedQuantity but not receivedQuantityMU, qualityQty, receivedDoc or the flags;
	 * two records that differ only in those fields are equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ReceivedRecord)) {
			return false;
		}
		ReceivedRecord castOther = (ReceivedRecord) other;

		return new EqualsBuilder().append(this.asn, castOther.getAsn())
				.append(this.asnDetail, castOther.getAsnDetail())
				.append(this.itemKey, castOther.getItemKey()).append(this.location, castOther.getLocation())
				.append(this.receivedQuantity, castOther.getReceivedQuantity())
				.append(this.packageUnit, castOther.getPackageUnit())
				.append(this.occurTime, castOther.getOccurTime())
				.append(this.operator, castOther.getOperator()).isEquals();
	}

	/**
	 * Hashes the same fields as equals, so equal records hash alike. The "|" strings appended
	 * between fields are hashed as values too. receiveBack changes receivedQuantity, and with it
	 * the hash, so a record should not be in a hash set when it is called.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.asn).append("|").append(this.asnDetail).append("|")
				.append(this.itemKey).append("|").append(this.location).append("|")
				.append(this.receivedQuantity).append("|").append(this.packageUnit).append("|")
				.append(this.occurTime).append("|").append(this.operator).append("|").toHashCode();
	}

	public ASN getAsn() {
		return asn;
	}

	public void setAsn(ASN asn) {
		this.asn = asn;
	}

	public ASNDetail getAsnDetail() {
		return asnDetail;
	}

	public void setAsnDetail(ASNDetail asnDetail) {
		this.asnDetail = asnDetail;
	}

	public double getQualityQty() {
		return qualityQty;
	}

	public void setQualityQty(double qualityQty) {
		this.qualityQty = qualityQty;
	}

	/**
	 * Adds without checking against the received quantity; a null argument throws on unboxing.
	 */
	public void quality( Double quantity ) {
		this.qualityQty += quantity;
	}

	// 退回收货数量，剩余数量不得低于质检数量；按包装单位精度重算收货数量
	public void receiveBack( double backQty ){
		// Checked before subtracting, so a rejected call changes nothing. For example, received 10
		// with 4 in quality: backing out 7 leaves 3, below 4, and throws, while backing out 6
		// leaves exactly 4 and is allowed.
		if ( this.receivedQuantityMU - backQty < this.qualityQty ) {
			throw new BusinessException("receiveBack.quantity.error");
		}
		
		this.receivedQuantityMU -= backQty;
		
		// Precision 0 rounds up to whole units: 4 in the main unit with a convert figure of 6
		// gives 0.67, stored as 1.
		if (this.packageUnit.getPrecision()==0) {
			this.receivedQuantity = Math.ceil(this.receivedQuantityMU/this.packageUnit.getConvertFigure());
		} else {
			// Otherwise the quotient is kept to the unit's precision via DoubleUtils.
			this.receivedQuantity = DoubleUtils.formatByPrecision(this.receivedQuantityMU/this.packageUnit.getConvertFigure(), this.packageUnit.getPrecision());
		}
	}
	
}
