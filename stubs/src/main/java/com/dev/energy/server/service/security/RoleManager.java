/* Stand-in for the maker's framework interface com.dev.energy.server.service.security.RoleManager
   (not available): grants permissions to a role. */
package com.dev.energy.server.service.security;

import java.util.Map;

public interface RoleManager {

	@SuppressWarnings("rawtypes")
	void invokePermission(Long roleId, String referenceModel, Map params);

}
