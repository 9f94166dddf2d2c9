package org.galbetec.ihm.mediaplayer;

import java.awt.Component;

/**
 * Composant d'affichage donnant accès à un lecteur et à son composant graphique.
 */
public interface IVLCComponent
{
	/**
	 * Indique si le composants interne est valide (ie : correctement instancié)
	 * @return true si la méthode getComponent () renvoie un objet non null
	 */

	public boolean isValid ();
	
	/**
	 * Permet ici du récuperer le player dans le composant.
	 * @return renvoie le PlayerInterface géré par ce composant
	 */
	public PlayerInterface getPlayer ();
	
	/**
	 * Renvoie le composant interne se basant sur la technologie utilisée par ce composant
	 * @return le composant graphique géré
	 */
	public Component getComponent();
}
