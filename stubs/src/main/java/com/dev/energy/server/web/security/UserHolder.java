/* Stand-in for the maker's framework class com.dev.energy.server.web.security.UserHolder (not available):
   the signed-in user, reference model and language of the current request, set by a servlet filter.
   Outside a request (scheduled jobs, tests) they are null. */
package com.dev.energy.server.web.security;

import com.dev.energy.server.model.security.User;

public final class UserHolder {

	private static final ThreadLocal<User> USER = new ThreadLocal<User>();
	private static final ThreadLocal<String> REFERENCE_MODEL = new ThreadLocal<String>();
	private static final ThreadLocal<String> LANGUAGE = new ThreadLocal<String>();

	private UserHolder() {
	}

	public static User getUser() {
		return USER.get();
	}

	public static void setUser(User user) {
		USER.set(user);
	}

	public static String getReferenceModel() {
		return REFERENCE_MODEL.get();
	}

	public static void setReferenceModel(String referenceModel) {
		REFERENCE_MODEL.set(referenceModel);
	}

	public static String getLanguage() {
		return LANGUAGE.get();
	}

	public static void setLanguage(String language) {
		LANGUAGE.set(language);
	}

	public static void clear() {
		USER.remove();
		REFERENCE_MODEL.remove();
		LANGUAGE.remove();
	}

}
