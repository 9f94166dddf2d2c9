/*
 * Serves a skin-specific copy of the requested page when one exists on disk. For each request it
 * records the web root on first use, picks a skin from the User-Agent header, and checks whether
 * the skin path followed by the servlet path names an existing file. If it does, the request is
 * dispatched there; otherwise it continues down the chain untouched. Included requests are
 * resolved against the include URI and dispatched with include, direct requests with forward.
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

/**
 * Filtre de pages jsp selon la skin à utiliser.
 *  
 */
public class SkinFilter implements Filter {

    public void init(FilterConfig init) throws ServletException 
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The web root is taken from the first request that finds it unset; later requests reuse
        // it.
        if(IOUtil.getHPWEBRoot()==null)
        {
            IOUtil.setHPWEBRoot(httpRequest.getRealPath("."));
        }
        String skinPath = HPPageContext.getSkin(httpRequest.getHeader("User-Agent")).getPath();
        //le outil "version.html" ne doit pas s'adapter à une skin
        String servletPath = httpRequest.getAttribute("javax.servlet.include.request_uri") == null? httpRequest.getServletPath():(String)httpRequest.getAttribute("javax.servlet.include.request_uri");
        // Any path containing "version.html" is looked up under "dummy" instead of the skin's
        // directory, so the skinned copy is not used for it.
        if(servletPath != null && servletPath.indexOf("version.html") != -1)
        {
            skinPath = "dummy";
        }
        // For skin path "/skins/blue" and servlet path "/index.jsp", this checks the real file
        // behind "/skins/blue/index.jsp".
        String skinFilePath = httpRequest.getSession().getServletContext().getRealPath(skinPath+servletPath);
        if(new File(skinFilePath).exists())
        { 
            String finalUrl = skinPath+servletPath;
            RequestDispatcher reqDisp = httpRequest.getRequestDispatcher(finalUrl);
            // An include must stay an include so the including page keeps its response and resumes
            // afterwards; forward is used only for direct requests.
            if(httpRequest.getAttribute("javax.servlet.include.request_uri")!=null)
            {
                reqDisp.include(request, response);
            }
            else
            {
                reqDisp.forward(request, response); 
            } 
        }
        else
        { 
            // With no skinned copy, the original resource is served.
            chain.doFilter(request, response);
        } 
    }

    public void destroy() 
    {
    }
}
