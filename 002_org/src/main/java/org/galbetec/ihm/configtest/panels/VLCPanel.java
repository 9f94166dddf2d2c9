/*
 * Checks the media player and web setup as one wizard step, writing each result to a label and to
 * ReportPanel's HTML report. updateContents starts the player through VLCControl and shows its
 * version. It then reports the executable path and the computed command options, and probes the
 * player's local HTTP status page before killing it. Next, regardless of that outcome, it reads
 * the application's own local version page. Last, it tries to download a remote playlist.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.galbetec.HomePlayer;
import org.galbetec.tsbrowser.URLContent;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StringUtil;
import org.galbetec.util.VLCControl;

public class VLCPanel extends WizardPanel {

	public VLCPanel() {
		super();
		initGUI();
	}

	/**
	 * Main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		// updateContents is never called here, so the labels keep their placeholder texts.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new VLCPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	
	private JLabel jLabel1;

	private JLabel jLabel2;

	private JLabel jLabel3;

	private JLabel jLabel4;
	
	private JLabel playlistMP;
	
	private JLabel httpFP;

	private JLabel httpAccess;

	private JLabel vlcVersion;

	private void initGUI() {
		try {
			// Null layout with absolute bounds. Value labels start at x=117 on Windows and x=140
			// elsewhere, so they clear the wider captions used on other systems.
			setPreferredSize(new Dimension(500, 175));
			setLayout(null);
			{
				jLabel1 = new JLabel();
				add(jLabel1);
				jLabel1.setText("VLC version:");
				if(IOUtil.isWin()) {
					jLabel1.setBounds(12, 21, 75, 18);
					jLabel1.setSize(75, 18);
				} else {
					jLabel1.setBounds(12, 21, 95, 18);					
					jLabel1.setSize(95, 18);
				}
			}
			{
				jLabel2 = new JLabel();
				add(jLabel2);
				jLabel2.setText("HTTP VLC:");
				if(IOUtil.isWin()) {
					jLabel2.setBounds(12, 49, 89, 18);
				} else {
					jLabel2.setBounds(12, 49, 110, 18);
				}
			}
			{
				vlcVersion = new JLabel();
				add(vlcVersion);
				vlcVersion.setText("vlcVersion");
				if(IOUtil.isWin()) {
					vlcVersion.setBounds(117, 21, 300, 18);
				} else {
					vlcVersion.setBounds(140, 21, 310, 18);
				}
			}
			{
				httpAccess = new JLabel();
				add(httpAccess);
				httpAccess.setText("httpAccess");
				if(IOUtil.isWin()) {
					httpAccess.setBounds(117, 49, 300, 18);
				} else {
					httpAccess.setBounds(140, 49, 300, 18);
				}
			}
			{
				jLabel3 = new JLabel();
				add(jLabel3);
				jLabel3.setText("HTTP FreePlayer:");
				if(IOUtil.isWin()) {
					jLabel3.setBounds(12, 80, 93, 18);
				} else {
					jLabel3.setBounds(12, 80, 113, 18);
				}
			}
			{
				httpFP = new JLabel();
				add(httpFP);
				httpFP.setText("httpFP");
				if(IOUtil.isWin()) {
					httpFP.setBounds(117, 80, 300, 18);
				} else {
					httpFP.setBounds(140, 80, 330, 18);
				}
			}
			{
				// On non-Windows systems this caption gets a 330-pixel width, which overlaps the
				// value column at x=140.
				jLabel4 = new JLabel();
				add(jLabel4);
				jLabel4.setText("Playlist Multiposte:");
				if(IOUtil.isWin()) {
					jLabel4.setBounds(12, 110, 109, 16);
					jLabel4.setSize(109, 18);
				} else {
					jLabel4.setBounds(12, 110, 330, 16);
					jLabel4.setSize(330, 18);
				}
			}
			{
				playlistMP = new JLabel();
				add(playlistMP);
				playlistMP.setText("");
				if(IOUtil.isWin()) {
					playlistMP.setBounds(117, 110, 300, 18);
				} else {
					playlistMP.setBounds(140, 110, 330, 18);
				}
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
		return "Configuration VLC/FreePlayer";
	}

	@Override
	public boolean updateContents() {
		// VLCControl is a shared instance, and ensureVLCStarted is called before any version or
		// HTTP query. The two VLCControl exceptions caught below each replace the version row with
		// an error message.
		VLCControl control = VLCControl.shareInstance();
		try {
			control.ensureVLCStarted();
			vlcVersion.setText(control.getVlcVersion());
			ReportPanel.addReportHtml("<br><b>VLC version:</b> "+control.getVlcVersion());
			ReportPanel.addReportHtml("<br><b>VLC path:</b> "+control.getVLCExeFile().getAbsolutePath());
			// The options are only built so the report can show them; they are not passed to the
			// player here. The "--extraintf=http " token is removed, trailing space included, so
			// it must appear in exactly that form to be stripped.
			String optionsPattern = HPConf.getString(HPConf.VLC_CMD_OPTION);
			String optionsCmd = StringUtil.applyConfig(optionsPattern, "VLC3");
			optionsCmd = StringUtil.gsub(optionsCmd, "--extraintf=http ", "");
			// A version string containing "0.9", for example "0.9.8a", gets " --m3u-extvlcopt"
			// appended. A version of "unknown" in any case never does.
			if (!control.getVlcVersion().toLowerCase().equals("unknown") && (control.getVlcVersion().indexOf("0.9") != -1)) {
				optionsCmd += " --m3u-extvlcopt";
			}
			// For a profile starting with "v5", the 720x576 transcode limits are removed. The
			// match again needs the exact text with a trailing space.
			if (control.getVlcProfil().startsWith("v5")) {
				optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxwidth=720 ", "");
				optionsCmd = StringUtil.gsub(optionsCmd, "--sout-transcode-maxheight=576 ", "");
			}
			ReportPanel.addReportHtml("<br><b>VLC options:</b> "+optionsCmd);
			// A null page counts as no HTTP access, and any returned text, even empty, counts as
			// OK.
			String vlcHttp = IOUtil.loadURLPage("http://127.0.0.1:"+VLCControl.getPort()+"/streamstate.html");
			httpAccess.setText("<html>"+((vlcHttp != null) ? "<font color=\"#00FF00\">OK</font>" : "<font color=\"#FF0000\">KO</font>")+"</html>");
			ReportPanel.addReportHtml("<br><b>HTTP VLC:</b> "+((vlcHttp != null) ? "<font color=\"#00FF00\">OK</font>" : "<font color=\"#FF0000\">KO</font>"));
			// The hint is added only when the os.name system property contains "vista", whatever
			// its case.
			if(System.getProperty("os.name").toLowerCase().indexOf("vista") >= 0) {
				ReportPanel.addReportHtml("<i> (Verifiez que vlc.exe de HomePlayer soit autoriser dans le control parental si celui est activé sur ce compte)</i>");
			}
			control.kill();
		} catch (VLCControl.VLCStartException e) {
			vlcVersion.setText("<html><font color=\"#FF0000\">Impossible de demarrer VLC</font></html>");
			httpAccess.setText("");
			ReportPanel.addReportHtml("<br><b>VLC version:</b> <font color=\"#FF0000\">Impossible de demarrer VLC</font>");
		} catch (VLCControl.VLCConfigException e) {
			vlcVersion.setText("<html><font color=\"#FF0000\">Impossible de trouver l'excutable de VLC</font></html>");
			httpAccess.setText("");
			ReportPanel.addReportHtml("<br><b>VLC version:</b> <font color=\"#FF0000\">Impossible de trouver l'excutable de VLC</font>");
		}
		
		// The FreePlayer page of the local web server is read regardless of the VLC result; its
		// text without HTML and with line breaks as spaces becomes the status.
		String FPHttp = IOUtil.loadURLPage("http://127.0.0.1:"+HomePlayer.getHttpPort()+"/version.html");
		FPHttp = (FPHttp != null) ? StringUtil.gsub(StringUtil.removeHTMLCode(FPHttp).trim(), "\r\n", " ") : null;
		httpFP.setText("<html>"+((FPHttp != null) ? 
				"<font color=\"#00FF00\">"+FPHttp+"</font>" : "<font color=\"#FF0000\">FreePlayer non activé</font>")+"</html>");
		ReportPanel.addReportHtml("<br><b>HTTP FreePlayer:</b> "+((FPHttp != null) ? 
				"<font color=\"#00FF00\">"+FPHttp+"</font>" : "<font color=\"#FF0000\">FreePlayer non activé</font>"));
		if(System.getProperty("os.name").toLowerCase().indexOf("vista") >= 0) {
			ReportPanel.addReportHtml("<i> (Verifiez que HomePlayer.exe soit autoriser dans le control parental si celui est activé sur ce compte)</i>");
		}
		
		try {
			// Success means connect, read and UTF-8 decoding all completed. Any exception at any
			// step, including a network failure, shows KO with the unbundled-line remark.
			URLContent urlA = new URLContent("http://mafreebox.freebox.fr/freeboxtv/playlist.m3u");
			urlA.connect();
			urlA.read();
			@SuppressWarnings("unused")
			String m3uCntA = new String(urlA.getContents(), "UTF-8");
			playlistMP.setText("<html><font color=\"#00FF00\">OK</font></html>");
			ReportPanel.addReportHtml("<br><b>Playlist Multiposte:</b> <font color=\"#00FF00\">OK</font>");
		} catch (Exception e) {
			playlistMP.setText("<html><font color=\"#FF0000\">KO (Normal si non dégroupé)</font></html>");
			ReportPanel.addReportHtml("<br><b>Playlist Multiposte:</b> <font color=\"#FF0000\">KO (Normal si non dégroupé)</font>");
		}
		
		// Every path through the method returns true.
		return true;
	}

    /**
     * The Boolean constructor skips initGUI, so no labels are created or added.
     */
    public static Object getGUIBuilderInstance() {
        return new VLCPanel(Boolean.FALSE);
    }

    public VLCPanel(Boolean initGUI) {}
}
