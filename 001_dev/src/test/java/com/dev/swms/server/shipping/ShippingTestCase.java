package com.dev.swms.server.shipping;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.picking.MasterBolManager;
import com.dev.swms.server.service.shipping.PickTicketManager;

/**
 * Shipping fixture: a user on a new warehouse, an owner with a pick-ticket bill type, an item with its base unit EA
 * (weight 2), a worker, a storage location and the box models PKG_NORMAL and PKG_ITEM of the warehouse.
 */
abstract class ShippingTestCase extends WMSTestCase {

	/**
	 * Each test gets its own code (SHP1, SHP2, ...), so warehouses, owners and items of earlier
	 * tests in the same database don't clash.
	 */
	private static int seq;

	protected String code;
	protected PickTicketManager pickTicketManager;
	protected MasterBolManager masterBolManager;
	protected InventoryManager inventoryManager;
	protected Warehouse warehouse;
	protected Structure owner;
	protected BillType pickType;
	protected Item item;
	protected PackageUnit each;
	protected ItemKey itemKey;
	protected Worker worker;
	protected Location store, dock;

	protected void setUp() throws Exception {
		super.setUp();
		code = "SHP" + (++seq);
		pickTicketManager = bean("pickTicketManager");
		masterBolManager = bean("masterBolManager");
		inventoryManager = bean("inventoryManager");
		warehouse = logIn(code);
		owner = inTransaction(s -> owner(code));
		tx(() -> {
			// The owner is reloaded in this transaction, so the rows made below refer to a loaded
			// owner.
			owner = commonDao.load(Structure.class, owner.getId());
			pickType = billType(owner, "SO");
			item = item(owner, code, "EA");
			each = item.getMinPackageUnit();
			// Weight 2 a unit: 3 EA weigh 6 in the BOL tests.
			each.setWeight(2);
			each.setVolume(1);
			itemKey = itemKey(item);
			worker = worker(warehouse, code);
			dock = dock(warehouse, "SHIP");
			// The storage location shares the dock's zone and stowage.
			store = newLocation(warehouse, dock.getZone(), dock.getStowage(), code + "-S", "STORAGE");
			store.setName(code);
			commonDao.store(store);
			boxModel("PKG_NORMAL");
			boxModel("PKG_ITEM");
		});
	}

	protected BillType billType(Structure company, String type) {
		// The bill type code is the type plus the owner's id and "-", so each owner gets its own.
		return billType(company, type, type + company.getId() + "-");
	}

	private void boxModel(String type) {
		BoxModel boxModel = EntityFactory.getEntity(BoxModel.class);
		boxModel.setWarehouse(warehouse);
		boxModel.setCode(code + type);
		boxModel.setName(type);
		boxModel.setType(type);
		boxModel.setWeight(100);
		boxModel.setVolume(100);
		commonDao.store(boxModel);
	}

	/**
	 * A pick ticket of one line of the item in EA, on stock received by inventoryManager.receiving, activated, allocated
	 * by hand on that stock and picked to the dock, as the pages do.
	 */
	protected PickTicket picked(double quantity) {
		// Fresh stock is received first, so the allocation below has something to take.
		tx(() -> receiving(store, load(ItemKey.class, itemKey.getId()), quantity, each, code));
		PickTicket ticket = EntityFactory.getEntity(PickTicket.class);
		ticket.setCompany(owner);
		ticket.setBillType(pickType);
		ticket.setOrderDate(new Date());
		pickTicketManager.storePickTicket(ticket);
		PickTicketDetail detail = EntityFactory.getEntity(PickTicketDetail.class);
		detail.setItem(item);
		detail.setPackageUnit(each);
		detail.setOrderQuantity(quantity);
		pickTicketManager.addPickTicketDetail(ticket.getId(), detail);
		pickTicketManager.activeAll(Arrays.asList(ticket.getId()));
		Long detailId = ((PickTicketDetail) find("from PickTicketDetail d where d.pickTicket.id = :p0", ticket.getId()).get(0)).getId();
		// The whole quantity is allocated by hand on the first inventory row of the storage
		// location.
		Long inventoryId = ((Inventory) find("from Inventory i where i.location.id = :p0", store.getId()).get(0)).getId();
		Map<Long, List<Object>> allocation = new HashMap<Long, List<Object>>();
		allocation.put(inventoryId, Collections.<Object> singletonList(quantity));
		pickTicketManager.manualAllocate(allocation, Arrays.asList(detailId));
		for (Object task : find("from Task t where t.pickTicketDetail.id = :p0", detailId)) {
			Task t = (Task) task;
			// Each task is picked in full, at its planned quantity, from the storage location.
			pickTicketManager.pickConfirm(t.getId(), store.getId(), null, null, each.getId(), t.getPlanQuantityMU(), worker.getId());
		}
		return load(PickTicket.class, ticket.getId());
	}

	/** Whether the owner's work rule in this warehouse packs a BOL into one box (true, the default) or one box a unit. */
	protected void packFollowASN(final boolean follow) {
		tx(() -> {
			for (CompanyWorkRule rule : commonDao.load(Structure.class, owner.getId()).getCompanyWorkRules()) {
				rule.setBePackagedFollowASN(follow);
			}
		});
	}

	/** The BOLs of the ticket, oldest first. */
	protected List<BOL> bols(PickTicket ticket) {
		return find("from BOL b where b.pickTicket.id = :p0 order by b.id", ticket.getId());
	}

	/** Makes a BOL of the ticket through createBOL and gives it a carrier through storeBOL, as the page does. */
	protected BOL openBOL(PickTicket ticket) {
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		List<BOL> bols = bols(ticket);
		// The last of the BOLs in id order is the one just made.
		BOL bol = bols.get(bols.size() - 1);
		bol.setCarrier(owner);
		// Weight 6, which the master BOL tests add up.
		bol.setAllShippedWeight(6);
		pickTicketManager.storeBOL(bol);
		return bol;
	}
}
