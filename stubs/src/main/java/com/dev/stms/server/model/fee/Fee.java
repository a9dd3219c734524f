/* Stand-in for the transport system's class com.dev.stms.server.model.fee.Fee (not available):
 * one fee line charged on a bill, with the members this project uses. */
package com.dev.stms.server.model.fee;

import java.util.Date;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.stms.server.model.order.Department;
import com.dev.swms.server.model.base.Warehouse;

public class Fee extends Entity {

	private String billCode;
	private Long billId;
	/** ASN / PICK_TICKET / ORDER */
	private String billObject;
	/** 结算单位 */
	private Organization account;
	private FeeType feeName;
	private double quantity;
	private Double price;
	private Double totalFee;
	private String status;
	/** 税率(%) */
	private double tax;
	private double noTaxFee;
	private double taxFee;
	private Date feeDate;
	private String operator;
	private Date operatorDate;
	private String payOrReceive;
	private String unit;
	private Department generalDepartment;
	private Long orderId;
	private Warehouse warehouse;
	private String rateId;
	private String description;

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillObject() {
		return billObject;
	}

	public void setBillObject(String billObject) {
		this.billObject = billObject;
	}

	public Organization getAccount() {
		return account;
	}

	public void setAccount(Organization account) {
		this.account = account;
	}

	public FeeType getFeeName() {
		return feeName;
	}

	public void setFeeName(FeeType feeName) {
		this.feeName = feeName;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getNoTaxFee() {
		return noTaxFee;
	}

	public void setNoTaxFee(double noTaxFee) {
		this.noTaxFee = noTaxFee;
	}

	public double getTaxFee() {
		return taxFee;
	}

	public void setTaxFee(double taxFee) {
		this.taxFee = taxFee;
	}

	public Date getFeeDate() {
		return feeDate;
	}

	public void setFeeDate(Date feeDate) {
		this.feeDate = feeDate;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Date getOperatorDate() {
		return operatorDate;
	}

	public void setOperatorDate(Date operatorDate) {
		this.operatorDate = operatorDate;
	}

	public String getPayOrReceive() {
		return payOrReceive;
	}

	public void setPayOrReceive(String payOrReceive) {
		this.payOrReceive = payOrReceive;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Department getGeneralDepartment() {
		return generalDepartment;
	}

	public void setGeneralDepartment(Department generalDepartment) {
		this.generalDepartment = generalDepartment;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getRateId() {
		return rateId;
	}

	public void setRateId(String rateId) {
		this.rateId = rateId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
