/*
 * Shows the wizard's single opening step, two exclusive radio buttons that write the chosen branch
 * into the shared settings map under HPSkinPackager.KEY_BRANCH, which the branch controller reads
 * to pick the next provider. createPanel must store the map before the screen is built, because
 * building it already writes the default branch.
 */
package org.galbetec.ihm.skins.packager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class HPSkinPackagerWizardBase extends WizardPanelProvider implements
		ActionListener {

	private static final String ECRAN_SELECTION = "firstScreen";

	public static final String PACKAGING_BRANCH = "packagingBranch";
	public static final String DEVELOP_BRANCH = "developBranch";

	private Map settings = null;

	public HPSkinPackagerWizardBase() {
		super("Packaging d'apparences pour HomePlayer", new String[] {
				ECRAN_SELECTION }, new String[] { "Que voulez-vous faire ?" });
	}

	protected JComponent createPanel(WizardController wizardController,
			String step, Map settings) {
		this.settings = settings;
		return createFirstScreen();
	}

	private JRadioButton radioPackaging = null;
	private JRadioButton radioDevelopper = null;

	private Box createFirstScreen() {
		Box vertical = Box.createVerticalBox();

		// //// BOUTONS RADIO///////////
		radioPackaging = new JRadioButton("Livrer une apparence développée");
		radioPackaging.addActionListener(this);
		radioPackaging.setActionCommand(PACKAGING_BRANCH);
		radioDevelopper = new JRadioButton(
				"Permettre le développement d'une apparence");
		radioDevelopper.addActionListener(this);
		radioDevelopper.setActionCommand(DEVELOP_BRANCH);
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioPackaging);
		bg.add(radioDevelopper);

		vertical.add(radioPackaging);
		vertical.add(radioDevelopper);

		// Selecting the button in code sends no action event, so the default branch is also put
		// into the settings directly; without it the controller would find no branch.
		radioPackaging.setSelected(true);
		settings.put(HPSkinPackager.KEY_BRANCH, HPSkinPackagerWizardBase.PACKAGING_BRANCH);

		return vertical;
	}

	/**
	 * Each radio button's action command is one of the two branch constants, so it is stored as is
	 * as the branch value.
	 */
	public void actionPerformed(ActionEvent ae) {
		String actionCommand = ae.getActionCommand();
		settings.put(HPSkinPackager.KEY_BRANCH, actionCommand);
	}

}
