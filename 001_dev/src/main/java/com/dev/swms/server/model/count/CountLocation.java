/*
 * Pairs a Location with a cycle date, both given to the constructor and replaceable through
 * setters; it does not override equals, so two instances match only by identity.
 */
package com.dev.swms.server.model.count;

import com.dev.swms.server.model.base.Location;

import java.util.Date;

public class CountLocation {

	private Location location;

	private Date cycleDate;

	public CountLocation(Location location, Date cycleDate) {
		super();
		this.location = location;
		this.cycleDate = cycleDate;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Date getCycleDate() {
		return cycleDate;
	}

	public void setCycleDate(Date cycleDate) {
		this.cycleDate = cycleDate;
	}

}
