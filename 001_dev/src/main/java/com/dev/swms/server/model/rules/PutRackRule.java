/*
 * Describes one putaway rule as a plain entity. Each rule has a sort position within a warehouse
 * and optional filters: company, bill type, item, categories, ABC class, quality code, pallet
 * flag, lot info, quantity range and package line. It also carries a put method code, a default
 * location and an optional follow-up move position. Identity for equals and hashCode rests only on
 * sortIndex and warehouse. toStringForDis turns the set filters into a one-line label, omitting
 * company and bill type when the given tree node already has them, and LP and verticalAutoMove
 * start as false rather than null.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 上架规则：
 * 
 * 
 */
public class PutRackRule extends Entity {

	private static final long serialVersionUID = 2431909802210808566L;
	/**
	 * 规则序号
	 */
	private int sortIndex = 0;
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
	 * 长期入库类型 或者临时入库类型
	 */
	private String itemPutawayType;
	/**
	 * 商品
	 */
	private Item item;
	/**
	 * 包装行号
	 */
	private int packageLineNo = 0;
	/**
	 * 是否托盘
	 */
	private Boolean LP = false;
	/**
	 * 批次信息
	 */
	private LotInfo lotInfo;
	/**
	 * 库位号
	 */
	private Position position;
	/**
	 * 默认库位号
	 */
	private Location defaultLocation;
	/**
	 * 质量代码
	 */
	private String qualityCode;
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
	 * 上架策略
	 */
	private String putMethod;
	/**
	 * 是否插入普通区域移库规则
	 */
	private Boolean verticalAutoMove = false;
	/**
	 * 移库位置
	 */
	private Position verticalPosition;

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

	/**
	 * Uses the same two fields as equals, so equal rules always hash alike; HashCodeBuilder
	 * accepts a null warehouse.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(sortIndex).append(warehouse)
				.toHashCode();
	}

	/**
	 * Equal when sortIndex matches and the warehouses are equal or both null; null or any object
	 * that is not a PutRackRule gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PutRackRule)) {
			return false;
		}
		PutRackRule castOther = (PutRackRule) other;
		return new EqualsBuilder().append(sortIndex, castOther.sortIndex)
				.append(warehouse, castOther.warehouse).isEquals();
	}

	public String getPutMethod() {
		return putMethod;
	}

	public void setPutMethod(String putMethod) {
		this.putMethod = putMethod;
	}

	public Location getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(Location defaultLocation) {
		this.defaultLocation = defaultLocation;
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

	public String getItemPutawayType() {
		return itemPutawayType;
	}

	public void setItemPutawayType(String itemPutawayType) {
		this.itemPutawayType = itemPutawayType;
	}

	public LotInfo getLotInfo() {
		return lotInfo;
	}

	public void setLotInfo(LotInfo lotInfo) {
		this.lotInfo = lotInfo;
	}

	/**
	 * Returns null only after setLP(null); the field starts as false.
	 */
	public Boolean getLP() {
		return LP;
	}

	public void setLP(Boolean lP) {
		LP = lP;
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

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public String getQualityCode() {
		return qualityCode;
	}

	public void setQualityCode(String qualityCode) {
		this.qualityCode = qualityCode;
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

	/**
	 * Builds a label by appending each set part with a trailing '-' and cutting the last character
	 * at the end; nodeObj must not be null. Here the putaway type, the three categories and
	 * abcType all go into one '分类(...)' group, in that order. Example: sortIndex 1, putaway type
	 * T, big type A, LP false, minQty 2, maxQty 8 gives '1. 分类(T-A)-非托盘-数量(2.0-8.0)'.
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
		if (StringUtils.isNotEmpty(this.getItemPutawayType())) {
			itemType += this.getItemPutawayType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemBigType())) {
			itemType += this.getItemBigType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemMiddleType())) {
			itemType += this.getItemMiddleType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getItemLittleType())) {
			itemType += this.getItemLittleType() + "-";
		}
		if (StringUtils.isNotEmpty(this.getAbcType())) {
			itemType += this.getAbcType() + "-";
		}
		if (!StringUtils.isEmpty(itemType)) {
			result += "分类(" + itemType.substring(0, itemType.length() - 1)
					+ ")-";
		}
		// A null LP adds nothing; because the field defaults to false, a fresh rule shows '非托盘'.
		if (this.getLP() != null) {
			if (this.getLP()) {
				result += "是托盘-";
			} else {
				result += "非托盘-";
			}
		}
		if (StringUtils.isNotEmpty(this.getQualityCode())) {
			result += this.getQualityCode() + "-";
		}
		if (this.getItem() != null) {
			result += this.getItem().getName() + "-";
		}
		// A zero maxQty means open-ended: the label shows 'min以上' when minQty is nonzero and omits
		// the quantity when both are zero.
		if (this.getMaxQty() == 0 && this.getMinQty() != 0) {
			result += "数量(" + this.getMinQty() + "以上)-";
		} else if (this.getMaxQty() != 0) {
			result += "数量(" + this.getMinQty() + "-" + this.getMaxQty() + ")-";
		}
		if (this.getPackageLineNo() > 0) {
			result += "包装行号(" + this.getPackageLineNo() + ")-";
		}
		// The lot info is shown only when its toString() is non-empty; toString() is called once
		// for that check and again for the text.
		if (this.getLotInfo() != null
				&& StringUtils.isNotEmpty(this.getLotInfo().toString())) {
			result += "批次属性(" + this.getLotInfo().toString() + ")-";
		}

		// Removes the final '-'; with nothing set, '0. ' from the default sortIndex becomes '0.'.
		result = result.substring(0, result.length() - 1);
		return result;
	}

	/**
	 * Boxed flag starting as false; it can still be set to null.
	 */
	public Boolean getVerticalAutoMove() {
		return verticalAutoMove;
	}

	public void setVerticalAutoMove(Boolean verticalAutoMove) {
		this.verticalAutoMove = verticalAutoMove;
	}

	public Position getVerticalPosition() {
		return verticalPosition;
	}

	public void setVerticalPosition(Position verticalPosition) {
		this.verticalPosition = verticalPosition;
	}
}
