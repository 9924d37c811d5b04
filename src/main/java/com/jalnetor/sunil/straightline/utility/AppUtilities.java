package com.jalnetor.sunil.straightline.utility;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.jalnetor.sunil.straightline.R;

public class AppUtilities {

    private static final long EXIT_PROMPT_MILLIS = 2000;
    private static long sBackPressedAt = -EXIT_PROMPT_MILLIS;

    /**
     * A first back press only shows a prompt; a second one within two seconds finishes the activity.
     */
    public static void tapPromptToExit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (now - sBackPressedAt < EXIT_PROMPT_MILLIS) {
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.tap_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        sBackPressedAt = now;
    }
}
