package org.galbetec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;

/**
 * The tag (ID3 for MP3, and the other formats entagged reads) and the length of an audio file.
 */
public class ID3TagAccessor {

	private final String title;

	private final String artiste;

	private final String album;

	private final String genre;

	private final String number;

	private final int trackLength;

	private final int bitRate;

	/**
	 * Everything is read here and no link to the file is kept, so a temporary copy can be deleted
	 * afterwards.
	 */
	private ID3TagAccessor(AudioFile file) {
		Tag tag = file.getTag();
		title = tag.getFirstTitle();
		artiste = tag.getFirstArtist();
		album = tag.getFirstAlbum();
		genre = tag.getFirstGenre();
		number = tag.getFirstTrack();
		trackLength = file.getLength();
		bitRate = file.getBitrate();
	}

	/** The tag of a local file; null when the file cannot be read. */
	public static ID3TagAccessor load(String path) {
		try {
			return new ID3TagAccessor(AudioFileIO.read(new File(path)));
		} catch (Exception e) {
			System.out.println("ID3TagAccessor.init : Impossible de lire le fichier " + path + " : " + e.getMessage());
			return null;
		}
	}

	/** The tag of a file on the web, read from a downloaded copy; null when it cannot be read. */
	public static ID3TagAccessor loadFromURL(String url) {
		File tmp = null;
		try {
			String name = new URL(url).getPath();
			// The temp file keeps the URL path's extension, e.g. "/x/song.mp3" gives ".mp3",
			// because entagged picks its reader by extension.
			tmp = File.createTempFile("id3", name.substring(Math.max(0, name.lastIndexOf('.'))));
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				StreamUtils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// The tag is fully read before this returns, so the finally block can delete the copy.
			return load(tmp.getAbsolutePath());
		} catch (Exception e) {
			System.out.println("ID3TagAccessor.init : Impossible de lire " + url + " : " + e.getMessage());
			return null;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getArtiste() {
		return artiste;
	}

	public String getAlbum() {
		return album;
	}

	public String getGenre() {
		return genre;
	}

	public String getNumber() {
		return number;
	}

	/** Length in seconds. */
	public int getTrackLength() {
		return trackLength;
	}

	/** Bit rate in kbit/s. */
	public int getBitRate() {
		return bitRate;
	}
}
