/*
 * Checks that commonDao stores an entity and finds it again through an HQL query with named
 * parameters.
 */
package com.dev.swms.server;

import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.Warehouse;

public class CommonDaoTest extends WMSTestCase {

	public void testStoreAndQueryWithNamedParameters() {
		// Storing and querying run in two transactions, so the query reads the committed row and
		// not the first session's cache.
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				Warehouse warehouse = EntityFactory.getEntity(Warehouse.class);
				warehouse.setCode("DAO-WH");
				warehouse.setName("dao test");
				commonDao.store(warehouse);
				return null;
			}
		});
		List<?> found = inTransaction(new TransactionCallback<List<?>>() {
			public List<?> doInTransaction(TransactionStatus status) {
				// Names and values are matched by position. Binding disabled to false also
				// requires a new warehouse to start enabled.
				return commonDao.findByQuery("from Warehouse w where w.code = :code and w.disabled = :disabled",
						new String[] { "code", "disabled" }, new Object[] { "DAO-WH", Boolean.FALSE });
			}
		});
		// Exactly one match needs that no earlier test in the same run has stored a warehouse with
		// code DAO-WH.
		assertEquals(1, found.size());
		assertEquals("dao test", ((Warehouse) found.get(0)).getName());
	}
}
