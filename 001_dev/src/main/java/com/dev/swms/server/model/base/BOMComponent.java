/*
 * Links a BOM item to one component item with a quantity; Item.addComponent sets the bom side
 * before it stores the entry in the item's component set.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BOMComponent extends Entity {

    private Item bom;
    private Item component;
    private double quantity;

    public BOMComponent() {
    }

    /**
     * Hashes only bom and component, the same fields equals compares, so quantity never affects
     * set membership. A second entry for the same bom and component pair counts as a duplicate in
     * a hash-based set.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.bom).append(this.component)
                .toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other) {
        if ((other instanceof BOMComponent) == false)
            return false;
        BOMComponent castOther = (BOMComponent) other;
        return new EqualsBuilder().append(this.bom, castOther.getBom())
                .append(this.component, castOther.getComponent()).isEquals();
    }

    public Item getBom() {
        return this.bom;
    }

    public void setBom(Item bom) {
        this.bom = bom;
    }

    public Item getComponent() {
        return this.component;
    }

    public void setComponent(Item component) {
        this.component = component;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

}
