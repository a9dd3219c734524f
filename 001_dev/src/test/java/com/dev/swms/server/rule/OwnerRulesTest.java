/*
 * Exercises RuleManager on rules kept per owner or customer in the logged-in warehouse: lot rules
 * and the guard against deleting one in use, ownership-transfer rules with item-pair details, gift
 * rules, and owner and customer work rules. Each test stores through the manager and then checks
 * persisted state with HQL, exists or a load in a fresh transaction, so the manager's own filling
 * of the warehouse and of the owner and customer links is what gets tested.
 */
package com.dev.swms.server.rule;

import java.util.Arrays;
import java.util.Collections;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.rules.CompanyTransRule;
import com.dev.swms.server.model.rules.CompanyTransRuleDetail;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.CustomerWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.model.rules.LotRuleComponent;
import com.dev.swms.server.model.rules.PresentSaleRule;
import com.dev.swms.server.service.rule.RuleManager;

/** Lot rules, ownership-transfer, gift, owner and customer work rules. */
public class OwnerRulesTest extends RuleTestCase {

	private RuleManager ruleManager;
	private Structure owner;

	protected void setUp() throws Exception {
		super.setUp();
		ruleManager = bean("ruleManager");
		owner = organization("O", true);
	}

	/**
	 * Stores a lot rule directly through commonDao, with code and name built from the fixture's
	 * code prefix and an empty component.
	 */
	private LotRule lotRule(final String suffix) {
		return inTransaction(s -> {
			LotRule rule = new LotRule();
			rule.setCode(code + "-" + suffix);
			rule.setName(code + "-" + suffix);
			rule.setLotRuleComponent(new LotRuleComponent());
			commonDao.store(rule);
			return rule;
		});
	}

	/** A lot rule no item uses is deleted; one in use stays, with a notice naming it. */
	public void testDeleteLotRules() {
		LotRule used = lotRule("U"), free = lotRule("F");
		Item item = EntityFactory.getEntity(Item.class);
		item.setCode(code + "-I");
		item.setName(code + "-I");
		item.setCompany(owner);
		item.setLotRule(used);
		storeItem(item, "EA");
		// Drains notices left over from storing the item, so the assertion below sees only those
		// raised by deleteLotRules.
		LocalizedMessage.drainMessages();

		// Both ids go in one call: the free rule is deleted even though the used one is refused.
		ruleManager.deleteLotRules(Arrays.asList(used.getId(), free.getId()));
		assertTrue(exists(LotRule.class, used.getId()));
		assertFalse(exists(LotRule.class, free.getId()));
		// Exactly one notice, the used rule's code followed by the in-use suffix; the free rule
		// adds none.
		assertEquals(Collections.singletonList(used.getCode() + " 的规则使用中;"), LocalizedMessage.drainMessages());
	}

	/** An ownership-transfer rule of this warehouse gets item pairs, loses one, then goes with the rest. */
	public void testCompanyTransRule() {
		CompanyTransRule rule = new CompanyTransRule();
		rule.setCompanyA(ref(Structure.class, owner.getId()));
		rule.setCompanyB(ref(Structure.class, organization("B", true).getId()));
		rule.setCanTrans(true);
		// The warehouse is not set on the rule; storing fills in the current one.
		ruleManager.storeCompanyTransRule(rule);
		assertEquals(warehouse.getId(), first("select r.warehouse.id from CompanyTransRule r where r.id = :p0", rule.getId()));

		CompanyTransRuleDetail[] details = new CompanyTransRuleDetail[2];
		for (int i = 0; i < 2; i++) {
			details[i] = new CompanyTransRuleDetail();
			details[i].setItemCode1("X" + i);
			details[i].setItemCode2("Y" + i);
			// Each detail is an item code pair, X0/Y0 then X1/Y1, added under the rule's id.
			ruleManager.storeCompanyTransRuleDetail(rule.getId(), details[i]);
		}
		String hql = "select count(d) from CompanyTransRuleDetail d where d.companyTransRule.id = :p0";
		assertEquals(Long.valueOf(2), first(hql, rule.getId()));
		// Deleting a detail takes the rule id as well as the detail ids.
		ruleManager.deleteCompanyTransRuleDetail(rule.getId(), Collections.singletonList(details[0].getId()));
		assertFalse(exists(CompanyTransRuleDetail.class, details[0].getId()));
		assertEquals(Long.valueOf(1), first(hql, rule.getId()));

		ruleManager.deleteCompanyTransRule(Collections.singletonList(rule.getId()));
		assertFalse(exists(CompanyTransRule.class, rule.getId()));
		// Deleting the rule also removes its remaining detail.
		assertFalse(exists(CompanyTransRuleDetail.class, details[1].getId()));
	}

	/** A gift rule of this warehouse with its quantities; delete. */
	public void testPresentSaleRule() {
		PresentSaleRule rule = new PresentSaleRule();
		rule.setCompany(ref(Structure.class, owner.getId()));
		rule.setItem(ref(Item.class, item("A", owner, null, null, null).getId()));
		Item gift = item("G", owner, null, null, null);
		rule.setPresentItem(ref(Item.class, gift.getId()));
		// The quantities are separate arguments: 10 is stored as quantity and 1 as presentQty.
		ruleManager.storePresentSaleRule(rule, 10d, 1d);
		assertEquals(Arrays.asList(warehouse.getId(), 10d, 1d, gift.getId()), Arrays.asList((Object[]) first(
				"select r.warehouse.id, r.quantity, r.presentQty, r.presentItem.id from PresentSaleRule r where r.id = :p0", rule.getId())));

		ruleManager.deletePresentSalrRules(Collections.singletonList(rule.getId()));
		assertFalse(exists(PresentSaleRule.class, rule.getId()));
	}

	/** An owner's and a customer's work rule are theirs in this warehouse (an unset lot rule stays empty); delete. */
	public void testCompanyAndCustomerWorkRules() {
		final Structure customer = organization("C", false);
		CompanyWorkRule companyRule = new CompanyWorkRule();
		companyRule.setCompany(ref(Structure.class, owner.getId()));
		// A reference with a null id; the saved rule's lot rule must come back null.
		companyRule.setLotRule(ref(LotRule.class, null));
		companyRule.setCompanyTurnOverMode("FEFO");
		ruleManager.saveCompanyWorkRule(companyRule);
		CustomerWorkRule customerRule = new CustomerWorkRule();
		customerRule.setCustomer(ref(Structure.class, customer.getId()));
		customerRule.setCustomerTurnOverMode("LIFO");
		ruleManager.saveCustomerWorkRule(customerRule);

		// Read in one transaction: the owner points to its work rule and carries its turnover mode
		// FEFO, and the customer points to its own rule.
		assertEquals(Arrays.asList(companyRule.getId(), null, "FEFO", customerRule.getId()), inTransaction(s -> {
			Structure o = commonDao.load(Structure.class, owner.getId());
			CompanyWorkRule found = o.getCompanyWorkRule();
			return Arrays.asList(found.getId(), found.getLotRule(), o.getCompanyTurnOverMode(),
					commonDao.load(Structure.class, customer.getId()).getCustomerWorkRule().getId());
		}));

		// Owner and customer work rules are deleted by separate calls, each taking a list of ids.
		ruleManager.deleteCompanyWorkRuls(Collections.singletonList(companyRule.getId()));
		ruleManager.deleteCustomerWorkRuls(Collections.singletonList(customerRule.getId()));
		assertFalse(exists(CompanyWorkRule.class, companyRule.getId()));
		assertFalse(exists(CustomerWorkRule.class, customerRule.getId()));
	}
}
