/*
 * Service contract for bill types. Calls run read-only by the interface default, and the store,
 * delete and activate methods override that with writable transactions.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.BillType;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 业务表单类型Service接口
 */
@Transactional(readOnly = true)
public interface BillTypeManager extends BaseManager {

    @Transactional
    void storeBillType(BillType entity);

    @Transactional
    void deleteBillType(List<Long> ids);

    @Transactional
    void activeBillType(List<Long> ids);
}
