/*
 * Finds this machine's address and MAC. When FreeConsoleLogin is identified and the address starts
 * with 192.168, it loads a RouterConfig and checks five things: the router and DHCP are on, the
 * player address matches this host, TCP 8080 and UDP 1234 are forwarded to this host, and a
 * permanent lease binds this host's MAC when its address lies in the DHCP range. Each result goes
 * to a label and to ReportPanel. Missing items are added to the in-memory config and listed in a
 * confirmation dialog; on yes the config is saved and updateContents runs again to show the new
 * state. doNext always passes.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.Dimension;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.galbetec.ihm.configtest.FreeConsoleLogin;
import org.galbetec.ihm.configtest.RouterConfig;
import org.galbetec.util.IOUtil;
import org.galbetec.util.system.AddressMACInfo;

public class RouterPanel extends WizardPanel {
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel DHCPActivated;
	private JLabel macAddress;
	private JLabel jLabel6;
	private JLabel portRedirect;
	private JLabel ipFreeplayer;
	private JLabel routerActivated;
	private JLabel ipLocal;

	/**
	* Main method to display this JPanel inside a new JFrame.
	*/
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new RouterPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public RouterPanel() {
		super();
		initGUI();
	}
	
	private void initGUI() {
		try {
			setPreferredSize(new Dimension(500, 175));
			setLayout(null);
			{
				jLabel1 = new JLabel();
				add(jLabel1);
				jLabel1.setText("IP de la machine:");
				
				if (IOUtil.isWin ()) {
					jLabel1.setBounds(12, 12, 96, 18);
				} else {
					jLabel1.setBounds(12, 12, 110, 18);
				}
			}
			{
				jLabel2 = new JLabel();
				add(jLabel2);
				jLabel2.setText("Routeur activé:");
				
				if (IOUtil.isWin ()) {	
					// The Windows branch sets a height of 20 and then setSize overrides it to 18.
					jLabel2.setBounds(12, 36, 79, 20);
					jLabel2.setSize(79, 18);
				} else {
					jLabel2.setBounds(12, 36, 110, 18);
					jLabel2.setSize(110, 18);
				}
			}
			{
				jLabel3 = new JLabel();
				add(jLabel3);
				jLabel3.setText("DHCP activé:");
				
				if (IOUtil.isWin ()) {	
					jLabel3.setBounds(12, 62, 69, 18);
					jLabel3.setSize(69, 18);
				} else {
					jLabel3.setBounds(12, 62, 90, 18);
					jLabel3.setSize(90, 18);
				}
			}
			{
				jLabel4 = new JLabel();
				add(jLabel4);
				jLabel4.setText("Redirection des ports:");
				
				if (IOUtil.isWin ()) {
					jLabel4.setBounds(12, 118, 120, 16);
					jLabel4.setSize(120, 18);
				} else {
					jLabel4.setBounds(12, 118, 140, 16);
					jLabel4.setSize(140, 18);
				}
			}
			{
				jLabel5 = new JLabel();
				add(jLabel5);
				jLabel5.setText("IP FreePlayer:");
				if (IOUtil.isWin ()) {
					jLabel5.setBounds(12, 90, 70, 16);
					jLabel5.setSize(70, 18);
				} else {
					jLabel5.setBounds(12, 90, 90, 16);
					jLabel5.setSize(90, 18);
				}
			}
			{
				// The labels in the x 161 column hold results and show placeholder text until
				// updateContents fills them.
				ipLocal = new JLabel();
				add(ipLocal);
				ipLocal.setBounds(161, 12, 148, 18);
				ipLocal.setText("ipLocal");
			}
			{
				routerActivated = new JLabel();
				add(routerActivated);
				routerActivated.setText("routeurActivated");
				routerActivated.setBounds(161, 36, 150, 18);
			}
			{
				DHCPActivated = new JLabel();
				add(DHCPActivated);
				DHCPActivated.setText("DHCPActivated");
				DHCPActivated.setBounds(161, 63, 150, 18);
			}
			{
				ipFreeplayer = new JLabel();
				add(ipFreeplayer);
				ipFreeplayer.setText("ipFreeplayer");
				ipFreeplayer.setBounds(161, 91, 150, 20);
			}
			{
				portRedirect = new JLabel();
				add(portRedirect);
				portRedirect.setText("portRedirect");
				portRedirect.setBounds(161, 119, 150, 18);
			}
			{
				jLabel6 = new JLabel();
				add(jLabel6);
				jLabel6.setText("Adresse MAC:");
				jLabel6.setBounds(12, 142, 96, 18);
			}
			{
				macAddress = new JLabel();
				add(macAddress);
				macAddress.setText("macAddress");
				macAddress.setBounds(161, 143, 300, 18);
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
		return "Configuration Réseau";
	}

	/**
	 * Returns the first address of the local host name whose first two bytes are 192 and 168,
	 * falling back to InetAddress.getLocalHost(); the & 0xFF turns the signed byte -64 back into
	 * 192.
	 */
	private InetAddress getLocalFreeBox() throws UnknownHostException {
		
		InetAddress[] addrs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
		
		for (int i=0; addrs!=null && i<addrs.length; i++) {
			if ((addrs[i].getAddress()[0] & 0xFF) == 192 && (addrs[i].getAddress()[1] & 0xFF) == 168)
				return addrs[i];
		}
		
		return InetAddress.getLocalHost();
	}
	
	@Override
	public boolean updateContents() {

		try {
			
			InetAddress local = getLocalFreeBox();
			
			int localIP4 = local.getAddress()[3] & 0xFF;
			ipLocal.setText((local.getAddress()[0] & 0xFF)+"."+(local.getAddress()[1] & 0xFF)+"."+(local.getAddress()[2] & 0xFF)+"."+(local.getAddress()[3] & 0xFF));

			ReportPanel.addReportHtml("<br><b>IP de la machine:</b> "+(local.getAddress()[0] & 0xFF)+"."+(local.getAddress()[1] & 0xFF)+"."+(local.getAddress()[2] & 0xFF)+"."+(local.getAddress()[3] & 0xFF));

			
			// Lower-casing and turning dashes into colons makes a MAC such as 00-1A-2B-... read
			// 00:1a:2b:..., the form compared against lease MAC strings below.
			String macAddressStr = AddressMACInfo.getMacAddress().toLowerCase().replace('-', ':');
			macAddress.setText(macAddressStr);

			// When the user is not identified or the address is not 192.168.x.x, router checks are
			// skipped, the labels read "Non testé", and true is returned so the step is not
			// blocked.
			if(!FreeConsoleLogin.shareInstance().isIdentified() || (local.getAddress()[0] & 0xFF) != 192 || (local.getAddress()[1] & 0xFF) != 168){

				ReportPanel.addReportHtml("<br><b>Config Routeur non testée</b>");

				routerActivated.setText("Non testé");
				DHCPActivated.setText("Non testé");
				ipFreeplayer.setText("Non testé");
				portRedirect.setText("Non testé");
				return true;

			} else {

				RouterConfig config = new RouterConfig();

				// A failure to load the config is reported but still returns true, so the user can
				// go on.
				try {
					config.load(FreeConsoleLogin.shareInstance());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Impossible de recupérer la configuration routeur.");
					ReportPanel.addReportHtml("<br><b>Erreur: Config Routeur non testée</b>");
					routerActivated.setText(">Erreur: Non testé");
					DHCPActivated.setText(">Erreur: Non testé");
					ipFreeplayer.setText(">Erreur: Non testé");
					portRedirect.setText(">Erreur:Non testé");
					e.printStackTrace();
					return true;
				}

				routerActivated.setText("<html>"+ (config.isActivated() ? "<b>OUI</b>" : "<b>NON</b>" )+"</html>");
				ReportPanel.addReportHtml("<br><b>Routeur activé:</b> " + (config.isActivated() ? "<b>OUI</b>" : "<b>NON</b>" ));
				
				// With the router off, the remaining labels are cleared and no changes are
				// proposed.
				if(!config.isActivated()) {
					DHCPActivated.setText("");
					ipFreeplayer.setText("");
					portRedirect.setText("");
					return true;
				}

				DHCPActivated.setText("<html>"+ (config.isDHCPActivated() ? "<b>OUI</b>" : "<b>NON</b>")+"</html>");
				ReportPanel.addReportHtml("<br><b>DHCP activé:</b> " + (config.isDHCPActivated() ? "<b>OUI</b>" : "<b>NON</b>"));
				
				boolean ipfp = config.getFreeplayerIp4() == localIP4;
				String ipfpstr = "192.168."+config.getLanPrefix()+"."+config.getFreeplayerIp4();
				ipFreeplayer.setText("<html>"+(ipfp ? "<font color=\"#00FF00\">"+ipfpstr+"</font>" : "<font color=\"#FF0000\">"+ipfpstr+"</font>")+"</html>");
				ReportPanel.addReportHtml("<br><b>IP FreePlayer :</b> " + (ipfp ? "<font color=\"#00FF00\">"+ipfpstr+"</font>" : "<font color=\"#FF0000\">"+ipfpstr+"</font>"));

				boolean fpport = false;
				boolean vlcport = false;
				boolean permanent = false;
				
				// A range redirect counts when its inclusive source range covers the port, so a
				// TCP range of 8000 to 8100 aimed at this host satisfies 8080; single redirects
				// below need the same port on both ends.
				for(RouterConfig.MultiPortRedirect mpr : config.getMultiPortRedirect())
				{
					if(mpr.getStartSrcPort() <= 8080 && mpr.getEndSrcPort() >= 8080 && mpr.getDestIp4() == localIP4 && mpr.getProtocol().equals("tcp")) fpport = true;
					if(mpr.getStartSrcPort() <= 1234 && mpr.getEndSrcPort() >= 1234 && mpr.getDestIp4() == localIP4 && mpr.getProtocol().equals("udp")) vlcport = true;
				}
				
				for(RouterConfig.PortRedirect pr : config.getPortRedirect())
				{
					if(pr.getSrcPort() == 8080 && pr.getDestPort() == 8080 && pr.getDestIp4() == localIP4 && pr.getProtocol().equals("tcp")) fpport = true;
					if(pr.getSrcPort() == 1234 && pr.getDestPort() == 1234 && pr.getDestIp4() == localIP4 && pr.getProtocol().equals("udp")) vlcport = true;
				}
				
				portRedirect.setText("<html>"+(fpport && vlcport ? "<font color=\"#00FF00\">OK</font>" : "<font color=\"#FF0000\">KO</font>")+"</html>");
				ReportPanel.addReportHtml("<br><b>Redirections des ports :</b> "+ (fpport && vlcport ? "<font color=\"#00FF00\">OK</font>" : "<font color=\"#FF0000\">KO</font>"));
				
				// A host outside the DHCP range needs no lease: with a range of 2 to 50 and a host
				// octet of 100, permanent becomes true.
				if(localIP4 < config.getStartdDHCPIp4() || localIP4 > config.getEndDHCPIp4()){
					
					permanent = true;
					macAddress.setText("<html>Pas besoin d'affecter les Baux permanents pour "+ipLocal.getText()+"</html>");
					ReportPanel.addReportHtml("<br><b>Baux Permanents :</b> Pas besoin d'affecter" +
							"pour "+ipLocal.getText());
					
				} else {
				
					// A lease matches only when both the last octet and the normalized MAC string
					// are equal.
					for(RouterConfig.PermanentLeases pl : config.getPermanentLeases())
					{
						if(pl.getIp4() == localIP4 && macAddressStr.equals(pl.getMacAddress())) permanent = true;
					}

					macAddress.setText("<html>"+macAddressStr+" " + (permanent ? "<font color=\"#00FF00\">Affecté</font>" : "<font color=\"#FF0000\">Non affecté</font>") + " à " + ipLocal.getText());
					ReportPanel.addReportHtml("<br><b>Baux Permanents :</b> "+macAddressStr+" " + (permanent ? "<font color=\"#00FF00\">Affecté</font>" : "<font color=\"#FF0000\">Non affecté</font>") + " à " + ipLocal.getText());
					
				}
				
				// When every check passes, true is returned without any dialog.
				if(ipfp && fpport && vlcport && permanent) return true;
				
				// Each missing item changes the config in memory and adds a line to the message;
				// nothing reaches the router until save.
				String majStr = "";
				
				if(!ipfp) {
					config.setFreeplayerIp4(localIP4);
					majStr += "\nMise à jour de l'adresse IP FreePlayer : 192.168."+config.getLanPrefix()+"."+localIP4;
				}

				if(!fpport) {
					config.addPortRedirect(8080, "tcp", localIP4, 8080);
					majStr += "\nRedirection du port 8080 en TCP vers 192.168."+config.getLanPrefix()+"."+localIP4;
				}

				if(!vlcport) {
					config.addPortRedirect(1234, "udp", localIP4, 1234);
					majStr += "\nRedirection du port 1234 en UDP vers 192.168."+config.getLanPrefix()+"."+localIP4;
				}

				// On macOS no lease is added even when one is missing, and the DHCP range is
				// checked again before adding.
				if(!IOUtil.isMac () && !permanent && config.getStartdDHCPIp4() <= localIP4 && config.getEndDHCPIp4() >= localIP4) {
					config.addPermanentLeases(localIP4, macAddressStr);
					majStr += "\nAssociation de 192.168."+config.getLanPrefix()+"."+localIP4+" à la MAC adresse "+macAddressStr;
				}

				 majStr = "HomePlayer va effectuer les modifications suivantes:\n"+majStr+"\n\nVoulez-les vous continuer ?";

				 // Answering no or closing the dialog falls through to return true, and the local
				 // config with its pending changes is dropped.
				 int result = JOptionPane.showConfirmDialog(this, majStr, "Mise à jour configuration routeur", JOptionPane.YES_NO_OPTION);

				 if(result == JOptionPane.YES_OPTION) {
					try {
						ReportPanel.addReportHtml("<br><b>Mise à jour configuration routeur</b>");
						config.save(FreeConsoleLogin.shareInstance());
						JOptionPane.showMessageDialog(this, "La configuration routeur a été modifiée.\nVeuillez redémarrer votre FreeBox ADSL.");
						// Each accepted save leads to a full new check with fresh report lines; if
						// the router still fails a check, the user is prompted again.
						return updateContents();
					} catch (IOException e) {
						JOptionPane.showMessageDialog(this, "Impossible de modifier la configuration routeur.");
						ReportPanel.addReportHtml("<br><b>Erreur: Mise à jour configuration routeur échouée</b>");
						e.printStackTrace();
						return false;
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}	
		return true;
	}

	public static Object getGUIBuilderInstance() {
		return new RouterPanel(Boolean.FALSE);
	}
	/** Constructor used by the GUI builder; does not build the GUI */
	public RouterPanel(Boolean initGUI) {
	}
}
