package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.util.XMLTV;
import org.galbetec.util.XMLTVChannel;
import org.galbetec.util.XMLTVProgram;

/**
 * TV guide: a line a channel with the programme on now and the next one, read from the guide the
 * database holds. The bouquet switch narrows the list to the channels of the TV box's bouquet
 * (the library's TV channels).
 */
public class ProgTVPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JCheckBox bouquetBox = new JCheckBox("Mon bouquet");

	/**
	 * Every cell is read-only.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Chaîne", "En ce moment", "Ensuite" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public ProgTVPanel() {
		setLayout(new BorderLayout());
		bouquetBox.setOpaque(false);
		bouquetBox.setForeground(Color.white);
		bouquetBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		add(bouquetBox, BorderLayout.NORTH);
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// The table is filled as soon as the panel is built.
		refresh();
	}

	public boolean isBouquetProgram() {
		return bouquetBox.isSelected();
	}

	public void setBouquetProgram(boolean bouquet) {
		bouquetBox.setSelected(bouquet);
		refresh();
	}

	/** The channels shown: those of the bouquet, or every channel of the guide. */
	@SuppressWarnings("unchecked")
	Vector<XMLTVChannel> getShownChannels() {
		XMLTV xmltv = XMLTV.shareInstance();
		if (!isBouquetProgram()) {
			return xmltv.getChannels();
		}
		Vector<String> names = new Vector<String>();
		for (MediaItem tv : MultiMediaManager.shareInstance().getFBTVManager().getMediaItems()) {
			// TV box titles are mapped to guide channel names. Duplicates are dropped, so two box
			// entries for one guide channel give one line.
			String name = XMLTV.getFreeboxChannelToProgChannel(tv.getTitle());
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		// The bouquet is cleared before it is loaded, so it holds only the current channel names.
		xmltv.clearBouquetProg();
		xmltv.loadBouquetProg(names.toArray(new String[names.size()]));
		return xmltv.getCacheProg();
	}

	void refresh() {
		// Each refresh clears the rows and rebuilds the whole list.
		model.setRowCount(0);
		XMLTV xmltv = XMLTV.shareInstance();
		for (XMLTVChannel channel : getShownChannels()) {
			model.addRow(new Object[] { channel.getName(), describe(xmltv.getProgramNow(channel.getName())),
					describe(xmltv.getProgramNext(channel.getName())) });
		}
	}

	private static String describe(XMLTVProgram prog) {
		// "" when there is no programme, otherwise the hours, a space, then the title.
		return prog == null ? "" : prog.getHours() + " " + prog.getTitle();
	}
}
