/*
 * Builds a fixed-layout form with a notice, an identifier field and a masked password field, and
 * on advancing tries to log in through the shared FreeConsoleLogin instance with the typed values.
 * An empty identifier lets the step pass without any login attempt. A rejected login or an
 * IOException shows a dialog and returns false, so the step is refused. updateContents does no
 * work and always returns false.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.galbetec.ihm.configtest.FreeConsoleLogin;
import org.galbetec.util.IOUtil;

public class LoginPanel extends WizardPanel {
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JTextField password;
	private JTextField identifiant;

	/**
	 * Main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new LoginPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public LoginPanel() {
		super();
		initGUI();
	}
	
	private void initGUI() {
		try {
			setPreferredSize(new Dimension(500, 175));
			// With a null layout nothing is placed automatically, so every component below needs
			// explicit bounds; the 500x175 preferred size is what pack() in main sizes the frame
			// to.
			setLayout(null);
			{
				jLabel1 = new JLabel();
				add(jLabel1);
				jLabel1.setText("<html>Afin d'analyser les informations sur votre connexion." +
						"<br>Veuillez saisir vos identifiant/mot de passe." +
						"<br>En aucun cas, ces informations seront stockées ou communiquées." +
						"<br><b>Si vous ne saisissez pas d'identifiant, le test de la configuration ne sera pas effectuée</b>.</html>");
				jLabel1.setBounds(17, 5, 471, 85);
			}
			{
				jLabel2 = new JLabel();
				add(jLabel2);
				jLabel2.setText("Identifiant:");
				// Label widths and field x-positions depend on IOUtil.isWin(): fields start at x
				// 98 on Windows and at x 110 elsewhere, which keeps them clear of the wider
				// non-Windows labels (x 17 plus width 80 ends at 97).
				if (IOUtil.isWin ()) {
					jLabel2.setBounds(17, 100, 57, 16);
				} else {
					jLabel2.setBounds(17, 100, 80, 16);
				}
			}
			{
				jLabel3 = new JLabel();
				add(jLabel3);
				jLabel3.setText("Mot de passe:");
				if (IOUtil.isWin ()) {
					jLabel3.setBounds(17, 130, 73, 16);
				} else {
					jLabel3.setBounds(17, 130, 90, 16);
				}
			}
			{
				identifiant = new JTextField();
				add(getIdentifiant());
				if (IOUtil.isWin ()) {
					identifiant.setBounds(98, 96, 174, 22);
				} else {
					identifiant.setBounds(110, 100, 174, 22);
				}
			}
			{
				// The field is declared as JTextField but built as a JPasswordField, so typed
				// characters are masked while getPassword still returns it through the JTextField
				// type.
				password = new JPasswordField();
				add(getPassword());
				if (IOUtil.isWin ()) {
					password.setBounds(98, 127, 174, 22);
				} else {
					password.setBounds(110, 127, 174, 22);
				}
			}
		} catch (Exception e) {
		    	e.printStackTrace();
		}
	}

	public JTextField getIdentifiant() {
		return identifiant;
	}

	public JTextField getPassword() {
		return password;
	}

	@Override
	public boolean doNext() {
		
		try {
			
			// Only an exactly empty identifier skips the login; an identifier made of spaces is
			// still sent to login.
			if(getIdentifiant().getText().equals("")) return true;
			if(FreeConsoleLogin.shareInstance().login(getIdentifiant().getText(), getPassword().getText())){
				return true;
			}
			JOptionPane.showMessageDialog(this, "Impossible de se connecter\nIdentifiant/mot de passe incorrects.");
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Impossible de se connecter.");
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String getTitle() {
		return "Identifiant Connection ADSL";
	}

	@Override
	public boolean updateContents() {
		return false;
	}

	public static Object getGUIBuilderInstance() {
		return new LoginPanel(Boolean.FALSE);
	}
	/** Constructor used by the GUI builder; does not build the GUI */
	public LoginPanel(Boolean initGUI) {
	}
}
