/*
 * Builds an XMLTV guide file by downloading HTML listing pages from a TV guide website and
 * scraping channels and programmes out of their markup. generate walks each bouquet, eight days
 * and six time-slot pages per day, and passes each page's URL to parseGrid, which fetches it and
 * hands every channel block to parseChannel. parseChannel writes a channel element the first time
 * a name appears and a programme element for each listed show. Two shared maps carry state across
 * pages: allchannels gives each channel a stable id, and refHour stops the same channel and start
 * time from being written twice when grids overlap. The description helpers fetch a programme's
 * detail page.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.galbetec.util.java.StringList;

public class XMLTVGenerator {
	static String[] hourNames = new String[] { "", "", "matin", "matinee",
			"mi-journee", "apres-midi", "soiree", "nuit" };
	/**
	 * Maps a bouquet's display name to the path segment used in its listing URLs; a name missing
	 * here yields null in the URL.
	 */
	static Hashtable<String, String> bouquetRefs = new Hashtable<String, String>();
	static {
		bouquetRefs.put("Canal Sat", "canal_sat");
		bouquetRefs.put("TNT", "tnt");
		bouquetRefs.put("Free Box", "free_box");
	}
	static String mainURL = "http://telepoche.guidetele.com";

	String[] bouquets = new String[] { "Free Box", "Canal Sat", "TNT" };
	private boolean extractDescription = false;

	public static final transient java.text.SimpleDateFormat datef = new java.text.SimpleDateFormat(
			"yyyyMMdd");
	public static final transient java.text.SimpleDateFormat datef2 = new java.text.SimpleDateFormat(
			"ddMMyyyy");
	private static final transient String[] gridStartHour = new String[] {
			"0359", "0759", "1159", "1559", "1959", "2359" };

	public boolean generate(File xmltvfile) throws Exception {
		return generate(xmltvfile, 0);
	}

	/**
	 * dec shifts the first day fetched: with 0 the day loop starts at 2, with 1 it starts at 3, so
	 * one fewer day is read. The stream autoflushes, writes UTF-8, and is closed in the finally
	 * block even if parsing throws.
	 */
	public boolean generate(File xmltvfile, int dec) throws Exception {
		long time = System.currentTimeMillis();
		PrintStream out = new PrintStream(new FileOutputStream(xmltvfile), true, "UTF-8");

		try {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println();

			out
					.println("<tv source-info-url=\"http://telepoche.guidetele.com/\" source-data-url=\"http://telepoche.guidetele.com/\" generator-info-name=\"XMLTVGrab\" generator-info-url=\"http://tvgrab-tool.example/\">");
			for (int i = 0; i < bouquets.length; i++) {
				System.out.println("Parsing " + bouquets[i]);
				for (int j = 2 + dec; j <= 9; j++) {
					System.out.println(" Jour " + (j - 1));
					System.out.print("   Heure ");
					// h runs from 2 to 7, which selects hourNames[2..7] for the URL and
					// gridStartHour[0..5] in parseGrid.
					for (int h = 2; h < 8; h++) {
						System.out.print((h - 1) + " ");
						Vector<XMLTVChannel> channels = null;
						try {
							channels = parseGrid(out, bouquets[i], j, h);
						} catch (UpdateException e) {
							System.err.println(e.getMessage());
							continue;
						}
						for (XMLTVChannel channel : channels) {
							if (!allchannels.containsKey(channel.getName())) {
								XMLTVChannel achannel = new XMLTVChannel();
								achannel.setName(channel.getName());
								achannel.setIcon(channel.getIcon());
								allchannels.put(achannel.getName(), achannel);
							}
						}
					}
					System.out.println();
				}
				// After each bouquet, every channel name seen so far goes into bouchannels, so
				// parseChannel skips those channels in later bouquets and each channel's listings
				// come from the first bouquet that carries it.
				Enumeration e = allchannels.keys();
				while (e.hasMoreElements()) {
					bouchannels.add((String) e.nextElement());
				}
			}
			out.println("</tv>");
			System.out.println("Extract in " + (System.currentTimeMillis() - time) + " ms");
			return true;
		} finally {
			out.close();
		}
	}

	/**
	 * Keys are a channel id, a dash and a yyyyMMddHHmmss start; it grows over the whole run and is
	 * never cleared.
	 */
	Hashtable refHour = new Hashtable();

	/**
	 * The ampersand must be replaced first, or the entities added for the angle brackets would be
	 * escaped a second time.
	 */
	String toXML(String txt) {
		txt = txt.replaceAll("&", "&amp;");
		txt = txt.replaceAll("<", "&lt;");
		txt = txt.replaceAll(">", "&gt;");
		return txt;
	}

	/**
	 * Returns null when the block has no channel image marker or the channel is filtered out;
	 * otherwise returns the channel, adding programmes to it only when out is null.
	 */
	private XMLTVChannel parseChannel(PrintStream out, String html, String date, String gridStartHour) throws Exception {
		String[] result = StringUtil.split(html,"<img alt=\"Cliquez afin de d\u00e9couvrir l'ensemble des programmes ");
		if (result.length < 2) {
			return null;
		}
		int cindex = result[1].indexOf("\"");
		String chaine = result[1].substring(0, cindex);
		// Channels already taken from an earlier bouquet, and names starting with KIOSQUE in any
		// case, are ignored.
		if (bouchannels.contains(chaine) || chaine.toUpperCase().startsWith("KIOSQUE")) {
			return null;
		}

		XMLTVChannel channel = this.allchannels.get(chaine);
		if (channel == null) {
			channel = new XMLTVChannel();
			String[] result1 = StringUtil.split(result[1], "src=\"");
			String logo = result1[1].substring(0, result1[1].indexOf("\""));
			channel.setName(chaine);
			// An empty logo stays empty, a logo starting with http is kept, and a relative one is
			// prefixed with mainURL and a slash.
			channel
					.setIcon(logo.equals("") ? "" : logo.toLowerCase()
							.startsWith("http") ? logo : mainURL + "/" + logo);
			// Ids come from the map size, so the fourth new channel gets C4 with the fixed suffix;
			// they stay unique only while entries are never removed.
			channel.setId("C" + (this.allchannels.size() + 1)
					+ ".telepoche.com");
			if (out != null) {
				out.println("<channel id=\"" + channel.getId() + "\">");
				out.println("  <display-name>" + toXML(channel.getName())
						+ "</display-name>");
				out.println("  <icon src=\"" + channel.getIcon() + "\" />");
				out.println("</channel>");
			}
			this.allchannels.put(channel.getName(), channel);
		}
		// Each showmenu( call in the block introduces one programme; segment 0 is the text before
		// the first one and is skipped.
		String[] result6 = StringUtil
				.split(result[1], "onMouseover=\"showmenu(");
		for (int i = 1; i < result6.length; i++) {
			String[] result2 = StringUtil.split(result6[i], ")\"");
			String[] result3 = StringUtil.split(result2[0], "','");
			String[] result4 = StringUtil.split(result3[0], "<br>&nbsp;");
			String[] result5 = StringUtil
					.split(result6[i], "onclick=\"fiche('");
			String infoTag = "";
			String[] fullDesc = null;
			if (result5.length == 2) {
				infoTag = "/fiche/emi_"
						+ StringUtil.split(result5[1], "')")[0];

				if (isExtractDescription()) {
					fullDesc = getFullInfoProgram(infoTag);
				}
			}

			String startdate = date;
			String stopdate = date;
			String title = "";
			String categories = "";
			// The first showmenu argument holds the hours and category split by a line break, and
			// the second, minus its final character, is the title.
			title = result3[1].substring(0, result3[1].length() - 1);
			title = StringUtil.regexReplace(title, "&rsquo;", "'");
			categories = result4.length > 1 ? result4[1] : "";
			title = StringUtil.gsub(title, "&nbsp;", " ");
			title = StringUtil.gsub(title, "&apos;", "'");
			categories = StringUtil.gsub(categories, "&nbsp;", " ");
			categories = StringUtil.gsub(categories, "&apos;", "'");

			// substring(1) drops the first character before the range, so a value such as
			// 'X20h50-22h35' (first character dropped) gives 20h50 and 22h35, then 2050 and 2235
			// once the h is removed.
			String[] hours = StringUtil.split(result4[0].substring(1), "-");

			String startHour = hours[0].replaceAll("h", "");
			String stopHour = hours[1].replaceAll("h", "");

			// hours before 04:00 belong to the following calendar day
			if (startHour.compareTo("0400") < 0) {
				Calendar ddate = Calendar.getInstance();
				ddate.setTime(datef.parse(date));
				ddate.add(Calendar.DATE, 1);
				startdate = datef.format(ddate.getTime());
			}
			startdate += startHour + "00";

			// A start already written for this channel, from an overlapping slot page or a second
			// pass, is skipped before the stop time is even computed.
			if (this.refHour.get(channel.getId() + "-" + startdate) != null) {
				continue;
			}
			if (stopHour.compareTo("0400") < 0) {
				Calendar ddate = Calendar.getInstance();
				ddate.setTime(datef.parse(date));
				ddate.add(Calendar.DATE, 1);
				stopdate = datef.format(ddate.getTime());
			}
			stopdate += stopHour + "00";

			// When out is null nothing is printed; the programme is kept on the channel object
			// instead, with the info tag but no fetched description.
			if (out == null) {
				XMLTVProgram chprogram = new XMLTVProgram();
				chprogram.setStart(startdate);
				chprogram.setStop(stopdate);
				chprogram.setTitle(title);
				chprogram.setCategories(categories);
				chprogram.setInfoProgID(infoTag);
				channel.getPrograms().addElement(chprogram);
			} else {
				// The offset is that of French time (the grid's) on each timestamp's date.
				out.println("<programme start=\"" + startdate
						+ " " + zoneOffset(startdate) + "\" stop=\"" + stopdate
						+ " " + zoneOffset(stopdate) + "\" showview=\"0000000\" channel=\""
						+ channel.getId() + "\">");
				out.println("  <title>" + toXML(title) + "</title>");
				// fullDesc[1] holds an image URL from getFullInfoProgram, and it is written as a
				// second desc element; the cast string is split on commas into one actor element
				// each.
				if (this.isExtractDescription() && fullDesc != null) {
					if (fullDesc[0] != null) {
						out.println("  <desc lang=\"fr\">"
								+ toXML(fullDesc[0]) + "</desc>");
					}
					if (fullDesc[1] != null) {
						out.println("  <desc lang=\"fr\">"
								+ toXML(fullDesc[1]) + "</desc>");
					}
					if (fullDesc[2] != null) {
						out.println("  <credits>");
						String[] actors = fullDesc[2].split(",");
						for (int a = 0; actors != null && a < actors.length; a++) {
							out.println("    <actor>"+toXML(actors[a])+"</actor>");
						}
						out.println("  </credits>");
					}
				} else {
					// Without extracted descriptions the desc element carries the relative
					// detail-page path instead of text.
					out.println("  <desc lang=\"fr\">" + infoTag + "</desc>");
				}
				out.println("  <category lang=\"fr\">" + toXML(categories)
						+ "</category>");
				out.println("</programme>");
			}
			this.refHour.put(channel.getId() + "-" + startdate, Boolean.TRUE);
		}
		return channel;
	}

	/**
	 * Reads the stamp as Paris local time and prints its UTC offset, so the same clock time gives
	 * +0100 in winter and +0200 in summer. New formatters are built on each call.
	 */
	private static String zoneOffset(String stamp) throws Exception {
		java.util.TimeZone paris = java.util.TimeZone.getTimeZone("Europe/Paris");
		java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		in.setTimeZone(paris);
		java.text.SimpleDateFormat out = new java.text.SimpleDateFormat("Z");
		out.setTimeZone(paris);
		return out.format(in.parse(stamp));
	}

	private Vector<XMLTVChannel> parseGrid(PrintStream out, String bouquet, int day,
			int hour) throws Exception, UpdateException {
		Vector<XMLTVChannel> channels = new Vector<XMLTVChannel>();
		Calendar date = Calendar.getInstance();
		// Pages for the early-morning hours still belong to the previous broadcast day: at 10:00
		// day 2 means today, but at 02:00 it means yesterday.
		date.add(Calendar.DAY_OF_MONTH, day
				- (date.get(Calendar.HOUR_OF_DAY) < 4 ? 3 : 2));
		String datestr = datef.format(date.getTime());
		String bouquetref = bouquetRefs.get(bouquet);
		String url = mainURL + "/programmes-tv/" + bouquetref + "/"
				+ hourNames[hour] + "_" + datef2.format(date.getTime())+".html";
		System.out.println(url);
		String html = IOUtil.loadURLPage(url);
		if (html != null) {
			// Line breaks are removed so the later literal splits can match markup that spans
			// lines.
			html = StringUtil.regexReplace(html, "\r\n|\n|\r", "");
			String[] result = html.split("goChaine\\(");
			if (result.length <= 1) {
				System.out.println(url);
				throw new UpdateException("No channel found for " + bouquet
						+ " day " + day + " hour " + hour);
			}
			for (int i = 1; i < result.length; i++) {
				XMLTVChannel channel = parseChannel(out, result[i], datestr, gridStartHour[hour - 2]);
				if (channel != null) {
					channels.addElement(channel);
				}
			}
		}
		return channels;
	}

	public static void main(String[] args) throws Exception {
		XMLTVGenerator program = new XMLTVGenerator();
		program.setExtractDescription(false);
		program.generate(new File("d:\\xmltvfr.xml"));
	}

	StringList bouchannels = new StringList();

	Hashtable<String, XMLTVChannel> allchannels = new Hashtable<String, XMLTVChannel>();

	/**
	 * Any failure, including a page without the expected cell, is swallowed: the result is then
	 * the default Indisponible or whatever text was built before the error.
	 */
	public static String getInfoProgram(String progid) {
		String info = "Indisponible";
		try {
			String html = IOUtil.loadURLPage(mainURL + progid);
			if (html != null) {
				String[] sp = html.split("<td width=\"396\".*>");
				info = sp[1].split("</td><td width=\"3\">")[0];
				info = StringUtil.regexReplace(info, "\r\n|\n|\r", "");
				info = StringUtil.regexReplace(info, "<td>&nbsp;</td>", "");
				info = StringUtil.regexReplace(info, " class=\"disActeur\"", "");
				info = StringUtil.regexReplace(info, " class=\"disRole\"", "");
				// The cast table is flattened into text of the form Avec : name(role),name(role).
				info = StringUtil.regexReplace(info,
						"<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tr><td>",
						"Avec :");
				info = StringUtil.regexReplace(info, "</td><td>", "(");
				info = StringUtil.regexReplace(info, "</td></tr>", ")");
				info = StringUtil.regexReplace(info, "<tr><td>", ",");
				info = StringUtil.regexReplace(info, "</table>", "");
				if (info.indexOf("<b>Rediffusion") != -1) {
					info = info
							.substring(0, info.indexOf("<b>Rediffusion"));
				}
			}
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Returns a three-slot array: [0] the summary after RESUME, [1] an absolute image URL, [2] a
	 * comma-separated actor list. Any slot whose markers are missing stays null, and an exception
	 * leaves the remaining slots null.
	 */
	public static String[] getFullInfoProgram(String progid) {
		String[] info = new String[3];
		try {
			String html = IOUtil.loadURLPage(mainURL + progid);
			if (html != null) {
				String htag = "<td width=\"200\" valign=\"top\"><img src=\"";
				int indexh = html.indexOf(htag);
				if (indexh != -1) {
					int end = html.indexOf("\"", indexh + htag.length());
					if (end != -1) {
						info[1] = mainURL
								+ html.substring(indexh + htag.length(), end);
					}

				}
				String rtag = "RESUME";
				int indexr = html.indexOf(rtag);
				if (indexr != -1) {
					int end = html.indexOf("</span></p>", indexr);
					if (end != -1) {
						info[0] = StringUtil.removeHTMLCode(html.substring(indexr
								+ rtag.length(), end));
					}

				}
				String actors = "";
				String atag = "DISTRIBUTION";
				int indexa = html.indexOf(atag);
				if (indexa != -1) {
					int end = html.indexOf("HISTOIRE", indexa);
					if (end != -1) {
						String[] tab = html.substring(indexa + atag.length(), end)
								.split("</span>");
						// Only even-indexed span pieces are kept, taking every other cell of the
						// cast listing; the trailing comma is cut off below.
						for (int i = 0; i < tab.length; i = i + 2) {
							actors += StringUtil.removeHTMLCode(tab[i]) + ",";
						}
					}

				}
				if (!actors.equals("")) {
					info[2] = actors.substring(0, actors.length() - 1);
				}
			}
		} catch (Exception e) {
		}
		return info;
	}

	public boolean isExtractDescription() {
		return extractDescription;
	}

	public void setExtractDescription(boolean extractDescription) {
		this.extractDescription = extractDescription;
	}

}
