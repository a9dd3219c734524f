/*
 * Drives straight-through and transit ASNs through asnManager and checks where their stock, logs
 * and BOL end up. setUp first stores a second warehouse with its own TRANSIT location, then makes
 * this warehouse's one, so assertions filtered by this warehouse's transit id fail if the code
 * takes the wrong location. Each test builds an ASN with one line of 10 PCS, activates it, runs
 * one or two stock steps and then checks the ASN status, the inventory or inventory logs at the
 * transit location, and the shipped package through assertBOL.
 */
package com.dev.swms.server.receiving;

import java.util.Arrays;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.shipping.Package;

/** Straight-through and transit ASNs pass through this warehouse's TRANSIT location and leave on a BOL. */
public class TransitTest extends ReceivingTestCase {

	/**
	 * This warehouse's TRANSIT location, made in setUp; the inventory and log queries filter on
	 * its id.
	 */
	private Location transit;

	protected void setUp() throws Exception {
		super.setUp();
		// another warehouse's transit location comes first
		transitLocation(inTransaction(new TransactionCallback<Warehouse>() {
			public Warehouse doInTransaction(TransactionStatus status) {
				Warehouse other = EntityFactory.getEntity(Warehouse.class);
				other.setCode(warehouse.getCode() + "-OTHER");
				other.setName(other.getCode());
				commonDao.store(other);
				return other;
			}
		}));
		transit = transitLocation(warehouse);
	}

	/** A straight-through ASN is received and shipped at once (logs only), closed, and a BOL made of its lines. */
	public void testVirInOutputStock() {
		ASN asn = addLine(newASN(ASN.PO_STRAIGHT), "PCS", 1, 10, 20, 5, null);
		ASN purchase = activeASN();
		asnManager.activeAll(Arrays.asList(asn.getId()));
		// Both ids are passed, but only the straight-through ASN is handled: the PO ASN made by
		// activeASN must still be ACTIVE afterwards.
		asnManager.virInOutputStock(Arrays.asList(asn.getId(), purchase.getId()));

		ASN closed = load(ASN.class, asn.getId());
		assertEquals("CLOSE", closed.getStatus());
		assertEquals(10d, closed.getReceivedQuantity());
		assertEquals(10d, load(ASNDetail.class, detailId(asn)).getReceivedQuantity());
		assertEquals("ACTIVE", load(ASN.class, purchase.getId()).getStatus());
		// Ordered by incOrDec descending, the receiving log comes before the shipping log; both
		// must be at the transit location and carry the ASN code as related bill.
		assertEquals(Arrays.asList("RECEIVING", "SHIPPING"), find("select l.logType from InventoryLog l where"
				+ " l.relatedBill = :p0 and l.location.id = :p1 order by l.incOrDec desc", asn.getCode(), transit.getId()));
		assertBOL(10);
	}

	/** A transit ASN is received into the TRANSIT location, then shipped from it and closed with a BOL. */
	public void testTransitInAndOut() {
		ASN asn = addLine(newASN(ASN.PO_TRANSFER), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		asnManager.transitInStock(Arrays.asList(asn.getId()));
		assertEquals("RECEIVED", load(ASN.class, asn.getId()).getStatus());
		// The received 10 PCS sit at the transit location under the ASN code as SOI before
		// anything ships.
		assertEquals(Arrays.asList(10d), find("select i.qtyOfMasterPack from Inventory i where i.location.id = :p0"
				+ " and i.SOI = :p1", transit.getId(), asn.getCode()));

		asnManager.transitOutStock(Arrays.asList(asn.getId()));
		assertEquals("CLOSE", load(ASN.class, asn.getId()).getStatus());
		// Once shipped, no positive quantity is left at the transit location.
		assertTrue(find("from Inventory i where i.location.id = :p0 and i.qtyOfMasterPack > 0", transit.getId())
				.isEmpty());
		assertEquals(1, find("from InventoryLog l where l.logType = 'SHIPPING' and l.relatedBill = :p0"
				+ " and l.location.id = :p1", asn.getCode(), transit.getId()).size());
		assertBOL(10);
	}

	/**
	 * Takes the first Package on any BOL of this warehouse, then checks its quantity and, through
	 * a second query on that package's id, that its BOL is SHIP_ALL.
	 */
	private void assertBOL(double quantity) {
		Package box = (Package) find("from Package p where p.bol.warehouse.id = :p0", warehouse.getId()).get(0);
		assertEquals(quantity, box.getQuantity());
		assertEquals("SHIP_ALL", find("select p.bol.status from Package p where p.id = :p0", box.getId()).get(0));
	}

	/**
	 * Stores a location with code and type TRANSIT under the given warehouse in its own
	 * transaction and returns it.
	 */
	private Location transitLocation(final Warehouse owner) {
		return inTransaction(new TransactionCallback<Location>() {
			public Location doInTransaction(TransactionStatus status) {
				Location l = EntityFactory.getEntity(Location.class);
				l.setWarehouse(owner);
				l.setCode("TRANSIT");
				l.setType("TRANSIT");
				commonDao.store(l);
				return l;
			}
		});
	}
}
