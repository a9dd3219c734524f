/*
 * Declares storing and deleting wave rules, each in a read-write transaction within an otherwise
 * read-only interface.
 */
package com.dev.swms.server.service.rule;

import com.dev.swms.server.model.rules.WaveRule;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface WaveRuleManager {

	@Transactional
	public void storeWaveRule(WaveRule miscRule);

	@Transactional
	public void deleteWaveRule(List<Long> ids);
}
