/* Stand-in for the maker's framework class com.dev.energy.server.servlet.MainFrameServlet (not available):
   serves the main frame page, a classpath resource named by the subclass. */
package com.dev.energy.server.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class MainFrameServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The classpath path of the page (either separator). */
	protected abstract String getMainFrameHtmlPath();

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String path = getMainFrameHtmlPath().replace('\\', '/');
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (in == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				page.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		res.setContentType("text/html; charset=UTF-8");
		res.setContentLength(page.size());
		page.writeTo(res.getOutputStream());
	}

}
