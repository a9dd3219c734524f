/*
 * Request from one warehouse to another for stock, with an owner, a date, a status string, a total
 * quantity and a set of detail lines. Identity is code plus applying warehouse, so different
 * applying warehouses may reuse the same code. The accepting warehouse, status and lines do not
 * affect equality.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 库存申请单（向其他仓库申请补货）.
 * 
 */
public class InventoryApply extends Entity {
	private static final long serialVersionUID = 1L;
	private String code;
	private Warehouse applyWarehouse; // 申请仓库
	private Warehouse acceptWarehouse; // 受理仓库
	private Structure company; // 货主
	private Date applyDate;
	/**
	 * Plain string; the listed values are not enforced here, and it starts null because no default
	 * is set.
	 */
	private String status; // INPUT, APPLY, CLOSED, CANCEL
	/**
	 * Stored, not derived: nothing in this class sums the detail lines into it, unlike
	 * DeliveryPlan.updateDetailQuantity.
	 */
	private double quantity; // 申请总数量
	private Set<InventoryApplyDetail> inventoryApplyDetails = new HashSet<InventoryApplyDetail>();

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof InventoryApply)) {
			return false;
		}
		InventoryApply castOther = (InventoryApply) other;
		// applyWarehouse is compared through Warehouse.equals, which uses the warehouse code, so
		// two requests match when both codes agree.
		return new EqualsBuilder().append(code, castOther.getCode())
				.append(applyWarehouse, castOther.getApplyWarehouse()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(applyWarehouse).toHashCode();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Warehouse getApplyWarehouse() {
		return applyWarehouse;
	}

	public void setApplyWarehouse(Warehouse applyWarehouse) {
		this.applyWarehouse = applyWarehouse;
	}

	public Warehouse getAcceptWarehouse() {
		return acceptWarehouse;
	}

	public void setAcceptWarehouse(Warehouse acceptWarehouse) {
		this.acceptWarehouse = acceptWarehouse;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Set<InventoryApplyDetail> getInventoryApplyDetails() {
		return inventoryApplyDetails;
	}

	/**
	 * Stores the given set as is and sets nothing on the detail objects themselves.
	 */
	public void setInventoryApplyDetails(Set<InventoryApplyDetail> inventoryApplyDetails) {
		this.inventoryApplyDetails = inventoryApplyDetails;
	}
}
