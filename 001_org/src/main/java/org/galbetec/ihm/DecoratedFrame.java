/*
 * Base for undecorated windows drawn inside a DecoratedPanel, providing their own close button,
 * double-click maximize and dragging through FrameDragDrop. The constructor builds this decoration
 * first, then calls the subclass's initComponents to fill the inner panel.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class DecoratedFrame extends JFrame {
	DecoratedPanel innerPanel;
	JButton closeBtn;
	
	public DecoratedFrame(){
		initialize();	
		// initComponents runs inside this superclass constructor. Subclass fields with
		// initializers are set only after it returns, and those would overwrite values assigned in
		// initComponents.
		initComponents();
	}
	
	protected abstract void initComponents();
	
	private void initialize(){		
		innerPanel = new DecoratedPanel();
		
		closeBtn = new JButton();
		closeBtn.setIcon(new ThemeIcon("close.gif"));
		closeBtn.setBounds(680, 10, 20, 20);
		closeBtn.setBorderPainted(false);
	    closeBtn.setToolTipText("Fermer");
	    closeBtn.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent arg0) {
		    	close();
		    }
	    });
	    innerPanel.add(closeBtn);
	    
	    addComponentListener(new ComponentAdapter(){
			 public void componentResized(ComponentEvent e){ 
				 // Keeps the close button 32 pixels left of the right edge on every resize; the
				 // initial x of 680 holds only until the first resize.
				 closeBtn.setBounds(getBounds().width - 32, 10, 20, 20);
			}
	    });
		
		// This removes the system title bar and borders, which is why closing, maximizing and
		// dragging are provided here.
		setUndecorated(true);
		getContentPane().add(innerPanel, BorderLayout.CENTER);
		
		innerPanel.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent evt){
				//double clicking toggles between maximized and normal state
				if (evt.getClickCount() == 2 && 
						innerPanel.getMaximumSize().width > innerPanel.getSize().width &&
						innerPanel.getMaximumSize().height > innerPanel.getSize().height){
					// Toggles only when the maximum size exceeds the current size in both
					// directions, so a panel whose maximum equals its size never maximizes.
					setExtendedState((getExtendedState() == JFrame.NORMAL) ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
				}
			}
		});
		
		FrameDragDrop dragdrop = new FrameDragDrop(this);
		dragdrop.addSite(innerPanel);
	}
	
	public Dimension getMaximumSize(){
		return innerPanel.getMaximumSize();
	}
	
	public DecoratedPanel getInnerPanel(){
		return innerPanel;
	}
	
	public void close(){
		// Hides the window that holds the close button rather than disposing it, so the same
		// instance can be shown again.
		SwingUtilities.getWindowAncestor(closeBtn).setVisible(false);	
	}
}
