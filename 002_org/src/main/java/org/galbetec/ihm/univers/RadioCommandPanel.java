/*
 * A radio command bar with play/stop and record buttons, an LED text display, and playlist and
 * favourite buttons, placed at fixed pixel positions with no layout manager. Using a control
 * builds a new ActionEvent whose source is the panel and whose command string names the action,
 * and passes it to the inherited listener. Nothing is sent while that listener is null. The owner
 * pushes display state back through setLEDText, setPlayMode and setRecMode, which swap the text or
 * icons without firing any event.
 */
package org.galbetec.ihm.univers;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.galbetec.ihm.ThemeIcon;

public class RadioCommandPanel extends CommandPanel {

    public static final long serialVersionUID = 1L;
    JButton playbtn;

    LEDText ledText;

    JButton playlistBtn, favoriteBtn, recBtn;

    /**
     * Constructor
     */
    public RadioCommandPanel() {
        // initComponents has to run first because addListeners attaches to the buttons and the LED
        // that it creates.
        initComponents();
        addListeners();
    }

    private void initComponents() {
        // With a null layout, each setBounds call below is the component's final position. The
        // 185x25 preferred size must still hold the rightmost button, which ends at 157+20=177.
        setLayout(null);
        setOpaque(false);

        playbtn = new JButton();
        playbtn.setIcon(new ThemeIcon("play.gif"));
        playbtn.setBounds(0, 2, 20, 20);
        playbtn.setBorderPainted(false);
        playbtn.setToolTipText("Play/Stop");
        playbtn.setOpaque(false);
        add(playbtn);

        recBtn = new JButton();
        recBtn.setIcon(new ThemeIcon("rec.gif"));
        recBtn.setBounds(22, 2, 20, 20);
        recBtn.setBorderPainted(false);
        recBtn.setToolTipText("Démarrer/Stopper enregistrement Immédiat");
        recBtn.setOpaque(false);
        add(recBtn);


        ledText = new LEDText();
        // The LED fills the gap between the record button, which ends at x 42, and the favourite
        // button, which starts at x 132.
        ledText.setBounds(45, 0, 82, 21);
        ledText.setToolTipText("Cliquer pour afficher le programme courant");
        add(ledText);

        favoriteBtn = new JButton();
        favoriteBtn.setIcon(new ThemeIcon("favorite.gif"));
        favoriteBtn.setBounds(132, 2, 20, 20);
        favoriteBtn.setBorderPainted(false);
        favoriteBtn.setToolTipText("Ajouter liste des radios favorites");
        favoriteBtn.setOpaque(false);

        playlistBtn = new JButton();
        playlistBtn.setIcon(new ThemeIcon("playlist.gif"));
        playlistBtn.setBounds(157, 2, 20, 20);
        playlistBtn.setBorderPainted(false);
        playlistBtn.setToolTipText("Afficher la liste des radios");
        playlistBtn.setOpaque(false);
        add(playlistBtn);

        // The favourite button is added after the playlist button, although its bounds lie to the
        // left of it.
        add(favoriteBtn);
    }

    private void addListeners() {
        playbtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (listener != null) {
                    // The event id is 0. The receiver tells actions apart only by the command
                    // string.
                    ActionEvent newae = new ActionEvent(RadioCommandPanel.this, 0, "ACTION_PLAYPAUSE");
                    listener.actionPerformed(newae);
                }
            }
        });

        recBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (listener != null) {
                    ActionEvent newae = new ActionEvent(RadioCommandPanel.this, 0, "ACTION_RECORD");
                    listener.actionPerformed(newae);
                }
            }
        });
        // The LED is not a button, so a mouse press stands in for an action event.
        ledText.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                if (listener != null) {
                    ActionEvent newae = new ActionEvent(RadioCommandPanel.this, 0, "ACTION_INFO");
                    listener.actionPerformed(newae);
                }
            }
        });

        playlistBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (listener != null) {
                    ActionEvent newae = new ActionEvent(RadioCommandPanel.this, 0, "ACTION_PLAYLIST");
                    listener.actionPerformed(newae);
                }
            }
        });
        favoriteBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (listener != null) {
                    ActionEvent newae = new ActionEvent(RadioCommandPanel.this, 0, "ACTION_ADDFAVORITE");
                    listener.actionPerformed(newae);
                }
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixed size, which RadioMode uses to set this panel's bounds inside the title panel.
        return new Dimension(185, 25);
    }

    public void setLEDText(String text) {
        ledText.setText(text);
    }

    public void setPlayMode(boolean play) {
        // The icon shows what the next click will do: stop while playing, play while stopped.
        playbtn.setIcon(new ThemeIcon(play ? "stop.gif" : "play.gif"));
    }

    public void setRecMode(boolean rec) {
        // Swaps the record icon between its recording and idle images. Nothing is fired, so the
        // caller must keep it in step with the recorder.
        recBtn.setIcon(new ThemeIcon(rec ? "recin.gif" : "rec.gif"));
    }
}
