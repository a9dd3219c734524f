package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 上架下架调整实体
 * 
 */
public class PutawayDownLog extends Entity {

    private Warehouse warehouse; // 所属仓库
    private Location location; // 所在库位
    private ItemKey itemKey; // 实物近效期
    private double occurQuantity; // 当前上架，下架对应的物理属性
    private String LP; // 上架下架调整时对应的托盘
    private Date occurTime; // 发生时间
    private String operator; // 操作人

    /**
     * Leaves every field unset, including occurTime and operator, which only the public
     * constructor fills.
     */
    protected PutawayDownLog() {
    }

    /**
     * 根据
     * 
     * @param warehouse
     *            . 仓库
     * @param location
     *            . 库位
     * @param itemKey
     *            . 实物
     * @param occurQuantity
     *            . 发生数量
     * @param lp
     *            . 托盘
     */
    public PutawayDownLog(Warehouse warehouse, Location location,
            ItemKey itemKey, double occurQuantity, String lp) {
        this.warehouse = warehouse;
        this.location = location;
        this.itemKey = itemKey;
        this.occurQuantity = occurQuantity;
        this.LP = lp;
        // The time is taken when the log is built, not when it is saved.
        this.occurTime = new Date();
        // UserHolder.getUser() must return a user here. Otherwise building the log fails with a
        // NullPointerException.
        this.operator = UserHolder.getUser().getLoginName();
    }

    /**
     * @return the itemKey
     */
    public ItemKey getItemKey() {
        return itemKey;
    }

    /**
     * @param itemKey
     *            the itemKey to set
     */
    public void setItemKey(ItemKey itemKey) {
        this.itemKey = itemKey;
    }

    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * @return the lP
     */
    public String getLP() {
        return LP;
    }

    /**
     * @param lp
     *            the lP to set
     */
    public void setLP(String lp) {
        LP = lp;
    }

    /**
     * @return the occurQuantity
     */
    public double getOccurQuantity() {
        return occurQuantity;
    }

    /**
     * @param occurQuantity
     *            the occurQuantity to set
     */
    public void setOccurQuantity(double occurQuantity) {
        this.occurQuantity = occurQuantity;
    }

    /**
     * @return the occurTime
     */
    public Date getOccurTime() {
        return occurTime;
    }

    /**
     * @param occurTime
     *            the occurTime to set
     */
    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    /**
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * @param operator
     *            the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @return warehouse
     */
    public Warehouse getWarehouse() {
        return warehouse;
    }

    /**
     * @param warehouse
     *            the warehouse to set
     */
    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Uses the same seven fields as equals, so equal logs hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(warehouse).append(location)
                .append(itemKey).append(occurQuantity).append(LP)
                .append(occurTime).append(operator).toHashCode();
    }

    /**
     * Two logs are equal only when every field matches. That includes occurTime to the millisecond
     * and occurQuantity compared exactly.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PutawayDownLog)) {
            return false;
        }
        PutawayDownLog castOther = (PutawayDownLog) other;
        return new EqualsBuilder().append(warehouse, castOther.getWarehouse())
                .append(location, castOther.getLocation())
                .append(itemKey, castOther.getItemKey())
                .append(occurQuantity, castOther.getOccurQuantity())
                .append(LP, castOther.getLP())
                .append(occurTime, castOther.getOccurTime())
                .append(operator, castOther.getOperator()).isEquals();
    }
}
