/*
 * Replacement, written for this project, of the NetBeans Wizard library (no registry serves it):
 * what a wizard page tells the dialog, a problem that blocks going on, and whether the user may
 * continue or finish.
 */
package org.netbeans.spi.wizard;

public interface WizardController {

	int MODE_CAN_CONTINUE = 1;

	int MODE_CAN_FINISH = 2;

	/** A text saying why the user cannot go on; null when nothing blocks. */
	void setProblem(String problem);

	void setForwardNavigationMode(int mode);
}
