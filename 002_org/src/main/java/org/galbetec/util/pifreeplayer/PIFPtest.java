/*
 * Manual run of PFPControl: plays one file, prints the state and times, and calls pause twice,
 * which pauses and then resumes. It then stops, releases the player and exits with status 1.
 */
package org.galbetec.util.pifreeplayer;

import org.galbetec.data.Film;

public class PIFPtest {

	public static void main(String[] args) throws Exception {
		PFPControl pfp=new PFPControl();
		
		Film medi=new Film();
		medi.setPath("d:\\films\\Bruce Tout Puissant.avi");
		System.out.println(pfp.getState());
		pfp.playMedia(medi);
		
		Thread.sleep(5000);
		System.out.println(pfp.getCurrentTime()+"/"+pfp.getTotalTime());
		pfp.pause();
		Thread.sleep(5000);
		System.out.println(pfp.getState());
		pfp.pause();
		Thread.sleep(5000);
		System.out.println(pfp.getState());
		pfp.stop();
		System.out.println(pfp.getState());
		pfp.release();
		System.exit(1);
	}

}
