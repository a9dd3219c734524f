/*
 * Declares the write operations for several rule kinds: item storage, lot, item supply, ABC count,
 * company transport, present sale, company work, customer work and put rack rules. It also
 * declares ABC type maintenance. Unlike the other rule managers, the interface has no read-only
 * default. Each method declared here carries its own @Transactional and so runs in a read-write
 * transaction. Most deletes and type setters take a list of rule ids.
 */
package com.dev.swms.server.service.rule;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.rules.AbcTypeCountRule;
import com.dev.swms.server.model.rules.CompanyTransRule;
import com.dev.swms.server.model.rules.CompanyTransRuleDetail;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.CustomerWorkRule;
import com.dev.swms.server.model.rules.ItemStorageRule;
import com.dev.swms.server.model.rules.ItemSupplyRule;
import com.dev.swms.server.model.rules.PresentSaleRule;

import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface RuleManager extends BaseManager {

	@Transactional
	public void storeItemStorageRule(ItemStorageRule itemStorageRule);

	@Transactional
	public void deleteItemStorageRules(List<Long> ids);

	@Transactional
	public void deleteLotRules(List<Long> ids);

	@Transactional
	public void storeItemSupplyRule(ItemSupplyRule itemSupplyRule);

	@Transactional
	public void deleteItemSupplyRules(List<Long> ids);

	/**
	 * Takes the ABC, storage and big type values as plain strings, together with the list of rule
	 * ids.
	 */
	@Transactional
	public void setItemStorageType(List<Long> ids, String abcType,
			String storageType, String bigType);

	@Transactional
	public void setABCTypeCountRule(ItemStorageRule itemStorageRuleListData);

	/**
	 * The quantity and the last argument arrive as strings, while the type arrives as a Long id.
	 */
	@Transactional
	public void storeItemSafeRule(List<Long> ids, Long type, String quantity,
			String i);

	@Transactional
	public void deleteAbcTypeCountRule(List<Long> ids);

	@Transactional
	public void saveAbcTypeCountRule(AbcTypeCountRule abcTypeCountRule);

	/**
	 * These six setters take only a list of ids and no value argument.
	 */
	@Transactional
	public void setBigTypePutaway(List<Long> ids);

	@Transactional
	public void setMiddleTypePutaway(List<Long> ids);

	@Transactional
	public void setSmallTypePutaway(List<Long> ids);

	@Transactional
	public void setBigTypePick(List<Long> ids);

	@Transactional
	public void setMiddleTypePick(List<Long> ids);

	@Transactional
	public void setSmallTypePick(List<Long> ids);

	@Transactional
	public void storeCompanyTransRule(CompanyTransRule companyTransRuleForm);

	@Transactional
	public void deleteCompanyTransRule(List<Long> ids);

	/**
	 * Detail deletion is scoped by the parent transport rule id and a list of checked detail ids.
	 */
	@Transactional
	public void deleteCompanyTransRuleDetail(Long companyTransRuleId,
			List<Long> checks);

	/**
	 * Stores a detail under the parent transport rule given by id.
	 */
	@Transactional
	public void storeCompanyTransRuleDetail(Long id,
			CompanyTransRuleDetail companyTransRuleDetailForm);

	/**
	 * The bill start and end quantities are passed separately from the rule form, as nullable
	 * Double wrappers.
	 */
	@Transactional
	public void storePresentSaleRule(PresentSaleRule presentSaleRuleForm,
			Double billStartQuantity, Double billEndQuantity);

	@Transactional
	public void deletePresentSalrRules(List<Long> ids);

	@Transactional
	public void deleteCompanyWorkRuls(List<Long> ids);

	@Transactional
	public void saveCompanyWorkRule(CompanyWorkRule companyWorkRuleForm);

	@Transactional
	public void deleteCustomerWorkRuls(List<Long> ids);

	@Transactional
	public void deletePutRackRules(List<Long> ids);

	@Transactional
	public void saveCustomerWorkRule(CustomerWorkRule customerWorkRuleForm);

	/**
	 * Takes no arguments.
	 */
	@Transactional
	public void initItemStorageRule();

	/**
	 * Works on one warehouse, given by its id.
	 */
	@Transactional
	public void adjustAbcType(Long warehouseId);

	/**
	 * Takes the id of a parameter set and a time window from startAt to endAt.
	 */
	@Transactional
	public void analyzeAbcType(Long abcTypeParamId, Date startAt, Date endAt);
}
