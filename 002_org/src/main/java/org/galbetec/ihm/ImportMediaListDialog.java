/*
 * Modal dialog in which the user enters a media list location as a URL or local path, typed into
 * an editable combo box or picked with a file chooser. The combo box is filled from ten history
 * settings in HPConf, REPOSITORY_MEDIA_IMPORT0 to 9, looked up by reflection on their field names.
 * initialize uses pathSelector, so initComponents must have created it first. getSelectedURL
 * records the chosen entry in slot 0, moves older entries down, saves the settings and turns the
 * text into a URL.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * Affiche une fenêtre modale permettant de saisir le chemin d'accès au fichier
 * Médialist à importer.
 * 
 */
public class ImportMediaListDialog extends GenericDialog {

	public static final long serialVersionUID = 1L;

	public ImportMediaListDialog(final Frame parent) {
		super(parent, true);
		setFullModal(true);
	}
	
	protected void initComponents() {
		this.setTitle("Importer un fichier 'Médialist'");
		JPanel allPanels = new JPanel(new BorderLayout(10, 10));
		JLabel text = new JLabel();
		text.setText("<html><body>Entrer l'URL ou le chemin d'accès au fichier "
				+ "'Médialist' présent sur Internet, sur votre ordinateur ou sur votre "
				+ "réseau que vous pouvez lire</body></html>");
		text.setPreferredSize(new Dimension(400, 60));
		allPanels.add(text, BorderLayout.NORTH);
		JPanel urlPanel = new JPanel(new BorderLayout(10, 10));
		JLabel urlLabel = new JLabel();
		urlLabel.setText("Ouvrir");
		pathSelector = new JComboBox();
		pathSelector.setEditable(true);

		urlPanel.add(urlLabel, BorderLayout.WEST);
		urlPanel.add(pathSelector, BorderLayout.CENTER);
		allPanels.add(urlPanel, BorderLayout.CENTER);

		JButton browseButton = new JButton();
		browseButton.setText("Parcourir...");
		// The button gets a smaller margin and size on Windows than on other platforms.
		if (IOUtil.isWin()) {
			browseButton.setMargin(new Insets(1, 2, 1, 2));
			browseButton.setPreferredSize(new Dimension(80, 22));
		} else {
			browseButton.setMargin(new Insets(2, 2, 2, 2));
			browseButton.setPreferredSize(new Dimension(100, 33));
		}
		this.getControlPanel().add(browseButton);
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(pathSelector) == JFileChooser.APPROVE_OPTION) {
					// A File object is stored, not a String; getSelectedURL later uses its
					// toString, the absolute path.
					pathSelector.setSelectedItem(chooser.getSelectedFile()
							.getAbsoluteFile());
				}

			}
		});
		this.getContentPane().add(allPanels, BorderLayout.CENTER);

	}

	JComboBox pathSelector;

	/**
	 * Walking from slot 9 down to 0 and inserting each at index 0 leaves slot 0 first; for example
	 * slot 0 "a" and slot 2 "b" give the list a, b. Empty settings are skipped, and a missing
	 * field is printed and skipped.
	 */
	public void initialize() {
		pathSelector.removeAllItems();
		Class<?> hpconf = HPConf.class;
		for (int i = 9; i >= 0; i--) {
			try {
				Field fieldi = hpconf.getField("REPOSITORY_MEDIA_IMPORT" + i);
				String path = HPConf.getString((HPConf.Param) fieldi.get(null));
				if (!path.equals("")) {
					pathSelector.insertItemAt(path, 0);
				}
			} catch (NoSuchFieldException exc) {
				System.out.println(exc);
			} catch (IllegalAccessException exc) {
				System.out.println(exc);
			}
		}
	}

	public URL getSelectedURL() throws MalformedURLException {
		Class<?> hpconf = HPConf.class;
		String url = pathSelector.getSelectedItem().toString();
		String file = IOUtil.isWin() ? "file:/" : "file://";
		// Shift the import history down by one slot
		for (int i = 9; i >= 1; i--) {
			try {
				Field fieldi = hpconf.getField("REPOSITORY_MEDIA_IMPORT" + i);
				Field fieldim1 = hpconf.getField("REPOSITORY_MEDIA_IMPORT"
						+ (i - 1));
				String path = HPConf.getString((HPConf.Param) fieldim1
						.get(null));
				if (!path.equals(url)) {
					HPConf.set((HPConf.Param) fieldi.get(null), path);
				}
			} catch (NoSuchFieldException exc) {
				System.out.println(exc);
			} catch (IllegalAccessException exc) {
				System.out.println(exc);
			}
		}
		HPConf.set(HPConf.REPOSITORY_MEDIA_IMPORT0, url);
		HPConf.saveSilently();
		// An address starting with a scheme of two letters or more is kept as is; anything else
		// is treated as a local path.
		return new URL(url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.\\-]+:.*") ? url : file
				+ url);
	}
}
