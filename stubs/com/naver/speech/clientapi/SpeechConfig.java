// Stand-in for the Naver speech SDK's SpeechConfig (com.naver.speech.clientapi), which no
// registry serves: only the language choice the keyboard passes to NaverRecognizer.recognize.
package com.naver.speech.clientapi;

public class SpeechConfig {
	public enum LanguageType {
		ENGLISH, CHINESE, KOREAN
	}
}
