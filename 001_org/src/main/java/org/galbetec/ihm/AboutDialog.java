/*
 * Shows a modal, fixed-size about box: a splash image with the version and current memory use
 * painted over it. On Windows, clicking the image opens the project site.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.util.IOUtil;

public class AboutDialog extends DecoratedDialog {

    public static final long serialVersionUID = 1;
    
    public AboutDialog(Frame frame) {
        super(frame);
        getInnerPanel().recomputeLayout();
        this.pack();
        this.setLocationRelativeTo(frame);
        // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
        // hidden.
        this.setVisible(true);     
    }

    protected void initComponents() {
        this.setDefaultCloseOperation(HIDE_ON_CLOSE);
        this.setModal(true);
        this.setTitle("A propos de HomePlayer");    
        this.setResizable(false);
        
        URL url = getClass().getResource("/org/galbetec/ihm/images/splash.jpg");
        JLabel label = new JLabel(new ImageIcon(url)) {
       	 public static final long serialVersionUID = 1;
			public void paintComponent(Graphics g) {
				super.paintComponent(g);				
				
				Font f = this.getFont().deriveFont(Font.BOLD);
				g.setFont(f);
							
				String str = "Version 1.5.9e (20120212)";
				// Centers each line of text horizontally. It is drawn in white one pixel down and
				// right, then in black, which gives a shadow.
				int x = (getWidth() - g.getFontMetrics().stringWidth(str))/2;
				g.setColor(Color.white);
				g.drawString(str,x+1,19);
				g.setColor(Color.black);
				g.drawString(str,x,18);
				
				//memory used
				double lmfree = Runtime.getRuntime().freeMemory(); 
				double lmtotal = Runtime.getRuntime().totalMemory();
				// Memory is read at each repaint. Dividing bytes by 104857.6 gives tenths of a
				// megabyte, and truncating then dividing by 10 keeps one decimal, so 52428800
				// bytes shows as 50.0.
				double mused = ((double)((long)((lmtotal-lmfree)/104857.6)))/10.0;
				double mtotal = ((double)((long)(lmtotal/104857.6)))/10.0;
				
				str = "Memory Used: " + mused + "Mb  Total:" + mtotal + "Mb";
				g.setColor(Color.white);
				x = (getWidth() - g.getFontMetrics().stringWidth(str))/2;
				g.drawString(str,x+1,138);
				g.setColor(Color.black);
				g.drawString(str,x,137);
			}
        };
        
        // On Windows only, a click runs cmd's start command and any error is ignored; the hand
        // cursor shows the image is clickable.
        if (IOUtil.isWin()){			
			label.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					try {
						IOUtil.exec("cmd.exe /C start http://appsite.example");
					} catch (Exception e1) { }
				}
			});
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);
    
        getInnerPanel().setViewPort(panel);
    }
    
}
