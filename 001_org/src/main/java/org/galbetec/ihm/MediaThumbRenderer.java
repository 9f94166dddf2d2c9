/*
 * Renders the cells of a two-column media table: column 0 shows a thumbnail and the other column
 * shows text, on alternating light-blue rows. Thumbnails whose URL starts with http are downloaded
 * in the background into the image cache. Each file is named from a GUID of the URL plus ".mth",
 * and the table is repainted when a download ends. A new icon is created on every render, so after
 * a repaint the next icon finds the cached file and loads it at once. Icons are painted in a 90x90
 * white box with a one-pixel shadow, and larger images are scaled down to fit.
 */
package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.IOUtil;
import org.galbetec.util.ImageUtil;
import org.galbetec.util.StreamUtils;

public class MediaThumbRenderer extends DefaultTableCellRenderer {
	
    private static final long serialVersionUID = -1L;
    
    public Component getTableCellRendererComponent(JTable table,
                Object value, boolean sel, boolean hasFocus, int row, int col) {
    	
        // The selection colour applies only to column 1; other cells keep the stripe,
        // (237,242,249) on even rows and (224,234,243) on odd rows.
        setBackground(
            sel && col == 1 ? table.getSelectionBackground() : (row % 2 == 0 ? new Color(
                237, 242, 249)
                : new Color(224, 234, 243)));

        setOpaque(true);

        if (col == 0) {                           // special case: images
            setText(null);

            // An Image value is used as it is; null or an empty string gives no icon; any other
            // value is read as an image location.
            if (value instanceof Image) {
                setIcon(new ThumbImageIcon((Image)value));
            } 
            else {
            	if (value==null || value.toString().equals(""))
            		setIcon(null);
            	else
            		setIcon(new ThumbImageIcon(table, ImageUtil.toUrl(value.toString())));
            }

            setForeground(sel ? table.getSelectionForeground()
            		: table.getForeground());
        } 
        else {                                       // default: text
            setIcon(null);
            // Text cells call toString on the value, so they expect a non-null value.
            setText(value.toString());
            setForeground(sel ? table.getSelectionForeground()
            		: table.getForeground());
        }

        return this;
    }
    
	/**
	 * Maps a cache file name to the download thread fetching it, so a URL is not fetched twice at
	 * once. The entry is removed on success and on failure.
	 */
	static Hashtable<String,Thread> threadLoad=new Hashtable<String, Thread>();
    class ThumbImageIcon implements Icon {
        Image image;
        
        private static final long serialVersionUID = 1L;

		public int getIconHeight() {
			return image==null?0:image.getHeight(null);
		}

		public int getIconWidth() {
			return image==null?0:image.getWidth(null);
		}

		public ThumbImageIcon(Image image) {
			this.image=image;
		}

		public ThumbImageIcon(final JTable table, final URL url) {
			if (url.toString().toLowerCase().startsWith("http")) {
				final String cpath=GUIDGenerator.makeGUID(url.toString());
				final File filePath=new File(IOUtil.getImageCachePath(),cpath+ ".mth");
				// A cached file is loaded synchronously; if loading fails, image stays null and
				// the icon reports size 0.
				if (!filePath.exists()) {
					// When a download is already in flight, this icon keeps a null image and draws
					// nothing until a later render finds the cached file.
					if (threadLoad.get(cpath)==null) {
						// Download the remote thumbnail into the cache in the background
						Thread t=new Thread(new Runnable() {
							public void run() {
								FileOutputStream out=null;
								try {
									out=new FileOutputStream(filePath);
									StreamUtils.copy(url.openStream(),out);
									out.close();
									image=ImageUtil.loadImage(ImageUtil.toUrl(filePath.getAbsolutePath()));
									threadLoad.remove(cpath);
									table.repaint();
								}catch(Exception e) {
									try {out.close();}catch(Exception e2) {}
									// The partial file is deleted so that a later render tries the
									// download again.
									filePath.delete();
									threadLoad.remove(cpath);
								}
							}
						});
						
						threadLoad.put(cpath,t);
						t.start();
					}
				}
				else {
					try {
						image=ImageUtil.loadImage(ImageUtil.toUrl(filePath.getAbsolutePath()));
					}catch(Exception e) {
						
					}
				}
			}
			else
				image = ImageUtil.loadImage(url);
		}

        public synchronized void paintIcon(Component c, Graphics g, int x,
			int y) {
        	
        	if (image==null)
        		return;
        	
        	// Sizes are read with the component as observer; they can be -1 while the image is
        	// still loading, and then nothing is drawn.
        	int width=image.getWidth(c),
        		height=image.getHeight(c);
        	
	        if(width>0&&height>0) {
	            // For a 180x120 image, scale = min(0.5, 0.75) = 0.5, so it is drawn at 90x60 at
	            // (5, 20), centred in the box.
	            double scale=Math.min(90f/(double)width,90f/(double)height);
	            
	            // The dark grey box is offset by one pixel under the white one, which leaves a
	            // shadow along the right and bottom edges.
	            g.setColor(Color.darkGray);
	            g.fillRect(6,6,90,90);
	            
	            g.setColor(Color.white);
	            g.fillRect(5,5,90,90);
	            
	            if(scale<1) {
	            	width=(int)(scale*(double)width);
	            	height=(int)(scale*(double)height);
	            	
				g.drawImage(image,5+((90-width)/2),5+((90-height)/2),
					width,height, c);
	            }
		else
				g.drawImage(image,5+((90-width)/2),5+((90-height)/2),
					c);
	        }
		}
	}
}
