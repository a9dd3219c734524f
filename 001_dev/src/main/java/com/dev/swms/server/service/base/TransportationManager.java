package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Pilot;
import com.dev.swms.server.model.base.Transportation;
import com.dev.swms.server.model.base.TransportationType;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 运输相关实体Service接口
 */
@Transactional(readOnly = true)
public interface TransportationManager extends BaseManager {

    /**
     * 保存或修改虚拟车辆实体
     *
     * @param pilot         虚拟车辆实例
     */
    @Transactional
    void storePilot(Pilot pilot);

    /**
     * 禁用虚拟车辆
     *
     * @param pilotIds  虚拟车辆ID列表
     */
    @Transactional
    void disabledPilot(List<Long> pilotIds);

    /**
     * 启用虚拟车辆
     *
     * @param pilotIds  虚拟车辆ID列表
     */
    @Transactional
    void reUsePilot(List<Long> pilotIds);

    /**
     * 保存或修改运输方式实体
     *
     * @param transportationType 运输方式实例
     */
    @Transactional
    void storeTransportationType(TransportationType transportationType);

    /**
     *禁用运输方式
     *
     * @param transportationTypeIds    运输方式ID列表
     */
    @Transactional
    void disabledTransportationType(List<Long> transportationTypeIds);

    /**
     * 启用运输方式
     *
     * @param transportationTypeIds    运输方式ID列表
     */
    @Transactional
    void reUseTransportationType(List<Long> transportationTypeIds);

    /**
     * 保存或修改运输实体
     *
     * @param transportation  运输实例
     */
    @Transactional
    void storeTransportation(Transportation transportation);

    /**
     *禁用运输实体
     *
     * @param transportationIds   运输实体ID列表
     */
    @Transactional
    void disabledTransportation(List<Long> transportationIds);

    /**
     * 启用运输实体
     *
     * @param transportationIds  运输实体ID列表
     */
    @Transactional
    void reUseTransportation(List<Long> transportationIds);

}
