/*
 * Replacement, written for this project, of CyberLink's UPnP media server (no registry serves it):
 * MP3 files, their title and artist read from the tag by entagged once loadHeader is called.
 */
package org.cybergarage.upnp.media.server.object.format;

import java.io.File;

import org.cybergarage.upnp.media.server.object.Format;
import org.cybergarage.upnp.media.server.object.FormatObject;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.AttributeList;

import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;

public class ID3Format implements Format, FormatObject {

	private File file;

	private String title = "";

	private String creator = "";

	public ID3Format() {
	}

	public ID3Format(File file) {
		this.file = file;
	}

	public boolean loadHeader(File file) {
		try {
			Tag tag = AudioFileIO.read(file).getTag();
			title = tag.getFirstTitle() == null ? "" : tag.getFirstTitle().trim();
			creator = tag.getFirstArtist() == null ? "" : tag.getFirstArtist().trim();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean equals(File file) {
		return Header.getSuffix(file).equals("mp3");
	}

	public FormatObject createObject(File file) {
		ID3Format object = new ID3Format(file);
		object.loadHeader(file);
		return object;
	}

	public String getMimeType() {
		return "audio/mpeg";
	}

	public String getMediaClass() {
		return "object.item.audioItem.musicTrack";
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public AttributeList getAttributeList() {
		AttributeList list = new AttributeList();
		if (file != null) {
			list.add(new Attribute("size", Long.toString(file.length())));
		}
		return list;
	}
}
