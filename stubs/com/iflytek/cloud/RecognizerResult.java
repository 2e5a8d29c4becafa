// Stand-in for the speech SDK (com.iflytek): a recognition result, JSON text, written from the app's call site.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
