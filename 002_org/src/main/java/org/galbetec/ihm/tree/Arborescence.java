package org.galbetec.ihm.tree;

import java.util.ArrayList;

import org.galbetec.data.FilmManager;
import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PodcastChannelManager;
import org.galbetec.data.RSSChannelManager;
import org.galbetec.data.TeleSiteManager;
import org.galbetec.data.WEBClipManager;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.data.WEBTVManager;
import org.galbetec.data.WEBVideoStreamManager;
import org.galbetec.util.HPConf;
import org.galbetec.util.StringUtil;
import org.galbetec.util.collections.MediaItemFilterCollection;

/**
 * Objet repr&eacute;sentant une arboresence sp&eacute;cifique aux relations entre les m&eacute;dia items
 * <br><br>Un manager donn&eacute; peut g&eacute;rer une arboresence sp&eacute;cifique, sous forme d'arbre
 * <br>Ceci a pour but d'afficher diff&eacute;rentes vues des manager dans le navigateur de m&eacute;dia items
 * <br><br><ul>
 * <li>La musique peut e organis&eacute;e par Artiste -> Album -> Musique</li>
 * <li>Les films peuvent e organis&eacute;e par Categorie -> Description -> Film</li>
 * <li>Les photos peuvent e organis&eacute;e par Date -> Description</li>
 * <li>Ces arboresences sont param&eacute;trables</li>
 * </ul>
 */
public class Arborescence {
	public static final String ARBO_IN_SESSION="ARBO_IN_SESSION";
	public static final String ARBOS_IN_SESSION="ARBOS_IN_SESSION";
	/**
	 * Builds the tree views configured for the manager's type. The config string holds views
	 * separated by "|", each optionally "name:" followed by filter keys separated by "/", e.g.
	 * "Artiste:ARTIST/ALBUM|Genre:GENRE" gives two collections, the first with two filters.
	 * Returns null when the manager's type has no entry or the config value is null.
	 */
	public static ArrayList<MediaItemFilterCollection> getArborescence(MediaManager data)
	{
		ArrayList<MediaItemFilterCollection> retour=null;
		String arbo=null;
		if (data instanceof MusicManager)arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_MUSIQUE);
		else if (data instanceof FilmManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_FILM);
		else if (data instanceof PhotoManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_PHOTO);
		else if (data instanceof WEBClipManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_WEBCLIPS);
		else if (data instanceof FreeBoxTVManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_FREEBOXTV);
		else if (data instanceof PodcastChannelManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_PODCAST);
		else if (data instanceof WEBRadioManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_WEBRADIO);
		else if (data instanceof WEBTVManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_WEBTV);
		else if (data instanceof WEBVideoStreamManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_WEBVIDEOSTREAM);
		else if (data instanceof RSSChannelManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_RSS);
		else if (data instanceof TeleSiteManager) arbo=HPConf.getString(HPConf.IHM_ARBORESCENCE_TELESITE);
		// A non-null but empty split result still returns an empty list rather than null.
		if (arbo!=null)
		{
			retour=new ArrayList<MediaItemFilterCollection>();
			String[] arbos=StringUtil.split(arbo, "|");
			if (arbos!=null && arbos.length>0)
			{
				for (int i=0;i<arbos.length;i++)
				{
					MediaItemFilterCollection coll=new MediaItemFilterCollection();
					String[] decoupe=StringUtil.split(arbos[i], ":");
					String[] splitArbo=null;
					// Without a "name:" prefix the whole entry is read as the filter path and the
					// collection keeps no name.
					if (decoupe!=null && decoupe.length>1)
					{
						coll.setName(decoupe[0]);
						splitArbo=StringUtil.split(decoupe[1], "/");
					}
					else splitArbo=StringUtil.split(arbos[i], "/");
					if (splitArbo!=null)
					{
						for (int j=0;j<splitArbo.length;j++)
						{
							// Unrecognised filter keys are skipped, so a view may end up with
							// fewer levels than written, or none.
							MediaItemFilter mif=MediaItemFilter.fromString(splitArbo[j]);
							if (mif!=null)
							{
								coll.add(mif);
							}
						}
					}
					// The collection is added even when no filter was recognised.
					retour.add(coll);
				}
				return retour;
			}
		}
		return retour;
	}
}
