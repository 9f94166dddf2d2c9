/*
 * Three-button volume bar that turns clicks into command events for one external listener. Each
 * click builds a new ActionEvent with this panel as source, id 0 and one of the ACTION_ constants,
 * and passes it to the listener given to setListener; with no listener the click is dropped. The
 * panel changes no volume itself; the owner acts on the command and calls setMute to update the
 * mute icon.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.galbetec.ihm.ThemeIcon;

/**
 * Permet d'afficher les commandes relatives au volume
 */
public class VolumeCommandPanel extends JPanel {
	
	public final static long serialVersionUID = 1L;
	
	public final static String ACTION_VOLUMEUP = "ACTION_VOLUMEUP";
	public final static String ACTION_VOLUMEDOWN = "ACTION_VOLUMEDOWN";
	public final static String ACTION_VOLUMEMUTE = "ACTION_VOLUMEMUTE";
	
	
	JButton volUpBtn;
	JButton volDownBtn;
	JButton muteBtn;
	ActionListener listener;
	
	public VolumeCommandPanel() {
		initComponents();
		addListeners();
	}
	

	/**
	 * This fixed size matches the null layout: buttons at x 0, 22 and 44, each 20 wide, end at 64.
	 */
	public Dimension getPreferredSize() {
	        return new Dimension(64,25);
	        }
	
	private void initComponents() {
		// With a null layout every button needs explicit bounds, or it keeps a zero size and is
		// not shown.
		setLayout(null);
		setOpaque(false);

		volUpBtn = new JButton();
		volUpBtn.setIcon(new ThemeIcon("soundup.gif"));
		volUpBtn.setBounds(44, 2, 20, 20);
		volUpBtn.setBorderPainted(false);
		volUpBtn.setToolTipText("Volume +");
		volUpBtn.setOpaque(false);
		
		volDownBtn = new JButton();
		volDownBtn.setIcon(new ThemeIcon("sounddown.gif"));
		volDownBtn.setBounds(0, 2, 20, 20);
		volDownBtn.setBorderPainted(false);
		volDownBtn.setToolTipText("Volume -");
		volDownBtn.setOpaque(false);

		muteBtn = new JButton();
		muteBtn.setIcon(new ThemeIcon("sound.gif"));
		muteBtn.setBounds(22, 2, 20, 20);
		muteBtn.setBorderPainted(false);
		muteBtn.setToolTipText("Volume Mute");
		muteBtn.setOpaque(false);
		
		add(volDownBtn);
		add(volUpBtn);
		add(muteBtn);
	}
		
	private void addListeners() {
		
		volUpBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(final ActionEvent ae) {
				// The listener is read at click time, so setListener may be called at any point
				// after construction.
				if (listener != null) {
					ActionEvent newae = new ActionEvent(VolumeCommandPanel.this, 0, ACTION_VOLUMEUP);
					listener.actionPerformed(newae);
				}
			}
		});
		

		volDownBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(VolumeCommandPanel.this, 0, ACTION_VOLUMEDOWN);
					listener.actionPerformed(newae);
				}
			}
		});
		
		muteBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				if (listener != null) {
					ActionEvent newae = new ActionEvent(VolumeCommandPanel.this, 0, ACTION_VOLUMEMUTE);
					listener.actionPerformed(newae);
				}
			}
		});
		
	
	}
	

	/**
	 * Only swaps the icon; it sends no event and does not touch the player.
	 */
	public void setMute(boolean mute) {
		muteBtn.setIcon(new ThemeIcon(mute ? "nosound.gif" : "sound.gif"));
	}

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

}
