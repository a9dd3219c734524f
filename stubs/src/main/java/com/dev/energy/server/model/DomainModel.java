/* Stand-in for the maker's framework class com.dev.energy.server.model.DomainModel (not available):
   the serializable base of entities and value objects. */
package com.dev.energy.server.model;

import java.io.Serializable;

public abstract class DomainModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
