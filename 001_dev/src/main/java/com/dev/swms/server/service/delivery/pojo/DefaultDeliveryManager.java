/*
 * Implements the delivery flow from delivery plan to execute plan to pick ticket. Activating a
 * delivery plan groups its details by work group, project, station and warehouse code. It builds
 * one OPEN execute plan per group and then closes the delivery plan. Activating an execute plan
 * creates a pick ticket with one line per execute-plan detail and marks the execute plan ACTIVE.
 * Detail edits on either kind of plan are matched by line number, followed by a quantity recount
 * and a store.
 */
package com.dev.swms.server.service.delivery.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.BeanUtils;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.delivery.DeliveryPlan;
import com.dev.swms.server.model.delivery.DeliveryPlanDetail;
import com.dev.swms.server.model.delivery.ExecutePlanDetail;
import com.dev.swms.server.model.delivery.WmsExecutePlan;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.delivery.DeliveryPlanManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultDeliveryManager extends DefaultBaseManager implements DeliveryPlanManager{
	/**
	 * A code is the prefix DP, EP or PT plus the current date as eight digits in year-month-day
	 * order, passed with the argument 4 to the sequence generator.
	 */
	protected String getDeliveryPlanCode(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return getSequenceGenerater().generateSequence("DP"+sdf.format(new Date()), 4);
	}
	protected String getExecutePlanCode(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return getSequenceGenerater().generateSequence("EP"+sdf.format(new Date()), 4);
	}
	protected String getPickTicketCode(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return getSequenceGenerater().generateSequence("PT"+sdf.format(new Date()), 4);
	}
	@Override
	public void storeDeliveryPlan(DeliveryPlan deliveryPlan) {
		// Only a new plan gets a code and OPEN status; an update keeps the code and status the
		// passed entity carries.
		if(deliveryPlan.isNew()){
			deliveryPlan.setCode(getDeliveryPlanCode());
			deliveryPlan.setStatus("OPEN");
		}
		commonDao.store(deliveryPlan);
	}
	public void addDeliveryPlanDetail(Long deliveryPlanId,DeliveryPlanDetail detail) {
		DeliveryPlan dp = (DeliveryPlan)load(DeliveryPlan.class, deliveryPlanId);
		// An existing detail is found by line number, overwritten from the passed detail, and its
		// quantity is reset to the expected quantity.
		if(!detail.isNew()){
			for (DeliveryPlanDetail dpd : dp.getDetails()) {
				if(dpd.getLineNo()==detail.getLineNo()){
					BeanUtils.copyEntity(dpd,detail);
					dpd.setQuantity(detail.getExpectedQuantity());
					//get Warehouse Code
					Warehouse wh = (Warehouse)load(Warehouse.class, 1L);
					String warehouseCode = wh.getCode();
					String hql = "SELECT ugw.warehouse FROM UserGroupWarehouse ugw WHERE ugw.userGroup.code = :groupCode";
					List<Warehouse> whs = commonDao.findByQuery(hql, new String[]{"groupCode"}, new Object[]{detail.getWarehouse()});
					if(!whs.isEmpty()){
						warehouseCode = whs.get(0).getCode();
					}
					dpd.setWarehouseCode(warehouseCode);
				}
			}
		}else{
			dp.addDetail(detail);
		}
		dp.updateDetailQuantity();
		commonDao.store(dp);
	}
	public void removeDeliveryPlanDetail(Long deliveryPlanId,
			List<Long> ids) {
		DeliveryPlan dp = (DeliveryPlan)load(DeliveryPlan.class, deliveryPlanId);
		for (Long id : ids) {
			DeliveryPlanDetail dpd = (DeliveryPlanDetail)load(DeliveryPlanDetail.class, id);
			dp.removeDetail(dpd);
		}
		dp.updateDetailQuantity();
		commonDao.store(dp);
	}
	public void active(List<Long> ids) {
		String hql;
		for (Long id : ids) {
			DeliveryPlan dp = (DeliveryPlan)load(DeliveryPlan.class, id);
			// Returns one row per distinct combination of work group, project, station and
			// warehouse code, keeping the highest detail id. Example: ids 5 and 7 in one group and
			// 6 in another give two execute plans, numbered 1 and 2 in query order.
			hql = "SELECT max(dpd.id) FROM DeliveryPlanDetail dpd WHERE dpd.deliveryPlan.id = :deliveryPlanId GROUP BY dpd.workGroup,dpd.project,dpd.station,dpd.warehouseCode";
			List<Long> details = commonDao.findByQuery(hql, new String[]{"deliveryPlanId"}, new Object[]{id});
			int lineNo = 1;
			for (Long detailId : details) {
				DeliveryPlanDetail dpd = (DeliveryPlanDetail)load(DeliveryPlanDetail.class, detailId);
				List<String> names = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				names.add("deliveryPlanId");
				values.add(id);
				// Re-selects every detail of the representative's group. An absent field is tested
				// with IS NULL, because equality with a null parameter matches no rows.
				hql = "FROM DeliveryPlanDetail dpd WHERE dpd.deliveryPlan.id = :deliveryPlanId"
						+ nullSafeCondition("workGroup", dpd.getWorkGroup(), names, values)
						+ nullSafeCondition("station", dpd.getStation(), names, values)
						+ nullSafeCondition("warehouseCode", dpd.getWarehouseCode(), names, values)
						+ nullSafeCondition("project", dpd.getProject(), names, values);
				List<DeliveryPlanDetail>  dpds = commonDao.findByQuery(hql, 
						names.toArray(new String[names.size()]), 
						values.toArray());
				hql = "FROM Warehouse wh WHERE wh.code = :code";
				Warehouse wh = (Warehouse)commonDao.findByQueryUniqueResult(hql, new String[]{"code"}, new Object[]{dpd.getWarehouseCode()});
				WmsExecutePlan executePlan = new WmsExecutePlan();
				executePlan.setCode(getExecutePlanCode());
				executePlan.setLineNo(lineNo++);
				executePlan.setWarehouse(wh);
				executePlan.setWarehouseWork(dpd.getWarehouse());
				executePlan.setWorkGroup(dpd.getWorkGroup());
				executePlan.setStation(dpd.getStation());
				executePlan.setPlanDate(dp.getPlanDate());
				executePlan.setStatus("OPEN");
				dp.addExecutePlan(executePlan);
				int j = 1;
				for (DeliveryPlanDetail d : dpds) {
					ExecutePlanDetail epd = d.cloneExecutePlanDetail();
					epd.setLineNo(j++);
					executePlan.addDetail(epd);
				}
				executePlan.updateDetailQuantity();
				commonDao.store(executePlan);
			}
			dp.setStatus("CLOSE");
		}
	}
	public void activeExecutePlan(List<Long> ids) {
		for (Long id : ids) {
			WmsExecutePlan ep = (WmsExecutePlan)load(WmsExecutePlan.class, id);
			PickTicket pickTicket = new PickTicket();
			pickTicket.setCode(getPickTicketCode());
			pickTicket.setCompany(ep.getDeliveryPlan().getCompany());
			pickTicket.setWarehouse(ep.getWarehouse());
			pickTicket.setStatus("OPEN");
			pickTicket.setOrderDate(ep.getPlanDate());
			// Each pick ticket needs the DPSN bill type of the delivery plan's company. If none
			// exists, a BusinessException naming the company is thrown.
			String hql = "FROM BillType bt WHERE bt.code = 'DPSN' AND bt.company.id = :companyId";
			BillType billType = (BillType)commonDao.findByQueryUniqueResult(hql, new String[]{"companyId"}, new Object[]{pickTicket.getCompany().getId()});
			if(billType==null){
				throw new BusinessException("executePlan.not.find.billType",new String[]{pickTicket.getCompany().getName()});
			}
			pickTicket.setBillType(billType);
			pickTicket.setUserTracking();
			pickTicket.setExecutePlan(ep.getId());
			pickTicket.setRelatedBill2(pickTicket.getCode());
			commonDao.store(pickTicket);
			for (ExecutePlanDetail detail : ep.getDetails()) {
				PickTicketDetail ptd = new PickTicketDetail();
				ptd.setItem(detail.getItem());
				ptd.setPackageUnit(detail.getPackageUnit());
				ptd.setOrderQuantity(detail.getExpectedQuantity());
				// The master-unit quantity is the expected quantity times the package unit's
				// conversion figure; for example, 3 packages with a figure of 12 give 36.
				ptd.setOrderQtyOfMasterUnit(detail.getExpectedQuantity()*detail.getPackageUnit().getConvertFigure());
				pickTicket.addPickTicketDetail(ptd);
			}
			commonDao.store(pickTicket);
			ep.setPickTicket(pickTicket.getCode());
			ep.setStatus("ACTIVE");
			commonDao.store(ep);
		}
	}
	/**
	 * Appends one condition on the dpd alias and adds a parameter named after the field only for a
	 * non-null value, which keeps names and values in step. Example: a null workGroup gives IS
	 * NULL, while station S1 gives = :station bound to S1.
	 */
	private String nullSafeCondition(String field, Object value, List<String> names, List<Object> values) {
		if(value==null){
			return " AND dpd."+field+" IS NULL";
		}
		names.add(field);
		values.add(value);
		return " AND dpd."+field+" = :"+field;
	}
	public void storeExecutePlan(WmsExecutePlan executePlan) {
		commonDao.store(executePlan);
	}
	public void removeExecutePlanDetail(Long executePlanId, List<Long> ids) {
		WmsExecutePlan ep = (WmsExecutePlan)load(WmsExecutePlan.class, executePlanId);
		for (Long id : ids) {
			ExecutePlanDetail epd = (ExecutePlanDetail)load(ExecutePlanDetail.class, id);
			ep.removeDetail(epd);
		}
		ep.updateDetailQuantity();
		commonDao.store(ep);
	}
	public void addExecutePlanDetail(Long executePlanId,
			ExecutePlanDetail detail) {
		WmsExecutePlan ep = (WmsExecutePlan)load(WmsExecutePlan.class, executePlanId);
		// Matches by line number just as for delivery plan details, but with no warehouse code
		// lookup.
		if(!detail.isNew()){
			for (ExecutePlanDetail epd : ep.getDetails()) {
				if(epd.getLineNo()==detail.getLineNo()){
					BeanUtils.copyEntity(epd,detail);
					epd.setQuantity(detail.getExpectedQuantity());
				}
			}
		}else{
			ep.addDetail(detail);
		}
		ep.updateDetailQuantity();
		commonDao.store(ep);
	}

}
