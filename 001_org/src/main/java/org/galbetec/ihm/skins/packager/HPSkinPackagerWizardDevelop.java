/*
 * Collects the type, name and supplier of a new skin, then creates it in the development state.
 * Each combo change and each text insert or removal calls validation, which sets or clears the
 * controller's problem message; the wizard lets the user finish only once that message is null. On
 * finish a skin record is built from the fields, a folder named after it is made in the skin
 * directory for its type, and the skin is handed to the shared manager so it joins the skin list.
 */
package org.galbetec.ihm.skins.packager;

import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.galbetec.skin.EtatSkin;
import org.galbetec.skin.HPSkin;
import org.galbetec.skin.HPSkinCollection;
import org.galbetec.util.IOUtil;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class HPSkinPackagerWizardDevelop extends WizardPanelProvider {

	private static final String ECRAN_DEVELOP1 = "develop1";

	public static final String LABEL_PC_SKIN = "Apparence PC";
	public static final String LABEL_TV_SKIN = "Apparence TV";

	private WizardController controller = null;
	
	public HPSkinPackagerWizardDevelop() {
		super(
				"Permettre le développement d'une apparence pour HomePlayer",
				new String[] { ECRAN_DEVELOP1 },
				new String[] { "Commencer le développement d'une apparence" });
	}

	protected JComponent createPanel(WizardController wizardController,
			String step, Map settings) {
		controller = wizardController;
		// The screen starts with a problem set, so Finish stays blocked until an edit runs
		// validation and finds nothing wrong.
		controller.setProblem("Veuillez remplir tous les champs");
		controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
		return createFirstScreen();
	}
	
	private JComboBox typeSkinChoice = null;

	private JTextField nameTF = null;
	private JTextField fournisseurTF = null;

	private Box createFirstScreen() {
		Box vertical = Box.createVerticalBox();

		vertical.add(Box.createVerticalGlue());
		vertical.setAlignmentX(Box.LEFT_ALIGNMENT);

		////////// CHOIX DU TYPE ///////////
		JPanel typePanel = new JPanel();
		JLabel typeLabel = new JLabel("Type : ", JLabel.RIGHT);
		typeLabel.setPreferredSize(new Dimension(100, 20));
		typeSkinChoice = new JComboBox<String>();
		typeSkinChoice
				.setToolTipText("<html>Indiquer si l'apparence est développée pour l'interface<br>PC ou TV de HomePlayer.</html>");
		typeSkinChoice.setName("typeSkinChoice");
		typeSkinChoice.setPreferredSize(new Dimension(150, 20));
		typeSkinChoice.addItem(LABEL_PC_SKIN);
		typeSkinChoice.addItem(LABEL_TV_SKIN);
		typeSkinChoice.addActionListener(new ComboBoxDevelopActionListener(this));
		typePanel.add(typeLabel);
		typePanel.add(typeSkinChoice);
		vertical.add(typePanel);

		////////// NOM ///////////
		JPanel namePanel = new JPanel();
		JLabel nameLabel = new JLabel("Nom : ", JLabel.RIGHT);
		nameLabel.setPreferredSize(new Dimension(100, 20));
		nameTF = new JTextField();
		nameTF.setToolTipText("<html>Indiquer le nom de l'apparence.</html>");
		nameTF.setName("nom");
		nameTF.setPreferredSize(new Dimension(150, 20));
		nameTF.getDocument().addDocumentListener(new TextFieldActionListener(this));
		namePanel.add(nameLabel);
		namePanel.add(nameTF);
		vertical.add(namePanel);
		
		////////// FOURNISSEUR ///////////
		JPanel fournisseurPanel = new JPanel();
		JLabel fournisseurLabel = new JLabel("Fournisseur : ", JLabel.RIGHT);
		fournisseurLabel.setPreferredSize(new Dimension(100, 20));
		fournisseurTF = new JTextField();
		fournisseurTF
				.setToolTipText("<html>Indiquer le nom du fournisseur de l'apparence.</html>");
		fournisseurTF.setName("Fournisseur");
		fournisseurTF.setPreferredSize(new Dimension(150, 20));
		fournisseurTF.getDocument().addDocumentListener(new TextFieldActionListener(this));
		fournisseurPanel.add(fournisseurLabel);
		fournisseurPanel.add(fournisseurTF);
		vertical.add(fournisseurPanel);

		vertical.add(Box.createVerticalGlue());

		return vertical;
	}
	
	/**
	 * Reads the three fields directly, so it relies on the screen built by createPanel. The skin's
	 * own type then chooses the parent folder, e.g. a TV skin named Neon gets a folder Neon in the
	 * TV skin directory.
	 */
	protected Object finish(Map settings) { 
		
		HPSkin skin = new HPSkin(); 
		skin.setName(getProposedName());		
		skin.setEtat(EtatSkin.DEVELOP);
		skin.setFournisseur(getProposedFournisseur());
		skin.createGUID();
		skin.setType(getTypeSkin());		
		
		File dir = IOUtil.getSkinDirectory(skin.getType());
		File newDir = new File(dir, skin.getName());
		newDir.mkdir(); 
		
		// ajoute la skin à la liste
		HPSkinPackager.getSkinManager().addSkinForDevelopping(skin);
		
		String resume = "L'apparence est maintenant sélectionnable dans le gestionnaire d'apparences.";
		resume += "\n"+"Une fois le développement de cette apparence terminuée, vous pouvez préparer sa" ;
		resume += " livraison avec cet utilitaire.";

		// The summary carries the new skin as the wizard's result.
		Summary summ = Summary.create(resume, skin);
		return summ;
		
	}

	public String getProposedName() { 
		return nameTF.getText();
	}

	public String getProposedFournisseur() { 
		return fournisseurTF.getText();
	}
	/**
	 * Maps the combo label to the numeric type used by skin records: PC gives 1, TV gives 2, any
	 * other label -1; the delivery combo listener uses the same 1 and 2.
	 */
	public int getTypeSkin() {
		int retour = -1;
		String s = (String) typeSkinChoice.getSelectedItem();
		if (s.equals(LABEL_PC_SKIN))
			retour = 1;
		else if (s.equals(LABEL_TV_SKIN))
			retour = 2;

		return retour;
	}

	public WizardController getController() {
		return controller;
	}

	/**
	 * Keys are the lowercased skin name followed by the type number, e.g. Neon of type 2 becomes
	 * neon2; only the keys are used.
	 */
	HashMap<String, String> skinNames = null;
	
	/**
	 * Validation des saisies
	 */
	public void validation() {
		// The key set is built from the manager's collection on the first validation only; later
		// calls reuse it as is.
		if (skinNames == null) {
			skinNames = new HashMap<String, String>();
			HPSkinCollection coll = HPSkinPackager.getSkinManager()
					.getSkinCollection();
			for (HPSkin skin : coll) {
				skinNames.put(skin.getName().toLowerCase() + skin.getType(), null);
			} 
		}
		
		// Checks run in order and the first failure sets the message: both fields empty, name
		// already used for the chosen type, supplier empty, then an existing file or folder of
		// that name. A null message lets the user finish.
		String problem = null;

		String name = getProposedName().toLowerCase();
		String fournisseur = getProposedFournisseur();
		boolean hasName = (name != null && !name.equals(""));
		boolean hasFournisseur = (fournisseur != null && !fournisseur.equals(""));

		if (!hasName && !hasFournisseur) {
			problem = "Veuillez remplir tous les champs.";
		}

		// nom
		if (problem == null) {
			// The lookup uses the same key shape as the set, so Neon and neon count as one name
			// within a type, while a PC and a TV skin may share a name.
			if (hasName && skinNames.containsKey(name + getTypeSkin())) { 
				problem = "Ce nom d'apparence existe déjà.";
			}
			// fournisseur
			if (!hasFournisseur && problem == null) {
				problem = "Veuillez indiquer un fournisseur.";
			}
		}

		// Validation de présence Noms fichiers en conflit
		if (problem == null) {
			File dir = IOUtil.getSkinDirectory(getTypeSkin());
			File newDir = new File(dir, name);
			if (newDir.exists()) {
				problem = "Un répertoire ou fichier de ce nom existe déjà dans le répertoire d'installation";
			}
		}

		
		getController().setProblem(problem);
	}
}
