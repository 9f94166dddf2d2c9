/*
 * Shows the recordings scheduled in the RecorderManager singleton in a table, with buttons to add
 * or remove a recording, open the TV guide, and a checkbox for shutting the computer down after
 * the next recording. The table model keeps no rows of its own: each call reads the manager's
 * record list again, and it repaints when the manager notifies it as an observer. Adding,
 * double-clicking a row, or calling addRecord fills one shared dialog holding a RecordInfoPanel.
 * setModifyRecord tells that panel whether Valider adds a new record or replaces an existing one.
 * doOK checks the record with the manager, updates the list, refreshes the table and saves.
 * Channel strings in records are matched against the FreeBoxTV list that the constructor loads
 * from HPDB.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.galbetec.data.FreeBoxTV;
import org.galbetec.data.MediaItem;
import org.galbetec.database.HPDB;
import org.galbetec.ihm.calendar.DateField;
import org.galbetec.ihm.calendar.HourField;
import org.galbetec.recorder.RecorderManager;
import org.galbetec.recorder.TVRecord;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;

public class RecorderPanel extends JPanel{
	public static final long serialVersionUID = 1;
	/**
	 * Loaded in the constructor and stays null if that read fails; getFreeBoxTV, doOK and the
	 * channel combo model all index into this same vector.
	 */
	Vector<MediaItem> fbtvs;
	JTable recordTable;
	JButton addRecord;
	JButton removeRecord;
	JButton progTVBtn;
	JCheckBox stopComputer;
	
	JDialog infoDial;
	RecordInfoPanel infoPanel;
	
	public RecorderPanel(){
		initComponents();
		try{
			// Runs after initComponents, which works because the table model only reads fbtvs when
			// rows are painted, and the dialog whose combo wraps fbtvs is built lazily on first
			// use.
			fbtvs = HPDB.readMedias(FreeBoxTV.class);
		}catch(Exception e){
			System.out.println("Impossible de lire la liste des FreeBoxTV");
		}
		
	}
	
	protected void initComponents(){
		setLayout(new BorderLayout());
		recordTable = new JTable();
		recordTable.setModel(new RecordTableModel());
		
		recordTable.getTableHeader().setReorderingAllowed(false);
		recordTable.getTableHeader().setResizingAllowed(false);
		// Indices follow columNames in RecordTableModel: 1 channel, 2 day, 3 start, 4 end, 5 type,
		// 6 status; column 0 (file name) takes the remaining width.
		recordTable.getColumnModel().getColumn(1).setMaxWidth(120);
		recordTable.getColumnModel().getColumn(1).setMinWidth(120);
		recordTable.getColumnModel().getColumn(2).setMaxWidth(70);
		recordTable.getColumnModel().getColumn(3).setMaxWidth(50);
		recordTable.getColumnModel().getColumn(4).setMaxWidth(50);
		recordTable.getColumnModel().getColumn(5).setMaxWidth(60);
		recordTable.getColumnModel().getColumn(6).setMaxWidth(80);
				
		add(new JScrollPane(recordTable), BorderLayout.CENTER);
		recordTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// With SINGLE_SELECTION at most one row is selected, so the remove button is
				// enabled exactly when one row is selected.
				removeRecord.setEnabled(recordTable.getSelectedRow() != -1);
			}
		});
		recordTable.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent evt) {
		        if (evt.getClickCount() == 2) {	
		        	// Row index is used directly as an index into the manager's record list, since
		        	// the table has no sorter and rows map one-to-one to that list.
		        	int rowIndex = recordTable.getSelectedRow();
					if(rowIndex != -1){
						TVRecord srecord = RecorderManager.shareInstance().getRecords().get(rowIndex);
						// Builds the dialog if needed before infoPanel is used; passing srecord to
						// setModifyRecord makes Valider replace this record rather than add a
						// second one.
						initInfoDial();
						infoPanel.initialize(srecord.getChannel(), srecord.getStart(), srecord.getStop(), srecord.getPeriodicity());
						infoPanel.setModifyRecord(srecord);
						setInfoPanelVisible();
					}
		        }
			}
			
		});
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5,5));
		panel.setOpaque(false);
		addRecord = new JButton("Programmer Enregistrement");
		if(IOUtil.isWin()) addRecord.setBorderPainted(false);
		
		addRecord.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				initInfoDial();
				infoPanel.init();
				// Clears any record left from an earlier edit so that Valider adds a new entry.
				infoPanel.setModifyRecord(null);
				setInfoPanelVisible();
				
			}
		
		});
		panel.add(addRecord);
		
		removeRecord = new JButton("Supprimer Enregistrement");
		removeRecord.setEnabled(false);
		if(IOUtil.isWin()) removeRecord.setBorderPainted(false);
		
		removeRecord.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
				// Depends on the button being enabled only while a row is selected; the record is
				// removed in memory before saving, so a failed save only prints a message and the
				// removal stays.
				TVRecord record = RecorderManager.shareInstance().getRecords().elementAt(recordTable.getSelectedRow());
				RecorderManager.shareInstance().removeRecord(record);
				RecordTableModel mdl = (RecordTableModel)recordTable.getModel();
				mdl.fireTableDataChanged();
				try{
					RecorderManager.shareInstance().save();
				}catch(Exception ex){
					System.out.println("Unable to write record");
				}
			}
		
		});
		panel.add(removeRecord);
		
		progTVBtn = new JButton();
		progTVBtn.setIcon(new ThemeIcon("guideTV.gif"));
		progTVBtn.setPreferredSize(new Dimension(20, 20));
		if(IOUtil.isWin()){
			progTVBtn.setBorderPainted(false);
			progTVBtn.setOpaque(false);
		}
		progTVBtn.setToolTipText("Guide TV");
		progTVBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ProgTVFrame.showFrame();
			}
		
		});
		
		panel.add(progTVBtn);
		
		stopComputer = new JCheckBox("Arr\u00eater l'ordinateur \u00e0 la fin du prochain enregistrement");
		stopComputer.setOpaque(false);
		stopComputer.setForeground(Color.white);
		stopComputer.setSelected(HPConf.getBool(HPConf.OPTIONS_RECAUTOSTOPCOMPUTER));
		stopComputer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Checking asks for confirmation first; answering no unchecks the box and leaves
				// the stored option untouched, while unchecking stores false with no question.
				if(stopComputer.isSelected()){
					String html = "Vous voulez arr\u00eater l'ordinateur \u00e0 la fin du prochain enregistrement.\n" +
							"Confirmez-vous ?";				
					int answer = JOptionPane.showConfirmDialog(stopComputer, html, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if(answer == JOptionPane.YES_OPTION){ 
						HPConf.set(HPConf.OPTIONS_RECAUTOSTOPCOMPUTER, true);
						HPConf.saveSilently();
					}else stopComputer.setSelected(false);
				}else{
					HPConf.set(HPConf.OPTIONS_RECAUTOSTOPCOMPUTER, false);
					HPConf.saveSilently();
				}
			}
		
		});
		panel.add(stopComputer);
		
		add(panel, BorderLayout.NORTH);
	}//end initComponents
	
	/**
	 * Tries three matches for each FreeBoxTV in list order and returns the first hit, or null if
	 * none match: the guide channel name mapped from the title equals rchannel; the title equals
	 * rchannel; or rchannel, left-padded with zeros to the stored channel's length, equals the
	 * channel number. Example: rchannel "2" against stored "002" pads to "002" and matches.
	 * Padding never shortens, so a longer rchannel is compared as it is.
	 */
	public FreeBoxTV getFreeBoxTV(String rchannel){
		for(int i=0; i<fbtvs.size(); i++){
			FreeBoxTV tv = (FreeBoxTV)fbtvs.get(i);
			String channel = tv.getChannel();
			
			String lrchannel = rchannel;
			String progChannel = XMLTV.getFreeboxChannelToProgChannel(tv.getTitle());
			if(progChannel.equals(rchannel)) return tv;
			if(lrchannel.equals(tv.getTitle())) return tv;
			// pad with leading zeros to match the stored channel number
			while(lrchannel.length() < channel.length()) lrchannel = "0" + lrchannel;
			if(lrchannel.equals(channel)) return tv;
		}
		return null;
	}
	
	/**
	 * Periodicity 0 leaves every weekday box unchecked, and the null modify record makes Valider
	 * add a new entry.
	 */
	public void addRecord(String channelName, String start, String stop){
		initInfoDial();
		infoPanel.initialize(channelName, start, stop, 0);
		infoPanel.setModifyRecord(null);
		setInfoPanelVisible();
	}
	
	/**
	 * Built once and reused for every later add or edit. The parent cast requires this panel to
	 * sit inside a JFrame at the time of the first call, and pack sizes the dialog to the panel's
	 * preferred 400 by 280.
	 */
	private void initInfoDial() {
		if(infoDial == null){
			infoPanel = new RecordInfoPanel();
			
			infoDial = new ModalDialog((JFrame)SwingUtilities.getWindowAncestor(this));
			infoDial.getContentPane().add(infoPanel, BorderLayout.CENTER);
			infoDial.setUndecorated(true);
			infoDial.setResizable(false);
			infoDial.pack();
		}
	}
	
	public void setInfoPanelVisible(){
		initInfoDial();
		// Re-centred over the parent each time it is shown.
		infoDial.setLocationRelativeTo(infoDial.getParent());
		infoDial.setVisible(true);
	}
	
	
	/**
	 * Every getter reads the manager's record list again, so the table reflects the list directly
	 * and needs no copy kept in sync.
	 */
	private class RecordTableModel extends AbstractTableModel implements Observer{ 
		public static final long serialVersionUID = 1;

		public void update(Observable o, Object arg) {
			// invokeLater makes the refresh run on the Swing event thread, whatever thread sent
			// the notification.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTableDataChanged();
				}
			});
		}
		
		String[] columNames = {"Fichier","Cha\u00eene","Jour","D\u00e9but","Fin","Type","Status"};
		
		public RecordTableModel(){
			// Registers with the manager as soon as it is created; each model instance adds
			// another observer.
			RecorderManager.shareInstance().addObserver(this);
		}
		
		public int getColumnCount() {
			return columNames.length;
		}
		
		public String getColumnName(int column) {
			return columNames[column];
		}
		
		public int getRowCount() {
			return RecorderManager.shareInstance().getRecords().size();
		}

		/**
		 * Column 0 is the title with spaces turned into underscores. Column 5 reads "Unique" only
		 * for periodicity 0. Column 6 compares by identity with the manager's current record to
		 * show "En cours".
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			TVRecord record = RecorderManager.shareInstance().getRecords().get(rowIndex);
			String filename =  record.getTitle().replaceAll(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			FreeBoxTV tv = getFreeBoxTV(record.getChannel());
			String rtrn = "";
			
			switch(columnIndex){
				case 0: rtrn = filename; break;
				case 1: rtrn = tv.getTitle(); break;
				case 2: rtrn = record.getDate(); break;
				case 3: rtrn = record.getStartHour(); break;
				case 4: rtrn = record.getStopHour(); break;
				case 5: rtrn = record.getPeriodicity() == 0 ? "Unique" : "P\u00e9riodique"; break;
				case 6: rtrn = RecorderManager.shareInstance().getCurrent() == record ? "En cours" : "En attente"; break;
			}
			return rtrn;
		}
		
	}
	
	/**
	 * Form for one recording, laid out with absolute bounds. initialize or init fills it,
	 * setModifyRecord chooses between add and replace, and doOK applies it.
	 */
	public class RecordInfoPanel extends JPanel{
		public static final long serialVersionUID = 1;
		JButton closeBtn;
		JButton okBtn;
		
		JComboBox channels;
		
		DateField daySelector;
		HourField startSelector;
		HourField stopSelector;
		/**
		 * Display formats come first; the two "r" formats joined give the yyyyMMddHHmm strings
		 * that TVRecord.makeRecord receives. A chosen day at 20:30 becomes the eight date digits
		 * followed by "2030".
		 */
		SimpleDateFormat dformat = new SimpleDateFormat("dd/MM/yyyy"); //$NON-NLS-1$
		SimpleDateFormat hformat = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
		SimpleDateFormat dformatr = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
		SimpleDateFormat hformatr = new SimpleDateFormat("HHmm"); //$NON-NLS-1$
		/**
		 * Index 0 is Monday through 6 Sunday, matching bit i of the periodicity mask.
		 */
		JCheckBox[] dayWeek = new JCheckBox[7];
		
		public RecordInfoPanel(){
			setLayout(new BorderLayout(5, 5));
			setPreferredSize(new Dimension(400, 280));
			setBorder(new LineBorder(Color.black, 1));
			
			JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
			topPanel.setBackground(new Color(145,142,142));
			closeBtn = new JButton();
			closeBtn.setIcon(new ThemeIcon("close.gif"));
			closeBtn.setPreferredSize(new Dimension(20, 20));
			closeBtn.setBorderPainted(false);
			closeBtn.setToolTipText("Fermer");
			topPanel.add(closeBtn);
			
			add(topPanel, BorderLayout.NORTH);
			
			JPanel editPanel = new JPanel();
			// Null layout, so every child below needs explicit bounds to appear at all.
			editPanel.setLayout(null);
			JLabel cl = new JLabel("Cha\u00eene :"); //$NON-NLS-1$
			cl.setBounds(10, 10, 100, 20);
			channels = new JComboBox();
			channels.setBounds(120, 10, 250, 20);
			
			editPanel.add(cl);
			editPanel.add(channels);
			channels.setModel(new FBTVListModel());
			
			JLabel dl = new JLabel("Jour :"); //$NON-NLS-1$
			dl.setBounds(10, 40, 100, 20);
			daySelector = new DateField();
			daySelector.setBounds(120, 40, 85, 20);
			editPanel.add(dl);
			editPanel.add(daySelector);
			
			JLabel bl = new JLabel("Heure de d\u00e9but :"); //$NON-NLS-1$
			bl.setBounds(10, 70, 100, 20);
			startSelector = new HourField();
			if(IOUtil.isWin()) startSelector.setBounds(120, 70, 40, 20);
			else startSelector.setBounds(120, 70, 50, 20);
			
			editPanel.add(bl);
			editPanel.add(startSelector);
			
			JLabel el = new JLabel("Heure de Fin :"); //$NON-NLS-1$
			el.setBounds(10, 100, 100, 20);
			stopSelector = new HourField();
			if(IOUtil.isWin()) stopSelector.setBounds(120, 100, 40, 20);
			else stopSelector.setBounds(120, 100, 50, 20);
			
			editPanel.add(el);
			editPanel.add(stopSelector);
			
			String[] days = {
					"Lundi", "Mardi",      //$NON-NLS-1$ //$NON-NLS-2$
					"Mercredi", "Jeudi",   //$NON-NLS-1$ //$NON-NLS-2$
					"Vendredi", "Samedi",  //$NON-NLS-1$ //$NON-NLS-2$
					"Dimanche"             //$NON-NLS-1$
		    };
			
			JPanel daysPanel = new JPanel(new FlowLayout());
			daysPanel.setBounds(20, 140, 350, 60);
			
			for(int i=0; i<days.length; i++){
				dayWeek[i] = new JCheckBox(days[i]);
				daysPanel.add(dayWeek[i]);
			}
			editPanel.add(daysPanel);
			
			add(editPanel, BorderLayout.CENTER);
			
			
			JPanel cmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
			cmdPanel.setBackground(new Color(145,142,142));
			okBtn = new JButton("Valider"); //$NON-NLS-1$
			okBtn.setPreferredSize(new Dimension(80,20));
			if(IOUtil.isWin()) okBtn.setBorderPainted(false);
			cmdPanel.add(okBtn);
			
			add(cmdPanel, BorderLayout.SOUTH);
			
			closeBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					// Only hides the shared dialog; its fields and modifyRecord keep their values
					// until the next init or initialize call.
					SwingUtilities.getWindowAncestor(closeBtn).setVisible(false);
				}
			});
			
			okBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					doOK();
				}
			});
			
		}
		
		/**
		 * Parses only the first 12 characters of start and stop, so longer strings such as ones
		 * with seconds or a zone suffix still parse as year to minute.
		 */
		SimpleDateFormat datef = new SimpleDateFormat("yyyyMMddHHmm");
		public void initialize(String channel, String start, String stop, int periodicity){
			FreeBoxTV tv = getFreeBoxTV(channel);
			// If no channel matches, getFreeBoxTV gives null, indexOf gives -1, and the combo
			// selection is cleared.
			channels.setSelectedIndex(fbtvs.indexOf(tv));
			try{
				// Each of the three parses fails on its own; a failure prints the trace and leaves
				// that field's previous value.
				String str = start.substring(0,  Math.min(start.length(), 12));
				Date time = datef.parse(str);
				Calendar date = Calendar.getInstance();
				date.setTime(time);
				daySelector.setDate(date);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				String str = start.substring(0,  Math.min(start.length(), 12));
				Date time = datef.parse(str);
				Calendar date = Calendar.getInstance();
				date.setTime(time);
				startSelector.setDate(date);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				String str = stop.substring(0,  Math.min(stop.length(), 12));
				Date time = datef.parse(str);
				Calendar date = Calendar.getInstance();
				date.setTime(time);
				stopSelector.setDate(date);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// one bit per weekday, Monday first
			for(int i=0; i<7; i++){
				// Example: periodicity 5 (binary 101) checks Monday (bit 0) and Wednesday (bit 2).
				int type = 1 << i;
				dayWeek[i].setSelected((type & periodicity) != 0);
			}
		}
		
		private int getRecordPeriodicity(){
			int type = 0;
			// Inverse of the loop in initialize: Monday and Sunday checked give 1 | 64 = 65.
			for(int i=0; i<7; i++) type |= ((dayWeek[i].isSelected() ? 1 : 0) << i);
			return type;
		}
		
		TVRecord modifyRecord = null;
		public void doOK(){
			// The combo model wraps fbtvs in the same order, so the selected index picks the
			// matching FreeBoxTV.
			FreeBoxTV tv = (FreeBoxTV)fbtvs.elementAt(channels.getSelectedIndex());
			Calendar day = daySelector.getDate();
			Calendar bhour = daySelector.getDate();
			Calendar ehour = daySelector.getDate();
			// Start is the selected day's date digits followed by the start field's hour and
			// minute.
			String startDate = dformatr.format(day.getTime())+hformatr.format(startSelector.getDate().getTime());
			String stopdate ="";
			if(bhour.after(ehour)){
				day.add(Calendar.DAY_OF_MONTH, 1);
				stopdate = dformatr.format(day.getTime())+hformatr.format(stopSelector.getDate().getTime());
			}
			else{
				stopdate = dformatr.format(day.getTime())+hformatr.format(stopSelector.getDate().getTime());
			}
			// Created with periodicity 0, then given the mask built from the weekday boxes.
			TVRecord record = TVRecord.makeRecord(tv.getChannel(), startDate, stopdate, 0);
			record.setPeriodicity(getRecordPeriodicity());

			// The manager gets both the new record and the one being edited. The old record is
			// removed only after this check passes, so a refused edit keeps the original.
			if(RecorderManager.shareInstance().canAddRecord(record, modifyRecord)){
				if(modifyRecord != null){
					RecorderManager.shareInstance().removeRecord(modifyRecord);
					modifyRecord = null;
				}
				// A one-shot record whose start time has already passed is started at once and
				// appended straight to the list, skipping addRecord; periodic or future records go
				// through addRecord.
				if(record.getPeriodicity() == 0
				&& record.getStartDate().before(new Date())){
					record.guessTitle(RecorderManager.shareInstance().getFreeBoxTV(record));
					RecorderManager.shareInstance().startRecord(record);
					RecorderManager.shareInstance().getRecords().add(record);
				}else
					RecorderManager.shareInstance().addRecord(record);
				
				
				// The table is refreshed before saving; a failed save only prints, and the dialog
				// closes only on success, staying open with a warning when the record is refused.
				RecordTableModel mdl = (RecordTableModel)recordTable.getModel();
				mdl.fireTableDataChanged();
				
				try{
					RecorderManager.shareInstance().save();
				}catch(Exception e){
					System.out.println("Unable to write record");
				}
				
				SwingUtilities.getWindowAncestor(closeBtn).setVisible(false);
			}else
				JOptionPane.showMessageDialog(this, "Impossible d'ajouter la programation.\n" +
						"Un autre enregistrement est pr\u00e9vue sur la m\u00eame p\u00e9riode.", 
						"Alerte", JOptionPane.WARNING_MESSAGE);
			
		}
		
		/**
		 * Defaults: day and start are now, stop is one hour later (a 20:15 start gives 21:15), and
		 * no weekday is checked.
		 */
		public void init(){
			Calendar date = Calendar.getInstance();
			startSelector.setDate(date);
			daySelector.setDate(date);
			date.add(Calendar.HOUR_OF_DAY, 1);
			stopSelector.setDate(date);
			for(int i=0; i<7; i++) dayWeek[i].setSelected(false);	
		}
		
		public class FBTVListModel extends DefaultComboBoxModel{
			public static final long serialVersionUID = 1;
			public FBTVListModel(){
				super(fbtvs);
			}
			/**
			 * Leading zeros are stripped for display only, so channel "002" titled X shows as "2 -
			 * X"; the FreeBoxTV in the list is unchanged.
			 */
			public Object getElementAt(int index) {
				FreeBoxTV tv = (FreeBoxTV)super.getElementAt(index);
				String channel = tv.getChannel();
				while(channel.startsWith("0")) channel = channel.substring(1);
				return channel+" - "+tv.getTitle();
			}
		}

		/**
		 * Null makes doOK add a new record; a non-null record is removed and replaced once doOK's
		 * check passes.
		 */
		public void setModifyRecord(TVRecord modifyRecord) {
			this.modifyRecord = modifyRecord;
		}
	}
	
	
}
