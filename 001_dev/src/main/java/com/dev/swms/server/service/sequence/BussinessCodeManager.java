package com.dev.swms.server.service.sequence;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.BillType;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 业务单据编码生成接口
 */
@Transactional
public interface BussinessCodeManager extends BaseManager {

	/** 按单据类型的编码规则(前缀、日期、分隔符、流水位数)生成单据号 */
	String getCodeByBillType(BillType billType, Long warehouseId);

	/** 前缀 + 按格式的当前日期 + 流水号 */
	String generateFormatCode(String prefix, String dateFormat);

	/** LP号: 仓库编码 + 日期 + 流水号 */
	String generateLP(String warehouseCode);

	/**
	 * Each generator below formats its own prefix and serial width, and all of them write the
	 * sequence counter in a read-write transaction.
	 */
	String generateLot();

	String generateTask();

	String generatePackage();

	String generateBOLCode(Map params);

	String generateCountPlanCode(Map params);

	String generateInventoryApplyCode(Map params);

	/**
	 * Cage codes are counted per warehouse code and day.
	 */
	String generateCageInfoCode(String warehouseCode);

	/**
	 * 当前收货批次: ASN当日已有的收货批次时返回其 receivedDocId 和 groupCode,
	 * 否则 receivedDocId 为 0, groupCode 为新批次号
	 */
	Map generateASNReceiveGroupCode(String asnCode);
}
