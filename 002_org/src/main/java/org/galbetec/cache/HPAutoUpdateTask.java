/*
 * Compares a remote version number with the constant 20090326. When the remote one is newer, it
 * shows a tray balloon whose click opens a dialog with the changelog and, on acceptance, points
 * the user to the download page. Without an active tray it only prints a line. Timing comes from
 * RandomDailyUpdateTask over hours 8 to 12, with a startup run by default.
 */
package org.galbetec.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.galbetec.ihm.SystrayMenu;
import org.galbetec.ihm.autoupdate.HPAutoUpdateDialog;
import org.galbetec.util.IOUtil;

/**
 * Task qui permet de voir s'il y a une nouvelle version de HomePLayer
 * sur le site.
 *
 */
public class HPAutoUpdateTask extends RandomDailyUpdateTask {

	private static final String HOME_PLAYER_CHANGE_LOG = "http://media-site.example/changelog.txt";

	private boolean updateOnStartup;

	public HPAutoUpdateTask() {
		this(true);
	}

	public HPAutoUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	@Override
	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 8;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 12;
	}

	/**
	 * Analyse le changelog.txt et retourne le bloc de la version
	 */
	public String getChangelog() {
		StringBuffer retour = new StringBuffer();
		String changelogFile = IOUtil.loadURLPage(HOME_PLAYER_CHANGE_LOG);
		if (changelogFile == null) return "Description de la nouvelle version indisponible :(";
		StringTokenizer lignesTok =  new StringTokenizer(changelogFile,"\r\n");
		
		boolean insideBloc = false;
		
		while(lignesTok.hasMoreTokens()) {
			String ligne = lignesTok.nextToken();
			if (ligne.trim().startsWith("= HomePlayer")) {
				if (insideBloc) {
					break;
				} else {
					insideBloc = true;
				}
			} else {
				if (insideBloc) {
					retour.append(ligne).append("\n");
				}
			}
		}
		return retour.toString();
	}

	@Override
	public void update() {
		if (needUpdate()) {						
			if (SystrayMenu.isActif()) {
				String message = "Une nouvelle version de HomePlayer est disponible.\nCliquez ici pour la télécharger.";
				// The changelog is downloaded and the dialog built only when the balloon is
				// clicked; a dialog result of 0 starts the download.
				SystrayMenu.showBallon(message, new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						HPAutoUpdateDialog hpaud = new HPAutoUpdateDialog(getChangelog());
						int reponse = hpaud.getRetour();
						if (reponse == 0) startDownload();
						hpaud.quitter();
					}
				});
			} else {
				System.out.println("Une nouvelle version de HomePlayer est disponible.");
			}
		}
	}
	
	
	private void startDownload() {
		// On Windows the page is opened through cmd start; if that throws, or on other systems,
		// the address is shown in a message dialog instead.
		if (IOUtil.isWin()) {
			try {
				IOUtil.exec("cmd.exe /C start http://media-site.example/telechargement.html");
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Allez sur 'http://media-site.example/telechargement.html'", "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(null, "Allez sur 'http://media-site.example/telechargement.html'", "Message", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	

	private boolean needUpdate() {
		boolean retour = false;	
		try {
			String lastversion = IOUtil.loadURLPage("http://media-site.example/lastversion3.txt");
			if (lastversion != null) {
				// Any failure, such as a reply parseInt rejects, is logged and counts as no
				// update; only a value strictly above 20090326 returns true.
				int iversion = Integer.parseInt(lastversion);
				retour = iversion > 20090326;
			} else {
				System.out.println("Problème lors de la recherche de mise à jour pour HomePlayer.");
			}
		} catch(Exception e) {
			System.out.println("needUpdate error: " + e.getMessage());
		}
		return retour;
	}
	
	public static void main(String[] args) {
		new HPAutoUpdateTask().update();
	}
}
