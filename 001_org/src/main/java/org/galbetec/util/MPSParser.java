/*
 * Reads and sends messages through a web mailbox by building GET URLs that carry the login fields
 * as query parameters, then scraping the HTML that comes back. login and pwd must be set before
 * any call, because every request appends them through getLoginInfo. readBox turns the message
 * table into a Vector of trimmed String arrays, one per row. readMsg cuts one message body out
 * between fixed markers, and sendMsg reports success by finding a confirmation phrase in the
 * reply.
 */
package org.galbetec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MPSParser {

	/**
	 * Both start empty, so requests made before the setters run carry empty values.
	 */
	String login = "";
	String pwd = "";

	String getLoginInfo() {
		return "pseudo=" + getLogin() + "&password=" + getPwd();
	}

	public Vector readInbox() {
		return readBox("http://mailbox.example/freeplayer/read.php?" + getLoginInfo());
	}

	public Vector readOutbox() {
		return readBox("http://mailbox.example/freeplayer/sent.php?" + getLoginInfo());
	}

	public String readMsg(String id) {
		String page = IOUtil.loadURLPage("http://mailbox.example/freeplayer/read.php?" + getLoginInfo() + "&onlyone=1&idmsg=" + id);
		String msg = "";
		if (page != null) {
			// The body is the text after the first centred-cell marker and up to the next closing
			// centre and cell pair.
			msg = page.split("<td height=10 colspan=5><center>")[1];
			msg = msg.split("</center></td>")[0];
		}
		return msg;
	}

	public void delMsg(String id) {
		IOUtil.loadURLPage("http://mailbox.example/freeplayer/del.php?" + getLoginInfo() + "&onlyone=1&idmsg=" + id);
	}

	public boolean sendMsg(String to, String subject, String contents) {
		Date date = new Date();
		// Both are formatted from the local clock, as dd-MM-yyyy and 24-hour HH:mm.
		SimpleDateFormat datef = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat hourf = new SimpleDateFormat("HH:mm");
		String rtrn = IOUtil.loadURLPage("http://mailbox.example/freeplayer/send.php?" + getLoginInfo() + "&recpt=" + to + "&title=" + WebUtil.urlEncode(subject) + "&message="
				+ WebUtil.urlEncode(contents) + "&date=" + datef.format(date) + "&time=" + hourf.format(date));
		// A null reply counts as failure.
		return rtrn != null ? (rtrn.indexOf("Message expédié") != -1) : false;
	}

	private Vector readBox(String url) {
		try {

			Vector msgList = new Vector();
			String page = IOUtil.loadURLPage(url);
			if (page == null) {
				return msgList;
			}

			// Either error banner at the start of the page yields null instead of an empty list,
			// so callers can tell a rejected request from an empty box. The catch below also
			// returns null.
			if (page.startsWith("<font color=\"red\"><b>Fichier config incorrect !</font></b><br><br>") || page.startsWith("<center><font color=\"red\"><b>Mauvais mot de passe.<br>Merci de recommencer</font></b><br><br></center>"))
				return null;

			// Line breaks and tabs are removed first, so the later </tr> replacement is the only
			// source of newlines and each table row ends up on its own line.
			page = StringUtil.regexReplace(page, "\r\n|\n|\r|\t", "");

			String[] tab = page.split("<table width=\"500\" border=\"0\" align=\"center\" cellpadding=\"0\">");
			if (tab.length < 2) {
				return msgList;
			}
			String items = tab[1];
			items = items.split("</table>")[0];
			items = StringUtil.regexReplace(items, "<tr>", "");
			items = StringUtil.regexReplace(items, "</tr>", "\n");
			// Each </div> becomes a | so that the cells of a row can be split into fields below.
			items = StringUtil.regexReplace(items, "</div>", "|");
			items = StringUtil.regexReplace(items, "<div align=center>", "");

			items = StringUtil.regexReplace(items, "</td>", "");
			items = StringUtil.regexReplace(items, "<td>", "");
			items = StringUtil.regexReplace(items, "<td(.{0,15})>", "");

			String[] msgItems = items.split("\n");
			// Skips the first and the last line of the split text. A row with fewer than four
			// fields throws, and the catch then returns null for the whole box. A row whose fourth
			// field is blank is dropped.
			for (int i = 1; i < msgItems.length - 1; i++) {
				String[] msg = msgItems[i].split("\\|");
				for (int j = 0; j < msg.length; j++) {
					msg[j] = msg[j].trim();
				}
				if (!msg[3].equals("")) {
					msgList.addElement(msg);
				}

			}
			return msgList;
		} catch (Exception e) {
			return null;
		}
	}

	public static void main(String[] args) {
		MPSParser parser = new MPSParser();
		parser.readInbox();
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
