/*
 * Declares pick item rule operations. The store and both delete variants are annotated for
 * read-write transactions. The three map-based lookups inherit the interface-level read-only
 * transaction.
 */
package com.dev.swms.server.service.rule;

import com.dev.swms.server.model.rules.PickItemRule;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface PickItemRuleManager {

	@Transactional
	public void storePickItemRule(PickItemRule miscRule);

	@Transactional
	public void deletePickItemRule(List<Long> ids);

	@Transactional
	public void deletePickItemRule(Map params);

	public Map getPutRackRuleByWareHouseId(Map param);

	public Map getBillTypeByCompanyId(Map param);

	public Map getPutRackRules(Map param);

}
