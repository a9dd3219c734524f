/* Stand-in for the maker's framework interface com.dev.energy.server.service.security.UserManager
   (not available): looks up sign-in users. */
package com.dev.energy.server.service.security;

import org.springframework.transaction.annotation.Transactional;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.BaseManager;

@Transactional(readOnly = true)
public interface UserManager extends BaseManager {

	/** The user with that login name (groups loaded), or null. */
	User retrieve(String loginName);

	/** True when the user belongs to the group with code ADMIN; false for null. */
	boolean isAdmin(User user);

}
