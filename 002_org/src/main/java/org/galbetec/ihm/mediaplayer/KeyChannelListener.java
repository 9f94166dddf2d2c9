package org.galbetec.ihm.mediaplayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Listener permettant de détecter les actions clavier
 * et de lancer un chaîne TV correspondant à la touche pressée.
 */
public class KeyChannelListener implements ActionListener
{

  /**
   * Notifie le lancement de la chaîne tapée, complétée à 3 chiffres
   */
  private void notifyPlay()
  {
    // Left-pads to three digits, for example "7" becomes "007" and "42" becomes "042"; longer
    // input is left as is.
    for (int i = currentTyped.length(); i < 3; i++)
    {
      currentTyped = "0" + currentTyped;
    }
    if (listener != null)
    {
      ActionEvent ae = new ActionEvent(this, 0, "PLAY");
      listener.actionPerformed(ae);
    }
  }

  /**
   * Signale un changment au niveau de la chaîne tapée
   */
  private void notifyDisplay()
  {
    if (listener != null)
    {
      ActionEvent ae = new ActionEvent(this, 0, "DISPLAY");
      listener.actionPerformed(ae);
    }
  }
  /**
   * La chaine TV courante.
   */
  String currentTyped = "";
  Timer timer = null;
  long lastime = 0;

  /**
   * Param key : touche préfixée par P lorsqu'elle est pressée,
   * sans préfixe lorsqu'elle est relâchée
   */
  public void processKey(String key)
  {
    // le toucher proprement dit
    if (key.startsWith("P"))
    {
      // si on a appuyé de nouveau sur une touche, il faut arrêter la derniere action et en lancer une nouvelle
      if (timer != null)
      {
        timer.stop();
        timer = null;
      }

      // quoi qu'il arrive, on note le timestamp correspondant au dernier toucher
      if (lastime == 0)
      {
        // s'il s'agit du premier toucher d'un nombre, on efface le tiret si besoin et on ajoute le nbr tapé
        lastime = System.currentTimeMillis();
        // A trailing dash means the previous digit is complete; it is removed before the new digit
        // is appended.
        if (currentTyped.endsWith("-"))
        {
          currentTyped = currentTyped.substring(0, currentTyped.length() - 1);
        }
        currentTyped += key.replaceAll("P", "");
        notifyDisplay();
      }
      else if (System.currentTimeMillis() - lastime > 500)
      {
        // s'il s'est passé plus d'une demi-seconde depuis le dernier toucher, on ajoute un tiret pour saisir un nouveau chiffre
        // est-ce qu'il reste un tiret ? si non on l'ajoute
        if (!currentTyped.endsWith("-"))
        {
          if (currentTyped.length() < 3)
          {
            currentTyped += "-";
            notifyDisplay();
          }
        }
      }
    }
    else // relâchement de la touche
    {
      // on relache la touche, je remets le lastime à 0 s'il y en a un qui traine
      lastime = 0;
      // est-ce qu'il y a un tiret en attente ?
      if (!currentTyped.endsWith("-"))
      {
        // lancement de la chaine
        notifyPlay();
        currentTyped = "";
      }
      else
      {
        // on lance un timer de 1s500
        if (timer != null)
        {
          timer.stop();
          timer = null;
        }
        timer = new Timer(1500,
        new ActionListener()
        {

          public void actionPerformed(ActionEvent e)
          {
            if (currentTyped.endsWith("-"))
            {
              currentTyped = currentTyped.substring(0, currentTyped.length() - 1);
            }
            notifyPlay();
            currentTyped = "";
            // The timer is one-shot, so the field is cleared to let the next press know nothing is
            // pending.
            timer = null;
          }
        });
        timer.setRepeats(false);
        timer.start();
      }
    }
  }
  long keyPressedTime = 0;
  String lastKeyPressed = "";
  Timer keyTimer = null;

  /**
   * Filtre les événements ACTION_KEY reçus
   * et les transmet à processKey.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (keyTimer != null)
    {
      keyTimer.stop();
      keyTimer = null;
    }
    if (e.getActionCommand().startsWith("ACTION_KEY"))
    {
      String keyPressed = e.getActionCommand().replaceAll("ACTION_KEY", "");

      // si la dernière touche date d'au moins 300 ms et qu'aucune n'est en attente, on l'oublie, sinon on traite la touche avec un timer
      if (keyPressedTime != 0 && lastKeyPressed.equals("") && (System.currentTimeMillis() - keyPressedTime >= 300))
      {
        lastKeyPressed = "";
      }
      else
      {
        // on ne notifiera l'opération qu'après un certain temps
        keyTimer = new Timer(keyPressedTime == 0 ? 600 : 200, // on met un temps un peu plus long quand il s'agit d'une premiere touche
        new ActionListener()
        {

          public void actionPerformed(ActionEvent e)
          {
            processKey(lastKeyPressed);
            // on reset tout à présent
            lastKeyPressed = "";
            keyPressedTime = 0;
          }
        });

        // si une autre touche était pressée, on la relâche
        if (!lastKeyPressed.equals ("") && !lastKeyPressed.equals (keyPressed))
        	processKey(lastKeyPressed);
        lastKeyPressed = keyPressed;
        keyPressed = "P" + keyPressed;
        processKey(keyPressed);
        keyTimer.setRepeats(false);
        keyTimer.start();
      }

      // Updated on every ACTION_KEY event, so the 300 ms window is measured from the most recent
      // event.
      keyPressedTime = System.currentTimeMillis();
    }
  }
  ActionListener listener;

  public void setListener(ActionListener listener)
  {
    this.listener = listener;
  }

  public String getCurrentTyped()
  {
    return currentTyped;
  }
}
