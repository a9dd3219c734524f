/*
 * Checks the master BOL, signing and freight-quote calls of masterBolManager against the shipping
 * fixture. Each test builds picked tickets and open BOLs through the fixture's helpers, drives the
 * service, and checks the outcome by reloading entities. Assertions that walk related entities,
 * such as a BOL's details or its master BOL, run inside one inTransaction call. The helpers
 * master, detail and form store a coded master BOL and build the sign inputs. testShowBOLFee sets
 * values on the service's proxy target and resets them in a finally block.
 */
package com.dev.swms.server.shipping;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.Advised;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.BOLDetailLog;
import com.dev.swms.server.model.shipping.MasterBOL;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.service.picking.pojo.DefaultMasterBolManager;

import stub.quote.FreightQuoteServer;

/** Master BOLs, proof of delivery and the freight quote. */
public class MasterBOLTest extends ShippingTestCase {

	/** A master BOL takes BOLs and gives them back, goes in and out of the gate, ships them and sees them arrive. */
	public void testMasterBOL() {
		// Each picked ticket has one EA line of the given quantity, and openBOL gives every BOL an
		// all-shipped weight of 6.
		final PickTicket ticket = picked(3);
		final BOL bol = openBOL(ticket);
		final BOL other = openBOL(picked(2));
		final MasterBOL master = master(code);
		master.setCarrier(owner);
		master.setTrailer("T1");
		masterBolManager.storeMasterBOL(master);
		masterBolManager.addMasterBOLDetails(master.getId(), Arrays.asList(bol.getId(), other.getId()));
		inTransaction(s -> {
			MasterBOL m = commonDao.load(MasterBOL.class, master.getId());
			assertEquals("OPEN", m.getStatus());
			assertEquals(owner, m.getCarrier());
			assertEquals(2, m.getBOLs().size());
			// The master's weight is the sum of its BOLs' weights, 6 + 6 = 12.
			assertEquals(12.0, m.getAllShippedWeight());
			return null;
		});
		masterBolManager.deleteMasterBOLDetails(master.getId(), Arrays.asList(other.getId()));
		assertNull(load(BOL.class, other.getId()).getMasterBOL());
		// Once other is removed, only bol's weight of 6 is left.
		assertEquals(6.0, load(MasterBOL.class, master.getId()).getAllShippedWeight());
		assertEquals(master.getId(), masterBolManager.getMasterBolByCode(code).getId());
		// An unknown code yields null rather than an exception.
		assertNull(masterBolManager.getMasterBolByCode(code + "-NONE"));

		// The trailer given here replaces the T1 stored before, and the worker is recorded as the
		// input worker.
		masterBolManager.input(master.getId(), "T2", null, worker.getId());
		assertEquals("T2", load(MasterBOL.class, master.getId()).getTrailer());
		assertEquals(worker.getId(), load(MasterBOL.class, master.getId()).getInputWorker().getId());
		// Ship comes before output; afterwards the master is SHIP_ALL with store type OUTPUT, and
		// the ticket behind bol is CLOSE.
		masterBolManager.ship(master.getId(), worker.getId());
		masterBolManager.output(master.getId(), null, worker.getId());
		MasterBOL out = load(MasterBOL.class, master.getId());
		assertEquals("SHIP_ALL", out.getStatus());
		assertEquals("OUTPUT", out.getStoreType());
		assertNotNull(out.getOutputDate());
		assertEquals("CLOSE", load(PickTicket.class, ticket.getId()).getStatus());
		// The master now holds only bol, so marking that one BOL as arrived is enough to make the
		// master ARRIVED.
		masterBolManager.arrivedMasterBOLDetails(master.getId(), Arrays.asList(bol.getId()));
		assertEquals("ARRIVED", load(MasterBOL.class, master.getId()).getStatus());
		assertEquals("ARRIVED", load(BOL.class, bol.getId()).getStatus());

		// A second master that holds other, so that delete is checked on a master with a BOL in
		// it.
		MasterBOL open = master(code + "-2");
		masterBolManager.addMasterBOLDetails(open.getId(), Arrays.asList(other.getId()));
		// The OPEN master is removed and its BOL released, while the ARRIVED master is kept with
		// its status.
		masterBolManager.delete(Arrays.asList(master.getId(), open.getId()));
		assertTrue(find("from MasterBOL m where m.id = :p0", open.getId()).isEmpty());
		assertNull(load(BOL.class, other.getId()).getMasterBOL());
		assertEquals("ARRIVED", load(MasterBOL.class, master.getId()).getStatus());
	}

	/** Signing whole BOLs signs their master BOL once all are signed; a BOL of no master BOL is signed too. */
	public void testBolSign() {
		// Two BOLs go into a master BOL, and the third is shipped on its own by bolShip with no
		// master.
		final BOL bol = openBOL(picked(3));
		final BOL other = openBOL(picked(2));
		final BOL alone = openBOL(picked(1));
		MasterBOL master = master(code);
		masterBolManager.addMasterBOLDetails(master.getId(), Arrays.asList(bol.getId(), other.getId()));
		masterBolManager.ship(master.getId(), worker.getId());
		masterBolManager.bolShip(Arrays.asList(alone.getId()), worker.getId());

		// Passing the stored line signs its whole shipped quantity of 3, which also writes a
		// BOLDetailLog row of 3.
		masterBolManager.bolSign(detail(bol));
		inTransaction(s -> {
			BOL signed = commonDao.load(BOL.class, bol.getId());
			assertEquals("SIGNED", signed.getStatus());
			assertNotNull(signed.getSignDate());
			assertEquals(3.0, signed.getBOLDetails().iterator().next().getSingQuantity());
			// The master is only SIGNING while other is still unsigned.
			assertEquals("SIGNING", signed.getMasterBOL().getStatus());
			BOLDetailLog log = (BOLDetailLog) commonDao.findByQuery("from BOLDetailLog l where l.bolDetail.bol.id = :p0",
					new String[] { "p0" }, new Object[] { bol.getId() }).get(0);
			assertEquals(3.0, log.getSingQuantity());
			return null;
		});
		masterBolManager.bolSign(detail(other));
		assertEquals("SIGNED", load(MasterBOL.class, master.getId()).getStatus());
		masterBolManager.bolSign(detail(alone));
		assertEquals("SIGNED", load(BOL.class, alone.getId()).getStatus());
	}

	/** Signing a BOL line by line, good and bad quantities with a remark, never more than was shipped. */
	public void testBolSignByDetail() {
		final BOL bol = openBOL(picked(3));
		masterBolManager.bolShip(Arrays.asList(bol.getId()), worker.getId());
		// A fixed sign date lets later checks tell whether the first date was kept.
		final Date signed = new Date(0);
		// Of 3 shipped, 1 is signed good and 1 bad; the asserted delta of 1 equals 3 − 1 − 1, and
		// the BOL stays SIGNING.
		masterBolManager.bolSignByBOLDetail(form(bol, signed, 1, 1, "wet;"));
		inTransaction(s -> {
			BOL b = commonDao.load(BOL.class, bol.getId());
			assertEquals("SIGNING", b.getStatus());
			assertEquals(signed.getTime(), b.getSignDate().getTime());
			BOLDetail d = b.getBOLDetails().iterator().next();
			assertEquals(1.0, d.getSingQuantity());
			assertEquals(1.0, d.getBadQuantity());
			assertEquals(1.0, d.getDeltaQuantity());
			assertEquals("wet;", d.getRemark());
			return null;
		});
		// Another 2 good on top of the 1 good and 1 bad already signed would make 4, more than the
		// 3 shipped, so the call fails with this key.
		fails("signQuantity.more.than.shipQuantity", () -> masterBolManager.bolSignByBOLDetail(form(bol, signed, 2, 0, "")));
		// One more good brings the total to 2 good + 1 bad = 3, so the BOL becomes SIGNED. The
		// later date does not replace the first sign date, and the remark is appended to wet;.
		masterBolManager.bolSignByBOLDetail(form(bol, new Date(), 1, 0, "ok"));
		inTransaction(s -> {
			BOL b = commonDao.load(BOL.class, bol.getId());
			assertEquals("SIGNED", b.getStatus());
			assertEquals(signed.getTime(), b.getSignDate().getTime());
			BOLDetail d = b.getBOLDetails().iterator().next();
			assertEquals(2.0, d.getSingQuantity());
			assertEquals("wet;ok", d.getRemark());
			// Only the two successful signs wrote log rows; the rejected call added none.
			assertEquals(2, commonDao.findByQuery("from BOLDetailLog l where l.bolDetail.id = :p0", new String[] { "p0" },
					new Object[] { d.getId() }).size());
			return null;
		});
	}

	/** The freight quote of a master BOL, asked of the quoting server, as "fee item:amount" lines. */
	public void testShowBOLFee() throws Exception {
		MasterBOL master = master(code);
		// masterBolManager is a Spring AOP proxy, so the DefaultMasterBolManager behind it is
		// unwrapped to set the quote URL, rule name and carrier code.
		DefaultMasterBolManager target = (DefaultMasterBolManager) ((Advised) masterBolManager).getTargetSource().getTarget();
		FreightQuoteServer server = new FreightQuoteServer();
		try {
			target.setUrl(server.getUrl());
			target.setRuleName("ROAD");
			target.setDefaultCarrierCode("C1");
			// With the quantity 12 given to server.ship, the rates give 1.5 × 12 = 18.0 and 0.25 ×
			// 12 = 3.0.
			server.addRate("ROAD", "C1", "freight", 1.5);
			server.addRate("ROAD", "C1", "insurance", 0.25);
			server.ship(master.getId().toString(), 12);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("masterBOL.id", master.getId());
			assertEquals("freight:18.0\r\ninsurance:3.0\r\n", masterBolManager.showBOLFee(param));
			Map<String, String> request = server.getRequests().get(0);
			// The fixture logs in under code, and the quote request carries that code both as the
			// user name and as the organization code.
			assertEquals(code, request.get("e_username"));
			assertEquals(code, request.get("fee_orgnization_code"));

			// The stub has no consignment for an id offset by 1000, and the service returns a
			// message string instead of throwing.
			param.put("masterBOL.id", master.getId() + 1000);
			assertEquals("no consignment " + (master.getId() + 1000), masterBolManager.showBOLFee(param));
		} finally {
			target.setUrl("");
			target.setRuleName("");
			target.setDefaultCarrierCode("");
			server.stop();
		}
	}

	/**
	 * Stores a new master BOL that has only its code set; testMasterBOL shows such a master starts
	 * OPEN.
	 */
	MasterBOL master(String masterCode) {
		MasterBOL master = EntityFactory.getEntity(MasterBOL.class);
		master.setCode(masterCode);
		masterBolManager.storeMasterBOL(master);
		return master;
	}

	/** The BOL's one line, as the sign page sends it. */
	BOLDetail detail(BOL bol) {
		// Fixture tickets have one line, so the first BOLDetail found is the BOL's only line.
		return (BOLDetail) find("from BOLDetail d where d.bol.id = :p0", bol.getId()).get(0);
	}

	/** The sign-by-line form: the line's id and shipped quantity, the quantities signed now and the BOL's sign date. */
	BOLDetail form(BOL bol, Date signDate, double good, double bad, String remark) {
		BOLDetail line = detail(bol);
		// A fresh BOL header carries only the sign date; the service finds the stored line by the
		// id copied onto the form.
		BOL header = EntityFactory.getEntity(BOL.class);
		header.setSignDate(signDate);
		BOLDetail form = EntityFactory.getEntity(BOLDetail.class);
		form.setId(line.getId());
		form.setBol(header);
		// The shipped quantity is copied from the stored line, because the service compares signed
		// quantities against it.
		form.setShipQuantity(line.getShipQuantity());
		form.setSingQuantity(good);
		form.setBadQuantity(bad);
		form.setRemark(remark);
		return form;
	}
}
