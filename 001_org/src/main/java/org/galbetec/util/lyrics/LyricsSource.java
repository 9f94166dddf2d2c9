package org.galbetec.util.lyrics;

import java.io.UnsupportedEncodingException;

import org.galbetec.data.Music;
import org.galbetec.util.HPConf;

public abstract class LyricsSource {
	public abstract String getLyrics();

	/**
	 * Tries the local file first, then the tag, then the web search if the option is on. Lyrics
	 * not read from the local file are written back there, so the next call finds them locally.
	 */
	public static String getLyricsFromMusic(Music music) {
		// ** renvoie une chaine vide si cda
		if (music.getPath().indexOf("cdda") != -1) {
			return "";
		}

		// ** Recherche dans le fichier
		boolean fromFile = true;
		LyricsSourceFromLocalFile lsflf = new LyricsSourceFromLocalFile(music);
		String llyrics = lsflf.getLyrics();

		// ** Si pas de lyrics dans le fichier cherche dans le tag
		if (llyrics.equals("")) {
			fromFile = false;
			LyricsSourceFromTag lsft = new LyricsSourceFromTag(music);
			try {
				// Re-decodes the tag text: the characters are encoded as cp1252 bytes, and those
				// bytes are read back as ISO-8859-1.
				llyrics = new String(lsft.getLyrics().getBytes("cp1252"),
						"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
			}

		}

		// ** Si pas de lyrics dans le tag rechecrche sur internet
		if (llyrics.equals("")) {
			// The web search only runs when the lyrics option is enabled.
			boolean searchInternetLyrics = HPConf
					.getBool(HPConf.OPTIONS_MUSIC_LYRICS);

			if (searchInternetLyrics) {
				LyricsSourceFromSearchLyrics lsfsl = new LyricsSourceFromSearchLyrics(
						music);

				llyrics = lsfsl.getLyrics();
			}
		}

		// ** Save new lyrics in file
		if (!fromFile && !llyrics.equals("")) {
			LyricsSourceFromLocalFile lsflf2 = new LyricsSourceFromLocalFile(
					music);

			lsflf2.saveLyrics(llyrics);
		}

		return llyrics;
	}
}
