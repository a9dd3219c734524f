/*
 * Groups the inventory rows of one item key within one warehouse and finds, creates, adjusts and
 * drops them. Rows are matched on location id, package unit id, the calendar day of the storage
 * date, soi (null treated as empty), LP id (both null counts as a match) and status. Add paths
 * create a row when no match exists. Remove and ship paths require an existing row and throw a
 * BusinessException otherwise. After a removal, ship or adjust, a row whose master-pack quantity
 * and queued quantity are both zero is taken out of the inventories set, which every lookup here
 * scans.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Warehouse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Identity is the pair of warehouse and item key. The inventories set is left out of equals and
 * hashCode, so its contents can change without changing the object's hash.
 */
public class ItemKeyInventory extends Entity {

    private static final long serialVersionUID = 106811359477944143L;

    private Warehouse warehouse;
    private ItemKey itemKey;
    /**
     * Starts as an empty HashSet, so lookups on a fresh instance find nothing and return null
     * instead of failing.
     */
    private Set<Inventory> inventories = new HashSet<Inventory>();

    /**
     * Protected, so only subclasses and code in this package can call it directly.
     */
    protected ItemKeyInventory() {

    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ItemKeyInventory)) {
            return false;
        }
        ItemKeyInventory castOther = (ItemKeyInventory) other;
        return new EqualsBuilder().append(warehouse, castOther.getWarehouse())
                .append(itemKey, castOther.getItemKey()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(warehouse).append(itemKey)
                .toHashCode();
    }

    public ItemKey getItemKey() {
        return itemKey;
    }

    public void setItemKey(ItemKey itemKey) {
        this.itemKey = itemKey;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public Set<Inventory> getInventories() {
        return inventories;
    }

    public void setInventories(Set<Inventory> inventories) {
        this.inventories = inventories;
    }

    /**
     * Linear scan that returns the first row matching all six keys, or null. Storage dates are
     * compared by their yyyy-MM-dd text, so two storage times on the same calendar day match.
     * location, packageUnit and storageDate must be non-null because they are dereferenced or
     * formatted.
     */
    public Inventory getInventory(final Location location,
            final PackageUnit packageUnit, final Stock LP, final String status,
            final Date storageDate, String soi) {
        // Kept local because SimpleDateFormat holds mutable state and is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null soi is normalised to empty, so it matches rows that getInventoryWithNew stored
        // with an empty soi for a null argument.
        if (soi == null) {
            soi = "";
        }
        for (Inventory inventory : inventories) {
            // LP matches only when both sides are null, or both are non-null with equal ids. One
            // null and one non-null never match.
            if (inventory.getLocation().getId().equals(location.getId())
                    && inventory.getPackageUnit().getId()
                            .equals(packageUnit.getId())
                    && sdf.format(inventory.getStorageDate()).equals(
                            sdf.format(storageDate))
                    && soi.equals(inventory.getSOI())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null
                            && LP != null && inventory.getLP().getId()
                            .equals(LP.getId())))
                    && inventory.getStatus().equals(status)) {
                return inventory;
            }
        }
        return null;
    }

    /**
     * Returns the matching row, or builds a new one bound to this aggregate and puts it in
     * inventories. Creating also stamps the location with this key's item id as current item and
     * this key's id as current lot; an existing match leaves the location unchanged. The new row's
     * master pack unit is the item's minimum package unit, and its quantity is left to the caller.
     */
    public Inventory getInventoryWithNew(final Location location,
            final PackageUnit packageUnit, final Stock LP, final String status,
            final Date storageDate, final String soi) {
        Inventory dbInv = getInventory(location, packageUnit, LP, status,
                storageDate, soi);
        // 数据库中不存在，则创建
        if (dbInv == null) {
            dbInv = (Inventory) EntityFactory.getEntity(Inventory.class);
            dbInv.setLocation(location);
            dbInv.setItemKeyInventory(this);
            location.setCurrentItem(getItemKey().getItem().getId());
            location.setCurrentLot(getItemKey().getId());
            dbInv.setPackageUnit(packageUnit);
            dbInv.setLP(LP);
            dbInv.setStatus(status);
            dbInv.setStorageDate(storageDate);
            // Normalised the same way as the lookup, so a later getInventory with a null soi finds
            // this row.
            dbInv.setSOI(soi == null ? "" : soi);
            dbInv.setMasterPackUnit(getItemKey().getItem().getMinPackageUnit());
            inventories.add(dbInv);
        }
        return dbInv;
    }

    /**
     * Same lookup as getInventory, but a missing row raises the business error key
     * inventory.not.found instead of returning null.
     */
    public Inventory getInventoryWithException(final Location location,
            final PackageUnit packageUnit, final Stock LP, final String status,
            final Date storageDate, final String soi) {
        Inventory dbInv = getInventory(location, packageUnit, LP, status,
                storageDate, soi);
        if (dbInv == null) {
            throw new BusinessException("inventory.not.found");
        }
        return dbInv;
    }

    /**
     * Finds or creates the row, then adds the quantity. When inventory.isNew() is true the row is
     * added to the set again, which a HashSet ignores if it is already there. Otherwise a row left
     * with zero master-pack and zero queued quantity is dropped from the set.
     */
    public Inventory adjustInventoryAdd(final Location location,
            final double quantity, final PackageUnit packageUnit,
            final Stock LP, final String status, final Date storageDate,
            final String soi) {
        Inventory inventory = getInventoryWithNew(location, packageUnit, LP,
                status, storageDate, soi);
        inventory.add(quantity);
        if (inventory.isNew()) {
            getInventories().add(inventory);
        } else {
            if (inventory.getQtyOfMasterPack() == 0
                    && inventory.getQueuedQuantity() == 0) {
                getInventories().remove(inventory);
            }
        }
        return inventory;
    }

    /**
     * Requires an existing row and throws otherwise. It removes the quantity and drops the row
     * once both master-pack and queued quantities are zero.
     */
    public Inventory adjustInventoryRemove(final Location location,
            final double quantity, final PackageUnit packageUnit,
            final Stock LP, final String status, final Date storageDate,
            final String soi) {
        Inventory inventory = getInventoryWithException(location, packageUnit,
                LP, status, storageDate, soi);
        inventory.remove(quantity);
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            getInventories().remove(inventory);
        }
        return inventory;
    }

    /**
     * Works on a row the caller already holds, with no key lookup, then applies the same zero/zero
     * rule to take the row out of the set.
     */
    public void adjustInventoryUpdate(final Inventory inventory,
            final double quantity) {
        inventory.adjust(quantity);
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            getInventories().remove(inventory);
        }
    }

    /**
     * 将库存移到目标库位、目标LP中
     * 
     * @param srcInventory
     *            待移动的库存
     * @param destLocation
     *            目标库位
     * @param destLP
     *            目标LP
     * @param quantity
     *            移动的数量
     * @return
     */
    public Inventory moveInventory(Inventory srcInventory,
            Location destLocation, Stock destLP, double quantity) {
        // The source is reduced first and may leave the set. The destination keeps the source's
        // package unit, status, storage date and soi, so only the location and LP differ.
        removeInventory(srcInventory, quantity);
        Inventory destInventory = getInventoryWithNew(destLocation,
                srcInventory.getPackageUnit(), destLP, srcInventory.getStatus(),
                srcInventory.getStorageDate(), srcInventory.getSOI());
        destInventory.add(quantity);
        // Adding again is a no-op for a HashSet when getInventoryWithNew has already inserted the
        // row or the row was already present.
        getInventories().add(destInventory);
        return destInventory;
    }

    /**
     * Same as adjustInventoryRemove, but for a row the caller already holds, so there is no lookup
     * and no not-found error.
     */
    public void removeInventory(final Inventory inventory, final double quantity) {
        inventory.remove(quantity);
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            this.getInventories().remove(inventory);
        }
    }

    /**
     * 出库
     * 
     * @param location
     * @param quantity 移除的数量
     * @param packageUnit
     * @param LP
     * @param status
     * @param storageDate
     * @param soi
     * @return
     */
    public Inventory ship(final Location location, final double quantity,
            final PackageUnit packageUnit, final Stock LP, final String status,
            final Date storageDate, final String soi) {
        // An unmatched key throws inventory.not.found, and a row left at zero master-pack and zero
        // queued quantity leaves the set.
        Inventory inventory = getInventoryWithException(location, packageUnit,
                LP, status, storageDate, soi);
        inventory.remove(quantity);
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            getInventories().remove(inventory);
        }
        return inventory;
    }

    /**
     * Returns every row matching location, LP, storage day, soi and status, across all package
     * units, in set iteration order. The result is an empty list, never null, when nothing
     * matches.
     */
    public List<Inventory> getInventories(final Location location,
            final Stock LP, final Date storageDate, String soi,
            final String status) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<Inventory> results = new ArrayList<Inventory>();
        if (soi == null) {
            soi = "";
        }
        for (Inventory inventory : inventories) {
            if (inventory.getLocation().getId().equals(location.getId())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null
                            && LP != null && inventory.getLP().getId()
                            .equals(LP.getId())))
                    && sdf.format(inventory.getStorageDate()).equals(
                            sdf.format(storageDate))
                    && soi.equals(inventory.getSOI())
                    && inventory.getStatus().equals(status)) {
                results.add(inventory);
            }
        }
        return results;
    }
    
    /**
     * A looser filter that ignores storage date and soi, so rows of every day, soi value and
     * package unit at that location, LP and status are returned.
     */
    public List<Inventory> getInventories(final Location location,
            final Stock LP, final String status) {
        List<Inventory> results = new ArrayList<Inventory>();
        for (Inventory inventory : inventories) {
            if (inventory.getLocation().getId().equals(location.getId())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null
                            && LP != null && inventory.getLP().getId()
                            .equals(LP.getId())))
                    && inventory.getStatus().equals(status)) {
                results.add(inventory);
            }
        }
        return results;
    }

}
