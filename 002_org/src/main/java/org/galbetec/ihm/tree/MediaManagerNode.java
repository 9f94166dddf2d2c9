/*
 * A Swing tree node that builds its children lazily, the first time its child count is requested,
 * choosing what to add from the type of its user object. A multi-media manager expands into one
 * node per manager plus a catch-up TV module. A media manager expands into its configured filter
 * hierarchies and its playlist nodes. Filter collections and single filters expand into one node
 * per tag value read from HPDB, and playlist managers expand into their playlists. Each filter
 * node carries its own filter list plus the index of the level it fixes, so going down a branch
 * adds one filter value per level, and getItemsFiltres queries items with that list.
 */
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
import org.galbetec.util.SeeqpodModule;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.collections.MediaItemFilterCollection;
import org.galbetec.util.java.StringList;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;

/**
 * The label and icon path are kept in text and icon because toString returns an empty string.
 */
public class MediaManagerNode extends DefaultMutableTreeNode {
	Component rootComponent=null;
	private static final long serialVersionUID = 1L;
	/**
	 * Lazy-load flag: getPlayListManager and getNode only descend into nodes where it is set, so a
	 * search never forces unexpanded branches to load.
	 */
	boolean areChildrenDefined = false;
	/**
	 * Set for playlist user objects and for the deepest filter level.
	 */
	boolean isLeaf=false;
	String text="";
	String icon="";
	private MediaItemFilterCollection listeFilters=null;	
	/**
	 * Position in listeFilters of the filter whose value this node fixes; the manager-style
	 * constructor sets it to 0.
	 */
	private int indexFilter=-1;
	/**
	 * Clearing the flag makes the next getChildCount rebuild the children from the current data.
	 */
	public void reset()
	{
		removeAllChildren();
		areChildrenDefined=false;
	}
	/**
	 * Used for filter-level nodes, and index must be a valid position in al. Each filter is cloned
	 * before the value at index is set, so the value lands on this node's own list entry and not
	 * on the object in al. Example: al=[Artiste, Album, Musique], index 2 sets Musique's value and
	 * marks the node a leaf (2 == size-1).
	 */
	public MediaManagerNode(Object data,String name,String icon,MediaItemFilterCollection al,String filterValue,int index,
			Component c)
	{
		super(data);
		rootComponent=c;
		indexFilter=index;
		listeFilters=new  MediaItemFilterCollection();
		for (MediaItemFilter mif:al) listeFilters.add(mif.clone());
		MediaItemFilter mif=listeFilters.get(indexFilter);
		mif.setFilterValue(filterValue);
		text=name;
		this.icon=icon;
		if (indexFilter==listeFilters.size()-1) isLeaf=true;
	}	
	/**
	 * Used for managers, modules, sections and playlists; it starts with an empty filter list, and
	 * playlist objects of the three listed kinds are leaves.
	 */
	public MediaManagerNode(Object data,String title,String icon,Component c) {
		super(data);		
		rootComponent=c;
		text=title;
		this.icon=icon;
		indexFilter=0;
		listeFilters=new MediaItemFilterCollection();
		if (data instanceof DynamicPlaylist || data instanceof MediaPlayList ||
				data instanceof VODPlaylist) isLeaf=true;
	}
	/**
	 * Depth-first search for the first child holding a PlayListManager. The getChildCount call on
	 * this node builds its own children if needed, but deeper levels are only searched where
	 * already built, so the result can be null until the user has expanded them.
	 */
	public MediaManagerNode getPlayListManager()
	{
		for (int i=0;i<this.getChildCount();i++)
		{
			MediaManagerNode node=(MediaManagerNode)this.getChildAt(i);
			if (node.getUserObject() instanceof PlayListManager) return node;
			else if (node.areChildrenDefined){
				node=node.getPlayListManager();
				if (node!=null) return node;
			}
		}
		return null;
	}
	/**
	 * Walks up the parent chain until a node holds a MediaManager; returns null if the root is
	 * reached without one.
	 */
	public MediaManager getMediaManager()
	{
		if (this.getUserObject() instanceof MediaManager) return (MediaManager)this.getUserObject();
		else
		{			
			MediaManagerNode parent=(MediaManagerNode)this.getParent();
			if (parent!=null) return parent.getMediaManager();
		}
		return null;
	}
	/**
	 * Matches by reference (==), not equals, and only searches built subtrees.
	 */
	public MediaManagerNode getNode(Object obj)
	{
		if (this.getUserObject()==obj) return this;
		else if (this.areChildrenDefined==false) return null;
		else
		{
			MediaManagerNode res=null;
			for (int i=0;i<this.getChildCount() && res==null;i++)
			{
				MediaManagerNode node=(MediaManagerNode)this.getChildAt(i);
				res=node.getNode(obj);
			}
			return res;
		}
	}
	public boolean isLeaf()
	{
		// String user objects are always shown as leaves, whatever the flag says.
		if (this.getUserObject() instanceof String || isLeaf) return true;
		else return false;
	}

	/**
	 * A tree calls this to draw a node, so the first call is what triggers defineChildNodes.
	 */
	public int getChildCount() {
		if(areChildrenDefined == false){
			defineChildNodes();
		}
		return super.getChildCount();
	}

	private void defineChildNodes() {
		// You must set the flag before defining children if you 
		// use "add" for adding children. Otherwise you will get an
		// infinite recursion.
		rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		areChildrenDefined = true;
		Object obj=this.getUserObject();
		if (obj instanceof MultiMediaManager)
		{
			MultiMediaManager mgr=(MultiMediaManager)obj;
			add(new MediaManagerNode(mgr.getMusicManager(),"Ma Musique","/org/galbetec/ihm/images/music.gif",rootComponent));
			add(new MediaManagerNode(mgr.getFilmManager(),"Mes Films","/org/galbetec/ihm/images/video.gif",rootComponent));
			add(new MediaManagerNode(mgr.getPhotoManager(),"Mes Photos","/org/galbetec/ihm/images/photo.gif",rootComponent));
			add(new MediaManagerNode(mgr.getWebClipManager(),"Mes WEB Clips","/org/galbetec/ihm/images/clip.gif",rootComponent));
			add(new MediaManagerNode(mgr.getWebRadioManager(),"Mes Radios","/org/galbetec/ihm/images/radio.gif",rootComponent));
			add(new MediaManagerNode(mgr.getWebTVManager(),"Mes WEB TV","/org/galbetec/ihm/images/tv.gif",rootComponent));
			add(new MediaManagerNode(mgr.getFBTVManager(),"Mes FreeBox TV","/org/galbetec/ihm/images/fbtv.gif",rootComponent));
			add(new MediaManagerNode(VODManager.shareInstance().getModule("CatchUP TV"),
					"Vidéo WEB","/org/galbetec/ihm/images/webvideo.gif",rootComponent));
			add(new MediaManagerNode(mgr.getWebVideoStreamManager(),"Mes Flux WEB","/org/galbetec/ihm/images/webvideo.gif",rootComponent));
			add(new MediaManagerNode(mgr.getRSSManager(),"Mes Flux RSS","/org/galbetec/ihm/images/rss.gif",rootComponent));
			add(new MediaManagerNode(mgr.getPodcastManager(),"Mes Flux Podcast","/org/galbetec/ihm/images/podcast.gif",rootComponent));
			add(new MediaManagerNode(mgr.getTeleSiteManager(),"Mes TeleSites","/org/galbetec/ihm/images/telesite.gif",rootComponent));
		}
		else if (obj instanceof MediaManager) {
			MediaManager mgr=(MediaManager)obj;
			// Expanding a manager node marks it as the current media manager.
			MediaManager.setCurrentMediaManager(mgr);
			ArrayList<MediaItemFilterCollection> arbos=Arborescence.getArborescence(mgr);
			for (MediaItemFilterCollection coll:arbos){					
				String name=coll.getName().toLowerCase();
				// The icon comes from words in the lower-cased hierarchy name: "Artiste/Album"
				// contains "artiste" and gets artist.gif, "Albums" gets album.gif, and any other
				// name gets genre.gif.
				String icon=(name.indexOf("artiste")!=-1) || (name.indexOf("diffuseur")!=-1)?"artist.gif":
					(name.indexOf("album")!=-1?"album.gif":"genre.gif");
				add(new MediaManagerNode(coll,coll.getName(),"/org/galbetec/ihm/images/"+icon,rootComponent));		    	
			}	
			// For web video streams, the automatic playlists come before the "Mes Sélections"
			// node; the generic branch below adds them after it.
			if (mgr instanceof WEBVideoStreamManager)
			{
				for (int i=0;i<mgr.getPlayListManager().getPlaylists().size();i++)
				{
					MediaPlayList playlist=(MediaPlayList)mgr.getPlayListManager().getPlaylists().get(i);
					if (playlist.isAutomatic())
						add(new MediaManagerNode(playlist,playlist.getName(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));	
				}
				add(new MediaManagerNode(mgr.getPlayListManager(),"Mes Sélections","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				
			}
			else if (mgr instanceof WEBRadioManager || mgr instanceof WEBTVManager || 
					mgr instanceof FreeBoxTVManager)
			{
				// Radio and TV managers show their default playlist, plus each named playlist only
				// when the playlist manager returns one.
				add(new MediaManagerNode(mgr.getPlayListManager().getDefaultPlayList(),"Ma Sélection","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				if (mgr instanceof WEBRadioManager && mgr.getPlayListManager().getMediaPlayList("FreeBox Radios")!=null)
					add(new MediaManagerNode(mgr.getPlayListManager().getMediaPlayList("FreeBox Radios"),
							"FreeBox Radios","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				if (mgr instanceof WEBRadioManager && mgr.getPlayListManager().getMediaPlayList("Seeqpod Radios")!=null)
					add(new MediaManagerNode(mgr.getPlayListManager().getMediaPlayList("Seeqpod Radios"),
							"Seeqpod Radios","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				if (mgr instanceof WEBTVManager && mgr.getPlayListManager().getMediaPlayList("FreeWeb TV")!=null)
					add(new MediaManagerNode(mgr.getPlayListManager().getMediaPlayList("FreeWeb TV"),
							"FreeWeb TV","/org/galbetec/ihm/images/playlist.gif",rootComponent));				
			}
			else{
				add(new MediaManagerNode(mgr.getPlayListManager(),"Mes Sélections","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				for (int i=0;i<mgr.getPlayListManager().getPlaylists().size();i++)
				{
					MediaPlayList playlist=(MediaPlayList)mgr.getPlayListManager().getPlaylists().get(i);
					if (playlist.isAutomatic())
						add(new MediaManagerNode(playlist,playlist.getName(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));	
				}
				
				if (mgr instanceof MusicManager)
					add(new MediaManagerNode(SeeqpodModule.shareInstance(),"Seeqpod.com","/org/galbetec/ihm/images/playlist.gif",rootComponent));
				// Dynamic selections are offered only for these four manager types.
				if (mgr instanceof MusicManager || mgr instanceof PhotoManager ||
						mgr instanceof FilmManager || mgr instanceof WEBClipManager)
					add(new MediaManagerNode(mgr.getDynamicPlaylistManager(),"Mes Sélections dynamiques",
							"/org/galbetec/ihm/images/playlist.gif",rootComponent));
			}
		}
		else if (obj instanceof VODModule)
		{
			VODModule module=(VODModule)obj;
			ArrayList<VODSection> sects=module.getSections();
			for (VODSection section:sects)
			{
				// These two sections are left out by exact title.
				if (!section.getTitle().equals("Favoris") && !section.getTitle().equals("Mes WEB Videos"))
					add(new MediaManagerNode(section,section.getTitle(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));
			}
		}
		else if (obj instanceof VODSection)
		{
			VODSection section=(VODSection)obj;
			ArrayList<VODPlaylist> playlists=section.getPlaylists();
			for (VODPlaylist playlist:playlists)
			{
				// Playlists whose title begins with "Recherche" are left out.
				if (!playlist.getTitle().startsWith("Recherche"))
					add(new MediaManagerNode(playlist,playlist.getTitle(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));
			}
		}
		else if (obj instanceof MediaItemFilterCollection)
		{
			// The hierarchy root uses the collection from getArborescence itself as its filter
			// list. Its indexFilter is 0 from the manager-style constructor, so each child fixes
			// the value of the first filter to one tag.
			listeFilters=(MediaItemFilterCollection)obj;
			if (listeFilters!=null && listeFilters.size()>0){
				MediaItemFilter filter=listeFilters.get(0);
				StringList tags=HPDB.getMediaItemFilterTag(listeFilters);
				String icon=filter.getIcon();
				for (String tag:tags){
					add(new MediaManagerNode(filter,tag,icon,listeFilters,tag,this.indexFilter,rootComponent));		    	
				}	
			}
		}		
		else if (obj instanceof MediaItemFilter)
		{
			// A node at level indexFilter creates children for level indexFilter+1, with tags
			// queried using this node's list. Example: for list size 3, an Artiste node (index 0)
			// gets Album children at index 1, those get Musique children at index 2, and index 2
			// gets no children because 3 < 3 is false.
			if (indexFilter+1<listeFilters.size()){
				MediaItemFilter mif=listeFilters.get(indexFilter+1);
				StringList tags=HPDB.getMediaItemFilterTag(listeFilters);
				for (String tag:tags){
					add(new MediaManagerNode(mif,tag,mif.getIcon(),listeFilters,tag,this.indexFilter+1,rootComponent));		    	
				}	
			}
		}
		else if (obj instanceof PlayListManager)
		{
			PlayListManager playlistmgr=(PlayListManager)obj;
			Vector<MediaPlayList> playlists=playlistmgr.getPlaylists();
			for (int i=0;i<playlists.size();i++)
			{
				MediaPlayList playlist=playlists.elementAt(i);
				// Automatic playlists are skipped only when this playlist manager belongs to the
				// enclosing media manager, because the media-manager branch already added them as
				// sibling nodes.
				if (!playlist.isAutomatic() || this.getMediaManager().getPlayListManager()!=playlistmgr)
					add(new MediaManagerNode(playlist,playlist.getName(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));	
			} 
		}
		else if (obj instanceof DynamicPlaylistManager)
		{
			DynamicPlaylistManager dpm=(DynamicPlaylistManager)obj;
			Iterator<?> it=dpm.getPlaylists().iterator();
			while (it.hasNext())
			{
				DynamicPlaylist dp=(DynamicPlaylist)it.next();
				// Dynamic playlists are labelled by their id.
				add(new MediaManagerNode(dp,dp.getId(),"/org/galbetec/ihm/images/playlist.gif",rootComponent));	
			}
		}
		rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}	
	public void setText(String texte){
		this.text=texte;
	}
	public String getText(){
		return text;
	}
	public String getIcon(){return this.icon;}
	public String toString() {
		return "";
	}
	/**
	 * Queries with this node's filter list; for nodes built with the manager-style constructor
	 * that list is empty.
	 */
	public MediaItemCollection getItemsFiltres()
	{

		return HPDB.getFilteredMediaItems(listeFilters);
	}
}
