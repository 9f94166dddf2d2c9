package org.galbetec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

/**
 * Servlet permettant de mettre en cache les images
 * Parametres :
 *   size : Taille maximum de l'image voulue (ex : 240x165)
 *   colors : Nombre de couleurs (256, 274, ...) ou web pour du 256WEB
 *   cache : "true" pour laisser la servlet stocker l'image dans son cache (plus rapide la seconde fois)
 *           ou "false" pour demander le stockage directement a la servlet cliente
 *   image : url de l'image d'origine 
 *   format : 169 pour mettre l'image en 16/9
 */
public class img2fb extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Initializes the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Destroys the servlet.
     */
    public void destroy() {

    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Get URL param
        String urlStr = WebUtil.urlDecode(request.getParameter("image"));
        URL url;
        try {
            url = ImageUtil.toUrl(urlStr);
        } catch (RuntimeException e) {
            System.out.println("bad url parameter : " + urlStr);
            response.sendError(500);
            return;
        }
        // Web images are fetched from no address of this machine or the local network for a client.
        if (url.getProtocol().startsWith("http") && WebUtil.isLocalAddress(url)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // Get SIZE param
        int width = 0;
        int height = 0;
        String size = request.getParameter("size");
        if (size != null) {
            try {
                int idx = size.indexOf('x');
                width = Integer.parseInt(size.substring(0, idx));
                height = Integer.parseInt(size.substring(idx + 1));
            } catch (Exception e) {
                System.out.println("bad size parameter : " + size);
                response.sendError(500, "Bad Size");
                return;
            }
        } else {
            width = Integer.MAX_VALUE;
            height = Integer.MAX_VALUE;
        }

        String cache = request.getParameter("cache");
        String colors = request.getParameter("colors");

        String ext = (colors != null && !colors.equals("web") && Integer.parseInt(colors) > 256) ? "png" : "gif";
        boolean format169 = (request.getParameter("format") != null && request.getParameter("format").equals("169")) ? true : false;

        int rotate = WebUtil.getParam(request,"rotate",-1);
        response.setContentType("image/" + ext);

        if (cache != null && cache.equals("true")) {

            String cpath = StringUtil.hashString(url + "_" + width + "x" + height
                        + (format169 ? "169" : ""));

            // Get the rotation
            rotate = ImageUtil.getRotation(url,rotate);

            File filePath = new File(IOUtil.getImageCachePath(), cpath +
                    ((rotate == 0) ? "" : Integer.toString(rotate)) + "." + ext);

            // Check the state of the cache (exist and length > 0)
            boolean cacheOK = false;
            if (filePath.exists()) {
                if (filePath.length() == 0) {
                    System.out.println("Error : the cache file length is 0. cache file : "+filePath+". url = "+url);
                }  else {
                    cacheOK = true;
                }
            }

            // Use the cache if ok
            if (cacheOK) {
                // Load the file from filesystem cache
                FileInputStream in = new FileInputStream(filePath);
                StreamUtils.copy(in, response.getOutputStream());
                in.close();
            } else {
                // Create the cache and load the file
                FileOutputStream out = new FileOutputStream(filePath);
                try {

                    if (colors != null && !colors.equals("web")) {
                        ImageUtil.resize(url, width, height, Integer.parseInt(colors), format169, rotate, out);
                    } else {
                        ImageUtil.resize(url, width, height, -1, format169, rotate, out);
                    }

                    ImageUtil.setRotation(url,rotate);

                } catch (Exception e) {
                    filePath.delete();
                    e.printStackTrace();
                    System.out.println("Image adaptation error :" + urlStr);
                    response.sendError(500, "Image adaptation error");
                    return;
                } finally {
                    out.close();
                }

                // Load the file
                FileInputStream in = new FileInputStream(filePath);
                StreamUtils.copy(in, response.getOutputStream());
                in.close();
            }
        } else {
            // Load the file and don't cache it (don't create if if not exist)
            try {
                if (colors != null && !colors.equals("web")) {
                    ImageUtil.resize(url, width, height, Integer.parseInt(colors), format169, (rotate == -1) ? 0 : rotate,
                            response.getOutputStream());
                } else {
                    ImageUtil.resize(url, width, height, -1, format169, (rotate == -1) ? 0 : rotate,
                            response.getOutputStream());
                }
            } catch (Exception e) {
                System.out.println("Image adaptation error :" + urlStr);
                response.sendError(500, "Image adaptation error");
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP
     * <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP
     * <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>
}
