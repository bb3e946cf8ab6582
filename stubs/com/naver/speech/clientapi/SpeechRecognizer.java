// Stand-in for the Naver speech SDK's SpeechRecognizer (com.naver.speech.clientapi), which no
// registry serves. It hands on to Android's own android.speech.SpeechRecognizer.
package com.naver.speech.clientapi;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

public class SpeechRecognizer {
	private final Context context;
	private final RecognitionListener listener;
	private android.speech.SpeechRecognizer recognizer;

	public SpeechRecognizer(Context context, RecognitionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void initialize() {
		recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(listener);
	}

	/**
	 * Starts listening in the given language, with partial results.
	 */
	public void start(SpeechConfig.LanguageType language) {
		String tag = language == SpeechConfig.LanguageType.CHINESE ? "zh-CN"
				: language == SpeechConfig.LanguageType.KOREAN ? "ko-KR" : "en-US";
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, tag);
		intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		recognizer.startListening(intent);
	}

	public void stop() {
		recognizer.stopListening();
	}
}
