/*
 * Builds a fresh fixture for each move test so that tests never share data. setUp logs into a
 * warehouse named by a code taken from a static counter. It then runs two transactions: the first
 * creates the owner and its five bill types, and the second reloads the owner and creates the
 * put-away position, a zone, a loose stowage, an item and its item key. The helpers below create
 * stowages, locations, pick tickets, received inventory and move documents, all tagged with that
 * code. They read the fields that setUp fills, so they work only after setUp has run.
 */
package com.dev.swms.server.move;

import java.util.Date;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.receiving.MoveDocManager;

/** Fixture of the move tests: a warehouse of its own with an owner, its bill types, an item and put-away locations. */
abstract class MoveTestCase extends WMSTestCase {

	/**
	 * Static, so the count carries over from one test instance to the next, and both setUp and
	 * pickTicket advance it. For example, the first test gets code "MV9C1", a pick ticket made in
	 * that test gets "MV9C1PT2", and the next test gets "MV9C3".
	 */
	private static int seq;

	protected String code;
	protected Warehouse warehouse;
	protected Structure company;
	protected Item item;
	protected PackageUnit unit;
	protected ItemKey itemKey;
	protected Position position;
	protected WarehouseArea zone;
	protected Stowage loose;

	protected MoveDocManager moveDocManager;
	protected InventoryManager inventoryManager;

	protected void setUp() throws Exception {
		super.setUp();
		// Every code and name the fixture stores begins with this prefix, which keeps one test's
		// rows apart from another's in the same database.
		code = "MV9C" + (++seq);
		moveDocManager = bean("moveDocManager");
		inventoryManager = bean("inventoryManager");
		warehouse = logIn(code);
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				company = owner(code + "OW", code);
				for (String type : new String[] { "MV_MOVE", "MV_ASN", "MV_SUPPLY", "SO_SWAP", "PO_SWAP" }) {
					// Each bill type's code is the prefix plus the type, for example
					// "MV9C1MV_MOVE".
					billType(company, type, code + type);
				}
				return null;
			}
		});
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// The owner committed in the first transaction is loaded again by id, so this
				// transaction works with an instance it loaded itself.
				company = commonDao.load(Structure.class, company.getId());
				position = position(warehouse);
				zone = EntityFactory.getEntity(WarehouseArea.class);
				zone.setWarehouse(warehouse);
				zone.setCode(code);
				zone.setName(code);
				commonDao.store(zone);
				// The loose stowage has a license-plate limit of 0 and a quantity of 100; the
				// two-argument location overload uses it.
				loose = stowage("LOOSE", 0, 100);
				item = item(company, code, "EA");
				// The minimum package unit is the unit that pick ticket lines and receipts use for
				// the item.
				unit = item.getMinPackageUnit();
				itemKey = itemKey(item);
				return null;
			}
		});
	}

	protected Stowage stowage(String name, int lpLimit, double quantity) {
		Stowage stowage = EntityFactory.getEntity(Stowage.class);
		stowage.setWarehouse(warehouse);
		stowage.setCode(code + name);
		stowage.setName(name);
		stowage.setLpLimit(lpLimit);
		stowage.setQuantity(quantity);
		stowage.setFullRate(100.0);
		commonDao.store(stowage);
		return stowage;
	}

	/** A storage location; in the warehouse's default put-away position when inPosition. */
	protected Location location(String name, Stowage stowage, boolean inPosition) {
		Location location = newLocation(warehouse, zone, stowage, name, "STORAGE");
		location.setMixItem(true);
		// A location in the position carries the position id in angle brackets, for example "<7>"
		// for id 7; a location outside it gets an empty string.
		location.setPositionIds(inPosition ? "<" + position.getId() + ">" : "");
		commonDao.store(location);
		return location;
	}

	/** A location of another type (SHIP, RECEIVE...) outside the put-away position. */
	protected Location location(String name, String type) {
		Location location = location(name, loose, false);
		location.setType(type);
		return location;
	}

	/** An ACTIVE pick ticket of the owner with one line of quantity of the item. */
	protected PickTicketDetail pickTicket(Location dock, double quantity, boolean crossStocking) {
		PickTicket pickTicket = EntityFactory.getEntity(PickTicket.class);
		pickTicket.setWarehouse(warehouse);
		pickTicket.setCompany(company);
		pickTicket.setCode(code + "PT" + (++seq));
		pickTicket.setStatus("ACTIVE");
		pickTicket.setCrossStocking(crossStocking);
		pickTicket.setDock(dock);
		pickTicket.setOrderDate(new Date());
		// The header, the line's order quantity and the line's master-unit quantity all get the
		// same number.
		pickTicket.setOrderQuantity(quantity);
		PickTicketDetail detail = EntityFactory.getEntity(PickTicketDetail.class);
		detail.setPickTicket(pickTicket);
		detail.setItem(item);
		detail.setPackageUnit(unit);
		detail.setOrderQuantity(quantity);
		detail.setOrderQtyOfMasterUnit(quantity);
		pickTicket.getPickTicketDetails().add(detail);
		commonDao.store(pickTicket);
		return detail;
	}

	/** Receives quantity of the item into the location (call inside a transaction), answers the inventory. */
	protected Inventory receive(Location location, double quantity) {
		receiving(location, itemKey, quantity, unit, code);
		// The query asks for a unique result, so the location must hold exactly one inventory row
		// for this to answer it.
		return (Inventory) commonDao.findByQueryUniqueResult("from Inventory i where i.location.id = :l",
				new String[] { "l" }, new Object[] { location.getId() });
	}

	/** A new MV_MOVE document of the owner through moveDocManager.storeMoveLP. */
	protected MoveDoc newMoveDoc() {
		MoveDoc moveDoc = EntityFactory.getEntity(MoveDoc.class);
		moveDoc.setCompany(company);
		moveDoc.setCreateDate(new Date());
		// The same instance that was passed to storeMoveLP is returned, so callers read its id and
		// fields from it.
		moveDocManager.storeMoveLP(moveDoc);
		return moveDoc;
	}
}
