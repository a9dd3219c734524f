/* Stand-in for the maker's framework class com.dev.energy.server.exception.BusinessException (not available):
   a business rule failure; the message is an i18n key (localised by LocalizedMessage, falling back to the key). */
package com.dev.energy.server.exception;

public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String[] args;

	public BusinessException(String key) {
		this(key, null);
	}

	public BusinessException(String key, String[] args) {
		super(key);
		this.key = key;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public String[] getArgs() {
		return args;
	}

}
