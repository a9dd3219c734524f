/*
 * Smoke tests of the whole Spring context. Every non-abstract bean must be created, and every
 * named query in NamedQueries.hbm.xml must run on the test database. Queries are found by a regex
 * over the mapping file and bound with dummy values chosen from the parameter types. Each runs in
 * its own transaction, which is rolled back in a finally block. Failures are collected so that a
 * single report lists them all.
 */
package com.dev.swms.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

public class ProgramContextTest extends WMSTestCase {

	/** Every bean of applicationContext.xml is created, and the ones the code looks up by name are there. */
	public void testEveryBeanByName() {
		// Beans fetched by name elsewhere are checked first, so a missing one is reported under
		// its own name.
		String[] byName = { "commonDao", "warehouseManager", "userManager", "inventoryManager", "swmsSequenceDao",
				"putawayAllocator", "sequenceGenerater", "itemManager", "putRackRuleManager", "pickItemRuleManager" };
		for (String name : byName) {
			assertNotNull(name, applicationContext.getBean(name));
		}
		ConfigurableListableBeanFactory factory = ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
		for (String name : factory.getBeanDefinitionNames()) {
			// Abstract definitions are only templates and cannot be instantiated, so they are
			// skipped.
			if (!factory.getBeanDefinition(name).isAbstract()) {
				assertNotNull(name, applicationContext.getBean(name));
			}
		}
	}

	/** Each named query runs once on the database with a value of its type for every parameter. */
	public void testEveryNamedQueryRuns() throws Exception {
		InputStream in = getClass().getResourceAsStream("/com/dev/swms/server/model/NamedQueries.hbm.xml");
		// The \A delimiter makes next() return the whole file as one token.
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher m = Pattern.compile("<query name=\"([^\"]+)\"").matcher(xml);
		List<String> failed = new ArrayList<String>();
		int count = 0;
		Session session = ((SessionFactory) bean("sessionFactory")).openSession();
		try {
			while (m.find()) {
				count++;
				session.beginTransaction();
				try {
					Query<?> query = session.getNamedQuery(m.group(1));
					for (String name : query.getParameterMetadata().getNamedParameterNames()) {
						Type type = query.getParameterMetadata().getQueryParameter(name).getType();
						// These two names are bound as lists, here empty ones, instead of single
						// values.
						if ("types".equals(name) || "groupIds".equals(name)) {
							query.setParameterList(name, new ArrayList<Object>());
						} else {
							query.setParameter(name, valueOf(session, type, name));
						}
					}
					// Deletes must go through executeUpdate, because list() only runs selects. The
					// rollback below undoes any rows they remove.
					if (query.getQueryString().trim().toLowerCase().startsWith("delete")) {
						query.executeUpdate();
					} else {
						query.list();
					}
				} catch (Exception e) {
					failed.add(m.group(1) + ": " + e);
				} finally {
					// Rolling back in finally keeps one query's changes, and any failure, from
					// reaching the next.
					session.getTransaction().rollback();
				}
			}
		} finally {
			session.close();
		}
		// Pins the number of named queries found, so adding or removing one in the mapping file
		// also means changing this number.
		assertEquals(111, count);
		assertTrue(failed.toString(), failed.isEmpty());
	}

	/**
	 * Picks a dummy value for a parameter. An unknown type gets the current date when the name
	 * mentions date or time, and 1L otherwise. Entity types get a reference to id 1, number types
	 * get 1, Boolean gets true, dates get the current date, and anything else gets "x".
	 */
	private Object valueOf(Session session, Type type, String name) throws Exception {
		if (type == null) {
			return name.toLowerCase().contains("date") || name.toLowerCase().contains("time") ? (Object) new Date() : (Object) 1L;
		}
		if (type instanceof EntityType) {
			// Hibernate's load may hand back a proxy without reading the row, so binding works
			// even when id 1 does not exist.
			return session.load(((EntityType) type).getAssociatedEntityName(), 1L);
		}
		Class<?> c = type.getReturnedClass();
		if (c == Long.class) return 1L;
		if (c == Integer.class) return 1;
		if (c == Double.class) return 1.0d;
		if (c == Boolean.class) return Boolean.TRUE;
		if (Date.class.isAssignableFrom(c)) return new Date();
		return "x";
	}
}
