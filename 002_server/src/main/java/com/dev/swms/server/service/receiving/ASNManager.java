package com.dev.swms.server.service.receiving;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.receiving.ReceivedDoc;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface ASNManager extends BaseManager {

	/**
	 * 保存预到货通知单
	 * 
	 * @param asn
	 */
	@Transactional
	public void storeASN(ASN asn);

	/**
	 * 激活预到货通知单
	 * 
	 * @param asnIds
	 */
	@Transactional
	public void activeAll(List<Long> asnIds);

	/**
	 * 取消激活预到货通知单
	 * 
	 * @param asnIds
	 */
	@Transactional
	public void inactiveAll(List<Long> asnIds);

	/**
	 * 删除选中的预到货通知单
	 * 
	 * @param asnIds
	 */
	@Transactional
	public void deleteAll(List<Long> asnIds);

	/**
	 * 取消选中的预到货通知单
	 * 
	 * @param asnIds
	 */
	@Transactional
	public void cancelAll(List<Long> asnIds);

	/**
	 * 增加预到货通知单明细
	 * 
	 * @param asnId
	 * @param detail
	 * @param unitCode
	 * @param lineNo
	 */
	@Transactional
	public void addASNDetail(Long asnId, ASNDetail detail, String unitCode, Integer lineNo);

	/**
	 * 根据入库通知单删除预到货通知单明细
	 * 
	 * @param asnId
	 * @param detailIds
	 */
	@Transactional
	public void removeASNDetail(Long asnId, List<Long> detailIds);

	/**
	 * 确认收货
	 * 
	 * @param asnId
	 * @param receiveDate
	 * @param remark
	 * @param warehouseId
	 * @param sessionCompanyId
	 */
	@Transactional
	public void confirmReceiving(Long asnId, Date receiveDate, String remark, Long warehouseId, Long sessionCompanyId);

	/**
	 * 按明细确认收货
	 * 
	 * @param asnId
	 * @param detailIds
	 * @param recevingDate
	 * @param remark
	 * @param warehouseId
	 * @param sessionCompanyId
	 */
	@Transactional
	public void confirmReceiving(Long asnId, List<Long> detailIds, Date recevingDate, String remark, Long warehouseId, Long sessionCompanyId);

	/**
	 * 单个收货确认
	 * 
	 * @param asnId
	 * @param asnDetailId
	 * @param fromLotInfo
	 * @param receiptQuantity
	 * @param chargeQuantity
	 * @param grossWeight
	 * @param unitId
	 * @param receiptDate
	 * @param remark
	 * @param warehouseId
	 * @param sessionCompanyId
	 */
	@Transactional
	public void confirmReceiving(Long asnId, Long asnDetailId, LotInfo fromLotInfo, double receiptQuantity, double chargeQuantity, double grossWeight, Long unitId, Date receiptDate, String remark,
			Long warehouseId, Long sessionCompanyId);

	/**
	 * 预到货验收
	 * 
	 * @param asn
	 * @param params
	 */
	@Transactional
	public void asnQuality(ASN asn, Map params);

	/**
	 * 收货退回
	 * 
	 * @param asnIds
	 */
	@Transactional
	public void receiveBack(List<Long> asnIds);

	/**
	 * 根据明细得到验收/预收数量
	 * 
	 * @param params
	 * @return
	 */
	public String getExpectedQuantityByDetail(Map params);

	/**
	 * 得到入库任务单明细的已接收数量
	 * 
	 * @param params
	 * @return
	 */
	public Double getReceivedQuantityByDetail(Map params);

	/**
	 * 根据单号得到入库通知单
	 * 
	 * @param asnCode
	 * @return
	 */
	public ASN getASNByCode(String asnCode);

	/**
	 * 根据行项目号和产品号得到入库任务单明细
	 * 
	 * @param asnId
	 * @param itemCode
	 * @param lineNo
	 * @return
	 */
	public ASNDetail getASNDetailByItem(Long asnId, String itemCode, int lineNo);

	/**
	 * 获取计件单位
	 * 
	 * @param asnId
	 * @return
	 */
	@Transactional
	public PackageUnit getUnit(Long asnId);
	
	/**
	 * 根据单据编号得到收货对象
	 * 
	 * @param asnCode
	 * @param asnDetailCode
	 * @param receivedLineNo
	 * @return
	 */
	public ReceivedDoc getReceivedDocByCode(String asnCode, String asnDetailCode, int receivedLineNo);

	/**
	 * 由入库任务单生成上架任务单
	 * 
	 * @param ids
	 */
	@Transactional
	public void createMoveDocByASN(List<Long> ids);

	@Transactional
	public void input(Long id, String actNo, Date actDate, Long warehouseId);

	@Transactional
	public void output(Long id, Date actDate, Long sessionCompanyId);

	/**
	 * 转到预到货
	 * 
	 * @param asnIds
	 * @param warehouseId
	 * @param asnFrom
	 * @param asnTo
	 */
	@Transactional
	public void willReceive(List<Long> asnIds, Long warehouseId, Date asnFrom, Date asnTo);

	/**
	 * 批量收货退回
	 * 
	 * @param sessionCompanyId
	 */
	@Transactional
	public void receiveBackAll(Long sessionCompanyId);

	/**
	 * 代保管入库单-->生成代保管出库单
	 * 
	 * @param ids
	 */
	@Transactional
	public void virInOutputStock(List<Long> ids);

	/**
	 * All ids in the list share one read-write transaction. An unchecked failure on any id undoes
	 * the work for every id in the call.
	 */
	@Transactional
	public void receiveOver(List<Long> ids);

	/**
	 * All ids share one read-write transaction, so an unchecked failure undoes the whole batch.
	 */
	@Transactional
	public void asnMoveTo(List<Long> ids);

	/**
	 * All ids share one read-write transaction, so an unchecked failure undoes the whole batch.
	 */
	@Transactional
	public void transitInStock(List<Long> ids);

	/**
	 * All ids share one read-write transaction, so an unchecked failure undoes the whole batch.
	 */
	@Transactional
	public void transitOutStock(List<Long> ids);

	/**
	 * The whole file import runs as one transaction. Under Spring's default rules, an unchecked
	 * exception rolls back everything written during the call, while a checked exception commits
	 * it.
	 */
	@Transactional
	public void importReceiveConfirm(File receiveFile, Long sessionCompanyId);

	/**
	 * 查找该收货单是否有ASN入库单
	 * 
	 * @param receiveId
	 */
	public boolean isExistReceiveASN(Long receiveId);

	/**
	 * 根据RF收货
	 * @param asnMapList
	 */
	@Transactional
	public int rfReceive(Map<Object, Object> asnMapList);

	/**
	 *
	 * @param skuId 产品ID
	 * @param unitNo 多单位计件编号
	 * @return
	 */
	public String getStockInfoByItemUnit(Long skuId, String unitNo);
}
