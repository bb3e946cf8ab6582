package com.elvator.phoneapp;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the phone app's speech service (package com.elvator.phoneapp.kc, another
 * program), on this machine: the IPhoneService binder speaks through the system TextToSpeech and
 * plays the sound ids with ToneGenerator; the started commands (IMKey, TouchExplorationMode,
 * ExtraCommand) are accepted and logged.
 */
public class SpeakServiceForApp extends Service implements TextToSpeech.OnInitListener {
	private static final String TAG = "SpeakServiceForApp";

	/** Engine tags: [pN] pause N ms; [n1], [n2], [h1], [h0] reading modes the system engine lacks. */
	private static final Pattern ENGINE_TAG = Pattern.compile("\\[([a-z])(\\d+)\\]");

	private TextToSpeech tts;
	private boolean ready = false;
	private int utteranceCount = 0;
	/** Texts handed over before the engine was ready: text, queue mode, receiver. */
	private final List<Object[]> pending = new ArrayList<Object[]>();
	/** Receivers waiting for the end of their last utterance. */
	private final Map<String, ResultReceiver> receivers = new HashMap<String, ResultReceiver>();
	private final Map<Integer, ToneGenerator> toneGenerators = new HashMap<Integer, ToneGenerator>();

	private final IPhoneService.PhoneServiceStub binder = new IPhoneService.PhoneServiceStub() {
		@Override
		public void playSound(int id, float volume, float rate, boolean loop) {
			play(id, volume);
		}

		@Override
		public void speak(String text, int queueMode, ResultReceiver onDone) {
			say(text, queueMode, onDone);
		}

		@Override
		public void stopSpeaking() {
			stop();
		}
	};

	private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(String utteranceId) {
			finish(utteranceId);
		}

		@Override
		public void onError(String utteranceId) {
			finish(utteranceId);
		}

		@Override
		public void onStop(String utteranceId, boolean interrupted) {
			finish(utteranceId);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(this, this);
		tts.setOnUtteranceProgressListener(progressListener);
	}

	@Override
	public void onInit(int status) {
		synchronized (this) {
			ready = status == TextToSpeech.SUCCESS;
			List<Object[]> waiting = new ArrayList<Object[]>(pending);
			pending.clear();
			for (Object[] item : waiting) {
				if (ready)
					say((String) item[0], (Integer) item[1], (ResultReceiver) item[2]);
				else
					send((ResultReceiver) item[2]);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("TouchExplorationMode"))
				Log.d(TAG, "TouchExplorationMode " + intent.getIntExtra("TouchExplorationMode", 0)
						+ " notifyInput " + intent.getBooleanExtra("notifyInput", false));
			else if ("IMKey".equals(intent.getStringExtra("ExtraCommand")))
				Log.d(TAG, "IMKey " + intent.getIntExtra("IMKeyCode", 0) + " type " + intent.getIntExtra("IMKeyType", 0));
			else
				Log.d(TAG, "command " + intent.getStringExtra("ExtraCommand"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			stop();
			tts.shutdown();
			for (ToneGenerator generator : toneGenerators.values())
				generator.release();
			toneGenerators.clear();
		}
		super.onDestroy();
	}

	/**
	 * Speaks the text piece by piece: [pN] tags become silences, the other tags are dropped. The
	 * receiver is told when the last piece ends.
	 */
	private synchronized void say(String text, int queueMode, ResultReceiver onDone) {
		if (queueMode != IPhoneService.QUEUE_ADD) {
			for (Object[] item : pending)
				send((ResultReceiver) item[2]);
			pending.clear();
		}
		if (!ready) {
			pending.add(new Object[] { text, queueMode, onDone });
			return;
		}
		int mode = queueMode == IPhoneService.QUEUE_ADD ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH;
		String lastId = null;
		StringBuilder piece = new StringBuilder();
		Matcher m = ENGINE_TAG.matcher(text == null ? "" : text);
		int start = 0;
		while (m.find()) {
			piece.append(text, start, m.start());
			start = m.end();
			if (m.group(1).equals("p")) {
				if (piece.toString().trim().length() > 0) {
					lastId = nextId();
					tts.speak(piece.toString(), mode, null, lastId);
					mode = TextToSpeech.QUEUE_ADD;
				}
				piece.setLength(0);
				lastId = nextId();
				tts.playSilentUtterance(Long.parseLong(m.group(2)), mode, lastId);
				mode = TextToSpeech.QUEUE_ADD;
			}
		}
		if (text != null)
			piece.append(text.substring(start));
		if (piece.toString().trim().length() > 0) {
			lastId = nextId();
			tts.speak(piece.toString(), mode, null, lastId);
		}
		if (onDone == null)
			return;
		if (lastId == null)
			send(onDone);
		else
			receivers.put(lastId, onDone);
	}

	private String nextId() {
		return "u" + (++utteranceCount);
	}

	private synchronized void stop() {
		for (Object[] item : pending)
			send((ResultReceiver) item[2]);
		pending.clear();
		if (ready)
			tts.stop();
		for (ResultReceiver receiver : receivers.values())
			send(receiver);
		receivers.clear();
	}

	private void finish(String utteranceId) {
		ResultReceiver receiver;
		synchronized (this) {
			receiver = receivers.remove(utteranceId);
		}
		send(receiver);
	}

	private static void send(ResultReceiver receiver) {
		if (receiver != null)
			receiver.send(0, null);
	}

	/**
	 * Sound ids: 33 commit, 49 delete, 50 send; other ids are not known here and stay silent.
	 * ToneGenerator has no playback rate, and each tone plays once.
	 */
	private synchronized void play(int id, float volume) {
		int tone;
		switch (id) {
		case 33:
			tone = ToneGenerator.TONE_PROP_BEEP;
			break;
		case 49:
			tone = ToneGenerator.TONE_PROP_NACK;
			break;
		case 50:
			tone = ToneGenerator.TONE_PROP_ACK;
			break;
		default:
			return;
		}
		int percent = Math.max(0, Math.min(100, Math.round(volume * 100)));
		ToneGenerator generator = toneGenerators.get(percent);
		if (generator == null) {
			generator = new ToneGenerator(AudioManager.STREAM_SYSTEM, percent);
			toneGenerators.put(percent, generator);
		}
		generator.startTone(tone);
	}
}
