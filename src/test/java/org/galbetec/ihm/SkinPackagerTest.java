package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.galbetec.VlcFixture;
import org.galbetec.ihm.skins.packager.HPSkinPackager;
import org.galbetec.skin.EtatSkin;
import org.galbetec.skin.HPSkin;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;

/**
 * The skin packager, as its main shows it: its two branches through the wizard, one run after the
 * other, until the user cancels.
 */
public class SkinPackagerTest {

	/**
	 * Polls every showing window up to 100 times, 100 ms apart (about 10 s), and returns the first
	 * match. The predicate runs off the event thread.
	 */
	public static <T extends Component> T await(Class<T> type, Predicate<T> which) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					for (T c : DesktopTest.find(w, type)) {
						if (which.test(c)) {
							return c;
						}
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Only enabled buttons match, so this also waits for a button to become enabled.
	 */
	static AbstractButton button(String text) throws Exception {
		return await(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
	}

	static void click(String text) throws Exception {
		AbstractButton b = button(text);
		// invokeLater, not invokeAndWait: a click that opens a modal dialog would otherwise block
		// the test until the dialog closed.
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static void choose(File file) throws Exception {
		// Takes whichever file chooser is shown, then selects and approves on the event thread.
		JFileChooser chooser = await(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void developsAndPackagesASkinUntilCancelled() throws Exception {
		VlcFixture.home();
		HPSkinTheme.setCurrentTheme("default");
		File skinDir = new File(IOUtil.getSkinDirectory(HPSkin.PC_SKIN), "Bleu");
		File out = Files.createTempDirectory("hpskin").toFile();
		try {
			// the tool shows its wizard again after each run, until it is cancelled
			CompletableFuture<Void> run = CompletableFuture.runAsync(() -> HPSkinPackager.main(new String[0]));
			click("Permettre le développement d'une apparence");
			click("Suivant");
			JTextField name = await(JTextField.class, f -> "nom".equals(f.getName()));
			JTextField supplier = await(JTextField.class, f -> "Fournisseur".equals(f.getName()));
			SwingUtilities.invokeAndWait(() -> name.setText("Bleu"));
			// With only the name filled in, the page asks for a supplier.
			assertEquals("Veuillez indiquer un fournisseur.", await(javax.swing.JLabel.class, l -> l.getText().startsWith("Veuillez")).getText());
			SwingUtilities.invokeAndWait(() -> supplier.setText("Atelier"));
			click("Terminer");
			click("Fermer");
			assertTrue(MediaPlayerTest.waitFor(() -> skinDir.isDirectory()));

			// Files are written into the developed skin before packaging, so the archive holds
			// "Bleu/close.gif".
			Files.write(new File(skinDir, "config.properties").toPath(), "frame.background=0/0/128\n".getBytes());
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", new File(skinDir, "close.gif"));

			click("Suivant");
			JList<?> skins = await(JList.class, l -> l.getModel().getSize() > 0);
			assertEquals(1, skins.getModel().getSize());
			SwingUtilities.invokeAndWait(() -> skins.setSelectedIndex(0));
			click("Suivant");
			JTextArea description = await(JTextArea.class, a -> a.isEditable());
			SwingUtilities.invokeAndWait(() -> description.setText("Bleu nuit"));
			click("Terminer");
			// The chosen folder receives both "hpskin.zip" and "informations.hpxml".
			choose(out);
			click("Fermer");
			assertTrue(MediaPlayerTest.waitFor(() -> new File(out, "hpskin.zip").length() > 0));
			HPSkin delivered = HPSkinPackager.getSkinManager().createHPSkinFromFile(new File(out, "informations.hpxml"));
			assertEquals("Bleu nuit", delivered.getDescription());
			assertEquals(EtatSkin.INSTALLED, delivered.getEtat());
			try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(out, "hpskin.zip"))) {
				assertTrue(zip.getEntry("Bleu/close.gif") != null);
			}

			// the next run's first page, cancelled
			button("Permettre le développement d'une apparence");
			click("Annuler");
			run.get(10, TimeUnit.SECONDS);
		} finally {
			// Removes the developed skin so later tests do not list it.
			IOUtil.deleteDir(skinDir);
		}
	}
}
