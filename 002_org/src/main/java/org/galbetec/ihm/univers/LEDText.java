/*
 * Draws text as a dot-matrix LED display. Each character is drawn in a 9-point font into a small
 * 5x7 off-screen image, its pixels are read back, and each lit pixel becomes a "dot on" image.
 * Dots are spaced 3 pixels apart. Painting goes through a buffer that is recreated whenever the
 * component size changes.
 */
package org.galbetec.ihm.univers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import javax.swing.JPanel;

import org.galbetec.util.ImageUtil;

public class LEDText extends JPanel  {
	
	public static final long serialVersionUID = 1;
	
	String text = "";
	/**
	 * Dot grid of each character: 5 columns by 7 rows.
	 */
	int nbw = 5,nbh = 7;
	  
	Image buffer = null,image = null;
	  
	public LEDText() {
	    super();
	    this.setOpaque(false);
	}
	  
	@Override
	public Dimension getPreferredSize() {
		// One character cell: 5*3+1 = 16 pixels wide and 7*3+1 = 22 pixels high.
		return new Dimension(nbw*3+1, nbh*3+1);
	}
	
	@Override
	public void paintComponent(Graphics g) {
	    drawLED(g);
	}

  public void drawLED(Graphics g) {
	Dimension size = getSize();
	// A zero-sized component cannot back an image, so nothing is painted.
	if(size.width==0 || size.height==0)return;
	
    if(buffer==null || buffer.getWidth(null)!=size.width || buffer.getHeight(null)!=size.height) {
      buffer = null;
      buffer = createImage(size.width, size.height);
    }
   
    Graphics gc = buffer.getGraphics();

    gc.setColor(Color.black);
    gc.fillRect(0, 0, size.width, size.height);

    int x = 2;
    // Centres the dot rows vertically. For a height of 22: (22-21+1)/2+2 = 3.
    int y = (size.height-nbh*3+1)/2+2;
    initImages();
    initFont();
    for(int startpos = 0; startpos<text.length(); startpos++) {
      drawChar(gc,x,y,text.charAt(startpos));
      // Each character advances 16 pixels. Text wider than the component is cut off at the buffer
      // edge.
      x+=nbw*3+1;
    }

    gc.dispose();
    g.drawImage(buffer,0,0,this);
  }

  Font font_ = null;
  FontMetrics fontm_ = null;
  Image doton_ = null;
  Image dotoff_ = null;  

  /**
   * Dot images are loaded on first paint and kept.
   */
  private void initImages() {
    if(doton_==null)
      doton_ = ImageUtil.loadImage(LEDText.class.getResource("/org/galbetec/ihm/images/doton.gif"));
    if(dotoff_==null)
      dotoff_ = ImageUtil.loadImage(LEDText.class.getResource("/org/galbetec/ihm/images/dotoff.gif"));
  }  
  
  private void initFont() {
    if(font_==null) {
      font_ = new Font("Lucida Console", Font.PLAIN, 9);
      fontm_ = getFontMetrics(font_);
    }
  }

  /**
   * Renders one character and returns 35 values in row order, with 0 meaning an unlit dot.
   */
  int[] getChar(char c) {
    int w = nbw;
    int h = nbh;
    String str = c+"";

    // The 5x7 scratch image is created once and reused for every character.
    if(image==null) 
      image = this.createImage(w,h);
    Graphics g = image.getGraphics();

    g.setColor(Color.black);
    g.fillRect(0,0,w,h);
    g.setColor(Color.white);
    g.setFont(font_);
    // The baseline sits at ascent-2, raising the glyph so its top fits inside the 7 rows.
    g.drawString(str,0,0+fontm_.getAscent()-2);

    int[] pixels = new int[w*h];
    int[] pixelsc = null;

    pixelsc = new int[w*h];
    
    PixelGrabber pg = new PixelGrabber(image.getSource(), 0, 0, w, h, pixelsc, 0, w);

    try {
      pg.grabPixels();
    } catch (Exception e) {
    }

    // keep the red component of each pixel as the dot value
    for(int j=0; j<h; j++) {
      for(int i=0; i<w; i++) {
        int availpha = pixelsc[j*w+i];
        // The glyph is drawn white on black, so any non-zero red value, including anti-aliased
        // grey, counts as lit.
        int av = (availpha & 0xFF0000)>>16;
        pixels[j*w+i] = av;
      }
    }

    return pixels;
  }
  
  public void drawChar(Graphics g,int x,int y,char c) {
    int[] bits = getChar(c);
    drawBits(g,x,y,bits);
    bits = null;
  }
  
  public void drawBits(Graphics g,int x,int y, int[] bits) {
    int xd = x;
    int yd = y;
    
    for(int j=0;j<nbh;j++) {

      xd = x;
      for(int i=0;i<nbw;i++) {
        // With no bits array, every dot is drawn lit.
        boolean doton = bits==null?true:bits[j*nbw+i]!=0;
        g.drawImage(doton?doton_:dotoff_,xd,yd,this);
        xd += 3;
      }
      yd += 3;
    }
  }

  public String getText() {
    return text;
  }
  public void setText(String text) {
    this.text = text;
    // Changing the text repaints the display at once.
    this.repaint();
  }
}
