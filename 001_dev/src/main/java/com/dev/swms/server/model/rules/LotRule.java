/*
 * Lot rule entity with a code and a name, whose settings live in a LotRuleComponent created along
 * with the rule. getLotRuleMap forwards to that component, and equality and hash code use the code
 * alone.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.Entity;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 批次规则：哪些批次属性需要跟踪
 */
public class LotRule extends Entity {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private LotRuleComponent lotRuleComponent = new LotRuleComponent();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LotRuleComponent getLotRuleComponent() {
		return lotRuleComponent;
	}

	public void setLotRuleComponent(LotRuleComponent lotRuleComponent) {
		this.lotRuleComponent = lotRuleComponent;
	}

	public Map<Integer, Boolean> getLotRuleMap() {
		// Delegates without a null check, so it throws NullPointerException if setLotRuleComponent
		// was given null.
		return lotRuleComponent.getLotRuleMap();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof LotRule)) {
			return false;
		}
		LotRule castOther = (LotRule) other;
		return new EqualsBuilder().append(code, castOther.getCode()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).toHashCode();
	}
}
