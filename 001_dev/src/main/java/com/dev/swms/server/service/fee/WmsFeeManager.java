/*
 * Declares the fee service: contract lookup by balance and warehouse, fee computation for pick
 * tickets, ASNs and stored inventory, and ASN fees for given rate ids, each in a read-write
 * transaction.
 */
package com.dev.swms.server.service.fee;

import com.dev.stms.server.model.base.basis.Contract;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface WmsFeeManager {
	
	@Transactional(readOnly = false)
	public List<Contract> getContract(Long balanceId,Long warehouseId);
	
	@Transactional(readOnly = false)
	public void computePickTicketFee(Long pickTicketId);
	
	@Transactional(readOnly = false)
	public void computeAsnFee(Long asnId);
	
	@Transactional(readOnly = false)
	public void computeWarehouseFee();
	
	@Transactional(readOnly = false)
	public void autoComputeAsnFee(Long asnId, List<Long> rateIds);
	
}
