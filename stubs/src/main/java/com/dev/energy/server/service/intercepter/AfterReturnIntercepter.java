/* Stand-in for the maker's framework interface com.dev.energy.server.service.intercepter.AfterReturnIntercepter
   (not available): post-processes a result before it goes back to the client. */
package com.dev.energy.server.service.intercepter;

public interface AfterReturnIntercepter<T> {

	T afterReturn(T result);

}
