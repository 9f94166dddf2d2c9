/*
 * Replacement, written for this project, of the NetBeans Wizard library (no registry serves it):
 * what a finished wizard shows the user, and its result.
 */
package org.netbeans.spi.wizard;

public class Summary {

	private final String text;

	private final Object result;

	private Summary(String text, Object result) {
		this.text = text;
		this.result = result;
	}

	public static Summary create(String text, Object result) {
		return new Summary(text, result);
	}

	public String getText() {
		return text;
	}

	public Object getResult() {
		return result;
	}
}
