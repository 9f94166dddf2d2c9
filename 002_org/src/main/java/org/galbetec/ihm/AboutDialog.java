/*
 * Shows a modal, undecorated "about" dialog whose only content is the splash image, with the
 * version string and current JVM memory use drawn over it each time the label paints. The
 * DecoratedDialog constructor builds the themed frame and then calls initComponents, and only
 * after that does this constructor lay out, pack, center and show the window. On Windows the image
 * also becomes a link that opens the project site through the system shell.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.util.IOUtil;

/**
 * Classe représentant la boite de dialogue "À propos de..."
 */
public class AboutDialog extends DecoratedDialog {
	public static final long serialVersionUID = 1L;

	/**
	 * Crée une fenêtre 'À propos de'...
	 * @param frame Fenêtre parente, utilisée pour centrer la boite de dialogue.
	 */
	public AboutDialog(Frame frame) {
		super(frame);
		// The viewport is installed by initComponents during super(), so the layout must be
		// recomputed here before pack() measures the window.
		getInnerPanel().recomputeLayout();
		pack();
		setLocationRelativeTo(frame);
		// Because the dialog is modal, this call blocks and the constructor returns only once the
		// dialog is hidden.
		setVisible(true);
	}

	/**
	 * Création des composants de l'interface.
	 */
	protected void initComponents() {
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setModal(true);
		setTitle("A propos de HomePlayer");
		setResizable(false);
		final URL url = getClass().getResource("/org/galbetec/ihm/images/splash.jpg");
		JLabel label = new JLabel(new ImageIcon(url)) {
			public static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Font f = getFont().deriveFont(Font.BOLD);
				g.setFont(f);
				g.setColor(Color.white);
				String str = "Version 1.5.7e (20090326)";
				int x = (getWidth() - g.getFontMetrics().stringWidth(str)) / 2;
				// Drawing white one pixel right and down, then black on top, gives the text a drop
				// shadow that stays readable on any part of the image.
				g.drawString(str, x +1, 19);
				g.setColor(Color.black);
				g.drawString(str, x, 18);

				// Memory is read on every repaint, so the figures reflect the moment the label was
				// last drawn.
				double lmfree = Runtime.getRuntime().freeMemory();
				double lmtotal = Runtime.getRuntime().totalMemory();

				// 104857.6 is one tenth of a mebibyte, so truncating to long and dividing by 10
				// keeps one decimal, e.g. 52428800 bytes gives 500 and then 50.0 Mb.
				double mused = (( (long) ((lmtotal - lmfree) / 104857.6) ) / 10.0);
				double mtotal = ( (long) (lmtotal / 104857.6) / 10.0);

				String memory = "Memory Used: " + mused + "Mb  Total:" + mtotal + "Mb";
				g.setColor(Color.white);
				x = (getWidth() - g.getFontMetrics().stringWidth(memory)) / 2;
				g.drawString(memory, x + 1, 138);
				g.setColor(Color.black);
				g.drawString(memory, x, 137);
			}
		};
		
		if( IOUtil.isWin() ) {
			label.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					try {
						IOUtil.exec("cmd.exe /C start http://project-site.example");
					} catch (Exception e1) {
					}
				}
			});
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(label, BorderLayout.CENTER);
		getInnerPanel().setViewPort(panel);
	}
}
