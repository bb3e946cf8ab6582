package com.elvator.support.app;

/**
 * Rules for the text of an {@link InputDialog}.
 */
public interface Validator {
	boolean isMultiLine();

	/**
	 * Spoken after the title, telling the limits of the input.
	 */
	String getLimitString();

	/**
	 * @return the most characters allowed, -1 for no limit
	 */
	int getMaxLength();

	/**
	 * @return null when the input is accepted, otherwise the message telling why not
	 */
	String isValid(String input);
}
