/*
 * Checks once a day, in a morning window, whether a newer release is published. needUpdate fetches
 * a remote version number and compares it with a built-in constant. When the remote number is
 * newer, update prints a console notice in server-only mode. Otherwise it shows a tray balloon: a
 * click opens a dialog with the changelog extracted by getChangelog, and accepting it calls
 * startDownload to open the download page. Any network or parse failure makes needUpdate return
 * false, so no notice appears.
 */
package org.galbetec.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.galbetec.HomePlayer;
import org.galbetec.ihm.SystrayMenu;
import org.galbetec.ihm.autoupdate.HPAutoUpdateDialog;
import org.galbetec.util.IOUtil;

public class HPAutoUpdateTask extends RandomDailyUpdateTask {

	private final static String HOME_PLAYER_CHANGE_LOG = "http://media-portal.example/changelog.txt";

	private boolean updateOnStartup;

	public HPAutoUpdateTask() {
		this(true);
	}

	public HPAutoUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}

	public boolean isToUpdateOnStratup() {
		return this.updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 8;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		// With the minimum of 8, the preferred launch window runs from hour 8 to hour 12.
		return 12;
	}

	/**
	 * Keeps only the lines of the first version block: those after the first line that starts with
	 * "= HomePlayer" once trimmed, up to the next such header. For example, "= HomePlayer 3", "a",
	 * "b", "= HomePlayer 2" gives "a\nb\n". Blank lines vanish because the tokenizer treats CR and
	 * LF as separators. A missing page gives a fixed apology text, and a page with no header gives
	 * an empty string.
	 */
	public String getChangelog() {
		StringBuffer retour = new StringBuffer();
		String changelogFile = IOUtil.loadURLPage(HOME_PLAYER_CHANGE_LOG);
		if (changelogFile == null)
			return "Description de la nouvelle version indisponible :(";
		StringTokenizer lignesTok = new StringTokenizer(changelogFile, "\r\n");
		boolean insideBloc = false;
		while (lignesTok.hasMoreTokens()) {
			String ligne = lignesTok.nextToken();
			//version
			if (ligne.trim().startsWith("= HomePlayer")) {
				if (insideBloc)
					break; // lors de la deuxième version
				insideBloc = true;
			} else {
				if (insideBloc)
					retour.append(ligne).append("\n");
			}
		}
		return retour.toString();
	}

	public void update() {
		if (needUpdate()) {
			if(!HomePlayer.hpArgs.isServerOnly()){
				String message = "Une nouvelle version de HomePlayer est disponible.\nCliquez ici pour la télécharger.";
				SystrayMenu.showBallon(message, new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						HPAutoUpdateDialog hpaud = new HPAutoUpdateDialog(getChangelog());
						int reponse = hpaud.getRetour();
						// A return code of 0 from the dialog means the user accepted; the dialog
						// is closed in either case.
						if (reponse == 0) {
							startDownload() ;
						}
						hpaud.quitter();
					}
				});
			}else
				System.out.println("Une nouvelle version de HomePlayer est disponible.");

		}

	}

	private void startDownload() {
		// On Windows the page is opened through the shell. Elsewhere, or if that command throws, a
		// message dialog shows the address instead.
		if (IOUtil.isWin()) {
			try {
				IOUtil.exec("cmd.exe /C start http://media-portal.example/telechargement.html");
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Allez sur 'http://media-portal.example/telechargement.html'", "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		}else
			JOptionPane.showMessageDialog(null, "Allez sur 'http://media-portal.example/telechargement.html'", "Message", JOptionPane.INFORMATION_MESSAGE);
	}

	private boolean needUpdate() {
		boolean retour = false;
		try {
			String lastversion = IOUtil.loadURLPage("http://media-portal.example/lastversion3.txt");
			if (lastversion != null) {
				// Any text that parseInt rejects throws and is caught below, so the result stays
				// false.
				int iversion = Integer.parseInt(lastversion);
				// Only a strictly greater number counts as newer; an equal one means no update.
				retour = iversion > 20120212;
			} else {
				System.out.println("Problème lors de la recherche de mise à jour pour HomePlayer.");
			}
		} catch (Exception e) {
			System.out.println("needUpdate error: " + e.getMessage());
		}
		return retour;
	}

	public static void main(String[] args) {
		new HPAutoUpdateTask().update();
	}
}
