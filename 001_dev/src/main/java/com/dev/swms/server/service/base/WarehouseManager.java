/*
 * Service contract for warehouses, their zones and user assignments. The interface default is
 * read-only: the store, delete, activate, user-assignment, zone, update_WM_IV and update_WM_ZIV
 * methods are annotated writable, and all the others keep the read-only default.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface WarehouseManager extends BaseManager {

    @Transactional
    void storeWarehouse(Warehouse warehouse);

    @Transactional
    void deleteAll(List<Long> ids);

    @Transactional
    void activeAll(List<Long> ids);

    Warehouse getWarehouseByCode(String code);

    Warehouse getWarehouseByLoginName(String loginName);

    /**
     * @param userIds     用户id
     * @param warehouseId 仓库id
     */
    @Transactional
    void invokeUsersToWarehouse(List<Long> userIds, Long warehouseId);

    /**
     * @param userIds     用户id
     * @param warehouseId 仓库id
     */
    @Transactional
    void revokeUsersToWarehouse(List<Long> userIds, Long warehouseId);

    /**
     * @param warehouseArea
     */
    @Transactional
    void storeZone(WarehouseArea warehouseArea);

    /**
     * @param zoneAreaIds 区域id
     */
    @Transactional
    void deleteZoneAll(List<Long> zoneAreaIds);

    /**
     * @param entityIds 区域id
     */
    @Transactional
    void activeZone(List<Long> entityIds);

    /**
     * This method and the init_* methods take and return untyped Maps and run read-only, so any
     * write they attempt happens outside a writable transaction.
     */
    Map getThisWarehouse(Map args);

    List<Warehouse> getAvailableWarehousesByUserId(Long userId);

    Map getWareHousesForenergy(Map params);

    Map init_WM_IV(Map params);

    /**
     * Writable, unlike the init_* methods that share the same Map-in, Map-out shape.
     */
    @Transactional
    Map update_WM_IV(Map params);

    @Transactional
    Map update_WM_ZIV(Map params);

    Map init_Zone_IV(Map params);

    Map init_Location_IV(Map params);

    Map init_Location_RC_IV(Map params);

    Map init_Inventory_Data(Map params);

    /**
     * Unannotated, so it inherits the read-only default even though it takes an entity to add.
     */
    void addWarehouseInfo(Warehouse entity);


}
