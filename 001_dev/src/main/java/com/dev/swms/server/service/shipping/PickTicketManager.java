package com.dev.swms.server.service.shipping;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.MasterBOL;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface PickTicketManager extends BaseManager {
    /**
     * 保存提货单
     *
     * @param pickTicket 提货单
     */
    @Transactional
    public void storePickTicket(PickTicket pickTicket);

    /**
     * 激活提货单
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void activeAll(List<Long> ids);

    /**
     * 取消激活提货单
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void inactiveAll(List<Long> ids);

    /**
     * 删除提货单
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void deleteAll(List<Long> ids);

    /**
     * 取消提货单
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void cancelAll(List<Long> ids);

    /**
     * 提货单添加详单
     *
     * @param id     提货单表ID
     * @param detail 详单
     */
    @Transactional
    public void addPickTicketDetail(Long id, PickTicketDetail detail);

    /**
     * 删除提货单详单
     *
     * @param id        提货单ID
     * @param detailIds 提货单详单ID
     */
    @Transactional
    public void removePickTicketDetail(Long id, List<Long> detailIds);

    /**
     * 提货单未分配
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void unallocate(List<Long> ids);

    /**
     * 保存BOL
     *
     * @param bol BOL
     */
    @Transactional
    public void storeBOL(BOL bol);

    /**
     * 通过Code获取MasterBOL
     *
     * @param code MasterBOL Code
     * @return 返回MasterBOL
     */
    public MasterBOL getMasterBOLbyCode(String code);

    /**
     * 拣货确认
     *
     * @param id          提货单ID
     * @param detailId    提货单详单ID
     * @param loc         拣货库位
     * @param lotCode     拣货批号
     * @param packageCode 拣货包装码
     * @param quantity    拣货数量
     * @param pickerId    拣货人ID
     */
    @Transactional
    public void pickConfirm(Long id, Long detailId,
                            String loc, String lotCode, Long packageCode, double quantity, Long pickerId);

    /**
     * 拣货确认
     *
     * @param detailId 提货单详单ID
     * @param quantity 拣货数量
     * @param pickerId 拣货人ID
     */
    @Transactional
    public void pickConfirm(Long detailId, double quantity, Long pickerId);

    /**
     * 拣货确认
     *
     * @param id       提货单ID
     * @param pickerId 拣货人ID
     */
    @Transactional
    public void pickConfirm(Long id, Long pickerId);

    /**
     * Inherits the read-only transaction from the type, so it must not change data.
     */
    public PickTicket getPickTicketByCode(String code);

    /**
     * 预分配
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void preAllocate(List<Long> ids);

    /**
     * 预分配
     *
     * @param id 提货单ID
     * @return true:成功 false:失败
     */
    @Transactional
    public boolean preAllocate(Long id);


    /**
     * Writable like the other preAllocate overloads. container is a raw Map, so the compiler
     * checks neither its keys nor its value types.
     */
    @Transactional
    public void preAllocate(Long pickTicketId, Map container);

    /**
     * 预分配取消
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void unPreAllocate(List<Long> ids);

    /**
     * 预分配取消
     *
     * @param id 提货单ID
     * @return true:成功 false:失败
     */
    @Transactional
    public boolean unPreAllocate(Long id);

    /**
     * Counterpart of preAllocate(Long, Map). It is also writable, and container is likewise an
     * unchecked raw Map.
     */
    @Transactional
    public void unPreAllocate(Long pickTicketId, Map container);

    /**
     * 提货单设置备货方案
     *
     * @param ids         提货单IDs
     * @param carrierId   运输公司ID
     * @param startDate   开始日期
     * @param closingDate 截至日期
     */
    @Transactional
    public void willShip(List<Long> ids, Long carrierId, Date startDate, Date closingDate);

    /**
     * 根据提货单批量生成BOL
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void createBOL(List<Long> ids);

    /**
     * 手动创建BOL
     *
     * @param condition 条件
     * @param userId    用户ID
     */
    @Transactional
    public void manualCreateBOL(Map condition, Long userId);

    /**
     * Writable transaction. Takes an ASN rather than pick ticket ids.
     */
    @Transactional
    public void createBOLByASN(ASN asn);

    /**
     * 创建新的包装
     *
     * @param id          提货单详单ID
     * @param detailId    拣货线ID
     * @param quantity    数量
     * @param unit        包装单位
     * @param packageCode 包装码
     * @param lotCode     批号
     */
    @Transactional
    public void createNewPackage(Long id, Long detailId, Integer quantity, Map unit,
                                 String packageCode, String lotCode);

    /**
     * 拆分包装
     *
     * @param packageId 包装ID
     * @param quantity  待拆分数量
     */
    @Transactional
    public void splitPackage(Long packageId, Integer quantity);

    /**
     * 拆分包装单位
     *
     * @param packageId   包装ID
     * @param quantity    待拆分数量
     * @param targetUnits 目标包装ID
     */
    @Transactional
    public void splitPackageUnit(Long packageId, Integer quantity, Long targetUnits);

    /**
     * 拣回
     *
     * @param detailId 提货单详单ID
     */
    @Transactional
    public void pickedBack(Long detailId);

    /**
     * 拣回
     *
     * @param ids       提货单IDs
     * @param detailIds 提货单详单IDs
     */
    @Transactional
    public void pickedBack(Long ids, List<Long> detailIds);

    /**
     * 拣回
     *
     * @param ids        提货单IDs
     * @param detailIds  提货单详单IDs
     * @param pickedBack 拣回数量
     */
    @Transactional
    public void pickedBack(Long ids, Long detailIds, Double pickedBack);

    /**
     * 关闭提货单
     *
     * @param ids 提货单IDs
     */
    @Transactional
    public void closeAll(List<Long> ids);


    /**
     * These init and allocate methods take and return raw Maps. Caller and implementation must
     * agree on the keys, since nothing is type-checked.
     */
    @Transactional
    public Map init_PA_INFO(Map info);

    @Transactional
    public Map init_PD_INFO(Map info);

    @Transactional
    public Map init_AL_INFO(Map info);

    @Transactional
    public Map init_ALD_INFO(Map info);

    @Transactional
    public Map auto_Allocate(Map map);

    @Transactional
    public Map cancell_Allocate(Map map);

    @Transactional
    public Map manual_Allocate(Map map);

    /**
     * No method-level annotation, so this runs in the type's read-only transaction.
     */
    public String getBePackagedFollowASN(Map asns);

    /**
     * One writable transaction covers every given pick ticket, so a runtime exception on one of
     * them rolls back the whole batch.
     */
    @Transactional
    public void shipConfirm(List<Long> pickTicketIds, Date statuteDate);

    @Transactional
    public void manualAllocate(Map params, List<Long> ids);

    @Transactional
    public void cancellAllocate(List<Long> ids);

}
