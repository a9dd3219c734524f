package com.dev.swms.server;

import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.base.StructureManager;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

/**
 * Base of the tests: the program's own Spring context (applicationContext.xml), booted once per run on the
 * in-memory database that src/test/resources/swms-test.properties names. Each test makes its own rows with codes
 * of its own, with the fixture helpers below: those that touch commonDao directly run inside the caller's transaction.
 */
public abstract class WMSTestCase extends TestCase {

	private static ApplicationContext context;

	protected ApplicationContext applicationContext;

	protected CommonDao commonDao;

	protected void setUp() throws Exception {
		super.setUp();
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		applicationContext = context;
		commonDao = (CommonDao) context.getBean("commonDao");
	}

	protected void tearDown() throws Exception {
		UserHolder.clear();
		WarehouseHolder.clear();
		super.tearDown();
	}

	@SuppressWarnings("unchecked")
	protected <T> T bean(String name) {
		return (T) applicationContext.getBean(name);
	}

	/** Runs the callback in one transaction of the program's transaction manager, as a manager call would. */
	protected <T> T inTransaction(TransactionCallback<T> callback) {
		return new TransactionTemplate((PlatformTransactionManager) applicationContext.getBean("transactionManager"))
				.execute(callback);
	}

	/** A new warehouse of that code and name, made by warehouseManager.storeWarehouse (its zones, locations, rules). */
	protected Warehouse warehouse(final String code) {
		return inTransaction(s -> {
			Warehouse warehouse = EntityFactory.getEntity(Warehouse.class);
			warehouse.setCode(code);
			warehouse.setName(code);
			((WarehouseManager) bean("warehouseManager")).storeWarehouse(warehouse);
			return warehouse;
		});
	}

	/** Logs a new user in on a new warehouse (made by warehouse(code)), as the log-in and the request filter would. */
	protected Warehouse logIn(final String code) {
		Warehouse warehouse = inTransaction(new TransactionCallback<Warehouse>() {
			public Warehouse doInTransaction(TransactionStatus status) {
				User user = EntityFactory.getEntity(User.class);
				user.setLoginName(code);
				user.setName(code);
				user.setEnabled(true);
				commonDao.store(user);
				UserHolder.setUser(user);
				return warehouse(code);
			}
		});
		UserHolder.setReferenceModel(warehouse.getReferenceModel());
		WarehouseHolder.setWarehouse(warehouse);
		return warehouse;
	}

	/** Runs the body in one transaction. */
	protected void tx(final Runnable body) {
		inTransaction(s -> {
			body.run();
			return null;
		});
	}

	protected <T extends Entity> T load(final Class<T> clazz, final Long id) {
		return inTransaction(s -> commonDao.load(clazz, id));
	}

	/** The rows of the query, whose parameters are :p0, :p1... in the order of the values. */
	@SuppressWarnings("unchecked")
	protected <T> List<T> find(final String hql, final Object... values) {
		return inTransaction(s -> commonDao.findByQuery(hql, names(values), values));
	}

	/** The first row of the query (parameters as find), or null. */
	protected Object first(final String hql, final Object... values) {
		return inTransaction(s -> commonDao.findByQueryUniqueResult(hql, names(values), values));
	}

	private static String[] names(Object[] values) {
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = "p" + i;
		}
		return names;
	}

	/** The call must fail with the business exception of that key. */
	protected void fails(String key, Runnable call) {
		try {
			call.run();
			fail("expected " + key);
		} catch (BusinessException e) {
			assertEquals(key, e.getKey());
		}
	}

	protected Structure owner(String code) {
		return owner(code, code);
	}

	/** An owner through structureManager, which gives it the work rules (default lot rule) of every warehouse. */
	protected Structure owner(String code, String name) {
		Structure owner = EntityFactory.getEntity(Structure.class);
		owner.setCode(code);
		owner.setName(name);
		owner.setBeCompany(true);
		((StructureManager) bean("structureManager")).saveOrganization(owner);
		return owner;
	}

	/** A bill type of the company whose code and name are the type, its bills numbered after the prefix. */
	protected BillType billType(Structure company, String type, String prefix) {
		BillType billType = EntityFactory.getEntity(BillType.class);
		billType.setCompany(company);
		billType.setCode(type);
		billType.setName(type);
		billType.setPrefix(prefix);
		commonDao.store(billType);
		return billType;
	}

	/** An item of the company, named by its code, stored with its base unit. */
	protected Item item(Structure company, String code, String unit) {
		Item item = EntityFactory.getEntity(Item.class);
		item.setCode(code);
		item.setName(code);
		item.setCompany(company);
		return storeItem(item, unit);
	}

	/** Stores the new item through itemManager.storeItem with a base unit of that name. */
	protected Item storeItem(Item item, String unit) {
		PackageUnit packageUnit = EntityFactory.getEntity(PackageUnit.class);
		packageUnit.setUnit(unit);
		((ItemManager) bean("itemManager")).storeItem(item, packageUnit);
		return item;
	}

	/** The item's key of the lot without attributes, through itemManager.getItemKey. */
	protected ItemKey itemKey(Item item) {
		return ((ItemManager) bean("itemManager")).getItemKey(new ItemKey("", item, new LotInfo(), null, null), Boolean.FALSE);
	}

	/** A worker of the warehouse who is the logged-in user. */
	protected Worker worker(Warehouse warehouse, String code) {
		Worker worker = EntityFactory.getEntity(Worker.class);
		worker.setWarehouse(warehouse);
		worker.setCode(code);
		worker.setName(code);
		worker.setUser(UserHolder.getUser());
		commonDao.store(worker);
		return worker;
	}

	/** The position a new warehouse gets (its default rules put away and pick there). */
	protected Position position(Warehouse warehouse) {
		return (Position) commonDao.findByQueryUniqueResult("from Position p where p.warehouse.id = :w",
				new String[] { "w" }, new Object[] { warehouse.getId() });
	}

	/** The location of that type (SHIP, RECEIVE) a new warehouse gets. */
	protected Location dock(Warehouse warehouse, String type) {
		return (Location) commonDao.findByQueryUniqueResult("from Location l where l.type = :type and l.warehouse.id = :w",
				new String[] { "type", "w" }, new Object[] { type, warehouse.getId() });
	}

	protected WarehouseArea warehouseArea(Warehouse warehouse, String code) {
		WarehouseArea zone = EntityFactory.getEntity(WarehouseArea.class);
		zone.setWarehouse(warehouse);
		zone.setCode(code);
		commonDao.store(zone);
		return zone;
	}

	/** A stowage type of the warehouse, full at 100%. */
	protected Stowage stowage(Warehouse warehouse, String code) {
		Stowage stowage = EntityFactory.getEntity(Stowage.class);
		stowage.setWarehouse(warehouse);
		stowage.setCode(code);
		stowage.setFullRate(100.0);
		commonDao.store(stowage);
		return stowage;
	}

	/** A new NORMAL rack location named by its code, not stored yet: the caller sets the rest and stores it. */
	protected Location newLocation(Warehouse warehouse, WarehouseArea zone, Stowage stowage, String code, String type) {
		Location location = EntityFactory.getEntity(Location.class);
		location.setWarehouse(warehouse);
		location.setZone(zone);
		location.setStowage(stowage);
		location.setCode(code);
		location.setName(code);
		location.setType(type);
		location.setRackType("NORMAL");
		location.setStatus("");
		return location;
	}

	/** Posts quantity of the key in the unit into the location through inventoryManager.receiving, now, for the bill. */
	protected void receiving(Location location, ItemKey key, double quantity, PackageUnit unit, String relatedBill) {
		((InventoryManager) bean("inventoryManager")).receiving(location.getId(), key, quantity, unit.getId(), null,
				relatedBill, "", new Date(), null);
	}

	/** Posts quantity of the key in the unit into the location on a new pallet of that LP code, as receiving does. */
	protected void receivingOnPallet(Location location, ItemKey key, double quantity, PackageUnit unit, String lp,
			String relatedBill) {
		Stock stock = EntityFactory.getEntity(Stock.class);
		stock.setWarehouse(location.getWarehouse());
		stock.setLocation(location);
		stock.setLP(lp);
		stock.setType("PALLET");
		commonDao.store(stock);
		((InventoryManager) bean("inventoryManager")).receiving(location.getId(), key, quantity, unit.getId(),
				stock.getId(), relatedBill, "", new Date(), null);
	}

	/** Quantity in the location on the pallet of that code. */
	protected Object onPallet(Location location, String lp) {
		return first("select sum(i.qtyOfMasterPack) from Inventory i where i.location.id = :p0 and i.LP.LP = :p1",
				location.getId(), lp);
	}

	/** The group of that code, made if there is none. */
	protected Group group(final String code) {
		return inTransaction(s -> {
			Group group = (Group) commonDao.findByQueryUniqueResult("from Group g where g.code = :code", new String[] { "code" },
					new Object[] { code });
			if (group == null) {
				group = EntityFactory.getEntity(Group.class);
				group.setCode(code);
				group.setName(code);
				commonDao.store(group);
			}
			return group;
		});
	}
}
