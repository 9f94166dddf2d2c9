/*
 * Replacement, written for this project, of the NetBeans Wizard library (no registry serves it):
 * a sequence of steps, each page made by createPanel; finish gets the settings the pages filled.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JComponent;

public abstract class WizardPanelProvider {

	private final String title;

	private final String[] steps;

	private final String[] descriptions;

	protected WizardPanelProvider(String title, String[] steps, String[] descriptions) {
		this.title = title;
		this.steps = steps;
		this.descriptions = descriptions;
	}

	protected abstract JComponent createPanel(WizardController controller, String step, Map settings);

	/** What the wizard answers; a Summary is shown to the user first. */
	protected Object finish(Map settings) {
		return settings;
	}

	public String getTitle() {
		return title;
	}

	public String[] getSteps() {
		return steps;
	}

	public String[] getDescriptions() {
		return descriptions;
	}

	/** Lets the dialog of another package make pages and finish. */
	public JComponent createPanelFor(WizardController controller, String step, Map settings) {
		return createPanel(controller, step, settings);
	}

	public Object finishWith(Map settings) {
		return finish(settings);
	}
}
