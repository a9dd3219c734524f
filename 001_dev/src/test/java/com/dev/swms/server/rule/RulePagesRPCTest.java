package com.dev.swms.server.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.servlet.RPCServlet;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.client.ui.page.DisplayEntity;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.rule.PickItemRuleManager;
import com.dev.swms.server.service.rule.PutRackRuleManager;

/**
 * The calls the put-away and pick rule pages (client/ui/page) make, through the RPC servlet's dispatch as the GWT
 * servlet makes them: the owners' tree, an owner's bill types, the rules of a node, and the delete of rules.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RulePagesRPCTest extends WMSTestCase {

	private Structure company;

	private BillType billType;

	private Position position;

	/** Logs in on a new warehouse; an owner of its own (made after the warehouse, so without default rules) with one bill type. */
	private void fixture(final String code) {
		final Warehouse warehouse = logIn(code);
		UserHolder.getUser().setLocale("zh_CN");
		inTransaction(s -> {
			company = EntityFactory.getEntity(Structure.class);
			company.setCode(code);
			company.setName(code);
			company.setDisabled(false);
			company.setBeCompany(true);
			commonDao.store(company);
			billType = EntityFactory.getEntity(BillType.class);
			billType.setCompany(company);
			billType.setCode(code + "-BT");
			billType.setName(code + "-BT");
			commonDao.store(billType);
			// The one position every rule of the fixture uses; the grid shows its name.
			position = position(warehouse);
			return null;
		});
	}

	private Map call(String bean, String method, Map params) {
		// The servlet's own dispatch, called directly with no request.
		return RPCServlet.dispatch(applicationContext, bean, method, params);
	}

	private Map param(String key, Object value) {
		Map params = new HashMap();
		params.put(key, value);
		return params;
	}

	private List<DisplayEntity> rules(String bean, CustomEntity node) {
		return (List<DisplayEntity>) call(bean, "getPutRackRules", param("nodeObj", node)).get("result");
	}

	private List<Long> ruleIds(String bean, CustomEntity node) {
		List<Long> ids = new ArrayList<Long>();
		for (DisplayEntity rule : rules(bean, node)) {
			ids.add(rule.getId());
		}
		return ids;
	}

	/**
	 * The page's calls on the rules of the fixture's owner: companyRule (no bill type, sort 1), billTypeRule (sort 2)
	 * and defaultRule (no owner, no bill type).
	 */
	private void assertPage(String bean, String deleteMethod, String pageType, Class<? extends Entity> ruleClass,
			final Long companyRule, Long billTypeRule, final Long defaultRule) {
		// the tree: a node per owner having rules in the warehouse
		CustomEntity owner = null;
		// The tree call takes no parameters.
		for (CustomEntity node : (List<CustomEntity>) call(bean, "getPutRackRuleByWareHouseId", null).get("result")) {
			if (company.getId().equals(node.getId())) {
				owner = node;
			}
		}
		assertNotNull(owner);
		assertEquals(1, owner.getType());
		assertEquals(company.getId(), owner.getCompanyId());
		// The node's name is the company's name followed by a fixed suffix.
		assertTrue(owner.getName(), owner.getName().contains(company.getName() + "策略"));

		// the owner's bill types having rules, then the node of its rules without bill type
		List<CustomEntity> billTypes = (List<CustomEntity>) call(bean, "getBillTypeByCompanyId",
				param("id", company.getId())).get("billTypes");
		// Only the bill type having rules is listed, followed by one node for the rules without a
		// bill type.
		assertEquals(2, billTypes.size());
		CustomEntity byBillType = billTypes.get(0);
		assertEquals(2, byBillType.getType());
		assertEquals(billType.getId(), byBillType.getId());
		assertEquals(billType.getId(), byBillType.getBillTypeId());
		assertEquals(company.getId(), byBillType.getCompanyId());
		CustomEntity noBillType = billTypes.get(1);
		// A null id marks the node for the owner's rules that have no bill type.
		assertNull(noBillType.getId());
		assertEquals(company.getId(), noBillType.getCompanyId());

		// the grid of each node
		assertEquals(Arrays.asList(companyRule, billTypeRule), ruleIds(bean, owner));
		assertEquals(Arrays.asList(billTypeRule), ruleIds(bean, byBillType));
		assertEquals(Arrays.asList(companyRule), ruleIds(bean, noBillType));
		assertEquals(Arrays.asList(defaultRule), ruleIds(bean, new CustomEntity()));
		DisplayEntity shown = rules(bean, owner).get(0);
		// The left text starts with the sort index.
		assertTrue(shown.getLeftDis(), shown.getLeftDis().startsWith("1."));
		assertEquals(position.getName(), shown.getPosition());

		// delete of the selected rows
		Map params = param("pageType", pageType);
		// Rules of the owner's node and of the default node go in one call, as a modifiable
		// ArrayList rather than the fixed-size list view.
		params.put("ids", new ArrayList<Long>(Arrays.asList(companyRule, defaultRule)));
		// The delete is expected to return no result.
		assertNull(call(bean, deleteMethod, params).get(RPCServlet.RESULT));
		assertEquals(Arrays.asList(billTypeRule), ruleIds(bean, owner));
		assertTrue(ruleIds(bean, new CustomEntity()).isEmpty());
		assertNull(load(ruleClass, companyRule));
		assertNull(load(ruleClass, defaultRule));
		assertNotNull(load(ruleClass, billTypeRule));
	}

	private Long putRule(int sortIndex, Structure company, BillType billType) {
		PutRackRule rule = EntityFactory.getEntity(PutRackRule.class);
		rule.setSortIndex(sortIndex);
		rule.setCompany(company);
		rule.setBillType(billType);
		rule.setPosition(position);
		rule.setPutMethod("STORE_EMPTY_PICK");
		((PutRackRuleManager) bean("putRackRuleManager")).storePurRackRule(rule, null);
		return rule.getId();
	}

	private Long pickRule(int sortIndex, Structure company, BillType billType) {
		PickItemRule rule = EntityFactory.getEntity(PickItemRule.class);
		rule.setSortIndex(sortIndex);
		rule.setCompany(company);
		rule.setBillType(billType);
		rule.setPosition(position);
		rule.setPickMethod("PICK_STORE");
		((PickItemRuleManager) bean("pickItemRuleManager")).storePickItemRule(rule);
		return rule.getId();
	}

	public void testPutRackRulePage() {
		fixture("RPG-PUT");
		// Arguments are evaluated left to right, so the rules are stored with sort 1, 2, 3 before
		// the page is checked.
		assertPage("putRackRuleManager", "deletePutRackRule", "put", PutRackRule.class, putRule(1, company, null),
				putRule(2, company, billType), putRule(3, null, null));
	}

	public void testPickItemRulePage() {
		fixture("RPG-PICK");
		assertPage("pickItemRuleManager", "deletePickItemRule", "pick", PickItemRule.class, pickRule(1, company, null),
				pickRule(2, company, billType), pickRule(3, null, null));
	}
}
