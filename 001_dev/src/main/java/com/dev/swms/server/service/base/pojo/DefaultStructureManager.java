/*
 * Saves organization structures and, for those flagged as companies, seeds default rules in each
 * warehouse: a put-away rule, a pick rule and a company work rule that points at one shared lot
 * rule. saveOrganization stores the structure first, and addBillType then runs the three seeding
 * steps. Each step walks every warehouse, skips the one coded P2, and creates a rule only where
 * the company has none for that warehouse, so calling it again does not duplicate rules. The other
 * methods flip the disabled flag on organizations and create or delete customer, supplier and
 * transit-site links to a company.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.CustomerToComp;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.TransSiteToComp;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.model.rules.LotRuleComponent;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.base.StructureManager;

import java.util.List;

public class DefaultStructureManager extends DefaultBaseManager implements StructureManager {

    @SuppressWarnings("unchecked")
    @Override
    public void saveOrganization(Structure organization) {
        // Only new structures are forced enabled; an existing one keeps whatever disabled value it
        // arrives with.
        if (organization.isNew()) {
            organization.setDisabled(false);
        }
        // Stored before seeding, since every seeded rule references this company and the existence
        // checks filter on its id.
        commonDao.store(organization);
        // Structures that are not companies get no default rules.
        if (organization.isBeCompany()) {
            addBillType(organization);
        }
    }

    /**
     * Each of the three steps checks for existing rules before creating one, so this can also run
     * for a company that already has some rules.
     */
    @Override
    public void addBillType(Structure organization) {
        addPutRackRule(organization);
        addPickItemRule(organization);
        addCompanyWorkRule(organization);
    }

    /**
     * 添加默认上架规则
     * 
     * @param company
     */
    private void addPutRackRule(Structure company) {
        // Warehouses are handled one at a time; a warehouse lacking the position is skipped
        // without stopping the rest.
        List<Warehouse> warehouses = (List<Warehouse>) commonDao.findByQuery("from Warehouse w");
        for (Warehouse warehouse : warehouses) {
            if (("P2").equals(warehouse.getCode()))
                continue;
            // Looks up this warehouse's position named 全仓; only the first match is used as the
            // rule's position.
            List<Position> p = (List<Position>) commonDao.findByQuery("from Position p where p.name ='全仓' and p.warehouse.id =:warehouseId", new String[] { "warehouseId" }, new Object[] { warehouse.getId() });
            List<PutRackRule> rackRules = (List<PutRackRule>) commonDao.findByQuery("from PutRackRule p where p.company.id =:companyId and p.warehouse.id =:warehouseId", new String[] { "companyId", "warehouseId" },
                    new Object[] { company.getId(), warehouse.getId() });
            // A rule is created only when the company has no put-away rule in this warehouse and
            // the position exists. Example: with three warehouses, one coded P2 and one lacking
            // the position, exactly one new rule is stored.
            if (rackRules.size() > 0 || p.size() <= 0) {
                if (p.size() < 0) {
                    throw new BusinessException(warehouse.getName() + " 仓库下库位定位分类没有设置定位分类，不能默认拣选规则");
                }
                continue;
            }
            // Default put-away rule: sort index 100, put method STORE_EMPTY_PICK, bound to the
            // found position, this company and this warehouse.
            PutRackRule rackRule = (PutRackRule) EntityFactory.getEntity(PutRackRule.class);
            rackRule.setSortIndex(100);
            rackRule.setPosition(p.get(0));
            rackRule.setPutMethod("STORE_EMPTY_PICK");
            rackRule.setCompany(company);
            rackRule.setWarehouse(warehouse);
            commonDao.store(rackRule);
        }
    }

    /**
     * 添加默认拣选规则
     * 
     * @param company
     */
    private void addPickItemRule(Structure company) {
        List<Warehouse> warehouses = (List<Warehouse>) commonDao.findByQuery("from Warehouse w");
        for (Warehouse warehouse : warehouses) {
            if (("P2").equals(warehouse.getCode())) {
                continue;
            }
            // Same position lookup as the put-away step, with the warehouse id bound as WID.
            List<Position> p = (List<Position>) commonDao.findByQuery("from Position p where p.name ='全仓' and p.warehouse.id =:WID", new String[] { "WID" }, new Object[] { warehouse.getId() });
            List<PickItemRule> pickRules = (List<PickItemRule>) commonDao.findByQuery("from PickItemRule p where p.company.id =:CID and p.warehouse.id =:WID", new String[] { "CID", "WID" }, new Object[] {
                    company.getId(), warehouse.getId() });
            // Skips the warehouse when any pick rule already exists for this company and
            // warehouse, or when the position is absent.
            if (pickRules.size() != 0 || p.size() <= 0) {
                if (p.size() < 0) {
                    throw new BusinessException(warehouse.getName() + " 仓库下库位定位分类没有设置定位分类，不能默认拣选规则");
                }
                continue;
            }
            // Default pick rule: sort index 100, pick method PICK_STORE, same position, company
            // and warehouse binding as the put-away rule.
            PickItemRule pickRule = (PickItemRule) EntityFactory.getEntity(PickItemRule.class);
            pickRule.setSortIndex(100);
            pickRule.setPosition(p.get(0));
            pickRule.setPickMethod("PICK_STORE");
            pickRule.setCompany(company);
            pickRule.setWarehouse(warehouse);
            commonDao.store(pickRule);
        }
    }

    /**
     * 添加默认公司作业规则
     * 
     * @param company
     */
    private void addCompanyWorkRule(Structure company) {
        // Finds or creates the lot rule with code MR and the fixed name; every company work rule
        // created below points at this one record.
        LotRule lotRules = null;
        lotRules = (LotRule) commonDao.findByQueryUniqueResult("from LotRule l where l.code ='MR' and l.name='默认批次规则'", new String[] {}, new Object[] {});
        if (lotRules == null) {
            lotRules = (LotRule) EntityFactory.getEntity(LotRule.class);
            lotRules.setCode("MR");
            lotRules.setName("默认批次规则");
            LotRuleComponent lc = new LotRuleComponent();
            lotRules.setLotRuleComponent(lc);
            commonDao.store(lotRules);
        } else if (lotRules.getLotRuleComponent() == null) {
            LotRuleComponent lc = new LotRuleComponent();
            lotRules.setLotRuleComponent(lc);
            commonDao.store(lotRules);
        }
        List<Warehouse> warehouses = (List<Warehouse>) commonDao.findByQuery("from Warehouse w");
        for (Warehouse warehouse : warehouses) {
            if (("P2").equals(warehouse.getCode()))
                continue;// P2 仓库不生成默认公司规则
            List<CompanyWorkRule> rules = (List<CompanyWorkRule>) commonDao.findByQuery("from CompanyWorkRule c where c.warehouse.id =:WID AND c.company.id =:CID", new String[] { "WID", "CID" }, new Object[] {
                    warehouse.getId(), company.getId() });
            // Any existing work rule for this warehouse and company is enough to skip; existing
            // rules are not reset to the defaults.
            if (rules.size() != 0) {
                continue;
            }
            // Defaults: turnover mode FIFO_STORAGEDATE, the shared lot rule, and splitting allowed
            // for both allocation flags.
            CompanyWorkRule companyRule = (CompanyWorkRule) EntityFactory.getEntity(CompanyWorkRule.class);
            companyRule.setCompany(company);
            companyRule.setCompanyTurnOverMode("FIFO_STORAGEDATE");
            companyRule.setWarehouse(warehouse);
            companyRule.setLotRule(lotRules);
            companyRule.setBeAllowedSplitLPForAllocate(true);
            companyRule.setBeAllowedSplitPUForAllocate(true);
            commonDao.store(companyRule);
        }
    }

    @Override
    public void inActionOrganization(List<Long> orgIds) {
        // Sets disabled on each loaded organization; no store call follows in this method. An
        // empty list changes nothing.
        for (Long orgId : orgIds) {
            Structure org = (Structure) this.load(Structure.class, orgId);
            org.setDisabled(true);
        }

    }

    @Override
    public void resumptionOrganization(List<Long> orgIds) {
        // Reverse of inActionOrganization: clears the disabled flag on each loaded organization.
        for (Long orgId : orgIds) {
            Structure org = (Structure) this.load(Structure.class, orgId);
            org.setDisabled(false);
        }

    }

    @Override
    public void cutRelationCustomerToComp(List<Long> ids) {
        // Ids here are those of the link records themselves, not of the customer or company.
        for (Long id : ids) {
            CustomerToComp temp = (CustomerToComp) this.load(CustomerToComp.class, id);
            this.delete(temp);
        }
    }

    @Override
    public void addCustomerToCompRelation(List<Long> ids, Long id) {
        // The company is loaded once; one new link is stored per customer id, marked as customer
        // and not supplier.
        Structure company = (Structure) this.load(Structure.class, id);
        for (Long id2 : ids) {
            Structure customer = (Structure) this.load(Structure.class, id2);
            CustomerToComp relation = new CustomerToComp();
            relation.setCustomer(customer);
            relation.setCompany(company);
            relation.setBeCustomer(true);
            relation.setBeSupplier(false);
            this.store(relation);
        }
    }

    @Override
    public void addTransSiteToCompRelation(List<Long> ids, Long id) {
        // Transit-site links carry no customer or supplier flags and are stored through commonDao
        // directly.
        Structure company = (Structure) this.load(Structure.class, id);
        for (Long id2 : ids) {
            TransSite trans = (TransSite) this.load(TransSite.class, id2);
            TransSiteToComp relation = new TransSiteToComp();
            relation.setTransSite(trans);
            relation.setCompany(company);
            commonDao.store(relation);
        }
    }

    @Override
    public void cutRelationTransSiteToComp(List<Long> ids) {
        // Deletes each transit-site link by its own id.
        for (Long id : ids) {
            TransSiteToComp temp = (TransSiteToComp) this.load(TransSiteToComp.class, id);
            this.delete(temp);
        }
    }

    @Override
    public void addSupplierToCompRelation(List<Long> ids, Long id) {
        // Suppliers reuse the CustomerToComp entity: the supplier goes in the customer field and
        // the two flags are reversed.
        Structure company = (Structure) this.load(Structure.class, id);
        for (Long id2 : ids) {
            Structure supplier = (Structure) this.load(Structure.class, id2);
            CustomerToComp relation = new CustomerToComp();
            relation.setCustomer(supplier);
            relation.setCompany(company);
            relation.setBeCustomer(false);
            relation.setBeSupplier(true);
            this.store(relation);
        }
    }

    @Override
    public void cutRelationSupplierToComp(List<Long> ids) {
        // Deletes the same entity type as cutRelationCustomerToComp; only the ids passed in decide
        // which links go.
        for (Long id : ids) {
            CustomerToComp temp = (CustomerToComp) this.load(CustomerToComp.class, id);
            this.delete(temp);
        }
    }

}
