/*
 * Loads TV listings from an XMLTV-style file and serves "now" and "next" programme lookups per
 * channel. update() reads the file line by line with regular expressions rather than an XML
 * parser, building channels and then attaching each programme to a channel already seen in the
 * same file. The parsed data either goes to HPDB, or is merged into per-channel XML files under
 * the progtv directory with XStream, followed by a channels.xml summary. A lazily created shared
 * instance holds the channel list read from HPDB, plus a bouquet cache that is filled once and
 * emptied with clearBouquetProg.
 */
package org.galbetec.util;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.database.HPDB;

public class XMLTV {

	/**
	 * Aliases map the root Vector and both element types to short tag names, so the saved files
	 * read as Medias, Channel and Programme.
	 */
	private static XStream getExternalXMLFormatter() {
		XStream xstream = new XStream(
				new XstreamFixedDomDriver());
		xstream.alias("Medias", Vector.class);
		xstream.alias("Channel", XMLTVChannel.class);
		xstream.alias("Programme", XMLTVProgram.class);
		return xstream;
	}

	private static XMLTV instance = null;

	private Vector<XMLTVChannel> channels = null;

	/**
	 * Channels loaded by loadBouquetProg, searched by getChannel; kept until clearBouquetProg
	 * empties it.
	 */
	private Vector<XMLTVChannel> cacheProg = new Vector<XMLTVChannel>();

	private XMLTV() {
	}

	/**
	 * Created on first call; if HPDB cannot supply channels, the instance keeps an empty list
	 * instead of failing. updateChannels sets instance back to null so the next call rereads.
	 */
	public static XMLTV shareInstance() {
		if (instance == null) {
			instance = new XMLTV();
			try {
				instance.channels = HPDB.readChannels();
			} catch (Exception e) {
				System.out.println("Unable to read channels");
				e.printStackTrace();
				instance.channels = new Vector<XMLTVChannel>();
			}
		}
		return instance;
	}

	public void loadBouquetProg(String[] bouquets) {
		// Fills only an empty cache, so calling again without clearBouquetProg does nothing; names
		// HPDB cannot load are skipped.
		if (cacheProg.size() == 0) {
			for (int i = 0; (bouquets != null) && (i < bouquets.length); i++) {
				XMLTVChannel channel = loadChannel(bouquets[i]);
				if (channel != null)
					cacheProg.add(channel);
			}
		}
	}

	public void clearBouquetProg() {
		cacheProg.removeAllElements();
	}

	public static boolean updateFromTelePoche() {
		try {
			File xmltvfrfile = File.createTempFile("xmltvfr", ".xml");
			XMLTVGenerator generator = new XMLTVGenerator();
			File dir = getProgTVDir();
			int dec;
			if (dir.exists()) {
				// Whole days since the progtv directory was last touched (updateChannels touches
				// it). Example: 3 days ago gives nd 3 and dec 5; 10 days or more gives 0.
				int nd = (int) ((new Date().getTime() - dir.lastModified()) / (1000 * 60 * 60 * 24));
				dec = 8 - Math.min(8, nd);
			} else {
				dec = 0;
			}
			generator.generate(xmltvfrfile, dec);

			XMLTV.update(xmltvfrfile, false);
			xmltvfrfile.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to update TelePoche");
			return false;
		}
	}

	/**
	 * With db true, HPDB's programme data is reset and every channel and programme is inserted
	 * there; with db false, channels collect their programmes in memory and are merged into the
	 * XML files at the end.
	 */
	public static void update(File file, boolean db) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		Hashtable<String, XMLTVChannel> channelsHash = new Hashtable<String, XMLTVChannel>();
		Vector<XMLTVChannel> channels = new Vector<XMLTVChannel>();
		if (db) {
			try {
				HPDB.resetTVProgram();
			} catch (Exception e) {
				System.out
						.println("Error in HPDB.insertProgram : " + e.getMessage());
			}
		}

		// A channel's programmes attach only if its channel block came earlier in the file,
		// because parseProgram looks the id up in channelsHash as it goes.
		while (reader.ready()) {
			String line = reader.readLine();
			line = line.trim();
			if (line.startsWith("<channel")) {
				XMLTVChannel channel = parseChannel(line, reader, db);
				if (channel != null) {
					channelsHash.put(channel.getId(), channel);
					if (db) {
						try {
							HPDB.insertChannel(channel);
						} catch (Exception e) {
							System.out
									.println("Error in HPDB.insertProgram : " + e.getMessage());
						}
					} else {
						channels.add(channel);
					}
				}
			} else if (line.startsWith("<programme")) {
				parseProgram(line, reader, channelsHash, db);
			}
		}

		reader.close();
		if (!db) {
			updateChannels(channels);
		}
	}

	/**
	 * Each new channel is merged with its stored copy: programmes whose start is not already
	 * present are added, then the list is sorted and entries before the 04:00 cutoff are dropped.
	 */
	private static void updateChannels(Vector channels) throws IOException {
		File progroot = getProgTVDir();
		if (!progroot.exists())
			progroot.mkdirs();
		else
			progroot.setLastModified(new Date().getTime());

		XStream xmlParser = getExternalXMLFormatter();
		Vector<XMLTVChannel> schannels = new Vector<XMLTVChannel>();
		for (int i = 0; i < channels.size(); i++) {
			XMLTVChannel channel = (XMLTVChannel) channels.elementAt(i);
			XMLTVChannel oldchannel = loadChannel(channel.getName());
			if (oldchannel != null) {
				oldchannel.addPrograms(channel.getPrograms());
				channel = oldchannel;
				Collections.sort(channel.getPrograms(),
						XMLTVProgram.getComparator());
				channel.removeOldPrograms();
			}
			// The file name is the channel name with spaces removed, plus ".xml".
			File file = new File(progroot, channel.getName().replaceAll(" ", "")
					+ ".xml");
			// An empty programme list does not overwrite an existing file. A file whose canonical
			// path falls outside progroot, for example from a name containing "..", is not
			// written.
			if (((channel.getPrograms().size() != 0) || !file.exists())
					&& isInsideDir(progroot, file)) {
				IOUtil.saveXML(xmlParser, file, channel);
			}
			// The summary copy carries only name and icon, so channels.xml holds no programmes.
			XMLTVChannel nchannel = new XMLTVChannel();
			nchannel.setIcon(channel.getIcon());
			nchannel.setName(channel.getName());
			schannels.addElement(nchannel);
		}
		File channelsFile = new File(progroot, "channels.xml");
		IOUtil.saveXML(xmlParser, channelsFile, schannels);
		instance = null;
	}

	private static File getProgTVDir() {
		File progroot = new File(IOUtil.getHPUserHome(), "progtv");
		return progroot;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// Adding the trailing separator keeps a sibling such as "progtv2" from passing a plain
		// prefix test against "progtv".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Greedy group: captures from id=" to the last quote on the line, so the id must be the line's
	 * last quoted value.
	 */
	private static Pattern channelpat1 = Pattern.compile(".*id=\"(.*)\".*");
	private static Pattern channelpat2 = Pattern
			.compile(".*<display-name>(.*)</display-name>.*");
	private static Pattern channelpat3 = Pattern
			.compile(".*<icon src=\"(.*)\".*");

	/**
	 * Reads exactly two more lines, expecting display-name then icon on its own line each; a
	 * non-matching line leaves that field unset.
	 */
	private static XMLTVChannel parseChannel(String line,
			BufferedReader reader, boolean db) throws IOException {
		XMLTVChannel channel = null;
		Matcher m1 = channelpat1.matcher(line);
		if (m1.matches()) {
			channel = new XMLTVChannel();
			channel.setId(m1.group(1));
		}
		line = reader.readLine();
		Matcher m2 = channelpat2.matcher(line);
		if (m2.matches()) {
			channel.setName(m2.group(1));
		}
		line = reader.readLine();
		Matcher m3 = channelpat3.matcher(line);
		if (m3.matches()) {
			channel.setIcon(m3.group(1));
		}
		return channel;
	}

	/**
	 * Each time group keeps the text before the last space in its quoted value, dropping a
	 * trailing zone offset.
	 */
	private static Pattern progpat1 = Pattern
			.compile(".*<programme start=\"(.*) +.*\" stop=\"(.*) +.*\" show.*channel=\"(.*)\">.*");
	private static Pattern progpat2 = Pattern
			.compile(".*<category.*>(.*)</category>.*");
	private static Pattern progpat3 = Pattern.compile(".*<desc.*>(.*)</desc>.*");
	private static Pattern progpat4 = Pattern
			.compile(".*<title>(.*)</title>.*");
	private static Pattern progpat5 = Pattern
			.compile(".*<actor>(.*)</actor>.*");


	private static void parseProgram(String line, BufferedReader reader,
			Hashtable channelsHash, boolean db) throws IOException {
		XMLTVProgram prog = null;
		XMLTVChannel channel = null;
		Matcher m1 = progpat1.matcher(line);
		if (m1.matches()) {
			prog = new XMLTVProgram();
			String start = m1.group(1);
			String end = m1.group(2);
			String channelID = m1.group(3);
			prog.setStart(start);
			prog.setStop(end);
			prog.setChannelId(channelID);
			channel = (XMLTVChannel) channelsHash.get(channelID);
		}
		// Consumes lines until one starts with "</prog"; each line is tested against every
		// pattern, so one line may set several fields.
		while ((prog != null) && (!line.startsWith("</prog"))) {
			line = reader.readLine();
			line = line.trim();
			m1 = progpat4.matcher(line);
			if (m1.matches()) {
				String title = m1.group(1);
				prog.setTitle(title);
			}
			m1 = progpat3.matcher(line);
			if (m1.matches()) {
				String desc = m1.group(1);
				// A description starting with this path is kept as the info id; of the remaining
				// descriptions, only the first non-empty-slot one is kept.
				if (desc.startsWith("/fiche/emi_"))
					prog.setInfoProgID(desc);
				else if (prog.getDescription().equals(""))
					prog.setDescription(desc);
			}
			m1 = progpat2.matcher(line);
			if (m1.matches()) {
				String cat = m1.group(1);
				if (prog.getCategories().equals(""))
					prog.setCategories(cat);
				else
					prog.setCategories(prog.getCategories() + "," + cat);
			}
			m1 = progpat5.matcher(line);
			if (m1.matches()) {
				String act = m1.group(1);
				if (prog.getCasting().equals(""))
					prog.setCasting(act);
				else
					prog.setCasting(prog.getCasting() + "," + act);
			}

		}
		// A programme whose channel id did not appear earlier in the file is discarded.
		if ((prog != null) && (channel != null)) {
			if (db) {
				try {
					HPDB.insertProgram(prog);
				} catch (Exception e) {
					System.out.println("Error in HPDB.insertProgram : "
							+ e.getMessage());
				}
			} else
				channel.getPrograms().add(prog);
		}
	}

	/**
	 * Trailing "(h264)" and "(bas debit)" tags are stripped first. A chain of fixed substring
	 * rules is then applied, and only the first matching rule rewrites the name. Finally " 5.1"
	 * and " Stéréo" are removed as regular expressions.
	 */
	public static String getFreeboxChannelToProgChannel(String channelname) {
		if (channelname.endsWith("(h264)")) {
			channelname = StringUtil.gsub(channelname, "(h264)", "").trim();
		}
		if (channelname.endsWith("(bas debit)")) {
			channelname = StringUtil.gsub(channelname, "(bas debit)", "")
					.trim();
		}
		if (channelname.startsWith("France 3")) {
			channelname = "France 3";
		} else if (channelname.indexOf("i>") != -1) {
			channelname = "i-télé";
		} else if (channelname.equals("RAI UNO")) {
			channelname = "Rai 1";
		} else if (channelname.indexOf("Europe 2 TV")!=-1) {
			channelname = "Europe 2";
		} else if (channelname.indexOf("RTL9")!=-1) {
			channelname = "RTL 9";
		} else if (channelname.indexOf("TV5")!=-1) {
			channelname = "TV 5";
		} else if (channelname.indexOf("M6")!=-1) {
			channelname = "M 6";
		} else if (channelname.indexOf("AB Mo")!=-1) {
			channelname = "Moteurs";
		} else if (channelname.startsWith("BBC Prime")) {
			channelname = "BBC Prime";
		} 
		
		
		
		
		channelname = channelname.replaceAll(" 5.1", "");
		channelname = channelname.replaceAll(" Stéréo", "");

		
		return channelname;
	}

	public XMLTVProgram getProgramNow(FreeBoxTV fbtv) {
		return getProgramNow(getFreeboxChannelToProgChannel(fbtv.getTitle()));
	}
	
	public XMLTVProgram getProgramNext(FreeBoxTV fbtv) {
		return getProgramNext(getFreeboxChannelToProgChannel(fbtv.getTitle()));
	}

	/**
	 * Searches only the bouquet cache, not HPDB, and returns the first exact, case-sensitive name
	 * match.
	 */
	public XMLTVChannel getChannel(String channelname) {
		for (int i = 0; i < cacheProg.size(); i++) {
			XMLTVChannel channel = (XMLTVChannel) cacheProg.elementAt(i);
			if (channel.getName().equals(channelname)) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Returns null and prints a message when HPDB throws, so callers treat a failed read like an
	 * unknown channel.
	 */
	public static XMLTVChannel loadChannel(String channelname) {
		try {
			XMLTVChannel channel = HPDB.readChannel(channelname);
			return channel;
		} catch (Exception e) {
			System.out.println("Impossible to read the programm of the channel '"
					+ channelname + "'");
		}
		return null;
	}

	public XMLTVProgram getProgramNow(String channelname) {
		XMLTVChannel channel = loadChannel(channelname);
		if (channel == null)
			return null;
		XMLTVProgram prog = channel.getProgramNow();
		return prog;
	}

	public XMLTVProgram getProgramNext(String channelname) {
		XMLTVChannel channel = loadChannel(channelname);
		if (channel == null)
			return null;
		XMLTVProgram prog = channel.getProgramNow();
		// Takes the element after the current one in the stored list, which is the next show in
		// time only when that list is sorted by start; null when nothing airs now or the current
		// show is the last.
		int index = prog == null ? -1 : channel.getPrograms().indexOf(prog);
		if ((index != -1) && (index < channel.getPrograms().size() - 1)) {
			return (XMLTVProgram) channel.getPrograms().get(index + 1);
		} else
			return null;
	}

	public Vector getChannels() {
		return channels;
	}

	public Vector getCacheProg() {
		return cacheProg;
	}

	public static void main(String[] args) throws Exception {
		org.galbetec.util.XMLTV.update(new File("d:\\xmltvfr.xml"),false);
	}

}
