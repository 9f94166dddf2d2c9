/*
 * Table model over a vector of MediaItem with two columns: a picture, and HTML text built by
 * calling the named getter methods on each item. Rows are a sorted view: indexes maps each row to
 * a position in items. sortColumn rebuilds that map by sorting a copy, and the constructor sorts
 * by the first getter. The vector is held by reference, not copied.
 */
package org.galbetec.ihm;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaItemSorter;
import org.galbetec.data.Music;
import org.galbetec.util.MusicSlideshowUtil;
import org.galbetec.util.java.ClassUtil;

/**
 * Modele de données utilisé pour la table des items multimedia
 */
public class MediaThumbTableModel extends AbstractTableModel{
	private static final long serialVersionUID=1L;

	/**
	 * Getter names called on each item; the first gives the bold first line and the default sort
	 * key.
	 */
	String[] methodNames;
	String[] columnsName;

	private Vector<MediaItem> items;
	/**
	 * getRowCount reads items.size() while rows resolve through this array, so sortColumn must run
	 * again whenever items changes.
	 */
	int[] indexes=null;

	/**
	 * Constructeur
	 * @param items Items à afficher dans la table
	 * @param columnsName Nom des colonnes à afficher
	 * @param getterMethodNames Méthodes utilisées
	 */
	public MediaThumbTableModel(Vector<MediaItem> items,String[] columnsName,String[] getterMethodNames){
		this.columnsName=columnsName;
		this.methodNames=getterMethodNames;
		this.items=items;
		
		sortColumn(0);
	}
	
	public String getColumnName(int column) {
		// Headers are empty; the column names can be read only through getColumnsName.
		return "";
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return items.size();
	}
	public MediaItem getMediaItem(int row){
		MediaItem item=(MediaItem)items.get(indexes[row]);
		return item;
	}
	public int getIndex(MediaItem item){
		// Gives the row that shows the item; if its position is not among the indexes, the raw
		// position is returned, which is -1 for an absent item.
		int index=items.indexOf(item);
		for(int i=0;i<indexes.length;i++){
			if(index==indexes[i]){
				return i;
			}
		}
		return index;
	}

	public void sortColumn(int column){
		indexes=new int[items.size()];
		Vector<MediaItem> sortitems=new Vector<MediaItem>();
		sortitems.addAll(items);
		
		MediaItemSorter.sort(sortitems,methodNames[column]);
		
		for(int i=0;i<sortitems.size();i++){
			// indexOf finds the first equal element, so items that are equal to one another map to
			// the same position.
			int index=items.indexOf((MediaItem)sortitems.get(i));
			indexes[i]=index;
		}
	}
	
	public Object getValueAt(int row, int column) {
		MediaItem item = (MediaItem)items.get(indexes[row]);

		if (column==0) {
			// A Music item whose tag holds a cover shows that cover; any other item shows
			// getIcon().
			if (item instanceof Music) {
				Music m=(Music)item;
				BufferedImage img=MusicSlideshowUtil.coverInTag(m);
				if (img!=null)
					return img;
			}
			
			return item.getIcon();
		}

		StringBuffer retour=new StringBuffer();
		retour.append("<html>");
		// With getters returning "A" and "B", the text is "<html><b>A<BR></b>B</html>".
		for (int i=0;i<methodNames.length;i++){
			if (i==0)
				retour.append("<b>");
			
			// Each getter's result is cast to String, so every named getter must return a String.
			retour.append((String)ClassUtil.invokeMethod(item,methodNames[i]));
			if (i<methodNames.length-1)
				retour.append("<BR>");
			
			if (i==0)
				retour.append("</b>");
		}
		retour.append("</html>");

		return retour.toString();
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Permet de specifier la valeur de la cellule
	 */
	public void setValueAt(Object aValue, int row, int column) {
	}
	public String[] getColumnsName() {
		return columnsName;
	}
}
