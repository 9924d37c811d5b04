package com.jalnetor.sunil.straightline.utility;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The platform's text-to-speech engine for a screen.
 */
public class TtsEngine {

    private TextToSpeech mTextToSpeech;

    public TtsEngine(Context context) {
        mTextToSpeech = new TextToSpeech(context, null);
    }

    /**
     * Lets go of the engine's service; the screen calls it when it no longer needs this engine.
     */
    public void shutdown() {
        mTextToSpeech.shutdown();
    }
}
