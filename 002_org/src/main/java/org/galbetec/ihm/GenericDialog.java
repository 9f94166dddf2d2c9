/*
 * Builds a dialog whose content pane is a padded BorderLayout, with an OK/cancel button row in the
 * south and subclass content added through the initComponents hook during construction. showDialog
 * runs the initialize hook, shows the dialog and returns result. The OK button sets result to 0
 * and hides the dialog only when doOK returns true; the cancel button sets 2 and hides it. result
 * is read right after setVisible(true) returns, so it reflects the button pressed only if that
 * call blocks until the dialog is hidden.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.galbetec.util.IOUtil;

public class GenericDialog extends ModalDialog {
	private static final long serialVersionUID = 1L;

	JButton OKBtn = new JButton();
	JButton CANCELBtn = new JButton();
	/**
	 * Created by initControls and returned by getControlPanel, so other code can add more controls
	 * to the button row.
	 */
	JPanel controlPanel;

	public GenericDialog(Frame parent, boolean modal) {
		super(parent);
		setModal(modal);
		// contents pane
		JPanel contents = new JPanel() {
			public static final long serialVersionUID = 1L;

			// Gives a 10-pixel margin on every side, in addition to the 10-pixel gaps of the
			// BorderLayout set below.
			public Insets getInsets() {
				return new Insets(10, 10, 10, 10);
			}
		};
		contents.setLayout(new BorderLayout(10, 10));
		setContentPane(contents);
		// The buttons are added before the subclass content, and pack runs after both so the size
		// fits everything. initComponents runs inside this constructor, before any subclass field
		// initializers.
		initControls(); // add OK / CANCEL
	    initComponents();
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	protected void initComponents() {
	}
	
	private void initControls() {
		controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// On Windows the row is OK then cancel, with 80x22 buttons and 1-pixel vertical margins;
		// elsewhere it is cancel then OK, with 100x33 buttons and 2-pixel margins.
		if (IOUtil.isWin()) {
		        // windows: ok, cancel
		    OKBtn.setIcon(new ImageIcon( this.getClass().getResource("/org/galbetec/ihm/images/Ok.gif")));
	    	OKBtn.setText("Valider");
		    OKBtn.
	        setMargin(new Insets(1, 2, 1, 2));
	        OKBtn.
	        setPreferredSize(new Dimension(80, 22));
		    OKBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		        OKBtnActionPerformed(evt);
		      }
		    });
		    controlPanel.add(OKBtn);
		    CANCELBtn.setIcon(new ImageIcon( this.getClass().getResource("/org/galbetec/ihm/images/Cancel.gif")));
		    CANCELBtn.setText("Annuler");
	        CANCELBtn.
	        setMargin(new Insets(1, 2, 1, 2));
	        CANCELBtn.
	        setPreferredSize(new Dimension(80, 22));
		    CANCELBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		        CANCELBtnActionPerformed(evt);
		      }
		    });
		    controlPanel.add(CANCELBtn);
		} else {
			// other systems: cancel, ok
		    CANCELBtn.setIcon(new ImageIcon( this.getClass().getResource("/org/galbetec/ihm/images/Cancel.gif")));
		    CANCELBtn.setText("Annuler");
	        CANCELBtn.
	        setMargin(new Insets(2, 2, 2, 2));
	        CANCELBtn.
	        setPreferredSize(new Dimension(100, 33));
		    CANCELBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		        CANCELBtnActionPerformed(evt);
		      }
		    });
		    controlPanel.add(CANCELBtn);
		    OKBtn.setIcon(new ImageIcon( this.getClass().getResource("/org/galbetec/ihm/images/Ok.gif")));
	    	OKBtn.setText("Valider");
	        OKBtn.
	        setMargin(new Insets(2, 2, 2, 2));
	        OKBtn.
	        setPreferredSize(new Dimension(100, 33));
		    OKBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		        OKBtnActionPerformed(evt);
		      }
		    });
		    controlPanel.add(OKBtn);
		}
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

    // default implementation of CANCEL
    protected void CANCELBtnActionPerformed(ActionEvent evt) {
        // 2 means cancelled, the same value result starts with.
        result = 2;
        setVisible(false);
    }

    protected void OKBtnActionPerformed(ActionEvent evt) {
      // If doOK returns false, the dialog stays open and result keeps its previous value.
      if (doOK()) {
          result = 0;
          setVisible(false);
      }
    }
    // 0 = OK, 2 = CANCEL
    int result = 2;
	
	public int showDialog() {
        initialize();
        setVisible(true);
        return result;
    }
	
	public void initialize() {
	}

	public boolean doOK () {
		return true;
	}

	public JPanel getControlPanel() {
		return controlPanel;
	}

	/**
	 * Recurses through every descendant and casts each one to JComponent, so the whole tree must
	 * be made of JComponents.
	 */
	protected void setEnabledDeep(JComponent c, boolean enable) {
		c.setEnabled(enable);
		for (int i = 0; i < c.getComponentCount(); i++) {
			setEnabledDeep((JComponent) c.getComponent(i), enable);
		}
	}


}
