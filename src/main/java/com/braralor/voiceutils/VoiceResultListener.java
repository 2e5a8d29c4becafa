package com.braralor.voiceutils;

/**
 * What VoiceRecognizer reports to the voice screen while it listens.
 */
public interface VoiceResultListener {

    void onBeginSpeech();

    void onEndSpeech();

    /**
     * The recognizer's volume, raised by VoiceRecognizer (10 for silence).
     */
    void onVolumeChange(int volume);

    /**
     * The text heard.
     */
    void onResult(String result);

    /**
     * Listening ended with no text to act on; message is shown as the title.
     */
    void onFinish(String message);

    /**
     * Nothing was said (the recognizer's error 10118).
     */
    void onNotSpeech();

    void onError(String error, int errorCode);
}
