/*
 * Parses an XML description of a page background into the URLs of an image and an MPEG-2 video
 * background, plus two flags. getBackgroundContent accepts two root formats, pageBackground and
 * backgroundContent, and returns null for any other root or when any exception occurs during
 * parsing. The setters exist so the parser can fill each field, and fields without a matching
 * element keep their defaults.
 */
package org.galbetec.tsbrowser;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class BackgroundContent {
	String mp2VBackground = null;

	String defaultBackground = null;
	
	public static final String MP2V_MIMETYPE = "video/mp2v-es";
	
	/**
	 * Defaults to false and becomes true only when a black attribute parses as true.
	 */
	boolean forceBlack = false;
	
	/**
	 * Defaults to true and becomes false only when a stopCurrentlyPlaying attribute is present and
	 * parses as false.
	 */
	boolean stopCurrentPlaying = true;

	public static BackgroundContent getBackgroundContent(String xml) {
		try {
			SAXBuilder parser = new SAXBuilder();
			// no external entities or DTDs are resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The string is turned into bytes with the platform's default charset before parsing.
			Document document = parser
					.build(new ByteArrayInputStream(xml.getBytes()));

			Element oRacine = document.getRootElement();

			if (oRacine.getName().equals("pageBackground")) {
				BackgroundContent bg = new BackgroundContent();

				List<Element> contents = oRacine.getChildren("content");

				// Content of type video/mp2v-es fills the MP2V slot and any other type fills the
				// default slot; when several share a slot, the last one wins. A content element
				// with no type attribute throws and makes the whole result null.
				for (Element element : contents) {
					String type = element.getAttributeValue("type");
					String url = element.getAttributeValue("url");

					if (type.equals(MP2V_MIMETYPE)) {
						bg.setMp2VBackground(url);
					} else {
						bg.setDefaultBackground(url);
					}

				}

				return bg;
			} else if (oRacine.getName().equals("backgroundContent")) {
				BackgroundContent bg = new BackgroundContent();

				if (oRacine.getChild("contentInfo") != null) {
					// The image info is looked up in the TVC namespace first and in the HJ
					// namespace if that fails.
					Element Otvc = oRacine.getChild("contentInfo")
							.getChild("imageInfo", ContentInfo.TVCNameSpace);
					
					if (Otvc == null) {
						Otvc = oRacine.getChild("contentInfo")
						.getChild("imageInfo", ContentInfo.HJNameSpace);
					}

					// If neither namespace has imageInfo, Otvc is null here, and the resulting
					// exception yields null.
					String url = Otvc.getChild("source").getChildText("url");
					bg.setDefaultBackground(url);
				}

				if (oRacine.getChild("mp2vURL") != null) {
					String mp2vURL = oRacine.getChildText("mp2vURL");

					bg.setMp2VBackground(mp2vURL);
				}
				
				if (oRacine.getAttribute("black")!=null && oRacine.getAttribute("black").getBooleanValue()) {
					bg.setForceBlack(true);
				}
				
				if (oRacine.getAttribute("stopCurrentlyPlaying")!=null && !oRacine.getAttribute("stopCurrentlyPlaying").getBooleanValue()) {
					bg.setStopCurrentPlaying(false);
				}

				return bg;
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("Invalid background format:");
			System.out.println(xml);
			return null;
		}

	}
	
	
	public static void main(String[] args) {
		// Sample input with only the black attribute, so only forceBlack is set.
		BackgroundContent.getBackgroundContent("<backgroundContent black=\"true\" />");
		
	}
	
	public String getDefaultBackground() {
		return defaultBackground;
	}

	public void setDefaultBackground(String defaultBackground) {
		this.defaultBackground = defaultBackground;
	}

	public String getMp2VBackground() {
		return mp2VBackground;
	}

	public void setMp2VBackground(String mp2VBackground) {
		this.mp2VBackground = mp2VBackground;
	}

	public boolean isForceBlack() {
		return forceBlack;
	}

	public void setForceBlack(boolean forceBlack) {
		this.forceBlack = forceBlack;
	}

	public boolean isStopCurrentPlaying() {
		return stopCurrentPlaying;
	}

	public void setStopCurrentPlaying(boolean stopCurrentPlaying) {
		this.stopCurrentPlaying = stopCurrentPlaying;
	}

	

}
