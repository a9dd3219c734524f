/*
 * Holds one day's stock balance for a warehouse and item key: the compute date with its year and
 * month, plus opening, in, out, closing, process, count-adjustment and company-transfer
 * quantities. The class only stores these values, and no method here computes or checks one
 * quantity from another. Identity rests on warehouse, item key and compute date, so one record
 * stands for one such combination.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class StorageDaily extends Entity {
	private Warehouse warehouse;
	private ItemKey itemKey;
	/**
	 * computeYear and computeMonth are set separately from computeDate, and nothing here derives
	 * one from the other, so callers keep them in step.
	 */
	private Date computeDate;
	private int computeYear;
	private int computeMonth;
	
	//期初数量
    private double previousQuantity;
	//入库数量
    private double inQuantity;
    //出库数量
    private double outQuantity;
    //期末数量
    private double leftQuantity;
    //销售退回数量 procesDown
    private double processDownQuantity;
    //报废数量 procesUp
    private double processUpQuantity;
    //盘点差异数量 adjust
    private double countAdjustQuantity;
    //公司调拨出数量
    private double companyTransOutQuantity;
    //公司调拨入数量
    private double companyTransInQuantity;

	public double getCompanyTransInQuantity() {
		return companyTransInQuantity;
	}

	public void setCompanyTransInQuantity(double companyTransInQuantity) {
		this.companyTransInQuantity = companyTransInQuantity;
	}

	public double getCompanyTransOutQuantity() {
		return companyTransOutQuantity;
	}

	public void setCompanyTransOutQuantity(double companyTransOutQuantity) {
		this.companyTransOutQuantity = companyTransOutQuantity;
	}

	/**
	 * The constructor is protected, so code outside this package and its subclasses cannot
	 * construct a record directly; the Task code below creates entities through
	 * EntityFactory.getEntity.
	 */
	protected StorageDaily() {}

	public Date getComputeDate() {
		return computeDate;
	}

	public void setComputeDate(Date computeDate) {
		this.computeDate = computeDate;
	}

	public double getInQuantity() {
		return inQuantity;
	}

	public void setInQuantity(double inQuantity) {
		this.inQuantity = inQuantity;
	}

	public ItemKey getItemKey() {
		return itemKey;
	}

	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}

	public double getLeftQuantity() {
		return leftQuantity;
	}

	public void setLeftQuantity(double leftQuantity) {
		this.leftQuantity = leftQuantity;
	}

	public double getOutQuantity() {
		return outQuantity;
	}

	public void setOutQuantity(double outQuantity) {
		this.outQuantity = outQuantity;
	}

	public double getPreviousQuantity() {
		return previousQuantity;
	}

	public void setPreviousQuantity(double previousQuantity) {
		this.previousQuantity = previousQuantity;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public int getComputeMonth() {
		return computeMonth;
	}

	public void setComputeMonth(int computeMonth) {
		this.computeMonth = computeMonth;
	}

	public int getComputeYear() {
		return computeYear;
	}

	public void setComputeYear(int computeYear) {
		this.computeYear = computeYear;
	}
	
	/**
	 * Compares only warehouse, item key and compute date, so two records for the same key and date
	 * are equal even if every quantity differs. A null argument fails the instanceof test and
	 * yields false.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof StorageDaily)) {
			return false;
		}
		StorageDaily castOther = (StorageDaily) other;
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse())
				.append(itemKey, castOther.getItemKey()).append(
						computeDate,
						castOther.getComputeDate()).isEquals();
	}

	/**
	 * Hashes the same three fields as equals, so equal records hash alike. Changing any of them
	 * while the record sits in a hash-based set leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(
				itemKey).append(computeDate).toHashCode();
	}

	public double getProcessDownQuantity() {
		return processDownQuantity;
	}

	public void setProcessDownQuantity(double processDownQuantity) {
		this.processDownQuantity = processDownQuantity;
	}

	public double getProcessUpQuantity() {
		return processUpQuantity;
	}

	public void setProcessUpQuantity(double processUpQuantity) {
		this.processUpQuantity = processUpQuantity;
	}

	public double getCountAdjustQuantity() {
		return countAdjustQuantity;
	}

	public void setCountAdjustQuantity(double countAdjustQuantity) {
		this.countAdjustQuantity = countAdjustQuantity;
	}
}
