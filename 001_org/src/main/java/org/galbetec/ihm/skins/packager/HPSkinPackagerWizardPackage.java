/*
 * Lets the user pick a skin still in development, describe it and deliver it to a chosen folder.
 * The first step fills a list with the names of development skins of the type chosen in the combo;
 * the list listener records the picked name in skinName, and the combo listener resets
 * typeSkinToPackage and refills the list. The second step gathers a description and a video flag.
 * finish looks the skin up by that name and type, marks it installed, writes it to the folder
 * through the shared manager and, on success, saves the whole collection.
 */
package org.galbetec.ihm.skins.packager;

import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;

import org.galbetec.skin.EtatSkin;
import org.galbetec.skin.HPSkin;
import org.galbetec.skin.HPSkinCollection;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class HPSkinPackagerWizardPackage extends WizardPanelProvider { 

	private static final String ECRAN_PACKAGING1 = "packaging1";
	private static final String ECRAN_PACKAGING2 = "packaging2";

	public static final String LABEL_PC_SKIN = "Apparence PC";
	public static final String LABEL_TV_SKIN = "Apparence TV";

	/**
	 * 1 for PC and 2 for TV skins, matched against skin types by remplirListe and finish.
	 */
	public int typeSkinToPackage = 0;
	/**
	 * Name last picked in the list, written by the list selection listener.
	 */
	public String skinName = "";
	private WizardController controller = null;

	public HPSkinPackagerWizardPackage() { 
		super("Livrer une apparence pour HomePlayer", new String[] {
				ECRAN_PACKAGING1, ECRAN_PACKAGING2 }, new String[] {
				"Choisir l'apparence à livrer", "Définir l'apparence" });
	}

	protected JComponent createPanel(WizardController wizardController,
			String step, Map settings) {
		controller = wizardController;
		controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
		JComponent retour = null;
		// A null or unknown step yields no panel. The first step starts blocked until a skin is
		// picked; the second clears the problem and allows finishing, since its fields are
		// optional.
		if (step != null) {
			if (step.equals(ECRAN_PACKAGING1)) {
				controller.setProblem("Veuillez sélectionner une apparence à livrer");
				controller
						.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
				retour = createFirstScreen();
			} else if (step.equals(ECRAN_PACKAGING2)) { 
				controller.setProblem(null);
				controller
						.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
				retour = createSecondScreen();
			}
		} 
		return retour;
	}
	
	protected Object finish(Map settings) {
		// on récupère la collection dans la persistance.
		HPSkinCollection coll = HPSkinPackager.getSkinManager()
				.getSkinCollection();

		// No matching skin, or a cancelled folder dialog, leaves the summary null, so the wizard
		// returns null.
		HPSkin skinToPackage = coll.getSkin(skinName, typeSkinToPackage); 
		Summary summ = null; 
		if (skinToPackage != null) {
			
			JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText("Sélectionner");
			chooser.setDialogTitle("Livrer la skin dans :");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File fichier = chooser.getSelectedFile();
				EtatSkin etatPrecedent = skinToPackage.getEtat();
				skinToPackage.setDateMAJ(new Date()); 
				// The skin is switched to INSTALLED before the save; a failed save puts its
				// previous state back.
				skinToPackage.setCompatibility("1.5");
				// description and video exist only once the second screen has been built, so
				// finish relies on that step having been shown.
				skinToPackage.setDescription(description.getText());
				skinToPackage.setEtat(EtatSkin.INSTALLED);	
				skinToPackage.setVideoIntroduction(video.isSelected()); 
				String message = "";
				if (HPSkinPackager.getSkinManager().saveHPSkinToDirectory(fichier, skinToPackage)) { 
					// The collection is saved only after the skin was written out, so its new
					// state persists only on success.
					HPSkinPackager.getSkinManager().saveSkinCollection();
					message = "Votre apparence est prête à être livrée et se trouve dans le répertoire que vous avez sélectionné.";
					message += "\n"+"Vous pouvez maintenant la déposer sur le site HomePlayer." ;
				}
				else {
					skinToPackage.setEtat(etatPrecedent);
					message = "Une erreur est survenue";
				}
				
				summ = Summary.create(message, coll);
			}

		}

		return summ;
	}
	
	private JComboBox typeSkinChoice = null;

	private JList listeSkins = null;

	private Box createFirstScreen() {
		Box vertical = Box.createVerticalBox();

		// //// CHOIX DU TYPE ///////////
		typeSkinToPackage = 1;
		typeSkinChoice = new JComboBox<String>();
		typeSkinChoice.setName("typeSkinChoice");
		typeSkinChoice.setMaximumSize(new Dimension(150, 30));
		typeSkinChoice.addItem(LABEL_PC_SKIN);
		typeSkinChoice.addItem(LABEL_TV_SKIN);
		typeSkinChoice.addActionListener(new ComboBoxPackageActionListener(this));
		vertical.add(typeSkinChoice);

		// //////////////LISTE ////////////
		vertical.add(Box.createVerticalStrut(20));
		JScrollPane scroll = new JScrollPane();
		scroll.setMaximumSize(new Dimension(100, 290));
		listeSkins = new JList<String>();
		listeSkins.addListSelectionListener(new JListSelectionListener(this));
		// The list must exist before this call, as remplirListe fills the list's model.
		remplirListe();
		scroll.getViewport().setView(listeSkins);
		vertical.add(scroll);

		return vertical;
	}

	private JTextArea description = null;
	private JCheckBox video = null;

	private Box createSecondScreen() {
		Box vertical = Box.createVerticalBox();

		vertical.add(Box.createVerticalGlue());
		vertical.setAlignmentX(Box.LEFT_ALIGNMENT);

		///////// DESCRIPTION ///////////
		JPanel descPanel = new JPanel();
		descPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		descPanel.setBorder(new TitledBorder("Description"));
		description = new JTextArea(10, 33);		
		JScrollPane scroll = new JScrollPane(description);
		descPanel.add(scroll);
		vertical.add(descPanel);

		///////// OPTIONS ///////////
		JPanel optionsPanel = new JPanel(); 
		optionsPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		optionsPanel.setBorder(new TitledBorder("Informations supplémentaires"));
		video = new JCheckBox("Vidéo d'introduction (pour apparences TV)");
		video.setAlignmentX(Box.LEFT_ALIGNMENT);
		optionsPanel.add(video);
		vertical.add(optionsPanel);

		vertical.add(Box.createVerticalGlue());

		return vertical;
	}

	/**
	 * Makes sure the list uses a DefaultListModel, empties it, then adds each skin name whose
	 * state is DEVELOP and whose type equals typeSkinToPackage; a null or empty collection leaves
	 * the list empty. Called when the first screen is built and on each combo change.
	 */
	public void remplirListe() {
		ListModel lm = listeSkins.getModel();
		if (!(lm instanceof DefaultListModel))
			listeSkins.setModel(new DefaultListModel<String>());
		DefaultListModel dlm = (DefaultListModel) listeSkins.getModel();
		dlm.clear(); 

		// on récupère la collection dans la persistance.
		HPSkinCollection coll = HPSkinPackager.getSkinManager()
				.getSkinCollection();
		if (coll == null || coll.isEmpty())
			return;
		for (HPSkin skin : coll) {
			if (skin.getEtat() == EtatSkin.DEVELOP && skin.getType() == typeSkinToPackage)
				dlm.addElement(skin.getName());
		}
	}

	public WizardController getController() {
		return controller;
	}

	public void setController(WizardController controller) {
		this.controller = controller;
	}

}
