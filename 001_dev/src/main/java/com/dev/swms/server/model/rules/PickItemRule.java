/*
 * Describes one picking rule as a plain entity. Each rule has a sort position within a warehouse
 * and optional filters: company, bill type, item, item categories, ABC class, quantity range and
 * package line, plus a pick method code. Identity for equals and hashCode comes only from
 * sortIndex and warehouse, so the other fields can change without affecting set or map membership.
 * toStringForDis builds a one-line label from whichever filters are set, leaving out company and
 * bill type when the passed tree node already carries them.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 拣货规则
 * 
 */
public class PickItemRule extends Entity {

	private static final long serialVersionUID = 4962763940135082585L;
	/**
	 * 规则序号
	 */
	private int sortIndex;
	/**
	 * 仓库
	 */
	private Warehouse warehouse;
	/**
	 * 公司
	 */
	private Structure company;
	/**
	 * 单据类型
	 */
	private BillType billType;
	/**
	 * 长期出库类型 或者临时出库类型
	 */
	private String itemPickType;
	/**
	 * 商品
	 */
	private Item item;
	/**
	 * 包装行号
	 */
	private int packageLineNo;
	/**
	 * 库位
	 */
	private Position position;
	/**
	 * 拣货位置
	 */
	private Location pickLocation;
	/**
	 * 商品大类
	 */
	private String itemBigType;
	/**
	 * 商品中类
	 */
	private String itemMiddleType;
	/**
	 * 商品小类
	 */
	private String itemLittleType;
	/**
	 * 最小数量
	 */
	private double minQty = 0;
	/**
	 * 最大数量
	 */
	private double maxQty = 0;
	/**
	 * ABC类型
	 */
	private String abcType;
	/**
	 * 拣货策略
	 */
	private String pickMethod;

	/**
	 * Hashes the same two fields that equals compares, sortIndex and warehouse, so equal rules
	 * always share a hash code; HashCodeBuilder accepts a null warehouse.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(sortIndex).append(warehouse)
				.toHashCode();
	}

	/**
	 * Two rules are equal when they have the same sortIndex and equal warehouses, with both null
	 * counting as equal; null or any other class fails the instanceof check and gives false.
	 */
	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof PickItemRule)) {
			return false;
		}
		PickItemRule castOther = (PickItemRule) other;
		return new EqualsBuilder().append(sortIndex, castOther.sortIndex)
				.append(warehouse, castOther.warehouse).isEquals();
	}

	public String getAbcType() {
		return abcType;
	}

	public void setAbcType(String abcType) {
		this.abcType = abcType;
	}

	public double getMaxQty() {
		return maxQty;
	}

	public void setMaxQty(double maxQty) {
		this.maxQty = maxQty;
	}

	public double getMinQty() {
		return minQty;
	}

	public void setMinQty(double minQty) {
		this.minQty = minQty;
	}

	public String getPickMethod() {
		return pickMethod;
	}

	public void setPickMethod(String pickMethod) {
		this.pickMethod = pickMethod;
	}

	public String getItemBigType() {
		return itemBigType;
	}

	public void setItemBigType(String itemBigType) {
		this.itemBigType = itemBigType;
	}

	public String getItemMiddleType() {
		return itemMiddleType;
	}

	public void setItemMiddleType(String itemMiddleType) {
		this.itemMiddleType = itemMiddleType;
	}

	public String getItemLittleType() {
		return itemLittleType;
	}

	public void setItemLittleType(String itemLittleType) {
		this.itemLittleType = itemLittleType;
	}

	public Location getPickLocation() {
		return pickLocation;
	}

	public void setPickLocation(Location pickLocation) {
		this.pickLocation = pickLocation;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public BillType getBillType() {
		return billType;
	}

	public void setBillType(BillType billType) {
		this.billType = billType;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public int getPackageLineNo() {
		return packageLineNo;
	}

	public void setPackageLineNo(int packageLineNo) {
		this.packageLineNo = packageLineNo;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getItemPickType() {
		return itemPickType;
	}

	public void setItemPickType(String itemPickType) {
		this.itemPickType = itemPickType;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/**
	 * Builds the display label by appending each set part followed by '-', then cutting the last
	 * character. nodeObj must not be null, since its ids are read first. Company and bill type
	 * names appear only when the node has no id of that kind. Only itemPickType goes inside the
	 * '分类(...)' group; the three category strings and abcType are appended directly, ahead of that
	 * group. Example: sortIndex 2, big type A, pick type L, minQty 5, maxQty 0 gives '2.
	 * A-分类(L)-数量(5.0以上)'.
	 */
	public String toStringForDis(CustomEntity nodeObj) {
		String result = "";
		result += this.getSortIndex() + ". ";
		if (nodeObj.getCompanyId() == null && this.getCompany() != null) {
			result += this.getCompany().getName() + "-";
		}
		if (nodeObj.getBillTypeId() == null && this.getBillType() != null) {
			result += this.getBillType().getName() + "-";
		}
		String itemType = "";
		if (StringUtils.isNotEmpty(this.getItemPickType())) {
			itemType += this.getItemPickType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemBigType())) {
			result += this.getItemBigType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemMiddleType())) {
			result += this.getItemMiddleType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemLittleType())) {
			result += this.getItemLittleType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getAbcType())) {
			result += this.getAbcType() + "-";
		}
		// Drops the trailing '-' from the collected type part before wrapping it in the group.
		if (!StringUtils.isEmpty(itemType)) {
			result += "分类(" + itemType.substring(0, itemType.length() - 1)
					+ ")-";
		}
		if (this.getItem() != null) {
			result += this.getItem().getName() + "-";
		}
		// A zero maxQty means no upper bound, so only a nonzero minQty is shown, as 'min以上'. With
		// maxQty set, the range is shown even when minQty is 0. When both are zero, nothing is
		// shown.
		if (this.getMaxQty() == 0 && this.getMinQty() != 0) {
			result += "数量(" + this.getMinQty() + "以上)-";
		} else if (this.getMaxQty() != 0) {
			result += "数量(" + this.getMinQty() + "-" + this.getMaxQty() + ")-";
		}
		if (this.getPackageLineNo() > 0) {
			result += "包装行号(" + this.getPackageLineNo() + ")-";
		}
		// Every appended part ends with '-', which this removes; with no parts set, the label '7.
		// ' loses its trailing space instead and becomes '7.'.
		result = result.substring(0, result.length() - 1);
		return result;
	}

}
