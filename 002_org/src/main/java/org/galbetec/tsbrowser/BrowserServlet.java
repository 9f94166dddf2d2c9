/*
 * Acts as a proxying browser for the box. processRequest takes a target from the url parameter,
 * the path info or the referer, and fetches it through URLContent. A contentinfo response is
 * handed to the video or slideshow players; an HTML page is rewritten so its images, links and
 * forms route back through this server. initialize must run first on each request because it sets
 * isMp2vCompat and refererPage, which getRequestPath, playBackground and doPlay read. The
 * histories, refererPage, isMp2vCompat and videoContents fields live on the servlet instance and
 * carry over between requests, while HPSession holds the background, navigation and playback
 * state.
 */
package org.galbetec.tsbrowser;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.galbetec.data.MediaItem;
import org.galbetec.data.Photo;
import org.galbetec.data.Playlist;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.HPSession;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageSource;
import org.galbetec.util.ImageSourceFromList;
import org.galbetec.util.VLCControl;
import org.galbetec.util.VLCInfo;
import org.galbetec.util.WebUtil;
import org.galbetec.web.FBPageContext;

public class BrowserServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Captures the title text of the first title element. Because . does not match line breaks, a
	 * title split across lines is not found and getTitle returns No-Title.
	 */
	static final Pattern patTITLE = Pattern.compile("<title>(.*)</title>");
	static final Pattern patVIDEOURL = Pattern.compile("<url>(.*)</url>");
	static final Pattern patMP2VURL = Pattern.compile("<mp2vURL>(.*)</mp2vURL>");

	private String getRefererPage(HttpServletRequest request)
			throws ServletException, IOException {
		try {
			URL refererURL = new URL(request.getHeader("referer"));
			String referer = refererURL.getPath()
					+ (refererURL.getQuery() == null ? "" : ("?" + refererURL.getQuery()));
			return referer;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Chooses the media type from the URL suffix, ignoring case: a .m3u URL becomes a Playlist and
	 * anything else a WEBVideoStream. Playback errors are only printed, so the navigation
	 * bookkeeping below still runs.
	 */
	protected void doPlay(VideoContent videoContents) {
		VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
		MediaItem item = null;
		if (videoContents.getUrl().toLowerCase().endsWith(".m3u")) {
			item = new Playlist();
		}
		else {
			item = new WEBVideoStream();
		}
		item.setTitle(videoContents.getTitle());
		item.setPath(videoContents.getUrl());
		try {
			vlc.playMedia(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The first call seeds NAVPATH with /main.jsp only; later calls append the referer that
		// initialize captured for this request.
		ArrayList<String> navPath = (ArrayList<String>)HPSession.get("NAVPATH");
		if (navPath == null) {
			navPath = new ArrayList<String>(10);
			navPath.add("/main.jsp");
			HPSession.set("NAVPATH", navPath);
		}
		else {
			navPath.add(refererPage);		
		}
	}
	/**
	 * Démarre le fond d'écran de la page si nécessaire
	 * @param pageUrl URL de la page
	 * @param page Contenu de la page
	 * @return L'URL du fond à utiliser pour la page, ou null s'il n'y en a pas
	 * @throws ServletException
	 * @throws IOException
	 */
	protected String playBackground(URL pageUrl, String page)
			throws ServletException, IOException {
		BackgroundContent bg = null;

		// A backgroundContent element takes precedence over pageBackground. Without a closing tag
		// it is treated as self-closing, and the slice ends at the first /> after it.
		int index = page.indexOf("<backgroundContent");
		if (index != -1) {
			if (page.indexOf("</backgroundContent>") != -1) {
				bg = BackgroundContent.getBackgroundContent(page.substring(index,
						page.indexOf("</backgroundContent>")
								+ "</backgroundContent>".length()));
			}
			else {
				bg = BackgroundContent.getBackgroundContent(page.substring(index,
						page.indexOf("/>", index) + "/>".length()));				
			}
		} else {
			index = page.indexOf("<pageBackground");
			if (index != -1) {
				bg = BackgroundContent.getBackgroundContent(page.substring(
						index, page.indexOf("</pageBackground>")
								+ "</pageBackground>".length()));
			}
		}
		if (bg != null) {
			// Unless the background asks to stop current playback, a stream that VLC reports in
			// any state other than unknown, stop or loading is left running and no background is
			// used.
			if (!bg.isStopCurrentPlaying()) {
				VLCControl vlc = VLCControl.shareInstance();
				String state = vlc.getStreamState();
				if (state != null && !state.equals(VLCInfo.STATE_UNKNOWN) && !state.equals(VLCInfo.STATE_STOP) && !state.equals(VLCInfo.STATE_LOADING)) {
						return null;
				}
			}
			// The mp2v still is used only for clients whose User-Agent lacks 1.7.3-ppp, and it is
			// served through GetImageServlet.
			if (bg.getMp2VBackground() != null && isMp2vCompat) {
				HPSession.set("RELOADBG", true);
				HPSession.set("LASTBGIMAGE", bg.getMp2VBackground());
				return "/getimage/" + WebUtil.urlEncode(bg.getMp2VBackground());
			} else {
				String backgroundURL = bg.getDefaultBackground();
				if (backgroundURL != null) {  // Si on a une image de fond
					if (!backgroundURL.toLowerCase().startsWith("http")) {
						backgroundURL =  new URL(pageUrl, backgroundURL).toString();
					}
					// Si image de fond différente de la précédente
					String lastBackgroundURL = (String)HPSession.get("LASTBGIMAGE");
					// The photo is sent to VLC only when its URL differs from the last one
					// recorded, so revisiting a page with the same background does not restart it.
					// LASTBGIMAGE is updated only when playMedia succeeds.
					if (lastBackgroundURL == null || 
							(lastBackgroundURL != null && !lastBackgroundURL.equals(backgroundURL))) {
						Photo photo = new Photo();
						photo.setPath(backgroundURL);
						VLCControl vlc = VLCControl.shareInstance().getUnsynchronizedInstance();
						try {
							vlc.playMedia(photo);
							HPSession.set("RELOADBG", true);
							HPSession.set("LASTBGIMAGE", backgroundURL);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				return "ts://127.0.0.1";
				}
				else {
					// With no image, forceBlack still yields the same marker value.
					if (bg.isForceBlack()) {
						return "ts://127.0.0.1";
					}
				}
			}
		}
		return null;
	}

	/**
	 * Rewrites each attribute value of the given element so it points at urlRedirector followed by
	 * the URL-encoded target. The element name matches only in all-lower or all-upper case, and
	 * only double-quoted values are matched, so single-quoted or unquoted values stay as they are.
	 */
	protected StringBuffer replaceURL(StringBuffer oriBuffer, String elementName, String attributeName, java.net.URL pageURL, String urlRedirector) {
		String patternStr = "<(" + elementName.toLowerCase() + "|" + elementName.toUpperCase() + ")([^>]*)" + attributeName + "=\"([^\"]*)\"([^>]*)>";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(oriBuffer);
		StringBuffer newBuffer;
		newBuffer = new StringBuffer(oriBuffer.length());
		while (m.find()) {
			String oldURL =  m.group(3);
			String newURL = "";
			String prefix = "";
			// For meta refresh content such as 5;url=next.html, everything up to and including
			// ;url= is kept as a prefix and only next.html is rewritten.
			if (oldURL.indexOf(";url=") != -1) {   // for Meta content refresh=xx;url=xxxxxxxxxxxx
				int endIndex = oldURL.indexOf(";url=") + 5;
				prefix = oldURL.substring(0, endIndex);
				oldURL = oldURL.substring(endIndex);
			}
			// browser: and player: pseudo-URLs are redirected without resolution. Inside meta
			// content they also get metaEncode.
			if (oldURL.toLowerCase().startsWith("browser:")
					|| oldURL.toLowerCase().startsWith("player:")) {
				newURL = prefix + urlRedirector + ((elementName.equals("meta")) ? FBPageContext.metaEncode(WebUtil.urlEncode(oldURL)) : WebUtil.urlEncode(oldURL));
			}
			else {
				// Relative URLs are resolved against the page. If resolution fails, the raw value
				// is still redirected.
				if (!oldURL.toLowerCase().startsWith("http")) {
					try {
						oldURL = new URL(pageURL, oldURL).toString();
					} catch (Exception e) {
						System.out.println("URL error: " + e.getMessage());
						System.out.println(oldURL);		
					}
				}
				newURL = prefix + urlRedirector + WebUtil.urlEncode(oldURL);
			}
			String replace = "<" + m.group(1) + m.group(2) + attributeName + "=\""
			+ newURL
			+ "\"" + m.group(4) + ">";
			// quoteReplacement stops $ and backslashes inside URLs from being read as group
			// references.
			m.appendReplacement(newBuffer, Matcher.quoteReplacement(replace));
		}
		// Copies the text after the last match; with no match the output equals the input.
		m.appendTail(newBuffer);
		return newBuffer;
	}

	/**
	 * Set from the User-Agent of each request by initialize. playBackground reads it to decide
	 * whether an mp2v background image is used.
	 */
	boolean isMp2vCompat = true;

	/**
	 * Fabrique une page body à partir d'une page HTML et l'image de fond mp2v si il le faut
	 * @param pageUrl URL de la page
	 * @param page Page HTML
	 * @param mp2vImage URL de l'image de fond
	 * @return La nouvelle page body 
	 * @throws ServletException
	 * @throws IOException
	 */
	public String getBody(URL pageUrl, String page, String mp2vImage)
			throws ServletException, IOException {
		// Only the first <body is rebuilt, and everything before it is dropped. Its original
		// attributes follow the injected background, e.g. <body bgcolor=x> becomes <body
		// background="..." bgcolor=x>. Everything from </body on is cut, so the caller writes the
		// closing tag.
		int index = page.indexOf("<body");
		if (index != -1) {
			page = "<body "
					+ (mp2vImage == null ? "" : "background=\"" + mp2vImage + "\"")
					+ page.substring(index + 5);
			
			// Remplace les url pour qu'elles pointent sur ce serveur
			StringBuffer buf = new StringBuffer(page);
			// img sources go through GetImageServlet and links come back here as a url parameter.
			// Form actions go into the path info, where getRequestPath rebuilds the URL and
			// appends the submitted query string.
			buf = replaceURL(buf, "img", "src", pageUrl, "/getimage/");
			buf = replaceURL(buf, "a", "href", pageUrl, "/browser?url=");
			buf = replaceURL(buf, "form", "action", pageUrl, "/browser/");
			String body = buf.toString();

			index = body.indexOf("</body");
			if (index != -1) body = body.substring(0, index);
			return body;
		} else
			return "";
	}

	/**
	 * Supprime une balise de la page
	 * @param page page d'entrée
	 * @param balise balise à supprimer
	 * @return page résultante
	 */
	public String suppressBalise(String page, String balise) {
		// Removes only the first element with this name, from its opening tag through the first
		// matching closing tag. The closing tag is searched from the start of the page.
		int index = page.indexOf("<" + balise);
		if (index != -1) {
			String tbody = page.substring(0, index);
			index = page.indexOf("</" + balise + ">");
			page = tbody
					+ page
							.substring(
									index + "</".length() + balise.length()
											+ ">".length(),
									page.length());
		}
		return page;
	}
	/**
	 * Fabrique la balise head d'une page html
	 * @param pageUrl URL de la page HTML
	 * @param page Contenu de la page
	 * @return la nouvelle balise head
	 * @throws ServletException
	 * @throws IOException
	 */
	public String getHeader(URL pageUrl, String page)
			throws ServletException, IOException {
		// Returns the text from <head up to but not including </head, so the caller adds the
		// closing tag. Link hrefs and meta contents are redirected through this servlet.
		int index = page.indexOf("<head");
		if (index != -1) {
			page = page.substring(index);

			StringBuffer buf = new StringBuffer(page);
			buf = replaceURL(buf, "link", "href", pageUrl, "/browser?url=");
			buf = replaceURL(buf, "meta", "content", pageUrl, "/browser?url=");
			String body = buf.toString();
			
			index = body.indexOf("</head");
			if (index != -1)
				body = body.substring(0, index);

			// backgroundContent and pageBackground have already been read by playBackground. Style
			// blocks are also dropped from the output head.
			body = suppressBalise(body, "backgroundContent");
			body = suppressBalise(body, "pageBackground");
			body = suppressBalise(body, "style");
			return body;
		} else
			return "";
	}

	/**
	 * Extrait le titre de la page
	 * @param pageUrl URL de la page
	 * @param page page
	 * @return le titre, ou "No-Title" s'il est absent
	 * @throws ServletException
	 * @throws IOException
	 */
	public String getTitle(URL pageUrl, String page) throws ServletException,
			IOException {
		// The title is looked for only when the page has a </head marker; the pattern then matches
		// anywhere in the page.
		int index = page.indexOf("</head");
		if (index != -1) {
			Matcher matcher = patTITLE.matcher(page);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return "No-Title";
	}

	/**
	 * Stack of paths rendered by processRequest, one entry per displayed page, with the current
	 * page last.
	 */
	ArrayList<String> histories = new ArrayList<String>();

	/**
	 * Retire l'URL précédente et l'enlève de l'historique
	 * @return URL précédente
	 */
	protected String popHistory() {
		// With history [A, B, C] where C is current, last is 1: B is returned and both B and C are
		// removed, because processRequest adds B again once it is displayed.
		int last = histories.size() - 2;
		if (last < 0) 
			return null;
		String path = histories.get(last);
		histories.remove(last + 1);  // Remove current page
		histories.remove(last);  // Remove precedent history
		return path;
	}

	/**
	 * Ajoute une URL dans l'historique de navigation
	 * @param url l'URL à ajouter
	 */
	protected void addHistory(String url) {
		histories.add(url);
	}

	/**
	 * Indique si une page précédente existe dans l'historique
	 * @return true si une page précédente existe
	 */
	protected boolean hasHistory() {
		// True when at least two entries exist, the same condition under which popHistory returns
		// a path.
		if ((histories.size() - 2) >= 0)
			return true;
		else
			return false;
	}
	  /**
	   * Strips CDATA markers and </page> tags from the output, so content wrapped in CDATA in the
	   * source page is emitted as plain markup.
	   */
	  private String specialReplace(String str) {
		  str = str.replaceAll("<!\\[CDATA\\[", "");

		  str = str.replaceAll("\\]\\]>", "");
		  return str.replaceAll("</page>", "");
	  }

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}
	
	VideoContent videoContents = null;
	protected void doPlay(VideoContent videoContents, HttpServletRequest  request, HttpServletResponse response) throws ServletException, IOException {
		this.videoContents = videoContents;
		doPlay(videoContents);

		if (videoContents.getDefaultRemoteStatus() != null) {
			String next = "player://status";
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/browser?url="+FBPageContext.metaEncode(WebUtil.urlEncode(next)));
			rd.forward(request, response);
		}
		else {
			HPSession.set("PLAY_URL", "/play.jsp");
			String next = "/play.jsp";
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/medialoading.jsp?next="+WebUtil.urlEncode(next));
			rd.forward(request, response);
		}
	}

	/**
	 * Collects the image URLs in order and stores the slide list in the session. The index and
	 * last music item are cleared so the slideshow page starts from its beginning.
	 */
	protected void doPlay(SlideShowContent slideShowContent, HttpServletRequest  request, HttpServletResponse response) throws ServletException, IOException {
		String[] urls = new String[slideShowContent.getImages().size()];
		for (int i = 0; i < slideShowContent.getImages().size(); i++) {
			urls[i] = ((SlideShowContent.SlideShowImage) slideShowContent.getImages().get(i)).getUrl();
		}
		ImageSource imageSource = new ImageSourceFromList(urls);
		HPSession.set("PLAY_URL", "/slideshow.jsp?fullscreen=true");
		HPSession.set("SLIDES", imageSource.getImages());
		HPSession.set("SLIDES_IDX", null);
		HPSession.set("SLIDES_TITLE", "HP_PHOTO_TITLE");
		HPSession.set("MUSICSLIDESHOW_LAST_MEDIA", null);

		RequestDispatcher rd = getServletContext().getRequestDispatcher("/slideshow.jsp?fullscreen=true");
		rd.forward(request, response);
	}


	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * The referer path and query captured by initialize for the current request. It is used as a
	 * fallback target and pushed onto NAVPATH.
	 */
	String refererPage = "";

	/**
	 * Extrait l'url de la page depuis l'url du navigateur
	 * @param request
	 * @return l'url de la page demandée
	 */
	protected String getRequestPath(HttpServletRequest request) {
		// The url parameter is decoded twice, with %% collapsed to % in between, and spaces are
		// then re-escaped. For example, a%2520b decodes to a%20b, then to a b, and ends as a%20b.
		String path;
		path = request.getParameter("url");
		if (path != null) {
			path = WebUtil.urlDecode(path);
			if (path.indexOf("%%") != -1) path = path.replaceAll("%%", "%");
			path = WebUtil.urlDecode(path);
			path = path.replaceAll(" ", "%20");
		} else {
			// Otherwise the target comes from the path info, as in /browser/http:/host/x: the
			// leading slash is dropped and :/ is widened to ://. Any query string, e.g. from a
			// submitted form, is appended.
			path = request.getPathInfo();
			if (path != null) {
				path = path.substring(1);
				path = path.replaceAll(":/", "://");
			}
			else {
				// Without path info the referer is reused with its /browser?url= prefix stripped.
				path = refererPage;
				path = path.replaceAll("/browser\\?url=", "");
			}
			if (request.getQueryString() != null
					&& !request.getQueryString().equals("")) {
				path += "?" + request.getQueryString();
			}
		}
		return path;
	}

	/**
	 * met à jour les options de connexion et le fichier des cookies
	 * 
	 * @param request
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void initialize(HttpServletRequest request) throws IOException, ServletException {
		// The User-Agent header is read without a null check, so a request without it throws here,
		// and processRequest turns that into the error page.
		isMp2vCompat = request.getHeader("User-Agent").indexOf("1.7.3-ppp") == -1;
		refererPage = getRefererPage(request);

		// Points the shared cookie manager at the cookies file under the directory returned by
		// IOUtil.getHPUserHome, on every request.
		CookieManager.shareInstance().setCookieFile(new File(IOUtil.getHPUserHome(), "cookies"));
	}

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
			initialize(request);

			String path = getRequestPath(request);

			if (path == null) {
				path = "browser://startPage";
			}

			System.out.println("processRequest: "+path);
			if (path.startsWith("browser:")) {
				if (path.equals("browser://startPage")) {
					RequestDispatcher rd = getServletContext().getRequestDispatcher("/media/media.jsp?MediaType=TELESITE");
					rd.forward(request, response);
					return;
				} else if (path.equals("browser://previous")) {
					path = popHistory();
					if (path == null) {
						RequestDispatcher rd = getServletContext().getRequestDispatcher("/media/media.jsp?MediaType=TELESITE");
						rd.forward(request, response);
						return;
					}
				}
			}
			else if (path.startsWith("player:")) {
				if (path.equals("player://status")) {
					if (this.videoContents == null) {
						RequestDispatcher rd = getServletContext().getRequestDispatcher("/info.jsp");
						rd.forward(request, response);
						return;
					}
					path = this.videoContents.getDefaultRemoteStatus();
				}
			}
			String userAgent = request.getHeader("User-Agent");
			URLContent url = new URLContent(path);

			// The box's User-Agent is passed on under three header names, while the request itself
			// identifies as HomePlayer 1.5.
			url.setRequestHeader("Box-User-Agent", userAgent);
			url.setRequestHeader("HTTP_X_BOX_USER_AGENT", userAgent);
			url.setRequestHeader("HTTP_BOX_USER_AGENT", userAgent);
			url.setRequestHeader("User-Agent", "HomePlayer 1.5");
			
			url.connect();
			// An application/contentinfo response describes media to play rather than a page. If
			// it is neither video nor slideshow, nothing is written.
			if (url.getContentType() != null
					&& url.getContentType().toLowerCase()
							.startsWith("application/contentinfo")) {
				url.read();
				ContentInfo cInfo = ContentInfo.getContent(url.getStringContents());
				if (cInfo instanceof VideoContent) {
					VideoContent videoContents = (VideoContent)cInfo;
					doPlay(videoContents, request, response);
				}
				else if (cInfo instanceof SlideShowContent) {
					SlideShowContent slideShowContent = (SlideShowContent)cInfo;
					doPlay(slideShowContent, request, response);
				}
			} else {
				URL pageUrl = url.getUrl();
	
				url.read();
				String page = url.getStringContents();
				// playBackground must run before the head is written, because its result decides
				// whether the vid meta tags are emitted and which background the body gets.
				String playBG = playBackground(pageUrl, page);
	
				response.setContentType("text/html");
				response.getWriter().println("<html>");

				String headerPart = getHeader(pageUrl, page);
				// When the page has no head, an empty head is opened so the home_page meta below
				// still sits inside one.
				if (headerPart.equals("")) {
					response.getWriter().println("<head>");
				}
				else {
					String header = specialReplace(headerPart.toString());
					response.getWriter().println(header);
				}
				response.getWriter().println("<meta name=\"home_page\" content=\"/browser?url="+FBPageContext.metaEncode(WebUtil.urlEncode("browser://startPage"))+"\">");
				
				if (playBG != null) {
					response.getWriter().println("<meta name=\"vid\" content=\"99\">\n<meta name=\"vid\" content=\"68\">");
				}
				response.getWriter().println("</head>");
	
				String bodyPart = getBody(pageUrl, page, playBG);
				String body = specialReplace(bodyPart.toString());
				response.getWriter().println(body);
				response.getWriter().println("</body>");
	
				response.getWriter().println("</html>");
				// Only pages actually rendered enter the history; media responses and errors do
				// not.
				addHistory(path);					
			}
		} catch (Exception e) {
			sendError(response);
			e.printStackTrace();
		}
	}

	private void sendError(HttpServletResponse response) throws ServletException, IOException {
		response.getWriter().println("<html>");
		response.getWriter().println("<head>");
		response.getWriter().println("<meta name=\"home_page\" content=\"/browser?url="+FBPageContext.metaEncode(WebUtil.urlEncode("browser://startPage"))+"\">");
		response.getWriter().println("<link rel=\"red\" href=\"back\">");
		response.getWriter().println("<link rel=\"star\" href=\"back\">");
		response.getWriter().println("</head>");
		response.getWriter().println("<body>");
		response.getWriter().println("<table width=500 align=center><tr><td valign=bottom height=250><h1>Impossible d'afficher la page</h1></td></tr></table>");
		response.getWriter().println("<table width=500 align=center><tr><td valign=bottom height=100><h1><a href=\"/browser?url="+FBPageContext.metaEncode(WebUtil.urlEncode("browser://previous"))+"\">RETOUR</a></h1></td></tr></table>");
		response.getWriter().println("</body>");
		response.getWriter().println("</html>");
	}
}
