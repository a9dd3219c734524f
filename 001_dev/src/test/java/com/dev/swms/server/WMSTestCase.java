package com.dev.swms.server;

import junit.framework.TestCase;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

/**
 * Base of the tests: the program's own Spring context (applicationContext.xml), booted once per run on the
 * in-memory database that src/test/resources/swms-test.properties names. Each test makes its own rows with codes
 * of its own.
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

	/**
	 * Logs a new user in on a new warehouse, as the log-in and the request filter would: the warehouse is made by
	 * warehouseManager.storeWarehouse, so it holds the zones, locations and rules a new warehouse gets.
	 */
	protected Warehouse logIn(final String code) {
		Warehouse warehouse = inTransaction(new TransactionCallback<Warehouse>() {
			public Warehouse doInTransaction(TransactionStatus status) {
				User user = EntityFactory.getEntity(User.class);
				user.setLoginName(code);
				user.setName(code);
				user.setEnabled(true);
				commonDao.store(user);
				UserHolder.setUser(user);
				Warehouse warehouse = EntityFactory.getEntity(Warehouse.class);
				warehouse.setCode(code);
				warehouse.setName(code);
				((WarehouseManager) bean("warehouseManager")).storeWarehouse(warehouse);
				return warehouse;
			}
		});
		UserHolder.setReferenceModel(warehouse.getReferenceModel());
		WarehouseHolder.setWarehouse(warehouse);
		return warehouse;
	}
}
