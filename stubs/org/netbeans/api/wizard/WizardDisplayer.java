/*
 * Replacement, written for this project, of the NetBeans Wizard library (no registry serves it): a
 * modal dialog that steps through the pages with Suivant / Terminer / Annuler, the base steps
 * then those of the branch chosen, and answers what finish gives (null when cancelled).
 */
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class WizardDisplayer implements WizardController {

	private final WizardBranchController wizard;

	private final Map<Object, Object> settings = new HashMap<Object, Object>();

	private final JDialog dialog = new JDialog((java.awt.Frame) null, true);

	private final JLabel heading = new JLabel();

	private final JLabel problemLabel = new JLabel(" ");

	private final JButton next = new JButton("Suivant");

	private final JButton finish = new JButton("Terminer");

	private WizardPanelProvider provider;

	private int step = -1;

	private String problem;

	private int mode = MODE_CAN_CONTINUE;

	private Object result;

	private boolean summaryShown = false;

	private WizardDisplayer(WizardBranchController wizard, Rectangle bounds) {
		this.wizard = wizard;
		this.provider = wizard.getBase();
		dialog.setTitle(provider.getTitle());
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(heading, BorderLayout.NORTH);
		JPanel south = new JPanel(new BorderLayout());
		problemLabel.setForeground(Color.red);
		south.add(problemLabel, BorderLayout.CENTER);
		// This stub's dialog has no Back button, so a page that has been left cannot be reopened.
		// The library's displayer lets the user step back to earlier pages.
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancel = new JButton("Annuler");
		buttons.add(next);
		buttons.add(finish);
		buttons.add(cancel);
		south.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextStep();
			}
		});
		finish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFinish();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = null;
				dialog.dispose();
			}
		});
		dialog.setBounds(bounds);
		nextStep();
	}

	/**
	 * This stub's showWizard takes the branch controller itself, while the library's showWizard
	 * takes a Wizard, which callers there build from the controller with createWizard().
	 */
	public static Object showWizard(WizardBranchController wizard, Rectangle bounds) {
		WizardDisplayer displayer = new WizardDisplayer(wizard, bounds);
		displayer.dialog.setVisible(true);
		return displayer.result;
	}

	/** The next step of this provider, or the first of the branch after the base steps. */
	void nextStep() {
		if (step + 1 >= provider.getSteps().length) {
			WizardPanelProvider branch = wizard.getBranch(provider.getSteps()[step], settings);
			if (branch == null || branch == provider) {
				return;
			}
			provider = branch;
			step = -1;
			dialog.setTitle(provider.getTitle());
		}
		step++;
		problem = null;
		mode = MODE_CAN_CONTINUE;
		JComponent page = provider.createPanelFor(this, provider.getSteps()[step], settings);
		heading.setText("<html><h2>" + provider.getDescriptions()[step] + "</h2></html>");
		setPage(page);
	}

	private void setPage(JComponent page) {
		BorderLayout layout = (BorderLayout) dialog.getContentPane().getLayout();
		if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
			dialog.getContentPane().remove(layout.getLayoutComponent(BorderLayout.CENTER));
		}
		dialog.getContentPane().add(page, BorderLayout.CENTER);
		dialog.getContentPane().validate();
		dialog.repaint();
		updateButtons();
	}

	void doFinish() {
		if (summaryShown) {
			dialog.dispose();
			return;
		}
		Object answer = provider.finishWith(settings);
		if (answer instanceof Summary) {
			Summary summary = (Summary) answer;
			result = summary.getResult();
			JTextArea text = new JTextArea(summary.getText());
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			summaryShown = true;
			problem = null;
			setPage(new JScrollPane(text));
			finish.setText("Fermer");
		} else {
			result = answer;
			dialog.dispose();
		}
	}

	private void updateButtons() {
		problemLabel.setText(problem == null ? " " : problem);
		boolean more = !summaryShown && (mode & MODE_CAN_CONTINUE) != 0;
		next.setEnabled(problem == null && more);
		finish.setEnabled(summaryShown || (problem == null && (mode & MODE_CAN_FINISH) != 0));
	}

	public void setProblem(String problem) {
		this.problem = problem;
		updateButtons();
	}

	public void setForwardNavigationMode(int mode) {
		this.mode = mode;
		updateButtons();
	}
}
