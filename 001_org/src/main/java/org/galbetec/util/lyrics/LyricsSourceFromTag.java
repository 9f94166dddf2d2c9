/*
 * Reads lyrics embedded in a music file's ID3v2 unsynchronised-lyrics (USLT) frame when the object
 * is built, using the entagged library. The play path is preferred over the plain path. Audio CD
 * tracks, empty names and http, mms or rtsp addresses are skipped, which leaves the lyrics empty.
 */
package org.galbetec.util.lyrics;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.exceptions.CannotReadException;
import entagged.audioformats.mp3.util.id3frames.GenericId3Frame;

import java.io.File;
import java.util.List;

import org.galbetec.data.Music;

public class LyricsSourceFromTag extends LyricsSource {
	Music music;
	String lyric = "";
	
	public LyricsSourceFromTag(Music m) {
		this.music = m;
		extractFromMusicFile();
	}

	public void extractFromMusicFile() {
		if (music == null)
			return;
		
		String filename = music.getPlayPath();
		if(filename == null || filename.equals("")){
			filename = music.getPath();
		}
		if (filename.indexOf("cdda") != -1) {
			//* audio CD tracks are not supported
			return;
		}
		//* empty filename
		if(filename.equals("")) {
			return;
		}
		
		//* URL are not supported
		if (filename.toLowerCase().startsWith("http:")
		|| filename.toLowerCase().startsWith("mms:")
		|| filename.toLowerCase().startsWith("rtsp:"))
			return;

		try {
			File oSourceFile = new File(filename);

			AudioFile afile = AudioFileIO.read(oSourceFile);
			Tag tag = afile.getTag();

			// ** Recherche du tag lyraics : uslt -> Id3v2
			if (tag.hasField("USLT")) {
				List<?> liste = tag.get("USLT");

				if (liste != null && liste.size() > 0) {
					Object obj = liste.get(0);

					if (obj instanceof GenericId3Frame) {
						GenericId3Frame lyricsId3 = (GenericId3Frame) obj;

						if (lyricsId3 != null) {
							// Only the first USLT frame is read, and its raw bytes are turned into
							// text with the platform's default charset.
							lyric = new String(lyricsId3.getData());
						}
					}
				}
			}

		} catch (CannotReadException exc) {
			// Only unreadable files are caught here, and the lyrics then stay empty.
			System.out.println("ID3TagAccessor.init : Impossible de lire le fichier " + filename + ".\nIl est certainement corrompu.");
		}
	}

	@Override
	public String getLyrics() {
		return lyric;
	}
}
