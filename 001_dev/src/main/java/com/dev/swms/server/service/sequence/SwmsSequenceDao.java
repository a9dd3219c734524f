package com.dev.swms.server.service.sequence;

import org.springframework.transaction.annotation.Transactional;

/**
 * 库存日结计算(原为数据库存储过程)
 */
public interface SwmsSequenceDao {

	/**
	 * 计算指定日期所有仓库的库存日结(StorageDaily), 重算时先删除该日已有记录
	 * 
	 * @param date yyyy-MM-dd
	 */
	@Transactional
	void computeStorageDailyByProcedure(String date);
}
