/*
 * Models a stock-count plan for one warehouse, keyed by warehouse and code, and owns its detail
 * rows and CountRecord lines. Status codes from CountStatus gate each transition method, which
 * returns false and changes nothing when the current status does not allow it. Location count
 * locks are strings where empty means unlocked; lockLocations stamps this plan's code, and
 * inactive and close release the locks of every location reached through records.
 */
package com.dev.swms.server.model.count;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountPlan extends Entity {

	private Warehouse warehouse;

	private String code;

	private Date planDate;

	private Date countDate;

	private String countPeople;

	private String countType;

	private String countMethod; //盘点方式

	private String status;

	private String description;

	private Structure company;

	private Set<CountDetail> details = new HashSet<CountDetail>();

	private Set<CountRecord> records = new HashSet<CountRecord>();

	public CountPlan() {
		super();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public String getCountMethod() {
		return countMethod;
	}

	public void setCountMethod(String countMethod) {
		this.countMethod = countMethod;
	}

	public String getCountPeople() {
		return countPeople;
	}

	public void setCountPeople(String countPeople) {
		this.countPeople = countPeople;
	}

	public String getCountType() {
		return countType;
	}

	public void setCountType(String countType) {
		this.countType = countType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPlanDate() {
		return planDate;
	}

	public void setPlanDate(Date planDate) {
		this.planDate = planDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Set<CountDetail> getDetails() {
		return details;
	}

	public void setDetails(Set<CountDetail> details) {
		this.details = details;
	}

	public Set<CountRecord> getRecords() {
		return records;
	}

	public void setRecords(Set<CountRecord> records) {
		this.records = records;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountPlan)) {
			return false;
		}
		CountPlan castOther = (CountPlan) other;
		// Equality and hash use only warehouse and code, so status, dates and collections can
		// change without moving the plan in hash sets; CountDetail and CountRecord hashes build on
		// this.
		return new EqualsBuilder().append(this.warehouse, castOther.getWarehouse()).append(this.code,castOther.getCode())
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(this.code).toHashCode();
	}

	public boolean inactive() {
		// Locations are collected into a set first so one shared by several records is handled
		// once; their cycle dates and locks are cleared before the records are discarded, because
		// the records are the only path to those locations.
		if (CountStatus.ACTIVE.equals(this.getStatus())) {
			//清空该盘点任务的CountRecord记录,解锁库位,清除库位的盘点日期
			Set<Location> locs = new HashSet<Location>();
			for (CountRecord record : this.getRecords()) {
				locs.add(record.getLocation());
			}
			for (Location loc : locs) {
				loc.setCycleDate((null));
			}
			this.unlockLocations(locs);
			this.getRecords().clear();
			this.setStatus(CountStatus.OPEN);
			return true;
		}

		return false;
	}

	public boolean active() {
		if (CountStatus.OPEN.equals(this.getStatus())) {
			this.setStatus(CountStatus.ACTIVE);
			return true;
		}

		return false;
	}

	public boolean cancel() {
		// Cancelling is allowed only from OPEN, so an active plan must be made inactive first.
		if (CountStatus.OPEN.equals(this.getStatus())) {
			this.setStatus(CountStatus.CANCEL);
			return true;
		}

		return false;
	}

	public boolean close() {
		// Closing is allowed only from COUNT or ADJUST; unlike inactive, it keeps the records and
		// cycle dates and only releases the locks.
		if (!CountStatus.COUNT.equals(this.getStatus()) && !CountStatus.ADJUST.equals(this.getStatus()))
			return false;

		this.setStatus(CountStatus.CLOSE);
		//解锁
		Set<Location> locs = new HashSet<Location>();
		for (CountRecord record : this.getRecords()) {
			locs.add(record.getLocation());
		}
		this.unlockLocations(locs);
		return true;
	}

	public void lockLocations(Set<Location> locs, String code) {
		for (Location location : locs) {
			// A location locked by a different code throws BusinessException, but locations
			// earlier in the iteration have been stamped by then and stay locked; re-locking with
			// the same code is accepted.
			if (!location.getCountLock().equals("") && !location.getCountLock().equals(code)) {
				throw new BusinessException("location.isCountLock");
			}
			location.setCountLock(code);
		}
	}

	//解锁库位
	public void unlockLocations(Set<Location> locs) {
		for (Location location : locs) {
			if (!location.getCountLock().equals("")) {
				location.setCountLock("");
			}
		}
	}

	public boolean isCointainInPlan(Item item) {
		// An empty records set gives false; otherwise any record whose item key refers to an equal
		// item gives true.
		for (CountRecord record : records) {
			if (record.getItemKey().getItem().equals(item))
				return true;
		}
		return false;
	}

	public void addRecord(CountRecord countRecord) {
		// Recreates the set if it was replaced with null, then points the record back at this plan
		// so both sides agree.
		if (this.getRecords() == null) {
			this.setRecords(new HashSet<CountRecord>());
		}
		this.getRecords().add(countRecord);
		countRecord.setCountPlan(this);
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}
}
