/*
 * Represents a position in a Warehouse, identified by warehouse plus code in equals and hashCode,
 * that owns a set of PositionDetail entries. addDetail links both sides by setting the detail's
 * position before adding it to the set.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 拣货地址{位置}定义
 * 描述拣货工作地址的分布
 */
public class Position extends Entity {
    private Warehouse warehouse;
    private String code;
    private String name;
    private boolean disabled = false;//是否禁用
    private String discription;
    /**
     * Null until addDetail or setDetails supplies a set.
     */
    private Set<PositionDetail> details;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Set<PositionDetail> getDetails() {
        return details;
    }

    public void setDetails(Set<PositionDetail> details) {
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public int hashCode() {
        return new HashCodeBuilder().append(warehouse).append(code).toHashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof Position)) {
            return false;
        }
        Position castOther = (Position) other;
        return new EqualsBuilder().append(warehouse, castOther.getWarehouse()).append(code, castOther.getCode()).isEquals();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Creates the HashSet on first use, so a new Position can take details without a prior
     * setDetails call.
     */
    public void addDetail(PositionDetail positionDetail) {
        positionDetail.setPosition(this);
        if (this.details == null) {
            this.details = new HashSet<PositionDetail>();
        }
        details.add(positionDetail);
    }

    /**
     * Removes each given detail using the set's own lookup. details must already be non-null, or
     * this throws NullPointerException. Removed details keep their position reference.
     */
    public void deleteDetails(List<PositionDetail> positionDetails) {
        for (int i = 0; i < positionDetails.size(); i++) {
            details.remove(positionDetails.get(i));
        }
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }
}
