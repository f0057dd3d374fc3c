/*
 * Speaks navigation text through a single iFlytek synthesizer.
 */
package com.bellatec.other;

import android.content.Context;

import com.amap.api.navi.AMapNaviListener;
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 导航语音播报:作为导航监听,把导航文字交给讯飞语音合成朗读
 */
public class TTSController implements AMapNaviListener {

	private static TTSController ttsController;
	private Context mContext;
	private SpeechSynthesizer mTts;

	private TTSController(Context context) {
		mContext = context;
	}

	public static TTSController getInstance(Context context) {
		if (ttsController == null) {
			// Only the first caller's context is kept, and later contexts are ignored.
			ttsController = new TTSController(context);
		}
		return ttsController;
	}

	// 初始化语音合成,参数同MyService.sendVoice
	public void init() {
		// init must run before onGetNavigationText, stopSpeaking or destroy, because until then
		// mTts is null and those calls throw.
		mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
		// 设置发音人
		mTts.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音量
		mTts.setParameter("volume", "80");
		// 设置引擎类型为云端
		mTts.setParameter("engine_type", "cloud");
	}

	// 播报导航文字
	@Override
	public void onGetNavigationText(int type, String text) {
		// Each new text is passed straight to startSpeaking, and nothing is queued here.
		mTts.startSpeaking(text, null);
	}

	// 停止播报
	public void stopSpeaking() {
		mTts.stopSpeaking();
	}

	// 释放语音合成
	public void destroy() {
		mTts.destroy();
	}
}
