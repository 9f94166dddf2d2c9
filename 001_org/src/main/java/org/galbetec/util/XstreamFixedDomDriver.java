package org.galbetec.util;

import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * An XStream DOM driver with no fixed encoding: the XML parser takes the encoding the file's header
 * names (IOUtil.saveXML writes the system's one there).
 */
public class XstreamFixedDomDriver extends DomDriver {

	public XstreamFixedDomDriver() {
		// A null encoding leaves the choice to the parser, which reads it from the file's XML
		// header.
		super(null);
	}
}
