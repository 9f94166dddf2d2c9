package org.galbetec.ihm.skins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
* <p>Description : Panneau de gestion des apparences</p>
*/
public class HPSkinManagerDialogPanel extends JPanel {
   public static final long serialVersionUID = 0;
   /**
    * Kept 120 pixels shorter than the dialog, to leave room for the message bar and the button
    * bar.
    */
   public static final Dimension DEFAULT_SIZE = new Dimension(HPSkinManagerDialog.DEFAULT_SIZE.width,
			HPSkinManagerDialog.DEFAULT_SIZE.height - 120);

   /** Fenetre parente */
   private HPSkinManagerDialog owner = null;

   // Panneaux de listes des apparences
   private HPSkinManagerDialogTabPanel skinsPCPanel = null;
   private HPSkinManagerDialogTabPanel skinsTVPanel = null;

   /**
    * Called from the constructor, so both tab panels exist before majListesSkins can be called.
    */
   protected void initComponents() {
      //On positionne le layout pour ajouter les sous panneaux de listes d'apparences
	   setLayout(new BorderLayout());

	   //tabbed panel
	   JTabbedPane jTabbedPanel = new JTabbedPane();

	   //Apparence PC
	   jTabbedPanel.addTab("Apparences PC",makePCSkinTab());
	   //Apparence TV
	   jTabbedPanel.addTab("Apparences TV",makeTVSkinTab());

	   add(jTabbedPanel,BorderLayout.CENTER);
   }

   /** Constructeur
    * @param   owner   Fenetre parente
    */
   public HPSkinManagerDialogPanel(HPSkinManagerDialog owner) {
      this.owner = owner;
      initComponents();
      setBackground(Color.black);
   }

   private HPSkinManagerDialogTabPanel makePCSkinTab(){
	   // type 1 : apparences PC
	   skinsPCPanel = new HPSkinManagerDialogTabPanel(1);
	   return skinsPCPanel;
   }
   private HPSkinManagerDialogTabPanel makeTVSkinTab(){
	   // type 2 : apparences TV
	   skinsTVPanel = new HPSkinManagerDialogTabPanel(2);
	   return skinsTVPanel;
   }
   /** Met a jour les listes des apparences */
   public void majListesSkins() {
      skinsPCPanel.majListeSkins();
      skinsTVPanel.majListeSkins();
   }

}
