/*
 * JPanel whose constructor calls initComponents, an empty overridable hook for subclasses;
 * setTitle sets a titled border.
 */
package org.galbetec.ihm;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MediaSelectPanel extends JPanel {
	
	
	public final static long serialVersionUID = 1L;

	
	public MediaSelectPanel() {
		initComponents();
	}

	protected void initComponents(){
		
	}
	
	public void setTitle(String s){
		this.setBorder(new TitledBorder(s));
	}
	
	
}
