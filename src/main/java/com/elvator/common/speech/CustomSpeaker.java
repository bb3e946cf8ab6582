package com.elvator.common.speech;

/**
 * Supplies the text a list row speaks in place of its own.
 */
public interface CustomSpeaker {
	String getSpeakString();
}
