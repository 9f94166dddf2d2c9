/*
 * Builds a dialog that asks how music item properties should be refreshed: whether to read ID3
 * tags, whether to fall back to a file naming rule, and whether to update the cover. The naming
 * rule is picked from radio buttons built from the comma-separated OPTIONS_MP3PATTERN setting,
 * plus a final row holding a free-text pattern. Callers run update to show the dialog with both
 * tag checkboxes ticked, then read the choices through checkID3, checkFilePath, isUpdateCover and
 * getPattern.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.galbetec.util.HPConf;

public class MusicUpdateInfoDialog extends GenericDialog {
	public static final long serialVersionUID = 1L;
	/**
	 * One radio button per configured pattern, in configuration order; getPattern scans this list
	 * to find the selected one.
	 */
	Vector<JRadioButton> predefinedFormat;
	JTextField pattern;
	JPanel listBox;

	JCheckBox label;
	JCheckBox id3label;
	JCheckBox pochette;

	public MusicUpdateInfoDialog(Frame  parent) {
		super(parent, true);
	}

	protected void initComponents() {
		setTitle("Mise à jour des propriétés des musiques");

		JPanel p = new JPanel(new BorderLayout(5, 5));

		id3label = new JCheckBox("Extraire l'information dans le fichier (ID3TAG)");
		p.add(id3label, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new BorderLayout(5, 5));
		label = new JCheckBox("<html>Si l'information n'est pas disponible dans le fichier (ID3TAG),<BR>utiliser la regle de nomage suivante:</html>");
		// Unticking the fallback checkbox disables the whole pattern list and ticking it enables
		// it again, through setEnabledDeep.
		label.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setEnabledDeep(listBox, label.isSelected());
			}
		});
		p2.add(label, BorderLayout.NORTH);
		p.add(id3label, BorderLayout.NORTH);

		pochette = new JCheckBox("Mettre à jour la pochette");
		pochette.setSelected(false);
		String[] patterns = HPConf.getString(HPConf.OPTIONS_MP3PATTERN).split(",");
		// One grid row per configured pattern plus one for the free-text row; for example "a,b"
		// gives three rows.
		listBox = new JPanel(new GridLayout((patterns != null ? patterns.length : 0) + 1, 1));
		// Every pattern radio, including the free-text one, joins this group, so at most one can
		// be selected.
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
		JRadioButton b = new JRadioButton();
		bg.add(b);
		b.setText("");
		upanel.add(b, BorderLayout.WEST);

		pattern = new HPTextField();
		upanel.add(pattern, BorderLayout.CENTER);

		listBox.add(upanel);

		p2.add(listBox, BorderLayout.CENTER);

		p.add(p2, BorderLayout.CENTER);
		p.add(pochette, BorderLayout.SOUTH);

		getContentPane().add(p, BorderLayout.CENTER);

		// Preselect the first configured pattern, or the free-text radio when there are none, so
		// getPattern has a selected choice from the start.
		if (predefinedFormat.size() == 0) {
			b.setSelected(true);
		}
		else {
			predefinedFormat.firstElement().setSelected(true);
		}
	}

	/**
	 * selectedItems is not read. Both tag checkboxes are forced on before each display, while the
	 * cover checkbox keeps whatever state it had after the previous display; the showDialog status
	 * is returned unchanged.
	 */
	public int update(Vector<?> selectedItems) {
		id3label.setSelected(true);
		label.setSelected(true);

		int status = showDialog();

		return status;
	}

	public boolean checkID3() {
		return id3label.isSelected();
	}

	public boolean checkFilePath() {
		return label.isSelected();
	}

	public boolean isUpdateCover() {
		return pochette.isSelected();
	}

	/**
	 * Returns the text of the selected predefined pattern; if none of them is selected, the
	 * free-text field's content is returned, even when it is empty.
	 */
	public String getPattern() {
		Iterator i = predefinedFormat.iterator();

		while (i.hasNext()) {
			JRadioButton b = (JRadioButton) i.next();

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
