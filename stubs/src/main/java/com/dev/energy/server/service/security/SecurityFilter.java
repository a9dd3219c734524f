/* Stand-in for the maker's framework class com.dev.energy.server.service.security.SecurityFilter
   (not available): kept in the session at sign-in; holds the codes of the user's groups. */
package com.dev.energy.server.service.security;

import java.io.Serializable;
import java.util.Set;

public class SecurityFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<String> groupCodes;

	public SecurityFilter(Set<String> groupCodes) {
		this.groupCodes = groupCodes;
	}

	public Set<String> getGroupCodes() {
		return groupCodes;
	}

}
