/*
 * Holds a named universe and the PlayerMode assigned to it. The name is set at construction; both
 * fields can be changed.
 */
package org.galbetec.ihm.univers;

public class HPUnivers {
	PlayerMode playerMode;
	String name;
	
	public HPUnivers(String name){
		setName(name);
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
