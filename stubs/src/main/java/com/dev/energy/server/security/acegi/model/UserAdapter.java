/* Stand-in for the maker's framework class com.dev.energy.server.security.acegi.model.UserAdapter
   (not available): a User seen as sign-in details; subclasses override the password and its expiry. */
package com.dev.energy.server.security.acegi.model;

import com.dev.energy.server.model.security.User;

public class UserAdapter {

	private final User user;

	public UserAdapter(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public String getPassword() {
		return user.getPassword();
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

}
