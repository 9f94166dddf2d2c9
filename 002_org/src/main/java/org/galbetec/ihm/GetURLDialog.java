/*
 * Modal dialog that asks for a feed URL in a text field under an explanatory label. After
 * showDialog returns, the caller reads the typed text as a URL through getSelectedURL.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

 public class GetURLDialog extends GenericDialog {


  public static final long serialVersionUID = 1L;

  /**
   * Declared without an initializer on purpose: initComponents assigns it from the superclass
   * constructor, and an initializer here would run afterwards and reset the field to null.
   */
  HPTextField pathSelector;

  public GetURLDialog(Frame parent) {
    // modal persistent dialog
    super(parent, true);
    setFullModal(true);
  }

  protected void initComponents() {
    // title
    this.setTitle("Importer un flux RSS/Podcast");
        
    JPanel panel = new JPanel(new BorderLayout(10,10));
    JLabel label1 = new JLabel();
    label1.setText("<html><body>Entrer l'URL d'acc\u00e9s \u00e0 un flux RSS/Podcast pr\u00e9sent sur Internet</body></html>");
    label1.setPreferredSize(new Dimension(400, 60));
    panel.add(label1, BorderLayout.NORTH);
    
    JPanel panel1 = new JPanel(new BorderLayout(10,10));
    
    JLabel label2 = new JLabel();
    label2.setText("Ouvrir");
    pathSelector = new HPTextField();
    pathSelector.setEditable(true);
    panel1.add(label2, BorderLayout.WEST);
    panel1.add(pathSelector, BorderLayout.CENTER);
    
    panel.add(panel1, BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.CENTER);

  }

  public void initialize() {
  }

  /**
   * Parses the raw field text with no trimming. Text without a known protocol, such as "feed.xml",
   * makes the URL constructor throw MalformedURLException.
   */
  public URL getSelectedURL () throws MalformedURLException {
    String url = pathSelector.getText();
    return new URL(url);
  }

}
