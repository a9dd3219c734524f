/*
 * Service contract for items and the data attached to them: package units, BOM components, item
 * keys, lot info formatting, supplier links per company and file import. The interface default is
 * read-only, and every method annotated here switches to a writable transaction. That includes
 * queryBOM, getItemKey and getItemKeyForCompanyTrans, so they can write even though their names
 * suggest lookups. Methods without their own annotation keep the read-only default.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 物料Service接口
 */
@Transactional(readOnly = true)
public interface ItemManager extends BaseManager {

    @Transactional
    void storeItem(Item entity, PackageUnit packageUnit);

    @Transactional
    void addComponents(Long itemKeyId, BOMComponent entity);

    @Transactional
    void deleteComponents(Long entityItemKeyId, List<Long> ids);

    @Transactional
    void queryBOM(Long itemKeyId, double orderNum);

    @Transactional
    void addPackageUnit(Long entityItemKeyId, PackageUnit packageUnit);

    @Transactional
    void removePackageUnit(Long entityItemKeyId, List<Long> detailIds);

    /**
     * Unannotated, so it runs in the read-only default transaction.
     */
    String getSmallestPackageUnit(Map convertFigures);

    @Transactional
    void deleteAll(List<Long> ids);

    @Transactional
    void activeItem(List<Long> entityItemKeyId);

    /**
     * Marked writable so that a call made with isCreateItemKey can persist within the same
     * transaction.
     */
    @Transactional
    ItemKey getItemKey(ItemKey itemKey, Boolean isCreateItemKey);

    @Transactional
    ItemKey getItemKeyForCompanyTrans(ItemKey itemKey, Date storageDate, String SOI, Item item);

    @Transactional
    void formatLotInfo(Item item, LotInfo lotInfo, Boolean needNumber);

    @Transactional
    void delSuppliers(List<Long> ids, Long companyId);

    @Transactional
    void addSuppliers(List<Long> ids, Long companyId);

    /**
     * This method and getLotRuleTackersByPageMap both return one Boolean per entry and both run
     * read-only.
     */
    List<Boolean> getLotRuleTackers(Long entityItemId);

    List<Boolean> getLotRuleTackersByPageMap(Map map);

    @Transactional
    void formatNewLotInfo(NewLotInfo newLotInfo);

    @Transactional
    void addItemKey(ItemKey entity);

    /**
     * 导入物料
     * @param file file对象
     */
    @Transactional
    void importItem(File file);
}
