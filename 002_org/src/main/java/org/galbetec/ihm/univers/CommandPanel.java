package org.galbetec.ihm.univers;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.galbetec.ihm.mediaplayer.PlayerInterface;

/**
 * Base of the command bars of the universes: each sends its commands ("ACTION_PLAYPAUSE",
 * "ACTION_NEXT"...) to its one listener, the universe, and reads the state of the player.
 */
public class CommandPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so subclasses can send to it directly. There is one listener only; setting another
	 * replaces it.
	 */
	protected ActionListener listener;

	private PlayerInterface player;

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public PlayerInterface getPlayer() {
		return player;
	}

	/**
	 * Must be set before a subclass starts its progress timer, which calls getPlayer() with no
	 * null check.
	 */
	public void setPlayer(PlayerInterface player) {
		this.player = player;
	}
}
