/*
 * Carries plain request values with no validation: the chosen count method, one company id per
 * method kind, target numbers of locations and items, a list of item ids, and a start and end
 * date. Nothing here checks the values against each other, such as the date order or which company
 * id matches countMethod.
 */
package com.dev.swms.server.model.count;

import com.dev.energy.server.model.Entity;

import java.util.Date;
import java.util.List;

/**
 * Description:生成盘点任务的数据封装
 */
public class CreatCountPlanPackage extends Entity {

	/**
	 * One company id is kept for each of the location, item, moved and ABC methods; as Long fields
	 * they stay null until set.
	 */
	private Long locationCompanyId;

	private Long itemCompanyId;

	private Long movedCompanyId;

	private Long abcCompanyId;

	/**
	 * Target counts are primitive ints and read as 0 when never set.
	 */
	private int toCountLocsCounts;

	private int toCountItemsCounts;

	private List<Long> itemIds;

	private Date startDate;

	private Date endDate;

	private String countMethod;

	public Long getLocationCompanyId() {
		return locationCompanyId;
	}

	public void setLocationCompanyId(Long locationCompanyId) {
		this.locationCompanyId = locationCompanyId;
	}

	public Long getItemCompanyId() {
		return itemCompanyId;
	}

	public void setItemCompanyId(Long itemCompanyId) {
		this.itemCompanyId = itemCompanyId;
	}

	public Long getMovedCompanyId() {
		return movedCompanyId;
	}

	public void setMovedCompanyId(Long movedCompanyId) {
		this.movedCompanyId = movedCompanyId;
	}

	public int getToCountLocsCounts() {
		return toCountLocsCounts;
	}

	public void setToCountLocsCounts(int toCountLocsCounts) {
		this.toCountLocsCounts = toCountLocsCounts;
	}

	public List<Long> getItemIds() {
		return itemIds;
	}

	public void setItemIds(List<Long> itemIds) {
		this.itemIds = itemIds;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCountMethod() {
		return countMethod;
	}

	public void setCountMethod(String countMethod) {
		this.countMethod = countMethod;
	}

	@Override
	public boolean equals(Object other) {
		// equals is false for every argument, and hashCode is the constant 0, so distinct
		// instances never merge in hash-based collections.
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public int getToCountItemsCounts() {
		return toCountItemsCounts;
	}

	public void setToCountItemsCounts(int itemsCounts) {
		this.toCountItemsCounts = itemsCounts;
	}

	public Long getAbcCompanyId() {
		return abcCompanyId;
	}

	public void setAbcCompanyId(Long abcCompanyId) {
		this.abcCompanyId = abcCompanyId;
	}

}
