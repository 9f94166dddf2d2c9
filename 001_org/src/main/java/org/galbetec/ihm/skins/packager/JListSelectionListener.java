/*
 * Keeps the delivery wizard's chosen skin name in step with the list selection: a selected value
 * is stored in skinName and clears the problem, so the user may continue; no selection sets the
 * problem again and blocks navigation, while skinName keeps its last value.
 */
package org.galbetec.ihm.skins.packager;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JListSelectionListener implements ListSelectionListener {

	HPSkinPackagerWizardPackage parent = null;

	public JListSelectionListener(HPSkinPackagerWizardPackage parent) {
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent le) { 
		if (le.getSource() != null) {
			JList l = (JList) le.getSource();
			if (l != null && l.getSelectedValue() != null) {
				parent.skinName  = (String)  l.getSelectedValue();
				parent.getController().setProblem(null);
			}
			else { 
				parent.getController().setProblem("Veuillez sélectionner une apparence à livrer");
			}
		}
	}

}
