package org.galbetec.ihm;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.galbetec.util.HPConf;
import org.galbetec.util.HPConf.Param;

/**
 * The preferences editor of ConfigFrame: the settings the program's messages send the user to
 * (VLC, web server port, the TV box's FTP, UPnP, the synchronised folders and their update
 * time). initialize() reads them from HPConf, updateConfig() writes them back.
 */
public class ConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * TEXT_PARAMS and TEXT_LABELS are read by the same index, so they must keep the same length
	 * and order. A parameter with no label throws while the panel is built.
	 */
	private static final Param[] TEXT_PARAMS = { HPConf.VLC_EXE, HPConf.OPTIONS_HTTPPORT, HPConf.FTP_HOST, HPConf.FTP_PASSWD,
			HPConf.SERVICES_MUSIC_DIRS, HPConf.SERVICES_VIDEO_DIRS, HPConf.SERVICES_IMAGE_DIRS, HPConf.SERVICES_UPDATE_TIME };

	private static final String[] TEXT_LABELS = { "Programme VLC", "Port du serveur web", "Adresse FTP de la box", "Mot de passe FTP",
			"Dossiers de musique", "Dossiers de vidéos", "Dossiers de photos", "Mise à jour (minutes, 0 = jamais)" };

	/**
	 * BOOL_PARAMS and BOOL_LABELS pair by index in the same way.
	 */
	private static final Param[] BOOL_PARAMS = { HPConf.FTP_ACTIVATED, HPConf.SERVICES_UPNP_ACTIVATED, HPConf.SERVICES_SYNCHRO_MEDIA };

	private static final String[] BOOL_LABELS = { "FTP de la box activé", "Serveur UPnP activé", "Synchroniser les dossiers" };

	private final JTextField[] texts = new JTextField[TEXT_PARAMS.length];

	private final JCheckBox[] checks = new JCheckBox[BOOL_PARAMS.length];

	public ConfigPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 5, 3, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		for (int i = 0; i < TEXT_PARAMS.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			JLabel label = new JLabel(TEXT_LABELS[i]);
			label.setForeground(Color.white);
			add(label, c);
			// Only the FTP password row hides its text.
			texts[i] = TEXT_PARAMS[i] == HPConf.FTP_PASSWD ? new JPasswordField(30) : new JTextField(30);
			c.gridx = 1;
			c.weightx = 1;
			add(texts[i], c);
		}
		for (int i = 0; i < BOOL_PARAMS.length; i++) {
			// Check boxes take the rows below the text rows, in the value column, so no two
			// controls share a cell.
			c.gridy = TEXT_PARAMS.length + i;
			c.gridx = 1;
			checks[i] = new JCheckBox(BOOL_LABELS[i]);
			// The box is not opaque, so the panel's background shows behind the white text.
			checks[i].setOpaque(false);
			checks[i].setForeground(Color.white);
			add(checks[i], c);
		}
	}

	/** Shows the settings as HPConf holds them now. */
	public void initialize() {
		for (int i = 0; i < TEXT_PARAMS.length; i++) {
			texts[i].setText(HPConf.getString(TEXT_PARAMS[i]));
		}
		for (int i = 0; i < BOOL_PARAMS.length; i++) {
			checks[i].setSelected(HPConf.getBool(BOOL_PARAMS[i]));
		}
	}

	/** Writes the values shown into HPConf (the caller saves it). */
	public void updateConfig() {
		for (int i = 0; i < TEXT_PARAMS.length; i++) {
			// Values are trimmed before they are stored: " 8080 " is kept as "8080", and an
			// emptied field as "".
			HPConf.set(TEXT_PARAMS[i], texts[i].getText().trim());
		}
		for (int i = 0; i < BOOL_PARAMS.length; i++) {
			HPConf.set(BOOL_PARAMS[i], checks[i].isSelected());
		}
	}
}
