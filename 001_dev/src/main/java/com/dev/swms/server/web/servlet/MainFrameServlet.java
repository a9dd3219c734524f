/*
 * Overrides the inherited hook that names the main frame page, so the page served is
 * mainFrame.html from this servlet package.
 */
package com.dev.swms.server.web.servlet;

public class MainFrameServlet extends com.dev.energy.server.servlet.MainFrameServlet {

	private static final long serialVersionUID = 1L;

	protected String getMainFrameHtmlPath() {
		// Joins the package folders with the platform separator, giving
		// com/dev/swms/server/web/servlet/mainFrame.html on Unix.
		return "com" + System.getProperty("file.separator") + "dev"
				+ System.getProperty("file.separator") + "swms"
				+ System.getProperty("file.separator") + "server"
				+ System.getProperty("file.separator") + "web"
				+ System.getProperty("file.separator") + "servlet"
				+ System.getProperty("file.separator") + "mainFrame.html";
	}

}
