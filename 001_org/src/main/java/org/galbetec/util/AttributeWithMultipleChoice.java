package org.galbetec.util;

/** The value of an attribute that is one of a list of choices (edited through a combo box). */
public class AttributeWithMultipleChoice {

	private final String[] choices;

	private String choice;

	public AttributeWithMultipleChoice(String[] choices, String choice) {
		this.choices = choices;
		this.choice = choice;
	}

	public String[] getChoicesArray() {
		return choices;
	}

	/** The index of the current choice, -1 when it is none of the list. */
	public int getCurrentChoiceIndex() {
		for (int i = 0; i < choices.length; i++) {
			// Compared from the list side, so a null choice just gives -1; the first equal entry
			// wins.
			if (choices[i].equals(choice)) {
				return i;
			}
		}
		return -1;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String toString() {
		return choice;
	}
}
