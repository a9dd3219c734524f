/*
 * Holds one tree node's data as a mutable bean sent over GWT RPC: id, name, companyId, billTypeId,
 * an int type and a double randomNum. It implements only IsSerializable, not java.io.Serializable.
 * Serialization builds it through the implicit no-argument constructor, and the setters fill it.
 */
package com.dev.swms.client.ui.page;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 策略树的节点
 */
public class CustomEntity implements IsSerializable {

	private Long id;
	private String name;
	private Long companyId;
	private Long billTypeId;
	private int type;
	private double randomNum;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(Long billTypeId) {
		this.billTypeId = billTypeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(double randomNum) {
		this.randomNum = randomNum;
	}
}
