/*
 * Represents a business party, such as a company, customer, supplier or carrier, chosen by boolean
 * role flags. Most rule accessors scan either companyWorkRules or customerWorkRules for the first
 * rule whose warehouse id equals the id of WarehouseHolder's current warehouse. The value is taken
 * from that rule alone. When no rule matches, the accessor returns a default: false, an empty
 * string or null. The current warehouse must be set in WarehouseHolder before any of these
 * accessors is called. Equality and the hash code depend on code alone.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.CustomerWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Structure extends Entity {

	private static final long serialVersionUID = 1L;
	

	private String code;
	
	private String name;
	
	private String shortName;
	
	private Address address;
	
	private Contact contact;
	
	private String description;
	
	private boolean disabled = true;//默认为停用
	
	private boolean beCarrier = false;
		
	private boolean beCustomer = false;
	
	private boolean beSupplier = false;
	
	private boolean beCompany = false;
	
	/**
	 * Per-warehouse settings for this party as a company, with at most one used per warehouse: the
	 * first one found for the current warehouse.
	 */
	private Set<CompanyWorkRule> companyWorkRules;
	
	/**
	 * Per-warehouse settings for this party as a customer, read by the ship-limit, turnover-mode,
	 * pick-lot and ship-part accessors.
	 */
	private Set<CustomerWorkRule> customerWorkRules;
	/**
	 * tmsId
	 */
	private Long tmsId;
	
	/***
	 * 上次作业的时间（控制盘点定时任务用到）
	 */
	private Date lastSetDate;
	/**
	 * 盘点近效期（对账）供应商关账日期
	 */
	private Date closeDate;
	
	

	public Date getLastSetDate() {
		return lastSetDate;
	}

	public void setLastSetDate(Date lastSetDate) {
		this.lastSetDate = lastSetDate;
	}

	public Date getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	public Long getTmsId() {
		return tmsId;
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}

	public Set<CompanyWorkRule> getCompanyWorkRules() {
		return companyWorkRules;
	}

	public void setCompanyWorkRules(Set<CompanyWorkRule> companyWorkRules) {
		this.companyWorkRules = companyWorkRules;
	}

	public Set<CustomerWorkRule> getCustomerWorkRules() {
		return customerWorkRules;
	}

	public void setCustomerWorkRules(Set<CustomerWorkRule> customerWorkRules) {
		this.customerWorkRules = customerWorkRules;
	}

	/**
	 * Returns the whole company rule for the current warehouse, so several of its settings can be
	 * read without repeating the scan.
	 */
	public CompanyWorkRule getCompanyWorkRule(){
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				return rule;
			}
		}
		return null;
	}
	
	/**
	 * Customer-side version of getCompanyWorkRule, scanning customerWorkRules instead.
	 */
	public CustomerWorkRule getCustomerWorkRule(){
		for(CustomerWorkRule rule:this.getCustomerWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				return rule;
			}
		}
		return null;
	}
	/**
	 * The break stops at the first matching warehouse, so a later rule for the same warehouse is
	 * never read.
	 */
	public boolean isBeAllowed2ChangePutLoc(){
		boolean isBeAllowed2ChangePutLoc = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAllowed2ChangePutLoc = rule.isBeAllowed2ChangePutLoc();
				break;
			}
		}
		return isBeAllowed2ChangePutLoc;
	}
	public boolean isBeAllowed2ChangePickLoc(){
		boolean isBeAllowed2ChangePickLoc = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAllowed2ChangePickLoc = rule.isBeAllowed2ChangePickLoc();
				break;
			}
		}
		return isBeAllowed2ChangePickLoc;
	}
	/**
	 * Item uses this as the fallback lot rule when an item has none of its own. It is null when no
	 * company rule matches the current warehouse.
	 */
	public LotRule getLotRule() {
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				return rule.getLotRule();
			}
		}
		return null;
	}

	public boolean isBeRevLimit(){
		boolean isBeRevLimit = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeRevLimit = rule.isBeRevLimit();
				break;
			}
		}
		return isBeRevLimit;
	}
	
	/**
	 * Reads from customer rules, unlike the receiving limit in isBeRevLimit, which reads from
	 * company rules.
	 */
	public boolean isBeShipLimit(){
		boolean isBeShipLimit = false;
		for(CustomerWorkRule rule:this.getCustomerWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeShipLimit = rule.isBeShipLimit();
				break;
			}
		}
		return isBeShipLimit;
	}

	public boolean isBePackagedFollowASN(){
		boolean isBePackagedFollowASN = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBePackagedFollowASN = rule.isBePackagedFollowASN();
				break;
			}
		}
		return isBePackagedFollowASN;
	}

	public boolean isBeAllowedSplitLPForAllocate(){
		boolean isBeAllowedSplitLPForAllocate = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAllowedSplitLPForAllocate = rule.isBeAllowedSplitLPForAllocate();
				break;
			}
		}
		return isBeAllowedSplitLPForAllocate;
	}

	public boolean isBeAllowedSplitPUForAllocate(){
		boolean isBeAllowedSplitPUForAllocate = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAllowedSplitPUForAllocate = rule.isBeAllowedSplitPUForAllocate();
				break;
			}
		}
		return isBeAllowedSplitPUForAllocate;
	}

	public boolean isCheckReceiveCode(){
		boolean isCheckReceiveCode = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isCheckReceiveCode = rule.isCheckReceiveCode();
				break;
			}
		}
		return isCheckReceiveCode;
	}

	public boolean isCheckReceiveDate(){
		boolean isCheckReceiveDate = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isCheckReceiveDate = rule.isCheckReceiveDate();
				break;
			}
		}
		return isCheckReceiveDate;
	}


	/**
	 * Returns an empty string, not null, when no company rule matches the current warehouse. If a
	 * matching rule holds null, null is returned.
	 */
	public String getCompanyTurnOverMode(){
		String companyTurnOverMode = "";
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				companyTurnOverMode = rule.getCompanyTurnOverMode();
				break;
			}
		}
		return companyTurnOverMode;
	}


	/**
	 * Same default as getCompanyTurnOverMode, but scans the customer rules.
	 */
	public String getCustomerTurnOverMode(){
		String customerTurnOverMode  = "";
		for(CustomerWorkRule rule:this.getCustomerWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				customerTurnOverMode = rule.getCustomerTurnOverMode();
				break;
			}
		}
		return customerTurnOverMode;
	}
	
	public boolean isBatchPickingSupply(){
		boolean isBatchPickingSupply = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBatchPickingSupply = rule.isBatchPickingSupply();
				break;
			}
		}
		return isBatchPickingSupply;
	}
	
	public boolean isBeAsnQuality(){
		boolean isBeAsnQuality = false;
		for(CompanyWorkRule rule:this.getCompanyWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAsnQuality = rule.isBeAsnQuality();
				break;
			}
		}
		return isBeAsnQuality;
	}
	
	/**
	 * Reads from customer rules, while the pick-location flag comes from company rules.
	 */
	public boolean isBeAllowed2ChangePickLot(){
		boolean isBeAllowed2ChangePickLot = false;
		for(CustomerWorkRule rule:this.getCustomerWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isBeAllowed2ChangePickLot = rule.isBeAllowed2ChangePickLot();
				break;
			}
		}
		return isBeAllowed2ChangePickLot;
	}
	
	
	
    public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	protected Structure() {
	}
	

    public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public Contact getContact() {
		return contact;
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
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

	/**
	 * Customer-side flag, false when no customer rule matches the current warehouse.
	 */
	public boolean isShipPart(){
		boolean isShipPart = false;
		for(CustomerWorkRule rule:this.getCustomerWorkRules()){
			if(rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())){
				isShipPart = rule.isShipPart();
				break;
			}
		}
		return isShipPart;
	}
	
    public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
    
    /**
     * Hashes on code alone, to match equals, so two structures with the same code share a hash
     * whatever their other fields hold.
     */
    @Override  
    public int hashCode() {  
        return new HashCodeBuilder().append(this.code).toHashCode();   
    }  

	public boolean isBeCarrier() {
		return beCarrier;
	}

	public void setBeCarrier(boolean beCarrier) {
		this.beCarrier = beCarrier;
	}

	public boolean isBeCustomer() {
		return beCustomer;
	}

	public void setBeCustomer(boolean beCustomer) {
		this.beCustomer = beCustomer;
	}

	public boolean isBeSupplier() {
		return beSupplier;
	}

	public void setBeSupplier(boolean beSupplier) {
		this.beSupplier = beSupplier;
	}

	public boolean isBeCompany() {
		return beCompany;
	}

	public void setBeCompany(boolean beCompany) {
		this.beCompany = beCompany;
	}



	/**
	 * Any two structures with the same code are equal, even when their names or role flags differ.
	 */
	@Override  
    public boolean equals(Object other) {  
		if ( !(other instanceof Structure) ) return false;  
		Structure castOther = (Structure) other;   
        return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();   
	} 
}
