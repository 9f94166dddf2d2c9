/*
 * load parses the file into a DOM, checks that the first element inside plist is a dict, and hands
 * it to value, which recurses over the tree choosing a Java type from each element's tag.
 * firstElement skips text and comment nodes, so the whitespace between tags is ignored. The one
 * shared instance keeps no state between calls.
 */
package org.galbetec.util.itunes;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an iTunes library file (an XML property list): dict gives a Hashtable, array an ArrayList,
 * integer a Long, true/false a Boolean, real a Double, and every other value its text.
 */
public class ITunesDictionnary {

	private static final ITunesDictionnary instance = new ITunesDictionnary();

	public static ITunesDictionnary instance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> load(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the DOCTYPE names Apple's DTD on the web: it is not fetched
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element plist = builder.parse(file).getDocumentElement();
		Element root = firstElement(plist.getFirstChild());
		if (root == null || !root.getTagName().equals("dict")) {
			throw new IllegalArgumentException("Not an iTunes library: " + file);
		}
		return (Hashtable<String, Object>) value(root);
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static Object value(Element e) {
		String tag = e.getTagName();
		if (tag.equals("dict")) {
			Hashtable<String, Object> dict = new Hashtable<String, Object>();
			// A dict alternates key and value elements: each key's text becomes the map key for
			// the element after it, and a trailing key with no value ends the loop. A repeated key
			// keeps its last value.
			for (Element key = firstElement(e.getFirstChild()); key != null;) {
				Element val = firstElement(key.getNextSibling());
				if (val == null) {
					break;
				}
				dict.put(key.getTextContent(), value(val));
				key = firstElement(val.getNextSibling());
			}
			return dict;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element item = firstElement(e.getFirstChild()); item != null; item = firstElement(item.getNextSibling())) {
				list.add(value(item));
			}
			return list;
		}
		if (tag.equals("integer")) {
			// Text that is not a decimal integer raises NumberFormatException, which load passes
			// on to its caller.
			return Long.valueOf(e.getTextContent().trim());
		}
		if (tag.equals("real")) {
			return Double.valueOf(e.getTextContent().trim());
		}
		if (tag.equals("true") || tag.equals("false")) {
			// The tag name itself is the value, so an empty true element gives Boolean.TRUE.
			return Boolean.valueOf(tag);
		}
		return e.getTextContent();
	}
}
