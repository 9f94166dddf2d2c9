/*
 * Builds a fixed-position strip of TV controls: play/pause, stop, record, channel up and down, a
 * LED text display, favorites, TV guide, channel list and picture-in-picture. Each press of a
 * control becomes a new ActionEvent that has the panel as its source, always has id 0, and carries
 * a command string naming the action. That event goes to the single listener field, and only when
 * the field is non-null, so receivers can tell actions apart by the command string alone. The
 * constructor builds the widgets before wiring them, and setLEDText lets the owner change the
 * display text afterwards.
 */
package org.galbetec.ihm.univers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.galbetec.ihm.ThemeIcon;

/**
 * Panneau de contrôle de lecture d'un TV.
 *  
 **/

public class TVCommandPanel extends CommandPanel {

  public static final long serialVersionUID = 1L;

  /**
   * Widgets are created once in initComponents and kept as fields so addListeners and setLEDText
   * can reach them; they stay null until then.
   */
  JButton nextChannelbtn;
  JButton prevChannelbtn;
  LEDText ledText;
  JButton playlistBtn;
  JButton favoriteBtn;
  JButton progTVBtn;
  JButton playPauseBtn;
  JButton stopBtn;
  JButton recBtn;
  JButton pipBtn;

  /**
   * Constructeur de TVCommandPanel
   */
  public TVCommandPanel() {
    // Order matters: addListeners dereferences every widget field, so calling it before
    // initComponents would throw a NullPointerException.
    initComponents();
    addListeners();
  }

  /**
   * Initialise les différents composants
   */
  private void initComponents() {
    // With no layout manager, each child's setBounds is its final position, and the 214x25
    // preferred size must cover them all; the rightmost button, pip, ends at x = 192 + 20 = 212.
    setLayout(null);
    setOpaque(false);

    playPauseBtn = new JButton();
    playPauseBtn.setIcon(new ThemeIcon("playpause.gif"));
    // Transport buttons are 20x20 and placed every 22 pixels (0, 22, 44), which leaves a 2-pixel
    // gap between them.
    playPauseBtn.setBounds(0, 2, 20, 20);
    playPauseBtn.setBorderPainted(false);
    playPauseBtn.setToolTipText("Play/Pause");
    playPauseBtn.setOpaque(false);

    stopBtn = new JButton();
    stopBtn.setIcon(new ThemeIcon("stop.gif"));
    stopBtn.setBounds(22, 2, 20, 20);
    stopBtn.setBorderPainted(false);
    stopBtn.setToolTipText("Stopper la lecture");
    stopBtn.setOpaque(false);

    recBtn = new JButton();
    recBtn.setIcon(new ThemeIcon("rec.gif"));
    recBtn.setBounds(44, 2, 20, 20);
    recBtn.setBorderPainted(false);
    recBtn.setToolTipText("Enregistrement");
    recBtn.setOpaque(false);

    this.add(playPauseBtn);
    this.add(stopBtn);
    this.add(recBtn);

    prevChannelbtn = new JButton();
    prevChannelbtn.setIcon(new ThemeIcon("prevchannel.gif"));
    // The two channel buttons share x = 116 and are half height: next sits on top at y = 2 and
    // prev below it at y = 12, so together they fill the same 20-pixel row as the other buttons.
    prevChannelbtn.setBounds(116, 12, 10, 10);
    prevChannelbtn.setBorderPainted(false);
    prevChannelbtn.setToolTipText("Programme -");
    prevChannelbtn.setOpaque(false);

    nextChannelbtn = new JButton();
    nextChannelbtn.setIcon(new ThemeIcon("nextchannel.gif"));
    nextChannelbtn.setBounds(116, 2, 10, 10);
    nextChannelbtn.setBorderPainted(false);
    nextChannelbtn.setToolTipText("Programme +");
    nextChannelbtn.setOpaque(false);
    this.add(prevChannelbtn);
    this.add(nextChannelbtn);

    ledText = new LEDText();
    // The display spans x = 66 to 114, between the record button, which ends at 64, and the
    // channel buttons at 116.
    ledText.setBounds(66, 2, 48, 20);
    ledText.setToolTipText("Cliquer pour afficher le programme courant");
    this.add(ledText);
    
    favoriteBtn = new JButton();
    favoriteBtn.setIcon(new ThemeIcon("favorite.gif"));
    favoriteBtn.setBounds(128, 2, 20, 20);
    favoriteBtn.setBorderPainted(false);
    favoriteBtn.setToolTipText("Ajouter liste des chaînes favorites");
    favoriteBtn.setOpaque(false);
    this.add(favoriteBtn);

    progTVBtn = new JButton();
    progTVBtn.setIcon(new ThemeIcon("guideTV.gif"));
    progTVBtn.setBounds(150, 2, 20, 20);
    progTVBtn.setBorderPainted(false);
    progTVBtn.setToolTipText("Guide TV");
    progTVBtn.setOpaque(false);
    this.add(progTVBtn);

    playlistBtn = new JButton();
    playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
    playlistBtn.setBounds(172, 2, 20, 20);
    playlistBtn.setBorderPainted(false);
    playlistBtn.setToolTipText("Afficher la liste des chaînes");
    playlistBtn.setOpaque(false);
    this.add(playlistBtn);

    pipBtn = new JButton();
    pipBtn.setIcon(new ThemeIcon("pip.gif"));
    pipBtn.setBounds(192, 2, 20, 20);
    pipBtn.setBorderPainted(false);
    pipBtn.setToolTipText("Afficher le PIP");
    pipBtn.setOpaque(false);
    this.add(pipBtn);
  }

  /**
   * Ajout des listeners sur les boutons
   */
  private void addListeners() {
    // Every handler ignores the incoming event and builds a new one with this panel as source, so
    // the receiver never learns which Swing button fired; presses are dropped while listener is
    // null.
    nextChannelbtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_NEXT");
          listener.actionPerformed(newae);
        }
      }
    });
    
    prevChannelbtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_PREV");
          listener.actionPerformed(newae);
        }
      }
    });

    // The LED display gets a mouse listener rather than an action listener, and it fires on
    // mousePressed, so the info action is sent as soon as the mouse button goes down, without
    // waiting for release.
    ledText.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_INFO");
          listener.actionPerformed(newae);
        }
      }
    });
    
    playlistBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_PLAYLIST");
          listener.actionPerformed(newae);
        }
      }
    });
    

    progTVBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_PROGTV");
          listener.actionPerformed(newae);
        }
      }
    });
    
    favoriteBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_ADDFAVORITE");
          listener.actionPerformed(newae);
        }
      }
    });
    
    playPauseBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_PLAYPAUSE");
          listener.actionPerformed(newae);
        }
      }
    });
    
    stopBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_STOP");
          listener.actionPerformed(newae);
        }
      }
    });

    recBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_RECORD");
          listener.actionPerformed(newae);
        }
      }
    });

    pipBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (listener != null) {
          ActionEvent newae = new ActionEvent(TVCommandPanel.this, 0, "ACTION_PIP");
          listener.actionPerformed(newae);
        }
      }
    });
  }

  /**
   * Indique la taille préférable du composant lors du calcul de mise en page du GUI
   * 
   * @return Dimension
   */
  public Dimension getPreferredSize() {
    // Fixed size matching the absolute bounds above: 212 pixels of controls plus a small margin
    // across, and 25 pixels down for 20-pixel buttons placed at y = 2.
    return new Dimension(214, 25);
  }

  /**
   * Met à jour le texte de l'afficheur LED
   * 
   * @param text String
   */
  public void setLEDText(String text) {
    // Forwards straight to the LED display and relies on the constructor having created ledText.
    ledText.setText(text);
  }
}
