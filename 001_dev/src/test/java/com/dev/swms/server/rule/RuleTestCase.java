package com.dev.swms.server.rule;

import java.util.HashMap;
import java.util.Map;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.servlet.RPCServlet;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

/** Rule fixture: a user logged in on a new warehouse, organisations, bill types and items of codes of this test. */
abstract class RuleTestCase extends WMSTestCase {

	/**
	 * Shared by every test of this fixture in the run, so each setUp gets a code no earlier test
	 * used: RUL1, RUL2, and so on.
	 */
	private static int seq;

	protected String code;
	protected Warehouse warehouse;

	protected void setUp() throws Exception {
		super.setUp();
		code = "RUL" + (++seq);
		warehouse = logIn(code);
	}

	/** An enabled organisation <code>-<suffix>, stored as it is. */
	protected Structure organization(final String suffix, final boolean company) {
		return inTransaction(s -> {
			Structure org = EntityFactory.getEntity(Structure.class);
			org.setCode(code + "-" + suffix);
			org.setName(code + "-" + suffix);
			org.setDisabled(false);
			org.setBeCompany(company);
			// An organisation is either an owner or a customer, never both.
			org.setBeCustomer(!company);
			commonDao.store(org);
			return org;
		});
	}

	protected BillType billType(final Structure company, final String type) {
		return inTransaction(s -> {
			BillType billType = EntityFactory.getEntity(BillType.class);
			billType.setCompany(company);
			// The code is the type as given; only the name carries the test's code.
			billType.setCode(type);
			billType.setName(code + "-" + type);
			commonDao.store(billType);
			return billType;
		});
	}

	/** Item <code>-<suffix> of the owner in the classes given, stored by the item manager with its unit "EA". */
	protected Item item(String suffix, Structure owner, String large, String center, String small) {
		Item item = EntityFactory.getEntity(Item.class);
		item.setCode(code + "-" + suffix);
		item.setName(code + "-" + suffix);
		item.setCompany(owner);
		item.setLargeClass(large);
		item.setCenterClass(center);
		item.setSmallClass(small);
		return storeItem(item, "EA");
	}

	/** A reference as the client sends it: the row read before (detached), or a bare one holding an unset id. */
	protected <T extends Entity> T ref(Class<T> clazz, Long id) {
		// Both null and 0 count as unset and give a bare entity holding that id. Any other id
		// loads the row.
		if (id != null && id != 0L) {
			return load(clazz, id);
		}
		T entity = EntityFactory.getEntity(clazz);
		entity.setId(id);
		return entity;
	}

	/** The id of the row of the entity with that code in this warehouse. */
	protected Long idOf(String entity, String code) {
		// The entity name goes into the query text, while the code and warehouse are passed as
		// parameters.
		return (Long) first("select e.id from " + entity + " e where e.code = :p0 and e.warehouse.id = :p1", code, warehouse.getId());
	}

	protected boolean exists(Class<? extends Entity> clazz, Long id) {
		return load(clazz, id) != null;
	}

	/** Calls the Map-taking method of the bean as the client pages do, through the RPC servlet's dispatch. */
	protected Map<Object, Object> rpc(String beanName, String method, Object... keyValues) {
		Map<Object, Object> params = new HashMap<Object, Object>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return RPCServlet.dispatch(applicationContext, beanName, method, params);
	}
}
