package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class WaitDialog extends ModalDialog {

	public final static long serialVersionUID = 1L;

	static WaitDialog instance = null;
	
	public static void show(Component owner, String message, Runnable work){
		show(owner, message, work, false);
	}

	public static JFrame frame = null;
	
	public static boolean show(Component owner, String message, Runnable work, boolean cancelMode){
        // With no owner, an iconified placeholder frame is created to parent the dialog. It is
        // hidden when the work ends.
        frame = null;
		if(owner == null){
			frame = new JFrame();
			frame.setState(Frame.ICONIFIED);
			frame.setTitle("HomePlayer");
	        frame.setIconImage( (new ImageIcon(WaitDialog.class.getResource("/org/galbetec/ihm/images/homeplayer.gif"))).getImage());
	        frame.pack();
	        frame.setLocationRelativeTo( null );
	        frame.setVisible(true);
	        owner = frame;
		}
		
		RootPaneContainer frame = (RootPaneContainer)SwingUtilities.getRoot(owner);
		frame.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	if(SwingUtilities.getRoot(owner) instanceof JFrame)
    		instance = new WaitDialog((JFrame)SwingUtilities.getRoot(owner), message, work, cancelMode);
    	else
    		instance = new WaitDialog((JDialog)SwingUtilities.getRoot(owner), message, work, cancelMode);
		// The dialog is modal, so this call blocks until the worker disposes it. The cursor is
		// therefore restored only after the work has finished or been cancelled.
		instance.show();
		frame.getRootPane().setCursor(Cursor.getDefaultCursor());
		
		// This returns true only if the user cancelled.
		return instance.worker.stopping();
	}

	public static void updateText(final String text){
		if(instance != null){
			// On informe le thread
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					instance.lblMessage.setText(text);
				}
			});
		}
	}

	public static void updateCounter(final String text, final long elapse, final int count, final int totalCount){
		updateCounter(text, elapse, count, totalCount, "");
	}
	
	public static void updateCounter(final String text, final long elapse, final int count, final int totalCount, final String unit){
		// Label updates are throttled: at most one per elapse milliseconds since the last refresh.
		if(instance != null && System.currentTimeMillis() - instance.lastTime > elapse){
			// On informe le thread
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					long procTime = System.currentTimeMillis() - instance.startTime;
					// The remaining time is the average time per item multiplied by the items
					// left. For example, 10000 ms for 4 of 10 items gives 15000 ms, which is
					// displayed as 15 secs. A count of 0 gives a double division by zero and an
					// undefined estimate.
					long restTime = (long)((double)procTime / count * (totalCount - count));
					long minutes = restTime / 60000;
					long seconds = (restTime - minutes * 60000) / 1000;
					String ltext = "";
					// A total of -1 means the total is unknown, so only the count is shown.
					if(totalCount == -1)
						ltext = "<html><p align=left>" + text + "<br>" + count + "</p></html>";
					else
						ltext = "<html><p align=left>" + text + "<br>" + count + "/" + totalCount + " " + unit + "  Temps restants : " + ( minutes > 0 ? minutes + " mins " : "") + seconds + " secs" + "</p></html>";
					instance.lblMessage.setText(ltext);
					
					instance.lastTime = System.currentTimeMillis();
				}
			});
		}
	}
	
	/**
	 * Component de label
	 */
	private JLabel lblMessage = new JLabel(){
		
		public final static long serialVersionUID = 1L;
		
		public Insets getInsets(){
			return new Insets(20, 20, 20, 20);
		}
	};

	/**
	 * Contient le temps de démarrage du processus
	 */
	private long startTime = 0;
	
	/**
	 * Contient le dernier temps de déclenchement du compteur
	 */
	private long lastTime = 0;

	/**
	 * Le traitement lourd à effectuer
	 */
	private Runnable  workToDo = null;

	boolean cancelMode;
	
	JButton cancelBtn;
	
	/**
	 * Le thread responsable du traitement
	 */
	WorkerThread worker;
	
	/**
	 * Constructeur de la boite.
	 * @param owner Frame parente
	 * @param message Le message à afficher
	 * @param work Un Runnable contenant le traitement à effectuer
	 * @param cancelMode Est à true si on veut afficher un bouton "Annuler" 
	 */
	public WaitDialog(JFrame owner, String message, Runnable work, boolean cancelMode) {
		super(owner);
		initialize(message, work, cancelMode);
	}

	/**
	 * Constructeur de la boite.
	 * @param owner Dialog parente
	 * @param message Le message à afficher
	 * @param work Un Runnable contenant le traitement à effectuer
	 * @param cancelMode Est à true si on veut afficher un bouton "Annuler" 
	 */
	public WaitDialog(JDialog owner, String message, Runnable work, boolean cancelMode) {
		super(owner);
		initialize(message, work, cancelMode);
	}

	/**
	 * Initialisation de la boite.
	 * @param message Le message à afficher
	 * @param work Un Runnable contenant le traitement à effectuer
	 * @param cancelMode Est à true si on veut afficher un bouton "Annuler" 
	 */
	private void initialize(String message, Runnable work, boolean cancelMode) {
		lblMessage.setText(message);
		workToDo = work;
		addWindowListener(new WindowListener());
		this.cancelMode = cancelMode;
		initGui();
		
		worker = new WorkerThread(this.workToDo);
	}
	
	/**
	 * Initialisation des composants graphiques.
	 */
	private void initGui(){
		// Contient les composants graphiques
		JPanel contentPane = new JPanel() {
			
			public final static long serialVersionUID = 1L;
			
			public Insets getInsets(){
				return new Insets(10, 10, 10, 10);
			}
		};
		contentPane.setLayout(new BorderLayout(10, 10));
		setContentPane(contentPane);
		setResizable(false);
		setUndecorated(true);
		setModal(true);

		lblMessage.setHorizontalAlignment(SwingConstants.LEFT);
		
		contentPane.setLayout(new BorderLayout());
		contentPane.add(lblMessage, BorderLayout.CENTER);

		contentPane.setBorder(BorderFactory.createRaisedBevelBorder());
		
		if(cancelMode){
		    cancelBtn = new JButton("Annuler");
			cancelBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					worker.gentleStop(true, -1);
				}
			});
			//
			// Ajout du bouton dans un conteneur
		    JPanel btnPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		    btnPane.add(cancelBtn);
		    contentPane.add(btnPane, BorderLayout.SOUTH);
		    // The height grows by the height of the button row when the Annuler button is present.
		    setSize(300, 90 + btnPane.getPreferredSize().height);
		} else {
			setSize(300, 90);
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * Lancement de la boite et du thread
	 */
	public void show(){
		Component owner = getOwner();
		Dimension d = owner.getSize();
		Point p = owner.getLocation();
		
		// An owner with zero size, such as the iconified placeholder frame, is centred on the
		// screen instead.
		if(d.width == 0)
			d.width = Toolkit.getDefaultToolkit().getScreenSize().width;
		if(d.height == 0)
			d.height = Toolkit.getDefaultToolkit().getScreenSize().height;
		setLocation( ( (d.width - getWidth()) / 2) + p.x, 
				   ( (d.height - getHeight()) / 2) + p.y);
		
		super.show();
	}
	
	/**
	 * WindowListener citée dans le code pour lancer le traitement.
	 */
	private class WindowListener extends WindowAdapter {
		public void windowOpened(WindowEvent event) {
			// The work starts only once the window is opened. Starting it earlier could let it
			// finish and dispose the dialog before the modal show was entered.
			worker.start();
		}
	}

	/**
	 * Thread principal contenant le traitement lourd. 
	 */
	private class WorkerThread extends Thread {

		/**
		 * Le traitement à effectuer
		 */
		 private Runnable  workToDo;

		/**
		 * Constructeur
		 * @param workToDo Le traitement à effectuer
		 */
		public WorkerThread(Runnable workToDo) {
			this.workToDo = workToDo;
		}
		
		/**
		 * Lancement du traitement
		 */
		public void run() {
			// Action
			startTime = System.currentTimeMillis();
			lastTime = startTime;
			// If the work throws, the dialog is still disposed, so the modal show returns.
			try {
				workToDo.run();
			} finally {
			// On informe le thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(frame != null)
						frame.setVisible(false);
					WaitDialog.this.dispose();
				}
			});
			}
		}
		
		private volatile boolean pleaseStop = false;
		/**
		 * Stopping is cooperative. This sets the flag, optionally interrupts the thread, and
		 * closes the dialog without waiting for the work to end. A negative timeout skips the
		 * join.
		 */
		public void gentleStop(boolean interrupt, long timeout) {
		    if (!isAlive())
		    	return;
		    synchronized (this) {
		    	pleaseStop = true;
		    }
		    if (interrupt)
		    	interrupt();
		    if (timeout >= 0) {
		        try {
		        	join(timeout);
		        }
		        catch (InterruptedException e) { }
		    }
			// On informe le thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(frame != null)
						frame.setVisible(false);
					WaitDialog.this.dispose();
				}
			});		    
		}
		
		public void start() {
		    super.start();
		}

		/**
		 * This is read after the dialog closes to tell a cancellation apart from a normal end.
		 */
		public final synchronized boolean stopping(){
			return pleaseStop;
		}
	}
}
