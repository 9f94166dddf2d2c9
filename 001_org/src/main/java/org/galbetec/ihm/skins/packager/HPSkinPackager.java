/*
 * Drives the skin packaging wizard: a first screen picks a branch, and the branch value stored in
 * the wizard settings under KEY_BRANCH selects which step provider follows, the development one or
 * the delivery one. Both providers are built lazily and kept for the life of this controller, and
 * both reach the skin data through one shared static manager. main opens a fresh wizard again each
 * time the previous one returns a result, so the loop stops only when showWizard returns null.
 */
package org.galbetec.ihm.skins.packager;

import java.awt.Rectangle;
import java.util.Map;

import org.galbetec.skin.HPSkinManager;
import org.galbetec.skin.HPSkinXMLManager;
import org.galbetec.util.UserConfig;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPanelProvider;

/**
 * Assistant de packaging d'apparences de HomePlayer : il permet soit de
 * préparer le développement d'une apparence, soit de livrer une apparence
 * développée.
 */

public class HPSkinPackager extends WizardBranchController {

	private static HPSkinManager skinManager = null;

	public static String KEY_BRANCH = "keyBranch";

	public HPSkinPackager() {
		super(new HPSkinPackagerWizardBase());
	}

	/**
	 * Le modèle des données des apparences du composant (collection).
	 */
	public static HPSkinManager getSkinManager() {
		// Created on first use and upgraded once; later calls return the same instance, so both
		// branches work on one skin collection.
		if (skinManager == null) {
			skinManager = new HPSkinXMLManager();
			skinManager.upgradeSkinList();
		}
		return skinManager;
	}

	private HPSkinPackagerWizardPackage packageWizard = null;

	private HPSkinPackagerWizardPackage getPackageWizard() {
		if (packageWizard == null)
			packageWizard = new HPSkinPackagerWizardPackage();
		return packageWizard;
	}

	private HPSkinPackagerWizardDevelop developWizard = null;

	private HPSkinPackagerWizardDevelop getDevelopWizard() {
		if (developWizard == null)
			developWizard = new HPSkinPackagerWizardDevelop();
		return developWizard;
	}

	protected WizardPanelProvider getPanelProviderForStep(String step,
			Map settings) {
		String which = (String) settings.get(KEY_BRANCH);
		if (which == null) {
			return null;
		} else if (HPSkinPackagerWizardBase.DEVELOP_BRANCH.equals(which))
			return getDevelopWizard();
		else if (HPSkinPackagerWizardBase.PACKAGING_BRANCH.equals(which))
			return getPackageWizard();
		else
			throw new IllegalArgumentException(which);
	}

	/**
	 * @param args
	 *            ignorés
	 */
	public static void main(String[] args) {
		UserConfig.shareInstance();

		Object o = null;
		do {
			o = WizardDisplayer.showWizard(new HPSkinPackager()
					.createWizard(), new Rectangle(600, 400));				
		} while (o != null);
	}

}
