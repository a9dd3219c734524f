/*
 * Immutable value for one sort step: sequence orders it among other rules, sortKey names the
 * property and sortMethod the direction, all fixed by the constructor.
 */
package com.dev.swms.server.model.rules;

/**
 * 排序规则：序号、排序属性、ASC/DESC
 */
public class SortRule {

	private int sequence;
	private String sortKey;
	private String sortMethod;

	public SortRule(int sequence, String sortKey, String sortMethod) {
		this.sequence = sequence;
		this.sortKey = sortKey;
		this.sortMethod = sortMethod;
	}

	public int getSequence() {
		return sequence;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getSortMethod() {
		return sortMethod;
	}
}
