package org.galbetec.ihm.configtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.VlcFixture;
import org.galbetec.ihm.HPSkinTheme;
import org.galbetec.ihm.configtest.panels.ReportPanel;
import org.galbetec.util.HPConf;
import org.junit.jupiter.api.Test;

/**
 * The configuration wizard, page after page, on this machine.
 */
class ConfiguratorTest {

	@Test
	void runsEveryPageBuildsTheReportAndIsMarkedVerified() throws Exception {
		File home = VlcFixture.home();
		// Arguments are set, empty, before the wizard starts.
		HomePlayer.hpArgs = new HPArgs(new String[0]);
		HPSkinTheme.setCurrentTheme("default");
		assertFalse(HPConf.getBool(HPConf.OPTIONS_CONF_VERIFIED));
		SwingUtilities.invokeAndWait(() -> HomePlayerConfigurator.start());
		HomePlayerConfigurator wizard = HomePlayerConfigurator.getFrame();
		List<String> titles = new ArrayList<String>();
		// At most 10 steps, so a wizard that never closes cannot loop forever. The loop stops when
		// the last doNext hides it.
		for (int i = 0; i < 10 && wizard.isVisible(); i++) {
			titles.add(wizard.panels[wizard.currentPanel].getTitle());
			SwingUtilities.invokeAndWait(() -> wizard.doNext());
		}
		// One title per page: every page was visited exactly once.
		assertEquals(wizard.panels.length, titles.size());
		assertEquals("Assistant de configuration", titles.get(0));
		assertEquals("Rapport", titles.get(titles.size() - 1));
		String report = ReportPanel.getReportHtml();
		assertTrue(report.contains("VLC version:") && report.contains("3.0"), report);
		assertTrue(report.contains("HTTP VLC:"), report);
		assertFalse(wizard.isVisible());
		assertTrue(HPConf.getBool(HPConf.OPTIONS_CONF_VERIFIED));
		// Finishing the wizard writes the user settings file.
		assertTrue(new File(home, "hpuser1_3.ini").exists());
	}
}
