/*
 * Service contract for shipment plans, covering the plan and its details, the inspection and
 * registration steps, board grouping and confirmations, and image uploads. The interface-level
 * annotation makes read-only transactions the default, and every method declared here overrides it
 * with a plain @Transactional. Each call therefore runs in a read-write transaction when it is
 * invoked through a Spring proxy.
 */
package com.dev.swms.server.service.plan;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.shipping.CheckDetail;
import com.dev.swms.server.model.shipping.GroupBoard;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.model.shipping.ShipmentPlanMainDetail;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 发运计划Service接口
 */
@Transactional(readOnly = true)
public interface ShipmentPlanManager extends BaseManager {

	/**
	 * The method annotation takes precedence over the type-level readOnly setting, which is why it
	 * is repeated on each write method.
	 */
	@Transactional
	void saveShipmentPlan(ShipmentPlan shipmentPlan);

	@Transactional
	void saveShipmentPlanDetail(Long shipmentPlanId, ShipmentPlanDetail shipmentPlanDetail);

	@Transactional
	void deleteShipmentPlan(List<Long> ids);

	@Transactional
	void deleteShipmentPlanDetail(List<Long> ids);

	/** 卸货 */
	@Transactional
	void discharge(ShipmentPlan plan);

	/** 验货完成 */
	@Transactional
	void checkOver(List<Long> ids, Date checkTime);

	/** 开箱登记 */
	@Transactional
	void registration(List<Long> ids, Date openBoxTime);

	/** 查验 */
	@Transactional
	void checkOff(List<Long> ids, CheckDetail check, Date checkTime, String reason);

	/** 组板 */
	@Transactional
	void groupBoard(List<Long> ids, GroupBoard groupBoard);

	@Transactional
	void removeGroupBoardDetail(Long id, List<Long> ids);

	/**
	 * params is a raw Map, so the compiler checks neither key nor value types, and this contract
	 * does not fix which entries must be present.
	 */
	@Transactional
	void addGroupBoardDetail(Map params, Long id);

	@Transactional
	void storeGroupBoard(GroupBoard groupBoard);

	/** 上传图片或图片压缩包 */
	@Transactional
	<T extends Entity> void importImageZip(Long id, File file, String imageType, T entity);

	@Transactional
	void deleteImageFile(List<Long> ids);

	@Transactional
	void saveShipmentPlanMainDetail(Long id, ShipmentPlanMainDetail detail);

	@Transactional
	void deleteShipmentPlanMainDetail(List<Long> ids);

	@Transactional
	void saveMainDetail(Long id, ShipmentPlanDetail detail);

	@Transactional
	void deleteMainDetail(Long id, List<Long> ids);

	/** 组板确认 */
	@Transactional
	void boardConfirm(List<Long> ids, Date boardTimeEnd);

	/** 打板确认 */
	@Transactional
	void plateConfirm(List<Long> ids, Date plateTime);

	/** 交单确认 */
	@Transactional
	void singleConfirm(List<Long> ids, Date singleTime);
}
