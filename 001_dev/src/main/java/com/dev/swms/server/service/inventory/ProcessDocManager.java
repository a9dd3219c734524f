/*
 * Declares the service for processing (packaging) documents: editing details, saving, cancelling,
 * activating and deactivating, deleting, allocating and unallocating, pick confirmation,
 * processing and closing. The interface sets a read-only default, but every method declared here
 * overrides it with a read-write @Transactional.
 */
package com.dev.swms.server.service.inventory;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.inventory.ProcessDoc;
import com.dev.swms.server.model.inventory.ProcessDocDetail;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 包装工单接口
 */
@Transactional(readOnly = true)
public interface ProcessDocManager extends BaseManager
{

	@Transactional
	void addProcessDocDetail(Long warehouseId, ProcessDocDetail pDocDetail);

	@Transactional
	void saveProcessDoc(ProcessDoc pDoc);

	@Transactional
	void delProcessDocDetail(Long processDocId, List<Long> ids);

	@Transactional
	void cancelProcessDoc(List<Long> pDocIds);

	@Transactional
	void activeProcessDoc(List<Long> pDocIds);

	@Transactional
	void inActiveProcessDoc(List<Long> pDocIds);

	@Transactional
	void delProcessDoc(List<Long> pDocIds);

	@Transactional
	void process(Long pDocId, Map map);

	@Transactional
	void close(List<Long> pDocIds);

	@Transactional
	void allocate(List<Long> pDocIds);

	@Transactional
	void unallocate(List<Long> pDocIds);

	@Transactional
	void pickConfirmForPickAll(Long id, Long ownerId);

	/**
	 * Confirms a single detail with an explicit lot, location code, LP and amount, whereas
	 * pickConfirmForPickAll takes only the document ID and owner.
	 */
	@Transactional
	void pickConfirm(Long id, Long detailId, String lotNo, String location,
			Long lPCode, double pickAmount,Long OwnerId);
}
