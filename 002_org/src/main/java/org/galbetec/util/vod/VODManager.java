/*
 * Gives access to one shared list of VOD module descriptions read from a server XML file, and
 * builds each module the first time it is asked for. shareInstance creates the manager and calls
 * loadDesc once. getModule then finds a description by name and calls loadModule, which parses the
 * module XML and appends the user's local sections. getXMLFormatter supplies the XStream setup
 * that every VOD class here parses with, and getCacheDesc keeps a disk copy of a remote XML file
 * that is refreshed when the server reports a newer modification date.
 */
package org.galbetec.util.vod;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.galbetec.HomePlayer;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.XstreamFixedDomDriver;

/**
 * VOd manager (streaming and on demand http) 
 */
public class VODManager 
{
	public static final String ROOT_URL="http://vodserver.example";
	private static final String URL_VOD=ROOT_URL+"/vod/modules.xml";
	
	ArrayList<VODModule> modules;
	/**
	 * Null until loadDesc succeeds; a failed load leaves it unchanged, so after a failed first
	 * load it stays null.
	 */
	ArrayList<VODModuleDesc> modulesDesc;
	
	
	private static VODManager instance;
	
	/**
	 * Share one instance manager. (compose of all ondemand modules)  
	 */
    public static VODManager shareInstance() 
    {
        // The first call creates the instance and fetches the description list; later calls reuse
        // it even if that fetch failed, because loadDesc is not called again here.
        if (instance == null) 
        {
            instance = new VODManager();
            instance.loadDesc();
        }
        return instance;
    }
    

    public static String getTrueURL(String path)
    {
    	if(path.startsWith("http://homeplayer/"))
		{
			//Translation vers HTTP
			String truepath = path.replaceAll("http://homeplayer/","http://127.0.0.1:"+HomePlayer.getHttpPort()+"/");
			return truepath;
		}
    	return path;
    }
    
    public static File getCacheVODDir()
    {
    	File cacheDir = new File(IOUtil.getCachePath(),"vod");
    	if(!cacheDir.exists()) cacheDir.mkdirs();
    	return cacheDir;
    }
    
    public static XStream getXMLFormatter()
    {
    	XStream xstream = new XStream(new XstreamFixedDomDriver());
    	// Starts from denying every type, then opens only the listed ones; the org.galbetec
    	// wildcard is what lets the VOD classes and their nested classes load.
    	xstream.addPermission(NoTypePermission.NONE);
    	xstream.addPermission(NullPermission.NULL);
    	xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    	xstream.addPermission(ArrayTypePermission.ARRAYS);
    	xstream.allowTypeHierarchy(Collection.class);
    	xstream.allowTypeHierarchy(Map.class);
    	xstream.allowTypes(new Class[] { String.class, Date.class });
    	xstream.allowTypesByWildcard(new String[] { "org.galbetec.**" });
    	// Aliases map the element names used in the XML files to these classes, for reading and
    	// writing; the root element of every list, whatever it holds, is named Modules and read as
    	// an ArrayList.
    	xstream.alias("Modules",ArrayList.class);
    	xstream.alias("ModuleDesc",VODModuleDesc.class);
    	xstream.alias("Module",VODModule.class);
    	xstream.alias("Section",VODSection.class);
    	xstream.alias("Playlist",VODPlaylist.class);
    	xstream.alias("Stream",VODStream.class);
    	return xstream;
    	
    }
    /**
     * Load Module description file (from webserver) 
     */
	public boolean loadDesc()
	{
		
		
		try{

			XStream xmlParser = getXMLFormatter();
		
			// Goes through the disk cache, so the description list comes from the cached copy
			// unless the server date is newer.
			ByteArrayInputStream bin = getCacheDesc(new URL(URL_VOD));
			modulesDesc = (ArrayList) xmlParser.fromXML(bin);
			return true;
		}
		catch (Exception e) {
			// Any failure (network, parse or cast) is printed and turns into a false return.
			e.printStackTrace();
			System.out.println("VOD module desc loading error");
		}
		return false;
	}
	
	static long getURLLastModified(URL url) throws IOException
	{
		URLContent content = new URLContent(url);
	    content.connect();
	    return content.getHttpConnect().getLastModified();
	}
	
	public static ByteArrayInputStream getCacheDesc(URL url) throws IOException
	{		
		 // The cache file name is derived from the whole URL string, so each distinct URL, query
		 // string included, gets its own file. The server date is asked for only when that file
		 // exists, and a failed connection there propagates as IOException.
		 File cacheFile=new File(getCacheVODDir(),GUIDGenerator.makeGUID(url.toString()));
		 //Check UpdateCacheFile
		 if (!cacheFile.exists() || cacheFile.lastModified()<getURLLastModified(url))
		 {
			 // If the copy throws, the stream is closed and the partial file is removed, so it does
			 // not count as fresh on the next check.
			 FileOutputStream out = new FileOutputStream(cacheFile);
			 boolean done = false;
			 try {
				 StreamUtils.copy(url.openStream(), out);
				 out.close();
				 done = true;
			 } finally {
				 if (!done) {
					 try { out.close(); } catch (IOException ignored) { }
					 cacheFile.delete();
				 }
			 }
			 System.out.println("VOD Cache update for "+url);
		 }
			//Now get from cache...
		 FileInputStream in = new FileInputStream(cacheFile);
		 // The file is read fully into memory and closed before returning, so the caller parses
		 // from a byte array and holds no file handle.
		 ByteArrayOutputStream bout=new ByteArrayOutputStream();
		 StreamUtils.copy(in,bout);
		 in.close();
		 ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray()); 
		 return bin;
	}
   
   /**
    * Description for VOD Module 
    */
	public class VODModuleDesc
	{
		
		
		String name;
		String icon;
		String description;
		
		String url;
		boolean defaultSection;
		/**
		 * Transient, so XStream neither reads nor writes it; getModule fills it after the module's
		 * first load.
		 */
		transient VODModule module;
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public VODModule getModule() {
			return module;
		}
		public void setModule(VODModule module) {
			this.module = module;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public boolean isDefaultSection() {
			return defaultSection;
		}
		public void setDefaultSection(boolean defaultSection) {
			this.defaultSection = defaultSection;
		}
	}
	/**
	 * Load one specific module
	 */
	public VODModule loadModule(VODModuleDesc moduleDesc)
	{
		try{

			// Module XML is fetched straight from its URL on each call, without the disk cache.
			XStream xmlParser = getXMLFormatter();
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			//Get the content of the url and copy out to bout
			StreamUtils.copy(new URL(moduleDesc.getUrl()).openStream(), bout);		
			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			VODModule module = (VODModule) xmlParser.fromXML(bin);
			// User sections from vodsections.xml are appended after the server's sections.
			module.loadLocalSection();
			return module;
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("VOD module '"+moduleDesc.getName()+"' loading error");
		}
		return null;	
	}
	
	/**
	 * Get a module from his description
	 */
	public VODModule getModule(String name)
	{
		// No module when the description list never loaded (server out of reach).
		if (modulesDesc == null)
			return null;
		for (VODModuleDesc moduleDesc : modulesDesc)
		{
			if (moduleDesc.getName().equals(name)) 
			{
				VODModule module=moduleDesc.getModule(); 
				// Null means not loaded yet or a previous load failed; because loadModule's null
				// result is stored back, a failed load is tried again on the next call.
				if (module == null)
				{
					 module=loadModule(moduleDesc);
					 moduleDesc.setModule(module);
				}
				return module;
			}
		}
		return null;
	}
	/**
	 * Get all the description module
	 */
	public ArrayList<VODModuleDesc> getModulesDesc()
	{
		return modulesDesc;
	}
}
