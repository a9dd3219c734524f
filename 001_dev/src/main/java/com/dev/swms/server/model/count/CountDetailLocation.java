/*
 * Count detail that limits a count definition to one location, adding that location to what
 * CountDetail already holds.
 */
package com.dev.swms.server.model.count;

import com.dev.swms.server.model.base.Location;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountDetailLocation extends CountDetail {

	private static final long serialVersionUID = 1L;

	private Location location;		//盘点定义的适用范围库位

	public CountDetailLocation() {
		super();
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountDetailLocation)) {
			return false;
		}
		CountDetailLocation castOther = (CountDetailLocation) other;
		// Folds the parent's equality result in with the location. Both the inherited fields and
		// the location must match for two details to be equal.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.location, castOther.getLocation())
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Starts from the parent hash and then adds the location, so equal details always produce
		// equal hashes.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(location).toHashCode();
	}

}
