/*
 * Service contract for workers. Disable, activate and store run writable, and the user and
 * warehouse lookups inherit the interface's read-only default.
 */
package com.dev.swms.server.service.base;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface WorkerManager extends BaseManager {

    @Transactional
    void disabled(List<Long> workerIds);

    @Transactional
    void active(List<Long> workerIds);

    @Transactional
    void storeWorker(Worker entity);

    /**
     * Returns one warehouse per user, while getWarehousesByUser returns a list. Both run
     * read-only.
     */
    Warehouse getWarhouseByUser(Long userId);

    boolean isExistWorkerByUser(Long userId);

    List<Warehouse> getWarehousesByAdmin();

    boolean isExistUserByUserId(Long userId);

    /**
     * 获取用户可以访问的仓库
     * @param userId
     * @return
     */
    List getWarehousesByUser(Long userId);
}
