/*
 * Holds one finished-product line of a processing order and keeps its quantities in step with the
 * order. Each change is applied to this line first and then reported to the owning ProcessDoc.
 * preAllocate and unPreAllocate adjust allocatedQuantity, and pick raises pickedQuantity from a
 * count of complete BOM sets. process sets the processed total, charges a fee for the increase and
 * spreads the increase onto the order's BOM detail lines by component quantity. The quantity
 * fields are boxed Doubles unboxed in arithmetic, so they need values before these methods run.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 加工单明细
 * 
 */
public class ProcessDocDetail extends Entity {

    private ProcessDoc processDoc; // 加工单
    private Item item; // 产品
    private LotInfo lotInfo;
    private Double quantity; // 订单数量
    private Double allocatedQuantity; // 已分配数量
    private Double pickedQuantity; // 已经复核数量
    private Double processQuantity; // 已经加工数量
    private PackageUnit packageUnit; // 单位
    private String description;

    /**
     * Identity rests on order, item, lot and unit only, so changing a quantity keeps the hash
     * stable while the line sits in a hash-based set.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(processDoc).append(item)
                .append(lotInfo).append(packageUnit).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProcessDocDetail)) {
            return false;
        }
        ProcessDocDetail castOther = (ProcessDocDetail) other;
        return new EqualsBuilder().append(processDoc, castOther.processDoc)
                .append(item, castOther.item)
                .append(lotInfo, castOther.lotInfo)
                .append(packageUnit, castOther.packageUnit).isEquals();
    }

    private String moveDocCode;

    /**
     * @return the moveDocCode
     */
    public String getMoveDocCode() {
        return moveDocCode;
    }

    /**
     * @param moveDocCode
     *            the moveDocCode to set
     */
    public void setMoveDocCode(String moveDocCode) {
        this.moveDocCode = moveDocCode;
    }

    public Double getAllocatedQuantity() {
        return allocatedQuantity;
    }

    public void setAllocatedQuantity(Double allocatedQuantity) {
        this.allocatedQuantity = allocatedQuantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public LotInfo getLotInfo() {
        return lotInfo;
    }

    public void setLotInfo(LotInfo lotInfo) {
        this.lotInfo = lotInfo;
    }

    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    public Double getPickedQuantity() {
        return pickedQuantity;
    }

    public void setPickedQuantity(Double pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

    public ProcessDoc getProcessDoc() {
        return processDoc;
    }

    public void setProcessDoc(ProcessDoc processDoc) {
        this.processDoc = processDoc;
    }

    public Double getProcessQuantity() {
        return processQuantity;
    }

    public void setProcessQuantity(Double processQuantity) {
        this.processQuantity = processQuantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Increases the ordered quantity in place; the field must already be non-null.
     */
    public void addQuantity(double quantity) {
        this.quantity += quantity;
    }

    /**
     * Adds to allocatedQuantity and throws if the total passes quantity. The check comes before
     * the order is told, so the order changes only when the line accepts the amount, though this
     * line's field already holds the sum.
     */
    public void preAllocate(Double quantity) {
        this.allocatedQuantity = allocatedQuantity + quantity;
        if (allocatedQuantity > getQuantity()) {
            throw new BusinessException("preAlloate.quantity.error");
        }
        getProcessDoc().preAllocate(quantity);
    }

    /**
     * Drops the whole allocation to zero rather than subtracting an amount, then tells the order.
     */
    public void unPreAllocate() {
        this.allocatedQuantity = 0d;
        if (allocatedQuantity < 0d) {
            throw new BusinessException("unPreAlloate.quantity.error");
        }
        getProcessDoc().unPreAllocate();
    }

    /**
     * pickedQuantity only grows: a lower result from getBOMQuantity leaves it unchanged, but the
     * order still receives both the old value and the computed value.
     */
    public void pick() {
        double pickQty = getBOMQuantity();
        double oldQty = pickedQuantity;
        if (pickQty > pickedQuantity)
            pickedQuantity = pickQty;
        getProcessDoc().pick(oldQty, pickQty);

    }

    /**
     * Turns a count of each leaf component into whole sets by dividing by its per-set quantity and
     * truncating to an int, then keeps the smallest across components; a ratio of 3.5 counts as 3.
     * Returns -1 when the item has no leaf components.
     */
    private double getBOMQuantity() {
        double quantity = -1;
        List<BOMMap> maps = getBOMMap(this.getItem(), 1);
        for (BOMMap map : maps) {
            double pickedQty = 0; // TODO 更时根据分拣的信息
            Double tempQty = pickedQty / map.getQuantity();
            if (quantity < 0) {
                quantity = tempQty.intValue();
            } else {
                if (tempQty.intValue() < quantity) {
                    quantity = tempQty.intValue();
                }
            }
        }
        return quantity;
    }

    /**
     * Flattens the item's bill of materials into leaf components with per-set quantities. A
     * component that is itself a BOM is expanded recursively with its own quantity as multiplier:
     * if A uses 2 of B and B uses 3 of leaf C, C appears with 6. The top call passes 1.
     */
    private List<BOMMap> getBOMMap(Item item, double beishu) {
        List<BOMMap> map = new ArrayList<BOMMap>();
        for (BOMComponent bomc : item.getComponents()) {
            if (bomc.getComponent().isBOM()) {
                List<BOMMap> tempmaps = getBOMMap(bomc.getComponent(),
                        bomc.getQuantity());
                map.addAll(tempmaps);
            } else {
                BOMMap mp = new BOMMap();
                mp.setItem(bomc.getComponent());
                mp.setQuantity(bomc.getQuantity() * beishu); // 一套bomc里有多少个组件
                map.add(mp);
            }

        }
        return map;
    }

    /**
     * @param quantity
     *            需要加工的数量
     */
    public void process(double quantity) {
        // process takes a new total, not an increment, so the old value is kept to derive the
        // change. Going from 4 to 10 charges price times 6 and adds 6 times each component
        // quantity to the BOM details; a smaller total gives a negative change.
        double oldProcessQty = processQuantity;
        processQuantity = quantity;
        processDoc.process(oldProcessQty, quantity);
        processDoc.addProcessFee(item.getPrice()
                * (quantity - oldProcessQty));
        // 更新bom清单的
        processBOMDetail(quantity - oldProcessQty);
    }

    /**
     * 记录bom清单去处理的数量
     * 
     * @param quantity
     *            bom明细中需要增加的加工数量
     */
    private void processBOMDetail(double quantity) {
        // Uses the item's direct components, not the flattened list, and expects the order to hold
        // a BOM detail for each one.
        for (BOMComponent component : this.getItem().getComponents()) {
            ProcessDocBOMDetail bomDetail = this.processDoc.getProcessDocBOMDetailByItem(component.getComponent());
            bomDetail.setProcessQuantity(bomDetail.getProcessQuantity()
                    + quantity * component.getQuantity());
        }
    }

}
