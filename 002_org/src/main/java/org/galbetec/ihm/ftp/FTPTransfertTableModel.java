/*
 * Table model that shows the transfer manager's actions as rows, reading every cell straight from
 * the shared manager, so no rows are stored here. As an observer of the actions, it finds a
 * changed action's index in a fresh snapshot and repaints that one row on the event dispatch
 * thread.
 */
package org.galbetec.ihm.ftp;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.galbetec.util.IOUtil;

public class FTPTransfertTableModel extends AbstractTableModel implements Observer {

	public static final long serialVersionUID = 1;

	public FTPTransfertTableModel() {
		super();
	}

	public void update(Observable o, Object arg) {

		// An action no longer held by the manager gives -1 and is ignored.
		final int index = FTPTransfertMgr.shareInstance().getTransfertActions().indexOf(o);

		if (index != -1) {

			// Refresh the row on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					fireTableRowsUpdated(index, index);
				}

			});
		}
	}

	String[] columnNames = { "Nom du fichier local", "Taille", "Direction", "Nom du fichier distant", "Vitesse", "Progression", "Status" };
	String[] stateNames = { "En attente", "En cours", "Annulé", "Erreur", "Terminé" };

	/**
	 * JTable uses this method to determine the default renderer/editor for each cell.
	 */
	@Override
	public Class<?> getColumnClass(int c) {
		// Column 5 is declared as JProgressBar so that a renderer registered for that class can
		// draw the integer percentage.
		return (c == 5) ? JProgressBar.class : super.getColumnClass(c);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return FTPTransfertMgr.shareInstance().getTransfertActionsCount();
	}

	public Object getValueAt(int row, int column) {
		try {
			FTPTransfertAction act = FTPTransfertMgr.shareInstance().getTransfertAction(row);

			Object rtrn = "";

			switch (column) {
			case 0:
				rtrn = act.getLocalFile().getAbsolutePath();
				break;
			case 1:
				long length = act.getTotalLength();
				rtrn = IOUtil.getDiskSpaceValue(length);
				break;
			case 2:
				rtrn = (act.getDirection() == FTPTransfertAction.DOWNLOAD) ? "< < ---" : "--- > >";
				break;
			case 3:
				rtrn = act.getFtpPath();
				break;
			case 4:
				if (act.getState() == FTPTransfertAction.IN_PROGRESS) {
					// Speed is bytes moved over whole elapsed seconds: 3,000,000 bytes after 2,500
					// ms gives 3,000,000 / 2 = 1,500,000 per second. In the first second the
					// divisor is 0, the division throws, and the catch leaves the cell empty.
					long time = System.currentTimeMillis() - act.getStartTime();
					long speed = act.getTransfertLength() / (time / 1000);
					rtrn = IOUtil.getDiskSpaceValue(speed) + "/s";
				}
				break;
			case 5:
				// The percentage comes from the two counters, so 250 of 1000 bytes gives 25; a
				// total of 0 throws and leaves the cell empty.
				long progress = (100 * act.getTransfertLength()) / act.getTotalLength();
				rtrn = new Integer((int)progress);
				break;
			case 6:
				rtrn = stateNames[act.getState()];
				break;
			default:
				rtrn = "";
			}

			return rtrn;

		} catch (Throwable th) {
			return "";
		}
	}

}
