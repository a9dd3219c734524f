/*
 * Represents an item owned by a company, identified for equality and hashing by company plus code,
 * and carries its package units, BOM components, storage rules, lot rule and descriptive fields.
 * The package-unit lookups scan the packageUnits set and return a matching unit, or null when the
 * set is null; they match by convert figure, by a figure of 1, by the LP flag or by line number.
 * addComponent and addPackageUnit set the child's back reference before inserting it, and they
 * create the set lazily. Lot lookups fall back from the item's own rule to the company's rule, and
 * getLotInfo builds a map of the enabled lot slots 1 to 18.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Item extends Entity {
	private static final long serialVersionUID = 3750844150633107385L;

	public Long getTmsId() {
		return tmsId;
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}

	private Structure company;
	private String code;
	private String name;
	private String specs;
	private String description;
	private Set<PackageUnit> packageUnits;
	/**
	 * Exposed through both isBOM and getIsBOM, which return this same field.
	 */
	private boolean isBOM;
	private Set<BOMComponent> components;
	private LotRule lotRule;
	/**
	 * Both periods are Integer boxes that start at 0, but their setters accept null, so a reader
	 * may get null.
	 */
	private Integer validPeriod = 0;
	private Integer alertLeadingDays = 0;
	private boolean disabled = false;
	private Set<ItemStorageRule> storageRules;
	private String feeType; // 计费价格。
	private Set<Structure> suppliers;
	private String largeClass;
	private String centerClass;
	private String smallClass;
	private boolean singleItem;
	private double price;
	private Date cycleDate;
	
	private boolean beWeight;
	
	//扩展字段
	protected String strExtend1;
	protected String strExtend2;
	protected String strExtend3;
	protected String strExtend4;
	protected String strExtend5;
	
	private Long tmsId;

	public String getStrExtend1() {
		return strExtend1;
	}

	public void setStrExtend1(String strExtend1) {
		this.strExtend1 = strExtend1;
	}

	public String getStrExtend2() {
		return strExtend2;
	}

	public void setStrExtend2(String strExtend2) {
		this.strExtend2 = strExtend2;
	}

	public String getStrExtend3() {
		return strExtend3;
	}

	public void setStrExtend3(String strExtend3) {
		this.strExtend3 = strExtend3;
	}

	public String getStrExtend4() {
		return strExtend4;
	}

	public void setStrExtend4(String strExtend4) {
		this.strExtend4 = strExtend4;
	}

	public String getStrExtend5() {
		return strExtend5;
	}

	public void setStrExtend5(String strExtend5) {
		this.strExtend5 = strExtend5;
	}

	public boolean isBeWeight() {
		return beWeight;
	}

	public void setBeWeight(boolean beWeight) {
		this.beWeight = beWeight;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	protected Item() {
	}

	public String getCenterClass() {
		return centerClass;
	}

	public void setCenterClass(String centerClass) {
		this.centerClass = centerClass;
	}

	public String getLargeClass() {
		return largeClass;
	}

	public void setLargeClass(String largeClass) {
		this.largeClass = largeClass;
	}

	public boolean isSingleItem() {
		return singleItem;
	}

	public void setSingleItem(boolean singleItem) {
		this.singleItem = singleItem;
	}

	public String getSmallClass() {
		return smallClass;
	}

	public void setSmallClass(String smallClass) {
		this.smallClass = smallClass;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public Set<ItemStorageRule> getStorageRules() {
		return storageRules;
	}

	public void setStorageRules(Set<ItemStorageRule> storageRules) {
		this.storageRules = storageRules;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isBOM() {
		return isBOM;
	}

	public boolean getIsBOM() {
		return isBOM;
	}

	public void setIsBOM(boolean isBOM) {
		this.isBOM = isBOM;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Set<PackageUnit> getPackageUnits() {
		return packageUnits;
	}

	public void setPackageUnits(Set<PackageUnit> packageUnits) {
		this.packageUnits = packageUnits;
	}

	public Set<BOMComponent> getComponents() {
		return components;
	}

	public void setComponents(Set<BOMComponent> components) {
		this.components = components;
	}

	/**
	 * 增加商品清单项
	 * 
	 * @param bomComponent
	 */
	public void addComponent(BOMComponent bomComponent) {
		// The back reference is set before insertion because BOMComponent hashes on bom; setting
		// it after the add would leave the entry filed under the wrong hash in a hash-based set.
		// The set is created on the first add.
		bomComponent.setBom(this);
		if (components == null) {
			components = new HashSet<BOMComponent>();
		}
		components.add(bomComponent);
	}

	/**
	 * 删除商品清单项
	 * 
	 * @param bomComponent
	 */
	public void deleteComponent(BOMComponent bomComponent) {
		components.remove(bomComponent);
	}

	public Integer getValidPeriod() {
		return validPeriod;
	}

	public void setValidPeriod(Integer validPeriod) {
		this.validPeriod = validPeriod;
	}

	public Integer getAlertLeadingDays() {
		return alertLeadingDays;
	}

	public void setAlertLeadingDays(Integer alertLeadingDays) {
		this.alertLeadingDays = alertLeadingDays;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Item))
			return false;
		Item castOther = (Item) other;
		return new EqualsBuilder().append(this.company, castOther.getCompany())
				.append(this.code, castOther.getCode()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.company).append(this.code)
				.toHashCode();
	}

	/**
	 * 根据换算系数得到对应的包装单位
	 * 
	 * @param packageUnit
	 * @return
	 */
	public PackageUnit getPackageUnit(PackageUnit packageUnit) {
		// Matches on convert figure only and returns the first unit in set iteration order, so
		// when several units share a figure, which one is returned is unspecified. Returns null
		// when the item has no package unit set or nothing matches.
		if (this.getPackageUnits() == null) {
			return null;
		}
		Iterator iterator = this.getPackageUnits().iterator();
		while (iterator.hasNext()) {
			PackageUnit unit = (PackageUnit) iterator.next();
			if (unit.getConvertFigure() == packageUnit.getConvertFigure()) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * 得到最小的包装单位
	 * 
	 * @return
	 */
	public PackageUnit getMinPackageUnit() {
		if (this.getPackageUnits() == null) {
			return null;
		}
		Iterator iterator = this.getPackageUnits().iterator();
		while (iterator.hasNext()) {
			PackageUnit unit = (PackageUnit) iterator.next();
			// Treats the unit whose convert figure equals 1 as the smallest. For example, among
			// units with figures 12, 1 and 144 it returns the one with 1, and without such a unit
			// it returns null.
			if (unit.getConvertFigure() == 1) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * 得到允许LP的包装单位
	 * 
	 * @return
	 */
	public PackageUnit getLPPackageUnit() {
		if (this.getPackageUnits() == null) {
			return null;
		}
		Iterator iterator = this.getPackageUnits().iterator();
		while (iterator.hasNext()) {
			PackageUnit unit = (PackageUnit) iterator.next();
			// Returns the first unit flagged allowLP in iteration order, or null if none is
			// flagged.
			if (unit.isAllowLP()) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * 增加包装单位
	 * 
	 * @param packageUnit
	 */
	public void addPackageUnit(PackageUnit packageUnit) {
		// Sets the unit's item before adding it, and creates the set on first use.
		packageUnit.setItem(this);
		if (this.getPackageUnits() == null) {
			this.setPackageUnits(new HashSet<PackageUnit>());
		}
		this.getPackageUnits().add(packageUnit);
	}

	/**
	 * 获取仓库的储位策略
	 * 
	 * @return
	 */
	public ItemStorageRule getWarehouseItemStorageRule() {
		if (this.storageRules == null || this.storageRules.size() == 0) {
			return null;
		}
		Iterator iterator = this.storageRules.iterator();
		while (iterator.hasNext()) {
			ItemStorageRule rule = (ItemStorageRule) iterator.next();
			// Picks the rule whose warehouse id equals the id of WarehouseHolder.getWarehouse(),
			// so the result depends on what that holder returns at call time. Returns null when
			// there are no rules or none matches.
			if (WarehouseHolder.getWarehouse().getId().equals(
					rule.getWarehouse().getId())) {
				return rule;
			}
		}
		return null;
	}

	public LotRule getLotRule() {
		return lotRule;
	}

	public LotRule getDefaultLotRule() {
		// Falls back to the company's lot rule when the item has none; the result is null only
		// when both are unset.
		if (lotRule == null) {
			if(company.getLotRule() == null)
				return null;
			else
				return company.getLotRule();
		} else {
			return lotRule;
		}
	}

	public void setLotRule(LotRule lotRule) {
		this.lotRule = lotRule;
	}

	public Set<Structure> getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(Set<Structure> suppliers) {
		this.suppliers = suppliers;
	}

	public Date getCycleDate() {
		return cycleDate;
	}

	public void setCycleDate(Date cycleDate) {
		this.cycleDate = cycleDate;
	}

	/**
	 * 得到第几个包装！
	 * 
	 * @param lineNo
	 * @return
	 */
	public PackageUnit getPackageUnitByLineNo(int lineNo) {
		if (this.getPackageUnits() == null) {
			return null;
		}
		for(PackageUnit pu: packageUnits){
			if(pu.getLineNO() == lineNo){
				return pu;
			}
		}
		//找不到对应的，取行号最大的。
		PackageUnit smp = null;
		for(PackageUnit pu: packageUnits){
			if(smp == null || smp.getLineNO() < pu.getLineNO()){
				smp = pu;
			}
		}
		return smp;
	}
	/**
	 * 生成批次规则Map
	 * @return
	 */
	public Map<Integer, Boolean> getLotRuleMap(){
		LotRule lot = getLotRule();
		if (lot == null) {
			// Uses the same fallback as getDefaultLotRule: the company's rule applies when the
			// item has none.
			lot = getCompany().getLotRule();
		}
		return lot.getLotRuleMap();
	}
	
	public Map<Integer, String> getLotInfo() {
			Map<Integer, String> lotInfoValue = new HashMap<Integer, String>();
			Map<Integer, Boolean> lotRule = getLotRuleMap();
			//得到批次的的信息填进去
			for (int i = 1; i <= 18; i++) {
				if (lotRule.get(i)) {
					lotInfoValue.put(
							i, null);
				}
			}
			return lotInfoValue;
		}
}
