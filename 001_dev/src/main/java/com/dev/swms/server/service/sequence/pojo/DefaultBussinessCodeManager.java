/*
 * Builds business document numbers from a text prefix, usually carrying today's date, followed by
 * a running number from the inherited sequence generator. Because the date is part of the prefix,
 * each day starts its own count. The receive-group method works differently: it looks up today's
 * received documents for an ASN and either reuses the newest one or proposes a new group code.
 */
package com.dev.swms.server.service.sequence.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.receiving.ReceivedDoc;
import com.dev.swms.server.service.sequence.BussinessCodeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class DefaultBussinessCodeManager extends DefaultBaseManager implements BussinessCodeManager {

	// 流水号由 sequenceGenerater 属性(DefaultBaseManager)按前缀计数
	private String next(String prefix, int digits) {
		return getSequenceGenerater().generateSequence(prefix, digits);
	}

	private String today() {
		// A new formatter is made per call because a shared SimpleDateFormat is not safe for
		// concurrent use; the date follows the server's default time zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * 单据号 = 前缀(未设置时取单据类型编码) [分隔符 日期] 分隔符 流水号.
	 * 单据号按编码单独查询(如getASNByCode), 因此流水按前缀全局计数, 不分仓库.
	 */
	public String getCodeByBillType(BillType billType, Long warehouseId) {
		// A null separator becomes empty, so it adds nothing when concatenated.
		String cut = StringUtils.defaultString(billType.getCutString());
		String prefix = StringUtils.isEmpty(billType.getPrefix()) ? billType.getCode() : billType.getPrefix();
		if (billType.isBeUseDate()) {
			String format = StringUtils.isEmpty(billType.getDateFormatString()) ? "yyyyMMdd" : billType.getDateFormatString();
			prefix += cut + new SimpleDateFormat(format).format(new Date());
		}
		int digits = billType.getNumberCount() > 0 ? billType.getNumberCount() : 4;
		// Example: prefix SO, separator -, dates on with no format and a count of 0 lead to
		// next("SO-" + the yyyyMMdd date + "-", 4).
		return next(prefix + cut, digits);
	}

	public String generateFormatCode(String prefix, String dateFormat) {
		return next(prefix + new SimpleDateFormat(dateFormat).format(new Date()), 4);
	}

	// 与收货时生成LP号的规则一致(仓库编码+yyyyMMdd, 4位), 共用同一计数
	public String generateLP(String warehouseCode) {
		return next(warehouseCode + today(), 4);
	}

	public String generateLot() {
		return next("LOT" + today(), 4);
	}

	public String generateTask() {
		return next("TK" + today(), 5);
	}

	public String generatePackage() {
		return next("PK" + today(), 5);
	}

	public String generateBOLCode(Map params) {
		return next("BOL" + today(), 4);
	}

	public String generateCountPlanCode(Map params) {
		return next("CP" + today(), 4);
	}

	public String generateInventoryApplyCode(Map params) {
		return next("IA" + today(), 4);
	}

	public String generateCageInfoCode(String warehouseCode) {
		return next(warehouseCode + "CG" + today(), 4);
	}

	// 同一ASN同一天的收货归为一个收货批次, 批次号 = ASN号-yyyyMMdd
	public Map generateASNReceiveGroupCode(String asnCode) {
		// Midnight today in the default time zone; receipts created from then on count as today's.
		Date start = DateUtils.truncate(new Date(), Calendar.DATE);
		List<ReceivedDoc> docs = commonDao.findByQuery(
				"from ReceivedDoc rd where rd.asn.code = :code and rd.createDate >= :start order by rd.id desc",
				new String[] { "code", "start" }, new Object[] { asnCode, start });
		Map result = new HashMap();
		if (docs.isEmpty()) {
			result.put("receivedDocId", Long.valueOf(0L));
			result.put("groupCode", asnCode + "-" + today());
		} else {
			// Results are ordered by id descending, so this is the most recently created receipt
			// for the ASN today.
			result.put("receivedDocId", docs.get(0).getId());
			result.put("groupCode", docs.get(0).getCode());
		}
		return result;
	}
}
