/* Stand-in for the transport system's fee service (implementation of com.dev.stms.server.service.fee.FeeManager;
 * the real one is not available): reads ContractRate rows and stores Fee rows through CommonDao. */
package com.dev.stms.server.service.fee.pojo;

import java.util.Date;
import java.util.List;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.fee.Fee;
import com.dev.stms.server.model.order.Order;
import com.dev.stms.server.service.fee.FeeManager;

public class DefaultFeeManager extends DefaultBaseManager implements FeeManager {

	@SuppressWarnings("unchecked")
	public List<ContractRate> getContractRate(String orgId, String province, String unit, Long routeId, Contract contract) {
		return commonDao.findByQuery("from ContractRate r where r.contract.id = :contractId and r.unit = :unit"
				+ " and (r.routeFee is null or r.routeFee.id = :routeId)",
				new String[] { "contractId", "unit", "routeId" }, new Object[] { contract.getId(), unit, routeId });
	}

	/* The fee of the whole quantity spread per unit: each order's fee (price x its own quantity) then adds up
	 * to the rate's fee for the summed quantity. */
	public Double getContractRatePrice(ContractRate rate, double quantity) {
		double unitPrice = rate.getVehiclePrice() == null ? 0 : rate.getVehiclePrice();
		double total = unitPrice * Math.max(quantity, rate.getMiles());
		if (rate.getMinPrice() != null && total < rate.getMinPrice()) {
			total = rate.getMinPrice();
		}
		return quantity > 0 ? total / quantity : unitPrice;
	}

	public void createContractFee(String code, Long billId, String billObject, Order order, ContractRate rate,
			Double price, double quantity, String payOrReceive) {
		Fee fee = newFee(code, billId, billObject, order, quantity);
		fee.setAccount(rate.getContract().getBalance());
		fee.setFeeName(rate.getFeeType());
		fee.setPrice(price);
		fee.setTotalFee(price * quantity);
		double tax = rate.getFeeType().getTaxRate();
		fee.setTax(tax);
		fee.setNoTaxFee(fee.getTotalFee() / (1.0 + tax / 100.0));
		fee.setTaxFee(fee.getNoTaxFee() * tax / 100.0);
		fee.setPayOrReceive(payOrReceive);
		fee.setUnit(rate.getUnit());
		fee.setRateId(rate.getId() + ":" + price + ";");
		commonDao.store(fee);
	}

	public void createContractOrderFee(Order order, String message) {
		Fee fee = newFee(order.getCode(), order.getId(), "ORDER", order, order.getWeight());
		fee.setTotalFee(0.0);
		fee.setDescription(message);
		commonDao.store(fee);
		logger.info("order " + order.getCode() + ": " + message);
	}

	private Fee newFee(String code, Long billId, String billObject, Order order, double quantity) {
		Fee fee = new Fee();
		fee.setBillCode(code);
		fee.setBillId(billId);
		fee.setBillObject(billObject);
		fee.setQuantity(quantity);
		fee.setStatus("OPEN");
		fee.setFeeDate(new Date());
		fee.setOperator("system");
		fee.setOperatorDate(new Date());
		fee.setGeneralDepartment(order.getDepartment());
		fee.setOrderId(order.getId());
		return fee;
	}
}
