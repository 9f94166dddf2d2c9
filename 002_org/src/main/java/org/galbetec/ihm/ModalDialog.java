package org.galbetec.ihm;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the program's dialogs; a fully modal one blocks every window of the program while it is
 * shown.
 */
public class ModalDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ModalDialog(Frame owner) {
		super(owner);
	}

	public ModalDialog(Dialog owner) {
		super(owner);
	}

	public void setFullModal(boolean fullModal) {
		// false makes the dialog modeless, not merely modal to its owner. true blocks every window
		// of the application.
		setModalityType(fullModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}
}
