/*
 * Builds a browsable tree from the media library rather than the file system; each node's user
 * data decides its children. A MediaManager gives an "all" playlist for films or a shuffled
 * JukeBox item for music, plus one folder per arborescence filter collection and a selections
 * folder. A filter collection lists the tag values of its first filter, each filter node drills
 * into the next filter, and after the last filter the node lists the matching media items;
 * playlists list their items. update() rebuilds the children from scratch each time, sorts them
 * and gives container IDs to folders still lacking one.
 */
package org.galbetec.upnpserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.cybergarage.upnp.media.server.Directory;
import org.cybergarage.upnp.media.server.object.ContentNode;
import org.cybergarage.upnp.media.server.object.item.file.FileItemNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.AttributeList;
import org.galbetec.data.FilmManager;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemFilter;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MusicManager;
import org.galbetec.data.PlayListManager;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.tree.Arborescence;
import org.galbetec.util.StringUtil;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.collections.MediaItemFilterCollection;
import org.galbetec.util.java.StringList;

public class HPMediaFolder extends Directory {
     boolean areChildrenDefined = false;
     /**
      * This node's own copy of the filter chain, with the value at indexFilter set to this node's
      * tag.
      */
     private MediaItemFilterCollection listeFilters=null;
     /**
      * Position in listeFilters of the filter this node narrows; the two-argument constructor
      * passes 0.
      */
     private int indexFilter = -1;
     
	public HPMediaFolder(Object userObject, String name) {
     	 this(userObject, name, null, null, 0);
     }

     /**
      * The filters are cloned so that setting the tag changes only this node's copy. For example,
      * with chain [genre, year], indexFilter 0 and tag "Jazz", the copy holds genre=Jazz. A null
      * or empty chain leaves an empty collection and the tag is ignored.
      */
     public HPMediaFolder(Object userObject, String name,  MediaItemFilterCollection listeFilters, String tag, int indexFilter) 
     {
     	 super(name);
	     setUserData(userObject);
	     this.indexFilter = indexFilter;
	     this.listeFilters = new MediaItemFilterCollection();
		 if (listeFilters != null && listeFilters.size() > 0) 
		 {
			 for (MediaItemFilter mif : listeFilters) {
				 this.listeFilters.add(mif.clone());
			 }
			 MediaItemFilter mif = this.listeFilters.get(this.indexFilter);
			 mif.setFilterValue(tag);
		 }
	 
	}

     public void update() {	  
		 
    	 // Children are always cleared and rebuilt, so every browse re-queries the library.
    	 removeAllContentNodes();
    	 
    	 ArrayList<ContentNode> childs = getChilds();
    	 sort(childs);
    	 for (ContentNode resource : childs)
    	 {
    		 // Children still carrying ID "-1" get the next container ID; media items already got
    		 // item IDs in getChilds.
    		 if(resource.getID().equals("-1")){
    			 resource.setID(getContentDirectory().getNextContainerID());
    		 }
    		 addContentNode(resource);
    	 }
    	 setChildCount(getNContentNodes());

     }
     
     ArrayList<ContentNode> getChilds()
     {
    	 ArrayList<ContentNode> resources = new ArrayList<ContentNode>();
    	 Object obj = getUserData();
    	 
    	 //Définit le media manager courant
    	 HPMediaLibrary.setCurrentMediaManager(getMediaManager());
    	 
    	 if (obj instanceof MediaManager){
	    	 MediaManager mgr = (MediaManager)obj;

    		 if (mgr instanceof FilmManager){
    			 //Tous
    			 MediaPlayList all = new MediaPlayList();
    			 all.setName("Tous");
    			 all.setMediaItems(mgr.getMediaItemRefs(mgr.getMediaItems()));
    			 resources.add(new HPMediaFolder(all, all.getName()));
    		 }
    		 else if (mgr instanceof MusicManager){
    			 //JukeBox
    			 FileListItemNode itemNode = new FileListItemNode();
    			 Vector<MediaItem> musics = mgr.getMediaItems();
    			 for (MediaItem mediaItem : musics) {
   					 // Only paths ending in ".mp3", in any case, enter the JukeBox.
   					 if(!mediaItem.getPath().toLowerCase().endsWith(".mp3"))
    					 continue;
    				 itemNode.addFile(new File(mediaItem.getPath()));
    			 }
    			 itemNode.shuffle();

    			 // The JukeBox is added only when it holds at least one file, and its metadata
    			 // comes from the first file after shuffling.
    			 if (!itemNode.getAllFiles().isEmpty()) {
    				 int newItemID = getContentDirectory().getNextItemID();
    				 itemNode.setID(newItemID);
    				 updateItemNode(itemNode, (File)itemNode.getAllFiles().get(0), "JukeBox : toute ma musique");
    				 resources.add(itemNode);
    			 }

    		 }
    			 
    		 //Arborescences
    		 ArrayList<MediaItemFilterCollection> arbos = Arborescence.getArborescence(mgr);
    		 for (MediaItemFilterCollection coll : arbos){
    			 resources.add(new HPMediaFolder(coll, coll.getName()));
    		 }

        	 resources.add(new HPMediaFolder(mgr.getPlayListManager(), "Mes Sélections"));
   		 
    	 }else if (obj instanceof MediaItemFilterCollection){
    		 
    		 // The user object itself becomes the chain for this node, without copying, and each
    		 // tag child receives filter 0 with this node's indexFilter.
    		 listeFilters = (MediaItemFilterCollection)obj;    		 
    		 MediaItemFilter filter = listeFilters.get(0);
    		 
    		 // Récupère les valeurs possibles pour ce filtre
    		 StringList tags = HPDB.getMediaItemFilterTag(HPMediaLibrary.getCurrentMediaManager(), listeFilters);
    		 for (String tag : tags)
    			 resources.add(new HPMediaFolder(filter, StringUtil.toXML(tag), listeFilters, tag, indexFilter));
    			     		 
    		 
    	 }else if (obj instanceof MediaItemFilter && (this.indexFilter + 1 < listeFilters.size())){
    		 
    		 MediaItemFilter mif = listeFilters.get(this.indexFilter + 1);
    		 
    		 StringList tags = HPDB.getMediaItemFilterTag(HPMediaLibrary.getCurrentMediaManager(), listeFilters);
    		 for (String tag : tags){
    			 resources.add(new HPMediaFolder(mif, StringUtil.toXML(tag), listeFilters, tag, this.indexFilter + 1));
    		 }
	    	     		 
    	 }else if(obj instanceof PlayListManager){
    		 PlayListManager playlistmgr = (PlayListManager)obj;
    		 Vector<MediaPlayList> playlists = playlistmgr.getPlaylists();
             for (int i=0; i<playlists.size(); i++) {
                 MediaPlayList playlist = (MediaPlayList)playlists.elementAt(i);
                 // Automatic playlists are left out.
                 if (playlist.isAutomatic() == false)
                 {
                	 resources.add(new HPMediaFolder(playlist, playlist.getName()));
                 }
            }
             
    	 }else if (obj instanceof MediaItemFilter){
	    	 
    		 MediaItemCollection mic = getItemsFiltres();
       	 		// A null result from the database is treated as no items.
       	 		if(mic==null)
       	 			mic = new MediaItemCollection();
       	 		Vector<MediaItem> items = mic.toVector();
       	 		resources = getChilds(items);
    		 
    	 }else if (obj instanceof  MediaPlayList){
    		 
    		 Vector<MediaItem> items = ((MediaPlayList)obj).getFullMediaItems(HPMediaLibrary.getCurrentMediaManager());
   	 		resources = getChilds(items);
	    	         	 
    	 }

    	 return resources;
     }
   
     private boolean updateItemNode(FileItemNode itemNode, File file, String title)
 	{
     	org.cybergarage.upnp.media.server.object.Format format = getContentDirectory().getFormat(file);
    	if (format == null) {
    		return false;
    	}

    	org.cybergarage.upnp.media.server.object.FormatObject formatObj = null;
    	
    	if (format instanceof MP3Format)
    		formatObj = new MP3Format(file, false);
    	else
    		formatObj = format.createObject(file);

    	itemNode.setFile(file);
    	 
     	if (0 < title.length())
     		itemNode.setTitle(title);		

    	String creator = formatObj.getCreator();
    	if (0 < creator.length())
    		itemNode.setCreator(creator);

    	String mediaClass = format.getMediaClass();
    	if (0 < mediaClass.length())
    		itemNode.setUPnPClass(mediaClass);
    	
    	long lastModTime = file.lastModified();
    	itemNode.setDate(lastModTime);
    
    	try {
    		long fileSize = file.length();
    		itemNode.setStorageUsed(fileSize);
    	}
    	catch (Exception e) {
    		Debug.warning(e);
    	}

    	String mimeType = format.getMimeType();
    	if(mimeType.indexOf("application/x-matroska")!=-1 || mimeType.indexOf("audio/mpeg")!=-1){
    		mimeType = "video/x-msvideo";
    	}
    	String protocolInfo = "http-get:*:"+mimeType+":*";
    	String id = itemNode.getID();
    	String resURL = getContentDirectory().getContentExportURL(id);
    	if(mimeType.indexOf("jpeg")!=-1){
    		protocolInfo = "http-get:*:"+mimeType+":DLNA.ORG_OP=01";
    	}
    	
		AttributeList objAttrList = formatObj.getAttributeList();
		itemNode.setResource(resURL, protocolInfo, objAttrList);
    	
    	getContentDirectory().updateSystemUpdateID();
    	
    	return true;
 	}
    
    
    private FileItemNode createFileItemNode(File file)
	{
		org.cybergarage.upnp.media.server.object.Format format = getContentDirectory().getFormat(file);
		if (format == null)
			return null;
		
		if(format instanceof MP3Format){		
			MultiFileItemNode itemNode = new MultiFileItemNode();
			itemNode.setFile(file);
			return itemNode;
		}else{
			FileItemNode itemNode = new FileItemNode();
			itemNode.setFile(file);
			return itemNode;
		}

	}

    /**
     * Each item whose file exists and has a known format gets a new item ID carrying the file
     * suffix, such as "42.avi", and is filled from the file.
     */
    protected ArrayList<ContentNode> getChilds(Vector<MediaItem> items)
    {
    	ArrayList<ContentNode> resources = new ArrayList<ContentNode>();
    	
         for (MediaItem mediaItem : items) {
            File file = new File(mediaItem.getPath());
            if (!file.exists())
                continue;
            
            FileItemNode item = createFileItemNode(file);
            if (item == null)
                continue;

            int newItemID = getContentDirectory().getNextItemID();
			String ext = org.cybergarage.upnp.media.server.object.format.Header.getSuffix(file);
			if (false == ext.equals(""))
				item.setID(newItemID  + "." + ext);
			else
				item.setID(newItemID);
            updateItemNode(item, file, mediaItem.getDisplayTitle());
            // The node ends up titled with getTitle(); the display title passed just above is
            // overwritten.
            item.setTitle(mediaItem.getTitle());
            resources.add(item);
            
        }
         
        
        return resources;
    }
    
    /**
     * Only pairs whose first node is a FileItemNode are ordered, by title ignoring case; other
     * pairs compare equal, so the stable sort keeps their order.
     */
    private void sort(ArrayList<ContentNode> nodes)
    {
        Collections.sort(nodes, new Comparator<ContentNode>()
                {
                    public int compare(ContentNode o1, ContentNode o2)
                    {
                    	if (o1 instanceof FileItemNode) 
                    		return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                    	return 0;
                    		
                    }
                });
    }

    /**
     * @return the filtered items
     */
    public  MediaItemCollection getItemsFiltres() {
    	
    	return HPDB.getFilteredMediaItems(HPMediaLibrary.getCurrentMediaManager(), listeFilters);
    }

	/**
	 * Walks up the parents until it finds a node whose user data is a MediaManager, casting each
	 * parent to HPMediaFolder.
	 */
	MediaManager getMediaManager()
{
	if (getUserData() instanceof MediaManager)
	{
		return (MediaManager)getUserData();
	} else
	{
		HPMediaFolder parent = (HPMediaFolder)getParentNode();
		return parent.getMediaManager();
	}
}
	/**
	 * Multi-file item whose file list is kept here; the first file added also becomes the node's
	 * own file.
	 */
	class FileListItemNode extends MultiFileItemNode{
		ArrayList<File> files = new ArrayList<File>();
	        
	    public FileListItemNode()
	    {
	    }
	
	    @Override
	    protected ArrayList<File> getAllFiles()
	    {
	    	return files;
	    }
	    
	    public void addFile(File file)
	    {
	    	if (files.size() == 0)
	    		setFile(file);
	    	files.add(file);
	    }
	
	    /**
	     * Reorders the list only; the node's file stays the first file added until updateItemNode
	     * sets it again.
	     */
	    public void shuffle()
	    {
	    	Collections.shuffle(files);
	    }
    }
}
