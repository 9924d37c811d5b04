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
}
