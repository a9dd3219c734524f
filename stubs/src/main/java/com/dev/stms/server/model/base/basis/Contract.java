/* Stand-in for the transport system's class com.dev.stms.server.model.base.basis.Contract (not available):
 * a fee contract of a balance party, with the members this project uses. */
package com.dev.stms.server.model.base.basis;

import java.util.Date;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.swms.server.model.base.Warehouse;

public class Contract extends Entity {

	private String code;
	private String name;
	private String description;
	private Date contractDateStart;
	private Date contractDateEnd;
	/** 结算单位 */
	private Organization balance;
	/** 平台(配送中心) */
	private Organization platForm;
	private boolean beContract;
	private Warehouse warehouse;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getContractDateStart() {
		return contractDateStart;
	}

	public void setContractDateStart(Date contractDateStart) {
		this.contractDateStart = contractDateStart;
	}

	public Date getContractDateEnd() {
		return contractDateEnd;
	}

	public void setContractDateEnd(Date contractDateEnd) {
		this.contractDateEnd = contractDateEnd;
	}

	public Organization getBalance() {
		return balance;
	}

	public void setBalance(Organization balance) {
		this.balance = balance;
	}

	public Organization getPlatForm() {
		return platForm;
	}

	public void setPlatForm(Organization platForm) {
		this.platForm = platForm;
	}

	public boolean isBeContract() {
		return beContract;
	}

	public void setBeContract(boolean beContract) {
		this.beContract = beContract;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}
}
