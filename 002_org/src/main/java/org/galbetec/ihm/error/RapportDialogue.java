/*
 * Shows a resizable, always-on-top window with two read-only tabs: the application log and the web
 * server access log. Each log is read once from the log directory when the window is built. The
 * constructor builds everything through initTopComponents, which calls both tab builders, so the
 * text areas exist before the Copy button can read them. Copy puts the selected tab's text on the
 * system clipboard, and Close and close() both dispose the window.
 */
package org.galbetec.ihm.error;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.galbetec.HomePlayer;
import org.galbetec.ihm.DecoratedFrame;
import org.galbetec.util.IOUtil;

public class RapportDialogue extends DecoratedFrame {

	public static final long serialVersionUID = 0;

	/**
	 * Creating the dialog is enough to show it, because the constructor ends by making it visible;
	 * no reference is kept.
	 */
	public static void showFrame() {
		new RapportDialogue();
	}

	JTabbedPane errorTab;

	JTextArea log;

	JTextArea weblog;

	public RapportDialogue() {
		setTitle("Rapport d'erreur(s) HomePlayer");

		initTopComponents();

		setIconImage((new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif"))).getImage());

		// pack() runs after the components are built, so the packed size follows the 600x400
		// preference set on the viewport.
		pack();
		setResizable(true);

		setAlwaysOnTop(true);
		setVisible(true);
		toFront();
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void close() {
		dispose();
	}

	public void initTopComponents() {

		JPanel panel = new JPanel(new BorderLayout());

		errorTab = new JTabbedPane();

		errorTab.addTab("Fichier Log", initComponentsLog());
		errorTab.addTab("Fichier Web Log", initComponentsWebLog());

		panel.add(errorTab, BorderLayout.CENTER);

		JPanel boutons = new JPanel();

		JButton clipboardFromBeginning = new JButton("Copier");
		clipboardFromBeginning.setToolTipText("<html>Copier toutes les erreurs<br>depuis le lancement<br>dans le presse-papier</html>");
		clipboardFromBeginning.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Index 0 is the log tab and 1 the web log tab, matching the addTab order above;
				// any other index copies nothing.
				if (errorTab.getSelectedIndex() == 0) {
					StringSelection sSelect = new StringSelection(log.getText());
					Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
					// A null owner means no callback when another application takes the clipboard.
					cp.setContents(sSelect, null);
				} else if (errorTab.getSelectedIndex() == 1) {
					StringSelection sSelect = new StringSelection(weblog.getText());
					Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
					cp.setContents(sSelect, null);
				}
			}
		});
		boutons.add(clipboardFromBeginning);

		JButton close = new JButton("Fermer");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		boutons.add(close);

		panel.add(boutons, BorderLayout.SOUTH);

		getInnerPanel().setViewPort(panel);
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(600, 400));

		// Minimum and maximum are taken from the preferred size computed after the viewport was
		// given its 600x400 preference.
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());

	}

	public JPanel initComponentsLog() {
		JPanel panel = new JPanel(new BorderLayout());

		log = new JTextArea();
		log.setEditable(false);

		File logFile = new File(HomePlayer.getLogDir(), "homeplayer_log.txt");

		try {
			// The whole file is loaded at build time, so later writes to it appear only in a newly
			// opened dialog.
			log.setText(IOUtil.loadAsciiFile(logFile, null));
		} catch (IOException e) {
			System.out.println("Impossible de lire le fichier 'homeplayer_log.txt'");
			e.printStackTrace();
		}

		panel.add(new JScrollPane(log), BorderLayout.CENTER);

		return panel;
	}

	public JPanel initComponentsWebLog() {
		JPanel panel = new JPanel(new BorderLayout());

		weblog = new JTextArea();
		weblog.setEditable(false);

		File logFile = new File(HomePlayer.getLogDir(), "webserver_access.log");

		try {
			weblog.setText(IOUtil.loadAsciiFile(logFile, null));
		} catch (IOException e) {
			System.out.println("Impossible de lire le fichier 'webserver_access.log'");
			e.printStackTrace();
		}

		panel.add(new JScrollPane(weblog), BorderLayout.CENTER);

		return panel;
	}

}
