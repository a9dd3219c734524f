/* Stand-in for the maker's framework class com.dev.energy.server.servlet.LoginServlet (not available):
   the base of the sign-in servlet; checks the user against the "userManager" bean. */
package com.dev.energy.server.servlet;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.dev.energy.server.exception.AuthenticationException;
import com.dev.energy.server.exception.BadCredentialsException;
import com.dev.energy.server.exception.DisabledException;
import com.dev.energy.server.exception.LockedException;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.security.SecurityFilter;
import com.dev.energy.server.service.security.UserManager;
import com.dev.energy.server.util.EncoderUtil;

public abstract class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected static ApplicationContext ac;

	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);
		ac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc.getServletContext());
	}

	/** The user if the login name exists, the password matches and the user is enabled and not locked. */
	protected User authenticateUser(String loginName, String password, String referenceModel, String locale)
			throws AuthenticationException {
		UserManager userManager = (UserManager) ac.getBean("userManager");
		User user = loginName == null ? null : userManager.retrieve(loginName);
		if (user == null || !EncoderUtil.digest(password).equalsIgnoreCase(String.valueOf(user.getPassword()))) {
			throw new BadCredentialsException("Bad login name or password for [" + loginName + "]");
		}
		if (!user.isEnabled()) {
			throw new DisabledException("User [" + loginName + "] is disabled");
		}
		if (user.isLocked()) {
			throw new LockedException("User [" + loginName + "] is locked");
		}
		return user;
	}

	protected SecurityFilter buildSecurityFilter(User user, String referenceModel, String locale) {
		Set<String> groupCodes = new HashSet<String>();
		for (Group group : user.getGroups()) {
			groupCodes.add(group.getCode());
		}
		return new SecurityFilter(groupCodes);
	}

}
