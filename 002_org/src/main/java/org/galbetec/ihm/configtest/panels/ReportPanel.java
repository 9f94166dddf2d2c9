/*
 * Collects HTML fragments in one static buffer, shared by every instance and thread, and shows
 * them in a read-only HTML pane each time updateContents runs. Because the buffer is static and
 * outlives any one wizard, clearReportHtml has to be called before a new run, or the fragments of
 * the earlier run stay in the report.
 */
package org.galbetec.ihm.configtest.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Last page of the configuration wizard: the report that the other pages wrote as they ran.
 */
public class ReportPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	private static final StringBuffer report = new StringBuffer();

	private final JEditorPane pane = new JEditorPane("text/html", "");

	public ReportPanel() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(500, 175));
		pane.setEditable(false);
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}

	public static void addReportHtml(String html) {
		synchronized (report) {
			report.append(html);
		}
	}

	public static void clearReportHtml() {
		synchronized (report) {
			report.setLength(0);
		}
	}

	public static String getReportHtml() {
		synchronized (report) {
			return report.toString();
		}
	}

	public boolean doNext() {
		return true;
	}

	public String getTitle() {
		return "Rapport";
	}

	public boolean updateContents() {
		// The html tags are added here at display time, so callers pass only body markup.
		pane.setText("<html>" + getReportHtml() + "</html>");
		return true;
	}
}
