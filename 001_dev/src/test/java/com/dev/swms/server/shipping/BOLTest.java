/*
 * Runs bills of lading through their life: made from picked goods, made by hand in part, packed,
 * repacked, shipped and deleted. picked(n) from the base class gives a ticket with n units picked.
 * pickTicketManager makes and edits BOLs and packages, and masterBolManager ships and deletes
 * them. The BOL quantity on the ticket and on its task log follows what is on BOLs, and the ship
 * quantity follows what has shipped. Checks load rows again inside inTransaction, so lazy
 * collections can be walked. asnBOL builds a BOL from an ASN, and taskLog and bolQuantity read the
 * ticket's log and a BOL's total.
 */
package com.dev.swms.server.shipping;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.InventoryApply;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.MasterBOL;
import com.dev.swms.server.model.shipping.Package;
import com.dev.swms.server.model.shipping.PackageDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.service.receiving.ASNManager;

/** BOLs of picked goods, their packages, shipping and deleting them. */
public class BOLTest extends ShippingTestCase {

	/** createBOL packs what was picked and not yet on a BOL into one box of a PKG_NORMAL box model. */
	public void testCreateBOL() {
		// The assertions below treat this as a ticket of one line with three units picked.
		final PickTicket ticket = picked(3);
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		// A second call finds nothing picked that is not already on a BOL, so it adds no BOL; the
		// size check of 1 proves it.
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		inTransaction(s -> {
			List<BOL> bols = bols(ticket);
			assertEquals(1, bols.size());
			// Reloaded inside the transaction so its packages and details can be read.
			BOL bol = commonDao.load(BOL.class, bols.get(0).getId());
			assertEquals("OPEN", bol.getStatus());
			assertEquals(1, bol.getPackages().size());
			Package pkg = bol.getPackages().iterator().next();
			assertEquals("PKG_NORMAL", pkg.getBoxModel().getType());
			assertEquals(6.0, pkg.getWeight());
			assertEquals(3.0, pkg.getDetails().iterator().next().getQuantity());
			assertEquals(3.0, bol.getBOLDetails().iterator().next().getBolQuantity());
			// The BOL quantity is also recorded on the ticket and its task log; delete and ship
			// depend on these.
			assertEquals(3.0, commonDao.load(PickTicket.class, ticket.getId()).getBOLQuantity());
			assertEquals(3.0, taskLog(ticket).getBolQuantity());
			return null;
		});
	}

	/** One box a unit when the owner doesn't pack by order; without a box model to pack by order, no BOL. */
	public void testCreateBOLBoxRules() {
		// With packing by order off, two picked units become two PKG_ITEM boxes of one unit each.
		packFollowASN(false);
		final PickTicket ticket = picked(2);
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		inTransaction(s -> {
			BOL bol = commonDao.load(BOL.class, bols(ticket).get(0).getId());
			assertEquals(2, bol.getPackages().size());
			for (Package pkg : bol.getPackages()) {
				assertEquals("PKG_ITEM", pkg.getBoxModel().getType());
				assertEquals(1.0, pkg.getDetails().iterator().next().getQuantity());
			}
			return null;
		});
		packFollowASN(true);
		// Every box model of the warehouse is disabled, so with packing by order on there is
		// nothing to pack into.
		tx(() -> {
			for (Object boxModel : commonDao.findByQuery("from BoxModel b where b.warehouse.id = " + warehouse.getId())) {
				((BoxModel) boxModel).setDisabled(true);
			}
		});
		final PickTicket other = picked(1);
		fails("bol.boxModel.none", () -> pickTicketManager.createBOL(Arrays.asList(other.getId())));
	}

	/** A BOL of part of the picked goods by hand; the rest goes on the next BOL. */
	public void testManualCreateBOL() {
		final PickTicket ticket = picked(3);
		Map<Object, Object> quantities = new HashMap<Object, Object>();
		// The key is the task log's id as text and the value a bracketed quantity list: 2 of the 3
		// units go on this BOL.
		quantities.put(taskLog(ticket).getId().toString(), "[2]");
		pickTicketManager.manualCreateBOL(quantities, ticket.getId());
		// createBOL then takes the remaining unit, so the BOLs hold 2 and 1.
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		inTransaction(s -> {
			assertEquals(2.0, bolQuantity(bols(ticket).get(0)));
			assertEquals(1.0, bolQuantity(bols(ticket).get(1)));
			return null;
		});
	}

	/** The BOL's header, a new package made from others, a package split into loose units, a box opened into units. */
	public void testEditBOLAndPackages() {
		// Packing by order off gives three one-unit packages; their ids are sorted so the indexes
		// below are stable.
		packFollowASN(false);
		final PickTicket ticket = picked(3);
		BOL bol = openBOL(ticket);
		bol.setTrailer(code + "-TR");
		pickTicketManager.storeBOL(bol);
		final Long[] packages = inTransaction(s -> {
			BOL b = commonDao.load(BOL.class, bol.getId());
			// storeBOL keeps the carrier and writes the new trailer.
			assertEquals(owner, b.getCarrier());
			assertEquals(code + "-TR", b.getTrailer());
			Long[] ids = new Long[3];
			int i = 0;
			for (Package p : b.getPackages()) {
				ids[i++] = p.getId();
			}
			Arrays.sort(ids);
			return ids;
		});
		Long normal = ((BoxModel) find("from BoxModel b where b.warehouse.id = :p0 and b.type = 'PKG_NORMAL'", warehouse.getId()).get(0)).getId();
		Map<Object, Object> contents = new HashMap<Object, Object>();
		// One unit is taken from each of the first two packages into the new package of the normal
		// box model.
		contents.put(packages[0].toString(), "[1]");
		contents.put(packages[1].toString(), "[1]");
		pickTicketManager.createNewPackage(bol.getId(), normal, 5, contents, code + "-NB", "two");
		Package merged = (Package) find("from Package p where p.code = :p0", code + "-NB").get(0);
		inTransaction(s -> {
			Package p = commonDao.load(Package.class, merged.getId());
			assertEquals(normal, p.getBoxModel().getId());
			assertEquals(2.0, p.getDetails().iterator().next().getQuantity());
			// Both sources are left empty, while the new package holds 2.0.
			assertEquals(0.0, commonDao.load(Package.class, packages[0]).getQuantity());
			assertEquals(0.0, commonDao.load(Package.class, packages[1]).getQuantity());
			return null;
		});
		// Splitting the merged box moves its two units into a loose PCS package of "EA", leaving
		// the box at 0.
		pickTicketManager.splitPackage(merged.getId(), 1);
		Package loose = (Package) find("from Package p where p.bol.id = :p0 and p.type = 'PCS'", bol.getId()).get(0);
		assertEquals(2.0, loose.getQuantity());
		assertEquals("EA", loose.getUnit());
		assertEquals(0.0, load(Package.class, merged.getId()).getQuantity());
		// The third package holds one unit, so splitting two from it is refused.
		fails("package.split.quantity.error", () -> pickTicketManager.splitPackage(packages[2], 2));

		// An ASN line of 2 boxes of 6 units gives one package holding 2.0 boxes.
		final Long boxes = asnBOL("BOX", 6, 2).getPackages().iterator().next().getId();
		final Long content = ((PackageDetail) find("from PackageDetail d where d.pkg.id = :p0", boxes).get(0)).getId();
		// Opening one box gives a PCS package of 6 "EA" in the same BOL and leaves 1.0 box.
		pickTicketManager.splitPackageUnit(content, 1, each.getId());
		Package units = (Package) find("from Package p where p.bol.id = (select q.bol.id from Package q where q.id = :p0) and p.type = 'PCS'", boxes).get(0);
		assertEquals("EA", units.getUnit());
		assertEquals(6.0, units.getQuantity());
		assertEquals(1.0, load(Package.class, boxes).getQuantity());
		// One box is left, so opening two is refused.
		fails("package.splitUnit.quantity.error", () -> pickTicketManager.splitPackageUnit(content, 2, each.getId()));
	}

	/** A BOL for an ASN, shipped at once, one package a line. */
	public void testCreateBOLByASN() {
		// One line of 4 "EA" at a convert figure of 1 gives a single package of 4.0, and the BOL
		// is SHIP_ALL straight away.
		BOL bol = asnBOL("EA", 1, 4);
		assertEquals("SHIP_ALL", bol.getStatus());
		Package pkg = bol.getPackages().iterator().next();
		assertEquals(4.0, pkg.getQuantity());
		assertEquals("EA", pkg.getUnit());
		assertEquals(item, pkg.getDetails().iterator().next().getItemKey().getItem());
	}

	/** Shipping two BOLs of one ticket takes the goods off the dock and closes the ticket; a BOL without carrier stays. */
	public void testShipBOLs() {
		final PickTicket ticket = picked(3);
		Map<Object, Object> quantities = new HashMap<Object, Object>();
		quantities.put(taskLog(ticket).getId().toString(), "[2]");
		pickTicketManager.manualCreateBOL(quantities, ticket.getId());
		// The manual BOL of 2 units gets a carrier; the one made next by openBOL holds the
		// remaining unit.
		final BOL first = bols(ticket).get(0);
		first.setCarrier(owner);
		pickTicketManager.storeBOL(first);
		final BOL second = openBOL(ticket);
		final PickTicket other = picked(1);
		pickTicketManager.createBOL(Arrays.asList(other.getId()));
		final BOL noCarrier = bols(other).get(0);

		// Only the BOL with a carrier ships: the ticket is SHIP_PART at 2.0 and the BOL without a
		// carrier stays OPEN.
		masterBolManager.bolShip(Arrays.asList(first.getId(), noCarrier.getId()), worker.getId());
		PickTicket t = load(PickTicket.class, ticket.getId());
		assertEquals("SHIP_PART", t.getStatus());
		assertEquals(2.0, t.getShippedQuantity());
		assertEquals("OPEN", load(BOL.class, noCarrier.getId()).getStatus());
		// The last unit ships with no worker given, which closes the ticket at 3.0 shipped.
		masterBolManager.bolShip(Arrays.asList(second.getId()), null);
		inTransaction(s -> {
			BOL bol = commonDao.load(BOL.class, first.getId());
			assertEquals("SHIP_ALL", bol.getStatus());
			assertEquals(worker, bol.getWorker());
			assertEquals(2.0, bol.getBOLDetails().iterator().next().getShipQuantity());
			assertEquals("SHIP_ALL", commonDao.load(BOL.class, second.getId()).getStatus());
			PickTicket shipped = commonDao.load(PickTicket.class, ticket.getId());
			assertEquals("CLOSE", shipped.getStatus());
			assertEquals(3.0, shipped.getShippedQuantity());
			assertEquals(3.0, taskLog(ticket).getShipQuantity());
			return null;
		});
		// Of the 4 units picked over both tickets, 3 have shipped; the 1.0 left is the other
		// ticket's unit on the unshipped BOL.
		assertEquals(1.0, find("select sum(i.quantity) from Inventory i where i.location.id = :p0", dock.getId()).get(0));
		// Two SHIPPING logs carry the ticket's code, one for each of its two shipped BOLs.
		assertEquals(2, find("from InventoryLog l where l.logType = 'SHIPPING' and l.relatedBill = :p0", ticket.getCode()).size());
	}

	/** Shipping goods asked for by another warehouse makes a PO_SWAP ASN, active, in the asking warehouse. */
	public void testShipTransferMakesASN() {
		final Warehouse asking = inTransaction(s -> {
			// The asking warehouse needs a PO_SWAP bill type for the owner, so that its new ASN
			// can use it.
			billType(owner, "PO_SWAP");
			Warehouse w = EntityFactory.getEntity(Warehouse.class);
			w.setCode(code + "-ASK");
			w.setName(code + "-ASK");
			commonDao.store(w);
			return w;
		});
		final PickTicket ticket = picked(3);
		tx(() -> {
			// The apply asks this warehouse for goods for the asking one; linking it to the ticket
			// marks the shipment as a transfer.
			InventoryApply apply = EntityFactory.getEntity(InventoryApply.class);
			apply.setCode(code);
			apply.setApplyWarehouse(asking);
			apply.setAcceptWarehouse(warehouse);
			apply.setCompany(owner);
			apply.setApplyDate(new Date());
			apply.setStatus("APPLY");
			commonDao.store(apply);
			commonDao.load(PickTicket.class, ticket.getId()).setInventoryApply(apply);
		});
		final BOL bol = openBOL(ticket);
		masterBolManager.bolShip(Arrays.asList(bol.getId()), worker.getId());
		inTransaction(s -> {
			// The ASN is found by the ticket's code in relatedBill2, and it carries the BOL's code
			// in relatedBill1.
			ASN asn = (ASN) commonDao.findByQuery("from ASN a where a.relatedBill2 = :p0", new String[] { "p0" },
					new Object[] { ticket.getCode() }).get(0);
			assertEquals(asking, asn.getWarehouse());
			assertEquals("PO_SWAP", asn.getBillType().getCode());
			assertEquals("ACTIVE", asn.getStatus());
			assertEquals(bol.getCode(), asn.getRelatedBill1());
			ASNDetail line = asn.getAsnDetails().iterator().next();
			assertEquals(item, line.getItem());
			assertEquals(3.0, line.getExpectedQtyOfMasterUnit());
			return null;
		});
	}

	/** Deleting a BOL gives its quantities back to the ticket, so they can go on a new BOL; not if on a master BOL. */
	public void testDeleteBOL() {
		final PickTicket ticket = picked(3);
		pickTicketManager.createBOL(Arrays.asList(ticket.getId()));
		// Deleting the BOL gives its 3 units back: the ticket and its task log show a BOL quantity
		// of 0.
		masterBolManager.bolDelete(Arrays.asList(bols(ticket).get(0).getId()));
		assertTrue(bols(ticket).isEmpty());
		assertEquals(0.0, load(PickTicket.class, ticket.getId()).getBOLQuantity());
		assertEquals(0.0, taskLog(ticket).getBolQuantity());

		final BOL bol = openBOL(ticket);
		// The units given back can all go on a new BOL.
		assertEquals(3.0, inTransaction(s -> bolQuantity(bol)));
		MasterBOL master = EntityFactory.getEntity(MasterBOL.class);
		master.setCode(code);
		masterBolManager.storeMasterBOL(master);
		// Once on a master BOL, the BOL can no longer be deleted.
		masterBolManager.addMasterBOLDetails(master.getId(), Arrays.asList(bol.getId()));
		fails("bol.masterBol.isNotNull", () -> masterBolManager.bolDelete(Arrays.asList(bol.getId())));
	}

	/** An ASN of one line of the item, made through asnManager, and its BOL by createBOLByASN, read with its packages. */
	BOL asnBOL(String unit, int convertFigure, double quantity) {
		// The header is stored first so that addASNDetail has an ASN id to add the line to.
		ASNManager asnManager = bean("asnManager");
		final ASN asn = EntityFactory.getEntity(ASN.class);
		asn.setCompany(owner);
		asn.setOrderDate(new Date());
		asn.setBillType(inTransaction(s -> billType(owner, "PO")));
		asnManager.storeASN(asn);
		ASNDetail line = EntityFactory.getEntity(ASNDetail.class);
		line.setItem(item);
		line.setExpectedQuantity(quantity);
		line.setLotInfo(new LotInfo());
		// The unit and convert figure go to the line here; the tests pass "EA" with 1 and "BOX"
		// with 6.
		asnManager.addASNDetail(asn.getId(), line, unit, convertFigure);
		return inTransaction(s -> {
			pickTicketManager.createBOLByASN(commonDao.load(ASN.class, asn.getId()));
			// The BOL is picked out as the one in the warehouse with no pick ticket.
			BOL bol = (BOL) commonDao.findByQuery("from BOL b where b.warehouse.id = :p0 and b.pickTicket is null",
					new String[] { "p0" }, new Object[] { warehouse.getId() }).get(0);
			for (Package pkg : bol.getPackages()) {
				// Reaches each package's item so that the package data is loaded before the
				// transaction ends and the callers can read the BOL outside it.
				pkg.getDetails().iterator().next().getItemKey().getItem();
			}
			return bol;
		});
	}

	/**
	 * Takes the first log of the ticket's tasks; the one-line tickets here have a single log.
	 */
	TaskLog taskLog(PickTicket ticket) {
		return (TaskLog) find("from TaskLog l where l.task.pickTicketDetail.pickTicket.id = :p0", ticket.getId()).get(0);
	}

	/**
	 * Loads through commonDao and walks lazy details, so callers run it inside inTransaction.
	 */
	double bolQuantity(BOL bol) {
		double sum = 0;
		for (BOLDetail detail : commonDao.load(BOL.class, bol.getId()).getBOLDetails()) {
			sum += detail.getBolQuantity();
		}
		return sum;
	}
}
