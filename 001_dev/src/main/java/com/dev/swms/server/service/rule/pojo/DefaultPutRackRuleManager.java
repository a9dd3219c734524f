/*
 * Manages putaway rack rules for the current warehouse: saving new or edited rules, deleting them
 * by id, and building node and row data for a drill-down display. storePurRackRule validates and
 * normalizes a submitted rule and stamps it with the warehouse. A new rule is stored directly; for
 * an existing rule, the submitted values are copied onto a freshly loaded persistent rule before
 * it is stored. The query methods form three levels: getPutRackRuleByWareHouseId builds owner
 * nodes (type 1), getBillTypeByCompanyId builds bill-type nodes (type 2) under an owner, and
 * getPutRackRules turns a chosen node into rule rows through getRulesByObj. Every lookup is scoped
 * by the warehouse id from WarehouseHolder.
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
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.rule.PutRackRuleManager;
import com.dev.swms.server.tools.format.Format;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPutRackRuleManager extends DefaultBaseManager implements
		PutRackRuleManager {
	/**
	 * A null reference and a reference with id 0 both count as absent. The LP argument is only
	 * tested for null or empty; a non-empty value leaves the rule's own LP flag unchanged.
	 */
	@Override
	public void storePurRackRule(PutRackRule putRackRule, String LP) {

		// 定位位置和定位库位不能都为空
		if ((putRackRule.getPosition() == null || putRackRule.getPosition()
				.getId() == 0L)
				&& (putRackRule.getDefaultLocation() == null || putRackRule
						.getDefaultLocation().getId() == 0L)) {
			// Rejects the rule when neither a position nor a default location is given.
			throw new BusinessException(
					"PutRackRule.no.StowageAndDefaultLocation");
		}
		// 当定位库位，定位位置都合适的时候，定位位置失效
		if (putRackRule.getPosition() != null
				&& putRackRule.getPosition().getId() != 0L
				&& putRackRule.getDefaultLocation() != null
				&& putRackRule.getDefaultLocation().getId() != 0L) {
			// The default location takes precedence, so with position id 5 and location id 9 only
			// the location is kept.
			putRackRule.setPosition(null);
		}
		// 当定位库位，定位货侧面位置都合适的时候，定位货侧面位置失效
		if (putRackRule.getVerticalPosition() != null
				&& putRackRule.getVerticalPosition().getId() != 0L
				&& putRackRule.getDefaultLocation() != null
				&& putRackRule.getDefaultLocation().getId() != 0L) {
			// The same precedence applies to the vertical position, which is dropped whenever a
			// default location is set.
			putRackRule.setVerticalPosition(null);
		}
		// LP
		if (LP == null || LP.equals("")) {
			// Blank LP input clears the rule's Boolean LP flag.
			putRackRule.setLP(null);
		}
		// 批次
		if (putRackRule.getLotInfo() != null) {
			// Lot info is formatted here, before the new-rule path stores it or the update path
			// copies it onto the loaded rule.
			putRackRule.getLotInfo().format();
		}

		// 质量状况，物料大类，物料中类，物料小类，物料上架状态为空串时置空
		if ("".equals(putRackRule.getQualityCode())) {
			putRackRule.setQualityCode(null);
		}
		if ("".equals(putRackRule.getItemBigType())) {
			putRackRule.setItemBigType(null);
		}
		if ("".equals(putRackRule.getItemMiddleType())) {
			putRackRule.setItemMiddleType(null);
		}
		if ("".equals(putRackRule.getItemLittleType())) {
			putRackRule.setItemLittleType(null);
		}
		if ("".equals(putRackRule.getItemPutawayType())) {
			putRackRule.setItemPutawayType(null);
		}
		// ABC type is mapped the other way, from null to empty string, matching the mapping in
		// mdfPurRackRuleForUpdate.
		if (putRackRule.getAbcType() == null
				|| "".equals(putRackRule.getAbcType())) {
			putRackRule.setAbcType("");
		}

		// On the update path this warehouse is not copied onto the loaded rule, which keeps its
		// stored warehouse.
		putRackRule.setWarehouse(WarehouseHolder.getWarehouse());
		// Only new rules are passed to store; existing ones go through the load-and-copy path
		// below.
		if (putRackRule.isNew()) {
			// 设置批次属性LC1
			if (putRackRule.getLotInfo() != null
					&& putRackRule.getLotInfo().getPropL1() != null
					&& putRackRule.getLotInfo().getPropL1() != 0L) {
				// The propL1 id is resolved to a Structure, and its name is cached in propLC1.
				Structure supplier = (Structure) this.commonDao.load(
						Structure.class, putRackRule.getLotInfo().getPropL1());
				LotInfo lotInfo = putRackRule.getLotInfo();
				lotInfo.setPropLC1(supplier.getName());
			}
			store(putRackRule);
		} else {
			// Returns the loaded rule with the submitted values applied, which commonDao.store
			// then saves.
			PutRackRule oldRule = mdfPurRackRuleForUpdate(putRackRule);
			commonDao.store(oldRule);
		}
	}

	/**
	 * 修改时的上架规则
	 */
	private PutRackRule mdfPurRackRuleForUpdate(PutRackRule putRackRule) {
		// 归类
		int sortIndex = putRackRule.getSortIndex();

		// Each reference field becomes null when it is absent or has id 0; otherwise it is
		// reloaded by id, so the saved rule points at loaded entities rather than submitted stubs.
		Structure company = null;
		if (putRackRule.getCompany() != null
				&& putRackRule.getCompany().getId() != 0L) {
			company = (Structure) this.commonDao.load(Structure.class,
					putRackRule.getCompany().getId());
		}

		BillType billType = null;
		if (putRackRule.getBillType() != null
				&& putRackRule.getBillType().getId() != 0L) {
			billType = (BillType) this.commonDao.load(BillType.class,
					putRackRule.getBillType().getId());
		}

		String itemPutawayType = putRackRule.getItemPutawayType();

		Item item = null;
		if (putRackRule.getItem() != null
				&& putRackRule.getItem().getId() != 0L) {
			item = (Item) this.commonDao.load(Item.class, putRackRule.getItem()
					.getId());
		}
		// 包装行号
		int packageLineNo = putRackRule.getPackageLineNo();
		// 4. ABC分类
		String abcType = (putRackRule.getAbcType() == null ? "" : putRackRule
				.getAbcType());
		// 5. LP搜索
		Boolean LP = putRackRule.getLP();

		// 6.垂直移动
		Boolean verticalAutoMove = putRackRule.getVerticalAutoMove();
		// 7.批次属性
		LotInfo lotInfo = putRackRule.getLotInfo();
		// 供应商名字
		if (putRackRule.getLotInfo() != null
				&& putRackRule.getLotInfo().getPropL1() != null
				&& putRackRule.getLotInfo().getPropL1() != 0L) {
			// Same supplier-name lookup as for new rules, applied to the submitted lot info before
			// it is copied.
			Structure supplier = (Structure) this.commonDao.load(
					Structure.class, putRackRule.getLotInfo().getPropL1());
			lotInfo.setPropLC1(supplier.getName());
		}
		// 8.定位位置
		Position position = null;
		if (putRackRule.getPosition() != null
				&& putRackRule.getPosition().getId() != 0L) {
			position = (Position) this.commonDao.load(Position.class,
					putRackRule.getPosition().getId());
		}
		// 8.定位货侧面位置
		Position verticalPosition = null;
		if (putRackRule.getVerticalPosition() != null
				&& putRackRule.getVerticalPosition().getId() != 0L) {
			verticalPosition = (Position) this.commonDao.load(Position.class,
					putRackRule.getVerticalPosition().getId());
		}
		// 11.优先定位方式
		String putMethod = putRackRule.getPutMethod();
		// 9.推荐库位
		Location defaultLocation = null;
		if (putRackRule.getDefaultLocation() != null
				&& putRackRule.getDefaultLocation().getId() != 0L) {
			defaultLocation = (Location) this.commonDao.load(Location.class,
					putRackRule.getDefaultLocation().getId());
		}

		// Every submitted value is read into a local first, because the parameter is reassigned
		// below to the rule loaded from storage; later reads through it would return stored
		// values.
		double minQty = putRackRule.getMinQty();

		double maxQty = putRackRule.getMaxQty();

		// 12. 质量状况
		String qualityCode = putRackRule.getQualityCode();

		// 13.物料大类
		String itemBigType = putRackRule.getItemBigType();

		// 14. 物料中类
		String itemMiddleType = putRackRule.getItemMiddleType();

		// 15. 物料小类
		String itemLittleType = putRackRule.getItemLittleType();

		// 加载putRackRule
		putRackRule = (PutRackRule) this.commonDao.load(PutRackRule.class,
				putRackRule.getId());

		// 归类
		putRackRule.setSortIndex(sortIndex);
		// 货主
		putRackRule.setCompany(company);
		// 订单类型
		putRackRule.setBillType(billType);
		// 上架状态
		putRackRule.setItemPutawayType(itemPutawayType);
		// 物料
		putRackRule.setItem(item);
		// 包装行号
		putRackRule.setPackageLineNo(packageLineNo);
		// lp
		putRackRule.setLP(LP);
		// The submitted LotInfo object itself is attached, including the supplier name set above.
		putRackRule.setLotInfo(lotInfo);

		// 定位位置
		putRackRule.setPosition(position);
		
		// 垂直移动
		putRackRule.setVerticalAutoMove(verticalAutoMove);
		
		// 垂直location
		putRackRule.setVerticalPosition(verticalPosition);
		
		// 优先定位方式
		putRackRule.setPutMethod(putMethod);
		// 定位库位
		putRackRule.setDefaultLocation(defaultLocation);
		// 最小库存
		putRackRule.setMinQty(minQty);
		// 最大库存
		putRackRule.setMaxQty(maxQty);
		// 质量状况
		putRackRule.setQualityCode(qualityCode);
		// 物料大类
		putRackRule.setItemBigType(itemBigType);
		// 物料中类
		putRackRule.setItemMiddleType(itemMiddleType);
		// 物料小类
		putRackRule.setItemLittleType(itemLittleType);
		// 设置ABC分类
		putRackRule.setAbcType(abcType);
		// Fields not copied above keep the values loaded from storage.
		return putRackRule;
	}

	/**
	 * Loads and deletes each id in turn; an empty list deletes nothing.
	 */
	@Override
	public void deletePutRackRule(List<Long> ids) {
		for (Long id : ids) {
			PutRackRule rule = (PutRackRule) this.commonDao.load(
					PutRackRule.class, id);
			this.delete(rule);
		}
	}



	/**
	 * The param map is not read. A null element in the query result stands for rules without an
	 * owner and becomes a default node with null id and companyId.
	 */
	@Override
	public Map getPutRackRuleByWareHouseId(Map param) {
		Map result = new HashMap();
		List<CustomEntity> results = new ArrayList();
		Long id = WarehouseHolder.getWarehouse().getId();
		List<Structure> orgs = this.commonDao.findByNamedQuery(
				"getPutRackRuleByWareHouseId", new String[] { "warehouseId" },
				new Object[] { id });
		for (Structure org : orgs) {
			CustomEntity en = new CustomEntity();
			if (org != null) {
				en.setId(org.getId());
				// The label is the owner name plus "策略", wrapped in a black 12px font tag for
				// display.
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { org.getName() + "策略" }));
				// For owner nodes, the id and companyId are the same owner id, and type 1 tells
				// getRulesByObj to use the owner queries.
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

	@Override
	public Map getBillTypeByCompanyId(Map param) {
		// A null id selects the query for rules without an owner.
		Long companyId = (Long) param.get("id");
		Map result = new HashMap();
		List<CustomEntity> results = new ArrayList();
		Long id = WarehouseHolder.getWarehouse().getId();
		List<BillType> bts = new ArrayList<BillType>();
		if (companyId != null) {
			bts = this.commonDao.findByNamedQuery("getPutRackRuleByCompanyId",
					new String[] { "warehouseId", "companyId" }, new Object[] {
							id, companyId });
		} else {
			bts = this.commonDao.findByNamedQuery(
					"getPutRackRuleByCompanyIdNull",
					new String[] { "warehouseId" }, new Object[] { id });
		}
		// tempen starts non-null with a null name, so the check below adds it only when a null
		// bill type appears. It is then added last, and if several nulls occur only the last one
		// is kept.
		CustomEntity tempen = new CustomEntity();
		for (BillType bt : bts) {
			CustomEntity en = new CustomEntity();
			if (bt != null) {
				en.setId(bt.getId());
				en.setName(Format
						.format("<font style='color:black;font:normal 12px tahoma,arial,helvetica;'>{0}</font> ",
								new String[] { bt.getName() + "策略" }));
				// Bill-type nodes carry the parent owner id so that getRulesByObj can filter by
				// both owner and bill type.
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
		if(tempen != null && tempen.getName() != null)
		{
			results.add(tempen);
		}
		result.put("billTypes", results);
		return result;
	}

	/**
	 * nodeObj must be a node built by the two methods above; each matching rule becomes one
	 * display row.
	 */
	@Override
	public Map getPutRackRules(Map param) {
		Map result = new HashMap();
		CustomEntity nodeObj = (CustomEntity) param.get("nodeObj");
		List<PutRackRule> rules = getRulesByObj(nodeObj);
		List<DisplayEntity> des = new ArrayList();
		for (PutRackRule rule : rules) {
			DisplayEntity de = new DisplayEntity();
			de.setId(rule.getId());
			// The left-hand text is produced by the rule itself, relative to the chosen node.
			de.setLeftDis(rule.toStringForDis(nodeObj));
			if (rule.getDefaultLocation() != null) {
				de.setDefaultLocation(rule.getDefaultLocation().getCode());
			}
			if (rule.getPosition() != null) {
				de.setPosition(rule.getPosition().getName());
			}
			if (!StringUtils.isEmpty(rule.getPutMethod())) {

				if (StringUtils.isEmpty(rule.getPutMethod())) {
					de.setMothed("");
				} else {
					// The method label is looked up under the key "PutMethod." followed by the
					// stored value, in the current user's locale.
					de.setMothed(LocalizedMessage.getLocalizedMessage("PutMethod." +  rule.getPutMethod(),
				UserHolder.getReferenceModel(), UserHolder.getUser().getLocale().toString()));
				}
			}
			des.add(de);
		}
		result.put("result", des);
		return result;
	}

	/**
	 * Picks one of five named queries. Type 1 with a null id gives rules without an owner; type 1
	 * with an id gives that owner's rules. Any other type with null id and null companyId gives
	 * getPutRackRuleForAllNull. With a null id and companyId 7, it gives the null-bill-type rules
	 * of owner 7. Otherwise it filters by owner and bill type.
	 */
	private List<PutRackRule> getRulesByObj(CustomEntity nodeObj) {
		Long id = WarehouseHolder.getWarehouse().getId();
		List<PutRackRule> rules = new ArrayList<PutRackRule>();
		if (nodeObj.getType() == 1) {
			if (nodeObj.getId() == null) {
				rules = this.commonDao.findByNamedQuery(
						"getPutRackRuleForCompanyNull",
						new String[] { "warehouseId" }, new Object[] { id });
			} else {
				rules = this.commonDao.findByNamedQuery("getPutRackRuleForCompany",
						new String[] { "warehouseId", "companyId" },
						new Object[] { id, nodeObj.getId() });
			}
		} else if (nodeObj.getId() == null) {
			if (nodeObj.getCompanyId() == null) {
				rules = this
						.commonDao.findByNamedQuery(
								"getPutRackRuleForAllNull",
								new String[] { "warehouseId" },
								new Object[] { id });
			} else {
				rules = this.commonDao.findByNamedQuery(
						"getPutRackRuleForBillTypeNull", new String[] {
								"warehouseId", "companyId" }, new Object[] { id,
								nodeObj.getCompanyId() });
			}
		} else {
			rules = this
					.commonDao.findByNamedQuery(
							"getPutRackRuleForBillType",
							new String[] { "warehouseId", "companyId",
									"billTypeId" }, new Object[] { id,
									nodeObj.getCompanyId(), nodeObj.getId() });
		}
		return rules;
	}

	@Override
	public void deletePutRackRule(Map params) {
		// The "ids" entry is cast to List<Long> without a check, and a missing entry yields null,
		// which fails when the loop iterates it.
		List<Long> ids = (List<Long>) params.get("ids");
		this.deletePutRackRule(ids);

	}
}
