/* Stand-in for the maker's sign-in/permission service (not available, not rebuilt): the permission
   store belongs to that service, so granting is only logged here. */
package com.dev.energy.server.service.security.pojo;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.dev.energy.server.service.security.RoleManager;

public class DefaultRoleManager implements RoleManager {

	private final Log logger = LogFactory.getLog(getClass());

	@SuppressWarnings("rawtypes")
	public void invokePermission(Long roleId, String referenceModel, Map params) {
		logger.info("permissions for role " + roleId + " (" + referenceModel + ") not stored: " + params);
	}

}
