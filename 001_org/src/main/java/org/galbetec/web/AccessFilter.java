/*
 * Servlet filter that lets a request through only when its remote address matches one of the
 * comma-separated regular expressions in the WebServer/authorizedIP setting, or, with remote
 * access enabled, when it carries HTTP Basic credentials equal to the configured login and
 * password. The pattern array is rebuilt in doFilter only when the configured string differs from
 * the cached accessControl text, and both fields are replaced together. A refused request gets a
 * 401 challenge when remote access is on and a login is set, and a 403 otherwise.
 */
package org.galbetec.web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.Base64Coder;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.MMPConfig;

public class AccessFilter implements Filter {
	/**
	 * The String used to create the regular expressions
	 */
	private String accessControl = "";
	/**
	 * The regular expression list that match allowed ip address
	 */
	private Pattern[] authorizedIps = new Pattern[] {};

	public void destroy() {
	}

	/**
	 * Records the web application's real root with IOUtil only when no root is set yet, so
	 * whichever filter initialises first decides it.
	 */
	public void init(FilterConfig init) throws ServletException {
		if (IOUtil.getHPWEBRoot() == null) {
			IOUtil.setHPWEBRoot(init.getServletContext().getRealPath("."));
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The setting is read on every request, so an edited list takes effect on the next
		// request; the third argument is the fallback list.
		String actualAccessControl = MMPConfig.shareInstance().get("WebServer",
				"authorizedIP", "127.0.0.1,212.27.38.253,192.168.*.*,10.0.*.*");
		/*
		 * the list have changed => create the expressions
		 */
		if (!actualAccessControl.equals(this.accessControl)) {
			try {
				/* regarde si c'est bien une expression régulière */
				String[] res = actualAccessControl.split(",");
				Pattern[] actualAuthorizedIps = new Pattern[res.length];
				for (int i = 0; i < res.length; i++) {
					actualAuthorizedIps[i] = Pattern.compile(res[i].trim());
				}
				// Both fields are assigned only after every entry has compiled. A bad entry leaves
				// the previous list in force, and because accessControl is unchanged the compile
				// is tried again on the next request.
				this.accessControl = actualAccessControl;
				this.authorizedIps = actualAuthorizedIps;
			} catch (PatternSyntaxException e) {
				System.out.println("error in the new authorized ip list : '"
						+ actualAccessControl + "'");
				e.printStackTrace();
			}
		}

		// An empty setting admits every address before any pattern is checked.
		boolean authorized = actualAccessControl.equals("");
		String remoteIp = request.getRemoteAddr();
		for (int i = 0; i < this.authorizedIps.length; i++) {
			Pattern re = this.authorizedIps[i];
			// matches() needs the whole remote address to fit the expression, not just a prefix or
			// a substring.
			if (re.matcher(remoteIp).matches()) {
				authorized = true;
				break;
			}
		}

		/*
		 * In addition, it is possible to define a login and a password for
		 * remote access to homeplayer. If the request is distant and the
		 * distant access is activated, then the login/password is requested.
		 */
		boolean distantAccessActivated = HPConf
				.getBool(HPConf.REMOTE_ACCESS_ACTIVATED);
		if (!authorized && distantAccessActivated) {
			String login = HPConf.getString(HPConf.REMOTE_ACCESS_LOGIN);
			String password = HPConf.getString(HPConf.REMOTE_ACCESS_PASS);
			// An empty login turns off Basic authentication, so the request falls through to the
			// 403 below instead of getting a 401 challenge.
			if (login.equals("")) {
				System.out
						.println("The login/password has not be set for distant access => access denied");
			} else {
				HttpServletRequest httpRequest = (HttpServletRequest) request;
				String auth = httpRequest.getHeader("Authorization");
				if (auth != null && auth.startsWith("Basic ")) {
					String logpass64 = auth.substring("Basic ".length());
					// The credentials are decoded in the request's encoding, or in ISO-8859-1 when
					// it has none. Setting that encoding on the request also fixes it for any
					// parameters read later.
					String charset = request.getCharacterEncoding();
					if (charset == null) {
						charset = "ISO-8859-1";
						request.setCharacterEncoding(charset);
					}
					try {
						String logpass = Base64Coder.decode(logpass64, charset);
						// The split is at the first colon, so a password may itself contain
						// colons: "bob:a:b" gives login "bob" and password "a:b".
						int idx = logpass.indexOf(':');
						if (idx < 0) {
							System.out
									.println("Invalid log/pass string : ':' is missing");
						} else {
							String log = logpass.substring(0, idx);
							String pass = logpass.substring(idx + 1);
							if (log.equals(login) && pass.equals(password)) {
								authorized = true;
							} else {
								System.out
										.println("Wrong login/password => access denied");
							}
						}
					} catch (UnsupportedEncodingException e) {
						System.out
								.println("The charset used by the user agent is unknwon :'"
										+ charset
										+ "'. cannot decode login/password");
					} catch (IllegalArgumentException e) {
						System.out.println("The login/password is not base64 valid");
						e.printStackTrace();
					}
				}
				// The WWW-Authenticate header with a 401 makes a browser prompt for credentials.
				// Returning here keeps the chain from running.
				if (!authorized) {
					((HttpServletResponse) response).setHeader(
							"WWW-Authenticate",
							"Basic realm=\"HomePlayer distant access\"");
					((HttpServletResponse) response).sendError(401);
					return;
				}
			}
		}

		// Reached when remote access is off or no login is configured.
		if (!authorized) {
			System.out.println("Request from " + remoteIp + " rejected -> 403");
			((HttpServletResponse) response).sendError(403);
			return;
		}

		chain.doFilter(request, response);
	}
}
