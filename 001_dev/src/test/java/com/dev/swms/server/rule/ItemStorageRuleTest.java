/*
 * Exercises RuleManager on the per-item storage rules of the logged-in warehouse: storing and bulk
 * init, setting put-away, pick and ABC types, safety stock, ABC analysis over shipped BOLs, and
 * replenishment rules. Helpers store rules through the manager and read columns back with HQL, so
 * each assertion sees the persisted values and not the object in memory. Items come from the
 * fixture's item helper; the class-type tests show its last three arguments to be the item's big,
 * middle and small classes.
 */
package com.dev.swms.server.rule;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.rules.AbcTypeCountRule;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.service.rule.RuleManager;

/** Item storage rules and classification, ABC analysis, replenishment rules. */
public class ItemStorageRuleTest extends RuleTestCase {

	/**
	 * One day in milliseconds, used to build the analysis window and a ship date that falls
	 * outside it.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private RuleManager ruleManager;
	private Structure owner;

	protected void setUp() throws Exception {
		super.setUp();
		ruleManager = bean("ruleManager");
		// The owner whose items, ABC rules and pick tickets every test here uses.
		owner = organization("O", true);
	}

	private ItemStorageRule storageRule(Item item) {
		ItemStorageRule rule = new ItemStorageRule();
		// Only the item is set; storeItemStorageRule fills in the current warehouse, as the first
		// storageRow check shows.
		rule.setItem(ref(Item.class, item.getId()));
		ruleManager.storeItemStorageRule(rule);
		return rule;
	}

	/**
	 * An ABC class rule of the owner with its line number, class name and rate, saved through the
	 * manager.
	 */
	private AbcTypeCountRule abcRule(int lineNo, String type, double rate) {
		AbcTypeCountRule rule = new AbcTypeCountRule();
		rule.setCompany(ref(Structure.class, owner.getId()));
		rule.setLineNo(lineNo);
		rule.setAbcType(type);
		rule.setRate(rate);
		ruleManager.saveAbcTypeCountRule(rule);
		return rule;
	}

	private List<?> storageRow(ItemStorageRule rule) {
		// Column order is warehouse id, put-away type, pick type, ABC class rule id, analysed ABC
		// class rule id; tests index into this list and take subList(1, 3) for the put-away and
		// pick pair.
		return Arrays.asList((Object[]) first("select r.warehouse.id, r.itemPutawayType, r.itemPickType, r.abcType.id, r.abcCountType.id"
				+ " from ItemStorageRule r where r.id = :p0", rule.getId()));
	}

	/**
	 * Counts the item's storage rules in the current warehouse only.
	 */
	private Long rulesOf(Item item) {
		return (Long) first("select count(r) from ItemStorageRule r where r.item.id = :p0 and r.warehouse.id = :p1", item.getId(),
				warehouse.getId());
	}

	/** A storage rule is kept for this warehouse; init adds one to each item lacking one; delete. */
	public void testStoreAndInitItemStorageRule() {
		Item kept = item("A", owner, null, null, null);
		Item bare = item("B", owner, null, null, null);
		ItemStorageRule rule = storageRule(kept);
		assertEquals(warehouse.getId(), storageRow(rule).get(0));

		// init must leave the item that already has a rule at one and give exactly one to the item
		// without.
		ruleManager.initItemStorageRule();
		assertEquals(Long.valueOf(1), rulesOf(kept));
		assertEquals(Long.valueOf(1), rulesOf(bare));

		ruleManager.deleteItemStorageRules(Collections.singletonList(rule.getId()));
		assertEquals(Long.valueOf(0), rulesOf(kept));
	}

	/** Types taken from the item's class or given, an ABC class by its rule's id, or by setABCTypeCountRule. */
	public void testSetItemStorageType() {
		AbcTypeCountRule a = abcRule(1, "A", 20);
		AbcTypeCountRule b = abcRule(2, "B", 80);
		ItemStorageRule rule = storageRule(item("A", owner, "L1", "C1", "S1"));
		List<Long> ids = Collections.singletonList(rule.getId());
		// ItemClass1 takes the item's big class (L1), ItemClass2 its middle class (C1), and later
		// ItemClass3 its small class (S1).
		ruleManager.setItemStorageType(ids, "PUTAWAY", "ItemClass1", null);
		ruleManager.setItemStorageType(ids, "PICK", "ItemClass2", null);
		// For ABC the class text is empty and the fourth argument is the AbcTypeCountRule id as a
		// string.
		ruleManager.setItemStorageType(ids, "ABC", "", a.getId().toString());
		assertEquals(Arrays.asList(warehouse.getId(), "L1", "C1", a.getId(), null), storageRow(rule));

		ruleManager.setItemStorageType(ids, "PUTAWAY", "ItemClass3", null);
		// Empty values clear the pick type to null.
		ruleManager.setItemStorageType(ids, "PICK", "", "");
		ItemStorageRule form = new ItemStorageRule();
		form.setId(rule.getId());
		form.setAbcType(ref(AbcTypeCountRule.class, b.getId()));
		// The form carries only the rule id and the new ABC class; the put-away type S1 set just
		// before stays as it is.
		ruleManager.setABCTypeCountRule(form);
		assertEquals(Arrays.asList(warehouse.getId(), "S1", null, b.getId(), null), storageRow(rule));
	}

	/** The big/middle/small type setters fill an empty put-away or pick type from the item's class, and only then. */
	public void testClassTypeSetters() {
		Item x = item("X", owner, "LX", "CX", "SX");
		Item y = item("Y", owner, "LY", "CY", "SY");
		Item z = item("Z", owner, "LZ", "CZ", "SZ");
		ItemStorageRule rx = storageRule(x), ry = storageRule(y), rz = storageRule(z);
		// Order matters: x gets its middle class here, so the big-type call next leaves x at CX
		// while y, still empty, gets LY.
		ruleManager.setMiddleTypePutaway(Collections.singletonList(x.getId()));
		ruleManager.setBigTypePutaway(Arrays.asList(x.getId(), y.getId()));
		ruleManager.setSmallTypePutaway(Collections.singletonList(z.getId()));
		ruleManager.setSmallTypePick(Collections.singletonList(x.getId()));
		ruleManager.setMiddleTypePick(Collections.singletonList(y.getId()));
		// z gets LZ; y already holds CY from the middle-type pick call and keeps it.
		ruleManager.setBigTypePick(Arrays.asList(z.getId(), y.getId()));
		assertEquals(Arrays.asList("CX", "SX"), storageRow(rx).subList(1, 3));
		assertEquals(Arrays.asList("LY", "CY"), storageRow(ry).subList(1, 3));
		assertEquals(Arrays.asList("SZ", "LZ"), storageRow(rz).subList(1, 3));
	}

	/** Safety stock and the warehouse to replenish from; 0 clears that warehouse. */
	public void testStoreItemSafeRule() {
		ItemStorageRule rule = storageRule(item("A", owner, null, null, null));
		String hql = "select r.minStock, r.maxStock, r.replenishmentWarehouse.id from ItemStorageRule r where r.id = :p0";
		// Minimum and maximum arrive as text and are stored as the numbers 5 and 20.
		ruleManager.storeItemSafeRule(Collections.singletonList(rule.getId()), warehouse.getId(), "5", "20");
		assertEquals(Arrays.asList(5d, 20d, warehouse.getId()), Arrays.asList((Object[]) first(hql, rule.getId())));
		// A warehouse id of 0 sets the replenishment warehouse to null.
		ruleManager.storeItemSafeRule(Collections.singletonList(rule.getId()), 0L, "1", "2");
		assertEquals(Arrays.asList(1d, 2d, null), Arrays.asList((Object[]) first(hql, rule.getId())));
	}

	/** One BOL of the item's pick ticket of the owner, in that status, shipping the quantity on that date. */
	private void shipped(final Item item, final double quantity, final String status, final Date shipDate) {
		// Each call makes its own pick ticket and BOL with one detail in the item's smallest
		// package unit.
		inTransaction(s -> {
			ItemKey key = itemKey(item);
			PickTicket ticket = EntityFactory.getEntity(PickTicket.class);
			ticket.setWarehouse(warehouse);
			ticket.setCompany(owner);
			commonDao.store(ticket);
			BOL bol = EntityFactory.getEntity(BOL.class);
			bol.setWarehouse(warehouse);
			bol.setStatus(status);
			bol.setShipDate(shipDate);
			bol.setPickTicket(ticket);
			commonDao.store(bol);
			BOLDetail detail = EntityFactory.getEntity(BOLDetail.class);
			detail.setBol(bol);
			detail.setItemKey(key);
			detail.setPackageUnit(key.getItem().getMinPackageUnit());
			detail.setShipQuantity(quantity);
			commonDao.store(detail);
			return bol;
		});
	}

	/** Items ranked by shipped volume in the period get their rule's class by its rate, adjust makes it theirs. */
	public void testAnalyzeAndAdjustAbcType() {
		AbcTypeCountRule a = abcRule(1, "A", 34);
		AbcTypeCountRule b = abcRule(2, "B", 66);
		Item[] items = { item("A", owner, null, null, null), item("B", owner, null, null, null), item("C", owner, null, null, null) };
		ItemStorageRule[] rules = new ItemStorageRule[3];
		for (int i = 0; i < 3; i++) {
			rules[i] = storageRule(items[i]);
			final Long id = items[i].getId();
			inTransaction(s -> {
				// Each item's smallest unit gets volume 2, so shipped volume is twice the shipped
				// quantity.
				commonDao.load(Item.class, id).getMinPackageUnit().setVolume(2);
				return null;
			});
		}
		Date now = new Date();
		shipped(items[0], 4, "SHIPPED", now);
		shipped(items[1], 2, "SHIPPED", now);
		shipped(items[1], 1, "SHIPPED", now);
		// Neither of item C's BOLs counts in the window used below: this one is OPEN and the next
		// shipped ten days before now.
		shipped(items[2], 9, "OPEN", now);
		shipped(items[2], 9, "SHIPPED", new Date(now.getTime() - 10 * DAY));

		// Window from one day before to one day after now: item A ships 4 units (volume 8), item B
		// 2 plus 1 (volume 6), item C nothing; A gets class A, B and C get class B, and the stored
		// ABC class stays null until adjust.
		ruleManager.analyzeAbcType(owner.getId(), new Date(now.getTime() - DAY), new Date(now.getTime() + DAY));
		String hql = "select r.shipQuantity, r.shipVolume, r.abcCountType.id, r.abcType.id from ItemStorageRule r where r.id = :p0";
		assertEquals(Arrays.asList(4d, 8d, a.getId(), null), Arrays.asList((Object[]) first(hql, rules[0].getId())));
		assertEquals(Arrays.asList(3d, 6d, b.getId(), null), Arrays.asList((Object[]) first(hql, rules[1].getId())));
		assertEquals(Arrays.asList(0d, 0d, b.getId(), null), Arrays.asList((Object[]) first(hql, rules[2].getId())));

		// adjust copies each analysed class into the rule's ABC class, read here as the fourth
		// column of storageRow.
		ruleManager.adjustAbcType(owner.getId());
		assertEquals(a.getId(), storageRow(rules[0]).get(3));
		assertEquals(b.getId(), storageRow(rules[2]).get(3));

		AbcTypeCountRule c = abcRule(3, "C", 0);
		// A newly saved ABC rule is tied to the current warehouse.
		assertEquals(warehouse.getId(), first("select r.warehouse.id from AbcTypeCountRule r where r.id = :p0", c.getId()));
		ruleManager.deleteAbcTypeCountRule(Collections.singletonList(c.getId()));
		assertFalse(exists(AbcTypeCountRule.class, c.getId()));
	}

	/** A replenishment rule of this warehouse, found for its item; its minimum may not pass its maximum; delete. */
	public void testStoreItemSupplyRule() {
		Item item = item("A", owner, null, null, null);
		ItemSupplyRule rule = new ItemSupplyRule();
		rule.setItem(ref(Item.class, item.getId()));
		rule.setMinReplenishment(2d);
		rule.setMaxReplenishment(5d);
		rule.setReplenishmentQuantity(3d);
		// The replenishment location is looked up by code through idOf.
		rule.setReplenishmentLocation(ref(Location.class, idOf("Location", "MRSHYT")));
		ruleManager.storeItemSupplyRule(rule);
		assertEquals(rule.getId(), inTransaction(s -> ((ItemSupplyRule) commonDao.findByNamedQueryUniqueResult("getItemSupplyRule",
				new String[] { "warehouseId", "itemId" }, new Object[] { warehouse.getId(), item.getId() })).getId()));

		final ItemSupplyRule bad = new ItemSupplyRule();
		bad.setItem(ref(Item.class, item.getId()));
		bad.setMinReplenishment(6d);
		bad.setMaxReplenishment(5d);
		// A minimum above the maximum (6 over 5) is refused with this message key.
		fails("itemSupplyRule.quality.error", () -> ruleManager.storeItemSupplyRule(bad));

		ruleManager.deleteItemSupplyRules(Collections.singletonList(rule.getId()));
		assertFalse(exists(ItemSupplyRule.class, rule.getId()));
	}
}
