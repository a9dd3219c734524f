/*
 * Handles worker tasks through the shared commonDao. Open-task counts come from one named count
 * query run per group of task types and are returned in a map keyed "1" to "6". isExistMoveTask
 * reads that map. assignedTask sets a task's worker and operate time, and taskBack clears both.
 * lock and unlock switch the status between NORMAL and FREEZE. taskBack, lock and unlock only
 * change the loaded Task and call no store, unlike assignedTask.
 */
package com.dev.swms.server.service.task.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.service.receiving.MoveDocManager;
import com.dev.swms.server.service.shipping.PickTicketManager;
import com.dev.swms.server.service.task.TaskManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTaskManager extends DefaultBaseManager implements TaskManager {
    protected final MoveDocManager moveDocManager;
    protected final PickTicketManager pickTicketManager;

    public DefaultTaskManager(MoveDocManager moveDocManager,
                              PickTicketManager pickTicketManager){
        this.moveDocManager = moveDocManager;
        this.pickTicketManager = pickTicketManager;
    }

    /**
     * Finds a pick ticket's tasks of type MV_PICKTICKET through the getTasksByPickTicket named
     * query.
     */
    protected List<Task> getTasksByPickTicketId(Long id){
        return commonDao.findByNamedQuery(
                "getTasksByPickTicket",
                new String[]{"types","pickTicketId"},
                new Object[]{"MV_PICKTICKET",id});
    }

    @Override
    public void taskBack(List<Long> ids) {
        // Ids are handled in order by the single-id overload, so a failure on one id stops the ids
        // after it.
        for(Long id:ids){
            taskBack(id);
        }
    }

    @Override
    public void taskBack(Long id) {
        // Clearing worker and operate time makes the task unassigned again. Its status is left as
        // it is.
        Task t = (Task) load(Task.class, id);
        t.setOperateTime(null);
        t.setWorker(null);
    }

    protected Worker getWorkerByUserId(Long userId){
        List<Worker> workers = commonDao.findByNamedQuery("getWorkerByUserId",new String[]{"userId"},new Object[]{userId});
        // An unknown user throws NullPointerException with a message instead of returning null. If
        // several workers match, the first is used.
        if(workers.isEmpty()) throw new NullPointerException("操作人员不存在!");
        return workers.get(0);
    }

    @Override
    public boolean isExistMoveTask(Long userId) {
        // Returns true as soon as any group count is above zero. Null counts are skipped, so a
        // user whose counts are all zero or null gets false.
        Map<String, Long> tasks = getTaskByTypeAndWorker(userId);
        for (Long val : tasks.values()) {
            if(val!=null && val>0){
               return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, Long> getTaskByTypeAndWorker(Long userId) {
        // Key groups: 1 is MV_ASN plus MV_CROSS, 2 is MV_QUALITY, 3 is MV_PROCESS, 4 is
        // MV_PICKBACK, 5 is MV_MOVE plus MV_SUPPLY, and 6 is MV_PICKTICKET.
        Map<String, Long> tasks = new HashMap<String,Long>();
        tasks.put("1",getMvASNCountByUserId(userId));
        tasks.put("2",getMvQualityCountByUserId(userId));
        tasks.put("3",getMvProcessCountByUserId(userId));
        tasks.put("4",getMvPickbackCountByUserId(userId));
        tasks.put("5",getMvMoveCountByUserId(userId));
        tasks.put("6",getMvPickticketCountByUserId(userId));
        return tasks;
    }

    /**
     * The six count helpers differ only in their types list. Each casts the unique query result to
     * Long.
     */
    protected Long getMvASNCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_ASN");
        types.add("MV_CROSS");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    protected Long getMvQualityCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_QUALITY");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    protected Long getMvProcessCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_PROCESS");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    protected Long getMvPickbackCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_PICKBACK");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    protected Long getMvMoveCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_MOVE");
        types.add("MV_SUPPLY");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    protected Long getMvPickticketCountByUserId(Long userId){
        List<String> types = new ArrayList<String>();
        types.add("MV_PICKTICKET");

        return (Long)commonDao.findByNamedQueryUniqueResult("getTaskCountByTypesAndWorker",new String[]{"types","userId"},new Object[]{types,userId});
    }

    @Override
    public void assignedTask(Task task) {
        // The task and worker are reloaded by id, so only the two ids in the argument are used. A
        // task without a worker throws NullPointerException here.
        Task t = (Task)commonDao.load(Task.class, task.getId());
        t.setWorker((Worker)commonDao.load(Worker.class,task.getWorker().getId()));
        // Stamps the current time, which taskBack later clears.
        t.setOperateTime(new Date());
        commonDao.store(t);
    }

    @Override
    public void lock(List<Long> ids) {
        for(Long id:ids){
            Task t = (Task)commonDao.load(Task.class, id);
            // Only NORMAL tasks become FREEZE. Other statuses are left alone, so locking twice
            // changes nothing.
            if(t.getTaskStatus().equals("NORMAL")){
                t.setTaskStatus("FREEZE");
            }
        }
    }

    @Override
    public void unlock(List<Long> ids) {
        for(Long id:ids){
            Task t = (Task)commonDao.load(Task.class, id);
            // Reverse of lock: only FREEZE returns to NORMAL.
            if(t.getTaskStatus().equals("FREEZE")){
                t.setTaskStatus("NORMAL");
            }
        }
    }
}
