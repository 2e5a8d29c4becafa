// Stand-in for the speech SDK (com.iflytek): the recognizer, written from the app's call sites. It "hears" the
// text of -Dspeech.text: after startListening it reports the start of speech, a few volumes and the end of
// speech, then one last result in the SDK's dictation JSON, the text as one word:
//   {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"TEXT"}]}]}
// (the words are ws[i].cw[0].w joined in order). Without -Dspeech.text it hears no speech: error 10118.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SpeechRecognizer {

    private static final long STEP_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    public void setParameter(String key, String value) {
    }

    public void startListening(final RecognizerListener listener) {
        final String text = System.getProperty("speech.text", "");
        handler.post(listener::onBeginOfSpeech);
        for (int i = 1; i <= 3; i++) {
            final int volume = text.isEmpty() ? 0 : 5 * i;
            handler.postDelayed(() -> listener.onVolumeChanged(volume, new byte[0]), i * STEP_MS);
        }
        handler.postDelayed(listener::onEndOfSpeech, 4 * STEP_MS);
        handler.postDelayed(() -> {
            if (text.isEmpty()) {
                listener.onError(new SpeechError(10118, "No speech heard"));
            } else {
                System.out.println("[speech] heard: " + text);
                listener.onResult(new RecognizerResult(result(text)), true);
            }
        }, 5 * STEP_MS);
    }

    private static String result(String text) {
        JSONObject word = new JSONObject(true);
        word.put("sc", 0);
        word.put("w", text);
        JSONArray candidates = new JSONArray();
        candidates.add(word);
        JSONObject segment = new JSONObject(true);
        segment.put("bg", 0);
        segment.put("cw", candidates);
        JSONArray segments = new JSONArray();
        segments.add(segment);
        JSONObject result = new JSONObject(true);
        result.put("sn", 1);
        result.put("ls", true);
        result.put("bg", 0);
        result.put("ed", 0);
        result.put("ws", segments);
        return result.toJSONString();
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
