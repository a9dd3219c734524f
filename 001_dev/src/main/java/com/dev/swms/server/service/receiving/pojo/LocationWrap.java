/*
 * Wraps a warehouse Location with a remaining quantity. At construction it also copies the
 * location's type, sort index, LP load and spare LP capacity into its own fields. Later setter
 * calls change only these copies and never write back to the Location.
 */
package com.dev.swms.server.service.receiving.pojo;

import com.dev.swms.server.model.base.Location;

public class LocationWrap {

	private Location location;

	private String type;

	private double leftQuantity;

	private int sortIndex;

	private int LPCount;

	private int allowLpCount;

	/**
	 * Needs a non-null location with a non-null stowage. LPCount adds stored and queued LPs.
	 * allowLpCount is the stowage LP limit minus that sum, floored at zero: with limit 5, 3 stored
	 * and 4 queued, 5 - 7 = -2 becomes 0.
	 */
	public LocationWrap(Location location, double quantity) {
		this.location = location;
		type = location.getType();
		leftQuantity = quantity;
		sortIndex = location.getSortIndex();
		LPCount = location.getTotalLP() + location.getQueuedLP();
		allowLpCount = location.getStowage().getLpLimit() - LPCount;
		if (allowLpCount < 0) {
			allowLpCount = 0;
		}
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public double getLeftQuantity() {
		return leftQuantity;
	}

	public void setLeftQuantity(double leftQuantity) {
		this.leftQuantity = leftQuantity;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLPCount() {
		return LPCount;
	}

	public void setLPCount(int count) {
		LPCount = count;
	}

	public int getAllowLpCount() {
		return allowLpCount;
	}

	public void setAllowLpCount(int allowLpCount) {
		this.allowLpCount = allowLpCount;
	}
}
