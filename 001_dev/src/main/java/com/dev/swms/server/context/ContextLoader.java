/*
 * Builds a Spring ClassPathXmlApplicationContext from the adapterContextConfigLocation array and
 * places it under a parent context obtained through ContextSingletonBeanFactoryLocator, then tears
 * both down on close. createApplicationContext must run before closeApplicationContext; if close
 * is called first, it does nothing. The parent is found by loading the selector resource and
 * asking the locator for the bean factory registered under adapterParentContextKey. The reference
 * kept in parentContextAdapter ties the shared parent to this loader until it is released.
 */
package com.dev.swms.server.context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ContextLoader {

	private static Log logger = LogFactory.getLog(ContextLoader.class);

	public static final String DEFAULT_ADAPTER_CONTEXTCONFIGLOCATION = "adapterContextConfigLocation";

	public static final String DEFAULT_ADAPTER_LOCATORFACTORYSELECTOR = "adapterLocatorFactorySelector";

	public static final String DEFAULT_ADAPTER_PARENTCONTEXTKEY = "adapterContextKey";

	/**
	 * Starts empty. The setter keeps this value when given null or an empty array, so only a
	 * non-empty array replaces it; that array is stored and returned as the same reference.
	 */
	private String[] adapterContextConfigLocation = new String[0];

	/**
	 * The setter ignores null, so this field never becomes null and loadParentContext always takes
	 * the locator branch.
	 */
	private String adapterLocatorFactorySelector = "classpath:swms-beanAdapterContext.xml";

	private String adapterParentContextKey = "com.dev.adapter";

	protected ApplicationContext applicationContext;

	/**
	 * Kept so that closeApplicationContext can release the shared parent factory reference
	 * obtained in loadParentContext.
	 */
	private BeanFactoryReference parentContextAdapter;

	public void createApplicationContext() {
		applicationContext = new ClassPathXmlApplicationContext(adapterContextConfigLocation, loadParentContext());
	}

	/**
	 * Creates the parent application context (if any).
	 * 
	 * @see ClassPathXmlApplicationContext
	 * @return the parent application context, or <code>null</code> if no
	 *         locator factory selector is configured
	 */
	protected ApplicationContext loadParentContext() throws BeansException {
		ApplicationContext parentContext = null;

		if (adapterLocatorFactorySelector != null) {
			BeanFactoryLocator locator = ContextSingletonBeanFactoryLocator.getInstance(adapterLocatorFactorySelector);

			if (logger.isDebugEnabled()) {
				logger.debug("Getting parent context definition: using parent context key of '" + adapterParentContextKey + "' with BeanFactoryLocator");
			}

			// useBeanFactory returns a counted reference to the shared factory under this key; it
			// must be released later, and closeApplicationContext does that.
			this.parentContextAdapter = locator.useBeanFactory(adapterParentContextKey);
			parentContext = (ApplicationContext) this.parentContextAdapter.getFactory();
		}

		return parentContext;
	}

	/**
	 * Close this context's '<code>root</code>' web application context.
	 */
	public void closeApplicationContext() {
		if (logger.isInfoEnabled()) {
			logger.info("Closing Spring root Kangaroo ApplicationContext");
		}
		try {
			if (this.applicationContext instanceof ConfigurableApplicationContext) {
				((ConfigurableApplicationContext) this.applicationContext).close();
			}
		} finally {
			// This sits in a finally block so the parent reference is released even if closing the
			// child context throws; the child is closed first because it sits under the parent.
			if (this.parentContextAdapter != null) {
				this.parentContextAdapter.release();
			}
		}
	}

	/** Adapter Parent context configuration getter and setter */
	public String getAdapterParentContextKey() {
		return adapterParentContextKey;
	}

	public void setAdapterParentContextKey(String adapterParentContextKey) {
		this.adapterParentContextKey = adapterParentContextKey;
	}

	public String getAdapterLocatorFactorySelector() {
		return adapterLocatorFactorySelector;
	}

	public void setAdapterLocatorFactorySelector(String adapterLocatorFactorySelector) {
		if (adapterLocatorFactorySelector == null) {
			return;
		}
		this.adapterLocatorFactorySelector = adapterLocatorFactorySelector;
	}

	public String[] getAdapterContextConfigLocation() {
		return adapterContextConfigLocation;
	}

	public void setAdapterContextConfigLocation(String[] adapterContextConfigLocation) {
		if (adapterContextConfigLocation == null || adapterContextConfigLocation.length == 0) {
			return;
		}
		this.adapterContextConfigLocation = adapterContextConfigLocation;
	}
}
