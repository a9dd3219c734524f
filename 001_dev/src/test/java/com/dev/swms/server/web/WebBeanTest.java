/*
 * Checks Spring beans of the program's context as the web tier gets them through WebTestCase's
 * bean(name): session and header parameter beans, the lot-info table interceptor, the formatters,
 * an action, the telnet user-details constructor and a ContextLoader's adapter context. Most tests
 * build their data through inTransaction and commonDao, then call one bean and compare its answer.
 * testFormatters sends all its calls through format, which fixes the model type and locale each
 * formatter receives.
 */
package com.dev.swms.server.web;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import com.dev.energy.client.config.page.TableConfig;
import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.format.Formatter;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.security.acegi.dao.AcegiUserCreateAfterInvocation;
import com.dev.energy.server.security.acegi.model.UserAdapter;
import com.dev.energy.server.service.bean.ClientDisplayInfo;
import com.dev.energy.server.service.bean.base.BaseParamBean;
import com.dev.energy.server.service.intercepter.AfterReturnIntercepter;
import com.dev.swms.server.action.PickingAllocateAction;
import com.dev.swms.server.context.ContextLoader;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.model.rules.LotRuleComponent;

/** The context's session, header, interceptor, formatter and action beans, the telnet user details, the adapter context. */
public class WebBeanTest extends WebTestCase {

	// The RF password is strExtend3, valid while the date strExtend4 is in the future
	public void testTelnetUserDetails() {
		User user = EntityFactory.getEntity(User.class);
		user.setStrExtend3("rf-pw");
		AcegiUserCreateAfterInvocation constructor = bean("telnetUserDetailConstructor");
		// The adapter is built once, before strExtend4 is set, so the expiry checks below expect
		// it to read the user's current strExtend4 on each call.
		UserAdapter details = constructor.generatorUserDetails(user);
		assertEquals("rf-pw", details.getPassword());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Two days ahead is a future date, so the credentials count as unexpired; one day back
		// counts as expired.
		user.setStrExtend4(day.format(DateUtils.addDays(new Date(), 2)));
		assertTrue(details.isCredentialsNonExpired());
		user.setStrExtend4(day.format(DateUtils.addDays(new Date(), -1)));
		assertFalse(details.isCredentialsNonExpired());
		// A value that cannot be parsed as yyyy-MM-dd is taken as expired, not as never expiring.
		user.setStrExtend4("never");
		assertFalse(details.isCredentialsNonExpired());
	}

	public void testSessionAndHeaderBeans() {
		// logIn answers the warehouse, and every session value below is expected to be WEB-B1
		// (login name and warehouse code alike).
		Warehouse warehouse = logIn("WEB-B1");
		assertEquals("WEB-B1", ((BaseParamBean) bean("userSession")).getServerGlobalParamValue());
		assertEquals("WEB-B1", ((BaseParamBean) bean("userSession")).getClientGlobalParamValue());
		// The server side holds the Warehouse instance itself, while the client side gets only its
		// id.
		assertSame(warehouse, ((BaseParamBean) bean("warehouseSession")).getServerGlobalParamValue());
		assertEquals(warehouse.getId(), ((BaseParamBean) bean("warehouseSession")).getClientGlobalParamValue());
		assertEquals("WEB-B1", ((BaseParamBean) bean("warehouseCodeSession")).getServerGlobalParamValue());
		assertEquals("RECEIVE", ((BaseParamBean) bean("receivingLocationTypeParam")).getClientGlobalParamValue());
		assertEquals("WEB-B1", ((ClientDisplayInfo) bean("currentUserSession")).getAllDisplayInfo());
		assertEquals("User: WEB-B1", ((ClientDisplayInfo) bean("userInfoInClient")).getAllDisplayInfo());
		assertEquals("Warehouse: WEB-B1", ((ClientDisplayInfo) bean("warehouseInfoInClient")).getAllDisplayInfo());
	}

	// Each row (column 0 = item id) gets the item's tracked lot attributes C1, C2, C3, D1, N1
	@SuppressWarnings("unchecked")
	public void testLotInfoInterceptor() {
		// The item and its lot rule must be committed before the interceptor runs, so they are
		// stored inside one transaction and the item is returned from it.
		Item item = inTransaction(s -> {
			LotRule rule = EntityFactory.getEntity(LotRule.class);
			rule.setCode("WEB-I1");
			rule.setName("WEB-I1");
			LotRuleComponent tracked = new LotRuleComponent();
			tracked.setTrackPropC1(true);
			tracked.setTrackPropD1(true);
			rule.setLotRuleComponent(tracked);
			commonDao.store(rule);
			Structure owner = EntityFactory.getEntity(Structure.class);
			owner.setCode("WEB-I1");
			owner.setName("WEB-I1");
			commonDao.store(owner);
			Item i = EntityFactory.getEntity(Item.class);
			i.setCode("WEB-I1");
			i.setName("WEB-I1");
			// The item needs an owner, so a Structure is stored first and set as its company.
			i.setCompany(owner);
			i.setLotRule(rule);
			commonDao.store(i);
			return i;
		});
		TableConfig table = new TableConfig();
		RowData row = new RowData();
		row.addColumnValue(item.getId());
		table.getTableRows().add(row);
		((AfterReturnIntercepter<TableConfig>) bean("lotInfoInterceptor")).afterReturn(table);
		// Only C1 and D1 are tracked, so in the order C1, C2, C3, D1, N1 the list added as column
		// 1 reads true, false, false, true, false.
		assertEquals(Arrays.asList(true, false, false, true, false), row.getColumnValue(1));
	}

	/** Reads the adapter context the loader made. */
	static class AdapterLoader extends ContextLoader {
		/**
		 * Exposes the loader's protected applicationContext so the test can reach the context
		 * createApplicationContext built.
		 */
		ApplicationContext context() {
			return applicationContext;
		}
	}

	// The adapter context's parent is the program's running context, which closing the adapter leaves open
	public void testAdapterContext() {
		AdapterLoader loader = new AdapterLoader();
		loader.createApplicationContext();
		// Getting the very same instance shows that the adapter context takes warehouseManager
		// from its parent rather than defining a new one.
		assertSame(bean("warehouseManager"), loader.context().getBean("warehouseManager"));
		loader.closeApplicationContext();
		// This is the web application context registered in WebTestCase.setUp, read through
		// Spring's own ContextLoader, not the program's.
		assertTrue(((ConfigurableApplicationContext) org.springframework.web.context.ContextLoader.getCurrentWebApplicationContext()).isActive());
	}

	public void testPickingAllocateAction() {
		assertTrue(bean("pickingAllocateAction") instanceof PickingAllocateAction);
	}

	public void testFormatters() {
		// incDecFormatter maps "1" to Increase and "0" to Decrease.
		assertEquals("Increase", format("incDecFormatter", null, "1", null));
		assertEquals("Decrease", format("incDecFormatter", null, "0", null));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Age counts today as day one: two days back gives 2 + 1 = 3, today gives 1, and an
		// unparsable date gives "-".
		assertEquals("3", format("inventoryAgeFormatter", null, day.format(DateUtils.addDays(new Date(), -2)), null));
		assertEquals("1", format("inventoryAgeFormatter", null, new Date(), null));
		assertEquals("-", format("inventoryAgeFormatter", null, "never", null));
		List<String> lots = Arrays.asList("x", "A", "", "-", "B", "y");
		// "1,4" selects indexes 1 and 4 of the row, "A" and "B", joined by "/". "2,3" selects ""
		// and "-", which leaves nothing to show and so gives "-".
		assertEquals("A/B", format("lotInforFormatter", "1,4", null, lots));
		assertEquals("A/B", format("newLotInforFormatter", "1,4", null, lots));
		assertEquals("-", format("lotInforFormatter", "2,3", null, lots));
		// With a lot value of "-", countInventoryLotFormatter gives "-" even though the selected
		// columns hold A and B.
		assertEquals("A/B", format("countInventoryLotFormatter", "1,4", "A", lots));
		assertEquals("-", format("countInventoryLotFormatter", "1,4", "-", lots));
		// packageFormatter reads columns 12, 13 and 14, so the row needs at least 15 entries; the
		// rest stay null.
		List<Object> row = Arrays.asList(new Object[15]);
		row.set(12, 1.5);
		row.set(13, 2);
		row.set(14, 3);
		assertEquals("1.5×2×3", format("packageFormatter", null, null, row));
		// A nonzero count gives one text, while 0 and null both give the other.
		assertEquals("已授权", format("reportFileIsInvokeFormatter", null, 2L, null));
		assertEquals("未授权", format("reportFileIsInvokeFormatter", null, 0L, null));
		assertEquals("未授权", format("reportFileIsInvokeFormatter", null, null, null));
		assertEquals("Yes", format("wwBooleanFormatter", null, true, null));
		// A null value with empty property info gives "-".
		assertEquals("-", format("wwBooleanFormatter", "", null, null));
	}

	/**
	 * Each formatter gets the model type "origen" and the locale "zh_CN", the same values a login
	 * stores in the session.
	 */
	@SuppressWarnings("rawtypes")
	private String format(String formatter, String propertyInfo, Object value, List row) {
		return ((Formatter) bean(formatter)).format(propertyInfo, value, row, "origen", "zh_CN");
	}
}
