/* Stand-in for the transport system's class com.dev.stms.server.utils.ConnectionHelper (not available):
 * posts a message to the other system's server at the address set by setUrl (none by default) and returns its answer
 * read off its result message: "1" when accepted, else the reason it gives. Both systems speak the same protocol, so
 * the WMS's ConnectionHelper does the work. */
package com.dev.stms.server.utils;

public class ConnectionHelper {

	private final com.dev.swms.server.utils.ConnectionHelper helper = new com.dev.swms.server.utils.ConnectionHelper();

	public void setUrl(String url) {
		helper.setUrl(url);
	}

	public String sendMessage(String xml) throws ServerUnreachableException {
		try {
			return helper.sendMessage(xml);
		} catch (com.dev.swms.server.utils.ServerUnreachableException e) {
			throw new ServerUnreachableException(e.getMessage(), e);
		}
	}
}
