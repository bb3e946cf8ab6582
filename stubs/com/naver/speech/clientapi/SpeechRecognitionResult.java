// Stand-in for the Naver speech SDK's SpeechRecognitionResult (com.naver.speech.clientapi), which
// no registry serves: the recognised sentences, best first.
package com.naver.speech.clientapi;

import java.util.List;

public class SpeechRecognitionResult {
	private final List<String> results;

	public SpeechRecognitionResult(List<String> results) {
		this.results = results;
	}

	public List<String> getResults() {
		return results;
	}
}
