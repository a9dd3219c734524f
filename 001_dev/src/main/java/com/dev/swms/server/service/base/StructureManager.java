package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Structure;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Service 接口
 */
@Transactional(readOnly = true)
public interface StructureManager extends BaseManager {
    /**
     * 保存组织机构
     *
     * @param entity     结构实例
     */
    @Transactional
    void saveOrganization(Structure entity);

    /**
     * 禁用组织机构
     *
     * @param entityIds 组织ID列表
     */
    @Transactional
    void inActionOrganization(List<Long> entityIds);

    /**
     * 启用组织机构
     *
     * @param ids    组织ID列表
     */
    @Transactional
    void resumptionOrganization(List<Long> ids);

    /**
     * 取消公司与客户的关系
     *
     * @param ids     客户的ID
     */
    @Transactional
    void cutRelationCustomerToComp(List<Long> ids);

    /**
     * 取消公司与供应商的关系
     *
     * @param ids      供应商的ID
     */
    @Transactional
    void cutRelationSupplierToComp(List<Long> ids);

    /**
     * 取消公司与站点的关系
     *
     * @param ids    站点ID
     */
    @Transactional
    void cutRelationTransSiteToComp(List<Long> ids);

    /**
     * 公司与客户关联
     *
     * @param entityIds    客户id
     * @param defaultCompanyId  当前公司的id
     */
    @Transactional
    void addCustomerToCompRelation(List<Long> entityIds, Long defaultCompanyId);

    /**
     * 公司与供应商的关联
     *
     * @param entityIds      供应商的id
     * @param defaultCompanyId   当前公司的id
     */
    @Transactional
    void addSupplierToCompRelation(List<Long> entityIds, Long defaultCompanyId);

    /**
     * 公司与站点的关联
     *
     * @param entityIds        站点的id
     * @param defaultCompanyId     当前公司的id
     */
    @Transactional
    void addTransSiteToCompRelation(List<Long> entityIds, Long defaultCompanyId);

    void addBillType(Structure entity);

}
