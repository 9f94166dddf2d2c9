/*
 * Swing tab panel that lists the skins of one type, shows the selected skin's details and offers
 * install, upgrade, remove and use actions on it. The constructor builds the buttons, lays
 * everything out at fixed positions, then listens for list selection. Selecting a row calls
 * displaySkinInfos, which fills the info, preview and description areas and shows only the buttons
 * that fit the skin's state. chargerNomsSkins reloads the list from the shared HPSkinManager
 * collection and then reselects the skin saved in the preferences. Actions that succeed ask the
 * HPSkinManagerDialog singleton to refresh its display.
 */
package org.galbetec.ihm.skins;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.skin.HPSkin;
import org.galbetec.skin.HPSkinManager;
import org.galbetec.util.HPConf;

/** 
 * Classe décrivant un panneau d'onglets de du dialogue de gestionnaire 
 * d'apparences d'HomePlayer
 */
public class HPSkinManagerDialogTabPanel extends JPanel
{
	public static final long serialVersionUID = 0L;
	
	//Les différentes tailles des sous panneaux
	public static final Dimension DEFAULT_SIZE = 
									new Dimension((int)HPSkinManagerDialogPanel.DEFAULT_SIZE.getWidth() - 10, 
											      (int)HPSkinManagerDialogPanel.DEFAULT_SIZE.getHeight() - 20);
	/**
	 * Both widths are truncated to int, so a panel 200 wide gives a list 30 wide and an info area
	 * 170 wide.
	 */
	public static final int LISTE_PANEL_WIDTH = (int)(DEFAULT_SIZE.width*0.15);
	public static final int INFOS_PANEL_WIDTH = (int)(DEFAULT_SIZE.width*0.85);
		
	//Les composants graphiques du dialogue
	private JList listeSkins = null;
	/**
	 * Skin type this tab filters on; it is compared with HPSkin.getType() and passed to every
	 * collection lookup, and suppressSkin treats 1 as PC and 2 as TV.
	 */
	private int typeSkins = 0;
	private JScrollPane scrollPane = null;
	private JEditorPane description = null;
	private JButton suppressButton = null, upgradeButton = null;
	private JButton installButton = null, useButton = null;
	private JLabel labelInfos = null, previewLabel = null;
	
	
	/** constructeur */
	public HPSkinManagerDialogTabPanel(int t)
	{
		// The buttons are created before createLayout because createLayout positions and adds
		// them.
		super();
		this.setPreferredSize(DEFAULT_SIZE);
		typeSkins = t;
		suppressButton = new JButton("Supprimer");
		suppressButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String skinName = getSelectedSkinName();
				// getSelectedSkinName returns an empty string rather than null when nothing is
				// selected, so this test does not catch an empty selection.
				if (skinName != null) suppressSkin(skinName);
			}
		});
		installButton = new JButton("Installer");
		installButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String skinName = getSelectedSkinName();
				if (skinName != null)
				{
					// The wait cursor is shown while the install runs and reset afterwards; both
					// changes happen on the event thread, so the install blocks the interface
					// until it returns.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					installSkin(skinName);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		upgradeButton = new JButton("Mettre à jour");
		upgradeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String skinName = getSelectedSkinName();
				if (skinName != null)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					upgradeSkin(skinName);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		useButton = new JButton ("Utiliser");
		useButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				String skinName = getSelectedSkinName();
				if (skinName != null)
				{
					// The skin is looked up by its plain name together with this tab's type, so
					// the same name can exist in other tabs.
					HPSkin s = HPSkinManager.shareInstance().getSkinCollection().getSkin(skinName,
																					typeSkins);
					HPSkinManager.shareInstance().changeSkinUtilisee(s);
				}
			}
		});
		// The selection listener is added only after createLayout, because that is where
		// listeSkins is created.
		createLayout();
		listeSkins.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Events sent while the selection is still adjusting are ignored, so the details
				// are rebuilt once per final selection.
				if (!lse.getValueIsAdjusting()) displaySkinInfos(getSelectedSkinName());
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	
	
	/** renvoie le nom de l'apparence sélectionnée dans la liste 
	 * des apparences */
	private String getSelectedSkinName()
	{
		String retour = "";
		JLabel lab = (JLabel)listeSkins.getSelectedValue();
		// The displayed text holds HTML markup, so the plain skin name is read from the component
		// name set in chargerNomsSkins.
		if (lab != null) retour = lab.getName();
		return retour;
	}
	
	
	/** renvoie le nom de l'apparence se trouvant à la ligne 
	 * indice de la liste des apparences */
	private String getSkinNameAt(int indice)
	{
		String retour = "";
		JLabel s = (JLabel)listeSkins.getModel().getElementAt(indice);
		if (s != null) retour = s.getName();
		return retour;
	}

	
	/** renvoie l'indice de sélection par défaut pour la liste 
	 * des apparences */
	private int getDefaultIndexToSelect()
	{
		// Defaults to 0, so if no row matches the preferred skin the first row is selected.
		int retour = 0; 
		String skinInstallee = HPSkinManager.shareInstance().getSkinNameInPrefs(typeSkins);	
		int i = 0;
		/*On parcourt la liste en comparant avec l'apparence installée,
		  on remonte le premier indice correspondant */
		while (i < listeSkins.getModel().getSize())
		{
			// For the list a, b, c with the preferred skin b, the loop stops at i = 1 and returns
			// 1.
			String n = getSkinNameAt(i);
			if (n.equals(skinInstallee))
			{
				retour = i;	//on a trouvé l'indice, c'est fini
				break;
			}
			i++;		
		}
		return retour;
	}
	
	
	/** appelée juste après le chargement de la liste des apparences */
	public void initialize()
	{
		//on sélectionne l'apparence installée comme apparence courante
		if (listeSkins.getModel().getSize() > 0)
			listeSkins.setSelectedIndex(getDefaultIndexToSelect());
	}
	
	/** renvoie la largeur du panneau */
	public int getWidth()
	{
		// Returns the fixed default size rather than the real bounds, so createLayout sizes the
		// list from DEFAULT_SIZE even before the panel is shown.
		return (int)DEFAULT_SIZE.getWidth();
	}
	
	/** renvoie la hauteur du panneau */
	public int getHeight()
	{
		return (int)DEFAULT_SIZE.getHeight();
	}
	

	/** charge la liste des noms des    
	 * apparences HomePlayer du type de l'onglet */
	private void chargerNomsSkins()
	{						
		//on charge la liste des apparences
		ListModel lm = listeSkins.getModel();
		// The model is replaced only if it is not already a DefaultListModel, which the clear and
		// addElement calls below need.
		if (!(lm instanceof DefaultListModel))
			listeSkins.setModel(new DefaultListModel());
		DefaultListModel dlm = (DefaultListModel)listeSkins.getModel(); 		 
		dlm.clear();
		Iterator it = HPSkinManager.shareInstance().getSkinCollection().iterator();
		while (it.hasNext()) 
		{
			HPSkin hpi = (HPSkin)it.next();
			if (hpi.getType() == typeSkins)
			{
				// The skin state is shown through styling: italic for upgradable, bold for new,
				// underlined for in development, plain otherwise.
				String affichage = "<html>";	
				//on ajoute l'indication d'état
				switch (hpi.getEtat())
				{
					case UPGRADABLE:
						affichage += "<i>" + hpi.getName() + "</i>"; break;
					case NEW_SKIN:	
						affichage += "<b>" + hpi.getName() + "</b>"; break;
					case DEVELOP:
						affichage += "<u>" + hpi.getName() + "</u>"; break;
					default:
						affichage += hpi.getName();
				}
				affichage += "</html>";
				JLabel lab = new JLabel(affichage)
				{
					public static final long serialVersionUID = 0L;
							
					// The default list renderer displays toString() for non-icon values, so
					// returning the HTML text makes the row show the styled name.
					public String toString()
					{
						return getText();
					}
				};
				lab.setName(hpi.getName());		
				dlm.addElement(lab);
			}
		}
		// Setting the model clears the selection; initialize then selects the preferred skin
		// again, which fires the listener and refreshes the details.
		listeSkins.setModel(dlm);   	
		this.initialize();						
	}
	
	
	/** création des composants graphiques du dialogue */
	private void createLayout()
	{
		// With a null layout every component needs explicit bounds, which the calls below set.
		this.setLayout(null);
		
		listeSkins = new JList();
		listeSkins.setLayoutOrientation(JList.VERTICAL);
		listeSkins.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listeSkins.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		listeSkins.setBounds(10, 10, LISTE_PANEL_WIDTH, this.getHeight()-10);
		add(listeSkins);
		
		labelInfos = new JLabel();
		labelInfos.setBounds(20 + LISTE_PANEL_WIDTH, 10, (int)(INFOS_PANEL_WIDTH/2), 240);
		add(labelInfos);
		
		previewLabel = new JLabel();
		previewLabel.setBounds(20+LISTE_PANEL_WIDTH+labelInfos.getWidth(), 10, INFOS_PANEL_WIDTH/2, 240);
		add(previewLabel);
		
		description = new JEditorPane();
		description.setEditable(false);
		scrollPane = new JScrollPane(description);
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setViewportView(description);
		scrollPane.setBounds(20 + LISTE_PANEL_WIDTH, 260, INFOS_PANEL_WIDTH, 170);
		add(scrollPane);

		// The remove, install and upgrade buttons share the same right-aligned spot, since
		// displaySkinInfos makes at most one of them visible for a given state.
		suppressButton.setBounds(LISTE_PANEL_WIDTH + INFOS_PANEL_WIDTH - 100, 260 + scrollPane.getHeight() + 10,
				100, 30);
		add(suppressButton);
		
		// The use button sits 210 pixels left of the right edge so it does not overlap the remove
		// button beside it.
		useButton.setBounds(LISTE_PANEL_WIDTH + INFOS_PANEL_WIDTH - 210, 260 + scrollPane.getHeight() + 10,
				100, 30);
		add(useButton);
		
		installButton.setBounds(LISTE_PANEL_WIDTH + INFOS_PANEL_WIDTH - 100, 260 + scrollPane.getHeight() + 10,
				100, 30);
		add(installButton);
		
		upgradeButton.setBounds(LISTE_PANEL_WIDTH + INFOS_PANEL_WIDTH - 130, 260 + scrollPane.getHeight() + 10,
				130, 30);
		add(upgradeButton);
	}
	
	
	/** affiche les informations sur l'apparence d'HomePlayer
	 * dont le nom est passé en paramètre */
	private void displaySkinInfos(String skinName)
	{
		HPSkin skin = HPSkinManager.shareInstance().getSkinCollection().getSkin(skinName, typeSkins);	
		// An unknown name leaves the previous details and buttons as they were.
		if (skin != null)
		{	
			String sInfos = "<html>";
			sInfos += "<H2><B>" + skin.getName() + "</B></H2><BR>";
			sInfos += "<B><I> Par " + skin.getFournisseur() + "</I></B><BR>"; 
			sInfos += "Créée pour HomePlayer " + skin.getCompatibility() + "<BR>";		
			// A missing update date is shown as text instead of being formatted.
			String date = (skin.getDateMAJ() != null)? HPSkin.dateFormat.format(skin.getDateMAJ()) : 
																	"Date non connue";
			sInfos += "Date de dernière mise à jour : " + date + "<BR>";	
			// Any compatibility string other than "1.5" adds a warning line; the same test later
			// decides whether the use button is shown.
			if (!skin.getCompatibility().equals("1.5"))
			{
				sInfos += "<B>Non compatible</B>";
			}
			
			sInfos += "</hml>";
			
			labelInfos.setText(sInfos);
			
			//on affiche éventuellement une aperçu
			ImageIcon pr = skin.getPreviewImage();
			if (pr != null)
			{
				previewLabel.setIcon(pr);
				previewLabel.setText("");
			}
			else
			{
				previewLabel.setIcon(null);
				previewLabel.setText("Aperçu non disponible.");
			}
			
			description.setText(skin.getDescription());
			// Moving the caret to 0 scrolls the description back to its top for each new
			// selection.
			description.setCaretPosition(0);
			
			// States not listed here leave the buttons as they were for the previous skin.
			switch (skin.getEtat())
			{
				case NOT_INSTALLED:
				case NEW_SKIN:
					suppressButton.setVisible(false);
					installButton.setVisible(true);
					upgradeButton.setVisible(false);
					useButton.setVisible(false);
					break;
					
				case INSTALLED:
				case DEVELOP:
					suppressButton.setVisible(true);
					installButton.setVisible(false);
					upgradeButton.setVisible(false);
					if (skin.getCompatibility().equals("1.5"))	
						useButton.setVisible(true);
					else
						useButton.setVisible(false);
					break;
					
				case UPGRADABLE:
					suppressButton.setVisible(false);
					installButton.setVisible(false);
					upgradeButton.setVisible(true);
					useButton.setVisible(false);
					break;

				default:
					break;
			}		
		}	
	}

	
	/** installe une apparence d'HomePlayer 
	 * le nom de l'apparence est passée en paramètre */
	private void installSkin(String skinName)
	{
		HPSkin skin = HPSkinManager.shareInstance().getSkinCollection().getSkin(skinName, typeSkins);
		if (skin != null)
		{
			// installSkin returns false on failure, which raises an error through Erreur instead
			// of refreshing the lists.
			if (!HPSkinManager.shareInstance().installSkin(skin))
			{
				Erreur.creationErreur("Erreur lors de l'installation de l'apparence "+skinName, null,
						Cause.UNKOWN, 4, true);
			}
			else 
			{
				HPSkinManagerDialog.shareInstance().updateSkinListDisplay();
			}
		}
	}
	
	
	/** met à jour un apparence d'HomePlayer 
	 * le nom de l'apparence est passée en paramètre */
	private void upgradeSkin(String skinName)
	{
		HPSkin s = HPSkinManager.shareInstance().getSkinCollection().getSkin(skinName, typeSkins);
		// Unlike installSkin, the looked-up skin is passed on without a null check.
		if (!HPSkinManager.shareInstance().upgradeSkin(s))
		{
			Erreur.creationErreur("Erreur lors de la mise à jour de l'apparence "+skinName, null,
					Cause.UNKOWN, 4, true);
		}
		else
		{
			HPSkinManagerDialog.shareInstance().updateSkinListDisplay();
		}
	}
	
	
	/** supprime une apparence d'HomePlayer
	 * le nom de l'apparence est passée en paramètre */
	private void suppressSkin(String skinName)
	{
		String type = "";
		// Type 1 refuses the current PC theme and the skin named default; type 2 refuses the skin
		// matching the configured services skin directory. Any other type skips these checks and
		// leaves the label empty.
		switch (typeSkins)
		{
			case 1:
				String pcSkinName = HPSkinTheme.getCurrentTheme().getName();
				if (skinName.equals(pcSkinName) || skinName.equals("default"))
				{
					JOptionPane.showMessageDialog(
							this, 
							"Vous ne pouvez désinstaller ni l'apparence par défaut,\n" +
							"ni l'apparence PC que vous utilisez.",
							"HomePlayer",
							JOptionPane.ERROR_MESSAGE);
					return; 			    			
				}
				else type = "PC";
				break;
				
			case 2:
				String tvSkinName = HPConf.getString(HPConf.SERVICES_SKINDIR);
				if (skinName.equals(tvSkinName))
				{
					JOptionPane.showMessageDialog(
							this, 
							"Vous ne pouvez désinstaller l'apparence TV que vous utilisez.",
							"HomePlayer",
							JOptionPane.ERROR_MESSAGE);
					return; 
				}
				else type = "TV";
				break;
		}
		int result = JOptionPane.showConfirmDialog(this, 
				"Etes-vous sûr(e) de vouloir supprimer l'apparence "+type+" "+
				skinName+" ?", 
				"HomePlayer : Question", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION)
		{
			HPSkin skin = HPSkinManager.shareInstance().getSkinCollection().getSkin(skinName, typeSkins);	
			// A skin that cannot be found is reported with the same message as a failed removal.
			if (skin != null && 
					HPSkinManager.shareInstance().suppressSkin(skin))
			{
				// The list is refreshed before the confirmation message is shown.
				HPSkinManagerDialog.shareInstance().updateSkinListDisplay();
				JOptionPane.showMessageDialog(
		    			this,
		    			"Apparence "+type+" désinstallée",
		    			"HomePlayer",
		    			JOptionPane.INFORMATION_MESSAGE); 	
			}
			else
			{
				JOptionPane.showMessageDialog(
		    			this,
		    			"Impossible de désinstaller l'apparence",
		    			"HomePlayer",
		    			JOptionPane.ERROR_MESSAGE);   	
			}
		}
	}
	
	
	/** recharge et affiche la liste des apparences HomePlayer */
	public void majListeSkins()
	{
		// Public entry point for callers outside this panel to reload the list; it also reselects
		// the preferred skin.
		chargerNomsSkins();
	}
}
