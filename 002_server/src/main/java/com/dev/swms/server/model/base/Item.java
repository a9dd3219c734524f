/*
 * Holds an item's master data and answers lookups that depend on its package units and on the
 * current warehouse. Two items are equal when both their company and their code match, and the
 * hash code uses the same two fields. Package units are searched by convert figure, by the
 * LP-allowed flag or by line number, and each search returns the first match in set iteration
 * order. The storage-rule and lot-rule lookups read the current warehouse from WarehouseHolder.
 * When the item has no lot rule of its own, they use the company's lot rule for that warehouse.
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



	/**
	 * Owning company, one of the two fields that make up the item's identity in equals and
	 * hashCode.
	 */
	private Structure company;
	
	/**
	 * 料品编码
	 */
	private String code;
	
	private String name;
	
	private String specs;
	
	private String description;
	
	/**
	 * Units the item can be handled in; addPackageUnit fills this set and also links each unit
	 * back to this item.
	 */
	private Set<PackageUnit> packageUnits;
	
	private boolean isBOM;
	
	/**
	 * Parts of this item when it is a BOM; addComponent fills it and sets each part's
	 * back-reference.
	 */
	private Set<BOMComponent> components;
	
	/**
	 * 批次规则
	 */
	private LotRule lotRule;
	
	/**
	 * 账期
	 */
	private Integer validPeriod = 0;
	
	/**
	 * 效期提前多少天前提示预警
	 */
	private Integer alertLeadingDays = 0;
	
	
	private boolean  disabled = false;
	
	private Set<ItemStorageRule>  storageRules;
	
	private String feeType;
	
	private Set<Structure> suppliers;
	
	private String largeClass;//大类
	private String centerClass;//中类
	private String smallClass;//小类
	
	/**
	 * Writes the same flag as setIsBOM, so either setter name can be used to set it.
	 */
	public void setBOM(boolean isBOM) {
		this.isBOM = isBOM;
	}
	//是否单品: true-单品，false-non-单品
	private boolean singleItem;
	
	private double price; //商品单价(供无码商品使用) 
	
	//盘点周期时间
	private Date cycleDate;
	
	//商品类型：true-称重，false-非称重
	private  boolean beWeight;
	//商品类别扩展字段1
	protected String strExtend1;
	//商品类别扩展字段2
	protected String strExtend2;
	//商品类别扩展字段3
	protected String strExtend3;
	//商品类别扩展字段4
	protected String strExtend4;
	//商品类别扩展字段5
	protected String strExtend5;
	
	private double ratio;//单位kg转g 加工系数，比如1kg=1000g,ratio为1000，//CT转g 加工系数1CT=200g,ratio为200 
	 
	private double specsRatio; //开箱克转换 
	
	/**
	 * tmsId
	 */
	private Long tmsId;
	//强制更换包材标识字段（打包作业）
	private boolean beMarkWeight =false;
	
	public boolean isBeMarkWeight() {
		return beMarkWeight;
	}

	public void setBeMarkWeight(boolean beMarkWeight) {
		this.beMarkWeight = beMarkWeight;
	}  

	public Long getTmsId() {
		return tmsId;
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public double getSpecsRatio() {
		return specsRatio;
	}

	public void setSpecsRatio(double specsRatio) {
		this.specsRatio = specsRatio;
	}

	public  String getStrExtend1() {
		return strExtend1;
	}

	public  void setStrExtend1(String strExtend1) {
		this.strExtend1 = strExtend1;
	}

	public   String getStrExtend2() {
		return strExtend2;
	}

	public   void setStrExtend2(String strExtend2) {
		this.strExtend2 = strExtend2;
	}

	public   String getStrExtend3() {
		return strExtend3;
	}

	public   void setStrExtend3(String strExtend3) {
		this.strExtend3 = strExtend3;
	}

	public   String getStrExtend4() {
		return strExtend4;
	}

	public   void setStrExtend4(String strExtend4) {
		this.strExtend4 = strExtend4;
	}

	public   String getStrExtend5() {
		return strExtend5;
	}

	public   void setStrExtend5(String strExtend5) {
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

	/**
	 * Returns the same value as isBOM.
	 */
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
	 * Links the component to this item before adding it, and creates the set on the first call.
	 * Adding a component equal to one already in the set leaves the set unchanged.
	 */
	public void addComponent(BOMComponent bomComponent) {
		bomComponent.setBom(this);
		if (components == null) {
			components = new HashSet<BOMComponent>();
		}
		this.components.add(bomComponent);
	}
	
	/**
	 * Removal matches on BOMComponent's equals, not on reference.
	 */
	public void deleteComponent(BOMComponent bomComponent) {
		this.components.remove(bomComponent);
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

	/**
	 * The same code under two different companies gives two distinct items.
	 */
	@Override  
    public boolean equals(Object other) {  
		if ( !(other instanceof Item) ) return false;  
		Item castOther = (Item) other;   
        return new EqualsBuilder().append(this.company, castOther.getCompany()).append(this.code, castOther.getCode()).isEquals();   
	}   
	
	@Override  
    public int hashCode() {  
        return new HashCodeBuilder().append(this.company).append(this.code).toHashCode();   
    }  

	/**
	 * Matches only on convert figure, so it returns the first unit in iteration order whose figure
	 * equals the argument's. It returns null when there are no units or when nothing matches.
	 */
	public PackageUnit getPackageUnit(PackageUnit packageUnit) {
		 if(getPackageUnits() != null){
	           Iterator iterator =getPackageUnits().iterator();

	            while(iterator.hasNext()){
	            	 PackageUnit pu=(PackageUnit)iterator.next();
	                if(pu.getConvertFigure()==packageUnit.getConvertFigure()){          		 
	            	 return pu;
	            	 }
	            }
		  }
		  
		   return null;
	}
	
	/**
	 * The base unit is the one whose convert figure is 1. It returns null when no unit has that
	 * figure.
	 */
	public PackageUnit getMinPackageUnit() {
		 if(getPackageUnits() != null){
	           Iterator iterator =getPackageUnits().iterator();

	            while(iterator.hasNext()){
	            	 PackageUnit pu=(PackageUnit)iterator.next();
	            	 if(pu.getConvertFigure()==1){
	            		 return pu;
	            	 }
	            	 
	            }
		  }
		   return null;
	}
	
	/**
	 * Returns the first unit flagged as allowed for LP, or null when none is flagged.
	 */
	public PackageUnit getLPPackageUnit() {
		 if(getPackageUnits() != null){
	           Iterator iterator =getPackageUnits().iterator();

	            while(iterator.hasNext()){
	            	 PackageUnit pu=(PackageUnit)iterator.next();
	            	 if(pu.isAllowLP()){
	            		 return pu;
	            	 }
	            	 
	            }
		  }
		   return null;
	}
	
	/**
	 * Sets the unit's item back-reference first, then creates the set if there is none and adds
	 * the unit.
	 */
	public void addPackageUnit(PackageUnit packageUnit){
		packageUnit.setItem(this);
		if(getPackageUnits()==null){
			setPackageUnits(new HashSet<PackageUnit>());
			getPackageUnits().add(packageUnit);
		}else{
			getPackageUnits().add(packageUnit);
		}
	}
	/**
	 * Picks the rule whose warehouse id equals the current warehouse's id in WarehouseHolder. It
	 * returns null when the item has no rules or when none matches.
	 */
	public ItemStorageRule getWarehouseItemStorageRule(){
		if(this.storageRules==null || this.storageRules.size()==0){
			return null;
		}else{
			for(ItemStorageRule rule :this.storageRules){
				
				if(WarehouseHolder.getWarehouse().getId().equals(rule.getWarehouse().getId())){
					return rule;
				}
			}
		}
		return null;
	}

	public LotRule getLotRule() {
		return lotRule;
	}

	/**
	 * The item's own lot rule wins. Otherwise the company's lot rule for the current warehouse is
	 * used, which may itself be null.
	 */
	public LotRule getDefaultLotRule() {
		if (lotRule == null) {
			if (this.company.getLotRule() == null) {
				return null;
			}else{
				return this.company.getLotRule();
			}
		}else{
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
	
	public PackageUnit getPackageUnitByLineNo(int lineNo) {
		 if(getPackageUnits() != null){
			 // falls back to the unit with the highest line number
			 PackageUnit pu=null;
	            for(PackageUnit packUnit : this.packageUnits){
	            	 if(packUnit.getLineNO() == lineNo){
	            		return packUnit;
	            	 }else{
	            		 if(pu!=null && pu.getLineNO()>=packUnit.getLineNO()){
	            			 
	            		 }else{
	            			 pu=packUnit;
	            		 }
	            	 }
	            }
	            return pu;
		  }
		   return null;
	}

	
	/**
	 * Uses the same fallback as getDefaultLotRule: the item's rule first, then the company's rule
	 * for the current warehouse.
	 */
	public Map<Integer, Boolean> getLotRuleMap() {
        LotRule rule = this.getLotRule();
        if(rule == null) rule =this.getCompany().getLotRule();
        return rule.getLotRuleMap();
    }
	
	/**
	 * Keys 1 to 18 are read from the lot rule map. Each key that maps to true is entered with a
	 * null value, ready to be filled in. For example, if only 2 and 5 are true, the result is
	 * {2=null, 5=null}.
	 */
	public Map<Integer, String> getLotInfo() {
        Map<Integer, String> lotInfoValue = new HashMap<Integer, String>();
        Map<Integer, Boolean> lotRule = this.getLotRuleMap();
        for(int i=1; i <= 18; i++) {
	      if(lotRule.get(i)) lotInfoValue.put(i, null);
	    }
	    return lotInfoValue;
    }
}
