/*
 * Builds a two-tab panel, PC skins (kind 1) and TV skins (kind 2), where each tab lists the
 * installed skins, shows a 292x292 preview of the selected one, and lets the user install a skin
 * archive from disk, open a download page or uninstall a skin. PC skins come from HPSkinTheme and
 * are stored by name in HPConf.OPTIONS_IHM_SKIN, while TV skins come from SkinManager and are
 * stored as a directory in HPConf.SERVICES_SKINDIR. The lists stay empty until initialize or
 * notifyModify fills them. updateConfig then writes both selections back to HPConf.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.util.java.ZipUtil;
import org.galbetec.web.Skin;
import org.galbetec.web.SkinManager;

/**
 * HomePlayer skin selection panel. This panel provides means to select,
 * install and uninstall the PC and TV skins of HomePlayer.
 */
public class SkinSelectPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Both are created by makeSkinPanel during construction, so initialize, notifyModify and
	 * updateConfig may only run after the constructor.
	 */
	SkinPanel tvskins, pcskins;
		
		/**
		 * Constructor.
		 * 
		 */
		public SkinSelectPanel() {
			super();
			// Only builds the widgets; the skin lists are filled later by initialize or
			// notifyModify.
			initComponents();
		}
		
		/**
		 * Initialize the components of the panel.
		 */
		protected void initComponents() {
			this.setLayout(new BorderLayout());
			this.add(makeSkinPanel(),BorderLayout.CENTER);
		}
		
		/**
		 * Skin selection panel.
		 * 
		 *
		 */
		class SkinPanel extends JPanel {
			private static final long serialVersionUID = 1L;
			JList ihmSkinName;
			JButton addSkin, suppressSkin;
			JLabel skinPreview;
			/**
			 * Value 1 means PC skins; initSkinlist, changePreview and installNewSkinFromDisk treat
			 * any other value as TV, while suppressSkin applies the TV protections only for
			 * exactly 2.
			 */
			int skinType;
			
			
			/**
			 * Constructor.
			 * 
			 * @param kind Skin kind (1 for PC skins, 2 for TV skins)
			 */
			SkinPanel(int kind) {
				super();
				this.skinType = kind;
				initComponents();
			}
			/**
			 * Initialize the panel 
			 */
			private void initComponents() {
				this.setLayout(new BorderLayout());
				
				ihmSkinName = new JList();
				ihmSkinName.setLayoutOrientation(JList.VERTICAL);
				ihmSkinName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				ihmSkinName.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent lse) {
						// Events fired while the selection is still moving are skipped, so the
						// preview is loaded once per settled selection; a cleared selection passes
						// null.
						if (!lse.getValueIsAdjusting()) {
							changePreview((String) ihmSkinName.getSelectedValue());
						}
					}
				});
				ihmSkinName.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				
				JPanel pan2 = new JPanel();
				pan2.setBorder(new TitledBorder("Apparences"));
				JScrollPane sc = new JScrollPane(ihmSkinName);
				sc.setPreferredSize(new Dimension(100,260));
				pan2.add(sc);
				this.add(pan2, BorderLayout.WEST);
				
				JPanel pan = new JPanel();
				pan.setBorder(new TitledBorder("Aperçu"));
				skinPreview = new JLabel();
				pan.add(skinPreview);
				this.add(pan, BorderLayout.CENTER);
				
				JPanel panelBoutons = new JPanel();
				addSkin = new JButton("Installer une nouvelle apparence");
				// A mouse-press listener is used instead of an action listener so the popup can
				// open at the click point; the menu is rebuilt on every press.
				addSkin.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent ae) {
						JPopupMenu popup = new JPopupMenu();
						JMenuItem fromDisk = new JMenuItem("Depuis un fichier en local");
						popup.add(fromDisk);
						fromDisk.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								installNewSkinFromDisk();
							}
						});
						JMenuItem fromInternet = new JMenuItem("Depuis internet");
						popup.add(fromInternet);
						fromInternet.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								installNewSkinFromInternet();
							}
						});
						popup.show(addSkin, ae.getX(), ae.getY());
					}
				});
				suppressSkin = new JButton("Désinstaller l'apparence sélectionnée");
				suppressSkin.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// getSelectedValue is null when nothing is selected, and suppressSkin then
						// returns at once.
						suppressSkin((String) ihmSkinName.getSelectedValue());
					}
				});
				panelBoutons.add(addSkin);
				panelBoutons.add(suppressSkin);
				this.add(panelBoutons, BorderLayout.NORTH);
				
			}
			
			/**
			 * Initialize skin list.
			 * 
			 */
			private void initSkinlist() {
				if (skinType != 1) {
					// TV skins are always read from skin directory 2, whatever the value of
					// skinType.
					List<Skin> skins = SkinManager.getSkins(IOUtil.getSkinDirectory(2));
					DefaultComboBoxModel dlm = new DefaultComboBoxModel();
					Iterator<Skin> it = skins.iterator();
					while(it.hasNext()){
						Skin skin = it.next();
						dlm.addElement(skin.getName());
					}
					ihmSkinName.setModel(dlm);
					try {
						// Selects the TV skin loaded from the configured directory; if nothing is
						// loaded or loading throws, the first entry is selected instead.
						Skin skin = SkinManager.load(HPConf.getString(HPConf.SERVICES_SKINDIR));
						if(skin!=null){
							this.setSelectedSkin(skin.getName());
						} else {
							ihmSkinName.setSelectedIndex(0);
						}
					}catch(Exception e){
						ihmSkinName.setSelectedIndex(0);
					}
				} else {
					String[] skinNames = HPSkinTheme.getStringNames();
					DefaultComboBoxModel dlm = new DefaultComboBoxModel(skinNames);
					ihmSkinName.setModel(dlm);
					// The PC list holds theme names, so the configured name can be selected
					// directly.
					this.setSelectedSkin(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
				}
			}
			

			/**
			 * Suppress selected skin.
			 * 
			 */
			private void suppressSkin(String skinName) {
				if (skinName == null) {
					return;
				}
				// By operator precedence "default" is refused for both kinds, the PC tab also
				// refuses the current theme, and the TV tab refuses the current skin plus three
				// built-in names; for example, choosing "Nova" on the TV tab only shows the error
				// dialog.
				if (skinType == 1 && skinName.equals(HPSkinTheme.getCurrentTheme().getName())
					|| skinName.equals("default")
					|| skinType == 2 && (skinName.equals(SkinManager.getCurrenSkin().getName())
						|| skinName.equals("Nova")
						|| skinName.equals("MediaSK")
						|| skinName.equals("Classic")
						)
				) {
					JOptionPane.showMessageDialog(this, "Vous ne pouvez désinstaller l'apparence par défaut\nou l'apparence que vous utilisez.", "HomePlayer", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				if (JOptionPane.showConfirmDialog(this, "Etes-vous sûr(e) de vouloir supprimer cette apparence?", "HomePlayer : Question", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
					File themeDir = IOUtil.getSkinDirectory(skinType);
					// A PC skin directory is named after the skin itself, while a TV skin's
					// directory name comes from SkinManager.getSkinDir.
					File skinDir = new File(themeDir, (skinType == 1 ? skinName : SkinManager.getSkinDir(skinName)));
					// If the directory is missing, nothing is deleted, no message is shown and the
					// list is not reloaded.
					if (skinDir.exists() && skinDir.isDirectory()) {
						if (IOUtil.deleteDir(skinDir)) {
							JOptionPane.showMessageDialog(this, "Apparence désinstallée", "HomePlayer", JOptionPane.INFORMATION_MESSAGE);
							// Reloading drops the deleted name and selects the configured skin
							// again.
							this.initSkinlist();
						} else {
							JOptionPane.showMessageDialog(this, "Impossible de désinstaller l'apparence", "HomePlayer", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}

			/**
			 * Return selected skin.
			 * 
			 * @return selected skin if present, null else.
			 */
			public String getSelectedSkin() {
				return (String) ihmSkinName.getSelectedValue();
			}

			/**
			 * Select the given skin in the list.
			 * 
			 * @param skinName Name of the skin to select
			 */
			public void setSelectedSkin(String skinName) {
				// Prints every requested name to standard output before selecting it.
				System.out.println(skinName);
				ihmSkinName.setSelectedValue(skinName, true);
			}
			
			
			private void changePreview(String skinName){
				ImageIcon pr = (skinType==1 ?
						HPSkinTheme.getPreviewImage(skinName,292,292):
						SkinManager.getPreviewImage(skinName,292,292));
				// When no preview image is returned, the previous icon stays displayed.
				if(pr!=null){
					skinPreview.setIcon(pr);
					// revalidate lets the layout adjust to the size of the new icon.
					skinPreview.revalidate();
				}
			}

			/**
			 * Let the user choose a skin archive on disk and install it.
			 */
			private void installNewSkinFromDisk() {
				JFileChooser chooser = new JFileChooser();
				chooser.setApproveButtonText("Installer");
				chooser.setDialogTitle("Installer une nouvelle apparence");
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Only archives with the extension for this kind are offered: hppc for PC, hptv
				// for TV.
				chooser.setFileFilter(new MediaFileFilter(skinType == 1 ? "hppc" : "hptv", (skinType == 1 ? "Apparence HomePlayer (*.hppc)" : "Apparence HomePlayer (*.hptv)" )));
				if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
					File fichier = chooser.getSelectedFile();
					installNewSkin(fichier);
				}
			}
			
			private void installNewSkin(File fichier) {
				// The name taken from the archive is used only in the result messages.
				String newname = IOUtil.getFileName(fichier.getName());
				File destDirectory = IOUtil.getSkinDirectory(skinType);
				try {
					// The archive is extracted into this kind's skin directory; on an IOException
					// the list is not reloaded and an error dialog names the archive.
					ZipUtil.unzip(fichier, destDirectory);
					this.initSkinlist();
					JOptionPane.showMessageDialog(this, "Apparence "+newname+" installée avec succès","HomePlayer",JOptionPane.INFORMATION_MESSAGE);
				} catch(IOException e) {
					JOptionPane.showMessageDialog(this, "Erreur lors de l'installation de l'apparence "+newname+".","HomePlayer",JOptionPane.ERROR_MESSAGE);
				}
			}

			private void installNewSkinFromInternet() {
				// The page address differs only by the "pc" or "tv" suffix for this kind.
				String skinURL = "http://skins.example/skin"+(skinType == 1 ? "pc" : "tv")+".html";
				// On Windows the page is opened through the shell start command; elsewhere, or if
				// that command throws, the user is asked to visit it.
				if(IOUtil.isWin()){
					try{
						IOUtil.exec("cmd.exe /C start "+skinURL);
					} catch(Exception ex){
						JOptionPane.showMessageDialog(null, "Allez sur '"+skinURL+"'","Message",JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(null, "Allez sur '"+skinURL+"'","Message",JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		
		/**
		 * Make the tabbed panel for the PC and TV skins
		 * 
		 * @return Skin panel
		 */
		private JComponent makeSkinPanel() {
			JPanel retour = new JPanel(new BorderLayout());
			JTabbedPane skinTab = new JTabbedPane();
			// Tab order matches the kind numbers: PC first, TV second.
			this.pcskins = new SkinPanel(1);
			skinTab.addTab("Apparence PC",pcskins);
			
			this.tvskins = new SkinPanel(2);
			skinTab.addTab("Apparence TV",tvskins);

			retour.add(skinTab, BorderLayout.CENTER);

			
			return retour;
		}
		
		/**
		 * Update all the configuration and display a message if
		 * the change of conf needs a restart of HomePlayer
		 */
		public boolean updateConfig() {
			// Only a PC skin change sets this, since the TV change is applied at once below.
			boolean restartNeeded = false;
			// The text stays empty unless a restart is needed, and displayMessage shows nothing
			// for empty text.
			String messageToBalloon="";
			
			// PC skin
			String pcskin = this.pcskins.getSelectedSkin();
			if (pcskin != null) {
				// Example: stored "A", selected "B" stores "B" and flags a restart; selecting "A"
				// again changes nothing.
				if (!pcskin.equals(HPConf.getString(HPConf.OPTIONS_IHM_SKIN))) {
					restartNeeded = true;
					HPConf.set(HPConf.OPTIONS_IHM_SKIN, pcskin);
				}
			}
			
			
			// Tv skin
			String tvskin = this.tvskins.getSelectedSkin();
			if (tvskin != null) {
				// TV selections are compared by directory path, not by display name.
				String skinPath = SkinManager.getSkinDir(tvskin);
				if (!skinPath.equals(HPConf.getString(HPConf.SERVICES_SKINDIR))) {
					HPConf.set(HPConf.SERVICES_SKINDIR, skinPath);
					// Reloads the current skin from the just-updated configuration, so the new TV
					// skin takes effect without a restart.
					SkinManager.setCurrenSkin(SkinManager.loadSkinFromConfig());
				}
			}
			
			
			if(restartNeeded){
				// Adds a line break only if earlier text is present.
				if(!messageToBalloon.equals("")) messageToBalloon += "\n";
				messageToBalloon += "Un redémarrage est nécessaire pour prendre\nen compte certaines des modifications.";
			}
			SystrayMenu.displayMessage(messageToBalloon);
			// Always returns true, whether or not anything changed.
			return true;
		}

		
		private void updateContext() {
		}
		
		/**
		 * Init the skin lists
		 */
		public void initialize(){
			this.pcskins.initSkinlist();
			this.pcskins.setSelectedSkin(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
			// Failures while loading or selecting the TV skin are caught so the PC list, already
			// filled, stays usable.
			try{
				this.tvskins.initSkinlist();
				this.tvskins.setSelectedSkin(SkinManager.getCurrenSkin().getName());
			} catch( Exception e){
				System.out.println("Enable to load current skin TV.");
			}
			this.updateContext();
		}

		/**
		 * Update lists : a modification as occured.
		 * 
		 */
		public void notifyModify() {
			// Rebuilds both lists after an outside change, each reselecting the skin taken from
			// the configuration.
			this.pcskins.initSkinlist();
			this.tvskins.initSkinlist();
		}

		
	}
