/*
 * Runs a single wizard window that steps through a fixed sequence of configuration check panels,
 * with an extra MTU step on Windows. showFrame builds the one instance lazily, then reset rebuilds
 * the panels and shows the first one. Each Next click asks the current panel whether to advance,
 * and showCurrentPanel fills the new panel inside a wait dialog. Closing records in the
 * configuration that the check was done and saves it.
 */
package org.galbetec.ihm.configtest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.ihm.DecoratedFrame;
import org.galbetec.ihm.WaitDialog;
import org.galbetec.ihm.configtest.panels.IntroPanel;
import org.galbetec.ihm.configtest.panels.LoginPanel;
import org.galbetec.ihm.configtest.panels.MTUPanel;
import org.galbetec.ihm.configtest.panels.ReportPanel;
import org.galbetec.ihm.configtest.panels.RouterPanel;
import org.galbetec.ihm.configtest.panels.VLCPanel;
import org.galbetec.ihm.configtest.panels.WizardPanel;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

public class HomePlayerConfigurator extends DecoratedFrame {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set while the instance is being built, so a call that arrives during construction returns
	 * without showing anything.
	 */
	static boolean locked = false;
	static HomePlayerConfigurator instance = null;
	
    public static HomePlayerConfigurator getFrame() {
     	return instance;
    }
    public static void start() {
    	showFrame();
    }

    public static void showFrame() {
		if (instance == null) {
			if (locked){
				return;
			}
			locked = true;
			try {
				instance = new HomePlayerConfigurator();
			} catch (Exception e) {
				System.out.println("Unable to launch MultiMediaManagerFrame");
				e.printStackTrace();
				// The process exits if the window cannot be built, so instance is never left null
				// past this point.
				System.exit(-1);
			}
			locked = false;
		}
		// Every show restarts from the first step, which discards any earlier progress.
		instance.reset();
		instance.setVisible(true);
		instance.toFront();
	}
    
JLabel headerText;
JPanel mainPanel;

	public HomePlayerConfigurator() {
		super();
		pack();
	}
	
	protected void initComponents() {
		setIconImage(new ImageIcon(getClass().getResource(
				"/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		setTitle("HomePlayer Configurator");
		mainPanel = new JPanel(new BorderLayout());

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.white);
		headerPanel.setPreferredSize(new Dimension(500, 50));
		headerText = new JLabel();
		headerPanel.add(headerText);

		mainPanel.add(headerPanel, BorderLayout.NORTH);

		next = new JButton("Suivant");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doNext();
			}
		});
		cancel = new JButton("Fermer");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel cmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		cmdPanel.add(next);
		cmdPanel.add(cancel);

		mainPanel.add(cmdPanel, BorderLayout.SOUTH);

		wizardPanel = new JPanel(new BorderLayout());
		wizardPanel.setMinimumSize(new Dimension(50, 500));
		mainPanel.add(wizardPanel, BorderLayout.CENTER);

		getInnerPanel().setViewPort(mainPanel);
	}

	JPanel wizardPanel;
	JButton next, cancel;
	WizardPanel[] panels;
	int currentPanel = 0;

	/**
	 * Fresh panel instances are created on each reset, and the array order is the step order.
	 */
	void initPanels() {
		if(IOUtil.isWin()) {
			panels = new WizardPanel[] {
			new IntroPanel(),
			new MTUPanel(),
			new LoginPanel(),
			new RouterPanel(),
			new VLCPanel(),
			new ReportPanel() };
		} else {
			panels = new WizardPanel[] {
			new IntroPanel(),
			new LoginPanel(),
			new RouterPanel(),
			new VLCPanel(),
			new ReportPanel() };
		}

		wizardPanel.removeAll();
		next.setText("Suivant");

	}

	void showCurrentPanel() {
		headerText.setText("<html><h1>" + panels[currentPanel].getTitle()
				+ "</h1></html>");
		wizardPanel.removeAll();
		wizardPanel.add(panels[currentPanel], BorderLayout.CENTER);
		// The width is kept and the height is fixed at 250 for every step.
		wizardPanel.setPreferredSize(new Dimension(wizardPanel
				.getPreferredSize().width, 250));
		// Next stays disabled until updateContents has finished, so the user cannot advance past a
		// panel that is still filling.
		next.setEnabled(false);
		WaitDialog.show(mainPanel, panels[currentPanel].getTitle()
				+ " en cours...", new Runnable() {
			public void run() {
				panels[currentPanel].updateContents();
				next.setEnabled(true);
			}
		});
	}

	/**
	 * A panel's doNext returning false keeps the wizard on that step. For example, on Windows
	 * there are 6 panels: going from index 4 to 5 changes the label to "Terminé", and Next on
	 * index 5 closes the window.
	 */
	public void doNext() {
		if (panels[currentPanel].doNext()) {
			if (currentPanel < panels.length - 1) {
				currentPanel++;
				showCurrentPanel();
				next.setText((currentPanel < panels.length - 1) ? "Suivant"
						: "Terminé");
			} else {
				close();
			}
		}
	}

	public void reset() {
		currentPanel = 0;
		// The report is cleared before the panels are rebuilt, so a new run starts with an empty
		// report.
		ReportPanel.clearReportHtml();
		initPanels();
		showCurrentPanel();
		pack();
		setLocationRelativeTo(null);
	}
	
	public void close() { 
		// The verified flag is set however the window is closed, including through Fermer before
		// the last step.
		HPConf.set(HPConf.OPTIONS_CONF_VERIFIED, true);
		HPConf.saveSilently();
		super.close();
	}

}
