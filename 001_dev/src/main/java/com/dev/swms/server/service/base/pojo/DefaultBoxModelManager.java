/*
 * Saves box models and sets or clears their disabled flag, and records returned quantities of a
 * box model against BOLCaseDetail rows. New box models start enabled and take the current
 * warehouse from WarehouseHolder. Both return methods spread a returned quantity over the matching
 * detail rows in query order. Each row's outstanding amount is filled before the remainder moves
 * on to the next row.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.shipping.BOLCaseDetail;
import com.dev.swms.server.service.base.BoxModelManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.List;
import java.util.Map;

public class DefaultBoxModelManager extends DefaultBaseManager implements
		BoxModelManager {

	public void caseStore(BoxModel boxModel) {
		// Only new box models get the warehouse and enabled flag, so saving an existing one keeps
		// its warehouse.
		if (boxModel.isNew()) {
			boxModel.setDisabled(false);
			boxModel.setWarehouse(WarehouseHolder.getWarehouse());
		}
		commonDao.store(boxModel);
	}

	public void inActive(List<Long> ids) {
		for (Long id : ids) {
			BoxModel boxModel = (BoxModel) commonDao
					.load(BoxModel.class, id);
			boxModel.setDisabled(true);
		}
	}

	public void restore(List<Long> ids) {
		for (Long id : ids) {
			BoxModel boxModel = (BoxModel) commonDao
					.load(BoxModel.class, id);
			boxModel.setDisabled(false);
		}
	}

	/**
	 * Outstanding here is shipQuantity minus backQuantity, and only rows for this box model and
	 * trimmed ship-to name with something outstanding are read; a null shipToName throws
	 * NullPointerException at trim.
	 */
	public void backBoxModelManager(Long boxModelId, String shipToName,
			long quantity) {
		String hql = "select detail from BOLCaseDetail detail where detail.boxModel.id="
				+ boxModelId
				+ " and detail.shipQuantity>detail.backQuantity and detail.shipToName=:shipToName";
		List<BOLCaseDetail> details = commonDao.findByQuery(hql,
				new String[] { "shipToName" },
				new Object[] { shipToName.trim() });
		for (BOLCaseDetail detail : details) {
			// Returning 5 against rows with 3 and 4 outstanding fills the first row and leaves 2,
			// then adds 2 to the second and stops; any quantity left after the last row is not
			// recorded.
			if ((detail.getShipQuantity() - detail.getBackQuantity()) >= quantity) {
				detail.setBackQuantity(detail.getBackQuantity() + quantity);
				break;
			} else {
				quantity -= (detail.getShipQuantity() - detail
						.getBackQuantity());
				detail.setBackQuantity(detail.getShipQuantity());
				commonDao.store(detail);
			}
		}
	}

	/**
	 * Each map key is a detail id whose value is a list with the returned quantity as its first
	 * element; the quantity is spread over every detail for the same ship-to name and box model.
	 */
	public void backBoxModels(Long boxModelId, Map map) {
		BoxModel boxModel = (BoxModel) commonDao.load(
				BoxModel.class, boxModelId);
		for (Object obj : map.keySet()) {
			Long detailId = Long.parseLong(obj.toString());
			List ids = (List) map.get(detailId);
			long quantity = Long.parseLong(ids.get(0).toString());
			String hql = "select detail from BOLCaseDetail detail where detail.shipToName = (select dt.shipToName from BOLCaseDetail dt where dt.id="
					+ detailId + ") and detail.boxModel.id=" + boxModelId;
			List<BOLCaseDetail> details = commonDao.findByQuery(hql);
			for (BOLCaseDetail detail : details) {

				// 签收数量大于回传数量，即是未回传或部分回传
				if (detail.getSignQuantity() > detail.getBackQuantity()) {
					// This works like backBoxModelManager, but a row is capped at signQuantity
					// instead of shipQuantity.
					if ((detail.getSignQuantity() - detail.getBackQuantity()) >= quantity) {
						detail
								.setBackQuantity(detail.getBackQuantity()
										+ quantity);
						break;
					} else {
						quantity -= (detail.getSignQuantity() - detail
								.getBackQuantity());
						detail.setBackQuantity(detail.getSignQuantity());
						commonDao.store(detail);
					}
				}
			}
		}
	}
}
