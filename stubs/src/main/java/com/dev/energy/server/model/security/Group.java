/* Stand-in for the maker's framework class com.dev.energy.server.model.security.Group (not available):
   a user group; code "ADMIN" marks administrators. */
package com.dev.energy.server.model.security;

import com.dev.energy.server.model.Entity;

public class Group extends Entity {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
