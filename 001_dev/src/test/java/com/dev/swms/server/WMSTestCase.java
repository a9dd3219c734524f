package com.dev.swms.server;

import junit.framework.TestCase;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base of the tests: the program's own Spring context (applicationContext.xml), booted once per run on the
 * in-memory database that src/test/resources/swms-test.properties names.
 */
public abstract class WMSTestCase extends TestCase {

	private static ApplicationContext context;

	protected ApplicationContext applicationContext;

	protected void setUp() throws Exception {
		super.setUp();
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		applicationContext = context;
	}

	/** Runs the callback in one transaction of the program's transaction manager, as a manager call would. */
	protected <T> T inTransaction(TransactionCallback<T> callback) {
		return new TransactionTemplate((PlatformTransactionManager) applicationContext.getBean("transactionManager"))
				.execute(callback);
	}
}
