/*
 * Declares the count-plan service operations: status changes driven by a table row, recording and
 * adjusting counts, adding and deleting plan details, storing plans, and creating count records.
 * The interface-level annotation makes every operation run in a read-write Spring transaction.
 * Most methods also repeat the annotation themselves.
 */
package com.dev.swms.server.service.count;

import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.count.CountPlan;
import com.dev.swms.server.model.count.CountRecord;
import com.dev.swms.server.model.count.CreatCountPlanPackage;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=false)
public interface CountPlanManager extends BaseManager{
	@Transactional
	public void active(RowData row);
	@Transactional
	public void inactive(RowData row);
	@Transactional
	public void cancel(RowData row);
	@Transactional
	public void close(RowData row);
	@Transactional
	public void delete(RowData row);
	@Transactional
	public void record(Long countPlanId, CountRecord record);
	/**
	 * Adjustment comes in two overloads, one taking an extra map argument and one with only the
	 * plan id.
	 */
	@Transactional
	public void adjust(Long countPlanId, Map map);
	@Transactional
	public void adjust(Long countPlanId);
	@Transactional
	public void addDetailLocations(Long countPlanId,List<Long> locationIds);
	@Transactional
	public void addDetailCompanys(Long countPlanId,List<Long> companyIds);
	@Transactional
	public void addDetailItems(Long countPlanId,List<Long> itemIds);
	@Transactional
	public void deleteDetails(Long countPlanId,List<Long> detailIds); 
	@Transactional
	public void storeCountPlan(CountPlan countPlan);
	@Transactional
	public void newStoreCountPlan(CreatCountPlanPackage creatCountPlanPackage);
	/**
	 * This method and isExistCount carry no method-level annotation, so they run under the
	 * interface-level read-write transaction setting.
	 */
	public String getUnCountLocationsByCompany(Map companyIdMap);
	public boolean isExistCount(Long countPlanId);
	@Transactional
	public void backCounts(List<Long> countIds);
	@Transactional
	public boolean createCountRecord(Map<String, Object> params);
}
