/*
 * Declares the delivery service: storing delivery plans and execute plans, adding and removing
 * their details, and activating each kind of plan in bulk by id. The interface-level annotation
 * puts every operation in a read-write Spring transaction. DefaultDeliveryManager implements it.
 */
package com.dev.swms.server.service.delivery;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.delivery.DeliveryPlan;
import com.dev.swms.server.model.delivery.DeliveryPlanDetail;
import com.dev.swms.server.model.delivery.ExecutePlanDetail;
import com.dev.swms.server.model.delivery.WmsExecutePlan;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly=false)
public interface DeliveryPlanManager extends BaseManager {
	@Transactional
	public void storeDeliveryPlan(DeliveryPlan deliveryPlan);
	
	@Transactional
	public void addDeliveryPlanDetail(Long deliveryPlanId,DeliveryPlanDetail detail);
	
	@Transactional
	public void removeDeliveryPlanDetail(Long deliveryPlanId,List<Long> detailIds);
	
	@Transactional
	public void active(List<Long> deliveryPlanIds);
	
	@Transactional
	public void activeExecutePlan(List<Long> executePlanIds);
	
	@Transactional
	public void storeExecutePlan(WmsExecutePlan executePlan);
	
	@Transactional
	public void removeExecutePlanDetail(Long executePlanId,List<Long> detailIds);
	
	@Transactional
	public void addExecutePlanDetail(Long executePlanId,ExecutePlanDetail detail);
}
