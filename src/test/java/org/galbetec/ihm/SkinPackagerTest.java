package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.galbetec.VlcFixture;
import org.galbetec.ihm.skins.packager.HPSkinPackager;
import org.galbetec.skin.EtatSkin;
import org.galbetec.skin.HPSkin;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;
import org.netbeans.api.wizard.WizardDisplayer;

/**
 * The skin packager's two branches through its wizard, then the delivered skin file installed by
 * the skin manager of the tray menu on a machine without the skin.
 */
class SkinPackagerTest {

	static <T extends Component> T await(Class<T> type, Predicate<T> which) throws Exception {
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

	static AbstractButton button(String text) throws Exception {
		return await(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
	}

	static void click(String text) throws Exception {
		AbstractButton b = button(text);
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static void choose(File file) throws Exception {
		JFileChooser chooser = await(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	static CompletableFuture<Object> wizard() {
		return CompletableFuture.supplyAsync(() -> WizardDisplayer.showWizard(new HPSkinPackager().createWizard(), new Rectangle(600, 400)));
	}

	@Test
	void developsPackagesAndInstallsASkin() throws Exception {
		VlcFixture.home();
		HPSkinTheme.setCurrentTheme("default");
		File skinDir = new File(IOUtil.getSkinDirectory(HPSkin.PC_SKIN), "Bleu");
		File out = Files.createTempDirectory("hpskin").toFile();
		try {
			CompletableFuture<Object> run = wizard();
			click("Permettre le développement d'une apparence");
			click("Suivant");
			JTextField name = await(JTextField.class, f -> "nom".equals(f.getName()));
			JTextField supplier = await(JTextField.class, f -> "Fournisseur".equals(f.getName()));
			SwingUtilities.invokeAndWait(() -> name.setText("Bleu"));
			assertEquals("Veuillez indiquer un fournisseur.", await(javax.swing.JLabel.class, l -> l.getText().startsWith("Veuillez")).getText());
			SwingUtilities.invokeAndWait(() -> supplier.setText("Atelier"));
			click("Terminer");
			click("Fermer");
			HPSkin developed = (HPSkin) run.get(10, TimeUnit.SECONDS);
			assertEquals(EtatSkin.DEVELOP, developed.getEtat());
			assertTrue(skinDir.isDirectory());

			Files.write(new File(skinDir, "config.properties").toPath(), "frame.background=0/0/128\n".getBytes());
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", new File(skinDir, "close.gif"));

			run = wizard();
			click("Suivant");
			JList<?> skins = await(JList.class, l -> l.getModel().getSize() > 0);
			assertEquals(1, skins.getModel().getSize());
			SwingUtilities.invokeAndWait(() -> skins.setSelectedIndex(0));
			click("Suivant");
			JTextArea description = await(JTextArea.class, a -> a.isEditable());
			SwingUtilities.invokeAndWait(() -> description.setText("Bleu nuit"));
			click("Terminer");
			choose(out);
			click("Fermer");
			assertTrue(run.get(10, TimeUnit.SECONDS) != null);
			HPSkin delivered = HPSkinPackager.getSkinManager().createHPSkinFromFile(new File(out, "informations.hpxml"));
			assertEquals("Bleu nuit", delivered.getDescription());
			assertEquals(EtatSkin.INSTALLED, delivered.getEtat());

			IOUtil.deleteDir(skinDir);
			File skinFile = new File(out, "Bleu.hppc");
			assertTrue(new File(out, "hpskin.zip").renameTo(skinFile));
			SwingUtilities.invokeAndWait(() -> SkinSelectFrame.showFrame());
			AbstractButton install = button("Installer une nouvelle apparence");
			SwingUtilities.invokeAndWait(() -> install.dispatchEvent(new MouseEvent(install, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
			click("Depuis un fichier en local");
			choose(skinFile);
			JOptionPane done = await(JOptionPane.class, p -> true);
			assertEquals("Apparence Bleu installée avec succès", done.getMessage());
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(done).dispose());
			assertTrue(new File(skinDir, "close.gif").exists());
			assertTrue(Arrays.asList(HPSkinTheme.getStringNames()).contains("Bleu"));
		} finally {
			IOUtil.deleteDir(skinDir);
			SwingUtilities.invokeAndWait(() -> SkinSelectFrame.hideFrame());
		}
	}
}
