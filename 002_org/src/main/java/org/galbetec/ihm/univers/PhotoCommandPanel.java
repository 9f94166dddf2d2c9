/*
 * Builds a fixed-layout strip of seven icon buttons and a slide-speed combo box. It turns each
 * button click into a named command for the panel's single listener. Each click produces a fresh
 * ActionEvent whose source is this panel and whose command string, such as ACTION_NEXT, names the
 * button, and the receiver switches on that string. The combo box's selected index is exposed as a
 * plain int, so callers can map it to a delay and persist it.
 */
package org.galbetec.ihm.univers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.galbetec.ihm.ThemeIcon;

/**
 * Photo control panel 
 *
 */
public class PhotoCommandPanel extends CommandPanel {
    
    public static final long serialVersionUID = 1L;
    
    JButton nextPhotobtn;
    JButton prevPhotobtn;
    JButton playPauseBtn;
    JButton stopBtn;
    JButton turnleftBtn;
    JButton turnrightBtn;
    
    JButton playlistBtn;
    
    /**
     * Item order fixes the index that getDelayType returns: 0 Manuel, 1 Normal, 2 Lent. Reordering
     * or inserting items changes the meaning of values saved through PhotoMode.saveContext.
     */
    JComboBox slide;

    /**
     * Simple contructor
     */
    public PhotoCommandPanel() {
        // Order matters: addListeners dereferences the buttons that initComponents creates.
        initComponents();
        addListeners();
    }
    
  
    private void initComponents(){
       // With a null layout every child needs explicit bounds. The buttons sit 22 pixels apart (x
       // = 0, 22, 44 ... 110), each 20 pixels wide, leaving a 2-pixel gap.
       setLayout(null);
       setOpaque(false);
       playPauseBtn = new JButton();
       playPauseBtn.setIcon(new ThemeIcon("playpause.gif"));
       playPauseBtn.setBounds(0,2,20,20);
       playPauseBtn.setBorderPainted(false);
       playPauseBtn.setToolTipText("Play/Pause");
       playPauseBtn.setOpaque(false);
       stopBtn = new JButton();
       stopBtn.setIcon(new ThemeIcon("stop.gif"));
       stopBtn.setBounds(22,2,20,20);
       stopBtn.setBorderPainted(false);
       stopBtn.setToolTipText("Stopper la lecture");
       stopBtn.setOpaque(false);
       add(playPauseBtn);
       add(stopBtn);
       prevPhotobtn = new JButton();
       prevPhotobtn.setIcon(new ThemeIcon("previtem.gif"));
       prevPhotobtn.setBounds(44,2,20,20);
       prevPhotobtn.setBorderPainted(false);
       prevPhotobtn.setToolTipText("Photo Précédente");
       prevPhotobtn.setOpaque(false);
       nextPhotobtn = new JButton();
       nextPhotobtn.setIcon(new ThemeIcon("nextitem.gif"));
       nextPhotobtn.setBounds(66,2,20,20);
       nextPhotobtn.setBorderPainted(false);
       nextPhotobtn.setToolTipText("Photo Suivante");
       nextPhotobtn.setOpaque(false);
       add(prevPhotobtn);
       add(nextPhotobtn);
       // The clockwise button is placed before the anticlockwise one, at x = 88 and x = 110
       // respectively.
       turnrightBtn = new JButton();
       turnrightBtn.setIcon(new ThemeIcon("turnright.gif"));
       turnrightBtn.setBounds(88,2,20,20);
       turnrightBtn.setBorderPainted(false);
       turnrightBtn.setToolTipText("Pivoter dans le sens des aiguilles d'une montre.");
       turnrightBtn.setOpaque(false);
       turnleftBtn = new JButton();
       turnleftBtn.setIcon(new ThemeIcon("turnleft.gif"));
       turnleftBtn.setBounds(110,2,20,20);
       turnleftBtn.setBorderPainted(false);
       turnleftBtn.setToolTipText("Pivoter dans le sens contraire des aiguilles d'une montre.");
       turnleftBtn.setOpaque(false);
       add(turnrightBtn);
       add(turnleftBtn);
       // The combo box starts at x = 134, after the last rotate button ends at 130. It is 16 high
       // at y = 4, so its centre (12) lines up with the 20-pixel buttons placed at y = 2.
       slide = new JComboBox();
       slide.addItem("Manuel");
       slide.addItem("Normal");
       slide.addItem("Lent");
       slide.setToolTipText("Caractéristique du slide show.");
       slide.setBounds(134, 4, 58, 16);
       add(slide);
       // The playlist button at x = 194 ends at 214, which the 216-pixel preferred width covers.
       playlistBtn = new JButton();
       playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
       playlistBtn.setBounds(194,2,20,20);
       playlistBtn.setBorderPainted(false);
       playlistBtn.setToolTipText("Afficher la liste des photos");
       playlistBtn.setOpaque(false);
       add(playlistBtn);
    }
    
    /**
     * Every handler follows the same pattern: it ignores the incoming Swing event and builds a new
     * one with id 0 and this panel as source. It does so only when a listener is set, so a click
     * made before setListener is dropped.
     */
    private void addListeners(){
        nextPhotobtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            // PhotoCommandPanel.this is needed because a bare this would refer to
                            // the anonymous listener, not the panel.
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_NEXT");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        prevPhotobtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_PREV");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        playPauseBtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_PLAYPAUSE");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        stopBtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_STOP");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        turnrightBtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_TURNRIGHT");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        
        turnleftBtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_TURNLEFT");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
        
        playlistBtn.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        if(listener != null){
                            ActionEvent newae = new ActionEvent(PhotoCommandPanel.this,0,"ACTION_PLAYLIST");
                            listener.actionPerformed(newae);
                        }
                    }
                }
        );
    }
    
    /**
     * The size matches the absolute layout: 216 wide for children spanning x = 0 to 214, and 25
     * high for buttons ending at y = 22.
     */
    public Dimension getPreferredSize(){
        return new Dimension(216, 25);
    }


	/**
	 * Returns 0 to 2 while an item is selected, or -1 if none is. PhotoMode turns 0 into no timer,
	 * 1 into 5 seconds and any other value, -1 included, into 10 seconds.
	 */
	public int getDelayType() {
		return slide.getSelectedIndex();
	}


	/**
	 * Passes the index straight to JComboBox.setSelectedIndex, which throws
	 * IllegalArgumentException below -1 or at 3 and above, so a bad saved value fails here.
	 */
	public void setDelayType(int type) {
		slide.setSelectedIndex(type);
	}

}
