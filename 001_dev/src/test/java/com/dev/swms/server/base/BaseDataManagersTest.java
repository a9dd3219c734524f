/*
 * Integration tests of the base-data managers on the shared test context. Each test creates rows
 * with codes of its own prefix, often after logIn has set the thread's user and warehouse. It then
 * calls the manager under test and reloads the rows through load or first, each in a new
 * transaction, to check what was stored. Because the context and in-memory database last for the
 * whole run, tests rely on these unique codes rather than on a clean database.
 */
package com.dev.swms.server.base;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.CustomerToComp;
import com.dev.swms.server.model.base.Pilot;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Town;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.TransSiteToComp;
import com.dev.swms.server.model.base.Transportation;
import com.dev.swms.server.model.base.TransportationType;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.shipping.BOLCaseDetail;
import com.dev.swms.server.service.base.BillTypeManager;
import com.dev.swms.server.service.base.BoxModelManager;
import com.dev.swms.server.service.base.RouteInfoManager;
import com.dev.swms.server.service.base.StructureManager;
import com.dev.swms.server.service.base.TransportationManager;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.service.base.WorkerManager;

/** Organisations, bill types, boxes, workers, towns and sites, drivers and vehicles. */
public class BaseDataManagersTest extends BaseDataTestCase {

	/**
	 * Looked up on each call because applicationContext is set only in setUp; a field initializer
	 * would see it still null.
	 */
	private StructureManager structureManager() {
		return bean("structureManager");
	}

	/** A new owner gets one put-away, pick and work rule per warehouse but P2. */
	public void testSaveOwnerAddsDefaultRules() {
		Warehouse warehouse = logIn("A11-WH");
		WarehouseManager warehouseManager = bean("warehouseManager");
		// P2 may already exist from another test in the same run, so it is made only when missing.
		if (warehouseManager.getWarehouseByCode("P2") == null) {
			warehouse("P2");
		}
		Long p2 = warehouseManager.getWarehouseByCode("P2").getId();
		Structure owner = EntityFactory.getEntity(Structure.class);
		owner.setCode("A11-OWNER");
		owner.setName("A11-OWNER");
		owner.setBeCompany(true);
		structureManager().saveOrganization(owner);
		// The same owner is saved twice. The counts of exactly 1 below then show that the second
		// save adds no second set of rules.
		structureManager().saveOrganization(owner);

		assertFalse(load(Structure.class, owner.getId()).isDisabled());
		for (String rule : new String[] { "PutRackRule", "PickItemRule", "CompanyWorkRule" }) {
			String hql = "select count(r.id) from " + rule + " r where r.company.id = :p0 and r.warehouse.id = :p1";
			// count(...) comes back as a Long, hence the comparison with 1L and 0L. The current
			// warehouse gets one of each rule, and P2 gets none even though it exists.
			assertEquals(rule, 1L, first(hql, owner.getId(), warehouse.getId()));
			assertEquals(rule, 0L, first(hql, owner.getId(), p2));
		}
		// The default work rule of the new owner is expected to point at the lot rule whose code
		// is MR.
		assertEquals("MR", first("select r.lotRule.code from CompanyWorkRule r where r.company.id = :p0 and r.warehouse.id = :p1",
				owner.getId(), warehouse.getId()));

		// The manager's disable and resume methods are passed as method references, together with
		// the entity name and id.
		assertDisableEnable("Structure", owner.getId(), structureManager()::inActionOrganization, structureManager()::resumptionOrganization);
	}

	/** Customers, suppliers and transport sites tied to an owner and cut off. */
	public void testRelations() {
		Structure owner = organization("A11R-OWNER", true);
		Structure customer = organization("A11R-CUST", false);
		Structure supplier = organization("A11R-SUPP", false);
		// commonDao.store needs a surrounding transaction, so the site is stored inside
		// inTransaction and returned out of it.
		TransSite site = inTransaction(s -> {
			TransSite t = EntityFactory.getEntity(TransSite.class);
			t.setCode("A11R-SITE");
			commonDao.store(t);
			return t;
		});
		structureManager().addCustomerToCompRelation(Collections.singletonList(customer.getId()), owner.getId());
		structureManager().addSupplierToCompRelation(Collections.singletonList(supplier.getId()), owner.getId());
		structureManager().addTransSiteToCompRelation(Collections.singletonList(site.getId()), owner.getId());

		// Customers and suppliers both end up in CustomerToComp. Their two flags tell the
		// relations apart, and each is checked to be set one way only.
		String hql = "from CustomerToComp r where r.company.id = :p0 and r.customer.id = :p1";
		CustomerToComp toCustomer = (CustomerToComp) first(hql, owner.getId(), customer.getId());
		assertTrue(toCustomer.isBeCustomer() && !toCustomer.isBeSupplier());
		CustomerToComp toSupplier = (CustomerToComp) first(hql, owner.getId(), supplier.getId());
		assertTrue(toSupplier.isBeSupplier() && !toSupplier.isBeCustomer());
		TransSiteToComp toSite = (TransSiteToComp) first("from TransSiteToComp r where r.company.id = :p0", owner.getId());
		assertEquals(site.getId(), toSite.getTransSite().getId());

		structureManager().cutRelationCustomerToComp(Collections.singletonList(toCustomer.getId()));
		structureManager().cutRelationSupplierToComp(Collections.singletonList(toSupplier.getId()));
		structureManager().cutRelationTransSiteToComp(Collections.singletonList(toSite.getId()));
		// The test expects load to give null after a cut, so cutting is expected to delete the
		// relation rows rather than disable them.
		assertNull(load(CustomerToComp.class, toCustomer.getId()));
		assertNull(load(CustomerToComp.class, toSupplier.getId()));
		assertNull(load(TransSiteToComp.class, toSite.getId()));
	}

	/** A bill type keeps its owner or none; only an unused one is disabled. */
	public void testBillTypes() {
		final Warehouse warehouse = logIn("A17-WH");
		BillTypeManager billTypeManager = bean("billTypeManager");
		Structure owner = organization("A17-O", true);
		BillType used = billType("A17-USED", owner);
		billTypeManager.storeBillType(used);
		Structure none = EntityFactory.getEntity(Structure.class);
		// The second type gets a company object whose id is 0. The assertion below expects
		// storeBillType to leave that type with no company at all.
		none.setId(0L);
		BillType free = billType("A17-FREE", none);
		billTypeManager.storeBillType(free);
		assertEquals(owner.getId(), load(BillType.class, used.getId()).getCompany().getId());
		assertNull(load(BillType.class, free.getId()).getCompany());

		// An ASN that uses the first type puts it in use, and that is what keeps it from being
		// disabled below.
		inTransaction(s -> {
			ASN asn = EntityFactory.getEntity(ASN.class);
			asn.setCode("A17-ASN");
			asn.setWarehouse(warehouse);
			asn.setBillType(used);
			commonDao.store(asn);
			return null;
		});
		notices();
		billTypeManager.deleteBillType(Arrays.asList(used.getId(), free.getId()));
		// The message lists each id in the order given with its outcome: failure for the type in
		// use, success for the unused one. The flags are then checked the same way.
		assertEquals("A17-USED 单据失效失败;A17-FREE 单据失效成功;", notices());
		assertFalse(load(BillType.class, used.getId()).isDisabled());
		assertTrue(load(BillType.class, free.getId()).isDisabled());
		billTypeManager.activeBillType(Collections.singletonList(free.getId()));
		assertFalse(load(BillType.class, free.getId()).isDisabled());
	}

	/** Box models; returned boxes fill the shipped lines in turn. */
	public void testBoxModels() {
		Warehouse warehouse = logIn("A18-WH");
		BoxModelManager boxModelManager = bean("boxModelManager");
		// The box is stored without a warehouse. caseStore is expected to take the warehouse of
		// the login, as the next assertion checks.
		BoxModel box = new BoxModel();
		box.setCode("A18-BOX");
		box.setName("A18-BOX");
		boxModelManager.caseStore(box);
		assertEquals(warehouse.getId(), load(BoxModel.class, box.getId()).getWarehouse().getId());
		assertDisableEnable("BoxModel", box.getId(), boxModelManager::inActive, boxModelManager::restore);

		// Each line ships 5 boxes and has 5 signed for; the third line goes to a different
		// consignee.
		Long line1 = caseLine(box, "A18 shop", 5, 5);
		Long line2 = caseLine(box, "A18 shop", 5, 5);
		Long other = caseLine(box, "A18 other", 5, 5);
		// The name is padded with spaces and 7 boxes come back. The assertions expect the name to
		// match both "A18 shop" lines, with one line filled to its 5 and the other given the
		// remaining 2, in either order. The "A18 other" line stays untouched.
		boxModelManager.backBoxModelManager(box.getId(), " A18 shop ", 7);
		long back1 = load(BOLCaseDetail.class, line1).getBackQuantity();
		long back2 = load(BOLCaseDetail.class, line2).getBackQuantity();
		assertEquals(7, back1 + back2);
		assertEquals(5, Math.max(back1, back2));
		assertEquals(0, load(BOLCaseDetail.class, other).getBackQuantity());

		Map<Long, List<String>> returned = new HashMap<Long, List<String>>();
		returned.put(other, Collections.singletonList("3"));
		// backBoxModels takes quantities per line id as strings; here the "A18 other" line gets 3
		// of its 5.
		boxModelManager.backBoxModels(box.getId(), returned);
		assertEquals(3, load(BOLCaseDetail.class, other).getBackQuantity());
		// A line of 10 shipped and 6 signed can take back only 6 of the 8 returned. The overflow
		// of 2 is expected on the other "A18 signed" line: 8 = 6 + 2.
		Long partlySigned = caseLine(box, "A18 signed", 10, 6);
		Long signed = caseLine(box, "A18 signed", 5, 5);
		returned = Collections.singletonMap(partlySigned, Collections.singletonList("8"));
		boxModelManager.backBoxModels(box.getId(), returned);
		assertEquals(6, load(BOLCaseDetail.class, partlySigned).getBackQuantity());
		assertEquals(2, load(BOLCaseDetail.class, signed).getBackQuantity());
	}

	/** A new worker is of the current warehouse; an edit copies its fields. */
	public void testWorkers() {
		Warehouse warehouse = logIn("A19-WH");
		WorkerManager workerManager = bean("workerManager");
		Worker worker = EntityFactory.getEntity(Worker.class);
		worker.setCode("A19-W");
		worker.setName("A19-W");
		// The worker is given no warehouse; storeWorker is expected to set the current one from
		// logIn.
		workerManager.storeWorker(worker);
		assertEquals(warehouse.getId(), load(Worker.class, worker.getId()).getWarehouse().getId());

		WarehouseArea zone = zone(warehouse, "CHKQ");
		// A separate object carrying the stored id is passed. The checks below expect storeWorker
		// to copy its code, type, zone and user onto the stored worker.
		Worker edit = EntityFactory.getEntity(Worker.class);
		edit.setId(worker.getId());
		edit.setCode("A19-W2");
		edit.setName("picker");
		edit.setType("PICK");
		edit.setZone(zone);
		edit.setUser(UserHolder.getUser());
		workerManager.storeWorker(edit);
		Worker stored = load(Worker.class, worker.getId());
		assertEquals("A19-W2", stored.getCode());
		assertEquals("PICK", stored.getType());
		assertEquals(zone.getId(), stored.getZone().getId());
		assertEquals(UserHolder.getUser().getId(), stored.getUser().getId());

		assertDisableEnable("Worker", worker.getId(), workerManager::disabled, workerManager::active);
	}

	/** Towns and transport sites are stored, disabled and used again. */
	public void testTownsAndTransSites() {
		RouteInfoManager routeInfoManager = bean("routeInfoManager");
		Town town = EntityFactory.getEntity(Town.class);
		town.setCode("A20-T");
		routeInfoManager.storeTown(town);
		TransSite site = EntityFactory.getEntity(TransSite.class);
		site.setCode("A20-S");
		routeInfoManager.storeTransSite(site);
		assertEquals("A20-T", load(Town.class, town.getId()).getCode());
		assertEquals("A20-S", load(TransSite.class, site.getId()).getCode());
		// Each entity is disabled and reused through the manager's pair of methods for that type.
		assertDisableEnable("Town", town.getId(), routeInfoManager::disabledTown, routeInfoManager::reUseTown);
		assertDisableEnable("TransSite", site.getId(), routeInfoManager::disabledTransSite, routeInfoManager::reUseTransSite);
	}

	/** Drivers, transport types, vehicles and the rules on a vehicle's dates. */
	public void testDriversTypesAndVehicles() {
		TransportationManager transportationManager = bean("transportationManager");
		Pilot pilot = EntityFactory.getEntity(Pilot.class);
		pilot.setCode("A21-P");
		transportationManager.storePilot(pilot);
		assertDisableEnable("Pilot", pilot.getId(), transportationManager::disabledPilot, transportationManager::reUsePilot);

		TransportationType type = EntityFactory.getEntity(TransportationType.class);
		type.setCode("A21-TT");
		// The type is stored already disabled, yet storeTransportationType is expected to save it
		// enabled.
		type.setDisabled(true);
		transportationManager.storeTransportationType(type);
		assertFalse(load(TransportationType.class, type.getId()).isDisabled());
		assertDisableEnable("TransportationType", type.getId(), transportationManager::disabledTransportationType,
				transportationManager::reUseTransportationType);

		Transportation truck = EntityFactory.getEntity(Transportation.class);
		truck.setCode("A21-V");
		truck.setType(type);
		truck.setMasterPilot(pilot);
		// A produce date 30 days ago and a purchase date 10 days ago are both past and in order,
		// so the store is accepted with status ENABLE.
		truck.setProduceDate(daysFromNow(-30));
		truck.setPurchaseDate(daysFromNow(-10));
		transportationManager.storeTransportation(truck);
		Transportation stored = load(Transportation.class, truck.getId());
		assertEquals("ENABLE", stored.getStatus());
		assertEquals(pilot.getId(), stored.getMasterPilot().getId());

		// Storing the same object again updates the existing vehicle, here its license.
		truck.setLicense("A21-LICENSE");
		transportationManager.storeTransportation(truck);
		assertEquals("A21-LICENSE", load(Transportation.class, truck.getId()).getLicense());
		assertDisableEnable("Transportation", truck.getId(), transportationManager::disabledTransportation,
				transportationManager::reUseTransportation);

		// A purchase date tomorrow is in the future and must be refused with the first key.
		truck.setPurchaseDate(daysFromNow(1));
		assertRefused("produceDate.or.purchaseDate.can.not.later.than.current.Date", truck);
		// A purchase date 40 days ago falls before the produce date of 30 days ago, which is
		// refused with the second key.
		truck.setPurchaseDate(daysFromNow(-40));
		assertRefused("produceDate.can.not.later.than.purchaseDate", truck);
	}

	private void assertRefused(String key, Transportation truck) {
		// fails runs the call, fails the test if it returns normally, and compares the key of the
		// BusinessException thrown.
		fails(key, () -> ((TransportationManager) bean("transportationManager")).storeTransportation(truck));
	}

	/**
	 * Now, shifted by whole days with the time of day kept; a negative count goes into the past,
	 * across month ends if needed.
	 */
	private Date daysFromNow(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Builds an unstored bill type of type ASN for the company; the test stores it through
	 * billTypeManager.
	 */
	private BillType billType(String code, Structure company) {
		BillType billType = EntityFactory.getEntity(BillType.class);
		billType.setCode(code);
		billType.setName(code);
		billType.setType("ASN");
		billType.setCompany(company);
		return billType;
	}

	/** A shipped line of boxes of the model for a consignee, signed for in full. */
	private Long caseLine(final BoxModel box, final String shipToName, final long quantity, final long signed) {
		return inTransaction(s -> {
			BOLCaseDetail detail = EntityFactory.getEntity(BOLCaseDetail.class);
			detail.setBoxModel(box);
			detail.setShipToName(shipToName);
			detail.setShipQuantity(quantity);
			detail.setSignQuantity(signed);
			commonDao.store(detail);
			return detail.getId();
		});
	}
}
