/*
 * Applies permissions to a role. It takes the role id out of the request map, then passes the
 * remaining entries and the user's reference model to RoleManager.invokePermission.
 */
package com.dev.swms.server.action;

import com.dev.energy.server.action.AbstractAction;
import com.dev.energy.server.service.security.RoleManager;
import com.dev.energy.server.web.security.UserHolder;

import java.util.Map;

public class RolePermissionAction extends AbstractAction {
	protected final RoleManager roleManager;

	public RolePermissionAction(RoleManager roleManager) {
		super();
		this.roleManager = roleManager;
	}
	@SuppressWarnings("unchecked")
	public void invokePermission(Map params) {
		// Throws ClassCastException if "role.id" holds anything but a Long.
		Long roleId = (Long)params.get("role.id");
		// Removing the key leaves only permission entries, and it changes the caller's own map.
		params.remove("role.id");
		String refModel = UserHolder.getReferenceModel();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("invoke permission to role ").append(roleId)
							.append(" with params[").append(params).append("]").toString());
		}
		roleManager.invokePermission(roleId,refModel,params);
	}
}
