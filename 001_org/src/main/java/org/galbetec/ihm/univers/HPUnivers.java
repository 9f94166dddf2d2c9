/*
 * Pairs a name with the PlayerMode that handles it; both are set only through the constructors and
 * setters.
 */
package org.galbetec.ihm.univers;

public class HPUnivers {

	PlayerMode playerMode;
	
	String name;
	
	public HPUnivers(String name) {
		setName(name);
	}
	
	public HPUnivers(String name, PlayerMode playerMode) {
		setName(name);
		setPlayerMode(playerMode);
	}

	public PlayerMode getPlayerMode() {
		return playerMode;
	}

	public void setPlayerMode(PlayerMode playerMode) {
		this.playerMode = playerMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
