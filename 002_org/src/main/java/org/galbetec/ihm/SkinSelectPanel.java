/*
 * Swing panel with two tabs, one for PC skins (type 1) and one for TV skins (type 2). In each tab
 * the user can pick a skin, see a preview, install a skin from a zip archive, or uninstall one.
 * Both tabs are built in the constructor, but their lists stay empty until initialize or
 * notifyModify calls initSkinlist on each. Choices are written back only by updateConfig. The PC
 * name is stored under OPTIONS_IHM_SKIN and needs a restart, while the TV name is mapped to a skin
 * directory, stored under SERVICES_SKINDIR and applied at once.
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

public class SkinSelectPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;

    /**
     * Tab for TV skins, created in makeSkinPanel; like pcskins it stays null until the constructor
     * has run initComponents.
     */
    SkinPanel tvskins;
    
    SkinPanel pcskins;
    
    public SkinSelectPanel() {
    	initComponents();
    }
    
    protected void initComponents(){
        this.setLayout(new BorderLayout());
        add(makeSkinPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Cette classe implémente les panèles
     * de gestion des apparence
     */
    class SkinPanel extends JPanel {
    	
		private static final long serialVersionUID = 1L;
		
		/**
         * Liste des skins
         */
        JList ihmSkinName;
        
        /**
         * Bouton d'ajout de skin
         */
        JButton addSkin;
        
        /**
         * Bouton de suppression de skin
         */
        JButton suppressSkin;
        
        /**
         * Contient l'image de prévisualisation de l'apparence
         */
        JLabel skinPreview;
        
        
        /**
         * Type de skin : TV ou PC
         */
        int skinType; // 1 = PC / 2 = TV
        
        /**
         * skinType picks every source: 1 means PC (HPSkinTheme, hppc files). initSkinlist,
         * changePreview and the file filter treat any other value as TV, while suppressSkin checks
         * exactly 1 and 2.
         */
        SkinPanel(int skinType) {
        	this.skinType = skinType;
        	// Builds widgets only; the list has no entries until initSkinlist sets its model.
        	initComponents();
        }
        
        private void initComponents(){

            setLayout(new BorderLayout());
            
            ihmSkinName = new JList();
            ihmSkinName.setLayoutOrientation(JList.VERTICAL);
            ihmSkinName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ihmSkinName.addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent lse) {
                    // Skips intermediate events while a selection is still changing, so each final
                    // selection loads its preview once.
                    if(!lse.getValueIsAdjusting())
                        changePreview((String)ihmSkinName.getSelectedValue());
                }
            });
            ihmSkinName.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            
            JPanel pan2 = new JPanel();
            pan2.setBorder(new TitledBorder("Apparences"));
            
            JScrollPane sc = new JScrollPane(ihmSkinName);
            // Keeps the name column narrow next to the 292-pixel preview.
            sc.setPreferredSize(new Dimension(100, 260));
            
            pan2.add(sc);
            add(pan2, BorderLayout.WEST);
            
            JPanel pan = new JPanel();
            pan.setBorder(new TitledBorder("Aperçu"));
            skinPreview = new JLabel();
            pan.add(skinPreview);
            add(pan, BorderLayout.CENTER);
            
            JPanel panelBoutons = new JPanel();
            
            addSkin = new JButton("Installer une nouvelle apparence");
            
            // A mouse listener, not an action listener, so the popup can open at the press point;
            // it reacts to any mouse button and builds a fresh menu on every press.
            addSkin.addMouseListener(new MouseAdapter() {
        		public void mousePressed(MouseEvent ae) {
        			JPopupMenu popup = new JPopupMenu();
        			
        			JMenuItem fromDisk = new JMenuItem("Depuis un fichier en local");
        			popup.add(fromDisk);
        			
        			fromDisk.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent ae) {
    		            	installNewSkinFromDisk();
    					}
    				});
        			
        			JMenuItem fromInternet = new JMenuItem("Depuis internet");
        			popup.add(fromInternet);
        			
        			fromInternet.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent ae) {
    		            	installNewSkinFromInternet();
    					}
    				});
        			
        			// The event coordinates are relative to the button, which is also the popup's
        			// invoker, so the menu appears where the user clicked.
        			popup.show(addSkin, ae.getX(), ae.getY());
        		}
            });

            suppressSkin = new JButton("Désinstaller l'apparence sélectionnée");
            suppressSkin.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {
                    // A null value (nothing selected) is passed on; suppressSkin returns at once
                    // on it.
                    suppressSkin((String)ihmSkinName.getSelectedValue());
                }
            });
            

            panelBoutons.add(addSkin);
            panelBoutons.add(suppressSkin);
            
            add(panelBoutons, BorderLayout.NORTH);
        }
        

        /**
         * Chargement de la liste des skins
         */
        private void initSkinlist(){
        	
        	// Any type other than 1 is handled as TV. Its names come from SkinManager for skin
        	// directory 2, and the selection falls back to index 0 when the configured skin loads
        	// as null or throws.
        	if(skinType != 1){
        		List<Skin> skins = SkinManager.getSkins(IOUtil.getSkinDirectory(2));       
                // DefaultComboBoxModel also implements ListModel, which is why it can back the
                // JList.
                DefaultComboBoxModel dlm = new DefaultComboBoxModel();
                for(Iterator<Skin> it = skins.iterator(); it.hasNext(); ){
                    Skin skin = it.next();
                    dlm.addElement(skin.getName());
                }
                ihmSkinName.setModel(dlm);
                
                try{
	                Skin skin;
	                // The configuration holds a directory while the list holds names, so the skin
	                // is loaded first and selected by its name.
	                if ((skin = SkinManager.load(HPConf.getString(HPConf.SERVICES_SKINDIR))) != null)
	    				setSelectedSkin(skin.getName());
	                else
	                	ihmSkinName.setSelectedIndex(0);
	                
                } catch(Exception e) {
                	// Any exception while loading the configured skin ends on the first entry as
                	// well.
                	ihmSkinName.setSelectedIndex(0);
                }
        	} else {
        		// PC list: names come from HPSkinTheme, and the selection is the stored
        		// OPTIONS_IHM_SKIN value.
        		String[] skinNames = HPSkinTheme.getStringNames();
        		
                DefaultComboBoxModel dlm = new DefaultComboBoxModel(skinNames);
                ihmSkinName.setModel(dlm);
                setSelectedSkin(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));
        	}
        }
        
        /**
         * Suppression d'un skin
         */
        private void suppressSkin(String skinName){
            // Aucune apparence sélectionnée
            if (skinName == null)
                return;
            // Contrôle pour empêcher la suppression du skin par défaut ou du skin utilisé
            if (((skinType == 1 && skinName.equals(HPSkinTheme.getCurrentTheme().getName())) || 
            		skinName.equals("default")
            		|| (skinType == 2 && (skinName.equals(SkinManager.getCurrenSkin().getName())  
            				|| skinName.equals("Nova") 
            				|| skinName.equals("MediaSK")
            				|| skinName.equals("Classic")))) ){
                // Refused: the PC skin in use, any skin named "default", and for TV the current
                // skin plus the built-in names Nova, MediaSK and Classic.
                JOptionPane.showMessageDialog(this, "Vous ne pouvez désinstaller l'apparence par défaut\nou l'apparence que vous utilisez.", "HomePlayer", JOptionPane.ERROR_MESSAGE);
                return;
            }
        	
			// Only a Yes answer proceeds; No or closing the dialog leaves the skin in place.
			if (JOptionPane.showConfirmDialog(this, "Etes-vous sûr(e) de vouloir supprimer cette apparence?", 
					"HomePlayer : Question", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){

				// A PC skin's folder is named after the skin, while a TV name is first mapped to
				// its folder through SkinManager.getSkinDir.
				File themeDir = IOUtil.getSkinDirectory(skinType);
				
				// Suppression du répertoire
				File skinDir = new File(themeDir, skinType == 1 ? skinName : SkinManager.getSkinDir(skinName));
				// If that folder is missing or not a directory, nothing happens and no message is
				// shown.
				if(skinDir.exists() && skinDir.isDirectory()){
					if (IOUtil.deleteDir(skinDir)) {
						JOptionPane.showMessageDialog(this, "Apparence désinstallée", "HomePlayer", JOptionPane.INFORMATION_MESSAGE);
						// Reloads the list so the removed name disappears and a selection is
						// reapplied.
						initSkinlist();
					} else {
						JOptionPane.showMessageDialog(this, "Impossible de désinstaller l'apparence", "HomePlayer", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
        }

        /**
         * Null when nothing is selected; updateConfig relies on this null to skip saving.
         */
        public String getSelectedSkin() {
        	return (String)ihmSkinName.getSelectedValue();
        }
        
        /**
         * Selects the entry equal to skinName and scrolls to it; the name is also printed to
         * standard output.
         */
        public void setSelectedSkin(String skinName) {
        	System.out.println(skinName);
        	ihmSkinName.setSelectedValue(skinName, true);
        }

        /**
         * Changer l'aperçu de l'apparence en fonction du nom sélectionné
         */
        private void changePreview(String skinName) {

        	// Both sources are asked for a 292x292 image; a null result keeps the previous preview
        	// on screen instead of clearing it.
        	ImageIcon pr = skinType == 1 ? HPSkinTheme.getPreviewImage(skinName, 292, 292) : SkinManager.getPreviewImage(skinName, 292, 292);
        	if(pr != null){
        		skinPreview.setIcon(pr);
        		skinPreview.revalidate();
        	}
        }
        
        /**
         * Installer une nouvelle apparence sur le disque local
         */
        private void installNewSkinFromDisk(){
        	
        	JFileChooser chooser = new JFileChooser();
            chooser.setApproveButtonText("Installer");
            chooser.setDialogTitle("Installer une nouvelle apparence");
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The filter's extension follows the tab: hppc for type 1, hptv otherwise.
            chooser.setFileFilter(new MediaFileFilter(skinType == 1 ? "hppc" : "hptv", skinType == 1 ? "Apparence HomePlayer (*.hppc)" : "Apparence HomePlayer (*.hptv)"));
            
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            	File fichier = chooser.getSelectedFile();
            	// Cancelling the chooser skips installation entirely.
            	installNewSkin(fichier);       	
            }
        }
        
        private void installNewSkin(File fichier){
        	
        	// newname is used only in the result messages.
        	String newname = IOUtil.getFileName(fichier.getName());
            // Le répertoire de destination pour la nouvelle apparence
            File destDirectory = IOUtil.getSkinDirectory(skinType);

            // Déziper le fichier dans le répertoire de destination
            try{
                // Unpacks straight into this type's skin directory and refreshes the list before
                // reporting success. Only IOException is caught, so other failures escape to the
                // event thread.
                ZipUtil.unzip(fichier, destDirectory);
                initSkinlist();
                JOptionPane.showMessageDialog(this, "Apparence " + newname + " installée avec succès", "HomePlayer", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Erreur lors de l'installation de l'apparence " + newname + ".", "HomePlayer", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        /**
         * Installer une nouvelle apparence depuis le site de HomePlayer
         */
        private void installNewSkinFromInternet(){
        	// The page name depends on the tab, e.g. type 1 gives skinpc.html and type 2 gives
        	// skintv.html.
        	String skinURL = "http://homeplayer.example/skin" + (skinType == 1 ? "pc" : "tv")+  ".html";
        	
            // On Windows the page is opened through cmd's start command. If that throws, or on any
            // other system, the address is shown in a dialog instead.
            if(IOUtil.isWin()){
                try {
                	IOUtil.exec("cmd.exe /C start " + skinURL);
                } catch (Exception ex){
                	JOptionPane.showMessageDialog(null, "Allez sur '" + skinURL + "'", "Message", JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
        		JOptionPane.showMessageDialog(null, "Allez sur '" + skinURL + "'", "Message", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    /**
     * Construire le panneau de sélection des apparences
     */
    private JComponent makeSkinPanel() {

    	// Creates both tabs and assigns pcskins and tvskins, which initialize, notifyModify and
    	// updateConfig all need.
    	JPanel retour = new JPanel(new BorderLayout());
    	JTabbedPane skinTab = new JTabbedPane();
    	
    	pcskins = new SkinPanel(1);
    	skinTab.addTab("Apparence PC", pcskins);

    	tvskins = new SkinPanel(2);
    	skinTab.addTab("Apparence TV", tvskins);
    	
    	retour.add(skinTab, BorderLayout.CENTER);
    	
        return retour;
    }

    
    /**
     * Mise à jour des données selon les modifications de l'utilisateur
     */
    public boolean updateConfig(){
    	
    	// Only affects the balloon text; updateConfig itself always returns true.
    	boolean restartNeeded = false;
        
        String messageToBalloon = "";

    	// Récupérer l'apparence choisie
        String path = pcskins.getSelectedSkin();
        // A changed PC choice is saved but takes effect only after a restart, e.g. choosing a name
        // different from the stored one sets restartNeeded.
        if (path != null && !path.equals(HPConf.getString(HPConf.OPTIONS_IHM_SKIN))) {
        	restartNeeded = true;
            HPConf.set(HPConf.OPTIONS_IHM_SKIN, path);
        }
        
    	// Récupérer l'apparence choisie
        String path2 = tvskins.getSelectedSkin();
        if (path2 != null){
        	
        	// The TV list holds names, so the name is mapped back to its directory before
        	// comparing with the stored value.
        	String skinPath = SkinManager.getSkinDir(path2);
            if (!skinPath.equals(HPConf.getString(HPConf.SERVICES_SKINDIR))) {
                HPConf.set(HPConf.SERVICES_SKINDIR, skinPath);
                // Applies the TV skin at once by reloading it from the configuration, so this must
                // follow the set above.
                SkinManager.setCurrenSkin(SkinManager.loadSkinFromConfig());
            }
        }
        
        if(restartNeeded){
        	if(!messageToBalloon.equals(""))
        		messageToBalloon += "\n";
        	messageToBalloon += "Un redémarrage est nécessaire pour prendre\nen compte certaines des modifications.";
        }
        
        // Called even when nothing changed, with an empty message in that case; showBallon does
        // nothing without a tray or on macOS.
        SystrayMenu.showBallon(messageToBalloon, null);
    	
        return true;
    }
    
    
    /**
     * Mise à jour du contexte
     */
    private void updateContext(){
    	
    }

    
    /**
     * Fills both lists from the current configuration. Any exception from the TV list or from
     * reading the current TV skin is caught and only printed, so the PC tab stays usable.
     */
    public void initialize(){
    	
    	pcskins.initSkinlist();
    	// Reapplies the stored PC skin, which initSkinlist already selected for type 1.
    	pcskins.setSelectedSkin(HPConf.getString(HPConf.OPTIONS_IHM_SKIN));

        try{
        	tvskins.initSkinlist();
        	tvskins.setSelectedSkin(SkinManager.getCurrenSkin().getName());
        } catch(Exception e) {
        	System.out.println("Enable to load current skin TV.");
        }
        updateContext();
    }
    
    /**
     * Notification: une modification à été détectée
     */
	public void notifyModify() {
	    // Rebuilds both lists, and each one reapplies its configured selection as initSkinlist
	    // does.
	    pcskins.initSkinlist();
	    tvskins.initSkinlist();
	}
	
}
