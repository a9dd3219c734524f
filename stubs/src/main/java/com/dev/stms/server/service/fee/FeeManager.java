/* Stand-in for the transport system's interface com.dev.stms.server.service.fee.FeeManager (not available):
 * the contract-rate lookup and fee creation the stms DefaultInterfaceLogManager calls. */
package com.dev.stms.server.service.fee;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.order.Order;

@Transactional
public interface FeeManager {

	/** the rates of the contract for the unit and route (orgId is the contract's balance party) */
	List<ContractRate> getContractRate(String orgId, String province, String unit, Long routeId, Contract contract);

	/** the price per unit for a quantity, with the rate's minimum quantity and minimum fee applied */
	Double getContractRatePrice(ContractRate rate, double quantity);

	void createContractFee(String code, Long billId, String billObject, Order order, ContractRate rate,
			Double price, double quantity, String payOrReceive);

	/** records on the order that no fee could be made, and why */
	void createContractOrderFee(Order order, String message);
}
