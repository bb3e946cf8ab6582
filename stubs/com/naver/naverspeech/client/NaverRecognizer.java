// Stand-in for the Naver speech sample's NaverRecognizer (com.naver.naverspeech.client), which no
// registry serves. It drives the SDK stand-in, which hands on to android.speech.SpeechRecognizer,
// and posts to the handler the message ids the keyboard switches on: clientReady, partialResult
// (obj String), finalResult (obj SpeechRecognitionResult), recognitionError (obj the error code)
// and clientInactive.
package com.naver.naverspeech.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;

import com.elvator.inputmethod.kc.R;
import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognitionResult;
import com.naver.speech.clientapi.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class NaverRecognizer implements RecognitionListener {
	private final Handler handler;
	private final SpeechRecognizer recognizer;

	/**
	 * The client id names the account of the cloud service; Android's recognizer needs none.
	 */
	public NaverRecognizer(Context context, Handler handler, String clientId) {
		this.handler = handler;
		recognizer = new SpeechRecognizer(context, this);
	}

	public SpeechRecognizer getSpeechRecognizer() {
		return recognizer;
	}

	public void recognize(SpeechConfig.LanguageType language) {
		recognizer.start(language);
	}

	private static List<String> resultsOf(Bundle bundle) {
		List<String> list = bundle == null ? null
				: bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
		return list != null ? list : new ArrayList<String>();
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		handler.obtainMessage(R.id.clientReady).sendToTarget();
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		handler.obtainMessage(R.id.clientInactive).sendToTarget();
	}

	@Override
	public void onError(int error) {
		handler.obtainMessage(R.id.recognitionError, Integer.valueOf(error)).sendToTarget();
	}

	@Override
	public void onResults(Bundle results) {
		handler.obtainMessage(R.id.finalResult, new SpeechRecognitionResult(resultsOf(results))).sendToTarget();
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		List<String> list = resultsOf(partialResults);
		if (!list.isEmpty())
			handler.obtainMessage(R.id.partialResult, list.get(0)).sendToTarget();
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
