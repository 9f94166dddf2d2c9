/*
 * A small button bar for web TV mode that turns Swing clicks into ActionEvents carrying command
 * strings and passes them to the listener set on the base panel. Components are placed with
 * absolute bounds, so getPreferredSize must stay large enough to hold them. The owning mode reacts
 * to the commands and calls setPlayMode and setLEDText to update what the bar shows.
 */
package org.galbetec.ihm.univers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.galbetec.ihm.ThemeIcon;

public class WEBTVCommandPanel extends CommandPanel {
    public static final long serialVersionUID = 1;

	JButton playbtn;
	LEDText ledText;
	JButton playlistBtn;
	JButton favoriteBtn;
	
	/**
	 * Components must exist before listeners are attached, hence this order.
	 */
	public WEBTVCommandPanel() {
		initComponents();
		addListeners();
	}
	
	private void initComponents() {
		// With a null layout, play sits at x 0, the LED text spans x 23 to 105, favorite is at 110
		// and playlist at 135, all inside the 185 by 25 preferred size.
		setLayout(null);
		setOpaque(false);
		playbtn = new JButton();
		playbtn.setIcon(new ThemeIcon("play.gif"));
		playbtn.setBounds(0,2,20,20);
		playbtn.setBorderPainted(false);
		playbtn.setToolTipText("Play/Stop");
		playbtn.setOpaque(false);
		add(playbtn);
		
		ledText = new LEDText();
		ledText.setBounds(23,0,82,21);
		ledText.setToolTipText("Cliquer pour afficher le programme courant");
		add(ledText);
		
		favoriteBtn = new JButton();
		favoriteBtn.setIcon(new ThemeIcon("favorite.gif"));
		favoriteBtn.setBounds(110,2,20,20);
		favoriteBtn.setBorderPainted(false);
		favoriteBtn.setToolTipText("Ajouter à liste des WEBTV favorites");
		favoriteBtn.setOpaque(false);
		
		playlistBtn = new JButton();
		playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
		playlistBtn.setBounds(135,2,20,20);
		playlistBtn.setBorderPainted(false);
		playlistBtn.setToolTipText("Afficher la liste des radios");
		playlistBtn.setOpaque(false);
		add(playlistBtn);
		
		add(favoriteBtn);
	}
	
	private void addListeners() {
		playbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Each handler checks for a listener, so clicks before setListener are dropped;
				// events use id 0 and the panel as source.
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WEBTVCommandPanel.this, 0, "ACTION_PLAYPAUSE");
					listener.actionPerformed(newae);
				}
			}
		});
		// The LED text reacts on mouse press, not on click, and sends ACTION_INFO.
		ledText.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WEBTVCommandPanel.this, 0, "ACTION_INFO");
					listener.actionPerformed(newae);
				}
			}
		});
		playlistBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WEBTVCommandPanel.this, 0, "ACTION_PLAYLIST");
					listener.actionPerformed(newae);
				}
			}
		});
		
		favoriteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(WEBTVCommandPanel.this, 0, "ACTION_ADDFAVORITE");
					listener.actionPerformed(newae);
				}
			}
		});
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(185,25);
	}

	public void setLEDText(String text) {
		ledText.setText(text);
	}
	
	public void setPlayMode(boolean play) {
		// true shows the stop icon and false the play icon; a new ThemeIcon is created on every
		// call.
		playbtn.setIcon(new ThemeIcon((play)?"stop.gif":"play.gif"));
	}
	
}
