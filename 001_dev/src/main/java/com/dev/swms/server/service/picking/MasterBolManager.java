/*
 * Declares the master bill-of-lading service: building a master BOL from BOL details, signing,
 * shipping, deleting, recording arrival and departure, and reporting fees. There is no
 * interface-level setting, so each method carries its own annotation; getMasterBolByCode is the
 * only read-only one.
 */
package com.dev.swms.server.service.picking;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.MasterBOL;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public interface MasterBolManager extends BaseManager
{

	@Transactional
	void bolSign(BOLDetail bd);

	@Transactional
	void bolSignByBOLDetail(BOLDetail wd);

	@Transactional(readOnly = true)
	MasterBOL getMasterBolByCode(String masterBolCode);

	@Transactional
	void storeMasterBOL(MasterBOL masterBol);

	@Transactional
	void addMasterBOLDetails(Long id, List<Long> builds);

	@Transactional
	void deleteMasterBOLDetails(Long id, List<Long> mids);

	@Transactional
	void delete(List<Long> masterBolid);

	@Transactional
	void bolShip(List<Long> bolIds,Long mbolId);

	@Transactional
	void bolDelete(List<Long> bolIds);

	@Transactional
	void ship(Long id, Long bolId);

	@Transactional
	void input(Long id, String listNumber, Date arriveDate, Long auto_model);

	@Transactional
	void output(Long masterBolId, Date leaveDate, Long id);

	@Transactional
	void arrivedMasterBOLDetails(Long id, List<Long> mIds);

	/**
	 * The only method here that both returns a value built from criteria and declares IOException,
	 * so callers must handle that checked exception.
	 */
	@Transactional
	String showBOLFee(Map criteria) throws IOException;
}
