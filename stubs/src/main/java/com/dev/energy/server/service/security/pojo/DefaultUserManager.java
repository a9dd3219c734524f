/* Stand-in for the maker's framework user service (not available): users and groups live in
   SYS_USER / SYS_GROUP / SYS_USER_GROUP. */
package com.dev.energy.server.service.security.pojo;

import org.hibernate.Hibernate;

import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.service.security.UserManager;

public class DefaultUserManager extends DefaultBaseManager implements UserManager {

	public static final String ADMIN_GROUP_CODE = "ADMIN";

	public User retrieve(String loginName) {
		User user = (User) commonDao.findByQueryUniqueResult("from User u where u.loginName = :loginName",
				new String[] { "loginName" }, new Object[] { loginName });
		if (user != null) {
			// the caller keeps the user after the transaction (login, session)
			Hibernate.initialize(user.getGroups());
		}
		return user;
	}

	public boolean isAdmin(User user) {
		if (user == null || user.getId() == null) {
			return false;
		}
		// by query, so a user detached from an earlier session works too
		Long count = (Long) commonDao.findByQueryUniqueResult(
				"select count(g.id) from User u join u.groups g where u.id = :userId and g.code = :code",
				new String[] { "userId", "code" }, new Object[] { user.getId(), ADMIN_GROUP_CODE });
		return count != null && count.longValue() > 0;
	}

}
