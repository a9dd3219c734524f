/* Stand-in for the transport system's class com.dev.stms.server.model.base.basis.ContractRate (not available):
 * one rate of a contract, with the members this project uses. */
package com.dev.stms.server.model.base.basis;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Warehouse;

public class ContractRate extends Entity {

	private Contract contract;
	private FeeType feeType;
	/** 计费单位, e.g. WEIGHT */
	private String unit;
	private String payOrReceive;
	/** IN / OUT */
	private String inOrOut;
	/** MONTH_BALANCE / OUT_BALANCE / DAY_BALANCE */
	private String balabceType;
	/** 单价 */
	private Double vehiclePrice;
	/** 最低费用 */
	private Double minPrice;
	/** 最低计费数量 */
	private double miles;
	private String description;
	private boolean beAutoFee;
	private Warehouse warehouse;
	/** 线路; a rate without one applies to every route */
	private RouteFee routeFee;

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public FeeType getFeeType() {
		return feeType;
	}

	public void setFeeType(FeeType feeType) {
		this.feeType = feeType;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPayOrReceive() {
		return payOrReceive;
	}

	public void setPayOrReceive(String payOrReceive) {
		this.payOrReceive = payOrReceive;
	}

	public String getInOrOut() {
		return inOrOut;
	}

	public void setInOrOut(String inOrOut) {
		this.inOrOut = inOrOut;
	}

	public String getBalabceType() {
		return balabceType;
	}

	public void setBalabceType(String balabceType) {
		this.balabceType = balabceType;
	}

	public Double getVehiclePrice() {
		return vehiclePrice;
	}

	public void setVehiclePrice(Double vehiclePrice) {
		this.vehiclePrice = vehiclePrice;
	}

	public Double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Double minPrice) {
		this.minPrice = minPrice;
	}

	public double getMiles() {
		return miles;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isBeAutoFee() {
		return beAutoFee;
	}

	public void setBeAutoFee(boolean beAutoFee) {
		this.beAutoFee = beAutoFee;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public RouteFee getRouteFee() {
		return routeFee;
	}

	public void setRouteFee(RouteFee routeFee) {
		this.routeFee = routeFee;
	}
}
