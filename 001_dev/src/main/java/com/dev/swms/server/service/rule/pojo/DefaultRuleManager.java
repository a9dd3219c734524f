/*
 * Creates, updates and deletes the warehouse's rule records (item storage, item supply, ABC count,
 * lot, company transport and its details, present sale, company and customer work, put-rack)
 * through the inherited commonDao and the base store/delete helpers. Saves of new records take the
 * warehouse from WarehouseHolder, so a current warehouse must be set before these methods run. ABC
 * classification works in two calls: analyzeAbcType ranks a company's storage rules by shipped
 * volume and writes abcCountType, then adjustAbcType copies that result into abcType.
 */
package com.dev.swms.server.service.rule.pojo;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemShipInfo;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.rules.AbcTypeCountRule;
import com.dev.swms.server.model.rules.CompanyTransRule;
import com.dev.swms.server.model.rules.CompanyTransRuleDetail;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.CustomerWorkRule;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.model.rules.PresentSaleRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.rule.RuleManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ReverseComparator;

public class DefaultRuleManager extends DefaultBaseManager implements RuleManager {


    @Override
    public void storeItemStorageRule(ItemStorageRule itemStorageRule) {
        // Only new rules are stamped with the current warehouse; an existing rule keeps the
        // warehouse it was first saved with.
        if (itemStorageRule.isNew()) {
            itemStorageRule.setWarehouse(WarehouseHolder.getWarehouse());
        }

        store(itemStorageRule);
    }

    @Override
    public void deleteItemStorageRules(List<Long> ids) {
        // All ids are loaded in one call and deleted together, with no usage check as in
        // deleteLotRules.
        commonDao.deleteAll(commonDao.loadAll(ItemStorageRule.class, ids.toArray(new Long[0])));
    }

    @Override
    public void deleteLotRules(List<Long> lotRuleIds) {
        // Codes of lot rules that are still in use accumulate here, so the other rules in the list
        // are still deleted and the caller gets one combined message.
        String errMsg = "";
        Long countItem = null;
        for (Long lotRuleId : lotRuleIds) {
            LotRule lotRule = (LotRule) load(LotRule.class, lotRuleId);
            // The named query returns the number of items referring to this lot rule; any count
            // above zero keeps the rule.
            countItem = (Long) commonDao.findByNamedQueryUniqueResult("getItemsByLotRule", new String[]{"lotRule"}, new Object[]{lotRule});

            if (countItem > 0) {
                // Each skipped rule adds its code, the fixed in-use text and a semicolon, so two
                // skipped codes give two entries in one string.
                errMsg += lotRule.getCode() + " 的规则使用中;";
            } else {
                delete(lotRule);
            }

        }
        // A message is added only when at least one rule was skipped.
        if (!"".equals(errMsg)) {
            LocalizedMessage.addLocalizedMessage(errMsg);
        }
    }

    @Override
    public void storeItemSupplyRule(ItemSupplyRule itemSupplyRule) {
        // Checked before the warehouse is set or anything is stored; equal values pass, while for
        // example min 10 and max 5 throws.
        if (itemSupplyRule.getMinReplenishment() > itemSupplyRule.getMaxReplenishment()) {
            throw new BusinessException("itemSupplyRule.quality.error");
        }
        if (itemSupplyRule.isNew()) {
            itemSupplyRule.setWarehouse(WarehouseHolder.getWarehouse());
        }

        store(itemSupplyRule);
    }

    @Override
    public void deleteItemSupplyRules(List<Long> ids) {
        commonDao.deleteAll(commonDao.loadAll(ItemSupplyRule.class, ids.toArray(new Long[0])));
    }

    @Override
    public void setItemStorageType(List<Long> itemStorageRuleIds, String referTo, String method, String type) {
        ItemStorageRule rule = null;
        for (Long id : itemStorageRuleIds) {
            rule = (ItemStorageRule) commonDao.load(ItemStorageRule.class, id);
            if ("ItemClass1".equals(method)) {
                type = rule.getItem().getLargeClass();
            } else if ("ItemClass2".equals(method)) {
                type = rule.getItem().getCenterClass();
            } else if ("ItemClass3".equals(method)) {
                type = rule.getItem().getSmallClass();
            }
            // An empty value becomes null, so the target field is cleared rather than set to an
            // empty string, and the ABC branch does not parse an empty string.
            if (StringUtils.isEmpty(type)) {
                type = null;
            }
            if ("ABC".equals(referTo)) {
                // For ABC the type is an AbcTypeCountRule id, for example "3" loads the rule with
                // id 3; a non-numeric value makes Long.valueOf throw NumberFormatException.
                Long abcType = type == null ? null : Long.valueOf(type);
                AbcTypeCountRule atcr = abcType == null ? null : (AbcTypeCountRule) commonDao.load(AbcTypeCountRule.class, abcType);
                rule.setAbcType(atcr);
            } else if ("PUTAWAY".equals(referTo)) {
                rule.setItemPutawayType(type);
            } else if ("PICK".equals(referTo)) {
                rule.setItemPickType(type);
            }
            // The rule is stored even when referTo matches none of the three branches and nothing
            // changed.
            commonDao.store(rule);
        }
    }

    @Override
    public void storeItemSafeRule(List<Long> ids, Long warehouseId, String minStock, String maxStock) {
        ItemStorageRule rule = null;
        for (Long id : ids) {
            rule = (ItemStorageRule) commonDao.load(ItemStorageRule.class, id);
            // A null or zero warehouseId clears the replenishment warehouse instead of loading
            // one.
            if (warehouseId != null && warehouseId != 0) {
                rule.setReplenishmentWarehouse((Warehouse) commonDao.load(Warehouse.class, warehouseId));
            } else {
                rule.setReplenishmentWarehouse(null);
            }
            // The limits arrive as strings; a null or non-numeric value makes Double.valueOf throw
            // before this rule is stored.
            rule.setMinStock(Double.valueOf(minStock));
            rule.setMaxStock(Double.valueOf(maxStock));

            commonDao.store(rule);
        }
    }

    @Override
    public void deleteAbcTypeCountRule(List<Long> ids) {
        commonDao.deleteAll(commonDao.loadAll(AbcTypeCountRule.class, ids.toArray(new Long[0])));
    }

    @Override
    public void saveAbcTypeCountRule(AbcTypeCountRule abcTypeCountRule) {
        if (abcTypeCountRule.isNew()) {
            abcTypeCountRule.setWarehouse(WarehouseHolder.getWarehouse());
        }

        store(abcTypeCountRule);
    }

    @Override
    public void setBigTypePutaway(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                // Warehouses are compared by id, and the break means only the first rule for the
                // current warehouse is looked at, whether or not it was changed.
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPutawayType() == null) {
                        rule.setItemPutawayType(item.getLargeClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setMiddleTypePutaway(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPutawayType() == null) {
                        rule.setItemPutawayType(item.getCenterClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setSmallTypePutaway(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPutawayType() == null) {
                        rule.setItemPutawayType(item.getSmallClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setBigTypePick(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPickType() == null) {
                        rule.setItemPickType(item.getLargeClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setMiddleTypePick(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPickType() == null) {
                        rule.setItemPickType(item.getCenterClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setSmallTypePick(List<Long> ids) {
        Item item = null;
        for (Long id : ids) {
            item = (Item) commonDao.load(Item.class, id);
            for (ItemStorageRule rule : item.getStorageRules()) {
                if (rule.getWarehouse().getId().equals(WarehouseHolder.getWarehouse().getId())) {
                    if (rule.getItemPickType() == null) {
                        rule.setItemPickType(item.getSmallClass());
                        commonDao.store(rule);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void storeCompanyTransRule(CompanyTransRule rule) {
        // Unlike the other save methods, the warehouse is overwritten on every save, updates
        // included.
        rule.setWarehouse(WarehouseHolder.getWarehouse());
        commonDao.store(rule);
    }

    @Override
    public void deleteCompanyTransRule(List<Long> ids) {
        CompanyTransRule rule = null;
        for (Long id : ids) {
            rule = (CompanyTransRule) commonDao.load(CompanyTransRule.class, id);
            commonDao.delete(rule);
        }
    }

    @Override
    public void deleteCompanyTransRuleDetail(Long ruleId, List<Long> ids) {
        CompanyTransRule rule = (CompanyTransRule) commonDao.load(CompanyTransRule.class, ruleId);
        CompanyTransRuleDetail detail = null;
        for (Long id : ids) {
            detail = (CompanyTransRuleDetail) commonDao.load(CompanyTransRuleDetail.class, id);
            // Details are taken off the rule's collection one by one, and the rule is stored once
            // after the loop.
            rule.getDetails().remove(detail);
        }
        commonDao.store(rule);
    }

    @Override
    public void storeCompanyTransRuleDetail(Long ruleId,
                                            CompanyTransRuleDetail companyTransRuleDetail) {
        CompanyTransRule rule = (CompanyTransRule) commonDao.load(CompanyTransRule.class, ruleId);
        // Only a new detail is linked to the rule, on both sides; an existing detail keeps the
        // parent it already has.
        if (companyTransRuleDetail.isNew()) {
            companyTransRuleDetail.setCompanyTransRule(rule);
            rule.getDetails().add(companyTransRuleDetail);
        }
        commonDao.store(companyTransRuleDetail);
        commonDao.store(rule);
    }

    @Override
    public void storePresentSaleRule(PresentSaleRule psr, Double quantity, Double presentQty) {
        if (psr.isNew()) {
            psr.setWarehouse(WarehouseHolder.getWarehouse());
        }
        // Quantity and present quantity come from the separate arguments and overwrite whatever
        // values psr carried.
        psr.setQuantity(quantity);
        psr.setPresentQty(presentQty);
        commonDao.store(psr);
    }

    @Override
    public void deletePresentSalrRules(List<Long> ids) {
        PresentSaleRule psr = null;
        for (Long id : ids) {
            psr = (PresentSaleRule) commonDao.load(PresentSaleRule.class, id);
            commonDao.delete(psr);
        }

    }

    @Override
    public void saveCompanyWorkRule(CompanyWorkRule rule) {
        // A lot rule object without an id is replaced by null, so the work rule never points at an
        // unsaved lot rule.
        if (rule.getLotRule() == null || rule.getLotRule().getId() == null) {
            rule.setLotRule(null);
        }

        if (rule.isNew()) {
            rule.setWarehouse(WarehouseHolder.getWarehouse());
        }
        commonDao.store(rule);
    }

    @Override
    public void deleteCompanyWorkRuls(List<Long> ids) {
        CompanyWorkRule rule = null;
        for (Long id : ids) {
            rule = (CompanyWorkRule) commonDao.load(CompanyWorkRule.class, id);
            commonDao.delete(rule);
        }
    }

    @Override
    public void deleteCustomerWorkRuls(List<Long> ids) {
        CustomerWorkRule rule = null;
        for (Long id : ids) {
            rule = (CustomerWorkRule) commonDao.load(CustomerWorkRule.class, id);
            commonDao.delete(rule);
        }
    }

    @Override
    public void saveCustomerWorkRule(CustomerWorkRule rule) {
        if (rule.isNew()) {
            rule.setWarehouse(WarehouseHolder.getWarehouse());
        }
        commonDao.store(rule);
    }

    @Override
    public void initItemStorageRule() {
        List<Long> itemIds = commonDao.findByQuery("SELECT isr.item.id FROM ItemStorageRule isr WHERE isr.warehouse.id = " + WarehouseHolder.getWarehouse().getId());
        List<Item> items = commonDao.loadAll(Item.class);
        ItemStorageRule isr = null;
        for (Item item : items) {
            if (!itemIds.contains(item.getId())) {
                isr = new ItemStorageRule();
                isr.setWarehouse(WarehouseHolder.getWarehouse());
                isr.setItem(item);
                commonDao.store(isr);
            }
        }
    }

    @Override
    public void adjustAbcType(Long companyId) {
        List<ItemStorageRule> isrs = commonDao.findByQuery("FROM ItemStorageRule isr WHERE isr.warehouse.id = " + WarehouseHolder.getWarehouse().getId() + " AND isr.item.company.id = " + companyId);
        for (ItemStorageRule isr : isrs) {
            if (isr.getAbcCountType() != null) {
                isr.setAbcType(isr.getAbcCountType());
            }
        }
    }

    @Override
    public void analyzeAbcType(Long companyId, Date beginDate, Date endDate) {
        List<AbcTypeCountRule> atcrs = commonDao.findByQuery("FROM AbcTypeCountRule atcr WHERE atcr.warehouse.id = " + WarehouseHolder.getWarehouse().getId()
                + " AND atcr.company.id = " + companyId + " ORDER BY atcr.lineNo");

        // Sums shipped quantity, and quantity times package weight and volume, per item over BOLs
        // that are not OPEN, with both dates inclusive.
        String hql = "SELECT new com.dev.swms.server.model.base.ItemShipInfo(bolDetail.itemKey.item.id, SUM(bolDetail.shipQuantity), SUM(bolDetail.shipQuantity*pu.weight), SUM(bolDetail.shipQuantity*pu.volume))"
                + " FROM BOLDetail bolDetail LEFT JOIN bolDetail.packageUnit pu LEFT JOIN bolDetail.bol bol LEFT JOIN bolDetail.bol.pickTicket pt"
                + " WHERE bol.status <> 'OPEN' AND bol.warehouse.id = :warehouseId AND pt.company.id = :companyId"
                + " AND bol.shipDate >= :beginDate AND bol.shipDate <= :endDate" + " GROUP BY bolDetail.itemKey.item.id";


        List<ItemShipInfo> itemShipInfos = commonDao.findByQuery(hql, new String[]{"warehouseId", "companyId", "beginDate", "endDate"},
                new Object[]{WarehouseHolder.getWarehouse().getId(), companyId, beginDate, endDate});
        List<ItemStorageRule> isrs = commonDao.findByQuery("FROM ItemStorageRule isr WHERE isr.warehouse.id = " + WarehouseHolder.getWarehouse().getId()
                + " AND isr.item.company.id = " + companyId);

        // Totals are reset to zero first, so items with no shipments in the period rank at the
        // bottom with zero volume.
        for (ItemStorageRule isr : isrs) {
            isr.setShipQuantity(0D);
            isr.setShipWeight(0D);
            isr.setShipVolume(0D);
            for (ItemShipInfo isi : itemShipInfos) {
                if (isi.getItemId().equals(isr.getItem().getId())) {
                    isr.setShipQuantity(isi.getShipQuantity());
                    isr.setShipWeight(isi.getShipWeight());
                    isr.setShipVolume(isi.getShipVolume());
                    break;
                }
            }
        }
        // Sorts by the shipVolume property, highest first; Collections.sort is stable, so equal
        // volumes keep the query order.
        Collections.sort(isrs, new ReverseComparator(new BeanComparator("shipVolume")));

        // Each rule gets its rate's share of the items by descending ship volume; the last rule takes the rest
        Integer itemCount = isrs.size();
        // abcCountN is the index where the next rule's slice of the sorted list begins.
        Integer abcCount = 0;
        Integer abcCountN = 0;
        for (int i = 0; i < atcrs.size(); i++) {
            AbcTypeCountRule atcr = atcrs.get(i);
            // The last rule takes every remaining item whatever its rate, so rounding down never
            // leaves items unassigned.
            if (i == atcrs.size() - 1) {
                abcCount = itemCount - abcCountN;
            } else {
                // Example with 7 items and rates 20, 30, 50: floor(1.4)=1 item (index 0),
                // floor(2.1)=2 items (1-2), and the last rule takes 7-3=4 items (3-6).
                abcCount = (int) Math.floor(itemCount * atcr.getRate().doubleValue() / 100.0);
            }

            for (int j = abcCountN; j < abcCountN + abcCount; j++) {
                ItemStorageRule isr = isrs.get(j);
                isr.setAbcCountType(atcr);
                commonDao.store(isr);
            }
            abcCountN = abcCountN + abcCount;
        }
    }

    @Override
    public void setABCTypeCountRule(ItemStorageRule itemStorageRule) {
        // Both records are reloaded by id; the passed object supplies only the two ids, and
        // reassigning the parameter changes only the local variable.
        AbcTypeCountRule abcRule = (AbcTypeCountRule) commonDao.load(AbcTypeCountRule.class, itemStorageRule.getAbcType().getId());
        itemStorageRule = (ItemStorageRule) commonDao.load(ItemStorageRule.class, itemStorageRule.getId());
        itemStorageRule.setAbcType(abcRule);
    }

    @Override
    public void deletePutRackRules(List<Long> ids) {
        for (Long id : ids) {
            // Each id is loaded and deleted on its own through the inherited delete.
            delete(commonDao.load(PutRackRule.class, id));
        }
    }
}
