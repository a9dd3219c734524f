/*
 * Records whether one component item is short and by how much, with equality and hashing based on
 * the component alone.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TempBOM extends Entity{
	
	private Item component;
	private boolean isLack;
	private double lackQTY;
	
	
	/**
	 * Equality and hash use component only, so two records for the same component are treated as
	 * one in a set even when their shortage values differ.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.component).toHashCode();
	}

	public boolean equals(Object other) {
		if (! (other instanceof TempBOM)) {
			return false;
		} else {
			TempBOM castOther = (TempBOM) other;
			return new EqualsBuilder()
			 .append(this.component, castOther.getComponent())
			.isEquals();
		}
	}

	
	/**
	 * isLack and getIsLack both read the same field.
	 */
	public boolean isLack() {
		return (isLack);
	}
	public boolean getIsLack(){
		return isLack;
	}
	
	public void setIsLack(boolean isLack) {
		this.isLack = isLack;
	}
	public double getLackQTY() {
		return (lackQTY);
	}
	public void setLackQTY(double lackQTY) {
		this.lackQTY = lackQTY;
	}
	public Item getComponent() {
		return (component);
	}
	public void setComponent(Item component) {
		this.component = component;
	}
	
	
	
}
