/*
 * Declares worker task operations: counting a user's open move tasks, returning tasks to the pool,
 * freezing and unfreezing them, and assigning a worker.
 */
package com.dev.swms.server.service.task;

import com.dev.energy.server.service.BaseManager;
import com.dev.swms.server.model.inventory.Task;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * readOnly = false on the type applies to every method, so the count lookups also run in a
 * writable transaction.
 */
@Transactional(readOnly = false)
public interface TaskManager extends BaseManager {
    public boolean isExistMoveTask(Long userId);

    public Map<String, Long> getTaskByTypeAndWorker(Long userId);

    /**
     * 任务退回
     *
     * @param taskId 任务ID
     */
    @Transactional
    public void taskBack(Long taskId);

    /**
     * List form of taskBack, applying the single-task return to each id.
     */
    @Transactional
    public void taskBack(List<Long> taskId);

    /**
     * 锁定
     *
     * @param ids
     */
    @Transactional
    public void lock(List<Long> ids);

    /**
     * 解锁
     *
     * @param ids
     */
    @Transactional
    public void unlock(List<Long> ids);

    /**
     * 指定任务
     *
     * @param task 任务
     */
    @Transactional
    public void assignedTask(Task task);
}
