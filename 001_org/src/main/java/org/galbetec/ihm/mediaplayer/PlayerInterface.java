package org.galbetec.ihm.mediaplayer;

/**
 * Interface de base d'un lecteur.
 *
 */
public interface PlayerInterface {

	/**
	 * <p>
	 * Le player est en train de jouer.
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean isPlaying();

	/**
	 * <p>
	 * Le player est en mode pause.
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean isPaused();

	/**
	 * On ajoute un media à la playlist.
	 * @param fileName
	 * @param playOptions
	 */
	public void add(String fileName, Object[] playOptions);

	/**
	 * Efface la playlist de lecture.
	 */
	public void clearPlaylist();

	/**
	 * <p>
	 * On passe au média suivant..
	 * </p>
	 */
	public void playlistNext();

	/**
	 * <p>
	 * On passe au média précédent.
	 * </p>
	 */
	public void playlistPrev();

	/**
	 * <p>
	 * On stoppe la lecture.
	 * </p>
	 */
	public void stop();

	/**
	 * <p>
	 * On lance la lecture.
	 * </p>
	 */
	public void play();

	/**
	 * <p>
	 * On met le player en pause.
	 * </p>
	 */
	public void pause();

	/**
	 * <p>
	 * Retourne la position relative du média en cours de lecture. Retourne 0 si aucune
	 * playlist n'est chargée.
	 * </p>
	 * 
	 * @return int
	 */
	public int getPosition();

	/**
	 * <p>
	 * Positionne la lecture à la position voulue.
	 * </p>
	 * 
	 * @param position
	 */
	public void setPosition(float position);

	/**
	 * <p>
	 * Retourne le temps écoulé de lecture du média en cours de lecture.
	 * </p>
	 * 
	 * @return int
	 */
	public int getTime();

	/**
	 * <p>
	 * Retourne le temps total écoulé de lecture du média en cours de lecture.
	 * </p>
	 * 
	 * @return int
	 */
	public int getTotalTime();

	/**
	 * <p>
	 * Appui sur une touche du player pour déclencher une action.
	 * </p>
	 * 
	 * @param key
	 */
	public void sendKeyAction(String key);

	/**
	 * <p>
	 * Défini le volume.
	 * </p>
	 * 
	 * @param vol
	 */
	public void setVolume(int vol);

	/**
	 * <p>
	 * Retourne le volume actuel.
	 * </p>
	 * 
	 * @return int
	 */
	public int getVolume();

	/**
	 * <p>
	 * Coupe/decoupe le son.
	 * </p>
	 */
	public void toggleMute();

	/**
	 * Version du player.
	 * 
	 * @return
	 */
	public String getVersion();

	/**
	 * Self destruction or not.
	 * 
	 * @return
	 */
	public boolean isAutoDestroy();

	/**
	 * Set self destruction property.
	 * @param autoDestroy
	 */
	public void setAutoDestroy(boolean autoDestroy);

}
