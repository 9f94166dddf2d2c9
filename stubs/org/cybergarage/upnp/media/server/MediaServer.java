/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it),
 * on the served CyberLink core: a MediaServer:1 device that announces itself, answers its
 * ContentDirectory (Browse) and ConnectionManager actions, and sends items' content.
 */
package org.cybergarage.upnp.media.server;

import java.util.UUID;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.media.server.object.Format;

public class MediaServer extends Device {

	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

	private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";

	private static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";

	private final ContentDirectory contentDirectory = new ContentDirectory(this);

	public MediaServer(String friendlyName) throws InvalidDescriptionException {
		loadDescription("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + friendlyName + "</friendlyName>"
				+ "<manufacturer>HomePlayer</manufacturer><modelName>HomePlayer Media Server</modelName>"
				+ "<UDN>uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes()) + "</UDN><serviceList>" + service(CDS, "ContentDirectory")
				+ service(CMS, "ConnectionManager") + "</serviceList></device></root>");
		// The ContentDirectory description here declares no Search action, so clients can only
		// browse. CyberLink's ContentDirectory also answers Search.
		getService(CDS).loadSCPD(scpd(action("Browse", in("ObjectID", "A_ARG_TYPE_ObjectID") + in("BrowseFlag", "A_ARG_TYPE_BrowseFlag")
				+ in("Filter", "A_ARG_TYPE_Filter") + in("StartingIndex", "A_ARG_TYPE_Index") + in("RequestedCount", "A_ARG_TYPE_Count")
				+ in("SortCriteria", "A_ARG_TYPE_SortCriteria") + out("Result", "A_ARG_TYPE_Result") + out("NumberReturned", "A_ARG_TYPE_Count")
				+ out("TotalMatches", "A_ARG_TYPE_Count") + out("UpdateID", "A_ARG_TYPE_UpdateID"))
				+ action("GetSystemUpdateID", out("Id", "SystemUpdateID")) + action("GetSearchCapabilities", out("SearchCaps", "SearchCapabilities"))
				+ action("GetSortCapabilities", out("SortCaps", "SortCapabilities")),
				variable("A_ARG_TYPE_ObjectID", "string") + variable("A_ARG_TYPE_BrowseFlag", "string") + variable("A_ARG_TYPE_Filter", "string")
						+ variable("A_ARG_TYPE_Index", "ui4") + variable("A_ARG_TYPE_Count", "ui4") + variable("A_ARG_TYPE_SortCriteria", "string")
						+ variable("A_ARG_TYPE_Result", "string") + variable("A_ARG_TYPE_UpdateID", "ui4") + variable("SystemUpdateID", "ui4")
						+ variable("SearchCapabilities", "string") + variable("SortCapabilities", "string")));
		getService(CMS).loadSCPD(scpd(action("GetProtocolInfo", out("Source", "SourceProtocolInfo") + out("Sink", "SinkProtocolInfo"))
				+ action("GetCurrentConnectionIDs", out("ConnectionIDs", "CurrentConnectionIDs")),
				variable("SourceProtocolInfo", "string") + variable("SinkProtocolInfo", "string") + variable("CurrentConnectionIDs", "string")));
		getService(CDS).setActionListener(contentDirectory);
		getService(CMS).setActionListener(new ActionListener() {
			public boolean actionControlReceived(Action action) {
				if (action.getName().equals("GetProtocolInfo")) {
					action.setArgumentValue("Source", "http-get:*:*:*");
					action.setArgumentValue("Sink", "");
					return true;
				}
				if (action.getName().equals("GetCurrentConnectionIDs")) {
					action.setArgumentValue("ConnectionIDs", "0");
					return true;
				}
				return false;
			}
		});
	}

	private static String service(String type, String name) {
		return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name + "</serviceId><SCPDURL>/service/"
				+ name + ".xml</SCPDURL><controlURL>/service/" + name + "/control</controlURL><eventSubURL>/service/" + name
				+ "/event</eventSubURL></service>";
	}

	private static String scpd(String actions, String variables) {
		return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
				+ "<actionList>" + actions + "</actionList><serviceStateTable>" + variables + "</serviceStateTable></scpd>";
	}

	private static String action(String name, String arguments) {
		return "<action><name>" + name + "</name><argumentList>" + arguments + "</argumentList></action>";
	}

	private static String in(String name, String variable) {
		return argument(name, "in", variable);
	}

	private static String out(String name, String variable) {
		return argument(name, "out", variable);
	}

	private static String argument(String name, String direction, String variable) {
		return "<argument><name>" + name + "</name><direction>" + direction + "</direction><relatedStateVariable>" + variable
				+ "</relatedStateVariable></argument>";
	}

	private static String variable(String name, String type) {
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType></stateVariable>";
	}

	public void addContentDirectory(Directory directory) {
		contentDirectory.addDirectory(directory);
	}

	public void addPlugIn(Format format) {
		contentDirectory.addPlugIn(format);
	}

	@Override
	public void httpRequestRecieved(HTTPRequest request) {
		contentDirectory.requestAddress.set(request.getLocalAddress());
		if (request.getURI().startsWith(ContentDirectory.EXPORT_PATH)) {
			contentDirectory.contentExportRequestRecieved(request);
			return;
		}
		super.httpRequestRecieved(request);
	}
}
