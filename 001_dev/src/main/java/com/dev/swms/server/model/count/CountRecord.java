/*
 * One line of a stock count: what a plan expects at a location for an item key, optional LP and
 * package unit, plus what was counted. setQuantityMU stores the on-hand figure in minimum units
 * and derives the package-unit quantity; record then adds counted amounts and computes the
 * difference. Identity is plan, item key, location, LP and package unit, and uniCode holds the
 * hash of that combination.
 */
package com.dev.swms.server.model.count;

import com.dev.energy.server.model.VersionalEntity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountRecord extends VersionalEntity {

	private static final long serialVersionUID = 1L;

	private CountPlan countPlan;

	private ItemKey itemKey;

	private Location location;

	private String LP;

	private PackageUnit packageUnit; //盘点使用的包装单位

	private double quantity = 0D; //在库数量：根据盘点单位或者包装进行的换算值

	private double quantityMU = 0D; //在库数量:最小包装数量

	private double countQuantity = 0D; //盘点数量

	private double deltaQuantity = 0D; //差异数量

	private String operator; //盘点人

	private Date occurTime; //盘点实际时间

	private int uniCode;//唯一标示

	private boolean needCount = false; //盘点标记,记录盘点后置为true

	private Worker worker;

	protected CountRecord() {

	}

	public CountRecord(CountPlan countPlan, ItemKey itemKey, Location location,
			Stock LP, PackageUnit packageUnit) {
		super();
		this.countPlan = countPlan;
		this.itemKey = itemKey;
		this.location = location;
		// Only the LP string of the Stock is kept; a null Stock leaves LP null.
		this.LP = LP == null ? null : LP.getLP();
		this.packageUnit = packageUnit;
		// Runs after every identity field is assigned, so the stored code matches the finished
		// record's hash.
		genarateUniCode();
	}

	public int getUniCode() {
		// Recomputes from the current fields on each read, so a code stored through setUniCode is
		// not what this returns.
		uniCode = this.hashCode();
		return uniCode;
	}

	public void setUniCode(int uniCode) {
		// Zero is treated as unset and replaced by the current hash.
		if (uniCode == 0) {
			this.uniCode = this.hashCode();
		} else {
			this.uniCode = uniCode;
		}
	}

	public double getQuantityMU() {
		return quantityMU;
	}

	/**
	 * 根据设置的最小包装数量进行包转换
	 */
	public void setQuantityMU(double quantityMU) {
		this.quantityMU = quantityMU;
		// Precision 0 rounds up to whole packages: 25 minimum units with a convert figure of 12
		// give 25 / 12 = 2.08, stored as 3; otherwise DoubleUtils formats the quotient to the
		// unit's precision. A package unit must be set before this call.
		if (packageUnit.getPrecision() == 0) {
			this.quantity = Math.ceil(this.quantityMU / packageUnit.getConvertFigure());
		} else {
			this.quantity = DoubleUtils.formatByPrecision(this.quantityMU / packageUnit.getConvertFigure(), packageUnit.getPrecision());
		}
	}

	public void genarateUniCode() {
		this.uniCode = this.hashCode();
	}

	public CountPlan getCountPlan() {
		return countPlan;
	}

	public void setCountPlan(CountPlan countPlan) {
		this.countPlan = countPlan;
	}

	public double getCountQuantity() {
		return countQuantity;
	}

	public void setCountQuantity(double countQuantity) {
		this.countQuantity = countQuantity;
	}

	public double getDeltaQuantity() {
		return deltaQuantity;
	}

	public void setDeltaQuantity(double deltaQuantity) {
		this.deltaQuantity = deltaQuantity;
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

	public Date getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(Date occurTime) {
		this.occurTime = occurTime;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getLP() {
		return LP;
	}

	public void setLP(String lp) {
		this.LP = lp;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountRecord)) {
			return false;
		}
		CountRecord castOther = (CountRecord) other;
		return new EqualsBuilder().append(this.countPlan, castOther.getCountPlan())
				.append(this.itemKey, castOther.getItemKey()).append(this.location, castOther.getLocation())
				.append(this.LP, castOther.getLP()).append(this.packageUnit, castOther.getPackageUnit()).isEquals();
	}

	@Override
	public int hashCode() {

		// Hashes the plan (by warehouse and code), the ids of item key, location and package unit
		// with 0 for a missing one, and LP, with separators between parts; equals compares the
		// same five fields by equals rather than by id.
		return new HashCodeBuilder().append(countPlan).append("|").append(itemKey == null ? 0L : itemKey.getId().longValue())
				.append("|").append(location == null ? 0L : location.getId().longValue()).append("|").append(LP).append("|")
				.append(packageUnit == null ? 0L : packageUnit.getId().longValue()).append("|").toHashCode();

	}

	public void record(double quantity) {
		// Counts accumulate across calls and the difference is taken against quantityMU, not
		// quantity: with quantityMU 10, record(4) then record(5) gives countQuantity 9 and
		// deltaQuantity -1. Each call also stamps the current user's name and the time.
		this.countQuantity = this.countQuantity + quantity;
		this.deltaQuantity = this.countQuantity - this.quantityMU;
		this.operator = UserHolder.getUser().getName();
		this.occurTime = new Date();
		this.needCount = Boolean.TRUE;
	}

	public boolean isNeedCount() {
		return needCount;
	}

	public void setNeedCount(boolean needCount) {
		this.needCount = needCount;
	}

	public Worker getWorker() {
		return worker;
	}

	public void setWorker(Worker worker) {
		this.worker = worker;
	}

	public Map<Integer, String> getLotInfoValue() {
		return itemKey.getLotInfoValue();
	}
}
