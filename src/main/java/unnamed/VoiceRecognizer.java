/*
 * Wraps a cloud speech recognizer in a lazily created singleton and forwards its callbacks to one
 * VoiceResultListener. initRecognizer must run with SpeechConfig.enabled true before
 * startListening, which uses the static recognizer without a null check. Callbacks are dropped
 * whenever no result listener is set.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.sunflower.FlowerCollector;
import com.braralor.voiceutils.VoiceResultListener;

public class VoiceRecognizer {
    private static VoiceRecognizer instance;
    private VoiceResultListener resultListener;
    /**
     * Static, so each initRecognizer call replaces it for the whole process without destroying the
     * previous recognizer.
     */
    private static SpeechRecognizer recognizer;

    /**
     * The second null check inside the class lock ensures that concurrent first calls create only
     * one object.
     */
    public static VoiceRecognizer getInstance() {
        if (instance == null) {
            synchronized (VoiceRecognizer.class) {
                if (instance == null) {
                    instance = new VoiceRecognizer();
                }
            }
        }
        return instance;
    }

    public void setResultListener(VoiceResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void initRecognizer(Context context) {
        // When speech is disabled the existing recognizer, or null, is kept.
        if (!SpeechConfig.enabled) {
            return;
        }
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("domain", "");
        recognizer.setParameter("language", "");
        recognizer.setParameter("accent", "mandarin ");
        recognizer.setParameter("", "1000");
    }


    /**
     * A single listener is reused by every startListening call, and it reads resultListener when
     * each callback fires, so a listener set later still receives events.
     */
    private RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {

            if (resultListener == null) {
                return;
            }
            // Silence is reported as 10 and any other level is raised by 40, so 5 becomes 45.
            if (volume == 0){
                volume = 10;
            }else {
                volume += 40;
            }
            resultListener.onVolumeChange(volume);
        }

        @Override
        public void onBeginOfSpeech() {

            if (resultListener != null) {
                resultListener.onBeginSpeech();
            }


        }

        @Override
        public void onEndOfSpeech() {

            if (resultListener == null) {
                return;
            }
            resultListener.onEndSpeech();
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {

            if (resultListener == null) {
                return;
            }
            // The raw result string is parsed into words; certain parsed values are reported
            // through onFinish with a fixed message, and all others through onResult.
            String words = RecognizerResultParser.parse(recognizerResult.getResultString());
            if ("".equals(words) || "".equals(words) || "".equals(words)) {
                resultListener.onFinish("识别到以下信息");
                return;
            }
            resultListener.onResult(words);
        }

        @Override
        public void onError(SpeechError speechError) {

            if (resultListener == null) {
                return;
            }
            // Error code 10118 goes to onNotSpeech; every other error passes its plain description
            // and code to onError.
            if (speechError.getErrorCode() == 10118) {
                resultListener.onNotSpeech();
            } else {
                resultListener.onError(speechError.getPlainDescription(true), speechError.getErrorCode());
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    public void startListening(Context context) {
        // Logs the iat_recognize event with FlowerCollector before recognition starts.
        FlowerCollector.onEvent(context, "iat_recognize");

        recognizer.startListening(listener);
    }


    public void release() {
        // Does nothing when no recognizer exists; the static reference is not cleared, so
        // initRecognizer must run again before the next startListening.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
    }
}
