/* Stand-in for the maker's framework interface com.dev.energy.server.security.acegi.dao.AcegiUserCreateAfterInvocation
   (not available): the hook that wraps a User into the details the sign-in service checks. */
package com.dev.energy.server.security.acegi.dao;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.security.acegi.model.UserAdapter;

public interface AcegiUserCreateAfterInvocation {

	UserAdapter generatorUserDetails(User user);

}
