/*
 * Maintains worker records and answers the warehouse and user lookups used when setting up
 * workers, all through the inherited commonDao. Workers are enabled or disabled in bulk by id.
 * storeWorker either inserts a new worker bound to the current request's warehouse or copies
 * edited fields onto the loaded entity. The lookup methods run named or inline queries and reduce
 * the result lists to one warehouse, a list, or a yes/no answer.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.service.base.WorkerManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DefaultWorkerManager extends DefaultBaseManager implements WorkerManager{

	public void disabled(List<Long> ids) {
		for (Long id : ids) {
			Worker worker = (Worker)commonDao.load(Worker.class,id);
			worker.setDisabled(true);
		}
	}

	public void active(List<Long> ids) {
		for (Long id : ids) {
			Worker worker = (Worker)commonDao.load(Worker.class,id);
			worker.setDisabled(false);
		}
	}
	
	/**
	 * A new worker takes the warehouse of the current request. An existing one keeps its stored
	 * warehouse, because only code, name, zone, type, user and description are copied over.
	 */
	public void storeWorker(Worker worker) {
		if(worker.isNew()){
			worker.setWarehouse(WarehouseHolder.getWarehouse());
			store(worker);
		}else{
			Worker dbWorker = (Worker)commonDao.load(Worker.class,worker.getId());
			dbWorker.setCode(worker.getCode());
			dbWorker.setName(worker.getName());
			// A zone or user reference whose id is null or 0 clears the link, so a form sending id
			// 0 means none rather than a lookup of id 0.
			if(worker.getZone()!=null&&worker.getZone().getId()!=null&&worker.getZone().getId()!=0L){
				dbWorker.setZone((WarehouseArea)commonDao.load(WarehouseArea.class,worker.getZone().getId()));
			}else{
				dbWorker.setZone(null);
			}
			dbWorker.setType(worker.getType());
			if(worker.getUser()!=null&&worker.getUser().getId()!=null&&worker.getUser().getId()!=0L){
				dbWorker.setUser((User)commonDao.load(User.class,worker.getUser().getId()));
			}else{
				dbWorker.setUser(null);
			}
			dbWorker.setDescription(worker.getDescription());
			commonDao.store(dbWorker);
		}
	}

	public Warehouse getWarhouseByUser(Long userId) {
		List<Warehouse> warehouses = commonDao.findByNamedQuery("getWarehouseByUserId", new String[]{"userId"}, new Object[]{userId});
		// Returns only the first match when several warehouses come back, and null when there are
		// none.
		if(!warehouses.isEmpty()){
			return warehouses.get(0);
		}	
		return null;
	}

	public boolean isExistWorkerByUser(Long userId) {
		return !commonDao.findByNamedQuery("getWorkerByUserId", new String[]{"userId"}, 
				new Object[]{userId}).isEmpty();
	}

	public List<Warehouse> getWarehousesByAdmin() {
		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		warehouses = commonDao.findByQuery("from Warehouse warehouse where warehouse.disabled = false");
		return warehouses;
	}

	/**
	 * True only when the id names a user that is enabled and not locked.
	 */
	public boolean isExistUserByUserId(Long userId) {
		String hql = "FROM User user WHERE user.id = :userId AND user.enabled = true AND "+
		"user.locked = false ORDER BY user.id";
		return !commonDao.findByQuery(hql, new String[]{"userId"}, new Object[]{userId}).isEmpty();
	}

	/**
	 * Collects the ids of all the user's groups, or none if the group set is null. It returns the
	 * warehouses the named query finds for them, or null rather than an empty list.
	 */
	public List getWarehousesByUser(Long userId) {
		User user = (User)commonDao.load(User.class, userId);
		Set<Group> groups = user.getGroups();
		List<Long> groupIds = new ArrayList<Long>();
		if(groups!=null){
			for (Group group : groups) {
				groupIds.add(group.getId());
			}
		}
		List<Warehouse> warehouses = commonDao.findByNamedQuery(
				"getWarehouseByUserGroup", new String[]{"groupIds"}, new Object[]{groupIds});
		if(!warehouses.isEmpty()){
			return warehouses;
		}
		return null;
	}
	
	
}
