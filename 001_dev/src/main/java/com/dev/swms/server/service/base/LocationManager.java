package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Stowage;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 货位Service接口
 */
@Transactional(readOnly = true)
public interface LocationManager extends BaseManager {

    @Transactional
    void storeLocation(Location locationStore);

    @Transactional
    void deleteAll(List<Long> locationIds);

    /**
     * 激活货位
     *
     * @param locationId
     */
    @Transactional
    void active(List<Long> locationId);

    /**
     * 保存货位载货状态关联
     *
     * @param stowage
     */
    @Transactional
    void storeStowage(Stowage stowage);

    @Transactional
    void deleteStowages(List<Long> ids);

    /**
     * 激活货位载货状态关联
     *
     * @param ids
     */
    @Transactional
    void activeStowages(List<Long> ids);

    /**
     * 锁货位（区）
     *
     * @param lockIds 需锁定的货位或区list
     * @param operationType MANUAL
     * @param reason 被锁理由
     * @param type 类型    (区/货位)
     */
    @Transactional
    void lock(List<Long> lockIds, String operationType, String reason, String type);

    /**
     * 解锁货位（区）
     *
     * @param unLockIds 需解锁的货位或区list
     * @param operationType MANUAL
     * @param type 类型    (区/货位)
     */
    @Transactional
    void unlock(List<Long> unLockIds, String operationType, String type);


    /**
     * 保存批量货位
     *
     * @param locationStore  货位编号的公共部分，由业务控制完成
     * @param rowStart 排号的开始行
     * @param rowEnd   排号的结束行
     * @param colStart 列号的开始列
     * @param colEnd   列号的结束列
     * @param rowPrefix    以下为货位编号的公共部分，由业务控制完成
     * @param layerStart      三个判断参数判断是否存在组合列
     * @param layerPrefix
     * @param layerEnd
     * @param columnPrefix
     * @param levelStart
     * @param levelPrefix
     * @param levelEnd
     */
    @Transactional
    void storeBatchLocation(Location locationStore, Integer rowStart, Integer rowEnd, Integer colStart, Integer colEnd, String rowPrefix, Integer layerStart, String layerPrefix, Integer layerEnd, String columnPrefix, Integer levelStart, String levelPrefix, Integer levelEnd);

    /**
     * 批量货位编辑
     *
     * @param locationBatchStore 属性将描述所有被编辑的货位属性
     * @param locationIds 需要批量编辑货位的id list
     */
    @Transactional
    void editBatchLocations(Location locationBatchStore, List<Long> locationIds);

    /**
     * 批量货位删除
     *
     * @param locationIds 需被删除货位的id list
     */
    @Transactional
    void deleteBatchLocations(List<Long> locationIds);

    /**
     * Has no method annotation, so it runs in the interface's read-only transaction. params is a
     * raw Map.
     */
    String locationAnalyze(Map params);


	/**
	 * Also read-only. Unlike the other methods, it takes the id as a String rather than a Long.
	 */
	Location getLocation(String id);
}
