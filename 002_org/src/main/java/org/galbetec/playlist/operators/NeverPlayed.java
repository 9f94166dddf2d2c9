/*
 * Collects the media of one kind that have never been played by reading every media of that kind
 * from HPDB and keeping those whose getLastTimePlayed is null. It has zero children and an empty
 * label, and its per-media calculate always returns false. Results come only from the String-keyed
 * calculate, which also prints the size found.
 */
package org.galbetec.playlist.operators;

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
 * Elle sera responsable du filtre NeverPlayed.
 * 
 */
public class NeverPlayed extends Operator {

	public NeverPlayed() {
		super.setNbChildren(0);
		super.setLibelle("");
		super.setOperatorType(NEVER_PLAYED);
	}

	public boolean calculate(MediaItem media, DynaParam filter, Object attribute) {
		return false;
	}

	public MediaItemCollection calculate(DynaParam filter, Object attribute) {
		return new MediaItemCollection();
	}
	
	public MediaItemCollection calculate(String filter, Object attribute) {
		MediaItemCollection retour = new MediaItemCollection();
		retour = getNeverPlayedFor(filter);
		System.out.println("NEVER PLAYED : " + retour.size());
		return retour;
	}

	private MediaItemCollection getNeverPlayedFor(String filter) {
		MediaItemCollection retour = new MediaItemCollection();
		Class objC = null;
		
		// Only FILM, MUSIC, WEBCLIP and PHOTO map to a class. Any other string, null included,
		// leaves objC null and gives an empty collection.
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
				for(int i = 0; i < liste.size(); i++) {
					MediaItem mi = liste.get(i);
					if (mi.getLastTimePlayed() == null) {
						retour.add(mi);
					}
				}
			} catch (Exception exc) {
				// After a read or list failure, the exception is printed and the items kept so far
				// are returned.
				System.out.println(exc);
			}
			
		}
		return retour;
	}
}
