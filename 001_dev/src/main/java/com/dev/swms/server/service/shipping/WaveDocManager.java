package com.dev.swms.server.service.shipping;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.shipping.WaveDoc;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public interface WaveDocManager extends BaseManager {
    /**
     * 创建拣货单
     *
     * @param payload 条件
     */
    @Transactional
    public void createWaveDoc(Date payload);

    /**
     * 保存备货
     *
     * @param waveDoc 备货单
     */
    @Transactional
    public void savePrepareGoodsLoc(WaveDoc waveDoc);

    /**
     * 激活波次单
     *
     * @param ids 波次单IDs
     */
    @Transactional
    public void activeWaveDoc(List<Long> ids);

    /**
     * 取消激活波次单
     *
     * @param ids 波次单IDs
     */
    @Transactional
    public void inactiveWaveDoc(List<Long> ids);

    /**
     * 删除波次单
     *
     * @param ids 波次单IDs
     */
    @Transactional
    public void deleteWaveDoc(List<Long> ids);

    /**
     * 拣货单添加提货单
     *
     * @param waveDocId     ID
     * @param pickTicketIds 提货单IDs
     */
    @Transactional
    public void addPickTicketsToWaveDoc(Long waveDocId, List<Long> pickTicketIds);

    /**
     * 删除拣货单中提货单
     *
     * @param waveDocId     ID
     * @param pickTicketIds 提货单IDs
     */
    @Transactional
    public void deletePickTicketsFromWaveDoc(Long waveDocId, List<Long> pickTicketIds);

    /**
     * 未分配
     *
     * @param waveDocIds 波次ID
     */
    @Transactional
    public void unallocate(List<Long> waveDocIds);

    /**
     * 拣货确认
     *
     * @param id
     * @param userId
     */
    @Transactional
    public void pickConfirmForPickAll(Long id, Long userId);

    /**
     * 拣货确认
     *
     * @param detailId
     * @param quantity
     * @param userId
     */
    @Transactional
    public void pickConfirm(Long detailId, double quantity, Long userId);

    /**
     * 拣货确认
     *
     * @param id          ID
     * @param detailId    详单IDs
     * @param loc         库位ID
     * @param lotCode     批号
     * @param packageCode 包装ID
     * @param pickQuantity
     * @param userId
     */
    @Transactional
    public void pickConfirm(Long id, Long detailId, String loc, String lotCode, Long packageCode, double pickQuantity, Long userId);

    /**
     * 关闭波次单
     *
     * @param waveDocIds
     */
    @Transactional
    public void closeWaveDocsByIds(List<Long> waveDocIds);

    /**
     * 自由分配
     *
     * @param id 波次
     */
    @Transactional
    public void autoDisForWave(Long id);

    /**
     * 自由分配
     *
     * @param ids      提货单
     * @param waveDocI 波次
     */
    @Transactional
    public void autoDisForPickticket(List<Long> ids, Long waveDocI);

    /**
     * 强制分配
     *
     * @param id
     */
    @Transactional
    public void mustDisForWave(Long id);

    /**
     * 强制分配
     *
     * @param ids
     * @param waveDocId
     */
    @Transactional
    public void mustDisForPickticket(List<Long> ids, Long waveDocId);

    /**
     * 取消切割
     *
     * @param id
     */
    @Transactional
    public void cancelSplitWaveDoc(Long id);

    /**
     * 取消切割
     *
     * @param ids
     * @param waveDocId
     */
    @Transactional
    public void cancelSplitForPickticket(List<Long> ids, Long waveDocId);


    /**
     * The init and allocate methods below work on raw Maps. Their keys and value types are a
     * contract between caller and implementation that the compiler does not check.
     */
    @Transactional
    public Map init_WD_INFO(Map map);

    @Transactional
    public Map init_WDD_INFO(Map map);

    @Transactional
    public Map init_WDAL_INFO(Map map);

    @Transactional
    public Map init_WDALD_INFO(Map map);

    @Transactional
    public Map auto_WD_Allocate(Map map);

    @Transactional
    public Map cancell_WD_Allocate(Map map);

    @Transactional
    public Map manual_WD_Allocate(Map map);

    /**
     * One writable transaction per call covers all given wave docs, so a runtime exception on any
     * of them rolls back the whole batch.
     */
    @Transactional
    public void operatingArrangement(List<Long> waveDocIds);

}
