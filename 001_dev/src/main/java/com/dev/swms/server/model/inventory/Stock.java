/*
 * Models a stock carrier such as a pallet, identified within its warehouse by its LP code. It
 * records the carrier's type, physical measures, current location and index there, and the
 * inventories it holds. inventoryQty is a running total changed by addInventoryQty and
 * removeInventoryQty, not summed from the inventories set. Equality and hashing use only warehouse
 * and LP, so two objects with the same code in one warehouse count as the same carrier whatever
 * their other fields.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 托盘
 * 
 */
public class Stock extends Entity {

    private static final long serialVersionUID = 5102527806241244092L;
    private Warehouse warehouse; // 所属仓库
    private String LP;// 托盘号
    private String type; // 类型
    private double itemQty; // 组数
    private double weight; // 重量
    private double volume; // 体积
    private Location location; // 所在库位
    private int locationIndex; // 所在库位的编号
    /**
     * Changed only by the add and remove methods or its setter; nothing bounds it, so removing
     * more than was added makes it negative.
     */
    private double inventoryQty;// 分配总数量
    private String remark;
    private double tierQty;
    private double stackHighQty;
    /**
     * New carriers start enabled.
     */
    private boolean enabled = true;

    /**
     * The inventories set is not read by equals, hashCode or the quantity methods.
     */
    private Set<Inventory> inventories;

    /**
     * @return true or false
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Stock)) {
            return false;
        }
        Stock castOther = (Stock) other;
        return new EqualsBuilder().append(warehouse, castOther.warehouse)
                .append(LP, castOther.LP).isEquals();
    }

    /**
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(warehouse).append(LP).toHashCode();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Set<Inventory> getInventories() {
        return inventories;
    }

    public void setInventories(Set<Inventory> inventories) {
        this.inventories = inventories;
    }

    public double getInventoryQty() {
        return inventoryQty;
    }

    public void setInventoryQty(double inventoryQty) {
        this.inventoryQty = inventoryQty;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public int getLocationIndex() {
        return locationIndex;
    }

    public void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getItemQty() {
        return itemQty;
    }

    public void setItemQty(double itemQty) {
        this.itemQty = itemQty;
    }

    public String getLP() {
        return LP;
    }

    public void setLP(String lp) {
        LP = lp;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adjusts the running total by the given amount; a negative argument works as a removal.
     */
    public void addInventoryQty(double quantity) {
        this.inventoryQty += quantity;
    }

    public void removeInventoryQty(double quantity) {
        this.inventoryQty -= quantity;
    }

    /**
     * @return the tierQty(层)
     */
    public double getTierQty() {
        return tierQty;
    }

    /**
     * @param tierQty
     *            the tierQty to set
     */
    public void setTierQty(double tierQty) {
        this.tierQty = tierQty;
    }

    /**
     * @return the stackHighQty(堆高)
     */
    public double getStackHighQty() {
        return stackHighQty;
    }

    /**
     * @param stackHighQty
     *            the stackHighQty to set
     */
    public void setStackHighQty(double stackHighQty) {
        this.stackHighQty = stackHighQty;
    }

}
