package org.galbetec.ihm.tree;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.galbetec.data.DynamicPlaylistManager;
import org.galbetec.data.FilmManager;
import org.galbetec.data.FreeBoxTVManager;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PhotoManager;
import org.galbetec.data.PlayListManager;
import org.galbetec.data.WEBClipManager;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.data.WEBTVManager;
import org.galbetec.data.WEBVideoStreamManager;
import org.galbetec.database.HPDB;
import org.galbetec.playlist.DynamicPlaylist;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.collections.MediaItemFilterCollection;
import org.galbetec.util.java.StringList;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;

/**
 * Ce noeud sert à contituer l'arbre dans lequel sont présentés les
 * contenus multimedias.<br>
 * Ce noeud encapsule plusieurs objets, ce qui permet d'effectuer plusieurs
 * traitements en fonction de la nature de l'objet.
 */
public class MediaManagerNode extends DefaultMutableTreeNode {
	// Le composant d'appel
	Component rootComponent = null;

	private static final long serialVersionUID = 1L;

	// Les enfants sont ils definis ?
	boolean areChildrenDefined = false;

	// Le noeud feuille
	boolean isLeaf = false;

	// Le texte associe
	String text = "";

	// L'icone associe
	String icon = "";

	// Une liste de filtre dans le cas d'une feuille dite ARBORESCENTE
	private MediaItemFilterCollection listeFilters = null;
	// L'index du filtre associe au noeud arborescent
	private int indexFilter = -1;

	/**
	 * Cet objet est utilisé pour fabriquer l'arborescence de l'objet manipulé.
	 * Cette classe est principalement utilisée pour la construction de la partie
	 * gauche de l'écran où se trouve l'arborescence des données
	 */
	public MediaManagerNode(Object data, String text, String icon, MediaItemFilterCollection filters,
			String filterValue, int indexFilter, Component c) {
		// Filtered node: each node owns its own clones of the filters, so the value set on one
		// level does not leak into sibling or parent nodes.
		super(data);

		this.rootComponent = c;
		this.indexFilter = indexFilter;

		listeFilters = new MediaItemFilterCollection();
		Iterator<?> it = filters.iterator();
		while (it.hasNext()) {
			MediaItemFilter mif = (MediaItemFilter) it.next();
			listeFilters.add(mif.clone());
		}

		// Fixer la valeur du filtre associe au noeud
		MediaItemFilter mif = listeFilters.get(indexFilter);
		mif.setFilterValue(filterValue);

		this.text = text;
		this.icon = icon;

		// Si le filter est le dernier, c'est la fin
		if (indexFilter == listeFilters.size() - 1) {
			isLeaf = true;
		}

	}

	/**
	 * Clears children so the next getChildCount() rebuilds them from current data.
	 */
	public void reset() {
		removeAllChildren();
		areChildrenDefined = false;
	}



	/**
	 * Plain node: starts with an empty filter list and indexFilter 0; playlist objects have no
	 * sub-tree and are leaves.
	 */
	public MediaManagerNode(Object data, String text, String icon, Component c) {
		super(data);

		this.rootComponent = c;
		this.text = text;
		this.icon = icon;

		this.indexFilter = 0;
		listeFilters = new MediaItemFilterCollection();

		if (data instanceof DynamicPlaylist || data instanceof MediaPlayList || data instanceof VODPlaylist)
			isLeaf = true;
	}

	/**
	 * Searches depth-first, descending only into children already built, so it never triggers lazy
	 * loading.
	 */
	public MediaManagerNode getPlayListManager() {
		for (int i = 0; i < getChildCount(); i++) {
			MediaManagerNode node = (MediaManagerNode) getChildAt(i);
			if (node.getUserObject() instanceof PlayListManager)
				return node;
			else {
				// la playlist manager a t'il des enfants ?
				if (node.areChildrenDefined) {
					node = node.getPlayListManager();
					if (node != null)
						return node;
				}
			}
		}
		return null;
	}

	/**
	 * Walks up the parents until a node holding a MediaManager is found; null at the root if none.
	 */
	public MediaManager getMediaManager() {
		if (getUserObject() instanceof MediaManager)
			return (MediaManager) getUserObject();
		else {
			MediaManagerNode parent = (MediaManagerNode) getParent();
			if (parent != null)
				return parent.getMediaManager();
		}
		return null;
	}

	/**
	 * Matches by identity, not equals, and only searches already-built sub-trees.
	 */
	public MediaManagerNode getNode(Object obj) {
		if (getUserObject() == obj)
			return this;

		if (!areChildrenDefined)
			return null;

		MediaManagerNode res = null;
		for (int i = 0; i < getChildCount() && res == null; i++) {
			res = ((MediaManagerNode) getChildAt(i)).getNode(obj);
		}
		return res;
	}

	public boolean isLeaf() {
		if ((getUserObject() instanceof String) || isLeaf) {
			return true;
		} else
			return false;
	}

	/**
	 * Children are built lazily on first count; a failure during building is reported, the
	 * partial children are cleared and building is retried on the next count.
	 */
	public int getChildCount() {
		if (!areChildrenDefined)
			try {
				defineChildNodes();
			} catch (Exception e) {
				e.printStackTrace();
				reset();
				rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		return super.getChildCount();
	}

	private void defineChildNodes() {
		// The flag is set before building; on failure getChildCount() clears it with reset().
		rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		areChildrenDefined = true;

		Object obj = getUserObject();
		// L'objet est un MultiMediaManager
		if (obj instanceof MultiMediaManager) {
			MultiMediaManager mgr = (MultiMediaManager) obj;
			add(new MediaManagerNode(mgr.getMusicManager(), "Ma Musique",
					"/org/galbetec/ihm/images/music.gif", rootComponent));
			add(new MediaManagerNode(mgr.getFilmManager(), "Mes Films", "/org/galbetec/ihm/images/video.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getPhotoManager(), "Mes Photos", "/org/galbetec/ihm/images/photo.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getWebClipManager(), "Mes WEB Clips", "/org/galbetec/ihm/images/clip.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getWebRadioManager(), "Mes Radios", "/org/galbetec/ihm/images/radio.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getWebTVManager(), "Mes WEB TV", "/org/galbetec/ihm/images/tv.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getFBTVManager(), "Mes FreeBox TV", "/org/galbetec/ihm/images/fbtv.gif",
					rootComponent));

			
			add(new MediaManagerNode(VODManager.shareInstance().getModule("CatchUP TV"),
					"Vidéo WEB", "/org/galbetec/ihm/images/webvideo.gif",
					rootComponent));
			
			add(new MediaManagerNode(mgr.getWebVideoStreamManager(), "Mes Flux WEB",
					"/org/galbetec/ihm/images/webvideo.gif", rootComponent));
			
			add(new MediaManagerNode(mgr.getRSSManager(), "Mes Flux RSS", "/org/galbetec/ihm/images/rss.gif",
					rootComponent));
			add(new MediaManagerNode(mgr.getPodcastManager(), "Mes Flux Podcast",
					"/org/galbetec/ihm/images/podcast.gif", rootComponent));
			add(new MediaManagerNode(mgr.getTeleSiteManager(), "Mes TeleSites",
					"/org/galbetec/ihm/images/telesite.gif", rootComponent));

		}

		// L'objet est un MediaManager
		else if (obj instanceof MediaManager) {
			MediaManager mgr = (MediaManager) obj;
			// Records the manager as current; the filter branches below query HPDB with the
			// manager found up their own parents.
			MediaManager.setCurrentMediaManager(mgr);
			
			// Construire la liste des arborescences
			ArrayList<MediaItemFilterCollection> arbos = Arborescence.getArborescence(mgr);

			// Ajouter au noeud les arborescences arlternatives
			Iterator<?> it = arbos.iterator();
			while (it.hasNext()) {
				MediaItemFilterCollection coll = (MediaItemFilterCollection) it.next();

				String name = coll.getName().toLowerCase();
				String icon = "";

				// Icon is chosen from the lowercase collection name: "artiste" or "diffuseur"
				// gives artist, "album" gives album, anything else genre.
				if ((name.indexOf("artiste") != -1) || (name.indexOf("diffuseur") != -1))
					icon = "artist.gif";
				else if (name.indexOf("album") != -1)
					icon = "album.gif";
				else
					icon = "genre.gif";

				add(new MediaManagerNode(coll, coll.getName(), "/org/galbetec/ihm/images/" + icon, rootComponent));

			}

			// Ajouter les PlayList
			if (mgr instanceof WEBVideoStreamManager) {
				// Ajouter les PlayList automatiques
				for (int i = 0; i < mgr.getPlayListManager().getPlaylists().size(); i++) {
					MediaPlayList playlist = mgr.getPlayListManager().getPlaylists().get(i);
					if (playlist.isAutomatic()) {
						add(new MediaManagerNode(playlist, playlist.getName(), "/org/galbetec/ihm/images/playlist.gif",
								rootComponent));
					}
				}
				add(new MediaManagerNode(mgr.getPlayListManager(), "Mes Sélections",
						"/org/galbetec/ihm/images/playlist.gif", rootComponent));
			} else if ((mgr instanceof WEBRadioManager) || (mgr instanceof WEBTVManager)
					|| (mgr instanceof FreeBoxTVManager)) {
				add(new MediaManagerNode(mgr.getPlayListManager().getDefaultPlayList(), "Ma Sélection",
						"/org/galbetec/ihm/images/playlist.gif", rootComponent));

				for (int i = 0; i < mgr.getPlayListManager().getPlaylists().size(); i++) {
					MediaPlayList playlist = mgr.getPlayListManager().getPlaylists().get(i);
					if (playlist.isAutomatic()) {
						add(new MediaManagerNode(playlist, playlist.getName(), "/org/galbetec/ihm/images/playlist.gif",
								rootComponent));
					}
				}
			} else {
				// Le gestionnaire de sélections, puis les sélections automatiques
				add(new MediaManagerNode(mgr.getPlayListManager(), "Mes Sélections",
						"/org/galbetec/ihm/images/playlist.gif", rootComponent));

				for (int i = 0; i < mgr.getPlayListManager().getPlaylists().size(); i++) {
					MediaPlayList playlist = mgr.getPlayListManager().getPlaylists().get(i);
					if (playlist.isAutomatic()) {
						add(new MediaManagerNode(playlist, playlist.getName(), "/org/galbetec/ihm/images/playlist.gif",
								rootComponent));
					}
				}
				// Les sélections dynamiques concernent les fichiers multimedia
				// concernés (musique, photo, film et clip)
				if ((mgr instanceof MusicManager) || (mgr instanceof PhotoManager) || (mgr instanceof FilmManager)
						|| (mgr instanceof WEBClipManager))
					add(new MediaManagerNode(mgr.getDynamicPlaylistManager(), "Mes Sélections dynamiques",
							"/org/galbetec/ihm/images/playlist.gif", rootComponent));
			}
		}

		// L'objet est un MODULE VOD
		else if (obj instanceof VODModule) {
			VODModule module = (VODModule) obj;

			ArrayList<VODSection> sects = module.getSections();
			Iterator<VODSection> it = sects.iterator();
			while (it.hasNext()) {
				VODSection pls = it.next();
				// These two sections are hidden from the tree by title.
				if (pls.getTitle().equals("Favoris") || pls.getTitle().equals("Mes WEB Videos"))
					continue;
				add(new MediaManagerNode(pls, pls.getTitle(), "/org/galbetec/ihm/images/playlist.gif", rootComponent));
			}
		}

		// L'objet est une SECTION VOD
		else if (obj instanceof VODSection) {
			VODSection section = (VODSection) obj;

			ArrayList<VODPlaylist> playlists = section.getPlaylists();
			Iterator<VODPlaylist> it = playlists.iterator();
			while (it.hasNext()) {
				VODPlaylist pls = it.next();
				// Playlists whose title starts with "Recherche" are hidden.
				if (pls.getTitle().startsWith("Recherche"))
					continue;

				add(new MediaManagerNode(pls, pls.getTitle(), "/org/galbetec/ihm/images/playlist.gif", rootComponent));
			}
		}

		// L'objet est une liste de filtre
		else if (obj instanceof MediaItemFilterCollection) {
			// A collection node adopts the shared collection itself, not a copy; the child
			// constructor then clones it, so children set their own filter values.
			this.listeFilters = (MediaItemFilterCollection) obj;
			if (listeFilters != null) {
				// obtenir les variables associeés au filtre en question
				MediaItemFilter filter = listeFilters.get(0);

				StringList tags = HPDB.getMediaItemFilterTag(getMediaManager(), listeFilters);
				String icon = filter.getIcon();

				for (String tag : tags) {
					add(new MediaManagerNode(filter, tag, icon, listeFilters, tag, indexFilter, rootComponent));
				}
			}
		}

		// L'objet est un filtre
		else if (obj instanceof MediaItemFilter) {
			// Objtenir le prochain filtre
			if (indexFilter + 1 < listeFilters.size()) {
				MediaItemFilter mif = listeFilters.get(indexFilter + 1);

				StringList tags = HPDB.getMediaItemFilterTag(getMediaManager(), listeFilters);
				for (String tag : tags)
					add(new MediaManagerNode(mif, tag, mif.getIcon(), listeFilters, tag, indexFilter + 1, rootComponent));
			}

		}

		// L'objet est un PlayListManager
		else if (obj instanceof PlayListManager) {
			PlayListManager playlistmgr = (PlayListManager) obj;
			Vector<MediaPlayList> playlists = playlistmgr.getPlaylists();
			for (int i = 0; i < playlists.size(); i++) {
				MediaPlayList playlist = playlists.elementAt(i);

				// le gestionnaire de séléction pour les médias concernés contient les sélections automatiques par
				// défaut.
				// On ne les affiche pas
				if (playlist.isAutomatic() && (this.getMediaManager().getPlayListManager() == playlistmgr))
					continue;

				add(new MediaManagerNode(playlist, playlist.getName(), "/org/galbetec/ihm/images/playlist.gif",
						rootComponent));
			}

		}

		// L'objet est un gestionnaire de lectures dynamiques
		else if (obj instanceof DynamicPlaylistManager) {
			DynamicPlaylistManager dpm = (DynamicPlaylistManager) obj;

			Iterator<?> it = dpm.getPlaylists().iterator();
			while (it.hasNext()) {
				DynamicPlaylist dp = (DynamicPlaylist) it.next();
				add(new MediaManagerNode(dp, dp.getId(), "/org/galbetec/ihm/images/playlist.gif", rootComponent));
			}

		}
		// If building throws, this reset is skipped and getChildCount() restores the cursor.
		rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Returns empty text; the label is read through getText() instead.
	 */
	public String toString() {
		return "";
	}

	/**
	 * Queries with the manager found up this node's parents and this node's filter values.
	 */
	public MediaItemCollection getItemsFiltres() {
		// Effectuer la requete
		return HPDB.getFilteredMediaItems(getMediaManager(), listeFilters);
	}

}
