package com.elvator.common.speech;

/**
 * How a text is spoken. EditText: text typed into or read from the edited field.
 */
public enum SpeechMode {
	EditText
}
