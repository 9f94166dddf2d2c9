/*
 * Reads audio and subtitle track information from a DVD folder on disk. The private constructor
 * first picks the title-set IFO file under VIDEO_TS whose program chains play longest. It then
 * parses fixed byte offsets of that file into AudioInfo and SubTitleInfo lists. getInfo returns
 * null when neither list has an entry, which also covers a missing folder or a read error, because
 * the constructor swallows IOException. Language codes become display names through a static table
 * filled once when the class loads.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to extract infos from a dvd.
 * 
 */
public class DVDInfo {
	private static final String VTS_SIGNATURE = "DVDVIDEO-VTS"; //$NON-NLS-1$

	public class AudioInfo {
		int id;

		String audioCodec;

		String language;

		public AudioInfo(int id, String audioCodec, String language) {
			super();
			this.id = id;
			this.audioCodec = audioCodec;
			this.language = language;
		}

		public String getAudioCodec() {
			return audioCodec;
		}

		public int getId() {
			return id;
		}

		public String getLanguage() {
			return language;
		}

		public String getTitle() {
			return getHumanLanguage(getLanguage()) + " - " + getAudioCodec(); //$NON-NLS-1$
		}

		/**
		 * Equality compares only the language, so getUniqueAudioInfos treats two tracks in the
		 * same language with different codecs as duplicates and keeps the first.
		 */
		public boolean equals(Object obj) {
			AudioInfo other = (AudioInfo) obj;

			return language.equals(other.getLanguage());
		}

	}

	public class SubTitleInfo {
		int id;

		String language;

		public SubTitleInfo(int id, String language) {
			super();

			this.id = id;
			this.language = language;
		}

		public int getId() {
			return id;
		}

		public String getLanguage() {
			return language;
		}

		public String getTitle() {
			return DVDInfo.getHumanLanguage(getLanguage());
		}

		/**
		 * Only the language counts here too, and getUniqueSPUInfos relies on this to drop repeated
		 * subtitle languages.
		 */
		public boolean equals(Object obj) {
			SubTitleInfo other = (SubTitleInfo) obj;

			return language.equals(other.getLanguage());
		}

	}

	public static void main(String[] args) {
		getInfo("F:\\"); //$NON-NLS-1$
	}

	public static DVDInfo getInfo(String path) {
		DVDInfo info = new DVDInfo(path);
		if ((info.getUniqueAudioInfos().size() == 0) && (info.getUniqueSPUInfos().size() == 0))
			return null;
		return info;
	}

	private DVDInfo(String path) {
		try {
			File mainIFO = getMainIFOFile(path);
			if (mainIFO != null) {
				System.out.println(mainIFO.getName());

				initInfo(mainIFO);
			}
		} catch (IOException e) {
		}
	}

	Vector<AudioInfo> audioInfos = new Vector<AudioInfo>();

	Vector<SubTitleInfo> subTitleInfos = new Vector<SubTitleInfo>();

	private File getMainIFOFile(String path) throws IOException {
		File dirifofile = new File(path, "VIDEO_TS"); //$NON-NLS-1$
		File[] ifofiles = dirifofile.listFiles();

		File mainIFOFile = null;
		long maxTime = 0;
		for (int i = 0; (ifofiles != null) && (i < ifofiles.length); i++) {
			File ifofile = ifofiles[i];

			if (ifofile.getName().toLowerCase().startsWith("vts") //$NON-NLS-1$
					&& ifofile.getName().toLowerCase().endsWith(".ifo")) { //$NON-NLS-1$
				// Each matching file becomes the candidate while no positive duration has been
				// seen. If every duration reads as zero, the last matching file in listing order
				// is returned. A file whose reading fails can still be the candidate but adds no
				// time.
				if (maxTime == 0)
					mainIFOFile = ifofile;

				try {
					RandomAccessFile raf = new RandomAccessFile(ifofile, "r"); //$NON-NLS-1$
					raf.seek(204);
					// The int read here is multiplied by 2048 to give the byte position of the
					// program chain table, which holds the chain count followed by 8-byte entries
					// starting 12 bytes in.
					int vtsPgciOffset = raf.readInt() * 2048;
					raf.seek(vtsPgciOffset);
					short nbPgc = raf.readShort();
					for (int p = 0; p < nbPgc; p++) {
						raf.seek(vtsPgciOffset + 12 + 8 * p);
						int vtsPgcOffset = vtsPgciOffset + raf.readInt();
						raf.seek(vtsPgcOffset + 3);
						raf.readByte(); // skip
						byte hh = raf.readByte();
						byte mm = raf.readByte();
						byte ss = raf.readByte();
						// Each time byte holds two decimal digits, one per nibble. For example,
						// 0x01, 0x30 and 0x00 give 1 h, 30 min and 0 s, so time is 3600 + 1800 =
						// 5400 seconds.
						int h = ((hh >> 4) * 10) + (hh & 0x0F);
						int m = ((mm >> 4) * 10) + (mm & 0x0F);
						int s = ((ss >> 4) * 10) + (ss & 0x0F);
						long time = h * 60 * 60 + m * 60 + s;
						if (time > maxTime) {
							maxTime = time;
							mainIFOFile = ifofile;
						}
					}
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		return mainIFOFile;
	}

	private void initInfo(File ifofile) throws IOException {
		FileInputStream file = new FileInputStream(ifofile);
		byte[] buffer = new byte[0x316];
		// A single read must fill all 0x316 bytes; a shorter read is rejected before any of the
		// offsets below is used.
		if (file.read(buffer) != 0x316)
			throw new IOException("ifofile File to short."); //$NON-NLS-1$
		String sig = new String(buffer, 0, VTS_SIGNATURE.length());
		if (!sig.equals(VTS_SIGNATURE))
			throw new IOException("ifofile bad format"); //$NON-NLS-1$
		int i;
		int nbaudio_streams;

		nbaudio_streams = buffer[515];
		for (i = 0; i < nbaudio_streams; i++) {

			// Masking with 0xE0 and shifting by 5 keeps the top three bits, a value from 0 to 7
			// that always indexes the eight-entry Codec_table. For example, 0xC5 gives 6, which is
			// "DTS".
			String codec = Codec_table[(buffer[516 + i * 8] & 0xE0) >> 5];
			String lang = new String(new byte[] { buffer[518 + i * 8], buffer[519 + i * 8] });
			lang = lang.trim();
			// An empty language after trimming is stored as "Inconnue", and track ids count from 1
			// rather than 0.
			audioInfos.add(new AudioInfo(i + 1, codec, lang.equals("") ? "Inconnue" : lang)); //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println(audioInfos.lastElement().getTitle());
		}
		int nbsubtitle_streams;

		nbsubtitle_streams = buffer[597];
		for (i = 0; i < nbsubtitle_streams; i++) {
			// Subtitle entries are 6 bytes apart, with the two language bytes of entry i at 600 +
			// 6i.
			String lang = new String(new byte[] { buffer[600 + i * 6], buffer[601 + i * 6] });

			lang = lang.trim();
			subTitleInfos.add(new SubTitleInfo(i + 1, lang.equals("") ? "Inconnue" : lang)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		file.close();
	}

	/**
	 * A new list is built on each call, keeping the first track of each language in the original
	 * order and leaving the stored list untouched.
	 */
	public Vector<AudioInfo> getUniqueAudioInfos() {
		Vector<AudioInfo> uaudioinfos = new Vector<AudioInfo>();

		for (int i = 0; i < audioInfos.size(); i++) {
			AudioInfo audioinfo = audioInfos.get(i);
			if (uaudioinfos.indexOf(audioinfo) == -1) {
				uaudioinfos.add(audioinfo);
			}
		}
		return uaudioinfos;
	}

	public Vector<SubTitleInfo> getUniqueSPUInfos() {
		Vector<SubTitleInfo> uspuinfos = new Vector<SubTitleInfo>();

		for (int i = 0; i < subTitleInfos.size(); i++) {
			SubTitleInfo spuinfo = subTitleInfos.get(i);
			if (uspuinfos.indexOf(spuinfo) == -1) {
				uspuinfos.add(spuinfo);
			}
		}
		return uspuinfos;
	}

	static final String[] Codec_table = new String[] { "AC3", "0", "MPG1", "MPG2", "PCM", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"DTS", "0" }; //$NON-NLS-1$ //$NON-NLS-2$

	static String[][] langConvertTable = new String[][] {
			{ "en", "Anglais" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "fr", "Français" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "es", "Espagnol" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "da", "Danish" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "de", "Deutsch" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "el", "Greek" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ga", "Irish" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "he", "Hebrew" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "it", "Italiano" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ja", "Japanese" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ko", "Korean" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "nl", "Nederlands" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "pl", "Polish" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "pt", "Portugues" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ru", "Russian" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "tr", "Turkish" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "zh", "Chinese" }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	static Hashtable<String, String> langConvert = new Hashtable<String, String>();
	static {
		for (int i = 0; i < langConvertTable.length; i++)
			langConvert.put(langConvertTable[i][0], langConvertTable[i][1]);
	}

	/**
	 * Codes missing from the table, such as "Inconnue", come back unchanged, while "fr" becomes
	 * "Français".
	 */
	public static String getHumanLanguage(String lang) {
		String hlang = langConvert.get(lang);
		return (hlang == null) ? (lang) : (hlang);
	}
}
