/*
 * Holds one skin's display settings: page fragment locations, menu and content sizes, and a
 * name-to-value property map. The header, footer and video getters pass each stored location
 * through addPath, so relative names resolve under the skin's own path while names starting with
 * "/" are returned unchanged. The constructor replaces zero sizes with defaults. SkinDesc is a
 * separate bean describing one entry of a skin catalog.
 */
package org.galbetec.web;

import java.util.Map;

public class Skin  {
	private String path;
	private String skinName;
	private String header;
	private String footer;
	private String smallHeader;
	private String smallFooter;
	private String videoIntro;
	private int menuWidth;
	private int menuHeight;
	private int contentWidth;
	private Map<String,String> props;
	
	public Skin(String skinPath,String name, String header, String footer, String smallHeader,
			String smallFooter, String videoIntro, int menuWidth, int menuHeight, int contentWidth, Map<String,String> props) {
		this.path = skinPath;
		this.skinName = name;
		this.header = header;
		this.footer = footer;
		this.smallHeader = smallHeader;
		this.smallFooter = smallFooter;
		this.videoIntro = videoIntro;
		// Zero means unset: menuWidth 0 becomes 150, menuHeight 0 becomes 310 and contentWidth 0
		// becomes 400; every other value, negatives included, is kept as given.
		this.menuWidth = menuWidth == 0 ? 150 : menuWidth;
		this.menuHeight = menuHeight == 0 ? 310 : menuHeight;
		this.contentWidth = contentWidth == 0 ? 400 : contentWidth;
		this.props = props;
	}
	
    public String getPath(){
        return path;
    }
    
	public String getName() {
		return skinName;
	}

	public String getFooter() { 
		return addPath(footer);
	}

	public String getHeader() { 
		return addPath(header);
	}

	public String getSmallHeader() { 
		return addPath(smallHeader);
	}

	public String getSmallFooter() { 
		return addPath(smallFooter);
	}

	public String getVideoIntro() { 
		// The video intro is optional, so a null location is returned as null instead of being
		// passed to addPath.
		if (videoIntro == null) return null;
		return addPath(videoIntro);
	}

	public int getMenuWidth() {
		return menuWidth;
	}

	public int getMenuHeight() {
		return menuHeight;
	}
	public int getContentWidth() {
		return contentWidth;
	}

	public Map<String, String> getProps() {
		return props;
	}
	
	/**
	 * The map is the one given to the constructor, not a copy, so changes made through setProp are
	 * visible to anyone else holding it.
	 */
	public String getProp(String prop){
		return props.get(prop);
	}
	public void setProp(String prop, String val){
	    // A null value removes the key, so getProp then returns null just as for a key that was
	    // never set.
	    if (val == null){
	        props.remove(prop);
	    }else{
	        props.put(prop, val);
	    }
	}

	/**
	 * With path "/skins/blue", "top.jsp" becomes "/skins/blue/top.jsp", while "/common/top.jsp" is
	 * returned as is.
	 */
	public String addPath(String url) {
		if (url.startsWith("/")){
			return url;
		}
		return path+"/"+url;
	}

	public String getMainPage() {
		return "/main.jsp";
	}
	
	/**
	 * A non-static inner class, so each instance belongs to an enclosing Skin;
	 * SkinManager.loadSkinDescs fills these from XML by field name.
	 */
	public class SkinDesc  {
		String id;
		String name;
		String previewImage;
		String downloadURL;
		String MAJDate;

		public String getDownloadURL() {
			return downloadURL;
		}

		public void setDownloadURL(String downloadURL) {
			this.downloadURL = downloadURL;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPreviewImage() {
			return previewImage;
		}

		public void setPreviewImage(String previewImage) {
			this.previewImage = previewImage;
		}

		public String getMAJDate() {
			return MAJDate;
		}

		public void setMAJDate(String date) {
			MAJDate = date;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		
	}
	
	
}
