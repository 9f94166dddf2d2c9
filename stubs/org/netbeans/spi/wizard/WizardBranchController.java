/*
 * Replacement, written for this project, of the NetBeans Wizard library (no registry serves it): a
 * wizard whose first steps choose which provider gives the next ones.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

public abstract class WizardBranchController {

	private final WizardPanelProvider base;

	protected WizardBranchController(WizardPanelProvider base) {
		this.base = base;
	}

	/** The provider of the steps after the base ones, from what the user chose; null for none. */
	protected abstract WizardPanelProvider getPanelProviderForStep(String step, Map settings);

	/**
	 * Returns the controller itself, where the library returns a Wizard.
	 */
	public WizardBranchController createWizard() {
		return this;
	}

	public WizardPanelProvider getBase() {
		return base;
	}

	public WizardPanelProvider getBranch(String step, Map settings) {
		return getPanelProviderForStep(step, settings);
	}
}
