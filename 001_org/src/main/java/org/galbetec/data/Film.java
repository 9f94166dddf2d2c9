/*
 * Film is a media item that fills in its own metadata by reading HTML pages from a film website.
 * getEntryForTitle cleans a file-style title, runs a site search and returns up to five
 * "id|summary" strings. updateInfo(String) loads the page for one id and cuts out the title,
 * release date, genre, director, cast, synopsis, poster URL and trailer id, each by finding marker
 * text and reading up to the next tag. updateInfo() chains the two using the first search hit.
 * Errors are swallowed and reported only as a null or false result.
 */
package org.galbetec.data;

import java.util.Vector;

import org.galbetec.HomePlayer;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.WebUtil;

/** Classe correspondant à un film.
 *  Les informations concernant les films sont récupérées sur le site www.allocine.fr
 */
public class Film extends MediaItem
{
	/*
	 *     Constantes pour le type Film 
	 */
	public static final String nomType = "FILM";

	private String date = "";
	private String director = "";
	private String casting = "";
	private String synopsis = "";
	private String affiche = "";

	/**
	 * Transient, so it is left out when the other fields are serialized; updateInfo fills it from
	 * the trailer player link on the film page.
	 */
	private transient String BAID = "";

	public Film()
	{
		super();	
		setTypeMedia(nomType);
	}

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

	public String getIcon()
	{
		// An empty poster URL falls back to the bundled default image.
		return (getAffiche().equals("") ? "./media/images/defaultaffiche.gif" : getAffiche());
	}

	/**
	 * Returns at most five "id|summary" strings, or null when nothing matches or any exception
	 * occurs.
	 */
	public static String[] getEntryForTitle(String title)
	{
		try
		{
			// Example: "Kung.Fu.Panda.CD1.(2008).DVDRip" becomes "kung fu panda" after these
			// steps. The dots become spaces, "cd1" is removed, the greedy parenthesis pattern
			// removes "(2008)", the text is cut at "dvd", and the result is trimmed.
			title = title.toLowerCase();
			title = title.replaceAll("\\.", " ");
			title = title.replaceAll("(cd[1-9])", "");
			title = title.replaceAll("\\((.*)\\)", "");
			title = title.replaceAll("\\[(.*)\\]", "");
			title = title.replaceAll("\\{(.*)\\}", "");
			// Each cut is made at the first occurrence anywhere in the string, including inside a
			// word.
			if (title.indexOf("dvd") != -1)
				title = title.substring(0, title.indexOf("dvd"));
			if (title.indexOf("tv") != -1)
				title = title.substring(0, title.indexOf("tv"));
			if (title.indexOf("divx") != -1)
				title = title.substring(0, title.indexOf("divx"));
			title = title.trim();

			String page1 = IOUtil.loadURLPage("http://www.allocine.fr/recherche/1/?q=" + WebUtil.urlEncode(title));
			Vector<String> entries = new Vector<String>();

			// Only text after the "Films" heading is scanned. If that heading is missing, entries
			// stays empty and the method returns null.
			int dindex = page1.indexOf("Films</h2>");
			if (dindex != -1)
			{
				page1 = page1.substring(dindex);

				if (page1 != null)
				{
					// On boucle sur les fiches de films
					while (true)
					{
						String rech = "<a href='/film/fichefilm_gen_cfilm=";
						int index1 = page1.indexOf(rech);
						if (index1 == -1)
							break;

						// The id runs from the end of the link prefix up to the next single quote.
						int index2 = page1.indexOf("'", index1 + rech.length() + 1);
						String ficheID = page1.substring(index1 + rech.length(), index2);

						// The summary is the first div after the link, reduced to plain text.
						index2 = page1.indexOf("<div>", index2);
						int indexend = page1.indexOf("</div>", index2);
						String contents = "";
						if (indexend != -1 && index2 != -1)
							contents = page1.substring(index2, indexend);

						contents = StringUtil.removeHTMLCode(contents).replaceAll("&nbsp;", " ");

						// Lines are trimmed, blank lines are dropped, and the rest are joined with
						// single spaces, which leaves a trailing space.
						String[] res = StringUtil.split(contents, "\n");
						contents = "";
						for (int i = 0; res != null && i < res.length; i++)
						{
							res[i] = res[i].trim();
							if (!res[i].equals(""))
								contents += res[i]+" ";
						}

						// A link with no summary text is skipped and does not count toward the
						// limit of five.
						if (!contents.equals(""))
						{
							entries.addElement(ficheID+"|"+contents);
							if (entries.size() == 5)
								break;
						}

						// Advances past this block so the next loop finds the following link;
						// indexend of -1 advances past the current link instead.
						page1 = page1.substring(indexend == -1 ? index1 + rech.length() : indexend + 1);
					}
				}
				else
					System.out.println("Erreur lors de la recherche d'informations pour " + title);

			}

			if (entries.isEmpty())
				return null;

			// On crée un tableau de réponse
			String[] array = new String[entries.size()];
			entries.toArray(array);

			return array;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args)
	{
		Film film=new Film();
		film.setTitle("Kung Fu Panda");
		film.updateInfo();
	}
	
	/**
	 * Returns false when the search finds nothing; otherwise it fills the fields from the first
	 * result.
	 */
	public boolean updateInfo()
	{
		boolean retour = false;

		try {
			String[] entries = getEntryForTitle(getTitle());

			if (entries != null && entries.length > 0)
			{
				// The pipe must be escaped because split takes a regex. For example, "12345|Kung
				// Fu Panda ..." gives "12345".
				retour = updateInfo(entries[0].split("\\|")[0]);
			}
		} catch (Exception e) {
		}

		return retour;

	}

	/** Permet de mettre à jour les informations d'un film.
	 *  Récupère les informations sur www.allocine.fr
	 */
	public boolean updateInfo(String ficheid)
	{
		// Each field is found by indexOf on fixed marker text. Date, genre, director, cast and
		// synopsis get a default first, or in the else branch, so that a missing marker still
		// leaves a value.
		boolean retour = false;
		try {
			String url = "http://www.allocine.fr/film/fichefilm_gen_cfilm=" + ficheid;

			String page2 = IOUtil.loadURLPage(url);

			if (page2 != null)
			{
				// TITRE DU FILM
				String rech = "<div class=\"titlebar_01 margin_10b\">";
				int index1 = page2.indexOf(rech);
				int index2 = page2.indexOf("</div>", index1 + rech.length());
				String title = page2.substring(index1 + rech.length(), index2);
				setTitle(StringUtil.removeHTMLCode(title).trim());

				// DATE DE SORTIE
				setDate("Inconnue");
				rech = "Date de sortie";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</div>", index1 + rech.length());
				// The value is kept only when it is shorter than 20 characters; otherwise the date
				// stays "Inconnue".
				if (index1 > 0 && index2 > 0)
				{
					String date = page2.substring(index1 + rech.length(), index2);
					date = StringUtil.removeHTMLCode(date).trim();
					if (date.length() < 20)
						setDate(date);
				}

				// GENRE
				setGenre("Inconnu");
				rech = "Genre";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</div>", index1 + 1);
				if (index1 > 0 && index2 > 0)
				{
					String genre = page2.substring(index1 + rech.length(), index2);
					genre = StringUtil.removeHTMLCode(genre).trim();
					genre = StringUtil.gsub(genre, "\n", "");
					genre = StringUtil.gsub(genre, "\r", "");
					// Every space is removed, so "Animation , Comédie" becomes
					// "Animation,Comédie". That is the comma-separated form MediaManager splits
					// into filter tags.
					genre = StringUtil.gsub(genre, " ", "");

					if (genre.length() < 128)
						setGenre(genre);
				}

				// DIRECTOR
				rech = "Réalisé par";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</div>", index1 + 1);
				if (index1 > 0 && index2 > 0)
				{
					String director = page2.substring(index1 + rech.length(), index2);

					setDirector(StringUtil.removeHTMLCode(director).trim());
				}
				else
					setDirector("Inconnu");

				// CASTING
				rech = "Avec";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("</div>", index1);
				if (index1 > 0 && index2 > 0)
				{
					String castingline = page2.substring(index1 + rech.length(), index2);

					castingline = StringUtil.removeHTMLCode(castingline).trim();
					// Every occurrence of "plus" is removed, and a cast line longer than 512
					// characters is discarded.
					castingline = StringUtil.gsub(castingline, "plus", "").trim();
					if (castingline.length() > 512)
						setCasting("");
					else
						setCasting(castingline);
				}
				else
					setCasting("");

				// SYNOPSIS
				rech = "=\"description\">";
				index1 = page2.indexOf(rech);
				index2 = page2.indexOf("<p", index1);
				if (index1 > 0 && index2 > 0)
				{
					String synopsis = page2.substring(index1 + rech.length(), index2);

					// Compression du synopsis
					synopsis = StringUtil.removeHTMLCode(synopsis).trim();

					// A leading colon left over from the label is stripped.
					if (synopsis.startsWith(":"))
						synopsis = synopsis.substring(1).trim();
					setSynopsis(synopsis);
				}
				else
					setSynopsis("");

				// AFFICHE
				index1 = page2.indexOf("<div class=\"poster\">");
				// When the poster block is missing, affiche keeps whatever value it already had.
				if (index1 != -1)
				{
					rech = "<img src='";
					index1 = page2.indexOf(rech, index1);
					if (index1 != -1)
					{
						index2 = page2.indexOf("'", index1 + rech.length());

						String imageurl = page2.substring(index1 + rech.length(), index2);

						setAffiche(imageurl);
					}
					else
						setAffiche("");
				}

				// BA
				rech = "player_gen_cmedia=";
				index1 = page2.indexOf(rech);
				if (index1 != -1)
				{
					rech = "=";
					index1 = page2.indexOf(rech, index1);
					// The trailer id is the text between the player marker and "&cfilm=" followed
					// by this film's id. If the marker is found but that suffix is not, BAID is
					// left unchanged.
					index2 = page2.indexOf("&cfilm=" + ficheid, index1 + rech.length());
					if (index2 != -1)
					{
						String BAID = page2.substring(index1 + rech.length(), index2);
						setBAID(BAID);
					}
				}
				else
					setBAID("");

				// Success only means the page was loaded; individual fields may still hold their
				// defaults.
				retour = true;
			}
			else
				System.out.println("Erreur lors de la recherche d'informations pour " + getTitle());
		}
		catch (Exception e)
		{
		}

		return retour;
	}

	/** Permet de récupérer le lien qui permet de jouer le média.
	 *  Si le chemin commence par "ftp:" alors on le renvoie sous la forme :
	 *  "http://127.0.0.1:PORT/getstream?stream=chemin"
	 */
	public String getPlayPath()
	{
		String path = getPath();
		if (path.startsWith("ftp:"))
		{
			// An ftp path is served through this program's local HTTP server on HomePlayer's port,
			// with the whole path URL-encoded as the stream parameter.
			String url = "http://127.0.0.1:" + HomePlayer.getHttpPort();
			url += "/getstream?stream=" + WebUtil.urlEncode(path);
			return url;
		}
		else
			return path;
	}

	public String getBAID() {
		return BAID;
	}

	public void setBAID(String baid) {
		BAID = baid;
	}

	public String getDisplayTitle()
	{
		// After updateInfo the date is at least "Inconnue", so this gives, for example, "Kung Fu
		// Panda (Inconnue)".
		if (getDate() != null && !getDate().equals(""))
			return getTitle() + " (" + getDate() + ")";
		return getTitle();
	}
}
