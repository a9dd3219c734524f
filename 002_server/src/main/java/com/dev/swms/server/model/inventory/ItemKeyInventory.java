/*
 * Groups the stock records of one item key in one warehouse and serves as the entry point for
 * changing them. Operations that take lookup arguments first find a record in the set by location
 * id, package unit id, LP id, status, SOI and storage day. When none matches, they either create a
 * record or throw. They then call the record's add, remove or adjust. The removing and adjusting
 * paths drop a record from the set once both its master-pack quantity and its queued quantity are
 * exactly zero. moveInventory chains a removal on the source record with an addition to a matching
 * destination record.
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
 * 仓库内某产品键值的库存集合。
 */
public class ItemKeyInventory extends Entity {

    private static final long serialVersionUID = 106811359477944143L;

    /**
     * Together with itemKey, this is the whole identity used by equals and hashCode; the
     * inventories set takes no part in it.
     */
    private Warehouse warehouse;

    private ItemKey itemKey;

    // 存货记录
    private Set<Inventory> inventories = new HashSet<Inventory>();

    protected ItemKeyInventory() {
    }

    public boolean equals(Object other) {
        if (!(other instanceof ItemKeyInventory))
            return false;
        ItemKeyInventory castOther = (ItemKeyInventory) other;
        return new EqualsBuilder().append(this.warehouse,
                castOther.getWarehouse()).append(this.itemKey,
                castOther.getItemKey()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(this.warehouse).append(this.itemKey)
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
     * 根据给出参数在 inventories 中查找记录，入库日期按天比较
     * 
     * @return 查找到的记录，如果找不到则返回 null
     */
    public Inventory getInventory(Location location, PackageUnit packageUnit,
            Stock LP, String status, Date storageDate, String soi) {
        // Storage dates are compared as year-month-day text, so records stored at 09:00 and 17:30
        // on the same day match, and time of day never separates records. SimpleDateFormat is not
        // thread-safe, so a new instance per call is never shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // A null SOI matches records with an empty SOI, which is the value getInventoryWithNew
        // stores when given a null SOI.
        if (soi == null) {
            soi = "";
        }

        // Returns the first match in the set's iteration order. Location and package unit are
        // compared by id, not by equals. LP matches when both sides are null or when both share an
        // id.
        for (Inventory inventory : this.inventories) {
            if (inventory.getLocation().getId().equals(location.getId())
                    && inventory.getPackageUnit().getId().equals(
                            packageUnit.getId())
                    && sdf.format(inventory.getStorageDate()).equals(
                            sdf.format(storageDate))
                    && soi.equals(inventory.getSOI())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null && LP != null && inventory
                            .getLP().getId().equals(LP.getId())))
                    && inventory.getStatus().equals(status)) {

                return inventory;
            }
        }

        return null;
    }

    /**
     * 根据给出参数在 inventories 中查找记录，若找不到则创建新记录并加入集合。
     * 
     * @return 查找到或新创建的记录
     */
    public Inventory getInventoryWithNew(Location location,
            PackageUnit packageUnit, Stock LP, String status, Date storageDate,
            String soi) {

        // When nothing matches, a new record is built through EntityFactory with every lookup
        // field copied in, so a repeated call with the same arguments finds it. Its master-pack
        // unit comes from the item's minimum package unit, and no quantity is set here, so callers
        // add stock afterwards.
        Inventory dbInv = getInventory(location, packageUnit, LP, status,
                storageDate, soi);

        if (dbInv == null) {
            dbInv = (Inventory) EntityFactory.getEntity(Inventory.class);
            dbInv.setLocation(location);
            dbInv.setItemKeyInventory(this);
            // The location is stamped with this item and lot as soon as a record is created,
            // before any stock is added.
            location.setCurrentItem(getItemKey().getItem().getId());
            location.setCurrentLot(getItemKey().getId());
            dbInv.setPackageUnit(packageUnit);
            dbInv.setLP(LP);
            dbInv.setStatus(status);
            dbInv.setStorageDate(storageDate);
            dbInv.setSOI(soi == null ? "" : soi);
            dbInv.setMasterPackUnit(getItemKey().getItem().getMinPackageUnit());
            // The record joins the set before it holds any stock. equals and hashCode ignore
            // quantities, so later add calls do not disturb its place in the set.
            this.inventories.add(dbInv);
        }

        return dbInv;
    }

    /**
     * 根据给出参数在 inventories 中查找记录，找不到则抛出异常。
     * 
     * @return 查找到的记录，注意如果没有找到则抛出异常。
     */
    public Inventory getInventoryWithException(Location location,
            PackageUnit packageUnit, Stock LP, String status, Date storageDate,
            String soi) {

        Inventory dbInv = getInventory(location, packageUnit, LP, status,
                storageDate, soi);

        // Used by ship and adjustInventoryRemove, which must act on existing stock and must not
        // create an empty record.
        if (dbInv == null) {
            throw new BusinessException("inventory.not.found");
        }

        return dbInv;
    }

    /**
     * 盘点差异调整方式增加库存
     * 
     * @param location
     *            库位
     */
    public Inventory adjustInventoryAdd(Location location, double quantity,
            PackageUnit packageUnit, Stock LP, String status,
            Date storageDate, String soi) {

        Inventory inventory = getInventoryWithNew(location, packageUnit, LP,
                status, storageDate, soi);

        inventory.add(quantity);

        // 根据 inventory 的数量更新 inventories 集合
        // 不存在则添加
        if (inventory.isNew()) {
            // getInventoryWithNew has already added a new record, so adding it again here leaves
            // one copy in the set.
            this.getInventories().add(inventory);
        }
        // 删除不用留着的记录
        else if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            // Reached only for records that are not new, when the added quantity leaves both the
            // master-pack and the queued quantity at zero.
            this.getInventories().remove(inventory);
        }

        return inventory;
    }

    /**
     * 盘点差异调整方式减少库存
     * 
     * @param location
     *            库位
     */
    public Inventory adjustInventoryRemove(Location location, double quantity,
            PackageUnit packageUnit, Stock LP, String status,
            Date storageDate, String soi) {

        // Throws inventory.not.found when nothing matches, and inventory.quantity.insufficient
        // when the removal would go below the queued quantity. In both cases the record and the
        // set stay unchanged.
        Inventory inventory = getInventoryWithException(location, packageUnit,
                LP, status, storageDate, soi);

        inventory.remove(quantity);

        // 删除不用留着的记录
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            this.getInventories().remove(inventory);
        }

        return inventory;
    }

    /**
     * 盘点差异调整方式更新库存
     */
    public void adjustInventoryUpdate(Inventory inventory, double quantity) {
        // The record is passed in rather than looked up. If it does not belong to this set, the
        // removal below does nothing.
        inventory.adjust(quantity);

        // 删除不用留着的记录
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            this.getInventories().remove(inventory);
        }
    }

    /**
     * 移动库存，先将原库存减少，再根据给出参数寻找新库存，找不到则新增。
     * 
     * @param srcInventory
     *            源库存
     * @param destLocation
     *            目标库位
     * @param destLP
     *            目标LP
     * @param quantity
     *            从源库存转移的数量
     * @return 目标库存记录
     */
    public Inventory moveInventory(Inventory srcInventory,
            Location destLocation, Stock destLP, double quantity) {
        // 从原库存中减少
        removeInventory(srcInventory, quantity);

        // 增加到目标库位的存货记录
        Inventory destInventory = getInventoryWithNew(destLocation, srcInventory
                .getPackageUnit(), destLP, srcInventory.getStatus(),
                srcInventory.getStorageDate(), srcInventory.getSOI());
        // The source is reduced first, so an insufficient source throws before any destination
        // record is created. The destination keeps the source's package unit, status, storage date
        // and SOI; only the location and LP differ.
        destInventory.add(quantity);
        // Adding a record that is already in the set leaves one copy. Unlike the removal paths,
        // this path never drops the destination, even at zero.
        this.getInventories().add(destInventory);
        return destInventory;
    }

    /**
     * 移动库存后，减少原库存
     */
    public void removeInventory(Inventory inventory, double quantity) {
        // 减少原库存
        inventory.remove(quantity);

        // 删除不用留着的记录
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            // The removal happens inside a for-each over the same set, so the loop must break at
            // once; iterating on after changing the set can throw ConcurrentModificationException.
            // The loop matches by id, but the removal itself goes by equals.
            for (Inventory inv : getInventories()) {
                if (inventory.getId().equals(inv.getId())) {
                    this.getInventories().remove(inventory);
                    break;
                }
            }
        }
    }

    /**
     * 出库，根据给出参数减少库存。
     * 
     * @param location
     *            来源库位
     * @return 返回处理过的库存记录对象
     */
    public Inventory ship(Location location, double quantity,
            PackageUnit packageUnit, Stock LP, String status,
            Date storageDate, String soi) {

        // Follows the same find, remove and prune steps as adjustInventoryRemove: an unmatched
        // lookup throws inventory.not.found, and a record emptied of both quantities leaves the
        // set.
        Inventory inventory = getInventoryWithException(location, packageUnit,
                LP, status, storageDate, soi);

        inventory.remove(quantity);

        // 删除不用留着的记录
        if (inventory.getQtyOfMasterPack() == 0
                && inventory.getQueuedQuantity() == 0) {
            this.getInventories().remove(inventory);
        }

        return inventory;
    }

    /**
     * 获得指定库位、LP、入库日期、SOI 和状态下的所有库存记录
     */
    public List<Inventory> getInventories(Location location, Stock LP,
            Date storageDate, String soi, String status) {
        // Uses the same matching as getInventory but skips the package unit, so records in every
        // package unit at that location, LP, day, SOI and status are returned. An empty list means
        // nothing matched.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<Inventory> results = new ArrayList<Inventory>();

        if (soi == null) {
            soi = "";
        }

        for (Inventory inventory : this.inventories) {
            if (inventory.getLocation().getId().equals(location.getId())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null && LP != null && inventory
                            .getLP().getId().equals(LP.getId())))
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
     * 获得指定库位、LP 和状态下的所有库存记录
     */
    public List<Inventory> getInventories(Location location, Stock LP,
            String status) {
        // Looser still: storage date and SOI are ignored as well, so records from different days
        // and SOIs come back together.
        List<Inventory> results = new ArrayList<Inventory>();
        for (Inventory inventory : this.inventories) {
            if (inventory.getLocation().getId().equals(location.getId())
                    && (LP == null && inventory.getLP() == null || (inventory
                            .getLP() != null && LP != null && inventory
                            .getLP().getId().equals(LP.getId())))
                    && inventory.getStatus().equals(status)) {
                results.add(inventory);
            }
        }
        return results;
    }
}
