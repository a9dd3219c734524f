/*
 * Service contract for positions and their detail rows. There is no interface-level transaction
 * setting, so only the five declared methods are marked transactional, and each of them uses the
 * default writable mode.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.PositionDetail;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 职位表单Service接口
 */
public interface PositionManager extends BaseManager {

    @Transactional
    void storePosition(Position abstractDocStore);

    @Transactional
    void addDetailToPosition(Long id, PositionDetail model);

    @Transactional
    void deleteDetailFromPosition(Long id, List<Long> removeIds);

    @Transactional
    void disablePosition(List<Long> ids);

    @Transactional
    void enablePosition(List<Long> ids);
}
