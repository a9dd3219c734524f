/* Stand-in for the maker's framework interface com.dev.energy.server.service.bean.ClientDisplayInfo
   (not available): a text shown in the client's header. */
package com.dev.energy.server.service.bean;

public interface ClientDisplayInfo {

	String getAllDisplayInfo();

}
