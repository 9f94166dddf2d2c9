/*
 * A modal dialog lets the user choose one entry from a list of film information candidates. update
 * turns each pipe-separated record into a numbered label of its second field, shows the dialog and
 * returns its status. getEntry then gives the chosen row. A double-click on a row acts like
 * pressing OK.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class FilmUpdateInfoDialog extends GenericDialog {

	public final static long serialVersionUID=1;
	
	JList infos;
	
	public FilmUpdateInfoDialog(Frame frame) {
		super(frame,true); // modal
		// Full modality is applied on top of the modal flag passed to the parent constructor.
		setFullModal(true);
	}
		
	protected void initComponents() {
		
		setTitle("Mise à jour des informations d'un film");
		
		JPanel panel = new JPanel( new BorderLayout(5,5));
		
		infos = new JList() {
			

			private static final long serialVersionUID = 1L;

			// The tooltip shows the row's full text, which can be wider than the visible list; it
			// is null when the pointer is over no row.
			public String getToolTipText(MouseEvent e) {

				    int row = locationToIndex(e.getPoint());

				    return row > -1 ? (String)getModel().getElementAt(row).toString() : null;

				    }

		    public Point getToolTipLocation(MouseEvent e) {

				    int row = locationToIndex(e.getPoint());

				    // The tooltip is placed at the top-left of the row under the pointer.
				    return indexToLocation(row);

		    }


		};

		infos.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                if(evt.getClickCount()==2) {
                    // A double-click on a row confirms the dialog directly, as if OK had been
                    // pressed.
                    FilmUpdateInfoDialog.this.OKBtnActionPerformed(null);
                }
            }
            
            
        });
		
		
		JScrollPane sc = new JScrollPane(infos);
		sc.setPreferredSize(new Dimension(500,200));
		infos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.add(sc, BorderLayout.CENTER);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		

	}
	
	public int update(String info[]) {
		
		Vector<String> labels = new Vector<String>();
		
		for (int i = 0; i < info.length; i++) {
			// Each record needs at least two pipe-separated fields. The record "a|Title|b" at
			// index 0 becomes "1 - Title".
			labels.add(new StringBuilder().append(i+1).append(" - ").append(info[i].split("\\|")[1]).toString());
		}
		
		// A combo box model works here because it is also a list model; it replaces whatever list
		// the previous update showed.
		infos.setModel(new DefaultComboBoxModel<String>(labels));
		
		int status = showDialog();
		
		return status;
	}
	
	public int getEntry() {
		// Zero-based, matching the order of the records passed to update; -1 when nothing is
		// selected.
		return infos.getSelectedIndex();
	}
	
	// called when ok is clicked and frame has been validated
	public boolean doOK() {
					
		// Always accepts, so OK closes the dialog whatever row is selected.
		return true;
	}
}
