/*
 * A single window holds an FTP browser panel inside the themed frame. showFrame creates it lazily
 * with bounds from the user configuration, opens the FTP connection and brings the window forward.
 * The static saveContext and loadContext record whether the window was visible and its bounds, and
 * reopen it on the next start. A popup menu opens from a right click on the inner panel or from a
 * menu button kept near the top-right corner.
 */
package org.galbetec.ihm;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

import org.galbetec.ihm.ftp.FTPBrowserPanel;
import org.galbetec.util.Config;
import org.galbetec.util.UserConfig;

public class FTPFreeboxFrame extends DecoratedFrame {

	public final static long serialVersionUID=1;
	static boolean locked = false;
	static FTPFreeboxFrame instance = null;
	
	FTPBrowserPanel ftpPanel;
	
	public static FTPFreeboxFrame getFrame() {
		return instance;
	}
	
	public static void showFrame() {
		if (instance==null) {
			// The flag blocks a second creation while the first one is still running.
			if (locked)
				return;
			locked=true;
			try {
				instance = new FTPFreeboxFrame();
				instance.loadContext(UserConfig.shareInstance());
			}
			catch (Exception e) {
				System.out.println("Unable to launch FTPFreeboxFrame");
				e.printStackTrace();
				// Failing to build the window ends the whole process.
				System.exit(-1);
			}
			locked=false;
		}

		
		
		// The FTP connection is set up again on every show, not only when the window is first
		// created.
		instance.ftpPanel.initFTPConnection();		
		instance.setVisible(true);
		instance.toFront();
	}
	
	public static void hideFrame() {
		if (getFrame()!=null)
			getFrame().setVisible(false);
	}
	
	public FTPFreeboxFrame() {
		
		pack();
	}
	
	protected  void initComponents() {
		
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		
		setTitle("FTP Freebox HD");
		
		ftpPanel = new FTPBrowserPanel();
		getInnerPanel().setViewPort(ftpPanel);
		getInnerPanel().setHeaderImage(HPSkinTheme.getCurrentTheme().getImage("ftptitle.png"));
		
		
		initPopupMenu() ;				
	}
	
	void initPopupMenu() {
		
		// The same menu instance is reused for both the mouse popup and the menu button.
		final JPopupMenu popupmenu = new HPMenu(this,null);

        getInnerPanel().addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // on which of the two events carries it.
                if ( e.isPopupTrigger()) {
                	showPopup(popupmenu,e.getX(),e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if ( e.isPopupTrigger()) {
                    showPopup(popupmenu,e.getX(),e.getY());
                }
            }
        });
        
        final JButton menuBtn = new JButton();
        // Initial position only; the resize listener below moves the button whenever the frame is
        // resized.
        menuBtn.setBounds(680,10,20,20);
        menuBtn.setIcon(new ThemeIcon("menu.gif"));
        menuBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	showPopup(popupmenu,menuBtn.getX(),menuBtn.getY()+20);
            }
        });
        
        addComponentListener(new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
        	  // Kept 54 pixels from the frame's right edge: at a width of 800 the button sits at x
        	  // 746.
        	  menuBtn.setBounds(FTPFreeboxFrame.this.getBounds().width-32-22,10,20,20);
          }
        });
        innerPanel.add(menuBtn);
        
	}
	
	private void showPopup(JPopupMenu popupmenu,int x,int y) {
	    popupmenu.show(getInnerPanel(),x,y);
	}
	

	
	public void loadContext(Config config) {
		// With no stored value the window opens at 800 by 600 at the origin.
		setBounds(config.get("FTPBrowser","Bounds",new Rectangle(800,600)));
	}
	

	
	public void saveContext(Config config) {
		
		config.set("FTPBrowser","Bounds",getBounds());
		
	}
	
	public static  void saveContext() {
		// Visibility is stored as false when the window was never created, so it will not reopen
		// on the next start.
		UserConfig.shareInstance().set("FTPBrowser","Visible",getFrame()!=null?getFrame().isVisible():false);
		if (getFrame()!=null)
		  getFrame().saveContext(UserConfig.shareInstance());
	}
	
	public static void loadContext() {
		// The window is reopened only if it was visible when the context was last saved.
		if (UserConfig.shareInstance().get("FTPBrowser","Visible",false)) {
			FTPFreeboxFrame.showFrame();
		}

	}


}
