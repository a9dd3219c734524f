/*
 * Keeps each storage location's positionIds text in step with the positions whose detail ranges
 * cover it. Each position detail marks out a block of aisles, lines, rows and columns in one zone.
 * updateLocationPositions finds the enabled STORAGE locations in that block and adds or removes
 * the position's "<id>" tag. Adding, editing, deleting, disabling and enabling all go through it,
 * and edits and deletes first clear tags and then re-tag every remaining detail.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.PositionDetail;
import com.dev.swms.server.service.base.PositionManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultPositionManager extends DefaultBaseManager implements
		PositionManager {

	/**
	 * A new position takes its warehouse from WarehouseHolder; an existing one keeps the warehouse
	 * it already has.
	 */
	public void storePosition(Position position) {
		if (position.isNew()) {
			position.setWarehouse(WarehouseHolder.getWarehouse());
		}
		store(position);
	}

	public void addDetailToPosition(Long positionId, PositionDetail detail) {
		Position position = (Position) commonDao.load(Position.class, positionId);
		if (detail.isNew()) {
			detail.setPosition(position);
			position.addDetail(detail);
		} else {
			// 修改范围: 先去掉旧范围库位上的标记, 再按各明细重新标记
			updateLocationPositions((PositionDetail) commonDao.load(PositionDetail.class, detail.getId()), -1);
			commonDao.store(detail);
			if (!position.isDisabled()) {
				// One tag stands for the whole position, so clearing the old range also strips
				// locations that sibling details still cover; re-tagging every detail puts those
				// back.
				for (PositionDetail other : position.getDetails()) {
					updateLocationPositions(other, 1);
				}
			}
		}
		updateLocationPositions(detail, 1);
	}

	public void deleteDetailFromPosition(Long positionId, List<Long> positionDetailIds) {
		Position position = (Position) commonDao.load(Position.class, positionId);
		List<PositionDetail> positionDetails = 
			commonDao.loadAll(PositionDetail.class, positionDetailIds.toArray(new Long[positionDetailIds.size()]));
		for (PositionDetail detail : positionDetails) {
			// Details leave the collection before the re-tagging loop, so their ranges are not
			// tagged again unless another detail overlaps them.
			position.getDetails().remove(detail);
			updateLocationPositions(detail, -1);
		}
		if (!position.isDisabled()) {
			for (PositionDetail detail : position.getDetails()) {
				updateLocationPositions(detail, 1);
			}
		}
	}
	
	public void disablePosition(List<Long> positionIds) {
		List<Position> positions = commonDao.loadAll(Position.class, positionIds.toArray(new Long[positionIds.size()]));
		for (Position position : positions) {
			// Disabling clears the tags for every detail range, and enabling puts them back, so
			// only enabled positions show on locations.
			for (PositionDetail detail : position.getDetails()) {
				updateLocationPositions(detail, -1);
			}
			position.setDisabled(true);
		}
	}
	
	public void enablePosition(List<Long> positionIds) {
		List<Position> positions = commonDao.loadAll(Position.class, positionIds.toArray(new Long[positionIds.size()]));
		for (Position position : positions) {
			for (PositionDetail detail : position.getDetails()) {
				updateLocationPositions(detail, 1);
			}
			position.setDisabled(false);
		}
	}

	private void updateLocationPositions(PositionDetail detail, int delta) {
		String hql = 
			"from Location location "
			+ " where location.disabled = false "
			+ " and location.type = 'STORAGE' "
			+ " and location.zone.id = " + detail.getZone().getId()
			+ " and location.aisle >= " + detail.getStartAisle()
			+ " and location.aisle <= " + detail.getEndAisle()
			+ " and location.line >= " + detail.getStartLine()
			+ " and location.line <= " + detail.getEndLine()
			+ " and ((location.row >= " + detail.getStartRow() + " and location.row <= " + detail.getEndRow() + ") "
			+ " or (" + detail.getStartRow() + " = 0 and " + detail.getEndRow() + " = 0)) "
			+ " and ((location.col >= " + detail.getStartCol() + " and location.col <= " + detail.getEndCol() + ") "
			+ " or (" + detail.getStartCol() + " = 0 and " + detail.getEndCol() + " = 0)) "
			+ " order by location.id";
			
			
		// Position 12 gives "<12>". The angle brackets stop "<1>" from matching inside "<12>" in
		// the indexOf and replace calls.
		String sid = "<" + detail.getPosition().getId() + ">";

		List<Location> locs = commonDao.findByQuery(hql);
		for (Location loc : locs) {
			// A delta of 1 adds the tag, and any other value removes it. The tag is added only if
			// absent, so "<3>" becomes "<3><12>" once and repeated adds leave it unchanged.
			if (delta == 1) {
				if (loc.getPositionIds() == null || loc.getPositionIds().indexOf(sid) == -1) {
					loc.setPositionIds((loc.getPositionIds() == null ? "" : loc.getPositionIds()) + sid);
				}
			}
			else {
				if (loc.getPositionIds() != null && loc.getPositionIds().indexOf(sid) >= 0) {
					loc.setPositionIds(StringUtils.replace(loc.getPositionIds(), sid, ""));
				}
			}
			commonDao.store(loc);
		}
	}

}
