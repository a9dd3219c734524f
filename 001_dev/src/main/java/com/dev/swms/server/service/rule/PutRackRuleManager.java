/*
 * Declares put rack rule operations. The store and both delete variants are annotated for
 * read-write transactions. The three map-based lookups inherit the interface-level read-only
 * transaction.
 */
package com.dev.swms.server.service.rule;

import com.dev.swms.server.model.rules.PutRackRule;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface PutRackRuleManager {

	@Transactional
	public void storePurRackRule(PutRackRule miscRule, String type);

	@Transactional
	public void deletePutRackRule(List<Long> ids);

	@Transactional
	public void deletePutRackRule(Map params);

	public Map getPutRackRuleByWareHouseId(Map param);

	public Map getBillTypeByCompanyId(Map param);

	public Map getPutRackRules(Map param);

}
