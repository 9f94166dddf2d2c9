/*
 * Film media item that fills its fields by scraping a film site. getEntryForTitle turns a file
 * title into a search and returns "id|text" hits. updateInfo(ficheid) reads a film page and
 * locates each field between fixed HTML markers, with defaults when a marker is absent.
 * updateInfo() chains the two using the first hit, and getPlayPath routes ftp paths through the
 * local HTTP server.
 */
package org.galbetec.data;

import java.util.Vector;

import org.galbetec.HomePlayer;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

public class Film extends MediaItem {

	// constantes
	public static final String nomType = "FILM";

	// propriets du film
	private String date = "";

	private String director = "";

	private String casting = "";

	private String synopsis = "";

	private String affiche = "";

	/**
	 * Trailer media id taken from the film page; the field is transient, so Java serialization
	 * drops it.
	 */
	private transient String BAID = "";

	public Film() {
		super();
		setTypeMedia(nomType);
	}

	// Accesseurs
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCasting() {
		return casting;
	}

	public void setCasting(String casting) {
		this.casting = casting;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getAffiche() {
		return affiche;
	}

	public void setAffiche(String affiche) {
		this.affiche = affiche;
	}

	public String getIcon() {
		// An empty poster falls back to the bundled default image.
		return getAffiche().equals("") ? "./media/images/defaultaffiche.gif"
				: getAffiche();
	}

	public static String[] getEntryForTitle(String title) {
		try {
			// compute title search string
			// remove part of name between [ ... ] { ... } ou (...)
			// remove dvd or divx or tv
			title = title.toLowerCase();
			// Example: "Kung.Fu.Panda.DVDRip[XviD]" is lowercased, dots become spaces and the
			// bracket part goes; cutting at "dvd" and trimming then leaves "kung fu panda".
			title = title.replaceAll("\\.", " ");
			title = title.replaceAll("(cd[1-9])", "");
			// These patterns are greedy: each removes from the first opening to the last closing
			// bracket of its kind.
			title = title.replaceAll("\\((.*)\\)", "");
			title = title.replaceAll("\\[(.*)\\]", "");
			title = title.replaceAll("\\{(.*)\\}", "");

			// Cuts at the first match of each word anywhere in the title, inside other words too.
			if (title.indexOf("dvd") != -1)
				title = title.substring(0, title.indexOf("dvd"));
			if (title.indexOf("tv") != -1)
				title = title.substring(0, title.indexOf("tv"));
			if (title.indexOf("divx") != -1)
				title = title.substring(0, title.indexOf("divx"));

			title = title.trim();

			String page1 = IOUtil
					.loadURLPage("http://www.allocine.fr/recherche/?rub=1&motcle="
							+ WebUtil.urlEncodeSys(title));
			Vector<String> entries = new Vector<String>();
			String rech = "";
			int index1 = 0, index2 = 0;
			if (page1 != null) {
				String[] tab = page1
						.split("<td colspan=\"2\" valign=\"top\">");
				// Index 0 is the page text before the first result cell, so it is skipped.
				for (int i = 1; i < tab.length; i++) {
					rech = "<h4><a href=\"/film/fichefilm_gen_cfilm=";
					index1 = tab[i].indexOf(rech);
					if (index1 != -1) {
						// The id ends at the next quote, which is searched from one past the
						// marker's end.
						index2 = tab[i].indexOf("\"", index1 + rech.length()
								+ 1);
						String ficheID = tab[i].substring(index1
								+ rech.length(), index2);
						int indexend = tab[i].indexOf("</td>", index2);
						// Cuts the cell at its closing tag so only this hit's text is kept.
						if (indexend != -1)
							tab[i] = tab[i].substring(0, indexend);
						String contents = StringUtil.removeHTMLCode(tab[i])
								.trim().replaceAll("&nbsp;", " ");
						// Each hit is stored as "id|text"; updateInfo() splits on "|" to get the
						// id.
						entries.addElement(ficheID + "|" + contents);
					}
				}
			} else {
				System.out.println("Erreur lors de la recherche d'informations pour " + title);
			}

			// No hit, or no page, yields null rather than an empty array.
			if (entries.isEmpty())
				return null;

			String[] array = new String[entries.size()];
			entries.toArray(array);
			return array;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args) {
		Film film = new Film();
		film.setTitle("Kung Fu Panda");
		film.updateInfo();
	}

	public boolean updateInfo() {
		boolean retour = false;
		try {
			String[] entries = getEntryForTitle(getTitle());
			if (entries != null && entries.length > 0) {
				retour = updateInfo(entries[0].split("\\|")[0]);
			}

		} catch (Exception e) {
		}
		return retour;
	}

	public boolean updateInfo(String ficheid) {
		boolean retour = false;
		try {
			String url = "http://www.allocine.fr/film/fichefilm_gen_cfilm="
					+ ficheid;
			String page2 = IOUtil.loadURLPage(url);
			int index1 = 0, index2 = 0;
			String rech = "";
			if (page2 != null) {
				rech = "TitleFilm\">";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</h1>", index1 + rech.length());
				String title = page2.substring(index1 + rech.length(), index2);
				this.setTitle(StringUtil.removeHTMLCode(title).trim());

				// The date defaults to "Inconnue" and is replaced only by a found value under 20
				// characters.
				this.setDate("Inconnue");
				rech = "Date de sortie : <b>";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</b>", index1 + rech.length());
				// index1 > 0 also rejects the -1 of a missing marker.
				if (index1 > 0 && index2 > 0) {
					String date = page2.substring(index1 + rech.length(),
							index2);
					date = StringUtil.removeHTMLCode(date).trim();
					if (date.length() < 20)
						this.setDate(date);
				}

				this.setGenre("Inconnu");
				rech = ">Genre :";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</", index1 + 1);
				if (index1 > 0 && index2 > 0) {
					String genre = page2.substring(index1 + rech.length(),
							index2);
					genre = StringUtil.removeHTMLCode(genre).trim();
					if (genre.length() < 20)
						this.setGenre(genre);
				}

				rech = "R\u00e9alis\u00e9 par <a";
				index1 = page2.indexOf(rech);
				// index1 jumps to the '>' that closes the director link, so the name starts one
				// character later; the span check keeps only short names.
				index1 = page2.indexOf(">", index1);
				index2 = page2.indexOf("</a>", index1 + 1);
				if (index1 > 0 && index2 > 0
						&& index2 - (index1 + rech.length()) < 120) {
					String director = page2.substring(index1 + 1, index2);
					this.setDirector(StringUtil.removeHTMLCode(director).trim());
				} else {
					this.setDirector("");
				}

				rech = "Avec <a";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</a></h3>", index1);
				if (index1 > 0 && index2 > 0
						&& index2 - (index1 + rech.length()) < 1200) {
					// The stripped "<a" is put back so the first cast link stays a whole tag for
					// removeHTMLCode.
					String castingline = "<a "
							+ page2.substring(index1 + rech.length(), index2);
					this.setCasting(StringUtil.removeHTMLCode(castingline)
							.trim());
				} else {
					this.setCasting("");
				}

				rech = "Synopsis";
				index1 = page2.indexOf(rech);
				if (index1 != -1) {
					rech = "<td valign=\"top\" style=\"padding:10 0 0 0\"><div align=\"justify\"><h4>";
					index1 = page2.indexOf(rech, index1);
					index2 = page2.indexOf("</h4></div></td>", index1
							+ rech.length());
					String synopsis = page2.substring(
							index1 + rech.length(), index2);
					// remove all balise <a></a>
					synopsis = synopsis.replaceAll("<a.*?\">", "");
					synopsis = synopsis.replaceAll("</a>", "");
					this.setSynopsis(synopsis);
				} else {
					this.setSynopsis("");
				}

				rech = "valign=\"top\" width=\"120\">";
				index1 = page2.indexOf(rech);
				rech = "<img src=\"";
				// If the poster cell marker is absent, index1 is -1 and indexOf treats it as 0, so
				// the first image of the page is taken.
				index1 = page2.indexOf(rech, index1);
				if (index1 != -1) {
					index2 = page2.indexOf("\"", index1 + rech.length());
					String imageurl = page2.substring(index1 + rech.length(),
							index2);
					this.setAffiche(imageurl);
				} else {
					this.setAffiche("");
				}

				rech = "player_gen_cmedia=";
				index1 = page2.indexOf(rech);
				if (index1 != -1) {
					rech = "=";
					index1 = page2.indexOf(rech, index1);
					index2 = page2.indexOf("&cfilm=" + ficheid, index1
							+ rech.length());
					// BAID sits between the player marker's '=' and "&cfilm=" plus this id;
					// without that suffix the previous BAID stays.
					if (index2 != -1) {
						String BAID = page2.substring(
								index1 + rech.length(), index2);
						this.setBAID(BAID);
					}
				} else {
					this.setBAID("");
				}
				// True once the page was read; any exception in parsing is swallowed and leaves
				// false.
				retour = true;
			} else {
				System.out
						.println("Erreur lors de la recherche d'informations pour "
								+ this.getTitle());
			}
		} catch (Exception e) {
		}

		return retour;
	}

	public String getPlayPath() {
		String path = getPath();
		// ftp paths are streamed through the local http server
		if (path.startsWith("ftp:")) {
			String url = "http://127.0.0.1:"
					+ HomePlayer.getHttpPort()
					+ "/getstream?stream=" + WebUtil.urlEncode(path);
			return url;
		} else {
			return path;
		}

	}

	public String getBAID() {
		return BAID;
	}

	public void setBAID(String baid) {
		BAID = baid;
	}

	@Override
	public String getDisplayTitle() {
		// With a date set, for example after a failed date lookup, the title shows as "Title
		// (Inconnue)".
		if (getDate() == null || getDate().equals(""))
			return getTitle();
		return getTitle() + " (" + getDate() + ")";
	}
}
