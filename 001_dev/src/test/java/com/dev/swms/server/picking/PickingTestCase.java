package com.dev.swms.server.picking;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.shipping.PickTicketManager;

/**
 * Fixture of the picking and wave tests (public so the wave tests share it): a user on a new warehouse, an owner
 * (whose default pick rule takes the warehouse's position) with its SO bill type, an item in EA (weight 2, volume 3),
 * a worker of the user, two storage locations A and B in that position, and the warehouse's ship dock.
 */
public abstract class PickingTestCase extends WMSTestCase {

	private static int seq;

	protected String code;
	protected PickTicketManager pickTicketManager;
	protected InventoryManager inventoryManager;
	protected Warehouse warehouse;
	protected Structure owner;
	protected BillType soType;
	protected Position position;
	protected Item item;
	protected PackageUnit each;
	protected ItemKey itemKey;
	protected Worker worker;
	protected Location a, b, dock;

	protected void setUp() throws Exception {
		super.setUp();
		code = "J11P" + (++seq);
		pickTicketManager = bean("pickTicketManager");
		inventoryManager = bean("inventoryManager");
		warehouse = logIn(code);
		owner = inTransaction(s -> owner(code));
		tx(() -> {
			owner = commonDao.load(Structure.class, owner.getId());
			soType = billType(owner, "SO", code + "SO-");
			item = item(owner, code, "EA");
			each = item.getMinPackageUnit();
			each.setWeight(2);
			each.setVolume(3);
			itemKey = itemKey(item);
			worker = worker(warehouse, code);
			position = position(warehouse);
			dock = dock(warehouse, "SHIP");
			a = location("A", "STORAGE");
			b = location("B", "STORAGE");
		});
	}

	/** A location of the warehouse in the pick rule's position (for STORAGE) taking any item. */
	protected Location location(String suffix, String type) {
		Location location = newLocation(warehouse, dock.getZone(), dock.getStowage(), code + suffix, type);
		location.setMixItem(true);
		location.setPositionIds("STORAGE".equals(type) ? "<" + position.getId() + ">" : "");
		commonDao.store(location);
		return location;
	}

	/** Posts quantity EA of the item into the location. */
	protected void stock(Location location, double quantity) {
		tx(() -> receiving(location, commonDao.load(ItemKey.class, itemKey.getId()), quantity, each, code));
	}

	/** A new OPEN pick ticket of the owner through pickTicketManager.storePickTicket. */
	protected Long openTicket() {
		PickTicket ticket = EntityFactory.getEntity(PickTicket.class);
		ticket.setCompany(owner);
		ticket.setBillType(soType);
		ticket.setOrderDate(new Date());
		ticket.setShipToName(code);
		pickTicketManager.storePickTicket(ticket);
		return ticket.getId();
	}

	protected PickTicketDetail line(double quantity) {
		PickTicketDetail detail = EntityFactory.getEntity(PickTicketDetail.class);
		detail.setItem(item);
		detail.setPackageUnit(each);
		detail.setOrderQuantity(quantity);
		return detail;
	}

	/** An ACTIVE pick ticket with one line of quantity EA of the item. */
	protected Long ticket(double quantity) {
		Long id = openTicket();
		pickTicketManager.addPickTicketDetail(id, line(quantity));
		pickTicketManager.activeAll(Arrays.asList(id));
		return id;
	}

	protected Long detailId(Long ticketId) {
		List<Long> ids = find("select d.id from PickTicketDetail d where d.pickTicket.id = :p0", ticketId);
		return ids.get(0);
	}

	protected String ticketCode(Long id) {
		return load(PickTicket.class, id).getCode();
	}

	/** "status order/preAllocated/allocated/picked/shipped" of a pick ticket. */
	protected String ticketState(Long id) {
		PickTicket t = load(PickTicket.class, id);
		return t.getStatus() + " " + t.getOrderQuantity() + "/" + t.getPreAllocatedQuantity() + "/"
				+ t.getAllocatedQuantity() + "/" + t.getPickedQuantity() + "/" + t.getShippedQuantity();
	}

	/** "available(queued)" EA of the item in the location. */
	protected String stockAt(Location location) {
		List<Object[]> rows = find("select sum(i.qtyOfMasterPack), sum(i.queuedQuantity) from Inventory i"
				+ " where i.location.id = :p0", location.getId());
		Object[] row = rows.get(0);
		return (row[0] == null ? 0.0 : row[0]) + "(" + (row[1] == null ? 0.0 : row[1]) + ")";
	}

	/** The ticket's tasks in id order. */
	protected List<Task> tasks(Long ticketId) {
		return find("from Task t where t.pickTicketDetail.pickTicket.id = :p0 order by t.id", ticketId);
	}
}
