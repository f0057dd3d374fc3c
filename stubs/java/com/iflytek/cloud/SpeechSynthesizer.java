// Stand-in for the iFlytek speech synthesizer: hands the text on to Android's TextToSpeech
// ("speed" 0..100, 50 normal, becomes the speech rate; "volume" 0..100 the volume). Text given
// before the engine is ready is spoken once it is.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Map<String, String> params = new HashMap<String, String>();
	private final TextToSpeech tts;
	private boolean ready;
	private String pendingText;
	private SynthesizerListener listener;

	private SpeechSynthesizer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
				if (ready && pendingText != null) {
					speak(pendingText);
					pendingText = null;
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (listener != null) {
					listener.onSpeakBegin();
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (listener != null) {
					listener.onCompleted(null);
				}
			}

			@Override
			public void onError(String utteranceId) {
				if (listener != null) {
					listener.onCompleted(new SpeechError());
				}
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
		return new SpeechSynthesizer(context);
	}

	// voice_name、engine_type只保存,不影响系统朗读
	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		if (ready) {
			speak(text);
		} else {
			pendingText = text;
		}
	}

	public void stopSpeaking() {
		pendingText = null;
		tts.stop();
	}

	public void destroy() {
		pendingText = null;
		tts.shutdown();
	}

	private void speak(String text) {
		HashMap<String, String> speakParams = new HashMap<String, String>();
		speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "iflytek");
		if (params.containsKey("speed")) {
			tts.setSpeechRate(Integer.parseInt(params.get("speed")) / 50f);
		}
		if (params.containsKey("volume")) {
			speakParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,
					String.valueOf(Integer.parseInt(params.get("volume")) / 100f));
		}
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams);
	}
}
