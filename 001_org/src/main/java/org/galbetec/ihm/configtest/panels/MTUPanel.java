/*
 * Shows the MTU read from MTUInfo and, when it differs from MTUInfo.FREEBOX_PREF_MTU, asks the
 * user whether to set it. The outcome is written both to the mturesult label and to ReportPanel's
 * shared report. doNext always passes. updateContents returns whether the MTU ended up at the
 * expected value.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.galbetec.ihm.configtest.MTUInfo;

public class MTUPanel extends WizardPanel {
	private JLabel jLabel1;
	private JLabel mturesult;

	/**
	* Main method to display this JPanel inside a new JFrame.
	*/
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new MTUPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public MTUPanel() {
		super();
		initGUI();
	}
	
	private void initGUI() {
		try {
			setPreferredSize(new Dimension(500, 150));
			setLayout(null);
			{
				jLabel1 = new JLabel();
				add(jLabel1);
				jLabel1.setText("Valeur de MTU (1500 obligatoire) :");
				jLabel1.setBounds(12, 41, 183, 16);
			}
			{
				mturesult = new JLabel();
				add(mturesult);
				mturesult.setBounds(207, 41, 100, 16);
			}
		} catch (Exception e) {
		    	e.printStackTrace();
		}
	}

	@Override
	public boolean doNext() {
		return true;
	}

	@Override
	public String getTitle() {
		return "Réglage MTU";
	}

	@Override
	public boolean updateContents() {

		int mtu = MTUInfo.getMTU();

		// A result of -1 from getMTU is treated as a read failure: the panel shows a red "Erreur"
		// and returns false without prompting.
		if(mtu == -1){
			mturesult.setText("<html><font color=\"#FF0000\">Erreur</font></html>");
			ReportPanel.addReportHtml("<b>Réglage MTU:</b> <font color=\"#FF0000\">Erreur</font>");
			return false;
		}

		boolean status = mtu == MTUInfo.FREEBOX_PREF_MTU;

		// Only a mismatch prompts; answering no or closing the dialog leaves status false, so
		// "Non" is shown.
		if(!status) {

			int result = JOptionPane.showConfirmDialog(this,
					"Voulez-vous mettre à jour le MTU (necessaire)", "Mise à jour MTU", JOptionPane.YES_NO_OPTION);

			if(result == JOptionPane.YES_OPTION) {
				// Status becomes setMTU's result and the MTU is not read again, so the label's
				// green text is the literal 1500 rather than a measured value.
				status = MTUInfo.setMTU();
			}
		}

		mturesult.setText("<html>" +(status ? "<font color=\"#00FF00\">1500</font>" :"<font color=\"#FF0000\">Non</font>")+ "</html>");
		// Each call appends a new report line, so repeated calls to updateContents add repeated
		// entries.
		ReportPanel.addReportHtml("<b>Réglage MTU:</b> " +(status ? "<font color=\"#00FF00\">1500</font>" :"<font color=\"#FF0000\">Non</font>"));
		return status;
	}

	public static Object getGUIBuilderInstance() {
		return new MTUPanel(Boolean.FALSE);
	}
	/** Constructor used by the GUI builder; does not build the GUI */
	public MTUPanel(Boolean initGUI) {
	}
}
