/*
 * Exercises the put-away, pick and wave rule managers on a new warehouse for each test. Each test
 * stores rules through the manager bean and reads the stored columns back by HQL, to see which
 * fields were kept, dropped or blanked. The put and pick tests also list the rules through the RPC
 * dispatch the rule pages use, then delete them. setUp builds an owner, a bill type and an item of
 * the test's code, and finds a position and two locations by code. putRackRule turns these into a
 * base put rule that the put tests then change.
 */
package com.dev.swms.server.rule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.client.ui.page.DisplayEntity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.model.rules.WaveRule;
import com.dev.swms.server.service.rule.PickItemRuleManager;
import com.dev.swms.server.service.rule.PutRackRuleManager;
import com.dev.swms.server.service.rule.RuleManager;
import com.dev.swms.server.service.rule.WaveRuleManager;

/** Put-away, pick and wave rules. */
public class RuleManagersTest extends RuleTestCase {

	/**
	 * Rebuilt in each setUp, so no test sees another test's owner, bill type or item.
	 */
	private Structure owner;
	private BillType billType;
	private Item item;
	/**
	 * Found by code in the test's warehouse; a null id makes ref hand back a bare entity with no
	 * id.
	 */
	private Long positionId, receiveDockId, shipDockId;

	protected void setUp() throws Exception {
		// Must run first: it makes the code and logs in on the warehouse that the helpers below
		// store under.
		super.setUp();
		owner = organization("O", true);
		billType = billType(owner, "RCV");
		item = item("I", owner, null, null, null);
		positionId = idOf("Position", "QC");
		receiveDockId = idOf("Location", "MRSHYT");
		shipDockId = idOf("Location", "MRFHYT");
		// the grid texts are in the user's language: a locale as the seeded users have
		UserHolder.getUser().setLocale("zh_CN");
	}

	/**
	 * Refers to the fixture's rows through ref, which loads them detached, as the client would
	 * send them; sortIndex becomes the leading "N." of the grid's left text.
	 */
	private PutRackRule putRackRule(int sortIndex) {
		PutRackRule rule = new PutRackRule();
		rule.setSortIndex(sortIndex);
		rule.setCompany(ref(Structure.class, owner.getId()));
		rule.setBillType(ref(BillType.class, billType.getId()));
		rule.setItem(ref(Item.class, item.getId()));
		rule.setPutMethod("EMPTY_STORE_PICK");
		return rule;
	}

	/** A new rule drops the position for its location and blanks, names the lot's supplier, lists and deletes. */
	public void testStorePutRackRule() {
		Structure supplier = organization("SUP", false);
		PutRackRule rule = putRackRule(5);
		rule.setPosition(ref(Position.class, positionId));
		rule.setDefaultLocation(ref(Location.class, receiveDockId));
		// Empty strings here and in propC1 are read back below as nulls.
		rule.setQualityCode("");
		rule.setItemBigType("");
		LotInfo lot = new LotInfo();
		lot.setPropC1("");
		lot.setPropC2("B7");
		// Only the supplier's id is given; the stored rule is expected to name it in propLC1.
		lot.setPropL1(supplier.getId());
		rule.setLotInfo(lot);
		((PutRackRuleManager) bean("putRackRuleManager")).storePurRackRule(rule, "");

		// Expected row: the logged-in warehouse, no position because a default location was given,
		// the location kept, blank fields as null, abcType as "" though never set, and the
		// supplier's name.
		Object[] row = (Object[]) first("select r.warehouse.id, r.position.id, r.defaultLocation.id, r.LP, r.qualityCode, r.itemBigType,"
				+ " r.abcType, r.lotInfo.propC1, r.lotInfo.propLC1 from PutRackRule r where r.id = :p0", rule.getId());
		assertEquals(Arrays.asList(warehouse.getId(), null, receiveDockId, null, null, null, "", null, supplier.getName()),
				Arrays.asList(row));

		CustomEntity node = new CustomEntity();
		// Type 2 is a bill type node: the grid lists that owner's rules of that bill type.
		node.setType(2);
		node.setId(billType.getId());
		node.setCompanyId(owner.getId());
		node.setBillTypeId(billType.getId());
		@SuppressWarnings("unchecked")
		List<DisplayEntity> shown = (List<DisplayEntity>) rpc("putRackRuleManager", "getPutRackRules", "nodeObj", node).get("result");
		assertEquals(1, shown.size());
		assertEquals(rule.getId(), shown.get(0).getId());
		// The left text joins the sort index, the item name and the lot values propC2 and supplier
		// name, separated by "#".
		assertEquals("5. " + item.getName() + "-批次属性(B7#" + supplier.getName() + ")", shown.get(0).getLeftDis());
		assertEquals("MRSHYT", shown.get(0).getDefaultLocation());
		assertEquals("Empty pallet, then stock, then space", shown.get(0).getMothed());

		((RuleManager) bean("ruleManager")).deletePutRackRules(Collections.singletonList(rule.getId()));
		assertFalse(exists(PutRackRule.class, rule.getId()));
	}

	/** An edit copies the client's fields onto the stored rule; a rule needs a position or a location. */
	public void testUpdatePutRackRule() {
		final PutRackRuleManager manager = bean("putRackRuleManager");
		PutRackRule rule = putRackRule(1);
		rule.setPosition(ref(Position.class, positionId));
		manager.storePurRackRule(rule, "");

		// Same id as the stored rule with flag "Y", so this is an edit, not a second rule.
		PutRackRule edit = putRackRule(9);
		edit.setId(rule.getId());
		edit.setBillType(null);
		// An id of 0 counts as no item, so the stored item id is read back as null, like the bill
		// type.
		edit.setItem(ref(Item.class, 0L));
		edit.setLP(true);
		edit.setPosition(ref(Position.class, positionId));
		edit.setVerticalPosition(ref(Position.class, positionId));
		edit.setDefaultLocation(ref(Location.class, shipDockId));
		edit.setPutMethod("PICK_STORE_EMPTY");
		edit.setMaxQty(50);
		manager.storePurRackRule(edit, "Y");
		// Expected: sort 9, no bill type or item, LP on, both positions dropped since a default
		// location is given, the new method, maxQty as the double 50.0, and the owner kept.
		Object[] row = (Object[]) first("select r.sortIndex, r.billType.id, r.item.id, r.LP, r.position.id, r.verticalPosition.id,"
				+ " r.defaultLocation.id, r.putMethod, r.maxQty, r.company.id from PutRackRule r where r.id = :p0", rule.getId());
		assertEquals(Arrays.asList(9, null, null, true, null, null, shipDockId, "PICK_STORE_EMPTY", 50d, owner.getId()),
				Arrays.asList(row));

		final PutRackRule bare = putRackRule(2);
		// A position with id 0 and no default location leaves the rule with neither, which the
		// manager rejects with this key.
		bare.setPosition(ref(Position.class, 0L));
		fails("PutRackRule.no.StowageAndDefaultLocation", () -> manager.storePurRackRule(bare, ""));
	}

	/** A new pick rule drops the position for its location and blanks; an edit copies the fields; delete. */
	public void testStorePickItemRule() {
		final PickItemRuleManager manager = bean("pickItemRuleManager");
		PickItemRule rule = new PickItemRule();
		rule.setSortIndex(3);
		rule.setCompany(ref(Structure.class, owner.getId()));
		rule.setPosition(ref(Position.class, positionId));
		rule.setPickLocation(ref(Location.class, shipDockId));
		rule.setItemBigType("");
		rule.setItemPickType("");
		rule.setPickMethod("STORE_PICK");
		// The pick location takes the place of the position here, as defaultLocation does for put
		// rules.
		manager.storePickItemRule(rule);
		Object[] row = (Object[]) first("select r.warehouse.id, r.position.id, r.pickLocation.id, r.itemBigType, r.itemPickType, r.abcType"
				+ " from PickItemRule r where r.id = :p0", rule.getId());
		// abcType, never set, again comes back as "" while the set blanks come back as null.
		assertEquals(Arrays.asList(warehouse.getId(), null, shipDockId, null, null, ""), Arrays.asList(row));

		CustomEntity node = new CustomEntity();
		// Type 1 is an owner node: every rule of that owner is listed.
		node.setType(1);
		node.setId(owner.getId());
		node.setCompanyId(owner.getId());
		@SuppressWarnings("unchecked")
		List<DisplayEntity> shown = (List<DisplayEntity>) rpc("pickItemRuleManager", "getPutRackRules", "nodeObj", node).get("result");
		assertEquals(1, shown.size());
		assertEquals("MRFHYT", shown.get(0).getDefaultLocation());
		assertEquals("Stock first, then space", shown.get(0).getMothed());

		// No pick location this time, so the position is kept and the stored pick location becomes
		// null.
		PickItemRule edit = new PickItemRule();
		edit.setId(rule.getId());
		edit.setSortIndex(4);
		edit.setCompany(ref(Structure.class, owner.getId()));
		edit.setBillType(ref(BillType.class, billType.getId()));
		edit.setItem(ref(Item.class, item.getId()));
		edit.setPosition(ref(Position.class, positionId));
		edit.setPickMethod("PICK_STORE");
		edit.setItemMiddleType("M1");
		edit.setMinQty(2);
		manager.storePickItemRule(edit);
		row = (Object[]) first("select r.sortIndex, r.billType.id, r.item.id, r.position.id, r.pickLocation.id, r.pickMethod,"
				+ " r.itemMiddleType, r.minQty from PickItemRule r where r.id = :p0", rule.getId());
		assertEquals(Arrays.asList(4, billType.getId(), item.getId(), positionId, null, "PICK_STORE", "M1", 2d), Arrays.asList(row));

		manager.deletePickItemRule(Collections.singletonList(rule.getId()));
		assertFalse(exists(PickItemRule.class, rule.getId()));

		final PickItemRule bare = new PickItemRule();
		// A pick location of id 0 and no position is rejected like the put rule without a position
		// or location.
		bare.setPickLocation(ref(Location.class, 0L));
		fails("PickItemRule.no.StowageAndDefaultLocation", () -> manager.storePickItemRule(bare));
	}

	/** A wave rule given as raw HQL drops its structured fields; one without keeps them; delete. */
	public void testStoreWaveRule() {
		WaveRuleManager manager = bean("waveRuleManager");
		WaveRule plain = new WaveRule();
		// The "-A" and "-B" suffixes fix the order of the two rows read below.
		plain.setWaveCode(code + "-A");
		plain.setOrderStartTime("08:00");
		plain.setSortIndex(1L);
		plain.setShipmentMethod("EXPRESS");
		manager.storeWaveRule(plain);
		WaveRule raw = new WaveRule();
		raw.setWaveCode(code + "-B");
		raw.setOrderStartTime("09:00");
		raw.setSortIndex(2L);
		raw.setShipmentMethod("EXPRESS");
		raw.setCompanyGroupStr("G1");
		// Raw HQL in waveRules makes the manager blank the structured fields: start time, sort
		// index, method and group.
		raw.setWaveRules("pt.company.id = 1");
		manager.storeWaveRule(raw);

		List<?> rows = inTransaction(s -> commonDao.findByQuery("select r.waveCode, r.orderStartTime, r.sortIndex, r.shipmentMethod,"
				+ " r.companyGroupStr from WaveRule r where r.warehouse.id = :w order by r.waveCode", new String[] { "w" },
				new Object[] { warehouse.getId() }));
		assertEquals(Arrays.asList(code + "-A", "08:00", 1L, "EXPRESS", null), Arrays.asList((Object[]) rows.get(0)));
		// The raw rule reads back "" for the texts and null for the sort index, while the plain
		// rule keeps its fields and a null group.
		assertEquals(Arrays.asList(code + "-B", "", null, "", ""), Arrays.asList((Object[]) rows.get(1)));

		manager.deleteWaveRule(Arrays.asList(plain.getId(), raw.getId()));
		// Both rules were the only wave rules of the new warehouse, so none is left.
		assertNull(first("select r.id from WaveRule r where r.warehouse.id = :p0", warehouse.getId()));
	}
}
