/*
 * Builds a dialog asking how photo properties should be refreshed: whether to fill the genre from
 * IPTC keywords in the file, and whether to also apply a naming rule. The rule is picked from
 * radio buttons built from the comma-separated OPTIONS_IPTCPATTERN setting, plus a last row
 * holding a free-text pattern. update shows the dialog with both checkboxes ticked; checkIPTC,
 * checkFilePath and getPattern then give the choices.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.galbetec.data.MediaItem;
import org.galbetec.util.HPConf;

public class PhotoUpdateInfoDialog extends GenericDialog {
	public static final long serialVersionUID = 1L;
	Vector<JRadioButton> predefinedFormat;
	JTextField pattern;
	JPanel listBox;

	JCheckBox label;
	JCheckBox id3label;

	/** Creates a new instance of PhotoUpdateInfoDialog */
	public PhotoUpdateInfoDialog(Frame parent) {
		super(parent, true);
	}

	protected void initComponents() {
		setTitle("Mise à jour des propriétés des photos");

		JPanel p = new JPanel(new BorderLayout(5, 5));

		id3label = new JCheckBox("Mettre à jours 'Genre' avec les mots clés dans le fichier (IPTC)");
		p.add(id3label, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new BorderLayout(5, 5));
		label = new JCheckBox("Mettre à jour aussi l'information en utilisant la règle de nomage suivante:");
		label.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Toggling the rule checkbox enables or disables every component of the pattern
				// list via setEnabledDeep.
				setEnabledDeep(listBox, label.isSelected());
			}
		});
		p2.add(label, BorderLayout.NORTH);
		String[] patterns = HPConf.getString(HPConf.OPTIONS_IPTCPATTERN).split(",");
		// One row per configured pattern plus the free-text row; for example, three patterns give
		// four rows.
		listBox = new JPanel(new GridLayout((patterns != null ? patterns.length : 0) + 1, 1));
		// Shared by every pattern radio and the free-text radio, which keeps the choice exclusive.
		ButtonGroup bg = new ButtonGroup();
		predefinedFormat = new Vector<JRadioButton>();

		for (int i = 0; patterns != null && i < patterns.length; i++) {
			JRadioButton b = new JRadioButton();
			bg.add(b);
			b.setText(patterns[i]);
			listBox.add(b);
			predefinedFormat.addElement(b);
		}

		JPanel upanel = new JPanel(new BorderLayout());
		// This unlabeled radio stands for the free-text field beside it; getPattern falls back to
		// that field when no predefined radio is selected.
		JRadioButton b = new JRadioButton();
		bg.add(b);
		b.setText("");
		upanel.add(b, BorderLayout.WEST);

		pattern = new HPTextField();
		upanel.add(pattern, BorderLayout.CENTER);

		listBox.add(upanel);

		p2.add(listBox, BorderLayout.CENTER);

		p.add(p2, BorderLayout.CENTER);

		getContentPane().add(p, BorderLayout.CENTER);

		// Start with the first configured pattern selected, or the free-text radio when the list
		// is empty.
		if (predefinedFormat.size() == 0) {
			b.setSelected(true);
		}
		else {
			predefinedFormat.firstElement().setSelected(true);
		}
	}

	/**
	 * The items are not read here. Both checkboxes are reset to ticked on each call, and the
	 * status from showDialog is returned as is.
	 */
	public int update(Vector<MediaItem> selectedItems) {
		id3label.setSelected(true);
		label.setSelected(true);

		int status = showDialog();

		return status;
	}

	public boolean checkIPTC() {
		return id3label.isSelected();
	}

	public boolean checkFilePath() {
		return label.isSelected();
	}

	/**
	 * Scans the predefined radios in order and returns the free-text field content when none of
	 * them is selected.
	 */
	public String getPattern() {
		for (int i = 0; i < predefinedFormat.size(); i++) {
			JRadioButton b = predefinedFormat.elementAt(i);

			if (b.isSelected()) {
				return b.getText();
			}
		}

		return pattern.getText();
	}

	public boolean doOK() {
		return true;
	}
}
