/* Stand-in for the maker's framework class com.dev.energy.server.model.VersionalEntity (not available):
   an entity with an optimistic-lock version. */
package com.dev.energy.server.model;

public abstract class VersionalEntity extends Entity {

	private static final long serialVersionUID = 1L;

	private Integer version;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

}
