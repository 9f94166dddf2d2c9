/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * the ContentDirectory service. It holds the content tree (the root "0" and the directories added
 * to it), answers Browse from it a page at a time, knows the formats of the files it shares and
 * sends an item's content at its export URL (the program's StreamInputStream sends its own).
 */
package org.cybergarage.upnp.media.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPSocket;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.media.server.object.ContentNode;
import org.cybergarage.upnp.media.server.object.Format;
import org.cybergarage.upnp.media.server.object.FormatObject;
import org.cybergarage.upnp.media.server.object.format.Header;
import org.cybergarage.upnp.media.server.object.item.ItemNode;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.AttributeList;
import org.galbetec.upnpserver.StreamInputStream;

public class ContentDirectory implements ActionListener {

	public static final String EXPORT_PATH = "/ExportContent";

	private final MediaServer mediaServer;

	private final List<Format> formats = new ArrayList<Format>();

	private int nextID = 1;

	private int systemUpdateID = 0;

	private final Directory root = new Directory("root") {
		public void update() {
			// the directories are added by the program
		}
	};

	public ContentDirectory(MediaServer mediaServer) {
		this.mediaServer = mediaServer;
		root.setID("0");
		root.setContentDirectory(this);
		// plain kinds shared without a plug-in: image, video and audio files by their suffix
		String[][] kinds = { { "jpg", "image/jpeg", "object.item.imageItem.photo" }, { "jpeg", "image/jpeg", "object.item.imageItem.photo" },
				{ "png", "image/png", "object.item.imageItem.photo" }, { "gif", "image/gif", "object.item.imageItem.photo" },
				{ "avi", "video/x-msvideo", "object.item.videoItem.movie" }, { "mpg", "video/mpeg", "object.item.videoItem.movie" },
				{ "mpeg", "video/mpeg", "object.item.videoItem.movie" }, { "ts", "video/mpeg", "object.item.videoItem.movie" },
				{ "mp4", "video/mp4", "object.item.videoItem.movie" }, { "mkv", "application/x-matroska", "object.item.videoItem.movie" },
				{ "wav", "audio/wav", "object.item.audioItem.musicTrack" }, { "ogg", "audio/ogg", "object.item.audioItem.musicTrack" } };
		for (String[] kind : kinds) {
			formats.add(new SuffixFormat(kind[0], kind[1], kind[2]));
		}
	}

	public void addDirectory(Directory directory) {
		directory.setID(getNextContainerID());
		root.addContentNode(directory);
	}

	/** Plug-ins come before the plain kinds. */
	public synchronized void addPlugIn(Format format) {
		formats.add(0, format);
	}

	public synchronized Format getFormat(File file) {
		for (Format format : formats) {
			if (format.equals(file)) {
				return format;
			}
		}
		return null;
	}

	public synchronized int getNextContainerID() {
		return nextID++;
	}

	public synchronized int getNextItemID() {
		return nextID++;
	}

	public synchronized void updateSystemUpdateID() {
		systemUpdateID++;
	}

	public synchronized int getSystemUpdateID() {
		return systemUpdateID;
	}

	/** The address the request being answered came in on: its client reaches the server there. */
	final ThreadLocal<String> requestAddress = new ThreadLocal<String>();

	/**
	 * The URL of an item's content, on the address of the request being answered (else the first
	 * address the server answers on); an IPv6 one in brackets.
	 */
	public String getContentExportURL(String id) {
		String host = requestAddress.get();
		return HostInterface.getHostURL(host != null ? host : HostInterface.getHostAddress(0), mediaServer.getHTTPPort(), EXPORT_PATH + "?id=" + id);
	}

	public boolean actionControlReceived(Action action) {
		String name = action.getName();
		if (name.equals("Browse")) {
			return browse(action);
		}
		if (name.equals("GetSystemUpdateID")) {
			action.setArgumentValue("Id", getSystemUpdateID());
			return true;
		}
		// This stub reports no search or sort capabilities, answers no Search action and ignores
		// Filter and SortCriteria in Browse. CyberLink's server registers search and sort
		// capabilities, answers Search and sorts Browse results.
		if (name.equals("GetSearchCapabilities")) {
			action.setArgumentValue("SearchCaps", "");
			return true;
		}
		if (name.equals("GetSortCapabilities")) {
			action.setArgumentValue("SortCaps", "");
			return true;
		}
		return false;
	}

	/**
	 * BrowseMetadata gives the node itself; BrowseDirectChildren updates a directory, then gives
	 * its children from StartingIndex, RequestedCount of them (0 for all).
	 */
	boolean browse(Action action) {
		ContentNode node = root.findContentNodeByID(action.getArgumentValue("ObjectID"));
		if (node == null) {
			return false;
		}
		List<ContentNode> result = new ArrayList<ContentNode>();
		int total;
		if ("BrowseMetadata".equals(action.getArgumentValue("BrowseFlag"))) {
			result.add(node);
			total = 1;
		} else {
			if (!(node instanceof Directory)) {
				return false;
			}
			Directory dir = (Directory) node;
			dir.update();
			total = dir.getNContentNodes();
			int start = Math.max(0, action.getArgumentIntegerValue("StartingIndex"));
			int count = action.getArgumentIntegerValue("RequestedCount");
			int end = count <= 0 ? total : Math.min(total, start + count);
			for (int i = start; i < end; i++) {
				result.add(dir.getContentNode(i));
			}
		}
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (ContentNode child : result) {
			didl.append(child.toDIDL());
		}
		didl.append("</DIDL-Lite>");
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", result.size());
		action.setArgumentValue("TotalMatches", total);
		action.setArgumentValue("UpdateID", getSystemUpdateID());
		return true;
	}

	/** Sends the content of the item named by the request's id. */
	void contentExportRequestRecieved(HTTPRequest request) {
		ContentNode node = root.findContentNodeByID(request.getParameterValue("id"));
		if (!(node instanceof ItemNode)) {
			HTTPResponse response = new HTTPResponse();
			response.setStatusCode(HTTPStatus.NOT_FOUND);
			request.post(response);
			return;
		}
		ItemNode item = (ItemNode) node;
		InputStream in = item.getContentInputStream();
		if (in == null) {
			request.returnBadRequest();
			return;
		}
		HTTPResponse response = new HTTPResponse();
		response.setStatusCode(HTTPStatus.OK);
		response.setContentType(item.getMimeType());
		response.setContentLength(item.getContentLength());
		if (in instanceof StreamInputStream) {
			request.setSocket(new StreamSocket(request.getSocket(), (StreamInputStream) in));
		} else if (request.isHeadRequest()) {
			response.setContent("");
		} else {
			response.setContentInputStream(in);
		}
		request.post(response);
		try {
			in.close();
		} catch (Exception e) {
			// already closed
		}
	}

	/**
	 * The socket of a request for a stream that sends its own data: after the headers, the stream
	 * sends the request's range of it (all of it without a Range header) through transfertTo.
	 */
	private static class StreamSocket extends HTTPSocket {
		private final StreamInputStream stream;

		StreamSocket(HTTPSocket socket, StreamInputStream stream) {
			super(socket);
			this.stream = stream;
		}

		public boolean post(HTTPResponse response, long offset, long length, boolean onlyHeader) {
			if (!super.post(response, offset, length, true)) {
				return false;
			}
			try {
				if (!onlyHeader) {
					stream.transfertTo(offset, length, getSocket().getOutputStream());
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	/** A kind of file known by its suffix alone. */
	private static class SuffixFormat implements Format {
		private final String suffix;

		private final String mimeType;

		private final String mediaClass;

		SuffixFormat(String suffix, String mimeType, String mediaClass) {
			this.suffix = suffix;
			this.mimeType = mimeType;
			this.mediaClass = mediaClass;
		}

		public boolean equals(File file) {
			return Header.getSuffix(file).equals(suffix);
		}

		public FormatObject createObject(final File file) {
			return new FormatObject() {
				public String getTitle() {
					return file.getName();
				}

				public String getCreator() {
					return "";
				}

				public AttributeList getAttributeList() {
					AttributeList list = new AttributeList();
					list.add(new Attribute("size", Long.toString(file.length())));
					return list;
				}
			};
		}

		public String getMimeType() {
			return mimeType;
		}

		public String getMediaClass() {
			return mediaClass;
		}
	}
}
