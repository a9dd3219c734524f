/* Stand-in for the maker's framework class com.dev.energy.server.model.security.User (not available):
   a sign-in user; password holds the EncoderUtil.digest of the password, strExtend3/strExtend4 the RF
   ("Telnet") password and its expiry date (yyyy-MM-dd), locale a String such as "zh_CN". */
package com.dev.energy.server.model.security;

import java.util.HashSet;
import java.util.Set;

import com.dev.energy.server.model.Entity;

public class User extends Entity {

	private static final long serialVersionUID = 1L;

	private String loginName;
	private String name;
	private String password;
	private boolean enabled = true;
	private boolean locked;
	private String locale;
	private String strExtend3;
	private String strExtend4;
	private Set<Group> groups = new HashSet<Group>();

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getStrExtend3() {
		return strExtend3;
	}

	public void setStrExtend3(String strExtend3) {
		this.strExtend3 = strExtend3;
	}

	public String getStrExtend4() {
		return strExtend4;
	}

	public void setStrExtend4(String strExtend4) {
		this.strExtend4 = strExtend4;
	}

	public Set<Group> getGroups() {
		return groups;
	}

	public void setGroups(Set<Group> groups) {
		this.groups = groups;
	}

}
