/*
 * Drives the item manager through items, package units, suppliers, lot-rule trackers, bills of
 * materials and lot keys, and checks each result by reloading rows, reading the notices or the
 * error key a refusal raises. Items come from item() of the base class, so each starts with one
 * unit EA of convert figure 1. Stock comes from receive(), which serves both to make a unit or
 * item count as in use and to give the BOM check quantities to count. Lot rules are stored and
 * attached in their own transactions before the calls that depend on them.
 */
package com.dev.swms.server.base;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.LPFormat;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TempBOM;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.service.base.ItemManager;

/** Items, units, suppliers, trackers, BOM, lot keys. */
public class ItemManagerTest extends BaseDataTestCase {

	private ItemManager itemManager() {
		return bean("itemManager");
	}

	/** A new item gets its smallest unit; edits; units added, checked, removed. */
	public void testItemAndPackageUnits() {
		Warehouse warehouse = logIn("A12-WH");
		Item item = item("A12");
		PackageUnit min = unit(item, 1);
		assertEquals("EA", min.getUnit());
		assertEquals(1, min.getLineNO());

		// A detached item with the same id: storeItem updates the stored row, and the unit of
		// convert figure 1 passed with it renames the existing smallest unit instead of adding
		// one.
		Item edit = EntityFactory.getEntity(Item.class);
		edit.setId(item.getId());
		edit.setCode("A12-I");
		edit.setName("renamed");
		edit.setCompany(item.getCompany());
		itemManager().storeItem(edit, newUnit("PC", 1, 0));
		assertEquals("renamed", load(Item.class, item.getId()).getName());
		assertEquals("PC", unit(item, 1).getUnit());

		itemManager().addPackageUnit(item.getId(), newUnit("CS", 12, 2));
		PackageUnit cs = unit(item, 12);
		assertEquals("CS", cs.getUnit());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("item.id", item.getId());
		// PC is answered, not CS: the unit of convert figure 1 counts as the smallest.
		assertEquals("PC", itemManager().getSmallestPackageUnit(params));

		// A pallet format with only a tier quantity is refused, under the key as it is spelled.
		PackageUnit badFormat = newUnit("PL", 48, 3);
		LPFormat format = new LPFormat();
		format.setTierQty(4);
		badFormat.setLpFormat1(format);
		assertRefused("pakcageUnit.fullLPQuantity.input", item, badFormat);
		// Convert figure 12 already belongs to CS, so a second unit with it is refused.
		assertRefused("packageUnit.hasConvertFigure.error", item, newUnit("BX", 12, 3));
		// Changing the smallest unit's convert figure from 1 to 2 is refused.
		PackageUnit minEdit = newUnit("PC", 2, 1);
		minEdit.setId(min.getId());
		assertRefused("packageUnit.convertFigure.error", item, minEdit);
		PackageUnit csEdit = newUnit("CS", 12, 1);
		csEdit.setId(cs.getId());
		assertRefused("packageUnit.lineNO.error", item, csEdit);

		// The unit of convert figure 1 is refused removal even before any stock exists.
		fails("折算系数为[1]的货品包装单位不能删除！",
				() -> itemManager().removePackageUnit(item.getId(), Collections.singletonList(min.getId())));
		// One unit of 12 is received, so CS is in use and its removal is refused; BX below is
		// never received and is removed.
		receive(item, locationId(warehouse, "MRSHYT"), 1, 12);
		fails("该包装使用中，不能删除！",
				() -> itemManager().removePackageUnit(item.getId(), Collections.singletonList(cs.getId())));
		itemManager().addPackageUnit(item.getId(), newUnit("BX", 6, 3));
		PackageUnit bx = unit(item, 6);
		itemManager().removePackageUnit(item.getId(), Collections.singletonList(bx.getId()));
		assertNull(load(PackageUnit.class, bx.getId()));
	}

	/** Only an unused item is disabled; suppliers; lot-rule trackers. */
	public void testDisableSuppliersAndTrackers() {
		Warehouse warehouse = logIn("A12D-WH");
		Item used = item("A12D-U");
		Item free = item("A12D-F");
		receive(used, locationId(warehouse, "MRSHYT"), 2, 1);
		// Drains older notices so the next read holds only the results of deleteAll.
		notices();
		itemManager().deleteAll(Arrays.asList(used.getId(), free.getId()));
		// One notice per item in the order of the ids: the item with stock fails, the other is
		// disabled.
		assertEquals("A12D-U-I 货品失效失败;A12D-F-I 货品失效成功;", notices());
		assertTrue(load(Item.class, free.getId()).isDisabled());
		itemManager().activeItem(Collections.singletonList(free.getId()));
		assertFalse(load(Item.class, free.getId()).isDisabled());

		Structure supplier = organization("A12D-SUPP", false);
		itemManager().addSuppliers(Collections.singletonList(supplier.getId()), free.getId());
		assertEquals(supplier.getId(), first("select s.id from Item i join i.suppliers s where i.id = :p0", free.getId()));
		itemManager().delSuppliers(Collections.singletonList(supplier.getId()), free.getId());
		assertNull(first("select s.id from Item i join i.suppliers s where i.id = :p0", free.getId()));

		// Five flags, all false while the item has no lot rule.
		assertEquals(Arrays.asList(false, false, false, false, false), itemManager().getLotRuleTackers(free.getId()));
		setLotRule(free, lotRule("A12D-LR"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("asnDetail.item.id", free.getId());
		// Under a rule tracking two properties, two of the five flags turn true; this form finds
		// the item through the ASN detail key.
		assertEquals(Arrays.asList(true, false, false, true, false), itemManager().getLotRuleTackersByPageMap(params));
	}

	/** Components; the BOM check stores what each component lacks. */
	public void testBOM() {
		Warehouse warehouse = logIn("A13-WH");
		Item bom = item("A13-B");
		Item part1 = item("A13-P1");
		Item part2 = item("A13-P2");
		// Per BOM, part 1 is needed twice and part 2 once.
		itemManager().addComponents(bom.getId(), component(part1, 2));
		itemManager().addComponents(bom.getId(), component(part2, 1));
		fails("componentQuantity.error", () -> itemManager().addComponents(bom.getId(), component(part1, 0)));
		fails("component.containItself.error", () -> itemManager().addComponents(bom.getId(), component(bom, 1)));
		Long dock = locationId(warehouse, "MRSHYT");
		// Stock: 1 BOM, 3 of part 1 and 10 of part 2.
		receive(bom, dock, 1, 1);
		receive(part1, dock, 3, 1);
		receive(part2, dock, 10, 1);

		// Asking for 4: the lack of -3.0 for part 1 matches (4 − 1 BOM held) × 2 = 6 needed
		// against 3 held; part 2 needs 3 and has 10, so it lacks nothing.
		itemManager().queryBOM(bom.getId(), 4);
		TempBOM lack1 = (TempBOM) first("from TempBOM t where t.component.id = :p0", part1.getId());
		assertTrue(lack1.isLack());
		assertEquals(-3.0, lack1.getLackQTY(), 0);
		assertFalse(((TempBOM) first("from TempBOM t where t.component.id = :p0", part2.getId())).isLack());

		// deleteComponents takes component row ids, found here by BOM and part.
		Long part2Line = (Long) first("select c.id from BOMComponent c where c.bom.id = :p0 and c.component.id = :p1", bom.getId(), part2.getId());
		itemManager().deleteComponents(bom.getId(), Collections.singletonList(part2Line));
		assertNull(load(BOMComponent.class, part2Line));
	}

	/** A lot key is found by its attributes or made with a new lot, under the owner's and item's rules. */
	public void testItemKeys() {
		Item item = item("A14");
		logIn("A14-WH");
		// An empty C1 is stored as null and a new lot with the LOT prefix is made; the SOI is
		// dropped while the owner's rule does not keep it.
		ItemKey first = itemManager().getItemKey(key(item, "", "S1"), true);
		assertTrue(first.getLot().startsWith("LOT"));
		assertNull(first.getLotInfo().getPropC1());
		assertNull(first.getSOI());
		// A null C1 finds the same key as an empty one, and a different SOI does not make a new
		// key.
		assertEquals(first.getId(), itemManager().getItemKey(key(item, null, "S2"), true).getId());
		// A different C1 value makes a second key with its own lot.
		ItemKey other = itemManager().getItemKey(key(item, "red", null), true);
		assertFalse(first.getId().equals(other.getId()));
		assertFalse(first.getLot().equals(other.getLot()));
		assertEquals("red", other.getLotInfo().getPropC1());

		// the owner's rule in this warehouse keeps the SOI
		inTransaction(s -> {
			// Sets the flag on every work rule of the owner, whatever its warehouse.
			for (CompanyWorkRule rule : commonDao.load(Structure.class, item.getCompany().getId()).getCompanyWorkRules()) {
				rule.setCheckReceiveCode(true);
			}
			return null;
		});
		// With the flag set, the SOI given is kept on the key answered.
		assertEquals("S1", itemManager().getItemKey(key(item, "", "S1"), true).getSOI());

		// with a lot rule tracking C1, the attribute is required, and a transfer keeps only the tracked ones
		setLotRule(item, lotRule("A14-LR"));
		// The rule requires C1, so an empty C1 is refused.
		fails("lotInfo.notRequired.error", () -> itemManager().addItemKey(key(item, "", null)));
		// C2 is not tracked by the rule and the transfer drops it; D1 is tracked and kept.
		ItemKey source = key(item, "blue", null);
		source.getLotInfo().setPropC2("dropped");
		source.getLotInfo().setPropD1(new Date());
		ItemKey moved = transfer(source, item);
		assertEquals("blue", moved.getLotInfo().getPropC1());
		assertNull(moved.getLotInfo().getPropC2());
		// D2 is D1 plus the item's valid period of 30 days: 30 × 86,400,000 ms = 2,592,000,000 ms.
		assertEquals(30 * 86400000L, moved.getLotInfo().getPropD2().getTime() - moved.getLotInfo().getPropD1().getTime());
		// Item A14B, made here with a new owner, has no lot rule, so the transfer is refused.
		fails("canTrans.itemB.lotRule.null", () -> transfer(source, item("A14B")));

		NewLotInfo newLotInfo = new NewLotInfo();
		newLotInfo.setPropC3("");
		newLotInfo.setPropL1("");
		// Empty strings become null, for a text property and an L property alike.
		itemManager().formatNewLotInfo(newLotInfo);
		assertNull(newLotInfo.getPropC3());
		assertNull(newLotInfo.getPropL1());
	}

	/** The caller of the transfer holds item B in its own transaction. */
	private ItemKey transfer(final ItemKey source, final Item itemB) {
		// Item B is loaded inside the same transaction as the call instead of passing the detached
		// test copy.
		return inTransaction(s -> itemManager().getItemKeyForCompanyTrans(source, null, "S3", commonDao.load(Item.class, itemB.getId())));
	}

	private void assertRefused(String key, Item item, PackageUnit unit) {
		fails(key, () -> itemManager().addPackageUnit(item.getId(), unit));
	}

	/**
	 * Only unit, convert figure and line number are set; callers editing an existing unit set its
	 * id afterwards.
	 */
	private PackageUnit newUnit(String name, int convertFigure, int lineNo) {
		PackageUnit unit = EntityFactory.getEntity(PackageUnit.class);
		unit.setUnit(name);
		unit.setConvertFigure(convertFigure);
		unit.setLineNO(lineNo);
		return unit;
	}

	private PackageUnit unit(Item item, int convertFigure) {
		return (PackageUnit) first("from PackageUnit u where u.item.id = :p0 and u.convertFigure = :p1", item.getId(), convertFigure);
	}

	private BOMComponent component(Item part, double quantity) {
		BOMComponent component = new BOMComponent();
		component.setComponent(part);
		component.setQuantity(quantity);
		return component;
	}

	private ItemKey key(Item item, String propC1, String soi) {
		LotInfo lotInfo = new LotInfo();
		lotInfo.setPropC1(propC1);
		// The lot is empty, so the lot comes from the manager; the date is now.
		return new ItemKey("", item, lotInfo, new Date(), soi);
	}

	/** A lot rule tracking C1 (required) and D1. */
	private LotRule lotRule(final String code) {
		return inTransaction(s -> {
			LotRule rule = EntityFactory.getEntity(LotRule.class);
			rule.setCode(code);
			rule.setName(code);
			// The rule tracks C1 and D1 only, through the component a new rule already has.
			rule.getLotRuleComponent().setTrackPropC1(true);
			rule.getLotRuleComponent().setTrackPropD1(true);
			commonDao.store(rule);
			return rule;
		});
	}

	/** Gives the item the lot rule, and the valid period (days) its dates are worked out with. */
	private void setLotRule(final Item item, final LotRule rule) {
		inTransaction(s -> {
			Item dbItem = commonDao.load(Item.class, item.getId());
			dbItem.setLotRule(commonDao.load(LotRule.class, rule.getId()));
			// This 30-day period is what puts D2 30 days after D1 in testItemKeys.
			dbItem.setValidPeriod(30);
			return null;
		});
	}
}
