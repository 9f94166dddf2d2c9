/*
 * Servlet filter that serves a file from the client's skin directory in place of the requested
 * resource whenever such a file exists on disk. The skin comes from the User-Agent header through
 * HPPageContext. The path is taken from the include attribute during an include and from the
 * servlet path otherwise. The prefixed path is then dispatched by include or forward, matching how
 * the request arrived, and a missing file passes to the normal chain.
 */
package org.galbetec.web;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.galbetec.util.IOUtil;

public class SkinFilter implements Filter {

	public void destroy() {
	}

	public void init(FilterConfig init) throws ServletException {
		if (IOUtil.getHPWEBRoot() == null) {
			IOUtil.setHPWEBRoot(init.getServletContext().getRealPath("."));
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String skinPath = HPPageContext.getSkin(
				httpRequest.getHeader("User-Agent")).getPath();
		// During an include the attribute holds the included resource's URI, so the skin lookup
		// follows the included page and not the outer request.
		String servletPath = httpRequest
				.getAttribute("javax.servlet.include.request_uri") == null ? httpRequest
				.getServletPath()
				: (String) httpRequest
						.getAttribute("javax.servlet.include.request_uri");
		/* version.html is never taken from a skin directory */
		if (servletPath != null && servletPath.indexOf("version.html") != -1)
			skinPath = "dummy";
		String skinFilePath = httpRequest.getSession().getServletContext()
				.getRealPath(skinPath + servletPath);

		if (new File(skinFilePath).exists()) {
			String finalUrl = skinPath + servletPath;
			RequestDispatcher reqDisp = httpRequest
					.getRequestDispatcher(finalUrl);
			// Mirrors how the filter was reached: an include keeps the caller's response open for
			// further output, and a forward hands the whole response over.
			if (httpRequest.getAttribute("javax.servlet.include.request_uri") != null)
				reqDisp.include(request, response);
			else
				reqDisp.forward(request, response);
		} else {
			chain.doFilter(request, response);
		}
	}
}
