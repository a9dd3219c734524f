/*
 * Holds, per warehouse and customer, the outbound settings: a turnover mode string, a group string
 * and three shipping flags. Identity is warehouse plus customer, matched by hashCode, so the flags
 * and strings can change without affecting equality.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CustomerWorkRule extends Entity{

	private static final long serialVersionUID = 8209713229523673937L;

	/**
	 * 仓库
	 */
	private Warehouse warehouse;
    
	
    /**
     * 客户
     */
    private Structure customer;
    
    /**
     * 客户属性分配参数
     */
    private String customerTurnOverMode ;
    /**
     * 客户分组
     */
    private String groupStr;
    
    /**
     * 出货是否允许拆零
     */
    private boolean shipPart = true;
    
    /**
     * 出货分配时是否允许更改批次
     */
    private boolean beAllowed2ChangePickLot = false;
    /**
     * 是否参与发货量控制
     */
    private boolean beShipLimit = false;
    
	@Override
	public int hashCode() {
		// Same two fields in the same order as equals, so equal rules share a hash.
		return new HashCodeBuilder().append(warehouse).append(customer).toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CustomerWorkRule)){
			return false;
		}
		CustomerWorkRule o = (CustomerWorkRule)obj;
		// Flags and strings are ignored here; rules whose warehouse and customer are both null
		// compare equal.
		return new EqualsBuilder().append(warehouse, o.warehouse).append(customer, o.customer).isEquals();
	}
	
	/**
	 * beShipLimit starts false and is only changed through its setter.
	 */
	public boolean isBeShipLimit() {
		return beShipLimit;
	}

	public void setBeShipLimit(boolean beShipLimit) {
		this.beShipLimit = beShipLimit;
	}

	public Structure getCustomer() {
		return customer;
	}
	public void setCustomer(Structure customer) {
		this.customer = customer;
	}
	public String getGroupStr() {
		return groupStr;
	}
	public void setGroupStr(String groupStr) {
		this.groupStr = groupStr;
	}
	
	/**
	 * shipPart starts true, unlike beShipLimit and beAllowed2ChangePickLot, which start false.
	 */
	public boolean isShipPart() {
		return shipPart;
	}

	public void setShipPart(boolean shipPart) {
		this.shipPart = shipPart;
	}

	public String getCustomerTurnOverMode() {
		return customerTurnOverMode;
	}

	public void setCustomerTurnOverMode(String customerTurnOverMode) {
		this.customerTurnOverMode = customerTurnOverMode;
	}
	
	public Warehouse getWarehouse() {
		return warehouse;
	}

	/**
	 * Set warehouse and customer before putting the rule into a hash-based set, since both feed
	 * its hash.
	 */
	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public boolean isBeAllowed2ChangePickLot() {
		return beAllowed2ChangePickLot;
	}

	public void setBeAllowed2ChangePickLot(boolean beAllowed2ChangePickLot) {
		this.beAllowed2ChangePickLot = beAllowed2ChangePickLot;
	}
	
}
