/*
 * Stores, per warehouse and company, the receiving, putaway, picking, allocation and count
 * settings as plain fields, plus a LotRule reference and free-form mode, batch type and group
 * strings. equals and hashCode use warehouse and company only, so a hash-based set holds at most
 * one instance per pair and every other setting can be edited in place. All boolean flags start
 * false except bePackagedFollowASN, which starts true, and cycleDay starts at 0.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CompanyWorkRule extends Entity{

	/**
	 * Fixed identifier for Java serialization; a new value makes data written with the old one
	 * fail to read back.
	 */
	private static final long serialVersionUID = -2397816278362845570L;

	/**
	 * 仓库
	 */
	private Warehouse warehouse;
	
    /**
     * 货主
     */
	private Structure company; 
	
	/**
	 * 效期批次属性及计量单位的设置
	 */
    private LotRule lotRule;  
    
    /**
     * 货主属性分配参数
     */
    private String companyTurnOverMode;
    
    /**
     * 货主盘点周期
     */
    private int cycleDay = 0;
    
    /**
     * 拣选批次类型
     */
    private String pickBatchType;
    
    /**
     * 货主分组
     */
    private String groupStr;
    
    /**
     * 接收时是否检查效期
     */
    private boolean checkReceiveDate = false;
    
    /**
     * 接收时是否检查批号
     */
    private boolean checkReceiveCode = false;
    
    /**
     * 是否控制逆向量
     */
    private boolean beRevLimit = false;
    
    /**
     * 是否启用Asn状态检验
     */
    private boolean beAsnQuality = false; 
    
    /**
     * 是否允许上架时更改库位
     */
    private boolean beAllowed2ChangePutLoc = false;
    
    /**
     * 是否允许拣货时更改库位
     */
    private boolean beAllowed2ChangePickLoc = false;
    
    /**
     * 波次是否捆绑补货箱 
     */
    private boolean  batchPickingSupply = false;
    
    /**
     * 分配时是否允许分割LP
     */
    private boolean  beAllowedSplitLPForAllocate = false;
    
    /**
     * 分配时是否允许分割PU
     */
    private boolean  beAllowedSplitPUForAllocate = false;
    
    /**
     * 出库包装是否跟随ASN
     */
    private boolean  bePackagedFollowASN = true;
    
    /**
     * 是否有库存订阅业务
     */
    private boolean  invSubscribe = false;
    
	/**
	 * Returns false for a rule on which setInvSubscribe was never called.
	 */
	public boolean isInvSubscribe() {
		return invSubscribe;
	}

	public void setInvSubscribe(boolean invSubscribe) {
		this.invSubscribe = invSubscribe;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields as equals, in the same order, so equal rules share a hash
		// code; lotRule, the strings and the flags take no part.
		return new HashCodeBuilder().append(warehouse).append(company).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Null or an object of another class returns false here, before the cast.
		if(!(obj instanceof CompanyWorkRule)){
			return false;
		}
		CompanyWorkRule o = (CompanyWorkRule)obj;
		// Two rules with the same warehouse and company are equal even if every flag differs, and
		// two rules with both keys null are equal as well.
		return new EqualsBuilder().append(warehouse, o.warehouse).append(company, o.company).isEquals();
	}
	
	public boolean isBatchPickingSupply() {
		return batchPickingSupply;
	}

	public void setBatchPickingSupply(boolean batchPickingSupply) {
		this.batchPickingSupply = batchPickingSupply;
	}

	public boolean isBeAllowed2ChangePickLoc() {
		return beAllowed2ChangePickLoc;
	}

	public void setBeAllowed2ChangePickLoc(boolean beAllowed2ChangePickLoc) {
		this.beAllowed2ChangePickLoc = beAllowed2ChangePickLoc;
	}

	public boolean isBeAllowed2ChangePutLoc() {
		return beAllowed2ChangePutLoc;
	}

	public void setBeAllowed2ChangePutLoc(boolean beAllowed2ChangePutLoc) {
		this.beAllowed2ChangePutLoc = beAllowed2ChangePutLoc;
	}

	public boolean isBeAllowedSplitLPForAllocate() {
		return beAllowedSplitLPForAllocate;
	}

	public void setBeAllowedSplitLPForAllocate(boolean beAllowedSplitLPForAllocate) {
		this.beAllowedSplitLPForAllocate = beAllowedSplitLPForAllocate;
	}

	public boolean isBeAllowedSplitPUForAllocate() {
		return beAllowedSplitPUForAllocate;
	}

	public void setBeAllowedSplitPUForAllocate(boolean beAllowedSplitPUForAllocate) {
		this.beAllowedSplitPUForAllocate = beAllowedSplitPUForAllocate;
	}

	public boolean isBeAsnQuality() {
		return beAsnQuality;
	}

	public void setBeAsnQuality(boolean beAsnQuality) {
		this.beAsnQuality = beAsnQuality;
	}

	public boolean isBeRevLimit() {
		return beRevLimit;
	}

	public void setBeRevLimit(boolean beRevLimit) {
		this.beRevLimit = beRevLimit;
	}

	/**
	 * bePackagedFollowASN is the only flag initialised to true, so a fresh rule reports true here
	 * until set otherwise.
	 */
	public boolean isBePackagedFollowASN() {
		return bePackagedFollowASN;
	}

	public void setBePackagedFollowASN(boolean bePackagedFollowASN) {
		this.bePackagedFollowASN = bePackagedFollowASN;
	}

	public boolean isCheckReceiveCode() {
		return checkReceiveCode;
	}

	public void setCheckReceiveCode(boolean checkReceiveCode) {
		this.checkReceiveCode = checkReceiveCode;
	}

	public boolean isCheckReceiveDate() {
		return checkReceiveDate;
	}

	public void setCheckReceiveDate(boolean checkReceiveDate) {
		this.checkReceiveDate = checkReceiveDate;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	/**
	 * Returns 0 for a rule whose cycle length was never set; the int field cannot hold null.
	 */
	public int getCycleDay() {
		return cycleDay;
	}

	public void setCycleDay(int cycleDay) {
		this.cycleDay = cycleDay;
	}

	/**
	 * groupStr is stored as given; this class checks no format on it.
	 */
	public String getGroupStr() {
		return groupStr;
	}

	public void setGroupStr(String groupStr) {
		this.groupStr = groupStr;
	}

	/**
	 * Returns the stored LotRule reference itself, not a copy, so changes made through it are seen
	 * by every holder of that reference.
	 */
	public LotRule getLotRule() {
		return lotRule;
	}

	public void setLotRule(LotRule lotRule) {
		this.lotRule = lotRule;
	}

	/**
	 * The turnover mode string is kept verbatim; no value is validated in this class.
	 */
	public String getCompanyTurnOverMode() {
		return companyTurnOverMode;
	}

	public void setCompanyTurnOverMode(String companyTurnOverMode) {
		this.companyTurnOverMode = companyTurnOverMode;
	}
	
	public Warehouse getWarehouse() {
		return warehouse;
	}
	
	/**
	 * warehouse and company feed hashCode, so changing either on an instance already in a
	 * hash-based set leaves it filed under its old hash; set them before adding.
	 */
	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getPickBatchType() {
		return pickBatchType;
	}

	public void setPickBatchType(String pickBatchType) {
		this.pickBatchType = pickBatchType;
	}
    
}
