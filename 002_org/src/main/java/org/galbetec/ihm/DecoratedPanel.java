/*
 * A Swing panel draws a themed window frame from theme images: four corners, tiled edges and an
 * optional header image on top. Its one child, the viewport, is placed inside insets taken from
 * the image sizes. Each resize re-places the viewport and, on Windows, gives the enclosing window
 * a rounded native shape. A bottom-right hotspot switches the frame's cursor to a resize cursor.
 */
package org.galbetec.ihm;

import com.l2fprod.gui.nativeskin.NativeSkin;
import com.l2fprod.gui.region.Region;
import com.l2fprod.gui.region.RegionBuilder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.util.IOUtil;

public class DecoratedPanel extends JPanel {

	public final static long serialVersionUID=1;
	
    // left width, top height, right width, bottom height
	public static int TOPX=16,TOPY=60,BOTTOMX=16,BOTTOMY=60; // default
    
    static {
    	// The insets come from the current theme's image sizes when the class loads, replacing the
    	// defaults above: left and right come from the side images' widths, top from bgwin.gif's
    	// height and bottom from bgtitle.gif's height.
    	Image bgtitle = HPSkinTheme.getCurrentTheme().getImage("bgtitle.gif");
    	Image bgwin = HPSkinTheme.getCurrentTheme().getImage("bgwin.gif");
    	Image left = HPSkinTheme.getCurrentTheme().getImage("left.gif");
    	Image right = HPSkinTheme.getCurrentTheme().getImage("right.gif");
    	
    	TOPX = left.getWidth(null);
    	TOPY = bgwin.getHeight(null);
    	BOTTOMX = right.getWidth(null);
    	BOTTOMY = bgtitle.getHeight(null);
    }
	
	JPanel viewPort ;
	
	Image headerImage = null;
	
	public DecoratedPanel() {

		// Non-opaque, so that only the painted theme images cover the area and nothing else fills
		// it; the null layout means children must be placed by hand, as setViewPort and
		// recomputeLayout do.
		setOpaque(false);
		setLayout(null);
		
        initComponents();

				
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent ce) {
			   // update the skyn
			   if (IOUtil.isWin()) {
				   // The native window shape follows the panel's current size, so it has to be
				   // rebuilt on every resize.
				   updateNativeSkin();
			   }
			   // recompute the layout
			   recomputeLayout();
			   
			   requestFocus();
			}
			

		});
		
		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e) {
				if (IOUtil.isWin()) {
					final int bsize=30;
					// Bottom-right square of 30 by 30 pixels in panel coordinates; for an 800 by
					// 600 panel it spans x 770 to 799 and y 570 to 599.
					Rectangle bounds = new Rectangle(getBounds().width-bsize, getBounds().height-bsize, bsize, bsize);
					
					if (SwingUtilities.getWindowAncestor(viewPort) instanceof JFrame)
					((JFrame)SwingUtilities.getWindowAncestor(viewPort)).setCursor(bounds.contains(e.getPoint())?Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR):Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});

	}
	
	public JPanel getViewPort() {
		return viewPort;
	}
	
	public void setViewPort(JPanel panel) {
		// Only one viewport is kept; the previous one is detached before the new one is added.
		if (viewPort != null)
			remove(viewPort);
		viewPort= panel;
		add(viewPort);
		// With insets 16, 60, 16 and 60 and an 800 by 600 panel, the viewport gets bounds (16, 60,
		// 768, 480).
		viewPort.setBounds(TOPX, TOPY, getWidth()-BOTTOMX-TOPX, getHeight()-BOTTOMY-TOPY);
                
                viewPort.setBackground(new Color(19,21,18));
	}
	
	@Override
	public Dimension getPreferredSize() {
		if (viewPort==null)
			return super.getPreferredSize();
		Dimension size = viewPort.getPreferredSize();
		// Preferred size is the viewport's preferred size plus the frame insets, so packing a
		// window sizes it to fit the content and its border.
		size.width+=(TOPX+BOTTOMX);
		size.height+=(TOPY+BOTTOMY);
		return size;
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	protected void initComponents() {

	}

	/**
	 * paint fond
	 */
	@Override
	public void paintComponent(java.awt.Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// base

		Image lefttop = HPSkinTheme.getCurrentTheme().getImage("lefttop.gif");
		Image righttop = HPSkinTheme.getCurrentTheme().getImage("righttop.gif");
		Image leftbottom = HPSkinTheme.getCurrentTheme().getImage("leftbottom.gif");
		Image rightbottom = HPSkinTheme.getCurrentTheme().getImage("rightbottom.gif");

		// Corners are drawn first, each flush against its own corner of the panel.
		g2.drawImage(lefttop, 0, 0, this);
		g2.drawImage(righttop, getWidth() - righttop.getWidth(null), 0, this);
		g2.drawImage(leftbottom, 0, getHeight() - leftbottom.getHeight(null), this);
		g2.drawImage(rightbottom, getWidth() - rightbottom.getWidth(null), getHeight() - rightbottom.getHeight(null), this);

		Image left = HPSkinTheme.getCurrentTheme().getImage("left.gif");
		Image right = HPSkinTheme.getCurrentTheme().getImage("right.gif");
		Image top = HPSkinTheme.getCurrentTheme().getImage("top.gif");
		Image bottom = HPSkinTheme.getCurrentTheme().getImage("bottom.gif");

		// paintBorder

		Rectangle leftBounds = new Rectangle(0, lefttop.getHeight(null), left.getWidth(null), getHeight() - leftbottom.getHeight(null) - lefttop.getHeight(null));
		// Each edge is tiled only across the span between its two corner images, so the edges
		// stretch with the panel while the corners keep a fixed size.
		paintBorder(g2, left, leftBounds);
		Rectangle rightBounds = new Rectangle(getWidth() - right.getWidth(null), righttop.getHeight(null), right.getWidth(null), getHeight() - rightbottom.getHeight(null)
				- righttop.getHeight(null));
		paintBorder(g2, right, rightBounds);

		Rectangle topBounds = new Rectangle(lefttop.getWidth(null), 0, getWidth() - lefttop.getWidth(null) - righttop.getWidth(null), top.getHeight(null));
		paintBorder(g2, top, topBounds);
		Rectangle bottomBounds = new Rectangle(leftbottom.getWidth(null), getHeight() - bottom.getHeight(null), getWidth() - leftbottom.getWidth(null)
				- rightbottom.getWidth(null), bottom.getHeight(null));
		paintBorder(g2, bottom, bottomBounds);

		// The header image is drawn last, at the origin, so it sits over the top-left corner and
		// top edge.
		if (getHeaderImage() != null) {
			g2.drawImage(getHeaderImage(), 0, 0, this);
		}

	}

	private void paintBorder(Graphics g, Image img, Rectangle bounds) {
		Graphics2D g2 = (Graphics2D) g;

		// The texture anchor is set at the edge's own origin, so the tiling starts exactly at the
		// start of the edge. Theme images must be BufferedImage instances for this cast.
		TexturePaint paint = new TexturePaint((BufferedImage) img, new Rectangle(bounds.x, bounds.y, img.getWidth(null), img.getHeight(null)));

		g2.setPaint(paint);
		g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g2.setPaint(null);

	}

	public Image getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(Image headerImage) {
		this.headerImage = headerImage;
	}

	

	
	/**
	 * en redimensionnement, on utilise ce listener
	 */
	public void recomputeLayout() {
		
		// Hiding the panel during the move and showing it again afterwards triggers a repaint at
		// the new size. A viewport must already be set.
		setVisible(false);
		
		int topx = TOPX,topy=TOPY,bottomx=BOTTOMX,bottomy=BOTTOMY;
		int newWidth = getBounds().width;
		
		int newHeight = getBounds().height;
		
		
		viewPort.setBounds(topx, topy, newWidth - bottomx - topx, newHeight - bottomy - topy);
		setVisible(true);
	}

	public void updateNativeSkin() {
		try {
		  NativeSkin builder = NativeSkin.getInstance();
	      RegionBuilder rbuilder = new RegionBuilder();
	      // A rounded rectangle one pixel larger than the panel, with 20-pixel corner arcs,
	      // becomes the shape of the enclosing window.
	      Region region = rbuilder.createRoundRectangleRegion(0,0,getBounds().width+1,getBounds().height+1,20,20);
	      builder.setWindowRegion(SwingUtilities.getWindowAncestor(this), region, true);
		}
		catch (Exception|Error e) {
			
		}
	}

}
