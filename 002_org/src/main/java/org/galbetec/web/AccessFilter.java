/*
 * Checks every filtered request. It lets the request through when the client address matches one
 * of the configured IP patterns, or, when remote access is on, when the request carries HTTP Basic
 * credentials equal to the configured login and password. The comma-separated pattern list is read
 * from configuration on each request and recompiled only when its text changes. The compiled
 * patterns, and the text they came from, are kept in instance fields shared by all requests. A
 * failed credential check gets 401 with a Basic challenge; any other rejection gets 403.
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

public class AccessFilter implements Filter
{
    /**
     * Text of the last list that compiled successfully, compared with the current setting to
     * decide whether to recompile.
     */
    private String accessControl = "";
    private Pattern[] authorizedIps = new Pattern[0];

    public void init(FilterConfig init) throws ServletException
    {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        // permet de toujours recuperer la racine de HomePlayer
        if (IOUtil.getHPWEBRoot() == null)
            IOUtil.setHPWEBRoot(request.getRealPath("."));

        String actualAccessControl = MMPConfig.shareInstance().get("WebServer",  "authorizedIP",
        			"127.0.0.1,212.27.38.253,192.168.*.*,10.0.*.*");

        if (!actualAccessControl.equals(accessControl))
        {
            try
            {
                // Each entry is a regular expression matched against the whole address. In
                // "192.168.*.*" the dots and stars act as regex wildcards, so any address starting
                // with 192.168 matches.
                String[] res = actualAccessControl.split(",");
                Pattern[] actualAuthorizedIps = new Pattern[res.length];
                for (int i = 0; i < res.length; i++)
                    actualAuthorizedIps[i] = Pattern.compile(res[i].trim());
                // Both fields are replaced only after every entry compiles. A bad entry therefore
                // keeps the previous patterns in force, and compiling is retried on each request.
                accessControl = actualAccessControl;
                authorizedIps = actualAuthorizedIps; 
            }
            catch (PatternSyntaxException e)
            {
                System.out.println("error in the new authorized ip list : '"+actualAccessControl+"'");
                e.printStackTrace();
            }
        }

        // An empty setting lets every client in.
        boolean authorized = actualAccessControl.equals("");
        String remoteIp = request.getRemoteAddr();

        for (int i = 0; i < authorizedIps.length; i++)
        {
            Pattern re = authorizedIps[i];
            if (re.matcher(remoteIp).matches())
            {
                authorized = true;
                break;
            }
        }
     
        boolean distantAccessActivated = HPConf.getBool(HPConf.REMOTE_ACCESS_ACTIVATED);
       
        // Credentials are checked only when the address did not match and remote access is
        // enabled.
        if (!authorized && distantAccessActivated)
        {
        	 
            String login = HPConf.getString(HPConf.REMOTE_ACCESS_LOGIN);
            String password = HPConf.getString(HPConf.REMOTE_ACCESS_PASS);
            // With no login configured, nothing is checked here and the request falls through to
            // the 403 below.
            if (login.equals(""))
            {
                System.out.println("The login/password has not be set for distant access => access denied");
            }
            else
            {
                HttpServletRequest httpRequest = (HttpServletRequest) request;

                String auth = httpRequest.getHeader("Authorization");

                if (auth != null && auth.startsWith("Basic "))
                {
                    String logpass64 = auth.substring("Basic ".length());
                    // When the client gives no charset, ISO-8859-1 is used to decode the
                    // credentials and is also set on the request.
                    String charset = request.getCharacterEncoding();
                    if (charset == null)
                    {
                        charset = "ISO-8859-1";
                        request.setCharacterEncoding(charset);
                    }

                    try {
                        String logpass = Base64Coder.decode(logpass64, charset);
                        // Splitting at the first colon lets the password itself contain colons.
                        int idx = logpass.indexOf(':');
                        if (idx < 0)
                        {
                            System.out.println("Invalid log/pass string : ':' is missing");
                        }
                        else
                        {
                        	 
                            String log = logpass.substring(0, idx);
                            String pass = logpass.substring(idx + 1);
                            if (log.equals(login) && pass.equals(password))
                                authorized = true;
                            else
                                System.out.println("Wrong login/password => access denied");
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        System.out.println("The charset used by the user agent is unknwon :'" + charset + "'. cannot decode login/password");
                    }
                    catch (IllegalArgumentException e)
                    {
                        System.out.println("The login/password is not base64 valid");
                        e.printStackTrace();
                    }
                }
                // Returning 401 with a Basic challenge makes a browser ask the user for
                // credentials.
                if (!authorized)
                {
                    ((HttpServletResponse) response).setHeader("WWW-Authenticate", "Basic realm=\"HomePlayer distant access\"");
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }
        }

        if (!authorized)
        {
            System.out.println("Request from " + remoteIp + " rejected -> 403");
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        chain.doFilter(request, response);
    }

    public void destroy()
    {}
}
