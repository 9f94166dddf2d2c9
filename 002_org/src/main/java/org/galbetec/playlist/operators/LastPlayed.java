package org.galbetec.playlist.operators;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.WEBClip;
import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;

/**
 * 
 * Elle sera responsable du filtre LastPlayed.
 * 
 */
public class LastPlayed extends Operator {

	public static final int MAX_NUMBER = 20;
	
	/**
	 * Sorts oldest play first and never-played items last, so the most recent plays end up at the
	 * tail.
	 */
	private class MediaTimeComparator implements Comparator<MediaItem> {
		public int compare(MediaItem m1, MediaItem m2) {

			// A null item compares as equal to everything.
			if (m1 == null || m2 == null) {
				return 0;
			}
			
			Date d1 = m1.getLastTimePlayed();
			Date d2 = m2.getLastTimePlayed();
			
			// Pour s'assurer que les éléments jamais joués soient avec un lastTimePlayed à null
			// on les met dernier dans la liste.
			if (d1 == null) {
				return (d2 == null ? 0 : 1);
			} else if (d2 == null) {
				return -1;
			} else {
				// The difference is reduced to its sign rather than cast to int, because a long
				// difference of milliseconds can overflow an int.
				long l = d1.getTime() - d2.getTime();
				return (l == 0 ? 0 : (l < 0 ? -1:1));

			} 
		}
	}
	
	public LastPlayed() {
		super.setNbChildren(1);
		super.setLibelle("Egale à");
		super.setOperatorType(LAST_PLAYED);
	}

	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		// C'est un opérateur spécial. Il ne sera jamais appelé...
		return false;
	}

	/**
	 * Returns an empty collection, not null, when the attribute is not an Integer.
	 */
	public MediaItemCollection calculate(String filter, Object attribute) {
		MediaItemCollection retour = new MediaItemCollection();
		if(attribute instanceof Integer) {
			retour = getLastPlayedFor(filter, ((Integer)attribute).intValue());
		}
		return retour;
	}

	/**
	 * Returns up to nb played items of the given type, most recent first. An unknown filter or a
	 * read failure gives an empty collection.
	 */
	private MediaItemCollection getLastPlayedFor(String filter, int nb) {
		MediaItemCollection retour = new MediaItemCollection();
		Class objC = null;
		
		if ("FILM".equals(filter)) {
			objC = Film.class;
		} else if ("MUSIC".equals(filter)) {
			objC = Music.class;
		} else if ("WEBCLIP".equals(filter)) {
			objC = WEBClip.class;
		} else if ("PHOTO".equals(filter)) {
			objC = Photo.class;
		}

		if (objC != null) {
			try {
				Vector<MediaItem> liste = HPDB.readMedias(objC);
				Collections.sort(liste, new MediaTimeComparator());
				// On prend les nb derniers media (ceux qui sont à la queue de la liste...)
				int cpt = 0;
				// Never-played items sort to the tail, so they are walked over first. cpt is
				// decremented so they do not count toward nb.
				for(int i = (liste.size() - 1); i >= 0 && cpt < nb; i--, cpt++) {
					MediaItem mi = liste.get(i);
					if (mi.getLastTimePlayed() != null) {
						// L'élément a été joué, on l'ajoute.
						retour.add(mi);
					} else {
						// L'élément n'a pas été joué, on l'ignore.
						cpt--;
					}
				}
			} catch (Exception exc) {
				System.out.println(exc);
			}
			
		}
		return retour;
	}
	
	/**
	 * Adds a media to the MediaHistory. If it has already been played, its
	 * play count and last access time are updated.
	 * 
	 * @param mi
	 *            The media to add.
	 */
	public static void addFileToLastPlayed(MediaItem mi) {
	
		Date now = new Date();
		String requete = "";
		// A play count of zero means no history row exists yet, so a row is inserted instead of
		// updated.
		if (mi.getPlayCount() > 0) {
			mi.setPlayCount( mi.getPlayCount()+1);
			requete = "UPDATE MediaHistory SET playCount="+mi.getPlayCount() + ", lastAccess=" + now.getTime() + " WHERE guid='" + escapeSql(mi.getGUID()) + "'";
		} else {
			mi.setPlayCount( 1);
			requete = "INSERT INTO MediaHistory VALUES('" + escapeSql(mi.getGUID()) + "', " + now.getTime() + ", 1, '" + escapeSql(mi.getTypeMedia()) + "')";
		}

		try {
			HPDB.executeUpdate(requete);
		} catch (Exception exc) {
			System.out.println(exc);
		}
	
	}

	// Double les apostrophes pour qu'une valeur ne puisse pas sortir de son littéral SQL.
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
}
