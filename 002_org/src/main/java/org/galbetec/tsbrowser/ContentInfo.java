/*
 * Parses the XML content descriptors sent with an application/contentinfo type into VideoContent
 * or SlideShowContent objects. getContent picks the parser by a plain substring test for videoInfo
 * or slideshowInfo. Both parsers read root/content/contentInfo and then a tvc-namespaced info
 * element, using a SAX parser with external entities and DTD loading switched off.
 */
package org.galbetec.tsbrowser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class ContentInfo {

	public static final Namespace TVCNameSpace = Namespace.getNamespace("tvc", "http://telesite.free.fr/xml/ns/common-content");
	public static final Namespace HJNameSpace = Namespace.getNamespace("hj", "http://www.homejukebox.org/xml/ns/common-content");

	/**
	 * Returns the text between the first opening tag and the first closing tag, e.g. <url>a</url>
	 * gives a. An opening tag with attributes is not matched, and null means either tag is
	 * missing.
	 */
	static String extractContent(String xml, String tag) {
		int index1 = xml.indexOf("<" + tag + ">");
		if (index1 == -1)
			return null;

		int index2 = xml.indexOf("</" + tag + ">");
		if (index2 == -1)
			return null;

		return xml.substring(index1
				+ ("<" + tag + ">").length(), index2);
	}

	static public ContentInfo getContent(String xml) {
		// videoInfo is tested first, so a document containing both words is parsed as video. Null
		// means neither word was found.
		if (xml.indexOf("videoInfo") != -1) {
			return getVideoContent(xml);
		}
		else if (xml.indexOf("slideshowInfo") != -1) {
			return getSlideShowContent(xml);
		}
		else
			return null;
	}

	// Parseur sans résolution des entités externes
	static private SAXBuilder createParser() {
		SAXBuilder parser = new SAXBuilder();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setExpandEntities(false);
		return parser;
	}

	static protected SlideShowContent getSlideShowContent(String xml) {
		SlideShowContent slideShowContent = new SlideShowContent();
		SlideShowContent.SlideShowImage image;
		String title;
		String url;
		
		SAXBuilder parser = createParser();
		try {
			Document document = parser.build(new StringReader(xml));
	        Element oRacine = document.getRootElement();
	        // content and contentInfo are looked up without a namespace, while slideshowInfo and
	        // imageInfo must be in the tvc namespace.
	        Element Orhj = oRacine.getChild("content").getChild("contentInfo");	
			Element Otvc = Orhj.getChild("slideshowInfo",TVCNameSpace);
        	for (Element imageInfo : (List<Element>) Otvc.getChildren("imageInfo",TVCNameSpace)) {
        		title = imageInfo.getChildText("title");
        		url = imageInfo.getChild("source").getChildText("url");
				image = new SlideShowContent.SlideShowImage();
				image.setTitle(title);
				image.setUrl(url);
				slideShowContent.getImages().add(image);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return slideShowContent;
	}

	static protected VideoContent getVideoContent(String xml) {
		VideoContent videoContents = null;
		
		SAXBuilder parser = createParser();
		try {
			// getBytes encodes the string with the platform default charset before parsing.
			Document document = parser.build(new ByteArrayInputStream(xml.getBytes()));
	        Element oRacine = document.getRootElement();
	        Element Orhj = oRacine.getChild("content").getChild("contentInfo");	
			Element Otvc = Orhj.getChild("videoInfo",TVCNameSpace);
    		String title = Otvc.getChildText("title");
    		String url = Otvc.getChild("source").getChildText("url");
    		videoContents = new VideoContent();
			videoContents.setTitle(title);
			videoContents.setUrl(url);
			// A configuration element is required. The entry keyed remote.content.id sets the id,
			// and every other key is stored through setRemoteStatus.
			for (Element configElement : (List<Element>) Otvc.getChild("configuration").getChildren("element")) {
				String key = configElement.getAttributeValue("key");
				String value = configElement.getText();
				if (key.equals("remote.content.id")) {
					videoContents.setId(value);
				}
				else {
					videoContents.setRemoteStatus(key, value);
				}
				
			}
		} catch (Exception e) {
			// Repli : extraction directe des balises title et url
			String title = extractContent(xml, "title");
			// If the structured parse fails anywhere, even after some fields were read, a new
			// VideoContent with only title and url is built instead. Without a url the result is
			// null.
			String url = extractContent(xml, "url");
			if (url == null) return null;
			videoContents = new VideoContent();
			videoContents.setTitle(title);
			videoContents.setUrl(url);
		}
		return videoContents;
	}
}
