package com.dev.swms.server.base;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.service.inventory.InventoryManager;

/** Shared fixture of the base-data tests: organisations, items and their stock, rows by code, the user notices. */
abstract class BaseDataTestCase extends WMSTestCase {

	/** An enabled organisation stored as it is, with the roles given. */
	protected Structure organization(final String code, final boolean company) {
		// Runs in its own transaction, so the organisation is committed before the caller uses its
		// id.
		return inTransaction(s -> {
			Structure org = EntityFactory.getEntity(Structure.class);
			org.setCode(code);
			org.setName(code);
			org.setDisabled(false);
			org.setBeCompany(company);
			commonDao.store(org);
			return org;
		});
	}

	/** Disables the row of the entity through disable, then enables it through enable, checking its flag each time. */
	protected void assertDisableEnable(String entity, Long id, Consumer<List<Long>> disable, Consumer<List<Long>> enable) {
		// Each flag is read back through a query, so it reflects what the manager wrote rather
		// than the caller's copy of the entity.
		String hql = "select e.disabled from " + entity + " e where e.id = :p0";
		// Disable runs first, so a passing check leaves the row enabled again.
		disable.accept(Collections.singletonList(id));
		assertEquals(entity, Boolean.TRUE, first(hql, id));
		enable.accept(Collections.singletonList(id));
		assertEquals(entity, Boolean.FALSE, first(hql, id));
	}

	/** The notices queued for the user since the last call. */
	protected String notices() {
		// Draining clears the queue, so tests call this once before an action to drop earlier
		// notices and again after it to get only the new ones.
		return StringUtils.join(LocalizedMessage.drainMessages(), "|");
	}

	/** A user without a warehouse, as made at log-in. */
	protected User logInUser(final String code) {
		return inTransaction(s -> {
			User user = EntityFactory.getEntity(User.class);
			user.setLoginName(code);
			user.setName(code);
			commonDao.store(user);
			return user;
		});
	}

	protected void joinGroup(final User user, final Group group) {
		// Both sides are loaded inside the transaction, so adding to the groups collection is
		// written on commit even if the objects passed in are detached.
		inTransaction(s -> commonDao.load(User.class, user.getId()).getGroups().add(commonDao.load(Group.class, group.getId())));
	}

	/** Item <prefix>-I of a new owner <prefix>-O, stored by the item manager with its unit "EA". */
	protected Item item(String prefix) {
		// Every call stores a new owner, so each test passes its own prefix.
		return item(organization(prefix + "-O", true), prefix + "-I", "EA");
	}

	/** Receives quantity of the item's lot without attributes, in its unit of that convert figure, into the location. */
	protected ItemKey receive(final Item item, final Long locationId, final double quantity, final int convertFigure) {
		return inTransaction(s -> {
			ItemKey key = itemKey(item);
			// A unique result is expected, so the item must have exactly one unit with that
			// convert figure.
			Long unitId = (Long) commonDao.findByQueryUniqueResult("select u.id from PackageUnit u where u.item.id = :i and u.convertFigure = :c",
					new String[] { "i", "c" }, new Object[] { item.getId(), convertFigure });
			((InventoryManager) bean("inventoryManager")).receiving(locationId, key, quantity, unitId, null, "RCV", null, new Date(), null);
			return key;
		});
	}

	/** The row of the entity with that code in the warehouse. */
	protected Object byCode(String entity, Warehouse warehouse, String code) {
		// Codes are looked up within one warehouse only; the same code in another warehouse is not
		// matched.
		return first("from " + entity + " e where e.code = :p0 and e.warehouse.id = :p1", code, warehouse.getId());
	}

	protected WarehouseArea zone(Warehouse warehouse, String code) {
		return (WarehouseArea) byCode("WarehouseArea", warehouse, code);
	}

	/**
	 * The location is only built here, not stored; callers pass it to the location manager.
	 */
	protected Location newLocation(String code, WarehouseArea zone, int aisle, int line, int row, int col) {
		Location location = EntityFactory.getEntity(Location.class);
		location.setCode(code);
		location.setName(code);
		location.setZone(zone);
		location.setAisle(aisle);
		location.setLine(line);
		location.setRow(row);
		location.setCol(col);
		return location;
	}

	protected Long locationId(Warehouse warehouse, String code) {
		return ((Location) byCode("Location", warehouse, code)).getId();
	}
}
