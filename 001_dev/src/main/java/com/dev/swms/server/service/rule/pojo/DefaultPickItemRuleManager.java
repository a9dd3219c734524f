/*
 * Stores, deletes and browses pick item rules for the warehouse held by WarehouseHolder. Storing
 * validates the rule and normalizes blank type fields. A new rule is inserted; an edited one has
 * its fields copied onto the persistent rule loaded by id. The browse methods build a two-level
 * tree of CustomEntity nodes: company nodes are type 1 and bill type nodes are type 2.
 * getPutRackRules uses a node's type, id and companyId to choose one of five named queries, then
 * turns each rule into a DisplayEntity row.
 */
package com.dev.swms.server.service.rule.pojo;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.client.ui.page.DisplayEntity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.service.rule.PickItemRuleManager;
import com.dev.swms.server.tools.format.Format;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPickItemRuleManager extends DefaultBaseManager implements
		PickItemRuleManager {

	@Override
	public void storePickItemRule(PickItemRule pickItemRule) {
		// Since && binds tighter than ||, this reads as "position set or pick location set". A
		// reference with id 0 counts as unset.
		if (pickItemRule.getPosition() != null
				&& pickItemRule.getPosition().getId() != 0
				|| pickItemRule.getPickLocation() != null
				&& pickItemRule.getPickLocation().getId() != 0) {
			// a pick location takes precedence over a position
			if (pickItemRule.getPosition() != null
					&& pickItemRule.getPosition().getId() != 0
					&& pickItemRule.getPickLocation() != null
					&& pickItemRule.getPickLocation().getId() != 0)
				pickItemRule.setPosition(null);
		} else {
			// Thrown when the rule has neither a position nor a pick location.
			throw new BusinessException(
					"PickItemRule.no.StowageAndDefaultLocation");
		}
		// Blank item type fields are stored as null.
		if (pickItemRule.getItemBigType() == null
				|| pickItemRule.getItemBigType().equals(""))
			pickItemRule.setItemBigType(null);

		if (pickItemRule.getItemMiddleType() == null
				|| pickItemRule.getItemMiddleType().equals(""))
			pickItemRule.setItemMiddleType(null);

		if (pickItemRule.getItemLittleType() == null
				|| pickItemRule.getItemLittleType().equals(""))
			pickItemRule.setItemLittleType(null);
		if (pickItemRule.getItemPickType() == null
				|| pickItemRule.getItemPickType().equals(""))
			pickItemRule.setItemPickType(null);
		// Unlike the type fields above, a null or empty abcType becomes "", so abcType is never
		// null after this.
		if (pickItemRule.getAbcType() == null
				|| pickItemRule.getAbcType().equals(""))
			pickItemRule.setAbcType("");
		// The warehouse is always overwritten with the current one, whatever the form sent.
		pickItemRule.setWarehouse(WarehouseHolder.getWarehouse());

		// New rules go through the base store. An existing rule is rebuilt from its persistent
		// copy and saved straight through commonDao.
		if (pickItemRule.isNew()) {
			store(pickItemRule);
		} else {
			pickItemRule = mdfPickItemRuleForUpdate(pickItemRule);
			commonDao.store(pickItemRule);
		}
	}

	/**
	 * Reads every editable value from the submitted rule before the variable is reassigned to the
	 * entity loaded by id. A reference that is null or has id 0 becomes null on the loaded rule;
	 * any other is reloaded by its id. Fields not copied here keep their stored values, including
	 * the warehouse stamped by storePickItemRule.
	 */
	private PickItemRule mdfPickItemRuleForUpdate(PickItemRule pickItemRule) {
		int sortIndex = pickItemRule.getSortIndex();
		Structure company = null;
		if (pickItemRule.getCompany() != null
				&& pickItemRule.getCompany().getId() != 0) {
			company = (Structure) commonDao.load(Structure.class, pickItemRule
					.getCompany().getId());
		}
		BillType billType = null;
		if (pickItemRule.getBillType() != null
				&& pickItemRule.getBillType().getId() != 0) {
			billType = (BillType) commonDao.load(BillType.class, pickItemRule
					.getBillType().getId());
		}
		String pickType = pickItemRule.getItemPickType();
		Item item = null;
		if (pickItemRule.getItem() != null
				&& pickItemRule.getItem().getId() != 0) {
			item = (Item) commonDao.load(Item.class, pickItemRule.getItem()
					.getId());
		}
		int packingLineNo = pickItemRule.getPackageLineNo();
		Position position = null;
		if (pickItemRule.getPosition() != null
				&& pickItemRule.getPosition().getId() != 0) {
			position = (Position) commonDao.load(Position.class, pickItemRule
					.getPosition().getId());
		}
		Location location = null;
		if (pickItemRule.getPickLocation() != null
				&& pickItemRule.getPickLocation().getId() != 0) {
			location = (Location) commonDao.load(Location.class, pickItemRule
					.getPickLocation().getId());
		}

		double minQty = pickItemRule.getMinQty();
		double maxQty = pickItemRule.getMaxQty();

		String abcType = pickItemRule.getAbcType();

		String pickMethod = pickItemRule.getPickMethod();
		String bigType = pickItemRule.getItemBigType();
		String middleType = pickItemRule.getItemMiddleType();
		String smallType = pickItemRule.getItemLittleType();
		if (abcType == null)
			abcType = "";
		// From here the variable points at the persistent rule, so all the values above must
		// already be captured.
		pickItemRule = (PickItemRule) commonDao.load(PickItemRule.class,
				pickItemRule.getId());
		pickItemRule.setSortIndex(sortIndex);
		pickItemRule.setCompany(company);
		pickItemRule.setBillType(billType);
		pickItemRule.setItemPickType(pickType);
		pickItemRule.setItemBigType(bigType);
		pickItemRule.setItemMiddleType(middleType);
		pickItemRule.setItemLittleType(smallType);
		pickItemRule.setItem(item);
		pickItemRule.setPackageLineNo(packingLineNo);
		pickItemRule.setPosition(position);
		pickItemRule.setPickLocation(location);
		pickItemRule.setMinQty(minQty);
		pickItemRule.setMaxQty(maxQty);
		pickItemRule.setAbcType(abcType);
		pickItemRule.setPickMethod(pickMethod);
		return pickItemRule;
	}

	/**
	 * Loads and deletes each id in turn. An empty list deletes nothing.
	 */
	@Override
	public void deletePickItemRule(List<Long> ids) {
		for (Long id : ids) {
			PickItemRule pickItemRule = (PickItemRule) commonDao.load(
					PickItemRule.class, id);
			delete(pickItemRule);
		}
	}

	/**
	 * Ignores param. The named query returns companies. A null entry becomes the default node with
	 * a null id and companyId. Each node's label is the name plus a fixed suffix, wrapped in a
	 * black font tag, and each node gets a fresh Math.random() value.
	 */
	@Override
	public Map getPutRackRuleByWareHouseId(Map param) {
		Map result = new HashMap();
		List<CustomEntity> results = new ArrayList<CustomEntity>();

		Long id = WarehouseHolder.getWarehouse().getId();
		List<Structure> orgs = commonDao.findByNamedQuery(
				"getPickItemRuleByWareHouseId", new String[] { "warehouseId" },
				new Object[] { id });
		for (Structure org : orgs) {
			CustomEntity en = new CustomEntity();
			if (org != null) {
				en.setId(org.getId());
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { org.getName() + "策略" }));
				en.setCompanyId(org.getId());
				en.setType(1);
				en.setRandomNum(Math.random());
				results.add(en);
			} else {
				en.setId(null);
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { "默认客户策略" }));
				en.setCompanyId(null);
				en.setType(1);
				en.setRandomNum(Math.random());
				results.add(en);
			}

		}
		result.put("result", results);

		return result;
	}

	/**
	 * Reads the company id from the "id" key. A null id selects the query for rules without a
	 * company. Each named bill type becomes a type 2 node carrying that company id.
	 */
	@Override
	public Map getBillTypeByCompanyId(Map param) {
		Long companyId = (Long) param.get("id");
		Map result = new HashMap();
		List<CustomEntity> results = new ArrayList<CustomEntity>();

		Long id = WarehouseHolder.getWarehouse().getId();
		List<BillType> bts = new ArrayList<BillType>();
		if (companyId != null)
			bts = commonDao.findByNamedQuery("getPickItemRuleByCompanyId",
					new String[] { "warehouseId", "companyId" }, new Object[] {
							id, companyId });
		else
			bts = commonDao.findByNamedQuery("getPickItemRuleByCompanyIdNull",
					new String[] { "warehouseId" }, new Object[] { id });

		// the default bill type node is appended after all named ones
		CustomEntity tempen = new CustomEntity();
		for (BillType bt : bts) {
			CustomEntity en = new CustomEntity();
			if (bt != null) {
				en.setId(bt.getId());
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { bt.getName() + "策略" }));
				en.setCompanyId(companyId);
				en.setBillTypeId(bt.getId());
				en.setType(2);
				en.setRandomNum(Math.random());
				results.add(en);
			} else {
				en.setId(null);
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { "默认订单类型策略" }));
				en.setCompanyId(companyId);
				en.setBillTypeId(null);
				en.setType(2);
				en.setRandomNum(Math.random());
				tempen = en;
			}
		}
		// tempen is never null. Its name is set only when a null entry was seen, so without one no
		// default node is added.
		if (tempen != null && tempen.getName() != null)
			results.add(tempen);
		result.put("billTypes", results);
		return result;
	}

	/**
	 * Expects a CustomEntity under "nodeObj". Each matching rule becomes a row holding its id, a
	 * description built against the node, the pick location code and the position name when
	 * present.
	 */
	@Override
	public Map getPutRackRules(Map param) {
		Map result = new HashMap();
		CustomEntity nodeObj = (CustomEntity) param.get("nodeObj");
		List<PickItemRule> rules = getRulesByObj(nodeObj);
		List<DisplayEntity> des = new ArrayList<DisplayEntity>();
		for (PickItemRule rule : rules) {
			DisplayEntity de = new DisplayEntity();
			de.setId(rule.getId());
			de.setLeftDis(rule.toStringForDis(nodeObj));
			if (rule.getPickLocation() != null)
				de.setDefaultLocation(rule.getPickLocation().getCode());
			if (rule.getPosition() != null)
				de.setPosition(rule.getPosition().getName());

			// A rule with an empty pick method leaves the method column unset. Otherwise the label
			// is looked up under "PickMethod." plus the method in the user's locale: method "A"
			// uses key "PickMethod.A".
			if (!StringUtils.isEmpty(rule.getPickMethod())) {
				if (StringUtils.isEmpty(rule.getPickMethod()))
					de.setMothed("");
				else
					de.setMothed(LocalizedMessage.getLocalizedMessage("PickMethod." + rule.getPickMethod(),
							UserHolder.getReferenceModel(), UserHolder
									.getUser().getLocale().toString()));
			}

			des.add(de);
		}

		result.put("result", des);
		return result;
	}

	/**
	 * For a type 1 node, a null id means rules without a company; otherwise the id is the company
	 * id. For other types the id is the bill type id. For example, {type 2, id null, companyId 7}
	 * runs getPickItemRuleForBillTypeNull with companyId 7. {type 2, id null, companyId null} runs
	 * getPickItemRuleForAllNull.
	 */
	@SuppressWarnings("unchecked")
	private List<PickItemRule> getRulesByObj(CustomEntity nodeObj) {
		Long id = WarehouseHolder.getWarehouse().getId();
		List<PickItemRule> rules = new ArrayList<PickItemRule>();
		if (nodeObj.getType() == 1) {
			if (nodeObj.getId() == null)
				rules = commonDao.findByNamedQuery(
						"getPickItemRuleForCompanyNull",
						new String[] { "warehouseId" },
						new Object[] { id });
			else
				rules = commonDao.findByNamedQuery(
						"getPickItemRuleForCompany", new String[] {
								"warehouseId", "companyId" }, new Object[] {
								id, nodeObj.getId() });
		} else {
			if (nodeObj.getId() == null) {
				if (nodeObj.getCompanyId() == null)
					rules = commonDao
							.findByNamedQuery("getPickItemRuleForAllNull",
									new String[] { "warehouseId" },
									new Object[] { id });
				else
					rules = commonDao.findByNamedQuery(
							"getPickItemRuleForBillTypeNull", new String[] {
									"warehouseId", "companyId" }, new Object[] {
									id, nodeObj.getCompanyId() });
			} else
				rules = commonDao.findByNamedQuery(
						"getPickItemRuleForBillType", new String[] {
								"warehouseId", "companyId", "billTypeId" },
						new Object[] { id, nodeObj.getCompanyId(),
								nodeObj.getId() });
		}
		return rules;
	}

	/**
	 * Reads the id list from the "ids" key and delegates. A missing key gives null, and the loop
	 * in the list variant then throws a NullPointerException.
	 */
	@Override
	public void deletePickItemRule(Map params) {
		@SuppressWarnings("unchecked")
		List<Long> ids = (List<Long>) params.get("ids");
		deletePickItemRule(ids);
	}

}
