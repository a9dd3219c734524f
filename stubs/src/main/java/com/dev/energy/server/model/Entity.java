/* Stand-in for the maker's framework class com.dev.energy.server.model.Entity (not available):
   an entity with a Long id; equals/hashCode stay Object identity (subclasses use business keys). */
package com.dev.energy.server.model;

public abstract class Entity extends DomainModel {

	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** True while not yet saved; the GWT client sends 0 for an unset id. */
	public boolean isNew() {
		return id == null || id.longValue() == 0L;
	}

}
