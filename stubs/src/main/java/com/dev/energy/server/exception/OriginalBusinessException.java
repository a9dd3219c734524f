/* Stand-in for the maker's framework class com.dev.energy.server.exception.OriginalBusinessException
   (not available): a business failure whose message is shown verbatim, not localised. */
package com.dev.energy.server.exception;

public class OriginalBusinessException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public OriginalBusinessException(String message) {
		super(message);
	}

}
